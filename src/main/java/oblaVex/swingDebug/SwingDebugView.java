/*
 * Builds a screen with two modes, toggled by a pair of buttons: a debug log viewer and a database
 * query console. Each mode renders its result as an HTML page into its own WebView. Any change to
 * the module combo, the search text, the row-count or display-type radios, or the file combo calls
 * showDebugResult, which reads the filters on the UI thread, builds the log table on a background
 * thread from either the in-memory session lines or a chosen log file, and posts the page back to
 * the UI thread. The isInit flag blocks rebuilds while controls are changed from code.
 * debugLoadThread marks the newest build, so pages and module names from older builds are dropped.
 * The query mode runs the typed SQL on its own thread, and a shared WebViewClient runs a callback
 * when a page finishes that hides the waiting indicator and refreshes the module list.
 */
package oblaVex.swingDebug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.Callable;

import telroRo.SwingCollection;
import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.SwingControlEditionModeType;
import telroRo.swingButton.forms.SwingButton;
import telroRo.swingButtonAutoBg.SwingButtonAutoBg;
import telroRo.swingComboBox.classes.SwingComboBoxSelectionModeType;
import telroRo.swingComboBox.forms.SwingComboBox;
import telroRo.swingControl.forms.SwingControlView;
import telroRo.swingTextBox.forms.SwingTextBox;
import telroRo.swingTextBoxMultiline.forms.SwingTextBoxMultiline;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataColumn;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDataType.SwingMutableBoolean;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingNavigationController.SwingNavigationBarView;
import oblaVex.swingNavigationController.SwingNavigationControllerView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellStaticFunction;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Also acts as the edition listener for its editable controls and the table picker, so
 * editionDidFinish receives the end of every one of those editions, not only the table selection.
 */
public class SwingDebugView extends SwingShellStaticFunction implements SwingControlEditionListener {
    /**
     * Filled once by registerViews; every other method assumes it is non-null, so registerViews
     * must run before any control is touched.
     */
    private ViewHolder vHolder;
    /**
     * Session log source, taken from the application object in the constructor; also used to
     * delete the log files.
     */
    private SwingDebug debug;
    /**
     * Maximum number of session lines rendered, set from the checked radio in showDebugResult; the
     * file display mode does not use it.
     */
    private int numberOfLines;
    /**
     * While true, showDebugResult and the query button return at once. It is raised around every
     * block that changes controls from code, so their change events do not start a rebuild.
     */
    private boolean isInit;
    /**
     * Set on the UI thread just before each build starts and read by writeHtmlRowContent on the
     * build thread; an empty value disables the search filter.
     */
    private String searchString;
    /**
     * An empty value means no module filter: every row is shown, the table gets a module column,
     * and the module list is rebuilt from the rows.
     */
    private String selectedModule;                                                                                  //Nom du module sélectionné

    /**
     * Table picker for the query console, created on the first click of the table list button and
     * reused afterwards, so the table list is queried only once per view.
     */
    private SwingControlEdition ceTableSelection;                                           //Usage interne

    //[Theme].[parametres graphiques]
    private String infoColor;
    /**
     * These colours are HTML colour codes without a leading sign; they are inserted straight into
     * style attributes. Each falls back to its literal default when the theme has no
     * "SwingDebugView" control or no such parameter.
     */
    private String warningColor;
    private String errorColor;
    private String defaultColor;
    private String headerBackgroundColor;
    private String headerTextColor;
    private String separatorColor;

    /**
     * True when no module is selected. It makes each rendered row post its module name to the
     * combo, and makes the page-finished callback refresh the combo display.
     */
    private boolean moduleListLoadingNeeded;

    // Thread of the latest debug page build. Results posted by older builds are dropped.
    private volatile Thread debugLoadThread;

    /**
     * Inflates the layout into this view, wires all controls while isInit is raised, then clears
     * isInit and calls showDebugResult once, so the first page is built with the default filters:
     * session mode, 50 lines, no module, no search.
     */
    public SwingDebugView(SwingControlView.LayoutParams layParams, SwingAppliData appliData, SwingFunctionParam functionParam, SwingNavigationControllerView navController, SwingNavigationBarView navBarView, Context context) {
        super(layParams, appliData, functionParam, navController, navBarView, context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.swing_debug_view, this, true);

        // The application context must be a SwingMobileApplication, otherwise this cast fails and
        // the view cannot be built.
        debug = ((SwingMobileApplication)context.getApplicationContext()).getDebug();
        initDisplay();
        showDebugResult();
    }

