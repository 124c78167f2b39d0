/*
 * Keeps in-memory JSON trees built with Gson and lets script code reach their nodes through random
 * UUID strings instead of object references. A root comes from createDocument, and every method
 * that builds or looks up a child object or array registers a further handle to the same live
 * node, so edits made through any handle show up in the tree it belongs to. Nodes below a handle
 * can also be reached by dotted paths with bracketed array indexes, which getJsonElement walks to
 * read and delJsonElement walks to delete. Most results are strings, with "1" and "0" for success
 * and failure; an unknown handle makes most methods throw, while releaseDocument and
 * delObject(guid) return "0" instead.
 */
package oblaVex.swingScript;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import oblaVex.swingScript.models.SwingDocumentElement;

public class SwingScriptDocument
{
    /**
     * Maps each handle string, a fresh random UUID, to its wrapped node; only releaseDocument and
     * delObject(guid) ever remove an entry.
     */
    private HashMap<String, SwingDocumentElement> objectsIndex;


    public SwingScriptDocument ()
    {
        this.objectsIndex = new HashMap<String, SwingDocumentElement>();
    }

    /**
     * Starts an empty root object and returns its handle.
     */
    public String createDocument()
    {
        JsonObject document;
        String guid;

        document = new JsonObject();
        guid = UUID.randomUUID().toString();

        this.objectsIndex.put(guid, new SwingDocumentElement(document));

        return guid;
    }

    /**
     * Gson parses the text as a JSON object, and malformed text or a top level that is not an
     * object makes it throw before any handle is registered.
     */
    public String createDocument( String json )
    {
        JsonObject document;
        String guid;


        document = new Gson().fromJson( json, JsonObject.class);
        guid = UUID.randomUUID().toString();

        this.objectsIndex.put(guid, new SwingDocumentElement(document));

        return guid;
    }

    /**
     * Drops only this handle, returning "1" if it existed and "0" otherwise; handles made for
     * nodes inside the document stay registered and keep reaching those nodes.
     */
    public String releaseDocument(String guid)
    {
        if (this.objectsIndex.containsKey(guid)) {
            this.objectsIndex.remove(guid);
            return "1";
        } else
            return "0";
    }

    /**
     * Adds an empty object under the given property of the object behind the handle and returns a
     * new handle to it. An unknown handle, a handle to an array or value, or a property name
     * already in use makes the call throw, and in each of these cases nothing is added.
     */
    public String createObject(String guid, String objectPropertyName) throws Exception
    {
        JsonElement element;
        JsonObject parentObject, elementAsObject;
        String childGuid;

        element = this.getObjectFromIndex(guid).element;
        parentObject = this.getObjectModel(element);
        this.checkPropertyDuplicates(parentObject, objectPropertyName);
        elementAsObject = new JsonObject();
        childGuid = UUID.randomUUID().toString();
        // The parent keeps this very instance, so properties later set through the returned handle
        // appear in the parent.
        parentObject.add(objectPropertyName, elementAsObject);
        // The parent and property name are recorded so delObject can later unlink the node from
        // its parent.
        this.objectsIndex.put(childGuid, new SwingDocumentElement(elementAsObject, parentObject, objectPropertyName));

        return childGuid;
    }

    /**
     * Same steps as createObject but with an empty array; nothing here limits the array to
     * strings, since any array handle accepts both addStringToArray and addObjectToArray.
     */
    public String createStringArray( String guid, String arrayPropertyName ) throws Exception
    {
        JsonElement element;
        JsonObject parentObject;
        JsonArray elementAsArray;
        String childGuid;


        element = this.getObjectFromIndex(guid).element;
        parentObject = this.getObjectModel(element);
        this.checkPropertyDuplicates(parentObject, arrayPropertyName);
        elementAsArray = new JsonArray();
        childGuid = UUID.randomUUID().toString();
        parentObject.add(arrayPropertyName, elementAsArray);
        this.objectsIndex.put(childGuid, new SwingDocumentElement(elementAsArray, parentObject, arrayPropertyName));

        return childGuid;
    }

