package oblaVex.swingScript;
import java.util.ArrayList;
import java.util.HashMap;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataTable.SwingDataColumn;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDbGenericTable.SwingDataErasor;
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

// ScriptFunctionProcessor
public class SwingScriptFunctionProcessor implements SwingStudioPlayerPopoverListener, SwingControlEditionListener,
    SwingScriptThreadListener, SwingBarcodeScannerManagerListener, SwingShellIntentEventListener,
    SwingAudioRecordDialogListener {

  private SwingAppliData appliData;
  private SwingDebug debug;
  private SwingDatabase database;


  public void functionVARDEL_DB_BYID(SwingScriptFunctionParam scriptFunctionParam) throws Exception {
    scriptFunctionParam.setReturnType(SwingScriptKeywords.NONE);
    if ((scriptFunctionParam.getArgFunction().size() != 2) && (scriptFunctionParam.getArgFunction().size() != 3)) // TableName
                                                                                                                  // + FieldName
                                                                                                                  // +
                                                                                                                  // FieldValue
    {
      scriptFunctionParam.setErrorMessage("VARDEL_DB_BYID args");
    } else {

      // the arguments are valid
      String tableName = scriptFunctionParam.getArgFunction().get(0);
      String fieldName = scriptFunctionParam.getArgFunction().get(1);
      String fieldValue = (scriptFunctionParam.getArgFunction().size() == 3) ? scriptFunctionParam.getArgFunction().get(
          2) : "";
      SwingDataErasor.eraseDataWithDatabase(appliData, database, appliData.getBaseUserData(), tableName,
          fieldName, fieldValue);

    }
  }

  public void functionVARGET_REMOTESQL(SwingScriptFunctionParam scriptFunctionParam) {
    scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);

    if ((scriptFunctionParam.getArgFunction().size() != 1) && (scriptFunctionParam.getArgFunction().size() != 2)) {
      scriptFunctionParam.setErrorMessage("VARGET_REMOTESQL args");
    } else {
      // the arguments are valid
      String sqlRequest = scriptFunctionParam.getArgFunction().get(0);
      String sqlParam = (scriptFunctionParam.getArgFunction().size() == 2) ? scriptFunctionParam.getArgFunction().get(
          1) : null;
      if (appliData.getSynchro().loginUser()) {
        String result = appliData.getSynchro().remoteSql(sqlRequest, sqlParam);
        scriptFunctionParam.setReturnValue(result);
      } else {
        scriptFunctionParam.setReturnValue("error:LoginUser");
      }
    }
  }

  public void functionVARDEL_DB_BYFILTER(SwingScriptFunctionParam scriptFunctionParam) {
    scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
    if (scriptFunctionParam.getArgFunction().size() == 2) {
      String tableName = scriptFunctionParam.getArgFunction().get(0);
      String filter = scriptFunctionParam.getArgFunction().get(1);
      SwingDbGenericTable genericTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(),
          appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
      if (genericTable.createMainTable()) {
        genericTable.fillWithWhereConstraint(filter, "", "", null);
        int nbRows = genericTable.getTable().rows.size();
        if (nbRows > 0) {
          if (!genericTable.clearRows(true)) {
            debug.addDebug("Script", "ScriptFunctionProcessor", "VARDEL_DB_BYFILTER",
                "Error while clearing rows", null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
            nbRows = -1;
          }
        }
        scriptFunctionParam.setReturnValue(SwingConvert.integerToString(nbRows));
      } else {
        scriptFunctionParam.setErrorMessage("VARDEL_DB_BYFILTER "
            + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError",
                SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + tableName);
      }
      genericTable.release();
    } else {
      scriptFunctionParam.setErrorMessage("VARDEL_DB_BYFILTER args");
    }
  }

  public void functionVARADD_DB_FROMSQL(SwingScriptFunctionParam scriptFunctionParam) throws Exception {
    scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
    if (scriptFunctionParam.getArgFunction().size() == 2) {
      String tableName = scriptFunctionParam.getArgFunction().get(0);
      String sqlRequest = scriptFunctionParam.getArgFunction().get(1);
      int newKey = 0;
      // Process query
      SwingDataTable queryResult = database.executeAdapterQueryWithString(sqlRequest);
      if (queryResult != null) {
        if (queryResult.rows.size() > 0) {
          SwingDbGenericTable genericTable = new SwingDbGenericTable(database,
              appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName,
              appliData.getActivity());
          if (genericTable.createMainTable()) {
            // Process DataRows
            for (SwingDataRow dataRow : queryResult.rows) {
              // Create new row
              SwingDataRow newDataRow = genericTable.newRow();

              // Copy data in newDataRow
              for (SwingDataColumn dataColumn : dataRow.getDataColumns()) {
                String strColName = dataColumn.getColumnName();
                String strFieldValue = dataRow.fieldValueAsStringAtIndex(dataColumn.getColumnIndex());
                if (!dataRowSetValue(newDataRow, strColName, strFieldValue)) {
                  String strError = SwingStringEx.replace("VARADD_DB_FROMSQL : "
                      + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgSettingFieldError",
                          SwingLanguageKeys.App_mgFieldSettingError), "%field%", strColName);
                  strError = SwingStringEx.replace(strError, "%value%", strFieldValue);
                  scriptFunctionParam.setErrorMessage(strError);
                }
              }

              SwingError error = new SwingError();
              if (genericTable.addRow(newDataRow, error)) {
                newKey++;
              } else {
                scriptFunctionParam.setErrorMessage("VARADD_DB_FROMSQL "
                    + SwingLanguage.getInstance().getTextWithKey(
                        "SwingScript_mgGenericTableAddError",
                        SwingLanguageKeys.App_mgGenericTableAddError) + " : " + error.getError().getMessage());
              }
            }
            // Flush rows
            SwingError error = new SwingError();
            if (!genericTable.flush(error)) {
              scriptFunctionParam.setErrorMessage("VARADD_DB_FROMSQL "
                  + SwingLanguage.getInstance().getTextWithKey(
                      "SwingScript_mgGenericTableFlushError",
                      SwingLanguageKeys.App_mgGenericTableFlushError) + " : " + error.getError().getMessage());
              newKey = -1;
            }
          } else {
            scriptFunctionParam.setErrorMessage("VARADD_DB_FROMSQL "
                + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError",
                    SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + tableName);
          }
          genericTable.release();
        } else {
          debug.addDebug("Script", "ScriptFunctionProcessor", "VARADD_DB_FROMSQL",
              "Query return no result", null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
        }
      } else {
        scriptFunctionParam.setErrorMessage("VARADD_DB_FROMSQL "
            + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgExecuteQueryError",
                SwingLanguageKeys.App_mgExecuteQueryError) + " : " + scriptFunctionParam.getArgFunction().get(1));
      }
      scriptFunctionParam.setReturnValue(SwingConvert.integerToString(newKey));
    } else {
      scriptFunctionParam.setErrorMessage("VARADD_DB_FROMSQL args");
    }
  }

  public void functionVARDUPLICATE_DB(SwingScriptFunctionParam scriptFunctionParam) throws Exception {
    scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);

    if (scriptFunctionParam.getArgFunction().size() == 3) {
      debug.addDebug("Script", "ScriptFunctionProcessor", "VARDUPLICATE_DB",
          "Duplicate line - Starting", null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());

      // Query the table
      String tableName = scriptFunctionParam.getArgFunction().get(0);
      String queryFilter = scriptFunctionParam.getArgFunction().get(1);

      // Optional data
      // "Param1=Value;Param2=Value;ParamN=Value" => HashMap<String, String>
      String strOptional = scriptFunctionParam.getArgFunction().get(2);
      boolean bOptional = (strOptional.length() > 0);

      // Optional field
      HashMap<String, String> hashOptionalNameValue = null;

      if (bOptional) {
        hashOptionalNameValue = new HashMap<String, String>();
        String[] variables = SwingStringEx.split(strOptional, ";");
        for (String variable : variables) {
          String[] nameValue = SwingStringEx.split(variable, "=");
          if (nameValue.length >= 2) {
            // Add to the hash
            hashOptionalNameValue.put(SwingStringEx.toLower(nameValue[0]),
                SwingStringEx.substring(variable, SwingStringEx.indexOf("=", variable) + 1));
          }
        }
      }

      SwingStringEx newKeys = new SwingStringEx();
      SwingDataTable oldDataTable = null;

      // Execute the query
      String sqlQuery = "SELECT * FROM " + tableName + " WHERE " + queryFilter;
      try {
        oldDataTable = database.executeAdapterQueryWithString(sqlQuery);
      } catch (Exception e) {
        scriptFunctionParam
            .setErrorMessage("VARDUPLICATE_DB : " + SwingDebug.getExceptionShortMsg(e));
      }

      if ((oldDataTable != null) && (oldDataTable.rows != null) && (oldDataTable.rows.size() > 0)) {
        // Create the table
        SwingDbGenericTable hTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(),
            appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
        if (hTable.createMainTable()) {
          // PROCESS THE ROW
          for (SwingDataRow oldDataRow : oldDataTable.rows) {
            SwingDataRow newDataRow = hTable.newRow();
            if (newKeys.getText().length() == 0) {
              newKeys.innerAppend("'" + newDataRow.fieldValueAsStringAtIndex(0) + "'");
            } else {
              newKeys.innerAppend(",'" + newDataRow.fieldValueAsStringAtIndex(0) + "'");
            }
            // Loop through each column
            for (SwingDataColumn oldDataColumn : oldDataTable.columns) {
              if (oldDataColumn.getColumnIndex() > 9) {
                String strFieldName = SwingStringEx.toLower(oldDataColumn.getColumnName());
                String strFieldValue = "";

                if (oldDataRow.fieldIsNullAtIndex(oldDataColumn.getColumnIndex())) {
                  strFieldValue = "NULL";
                } else {
                  strFieldValue = oldDataRow.fieldValueAsStringAtIndex(oldDataColumn.getColumnIndex());
                }

                // Replace the value if we have to
                if ((bOptional) && (hashOptionalNameValue != null) && hashOptionalNameValue.containsKey(strFieldName)) {
                  strFieldValue = hashOptionalNameValue.get(strFieldName);
                }

                if (!dataRowSetValue(newDataRow, strFieldName, strFieldValue)) {
                  SwingMessageBox.showInfoMessage("Script", "Error While updating field \"" + strFieldName
                      + "\" with value \"" + strFieldValue + "\"", appliData.getActivity());
                }
              }
            }
            // Flag to add the row
            SwingError error = new SwingError();
            if (!hTable.addRow(newDataRow, error)) {
              scriptFunctionParam.setErrorMessage("VARDUPLICATE_DB "
                  + SwingLanguage.getInstance().getTextWithKey(
                      "SwingScript_mgGenericTableAddError",
                      SwingLanguageKeys.App_mgGenericTableAddError) + " : " + tableName);
              newKeys.setString("-1");
              break;
            }
          }
          if (!hTable.flush(new SwingError())) {
            scriptFunctionParam.setErrorMessage("VARDUPLICATE_DB "
                + SwingLanguage.getInstance().getTextWithKey(
                    "SwingScript_mgGenericTableFlushError",
                    SwingLanguageKeys.App_mgGenericTableFlushError) + " : " + tableName);
            newKeys.setString("-1");
          }
        } else {
          scriptFunctionParam.setErrorMessage("VARDUPLICATE_DB "
              + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError",
                  SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + tableName);
          newKeys.setString("-1");
        }
        hTable.release();
      }

      debug.addDebug("Script", "ScriptFunctionProcessor", "VARDUPLICATE_DB",
          "Duplicate line - Ending", null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
      scriptFunctionParam.setReturnValue(newKeys.getText().toString());
    } else {
      scriptFunctionParam.setErrorMessage("VARDUPLICATE_DB args");
    }
  }

  public void functionVARADD_DBFIELD(SwingScriptFunctionParam scriptFunctionParam) throws Exception {
    scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);

    if ((scriptFunctionParam.getArgFunction().size() == 3) || (scriptFunctionParam.getArgFunction().size() == 5)) {
      ArrayList<String> argFunction = scriptFunctionParam.getArgFunction();
      String tableName = argFunction.get(0);
      String fieldName = argFunction.get(1);
      String fieldValue = argFunction.get(2);
      // open the table
      SwingDbGenericTable hTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(),
          appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
      String newKey = "";
      if (hTable.createMainTable()) {
        // Create a new rows
        // backWard compatibility
        SwingDataRow newRow = null;
        if (argFunction.size() == 3) {
          newRow = hTable.newRow();
        } else {
          boolean bCopyExisting = SwingConvert.stringToBoolean(argFunction.get(2));
          int copyIndex = SwingConvert.stringToInteger(argFunction.get(4));
          newRow = hTable.newRow(bCopyExisting, copyIndex);
        }

        if (newRow != null) {
          newKey = newRow.fieldValueAsStringAtIndex(0);
          dataRowSetValue(newRow, fieldName, fieldValue);
          SwingError error = new SwingError();
          if (!hTable.addRow(newRow, error)) {
            scriptFunctionParam.setErrorMessage("VARADD_DBFIELD "
                + SwingLanguage.getInstance().getTextWithKey(
                    "SwingScript_mgGenericTableAddError",
                    SwingLanguageKeys.App_mgGenericTableAddError) + " " + error.getError().getMessage());
            newKey = "";
          } else {
            if (!hTable.flush(error)) {
              scriptFunctionParam.setErrorMessage("VARADD_DBFIELD "
                  + SwingLanguage.getInstance().getTextWithKey(
                      "SwingScript_mgGenericTableFlushError",
                      SwingLanguageKeys.App_mgGenericTableFlushError) + " " + error.getError().getMessage());
              newKey = "";
            }
          }
        } else {
          scriptFunctionParam.setErrorMessage("VARADD_DBFIELD "
              + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableNewRowError",
                  SwingLanguageKeys.App_mgGenericTableNewRowError));
        }
      } else {
        scriptFunctionParam.setErrorMessage("VARADD_DBFIELD "
            + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError",
                SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + tableName);
      }
      hTable.release();
      scriptFunctionParam.setReturnValue(newKey);
    } else {
      scriptFunctionParam.setErrorMessage("VARADD_DBFIELD args");
    }
  }

  public void functionVARUPDATE_DBFIELD_BYID(SwingScriptFunctionParam scriptFunctionParam) throws Exception {
    scriptFunctionParam.setReturnType(SwingScriptKeywords.NONE);
    if ((scriptFunctionParam.getArgFunction().size() == 4) || (scriptFunctionParam.getArgFunction().size() == 6)) {
      ArrayList<String> argFunction = scriptFunctionParam.getArgFunction();
      String tableName = argFunction.get(0);
      String fieldKeyValue = argFunction.get(1);
      String fieldName = argFunction.get(2);
      String fieldValue = argFunction.get(3);
      String strMsg = "";

      // open the table
      SwingDbGenericTable hTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(),
          appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
      if (hTable.createMainTable()) {
        // Create where clause
        String strWhereClause = SwingConvert.dataTableNameToPrimaryKeyName(tableName);
        strWhereClause += " = " + quoteSqlLiteral(fieldKeyValue);

        // If no result, stop the process here
        if (hTable.fillWithWhereConstraint(strWhereClause, "", "", null) && (!hTable.getTable().rows.isEmpty())) {

          boolean rowAdded = false;
          // get the the 1st row
          SwingDataRow aDataRow = hTable.getTable().rows.get(0);

          // Define datas to apply
          dataRowSetValue(aDataRow, fieldName, fieldValue);

          boolean updateIsSynchronizing = true;
          int numberOfRetry = 1;

          if (argFunction.size() == 5) {
            updateIsSynchronizing = SwingConvert.stringToBoolean(argFunction.get(4));
            numberOfRetry = SwingConvert.stringToInteger(argFunction.get(4));
          }

          SwingError error = new SwingError();
          if (!hTable.updateRow(aDataRow, updateIsSynchronizing, numberOfRetry, error)) {
            strMsg = fieldName + " "
                + SwingLanguage.getInstance().getTextWithKey(
                    "SwingScript_mgGenericTableUpdateError",
                    SwingLanguageKeys.App_mgGenericTableUpdateError) + " " + error.getError().getMessage();
          } else {
            rowAdded = true;
          }

          error = new SwingError();
          if (rowAdded) {
            if (!hTable.flush(error)) {
              strMsg = fieldName + " "
                  + SwingLanguage.getInstance().getTextWithKey(
                      "SwingScript_mgGenericTableFlushError",
                      SwingLanguageKeys.App_mgGenericTableFlushError) + " " + error.getError().getMessage();
            }
          }
        } else {
          strMsg = "Not found";
        }
      } else {
        strMsg = fieldName + " "
            + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError",
                SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + tableName;
      }
      hTable.release();
      scriptFunctionParam.setErrorMessage(strMsg);
    } else {
      scriptFunctionParam.setErrorMessage("VARUPDATE_DBFIELD_BYID args");
    }
  }

  public void functionVARUPDATE_DBFIELD_BYCODE(SwingScriptFunctionParam scriptFunctionParam) throws Exception {
    scriptFunctionParam.setReturnType(SwingScriptKeywords.NONE);
    if ((scriptFunctionParam.getArgFunction().size() == 4) || (scriptFunctionParam.getArgFunction().size() == 6)) {
      ArrayList<String> argFunction = scriptFunctionParam.getArgFunction();
      String tableName = argFunction.get(0);
      String fieldKeyValue = argFunction.get(1);
      String fieldName = argFunction.get(2);
      String fieldValue = argFunction.get(3);
      String strMsg = "";

      // Get the field key: "code" followed by the table name, lowercased, without the "sw_data_" prefix
      SwingStringEx fieldKey = new SwingStringEx("code");
      fieldKey.innerAppend(tableName);
      fieldKey.innerToLower();
      fieldKey.innerReplace("sw_data_", "");
      String fieldKeyToTestForKeyValue = fieldKey.getText().toString();
      // Create where clause
      String strWhereClause = fieldKeyToTestForKeyValue + " = " + quoteSqlLiteral(fieldKeyValue);

      // Set when the update fails
      boolean bError = false;

      // open the table
      SwingDbGenericTable hTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(),
          appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
      if (hTable.createMainTable()) {
        // If no result, stop the process here
        if (hTable.fillWithWhereConstraint(strWhereClause, "", "", null) && (!hTable.getTable().rows.isEmpty())) {
          boolean rowAdded = false;

          // get the the 1st row
          SwingDataRow aDataRow = hTable.getTable().rows.get(0);
          // Define datas to apply
          dataRowSetValue(aDataRow, fieldName, fieldValue);
          // Add the row
          boolean updateIsSynchronizing = true;
          int numberOfRetry = 1;

          if (argFunction.size() == 5) {
            updateIsSynchronizing = SwingConvert.stringToBoolean(argFunction.get(4));
            numberOfRetry = SwingConvert.stringToInteger(argFunction.get(4));
          }

          SwingError error = new SwingError();

          if (!hTable.updateRow(aDataRow, updateIsSynchronizing, numberOfRetry, error)) {
            strMsg = fieldName + " "
                + SwingLanguage.getInstance().getTextWithKey(
                    "SwingScript_mgGenericTableUpdateError",
                    SwingLanguageKeys.App_mgGenericTableUpdateError) + " " + error.getError().getMessage();
            bError = true;
          } else {
            rowAdded = true;
          }

          if ((!bError) && rowAdded) {
            error = new SwingError();
            if (!hTable.flush(error)) {
              strMsg = fieldName + " "
                  + SwingLanguage.getInstance().getTextWithKey(
                      "SwingScript_mgGenericTableFlushError",
                      SwingLanguageKeys.App_mgGenericTableFlushError) + " " + error.getError().getMessage();
            }
          }
        } else {
          strMsg = "Not found";
        }
      } else {
        strMsg = fieldName + " "
            + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError",
                SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + tableName;
      }
      hTable.release();
      scriptFunctionParam.setErrorMessage(strMsg);
    } else {
      scriptFunctionParam.setErrorMessage("VARADD_DBFIELD_BYCODE args");
    }
  }

  private static String quoteSqlLiteral(String value) {
    if (value == null) {
      value = "";
    }
    return "'" + value.replace("'", "''") + "'";
  }
}
