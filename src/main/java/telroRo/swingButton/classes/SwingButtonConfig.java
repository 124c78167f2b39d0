/*
 * Holds a button's settings and pushes them onto a SwingButton view. The constructor passes the
 * XML text to SwingButtonXmlParser, which fills this object through its setters before the
 * constructor returns. A failed parse is only logged, so the object keeps its default values.
 * Text, font, colour, border and corner fields are inherited from SwingControlConfig; the action,
 * image, model and shadow fields are declared here. Construct the object first, then call
 * applyConfig once per button.
 */
package telroRo.swingButton.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import telroRo.swingButton.forms.SwingButton;
import telroRo.swingControl.classes.SwingControlConfig;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingButtonConfig extends SwingControlConfig {

    private SwingButtonActionType action;
    private String imageCode;
    private int model;

    private float shadowOffsetX;
    private float shadowOffsetY;
    private Integer shadowColor;

    private Context context = null;
    private SwingUITheme uiTheme = null;

    /**
     * A null or empty XML string skips parsing, which leaves action and shadowColor null and model
     * at 0.
     */
    public SwingButtonConfig(Context context,String xmlConfig, SwingUITheme uiTheme) {
        super();
        this.context = context;
        this.uiTheme = uiTheme;
        if (xmlConfig != null && xmlConfig.length() > 0) {
            SwingButtonXmlParser swingButtonConfigParser = new SwingButtonXmlParser(xmlConfig, this);
            boolean parsed = swingButtonConfigParser.parseXmlData();
            if (!parsed) Log.e("SwingButtonConfig", "Error loading configuration");
        }
    }

    /**
     * Stores itself on the button before anything else, because SwingButton.setImage (reached
     * below when an image code is set) reads the corner and border values from that stored config.
     */
    public void applyConfig(SwingButton button) {
        button.setButtonConfig(this);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        buttonParams.alignWithParent=true;
        // A language key wins over the literal text, and the text is looked up in the
        // SwingLanguage singleton.
        String text = languageKey != null ? SwingLanguage.getInstance().getTextWithKey(languageKey) : this.text;
        button.setText(text);
        // A null or empty font name falls back to a default that depends on the theme's design.
        String font = ( fontName == null || fontName.isEmpty() )? ( uiTheme.isDesignWeavy() ? "OpenSans-Regular" : "Helvetica-Bold" ) :  fontName;
        Typeface typeface = SwingFontManager.getFont(font, context);
        button.setTypeface(typeface);
        // A size of 0 or less becomes 14, the same value as SwingButton.DEFAULT_TEXT_SIZE.
        button.setTextSize(fontSize > 0 ? fontSize : 14);
        int gravity = Gravity.CENTER;
        int alignment = View.TEXT_ALIGNMENT_GRAVITY;
        // In weavy design the configured textAlignment is used as horizontal gravity bits joined
        // with vertical centring, and text alignment follows gravity. Otherwise the text is
        // centred both ways.
        if (uiTheme.isDesignWeavy()) {
            gravity = textAlignment | Gravity.CENTER_VERTICAL;
        }
        else {
            alignment = View.TEXT_ALIGNMENT_CENTER;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            button.setGravity(gravity);
        } else {

            button.setTextAlignment(alignment);
            button.setGravity(gravity);
        }
        button.setLayoutParams(buttonParams);
        // A null colour keeps the colour SwingButton.init already set.
        if (textColor != null)
            button.setTextColor(textColor);
        if (backgroundColor != null) {
            button.setBgColor(backgroundColor);
        }

        button.setAction(action);
        // Image mode and model mode exclude each other: an image code hides the text view behind
        // the themed bitmap, and only without one does the model choose the background.
        if(imageCode != null && !imageCode.isEmpty()) {
            button.setImage(uiTheme.themeImage(imageCode));
            if(uiTheme.isDesignWeavy()) {
                // A null thickness becomes 0 so the setCornerRadius call below draws no stroke,
                // since a stroke needs a thickness above 0.
                if(borderThickness == null) {
                    borderThickness = 0;
                }
            }
        }
        else button.setModel(model);
        // A shadow is drawn only when a colour was parsed. The radius is fixed at 0.5, and the
        // offsets stay 0 unless they were set.
        if(shadowColor != null) {
            button.setShadowLayer(0.5f,shadowOffsetX,shadowOffsetY,shadowColor);
        }

        button.setCornerRadius(backgroundColor,borderColor,borderThickness,cornerTopLeft,cornerTopRight,cornerBottomRight,cornerBottomLeft);
        if (leftImageCode != null && !leftImageCode.isEmpty()){
            button.setLeftImage(leftImageCode);
        }
        if (rightImageCode != null && !rightImageCode.isEmpty()){
            button.setRightImage(rightImageCode);
        }
    }

    public SwingButtonActionType getAction()
    {
        return action;
    }

    public String getImageCode()
    {
        return imageCode;
    }
    public int getModel() {
        return model;
    }

    public void setAction(SwingButtonActionType action) {
        this.action = action;
    }

    public void setImageCode(String imageCode) {
        this.imageCode = imageCode;
    }
    public void setModel(int model) {
        this.model = model;
    }



    public void setShadowOffsetX(float shadowOffsetX) {
        this.shadowOffsetX = shadowOffsetX;
    }

    public void setShadowOffsetY(float shadowOffsetY) {
        this.shadowOffsetY = shadowOffsetY;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }
}
