/*
 * Dialog fragment with a title, a message, up to two main buttons and any number of extra light
 * buttons. Static factories pack the texts into the argument bundle and set the static haveButtons
 * flag, which onCreateView reads to pick the smartphone layout. onViewCreated turns the bundle
 * into buttons. A click stores its index and counts down a one-shot latch, which releases a worker
 * thread blocked in setLockAndWait, and then dismisses the fragment.
 */
package oblaVex.swingUtils.ui.message;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elratix.swingmobilelib.R;

import java.util.concurrent.CountDownLatch;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class WeavyDialog extends DialogFragment implements IDialog {
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String YES_BUTTON = "yesTextButton";
    private static final String NO_BUTTON = "noTextButton";
    private static final String BUTTONS = "buttons";

    /**
     * Counted down by a button click.
     */
    private final CountDownLatch lockObject = new CountDownLatch(1);

    /**
     * Stays -1 until a click. It then holds the index given to addButton: zero-based in buttons
     * mode, ACTION_YES or ACTION_NO in question mode.
     */
    private int buttonIndex = -1;
    /**
     * Static, so it describes the dialog from the latest factory call; onCreateView must run
     * before another factory call changes it.
     */
    private static boolean haveButtons = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = R.layout.weavy_dialog_view;
        // The smartphone layout is used only for the multi-button form when Main.ForceSmartPhone
        // is "1".
        if (isSmartphone() && haveButtons) {
            layout = R.layout.weavy_dialog_view_smartphone;
        }
        return inflater.inflate(layout, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String title = getArguments().getString(TITLE);
        TextView titleTextView = view.findViewById(R.id.dialog_title);
        titleTextView.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        titleTextView.setText(title);

        String message = getArguments().getString(MESSAGE);
        TextView messageTextView = view.findViewById(R.id.dialog_message);
        messageTextView.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        messageTextView.setText(message);

        String[] buttons = getArguments().getStringArray(BUTTONS);
        // A buttons array selects multi-button mode; otherwise the yes/no texts are used, and a
        // null text hides its button.
        if (buttons != null) {
            if (buttons.length > 0) {
                Button primaryButton = view.findViewById(R.id.dialog_primary_button);
                addButton(primaryButton, buttons[0], 0);
            }
            if (buttons.length > 1) {
                Button secondaryButton = view.findViewById(R.id.dialog_secondary_button);
                addButton(secondaryButton, buttons[1], 1);
            }
            // Add more buttons
            LinearLayout lightButtonLayout = view.findViewById(R.id.dialog_light_button_layout);
            // Example: {"Save","Discard","Cancel"} puts Save on the primary button as 0 and
            // Discard on the secondary as 1, then adds Cancel as a light button with index 2.
            for (int i = 2; i < buttons.length; i++) {
                Button lightButton = (Button) getLayoutInflater().inflate(isSmartphone() ? R.layout.weavy_light_button_smartphone : R.layout.weavy_light_button, null);
                LinearLayout.LayoutParams layoutParams;
                // On smartphone, light buttons stack full width at 30 dp tall with 8 dp below;
                // otherwise they sit in a row with 8 dp to their right.
                if (isSmartphone()) {
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SwingConvert.dpValueOf(30, getContext()));
                    layoutParams.setMargins(0, 0, 0, SwingConvert.dpValueOf(8, getContext()));
                } else {
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, 0, SwingConvert.dpValueOf(8, getContext()), 0);
                }
                lightButton.setLayoutParams(layoutParams);
                addButton(lightButton, buttons[i], i);
                lightButtonLayout.addView(lightButton);
            }
        }
        else {
            Button yesButton = view.findViewById(R.id.dialog_primary_button);
            addButton(yesButton, getArguments().getString(YES_BUTTON), SwingMessageBox.ACTION_YES);
            Button noButton = view.findViewById(R.id.dialog_secondary_button);
            addButton(noButton, getArguments().getString(NO_BUTTON), SwingMessageBox.ACTION_NO);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_box_transparent));
    }

    public static WeavyDialog newInstanceMessageOK(String title, String message) {
        // The no text stays null, so only an OK button, answering ACTION_YES, is shown.
        haveButtons = false;
        return newInstanceQuestion(title, message, "OK", null);
    }

    public static WeavyDialog newInstanceMessage(String title, String message) {
        // Both texts are null, so both buttons are hidden and no click can release the lock; the
        // caller ends it with close().
        haveButtons = false;
        return newInstanceQuestion(title, message, null, null);
    }

    public static WeavyDialog newInstanceQuestion(String title, String message, String yesButton, String noButton) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(YES_BUTTON, yesButton);
        args.putString(NO_BUTTON, noButton);
        WeavyDialog fragment = new WeavyDialog();
        fragment.setArguments(args);
        // Resets the shared flag for every yes/no form, including the two message factories above.
        haveButtons = false;
        return fragment;
    }

    public static WeavyDialog newInstanceButtons(String title, String message, String[] buttons) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putStringArray(BUTTONS, buttons);
        WeavyDialog fragment = new WeavyDialog();
        fragment.setArguments(args);
        haveButtons = true;
        return fragment;
    }

    /**
     * Any failure yields false, such as an activity that is not a SwingShellMainView or a null
     * parameter value.
     */
    private boolean isSmartphone() {
        try {
            return ((SwingShellMainView) getActivity()).getApplicationData().getApplicationParams().getParamWithCode("Main.ForceSmartPhone").equals("1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void addButton(Button button, String textButton, int buttonIndex) {
        if (textButton != null) {
            button.setTypeface(SwingFontManager.getFont("OpenSans-SemiBold", getContext()));
            button.setText(textButton);
            // The lambda captures this call's index, so each button reports its own index.
            button.setOnClickListener(view -> {
                this.buttonIndex = buttonIndex;
                releaseLock();
            });
        }
        else {
            // GONE rather than invisible, so the layout gives the space back.
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public int getButtonIndexSelected() {
        return buttonIndex;
    }

    @Override
    public void setLockAndWait() {
        // Waits only off the main thread, since blocking the UI thread would stop the click that
        // counts the latch down; a main-thread caller reads -1.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                lockObject.await();
            } catch (InterruptedException | IllegalMonitorStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void releaseLock() {
        // Counts down even before a worker thread calls setLockAndWait, so a later wait returns at once.
        lockObject.countDown();
        // buttonIndex is written before the count-down, and the latch makes that write visible to
        // the thread returning from await.
        dismiss();
    }

    @Override
    public void close() {
        // Unlike releaseLock, leaves the latch and buttonIndex untouched; it suits the no-button
        // form, whose caller does not wait.
        dismiss();
    }
}
