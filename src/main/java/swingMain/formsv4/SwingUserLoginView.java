/*
 * Login form view that is inflated from a layout and then bound by init, which finds its child
 * views, styles them, translates their labels and fills them from stored application parameters.
 * The connect button and a successful biometric prompt both lead to validateLogin, which saves the
 * user name, password and remember flag and then notifies the login listener. The change-password
 * link authenticates the stored user against the database. It then either swaps the container's
 * content for an embedded change-password view through a fade-out/fade-in chain or opens a dialog.
 * The screen and newPassword fields are shared with the fade-in listener, which rebuilds the
 * container and re-runs init.
 */
package swingMain.formsv4;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingUserChangePasswordListener;
import swingMain.classes.SwingUserLoginListener;
import swingMain.formsv4.SwingUserLoginManager.Screen;

import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingSynchro.swingSyncTools.SwingChangePasswordDialogListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.ui.message.SwingChangePasswordDialog;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Acts as its own click listener and as the callback for both the embedded change-password view
 * and the change-password dialog, so every password outcome returns here.
 */
public class SwingUserLoginView extends LinearLayout implements View.OnClickListener, SwingUserChangePasswordListener, SwingChangePasswordDialogListener {
    private SwingUserLoginListener listener;
    private SwingAppliData appliData;
    private SwingAppliParameters appliParameters;
    private Activity activity;

    private TextView title;
    private EditText loginTx;
    private EditText pwdTx;
    private CompoundButton remember;
    private Button connectBt;
    private Button biometricsBt;
    private TextView changePassword;
    private ViewGroup container;

    /**
     * Target screen that the fade-in listener builds; set by changeLayout before the fade-out
     * starts.
     */
    private Screen screen;
    /**
     * Set to this by init and handed to the embedded change-password view so its result reaches
     * passwordHasChanged.
     */
    private SwingUserChangePasswordListener pwdListener;

    private Animation fadeOut;
    private Animation fadeIn;

    /**
     * True only when userWantsToChangeHisPassword opened the database itself, so both password
     * callbacks close only a connection they opened.
     */
    private boolean closeDatabaseAfterPasswordChange;
    /**
     * Holds a changed password until the rebuilt login form is filled; it is cleared once copied
     * into the password field.
     */
    private String newPassword;

    public SwingUserLoginView(Context context) {
        super(context);
    }

    public SwingUserLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SwingUserLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwingUserLoginView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must run after the layout holding these ids is in place and before any other method, since
     * every field starts null. It runs again each time the login screen is rebuilt, rebinding
     * fields to the new child views and reloading and re-registering everything.
     */
    public void init(Activity activity,  SwingAppliData appliData, SwingAppliParameters appliParameters, SwingUserLoginListener listener) {
        this.activity = activity;
        this.appliData = appliData;
        this.appliParameters = appliParameters;
        this.listener = listener;
        this.pwdListener = this;

        container = (ViewGroup) findViewById(R.id.sw_login_container);
        title = (TextView) findViewById(R.id.sw_login_title);
        loginTx = (EditText) findViewById(R.id.sw_login_login_text);
        pwdTx = (EditText) findViewById(R.id.sw_login_password_text);
        changePassword = (TextView) findViewById(R.id.sw_change_password);
        remember = (CompoundButton) findViewById(R.id.sw_login_remember_me_checkbox);
        connectBt = (Button) findViewById(R.id.sw_login_connect_button);
        biometricsBt = (Button) findViewById(R.id.sw_login_connect_biometrics);

        changePassword.setOnClickListener(this);
        connectBt.setOnClickListener(this);
        biometricsBt.setOnClickListener(this);

        // Fresh animation instances are loaded on each call, and initAnimation below attaches the
        // chaining listeners to these new instances.
        fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);

        if (SwingMobileApplication.weavy) {
            Typeface buttonTypeFaceRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans-Regular.ttf");
            Typeface buttonTypeFaceSemibold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans-SemiBold.ttf");
            Typeface biometriFace = Typeface.createFromAsset(activity.getAssets(), "fonts/fa-solid-900.ttf");

            title.setTypeface(buttonTypeFaceSemibold);
            loginTx.setTypeface(buttonTypeFaceRegular);
            pwdTx.setTypeface(buttonTypeFaceRegular);
            changePassword.setTypeface(buttonTypeFaceRegular);
            remember.setTypeface(buttonTypeFaceRegular);
            connectBt.setTypeface(buttonTypeFaceRegular);

            biometricsBt.setTypeface(biometriFace);
        } else {
            // The SOLUTION parameter picks the accent: the value SWS4 selects the alternate color,
            // and any other value keeps the default.
            String solution = ((SwingMobileApplication)activity.getApplicationContext()).getStringParameter("SOLUTION");
            setSolutionTheme(solution.equals("SWS4"));
        }

