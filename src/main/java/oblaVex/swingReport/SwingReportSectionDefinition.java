/*
 * Describes one report section: its type, layout and paging flags, element definitions, grouping
 * state and the SQL that feeds it, and runs that SQL. setQuery() rewrites query in place. After
 * the SELECT keyword it inserts one CASE WHEN column for the section activation and one for each
 * activated element. Elements must therefore be added before the call, and it must run only once,
 * since a second call inserts the columns again. setDataTable(rowId, ...) then fills placeholders
 * in the rewritten query, translates it, runs it through the application database and keeps the
 * result in dataTable.
 */
package oblaVex.swingReport;

import android.util.Log;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;

public class SwingReportSectionDefinition {
    //MARK: - Private members

    private SwingReportEnum.SwingReportSectionType type;
    private String name;
    private float height;
    private boolean visible;

    private boolean onNextSectionsBackground = false;
    private boolean onPageBottom = false;

    private boolean newPageAfter = false;
    private boolean newPageBefore = false;
    private boolean notOnFirstPage = false;
    private boolean notOnLastPage = false;

    private boolean horizontalRepeat = false;
    private float horizontalRepeatWidth;

    private boolean fixedHeight = false;
    private boolean autoSize = false;

    /**
     * Starts as an empty list so elements can be added straight away through
     * getElementDefinitions.
     */
    private ArrayList<SwingReportElementDefinition> elementDefinitions = new ArrayList<>();
    private ArrayList<String> groupFieldValues = new ArrayList<>();
    private SwingDataTable dataTable;

    private String groupField;
    /**
     * Defaults are one repeat and index 0; the parent section index stays -1 until a caller sets
     * one.
     */
    private int repeatCount = 1;
    private int repeatIndex = 0;
    private int parentSectionIndex = -1;

    /**
     * Null until set; setDataTable uses its own argument, not this field.
     */
    private HashMap<String, String> extraParameters;

    /**
     * Only query and activation are read by setQuery; the sqlite variants are only stored here.
     */
    private String query;
    private String activation;
    private String sqliteQuery;
    private String sqliteActivation;

    //MARK: - Getters / Setters functions

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SwingReportEnum.SwingReportSectionType getType() {
        return type;
    }

