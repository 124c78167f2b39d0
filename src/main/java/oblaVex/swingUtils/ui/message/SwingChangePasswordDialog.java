/*
 * Shows a password-change form for the user named in the fragment arguments, with old, new and
 * confirmation fields. Every keystroke re-runs the rule checks, which refresh the rule pictograms.
 * The validate button is enabled only when the new password passes all five rules, the old one is
 * non-empty and the confirmation matches. onStart must run after onCreateDialog because it fetches
 * and disables that button. Validating sends the change to the synchronisation engine on a worker
 * thread and reports the result to the listener; cancelling reports false with a null password.
 */
package oblaVex.swingUtils.ui.message;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elratix.swingmobilelib.R;

import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingPasswordHelper;
import swingMain.formsv4.SwingMobileMainActivity_v4;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingSynchro.swingSyncTools.SwingChangePasswordDialogListener;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Composant: SwingChangePasswordDialog
 */

public class SwingChangePasswordDialog extends DialogFragment
        implements TextWatcher, View.OnClickListener {

    /**
     * Null until onStart looks it up, and enableValidate ignores calls while it is null.
     */
    Button positiveButton = null;
    SwingAppliData appliData;
    private RelativeLayout customView;
    private SwingChangePasswordDialogListener listener;
    /**
     * Passed to the synchronisation engine's changePassword; it defaults to false and becomes true
     * when hosted by SwingShellMainView or after updateDatabase().
     */
    boolean updateDb;

    private EditText oldPwdEditText;
    private EditText newPwdEditText;
    private EditText newPwdConfEditText;

    private String userName;

    /**
     * The name is upper-cased before storage, so "jdoe" is shown and sent as "JDOE"; a null name
     * throws NullPointerException here.
     */
    public static SwingChangePasswordDialog newInstance(String userName) {
        Bundle args = new Bundle();
        args.putString("userName", userName.toUpperCase());

        SwingChangePasswordDialog fragment = new SwingChangePasswordDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // on initialise les variables d'instances
        userName = getArguments().getString("userName");

        // If the activity is neither type, appliData stays null and a later change attempt fails
        // inside changePassword's try block, so false is reported.
        FragmentActivity activity = getActivity();
        if (activity instanceof SwingShellMainView) {
            this.appliData = ((SwingShellMainView) activity).getApplicationData();
            // sur le serveur: il faudra mettre a jour la base directement
            this.updateDb = true;
        } else if (activity instanceof SwingMobileMainActivity_v4) {
            // sur mobile: il faut juste changer la version local du mot de passe
            this.appliData = ((SwingMobileMainActivity_v4) activity).getAppliData();
        }

        // Build the dialog layout
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Set Title
        builder.setTitle(SwingLanguage.getInstance()
                .getTextWithKey("App_GDPR_ChangePasswordTitle", SwingLanguageKeys.App_GDPR_ChangePasswordTitle));

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent because the AlertDialog, not a view group, hosts this
        // layout.
        customView = (RelativeLayout) inflater.inflate(R.layout.sw_change_password_dialog, null);

        TextView userNameView = customView.findViewById(R.id.lb_current_user);
        userNameView.setText(userName);

        oldPwdEditText = customView.findViewById(R.id.edit_old_password);
        oldPwdEditText.addTextChangedListener(this);

        newPwdEditText = customView.findViewById(R.id.edit_new_password);
        newPwdEditText.addTextChangedListener(this);

        newPwdConfEditText = customView.findViewById(R.id.edit_confirm_password);
        // The confirmation field gets its own watcher, but it calls the same checkPassword as the
        // shared watcher, so editing any of the three fields re-validates everything.
        newPwdConfEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkPassword();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        builder.setView(customView);

        builder.setNegativeButton(SwingLanguage.getInstance()
                .getTextWithKey("Gen_Annuler", SwingLanguageKeys.App_Cancel), (dialog, id) -> {
            // Cancelling reports failure with a null password; with no listener nothing is
            // reported.
            if (listener != null) {
                listener.swingPasswordHasChanged(false, null);
            }
        });

        // The AlertDialog closes on this click, and changePassword returns at once because the
        // synchronisation call runs on its own thread.
        builder.setPositiveButton(SwingLanguage.getInstance()
                .getTextWithKey("Gen_Valider", SwingLanguageKeys.App_Validate),
                (dialog, id) -> {
                    // Lance le changement dans le WS de syncho
                    changePassword();
                });

        // Petit écran (moins de 7 pouces): on masque les labels
        if (SwingDeviceInfo.getScreenDiagonalInch(activity) < 7.0) {
            // For diagonals under 7 inches, for example a 5.5-inch phone, the three labels and the
            // pictogram spacer are hidden; the same texts still appear as field hints set in
            // translateLabelsAndStyles.
            customView.findViewById(R.id.lb_old_password).setVisibility(View.GONE);
            customView.findViewById(R.id.lb_new_password).setVisibility(View.GONE);
            customView.findViewById(R.id.lb_conf_password).setVisibility(View.GONE);
            customView.findViewById(R.id.space_picto).setVisibility(View.GONE);
        }

        translateLabelsAndStyles();

        setToastForPolicy();

        return builder.create();
    }

    /**
     * Routes clicks on each of the five rule pictograms to onClick, which shows the text of the
     * matching rule.
     */
    private void setToastForPolicy() {
        ImageView imageView;

        imageView = customView.findViewById(R.id.picto_upper);
        imageView.setOnClickListener(this);

        imageView = customView.findViewById(R.id.picto_lower);
        imageView.setOnClickListener(this);

        imageView = customView.findViewById(R.id.picto_digit);
        imageView.setOnClickListener(this);

        imageView = customView.findViewById(R.id.picto_length);
        imageView.setOnClickListener(this);

        imageView = customView.findViewById(R.id.picto_different);
        imageView.setOnClickListener(this);
    }

    private void translateLabelsAndStyles() {
        SwingLanguage language = SwingLanguage.getInstance();
        setTranslatedTextForLabel(language.getTextWithKey("App_GDPR_lbOldPassword", SwingLanguageKeys.App_GDPR_lbOldPassword), R.id.lb_old_password);
        setTranslatedTextForLabel(language.getTextWithKey("App_GDPR_lbNewPassword", SwingLanguageKeys.App_GDPR_lbNewPassword), R.id.lb_new_password);
        setTranslatedTextForLabel(language.getTextWithKey("App_GDPR_lbNewPasswordConfirmation", SwingLanguageKeys.App_GDPR_lbNewPasswordConfirmation), R.id.lb_conf_password);

        // Hint des éditText
        oldPwdEditText.setHint(language.getTextWithKey("App_GDPR_lbOldPassword", SwingLanguageKeys.App_GDPR_lbOldPassword));
        newPwdEditText.setHint(language.getTextWithKey("App_GDPR_lbNewPassword", SwingLanguageKeys.App_GDPR_lbNewPassword));
        newPwdConfEditText.setHint(language.getTextWithKey("App_GDPR_lbNewPasswordConfirmation", SwingLanguageKeys.App_GDPR_lbNewPasswordConfirmation));
        oldPwdEditText.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        newPwdEditText.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        newPwdConfEditText.setTypeface(SwingFontManager.DEFAULT_REGULAR);
    }

    /**
     * Despite the parameter name, this takes any label id, looks it up in customView and sets its
     * text and regular font.
     */
    private void setTranslatedTextForLabel(String translatedText, int lb_old_password) {
        TextView labelOldPassword = customView.findViewById(lb_old_password);
        labelOldPassword.setText(translatedText);
        labelOldPassword.setTypeface(SwingFontManager.DEFAULT_REGULAR);
    }

    /**
     * The listener is called on this worker thread, not the UI thread, so any view updates it
     * makes must be posted to the UI thread.
     */
    private void changePassword() {
        new Thread() {
            public void run() {
                boolean hasBeenChanged = false;

                // Prend le mot de passe saisi par l'utilisateur
                String oldPassword = oldPwdEditText.getText().toString();
                String newPassword = newPwdEditText.getText().toString();

                // Lance le changement dans le WS de syncho
                try {
                    // Any exception, including one caused by a null appliData, is caught and
                    // turned into a false result.
                    hasBeenChanged = appliData.getSynchro().getSynchroEngine().changePassword(userName, oldPassword, newPassword, updateDb);
                } catch (Exception e) {
                    e.printStackTrace();
                    hasBeenChanged = false;
                }

                // Prévient le pere que le mot de passe a changé
                if (listener != null) {
                    // The typed new password is passed along with the result, even when the result
                    // is false.
                    listener.swingPasswordHasChanged(hasBeenChanged, newPassword);
                }
            }
        }.start();
    }

    /**
     * onCreateDialog only ever sets the flag to true, so calling this before or after creation
     * keeps it true.
     */
    public void updateDatabase() {
        this.updateDb = true;
    }

    /**
     * AlertDialog buttons exist only once the dialog is shown, so the lookup happens here rather
     * than in onCreateDialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        // le bouton de validation reste désactivé tant que la saisie n'est pas valide
        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {
            this.positiveButton = (alertDialog).getButton(AlertDialog.BUTTON_POSITIVE);
            enableValidate(false);
        }
    }

    private void enableValidate(boolean b) {
        if (positiveButton != null) {
            positiveButton.setEnabled(b);
        }
    }

    /**
     * Runs the five rules first, which also repaint their pictograms. It then sets the
     * new-password pictogram and the button, and finally the confirmation pictogram on its own.
     * Example: old "abc", new "Secret12", confirmation "Secret1": all rules pass, so the
     * new-password pictogram is valid, but the button stays disabled and the confirmation
     * pictogram is invalid because the texts differ.
     */
    private void checkPassword() {
        EditText newPwdEditText = customView.findViewById(R.id.edit_new_password);
        String newPassword = newPwdEditText.getText().toString();

        EditText newPwdConfEditText = customView.findViewById(R.id.edit_confirm_password);
        String newPasswordConf = newPwdConfEditText.getText().toString();

        boolean isValidePassword = checkPwdSecurity(newPassword);
        if (isValidePassword && !oldPwdEditText.getText().toString().isEmpty()) {
            ImageView imageView = customView.findViewById(R.id.picto_new_password);
            imageView.setImageResource(R.drawable.picto_password_valid);
            // Even with a strong password and an old one entered, the button stays off until the
            // confirmation matches exactly.
            enableValidate(newPassword.equals(newPasswordConf) ? true : false);
        } else {
            ImageView imageView = customView.findViewById(R.id.picto_new_password);
            imageView.setImageResource(R.drawable.picto_password_invalid);
            enableValidate(false);
        }

        // An empty confirmation is always marked invalid, even when the new password is empty too.
        if ((newPasswordConf.length() > 0) && newPassword.equals(newPasswordConf)) {
            ImageView imageView = customView.findViewById(R.id.picto_confirm_password);
            imageView.setImageResource(R.drawable.picto_password_valid);
        } else {
            ImageView imageView = customView.findViewById(R.id.picto_confirm_password);
            imageView.setImageResource(R.drawable.picto_password_invalid);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        checkPassword();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /*-
    ********************************************************************************************
    * Method: checkPwdSecurity
    * Synopsis: Vérifie la sécurité du nouveau mot de passe
    *
    */
    private boolean checkPwdSecurity(String password) {
        // Each rule sets its own pictogram and adds one to validateSum when it passes. imForce is
        // overwritten by every check, so only the final count decides the result. Example:
        // "password1" against old "abc" passes lowercase, digit, length (9) and different (4 of
        // 5), fails uppercase, and returns false.
        boolean imForce = false;
        int validateSum = 0;

        if (password.matches(".*[A-Z].*")) {
            imForce = true;
            validateSum++;
            ImageView imageView = customView.findViewById(R.id.picto_upper);
            imageView.setImageResource(R.drawable.picto_upper_valid);
        } else {
            imForce = false;
            ImageView imageView = customView.findViewById(R.id.picto_upper);
            imageView.setImageResource(R.drawable.picto_upper_invalid);
        }

        if (password.matches(".*[a-z].*")) {
            imForce = true;
            validateSum++;
            ImageView imageView = customView.findViewById(R.id.picto_lower);
            imageView.setImageResource(R.drawable.picto_lower_valid);
        } else {
            imForce = false;
            ImageView imageView = customView.findViewById(R.id.picto_lower);
            imageView.setImageResource(R.drawable.picto_lower_invalid);
        }

        if (password.matches(".*[0-9].*")) {
            imForce = true;
            validateSum++;
            ImageView imageView = customView.findViewById(R.id.picto_digit);
            imageView.setImageResource(R.drawable.picto_digit_valid);
        } else {
            imForce = false;
            ImageView imageView = customView.findViewById(R.id.picto_digit);
            imageView.setImageResource(R.drawable.picto_digit_invalid);
        }

        // The minimum length is 8 characters, so "Abcdef12" passes and "Abcde12" does not.
        if (password.length() >= 8) {
            imForce = true;
            validateSum++;
            ImageView imageView = customView.findViewById(R.id.picto_length);
            imageView.setImageResource(R.drawable.picto_length_valid);
        } else {
            imForce = false;
            ImageView imageView = customView.findViewById(R.id.picto_length);
            imageView.setImageResource(R.drawable.picto_length_invalid);
        }

        // Compared against the old field's current text, so editing the old password changes this
        // rule's outcome on the next check; an empty new password always fails it.
        if ((!password.contentEquals(oldPwdEditText.getText())) && !password.isEmpty()) {
            imForce = true;
            validateSum++;
            ImageView imageView = customView.findViewById(R.id.picto_different);
            imageView.setImageResource(R.drawable.picto_different_valid);
        } else {
            imForce = false;
            ImageView imageView = customView.findViewById(R.id.picto_different);
            imageView.setImageResource(R.drawable.picto_different_invalid);
        }

        // All five rules must pass; any other count gives false.
        if (validateSum == 5) {
            imForce = true;
        } else {
            imForce = false;
        }

        return imForce;
    }

    /**
     * Maps each pictogram id to the language key of its rule for the toast; clicks from any other
     * id are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picto_upper) {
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
     * With no listener, both the change result and cancellation are dropped silently.
     */
    public void setListener(SwingChangePasswordDialogListener listener) {
        this.listener = listener;
    }
}
