package oblaVex.swingScript;

import com.elratix.swingmobileengine.SwingMobileApplication;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDbGenericTable.SwingDataErasor;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

public class SwingScriptFunctionProcessor implements SwingStudioPlayerPopoverListener,
        SwingControlEditionListener, SwingScriptThreadListener, SwingBarcodeScannerManagerListener,
        SwingShellIntentEventListener, SwingAudioRecordDialogListener {

    private SwingAppliData appliData = null;
    private SwingDatabase database = null;
    private SwingDebug debug = null;

    public void functionVARDELGROUPE_SHELL(SwingScriptFunctionParam functionParam) {
        functionParam.setReturnType(SwingScriptKeywords.NONE);

        if (functionParam.getArgFunction().size() == 1 || functionParam.getArgFunction().size() == 2) {
            String variableGroupName = functionParam.getArgFunction().get(0);
            String variableViewName = null;
            if (functionParam.getArgFunction().size() == 2) {
                variableViewName = functionParam.getArgFunction().get(1);
            }
            if (variableGroupName.contentEquals("this")) {
                if (functionParam.getShellSubView() != null) {
                    appliData.getShell().getVariables().deleteAllVariables(functionParam.getShellSubView());
                }
            } else {
                if (variableViewName != null) {
                    appliData.getShell().getVariables().deleteAllVariables(variableGroupName, variableViewName);
                } else {
                    appliData.getShell().getVariables().deleteAllVariables(variableGroupName);
                }
            }
        } else {
            functionParam.setErrorMessage("VARDELGROUP_SHELL args");
        }
    }

    public void functionVARINITIALIZE_SHELL(SwingScriptFunctionParam functionParam) {
        functionParam.setReturnType(SwingScriptKeywords.NONE);

        if (functionParam.getArgFunction().size() >= 2 && functionParam.getArgFunction().size() <= 4) {
            String tableName = SwingStringEx.toLower(functionParam.getArgFunction().get(0));
            String id = functionParam.getArgFunction().get(1);
            String groupName = null;
            String viewName = null;
            SwingShellSubView tabView = null;

            if (functionParam.getArgFunction().size() >= 3) {
                groupName = functionParam.getArgFunction().get(2);
            }
            if (functionParam.getArgFunction().size() == 4) {
                tabView = functionParam.getShellSubView();
                if (!functionParam.getArgFunction().get(3).contentEquals("this")) {
                    viewName = functionParam.getArgFunction().get(3);
                }
            }

            if (tableName.length() > 0 && database.isValidID(id)) {
                String primaryKeyName = SwingConvert.dataTableNameToPrimaryKeyName(tableName);
                SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery("SELECT * FROM "+tableName+" WHERE "+primaryKeyName+" = ?", id);
                if (query.fetchQuery()) {
                    String variableName = SwingStringEx.toLower(tableName+"."+query.columnNameAtIndex(0));
                    appliData.getShell().getVariables()
                            .addUpdateVariable(variableName, query.fieldValueAsStringAtIndex(0), groupName, viewName, "SwingShell", tabView);
                    // Columns 1 to 8 are not copied into variables
                    for (int i=9;i<query.columnCount();i++) {
                        variableName = SwingStringEx.toLower(tableName+"."+query.columnNameAtIndex(i));
                        String fieldValue = query.fieldValueAsStringAtIndex(i, "");
                        appliData.getShell().getVariables()
                                .addUpdateVariable(variableName, fieldValue, groupName, viewName, "SwingShell", tabView);
                    }
                }
                query.closeQuery();
                query.dealloc();
            }
        } else {
            functionParam.setErrorMessage("VARINITIALIZE_SHELL args");
        }
    }

    public void functionVARSET_SHELL_BYSQL(SwingScriptFunctionParam functionParam) throws Exception {
        functionParam.setReturnType(SwingScriptKeywords.NONE);

        if (functionParam.getArgFunction().size() >= 2 && functionParam.getArgFunction().size() <= 3) {
            String query = functionParam.getArgFunction().get(0);
            String variableGroupName = functionParam.getArgFunction().get(1);
            String variableViewName = null;
            SwingShellSubView tabView = null;
            if (functionParam.getArgFunction().size() == 3) {
                tabView = functionParam.getShellSubView();
                if (!functionParam.getArgFunction().get(2).contentEquals("this")) {
                    variableViewName = functionParam.getArgFunction().get(2);
                }
            }
            SwingDataTable results = database.executeAdapterQueryWithString(query);
            if (results != null && results.rows.size() == 1) {
                SwingDataRow resultRow = results.rows.get(0);
                for (int i = 0; i < resultRow.getDataColumns().size(); i++) {
                    String variableName = results.columns.get(i).getColumnName();
                    String fieldValue;
                    if (!resultRow.fieldIsNullAtIndex(i)) {
                        fieldValue = resultRow.fieldValueAsStringAtIndex(i);
                    } else {
                        fieldValue = "";
                    }
                    appliData.getShell().getVariables().addUpdateVariable(variableName, fieldValue, variableGroupName, variableViewName, "SwingShell", tabView);
                }
            }
        } else {
            functionParam.setErrorMessage("VARSET_SHELL_BYSQL args");
        }
    }

    public void functionVARTEST_SHELL(SwingScriptFunctionParam functionParam) {
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (functionParam.getArgFunction().size() == 2) {
            String varName = functionParam.getArgFunction().get(0);
            String compareValue = functionParam.getArgFunction().get(1);
            debug.addDebug("Script", "ScriptFunctionProcessor", "VARTEST_SHELL", "Result : "+varName+" compare with : "+compareValue, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
            String varValue = appliData.getShell().getVariables().getVariable(varName);
            if (varValue != null && varValue.contentEquals(compareValue)) {
                functionParam.setReturnValue("1");
            } else {
                functionParam.setReturnValue("0");
            }
        } else {
            functionParam.setErrorMessage("VARTEST_SHELL args");
        }
    }

    public void functionVARTEST(SwingScriptFunctionParam functionParam) {
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (functionParam.getArgFunction().size() == 2) {
            if (SwingStringEx.trim(functionParam.getArgFunction().get(0)).contentEquals(SwingStringEx.trim(functionParam.getArgFunction().get(1)))) {
                functionParam.setReturnValue("1");
            } else {
                functionParam.setReturnValue("0");
            }
        } else {
            functionParam.setErrorMessage("VARTEST args");
        }
    }

    public void functionVARSCRIPT_EXISTS(SwingScriptFunctionParam functionParam) {
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (functionParam.getArgFunction().size() == 1) {
            boolean exists = false;
            for (SwingScriptTokenCouple token : functionParam.getSymbolTable()) {
                if (token.getTokenValue().equalsIgnoreCase(functionParam.getArgFunction().get(0))) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                functionParam.setReturnValue("1");
            } else {
                functionParam.setReturnValue("0");
            }
        } else {
            functionParam.setErrorMessage("VARSCRIPT_EXISTS args");
        }
    }

    public void functionVARGET_DBFIELD_BYID(SwingScriptFunctionParam functionParam) {
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (functionParam.getArgFunction().size() == 3) {
            String tableName = functionParam.getArgFunction().get(0);
            SwingStringEx query = new SwingStringEx("SELECT ");
            query.innerAppend(functionParam.getArgFunction().get(1));
            query.innerAppend(" FROM ");
            query.innerAppend(tableName);
            query.innerAppend(" WHERE ");
            query.innerAppend(SwingStringEx.substring(tableName, 8));
            query.innerAppend("_ID = ?");
            debug.addDebug("Script", "ScriptFunctionProcessor", "VARGET_DBFIELD_BYID", "Query : " + query.getText().toString(), null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
            SwingDatabaseQuery databaseQuery = database.databaseQueryFactoryWithQuery(query.getText().toString(), functionParam.getArgFunction().get(2));
            String value = databaseQuery.executeScalarQuery("");
            databaseQuery.closeQuery();
            databaseQuery.dealloc();
            functionParam.setReturnValue(value);
        } else {
            functionParam.setErrorMessage("VARGET_DBFIELD_BYID args");
        }
    }

    public void functionVARGET_DBFIELD_BYCODE(SwingScriptFunctionParam functionParam) {
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (functionParam.getArgFunction().size() == 3) {
            String tableName = functionParam.getArgFunction().get(0);
            SwingStringEx query = new SwingStringEx("SELECT ");
            query.innerAppend(functionParam.getArgFunction().get(1));
            query.innerAppend(" FROM ");
            query.innerAppend(tableName);
            query.innerAppend(" WHERE code");
            query.innerAppend(SwingStringEx.substring(tableName, 8));
            query.innerAppend(" = ?");
            debug.addDebug("Script", "ScriptFunctionProcessor", "VARGET_DBFIELD_BYCODE", "Query : " + query.getText().toString(), null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
            SwingDatabaseQuery databaseQuery = database.databaseQueryFactoryWithQuery(query.getText().toString(), functionParam.getArgFunction().get(2));
            String value = databaseQuery.executeScalarQuery("");
            databaseQuery.closeQuery();
            databaseQuery.dealloc();
            functionParam.setReturnValue(value);
        } else {
            functionParam.setErrorMessage("VARGET_DBFIELD_BYCODE args");
        }
    }

    public void functionVARGET_DBSQL(SwingScriptFunctionParam functionParam) {
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (functionParam.getArgFunction().size() == 1) {
            String sql = functionParam.getArgFunction().get(0);
            SwingDatabaseQuery databaseQuery = database.databaseQueryFactoryWithQuery(sql);
            String value = databaseQuery.executeScalarQuery("");
            databaseQuery.closeQuery();
            databaseQuery.dealloc();
            functionParam.setReturnValue(value);
            debug.addDebug("Script", "ScriptFunctionProcessor", "VARGET_DBSQL", "Return value", value, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
        } else {
            functionParam.setErrorMessage("VARGET_DBSQL args");
        }
    }

    public void functionVARADD_DB(SwingScriptFunctionParam functionParam) throws Exception {
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (functionParam.getArgFunction().size() == 2 || functionParam.getArgFunction().size() == 4) {
            String tableName = functionParam.getArgFunction().get(0);
            SwingDbGenericTable genericTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
            boolean create = genericTable.createMainTable();
            String mRowID = "";
            if (create) {
                SwingDataRow row = null;
                if (functionParam.getArgFunction().size() == 2) {
                    row = genericTable.newRow();
                } else {
                    row = genericTable.newRow(functionParam.getArgFunction().get(2).contentEquals("1"), SwingConvert.stringToInteger(functionParam.getArgFunction().get(3)));
                }
                if (row != null) {
                    mRowID = row.fieldValueAsStringAtIndex(0);
                    String[] params = SwingStringEx.split(functionParam.getArgFunction().get(1), ";");
                    for (String param : params) {
                        String[] data = SwingStringEx.split(param, "=");
                        debug.addDebug("Script", "ScriptFunctionProcessor", "VARADD_DB", "Param : " + param, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
                        if (data.length >= 2) {
                            String fieldName = data[0];
                            String fieldValue = SwingStringEx.substring(param, SwingStringEx.indexOf("=", param) + 1);
                            debug.addDebug("Script", "ScriptFunctionProcessor", "VARADD_DB", "Field : " + fieldName, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
                            debug.addDebug("Script", "ScriptFunctionProcessor", "VARADD_DB", "Value = " + fieldValue, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
                            dataRowSetValue(row, fieldName, fieldValue);
                        } else {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "VARADD_DB", "Invalid parameter : " + param, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
                        }
                    }
                    SwingError error = new SwingError();
                    if (!genericTable.addRow(row, error)) {
                        functionParam.setErrorMessage("VARADD_DB " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableAddError", SwingLanguageKeys.App_mgGenericTableAddError) + " " + error.getError().getMessage());
                        mRowID = "";
                    } else {
                        if (!genericTable.flush(error)) {
                            functionParam.setErrorMessage("VARADD_DB " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError) + " " + error.getError().getMessage());
                            mRowID = "";
                        }
                    }
                } else {
                    functionParam.setErrorMessage("VARADD_DB " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableNewRowError", SwingLanguageKeys.App_mgGenericTableNewRowError));
                }
            } else {
                functionParam.setErrorMessage("VARADD_DB " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError", SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + tableName);
            }
            genericTable.release();
            functionParam.setReturnValue(mRowID);
        } else {
            functionParam.setErrorMessage("VARADD_DB args");
        }
    }

    public void functionVARGET_DBVAR(SwingScriptFunctionParam functionParam) {
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (functionParam.getArgFunction().size() == 1) {
            String sql;
                if (SwingMobileApplication.swingV4) {
                    sql = "SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable = ?";
                } else {
                    sql = "SELECT valeurVariable AS value FROM sw_data_variable WHERE codeVariable = ?";
                }
            debug.addDebug("Script", "ScriptFunctionProcessor", "VARGET_DBVAR", "Query : " + sql, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
            SwingDatabaseQuery databaseQuery = database.databaseQueryFactoryWithQuery(sql, functionParam.getArgFunction().get(0));
            String value = databaseQuery.executeScalarQuery("");
            databaseQuery.closeQuery();
            databaseQuery.dealloc();
            functionParam.setReturnValue(value);
        } else {
            functionParam.setErrorMessage("VARGET_DBVAR args");
        }
    }

    public void functionVARUPDATE_DB_BYID(SwingScriptFunctionParam functionParam) throws Exception {
        functionParam.setReturnType(SwingScriptKeywords.NONE);

        if (functionParam.getArgFunction().size() == 3 || functionParam.getArgFunction().size() == 5) {
            String tableName = functionParam.getArgFunction().get(0);
            String primaryKeyName = SwingConvert.dataTableNameToPrimaryKeyName(tableName);
            String id = functionParam.getArgFunction().get(1);
            String whereClause = primaryKeyName+" = "+quoteSqlLiteral(id);
            boolean getFirst = true;
            int desiredRowCount = 1;
            if (functionParam.getArgFunction().size() == 5) {
                getFirst = functionParam.getArgFunction().get(3).contentEquals("1");
                desiredRowCount = SwingConvert.stringToInteger(functionParam.getArgFunction().get(4));
            }
            String result = varUpdateDBWithTableName(tableName, whereClause, functionParam.getArgFunction().get(2), false, getFirst, desiredRowCount, "VARUPDATE_DB_BYID");
            functionParam.setErrorMessage(result);
            if (functionParam.getErrorMessage().contentEquals("Not found")) {
                functionParam.setErrorMessage(SwingStringEx.replace(SwingStringEx.replace("VARUPDATE_DB_BYID : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgIDNotFoundError", SwingLanguageKeys.App_ScriptIDNotFound), "%ID%", id), "%table%", tableName));
            }
        } else {
            functionParam.setErrorMessage("VARUPDATE_DB_BYID args");
        }
    }

    public void functionVARUPDATE_DB_BYCODE(SwingScriptFunctionParam functionParam) throws Exception {
        functionParam.setReturnType(SwingScriptKeywords.NONE);

        if (functionParam.getArgFunction().size() == 3 || functionParam.getArgFunction().size() == 5) {
            String tableName = functionParam.getArgFunction().get(0);
            SwingStringEx codeName = new SwingStringEx("code");
            codeName.innerAppend(tableName);
            codeName.innerToLower();
            codeName.innerReplace("sw_data_", "");
            String code = functionParam.getArgFunction().get(1);
            String whereClause = codeName.getText().toString()+" = "+quoteSqlLiteral(code);
            boolean getFirst = true;
            int desiredRowCount = 1;
            if (functionParam.getArgFunction().size() == 5) {
                getFirst = functionParam.getArgFunction().get(3).contentEquals("1");
                desiredRowCount = SwingConvert.stringToInteger(functionParam.getArgFunction().get(4));
            }
            String result = varUpdateDBWithTableName(tableName, whereClause, functionParam.getArgFunction().get(2), true, getFirst, desiredRowCount, "VARUPDATE_DB_BYCODE");
            functionParam.setErrorMessage(result);
            if (functionParam.getErrorMessage().contentEquals("Not found")) {
                functionParam.setErrorMessage(SwingStringEx.replace(SwingStringEx.replace("VARUPDATE_DB_BYCODE : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgCodeNotFoundError", SwingLanguageKeys.App_mgCodeNotFoundError), "%code%", code), "%table%", tableName));
            }
        } else {
            functionParam.setErrorMessage("VARUPDATE_DB_BYCODE args");
        }
    }

    public void functionVARUPDATE_DB_BYFILTER(SwingScriptFunctionParam functionParam) throws Exception {
        functionParam.setReturnType(SwingScriptKeywords.NONE);

        if (functionParam.getArgFunction().size() == 3 || functionParam.getArgFunction().size() == 5) {
            String tableName = functionParam.getArgFunction().get(0);
            String whereClause = functionParam.getArgFunction().get(1);
            boolean getFirst = true;
            int desiredRowCount = 1;
            if (functionParam.getArgFunction().size() == 5) {
                getFirst = functionParam.getArgFunction().get(3).contentEquals("1");
                desiredRowCount = SwingConvert.stringToInteger(functionParam.getArgFunction().get(4));
            }
            String result = varUpdateDBWithTableName(tableName, whereClause, functionParam.getArgFunction().get(2), false, getFirst, desiredRowCount, "VARUPDATE_DB_BYFILTER");
            functionParam.setErrorMessage(result);
            if (functionParam.getErrorMessage().contentEquals("Not found")) {
                functionParam.setErrorMessage("");
            }
        } else {
            functionParam.setErrorMessage("VARUPDATE_DB_BYFILTER args");
        }
    }

    public void functionVARDEL_DB_BYCODE(SwingScriptFunctionParam functionParam) throws Exception {
        functionParam.setReturnType(SwingScriptKeywords.NONE);

        if (functionParam.getArgFunction().size() == 2 || functionParam.getArgFunction().size() == 3) {
            String tableName = functionParam.getArgFunction().get(0);
            String code = functionParam.getArgFunction().get(1);
            SwingStringEx codeName = new SwingStringEx("code");
            codeName.innerAppend(tableName);
            codeName.innerToLower();
            codeName.innerReplace("sw_data_", "");
            String primaryKeyName = SwingConvert.dataTableNameToPrimaryKeyName(tableName);
            SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery("SELECT " + primaryKeyName + " FROM " + tableName + " WHERE " + codeName.getText().toString() + " = ?", code);
            String value = query.executeScalarQuery("");
            query.closeQuery();
            query.dealloc();
            if (database.isValidID(value)) {
                String whereClause = "";
                if (functionParam.getArgFunction().size() == 3) {
                    whereClause = functionParam.getArgFunction().get(2);
                }
                SwingDataErasor.eraseDataWithDatabase(appliData, database, appliData.getBaseUserData(), tableName, value, whereClause);
            }
        } else {
            functionParam.setErrorMessage("VARDEL_DB_BYCODE args");
        }
    }

    private static String quoteSqlLiteral(String value) {
        if (value == null) {
            value = "";
        }
        return "'" + value.replace("'", "''") + "'";
    }

}
