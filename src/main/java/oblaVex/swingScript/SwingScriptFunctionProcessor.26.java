package oblaVex.swingScript;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import java.util.Iterator;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONObject;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.BluetoothLE.SwingBluetoothLE;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

/**
 * Implements script functions. Every handler sets its return type first, then checks the argument
 * count. On a wrong count it sets an error message and returns without a value, except where
 * noted.
 */
public class SwingScriptFunctionProcessor implements SwingStudioPlayerPopoverListener, SwingControlEditionListener, SwingScriptThreadListener, SwingBarcodeScannerManagerListener, SwingShellIntentEventListener, SwingAudioRecordDialogListener {

    /**
     * Supplies the synchro connection and the script document store. The handlers use it with no
     * null check.
     */
    private SwingAppliData appliData;

    /**
     * Returns the picture box's points of interest as a string. The single argument is the control
     * id.
     */
    public void functionPICTUREBOX_GETALLPOI(SwingScriptFunctionParam params){
        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 1) {
            params.setErrorMessage("PICTUREBOX_GETALLPOI args");
            return;
        }

        String id = params.getArgFunction().get(0);
        params.setReturnValue(params.getStudioPlayer().pictureboxAllPoi(id));
    }

    /**
     * Returns the last clicked position of the picture box named by the single argument.
     */
    public void functionPICTUREBOX_LASTCLICKEDPOSITION(SwingScriptFunctionParam params){
        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 1) {
            params.setErrorMessage("PICTUREBOX_LASTCLICKEDPOSITION args");
            return;
        }

        String id = params.getArgFunction().get(0);
        params.setReturnValue(params.getStudioPlayer().pictureboxLastClickedPosition(id));
    }

    public void functionWEBSERVICE_DIVA(SwingScriptFunctionParam params){
        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        // Accepts 2, 3 or 5 arguments: address and service name, then optional sent data, then
        // login and password together. Four arguments are rejected so a login never arrives
        // without its password.
        if(params.getArgFunction().size() != 2 && params.getArgFunction().size() != 3 && params.getArgFunction().size() != 5) {
            params.setErrorMessage("WEBSERVICE_DIVA args");
            return;
        }

        String sentData = "";
        String receivedData = "";

        String synchroAdress = params.getArgFunction().get(0);
        String wsName = params.getArgFunction().get(1);

        if(params.getArgFunction().size() == 3 || params.getArgFunction().size() == 5)
            sentData = params.getArgFunction().get(2);

        String login = (params.getArgFunction().size() == 5) ? params.getArgFunction().get(3) : "";
        String password = (params.getArgFunction().size() == 5) ? params.getArgFunction().get(4) : "";

        // When the synchro is not connected, the script gets an empty string rather than an error,
        // so it cannot tell "no connection" from an empty reply.
        if(synchroIsConnected()) {

            receivedData = appliData.getSynchro().webserviceDiva(synchroAdress, wsName, sentData, login, password);

            // The user is logged out after every call, so each call makes its own connection
            // check.
            appliData.getSynchro().logoutUser();
        }

        params.setReturnValue(receivedData);
    }

    public void functionEXTERNALHTTP_CALL(SwingScriptFunctionParam params){
        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 5) {
            params.setErrorMessage("EXTERNALHTTP_CALL args");
            return;
        }

        String data = "";

        String url = params.getArgFunction().get(0);
        String methode = params.getArgFunction().get(1);
        String body = params.getArgFunction().get(2);
        String headers = params.getArgFunction().get(3);
        String options = params.getArgFunction().get(4);

        String cdata = null;

        // Any body containing an XML declaration anywhere, not only at the start, is wrapped in a
        // CDATA section before sending. Other bodies are passed on unchanged.
        if(body.contains("<?xml")) // xml ?
            cdata = String.format("<![CDATA[%s]]>", body);

        // Same connection rule as WEBSERVICE_DIVA: with no connection the result is an empty
        // string and no error is set, and the user is logged out after each call.
        if(synchroIsConnected()) {

            data = appliData.getSynchro().externalHttpCall(url, methode, cdata == null ? body : cdata, headers, options);

            appliData.getSynchro().logoutUser();
        }

        params.setReturnValue(data);
    }

    public void functionBLUETOOTHLE_ENUM_BY_UUID(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("BLUETOOTHLE_ENUM_BY_UUID args");
            return;
        }

        // The second argument is converted from text to a long before it is passed on.
        String data = SwingBluetoothLE.enumByUUID(params.getArgFunction().get(0), SwingConvert.stringToLong(params.getArgFunction().get(1)));

        params.setReturnValue(data);
    }

    public void functionBLUETOOTHLE_OPEN(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if(params.getArgFunction().size() != 1) {
            params.setErrorMessage("BLUETOOTHLE_OPEN args");
            return;
        }

        boolean ret = SwingBluetoothLE.open(params.getArgFunction().get(0));
        // The boolean result is returned as the number "1" or "0" for the script.
        params.setReturnValue(ret ? "1" : "0");
    }

    public void functionBLUETOOTHLE_CLOSE(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if(params.getArgFunction().size() != 1) {
            params.setErrorMessage("BLUETOOTHLE_CLOSE args");
            return;
        }

        boolean ret = SwingBluetoothLE.close(params.getArgFunction().get(0));

        // Returns "1" or "0" like BLUETOOTHLE_OPEN.
        params.setReturnValue(ret ? "1" : "0");
    }

    public void functionBLUETOOTHLE_WRITE_HEX(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if(params.getArgFunction().size() != 3) {
            params.setErrorMessage("BLUETOOTHLE_WRITE_HEX args");
            return;
        }

        // Arguments are passed through in order. The hex payload is not checked here.
        boolean ret = SwingBluetoothLE.write(params.getArgFunction().get(0), params.getArgFunction().get(1), params.getArgFunction().get(2));

        params.setReturnValue(ret ? "1" : "0");
    }

    public void functionBLUETOOTHLE_READ_HEX(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("BLUETOOTHLE_READ_HEX args");
            return;
        }

        String data = SwingBluetoothLE.read(params.getArgFunction().get(0), params.getArgFunction().get(1));

        params.setReturnValue(data);
    }

    public void functionCRC_HEX(SwingScriptFunctionParam params){

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("CRC_HEX args");
            return;
        }

        String arg1 = params.getArgFunction().get(0);
        String arg2 = params.getArgFunction().get(1);

        try {

            // decodeHex throws on an odd-length string or a non-hex character. The catch below
            // then sets neither a value nor an error message.
            byte[] data = Hex.decodeHex(arg2.toCharArray());

            // The algorithm name is compared in upper case, so any letter case matches. A name not
            // listed here leaves the return value unset.
            switch (arg1.toUpperCase()) {
                case "CRC16-MODBUS-BE":
                    params.setReturnValue(SwingConvert.crc16ModbusBE(data));
                    break;
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void functionJSON_EXISTS_FROM_PATH(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("JSON_EXISTS_FROM_PATH args");
            return;
        }
        // The default is set before parsing, so a missing path or a JSON null at the path both
        // give "0".
        params.setReturnValue("0");
        try {
            DocumentContext jsonContext = JsonPath.parse(params.getArgFunction().get(0));
            Object document = jsonContext.read(params.getArgFunction().get(1));
            if(document == null) return;
            params.setReturnValue("1");
        } catch (PathNotFoundException ignored) {

        } catch (Exception e) {
            params.setErrorMessage("JSON_EXISTS_FROM_PATH error: " + e.getMessage());
        }
    }

    public void functionJSON_GET_FROM_PATH(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("JSON_GET_FROM_PATH args");
            return;
        }

        try {
            DocumentContext jsonContext = JsonPath.parse(params.getArgFunction().get(0));

            Object document = jsonContext.read(params.getArgFunction().get(1));

            // No default value is set here, so a null at the path, or a missing path caught below,
            // leaves the return value unset instead of giving an empty string.
            if(document == null) return;

            params.setReturnValue(document.toString());

        } catch (PathNotFoundException ignored) {

        } catch (Exception e) {
            params.setErrorMessage("JSON_GET_FROM_PATH error: " + e.getMessage());
        }
    }

    public void functionVARINITIALIZE_SCRIPT_BYJSON(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.NONE);

        if(params.getArgFunction().size() != 1) {
            params.setErrorMessage("VARINITIALIZE_SCRIPT_BYJSON args");
            return;
        }

        try {
            JSONObject jsonObjectReceive = new JSONObject(params.getArgFunction().get(0));

            Iterator<String> keys = jsonObjectReceive.keys();

            while(keys.hasNext()) {
                String key = keys.next();

                // Only top-level keys become variables. A nested object or array is stored as its
                // text form. Keys handled before a failing one stay set, because nothing is undone
                // in the catch.
                addScriptVariable(params, key, jsonObjectReceive.get(key).toString());
            }
        } catch (Exception e) {
            params.setErrorMessage("VARINITIALIZE_SCRIPT_BYJSON error: " + e.getMessage());
        }
    }

    public void functionDOCUMENT_CREATE_DOCUMENT(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        // Takes no arguments. Any argument makes the call fail.
        if(params.getArgFunction().size() != 0) {
            params.setErrorMessage("DOCUMENT_CREATE_DOCUMENT args");
            return;
        }

        params.setReturnValue(appliData.getScriptDocument().createDocument());
    }

    public void functionDOCUMENT_CREATE_FROM_JSON(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 1) {
            params.setErrorMessage("DOCUMENT_CREATE_FROM_JSON args");
            return;
        }

        String arg1 = params.getArgFunction().get(0);

        params.setReturnValue(appliData.getScriptDocument().createDocument(arg1));
    }

    public void functionDOCUMENT_CREATE_OBJECT(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("DOCUMENT_CREATE_OBJECT args");
            return;
        }

        String docId = params.getArgFunction().get(0);
        String objectId = params.getArgFunction().get(1);

        params.setReturnValue(appliData.getScriptDocument().createObject(docId, objectId));
    }

    public void functionDOCUMENT_CREATE_STRING_ARRAY(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("DOCUMENT_CREATE_STRING_ARRAY args");
            return;
        }

        String docId = params.getArgFunction().get(0);
        String arrayId = params.getArgFunction().get(1);

        params.setReturnValue(appliData.getScriptDocument().createStringArray(docId, arrayId));
    }

    public void functionDOCUMENT_CREATE_OBJECT_ARRAY(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("DOCUMENT_CREATE_OBJECT_ARRAY args");
            return;
        }

        String docId = params.getArgFunction().get(0);
        String arrayId = params.getArgFunction().get(1);

        params.setReturnValue(appliData.getScriptDocument().createObjectArray(docId, arrayId));
    }

    public void functionDOCUMENT_ADD_PROPERTY_TO_OBJECT(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.NONE);

        if(params.getArgFunction().size() != 3) {
            params.setErrorMessage("DOCUMENT_ADD_PROPERTY_TO_OBJECT args");
            return;
        }

        String objectId = params.getArgFunction().get(0);
        String propertyId = params.getArgFunction().get(1);
        String value = params.getArgFunction().get(2);

        appliData.getScriptDocument().addPropertyToObject(objectId, propertyId, value);
    }

    public void functionDOCUMENT_ADD_STRING_TO_ARRAY(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.NONE);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("DOCUMENT_ADD_STRING_TO_ARRAY args");
            return;
        }

        String arrayId = params.getArgFunction().get(0);
        String value = params.getArgFunction().get(1);

        appliData.getScriptDocument().addStringToArray(arrayId, value);
    }

    public void functionDOCUMENT_ADD_OBJECT_TO_ARRAY(SwingScriptFunctionParam params) throws Exception {

        // The return type is set only after the argument check, so a wrong count leaves it unset.
        if(params.getArgFunction().size() != 1 && params.getArgFunction().size() != 2) {
            params.setErrorMessage("DOCUMENT_ADD_OBJECT_TO_ARRAY args");
            return;
        }

        String arrayId = params.getArgFunction().get(0);
        String objectId = (params.getArgFunction().size() == 2 ?  params.getArgFunction().get(1) : null);

        // With two arguments an existing object is added and nothing is returned. With one, the
        // result of the one-argument overload becomes the string return value.
        if(params.getArgFunction().size() == 2) {
            params.setReturnType(SwingScriptKeywords.NONE);
            appliData.getScriptDocument().addObjectToArray(arrayId, objectId);
        } else {
            params.setReturnType(SwingScriptKeywords.FIELD_STRING);
            params.setReturnValue(appliData.getScriptDocument().addObjectToArray(arrayId));
        }
    }

    public void functionDOCUMENT_GET_COUNT_ARRAY(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        // One argument counts an array by id alone. Two arguments look the array up inside the
        // given document.
        if(params.getArgFunction().size() == 1){
            String arrayId = params.getArgFunction().get(0);
            params.setReturnValue(SwingConvert.integerToString(appliData.getScriptDocument().getCountArray(arrayId)));
        } else if(params.getArgFunction().size() == 2) {
            String docId = params.getArgFunction().get(0);
            String arrayId = params.getArgFunction().get(1);
            params.setReturnValue(SwingConvert.integerToString(appliData.getScriptDocument().getCountArray(docId, arrayId)));
        } else {
            params.setErrorMessage("DOCUMENT_GET_COUNT_ARRAY args");
        }
    }

    public void functionDOCUMENT_GET_OBJECT(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("DOCUMENT_GET_OBJECT args");
            return;
        }

        String docId = params.getArgFunction().get(0);
        String objectId = params.getArgFunction().get(1);

        params.setReturnValue(appliData.getScriptDocument().getObject(docId, objectId));
    }

    public void functionDOCUMENT_SET_PROPERTY_TO_OBJECT(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        // Three arguments address the object directly. Four put the document id first and shift
        // the rest by one.
        if(params.getArgFunction().size() == 3) {
            String objectId = params.getArgFunction().get(0);
            String propertyId = params.getArgFunction().get(1);
            String value = params.getArgFunction().get(2);

            params.setReturnValue(appliData.getScriptDocument().setPropertyToObject(objectId, propertyId, value));
        } else if(params.getArgFunction().size() == 4) {
            String docId = params.getArgFunction().get(0);
            String objectId = params.getArgFunction().get(1);
            String propertyId = params.getArgFunction().get(2);
            String value = params.getArgFunction().get(3);

            params.setReturnValue(appliData.getScriptDocument().setPropertyToObject(docId, objectId, propertyId, value));
        } else {
            params.setErrorMessage("DOCUMENT_SET_PROPERTY_TO_OBJECT args");
        }
    }

    public void functionDOCUMENT_DEL_PROPERTY_ON_OBJECT(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        // Two arguments address the object directly. Three put the document id first.
        if(params.getArgFunction().size() == 2) {
            String objectId = params.getArgFunction().get(0);
            String propertyId = params.getArgFunction().get(1);

            params.setReturnValue(appliData.getScriptDocument().delPropertyOnObject(objectId, propertyId));
        } else if(params.getArgFunction().size() == 3) {
            String docId = params.getArgFunction().get(0);
            String objectId = params.getArgFunction().get(1);
            String propertyId = params.getArgFunction().get(2);

            params.setReturnValue(appliData.getScriptDocument().delPropertyOnObject(docId, objectId, propertyId));
        } else {
            params.setErrorMessage("DOCUMENT_DEL_PROPERTY_ON_OBJECT args");
        }
    }

    public void functionDOCUMENT_DEL_OBJECT(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if(params.getArgFunction().size() == 1) {
            String objectId = params.getArgFunction().get(0);

            params.setReturnValue(appliData.getScriptDocument().delObject(objectId));
        } else if(params.getArgFunction().size() == 2) {
            String objectId = params.getArgFunction().get(0);
            String parentId = params.getArgFunction().get(1);

            params.setReturnValue(appliData.getScriptDocument().delObject(objectId, parentId));
        } else {
            params.setErrorMessage("DOCUMENT_DEL_OBJECT args");
        }
    }

    public void functionDOCUMENT_GET_PROPERTY_OF_OBJECT(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        // Two arguments address the object directly. Three put the document id first.
        if(params.getArgFunction().size() == 2) {
            String objectId = params.getArgFunction().get(0);
            String propertyId = params.getArgFunction().get(1);

            params.setReturnValue(appliData.getScriptDocument().getPropertyOfObject(objectId, propertyId));
        } else if(params.getArgFunction().size() == 3) {
            String docId = params.getArgFunction().get(0);
            String objectId = params.getArgFunction().get(1);
            String propertyId = params.getArgFunction().get(2);

            params.setReturnValue(appliData.getScriptDocument().getPropertyOfObject(docId, objectId, propertyId));
        } else {
            params.setErrorMessage("DOCUMENT_GET_PROPERTY_OF_OBJECT args");
        }
    }

    public void functionDOCUMENT_GET_PROPERTIES_OF_OBJECT(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        // One argument addresses the object directly. Two put the document id first.
        if(params.getArgFunction().size() == 1) {
            String objectId = params.getArgFunction().get(0);

            params.setReturnValue(appliData.getScriptDocument().getPropertiesOfObject(objectId));
        } else if(params.getArgFunction().size() == 2) {
            String docId = params.getArgFunction().get(0);
            String objectId = params.getArgFunction().get(1);

            params.setReturnValue(appliData.getScriptDocument().getPropertiesOfObject(docId, objectId));
        } else {
            params.setErrorMessage("DOCUMENT_GET_PROPERTIES_OF_OBJECT args");
        }
    }

    public void functionDOCUMENT_GET_PROPERTY_TYPE(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("DOCUMENT_GET_PROPERTY_TYPE args");
            return;
        }

        String docId = params.getArgFunction().get(0);
        String propertyId = params.getArgFunction().get(1);

        params.setReturnValue(appliData.getScriptDocument().getPropertyType(docId, propertyId));
    }

    public void functionDOCUMENT_PROPERTY_EXISTS(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("DOCUMENT_PROPERTY_EXISTS args");
            return;
        }

        String docId = params.getArgFunction().get(0);
        String propertyId = params.getArgFunction().get(1);

        params.setReturnValue(appliData.getScriptDocument().propertyExists(docId, propertyId));
    }

    public void functionDOCUMENT_SERIALIZE(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("DOCUMENT_SERIALIZE args");
            return;
        }

        String docId = params.getArgFunction().get(0);
        String format = params.getArgFunction().get(1);

        // The document id and format are passed through as given. Any check of the format is left
        // to serialize.
        String serializeValue = appliData.getScriptDocument().serialize(docId, format);
        params.setReturnValue(serializeValue);
    }

    public void functionDOCUMENT_RELEASE(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if(params.getArgFunction().size() != 1) {
            params.setErrorMessage("DOCUMENT_RELEASE args");
            return;
        }

        String docId = params.getArgFunction().get(0);

        params.setReturnValue(appliData.getScriptDocument().releaseDocument(docId));
    }
}
