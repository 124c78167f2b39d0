/*
 * Callbacks that SwingSynchro implements and registers on its engine: completion of async database
 * creation, sync and queries, sync task steps, status and error text, progress as a string, hiding
 * the sync UI, and a request to save user info.
 */
package oblaVex.swingSynchro.swingSyncTools;

import oblaVex.swingDataTable.SwingDataTable;

public interface SwingSynchroEngineListener {

    void SwingSynchroEngineCreateNewDatabaseAsyncDidFinish();

    void SwingSynchroEngineSynchronizeAsyncDidFinish();

    void SwingSynchroEngineExecuteQueryAsyncDidFinish(SwingDataTable result);

    void SwingSynchroEngineSynchroTask(SwingSynchroTaskEnum synchroTask);

        //méthodes d'affichage d'un état de synchronisation
        void SwingSynchroEngineUiMessageInfo(String values);

        void SwingSynchroEngineUiMessageError(String values);

        /**
         * SwingSynchro parses this string as a float and multiplies it by 100 to set the progress.
         */
        void SwingSynchroEngineUiProgress(String values);

        void SwingSynchroEngineHideSyncUI();

        void saveUserInfo();

}
