/*
 * Keeps a registry of open XML documents (held as SwingXPath instances), of element nodes created
 * in them, and of namespace declarations, so callers can refer to each one by an integer id, often
 * passed as a decimal string. Ids are the objects' hashCode values. getObject resolves an id by
 * searching documents first and then nodes, and several public methods branch on which kind it
 * finds: document ids go through a SwingXPath query, while node ids go straight to the Node-level
 * overloads. release drops a document together with every node and namespace entry that belongs to
 * it.
 */
package oblaVex.swingUtils;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An element id returned by addElement can be passed back as the parent for another addElement, so
 * trees are built one element at a time.
 */
public class SwingXPathCollection {

    /**
     * Document wrappers keyed by their hashCode; openXmlDocument and create add entries, and
     * closeXmlDocument and release remove them.
     */
    private final SparseArray<SwingXPath>                   xPathCollection;
    /**
     * Elements created by addElement, keyed by their hashCode; only release removes entries.
     */
    private final SparseArray<Node>                         nodeCollection;
    /**
     * Namespace declarations tagged with their owner document; because this is a list, registering
     * the same prefix twice keeps both entries.
     */
    private final ArrayList<SwingXPathNamespaceAttribute>   namespaceCollection;

    public SwingXPathCollection() {
        xPathCollection = new SparseArray<>();
        nodeCollection = new SparseArray<>();
        namespaceCollection = new ArrayList<>();
    }

    /**
     * Documents are checked before nodes, so a key present in both maps resolves to the document.
     * An unknown id throws NoSuchElementException instead of returning null, so callers never
     * receive a null object from here.
     */
    private Object getObject(int objectId) {
        Object object;

        object = xPathCollection.get(objectId);
        if (object == null) {
            object = nodeCollection.get(objectId);
            if (object == null) {
                object = null;
            }
        }
        if (object == null) {
            throw new NoSuchElementException("Could not found XML element with id: " + objectId);
        }
        return object;
    }

    /**
     * Parses the string into a new SwingXPath and registers it. The returned id is a hashCode, so
     * it may be negative.
     */
    public int openXmlDocument(String xmlString) throws IOException, SAXException, ParserConfigurationException {

        int fnRet;
        SwingXPath xPath;

        xPath = new SwingXPath(xmlString);
        fnRet = xPath.hashCode();
        xPathCollection.put(fnRet, xPath);
        return fnRet;
    }

    /**
     * Removes only the document entry. Unlike release, it leaves the element and namespace entries
     * of that document registered, and an unknown id is ignored.
     */
    public void closeXmlDocument(int objectId) {
        xPathCollection.remove(objectId);
    }

    /**
     * Registers an empty document, which addElement and the attribute methods then fill.
     */
    public int create() throws ParserConfigurationException {
        int fnRet;
        SwingXPath xPathRoot;

        xPathRoot = new SwingXPath();
        fnRet = xPathRoot.hashCode();
        xPathCollection.put(fnRet, xPathRoot);
        return fnRet;
    }

    /**
     * Accepts a document id or an element id as a decimal string. For a document, it drops the
     * namespace entries and element entries owned by that document and then the document itself;
     * for an element, it drops only that entry. An id found in neither map makes getObject throw
     * NoSuchElementException, and a non-numeric string makes parseInt throw NumberFormatException.
     */
    public boolean release(String objectId) {

        boolean fnRet = false;
        SwingXPath xPathRoot;
        ArrayList<SwingXPathNamespaceAttribute> namespacesToDel;
        ArrayList<Integer> nodesToDel;
        int intObjectId;

        intObjectId = Integer.parseInt(objectId);
        if (getObject(intObjectId) instanceof SwingXPath && xPathCollection.indexOfKey(intObjectId) >= 0) {
            xPathRoot = xPathCollection.get(intObjectId);
            // Matches are gathered first and removed afterwards. Removing from the ArrayList
            // inside its for-each loop would throw ConcurrentModificationException, and removing
            // from the SparseArray while walking it by index would shift later entries under the
            // loop.
            namespacesToDel = new ArrayList<>();
            nodesToDel = new ArrayList<>();
            for (SwingXPathNamespaceAttribute namespace : namespaceCollection) {
                // Owner documents are compared by identity, so only entries tied to this exact DOM
                // tree are removed.
                if (namespace.getOwnerDocument() == xPathRoot.getDocument()) {
                    namespacesToDel.add(namespace);
                }
            }
            for (SwingXPathNamespaceAttribute namespace : namespacesToDel) {
                namespaceCollection.remove(namespace);
            }
            for (int i = 0; i < nodeCollection.size(); i++) {
                if (nodeCollection.valueAt(i).getOwnerDocument() == xPathRoot.getDocument()) {
                    nodesToDel.add(nodeCollection.keyAt(i));
                }
            }
            for (Integer nodeIndex : nodesToDel) {
                nodeCollection.remove(nodeIndex);
            }
            xPathCollection.remove(intObjectId);
            fnRet = true;
        }
        else {
            if (nodeCollection.indexOfKey(intObjectId) >= 0) {
                nodeCollection.remove(intObjectId);
                fnRet = true;
            }
        }
        return fnRet;
    }

