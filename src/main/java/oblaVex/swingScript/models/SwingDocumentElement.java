package oblaVex.swingScript.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Wraps a JSON element with the context needed to locate it. Which optional fields are set depends
 * on the constructor used; the others stay null.
 */
public class SwingDocumentElement {

    public JsonElement element;

    public JsonArray parentArray;            // Only set if the element is in an array
    public JsonObject arrayObject;           // Only set if the element is in an array
    public JsonObject parentObject;          // Only set if the element is in an arrayObject or value object
    public String objectPropertyName;        // Only set if parentObject set

    public String documentId;                // Only set for root element
    public String path;                      // Only set for root element

    public SwingDocumentElement(JsonElement element) {
        this.element = element;
    }

    /**
     * Root form: only this constructor records the document id and path.
     */
    public SwingDocumentElement(JsonElement element, String documentId, String path) {
        this.element = element;
        this.documentId = documentId;
        this.path = path;
    }

    /**
     * For a value held under a named property of parentObject.
     */
    public SwingDocumentElement(JsonElement element, JsonObject parentObject, String objectPropertyName) {
        this.element = element;
        this.parentObject = parentObject;
        this.objectPropertyName = objectPropertyName;
    }

    public SwingDocumentElement(JsonElement element, JsonArray parentArray, JsonObject arrayObject) {
        this.element = element;
        this.parentArray = parentArray;
        this.arrayObject = arrayObject;
    }

}
