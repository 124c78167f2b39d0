/*
 * Wraps one DOM document, either parsed from an XML string or created empty, together with a
 * reusable XPath evaluator. Each query method resets the evaluator, strips namespace prefixes from
 * the expression with cleanPath, and evaluates it against the document. It then either returns the
 * result directly or passes the chosen node to the static SwingMobileApplication.xPath helper,
 * whose calls take the same arguments as the Node- and Document-level methods of
 * SwingXPathCollection. The document field is the shared state: changes made through the helper
 * are seen by later queries and by serialize.
 */
package oblaVex.swingUtils;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * SwingXPathCollection creates and holds instances, using each instance's hashCode as its id.
 */
public class SwingXPath {

    /**
     * Reused for every query and reset before each use, so it starts every evaluation in its
     * freshly created state.
     */
    private XPath                   xPath;
    private DocumentBuilderFactory  builderFactory;
    private DocumentBuilder         builder;
    /**
     * The DOM tree that every method reads or changes; it is assigned only in the constructors and
     * never replaced.
     */
    private Document                document;
    /**
     * Set only by the parsing constructor; it stays null for an empty document.
     */
    private InputSource             inputSrc;

    /**
     * Parses the whole string at once; malformed XML raises SAXException and no instance is
     * created.
     */
    public SwingXPath(String xmlString) throws ParserConfigurationException, IOException, SAXException {

        inputSrc = new InputSource( new StringReader(xmlString) );
        xPath = XPathFactory.newInstance().newXPath();
        builderFactory = DocumentBuilderFactory.newInstance();
        // Must run before newDocumentBuilder, because a builder takes the factory's settings at
        // the moment it is made.
        disableExternalEntities(builderFactory);
        builder = builderFactory.newDocumentBuilder();
        document = builder.parse( inputSrc );
    }

    /**
     * Starts from an empty Document with no root element; addElement is what gives it one.
     */
    public SwingXPath() throws ParserConfigurationException {
        xPath = XPathFactory.newInstance().newXPath();
        builderFactory = DocumentBuilderFactory.newInstance();
        disableExternalEntities(builderFactory);
        builder = builderFactory.newDocumentBuilder();
        document = builder.newDocument();
    }

