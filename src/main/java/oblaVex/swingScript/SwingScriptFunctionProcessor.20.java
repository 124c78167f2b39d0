package oblaVex.swingScript;
import android.graphics.Color;
import java.util.ArrayList;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.forms.swingShellProgressView.SwingShellProgressView;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayColumnDefinition;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUniSearchExtendedTagData;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

/**
 * Runs script functions one method per keyword. Each method sets its return type first, then
 * checks the argument count. On a wrong count it sets "<NAME> args" as the error message and calls
 * nothing else.
 */
public class SwingScriptFunctionProcessor implements SwingStudioPlayerPopoverListener, SwingControlEditionListener, SwingScriptThreadListener, SwingBarcodeScannerManagerListener, SwingShellIntentEventListener, SwingAudioRecordDialogListener {

    /**
     * A single field shared by all export functions. Each export call replaces the view created by
     * the previous one.
     */
    private SwingShellProgressView progressView;
    private SwingAppliData appliData;
    private SwingDatabase database;


    public void functionSHELL_UNISEARCH_EXPORT(SwingScriptFunctionParam param) {

        // Set before the argument check, so the caller sees a number type even when the call
        // fails.
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        ArrayList<String> args = param.getArgFunction();
        int num=args.size();

        // SHELL_UNISEARCH_EXPORT(FILENAME, CSV_WITH_HEADER, CSV_FIELDSEPARATOR, CSV_TEXTDELIMITER, CSV_DECIMALSEPARATOR CSV_LINESEPARATOR, CSV_DATEFORMAT, CSV_NUMBERFORMAT, CSV_EXPORT_HIDDEN_COLUMNS)
        if ((num>=1 && num<=3) || (num>=6 && num<=10)) {
            progressView = SwingShellProgressView.newInstance(SwingLanguage.getInstance().getTextWithKey("SwingScriptFunctionProcessor_mgCSVExport", SwingLanguageKeys.App_CSVExport), SwingLanguage.getInstance().getTextWithKey("SwingScriptFunctionProcessor_mgCSVExportSearchingData", SwingLanguageKeys.App_SearchingData));
            // The fragment tag here is "swing_progressview", while the other export functions use
            // "progress_dialog".
            progressView.show(appliData.getActivity().getSupportFragmentManager(), "swing_progressview");

            boolean return_file = false;
            String fileName = args.get(0);
            // A header row is written unless a second argument turns it off. Hidden columns are
            // off and the row count is returned unless later arguments say otherwise.
            boolean cvsWithHeader = num>1 ? SwingConvert.stringToBoolean(args.get(1)) : true;
            String csvFieldSeparator = num>2 ? args.get(2) : null;
            String csvTextDelimiter = num>3 ? args.get(3) : null;
            String csvDecimalSeparator = num>4 ? args.get(4) : null;
            String csvLineSeparator = num>5 ? args.get(5) : null;
            String csvDateFormat = num>6 ? args.get(6) : null;
            String csvNumberFormat = num>7 ? args.get(7) : null;
            boolean csvExportHiddenColumns = num>8 ? SwingConvert.stringToBoolean(args.get(8)) : false;
            // Only a tenth argument equal to "filePath", ignoring case, switches the result from
            // the row count to the file name. Any other text keeps the row count.
            if (num>9)    return_file = args.get(9).equalsIgnoreCase("filePath");

            ArrayList<SwingUniSearchDisplayColumnDefinition> array = appliData.getShell().uniSearchColumnDefinition(param.getShellSubView());
            ArrayList<SwingUniSearchDisplayColumnDefinition> columns = new ArrayList<SwingUniSearchDisplayColumnDefinition>();
            for (SwingUniSearchDisplayColumnDefinition item : array) {
                // Columns with a width of zero or less are left out of the list handed to the
                // exporter. Hidden columns still depend on csvExportHiddenColumns in the exporter.
                if (item.getColumnWidth() > 0) columns.add(item);
            }

            SwingDataTable dataTable = appliData.getShell().uniSearchDataTable(param.getShellSubView());

            if (dataTable !=null && progressView!=null)
                appliData.getActivity().runOnUiThread(()-> progressView.setTextStatus(SwingLanguage.getInstance().getTextWithKey("SwingScriptFunctionProcessor_mgCSVExportCreatingFile", SwingLanguageKeys.App_GenerateFile)));

            if (dataTable!=null) {
                try {
                    boolean result = SwingCsvExporter.exportToCsvFile(dataTable, fileName, cvsWithHeader, csvFieldSeparator, csvTextDelimiter, csvDecimalSeparator, csvLineSeparator, csvDateFormat, csvNumberFormat, appliData, columns, csvExportHiddenColumns);
                    // The result is set only when the exporter reports success. On a false result,
                    // neither a return value nor an error message is set. The count is taken from
                    // dataTable.rows, so 250 rows give "250" whatever columns were exported.
                    if (result) param.setReturnValue(!return_file ? SwingConvert.integerToString(dataTable.rows.size()) : fileName);
                } catch (Exception e) {
                    // Exporter failures are reported with the function name and a separator line
                    // in front of the short exception text, rather than thrown to the script.
                    param.setErrorMessage("SHELL_UNISEARCH_EXPORT\r\n-----\r\n"+ SwingDebug.getExceptionShortMsg(e));
                }
            }
            else {
                param.setErrorMessage("SHELL_UNISEARCH_EXPORT\r\n-----\r\nDataTable is null");
            }

            // Reached after both the success and the error paths, so the dialog opened above is
            // closed for every accepted argument count.
            progressView.dismiss();

        }
        else {
            param.setErrorMessage("SHELL_UNISEARCH_EXPORT args");
        }

    }

