/*
 * Holds the layout, styling, data-source and chart settings of one report element, and turns its
 * data-source settings into SQL and then into a table of rows. The setters fill in the settings
 * first. setQuery(String, SwingDatabase) then builds a query from the data-source type, table,
 * field, value ID, the linked pairs in queryArray or the resource ID, and adds an activation flag
 * column when an activation condition is set. setDataTable fills the row and context placeholders
 * of that query, translates it, runs it and keeps the result in dataTable. The query field is the
 * state the two share, so it must be set, by either setQuery overload, before setDataTable runs;
 * the private string helpers only map enum and alignment values to names.
 */
package oblaVex.swingReport;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingReport.SwingReportEnum.SwingReportDataSourceType;
import oblaVex.swingReport.SwingReportEnum.SwingReportElementType;
import oblaVex.swingReport.SwingReportEnum.SwingReportImageResizingMode;
import oblaVex.swingReport.SwingReportEnum.SwingReportSectionType;
import oblaVex.swingUtils.SwingConvert;

/**
 * Each instance describes one element of a report section; the constructor only stores the owning
 * section, and every other setting keeps its field default until its setter is called.
 */
public class SwingReportElementDefinition
{
  /**
   * Owning section, read by isInSectionHeader and isInSectionFooter; those calls do not null-check
   * it, so it must be set for them.
   */
  private SwingReportSectionDefinition section;

  // ReportElementObjectDictionary
  private String name;
  /**
   * Position and size are kept as given by the setters; this class applies no unit conversion or
   * range check.
   */
  private float left;
  private float top;
  private float width;
  private float height;
  private SwingReportElementType type;
  /**
   * Stays null unless a background colour is set; the paired name field starts as an empty string
   * and is stored independently of the Integer value.
   */
  private Integer backgroundColor = null;
  private String backgroundColorName = "";
  /**
   * Starts at -1.0f until setStrokeWidth is called.
   */
  private float strokeWidth = -1.0f;
  /**
   * Stroke and fore colours default to opaque black, while background, fill, yes/no fill and line
   * colours default to null.
   */
  private Integer strokeColor = Color.BLACK;
  private String strokeColorName = "";
  private String strokeDashStyle = "Solid";
  /**
   * The default alignment combines the TOP and LEFT Gravity flags, which UIViewContentModeToString
   * reports as TopLeft.
   */
  private int contentAlignment = (Gravity.TOP | Gravity.LEFT);

  // ReportElementTextDictionary
  private String text;
  private String fontName;
  private float fontSize;
  private Integer foreColor = Color.BLACK;
  private String foreColorName = "";
  private boolean bold = false;
  private boolean italic = false;
  private boolean underline = false;
  private String caseFormat;
  private String dateFormat;
  private String numberFormat;
  private String textFormat;
  private boolean wordWrap = true;
  private boolean verticalTextAscending = false;
  private boolean verticalTextDescending = false;
  private double tabulationGap = 0;

  // ReportElementImageDictionary
  private boolean autoHeight = false;
  private boolean autoWidth = false;
  /**
   * Images default to the Fit resizing mode.
   */
  private SwingReportImageResizingMode zoomMode = SwingReportImageResizingMode.Fit;

  // ReportElementShapeDictionary
  private String shape = "rectangle";
  private Integer fillColor = null;
  private String fillColorName = "";
  private double roundness = 0;

  // ReportElementLineDictionary
  private String lineOrientation = "horizontal";
  private String lineCap = "flat";

  // ReportElementCheckDictionary
  private String textForYes = "X";
  /**
   * Defaults are "X" for the yes text and an empty string for the no text; the fill colours for
   * both start null.
   */
  private String textForNo = "";
  private Integer fillColorForYes = null;
  private String fillColorNameForYes = "";
  private Integer fillColorForNo = null;
  private String fillColorNameForNo = "";
  private String ressource_IDForYes;
  private String ressource_IDForNo;

  // ReportElementBarCodeDictionary
  private String barCodeType;
  private String barCodeQRCodeVersion;
  private String barCodeQRCodeEncoding;
  private String barCodeQRCodeErrorCorrectionLevel;
  private String barCodePDF417Lines;
  private String barCodePDF417Columns;
  private String barCodePDF417ErrorCorrectionLevel;

