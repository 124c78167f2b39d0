/*
 * Evaluates one condition by producing a left-hand string, either by passing a template through
 * the translator (optionally against a data row) or by translating a SQL query and running it as a
 * scalar query, then translating the right-hand comparison value the same way and applying the
 * chosen operator. The constructors build the template from field names, a table and its primary
 * key, a row tag or a raw query, and fix which of the two paths is taken. evaluateActivation
 * stores its result and both compared strings for the getters; until it has run,
 * getActivationResult reports true.
 */
package oblaVex.swingComparison;

import android.util.Log;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUtils.SwingConvert;

public class SwingComparison
{
    /**
     * Selects how evaluateActivation gets its left-hand value: translator substitution, or a
     * translated query run against the database.
     */
    enum SwingComparisonType {SwingComparisonTypeTranslator, SwingComparisonTypeSql};

    /**
     * Left null by the plain translate-string constructor; evaluateActivation only tests for the
     * SQL type, so null behaves like the translator type.
     */
    private SwingComparisonType comparisonType;

    private String translateString; //String to translate OR Select query
    /**
     * Right-hand operand; it is also passed through the translator at evaluation time, so it may
     * contain translator tags itself.
     */
    private String comparisonValue;
    private SwingComparisonOperatorType comparisonOperator;

    /**
     * Set to true by initWithTranslateString, so a comparison that was never evaluated reads as
     * active.
     */
    private boolean activationResult;
    private boolean activationEvaluated;

    private SwingTranslator translator; // Translator engine used to translate string values

    private SwingDatabase database; // Database to use for evaluation while comparison type is set to SwingComparisonTypeSql

    // Data used for evaluation
    private String lastComparisonValue;
    /**
     * Both last values are recorded on every evaluateActivation call, before the operator is
     * applied, so callers can see exactly which strings were compared.
     */
    private String lastEvaluatedValue;

    /**
     * When set, both operands are translated against this row instead of through the plain
     * translator call.
     */
    private SwingDataRow comparisonRow; // Data row used for translation

    //region DEFAULT METHODS

    public SwingComparison(String translateString, SwingComparisonOperatorType operatorType, String comparisonValue, SwingTranslator translator)
    {
        initWithTranslateString(translateString, operatorType, comparisonValue, translator);
    }

    public SwingComparison(SwingComparisonOperatorType operatorType, String comparisonValue, SwingTranslator translator, String fieldName, String linkedFieldName)
    {
        // Builds a var tag from the field and optional linked field: fieldName Amount with
        // linkedFieldName Currency gives <var>Amount|Currency</var>, while a null or empty linked
        // field gives <var>Amount</var>. The type is set afterwards because the delegated
        // constructor leaves it unset.
        this((linkedFieldName != null && linkedFieldName.length() > 0) ? "<var>" + fieldName + "|" + linkedFieldName + "</var>" : "<var>" + fieldName + "</var>" ,operatorType, comparisonValue, translator);
        this.comparisonType = SwingComparisonType.SwingComparisonTypeTranslator;
    }

    public SwingComparison(SwingComparisonOperatorType operatorType, String comparisonValue, SwingTranslator translator, String fieldName, String leftLinkedFieldName, String rightLinkedFieldName)
    {
        // Both linked field names are joined into the tag unconditionally, with a pipe between
        // each of the three names.
        this("<var>" + fieldName + "|" + leftLinkedFieldName + "|" + rightLinkedFieldName + "</var>" ,operatorType, comparisonValue, translator);
        this.comparisonType = SwingComparisonType.SwingComparisonTypeTranslator;
    }

    public SwingComparison(String tableName, String fields, SwingComparisonOperatorType operatorType, String comparisonValue, SwingTranslator translator, SwingDatabase database)
    {
        String primaryKey = SwingConvert.dataTableNameToPrimaryKeyName(tableName);
        String query;

        // The where clause holds a var tag naming the table and its primary key column, which the
        // translator replaces with the current key value on every evaluation before the query
        // runs.
        query = "SELECT " + fields + " FROM " + tableName + " WHERE " + primaryKey + " = '<var>" + tableName + "." + primaryKey + "</var>'";
        this.initWithTranslateString(query, operatorType, comparisonValue, translator);
        this.comparisonType = SwingComparisonType.SwingComparisonTypeSql;
        this.database = database;
    }

