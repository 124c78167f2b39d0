/*
 * Asks the user to re-enter their password in a single field under a translated login-error
 * message, and hands the answer to the listener. Validating passes the typed text, and cancelling
 * passes null. The host activity type decides where appliData comes from and whether updateDb is
 * set, as in the change dialog.
 */
package oblaVex.swingUtils.ui.message;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elratix.swingmobilelib.R;

import swingMain.classes.SwingAppliData;
import swingMain.formsv4.SwingMobileMainActivity_v4;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingSynchro.swingSyncTools.SwingConfirmPasswordDialogListener;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Composant: SwingConfirmPasswordDialog
 */


public class SwingConfirmPasswordDialog extends DialogFragment{

    SwingAppliData appliData;
    private LinearLayout customView;
    private EditText passwordEditText;

    private SwingConfirmPasswordDialogListener listener;

    boolean updateDb;

    /**
     * Takes no arguments, so everything the dialog shows comes from the language tables at
     * creation time.
     */
    public static SwingConfirmPasswordDialog newInstance( ) {
        return new SwingConfirmPasswordDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // on initialise les variables d'instances

        FragmentActivity activity = getActivity();
        // Only SwingShellMainView sets updateDb; with any other host activity, appliData is left
        // null.
        if (activity instanceof SwingShellMainView) {
            this.appliData = ((SwingShellMainView) activity).getApplicationData();
            // sur le serveur: il faudra mettre a jour la base directement
            this.updateDb = true;
        }
        else if (activity instanceof SwingMobileMainActivity_v4) {
            // sur mobile: il faut juste changer la version local du mot de passe
            this.appliData = ((SwingMobileMainActivity_v4) activity).getAppliData();
        }


        // Build the dialog layout
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);



        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent because the AlertDialog hosts this layout.
        customView = (LinearLayout) inflater.inflate(R.layout.sw_confirm_password_dialog, null);

        // Le textView
        String strText = SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorLogin", SwingLanguageKeys.App_ErrorPassword);
        TextView passwordTextView = customView.findViewById(R.id.lb_confirm_password);
        passwordTextView.setText(strText);

        // Le editText
        passwordEditText = customView.findViewById(R.id.edit_confirm_password);

        builder.setView(customView);

        // Neither callback checks listener for null, so setListener must be called before the user
        // can press a button.
        builder.setNegativeButton(
        SwingLanguage.getInstance().getTextWithKey("Gen_Annuler", SwingLanguageKeys.App_Cancel),
              (dialog, id) -> { listener.swingPasswordDidConfirm(null); }
            );


        builder.setPositiveButton(SwingLanguage.getInstance().getTextWithKey("Gen_Valider", SwingLanguageKeys.App_Validate),
                (dialog, id) -> {

                    // The raw text is passed on, so an empty field yields an empty string rather
                    // than null; only cancelling yields null.
                    listener.swingPasswordDidConfirm(passwordEditText.getText().toString());

                }
        );

        translateLabelsAndStyles();

        return builder.create();
    }

    private void translateLabelsAndStyles() {

        // The field has no separate label, so this hint and the regular font are its only styling.
        passwordEditText.setHint(SwingLanguage.getInstance().getTextWithKey("App_GDPR_lbOldPassword", SwingLanguageKeys.App_GDPR_lbNewPasswordConfirmation));
        passwordEditText.setTypeface(SwingFontManager.DEFAULT_REGULAR);
    }


    public void setListener(SwingConfirmPasswordDialogListener listener) {
        this.listener = listener;
    }
}
