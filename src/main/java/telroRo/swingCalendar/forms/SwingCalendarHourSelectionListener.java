package telroRo.swingCalendar.forms;

/**
 * Receives each hour selection with its animation and focus flags.
 */
public interface SwingCalendarHourSelectionListener {

    /**
     * Triggered once an hour has been selected.
     * @param hour New Hour Selected
     * @param animated Whether the change is animated
     */
    void hourDidSelect(int hour, boolean animated, boolean isFocused);

}
