package telroRo.swingCalendar.forms.swingCalendarWeekViewV4;

/**
 * Receives one page's scroll offsets so other pages can scroll to the same position.
 */
public interface SwingCalendarWeekScrollPropagator {

    /**
     * Appelée quand le défilement vertical d'une page change.
     */
    void onScrollChanged(int l, int t);
}
