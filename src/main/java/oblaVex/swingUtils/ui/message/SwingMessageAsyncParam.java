package oblaVex.swingUtils.ui.message;

/**
 * Pairs a SwingDialog with the caller's answer code. Both are set once in the constructor and only
 * read afterwards.
 */
public class SwingMessageAsyncParam
{

    private SwingDialog alertDialog;
    private int predefinedAnswer; // un entier correspondant au type de réponse,
 // pour savoir quel traitement réaliser sur le bouton.

    public SwingMessageAsyncParam(SwingDialog alertDialog, int predefinedAnswer)
    {
        this.alertDialog = alertDialog;
        this.predefinedAnswer = predefinedAnswer;
    }

    public SwingDialog getAlertDialog() {
        return alertDialog;
    }

    public int getPredefinedAnswer() {
        return predefinedAnswer;
    }

}
