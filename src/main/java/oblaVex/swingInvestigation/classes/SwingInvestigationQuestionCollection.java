package oblaVex.swingInvestigation.classes;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import telroRo.SwingInputControlType;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * The question collection allows a list of questions to be associated to a zone in the view.
 */
public class SwingInvestigationQuestionCollection implements SwingInvestigationQuestionItemListener
{

    /**
     * Receives the item events forwarded by this collection. With no listener set, those events
     * are dropped.
     */
    private SwingInvestigationQuestionCollectionListener listener;

    /**
     * Questions in the order the load queries returned them; each load call appends to this list.
     */
    private ArrayList<SwingInvestigationQuestionItem> questions;

    /**
     * The confsurvey id that points to the questions to be loaded.
     */
    private String confSurvey_ID;

    /**
     * Keeps track of what was loaded.
     */
    private String dataLoaded;

    /**
     * The current app data
     */
    private SwingAppliData appliData;

    private boolean readOnly;

    /**
     * Instances a new question collection with the specified `aConfSurvey_ID`
     *
     * @param aConfSurvey_ID The confsurvey id that points to the questions to be loaded (points to a survey model) or the form enq questions to be loaded (points to a form enq model)
     * @param swingAppliData SwMobileApplication current app data
     */
    public SwingInvestigationQuestionCollection(String aConfSurvey_ID, SwingAppliData swingAppliData)
    {
        // Nothing is loaded until one of the loadQuestions methods runs.
        super();

        // Setup
        appliData = swingAppliData;
        questions = new ArrayList<>();
        confSurvey_ID = aConfSurvey_ID;
        dataLoaded = "";
    }

    /**
     * Loads the questions associated to the specified model (points to a survey model) or the form enq questions associated to the specified model (points to a form enq model)
     */
    public boolean loadQuestions()
    {
        // True as soon as one row is fetched, even when that row is skipped for an unknown
        // component.
        boolean result = false;

        String query;
        // The V4 and older schemas use different tables. The older queries alias their columns to
        // the V4 names, so initNewQuestionItem reads a single set of names.
        if (SwingMobileApplication.swingV4)
        {
            // xmlData is joined only when the column exists. Otherwise it is selected as '', so
            // every variant returns the same columns.
            if (appliData.getBackwardCompatibility().investigationTableFormEnqQuestionColumnXmlModelIdExists())
            {
                // The config schema prefix is put directly in front of the table name, so it has
                // to carry its own separator.
                query = "SELECT q.confsurveynode_ID, q.confSurveyTab_ID, q.confsurveyquestion_ID, q.label, q.translationKey, q.component, q.required, q.comment, q.proposition, q.description, " + "EXISTS( SELECT * FROM sw_data_confSurveyScenario WHERE confsurveyquestion_ID = q.confsurveyquestion_ID ) AS scenario, x.dataContentMobile AS xmlData " + "FROM sw_data_confSurveyQuestion AS q INNER JOIN sw_data_confSurveyNode AS n ON n.confsurveynode_ID = q.confsurveynode_ID AND n.confsurvey_ID = ?1 LEFT JOIN " + appliData.getDatabase().getConfigSchemaName() + "sw_data_confXmlModel AS x ON x.confxmlmodel_ID = " + "q.confxmlmodel_ID " + "ORDER BY q.orderNumber ASC";
            }
            else
            {
                query = "SELECT q.confsurveynode_ID, q.confSurveyTab_ID, q.confsurveyquestion_ID, q.label, q.translationKey, q.component, q.required, q.comment, q.proposition, q.description, " + "EXISTS( SELECT * FROM sw_data_confSurveyScenario WHERE confsurveyquestion_ID = q.confsurveyquestion_ID ) AS scenario, '' AS xmlData " + "FROM sw_data_confSurveyQuestion AS q INNER JOIN sw_data_confSurveyNode AS n ON n.confsurveynode_ID = q.confsurveynode_ID AND n.confsurvey_ID = ?1 " + "ORDER BY q.orderNumber ASC";
            }
        }
        else
        {
            if (appliData.getBackwardCompatibility().investigationTableFormEnqQuestionColumnXmlModelIdExists())
            {
                query = "SELECT q.formenqnoeud_ID AS confsurveynode_ID, q.formenqonglet_ID AS confSurveyTab_ID, q.formenqquestion_ID AS confsurveyquestion_ID, q.libelle AS label, q.cleLangue AS translationKey, q.composant AS component, q.obligatoire AS required, q.commentaire AS comment, q.proposition, q.description, " + "EXISTS( SELECT * FROM sw_data_formenqscenario WHERE formenqquestion_ID = q.formenqquestion_ID ) AS scenario, x.dataContentMobile AS xmlData " + "FROM sw_data_formenqquestion AS q INNER JOIN sw_data_formenqnoeud AS n ON n.formenqnoeud_ID = q.formenqnoeud_ID AND n.formenqenquete_ID = ?1 LEFT JOIN sw_data_xmlmodel AS x ON x.xmlmodel_ID = q.xmlmodel_ID " + "ORDER BY q.noOrdre ASC";
            }
            else
            {
                query = "SELECT q.formenqnoeud_ID AS confsurveynode_ID, q.formenqonglet_ID AS confSurveyTab_ID, q.formenqquestion_ID AS confsurveyquestion_ID, q.libelle AS label, q.cleLangue AS translationKey, q.composant AS component, q.obligatoire AS required, q.commentaire AS comment, q.proposition, q.description, " + "EXISTS( SELECT * FROM sw_data_formenqscenario WHERE formenqquestion_ID = q.formenqquestion_ID ) AS scenario, '' AS xmlData " + "FROM sw_data_formenqquestion AS q INNER JOIN sw_data_formenqnoeud AS n ON n.formenqnoeud_ID = q.formenqnoeud_ID AND n.formenqenquete_ID = ?1 " + "ORDER BY q.noOrdre ASC";
            }
        }

        // Execute query
        SwingDatabaseQuery databaseQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(query, confSurvey_ID);
        // Unlike the node/tab overload, this method neither checks nor updates dataLoaded, so each
        // call adds its rows again.
        while (databaseQuery.fetchQuery())
        {
            result = true;
            // Node and tab come from each row; a null tab becomes "".
            initNewQuestionItem(databaseQuery, databaseQuery.fieldValueAsStringByName("confsurveynode_ID"), databaseQuery.fieldValueAsStringByName("confSurveyTab_ID", ""));
        }

        // The query is closed and then deallocated once all rows are read.
        databaseQuery.closeQuery();
        databaseQuery.dealloc();

        return result;
    }

