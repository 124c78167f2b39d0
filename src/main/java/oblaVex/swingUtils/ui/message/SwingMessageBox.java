/*
 * Shows modal dialogs from any thread and, in most variants, blocks the caller until a choice is
 * made. Each public method hands off to a private builder. The builder picks a WeavyDialog when
 * SwingMobileApplication.weavy is set and the device runs API 17 or later, and a SwingDialog
 * otherwise. It passes the dialog to showFragmentDialog, which shows it on the UI thread, then
 * calls setLockAndWait and reads getButtonIndexSelected. The context must be an AppCompatActivity,
 * and for the debug dialog a SwingShellMainView.
 */
package oblaVex.swingUtils.ui.message;

import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;

import java.util.concurrent.CountDownLatch;

public class SwingMessageBox {
    /**
     * Result codes of the yes/no variants. The multi-button variant returns zero-based indices
     * instead, so 1 there means the second button.
     */
    public static final int ACTION_YES = 1;
    public static final int ACTION_NO = 2;

    /**
     * Uses the app name resource as title and waits until the dialog is closed.
     */
    public static void showInfoMessage(String text, Context context) {
        showMessage(context.getResources().getString(R.string.swingmobile_app_name), text, context, true);
    }

    public static void showInfoMessage(String text, Context context, boolean shouldWait) {
        showMessage(context.getResources().getString(R.string.swingmobile_app_name), text, context, shouldWait);
    }

    public static void showInfoMessage(String title, String text, Context context) {
        showMessage(title, text, context, true);
    }

    /**
     * Returns without waiting. In the WeavyDialog form both buttons are hidden, so the caller
     * keeps the returned IDialog and ends it with close().
     */
    public static IDialog showNoButtonsMessage(String title, String text, Context context) {
        return showMessage(title, text, context);
    }

    public static void showInfoMessage(String title, String text, Context context, boolean shouldWait) {
        showMessage(title, text, context, shouldWait);
    }

    public static int showQuestionMessage(String title, String question, String yesTextButton, String noTextButton, Context context) {
        return showQuestion(title, question, yesTextButton, noTextButton, context);
    }

    /**
     * Always builds a SwingDialog, and a worker thread answers with predefinedAnswer after two
     * seconds.
     */
    public static int showPredefinedQuestionMessage(String title, String question, int predefinedAnswer, String yesTextButton, String noTextButton, Context context) {
        return showPredefinedQuestion(title, question, predefinedAnswer, yesTextButton, noTextButton, context);
    }

    public static int showMessageWithButtons(String title, String message, String[] buttonTitles, Context context) {
        return showMessageButtons(title, message, buttonTitles, context);
    }

    public static void showException(Exception e, Context context) {
        showException(context.getResources().getString(R.string.swingmobile_app_name), e, context);
    }

    /**
     * The stack trace is printed in every case. The dialog is skipped when
     * shouldHandleScriptException accepts the message, and also while a unit test is active, so
     * tests never block in the waiting showInfoMessage.
     */
    public static void showException(String title, Exception exception, Context context) {
        exception.printStackTrace();

        if (SwingMobileApplication.shouldHandleScriptException(exception.getMessage())) {
            return;
        }

        if (!SwingMobileApplication.getDebug().isUnitTestActive()) {
            SwingMessageBox.showInfoMessage(title, exception.getMessage(), context);
        }
    }

    public static void showDebugDialog(String title, Context context) {
        showDebug(title, context);
    }


    /////////////////////////////////////
    /////////////////////////////////////
    ////// M E S S A G E   B O X ///////
    /////////////////////////////////////
    /////////////////////////////////////

