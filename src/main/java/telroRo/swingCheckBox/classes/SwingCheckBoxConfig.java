/*
 * Holds the display settings of one check box, read from an XML description, and copies them onto
 * a SwingCheckBox. The constructor hands the XML to SwingCheckBoxXmlParser, which writes the
 * parsed values back into this object. applyConfig is then called to push text, font, size,
 * alignment, color and display mask to the widget. Any setting left unset falls back to a default
 * that depends on the theme.
 */
package telroRo.swingCheckBox.classes;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import telroRo.swingCheckBox.forms.SwingCheckBox;
import telroRo.swingControl.classes.SwingControlConfig;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingCheckBoxConfig extends SwingControlConfig {

//    region PROPERTIES

    private Context context;
    private SwingUITheme uiTheme;

    // endregion


    // region CONSTRUCTORS
    public SwingCheckBoxConfig(String xmlUIData, SwingUITheme uiTheme) {
        this.uiTheme = uiTheme;

        // A null or empty XML string skips parsing and leaves every inherited setting at its
        // default. A parse failure is only logged, so the object is still usable with whatever was
        // read.
        if ((xmlUIData != null) && (xmlUIData.length() > 0)) {
            SwingCheckBoxXmlParser xmlParser = new SwingCheckBoxXmlParser(xmlUIData, this);
            if (!xmlParser.parseXmlData())
                Log.e("SwingCheckBoxConfig", "Error loading configuration");
        }
    }


    // endregion


    // region APPLY THE CONFIGURATION
    public void applyConfig(SwingCheckBox checkBox) {
        // A language key, when present, wins over the literal text.
        checkBox.setText((languageKey != null) ? SwingLanguage.getInstance().getTextWithKey(languageKey) : text);
        // Without a font name, the font follows the theme design: OpenSans-Regular when
        // isDesignWeavy() is true, Helvetica-Regular otherwise. The size on the next line falls
        // back the same way, to 15 or 17 sp, when fontSize is zero or negative.
        checkBox.setTypeface(SwingFontManager.getFont((fontName != null && fontName.length() > 0) ? fontName : uiTheme.isDesignWeavy() ? "OpenSans-Regular" : "Helvetica-Regular", checkBox.getContext()));
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, SwingConvert.spFontSize((fontSize > 0) ? fontSize : uiTheme.isDesignWeavy() ? 15 : 17));
        // Vertical centering is always added to the configured horizontal alignment.
        checkBox.setGravity(textAlignment | Gravity.CENTER_VERTICAL);

        if (textColor != null)
            checkBox.setTextColor(textColor.intValue());

        if (displayMask != null && displayMask.length() > 0)
            checkBox.getControlProperties().setDisplayMask(displayMask);
    }

    // endregion

}