  // Processing
  private SwingReportDataSourceType dataSourceType = SwingReportDataSourceType.Text;
  /**
   * setQuery reads the table and field for the Field source; both must be non-empty, otherwise
   * that branch is skipped and query keeps its old value.
   */
  private String tableName;
  private String fieldName;
  /**
   * When non-empty, pins the Field query to the row whose primary key equals this value, with
   * quotes doubled, instead of using a row placeholder.
   */
  private String value_ID;
  /**
   * setQuery places this SQL condition in a CASE WHEN and adds a 1/0 column named after the field
   * (Field source) or the first result column (Query source), with the suffix Act.
   */
  private String activation;
  /**
   * Only stored and returned; setQuery reads activation and query, not these two.
   */
  private String sqliteActivation;
  private String specificProcessing;
  /**
   * Holds alternating table name and field name entries; setQuery walks it from the end to chain
   * sub-selects from the element's table back to the report's data table.
   */
  private String[] queryArray;
  /**
   * Written by either setQuery overload and read by setDataTable, which needs it non-null;
   * placeholders such as %row_ID% stay in it, because setDataTable substitutes them on a copy.
   */
  private String query;
  private String sqliteQuery;
  private String ressource_ID;
  /**
   * Holds the result of the last successful setDataTable run; a failed run leaves the previous
   * table in place.
   */
  private SwingDataTable dataTable;

  // Chart
  private String chartType;
  private String horizontalLineStyle;
  private String verticalLineStyle;
  private Integer lineColor;
  private String lineColorName = "";
  private String xAxisLegend;
  private String yAxisLegend;
  private String xValueFieldName;
  private String yValueFieldName;
  private String colorFieldName;
  private String pointTextFieldName;
  private String yAxisMin;
  private String yAxisMax;
  private String yAxisStep;

  public SwingReportElementDefinition(SwingReportSectionDefinition section)
  {
    super();

    this.section = section;
  }

  /**
   * Maps an element type to its enum name, and any type without a case yields "Unknown"; a null
   * argument throws on the switch.
   */
  private String elementTypeToString(SwingReportElementType elementType)
  {
    String result = "Unknown";
    switch (elementType)
    {
      case Text:
        result = "Text";
        break;

      case Image:
        result = "Image";
        break;

      case Shape:
        result = "Shape";
        break;

      case Line:
        result = "Line";
        break;

      case Check:
        result = "Check";
        break;

      case BarCode:
        result = "BarCode";
        break;
    }
    return result;
  }

  /**
   * True only when the owning section's type is ReportHeader; the footer check below does the same
   * with ReportFooter.
   */
  public boolean isInSectionHeader()
  {
    return getSection().getType() == SwingReportSectionType.ReportHeader;
  }

  public boolean isInSectionFooter()
  {
    return getSection().getType() == SwingReportSectionType.ReportFooter;
  }

  /**
   * Uses the same mapping pattern for data-source types; Resource is the last case, so it needs no
   * break.
   */
  private String dataSourceTypeToString(SwingReportDataSourceType dataSourceType)
  {
    String result = "Unknown";
    switch (dataSourceType)
    {
      case Text:
        result = "Text";
        break;

      case Field:
        result = "Field";
        break;

      case SectionField:
        result = "SectionField";
        break;

      case Query:
        result = "Query";
        break;

      case Resource:
        result = "Resource";
    }
    return result;
  }

  /**
   * Names the three resizing modes and falls back to "Unknown" for anything else.
   */
  private String resizingModeToString(SwingReportImageResizingMode resizingMode)
  {
    String result = "Unknown";
    switch (resizingMode)
    {
      case Fit:
        result = "Fit";
        break;

      case Stretch:
        result = "Stretch";
        break;

      case Original:
        result = "Original";
        break;
    }
    return result;
  }

