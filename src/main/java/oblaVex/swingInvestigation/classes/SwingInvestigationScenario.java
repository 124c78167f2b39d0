package oblaVex.swingInvestigation.classes;

import oblaVex.swingComparison.SwingComparisonOperatorType;

/*
 * Classe permettant de stocker les données d'un scénario de questionnaire.
 */
public class SwingInvestigationScenario {

    private String label;                                        // Libellé du scénario.
    /**
     * Not set by the constructor; null until setConfSurveyNode_ID is called.
     */
    private String confSurveyNode_ID; // GUID du noeud à lier au scénario.
    private SwingComparisonOperatorType operatorActivation; // Opérateur permettant de valider le scénario.
    /**
     * A null value here matches a question whose answer is also null, whatever the operator.
     */
    private String activationValue;                                // Valeur à tester lors de l'exécution du scénario.

    /**
     * Label, operator and activation value come from one scenario row; the node ID is set
     * afterwards.
     */
    public SwingInvestigationScenario(String label, SwingComparisonOperatorType operatorActivation, String activationValue) {
        this.label = label;
        this.operatorActivation = operatorActivation;
        this.activationValue = activationValue;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public SwingComparisonOperatorType getOperatorActivation() {
        return operatorActivation;
    }

    public void setOperatorActivation(SwingComparisonOperatorType operatorActivation) {
        this.operatorActivation = operatorActivation;
    }

    public String getActivationValue() {
        return activationValue;
    }

    public void setActivationValue(String activationValue) {
        this.activationValue = activationValue;
    }

    public String getConfSurveyNode_ID() {
        return confSurveyNode_ID;
    }

    public void setConfSurveyNode_ID(String confSurveyNode_ID) {
        this.confSurveyNode_ID = confSurveyNode_ID;
    }
}
