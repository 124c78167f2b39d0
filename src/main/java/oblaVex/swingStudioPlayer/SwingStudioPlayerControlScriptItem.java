package oblaVex.swingStudioPlayer;

import oblaVex.swingStudioPlayer.swingStudioPlayerControl.SwingStudioPlayerControlEventType;

/**
 * A script attached to a control at run time: the event that starts it and the code of the
 * configured script to run. The pair does not change once created.
 */
public class SwingStudioPlayerControlScriptItem {

    // *************************************
    // Proprietà
    // *************************************
    private final SwingStudioPlayerControlEventType eventType;
    private final String scriptCode;


    // *************************************
    // Costruttore
    // *************************************
    public SwingStudioPlayerControlScriptItem(SwingStudioPlayerControlEventType eventType, String scriptCode) {
        this.eventType = eventType;
        this.scriptCode = scriptCode;
    }


    // *************************************
    // Getters di Proprietà
    // *************************************
    public SwingStudioPlayerControlEventType getEventType() {
        return eventType;
    }

    public String getScriptCode() {
        return scriptCode;
    }
}
