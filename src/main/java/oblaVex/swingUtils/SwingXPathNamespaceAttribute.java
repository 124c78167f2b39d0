/*
 * Holds one namespace declaration registered for a document: the owning Document, the attribute
 * name such as "xmlns:p", and the URI written as its value, all fixed at construction.
 */
package oblaVex.swingUtils;

import org.w3c.dom.Document;

public class SwingXPathNamespaceAttribute {

    private final Document  ownerDocument;
    private final String    name;
    private final String    namespaceURI;

    public SwingXPathNamespaceAttribute(Document ownerDocument, String name, String namespaceURI) {
        this.ownerDocument = ownerDocument;
        this.name = name;
        this.namespaceURI = namespaceURI;
    }

    public Document getOwnerDocument() {
        return ownerDocument;
    }

    public String getName() {
        return name;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }
}
