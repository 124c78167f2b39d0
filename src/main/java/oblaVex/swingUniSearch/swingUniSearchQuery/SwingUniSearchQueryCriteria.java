package oblaVex.swingUniSearch.swingUniSearchQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import telroRo.SwingInputControlType;

import oblaVex.swingComparison.SwingComparisonOperatorType;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingUtils.SwingConvert;

/// <summary>
/// SwingUniSearchQueryCriteria class represents a query criteria parameter.
/// </summary>
public class SwingUniSearchQueryCriteria
{
    /// <summary>
    /// Criteria code ID used as key.
    /// </summary>
    private String criteriaCode;

    /// <summary>
    /// Criteria name.
    /// </summary>
    private String criteriaName;

    /// <summary>
    /// Language key corresponding to the criteria name.
    /// </summary>
    private String languageKey;

    /// <summary>
    /// Type of criteria.
    /// </summary>
    private SwingUniSearchCriteriaType criteriaType;

    /// <summary>
    /// Target field name.
    /// </summary>
    private String fieldName;

    /// <summary>
    /// Target field data type (if criteria type is field).
    /// </summary>
    private SwingDbDataType fieldDataType;

    /// <summary>
    /// Operator used to generate criteria.
    /// </summary>
    private SwingComparisonOperatorType operatorType;

    /// <summary>
    /// Default value used to filter this field.
    /// </summary>
    private String defaultFilterValue;

    /// <summary>
    /// View control type that will be used with this field.
    /// </summary>
    private SwingInputControlType inputControlType;

    /// <summary>
    /// Custom query that will be used in WHERE clause. This field is needed only if criteria type is custom.
    /// We need to put "%FILTER_VALUE%" in the custom query to know the input value place holder in the custom query.
    /// </summary>
    private String customQuery;

    /// <summary>
    ///  Define if this criteria is the main one.
    /// </summary>
    private boolean isMainCriteria;

    /// <summary>
    ///  Define if this criteria can be combined by multi criteria query.
    /// </summary>
    private boolean isMultiCriteria;

    /// <summary>
    ///  Define if field is active in multi criteria search mode.
    /// </summary>
    private boolean isActiveByDefault;

    /// <summary>
    ///  Inactive this criteria in case of empty default filter value.
    /// </summary>
    private boolean isInactiveIfEmptyDefaultValue;

    /// <summary>
    ///  Active state of criteria in multi criteria search mode.
    /// </summary>
    private boolean isActive;

    /// <summary>
    ///  Define if field requires selection by list.
    /// </summary>
    private boolean isSelectionByList;

    /// <summary>
    ///  Query used to fill selection list with data.
    /// </summary>
    private String selectionByListQuery;

    /// <summary>
    ///  Selection by list items.
    /// </summary>
    private ArrayList<SwingUniSearchQuerySelListItem> selectionByListItems;

    /// <summary>
    ///  The value that will be used to filter the field.
    /// </summary>
    private String filterValue;

    /// <summary>
    /// Criteria code ID used as key.
    /// </summary>
    public String getCriteriaCode() { return criteriaCode; }
    public void setCriteriaCode(String value) { criteriaCode = value; }

    /// <summary>
    /// Criteria name.
    /// </summary>
    public String getCriteriaName() { return criteriaName; }
    public void setCriteriaName(String value) { criteriaName = value; }

    /// <summary>
    /// Language key corresponding to the criteria name.
    /// </summary>
    public String getLanguageKey() { return languageKey; }
    public void setLanguageKey(String value) { languageKey = value; }

    /// <summary>
    /// Type of criteria.
    /// </summary>
    public SwingUniSearchCriteriaType getCriteriaType() { return criteriaType; }
    public void setCriteriaType(SwingUniSearchCriteriaType value) { criteriaType = value; }

    /// <summary>
    /// Target field name.
    /// </summary>
    public String getFieldName() { return fieldName; }
    public void setFieldName(String value) { fieldName = value; }

