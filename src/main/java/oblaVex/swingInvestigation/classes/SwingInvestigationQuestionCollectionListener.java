package oblaVex.swingInvestigation.classes;

import java.util.ArrayList;

/**
 * Defines a set of actions that an implementing class must define to receive events from the `SwingInvestigationQuestionCollection` class.
 */
public interface SwingInvestigationQuestionCollectionListener
{

    /**
     * Called when a value has been changed in a question item.
     */
    void valueHasChanged(SwingInvestigationQuestionItem questionItem);

    /**
     * Called when a zone needs to be pushed.
     */
    void nodeNeedToBePushed(String confsurveynode_ID);

    /**
     * Called when the scenario selection should be shown.
     *
     * @param scenarios An array of scenarios associated with the question that warrants showing the scenario selection view.
     */
    void showScenarioSelection(ArrayList<SwingInvestigationScenario> scenarios);

}
