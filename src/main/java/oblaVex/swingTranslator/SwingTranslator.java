/*
 * Expands placeholder tags in a piece of text into runtime values: %code% static codes, shell
 * variables, control values, tokens of the calling script line, data-row columns, SQL and
 * calculation results, language texts, masks, HTML and RTF converted to plain text, stored-script
 * results and inline conditionals. The main getTranslatedString overload runs a fixed sequence of
 * passes. Each pass takes its pattern from dictRegExp, computes a value for every match, replaces
 * the match in a SwingStringEx and rescans the changed text. Later passes therefore see what
 * earlier passes produced. Static codes are resolved by parseStaticCode, which reports unknown
 * codes through a mutable flag. When the autoTranslate database variable is true and the text
 * changed, the whole output is translated again.
 */
package oblaVex.swingTranslator;

import android.text.Html;
import android.text.TextUtils;
import android.view.WindowManager;

import com.rtfparserkit.converter.text.StringTextConverter;
import com.rtfparserkit.parser.RtfStreamSource;
import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import swingMain.classes.SwingAppliData;

import oblaVex.swingComparison.SwingComparison;
import oblaVex.swingComparison.SwingComparisonOperatorType;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDataType.SwingMutableInteger;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingScript.SwingScript;
import oblaVex.swingScript.SwingScriptListener;
import oblaVex.swingScript.SwingScriptListenerArgs;
import oblaVex.swingScript.SwingScriptTokenCouple;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingStudioPlayer.SwingStudioPlayerUserActionEnum;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;

/**
 * Also serves as listener for the stored scripts that the <script> pass runs; scriptDidFinish
 * wakes one thread waiting on this instance's monitor.
 */
public class SwingTranslator implements SwingScriptListener {

    //Private
    private SwingDebug debug;
    /**
     * Source of every runtime value used here: shell variables, database, user and company data,
     * GPS, application parameters and the current activity.
     */
    private SwingAppliData appliData;
    /**
     * Module and caller tags passed to debug.addDebug when an SQL error is logged.
     */
    private final String TAG_MODULE = "Translator";
    private final String TAG_CALLER = "Translator";
    /**
     * Cached value of the "autoTranslate" database variable; it is meaningful only once
     * gotAutoTranslate is true.
     */
    private boolean autoTranslate;
    /**
     * Becomes true the first time a non-empty string is translated, so the database variable is
     * read once per instance and never read again, even if it changes later.
     */
    private boolean gotAutoTranslate = false;
    /**
     * One compiled pattern per RegExp key, filled in the constructor. Each pass calls get and uses
     * the result without a null check, so every key used below must have an entry.
     */
    private HashMap<RegExp, Pattern> dictRegExp;
    /**
     * Value stored in the SwingMutableInteger passed to parseStaticCode when the code is not
     * recognised; the caller then leaves the %code% text as it is.
     */
    private final int FIND_FALSE = 0;
    private final int FIND_TRUE = 1;
    // Stands for '<' in a control's value until the tags are processed, so typed text is never read as a tag.
    private static final char VALUE_LT = '\uFFFF';

    //Constructors -------------------------------------------------------------------------------
   public SwingTranslator(SwingAppliData appliData) {
        // The pattern table must exist before any translation call, because every pass and the
        // date branches of parseStaticCode read from it.
        this.dictRegExp = SwingTranslatorRegExpKeywords.initKeywords();
        this.appliData = appliData;
        SwingMobileApplication swingAppli = (SwingMobileApplication)appliData.getActivity().getApplicationContext();
        // The debug logger comes from a static accessor of the application class;
        // getTranslatedString reads its isActive flag once per call.
        this.debug = SwingMobileApplication.getDebug();
    }