    /// <summary>
    /// Target field data type (if criteria type is field).
    /// </summary>
    public SwingDbDataType getFieldDataType() { return fieldDataType; }
    public void setFieldDataType(SwingDbDataType value) { fieldDataType = value; }

    /// <summary>
    /// Operator used to generate criteria.
    /// </summary>
    public SwingComparisonOperatorType getOperatorType() { return operatorType; }
    public void setOperatorType(SwingComparisonOperatorType value) { operatorType = value; }

    /// <summary>
    /// Default value used to filter this field.
    /// </summary>
    public String getDefaultFilterValue() { return defaultFilterValue; }
    public void setDefaultFilterValue(String value) { defaultFilterValue = value; }

    /// <summary>
    /// View control type that will be used with this field.
    /// </summary>
    public SwingInputControlType getInputControlType() { return inputControlType; }
    public void setInputControlType(SwingInputControlType value) { inputControlType = value; }

    /// <summary>
    /// Custom query that will be used in WHERE clause. This field is needed only if criteria type is custom.
    /// We need to put "%FILTER_VALUE%" in the custom query to know the input value place holder in the custom query.
    /// </summary>
    public String getCustomQuery() { return customQuery; }
    public void setCustomQuery(String value) { customQuery = value; }

    /// <summary>
    ///  Define if this criteria is the main one.
    /// </summary>
    public boolean isMainCriteria() { return isMainCriteria; }
    public void setMainCriteria(boolean value) { isMainCriteria = value; }

    /// <summary>
    ///  Define if this criteria can be combined by multi criteria query.
    /// </summary>
    public boolean isMultiCriteria() { return isMultiCriteria; }
    public void setMultiCriteria(boolean value) { isMultiCriteria = value; }

    /// <summary>
    ///  Define if field is active in multi criteria search mode.
    /// </summary>
    public boolean isActiveByDefault() { return isActiveByDefault; }
    public void setActiveByDefault(boolean value) { isActiveByDefault = value; }

    /// <summary>
    ///  Inactive this criteria in case of empty default filter value.
    /// </summary>
    public boolean isInactiveIfEmptyDefaultValue() { return isInactiveIfEmptyDefaultValue; }
    public void setInactiveIfEmptyDefaultValue(boolean value) { isInactiveIfEmptyDefaultValue = value; }

    /// <summary>
    ///  Active state of criteria in multi criteria search mode.
    /// </summary>
    public boolean isActive() { return isActive; }
    public void setActive(boolean value) { isActive = value; }

    /// <summary>
    ///  Define if field requires selection by list.
    /// </summary>
    public boolean isSelectionByList() { return isSelectionByList; }
    public void setSelectionByList(boolean value) { isSelectionByList = value; }

    /// <summary>
    ///  Query used to fill selection list with data.
    /// </summary>
    public String getSelectionByListQuery() { return selectionByListQuery; }
    public void setSelectionByListQuery(String value) { selectionByListQuery = value; }

    /// <summary>
    ///  Selection by list items.
    /// </summary>
    public ArrayList<SwingUniSearchQuerySelListItem> getSelectionByListItems() { return selectionByListItems; }

    /// <summary>
    ///  The value that will be used to filter the field.
    /// </summary>
    public String getFilterValue() { return filterValue; }
    public void setFilterValue(String value) { filterValue = value; }

    /// <summary>
    /// Initialize a new instance of SwingUniSearchQueryCriteria class.
    /// </summary>
    public SwingUniSearchQueryCriteria()
    {
        this.defaultFilterValue = null;
        this.customQuery = null;
        this.filterValue = null;
    }

    /// <summary>
    /// Add a selection list item to the current criteria.
    /// </summary>
    /// <param name="item">[I] - Selection list item to add.</param>
    public void addSelListItemToCriteria(SwingUniSearchQuerySelListItem item)
    {
        // Create the list on first use.
        if (this.selectionByListItems == null)
            this.selectionByListItems = new ArrayList<SwingUniSearchQuerySelListItem>();

        this.selectionByListItems.add(item);
    }