    // Compare a data row with comparison string
    // tableName : Name of data table in the data row
    public SwingComparison(SwingDataRow dataRow, String tableName, SwingComparisonOperatorType operatorType, String comparisonValue, SwingTranslator translator)
    {
        // The row tag names the table whose columns the translator resolves against the supplied
        // data row.
        this("<row>" + tableName + "</row>", operatorType, comparisonValue, translator);
        this.comparisonRow = dataRow;
        this.comparisonType = SwingComparisonType.SwingComparisonTypeTranslator;
    }

    // comparisonQuery : Select query that will be run for comparison
    public SwingComparison(SwingComparisonOperatorType operatorType, String comparisonValue, SwingTranslator translator, String comparisonQuery, SwingDatabase database)
    {
        //Init base class
        this.initWithTranslateString(comparisonQuery, operatorType, comparisonValue, translator);
        // The query is stored untranslated; its tags are resolved anew on each evaluation.
        this.database = database;
        this.comparisonType = SwingComparisonType.SwingComparisonTypeSql;
    }

    //region INIT METHODS

    private void initWithTranslateString(String translateString, SwingComparisonOperatorType operatorType, String comparisonValue, SwingTranslator translator)
    {
        this.translator = translator;
        this.translateString = translateString;
        this.comparisonValue = comparisonValue;
        this.comparisonOperator = operatorType;
        this.activationEvaluated = false;
        this.activationResult = true;
    }

    //endregion