  /**
   * Builds the SQL for this element from its data-source settings and stores it in query, or
   * leaves query untouched when no branch produces text. dataTableName is the report's main table
   * and ties the element to the current row. The database is queried only in two cases: the Field
   * case that has no value_ID, no matching table and no queryArray, and a Query source with an
   * activation. Row filters stay as the %row_ID% or %ligne_ID% placeholder, chosen by swingV4, for
   * setDataTable to fill.
   */
  public void setQuery(String dataTableName, SwingDatabase database)
  {
    // Stays null when no branch applies, and that keeps the existing query at the end.
    String newQuery = null;

    // Field source: all the outer conditions must hold, otherwise control falls through to the
    // Resource and Query checks, which fail for a Field source.
    if ((dataSourceType == SwingReportDataSourceType.Field) && (tableName != null) && (tableName.length() > 0) && (fieldName != null) && (fieldName.length() > 0))
    {
      // Key column of the element's own table, used by the first two cases below.
      String primaryKeyName = SwingConvert.dataTableNameToPrimaryKeyName(tableName);
      // A fixed value ID takes priority over every other case. Example: field name, table
      // customers and value_ID O'Neil give SELECT name FROM customers WHERE <key> ='O''Neil', with
      // the quote doubled by sqlLiteralContent.
      if ((value_ID != null) && (value_ID.length() > 0))
      {
        // SELECT %s FROM %s WHERE %s ='%s'
        newQuery = String.format("SELECT %s FROM %s WHERE %s ='%s'", fieldName, tableName, primaryKeyName, sqlLiteralContent(value_ID));
      }
      else if (tableName.contentEquals(dataTableName))
      {
        // The element's table is the report's data table, so the query filters on its own key with
        // the row placeholder, which setDataTable replaces later.
        String rowValuePlaceHolder;
        if (SwingMobileApplication.swingV4) rowValuePlaceHolder = "%row_ID%"; else rowValuePlaceHolder = "%ligne_ID%";

        // SELECT %s FROM %s WHERE %s ='%s'
        newQuery = String.format("SELECT %s FROM %s WHERE %s ='%s'", fieldName, tableName, primaryKeyName, rowValuePlaceHolder);
      }
      else
      {
        // Chained lookup through queryArray. Example: {orders, customer_ID, invoices, order_ID},
        // field name and table customers give SELECT name FROM customers WHERE order_ID = (SELECT
        // order_ID FROM invoices WHERE customer_ID = (SELECT customer_ID FROM orders WHERE <data
        // table key>='%row_ID%')) under swingV4.
        if ((queryArray != null) && (queryArray.length > 0))
        {
          // Nested sub-selects built from the (table, field) pairs of queryArray, last pair first
          SwingStringEx request = new SwingStringEx(String.format("SELECT %s FROM %s WHERE ", fieldName, tableName));
          int queryPairCount = queryArray.length;
          // Steps back two entries at a time from the last pair, so the last pair becomes the
          // outermost sub-select and the first pair the innermost.
          for (int i = queryPairCount - 2; i >= 0; i -= 2)
          {
            String relativeFieldName = queryArray[i + 1];
            // The column compared at this level is the field name cut just after its first "_id",
            // matched in any letter case; customer_ID_main becomes customer_ID, while customer_ID
            // stays as is.
            String relativePrimaryKeyName = SwingStringEx.substring(relativeFieldName, 0, SwingStringEx.indexOf("_id", SwingStringEx.toLower(relativeFieldName)) + 3);
            request.innerAppend(String.format("%s = (SELECT %s FROM %s WHERE ", relativePrimaryKeyName, relativeFieldName, queryArray[i]));
          }

          // The innermost condition ties the first pair's table to the current row through the
          // data table's key.
          request.innerAppend(SwingConvert.dataTableNameToPrimaryKeyName(dataTableName));

          if (SwingMobileApplication.swingV4)
            request.innerAppend("='%row_ID%'");
          else
            request.innerAppend("='%ligne_ID%'");

          // Adds one closing parenthesis for each (table, field) pair, matching the sub-selects
          // opened in the loop above.
          for (int i = 0; i < queryPairCount; i += 2)
          {
            request.innerAppend(")");
          }

          newQuery = request.getText().toString();
        }
        else
        {
          // Without a chain, the element's table is filtered by the current row only when the
          // metadata says that table has a column matching the data table's key; a null
          // dataTableName, or one of 8 characters or fewer, skips this and leaves newQuery null.
          if ((dataTableName != null) && (dataTableName.length() > 8))
          {
            SwingDatabaseQuery dbq;
            // The metadata tables differ by swingV4; both queries count the columns that match the
            // data table's key with LIKE, in the table named tableName, compared in lower case.
            if (SwingMobileApplication.swingV4)
              dbq = database.databaseQueryFactoryWithQuery("SELECT COUNT(*) FROM sw_sys_metaColumn WHERE schemaColumn LIKE ? AND metatable_ID=(SELECT metatable_ID FROM sw_sys_metaTable WHERE lower(schemaTable)=?)", SwingConvert.dataTableNameToPrimaryKeyName(dataTableName), tableName.toLowerCase());
            else
              dbq = database.databaseQueryFactoryWithQuery("SELECT COUNT(*) FROM sw_sys_dicochamp WHERE serveurNomChamp LIKE ? AND dicoEntite_ID=(SELECT dicoEntite_ID FROM sw_sys_dicoEntite WHERE lower(serveurNomTable)=?)", SwingConvert.dataTableNameToPrimaryKeyName(dataTableName), tableName.toLowerCase());

            // Exactly one match turns the query into a row filter; zero matches, several matches
            // or a failed fetch fall back to reading the whole column of the table.
            if (dbq.fetchQuery() && (dbq.fieldValueAsIntegerAtIndex(0) == 1))
            {
              String rowValuePlaceHolder;
              if (SwingMobileApplication.swingV4) rowValuePlaceHolder = "%row_ID%"; else rowValuePlaceHolder = "%ligne_ID%";

              // SELECT %s FROM %s WHERE %s='%s'
              newQuery = String.format("SELECT %s FROM %s WHERE %s='%s'", fieldName, tableName, SwingConvert.dataTableNameToPrimaryKeyName(dataTableName), rowValuePlaceHolder);
            }
            else
            {
              // SELECT %s FROM %s
              newQuery = String.format("SELECT %s FROM %s", fieldName, tableName);
            }
            // The metadata query is closed and released on both paths before the branch ends.
            dbq.closeQuery();
            dbq.dealloc();
          }
        }
      }
      // Adds the activation flag right after the first occurrence of fieldName. Example: SELECT
      // name FROM customers with activation x>0 becomes SELECT name, CASE WHEN x>0 THEN 1 ELSE 0
      // END AS nameAct  FROM customers, with two spaces before FROM because the format adds one.
      if ((activation != null) && (activation.length() > 0))
      {
        int index = SwingStringEx.indexOf(fieldName, newQuery) + fieldName.length();
        // Only a match past the start of the text is used, so a field name found at position 0
        // leaves the query unchanged.
        if (index > fieldName.length())
        {
          // %s, CASE WHEN %s THEN 1 ELSE 0 END AS %sAct %s
          newQuery = String.format("%s, CASE WHEN %s THEN 1 ELSE 0 END AS %sAct %s", SwingStringEx.substring(newQuery, 0, index), activation, fieldName, SwingStringEx.substring(newQuery, index));
        }
      }
    }
    else if ((dataSourceType == SwingReportDataSourceType.Resource) && (ressource_ID != null) && (ressource_ID.length() > 0))
    {
      // Resource source: reads the stored resource data by ID from the table chosen by swingV4,
      // with the ID's quotes doubled.
      if (SwingMobileApplication.swingV4)
        // SELECT ressourceData FROM sw_data_confReportResource WHERE confReportResource_ID='%s'
        newQuery = String.format("SELECT ressourceData FROM sw_data_confReportResource WHERE confReportResource_ID='%s'", sqlLiteralContent(ressource_ID));
      else
        // SELECT ressourceData FROM sw_data_docressource WHERE docressource_ID='%s'
        newQuery = String.format("SELECT ressourceData FROM sw_data_docressource WHERE docressource_ID='%s'", sqlLiteralContent(ressource_ID));
    }
    else if (dataSourceType == SwingReportDataSourceType.Query)
    {
      // Query source: the given query is kept as is unless an activation is set, in which case it
      // gets a flag column.
      if ((query != null) && (query.length() > 0))
      {
        if ((activation != null) && (activation.length() > 0))
        {
          // The query is prepared only to learn the name of its first column; it is never fetched
          // here.
          SwingDatabaseQuery dbq = database.databaseQueryFactoryWithQuery(query);
          if (dbq.columnCount() > 0)
          {
            // The search for FROM between any whitespace ignores case, and the position is that of
            // the whitespace before it; the flag column goes in just before that FROM.
            Matcher fromMatcher = Pattern.compile("(?i)\\sFROM\\s").matcher(query);
            // Example: in SELECT amount FROM sales the match starts at index 13, the space before
            // FROM. With activation amount>0 and a first column named amount, the result is SELECT
            // amount, CASE WHEN amount>0 THEN 1 ELSE 0 END AS amountAct FROM sales.
            int index = fromMatcher.find() ? fromMatcher.start() : -1;
            // %s, CASE WHEN %s THEN 1 ELSE 0 END AS %sAct%s
            newQuery = String.format("%s, CASE WHEN %s THEN 1 ELSE 0 END AS %sAct%s", SwingStringEx.substring(query, 0, index), activation, dbq.columnNameAtIndex(0), SwingStringEx.substring(query, index));
          }
          // Closed and released even when the query reports no columns.
          dbq.closeQuery();
          dbq.dealloc();
        }
      }
    }

    // A null result keeps whatever query was set before, including one given through
    // setQuery(String).
    if (newQuery != null)
      query = newQuery;
  }

