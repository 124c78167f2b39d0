package oblaVex.swingScript;
import com.google.gson.GsonBuilder;
import com.elratix.swingmobileengine.SwingMobileApplication;
import java.util.ArrayList;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingScript.models.SwingFieldInfo;
import oblaVex.swingScript.models.SwingTableInfo;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.forms.swingShellObj.SwingShellISetHtmlDisplayZoneText;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingUIComponents.swingAskDialog.SwingAskBlockingDialog;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingScriptFunctionProcessor implements
        SwingStudioPlayerPopoverListener,
        SwingControlEditionListener,
        SwingScriptThreadListener,
        SwingBarcodeScannerManagerListener,
        SwingShellIntentEventListener,
        SwingAudioRecordDialogListener {
    
    /*
     * ----------------------------------------------------------------------------------------------------------------------------------------------
     *
     *                                                                 PRIVATE VARIABLES
     *
     * ----------------------------------------------------------------------------------------------------------------------------------------------
     */
    
    private SwingAppliData appliData;
    private SwingDatabase database;
    private SwingDebug debug;
    
    
    /*
    * ----------------------------------------------------------------------------------------------------------------------------------------------
    *
    *                                                                    SHELL V4
    *
    * ----------------------------------------------------------------------------------------------------------------------------------------------
    */

    /**
     * Gets all fields of a table defined in meta.
     */
    public void functionDB_GET_TABLEINFO(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (SwingMobileApplication.swingV4) {
            if (param.getArgFunction().size() == 1) {
                final String codeMetaTable = param.getArgFunction().get(0);
                try {

                    final String customSQLQuery = "SELECT mc.schemaColumn FROM sw_sys_metaColumn AS mc INNER JOIN sw_sys_metaTable mt ON mt.metaTable_ID = mc.metaTable_ID WHERE lower(mt.codeMetaTable) = ?";

                    final SwingDatabaseQuery adapterQuery = database.databaseQueryFactoryWithQuery(customSQLQuery, codeMetaTable.toLowerCase());
                    final SwingDataTable swingTable = adapterQuery.executeAdapterQuery();
                    ArrayList<SwingTableInfo> tableInfo = new ArrayList<SwingTableInfo>();
                    if (swingTable != null) {
                        for(int index = 0; index < swingTable.rows.size(); index++) {
                            tableInfo.add(new SwingTableInfo(swingTable.rows.get(index).fieldValueAsStringAtIndex(0)));
                        }
                    }
                    String jsonFields = new GsonBuilder().create().toJson(tableInfo);
                    param.setReturnValue(jsonFields);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                param.setErrorMessage("DB_GET_TABLEINFO args");
            }
        }
        else {
            param.setErrorMessage("DB_GET_TABLEINFO not implemented in v3");
        }
    }

    /**
     * Gets information on a field in a table defined in meta.
     */
    public void functionDB_GET_FIELDINFO(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (SwingMobileApplication.swingV4) {
            if (param.getArgFunction().size() == 2) {
                final String codeMetaTable = param.getArgFunction().get(0);
                final String schemaColumn = param.getArgFunction().get(1);

                try {
                    final String customSQLQuery = "SELECT mc.schemaColumn, mc.schemaColumnType, mc.schemaColumnLength, mtf.schemaTable, mc.position, mc.mobileMandatory, mc.storageType, mc.metaProperties FROM sw_sys_metaColumn AS mc" +
                                                                      " INNER JOIN sw_sys_metaTable mt ON mt.metaTable_ID = mc.metaTable_ID" +
                                                                      " LEFT JOIN sw_sys_metaTable mtf ON mtf.metaTable_ID = mc.metaTable_ID_foreign" +
                                                                      " WHERE lower(mt.codeMetaTable) = ? AND lower(mc.schemaColumn) = ?";
                    final SwingDatabaseQuery adapterQuery = database.databaseQueryFactoryWithQuery(customSQLQuery, codeMetaTable.toLowerCase(), schemaColumn.toLowerCase());
                    final SwingDataTable swingTable = adapterQuery.executeAdapterQuery();
                    SwingFieldInfo fieldInfo = ((swingTable != null) && (swingTable.rows.size() > 0)) ? new SwingFieldInfo(swingTable.rows.get(0)) : null;
                    String jsonFieldInfo = new GsonBuilder().serializeNulls().create().toJson(fieldInfo);
                    param.setReturnValue(jsonFieldInfo);
                }
                catch(Exception e) {
                   e.printStackTrace();
                }
            }
            else {
                param.setErrorMessage("DB_GET_FIELDINFO args");
            }
        }
        else {
            param.setErrorMessage("DB_GET_FIELDINFO not implemented in v3");
        }
    }

    
    
    /*
     * ----------------------------------------------------------------------------------------------------------------------------------------------
     *
     *                                                                   FONCTIONS
     *
     * ----------------------------------------------------------------------------------------------------------------------------------------------
     */


    
    /**
     * RETURN : ends the script, optionally passing a value back to the caller
     */
    public void functionRETURN(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() <= 1) {
            param.setTokenType(SwingScriptKeywords.ERR_END);
            if (param.getArgFunction().size() == 1) {
                param.setScriptReturnValue(param.getArgFunction().get(0));
            }
        }
        else {
            param.setErrorMessage("RETURN args");
        }
    }

    
    

    /**
     * MSGBOX : displays a message box
     */
    public void functionMSGBOX(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1) {
            SwingMessageBox.showInfoMessage(appliData.getApplicationParams().getParamWithCode("Main.CompanyName"),
                                             param.getArgFunction().get(0),
                                             appliData.getActivity());
        }
        else if (param.getArgFunction().size() == 2) {
            SwingMessageBox.showInfoMessage(param.getArgFunction().get(1), param.getArgFunction().get(0), appliData.getActivity());
        }
        else {
            param.setErrorMessage("MSGBOX args");
        }
    }
    
    

    /**
     * ASK : pose une question
     */
    public void functionASK(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        final String codeCompanyName = appliData.getApplicationParams().getParamWithCode("Main.CompanyName");
        if (param.getArgFunction().size() == 1) {
            final int answer = SwingMessageBox.showQuestionMessage(codeCompanyName, param.getArgFunction().get(0), SwingLanguage.getInstance().getTextWithKey("Gen_Oui", SwingLanguageKeys.App_Yes), SwingLanguage.getInstance().getTextWithKey("Gen_Non", SwingLanguageKeys.App_No), appliData.getActivity());
            if (answer == 1) {
                param.setReturnValue("1");
            }
            else {
                param.setReturnValue("0");
            }
        }
        else {
            param.setErrorMessage("ASK args");
        }
    }
    
    
    /**
     * ASK_PREDEFINED : pose une question prédéfinie
     */
    public void functionASK_PREDEFINED(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == 3) {
            String codeCompanyName = param.getArgFunction().get(0);
            final int answer = SwingMessageBox.showPredefinedQuestionMessage(param.getArgFunction().get(1), codeCompanyName, SwingConvert.stringToInteger(param.getArgFunction().get(2)), SwingLanguage.getInstance().getTextWithKey("Gen_Oui", SwingLanguageKeys.App_Yes), SwingLanguage.getInstance().getTextWithKey("Gen_Non", SwingLanguageKeys.App_No), appliData.getActivity());
            if (answer == 1) {
                param.setReturnValue("1");
            }
            else {
                param.setReturnValue("0");
            }
        }
        else {
            param.setErrorMessage("ASK args");
        }
    }
    
    
    /**
     * ASKCONFIRM : pose une question de confirmation
     */
    public void functionASKCONFIRM(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == 1) {
            final SwingAskBlockingDialog askDlg = new SwingAskBlockingDialog(appliData, param.getShellSubView().getNavigationBar());
            

            int buttonClicked = askDlg.show(param.getArgFunction().get(0), true, true, true, SwingConvert.dpValueOf(15, appliData.getActivity()), SwingConvert.dpValueOf(-5, appliData.getActivity()));
            if (buttonClicked == 2) {
                param.setReturnValue("1");
            }
            else if (buttonClicked == 1) {
                param.setReturnValue("0");
            }
            else {
                param.setReturnValue("-1");
            }
        }
        else {
            param.setErrorMessage("ASKCONFIRM args");
        }
    }
    
    
    /**
     * ASKVALUE : pose une question qui demande une valeur
     */
    public void functionASKVALUE(SwingScriptFunctionParam param) {
        ArrayList<String> args = param.getArgFunction();
        String textMessage = args.get(0);
        String typeValue = param.getArgFunction().get(1);
        SwingScriptFunctionParam askParam = new SwingScriptFunctionParam();
        ArrayList<String> askParamsArray = new ArrayList<String>();
        switch(typeValue) {
        case "numeric":
            askParamsArray.add(textMessage);
            askParam.setArgFunction(askParamsArray);
            functionASKNUMERICVALUE(askParam);
            break;
        case "date":
            askParamsArray.add(textMessage);
            askParam.setArgFunction(askParamsArray);
            functionASKDATEVALUE(askParam);
            break;
        case "text":
            askParamsArray.add(textMessage);
            askParamsArray.add("0");
            askParam.setArgFunction(askParamsArray);
            functionASKTEXTVALUE(askParam);
            break;
        case "textmult":
            askParamsArray.add(textMessage);
            askParamsArray.add("1");
            askParam.setArgFunction(askParamsArray);
            functionASKTEXTVALUE(askParam);
            break;
        case "combosql":
            askParamsArray.add(textMessage);
            askParamsArray.add("combo");
            askParamsArray.add("sql");
            askParamsArray.add(param.getArgFunction().get(2));
            askParam.setArgFunction(askParamsArray);
            functionASKCOMBOVALUE(askParam);
            break;
        case "combo":
            askParamsArray.add(textMessage);
            askParamsArray.add("combo");
            askParamsArray.add("items");
            askParamsArray.add(param.getArgFunction().get(2));
            askParam.setArgFunction(askParamsArray);
            functionASKCOMBOVALUE(askParam);
            break;
        case "listsql":
            askParamsArray.add(textMessage);
            askParamsArray.add("list");
            askParamsArray.add("sql");
            askParamsArray.add(param.getArgFunction().get(2));
            askParam.setArgFunction(askParamsArray);
            functionASKCOMBOVALUE(askParam);
            break;
        case "list":
            askParamsArray.add(textMessage);
            askParamsArray.add("list");
            askParamsArray.add("items");
            askParamsArray.add(param.getArgFunction().get(2));
            askParam.setArgFunction(askParamsArray);
            functionASKCOMBOVALUE(askParam);
            break;
        case "barcode":
        case "ean":
            askParamsArray.add(textMessage);
            askParamsArray.add("0");
            askParam.setArgFunction(askParamsArray);
            functionASKTEXTVALUE(askParam);
            break;
        default :
            break;
        }

        param.setReturnType(askParam.getReturnType());
        param.setReturnValue(askParam.getReturnValue());
    }
    
    
    /**
     * UNISEARCH_ASKVALUE : demande une valeur d'une UNISEARCH
     */
    public void functionUNISEARCH_ASKVALUE(SwingScriptFunctionParam param) {
        if (param.getArgFunction().size() >= 6) {
            
            String textMessage = param.getArgFunction().get(3);
            String typeValue = param.getArgFunction().get(4);
            
            SwingScriptFunctionParam askParam = new SwingScriptFunctionParam();
            ArrayList<String> askParamsArray = new ArrayList<String>();
            switch(typeValue) {
                case "numeric":
                    askParamsArray.add(textMessage);
                    askParamsArray.add(SwingConvert.doubleToString(-9.99999999E08));
                    askParamsArray.add(SwingConvert.doubleToString(9.99999999E08));
                    askParamsArray.add(SwingConvert.doubleToString(1));
                    askParamsArray.add("0");
                    askParamsArray.add("");
                    askParamsArray.add(param.getArgFunction().get(5));
                    askParam.setArgFunction(askParamsArray);
                    functionASKNUMERICVALUE(askParam);
                    break;
                case "date":
                    askParamsArray.add(textMessage);
                    askParamsArray.add("");
                    askParamsArray.add("");
                    askParamsArray.add("");
                    askParamsArray.add("");
                    askParamsArray.add(param.getArgFunction().get(5));
                    askParam.setArgFunction(askParamsArray);
                    functionASKDATEVALUE(askParam);
                    break;
                case "text":
                case "textmult":
                case "barcode":
                case "ean":
                    askParamsArray.add(textMessage);
                    askParamsArray.add(typeValue.equals("textmult") ? "1" : "0");
                    askParamsArray.add(SwingConvert.integerToString(65535));
                    askParamsArray.add("");
                    askParamsArray.add(param.getArgFunction().get(5));
                    askParam.setArgFunction(askParamsArray);
                    functionASKTEXTVALUE(askParam);
                    break;
                case "combosql":
                case "combo":
                case "listsql":
                case "list":
                    if (param.getArgFunction().size() >= 7) {
                        askParamsArray.add(textMessage);
                        askParamsArray.add(typeValue.contains("list") ? "list" : "combo");
                        askParamsArray.add(typeValue.contains("sql") ? "sql" : "items");
                        askParamsArray.add(param.getArgFunction().get(6));
                        askParamsArray.add("");
                        askParamsArray.add(param.getArgFunction().get(5));
                        askParam.setArgFunction(askParamsArray);
                        functionASKCOMBOVALUE(askParam);
                    }
                    else {
                        param.setErrorMessage("UNISEARCH_ASKVALUE args");
                        return;
                    }
                    break;
                default :
                    break;
            }

            param.setReturnType(askParam.getReturnType());
            param.setReturnValue(askParam.getReturnValue());
        }
        else {
            param.setErrorMessage("UNISEARCH_ASKVALUE args");
        }
    }

    /**
     * SHELL_UNISEARCH_ASKVALUE : demande une valeur d'une UNISEARCH du shell,
     * via UNISEARCH_ASKVALUE()
     */
    public void functionSHELL_UNISEARCH_ASKVALUE(SwingScriptFunctionParam param) {
        if (param.getArgFunction().size() >= 5) {

            final SwingScriptFunctionParam askParam = new SwingScriptFunctionParam();
            final ArrayList<String> askParamsArray = new ArrayList<String>();

            askParamsArray.add("ShellUniSearch");
            askParamsArray.add(param.getArgFunction().get(0));
            askParamsArray.add(param.getArgFunction().get(1));
            askParamsArray.add(param.getArgFunction().get(2));
            askParamsArray.add(param.getArgFunction().get(3));
            askParamsArray.add(param.getArgFunction().get(4));
            if (param.getArgFunction().size() >= 6) {
                askParamsArray.add(param.getArgFunction().get(5));
            }
            if (param.getArgFunction().size() >= 7) {
                askParamsArray.add(param.getArgFunction().get(6));
            }

            askParam.setArgFunction(askParamsArray);
            functionUNISEARCH_ASKVALUE(askParam);

            param.setReturnType(askParam.getReturnType());
            param.setReturnValue(askParam.getReturnValue());
        }
        else {
            param.setErrorMessage("SHELL_UNISEARCH_ASKVALUE args");
        }
    }

    
    
    /**
     * PAUSE : pause dans l'exécution générale du script
     */
    public void functionPAUSE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1) {
            long timeToSleep = (1000 * SwingConvert.stringToLong(param.getArgFunction().get(0)));
            try {
                Thread.sleep(timeToSleep);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        else {
            param.setErrorMessage("PAUSE args");
        }
    }


    /**
     * PAUSE_MS : pause dans l'exécution générale du script, en millisecondes et non en secondes
     */
    public void functionPAUSE_MS(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1) {
            long timeToSleep = SwingConvert.stringToLong(param.getArgFunction().get(0));
            try {
                Thread.sleep(timeToSleep);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        else {
            param.setErrorMessage("PAUSE_MS args");
        }
    }
    
    
    /**
     * WAITINGMESSAGE : display a message to user, non cancellable
     */
    public void functionWAITINGMESSAGE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if ((param.getArgFunction().size() == 1) || (param.getArgFunction().size() == 2)) {
            String message = param.getArgFunction().get(0);
            int progressValue = (param.getArgFunction().size() > 1) ? SwingConvert.stringToInteger(param.getArgFunction().get(1)) : 0;
            appliData.getShell().shellMainViewShowWaitingMessage(message, progressValue);
        }
        else {
            param.setErrorMessage("WAITINGMESSAGE args");
        }
    }
    
    
    /**
     * WAITINGMESSAGEHIDE : hide a message to user
     */
    public void functionWAITINGMESSAGEHIDE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 0) {
            appliData.getShell().shellMainViewHideWaitingMessage();
        }
        else {
            param.setErrorMessage("WAITINGMESSAGEHIDE args");
        }
    }
    
    
    /**
     * BLOCKINGVIEW_SETMESSAGE : sets message on BlockingView
     */
    public void functionBLOCKINGVIEW_SETMESSAGE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1) {
            String message = param.getArgFunction().get(0);
            appliData.getShell().getShellMainView().setUserInteractionBlockingViewMessage(message);
        }
        else {
            param.setErrorMessage("BLOCKINGVIEW_SETMESSAGE args");
        }
    }
    
    
    /**
     * CALCULATE : renvoie le résultat d'un calcul
     */
    public void functionCALCULATE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == 1) {
            try {
                String result = database.executeAdapterQueryWithString("SELECT " + param.getArgFunction().get(0) + " AS calcResult").firstRow().fieldValueAsStringAtIndex(0);
                param.setReturnValue(result);
            }
            catch(Exception e) {
                debug.addDebug("Script","ScriptFunctionProcessor","CALCULATE", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                e.printStackTrace();
            }
        }
        else {
            param.setErrorMessage("CALCULATE args");
        }
    }
    
    
    /**
     * CALL_SCRIPT : appelle une procédure
     */
    public void functionCALL_SCRIPT(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() >= 1) {
            final SwingDatabaseQuery query;
            String IDconfscript;
            if (SwingMobileApplication.swingV4) {
                String customSQLQuery = "SELECT confscript_ID FROM " + database.getConfigSchemaName() + "sw_data_confScript WHERE CodeConfscript = ?";
                query = database.databaseQueryFactoryWithQuery(customSQLQuery, param.getArgFunction().get(0));
                IDconfscript = query.executeScalarQuery();
            }
            else {
                query = database.databaseQueryFactoryWithQuery("SELECT formscript_ID AS confscript_ID FROM sw_data_formscript WHERE codeformscript = ?", param.getArgFunction().get(0));
                IDconfscript = query.executeScalarQuery("");
            }
            if (database.isValidID(IDconfscript)) {
                ArrayList<SwingScriptTokenCouple> args = new ArrayList<SwingScriptTokenCouple>();
                if (param.getArgFunction().size() > 1) {
                    for (int index = 1; index < param.getArgFunction().size(); index++) {
                        args.add(new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_STRING, "arg" + String.valueOf(index), param.getArgFunction().get(index)));
                    }
                }
                SwingScript script = new SwingScript(appliData);
                final String returnValue = script.executeStoredScript(IDconfscript, args, param.getSender(), param.getShellSubView(), param.getStudioPlayer(), true);
                param.setReturnValue(returnValue);
            }
            else {
                String message = SwingStringEx.replace("CALL_SCRIPT : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgScriptNotFound", SwingLanguageKeys.App_mgScriptNotFound), "%script%", param.getArgFunction().get(0));
                param.setErrorMessage(message);
            }
            query.closeQuery();
            query.dealloc();
        }
        else {
            param.setErrorMessage("CALL_SCRIPT args");
        }
    }
    
    
    /**
     * DISPLAY : affiche un texte HTML dans la zone d'affichage de la vue
     */
    public void functionDISPLAY(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        final SwingShellSubView subView = param.getShellSubView();
        if (param.getArgFunction().size() == 1) {
            final SwingShellISetHtmlDisplayZoneText iParams = new SwingShellISetHtmlDisplayZoneText();
            iParams.setHtmlText(param.getArgFunction().get(0));
            iParams.setZoneHeight(40);
            new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                @Override
                public void onRunOnUIThread() {
                    subView.setHtmlDisplayZoneTextWithIParams(iParams);
                }
            }).startOnUiAndWait();
        }
        else if (param.getArgFunction().size() == 2) {
            final SwingShellISetHtmlDisplayZoneText iParams = new SwingShellISetHtmlDisplayZoneText();
            iParams.setHtmlText(param.getArgFunction().get(0));
            iParams.setZoneHeight(SwingConvert.stringToInteger(param.getArgFunction().get(1)));
            new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                @Override
                public void onRunOnUIThread() {
                    subView.setHtmlDisplayZoneTextWithIParams(iParams);
                }
            }).startOnUiAndWait();
        }
        else {
            param.setErrorMessage("DISPLAY args");
        }
    }


    /**
     * DISPLAY_TITLE : changes title of the last popover, or of the current view
     */
    public void functionDISPLAY_TITLE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1) {
            final String title = param.getArgFunction().get(0);
            if (param.getShellSubView() != null) {
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                    @Override
                    public void onRunOnUIThread() {
                        if (appliData.getShell().getPopoverManager().count() > 0) {
                            appliData.getShell().getPopoverManager().lastPopover().setTitle(title);
                        }
                        else {
                            if (param.getShellSubView() != null) {
                                param.getShellSubView().setWindowTitle(title);
                            }
                        }
                    }
                }).startOnUiAndWait();
            }
        }
        else {
            param.setErrorMessage("DISPLAY_TITLE args");
        }
    }

}