        initAnimation();
        translateFormWithLanguage();
        fill();
    }

    /**
     * Applies the accent to the connect button; the change-password text is tinted only when the
     * weavy flag is off.
     */
    private void setSolutionTheme(boolean useSws4Theme) {
        String color = "#26A3E6";
        if(useSws4Theme) color = "#FFAE46";
        int val = SwingConvert.stringToUIColor(color);
        connectBt.setBackgroundColor(val);

        if (!SwingMobileApplication.weavy) {
            changePassword.setTextColor(val);
        }
    }

    /**
     * Each label is looked up by a view-specific key, with a general language key passed as the
     * second argument.
     */
    public void translateFormWithLanguage() {
        loginTx.setHint(SwingLanguage.getInstance().getTextWithKey("SwingServerView_tbUserNamePlaceholder", SwingLanguageKeys.App_Username));
        pwdTx.setHint(SwingLanguage.getInstance().getTextWithKey("SwingServerView_tbUserPasswordPlaceholder", SwingLanguageKeys.App_Password));
        changePassword.setText(SwingLanguage.getInstance().getTextWithKey("SwingServerView_lbForgotPassword", SwingLanguageKeys.App_GDPR_ChangePasswordTitle));
        remember.setText(SwingLanguage.getInstance().getTextWithKey("SwingUserLoginView_lbRememberMe", SwingLanguageKeys.App_RememberMe));
        connectBt.setText(SwingLanguage.getInstance().getTextWithKey("SwingUserLoginView_btConnect", SwingLanguageKeys.App_Connect));
    }

    /**
     * Biometric login is offered only when the app data enables it, the device can authenticate
     * and the application allows it. The password field is then cleared and the prompt starts at
     * once. Otherwise the stored password is restored only when Main.LoginRememberMe is exactly
     * "1"; any other or missing value leaves the field empty and the box unchecked.
     */
    public void fill() {
        String title = appliParameters.getParamWithCode("Main.CompanyName");
        this.title.setText(title);

        String userName = appliParameters.getParamWithCode("Main.UserName");
        loginTx.setText(userName);
        // Puts the cursor after the last character of the restored user name.
        loginTx.setSelection(loginTx.getText().length());

        isUserCanChangePassword();

        if(appliData.useFingerprintAuthentication()
                && SwingUtility.canAuthenticateWithBiometrics(activity)
                && appliData.getApplication().isBiometricAuthentication()) {
            biometricsBt.setVisibility(VISIBLE);
            remember.setVisibility(GONE);
            pwdTx.setText("");
            biometricsLogin();
        }
        else {
            biometricsBt.setVisibility(GONE);
            remember.setVisibility(VISIBLE);
            boolean rememberMe = "1".equals(appliParameters.getParamWithCode("Main.LoginRememberMe"));
            String pwd = rememberMe ? appliParameters.getParamWithCode("Main.UserPassword") : "";
            pwdTx.setText(pwd);
            remember.setChecked(rememberMe);
        }
    }

    /**
     * Makes the change-password link visible only when the table exists and has at least one row;
     * it never hides the link. For example, a count of "3" shows it, and "0" leaves its layout
     * visibility unchanged. The database is closed again only if this method opened it.
     */
    private void isUserCanChangePassword() {
        String tableName = SwingMobileApplication.swingV4 ? "sw_sys_device" : "sw_sys_user";

        SwingDatabase database = appliData.getDatabase();
        boolean close = false;
        if (!database.isOpen()) {
            close = database.openDatabase();
        }

        if (database.isOpen() && database.tableExists(tableName)) {
            String sqlRequest = "SELECT count(*) FROM " + tableName;
            int userCount = SwingConvert.stringToInteger(database.executeScalarQueryWithString(sqlRequest));

            if (userCount > 0) changePassword.setVisibility(View.VISIBLE);
        }

        if (close) {
            database.closeDatabase();
        }
    }

    public EditText getLoginTx() {
        return loginTx;
    }

    public EditText getPwdTx() {
        return pwdTx;
    }

    /**
     * The login is trimmed but the password is not, and an empty login is reported before an empty
     * password. For example, " bob " with remember checked stores "bob" and "1". The file is
     * written before the listener is called, so the listener sees the saved values.
     */
    public void validateLogin(String password) {
        String login = loginTx.getText().toString().trim();
        boolean rememberMe = remember.isChecked();

        if (!login.isEmpty()) {
            if(!password.isEmpty()) {
                appliParameters.setParamWithCode("Main.UserName", login);
                appliParameters.setParamWithCode("Main.UserPassword", password);
                appliParameters.setParamWithCode("Main.LoginRememberMe", rememberMe ? "1" : "0");
                appliParameters.updateFile();

                listener.userLoginDidFinish();
            } else {
                SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgUserPasswordMissing", SwingLanguageKeys.App_mgUserPasswordMissing), getContext());
            }
        } else {
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgUserNameMissing", SwingLanguageKeys.App_ErrorLogin), getContext());
        }
    }

    /**
     * Copies the stored company code, user name and password into the base user data and
     * authenticates them against the database. If the database cannot be opened, nothing is shown.
     * With the weavy flag, the form is swapped for the embedded view; otherwise a dialog is opened
     * for the upper-cased user name.
     */
    private void userWantsToChangeHisPassword() {
        appliData.getBaseUserData().setUserDataWithCompanyCode(appliParameters.getParamWithCode("Main.CompanyCode"),appliParameters.getParamWithCode("Main.UserName"),appliParameters.getParamWithCode("Main.UserPassword"));
        closeDatabaseAfterPasswordChange = false;
        SwingDatabase database = appliData.getDatabase();
        if (!database.isOpen()) {
            closeDatabaseAfterPasswordChange = database.openDatabase();
        }
        if (database.isOpen()) {
            appliData.getBaseUserData().authenticateUserWithDatabase(database);

            if (SwingMobileApplication.weavy) {
                changeLayout(Screen.CHANGE_PASSWORD);
            } else {
                final SwingChangePasswordDialog dialog = SwingChangePasswordDialog.newInstance(appliData.getBaseUserData().getUserName().toUpperCase());
                dialog.setListener(this);
                dialog.updateDatabase();
                dialog.show(appliData.getActivity().getSupportFragmentManager(), "change_pwd_dialog");
            }
        }
    }

    /**
     * The activity given to init must be a SwingMobileMainActivity_v4, or this cast throws a
     * ClassCastException.
     */
    private void biometricsLogin() {
        ((SwingMobileMainActivity_v4)activity).showBiometricPrompt(getAuthenticationCallback());
    }

    /**
     * Only success acts: it validates with the stored Main.UserPassword, because the field was
     * cleared when biometrics were offered. Errors and failures just defer to the superclass and
     * leave the form for manual entry.
     */
    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {
        return new BiometricPrompt.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                validateLogin(appliParameters.getParamWithCode("Main.UserPassword"));
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        };
    }

    public  void setListener(SwingUserLoginListener listener) {
        this.listener = listener;
    }

    /**
     * Dispatches by view id; the biometric button does nothing below API level 23 (M).
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sw_login_connect_button) {
            validateLogin(pwdTx.getText().toString());
        }
        else if (view.getId() == R.id.sw_login_connect_biometrics) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                biometricsLogin();
            }
        }
        else if (view.getId() == R.id.sw_change_password) {
            userWantsToChangeHisPassword();
        }
    }

    /**
     * Reached from the embedded change-password view. The login screen returns only for a real
     * change with a non-null password. newPassword is read only when the fade-in starts, after the
     * fade-out has ended, so setting it after changeLayout still reaches the rebuilt form.
     */
    @Override
    public void passwordHasChanged(boolean changed, String newPassword) {
        if (changed && newPassword != null) {
            changeLayout(Screen.LOGIN);
            this.newPassword = newPassword;
        }
        if (closeDatabaseAfterPasswordChange)  appliData.getDatabase().closeDatabase();
    }

    /**
     * Returns to the login screen with no new password, so the rebuilt form refills from the
     * stored parameters.
     */
    @Override
    public void userCancelled() {
        changeLayout(Screen.LOGIN);
    }

    public void show () {
        setVisibility(View.VISIBLE);
    }

    public void hide () {
        setVisibility(View.GONE);
    }

    /**
     * Chains the transition: when the fade-out ends, the container is emptied and the fade-in
     * starts. The fade-in's start then inflates the content that the screen field selects.
     */
    private void initAnimation() {
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (screen == Screen.CHANGE_PASSWORD) {
                    // Inflated without attaching so it can be added explicitly, then initialised
                    // with this view as its password listener.
                    SwingUserChangePasswordView changePwdView = (SwingUserChangePasswordView)LayoutInflater.from(activity).inflate(R.layout.weavy_change_password, container, false);
                    container.addView(changePwdView);
                    changePwdView.init(activity, appliData, appliParameters, pwdListener);
                } else if (screen == Screen.LOGIN){
                    // Rebuild the login form inside the container and rebind this view to it
                    LinearLayout loginview = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.weavy_login_view, container, false);
                    container.addView(loginview);
                    // Re-running init rebinds every field to the freshly inflated views. It also
                    // refills them and may launch the biometric prompt again.
                    init(activity, appliData, appliParameters, listener);
                    // A password from the embedded change replaces whatever fill restored, and it
                    // is cleared so a later rebuild does not reuse it.
                    if (!TextUtils.isEmpty(newPassword)) {
                        pwdTx.setText(newPassword);
                        newPassword = null;
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the old content without requesting a layout pass; the fade-in's start
                // listener adds the replacement.
                container.removeAllViewsInLayout();
                container.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Stores the target screen before the fade-out starts and posts that start to the UI thread,
     * so this can be called from any thread.
     */
    private void changeLayout(Screen screen) {
        this.screen = screen;
        activity.runOnUiThread(()-> container.startAnimation(fadeOut));
    }

    /**
     * Reached from the dialog, which does not swap screens: on a change, only the password field
     * is updated on the UI thread, and a database opened for the change is closed either way.
     */
    @Override
    public void swingPasswordHasChanged(boolean changed, final String newPassword) {
        if (changed) {
            activity.runOnUiThread(() -> pwdTx.setText(newPassword));
        }
        if (closeDatabaseAfterPasswordChange)  appliData.getDatabase().closeDatabase();
    }
}
