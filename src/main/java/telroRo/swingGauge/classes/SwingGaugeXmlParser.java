/*
 * A SAX handler that fills a SwingGaugeConfig from XML text. parseXmlData feeds the string's bytes
 * to the inherited xmlParser with this object as handler. startElement acts on Common and Config
 * elements only while inside a Gauge element, and endElement closes that scope. Any exception
 * during parsing is printed and reported as false.
 */
package telroRo.swingGauge.classes;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

public class SwingGaugeXmlParser extends SwingControlXmlParser {

    private boolean isXmlGaugeConfig;
    private String xmlData;
    private SwingGaugeConfig gaugeConfig;
    private DefaultHandler xmlHandler;

    public SwingGaugeXmlParser(String xmlData, SwingGaugeConfig gaugeConfig) {

        super(xmlData);
        this.xmlData = xmlData;
        this.gaugeConfig = gaugeConfig;
        // The handler is this instance, so the overridden startElement and endElement below
        // receive the parse events.
        this.xmlHandler = this;
    }

    public boolean parseXmlData() {

        // getBytes uses the platform default charset, and try-with-resources closes the stream on
        // success and on failure.
        try (InputStream stream = new ByteArrayInputStream(this.xmlData.getBytes())) {
            xmlParser.parse(stream, this.xmlHandler);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attributes) throws SAXException {

        // The flag scopes parsing. Common and Config elements outside a Gauge element are ignored,
        // and a Gauge nested inside one is treated like any other element.
        if (!this.isXmlGaugeConfig && localName.contentEquals("Gauge")) {

            this.isXmlGaugeConfig = true;
            gaugeConfig.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));
        }
        else if (this.isXmlGaugeConfig) {

            if (localName.contentEquals("Common")) {
                parseCommonSectionWithAttributes(attributes, gaugeConfig);
            }
            else if (localName.contentEquals("Config")) {
                this.parseConfigSection(attributes);
            }
        }
    }

    public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException {

        // Resetting the flag makes Config elements after the closing Gauge tag ignored.
        if (this.isXmlGaugeConfig && localName.contentEquals("Gauge")) {
            this.isXmlGaugeConfig = false;
        }
    }

    /**
     * Every call overwrites all six values. A missing attribute gives null from getValue, so a
     * second Config element without rangesQuery clears the query set by the first.
     */
    private void parseConfigSection(Attributes attributes) {

        gaugeConfig.setIndicatorTextColor(SwingConvert.stringToUIColor(attributes.getValue("textIndicatorColor")));
        gaugeConfig.setIndicatorColor(SwingConvert.stringToUIColor(attributes.getValue("indicatorColor")));
        gaugeConfig.setRangesQuery(attributes.getValue("rangesQuery"));
        gaugeConfig.setValueFieldName(attributes.getValue("valueFieldName"));
        gaugeConfig.setColorFieldName(attributes.getValue("colorFieldName"));
        gaugeConfig.setIndicatorValue(attributes.getValue("indicatorValue"));
    }
}
