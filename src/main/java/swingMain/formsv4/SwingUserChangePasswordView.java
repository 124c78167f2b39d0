/*
 * Lets a user replace their password. Three fields are checked as the user types, and the validate
 * button stays disabled until the old password is filled, the confirmation matches the new one and
 * SwingPasswordHelper.check accepts it. On validate the keyboard is hidden and the password is
 * checked again. If there is a connection, the change is then sent through the synchronisation
 * engine on a worker thread, whose outcome goes to passwordHasChanged. Five rule icons each show a
 * toast for one password rule, and the back button reports userCancelled.
 */
package swingMain.formsv4;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elratix.swingmobilelib.R;

import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingPasswordHelper;
import swingMain.classes.SwingUserChangePasswordListener;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingUserChangePasswordView extends RelativeLayout implements View.OnClickListener, TextWatcher {

    private SwingUserChangePasswordListener listener;
    private EditText oldPwdTx;
    private EditText newPwdTx;
    private EditText confirmNewPwdTx;
    private Button backToLoginBt;
    private Button validateBt;
    private Activity activity;
    private SwingAppliData appliData;
    private SwingAppliParameters appliParameters;


    public SwingUserChangePasswordView(Context context) {
        super(context);
    }

    public SwingUserChangePasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwingUserChangePasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SwingUserChangePasswordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must be called after inflation since it looks up the child views; every later method uses
     * the fields it stores.
     */
    public void init(Activity activity, SwingAppliData appliData, SwingAppliParameters appliParameters, SwingUserChangePasswordListener listener) {
        this.activity = activity;
        this.appliData = appliData;
        this.appliParameters = appliParameters;
        this.listener = listener;
        oldPwdTx = (EditText) findViewById(R.id.old_password_text);
        newPwdTx = (EditText) findViewById(R.id.new_password_text);
        confirmNewPwdTx = (EditText) findViewById(R.id.confirm_new_password_text);

        backToLoginBt = (Button) findViewById(R.id.back_to_login_bt);
        validateBt = (Button) findViewById(R.id.validate_btn);

        backToLoginBt.setOnClickListener(this);
        validateBt.setOnClickListener(this);

        // The new-password field is watched by this view itself, which rechecks the rules on every
        // change. The other two fields only re-evaluate the button state.
        newPwdTx.addTextChangedListener(this);

        // Starts disabled so an empty form cannot be submitted; only validateState turns it on.
        validateBt.setEnabled(false);

        TextWatcher lTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                validateState();
            }
        };
        oldPwdTx.addTextChangedListener(lTextWatcher);
        confirmNewPwdTx.addTextChangedListener(lTextWatcher);

        translateFormWithLanguage();
        setTypeface();
        setToastForPolicy();
    }

    private String getOldPassword() {
        return oldPwdTx.getText().toString();
    }

    private String getNewPassword() {
        return newPwdTx.getText().toString();
    }

    private String getConfirmNewPassword() {
        return confirmNewPwdTx.getText().toString();
    }

    /**
     * Checks the candidate against the old password with SwingPasswordHelper.check, passing the
     * container of rule icons. The same call serves both the live checks while typing and the
     * final check before sending.
     */
    public boolean checkPassword(String retypedPassword) {
        return SwingPasswordHelper.check(getOldPassword(), retypedPassword, (ViewGroup)findViewById(R.id.picto_container));
    }

    public void validatePassword(String retypedPassword) {
        // The focused view supplies the window token for closing the keyboard; when nothing has
        // focus, the keyboard is left as is.
        View view = this.findFocus();
        if (view != null) {
            this.hideKeyboard(view);
        }

        // Checked again at submission; a password the helper rejects sends nothing.
        if (checkPassword(retypedPassword)) {
            changePassword();
        }
    }

    private void changePassword() {

        // When the status is NoConnection, this method shows its own localized message and returns
        // without starting the thread.
        if (SwingDeviceInfo.getNetworkStatus(activity, SwingDeviceInfo.SwingNewtworkStatusInfoMessageType.NoMessage) == SwingDeviceInfo.SwingNetworkStatus.NoConnection) {
            SwingLanguage language = SwingLanguage.getInstance();
            String message = language.getTextWithKey("SwingMobileViewController_mgErrorServerConnection",
                    "Connection to server failed. Check your Internet connection and try again.");
            SwingMessageBox.showInfoMessage(message, this.getContext());
            return;
        }

        (new Thread() {
            @Override
            public void run() {
                String oldPass = getOldPassword();
                String newPass = getNewPassword();

                // Stays false when the engine throws, so any exception reaches the listener as a
                // failed change.
                boolean result = false;
                try {
                    // The network call runs on this worker thread, and the user name comes from
                    // the saved Main.UserName parameter.
                    result = appliData.getSynchro().getSynchroEngine().changePassword(appliParameters.getParamWithCode("Main.UserName"), oldPass, newPass, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener is called on this worker thread, not the UI thread, and receives
                // the new password along with the result.
                if (listener != null) {
                    listener.passwordHasChanged(result, newPass);
                }
            }
        }).start();
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void translateFormWithLanguage() {
        SwingLanguage language = SwingLanguage.getInstance();
        oldPwdTx.setHint(language.getTextWithKey("App_GDPR_lbOldPassword", SwingLanguageKeys.App_GDPR_lbOldPassword));
        newPwdTx.setHint(language.getTextWithKey("App_GDPR_lbNewPassword", SwingLanguageKeys.App_GDPR_lbNewPassword));
        confirmNewPwdTx.setHint(language.getTextWithKey("App_GDPR_lbNewPasswordConfirmation", SwingLanguageKeys.App_GDPR_lbNewPasswordConfirmation));
        backToLoginBt.setText(language.getTextWithKey("App_ReturnToLogin", SwingLanguageKeys.App_ReturnToLogin));
        validateBt.setText(language.getTextWithKey("App_Validate", SwingLanguageKeys.App_Validate));
    }

    private void setTypeface() {
        Typeface regularFont = Typeface.createFromAsset(this.activity.getAssets(), "fonts/OpenSans-Regular.ttf");
        Typeface boldFont = Typeface.createFromAsset(this.activity.getAssets(), "fonts/OpenSans-SemiBold.ttf");
        // The old-password field gets the bold font and the other fields and validate get the
        // regular one; the back button keeps its layout font.
        oldPwdTx.setTypeface(boldFont);
        newPwdTx.setTypeface(regularFont);
        confirmNewPwdTx.setTypeface(regularFont);
        validateBt.setTypeface(regularFont);
    }

    private void setToastForPolicy() {
        // Each of the five rule icons sends its tap to onClick, which shows the toast for that
        // rule.
        findViewById(R.id.picto_upper).setOnClickListener(this);
        findViewById(R.id.picto_lower).setOnClickListener(this);
        findViewById(R.id.picto_digit).setOnClickListener(this);
        findViewById(R.id.picto_length).setOnClickListener(this);
        findViewById(R.id.picto_different).setOnClickListener(this);
    }

    /**
     * OnClickListener
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id; an id not listed here does nothing.
        int id = v.getId();
        if (id == R.id.validate_btn) {
            validatePassword(newPwdTx.getText().toString());
        } else if (id == R.id.back_to_login_bt) {
            listener.userCancelled();
        } else if (id == R.id.picto_upper) {
            SwingPasswordHelper.showToastForSecurityRule(getContext(), "App_GDPR_lbContainAtLeastOneUppercase");
        } else if (id == R.id.picto_lower) {
            SwingPasswordHelper.showToastForSecurityRule(getContext(), "App_GDPR_lbContainAtLeastOneLowercase");
        } else if (id == R.id.picto_digit) {
            SwingPasswordHelper.showToastForSecurityRule(getContext(), "App_GDPR_lbContainAtLeastOneNumber");
        } else if (id == R.id.picto_length) {
            SwingPasswordHelper.showToastForSecurityRule(getContext(), "App_GDPR_lbMinimalLength");
        } else if (id == R.id.picto_different) {
            SwingPasswordHelper.showToastForSecurityRule(getContext(), "App_GDPR_lbDifferentThanCurrentPassword");
        }
    }

    /**
     * Enabled only when all four tests pass. For example, a new password Abc12345 with
     * confirmation Abc1234 fails the equality test and keeps the button disabled. The non-empty
     * test on the confirmation also covers the new password, since the two must be equal.
     */
    private void validateState() {
        validateBt.setEnabled(!TextUtils.isEmpty(getOldPassword()) && !TextUtils.isEmpty(getConfirmNewPassword()) &&
                TextUtils.equals(getConfirmNewPassword(), getNewPassword()) && checkPassword(getNewPassword()));
    }

    /**
     * TextWatcher
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on each edit of the new password. checkPassword is called with the edited text and
        // then again inside validateState with the field's value.
        checkPassword(s.toString());
        validateState();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