    //initialisation
    private void registerViews(){

        // Each lookup is cast straight to the widget type; a layout whose ids hold other widget
        // types fails here with a ClassCastException.
        vHolder = new ViewHolder();

        vHolder.btnModeDebug = (SwingButtonAutoBg) findViewById(R.id.btnModeDebug);
        vHolder.btnModeRequete = (SwingButtonAutoBg) findViewById(R.id.btnModeRequete);
        vHolder.layRootDebug = (RelativeLayout) findViewById(R.id.layRootDebug);
        vHolder.layRootRequete = (RelativeLayout) findViewById(R.id.layRootRequete);

        vHolder.radioNbLignes50 = (RadioButton) findViewById(R.id.radioNbLignes50);
        vHolder.radioNbLignes100 = (RadioButton) findViewById(R.id.radioNbLignes100);
        vHolder.radioNbLignes500 = (RadioButton) findViewById(R.id.radioNbLignes500);
        vHolder.radioNbLignes1000 = (RadioButton) findViewById(R.id.radioNbLignes1000);
        vHolder.radioSession = (RadioButton) findViewById(R.id.radioSession);
        vHolder.radioFichier = (RadioButton) findViewById(R.id.radioFichier);
        vHolder.radioGroupNbLignes = (RadioGroup) findViewById(R.id.radioGroupNbLignes);
        vHolder.radioGroupAffichage = (RadioGroup) findViewById(R.id.radioGroupAffichage);

        vHolder.btSupprFichiers =(SwingButton) findViewById(R.id.btSupprFichiers);

        vHolder.comboFichier  = (SwingComboBox) findViewById(R.id.comboFichier);
        vHolder.comboModule  = (SwingComboBox) findViewById(R.id.comboModule);
        vHolder.txtRecherche  = (SwingTextBox) findViewById(R.id.txtRecherche);

        vHolder.lbNbLignes = (TextView) findViewById(R.id.lbNbLignes);
        vHolder.lbFichier = (TextView) findViewById(R.id.lbFichier);
        vHolder.lbModule = (TextView) findViewById(R.id.lbModule);
        vHolder.lbRecherche  = (TextView) findViewById(R.id.lbRecherche);
        vHolder.lbAffichage = (TextView)findViewById(R.id.lbAffichage);
        vHolder.webViewDebug = (WebView) findViewById(R.id.webViewDebug);

        //[Section Requêtes]
        vHolder.btnListeTables  = (SwingButton) findViewById(R.id.btnListeTables);
        vHolder.btnExecRequete  = (SwingButton) findViewById(R.id.btnExecRequete);
        vHolder.txtRequete  = (SwingTextBoxMultiline) findViewById(R.id.txtRequete);
        vHolder.lbRequete = (TextView) findViewById(R.id.lbRequete);
        vHolder.webViewRequete = (WebView)findViewById(R.id.webViewRequete);
    }