    private static int showMessageButtons(String title, String question, String[] buttonTitles, Context context) {
        IDialog fragmentDialog;
        // JELLY_BEAN_MR1 is API 17. Below it, or with the weavy flag off, the SwingDialog form is
        // built, and that form gets no title here.
        if (SwingMobileApplication.weavy && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fragmentDialog = WeavyDialog.newInstanceButtons(title, question, buttonTitles);
        }
        else {
            fragmentDialog = SwingDialog.newInstanceButtons(question, buttonTitles);
        }
        showFragmentDialog(fragmentDialog, context);
        // Blocks only a worker thread until a button is clicked. On the main thread WeavyDialog
        // returns at once, so the index read next is then -1.
        fragmentDialog.setLockAndWait();
        return fragmentDialog.getButtonIndexSelected();
    }


    private static int showQuestion(String title, String question, String yesTextButton, String noTextButton, Context context) {
        IDialog fragmentDialog;
        if (SwingMobileApplication.weavy && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fragmentDialog = WeavyDialog.newInstanceQuestion(title, question, yesTextButton, noTextButton);
        }
        else {
            fragmentDialog = SwingDialog.newInstanceQuestion(title, question, yesTextButton, noTextButton);
        }
        showFragmentDialog(fragmentDialog, context);
        fragmentDialog.setLockAndWait();
        return fragmentDialog.getButtonIndexSelected();
    }

    private static int showPredefinedQuestion(String title, String question, int predefinedAnswer,
                                              String yesTextButton, String noTextButton, Context context) {
        // Always use dedicated fragment here
        SwingDialog fragmentDialog = SwingDialog.newInstanceQuestion(title, question, yesTextButton, noTextButton);
        showFragmentDialog(fragmentDialog, context);
        // The thread sleeps 2000 ms and then closes the dialog with predefinedAnswer, which is how
        // this variant ends without user input.
        final SwingMessageRunAsync threadedMessage = new SwingMessageRunAsync(new SwingMessageAsyncParam(fragmentDialog, predefinedAnswer));
        new Thread(threadedMessage).start();
        fragmentDialog.setLockAndWait();
        return fragmentDialog.getButtonIndexSelected();
    }

    private static void showMessage(String title, String text, Context context, boolean shouldWait) {
        IDialog fragmentDialog;
        if (SwingMobileApplication.weavy && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fragmentDialog = WeavyDialog.newInstanceMessageOK(title, text);
        }
        else {
            fragmentDialog = SwingDialog.newInstanceMessageOK(title, text);
        }
        showFragmentDialog(fragmentDialog, context);
        // With shouldWait false the caller returns as soon as the dialog is on screen.
        if (shouldWait) {
            fragmentDialog.setLockAndWait();
        }
    }

    private static IDialog showMessage(String title, String text, Context context) {
        IDialog fragmentDialog;
        if (SwingMobileApplication.weavy && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fragmentDialog = WeavyDialog.newInstanceMessage(title, text);
        }
        else {
            fragmentDialog = SwingDialog.newInstanceMessage(title, text);
        }
        showFragmentDialog(fragmentDialog, context);
        return fragmentDialog;
    }

   private static IDialog showDebug(String title, Context context) {
        // Always use dedicated fragment here
       WeavyDebugDialog fragmentDialog = WeavyDebugDialog.newInstanceDebug(title, (SwingShellMainView) context);
        showFragmentDialog(fragmentDialog, context);
        return fragmentDialog;
    }

    private static void showFragmentDialog(IDialog fragmentDialog, Context context) {
        // Throws ClassCastException for a context that is not an AppCompatActivity, such as an
        // application context.
        FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
        // Back press and outside taps cannot close the dialog, so only its buttons or code end it.
        fragmentDialog.setCancelable(false);
        // The fragment manager is used on the main thread only (at once when called there); the
        // caller goes on once the dialog is shown, so that its wait and a later close come after.
        CountDownLatch shown = new CountDownLatch(1);
        ((AppCompatActivity) context).runOnUiThread(() -> {
            try {
                fragmentDialog.show(fm, "swing_fragment_dialog");
            } finally {
                shown.countDown();
            }
        });
        try {
            shown.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