    /**
     * Identical to createStringArray; what the array ends up holding depends only on what callers
     * add to it later.
     */
    public String createObjectArray( String guid, String arrayPropertyName ) throws Exception
    {
        JsonElement element;
        JsonObject parentObject;
        JsonArray elementAsArray;
        String childGuid;


        element = this.getObjectFromIndex(guid).element;
        parentObject = this.getObjectModel(element);
        this.checkPropertyDuplicates(parentObject, arrayPropertyName);
        elementAsArray = new JsonArray();
        childGuid = UUID.randomUUID().toString();
        parentObject.add(arrayPropertyName, elementAsArray);
        this.objectsIndex.put(childGuid, new SwingDocumentElement(elementAsArray, parentObject, arrayPropertyName));

        return childGuid;
    }

    /**
     * Refuses a name that already exists, unlike setPropertyToObject, which overwrites. The value
     * is stored as a JSON string even when it reads like a number, so "5" serializes with quotes.
     */
    public void addPropertyToObject( String objectGuid, String frmAddPrpVar_PropName, String frmAddPrpVar_PropValue ) throws Exception
    {
        JsonElement element;
        JsonObject parentObject;

        element = this.getObjectFromIndex(objectGuid).element;
        parentObject = this.getObjectModel(element);
        this.checkPropertyDuplicates(parentObject, frmAddPrpVar_PropName);
        parentObject.addProperty(frmAddPrpVar_PropName, frmAddPrpVar_PropValue);
    }

    /**
     * Appends the text as a JSON string element; the handle must point at an array, otherwise the
     * call throws.
     */
    public void addStringToArray( String arrayGuid, String frmAddStrVar_StrValue ) throws Exception
    {
        JsonElement frmAddStrVar_ArrayElement;
        JsonArray arrayElement;

        frmAddStrVar_ArrayElement = this.getObjectFromIndex(arrayGuid).element;
        arrayElement = this.getArrayModel(frmAddStrVar_ArrayElement);
        arrayElement.add( frmAddStrVar_StrValue );
    }

    /**
     * Appends a new empty object to the array and returns a handle to that object.
     */
    public String addObjectToArray( String arrayGuid ) throws Exception
    {
        JsonElement frmAddObjVar_ArrayElement;
        JsonArray arrayElement;
        JsonObject frmAddObjVar_ObjectElement;
        String guid;

        frmAddObjVar_ArrayElement = this.getObjectFromIndex(arrayGuid).element;
        arrayElement = this.getArrayModel(frmAddObjVar_ArrayElement);
        frmAddObjVar_ObjectElement = new JsonObject();
        guid = UUID.randomUUID().toString();
        arrayElement.add( frmAddObjVar_ObjectElement );
        // The handle records the array and the object itself, so delObject can later find this
        // exact element by identity and remove it.
        this.objectsIndex.put(guid, new SwingDocumentElement(frmAddObjVar_ObjectElement, arrayElement, frmAddObjVar_ObjectElement));

        return guid;
    }

    /**
     * Appends the node behind objectGuid without copying it, so the same node then lives in both
     * places and edits through either handle show in both. Nothing stops the same node from being
     * appended twice.
     */
    public void addObjectToArray( String arrayGuid, String objectGuid ) throws Exception
    {
        SwingDocumentElement frmAddObjToArrVar_ArrayElement;
        JsonArray arrayElement;
        SwingDocumentElement frmAddObjToArrVar_ObjectElement;

        frmAddObjToArrVar_ArrayElement = this.getObjectFromIndex(arrayGuid);
        frmAddObjToArrVar_ObjectElement = this.getObjectFromIndex(objectGuid);
        arrayElement = this.getArrayModel(frmAddObjToArrVar_ArrayElement.element);
        arrayElement.add( frmAddObjToArrVar_ObjectElement.element );
    }

    /**
     * Returns the element count of the array behind the handle; a handle to an object or value
     * throws.
     */
    public int getCountArray( String arrayGuid ) throws Exception
    {
        JsonArray array;

        array = this.getArrayModel(this.getObjectFromIndex(arrayGuid).element);
        return array.size();
    }

    /**
     * Resolves the path from the handle first, e.g. "orders" or "data.orders", and throws unless
     * the path reaches an array.
     */
    public int getCountArray( String guid, String arrayName ) throws Exception
    {
        JsonElement element;
        JsonArray array;


        element = this.getObjectFromPath(guid, arrayName);
        array = this.getArrayModel(element);
        return array.size();
    }