    public void setType(SwingReportEnum.SwingReportSectionType type) {
        this.type = type;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isOnNextSectionsBackground() {
        return onNextSectionsBackground;
    }

    public void setOnNextSectionsBackground(boolean onNextSectionsBackground) {
        this.onNextSectionsBackground = onNextSectionsBackground;
    }

    public boolean isOnPageBottom() {
        return onPageBottom;
    }

    public void setOnPageBottom(boolean onPageBottom) {
        this.onPageBottom = onPageBottom;
    }

    public boolean isNewPageAfter() {
        return newPageAfter;
    }

    public void setNewPageAfter(boolean newPageAfter) {
        this.newPageAfter = newPageAfter;
    }

    public boolean isNewPageBefore() {
        return newPageBefore;
    }

    public void setNewPageBefore(boolean newPageBefore) {
        this.newPageBefore = newPageBefore;
    }

    public boolean isNotOnFirstPage() {
        return notOnFirstPage;
    }

    public void setNotOnFirstPage(boolean notOnFirstPage) {
        this.notOnFirstPage = notOnFirstPage;
    }

    public boolean isNotOnLastPage() {
        return notOnLastPage;
    }

    public void setNotOnLastPage(boolean notOnLastPage) {
        this.notOnLastPage = notOnLastPage;
    }

    public boolean isHorizontalRepeat() {
        return horizontalRepeat;
    }

    public boolean isFixedHeight() {
        return fixedHeight;
    }

    public void setFixedHeight(boolean fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    public void setHorizontalRepeat(boolean horizontalRepeat) {
        this.horizontalRepeat = horizontalRepeat;
    }

    public float getHorizontalRepeatWidth() {
        return horizontalRepeatWidth;
    }

    public void setHorizontalRepeatWidth(float horizontalRepeatWidth) {
        this.horizontalRepeatWidth = horizontalRepeatWidth;
    }

    public String getGroupField() {
        return groupField;
    }

    public void setGroupField(String groupField) {
        this.groupField = groupField;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getActivation() {
        return activation;
    }

    public void setActivation(String activation) {
        this.activation = activation;
    }

    public String getSqliteQuery() {
        return sqliteQuery;
    }

    public void setSqliteQuery(String sqliteQuery) {
        this.sqliteQuery = sqliteQuery;
    }

    public String getSqliteActivation() {
        return sqliteActivation;
    }

    public void setSqliteActivation(String sqliteActivation) {
        this.sqliteActivation = sqliteActivation;
    }

    public SwingDataTable getDataTable() {
        return dataTable;
    }

    public void setDataTable(SwingDataTable dataTable) {
        this.dataTable = dataTable;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getRepeatIndex() {
        return repeatIndex;
    }

    public void setRepeatIndex(int repeatIndex) {
        this.repeatIndex = repeatIndex;
    }

    public ArrayList<String> getGroupFieldValues() {
        return groupFieldValues;
    }

    public void setGroupFieldValues(ArrayList<String> groupFieldValues) {
        this.groupFieldValues = groupFieldValues;
    }

    public int getParentSectionIndex() {
        return parentSectionIndex;
    }

    public void setParentSectionIndex(int parentSectionIndex) {
        this.parentSectionIndex = parentSectionIndex;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    /**
     * Returns the live list, which SwingReportDefinition appends to directly.
     */
    public ArrayList<SwingReportElementDefinition> getElementDefinitions() {
        return elementDefinitions;
    }

    public HashMap<String, String> getExtraParameters() { return extraParameters; }

    public void setExtraParameters(HashMap<String, String> extraParameters) {
        this.extraParameters = extraParameters;
    }

    //MARK: - Methods

    public void initElementDefinitions() {
        // Replaces the list with a new empty one, dropping every element; lists fetched earlier
        // keep the old elements.
        elementDefinitions = new ArrayList<SwingReportElementDefinition>();
    }

    private String sectionTypeToString(SwingReportEnum.SwingReportSectionType sectionType) {
        // Each constant maps to its own name; a null type throws NullPointerException at the
        // switch.
        switch(sectionType) {
            case ReportHeader: return "ReportHeader";
            case ReportFooter: return "ReportFooter";
            case PageHeader: return "PageHeader";
            case PageFooter: return "PageFooter";
            case GroupHeader: return "GroupHeader";
            case GroupFooter: return "GroupFooter";
            case Detail: return "Detail";
            default: return "Unknown";
        }
    }

    public void setQuery(){
        int pos;
        String newQuery = null;
        String SELECT_DISTINCT = "SELECT DISTINCT ";
        String SELECT = "SELECT ";

        // DISTINCT is checked on the trimmed, lowercased query, and the rebuilt query keeps it.
        if(SwingStringEx.startsWith("select distinct", SwingStringEx.trim(SwingStringEx.toLower(query)))){
            // 15 and 6 are the lengths of "select distinct" and "select", so pos points just past
            // the keyword in the untrimmed query. For "SELECT a FROM t", pos is 6 and the tail is
            // " a FROM t".
            pos = SwingStringEx.indexOf("select distinct", SwingStringEx.toLower(query)) + 15;
            SELECT = SELECT_DISTINCT;
        } else {
            pos = SwingStringEx.indexOf("select", SwingStringEx.toLower(query)) + 6;
        }

        String queries = "";
        String sectionq = "";

        // The tail is taken only when pos is above 0; otherwise queries starts empty.
        if(pos > 0) {
            queries = SwingStringEx.substring(query, pos);
        }

        // A null or blank activation adds no sectionAct column.
        if(activation != null && SwingStringEx.trim(activation).length() > 0){
            // With activation "x > 0" the tail becomes "(CASE WHEN x > 0 THEN 1 ELSE 0 END) AS
            // sectionAct,  a FROM t", which yields 1 or 0 for each row.
            sectionq = "(CASE WHEN " + activation + " THEN 1 ELSE 0 END) AS sectionAct, ";
            queries = String.format("%s%s", sectionq, queries);
        }

        // Each activated element's column goes in front of what is already there. The last
        // element's column therefore comes first, and sectionAct ends up after all the element
        // columns.
        for(SwingReportElementDefinition elem : elementDefinitions){
            String q = "";

            //Si un champ a une activation il doit ajouter une colonne supplémentaire pour traiter cette activation
            if( elem.getActivation() != null && SwingStringEx.trim(elem.getActivation()).length() > 0){
                // A section-field element with a field name gets a column named after its field
                // plus Act, and a text element uses its element name plus Act. Other source types
                // get no column even when activated. For field price and activation qty > 0 the
                // column is "(CASE WHEN qty > 0 THEN 1 ELSE 0 END) AS priceAct".
                if(elem.getFieldName() != null && elem.getFieldName().length() > 0 && elem.getDataSourceType() == SwingReportEnum.SwingReportDataSourceType.SectionField) {
                    q = "(CASE WHEN " + elem.getActivation() + " THEN 1 ELSE 0 END) AS " + elem.getFieldName() + "Act, ";
                    queries = String.format("%s%s", q, queries);
                }
                else if(elem.getDataSourceType() == SwingReportEnum.SwingReportDataSourceType.Text){
                    q = "(CASE WHEN " + elem.getActivation() + " THEN 1 ELSE 0 END) AS " + elem.getName() + "Act, ";
                    queries = String.format("%s%s", q, queries);
                }
            }
        }

        // The rebuilt query always uses the uppercase keyword; if queries is still empty, query is
        // left as it was.
        if(queries.length() > 0){
            newQuery = String.format("%s%s", SELECT, queries);
        }

        if(newQuery != null){
            query = newQuery;
        }
    }

    /**
     * The query must be set first, and normally rewritten by setQuery; a null query throws at
     * replaceAll. The extraParameters argument, not the field, supplies the substitutions and the
     * language code.
     */
    public void setDataTable(String rowId, HashMap<String, String> extraParameters, HashMap<String, String> dataTableColumns, SwingAppliData appliData){
        // Both placeholders are matched case-insensitively. rowId is a regex replacement string,
        // so replaceAll interprets a $ or backslash in it rather than copying it.
        String newQuery = query.replaceAll("(?i)%row_id%", rowId);
        newQuery = newQuery.replaceAll("(?i)%ligne_id%", rowId);

        // Column substitutions run before extra parameters, so text inserted from a column value
        // can itself be replaced by a parameter key. HashMap order is unspecified, so overlapping
        // keys within one map give order-dependent results.
        if(dataTableColumns != null) {
            for (Map.Entry<String, String> entry : dataTableColumns.entrySet()) {
                newQuery = SwingStringEx.replace(newQuery, entry.getKey(), entry.getValue());
            }
        }

        if(extraParameters != null) {
            for (Map.Entry<String, String> entry : extraParameters.entrySet()) {
                newQuery = SwingStringEx.replace(newQuery, entry.getKey(), entry.getValue());
            }
        }

        String translatedQuery;
        // The parameter key used for the language code depends on the swingV4 flag.
        if(SwingMobileApplication.swingV4)
            translatedQuery = appliData.getTranslator().getTranslatedString(newQuery, SwingReport.getParameterIgnoreCase(extraParameters, "codelanguage"));
        else
            translatedQuery = appliData.getTranslator().getTranslatedString(newQuery, SwingReport.getParameterIgnoreCase(extraParameters, "codelangue"));

        // Declared outside the try so the finally block can release it.
        SwingDatabaseQuery sqlQuery = null;
        try{
            sqlQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(translatedQuery);
            dataTable = sqlQuery.executeAdapterQuery();
        }
        catch (Exception e) {
            // On failure only a log entry with the translated query is written, and dataTable
            // keeps whatever it held before.
            Log.e("SwingReport", "{SwingReportSectionDefinition} setDataTable: " + SwingDebug.getExceptionShortMsg(e) + ", newQuery: " + translatedQuery);
        }
        finally {
            // Closed and deallocated whether execution succeeded or failed, but only if the
            // factory returned a query object.
            if (sqlQuery != null) {
                sqlQuery.closeQuery();
                sqlQuery.dealloc();
            }
        }
    }
}
