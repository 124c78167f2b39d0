package oblaVex.swingSynchro;

import oblaVex.swingSynchro.swingSyncTools.SwingSynchroTaskEnum;

/**
 * <P>Classe SwingSynchroTaskListener</P>
 * <P>
 *     Gère l'interaction avec l'utilisateur (potentiellement) pendant les différentes étapes de la synchronisation
 *     Cette classe est appellé par l'instance de la classe SwingSynchro, elle même appellé par SwingSynchroEngine
 *     Cette classe est donc à implémenter par l'application et à associer à l'instance de SwingSynchro
 * </P>
 *
 */
public interface SwingSynchroTaskListener {

    /**
     * Called for every task the engine reports. It must be registered before synchronising, since
     * the call has no null check.
     */
    void synchroTask(SwingSynchroTaskEnum taskID);

    void saveUserInfo();
}