    /**
     * Loads the questions associated to the specified node & tab
     */
    public boolean loadQuestions(String confSurveyNode_ID, String confSurveyTab_ID)
    {
        String key;
        SwingDatabaseQuery databaseQuery;
        String query;

        boolean result = false;

        // Do we need to load this?
        key = String.format("%s-%s;", confSurveyNode_ID, confSurveyTab_ID);
        // dataLoaded holds one "node-tab;" entry per pair already requested. For example, node N1
        // with tab T1 gives "N1-T1;", and a null tab gives "N1-null;".
        if (SwingStringEx.indexOf(key, dataLoaded) == -1)
        {
            // Saving what we are going to load...
            dataLoaded = String.format("%s%s", dataLoaded, key);

            if (SwingMobileApplication.swingV4)
            {
                // Possibility to have a null/empty tab id , or a tab id that does not exist in the database...
                if (appliData.getDatabase().isValidID(confSurveyTab_ID))
                {
                    query = "SELECT q.confsurveyquestion_ID, q.label, q.translationKey, q.component, q.required, " + "q.comment, q.proposition, q.description, EXISTS( SELECT * FROM sw_data_confSurveyScenario WHERE confsurveyquestion_ID = q.confsurveyquestion_ID ) AS scenario " + "FROM sw_data_confSurveyQuestion AS q " + "WHERE q.confsurveynode_ID = ?1 AND q.confsurveytab_ID = ?2 " + "ORDER BY q.orderNumber ASC";
                    databaseQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(query, confSurveyNode_ID, confSurveyTab_ID);
                }
                else
                {
                    query = "SELECT q.confsurveyquestion_ID, q.label, q.translationKey, q.component," + "q.required,q.comment,q.proposition,q.description, " + "EXISTS( SELECT * FROM sw_data_confSurveyScenario WHERE confsurveyquestion_ID = q.confsurveyquestion_ID) AS scenario " + "FROM sw_data_confSurveyQuestion AS q WHERE q.confsurveynode_ID = ?1 " + "ORDER BY q.orderNumber ASC";
                    databaseQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(query, confSurveyNode_ID);
                }
            }
            else
            {
                // Possibility to have a null/empty tab id , or a tab id that does not exist in the database...
                if (appliData.getDatabase().isValidID(confSurveyTab_ID))
                {
                    query = "SELECT q.formenqquestion_ID AS confsurveyquestion_ID, q.libelle AS label, q.cleLangue AS " + "translationKey, q.composant AS component, q.obligatoire AS required, q.commentaire AS comment, " + "q.proposition, q.description, " + "EXISTS( SELECT * FROM sw_data_formenqscenario WHERE formenqquestion_ID = q.formenqquestion_ID ) AS scenario " + "FROM sw_data_formenqquestion AS q WHERE q.formenqnoeud_ID = ?1 AND q.formenqonglet_ID = ?2 " + "ORDER BY q.noOrdre ASC";
                    databaseQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(query, confSurveyNode_ID, confSurveyTab_ID);
                }
                else
                {
                    query = "SELECT q.formenqquestion_ID AS confsurveyquestion_ID, q.libelle AS label, q.cleLangue AS " + "translationKey, q.composant AS component, q.obligatoire AS required, q.commentaire AS comment, " + "q.proposition,q.description, " + "EXISTS( SELECT * FROM sw_data_formenqscenario WHERE formenqquestion_ID = q.formenqquestion_ID) AS scenario " + "FROM sw_data_formenqquestion AS q WHERE q.formenqnoeud_ID = ?1 " + "ORDER BY q.noOrdre ASC";
                    databaseQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(query, confSurveyNode_ID);
                }
            }

            while (databaseQuery.fetchQuery())
            {
                result = true;
                // The items take the node and tab that were passed in, not values from the row.
                initNewQuestionItem(databaseQuery, confSurveyNode_ID, confSurveyTab_ID);
            }

            databaseQuery.closeQuery();
            databaseQuery.dealloc();
        }

        return result;
    }

