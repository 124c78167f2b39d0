package oblaVex.swingInvestigation.classes;

import android.graphics.Bitmap;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import telroRo.SwingControlInterface;
import telroRo.SwingInputControlType;

import swingMain.classes.SwingAppliData;

import oblaVex.swingComparison.SwingComparison;
import oblaVex.swingComparison.SwingComparisonOperatorType;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingUtils.SwingConvert;

/*
 * Classe permettant de stocker les données d'une question d'un questionnaire.
 */
public class SwingInvestigationQuestionItem {

    private SwingAppliData appliData;
    private SwingInputControlType inputControlType;			// Type de question (saisie libre, choix multiple...)
    private String label;									// Libellé de la question.
    private String confSurveyQuestion_ID;							// GUID de la question.
    private String confSurveyAnswerDetail_ID;							// GUID de la réponse détaillée liée à la question (non null si la question est une sous-question)
    private String confsurveynode_ID;						// GUID du noeud à qui appartient la question.
    private String confSurveyTab_ID;								// GUID de l'onglet à qui appartient la question.
    private String defaultValue;							// Valeur par défaut de la question.
    private String questionValue;							// Valeur de la question.
    private Bitmap questionImage;							// Image de la question.
    private String commentValue;							// Commentaire de la question.
    private String description;								// Description de la question.
    private String xmlData;									// Paramètres propres à la question.
    private boolean isRequired;								// Question requise ?
    private boolean comment;								// A un commentaire ?
    private boolean containsScenario;						// Contient un scénario ?
    private SwingControlInterface swControl;				// Contrôle permettant de saisir une réponse.
    private SwingInvestigationQuestionItemListener listener;	// Objet écoutant les changements de valeurs de cette question.
    private ArrayList<SwingInvestigationScenario> scenarii;	// Liste des scénarios.
    /**
     * Scenarios matched by the latest testScenarios call, in match order. It stays null until a
     * first match, then is cleared and reused at each test.
     */
    private ArrayList<SwingInvestigationScenario> validScenarii;