    public void functionUNISEARCH_EXPORT(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        ArrayList<String> args = param.getArgFunction();
        int num=args.size();

        // UNISEARCH_EXPORT(SUBVIEW, FILENAME, CSV_WITH_HEADER, CSV_FIELDSEPARATOR, CSV_TEXTDELIMITER, CSV_DECIMALSEPARATOR CSV_LINESEPARATOR, CSV_DATEFORMAT, CSV_NUMBERFORMAT, CSV_EXPORT_HIDDEN_COLUMNS)
        if ((num>=2 && num<=4) || (num>=7 && num<=11)) {
            // Without a studio player nothing is exported and the "DataTable is null" message is
            // reported, even though no table was looked up.
            if (param.getStudioPlayer()!=null) {
                progressView = SwingShellProgressView.newInstance(SwingLanguage.getInstance().getTextWithKey("SwingScriptFunctionProcessor_mgCSVExport", SwingLanguageKeys.App_CSVExport), SwingLanguage.getInstance().getTextWithKey("SwingScriptFunctionProcessor_mgCSVExportSearchingData", SwingLanguageKeys.App_SearchingData));
                progressView.show(appliData.getActivity().getSupportFragmentManager(), "progress_dialog");

                boolean return_file = false;
                String subView = args.get(0);
                String fileName = args.get(1);
                boolean cvsWithHeader = num>2 ? SwingConvert.stringToBoolean(args.get(2)) : true;
                String csvFieldSeparator = num>3 ? args.get(3) : null;
                String csvTextDelimiter = num>4 ? args.get(4) : null;
                String csvDecimalSeparator = num>5 ? args.get(5) : null;
                String csvLineSeparator = num>6 ? args.get(6) : null;
                String csvDateFormat = num>7 ? args.get(7) : null;
                String csvNumberFormat = num>8 ? args.get(8) : null;
                boolean csvExportHiddenColumns = num>9 ? SwingConvert.stringToBoolean(args.get(9)) : false;
                if (num>10)    return_file = args.get(10).equalsIgnoreCase("filePath");

                ArrayList<SwingUniSearchDisplayColumnDefinition> array = param.getStudioPlayer().uniSearchColumnDefinition(subView);
                ArrayList<SwingUniSearchDisplayColumnDefinition> columns = new ArrayList<SwingUniSearchDisplayColumnDefinition>();
                for (SwingUniSearchDisplayColumnDefinition item : array) {
                    if (item.getColumnWidth() > 0) columns.add(item);
                }

                SwingDataTable dataTable = param.getStudioPlayer().uniSearchDataTable(subView);

                if (dataTable !=null && progressView!=null)
                    appliData.getActivity().runOnUiThread(()-> progressView.setTextStatus(SwingLanguage.getInstance().getTextWithKey("SwingScriptFunctionProcessor_mgCSVExportCreatingFile", SwingLanguageKeys.App_GenerateFile)));

                try {
                    boolean result = SwingCsvExporter.exportToCsvFile(dataTable, fileName, cvsWithHeader, csvFieldSeparator, csvTextDelimiter, csvDecimalSeparator, csvLineSeparator, csvDateFormat, csvNumberFormat, appliData, columns, csvExportHiddenColumns);
                    if (result) param.setReturnValue(!return_file ? SwingConvert.integerToString(dataTable.rows.size()) : fileName);
                } catch (Exception e) {
                    param.setErrorMessage("UNISEARCH_EXPORT\r\n-----\r\n"+ SwingDebug.getExceptionShortMsg(e));
                }

            }
            else {
                param.setErrorMessage("UNISEARCH_EXPORT\r\n-----\r\nDataTable is null");
            }
            // Reached whether or not a studio player was present or the export threw.
            if (progressView!=null) progressView.dismiss();
        }
        else {
            param.setErrorMessage("UNISEARCH_EXPORT args");
        }
    }

