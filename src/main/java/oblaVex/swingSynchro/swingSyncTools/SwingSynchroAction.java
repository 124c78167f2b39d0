package oblaVex.swingSynchro.swingSyncTools;

/**
 * <P>Classe SwingSynchroAction</P>
 * <P>Stocke des couples ID d'opération<count>
 * </P>
 *
 */

   public class SwingSynchroAction {
        /**
         * One operation ID with its count, as held by SwingSynchroActionList.
         */
        public int synchroaction_ID;
        public int count;
    }
