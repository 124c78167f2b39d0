package oblaVex.swingScript;
import android.content.ContentValues;
import android.provider.CalendarContract;
import android.util.Log;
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
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingContactKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDataContact;
import oblaVex.swingUtils.SwingDeviceCalendarManager;
import oblaVex.swingUtils.SwingDeviceContactManager;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

public class SwingScriptFunctionProcessor implements SwingStudioPlayerPopoverListener, SwingControlEditionListener, SwingScriptThreadListener, SwingBarcodeScannerManagerListener, SwingShellIntentEventListener, SwingAudioRecordDialogListener{


    //contacts & calendars permissions
    private boolean contactsAccessAllowed;
    private boolean calendarAccessAllowed;

    private SwingAppliData appliData;
    private SwingDatabase database;




    public void functionDEVICECALENDAR_SYNCHRONIZE_MULTIDEVICE(SwingScriptFunctionParam param){
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if(param.getArgFunction().size() == 12 || // with all fields MANDATORY
                param.getArgFunction().size() == 14 || // start and end date are included optionaly
                param.getArgFunction().size() == 15 || // calendar name is included optionaly
                param.getArgFunction().size() == 16 || // calendar name + name field optionaly
                param.getArgFunction().size() == 17) // calendar name + name field + calendar name into table
        {
            String tableName = param.getArgFunction().get(0);
            String masterLinkTableName = param.getArgFunction().get(1);
            String masterLinkTablePkName = param.getArgFunction().get(2);
            String masterLinkEventIdFieldName = param.getArgFunction().get(3);
            String masterLinkTableEventIdFieldName = param.getArgFunction().get(4);
            String masterPkValue = param.getArgFunction().get(5);
            String titleFieldName = param.getArgFunction().get(6);
            String descriptionFieldName = param.getArgFunction().get(7);
            String locationFieldName = param.getArgFunction().get(8);
            String startDateFieldName = param.getArgFunction().get(9);
            String endDateFieldName = param.getArgFunction().get(10);
            String alarmsFieldName = param.getArgFunction().get(11);
            String calendarNameFieldName = "";
            if (param.getArgFunction().size() >= 17) {
                calendarNameFieldName = param.getArgFunction().get(16);
            }
            boolean continueProcess = true;
            int eventsSaved = 0;

            LocalDateTime startDate = null;
            LocalDateTime endDate = null;
            if (param.getArgFunction().size() >= 14) {
                try {
                    startDate = LocalDateTime.parse(param.getArgFunction().get(12).replace(" ", "T"));
                    endDate = LocalDateTime.parse(param.getArgFunction().get(13).replace(" ", "T"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ChronoUnit.YEARS.between(startDate, endDate) > 4) {
                    param.setErrorMessage("DEVICECALENDAR_SYNCHRONIZE_MULTIDEVICE\n-----\n" + "Interval must be less than 4 years");
                    continueProcess = false;
                }
            } else {
                // if there is no specific start and end date, we fetch a default interval
                startDate = LocalDateTime.now().minusWeeks(1);
                endDate = LocalDateTime.now().plusMonths(1);
            }

            SwingDeviceCalendarManager deviceCalendarManager = new SwingDeviceCalendarManager(appliData.getActivity());
            requestCalendarPermission(deviceCalendarManager.checkAccessToEvents());
            if (calendarAccessAllowed && continueProcess) {
                String calendarName = "";
                if (param.getArgFunction().size() >= 15) {
                    calendarName = param.getArgFunction().get(14);
                }
                // if the calendar name exists, we make sure that it exists in this device
                if (deviceCalendarManager.selectCalendarWithName(calendarName)) {
                    // we take the events from deviceCalendarManager
                    ArrayList<ContentValues> deviceEvents = deviceCalendarManager.getEventsWith(startDate, endDate);
                    if (deviceEvents != null && !deviceEvents.isEmpty()) {
                        // we fetch all items into the real table with his linking table
                        String strQuery = String.format("SELECT %1$s, %2$s FROM %3$s as t INNER JOIN %4$s as tl ON %5$s = tl." + masterLinkTablePkName + " WHERE %6$s = " + masterPkValue,
                                "t." + SwingConvert.dataTableNameToPrimaryKeyName(tableName),
                                "tl." + masterLinkTableEventIdFieldName,
                                tableName,
                                masterLinkTableName,
                                "t." + SwingConvert.dataTableNameToPrimaryKeyName(tableName),
                                "tl." + masterLinkEventIdFieldName
                        );
                        SwingDatabaseQuery swingDatabaseQuery = database.databaseQueryFactoryWithQuery(strQuery);
                        HashMap<String, String> localCalendarEventLinks = new HashMap<>();
                        while (swingDatabaseQuery.fetchQuery()) {
                            // index 0 is the main table primary key
                            // index 1 is the calendar event id
                            localCalendarEventLinks.put(swingDatabaseQuery.fieldValueAsStringAtIndex(1), swingDatabaseQuery.fieldValueAsStringAtIndex(0));
                        }
                        swingDatabaseQuery.closeQuery();


                        // from here we need do stuff if events block contains events
                        // we must add or update the correct rows in the rigth table
                        SwingDbGenericTable mainTable;
                        SwingDbGenericTable linkingTable;
                        mainTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
                        linkingTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), masterLinkTableName, appliData.getActivity());
                        if (mainTable.createMainTable() && linkingTable.createMainTable()) {
                            try {
                                // we fetch only records with a valid primary key
                                mainTable.fillWithWhereConstraint(SwingConvert.dataTableNameToPrimaryKeyName(tableName) + " IS NOT NULL AND " + SwingConvert.dataTableNameToPrimaryKeyName(tableName) + "!= 0", null, null, null);
                                for (ContentValues row : deviceEvents) {
                                    // retrieve all interesting data from event record
                                    String calendarEventId = row.getAsString(CalendarContract.Events._ID);
                                    String description = row.getAsString(CalendarContract.Events.DESCRIPTION);
                                    String title = row.getAsString(CalendarContract.Events.TITLE);
                                    String location = row.getAsString(CalendarContract.Events.EVENT_LOCATION);
                                    Date startDateTime = new Date(row.getAsLong(CalendarContract.Events.DTSTART));
                                    Date endDateTime = new Date(row.getAsLong(CalendarContract.Events.DTEND));
                                    String alarms = row.getAsString("alarms");

                                    // verify if the current event exists in local database
                                    // if not we'll mark it as to be inserted into database (deviceEvent)
                                    boolean isNewDeviceEvent = false;
                                    if (localCalendarEventLinks.get(calendarEventId) == null) {
                                        isNewDeviceEvent = true;
                                    }

                                    // verify if recurring is present, recurring events are excluded
                                    String sRecurring = row.getAsString("rrule");
                                    String[] splitItems = null;
                                    if (!sRecurring.isEmpty()) {
                                        splitItems = sRecurring.split(";");
                                    }

                                    // recurring events are neither inserted nor updated
                                    boolean allowDeviceEvent = true;
                                    if (!sRecurring.isEmpty()) {
                                        allowDeviceEvent = !sRecurring.isEmpty() && splitItems.length == 0;
                                    }

                                    if (allowDeviceEvent) {
                                        SwingDataRow mainRow;
                                        // a new event gets a new blank row, a known one reuses its local row
                                        if (isNewDeviceEvent)
                                            mainRow = mainTable.newRow();
                                        else
                                            mainRow = mainTable.getTable().rowWithPrimaryKey(localCalendarEventLinks.get(calendarEventId));
                                        // setting fields of the row with data coming from the device calendar
                                        boolean updateRow = false;
                                        if (!titleFieldName.isEmpty()) {
                                            String localValue = mainRow.fieldValueAsStringByName(titleFieldName);
                                            if (isNewDeviceEvent || (localValue != null && !localValue.contentEquals(title)) || (localValue == null && !title.isEmpty())) {
                                                mainRow.setFieldValueByName(titleFieldName, title);
                                                updateRow = true;
                                            }
                                        }
                                        if (!descriptionFieldName.isEmpty()) {
                                            String localValue = mainRow.fieldValueAsStringByName(descriptionFieldName);
                                            if (isNewDeviceEvent || (localValue != null && !localValue.contentEquals(description)) || (localValue == null && !description.isEmpty())) {
                                                mainRow.setFieldValueByName(descriptionFieldName, description);
                                                updateRow = true;
                                            }
                                        }
                                        if (!locationFieldName.isEmpty()) {
                                            String localValue = mainRow.fieldValueAsStringByName(locationFieldName);
                                            if (isNewDeviceEvent || (localValue != null && !localValue.contentEquals(location)) || (localValue == null && !location.isEmpty())) {
                                                mainRow.setFieldValueByName(locationFieldName, location);
                                                updateRow = true;
                                            }
                                        }
                                        if (!startDateFieldName.isEmpty()) {
                                            Date localDate = mainRow.fieldValueAsDateTimeByName(startDateFieldName);
                                            if (isNewDeviceEvent || (localDate != null && startDateTime.compareTo(localDate) != 0)) {
                                                mainRow.setFieldValueByName(startDateFieldName, startDateTime);
                                                updateRow = true;
                                            }

                                        }
                                        if (!endDateFieldName.isEmpty()) {
                                            Date localDate = mainRow.fieldValueAsDateTimeByName(endDateFieldName);
                                            if (isNewDeviceEvent || (localDate != null && endDateTime.compareTo(localDate) != 0)) {
                                                mainRow.setFieldValueByName(endDateFieldName, endDateTime);
                                                updateRow = true;
                                            }
                                        }
                                        if (!alarmsFieldName.isEmpty()) {
                                            String localValue = mainRow.fieldValueAsStringByName(alarmsFieldName);
                                            if (isNewDeviceEvent || (localValue != null && !localValue.contentEquals(alarms)) || (localValue == null && !alarms.isEmpty())) {
                                                mainRow.setFieldValueByName(alarmsFieldName, alarms);
                                                updateRow = true;
                                            }
                                        }

                                        // a new event is added, a changed one is updated
                                        if (isNewDeviceEvent) {
                                            // if it is a new row and if recurring is not present, put it in the main table and add the reference in linking table
                                            SwingDataRow row2 = linkingTable.newRow();
                                            row2.setFieldValueByName(masterLinkTableEventIdFieldName, calendarEventId);
                                            row2.setFieldValueByName(masterLinkEventIdFieldName, masterPkValue);
                                            row2.setFieldValueByName(masterLinkTablePkName, mainRow.fieldValueAsStringAtIndex(0));
                                            if (!calendarNameFieldName.isEmpty() && !calendarName.isEmpty()) {
                                                row2.setFieldValueByName(calendarNameFieldName, calendarName);
                                            }
                                            if (!mainTable.addRow(mainRow, null) || !linkingTable.addRow(row2, null)) {
                                                param.setErrorMessage(String.format("DEVICECALENDAR_SYNCHRONIZE_MULTIDEVICE\n-----\n%s : %s : %s", SwingLanguage.getInstance()
                                                        .getTextWithKey("SwingScript_mgGenericTableAddError", SwingLanguageKeys.App_mgGenericTableAddError), mainTable.getTableName(), ((SwingError) null).getError().getLocalizedMessage()));
                                            } else {
                                                // one device event added
                                                eventsSaved = eventsSaved + 1;
                                            }
                                        } else {
                                            if (updateRow) {
                                                if (!mainTable.updateRow(mainRow, null)) {
                                                    param.setErrorMessage(String.format("DEVICECALENDAR_SYNCHRONIZE_MULTIDEVICE\n-----\n%s : %s : %s", SwingLanguage.getInstance()
                                                            .getTextWithKey("SwingScript_mgGenericTableUpdateError", SwingLanguageKeys.App_mgGenericTableUpdateError), mainTable.getTableName(), ((SwingError) null).getError().getLocalizedMessage()));
                                                } else {
                                                    // one device event updated
                                                    eventsSaved = eventsSaved + 1;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (!mainTable.flush(null) || !linkingTable.flush(null)) {
                                    param.setErrorMessage(String.format("DEVICECALENDAR_SYNCHRONIZE_MULTIDEVICE\n-----\n%s : %s : %s", SwingLanguage.getInstance()
                                            .getTextWithKey("SwingScript_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError), mainTable.getTableName(), ((SwingError) null).getError().getLocalizedMessage()));
                                    eventsSaved = 0;
                                }

                            } catch (Exception e) {
                                param.setErrorMessage(String.format("DEVICECALENDAR_SYNCHRONIZE_MULTIDEVICE\n-----\n%s", e.getLocalizedMessage()));
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    eventsSaved = -1;
                    param.setReturnValue("error:calendarNotFound");
                }
            } else {
                eventsSaved = -1;
                param.setReturnValue("error:accessDenied");
            }
            // we return how many events were added or updated
            param.setReturnValue(SwingConvert.integerToString(eventsSaved));
        }
    }

    public void functionDEVICECALENDAR_GETNAMES(SwingScriptFunctionParam param){

        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if(param.getArgFunction().size() == 0){
            SwingDeviceCalendarManager deviceCalendarManager = new SwingDeviceCalendarManager(appliData.getActivity());
            requestCalendarPermission(deviceCalendarManager.checkAccessToEvents());
            if (calendarAccessAllowed) {
                ArrayList<String> calendarNames = deviceCalendarManager.getCalendarNames();
                StringBuilder finalData = new StringBuilder();
                for(String elem : calendarNames) {
                    if(finalData.length() > 0) {
                        finalData.append(";");
                    }
                    finalData.append(elem);
                }
                param.setReturnValue(finalData.toString());
            } else {
                param.setReturnValue("");
            }
        }else{
            param.setErrorMessage("DEVICECALENDAR_GETNAMES args");
        }
    }

    public void functionDEVICECALENDAR_EXISTS(SwingScriptFunctionParam param){
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if(param.getArgFunction().size() == 1){
            SwingDeviceCalendarManager deviceCalendarManager = new SwingDeviceCalendarManager(appliData.getActivity());
            requestCalendarPermission(deviceCalendarManager.checkAccessToEvents());
            if (calendarAccessAllowed) {
                if(deviceCalendarManager.eventExists(param.getArgFunction().get(0))){
                    param.setReturnValue("1");
                }else{
                    param.setReturnValue("0");
                }
            } else {
                param.setReturnValue("error:accessDenied");
            }

        }else{
            param.setErrorMessage("DEVICECALENDAR_EXISTS args");
        }

    }

    public void functionDEVICECONTACT_ADD(SwingScriptFunctionParam param){
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        ArrayList<String> argFunction = param.getArgFunction();
        if(argFunction.size() == 1 || argFunction.size() == 2) {
            SwingDeviceContactManager deviceContactManager = new SwingDeviceContactManager(appliData.getActivity(), database);
            requestContactPermission(deviceContactManager.checkAccessToEvents());
            if (contactsAccessAllowed) {
                String contactFields = argFunction.get(0);
                String separator = ";";
                if(argFunction.size() == 2)
                    separator = argFunction.get(1);

                ArrayList<String> fields = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                parseFieldsValuesStringList(contactFields, fields, values, separator);
                SwingDataContact swingDataContact = new SwingDataContact(fields, values, appliData.getActivity());
                String swingIdentifier = deviceContactManager.addContact(swingDataContact);
                if(!swingIdentifier.isEmpty()){
                    param.setReturnValue(swingIdentifier);
                    Log.d("SwingMobile", "[SwingScriptFunctionProcessor]{functionDEVICECONTACT_ADD} **** ADDED: " + swingIdentifier + " name:" + swingDataContact.getValue(SwingContactKeys.firstName) + " name:" + swingDataContact.getValue(SwingContactKeys.lastName));
                }else
                    param.setReturnValue("0");
            }else{
                param.setReturnValue("DEVICECCONTACT_IMPORT error:accessDenied");
            }
        }else{
            param.setErrorMessage("DEVICECCONTACT_IMPORT args");
        }
    }

    public void functionDEVICECONTACT_UPDATE(SwingScriptFunctionParam param){
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        ArrayList<String> argFunction = param.getArgFunction();
        if(argFunction.size() == 2 || argFunction.size() == 3){
            SwingDeviceContactManager deviceContactManager = new SwingDeviceContactManager(appliData.getActivity(), database);
            requestContactPermission(deviceContactManager.checkAccessToEvents());
            if(contactsAccessAllowed){
                String localIdentifier = argFunction.get(0);
                String contactFields = argFunction.get(1);
                String separator = ";";
                if(argFunction.size() == 3)
                    separator = argFunction.get(2);

                ArrayList<String> fields = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                parseFieldsValuesStringList(contactFields, fields, values, separator);
                SwingDataContact swingDataContact = new SwingDataContact(fields, values, appliData.getActivity());
                if(deviceContactManager.updateContact(localIdentifier, fields, swingDataContact)){
                    param.setReturnValue("1");
                }else
                    param.setReturnValue("0");

            }else{
                param.setReturnValue("DEVICECCONTACT_UPDATE error:accessDenied");
            }
        }else{
            param.setErrorMessage("DEVICECCONTACT_UPDATE args");
        }
    }

    public void functionDEVICECONTACT_DELETE(SwingScriptFunctionParam param){
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if(param.getArgFunction().size() == 1){
            SwingDeviceContactManager deviceContactManager = new SwingDeviceContactManager(appliData.getActivity(), database);
            requestContactPermission(deviceContactManager.checkAccessToEvents());
            if(contactsAccessAllowed){
                if(deviceContactManager.deleteContact(param.getArgFunction().get(0))){
                    param.setReturnValue("1");
                }else {
                    Log.e("SwingMobile", "functionDEVICECONTACT_DELETE: DONT EXISTE");
                    param.setReturnValue("0");
                }
            }else{
                param.setReturnValue("DEVICECCONTACT_IMPORT error:accessDenied");
            }
        }else{
            param.setErrorMessage("DEVICECCONTACT_DELETE args");
        }
    }
    public void functionDEVICECONTACT_EXISTS(SwingScriptFunctionParam param){
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if(param.getArgFunction().size() == 1){
            SwingDeviceContactManager deviceContactManager = new SwingDeviceContactManager(appliData.getActivity(), database);
            requestContactPermission(deviceContactManager.checkAccessToEvents());
            if(contactsAccessAllowed){
                if(deviceContactManager.contactExists(param.getArgFunction().get(0))){
                    param.setReturnValue("1");
                }else{
                    Log.e("SwingMobile", "functionDEVICECONTACT_EXISTS: DONT EXISTE");
                    param.setReturnValue("0");
                }
            }else{
                param.setReturnValue("DEVICECONTACT_EXISTS error:accessDenied");
            }
        }else{
            param.setErrorMessage("DEVICECONTACT_EXISTS args");
        }

    }

}
