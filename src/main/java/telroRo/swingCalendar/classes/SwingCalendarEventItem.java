/*
 * Builds one calendar entry from a data row, using the field names and display rules of the tab it
 * belongs to. The constructor stores its inputs and calls loadEventData, which reads the key,
 * dates, privacy, colour and all-day flag, then walks the tab's event themes to pick an icon and
 * background, border and text colours, and finally translates each event line against the row.
 * isConcurrent and the concurrent-event list let a layout group events whose times overlap, and
 * getters and setters expose the result to the view.
 */
package telroRo.swingCalendar.classes;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;

import oblaVex.swingComparison.SwingComparison;
import oblaVex.swingComparison.SwingComparisonOperatorType;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUITheme.SwingIconItem;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

public class SwingCalendarEventItem {

    private SwingCalendarTabItem tabItem;
    private SwingTranslator translator;
    private SwingUITheme uiTheme;
    private SwingDataRow dataRow;

    private ArrayList<String> eventTextLines;
    private Bitmap eventImage;
    /**
     * Boxed so it can hold null; it starts at 0, and only a value of 0 or null lets
     * checkBackgroundColorDisplay apply a theme colour.
     */
    private Integer backgroundColor;
    private int borderColor;
    private int textColor;

    private String  primaryKey;
    private LocalDateTime startDate;
    private LocalDateTime endDate;
    private SwingCalendarEventPrivacyLevel privacyLevel;
    private boolean isAllDayEvent;
    private boolean isSelected;

    /**
     * Created only on the first addConcurrentEvent call, so it stays null for an event that has no
     * overlaps.
     */
    private ArrayList<SwingCalendarEventItem> concurrentEvents;
    /**
     * Only stored here; its value comes from setConcurrentEventsBefore.
     */
    private int concurrentEventsBefore;

    // constructor
    public SwingCalendarEventItem(SwingCalendarTabItem tabItem, SwingTranslator translator, SwingUITheme uiTheme, SwingDataRow dataRow) throws Exception {

        // Defaults are set before loadEventData runs, because that method overwrites privacy and
        // background only when the tab configures their fields.
        this.eventTextLines = new ArrayList<>();
        this.backgroundColor = 0;
        this.privacyLevel = SwingCalendarEventPrivacyLevel.Public;
        this.isSelected = false;

        this.tabItem = tabItem;
        this.translator = translator;
        this.uiTheme = uiTheme;
        this.dataRow = dataRow;
        // A non-null return is an error message about a missing start or end date; it becomes the
        // exception thrown to the caller, so no item is built for that row.
        String error = loadEventData();
        if(error != null) {
            throw new Exception(error);
        }

    }	// end of constructor //

    /**
     * Returns null on success and also when any exception is raised along the way, since those are
     * logged and not passed on; only a null start or end date produces a message. Fields read
     * before the exception keep their values.
     */
    public String loadEventData() {

        try {

            // Get the primary key //
            this.primaryKey = this.dataRow.fieldValueAsStringByName(tabItem.getFieldPrimaryKey());

            // Get start date //
            startDate = this.dataRow.fieldValueAsLocalDateTimeByName(tabItem.getFieldStartDate());
            // Example: a row with key 42 and an empty start field yields "Calendar start date is
            // null (primaryKey='42')." and the end date is never read.
            if(startDate == null) {
                return "Calendar start date is null (primaryKey='" + this.primaryKey + "').";
            }

            // Get end date //
            endDate = this.dataRow.fieldValueAsLocalDateTimeByName(tabItem.getFieldEndDate());
            if(endDate == null) {
                return "Calendar end date is null (primaryKey='" + this.primaryKey + "').";
            }

            // Get privacy level //
            if(tabItem.getFieldPrivacyLevel() != null) {
                String value = this.dataRow.fieldValueAsStringByName(tabItem.getFieldPrivacyLevel());
                this.privacyLevel = SwingConvert.calendarIntegerPrivacyTypeToEnum(value);
            }

            // Get event color //
            if(tabItem.getFieldEventColor() != null && ! tabItem.getFieldEventColor().isEmpty()) {
                String value = this.dataRow.fieldValueAsStringByName(tabItem.getFieldEventColor());
                Integer eventColor = SwingConvert.stringToUIColor(value);
                this.backgroundColor = eventColor;
            }

            // Get if is AllDay event //
            this.isAllDayEvent = this.dataRow.fieldValueAsBooleanByName(tabItem.getFieldAllDayEvent());

            // Load the themes for display //
            boolean isIconDefined = false;
            boolean isBackgroundDefined = false;
            boolean isBorderDefined = false;
            boolean isTextDefined = false;
            for(SwingCalendarEventTheme eventTheme : tabItem.getEventThemes()) {

                // Check the bitmap icon
                if(! isIconDefined) {
                    isIconDefined = checkIconDisplay(eventTheme);
                }

                // Check the backgroundColor
                if(! isBackgroundDefined) {
                    isBackgroundDefined = checkBackgroundColorDisplay(eventTheme);
                }

                // Check the borderColor
                if(! isBorderDefined) {
                    isBorderDefined = checkBorderColorDisplay(eventTheme);
                }

                // Check the textColor
                if(! isTextDefined) {
                    isTextDefined = checkTextColorDisplay(eventTheme);
                }

                // Stops early once all four are set. With a non-zero event colour the background
                // flag stays false, so the loop runs over every theme.
                if(isIconDefined && isBackgroundDefined && isBorderDefined && isTextDefined) {
                    break;
                }

            }

            // Load the event lines
            for(SwingCalendarEventLine eventLine : tabItem.getEventLines()) {
                String translatedLine = translator.getTranslatedString(eventLine.getTranslatorDefinition(), this.dataRow);
                this.eventTextLines.add(translatedLine);
            }

        } catch (Exception ex) {
            Log.e("SwingMobile", "[SwingCalendarEventItem]{loadEventData}", ex);
        }

        return null;

    }	// end of loadEventData //