    /**
     * objectId must name a document; an element id makes the SwingXPath cast throw
     * ClassCastException.
     */
    public String findValue(int objectId, String xPathExpression) throws XPathExpressionException {

        String fnRet;
        SwingXPath xPath;

        xPath = (SwingXPath) getObject(objectId);
        fnRet = xPath.findValue(xPathExpression);
        return fnRet;
    }

    /**
     * Parses the string anew on every call through the evaluator's InputSource overload and uses
     * no registry entry. Unlike the SwingXPath path, the expression keeps its prefixes.
     */
    public String findValue(String xmlString, String xPathExpression) throws XPathExpressionException {

        String value;
        InputSource inputSrc;

        inputSrc = new InputSource(new StringReader(xmlString));
        value = XPathFactory.newInstance().newXPath().evaluate(xPathExpression, inputSrc);

        return value;
    }

    /**
     * Evaluates relative to the given node, so "name" reads the string value of that node's first
     * child element called name.
     */
    public String findValue(Node node, String xPathExpression) throws XPathExpressionException {

        String value;

        value = XPathFactory.newInstance().newXPath().evaluate(xPathExpression, node);

        return value;
    }

    /**
     * Follows the same rule as findValue(int, String): only a document id is accepted.
     */
    public int countNodes(int objectId, String xPathExpression) throws XPathExpressionException {

        int fnRet;
        SwingXPath xPath;

        xPath = (SwingXPath) getObject(objectId);
        fnRet = xPath.countNodes(xPathExpression);
        return fnRet;
    }

    /**
     * Parses the string, then counts the matches; a result that is not a node set makes evaluate
     * throw XPathExpressionException.
     */
    public int countNodes(String xmlString, String xPathExpression) throws XPathExpressionException {

        NodeList nodeList;
        InputSource inputSrc;

        inputSrc = new InputSource(new StringReader(xmlString));
        nodeList = (NodeList)XPathFactory.newInstance().newXPath().evaluate(xPathExpression, inputSrc, XPathConstants.NODESET);

        return nodeList.getLength();
    }

    /**
     * For a document id, the expression picks the nodes to check. For an element id, the
     * expression is not used and only that element's own attributes are checked.
     */
    public boolean attributeExists(int objectId, String xPathExpression, String attributeName) throws XPathExpressionException {

        boolean fnRet;
        Node node;
        SwingXPath xPath;
        Object object;

        object = getObject(objectId);
        if (object instanceof SwingXPath) {
            xPath = (SwingXPath) object;
            fnRet = xPath.attributeExists(xPathExpression, attributeName);
        }
        else {
            node = (Node) object;
            fnRet = attributeExists(node.getAttributes(), attributeName);
        }
        return fnRet;
    }

    public boolean attributeExists(String xmlString, String xPathExpression, String attributeName) throws XPathExpressionException {

        boolean fnRet = false;
        NodeList nodeList;
        InputSource inputSrc;

        inputSrc = new InputSource(new StringReader(xmlString));
        nodeList = (NodeList)XPathFactory.newInstance().newXPath().evaluate(xPathExpression, inputSrc, XPathConstants.NODESET);

        fnRet = attributeExists(nodeList, attributeName);

        return fnRet;
    }

    /**
     * Stops at the first node that has the attribute; an empty list returns false.
     */
    public boolean attributeExists(NodeList nodeList, String attributeName) {

        int i;
        boolean fnRet;
        Node node;

        fnRet = false;
        for (i = 0; i < nodeList.getLength(); i++) {
            node = nodeList.item(i);
            fnRet = attributeExists(node.getAttributes(), attributeName);
            if (fnRet) {
                break;
            }
        }
        return fnRet;
    }

    /**
     * Non-element nodes return a null attribute map from getAttributes, so a null map counts as
     * the attribute being absent.
     */
    public boolean attributeExists(NamedNodeMap attributes, String attributeName) {

        return  attributes != null && attributes.getNamedItem(attributeName) != null;
    }