  /**
   * Doubles every single quote so the value can sit inside a quoted SQL literal, so O'Neil becomes
   * O''Neil; null is returned as null.
   */
  private static String sqlLiteralContent(String value)
  {
    return (value == null) ? null : value.replace("'", "''");
  }

  /**
   * Runs this element's query for one row and stores the rows in dataTable. A copy of query gets
   * the row ID for both placeholders, then each hParameters key replaced by its value, then each
   * hContext key, all values with quotes doubled. The copy then goes through the translator with
   * the language code from hContext. query itself is not changed, so the method can run again for
   * the next row; query must be non-null.
   */
  public void setDataTable(String ligne_ID, HashMap<String, String> hContext, HashMap<String, String> hParameters, SwingAppliData appliData)
  {
    // quoteReplacement stops $ and backslash in the ID from being read as group references by
    // replaceAll; the (?i) flag matches the placeholders in any letter case, such as %ROW_ID% or
    // %row_id%.
    String rowIdReplacement = Matcher.quoteReplacement(sqlLiteralContent(ligne_ID));
    String newQuery = query.replaceAll("(?i)%row_id%", rowIdReplacement).replaceAll("(?i)%ligne_id%", rowIdReplacement);

    // Parameters are applied before context values, so a key present in both is filled from
    // hParameters; HashMap iteration order within each map is unspecified, which matters only if
    // one value contains another key.
    if (hParameters != null)
    {
      Iterator queryIterator = hParameters.entrySet().iterator();
      while (queryIterator.hasNext())
      {
        Map.Entry paire = (Map.Entry) queryIterator.next();
        newQuery = SwingStringEx.replace(newQuery, (String) paire.getKey(), sqlLiteralContent((String) paire.getValue()));
      }
    }

    if (hContext != null)
    {
      Iterator queryIterator = hContext.entrySet().iterator();
      while (queryIterator.hasNext())
      {
        Map.Entry paire = (Map.Entry) queryIterator.next();
        newQuery = SwingStringEx.replace(newQuery, (String) paire.getKey(), sqlLiteralContent((String) paire.getValue()));
      }
    }

    // The language code comes from hContext, under "codelanguage" for swingV4 and "codelangue"
    // otherwise, in any letter case.
    if (SwingMobileApplication.swingV4)
      newQuery = appliData.getTranslator().getTranslatedString(newQuery, SwingReport.getParameterIgnoreCase(hContext, "codelanguage"));
    else
      newQuery = appliData.getTranslator().getTranslatedString(newQuery, SwingReport.getParameterIgnoreCase(hContext, "codelangue"));

    // Declared outside the try so that finally can close it even when execution throws.
    SwingDatabaseQuery dbqData = null;
    // A failure while preparing or running the query is logged with the final SQL and not
    // rethrown; dataTable then keeps its previous value.
    try
    {
      dbqData = appliData.getDatabase().databaseQueryFactoryWithQuery(newQuery);
      dataTable = dbqData.executeAdapterQuery();
    }
    catch (Exception exp)
    {
      Log.e("SwingReport", "{SwingReportElementDefinition} setDataTable: " + SwingDebug.getExceptionShortMsg(exp) + ", newQuery: " + newQuery);
    }
    finally
    {
      // Null when preparing the query threw, in which case there is nothing to close.
      if (dbqData != null)
      {
        dbqData.closeQuery();
        dbqData.dealloc();
      }
    }
  }

