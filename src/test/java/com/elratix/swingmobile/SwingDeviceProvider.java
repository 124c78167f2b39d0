package com.elratix.swingmobile;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the device's contacts, calendar and media providers, which Robolectric lacks:
 * SwingLauncher registers it for the authorities com.android.contacts, com.android.calendar and media.
 * It keeps the rows of each table in SQLite, under the column names of ContactsContract,
 * CalendarContract and MediaStore: contacts, raw_contacts and data; calendars (the device's own
 * calendar to start with), events and reminders; the images of the media store (table media, as in
 * external/images/media).
 * A URI names its table by its last word and a row by its number: raw_contacts/5/entity is the
 * entity view of raw contact 5. What the real providers do besides storing the rows, as far as the
 * app relies on it, is in the triggers: a new raw contact makes its contact (same _id), a data row
 * takes the contact of its raw contact, a deleted contact takes its raw contacts and data along, a
 * deleted event its reminders.
 */
public class SwingDeviceProvider extends ContentProvider {

    private static final String DATA_COLUMNS = "data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, "
            + "data11, data12, data13, data14, data15";

    private static final String[] SCHEMA = {
        "CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, contact_last_updated_timestamp INTEGER)",
        "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_type TEXT, "
                + "account_name TEXT, sourceid TEXT, deleted INTEGER DEFAULT 0)",
        "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, contact_id INTEGER, "
                + "mimetype TEXT, " + DATA_COLUMNS + ")",
        "CREATE VIEW entity AS SELECT raw_contacts._id AS _id, raw_contacts.sourceid AS sourceid, data._id AS data_id, "
                + "data.mimetype AS mimetype, " + DATA_COLUMNS.replace("data", "data.data")
                + " FROM raw_contacts LEFT JOIN data ON data.raw_contact_id = raw_contacts._id",
        "CREATE TRIGGER raw_contact_added AFTER INSERT ON raw_contacts BEGIN "
                + "INSERT INTO contacts (_id, contact_last_updated_timestamp) VALUES (NEW._id, CAST(strftime('%s', 'now') AS INTEGER) * 1000); "
                + "UPDATE raw_contacts SET contact_id = NEW._id WHERE _id = NEW._id; END",
        "CREATE TRIGGER data_added AFTER INSERT ON data BEGIN "
                + "UPDATE data SET contact_id = (SELECT contact_id FROM raw_contacts WHERE _id = NEW.raw_contact_id) WHERE _id = NEW._id; END",
        "CREATE TRIGGER contact_deleted AFTER DELETE ON contacts BEGIN "
                + "DELETE FROM data WHERE contact_id = OLD._id; DELETE FROM raw_contacts WHERE contact_id = OLD._id; END",
        "CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, calendar_displayName TEXT, "
                + "visible INTEGER DEFAULT 1, account_name TEXT, account_type TEXT)",
        "INSERT INTO calendars (name, calendar_displayName, account_name, account_type) VALUES ('Calendar', 'Calendar', 'Phone', 'LOCAL')",
        "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, description TEXT, "
                + "eventLocation TEXT, dtstart INTEGER, dtend INTEGER, rrule TEXT, eventTimezone TEXT, deleted INTEGER DEFAULT 0)",
        "CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, method INTEGER)",
        "CREATE TRIGGER event_deleted AFTER DELETE ON events BEGIN DELETE FROM reminders WHERE event_id = OLD._id; END",
        "CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, _data TEXT, "
                + "bucket_display_name TEXT, date_modified INTEGER, mime_type TEXT)",
    };

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        return true;
    }

    /** The table (or view) a URI names: its last word that is not a row number. */
    private static String table(Uri uri) {
        List<String> words = uri.getPathSegments();
        String last = words.get(words.size() - 1);
        return last.matches("\\d+") ? words.get(words.size() - 2) : last;
    }

    /** The row number in the URI, or null. */
    private static String rowId(Uri uri) {
        for (String word : uri.getPathSegments()) {
            if (word.matches("\\d+")) {
                return word;
            }
        }
        return null;
    }

    private static String where(Uri uri, String selection) {
        if (rowId(uri) == null) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        String id = rowId(uri);
        if (id == null) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(id);
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
    }

    /** The operations of a batch are applied together or not at all. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
