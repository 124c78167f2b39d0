package oblaVex.swingUniSearch.swingUniSearchQuery;

import java.util.ArrayList;

import oblaVex.swingComparison.SwingComparisonOperatorType;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingUtils.SwingConvert;

/// <summary>
/// SwingUniSearchQuery class represents a query parameter.
///
/// It is composed of :
///     BaseQuery that represents the basis query.
///     ExtraFilterQuery that is used to filter more the base query.
///     Criterias that are the query criterias.
///     MainTable that is owner of custom fields (related to grid fields).
///     MainTablePrimaryKey that is the field used to join the custom fields.
/// </summary>
public class SwingUniSearchQuery
{
    /// <summary>
    ///  Basis query.
    /// (eg: SELECT * FROM MACHINES)
    /// </summary>
    private String baseQuery;

    /// <summary>
    /// Additional extra filter that could be append to the basis query.
    ///
    ///           Note :
    /// It will be used in all search modes.
    /// This property will be empty if has no extra fields.
    /// (eg: BUSNAME = 'MAC-001') With BUSNAME field given by grid control.
    /// </summary>
    private String extraFilterQuery;

    /// <summary>
    ///  Code of this query (Unique key).
    /// </summary>
    private String queryCode;

    /// <summary>
    /// Name of this query.
    /// </summary>
    private String queryName;

    /// <summary>
    /// Last version of the data model.
    /// </summary>
    private int modelVersion;

    /// <summary>
    /// Query mode type.
    /// </summary>
    private SwingUniSearchQueryModeType queryModeType;

    /// <summary>
    /// List of criterias.
    /// </summary>
    private ArrayList<SwingUniSearchQueryCriteria> criterias;

    /// <summary>
    /// Table based on its fields that are associated to the custom fields.
    ///
    /// Note : If not empty (together with mainTablePrimaryKey), the query will be inner joined
    /// with this table on the mainTablePrimaryKey field.
    /// </summary>
    private String mainTable;

    /// <summary>
    /// Key field name used to join the main query with mainTable.
    ///
    /// Note : If not empty (together with mainTable), the query will be inner joined
    /// on this field.
    /// </summary>
    private String mainTablePrimaryKey;

    /// <summary>
    /// Extra filter query part used by simple query mode type.
    /// </summary>
    private SwingStringEx simpleQueryPart;

    /// <summary>
    /// Extra filter query part used by multi query mode type.
    /// </summary>
    private SwingStringEx multiQueryPart;

    /// <summary>
    /// Basis query.
    /// (eg: SELECT * FROM MACHINES)
    /// </summary>
    public String getBaseQuery() { return baseQuery; }
    public void setBaseQuery(String value) { baseQuery = value; }

    /// <summary>
    /// Query mode type.
    /// </summary>
    public SwingUniSearchQueryModeType getQueryModeType() { return queryModeType; }
    public void setQueryModeType(SwingUniSearchQueryModeType value) { queryModeType = value; }

    /// <summary>
    /// Additional extra filter that could be append to the basis query.
    ///
    ///           Note :
    /// It will be used in all search modes.
    /// This property will be empty if has no extra fields.
    /// (eg: BUSNAME = 'MAC-001') With BUSNAME field given by grid control.
    /// </summary>
    public String getExtraFilterQuery() { return extraFilterQuery; }
    public void setExtraFilterQuery(String value) { extraFilterQuery = value; }

    /// <summary>
    /// Code of this query (Unique key).
    /// </summary>
    public String getQueryCode() { return queryCode; }
    public void setQueryCode(String value) { queryCode = value; }

    /// <summary>
    /// Name of this query.
    /// </summary>
    public String getQueryName() { return queryName; }
    public void setQueryName(String value) { queryName = value; }

    /// <summary>
    /// Last version of the data model.
    /// </summary>
    public int getModelVersion() { return modelVersion; }
    public void setModelVersion(int value) { modelVersion = value; }