    public SwingInvestigationQuestionItem(SwingInputControlType controlType, SwingAppliData pAppliData) {
        // Enregistrement des références.
        this.appliData = pAppliData;

        // Récupération du type de la question.
        this.inputControlType = controlType;
    }
    /**
     * Tests the control's current answer against this question's scenarios and returns true when
     * at least one matches. swControl must be set first. With pSelect, the match is launched only
     * for a Button or when more scenarios match than at the previous call.
     */
    public boolean testScenarios(boolean pSelect) {
        // Count of scenarios matched by the previous call. It is read before the list is cleared
        // so that a new match can be told apart from an old one.
        int result = 0;

        if (validScenarii != null) {
            result = validScenarii.size();
            // Réinitialisation de la liste des scénarios valides.
            validScenarii.clear();
        }

        // Récupération de la nature de la question (choix unique ou choix multiple)
        boolean isMulti = (this.inputControlType == SwingInputControlType.CheckBox || this.inputControlType == SwingInputControlType.ImageSelectMulti);

        // Chargement de la liste de tous les scénarios si nécessaire.
        if (this.scenarii == null) {
            // Loaded once per item; later calls reuse this list without querying the database
            // again.
            loadScenarii();
        }

        // Pour les contrôles à choix, on doit vérifier chaque sous-valeur. (Checkbox, RadioButtonList, ImageSelect...)
        if (this.inputControlType == SwingInputControlType.CheckBox
                || (this.inputControlType == SwingInputControlType.RadioButtonList && !SwingMobileApplication.swingV4)
                || this.inputControlType == SwingInputControlType.ImageSelect
                || this.inputControlType == SwingInputControlType.ImageSelectMulti) {
            // Si aucune sélection n'a été faite, inutile de tester les scénarios.
            if (this.swControl.getControlProperties().getValue() != null) {
                // The value holds one flag per option, separated by pipes, e.g. "0|1|0". Without
                // any "1" no option is selected and nothing is tested.
                if (SwingStringEx.indexOf("1", this.swControl.getControlProperties().getValue()) > -1) {
                    // Décomposition des valeurs.
                    String[] values = SwingStringEx.split(this.swControl.getControlProperties().getValue(), "\\|");
                    // Index (base 1) de la valeur courante.
                    int index = 0;
                    // Parcours de toutes les valeurs.
                    for(String value : values) {
                        // Incremented before the test, so positions are 1-based: in "0|1|0" the
                        // selected option is "2".
                        index++;
                        if (SwingConvert.stringToBoolean(value)) {
                            // The option position, not its label, is compared with the activation
                            // values; e.g. "0|1|1" tests "2" and "3" on a CheckBox.
                            this.testScenarioValue(SwingConvert.integerToString(index));
                            // Single-choice controls stop at the first selected option, so "0|1|1"
                            // on a RadioButtonList tests only "2".
                            if(isMulti == false)
                                break;
                        }
                    }
                }
            }
        } else {
            // Other controls compare their raw value, which may be null. The V4 RadioButtonList
            // holds the chosen 1-based key, e.g. "3" for the third option.
            this.testScenarioValue(this.swControl.getControlProperties().getValue());
        }

        // Validations des scénarios.
        if (this.validScenarii != null) {
            int validCount = this.validScenarii.size();

            // E.g. one match before and two now launches; two before and two now does not, so an
            // unchanged match count does not launch again.
            if (validCount > 0) {
                // S'il y a un scénario valide.
                // On filtre les cas ou l'on ne peut pas déclencher le scénario :
                // Dans le cas ou ce sénario est dans une liste de scénario (Button) ou si on a ajouté d'autre scénarios valides.
                if (pSelect &&
                        (this.inputControlType == SwingInputControlType.Button
                                || validCount > result)
                ) {
                    // Without a listener nothing is launched, yet true is still returned.
                    if (this.listener != null) {
                        launchValidScenario();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /*
     * Lance l'action que devrait faire le scénario (Affichage d'une liste de choix de chemins à suivre, accès directe à un chemin...)
     */
    public void launchValidScenario()
    {
        // The listener must be set; it is dereferenced here without a check.
        if (this.validScenarii != null) {
            int validCount = this.validScenarii.size();

            if(validCount > 0) {
                // Several matches are handed to the listener for selection; a single one pushes
                // its node directly.
                if (validCount > 1) {
                    this.listener.showScenarioSelection(this.validScenarii);
                } else {
                    SwingInvestigationScenario scenario = this.validScenarii.get(0);
                    this.listener.nodeNeedToBePushed(scenario.getConfSurveyNode_ID());
                }
            }
        }
    }

    /**
     * Adds only the first scenario matching this value, in database order, so earlier scenarios
     * take precedence. Across several selected options, the same scenario can be added more than
     * once.
     */
    private boolean testScenarioValue(String value) {
        for (SwingInvestigationScenario scenario : this.scenarii) {
            SwingComparison comparison = new SwingComparison(value, scenario.getOperatorActivation(), scenario.getActivationValue(), this.appliData.getTranslator());
            // A null value matches a scenario whose activation value is also null, whatever its
            // operator.
            if ((value == null && scenario.getActivationValue() == null) || comparison.evaluateActivation()) {
                // Created on first match, so null here means no scenario has matched yet.
                if (this.validScenarii == null)
                    this.validScenarii = new ArrayList<>();
                this.validScenarii.add(scenario);
                return true;
            }
        }
        return false;
    }

    /**
     * Both schemas are aliased to the same column names so the reading loop is shared. ?1 is bound
     * to confSurveyQuestion_ID, and rows come in order-number order.
     */
    private void loadScenarii() {
        this.scenarii = new ArrayList<>();
        String query;
        if (SwingMobileApplication.swingV4)
        {
            query = "SELECT label, confsurveynode_ID, operator, activationValue FROM sw_data_confSurveyScenario WHERE confsurveyquestion_ID = ?1 ORDER BY orderNumber ASC";
        }
        else
        {
            query = "SELECT libelle AS label, formenqnoeud_ID AS confsurveynode_ID, operateurAct AS operator, valeurAct AS activationValue FROM sw_data_formenqscenario WHERE formenqquestion_ID = ?1 ORDER BY noOrdre ASC";
        }
        SwingDatabaseQuery sqlQuery = this.appliData.getDatabase().databaseQueryFactoryWithQuery(query, this.confSurveyQuestion_ID);
        while (sqlQuery.fetchQuery()) {
            // Création d'un objet représentant le scénario.
            SwingComparisonOperatorType operatorType = SwingConvert.stringToComparisonOperatorType(sqlQuery.fieldValueAsStringByName("operator"));
            SwingInvestigationScenario scenario = new SwingInvestigationScenario(sqlQuery.fieldValueAsStringByName("label"), operatorType, sqlQuery.fieldValueAsStringByName("activationValue"));
            // The node ID is not part of the constructor and is set separately.
            scenario.setConfSurveyNode_ID(sqlQuery.fieldValueAsStringByName("confsurveynode_ID"));
            // Ajout du scénario dans la liste.
            this.scenarii.add(scenario);
        }
        // Closed, then deallocated, after the loop, also when no row is returned.
        sqlQuery.closeQuery();
        sqlQuery.dealloc();
    }

    public void setListener(SwingInvestigationQuestionItemListener pListener) {
        this.listener = pListener;
    }

    public SwingControlInterface getSwControl() {
        return swControl;
    }

    public void setSwControl(SwingControlInterface swControl) {
        this.swControl = swControl;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getConfSurveyQuestion_ID() {
        return confSurveyQuestion_ID;
    }

    public void setConfSurveyQuestion_ID(String confSurveyQuestion_ID) {
        this.confSurveyQuestion_ID = confSurveyQuestion_ID;
    }

    public String getConfSurveyAnswerDetail_ID() {
        return confSurveyAnswerDetail_ID;
    }

    public void setConfSurveyAnswerDetail_ID(String confSurveyAnswerDetail_ID) {
        this.confSurveyAnswerDetail_ID = confSurveyAnswerDetail_ID;
    }

    public String getConfsurveynode_ID() {
        return confsurveynode_ID;
    }

    public void setConfsurveynode_ID(String confsurveynode_ID) {
        this.confsurveynode_ID = confsurveynode_ID;
    }

    public String getConfSurveyTab_ID() {
        return confSurveyTab_ID;
    }

    public void setConfSurveyTab_ID(String confSurveyTab_ID) {
        this.confSurveyTab_ID = confSurveyTab_ID;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getQuestionValue() {
        return this.questionValue;
    }

    /**
     * Notifies the listener on every call, even when the value is unchanged.
     */
    public void setQuestionValue(String pQuestionValue) {
        this.questionValue = pQuestionValue;
        if (this.listener != null)
            this.listener.valueHasChanged(this);
    }

    public Bitmap getQuestionImage() {
        return this.questionImage;
    }

    public void setQuestionImage(Bitmap value) {
        this.questionImage = value;
        if (this.listener != null)
            this.listener.valueHasChanged(this);
    }

    public String getCommentValue() {
        return this.commentValue;
    }

    /**
     * Comment changes are not reported to the listener.
     */
    public void setCommentValue(String commentValue) {
        this.commentValue = commentValue;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public boolean isComment() {
        return this.comment;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public boolean isContainsScenario() {
        return containsScenario;
    }

    public void setContainsScenario(boolean containsScenario) {
        this.containsScenario = containsScenario;
    }

    public SwingInputControlType getInputControlType() {
        return inputControlType;
    }

    /**
     * Changing the type changes which branch testScenarios takes and whether it stops at the first
     * selected option.
     */
    public void setInputControlType(SwingInputControlType inputControlType) {
        this.inputControlType = inputControlType;
    }

    public String getXmlData() {
        return xmlData;
    }

    public void setXmlData(String xmlData) {
        this.xmlData = xmlData;
    }

    /*
     * Description de la classe utilisée pour le débogage.
     */
    public String getDebugDescription() {
        SwingStringEx str = new SwingStringEx(">> SwingInvestigationQuestionItem :\r\n");
        str.innerAppend("  label = " + this.label + "\r\n");
        str.innerAppend("  defaultValue = " + this.defaultValue + "\r\n");
        str.innerAppend("  questionValue = " + this.questionValue + "\r\n");
        str.innerAppend("  commentValue = " + this.commentValue + "\r\n");
        return str.getText().toString();
    }

    /*
     * Retourne le contenu stringifié de la classe utilisée pour le débogage.
     */
    @Override
    public String toString() {
        try {
            return this.getDebugDescription();
        } catch (Exception e) {
            // Exception durant le stringify.
            e.printStackTrace();
            // If building the description throws, falls back to the default Object description.
            return super.toString();
        }
    }
}
