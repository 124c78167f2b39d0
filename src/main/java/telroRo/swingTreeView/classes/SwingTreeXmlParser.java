/*
 * Reads tree settings from XML text into a new SwingTreeConfig. parseXmlData wraps the text in a
 * byte stream and hands it to the inherited xmlParser, with this object as the SAX handler, so the
 * parser calls back into startElement and endElement. Those callbacks share the isXmlTree flag:
 * the first Tree element sets it and records modelVersion, a Config element met while it is set
 * has its attributes copied into treeConfig, and the closing Tree clears it. The filled config is
 * returned, or null when there is no parser or parsing fails.
 */
package telroRo.swingTreeView.classes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUtils.SwingConvert;

public class SwingTreeXmlParser extends SwingControlXmlParser
{
    /*String*/
    private String xmlData;

    /*Configuration*/
    private SwingTreeConfig treeConfig;

    /*Translator Object*/
    private SwingTranslator translator;

    /*Default Handler*/
    private DefaultHandler xmlHandler;

    /*Boolean*/
    private boolean isXmlTree;

    /*Constructor*/
    public SwingTreeXmlParser(String data, SwingTranslator translate)
    {
        /*Parent*/
        super(data);

        // The raw text is kept so that parseXmlData can build its stream from it on each call.
        this.xmlData = data;
        this.translator = translate;

        // This assignment compiles only because the parent type is a DefaultHandler; passing it to
        // the parser routes element callbacks to the overrides below.
        this.xmlHandler = this;
    }

    /*Method... parse xml data*/
    public SwingTreeConfig parseXmlData()
    {
        /*Check Parser*/
        if(this.xmlParser == null)
            return null;

        /*Vars*/
        InputStream stream = null;

        // A fresh config is made on every call, so settings from an earlier parse are not carried
        // over.
        try
        {
            /*Create Object*/
            this.treeConfig = new SwingTreeConfig(this.translator);

            /*Create Input Stream*/
            stream = new ByteArrayInputStream(this.xmlData.getBytes());

            /*Parse Data*/
            this.xmlParser.parse(stream, this.xmlHandler);

            /*Return Initialized Configuration*/
            return this.treeConfig;
        }
        catch (Exception exc)
        {
            // Any parse or conversion failure is only printed, and control falls through to the
            // null return below.
            exc.printStackTrace();
        }
        finally
        {
            /*close stream*/
            if(stream != null)
            {
                try
                {
                    // An IOException from close is swallowed, so it never replaces the config
                    // being returned.
                    stream.close();
                }
                catch (IOException exc) {exc.getMessage();}
            }
        }

        return null;
    }

    /**
     * Config is read only after a Tree start has set the flag; a second Tree while the flag is set
     * falls to the Config check and is ignored.
     */
    @Override
    /*Method... start element: opens the Tree section or parses its Config section*/
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException
    {
        /*Tree*/
        if(!this.isXmlTree && localName.contentEquals("Tree"))
        {
            /*Update flag*/
            this.isXmlTree = true;

            /*Model Version*/
            String modelVersion = attributes.getValue("modelVersion");

            /*Set Model Version*/
            this.treeConfig.setModelVersion(SwingConvert.stringToInteger(modelVersion));
        }

        /*Config*/
        else if(this.isXmlTree && localName.contentEquals("Config"))
            this.parseConfigSection(attributes);
    }

    /**
     * Clearing the flag means Config elements after the Tree closes are ignored.
     */
    @Override
    /*Method... end element*/
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        /*Tree*/
        if(this.isXmlTree && localName.contentEquals("Tree"))
            this.isXmlTree = false;
    }

    /*Method... parse raw config section data from the attributes of the Config element*/
    private void parseConfigSection(Attributes attributes)
    {
        // Boolean attributes are converted with false passed as the second argument to
        // stringToBoolean.
        this.treeConfig.setActivateDragAndDrop(SwingConvert.stringToBoolean(attributes.getValue("activateDragAndDrop"), false));
        this.treeConfig.setNoAutoload(SwingConvert.stringToBoolean(attributes.getValue("noAutoload"), false));
        this.treeConfig.setMainSort(SwingConvert.stringToTreeSort(attributes.getValue("mainSort")));

        // The isExpanded attribute feeds the expanded-by-default setting.
        this.treeConfig.setExpandedByDefault(SwingConvert.stringToBoolean(attributes.getValue("isExpanded"), false));
        this.treeConfig.setAllowMultiSelection(SwingConvert.stringToBoolean(attributes.getValue("allowMultiSelection"), false));

        this.treeConfig.setNodeQuery(attributes.getValue("nodeQuery"));
        this.treeConfig.setNodePrimaryFieldName(attributes.getValue("nodePrimaryFieldName"));
        this.treeConfig.setNodeParentFieldName(attributes.getValue("nodeParentFieldName"));
        this.treeConfig.setNodeIconFieldName(attributes.getValue("nodeIconFieldName"));
        this.treeConfig.setNodeTranslatorDefinition(attributes.getValue("nodeTranslatorDefinition"));

        // Leaf settings come from attributes prefixed content, not leaf; for example, contentQuery
        // sets the leaf query.
        this.treeConfig.setLeafQuery(attributes.getValue("contentQuery"));
        this.treeConfig.setLeafPrimaryFieldName(attributes.getValue("contentPrimaryFieldName"));
        this.treeConfig.setLeafParentFieldName(attributes.getValue("contentParentFieldName"));
        this.treeConfig.setLeafIconFieldName(attributes.getValue("contentIconFieldName"));
        this.treeConfig.setLeafTranslatorDefinition(attributes.getValue("contentTranslatorDefinition"));
    }
}
