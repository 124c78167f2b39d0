package oblaVex.swingScript;

import android.util.Log;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlBackColor;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlFillComboSql;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlFillComboText;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlSetComboIdx;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlSetValue;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

//-------------------------------------------------------------------------------------
/**
 * Handlers for script functions that work with dates, times, and on-screen
 * controls of the studio player.
 */
public class SwingScriptFunctionProcessor implements SwingStudioPlayerPopoverListener,
                                                     SwingControlEditionListener,
                                                     SwingScriptThreadListener,
                                                     SwingBarcodeScannerManagerListener,
                                                     SwingShellIntentEventListener,
                                                     SwingAudioRecordDialogListener{

    //---------------------------------------------------------------------------------
    private SwingDebug debug;
    /**
     * appliData is handed to each SwingBlockingOnUIRunnable and supplies the activity for debug
     * entries. debug receives the errors raised inside those runnables.
     */
    private SwingAppliData appliData;
    //---------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------
    /**
     * Function to get the difference between two dates
     *
     * @param param
     */
    public void functionDATEDIFF( final SwingScriptFunctionParam param ){
        Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionDATEDIFF}");
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        // With two arguments the default format "dd.hh-mm-ss" is used.
        if(param.getArgFunction().size()!=2 && param.getArgFunction().size()!=3){
            param.setErrorMessage("DATEDIFF args");
        }else{

            //Get start and end dates
            Date startDate = null;
            Date endDate = null;
            try {
                startDate = SwingConvert.stringToDateTime(param.getArgFunction().get(0));
                endDate = SwingConvert.stringToDateTime(param.getArgFunction().get(1));
                Log.d("SwingMobile", "[SwingScriptFunctionProcessor]{functionDATEDIFF()} start date: " + param.getArgFunction().get(0) + " | date object: " + startDate.toString());
                Log.d("SwingMobile", "[SwingScriptFunctionProcessor]{functionDATEDIFF()} end date: " + param.getArgFunction().get(1) + " | date object: " + endDate.toString());
            } catch (Exception e) {
                // A parse failure lands here, and so does a null date reaching the log lines
                // above. Either way the unset date stays null, which leads to the parsing-date
                // error below rather than an exception reaching the script.
                e.getMessage();
            }

            //Get results format
            String resultsFormat = "dd.hh-mm-ss";
            // A third argument replaces the default even when empty, and an empty format returns
            // "0".
            if(param.getArgFunction().size()==3){

                //Get results format
                resultsFormat = param.getArgFunction().get(2);

            }
            //Do the difference
            if(startDate!=null && endDate!=null){

                //Get the difference
                long diff = endDate.getTime() - startDate.getTime();
                // Whole seconds, truncated toward zero. The "min", "hour" and "day" formats divide
                // this value, so a gap of 90500 ms gives "1.5" for "min" and the sub-second part
                // is dropped.
                long diffSecounds = TimeUnit.MILLISECONDS.toSeconds(diff);

                //Return difference using results format
                if(resultsFormat.contentEquals("min")){
                    double result = (double)diffSecounds;
                    result = result/60;
                    param.setReturnValue( SwingConvert.doubleToString(result) );
                }else if(resultsFormat.contentEquals("sec")){
                    param.setReturnValue( SwingConvert.doubleToString(diffSecounds) );
                }else if(resultsFormat.contentEquals("hour")){
                    double result = (double)diffSecounds;
                    result = result/3600;
                    param.setReturnValue( SwingConvert.doubleToString(result) );
                }else if(resultsFormat.contentEquals("day")){
                    double result = (double)diffSecounds;
                    result = result/86400;
                    param.setReturnValue( SwingConvert.doubleToString(result) );
                }else if(resultsFormat.length()>0){

                    //Get calendar
                    Calendar startCalendar = Calendar.getInstance();
                    Calendar endCalendar = Calendar.getInstance();

                    boolean neg = false;

                    // A zero difference also takes the else branch. neg is then set, but every
                    // field is 0, so the output shows no sign. The swap keeps the calendar
                    // arithmetic running forward from the earlier date, and the sign is put back
                    // on each field when formatting.
                    if(diffSecounds>0){
                        //START
                        startCalendar.setTime(startDate);
                        //END
                        endCalendar.setTime(endDate);
                    }else{
                        neg = true;
                        //START
                        startCalendar.setTime(endDate);
                        //END
                        endCalendar.setTime(startDate);
                    }

                    //Split the difference into years, months, days, hours, minutes and seconds
                    Integer days[] = new Integer[6];
                    // Years and months are counted only to move c2 past them. Only days[2] to
                    // days[5] reach the output, so "dd" is the days left over after whole months,
                    // not the total number of days.
                    Calendar c2 = (Calendar)startCalendar.clone();
                    days[0]=elapsed(c2,endCalendar,Calendar.YEAR);
                    c2.add(Calendar.YEAR, days[0]);
                    days[1]=elapsed(c2,endCalendar,Calendar.MONTH);
                    c2.add(Calendar.MONTH, days[1]);
                    days[2]=elapsed(c2,endCalendar,Calendar.DAY_OF_MONTH);
                    c2.add(Calendar.DAY_OF_MONTH, days[2]);
                    // The cast applies to the millisecond difference before the division, so that
                    // difference must fit in an int. It does here because whole years, months and
                    // days are already removed and less than about a day remains. Hours, minutes
                    // and seconds are each taken from what is left after the previous unit is
                    // added back to c2.
                    days[3]=(int)(endCalendar.getTimeInMillis()-c2.getTimeInMillis())/(1000*60*60);
                    c2.add(Calendar.HOUR, days[3]);
                    days[4]=(int)(endCalendar.getTimeInMillis()-c2.getTimeInMillis())/(1000*60);
                    c2.add(Calendar.MINUTE, days[4]);
                    days[5]=(int)(endCalendar.getTimeInMillis()-c2.getTimeInMillis())/1000;

                    //Format
                    resultsFormat = resultsFormat.toLowerCase();
                    SwingStringEx result = new SwingStringEx(resultsFormat);
                    result.innerToLower();
                    // "%02d" pads to two characters including the sign, so a negative field prints
                    // as e.g. "-2", not "-02", and each field carries its own minus sign. With the
                    // default format, a gap of 2 days 4 h 5 min 6 s gives "02.04-05-06". The
                    // format is lowercased first, so "DD" and "MM" act as "dd" and "mm", and "mm"
                    // always means minutes.
                    result.innerReplace("dd", String.format("%02d", days[2]*(neg?-1:1) ));
                    result.innerReplace("hh", String.format("%02d", days[3]*(neg?-1:1) ));
                    result.innerReplace("mm", String.format("%02d", days[4]*(neg?-1:1) ));
                    result.innerReplace("ss", String.format("%02d", days[5]*(neg?-1:1) ));
                    param.setReturnValue( result.getText().toString() );
                    Log.d("SwingMobile", "[SwingScriptFunctionProcessor]{functionDATEDIFF()} result diff: " + result.getText().toString());
                }else {
                    param.setReturnValue("0");
                }

            }else{
                param.setErrorMessage( "DATEDIFF " + SwingLanguage.getInstance().getTextWithKey(
                        "SwingScript_mgErrorParsingDate",
                        SwingLanguageKeys.App_mgParsingDateError
                ));
            }
        }
    }

    /**
     * Counts how many whole units of the given calendar field fit between start and end.
     */
    private int elapsed( Calendar start, Calendar end, int field ){

        Calendar clone = (Calendar) start.clone(); //avoid changing start
        int elapsed = -1;

        // Steps one unit at a time and stops at the first step past end, so the result is the
        // number of whole units that fit. With start equal to end it returns 0, and with start
        // after end it returns -1. The loop makes one pass per unit, e.g. one per year for YEAR.
        while (!clone.after(end)) {
            clone.add(field, 1);
            elapsed++;
        }

        return elapsed;

    }

    //---------------------------------------------------------------------------------


    //---------------------------------------------------------------------------------
    /**
     * Function to add an amount of time to a date
     *
     * @param param
     */
    public void functionDATEADD( final SwingScriptFunctionParam param ){
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(param.getArgFunction().size()==3){

            //Get date
            Date date = null;
            try {
                date = SwingConvert.stringToDateTime(param.getArgFunction().get(0));
            } catch (Exception e) {
                e.getMessage();
            }

            //Do the addition
            if(date!=null){

                //Get calendar
                Calendar calendar = Calendar.getInstance();

                //Calendar
                calendar.setTime(date);

                //Get number
                int qty;
                try {
                    // Fractions are truncated toward zero, so "1.9" adds 1 and "-1.5" subtracts 1.
                    // Only a NumberFormatException is reported as an argument error.
                    qty = (int) SwingConvert.stringToDouble(param.getArgFunction().get(1));
                } catch (NumberFormatException e) {
                    param.setErrorMessage("DATEADD args");
                    return;
                }

                //Add by unit
                String addBy = param.getArgFunction().get(2);
                // An unrecognised unit adds nothing, and the date is still returned, reformatted.
                if(addBy.contentEquals("day")){
                    calendar.add(Calendar.DAY_OF_MONTH, qty);
                }else if(addBy.contentEquals("hour")){
                    calendar.add(Calendar.HOUR_OF_DAY, qty);
                }else if(addBy.contentEquals("min")){
                    calendar.add(Calendar.MINUTE, qty);
                }else if(addBy.contentEquals("sec")){
                    calendar.add(Calendar.SECOND, qty);
                }else if(addBy.contentEquals("month")){
                    // Calendar clamps to the last valid day when the target month is shorter, so
                    // adding 1 month to the 31st of a month followed by a 30-day month lands on
                    // the 30th.
                    calendar.add(Calendar.MONTH, qty);
                }else if(addBy.contentEquals("year")){
                    calendar.add(Calendar.YEAR, qty);
                }

                //Set value
                param.setReturnValue( SwingConvert.dateTimeToString(calendar.getTime(),"yyyy-MM-dd HH:mm:ss") );

            }else{
                param.setErrorMessage( "DATEADD " + SwingLanguage.getInstance().getTextWithKey(
                        "SwingScript_mgErrorParsingDate",
                        SwingLanguageKeys.App_mgParsingDateError
                ));
            }
        }else{
            param.setErrorMessage("DATEADD args");
        }

    }
    //---------------------------------------------------------------------------------


    //---------------------------------------------------------------------------------
    /**
     * Function to format an amount of time with a given pattern
     *
     * @param param
     */
    public void functionTIMECONV( final SwingScriptFunctionParam param ){

        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(param.getArgFunction().size()==3){

            //Extract amount
            double amount = 0;
            try{
                // An unparseable amount is treated as 0 and not reported.
                amount = SwingConvert.stringToDouble(param.getArgFunction().get(0));
            }catch (NumberFormatException e) {

            }

            //Extract amount type
            String amountType = param.getArgFunction().get(1);

            //Extract new format
            String newFormat = param.getArgFunction().get(2);

            //Convert to seconds
            if(amountType.contentEquals("day")){
                amount = amount * 86400;
            }else if(amountType.contentEquals("hour")){
                amount = amount * 3600;
            }else if(amountType.contentEquals("min")){
                amount = amount * 60;
            }

            //Calculate output
            SwingStringEx output = new SwingStringEx(newFormat);
            output.innerToLower();

            //Replace totals
            int total = (int)amount;
            // Parenthesised totals must be replaced before the bare tokens, otherwise the "ss"
            // inside "(ss)" would be taken as the 0-59 component first. Totals are not wrapped:
            // 3725 seconds with "(mm) min, hh:mm:ss" gives "62 min, 01:02:05".
            output.innerReplace("(ss)",SwingConvert.integerToString(total));
            int minutes = total / 60;
            output.innerReplace("(mm)",SwingConvert.integerToString(minutes));
            int hours = total / 3600;
            output.innerReplace("(hh)",SwingConvert.integerToString(hours));
            int days = total / 86400;
            output.innerReplace("(dd)",SwingConvert.integerToString(days));

            //Replace components
            int seconds = total % 60;
            output.innerReplace("ss",String.format("%02d",seconds));
            int calcMNT = minutes % 60;
            output.innerReplace("mm",String.format("%02d",calcMNT));
            int calcHRS = hours % 24;
            output.innerReplace("hh",String.format("%02d",calcHRS));
            int calcDAY = days;
            // Days are never wrapped, so this "dd" holds the same count as "(dd)", only padded to
            // two digits.
            output.innerReplace("dd",String.format("%02d",calcDAY));

            //Set output
            param.setReturnValue(output.getText().toString());

        }else{
            param.setErrorMessage("TIMECONV args");
        }

    }
    //---------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------
    public void functionGET_STARTOFWEEK( final SwingScriptFunctionParam param ){

        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        // With no argument the current date and time are used. An argument that fails to parse is
        // reported as an error instead of falling back to now.
        if(param.getArgFunction().size()<=1){

            //Extract date
            Date date1 = new Date();
            if(param.getArgFunction().size()==1){
                date1 = null;
                try {
                    date1 = SwingConvert.stringToDateTime(param.getArgFunction().get(0));
                } catch (Exception e) {}
            }

            if(date1!=null){

                //Get calendar
                Calendar calendar = Calendar.getInstance();

                //Go back to Monday
                calendar.setTime(date1);
                // Always walks back to Monday, whatever the locale's first day of the week. This
                // takes at most six steps, and the time of day is kept.
                while(calendar.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY){
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                }

                //Set output
                param.setReturnValue( SwingConvert.dateTimeToString( calendar.getTime() ) );

            }else{
                param.setErrorMessage( "GET_STARTOFWEEK " + SwingLanguage.getInstance().getTextWithKey(
                        "SwingScript_mgErrorParsingDate",
                        SwingLanguageKeys.App_mgParsingDateError
                ));
            }

        }else{
            param.setErrorMessage("GET_STARTOFWEEK args");
        }

    }
    //---------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------
    public void functionGET_WEEKNUMBER( final SwingScriptFunctionParam param ){

        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(param.getArgFunction().size()<=1){

            //Extract date
            Date date1 = new Date();
            if(param.getArgFunction().size()==1){
                date1 = null;
                try {
                    date1 = SwingConvert.stringToDateTime(param.getArgFunction().get(0));
                } catch (Exception e) {}
            }

            if(date1!=null){

                //Get calendar
                Calendar calendar = Calendar.getInstance();

                //Set value
                calendar.setTime(date1);

                //Set output
                param.setReturnValue( String.format("%02d", calendar.get(Calendar.WEEK_OF_YEAR)) );

            }else{
                param.setErrorMessage( "GET_WEEKNUMBER " + SwingLanguage.getInstance().getTextWithKey(
                        "SwingScript_mgErrorParsingDate",
                        SwingLanguageKeys.App_mgParsingDateError
                ));
            }

        }else{
            param.setErrorMessage("GET_WEEKNUMBER args");
        }

    }
    //---------------------------------------------------------------------------------


    //---------------------------------------------------------------------------------
    public void functionCONTROL_SET_VALUE( final SwingScriptFunctionParam param ){
        param.setReturnType(SwingScriptKeywords.NONE);

        //Check argument count
        if(param.getArgFunction().size()==2){

            //Check studio player
            if(param.getStudioPlayer()!=null){

                //Get control name
                String controlName = param.getArgFunction().get(0);

                //Get value
                String value = param.getArgFunction().get(1);

                // Declared final because the anonymous listener below reads it.
                final SwingStudioPlayerIControlSetValue iParams = new SwingStudioPlayerIControlSetValue();
                iParams.setControlName(controlName);
                iParams.setValue(value);

                //Run on UI thread
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                    @Override
                    public void onRunOnUIThread() {
                        try {
                            param.getStudioPlayer().controlSetValue(iParams);
                        } catch (Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_SET_VALUE", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();

            }

        }else{
            param.setErrorMessage("CONTROL_SET_VALUE args");
        }

    }
    //---------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------
    public void functionCONTROL_GET_VALUE( final SwingScriptFunctionParam param ){

        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        //Check argument count
        if(param.getArgFunction().size()<=1){

            //Check studio player
            if(param.getStudioPlayer()!=null){

                if(param.getArgFunction().size()==0){

                    //Default field
                    param.setReturnValue( param.getStudioPlayer().controlGetValue() );

                }else{

                    //Get control name
                    String controlName = param.getArgFunction().get(0);

                    //Get value
                    param.setReturnValue( param.getStudioPlayer().controlGetValue(controlName) );

                }

            }

        }else{
            param.setErrorMessage("CONTROL_GET_VALUE args");
        }

    }
    //---------------------------------------------------------------------------------


    //=================================================================================
    public void functionRICHTEXTBOX_INSERTIMAGE( final SwingScriptFunctionParam param ){

        param.setReturnType(SwingScriptKeywords.NONE);

        //Check argument count
        if(param.getArgFunction().size()==2){

            //Get control name
            String controlName = param.getArgFunction().get(0);

            //Get image path
            String imagePath = param.getArgFunction().get(1);

            //Call Richtextbox function
            SwingError error = new SwingError();
            // Failures come back through the SwingError argument, not as exceptions, and its
            // message is appended to the script error.
            param.getStudioPlayer().richTextBoxInsertImage(controlName,imagePath,error);

            if(error.getError()!=null){
                param.setErrorMessage("RICHTEXTBOX_INSERTIMAGE\n-----\n " + error.getError().getMessage() );
            }

        }else{

            //Set error message
            param.setErrorMessage("RICHTEXTBOX_INSERTIMAGE args");

        }

    }
    //=================================================================================


    //=================================================================================
    public void functionRICHTEXTBOX_SETMAXLENGTH( final SwingScriptFunctionParam param ){
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        //Check argument count
        if(param.getArgFunction().size()==2){

            //Get control name
            String controlName = param.getArgFunction().get(0);

            //Get max length
            String maxLength = param.getArgFunction().get(1);

            //Call Richtext Max Length function
            SwingError error = new SwingError();
            // The maximum length is passed on as the raw string argument, and no return value is
            // set here.
            param.getStudioPlayer().richTextBoxSetMaxLength(controlName,maxLength,error);

            if(error.getError()!=null){
                param.setErrorMessage("RICHTEXTBOX_MAXLENGTH\n-----\n " + error.getError().getMessage() );
            }

        }else{

            //Set error message
            param.setErrorMessage("RICHTEXTBOX_MAXLENGTH args");

        }

    }
    //=================================================================================


    //=================================================================================
    public void functionCONTROL_FILLCOMBO_SQL( final SwingScriptFunctionParam param ){
        param.setReturnType(SwingScriptKeywords.NONE);

        //Check argument count
        if(param.getArgFunction().size()==2 || param.getArgFunction().size()==4){

            //Check studio player
            if(param.getStudioPlayer()!=null){

                //Get control name
                String controlName = param.getArgFunction().get(0);

                //Get query
                String query = param.getArgFunction().get(1);

                final SwingStudioPlayerIControlFillComboSql iParams = new SwingStudioPlayerIControlFillComboSql();
                iParams.setControlName(controlName);
                iParams.setQuery(query);

                //Check for empty element
                if(param.getArgFunction().size()==4){

                    //Get code
                    String emptyElementCode = param.getArgFunction().get(2);

                    //Get value
                    String emptyElementValue = param.getArgFunction().get(3);

                    //Set empty elements
                    iParams.setEmptyElementCode(emptyElementCode);
                    iParams.setEmptyElementValue(emptyElementValue);

                }

                //Run on UI thread
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                    @Override
                    public void onRunOnUIThread() {
                        try {
                            param.getStudioPlayer().controlFillComboSql(iParams);
                        } catch (Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_FILLCOMBO_SQL", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();
            }

        }else{
            param.setErrorMessage("CONTROL_FILLCOMBO_SQL args");
        }

    }
    //=================================================================================


    //=================================================================================
    public void functionCONTROL_FILLCOMBO_TEXT( final SwingScriptFunctionParam param ){
        param.setReturnType(SwingScriptKeywords.NONE);

        //Check argument count
        if(param.getArgFunction().size()==2){

            //Check studio player
            if(param.getStudioPlayer()!=null){

                //Get control name
                String controlName = param.getArgFunction().get(0);

                //Get elements
                String elements = param.getArgFunction().get(1);

                //Extract elements
                String elementList[] = SwingStringEx.split(elements,";");

                final SwingStudioPlayerIControlFillComboText iParams = new SwingStudioPlayerIControlFillComboText();
                iParams.setControlName(controlName);
                iParams.setTextElements(elementList);

                //Run on UI thread
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                    @Override
                    public void onRunOnUIThread() {
                        try {
                            param.getStudioPlayer().controlFillComboText(iParams);
                        } catch (Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_FILLCOMBO_TEXT", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();
            }

        }else{
            param.setErrorMessage("CONTROL_FILLCOMBO_TEXT args");
        }

    }
    //=================================================================================


    //=================================================================================
    public void functionCONTROL_GET_COMBOIDX( final SwingScriptFunctionParam param ){

        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        //Check argument count
        if(param.getArgFunction().size()==1){

            //Check studio player
            if(param.getStudioPlayer()!=null){

                //Get control name
                String controlName = param.getArgFunction().get(0);

                //Get item index
                param.setReturnValue( SwingConvert.integerToString( param.getStudioPlayer().controlGetComboIdx(controlName) ) );

            }

        }else{
            param.setErrorMessage("CONTROL_GET_COMBOIDX args");
        }

    }
    //=================================================================================


    //=================================================================================
    public void functionCONTROL_SET_COMBOIDX( final SwingScriptFunctionParam param ){
        param.setReturnType(SwingScriptKeywords.NONE);

        //Check argument count
        if(param.getArgFunction().size()==2){

            //Check studio player
            if(param.getStudioPlayer()!=null){

                //Get control name
                String controlName = param.getArgFunction().get(0);

                //Get index
                int index = SwingConvert.stringToInteger(param.getArgFunction().get(1));

                final SwingStudioPlayerIControlSetComboIdx iParams = new SwingStudioPlayerIControlSetComboIdx();
                iParams.setControlName(controlName);
                iParams.setIndex(index);

                //Run on UI thread
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                    @Override
                    public void onRunOnUIThread() {
                        try {
                            param.getStudioPlayer().controlSetComboIdx(iParams);
                        } catch (Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_SET_COMBOIDX", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();

            }

        }else{
            param.setErrorMessage("CONTROL_SET_COMBOIDX args");
        }

    }
    //=================================================================================

    //=================================================================================
    public void functionCONTROL_BACKCOLOR( final SwingScriptFunctionParam param ){

        param.setReturnType(SwingScriptKeywords.NONE);

        //Check argument count
        if(param.getArgFunction().size()==2){

            //Check studio player
            if(param.getStudioPlayer()!=null){

                //Get control name
                String controlName = param.getArgFunction().get(0);

                //Get color
                Integer value = SwingConvert.stringToUIColor(param.getArgFunction().get(1));

                final SwingStudioPlayerIControlBackColor iParams = new SwingStudioPlayerIControlBackColor();
                iParams.setControlName(controlName);
                iParams.setColor(value);

                //Run on UI thread
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                    @Override
                    public void onRunOnUIThread() {
                        try {
                            param.getStudioPlayer().controlBackColor(iParams);
                        } catch (Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_BACKCOLOR", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();

            }

        }else{
            param.setErrorMessage("CONTROL_BACKCOLOR args");
        }

    }
    //=================================================================================
}
