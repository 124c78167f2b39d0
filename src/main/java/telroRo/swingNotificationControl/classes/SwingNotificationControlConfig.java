/*
 * Holds the configuration of a notification control and copies its translated text and font onto a
 * SwingNotificationControl. The constructor fills it by parsing XML. The translator and theme are
 * stored before parsing because applyConfigWithNotificationControl needs both. The key, text and
 * font values it reads are inherited fields that parsing sets.
 */
package telroRo.swingNotificationControl.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingNotificationControl.forms.SwingNotificationControl;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingNotificationControlConfig extends SwingControlConfig {
    private SwingUITheme uiTheme;
    private SwingTranslator translator;

    public SwingNotificationControlConfig(String xmlData, SwingTranslator translator, SwingUITheme uiTheme) {
        this.translator = translator;
        this.uiTheme = uiTheme;

        if (xmlData != null && xmlData.length() > 0) {
            SwingNotificationControlXmlParser xmlParser = new SwingNotificationControlXmlParser(xmlData);

            // A failed parse is only logged. The object can still be used, with whatever fields
            // parsing set before the error.
            if (xmlParser.parseXmlData(this) == false) {

                Log.e("SwingMobile", "[SwingNotificationControlConfig]{SwingNotificationControlConfig} Error loading configuration");
            }
        }
    }

    public void applyConfigWithNotificationControl(SwingNotificationControl notificationControl, SwingDataRow dr) {
        String translatedText = null;

        // A language key takes priority over raw text. When both are null, the control is given
        // null text.
        if (languageKey != null) {
            // The key exists in the translate map. Get the text
            translatedText = SwingLanguage.getInstance().getTextWithKey(languageKey);
        } else if (text != null) {
            // The text is not saved in the translate map. Translate it
            translatedText = translator.getTranslatedString(text, dr);
        }

        // Set text with translated value
        notificationControl.setText(translatedText);

        // Set the font
        if ((fontName != null && fontName.length() > 0) || fontSize > 0) {

            // This runs when a font name is set or the size is positive. Example: with no name,
            // size 12 and the Weavy design, the control gets OpenSans-SemiBold at 12. With a name
            // and size 0, it gets that name and 0 is passed as the size.
            notificationControl.setFont(
                    fontName != null && fontName.length() > 0 ? fontName : (uiTheme.isDesignWeavy() ? "OpenSans-SemiBold" : "Helvetica-Bold"),
                    fontSize);
        }
    }

    /**
     * Looks up fontName as stored, without the theme fallback used in
     * applyConfigWithNotificationControl.
     */
    public  Typeface getTypeFace(Context context){
        return SwingFontManager.getFont(fontName,context);
    }
}