    //Methods
    public String getTranslatedString(String stringToTranslate)    {

        // Uses no script line, view or data row, no SQL escaping and no language override. Without
        // a view, <ctrl> and <ctrldata> tags stay in the output; <row> tags stay because there is
        // no row; <varscript> tags become "".
        return getTranslatedString(stringToTranslate, null, null, null,false, null);
    }
    public String getTranslatedString(String stringToTranslate, String codeLanguage) {

        // The language code is used only by the <lng> pass, and only for tags that carry no code
        // of their own after a pipe.
        return getTranslatedString(stringToTranslate, null, null, null, false, codeLanguage);
    }
    public String getTranslatedString(String stringToTranslate, SwingDataRow dataRow) {

        // The given row is used for <row> tags in place of any view's current row.
        return getTranslatedString(stringToTranslate, null, null, dataRow, false, null);
    }
    public String getTranslatedString(String stringToTranslate, ArrayList<SwingScriptTokenCouple> currentLine, SwingStudioPlayerView view) {

        // Used from scripts: currentLine feeds <varscript> and view feeds controls, form state
        // codes and the fallback data row.
        return getTranslatedString(stringToTranslate, currentLine, view, null, false, null);
    }
    /**
     * Main entry point. Every pass is guarded by a contains check on its opening tag, so text
     * without that tag skips its regex work. When isForSql is true, most resolved values go
     * through getSQLCompliantString before insertion. Values from <msk>, <calc>, <htmltotext>,
     * <rtftotext>, <if>, <ifnull>, <ifempty> and %code% are inserted without escaping. Pass order
     * matters: conditionals run last, so their operands may come from any earlier tag.
     */
    public String getTranslatedString(String stringToTranslate, ArrayList<SwingScriptTokenCouple> currentLine, SwingStudioPlayerView view, SwingDataRow dataRow, boolean isForSql, String codeLanguage) {

        // A null or empty input skips all passes and returns "".
        if ((stringToTranslate != null) && (stringToTranslate.length() > 0))            {
            SwingStringEx stringTranslated = new SwingStringEx(stringToTranslate);
            // isDebug is read once per call; toLog gathers one entry per resolved tag, separated
            // by blank lines.
            boolean isDebug = debug.isActive();
            SwingStringEx toLog = new SwingStringEx("");
            int startAt;

            //--------------------------------------------------------------------------------------
            //Fields
            if (stringTranslated.contains("%")) {
                Pattern pattern = dictRegExp.get(RegExp.Field);
                Matcher matcherKeys = pattern.matcher(stringTranslated.getText());
                startAt = 0;
                while (matcherKeys.find(startAt)) {
                    String keyName = matcherKeys.group();
                    // Drops the first and last characters of the match (the percent delimiters)
                    // and lowercases the rest, so "%UserName%" is looked up as "username".
                    SwingStringEx key = new SwingStringEx(keyName.substring(1, keyName.length() - 1).toLowerCase());
                    // Starts as FIND_TRUE; parseStaticCode sets FIND_FALSE only for an
                    // unrecognised code.
                    SwingMutableInteger matchState2 = new SwingMutableInteger(FIND_TRUE);
                    String matchValue = parseStaticCode(key, view, matchState2);
                    if (matchState2.getValue() == FIND_TRUE) {
                        stringTranslated.innerReplace(keyName, (matchValue == null) ? "" : matchValue);
                        SwingStringEx.innerReplaceCtrlChar(stringTranslated);

                        // After a replacement the matcher is rebuilt on the new text and the next
                        // search starts where the replaced code began. A value that itself starts
                        // a new %code% is therefore scanned again. For example, in "A %username%
                        // B" the next search starts at index 2 of the new text.
                        startAt = matcherKeys.start();
                        matcherKeys.reset(stringTranslated.getText());
                        matcherKeys.region(startAt, matcherKeys.regionEnd());
                    }
                    else {
                        // An unknown code is skipped by continuing after its end. It stays in the
                        // text and is not matched again, which lets the loop end.
                        startAt = matcherKeys.end();
                        matcherKeys.region(matcherKeys.end(), matcherKeys.regionEnd());
                    }

                    if (isDebug) {
                        if (toLog.length() > 0) {
                            toLog.innerAppend("\r\n\r\n");
                        }
                        toLog.innerAppend(getDebugInfo("%", keyName, matchValue));
                    }
                }
            }

            //--------------------------------------------------------------------------------------
            //Var
            if (stringTranslated.contains("<var>"))            {
                Pattern pattern = dictRegExp.get(RegExp.Var);
                Matcher matcherKeys = pattern.matcher(stringTranslated.getText());
                while (matcherKeys.find()) {
                    String keyName = matcherKeys.group();
                    // Removes the 5-character "<var>" and 6-character "</var>" around the content.
                    String varKey = keyName.substring(5, keyName.length() - 6);

                    // The content is name|code|dates. For example, "<var> rate | EU </var>" gives
                    // varName "rate", varCode "EU" and varDates "". A dates part is read only when
                    // there are exactly three parts.
                    String[] parts = SwingStringEx.split(varKey, "\\|");
                    String varName = parts[0].trim();
                    String varCode = (parts.length >= 2) ? parts[1].trim() : "";
                    String varDates = (parts.length == 3) ?  parts[2].trim() : "";

                    String result = appliData.getShell().getVariables().getVariable(varName, varCode, varDates, null);
                    // A variable that resolves to null is inserted as "", so the tag is still
                    // removed.
                    result = (result != null) ? result : "" ;
                    if (isForSql) {
                        result = SwingStringEx.getSQLCompliantString(result);
                    }

                    stringTranslated.innerReplace(keyName, result);
                    // The matcher restarts from the beginning of the new text; tags already
                    // replaced no longer match, so the loop ends when none are left.
                    matcherKeys = matcherKeys.reset(stringTranslated.getText());

                    if (isDebug) {
                        if (toLog.length() > 0) {
                            toLog.innerAppend("\r\n\r\n");
                        }
                        toLog.innerAppend(getDebugInfo("Var", keyName, result));
                    }
                }
            }

            //--------------------------------------------------------------------------------------
            //Controls
            if (stringTranslated.contains("<ctrl>"))
            {
                // Without a view this pass does nothing, and <ctrl> tags remain in the output.
                if (view != null) {
                    Pattern pattern = dictRegExp.get(RegExp.Control);
                    Matcher matcherKeys = pattern.matcher(stringTranslated.getText());
                    while (matcherKeys.find()) {
                        String keyName = matcherKeys.group();
                        // 6 and 7 are the lengths of "<ctrl>" and "</ctrl>"; the control name is
                        // trimmed.
                        String ctrlName = keyName.substring(6, keyName.length() - 7).trim();
                        String ctrlValue = view.controlGetValue(ctrlName);
                        ctrlValue = (ctrlValue != null) ? ctrlValue : "";
                        if (isForSql) {
                            ctrlValue = SwingStringEx.getSQLCompliantString(ctrlValue);
                        }

                        // The protected '<' is turned back into a real '<' when the <sql>, <calc>,
                        // <htmltotext> or <script> passes extract their content, and in the final
                        // return.
                        stringTranslated.innerReplace(keyName, ctrlValue.replace('<', VALUE_LT));
                        matcherKeys = matcherKeys.reset(stringTranslated.getText());

                        if (isDebug) {
                            if (toLog.length() > 0) {
                                toLog.innerAppend("\r\n\r\n");
                            }
                            toLog.innerAppend(getDebugInfo("Ctrl", keyName, ctrlValue));
                        }
                    }
                }
            }

            //--------------------------------------------------------------------------------------
            //Data on a Controls
            if (stringTranslated.contains("<ctrldata>") && view != null)
            {
                Pattern pattern = dictRegExp.get(RegExp.ControlData);
                Matcher matcherKeys = pattern.matcher(stringTranslated.getText());
                while (matcherKeys.find()) {
                    String keyName = matcherKeys.group();
                    // 10 and 11 are the lengths of "<ctrldata>" and "</ctrldata>".
                    String ctrlName = keyName.substring(10, keyName.length() - 11).trim();
                    String ctrlData = view.controlGetValue(ctrlName);
                    // A control name that is empty after trimming yields ""; otherwise the control
                    // value is passed through SwingConvert.cleanCSV.
                    ctrlData = ((ctrlName == null) || (TextUtils.isEmpty(ctrlName))) ? "" : SwingConvert.cleanCSV(ctrlData);
                    if (isForSql) {
                        ctrlData = SwingStringEx.getSQLCompliantString(ctrlData);
                    }

                    stringTranslated.innerReplace(keyName, ctrlData.replace('<', VALUE_LT));
                    matcherKeys = matcherKeys.reset(stringTranslated.getText());

                    if (isDebug) {
                        if (toLog.length() > 0) {
                            toLog.innerAppend("\r\n\r\n");
                        }
                        toLog.innerAppend(getDebugInfo("CtrlData", keyName, ctrlData));
                    }
                }
            }

            //--------------------------------------------------------------------------------------
            //Values of a variable from the script that calls this function
            if (stringTranslated.contains("<varscript>"))
            {
                Pattern pattern = dictRegExp.get(RegExp.VarScript);
                Matcher matcherKeys = pattern.matcher(stringTranslated.getText());
                while (matcherKeys.find()) {
                    String keyName = matcherKeys.group();
                    // 11 and 12 are the lengths of "<varscript>" and "</varscript>".
                    String varName = keyName.substring(11, keyName.length() - 12).trim();

                    String varScriptValue = "";
                    if (currentLine != null) {
                        // The first token of the calling script line whose value equals the name,
                        // ignoring case, supplies its interpretation. With no match, or no script
                        // line, the tag becomes "".
                        for (SwingScriptTokenCouple token: currentLine) {
                            boolean isEqualTo = token.getTokenValue().equalsIgnoreCase(varName);
                            if (isEqualTo) {
                                varScriptValue = token.getTokenInterpretation();
                                break;
                            }
                        }
                    }
                    if (isForSql) {
                        varScriptValue = SwingStringEx.getSQLCompliantString(varScriptValue);
                    }

                    stringTranslated.innerReplace(keyName, varScriptValue);
                    matcherKeys = matcherKeys.reset(stringTranslated.getText());

                    if (isDebug) {
                        if (toLog.length() > 0) {
                            toLog.innerAppend("\r\n\r\n");
                        }
                        toLog.innerAppend(getDebugInfo("VarScript", keyName, varScriptValue));
                    }
                }
            }

            //--------------------------------------------------------------------------------------
            //Value in a column of the current line (current DataRow)
            if (stringTranslated.contains("<row>")) {
                // An explicitly passed row takes precedence over the view's current row; with
                // neither, <row> tags are left in the text.
                SwingDataRow datarow = null;
                if (dataRow != null) {
                    datarow = dataRow;
                }
                else if ((view != null) && (view.getCurrentDataRow() != null)) {
                    datarow = view.getCurrentDataRow();
                }

                if (datarow != null) {
                    Pattern pattern = dictRegExp.get(RegExp.Row);
                    Matcher matcherKeys = pattern.matcher(stringTranslated.getText());
                    while (matcherKeys.find()) {
                        String keyName = matcherKeys.group();
                        // 5 and 6 are the lengths of "<row>" and "</row>".
                        String columnName = keyName.substring(5, keyName.length() - 6).trim();
                        // This default stays when the column name is not valid for the row, and
                        // also for a non-null Blob column, which is never read as a string. For
                        // example, a non-null Blob column "photo" gives "photo : Not found".
                        String columnValue = columnName + " : Not found";
                        try {
                            if (datarow.getDataColumns().columnNameIsValid(columnName)) {
                                if (! datarow.fieldIsNullByName(columnName)) {
                                    SwingDbDataType dataType = datarow.getDataColumns().columnWithName(columnName).getColumnDataType();
                                    if (dataType != SwingDbDataType.Blob) { //blob columns are not read as string
                                        columnValue = datarow.fieldValueAsStringByName(columnName);
                                    }
                                }
                                else {
                                    // A null field becomes "", not the "Not found" text.
                                    columnValue = "";
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception while reading the column replaces the tag with ""
                            // rather than stopping the translation.
                            columnValue = "";
                        }

                        stringTranslated.innerReplace(keyName, columnValue);
                        matcherKeys = matcherKeys.reset(stringTranslated.getText());

                        if (isDebug) {
                            if (toLog.length() > 0) {
                                toLog.innerAppend("\r\n\r\n");
                            }
                            toLog.innerAppend(getDebugInfo("DataRow", keyName, columnValue));
                        }
                    }
                }
            }

            //--------------------------------------------------------------------------------------
            //Whether a table has dynamic fields
            if (stringTranslated.contains("<dynamicfields_exists>"))            {
                Pattern pattern = dictRegExp.get(RegExp.DynamicFieldsExists);
                Matcher matcherKeys = pattern.matcher(stringTranslated.getText());

                while (matcherKeys.find()) {
                    SwingDatabase sqlEngine = appliData.getDatabase();
                    String keyName = matcherKeys.group();
                    // The storageType column is checked for every match. If the metacolumn table
                    // lacks it, the result is "0" without querying.
                    boolean isDynamicFieldEnabled = sqlEngine.columnExists("storageType", "sw_sys_metacolumn");
                    String result = "0";
                    if (isDynamicFieldEnabled) {
                        // 22 and 23 are the lengths of the opening and closing tags. The table
                        // name is compared case-insensitively, and the query returns whether any
                        // column of that table has storageType 1.
                        String query = String.format("SELECT COUNT(*) > 0 FROM sw_sys_metacolumn mc INNER JOIN sw_sys_metatable mt ON mt.metatable_ID = mc.metatable_ID WHERE lower(mt.schemaTable) = lower('%s') AND mc.storageType = 1", keyName.substring(22, keyName.length() - 23));
                        result = sqlEngine.executeScalarQueryWithString(query);
                        // An SQL error is logged but the pass continues; a null scalar result is
                        // turned into "0".
                        if (appliData.getDatabase().getLastSqlError() != null) {
                            debug.addDebug(TAG_MODULE, TAG_CALLER, "getTranslatedString", "SQL Error : " + appliData.getDatabase().getLastSqlError(), query, SwingDebugLogLevel.ERROR, appliData.getActivity());
                        }
                        result = (result != null) ? result: "0";
                    }
                    if (isForSql) {
                        result = SwingStringEx.getSQLCompliantString(result);
                    }

                    stringTranslated.innerReplace(keyName, result);
                    matcherKeys = matcherKeys.reset(stringTranslated.getText());

                    if (isDebug) {
                        if (toLog.length() > 0) {
                            toLog.innerAppend("\r\n\r\n");
                        }
                        toLog.innerAppend(getDebugInfo("HasDynField", keyName, result));
                    }
                }
            }

            //--------------------------------------------------------------------------------------
            //SQL script executed and return a value
            if (stringTranslated.contains("<sql>"))
            {
                Pattern pattern = dictRegExp.get(RegExp.Sql);
                Matcher matcherKeys = pattern.matcher(stringTranslated.getText());
                while (matcherKeys.find()) {
                    String keyName = matcherKeys.group();
                    // The SQL text has the protected '<' turned back into '<', so a value typed in
                    // a control can act as a comparison operator in the query.
                    String sql = keyName.substring(5, keyName.length() - 6).replace(VALUE_LT, '<');

                    SwingDatabaseQuery queryEx = appliData.getDatabase().databaseQueryFactoryWithQuery(sql);
                    String result = queryEx.executeScalarQuery();
                    // The query object is closed and deallocated right after its single scalar
                    // read.
                    queryEx.closeQuery();
                    queryEx.dealloc();
                    // Errors are found through the database's last-error property and logged
                    // together with the SQL text; a null result becomes "".
                    if (appliData.getDatabase().getLastSqlError() != null) {
                        debug.addDebug(TAG_MODULE, TAG_CALLER, "getTranslatedString", "SQL Error : " + appliData.getDatabase().getLastSqlError(), sql, SwingDebugLogLevel.ERROR, appliData.getActivity());
                    }

                    result = (result != null) ? result: "";
                    if (isForSql) {
                        result = SwingStringEx.getSQLCompliantString(result);
                    }

                    stringTranslated.innerReplace(keyName, result);
                    matcherKeys = matcherKeys.reset(stringTranslated.getText());

                    if (isDebug) {
                        if (toLog.length() > 0) {
                            toLog.innerAppend("\r\n\r\n");
                        }
                        toLog.innerAppend(getDebugInfo("SQL", keyName, result));
                    }
                }
            }

            //--------------------------------------------------------------------------------------
            //Calculation executed through a SQL SELECT and return a value
            if (stringTranslated.contains("<calc>"))
            {
                Pattern pattern = dictRegExp.get(RegExp.Calc);
                Matcher matcherKeys = pattern.matcher(stringTranslated.getText());
                while (matcherKeys.find()) {
                    String keyName = matcherKeys.group();
                    // The content is run as a SELECT expression, so "<calc>2*3</calc>" executes
                    // "SELECT 2*3" and its scalar result replaces the tag.
                    String sql = "SELECT " + keyName.substring(6, keyName.length() - 7).replace(VALUE_LT, '<');
                    SwingDatabaseQuery queryEx = appliData.getDatabase().databaseQueryFactoryWithQuery(sql);
                    String result = queryEx.executeScalarQuery();
                    if (appliData.getDatabase().getLastSqlError() != null) {
                        debug.addDebug(TAG_MODULE, TAG_CALLER, "getTranslatedString", "SQL Error : " + appliData.getDatabase().getLastSqlError(), sql, SwingDebugLogLevel.ERROR, appliData.getActivity());
                    }
                    result = (result != null) ? result: "";

                    stringTranslated.innerReplace(keyName, result);
                    matcherKeys = matcherKeys.reset(stringTranslated.getText());

                    if (isDebug) {
                        if (toLog.length() > 0) {
                            toLog.innerAppend("\r\n\r\n");
                        }
                        toLog.innerAppend(getDebugInfo("Calc", keyName, result));
                    }
                }
            }

            //--------------------------------------------------------------------------------------
            //Language
            if (stringTranslated.contains("<lng>"))
            {
                Pattern pattern = dictRegExp.get(RegExp.Lang);
                Matcher matcherKeys = pattern.matcher(stringTranslated.getText());
                while (matcherKeys.find()) {
                    String keyName = matcherKeys.group();
                    // 5 and 6 are the lengths of "<lng>" and "</lng>"; the whole content is
                    // trimmed.
                    String lngKey = keyName.substring(5, keyName.length() - 6).trim();
                    String[] parts = lngKey.split("\\|");
                    String lngName = parts[0];

                    String result;
                    // A code after a pipe, as in "<lng>save|EN</lng>", takes precedence over the
                    // codeLanguage argument. Without either, the current language is used with the
                    // key, and "key : unavailable" is the fallback when no text is found.
                    if (parts.length == 2) {
                        String lngCode = parts[1];
                        result = SwingLanguage.getInstance().getTextWithSpecificCodeLanguage(lngName, lngCode);
                    } else if(codeLanguage != null && !codeLanguage.isEmpty()){
                        result = SwingLanguage.getInstance().getTextWithSpecificCodeLanguage(lngName, codeLanguage);
                    }else  {
                        result = SwingLanguage.getInstance().getTextWithKey(lngKey, lngKey + " : unavailable");
                    }
                    if (isForSql) {
                        result = SwingStringEx.getSQLCompliantString(result);
                    }

                    stringTranslated.innerReplace(keyName, result);
                    matcherKeys = matcherKeys.reset(stringTranslated.getText());

                    if (isDebug) {
                        if (toLog.length() > 0) {
                            toLog.innerAppend("\r\n\r\n");
                        }
                        toLog.innerAppend(getDebugInfo("Language", keyName, result));
                    }
                }
            }

            //--------------------------------------------------------------------------------------
            //Mask
            if (stringTranslated.contains("<msk>"))
            {
                Pattern pattern = dictRegExp.get(RegExp.Mask);
                Matcher matcherKeys = pattern.matcher(stringTranslated.getText());
                while (matcherKeys.find()) {
                    String keyName = matcherKeys.group();
                    String maskKey = keyName.substring(5, keyName.length() - 6).trim();

                    String result;
                    // The -1 limit keeps a trailing empty part, so "1234|" still gives two parts,
                    // with an empty format. Any count other than two yields "".
                    String[] parts = maskKey.split("\\|", -1);
                    if (parts.length == 2) {
                        // Single quotes are removed from the value before formatting, so
                        // "'0612'|format" formats 0612.
                        String maskedString = parts[0].replace("'", "");
                        String maskFormat = parts[1];
                        result = SwingStringEx.formatString(maskedString, maskFormat);
                    }
                    else {
                        result = "";
                    }

                    stringTranslated.innerReplace(keyName, result);
                    matcherKeys = matcherKeys.reset(stringTranslated.getText());

                    if (isDebug) {
                        if (toLog.length() > 0) {
                            toLog.innerAppend("\r\n\r\n");
                        }
                        toLog.innerAppend(getDebugInfo("Mask", keyName, result));
                    }
                }
            }

            //--------------------------------------------------------------------------------------
            //Html to Text
            if (stringTranslated.contains("<htmltotext>"))
            {
                Pattern pattern = dictRegExp.get(RegExp.HtmlToText);
                Matcher matcherKeys = pattern.matcher(stringTranslated.getText());
                while (matcherKeys.find()) {

                    String keyName = matcherKeys.group();
                    // 12 and 13 are the lengths of "<htmltotext>" and "</htmltotext>". The
                    // protected '<' is restored so that markup coming from control values is
                    // parsed as HTML.
                    String htmlKey = keyName.substring(12, keyName.length() - 13).trim().replace(VALUE_LT, '<');

                    String result;
                    int objectReplacementChar = 0xFFFC;
                    // Html.fromHtml puts U+FFFC, the object replacement character, where embedded
                    // objects such as images were; it is removed from the plain text. This pass
                    // writes no debug entry.
                    result = Html.fromHtml(htmlKey).toString().replace(Character.toString((char) objectReplacementChar), "");

                    stringTranslated.innerReplace(keyName, result);
                    matcherKeys = matcherKeys.reset(stringTranslated.getText());
                }
            }

            //--------------------------------------------------------------------------------------
            //Rtf to Text
            if (stringTranslated.contains("<rtftotext>"))
            {
                Pattern pattern = dictRegExp.get(RegExp.RtfToText);
                Matcher matcherKeys = pattern.matcher(stringTranslated.getText());
                while (matcherKeys.find())
                {
                    String keyName = matcherKeys.group();
                    // 11 and 12 are the lengths of "<rtftotext>" and "</rtftotext>"; the bytes use
                    // the platform default charset.
                    String rtfKey  = keyName.substring(11, keyName.length() - 12).trim();

                    // If conversion throws an IOException, the raw RTF content replaces the tag
                    // unchanged.
                    String result = rtfKey;
                    try {
                        ByteArrayInputStream in = new ByteArrayInputStream(rtfKey.getBytes());
                        StringTextConverter converter = new StringTextConverter();
                        converter.convert(new RtfStreamSource(in));
                        result = converter.getText();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    stringTranslated.innerReplace(keyName, result);
                    matcherKeys = matcherKeys.reset(stringTranslated.getText());
                }
            }

            //--------------------------------------------------------------------------------------
            //Scripts
            if (stringTranslated.contains("<script>"))            {

                Pattern pattern = dictRegExp.get(RegExp.Script);
                Matcher matcherKeys = pattern.matcher(stringTranslated.getText());
                while (matcherKeys.find()) {
                    String keyName = matcherKeys.group();
                    // 8 and 9 are the lengths of "<script>" and "</script>"; a fresh SwingScript
                    // is created for each match.
                    String scriptKey = keyName.substring(8, keyName.length() - 9).replace(VALUE_LT, '<');
                    SwingScript script = new SwingScript(appliData);

                    String scriptCode = scriptKey;
                    String parameters = "";
                    // "code|a=1;b=2" gives script code "code" and parameters "a=1;b=2". With more
                    // than one pipe the part count is not two, so the whole content is used as the
                    // code with no parameters.
                    if (scriptKey.contains("|")) {
                        String[] parts = scriptKey.split("\\|", -1);
                        if (parts.length == 2) {
                            scriptCode = parts[0];
                            parameters = parts[1];
                        }
                    }

                    // The translator is registered as listener so that scriptDidFinish can wake a
                    // waiting thread.
                    script.setListener(this);
                    SwingShellSubView subView = null;
                    try {
                        // The current sub-view is taken from the activity. If the activity is not
                        // a SwingShellMainView, the cast fails, the exception is caught, and the
                        // script gets a null sub-view.
                        subView = ((SwingShellMainView) appliData.getActivity()).getCurrentView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String result = "";
                    if (parameters.length() == 0) {
                        result = script.executeStoredScriptByCode(scriptCode, subView, view,true);
                    }
                    else {
                        // Parameters are split into name/value couples on ";" between pairs and
                        // "=" inside each pair.
                        ArrayList<SwingScriptTokenCouple> paramArray = SwingScript.getParamArrayFromString(parameters, ";", "=");
                        result = script.executeStoredScriptByCode(scriptCode, paramArray, subView, view,true);
                    }

                    if (isForSql) {
                        result = SwingStringEx.getSQLCompliantString(result);
                    }

                    stringTranslated.innerReplace(keyName, result);
                    matcherKeys = matcherKeys.reset(stringTranslated.getText());

                    if (isDebug) {
                        if (toLog.length() > 0) {
                            toLog.innerAppend("\r\n\r\n");
                        }
                        toLog.innerAppend(getDebugInfo("Script", keyName, result));
                    }
                }
            }

            //--------------------------------------------------------------------------------------
            //Conditionnal
            if (stringTranslated.contains("<if>"))
            {
                Pattern pattern = dictRegExp.get(RegExp.If);
                Matcher matcherKeys = pattern.matcher(stringTranslated.getText());
                while (matcherKeys.find()) {
                    String keyName = matcherKeys.group();
                    // 4 and 5 are the lengths of "<if>" and "</if>"; the content is trimmed, but
                    // its parts are not.
                    String ifKey = keyName.substring(4, keyName.length() - 5).trim();

                    // Exactly five parts are needed: left|operator|right|then|else. The operator
                    // text is converted by SwingConvert, and the then or else part replaces the
                    // tag. Any other count yields "".
                    String[] parts = ifKey.split("\\|", -1);
                    String result = "";
                    if (parts.length == 5) {
                        String leftValue = parts[0];
                        SwingComparisonOperatorType operatorType = SwingConvert.stringToComparisonOperatorType(parts[1]);
                        String rightValue = parts[2];
                        // The translator itself is passed to the comparison, which receives it
                        // along with the operands.
                        SwingComparison comparison = new SwingComparison(leftValue, operatorType, rightValue, this);
                        result = comparison.evaluateActivation()? parts[3] : parts[4];
                    }

                    stringTranslated.innerReplace(keyName, result);
                    matcherKeys = matcherKeys.reset(stringTranslated.getText());
                }
            }

            //--------------------------------------------------------------------------------------
            //If IsNull
            if (stringTranslated.contains("<ifnull>"))
            {
                Pattern pattern = dictRegExp.get(RegExp.IfNull);
                Matcher matcherKeys = pattern.matcher(stringTranslated.getText());
                while (matcherKeys.find()) {
                    String keyName = matcherKeys.group();
                    // 8 and 9 are the lengths of "<ifnull>" and "</ifnull>". Nothing is trimmed,
                    // so spaces around the parts are kept in the result.
                    String ifKey = keyName.substring(8, keyName.length() - 9);

                    String[] parts = ifKey.split("\\|", -1);
                    String result = "";
                    // Three parts are needed: value|then|else. The then part is chosen when the
                    // comparison with the IsNull operator is true; other counts yield "".
                    if (parts.length == 3) {
                        String leftValue = parts[0];
                        SwingComparison comparison = new SwingComparison(leftValue, SwingComparisonOperatorType.IsNull, "", this);

                        result = comparison.evaluateActivation()? parts[1] : parts[2];
                    }

                    stringTranslated.innerReplace(keyName, result);
                    matcherKeys = matcherKeys.reset(stringTranslated.getText());
                }
            }

            //--------------------------------------------------------------------------------------
            //If IsEmpty
            if (stringTranslated.contains("<ifempty>"))
            {
                Pattern pattern = dictRegExp.get(RegExp.IfEmpty);
                Matcher matcherKeys = pattern.matcher(stringTranslated.getText());
                while (matcherKeys.find()) {
                    String keyName = matcherKeys.group();
                    // 9 and 10 are the lengths of "<ifempty>" and "</ifempty>". The same
                    // three-part form and the same IsNull comparison as <ifnull> are used.
                    String ifKey = keyName.substring(9, keyName.length() - 10);

                    String[] parts = ifKey.split("\\|", -1);
                    String result = "";
                    if (parts.length == 3) {
                        String leftValue = parts[0];
                        SwingComparison comparison = new SwingComparison(leftValue, SwingComparisonOperatorType.IsNull, "", this);

                        result = comparison.evaluateActivation()? parts[1] : parts[2];
                    }

                    stringTranslated.innerReplace(keyName, result);
                    matcherKeys = matcherKeys.reset(stringTranslated.getText());
                }
            }

            //--------------------------------------------------------------------------------------
            //End of processing
            if (isDebug) {

                // The output section is built only when translation changed the text.
                if (!stringToTranslate.contentEquals(stringTranslated.getText()))
                {
                    if (toLog.length() > 0) {
                        toLog.innerAppend("\r\n\r\n");
                    }

                    toLog.innerAppend("Output :\r\n");
                    toLog.innerAppend(stringTranslated.getText().toString());

                    SwingStringEx preFormatted = new SwingStringEx();
                    preFormatted.innerAppend("Input :\r\n");
                    preFormatted.innerAppend(stringToTranslate);
                    preFormatted.innerAppend("\r\n\r\n");
                    preFormatted.innerAppend(toLog.getText().toString());
                }
            }

            // The two-character sequences backslash-r and backslash-n become real carriage return
            // and line feed. This runs after every pass, so any tag value can carry line breaks.
            stringTranslated.innerReplace("\\r", "\r");
            stringTranslated.innerReplace("\\n", "\n");

            //Autotranslate (to handle keywords in keywords)
            if (! gotAutoTranslate) {
                String autoTranslateValue = appliData.getDbVariables().variableValueWithCode("autoTranslate");
                autoTranslate = SwingConvert.stringToBoolean(autoTranslateValue);
                gotAutoTranslate = true;
            }
            // The whole output is translated again as long as a pass changed the text. This
            // resolves tags produced by passes that run after theirs, such as an <sql> result
            // containing <var>. Recursion stops once a pass leaves the text unchanged. The
            // protected '<' is kept through the recursion and restored only on the final return.
            if (autoTranslate && (! stringToTranslate.contentEquals(stringTranslated.getText())))
            {
                return getTranslatedString(stringTranslated.getText().toString(), currentLine, view, dataRow, isForSql, codeLanguage);
            }

            // Every protected '<' from control values becomes a real '<' only here, after all tag
            // processing is done.
            return stringTranslated.getText().toString().replace(VALUE_LT, '<');
        }

        return "";
    }

    /**
     * Compares the lowercased code with a fixed set of names and returns its value, or "" when no
     * value applies. Recognised but unsupported codes also return "" and still count as found, so
     * %gps_satcount% becomes "". Only the final else sets FIND_FALSE. Some branches return early;
     * the rest fall through to the final return.
     */
    private String parseStaticCode(SwingStringEx staticCode, SwingStudioPlayerView view, SwingMutableInteger matchState) {
        String result = "";
        if (staticCode.isEqualToString("representant_id") || staticCode.isEqualToString("baseuser_id"))
        {
            result = appliData.getBaseUserData().getBaseUserId();
        }
        else if (staticCode.isEqualToString("structurecomm_id") || staticCode.isEqualToString("baseusertree_id"))
        {
            // Builds a comma-separated list: the user id first, then the child, sibling and group
            // id strings when they are non-empty and not already in the list.
            ArrayList<String> list = new ArrayList();
            // Outside V4 the user id is wrapped in single quotes. For example, user 7 with child
            // ids "8,9" gives "'7',8,9".
            if (SwingMobileApplication.swingV4){
                list.add(appliData.getBaseUserData().getBaseUserId());
            }
            else {
                list.add("'"+appliData.getBaseUserData().getBaseUserId()+"'");
            }

            //Parse structure tree child
            if ((! TextUtils.isEmpty(appliData.getStructureCom().getRepresentantChilds_ID())) && (! list.contains(appliData.getStructureCom().getRepresentantChilds_ID())))
            {
                list.add(appliData.getStructureCom().getRepresentantChilds_ID());
            }
            //Parse structure tree brother
            if (appliData.getBaseUserData().isStructureNav() && (! TextUtils.isEmpty(appliData.getStructureCom().getRepresentantBrothersChilds_ID())) && (! list.contains(appliData.getStructureCom().getRepresentantBrothersChilds_ID())))
            {
                list.add(appliData.getStructureCom().getRepresentantBrothersChilds_ID());
            }
            //Parse structure tree group
            if ((! TextUtils.isEmpty(appliData.getStructureCom().getRepresentantGroups_ID())) && (! list.contains(appliData.getStructureCom().getRepresentantGroups_ID())))
            {
                list.add(appliData.getStructureCom().getRepresentantGroups_ID());
            }

            // All spaces are removed from the joined list. In V4 single quotes are removed too, so
            // the result is plain comma-separated ids.
            result = TextUtils.join(",", list).replace(" ", ""); //Without spaces
            if (SwingMobileApplication.swingV4){
                result = result.replace("'", "");
            }
        }
        else if (staticCode.isEqualToString("coderepresentant") || staticCode.isEqualToString("codebaseuser"))
        {
            if (appliData.getBaseUserData().getCodeBaseUser() != null)
            {
                result = appliData.getBaseUserData().getCodeBaseUser();
            }
        }
        else if (staticCode.isEqualToString("user_id") || staticCode.isEqualToString("device_id"))
        {
            // Both user_id and device_id map to the device id, converted to a string.
            result = SwingConvert.integerToString(appliData.getBaseUserData().getDeviceId());
        }
        else if (staticCode.isEqualToString("username"))
        {
            result = appliData.getBaseUserData().getUserName();
        }
        else if (staticCode.isEqualToString("application_path"))
        {
            result = SwingFile.pathInDocumentsWithApplication(appliData.getApplication(), appliData.getActivity());
        }
        else if (staticCode.isEqualToString("document_path"))
        {
            result = SwingFile.pathInDocumentsWithFolderName("MyDocuments", appliData.getActivity());
        }
        else if (staticCode.isEqualToString("extended_path"))
        {
            result = SwingFile.pathInDocumentsWithFolderName("ExtendedFiles", appliData.getActivity());
        }
        else if (staticCode.isEqualToString("isroot"))
        {
            // The view at index 0 of the navigation stack is compared by reference with the
            // current view, so "1" means the current view is at the bottom of the stack.
            if (appliData.getShell().getShellMainView().getShellNavCtrl().viewInStackAtIndex(0) == appliData.getShell().getShellMainView().getCurrentView())
            {
                return "1";
            }
            else
            {
                result = "0";
            }
        }
        else if (staticCode.isEqualToString("swingmobile_path"))
        {
            return appliData.getApplication().getApplicationPath();
        }
        else if (staticCode.isEqualToString("societe_id") || staticCode.isEqualToString("company_id"))
        {
            result = SwingConvert.integerToString(appliData.getBaseUserData().getCompanyID());
        }
        else if (staticCode.isEqualToString("company_code"))
        {
            result = appliData.getBaseUserData().getCompanyCode();
        }
        else if (staticCode.isEqualToString("company_name"))
        {
            result = appliData.getBaseUserData().getCompanyName();
        }
        else if (staticCode.isEqualToString("codearbo") || staticCode.isEqualToString("tree_code"))
        {
            if (appliData != null)
            {
                result = appliData.getCodeFormarbo();
            }
        }
        else if (staticCode.isEqualToString("userpassword"))
        {
            result = appliData.getBaseUserData().getUserPassword();
        }
        else if (staticCode.isEqualToString("application_name"))
        {
            result = appliData.getApplicationName();
        }
        else if (staticCode.isEqualToString("is_superviseur") || staticCode.isEqualToString("is_supervisor"))
        {
            if (appliData.getBaseUserData().isSupervisor())
            {
                return "1";
            }
            else
            {
                result = "0";
            }
        }
        else if (staticCode.isEqualToString("latitude"))
        {
            // Latitude and longitude are filled only while the GPS position is valid, otherwise
            // "". The lastlatitude and lastlongitude codes are returned regardless of validity.
            if (appliData.getGpsConnector().getGpsPosition().isPositionValid())
            {
                result = SwingConvert.doubleToString(appliData.getGpsConnector().getGpsPosition().getLatitude());
            }
        }
        else if (staticCode.isEqualToString("longitude"))
        {
            if (appliData.getGpsConnector().getGpsPosition().isPositionValid())
            {
                result = SwingConvert.doubleToString(appliData.getGpsConnector().getGpsPosition().getLongitude());
            }
        }
        else if (staticCode.isEqualToString("lastlatitude"))
        {
            result = SwingConvert.doubleToString(appliData.getGpsConnector().getLastLatitude());
        }
        else if (staticCode.isEqualToString("lastlongitude"))
        {
            result = SwingConvert.doubleToString(appliData.getGpsConnector().getLastLongitude());
        }
        else if (staticCode.isEqualToString("gps_fix"))
        {
            if (appliData.getGpsConnector().getGpsPosition().isPositionValid())
            {
                return "1";
            }
            else
            {
                result = "0";
            }
        }
        else if (staticCode.isEqualToString("gps_satcount"))
        {
            //Not supported, returns an empty string
        }
        else if (staticCode.isEqualToString("gps_precision"))
        {
            double accuracy = appliData.getGpsConnector().getGpsPosition().getHorizontalAccuracy();
            // Horizontal accuracy is rounded to the nearest whole number, so 12.6 gives "13".
            int roundAccuracy = (int)Math.round(accuracy);
            result = SwingConvert.integerToString(roundAccuracy);
        }
        else if (staticCode.isEqualToString("sync_count"))
        {
            //Not supported, returns an empty string
        }
        else if (staticCode.isEqualToString("date_lastsync"))
        {
            // An absent LastSyncDateTime parameter gives "".
            result = appliData.getApplicationParams().getParamWithCode("LastSyncDateTime", "");
        }
        else if (staticCode.isEqualToString("application_version"))
        {
            result = appliData.getApplicationVersion();
        }
        else if (staticCode.isEqualToString("database_version"))
        {
            result = appliData.getApplicationParams().getParamWithCode("Main.DatabaseVersion");
        }
        else if (staticCode.isEqualToString("plateforme") || staticCode.isEqualToString("platform"))
        {
            result = appliData.getApplicationParams().getParamWithCode("Main.OsName");
        }
        else if (staticCode.isEqualToString("device_token"))
        {
            result = appliData.getDeviceToken();
        }
        else if (staticCode.isEqualToString("codelangue") || staticCode.isEqualToString("codelanguage"))
        {
            result = appliData.getBaseUserData().getCodeLanguage();
        }
        else if (staticCode.isEqualToString("connected"))
        {
            // Both connected and connected_swing use the same internet check, giving "1" or "0".
            if (SwingDeviceInfo.isConnectedToInternet(appliData.getActivity()))
            {
                return "1";
            }
            else
            {
                result = "0";
            }
        }
        else if (staticCode.isEqualToString("connected_swing"))
        {
            if (SwingDeviceInfo.isConnectedToInternet(appliData.getActivity()))
            {
                return "1";
            }
            else
            {
                result = "0";
            }
        }
        else if (staticCode.isEqualToString("peernetwork_statusserver"))
        {
            //Not supported, returns an empty string
        }
        else if (staticCode.isEqualToString("form_updated"))
        {
            // Form state codes give "" without a view, and "1" or "0" from the view otherwise.
            if (view == null)
            {
                return result;
            }
            else
            {
                if (view.isFormUpdated())
                {
                    return "1";
                }
                else
                {
                    result = "0";
                }
            }
        }
        else if (staticCode.isEqualToString("form_isnew"))
        {
            if (view == null)
            {
                return result;
            }
            else
            {
                if (view.isCurrentDataRowAddMode())
                {
                    return "1";
                }
                else
                {
                    result = "0";
                }
            }
        }
        else if (staticCode.isEqualToString("form_isreadonly"))
        {
            if (view == null)
            {
                return result;
            }
            else
            {
                if (view.isReadOnlyMode())
                {
                    return "1";
                }
                else
                {
                    result = "0";
                }
            }
        }
        else if (staticCode.isEqualToString("form_useraction"))
        {
            // Only the Validate and Cancel actions have text; any other action, or no view, gives
            // "".
            if (view != null)
            {
                if (view.getFormUserAction() == SwingStudioPlayerUserActionEnum.Validate)
                {
                    return "validate";
                }
                else if (view.getFormUserAction() == SwingStudioPlayerUserActionEnum.Cancel)
                {
                    return "cancel";
                }
            }
        }
        else if (staticCode.isEqualToString("tabpage_previous"))
        {
            if (view != null)
            {
                result = view.getPreviousTabPageName();
            }
        }
        else if (staticCode.isEqualToString("tabpage_current"))
        {
            if (view != null)
            {
                result = view.getCurrentTabPageName();
            }
        }
        else if (staticCode.isEqualToString("currentview_layouttype") || staticCode.isEqualToString("currentview_layoutcode"))
        {
            //Not supported, returns an empty string
        }
        else if (dictRegExp.get(RegExp.Now).matcher(staticCode.getText()).find())
        {
            if (staticCode.isEqualToString("now"))
            {
                return SwingConvert.dateTimeToString(new Date());
            }
            else if (staticCode.contains("+") || staticCode.contains("-"))
            {
                int direction = 0;
                int indexOf = staticCode.indexOf("+");
                if(indexOf != -1) {
                    direction = SwingConvert.stringToInteger(staticCode.substring(indexOf+1));
                }
                else {
                    indexOf = staticCode.indexOf("-");
                    if(indexOf != -1) {
                        direction = - SwingConvert.stringToInteger(staticCode.substring(indexOf+1));
                    }
                }
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.add(Calendar.HOUR_OF_DAY, direction);
                return SwingConvert.dateTimeToString(calendar.getTime());
            }
        }
        else if (dictRegExp.get(RegExp.Today).matcher(staticCode.getText()).find())
        {
            if (staticCode.isEqualToString("today"))
            {
                return SwingConvert.dateTimeToString(new Date(), "yyyy-MM-dd");
            }
            else if (staticCode.contains("+") || staticCode.contains("-"))
            {
                int direction = 0;
                int indexOf = staticCode.indexOf("+");
                if(indexOf != -1) {
                    direction = SwingConvert.stringToInteger(staticCode.substring(indexOf+1));
                }
                else {
                    indexOf = staticCode.indexOf("-");
                    if(indexOf != -1) {
                        direction = - SwingConvert.stringToInteger(staticCode.substring(indexOf+1));
                    }
                }

                Calendar calendar = GregorianCalendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, direction);
                return SwingConvert.dateTimeToString(calendar.getTime(), "yyyy-MM-dd");
            }
        }
        else if (dictRegExp.get(RegExp.Year).matcher(staticCode.getText()).find())
        {
            if (staticCode.isEqualToString("year"))
            {
                return SwingConvert.dateTimeToString(new Date(), "yyyy");
            }
            else if (staticCode.contains("+") || staticCode.contains("-"))
            {
                int direction = 0;
                int indexOf = staticCode.indexOf("+");
                if(indexOf != -1) {
                    direction = SwingConvert.stringToInteger(staticCode.substring(indexOf+1));
                }
                else {
                    indexOf = staticCode.indexOf("-");
                    if(indexOf != -1) {
                        direction = - SwingConvert.stringToInteger(staticCode.substring(indexOf+1));
                    }
                }

                Calendar calendar = GregorianCalendar.getInstance();
                calendar.add(Calendar.YEAR, direction);
                return SwingConvert.dateTimeToString(calendar.getTime(), "yyyy");
            }
        }
        else if (dictRegExp.get(RegExp.Month).matcher(staticCode.getText()).find())
        {
            if (staticCode.isEqualToString("month"))
            {
                return SwingConvert.dateTimeToString(new Date(), "MM");
            }
            else if (staticCode.contains("+") || staticCode.contains("-"))
            {
                int direction = 0;
                int indexOf = staticCode.indexOf("+");
                if(indexOf != -1) {
                    direction = SwingConvert.stringToInteger(staticCode.substring(indexOf+1));
                }
                else {
                    indexOf = staticCode.indexOf("-");
                    if(indexOf != -1) {
                        direction = - SwingConvert.stringToInteger(staticCode.substring(indexOf+1));
                    }
                }

                Calendar calendar = GregorianCalendar.getInstance();
                calendar.add(Calendar.MONTH, direction);
                return SwingConvert.dateTimeToString(calendar.getTime(), "MM");
            }
        }
        else if (dictRegExp.get(RegExp.Week).matcher(staticCode.getText()).find())
        {
            //Monday of the current week
            Calendar calendar = GregorianCalendar.getInstance();
            // Sunday is 1 and Monday is 2 in Calendar. Sunday is remapped to 8 so that 2 - 8 = -6
            // moves back to the previous Monday. A Wednesday (4) moves back 2 days.
            int indexDay = calendar.get(Calendar.DAY_OF_WEEK);
            if (indexDay == Calendar.SUNDAY)
            {
                indexDay = 8;
            }
            calendar.add(Calendar.DAY_OF_MONTH, Calendar.MONDAY - indexDay);

            if (staticCode.isEqualToString("week"))
            {
                result = SwingConvert.dateTimeToString(calendar.getTime(), "yyyy-MM-dd");
            }
            else if(staticCode.contains("+") || staticCode.contains("-"))
            {
                int direction = 0;
                int indexOf = staticCode.indexOf("+");
                if(indexOf != -1) {
                    direction = SwingConvert.stringToInteger(staticCode.substring(indexOf+1));
                }
                else {
                    indexOf = staticCode.indexOf("-");
                    if(indexOf != -1) {
                        direction = - SwingConvert.stringToInteger(staticCode.substring(indexOf+1));
                    }
                }
                // The signed number shifts the Monday by whole weeks, so "week+1" gives next
                // Monday in yyyy-MM-dd.
                calendar.add(Calendar.WEEK_OF_YEAR, direction);
                result = SwingConvert.dateTimeToString(calendar.getTime(), "yyyy-MM-dd");
            }
        }
        else if (staticCode.contains("_id") && ! SwingMobileApplication.swingV4)
        {
            String fieldWithoutId = staticCode.substring(0, staticCode.indexOf("_id"));
            SwingStringEx tableName = new SwingStringEx("sw_data_" + fieldWithoutId);
            SwingStringEx field = staticCode;
            result = tableName.getText() + "." + field.getText().toString();
        }
        else if (staticCode.contains("window_width"))
        {
            // The window size comes from the activity's WindowManager, looked up by the "window"
            // service name.
            result = String.valueOf(SwingDeviceInfo.getWindowWidth((WindowManager) appliData.getActivity().getBaseContext().getSystemService("window")));
        }
        else if (staticCode.contains("window_height"))
        {
            result = String.valueOf(SwingDeviceInfo.getWindowHeight((WindowManager) appliData.getActivity().getBaseContext().getSystemService("window")));
        }
        else if (staticCode.contains("filedb_maxsize"))
        {
            // A missing mobileDbFromFileMaxSize variable yields "512".
            result = appliData.getDbVariables().variableValueWithCode("mobileDbFromFileMaxSize");
            result = (result == null) ?  "512" : result;
        }
        else
        {
            // An unknown code leaves result "" and signals the caller to keep the %code% text and
            // move past it.
            matchState.setValue(FIND_FALSE);
        }

        return result;
    }

    /**
     * Builds one debug entry, for example "Var : <var>x</var>" followed by a line break and "=>
     * value".
     */
    public String getDebugInfo(String format, String input, String output) {

        return format + " : " + input + "\r\n=> " + output;
    }

    //Implement SwingScriptListener
    @Override
    public void scriptError(SwingScriptListenerArgs eventArgs) {

    }
    @Override
    public void scriptDidFinish(SwingScriptListenerArgs eventArgs) {

        // notify must be called while holding this object's monitor, hence the synchronized block.
        // It wakes one thread waiting on this translator.
        synchronized(this)
        {
            notify();
        }
    }
}