    /**
     * Registers a new handle for the node found at the path and passes the source handle and the
     * path along with it. When the last segment of the path names nothing, the method returns an
     * empty string and registers nothing.
     */
    public String getObject(String guid, String objectName) throws Exception
    {
        JsonElement element;
        String childGuid;


        element = this.getObjectFromPath(guid, objectName);
        if (element != null) {
            childGuid = UUID.randomUUID().toString();
            this.objectsIndex.put(childGuid, new SwingDocumentElement(element, guid, objectName));
            return childGuid;
        } else
            return "";
    }

    /**
     * Sets or overwrites a string property and returns "1", or "0" when the target is missing or
     * is not an object, a JSON null included.
     */
    private String setPropertyToObject(JsonElement element, String propertyName, String propertyValue)
    {
        JsonObject elementAsObject;

        if ((element != null) && (element.isJsonObject())) {
            elementAsObject = element.getAsJsonObject();
            elementAsObject.addProperty(propertyName, propertyValue);
            return "1";
        } else
            return "0";
    }

    public String setPropertyToObject(String guid, String propertyName, String propertyValue ) throws Exception
    {
        JsonElement element;

        element = this.getObjectFromIndex(guid).element;
        return this.setPropertyToObject(element, propertyName, propertyValue);
    }

    /**
     * Resolving the path first lets a property be set on a nested object without registering a
     * handle for it.
     */
    public String setPropertyToObject(String guid, String element, String propertyName, String propertyValue ) throws Exception
    {
        JsonElement jsonElement;

        jsonElement = this.getObjectFromPath(guid, element);
        return this.setPropertyToObject(jsonElement, propertyName, propertyValue);
    }

    /**
     * Returns "1" only when the property existed and was removed; a missing name or a target that
     * is not an object gives "0".
     */
    private String delPropertyOnObject(JsonElement element, String propertyName)
    {
        JsonObject elementAsObject;

        if ((element != null) && (element.isJsonObject())) {
            elementAsObject = element.getAsJsonObject();
            if (elementAsObject.has(propertyName)) {
                elementAsObject.remove(propertyName);
                return "1";
            } else
                return "0";
        } else
            return "0";
    }

    public String delPropertyOnObject( String guid, String propertyName ) throws Exception
    {
        JsonElement element;

        element = this.getObjectFromIndex(guid).element;
        return this.delPropertyOnObject(element, propertyName);
    }

    public String delPropertyOnObject( String guid, String jsonPath, String propertyName ) throws Exception
    {
        JsonElement element;

        element = this.getObjectFromPath(guid, jsonPath);
        return this.delPropertyOnObject(element, propertyName);
    }

    /**
     * Unlinks the node behind the handle from its tree and drops the handle, returning "1"
     * whenever the handle existed, even if no link was recorded. It tries, in order, the recorded
     * source handle plus path, then the parent object plus property name, then the parent array
     * plus element.
     */
    public String delObject( String guid ) throws Exception
    {
        SwingDocumentElement element;

        if (this.objectsIndex.containsKey(guid)) {
            element = this.getObjectFromIndex(guid);
            if (element != null) {
                // If the recorded source handle has already been released, the nested delete
                // throws and the handle being deleted stays registered.
                if ((TextUtils.isEmpty(element.documentId) == false) && (TextUtils.isEmpty(element.path) == false))
                    this.delObject(element.documentId, element.path);
                else if ((element.parentObject != null) && (TextUtils.isEmpty(element.objectPropertyName) == false))
                    element.parentObject.remove(element.objectPropertyName);
                else if ((element.parentArray != null) && (element.arrayObject != null)) {
                    // Elements are compared with == rather than equals, so an element with equal
                    // content but a different instance is left alone; because of the break, only
                    // the first copy of a node appended twice is removed.
                    for (int i = 0; i < element.parentArray.size(); i++)
                        if (element.parentArray.get(i) == element.arrayObject) {
                            element.parentArray.remove(i);
                            break;
                        }
                }
            }
            this.objectsIndex.remove(guid);
            return "1";
        } else
            return "0";
    }

