/*
 * Holds the settings a calendar control is built from: the display mode it opens in and whether
 * the user may switch it, the first and last working day, the week layout, the day's start and end
 * times, a navigation step for week days, and the list of tabs whose events are shown. Values are
 * set one by one through setters after construction, and tabs are appended with
 * addTabItemToDisplay. description() turns the whole state, including each tab's own description,
 * into multi-line text for logging.
 */
package telroRo.swingCalendar.classes;

import java.util.ArrayList;

import telroRo.swingCalendar.forms.SwingCalendarViewV4;
import telroRo.swingControl.classes.SwingControlConfig;

import oblaVex.swingUtils.SwingConvert;

public class SwingCalendarConfig extends SwingControlConfig {

    private boolean showDisplayModeSelection;
    private SwingCalendarDisplayModeType displayMode;
    private SwingCalendarDayOfWeekType firstWorkingDay;
    private SwingCalendarDayOfWeekType lastWorkingDay;
    private int weekDaysNavigationInterval;
    private SwingCalendarViewV4.SwingCalendarWeekDisplayModeType weekDisplayModeType;
    private int dayStartTime;
    private int dayEndTime;

    /**
     * Starts as an empty list in the constructor, so getTabItems returns null only if setTabItems
     * was given null.
     */
    private ArrayList<SwingCalendarTabItem> tabItems;

    public SwingCalendarConfig() {
        super();
        tabItems = new ArrayList<SwingCalendarTabItem>();
    }

    /**
     * Appends in call order; the list does not check for duplicates, so the same tab can be added
     * twice.
     */
    public void addTabItemToDisplay(SwingCalendarTabItem tabItem) {
        tabItems.add(tabItem);
    }

    public boolean isShowDisplayModeSelection() {
        return showDisplayModeSelection;
    }

    public SwingCalendarDisplayModeType getDisplayMode() {
        return displayMode;
    }

    public SwingCalendarDayOfWeekType getFirstWorkingDay() {
        return firstWorkingDay;
    }

    public SwingCalendarDayOfWeekType getLastWorkingDay() {
        return lastWorkingDay;
    }

    public int getWeekDaysNavigationInterval() {
        return weekDaysNavigationInterval;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes show up in this config.
     */
    public ArrayList<SwingCalendarTabItem> getTabItems() {
        return tabItems;
    }

    public void setShowDisplayModeSelection(boolean showDisplayModeSelection) {
        this.showDisplayModeSelection = showDisplayModeSelection;
    }

    public void setDisplayMode(SwingCalendarDisplayModeType displayMode) {
        this.displayMode = displayMode;
    }

    public void setFirstWorkingDay(SwingCalendarDayOfWeekType firstWorkingDay) {
        this.firstWorkingDay = firstWorkingDay;
    }

    public void setLastWorkingDay(SwingCalendarDayOfWeekType lastWorkingDay) {
        this.lastWorkingDay = lastWorkingDay;
    }

    public void setWeekDaysNavigationInterval(int weekDaysNavigationInterval) {
        this.weekDaysNavigationInterval = weekDaysNavigationInterval;
    }

    /**
     * Replaces the list reference outright; tabs added earlier with addTabItemToDisplay are no
     * longer part of this config.
     */
    public void setTabItems(ArrayList<SwingCalendarTabItem> tabItems) {
        this.tabItems = tabItems;
    }

    public SwingCalendarViewV4.SwingCalendarWeekDisplayModeType getWeekDisplayModeType() {
        return weekDisplayModeType;
    }

    public void setWeekDisplayModeType(SwingCalendarViewV4.SwingCalendarWeekDisplayModeType weekDisplayModeType) {
        this.weekDisplayModeType = weekDisplayModeType;
    }

    public int getDayStartTime() {
        return dayStartTime;
    }

    public void setDayStartTime(int dayStartTime) {
        this.dayStartTime = dayStartTime;
    }

    public int getDayEndTime() {
        return dayEndTime;
    }

    public void setDayEndTime(int dayEndTime) {
        this.dayEndTime = dayEndTime;
    }

    /**
     * Writes one line per setting, then the descriptions of all tab items in list order, or a
     * single placeholder line when there are none. weekDisplayModeType is read through name(), so
     * it has to be set before this is called.
     */
    public String description() {

        StringBuilder stringBuffer = new StringBuilder(">> SwingCalendarConfig :\n");

        stringBuffer.append(String.format("showDisplayModeSelection = %b\n", showDisplayModeSelection));
        stringBuffer.append(String.format("displayMode = %s\n", SwingConvert.calendarDisplayModeTypeToString(displayMode)));
        stringBuffer.append(String.format("firstWorkingDay = %s\n", SwingConvert.calendarDayOfWeekTypeToString(firstWorkingDay)));
        stringBuffer.append(String.format("lastWorkingDay = %s\n", SwingConvert.calendarDayOfWeekTypeToString(lastWorkingDay)));
        stringBuffer.append(String.format("weekDisplayModeType = %s\n", weekDisplayModeType.name()));
        stringBuffer.append(String.format("dayStartTime = %d\n", dayStartTime));
        stringBuffer.append(String.format("dayEndTime = %d\n", dayEndTime));
        stringBuffer.append(String.format("weekDaysNavigationInterval = %d\n", weekDaysNavigationInterval));

        if(!tabItems.isEmpty()) {
            for(SwingCalendarTabItem tabItem : tabItems) {
                stringBuffer.append(tabItem.description());
            }
        } else {
            stringBuffer.append("tabItems = No item defined\n");
        }

        return stringBuffer.toString();

    }

}
