package telroRo.swingBarcodeScanner.classes;

import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import telroRo.swingBarcodeScanner.forms.SwingBarcodeScanner;
import telroRo.swingControl.classes.SwingControlConfig;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Configuration of a barcode scanner control, filled from XML and then pushed onto a
 * SwingBarcodeScanner view by applyConfig.
 */
public class SwingBarcodeScannerConfig extends SwingControlConfig
{
    /**
     * Theme is used to control display style and fonts of displayed objects.
     */
    private SwingUITheme uiTheme;
    /**
     * Code of the image we will use for the parameterized image.
     */
    private String imageCode;
    /**
     * Default model for the scan button
     */
    private int model;
    /**
     * Indicate if we will display the last scan result or not.
     */
    private boolean showLastScanResult;
    /**
     * Indicate if the user can edit the object manually.
     */
    private boolean allowManualInput;

    public SwingBarcodeScannerConfig(String xmlData, SwingUITheme uiTheme)
    {
        // The theme is stored before parsing because applyConfig always dereferences it for the
        // default font and the theme image.
        this.uiTheme=uiTheme;
        // Null or empty XML skips parsing. The fields then keep Java defaults: model 0, both flags
        // false, no image code.
        if(xmlData!=null && xmlData.length()>0)
        {
            SwingBarcodeScannerXmlParser parser = new SwingBarcodeScannerXmlParser(xmlData, this);
            // A parse failure is only logged. Values set before the failure stay, and the object
            // is still usable.
            if (!parser.parseXmlData())
            {
                Log.e("SwingMobile", "[SwingBarcodeScannerConfig]{@constructor} Error loading configuration");
            }
        }
    }

    /**
     * Apply the config to the object.
     *
     * @param view we will apply the configuration on.
     */
    public void applyConfig(SwingBarcodeScanner view)
    {
        //We apply text and style information.
        view.getBtScan().setText(this.languageKey != null ? SwingLanguage.getInstance().getTextWithKey(this.languageKey) : this.text);
        // An explicit non-empty font name wins. Otherwise the theme design picks the default bold
        // font.
        Typeface typeface = SwingFontManager.getFont(this.fontName != null && this.fontName.length() > 0 ? this.fontName : (this.uiTheme.isDesignWeavy() ? "OpenSans-SemiBold" : "Helvetica-Bold"), view.getAppliData().getActivity());
        view.getBtScan().setTypeface(typeface);
        // A size of zero or less falls back to 16 dip.
        view.getBtScan().setTextSize(TypedValue.COMPLEX_UNIT_DIP,(this.fontSize > 0 ? this.fontSize : 16));
        view.getBtScan().setGravity(Gravity.CENTER);
        if (this.textColor != null)
        {
            view.getBtScan().setTextColor(this.textColor);
        }

        //Apply settings
        if(this.imageCode!=null && this.imageCode.length()>0)
        {
            // A theme image replaces the button background, so the button model is not applied in
            // this branch.
            view.getBtScan().setBackgroundDrawable(this.uiTheme.themeImageDrawable(this.imageCode));
        }
        else
        {
            view.getBtScan().setModel(this.model);
        }
        // The 5 dp top and bottom padding is reapplied last, so it holds whichever branch ran
        // above.
        int padding = SwingConvert.dpValueOf(5, view.getAppliData().getActivity());
        view.getBtScan().setPadding(0,padding,0,padding);
        view.setShowLastScanResult(this.showLastScanResult);
        view.setAllowManualInput(this.allowManualInput);
    }

    public String getImageCode()
    {
        return imageCode;
    }

    public void setImageCode(String imageCode)
    {
        this.imageCode = imageCode;
    }

    public int getModel()
    {
        return model;
    }

    public void setModel(int model)
    {
        this.model = model;
    }

    public boolean isShowLastScanResult()
    {
        return showLastScanResult;
    }

    public void setShowLastScanResult(boolean showLastScanResult)
    {
        this.showLastScanResult = showLastScanResult;
    }

    public boolean isAllowManualInput()
    {
        return allowManualInput;
    }

    public void setAllowManualInput(boolean allowManualInput)
    {
        this.allowManualInput = allowManualInput;
    }
}
