/*
 * Wraps the Android calendar content provider for one Activity. A working calendar id is chosen
 * when the object is built, taken from the first calendar row the provider returns, and it can
 * later be replaced by selectCalendarWithName, which creates a local calendar if none matches.
 * Events are then inserted, updated, deleted, checked and listed against that id. Reminders travel
 * as minute counts joined by "|", parsed into reminder rows on write and rebuilt from the
 * reminders table on read. While the id is null, addEvent returns null and getEventsWith returns
 * an empty list.
 */
package oblaVex.swingUtils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

public class SwingDeviceCalendarManager {

	/**
	 * Most methods reach the provider by parsing these strings, while getCalendarNames and
	 * removeAlarmsFromEvent use CalendarContract's own URIs.
	 */
	private final static String  CALENDARS_URI = "content://com.android.calendar/calendars";
	private final static String  EVENTS_URI = "content://com.android.calendar/events";
	private final static String  REMINDERS_URI = "content://com.android.calendar/reminders";
	
	private Activity activity;
	/**
	 * Row id of the working calendar as a decimal string, or null until a calendar is found.
	 * initWorkingCalendarID and selectCalendarWithName write it, and addEvent and getEventsWith
	 * read it.
	 */
	private String calendar_ID;
	
	public SwingDeviceCalendarManager(Activity activity) {
		this.activity = activity;
		initWorkingCalendarID();
	}
	
	/**
	 * Only the first row's _id is used. With no rows or a null cursor the field keeps its previous
	 * value. A RuntimeException from the provider, such as a SecurityException without calendar
	 * permission, is logged rather than thrown.
	 */
	public void initWorkingCalendarID() {
		String[] projection = { "_id", "name" };
        Uri calendars = Uri.parse(CALENDARS_URI);

        try {
            Cursor managedCursor = activity.getContentResolver().query(calendars, projection, null, null, null);
            if (managedCursor != null) {
                if (managedCursor.moveToFirst()) {
                    int cont= 0;
                    // projection[cont++] reads index 0, so the lookup is for the "_id" column.
                    int idCol = managedCursor.getColumnIndex( projection[cont++]);
                    calendar_ID  = managedCursor.getString(idCol);
                }
                managedCursor.close();
            }
        } catch (RuntimeException iae) {
            Log.e("SwingMobile", "[SwingDeviceCalendarManager]{initWorkingCalendarID} No provider found.", iae);
        }
	}

