/*
 * Plays a configured form inside a RelativeLayout. Loading runs as a chain in init: the function
 * record, the data table and the row being edited, the first model whose activation test passes,
 * and then the controls and tab pages built by the tab collection view. The shell's script manager
 * runs the model's open, activate, tab-change, control-event and close scripts. Those scripts call
 * back into the public helpers below, most of which look a control up by label in
 * controlCollection and forward the call to it. isFormUpdated, formUserAction and playerState
 * together decide whether closing asks to save, saves, or simply closes. isFormInInitMode mutes
 * event handling while the form is being built.
 */
package oblaVex.swingStudioPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.http.util.TextUtils;
import org.threeten.bp.LocalDateTime;

import telroRo.SwingInputControlType;
import telroRo.swingButton.forms.SwingButton;
import telroRo.swingButtonAutoBg.SwingButtonAutoBg;
import telroRo.swingButtonBar.forms.SwingButtonBar;
import telroRo.swingCalendar.forms.SwingCalendarViewV4;
import telroRo.swingChart.classes.SwingChartDrawTextParam;
import telroRo.swingChart.forms.SwingChart;
import telroRo.swingCheckBox.forms.SwingCheckBox;
import telroRo.swingComboBox.classes.SwingComboBoxSelectionModeType;
import telroRo.swingComboBox.forms.SwingComboBox;
import telroRo.swingDateTimePicker.classes.SwingDateTimePickerSelectionModeType;
import telroRo.swingDateTimePicker.forms.SwingDateTimePicker;
import telroRo.swingDynamicFields.forms.SwingDynamicFields;
import telroRo.swingFlowLayoutV4.forms.SwingFlowLayoutOrientationType;
import telroRo.swingFlowLayoutV4.forms.SwingFlowLayoutV4;
import telroRo.swingLabel.forms.SwingLabel;
import telroRo.swingLayers.classes.SwingLayersMagnetPosition;
import telroRo.swingLayers.forms.SwingLayerAnimation;
import telroRo.swingLayers.forms.SwingLayers;
import telroRo.swingMapV4.classes.SwingMapLocation;
import telroRo.swingMapV4.classes.SwingMapsRoute;
import telroRo.swingMapV4.forms.SwingMap;
import telroRo.swingMultiSelectView.forms.SwingMultiSelectView;
import telroRo.swingNumericUpDown.forms.SwingNumericUpDown;
import telroRo.swingPictureBox.classes.SwingImageViewTouchBase;
import telroRo.swingPictureBox.forms.SwingPictureBox;
import telroRo.swingRichTextEditor.forms.SwingRichTextDisplayView;
import telroRo.swingShellNodeControl.forms.SwingShellNodeControl;
import telroRo.swingTextBox.forms.SwingTextBox;
import telroRo.swingTextBoxMultiline.forms.SwingTextBoxMultiline;
import telroRo.swingTimer.forms.SwingTimer;
import telroRo.swingTreeView.forms.SwingTreeView;
import telroRo.swingUniSearchControl.forms.SwingUniSearchControl;
import telroRo.swingVideoPlayer.SwingVideoPlayerView;
import telroRo.swingWebBrowser.forms.SwingWebBrowser;

import swingMain.classes.SwingAppliData;

import oblaVex.swingComparison.SwingComparison;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingNavigationController.SwingNavigationBarButtonView;
import oblaVex.swingNavigationController.SwingNavigationBarView;
import oblaVex.swingScript.SwingScriptTokenCouple;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.forms.swingShellNotificationBar.SwingShellNotificationBar;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import oblaVex.swingShell.swingShellScriptManager.SwingShellScriptManagerItemType;
import oblaVex.swingStudioPlayer.swingStudioPlayerControl.SwingStudioPlayerControlCollection;
import oblaVex.swingStudioPlayer.swingStudioPlayerControl.SwingStudioPlayerControlEventListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerControl.SwingStudioPlayerControlEventType;
import oblaVex.swingStudioPlayer.swingStudioPlayerControl.SwingStudioPlayerControlItem;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlAdd;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlBackColor;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlChangeAlignment;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlEnabled;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlFillComboSql;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlFillComboText;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlForeColor;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlOptions;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlSetComboIdx;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlSetFocus;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlSetImage;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlSetValue;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlVisible;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIFormSetTabPage;
import oblaVex.swingStudioPlayer.swingStudioPlayerModel.SwingStudioPlayerModelConfig;
import oblaVex.swingStudioPlayer.swingStudioPlayerTab.SwingStudioPlayerTabCollectionListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerTab.SwingStudioPlayerTabCollectionView;
import oblaVex.swingStudioPlayer.swingStudioPlayerTab.SwingStudioPlayerTabItemView;
import oblaVex.swingStudioPlayer.swingStudioPlayerTab.SwingStudioPlayerTabPagePosition;
import oblaVex.swingStudioPlayer.swingStudioPlayerTab.SwingStudioPlayerTabPageStyle;
import oblaVex.swingStudioPlayer.swingStudioPlayerTab.SwingStudioPlayerTabSelectorListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerTab.SwingStudioPlayerTabSelectorView;
import oblaVex.swingUniSearch.forms.SwingUniSearchView;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchSelect;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayColumnDefinition;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUniSearchExtendedTagData;
import oblaVex.swingUtils.swingUIComponents.swingAskDialog.SwingAskDialog;
import oblaVex.swingUtils.swingUIComponents.swingAskDialog.SwingAskDialogListener;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Registered as the tab collection's listener, the selector's listener and the control event
 * listener of every tab it creates, so tab scrolling and all control events come back here. Only
 * tabScrollViewVisibilityDidChange and controlEventDidOccurred do any work; the other tab
 * callbacks are empty.
 */
public class SwingStudioPlayerView  extends RelativeLayout implements SwingStudioPlayerTabSelectorListener, SwingStudioPlayerTabCollectionListener, SwingStudioPlayerControlEventListener {

    /**
     * View ids assigned to the tab collection and the tab selector so that RelativeLayout rules
     * can place one against the other. loadControlsAndTabsForCurrentFormModel anchors the tabs
     * BELOW or ABOVE ID_SELECTOR, so both views must keep these ids.
     */
    private static final int ID_TABS = 1;
    private static final int ID_SELECTOR = 2;

    /**
     * Module and caller tags written to the debug log; TAG_CALLER is also the title passed to
     * every info message box shown from this view.
     */
    private final String TAG_MODULE = "StudioPlayer";
    private final String TAG_CALLER = "StudioPlayerView";

    /**
     * Layout given by the first constructor. init adds it as the only child when no function ID is
     * supplied, instead of loading a form.
     */
    private LinearLayout externalLayout = null;
    /**
     * May be null. When listener is null, the navigation button handlers and exitScriptDidFinish
     * act on this bar directly, calling its back action or re-enabling it.
     */
    private SwingNavigationBarView navigationBar = null;

    /**
     * Client told when the enter or exit script finishes and when a navigation button approves
     * closing. When it is null, the view uses the navigation bar or the shell to close itself.
     */
    private SwingStudioPlayerListener listener = null;
    /**
     * Told once, at the very end of init, that loading is over, whether or not a form was loaded.
     */
    private SwingStudioPlayerViewListener viewListener = null;

    /**
     * Records which navigation button started closing. Unknown makes requestForViewClosingAllowed
     * ask the user whether to save, Validate makes it save, and Cancel closes without saving.
     */
    private SwingStudioPlayerUserActionEnum formUserAction = SwingStudioPlayerUserActionEnum.Unknown;
    /**
     * None while closing has not been approved. ReadyForClosing lets a later
     * requestForViewClosingAllowed return true without running the exit script or the save again.
     */
    private SwingStudioPlayerStateType playerState = SwingStudioPlayerStateType.None;

    /**
     * Created only when a model was activated, and set back to null by release. Helpers that
     * dereference it directly therefore need a loaded form.
     */
    private SwingStudioPlayerTabCollectionView tabCollection = null;
    private SwingStudioPlayerTabSelectorView tabSelectorView = null;
    /**
     * True during init and from runEnterScript until enterScriptDidFinish. While it is set,
     * control events are only logged, and tab changes neither update the names nor run the
     * tab-change script.
     */
    private boolean isFormInInitMode = false;
    /**
     * Set by controlEventDidOccurred when an editable control changes value, and cleared by
     * formSaveDataWithRequiredFieldTest after a successful save. Closing tries to save or asks to
     * save only while it is true.
     */
    private boolean isFormUpdated = false;
    /**
     * Read from the ReadOnlyMode function parameter and handed to the tab collection.
     * requestForViewClosingAllowed honours it only when swingV4 is off.
     */
    private boolean readOnlyMode = false;

    /**
     * currentTabPageName starts as the DefaultTabPage parameter. It becomes the first tab's name
     * when that default cannot be shown, and it follows tab changes and formSetTabPage.
     * previousTabPageName holds the page that was current before the last scroll-driven change.
     */
    private String previousTabPageName = null;
    private String currentTabPageName = null;
    private String defaultTabPage = null;

    /**
     * Working table name read from the function record. Null means the function has no table:
     * loading succeeds without a row, and the save and save-question steps are skipped.
     */
    private String dataTableName = null;
    /**
     * The single row the form edits. It is either read by primary key from the generic table or
     * appended to it as a new row.
     */
    private SwingDataRow currentDataRow = null;
    /**
     * Key value taken from the ligne_ID or row_ID parameter. Null selects add mode in
     * loadGenericTableData.
     */
    private String currentDataRowLine_ID = null;
    /**
     * True when currentDataRow was newly appended rather than loaded.
     */
    private boolean currentDataRowAddMode = false;
    private SwingAppliData appliData = null;
    private SwingDbGenericTable genericTable = null;
    /**
     * Every control of the activated model, indexed by label. It is built together with
     * tabCollection, and the script helpers query it.
     */
    private SwingStudioPlayerControlCollection controlCollection = null;

    private SwingFunctionParam functionParam = null;
    private SwingStudioPlayerTabPageStyle tabPageStyle;

    /**
     * Identifiers read from the function record and from the activated model. formmodele_ID keys
     * the hidden-field and control queries. The script IDs name the scripts run at open,
     * activation, close and tab change; null or empty means that script is not run.
     */
    private String formfonction_ID = null;
    private String formmodele_ID   = null;
    private String formscript_ID_Open = null;
    private String formscript_ID_Close = null;
    private String formscript_ID_Activate = null;
    private String formscript_ID_TabChange = null;
    /**
     * Designer width and height from the model's display record, converted with dpValueOf. The tab
     * collection receives it as a reference size.
     */
    private Point designerDefaultSize = null;

    /**
     * Subview that hosts this player. It is passed to every script run, and its notification bar
     * is refreshed by the shell node helpers.
     */
    private SwingShellSubView shellSubView = null;

    /**
     * Item and type of the latest control event handled outside init mode. controlGetValue and
     * controlGetName read the item, and eventScriptDidFinish uses both to send a script result
     * back to the unisearch that raised it.
     */
    private SwingStudioPlayerControlItem lastControlEvent = null;
    private SwingStudioPlayerControlEventType lastControlEventType;
    /**
     * Text box that last gained focus, set by controlGotFocus or controlSetFocus. It is the only
     * box controlRemoveFocus can clear.
     */
    private SwingTextBox lastTextBoxFocused = null;
    private SwingDebug debug = null;

    /**
     * True for the external-layout constructor and false for the plain function constructor.
     * Combined with the Weavy design, it makes the tab collection get explicit margins.
     */
    private boolean popover;

    /**
     * Question dialog used when a modified form is closed with no button recorded. The user's
     * answer is handled by SaveDialogListener, which performs the close.
     */
    SwingAskDialog           saveMessageBox = null;

    /**
     * Where the tab selector sits. With the Weavy design, Bottom puts the selector at the parent
     * bottom and the tabs above it, and any other value puts the selector under the navigation bar
     * and the tabs below it. Without that design the selector is always at the bottom.
     */
    private SwingStudioPlayerTabPagePosition tabPagePosition;

    /**
     * Shows the given external layout instead of loading a function, because the function ID
     * passed on is null. popover is set true.
     */
    public SwingStudioPlayerView(Context context, SwingStudioPlayerViewListener viewListener,
                                 LinearLayout externalLayout,
                                 SwingNavigationBarView navigationBar, SwingAppliData appliData,
                                 SwingFunctionParam functionParams, SwingShellSubView internalView) {
        super(context);
        // Calls the void method below that shares the class name; it is not another constructor.
        // The view itself is already built by super(context) when loading starts.
        SwingStudioPlayerView(context, viewListener, null, externalLayout,
                navigationBar, appliData, functionParams, internalView, true);
    }

    /**
     * Loads the form of the given function ID with popover false.
     */
    public SwingStudioPlayerView(Context context, SwingStudioPlayerViewListener viewListener,
                                 String defaultConfFunction_ID,
                                 SwingNavigationBarView navigationBar, SwingAppliData appliData,
                                 SwingFunctionParam functionParams, SwingShellSubView internalView) {
        super(context);
        SwingStudioPlayerView(context, viewListener, defaultConfFunction_ID, null,
                navigationBar, appliData, functionParams, internalView, false);
    }

    /**
     * Same as the previous constructor, but the caller chooses the popover flag.
     */
    public SwingStudioPlayerView(Context context, SwingStudioPlayerViewListener viewListener,
                                 String defaultConfFunction_ID,
                                 SwingNavigationBarView navigationBar, SwingAppliData appliData,
                                 SwingFunctionParam functionParams, SwingShellSubView internalView, boolean popover) {
        super(context);
        SwingStudioPlayerView(context, viewListener, defaultConfFunction_ID, null,
                navigationBar, appliData, functionParams, internalView, popover);
    }

    /**
     * A method, not a constructor, since it declares void. viewListener and popover must be stored
     * before init, because init notifies viewListener and loadControlsAndTabsForCurrentFormModel
     * reads popover.
     */
    public void SwingStudioPlayerView(Context context, SwingStudioPlayerViewListener viewListener,
                                 String defaultConfFunction_ID, LinearLayout externalLayout,
                                 SwingNavigationBarView navigationBar, SwingAppliData appliData,
                                 SwingFunctionParam functionParams, SwingShellSubView internalView, boolean popover) {
        this.viewListener = viewListener;
        this.popover = popover;

        // Charger la fonction, son modele, ses donnees, ses controles et ses onglets
        init(defaultConfFunction_ID, externalLayout, navigationBar, appliData, functionParams, internalView);
    }

    /**
     * Libérer les ressources en cours d'utilisation.
     */
    public void release() {
        // Only the tab collection is released, and its field is cleared so that a second call
        // skips it. The child views are then removed from this layout.
        Log.d("StudioPlayerView", "Release resources ...");
        debug.addDebug(TAG_MODULE, TAG_CALLER, "release", "Release Studio memory ...", "", SwingDebugLogLevel.INFORMATION, getContext());
        if (tabCollection != null) {
            tabCollection.release();
            tabCollection = null;
        }
        removeAllViews();
    }

    /**
     * Structure NavigationBar de l'interface utilisateur Studio.
     * Peut être null.
     * @return
     */
    public SwingNavigationBarView getNavigationBar(){
        return this.navigationBar;
    }

    /**
     * Ecouteur d'evenements du StudioPlayer.
     * @return
     */
    public SwingStudioPlayerListener getListener() {
        return listener;
    }

