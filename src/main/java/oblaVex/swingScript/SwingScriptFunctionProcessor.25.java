package oblaVex.swingScript;
import android.media.MediaPlayer;
import android.net.Uri;
import java.util.ArrayList;
import java.util.HashMap;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingContactKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDataContact;
import oblaVex.swingUtils.SwingDeviceContactManager;
import oblaVex.swingUtils.ui.message.SwingAudioPlayDialog;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

/**
 * Script functions handled by this class. Each one sets the return type first, checks the argument
 * count, then sets either a return value or an error message. The listener interfaces let dialogs
 * and threads started here report back to the same instance.
 */
public class SwingScriptFunctionProcessor implements SwingStudioPlayerPopoverListener, SwingControlEditionListener, SwingScriptThreadListener, SwingBarcodeScannerManagerListener, SwingShellIntentEventListener, SwingAudioRecordDialogListener {
    private SwingAppliData appliData;
    private SwingDatabase database;

    /**
     * recordDuration and recordAudioCancel are read by functionAUDIO_RECORD after the script
     * thread is released. contactsAccessAllowed is read right after requestContactPermission.
     */
    private int recordDuration;
    private boolean recordAudioCancel;
    private boolean contactsAccessAllowed;

    public void functionDEVICECONTACT_IMPORT(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        ArrayList<String> argFunction = param.getArgFunction();

        // Arguments are table name and field mapping, plus an optional separator that defaults to
        // ";".
        boolean argSizeDidMatch = argFunction.size() == 2 || argFunction.size() == 3;
        if( argSizeDidMatch == false ) {
            param.setErrorMessage("DEVICECCONTACT_IMPORT args");
            return;
        }


        String returnValue = "";
        SwingDeviceContactManager deviceContactManager = new SwingDeviceContactManager(appliData.getActivity(), database);
        boolean contactAccessAllowedAtStart = deviceContactManager.checkAccessToEvents();
        requestContactPermission(contactAccessAllowedAtStart);

        // The branch reads the contactsAccessAllowed field, not contactAccessAllowedAtStart; that
        // local is only passed to requestContactPermission.
        if( contactsAccessAllowed == true) {
            String tableNameStr = argFunction.get(0);
            String fieldsStr = argFunction.get(1);
            String separatorStr = argFunction.size() == 3 ? argFunction.get(2) : ";";
            boolean result = false;

            ArrayList<String> fieldsKey = new ArrayList<>();
            ArrayList<String> fieldsValue = new ArrayList<>();
            // Fills two parallel lists. Entry i of fieldsKey is a SwingContactKeys name, and entry
            // i of fieldsValue is the table column it is written to.
            parseFieldsValuesStringList(fieldsStr, fieldsKey, fieldsValue, separatorStr);

            // Called with null here, whereas DEVICECONTACT_TOSWING passes a single contact id.
            ArrayList<SwingDataContact> contactsToImport = deviceContactManager.importContacts(null);

            // When the device has no contacts, neither a return value nor an error message is set.
            if( contactsToImport.isEmpty() == false) {
                String contactIDFieldName = "";
                // Finds the table column mapped to the "contactID" key, ignoring case; if several
                // match, the last one wins. With no such key the name stays empty, the map stays
                // empty and every contact is added as a new row.
                for (String elem : fieldsKey) {
                    if( elem.equalsIgnoreCase("contactID") ) {
                        contactIDFieldName = fieldsValue.get(fieldsKey.indexOf(elem));
                    }
                }
                //GET ALL CONTACT IDS
                HashMap<String, String> deviceContactIdMap = new HashMap<>();
                if( !contactIDFieldName.isEmpty() ) {
                    String pkName = SwingConvert.dataTableNameToPrimaryKeyName(tableNameStr);
                    // The primary key is selected first and the contact id second, matching the
                    // indexes 0 and 1 read below.
                    String query = String.format("SELECT %s, %s FROM %s", pkName, contactIDFieldName, tableNameStr);
                    SwingDatabaseQuery dbQuery = appliData.getDatabase().databaseQueryFactory();
                    if( dbQuery.prepareQuery(query) ) {
                        for (SwingDataRow elem : dbQuery.executeAdapterQuery().rows) {
                            try {
                                String pkValue = elem.fieldValueAsStringAtIndex(0);
                                String contactIDValue = elem.fieldValueAsStringAtIndex(1);
                                if( contactIDValue != null && contactIDValue.isEmpty() == false) {
                                    deviceContactIdMap.put(contactIDValue, pkValue);
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                SwingDbGenericTable genTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableNameStr, appliData.getActivity());
                int nbrImports = 0;
                try {
                    boolean genTableOK = genTable.createMainTable();
                    if( genTableOK == true) {
                        //FILTER ROWS
                        String filter = String.format("%1$s IS NOT NULL AND %1$s != 0", contactIDFieldName);
                        result = genTable.fillWithWhereConstraint(filter, null, null, null);
                        if( result == true ) {
                            for (SwingDataContact contact : contactsToImport) {
                                //TRY TO GET EXISTING ROW
                                SwingDataRow row;
                                String contactId = contact.getValue(SwingContactKeys.contactID);
                                String recordID;
                                // A value of 2 means an existing linked row is updated, and 1
                                // means a new row is added.
                                int operationsCount = 0;
                                recordID = deviceContactIdMap.get(contactId);
                                if( recordID != null && recordID.isEmpty() == false ) {
                                    row = genTable.getTable().rowWithPrimaryKey(recordID);
                                    operationsCount = 2;
                                }
                                else {
                                    row = genTable.newRow();
                                    operationsCount = 1;
                                }
                                for(int i = 0; i < fieldsKey.size(); i++) {
                                    String fieldKey = fieldsKey.get(i);
                                    // valueOf is case-sensitive and throws for any key that is not
                                    // a SwingContactKeys constant name, although the contactID
                                    // lookup above ignores case. The throw is caught below, so one
                                    // bad key stops the whole import before flush and nothing is
                                    // written.
                                    SwingContactKeys key = SwingContactKeys.valueOf(fieldKey);
                                    String value = contact.getValue(key);
                                    // Images arrive as base64 text and are stored as bytes; a null
                                    // image leaves that column unchanged.
                                    if( key == SwingContactKeys.imageQuery ) {
                                        if( value != null) {
                                            byte[] bytes = SwingConvert.base64StringToData(value);
                                            row.setFieldValueByName(fieldsValue.get(i), bytes );
                                        }
                                    }
                                    else {
                                       dataRowSetValue(row,fieldsValue.get(i), value);
                                    }
                                }
                                if( operationsCount == 2 ) {
                                    boolean did = genTable.updateRow(row);
                                    int newValue = did ? 1 : 0;
                                    nbrImports += newValue;
                                } else {
                                    boolean did = genTable.addRow(row);
                                    int newValue = did ? 1 : 0;
                                    nbrImports += newValue;
                                }
                            }
                        }
                    }
                    // Flush runs even when createMainTable or the fill failed. In that case a
                    // successful flush returns "0".
                    SwingError error = new SwingError();
                    boolean flushResult = genTable.flush(error);
                    if( flushResult == true ) {
                        // The count only includes rows whose update or add returned true. It is
                        // reported only when the flush also succeeds.
                        param.setReturnValue( SwingConvert.integerToString(nbrImports) );
                    }
                    else {
                        String errorString = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError);
                        param.setErrorMessage(String.format("DEVICECONTACT_IMPORT\n-----\n%s : %s : %s", errorString, genTable.getTableName(), error.getError().getLocalizedMessage()));
                    }
                }
                catch (Exception ex) {
                    param.setErrorMessage(String.format("DEVICECONTACT_IMPORT\n-----\n%s", ex.getLocalizedMessage()));
                    ex.printStackTrace();
                }
            }
        }
        else {
            // Denied access comes back as the return value rather than as an error message, so the
            // script sees this text as its result.
            returnValue = "DEVICECCONTACT_IMPORT error:accessDenied";
            param.setReturnValue(returnValue);
        }
    }


    public void functionDEVICECONTACT_TOSWING(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // "0" is set before the argument check, so a wrong argument count returns 0 with no error
        // message.
        param.setReturnValue("0");

        ArrayList<String> argFunction = param.getArgFunction();

        // Arguments are contact id, table name, primary key value and field mapping, plus an
        // optional separator that defaults to ";".
        boolean argSizeDidMatch = argFunction.size() == 4 || argFunction.size() == 5;
        if( argSizeDidMatch == false ) {
            return;
        }

        SwingDeviceContactManager deviceContactManager = new SwingDeviceContactManager(appliData.getActivity(), database);
        boolean contactAccessAllowedAtStart = deviceContactManager.checkAccessToEvents();
        requestContactPermission(contactAccessAllowedAtStart);

        if( contactsAccessAllowed == true) {
            String contactIdStr = argFunction.get(0);
            String tableNameStr = argFunction.get(1);
            String tablePrimaryKeyStr = argFunction.get(2);
            String fieldsStr = argFunction.get(3);
            String separatorStr = argFunction.size() == 5 ? argFunction.get(4) : ";";
            boolean result = false;

            ArrayList<SwingDataContact> contactsToImport = deviceContactManager.importContacts(contactIdStr);
            if( contactsToImport.isEmpty() == false) {
                // Only the first contact returned for the id is used.
                SwingDataContact contact = contactsToImport.get(0);

                ArrayList<String> fieldsKey = new ArrayList<>();
                ArrayList<String> fieldsValue = new ArrayList<>();
                parseFieldsValuesStringList(fieldsStr, fieldsKey, fieldsValue, separatorStr);

                try {
                    SwingDbGenericTable genTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableNameStr, appliData.getActivity());
                    boolean genTableOK = genTable.createMainTable();
                    if( genTableOK == true) {
                        //FILTER ROWS
                        String primaryKeyName = SwingConvert.dataTableNameToPrimaryKeyName(tableNameStr);
                        // The key value is appended as given; with 42 the clause reads "<primary
                        // key name> = 42". Only the first row that comes back is updated.
                        String filter = primaryKeyName + " = " + tablePrimaryKeyStr;
                        result = genTable.fillWithWhereConstraint(filter, null, null, null);
                        if( result == true ) {
                            SwingDataRow row = genTable.getTable().firstRow();
                            if( row != null) {
                                boolean hasChanged = false;
                                for(int i = 0; i < fieldsKey.size(); i++) {

                                    String fieldKey = fieldsKey.get(i);
                                    SwingContactKeys key = SwingContactKeys.valueOf(fieldKey);
                                    String value = contact.getValue(key);
                                    // A null image is skipped with continue and does not count as
                                    // a change. A non-null image is always written and always
                                    // counts as a change, even when the bytes are the same.
                                    if( key == SwingContactKeys.imageQuery ) {
                                        if( value != null) {
                                            byte[] bytes = SwingConvert.base64StringToData(value);
                                            row.setFieldValueByName(fieldsValue.get(i), bytes );
                                        }
                                        else {
                                            continue;
                                        }
                                    }
                                    else {
                                        String fieldValue = fieldsValue.get(i);
                                        // Database and contact values are compared as strings,
                                        // with null on either side read as "". A null column and a
                                        // null or empty contact value count as equal and are
                                        // skipped, so hasChanged stays false.
                                        boolean isNull = row.fieldIsNullByName(fieldValue);
                                        String fieldValueInBase = "";
                                        if( isNull == false ) {
                                            fieldValueInBase = row.fieldValueAsStringByName(fieldValue);
                                        }
                                        String _value = value != null ? value : "";
                                        if( fieldValueInBase.equals(_value) ) {
                                            continue;
                                        }
                                        dataRowSetValue(row,fieldsValue.get(i), value);
                                    }
                                    hasChanged = true;
                                }
                                // When nothing differs, nothing is updated or flushed and the
                                // return value stays "0".
                                if( hasChanged == true) {
                                    SwingError error = new SwingError();
                                    // A failed update sets the error message but still goes on to
                                    // flush. A successful flush then sets "1" alongside that error
                                    // message.
                                    boolean updateRowResult = genTable.updateRow(row, error);
                                    if (updateRowResult == false) {
                                        String errorString = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableUpdateError", SwingLanguageKeys.App_mgGenericTableUpdateError);
                                        param.setErrorMessage(String.format("DEVICECONTACT_TOSWING\n-----\n%s : %s : %s", errorString, genTable.getTableName(), error.getError().getLocalizedMessage()));
                                    }
                                    SwingError error1 = new SwingError();
                                    boolean flushResult = genTable.flush(error1);
                                    if (flushResult == true) {
                                        param.setReturnValue("1");
                                    } else {
                                        String errorString = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError);
                                        param.setErrorMessage(String.format("DEVICECONTACT_TOSWING\n-----\n%s : %s : %s", errorString, genTable.getTableName(), error1.getError().getLocalizedMessage()));
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    param.setErrorMessage(String.format("DEVICECONTACT_TOSWING\n-----\n%s", ex.getLocalizedMessage()));
                    ex.printStackTrace();
                }
            }
        }
    }

    public void functionTIMER_START(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        boolean argSizeMatch = param.getArgFunction().size() == 1;
        if( argSizeMatch == true ) {
            // Without a studio player the call returns "0" rather than an error.
            if( param.getStudioPlayer() != null ) {
                String name = param.getArgFunction().get(0);
                boolean result = param.getStudioPlayer().timerStart(name);
                param.setReturnValue(SwingConvert.booleanToString(result));
            }
            else {
                param.setReturnValue("0");
            }
        }
        else {
            param.setErrorMessage("TIMER_START args");
        }
    }

    public void functionTIMER_STOP(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        boolean argSizeMatch = param.getArgFunction().size() == 1;
        if( argSizeMatch == true ) {
            if( param.getStudioPlayer() != null ) {
                String name = param.getArgFunction().get(0);
                boolean result = param.getStudioPlayer().timerStop(name);
                param.setReturnValue(SwingConvert.booleanToString(result));
            }
            else {
                param.setReturnValue("0");
            }
        }
        else {
            param.setErrorMessage("TIMER_STOP args");
        }
    }


    public void functionTIMER_SETINTERVAL(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        boolean argSizeMatch = param.getArgFunction().size() == 2;
        if( argSizeMatch == true ) {
            if( param.getStudioPlayer() != null ) {
                String name = param.getArgFunction().get(0);
                // The interval is passed to the player exactly as parsed, with no range check
                // here.
                int interval = SwingConvert.stringToInteger((String) param.getArgFunction().get(1));
                boolean result = param.getStudioPlayer().timerSetInterval(name, interval);
                param.setReturnValue(SwingConvert.booleanToString(result));
            }
            else {
                param.setReturnValue("0");
            }
        }
        else {
            param.setErrorMessage("TIMER_SETINTERVAL args");
        }
    }

    public void functionSHELLNODE_BIND_ALARMS(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        boolean argSizeMatch = param.getArgFunction().size() == 1;
        if( argSizeMatch == true ) {
            if( param.getStudioPlayer() != null ) {
                String nodeName = param.getArgFunction().get(0);
                // Returns the integer reported by the player, not a true/false flag.
                int result = param.getStudioPlayer().shellNodeBindAlarms(nodeName);
                param.setReturnValue(SwingConvert.integerToString(result));
            }
            else {
                param.setReturnValue("0");
            }
        }
        else {
            param.setErrorMessage("SHELLNODE_BIND_ALARMS args");
        }
    }


    public void functionAUDIO_RECORD(SwingScriptFunctionParam param) throws Exception {
        int argCount = param.getArgFunction().size();
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        // Arguments are table, wave column and duration column, followed by up to four optional
        // ones in a fixed order: title, autoPlay, autoValidate, maxDuration. For example, with 5
        // arguments autoValidate defaults to false and maxDuration to 0.
        boolean argSizeMatch = argCount >= 3 && argCount <= 7;
        if( argSizeMatch == false ) {
            param.setErrorMessage("AUDIO_RECORD args");
        }
        else {
            String tableName = param.getArgFunction().get(0);
            String fieldWaveName = param.getArgFunction().get(1);
            String fieldDurationName = param.getArgFunction().get(2);

            String recorderTitle = argCount > 3 ? param.getArgFunction().get(3) : "Recorder";
            boolean autoPlay = argCount > 4 ? SwingConvert.stringToBoolean(param.getArgFunction().get(4)) : false;
            boolean autoValidate = argCount > 5 ? SwingConvert.stringToBoolean(param.getArgFunction().get(5)) : false;
            int maxDuration = argCount > 6 ? SwingConvert.stringToInteger(param.getArgFunction().get(6)) : 0;

            // AUDIO_RECORD, AUDIO_PLAY and AUDIO_PLAY_BACKGROUND all use the same "audio_tmp"
            // file. Each call overwrites what the previous one left there.
            String tmpPath = SwingFile.pathInDocumentsWithFileName("audio_tmp", appliData.getActivity());
            openRecorder(recorderTitle, tmpPath, autoPlay, autoValidate, maxDuration);
            // The script thread blocks here until it is unlocked. recordAudioCancel and
            // recordDuration are read only after the wait, so they must hold the recorder's
            // outcome by the time the thread is released.
            initNewScriptThreadLock();
            waitForScriptThreadUnlock();

            String  result = "";
            // "cancel" or "validate" is the result only when the user cancels. On the validate
            // path it is replaced below by the new row's primary key, or by "" on any failure.
            result = recordAudioCancel == true ? "cancel" : "validate";
            param.setReturnValue(result);

            if( recordAudioCancel == false) {
                SwingDbGenericTable genTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());

                boolean genTableOK = genTable.createMainTable();
                result = "";
                if (genTableOK == true) {
                    SwingDataRow row = genTable.newRow();
                    if (row != null) {
                        // The primary key is read from column 0 of the new row before it is added,
                        // so the script gets the key of the row being written.
                        String pkValue = row.fieldValueAsStringAtIndex(0);
                        row.setFieldValueByName(fieldWaveName, SwingFile.fileToData(tmpPath));
                        row.setFieldValueByName(fieldDurationName, recordDuration);
                        result = pkValue;
                        SwingError error = new SwingError();
                        boolean addRowOK = genTable.addRow(row,error);
                        if( addRowOK == false ) {
                            String errString = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableAddError", SwingLanguageKeys.App_mgGenericTableAddError);
                            param.setErrorMessage("AUDIO_RECORD " + errString + " " + error.getError().getMessage());
                            result = "";
                        }
                        else {
                            // The same error object is reused, so a flush failure is reported
                            // through the object the add step used.
                            boolean flushOk = genTable.flush(error);
                            if( flushOk == false ) {
                                String errString = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError);
                                param.setErrorMessage("AUDIO_RECORD " + errString + " " + error.getError().getMessage());
                                result = "";
                            }
                        }
                    } else {
                        String errString = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableNewRowError", SwingLanguageKeys.App_mgGenericTableNewRowError);
                        param.setErrorMessage("AUDIO_RECORD " + errString);
                        result = "";
                    }
                    // The table is released only when createMainTable succeeded. It is released on
                    // that path whether or not the add and flush succeeded.
                    genTable.release();
                }
                else {
                    String errString = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError", SwingLanguageKeys.App_mgGenericTableCreateError);
                    param.setErrorMessage("AUDIO_RECORD " + errString + " : " + tableName);
                    result = "";
                }

                param.setReturnValue(result);
            }
        }
    }

    public void functionAUDIO_PLAY(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);

        int argCount = param.getArgFunction().size();
        boolean argSizeMatch = argCount >= 3 && argCount <= 6;
        if( argSizeMatch == false ) {
            param.setErrorMessage("AUDIO_PLAY args");
        }
        else {
            String tableName = param.getArgFunction().get(0);
            String rowId = param.getArgFunction().get(1);
            String fieldNameData = param.getArgFunction().get(2);
            String title = argCount > 3 ? param.getArgFunction().get(3) : "Player";
            boolean autoPlay = argCount > 4 ? SwingConvert.stringToBoolean(param.getArgFunction().get(4)) : false;
            boolean autoClose = argCount > 5 ? SwingConvert.stringToBoolean(param.getArgFunction().get(5)) : false;

            //GET DATA
            String pkName = SwingConvert.dataTableNameToPrimaryKeyName(tableName);
            String whereClause = pkName + " = ?";
            // rowId is bound to the "?" in the where clause, and the blob column is read in
            // chunks.
            byte[] data = database.getBlobByChunks(tableName, fieldNameData, whereClause, fieldNameData, rowId );
            // Missing data, a failed write or a missing file all end silently, with no error
            // message.
            if (data != null) {
                String tmpPath = SwingFile.pathInDocumentsWithFileName("audio_tmp", appliData.getActivity());
                SwingFile file = new SwingFile(tmpPath, false, appliData.getActivity());
                boolean dataWriteResult = file.writeData(data, false);
                if( dataWriteResult == true ) {
                    boolean fileExits = SwingFile.fileExists(tmpPath);
                    if( fileExits == true) {
                        SwingAudioPlayDialog dialog = SwingAudioPlayDialog.newInstance(title, tmpPath, autoPlay, autoClose);
                        // The dialog cannot be dismissed by cancelling and must be closed through
                        // its own controls. This call does not wait for it.
                        dialog.setCancelable(false);
                        dialog.show(appliData.getActivity().getSupportFragmentManager(), "audioplay_dialog");
                    }
                }
            }
        }
    }


    public void functionAUDIO_PLAY_BACKGROUND(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);

        int argCount = param.getArgFunction().size();
        boolean argSizeMatch = argCount == 3;
        if( argSizeMatch == false ) {
            param.setErrorMessage("AUDIO_PLAY_BACKGROUND args");
        }
        else {
            String tableName = param.getArgFunction().get(0);
            String rowId = param.getArgFunction().get(1);
            String fieldNameData = param.getArgFunction().get(2);

            //GET DATA
            String pkName = SwingConvert.dataTableNameToPrimaryKeyName(tableName);
            String whereClause = pkName + " = ?";
            byte[] data = database.getBlobByChunks(tableName, fieldNameData, whereClause, fieldNameData, rowId );
            if (data != null) {
                String tmpPath = SwingFile.pathInDocumentsWithFileName("audio_tmp", appliData.getActivity());

                SwingFile file = new SwingFile(tmpPath, false, appliData.getActivity());
                boolean dataWriteResult = file.writeData(data, false);
                if( dataWriteResult == true ) {
                    boolean fileExits = SwingFile.fileExists(tmpPath);
                    if( fileExits == true) {
                        // The player is started and not stored in a field, so this class keeps no
                        // handle to stop it.
                        MediaPlayer mediaPlayer = MediaPlayer.create(appliData.getActivity(), Uri.parse(tmpPath));
                        mediaPlayer.start();
                    }
                }
            }
        }
    }


    public void functionPICTUREBOX_ADDPOI(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        int argCount = param.getArgFunction().size();
        boolean argSizeMatch = argCount == 8;
        if( argSizeMatch == false ) {
            param.setErrorMessage("PICTUREBOX_ADDPOI args");
        }
        else {
            // Without a studio player no return value or error is set, unlike the TIMER functions,
            // which return "0".
            if( param.getStudioPlayer() != null ) {
                String layerId = param.getArgFunction().get(0);
                String poiId = param.getArgFunction().get(1);
                String label = param.getArgFunction().get(2);
                // The colour is parsed with 0 passed as a second argument, unlike the one-argument
                // call in PICTUREBOX_UPDATEPOI.
                int color = SwingConvert.stringToUIColor(param.getArgFunction().get(3), 0);
                int anchorX = SwingConvert.stringToInteger((String) param.getArgFunction().get(4));
                int anchorY = SwingConvert.stringToInteger((String) param.getArgFunction().get(5));
                int pointX = SwingConvert.stringToInteger((String) param.getArgFunction().get(6));
                int pointY = SwingConvert.stringToInteger((String) param.getArgFunction().get(7));

                boolean result = param.getStudioPlayer().pictureboxAddPoi(layerId, poiId, label, color, anchorX, anchorY, pointX, pointY);
                param.setReturnValue(SwingConvert.booleanToString(result));
            }
        }
    }

    public void functionPICTUREBOX_UPDATEPOI(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        int argCount = param.getArgFunction().size();
        // With 4 arguments only label and colour are given, and anchor and point are passed as
        // null.
        boolean argSizeMatch = argCount == 4 || argCount == 8;
        if( argSizeMatch == false ) {
            param.setErrorMessage("PICTUREBOX_UPDATEPOI args");
        }
        else {
            if( param.getStudioPlayer() != null ) {
                String layerId = param.getArgFunction().get(0);
                String poiId = param.getArgFunction().get(1);
                String label = param.getArgFunction().get(2);
                Integer color = SwingConvert.stringToUIColor(param.getArgFunction().get(3));
                // Boxed Integers let the 4-argument form pass null for the geometry.
                Integer anchorX = argCount == 8 ? Integer.valueOf(SwingConvert.stringToInteger((String) param.getArgFunction().get(4))) : null;
                Integer anchorY = argCount == 8 ? Integer.valueOf(SwingConvert.stringToInteger((String) param.getArgFunction().get(5))) : null;
                Integer pointX = argCount == 8 ? Integer.valueOf(SwingConvert.stringToInteger((String) param.getArgFunction().get(6))) : null;
                Integer pointY = argCount == 8 ? Integer.valueOf(SwingConvert.stringToInteger((String) param.getArgFunction().get(7))) : null;

                boolean result = param.getStudioPlayer().pictureboxUpdatePoi(layerId, poiId, label, color, anchorX, anchorY, pointX, pointY);
                param.setReturnValue(SwingConvert.booleanToString(result));
            }
        }
    }


    public void functionPICTUREBOX_DELETEPOI(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        int argCount = param.getArgFunction().size();
        boolean argSizeMatch = argCount == 2;
        if( argSizeMatch == false ) {
            param.setErrorMessage("PICTUREBOX_DELETEPOI args");
        }
        else {
            if( param.getStudioPlayer() != null ) {
                String layerId = param.getArgFunction().get(0);
                String poiId = param.getArgFunction().get(1);
                boolean result = param.getStudioPlayer().pictureboxDeletePoi(layerId, poiId);
                param.setReturnValue(SwingConvert.booleanToString(result));
            }
        }
    }

    public void functionPICTUREBOX_SELECTEDPOI(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        int argCount = param.getArgFunction().size();
        boolean argSizeMatch = argCount == 1;
        if( argSizeMatch == false ) {
            param.setErrorMessage("PICTUREBOX_SELECTEDPOI args");
        }
        else {
            String layerId = param.getArgFunction().get(0);
            // Returns the id of the selected POI on the given layer as a string.
            String poiId = param.getStudioPlayer().pictureboxSelectedPoi(layerId);
            param.setReturnValue(poiId);
        }
    }
}