    /// <summary>
    /// List of criterias.
    /// </summary>
    public ArrayList<SwingUniSearchQueryCriteria> getCriterias() { return criterias; }

    /// <summary>
    /// Table based on its fields that are associated to the custom fields.
    /// </summary>
    public String getMainTable() { return mainTable; }
    public void setMainTable(String value) { mainTable = value; }

    /// <summary>
    /// Key field name used to join the main query with mainTable.
    /// </summary>
    public void setMainTablePrimaryKey(String value) { mainTablePrimaryKey = value; }

    /// <summary>
    /// Initialize a new instance of SwingUniSearchQuery class.
    /// </summary>
    public SwingUniSearchQuery()
    {
        this.queryModeType = SwingUniSearchQueryModeType.SIMPLE;
        this.criterias = new ArrayList<>();
        this.simpleQueryPart = new SwingStringEx();
        this.multiQueryPart = new SwingStringEx();
    }

    /// <summary>
    /// Define and return if this query has custom fields query.
    /// </summary>
    /// <returns>True if the search has custom field query.</returns>
    public boolean hasCustomFields()
    {
        return (this.mainTable != null && this.mainTable.length() > 0 &&
                this.mainTablePrimaryKey != null && this.mainTablePrimaryKey.length() > 0);
    }

    /// <summary>
    /// Add a criteria to the current query.
    /// </summary>
    /// <param name="Criteria">[I] - Criteria to add.</param>
    public void addCriteriaToQuery(SwingUniSearchQueryCriteria criteria)
    {
        this.criterias.add(criteria);
    }

    /// <summary>
    /// Generate criterias string part.
    /// </summary>
    /// <param name="criteriaPart">[O] - String part of criterias.</param>
    /// <returns>True if the criterias (or extra filter) is defined.</returns>
    private boolean generateCriteriasString(SwingStringEx criteriaPart)
    {
        boolean hasCriteria = false;

        if (this.criterias == null || this.criterias.size() <= 0)
        {
            if (this.extraFilterQuery == null || this.extraFilterQuery.length() <= 0)
                return hasCriteria;
        }

        int criteriaIndex = 1;

        for (SwingUniSearchQueryCriteria criteria : this.criterias)
        {
            // Filter criteria in a simple way (depending on query type).
            if (!(
            (this.queryModeType == SwingUniSearchQueryModeType.SIMPLE && criteria.isMainCriteria()) ||
            (this.queryModeType == SwingUniSearchQueryModeType.MULTI && criteria.isMultiCriteria() && criteria.isActive())))
            continue;

            if (criteriaIndex == 1)
            {
                criteriaPart.innerAppend("( ");
                hasCriteria = true;
                criteriaIndex = 0;
            }
            else
            {
                criteriaPart.innerAppend(" " + (this.queryModeType == SwingUniSearchQueryModeType.SIMPLE ? "OR" : "AND") + " ");
            }

            // In simple query mode, change criteria operator to "contains" and put query value to
            // "%FILTER_VALUE%". Later, it will be replaced by the filter value.
            SwingComparisonOperatorType tempOperatorType = criteria.getOperatorType();
            String tempFilterValue = criteria.getFilterValue();

            if (this.queryModeType == SwingUniSearchQueryModeType.SIMPLE)
            {
                criteria.setOperatorType(SwingComparisonOperatorType.Contains);
                criteria.setFilterValue("%FILTER_VALUE%");
            }

            criteriaPart.innerAppend(criteria.generateQueryString());

            // Restore filter values.
            if (this.queryModeType == SwingUniSearchQueryModeType.SIMPLE)
            {
                criteria.setOperatorType(tempOperatorType);
                criteria.setFilterValue(tempFilterValue);
            }
        }

        if (hasCriteria)
            criteriaPart.innerAppend(" )");

        // Add extra filter query.
        if (this.extraFilterQuery != null && this.extraFilterQuery.length() > 0)
        {
            if (hasCriteria)
                criteriaPart.innerAppend(" AND ( " + this.extraFilterQuery + " )");
            else
                criteriaPart.innerAppend(this.extraFilterQuery);

            hasCriteria = true;
        }

        return hasCriteria;
    }

