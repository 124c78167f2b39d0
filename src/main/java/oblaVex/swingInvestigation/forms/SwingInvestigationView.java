/*
 * Runs a survey player screen. The constructor reads the survey header, loads its questions into
 * one shared question collection, copies any saved answers into them and shows the first node
 * page. Node pages form a stack in openNodes. nodeNeedToBePushed slides a page in and
 * pageBackClicked slides the top page out; SwingPageChangeAnimationDidStopListener finishes both
 * by detaching the hidden view and updating the title and the close-node button. saveFormData
 * writes one header row and then one detail row per answered question, using table and column
 * names chosen by the swingV4 flag. Closing depends on playerState, which the save dialog and the
 * Cancel/Validate buttons set before they ask the shell to close the view.
 */
package oblaVex.swingInvestigation.forms;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;

import telroRo.SwingCollection;
import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.SwingControlEditionModeType;
import telroRo.SwingInputControlType;
import telroRo.swingButtonAutoBg.SwingButtonAutoBg;
import telroRo.swingControl.forms.SwingControlView;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingInvestigation.classes.SwingInvestigationPlayerStateType;
import oblaVex.swingInvestigation.classes.SwingInvestigationQuestionCollection;
import oblaVex.swingInvestigation.classes.SwingInvestigationQuestionCollectionListener;
import oblaVex.swingInvestigation.classes.SwingInvestigationQuestionItem;
import oblaVex.swingInvestigation.classes.SwingInvestigationScenario;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingNavigationController.SwingNavigationBarButtonView;
import oblaVex.swingNavigationController.SwingNavigationBarView;
import oblaVex.swingNavigationController.SwingNavigationControllerView;
import oblaVex.swingNavigationController.SwingNavigationTransition;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellStaticFunction;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingUIComponents.swingAskDialog.SwingAskDialog;
import oblaVex.swingUtils.swingUIComponents.swingAskDialog.SwingAskDialogListener;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Investigation main container view
 */