    public void functionSQL_TO_CSV(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        ArrayList<String> args = param.getArgFunction();
        int num=args.size();

        // SQL_TO_CSV(FILENAME, SQL_QUERY, CSV_WITH_HEADER, CSV_FIELDSEPARATOR, CSV_TEXTDELIMITER, CSV_DECIMALSEPARATOR CSV_LINESEPARATOR, CSV_DATEFORMAT, CSV_NUMBERFORMAT)
        if ((num==2 || num==3 || num==4) || (num>=7 && num<=9)) {
            if (param.getStudioPlayer()!=null) {

                progressView = SwingShellProgressView.newInstance(SwingLanguage.getInstance().getTextWithKey("SwingScriptFunctionProcessor_mgCSVExport", SwingLanguageKeys.App_CSVExport), SwingLanguage.getInstance().getTextWithKey("SwingScriptFunctionProcessor_mgCSVExportSearchingData", SwingLanguageKeys.App_SearchingData));
                progressView.show(appliData.getActivity().getSupportFragmentManager(), "progress_dialog");

                String fileName = args.get(0);
                String query = args.get(1);
                boolean cvsWithHeader = num>2 ? SwingConvert.stringToBoolean(args.get(2)) : true;
                String csvFieldSeparator = num>3 ? args.get(3) : null;
                String csvTextDelimiter = num>4 ? args.get(4) : null;
                String csvDecimalSeparator = num>5 ? args.get(5) : null;
                String csvLineSeparator = num>6 ? args.get(6) : null;
                String csvDateFormat = num>7 ? args.get(7) : null;
                String csvNumberFormat = num>8 ? args.get(8) : null;

                // The query is built from the database field, while UNISEARCH_EXCOLS_ADD uses
                // appliData.getDatabase().
                SwingDatabaseQuery dbQuery = database.databaseQueryFactoryWithQuery(query);
                SwingDataTable dataTable = dbQuery.executeAdapterQuery();
                // Language prefixes in the query result are translated before export, so the CSV
                // receives the translated values.
                dataTable.translateLngPrefix();

                if (dataTable !=null && progressView!=null)
                    appliData.getActivity().runOnUiThread(()-> progressView.setTextStatus(SwingLanguage.getInstance().getTextWithKey("SwingScriptFunctionProcessor_mgCSVExportCreatingFile", SwingLanguageKeys.App_GenerateFile)));

                try {
                    // No column definition list is passed and hidden-column export is off. What
                    // gets written then depends only on the query result and the exporter.
                    boolean result = SwingCsvExporter.exportToCsvFile(dataTable, fileName, cvsWithHeader, csvFieldSeparator, csvTextDelimiter, csvDecimalSeparator, csvLineSeparator, csvDateFormat, csvNumberFormat, appliData, null, false);
                    if (result) param.setReturnValue(fileName);
                } catch (Exception e) {
                    param.setErrorMessage("SQL_TO_CSV\r\n-----\r\n"+ SwingDebug.getExceptionShortMsg(e));
                }

            }
            else {
                param.setErrorMessage("SQL_TO_CSV\r\n-----\r\nDataTable is null");
            }
            if (progressView!=null) progressView.dismiss();
        }
        else {
            param.setErrorMessage("SQL_TO_CSV args");
        }
    }

