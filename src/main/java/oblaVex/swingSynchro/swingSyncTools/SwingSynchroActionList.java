/*
 * Keeps an ordered list of action id and count pairs and converts it to and from the flat text
 * form "id;count;id;count". fromString replaces the list from that text, and toString writes the
 * same format back, so the two round-trip. getTotalCount adds up the counts of all pairs.
 */
package oblaVex.swingSynchro.swingSyncTools;

import java.util.ArrayList;

import oblaVex.swingUtils.SwingConvert;

/**
 * <P>Classe SwingSynchroActionList</P>
 * <P>Stocke des couples ID d'opération<count>
 * </P>
 *
 */

public class SwingSynchroActionList {
    private ArrayList<SwingSynchroAction> actions = new ArrayList<>();

    //region------------- fromString
    public void fromString(String actionListString){
        // The list is cleared first, so input that is rejected below leaves the list empty.
        actions.clear();

        String[] actionListArray = actionListString.split(";");

        // Only an even number of fields is accepted: "3;10;7;2" gives (3,10) and (7,2), while
        // "3;10;7" adds nothing. An empty string splits into one empty field and also adds
        // nothing.
        if ( (actionListArray.length % 2) == 0 ) {
            for ( int i = 0; i < actionListArray.length; i += 2 ) {
                addAction(SwingConvert.stringToInteger(actionListArray[i]), SwingConvert.stringToInteger(actionListArray[i+1]));
            }
        }
    }
    //endregion


    //region------------- toString
    @Override
    public String toString(){
        StringBuilder stringBuilder = new StringBuilder("");
        String actionString;
        for (SwingSynchroAction action : actions ) {
            // Every pair is written with a leading ";" so that the substring(1) below can drop the
            // single extra separator at the start.
            actionString = String.format(";%d;%d", action.synchroaction_ID, action.count);
            stringBuilder.append(actionString);
        }

        // For pairs (3,10) and (7,2) the builder holds ";3;10;7;2" and "3;10;7;2" is returned; an
        // empty list gives "".
        return ( stringBuilder.length() != 0 ) ? new String( stringBuilder.substring(1) ) : new String("");
    }
    //endregion


    //region------------- getter de la classe
    //actions getter
    public int getCount() {
        return actions.size();
    }

    public int getTotalCount() {
        int totalCount = 0;

        for (SwingSynchroAction action : actions ) {
            totalCount += action.count;
        }

        return totalCount;
    }

    public SwingSynchroAction getActionAtIndex(int index) {
        // Throws IndexOutOfBoundsException when index is outside 0 to getCount() - 1.
        return actions.get(index);
    }
    //endregion


    //region------------- add d'une action
    public void addAction(int synchroaction_ID, int count) {
        SwingSynchroAction newAction = new SwingSynchroAction();
        newAction.synchroaction_ID = synchroaction_ID;
        newAction.count = count;

        // Duplicate ids are not merged; each call appends a new pair.
        actions.add(newAction);
    }
    //endregion
}