    /**
     * A theme with no image code never sets the icon. An Unknown operator means the theme applies
     * unconditionally; any other operator is tested against the row through SwingComparison.
     * Returns true only when the image was taken, which tells loadEventData the icon is settled.
     */
    private boolean checkIconDisplay(SwingCalendarEventTheme eventTheme) {

        // Check the bitmap icon
        if(eventTheme.getCodeImage() != null) {
            boolean isDisplay = false;
            if(eventTheme.getOperatorType() != SwingComparisonOperatorType.Unknown) {
                SwingComparison comparison = new SwingComparison(dataRow, eventTheme.getFieldName(), eventTheme.getOperatorType(), eventTheme.getActivationValue(), translator);
                isDisplay = comparison.evaluateActivation();
            } else {
                isDisplay = true;
            }
            if(isDisplay) {

                // Load SwingIconItem Object
                SwingIconItem icon = eventTheme.loadIconItem(uiTheme);

                // Present icon
                this.eventImage = icon.getIconOn();
                return true;

            }
        }

        return false;

    }	// end of checkIconDisplay //

    /**
     * Uses the same activation test as the icon, but the theme colour is taken only while
     * backgroundColor is still null or 0, so a colour from the event colour field keeps priority
     * and the method returns false.
     */
    private boolean checkBackgroundColorDisplay(SwingCalendarEventTheme eventTheme) {

        // Check the backgroundColor
        if(eventTheme.getBackgroundColor() != null) {
            boolean isDisplay = false;
            if(eventTheme.getOperatorType() != SwingComparisonOperatorType.Unknown) {
                SwingComparison comparison = new SwingComparison(dataRow, eventTheme.getFieldName(), eventTheme.getOperatorType(), eventTheme.getActivationValue(), translator);
                isDisplay = comparison.evaluateActivation();
            } else {
                isDisplay = true;
            }
            if(isDisplay) {
                if(eventTheme.getBackgroundColor() != null && (this.backgroundColor == null || this.backgroundColor == 0)) {
                    this.backgroundColor = eventTheme.getBackgroundColor();
                    return true;
                }
            }
        }

        return false;

    }	// end of checkBackgroundColorDisplay //

    /**
     * Takes the theme's border colour whenever the theme defines one and its condition holds;
     * unlike the background, it ignores any value set earlier.
     */
    private boolean checkBorderColorDisplay(SwingCalendarEventTheme eventTheme) {

        // Check the borderColor
        if(eventTheme.getBorderColor() != null) {
            boolean isDisplay = false;
            if(eventTheme.getOperatorType() != SwingComparisonOperatorType.Unknown) {
                SwingComparison comparison = new SwingComparison(dataRow, eventTheme.getFieldName(), eventTheme.getOperatorType(), eventTheme.getActivationValue(), translator);
                isDisplay = comparison.evaluateActivation();
            } else {
                isDisplay = true;
            }
            if(isDisplay) {
                if(eventTheme.getBorderColor() != null) {
                    this.borderColor = eventTheme.getBorderColor();
                    return true;
                }
            }
        }

        return false;

    }	// end of checkBorderColorDisplay //