    /**
     * Removes the node at the path below the handle, e.g. "items[1]" removes the second element of
     * items; "0" means the walk met a missing node or a plain value before the end.
     */
    public String delObject( String guid, String path ) throws Exception
    {
        SwingDocumentElement element;

        element = this.getObjectFromIndex(guid);
        if (element != null)
            return this.delJsonElement(element.element, path);
        else
            return "0";
    }

    /**
     * A missing property, a JSON null and an empty string all give "", so callers cannot tell them
     * apart. A nested object gives its JSON text.
     */
    private String getPropertyOfObject(JsonElement element, String propertyName)
    {
        JsonObject elementAsObject;

        if ((element != null) && (element.isJsonObject())) {
            elementAsObject = element.getAsJsonObject();
            // Numbers and booleans come back as their text, e.g. 3 gives "3"; an array gives the
            // text of its single element, and Gson throws if the array holds more or fewer than
            // one.
            if (elementAsObject.has(propertyName) && !elementAsObject.get(propertyName).isJsonNull())
                return elementAsObject.get(propertyName).isJsonObject() ? elementAsObject.get(propertyName).toString() : elementAsObject.get(propertyName).getAsString();
            else
                return "";
        } else
            return "";
    }

    public String getPropertyOfObject(String guid, String propertyName ) throws Exception
    {
        JsonElement element;
        element = this.getObjectFromIndex(guid).element;
        return this.getPropertyOfObject(element, propertyName);
    }

    public String getPropertyOfObject(String guid, String path, String propertyName ) throws Exception
    {
        JsonElement element;

        element = this.getObjectFromPath(guid, path);
        return this.getPropertyOfObject(element, propertyName);
    }

