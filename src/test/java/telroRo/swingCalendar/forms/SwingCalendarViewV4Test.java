/*
 * Tests of SwingCalendarViewV4 on a form built by the shell fixture. The @Before method inserts
 * theme pictures, a visit table with one row and a Calendar control in day view, then opens the
 * form, selects 15 December 2026 and plays the looper. The tests check three things: how many
 * times the date-changed event fires, the visit's text colour before and after a tap, and the
 * selected date of calendars without tabs. For the last, a calendar in each of four display modes
 * must combine a chosen day and hour into its selected date.
 */
package telroRo.swingCalendar.forms;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.threeten.bp.LocalDateTime;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;
import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;
import telroRo.swingCalendar.forms.swingCalendarDayView.SwingCalendarDayEventView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealViewAnimator.class)
public class SwingCalendarViewV4Test {

    private SwingShellFixture app;
    private SwingCalendarViewV4 calendar;

    /** A form with calendar calMain (and the theme's pictures it shows) in day view, on 15 December 2026 with the visit of 9:00, white on blue when selected. */
    @Before
    public void openTheCalendar() {
        app = SwingShellFixture.formShell();
        // Each of the four picture codes gets the same picture bytes, enabled, for theme 1 of
        // company 1.
        for (String picture : new String[] {"BTCalendarTabScrollTop", "BTCalendarTabScrollBottom", "CalendarTopScrollIndicator", "CalendarBottomScrollIndicator"}) {
            app.execute("INSERT INTO sw_data_confThemePicture (company_ID, codePicture, conftheme_ID, enabled, dataPicture) VALUES (1, '" + picture + "', 1, 1, "
                    + "X'89504E470D0A1A0A0000000D49484452000000010000000108060000001F15C4890000000D49444154789C63606060F80F00010401005FE5C34B0000000049454E44AE426082')");
        }
        // The tab's query reads this table. Its one visit, 9:00 to 10:00 on 15 December 2026,
        // falls inside the config's 08:00 to 19:00 day, so the day view has an event view to find.
        app.execute("CREATE TABLE sw_data_visit (visit_ID INTEGER PRIMARY KEY, label VARCHAR(100), startDate TIMESTAMP, endDate TIMESTAMP, allDay INTEGER DEFAULT 0)",
                "INSERT INTO sw_data_visit VALUES (1, 'Visit Martin', '2026-12-15 09:00:00', '2026-12-15 10:00:00', 0)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) VALUES (40, 30, 'calMain', 'Calendar', 0, 0, 320, 380, "
                        + "'<Calendar modelVersion=\"1\"><Config displayMode=\"Day\" dayStartTime=\"08:00\" dayEndTime=\"19:00\"/>"
                        + "<TabItem code=\"VISITS\" label=\"Visits\" query=\"SELECT * FROM sw_data_visit\" fieldPrimaryKey=\"visit_ID\" fieldAllDayEvent=\"allDay\" fieldStartDate=\"startDate\" fieldEndDate=\"endDate\">"
                        + "<EventLine lineNumber=\"1\" translatorDefinition=\"&lt;row&gt;label&lt;/row&gt;\" fontSize=\"14\"/><EventTheme backgroundColor=\"#3366CC\" textColor=\"#FFFFFF\"/></TabItem></Calendar>', 1)");
        // find looks inside the opened form's views for the first SwingCalendarViewV4.
        calendar = find(app.openForm(), SwingCalendarViewV4.class);
        calendar.setSelectedDate(LocalDateTime.of(2026, 12, 15, 0, 0));
        // Lets the date change and the event loading posted by the calendar run before any test
        // reads its views.
        app.play();
    }

    @Test
    public void aDateChosenInAViewFiresTheDateChangedEventOnce() {
        AtomicInteger dateChanges = new AtomicInteger();
        // An AtomicInteger is used because the lambda can only capture an effectively final
        // variable.
        calendar.getSelectedDateChangedEventManager().addTarget(() -> dateChanges.incrementAndGet());

        // The test expects exactly one firing for this one call.
        calendar.dateDidChange(LocalDateTime.of(2026, 12, 16, 0, 0), false);
        assertEquals(1, dateChanges.get());
    }

    @Test
    public void aSelectedEventShowsItsTextInItsColour() {
        SwingCalendarDayEventView visit = find(calendar, SwingCalendarDayEventView.class);
        // Unselected, the text is #21729C rather than the EventTheme's textColor. The white
        // (#FFFFFF) is expected only after the tap selects the visit.
        assertEquals(Color.parseColor("#21729C"), find(visit, TextView.class).getCurrentTextColor());

        SwingShellFixture.tap(visit);
        app.play();
        assertEquals(Color.WHITE, find(visit, TextView.class).getCurrentTextColor());
    }

    @Test
    public void aCalendarWithoutTabsOpensInEachModeAndChangesDate() {
        for (String mode : new String[] {"List", "Day", "Week", "Month"}) {
            // Built directly from XML that has no TabItem, sharing the fixture's appliData and
            // shell instead of going through a form.
            SwingCalendarViewV4 noTabs = new SwingCalendarViewV4("<Calendar modelVersion=\"1\"><Config displayMode=\"" + mode + "\"/></Calendar>", app.appliData, app.shell);
            noTabs.setSelectedDate(LocalDateTime.of(2026, 12, 16, 0, 0));
            // The hour keeps the day set just before: 16 December plus hour 9 gives
            // 2026-12-16T09:00.
            noTabs.hourDidSelect(9, false, false);
            // Refreshing and playing before the assertion checks that the combined date survives a
            // reload in every mode.
            noTabs.refresh();
            app.play();
            assertEquals(LocalDateTime.of(2026, 12, 16, 9, 0), noTabs.getSelectedDate());
        }
    }
}