    public void functionUNISEARCH_SETSELECTIONMODE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);

        // UNISEARCH_SETSELECTIONMODE(SUBVIEW, MODE)
        if (param.getArgFunction().size()==2) {
            if (param.getStudioPlayer()!=null) {
                String subView = param.getArgFunction().get(0);
                String mode = param.getArgFunction().get(1);
                param.getStudioPlayer().uniSearchSetSelectionMode(subView, mode);
            }
        }
        else {
            param.setErrorMessage("UNISEARCH_SETSELECTIONMODE args");
        }
    }

    public void functionSHELL_UNISEARCH_SETSELECTIONMODE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);

        // SHELL_UNISEARCH_SETSELECTIONMODE(MODE)
        if (param.getArgFunction().size()==1) {
                String mode = param.getArgFunction().get(0);
                // The shell variants take the sub view from param.getShellSubView() instead of
                // from an argument, so they need one argument fewer than the studio player
                // versions.
                appliData.getShell().uniSearchSetSelectionMode(param.getShellSubView(), mode);
            }
        else {
            param.setErrorMessage("SHELL_UNISEARCH_SETSELECTIONMODE args");
        }
    }

    public void functionUNISEARCH_EXCOLS_ADD(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.NONE);

        if (param.getArgFunction().size()==2 || param.getArgFunction().size()==3) {
            String subView = param.getArgFunction().get(0);
            String query = param.getArgFunction().get(1);
            // The height is 100 when the third argument is absent. The same 100 is handed to the
            // converter as its fallback value.
            int height = param.getArgFunction().size()==3 ? SwingConvert.stringToInteger(param.getArgFunction().get(2), 100) : 100;

            SwingDatabaseQuery dbQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(query);

            param.getStudioPlayer().unisearchAddExtendedColumns(subView, dbQuery, height);
        }
        else {
            param.setErrorMessage("UNISEARCH_EXCOLS_ADD args");
        }
    }

    public void functionUNISEARCH_EXCOLS_AUTOSIZE(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.NONE);

        if (param.getArgFunction().size()==1 || param.getArgFunction().size()==2) {
            String subView = param.getArgFunction().get(0);
            // Autosizing is switched on when the second argument is omitted.
            boolean autoSize = param.getArgFunction().size()==2 ? SwingConvert.stringToBoolean(param.getArgFunction().get(1)) : true;
            param.getStudioPlayer().uniSearchExtendedSetAutosizeColumns(subView, autoSize);
        }
        else {
            param.setErrorMessage("UNISEARCH_EXCOLS_AUTOSIZE args");
        }
    }

    public void functionUNISEARCH_EXCOLS_SETCELLTHEME(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.NONE);

        // Four or five arguments are accepted, but only the first four are read.
        if (param.getArgFunction().size()==4 || param.getArgFunction().size()==5) {
            String subView = param.getArgFunction().get(0);
            String columnID = param.getArgFunction().get(1);
            String rowID = param.getArgFunction().get(2);
            String themeName = param.getArgFunction().get(3);
            param.getStudioPlayer().uniSearchExtendedApplyCellTheme(subView, columnID, rowID, themeName);
        }
        else {
            param.setErrorMessage("UNISEARCH_EXCOLS_SETCELLTHEME args");
        }
    }

    public void functionUNISEARCH_EXCOLS_SETCELLBADGE(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.NONE);

        if (param.getArgFunction().size()==4) {
            String subView = param.getArgFunction().get(0);
            String columnID = param.getArgFunction().get(1);
            String rowID = param.getArgFunction().get(2);
            String badgeName = param.getArgFunction().get(3);
            param.getStudioPlayer().uniSearchExtendedSetBadge(subView, columnID, rowID, badgeName);
        }
        else {
            param.setErrorMessage("UNISEARCH_EXCOLS_SETCELLBADGE args");
        }
    }

    public void functionUNISEARCH_EXCOLS_ADDCELLTAG(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.NONE);

        // UNISEARCH_EXCOLS_ADDCELLTAG(SUBVIEW, COLUMNNAME, ROWID, TEXT, TEXTCOLOR, BACKGROUNDCOLOR, TAGNAME, TAGALIGN)
        if (param.getArgFunction().size()==7 || param.getArgFunction().size()==8) {
            String subView = param.getArgFunction().get(0);
            String columnID = param.getArgFunction().get(1);
            String rowID = param.getArgFunction().get(2);
            String text = param.getArgFunction().get(3);
            // Black text and a white background are the fallback colors handed to the converter.
            int textColor = SwingConvert.stringToUIColor(param.getArgFunction().get(4), Color.BLACK);
            int backgroundColor = SwingConvert.stringToUIColor(param.getArgFunction().get(5), Color.WHITE);
            String tagName = param.getArgFunction().get(6);

            // With seven arguments the tag is aligned LEFT.
            SwingUniSearchExtendedTagData.TagAlign align = param.getArgFunction().size()==8 ? SwingConvert.stringToExtendedTagAlign(param.getArgFunction().get(7)) : SwingUniSearchExtendedTagData.TagAlign.LEFT;

            SwingUniSearchExtendedTagData tagData = new SwingUniSearchExtendedTagData(text, tagName, textColor, backgroundColor, align);

            param.getStudioPlayer().uniSearchExtendedAddTag(subView, columnID, rowID, tagData);
        }
        else {
            param.setErrorMessage("UNISEARCH_EXCOLS_ADDCELLTAG args");
        }
    }

    public void functionUNISEARCH_EXCOLS_CELLTAGEXISTS(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (param.getArgFunction().size()==2) {
            String subView = param.getArgFunction().get(0);
            String rowID = param.getArgFunction().get(1);
            boolean exists = param.getStudioPlayer().uniSearchExtendedTagExists(subView, rowID);
            // The boolean is returned as "1" or "0" because the declared type is a number.
            param.setReturnValue(exists ? "1" : "0");
        }
        else {
            param.setErrorMessage("UNISEARCH_EXCOLS_CELLTAGEXISTS args");
        }
    }

    public void functionUNISEARCH_EXCOLS_REMOVECELLTAG(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.NONE);

        if (param.getArgFunction().size()==2) {
            String subView = param.getArgFunction().get(0);
            String rowID = param.getArgFunction().get(1);
            param.getStudioPlayer().uniSearchExtendedRemoveTag(subView, rowID);
        }
        else {
            param.setErrorMessage("UNISEARCH_EXCOLS_REMOVECELLTAG args");
        }
    }

    public void functionUNISEARCH_EXCOLS_CLEARCELLTAGS(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.NONE);

        if (param.getArgFunction().size()==3) {
            String subView = param.getArgFunction().get(0);
            String columnID = param.getArgFunction().get(1);
            String rowID = param.getArgFunction().get(2);
            param.getStudioPlayer().uniSearchExtendedClearTags(subView, columnID, rowID);
        }
        else {
            param.setErrorMessage("UNISEARCH_EXCOLS_CLEARCELLTAGS args");
        }
    }

    public void functionUNISEARCH_SELECTEDVALUE(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        // One or three arguments only, so two are rejected. With one argument, both column and row
        // are passed as null.
        if (param.getArgFunction().size()==1 || param.getArgFunction().size()==3) {
            String subView = param.getArgFunction().get(0);
            // Column and row come from positions 1 and 2 only when all three arguments are
            // present.
            String columnID = param.getArgFunction().size()==3 ? param.getArgFunction().get(1) : null;
            String rowID = param.getArgFunction().size()==3 ? param.getArgFunction().get(2) : null;
            String value = param.getStudioPlayer().uniSearchExtendedGetSelectedValue(subView, columnID, rowID);
            param.setReturnValue(value);
        }
        else {
            param.setErrorMessage("UNISEARCH_SELECTEDVALUE args");
        }
    }

    public void functionUNISEARCH_CLEARSELECTION(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);

        // UNISEARCH_CLEARSELECTION(SUBVIEW)
        if (param.getArgFunction().size()==1) {
            String subView = param.getArgFunction().get(0);
            param.getStudioPlayer().uniSearchClearSelection(subView);
        }
        else {
            param.setErrorMessage("UNISEARCH_CLEARSELECTION args");
        }
    }

    public void functionSHELL_UNISEARCH_CLEARSELECTION(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);

        // SHELL_UNISEARCH_CLEARSELECTION()
        if (param.getArgFunction().size()==0) {
            // Takes no arguments at all; any argument makes the call fail.
            appliData.getShell().uniSearchClearSelection(param.getShellSubView());
        }
        else {
            param.setErrorMessage("SHELL_UNISEARCH_CLEARSELECTION args");
        }
    }

    public void functionUNISEARCH_SELECTCELL(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);

        // UNISEARCH_SELECTCELL(SUBVIEW, COLUMNNAME, ROWID)
        if (param.getArgFunction().size()==3) {
            String subView = param.getArgFunction().get(0);
            String columnID = param.getArgFunction().get(1);
            String rowID = param.getArgFunction().get(2);
            param.getStudioPlayer().uniSearchSelectCell(subView, columnID, rowID);
        }
        else {
            param.setErrorMessage("UNISEARCH_SELECTCELL args");
        }
    }

    public void functionUNISEARCH_STARTSEARCH(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        // UNISEARCH_STARTSEARCH(SUBVIEW, START)
        if (param.getArgFunction().size()==2) {
            String subView = param.getArgFunction().get(0);
            String start = param.getArgFunction().get(1);
            boolean result = param.getStudioPlayer().uniSearchStartSearch(subView, start);
            // The search result is returned as "1" or "0" because the declared type is a number.
            param.setReturnValue(result ? "1" : "0");
        }
        else {
            param.setErrorMessage("UNISEARCH_STARTSEARCH args");
        }
    }

    public void functionSHELL_UNISEARCH_STARTSEARCH(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        // SHELL_UNISEARCH_STARTSEARCH(START)
        if (param.getArgFunction().size()==1) {
            String start = param.getArgFunction().get(0);
            // Same result mapping as UNISEARCH_STARTSEARCH, but the sub view comes from the shell.
            boolean result = appliData.getShell().uniSearchStartSearch(param.getShellSubView(), start);
            param.setReturnValue(result ? "1" : "0");
        }
        else {
            param.setErrorMessage("SHELL_UNISEARCH_STARTSEARCH args");
        }
    }

    public void functionUNISEARCH_SETTHUMBNAILACTIONIMAGE(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (param.getArgFunction().size()==2) {
            String subView = param.getArgFunction().get(0);
            String imageName = param.getArgFunction().get(1);
            // "1" or "0" reports whether the image was applied.
            boolean result = param.getStudioPlayer().uniSearchSetThumbnailActionImage(subView, imageName);
            param.setReturnValue(result ? "1" : "0");
        }
        else {
            param.setErrorMessage("UNISEARCH_SETTHUMBNAILACTIONIMAGE args");
        }
    }

    public void functionSHELL_UNISEARCH_SETTHUMBNAILACTIONIMAGE(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (param.getArgFunction().size()==1) {
            String imageName = param.getArgFunction().get(0);
            boolean result = appliData.getShell().uniSearchSetThumbnailActionImage(param.getShellSubView(), imageName);
            param.setReturnValue(result ? "1" : "0");
        }
        else {
            param.setErrorMessage("SHELL_UNISEARCH_SETTHUMBNAILACTIONIMAGE args");
        }
    }

}
