package oblaVex.swingScript;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import com.elratix.swingmobileengine.SwingMobileApplication;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import telroRo.SwingControlEditionListener;

import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

/**
 * Supports execution of a script
 *
 */
public class SwingScriptFunctionProcessor
    implements SwingStudioPlayerPopoverListener, SwingControlEditionListener, SwingScriptThreadListener, SwingBarcodeScannerManagerListener,
        SwingShellIntentEventListener, SwingAudioRecordDialogListener
{
	private SwingDatabase database = null;
	private SwingAppliData appliData = null;
    private SwingDebug debug = null;
	
	//region class functions

    public void functionBLOB_TO_BASE64(SwingScriptFunctionParam param)
    {
        String fileName = "";
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (param.getArgFunction().size() == 3)
        {
            String tableName = param.getArgFunction().get(0);
            String fieldName = param.getArgFunction().get(1);
            String keyValue = param.getArgFunction().get(2);

            fileName = SwingFile.pathInDocumentsWithFileName("blob_tmp", this.appliData.getActivity());

            SwingFile sf = new SwingFile(fileName, false, this.appliData.getActivity());
            if (this.fileFromDBByChuncks(tableName, fieldName,
                SwingConvert.dataTableNameToPrimaryKeyName(tableName) + "=" + keyValue, fileName))
            {
                if (sf.openFile())
                {
                    byte[] data = sf.readDataInFile(0, SwingFile.fileSize(fileName));
                    param.setReturnValue(SwingConvert.dataToBase64String(data));
                }
            }
        } else
        {
            param.setErrorMessage("BLOB_TO_BASE64 args");
        }
    }

    public void functionSTRING_TO_BASE64(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if ((param.getArgFunction().size() == 1) || (param.getArgFunction().size() == 2))
        {
            String inputString = param.getArgFunction().get(0);

            String charSet = "UTF8";
            if (param.getArgFunction().size() == 2)
            {
                charSet = param.getArgFunction().get(1);
            }

            if ((inputString != null) && (inputString.length() > 0))
            {
                try
                {
                    String base64String = SwingConvert.stringToBase64(inputString, charSet);
                    param.setReturnValue(base64String);
                } catch (UnsupportedEncodingException e)
                {
                    String errorMessage = "STRING_TO_BASE64 charset";
                    if (e.getMessage() != null)
                    {
                         errorMessage = e.getMessage();
                     }
                     param.setErrorMessage(errorMessage);
                }
            } else
            {
                param.setErrorMessage("At least one parameter is missing.");
            }
        } else
        {
            param.setErrorMessage("STRING_TO_BASE64 args");
        }
    }

    public void functionBASE64_TO_STRING(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if ((param.getArgFunction().size() == 1) || (param.getArgFunction().size() == 2))
        {
            String inputString = param.getArgFunction().get(0);

            String charSet = "UTF8";
            if (param.getArgFunction().size() == 2)
            {
                charSet = param.getArgFunction().get(1);
            }

            if ((inputString != null) && (inputString.length() > 0))
            {
                try
                {
                    String rawString = SwingConvert.base64ToString(inputString, charSet);
                    param.setReturnValue(rawString);
                } catch (UnsupportedEncodingException e)
                {
                    String errorMessage = "BASE64_TO_STRING charset";
                    if (e.getMessage() != null)
                    {
                        errorMessage = e.getMessage();
                    }
                    param.setErrorMessage(errorMessage);
                }
            } else
            {
                param.setErrorMessage("At least one parameter is missing.");
            }
        } else
        {
            param.setErrorMessage("BASE64_TO_STRING args");
        }
    }

    public void functionSCRIPTPARAM_ENCODE(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if ((param.getArgFunction().size() == 1))
        {
            String s = param.getArgFunction().get(0);
            s = SwingConvert.cleanCSV(s);
            param.setReturnValue(s);
        } else
        {
            param.setErrorMessage("SCRIPTPARAM_ENCODE args");
        }
    }

    public void functionDBTOOLS_IMAGERESIZE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        param.setReturnValue("0");

        if ((param.getArgFunction().size() == 5) || (param.getArgFunction().size() == 6))
        {
            String tableName = param.getArgFunction().get(0);
            String keyValue = param.getArgFunction().get(1);
            String fieldName = param.getArgFunction().get(2);
            int imageWidth = SwingConvert.stringToInteger(param.getArgFunction().get(3));
            int imageQuality = SwingConvert.stringToInteger(param.getArgFunction().get(4));

            String outFieldName = "";
            if (param.getArgFunction().size() == 6) {
                outFieldName = param.getArgFunction().get(5);
            }
            final String pkFieldName = SwingConvert.dataTableNameToPrimaryKeyName(tableName);

            String where = pkFieldName + " = ?";
            byte[] blob = this.database.getBlobByChunks(tableName, fieldName, where, fieldName, keyValue);
            if (blob != null)
            {
                //get the image size without loading the image in memory
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
                int srcWidth = options.outWidth;
                int srcHeight = options.outHeight;

                //calculate the target size
                int originalWidth = imageWidth;
                imageWidth = srcHeight > srcWidth ? originalWidth * srcWidth / srcHeight : originalWidth;
                int scaledWidth = imageWidth;

                //decode the image
                options.inJustDecodeBounds = false;
                options.inScaled = true;
                options.inSampleSize = 4;
                options.inDensity = srcWidth;
                options.inTargetDensity = scaledWidth * options.inSampleSize;

                final Bitmap bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
                if(bitmap != null) {
                    //get bytes from scaled image
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, bos);
                    byte[] scaled = bos.toByteArray();
                    if(scaled != null && scaled.length > 0)
                    {
                        SwingDbGenericTable oGenTable = new SwingDbGenericTable(this.database,
                                this.appliData.getBaseUserData().getDeviceId(), this.appliData.getBaseUserData().getCompanyID(),
                                tableName, this.appliData.getActivity());

                        ArrayList<String> columns = new ArrayList<>(1);
                        columns.add(outFieldName.isEmpty() ? fieldName : outFieldName);
                        if (oGenTable.createMainTable(columns)) {
                            oGenTable.fillWithColumnName(pkFieldName, keyValue);

                            SwingDataRow dr = oGenTable.getTable().rows.get(0);
                            if (dr != null) {
                                try {
                                    //add the generated byte array to the row
                                    dr.setFieldValueByName(outFieldName.isEmpty() ? fieldName : outFieldName, scaled);
                                    SwingError error = new SwingError();
                                    if (!oGenTable.updateRow(dr, error)) {
                                        String errorGenericTableAddError = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableAddError", SwingLanguageKeys.App_mgGenericTableAddError);
                                        String errorMessage = "VARADD_DB " + errorGenericTableAddError + " " + error.getError().getMessage();
                                        param.setErrorMessage(errorMessage);
                                    } else {
                                        if (!oGenTable.flush(error)) {
                                            String errorGenericTableFlushError = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError);
                                            String errorMessage = "VARADD_DB " + errorGenericTableFlushError + " " + error.getError().getMessage();
                                            param.setErrorMessage(errorMessage);
                                        } else {
                                            param.setReturnValue("1");
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                String errorGenericTableNewRowError = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableNewRowError", SwingLanguageKeys.App_mgGenericTableNewRowError);
                                String errorMessage = "VARADD_DB " + errorGenericTableNewRowError;
                                param.setErrorMessage(errorMessage);
                            }

                            oGenTable.release();
                        }
                    } else {
                        Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionDBTOOLS_IMAGERESIZE()} compressed data is null");
                    }
                } else {
                    Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionDBTOOLS_IMAGERESIZE()} bitmap is null");
                }
            } else {
                Log.e("SwingMobile","[SwingScriptFunctionProcessor]{functionDBTOOLS_IMAGERESIZE()} blob is null");
            }
        } else {
            param.setErrorMessage("DBTOOLS_IMAGERESIZE args");
        }
    }

    public void functionFILE_TO_DB(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        boolean bReturn = false;
        if ((param.getArgFunction().size() == 4))
        {
            String table = param.getArgFunction().get(0);
            String columnName = param.getArgFunction().get(1);
            String columnValue = param.getArgFunction().get(2);
            String filePath = param.getArgFunction().get(3);

            try
            {
                if(SwingFile.fileExists(filePath)) {
                    byte[] allBytes = SwingFile.fileToData(filePath);
                    if (allBytes != null && allBytes.length > 0) {
                        int maxSize = SwingConvert.stringToInteger(this.appliData.getDbVariables().variableValueWithCode("mobileDbFromFileMaxSize"), 512);
                        if (allBytes.length < (maxSize*1024)) {
                            SwingDbGenericTable oGenTable = new SwingDbGenericTable(
                                this.database, this.appliData.getBaseUserData().getDeviceId(), this.appliData.getBaseUserData().getCompanyID(), table, this.appliData.getActivity());
                            if (oGenTable.createMainTable()) {
                                if (oGenTable.fillWithColumnName(SwingConvert.dataTableNameToPrimaryKeyName(table), columnValue)) {
                                    if (oGenTable.getTable() != null) {
                                        if (oGenTable.getTable().rows.size() == 1) {
                                            SwingDataRow dr = oGenTable.getTable().firstRow();
                                            dr.setFieldValueByName(columnName, allBytes);
                                            if (oGenTable.updateRow(dr)) {
                                                if (oGenTable.flush()) {
                                                    bReturn = true;
                                                } else {
                                                    Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB} Error while flushing row");
                                                    param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "Error while flushing row", ""));
                                                }
                                            } else {
                                                Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB} Error while updating row");
                                                param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "Error while updating row", ""));
                                            }
                                        } else {
                                            Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB} No row in generic table");
                                            param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "No row in generic table", ""));
                                        }
                                    } else {
                                        Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB} Error while filling generic table");
                                        param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "Error while filling generic table", ""));
                                    }
                                } else {
                                    Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB} Error while filling generic table");
                                    param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "Error while filling generic table", ""));
                                }
                            } else {
                                Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB} Error while creating main table");
                                param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "Error while creating main table", ""));
                            }
                        } else {
                            Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB} File is too big");
                            param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "File is too big", String.format("file size %d ko, max size %d ko", allBytes.length / 1024, maxSize)));
                        }
                    } else {
                        Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB} File is empty");
                        param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "File is empty", ""));
                    }
                } else {
                    Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB} File not found");
                    param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "File not found", ""));
                }
            } catch (Exception e) {
                bReturn = false;
                Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB}", e);
                param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "Error while updating row", e.getLocalizedMessage()));
            }
            param.setReturnValue(bReturn ? "1" : "0");
        }
        else
        {
            param.setErrorMessage("FILE_TO_DB args");
        }
    }

    public void functionSYSTEM_IDLETIMER_DISABLED(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1)
        {
            this.appliData.getActivity().runOnUiThread(new SwingParametrizedRunnable(new SwingScriptFunctionParam(param))
            {
                @Override
                public void run()
                {
                    try {
                        String flag = ((SwingScriptFunctionParam)data[0]).getArgFunction().get(0);
                        SwingDeviceInfo.deviceIdleTimerDisabled("1".equals(flag), appliData.getActivity());
                    } catch (Exception e) {
                        debug.addDebug("Script", "ScriptFunctionProcessor", "SYSTEM_IDLETIMER_DISABLED",
                                SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                        e.printStackTrace();
                    }
                }
            });
        } else
        {
            param.setErrorMessage("SYSTEM_IDLETIMER_DISABLED args");
        }
    }

    public void functionMD5(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 1)
        {
            String value = param.getArgFunction().get(0);
            String digest = SwingConvert.stringToMD5HashString(value);
            param.setReturnValue(digest);
        }
        else
            param.setErrorMessage("MD5 args");
    }

    public void functionDISKSPACE_TOTAL(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 0)
        {
            String diskspace = SwingDeviceInfo.getTotalDiskSpace();
            param.setReturnValue(diskspace);
        }
        else
            param.setErrorMessage("DISKSPACE_TOTAL args");
    }

    public void functionDISKSPACE_AVAILABLE(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 0)
        {
            String diskspaceFree = SwingDeviceInfo.getAvailableDiskSpace();
            param.setReturnValue(diskspaceFree);
        }
        else
            param.setErrorMessage("DISKSPACE_AVAILABLE args");
    }

    public void functionAPPLICATION_UPDATE(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 0)
        {
            String sql = SwingMobileApplication.swingV4
                ? "SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable = 'mobileApplicationUpdateUrl'"
                : "SELECT valeurVariable AS value FROM sw_data_variable WHERE codeVariable = 'mobileApplicationUpdateUrl'";
            SwingDatabaseQuery query = this.database.databaseQueryFactoryWithQuery(sql);
            String otaURL = query.executeScalarQuery("");
            query.closeQuery();
            if (otaURL.length() == 0) {
                if (SwingMobileApplication.swingV4) {
                    String playerChannel = appliData.getDatabase().executeScalarQueryWithString("SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable = 'playerChannel'");
                    otaURL = "https://apps2.vendor.example/Version/Upgrade?solution=%solution%&platform=ANDROID&CompanyCode=%code%&channel=%channel%";
                    otaURL = otaURL.replace("%channel%", (playerChannel == null || playerChannel.length() == 0) ? "Release" : playerChannel);
                } else
                    otaURL = "http://apps.vendor.example/redir.aspx?platform=Android&solution=%solution%&code=%code%";
            }
            final String applicationUrlFN = otaURL.replace("%code%", this.appliData.getBaseUserData().getCompanyCode()).replace("%solution%", this.appliData.getApplication().getApplicationSolution());
            this.appliData.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    functionAPPLICATION_UPDATE_ASYNC application_update_async = new functionAPPLICATION_UPDATE_ASYNC();
                    application_update_async.execute(applicationUrlFN);
                }
            });
        }
        else
            param.setErrorMessage("APPLICATION_UPDATE args");
    }

    @Override
    public void unlockCurrentScriptThread() {
        this._unlockCurrentScriptThread();
    }

    public void functionAPPLICATION_SETLANGUAGE(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == 1)
        {
            String language = param.getArgFunction().get(0);

            final String sql = SwingMobileApplication.swingV4
                    ? "SELECT COUNT(*) FROM sw_data_conftranslation WHERE codeconftranslation = ?"
                    : "SELECT COUNT(*) FROM sw_data_formtraduction WHERE codeFormtraduction = ?";
            SwingDatabaseQuery query = this.database.databaseQueryFactoryWithQuery(sql, language);
            boolean bLanguageExists = SwingConvert.stringToBoolean(query.executeScalarQuery("0"));
            query.closeQuery();

            if (bLanguageExists)
            {
                //language exists in the database

                //set the language globally
                SwingLanguage.getInstance().setCodeLanguage(language);

                //store the language in the user data and the application params
                this.appliData.getBaseUserData().setCodeLanguage(language);
                this.appliData.getApplication().getApplicationParams().setParamWithCode("Main.UserLanguage", language);
                this.appliData.getApplication().getApplicationParams().updateFile();

                param.setReturnValue("1");
            } else
            {
                String errorLanguageNotFound = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgLanguageNotFound", SwingLanguageKeys.App_mgLanguageNotFound);
                String errorMessage = String.format("APPLICATION_SETLANGUAGE\n-----\n%s", errorLanguageNotFound);
                param.setErrorMessage(errorMessage);
                param.setReturnValue("0");
            }
        } else
        {
            param.setErrorMessage("APPLICATION_SETLANGUAGE args");
        }

    }

    public void functionAPPLICATION_SETSCRIPT_ONBECOMEACTIVE(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1)
        {
            String scriptToRun = param.getArgFunction().get(0);
            this.appliData.getApplication().setScriptCodeOnApplicationBecomeActive(scriptToRun);
        } else
            param.setErrorMessage("APPLICATION_SETSCRIPT_ONBECOMEACTIVE args");
    }

    /**
     * Runnable that carries the parameters it is run with
     */
    public abstract class SwingParametrizedRunnable implements Runnable {
        protected Object[] data;

        public SwingParametrizedRunnable(Object... parametrizedData) {
            this.data = parametrizedData;
        }

        abstract public void run();
    }
	//endregion
}
