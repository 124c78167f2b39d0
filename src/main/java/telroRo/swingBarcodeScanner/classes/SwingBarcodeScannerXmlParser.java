/*
 * Fills a SwingBarcodeScannerConfig from an XML string through SAX callbacks. parseXmlData feeds
 * the string to the parser inherited from SwingControlXmlParser, with this object as handler.
 * startElement only acts once a BarcodeScanner element has opened: it reads modelVersion there,
 * then hands Common attributes to the shared parsing and Config attributes to parseConfigSection.
 * endElement closes that window again.
 */
package telroRo.swingBarcodeScanner.classes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

public class SwingBarcodeScannerXmlParser extends SwingControlXmlParser
{
    // We need right config instances
    private SwingBarcodeScannerConfig barcodeScannerConfig;

    // private members
    private String xmlData;
    private DefaultHandler xmlHandler;
    /**
     * True only between the start and end of a BarcodeScanner element, so Common or Config
     * elements outside it are ignored.
     */
    private boolean isXmlBarcodeScannerConfig;

    public SwingBarcodeScannerXmlParser(String xmlData,SwingBarcodeScannerConfig barcodeScannerConfig)
    {
        super(xmlData);
        this.xmlData=xmlData;
        this.barcodeScannerConfig=barcodeScannerConfig;
        // The handler is this object, so the startElement and endElement overrides receive the SAX
        // events.
        this.xmlHandler = this;
    }

    public boolean parseXmlData()
    {
        // With no parser from the superclass, nothing is parsed and the config keeps its current
        // values.
        if (null == this.xmlParser)
        {
            return false;
        }
        // Init stream to parse
        InputStream stream = null;
        try
        {
            // Parse the xml
            stream = new ByteArrayInputStream(xmlData.getBytes());
            this.xmlParser.parse(stream, this.xmlHandler);

            // Values were already written into the config during the callbacks, so true only means
            // no exception was thrown.
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Values set before the failure stay in the config.
            return false;
        }
        finally
        {
            try
            {
                if( stream != null )stream.close();
            }
            catch (IOException exc)
            {
                exc.getMessage();
            }
        }
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
    {
        // A BarcodeScanner nested inside an open one is not re-read: the flag is already set, so
        // it falls to the branch below and matches neither Common nor Config.
        if(!this.isXmlBarcodeScannerConfig && "BarcodeScanner".equals(localName))
        {
            this.isXmlBarcodeScannerConfig =true;
            // Init global values
            this.barcodeScannerConfig.setModelVersion(SwingConvert.stringToInteger(atts.getValue("modelVersion")));
        }
        else if(this.isXmlBarcodeScannerConfig)
        {
            if ("Common".equals(localName))
            {
                // Init Common Values
                this.parseCommonSectionWithAttributes(atts, this.barcodeScannerConfig);
            }
            else if ("Config".equals(localName))
            {
                // Init Configuration Values
                this.parseConfigSection(atts);
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException
    {
        if (this.isXmlBarcodeScannerConfig && "BarcodeScanner".equals(localName))
        {
            this.isXmlBarcodeScannerConfig =false;
        }
    }

    private void parseConfigSection(Attributes atts)
    {
        this.barcodeScannerConfig.setImageCode(atts.getValue("imageCode"));
        this.barcodeScannerConfig.setModel(SwingConvert.stringToInteger(atts.getValue("model")));
        this.barcodeScannerConfig.setShowLastScanResult(SwingConvert.stringToBoolean(atts.getValue("showLastScanResult")));
        this.barcodeScannerConfig.setAllowManualInput(SwingConvert.stringToBoolean(atts.getValue("allowManualInput")));
    }
}
