/*
 * Runs one mirror synchronisation pass for the app. It loads a SwingMirrorClient's settings from
 * the sw_data_mirrorclientconfig row, then, depending on the type given to the constructor, walks
 * documents in sw_data_gestiondoc, walks pending rows in sw_data_mirrorclienttransfert, or lets
 * the client run its own folder synchro. Each file goes through the client's uploadFileToServer or
 * downloadFile, and the engine records the outcome in the local table or in the lastimport.txt and
 * lastexport.txt stamp files. As the client's listener, it turns messages and progress into
 * updates of a horizontal ProgressDialog posted to the UI thread, and any ERROR-level message
 * marks the run as failed. startTreatment ends by storing "1" or "0" in the shell variable
 * LastFunctionReturnValue.
 */
package oblaVex.swingMirrorClient;

import android.app.ProgressDialog;
import android.util.Log;

import java.io.File;
import java.util.Date;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;

public class SwingMirrorClientEngine implements SwingMirrorClientListener {

    /**
     * Created, shown and finally set back to null only inside runnables posted to the UI thread;
     * every listener callback also touches it there.
     */
    private ProgressDialog		progressView		= null;
    private SwingMirrorClient	mirrorClient		= null;
    /**
     * Set by writeMessage on any ERROR message, whether sent by this engine or through the
     * listener interface, and never reset.
     */
    private boolean				errorOccurred		= false;
    private SwingAppliData		appliData			= null;

    /**
     * When non-empty, GestionDoc mode handles just the document with this id instead of running
     * the date-based selection.
     */
    private String				gestiondoc_ID		= "";
    private String				codeMirrorclientconfig	= "";
    /**
     * SQL condition ANDed into the GestionDoc selection when non-empty; it is inserted as written,
     * so it must be a valid SQL expression over sw_data_gestiondoc columns.
     */
    private String				filter				= "";
    /**
     * Chooses the branch in startTreatment; Unknown falls through to the client's own
     * executeFileSynchro.
     */
    private SwingMirrorClientType	mirrorClientType	= SwingMirrorClientType.Unknown;

    /**
     * The client is configured before the dialog is requested, and the dialog only exists once the
     * UI thread has run the posted runnable.
     */
    public SwingMirrorClientEngine(String gestiondoc_ID, String codeMirrorclientconfig, String filter,
            SwingMirrorClientType mirrorClientType, SwingAppliData appliData) {
        this.appliData = appliData;
        this.gestiondoc_ID = gestiondoc_ID;
        this.codeMirrorclientconfig  = codeMirrorclientconfig;
        this.filter = filter;
        this.mirrorClientType = mirrorClientType;
        this.initMirrorClient();
        this.initProgressView();
    }

