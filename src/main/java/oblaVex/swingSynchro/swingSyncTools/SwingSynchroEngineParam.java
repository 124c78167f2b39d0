/*
 * Holds two settings for a synchro run: a synchro group id that starts at 0 and an async flag that
 * starts at false.
 */
package oblaVex.swingSynchro.swingSyncTools;

public class SwingSynchroEngineParam {
    private int synchrogroupe_ID = 0;
    private boolean isAsync = false;

    public int getSynchrogroupe_ID() {
        return synchrogroupe_ID;
    }

    public void setSynchrogroupe_ID(int synchroGroupeID) {
        this.synchrogroupe_ID = synchroGroupeID;
    }

    public boolean isAsync() {
        return isAsync;
    }

    public void setAsync(boolean async) {
        isAsync = async;
    }
}