    /**
     * Joins property names with commas in the object's own order, e.g. {"a":1,"b":2} gives "a,b".
     * A missing target, a non-object or an empty object gives an empty string, and a name that
     * itself contains a comma cannot be told apart in the result.
     */
    private String getPropertiesOfObject(JsonElement element)
    {
        StringBuilder propertyNames;
        JsonObject elementAsObject;

        propertyNames = new StringBuilder();

        if ((element != null) && (element.isJsonObject())) {
            elementAsObject = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : elementAsObject.entrySet()) {
                if (propertyNames.length() > 0)
                    propertyNames.append(",");
                propertyNames.append(entry.getKey());
            }
        }
        return propertyNames.toString();
    }

    public String getPropertiesOfObject(String guid ) throws Exception
    {
        JsonElement element;

        element = this.getObjectFromIndex(guid).element;
        return this.getPropertiesOfObject(element);
    }

    public String getPropertiesOfObject(String guid, String path ) throws Exception
    {
        JsonElement element;

        element = this.getObjectFromPath(guid, path);
        return this.getPropertiesOfObject(element);
    }

    /**
     * Reports "property" for strings, numbers and booleans and "array" for arrays. Anything else
     * gives "object", a JSON null included, and "" comes back when the final segment names no
     * property.
     */
    public String getPropertyType(String guid, String path) throws Exception
    {
        JsonElement element;

        element = this.getObjectFromPath(guid, path);
        if (element != null) {
            if (element.isJsonPrimitive())
                return "property";
            else
            if (element.isJsonArray())
                return "array";
            else
                return "object";
        } else
            return "";
    }

    /**
     * Returns "1" whenever the path resolves to something, JSON null values included, and "0" when
     * its final segment names no property.
     */
    public String propertyExists(String guid, String path ) throws Exception
    {
        JsonElement element;

        element = this.getObjectFromPath(guid, path);
        if (element != null)
            return "1";
        else
            return "0";
    }

    /**
     * Writes the node behind any handle, not only a root, as compact JSON for "json" or indented
     * JSON for "json-indented". The format name ignores case, so "JSON" works, and any other name
     * throws.
     */
    public String serialize( String guid, String format ) throws Exception
    {
        SwingDocumentElement element;

        element = this.getObjectFromIndex(guid);
        if (!(element.element instanceof JsonElement))
            throw new Exception("You can only serialize a document.");

        switch (format.toLowerCase())
        {
            case "json":
                return new GsonBuilder().create().toJson(element.element);

            case "json-indented":
                return new GsonBuilder().setPrettyPrinting().create().toJson(element.element);

            default:
                throw new Exception("Requested format " + format + " is not available.");
        }
    }

    /**
     * Every handle-based lookup goes through here, so an unknown or null handle throws instead of
     * acting on nothing.
     */
    private SwingDocumentElement getObjectFromIndex(String guid) throws Exception
    {
        if (!this.objectsIndex.containsKey(guid))
            throw new Exception("Could not found object with ID: " + guid);

        return this.objectsIndex.get(guid);
    }

    private JsonElement getObjectFromPath(String guid, String path) throws Exception
    {
        SwingDocumentElement element;

        element = this.getObjectFromIndex(guid);
        if (element != null)
            return this.getJsonElement(element.element, path);
        else
            return null;
    }

    /**
     * Walks the path one segment at a time, splitting at dots and square brackets and skipping
     * empty pieces, so "items[2].name" yields items, 2, name. An object step looks up a property,
     * and an array step parses the segment as an index, throwing on a non-number or an
     * out-of-range value. Reaching a plain value stops the walk and returns that value. A missing
     * final segment gives Java null, a missing earlier segment gives JsonNull at the next step,
     * and an empty path returns the root.
     */
    private JsonElement getJsonElement(JsonElement root, String path)
    {
        JsonArray arrayElement;
        JsonObject objectElement;
        int index;

        for(String el : path.split("\\.|\\[|\\]"))
        {
            el = el.trim();
            if (!el.isEmpty()) {
                if (root == null)
                    return JsonNull.INSTANCE;
                if (root.isJsonObject()) {
                    objectElement = (JsonObject) root;
                    root = objectElement.get(el);
                } else if (root.isJsonArray()) {
                    arrayElement = (JsonArray)root;
                    index = Integer.parseInt(el);
                    root = arrayElement.get(index);
                } else
                    return root;
            }
        }
        return root;
    }

    /**
     * Follows the same segments as getJsonElement but removes the property or array element named
     * by the last piece of the split, e.g. "a.list[0]" splits into a, list, 0 and removes element
     * 0 of list. A missing node or plain value on the way gives "0", and bad indexes throw as in
     * getJsonElement.
     */
    private String delJsonElement(JsonElement root, String path)
    {
        JsonArray arrayElement;
        JsonObject objectElement;
        int pathLength, index;
        String returnValue;

        pathLength = path.split("\\.|\\[|\\]").length;
        returnValue = "0";
        for( int i = 0 ; i < pathLength ; i++ )
        {
            String el = path.split("\\.|\\[|\\]")[i].trim();
            if (!el.isEmpty()) {
                if (root == null)
                    return returnValue;
                if (root.isJsonObject()) {
                    objectElement = (JsonObject) root;
                    if (i != (pathLength - 1))
                        root = objectElement.get(el);
                    else {
                        objectElement.remove(el);
                        returnValue = "1";
                    }
                } else if (root.isJsonArray()) {
                    arrayElement = (JsonArray)root;
                    index = Integer.parseInt(el);
                    if (i != (pathLength - 1))
                        root = arrayElement.get(index);
                    else {
                        arrayElement.remove(index);
                        returnValue = "1";
                    }
                } else
                    return returnValue;
            }
        }
        return returnValue;
    }

    /**
     * Every object builder calls this before changing anything, so a handle of the wrong kind
     * leaves the tree untouched.
     */
    private JsonObject getObjectModel( JsonElement element ) throws Exception
    {
        if (!element.isJsonObject())
            throw new Exception("Element is not of type object or document.");

        return (JsonObject)element;
    }

    /**
     * Array operations call this before adding or counting, so a non-array handle throws before
     * any change.
     */
    private JsonArray getArrayModel( JsonElement element ) throws Exception
    {
        if (!element.isJsonArray())
            throw new Exception("Element is not of type array.");

        return (JsonArray)element;
    }

    /**
     * Keeps add-only operations from silently replacing an existing property, whatever its value
     * type.
     */
    private void checkPropertyDuplicates(JsonObject parentObject, String objectPropertyName) throws Exception
    {
        if (parentObject.has(objectPropertyName))
            throw new Exception("Property " + objectPropertyName + " already exists in parent object.");
    }


}
