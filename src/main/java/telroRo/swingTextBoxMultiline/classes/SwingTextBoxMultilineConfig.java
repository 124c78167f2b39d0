/*
 * Holds the settings of a multiline text box and copies them onto a SwingTextBoxMultiline in
 * applyConfig. When the constructor gets XML, it hands the XML and this object to
 * SwingTextBoxMultilineXmlParser, which fills the object through the setters below and the
 * inherited setters while it walks the nodes. If parsing fails, only an error is logged, and any
 * values read before the failure stay. Font, size, colors, alignment, display mask, border and
 * corners come from inherited fields. The font and its size get theme-based defaults when they are
 * unset.
 */
package telroRo.swingTextBoxMultiline.classes;

import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingTextBoxMultiline.forms.SwingTextBoxMultiline;

import swingMain.classes.SwingAppliData;

import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingTextBoxMultilineConfig  extends SwingControlConfig {

    //region private members
    private SwingAppliData appliData;
    /**
     * Input type passed to the view's setKeyboardType; it stays 0 unless the XML Config section
     * sets it.
     */
    private int                keyboardType;
    private boolean            inlineEdition;
    private boolean            hideSkin;
    private String             placeHolder;
    //endregion

    //region constructor
    public SwingTextBoxMultilineConfig(SwingAppliData appliData, String xmlData) {
        super();
        //save the values in arguments
        this.appliData = appliData;
        //parse the xml, if exists
        if (xmlData!=null && xmlData.length()>0) {
            // The parser writes straight into this object while parseXmlData runs, so the object
            // is fully loaded once the constructor returns.
            SwingTextBoxMultilineXmlParser xmlParser = new SwingTextBoxMultilineXmlParser(xmlData, this);
            if (xmlParser.parseXmlData()==false){
                Log.e("SwingTextBoxMultilineConfig", "Error loading configuration");
            }
        }
    }
    //endregion

    //region public methods
    public void applyConfig(SwingTextBoxMultiline textBoxMultiline){
        //apply the text font

        String textFontName = "";
        int    textFontSize = 0;
        if(fontName!=null && fontName.length()>0)
            textFontName = fontName;
        else if (appliData.getUITheme().isDesignWeavy())
            textFontName = "OpenSans-Regular";
        else
            textFontName = "Helvetica-Regular";
        textBoxMultiline.setTypeface(SwingFontManager.getFont(textFontName,appliData.getActivity()));


        // Example: fontSize 0 in the Weavy design gives 15 dip, in other designs 17 dip; a
        // configured 20 gives 20 dip in any design.
        if (fontSize>0)
            textFontSize = fontSize;
        else {
            if (appliData.getUITheme().isDesignWeavy())
                textFontSize = 15;
            else
                textFontSize = 17;
        }
        textBoxMultiline.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textFontSize);

        //apply other properties
        textBoxMultiline.setGravity(Gravity.TOP | textAlignment);
        // This must come before setKeyboardType below, because setKeyboardType only switches the
        // view to in-place editing when the properties already report inline edition.
        textBoxMultiline.getControlProperties().setInlineEdition(inlineEdition);

        //apply the keyboard type
        textBoxMultiline.setKeyboardType(keyboardType);

        //change the hint with the parameter
        textBoxMultiline.setHint(appliData.getTranslator().getTranslatedString(placeHolder));

        //enable the scroll inside the view
        textBoxMultiline.setScrollContainer(true);

        //apply colors
        if (textColor !=null) {
            textBoxMultiline.setTextColor(textColor);
        }
        // When corner radii are already stored on the view, setBgColor rebuilds the rounded
        // drawable with this color instead of replacing it with a flat color.
        if (backgroundColor != null) {
            textBoxMultiline.setBgColor(backgroundColor);
        }

        //apply the display mask
        if (displayMask!=null && displayMask.isEmpty()==false)
            textBoxMultiline.getControlProperties().setDisplayMask(displayMask);

        //hide the default skin if requested
        if (hideSkin) {
            // When any corner radius is known (the Weavy design always supplies defaults), the
            // setCornerRadius call below installs a new rounded drawable in place of the
            // background cleared here.
            textBoxMultiline.setBackgroundDrawable(null);
        }

        //apply the corner radius
        textBoxMultiline.setCornerRadius(backgroundColor, borderColor, borderThickness, cornerTopLeft, cornerTopRight, cornerBottomRight, cornerBottomLeft);
    }

    public void setKeyboardType(int keyboardType){
        this.keyboardType = keyboardType;
    }

    public void setInlineEdition(boolean inlineEdition){
        this.inlineEdition = inlineEdition;
    }

    public void setHideSkin(boolean hideSkin){
        this.hideSkin = hideSkin;
    }

    public void setPlaceHolder(String placeHolder){
        this.placeHolder = placeHolder;
    }
    //endregion

}
