package oblaVex.swingScript;
import com.elratix.swingmobileengine.SwingMobileApplication;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

public class SwingScriptFunctionProcessor implements SwingStudioPlayerPopoverListener, SwingControlEditionListener, SwingScriptThreadListener, SwingBarcodeScannerManagerListener, SwingShellIntentEventListener, SwingAudioRecordDialogListener {
    private SwingAppliData appliData;
    private SwingDatabase database;
    private SwingDebug debug;

    public void functionLOWER(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 1){
            String content = functionParam.getArgFunction().get(0);
            String result = SwingStringEx.toLower(content);
            functionParam.setReturnValue(result);
        }
        else{
            functionParam.setErrorMessage("LOWER args");
        }
    }

    public void functionLEN(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (functionParam.getArgFunction().size() == 1){
            String content = functionParam.getArgFunction().get(0);
            functionParam.setReturnValue(SwingConvert.integerToString(content.length()));
        }
        else{
            functionParam.setErrorMessage("LEN args");
        }
    }

    public void functionREPLACE(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 3){
            String content = functionParam.getArgFunction().get(0);
            String searchText = functionParam.getArgFunction().get(1);
            String replaceText = functionParam.getArgFunction().get(2);
            String result = SwingStringEx.replace(content, searchText, replaceText);
            functionParam.setReturnValue(result);
        }
        else{
            functionParam.setErrorMessage("REPLACE args");
        }
    }

    public void functionSUBSTRING(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 2 || functionParam.getArgFunction().size() == 3){
            String content = functionParam.getArgFunction().get(0);
            SwingStringEx text = new SwingStringEx(content);

            int startIndex = SwingConvert.stringToInteger(functionParam.getArgFunction().get(1));

            if (functionParam.getArgFunction().size() == 3){
                int count = SwingConvert.stringToInteger(functionParam.getArgFunction().get(2));
                // Out of range requests give an empty string
                if (text.length() > 0 && startIndex + count <= text.length())
                    content = text.substring(startIndex, count);
                else
                    content = "";
            }
            else if (text.length() > 0 && startIndex <= text.length()) {
                content = text.substring(startIndex);
            }
            else {
                content = "";
            }
            functionParam.setReturnValue(content);
        }
        else{
            functionParam.setErrorMessage("SUBSTRING args");
        }
    }

    public void functionFIND(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (functionParam.getArgFunction().size() == 3){
            String content = functionParam.getArgFunction().get(0);
            String searchText = functionParam.getArgFunction().get(1);
            int startIndex = SwingConvert.stringToInteger(functionParam.getArgFunction().get(2));

            int result = SwingStringEx.indexOf(content, searchText, startIndex);
            functionParam.setReturnValue(SwingConvert.integerToString(result));
        }
        else{
            functionParam.setErrorMessage("FIND args");
        }
    }

    public void functionFINDREV(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (functionParam.getArgFunction().size() == 3){
            String content = functionParam.getArgFunction().get(0);
            String searchText = functionParam.getArgFunction().get(1);
            int startIndex = SwingConvert.stringToInteger(functionParam.getArgFunction().get(2));

            int result = SwingStringEx.lastIndexOf(content, searchText, startIndex);
            functionParam.setReturnValue(SwingConvert.integerToString(result));
        }
        else{
            functionParam.setErrorMessage("FINDREV args");
        }
    }

    public void functionEQUALS(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (functionParam.getArgFunction().size() == 2){
            String content1 = functionParam.getArgFunction().get(0);
            String content2 = functionParam.getArgFunction().get(1);
            
            if (SwingStringEx.trim(content1).contentEquals(SwingStringEx.trim(content2)))
                functionParam.setReturnValue("1");
            else
                functionParam.setReturnValue("0");
        }
        else{
            functionParam.setErrorMessage("EQUALS args");
        }
    }

    public void functionTRANSLATE(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 1){
            boolean autoTranslate = SwingConvert.stringToBoolean(appliData.getDbVariables().variableValueWithCode("autoTranslate"));
            if (autoTranslate){
                functionParam.setReturnValue(functionParam.getArgFunction().get(0));
            }
            else{
                String content = functionParam.getArgFunction().get(0);
                functionParam.setReturnValue(appliData.getTranslator().getTranslatedString(content));
            }
        }
        else{
            functionParam.setErrorMessage("TRANSLATE args");
        }
    }

    public void functionSTARTWITH(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (functionParam.getArgFunction().size() == 2){
            String content = functionParam.getArgFunction().get(1);
            String searchText = functionParam.getArgFunction().get(0);

            if (SwingStringEx.startsWith(SwingStringEx.trim(content), SwingStringEx.trim(searchText))){
                functionParam.setReturnValue("1");
            }
            else{
                functionParam.setReturnValue("0");
            }
        }
        else{
            functionParam.setErrorMessage("STARTWITH args");
        }
    }

    public void functionENDWITH(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (functionParam.getArgFunction().size() == 2){
            String content = functionParam.getArgFunction().get(1);
            String searchText = functionParam.getArgFunction().get(0);

            if (SwingStringEx.endsWith(SwingStringEx.trim(content), SwingStringEx.trim(searchText))){
                functionParam.setReturnValue("1");
            }
            else{
                functionParam.setReturnValue("0");
            }
        }
        else{
            functionParam.setErrorMessage("ENDWITH args");
        }
    }

    public void functionTRIM(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 1){
            String content = functionParam.getArgFunction().get(0);
            String result = SwingStringEx.trim(content);
            functionParam.setReturnValue(result);
        }
        else{
            functionParam.setErrorMessage("TRIM args");
        }
    }

    public void functionPADLEFT(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 3){
            String content = functionParam.getArgFunction().get(0);
            String result;

            String leftPadding = functionParam.getArgFunction().get(1);
            int paddingSize = SwingConvert.stringToInteger(functionParam.getArgFunction().get(2));

            if (paddingSize > content.length()){
                String paddingChar = new SwingStringEx(leftPadding).substring(0, 1);
                result = SwingStringEx.padLeft(paddingChar, content, paddingSize);
            }
            else{
                result = content;
            }
            functionParam.setReturnValue(result);
        }
        else{
            functionParam.setErrorMessage("PADLEFT args");
        }
    }

    public void functionPADRIGHT(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 3){
            String content = functionParam.getArgFunction().get(0);
            String result;

            String rightPadding = functionParam.getArgFunction().get(1);
            int paddingSize = SwingConvert.stringToInteger(functionParam.getArgFunction().get(2));

            if (paddingSize > content.length()){
                String paddingChar = new SwingStringEx(rightPadding).substring(0, 1);
                result = SwingStringEx.padRight(paddingChar, content, paddingSize);
            }
            else{
                result = content;
            }
            functionParam.setReturnValue(result);
        }
        else{
            functionParam.setErrorMessage("PADRIGHT args");
        }
    }

    public void functionREMOVELEFT(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 2){
            SwingStringEx content = new SwingStringEx(functionParam.getArgFunction().get(0));
            String result;

            int cut = SwingConvert.stringToInteger(functionParam.getArgFunction().get(1));

            if (content.length() > cut){
                result = content.substring(cut, content.length() - cut);
            }
            else{
                result = content.getText().toString();
            }
            functionParam.setReturnValue(result);
        }
        else{
            functionParam.setErrorMessage("REMOVELEFT args");
        }
    }

    public void functionREMOVERIGHT(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 2){
            SwingStringEx content = new SwingStringEx(functionParam.getArgFunction().get(0));
            String result;

            int cut = SwingConvert.stringToInteger(functionParam.getArgFunction().get(1));

            if (content.length() > cut){
                result = content.substring(0, content.length() - cut);
            }
            else{
                result = content.getText().toString();
            }
            functionParam.setReturnValue(result);
        }
        else{
            functionParam.setErrorMessage("REMOVERIGHT args");
        }
    }

    public void functionEXTRACTWITHREGEX(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 2){
            String content = functionParam.getArgFunction().get(0);
            String regex = functionParam.getArgFunction().get(1);

            final Matcher matchedRegex = Pattern.compile(regex).matcher(content);
            String pattern = "";
            boolean found = false;
            // Only the first match is kept
            while (matchedRegex.find()) {
                pattern = matchedRegex.group(0);
                found = true;
                break;
            }

            if (found)
                functionParam.setReturnValue(pattern);
            else
                functionParam.setReturnValue("");
        }
        else{
            functionParam.setErrorMessage("EXTRACTWITHREGEX args");
        }
    }

    public void functionCONCAT_SQL_LINES(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 4){
            String sql = functionParam.getArgFunction().get(0);
            String starting = functionParam.getArgFunction().get(1);
            String separator = functionParam.getArgFunction().get(2);
            String ending = functionParam.getArgFunction().get(3);

            SwingStringEx text = new SwingStringEx(starting);

            SwingDataTable dataTable = database.executeAdapterQueryWithString(sql);

            if (dataTable != null){
                try{
                    for (int i = 0; i < dataTable.rows.size(); i++) {
                        String value = dataTable.rows.get(i).fieldValueAsStringAtIndex(0);
                        text.innerAppend(value);

                        if (i < dataTable.rows.size() - 1){
                            text.innerAppend(separator);
                        }
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                    debug.addDebug("Script", "ScriptFunctionProcessor", "CONCAT_SQL_LINES",
                            "Error getting results from datatable", SwingDebug.getExceptionShortMsg(e),
                            SwingDebugLogLevel.INFORMATION, appliData.getActivity());
                }
            }

            text.innerAppend(ending);

            functionParam.setReturnValue(text.getText().toString());
        }
        else{
            functionParam.setErrorMessage("CONCAT_SQL_LINES args");
        }
    }

    public void functionCOMPARE_VERSION(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (functionParam.getArgFunction().size() == 2){
            String version1 = functionParam.getArgFunction().get(0);
            String version2 = functionParam.getArgFunction().get(1);

            boolean version = SwingDeviceInfo.compareVersionWithReference(version1, version2);

            functionParam.setReturnValue(SwingConvert.booleanToString(version));
        }
        else{
            functionParam.setErrorMessage("COMPARE_VERSION args");
        }
    }

    public void functionSPLIT(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 3){
            String content = functionParam.getArgFunction().get(0);
            String splitChar = functionParam.getArgFunction().get(1);
            int index = SwingConvert.stringToInteger(functionParam.getArgFunction().get(2));
            String[] split = SwingStringEx.split(content, splitChar);

            if (index >= 0 && split.length > index)
                functionParam.setReturnValue(split[index]);
            else
                functionParam.setReturnValue("");
        }
        else{
            functionParam.setErrorMessage("SPLIT args");
        }
    }

    public void functionHEX_TO_STRING(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 1){
            String hexValue = functionParam.getArgFunction().get(0);

            try {
                byte[] buffer = Hex.decodeHex(hexValue.toCharArray());

                String buffer2 = new String(buffer, "UTF-8");
                buffer2 = buffer2.replaceAll("[^\\u0000-\\uFFFF]", "");
                functionParam.setReturnValue(buffer2);
            }catch (Exception e){
                e.getMessage();
            }

        }
        else{
            functionParam.setErrorMessage("HEX_TO_STRING args");
        }
    }

    public void functionSTRING_TO_HEX(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 1){
            String hexValue = functionParam.getArgFunction().get(0);

            try {
                byte[] buffer = hexValue.getBytes("UTF-8");
                functionParam.setReturnValue(SwingConvert.dataToHexString(buffer));
            }catch (Exception e){
                e.getMessage();
            }

        }
        else{
            functionParam.setErrorMessage("STRING_TO_HEX args");
        }
    }

    public void functionHEX_TO_INTEGER(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (functionParam.getArgFunction().size() == 1){
            String hexValue = functionParam.getArgFunction().get(0);

            try {
                long val = Long.parseLong(hexValue, 16);

                functionParam.setReturnValue(String.format("%d", val));
            }catch (Exception e){
                e.getMessage();
            }

        }
        else{
            functionParam.setErrorMessage("HEX_TO_INTEGER args");
        }
    }

    public void functionHEX_TO_SIGNED_INTEGER(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (functionParam.getArgFunction().size() == 1){

            String hexValue = functionParam.getArgFunction().get(0);

            try {
                final long val = Long.parseLong(hexValue, 16);

                long buffer2 = val;

                // Sign-extend according to the number of bytes given
                final int valueLength = hexValue.length() / 2;

                switch (valueLength) {
                    case 1:
                        buffer2 = (byte)val;
                        break;
                    case 2:
                        buffer2 = (short)val;
                        break;
                    case 4:
                        buffer2 = (int)val;
                        break;
                }

                functionParam.setReturnValue(String.format("%d", buffer2));
            }catch (Exception e){
                e.getMessage();
            }
        }
        else{
            functionParam.setErrorMessage("HEX_TO_SIGNED_INTEGER args");
        }
    }

    public void functionHEX_TO_DOUBLE(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 1 && functionParam.getArgFunction().get(0).length() == 16){
            String hexValue = functionParam.getArgFunction().get(0);

            try {
                final double val = ByteBuffer.wrap(Hex.decodeHex(hexValue.toCharArray())).getDouble();

                functionParam.setReturnValue(Double.toString(val));
            }catch (Exception e){
                e.getMessage();
            }

        }
        else{
            functionParam.setErrorMessage("HEX_TO_DOUBLE args");
        }
    }

    public void functionHEX_TO_FLOAT(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 1  && functionParam.getArgFunction().get(0).length() == 8){
            String hexValue = functionParam.getArgFunction().get(0);

            try {
                final float val = ByteBuffer.wrap(Hex.decodeHex(hexValue.toCharArray())).getFloat();

                functionParam.setReturnValue(Float.toString(val));
            }catch (Exception e){
                e.getMessage();
            }

        }
        else{
            functionParam.setErrorMessage("HEX_TO_FLOAT args");
        }
    }

    public void functionAPPLICATION_SETSCRIPT_ONNETWORKCHANGE(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.NONE);
        if (functionParam.getArgFunction().size() == 1){
            SwingMobileApplication.setScriptCodeOnNetworkChange(functionParam.getArgFunction().get(0));
        }
        else{
            functionParam.setErrorMessage("APPLICATION_SETSCRIPT_ONNETWORKCHANGE args");
        }
    }

    public void functionNETWORK_GETSTATE(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.NONE);
        if (functionParam.getArgFunction().size() == 0){

            switch (SwingMobileApplication.getNetworkState()){
                case NotConnected:
                    functionParam.setReturnValue("0");
                    break;
                case Connected:
                    functionParam.setReturnValue("1");
                    break;
                case Mobile:
                    functionParam.setReturnValue("2");
                    break;
                case WifiOrOther:
                    functionParam.setReturnValue("3");
                    break;
                default:
                    break;
            }

        }
        else{
            functionParam.setErrorMessage("NETWORK_GETSTATE args");
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    //                                                                              //
    //                               ARITHMETICS FUNCTIONS                          //
    //                                                                              //
    //////////////////////////////////////////////////////////////////////////////////

    public void functionADD(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() >= 2){
            double result = 0.0;

            for (String value: functionParam.getArgFunction()){
                result += SwingConvert.stringToDouble(value);
            }

            String resultStr = SwingConvert.doubleToString(result);

            if (resultStr.endsWith("."))
                resultStr = resultStr.replace(".", "");

            functionParam.setReturnValue(resultStr);
        }
        else{
            functionParam.setErrorMessage("ADD args");
        }
    }

    public void functionSUB(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() >= 2){
            double result = SwingConvert.stringToDouble(functionParam.getArgFunction().get(0));

            for (int i = 1; i < functionParam.getArgFunction().size(); i++){
                result -= SwingConvert.stringToDouble(functionParam.getArgFunction().get(i));
            }

            String resultStr = SwingConvert.doubleToString(result);

            if (resultStr.endsWith("."))
                resultStr = resultStr.replace(".", "");

            functionParam.setReturnValue(resultStr);
        }
        else{
            functionParam.setErrorMessage("SUB args");
        }
    }

    public void functionMULT(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 2){
            double value1 = SwingConvert.stringToDouble(functionParam.getArgFunction().get(0));
            double value2 = SwingConvert.stringToDouble(functionParam.getArgFunction().get(1));
            double result = value1 * value2;

            String resultStr = SwingConvert.doubleToString(result);

            if (resultStr.endsWith("."))
                resultStr = resultStr.replace(".", "");


            functionParam.setReturnValue(resultStr);
        }
        else{
            functionParam.setErrorMessage("MULT args");
        }
    }

    public void functionDIV(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 2){
            double value1 = SwingConvert.stringToDouble(functionParam.getArgFunction().get(0));
            double value2 = SwingConvert.stringToDouble(functionParam.getArgFunction().get(1));
            double result = 0.0;

            if (value2 != 0.0) {
                result = value1 / value2;

                String resultStr = SwingConvert.doubleToString(result);

                if (resultStr.endsWith("."))
                    resultStr = resultStr.replace(".", "");

                functionParam.setReturnValue(resultStr);
            }
            else
                functionParam.setReturnValue("0");
        }
        else{
            functionParam.setErrorMessage("DIV args");
        }
    }

    public void functionPERCENT(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 2){
            double value1 = SwingConvert.stringToDouble(functionParam.getArgFunction().get(0));
            double value2 = SwingConvert.stringToDouble(functionParam.getArgFunction().get(1));
            double result = value1 * value2 / 100;

            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(2);

            functionParam.setReturnValue(format.format(result));
        }
        else{
            functionParam.setErrorMessage("PERCENT args");
        }
    }

    public void functionMODULO(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 2){
            int value1 = SwingConvert.stringToInteger(functionParam.getArgFunction().get(0));
            int value2 = SwingConvert.stringToInteger(functionParam.getArgFunction().get(1));
            int result = 0;

            if (value2 != 0) {
                result = value1 % value2;
                functionParam.setReturnValue(SwingConvert.integerToString(result));
            }
            else
                functionParam.setReturnValue("0");
        }
        else{
            functionParam.setErrorMessage("MODULO args");
        }
    }


}