    private void initDisplay(){

        // Raised for the whole setup so that setChecked, setText and listener registration below
        // cannot trigger a build before every control is ready; cleared on the last line.
        isInit = true;

        //[Theme].[parametres graphiques]
        SwingUIThemeControl themeControl = appliData.getUITheme().themeControl("SwingDebugView");
        // Each colour uses the same pattern: the theme value when a theme control exists, else the
        // literal default. A missing parameter inside an existing control still gets the default
        // through controlParameter's second argument.
        infoColor = (themeControl != null) ? themeControl.controlParameter("Info.BackgroundColor", "22DD22") : "22DD22";
        warningColor = (themeControl != null) ? themeControl.controlParameter("Warning.BackgroundColor", "DDDD22") : "DDDD22";
        errorColor = (themeControl != null) ? themeControl.controlParameter("Error.BackgroundColor", "DD2222") : "DD2222";
        defaultColor = (themeControl != null) ? themeControl.controlParameter("Default.BackgroundColor", "CCCCCC") : "CCCCCC";

        headerBackgroundColor = (themeControl != null) ? themeControl.controlParameter("Header.BackgroundColor", "996699") : "996699"; //#996699
        headerTextColor = (themeControl != null) ? themeControl.controlParameter("Header.TextColor", "FFFFFF") : "FFFFFF";

        separatorColor = (themeControl != null) ? themeControl.controlParameter("Separator.Color", "996699") : "996699"; //#996699

        // Must precede every vHolder access below.
        registerViews();

        vHolder.btnModeDebug.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgDebug", SwingLanguageKeys.App_Debug));
        vHolder.btnModeDebug.setTextColor(Color.WHITE);
        vHolder.btnModeDebug.setShadowLayer(0.3f, 0, 1f, Color.BLACK);

        // Both mode buttons take the shell's tint colour. Only the debug button starts selected,
        // matching the debug layout being the visible one at start.
        vHolder.btnModeDebug.setBackgroundColor(appliData.getShell().getShellMainView().getTintColor(), true);
        vHolder.btnModeDebug.setSelected(true);
        vHolder.btnModeDebug.setPadding(0, SwingConvert.dpValueOf(8, getContext()), 0, SwingConvert.dpValueOf(8, getContext()));
        vHolder.btnModeDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching modes only swaps visibility; neither layout is rebuilt, so the results
                // of the hidden mode stay as they were.
                vHolder.btnModeDebug.setSelected(true);
                vHolder.btnModeRequete.setSelected(false);
                vHolder.layRootDebug.setVisibility(VISIBLE);
                vHolder.layRootRequete.setVisibility(INVISIBLE);
            }
        });

        vHolder.btnModeRequete.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgQuery", SwingLanguageKeys.App_Query));
        vHolder.btnModeRequete.setTextColor(Color.WHITE);
        vHolder.btnModeRequete.setShadowLayer(0.3f, 0, 1f, Color.BLACK);
        vHolder.btnModeRequete.setBackgroundColor(appliData.getShell().getShellMainView().getTintColor(), true);

        vHolder.btnModeRequete.setPadding(0, SwingConvert.dpValueOf(8, getContext()), 0, SwingConvert.dpValueOf(8, getContext()));
        vHolder.btnModeRequete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vHolder.btnModeDebug.setSelected(false);
                vHolder.btnModeRequete.setSelected(true);
                vHolder.layRootDebug.setVisibility(INVISIBLE);
                vHolder.layRootRequete.setVisibility(VISIBLE);
            }
        });

        //Choix du module.
        vHolder.lbModule.setTextColor(Color.WHITE);
        vHolder.lbModule.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_lbDebugModule", SwingLanguageKeys.App_Module));

        vHolder.comboModule.init(appliData.getShell().getShellMainView(), appliData.getUITheme());
        // Selecting a module rebuilds the page filtered to that module. Selecting the empty entry
        // returns to all modules and makes the next build reload the list.
        vHolder.comboModule.getValueChangedEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                showDebugResult();
                return null;
            }
        });
        vHolder.comboModule.setOnClickListener(this);                                   //Sert à enregistrer les délégués sur les click
        vHolder.comboModule.setControlEditionListener(this);
        vHolder.comboModule.getControlProperties().setDescription(vHolder.lbModule.getText().toString());
        // The module combo uses the picker presentation, the file combo the table presentation.
        vHolder.comboModule.setSelectionMode(SwingComboBoxSelectionModeType.PickerView);


        //Critère de recherche soit par module soit par requêtes
        vHolder.lbRecherche.setTextColor(Color.WHITE);
        vHolder.lbRecherche .setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_lbSearch", SwingLanguageKeys.App_SearchDebug));

        vHolder.txtRecherche.init(appliData);
        // Every value change of the search box starts a new background build. Builds that are
        // still running are not stopped, but their results are dropped through the debugLoadThread
        // check.
        vHolder.txtRecherche.getValueChangedEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                showDebugResult();
                return null;
            }
        });
        vHolder.txtRecherche.setOnClickListener(this);                                  //Sert à enregistrer les délégués sur les click
        vHolder.txtRecherche.setControlEditionListener(this);
        vHolder.txtRecherche.getControlProperties().setDescription(vHolder.lbRecherche.getText().toString());


        //Type d'affichage (session vs fichier)
        vHolder.lbAffichage.setTextColor(Color.WHITE);
        vHolder.lbAffichage.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_lbDebugDisplayType", SwingLanguageKeys.App_DisplayType));

        vHolder.radioSession.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgSession", SwingLanguageKeys.App_Session));
        vHolder.radioFichier.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgFile", SwingLanguageKeys.App_File));
        // Session mode and 50 lines are the defaults; showDebugResult maps the checked radio to
        // numberOfLines.
        vHolder.radioSession.setChecked(true);
        // Display-type changes go through RadioButtonAffichageChanged, which also swaps the
        // visible filter controls before rebuilding.
        vHolder.radioGroupAffichage.setOnCheckedChangeListener(new RadioButtonAffichageChanged());

        //Nombre de lignes
        vHolder.lbNbLignes.setTextColor(Color.WHITE);
        vHolder.lbNbLignes.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_lbDebugNumberOfFiles", SwingLanguageKeys.App_RowsNumber));
        vHolder.radioNbLignes50.setChecked(true);
        vHolder.radioGroupNbLignes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showDebugResult();
            }
        });

        //Bouton permettant de supprimer les fichiers
        vHolder.btSupprFichiers.init(getContext(), appliData.getUITheme());
        vHolder.btSupprFichiers.setOnClickListener(new BtSupprFichiersClicked());
        vHolder.btSupprFichiers.setModel(1);
        vHolder.btSupprFichiers.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_btDebugDeleteFiles", SwingLanguageKeys.App_DeleteFiles));
        // The delete button, file label and file combo stay hidden until file mode is chosen.
        vHolder.btSupprFichiers.setVisibility(INVISIBLE);


        //Sélection de fichier à afficher
        vHolder.lbFichier.setTextColor(Color.WHITE);
        vHolder.lbFichier.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_lbDebugFileSelection", SwingLanguageKeys.App_File));
        vHolder.lbFichier.setVisibility(INVISIBLE);

        vHolder.comboFichier.init(appliData.getShell().getShellMainView(), appliData.getUITheme());
        vHolder.comboFichier.getValueChangedEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                showDebugResult();
                return null;
            }
        });

        vHolder.comboFichier.setOnClickListener(this);                                  //Sert à enregistrer les délégués sur les click
        vHolder.comboFichier.setControlEditionListener(this);
        vHolder.comboFichier.getControlProperties().setDescription(vHolder.lbFichier.getText().toString());
        // The hint shows while the empty first entry is selected, which is the state right after
        // the list is loaded.
        vHolder.comboFichier.setSelectionMode(SwingComboBoxSelectionModeType.TableView);

        vHolder.comboFichier.setVisibility(INVISIBLE);
        vHolder.comboFichier.setHint(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_cbDebugFileSelectionPlaceholder", SwingLanguageKeys.App_FileSelectionPlaceholder));

        vHolder.webViewDebug.setBackgroundColor(Color.BLACK);
        // Zoom controls let wide log tables be read on small screens; the black background matches
        // the black body of the generated pages.
        vHolder.webViewDebug.getSettings().setBuiltInZoomControls(true);


        //[Fin Section Paramètres]

        //[Section Requêtes]
        vHolder.lbRequete.setTextColor(Color.WHITE);
        vHolder.lbRequete.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_lbQuery", SwingLanguageKeys.App_EnterQuery));

        vHolder.txtRequete.initView();
        vHolder.txtRequete.setOnClickListener(this);                                  //Sert à enregistrer les délégués sur les click
        vHolder.txtRequete.setControlEditionListener(this);

        vHolder.btnListeTables.init(getContext(), appliData.getUITheme());
        vHolder.btnListeTables.setOnClickListener(new BtListesTablesClicked());
        vHolder.btnListeTables.setModel(1);
        vHolder.btnListeTables.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_btTableSelecton", SwingLanguageKeys.App_TableList));

        vHolder.btnExecRequete.init(getContext(), appliData.getUITheme());
        vHolder.btnExecRequete.setOnClickListener(new BtExecRequeteClicked());
        vHolder.btnExecRequete.setModel(1);
        vHolder.btnExecRequete.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_btExecuteQuery", SwingLanguageKeys.App_ExecuteQuery));

        vHolder.webViewRequete.setBackgroundColor(Color.BLACK);
        vHolder.webViewRequete.getSettings().setBuiltInZoomControls(true);

        //Chargement de la page Web
        SwingStringEx strPageHtml = new SwingStringEx();
        strPageHtml.innerAppend("<html><body style=\"padding: 0; margin: 0; background-color: black;\">");
        strPageHtml.innerAppend("</body></html>");
        loadWebViewQueryContent(strPageHtml.getText().toString());
        // The buffer is reset once its text has been copied into a String.
        strPageHtml.reset();

        //[Fin Section Requêtes]

        isInit = false;
    }

    /**
     * Captures every filter into fields on the UI thread, then builds the page on a new thread.
     * The build thread reads only these fields and never the widgets, except the display-type
     * radios and the file combo.
     */
    private void showDebugResult(){

        // Returns without building while controls are changed from code; callers that need a build
        // after such a block clear isInit first and call this method again.
        if (isInit)
            return;

        searchString = vHolder.txtRecherche.getText();
        selectedModule = (vHolder.comboModule.getSelectedValue() != null) ? vHolder.comboModule.getSelectedValue() : "";
        // For example, with the empty combo entry selected, selectedModule is "" and the module
        // list is cleared and refilled from the rows of this build.
        moduleListLoadingNeeded = (selectedModule.length() == 0);

        // If no radio were checked, numberOfLines would keep its previous value.
        if (vHolder.radioNbLignes50.isChecked())
            numberOfLines = 50;
        else if (vHolder.radioNbLignes100.isChecked())
            numberOfLines = 100;
        else if (vHolder.radioNbLignes500.isChecked())
            numberOfLines = 500;
        else if (vHolder.radioNbLignes1000.isChecked())
            numberOfLines = 1000;

        //On efface la liste de modules si on ne sait pas sur quel module on pourrait avoir une restriction
        if (moduleListLoadingNeeded) {
            // The leading empty entry lets the user return to "all modules" after picking one;
            // names are added back by writeHtmlRowContent as matching rows are rendered.
            vHolder.comboModule.getItems().clearAllItems();
            vHolder.comboModule.getItems().addItem("");
        }

        // Shown here and hidden by RunnableWebViewDidFinished once the page has finished loading
        // in the WebView.
        appliData.getShell().getShellMainView().getCurrentView().showActivityIndicator();
        appliData.getShell().getShellMainView().showWaitingMessage(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgWaitingMessage", SwingLanguageKeys.App_WaitingMessage), Toast.LENGTH_SHORT);
        // The field is assigned before start, so the thread's own posted runnables compare against
        // a value that already names it. A later call replaces it, which makes every result from
        // this thread stale.
        debugLoadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadDebugHtmlContent();
            }
        });
        debugLoadThread.start();
    }

    /**
     * Runs on the build thread and writes the whole page into one buffer. Both data sources pass
     * each line through writeHtmlRowContent, which applies the search and module filters and
     * appends two table rows per entry.
     */
    private void loadDebugHtmlContent(){

            //Utilisation d'une mémoire intermédiaire pour optimiser l'affichage
            SwingStringEx strPageHtml = new SwingStringEx("", 10 * 1024);

            //Entête de la page HTML
            strPageHtml.innerAppend("<html><body style=\"padding: 0; margin: 0; background-color: black;\">");
            strPageHtml.innerAppend("<table width=\"100%\" cellpadding=\"4\" style=\"border-spacing: 0 0; font-family: Helvetica;\">");

            //Entête de table du code HTML
            strPageHtml.innerAppend(String.format("<tr style=\"background-color: %s; text-align: center; color: %s; font-weight: bold;\">", headerBackgroundColor, headerTextColor));
            // Without a module filter the header has three cells (module, message, description);
            // with one it has two. writeHtmlRowContent emits the same number of cells per row.
            if (selectedModule.length() == 0)
                strPageHtml.innerAppend(String.format("<td style=\"border: 1px solid white;\">%s</td>", SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgModule", SwingLanguageKeys.App_Module)));
            strPageHtml.innerAppend(String.format("<td style=\"border: 1px solid white;\">%s</td><td style=\"border: 1px solid white;\">%s</td>",
                                                    SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgMessage", SwingLanguageKeys.App_Message),
                                                    SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgDescription", SwingLanguageKeys.App_Description)));
            strPageHtml.innerAppend("</tr>");

            // A mutable box so that writeHtmlRowContent can clear it across calls; it stays true
            // until the first row is written, so only rows after the first get a separator.
            SwingMutableBoolean isHeader = new SwingMutableBoolean(true);
            // File mode reads the display-type radio from the build thread; session mode is the
            // else branch.
            if (vHolder.radioFichier.isChecked()) {
            //Si on doit afficher un fichier
            //-----------------------------
            if ((vHolder.comboFichier.getSelectedValue() != null) && (vHolder.comboFichier.getSelectedValue().length() > 0)) {             //Un fichier est sélectionné
               SwingFile debugFile = new SwingFile(vHolder.comboFichier.getSelectedValue(), true, getContext());
               // The file is read only if both opening and reading succeed; closeFile runs
               // whenever openFile succeeded, even if reading failed.
               if (debugFile.openFile()) {
                   if (debugFile.readTextFromFile()) {
                       String strLine;
                       String[] strAr;
                       // Lines are read through readLastLineWithUTF8Encoding until it returns
                       // null; empty lines are skipped.
                       while ((strLine = debugFile.readLastLineWithUTF8Encoding()) != null) {

                           if (strLine.length() > 0) {

                               //On traite les chaînes CSV.
                               strAr = SwingStringEx.split(strLine, ";");
                               writeHtmlRowContent(strPageHtml,
                                       getBackgroundColor((strAr.length > 1) ? strAr[1] : ""),
                                       (strAr.length > 2) ? SwingConvert.uncleanCSV(strAr[2]) : "",
                                       (strAr.length > 3) ? SwingConvert.uncleanCSV(strAr[3]) : "",
                                       (strAr.length > 4) ? SwingConvert.uncleanCSV(strAr[4]) : "",
                                       (strAr.length > 5) ? SwingConvert.uncleanCSV(strAr[5]) : "",
                                       (strAr.length > 6) ? SwingConvert.uncleanCSV(strAr[6]) : "",
                                       isHeader);
                           }
                       }
                   }
                   debugFile.closeFile();
               }
            }
            } else {
                //Si on doit afficher les éléments de la session
                //----------------------------------------------

            if (debug.getLastDebugLines() != null) {

                // Caps the row count; for example, with 100 selected and 30 stored lines, 30 rows
                // are rendered, and with 50 selected and 200 stored lines, the first 50 entries of
                // the list are used.
                int numberOfDisplayedRows = Math.min(numberOfLines, debug.getLastDebugLines().size());
                for (int i = 0; i < numberOfDisplayedRows; i++) {

                    SwingDebugItem debugItem = debug.getLastDebugLines().get(i);
                    // Null item fields are replaced by "", so the filters and formatting below
                    // never see null text.
                    writeHtmlRowContent(strPageHtml, getBackgroundColor(debugItem.getLogLevel()),
                                            (debugItem.getModule() != null) ? debugItem.getModule() : "",
                                            (debugItem.getCaller() != null) ? debugItem.getCaller() : "",
                                            (debugItem.getFunction() != null) ? debugItem.getFunction() : "",
                                            (debugItem.getMessage() != null) ? debugItem.getMessage() : "",
                                            (debugItem.getDescription() != null) ? debugItem.getDescription() : "", isHeader);
                    }

            }

        }

        // Closing tags are appended even when no row was written, so the page is always a complete
        // document.
        strPageHtml.innerAppend("</table></body></html>");
        final String strHtml = strPageHtml.getText().toString();
        strPageHtml.reset();

        // Captured on the build thread so the posted runnable can compare it with the field later
        // on the UI thread.
        final Thread buildThread = Thread.currentThread();
        appliData.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the newest build updates the WebView; a page from a build that has since
                // been replaced is discarded.
                if (buildThread == debugLoadThread)
                    loadWebViewDebugContent(strHtml);
            }
        });
    }

    /**
     * Installs a fresh client per load, whose finish callback hides the waiting indicator and may
     * refresh the module combo.
     */
    private void loadWebViewDebugContent(String strHtml){
        vHolder.webViewDebug.setWebViewClient(new WebViewDebugClient(vHolder.webViewDebug, new RunnableWebViewDidFinished(vHolder.webViewDebug)));
        vHolder.webViewDebug.loadDataWithBaseURL(null, strHtml, "text/html", "utf-8", null);
    }

    /**
     * Appends one log entry as two table rows, or nothing when a filter rejects it. The search
     * filter runs first, then the module filter, and only kept rows feed the module list, so the
     * list holds only modules that have at least one matching row.
     */
    private void writeHtmlRowContent(SwingStringEx strPageHtml, String backColor, String module, String caller, String function,
                                     String message, String description, SwingMutableBoolean isHeader){


        //Test du cas où il y a une recherche dans un module, on doit d'abord effectuer la recherche à fond
        if (searchString.length() != 0) {
            // A row is kept when the search text is found in any of the five fields; it is dropped
            // only when every indexOf returns -1.
            if (SwingStringEx.indexOf(searchString, module, true) == -1
                    && SwingStringEx.indexOf(searchString, caller, true) == -1
                    && SwingStringEx.indexOf(searchString, function, true) == -1
                    && SwingStringEx.indexOf(searchString, message, true) == -1
                    && SwingStringEx.indexOf(searchString, description, true) == -1)
                return;
        }
        if (selectedModule.length() != 0) {
            // The module must equal selectedModule exactly, character by character.
            if (!module.contentEquals(selectedModule))
                return;
        }

        //La liste des modules doit être définie si qu'on le veut.
        if (moduleListLoadingNeeded) {
            // Each kept row posts its module name to the UI thread. The duplicate check runs
            // there, so a name is added once however many rows carry it, and names from a replaced
            // build are ignored.
            final Thread buildThread = Thread.currentThread();
            final String moduleName = module;
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((buildThread == debugLoadThread) && (vHolder.comboModule.getItems().getIndexForItemWithKey(moduleName) == -1)) {
                        vHolder.comboModule.getItems().addItem(moduleName);
                    }
                }
            });
        }

        //Insertion de la ligne de séparation
        if (isHeader.getValue() == false) {
        // The separator row has the same number of cells as the header: three without a module
        // filter, two with one.
        strPageHtml.innerAppend(String.format("<tr height=\"6\" style=\"background-color: %s;\">", separatorColor));
            if (selectedModule.length() == 0)
                strPageHtml.innerAppend(String.format("<td style=\"border: 1px solid %s;\"></td>", separatorColor));
            strPageHtml.innerAppend(String.format("<td style=\"border: 1px solid %s;\"></td><td style=\"border:1px solid %s;\"></td>", separatorColor, separatorColor));
            strPageHtml.innerAppend("</tr>");
        }

        //Première ligne
        strPageHtml.innerAppend(String.format("<tr style=\"background-color: %s;\">", backColor));
        // The module cell and the description cell span both rows of the entry, so the second row
        // holds only the message cell under "caller => function".
        if (selectedModule.length() == 0)
            strPageHtml.innerAppend(String.format("<td rowspan=\"2\" style=\"border: 1px solid white; font-weight: bold;\">%s</td>", module));

        // Description and message are escaped by clearHtmlString; module, caller and function are
        // inserted as they are.
        strPageHtml.innerAppend(String.format("<td style=\"border: 1px solid white;\">%s => <i>%s</i></td><td rowspan=\"2\" style=\"border: 1px solid white;\">%s</td>", caller, function, clearHtmlString(description)));
        strPageHtml.innerAppend("</tr>");

        //Deuxième ligne
        strPageHtml.innerAppend(String.format("<tr style=\"background-color: %s;\">", backColor));
        strPageHtml.innerAppend(String.format("<td style=\"border: 1px solid white;\">%s</td>", clearHtmlString(message)));
        strPageHtml.innerAppend("</tr>");

        // Cleared after the first written row, so every later entry is preceded by a separator
        // row.
        isHeader.setValue(false);
    }


    /**
     * Matches the level exactly and case-sensitively; for example "WARN" gives warningColor, while
     * "warn", "" or any other text gives defaultColor.
     */
    private String getBackgroundColor(String strLevel){

        if (strLevel.contentEquals("INFO"))
            return infoColor;
        else if(strLevel.contentEquals("WARN"))
            return warningColor;
        else if(strLevel.contentEquals("ERROR"))
            return errorColor;
        return defaultColor;
    }

    /**
     * Turns plain text into HTML cell content: angle brackets become entities and every line
     * ending becomes a line break; null gives "".
     */
    private String clearHtmlString(String strTextToClear){

        if (strTextToClear != null) {
            strTextToClear = SwingStringEx.replace(strTextToClear, "<", "&lt;");
            strTextToClear = SwingStringEx.replace(strTextToClear, ">", "&gt;");

            // "\r\n" is replaced before the lone "\r" and "\n", so a Windows line ending yields
            // one break, not two; for example "a\r\nb" becomes "a<br />b".
            strTextToClear = SwingStringEx.replace(strTextToClear, "\r\n", "<br />");
            strTextToClear = SwingStringEx.replace(strTextToClear, "\r", "<br />");
            strTextToClear = SwingStringEx.replace(strTextToClear, "\n", "<br />");
            return strTextToClear;
        }
        return "";
    }

    /**
     * Lists the files in the "SwingDebug" documents folder. Returns null when getFiles gives null,
     * otherwise the array sorted by last modification time.
     */
    private File[] getNewestDebugFiles(){

        File[] debugFiles = SwingFile.getFiles(SwingFile.pathInDocumentsWithFolderName("SwingDebug", appliData.getApplication(), getContext()));
        if (debugFiles != null) {
            //Tri par date de dernière modification croissante
            Arrays.sort(debugFiles, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    // Wrapping the long times in Date compares them numerically; equal times give
                    // 0, leaving those files in the order the stable sort received them.
                    return new Date(file1.lastModified()).compareTo(new Date(file2.lastModified()));
                }
            });
        }
        return debugFiles;
    }

    /**
     * Rebuilds the file combo from disk. Callers raise isInit around it, because clearing and
     * refilling the items can change the combo's value.
     */
    private void loadFileListCombo(){

        vHolder.comboFichier.getItems().clearAllItems();
        // The empty first entry is the "no file" choice; selecting it renders a header-only page.
        vHolder.comboFichier.getItems().addItem("");        //Premier item vide..

        File[] debugFiles = getNewestDebugFiles();
        if (debugFiles != null) {
            for (File debugFile : debugFiles) {
                // Each entry carries the absolute path and the file name shown to the user; the
                // selected value is what loadDebugHtmlContent passes to SwingFile.
                vHolder.comboFichier.getItems().addItem(debugFile.getAbsolutePath(), SwingFile.fileNameWithFilePath(debugFile.getAbsolutePath()));
            }
        }
        vHolder.comboFichier.refreshCollectionDisplay();
        vHolder.btSupprFichiers.setEnabled(vHolder.comboFichier.getItems().size() > 0);
    }
    //[Fin Affichage Contenu Fichiers]



    //Section dédiée aux requêtes contre la base de données
    //-----------------------------------------------------
    private void loadQueryHtmlContent(){

        //Utilisation d'une mémoire intermédiaire pour optimiser l'affichage
        SwingStringEx strPageHtml = new SwingStringEx("", 10 * 1024);

        //Résultat de la requête
        strPageHtml.innerAppend("<html><body style=\"padding: 0; margin: 0; background-color: black;\">");
        // An empty query skips execution and produces only the empty body.
        if (vHolder.txtRequete.getText().toString().length() > 0) {

            //Traduction à effectuer
            String strTraduite = appliData.getTranslator().getTranslatedString(vHolder.txtRequete.getText().toString());

            SwingDataTable dataTable = null;
            SwingDatabaseQuery dataQuery = null;

            // Execution failures are reported in an info message and leave dataTable null. The
            // finally block closes and releases the query whether or not it succeeded.
            try {
                dataQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(strTraduite);
                if (dataQuery != null) {
                    dataTable = dataQuery.executeAdapterQuery();
                }
            } catch (Exception exSQL) {
                SwingMessageBox.showInfoMessage("loadQueryHtmlContent", SwingDebug.getExceptionShortMsg(exSQL), appliData.getActivity(), false);
            } finally {
                if (dataQuery != null) {
                    dataQuery.closeQuery();
                    dataQuery.dealloc();
                }
            }

            //Résultat !
            if (dataTable != null) {

                strPageHtml.innerAppend("<table width=\"100%\" cellpadding=\"4\" style=\"border-spacing: 0 0; font-family: Helvetica;\">");
                strPageHtml.innerAppend(String.format("<tr style=\"background-color: %s; text-align: center; color: %s; font-weight: bold;\">", headerBackgroundColor, headerTextColor));

                //On affiche l'entête de la table
                for (SwingDataColumn column : dataTable.columns) {
                    strPageHtml.innerAppend(String.format("<td style=\"border: 1px solid white;\">%s</td>", column.getColumnName()));
                }
                strPageHtml.innerAppend("</tr>");
                for (SwingDataRow row : dataTable.rows) {
                    // Every data row uses the same fixed background, whatever its content.
                    strPageHtml.innerAppend(String.format("<tr style=\"background-color: %s;\">", "CCCCCC"));
                    for (SwingDataColumn column : dataTable.columns) {
                            try {
                                // Blob columns show "byte[]" when the field is not null and ""
                                // when it is null; every other type shows its string value, with
                                // "" as the fallback.
                                strPageHtml.innerAppend(String.format("<td style=\"border: 1px solid white;\">%s</td>",
                                                        (column.getColumnDataType() == SwingDbDataType.Blob) ?
                                                        (row.fieldIsNullByName(column.getColumnName())) ? "" : "byte[]" :
                                                        row.fieldValueAsStringByName(column.getColumnName(), "")));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                    }
                    strPageHtml.innerAppend("</tr>");
                }
                strPageHtml.innerAppend("</table>");
            }
        }

        strPageHtml.innerAppend("</body></html>");
        final String strHtml = strPageHtml.getText().toString();
        strPageHtml.reset();

        // No staleness check here: every query run posts its page, so with two runs in flight the
        // last to finish wins.
        appliData.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadWebViewQueryContent(strHtml);
            }
        });
    }

    private void loadWebViewQueryContent(String strHtml){
        vHolder.webViewRequete.setWebViewClient(new WebViewDebugClient(vHolder.webViewRequete, new RunnableWebViewDidFinished(vHolder.webViewRequete)));
        vHolder.webViewRequete.loadDataWithBaseURL(null, strHtml, "text/html", "utf-8", null);
    }

    //SwingControlEditionListener
    //---------------------------
    @Override
    public void editionDidFinish(boolean ok) {

        // The base class handling runs first for every edition, whatever the result.
        super.editionDidFinish(ok);
        if (ok) {
            if ((ceTableSelection != null) && (ceTableSelection.getValue() != null)){
                vHolder.txtRequete.setText(String.format("SELECT * FROM %s", ceTableSelection.getValue()));
                ceTableSelection.setValue(null);
            }
        }

    }

    @Override
    public void editionDidStart() {

    }
    //[Fin SwingControlEditionListener]


    private class RadioButtonAffichageChanged implements RadioGroup.OnCheckedChangeListener {

        /**
         * Shows the row-count controls in session mode, or the file controls in file mode, then
         * always rebuilds the page for the new mode.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (vHolder.radioSession.isChecked()){
                    //Mode d'affichage Session
                    vHolder.lbNbLignes.setVisibility(VISIBLE);
                    vHolder.radioGroupNbLignes.setVisibility(VISIBLE);
                    vHolder.lbFichier.setVisibility(INVISIBLE);
                    vHolder.comboFichier.setVisibility(INVISIBLE);
                    vHolder.btSupprFichiers.setVisibility(INVISIBLE);
                } else if (vHolder.radioFichier.isChecked()){
                    //Mode d'affichage Fichier
                    vHolder.lbNbLignes.setVisibility(INVISIBLE);
                    vHolder.radioGroupNbLignes.setVisibility(INVISIBLE);
                    vHolder.lbFichier.setVisibility(VISIBLE);
                    vHolder.comboFichier.setVisibility(VISIBLE);
                    vHolder.btSupprFichiers.setVisibility(VISIBLE);
                    // The file list is read from disk only while the combo is empty, so later
                    // switches to file mode keep the earlier list; after a delete,
                    // BtSupprFichiersClicked reloads it.
                    if (vHolder.comboFichier.getItems().size() == 0) {

                        // Raised so that loading and selecting index 0 cannot start a build; the
                        // single build then comes from the showDebugResult call at the end.
                        isInit = true;

                        loadFileListCombo();
                        // Index 0 is the empty entry, so entering file mode first shows a
                        // header-only page until a file is picked.
                        vHolder.comboFichier.setSelectedIndex(0);

                        isInit = false;

                    }
            }
            showDebugResult();
        }

    }

    /**
     * Tracks redirects so that the finish callback runs once per completed load and not for each
     * intermediate page of a redirect chain.
     */
    private class WebViewDebugClient extends WebViewClient{

            /**
             * redirect is set when a URL load starts while another is still loading;
             * loadingFinished is false from page start until a finish with no pending redirect.
             */
            private boolean redirect = false;
            private boolean loadingFinished = true;
            private WebView webView;
            private Runnable runnable;

            public WebViewDebugClient(WebView webView, Runnable runnable){
                this.webView = webView;
                this.runnable = runnable;

            }


            /**
             * Every link is loaded in the same WebView and the default handling is cancelled by
             * returning true; a load that starts before the previous one finished is recorded as a
             * redirect.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!loadingFinished) {
                    redirect = true;
                }
                loadingFinished = false;
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingFinished = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // A finish with a pending redirect leaves loadingFinished false and clears the
                // flag, so only the next finish can run the callback.
                if (!redirect) {
                    loadingFinished = true;
                }

                if (loadingFinished && !redirect) {
                    //HIDE LOADING IT HAS FINISHED
                    if (runnable != null)
                        runnable.run();
                } else {
                    redirect = false;
                }

            }

        }

        /**
         * Finish callback bound to one WebView: hides the waiting indicator and message in every
         * case, and refreshes the module combo display only after a debug page when the module
         * list was being rebuilt.
         */
        private class RunnableWebViewDidFinished implements Runnable {

            private WebView webView;

            public RunnableWebViewDidFinished(WebView webView){
                this.webView = webView;
            }

            @Override
            public void run() {

                // moduleListLoadingNeeded is read when the page finishes, so it reflects the
                // latest showDebugResult call rather than the build that produced this page.
                if ((webView == vHolder.webViewDebug) && (moduleListLoadingNeeded)) {

                    // isInit is raised around the refresh so that any value-changed callback it
                    // causes returns at once in showDebugResult instead of starting another build.
                    isInit = true;

                    //Mise à jour de la liste des modules
                    vHolder.comboModule.refreshCollectionDisplay();
                    isInit = false;
                }

                appliData.getShell().getShellMainView().getCurrentView().hideActivityIndicator();
                appliData.getShell().getShellMainView().hideWaitingMessage();
            }
        }


    /**
     * Holds the views found once by registerViews, so later code does not call findViewById again.
     */
    private class ViewHolder{
        SwingButtonAutoBg btnModeDebug;
        SwingButtonAutoBg btnModeRequete;
        RadioButton radioNbLignes50;
        RadioButton radioNbLignes100;
        RadioButton radioNbLignes500;
        RadioButton radioNbLignes1000;

        RadioGroup radioGroupNbLignes;
        RadioGroup radioGroupAffichage;

        RadioButton radioSession;
        RadioButton radioFichier;

        SwingComboBox comboModule;
        SwingComboBox comboFichier;

        SwingButton btSupprFichiers;

        SwingTextBox txtRecherche;
        TextView lbAffichage;
        TextView lbNbLignes;
        TextView lbFichier;
        TextView lbModule;
        TextView lbRecherche;

        WebView webViewDebug;

        //[Section Requête]
        SwingButton btnListeTables;
        SwingButton btnExecRequete;
        SwingTextBoxMultiline txtRequete;
        TextView lbRequete;
        WebView webViewRequete;
        RelativeLayout layRootDebug;
        RelativeLayout layRootRequete;
    }

    //Implémentation pour le bouton listes des tables
    private class BtListesTablesClicked implements  OnClickListener{

        @Override
        public void onClick(View v) {

            if (ceTableSelection == null){
                ceTableSelection = new SwingControlEdition(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgTableSelectionTitle", SwingLanguageKeys.App_mgTableSelection), SwingControlEditionModeType.TableView, true, false, false, false, appliData.getShell().getShellMainView(), appliData.getUITheme());
                ceTableSelection.setListener(SwingDebugView.this);
                ceTableSelection.setItems(new SwingCollection());

                //On charge la liste des tables
                SwingDataTable dataTable;

                String strSQLSelect;
                // The swingV4 flag picks which system table lists the tables; the second query
                // aliases its column to schemaTable.
                if (SwingMobileApplication.swingV4)
                    strSQLSelect = "SELECT schemaTable FROM sw_sys_metaTable ORDER BY schemaTable ASC";
                else
                    strSQLSelect = "SELECT serveurNomTable AS schemaTable FROM sw_sys_dicoentite ORDER BY serveurNomTable ASC";

                SwingDatabaseQuery dataQuery = null;

                // On failure or a null query object dataTable is null and the picker opens empty.
                // Since it is created only once, a failed load is not retried on later clicks.
                try {
                    dataQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(strSQLSelect);
                    if (dataQuery != null) {
                        dataTable = dataQuery.executeAdapterQuery();
                    } else
                        dataTable = null;
                } catch (Exception exSQL){
                    SwingMessageBox.showInfoMessage("BtListesTablesClicked", SwingDebug.getExceptionShortMsg(exSQL), appliData.getActivity(), false);
                    dataTable = null;
                }finally {
                    if (dataQuery != null)
                        dataQuery.closeQuery();
                }

                if (dataTable != null) {
                    for (SwingDataRow row : dataTable.rows) {
                        try {
                            // Rows whose table name field is null are skipped; a row that throws
                            // is logged and the loop goes on with the next row.
                            if (SwingMobileApplication.swingV4){
                                if (!row.fieldIsNullByName("schemaTable"))
                                    ceTableSelection.getItems().addItem(row.fieldValueAsStringByName("schemaTable"));
                            } else {
                                if (!row.fieldIsNullByName("serveurNomTable"))
                                    ceTableSelection.getItems().addItem(row.fieldValueAsStringByName("serveurNomTable"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Reached on every click, including the first, after the picker has been created and
            // filled.
            ceTableSelection.showEdition();
        }
    }

    /**
     * Starts the query on a new thread after showing the waiting indicator; the indicator is
     * hidden by the page-finished callback of the query view once the result page loads.
     */
    private class BtExecRequeteClicked implements  OnClickListener{

        @Override
        public void onClick(View v) {

            if (isInit)
                return;

            appliData.getShell().getShellMainView().getCurrentView().showActivityIndicator();
            appliData.getShell().getShellMainView().showWaitingMessage(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgWaitingMessage", SwingLanguageKeys.App_WaitingMessage), Toast.LENGTH_SHORT);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadQueryHtmlContent();
                }
            }).start();
        }
    }

    /**
     * After confirmation, deletes the debug files, reports a failed deletion, reloads the file
     * combo with isInit raised, then rebuilds the page once with isInit cleared.
     */
    private class BtSupprFichiersClicked implements OnClickListener{

        @Override
        public void onClick(View v) {

            // Proceeds only when the question dialog returns 1; any other result leaves the files
            // and the display as they are.
            if (SwingMessageBox.showQuestionMessage( appliData.getApplicationParams().getParamWithCode("Main.CompanyName"),
                    SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgDeleteFilesConfirm", SwingLanguageKeys.App_mgDeleteFilesConfirm),
                    SwingLanguage.getInstance().getTextWithKey("Gen_Oui", SwingLanguageKeys.App_Yes), SwingLanguage.getInstance().getTextWithKey("Gen_Non", SwingLanguageKeys.App_No),
                    getContext()) == 1) {

                //Suppression des fichiers de debug
                if (!debug.deleteFiles(appliData.getApplication(), getContext())){
                SwingMessageBox.showInfoMessage("SwingDebug", SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgDeleteFilesError",SwingLanguageKeys.App_mgDeleteFilesError), appliData.getActivity(), false);
            }
            // The file list and the rebuild run only inside the confirmed branch, even when the
            // deletion reported a failure, so the combo always matches what is left on disk.
            isInit = true;
            loadFileListCombo();
            isInit = false;
            showDebugResult();

            }
        }
    }


}