    private void initProgressView() {
        // ProgressDialog is built on the UI thread; runnables posted from one thread run in order,
        // so a later startTreatment from the same thread finds the dialog created before its show
        // runnable runs.
        this.appliData.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                progressView	= new ProgressDialog(appliData.getActivity());
                progressView.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressView.setTitle("Mirror");
                progressView.setMessage("Start Mirror");
            }
        });
    }

    /**
     * Registers this engine as the client's listener and copies each column of the matching config
     * row into the client, converting the transfer mode and pre/post action strings to their enum
     * types through SwingConvert.
     */
    private void initMirrorClient() {
        mirrorClient 		= new SwingMirrorClient(appliData.getApplication(), appliData.getActivity());
        // Init des Listener
        mirrorClient.setListener(this);
        // Init des parametres
        String				escapedCode	= codeMirrorclientconfig == null ? null : codeMirrorclientconfig.replace("'", "''");
        // Single quotes are doubled so the code can sit inside the SQL literal, e.g. ab'c becomes
        // ab''c.
        SwingDataTable		paramsTable	= this.appliData.getDatabase().executeAdapterQueryWithString("SELECT * FROM sw_data_mirrorclientconfig WHERE codeMirrorclientconfig = '" + escapedCode + "'");
        // Only the first matching row is used; with no row, the client keeps the state its
        // constructor gave it.
        if	( paramsTable != null && paramsTable.rows.size() > 0 ) {
            SwingDataRow	configRow	= paramsTable.rows.get(0);
            // A failure in any getter or setter skips all the later ones and is only logged, so
            // the client can end up partly configured.
            try {
                mirrorClient.setServerURL(configRow.fieldValueAsStringByName("webserviceUrl"));
                mirrorClient.setClientKey(configRow.fieldValueAsStringByName("clientKey"));
                mirrorClient.setEmptyFolder(configRow.fieldValueAsBooleanByName("emptyFolder",false));
                mirrorClient.setServerFolder(configRow.fieldValueAsBooleanByName("serverFolder",false));
                mirrorClient.setImportFolder(configRow.fieldValueAsStringByName("importFolder"));
                mirrorClient.setExportFolder(configRow.fieldValueAsStringByName("exportFolder"));
                mirrorClient.setImportFolderFilter(configRow.fieldValueAsStringByName("importFolderFilter"));
                mirrorClient.setImportSkipSubFolder(configRow.fieldValueAsIntegerByName("importSkipsubFolder",0));
                mirrorClient.setExportFolderFilter(configRow.fieldValueAsStringByName("exportFolderFilter"));
                mirrorClient.setExportSkipSubFolder(configRow.fieldValueAsIntegerByName("exportSkipsubFolder",0));
                mirrorClient.setPartSize(configRow.fieldValueAsIntegerByName("partSize",0));
                mirrorClient.setReceiveModifDate(configRow.fieldValueAsDateTimeByName("receiveModifDate"));
                mirrorClient.setSendModifDate(configRow.fieldValueAsDateTimeByName("sendModifDate"));
                mirrorClient.setTempFolder(configRow.fieldValueAsStringByName("tempFolder"));
                mirrorClient.setTransferMode(SwingConvert.stringToMirrorTransferModeType(configRow.fieldValueAsStringByName("transferMode")));
                mirrorClient.setPreDownload(SwingConvert.stringToMirrorPreDownloadActionType(configRow.fieldValueAsStringByName("preDownload")));
                mirrorClient.setPostUpload(SwingConvert.stringToMirrorPostUploadActionType(configRow.fieldValueAsStringByName("postUpload")));
            }
            catch (Exception ex ) {
                Log.e("SwingMobile", "[SwingMirrorClientEngine]{InitMirrorClient} " + ex.getMessage());
            }
        }
    }

    /**
     * The transfers run on the calling thread; only dialog updates are posted to the UI thread,
     * which is why writeMessage and progressChanged can be called from here.
     */
    public void startTreatment() {
        this.appliData.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                progressView.show();
            }
        });

        // createMainTable must succeed before the table can be queried or updated; otherwise an
        // ERROR message ends this branch with nothing transferred.
        if	( mirrorClientType == SwingMirrorClientType.GestionDoc ) {
            // Creation de la table de suivis des documents	en cours de synchronisation
            SwingDbGenericTable	genericTable	= new SwingDbGenericTable(appliData.getDatabase(), appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), "sw_data_gestiondoc", this.appliData.getActivity());
            if	( genericTable.createMainTable() ) {
                // A missing stamp file yields 0001-01-01, so on a first run every document with a
                // later modification date passes the date tests below.
                Date	lastImportDate	= this.getDateFromFile(mirrorClient.getImportFolder() + File.separator + "lastimport.txt");
                Date	lastExportDate	= this.getDateFromFile(mirrorClient.getExportFolder() + File.separator + "lastexport.txt");
                int		fileCount		= 0;
                String	query			= "";
                SwingDatabaseQuery		docInfoFilterQuery	= null;
                int 	index			= 0;
                boolean errorUpdating	= false;
                String	errorUpdatingString	= null;
                boolean lastImportChanged	= false;
                boolean lastExportChanged	= false;
                boolean lastImportFailed	= false;
                boolean lastExportFailed	= false;
                // With a document id, the parameterised query selects that one row and the total
                // is taken as 1 without counting.
                if	( gestiondoc_ID.length() > 0 ) {
                    String	sql	= "SELECT * FROM sw_data_gestiondoc WHERE gestiondoc_ID = ?";
                    docInfoFilterQuery	= this.appliData.getDatabase().databaseQueryFactoryWithQuery(sql, gestiondoc_ID);
                    fileCount		= 1;
                }
                else {
                    // Selects the company's documents that are new, or whose file changed after
                    // the last successful run in their direction: 'serveur' rows compare with the
                    // import stamp, 'mobile' rows with the export stamp.
                    query	= "WHERE societe_ID = " + SwingConvert.integerToString(this.appliData.getBaseUserData().getCompanyID()) + " "
                                + "AND ( nouveau = 1 "
                                + "OR ( sensTransfert = 'serveur' AND fichierModifDate > '" + SwingConvert.dateTimeToString(lastImportDate) + "' ) "
                                + "OR ( sensTransfert = 'mobile' AND fichierModifDate > '" + SwingConvert.dateTimeToString(lastExportDate) + "' ) )";
                    // The caller's condition gets its own parentheses so its ORs cannot merge with
                    // the clause above, e.g. a filter of x = 1 OR y = 2 gives ... AND ( x = 1 OR y
                    // = 2 ).
                    if	( this.filter.length() > 0 ) {
                        query	+= " AND ( " + this.filter + " )";
                    }
                    // A separate count with the same WHERE text gives the progress total before
                    // the first fetch; an unparsable result falls back to 0.
                    String	countString	= this.appliData.getDatabase().executeScalarQueryWithString("SELECT count(*) FROM sw_data_gestiondoc " + query);
                    fileCount					= SwingConvert.stringToInteger(countString, 0);
                    String	sql					= "SELECT * FROM sw_data_gestiondoc " + query;
                    docInfoFilterQuery	= this.appliData.getDatabase().databaseQueryFactoryWithQuery(sql);
                }
                while	( docInfoFilterQuery.fetchQuery() ) {
                    // The total is passed to the client only once a first row exists, so an empty
                    // selection leaves the client's count untouched.
                    if	( index == 0 ) {
                        mirrorClient.setFilesTotalCount(fileCount);
                    }
                    boolean	transferOk;
                    // 'mobile' rows are uploaded from the export folder; any other direction value
                    // is downloaded by its stored file name.
                    if	( docInfoFilterQuery.fieldValueAsStringByName("sensTransfert").contentEquals("mobile") ) {
                        transferOk	= mirrorClient.uploadFileToServer(mirrorClient.getExportFolder() + File.separator + docInfoFilterQuery.fieldValueAsStringByName("fichier"));
                        if	( transferOk ) {
                            lastExportChanged	= true;
                        }
                        else {
                            lastExportFailed	= true;
                        }
                    }
                    else {
                        transferOk	= mirrorClient.downloadFile(docInfoFilterQuery.fieldValueAsStringByName("fichier"));
                        if	( transferOk ) {
                            lastImportChanged	= true;
                        }
                        else {
                            lastImportFailed	= true;
                        }
                    }
                    // Only a successful transfer clears the nouveau flag, so a failed new document
                    // is selected again on the next run through nouveau = 1.
                    if	( transferOk && docInfoFilterQuery.fieldValueAsBooleanByName("nouveau",false) ) {
                        // RAZ du drapeau de nouvelle pièce
                        SwingError	error		= new SwingError();
                        String		actif_ID	= docInfoFilterQuery.fieldValueAsStringByName("gestiondoc_ID");
                        // The generic table is emptied and reloaded with just the row for this id,
                        // so row 0 below is that document.
                        if	( genericTable.clearRows(false, error) && genericTable.fillWithColumnName("gestiondoc_ID", actif_ID, error) ) {
                            if	( genericTable.getTable().rows.size() > 0 ) {
                                SwingDataRow	genericRow	= genericTable.getTable().rows.get(0);
                                try {
                                    genericRow.setFieldValueByName("nouveau", false);
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                    errorUpdating	= true;
                                }
                                // The change is persisted only when updateRow and flush both
                                // succeed; either one failing marks errorUpdating.
                                if	( ! genericTable.updateRow(genericRow, error) || ! genericTable.flush(error) ) {
                                    errorUpdating	= true;
                                }
                            }
                            else {
                                this.writeMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClientEngine_mgRowNorFound","Row not found in generic table : ") + actif_ID + " (" + genericTable.getTableName() + ")", SwingDebugLogLevel.WARNING);
                            }
                        }
                        else {
                            errorUpdating	= true;
                        }
                        // Only the text of the latest error is kept and shown in the final
                        // warning.
                        if	( error.getError() != null ) {
                            errorUpdatingString	= error.toString();
                        }
                    }
                    index++;
                    this.mirrorClient.setFileNumber(index);

                    // digit 0 and maxDigit 1 make the bar a plain ratio, e.g. file 3 of 4 gives
                    // 75.
                    this.progressChanged(index, fileCount, 0, 1);
                }
                docInfoFilterQuery.closeQuery();
                // Logged as WARNING, so flag-reset problems do not set errorOccurred or change the
                // returned value.
                if	( errorUpdating ) {
                    this.writeMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClientEngine_mgUpdateTableError",SwingLanguageKeys.App_mgUpdateTableError) + errorUpdatingString, SwingDebugLogLevel.WARNING);
                }
                // A stamp moves to now only when that direction had a success and no failure; one
                // failed download keeps the old import date, so the same files match again on the
                // next run.
                if	( lastImportChanged && ! lastImportFailed ) {
                    this.setDateInFile(mirrorClient.getImportFolder() + File.separator + "lastimport.txt", new Date());
                }
                if	( lastExportChanged && ! lastExportFailed ) {
                    this.setDateInFile(mirrorClient.getExportFolder() + File.separator + "lastexport.txt", new Date());
                }
            }
            else {
                this.writeMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClientEngine_mgInitTableError",SwingLanguageKeys.App_mgInitTableError) + genericTable.getTableName(), SwingDebugLogLevel.ERROR);
            }
        }
        else if	( mirrorClientType == SwingMirrorClientType.TransfertTable ) {
            // Creation de la table de transferts de fichiers
            SwingDbGenericTable	genericTable	= new SwingDbGenericTable(appliData.getDatabase(), appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), "sw_data_mirrorclienttransfert", this.appliData.getActivity());
            if	( genericTable.createMainTable() ) {
                // Only rows with statut 0 are handled; when the fill fails or finds none, nothing
                // is transferred and no message is written.
                if	( genericTable.fillWithWhereConstraint("statut = 0", "", "", null) && genericTable.getTable().rows.size() > 0 ) {
                    mirrorClient.setFilesTotalCount(genericTable.getTable().rows.size());
                    int	index	= 0;
                    // The counter is advanced before each transfer, so the client sees file
                    // numbers 1 to n.
                    for	( SwingDataRow genericRow : genericTable.getTable().rows ) {
                        index++;
                        this.mirrorClient.setFileNumber(index);

                        String	filename		= null;
                        try {
                            filename			= genericRow.fieldValueAsStringByName("fileName");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        String	transfertDirection	= null;
                        try {
                            transfertDirection	= genericRow.fieldValueAsStringByName("transfertDirection");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        boolean	ok				= true;
                        // 'mobile' rows are uploaded from the export folder and all others
                        // downloaded; rows left at statut 2 are not picked up again by the statut
                        // = 0 selection.
                        if	( transfertDirection.contentEquals("mobile") ) {
                            ok	= mirrorClient.uploadFileToServer(mirrorClient.getExportFolder() + File.separator + filename);
                        }
                        else {
                            ok	= mirrorClient.downloadFile(filename);
                        }
                        try {
                            genericRow.setFieldValueByName("statut", ok ? 1 : 2);		// 1 = Traité		2 = Non Traité
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        SwingError	error	= new SwingError();
                        // Each row is updated and flushed at once, so its status is saved before
                        // the next file starts; failures here are ERROR messages and make the run
                        // return 0.
                        if	( genericTable.updateRow(genericRow, error) ) {
                            if	( ! genericTable.flush(error) ) {
                                this.writeMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClientEngine_mgFlushRowError","Error while flushing row in generic table : ") + error.toString(), SwingDebugLogLevel.ERROR);
                            }
                        }
                        else {
                            this.writeMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClientEngine_mgUpdateRowError",SwingLanguageKeys.App_mgUpdateRowError) + error.toString(), SwingDebugLogLevel.ERROR);
                        }
                    }
                }
            }
            else {
                this.writeMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClientEngine_mgInitTableError",SwingLanguageKeys.App_mgInitTableError) + genericTable.getTableName(), SwingDebugLogLevel.ERROR);
            }
        }
        else {
            // Unknown type: the client runs its own folder synchronisation with the settings
            // loaded from the config row.
            this.mirrorClient.executeFileSynchro();
        }
        // The closing message is written only when no ERROR was reported, so the last error text
        // stays visible.
        if	( ! errorOccurred ) {
            this.writeMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClientEngine_mgEndTreatment","End of treatment"), SwingDebugLogLevel.INFORMATION);
        }
        // Posted after every other dialog runnable of this run, so the bar is filled and the
        // dialog closed after earlier messages are applied; a second startTreatment on the same
        // engine would find no dialog to show.
        this.appliData.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                progressView.setProgress(progressView.getMax());
                progressView.cancel();
                progressView = null;
            }
        });

        // The shell variable gets "1" for a run with no ERROR message and "0" otherwise.
        this.appliData.getShell().getVariables().addUpdateVariable("LastFunctionReturnValue", errorOccurred ? "0" : "1", "SwingMirrorClientEngine", null);
    }

    /**
     * Returns the date stored as text in the given file, or 0001-01-01 when the file does not
     * exist; if parsing throws, that default is kept.
     */
    private Date getDateFromFile(String filename) {
        Date	lastExportDate		= null;
        try {
            lastExportDate	= SwingConvert.stringToDateTime("0001-01-01 00:00:00");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if	( SwingFile.fileExists(filename) ) {
            SwingFile	lastExportFile	= new SwingFile(filename, false, this.appliData.getActivity());
            String	contentExport		= null;
            if	( lastExportFile.readTextFromFile() ) {
                contentExport			= lastExportFile.getTextFromTempReader();
            }
            try {
                lastExportDate			= SwingConvert.stringToDateTime(contentExport);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lastExportDate;
    }

    /**
     * Stores the date as text converted by SwingConvert.dateTimeToString; a failed write is only a
     * WARNING, so the run can still return 1.
     */
    private void setDateInFile(String filename, Date dateToWrite) {
        String	contentExport	= SwingConvert.dateTimeToString(dateToWrite);
        SwingFile	destFile		= new SwingFile(filename, false, this.appliData.getActivity());
        if	( ! destFile.writeTextWithUTF8Encoding(contentExport, false) ) {
            this.writeMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClientEngine_mgWriteFileError",SwingLanguageKeys.App_mgWriteFileError), SwingDebugLogLevel.WARNING);
        }
    }

    /**
     * Listener callback shared by this engine and the client; it shows the text in the dialog and,
     * for ERROR only, marks the run as failed.
     */
    public void writeMessage(String message, SwingDebugLogLevel type) {
        // A final copy is needed for the anonymous runnable, which runs later on the UI thread.
        final String	theMessage	= new String(message);
        this.appliData.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                progressView.setMessage(theMessage);
            }
        });
        if	( type == SwingDebugLogLevel.ERROR ) {
            errorOccurred	= true;
        }
    }

    /**
     * Converts a file position plus progress within that file into a percentage; calls with a zero
     * total or maxDigit are ignored, which also avoids dividing by zero.
     */
    public void progressChanged(int number, int total, int digit, int maxDigit) {
        if	( maxDigit > 0 && total > 0 ) {
            // Whole files done plus the fraction of the current one, e.g. number 2, total 4, digit
            // 1, maxDigit 2 gives 0.5 + 1/8 = 0.625, shown as 62.
            double	pc	= ((double)number / (double) total) + ((double)digit / ((double)maxDigit * (double) total));
            int		progress;
            final int	theProgress;
            progress	= (int)( pc * 100 );
            theProgress = progress ;
            this.appliData.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progressView.setProgress(theProgress);
                }
            });
        }
    }

}
