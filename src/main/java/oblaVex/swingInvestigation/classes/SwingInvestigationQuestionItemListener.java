package oblaVex.swingInvestigation.classes;

import java.util.ArrayList;

/*
 * Interface permettant de réagir à un changement de valeur d'une questions.
 */
public interface SwingInvestigationQuestionItemListener {

    /*
     * Interface permettant de réagir à un changement de valeur de question.
     */
    void valueHasChanged(SwingInvestigationQuestionItem item);

    /*
     * Interface permettant de réagir à un déclenchement d'une demande d'ouverture d'un noeud lié au scénario.
     */
    void nodeNeedToBePushed(String confsurveynodeID);

    /*
     * Interface permettant de réagir à une demande d'affichage de la sélection parmi plusieurs scénarios valides.
     */
    void showScenarioSelection(ArrayList<SwingInvestigationScenario> scenarii);
}
