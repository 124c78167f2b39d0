package oblaVex.swingInvestigation.forms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingInvestigation.classes.SwingInvestigationNodeTabCollectionListener;
import oblaVex.swingInvestigation.classes.SwingInvestigationQuestionCollection;

/*
 * Cette classe contient la liste des onglets du noeud de l'enquête et permet le scrolling entre les différents onglets.
 */
public class SwingInvestigationNodeTabCollectionView extends ViewPager {

    // DECLARATION DES VARIABLES GLOBALES
    // ===================================

    private int currentTabIndex; // Index de l'onglet courant.
    private SwingAppliData appliData; // Pointeur vers la variable globale contenant les données de l'application.

    /* Les variables suivantes sont nécessaires pour la gestion du déplacement entre les onglets et entre les noeuds */
    private String confSurveyNode_ID; // Identifiant du noeud de base (Utilisé par les onglets pour filtrer leurs questions)
    /**
     * Shared by all tabs; each tab keeps only the questions of its own tab and node.
     */
    private SwingInvestigationQuestionCollection questions; // Questions de l'enquête courante, partagées par tous les onglets.

    /* Listes des objets représentant un onglet */
    private ArrayList<SwingInvestigationNodeTabItemView> tabs = new ArrayList<>();
    private SwingTabPagerAdapter tabAdapter;

    /**
     * Holds the last ViewPager scroll state; tab changes are reported only while it is idle.
     */
    private int mScrollState; // Etat du scrolling. Cette variable permet de savoir si l'utilisateur est en train de swiper l'onglet.
    private boolean mAutomaticScrolling; // Vrai tant qu'une animation lancée par showTab n'est pas terminée.
    private boolean mPendingTabChange; // Vrai si un changement d'onglet doit être notifié au retour à l'état idle.

    /* Listener permettant de gérer les changements d'onglets */
    private SwingInvestigationNodeTabCollectionListener listener; // Variable contenant la méthode à exécuter quand l'onglet a changé.

    // Le nombre de colonnes d'éléments à afficher dans la fenêtre.
    private int nbColumns;

    /*
     * Constructeur de la classe.
     */
    public SwingInvestigationNodeTabCollectionView(Context context, String pNodeID, SwingInvestigationQuestionCollection pQuestions, int nbColumns, SwingAppliData appliData) {
        super(context);

        this.appliData = appliData;

        // Paramétrage des variables membres.
        this.confSurveyNode_ID = pNodeID;
        this.questions = pQuestions;
        this.nbColumns = nbColumns;

        final ViewPagerEvents events = new ViewPagerEvents();
        // The page listener is registered before the adapter is set while loading the tabs, so the
        // first page selection already goes through it.
        setOnPageChangeListener(events);

        // Affichage des onglets.
        this.loadTabsForCurrentNode();
    }

    /*
     * Libère les ressources occupées par la classe.
     */
    public void release() {
        // The adapter is detached before the tabs are released so the pager stops using their
        // views. After this, tabs is null, so size, tabAtIndex, showTab and getTabs throw.
        this.setAdapter(null);
        for(SwingInvestigationNodeTabItemView tab : this.tabs)
        {
            tab.release();
        }
        this.tabs = null;
    }

