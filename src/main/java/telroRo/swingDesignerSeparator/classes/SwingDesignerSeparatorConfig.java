/*
 * Builds a separator's settings from an XML string and later pushes them onto a
 * SwingDesignerSeparator view. The constructor hands the XML to SwingDesignerSeparatorXmlParser,
 * which calls back setBackgroundColorString while parsing. Only after parsing does the constructor
 * run that string through the translator and convert it into the inherited backgroundColor, and
 * applyConfig then copies that color onto the view.
 */
package telroRo.swingDesignerSeparator.classes;

import android.content.Context;
import android.util.Log;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingDesignerSeparator.forms.SwingDesignerSeparator;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

public class SwingDesignerSeparatorConfig extends SwingControlConfig {

    // - - - - - - - - - - Private members - - - - - - - - - - - - - -
    private SwingTranslator translator;
    private SwingUITheme uiTheme;
    private Context context;

    // - - - - - - - - - - Separator - - - - - - - - - - - - - -
    private String backgroundColorString;           // Background color of the drawing area of the separator


    // - - - - - - - - - - Configuration - - - - - - - - - - - - - -
    public SwingDesignerSeparatorConfig(Context ctx, String xmlConfig, SwingTranslator translator, SwingUITheme uiTheme) {
        // Init members
        this.translator = translator;
        this.uiTheme = uiTheme;
        this.context = ctx;

        // A null or empty configuration stops here, before the parser runs, so no color string is
        // read and backgroundColor is left as the base class has it.
        if ((xmlConfig == null) || (xmlConfig.length() <= 0))
            return;

        // Parse XML configuration
        SwingDesignerSeparatorXmlParser parser = new SwingDesignerSeparatorXmlParser(xmlConfig, this);
        // Parsing fills backgroundColorString through the setter below; a failure is only logged,
        // and a color captured before the error still goes through the color step.
        if (!parser.parseXmlData()) {
            Log.e("SwingMobile", "[SwingDesignerSeparatorConfig]{@constructor} Error loading configuration");
        }

        // Create background color
        if ((backgroundColorString != null) && (!backgroundColorString.isEmpty()) ) {
            // The stored string is translated first, and only the translated text is converted to
            // a color.
            String translatedColor = translator.getTranslatedString(backgroundColorString);
            backgroundColor = SwingConvert.stringToUIColor(translatedColor);
        }
    }

    /**
     * Sets the view's background only when the constructor managed to build a color.
     */
    public void applyConfig(SwingDesignerSeparator designerSeparator, SwingDataRow values) {

        // Set background color
        if (backgroundColor != null) {
            designerSeparator.setBackgroundColor(backgroundColor);
        }

    }
    public void setBackgroundColorString(String colorString) {
        backgroundColorString = colorString;
    }
}