    /**
     * Ecouteur d'evenements du StudioPlayer.
     * @param listener
     */
    public void setListener(SwingStudioPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Function ID du formulaire actuel.
     * @return
     */
    public String getFormfonction_ID() {
        return formfonction_ID;
    }

    /**
     * Ligne de données actuelle du formulaire actuel.
     * @return
     */
    public SwingDataRow getCurrentDataRow() {
        return currentDataRow;
    }

    /**
     * Mode d'ajout de la ligne de données.
     * @return
     */
    public boolean isCurrentDataRowAddMode() {
        return currentDataRowAddMode;
    }

    /**
     * Identifiant du script de fermeture.
     * @return
     */
    public String getFormscript_ID_Close() {
        return formscript_ID_Close;
    }

    /**
     * Mode lecture seulement.
     * @return
     */
    public boolean isReadOnlyMode() {
        return readOnlyMode;
    }

    public boolean isFormUpdated() {
        return isFormUpdated;
    }

    /**
     * Also used by formSaveDataWithRequiredFieldTest to clear the flag once data has been written.
     */
    public boolean setFormUpdated(boolean isFormUpdated) {
        this.isFormUpdated = isFormUpdated;
        return true;
    }

    public SwingStudioPlayerUserActionEnum getFormUserAction() {
        return formUserAction;
    }

    public void setFormUserAction(SwingStudioPlayerUserActionEnum formUserAction) {
        this.formUserAction = formUserAction;
    }

    public SwingStudioPlayerControlItem getLastControlEvent() {
        return lastControlEvent;
    }

    public String getPreviousTabPageName() {
        return previousTabPageName;
    }

    public String getCurrentTabPageName() {
        return currentTabPageName;
    }

    public boolean formIsInit() {
        return isFormInInitMode;
    }

    /**
     * Setter overload of formIsInit. While the flag is true, controlEventDidOccurred ignores
     * events and runTabChangeScript does nothing.
     */
    public boolean formIsInit(boolean isFormInInitMode) {
        this.isFormInInitMode = isFormInInitMode;
        return true;
    }

	/**
	 * Each loader returns false after showing its own message, and that stops the chain, so the
	 * view can end up with no tabs at all. Exceptions are logged rather than thrown, and the init
	 * flag is cleared and viewListener notified on every path.
	 */
	private void init(String defaultConfFunction_ID, LinearLayout externalLayout, 
            SwingNavigationBarView navigationBar, SwingAppliData appliData,
            SwingFunctionParam functionParams, SwingShellSubView internalView) {
		
        // appliData and the subview are stored first because every loader and the save dialog read
        // them.
        this.appliData = appliData;
        shellSubView = internalView;

        // Initialiser la fenetre StudioPlayer (DEBUT)

        functionParam = functionParams;
        this.navigationBar = navigationBar;

        this.formfonction_ID = defaultConfFunction_ID;
        
        this.externalLayout = externalLayout;

        // Initialiser debug
        SwingMobileApplication application = (SwingMobileApplication) appliData.getActivity().getApplicationContext();
        // The debug logger comes from the application object, so appliData's activity must belong
        // to a SwingMobileApplication.
        debug = application.getDebug();
        
        // Init mode stays on until the end of this method, so events raised while controls are
        // built only reach the debug log. The tab names are reset here, and processFunctionParams
        // may then set them to the default tab.
        isFormInInitMode = true;
        formUserAction = SwingStudioPlayerUserActionEnum.Unknown;
        previousTabPageName = "";
        currentTabPageName = "";
        playerState = SwingStudioPlayerStateType.None;

        // The save dialog and its listener are created before any loading, so saveMessageBox
        // exists once init has passed this point, even when the form itself failed to load.
        saveMessageBox = new SwingAskDialog(this.appliData, this);

        saveMessageBox.setListener(new SaveDialogListener());

        // 1- paramètres
        processFunctionParams();
        // 2- chargement des données de la fonction, de la table de données, du modèle et des contrôles / onglets d'interface
        if (defaultConfFunction_ID != null) {
            // Chargement de la configuration de la fonction
            try {
                // processFunctionParams has already set currentDataRowLine_ID, readOnlyMode and
                // defaultTabPage, which the row loader and tab loading read. Each nested step
                // below runs only if the previous one returned true.
                if (loadFormFunctionData(defaultConfFunction_ID)) {

                    // Chargement de la table de donnees associee si necessaire
                    if (loadGenericTableData()) {

                        // Traiter les parametres d'entree de la fonction
                        if (functionParam != null && currentDataRow != null && genericTable != null) {
                            // Function parameters are copied into the row only once it exists.
                            // Because default filling writes only null fields, these parameter
                            // values are not overwritten by hidden-field defaults, and they
                            // already take part in model activation.
                            functionParam.setParamInDataRow(currentDataRow);
                        }

                        // Chargement des informations du modele
                        if (loadActivatedModelForCurrentFormFunction()) {
                            // initialiser les champs avec leurs valeurs par defaut si necessaire
                            processInitializationFields();
                            // Chargement des controles et tabs d'interface pour le modele
                            loadControlsAndTabsForCurrentFormModel();
                        }
                    }
                }
            } catch (Exception e) {
                // Query or conversion errors end loading with no message to the user. Only the
                // debug log and the stack trace record them.
                debug.addDebug(TAG_MODULE, TAG_CALLER, "init", "Initialisation error", SwingDebug.getExceptionShortMsg(e),
                        SwingDebugLogLevel.ERROR, getContext());
                e.printStackTrace();
            }
        }
        else{
            // Afficher le layout externe s'il est fourni
            if (externalLayout != null){
                // With no function ID the external layout is the whole content, and no model,
                // controls or tabs are loaded.
                addView(externalLayout);
            }
        }

        // Initialiser la fenetre StudioPlayer (FIN)

        isFormInInitMode = false;

        // Called at the end of every path, including failed loads, so the listener cannot assume a
        // form exists.
        if(viewListener != null)
            viewListener.studioPlayerViewWasInit(this);
    }

    /**
     * Configuration des champs specifiques pour initialiser les valeurs par defaut.
     */
    private void processInitializationFields() throws Exception {

        String columnName = null;
        String defaultValue = null;

        // Without a data table or a row there is nothing to fill, and the method returns before
        // querying.
        if (genericTable == null || currentDataRow == null) {
            return;
        }

        String query = "";

        // 1- recuperer les champs qui ont une valeur par defaut dans la table de configuration
        if (SwingMobileApplication.swingV4) {
            // Both schema variants alias their result to schemaColumn and defaultValue for the
            // hidden fields of the activated model, keyed by formmodele_ID. This lets the loop
            // below work unchanged on either schema.
            query = "SELECT d.schemaColumn, c.defaultValue FROM "+appliData.getDatabase().getConfigSchemaName()+
                    "sw_data_confHiddenField AS c, sw_sys_metaColumn AS d WHERE c.metaColumn_ID = d.metaColumn_ID AND c.confmodel_ID = ?";
        } else {
            query = "SELECT d.serveurNomChamp AS schemaColumn, c.valeurDefaut AS defaultValue FROM sw_data_formchampcache " +
                    "AS c, sw_sys_dicochamp AS d WHERE c.dicochamp_ID = d.dicochamp_ID AND c.formmodele_ID = ?";
        }

        SwingDatabase database = appliData.getDatabase();

        // The model ID is bound as a parameter; executeAdapterQuery reads all matching rows into a
        // table at once.
        SwingDatabaseQuery queryDb = database.databaseQueryFactoryWithQuery(query, formmodele_ID);
        SwingDataTable table = queryDb.executeAdapterQuery();

        // 2- remplir la ligne de données avec les valeurs par defaut
        if (table != null && table.rows.size() > 0) {
            for (SwingDataRow row : table.rows) {
                columnName = row.fieldValueAsStringByName("schemaColumn", "");
                defaultValue = row.fieldValueAsStringByName("defaultValue", "");
                if (columnName.length() > 0 && defaultValue.length() > 0) {
                    // A default is written only when it names a real column of the working table
                    // and the row's field is still null, and only after translation. Fields
                    // already filled by the loaded record or by a function parameter keep their
                    // values.
                    if (genericTable != null && genericTable.getTable().columns.columnNameIsValid(columnName) &&
                            currentDataRow.fieldIsNullByName(columnName)) {
                        currentDataRow.setFieldValueByName(columnName, appliData.getTranslator().getTranslatedString(defaultValue));
                    }
                }
            }
        }
    }


    // Initialisation du NavigationBar ------------------------------------------------------------------------
	
	/**
	 * Masque le bouton de retour du navigationBar.
	 * Ajoute des boutons texte a gauche et a droite si necessaire.
	 * @param title
	 * @param leftButtonText
	 * @param rightButtonText
	 */
	public void initNavigationBar(String title, String leftButtonText, String rightButtonText)
	{
        // Supprimer le bouton de retour du NavigationBar
		navigationBar.setButtonVisibility(GONE, "BT_SHELL_BACK");
		
		// créer l'élément de bouton à gauche
		final SwingNavigationBarButtonView leftButtonView = new SwingNavigationBarButtonView(appliData.getUITheme(),
		        "Button", SwingNavigationBarButtonView.SwingNavigationBarButtonType.TEXT,
                appliData.getShell().getShellMainView().isLandscapeMode(), getContext());

        // Associer un evenement aux zones gauche et droite
		navigationBar.getLeftZone().setOnClickListener(
		new OnClickListener() {
			// The whole left zone, not just the button, triggers the cancel handler.
			@Override public void onClick(View v) {
				leftButtonDidClick();
			}
		});

        // The whole right zone triggers the validate handler.
        navigationBar.getRightZone().setOnClickListener(
                new OnClickListener() {
                    @Override public void onClick(View v) {
                        rightButtonDidClick();
                    }
                });

		// Ajouter le code de bouton du NavigationBar
		leftButtonView.setButtonCode("BT_STUDIOPLAYER_CANCEL");

		// Modifier le texte du bouton
		leftButtonView.setButtonText(leftButtonText);
		// Wrapping lets longer translated captions fit in the bar.
		leftButtonView.wrapText(true);

		// Ajouter l'évènement de bouton tactile
		leftButtonView.getEventManager().addTarget(new Callable<Object>() {
			// The button's event manager also runs the cancel handler; the callable's return value
			// is not used.
			@Override public Object call() throws Exception {
				leftButtonDidClick();
				return null;
			}                       
		});

		// Ajouter l'élément sur la zone de gauche
		navigationBar.addLeftZoneView(leftButtonView);

		// Afficher le bouton si un texte est present
		if(leftButtonText != null && leftButtonText.length() > 0)
			leftButtonView.setVisibility(View.VISIBLE);
		else
			leftButtonView.setVisibility(View.GONE);

		// creer l'element de bouton a droite
		final SwingNavigationBarButtonView rightButtonView = new SwingNavigationBarButtonView(appliData.getUITheme(),
		        "Button", SwingNavigationBarButtonView.SwingNavigationBarButtonType.TEXT,
                appliData.getShell().getShellMainView().isLandscapeMode(), getContext());

		// Ajouter le code de bouton a droite
	    rightButtonView.setButtonCode("BT_STUDIOPLAYER_VALIDATE");

        // Modifier le texte du bouton
        rightButtonView.setButtonText(rightButtonText);
        // Same wrapping as the cancel button.
        rightButtonView.wrapText(true);

		// Ajouter l'evenement de bouton tactile
		rightButtonView.getEventManager().addTarget(new Callable<Object>() {
			// Registered on the validate button's event manager; the return value is not used.
			@Override public Object call() throws Exception {
				rightButtonDidClick();
				return null;
			}                       
		});
		
		// Ajouter l'element sur la zone de droite
		navigationBar.addRightZoneView(rightButtonView);

		// Afficher le bouton si un texte est present
		if(rightButtonText != null && rightButtonText.length() > 0){
			// When a validate button is shown and the Weavy design is active, the cancel button is
			// restyled with a fixed background and text color.
			rightButtonView.setVisibility(View.VISIBLE);

            if (appliData.getUITheme().isDesignWeavy()) {
                leftButtonView.setBgColor("F9622420");
                leftButtonView.setButtonTextColor(SwingConvert.stringToUIColor("F96224"));
            }
        }
		else
			rightButtonView.setVisibility(View.GONE);

		// Afficher le titre s'il est indique
		if(title.length() > 0)
            navigationBar.setTitle(title);
	}
	
	/**
	 * L'utilisateur a clique sur le bouton gauche.
	 * Executer le script de validation.
	 * Appliquer la sauvegarde dans la base de donnees si necessaire.
	 * Informer la classe cliente que la sortie est autorisee ou non.
	 */
	private void leftButtonDidClick()
	{
		// Cancel is recorded before the closing check. requestForViewClosingAllowed asks the user
		// only for Unknown and saves only for Validate, so a cancel never saves.
		formUserAction = SwingStudioPlayerUserActionEnum.Cancel;

		// When closing is allowed, the listener decides what happens next; without a listener the
		// navigation bar's back action runs. When closing is refused, nothing more happens here.
		if(requestForViewClosingAllowed())
         {
             if(listener != null)
                 listener.exitScriptDidFinish(this, true);
             else
                 navigationBar.onBackButtonClick();
         }
    }
	
	/**
	 * L'utilisateur a clique sur le bouton droit.
	 * Executer le script de validation.
	 * Appliquer la sauvegarde dans la base de donnees si necessaire.
	 * Informer la classe cliente que la sortie est autorisee ou non.
	 */
	private void rightButtonDidClick()
	{
		// Validate makes requestForViewClosingAllowed save the row when the form was modified, and
		// move to ReadyForClosing if the save succeeds.
		formUserAction = SwingStudioPlayerUserActionEnum.Validate;

		boolean closingAllowed = requestForViewClosingAllowed();

        // Closing proceeds only if the exit script and the save, when one is needed, both
        // succeeded.
        if(closingAllowed) {
            if (listener != null)
                listener.exitScriptDidFinish(this, closingAllowed);
            else
                navigationBar.onBackButtonClick();
        }
	}
	
	// Chargement des Données de configuration ------------------------------------------------------------------------
	
	/**
	 * Charger les donnees de configuration permettant de travailler sur la fonction par defaut.
	 * @param formfonctionID
	 * @return
	 */
	private boolean loadFormFunctionData(String formfonctionID)
	{
		// 1 : recuperation des donnees de la fonction
		// 2 : verifier si la fonction est dynamique
		// 3 : recuperer le nom de la table de travail
		// 4 : Renvoyer true si aucun probleme n'a eu lieu
		
		// Initialiser la fonction de retour
		boolean isFunctional = false;
		
		// 1 : recuperation des donnees de la fonction
		if (formfonctionID != null && formfonctionID.length() > 0)
		{
            // The query is chosen by schema version. Both variants alias their columns to label,
            // functionName, tableName and designer; only the swingV4 variant also returns
            // translationKey.
            SwingDatabaseQuery databaseQuery = null;

            if (SwingMobileApplication.swingV4) {
                databaseQuery = appliData.getDatabase().databaseQueryFactoryWithQuery("SELECT label, functionName, tableName, designer, translationKey FROM " +
                        appliData.getDatabase().getConfigSchemaName() + "sw_data_confFunction WHERE conffunction_ID = ?1", formfonctionID);
            } else {
                databaseQuery = appliData.getDatabase().databaseQueryFactoryWithQuery("SELECT libelle AS label, nomFonction AS functionName, " +
                        "nomTable AS tableName, designer FROM sw_data_formfonction WHERE formfonction_ID = ?1", formfonctionID);
            }

			// Only a function whose designer value is 2 is accepted. A null designer reads as -1
			// and is refused with a message that ends with the function's label or, when the label
			// is null, its ID.
			if (databaseQuery.fetchQuery()) {
				 // 2 : verifier si la fonction est dynamique
	    		if(databaseQuery.fieldValueAsIntegerByName("designer", -1) == 2)
	    		{
	    			// 3 : recuperer le nom de la table de travail
	    			this.dataTableName = databaseQuery.fieldValueAsStringByName("tableName");

                    // 3bis : recuperer le nom de la fonction si navigationBar n'est pas nulle
                    if(navigationBar != null && !databaseQuery.fieldIsNullByName("functionName"))
                    {
                        if (SwingMobileApplication.swingV4) {
                            // With swingV4 the title is the translation of translationKey, with
                            // the label as fallback. The second argument tells setTitle whether
                            // this function is the shell's root function.
                            String keyTranslation = databaseQuery.fieldValueAsStringByName("translationKey");
                            String defaultFormName = databaseQuery.fieldValueAsStringByName("label");
                            String translatedFormName = SwingLanguage.getInstance().getTextWithKey(keyTranslation, defaultFormName);

                            navigationBar.setTitle(translatedFormName, formfonctionID.equals(appliData.getShell().getRootFormfunction_ID()));
                        } else {
                            // Without swingV4 the stored function name itself is used as the
                            // translation key.
                            navigationBar.setTitle(SwingLanguage.getInstance().getTextWithKey(databaseQuery.fieldValueAsStringByName("functionName")));
                        }
                    }
	    			
	    			// 4 : Renvoyer true si aucun probleme n'a eu lieu
	    			isFunctional = true;
	    		}
	    		else
	    		{
	    			// Message d'erreur et arret de la gestion des formulaires
	    			SwingMessageBox.showInfoMessage(TAG_CALLER,
                            SwingLanguage.getInstance().getTextWithKey("SwingStudioPlayerView_mgFormFunctionNotDynamic", SwingLanguageKeys.App_mgConfFunctionNotDynamic) + " "+ databaseQuery.fieldValueAsStringByName("label", formfonctionID),
							appliData.getActivity(), false);
	    		}
			}
			else // Message d'erreur et arret de la gestion des formulaires
			{
				// No matching function record: a message shows the requested ID and the method
				// returns false.
				SwingMessageBox.showInfoMessage(TAG_CALLER,
                        SwingLanguage.getInstance().getTextWithKey("SwingStudioPlayerView_mgFormFunctionDataNotFound", SwingLanguageKeys.App_mgXmlDataNotDefined) + " " + formfonctionID,
						appliData.getActivity(), false);
			}

            // The query is closed and deallocated whether or not a record was found.
            databaseQuery.closeQuery();
            databaseQuery.dealloc();
		}
		else // Message d'erreur et arret de la gestion des formulaires
		{
			// A null or empty function ID returns false after a message, without querying.
			SwingMessageBox.showInfoMessage(TAG_CALLER,
                    SwingLanguage.getInstance().getTextWithKey("SwingStudioPlayerView_mgFormFunctionNotDefined", SwingLanguageKeys.App_mgConfFunctionNotDefined),
					appliData.getActivity(), false);
		}
		
		return isFunctional;
	}

    // Chargement de la table Generique affichee en mode édition  ------------------------------------------------------------------------

    /**
     * Chargement de la table generique definissant les données de la fonction dynamique.
     * @return
     */
	private boolean loadGenericTableData()
	{
		// 1- verifier si la variable dataTableName est remplie, si non : renvoyer true
		// 2- creer la classe StudioGenericTable si genericTable == null, si non : executer la methode clear
		// 3- verifier en interne si la table existe deja et si les colonnes ont ete creees
		// 4- verifier si le formulaire n'a pas de variable "ligne_ID" ou "row_ID" sinon ajouter une nouvelle ligne vide à la table
        // 5- charger la ligne avec les données de la ligne_ID ou row_ID dans le cas echeant
		// 6- memoriser la ligne recuperee et pointee dans la classe genericTable
		
		// initialiser la fonction de retour
		boolean isLoaded = false;
		
		// 1- verifier si la variable dataTableName est remplie
		if(dataTableName != null)
		{
            // The table name is published on appliData for other components, and it is reset to
            // null when the function has no table.
            appliData.setDataTableName(dataTableName);

			// 2- creer la classe StudioGenericTable si genericTable == null, si non : executer la methode clear
			if(genericTable == null) {
                // The generic table is built once, with device and company IDs from the user data;
                // later calls only clear its rows. createMainTable must succeed before the table
                // is used.
                genericTable = new SwingDbGenericTable(appliData.getDatabase(), appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), dataTableName, appliData.getActivity());

                // 3- verifier en interne si la table existe deja et si les colonnes ont ete creees
                if (!genericTable.createMainTable()) {
                    // Message d'erreur et arret de la gestion des formulaires
                    SwingMessageBox.showInfoMessage(TAG_CALLER, SwingLanguage.getInstance().getTextWithKey("SwingStudioPlayerView_mgCreateMainTableError", SwingLanguageKeys.App_mgMainTableCreationError)
                            + " " + dataTableName, appliData.getActivity(), false);
                    // When the table cannot be created, it is released and nulled, so the row
                    // steps below are skipped and false is returned.
                    genericTable.release();
                    genericTable = null;
                }

            }else
                genericTable.clearRows(false);

            // From here on, exactly one of two cases applies: load an existing row by primary key,
            // or append a new empty one.
            if(genericTable != null)
			{
				// 4- verifier si le formulaire n'a pas de variable "ligne_ID" ou "row_ID" sinon ajouter une nouvelle ligne vide à la table
				if(currentDataRowLine_ID != null)
				{
					// 5- charger la ligne avec les données de la ligne_ID ou row_ID dans le cas echeant
					if(genericTable.fillWithColumnName(genericTable.getPrimaryKeyColumnName(),currentDataRowLine_ID))
					{
						// 6- memoriser la ligne recuperee et pointee dans la classe genericTable
						currentDataRow = genericTable.getTable().firstRow();						
						if(currentDataRow != null)
						{
							// Loaded rows are in edit mode, so currentDataRowAddMode is false.
							currentDataRowAddMode = false;
							isLoaded = true;
						}
						else  // Message d'erreur et arret de la gestion des formulaires
						{
							SwingMessageBox.showInfoMessage(TAG_CALLER,
                                    SwingLanguage.getInstance().getTextWithKey("SwingStudioPlayerView_mgDataRowNotFoundInDatabase", SwingLanguageKeys.App_mgDataRowNotFoundInDatabase)
								+ " "+ currentDataRowLine_ID, appliData.getActivity(), false);
						}
					}
					else // Message d'erreur et arret de la gestion des formulaires
					{
						SwingMessageBox.showInfoMessage(TAG_CALLER,
                                SwingLanguage.getInstance().getTextWithKey("SwingStudioPlayerView_mgDataRowFillError", SwingLanguageKeys.App_mgDataTableFillError)
							+ " "+ currentDataRowLine_ID, appliData.getActivity(), false);
					}					
				}
				else 
				{
					// Inserer une nouvelle ligne vide a la table
					currentDataRow = genericTable.newRow();

					SwingError error = new SwingError();
					// On failure the message includes the short text of the exception stored in
					// the SwingError.
					if(genericTable.addRow(currentDataRow,error))
					{
		        		currentDataRowAddMode = true;
		        		isLoaded = true;
					}
					else  // Message d'erreur et arret de la gestion des formulaires
					{
						SwingMessageBox.showInfoMessage(TAG_CALLER,
                                SwingLanguage.getInstance().getTextWithKey("SwingStudioPlayerView_mgNewDataRowAddError", SwingLanguageKeys.App_mgGenericTableNewRowError)
								+ " " + SwingDebug.getExceptionShortMsg(error.getError()), appliData.getActivity(), false);
					}
				}
			}
		}
        else
        {
            // No table: the shared table name is cleared and loading continues with currentDataRow
            // null, so the row helpers return their default results.
            appliData.setDataTableName(null);
			isLoaded = true;
        }
		return isLoaded;
	}


