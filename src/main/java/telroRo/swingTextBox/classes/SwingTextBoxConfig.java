/*
 * Builds the display settings of a text box from an XML description and then pushes them onto a
 * SwingTextBox widget. The constructor hands non-empty XML to SwingTextBoxXmlParser, which fills
 * this object through the setters below. A later applyConfig call copies these fields, plus the
 * font, colour, mask, border and image settings inherited from SwingControlConfig, onto the
 * widget. Where a value is missing, applyConfig picks a fallback from the application theme.
 */
package telroRo.swingTextBox.classes;

import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingTextBox.forms.SwingTextBox;

import swingMain.classes.SwingAppliData;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingTextBoxConfig extends SwingControlConfig {
    // Constants -------------------------------------------------------------------------------------------------------------
    public static final int DEFAULT_TEXT_SIZE = 14;
    // Members ---------------------------------------------------------------------------------------------------------------
    private int keyboardType;
    /**
     * Also gates the clear button: applyConfig ignores clearButton unless this is true.
     */
    private boolean inlineEdition;
    private boolean password;
    private boolean clearButton;
    private boolean hideSkin;
    private String placeHolder;

    /**
     * Supplies the UI theme that chooses fallback font and size, the activity used to load fonts,
     * and the translator used for the hint.
     */
    private SwingAppliData appliData;

    public SwingTextBoxConfig(SwingAppliData appliData, String xmlData, SwingUITheme designUITheme) {
        super();
        this.appliData = appliData;
        // Null or empty XML skips parsing, so every field keeps its Java default (0, false, null)
        // until a setter is called.
        if ((xmlData!= null) && (xmlData.length() > 0)) {
            SwingTextBoxXmlParser xmpParser = new SwingTextBoxXmlParser(xmlData, this);
            // A parse failure is only logged; the object stays usable with whatever values were
            // set before the failure.
            if (!xmpParser.parseXmlData()) {
                Log.e("SwingTextBoxConfig", "Error loading configuration");
            }
        }
    }
    // Methods ---------------------------------------------------------------------------------------------------------------
    public void applyConfig(SwingTextBox textBox) {
        // An empty or null font name falls back to one of two font names, chosen by whether the
        // theme reports the "weavy" design.
        textBox.setTypeface(SwingFontManager.getFont((fontName == null) || (fontName.length() == 0) ? (appliData.getUITheme().isDesignWeavy() ? "OpenSans-Regular" : "Helvetica-Regular") : fontName, appliData.getActivity()));
        // Size is in dip; a fontSize of 0 or below falls back, e.g. fontSize 0 gives 14 under the
        // weavy design and 17 otherwise.
        textBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize > 0 ? fontSize : (appliData.getUITheme().isDesignWeavy() ? DEFAULT_TEXT_SIZE : 17));
        // Vertical centring is always OR'd in, so the XML alignment only decides the horizontal
        // placement.
        textBox.setGravity(textAlignment | Gravity.CENTER_VERTICAL);
        textBox.getControlProperties().setInlineEdition(inlineEdition);
        // The placeholder is stored untranslated and only translated here, when the config is
        // applied.
        textBox.setHint(appliData.getTranslator().getTranslatedString(placeHolder));

        // Password
        textBox.getControlProperties().setPassword(password);




        textBox.setKeyboardType(keyboardType);
        if (textColor != null) {
            textBox.setTextColor(textColor);
        }
        if (backgroundColor != null) {
            textBox.setBgColor(backgroundColor);
        }
        // Mask
        if ((displayMask != null) && (!displayMask.isEmpty()))  {
            textBox.getControlProperties().setDisplayMask(displayMask);
        }
        // The clear button flag is applied only for inline-edition boxes; otherwise the widget's
        // clear button setting is left untouched.
        if (inlineEdition) {
            textBox.showClearButton(clearButton);
        }
        if (hideSkin) {
            // The background is cleared through setBg on API 16 (JELLY_BEAN) and up, and through
            // setBgDrawable below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textBox.setBg(null);
            } else {
                textBox.setBgDrawable(null);
            }
        }
        // Runs whether or not hideSkin is set, and after the background has been cleared.
        textBox.setCornerRadius(backgroundColor, borderColor, borderThickness, cornerTopLeft,
                                cornerTopRight, cornerBottomRight, cornerBottomLeft);
        // Left image
        if ((leftImageCode != null) && (!leftImageCode.isEmpty())) {
            // Images are set only for a non-empty code, so an absent code leaves the widget's
            // current image in place.
            textBox.setLeftImage(leftImageCode);
        }
        // Right Image
        if ((rightImageCode != null) && (!rightImageCode.isEmpty())) {
            textBox.setRightImage(rightImageCode);
        }
    }

    public void setKeyboardType(int keyboardType) {
        this.keyboardType = keyboardType;
    }

    public void setInlineEdition(boolean inlineEdition) {
        this.inlineEdition = inlineEdition;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public void setClearButton(boolean clearButton) {
        this.clearButton = clearButton;
    }

    public void setHideSkin(boolean hideSkin) {
        this.hideSkin = hideSkin;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }
}
