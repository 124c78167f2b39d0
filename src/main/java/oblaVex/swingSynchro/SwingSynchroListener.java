package oblaVex.swingSynchro;

import oblaVex.swingDataTable.SwingDataTable;

/**
 * Interface SwingSynchroListener
 * Une application doit s'assurer qu'elle implemente cette interface et l'assosier á l'instance de SwingSynchro
 * Cette interface est appellé par la classe SwingSynchro
 */
public interface SwingSynchroListener {

    /**
     * Called by SwingSynchro after its progress view is closed.
     */
    void createNewDatabaseDidFinish();

    void synchronizeAsyncDidFinish();

    void executeQueryAsyncDidFinish(SwingDataTable result);

}