  public SwingReportSectionDefinition getSection()
  {
    return section;
  }

  public String getName()
  {
    return name;
  }

  public float getLeft()
  {
    return left;
  }

  public float getTop()
  {
    return top;
  }

  public float getWidth()
  {
    return width;
  }

  public float getHeight()
  {
    return height;
  }

  public SwingReportElementType getType()
  {
    return type;
  }

  public Integer getBackgroundColor()
  {
    return backgroundColor;
  }

  public String getBackgroundColorName()
  {
    return backgroundColorName;
  }

  /**
   * Returns -1.0f when setStrokeWidth was never called.
   */
  public float getStrokeWidth()
  {
    return strokeWidth;
  }

  public Integer getStrokeColor()
  {
    return strokeColor;
  }

  public String getStrokeColorName()
  {
    return strokeColorName;
  }

  public String getStrokeDashStyle()
  {
    return strokeDashStyle;
  }

  /**
   * Returns Gravity bit flags, TOP|LEFT unless changed.
   */
  public int getContentAlignment()
  {
    return contentAlignment;
  }

  public String getText()
  {
    return text;
  }

  public String getFontName()
  {
    return fontName;
  }

  public float getFontSize()
  {
    return fontSize;
  }

  public Integer getForeColor()
  {
    return foreColor;
  }

  public String getForeColorName()
  {
    return foreColorName;
  }

  public boolean isBold()
  {
    return bold;
  }

  public boolean isItalic()
  {
    return italic;
  }

  public boolean isUnderline()
  {
    return underline;
  }

  public String getCaseFormat()
  {
    return caseFormat;
  }

  public String getDateFormat()
  {
    return dateFormat;
  }

  public String getNumberFormat()
  {
    return numberFormat;
  }

  public String getTextFormat()
  {
    return textFormat;
  }

  public boolean isWordWrap()
  {
    return wordWrap;
  }

  public boolean isVerticalTextAscending()
  {
    return verticalTextAscending;
  }

  public boolean isVerticalTextDescending()
  {
    return verticalTextDescending;
  }

  public double getTabulationGap()
  {
    return tabulationGap;
  }

  public boolean isAutoHeight()
  {
    return autoHeight;
  }

  public boolean isAutoWidth()
  {
    return autoWidth;
  }

  public SwingReportImageResizingMode getZoomMode()
  {
    return zoomMode;
  }

  public String getShape()
  {
    return shape;
  }

  public Integer getFillColor()
  {
    return fillColor;
  }

  public String getFillColorName()
  {
    return fillColorName;
  }

  public double getRoundness()
  {
    return roundness;
  }

  public String getLineOrientation()
  {
    return lineOrientation;
  }

  public String getLineCap()
  {
    return lineCap;
  }

  public String getTextForYes()
  {
    return textForYes;
  }

  public String getTextForNo()
  {
    return textForNo;
  }

  public Integer getFillColorForYes()
  {
    return fillColorForYes;
  }

