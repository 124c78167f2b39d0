package oblaVex.swingUtils.ui.message;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.concurrent.CountDownLatch;

/**
 * Composant: SwingDialog
 */


/**
 Ce dialogue représente une alerte classique
 **/

/**
 Affichage d'un dialogue avec un message court.
 - attente BLOQUANTE de la sélection de l'utilisateur avec la fonction setLockAndWait,
   le choix est lu avec getButtonIndexSelected
 - les boutons yes et no doivent être traduits en amont
 **/


public class SwingDialog extends DialogFragment implements IDialog
{
    private final static String TITLE = "title";
    private final static String MESSAGE= "message";
    private final static String BUTTONS = "buttons";
    private final static String YES_BUTTON= "yesTextButton";
    private final static String NO_BUTTON = "noTextButton";
    /**
     * -1 means no choice yet. 1 means the positive button and 2 the negative one, while a list
     * choice gives its 0-based index, so callers must know which mode they created.
     */
    private int buttonIndex;
    private final CountDownLatch lockObject = new CountDownLatch(1);


    /**
     * Starts at -1, so reading getButtonIndexSelected before any choice returns -1.
     */
    public SwingDialog()
    {
            buttonIndex = -1;
    }

    // Permet de creer un dialogue avec juste un bouton OK (le texte doit etre deja traduit)
    public static SwingDialog newInstanceMessageOK(String title, String message)
    {
        return newInstanceQuestion(title, message, "OK", null);
    }

    // Permet de creer un dialogue sans bouton
    public static SwingDialog newInstanceMessage(String title, String message)
    {
        // With no buttons, only closeWithButtonIndex both ends the dialog and wakes a waiting
        // caller.
        return newInstanceQuestion(title, message, null, null);
    }

    // Permet de creer un dialogue qui repond par oui ou non
    public static SwingDialog newInstanceQuestion(String title, String message, String yesButtonText, String noButtonText)
    {
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(MESSAGE, message);
        bundle.putString(YES_BUTTON, yesButtonText);
        bundle.putString(NO_BUTTON, noButtonText);
        SwingDialog dialog = new SwingDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    // Permet de creer un dialogue qui repond par un des bouton de contenu dans le tableau string
    public static SwingDialog newInstanceButtons(String title, String[] displayedButtons)
    {
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putStringArray(BUTTONS, displayedButtons);
        SwingDialog dialog = new SwingDialog();
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();
        String title = bundle.getString(TITLE);
        String message = bundle.getString(MESSAGE);
        String yesButtonText = bundle.getString(YES_BUTTON);
        String noButtonText = bundle.getString(NO_BUTTON);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);

        if(yesButtonText != null)
        {
            // Add the button
            builder.setPositiveButton(yesButtonText, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id) {
                    buttonIndex =1;
                    releaseLock();
                }
            });
        }

        if(noButtonText != null)
        {
            // Add the button
            builder.setNegativeButton(noButtonText, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id) {
                    buttonIndex =2;
                    releaseLock();
                }
            });
        }

        // A button list replaces the message. newInstanceButtons sets none, and a message is never
        // shown alongside items.
        if(bundle.containsKey(BUTTONS))
            builder.setItems(bundle.getStringArray(BUTTONS), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    buttonIndex = which;
                    releaseLock();
                }
            });
        else
            builder.setMessage(message);



        return builder.create();
    }

    /**
     * The latch is released before dismissing, so a waiting thread already sees the new index.
     */
    public void closeWithButtonIndex(int index){
        buttonIndex = index;
        releaseLock();
        this.dismiss();
    }

    @Override
    public int getButtonIndexSelected() {
        return buttonIndex;
    }

    @Override
    public void setLockAndWait() {
        // On the main thread this returns at once, because blocking it would also block the clicks
        // that release the latch.
        if(Looper.myLooper() != Looper.getMainLooper()) {
            // bloque le thread appelant jusqu'au choix de l'utilisateur

            try {
                this.lockObject.await();
            } catch (InterruptedException | java.lang.IllegalMonitorStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void releaseLock() {
        // Counts down even before a worker thread calls setLockAndWait, so a later wait returns at once.
        this.lockObject.countDown();
    }




    /**
     * Dismisses without releasing the latch, so a thread blocked in setLockAndWait keeps waiting.
     */
    @Override
    public void close() {
        this.dismiss();
    }


}
