/*
 * Numeric up-down configuration. The constructor parses XML into the inherited text fields and the
 * range fields declared here. The two applyConfig overloads then push these values onto an inline
 * or a regular numeric control. Minimum and maximum are stored as strings and resolved when
 * applied: through the application alias table, then the translator with the data row, then
 * conversion to double. Increment skips the alias step. Typefaces are loaded through the stored
 * context.
 */
package telroRo.swingNumericUpDown.classes;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import com.elratix.swingmobileengine.SwingMobileApplication;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingNumericUpDown.forms.SwingNumericUpDown;
import telroRo.swingNumericUpDown.forms.SwingNumericUpDownInline;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingNumericUpDownConfig extends SwingControlConfig {

    /**
     * Raw strings from the Config element. Each is null when its attribute is missing.
     */
    private String minimum;
    private String maximum;
    private String increment;
    private boolean showDecimal;

    private boolean inlineEdition;

    private SwingTranslator translator;
    private SwingUITheme uiTheme;

    private Context context;

    public SwingNumericUpDownConfig(Context context, String xmlData, SwingTranslator translator, SwingUITheme uiTheme) {
        this.context = context;
        this.translator = translator;
        this.uiTheme = uiTheme;
         if (xmlData != null && xmlData.length() > 0) {
            // The parser receives this config when it is built and writes the Config attributes
            // straight into the setters below.
            SwingNumericUpDownXmlParser xmlParser = new SwingNumericUpDownXmlParser(xmlData, this);

            // A failure is only logged. The fields keep whatever parsing set before the error.
            if (xmlParser.parseXmlData() == false) {
                Log.e("SwingComboBoxConfig", "Error loading configuration");
            }
        }
    }

    public String getMinimum() {
        return minimum;
    }

    public void setMinimum(String minimum) {
        this.minimum = minimum;
    }

    public String getMaximum() {
        return maximum;
    }

    public void setMaximum(String maximum) {
        this.maximum = maximum;
    }

    public String getIncrement() {
        return increment;
    }

    public void setIncrement(String increment) {
        this.increment = increment;
    }

    public boolean isShowDecimal() {
        return showDecimal;
    }

    public void setShowDecimal(boolean showDecimal) {
        this.showDecimal = showDecimal;
    }

    public boolean isInlineEdition() {
        return inlineEdition;
    }

    public void setInlineEdition(boolean inlineEdition) { this.inlineEdition = inlineEdition; }

    public void applyConfig(SwingNumericUpDownInline numpad, SwingDataRow dr) {
        // Apply the text formatting (font, size, align, color)

        String font;
        int textSize;

        // Defaults for the inline control ignore the theme: Helvetica-Regular at 16. The size is
        // treated as dp and converted to pixels for COMPLEX_UNIT_PX.
        font = fontName != null && fontName.length() > 0 ? fontName : "Helvetica-Regular";
        textSize = fontSize > 0 ? fontSize : 16;

        numpad.setTypeface(SwingFontManager.getFont(font,context));
        numpad.setTextSize(TypedValue.COMPLEX_UNIT_PX, SwingConvert.dpValueOf(textSize, numpad.getContext()));

        // Horizontal alignment comes from the config. Vertical alignment is always centred.
        numpad.setGravity(textAlignment|Gravity.CENTER_VERTICAL);

        if (textColor != null) {
            numpad.setTextColor(textColor);
        }

        // Set display mask
        if (displayMask != null && displayMask.length() > 0) {
            numpad.getControlProperties().setDisplayMask(displayMask);
        }

        // Set min and max
        numpad.setMinimum(SwingConvert.stringToDouble(translator.getTranslatedString(SwingMobileApplication.configAlias.Get(minimum), dr)));
        // Minimum and maximum are applied here without an emptiness check, whereas the regular
        // overload skips empty bounds.
        numpad.setMaximum(SwingConvert.stringToDouble(translator.getTranslatedString(SwingMobileApplication.configAlias.Get(maximum), dr)));

        // The increment is translated directly, with no alias lookup.
        numpad.setIncrement(SwingConvert.stringToFloat(translator.getTranslatedString(increment, dr)));

        numpad.setShowDecimal(showDecimal);

        numpad.setInlineEdition(inlineEdition);
    }

    /**
     * For the regular control in the Weavy design, the defaults are OpenSans-Regular at 14 in DIP
     * units, which Android scales. Otherwise the default is Helvetica-Regular at 16 dp converted
     * to pixels. Example: fontSize 0 in Weavy gives 14 dip. fontSize 18 outside Weavy gives the
     * pixel value of 18 dp.
     */
    public void applyConfig(SwingNumericUpDown numpad, SwingDataRow dr) {
        // Apply the text formatting (font, size, align, color)
            if(uiTheme.isDesignWeavy()) {
                String font;
                int textSize;

                font = fontName != null && fontName.length() > 0 ? fontName : "OpenSans-Regular";
                textSize = fontSize > 0 ? fontSize : 14;

                numpad.setTypeface(SwingFontManager.getFont(font,context));
                numpad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }else{
                numpad.setTypeface(SwingFontManager.getFont(fontName != null && fontName.length() > 0 ? fontName : "Helvetica-Regular",context));
                numpad.setTextSize(TypedValue.COMPLEX_UNIT_PX, SwingConvert.dpValueOf(fontSize > 0 ? fontSize : 16, numpad.getContext()));
            }

        numpad.setGravity(textAlignment|Gravity.CENTER_VERTICAL);

        if (textColor != null) {
            numpad.setTextColor(textColor);
        }

        // Set display mask
        if (displayMask != null && displayMask.length() > 0) {
            numpad.getControlProperties().setDisplayMask(displayMask);
        }

        // Set min, max, and increment
        if (!TextUtils.isEmpty(minimum)) {
            // Empty or missing bounds are skipped, so the control keeps whatever range it already
            // had.
            numpad.setMinimum(SwingConvert.stringToDouble(translator.getTranslatedString(SwingMobileApplication.configAlias.Get(minimum), dr)));
        }

        if (!TextUtils.isEmpty(maximum)) {
            numpad.setMaximum(SwingConvert.stringToDouble(translator.getTranslatedString(SwingMobileApplication.configAlias.Get(maximum), dr)));
        }

        numpad.setIncrement(SwingConvert.stringToFloat(translator.getTranslatedString(increment, dr)));

        numpad.setShowDecimal(showDecimal);

        numpad.setInlineEdition(inlineEdition);
    }
}
