/*
 * Debug settings dialog with two check boxes, one for not translating text and one for drawing
 * control outlines, both seeded from SwingMobileApplication's debug flags. newInstanceDebug stores
 * the shell main view in a static field and sets the title and localized OK/Cancel labels.
 * onViewCreated binds the views. Pressing OK copies any changed box into its flag and into the
 * application parameters, then saves them once. The dialog never blocks its caller: setLockAndWait
 * returns at once and no selection is recorded.
 */
package oblaVex.swingUtils.ui.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class WeavyDebugDialog extends DialogFragment implements IDialog {
    private static final String TITLE = "title";
    private static final String YES_BUTTON = "yesTextButton";
    private static final String NO_BUTTON = "noTextButton";

    /**
     * Static, so the click handler reads the boxes bound by the most recent onViewCreated.
     */
    private static CheckBox dontTranslateTextCheckBox;
    private static CheckBox displayControlsOutline;

    /**
     * Set by newInstanceDebug before the fragment exists; the OK handler writes parameters through
     * it.
     */
    private static SwingShellMainView shellMainView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weavy_debug_dialog_view, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String title = getArguments().getString(TITLE);
        TextView titleTextView = view.findViewById(R.id.dialog_title);
        titleTextView.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        titleTextView.setText(title);

        dontTranslateTextCheckBox = view.findViewById(R.id.translate_text_checkbox);
        dontTranslateTextCheckBox.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        dontTranslateTextCheckBox.setText(SwingLanguage.getInstance().getTextWithKey("App_DontTranslateText", SwingLanguageKeys.App_DontTranslateText));
        // Each box starts at the current flag, so OK with nothing changed leaves flags, parameters
        // and file untouched.
        dontTranslateTextCheckBox.setChecked(SwingMobileApplication.debugDontTranslateText);

        displayControlsOutline = view.findViewById(R.id.display_controls_outline_checkbox);
        displayControlsOutline.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        displayControlsOutline.setText(SwingLanguage.getInstance().getTextWithKey("App_DisplayControlsOutline", SwingLanguageKeys.App_DisplayControlsOutline));
        displayControlsOutline.setChecked(SwingMobileApplication.debugDisplayControlsOutline);

        Button yesButton = view.findViewById(R.id.dialog_primary_button);
        addButton(yesButton, getArguments().getString(YES_BUTTON), SwingMessageBox.ACTION_YES);
        Button noButton = view.findViewById(R.id.dialog_secondary_button);
        addButton(noButton, getArguments().getString(NO_BUTTON), SwingMessageBox.ACTION_NO);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replaces the dialog window's background with the rounded transparent drawable each time
        // the fragment starts.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_box_transparent));
    }

    public static WeavyDebugDialog newInstanceDebug(String title, SwingShellMainView shellMainView) {
        WeavyDebugDialog.shellMainView = shellMainView;
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(YES_BUTTON, SwingLanguage.getInstance().getTextWithKey("Gen_OK", SwingLanguageKeys.App_OK));
        args.putString(NO_BUTTON, SwingLanguage.getInstance().getTextWithKey("Gen_Annuler", SwingLanguageKeys.App_Cancel));
        WeavyDebugDialog fragment = new WeavyDebugDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private void addButton(Button button, String textButton, int buttonIndex) {
        // The font is looked up by name for each button, while the title and boxes use the shared
        // default typeface.
        button.setTypeface(SwingFontManager.getFont("OpenSans-SemiBold", getContext()));
        button.setText(textButton);
        button.setOnClickListener(view -> {
            boolean updateParams = false;
            // Only the OK button persists changes; Cancel goes straight to dismiss and the box
            // states are dropped.
            if (view.getId() == R.id.dialog_primary_button) {
                if (SwingMobileApplication.debugDontTranslateText != dontTranslateTextCheckBox.isChecked()) {
                    SwingMobileApplication.debugDontTranslateText = dontTranslateTextCheckBox.isChecked();
                    // Stored as "1" or "0". For example, unchecking a checked outline box sets
                    // Debug.DisplayControlsOutline to "0".
                    shellMainView.getApplicationData().getApplicationParams().setParamWithCode("Debug.DontTranslateText", SwingMobileApplication.debugDontTranslateText ? "1" : "0");
                    updateParams = true;
                }
                if (SwingMobileApplication.debugDisplayControlsOutline != displayControlsOutline.isChecked()) {
                    SwingMobileApplication.debugDisplayControlsOutline = displayControlsOutline.isChecked();
                    shellMainView.getApplicationData().getApplicationParams().setParamWithCode("Debug.DisplayControlsOutline", SwingMobileApplication.debugDisplayControlsOutline ? "1" : "0");
                    updateParams = true;
                }
                // The file is written once even when both flags changed, and not at all when
                // neither did.
                if (updateParams) {
                    shellMainView.getApplicationData().getApplicationParams().updateFile();
                }
            }
            dismiss();
        });
    }

    @Override
    public void close() {
        dismiss();
    }

    @Override
    public int getButtonIndexSelected() {
        // Always -1, because no listener in this class records a choice.
        return -1;
    }

    @Override
    public void setLockAndWait() {
    }
}
