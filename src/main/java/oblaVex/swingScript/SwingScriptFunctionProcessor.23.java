package oblaVex.swingScript;
import android.content.ContentValues;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.temporal.ChronoUnit;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.forms.swingShellProgressView.SwingShellProgressView;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceCalendarManager;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

/**
 * Runs the device calendar script functions. Each function writes its result type, value or error
 * message into the given param, and an arity error returns before any calendar access.
 */
public class SwingScriptFunctionProcessor implements SwingStudioPlayerPopoverListener, SwingControlEditionListener,
        SwingScriptThreadListener, SwingBarcodeScannerManagerListener, SwingShellIntentEventListener,
        SwingAudioRecordDialogListener
{
    private SwingAppliData          appliData;
    private SwingDatabase database;
    /**
     * Read by each calendar function right after requestCalendarPermission. Its value at that
     * point decides whether the calendar is touched.
     */
    private boolean    calendarAccessAllowed;
    
    // device calendar progress view
    private SwingShellProgressView progressView;
    
    //region CALENDAR function
    
    public void functionDEVICECALENDAR_ADD(SwingScriptFunctionParam param)
    {
        // >>> default returned type is string >>>
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        // <<< default returned type is string is done <<<

        // >>> deal with syntax >>>
        ArrayList<String> args = param.getArgFunction();
        // Six positional arguments are required; a seventh names the calendar. Indices 3 and 4 are
        // parsed as date-times, and indices 0, 1, 2 and 5 go to addEvent unchanged.
        if(args.size() < 6 || args.size() > 7)
        {
            param.setErrorMessage("DEVICECALENDAR_ADD args");
            return;
        }
        // <<< deal with syntax is done <<<

        String calendarName = "";
        if(args.size() >= 7)
        {
            calendarName = args.get(6);
        }

        SwingDeviceCalendarManager calendarManager = new SwingDeviceCalendarManager(appliData.getActivity());
        // The permission request comes before calendarAccessAllowed is read, and the flag decides
        // between calendar work and "error:accessDenied".
        requestCalendarPermission(calendarManager.checkAccessToEvents());

        if(calendarAccessAllowed)
        {
            // Done before selecting by name. UPDATE and DELETE do not make this call.
            calendarManager.initWorkingCalendarID();

            Date startDate = SwingConvert.stringToDateTime(args.get(3));
            Date endDate = SwingConvert.stringToDateTime(args.get(4));

            if(calendarManager.selectCalendarWithName(calendarName))
            {
                String eventIdentifier = calendarManager.addEvent(args.get(0), args.get(1), args.get(2), startDate, endDate, args.get(5), null);

                // A null identifier becomes "error:add", so the script always receives a string:
                // an identifier or one of the "error:" codes.
                if(eventIdentifier == null)
                {
                    eventIdentifier = "error:add";
                }

                param.setReturnValue(eventIdentifier);
            }
            else
            {
                param.setReturnValue("error:calendarNotFound");
            }
        }
        else
        {
            param.setReturnValue("error:accessDenied");
        }
    }

    public void functionDEVICECALENDAR_UPDATE(SwingScriptFunctionParam param)
    {
        // >>> default returned type is string >>>
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        // <<< default returned type is string is done <<<

        // >>> deal with syntax >>>
        if(param.getArgFunction().size() < 7 || param.getArgFunction().size() > 9)
        {
            param.setErrorMessage("DEVICECALENDAR_UPDATE args");
            return;
        }
        // <<< deal with syntax is done <<<

        boolean isAllDay = false;
        if(param.getArgFunction().size() >= 8)
        {
            // Only used when an eighth argument is present; otherwise the event is updated as not
            // all-day.
            isAllDay = SwingConvert.stringToBoolean(param.getArgFunction().get(7));
        }

        String calendarName = "";
        if(param.getArgFunction().size() >= 9)
        {
            calendarName = param.getArgFunction().get(8);
        }

        SwingDeviceCalendarManager calendarManager = new SwingDeviceCalendarManager(appliData.getActivity());
        requestCalendarPermission(calendarManager.checkAccessToEvents());

        if(calendarAccessAllowed)
        {
            if(calendarManager.selectCalendarWithName(calendarName))
            {
                // Indices 4 and 5 hold start and end; indices 0 to 3 and 6 go to updateEvent
                // unchanged.
                String dateStart = (String) param.getArgFunction().get(4);
                Date startDate = SwingConvert.stringToDateTime(dateStart);
                String dateEnd = (String) param.getArgFunction().get(5);
                Date endDate = SwingConvert.stringToDateTime(dateEnd);

                String updateEvent = calendarManager.updateEvent(param.getArgFunction().get(0),
                        param.getArgFunction().get(1),
                        param.getArgFunction().get(2),
                        param.getArgFunction().get(3),
                        startDate,
                        endDate,
                        param.getArgFunction().get(6),
                        null,
                        isAllDay);

                // A null result becomes "error:update", mirroring ADD.
                if(updateEvent == null)
                {
                    updateEvent = "error:update";
                }

                param.setReturnValue(updateEvent);
            }
            else
            {
                param.setReturnValue("error:calendarNotFound");
            }
        }
        else
        {
            param.setReturnValue("error:accessDenied");
        }
    }

    public void functionDEVICECALENDAR_DELETE(SwingScriptFunctionParam param)
    {
        // >>> default returned type is number >>>
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // <<< default returned type is number is done <<<

        // >>> deal with syntax >>>
        if(param.getArgFunction().size() != 1)
        {
            param.setErrorMessage("DEVICECALENDAR_DELETE args");
            return;
        }
        // <<< deal with syntax is done <<<

        SwingDeviceCalendarManager calendarManager = new SwingDeviceCalendarManager(appliData.getActivity());
        requestCalendarPermission(calendarManager.checkAccessToEvents());

        if(calendarAccessAllowed)
        {
            // No calendar is selected here; the identifier alone locates the event.
            if(calendarManager.deleteEventWithIdentifier(param.getArgFunction().get(0)))
            {
                param.setReturnValue("1");
            }
            else
            {
                // Failure sets both the numeric result 0 and an error message.
                param.setReturnValue("0");
                param.setErrorMessage("DEVICECALENDAR_DELETE error");
            }
        }
        else
        {
            param.setReturnValue("error:accessDenied");
        }
    }

    public void functionDEVICECALENDAR_SYNCHRONIZE(SwingScriptFunctionParam param)
    {
        // >>> default returned type is number >>>
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // <<< default returned type is number is done <<<

        // >>> deal with syntax  >>>
        if(param.getArgFunction().size() != 8 && param.getArgFunction().size() != 10 && param.getArgFunction().size() != 11 && param.getArgFunction().size() != 12 && param.getArgFunction().size() != 13)
        {
            param.setErrorMessage("DEVICECALENDAR_SYNCHRONIZE args");
            return;
        }
        // <<< deal with syntax is done <<<

        progressView = SwingShellProgressView.newInstance(SwingLanguage.getInstance().getTextWithKey("SwingDeviceCalendarManager_mgCalendarImport", SwingLanguageKeys.App_CalendarImport),
                SwingLanguage.getInstance().getTextWithKey("SwingDeviceCalendarManager_mgEventsSearching", SwingLanguageKeys.App_EventsSearching));
        // The view is shown before any check. No return follows this point, so every path reaches
        // the dismissal at the end of the method.
        progressView.show(appliData.getActivity().getSupportFragmentManager(), "swing_progressview");

        int nbTreated = -1;
        boolean paramOK = true;

        LocalDateTime startDate = null;
        LocalDateTime endDate   = null;
        if(param.getArgFunction().size() >= 10){

            try {
                // The script passes "yyyy-MM-dd HH:mm:ss" text. Replacing the space with "T" turns
                // it into the ISO form that LocalDateTime.parse reads by default.
                startDate = LocalDateTime.parse(param.getArgFunction().get(8).replace(" ", "T"));
                endDate = LocalDateTime.parse(param.getArgFunction().get(9).replace(" ", "T"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            startDate.plusYears(4);
            // ChronoUnit.YEARS counts whole years only. A window of 4 years and 11 months gives 4
            // and passes; a window of 5 years gives 5 and is rejected. paramOK false later forces
            // the result to -1.
            if (ChronoUnit.YEARS.between(startDate, endDate) > 4) {
                param.setErrorMessage("DEVICECALENDAR_SYNCHRONIZE\n-----\nInterval must be less than 4 years");
                paramOK = false;
            }
        }
        else{
            // Without explicit dates, the window runs from one week before now to one month after
            // now.
            startDate = LocalDateTime.now().minusWeeks(1);
            endDate = LocalDateTime.now().plusMonths(1);
        }
        String deviceCalendarTitle = "";
        // When absent, an empty calendar title is passed to selectCalendarWithName.
        if(param.getArgFunction().size() >= 11){
            deviceCalendarTitle = param.getArgFunction().get(10);
        }

        SwingDeviceCalendarManager calendarManager = new SwingDeviceCalendarManager(appliData.getActivity());
        requestCalendarPermission(calendarManager.checkAccessToEvents());

        if(calendarAccessAllowed && paramOK)
        {
            // get events
            if(calendarManager.selectCalendarWithName(deviceCalendarTitle)) {
                ArrayList<ContentValues> events = calendarManager.getEventsWith(startDate, endDate);
                // Reset from -1 once the calendar is found, so an empty window returns 0 rather
                // than a failure code.
                nbTreated = 0;
                if(events != null && !events.isEmpty()){
                    // Progress view changes are posted to the UI thread, since Android views may
                    // only be touched there.
                    appliData.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {progressView.setTextStatus(SwingLanguage.getInstance().getTextWithKey("SwingDeviceCalendarManager_mgEventsManagement", SwingLanguageKeys.App_EventManagement));}
                    });

                    // Recuperer tous les rowID des mainEvent
                    HashMap<String, String> mainEvents = new HashMap<>();
                    String dataTableName = param.getArgFunction().get(0);
                    String eventIdentifierFieldName = param.getArgFunction().get(1);
                    // Collects the rows already linked to a calendar event, as a map from event
                    // identifier to primary key. For example, row 12 holding event "345" gives
                    // {"345":"12"}. Rows whose identifier is NULL or 0 are left out and never
                    // receive updates. The table and field names from the script are inserted into
                    // the SQL as they are.
                    String whereConstraintEventID = String.format("SELECT %1$s, %2$s FROM %3$s WHERE %2$s IS NOT NULL AND %2$s !=0", SwingConvert.dataTableNameToPrimaryKeyName(dataTableName), eventIdentifierFieldName, dataTableName);
                    SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(whereConstraintEventID);
                    while (query.fetchQuery()){
                        // Column 1 (event identifier) is the key and column 0 (primary key) is the
                        // value. If two rows hold the same identifier, the later fetched row
                        // replaces the earlier one.
                        mainEvents.put(query.fieldValueAsStringAtIndex(1), query.fieldValueAsStringAtIndex(0));
                    }
                    // Closed before the table is filled, so the query does not stay open during
                    // the loop.
                    query.closeQuery();

                    // Create main table
                    final SwingDbGenericTable table = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), dataTableName, appliData.getActivity());

                    try
                    {
                        // The fill uses the same non-null, non-zero condition as the lookup query
                        // above, so every primary key collected in mainEvents belongs to a row
                        // loaded here. rowWithPrimaryKey below relies on this.
                        if(table.createMainTable())
                        {
                            String whereContraint = String.format("%1$s IS NOT NULL AND %1$s != 0", eventIdentifierFieldName);
                            if(table.fillWithWhereConstraint(whereContraint, null, null, null))
                            {
                                String titleFieldName = param.getArgFunction().get(2);
                                String descriptionFieldName = param.getArgFunction().get(3);
                                String locationFieldName = param.getArgFunction().get(4);
                                String startDateFieldName = param.getArgFunction().get(5);
                                String endDateFieldName = param.getArgFunction().get(6);
                                String alarmField = param.getArgFunction().get(7);

                                // Optional. When empty, no calendar title is stored in the rows.
                                String calendarTitleFieldName = "";
                                if(param.getArgFunction().size() >= 13)
                                {
                                    calendarTitleFieldName = param.getArgFunction().get(12);
                                }

                                SwingError error = null;

                                // Compléter la table user
                                int nbEvent = events.size();
                                for (ContentValues event : events) {
                                    // Keys read from each event; start and end are expected as
                                    // longs.
                                    String eventId = event.getAsString("_id");
                                    String eventDescription = event.getAsString("description");
                                    String eventTitle = event.getAsString("title");
                                    String eventLocation = event.getAsString("eventLocation");
                                    // dtstart and dtend are epoch milliseconds, converted directly
                                    // to Date.
                                    Date eventStartDate = new Date(event.getAsLong("dtstart"));
                                    Date eventEndtDate = new Date(event.getAsLong("dtend"));
                                    String eventAlarms = event.getAsString("alarms");

                                    // 1 when the calendar event is already linked to a row in the
                                    // data table, 0 when a new row must be created.
                                    int mainRow = mainEvents.get(eventId) == null ? 0 : 1;
                                    String repeatRule = event.getAsString("rrule");

                                    // A non-empty rule is split on ";" and the event counts as
                                    // one-shot only when no parts remain. "FREQ=WEEKLY;COUNT=3"
                                    // gives 2 parts and is skipped as recurring. ";;" gives 0
                                    // parts, since String.split drops trailing empty strings, so
                                    // it is synchronized.
                                    boolean isOneShotEvent = true;
                                    if(!repeatRule.isEmpty()){
                                        String[] splitRRule = repeatRule.split(";");
                                        isOneShotEvent = splitRRule.length == 0;
                                    }
                                    if(isOneShotEvent || repeatRule.isEmpty()){

                                        SwingDataRow editedRow;
                                        if(mainRow == 0) // mainEvent not found ---> create
                                            editedRow = table.newRow();
                                        else { // mainEvent found ---> update
                                            editedRow = table.getTable().rowWithPrimaryKey(mainEvents.get(eventId));
                                        }

                                        // Set whenever any field is written, so an existing row is
                                        // saved only if something changed. In each block below, an
                                        // existing row is overwritten when its stored value
                                        // differs from the event. A new row always receives the
                                        // event value. A stored null is also filled when the event
                                        // value is non-empty.
                                        boolean successUpdateEvent = false;
                                        if(!eventIdentifierFieldName.isEmpty()){
                                            String editedData = editedRow.fieldValueAsStringByName(eventIdentifierFieldName);

                                            if (mainRow == 1 && editedData != null && !editedData.contentEquals(eventId)) {
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(eventIdentifierFieldName, eventId);
                                            } else if (mainRow == 0 || (editedData == null && !eventId.isEmpty())){
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(eventIdentifierFieldName, eventId);
                                            }
                                        }
                                        if(titleFieldName.length() > 0) {
                                            String editedData = editedRow.fieldValueAsStringByName(titleFieldName);
                                            if(mainRow == 1 && editedData != null && !editedData.contentEquals(eventTitle)){
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(titleFieldName, eventTitle);
                                            }
                                            else if(mainRow == 0 || (editedData == null && !eventTitle.isEmpty())){
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(titleFieldName, eventTitle);
                                            }
                                        }
                                        if(descriptionFieldName.length() > 0) {
                                            String editedData = editedRow.fieldValueAsStringByName(descriptionFieldName);
                                            if(mainRow == 1 && editedData != null && !editedData.contentEquals(eventDescription)) {
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(descriptionFieldName, eventDescription);
                                            }
                                            else if(mainRow == 0 || (editedData == null && !eventDescription.isEmpty())){
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(descriptionFieldName, eventDescription);
                                            }
                                        }
                                        if(locationFieldName.length() > 0) {
                                            String editedData = editedRow.fieldValueAsStringByName(locationFieldName);
                                            if(mainRow == 1 && editedData != null && !editedData.contentEquals(eventLocation)) {
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(locationFieldName, eventLocation);
                                            }
                                            else if(mainRow == 0 || (editedData == null && !eventLocation.isEmpty())){
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(locationFieldName, eventLocation);
                                            }
                                        }
                                        if(startDateFieldName.length() > 0) {
                                            Date editedData = editedRow.fieldValueAsDateTimeByName(startDateFieldName);

                                            // Unlike the text fields, the date fields have no
                                            // fill-on-null branch. An existing row whose stored
                                            // start date is null keeps it.
                                            if (mainRow == 1 && editedData != null && editedData.compareTo(eventStartDate) != 0) {
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(startDateFieldName, eventStartDate);
                                            } else if (mainRow == 0) {
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(startDateFieldName, eventStartDate);
                                            }
                                        }
                                        if(endDateFieldName.length() > 0) {
                                            Date editedData = editedRow.fieldValueAsDateTimeByName(endDateFieldName);

                                            if (mainRow == 1 && editedData != null && editedData.compareTo(eventEndtDate) != 0) {
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(endDateFieldName, eventEndtDate);
                                            } else if (mainRow == 0) {
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(endDateFieldName, eventEndtDate);
                                            }
                                        }
                                        if(alarmField.length() > 0) {
                                            String editedData = editedRow.fieldValueAsStringByName(alarmField);

                                            if(mainRow == 1 && editedData != null && !editedData.contentEquals(eventAlarms)) {
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(alarmField, eventAlarms);
                                            }
                                            else if(mainRow == 0 || (editedData == null && !eventAlarms.isEmpty())){
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(alarmField, eventAlarms);
                                            }
                                        }
                                        if(calendarTitleFieldName.length() > 0) {
                                            String editedData = editedRow.fieldValueAsStringByName(calendarTitleFieldName);
                                            if(mainRow == 1 && editedData != null && !editedData.contentEquals(deviceCalendarTitle)) {
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(calendarTitleFieldName, deviceCalendarTitle);
                                            }
                                            else if(mainRow == 0 || (editedData == null && !deviceCalendarTitle.isEmpty())){
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(calendarTitleFieldName, deviceCalendarTitle);
                                            }
                                        }

                                        // New rows are always added. Existing rows are written
                                        // only when a field changed. In both cases nbTreated rises
                                        // only on success.
                                        if(mainRow == 0)
                                        {
                                            if(!table.addRow(editedRow, null))
                                            {
                                                param.setErrorMessage(String.format("DEVICECALENDAR_SYNCHRONIZE\n-----\n%s : %s : %s",
                                                        SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableAddError", SwingLanguageKeys.App_mgGenericTableAddError),
                                                        table.getTableName(),
                                                        error.getError().getLocalizedMessage()));
                                            }
                                            else
                                            {
                                                nbTreated++;
                                            }
                                        }
                                        else if(successUpdateEvent)
                                        {
                                            if(!table.updateRow(editedRow, null))
                                            {
                                                param.setErrorMessage(String.format("DEVICECALENDAR_SYNCHRONIZE\n-----\n%s : %s : %s",
                                                        SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableUpdateError", SwingLanguageKeys.App_mgGenericTableUpdateError),
                                                        table.getTableName(),
                                                        error.getError().getLocalizedMessage()));
                                            }
                                            else
                                            {
                                                nbTreated++;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // recurring events are skipped and no longer count for the progress
                                        nbEvent--;
                                    }
                                    // nbEvent shrinks as recurring events are skipped, so the
                                    // percentage is taken over the events that can be
                                    // synchronized. The guard avoids dividing by zero when every
                                    // event so far has been skipped.
                                    if(nbEvent > 0){
                                        // The division is between ints, so the value is already
                                        // truncated before Math.round. With 3 treated out of 8 the
                                        // result is 37, not 38. Rows left unchanged do not raise
                                        // nbTreated, so the bar can end below 100.
                                        final int progressCount = Math.round(nbTreated * 100 / nbEvent);
                                        appliData.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {progressView.setProgress(progressCount);}
                                        });
                                    }
                                } // end for(ContentValues event : events)
                                // Flush table
                                if(!table.flush(null))
                                {
                                    param.setErrorMessage(String.format("DEVICECALENDAR_SYNCHRONIZE\n-----\n%s : %s : %s",
                                            SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError),
                                            table.getTableName(),
                                            error.getError().getLocalizedMessage()));
                                    // A failed flush reports zero treated rows, whatever was
                                    // counted in the loop.
                                    nbTreated = 0;
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // The count reached so far is kept, so the script can receive a positive
                        // number together with this error message.
                        param.setErrorMessage(String.format("DEVICECALENDAR_SYNCHRONIZE\n-----\n%s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
            }
            else{
                paramOK = false;
                param.setReturnValue("error:calendarNotFound");
            }
        }
        else {
            paramOK = false;
            param.setReturnValue("error:accessDenied");
        }
        if(!paramOK) {
            nbTreated = -1;
        }
        // This is the final result. It is -1 for a rejected interval, a missing calendar or denied
        // access, even where an error string was set above. It is 0 when the window has no events
        // or the flush fails. Otherwise it is the number of rows added or updated.
        param.setReturnValue(SwingConvert.integerToString(nbTreated));

        // Dismissal is posted like the other view updates, so it is queued after any pending
        // progress updates.
        appliData.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {progressView.dismiss();}
        });
    }
    //endregion
}