    /**
     * Returns the matched nodes themselves, not attribute values, from a freshly parsed string.
     */
    public NodeList getAttributes(String xmlString, String xPathExpression) throws XPathExpressionException {

        NodeList nodeList;
        InputSource inputSrc;

        inputSrc = new InputSource(new StringReader(xmlString));
        nodeList = (NodeList)XPathFactory.newInstance().newXPath().evaluate(xPathExpression, inputSrc, XPathConstants.NODESET);

        return nodeList;
    }

    /**
     * objectId must name an element created by addElement; a document id fails the Node cast with
     * ClassCastException.
     */
    public String getAttribute(String objectId, String attributeName) {

        return getAttribute((Node) getObject(Integer.parseInt(objectId)), attributeName);
    }

    /**
     * Reads the attribute from the first node the expression selects inside the document named by
     * objectId.
     */
    public String getAttribute(String objectId, String xPathExpression, String attributeName) throws XPathExpressionException {

        String fnRet;
        int intObjectId;
        SwingXPath xPath;

        intObjectId = Integer.parseInt(objectId);
        xPath = (SwingXPath) getObject(intObjectId);
        fnRet = xPath.getAttribute(xPathExpression, attributeName);
        return fnRet;
    }

    /**
     * Returns an empty string, not null, when the node is null or lacks the attribute, so callers
     * cannot tell a missing attribute from an empty one.
     */
    public String getAttribute(Node node, String attributeName) {

        String fnRet;
        NamedNodeMap attributes;
        Attr attribute;

        fnRet = "";
        if (node != null) {
            attributes = node.getAttributes();
            attribute = (Attr) attributes.getNamedItem(attributeName);
            if (attribute != null) {
                fnRet = attribute.getValue();
            }
        }
        return fnRet;
    }

    /**
     * Records the declaration under the name "xmlns:" plus the prefix; for example, prefix "soap"
     * gives "xmlns:soap". Nothing is written to the document here. The declaration reaches an
     * element only later, when addElement receives the owner document, so it must be registered
     * before that element is created.
     */
    public void addNamespace(String objectId, String namespacePrefix, String namespaceURI) {

        Document ownerDocument;
        int intObjectId;
        SwingXPath xPath;

        intObjectId = Integer.parseInt(objectId);
        xPath = (SwingXPath) getObject(intObjectId);
        ownerDocument = xPath.getDocument();
        if (ownerDocument != null) {
            namespaceCollection.add(new SwingXPathNamespaceAttribute(ownerDocument, "xmlns:" + namespacePrefix, namespaceURI));
        }
    }

    /**
     * Names are compared case-insensitively and documents by identity. Returns the first match in
     * registration order, or null if there is none.
     */
    public SwingXPathNamespaceAttribute getNamespaceAttribute(Document ownerDocument, String namespaceName) {

        SwingXPathNamespaceAttribute fnret;

        fnret = null;
        for (SwingXPathNamespaceAttribute namespace : namespaceCollection) {
            if (namespace.getOwnerDocument() == ownerDocument && namespace.getName().equalsIgnoreCase(namespaceName)) {
                fnret = namespace;
                break;
            }
        }
        return fnret;
    }

    /**
     * Only a document id is accepted; an element id fails the SwingXPath cast.
     */
    public String serialize(String objectId) throws TransformerException {

        String fnRet;
        int intObjectId;
        SwingXPath xPath;

        intObjectId = Integer.parseInt(objectId);
        xPath = (SwingXPath) getObject(intObjectId);
        fnRet = xPath.serialize();
        return fnRet;
    }

    /**
     * A document id is worked on through the path "/", while an element id is changed directly.
     */
    public boolean addAttribute(String objectId, String attributeName, String attributeValue, String attributeNamespacePrefix) throws XPathExpressionException {

        boolean fnRet;
        SwingXPath xPath;
        Object object;

        object = getObject(Integer.parseInt(objectId));
        if (object instanceof SwingXPath) {
            xPath = (SwingXPath) object;
            fnRet = xPath.addAttribute("/", attributeName, attributeValue, attributeNamespacePrefix);
        }
        else {
            // Passing null makes the Node-level overload take the owner document from the element
            // itself.
            fnRet = addAttribute(null, (Node) object, attributeName, attributeValue, attributeNamespacePrefix);
        }
        return fnRet;
    }

    public boolean addAttribute(String objectId, String xPathExpression, String attributeName, String attributeValue, String attributeNamespacePrefix) throws XPathExpressionException {

        boolean fnRet;
        SwingXPath xPath;
        int intObjectId;

        intObjectId = Integer.parseInt(objectId);
        xPath = (SwingXPath) getObject(intObjectId);
        fnRet = xPath.addAttribute(xPathExpression, attributeName, attributeValue, attributeNamespacePrefix);
        return fnRet;
    }

