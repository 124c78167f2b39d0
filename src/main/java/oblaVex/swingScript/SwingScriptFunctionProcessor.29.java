package oblaVex.swingScript;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import com.elratix.swingmobileengine.SwingMobileApplication;
import java.util.ArrayList;
import telroRo.SwingControlEditionListener;

import swingMain.classes.SwingActivity;
import swingMain.classes.SwingAndroidPermissionManager;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataTable.SwingDataRow;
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
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialog;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Runs script functions that depend on device features, dialogs, permissions and the synchro.
 * Results that arrive later are delivered through the listener callbacks, and the fields below
 * carry state between calls.
 */
public class SwingScriptFunctionProcessor extends Object implements SwingStudioPlayerPopoverListener, SwingControlEditionListener, SwingScriptThreadListener, SwingBarcodeScannerManagerListener, SwingShellIntentEventListener , SwingAudioRecordDialogListener 
{
    private SwingAppliData appliData;
    private SwingDebug debug;
    private SwingDatabase database;


    private String callNumber; // Variables temporaires utilisees entre 2 appels de fonction
    private boolean callAskComfirm;
    private Uri imageFromCameraUri;
    private String recordTitle;
    private String recordFilePath;
    private boolean recordAutoPlay;
    private boolean recordAutoClose;
    private int recordMaxDuration;
    private int recordDuration;
    private boolean recordAudioCancel;

    /**
     * Set just before each permission request in the camera, call and recorder paths.
     */
    private boolean isRequestingPermission;


