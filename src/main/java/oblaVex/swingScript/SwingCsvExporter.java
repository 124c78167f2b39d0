/*
 * Writes a SwingDataTable to a CSV file, either with every data column of each row or with only
 * the columns listed in display definitions. exportToCsvFile turns the raw setting strings into a
 * separator, a quoting mode, in-field replacements, a per-field mask dictionary and a charset,
 * then passes them to one of the two export methods. Both export methods build the whole file in
 * memory and format each non-null field through getValueFromRowAndFormat and formatTextForCsv.
 * They post progress and dismissal to the UI thread and write the text in one call. Any exception,
 * including an empty table or an unknown charset name, ends in a message box and a false result.
 */
package oblaVex.swingScript;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellProgressView.SwingShellProgressView;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayColumnDefinition;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingCsvExporter {
    /**
     * Parses the settings and picks the export. With no separator setting the separator is ";",
     * and a literal backslash-t in the setting becomes a real tab, so the setting \t gives
     * tab-separated output. A null quote setting means no quoting, with "," and a space as the
     * in-field replacements. An empty quote setting means quoting, and any other value goes
     * through SwingConvert.stringToBoolean.
     */
    public static boolean exportToCsvFile(SwingDataTable dataTable, String filePath, boolean useTitle, String sepSetting, String quoteSetting, String localSepSetting, String lineBreakSetting, String maskSetting, String encodingSetting, SwingAppliData appliData, ArrayList<SwingUniSearchDisplayColumnDefinition> definitions, boolean isOnlyDisplayedColFormat) {
        boolean needQuote;
        String localSep;
        String lineBreak;
        HashMap<String, ArrayList<String>> maskDico;
        Charset encodingCharset;
        String separator = ";";
        if (sepSetting != null && !sepSetting.isEmpty()) {
            separator = sepSetting.replace("\\t", "\t");
        }
        if (quoteSetting == null) {
            needQuote = false;
            localSep = ",";
            lineBreak = " ";
        } else {
            if (quoteSetting.isEmpty()) {
                needQuote = true;
            } else {
                needQuote = SwingConvert.stringToBoolean(quoteSetting);
            }
            // Only unquoted output uses these replacements: localSep replaces separators found
            // inside values, and lineBreak replaces their line breaks. The line-break setting may
            // hold the escapes \t, \r and \n, which are turned into real characters here; an empty
            // or null setting gives a single space.
            if (!needQuote) {
                localSep = localSepSetting;
                if (lineBreakSetting != null && lineBreakSetting.length() > 0) {
                    String lineBreakTab = SwingStringEx.replace(lineBreakSetting, "\\t", "\t");
                    lineBreak = SwingStringEx.replace(SwingStringEx.replace(lineBreakTab, "\\r", "\r"), "\\n", "\n");
                } else {
                    lineBreak = " ";
                }
            } else {
                // Quoted output escapes by doubling quotes instead, so these two values are set
                // but formatTextForCsv returns before reading them.
                localSep = ",";
                lineBreak = " ";
            }
        }
        // Without a mask setting the dictionary stays null, and every field falls back to its
        // column data type in getValueFromRowAndFormat.
        if (maskSetting == null || maskSetting.isEmpty()) {
            maskDico = null;
        } else {
            maskDico = createMaskDictionary(maskSetting);
        }
        try {
            // An empty or null encoding means UTF-8. An unknown name makes Charset.forName throw,
            // and the catch below reports that and returns false.
            Charset defaultCharset = Charset.forName("UTF-8");
            if (encodingSetting == null || encodingSetting.isEmpty()) {
                encodingCharset = defaultCharset;
            } else {
                encodingCharset = Charset.forName(encodingSetting);
            }
            if (isOnlyDisplayedColFormat) {
                return exportOnlyDisplayedDataToCsvFile(dataTable, filePath, useTitle, separator, needQuote, localSep, lineBreak, maskDico, encodingCharset, appliData, definitions);
            }
            return exportDataTableToCsvFile(dataTable, filePath, useTitle, separator, needQuote, localSep, lineBreak, maskDico, encodingCharset, appliData);
        } catch (Exception e) {
            // Exceptions thrown inside the export methods also land here, including the no-data
            // exception from checkExportData.
            SwingMessageBox.showException("CSV Export", e, appliData.getActivity());
            return false;
        }
    }

    /**
     * Exports only the fields named by definitions, in their order, with the header taken from the
     * same definitions. Each value is looked up on the row by the definition's field name. Unlike
     * exportDataTableToCsvFile, every title and every field, including the last, is followed by
     * the separator.
     */
    private static boolean exportOnlyDisplayedDataToCsvFile(SwingDataTable dataTable, String filePath, boolean useTitle, String separator, boolean needQuote, String searchValueCharacter, String replacementCharacter, HashMap<String, ArrayList<String>> maskDico, Charset encoding, SwingAppliData appliData, ArrayList<SwingUniSearchDisplayColumnDefinition> definitions) throws Exception {
        SwingStringEx fileContent = new SwingStringEx("", 5120);
        if (useTitle) {
            int i = 0;
            while (i < definitions.size()) {
                SwingUniSearchDisplayColumnDefinition colDef = definitions.get(i);
                // Title precedence: a non-null displayed title wins. Otherwise the title is the
                // text for the language key, or the translated column name when there is no key.
                String title = (colDef.getLanguageKey() == null || colDef.getLanguageKey().isEmpty()) ? appliData.getTranslator().getTranslatedString(colDef.getColumnName()) : SwingLanguage.getInstance().getTextWithKey(colDef.getLanguageKey());
                if (colDef.getDisplayedTitle() != null) {
                    title = colDef.getDisplayedTitle();
                }
                fileContent.innerAppend(title);
                // The header uses the configured separator and ends with CRLF.
                // Data rows end with "\n".
                fileContent.innerAppend(separator);
                i++;
            }
            fileContent.innerAppend("\r\n");
        }
        String msg = "";
        final SwingShellProgressView vProgress = SwingShellProgressView.newInstance("Export CSV", msg);
        // checkExportData throws for a null or empty table, so an empty export never shows the
        // dialog; it leaves through exportToCsvFile's catch before any file is written.
        if (checkExportData(dataTable)) {
            vProgress.show(appliData.getActivity().getSupportFragmentManager(), "swing_progressview");
        }
        int indexTraitment = 0;
        for (SwingDataRow currentRow : dataTable.rows) {
            indexTraitment++;
            for (SwingUniSearchDisplayColumnDefinition colDef2 : definitions) {
                String fieldName = colDef2.getFieldName();
                // A null field still gets its separator, so it appears as an empty cell and the
                // following columns keep their positions.
                if (!currentRow.fieldIsNullByName(fieldName)) {
                    fileContent.innerAppend(getValueFromRowAndFormat(currentRow, fieldName, maskDico, needQuote, separator, searchValueCharacter, replacementCharacter));
                }
                fileContent.innerAppend(separator);
            }
            fileContent.innerAppend("\n");
            final int progressIndex = indexTraitment;
            // Progress updates and the later dismissal are posted with runOnUiThread, so they
            // reach the view on the UI thread whichever thread runs this export.
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vProgress.setProgress(progressIndex / dataTable.rows.size());
                }
            });
        }
        // The file is written only after every row is formatted, and the writer's boolean becomes
        // the export result.
        SwingFile fileObject = new SwingFile(filePath, false, appliData.getActivity());
        boolean result = fileObject.writeTextToFile(fileContent.getText().toString(), encoding);
        fileObject.closeFile();
        appliData.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vProgress.dismiss();
            }
        });
        return result;
    }

    /**
     * Exports every data column of every row. The header comes from the table's columns, while the
     * values come from each row's own data columns, by index and then by that column's name.
     * Separators go only between fields, so a row of three fields holds two of them.
     */
    private static boolean exportDataTableToCsvFile(SwingDataTable dataTable, String filePath, boolean useTitle, String separator, boolean needQuote, String searchValueCharacter, String replacementCharacter, HashMap<String, ArrayList<String>> maskDico, Charset encoding, SwingAppliData appliData) throws Exception {
        SwingStringEx fileContent = new SwingStringEx("", 5120);
        if (useTitle) {
            for (int i = 0; i < dataTable.columns.size(); i++) {
                fileContent.innerAppend(dataTable.columns.get(i).getColumnName());
                if (i < dataTable.columns.size() - 1) {
                    fileContent.innerAppend(separator);
                }
            }
            fileContent.innerAppend("\r\n");
        }
        final SwingShellProgressView vProgress = SwingShellProgressView.newInstance("Export CSV", "");
        if (checkExportData(dataTable)) {
            vProgress.show(appliData.getActivity().getSupportFragmentManager(), "swing_progressview");
        }
        int indexTraitment = 0;
        for (SwingDataRow currentRow : dataTable.rows) {
            indexTraitment++;
            for (int i2 = 0; i2 < currentRow.getDataColumns().size(); i2++) {
                if (!currentRow.fieldIsNullAtIndex(i2)) {
                    fileContent.innerAppend(getValueFromRowAndFormat(currentRow, currentRow.getDataColumns().columnAtIndex(i2).getColumnName(), maskDico, needQuote, separator, searchValueCharacter, replacementCharacter));
                }
                if (i2 < currentRow.getDataColumns().size() - 1) {
                    fileContent.innerAppend(separator);
                }
            }
            fileContent.innerAppend("\n");
            final int progressIndex = indexTraitment;
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vProgress.setProgress(progressIndex / dataTable.rows.size());
                }
            });
        }
        SwingFile fileObject = new SwingFile(filePath, false, appliData.getActivity());
        boolean result = fileObject.writeTextToFile(fileContent.getText().toString(), encoding);
        fileObject.closeFile();
        appliData.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vProgress.dismiss();
            }
        });
        return result;
    }

    /**
     * Returns true or throws, never false. The exception message is the language text for
     * App_CSVExport_NoData.
     */
    private static boolean checkExportData(SwingDataTable dataTable) throws Exception {
        if (dataTable == null || dataTable.rows == null || dataTable.rows.isEmpty()) {
            throw new Exception(SwingLanguage.getInstance().getTextWithKey("App_CSVExport_NoData", SwingLanguageKeys.App_CSVExport_NoData));
        }
        return true;
    }

    /**
     * Converts one non-null field to CSV text. A mask entry with at least two items overrides the
     * column type. A Double mask formats the value with the mask and does not escape it, while a
     * DateTime mask formats and then escapes. A Bool mask writes item 1 for true and item 2 for
     * false, and a Blob mask writes Base64 or Hexa as named; any other mask type is escaped as
     * plain text.
     */
    private static String getValueFromRowAndFormat(SwingDataRow currentRow, String fieldName, HashMap<String, ArrayList<String>> maskDico, boolean needQuote, String separator, String searchValueCharacter, String replacementCharacter) throws Exception {
        String value = null;
        SwingDbDataType dataType = currentRow.getDataColumns().columnWithName(fieldName).getColumnDataType();
        ArrayList<String> maskSet = null;
        if (maskDico != null) {
            maskSet = maskDico.get(fieldName);
        }
        // Example: the mask Active=Bool|Y,N is stored as [Bool, Y, N], so a true Active field is
        // written as Y.
        if (maskSet != null && maskSet.size() >= 2) {
            SwingDbDataType dataType2 = SwingConvert.stringToDatabaseDataType(maskSet.get(0));
            if (dataType2 != SwingDbDataType.Double) {
                if (dataType2 != SwingDbDataType.DateTime) {
                    if (dataType2 != SwingDbDataType.Bool) {
                        if (dataType2 != SwingDbDataType.Blob) {
                            value = formatTextForCsv(currentRow.fieldValueAsStringByName(fieldName), needQuote, separator, searchValueCharacter, replacementCharacter);
                        } else {
                            byte[] blobValue = currentRow.fieldValueAsBlobByName(fieldName);
                            if (maskSet.get(1).contentEquals("Base64")) {
                                value = SwingConvert.dataToBase64String(blobValue);
                            } else {
                                value = maskSet.get(1).contentEquals("Hexa") ? SwingConvert.dataToHexaString(blobValue, true) : value;
                            }
                        }
                    } else {
                        boolean boolValue = currentRow.fieldValueAsBooleanByName(fieldName, false);
                        value = boolValue ? maskSet.get(1) : maskSet.get(2);
                    }
                } else {
                    String dateTime = SwingStringEx.formatString(currentRow.fieldValueAsStringByName(fieldName), maskSet.get(1));
                    value = formatTextForCsv(dateTime, needQuote, separator, searchValueCharacter, replacementCharacter);
                }
            } else {
                value = SwingStringEx.formatString(currentRow.fieldValueAsStringByName(fieldName), maskSet.get(1));
            }
        } else if (dataType != SwingDbDataType.Integer && dataType != SwingDbDataType.Double) {
            String value2;
            if (dataType == SwingDbDataType.DateTime) {
                value2 = formatTextForCsv(currentRow.fieldValueAsStringByName(fieldName), needQuote, separator, searchValueCharacter, replacementCharacter);
            } else if (dataType == SwingDbDataType.Bool) {
                boolean boolValue2 = currentRow.fieldValueAsBooleanByName(fieldName, false);
                value2 = boolValue2 ? "1" : "0";
            } else if (dataType == SwingDbDataType.Blob) {
                byte[] blobValue2 = currentRow.fieldValueAsBlobByName(fieldName);
                value2 = SwingConvert.dataToBase64String(blobValue2);
            } else {
                value2 = formatTextForCsv(currentRow.fieldValueAsStringByName(fieldName), needQuote, separator, searchValueCharacter, replacementCharacter);
            }
            value = value2;
        } else {
            value = currentRow.fieldValueAsStringByName(fieldName);
        }
        return value;
    }

    /**
     * In quoted mode the value is wrapped in double quotes and inner quotes are doubled, so He
     * said "hi" becomes "He said ""hi""". Otherwise no quotes are added: each separator in the
     * value becomes searchValueCharacter and each line break becomes replacementCharacter. With
     * ";", "," and a space, a;b CRLF c becomes a,b c.
     */
    private static String formatTextForCsv(String textValue, boolean needQuote, String separator, String searchValueCharacter, String replacementCharacter) {
        if (needQuote) {
            String delimiter = "\"";
            String doubleDelimiter = "\"\"";
            String txtEscape = SwingStringEx.replace(textValue, delimiter, doubleDelimiter);
            return String.format("%s%s%s", delimiter, txtEscape, delimiter);
        }
        SwingStringEx escapeValue = textValue != null ? new SwingStringEx(textValue) : null;
        if (searchValueCharacter != null) {
            escapeValue.innerReplace(separator, searchValueCharacter);
        }
        if (replacementCharacter != null) {
            // CRLF is replaced before a lone CR or LF, so a Windows line break yields one
            // replacement, not two.
            escapeValue.innerReplace("\r\n", replacementCharacter);
            escapeValue.innerReplace("\r", replacementCharacter);
            escapeValue.innerReplace("\n", replacementCharacter);
        }
        return escapeValue.getText().toString();
    }

    /**
     * Parses entries of the form field=Type|params, separated by ";". For Bool the params are the
     * true and false texts, split at the first comma; other types keep the whole rest as a single
     * parameter. Example: Photo=Blob|Hexa;Active=Bool|Y,N maps Photo to [Blob, Hexa] and Active to
     * [Bool, Y, N]. Entries are dropped if the field name or the type is empty, if there is no
     * "|", or if a Bool lacks a comma after a non-empty true text. A repeated field name keeps its
     * last entry.
     */
    private static HashMap<String, ArrayList<String>> createMaskDictionary(String maskSetting) {
        HashMap<String, ArrayList<String>> maskDico = new HashMap<>();
        String[] maskTab = SwingStringEx.split(maskSetting, ";");
        for (String maskPart : maskTab) {
            int pos = SwingStringEx.indexOf("=", maskPart);
            if (pos > 0) {
                String code = SwingStringEx.substring(maskPart, 0, pos);
                String strTransfo = SwingStringEx.substring(maskPart, pos + 1);
                int pos2 = SwingStringEx.indexOf("|", strTransfo);
                if (pos2 > 0) {
                    String typeTransfo = SwingStringEx.substring(strTransfo, 0, pos2);
                    String strTransfo2 = SwingStringEx.substring(strTransfo, pos2 + 1);
                    ArrayList<String> transfo = new ArrayList<>();
                    transfo.add(typeTransfo);
                    if (typeTransfo.contentEquals("Bool")) {
                        int pos3 = SwingStringEx.indexOf(",", strTransfo2);
                        if (pos3 > 0) {
                            transfo.add(SwingStringEx.substring(strTransfo2, 0, pos3));
                            transfo.add(SwingStringEx.substring(strTransfo2, pos3 + 1));
                        }
                    } else {
                        transfo.add(strTransfo2);
                    }
                    if (transfo.size() >= 2) {
                        maskDico.put(code, transfo);
                    }
                }
            }
        }
        return maskDico;
    }
}