  public String getFillColorNameForYes()
  {
    return fillColorNameForYes;
  }

  public Integer getFillColorForNo()
  {
    return fillColorForNo;
  }

  public String getFillColorNameForNo()
  {
    return fillColorNameForNo;
  }

  public String getRessource_IDForYes()
  {
    return ressource_IDForYes;
  }

  public String getRessource_IDForNo()
  {
    return ressource_IDForNo;
  }

  public String getBarCodeType()
  {
    return barCodeType;
  }

  public String getBarCodeQRCodeVersion()
  {
    return barCodeQRCodeVersion;
  }

  public String getBarCodeQRCodeEncoding()
  {
    return barCodeQRCodeEncoding;
  }

  public String getBarCodeQRCodeErrorCorrectionLevel()
  {
    return barCodeQRCodeErrorCorrectionLevel;
  }

  public String getBarCodePDF417Lines()
  {
    return barCodePDF417Lines;
  }

  public String getBarCodePDF417Columns()
  {
    return barCodePDF417Columns;
  }

  public String getBarCodePDF417ErrorCorrectionLevel()
  {
    return barCodePDF417ErrorCorrectionLevel;
  }

  public SwingReportDataSourceType getDataSourceType()
  {
    return dataSourceType;
  }

  public String getTableName()
  {
    return tableName;
  }

  public String getFieldName()
  {
    return fieldName;
  }

  public String getValue_ID()
  {
    return value_ID;
  }

  public String getActivation()
  {
    return activation;
  }

  public String getSqliteActivation()
  {
    return sqliteActivation;
  }

  public String getSpecificProcessing()
  {
    return specificProcessing;
  }

  public String[] getQueryArray()
  {
    return queryArray;
  }

  /**
   * Returns the query as last built or set, with the placeholders still in it; setDataTable works
   * on a substituted copy.
   */
  public String getQuery()
  {
    return query;
  }

  public String getSqliteQuery()
  {
    return sqliteQuery;
  }

  public String getRessource_ID()
  {
    return ressource_ID;
  }

  /**
   * Null until a setDataTable(String, ...) run succeeds or the table is set directly.
   */
  public SwingDataTable getDataTable()
  {
    return dataTable;
  }

  public String getChartType()
  {
    return chartType;
  }

  public String getHorizontalLineStyle()
  {
    return horizontalLineStyle;
  }

  public String getVerticalLineStyle()
  {
    return verticalLineStyle;
  }

  public Integer getLineColor()
  {
    return lineColor;
  }

  public String getLineColorName()
  {
    return lineColorName;
  }

  public String getxAxisLegend()
  {
    return xAxisLegend;
  }

  public String getyAxisLegend()
  {
    return yAxisLegend;
  }

  public String getxValueFieldName()
  {
    return xValueFieldName;
  }

  public String getyValueFieldName()
  {
    return yValueFieldName;
  }

  public String getColorFieldName()
  {
    return colorFieldName;
  }

  public String getPointTextFieldName()
  {
    return pointTextFieldName;
  }

  public String getyAxisMin()
  {
    return yAxisMin;
  }

  public String getyAxisMax()
  {
    return yAxisMax;
  }

