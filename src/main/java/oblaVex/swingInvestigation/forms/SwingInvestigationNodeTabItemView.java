package oblaVex.swingInvestigation.forms;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import telroRo.swingControl.forms.SwingControlView;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingInvestigation.classes.SwingInvestigationQuestionCollection;
import oblaVex.swingInvestigation.classes.SwingInvestigationQuestionItem;
import oblaVex.swingUtils.SwingConvert;

/*
 * Cette classe représente l'onglet du noeud de l'enquête.
 */
public class SwingInvestigationNodeTabItemView extends SwingControlView {

    private static final String TAG_MODULE = "Investigation"; // Tag représentant l'affichage de l'enquête.
    private static final String TAG_CALLER = "InvestigationNodeTabItemView"; // Tag représentant cette classe d'affichage.

    private SwingAppliData appliData; // Pointeur vers la variable globale contenant les données de l'application.
    private SwingDebug debug;

    private String confSurveyNode_ID; // Identifiant du noeud auquel est associé cet onglet. (Permet de tester que les questions affichées dans l'onglet le soient bien pour l'onglet)
    private String confsurveytab_ID; // Identifiant de l'onglet.
    private String label; // Libellé de l'onglet.
    private int tabIndex; // Index de l'onglet.
    /**
     * Filled in display order by addQuestionView; set to null by release.
     */
    private ArrayList<SwingInvestigationQuestionView> questionViewList = new ArrayList<>();

    private SwingInvestigationQuestionCollection questions; // Questions de l'onglet du noeud de l'enquête.

    private ScrollView scrollView;
    private LinearLayout containerItems;
    /**
     * Guards createComponents so the views are built only once.
     */
    private boolean tabInitialized;

    /*
     * Constructeur de la classe. En y passant les paramètres indispensables à la création de l'objet.
     */
    public SwingInvestigationNodeTabItemView(Context context, String pNodeID, String pTabID, SwingInvestigationQuestionCollection pQuestions, int nbColumns, SwingAppliData pAppliData) {
        // Constructeur parent.
        super(context);

        // Récupératon des variables globales.
        this.appliData = pAppliData;
        final SwingMobileApplication application = (SwingMobileApplication) appliData.getActivity().getApplicationContext();
        this.debug = SwingMobileApplication.getDebug();

        // Enregistrement des références.
        this.questions = pQuestions;

        // Initialisation des variables membres.
        this.confSurveyNode_ID = pNodeID;
        this.confsurveytab_ID = pTabID;
        this.tabInitialized = false;

        // Built in the constructor, so the question collection must already hold its questions.
        this.createComponents();
    }


    /*
     * Cette fonction permet de créer les composants de la vue courante.
     */
    private void createComponents() {

        if (this.tabInitialized == false) {

            // Création de la vue défilante contenant les questions.
            scrollView = new ScrollView(this.getContext());
            scrollView.setLayoutParams(new SwingControlView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.MATCH_PARENT));
            // Stretches the content to the viewport height when there are few questions.
            scrollView.setFillViewport(true);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setVerticalScrollBarEnabled(true);
            scrollView.setBackgroundColor(Color.TRANSPARENT);
            this.addView(scrollView);

            // Création de la vue regroupant les contrôles de saisies des réponses aux questions.
            containerItems = new LinearLayout(this.getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            containerItems.setLayoutParams(lp);
            containerItems.setOrientation(LinearLayout.VERTICAL);
            // A ScrollView accepts a single child, so all questions go into this vertical layout.
            scrollView.addView(containerItems);

            // Parcours de toutes les questions.
            for (SwingInvestigationQuestionItem question : this.questions.getQuestions()) {

                // Gestion des exceptions.
                try {
                    // Filtrage de l'affichage.
                    if (question.getConfSurveyTab_ID().contentEquals(this.confsurveytab_ID) && question.getConfsurveynode_ID().contentEquals(this.confSurveyNode_ID)) {
                        // Shown only when both the tab ID and the node ID match this tab. A
                        // question with a null ID throws here; the error is logged and the
                        // remaining questions are still built.
                        addQuestionView(new SwingInvestigationQuestionView(this.getContext(), question, this.questions.isReadOnly(), this.appliData));
                        // Ajout d'un séparateur.
                        if (SwingMobileApplication.swingV4)
                            addSeparatorView();
                    }

                } catch (Exception e) {

                    // Erreur lors de la création de la vue.
                    this.debug.addDebug(TAG_MODULE, TAG_CALLER, "createComponents", "Error during component creation.", SwingDebug.getExceptionShortMsg(e), SwingDebugLogLevel.ERROR, this.getContext());

                }

            }
            // Set even when some questions failed, so they are not retried.
            this.tabInitialized = true;
        }
    }

    private void addQuestionView(SwingInvestigationQuestionView questionView)
    {
        // The vertical margin is split above and below, so two questions end up a full margin
        // apart: "4" gives 2 + 2. Integer division drops odd units, e.g. 5 also gives 2 + 2.
        int vSpacing = appliData.getUITheme().getParameterAsDpValue(TAG_MODULE, "Questions.Margin", "4");
        int hSpacing = appliData.getUITheme().getParameterAsDpValue(TAG_MODULE, "Questions.SideMargin", "4");
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(hSpacing, vSpacing / 2, hSpacing, vSpacing / 2);
        questionView.setLayoutParams(lp);

        containerItems.addView(questionView);

        // Ajout de la vue dans la liste des vues.
        questionViewList.add(questionView);
    }
    private void addSeparatorView()
    {
        View separatorView = new View(this.getContext());
        // Separators exist only in V4 and follow each question, the last one included. Height
        // defaults to "2".
        int height = appliData.getUITheme().getParameterAsDpValue(TAG_MODULE, "Questions.SeparatorHeight", "2");
        separatorView.setBackgroundColor(appliData.getUITheme().getParameterAsUIColor(TAG_MODULE, "Questions.SeparatorColor", "D2D2D2"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Fixed 12 dp side inset, converted to pixels, independent of the theme margins.
        int margin = SwingConvert.dpValueOf(12, this.getContext());
        lp.setMargins(margin, 0, margin, 0);
        separatorView.setLayoutParams(lp);

        containerItems.addView(separatorView);
    }

    /*
     * Cette fonction permet de libérer toutes les références contenues dans la classe.
     */
    public void release() {
        // After release, getQuestionViewList returns null.
        this.removeAllViews();
        this.questionViewList = null;

        this.questions = null;
    }

    // DEFINITION DES METHODES ACCESSEURS
    // ==================================

    /*
     * Cette fonction permet d'obtenir la liste des questions affichées dans l'onglet du noeud de l'enquête.
     */
    public ArrayList<SwingInvestigationQuestionView> getQuestionViewList() {
        return this.questionViewList;
    }

    /*
     * Cette fonction permet d'obtenir l'index de l'onglet.
     */
    public int getTabIndex() {
        return this.tabIndex;
    }

    /*
     * Cette fonction permet de définir l'index de l'onglet.
     */
    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    /*
     * Cette fonction permet d'obtenir le libellé de l'onglet.
     */
    public String getLabel() {
        return this.label;
    }

    /*
     * Cette fonction permet de définir le libellé de l'onglet.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /*
     * Cette fonction permet d'obtenir l'identifiant de l'onglet.
     */
    public String getConfsurveytab_ID() {
        return this.confsurveytab_ID;
    }

    /*
     * Cette fonction permet de définir l'identifiant de l'onglet.
     */
    public void setConfsurveytab_ID(String confsurveytab_ID) {
        this.confsurveytab_ID = confsurveytab_ID;
    }
}