    /// <summary>
    /// Generate (and return) the criteria query string.
    /// </summary>
    /// <returns>Criteria query.</returns>
    public String generateQueryString()
    {
        String criteriaQuery = null;

        if (this.criteriaType == SwingUniSearchCriteriaType.CUSTOM && this.customQuery != null && this.customQuery.length() > 0)
        {
            criteriaQuery = generateCustomQueryString();
        }
        else if (this.criteriaType == SwingUniSearchCriteriaType.FIELD && this.fieldName != null && this.fieldName.length() > 0 && this.operatorType != SwingComparisonOperatorType.Unknown)
        {
            criteriaQuery = generateFieldQueryString();
        }

        return criteriaQuery;
    }

    /// <summary>
    /// Generate custom query string.
    /// </summary>
    /// <returns>Built custom query.</returns>
    private String generateCustomQueryString()
    {
        String builtQuery = null;

        // Check which filter values are available.
        boolean hasFilterValue = this.filterValue != null && this.filterValue.length() > 0;
        boolean hasDefaultFilterValue = this.defaultFilterValue != null && this.defaultFilterValue.length() > 0;

        // If custom query has no filter value marker or the given filter and
        // default value are null/empty, returns the specified custom query.
        if ((!hasFilterValue && !hasDefaultFilterValue) || SwingStringEx.indexOf("%FILTER_VALUE%", this.customQuery) == -1)
        {
            builtQuery = this.customQuery;
        }
        else
        {
            // Filter = Value.
            if (hasFilterValue)
                builtQuery = SwingStringEx.replace(this.customQuery, "%FILTER_VALUE%", SwingStringEx.replace(this.filterValue, "'", "''"));
            // Filter = Default filter value.
            else if (hasDefaultFilterValue)
                builtQuery = SwingStringEx.replace(this.customQuery, "%FILTER_VALUE%", SwingStringEx.replace(this.defaultFilterValue, "'", "''"));
        }

        return builtQuery;
    }

    /// <summary>
    /// Generate field query string.
    /// </summary>
    /// <returns>Built field query.</returns>
    private String generateFieldQueryString()
    {
        SwingStringEx queryBuilder = new SwingStringEx();
        queryBuilder.innerAppend(this.fieldName);
        queryBuilder.innerAppend(" ");

        // IS NULL/IS NOT NULL case.
        if (this.operatorType == SwingComparisonOperatorType.IsNull)
            queryBuilder.innerAppend("IS NULL");
        else if (this.operatorType == SwingComparisonOperatorType.IsNotNull)
            queryBuilder.innerAppend("IS NOT NULL");
        else if (this.operatorType == SwingComparisonOperatorType.StartWith || this.operatorType == SwingComparisonOperatorType.EndWith || this.operatorType == SwingComparisonOperatorType.Contains)
            queryBuilder.innerAppend("LIKE");
        else
            queryBuilder.innerAppend(SwingConvert.comparisonOperatorTypeToString(this.operatorType));

        // IS NULL/IS NOT NULL case.
        if (this.operatorType != SwingComparisonOperatorType.IsNull && this.operatorType != SwingComparisonOperatorType.IsNotNull)
        {
            queryBuilder.innerAppend(" ");

            // Every value is a quoted literal, numbers too (SQLite compares '15' with a number column as 15).
            queryBuilder.innerAppend("'");

            if (this.operatorType == SwingComparisonOperatorType.EndWith || this.operatorType == SwingComparisonOperatorType.Contains)
                queryBuilder.innerAppend("%");

            String userValue = this.filterValue == null ? "" : this.filterValue;

            if (this.fieldDataType == SwingDbDataType.DateTime && userValue.length() > 0)
            {
                Date dt = SwingConvert.stringToDateTime(userValue);

                Calendar cal = Calendar.getInstance();
                cal.setTime(dt);
                cal.add(Calendar.DATE, 1);
                cal.add(Calendar.MILLISECOND, -1);

                Date endDate = cal.getTime();

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String endDateText = formatter.format(endDate);

                // Define correct query.
                switch (this.operatorType)
                {
                    case Equals:
                        queryBuilder.innerReplace("=", "BETWEEN");
                        queryBuilder.innerAppend(SwingStringEx.replace(userValue, "'", "''"));
                        queryBuilder.innerAppend("' AND '");
                        queryBuilder.innerAppend(SwingStringEx.replace(endDateText, "'", "''"));
                        break;

                    case LessThanOrEquals:
                    case GreaterThan:
                        queryBuilder.innerAppend(SwingStringEx.replace(endDateText, "'", "''"));
                        break;

                    default:
                        queryBuilder.innerAppend(SwingStringEx.replace(userValue, "'", "''"));
                        break;
                }
            }
            else
            {
                queryBuilder.innerAppend(SwingStringEx.replace(userValue, "'", "''"));
            }

            if (this.operatorType == SwingComparisonOperatorType.StartWith || this.operatorType == SwingComparisonOperatorType.Contains)
                queryBuilder.innerAppend("%");

            queryBuilder.innerAppend("'");
        }

        return queryBuilder.getText().toString();
    }