	/**
	 * Returns display names of every calendar the query yields, in provider order, with no
	 * visibility filter, or an empty list when the cursor is null.
	 */
	public ArrayList<String> getCalendarNames() {
		ContentResolver cr       = activity.getContentResolver();
		String[]        projection = {CalendarContract.Calendars.CALENDAR_DISPLAY_NAME };
		Cursor          cursor   = cr.query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, null);
		ArrayList<String> calendarNames = new ArrayList<String>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				calendarNames.add(cursor.getString(0));
			}
			cursor.close();
		}
		return calendarNames;
	}
	
	/**
	 * Start and end are stored as epoch milliseconds, with the device's default zone id.
	 * repetition goes in unchanged as the RRULE. The result is the new row id as a string, or null
	 * without a working calendar.
	 */
	public String addEvent(String eventTitle, String eventMessage, String eventLocation, Date beginDate, Date endDate, String reminders, String repetition){
		if(calendar_ID != null) {
			ContentValues values = new ContentValues();
			values.put(Events.CALENDAR_ID, calendar_ID);
			values.put(Events.TITLE, eventTitle);
			values.put(Events.DESCRIPTION, eventMessage);
			values.put(Events.EVENT_LOCATION, eventLocation);
			values.put(Events.DTSTART, beginDate.getTime());
			values.put(Events.DTEND, endDate.getTime());
			values.put(Events.RRULE, repetition);
			values.put(Events.EVENT_TIMEZONE, java.util.TimeZone.getDefault().getID());
			
			ContentResolver cr = activity.getApplicationContext().getContentResolver();
			Uri newEvent = cr.insert(Uri.parse(EVENTS_URI), values);
			
			// The provider's returned URI ends in the row id: for example, a URI ending in /42
			// gives 42, which is then used for the reminder rows.
			long eventID = Long.parseLong( newEvent.getLastPathSegment() );
			
			//add reminders to event
			addAlarmsToEvent(reminders, eventID);
			
			return "" + eventID; // return identifier for viewing an existing event
		}
		return null;
	}

	/**
	 * A nonblank identifier must parse as a long, or Long.parseLong throws. Calendar id and time
	 * zone are not in the values, so the row keeps its stored ones. Because all reminders are
	 * removed after the update and re-added from reminders_Old, the event ends with exactly the
	 * minutes listed there, or none if the string is null or empty. A blank identifier creates a
	 * new event only when createEventIfNotExists is set, and returns null otherwise.
	 */
	public String updateEvent(String eventIdentifier_Old, String eventTitle, String eventMessage, String eventLocation, Date beginDate, Date endDate, String reminders_Old, String repetition, boolean createEventIfNotExists){
		if(StringUtils.isNotBlank(eventIdentifier_Old)) {
			ContentValues values = new ContentValues();
			values.put(Events.TITLE, eventTitle);
			values.put(Events.DESCRIPTION, eventMessage);
			values.put(Events.EVENT_LOCATION, eventLocation);
			values.put(Events.DTSTART, beginDate.getTime());
			values.put(Events.DTEND, endDate.getTime());
			values.put(Events.RRULE, repetition);
			
	        //add reminders to event
			addAlarmsToEvent(reminders_Old, Long.parseLong( eventIdentifier_Old ));
			
			//update event
			Uri updateUri = ContentUris.withAppendedId(Uri.parse(EVENTS_URI), Long.parseLong( eventIdentifier_Old ));
			// The row count is only logged and does not affect the returned identifier.
			int rows = activity.getContentResolver().update(updateUri, values, null, null);
			Log.d("UPDATE EVENT", rows+" row(s) updated");
			
			//remove all reminders and recreate them
			
			removeAlarmsFromEvent(Long.parseLong( eventIdentifier_Old ));
			
			//add reminders to event
			addAlarmsToEvent(reminders_Old, Long.parseLong( eventIdentifier_Old ));
			
			return "" + eventIdentifier_Old; // return identifier for viewing an existing event
		} else {
			//when the event doesn't exist, add it
			if(createEventIfNotExists) {
				return addEvent(eventTitle, eventMessage, eventLocation, beginDate, endDate, reminders_Old, repetition);
			}
		}
		return null;
	}
	
	/**
	 * True when the provider reports at least one deleted row. A non-numeric identifier makes
	 * Long.parseLong throw.
	 */
	public boolean deleteEventWithIdentifier(String eventIdentifier) {
		Uri deleteUri = ContentUris.withAppendedId(Uri.parse(EVENTS_URI), Long.parseLong( eventIdentifier ));
		int rowsDeleted = activity.getContentResolver().delete(deleteUri, null, null);	    
		Log.i("DEBUG", "Deleted " + rowsDeleted + " calendar entry.");
	    return rowsDeleted != 0;
	}
	
	/**
	 * The deleted=0 clause drops rows the provider still holds but has flagged as deleted. A null
	 * cursor counts as not existing.
	 */
	public boolean eventExists(String eventIdentifier) {
		Uri uri = Uri.parse(EVENTS_URI);
	    ContentResolver cr = this.activity.getContentResolver();
	    String[] cols=new String[] { Events._ID };
	    String where=Events._ID+" = ? AND deleted=0";
	    String[] args= new String[] {eventIdentifier};
	    Cursor cur=cr.query(uri, cols, where, args, null);
	    boolean exists = (cur != null && cur.getCount()>0);
	    if (cur != null) cur.close();
	    return exists;
	}
	
	/**
	 * Fetches every event of the working calendar and filters in Java. An event is kept only when
	 * it lies wholly inside the inclusive range, compared as local date-times in the system zone,
	 * and is not flagged deleted. For a range of 10:00 to 12:00, an event from 10:30 to 11:00 is
	 * kept, while one from 09:30 to 10:30 is not. Recurring events are judged only by their stored
	 * row times.
	 */
	public ArrayList<ContentValues> getEventsWith(LocalDateTime beginDate, LocalDateTime endDate) {
	    ArrayList<ContentValues> events  = new ArrayList<ContentValues>();
	    String[] l_projection = new String[]{"_id", "title", "description", "dtstart", "dtend", "eventLocation", "calendar_id", "rrule", "deleted"};
	    String l_selection    = "calendar_id=?";
	    String[] l_selectArgs = new String[]{calendar_ID};
	    if (calendar_ID == null) return events;

	    // Now create the filter and query the Events table.
	    Cursor cursor = activity.getContentResolver().query(
	    	Uri.parse(EVENTS_URI),
	        l_projection,
	        l_selection,  
	        l_selectArgs,  
	        null
	    );

	    // EVALUATE
	    if((cursor != null) && cursor.moveToFirst()) {
	        // Each pass ends with moveToNext, so the getCount-bounded loop visits every row once,
	        // starting from moveToFirst.
	        for(int i=0; i<cursor.getCount(); i++) {
				
	        	LocalDateTime event_begin = LocalDateTime.ofInstant(Instant.ofEpochMilli(cursor.getLong(3)), ZoneId.systemDefault());
	        	LocalDateTime event_end = LocalDateTime.ofInstant(Instant.ofEpochMilli(cursor.getLong(4)), ZoneId.systemDefault());
	        	
	        	// The deleted column is read as text, and only "1" counts as deleted.
	        	boolean event_isDeleted = "1".equals(cursor.getString(8));
	        	
	        	if(beginDate.compareTo(event_begin) <= 0 && 
	        	   endDate.compareTo(event_end) >= 0 && 
	        	   !event_isDeleted) {
			
		            // Null title, description and location become "", and a null rrule becomes ""
		            // as well, so callers get strings for these keys.
		            ContentValues event = new ContentValues();
		            event.put("_id", cursor.getString(0));
		            event.put("calendar_id", cursor.getString(6));
		            event.put("title", cursor.getString(1)==null?"":cursor.getString(1));
		            event.put("description", cursor.getString(2)==null?"":cursor.getString(2));
		            event.put("eventLocation", cursor.getString(5)==null?"":cursor.getString(5));
		            // The local times are turned back into epoch milliseconds through the system
		            // zone, so dtstart and dtend leave in the provider's millisecond form.
		            event.put("dtstart", event_begin.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() );
		            event.put("dtend", event_end.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() );

		            // Fetch reminders here
		            String reminders = getAlarmsFromEvent( Long.parseLong(cursor.getString(0)) );
		            event.put("alarms", reminders);
		            String rrule_str = (cursor.getString(7)==null?"":cursor.getString(7));
		            event.put("rrule", rrule_str);
		            events.add(event);
	        	}
	            cursor.moveToNext();
	        }
	    }
	    if (cursor != null) cursor.close();
	    
	    return events;
	}
	
	/**
	 * split takes a regex, so the bar is escaped to match a literal "|". For example, "10|60"
	 * yields two alert reminders of 10 and 60 minutes for the event. An empty string gives null,
	 * but addAlarmsToEvent only calls this with non-empty text.
	 */
	private ArrayList<ContentValues> stringToAlarms(String remindersString, long calendarEventID){
		if(remindersString.length() > 0) {
			String[] minutes = remindersString.split("\\|");
			ArrayList<ContentValues> list = new ArrayList<ContentValues>();
			for(String min : minutes) {
				ContentValues alarmValues = new ContentValues();
				alarmValues.put("event_id", calendarEventID);
				alarmValues.put("minutes", SwingConvert.stringToInteger(min));
				alarmValues.put("method", CalendarContract.Reminders.METHOD_ALERT  );
				list.add(alarmValues);
			}
			return list;
		}
		return null;
	}

	/**
	 * Reads every reminder row with no selection and keeps those whose event_id text equals
	 * eventID. The matching minutes are joined with "|" in cursor order, the inverse of
	 * stringToAlarms. For example, rows of 15 and 5 minutes for event 7 give "15|5". An id of 0 or
	 * below returns "".
	 */
	private String getAlarmsFromEvent(long eventID) {
		String returnString = "";
		if(eventID > 0) {
			Cursor cursor = this.activity.getContentResolver().query(
		    	Uri.parse(REMINDERS_URI),
		        new String[]{"event_id", "minutes", "method"},
		        null,  
		        null,  
		        null
		    );
			
			if((cursor != null) && cursor.moveToFirst()) {
		        for(int i=0; i<cursor.getCount(); i++) {
		            if(String.valueOf(eventID).equals(cursor.getString(0))) {
		            	if(!returnString.isEmpty()) {
		            		returnString += "|";
		            	}
		            	returnString += "" + cursor.getInt(1);
		            }
		            cursor.moveToNext();
		        }
			}
			if (cursor != null) cursor.close();
		}
		
		return returnString;
	}

	/**
	 * Returns true whenever the activity is set, even if nothing was inserted. Null or empty
	 * reminders add no rows, and a null activity is logged and returns false.
	 */
	private boolean addAlarmsToEvent(String remindersString, long calendarEventID){
		
		if(this.activity != null) {
			
			if(remindersString != null && remindersString.length() > 0) {
				ArrayList<ContentValues> li = stringToAlarms(remindersString, calendarEventID);
				addAlarmsToCalendar(li);
			}
			return true;
			
		} else{
            Log.e("SwingMobile", "[SwingDeviceCalendarManager]{addAlarmsToEvent} Activity not initialized");
		}
		return false;
	}
	
	/**
	 * CalendarContract.Reminders.query limits the cursor to this event's reminders, and each one
	 * is deleted by its own id.
	 */
	private void removeAlarmsFromEvent(long eventID) {
		
		String[] projection = new String[] {CalendarContract.Reminders._ID};
		Cursor cursor      = CalendarContract.Reminders.query(activity.getContentResolver(), eventID, projection);
		
		while (cursor.moveToNext()) {
			long reminderID = cursor.getLong(0);
			
			Uri remUri    = ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, reminderID);
			activity.getContentResolver().delete(remUri, null, null);
		}
		cursor.close();
	}
	
	/**
	 * Inserts one reminder row per entry, without checking the returned URIs.
	 */
	private void addAlarmsToCalendar(ArrayList<ContentValues> alarms) {
		for(ContentValues values : alarms) {
			activity.getApplicationContext().getContentResolver().insert(Uri.parse(REMINDERS_URI), values);
		}	
	}
	
	/**
	 * A result of 0 is PackageManager.PERMISSION_GRANTED. Both read and write must be granted, and
	 * this only checks them without requesting either.
	 */
	public boolean checkAccessToEvents() {
		
		PackageManager pm = this.activity.getPackageManager();
	    if (pm.checkPermission(
	            Manifest.permission.READ_CALENDAR, 
	            this.activity.getPackageName()) == 0
	            && pm.checkPermission(
		            Manifest.permission.WRITE_CALENDAR, 
		            this.activity.getPackageName()) == 0) {
	    	return true;
	    }
		
		return false;
	}
	
	/**
	 * A blank name returns true and leaves the working calendar unchanged. Otherwise the first
	 * visible calendar whose display name equals the name exactly, case included, becomes the
	 * working calendar.
	 */
	public boolean selectCalendarWithName(String calendarName) {
		boolean foundCalendar = true;
		
		// Check if already registered calendar exists
		if(StringUtils.isNotBlank(calendarName)) {
			foundCalendar=false;
			
			Cursor cursor = activity.getContentResolver().query(
			    	Uri.parse(CALENDARS_URI),
			        new String[]{"_id", "calendar_displayName"},
			        "visible=1",  
			        null,  
			        null
			    );
				
			if ((cursor != null) && cursor.moveToFirst()) {
		        for(int i=0; i<cursor.getCount(); i++) {
		        	if(cursor.getString(1).equals(calendarName)) {
		        		calendar_ID = cursor.getInt(0) + "";
		        		foundCalendar=true;
		        		break;
		        	}
		            cursor.moveToNext();
		        }
		        cursor.close();
			}
			
			// When no calendar matches, a new visible calendar of a local account is inserted, as
			// the provider's sync adapter for that account, and its row id becomes the working calendar.
			if(!foundCalendar) {
		         ContentValues cv = new ContentValues();

		         // The account name and type go on the URI as well as in the values. The name also
		         // serves as internal name and display name, so a later call with the same name
		         // finds this calendar through the display-name search.
		         Uri calendarUri = Uri.parse(CALENDARS_URI).buildUpon()
		                 .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
		                 .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, calendarName)
		                 .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
		         cv.put(CalendarContract.Calendars.ACCOUNT_NAME, calendarName);
		         cv.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
		         cv.put(CalendarContract.Calendars.NAME, calendarName);
		         cv.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarName);
		         cv.put(CalendarContract.Calendars.VISIBLE, 1);
		         calendarUri = activity.getContentResolver().insert(calendarUri, cv);

		         // The inserted calendar's row id is the last path segment of the URI the provider
		         // returns.
		         calendar_ID = calendarUri.getLastPathSegment();
		         foundCalendar = true;
		     }
		     
		}
		return foundCalendar;
	}
}
