/*
 * Opens a survey through the shell's home item over tables built by the fixture, then checks two
 * behaviours: reopening a saved answer form shows its answer and stays read-only, and a radio
 * answer that matches a scenario pushes that scenario's node. openSurvey sets the answer form and
 * read-only mode through the item's function parameters. It taps the item, lets the app play, and
 * returns the survey view it finds. The tests run in name order, so the reopen test is always the
 * first of its JVM, and its view-id loop depends on that.
 */
package oblaVex.swingInvestigation.forms;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUIElement;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;
import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;

/**
 * A survey opened from the shell's home item as the static function SwingInvestigationView: node
 * "Audit" asks "Cleanliness" (RadioButtonList Good|Average|Poor), whose answer "Poor" (position 3)
 * leads to node "Issues".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealViewAnimator.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SwingInvestigationViewTest {

    private SwingShellFixture app;

    /**
     * answerForm "60" reopens the saved form, while "" starts a new one. readOnly becomes the
     * ReadOnlyMode parameter (1 or 0).
     */
    private SwingInvestigationView openSurvey(String answerForm, int readOnly) {
        // The last statements tie it together: answer detail 70 stores answer '1' (Good) for
        // question 5 in form 60. Scenario 1 fires when question 5 '=' '3' and opens node 2,
        // Issues.
        app = SwingShellFixture.withTables(
                "CREATE TABLE sw_data_confFunction (confFunction_ID INTEGER PRIMARY KEY, functionName, designer)",
                "INSERT INTO sw_data_confFunction VALUES (100, 'SwingInvestigationView', 0)",
                "INSERT INTO sw_data_confItem (confItem_ID, codeConfItem, aliasCode, label, location, orderNumber, enabled, conffunction_ID, confNode_ID_parent) "
                        + "VALUES (2, 'SURVEY', 'SURVEY', 'Store audit', 'node', 1, 1, 100, 1)",
                "INSERT INTO sw_data_confFunctionParam VALUES (1, 2, 'confsurvey_ID', '1'), (2, 2, 'confsurveyanswerform_ID', '" + answerForm + "'), (3, 2, 'ReadOnlyMode', '" + readOnly + "')",
                "CREATE TABLE sw_data_confSurvey (confSurvey_ID INTEGER PRIMARY KEY, label, description, translationKey, email, faxNumber, orderNumber, confsurveygroup_ID INTEGER, version, "
                        + "metaColumn_ID_activation INTEGER, operator, valueActivation, required, permanent, production, validityStartDate, validityEndDate, confsurveynode_ID INTEGER, columnNumber)",
                "CREATE TABLE sw_data_confSurveyNode (confSurveyNode_ID INTEGER PRIMARY KEY, confsurvey_ID INTEGER, label, translationKey)",
                "CREATE TABLE sw_data_confSurveyTab (confSurveyTab_ID INTEGER PRIMARY KEY, confsurveynode_ID INTEGER, label, orderNumber)",
                "CREATE TABLE sw_data_confSurveyQuestion (confSurveyQuestion_ID INTEGER PRIMARY KEY, confsurveynode_ID INTEGER, confSurveyTab_ID INTEGER, label, translationKey, component, "
                        + "required, comment, proposition, description, confxmlmodel_ID INTEGER, orderNumber)",
                "CREATE TABLE sw_data_confSurveyScenario (confSurveyScenario_ID INTEGER PRIMARY KEY, confsurveyquestion_ID INTEGER, label, confsurveynode_ID INTEGER, operator, activationValue, orderNumber)",
                "CREATE TABLE sw_data_confSurveyAnswerDetail (confSurveyAnswerDetail_ID INTEGER PRIMARY KEY, confsurveyanswerform_ID INTEGER, confsurveyquestion_ID INTEGER, answer, comment, binaryData)",
                "INSERT INTO sw_data_confSurvey (confSurvey_ID, label, production, confsurveynode_ID, columnNumber) VALUES (1, 'Store audit', 1, 1, 1)",
                "INSERT INTO sw_data_confSurveyNode VALUES (1, 1, 'Audit', NULL), (2, 1, 'Issues', NULL)",
                "INSERT INTO sw_data_confSurveyTab VALUES (1, 1, 'Stock', 1), (2, 2, 'Issues', 1)",
                "INSERT INTO sw_data_confSurveyQuestion (confSurveyQuestion_ID, confsurveynode_ID, confSurveyTab_ID, label, component, required, comment, proposition, orderNumber) "
                        + "VALUES (5, 1, 1, 'Cleanliness', 'RadioButtonList', 0, 0, 'Good|Average|Poor', 1), (7, 2, 2, 'Describe the issue', 'TextBox', 0, 0, '', 2)",
                "INSERT INTO sw_data_confSurveyScenario VALUES (1, 5, 'Report issues', 2, '=', '3', 1)",
                "INSERT INTO sw_data_confSurveyAnswerDetail (confSurveyAnswerDetail_ID, confsurveyanswerform_ID, confsurveyquestion_ID, answer) VALUES (70, 60, 5, '1')");
        // Tapping the shell's home item starts the survey function configured for it.
        find(app.window(), SwingShellUIElement.class).performClick();
        app.play();
        SwingInvestigationView survey = find(app.window(), SwingInvestigationView.class);
        assertNotNull(survey);
        return survey;
    }

    /**
     * getText returns a CharSequence, so contentEquals compares the label whatever its
     * CharSequence type.
     */
    private static RadioButton option(View root, String text) {
        return find(root, RadioButton.class, button -> text.contentEquals(button.getText()));
    }

    @Test
    public void reopenedAnswerFormShowsTheSavedRadioAnswer() {
        // The first test of its JVM, as a survey opened second in a freshly started app: the
        // first survey took the first view ids, the buttons of this one take the next.
        while (View.generateViewId() < 4) {
        }
        // The saved detail for form 60 answers question 5 with '1', the first proposition, Good.
        SwingInvestigationView review = openSurvey("60", 1);

        assertTrue(option(review, "Good").isChecked());
        // The review is read-only: a tap on another answer changes nothing.
        SwingShellFixture.tap(option(review, "Poor"));
        // play runs any work the tap posted before the check that follows.
        app.play();
        assertTrue(option(review, "Good").isChecked());
    }

    @Test
    public void scenarioOfARadioListAnswerPushesItsNode() {
        // A new, editable form with no saved answers.
        SwingInvestigationView survey = openSurvey("", 0);

        // Poor is the third proposition, so the answer 3 matches the scenario's '=' '3' and node 2
        // should be pushed.
        option(survey, "Poor").performClick();
        app.play();

        // The pushed node is found by its title, which is the label Issues of node 2.
        assertNotNull(find(survey, SwingInvestigationNodeView.class, node -> "Issues".equals(node.getTitle())));
    }
}