    /**
     * Mise a jour d'une table (Metadonnees complete)
     * @param tableName          le nom de la table (sans le code de la langue)
     * @param whereConstraint    la clause WHERE de la requete SQL
     * @param fieldsValues       la liste des valeurs afin de constuire l'UPDATE = NEW VALUE ".."; NEW VALUE ".."
     *                           ATTENTION !!!! si une valeur est entre guillement (ex "A; B"), il faut la mettre entre quote (ex nom = "'A; B'")
     * @param updateFlag         on met le bit udpate ou pas
     * @param updateOrigin       rowOrigin mis a jour
     * @param isLocalOnly        modifie la/les ligne(s) en local
     */
    private String serverTableUpdate (String tableName, String whereConstraint, String fieldsValues, boolean updateFlag, int updateOrigin, boolean isLocalOnly)
    {
        try
        {
            String returnMessage = null;

            // The local table is used when isLocalOnly is set or on V4. Otherwise the raw
            // fieldsValues string goes to the synchro unparsed, and nothing happens when it cannot
            // connect.
            if (isLocalOnly || SwingMobileApplication.swingV4)
            {
                ArrayList<String> fieldNames = new ArrayList<String>();
                ArrayList<String> fieldValues = new ArrayList<String>();

                if (parseFieldsValuesStringList(fieldsValues, fieldNames, fieldValues, ";"))
                {
                    SwingDbGenericTable genericTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());

                    if (genericTable.createMainTable(fieldNames))
                    {

                        if (genericTable.fillWithWhereConstraint(whereConstraint, "", "", null))
                        {
                            // At least one row is required because the synchro block below builds
                            // the CSV header from rows.get(0).
                            if ((genericTable.getTable() != null) && (genericTable.getTable().rows.size() >= 1))   // Si on doit avoir une ligne forcement
                            {
                                boolean ok;
                                int i;
                                ok = true;
                                for (SwingDataRow row : genericTable.getTable().rows)
                                {
                                    // Modifier les valeurs de la ligne
                                    debug.addDebug("Script", "ScriptFunctionProcessor", "genericTableUpdate", row.fieldValueAsStringAtIndex(0), null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );

                                    for (i = 0; i < fieldNames.size(); i++)
                                    {
                                        String fieldName = fieldNames.get(i);
                                        String fieldValue = fieldValues.get(i);

                                        debug.addDebug("Script", "ScriptFunctionProcessor", "genericTableUpdate", "Field : " + fieldName, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
                                        debug.addDebug("Script", "ScriptFunctionProcessor", "genericTableUpdate", "Value = " + fieldValue, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );

                                        // A failed field leaves ok false for this and all
                                        // following rows. Their values are still set, but
                                        // updateRow is skipped for them.
                                        if (!dataRowSetValue (row, fieldName, fieldValue))
                                        {
                                            returnMessage = "Error while setting value " + fieldValue + " for field " + fieldName;
                                            ok = false;
                                        }
                                    }


                                    // Mettre a jour la ligne en base
                                    if (ok)
                                    {
                                        if (!genericTable.updateRow(row, updateFlag, updateOrigin))
                                        {
                                            returnMessage = "Error while updating row";
                                            ok = false;
                                        }
                                    }
                                }

                                // Si on a une synchro en cours, le mettre a jour
                                if (synchroIsConnected())
                                {
                                    SwingStringEx csv;
                                    // The header is followed by a blank line, then the section
                                    // marker. For example: "[HEADER]\nTablename=t\nTableFields=a,
                                    // b\n\n[UPDATE]\n".
                                    csv = new SwingStringEx (getCsvHeader(tableName, genericTable.getTable().rows.get(0)));
                                    csv.innerAppend("\n");
                                    csv.innerAppend("\n[UPDATE]\n");

                                    for (SwingDataRow row: genericTable.getTable().rows)
                                    {
                                        csv.innerAppend(getCsvFromRow (row));
                                    }

                                    returnMessage = appliData.getSynchro().processGenericRowsInDatabase(csv.getText().toString(), true);
                                    debug.addDebug("Script", "ScriptFunctionProcessor", "genericTableUpdate", "Serveur message : " + returnMessage , null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );

                                    // The lowercased server reply decides acceptance. Any reply
                                    // not starting with "error:" counts as accepted.
                                    if (!(SwingStringEx.startsWith("error:", SwingStringEx.toLower(returnMessage))))
                                    {
                                        // Si le serveur a accepte, on remet a jour les lignes sans le bit update
                                        for (SwingDataRow row: genericTable.getTable().rows)
                                        {
                                            // The second write clears the update flag but keeps
                                            // the same updateOrigin.
                                            if (!genericTable.updateRow(row, false, updateOrigin))
                                            {
                                                returnMessage = "Error while updating row";
                                            }
                                        }
                                    }
                                }

                                if (isLocalOnly && ok && isLocalOnly)  // Si on le modifie strictement uniquement en local
                                {
                                    if (!genericTable.flush())
                                    {
                                        returnMessage = "Error while flushing row";
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        returnMessage = "Error while creating main table";
                    }

                    // release runs whether or not createMainTable succeeded.
                    genericTable.release();
                }
                else
                {
                    returnMessage = "Error while parsing fields/values parameter";
                }
            }
            else
            {
                if (synchroIsConnected())
                {
                    returnMessage = this.appliData.getSynchro().updateRowsInDatabase(tableName, whereConstraint, fieldsValues, updateFlag, updateOrigin);
                    debug.addDebug("Script", "ScriptFunctionProcessor", "genericTableUpdate", "Serveur message : " + returnMessage , null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
                }
            }

            // A null result also comes back when no step set a message, for example after a
            // successful local update with no synchro.
            return returnMessage;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }
    /**
     * suppression d'une ligne (clause where)
     * @param tableName          le nom de la table (sans le code de la langue)
     * @param whereConstraint    la clause WHERE de la requete SQL
     */
    private void serverTableDelete (String tableName, String whereConstraint, SwingStringEx errorMessage)
    {
        try
        {
            String query;
            String metaTableID;
            SwingDbGenericTable genericTable;
            SwingStringEx idSynchro;

            idSynchro = new SwingStringEx();
            genericTable = new SwingDbGenericTable(this.database, this.appliData.getBaseUserData().getDeviceId(), this.appliData.getBaseUserData().getCompanyID(), tableName, this.appliData.getActivity());

            if (genericTable.createMainTable())
            {
                if (genericTable.fillWithWhereConstraint(whereConstraint, "", "", null))
                {
                    if ((genericTable.getTable() != null) && (genericTable.getTable().rows.size() > 0))   // Si on doit avoir une ligne forcement
                    {
                        // V4 and older schemas keep table ids in different system tables. The
                        // alias keeps the result column named metaTable_ID.
                        if (SwingMobileApplication.swingV4)
                            query = "SELECT metaTable_ID FROM sw_sys_metaTable WHERE lower(schemaTable) = ?";
                        else
                            query = "SELECT dicoentite_ID AS metaTable_ID FROM sw_sys_dicoentite WHERE lower(serveurNomTable) = ?";
                        // Both sides of the comparison are lowercased, so the table lookup ignores
                        // case.
                        SwingDatabaseQuery dbQuery = this.database.databaseQueryFactoryWithQuery(query, tableName.toLowerCase());
                        metaTableID = dbQuery.executeScalarQuery("");
                        dbQuery.closeQuery();

                        // On va faire la liste des idSynchro en meme temps
                        for (SwingDataRow row: genericTable.getTable().rows)
                        {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "genericTableDelete", row.fieldValueAsStringAtIndex(0), null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
                            // Column 0 is treated as the row identifier, both in this id list and
                            // in the DELETE section below.
                            idSynchro.innerAppend(row.fieldValueAsStringAtIndex(0));
                            idSynchro.innerAppend(",");
                        }

                        if (idSynchro.length() > 0)
                            idSynchro.innerSubstring(0, idSynchro.length() - 2);

                        // Si on a une synchro en cours, supprimer les lignes
                        if (synchroIsConnected())
                        {
                            SwingStringEx csv;
                            String returnMessage;
                            // rows.get(0) is safe here because the enclosing check requires at
                            // least one row.
                            csv = new SwingStringEx (getCsvHeader(tableName, genericTable.getTable().rows.get(0)));
                            csv.innerAppend("\n");
                            csv.innerAppend("\n[DELETE]\n");

                            for (SwingDataRow row: genericTable.getTable().rows)
                            {
                                csv.innerAppend(row.fieldValueAsStringAtIndex(0));
                                csv.innerAppend("\n");
                            }

                            returnMessage = this.appliData.getSynchro().processGenericRowsInDatabase(csv.getText().toString(), true);
                            debug.addDebug("Script", "ScriptFunctionProcessor", "genericTableDelete", "Serveur message : " + returnMessage , null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );

                            if (!(SwingStringEx.startsWith("error:", SwingStringEx.toLower(returnMessage))))
                            {
                                // Local rows are cleared only after the server accepts the delete.
                                // Without a connection, or on an "error:" reply, nothing is
                                // deleted locally.
                                if (!genericTable.clearRows(true))
                                    errorMessage.setString("Error while deleting rows");

                                if (SwingMobileApplication.swingV4)
                                    query = "DELETE FROM sw_sys_syncDeleteHistory WHERE metaTable_ID = ? AND row_ID IN (?)";
                                else
                                    query = "DELETE FROM sw_sys_supprhisto WHERE dicoentite_ID = ? AND ligne_ID IN (?)";
                                dbQuery = this.database.databaseQueryFactoryWithQuery(query, metaTableID, idSynchro.getText().toString());
                                dbQuery.executeNonQuery();
                            }
                        }
                    }
                }
            }
            else
            {
                errorMessage.setString("Error while creating main table");
            }

            genericTable.release();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            errorMessage.setString("Unknown error");
        }
    }
    private boolean parseFieldsValuesStringList (String inputString, ArrayList<String> fieldNames, ArrayList<String> fieldValues, String separator)
    {
        String[] paramsString;

        paramsString = SwingStringEx.split(inputString, separator);
        for (String param : paramsString)
        {
            String[] field;
            String fieldName;

            debug.addDebug("Script", "ScriptFunctionProcessor", "parseFieldsValuesStringList", "Param : " + param, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );

            field = SwingStringEx.split(param, "=");
            fieldName = field[0];

            debug.addDebug("Script", "ScriptFunctionProcessor", "parseFieldsValuesStringList", "Field : " + fieldName, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
            fieldNames.add(fieldName);

            if (field.length >= 2)
            {
                String fieldValue;
                // The value is everything after the first "=", so "a=x=y" gives name "a" and value
                // "x=y". The split is used only to check that a "=" exists.
                fieldValue = SwingStringEx.substring(param, SwingStringEx.indexOf("=", param) + 1);
                debug.addDebug("Script", "ScriptFunctionProcessor", "parseFieldsValuesStringList", "Value = " + fieldValue, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
                fieldValues.add(fieldValue);
            }
            else
            {
                debug.addDebug("Script", "ScriptFunctionProcessor", "parseFieldsValuesStringList", "Invalid parameter : " + param, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
            }
        }

        // Parsing succeeds only if every segment produced both a name and a value. A segment
        // without "=" still adds a name but no value, so "a=1;b" gives 2 segments, 2 names and 1
        // value, and the result is false.
        if ((paramsString.length == fieldNames.size()) && (fieldNames.size() == fieldValues.size()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    /**
     * Builds the header block naming the table and the columns of the given row, separated by ",
     * ". Columns a and b on table t give "[HEADER]\nTablename=t\nTableFields=a, b".
     */
    private String getCsvHeader (String tableName, SwingDataRow row) throws Exception
    {
        SwingStringEx csvHeader = new SwingStringEx("[HEADER]\n");
        csvHeader.innerAppend("Tablename=");
        csvHeader.innerAppend(tableName);
        csvHeader.innerAppend("\n");
        csvHeader.innerAppend("TableFields=");
        for (int i = 0; i < row.getDataColumns().size(); i++)
        {
            csvHeader.innerAppend(row.getDataColumns().columnAtIndex(i).getColumnName());
            if (i < row.getDataColumns().size() - 1)
                csvHeader.innerAppend(", ");
        }

        return csvHeader.getText().toString();
    }
    /**
     * Emits one line of values in column order, separated by ";". NULL fields become empty, so the
     * column count is kept: values (1, null, "x") give "1;;x\n".
     */
    private String getCsvFromRow (SwingDataRow row) throws Exception
    {
        SwingStringEx str;

        str = new SwingStringEx();

        // Champs separes par des ;
        // Les valeurs seules, sans nom de champs
        for (int i = 0; i < row.getDataColumns().size(); i++)
        {
            if (!row.fieldIsNullAtIndex(i))
            {
                // Values pass through cleanCSV so an embedded ";" or quote does not break the
                // field layout.
                str.innerAppend(SwingConvert.cleanCSV(row.fieldValueAsStringAtIndex(i, true))); // on protege les champs susceptibles de contenir les ; et "
            }

            if (i < row.getDataColumns().size() - 1)
                str.innerAppend(";");
        }

        str.innerAppend("\n"); // fin de ligne

        return str.getText().toString();
    }
    private boolean dataRowSetValue (SwingDataRow row, String fieldName, String fieldValue)
    {
        try
        {
            // A column name the row does not know returns false and leaves the row untouched.
            // Exceptions also end in false.
            if (row.getDataColumns().columnNameIsValid(fieldName))
            {
                // La valeur peut etre nulle ou vide
                if ((fieldValue == null) || (fieldValue.isEmpty()) || (fieldValue.equalsIgnoreCase("null")))
                {
                    row.setFieldNullByName(fieldName);
                }
                else
                {
                    row.setFieldValueByName(fieldName, fieldValue);
                }

                return true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return false;
    }
    private void addParamsToFunctionParam (SwingFunctionParam function, String params)
    {
        String[] paramsString;

        paramsString = SwingStringEx.split(params, "\\;");
        for (String param : paramsString)
        {
            String[] field;
            String fieldName;

            debug.addDebug("Script", "ScriptFunctionProcessor", "addParamsToFunctionParam", "Param : " + param, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );

            field = SwingStringEx.split(param, "\\=");

            // Unlike parseFieldsValuesStringList, a segment without "=" is only logged and
            // skipped, and the other parameters are still added.
            if (field.length >= 2)
            {
                String fieldValue;
                fieldName = field[0];
                fieldValue = SwingStringEx.substring(param, SwingStringEx.indexOf("=", param) + 1);
                debug.addDebug("Script", "ScriptFunctionProcessor", "addParamsToFunctionParam", "Field : " + fieldName, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
                debug.addDebug("Script", "ScriptFunctionProcessor", "addParamsToFunctionParam", "Value = " + fieldValue, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
                function.addParam(fieldName, fieldValue);
            }
            else
            {
                debug.addDebug("Script", "ScriptFunctionProcessor", "addParamsToFunctionParam", "Invalid parameter :" + param, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
            }
        }
    }
    /**
     * V4 and older versions use different auto-login calls. The returned flag is what every
     * synchro step here checks.
     */
    private boolean synchroIsConnected ()
    {
        if (SwingMobileApplication.swingV4)
            return this.appliData.getSynchro().loginUserExAuto();
        else
            return this.appliData.getSynchro().loginUserAuto();
    }
    /**
     * An empty string means success. "Not found" means the fill failed or matched no rows. Any
     * other text is a localized error prefixed with caller.
     */
    private String varUpdateDBWithTableName(String tableName, String whereConstraint, String dataString, boolean filterCompanyID, boolean updateSynchro, int updateOrigin, String caller) throws Exception
    {
        SwingDbGenericTable genericTable;
        String errorMessage;

        genericTable = new SwingDbGenericTable(this.database, this.appliData.getBaseUserData().getDeviceId(), this.appliData.getBaseUserData().getCompanyID(), tableName, this.appliData.getActivity());

        if (genericTable.createMainTable())
        {
            boolean found;

            if (filterCompanyID)
            {
                // When filterCompanyID is set, the user's company ID is passed to restrict the
                // matched rows.
                found = genericTable.fillWithWhereConstraint(whereConstraint, "", "", Integer.valueOf(this.appliData.getBaseUserData().getCompanyID()));
            }
            else
            {
                found = genericTable.fillWithWhereConstraint(whereConstraint, "", "", null);
            }

            if (found && !(genericTable.getTable().rows.isEmpty()))
            {
                boolean ok = true;

                errorMessage = "";

                // S'il a trouve qque chose
                for (SwingDataRow row: genericTable.getTable().rows)
                {
                    // On parcourt tous les parametres et valeurs, dans l'ordre
                    debug.addDebug("Script", "ScriptFunctionProcessor", caller, row.fieldValueAsStringAtIndex(0), null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );

                    // Segments are applied in the order they appear, so a field named twice keeps
                    // its last value.
                    for (String param : SwingStringEx.split(dataString, ";"))
                    {
                        String[] field;
                        String fieldName;

                        field = SwingStringEx.split(param, "=");

                        debug.addDebug("Script", "ScriptFunctionProcessor", caller, "Param : " + param, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );

                        if (field.length >= 2)
                        {
                            String fieldValue;
                            fieldName = field[0];
                            fieldValue = SwingStringEx.substring(param, SwingStringEx.indexOf("=", param) + 1);
                            debug.addDebug("Script", "ScriptFunctionProcessor", caller, "Field : " + fieldName, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
                            debug.addDebug("Script", "ScriptFunctionProcessor", caller, "Value = " + fieldValue, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
                            // The result of dataRowSetValue is ignored here. An unknown field name
                            // leaves the row unchanged and is not reported.
                            dataRowSetValue (row, fieldName, fieldValue);
                        }
                        else
                        {
                            debug.addDebug("Script", "ScriptFunctionProcessor", caller, "Invalid parameter : " + param, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
                        }

                        SwingError error;
                        error = new SwingError();

                        // updateRow runs once per parameter segment, not once per row, so a row
                        // with three segments is written three times. The first failure stops that
                        // row's segments and sets ok to false.
                        if (!genericTable.updateRow(row, updateSynchro, updateOrigin, error))
                        {
                            errorMessage = caller + " " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableUpdateError", SwingLanguageKeys.App_mgGenericTableUpdateError) + " " + error.getError().getMessage();
                            ok = false;
                            break;
                        }
                    }

                    SwingError error;
                    error = new SwingError();

                    // Once ok is false it is never reset, so a failure on one row also skips the
                    // flush for every later row.
                    if (ok)
                    {
                        if (!genericTable.flush(error))
                        {
                            errorMessage = caller + " " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError) + " " + error.getError().getMessage();
                        }
                    }
                }
            }
            else
            {
                errorMessage = "Not found";
            }
        }
        else
        {
            errorMessage = caller + " " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError", SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + tableName;
        }

        genericTable.release();

        return errorMessage;
    }
    private void openCamera ()
    {
        boolean hasCamera;
        PackageManager packageManager;

        packageManager = appliData.getActivity().getPackageManager();

        // Either feature flag counts as having a camera.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
        {
            hasCamera = true;
        }
        else if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            hasCamera = true;
        }
        else
        {
            hasCamera = false;
        }

        if (!hasCamera)
        {
            // No camera activity is started, so no result will arrive. The script thread is
            // unlocked here instead.
            _unlockCurrentScriptThread();
        }
        else
        {
            // This object is pushed onto the intent result stack before the permission request or
            // the activity start, so either result is dispatched back here.
            appliData.getShell().getShellMainView().getStackIntentResult().add(this);
            if (SwingAndroidPermissionManager.checkPermission(appliData.getActivity(), Manifest.permission.CAMERA))
            {
                // The flag is set before asking, so the permission result can be told apart from
                // an activity result.
                isRequestingPermission = true;
                SwingAndroidPermissionManager.askForAllowPermission(appliData.getShell().getShellMainView(), Manifest.permission.CAMERA, 358);
            }
            else
            {
                Intent cameraIntent;
                SwingActivity activity;

                activity = appliData.getActivity();
                cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A new temporary photo file is created for each capture. Its content URI is kept
                // in imageFromCameraUri because, with EXTRA_OUTPUT, the camera writes the full
                // image there instead of returning it in the result.
                imageFromCameraUri = SwingFile.getFileContentUri(activity, SwingFile.getNewTemporaryPhotoFile(activity), cameraIntent);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFromCameraUri);
                // Request code 356 comes back with the result, so the handler can tell a camera
                // capture from a library pick (357).
                appliData.getShell().getShellMainView().startActivityForResult(cameraIntent, 356);
            }
        }
    }
    private void openCall (String phoneNumber, boolean askConfirm)
    {
        // On verifie s'il y a un telephone
        if (appliData.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
        {
            //////////  Permissions
            appliData.getShell().getShellMainView().getStackIntentResult().add(this); //we add 'this' in order to interpret the result of the permission request, and so that dispatch started activities

            if (SwingAndroidPermissionManager.checkPermission(appliData.getActivity(), Manifest.permission.CALL_PHONE))
            {
                // On memorise les parametres de l'appel pendant la demande de permission
                this.callNumber = phoneNumber;
                this.callAskComfirm = askConfirm;

                isRequestingPermission = true;
                SwingAndroidPermissionManager.askForAllowPermission(appliData.getShell().getShellMainView(), Manifest.permission.CALL_PHONE, 359);
            }
            else
            {
                // ACTION_CALL dials immediately, so the optional confirmation dialog is the only
                // prompt before the call.
                final Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneNumber));

                if (askConfirm)
                {
                    final String title = SwingLanguage.getInstance().getTextWithKey("App_mgCall", SwingLanguageKeys.App_mgCall) + " ?";
                    final String message = SwingLanguage.getInstance().getTextWithKey("App_mgCallNumber", SwingLanguageKeys.App_mgCallNumber) + " : " + phoneNumber + " ?";
                    final String buttons[] = {SwingLanguage.getInstance().getTextWithKey("App_Yes", SwingLanguageKeys.App_Yes), SwingLanguage.getInstance().getTextWithKey("App_No", SwingLanguageKeys.App_No)};

                    appliData.getShell().getShellMainView().getStackIntentResult().add(this); //we add 'this' in order to interpret the result of the call, and so that dispatch started activities

                    int choice;
                    // The dialog returns the choice directly. The numbering starts at 1, so 1
                    // matches buttons[0], the Yes label.
                    choice = SwingMessageBox.showMessageWithButtons(title, message, buttons, appliData.getActivity());

                    if (choice == 1) // Yes
                    {
                        appliData.getShell().getShellMainView().startActivity(intent);
                    }
                }
                else
                {
                    appliData.getShell().getShellMainView().startActivity(intent);
                }
            }
        }
    }
    private void openRecorder(String recordDialogTitle, String filePath, boolean autoPlay, boolean autoCloseMessage, int maxDuration)
    {
        SwingAudioRecordDialog audioRecordDialog;

        if (appliData.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE))
        {
            if (SwingAndroidPermissionManager.checkPermission(appliData.getActivity(), Manifest.permission.RECORD_AUDIO))
            {
                // On memorise les parametres de l'enregistrement pendant la demande de permission

                this.recordTitle = recordDialogTitle;
                this.recordFilePath = filePath;
                this.recordAutoPlay = autoPlay;
                this.recordAutoClose = autoCloseMessage;
                this.recordMaxDuration = maxDuration;

                isRequestingPermission = true;
                this.appliData.getShell().getShellMainView().getStackIntentResult().add(this); //we add 'this' in order to interpret the result of the permission request, and so that dispatch started activities
                // Request code 407 comes back with the permission result to identify the recorder
                // request.
                SwingAndroidPermissionManager.askForAllowPermission(this.appliData.getShell().getShellMainView(), Manifest.permission.RECORD_AUDIO, 407);
            }
            else
            {
                audioRecordDialog = SwingAudioRecordDialog.newInstance(recordDialogTitle, filePath, autoPlay, autoCloseMessage, maxDuration);
                // A non-cancelable dialog cannot be dismissed by back press or an outside touch,
                // so it closes only through its own controls.
                audioRecordDialog.setCancelable(false);
                audioRecordDialog.setListener(this);
                audioRecordDialog.show(this.appliData.getActivity().getSupportFragmentManager(), "audiorecord_dialog");
            }
        }
    }
    /**
     * The outcome is stored in recordAudioCancel and recordDuration before the script thread is
     * unlocked, so the script reads the values from this recording.
     */
    @Override
    public void onAudioRecordFinish (boolean isCancel, int duration)
    {
        this.recordAudioCancel = isCancel;
        this.recordDuration = duration;

        _unlockCurrentScriptThread();
    }
    private void openLibrary ()
    {
        //  Instead of using a displayed dialog, we delegate to the activity device
        //  the display of the system library.
        //  First of all we add 'this' in order to interpret the result, and so that dispatch
        //  started activities
        appliData.getShell().getShellMainView().getStackIntentResult().add(this);
        SwingActivity activity;

        activity = appliData.getActivity();
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // imageFromCameraUri is shared with openCamera, so it holds the URI of whichever picker
        // was started last.
        this.imageFromCameraUri = SwingFile.getFileContentUri(activity, SwingFile.getNewTemporaryPhotoFile(activity), intent);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.imageFromCameraUri);
        appliData.getShell().getShellMainView().startActivityForResult(intent, 357);
    }
}
