package oblaVex.swingScript;
import android.os.Build;
import android.print.PdfConverter;
import android.print.PrintAttributes;
import android.util.Log;

import androidx.core.util.Pair;
import com.google.gson.GsonBuilder;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobileengine.SwingMobileAutoStart;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingAppliParameters;
import swingMain.formsv4.SwingMobileMainActivity_v4;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingApplication.SwingApplicationList;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingNavigationController.SwingNavigationIcon;
import oblaVex.swingScript.models.SwingDbIdUsed;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

/**
 * Handles script functions. Each handler reads its arguments from getArgFunction() and sets the
 * return type first. On a wrong argument count it sets an error message named after the function.
 * Values are returned as strings, with booleans as "1" and "0".
 */
public class SwingScriptFunctionProcessor implements SwingControlEditionListener, SwingStudioPlayerPopoverListener, SwingBarcodeScannerManagerListener, SwingScriptThreadListener, SwingShellIntentEventListener, SwingAudioRecordDialogListener
{
    private SwingAppliData appliData;

    private SwingDatabase database;

    // region APPLICATION

    public void functionAPPLICATION_SETSCRIPT_ONEXIT(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1)
        {
            String scriptCode = param.getArgFunction().get(0);
            appliData.getApplication().setScriptCodeOnApplicationOnExit(scriptCode);
        }
        else
        {
            param.setErrorMessage("APPLICATION_SETSCRIPT_ONEXIT args");
        }
    }

    public void functionAPPLICATION_SETPARAMETER(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 2)
        {
            String parameterName = param.getArgFunction().get(0);
            String parameterValue = param.getArgFunction().get(1);
            SwingMobileApplication.setParameter(parameterName, parameterValue);
        }
        else
        {
            param.setErrorMessage("APPLICATION_SETPARAMETER args");
        }
    }

    public void functionAPPLICATION_SETTHEME(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        boolean res = false;
        if (param.getArgFunction().size() == 1)
        {
            res = appliData.getUITheme().setFormThemeCode(param.getArgFunction().get(0));
        }
        else if (param.getArgFunction().size() == 2)
        {
            res = appliData.getUITheme().setFormThemeCode(param.getArgFunction().get(0), param.getArgFunction().get(1));
        }
        else
        {
            param.setErrorMessage("APPLICATION_SETTHEME args");
        }

        // A wrong argument count also returns "0" alongside the error message.
        param.setReturnValue(res ? "1" : "0");
    }

    public void functionAPPLICATION_SETSCRIPT_ONURL(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1)
        {
            String scriptCode = param.getArgFunction().get(0);
            SwingMobileApplication.setSchemeUrlScriptCode(scriptCode);
        }
        else
        {
            param.setErrorMessage("APPLICATION_SETSCRIPT_ONURL args");
        }
    }

    public void functionAPPLICATION_GETPARAMETER(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 1)
        {
            String parameterName = param.getArgFunction().get(0);
            param.setReturnValue(SwingMobileApplication.getStringParameter(parameterName));
        }
        else
        {
            param.setErrorMessage("APPLICATION_GETPARAMETER args");
        }
    }

    public void functionAPPLICATION_SETCOMPANY_BYID(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        boolean res = true;
        if (param.getArgFunction().size() == 1)
        {
            // Sets the code, ID and name of the current user's company from the first matching
            // row; a missing name becomes "". The result is "1" on a match and "0" otherwise. On a
            // wrong argument count no value is set.
            String requete = "SELECT company_ID, companyCode, name FROM sw_sys_company WHERE company_ID = ?";
            SwingDatabaseQuery databaseQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(requete, param.getArgFunction().get(0));
            if (databaseQuery.fetchQuery())
            {
                appliData.getBaseUserData().setCompanyCode(databaseQuery.fieldValueAsStringByName("companyCode"));
                appliData.getBaseUserData().setCompanyID(databaseQuery.fieldValueAsIntegerByName("company_ID"));
                appliData.getBaseUserData().setCompanyName(databaseQuery.fieldValueAsStringByName("name", ""));
            }
            else
            {
                res = false;
            }

            param.setReturnValue(res ? "1" : "0");
        }
        else
        {
            param.setErrorMessage("APPLICATION_SETCOMPANY_BYID args");
        }
    }

    public void functionAPPLICATION_SETCOMPANY_BYCODE(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        boolean res = true;
        if (param.getArgFunction().size() == 1)
        {
            // LIKE makes % and _ in the code act as wildcards. Only the first fetched row is used,
            // so a pattern matching several companies selects whichever comes first.
            String requete = "SELECT company_ID, companyCode, name FROM sw_sys_company WHERE companyCode LIKE ?";
            SwingDatabaseQuery databaseQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(requete, param.getArgFunction().get(0));
            if (databaseQuery.fetchQuery())
            {
                appliData.getBaseUserData().setCompanyCode(databaseQuery.fieldValueAsStringByName("companyCode"));
                appliData.getBaseUserData().setCompanyID(databaseQuery.fieldValueAsIntegerByName("company_ID"));
                appliData.getBaseUserData().setCompanyName(databaseQuery.fieldValueAsStringByName("name", ""));
            }
            else
            {
                res = false;
            }

            param.setReturnValue(res ? "1" : "0");
        }
        else
        {
            param.setErrorMessage("APPLICATION_SETCOMPANY_BYCODE args");
        }
    }
    // endregion APPLICATION

    // region ANDROID
    public void functionWRITE_CONSOLE(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1)
        {
            Log.i("SwingMobile", "[SwingScriptFunctionProcessor]{functionWRITE_CONSOLE} : " + param.getArgFunction().get(0));
        }
        else
        {
            param.setErrorMessage("WRITE_CONSOLE args");
        }
    }

    private int mmToInchMils(int mm)
    {
        // Converts millimetres to thousandths of an inch, the unit PrintAttributes uses for media
        // size and margins: mm * 1000 / 25.4. The cast truncates instead of rounding, so 210 mm
        // gives 8267 and 297 mm gives 11692.
        return (int) (((double) mm) / 2.54 * 100);
    }

    public void functionHTML_TO_PDF(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 2 || param.getArgFunction().size() == 8)
        {
            String pdfFileName = param.getArgFunction().get(0);
            String html = param.getArgFunction().get(1);

            boolean res = false;
            // Below KitKat nothing is written and the result is "0".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                // With two arguments no attributes are built, and the converter receives null.
                PrintAttributes pdfPrintAttrs = null;

                if (param.getArgFunction().size() == 8)
                {
                    int pageWidth = SwingConvert.stringToInteger(param.getArgFunction().get(2));
                    int pageHeight = SwingConvert.stringToInteger(param.getArgFunction().get(3));
                    int marginLeft = SwingConvert.stringToInteger(param.getArgFunction().get(4));
                    int marginTop = SwingConvert.stringToInteger(param.getArgFunction().get(5));
                    int marginRight = SwingConvert.stringToInteger(param.getArgFunction().get(6));
                    int marginBottom = SwingConvert.stringToInteger(param.getArgFunction().get(7));

                    // Page size and margins arrive in millimetres as arguments 2 to 7 and are
                    // converted to mils. Colour mode and a 300 x 300 dpi resolution are fixed.
                    pdfPrintAttrs = new PrintAttributes.Builder()
                            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                            .setMediaSize(new PrintAttributes.MediaSize("weavy", "android", mmToInchMils(pageWidth), mmToInchMils(pageHeight)))
                            .setResolution(new PrintAttributes.Resolution("zooey", "print", 300, 300))
                            .setMinMargins(new PrintAttributes.Margins(mmToInchMils(marginLeft), mmToInchMils(marginTop), mmToInchMils(marginRight), mmToInchMils(marginBottom))).build();
                }

                PdfConverter converter = PdfConverter.getInstance();
                converter.setPdfPrintAttrs(pdfPrintAttrs);
                File pdfFile = new File(pdfFileName);
                res = converter.convert(appliData, html, pdfFile);
            }

            param.setReturnValue(res ? "1" : "0");
        }
        else
        {
            param.setErrorMessage("HTML_TO_PDF args");
        }
    }

    /**
     * Any exception while reading or copying is only printed. An unreadable input is then left out
     * of the result, and CONCAT_PDF still returns "1".
     */
    private void addDocument(PdfCopy pdfCopy, String fileName)
    {
        try
        {
            PdfReader pdfReader = new PdfReader(fileName);
            pdfCopy.addDocument(pdfReader);
            // The reader is freed from the copy after its pages are added, and only then closed.
            pdfCopy.freeReader(pdfReader);
            pdfReader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void functionCONCAT_PDF(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 3)
        {
            String resultFileName = param.getArgFunction().get(0);
            String filename1 = param.getArgFunction().get(1);
            String filename2 = param.getArgFunction().get(2);

            boolean res = false;
            try
            {
                Document document = new Document();
                // The output file is created before either input is read. The document must be
                // open before pages are added, and close() finishes the merged file. Pages of
                // filename1 come before those of filename2.
                PdfCopy pdfCopy = new PdfCopy(document, new FileOutputStream(resultFileName));
                document.open();
                addDocument(pdfCopy, filename1);
                addDocument(pdfCopy, filename2);
                document.close();
                res = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            param.setReturnValue(res ? "1" : "0");
        }
        else
        {
            param.setErrorMessage("CONCAT_PDF args");
        }
    }

    // endregion

    // region CODE
    public void functionGET_CONFIG_ALIAS(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 1)
        {
            // Aliases are stored with a leading "@", so scripts pass the bare name: "X" is looked
            // up as "@X".
            String configAlias = "@" + param.getArgFunction().get(0);
            param.setReturnValue(SwingMobileApplication.configAlias.Get(configAlias));
        }
        else
        {
            param.setErrorMessage("GET_CONFIG_ALIAS args");
        }
    }

    // region ICONS
    public void functionAPPLICATION_ICON_ADD(final SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 4)
        {
            String key = param.getArgFunction().get(0);
            String title = param.getArgFunction().get(1);
            String imageUrl = param.getArgFunction().get(2);
            String scriptCode = param.getArgFunction().get(3);

            final HashMap<String, SwingNavigationIcon> navigationIcons = appliData.getNavigationIcons();
            // An existing key is left unchanged, including its title, image and script. The menu
            // is rebuilt only when the map actually changed.
            if (!navigationIcons.containsKey(key))
            {
                SwingShellElement shellElement = new SwingShellElement("", appliData, false);
                shellElement.setElementData(key, title, scriptCode);
                navigationIcons.put(key, new SwingNavigationIcon(title, imageUrl, scriptCode, shellElement));
                final SwingShellSubView subView = param.getShellSubView();
                // initIconMenu works on views, so it runs on the UI thread through
                // SwingBlockingOnUIRunnable.
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener()
                {
                    public void onRunOnUIThread()
                    {
                        subView.initIconMenu();
                    }
                }).startOnUiAndWait();

            }
        }
        else
        {
            param.setErrorMessage("APPLICATION_ICON_ADD args");
        }
    }

    public void functionAPPLICATION_ICON_DELETE(final SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1)
        {
            String key = param.getArgFunction().get(0);
            final HashMap<String, SwingNavigationIcon> navigationIcons = appliData.getNavigationIcons();
            // Deleting an unknown key does nothing.
            if (navigationIcons.containsKey(key))
            {
                navigationIcons.remove(key);
                final SwingShellSubView subView = param.getShellSubView();
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener()
                {
                    public void onRunOnUIThread()
                    {
                        subView.initIconMenu();
                    }
                }).startOnUiAndWait();
            }
        }
        else
        {
            param.setErrorMessage("APPLICATION_ICON_DELETE args");
        }
    }
    // endregion

    public void functionAPPLICATION_ENSURE_EXISTS(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        boolean res = false;
        if (param.getArgFunction().size() == 2 || param.getArgFunction().size() == 3)
        {
            String companyCode = param.getArgFunction().get(0);
            String userName = param.getArgFunction().get(1);
            String userPassword = "";
            if(param.getArgFunction().size() == 3)
            {
                userPassword = param.getArgFunction().get(2);
            }

            // Requires the main activity to be a SwingMobileMainActivity_v4, otherwise the cast
            // fails.
            SwingApplicationList applicationList = ((SwingMobileMainActivity_v4) appliData.getMainActivity()).getApplicationList();
            SwingApplication application;
            boolean finded = false;

            for (int i = 0; i < applicationList.count(); i++)
            {
                application = applicationList.getList().get(i);
                // Entries match by company code and Main.UserName, both case-insensitive, and the
                // first match wins.
                if(application != null)
                {
                    if(application.getCompanyCode().equalsIgnoreCase(companyCode))
                    {
                        if(application.getApplicationParams().getParamWithCode("Main.UserName").equalsIgnoreCase(userName))
                        {
                            finded = true;
                            // For an existing entry the result is its Main.SynchroProcessCompleted
                            // flag. "1" therefore means the entry has finished synchronising, not
                            // merely that it exists.
                            res = SwingConvert.stringToBoolean(application.getApplicationParams().getParamWithCode("Main.SynchroProcessCompleted"));
                            break;
                        }
                    }
                }
            }

            // A newly created entry always returns "0". Its parameters file is written before the
            // application list is saved.
            if(!finded)
            {
                SwingApplication newApplication = applicationList.addApplicationWithCompanyCode(companyCode, SwingMobileApplication.getDefaultDeviceFormat(), null);
                SwingAppliParameters applicationParams = newApplication.getApplicationParams();
                applicationParams.setParamWithCode("Main.UserName", userName);

                // The password is stored, and remember-me turned on, only when a non-empty
                // password was given.
                if(userPassword.length() > 0)
                {
                    applicationParams.setParamWithCode("Main.UserPassword", userPassword);
                    applicationParams.setParamWithCode("Main.LoginRememberMe", "1");
                }

                applicationParams.updateFile();

                applicationList.saveToFile(appliData.getMainActivity());
            }

            param.setReturnValue(res ? "1" : "0");
        }
        else
        {
            param.setErrorMessage("APPLICATION_ENSURE_EXISTS args");
        }
    }


    // Args: companyCode [, userName]
    public void functionAPPLICATION_SWITCH(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1 || param.getArgFunction().size() == 2)
        {
            String companyCode = param.getArgFunction().get(0);
            String userName = "";

            if (param.getArgFunction().size() == 2)
            {
                userName = param.getArgFunction().get(1);
            }

            SwingApplicationList applicationList = ((SwingMobileMainActivity_v4) appliData.getMainActivity()).getApplicationList();
            boolean finded = false;
            SwingApplication application = null;
            for (int i = 0; i < applicationList.count(); i++)
            {
                application = applicationList.getList().get(i);
                if (application != null)
                {
                    if (application.getCompanyCode().equalsIgnoreCase(companyCode))
                    {
                        // An empty or omitted user name matches the first entry of the company,
                        // whatever its user.
                        if (userName.length() == 0 || application.getApplicationParams().getParamWithCode("Main.UserName").equalsIgnoreCase(userName))
                        {
                            finded = true;
                            if (finded) break;
                        }
                    }
                }
            }

            if (finded)
            {
                // The target id is recorded even when there is no listener. Only with a listener
                // are the auto-start project and credentials filled in, and they are set before
                // exitApplication(true) is called.
                SwingMobileApplication.switchApplicationId = application.getApplicationId();

                if (appliData.getListener() != null)
                {
                    SwingMobileApplication.autoStart = new SwingMobileAutoStart();
                    SwingMobileApplication.autoStart.setProject(companyCode);
                    SwingMobileApplication.autoStart.setLogin(application.getApplicationParams().getParamWithCode("Main.UserName"));
                    SwingMobileApplication.autoStart.setPassword(application.getApplicationParams().getParamWithCode("Main.UserPassword"));
                    SwingMobileApplication.autoStartEnabled = true;
                    SwingMobileApplication.applicationAllowAutoLogin = true;
                    appliData.getListener().exitApplication(true);
                }
            }

        }
        else
        {
            param.setErrorMessage("APPLICATION_SWITCH args");
        }
    }

    public void functionIS_DB_IDUSED(SwingScriptFunctionParam param)
    {
        // Same function under the alternate name.
        functionIS_DB_ID_USED(param);
    }

    public void functionIS_DB_ID_USED(SwingScriptFunctionParam param)
    {
        // Only the v4 engine supports this function. Otherwise the call ends with an error
        // message.
        if(SwingMobileApplication.swingV4)
        {
            //IS_DB_ID_USED("MetaTable", company_ID, [exclude tables in comma separated list], boAsResult)
            if(param.getArgFunction().size() >= 2 && param.getArgFunction().size() <= 4)
            {
                String tablesCode = param.getArgFunction().get(0);
                String companyIdValue = param.getArgFunction().get(1);
                String excludeTablesList = param.getArgFunction().size() >= 3 ? param.getArgFunction().get(2) : "";
                boolean asResult = SwingConvert.stringToBoolean(param.getArgFunction().size() >= 4 ? param.getArgFunction().get(3) : "0");

                // The return type depends on the fourth argument. When it converts to true, the
                // result is a JSON string of SwingDbIdUsed entries. Otherwise it is a number, "0"
                // or "1".
                if(asResult)
                {
                    param.setReturnType(SwingScriptKeywords.FIELD_STRING);
                }
                else
                {
                    param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
                    // The result is preset to "0". An exception, an empty metadata result or no
                    // referencing row therefore all report the id as unused.
                    param.setReturnValue("0");
                }

                try
                {
                    List<Pair<String, String>> tableAndColumnList = new ArrayList<>();
                    // Finds every column whose foreign key points at the given meta table, that
                    // is, every table and column that can hold its ids. The code is lowercased
                    // before binding so it can match lower(codeMetaTable).
                    String query = "SELECT mt.schemaTable, mc.schemaColumn " +
                            "FROM sw_sys_metaColumn AS mc " +
                            "INNER JOIN sw_sys_metaTable mt on mt.metaTable_ID = mc.metaTable_ID " +
                            "INNER JOIN sw_sys_metaTable mtfrom on mtfrom.metaTable_ID = mc.metaTable_ID_foreign " +
                            "WHERE lower(mtfrom.codeMetaTable) = ?";

                    // Each excluded name is trimmed and lowercased to compare against
                    // lower(mt.schemaTable). For example, "Orders, Items" becomes 'orders',
                    // 'items'.
                    if(excludeTablesList.length() > 0)
                    {
                        StringBuilder statusIds = new StringBuilder();
                        for(String iter : excludeTablesList.split(","))
                        {
                            if(statusIds.length() > 0) statusIds.append(", ");
                            // Quotes are doubled so a table name cannot end the SQL literal
                            statusIds.append("'").append(iter.trim().toLowerCase().replace("'", "''")).append("'");
                        }

                        query = "SELECT mt.schemaTable, mc.schemaColumn " +
                                "FROM sw_sys_metaColumn AS mc " +
                                "INNER JOIN sw_sys_metaTable mt on mt.metaTable_ID = mc.metaTable_ID " +
                                "INNER JOIN sw_sys_metaTable mtfrom on mtfrom.metaTable_ID = mc.metaTable_ID_foreign " +
                                "WHERE lower(mtfrom.codeMetaTable) = ? AND lower(mt.schemaTable) NOT IN (" + statusIds.toString() + ")";
                    }


                    SwingDataTable adapter = database.databaseQueryFactoryWithQuery(query, tablesCode.toLowerCase()).executeAdapterQuery();

                    if(adapter != null)
                    {
                        for (int i = 0; i < adapter.rows.size(); i++)
                        {
                            tableAndColumnList.add(new Pair<>(adapter.rows.get(i).fieldValueAsStringAtIndex(0), adapter.rows.get(i).fieldValueAsStringAtIndex(1)));
                        }
                    }

                    if(!asResult)
                    {
                        for(Pair<String, String> item : tableAndColumnList)
                        {
                            // Table and column names come from the metadata rows and are
                            // concatenated into the SQL, because identifiers cannot be bound as
                            // parameters. Only the id value is bound. LIMIT 1 lets the lookup stop
                            // at the first referencing row.
                            SwingDatabaseQuery query2 = database.databaseQueryFactoryWithQuery("SELECT 1 FROM " + item.first +" WHERE "+ item.second + " = ? LIMIT 1", companyIdValue);
                            String count = query2.executeScalarQuery("");
                            // Any scalar other than "1", including no row at all, means this table
                            // does not reference the id. The first hit returns "1" and skips the
                            // remaining tables.
                            if(count != null && count.contentEquals("1"))
                            {
                                param.setReturnValue("1");
                                return;
                            }
                        }
                    }
                    else
                    {
                        List<SwingDbIdUsed> dbIdUsedList = new ArrayList<>();
                        for(Pair<String, String> item : tableAndColumnList)
                        {
                            // Unlike the number mode, every table is counted in full. Only tables
                            // with at least one row are listed, so an id with no references yields
                            // an empty JSON array.
                            SwingDatabaseQuery query2 = database.databaseQueryFactoryWithQuery("SELECT count(*) FROM " + item.first +" WHERE "+ item.second + " = ?", companyIdValue);
                            long recordCount = SwingConvert.stringToLong(query2.executeScalarQuery(""));
                            if(recordCount > 0)
                            {
                                dbIdUsedList.add(new SwingDbIdUsed(item.first, item.second, recordCount));
                            }
                        }

                        String jsonArray = new GsonBuilder().create().toJson(dbIdUsedList);
                        param.setReturnValue(jsonArray);
                    }


                }
                catch (Exception e)
                {
                    // On failure the JSON mode leaves the return value unset, while the number
                    // mode keeps the preset "0".
                    e.printStackTrace();
                }
            }
            else
            {
                param.setErrorMessage("IS_DB_ID_USED args");
            }
        }
        else
        {
            param.setErrorMessage("IS_DB_ID_USED not implemented in v3");
        }
    }
    // endregion CODE
}