    /*
     * Cette fonction permet d'aller chercher la liste des onglets associés à un noeud et les ajoutent à la liste.
     */
    private boolean loadTabsForCurrentNode() {

        // Déclaration des variables.
        String query;
        SwingDatabaseQuery sqlQuery = null;

        if (SwingMobileApplication.swingV4)
        {
            query = "SELECT confsurveytab_ID, label FROM sw_data_confSurveyTab WHERE confsurveynode_ID = ?1 ORDER BY orderNumber ASC";
        }
        else
        {
            query = "SELECT formenqonglet_ID AS confsurveytab_ID, libelle AS label FROM sw_data_formenqonglet WHERE formenqnoeud_ID = ?1 ORDER BY noOrdre ASC";
        }

        // Exécution de la requête avec l'identifiant du noeud en paramètre.
        sqlQuery = this.appliData.getDatabase().databaseQueryFactoryWithQuery(query, this.confSurveyNode_ID);

        // Position of the next tab. It matches the tab's index in tabs, since tabs starts empty.
        int tabIndex = 0;
        // Stays false when the node has no tab row, even though a fallback tab is then added.
        boolean result = false; // Par défaut, on va considérer que l'onglet n'a pas été correctement initialisé.

        // Boucle tant que la requête n'est pas terminée.
        while (sqlQuery.fetchQuery()) {

            // Création d'un onglet.
            this.initNewTabItem(sqlQuery, tabIndex);

            tabIndex += 1;
            result = true;
        }

        // Fermeture de la requête.
        sqlQuery.closeQuery();
        sqlQuery.dealloc();
        // A node without tab rows still gets one tab, with an empty tab ID, so that tab shows only
        // questions whose tab ID is also empty.
        if (this.tabs.size() == 0) {
            // Création d'un onglet.
            final SwingInvestigationNodeTabItemView newTab = new SwingInvestigationNodeTabItemView(this.getContext(), this.confSurveyNode_ID, "", this.questions, this.nbColumns, appliData);
            newTab.setTabIndex(0);
            newTab.setLabel("Lonely");

            // Ajout de l'onglet dans la liste.
            this.tabs.add(newTab);
        }

        // The adapter shares the tabs list itself rather than a copy.
        this.tabAdapter = new SwingTabPagerAdapter(this.tabs);
        this.setAdapter(this.tabAdapter);

        // Keeps every tab attached so none is destroyed and rebuilt while swiping; e.g. 3 tabs
        // gives 2. With one tab, the value 0 is below ViewPager's minimum and it falls back to 1.
        this.setOffscreenPageLimit(tabAdapter.getCount() - 1);

        // True only when the database returned at least one tab.
        return result;
    }

    /*
     * Cette fonction permet de créer un nouvel onglet à partir de la requête et de l'ajouter dans la liste.
     */
    private void initNewTabItem(SwingDatabaseQuery query, int tabIndex) {
        // Déclaration des variables.
        String confSurveyTabID = query.fieldValueAsStringByName("confsurveytab_ID");

        // Création d'un onglet.
        final SwingInvestigationNodeTabItemView newItem = new SwingInvestigationNodeTabItemView(this.getContext(), this.confSurveyNode_ID, confSurveyTabID, this.questions, this.nbColumns, this.appliData);
        newItem.setTabIndex(tabIndex);
        newItem.setLabel(query.fieldValueAsStringByName("label"));

        // Ajout de l'onglet dans la liste.
        this.tabs.add(newItem);
    }

    /*
     * Cette fonction retourne l'onglet situé à l'index spécifié.
     */
    public SwingInvestigationNodeTabItemView tabAtIndex(int tabIndex) {
        // Out-of-range indexes return null instead of throwing.
        if (tabIndex >= 0 && tabIndex < this.tabs.size()) {
            return this.tabs.get(tabIndex);
        } else {
            return null;
        }
    }

    /*
     * Cette fonction retourne le nombre d'onglets.
     */
    public int size() {
        return this.tabs.size();
    }

    /*
     * Cette fonction permet d'afficher l'onglet spécifié.
     */
    public void showTab(int tabIndex) {
        this.showTab(tabIndex, true);
    }

    /*
     * Cette fonction permet d'afficher l'onglet spécifié, optionnellement avec animation.
     */
    public void showTab(int tabIndex, boolean animated) {
        // Pré-conditions d'entrées de la fonction.
        if (tabIndex >= 0 && tabIndex < this.tabs.size()) {
            // Only animated moves announce a scroll start to the listener.
            if (animated) {
                this.mAutomaticScrolling = true;
                this.setIsAutomaticScrolling(true); // Lancement de l'animation.
            }
            this.setCurrentItem(tabIndex, animated);
            if (this.mAutomaticScrolling && this.mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                this.mAutomaticScrolling = false;
                this.setIsAutomaticScrolling(false);
            }
            // The index is recorded at once, before any animation ends; an out-of-range index
            // changes nothing.
            this.setTab(tabIndex);
        }
    }

    /*
     * Cette fonction permet de modifier l'index de l'onglet courant.
     */
    private void setTab(int tabIndex) {
        this.currentTabIndex = tabIndex;
    }

    /*
     * Cette fonction est appelée quand l'animation de scrolling commence et prend fin.
     * Elle permet de prévenir le listener que l'animation commence ou prend fin.
     */
    private void setIsAutomaticScrolling(boolean val) {
        // Pré-conditions d'entrée de la fonction.
        if (this.listener != null) {
            if (val) {
                this.listener.tabScrollViewAutomaticScrollingWillBegin();
            } else {
                this.listener.tabScrollViewAutomaticScrollingDidEnd();
            }
        }
    }