    /**
     * The prefix is joined to the name with a colon, so prefix "xsi" and name "type" create
     * "xsi:type". The attribute comes from createAttribute, so the prefix is part of its plain
     * name rather than a bound namespace. setNamedItem replaces any attribute of the same name, so
     * this also overwrites existing values. Returns false for a null node.
     */
    public boolean addAttribute(Document ownerDocument, Node node, String attributeName, String attributeValue, String attributeNamespacePrefix) {

        boolean fnRet = false;
        Attr attribute;

        if (node != null) {
            if (ownerDocument == null) {
                ownerDocument = node.getOwnerDocument();
            }
            if (ownerDocument != null) {
                if (!TextUtils.isEmpty(attributeNamespacePrefix)) {
                    attributeName = attributeNamespacePrefix + ":" + attributeName;
                }
                attribute = ownerDocument.createAttribute(attributeName);
                if (attribute != null) {
                    attribute.setValue(attributeValue);
                    node.getAttributes().setNamedItem(attribute);
                    fnRet = true;
                }
            }
        }
        return fnRet;
    }

    /**
     * A document id is resolved through "/", and an element id goes to the Node overload.
     */
    public boolean setAttribute(String objectId, String attributeName, String attributeValue) throws XPathExpressionException {

        boolean fnRet;
        Node node;
        SwingXPath xPath;
        Object object;

        object = getObject(Integer.parseInt(objectId));
        if (object instanceof SwingXPath) {
            xPath = (SwingXPath) object;
            fnRet = xPath.setAttribute("/", attributeName, attributeValue);
        }
        else {
            node = (Node) object;
            fnRet = setAttribute(node, attributeName, attributeValue);
        }
        return fnRet;
    }

    public boolean setAttribute(String objectId, String xPathExpression, String attributeName, String attributeValue) throws XPathExpressionException {

        boolean fnRet;
        SwingXPath xPath;
        int intObjectId;

        intObjectId = Integer.parseInt(objectId);
        xPath = (SwingXPath) getObject(intObjectId);
        fnRet = xPath.setAttribute(xPathExpression, attributeName, attributeValue);
        return fnRet;
    }

    /**
     * Only changes an attribute that already exists. A missing one leaves the node unchanged and
     * returns false, unlike addAttribute, which creates it.
     */
    public boolean setAttribute(Node node, String attributeName, String attributeValue) {

        boolean fnRet = false;
        NamedNodeMap attributes;
        Attr attribute;

        if (node != null) {
            attributes = node.getAttributes();
            attribute = (Attr) attributes.getNamedItem(attributeName);
            if (attribute != null) {
                attribute.setValue(attributeValue);
                fnRet = true;
            }
        }
        return fnRet;
    }

    public boolean delAttribute(String objectId, String attributeName) throws XPathExpressionException {

        boolean fnRet;
        Node node;
        SwingXPath xPath;
        Object object;

        object = getObject(Integer.parseInt(objectId));
        if (object instanceof SwingXPath) {
            xPath = (SwingXPath) object;
            fnRet = xPath.delAttribute("/", attributeName);
        }
        else {
            node = (Node) object;
            fnRet = delAttribute(node, attributeName);
        }
        return fnRet;
    }

    public boolean delAttribute(String objectId, String xPathExpression, String attributeName) throws XPathExpressionException {

        boolean fnRet;
        SwingXPath xPath;
        int intObjectId;

        intObjectId = Integer.parseInt(objectId);
        xPath = (SwingXPath) getObject(intObjectId);
        fnRet = xPath.delAttribute(xPathExpression, attributeName);
        return fnRet;
    }

    /**
     * Presence is checked first because removeNamedItem throws a DOMException when the name is
     * absent.
     */
    public boolean delAttribute(Node node, String attributeName) {

        boolean fnRet = false;

        if (node != null && node.getAttributes().getNamedItem(attributeName) != null) {
            node.getAttributes().removeNamedItem(attributeName);
            fnRet = true;
        }
        return fnRet;
    }

    /**
     * Returns the attribute names as one comma-separated string, for either a document id or an
     * element id.
     */
    public String getAttributes(String objectId) throws XPathExpressionException {

        String fnRet;
        Node node;
        SwingXPath xPath;
        Object object;

        object = getObject(Integer.parseInt(objectId));
        if (object instanceof SwingXPath) {
            xPath = (SwingXPath) object;
            fnRet = xPath.getAttributes("/");
        }
        else {
            node = (Node) object;
            fnRet = getAttributes(null, node);
        }
        return fnRet;
    }

