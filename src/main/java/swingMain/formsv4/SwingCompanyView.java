/*
 * Collects a company code and an optional sync URL and hands them to a SwingServerListener. After
 * inflation the owner must call init, which looks up the child views and styles them. Under the
 * weavy flag init also builds device-format radio buttons; otherwise it colours the button by
 * solution. It then translates and prefills the fields. A click on validate saves the code, the
 * URL and, under weavy, the chosen device format, flushes the parameters and calls
 * serverViewDidFinish.
 */
package swingMain.formsv4;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingServerListener;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingCompanyView extends LinearLayout implements View.OnClickListener {

    private EditText companyCodeInput;
    private EditText serverAddressInput;
    private Button btValidate;
    private SwingServerListener listener;
    private Context context;
    /**
     * Only assigned in the weavy branch of init; validateForm reads it only under the same flag.
     */
    private RadioGroup rg_radiobutton_dialog;

    SwingAppliParameters appliParameters;

    public SwingCompanyView(Context context) {
        super(context);
    }

    public SwingCompanyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwingCompanyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SwingCompanyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The id doubles as the device-format value. The button whose id equals the current default
     * format starts checked, and validateForm later saves the checked id as Main.DeviceFormat.
     * Needs context and rg_radiobutton_dialog to have been set by init first.
     */
    private void addRadioButton(String text, SwingLanguageKeys language_key, int margin, int id) {

        int deviceFormat = SwingMobileApplication.getDefaultDeviceFormat();
        SwingLanguage language = SwingLanguage.getInstance();
        RadioButton bt = new RadioButton(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
        bt.setTypeface(font);
        bt.setText(language.getTextWithKey(text, language_key));
        bt.setTextColor(Color.WHITE);
        // setButtonTintList exists only from Lollipop on, so older devices keep the default radio
        // tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled}}, new int[]
                {SwingConvert.stringToUIColor("#F96224")});
            bt.setButtonTintList(colorStateList);//set the color tint list
        }
        bt.setId(id);
        // margin is used as top and bottom padding, spacing the options vertically.
        bt.setPadding(0, margin, 0, margin);
        if (deviceFormat == id) {
            bt.toggle();
        }
        rg_radiobutton_dialog.addView(bt);
    }

    public void init(Context context, SwingAppliParameters appliParameters, SwingServerListener listener) {
        // Fields are assigned first because addRadioButton, translateFormWithLanguage and fill all
        // read them.
        this.context = context;
        this.appliParameters = appliParameters;
        this.listener = listener;
        companyCodeInput = (EditText) findViewById(R.id.sw_serverelogin_compagnycode);
        serverAddressInput = (EditText) findViewById(R.id.sw_serverelogin_url);
        btValidate = (Button) findViewById(R.id.sw_serverelogin_button);
        btValidate.setOnClickListener(this);

        if (SwingMobileApplication.weavy == true) {
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
            companyCodeInput.setTypeface(font);
            serverAddressInput.setTypeface(font);
            btValidate.setTypeface(font);
            // radio buttons

            TextView tv = (TextView) findViewById(R.id.sw_device_format);
            tv.setText(SwingLanguage.getInstance().getTextWithKey("App_DeviceFormat", SwingLanguageKeys.App_DeviceFormat));
            tv.setTypeface(font);
            rg_radiobutton_dialog = (RadioGroup) findViewById(R.id.sw_radio_group);

            int margin = SwingConvert.dpValueOf(10, context);

            // The same 10dp value indents the group on the left and pads each option.
            rg_radiobutton_dialog.setPadding(margin, 0, 0, 0);

            addRadioButton("App_DFAuto", SwingLanguageKeys.App_DFAuto, margin, SwingMobileApplication.DEVICE_FORMAT_AUTO);
            addRadioButton("App_DFTablet", SwingLanguageKeys.App_DFTablet, margin, SwingMobileApplication.DEVICE_FORMAT_TABLET);
            addRadioButton("App_DFSmartphone", SwingLanguageKeys.App_DFSmartphone, margin, SwingMobileApplication.DEVICE_FORMAT_SMARTPHONE);

        } else {
            SwingMobileApplication app_context = (SwingMobileApplication)context.getApplicationContext();
            String app_id = SwingMobileApplication.getStringParameter("SOLUTION");
            // A SOLUTION of SWS4 gives the validate button the orange colour; any other value
            // gives the blue one.
            setSolutionTheme(app_id.equals("SWS4"));
        }

        // Runs last so every view it touches has already been looked up.
        translateFormWithLanguage();
        fill();
    }

    private void setSolutionTheme(boolean is_sws4) {
        int color;
        // sws4
        if (is_sws4 == true) {
            color = SwingConvert.stringToUIColor("#FFAE46");
        } else {
            color = SwingConvert.stringToUIColor("#26A3E6");
        }

        btValidate.setBackgroundColor(color);

    }

    private void fill() {
        companyCodeInput.setText(appliParameters.getParamWithCode("Main.CompanyCode", ""));
        // Places the cursor after the prefilled code so typing continues it.
        companyCodeInput.setSelection(companyCodeInput.getText().length()); // move cursor at end

        // The stored URL is shown lower-cased, while validateForm saves it upper-cased.
        serverAddressInput.setText(appliParameters.getParamWithCode("Synchro.SyncUrl", "").toLowerCase());
    }

    public EditText getCompanyCodeInput() {
        return companyCodeInput;
    }

    /**
     * An empty code saves nothing and only shows a message. Otherwise the values are upper-cased,
     * saved and flushed with updateFile before serverViewDidFinish, because
     * SwingCompanyManager.validateCompanyCode reads the code back from the parameters.
     */
    public void validateForm() {
        String companyName = companyCodeInput.getText().toString();
        String link = serverAddressInput.getText().toString();
        if (!companyName.isEmpty()) {
            appliParameters.setParamWithCode("Main.CompanyCode", companyName.toUpperCase());
            appliParameters.setParamWithCode("Synchro.SyncUrl", link.toUpperCase());
            if (SwingMobileApplication.weavy == true) {
                // getCheckedRadioButtonId returns -1 when no option is checked, so "-1" is saved
                // then. Otherwise the value is one of the DEVICE_FORMAT ids given to
                // addRadioButton.
                String device_format = String.format("%d", rg_radiobutton_dialog.getCheckedRadioButtonId());
                appliParameters.setParamWithCode("Main.DeviceFormat", device_format);
            }
            appliParameters.updateFile();
            listener.serverViewDidFinish();
        } else {
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingServerView_mgPasswordRequired",
                    "Veuillez renseigner le code soci\u00e9t\u00e9"), context, false);
        }
    }

    public void translateFormWithLanguage() {
        btValidate.setText(SwingLanguage.getInstance().getTextWithKey("SwingServerView_btValidate", SwingLanguageKeys.App_OK));
        serverAddressInput.setHint(SwingLanguage.getInstance()
                .getTextWithKey("SwingServerView_tbServerAddressPlaceholder", "http://exemple/Sync.asmx"));
        companyCodeInput.setHint(SwingLanguage.getInstance()
                .getTextWithKey("SwingServerView_tbCompanyCodePlaceholder", SwingLanguageKeys.App_CompanyCode));
    }

    /**
     * Called by SwingCompanyManager after a failed company lookup, so a URL can be entered.
     */
    public void showSyncUrlField() {
        serverAddressInput.setVisibility(View.VISIBLE);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    public void setListener(SwingServerListener listener) {
        this.listener = listener;
    }

    /**
     * View.OnClickListener
     */
    @Override
    public void onClick(View v) {
        // Only btValidate registers this view as its click listener, so every click here means
        // validate.
        this.validateForm();
    }

    /**
     * Returns the raw text without any case change; the company lookup receives it as the provided
     * URL.
     */
    public String getProvidedUrl() {
        return serverAddressInput.getText().toString();
    }
}
