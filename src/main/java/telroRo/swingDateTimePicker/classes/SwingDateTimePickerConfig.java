/*
 * Holds the settings for one date-time picker and applies them to it. The constructor stores the
 * context and theme and then runs SwingDateTimePickerXmlParser on any non-empty XML. The parser
 * fills this object through its setters. applyConfig later pushes the values onto a
 * SwingDateTimePicker, using theme-based defaults where no value was set.
 */
package telroRo.swingDateTimePicker.classes;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingDateTimePicker.forms.SwingDateTimePicker;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingDateTimePickerConfig extends SwingControlConfig {
    // Private properties
    private Context context;
    private SwingDateTimePickerSelectionModeType selectionMode;
    private SwingUITheme uiTheme;

    // Lifecycle --------------------------------------------------------------------------------------------------------
    public SwingDateTimePickerConfig(Context cx, String XMLConfig, SwingUITheme swUITheme) {
        context = cx;
        uiTheme = swUITheme;
        // With null or empty XML nothing is parsed, so selectionMode stays null; the picker turns
        // that null into Date when applyConfig passes it on.
        if (XMLConfig != null && XMLConfig.length() > 0) {
            SwingDateTimePickerXmlParser xmlControlConfig = new SwingDateTimePickerXmlParser(XMLConfig, this);
            // A failed parse is only logged, and any values set before the failure are kept.
            if (!xmlControlConfig.parseXmlData())
                Log.e("SwingDateTimePickerPi..", "Error loading configuration");
        }
    }


    // Public methods -----------------------------------------------------------------------------------------------------
    public SwingDateTimePickerSelectionModeType getSelectionMode() { return selectionMode; }
    public void setSelectionMode(SwingDateTimePickerSelectionModeType newSelectionMode) { selectionMode = newSelectionMode; }

    public void applyConfig(SwingDateTimePicker dateTimePickerControl) {
        // Example: with no font name and a weavy design theme, the font is "OpenSans-Regular";
        // with no font name otherwise, it is "Helvetica-Regular".
        String fontFamily = (this.fontName != null && this.fontName.length() > 0) ? this.fontName : (uiTheme.isDesignWeavy() ? "OpenSans-Regular" : "Helvetica-Regular");
        dateTimePickerControl.setTypeface(SwingFontManager.getFont(fontFamily, context));
        // A size of zero or less falls back to 14 dip for the weavy design and 16 dip otherwise.
        int normalFontSize = fontSize > 0 ? fontSize : uiTheme.isDesignWeavy() ? 14 : 16;
        dateTimePickerControl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, normalFontSize);
        // The configured horizontal alignment is combined with vertical centering.
        dateTimePickerControl.setGravity(textAlignment | Gravity.CENTER_VERTICAL);

        if (this.textColor != null)
            dateTimePickerControl.setTextColor(this.textColor.intValue());

        // The mask is set before the selection mode on purpose: setSelectionMode re-renders the
        // current date, and that render reads the mask.
        if ((this.displayMask != null) && (this.displayMask.length() > 0))
            dateTimePickerControl.getControlProperties().setDisplayMask(this.displayMask);

        dateTimePickerControl.setSelectionMode(this.selectionMode);
    }
}
