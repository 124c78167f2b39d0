package oblaVex.swingScript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swingMain.classes.SwingActivity;
import swingMain.classes.SwingAppliData;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

/**
 * The device calendar scripts, run by the engine as SwingScriptTest runs them, on a device whose
 * calendar provider holds one calendar, "Personal".
 */
@RunWith(RobolectricTestRunner.class)
public class SwingScriptDeviceCalendarTest {

    /** The device's calendar provider: its calendars and events, by table. */
    public static class DeviceCalendars extends ContentProvider {
        static final Map<String, List<ContentValues>> TABLES = new HashMap<>();

        private static List<ContentValues> table(Uri uri) {
            return TABLES.computeIfAbsent(uri.getPathSegments().get(0), name -> new ArrayList<>());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : table(uri)) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    builder.add(column, row.get(column));
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> rows = table(uri);
            ContentValues row = new ContentValues(values);
            row.put("_id", rows.size() + 1);
            rows.add(row);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void anEventAddedToACalendarTheDeviceLacksGoesToThatNewCalendar() {
        SwingAppliData appliData = SwingShellFixture.startupAppliData(Robolectric.buildActivity(SwingActivity.class).setup().get());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Robolectric.setupContentProvider(DeviceCalendars.class, "com.android.calendar");
        ContentValues personal = new ContentValues();
        personal.put("name", "Personal");
        personal.put("calendar_displayName", "Personal");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), personal);

        String event = new SwingScript(appliData).executeScript("CALENDAR", "e = DEVICECALENDAR_ADD(\"Visit\", \"Shelves\", \"Lyon\", "
                + "\"2024-03-01 09:00:00\", \"2024-03-01 10:00:00\", \"\", \"Field visits\")\r\nRETURN(e)\r\n", null, null, true);

        assertEquals("1", event);
        ContentValues fieldVisits = DeviceCalendars.TABLES.get("calendars").get(1);
        assertEquals("Field visits", fieldVisits.getAsString("calendar_displayName"));
        ContentValues added = DeviceCalendars.TABLES.get("events").get(0);
        assertEquals("Visit", added.getAsString("title"));
        assertEquals(fieldVisits.getAsString("_id"), added.getAsString("calendar_id"));
    }
}