    /**
     * Turns off loading of external general entities, external parameter entities and external
     * DTDs for non-validating parsing. Each feature is set on its own so that an unsupported one
     * does not stop the others from being applied.
     */
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        String[] features = {
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities",
            "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for (String feature : features) {
            try {
                factory.setFeature(feature, false);
            } catch (ParserConfigurationException e) {
                // Features the parser does not know are left at their defaults.
            }
        }
    }

    public Document getDocument() {
        return document;
    }

    // Removes namespace prefixes from the expression.
    private String cleanPath(String path) {
        // Every run of word characters followed by a colon is dropped anywhere in the text, so
        // "/soap:Envelope/soap:Body" becomes "/Envelope/Body".
        return path.replaceAll("[\\w]+:","");
    }

    /**
     * Returns the string value of the result; an expression that selects nothing yields an empty
     * string rather than null.
     */
    public String findValue(String xPathExpression) throws XPathExpressionException {

        String value;

        xPath.reset();
        xPathExpression = cleanPath(xPathExpression);
        value = xPath.evaluate(xPathExpression, document);

        return value;
    }

    /**
     * An expression whose result is not a node set, such as "count(//a)", makes this NODESET
     * evaluation throw XPathExpressionException.
     */
    public int countNodes(String xPathExpression) throws XPathExpressionException {

        NodeList nodeList;

        xPath.reset();
        xPathExpression = cleanPath(xPathExpression);
        nodeList = (NodeList) xPath.evaluate(xPathExpression, document, XPathConstants.NODESET);
        return nodeList.getLength();
    }

    /**
     * Selects a node set and asks the helper whether any node in it carries the named attribute.
     */
    public boolean attributeExists(String xPathExpression, String attributeName) throws XPathExpressionException {

        NodeList nodeList;
        boolean fnRet = false;

        xPath.reset();
        xPathExpression = cleanPath(xPathExpression);
        nodeList = (NodeList) xPath.evaluate(xPathExpression, document, XPathConstants.NODESET);
        fnRet = SwingMobileApplication.xPath.attributeExists(nodeList, attributeName);
        return fnRet;
    }

    /**
     * Writes the whole document to a string, keeping the XML declaration and indenting by two
     * spaces. Because the output goes to a StringWriter, the UTF-8 setting only changes the
     * encoding named in the declaration.
     */
    public String serialize() throws TransformerException {

        Transformer transformer;
        DOMSource source;
        StringWriter writer;
        StreamResult result;

        source = new DOMSource(document);
        transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

        writer = new StringWriter();
        result = new StreamResult(writer);

        transformer.transform(source, result);

        return writer.toString();
    }

    /**
     * Looks up a single node and reads the attribute through the helper; when nothing matches, the
     * node handed to the helper is null.
     */
    public String getAttribute(String xPathExpression, String attributeName) throws XPathExpressionException {

        NodeList nodeList;
        Node node;

        xPath.reset();
        xPathExpression = cleanPath(xPathExpression);
        node = (Node) xPath.evaluate(xPathExpression, document, XPathConstants.NODE);
        if (node == null) {
            nodeList = (NodeList) xPath.evaluate(xPathExpression, document, XPathConstants.NODESET);
            if (nodeList != null && nodeList.getLength() > 0) {
                node = nodeList.item(0);
            }
        }
        return SwingMobileApplication.xPath.getAttribute(node, attributeName);
    }

    /**
     * Targets the first node the expression selects and passes the document along so the helper
     * can create the attribute.
     */
    public boolean addAttribute(String xPathExpression, String attributeName, String attributeValue, String attributeNamespacePrefix) throws XPathExpressionException {

        Node node;
        boolean fnRet = false;

        xPath.reset();
        xPathExpression = cleanPath(xPathExpression);
        node = (Node) xPath.evaluate(xPathExpression, document, XPathConstants.NODE);
        fnRet = SwingMobileApplication.xPath.addAttribute(document, node, attributeName, attributeValue, attributeNamespacePrefix);
        return fnRet;
    }

    /**
     * Changes an attribute on the first selected node; the boolean is whatever the helper reports.
     */
    public boolean setAttribute(String xPathExpression, String attributeName, String attributeValue) throws XPathExpressionException {

        Node node;
        boolean fnRet = false;

        xPath.reset();
        xPathExpression = cleanPath(xPathExpression);
        node = (Node) xPath.evaluate(xPathExpression, document, XPathConstants.NODE);
        fnRet = SwingMobileApplication.xPath.setAttribute(node, attributeName, attributeValue);
        return fnRet;
    }

    /**
     * Removes an attribute from the first selected node through the helper and returns its result.
     */
    public boolean delAttribute(String xPathExpression, String attributeName) throws XPathExpressionException {

        Node node;
        boolean fnRet = false;

        xPath.reset();
        xPathExpression = cleanPath(xPathExpression);
        node = (Node) xPath.evaluate(xPathExpression, document, XPathConstants.NODE);
        fnRet = SwingMobileApplication.xPath.delAttribute(node, attributeName);
        return fnRet;
    }

    /**
     * Returns the helper's text listing of the attributes on the first selected node.
     */
    public String getAttributes(String xPathExpression) throws XPathExpressionException {

        Node node;
        String fnRet;

        xPath.reset();
        xPathExpression = cleanPath(xPathExpression);
        node = (Node) xPath.evaluate(xPathExpression, document, XPathConstants.NODE);
        fnRet = SwingMobileApplication.xPath.getAttributes(document, node);
        return fnRet;
    }

    /**
     * The path "/" selects the Document node itself, so the new element goes directly under the
     * document. A DOM Document accepts only one element child, so appending here works only while
     * the document has no root element yet.
     */
    public Node addElement(String elementName, String elementValue, String elementNamespacePrefix) throws XPathExpressionException {

        Node parentNode;
        Node fnRet;

        xPath.reset();
        parentNode = (Node) xPath.evaluate("/", document, XPathConstants.NODE);
        fnRet = SwingMobileApplication.xPath.addElement(document, parentNode, elementName, elementValue, elementNamespacePrefix);
        return fnRet;
    }
}
