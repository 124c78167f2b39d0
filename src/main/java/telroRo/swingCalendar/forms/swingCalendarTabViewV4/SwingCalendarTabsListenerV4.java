package telroRo.swingCalendar.forms.swingCalendarTabViewV4;

/**
 * Interface used by listeners on calendar tabs
 */
public interface SwingCalendarTabsListenerV4 {

    /**
     * Called after a tab becomes selected. The argument is the newly selected tab view.
     */
    void tabDidChange(SwingCalendarTabItemViewV4 newSelectedTab);

}