    /**
     * Initializes a new item according to the specified database query
     */
    private void initNewQuestionItem(SwingDatabaseQuery databaseQuery, String confSurveyNode_ID, String confSurveyTab_ID)
    {
        SwingInputControlType component = SwingInputControlType.Unknown;
        // A null or unrecognised component leaves Unknown. That row gets a message instead of an
        // item, one message per row.
        if (!databaseQuery.fieldIsNullByName("component"))
        {
            component = SwingConvert.stringToInputControlType(databaseQuery.fieldValueAsStringByName("component"));
        }

        if (component != SwingInputControlType.Unknown)
        {
            SwingInvestigationQuestionItem questionItem = new SwingInvestigationQuestionItem(component, appliData);
            questionItem.setConfsurveynode_ID(confSurveyNode_ID);
            questionItem.setConfSurveyTab_ID(confSurveyTab_ID);
            // The translation key and the raw label are both passed to getTextWithKey.
            questionItem.setLabel(SwingLanguage.getInstance().getTextWithKey(databaseQuery.fieldValueAsStringByName("translationKey"), databaseQuery.fieldValueAsStringByName("label")));
            // Missing proposition gives ""; missing required, comment or scenario flags give
            // false.
            questionItem.setDefaultValue(databaseQuery.fieldValueAsStringByName("proposition", ""));
            questionItem.setRequired(databaseQuery.fieldValueAsBooleanByName("required", false));
            questionItem.setComment(databaseQuery.fieldValueAsBooleanByName("comment", false));
            questionItem.setContainsScenario(databaseQuery.fieldValueAsBooleanByName("scenario", false));
            questionItem.setConfSurveyQuestion_ID(databaseQuery.fieldValueAsStringByName("confsurveyquestion_ID"));
            questionItem.setDescription(databaseQuery.fieldValueAsStringByName("description"));
            questionItem.setXmlData(databaseQuery.fieldValueAsStringByName("xmlData"));
            // The collection listens to each item so it can forward that item's events.
            questionItem.setListener(this);

            questions.add(questionItem);
        }
        else
        {
            SwingMessageBox.showInfoMessage(String.format("%s %s", SwingLanguage.getInstance().getTextWithKey("SwingInvestigationQuestionCollection_mgUnknownControl", SwingLanguageKeys.App_mgUnknownControl), databaseQuery.fieldValueAsStringByName("component")), appliData.getActivity(), false);
        }
    }

    /* SwingInvestigationQuestionItemListener */

    /**
     * Called when a value has been changed in a question item.
     */
    @Override
    public void valueHasChanged(SwingInvestigationQuestionItem questionItem)
    {
        if (listener != null)
        {
            listener.valueHasChanged(questionItem);
        }
    }

    /**
     * Called when a zone needs to be pushed.
     */
    @Override
    public void nodeNeedToBePushed(String confsurveyNode_ID)
    {
        if (listener != null)
        {
            listener.nodeNeedToBePushed(confsurveyNode_ID);
        }
    }

    /**
     * Called when the scenario selection should be shown.
     */
    @Override
    public void showScenarioSelection(ArrayList<SwingInvestigationScenario> scenarios)
    {
        if (listener != null)
        {
            listener.showScenarioSelection(scenarios);
        }
    }

    /**
     * Sets a new listener to receive collection events.
     *
     * @param newListener The new listener to set
     */
    public void setListener(SwingInvestigationQuestionCollectionListener newListener)
    {
        listener = newListener;
    }

    /**
     * Gets the list of questions contained in this collection.
     */
    public ArrayList<SwingInvestigationQuestionItem> getQuestions()
    {
        return questions;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    /* Debug */

    /**
     * Gets a formatted description of this question collection.
     */
    public String getDescription()
    {
        // Lists confSurvey_ID and the questions as they print themselves.
        SwingStringEx description = new SwingStringEx(">> SwingInvestigationQuestionCollection :\r\n");
        description.innerAppend("  confSurvey_ID = " + confSurvey_ID + "\r\n");
        description.innerAppend("  questions = " + questions + "\r\n");

        return description.getText().toString();
    }

    /**
     * Instance description (override method)
     */
    @Override
    public String toString()
    {
        // If building the description throws, the default Object description is returned instead.
        try
        {
            return getDescription();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return super.toString(); // call super implementation
        }
    }
}
