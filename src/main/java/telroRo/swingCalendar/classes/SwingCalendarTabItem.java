/*
 * Holds one calendar tab: its label, image code and colors, the SQL query and column names that
 * turn result rows into events, the event lines and event themes attached to it, and the event
 * items loaded for it. The XML parser in this document fills it through the setters and add
 * methods, in element order. loadEventList then runs the query with a fixed sort order and
 * rebuilds eventItems from the returned rows. Each item is built with this tab item, the
 * translator, the UI theme and its row. The lists are exposed directly by the getters, so callers
 * share them with this object.
 */
package telroRo.swingCalendar.classes;

import android.util.Log;

import java.util.ArrayList;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingCalendarTabItem
{
  //MEMBERS
  private String code;
  private String label;
  private String codeImage;
  /**
   * Colors are packed int color values. SwingCalendarXmlParser sets a black background and a white
   * text and border color when an attribute converts to null.
   */
  private int backgroundColor;
  private int textColor;
  private int borderColor;
  private String query;

  /**
   * Column names in the query's result. loadEventList pastes fieldStartDate and fieldEndDate
   * unquoted into an ORDER BY clause, so they must be valid sort expressions for that query.
   */
  private String fieldPrimaryKey;
  private String fieldAllDayEvent;
  private String fieldStartDate;
  private String fieldEndDate;
  private String fieldPrivacyLevel;
  private String fieldEventColor;

  /**
   * Filled in XML order by the parser, one entry per EventLine element that follows this tab
   * item's TabItem element.
   */
  private ArrayList<SwingCalendarEventLine> eventLines;
  private ArrayList<SwingCalendarEventTheme> eventThemes;

  private boolean isVisible = true;

  /**
   * Cleared and refilled on every loadEventList call; nothing else in this class adds to it.
   */
  private ArrayList<SwingCalendarEventItem> eventItems;




//constructor
  public SwingCalendarTabItem()
  {
    // The lists start empty, not null. The add methods and description() call methods on them
    // directly, so any list passed to the setters must also be non-null.
    this.eventLines = new ArrayList<>();
    this.eventThemes = new ArrayList<SwingCalendarEventTheme>();
    this.eventItems = new ArrayList<SwingCalendarEventItem>();
  }




///////////////////////////////////////////////////////////////////////////////////////////
//methods
///////////////////////////////////////////////////////////////////////////////////////////
  public void addEventLineToTabItem(SwingCalendarEventLine calendarEventLine)
  {
    this.eventLines.add(calendarEventLine);
  }




  public void addEventThemeToTabItem(SwingCalendarEventTheme calendarEventTheme)
  {
    this.eventThemes.add(calendarEventTheme);
  }




//add each SwingDataRow as an event item
//The ArrayList is ordered by startDate (ASC) and endDate (DESC)
  public void loadEventList(SwingAppliData swingAppliData)
  {
    //order by startDate and endDate
    String query = String.format("%s ORDER BY %s ASC, %s DESC",this.getQuery(),fieldStartDate, fieldEndDate);

    // The stored query must not carry its own ORDER BY. Example: query "SELECT * FROM T" with
    // start field S and end field E becomes "SELECT * FROM T ORDER BY S ASC, E DESC". Among events
    // with the same start, the one ending latest comes first. The whole string, sort clause
    // included, goes through the translator before execution.
    String translatedQuery = swingAppliData.getTranslator().getTranslatedString(query);

    SwingDatabaseQuery sql = null;
    SwingDataTable table = null;

    try
    {
      // The factory may return null; table then stays null and the event list ends up empty.
      sql = swingAppliData.getDatabase().databaseQueryFactoryWithQuery(translatedQuery);

      if (sql != null)
      {
        table = sql.executeAdapterQuery();
      }
    }
    catch(Exception e)
    {
      // A failing query is shown to the user and logged, but the method goes on. It still clears
      // eventItems, so the tab shows no events rather than stale ones.
      SwingMessageBox.showInfoMessage(e.getClass().getName(), e.getMessage(), swingAppliData.getActivity());
      Log.e("SwingMobile", "[SwingCalendarTabItem]{loadEventList}", e);
    }
    finally
    {
      // Runs whether execution succeeded or threw, so the query is always closed and deallocated
      // once created.
      if (sql != null)
      {
        sql.closeQuery();
        sql.dealloc();
      }
    }

    //empty ArrayList to add SwingCalendarEventItem
    eventItems.clear();

    //store translated Data Column in EventItem
    if(table != null)
    {
      // translateLngPrefix runs once on the whole table before any event item is built from its
      // rows.
      table.translateLngPrefix();
    }


    if(table != null)
    {
      //Create and add event to eventsItems
      for (SwingDataRow row : table.rows)
      {
        SwingCalendarEventItem item = null;

        try
        {
          // A row whose item constructor throws is logged and skipped. The list may then hold
          // fewer items than rows, but it keeps the query's start/end order.
          item = new SwingCalendarEventItem(this, swingAppliData.getTranslator(), swingAppliData.getUITheme(), row);

          this.eventItems.add(item);
        }
        catch(Exception e)
        {
          Log.e("SwingMobile", "[SwingCalendarTabItem]{loadEventList} " + e.getMessage());
        }
      }//for (SwingDataRow row : table.rows)
    }




  }//public void loadEventList(SwingAppliData swingAppliData)




  /**
   * Builds a multi-line debug text. Colors print as signed decimal ints. fieldPrivacyLevel,
   * fieldEventColor, isVisible and eventItems are not included. Each line and theme adds its own
   * description() text.
   */
  public String description()
  {
    StringBuilder strBuilder = new StringBuilder();

    strBuilder.append(">> SwingCalendarTabItem :\n");

    strBuilder.append(String.format("code = %s\n", this.code));
    strBuilder.append(String.format("label = %s\n", this.label));
    strBuilder.append(String.format("codeImage = %s\n", this.codeImage));
    strBuilder.append(String.format("backgroundColor = %s\n", this.backgroundColor));
    strBuilder.append(String.format("textColor = %s\n", this.textColor));
    strBuilder.append(String.format("borderColor = %s\n", this.borderColor));
    strBuilder.append(String.format("query = %s\n", this.query));
    strBuilder.append(String.format("fieldPrimaryKey = %s\n", this.fieldPrimaryKey));
    strBuilder.append(String.format("fieldAllDayEvent = %s\n", this.fieldAllDayEvent));
    strBuilder.append(String.format("fieldStartDate = %s\n", this.fieldStartDate));
    strBuilder.append(String.format("fieldEndDate = %s\n", this.fieldEndDate));

    //eventLines
    if(!this.eventLines.isEmpty())
    {
      for(SwingCalendarEventLine line : this.eventLines)
      {
        strBuilder.append(line.description());
      }
    }
    else
    {
      strBuilder.append("eventLines = No event line defined\n");
    }

    //eventThemes
    if(!this.eventThemes.isEmpty())
    {
      for(SwingCalendarEventTheme theme : this.eventThemes)
      {
        strBuilder.append(theme.description());
      }
    }
    else
    {
      strBuilder.append("eventThemes = No event theme defined\n");
    }

    return strBuilder.toString();
  }




/////////////GETTERS & SETTERS//////////////////////////////////////////////////////////////
  public String getCode()
  {
    return this.code;
  }


  public String getLabel()
  {
    return this.label;
  }


  public String getCodeImage()
  {
    return this.codeImage;
  }


  public int getBackgroundColor()
  {
    return this.backgroundColor;
  }


  public int getTextColor()
  {
    return this.textColor;
  }


  public int getBorderColor()
  {
    return this.borderColor;
  }


  public String getQuery()
  {
    return this.query;
  }


  public String getFieldPrimaryKey()
  {
    return this.fieldPrimaryKey;
  }


  public String getFieldAllDayEvent()
  {
    return this.fieldAllDayEvent;
  }


  public String getFieldStartDate()
  {
    return this.fieldStartDate;
  }


  public String getFieldEndDate()
  {
    return this.fieldEndDate;
  }


  /**
   * Returns the live list, not a copy; changes by the caller affect this tab item.
   */
  public ArrayList<SwingCalendarEventLine> getEventLines()
  {
    return this.eventLines;
  }


  public ArrayList<SwingCalendarEventTheme> getEventThemes()
  {
    return this.eventThemes;
  }


  /**
   * Live list that the next loadEventList call clears and refills.
   */
  public ArrayList<SwingCalendarEventItem> getEventItems()
  {
    return this.eventItems;
  }






  public void setCode(String code)
  {
    this.code = code;
  }


  public void setLabel(String label)
  {
    this.label = label;
  }


  public void setCodeImage(String codeImage)
  {
    this.codeImage = codeImage;
  }


  public void setBackgroundColor(int backgroundColor)
  {
    this.backgroundColor = backgroundColor;
  }


  public void setTextColor(int textColor)
  {
    this.textColor = textColor;
  }


  public void setBorderColor(int borderColor)
  {
    this.borderColor = borderColor;
  }


  public void setQuery(String query)
  {
    this.query = query;
  }


  public void setFieldPrimaryKey(String fieldPrimaryKey)
  {
    this.fieldPrimaryKey = fieldPrimaryKey;
  }


  public void setFieldAllDayEvent(String fieldAllDayEvent)
  {
    this.fieldAllDayEvent = fieldAllDayEvent;
  }


  public void setFieldStartDate(String fieldStartDate)
  {
    this.fieldStartDate = fieldStartDate;
  }


  public void setFieldEndDate(String fieldEndDate)
  {
    this.fieldEndDate = fieldEndDate;
  }


  public void setEventLines(ArrayList<SwingCalendarEventLine> eventLines)
  {
    this.eventLines = eventLines;
  }


  public void setEventThemes(ArrayList<SwingCalendarEventTheme> eventThemes)
  {
    this.eventThemes = eventThemes;
  }


  public void setEventItems(ArrayList<SwingCalendarEventItem> eventItems)
  {
    this.eventItems = eventItems;
  }


  /**
   * Starts true; only setIsVisible changes it.
   */
  public boolean isVisible()
  {
    return isVisible;
  }


  public void setIsVisible(boolean isVisible)
  {
    this.isVisible = isVisible;
  }




  public String getFieldPrivacyLevel()
  {
    return fieldPrivacyLevel;
  }




  public void setFieldPrivacyLevel(String fieldPrivacyLevel)
  {
    this.fieldPrivacyLevel = fieldPrivacyLevel;
  }




  public String getFieldEventColor()
  {
    return fieldEventColor;
  }




  public void setFieldEventColor(String fieldEventColor)
  {
    this.fieldEventColor = fieldEventColor;
  }
  ////////////////////////////////////////////////////////////////////////////////////
}//public class SwingCalendarTabItem