    private boolean loadActivatedModelForCurrentFormFunction()
	{
		// 1- selection du modele correspondant à la fonction et dont l'activation est validée
		// 2- recuperation du script pour l'ouverture
		// 3- recuperation du script pour la fermeture

		String query = "";
		boolean isLoaded = false;

        // tabPagePosition is selected only when the swingV4 model table has that column and the
        // Weavy design is active; otherwise the position defaults below.
        boolean userViewWithTabAvailable = false;
        if (SwingMobileApplication.swingV4) {
            userViewWithTabAvailable = appliData.getDatabase().columnExists("tabPagePosition", "sw_data_confmodel");

            // confScript_ID_tabChange is selected only when the database reports overloads as
            // available. Otherwise the tab-change script ID is read from the model's XML data
            // further down.
            String overloadColumn = appliData.getDatabase().isOverloadsAvailable() ? ", m.confScript_ID_tabChange" : "";
            String userViewWithTabColumn = (userViewWithTabAvailable && appliData.getUITheme().isDesignWeavy()) ? ", m.tabPagePosition" : "";

            // Rows are ordered by platform and then by activation column, both descending. The
            // loop takes the first row whose activation test passes, so this order decides which
            // model wins when several match.
            query = "SELECT m.confmodel_ID, m.metaColumn_ID_activation, m.operatorActivation, m.valueActivation, " +
                    "m.confScript_ID_open, m.confScript_ID_close, m.confScript_ID_activate, m.tabPageStyle, m.activation, " +
                    "x.dataContentMobile AS xmlData, e.width AS designerWidth, e.height AS designerHeight" + overloadColumn + userViewWithTabColumn +

                    " FROM " + appliData.getDatabase().getConfigSchemaName() + "sw_data_confModel AS m " +
                    "INNER JOIN " + appliData.getDatabase().getConfigSchemaName() + "sw_data_confDisplay AS e ON e.confdisplay_ID = m.confdisplay_ID " +
                    "LEFT JOIN " + appliData.getDatabase().getConfigSchemaName() + "sw_data_confXmlModel AS x ON x.confxmlmodel_ID = m.confxmlmodel_ID WHERE " +
                    "( e.platform = ? OR e.platform IS NULL ) AND m.conffunction_ID = ? " +
                    "ORDER BY e.platform DESC, m.metaColumn_ID_activation DESC";
        } else {
            // The older schema aliases its columns to the swingV4 names. It has no activate
            // script, activation expression or position column.
            query = "SELECT m.formmodele_ID AS confmodel_ID, m.dicochamp_ID_Act AS metaColumn_ID_activation, " +
                    "m.operateurAct AS operatorActivation, m.valeurAct AS valueActivation, m.formscript_ID_Open AS confScript_ID_open, " +
                    "m.formscript_ID_Close AS confScript_ID_close, m.tabPageStyle, x.dataContentMobile AS xmlData, e.largeur AS designerWidth, e.hauteur AS designerHeight" +

                    " FROM sw_data_formmodele AS m " +
                    "INNER JOIN sw_data_formecran AS e ON " +
                    "e.formecran_ID = m.formecran_ID " +
                    "LEFT JOIN sw_data_xmlmodel AS x ON x.xmlmodel_ID = m.xmlmodel_ID WHERE ( e.plateforme = ? OR e.plateforme IS NULL ) AND " +
                    "m.formfonction_ID = ? " +
                    "ORDER BY e.plateforme DESC, m.dicochamp_ID_Act DESC";
        }


        SwingDatabase database = appliData.getDatabase();
		// The first bound value is the merged platform string from the application parameters.
		// Displays with a NULL platform match any platform.
		SwingDatabaseQuery databaseQuery = database.databaseQueryFactoryWithQuery(query,
                SwingConvert.platformTypeMergedToString(getContext(), appliData.getApplicationParams()), formfonction_ID);

        SwingDataTable dataTable = databaseQuery.executeAdapterQuery();

        // All candidate rows are read at once; the query object is closed after the loop.
        for(SwingDataRow dataRow : dataTable.rows)
        {
            // Tester si l'activation concerne la ligne traitee
            // - si le champ activation est renseigne, sa valeur traduite est evaluee
            // - sinon, si la metacolonne d'activation est renseignee et qu'un operateur est renseigne,
            //   la comparaison est evaluee
            // - la ligne est active dans tous les autres cas
            boolean isActivationValid = true;

            // The activation expression exists only in swingV4 rows. It is translated with the
            // current row passed to the translator, then converted to a boolean.
            if(dataRow.getDataColumns().columnNameIsValid("activation") && !dataRow.fieldIsNullByName("activation"))
            {
                // Recuperer la valeur de la table et l'evaluer
                String stringActivation = appliData.getTranslator().getTranslatedString(dataRow.fieldValueAsStringByName("activation"), currentDataRow);
                isActivationValid = SwingConvert.stringToBoolean(stringActivation);
            }
            else if(!dataRow.fieldIsNullByName("metaColumn_ID_activation") && !dataRow.fieldIsNullByName("operatorActivation"))
            {
                String schemaColumn = null;
                if (SwingMobileApplication.swingV4) {
                    // recuperer la colonne a utiliser pour l'activation
                    query = "SELECT schemaColumn FROM sw_sys_metaColumn WHERE metacolumn_ID = " +
                            dataRow.fieldValueAsStringByName("metaColumn_ID_activation");
                    // Resolves the activation column ID to a schema column name with a scalar
                    // query, whichever schema is in use.
                    schemaColumn = database.executeScalarQueryWithString(query);
                } else {
                    // recuperer la colonne a utiliser pour l'activation
                    query = "SELECT serveurNomChamp AS schemaColumn FROM sw_sys_dicochamp WHERE dicochamp_ID = " +
                            dataRow.fieldValueAsStringByName("metaColumn_ID_activation");
                    schemaColumn = database.executeScalarQueryWithString(query);
                }

                // Compares the current row's value in that column with valueActivation, using the
                // stored operator converted to a comparison type. The value is passed along with
                // the translator.
                SwingComparison comparison = new SwingComparison(currentDataRow, schemaColumn,
                        SwingConvert.stringToComparisonOperatorType(dataRow.fieldValueAsStringByName("operatorActivation")),
                        dataRow.fieldValueAsStringByName("valueActivation"), appliData.getTranslator());

                isActivationValid = comparison.evaluateActivation();
            }

            // A row with no activation expression and no complete column/operator pair counts as
            // active. In that case it wins as soon as it is reached in the sort order.
            if(isActivationValid)
            {
                // The winning row supplies the model ID and the script IDs. On the older schema
                // the activate script ID is not read and keeps its initial null.
                formmodele_ID = dataRow.fieldValueAsStringByName("confmodel_ID");
                formscript_ID_Open = dataRow.fieldValueAsStringByName("confScript_ID_open");
                if (SwingMobileApplication.swingV4) {
                    formscript_ID_Activate = dataRow.fieldValueAsStringByName("confScript_ID_activate");
                }
                formscript_ID_Close = dataRow.fieldValueAsStringByName("confScript_ID_close");

                // A missing tab style falls back to ArrowWithPageIndicator.
                tabPageStyle = SwingConvert.stringToTabPageStyle(dataRow.fieldValueAsStringByName("tabPageStyle", "ArrowWithPageIndicator"));

                try {
                    // A new Point starts at zero. If reading or converting the designer size
                    // throws, the error is only printed and any coordinate not yet set stays zero.
                    designerDefaultSize = new Point();
                    designerDefaultSize.x = SwingConvert.dpValueOf(dataRow.fieldValueAsIntegerByName("designerWidth"), getContext());
                    designerDefaultSize.y = SwingConvert.dpValueOf(dataRow.fieldValueAsIntegerByName("designerHeight"), getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With overloads the tab-change script comes from its own column. Otherwise it
                // comes from the XML model config, and an empty or null XML leaves
                // formscript_ID_TabChange unchanged.
                if (database.isOverloadsAvailable() == true){
                    formscript_ID_TabChange = dataRow.fieldValueAsStringByName("confScript_ID_tabChange");
                }
                else{
                    String xmlData = dataRow.fieldValueAsStringByName("xmlData");
                    SwingStudioPlayerModelConfig modelConfig = xmlData != null && !xmlData.isEmpty()
                            ? new SwingStudioPlayerModelConfig(xmlData) : null;
                    if (modelConfig != null) {
                        formscript_ID_TabChange = modelConfig.getFormscript_ID_TabChange();
                    }
                }

                // The same condition as when building the query, so the tabPagePosition column is
                // read only when it was selected.
                if (userViewWithTabAvailable && appliData.getUITheme().isDesignWeavy()) {
                    tabPagePosition = SwingConvert.stringToTabPagePosition(
                            dataRow.fieldValueAsStringByName("tabPagePosition", "Default"));
                }
                else {
                    tabPagePosition = SwingStudioPlayerTabPagePosition.Default;
                }
                isLoaded = true;
                // Stops at the first activated model, so later rows are never considered.
                break;
            }
        }

        databaseQuery.closeQuery();
        databaseQuery.dealloc();

		// No active model for this function and platform. The message shows the function ID and
		// the platform, and init stops before any controls are built.
		if(!isLoaded)
		{
			// Message d'erreur et arret de la gestion des formulaires
			SwingMessageBox.showInfoMessage(TAG_CALLER,
                    SwingLanguage.getInstance().getTextWithKey("SwingStudioPlayerView_mgNoValidModelFound", SwingLanguageKeys.App_mgNoValidModelFound)
				+ " "+ formfonction_ID + " / " + SwingConvert.platformTypeToString(appliData.getPlatformType(), appliData.getApplicationParams()),
					appliData.getActivity(), false);
		}

		return isLoaded;
	}


	
	/**
	 * Charger les controles et les tabs associes au modele concerne
	 */
	private void loadControlsAndTabsForCurrentFormModel()
	{
		// 1- chargement de la liste de controles
		// 2- chargement de la liste de tabs et des contrôles associes
		// 3- ajout de la vue des onglets
		
		// Creation de la liste de contrôles et chargement des contrôles
        controlCollection = new SwingStudioPlayerControlCollection(formmodele_ID, currentDataRow, appliData);

        // Chargement des tabs et sous-elements de l'ecran
		tabCollection = new SwingStudioPlayerTabCollectionView(getContext(), formmodele_ID, controlCollection, genericTable,
				currentDataRow, readOnlyMode, designerDefaultSize, appliData);
        // The fixed id lets the selector, when one exists, be positioned against the tabs.
        tabCollection.setId(ID_TABS);

		// The tabs fill the parent apart from the selector's space.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // With the Weavy design and a non-bottom position, the tabs go below the selector, which
        // sits under the navigation bar; in all other cases they go above a bottom-aligned
        // selector. alignWithParent makes RelativeLayout use the parent edge when no view has
        // ID_SELECTOR, which is the case for single-tab forms.
        if (appliData.getUITheme().isDesignWeavy() && tabPagePosition != SwingStudioPlayerTabPagePosition.Bottom) {
            layoutParams.addRule(RelativeLayout.BELOW, ID_SELECTOR);
        } else {
            layoutParams.addRule(RelativeLayout.ABOVE, ID_SELECTOR);
        }
        layoutParams.alignWithParent = true;

        if (appliData.getUITheme().isDesignWeavy() && popover) {
            int margins = SwingConvert.dpValueOf(0, getContext());
            layoutParams.setMargins(margins, margins, margins, margins);
        }
		
		tabCollection.setLayoutParams(layoutParams);
		// This view receives tab changes and every control event raised by the tabs.
		tabCollection.setListener(this);
		tabCollection.setControlEventListener(this);
		this.addView(tabCollection);

        // ********************************************************************************************************************************************************

        // Selection du premier onglet disponible et affichage du selecteur
        if (tabCollection.size() > 0) {
            // A selector is created only when there are at least two tabs, so tabSelectorView
            // stays null for single-tab forms.
            if (tabCollection.size() > 1) {
                initTabSelectorWithTabPageStyle(tabPageStyle);
            }

            // The default tab from the parameters is tried first. If it is empty, absent or
            // showTab refuses it, the first tab is played and becomes current. When the default
            // succeeds, currentTabPageName already holds it from processFunctionParams.
            if(defaultTabPage != null && defaultTabPage.length() > 0 && tabCollection.showTab(defaultTabPage, false))
            {
            }
            else
            {
                (tabCollection.tabAtIndex(0)).playTab();
                currentTabPageName = tabCollection.tabAtIndex(0).getTabName();
            }
        }

        // ********************************************************************************************************************************************************
	}

    private void initTabSelectorWithTabPageStyle(SwingStudioPlayerTabPageStyle formTabStyle) {
        // The selector is built over the same tab collection, using the model's tab style.
        tabSelectorView = new SwingStudioPlayerTabSelectorView(getContext(), appliData.getUITheme(), tabCollection, formTabStyle, appliData);
        tabSelectorView.setId(ID_SELECTOR);

        LayoutParams selectorLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Matches the rule on the tabs: under the navigation bar's view for the Weavy non-bottom
        // case, otherwise at the bottom of the parent.
        if (appliData.getUITheme().isDesignWeavy() && tabPagePosition != SwingStudioPlayerTabPagePosition.Bottom) {
            selectorLayout.addRule(RelativeLayout.BELOW, R.id.swingnavigationcontrollerview_navbar);
        } else {
            selectorLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        tabSelectorView.setLayoutParams(selectorLayout);
        tabSelectorView.setListener(this);
        // Added after the tabs and then set to index 0 without animation. The default tab, if any,
        // is shown only after this call returns.
        this.addView(tabSelectorView);
        // Rendre l'onglet sélectionné actif
        tabSelectorView.setTabPage(0, false, false);
    }
    
    // Gestion des scripts de fonctionnement du formulaire ------------------------------------------------------------------------
	
	/**
	 * Lancer le script d'entree du formulaire.
	 * S'il n'y a pas de script d'entree, lancer le script d'activation.
	 * @return
	 */
	public boolean runEnterScript(final SwingShellSubView internalView) {
		
		// Returns true when an open script was started, which means the init flag stays set until
		// enterScriptDidFinish clears it and runs the activate script.
		boolean isAsynchronous = false;

		// debut de l'initialisation du formulaire
		isFormInInitMode = true;

		// Lancer le script uniquement s'il existe
		if(formscript_ID_Open != null)
        {            
            // The script manager runs the open script with this view as its player, tagged as the
            // enter script.
            appliData.getShell().getScriptManager().runScriptWithId(formscript_ID_Open, internalView, this, SwingShellScriptManagerItemType.StudioPlayer_Enter_Script);
            isAsynchronous = true;
            
        }else
        {
            // fin de l'initialisation de la vue si aucun script n'est lance
            isFormInInitMode = false;

            // Activer la fonction
            runActivateScript(internalView);
        }
		
		return isAsynchronous;		
	}
	
	/**
	 * Lancer le script de d'activation si necessaire.
	 */
	public boolean runActivateScript(SwingShellSubView internalView)
	{
        boolean isAsynchronous = false;
		// Returns true only when an activate script was started. A form loaded on the older schema
		// has no activate script ID.
		if(formscript_ID_Activate != null)
        {
			// appel du script d'activation
			appliData.getShell().getScriptManager().runScriptWithId(formscript_ID_Activate, internalView, this, SwingShellScriptManagerItemType.StudioPLayer_Activate_Script);
            isAsynchronous = true;
        }
		
		return isAsynchronous;
	}
	
	private void processFunctionParams()
	{
		if (functionParam != null)
	    {
	        // The key is taken from the parameters only while none is set yet. row_ID is read
	        // after ligne_ID, so when both are non-empty row_ID wins: ligne_ID=12 and row_ID=34
	        // load row 34.
	        if (currentDataRowLine_ID == null)
	        {
	            String line_ID = functionParam.getParam("ligne_ID");
	            String row_ID = functionParam.getParam("row_ID");

	            if (line_ID != null && !line_ID.isEmpty())
	            {
	                currentDataRowLine_ID = line_ID;
	            }
	            if (row_ID != null && !row_ID.isEmpty())
	            {
	                currentDataRowLine_ID = row_ID;
	            }
	        }

	        // Read-only mode defaults to false. At the end of this method both defaultTabPage and
	        // currentTabPageName receive the DefaultTabPage parameter, which may be null.
	        readOnlyMode = functionParam.getParamAsBool("ReadOnlyMode", false);

            // Verifier si une navigationBar a ete definie en entree pour traiter la sauvegarde
			if(navigationBar != null)
			{								       									
				// Afficher le bouton de validation/annulation
		        if(functionParam.getParamAsBool("ShowOkCancelButton", false))
		        {
			        // Ajouter les boutons a gauche et a droite
			        String leftButtonText = "";
			        String rightButtonText = "";

			        leftButtonText = SwingLanguage.getInstance().getTextWithKey("Gen_Annuler", SwingLanguageKeys.App_Cancel);
			        rightButtonText = SwingLanguage.getInstance().getTextWithKey("Gen_Valider", SwingLanguageKeys.App_Validate);
			
			        // Cancel and validate buttons replace the shell back button; the empty title
			        // leaves the bar's existing title in place.
			        initNavigationBar("", leftButtonText, rightButtonText);
		        }
		        else if(functionParam.getParamAsBool("ShowBackButton",true))
				{
					// ShowBackButton defaults to true, so the back button is shown unless the
					// parameter turns it off.
					navigationBar.setButtonVisibility(VISIBLE, "BT_SHELL_BACK");
				}
				else
					navigationBar.setButtonVisibility(GONE, "BT_SHELL_BACK");
			}
	        
			// Recuperer l'onglet par defaut
	        currentTabPageName = defaultTabPage = functionParam.getParam("DefaultTabPage");		        
		}
	}

	
	// Enregistrer les données dans la table et sauver les transactions dans la base de donnees ---------------------------------------------------------------------
	
	/**
	 * Test et sauvegarder la ligne de données dans la table et ordonner la sauvegarde dans la base de données si nécessaire.
	 * Appelle en interne la méthode saveTabData pour la sauvegarde de la ligne; puis la methode update de genericTable
	 * Retourne false si le test de champ requis a échoué.
	 * @return
	 */
	public boolean testAndSaveFormData()
	{
		// Saves with animation, notification value 1 and the required-field test on. The validate
		// button and the save dialog's Yes both come through here.
		return saveFormDataWithASynchroniser(true, 1, true);
	}

    /**
     * Sauver les données du formulaire.
     * @param animate
     * @param forNotification
     * @param testForRequiredField
     * @return
     * */
    private boolean saveFormDataWithASynchroniser(boolean animate, int forNotification, boolean testForRequiredField){

        // 1- executer la methode "saveTabData" sur toutes les vues que contiennent l'ensemble de onglets
        // 2- mettre a jour et flusher la table generique

        SwingError error = null;

        // Starts as true, so a form with no table or no tabs reports success without saving
        // anything.
        boolean isSaveReady = true;

        if (dataTableName != null && tabCollection != null && tabCollection.size() > 0) {

            // 1- executer la methode "saveTabData" sur toutes les vues que contiennent l'ensemble de onglets
            isSaveReady = true;
            // Every tab saves into the row, even after one has failed, so all controls write back
            // before the result is known. A failure counts only when testForRequiredField is true.
            for (SwingStudioPlayerTabItemView tabItem : tabCollection.getTabs()) {

                if (!tabItem.saveTabData() && testForRequiredField)
                    isSaveReady = false;
            }

            // Without a successful tab save, nothing is written and the generic "requested field
            // not filled" message is shown.
            if (isSaveReady) {

                // 2- mettre a jour et flusher la table generique
                error = new SwingError();

                // updateRow writes the row, then flush pushes the table's changes. Both report
                // through the same SwingError, and either failure shows its message and returns
                // false.
                if (genericTable.updateRow(currentDataRow, animate, forNotification, error)) {
                    if (genericTable.flush(error)) {
                        // Success sets the shell variable formupdated to 1.
                        // requestForViewClosingAllowed resets it to 0 before the exit script runs.
                        appliData.getShell().getVariables().addUpdateVariable("formupdated", "1", TAG_CALLER, null);
                    } else {
                        SwingMessageBox.showInfoMessage(TAG_CALLER, String.format("%s : %s",
                                SwingLanguage.getInstance().getTextWithKey("SwingStudioPlayerView_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError),
                                SwingDebug.getExceptionShortMsg(error.getError())), appliData.getActivity(), false);
                        isSaveReady = false;
                    }
                } else {
                    SwingMessageBox.showInfoMessage(TAG_CALLER, String.format("%s : %s",
                            SwingLanguage.getInstance().getTextWithKey("SwingStudioPlayerView_mgGenericTableUpdateRowError", SwingLanguageKeys.App_mgGenericTableUpdateError),
                            SwingDebug.getExceptionShortMsg(error.getError())), appliData.getActivity(), false);
                    isSaveReady = false;
                }

            } else {
                // message d'erreur de donnees requises
                SwingMessageBox.showInfoMessage(TAG_CALLER, SwingLanguage.getInstance().getTextWithKey("App_mgRequestedFieldNotFilled"), appliData.getActivity(), false);
            }
        }
        // True means either saved or nothing to save.
        return isSaveReady;
    }

    /**
	 * Renvoyer true si l'utilisateur est autorisé a quitter le formulaire
	 * @return
	 */
	public boolean requestForViewClosingAllowed()
	{
        // Closing the keyboard first also re-applies every text box's shown text to its control,
        // so the script and the save read the latest input.
        closeKeyboard();

		boolean closingAllowed = true;

        // Le mode lecture seule n'est pris en compte qu'en dehors de swingV4
        boolean readOnly  = false;
        // With swingV4 the read-only flag is ignored here, so read-only forms still run the exit
        // script and may still save.
        if (!SwingMobileApplication.swingV4) {
            readOnly = readOnlyMode;
        }

		// Si la sortie ne se fait pas en mode lecture seulement
		if(!readOnly)
		{
			// Only in state None is the exit script run. ReadyForClosing, set by an earlier
			// approval, makes this call return true without running anything again.
			if (playerState == SwingStudioPlayerStateType.None)
            {  
				// Executer le script de validation de sortie
                appliData.getShell().getVariables().addUpdateVariable("formupdated", "0", TAG_CALLER, null);
				// formupdated is reset to 0 just before the close script, so the script sees 0
				// unless a save happens. A form without a close script is always allowed here.
				closingAllowed = testAndRunExitScript();

            // Enregistrer les données si nécessaires
            if (closingAllowed == true && dataTableName != null && isFormUpdated ) {
				
				// Annoncer le changement de donnees si necessaire
				
				if(formUserAction == SwingStudioPlayerUserActionEnum.Unknown){
                    // No button recorded: the user is asked whether to save, closing is refused
                    // for now, and SaveDialogListener closes the view later if the answer allows
                    // it.
                    saveMessageBox.setAskDialogDisplayConfig(
                            SwingLanguage.getInstance().getTextWithKey("SwingStudioPlayerView_mgAskForSaveChanges", SwingLanguageKeys.App_mgAskForSaveChanges), true, true, true);

                    saveMessageBox.showLikePopDownMenu(SwingConvert.dpValueOf(15, getContext()), SwingConvert.dpValueOf(-5, getContext()), true);

                    // Returning false keeps the view open while the dialog is shown.
                    closingAllowed = false; // attente de validation utilisateur
                }
				else if(formUserAction == SwingStudioPlayerUserActionEnum.Validate)
				{
					// Validate saves; playerState becomes ReadyForClosing on success and None on
					// failure. Cancel falls through with closing allowed and nothing saved.
					closingAllowed = testAndSaveFormData();

                    if(closingAllowed)
                        playerState = SwingStudioPlayerStateType.ReadyForClosing;
                    else
                        playerState = SwingStudioPlayerStateType.None;
				}
			}
            } else if (playerState == SwingStudioPlayerStateType.ReadyForClosing)
                closingAllowed = true;
		}


        // Mettre a jour la derniere valeur de clé primaire
        if(closingAllowed && currentDataRow != null)
        {
            try
            {
                // Whenever closing is allowed and a row exists, the shell variable lastid receives
                // the row's first column as a string. A read failure is only printed.
                appliData.getShell().getVariables().addUpdateVariable("lastid", currentDataRow.fieldValueAsStringAtIndex(0), TAG_CALLER, null);
            } catch (Exception e)
            {
                e.printStackTrace();            
            }
        }

		return closingAllowed;
	}

    private void closeKeyboard()
    {
        // The keyboard is closed through the text box helper, using this view.
        SwingTextBox.closeKeyboardWithView(this, appliData);
        // Reappliquer le texte saisi dans les zones de texte
        if (controlCollection != null)
        {
            // Each text box and multiline text box gets its own displayed text back through
            // setText with false, refreshing the value held by the control.
            for (SwingStudioPlayerControlItem controlItem : controlCollection.getControls())
            {
                if (controlItem != null && controlItem.getSwControl() != null) {
                    if (controlItem.getInputControlType() == SwingInputControlType.TextBox) {
                        String boxValue = ((SwingTextBox) controlItem.getSwControl()).getText();
                        ((SwingTextBox) controlItem.getSwControl()).setText(boxValue, false);
                    }

                    if (controlItem.getInputControlType() == SwingInputControlType.TextBoxMultiline) {
                        String boxValue = ((SwingTextBoxMultiline) controlItem.getSwControl()).getText().toString();
                        ((SwingTextBoxMultiline) controlItem.getSwControl()).setText(boxValue, false);
                    }
                }
            }

        }
    }

	/**
	 * Info sur une nouvelle activation de vue
	 * @param isActif
	 */
	public void viewActivation(boolean isActif)
	{
		// Forwards the activation state to every tab. It does nothing before tabs exist.
		if(tabCollection != null && tabCollection.size() > 0)
		{
		    for (SwingStudioPlayerTabItemView tabItem : tabCollection.getTabs()) {
                tabItem.viewActivation(isActif);
            }
		}		
	}
	
	/**
	 * Lancer le script de validation de formulaire si necessaire.
	 * @return
	 */
	private boolean testAndRunExitScript()
	{
		// Authorized by default, so forms without a close script are never blocked here.
		boolean isAuthorized = true;
		
        // Lancer le script si necessaire
		if(formscript_ID_Close != null)
		{
			// appel du script de sortie
			isAuthorized = appliData.getShell().getScriptManager().testAndRunExitScript(null,shellSubView, this, SwingShellScriptManagerItemType.StudioPLayer_Exit_Script);
		}
		
		return isAuthorized;
	}

    /**
     * Evenement de fin de script d'entree du formulaire.
     * Lancer le script d'activation si necessaire.
     * @param internalView
     */
    public void enterScriptDidFinish(SwingShellSubView internalView)
    {
        // fin de l'initialisation de la vue
        isFormInInitMode = false;

        // informer la vue cliente si necessaire
        if(listener != null)
            listener.enterScriptDidFinish(this);

        // Appel du script d'activation de la vue - si necessaire
        runActivateScript(internalView);
    }

    /**
     * Evenement de fin de script de sortie du formulaire.
     * Finaliser la validation de sortie.
     * @param isAllowed
     */
    public void exitScriptDidFinish(boolean isAllowed)
    {
        // Callback for the asynchronous exit script. Allowed moves to ReadyForClosing, and with no
        // listener the shell closes the current view itself; refused goes back to None so the next
        // request runs the script again.
        if(isAllowed)
        {
            playerState = SwingStudioPlayerStateType.ReadyForClosing;
            if(listener == null)
                appliData.getShell().closeCurrentView();
        }
        else
            playerState = SwingStudioPlayerStateType.None;

        // informer la vue cliente si necessaire
        if(listener != null)
            listener.exitScriptDidFinish(this, isAllowed);
        else // reactiver la barre de navigation
            navigationBar.setEnabled(true);

    }


	// *******************************************************************************************************
	// Fonctions d'adaptation pour la gestion de language V2 vers le language "swing"
	// *******************************************************************************************************

    private boolean isControlCorrectlyDefined(SwingStudioPlayerControlItem scriptControlItem){
        // True only when the item, its control and the control's properties all exist. It guards
        // the helpers that read or write through getControlProperties.
        return (scriptControlItem == null || scriptControlItem.getSwControl() == null || scriptControlItem.getSwControl().getControlProperties() == null) ? false : true;
    }

    public String controlGetValue(){
        // Value of the control that raised the latest event, or null before any event.
        return lastControlEvent != null ? lastControlEvent.getSwControl().getControlProperties().getValue() : null;
    }

    public String controlGetValue(String controlLabel)
    {
        // Unknown labels return null.
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);

        // A checkbox with no stored value reads as "0", so scripts get "0" rather than null for an
        // untouched checkbox.
        if (isControlCorrectlyDefined(scriptControlItem) == true && scriptControlItem.getInputControlType() == SwingInputControlType.CheckBox && scriptControlItem.getSwControl().getControlProperties().getValue() == null)
                return "0";

        return isControlCorrectlyDefined(scriptControlItem) ? scriptControlItem.getSwControl().getControlProperties().getValue() : null;
    }

    public void controlSetValue(SwingStudioPlayerIControlSetValue scriptControl){
        // The script object's name and value are forwarded; the boolean result is dropped.
        controlSetValue(scriptControl.getControlName(), scriptControl.getValue());
    }

    public boolean controlSetValue(String controlLabel, String controlValue){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);

        // Writes through the control's properties; false when the label is unknown or the control
        // has no properties.
        if (isControlCorrectlyDefined(scriptControlItem) == true){
            scriptControlItem.getSwControl().getControlProperties().setValue(controlValue);
            return true;
        }
        return false;
    }

    public boolean controlSetOption(String controlLabel, String option, String value)
    {
        boolean isSet = false;
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);
        if (isControlCorrectlyDefined(scriptControlItem) == true)
        {
            // Only column_auto_width on a unisearch is handled; every other option or control
            // returns false.
            if (scriptControlItem.getSwControl() instanceof SwingUniSearchControl)
            {
                SwingUniSearchControl uniSearchCtrl = (SwingUniSearchControl) scriptControlItem.getSwControl();

                if (option.equals("column_auto_width"))
                {
                    // A numeric value resizes by column index and anything else by column name,
                    // both with a null width. "2" auto-sizes column 2, while "code" auto-sizes the
                    // column named code.
                    if (SwingStringEx.isNumeric(value) == true)
                    {
                        int colIdx = Integer.parseInt(value);
                        uniSearchCtrl.resizeColumnWithIndex(colIdx, null);
                    }
                    else
                        uniSearchCtrl.resizeColumnWithName(value, null);

                    isSet = true;
                }
            }
        }

        return isSet;
    }

    public void controlSetRequired(String controlLabel, boolean required)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);
        if (scriptControlItem != null)
        {
            // The required flag is set on the item itself, which affects the required-field
            // checks.
            scriptControlItem.setRequiredField(required);

            // When the control's linked control is a label, the label's required marker follows
            // the same flag.
            SwingStudioPlayerControlItem scriptControlItemlinked = controlCollection.linkedControlWithName(controlLabel);
            if (scriptControlItemlinked != null && scriptControlItemlinked.getSwControl() instanceof SwingLabel)
            {
                SwingLabel annotation = (SwingLabel) scriptControlItemlinked.getSwControl();
                annotation.setShowRequired(required);
            }
        }
    }

    public void controlFillComboSql(SwingStudioPlayerIControlFillComboSql scriptControl)
    {
        // The script object's empty-element code and value are forwarded; the result is dropped.
        controlFillComboSql(scriptControl.getControlName(), scriptControl.getQuery(), scriptControl.getEmptyElementCode(), scriptControl.getEmptyElementValue());
    }

    public boolean controlFillComboSql(String controlLabel, String query) {
        // Fills without an empty first element.
        return controlFillComboSql(controlLabel, query, null,null);
    }

    public boolean  controlFillComboSql(String controlLabel, String query, String elementCode, String elementValue)
    {
        boolean success = false;

        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingComboBox)
        {
            // A null query leaves the combo untouched and returns false. An empty query clears it,
            // adds only the optional empty element, and still returns true.
            if (query != null)
            {
                SwingComboBox swingCombo = (SwingComboBox)scriptControlItem.getSwControl();
                swingCombo.getItems().clearAllItems();

                // The empty element is added first, and only when both its code and its value are
                // given.
                if (elementCode != null && elementValue != null)
                {
                    swingCombo.getItems().addItem(elementCode, elementValue);
                }

                if (query.isEmpty() == false)
                {
                    SwingDatabaseQuery qry = appliData.getDatabase().databaseQueryFactoryWithQuery(query);
                    // Each result row adds column 0 as the item code and the translated display
                    // text computed from the query as the shown value.
                    while (qry.fetchQuery())
                    {
                        String value = SwingLanguage.getInstance().queryColumnLngToTranslate(qry);
                        swingCombo.getItems().addItem(qry.fieldValueAsStringAtIndex(0), value);
                    }
                    qry.closeQuery();
                    qry.dealloc();
                }

                // The display is refreshed once, after all items are added.
                swingCombo.refreshCollectionDisplay();

                success = true;
            }
        }

        return success;
    }

    public void controlFillComboText(SwingStudioPlayerIControlFillComboText scriptControl){
        controlFillComboText(scriptControl.getControlName(), scriptControl.getTextElements());
    }

    public boolean controlFillComboText(String controlLabel, String[] items)
    {
        boolean success = false;

        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingComboBox)
        {
            // A null array leaves the combo untouched and returns false. An empty array clears it
            // and returns true.
            if (items != null)
            {
                SwingComboBox swingCombo = (SwingComboBox)scriptControlItem.getSwControl();
                swingCombo.getItems().clearAllItems();

                for (String str : items)
                {
                    // Each string is added as an item through the single-argument addItem.
                    swingCombo.getItems().addItem(str);
                }

                swingCombo.refreshCollectionDisplay();

                success = true;
            }
        }

        return success;
    }

    public int controlGetComboIdx(String controlLabel)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingComboBox)
        {
            SwingComboBox combocontrol = (SwingComboBox) scriptControlItem.getSwControl();
            return combocontrol.getSelectedIndex();
        }
        else
        {
            // -1 when the label is unknown or not a combo box.
            return -1;
        }
    }

    public void controlSetComboIdx(SwingStudioPlayerIControlSetComboIdx scriptControl){controlSetComboIdx(scriptControl.getControlName(), scriptControl.getIndex());}

    public boolean controlSetComboIdx(String controlLabel, int index)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingComboBox)
        {
            SwingComboBox combocontrol = (SwingComboBox) scriptControlItem.getSwControl();
            // The index is passed through unchecked; the combo handles out-of-range values itself.
            combocontrol.setSelectedIndex(index);
            return true;
        }
        else
        {
            return false;
        }
    }

    public void controlBackColor(SwingStudioPlayerIControlBackColor scriptControl){controlBackColor(scriptControl.getControlName(), scriptControl.getColor());}

    public boolean controlBackColor(String controlLabel, Integer colorInt)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);
        // A null color, an unknown label or a control without a view returns false. An unsupported
        // type also reaches the switch below.
        if (scriptControlItem != null && scriptControlItem.getSwControl() != null && colorInt != null)
        {
            switch (scriptControlItem.getInputControlType()) {
            case Button:
                ((SwingButton) scriptControlItem.getSwControl()).setBgColor(colorInt);
                break;
            case CheckBox:
                ((SwingCheckBox) scriptControlItem.getSwControl()).setBackgroundColor(colorInt);
                break;
            case Label:
                ((SwingLabel) scriptControlItem.getSwControl()).setBgColor(colorInt);
                break;
            // Text boxes take the color through setBgResource, unlike the other types, which use a
            // background-color setter.
            case TextBox:
                ((SwingTextBox) scriptControlItem.getSwControl()).setBgResource(colorInt);
                break;
            case TextBoxMultiline:
                ((SwingTextBoxMultiline) scriptControlItem.getSwControl()).setBackgroundColor(colorInt);
                break;
            case FlowLayout:
                ((SwingFlowLayoutV4) scriptControlItem.getSwControl()).setBackgroundColor(colorInt);
                break;
            // Unsupported types are logged as warnings but still return true; only a missing
            // control or color gives false.
            default:
                debug.addDebug(TAG_MODULE, TAG_CALLER, "controlBackColor", "Control type not supported",
                        SwingConvert.inputControlTypeToString(scriptControlItem.getInputControlType()), SwingDebugLogLevel.WARNING, getContext());
                break;
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    public void controlForeColor(SwingStudioPlayerIControlForeColor scriptControl){controlForeColor(scriptControl.getControlName(), scriptControl.getColor());}

    public boolean controlForeColor(String controlLabel, Integer colorInt)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);
        if (scriptControlItem != null && scriptControlItem.getSwControl() != null && colorInt != null)
        {
            // Accepts more types than controlBackColor: combo boxes, date pickers and numeric
            // up-downs also take a text color, but flow layouts do not.
            switch (scriptControlItem.getInputControlType()) {
                case Button:
                    ((SwingButton) scriptControlItem.getSwControl()).setTextColor(colorInt);
                    break;
                case CheckBox:
                    ((SwingCheckBox) scriptControlItem.getSwControl()).setTextColor(colorInt);
                    break;
                case ComboBox:
                    ((SwingComboBox) scriptControlItem.getSwControl()).setTextColor(colorInt);
                    break;
                case DateTimePicker:
                    ((SwingDateTimePicker) scriptControlItem.getSwControl()).setTextColor(colorInt);
                    break;
                case Label:
                    ((SwingLabel) scriptControlItem.getSwControl()).setTextColor(colorInt);
                    break;
                case NumericUpDown:
                    ((SwingNumericUpDown) scriptControlItem.getSwControl()).setTextColor(colorInt);
                    break;
                case TextBox:
                    ((SwingTextBox) scriptControlItem.getSwControl()).setTextColor(colorInt);
                    break;
                case TextBoxMultiline:
                    ((SwingTextBoxMultiline) scriptControlItem.getSwControl()).setTextColor(colorInt);
                    break;
                // As with the background color, an unsupported type is logged and still returns
                // true.
                default:
                    debug.addDebug(TAG_MODULE, TAG_CALLER, "controlForeColor", "Control type not supported",
                            SwingConvert.inputControlTypeToString(scriptControlItem.getInputControlType()), SwingDebugLogLevel.WARNING, getContext());
                    break;
            }
            return true;
        }
        else
        {
            return false;
        }
    }


    public void buttonSetBadge(String controlLabel, String badgeString)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);
        // Only buttons receive the badge; other controls are silently ignored.
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingButton)
        {
            ((SwingButton) scriptControlItem.getSwControl()).setBadge(badgeString);
        }
    }


    public boolean rowSetValue(String colName, String colValue)
    {
        // False when there is no row, or when the column is not in the row, so forms without a
        // table always fail here.
        if (currentDataRow == null || !currentDataRow.getDataColumns().columnNameIsValid(colName)) {
            return false;
        }

        try {
            // The value is stored as given; a setter exception is printed and gives false.
            currentDataRow.setFieldValueByName(colName, colValue);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String rowGetValue(String colName){
        // Null when there is no row, the column is unknown or the read throws.
        if (currentDataRow == null || !currentDataRow.getDataColumns().columnNameIsValid(colName)) {
            return null;
        }

        try {
            return currentDataRow.fieldValueAsStringByName(colName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean rowIsNull(String colName){
        // A missing row or an unknown column reports false, the same answer as a filled field.
        if (currentDataRow == null || currentDataRow.getDataColumns().columnNameIsValid(colName) == false){
            return false;
        }
        else{
            try {
                return currentDataRow.fieldIsNullByName(colName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean controlVisible(String controlLabel)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);
        // False for unknown labels as well as for hidden controls.
        return(isControlCorrectlyDefined(scriptControlItem)) ? scriptControlItem.getSwControl().getControlProperties().getVisible() : false;
    }

    public void controlVisible(SwingStudioPlayerIControlVisible scriptControl){
        controlVisible(scriptControl.getControlName(), scriptControl.isVisible());
    }

    public boolean controlVisible(String controlLabel, boolean isVisible)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);
        boolean returnValue = false;
        if (isControlCorrectlyDefined(scriptControlItem) == true)
        {
            // Visibility goes through the control's properties.
            scriptControlItem.getSwControl().getControlProperties().setVisible(isVisible);
            returnValue = true;
        }

        return returnValue;
    }

    public boolean controlEnabled(String controlLabel)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);
        // False for unknown labels as well as for disabled controls.
        return(isControlCorrectlyDefined(scriptControlItem)) ? scriptControlItem.getSwControl().getControlProperties().isEnabled() : false;
    }

    public void controlEnabled(SwingStudioPlayerIControlEnabled scriptControl){
        controlEnabled(scriptControl.getControlName(), scriptControl.isEnabled());
    }

    public boolean controlEnabled(String controlLabel, boolean isEnabled)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);
        boolean returnValue = false;
        if (isControlCorrectlyDefined(scriptControlItem) == true)
        {
            // Enabled state goes through the control's properties.
            scriptControlItem.getSwControl().getControlProperties().setEnabled(isEnabled);
            returnValue = true;
        }

        return returnValue;
    }

    public void controlSetImage(SwingStudioPlayerIControlSetImage scriptControl){
        // Source, code, size mode and bitmap are forwarded from the script object.
        controlSetImage(scriptControl.getControlName(), scriptControl.getSource(), scriptControl.getValue(), scriptControl.getSizeMode(), scriptControl.getImage());
    }

    public void controlSetImage(String controlLabel, String imageSource, String code, String sizeMode, Bitmap image) {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);
        // Nothing happens without a source, and every source also needs either a code or a bitmap
        // to be non-null.
        if (isControlCorrectlyDefined(scriptControlItem) && imageSource != null) {
            if (code != null || image != null) {

                // The sql source runs code as a query and reads the first column of the first row.
                // A non-null blob is decoded and set; a null blob leaves the image as it was; a
                // null value of another type clears it; any other value shows a message.
                if (imageSource.contentEquals("sql")) {
                    SwingDatabaseQuery qry = null;
                    try {
                        qry = appliData.getDatabase().databaseQueryFactoryWithQuery(code);
                        if (qry.fetchQuery()) {
                            if (qry.columnTypeAtIndex(0) == SwingDbDataType.Blob) {
                                if (qry.fieldIsNullAtIndex(0) == false) {
                                    image = SwingConvert.bytesToBitmap(qry.fieldValueAsBlobAtIndex(0));
                                    scriptControlItem.getSwControl().getControlProperties().setImage(image);
                                }
                            } else if (qry.fieldIsNullAtIndex(0)){
                                scriptControlItem.getSwControl().getControlProperties().setImage(null);
                            }
                            else {
                                SwingMessageBox.showInfoMessage(TAG_CALLER,
                                        "Field returned is not an image", appliData.getActivity(), false);
                            }
                        }
                    } catch (Exception ex) {
                        // Query or decoding errors are shown to the user instead of being thrown.
                        SwingMessageBox.showInfoMessage(TAG_CALLER, SwingDebug.getExceptionShortMsg(ex), appliData.getActivity(), false);
                    }
                    finally {
                        // Runs on every path of the sql branch so the query is always released.
                        qry.closeQuery();
                        qry.dealloc();
                    }
                } else if (imageSource.contentEquals("theme")) {
                    // The theme source uses code as a theme image name.
                    image = appliData.getUITheme().themeImage(code);
                    scriptControlItem.getSwControl().getControlProperties().setImage(image);
                } else if (imageSource.contentEquals("file")) {

                    // The file source first opens the file through SwingFile. When that succeeds,
                    // its bytes are read by path with fileToData and decoded.
                    SwingFile file = new SwingFile(code, false, appliData.getActivity());
                    if (file.openFile()) {
                        byte[] fileBytes = SwingFile.fileToData(code);
                        image = SwingConvert.bytesToBitmap(fileBytes);
                        scriptControlItem.getSwControl().getControlProperties().setImage(image);
                    }
                } else if (imageSource.contentEquals("direct")){
                    // The direct source sets the bitmap passed in.
                    scriptControlItem.getSwControl().getControlProperties().setImage(image);
                }
                else if (imageSource.contentEquals("base64")){
                    // The base64 source decodes code to bytes, and BitmapFactory turns them into a
                    // bitmap.
                    byte[] base64Data = SwingConvert.base64StringToData(code);
                    image = BitmapFactory.decodeByteArray(base64Data, 0, base64Data.length);

                    scriptControlItem.getSwControl().getControlProperties().setImage(image);
                }
                else if (imageSource.length() == 0 && code.length() == 0){
                    scriptControlItem.getSwControl().getControlProperties().setImage(null);
                }

                // The size mode is applied after the image, and only to buttons and picture boxes.
                if (sizeMode != null && sizeMode.length() > 0){
                    SwingImageViewTouchBase.DisplayType imageSizeMode = SwingConvert.stringToImageSizeMode(sizeMode);

                    switch (scriptControlItem.getInputControlType()){
                        case Button:
                            ((SwingButton)scriptControlItem.getSwControl()).setScaleType(imageSizeMode);
                            break;
                        case PictureBox:
                            ((SwingPictureBox)scriptControlItem.getSwControl()).setDisplayType(imageSizeMode);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public void controlChangeAlignment(SwingStudioPlayerIControlChangeAlignment scriptControl){
        // Forwards the script object's name and alignment; the result is dropped.
        controlChangeAlignment(scriptControl.getControlName(), scriptControl.getAlignment());
    }

    public boolean controlChangeAlignment(String controlLabel, String alignment) {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);
        boolean success = false;

        // Only labels can be aligned; other controls return false.
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingLabel) {
            SwingLabel label = (SwingLabel) scriptControlItem.getSwControl();

            int horizontalGravity = Gravity.LEFT;

            // Retirer l'alignement horizontal actuel
            int layout_gravity = label.getGravity();
            // Clears the LEFT, RIGHT and CENTER_HORIZONTAL bits while keeping the vertical bits,
            // then ORs in the new horizontal value. A label at LEFT|CENTER_VERTICAL asked for
            // "right" ends at RIGHT|CENTER_VERTICAL.
            layout_gravity = layout_gravity &  ~Gravity.LEFT & ~Gravity.RIGHT;
            layout_gravity = layout_gravity &  ~Gravity.CENTER_HORIZONTAL;

            // Only the exact strings center, right and left are recognised; anything else returns
            // false and leaves the gravity unchanged.
            if (alignment.contentEquals("center")) {

                horizontalGravity = Gravity.CENTER_HORIZONTAL;
                layout_gravity = layout_gravity | horizontalGravity;
                label.setGravity(layout_gravity);

                success = true;
            } else if (alignment.contentEquals("right")) {
                horizontalGravity = Gravity.RIGHT;

                layout_gravity = layout_gravity | horizontalGravity;

                label.setGravity(layout_gravity);
                success = true;
            }
            else if (alignment.contentEquals("left")) {
                horizontalGravity = Gravity.LEFT;
                layout_gravity = layout_gravity | horizontalGravity;

                label.setGravity(layout_gravity);
                success = true;
            }
        }

        return success;
    }

    public String controlGetName()
    {
        // Label of the control that raised the latest event, or null before any event.
        return lastControlEvent != null ? lastControlEvent.getLabel() : null;
    }

    public void controlSetFocus(SwingStudioPlayerIControlSetFocus scriptControl){
        controlSetFocus(scriptControl.getControlName());
    }

    public boolean controlSetFocus(String controlLabel){

        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);

        if (scriptControlItem != null)
        {
            // A text box becomes both the last event control and the last focused box before
            // requesting Android focus, so controlRemoveFocus can clear it. Other controls start
            // their own edition instead.
            if (scriptControlItem.getSwControl() instanceof SwingTextBox)
            {
                SwingTextBox textBox = (SwingTextBox)scriptControlItem.getSwControl();
                this.lastControlEvent = scriptControlItem;
                this.lastTextBoxFocused = textBox;
                textBox.requestFocus();
            }
            else
            {
                scriptControlItem.getSwControl().beginEdition();
            }
        }

        return false;
    }

    public boolean controlRemoveFocus()
    {
        // Only the box recorded by controlSetFocus or controlGotFocus is cleared. Without one,
        // false is returned.
        if(lastTextBoxFocused != null)
        {
            lastTextBoxFocused.clearFocus();
            return true;

        }
        else
        {
            // aucune zone de texte n'a recu le focus
            return false;
        }
    }

    public boolean controlSetPlaceholder(String controlLabel, String placeHolder){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);
        boolean returnValue = false;

        // Only controls that are EditText subclasses get the hint.
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof EditText){
            EditText edit = (EditText)scriptControlItem.getSwControl();
            edit.setHint(placeHolder);
            returnValue = true;
        }
        return returnValue;
    }

    public boolean formCloseTabPage()
    {
        // Only shows a deprecation message and returns false.
        SwingMessageBox.showInfoMessage("StudioPlayerView", "formCloseTabPage : is deprecated", appliData.getActivity(), false);
        return false;
    }

    public boolean formCloseTabPage(String tabcode)
    {
        SwingMessageBox.showInfoMessage("StudioPlayerView", "formCloseTabPage : is deprecated", appliData.getActivity(), false);
        return false;
    }

    public void formSetTabPage(SwingStudioPlayerIFormSetTabPage scriptControl, boolean animate) {
        // The script object's result is set from the name-based call.
        scriptControl.setReturnValue(formSetTabPage(scriptControl.getTabPageName(), animate));
    }

    public boolean formSetTabPage(String tabPageName, boolean animate)
    {
        // An unknown name gives -1 and false, with nothing changed.
        int tabIndex = tabCollection.tabIndexWithName(tabPageName);

        if(tabIndex > -1)
        {
            // The selector, present only with two or more tabs, is moved before the tab collection
            // so both show the same page.
            if (tabSelectorView != null)
                tabSelectorView.setTabPage(tabIndex, false, animate);
            tabCollection.showTab(tabIndex, animate);
            // The name is recorded directly here; previousTabPageName is not touched on this path.
            currentTabPageName = tabPageName;
            return true;
        }
        return false;
    }

    public boolean formRemoveTabPage(String tabName)
    {
        // Only shows a "not implemented" message and returns false.
        SwingMessageBox.showInfoMessage("StudioPlayerView", "formRemoveTabPage : not implemented", appliData.getActivity(), false);
        return false;
    }

    public boolean tabPageVisible(String tabName)
    {
        // Delegates to the tab collection by name.
        return tabCollection.tabIsVisible(tabName);
    }

    public void tabPageVisible(SwingStudioPlayerIControlVisible scriptControl){

        // setTabVisible returns the index of the tab it changed, and the selector, when there is
        // one, hides or shows that same page.
        int tabIdx = tabCollection.setTabVisible(scriptControl.getControlName(), scriptControl.isVisible());
        if (tabSelectorView != null)
            tabSelectorView.setTabPageVisible(tabIdx, scriptControl.isVisible());
    }

    public boolean formSaveDataWithRequiredFieldTest(boolean requiredFieldTest, boolean animate, int forNotification) {
        // After a successful save the updated flag is cleared, so a later close neither asks nor
        // saves again.
        boolean resultOk = saveFormDataWithASynchroniser(animate, forNotification, requiredFieldTest);

        if (resultOk){
            setFormUpdated(false);
            return true;
        }
            return false;
    }

    public boolean formCheckRequiredField() {
        boolean isRequiredFieldAllCheck = true;

        // - executer la methode "checkRequiredFields" sur toutes les vues que contiennent l'ensemble de onglets
        if(tabCollection != null && tabCollection.size() > 0)
        {
            for (SwingStudioPlayerTabItemView tabItem : tabCollection.getTabs()) {
                // Stops at the first tab that fails, unlike saving, which visits every tab. No
                // tabs counts as all fields filled.
                if(!tabItem.checkRequiredFields()){
                    isRequiredFieldAllCheck = false;
                    break;
                }
            }
        }

        return isRequiredFieldAllCheck;
    }

    public SwingUniSearchControl getUnisearchControl(String controlLabel) {
        SwingUniSearchControl unisearchControl = null;

        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);
        // Shared lookup for the unisearch helpers. It gives null for an unknown label or another
        // control type, and each helper turns that null into its own neutral result.
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingUniSearchControl) {
            unisearchControl = (SwingUniSearchControl) scriptControlItem.getSwControl();
        }

        return unisearchControl;
    }

    public ArrayList<SwingUniSearchDisplayColumnDefinition> uniSearchColumnDefinition(String unisearchName){
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);

        if (unisearchControl != null)
        {
            // Returns the display's column definitions, or null when no unisearch has that name.
            return unisearchControl.getUniSearchView().getUniSearchDisplay().getColumnDefinitions();
        }
        else
        {
            // unisearch non valide
            return null;
        }
    }

    public void uniSearchMultiCriteriaSearch(String unisearchName)
    {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);

        if (unisearchControl != null) {
            // Turns on automatic query execution when a display exists, then runs the
            // multicriteria search.
            if (unisearchControl.getUniSearchView().getUniSearchDisplay() != null)
                unisearchControl.getUniSearchView().getUniSearchDisplay().setAutomaticQueryExecution(true);

            unisearchControl.getUniSearchView().executeMultiCriteriaSearch();
        }
    }

    public void uniSearchSimpleSearch(String unisearchName)
    {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);

        if (unisearchControl != null)
        {
            unisearchControl.getUniSearchView().executeSimpleSearch();
        }
    }

    public void uniSearchRefresh(String unisearchName, boolean executeQuery)
    {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);

        if (unisearchControl != null)
        {
            // true rebuilds the query and then searches; false reruns the search with the current
            // query.
            if (executeQuery == true)
                unisearchControl.getUniSearchView().refreshQueryAndExecuteSearch();
            else
                unisearchControl.getUniSearchView().executeSearch();
        }
    }

    public void uniSearchClearResult(String unisearchName)
    {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);

        if (unisearchControl != null)
        {
            // Clears every result of the named unisearch.
            unisearchControl.getUniSearchView().clearAllResult();
        }
    }

    public void uniSearchUpdateRow(String unisearchName, String keyID, String colName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            // Refreshes one result row identified by key and column.
            unisearchControl.getUniSearchView().updateResultDataRow(keyID, colName);
        }
    }

    public SwingDataTable uniSearchResultTable(String unisearchName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            return unisearchControl.getUniSearchView().getResultTable();
        }

        return null;
    }

    public boolean uniSearchSelectPreviousItem(String unisearchName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            // The select helpers return the unisearch's own answer, or false when the name is not
            // a unisearch.
            return unisearchControl.getUniSearchView().selectPreviousResultItem();
        }

        return false;
    }

    public boolean uniSearchSelectNextItem(String unisearchName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            return unisearchControl.getUniSearchView().selectNextResultItem();
        }

        return false;
    }

    public boolean uniSearchSelectFirstItem(String unisearchName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            return unisearchControl.getUniSearchView().selectFirstResultItem();
        }

        return false;
    }

    public boolean uniSearchSelectLastItem(String unisearchName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            return unisearchControl.getUniSearchView().selectLastResultItem();
        }

        return false;
    }

    public boolean uniSearchSelectCurrentItem(String unisearchName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            return unisearchControl.getUniSearchView().selectCurrentResultItem();
        }

        return false;
    }

    public boolean uniSearchSelectID(String unisearchName, String primaryKey, SwingUniSearchSelect mode) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            // Selects by primary key; the mode is passed through.
            return unisearchControl.getUniSearchView().selectResultItem(primaryKey, mode);
        }

        return false;
    }

    public boolean uniSearchSelectIndex(String unisearchName, int rowIndex, SwingUniSearchSelect mode) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            // Selects by row index; the mode is passed through.
            return unisearchControl.getUniSearchView().selectResultItem(rowIndex, mode);
        }

        return false;
    }

    /**
     * Clé primaire de la ligne sélectionnée.
     * @return
     */
    public String uniSearchSelectedID(String unisearchName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            return unisearchControl.getUniSearchView().selectedResultItemAsPrimaryKey();
        }

        return null;
    }

    /**
     * Index de la ligne sélectionnée.
     * @return
     */
    public int uniSearchSelectedIndex(String unisearchName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            return unisearchControl.getUniSearchView().selectedResultItemAsIndex();
        }

        // -1 when no unisearch has that name.
        return -1;
    }

    /**
     * Index de la colonne sélectionnée.
     * @return
     */
    public int uniSearchSelectedColumnIndex(String unisearchName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            return unisearchControl.getUniSearchView().selectedResultItemColumnAsIndex();
        }

        return -1;
    }

    /**
     * Nom de la colonne sélectionnée.
     * @return
     */
    public String uniSearchSelectedColumnName(String unisearchName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            return unisearchControl.getUniSearchView().selectedResultItemColumnAsName();
        }

        // Empty string, not null, when no unisearch has that name.
        return "";
    }

    public void uniSearchSetTitle(String unisearchName, String title) {
        final SwingUniSearchControl uniSearchCtrl = getUnisearchControl(unisearchName);
        if (uniSearchCtrl != null) {
            final String finalTitle = title;

            // Posted with runOnUiThread. Called from another thread, this returns before the title
            // has changed.
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uniSearchCtrl.getUniSearchView().setTitle(finalTitle);
                }
            });
        }
    }

    public void uniSearchShowMultiCriteriaSearch(String unisearchName) {
        final SwingUniSearchControl uniSearchCtrl = getUnisearchControl(unisearchName);
        if (uniSearchCtrl != null) {
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The subview's script thread listener is handed to the multicriteria view.
                    uniSearchCtrl.getUniSearchView().showMultiCriteriaSearchView(shellSubView.getScriptThreadListener());
                }
            });
        }
    }

    public void uniSearchSetExtraFilter(String unisearchName, String filter) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            unisearchControl.getUniSearchView().setExtraFilter(filter);
        }
    }

    public void uniSearchSetSearchModel(String unisearchName, String value, boolean byConfig) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null)
        {
            // Resets the multicriteria filters of the named unisearch.
            unisearchControl.getUniSearchView().resetMulticriteriaFilters();
        }
    }

    /**
     * Table de données du unisearch.
     * @return
     */
    public SwingDataTable uniSearchDataTable(String unisearchName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            // Returns getCleanDataTable rather than the result table returned by
            // uniSearchResultTable.
            return unisearchControl.getUniSearchView().getCleanDataTable();
        }

        return null;
    }

    public void uniSearchSetSelectionMode(String unisearchName, final String mode) {
        final SwingUniSearchControl uniSearchCtrl = getUnisearchControl(unisearchName);
        if (uniSearchCtrl != null) {

            // The mode string is applied on the UI thread.
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uniSearchCtrl.getUniSearchView().setSelectionMode(mode);
                }
            });
        }

    }

    public boolean containsUniSearch(SwingUniSearchView unisearchSource)
    {
        // Compares by identity across all controls, so it tells whether a given unisearch view
        // belongs to this form. A null control item in the collection would not be skipped.
        for (SwingStudioPlayerControlItem controlItem : controlCollection.getControls())
        {
            if (controlItem.getSwControl() instanceof SwingUniSearchControl)
            {
                SwingUniSearchControl unisearch = (SwingUniSearchControl)controlItem.getSwControl();
                if (unisearch.getUniSearchView() == unisearchSource)
                    return true;
            }
        }

        return false;
    }

    // ShellNodeControl

    public void shellNodeControlRefreshDisplay(String shellnodeName)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(shellnodeName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingShellNodeControl)
        {
            SwingShellNodeControl shellNodeControl = (SwingShellNodeControl) scriptControlItem.getSwControl();
            // Redraws the named shell node control without the flag passed to refreshDisplay.
            shellNodeControl.getShellNodeView().refreshDisplay(false);
        }
    }

    public void shellNodeControlSetElementImageCode(String shellNodeName, String elementCode, String imageValue)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(shellNodeName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingShellNodeControl)
        {
            SwingShellNodeControl nodeControl = (SwingShellNodeControl) scriptControlItem.getSwControl();

            // Each element setter updates the element collection by code or by alias, then
            // refreshes the node view and, when it is bound, the notification bar.
            nodeControl.getShellElementCollection().setElementImageWithCode(elementCode, imageValue);

            shellNodeControlRefreshShellAndNotificationBar(nodeControl);

        }
    }

    public void shellNodeControlSetElementImageAlias(String shellNodeName, String elementAlias, String imageValue)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(shellNodeName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingShellNodeControl)
        {
            SwingShellNodeControl nodeControl = (SwingShellNodeControl) scriptControlItem.getSwControl();

            // Same as the code variant, but the element is found by alias.
            nodeControl.getShellElementCollection().setElementImageWithAlias(elementAlias, imageValue);

            shellNodeControlRefreshShellAndNotificationBar(nodeControl);
        }
    }

    public void shellNodeControlSetElementTextCode(String shellNodeName, String elementCode, String textValue)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(shellNodeName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingShellNodeControl)
        {
            SwingShellNodeControl nodeControl = (SwingShellNodeControl) scriptControlItem.getSwControl();

            // Sets the element text by code, then refreshes.
            nodeControl.getShellElementCollection().setElementTextWithCode(elementCode, textValue);

            shellNodeControlRefreshShellAndNotificationBar(nodeControl);
        }
    }

    public void shellNodeControlSetElementTextAlias(String shellNodeName, String elementAlias, String textValue)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(shellNodeName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingShellNodeControl)
        {
            SwingShellNodeControl nodeControl = (SwingShellNodeControl) scriptControlItem.getSwControl();

            // Sets the element text by alias, then refreshes.
            nodeControl.getShellElementCollection().setElementTextWithAlias(elementAlias, textValue);

            shellNodeControlRefreshShellAndNotificationBar(nodeControl);
        }
    }

    public void shellNodeControlSetElementEnabledCode(String shellNodeName, String elementCode, boolean isEnabled)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(shellNodeName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingShellNodeControl)
        {
            SwingShellNodeControl nodeControl = (SwingShellNodeControl) scriptControlItem.getSwControl();

            // Enables or disables an element by code, then refreshes.
            nodeControl.getShellElementCollection().setElementEnabledWithCode(elementCode, isEnabled);

            shellNodeControlRefreshShellAndNotificationBar(nodeControl);
        }
    }

    public void shellNodeControlSetElementEnabledAlias(String shellNodeName, String elementAlias, boolean isEnabled)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(shellNodeName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingShellNodeControl)
        {
            SwingShellNodeControl nodeControl = (SwingShellNodeControl) scriptControlItem.getSwControl();

            // Enables or disables an element by alias, then refreshes.
            nodeControl.getShellElementCollection().setElementEnabledWithAlias(elementAlias, isEnabled);

            shellNodeControlRefreshShellAndNotificationBar(nodeControl);
        }
    }

    public void shellNodeControlSetElementColorCode(String shellNodeName, String elementCode, String foreColor)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(shellNodeName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingShellNodeControl)
        {
            SwingShellNodeControl nodeControl = (SwingShellNodeControl) scriptControlItem.getSwControl();

            // The color is passed as a string and parsed by the element collection.
            nodeControl.getShellElementCollection().setElementColorWithCode(elementCode, foreColor);

            shellNodeControlRefreshShellAndNotificationBar(nodeControl);
        }
    }

    public void shellNodeControlSetElementColorAlias(String shellNodeName, String elementAlias, String colorString)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(shellNodeName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingShellNodeControl)
        {
            SwingShellNodeControl nodeControl = (SwingShellNodeControl) scriptControlItem.getSwControl();

            // Color by alias, also passed as a string.
            nodeControl.getShellElementCollection().setElementColorWithAlias(elementAlias, colorString);

            shellNodeControlRefreshShellAndNotificationBar(nodeControl);
        }
    }

    public void shellNodeControlSetElementFlashingCode(String shellNodeName, String elementCode, boolean flashing)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(shellNodeName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingShellNodeControl)
        {
            SwingShellNodeControl nodeControl = (SwingShellNodeControl) scriptControlItem.getSwControl();

            // Starts or stops element flashing by code.
            nodeControl.getShellElementCollection().setElementFlashingWithCode(elementCode, flashing);

            shellNodeControlRefreshShellAndNotificationBar(nodeControl);
        }
    }

    public void shellNodeControlSetElementFlashingAlias(String shellNodeName, String elementAlias, boolean flashing)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(shellNodeName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingShellNodeControl)
        {
            SwingShellNodeControl nodeControl = (SwingShellNodeControl) scriptControlItem.getSwControl();

            // Starts or stops element flashing by alias.
            nodeControl.getShellElementCollection().setElementFlashingWithAlias(elementAlias, flashing);

            shellNodeControlRefreshShellAndNotificationBar(nodeControl);
        }
    }

    public void shellNodeControlSetElementVisibleCode(String shellNodeName, String elementCode, boolean isVisible)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(shellNodeName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingShellNodeControl)
        {
            SwingShellNodeControl nodeControl = (SwingShellNodeControl) scriptControlItem.getSwControl();

            // Shows or hides an element by code.
            nodeControl.getShellElementCollection().setElementVisibleWithCode(elementCode, isVisible);

            shellNodeControlRefreshShellAndNotificationBar(nodeControl);
        }
    }

    public void shellNodeControlSetElementVisibleAlias(String shellNodeName, String elementAlias, boolean isVisible)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(shellNodeName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingShellNodeControl)
        {
            SwingShellNodeControl nodeControl = (SwingShellNodeControl) scriptControlItem.getSwControl();

            // Shows or hides an element by alias.
            nodeControl.getShellElementCollection().setElementVisibleWithAlias(elementAlias, isVisible);

            shellNodeControlRefreshShellAndNotificationBar(nodeControl);
        }
    }

    public void shellNodeControlSetElementNotificationCode(String shellNodeName, String elementCode, String notification)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(shellNodeName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingShellNodeControl)
        {
            SwingShellNodeControl nodeControl = (SwingShellNodeControl) scriptControlItem.getSwControl();

            // Sets the element notification text by code.
            nodeControl.getShellElementCollection().setElementNotificationWithCode(elementCode, notification);

            shellNodeControlRefreshShellAndNotificationBar(nodeControl);
        }
    }

    public void shellNodeControlSetElementNotificationAlias(String shellNodeName, String elementAlias, String notification)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(shellNodeName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingShellNodeControl)
        {
            SwingShellNodeControl nodeControl = (SwingShellNodeControl) scriptControlItem.getSwControl();

            // Sets the element notification text by alias.
            nodeControl.getShellElementCollection().setElementNotificationWithAlias(elementAlias, notification);

            shellNodeControlRefreshShellAndNotificationBar(nodeControl);
        }
    }

    /**
     * Shared refresh for the element setters. The notification bar is redrawn only when it is
     * connected to this same shell node control.
     */
    private void shellNodeControlRefreshShellAndNotificationBar(SwingShellNodeControl shellNodeControl){
        shellNodeControl.getShellNodeView().refreshDisplay(false);
        SwingShellNotificationBar alarmBar = shellSubView.getNotificationBar();

        //refresh notification bar if any elements which concern it...
        if (alarmBar != null && alarmBar.isConnectedShellNodeControl(shellNodeControl)){
            shellSubView.getNotificationBar().refreshDisplay(false);
        }
    }

    public int shellNodeBindAlarms(String shellNodeName)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(shellNodeName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingShellNodeControl)
        {
            final SwingShellNodeControl shellNodeControl = (SwingShellNodeControl) scriptControlItem.getSwControl();

            // The notification bar is created later on the main looper, so the result is 1 as soon
            // as the work is posted, and 0 when no shell node control has that name.
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    shellSubView.initNotificationBar(shellNodeControl.getShellElementCollection(),
                            shellNodeControl);
                }
            });
            return 1;
        }
        else{
            return 0;
        }
    }

    public void shellNodeControlBindUnisearch(String shellNodeName, String unisearchName) {
        SwingStudioPlayerControlItem scriptControlItemUnisearch = controlCollection.controlWithName(unisearchName);
        SwingStudioPlayerControlItem scriptControlItem_This = controlCollection.controlWithName(shellNodeName);

        // The control named by unisearchName must be the shell node control, and the one named by
        // shellNodeName must be the unisearch. Any other pairing does nothing.
        if (scriptControlItemUnisearch != null && scriptControlItemUnisearch.getSwControl() instanceof SwingShellNodeControl)
        {
            SwingShellNodeControl shellNodeCtrl = (SwingShellNodeControl) scriptControlItemUnisearch.getSwControl();

            if (scriptControlItem_This != null && scriptControlItem_This.getSwControl() instanceof SwingUniSearchControl)
            {
                SwingUniSearchControl srcUnisearchCtrl = (SwingUniSearchControl) scriptControlItem_This.getSwControl();

                SwingUniSearchView computedView = srcUnisearchCtrl.getUniSearchView();

                // The unisearch view is loaded into the node view, and its elements are then
                // displayed on the UI thread.
                shellNodeCtrl.getShellNodeView().loadContentWithUniSearch(computedView);

                appliData.getActivity().runOnUiThread( () ->
                        shellNodeCtrl.getShellNodeView().displayShellUIElements() );
            }
        }
    }

    public boolean labelShowRequired(String labelName, boolean required) {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(labelName);

        // The label's required marker only; unlike controlSetRequired, the required flag on the
        // control item is not changed.
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingLabel)
        {
            SwingLabel annotation = (SwingLabel) scriptControlItem.getSwControl();
            annotation.setShowRequired(required);
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean labelSetDescription(String labelName, String descriptionText) {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(labelName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingLabel)
        {
            SwingLabel annotation = (SwingLabel) scriptControlItem.getSwControl();
            // Sets the label's description text.
            annotation.setDescription(descriptionText);
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean buttonBarSetItemBadge(String labelName, String elementID, String badge) {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(labelName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingButtonBar)
        {
            SwingButtonBar buttonBar = (SwingButtonBar) scriptControlItem.getSwControl();
            // The badge comes before the element ID in the button bar call.
            buttonBar.setItemBadgeValue(badge, elementID);
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean buttonBarSetItemEnabled(String labelName, String elementID, boolean isEnabled) {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(labelName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingButtonBar)
        {
            SwingButtonBar buttonBar = (SwingButtonBar) scriptControlItem.getSwControl();
            // The enabled flag comes before the element ID in the button bar call.
            buttonBar.setItemEnabled(isEnabled, elementID);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Rafraîchir le calendrier
     * @param calendarName
     * @return
     */
    public boolean calendarRefresh(String calendarName){
        // Every calendar helper returns false, or null for queries, when the name is not a
        // calendar.
        Object calendarObj = getCalendarView(calendarName);

        if (calendarObj != null){
            ((SwingCalendarViewV4)calendarObj).refresh();
            return true;
        }
        else{
            return false;
        }
    }

    private Object getCalendarView(String calendarName){
        // Returns the calendar typed as Object, or null; callers cast it back to
        // SwingCalendarViewV4.
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(calendarName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingCalendarViewV4)
        {
            return scriptControlItem.getSwControl();
        }
        else
        {
            return null;
        }
    }

    /**
     * Rafraîchir le calendrier pour un onglet donné
     * @param calendarName
     * @param tabElementCode
     * @return
     */
    public boolean calendarRefreshTab(String calendarName, String tabElementCode){
        Object calendarObj = getCalendarView(calendarName);

        if (calendarObj != null){
            ((SwingCalendarViewV4)calendarObj).refreshTab(tabElementCode);
            return true;
        }
        else{
        return false;
       }
    }

    /**
     * Définir la date sélectionnée dans le calendrier
     * @param calendarName
     * @param date
     * @return
     */
    public boolean calendarSelectDate(String calendarName, LocalDateTime date){
        Object calendarObj = getCalendarView(calendarName);

        if (calendarObj != null){
            ((SwingCalendarViewV4)calendarObj).setSelectedDate(date);
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Obtenir la date actuellement sélectionnée dans le calendrier
     * @param calendarName
     * @return
     */
    public LocalDateTime calendarSelectedDate(String calendarName){
        Object calendarObj = getCalendarView(calendarName);

        if (calendarObj != null){
            return ((SwingCalendarViewV4)calendarObj).getSelectedDate();
        }
        else{
            return null;
        }
    }

    /**
     * Masquer ou afficher un onglet du calendrier
     * @param calendarName
     * @param tabElementCode
     * @param isVisible
     * @return
     */
    public boolean calendarVisibleTab(String calendarName, String tabElementCode, boolean isVisible){
        Object calendarObj = getCalendarView(calendarName);

        if (calendarObj != null){
            ((SwingCalendarViewV4)calendarObj).setTabVisible(tabElementCode, isVisible);
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Définir l'onglet sélectionné dans le calendrier
     * @param calendarName
     * @param tabElementCode
     * @return
     */
    public boolean calendarSelectTab(String calendarName, String tabElementCode){
        Object calendarObj = getCalendarView(calendarName);

        if (calendarObj != null){
            ((SwingCalendarViewV4)calendarObj).selectTab(tabElementCode);
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Obtenir l'identifiant de l'onglet actuellement sélectionné dans le calendrier
     * @param calendarName
     * @return
     */
    public String calendarSelectedTab(String calendarName){
        Object calendarObj = getCalendarView(calendarName);

        if (calendarObj != null){
            // The code of the selected tab's item.
            return ((SwingCalendarViewV4)calendarObj).getSelectedTab().getTabItem().getCode();
        }
        else{
            return null;
        }
    }

    /**
     * Définir l'évènement sélectionné dans le calendrier
     * @param calendarName
     * @param identifier
     * @param tabElementCode
     * @return
     */
    public boolean calendarSelectEvent(String calendarName, String identifier, String tabElementCode){
        Object calendarObj = getCalendarView(calendarName);

        if (calendarObj != null){
            ((SwingCalendarViewV4)calendarObj).selectEvent(identifier, tabElementCode);
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Obtenir l'identifiant de l'évènement sélectionné dans le calendrier
     * @param calendarName
     * @param tabElementCode
     * @return
     */
    public String calendarSelectedEvent(String calendarName, String tabElementCode){
        Object calendarObj = getCalendarView(calendarName);

        if (calendarObj != null){
            return ((SwingCalendarViewV4)calendarObj).selectedEvent(tabElementCode);
        }
        else{
            return null;
        }
    }

    /**
     * Défilement automatique du calendrier jusqu'à une heure spécifique
     * @param calendarName
     * @param hour
     * @return
     */
    public boolean calendarScrollToHour(String calendarName, int hour){
        Object calendarObj = getCalendarView(calendarName);

        if (calendarObj != null){
            ((SwingCalendarViewV4)calendarObj).scrollToHour(hour);
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Définir le mode d'affichage du calendrier
     * @param calendarName
     * @param displayMode
     * @return
     */
    public boolean calendarSetDisplayMode(String calendarName, String displayMode){
        Object calendarObj = getCalendarView(calendarName);

        if (calendarObj != null){
            ((SwingCalendarViewV4)calendarObj).setDisplayMode(displayMode);
            return true;
        }
        else{

            return false;
        }
    }

    /**
     * Obtenir le mode d'affichage du calendrier
     * @param calendarName
     * @return
     */
    public String calendarGetDisplayMode(String calendarName){
        Object calendarObj = getCalendarView(calendarName);

        if (calendarObj != null){
            // The display mode converted to its string form.
            return SwingConvert.calendarDisplayModeTypeToString(((SwingCalendarViewV4)calendarObj).getDisplayMode());
        }
        else{
            return null;
        }
    }

    /**
     * Définir la requête SQL pour le graphique
     * @param chartName
     * @param sqlQuery
     * @return
     */
    public boolean chartSetSqlQuery(String chartName, String sqlQuery){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(chartName);

        // Only stores the query; chartRefreshDataDisplay shows new data.
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingChart)
        {
            ((SwingChart)scriptControlItem.getSwControl()).setSqlQuery(sqlQuery);
            return true;
        }

        return false;
    }

    /**
     * Afficher ou masquer une série de données dans le graphique
     * @param chartName
     * @param valueHeader
     * @param isVisible
     * @return
     */
    public boolean chartShowSerie(String chartName, String valueHeader, boolean isVisible){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(chartName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingChart)
        {
            ((SwingChart) scriptControlItem.getSwControl()).showSerie(valueHeader, isVisible);
            return true;
        }

        return false;
    }

    /**
     * Actualiser l'affichage des données du graphique
     * @param chartName
     * @return
     */
    public boolean chartRefreshDataDisplay(String chartName){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(chartName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingChart)
        {
            ((SwingChart) scriptControlItem.getSwControl()).refreshDataDisplay();
            return true;
        }

        return false;
    }

    /**
     * Dessiner un texte à une position spécifique dans le graphique
     * @param chartName
     * @param valueField
     * @param xValue
     * @param text
     * @return
     */
    public boolean chartDrawText(String chartName, final String valueField, final String xValue, final String text){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(chartName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingChart)
        {
            final SwingChart chartCtrl = (SwingChart) scriptControlItem.getSwControl();

            // The series code, the primary key as x value and the text are packed into one
            // parameter object, then drawn on the UI thread.
            final SwingChartDrawTextParam param = new SwingChartDrawTextParam();
            param.setSerieCode(valueField);
            param.setPrimaryKey(xValue);
            param.setText(text);

            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chartCtrl.drawText(param);
                }
            });

            // True once the drawing is posted, not once it is done.
            return true;
        }

        return false;
    }

    public boolean layersSetLayerVisible(String layersName, String layerCode, boolean visible){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(layersName);

        // The layers helpers forward to SwingLayers and return false only when the name is not a
        // layers control.
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingLayers)
        {
            ((SwingLayers)scriptControlItem.getSwControl()).setLayerVisible(layerCode, visible);
            return true;
        }

        return false;
    }

    public boolean layersSetLayerEnabled(String layersName, String layerCode, boolean enabled){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(layersName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingLayers)
        {
            ((SwingLayers)scriptControlItem.getSwControl()).setLayerEnabled(layerCode, enabled);
            return true;
        }

        return false;
    }

    public boolean layersSetLayerAlpha(String layersName, String layerCode, float value){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(layersName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingLayers)
        {
            ((SwingLayers)scriptControlItem.getSwControl()).setLayerAlpha(layerCode, value);
            return true;
        }

        return false;
    }

    public boolean layersSetLayerBlur(String layersName, String layerCode, float value){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(layersName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingLayers)
        {
            ((SwingLayers)scriptControlItem.getSwControl()).setLayerBlur(layerCode, value);
            return true;
        }

        return false;
    }

    public boolean layersSetLayerPosition(String layersName, String layerCode, Point position){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(layersName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingLayers)
        {
            ((SwingLayers)scriptControlItem.getSwControl()).setLayerPosition(layerCode, position);
            return true;
        }

        return false;
    }

    public boolean layersSetLayerSize(String layersName, String layerCode, int width, int height){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(layersName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingLayers)
        {
            ((SwingLayers)scriptControlItem.getSwControl()).setLayerSize(layerCode, width, height);
            return true;
        }

        return false;
    }

    public boolean layersCreateAnimation(String layersName, String animationCode, String layerCode){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(layersName);

        // Creates a named animation for a layer; steps are added with layersAddAnimationStep.
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingLayers)
        {
            ((SwingLayers)scriptControlItem.getSwControl()).createAnimation(animationCode, layerCode);
            return true;
        }

        return false;
    }

    public boolean layersAddAnimationStep(String layersName, String animationCode, SwingLayerAnimation.SwingLayersActionCode actionCode, String layerCode, double duration, String param){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(layersName);

        // Adds a step with its action, target layer, duration and free-form parameter.
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingLayers)
        {
            ((SwingLayers)scriptControlItem.getSwControl()).addAnimationStep(animationCode, actionCode, layerCode, duration, param);
            return true;
        }

        return false;
    }

    public boolean layersPlayAnimation(String layersName, String animationCode, String tag, boolean hideLayer) {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(layersName);

        // Plays the animation with a tag, and hides the layer when hideLayer is true.
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingLayers)
        {
            ((SwingLayers)scriptControlItem.getSwControl()).playAnimation(animationCode, tag, hideLayer);
            return true;
        }

        return false;
    }

    public boolean layersScrollToLayer(String layersName, String layerCode) {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(layersName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingLayers)
        {
            ((SwingLayers)scriptControlItem.getSwControl()).scrollToLayer(layerCode);
            return true;
        }

        return false;
    }

    public boolean layersScrollToPosition(String layersName, PointF position, boolean animated) {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(layersName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingLayers)
        {
            ((SwingLayers)scriptControlItem.getSwControl()).scrollToPosition(position, animated);
            return true;
        }

        return false;
    }

    public boolean layersAddMagnetPosition(String layersName, SwingLayersMagnetPosition.SwingLayersMagnetPositionAxis axis, SwingLayersMagnetPosition.SwingLayersMagnetPositionComparison comparison, float step, float average) {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(layersName);

        // Adds a magnet position on an axis with a comparison, step and average value.
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingLayers)
        {
            ((SwingLayers)scriptControlItem.getSwControl()).addMagnetPosition(axis, comparison, step, average);
            return true;
        }

        return false;
    }

    public boolean layersClearMagnetPositions(String layersName) {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(layersName);

        // Removes all magnet positions.
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingLayers)
        {
            ((SwingLayers)scriptControlItem.getSwControl()).clearMagnetizePositions();
            return true;
        }

        return false;
    }

    public boolean mapCenterMap(String mapsName, final SwingMapLocation location){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(mapsName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingMap)
        {
            final SwingMap mapsCtrl = (SwingMap) scriptControlItem.getSwControl();
            // Each map helper calls waitMapReady on the calling thread, then posts its action to
            // the UI thread and returns true once posted, not once executed.
            mapsCtrl.waitMapReady();
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapsCtrl.centerMap(location);
                }
            });

            return true;
        }

        return false;
    }

    public boolean mapsCalculateRoute(String mapsName, final SwingMapsRoute route){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(mapsName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingMap)
        {
            final SwingMap mapsCtrl = (SwingMap) scriptControlItem.getSwControl();
            mapsCtrl.waitMapReady();
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapsCtrl.calculateRoute(route);
                }
            });
            return true;
        }

        return false;
    }

    public boolean mapsClearRoute(String mapsName, final String routeCode){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(mapsName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingMap)
        {
            final SwingMap mapsCtrl = (SwingMap) scriptControlItem.getSwControl();
            mapsCtrl.waitMapReady();
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapsCtrl.clearRoute(routeCode);
                }
            });
            return true;
        }

        return false;
    }

    public boolean mapsShowSerie(String mapsName, final String serieCode){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(mapsName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingMap)
        {
            final SwingMap mapsCtrl = (SwingMap) scriptControlItem.getSwControl();
            mapsCtrl.waitMapReady();
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapsCtrl.loadAndShowSerie(serieCode);
                }
            });
            return true;
        }

        return false;
    }

    public boolean mapsHideSerie(String mapsName, final String serieCode){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(mapsName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingMap)
        {
            final SwingMap mapsCtrl = (SwingMap) scriptControlItem.getSwControl();
            mapsCtrl.waitMapReady();
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapsCtrl.hideSerie(serieCode);
                }
            });
            return true;
        }

        return false;
    }

    public boolean mapsRefreshSerie(String mapsName, final String serieCode){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(mapsName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingMap)
        {
            final SwingMap mapsCtrl = (SwingMap) scriptControlItem.getSwControl();
            mapsCtrl.waitMapReady();
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapsCtrl.refreshSerie(serieCode);
                }
            });
            return true;
        }

        return false;
    }

    public boolean mapsCenterSerie(String mapsName, final String serieCode){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(mapsName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingMap)
        {
            final SwingMap mapsCtrl = (SwingMap) scriptControlItem.getSwControl();
            mapsCtrl.waitMapReady();
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null or empty series code centres on all series instead.
                    if (serieCode != null && serieCode.isEmpty() == false)
                    {
                        mapsCtrl.centerSerie(serieCode);
                    }
                    else
                    {
                        mapsCtrl.centerOnAllSeries();
                    }
                }
            });
            return true;
        }

        return false;
    }

    public boolean mapsSelectPOI(String mapsName, final String serieCode, final String poi_ID){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(mapsName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingMap)
        {
            final  SwingMap mapsCtrl = (SwingMap) scriptControlItem.getSwControl();
            mapsCtrl.waitMapReady();
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapsCtrl.selectPOI(serieCode, poi_ID);
                }
            });
            return true;
        }

        return false;
    }

    public int mapsGetZoomLevel(String mapsName){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(mapsName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingMap)
        {
           // -1 when the name is not a map.
           return ((SwingMap)scriptControlItem.getSwControl()).getZoomLevel();
        }

        return -1;
    }

    public boolean mapsSetZoomLevel(String mapsName, final String zoomLevel){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(mapsName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingMap)
        {
            final SwingMap mapsCtrl = (SwingMap) scriptControlItem.getSwControl();
            mapsCtrl.waitMapReady();
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The zoom text is converted to a float on the UI thread.
                    mapsCtrl.setZoomLevel(SwingConvert.stringToFloat(zoomLevel));
                }
            });
            return true;
        }

        return false;
    }

    public boolean mapsSetMapType(String mapsName, final String mapType){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(mapsName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingMap)
        {
            final SwingMap mapsCtrl = (SwingMap) scriptControlItem.getSwControl();
            mapsCtrl.waitMapReady();
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapsCtrl.setMapType(mapType);
                }
            });
            return true;
        }

        return false;
    }


    public boolean mapsTracking(String mapsName){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(mapsName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingMap)
        {
            // Getter overload: reads the tracking state directly, without waiting for the map.
            return ((SwingMap)scriptControlItem.getSwControl()).isTracking();
        }

        return false;
    }

    public boolean mapsTracking(String mapsName, final boolean on){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(mapsName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingMap)
        {
            final SwingMap mapsCtrl = (SwingMap) scriptControlItem.getSwControl();
            mapsCtrl.waitMapReady();
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapsCtrl.setTracking(on);
                }
            });
            return true;
        }

        return false;
    }

    public boolean treeViewExpandAll(String treeviewName){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(treeviewName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingTreeView)
        {
            ((SwingTreeView)scriptControlItem.getSwControl()).expandAll();
            return true;
        }

        return false;
    }

    public boolean treeViewExpandNode(String treeviewName, String nodeCode, boolean expand){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(treeviewName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingTreeView)
        {
            ((SwingTreeView)scriptControlItem.getSwControl()).expandNode(SwingTreeView.addNodeIdPrefix(nodeCode), expand);
            return true;
        }

        return false;
    }

    public boolean treeViewCollapseAll(String treeviewName){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(treeviewName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingTreeView)
        {
            ((SwingTreeView)scriptControlItem.getSwControl()).collapseAll();
            return true;
        }

        return false;
    }

    public boolean treeViewCollapseNode(String treeviewName, String nodeCode, boolean collapse){
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(treeviewName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingTreeView)
        {
            ((SwingTreeView)scriptControlItem.getSwControl()).collapseNode(nodeCode);
            return true;
        }

        return false;
    }

    public boolean treeViewSelectItem(String treeviewName, String value, boolean select) {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(treeviewName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingTreeView)
        {
            // Returns the tree's own answer for the leaf value.
            return ((SwingTreeView)scriptControlItem.getSwControl()).selectLeaf(value, select);
        }

        return false;
    }

    public boolean treeViewSelectNode(String treeviewName, String nodeCode, boolean select) {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(treeviewName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingTreeView)
        {
            return ((SwingTreeView)scriptControlItem.getSwControl()).selectNode(nodeCode, select);
        }

        return false;
    }

    public String treeViewGetSelectedNodes(String treeviewName, SwingTreeView.NodeSelectionMode mode) {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(treeviewName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingTreeView)
        {
            // Null when the name is not a tree; otherwise the selected nodes as a string in the
            // requested mode.
            return ((SwingTreeView)scriptControlItem.getSwControl()).getSelectedNodes(mode);
        }

        return null;
    }


    public void treeViewSetSelectionMode(String treeviewName, String selectionMode) {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(treeviewName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingTreeView)
        {
            ((SwingTreeView)scriptControlItem.getSwControl()).setSelectionMode(selectionMode);
        }
    }

    public void treeViewActivateDragAndDrop(String treeViewName, boolean activate)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(treeViewName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingTreeView)
        {
            ((SwingTreeView)scriptControlItem.getSwControl()).activateDragAndDrop(activate);
        }
    }

    public void treeViewRefresh(String treeViewName)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(treeViewName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingTreeView)
        {
            ((SwingTreeView)scriptControlItem.getSwControl()).refresh();
        }
    }

    public void multiSelectViewRefresh(String multiSelectViewName)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(multiSelectViewName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingMultiSelectView)
        {
            ((SwingMultiSelectView)scriptControlItem.getSwControl()).refresh();
        }
    }

    public void multiSelectViewFillFromSql(String multiSelectViewName, String sqlQry)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(multiSelectViewName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingMultiSelectView)
        {
            ((SwingMultiSelectView)scriptControlItem.getSwControl()).fillFromSql(sqlQry);
        }
    }

    public void multiSelectViewFillFromText(String multiSelectViewName, String textValue)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(multiSelectViewName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingMultiSelectView)
        {
            ((SwingMultiSelectView)scriptControlItem.getSwControl()).fillFromText(textValue);
        }
    }

    public void multiSelectViewSetId(String multiSelectViewName, String linkuuid)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(multiSelectViewName);

        // Sets the source ID that the view links its selections to.
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingMultiSelectView)
        {
            ((SwingMultiSelectView)scriptControlItem.getSwControl()).setSourceId(linkuuid);
        }
    }

    public void multiSelectViewSaveData(String multiSelectViewName)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(multiSelectViewName);

        // Saves the view's link table.
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingMultiSelectView)
        {
            ((SwingMultiSelectView)scriptControlItem.getSwControl()).saveLinkDataTable();
        }
    }

    public boolean videoPlayerPlay(String videoPlayerName, final String fContentUrl)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(videoPlayerName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingVideoPlayerView)
        {
           final SwingVideoPlayerView videoPlayerCtrl = (SwingVideoPlayerView)scriptControlItem.getSwControl();

            // Playback starts on the UI thread; true only means it was posted.
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoPlayerCtrl.playMedia(fContentUrl);
                }
            });

            return true;
        }

        return false;
    }

    // *******************************************************************************************************
	// Evenements et capture d'entrees des utilisateurs pour le contrôle de l'affichage
	// *******************************************************************************************************

    @Override
    public void controlEventDidOccurred(SwingStudioPlayerControlItem controlItem, SwingStudioPlayerControlEventType eventType){

        // Every event is logged, including those during init.
        debug.addDebug(TAG_MODULE, TAG_CALLER, "controlEventDidOccurred", "Control event did occurred",
                String.format("%s (%s)", controlItem.getLabel(), SwingConvert.studioPlayerControlEventTypeToString(eventType)),
                SwingDebugLogLevel.INFORMATION, getContext());

        // During init or the open script, events stop here: no updated flag, no stored event, no
        // script and no focus tracking.
        if (isFormInInitMode == false)
        {
            // memoriser la modification des composants editables
            switch (eventType)
            {
                // Only value-changing events on editable control types mark the form as updated.
                // TextChanged on a TextBox sets the flag, the same event on a Label does not, and
                // a click never does.
                case CheckStateChanged:
                case ImageInserted:
                case TextChanged:
                case ValueChanged:
                case SelectedIndexChanged:
                    SwingInputControlType controlType = controlItem.getInputControlType();
                    switch (controlType)
                    {
                        case CheckBox:
                        case TextBox:
                        case TextBoxMultiline:
                        case ComboBox:
                        case DateTimePicker:
                        case NumericUpDown:
                        case PictureBox:
                        case CheckBoxGroup:
                        case DynamicFields:
                        case ImageEditor:
                        case ImageSelectMulti:
                        case RadioButton:
                        case RadioButtonList:
                        case RichTextBox:
                        case Signature:
                        case Tree:
                            isFormUpdated = true;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            // Stored before the script runs, so the script can read this control through
            // controlGetValue and controlGetName, and eventScriptDidFinish knows which unisearch
            // to answer.
            this.lastControlEvent = controlItem;
            this.lastControlEventType = eventType;

            // 1- executer le script specifiquement associe a cet evenement si disponible
            runScriptWithStudioPlayerControlItem(controlItem, eventType);

            // 2- action d'interface si necessaire
            if (eventType == SwingStudioPlayerControlEventType.GotFocus)
            {
                // Focus events also record the focused text box.
                controlGotFocus(controlItem);
            }
        }
    }

    /**
     * Lancer les scripts specifiquement associes a l'evenement de formulaire
     * @param controlItem
     * @param eventType
     */
    private void runScriptWithStudioPlayerControlItem(SwingStudioPlayerControlItem controlItem, SwingStudioPlayerControlEventType eventType) {
        // Both schema variants alias the column to confscript_ID.
        String query = "";
        if (SwingMobileApplication.swingV4) {
            query = "SELECT confscript_ID FROM " + appliData.getDatabase().getConfigSchemaName() +
                    "sw_data_confScriptControl WHERE confcontrol_ID = ? AND event = ?";
        } else {
            query = "SELECT formscript_ID AS confscript_ID FROM sw_data_formcontrolescript WHERE formcontrole_ID = ? AND evenement = ?";
        }

        // Looks up the script configured for this control ID and the event's string name.
        SwingDatabaseQuery databaseQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(query,
                controlItem.getFormcontrole_ID(),
                SwingConvert.studioPlayerControlEventTypeToString(eventType));

        // A configured script takes precedence. Otherwise three cases are tried in order: the
        // rich-text image picker on ImageInserted, hiding the swipe-refresh indicator on
        // PullToRefresh for a unisearch view, and then scripts added at runtime.
        if (databaseQuery.fetchQuery() && !databaseQuery.fieldIsNullByName("confscript_ID")) {
            String scriptID = databaseQuery.fieldValueAsStringByName("confscript_ID");

            ArrayList<SwingScriptTokenCouple> scriptVars = SwingStudioPlayerVarScriptMaker.getScriptVarArray(controlItem, eventType);
            // Variables describing the control and the event are passed to the script, which runs
            // with the control label attached.
            appliData.getShell().getScriptManager().runScriptWithId(scriptID, shellSubView, this, SwingShellScriptManagerItemType.StudioPlayer_Event_Script, scriptVars, controlItem.getLabel());
        } else if(eventType == SwingStudioPlayerControlEventType.ImageInserted && controlItem.getSwControl() instanceof SwingRichTextDisplayView) {
            ((SwingRichTextDisplayView)controlItem.getSwControl()).showDefaultLibraryImagePicker();
        }
         else if(eventType == SwingStudioPlayerControlEventType.PullToRefresh && controlItem.getSwControl() instanceof SwingUniSearchView) {
            ((SwingUniSearchView)controlItem.getSwControl()).hideSwipeRefresh();
        }else if (controlItem.getScriptItems().size() > 0) {
            // seul le premier script correspondant a l'evenement est traite
            for (SwingStudioPlayerControlScriptItem scriptItem : controlItem.getScriptItems()) {
                // Runtime items store a script code, which is resolved to a script ID with LIKE.
                // The first item matching the event is used, even when its code resolves to
                // nothing.
                if (eventType == scriptItem.getEventType()) {
                    if (SwingMobileApplication.swingV4) {
                        query = "SELECT confscript_ID FROM " + appliData.getDatabase().getConfigSchemaName() +
                                "sw_data_confScript WHERE codeConfScript LIKE ?";
                    } else {
                        query = "SELECT formscript_ID AS confscript_ID FROM sw_data_formscript WHERE codeformscript LIKE ?";
                    }

                    // The first query is released before the variable is reused; the close at the
                    // end releases whichever query is current.
                    databaseQuery.closeQuery();
                    databaseQuery.dealloc();
                    databaseQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(query, scriptItem.getScriptCode());

                    if (databaseQuery.fetchQuery() && !databaseQuery.fieldIsNullByName("confscript_ID")) {
                        String scriptID = databaseQuery.fieldValueAsStringByName("confscript_ID");

                        ArrayList<SwingScriptTokenCouple> scriptVars = SwingStudioPlayerVarScriptMaker.getScriptVarArray(controlItem, eventType);
                        appliData.getShell().getScriptManager().runScriptWithId(scriptID, shellSubView, this, SwingShellScriptManagerItemType.StudioPlayer_Event_Script, scriptVars, controlItem.getLabel());
                    }

                    break;
                }
            }
        }
        databaseQuery.closeQuery();
        databaseQuery.dealloc();
    }

    public void eventScriptDidFinish(String scriptResult)
    {
        //Pour le moment seulement unisearch (suppression simple et rafraichissement)
        if (lastControlEvent != null) {
            // Only unisearch single-delete and pull-to-refresh events receive the script result.
            // This relies on lastControlEvent still being the control that started the script.
            if (lastControlEvent.getInputControlType() == SwingInputControlType.UniSearch) {
                if (lastControlEventType == SwingStudioPlayerControlEventType.SingleDeleteClick) {
                    ((SwingUniSearchControl) lastControlEvent.getSwControl()).singleDeleteClickScriptDidFinish(scriptResult);
                }
                else if (lastControlEventType == SwingStudioPlayerControlEventType.PullToRefresh) {
                    ((SwingUniSearchControl) lastControlEvent.getSwControl()).refreshScriptDidFinish(scriptResult);
                }
            }
        }
    }

	@Override
    public void tabSelectorValueDidChange(SwingStudioPlayerTabItemView tabPageItem)
    {
		
    }

    @Override
    public void tabScrollViewVisibilityDidChange(SwingStudioPlayerTabItemView tabPageItem)
    {
        // Ignored during init, so building or showing the default tab does not run the tab-change
        // script.
        if(tabPageItem != null && !isFormInInitMode)
        {
            // The tab's index is converted with getVisibleIndex before the selector is moved.
            tabSelectorView.setTabPage(tabSelectorView.getVisibleIndex(tabPageItem.getTabIndex()), false, false);

            // The old name is kept before switching, so the tab-change script can read both names.
            previousTabPageName = currentTabPageName;
            currentTabPageName = tabPageItem.getTabName();

            runTabChangeScript();
        }
    }  

    @Override
	public void tabScrollViewAutomaticScrollingWillBegin()
	{
	}
	
    @Override
	public void tabScrollViewAutomaticScrollingDidEnd()
    {

    }

    /**
     * Lancement de l'evenement de changement d'onglet
     */
    private void runTabChangeScript(){
        // Runs only after init and only when a tab-change script ID was found, either from its
        // column or from the XML config.
        if(!isFormInInitMode && formscript_ID_TabChange != null && formscript_ID_TabChange.length() > 0){
            appliData.getShell().getScriptManager().runScriptWithId(formscript_ID_TabChange, shellSubView, this, SwingShellScriptManagerItemType.StudioPlayer_Event_Script);
        }
    }

    public boolean webBrowserSetContentFromURL(String webBrowserName, String url)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(webBrowserName);

        // The web browser helpers return false only when the name is not a web browser.
        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingWebBrowser)
        {
            ((SwingWebBrowser)scriptControlItem.getSwControl()).setContentWithUrl(url);
            return true;
        }

        return false;
    }

    public boolean webBrowserSetContentFromFile(String webBrowserName, String filePath, boolean option)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(webBrowserName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingWebBrowser)
        {
            ((SwingWebBrowser)scriptControlItem.getSwControl()).setContentWithFile(filePath);
            return true;
        }

        return false;
    }

    public boolean webBrowserSetContentFromHTML(String webBrowserName, String html)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(webBrowserName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingWebBrowser)
        {
            ((SwingWebBrowser)scriptControlItem.getSwControl()).setContentWithHtml(html);
            return true;
        }

        return false;
    }

    public boolean timerStart(String timerName)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(timerName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingTimer)
        {
            final SwingTimer timerCtrl = (SwingTimer)scriptControlItem.getSwControl();

            // Timer start and stop are posted to the UI thread; true means posted.
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timerCtrl.start();
                }
            });

            return true;
        }

        return false;
    }

    public boolean timerStop(String timerName)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(timerName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingTimer)
        {
            final SwingTimer timerCtrl = (SwingTimer)scriptControlItem.getSwControl();

            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timerCtrl.stop();
                }
            });

            return true;
        }

        return false;
    }

    public boolean timerSetInterval(String timerName, int interval)
    {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(timerName);

        if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingTimer)
        {
            ((SwingTimer)scriptControlItem.getSwControl()).setInterval(interval);
            return true;
        }

        return false;
    }

    public void changeInterfaceOrientation(boolean isLandscape)
    {
    }

    // ******************************************************************************************

    private void controlGotFocus(SwingStudioPlayerControlItem scriptControlItem){

        // Reads lastControlEvent, which controlEventDidOccurred has just set to this same item.
        if (lastControlEvent.getInputControlType() == SwingInputControlType.TextBox) {
            lastTextBoxFocused = (SwingTextBox)scriptControlItem.getSwControl();
        }
    }

    public void unisearchChangeColName(String unisearchName, String column, String newName)
    {
        if (unisearchName != null)
        {
            if (controlCollection != null)
            {
                SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(unisearchName);

                // The control is cast to a unisearch without a type check, so the name must refer
                // to one.
                if (scriptControlItem != null)
                {
                    ((SwingUniSearchControl)scriptControlItem.getSwControl()).getUniSearchView().renameColumnWithIndex(column, newName);
                }
            }
        }
    }

    public void uniSearchChangeColWidth(String unisearchName, String column, String width)
    {
        if (unisearchName != null)
        {
            if (controlCollection != null)
            {
                SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(unisearchName);

                if (scriptControlItem != null)
                {
                    SwingUniSearchControl uniSearchCtrl = (SwingUniSearchControl)scriptControlItem.getSwControl();

                    if (width != null)
                    {
                        // A column string accepted by isNumeric resizes by index, anything else by
                        // name. A null width does nothing, and the same cast precondition applies.
                        if (isNumeric(column))
                        {
                            int colIdx = SwingConvert.stringToInteger(column);
                            uniSearchCtrl.getUniSearchView().resizeColumnWithIndex(colIdx, width);
                        }
                        else
                            uniSearchCtrl.getUniSearchView().resizeColumnWithName(column, width);
                    }
                }
            }
        }
    }

    public void unisearchAddExtendedColumns(String unisearchName, SwingDatabaseQuery query, int columnCount) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            // Adds columnCount extended columns built from the given query.
            unisearchControl.getUniSearchView().addExtendedColumns(query, columnCount);
        }
    }

    public void uniSearchExtendedSetBadge(String unisearchName, String rowID, String columnName, String badge) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            unisearchControl.getUniSearchView().setCellBadgeWithRowID(rowID, columnName, badge);
        }
    }

    public void uniSearchExtendedApplyCellTheme(String unisearchName, String rowID, String columnName, String themeCode) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            // An empty theme code removes the cell theme; any other code applies it.
            if (themeCode.isEmpty())
                unisearchControl.getUniSearchView().removeCellThemeWithRowID(rowID, columnName);
            else
                unisearchControl.getUniSearchView().applyCellThemeWithRowID(rowID, columnName, themeCode);
        }
    }

    public void uniSearchExtendedAddTag(String unisearchName, String rowID, String columnName, SwingUniSearchExtendedTagData tagData) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            // Adds a tag to one cell, identified by row ID and column name.
            unisearchControl.getUniSearchView().addExtendedTag(rowID, columnName, tagData);
        }
    }

    public void uniSearchExtendedSetAutosizeColumns(String unisearchName, boolean autosize) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            unisearchControl.getUniSearchView().setAutosizeExtendedColumns(autosize);
        }
    }

    public boolean uniSearchExtendedTagExists(String unisearchName, String tagCode) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        // False when the name is not a unisearch.
        return unisearchControl != null ? unisearchControl.getUniSearchView().tagExists(tagCode) : false;
    }

    public boolean uniSearchExtendedRemoveTag(String unisearchName, String tagCode) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        return unisearchControl != null ? unisearchControl.getUniSearchView().removeExtendedTag(tagCode) : false;
    }

    public String uniSearchExtendedGetSelectedValue(String unisearchName, String rowID, String columnName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            // With both row ID and column, returns that cell's selected value; otherwise the
            // overall selected value. Empty string when the name is not a unisearch.
            if (rowID != null && columnName != null)
                return unisearchControl.getUniSearchView().selectedValue(rowID, columnName);
            else
                return unisearchControl.getUniSearchView().selectedValue();
        }

        return "";
    }

    public boolean uniSearchExtendedClearTags(String unisearchName, String rowID, String columnName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        return unisearchControl != null ? unisearchControl.getUniSearchView().clearExtendedTags(rowID, columnName) : false;
    }

    public boolean uniSearchSelectCell(String unisearchName, String rowID, String columnName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        return unisearchControl != null ? unisearchControl.getUniSearchView().selectCell(rowID, columnName) : false;
    }

    public void uniSearchClearSelection(String unisearchName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            unisearchControl.getUniSearchView().clearSelection();
        }
    }

    public boolean uniSearchStartSearch(String unisearchName, String searchText) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        // Passes the text as if typed and returns the view's answer.
        return unisearchControl != null ? unisearchControl.getUniSearchView().textChanged(searchText) : false;
    }

    public boolean uniSearchSetThumbnailActionImage(String unisearchName, String imageCode) {
        final SwingUniSearchControl uniSearchCtrl = getUnisearchControl(unisearchName);
        if (uniSearchCtrl != null) {
            // The bitmap comes from the theme. An unknown image code leaves everything unchanged
            // and returns false.
            Bitmap bitmap = appliData.getUITheme().themeImage(imageCode);
            if (bitmap != null) {
                uniSearchCtrl.getUniSearchDisplay().setThumbnailActionBitmap(bitmap);

                // Rafraichir les elements visibles sur le thread UI et attendre la fin
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                    @Override
                    public void onRunOnUIThread() {
                        uniSearchCtrl.getUniSearchView().getViewResult().getTable().invalidateVisibleTableItems();
                    }
                }).startOnUiAndWait();
                return true;
            }
        }

        return false;
    }

    public String uniSearchGetValue(String unisearchName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        if (unisearchControl != null) {
            String selectedPrimaryKey = unisearchControl.getSelectedPrimaryKey();
            // Empty string when there is no unisearch or no selection.
            if (selectedPrimaryKey != null) {
                return selectedPrimaryKey;
            }
        }

        return "";
    }

    public String uniSearchGetNbActiveFilters(String unisearchName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        // Empty string when the name is not a unisearch.
        return unisearchControl != null ? unisearchControl.getNbActiveFilters() : "";
    }

    public String uniSearchGetFilter(String unisearchName) {
        SwingUniSearchControl unisearchControl = getUnisearchControl(unisearchName);
        return unisearchControl != null ? unisearchControl.getFilterWhereClause() : "";
    }

    /**
     * Locale-aware check used by uniSearchChangeColWidth. The input must be non-empty, since
     * charAt(0) is read first.
     */
    public boolean isNumeric(String str)
    {
        final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        final char decimalSeparator = symbols.getDecimalSeparator();
        final char minusSign = symbols.getMinusSign();

        boolean hasDecimalMark = false;

        // The first character must be a digit or the locale's minus sign.
        if (!Character.isDigit(str.charAt(0)) && str.charAt(0) != minusSign)
        {
            return false;
        }

        // The remaining characters must be digits, with at most one decimal separator. In an
        // English locale "-12.5" and "12." pass, while "1.2.3" and ".5" fail; a lone minus sign
        // passes because the remainder is empty.
        for (char c : str.substring(1).toCharArray())
        {
            if (!Character.isDigit(c))
            {
                if (c == decimalSeparator && !hasDecimalMark)
                {
                    hasDecimalMark = true;
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    public boolean addControlOptions(SwingStudioPlayerIControlOptions scriptControl) {
        boolean success = false;
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(scriptControl.getControlName());

        if (scriptControlItem != null) {
            // Options are semicolon-separated param=value pairs, and empty items are skipped.
            String[] items = scriptControl.getOptions().split(";");
            for (String item : items) {
                if (TextUtils.isEmpty(item) == false) {

                    // The value is everything after the first "=", so "a=b=c" gives param a and
                    // value b=c. Each non-empty item must contain "=". The result reflects only
                    // the last option applied.
                    String []elements = item.split("=");
                    //On recupere "param=value" en retirant param= pour recuperer la valeur
                    success = addControlOption(scriptControlItem, elements[0], item.substring(elements[0].length() + 1));
                }
            }
        }

        return success;
    }

    private boolean addControlOption(SwingStudioPlayerControlItem scriptControlItem, String param, String value){
        boolean paramFound = true;

        // Matching is case-insensitive, using the root locale.
        switch (param.toLowerCase(Locale.ROOT)) {
            case "value":
            {
                // A date picker takes a full date when isDate accepts it. Otherwise the value must
                // be HH:mm applied to today: "14:30" gives today at 14:30, with seconds and
                // milliseconds from the current time.
                if (scriptControlItem.getSwControl() instanceof SwingDateTimePicker) {

                    Calendar cal = Calendar.getInstance();
                    if (SwingStringEx.isDate(value) == true){
                        cal.setTime(SwingConvert.stringToDateTime(value));
                    }
                    else {
                        //HH:mm
                        String[] elts = value.split(":");
                        // Any value that splits into other than exactly two parts returns false
                        // without changing the picker.
                        if (elts == null || elts.length != 2){
                            paramFound = false;
                            break;
                        }
                        cal.setTime(new Date());
                        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(elts[0]));
                        cal.set(Calendar.MINUTE, Integer.parseInt(elts[1]));

                    }

                    ((SwingDateTimePicker)scriptControlItem.getSwControl()).setDate(cal.getTime());
                }
                else {
                    // Numeric up-downs take the value as a double. Other control types ignore it
                    // but still report the option as found.
                    if (scriptControlItem.getSwControl() instanceof SwingNumericUpDown) {
                        ((SwingNumericUpDown) scriptControlItem.getSwControl()).setValue(SwingConvert.stringToDouble(value));
                    }
                }
                break;
            }
            case "checked":
            {
                // Only checkboxes are changed, but the option counts as found for any control.
                boolean isChecked = SwingConvert.stringToBoolean(value);

                if (scriptControlItem.getSwControl() instanceof SwingCheckBox){
                    ((SwingCheckBox)scriptControlItem.getSwControl()).setChecked(isChecked);
                }
                break;
            }
            case "text":{
                // Both the value and the inner value are set on every control; a checkbox also
                // gets the text as its caption.
                scriptControlItem.getSwControl().getControlProperties().setValue(value);
                scriptControlItem.getSwControl().getControlProperties().setInnerValue(value);

                if (scriptControlItem.getSwControl() instanceof SwingCheckBox) {
                    ((SwingCheckBox) scriptControlItem.getSwControl()).setText(value);
                }
                break;
            }
            case "anchor":{
                // The anchor string is converted to an int before being stored in the control
                // properties.
                int anchor = SwingConvert.stringToAnchor(value);
                scriptControlItem.getSwControl().getControlProperties().setAnchor(anchor);
                break;
            }
            case "proposalsql":
            case "proposition":{
                // Both option names fill a combo box from SQL. The current value is saved first
                // and restored afterwards; any other control type returns false.
                if (scriptControlItem.getSwControl() instanceof SwingComboBox) {
                    String existingValues = scriptControlItem.getSwControl().getControlProperties().getValue();
                    // caution value is overwritten by the proc
                    controlFillComboSql(scriptControlItem.getLabel(), value);
                    // restore values
                    scriptControlItem.getSwControl().getControlProperties().setValue(existingValues);
                } else {
                    paramFound = false;
                }
                break;
            }
            case "proposaltext":{
                // Items are colon-separated, so "A:B:C" gives three entries. Non-combos are
                // ignored by controlFillComboText but still report true.
                String[] items = value.split(":");

                String existingValues = scriptControlItem.getSwControl().getControlProperties().getValue();
                // caution value is overwritten by the proc
                controlFillComboText(scriptControlItem.getLabel(), items);
                // restore values
                scriptControlItem.getSwControl().getControlProperties().setValue(existingValues);
                break;
            }
            case "margin":{
                // Four comma-separated integers left,top,right,bottom in dp, each converted to
                // pixels; "4,8,4,8" is an example. The control's layout params must be
                // LinearLayout params.
                View view = (View)scriptControlItem.getSwControl();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
                String[] items = value.split(",");
                double left = Integer.parseInt(items[0]);
                double top = Integer.parseInt(items[1]);
                double right = Integer.parseInt(items[2]);
                double bottom = Integer.parseInt(items[3]);

                params.setMargins(SwingConvert.dpValueOf((int)left, getContext()),
                        SwingConvert.dpValueOf((int)top, getContext()),
                        SwingConvert.dpValueOf((int)right, getContext()),
                        SwingConvert.dpValueOf((int)bottom, getContext()));
                view.setLayoutParams(params);
                break;
            }
            case "backgroundcolor":{
                // The color string is converted, then applied through the same helper scripts use
                // for backgrounds.
                int color = SwingConvert.stringToUIColor(value);
                controlBackColor(scriptControlItem.getLabel(), color);
                break;
            }
            case "foregroundcolor":{
                // Applied through the text color helper.
                int color = SwingConvert.stringToUIColor(value);
                controlForeColor(scriptControlItem.getLabel(), color);
                break;
            }
            case "height":{
                // The height is converted to pixels before it is stored. Flow layouts also get it
                // in their layout params, which must be LinearLayout params.
                int height = SwingConvert.stringToInteger(value);
                height =SwingConvert.dpValueOf(height, getContext());
                scriptControlItem.getSwControl().getControlProperties().setHeight(height);

                if (scriptControlItem.getInputControlType() == SwingInputControlType.FlowLayout){
                    SwingFlowLayoutV4 flowLayout = ((SwingFlowLayoutV4)scriptControlItem.getSwControl());
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)flowLayout.getLayoutParams();
                    layoutParams.height = height;
                    flowLayout.setLayoutParams(layoutParams);
                }
                break;
            }
            case "width":{
                // The width is stored as given, while a flow layout gets the dp-converted value in
                // its layout params.
                int width = SwingConvert.stringToInteger(value);

                scriptControlItem.getSwControl().getControlProperties().setWidth(width);

                if (scriptControlItem.getInputControlType() == SwingInputControlType.FlowLayout){
                    SwingFlowLayoutV4 flowLayout = ((SwingFlowLayoutV4)scriptControlItem.getSwControl());
                    ViewGroup.LayoutParams layoutParams = flowLayout.getLayoutParams();
                    layoutParams.width = SwingConvert.dpValueOf(width, getContext());
                    flowLayout.setLayoutParams(layoutParams);
                }
                break;
            }
            case "selectionmode":{
                // Combo boxes and date pickers each convert the mode string to their own type;
                // other controls return false.
                if (scriptControlItem.getSwControl() instanceof SwingComboBox) {

                    SwingComboBoxSelectionModeType mode = SwingConvert.stringToComboBoxSelectionModeType(value);
                    ((SwingComboBox)scriptControlItem.getSwControl()).setSelectionMode(mode);
                } else if (scriptControlItem.getSwControl() instanceof SwingDateTimePicker){
                    SwingDateTimePickerSelectionModeType mode = SwingConvert.stringToDateTimePickerSelectionModeType(value);
                    ((SwingDateTimePicker)scriptControlItem.getSwControl()).setSelectionMode(mode);
                } else {
                    paramFound = false;
                }
                break;
            }
            case "showrequired":{
                // Sets the required flag on the item, and the marker too when the control is a
                // label.
                boolean required = SwingConvert.stringToBoolean(value);
                scriptControlItem.setRequiredField(required);
                if (scriptControlItem.getSwControl() instanceof SwingLabel)
                    ((SwingLabel)scriptControlItem.getSwControl()).setShowRequired(required);
                break;
            }
            case "schemacolumn":{
                // Rebinds the control to another column. The column name is stored, and the
                // control value is loaded from the current row when one exists.
                if (!TextUtils.isEmpty(value)){
                    scriptControlItem.setDbFieldName(value);
                    if (currentDataRow != null)
                        scriptControlItem.getSwControl().getControlProperties().setValue(currentDataRow.fieldValueAsStringByName(value));

                    if (this.dataTableName != null){
                        String req = "SELECT c.metacolumn_ID FROM sw_sys_metacolumn c INNER JOIN sw_sys_metatable t ON t.metatable_ID = c.metatable_ID " +
                                "WHERE t.schemaTable LIKE ? AND c.schemaColumn LIKE ?";

                        // With a table, the metacolumn ID is looked up by table and column name
                        // with LIKE and stored as the control's dicochamp ID.
                        scriptControlItem.setDicochamp_ID(SwingConvert.stringToInteger(appliData.getDatabase().databaseQueryFactoryWithQuery(req, this.dataTableName, value).executeScalarQuery()));
                    }
                }
                break;
            }
            case "displaymask":{
                // The display mask is stored in the control properties.
                scriptControlItem.getSwControl().getControlProperties().setDisplayMask(value);
                break;
            }
            case "orientation":{
                if (scriptControlItem.getSwControl() instanceof SwingFlowLayoutV4){
                    // Any value other than "horizontal", compared without case, means vertical.
                    SwingFlowLayoutOrientationType orientation = value.equalsIgnoreCase("horizontal") ? SwingFlowLayoutOrientationType.HORIZONTAL : SwingFlowLayoutOrientationType.VERTICAL;
                    ((SwingFlowLayoutV4)scriptControlItem.getSwControl()).setOrientation(orientation);
                }
                break;
            }
            // Unknown option names still report true, because paramFound starts as true.
            default:
                break;
        }

        return paramFound;
    }

    public void addControlScript(String controlLabel, String eventType, String scriptCode) {
        SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlLabel);
        // The label must exist. The script added here is used by
        // runScriptWithStudioPlayerControlItem only when no configured script exists for that
        // event.
        scriptControlItem.addScriptItem(SwingConvert.stringToStudioPlayerControlEventType(eventType), scriptCode);
    }

    public boolean addControlToLayout(SwingStudioPlayerIControlAdd scriptControl) {

        // Controls are added to the current tab, found by name; without a current tab name the
        // call returns false.
        if (TextUtils.isEmpty(currentTabPageName) == false)
        {
            SwingStudioPlayerTabItemView activeTabView = tabCollection.tabAtIndex(tabCollection.tabIndexWithName(currentTabPageName));

            if (activeTabView != null)
            {
                activeTabView.addControlToLayout(scriptControl);
                return true;
            }
        }

        return false;
    }

    public void dynamicFieldsLoad(String controlName, String xmlContent) throws Exception{
            SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlName);

            // Throws for a missing or wrong-type control, whereas dynamicFieldsSave reports the
            // same case through the SwingError and returns false.
            if (scriptControlItem == null || scriptControlItem.getSwControl() instanceof SwingDynamicFields == false)
            {
                throw new Exception(String.format("Control with name %s was not found or has wrong type", controlName));
            }
            else
            {
                ((SwingDynamicFields)scriptControlItem.getSwControl()).loadControl(xmlContent);
            }
        }

        public boolean dynamicFieldsSave(String controlName, SwingError error) {
            SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlName);

            if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingDynamicFields)
            {
                // Returns the control's own save result, with errors stored in the given
                // SwingError.
                return ((SwingDynamicFields)scriptControlItem.getSwControl()).saveControlsValues(error);
            }
            else
            {
                error.setError(new Exception(String.format("Control with name %s was not found or has wrong type", controlName)));
                return false;
            }
        }

            public void richTextBoxInsertImage(String controlName, String imageCode, SwingError error) {

                SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlName);

                // On a missing or wrong-type control, the error is stored in the given SwingError
                // rather than thrown.
                if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingRichTextDisplayView)
                {
                    ((SwingRichTextDisplayView)scriptControlItem.getSwControl()).insertImage(imageCode);
                }
                else
                {
                    error.setError(new Exception(String.format("Control with name %s was not found or has wrong type", controlName)));
                }
            }

            public void richTextBoxSetMaxLength(String controlName, String strMaxLength, SwingError error)
            {
                SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(controlName);

                // Rich-text and multiline text boxes both accept a maximum length converted from
                // the string; any other control stores an error.
                if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingRichTextDisplayView)
                {
                    ((SwingRichTextDisplayView)scriptControlItem.getSwControl()).setMaxLength(SwingConvert.stringToInteger(strMaxLength));
                }
                else if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingTextBoxMultiline)
                {
                    ((SwingTextBoxMultiline)scriptControlItem.getSwControl()).setMaxLength(SwingConvert.stringToInteger(strMaxLength));
                }
                else
                {
                    error.setError(new Exception(String.format("Control with name %s was not found or has wrong type", controlName)));
                }
            }

            public boolean pictureboxAddPoi(String poiContainerName, String code, String name, int centerX, int centerY, int width, int height, int offset) {
                SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(poiContainerName);

                boolean returnValue = false;
                if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingPictureBox){
                    // Returns the picture box's answer, or false for other controls.
                    returnValue = ((SwingPictureBox)scriptControlItem.getSwControl()).addPoi(code, name, centerX, centerY, width, height, offset);
                }
                return returnValue;
            }

            public boolean pictureboxUpdatePoi(String poiContainerName, String code, String newName, Integer newCenterX, Integer newCenterY, Integer newWidth, Integer newHeight, Integer newOffset) {
                SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(poiContainerName);

                boolean returnValue = false;
                if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingPictureBox){
                    // The new values are boxed Integers and are passed to updatePoi as given.
                    returnValue = ((SwingPictureBox)scriptControlItem.getSwControl()).updatePoi(code, newName, newCenterX, newCenterY, newWidth, newHeight, newOffset);
                }
                return returnValue;
            }

            public boolean pictureboxDeletePoi(String pictureboxName, String poiCode) {

                SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(pictureboxName);

                boolean returnValue = false;
                if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingPictureBox){
                    // Removes one point by code.
                    returnValue = ((SwingPictureBox)scriptControlItem.getSwControl()).deletePoi(poiCode);
                }

                return returnValue;

            }

            public String pictureboxSelectedPoi(String pictureboxName) {
                SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(pictureboxName);

                if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingPictureBox){
                    // Empty string when the name is not a picture box.
                    return((SwingPictureBox) scriptControlItem.getSwControl()).getSelectedPoi();
                }

                return "";
            }

            public String pictureboxAllPoi(String pictureboxName) {
                SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(pictureboxName);

                if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingPictureBox){
                    return((SwingPictureBox) scriptControlItem.getSwControl()).getAllPoi();
                }

                return "";
            }

            public String pictureboxLastClickedPosition(String pictureboxName) {
                SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(pictureboxName);

                if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingPictureBox){
                    // Empty string when the name is not a picture box.
                    return ((SwingPictureBox) scriptControlItem.getSwControl()).getLastClickedPosition();
                }

                return "";
            }

            public SwingStudioPlayerTabPagePosition getTabPagePosition() {
                return tabPagePosition;
            }

            public SwingStudioPlayerTabCollectionView getTabCollection() {
                return tabCollection;
            }

            public SwingError selectButton(String buttonName) {
                // Returns null on success, and a SwingError naming the button otherwise.
                SwingError error = null;

                SwingStudioPlayerControlItem scriptControlItem = controlCollection.controlWithName(buttonName);
                if (scriptControlItem != null && scriptControlItem.getSwControl() instanceof SwingButton)
                {
                    final SwingButton buttonCtrl = (SwingButton)scriptControlItem.getSwControl();

                    // The click is posted to the UI thread, so the button's handlers may run after
                    // this method returns.
                    appliData.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buttonCtrl.performClick();
                        }
                    });
                }
                else
                {
                    error = new SwingError();
                    error.setError(new Exception("Control with name "+ buttonName+" was not found or has wrong type"));
                }

                return error;
            }

    /**
     * Handles the save question shown by requestForViewClosingAllowed. Each answer sets
     * playerState so that a later close request behaves accordingly.
     */
    private class SaveDialogListener implements SwingAskDialogListener {
        @Override
        public void onYesButtonClick(SwingButtonAutoBg yesButton) {
            // Yes saves with the required-field test and closes only when the save succeeded.
            // Otherwise the form stays open in state None.
            if(testAndSaveFormData())
            {
                playerState = SwingStudioPlayerStateType.ReadyForClosing;
                appliData.getShell().closeCurrentView();
            }
            else
                playerState = SwingStudioPlayerStateType.None;
        }

        @Override
        public void onNoButtonClick(SwingButtonAutoBg noButton) {
            // No closes without saving. Because playerState is ReadyForClosing first, a close
            // request made during shutdown passes at once.
            playerState = SwingStudioPlayerStateType.ReadyForClosing;
            appliData.getShell().closeCurrentView();

        }

        @Override
        public void onCancel() {
            // Cancelling keeps the form open, and the next close request asks again.
            playerState = SwingStudioPlayerStateType.None;
        }
    }
}