    /**
     * Works like checkBorderColorDisplay, for the text colour.
     */
    boolean checkTextColorDisplay(SwingCalendarEventTheme eventTheme) {

        // Check the textColor
        if(eventTheme.getTextColor() != null) {
            boolean isDisplay = false;
            if(eventTheme.getOperatorType() != SwingComparisonOperatorType.Unknown) {
                SwingComparison comparison = new SwingComparison(dataRow, eventTheme.getFieldName(), eventTheme.getOperatorType(), eventTheme.getActivationValue(), translator);
                isDisplay = comparison.evaluateActivation();
            } else {
                isDisplay = true;
            }
            if(isDisplay) {
                if(eventTheme.getTextColor() != null) {
                    this.textColor = eventTheme.getTextColor();
                    return true;
                }
            }
        }

        return false;

    }	// end of checkTextColorDisplay //

    /**
     * Appends without checking for duplicates or for this event itself.
     */
    public void addConcurrentEvent(SwingCalendarEventItem event) {

        if(this.concurrentEvents == null) {
            this.concurrentEvents = new ArrayList<>();
        }
        this.concurrentEvents.add(event);

    }	// end of addConcurrentEvent //

    /**
     * Three overlap cases: the other event starts inside [start, end), ends inside (start, end],
     * or covers this one entirely; events that only touch do not count. Example: this 10:00–11:00
     * and other 11:00–12:00: condition1 fails because 11:00 is not after 11:00, condition2 because
     * 11:00 is not at or after 12:00, condition3 because 10:00 is not at or after 11:00, so the
     * result is false.
     */
    public boolean isConcurrent(SwingCalendarEventItem eventItem) {

        boolean condition1 = (eventItem.getStartDate().isAfter(this.startDate) || eventItem.getStartDate().isEqual(this.startDate)) && this.endDate.isAfter(eventItem.getStartDate());
        boolean condition2 = eventItem.getEndDate().isAfter(this.startDate) && (this.endDate.isAfter(eventItem.getEndDate()) || this.endDate.isEqual(eventItem.getEndDate()));
        boolean condition3 = (eventItem.getEndDate().isAfter(this.endDate) || eventItem.getEndDate().isEqual(this.endDate)) && (this.startDate.isAfter(eventItem.getStartDate()) || this.startDate.isEqual(eventItem.getStartDate()));

        return condition1 || condition2 || condition3;

    }   // end of isConcurrent //

    @Override
    public String toString() {
        // Shows the translated text lines in list form, for example [Meeting, Room 2].
        return this.eventTextLines.toString();
    }

    // GETTER //

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public SwingCalendarTabItem getTabItem() {
        return tabItem;
    }

    public SwingTranslator getTranslator() {
        return translator;
    }

    public SwingUITheme getUiTheme() {
        return uiTheme;
    }

    public SwingDataRow getDataRow() {
        return dataRow;
    }

    public ArrayList<String> getEventTextLines() {
        return eventTextLines;
    }

    public Bitmap getEventImage() {
        return eventImage;
    }

    /**
     * Maps a null background to 0, so callers always get a plain int.
     */
    public int getBackgroundColor() {
        if(backgroundColor != null) {
            return backgroundColor;
        } else {
            return 0;
        }
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public LocalDateTime getStartDate() {
        return startDate;
    }

    public LocalDateTime getEndDate() {
        return endDate;
    }

    public boolean isAllDayEvent() {
        return isAllDayEvent;
    }

    public ArrayList<SwingCalendarEventItem> getConcurrentEvents() {
        return concurrentEvents;
    }

    public int getConcurrentEventsBefore() {
        return concurrentEventsBefore;
    }

    // SETTER //

    public void setTabItem(SwingCalendarTabItem tabItem) {
        this.tabItem = tabItem;
    }

    public void setTranslator(SwingTranslator translator) {
        this.translator = translator;
    }

    public void setUiTheme(SwingUITheme uiTheme) {
        this.uiTheme = uiTheme;
    }

    public void setDataRow(SwingDataRow dataRow) {
        this.dataRow = dataRow;
    }

    public void setEventTextLines(ArrayList<String> eventTextLines) {
        this.eventTextLines = eventTextLines;
    }

    public void setEventImage(Bitmap eventImage) {
        this.eventImage = eventImage;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setStartDate(LocalDateTime startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(LocalDateTime endDate) {
        this.endDate = endDate;
    }

    public void setAllDayEvent(boolean allDayEvent) {
        isAllDayEvent = allDayEvent;
    }

    public SwingCalendarEventPrivacyLevel getPrivacyLevel() {
        return privacyLevel;
    }

    public void setConcurrentEvents(ArrayList<SwingCalendarEventItem> concurrentEvents) {
        this.concurrentEvents = concurrentEvents;
    }

    public void setConcurrentEventsBefore(int concurrentEventsBefore) {
        this.concurrentEventsBefore = concurrentEventsBefore;
    }
}
