package oblaVex.swingSynchro.swingSyncTools;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * SOAP 1.1 request envelope of one webservice call. The method element carries the namespace
 * SwingWebserviceClient.XML_NAMESPACE, matching the SOAPAction header (namespace + method name).
 * Each parameter becomes a child element named after its key. Values are written as they are:
 * the callers escape the values that need it (StringEscapeUtils.escapeXml), so escaping here
 * would escape them twice. A null table gives a method element without children.
 */
public class SwingWebserviceSoapBody {
    private String methodName;
    private Hashtable<String, Object> params;

    public SwingWebserviceSoapBody(String methodName, Hashtable<String, Object> params) {
        this.methodName = methodName;
        this.params = params;
    }

    /**
     * The request XML. The parameter order is the table's, which the server does not rely on.
     */
    @Override
    public String toString() {
        StringBuilder sbBody = new StringBuilder();
        sbBody.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sbBody.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
        sbBody.append("<soap:Body>");
        sbBody.append("<").append(methodName).append(" xmlns=\"").append(SwingWebserviceClient.XML_NAMESPACE).append("\">");
        if (params != null) {
            Enumeration<String> keys = params.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                sbBody.append("<").append(key).append(">");
                sbBody.append(String.valueOf(params.get(key)));
                sbBody.append("</").append(key).append(">");
            }
        }
        sbBody.append("</").append(methodName).append(">");
        sbBody.append("</soap:Body>");
        sbBody.append("</soap:Envelope>");
        return sbBody.toString();
    }
}