    // DEFINITION DES METHODES ACCESSEURS
    // ==================================

    /*
     * Cette fonction permet d'obtenir la liste des onglets.
     */
    public ArrayList<SwingInvestigationNodeTabItemView> getTabs() {
        // Returns the live list, not a copy, and null after release.
        return this.tabs;
    }

    public void setListener(SwingInvestigationNodeTabCollectionListener pListener) {
        this.listener = pListener;
    }

    /*
	 * Cette fonction permet d'obtenir une description de l'objet.
	 */
    public String getDescription() {
        final SwingStringEx str = new SwingStringEx(">> SwingInvestigationNodeTabCollectionView :\r\n");
        str.innerAppend("  confSurveyNode_ID = " + this.confSurveyNode_ID + "\r\n");
        str.innerAppend("  currentTabIndex = " + String.valueOf(this.currentTabIndex) + "\r\n");
        str.innerAppend("  tabs = " + this.tabs + "\r\n");
        return str.getText().toString();
    }

    /*
	 * Retourne une description de l'objet en string.
	 */
    @Override
    public String toString() {
        try {
            return this.getDescription();
        } catch (Exception e) {
            // Erreur lors du stringify.
            e.printStackTrace();
            return super.toString();
        }
    }

    // DEFINITION DES CLASSES INTERNES
    // ===============================

    /*
     * Cette classe interne permet de gérer les vues d'onglets associés à chaque onglet du noeud.
     */
    private class SwingTabPagerAdapter extends PagerAdapter {
        /**
         * Same list instance as tabs in the outer class.
         */
        private ArrayList<SwingInvestigationNodeTabItemView> viewHolder;
        private SwingInvestigationNodeTabItemView currentView;

        /*
         * Constructeur de la classe interne.
         */
        public SwingTabPagerAdapter(ArrayList<SwingInvestigationNodeTabItemView> vh) {
            // Initialisation des variables membres de la classe.
            this.viewHolder = vh;
        }

        /*
         * Cette fonction est appelée pour chaque nouvelle page créée (A chaque nouvel onglet)
         * Elle retourne l'objet devant être utilisé pour représenter l'onglet.
         */
        public Object instantiateItem(View container, int position) {
            // Ajout de la vue correspondant à l'onglet dans le conteneur.
            ((ViewPager) container).addView(this.viewHolder.get(position), 0);

            // The view itself is the page key, which is why isViewFromObject compares identity.
            return this.viewHolder.get(position);
        }

        /*
         * Cette fonction est appelée pour chaque page ayant été rendue courante.
         * Elle stocke dans une variable membre de la classe une référence à la dernière vue affichée.
         */
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Set by the pager whenever the primary page changes; null until the first call.
            this.currentView = (SwingInvestigationNodeTabItemView) object;
        }

        /*
         * Cette fonction permet d'obtenir la dernière vue affichée.
         */
        public SwingInvestigationNodeTabItemView getCurrentView() {
            return this.currentView;
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        public int getCount() {
            return this.viewHolder.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /*
     * Cette classe interne permet de gérer les événements inhérents au scrolling entre les vues associées aux onglet.
     */
    private class ViewPagerEvents implements ViewPager.OnPageChangeListener {

        /*
         * Cette fonction est appelée lors du scrolling entre l'onglet courant et l'entre 2.
         */
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        /*
         * Cette fonction est appelée lors du changement d'onglet...
         */
        public void onPageSelected(int position) {

            // Gestion de l'onglet.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {

                // Selections made during a swipe or while settling are not reported here, since
                // the state is then not idle.
                if (listener != null) {
                    // Notification du listener du changement d'onglet visible.
                    listener.tabScrollViewVisibilityDidChange(tabAdapter.getCurrentView());
                }

            } else {
                mPendingTabChange = true;
            }
        }

        /*
         * Cette fonction est appelée quand l'état de l'onglet change.
         * Par exemple au scrolling, etc...
         */
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (mPendingTabChange) {
                    mPendingTabChange = false;
                    if (listener != null) {
                        listener.tabScrollViewVisibilityDidChange(tabAdapter.getCurrentView());
                    }
                }
                if (mAutomaticScrolling) {
                    mAutomaticScrolling = false;
                    setIsAutomaticScrolling(false);
                }
            }
        }
    }
}