    /// <summary>
    /// Build the where clause from the generated query parts.
    /// </summary>
    private String getWhereClause(SwingStringEx criteriaPart, SwingStringEx simpleQueryPart, SwingStringEx multiQueryPart, boolean hasCriteria, boolean whereMarkerExist, boolean groupWhereExist)
    {
        String builtWhere = "";

        if (hasCriteria)
        {
            // [WHERE] case.
            if (whereMarkerExist)
            {
                // Multi query part.
                if (multiQueryPart.length() > 0)
                {
                    // With simple query part.
                    if (simpleQueryPart.length() > 0)
                        builtWhere = simpleQueryPart.getText().toString() + " AND " + multiQueryPart.getText().toString();
                    else
                        builtWhere = multiQueryPart.getText().toString();
                }
                // Filter query part.
                else
                {
                    builtWhere = criteriaPart.getText().toString();
                }
            }

            // [(WHERE)] case.
            if (groupWhereExist)
            {
                // Filter query part.
                builtWhere = criteriaPart.getText().toString();
            }
        }
        else
        {
            String whereValue = "";
            String groupValue = "";

            // [WHERE] case.
            if (whereMarkerExist && simpleQueryPart.length() > 0)
                whereValue = simpleQueryPart.getText().toString();

            builtWhere = (groupWhereExist) ? groupValue : whereValue;
        }

        return builtWhere;
    }

    /// <summary>
    /// Generate only the where clause of request.
    /// </summary>
    /// <returns>Where clause of the query.</returns>
    public String generateWhereString()
    {
        SwingStringEx multiQueryPart = this.multiQueryPart;
        SwingStringEx simpleQueryPart = new SwingStringEx();

        // Check given base query.
        if (this.baseQuery == null || this.baseQuery.length() <= 0)
            return "";

        // Define if query has a [WHERE] element to replace.
        boolean hasWhereMarker = SwingStringEx.indexOf("[WHERE]", this.baseQuery) > -1;
        boolean hasGroupWhereMarker = !hasWhereMarker && SwingStringEx.indexOf("[(WHERE)]", this.baseQuery) > -1;

        // Base query doesn't have filter mark, return an empty where clause.
        if (!hasWhereMarker && !hasGroupWhereMarker)
            return "";

        // Generate criterias query string.
        SwingStringEx criteriaPart = new SwingStringEx();
        boolean hasCriteria = generateCriteriasString(criteriaPart);

        SwingStringEx queryPart = new SwingStringEx(this.baseQuery);

        if (this.queryModeType == SwingUniSearchQueryModeType.MULTI)
            multiQueryPart = criteriaPart;
        else if (this.queryModeType == SwingUniSearchQueryModeType.SIMPLE)
            simpleQueryPart = criteriaPart;

        // Build where clause.
        return getWhereClause(criteriaPart, simpleQueryPart, multiQueryPart, hasCriteria, hasWhereMarker, hasGroupWhereMarker);
    }

