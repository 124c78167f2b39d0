/*
 * Turns the extra columns of a mapping table into custom search fields and merges them into a
 * search query and a result display. buildCustomFieldsList loads the table, keeps columns past the
 * first ten whose metadata marks them visible and enabled for list or search use, and pairs each
 * with a translated caption. Its result feeds updateUniSearchCriteria and updateUniSearchDisplay,
 * which append a criterion or display column for each item whose field is not already present,
 * matching names without regard to case. Private helpers derive the operator, input control and
 * main-criteria flag from each column's metadata and data type.
 */
package oblaVex.swingUniSearch.forms.SwingUniSearchCustomFields;

import java.util.ArrayList;

import telroRo.SwingInputControlType;

import swingMain.classes.SwingAppliData;

import oblaVex.swingComparison.SwingComparisonOperatorType;
import oblaVex.swingDataTable.SwingDataColumn;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayColumnDefinition;
import oblaVex.swingUniSearch.swingUniSearchQuery.SwingUniSearchCriteriaType;
import oblaVex.swingUniSearch.swingUniSearchQuery.SwingUniSearchQuery;
import oblaVex.swingUniSearch.swingUniSearchQuery.SwingUniSearchQueryCriteria;

public class SwingUniSearchCustomFields {

    /**
     * Returns an empty list when createMainTable reports failure, so callers can pass the result
     * straight to the update methods without a check.
     */
    public static ArrayList<SwingUniSearchCustomFieldItem> buildCustomFieldsList(SwingAppliData SwingApp, String mappingTable, SwingUniSearchCustomFieldsType uniType) {
        ArrayList<SwingUniSearchCustomFieldItem> list = new ArrayList<>();
        // The generic table is bound to the app's database, device id, company id and activity,
        // with mappingTable as the table to read.
        SwingDbGenericTable gen = new SwingDbGenericTable(SwingApp.getDatabase(), SwingApp.getBaseUserData().getDeviceId(), SwingApp.getBaseUserData().getCompanyID(), mappingTable, SwingApp.getActivity());
        if (gen.createMainTable()) {
            // custom fields start after the first ten columns
            for (int i = 10; i < gen.getTable().columns.size(); i++) {
                SwingDataColumn column = gen.getTable().columns.get(i);
                boolean isSet = false;
                // Only a default-section visible value of exactly 1 qualifies a column; any other
                // value, or missing metadata at any level, leaves isSet false.
                if (column.getMetaProperties() != null && column.getMetaProperties().getDefaultSection() != null && column.getMetaProperties().getDefaultSection().getVisible() != null) {
                    // Example: visible 1 with uniType Search and showInFilters 0 excludes the
                    // column, while showInFilters 2 includes it, since any non-zero value counts.
                    switch (column.getMetaProperties().getDefaultSection().getVisible()) {
                        case 1:
                            switch (uniType) {
                                case List:
                                    if (column.getMetaProperties().getListSection() != null && column.getMetaProperties().getListSection().getShowInLists() != null) {
                                        if (column.getMetaProperties().getListSection().getShowInLists() != 0) {
                                            isSet = true;
                                        }
                                    }
                                    break;
                                case Search:
                                    if (column.getMetaProperties().getSearchSection() != null && column.getMetaProperties().getSearchSection().getShowInFilters() != null) {
                                        if (column.getMetaProperties().getSearchSection().getShowInFilters() != 0) {
                                            isSet = true;
                                        }
                                    }
                                    break;
                            }
                            break;
                    }
                }
                if (isSet) {
                    SwingUniSearchCustomFieldItem item = new SwingUniSearchCustomFieldItem();
                    // The caption is looked up under the key mappingTable, an underscore and the
                    // column name, with the raw column name as the second argument; for table
                    // Orders and column Region the key is Orders_Region.
                    String alias = SwingLanguage.getInstance().getTextWithKey(mappingTable + "_" + column.getColumnName(), column.getColumnName());
                    item.setDataColumn(column);
                    item.setColumnName(alias);
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Appends to the list returned by getCriterias rather than building a new one. Because each
     * new criterion goes into the same list that isCriteriaExists scans, a later item with the
     * same column name, in any letter case, is skipped.
     */
    public static void updateUniSearchCriteria(SwingUniSearchQuery uniQuery, ArrayList<SwingUniSearchCustomFieldItem> customList) {
        ArrayList<SwingUniSearchQueryCriteria> previousCriterias = uniQuery.getCriterias();
        for (SwingUniSearchCustomFieldItem item : customList) {
            SwingDataColumn column = item.getDataColumn();
            if (!isCriteriaExists(previousCriterias, column.getColumnName())) {
                SwingUniSearchQueryCriteria criteria = new SwingUniSearchQueryCriteria();
                criteria.setCriteriaCode(column.getColumnName());
                criteria.setCriteriaName(item.getColumnName());
                criteria.setCriteriaType(SwingUniSearchCriteriaType.FIELD);
                criteria.setFieldName(column.getColumnName());
                criteria.setFieldDataType(column.getColumnDataType());
                // The operator comes from the column's search metadata when that holds a known
                // code, otherwise from its data type.
                criteria.setOperatorType(getOperatorType(column));
                criteria.setInputControlType(setInputControlType(column.getColumnDataType()));
                criteria.setMainCriteria(getMainCriteria(column.getColumnDataType()));
                criteria.setMultiCriteria(true);
                previousCriterias.add(criteria);
            }
        }
    }

    /**
     * Adds a display column for each item not already shown, copying width, fonts, header
     * alignment and text colour from the display's dynamic-column settings, so new columns take
     * whatever those settings hold at call time.
     */
    public static void updateUniSearchDisplay(SwingUniSearchDisplay uniDisplay, ArrayList<SwingUniSearchCustomFieldItem> customList) {
        ArrayList<SwingUniSearchDisplayColumnDefinition> previousDefinitions = uniDisplay.getColumnDefinitions();
        for (SwingUniSearchCustomFieldItem item : customList) {
            SwingDataColumn column = item.getDataColumn();
            if (!isFieldDisplayed(previousDefinitions, column.getColumnName())) {
                SwingUniSearchDisplayColumnDefinition defi = new SwingUniSearchDisplayColumnDefinition();
                defi.setFieldName(column.getColumnName());
                defi.setColumnWidth(uniDisplay.getDynamicColumnWidth());
                defi.setAlignmentHeader(uniDisplay.getDynamicColumnAlignmentHeader());
                defi.setFontNameHeader(uniDisplay.getDynamicColumnFontNameHeader());
                defi.setFontSizeHeader(uniDisplay.getDynamicColumnFontSizeHeader());
                defi.setFontName(uniDisplay.getDynamicColumnFontName());
                defi.setFontSize(uniDisplay.getDynamicColumnFontSize());
                defi.setTextColor(uniDisplay.getDynamicColumnTextColor());
                defi.setColumnName(item.getColumnName());
                // Integer and Double columns get alignment code 5, and DateTime columns get 17
                // with mask d; other types keep the definition's default alignment and get no mask
                // here.
                switch (column.getColumnDataType()) {
                    case Integer:
                    case Double:
                        defi.setAlignment(5);
                        break;
                    case DateTime:
                        defi.setAlignment(17);
                        defi.setDisplayMask("d");
                        break;
                }
                // A displayFormat in the default metadata section overrides any mask set above,
                // including the d mask of date columns.
                if (column.getMetaProperties() != null && column.getMetaProperties().getDefaultSection() != null) {
                    if (column.getMetaProperties().getDefaultSection().getDisplayFormat() != null) {
                        defi.setDisplayMask(column.getMetaProperties().getDefaultSection().getDisplayFormat());
                    }
                }
                previousDefinitions.add(defi);
            }
        }
    }

    /**
     * Scans criteria by field name ignoring case; criteria with no field name never match, so they
     * cannot block a custom field.
     */
    private static boolean isCriteriaExists(ArrayList<SwingUniSearchQueryCriteria> elements, String value) {
        for (SwingUniSearchQueryCriteria element : elements) {
            if (element.getFieldName() != null) {
                if (element.getFieldName().equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same case-insensitive check as isCriteriaExists, applied to display column definitions.
     */
    private static boolean isFieldDisplayed(ArrayList<SwingUniSearchDisplayColumnDefinition> elements, String value) {
        for (SwingUniSearchDisplayColumnDefinition element : elements) {
            if (element.getFieldName() != null) {
                if (element.getFieldName().equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works in two stages: a configured default filter operator wins if fromInteger recognises its
     * code, otherwise the column data type decides. Example: code 4 gives StartsWith and so
     * StartWith, while code 12 gives null and a DateTime column then gets GreaterThanOrEquals.
     */
    private static SwingComparisonOperatorType getOperatorType(SwingDataColumn column) {
        if (column.getMetaProperties() != null) {
            if (column.getMetaProperties().getSearchSection() != null) {
                if (column.getMetaProperties().getSearchSection().getDefaultFilterOperator() != null) {
                    SwingUniSearchCustomFieldsFilterOperator operator = SwingUniSearchCustomFieldsFilterOperator.fromInteger(column.getMetaProperties().getSearchSection().getDefaultFilterOperator());
                    // unknown operator codes fall back to the data type default
                    if (operator != null) {
                        switch (operator) {
                            case Equal:
                                return SwingComparisonOperatorType.Equals;
                            case NotEqual:
                                return SwingComparisonOperatorType.NotEquals;
                            case Contains:
                                return SwingComparisonOperatorType.Contains;
                            case StartsWith:
                                return SwingComparisonOperatorType.StartWith;
                            case EndsWith:
                                return SwingComparisonOperatorType.EndWith;
                            case Greater:
                                return SwingComparisonOperatorType.GreaterThan;
                            case Less:
                                return SwingComparisonOperatorType.LessThan;
                            case GreaterOrEqual:
                                return SwingComparisonOperatorType.GreaterThanOrEquals;
                            case LessOrEqual:
                                return SwingComparisonOperatorType.LessThanOrEquals;
                            // In maps to Like, and both NotIn and DoesNotContain map to NotLike.
                            case In:
                                return SwingComparisonOperatorType.Like;
                            case NotIn:
                            case DoesNotContain:
                                return SwingComparisonOperatorType.NotLike;
                            case Null:
                                return SwingComparisonOperatorType.IsNull;
                            case NotNull:
                                return SwingComparisonOperatorType.IsNotNull;
                        }
                    }
                }
            }
        }
        // Booleans and numbers compare with Equals, dates with GreaterThanOrEquals, and every
        // other type, text included, with StartWith.
        switch (column.getColumnDataType()) {
            case Bool:
                return SwingComparisonOperatorType.Equals;
            case Integer:
                return SwingComparisonOperatorType.Equals;
            case Double:
                return SwingComparisonOperatorType.Equals;
            case DateTime:
                return SwingComparisonOperatorType.GreaterThanOrEquals;
            default:
                return SwingComparisonOperatorType.StartWith;
        }
    }

    /**
     * Numbers get a numeric up-down, dates a date-time picker, booleans a check box and every
     * other type a text box.
     */
    private static SwingInputControlType setInputControlType(SwingDbDataType dataType) {
        switch (dataType) {
            case Integer:
            case Double:
                return SwingInputControlType.NumericUpDown;
            case DateTime:
                return SwingInputControlType.DateTimePicker;
            case Bool:
                return SwingInputControlType.CheckBox;
            default:
                return SwingInputControlType.TextBox;
        }
    }

    /**
     * Only Varchar and Text criteria are marked as main criteria; every other type yields false.
     */
    private static boolean getMainCriteria(SwingDbDataType dataType) {
        switch (dataType) {
            case Varchar:
            case Text:
                return true;
        }
        return false;
    }
}