    /**
     * Works like getAttributes(objectId), but for the first node the expression selects inside a
     * document id.
     */
    public String getAttributesFromId(String objectId, String xPathExpression) throws XPathExpressionException {

        String fnRet;
        SwingXPath xPath;
        int intObjectId;

        intObjectId = Integer.parseInt(objectId);
        xPath = (SwingXPath) getObject(intObjectId);
        fnRet = xPath.getAttributes(xPathExpression);
        return fnRet;
    }

    /**
     * Lists attribute names in map order, skipping any whose name matches a namespace registered
     * for the owner document. For example, with xmlns:a registered, attributes xmlns:a, id and
     * name give "id,name". A null node gives an empty string.
     */
    public String getAttributes(Document ownerDocument, Node node) {

        int i;
        SwingXPathNamespaceAttribute namespaceAttribute;
        NamedNodeMap attributes;
        Attr attribute;
        String attributeName;
        StringBuilder sb;

        sb = new StringBuilder();
        if (node != null) {
            if (ownerDocument == null) {
                ownerDocument = node.getOwnerDocument();
            }
            if (ownerDocument != null) {
                attributes = node.getAttributes();
                for (i = 0; i < attributes.getLength(); i++) {
                    attribute = (Attr) attributes.item(i);
                    attributeName = attribute.getName();
                    namespaceAttribute = getNamespaceAttribute(ownerDocument, attributeName);
                    if (namespaceAttribute == null) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(attributeName);
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns 0 when no element was created; otherwise returns the new element's hashCode. That id
     * is registered so it can be used as objectId in later calls, including as the parent of the
     * next addElement.
     */
    public int addElement(String objectId, String elementName, String elementValue, String elementNamespacePrefix) throws XPathExpressionException {

        int fnRet;
        Node newNode;
        Object object;

        object = getObject(Integer.parseInt(objectId));
        if (object instanceof SwingXPath) {
            newNode = ((SwingXPath) object).addElement(elementName, elementValue, elementNamespacePrefix);
        }
        else {
            newNode = addElement(null, (Node) object, elementName, elementValue, elementNamespacePrefix);
        }
        fnRet = 0;
        if (newNode != null) {
            fnRet = newNode.hashCode();
            nodeCollection.put(fnRet, newNode);
        }
        return fnRet;
    }

    /**
     * Creates the element under parentNode, joining the prefix with a colon as addAttribute does,
     * and returns it, or null when parentNode is null. Registered namespace declarations for the
     * document are copied onto it as xmlns attributes only when the caller supplies ownerDocument.
     * The element-id path passes null, so elements added that way get none.
     */
    public Node addElement(Document ownerDocument, Node parentNode, String elementName, String elementValue, String elementNamespacePrefix) {

        Node fnRet;
        boolean isRootNode;
        Element element;

        fnRet = null;
        if (parentNode != null) {
            // Declarations are attached only when the document came from the caller, not when it
            // was derived from the parent.
            isRootNode = ownerDocument != null;
            if (ownerDocument == null) {
                ownerDocument = parentNode.getOwnerDocument();
                isRootNode = false;
            }
            if (ownerDocument != null) {
                if (!TextUtils.isEmpty(elementNamespacePrefix)) {
                    elementName = elementNamespacePrefix + ":" + elementName;
                }
                element = ownerDocument.createElement(elementName);
                if (element != null) {
                    // An empty string still adds an empty text node; only null skips it.
                    if (elementValue != null) {
                        element.appendChild(ownerDocument.createTextNode(elementValue));
                    }
                    parentNode.appendChild(element);
                    fnRet = element;
                    if (isRootNode) {
                        // If the same name was registered twice, both entries are applied, and the
                        // later one replaces the earlier through setNamedItem.
                        for (SwingXPathNamespaceAttribute namespace : namespaceCollection) {
                            if (namespace.getOwnerDocument() == ownerDocument) {
                                Attr nsAttribute = ownerDocument.createAttribute(namespace.getName());
                                if (nsAttribute != null) {
                                    nsAttribute.setValue(namespace.getNamespaceURI());
                                    element.getAttributes().setNamedItem(nsAttribute);
                                }
                            }
                        }
                    }
                }
            }
        }
        return fnRet;
    }

    /**
     * Returns the element's text content, which joins the text of all its descendants. A document
     * id fails the Node cast with ClassCastException.
     */
    public String getElement(String objectId) {

        String fnRet;
        Node node;

        node = (Node) getObject(Integer.parseInt(objectId));
        fnRet = node.getTextContent();

        return fnRet;
    }
}