  public String getyAxisStep()
  {
    return yAxisStep;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setLeft(float left)
  {
    this.left = left;
  }

  public void setTop(float top)
  {
    this.top = top;
  }

  public void setWidth(float width)
  {
    this.width = width;
  }

  public void setHeight(float height)
  {
    this.height = height;
  }

  public void setType(SwingReportElementType type)
  {
    this.type = type;
  }

  public void setBackgroundColor(Integer backgroundColor)
  {
    this.backgroundColor = backgroundColor;
  }

  public void setBackgroundColorName(String backgroundColorName)
  {
    this.backgroundColorName = backgroundColorName;
  }

  public void setStrokeWidth(float strokeWidth)
  {
    this.strokeWidth = strokeWidth;
  }

  public void setStrokeColor(Integer strokeColor)
  {
    this.strokeColor = strokeColor;
  }

  public void setStrokeColorName(String strokeColorName)
  {
    this.strokeColorName = strokeColorName;
  }

  public void setStrokeDashStyle(String strokeDashStyle)
  {
    this.strokeDashStyle = strokeDashStyle;
  }

  public void setContentAlignment(int contentAlignment)
  {
    this.contentAlignment = contentAlignment;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  public void setFontName(String fontName)
  {
    this.fontName = fontName;
  }

  public void setFontSize(float fontSize)
  {
    this.fontSize = fontSize;
  }

  public void setForeColor(Integer foreColor)
  {
    this.foreColor = foreColor;
  }

  public void setForeColorName(String foreColorName)
  {
    this.foreColorName = foreColorName;
  }

  public void setBold(boolean bold)
  {
    this.bold = bold;
  }

  public void setItalic(boolean italic)
  {
    this.italic = italic;
  }

  public void setUnderline(boolean underline)
  {
    this.underline = underline;
  }

  public void setCaseFormat(String caseFormat)
  {
    this.caseFormat = caseFormat;
  }

  public void setDateFormat(String dateFormat)
  {
    this.dateFormat = dateFormat;
  }

  public void setNumberFormat(String numberFormat)
  {
    this.numberFormat = numberFormat;
  }

  public void setTextFormat(String textFormat)
  {
    this.textFormat = textFormat;
  }

  public void setWordWrap(boolean wordWrap)
  {
    this.wordWrap = wordWrap;
  }

  public void setVerticalTextAscending(boolean verticalTextAscending)
  {
    this.verticalTextAscending = verticalTextAscending;
  }

  public void setVerticalTextDescending(boolean verticalTextDescending)
  {
    this.verticalTextDescending = verticalTextDescending;
  }

  public void setTabulationGap(double tabulationGap)
  {
    this.tabulationGap = tabulationGap;
  }

  public void setAutoHeight(boolean autoHeight)
  {
    this.autoHeight = autoHeight;
  }

  public void setAutoWidth(boolean autoWidth)
  {
    this.autoWidth = autoWidth;
  }

  public void setZoomMode(SwingReportImageResizingMode zoomMode)
  {
    this.zoomMode = zoomMode;
  }

  public void setShape(String shape)
  {
    this.shape = shape;
  }

  public void setFillColor(Integer fillColor)
  {
    this.fillColor = fillColor;
  }

  public void setFillColorName(String fillColorName)
  {
    this.fillColorName = fillColorName;
  }

  public void setRoundness(double roundness)
  {
    this.roundness = roundness;
  }

  public void setLineOrientation(String lineOrientation)
  {
    this.lineOrientation = lineOrientation;
  }

  public void setLineCap(String lineCap)
  {
    this.lineCap = lineCap;
  }

  public void setTextForYes(String textForYes)
  {
    this.textForYes = textForYes;
  }

  public void setTextForNo(String textForNo)
  {
    this.textForNo = textForNo;
  }

  public void setFillColorForYes(Integer fillColorForYes)
  {
    this.fillColorForYes = fillColorForYes;
  }

  public void setFillColorNameForYes(String fillColorNameForYes)
  {
    this.fillColorNameForYes = fillColorNameForYes;
  }

  public void setFillColorForNo(Integer fillColorForNo)
  {
    this.fillColorForNo = fillColorForNo;
  }

  public void setFillColorNameForNo(String fillColorNameForNo)
  {
    this.fillColorNameForNo = fillColorNameForNo;
  }

  public void setRessource_IDForYes(String ressource_IDForYes)
  {
    this.ressource_IDForYes = ressource_IDForYes;
  }

  public void setRessource_IDForNo(String ressource_IDForNo)
  {
    this.ressource_IDForNo = ressource_IDForNo;
  }

  public void setBarCodeType(String barCodeType)
  {
    this.barCodeType = barCodeType;
  }

  public void setBarCodeQRCodeVersion(String barCodeQRCodeVersion)
  {
    this.barCodeQRCodeVersion = barCodeQRCodeVersion;
  }

  public void setBarCodeQRCodeEncoding(String barCodeQRCodeEncoding)
  {
    this.barCodeQRCodeEncoding = barCodeQRCodeEncoding;
  }

  public void setBarCodeQRCodeErrorCorrectionLevel(String barCodeQRCodeErrorCorrectionLevel)
  {
    this.barCodeQRCodeErrorCorrectionLevel = barCodeQRCodeErrorCorrectionLevel;
  }

  public void setBarCodePDF417Lines(String barCodePDF417Lines)
  {
    this.barCodePDF417Lines = barCodePDF417Lines;
  }

  public void setBarCodePDF417Columns(String barCodePDF417Columns)
  {
    this.barCodePDF417Columns = barCodePDF417Columns;
  }

  public void setBarCodePDF417ErrorCorrectionLevel(String barCodePDF417ErrorCorrectionLevel)
  {
    this.barCodePDF417ErrorCorrectionLevel = barCodePDF417ErrorCorrectionLevel;
  }

  /**
   * Chooses which branch setQuery takes; Text and SectionField produce no query there.
   */
  public void setDataSourceType(SwingReportDataSourceType dataSourceType)
  {
    this.dataSourceType = dataSourceType;
  }

  public void setTableName(String tableName)
  {
    this.tableName = tableName;
  }

  public void setFieldName(String fieldName)
  {
    this.fieldName = fieldName;
  }

  /**
   * A non-empty value makes setQuery pin the Field query to that key value.
   */
  public void setValue_ID(String value_ID)
  {
    this.value_ID = value_ID;
  }

  public void setActivation(String activation)
  {
    this.activation = activation;
  }

  public void setSqliteActivation(String sqliteActivation)
  {
    this.sqliteActivation = sqliteActivation;
  }

  public void setSpecificProcessing(String specificProcessing)
  {
    this.specificProcessing = specificProcessing;
  }

  /**
   * Stores the text as is, with no escaping and no activation column; setQuery(String,
   * SwingDatabase) may later replace it when one of its branches produces a query.
   */
  public void setQuery(String query)
  {
    this.query = query;
  }

  public void setSqliteQuery(String sqliteQuery)
  {
    this.sqliteQuery = sqliteQuery;
  }

  public void setRessource_ID(String ressource_ID)
  {
    this.ressource_ID = ressource_ID;
  }

  /**
   * Sets the table directly and skips the query run of the other setDataTable overload.
   */
  public void setDataTable(SwingDataTable dataTable)
  {
    this.dataTable = dataTable;
  }

  public void setChartType(String charType)
  {
    this.chartType = charType;
  }

  public void setHorizontalLineStyle(String horizontalLineStyle)
  {
    this.horizontalLineStyle = horizontalLineStyle;
  }

  public void setVerticalLineStyle(String verticalLineStyle)
  {
    this.verticalLineStyle = verticalLineStyle;
  }

  public void setLineColor(Integer lineColor)
  {
    this.lineColor = lineColor;
  }

  public void setLineColorName(String lineColorName)
  {
    this.lineColorName = lineColorName;
  }

  public void setxAxisLegend(String xAxisLegend)
  {
    this.xAxisLegend = xAxisLegend;
  }

  public void setyAxisLegend(String yAxisLegend)
  {
    this.yAxisLegend = yAxisLegend;
  }

  public void setxValueFieldName(String xValueFieldName)
  {
    this.xValueFieldName = xValueFieldName;
  }

  public void setyValueFieldName(String yValueFieldName)
  {
    this.yValueFieldName = yValueFieldName;
  }

  public void setColorFieldName(String colorFieldName)
  {
    this.colorFieldName = colorFieldName;
  }

  public void setPointTextFieldName(String pointTextFieldName)
  {
    this.pointTextFieldName = pointTextFieldName;
  }

  public void setyAxisMin(String yAxisMin)
  {
    this.yAxisMin = yAxisMin;
  }

  public void setyAxisMax(String yAxisMax)
  {
    this.yAxisMax = yAxisMax;
  }

  public void setyAxisStep(String yAxisStep)
  {
    this.yAxisStep = yAxisStep;
  }

  /**
   * Stores the array reference itself, so later changes to that array are seen by setQuery.
   */
  public void setQueryArray(String[] queryArray)
  {
    this.queryArray = queryArray;
  }

  /**
   * Names a Gravity combination by testing nine horizontal and vertical flag pairs in a fixed
   * order. The first pair whose bits are all present wins, and a value that matches none gives
   * "Unknown". The default TOP|LEFT passes the first test and yields TopLeft.
   */
  private String UIViewContentModeToString(int uiViewContentMode)
  {
    String result = "Unknown";

    if (((uiViewContentMode & Gravity.LEFT) == Gravity.LEFT) && ((uiViewContentMode & Gravity.TOP) == Gravity.TOP))
      result = "TopLeft";
    else
    if (((uiViewContentMode & Gravity.AXIS_SPECIFIED) == Gravity.AXIS_SPECIFIED) && ((uiViewContentMode & Gravity.TOP) == Gravity.TOP))
      result = "TopCenter";
    else
    if (((uiViewContentMode & Gravity.RIGHT) == Gravity.RIGHT) && ((uiViewContentMode & Gravity.TOP) == Gravity.TOP))
      result = "TopRight";
    else
    if (((uiViewContentMode & Gravity.LEFT) == Gravity.LEFT) && ((uiViewContentMode & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL))
      result = "MiddleLeft";
    else
    if (((uiViewContentMode & Gravity.AXIS_SPECIFIED) == Gravity.AXIS_SPECIFIED) && ((uiViewContentMode & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL))
      result = "MiddleCenter";
    else
    if (((uiViewContentMode & Gravity.RIGHT) == Gravity.RIGHT) && ((uiViewContentMode & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL))
      result = "MiddleRight";
    else
    if (((uiViewContentMode & Gravity.LEFT) == Gravity.LEFT) && ((uiViewContentMode & Gravity.BOTTOM) == Gravity.BOTTOM))
      result = "BottomLeft";
    else
    if (((uiViewContentMode & Gravity.AXIS_SPECIFIED) == Gravity.AXIS_SPECIFIED) && ((uiViewContentMode & Gravity.BOTTOM) == Gravity.BOTTOM))
      result = "BottomCenter";
    else
    if (((uiViewContentMode & Gravity.RIGHT) == Gravity.RIGHT) && ((uiViewContentMode & Gravity.BOTTOM) == Gravity.BOTTOM))
      result = "BottomRight";

    return result;
  }
}