    public boolean evaluateActivation()
    {
        String evaluatedValue = null;
        String comparisonValueToCompare;
        double double1 = 0;
        double double2 = 0;
        boolean comparisonResult = false;

        if (this.comparisonType == SwingComparisonType.SwingComparisonTypeSql)
        {
            String result;
            String valueToEvaluate = this.translateString;
            SwingDatabaseQuery query = null;

            // Translating just before running means the query reflects whatever values the
            // translator resolves at this moment.
            valueToEvaluate = translator.getTranslatedString(valueToEvaluate);

            try
            {
                query = database.databaseQueryFactoryWithQuery(valueToEvaluate);
                // A null scalar result leaves evaluatedValue null, which the fallback below turns
                // into an empty string.
                result = query.executeScalarQuery();
                if (result != null)
                    evaluatedValue = result;
            }
            catch (Exception e)
            {
                // Query execution has thrown an exception, evaluated value falls back to an empty string
                Log.d("SwingMobile", "[SwingComparison]{evaluateActivation()} SQL Error : " + e.getMessage());
            }
            finally
            {
                // Runs whether or not execution threw, so the query is closed on both paths.
                if (query != null)
                    query.closeQuery();
            }

            // A missing row, a null column or a SQL error all end up as an empty string, so IsNull
            // is true for them and the string operators below get a non-null value.
            if (evaluatedValue == null)
                evaluatedValue = "";
        }
        else
        {
            // Translate string value with translator
            if (this.comparisonRow != null)
                evaluatedValue = translator.getTranslatedString(translateString, this.comparisonRow);
            else
                evaluatedValue = translator.getTranslatedString(translateString);
        }

        lastEvaluatedValue = evaluatedValue;

        // Translate string value with translator
        if (this.comparisonRow != null)
            comparisonValueToCompare = translator.getTranslatedString(this.comparisonValue, this.comparisonRow);
        else
            comparisonValueToCompare = translator.getTranslatedString(this.comparisonValue);

        lastComparisonValue = comparisonValueToCompare;

        switch (comparisonOperator)
        {
            case Equals:
                comparisonResult = evaluatedValue.contentEquals(comparisonValueToCompare);
                break;

            case NotEquals:
                comparisonResult = !evaluatedValue.contentEquals(comparisonValueToCompare);
                break;

            case LessThan:

                // Any hyphen in the right-hand value, including a leading minus sign, sends both
                // sides to date-time parsing; without one both are parsed as doubles.
                if (SwingStringEx.indexOf("-", comparisonValueToCompare) > -1)
                    // Search for date
                {
                    try
                    {
                        // If either parse throws, the stack trace is printed and the result stays
                        // false.
                        comparisonResult = SwingConvert.stringToDateTime(evaluatedValue).before(SwingConvert.stringToDateTime(comparisonValueToCompare));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Make sure we have two double
                    double1 = SwingConvert.stringToDouble(evaluatedValue);
                    double2 = SwingConvert.stringToDouble(comparisonValueToCompare);
                    comparisonResult = double1 < double2;
                }
                break;

            case GreaterThan:
                if (SwingStringEx.indexOf("-", comparisonValueToCompare) > -1)
                    // Search for date
                {
                    try
                    {
                        comparisonResult = SwingConvert.stringToDateTime(evaluatedValue).after(SwingConvert.stringToDateTime(comparisonValueToCompare));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Make sure we have two double
                    double1 = SwingConvert.stringToDouble(evaluatedValue);
                    double2 = SwingConvert.stringToDouble(comparisonValueToCompare);
                    comparisonResult = double1 > double2;
                }
                break;

            case LessThanOrEquals:
                if (SwingStringEx.indexOf("-", comparisonValueToCompare) > -1)
                // Search for date
                {
                    try
                    {
                        // Not after means before or equal, so two equal date-times satisfy
                        // LessThanOrEquals.
                        comparisonResult = !SwingConvert.stringToDateTime(evaluatedValue).after(SwingConvert.stringToDateTime(comparisonValueToCompare));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Make sure we have two double
                    double1 = SwingConvert.stringToDouble(evaluatedValue);
                    double2 = SwingConvert.stringToDouble(comparisonValueToCompare);
                    // Plain numeric comparison of the two parsed values, e.g. 3 and 3 gives true
                    // here but false for LessThan.
                    comparisonResult = double1 <= double2;
                }
                break;

            case GreaterThanOrEquals:
                if (SwingStringEx.indexOf("-", comparisonValueToCompare) > -1)
                // Search for date
                {
                    try
                    {
                        // Not before means after or equal, so two equal date-times satisfy
                        // GreaterThanOrEquals.
                        comparisonResult = !SwingConvert.stringToDateTime(evaluatedValue).before(SwingConvert.stringToDateTime(comparisonValueToCompare));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Make sure we have two double
                    double1 = SwingConvert.stringToDouble(evaluatedValue);
                    double2 = SwingConvert.stringToDouble(comparisonValueToCompare);
                    comparisonResult = double1 >= double2;
                }
                break;

            case StartWith:
                comparisonResult = SwingStringEx.startsWith(comparisonValueToCompare, evaluatedValue);
                break;

            // StartWith and EndWith pass the comparison value first and the evaluated value
            // second, the same order the indexOf calls below use.
            case EndWith:
                comparisonResult = SwingStringEx.endsWith(comparisonValueToCompare, evaluatedValue);
                break;

            case Contains:
                comparisonResult = (SwingStringEx.indexOf(comparisonValueToCompare, evaluatedValue) > -1) ? true : false;
                break;

            case Like:
                // Like differs from Contains only by the extra true flag passed to
                // SwingStringEx.indexOf.
                comparisonResult = (SwingStringEx.indexOf(comparisonValueToCompare, evaluatedValue, true) > -1) ? true : false;
                break;

            case NotLike:
                // The exact negation of Like, using the same arguments and flag.
                comparisonResult = (SwingStringEx.indexOf(comparisonValueToCompare, evaluatedValue, true) == -1) ? true : false;
                break;

            case IsNull:
                // Checks for an empty string rather than null, which matches the empty fallback
                // used on the SQL path.
                comparisonResult = (evaluatedValue.length() == 0) ? true : false;
                break;

            case IsNotNull:
                comparisonResult = (evaluatedValue.length() > 0) ? true : false;
                break;

            // Unknown has no case, so it lands here and leaves the result false.
            default:
                break;
        }

        // Stored even when false came from a parse failure, so a later getActivationResult cannot
        // tell a failed parse from a real mismatch.
        this.activationResult = comparisonResult;

        this.activationEvaluated = true;

        return this.activationResult;
    }

    public boolean isActivationEvaluated()
    {
        return this.activationEvaluated;
    }

    /**
     * Returns true until evaluateActivation has run once, because of the initial value set in
     * initWithTranslateString.
     */
    public boolean getActivationResult()
    {
        return this.activationResult;
    }

    public String getLastEvaluatedValue()
    {
        return lastEvaluatedValue;
    }

    public String getLastComparisonValue()
    {
        return lastComparisonValue;
    }
}