    /// <summary>
    /// Generate a query string
    /// </summary>
    /// <param name="resetSimpleQueryPart">[I] - Reset simple query part string.</param>
    /// <param name="resetMultiQueryPart">[I] - Reset multi query part string.</param>
    /// <returns>Built query for datagrid search.</returns>
    public String generateQueryString(boolean resetSimpleQueryPart, boolean resetMultiQueryPart)
    {
        if (resetSimpleQueryPart)
            this.simpleQueryPart.reset();

        if (resetMultiQueryPart)
            this.multiQueryPart.reset();

        String newQuery = null;

        // Check given base query.
        if (this.baseQuery != null && this.baseQuery.length() > 0)
        {
            // Define if query has a [WHERE] element to replace.
            boolean hasWhereMarker = SwingStringEx.indexOf("[WHERE]", this.baseQuery) > -1;
            boolean hasGroupWhereMarker = !hasWhereMarker && SwingStringEx.indexOf("[(WHERE)]", this.baseQuery) > -1;

            // Base query doesn't have filter mark, keep it as is.
            if (!hasWhereMarker && !hasGroupWhereMarker)
            {
                newQuery = this.baseQuery;
            }
            else
            {
                // Generate criterias query string.
                SwingStringEx criteriaPart = new SwingStringEx();
                boolean hasCriteria = generateCriteriasString(criteriaPart);

                // Get new query content (with replaced "[WHERE]" string).
                SwingStringEx queryPart = new SwingStringEx(this.baseQuery);

                if (this.queryModeType == SwingUniSearchQueryModeType.MULTI)
                    this.multiQueryPart = criteriaPart;
                else if (this.queryModeType == SwingUniSearchQueryModeType.SIMPLE)
                    this.simpleQueryPart = criteriaPart;

                // Replace [WHERE] mark in query with valid SQL part.
                if (hasCriteria)
                {
                    if (hasWhereMarker)
                    {
                        if (this.multiQueryPart.length() > 0)
                        {
                            if (this.simpleQueryPart.length() > 0)
                                queryPart.innerReplace("[WHERE]", "WHERE " + this.simpleQueryPart.getText().toString() + " AND " + this.multiQueryPart.getText().toString() + " AND ");
                            else
                                queryPart.innerReplace("[WHERE]", "WHERE " + this.multiQueryPart.getText().toString() + " AND ");
                        }
                        else
                            queryPart.innerReplace("[WHERE]", "WHERE " + criteriaPart.getText().toString() + " AND ");
                    }

                    if (hasGroupWhereMarker)
                        queryPart.innerReplace("[(WHERE)]", "WHERE " + criteriaPart.getText().toString());
                }
                else
                {
                    if (hasWhereMarker)
                    {
                        if (this.simpleQueryPart.length() > 0)
                            queryPart.innerReplace("[WHERE]", "WHERE " + this.simpleQueryPart.getText().toString() + " AND ");
                        else
                            queryPart.innerReplace("[WHERE]", "WHERE");
                    }

                    if (hasGroupWhereMarker)
                        queryPart.innerReplace("[(WHERE)]", "");
                }

                // Affect built query.
                newQuery = queryPart.getText().toString();
            }
        }

        // Format built query for a view query search.
        if (this.hasCustomFields())
            newQuery = String.format("SELECT Main.*, Additional.* FROM (%s) as Main INNER JOIN %s as Additional ON Main.%s = Additional.%s", newQuery, this.mainTable, this.mainTablePrimaryKey, this.mainTablePrimaryKey);

        return newQuery;
    }

    /// <summary>
    /// Return the query description.
    /// </summary>
    /// <returns>Query description.</returns>
    public String getDescription()
    {
        SwingStringEx descBuilder = new SwingStringEx(">> SwingUniSearchQuery :\n");
        descBuilder.innerAppend("modelVersion = " + this.modelVersion + "\n");
        descBuilder.innerAppend("queryCode = " + this.queryCode + "\n");
        descBuilder.innerAppend("queryName = " + this.queryName + "\n");
        descBuilder.innerAppend("queryModeType = " + SwingConvert.uniSearchQueryModeTypeToString(this.queryModeType) + "\n");
        descBuilder.innerAppend("baseQuery = " + this.baseQuery + "\n");
        descBuilder.innerAppend("extraFilterQuery = " + this.extraFilterQuery + "\n");

        // Criterias that belongs to this query.
        if (this.criterias != null)
        {
            for (SwingUniSearchQueryCriteria criteria : this.criterias)
                descBuilder.innerAppend(criteria.getDescription());
        }
        else
        {
            descBuilder.innerAppend("criterias = No criteria defined\n");
        }

        return descBuilder.getText().toString();
    }
}
