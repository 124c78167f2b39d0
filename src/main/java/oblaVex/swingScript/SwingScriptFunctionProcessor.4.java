package oblaVex.swingScript;
import com.elratix.swingmobileengine.SwingMobileApplication;
import java.util.Iterator;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Each functionX method handles one script keyword: it sets the return type first, reads
 * positional arguments from getArgFunction, and reports a wrong argument count through
 * setErrorMessage as "<NAME> args" instead of throwing.
 */
public class SwingScriptFunctionProcessor implements SwingStudioPlayerPopoverListener, SwingControlEditionListener,
        SwingScriptThreadListener, SwingBarcodeScannerManagerListener, SwingShellIntentEventListener,
        SwingAudioRecordDialogListener{
    private SwingAppliData appliData;
   private SwingDatabase database;
   private SwingDebug debug;

    // Doubles single quotes so the value can be placed inside a quoted SQL string literal
    private static String escapeSqlLiteral(String value) {
        // A null value stays null, and string concatenation then writes the text "null". Example:
        // O'Brien becomes O''Brien.
        return value == null ? null : value.replace("'", "''");
    }

    // Updates the value of an existing script variable, or adds it when not yet in the symbol table
    private void addScriptVariable(SwingScriptFunctionParam scriptFunctionParam, String VariableName, String VariableValue) {
        // vatFound stays true until a couple with the same token value is met; true after the loop
        // means the name is new and must be appended.
        boolean vatFound = true;
        Iterator<SwingScriptTokenCouple> iterator = scriptFunctionParam.getSymbolTable().iterator();

        while (iterator.hasNext()) {
            SwingScriptTokenCouple couple = iterator.next();
            // The match is exact and case-sensitive. Only the first matching couple is updated
            // because of the break.
            if (couple.getTokenValue().equals(VariableName)) {
                vatFound = false;
                couple.setTokenInterpretation(VariableValue);
                break;
            }
        }
        if (vatFound == true) {
            // New variables are always typed FIELD_STRING, even when the value looks numeric.
            SwingScriptTokenCouple tokenCouple = new SwingScriptTokenCouple(
                    SwingScriptKeywords.FIELD_STRING, VariableName, VariableValue);
            scriptFunctionParam.getSymbolTable().add(tokenCouple);
        }
    }

    /**
     * Sets FieldName to FieldValue on every row of TableName matching WhereClause, updating and
     * flushing one row at a time. An empty errMsg means success.
     */
    public void functionVARUPDATE_DBFIELD_BYFILTER(SwingScriptFunctionParam scriptFunctionParam ) throws Exception {
        scriptFunctionParam.setReturnType(SwingScriptKeywords.NONE);
        // Only 4 or 6 arguments are accepted; any other count sets only the args error and touches
        // no table.
        if ( scriptFunctionParam.getArgFunction().size()== 4 || scriptFunctionParam.getArgFunction().size()== 6 ) {
            // TableName WhereClause FieldName FieldValue [Patient][confirm]
            String TableName =  scriptFunctionParam.getArgFunction().get(0);
            String WhereClause =  scriptFunctionParam.getArgFunction().get(1);
            String FieldName =  scriptFunctionParam.getArgFunction().get(2);
            String FieldValue =  scriptFunctionParam.getArgFunction().get(3);
            // Defaults passed to updateRow when no optional arguments override them: auto-confirm
            // on and patient 1.
            boolean autoConfirm = true;
            int autoPatient = 1;

            if (scriptFunctionParam.getArgFunction().size()== 5 ) {
                autoConfirm = SwingConvert.stringToBoolean(scriptFunctionParam.getArgFunction().get(4));
                autoPatient = SwingConvert.stringToInteger((scriptFunctionParam.getArgFunction().get(4)));
            }


            SwingDbGenericTable DbGenericTable = new SwingDbGenericTable(database,
                    appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), TableName,
                    appliData.getActivity());
            String errMsg;
            if (DbGenericTable.createMainTable()) {
                errMsg = "";
                // A failed fill and an empty result both give "Not found".
                if (DbGenericTable.fillWithWhereConstraint(WhereClause, "", "",null)
                        && !DbGenericTable.getTable().rows.isEmpty()) {
                    for (SwingDataRow row : DbGenericTable.getTable().rows) {
                        dataRowSetValue(row, FieldName, FieldValue);
                        SwingError error = new SwingError();
                        // The loop keeps going after a failure, so later rows are still written.
                        // errMsg is overwritten, so only the last failure is reported.
                        if (!DbGenericTable.updateRow(row, autoConfirm, autoPatient, error)) {
                            errMsg = FieldName + " " +
                                    SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableUpdateError", SwingLanguageKeys.App_mgGenericTableUpdateError) + " " + error.getError().getMessage();
                        } else {
                            // The flush runs per row, so rows written before a later failure stay
                            // saved.
                            SwingError flush_error = new SwingError();
                            if (!DbGenericTable.flush(flush_error)) {
                                errMsg = FieldName + " " +
                                        SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError) + " " + flush_error.getError().getMessage();
                            }
                        }
                    }
                } else {
                    errMsg = "Not found";
                }
            } else {
                errMsg = FieldName + " " +
                        SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError", SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + TableName;
            }
            // Release runs whether creation or filling succeeded or not, but an exception thrown
            // earlier skips it.
            DbGenericTable.release();


            scriptFunctionParam.setErrorMessage(errMsg);
        } else {
            scriptFunctionParam.setErrorMessage("VARADD_DBFIELD_BYFILTER args");
        }

    }

    /**
     * Returns "1" when executeNonQueryWithString reports success, else "0". The query text runs
     * exactly as the script passed it.
     */
    public void functionEXECUTESQL( SwingScriptFunctionParam scriptFunctionParam ) {
        scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (scriptFunctionParam.getArgFunction().size() == 1)
        {
            //SwingScriptKeywords.EXECUTESQL Query
            boolean res = database.executeNonQueryWithString(scriptFunctionParam.getArgFunction().get(0));
            if (res == true) {
                scriptFunctionParam.setReturnValue("1");
            } else {
                scriptFunctionParam.setReturnValue("0");
            }
        } else
        {
            scriptFunctionParam.setErrorMessage("EXECUTESQL args");
        }
    }

    /**
     * Turns the single row of a query into script variables named after its columns. Example: one
     * row of "SELECT name, age" sets variables name and age. A null table, or zero or several
     * rows, leaves the symbol table unchanged and sets no error.
     */
    public void functionVARINITIALIZE_SCRIPT_BYSQL(SwingScriptFunctionParam scriptFunctionParam) throws Exception {
        scriptFunctionParam.setReturnType(SwingScriptKeywords.NONE);

        if (scriptFunctionParam.getArgFunction().size() == 1) {
            SwingDataTable dataTable = database.executeAdapterQueryWithString(scriptFunctionParam.getArgFunction().get(0));
            if ((dataTable != null) && (dataTable.rows.size() == 1))
            {
                SwingDataRow row = dataTable.rows.get(0);
                for (int index = 0; index < dataTable.columns.size(); index++) {
                    addScriptVariable(scriptFunctionParam, dataTable.columns.columnAtIndex(index).getColumnName(), row.fieldValueAsStringAtIndex(index));
                }
            }
        } else {
            scriptFunctionParam.setErrorMessage("VARINITIALIZE_SCRIPT_BYSQL args");
        }
    }

    /**
     * Exceptions are shown in a message box and not rethrown, so the script gets no error message
     * in that case.
     */
    public void functionVARADD_SERVER( SwingScriptFunctionParam scriptFunctionParam ) {
        try {
            scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
            if ( (scriptFunctionParam.getArgFunction().size() == 2) || (scriptFunctionParam.getArgFunction().size() == 3) )
            {
                //SwingScriptKeywords.SWINGSCRIPT_VARADD_SERVER TableName data_confirm [nb_retry]
                int nb_retry = 1;
                if ( scriptFunctionParam.getArgFunction().size() == 3 ) {
                   nb_retry = SwingConvert.stringToInteger( scriptFunctionParam.getArgFunction().get(2) );
                }
                SwingStringEx err_msg = new SwingStringEx();
                scriptFunctionParam.setReturnValue(serverTableAdd( scriptFunctionParam.getArgFunction().get(0),
                        scriptFunctionParam.getArgFunction().get(1), true,
                        nb_retry, err_msg ));
                // A null result becomes "" so the script always receives a string.
                if (scriptFunctionParam.getReturnValue() == null) {
                   scriptFunctionParam.setReturnValue("");
                }
                // The error is set only when serverTableAdd filled err_msg; a non-empty return
                // value can still come with an error.
                if (err_msg.getText().toString().length() > 0) {
                   scriptFunctionParam.setErrorMessage("VARADD_SERVER : " + err_msg.getText().toString() );
                }
            }
            else
            {
               scriptFunctionParam.setErrorMessage("VARADD_SERVER args");
            }
        } catch (Exception e) {
            SwingMessageBox.showException("Script",e,appliData.getActivity());
        }
    }

    public void functionVARUPDATE_SERVER( SwingScriptFunctionParam scriptFunctionParam ) {
        try {
            scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
            //Operation = SwingScriptKeywords.VARUPDATE_SERVER
            //Operation TableName data_ID data_confirm [nb_retry] [DB_ONLY]
            if ((scriptFunctionParam.getArgFunction().size() >= 3) &&
                    ( (scriptFunctionParam.getArgFunction().size() <= 5))
            ) {
               // Builds the filter from the table's primary key name. Example: id O'1 gives "<pk>
               // = 'O''1'".
               String filter_value = SwingConvert.dataTableNameToPrimaryKeyName(scriptFunctionParam.getArgFunction().get(0));
               filter_value += " = '";
               filter_value += escapeSqlLiteral(scriptFunctionParam.getArgFunction().get(1));
               filter_value += "'";

               int nb_retry = 1;
               // Argument 3 is the retry count; the default is 1.
               if ((scriptFunctionParam.getArgFunction().size() >= 4)) {
                   nb_retry = SwingConvert.stringToInteger(scriptFunctionParam.getArgFunction().get(3));
               }

               boolean do_server_sync = true;
               if ((scriptFunctionParam.getArgFunction().size() > 4)) {
                   // Only the exact, case-sensitive text "server" turns do_server_sync off; any
                   // other value keeps it on.
                   do_server_sync = !scriptFunctionParam.getArgFunction().get(4).contentEquals("server");
               }

                scriptFunctionParam.setReturnValue(serverTableUpdate(scriptFunctionParam.getArgFunction().get(0),
                        filter_value, scriptFunctionParam.getArgFunction().get(2),
                        true, nb_retry, do_server_sync ));
            } else {
               scriptFunctionParam.setErrorMessage("VARUPDATE_SERVER args");
            }
        } catch (Exception e) {
            SwingMessageBox.showException("Script",e,appliData.getActivity());
        }
    }

    /**
     * The WhereClause is passed to serverTableUpdate unchanged, unlike VARUPDATE_SERVER, which
     * builds it from an id.
     */
    public void functionVARUPDATE_SERVER_BYFILTER(SwingScriptFunctionParam scriptFunctionParam ) {
        // Any result of serverTableUpdate is stored as the return value, even though the return
        // type is NONE.
        scriptFunctionParam.setReturnType(SwingScriptKeywords.NONE);
        //Operation = SwingScriptKeywords.VARUPDATE_SERVER_BYFILTER
        //Operation TableName WhereClause data_confirm [nb_retry] [DB_ONLY]
        if ( (scriptFunctionParam.getArgFunction().size() >= 3) &&
                ( (scriptFunctionParam.getArgFunction().size() <= 5))
           ) {

           int nb_retry = 1;
            if ((scriptFunctionParam.getArgFunction().size() >= 4)) {
                nb_retry = SwingConvert.stringToInteger(scriptFunctionParam.getArgFunction().get(3));
            }

            boolean do_server_sync = true;
            if ((scriptFunctionParam.getArgFunction().size() > 4)) {
                do_server_sync = !scriptFunctionParam.getArgFunction().get(4).contentEquals("server");
            }

            scriptFunctionParam.setReturnValue(serverTableUpdate(scriptFunctionParam.getArgFunction().get(0),
                    scriptFunctionParam.getArgFunction().get(1), scriptFunctionParam.getArgFunction().get(2),
                    true, nb_retry, do_server_sync));
        } else {
           scriptFunctionParam.setErrorMessage("VARUPDATE_SERVER_BYFILTER args");
        }

    }

    public void functionVARDEL_SERVER(SwingScriptFunctionParam scriptFunctionParam ) {
        scriptFunctionParam.setReturnType(SwingScriptKeywords.NONE);
        //SwingScriptKeywords.VARDEL_SERVER TableName data_id
        if (scriptFunctionParam.getArgFunction().size() == 2)
        {
            // Same primary-key filter as VARUPDATE_SERVER. The id is escaped, but the table name
            // is used as given.
            String filter_value = SwingConvert.dataTableNameToPrimaryKeyName(scriptFunctionParam.getArgFunction().get(0));
            filter_value += " = '";
            filter_value += escapeSqlLiteral(scriptFunctionParam.getArgFunction().get(1));
            filter_value += "'";
            SwingStringEx err_msg = new SwingStringEx();
            serverTableDelete(scriptFunctionParam.getArgFunction().get(0), filter_value, err_msg);
            // An empty err_msg is treated as success.
            if (!err_msg.isEqualToString("")) {
                scriptFunctionParam.setErrorMessage("VARDEL_SERVER : " + err_msg.getText().toString());
            }

        }
        else
        {
            scriptFunctionParam.setErrorMessage("VARDEL_SERVER args");
        }
    }

    public void functionVARDEL_SERVER_BYFILTER(SwingScriptFunctionParam scriptFunctionParam ) {
        scriptFunctionParam.setReturnType(SwingScriptKeywords.NONE);
        //SwingScriptKeywords.VARDEL_SERVER_BYFILTER TableName WhereClause
        if (scriptFunctionParam.getArgFunction().size() == 2) {
           SwingStringEx err_msg = new SwingStringEx();
            serverTableDelete(scriptFunctionParam.getArgFunction().get(0), scriptFunctionParam.getArgFunction().get(1), err_msg);
            if (!err_msg.isEqualToString("")) {
                scriptFunctionParam.setErrorMessage("VARDEL_SERVER_BYFILTER : " + err_msg.getText().toString());
            }
        } else {
              scriptFunctionParam.setErrorMessage("VARDEL_SERVER_BYFILTER args");
        }
    }

    /**
     * Adds or updates one outbox row keyed by source table and line, for the document type code in
     * argument 0. swingV4 selects the newer table and column names.
     */
    public void functionOUTBOX_ADDUPDATE_DOC(SwingScriptFunctionParam scriptFunctionParam ) {
        scriptFunctionParam.setReturnType(SwingScriptKeywords.NONE);
        //SwingScriptKeywords.OUTBOX_ADDUPDATE_DOC type table ligne param2 param3
        if (scriptFunctionParam.getArgFunction().size() == 5)
        {
            String type = scriptFunctionParam.getArgFunction().get(0);
            SwingDatabaseQuery DatabaseQuery;
            if( SwingMobileApplication.swingV4 ){

                // The type code is bound as a query parameter. Only the V4 query carries the
                // config schema prefix.
                DatabaseQuery = database.databaseQueryFactoryWithQuery(
                        "SELECT confReport_ID "
                                +"FROM "+ database.getConfigSchemaName() + "sw_data_confReport "
                        +"WHERE codeconfReport = ?", type );
            }else {
                DatabaseQuery = database.databaseQueryFactoryWithQuery("SELECT typedocument_ID AS confReport_ID FROM sw_data_typedocument WHERE codeTypedocument = ?",
                        type);
            }
            String typedocument_ID = DatabaseQuery.executeScalarQuery("");
            DatabaseQuery.closeQuery();
            String ligne = scriptFunctionParam.getArgFunction().get(2);

            // Both the resolved type id and the line argument must pass isValidID, or nothing is
            // written and a no-document-type error is set.
            if ((database.isValidID(typedocument_ID)) && (database.isValidID(ligne))) {
                String tableSource = "sw_data_boitedenvoi";
                if( SwingMobileApplication.swingV4 ){
                    tableSource="sw_data_baseoutbox";
                }
                SwingDbGenericTable DbGenericTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(),
                        appliData.getBaseUserData().getCompanyID(), tableSource,
                        appliData.getActivity());
                if (DbGenericTable.createMainTable()) {

                    String Condition;
                    String ligneColName="ligne";
                    String tableColName="tableSource";
                    if( SwingMobileApplication.swingV4 ){
                        ligneColName="line";
                        tableColName="sourcetable";
                    }
                    Condition = tableColName+"='" + escapeSqlLiteral(scriptFunctionParam.getArgFunction().get(1)) + "' AND "+ligneColName+"='" + escapeSqlLiteral(scriptFunctionParam.getArgFunction().get(2)) + "'";

                    SwingDataRow row;
                    boolean do_add = false;

                    // If the fill fails, nothing is saved and no error message is set.
                    if (DbGenericTable.fillWithWhereConstraint(Condition, "", "",null)) {
                        // Only the first matching row is updated; any other matches are left as
                        // they are.
                        if ((DbGenericTable.getTable() != null) && (DbGenericTable.getTable().rows.size() > 0)) {
                            row = DbGenericTable.getTable().rows.get(0);
                        } else {
                            row = DbGenericTable.newRow();
                            do_add = true;
                        }
                        debug.addDebug("Script", "ScriptFunctionProcessor", "OUTBOX_ADDUPDATE_DOC", "Add mode  =  " + (do_add ? "true" : "false"), null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
                        // Errors while setting fields are only printed; the row is still saved
                        // with the fields set so far.
                        try {
                            // The code is read from column 0 of the row. For a new row this is
                            // whatever newRow placed there, and it is written back under the code
                            // column name.
                            String codeboitedenvoi = row.fieldValueAsStringAtIndex(0);
                            if( SwingMobileApplication.swingV4 ) {
                                row.setFieldValueByName("codebaseoutbox", codeboitedenvoi);
                                row.setFieldValueByName("documentType", "docreport" );
                                row.setFieldValueByName("baseuser_ID",appliData.getBaseUserData().getBaseUserId());
                                row.setFieldValueByName("customer_ID", appliData.getShell().getVariables().getVariable("sw_data_customer.customer_ID") );
                                row.setFieldValueByName("sourceTable", scriptFunctionParam.getArgFunction().get(1));
                                row.setFieldValueByName(ligneColName, scriptFunctionParam.getArgFunction().get(2));
                                row.setFieldValueByName("parameters", String.format("confreport_ID=%s;document_ID=%s;%s;%s", typedocument_ID, ligne, scriptFunctionParam.getArgFunction().get(3), scriptFunctionParam.getArgFunction().get(4) ) );
                                row.setFieldValueByName("status",0);
                            }else {
                                row.setFieldValueByName("codeboitedenvoi", codeboitedenvoi);
                                row.setFieldValueByName("type", "docreport");
                                row.setFieldValueByName("representant_ID", appliData.getBaseUserData().getBaseUserId());
                                row.setFieldValueByName("client_ID", appliData.getShell().getVariables().getVariable("sw_data_client.client_ID"));
                                row.setFieldValueByName(tableColName, scriptFunctionParam.getArgFunction().get(1));
                                row.setFieldValueByName(ligneColName, scriptFunctionParam.getArgFunction().get(2));
                                row.setFieldValueByName("parametres", String.format("typedocument_ID=%s;document_ID=%s;%s;%s", typedocument_ID, ligne, scriptFunctionParam.getArgFunction().get(3), scriptFunctionParam.getArgFunction().get(4)));
                                row.setFieldValueByName("statut", 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        SwingError error = new SwingError();
                        boolean saved;
                        if (do_add) {
                            saved = DbGenericTable.addRow(row, error);
                        } else {
                            saved = DbGenericTable.updateRow(row, error);
                        }
                        // Because of short-circuit evaluation, flush runs only when the add or
                        // update succeeded. Both steps share one error object.
                        if (!saved || !DbGenericTable.flush(error))
                        {
                            scriptFunctionParam.setErrorMessage("OUTBOX_ADDUPDATE_DOC " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableError", SwingLanguageKeys.App_mgGenericTableError) + " : " + error.getError().getMessage());
                        }
                    }
                } else {
                    scriptFunctionParam.setErrorMessage("OUTBOX_ADDUPDATE_DOC " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError", SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + "sw_data_boitedenvoi");
                }
                DbGenericTable.release();
            } else {
                scriptFunctionParam.setErrorMessage("OUTBOX_ADDUPDATE_DOC " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgNoDocumentType", SwingLanguageKeys.App_mgNoDocumentType) + " : " + type);
            }
        } else {
            scriptFunctionParam.setErrorMessage("OUTBOX_ADDUPDATE_DOC args");
        }
    }


    /**
     * Deletes the outbox rows for a source table and line, and returns a count as FIELD_NUMBER.
     */
    public void functionOUTBOX_DELETE_DOC(SwingScriptFunctionParam scriptFunctionParam) {
        scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        //SwingScriptKeywords.OUTBOX_DELETE_DOC table ligne
        if (scriptFunctionParam.getArgFunction().size() == 2) {
            String tableSource = "sw_data_boitedenvoi";
            if( SwingMobileApplication.swingV4 ){
                tableSource = "sw_data_baseoutbox";
            }
                SwingDbGenericTable DbGenericTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(),
                        appliData.getBaseUserData().getCompanyID(), tableSource,
                        appliData.getActivity());
            if (DbGenericTable.createMainTable()) {
                String whereClause;
                if (SwingMobileApplication.swingV4) {
                    whereClause = "sourceTable='%s' AND line='%s'";
                } else {
                    whereClause = "tableSource='%s' AND ligne='%s'";
                }
                // Both values are escaped before being placed inside the quoted literals.
                whereClause = String.format(whereClause,
                        escapeSqlLiteral(scriptFunctionParam.getArgFunction().get(0)), escapeSqlLiteral(scriptFunctionParam.getArgFunction().get(1)));

                // When the fill fails, no return value and no error are set.
                if (DbGenericTable.fillWithWhereConstraint(whereClause, "", "", null)) {
                    if ((DbGenericTable.getTable() != null) && (DbGenericTable.getTable().rows.size() > 0)) {
                        if (DbGenericTable.clearRows(true)) {
                            // The count is read from the table after clearRows returns.
                            scriptFunctionParam.setReturnValue(SwingConvert.integerToString(DbGenericTable.getTable().rows.size()));
                        } else {
                            scriptFunctionParam.setReturnValue("0");
                        }
                    } else {
                        scriptFunctionParam.setReturnValue("0");
                    }
                }
            } else {
                scriptFunctionParam.setErrorMessage("OUTBOX_DELETE_DOC " + SwingLanguage.getInstance()
                        .getTextWithKey("SwingScript_mgGenericTableCreateError",
                                SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + "sw_data_boitedenvoi"
                );
            }
            DbGenericTable.release();
        } else {
            scriptFunctionParam.setErrorMessage("OUTBOX_DELETE_DOC args");
        }
    }

    /**
     * Queues an email row and returns its code. Sender name and address are appended to the
     * parameters unless already present.
     */
    public void functionOUTBOX_ADD_MAIL(SwingScriptFunctionParam scriptFunctionParam) {
        scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        // Subject message recipient [parameters]
        if ((scriptFunctionParam.getArgFunction().size() == 3) || (scriptFunctionParam.getArgFunction().size() == 4)) {
            String Subject = scriptFunctionParam.getArgFunction().get(0);
            String message = scriptFunctionParam.getArgFunction().get(1);
            String recipient = scriptFunctionParam.getArgFunction().get(2);
            SwingStringEx param = new SwingStringEx();
            if (scriptFunctionParam.getArgFunction().size() == 4) {
                param.setString(scriptFunctionParam.getArgFunction().get(3));
            }
            // The search runs on the lowered parameters and matches anywhere, so text such as
            // "emailSenderName" inside another value also suppresses the lookup.
            if (SwingStringEx.indexOf("emailsendername",param.toLower()) == -1) {
                // A separator is added only between existing content and the new key. Example:
                // "cc=x" becomes "cc=x;emailSenderName=<lastname>;emailSenderAddress=<email>".
                if ((param.length()>0) && (!param.endsWith(";"))) {
                    param.innerAppend( ";" );
                }
                param.innerAppend( "emailSenderName=");
                String query;
                if (SwingMobileApplication.swingV4) {
                    query = "SELECT lastname FROM sw_data_baseUser WHERE baseuser_ID = ?";
                } else {
                    query = "SELECT nom AS lastname FROM sw_data_representant WHERE representant_ID = ?";
                }
                SwingDatabaseQuery DatabaseQuery = database.databaseQueryFactoryWithQuery(query, appliData.getBaseUserData().getBaseUserId());
                param.innerAppend( DatabaseQuery.executeScalarQuery(""));
                DatabaseQuery.closeQuery();
            }
            if (SwingStringEx.indexOf("emailsenderaddress",param.toLower()) == -1) {
                if ((param.length()>0) && (!param.endsWith(";"))) {
                    param.innerAppend( ";" );
                }
                param.innerAppend( "emailSenderAddress=");
                String query;
                if (SwingMobileApplication.swingV4) {
                    query = "SELECT email FROM sw_data_baseUser WHERE baseuser_ID = ?";
                } else {
                    query = "SELECT courriel AS email FROM sw_data_representant WHERE representant_ID = ?";
                }
                SwingDatabaseQuery DatabaseQuery = database.databaseQueryFactoryWithQuery(query, appliData.getBaseUserData().getBaseUserId());
                param.innerAppend(DatabaseQuery.executeScalarQuery(""));
                DatabaseQuery.closeQuery();
            }
            String tableName = "sw_data_boitedenvoi";
            if( SwingMobileApplication.swingV4 ){
                tableName = "sw_data_baseoutbox";
            }
            SwingDbGenericTable DbGenericTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(),
                    appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
            // Stays "" when table creation fails, so the script receives an empty code.
            String codeboitedenvoi = "";
            if (DbGenericTable.createMainTable()) {

                SwingDataRow row = DbGenericTable.newRow();
                try {
                    // The code is taken before the row is saved, so it is returned even when
                    // addRow or flush fails.
                    codeboitedenvoi = row.fieldValueAsStringAtIndex(0);
                    if( SwingMobileApplication.swingV4 ) {
                        row.setFieldValueByName("documentType", "sendemail");
                        row.setFieldValueByName("status", 0);
                        row.setFieldValueByName("baseuser_ID", appliData.getBaseUserData().getBaseUserId());
                        row.setFieldValueByName("customer_ID", appliData.getShell().getVariables().getVariable("sw_data_customer.customer_ID"));
                        // Example: recipient R, subject S, parameters P, message M give
                        // "R;messageSubject=S;P;messageBody=M". The values are inserted without
                        // escaping.
                        row.setFieldValueByName("parameters", String.format("%s;messageSubject=%s;%s;messageBody=%s", recipient, Subject, param.getText().toString(), message));
                    }else{
                        row.setFieldValueByName("type", "sendemail");
                        row.setFieldValueByName("statut", 0);
                        row.setFieldValueByName("representant_ID", appliData.getBaseUserData().getBaseUserId());
                        row.setFieldValueByName("client_ID", appliData.getShell().getVariables().getVariable("sw_data_client.client_ID"));
                        row.setFieldValueByName("parametres", String.format("%s;messageSubject=%s;%s;messageBody=%s", recipient, Subject, param.getText().toString(), message));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SwingError error = new SwingError();
                // Flush runs only when addRow succeeded. Both steps share one error object.
                if (!DbGenericTable.addRow(row, error) || !DbGenericTable.flush(error)) {
                    scriptFunctionParam.setErrorMessage("OUTBOX_ADD_MAIL " + SwingLanguage.getInstance()
                            .getTextWithKey("SwingScript_mgGenericTableError",
                                    SwingLanguageKeys.App_mgGenericTableError) + " : " + error.getError().getMessage());
                }
            } else {
                scriptFunctionParam.setErrorMessage("OUTBOX_ADD_MAIL " + SwingLanguage.getInstance()
                        .getTextWithKey("SwingScript_mgGenericTableCreateError",
                                SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + "sw_data_boitedenvoi");
            }

            DbGenericTable.release();

            scriptFunctionParam.setReturnValue(codeboitedenvoi);
        } else {
            scriptFunctionParam.setErrorMessage("OUTBOX_ADD_MAIL args");
        }
    }


}