public class SwingInvestigationView extends SwingShellStaticFunction implements SwingInvestigationQuestionCollectionListener, SwingControlEditionListener,
                                                                                SwingAskDialogListener
{
    /**
     * Taken from the application in the constructor; used only to log an exception thrown while
     * saving from onYesButtonClick.
     */
    private SwingDebug debug;

    /**
     * Module and caller tags passed to debug.addDebug with each logged entry.
     */
    private final String TAG_MODULE = "Investigation";
    private final String TAG_CALLER = "InvestigationView";

    /**
     * Identifies the survey definition whose header and questions are loaded; if it is null or
     * empty, loadFormEnqueteData shows a message and nothing is loaded.
     */
    private String confSurvey_ID; // SwingV4 => confsurvey_ID      | SwingV2 = formenqenquete_ID
    /**
     * Answer form (header row) being edited. When it is not a valid ID, saveFormData creates a new
     * header row and replaces this value with that row's first field. The value is published as
     * the shell variable "lastid" when closing is allowed.
     */
    private String confSurveyAnswerForm_ID; // SwingV4 => confsurveyanswerform_ID | SwingV2 = formenqgrouperep_ID
    /**
     * Read from the "ReadOnlyMode" parameter and handed to the question collection when it is
     * created.
     */
    private boolean readOnly;

    /**
     * Root node of the survey, read from the header row; only loadFirstNode uses it.
     */
    private String confSurveyNode_ID;
    /**
     * Shared by every node view; stays null when the header row cannot be found.
     */
    private SwingInvestigationQuestionCollection questionCollection;
    /**
     * Stack of node pages: index 0 is the first node and the last element is the page on screen.
     * Pages below the top stay in the list but are detached from the view while covered. release
     * sets this to null.
     */
    private ArrayList<SwingInvestigationNodeView> openNodes = new ArrayList<>();
    private String label;

    /**
     * Column count passed to every node view; the shown code only ever sets it to 1.
     */
    private int nbColumns;
    /**
     * True while the constructor loads questions and saved answers, so valueHasChanged does not
     * mark the form as edited and nodeNeedToBePushed ignores pushes during that phase.
     */
    private boolean isLoading;

    /**
     * Goes back one node. It starts hidden and disabled, fades in when a second node is pushed and
     * fades out when the user returns to the first node.
     */
    private SwingNavigationBarButtonView btCloseNode;
    /**
     * Created only when swingV4 is false; requestForViewClosingAllowed shows it only under that
     * same condition.
     */
    private SwingAskDialog saveMessageBox;

    /**
     * Set by valueHasChanged after loading; nothing in this class clears it.
     */
    private boolean isFormUpdated;

    /**
     * Both buttons are created only by initNavigationBarButtons and stay null otherwise; the
     * animation listeners check for null before using them.
     */
    private SwingNavigationBarButtonView cancelButton;
    private SwingNavigationBarButtonView validateButton;

    /**
     * Picker for the next scenario, created on the first showScenarioSelection call and reused
     * afterwards.
     */
    private SwingControlEdition ceScenarioSelection;

    /**
     * None means closing must still be decided, possibly by asking to save. ReadyForClosing means
     * the user has already saved or discarded, so requestForViewClosingAllowed lets the view
     * close.
     */
    private SwingInvestigationPlayerStateType playerState;

    public SwingInvestigationView(SwingControlView.LayoutParams params, SwingAppliData appliData, SwingFunctionParam param, SwingNavigationControllerView navigationController,
                                               SwingNavigationBarView navigationBarView, Context context)
    {
        super(params, appliData, param, navigationController, navigationBarView, context);

        readOnly = param.getParamAsBool("ReadOnlyMode", false);
        nbColumns = 1;
        // Raised before any loading so callbacks fired by the collection while it fills are
        // treated as initial state; cleared as the constructor's last step.
        isLoading = true;

        Context context2 = context.getApplicationContext();
        SwingMobileApplication applicationContext2 = (SwingMobileApplication) context2;

        debug = SwingMobileApplication.getDebug();

        // The survey and answer form IDs come from differently named function parameters depending
        // on the swingV4 flag.
        if (SwingMobileApplication.swingV4)
        {
            confSurvey_ID = param.getParam("confsurvey_ID");
            confSurveyAnswerForm_ID = param.getParam("confsurveyanswerform_ID");
        }
        else
        {
            confSurvey_ID = param.getParam("formenqenquete_ID");
            confSurveyAnswerForm_ID = param.getParam("formenqgrouperep_ID");
        }

        // Each loading step runs only if the one before it succeeded. If the header is missing, a
        // message is shown and no node view is created. Saved answers are read only when an
        // existing answer form ID was supplied.
        if (loadFormEnqueteData())
        {
            if (questionCollection.loadQuestions())
            {
                if (appliData.getDatabase().isValidID(confSurveyAnswerForm_ID))
                {
                    loadFormData();
                }

                // Runs after the saved answers have been copied into the question items, so the
                // first node view is built from a collection that already holds them.
                loadFirstNode();
            }
        }

        // With swingV4 the shell back button is configured from the parameters and the close-node
        // button is a text button on the left; otherwise it is an image button on the right and
        // the save dialog is prepared.
        if (SwingMobileApplication.swingV4)
        {
            //Fake button : Back
            boolean readonlyMode = param.getParamAsBool("ReadOnlyMode", false);

            if (navigationBar != null)
            {
                if (readonlyMode) // Si on est en read only... on supprime le bouton
                {
                    navigationBar.setButtonVisibility(View.GONE, "BT_SHELL_BACK");
                }
                else
                {
                    // With ShowOkCancelButton, Cancel and Validate buttons replace the shell back
                    // button.
                    boolean showOkCancelButton = param.getParamAsBool("ShowOkCancelButton", false);

                    if (showOkCancelButton)
                    {
                        // Init and setup navigation bar buttons
                        initNavigationBarButtons();
                    }
                    else
                    {
                        boolean showBackButton = param.getParamAsBool("ShowBackButton", false);

                        // The shell back button is made visible only when ShowBackButton is false;
                        // when it is true, the navigation bar's current visibility is left
                        // unchanged.
                        if (!showBackButton)
                        {
                            navigationBar.setButtonVisibility(View.VISIBLE, "BT_SHELL_BACK");
                        }
                    }
                }
            }

            btCloseNode = new SwingNavigationBarButtonView(appliData.getUITheme(), "Button",
                                                                                        SwingNavigationBarButtonView.SwingNavigationBarButtonType.TEXT,
                                                                                        appliData.getShell().getShellMainView().isLandscapeMode(), getContext());

            btCloseNode.setButtonText(SwingLanguage.getInstance().getTextWithKey("Back", SwingLanguageKeys.App_Back));
            btCloseNode.wrapText(true);
            navigationBar.addLeftZoneView(btCloseNode);
        }
        else
        {
            // Image variant sized at 45 by 32 dp, with a background chosen by the shell's current
            // orientation; changeInterfaceOrientation later resizes it from theme values.
            btCloseNode = new SwingNavigationBarButtonView(appliData.getUITheme(), "Button",
                                                                                        SwingNavigationBarButtonView.SwingNavigationBarButtonType.IMAGE,
                                                                                        appliData.getShell().getShellMainView().isLandscapeMode(), getContext());
            btCloseNode.setBackgroundDrawable(appliData.getUITheme().themeImageDrawable((appliData.getShell().getShellMainView().isLandscapeMode() ? "NavigationBarInvestigationButtonNodeBackLandscape" : "NavigationBarInvestigationButtonNodeBackPortrait")));
            btCloseNode.setLayoutParams(new LinearLayout.LayoutParams(SwingConvert.dpValueOf(45, context), SwingConvert.dpValueOf(32, context)));
            navigationBar.addRightZoneView(btCloseNode);

            saveMessageBox = new SwingAskDialog(appliData, navigationBar);
            saveMessageBox.setListener(this);
        }

        // Hidden and disabled at first because only one node is open and there is nothing to go
        // back to.
        btCloseNode.setEnabled(false);
        btCloseNode.setVisibility(View.GONE);

        btCloseNode.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                pageBackClicked();
            }
        });

        // No save or discard choice has been made yet, so a close request goes through the normal
        // checks.
        playerState = SwingInvestigationPlayerStateType.None;

        isLoading = false;
    }

    /**
     * Reads every saved answer row of the current answer form and copies the answer, comment,
     * detail row ID and image into the matching question item. The query for the older schema
     * aliases its columns to the same names, so one loop serves both.
     */
    public void loadFormData()
    {
        String formDataSQL = "";

        if (SwingMobileApplication.swingV4)
        {
            formDataSQL = "SELECT confSurveyAnswerDetail_ID, confsurveyquestion_ID, answer, comment, binaryData FROM sw_data_confSurveyAnswerDetail WHERE confsurveyanswerform_ID = ?1";
        }
        else
        {
            formDataSQL = "SELECT formenqreponse_ID AS confSurveyAnswerDetail_ID, formenqquestion_ID AS confsurveyquestion_ID, reponse AS answer, " +
                    "commentaire AS comment, binarydoc AS binaryData FROM sw_data_formenqreponse WHERE formenqgrouperep_ID = ?1";
        }

        // The ?1 placeholder is bound to confSurveyAnswerForm_ID.
        SwingDatabaseQuery query = appliData.getDatabase().databaseQueryFactoryWithQuery(formDataSQL, confSurveyAnswerForm_ID);

        // Each row is matched to a question by linear search on the question ID, and only the
        // first match is filled. A row whose question ID matches no loaded question is skipped.
        while (query.fetchQuery())
        {
            String questionID = query.fieldValueAsStringByName("confsurveyquestion_ID");

            for (SwingInvestigationQuestionItem questionItem : questionCollection.getQuestions())
            {
                if (questionItem.getConfSurveyQuestion_ID().contentEquals(questionID))
                {
                    questionItem.setConfSurveyAnswerDetail_ID(query.fieldValueAsStringByName("confSurveyAnswerDetail_ID"));
                    questionItem.setQuestionValue(query.fieldValueAsStringByName("answer"));
                    questionItem.setCommentValue(query.fieldValueAsStringByName("comment"));
                    // The stored blob becomes the item's bitmap; saveFormData later writes it back
                    // as JPEG.
                    questionItem.setQuestionImage(SwingConvert.bytesToBitmap(query.fieldValueAsBlobByName("binaryData")));

                    break;
                }
            }
        }

        // The query is closed and deallocated after the last row.
        query.closeQuery();
        query.dealloc();
        query = null;
    }

    private void loadFirstNode()
    {
        // Builds the page for the root node from the shared collection, shows its title, adds it
        // full size without animation and makes it the bottom of the stack.
        SwingInvestigationNodeView firstNodeView = new SwingInvestigationNodeView(getContext(), confSurveyNode_ID, questionCollection, nbColumns, appliData);
        navigationBar.setTitle(firstNodeView.getTitle());

        firstNodeView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(firstNodeView);

        openNodes.add(firstNodeView);
    }

    /**
     * Setup navigation bar buttons
     */
    private void initNavigationBarButtons()
    {
        // The shell back button is hidden because Cancel and Validate take its place.
        navigationBar.setButtonVisibility(View.GONE, "BT_SHELL_BACK");

        String cancelLabel = SwingLanguage.getInstance().getTextWithKey("Gen_Annuler", SwingLanguageKeys.App_Cancel);
        String validateLabel = SwingLanguage.getInstance().getTextWithKey("Gen_Valider", SwingLanguageKeys.App_Validate);

        // Cancel
        cancelButton = new SwingNavigationBarButtonView(appliData.getUITheme(), "Button",
                                                                                      SwingNavigationBarButtonView.SwingNavigationBarButtonType.TEXT,
                                                                                      appliData.getShell().getShellMainView().isLandscapeMode(), getContext());
        // These codes let SwingCancelValidateHideAnimationListener hide the buttons through the
        // navigation bar.
        cancelButton.setButtonCode("BT_STUDIOPLAYER_CANCEL");
        cancelButton.setButtonText(cancelLabel);
        cancelButton.wrapText(true);

        cancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel reuses the dialog's No handler: it discards changes and closes the view
                // without saving. null is passed because no dialog button was pressed.
                onNoButtonClick(null);
            }
        });
        navigationBar.addLeftZoneView(cancelButton);

        // Validate
        validateButton = new SwingNavigationBarButtonView(appliData.getUITheme(), "Button",
                                                                                        SwingNavigationBarButtonView.SwingNavigationBarButtonType.TEXT,
                                                                                        appliData.getShell().getShellMainView().isLandscapeMode(), getContext());
        validateButton.setButtonCode("BT_STUDIOPLAYER_VALIDATE");
        validateButton.setButtonText(validateLabel);
        validateButton.wrapText(true);

        validateButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Validate reuses the dialog's Yes handler: it saves and closes the view only if
                // saving succeeds.
                onYesButtonClick(null);
            }
        });

        navigationBar.addRightZoneView(validateButton);
    }

    @Override
    public void release()
    {
        // Releases every node view in the stack, including covered ones, then empties and drops
        // the list. The scenario picker is released if it was ever created, and the base class is
        // released last.
        if (openNodes != null)
        {
            for (SwingInvestigationNodeView openNode : openNodes)
            {
                openNode.release();
            }

            openNodes.clear();
        }
        openNodes = null;

        if (ceScenarioSelection != null)
        {
            ceScenarioSelection.release();
        }

        super.release();
    }

    /**
     * Load current FormEnquete data (header)
     *
     * @return success status
     */
    private boolean loadFormEnqueteData()
    {
        boolean success = false;

        // A null or empty survey ID shows a "not specified" message and returns false without
        // querying.
        if ((confSurvey_ID != null) && (confSurvey_ID.length() > 0))
        {
            String formDataSQL = "";

            if (SwingMobileApplication.swingV4)
            {
                formDataSQL = "SELECT label, description, translationKey, email, faxNumber, orderNumber, confsurveygroup_ID, version, metaColumn_ID_activation, " +
                        "operator, valueActivation, required, permanent, production, validityStartDate, validityEndDate, confsurveynode_ID, " +
                        "columnNumber FROM sw_data_confSurvey WHERE confsurvey_ID = ?1";
            }
            else
            {
                // Older schema columns are aliased to the newer names so the reads below are the
                // same for both.
                formDataSQL = "SELECT libelle AS label, description, clelangue AS translationKey, courriel AS email," +
                        " noFax AS faxNumber, noOrdre AS orderNumber, formenqgroupe_ID AS confsurveygroup_ID, noVersion AS version, " +
                        "dicochamp_ID_Act AS metaColumn_ID_activation, operateurAct AS operator, valeurAct AS valueActivation, " +
                        "obligatoire AS required, permanent, production, debutValidite AS validityStartDate, finValidite AS validityEndDate, " +
                        "formenqnoeud_ID AS confsurveynode_ID, nbColonne AS columnNumber FROM sw_data_formenqenquete WHERE formenqenquete_ID = ?1";
            }

            SwingDatabaseQuery query = appliData.getDatabase().databaseQueryFactoryWithQuery(formDataSQL, confSurvey_ID);

            // Only the first matching header row is used. On a hit the label and root node are
            // stored and the question collection is created with the read-only flag and this view
            // as its listener.
            if (query.fetchQuery())
            {
                label = query.fieldValueAsStringByName("label");
                confSurveyNode_ID = query.fieldValueAsStringByName("confsurveynode_ID");

                questionCollection = new SwingInvestigationQuestionCollection(confSurvey_ID, appliData);
                questionCollection.setReadOnly(readOnly);
                questionCollection.setListener(this);

                success = true;
            }
            else
            {
                // The localized "not found" text is followed by a space and the missing survey ID.
                SwingMessageBox.showInfoMessage(
                    String.format("%s %s", SwingLanguage.getInstance().getTextWithKey("SwingInvestigationView_mgFormEnqueteDataNotFound", SwingLanguageKeys.App_mgConfSurveyDataNotFound), confSurvey_ID),
                    appliData.getActivity(), false);
            }

            // The query is closed whether or not a row was found.
            query.closeQuery();
            query.dealloc();
            query = null;
        }
        else
        {
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingInvestigationView_mgNoFormEnqueteSpecified", SwingLanguageKeys.App_mNoConfSurveySpecified), appliData.getActivity(), false);
        }

        return success;
    }

    /**
     * Page back animate
     */
    private void pageBackClicked()
    {
        // Needs at least two open nodes and all mandatory answers filled; testMandatoryFields
        // shows its own message when they are not. Example: with stack [A, B, C], B is re-added
        // and slides in while C slides out, and C is popped only when its animation ends.
        if ((openNodes.size() > 1) && testMandatoryFields() )
        {
            SwingInvestigationNodeView lastNodeTmp = openNodes.get(openNodes.size() - 1);
            SwingInvestigationNodeView previousNodeTmp = openNodes.get(openNodes.size() - 2);
            previousNodeTmp.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            // The previous page was detached when it was covered, so it must be added back before
            // it can slide in.
            addView(previousNodeTmp);

            navigationBar.setTitle(previousNodeTmp.getTitle());

            // Input stays disabled until the slide-out listener re-enables it, which blocks a
            // second tap during the transition.
            setEnabled(false);
            previousNodeTmp.startAnimation(SwingNavigationTransition.getSlideInAnimation(false));

            // Only the outgoing page carries the listener, with isNewPage false, so the pop
            // happens after the animation ends.
            Animation slideOutAnimation = SwingNavigationTransition.getSlideOutAnimation(true);
            slideOutAnimation.setAnimationListener(new SwingPageChangeAnimationDidStopListener(false));
            lastNodeTmp.startAnimation(slideOutAnimation);

            // Back to the first node : hide the close node button
            if (openNodes.size() == 2)
            {
                // The stack still holds two nodes at this point, so this is the step back to the
                // first node. The close button is disabled at once and faded out over 300 ms; its
                // listener then hides it and brings back Cancel and Validate.
                btCloseNode.setEnabled(false);

                AlphaAnimation opacityAnimation = new AlphaAnimation(1.0f, 0.0f);
                opacityAnimation.setDuration(300);
                opacityAnimation.setInterpolator(new LinearInterpolator());
                opacityAnimation.setAnimationListener(new SwingPageBackOpacityAnimationDidStopListener());

                btCloseNode.startAnimation(opacityAnimation);
            }
        }
    }

    /**
     * Animation listener used to show/hide navigation bar buttons on animation end
     */
    private class SwingPageBackOpacityAnimationDidStopListener implements Animation.AnimationListener
    {
        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Setting GONE after the fade makes the button stop taking up space in the bar.
            btCloseNode.setVisibility(View.GONE);

            // Cancel and Validate exist only when ShowOkCancelButton set them up.
            if ((cancelButton != null) && (validateButton != null))
            {
                cancelButton.setVisibility(View.VISIBLE);
                validateButton.setVisibility(View.VISIBLE);

                // The fade-in runs only with swingV4. Both buttons share the same animation
                // object, so they fade together.
                if (SwingMobileApplication.swingV4)
                {
                    AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
                    showAnimation.setDuration(300);
                    showAnimation.setInterpolator(new LinearInterpolator());

                    cancelButton.startAnimation(showAnimation);
                    validateButton.startAnimation(showAnimation);
                }
            }
        }
    }

    /**
     * Animation listener used to hide navigation bar buttons on animation end
     */
    private class SwingCancelValidateHideAnimationListener implements Animation.AnimationListener
    {
        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // The buttons are hidden by their codes once the fade-out ends, so they take no space
            // while deeper nodes are shown.
            navigationBar.setButtonVisibility(View.GONE, cancelButton.getButtonCode());
            navigationBar.setButtonVisibility(View.GONE, validateButton.getButtonCode());
        }
    }

    /**
     * Animation listener used to show/hide navigation bar buttons on animation end
     */
    private class SwingPageChangeAnimationDidStopListener implements Animation.AnimationListener
    {
        /**
         * True when a node was pushed, false when the top node was popped. It decides which view
         * is detached and whether the title and close button are updated.
         */
        private boolean isNewPage;

        public SwingPageChangeAnimationDidStopListener(boolean _isNewPage)
        {
            isNewPage = _isNewPage;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            // Hide cancel & validate button
            if (SwingMobileApplication.swingV4)
            {
                // On a push, Cancel and Validate (when present) fade out over 300 ms while the
                // pages slide; their listener then hides them.
                if (isNewPage && (cancelButton != null) && (validateButton != null))
                {
                    AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
                    hideAnimation.setDuration(300);
                    hideAnimation.setInterpolator(new LinearInterpolator());
                    hideAnimation.setAnimationListener(new SwingCancelValidateHideAnimationListener());

                    cancelButton.startAnimation(hideAnimation);
                    validateButton.startAnimation(hideAnimation);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
        
        @Override
        public void onAnimationEnd(Animation animation)
        {
            SwingInvestigationNodeView nodeViewTmp = null;

            // On a push the covered page is second from top and stays in the stack. On a pop the
            // top page is taken out of the stack. Example: pushing B onto [A] gives [A, B] and
            // detaches A; popping [A, B] leaves [A] and detaches B.
            if (isNewPage)
            {
                nodeViewTmp = openNodes.get(openNodes.size() - 2);
            }
            else
            {
                nodeViewTmp = openNodes.get(openNodes.size() - 1);

                openNodes.remove(nodeViewTmp);
            }

            final SwingInvestigationNodeView lastNodeView = nodeViewTmp;

            // The removal is posted, so the view is detached after this animation callback returns
            // rather than from inside it.
            SwingInvestigationView.this.post(new Runnable()
            {

                @Override
                public void run()
                {
                    removeView(lastNodeView);
                }
            });

            // Re-enables the input that was disabled when the transition started.
            setEnabled(true);

            if (isNewPage)
            {
                // After a push the new top page's title is shown. After a pop, pageBackClicked has
                // already set the title.
                navigationBar.setTitle(openNodes.get(openNodes.size() - 1).getTitle());

                // The close button is still GONE only when leaving the first node, so it fades in
                // on that push and is left as is on deeper pushes.
                if (btCloseNode.getVisibility() == View.GONE)
                {
                    btCloseNode.setEnabled(true);
                    btCloseNode.setVisibility(View.VISIBLE);

                    AlphaAnimation opacityAnimation = new AlphaAnimation(0.0f, 1.0f);
                    opacityAnimation.setDuration(300);
                    opacityAnimation.setInterpolator(new LinearInterpolator());
                    btCloseNode.startAnimation(opacityAnimation);
                }
            }
        }
    }

    /**
     * Show the next node
     *
     * @param nextNodeID : next node ID
     */
    @Override
    public void nodeNeedToBePushed(String nextNodeID)
    {
        // Ignored while the constructor is loading. Otherwise all mandatory answers on the open
        // pages must be filled before moving on.
        if (!isLoading && testMandatoryFields() )
        {
            SwingInvestigationNodeView previousNodeTmp = null;

            if (openNodes.size() > 0)
            {
                previousNodeTmp = openNodes.get(openNodes.size() - 1);
            }

            SwingInvestigationNodeView nextNodeTmp = null;

            // A node already in the stack is reused instead of being rebuilt, matched by node ID,
            // and that same view object is then added to openNodes again.
            for (SwingInvestigationNodeView openNode : openNodes)
            {
                if (openNode.getConfSurveyNode_ID().contentEquals(nextNodeID))
                {
                    nextNodeTmp = openNode;
                    break;
                }
            }

            if (nextNodeTmp == null)
            {
                nextNodeTmp = new SwingInvestigationNodeView(getContext(), nextNodeID, questionCollection, nbColumns, appliData);
            }

            // The page is added full size on top of the current one and pushed before the slide
            // animations start.
            nextNodeTmp.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            addView(nextNodeTmp);
            openNodes.add(nextNodeTmp);

            setEnabled(false);
            nextNodeTmp.startAnimation(SwingNavigationTransition.getSlideInAnimation(true));

            // The covered page's slide-out carries the listener, which detaches that page and
            // updates the title and close button when it ends.
            if (previousNodeTmp != null)
            {
                Animation slideOutAnimation = SwingNavigationTransition.getSlideOutAnimation(false);
                slideOutAnimation.setAnimationListener(new SwingPageChangeAnimationDidStopListener(true));

                previousNodeTmp.startAnimation(slideOutAnimation);
            }
        }
    }

    /**
     * Save current form data
     *
     * @return return true if success
     * @throws Exception generate exception on error
     */
    public boolean saveFormData() throws Exception
    {
        // Nothing is written when a required answer is missing; testMandatoryFields has already
        // listed the missing questions.
        if (!testMandatoryFields())
        {
            return false;
        }

        // Get theme jpegQuality
        SwingUIThemeControl investigationControl = appliData.getUITheme().themeControl("Investigation");

        // The quality is a fraction, 0.9 by default, and can be overridden by the theme's
        // "Investigation" control parameter.
        double jpegQuality = 0.9;

        if (investigationControl != null)
        {
            jpegQuality = SwingConvert.stringToDouble(investigationControl.controlParameter("Questions.ImageJPEGCompressionQuality", "0.9"));
        }

        // Save header
        boolean isUpdatingHeader = appliData.getDatabase().isValidID(confSurveyAnswerForm_ID);

        SwingDataRow rowHeader = null;

        // Header table and primary key column depend on the swingV4 flag.
        String confSurveyFormTableSQL = (SwingMobileApplication.swingV4 ? "sw_data_confsurveyanswerform" : "sw_data_formenqgrouperep");
        String confSurveyFormPrimaryKeyName = (SwingMobileApplication.swingV4 ? "confsurveyanswerform_ID" : "formenqgrouperep_ID");
        SwingDbGenericTable confSurveyGenericTable = new SwingDbGenericTable(appliData.getDatabase(), appliData.getBaseUserData().getDeviceId(),
                                                                                                        appliData.getBaseUserData().getCompanyID(), confSurveyFormTableSQL,
                                                                                                        appliData.getActivity());

        // All header work runs only if the generic table could be prepared.
        if (confSurveyGenericTable.createMainTable())
        {
            // An existing form is loaded by primary key and must match exactly one row; otherwise
            // a read error is shown.
            if (appliData.getDatabase().isValidID(confSurveyAnswerForm_ID))
            {
                // Search to update row
                if (confSurveyGenericTable.fillWithColumnName(confSurveyFormPrimaryKeyName, confSurveyAnswerForm_ID))
                {
                    if (confSurveyGenericTable.getTable().rows.size() == 1)
                    {
                        rowHeader = confSurveyGenericTable.getTable().rows.get(0);
                    }
                }

                if (rowHeader == null)
                {
                    SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingInvestigationView_mgSavingErrorReadingEntete", SwingLanguageKeys.App_mgReadHeaderError),
                                                                     appliData.getActivity(), false);
                }
            }
            else
            {
                // No valid form ID means a new header row is created.
                rowHeader = confSurveyGenericTable.newRow(true, 1);
            }

            // For a new row this replaces the invalid ID with the new header's key, which the
            // detail rows below and the "lastid" variable then use.
            confSurveyAnswerForm_ID = rowHeader.fieldValueAsStringAtIndex(0);

            // The header records the survey, the current user, the current date and status 0; the
            // older schema also stores the shell's current client ID.
            if (SwingMobileApplication.swingV4)
            {
                rowHeader.setFieldValueByName("confsurvey_ID", confSurvey_ID);
                rowHeader.setFieldValueByName("baseuser_ID", appliData.getBaseUserData().getBaseUserId());
                rowHeader.setFieldValueByName("answerDate", new Date());
                rowHeader.setFieldValueByName("status", 0);
            }
            else
            {
                rowHeader.setFieldValueByName("formenqenquete_ID", confSurvey_ID);
                rowHeader.setFieldValueByName("representant_ID", appliData.getBaseUserData().getBaseUserId());
                rowHeader.setFieldValueByName("client_ID", appliData.getShell().getVariables().getVariable("sw_data_client.client_ID"));
                rowHeader.setFieldValueByName("dateReponse", new Date());
                rowHeader.setFieldValueByName("statut", 0);
            }

            // Set function param into row
            functionParam.setParamInDataRow(rowHeader);

            // Update our data
            SwingError swingError = new SwingError();

            // isUpdatingHeader was computed before confSurveyAnswerForm_ID was overwritten, so it
            // still tells whether the header existed on entry: update if it did, add if it did
            // not.
            if (isUpdatingHeader)
            {
                // A failed update or add only shows a message; the flush below is still attempted.
                if (!confSurveyGenericTable.updateRow(rowHeader, swingError))
                {
                    SwingMessageBox.showInfoMessage(String.format("%s : %s", SwingLanguage.getInstance().getTextWithKey("SwingInvestigationView_mgSavingErrorUpdatingEntete", SwingLanguageKeys.App_mgUpdateHeaderError),
                                                                                                               swingError.getError().getMessage()), appliData.getActivity(), false);
                }
            }
            else
            {
                if (!confSurveyGenericTable.addRow(rowHeader, swingError))
                {
                    SwingMessageBox.showInfoMessage(String.format("%s : %s", SwingLanguage.getInstance().getTextWithKey("SwingInvestigationView_mgSavingErrorAddingEntete", SwingLanguageKeys.App_mgAddHeaderError),
                                                                                                               swingError.getError().getMessage()), appliData.getActivity(), false);
                }
            }

            // Flush header to database
            if (confSurveyGenericTable.flush(swingError))
            {
                // The shell variable "formupdated" is set to "1" after the header is flushed;
                // requestForViewClosingAllowed resets it to "0".
                appliData.getShell().getVariables().addUpdateVariable("formupdated", "1", "SwingInvestigationView", null);
            }
            else
            {
                SwingMessageBox.showInfoMessage(String.format("%s : %s", SwingLanguage.getInstance().getTextWithKey("SwingInvestigationView_mgSavingErrorFlushEntete", SwingLanguageKeys.App_mgFlushHeaderError),
                                                                                                           swingError.getError().getMessage()), appliData.getActivity(), false);
            }
        }

        // The header table is released before the detail table is created.
        confSurveyGenericTable.release();
        confSurveyGenericTable = null;

        // Update the child rows

        String confSurveyAnswerDetailTableSQL = (SwingMobileApplication.swingV4 ? "sw_data_confsurveyanswerdetail" :"sw_data_formenqreponse");
        // The detail rows are loaded through the header key column, so this names the foreign key
        // to the header, not the detail table's own key.
        String confSurveyAnswerDetailPrimaryKeyName = (SwingMobileApplication.swingV4 ? "confsurveyanswerform_ID" : "formenqgrouperep_ID");
        SwingDbGenericTable confSurveyAnswerDetailGenericTable = new SwingDbGenericTable(appliData.getDatabase(), appliData.getBaseUserData().getDeviceId(),
                                                                                                                                appliData.getBaseUserData().getCompanyID(),
                                                                                                                                confSurveyAnswerDetailTableSQL,
                                                                                                                                appliData.getActivity());

        if (confSurveyAnswerDetailGenericTable.createMainTable())
        {
            // Existing detail rows are loaded only for a valid form ID, so rowWithPrimaryKey below
            // searches only this form's rows.
            if (appliData.getDatabase().isValidID(confSurveyAnswerForm_ID))
            {
                confSurveyAnswerDetailGenericTable.fillWithColumnName(confSurveyAnswerDetailPrimaryKeyName, confSurveyAnswerForm_ID);
            }

            for(SwingInvestigationQuestionItem question : questionCollection.getQuestions())
            {
                // A detail row is written for any non-button question that has a non-empty answer,
                // an image, or an existing saved detail row. The last case means a cleared answer
                // still overwrites its stored row, for example with an empty answer and no image.
                if ((question.getInputControlType() != SwingInputControlType.Button) &&
                   (((question.getQuestionValue() != null) && (question.getQuestionValue().length() > 0)) || (question.getQuestionImage() != null) ||
                    (appliData.getDatabase().isValidID(question.getConfSurveyAnswerDetail_ID()))))
                {
                    boolean isNewDetail = false;
                    SwingDataRow row = null;

                    if (appliData.getDatabase().isValidID(question.getConfSurveyAnswerDetail_ID()))
                    {
                        // The row is looked up among the detail rows loaded above by its own
                        // primary key.
                        row = confSurveyAnswerDetailGenericTable.getTable().rowWithPrimaryKey(question.getConfSurveyAnswerDetail_ID());

                        if (row == null)
                        {
                            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingInvestigationView_mgSavingErrorSearchingRowToUpdate", SwingLanguageKeys.App_mgUpdateHeaderError),
                                                                             appliData.getActivity(), false);
                        }
                    }
                    else
                    {
                        isNewDetail = true;
                        // A question that has no saved row yet gets a new detail row, which is
                        // added rather than updated.
                        row = confSurveyAnswerDetailGenericTable.newRow(true, 1);
                    }

                    if (SwingMobileApplication.swingV4)
                    {
                        row.setFieldValueByName("confsurveyanswerform_ID", confSurveyAnswerForm_ID);

                        row.setFieldValueByName("confsurveynode_ID", question.getConfsurveynode_ID());
                        row.setFieldValueByName("confsurveyquestion_ID", question.getConfSurveyQuestion_ID());
                        row.setFieldValueByName("comment", question.getCommentValue());

                        // An image takes precedence over text: the answer is set to null and the
                        // bitmap is stored as JPEG bytes. Without an image the text answer is
                        // stored and the blob is set to null, so a removed image is cleared.
                        if (question.getQuestionImage() != null)
                        {
                            row.setFieldNullByName("answer");

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // The fractional quality is scaled to the 0 to 100 range: 0.9 becomes
                            // 90, and 0.85 becomes 85 after truncation.
                            question.getQuestionImage().compress(Bitmap.CompressFormat.JPEG, (int) (jpegQuality * 100), stream);
                            byte[] byteArray = stream.toByteArray();

                            row.setFieldValueByName("binaryData", byteArray);
                        }
                        else
                        {
                            row.setFieldValueByName("answer", question.getQuestionValue());
                            row.setFieldNullByName("binaryData");
                        }
                    }
                    else
                    {
                        // Same mapping for the older schema's column names.
                        row.setFieldValueByName("formenqgrouperep_ID", confSurveyAnswerForm_ID);

                        row.setFieldValueByName("formenqnoeud_ID", question.getConfsurveynode_ID());
                        row.setFieldValueByName("formenqquestion_ID", question.getConfSurveyQuestion_ID());
                        row.setFieldValueByName("commentaire", question.getCommentValue());

                        if (question.getQuestionImage() != null)
                        {
                            row.setFieldNullByName("reponse");

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            question.getQuestionImage().compress(Bitmap.CompressFormat.JPEG, (int) (jpegQuality * 100), stream);
                            byte[] byteArray = stream.toByteArray();

                            row.setFieldValueByName("binarydoc", byteArray);
                        }
                        else
                        {
                            row.setFieldValueByName("reponse", question.getQuestionValue());
                            row.setFieldNullByName("binarydoc");
                        }
                    }

                    // Add or update our row
                    SwingError swingError = new SwingError();

                    // The choice between add and update was made when the row was obtained: new
                    // rows are added and loaded rows are updated.
                    if (isNewDetail)
                    {
                        if (!confSurveyAnswerDetailGenericTable.addRow(row, swingError))
                        {
                            SwingMessageBox.showInfoMessage(String.format("%s : %s", SwingLanguage.getInstance().getTextWithKey("SwingInvestigationView_mgSavingErrorAddingRow", SwingLanguageKeys.App_mgAddingRowError),
                                                                                                                       swingError.getError().getMessage()), appliData.getActivity(), false);
                        }
                    }
                    else
                    {
                        if (!confSurveyAnswerDetailGenericTable.updateRow(row, swingError))
                        {
                            SwingMessageBox.showInfoMessage(String.format("%s : %s", SwingLanguage.getInstance().getTextWithKey("SwingInvestigationView_mgSavingErrorUpdatingRow", SwingLanguageKeys.App_mgUpdatingRowError),
                                                                                                                       swingError.getError().getMessage()), appliData.getActivity(), false);
                        }
                    }
                }
            }
        }

        // All detail changes are written together in a single flush after the loop.
        SwingError swingError = new SwingError();

        if (!confSurveyAnswerDetailGenericTable.flush(swingError))
        {
            SwingMessageBox.showInfoMessage(String.format("%s : %s", SwingLanguage.getInstance().getTextWithKey("SwingInvestigationView_mgSavingErrorFlushRow", SwingLanguageKeys.App_mgFlushRowError),
                                                                                                       swingError.getError().getMessage()), appliData.getActivity(), false);
        }

        confSurveyAnswerDetailGenericTable.release();
        confSurveyAnswerDetailGenericTable = null;

        // Returns true once past the mandatory check. Database errors above are reported only
        // through message boxes, not through the result.
        return true;
    }

    /**
     * Test if all the mandatory fields are filled for all the questions in all nodes
     *
     * @return Flag ok
     */
    public boolean testMandatoryFields()
    {
        boolean ok = true;
        SwingStringEx missingValuesString = new SwingStringEx();

        // Only questions of the pages currently in the stack are checked, not every question in
        // the collection.
        for (SwingInvestigationNodeView openNode : openNodes)
        {
            for (SwingInvestigationQuestionItem question : openNode.getNodeQuestionItems())
            {
                if (question.isRequired())
                {
                    boolean valueOk = true;

                    // A signature counts as answered only with an image; any other type is
                    // answered by non-empty text or an image.
                    if (question.getInputControlType() == SwingInputControlType.Signature)
                    {
                        valueOk = (question.getQuestionImage() != null);
                    }
                    else
                    {
                        valueOk = ((question.getQuestionValue() != null) && (question.getQuestionValue().length() > 0)) ||
                                  (question.getQuestionImage() != null);
                    }

                    if (!valueOk)
                    {
                        // Each missing question's translated label is appended on a new line.
                        // Example: two missing labels "Name" and "Date" produce "\r\nName\r\nDate"
                        // after the heading text.
                        missingValuesString.innerAppend(String.format("\r\n%s", appliData.getTranslator().getTranslatedString(question.getLabel())));

                        ok = false;
                    }
                }
            }
        }

        // A single message lists every missing question, rather than one message per question.
        if (!ok)
        {
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingInvestigationView_mgSavingMandatoryFields", SwingLanguageKeys.App_mgSavingMandatoryFields) +
                                                                    missingValuesString.getText().toString(), appliData.getActivity(), false);
        }

        return ok;
    }

    @Override
    public void showScenarioSelection(ArrayList<SwingInvestigationScenario> availableScenarios)
    {
        // The picker is built once and reused; only its items are replaced on each call.
        if (ceScenarioSelection == null)
        {
            ceScenarioSelection = new SwingControlEdition(SwingLanguage.getInstance().getTextWithKey("SwingInvestigationView_mgScenarioSelection", SwingLanguageKeys.App_ScenarioSelection),
                                                                                    SwingControlEditionModeType.PickerView, true, false, true, false, appliData);
            ceScenarioSelection.setListener(this);
        }

        ceScenarioSelection.setItems(new SwingCollection());

        for (SwingInvestigationScenario scenario : availableScenarios)
        {
            // Each choice is keyed by the scenario's node ID and shows its label, so the picker's
            // value is a node ID.
            ceScenarioSelection.getItems().addItem(scenario.getConfSurveyNode_ID(), scenario.getLabel());
        }

        ceScenarioSelection.showEdition();
    }

    @Override
    public void editionDidFinish(boolean okButton)
    {
        if (okButton)
        {
            // The chosen node ID is pushed like any other next node. Cancelling the picker does
            // nothing.
            nodeNeedToBePushed(ceScenarioSelection.getValue());
        }
    }

    /**
     * Question item values changed
     * @param questionItem Corresponding question item
     */
    @Override
    public void valueHasChanged(SwingInvestigationQuestionItem questionItem)
    {
        // Changes reported during loading come from filling saved values, so they do not count as
        // edits.
        if (!isLoading)
        {
            isFormUpdated = true;
        }
    }

    /*
     * ------------ MANAGING PLAYER STATE ------------
     */

    @Override
    public boolean requestForViewClosingAllowed()
    {
        boolean closePageAllowed = false;

        // The "formupdated" variable is reset first so a value left from an earlier save is not
        // seen. Without swingV4, unsaved edits open the save dialog and the close is refused for
        // now; the dialog's handlers then set playerState and ask the shell to close.
        if (playerState == SwingInvestigationPlayerStateType.None)
        {
            appliData.getShell().getVariables().addUpdateVariable("formupdated", "0", "SwingInvestigationView", null); // Clear previous formupdated variable ...

            // Test if there are some changed before closing
            if (isFormUpdated && !SwingMobileApplication.swingV4)
            {
                saveMessageBox.setAskDialogDisplayConfig(SwingLanguage.getInstance().getTextWithKey("SwingInvestigationView_mgAskForSaveChanges", SwingLanguageKeys.App_mgAskForSaveChanges), true, true, true);
                saveMessageBox.showLikePopDownMenu(SwingConvert.dpValueOf(15, getContext()), SwingConvert.dpValueOf(-5, getContext()), false);

            }
            else
            {
                closePageAllowed = true;
            }
        }
        else
        {
            closePageAllowed = true;
        }

        // V4 : go back to the first node instead of closing
        if (SwingMobileApplication.swingV4 && (openNodes.size() == 2))
        {
            // With swingV4 and exactly two open nodes, a close request goes back to the first node
            // instead and is refused. With one node, or more than two, this step is skipped.
            pageBackClicked();

            closePageAllowed = false;
        }

        if (closePageAllowed)
        {
            // The current answer form ID, possibly created by a save, is published so the shell
            // can read it after the view closes.
            appliData.getShell().getVariables().addUpdateVariable("lastid", confSurveyAnswerForm_ID, "SwingInvestigationView", null);
        }

        return closePageAllowed;
    }

    /*
     * ------------ MANAGING SAVE MESSAGE BUTTONS ------------
     */

    @Override
    public void onYesButtonClick(SwingButtonAutoBg buttonHasBeenClicked)
    {
        try
        {
            // On success playerState is set to ReadyForClosing before the close request, so
            // requestForViewClosingAllowed lets it through. On failure the state returns to None.
            // If saving throws, the exception is only logged and playerState is left unchanged.
            boolean saveOk = saveFormData();

            if (saveOk)
            {
                playerState = SwingInvestigationPlayerStateType.ReadyForClosing;

                appliData.getShell().closeCurrentView();
            }
            else
            {
                playerState = SwingInvestigationPlayerStateType.None;
            }
        }
        catch(Exception e)
        {
            debug.addDebug(TAG_MODULE, TAG_CALLER, "onYesButtonClick", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, getContext());
        }
    }

    @Override
    public void onNoButtonClick(SwingButtonAutoBg buttonHasBeenClicked)
    {
        // Unsaved changes are discarded; the state lets the close request through without asking
        // again.
        playerState = SwingInvestigationPlayerStateType.ReadyForClosing;

        appliData.getShell().closeCurrentView();
    }

    @Override
    public void onCancel()
    {
        // Dismissing the dialog restores None, so the next close request checks for changes again.
        playerState = SwingInvestigationPlayerStateType.None;
    }

    /**
     * Resize nodes close button
     * @param layoutParams Current layout params of the button, may be null
     * @param isLandscape Landscape orientation flag
     * @return New layout params
     */
    private LinearLayout.LayoutParams getCloseNodeButtonLayout(LinearLayout.LayoutParams layoutParams, boolean isLandscape)
    {
        // Width and height come from theme parameters, in dp, with defaults of 40 by 24 in
        // landscape and 40 by 30 in portrait. The given params object is reused when present; a
        // new one is created only when it is null.
        int width = 0;
        int height = 0;

        SwingUIThemeControl investigationControl = appliData.getUITheme().themeControl("Investigation");

        if(isLandscape)
        {
            width = SwingConvert.dpValueOf((investigationControl != null) ? SwingConvert.stringToInteger(investigationControl.controlParameter("CloseNodeButton.Landscape.Width", "40")) : 40, getContext());
            height = SwingConvert.dpValueOf((investigationControl != null) ? SwingConvert.stringToInteger(investigationControl.controlParameter("CloseNodeButton.Landscape.Height", "24")) : 24, getContext());
        }
        else
        {
            width = SwingConvert.dpValueOf((investigationControl != null) ? SwingConvert.stringToInteger(investigationControl.controlParameter("CloseNodeButton.Portrait.Width", "40")) : 40, getContext());
            height = SwingConvert.dpValueOf((investigationControl != null) ? SwingConvert.stringToInteger(investigationControl.controlParameter("CloseNodeButton.Portrait.Height", "30")) : 30, getContext());
        }

        if (layoutParams == null)
        {
            layoutParams = new LinearLayout.LayoutParams(width, height);
        }
        else
        {
            layoutParams.width = width;
            layoutParams.height = height;
        }

        return layoutParams;
    }

    @Override
    public void changeInterfaceOrientation(boolean isLandscape)
    {
        // Reset page back button image view
        btCloseNode.setLayoutParams(getCloseNodeButtonLayout((LinearLayout.LayoutParams) btCloseNode.getLayoutParams(),
                                                                                              appliData.getShell().getShellMainView().isLandscapeMode()));
        btCloseNode.setBackgroundDrawable(appliData.getUITheme().themeImageDrawable((appliData.getShell().getShellMainView().isLandscapeMode() ? "NavigationBarInvestigationButtonNodeBackLandscape" : "NavigationBarInvestigationButtonNodeBackPortrait")));
    }

    /**
     * Get object description
     *
     * @return result
     */
    public String getDescription()
    {
        // Builds a multi-line dump of the state and IDs for debugging; the collection and the node
        // list appear through their own toString.
        SwingStringEx result = new SwingStringEx(">> SwingInvestigationView :\r\n");

        result.innerAppend("  playerState = " + playerState + "\r\n");

        result.innerAppend("  label = " + label + "\r\n");
        result.innerAppend("  confSurvey_ID = " + confSurvey_ID + "\r\n");
        result.innerAppend("  confSurveyAnswerForm_ID = " + confSurveyAnswerForm_ID + "\r\n");
        result.innerAppend("  confSurveyNode_ID = " + confSurveyNode_ID + "\r\n");

        result.innerAppend("  isFormUpdated = " + String.valueOf(isFormUpdated) + "\r\n");
        result.innerAppend("  isLoading = " + String.valueOf(isLoading) + "\r\n");
        result.innerAppend("  readOnly = " + String.valueOf(readOnly) + "\r\n");

        result.innerAppend("  questionCollection = " + questionCollection + "\r\n");
        result.innerAppend("  openNodes = " + openNodes + "\r\n");

        return result.getText().toString();
    }

    @Override
    public String toString()
    {
        // Falls back to the base toString if building the description throws, after printing the
        // stack trace.
        try
        {
            return getDescription();
        }
        catch(Exception error)
        {
            error.printStackTrace();
        }

        return super.toString();
    }
}