    /// <summary>
    /// Return the criteria description.
    /// </summary>
    /// <returns>Criteria description.</returns>
    public String getDescription()
    {
        SwingStringEx descBuilder = new SwingStringEx(">> SwingUniSearchQueryCriteria :\n");
        descBuilder.innerAppend("criteriaCode = " + this.criteriaCode + "\n");
        descBuilder.innerAppend("criteriaName = " + this.criteriaName + "\n");
        descBuilder.innerAppend("languageKey = " + this.languageKey + "\n");
        descBuilder.innerAppend("criteriaType = " + (this.criteriaType == SwingUniSearchCriteriaType.FIELD ? "Field" : "Custom") + "\n");
        descBuilder.innerAppend("fieldName = " + this.fieldName + "\n");
        descBuilder.innerAppend("fieldDataType = " + SwingConvert.databaseDataTypeToString(this.fieldDataType) + "\n");
        descBuilder.innerAppend("operatorType = " + SwingConvert.comparisonOperatorTypeToString(this.operatorType) + "\n");
        descBuilder.innerAppend("defaultFilterValue = " + this.defaultFilterValue + "\n");
        descBuilder.innerAppend("inputControlType = " + SwingConvert.inputControlTypeToString(this.inputControlType) + "\n");
        descBuilder.innerAppend("customQuery = " + this.customQuery + "\n");
        descBuilder.innerAppend("isMainCriteria = " + String.valueOf(this.isMainCriteria) + "\n");
        descBuilder.innerAppend("isMultiCriteria = " + String.valueOf(this.isMultiCriteria) + "\n");
        descBuilder.innerAppend("isActiveByDefault = " + String.valueOf(this.isActiveByDefault) + "\n");
        descBuilder.innerAppend("isInactiveIfEmptyDefaultValue = " + String.valueOf(this.isInactiveIfEmptyDefaultValue) + "\n");
        descBuilder.innerAppend("isSelectionByList = " + String.valueOf(this.isSelectionByList) + "\n");
        descBuilder.innerAppend("selectionByListQuery = " + this.selectionByListQuery + "\n");
        descBuilder.innerAppend("filterValue = " + this.filterValue + "\n");

        // Selection by list items that belongs to this criteria.
        if (this.selectionByListItems != null)
        {
            for (SwingUniSearchQuerySelListItem item : this.selectionByListItems)
                descBuilder.innerAppend(item.getDescription());
        }
        else
        {
            descBuilder.innerAppend("selectionByListItems = No selection list item defined\n");
        }

        return descBuilder.getText().toString();
    }
}
