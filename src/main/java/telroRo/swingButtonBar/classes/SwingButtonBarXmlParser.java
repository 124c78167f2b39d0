/*
 * Reads button bar XML into a SwingButtonBarConfig with SAX. parseXmlData feeds the stored
 * string's bytes to the inherited xmlParser, with this object as handler. startElement and
 * endElement then fill buttonBarConfig: handling starts at a ButtonBar element and stops at its
 * end, and inside it Common, Config and Item elements are dispatched. The config is returned on
 * success, and null when there is no parser or parsing throws.
 */
package telroRo.swingButtonBar.classes;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

//----------------------------------------------------------------------
public class SwingButtonBarXmlParser extends SwingControlXmlParser {

   /**
    * True between the start and end of a ButtonBar element; elements outside that range are
    * ignored.
    */
   private boolean isXmlButtonBarConfig;
   private String xmlData;
   private DefaultHandler xmlHandler;
   private SwingButtonBarConfig buttonBarConfig;

   //----------------------------------------------------------------------
   public SwingButtonBarXmlParser( String xmlString, Context context ) {

      super( xmlString );
      xmlData = xmlString;
      buttonBarConfig = new SwingButtonBarConfig( context );
      // The handler is this object itself, so the callbacks below receive the events.
      xmlHandler = this;
   }

   //----------------------------------------------------------------------
   public SwingButtonBarConfig parseXmlData() throws IOException {

      // xmlParser comes from the superclass; without it nothing can be parsed.
      if ( xmlParser == null )
         return null;

      InputStream is = null;

      try {

         is = new ByteArrayInputStream( xmlData.getBytes() );
         // getBytes uses the platform default charset to encode the string.
         xmlParser.parse( is, xmlHandler );

         // return parsed button bar configuration
         return this.buttonBarConfig;
      }
      catch (Exception e) {
         // Any parse error is printed and swallowed, so the method falls through and returns null.
         e.printStackTrace();
      } finally {
         // The stream is closed on every path, including after a return or an exception.
         if ( is != null )
            is.close();
      }

      return null;
   }

   @Override
   public void startElement( String namespaceURI, String localName, String qName, Attributes attributes ) throws SAXException {

      // Only the first ButtonBar start sets modelVersion; a second ButtonBar start while inside
      // falls to the else branch and matches none of the sections.
      if ( !isXmlButtonBarConfig && localName.contentEquals( "ButtonBar" ) ) {
         isXmlButtonBarConfig = true;
         buttonBarConfig.setModelVersion( SwingConvert.stringToInteger( attributes.getValue( "modelVersion" ) ) );
      }
      else {
         if ( isXmlButtonBarConfig ) {

            // Each Item element appends one item, so items end up in document order.
            if ( localName.contentEquals( "Common" ) )
               parseCommonSectionWithAttributes( attributes, buttonBarConfig );
            else if ( localName.contentEquals( "Config" ) )
               parseConfigSection( attributes );
            else if ( localName.contentEquals( "Item" ) )
               parseItemSection( attributes );
         }
      }
   }

   @Override
   public void endElement( String namespaceURI, String localName, String qName ) throws SAXException {

      // After ButtonBar ends, later elements are ignored until another ButtonBar starts.
      if ( isXmlButtonBarConfig && localName.contentEquals( "ButtonBar" ) )
         isXmlButtonBarConfig = false;
   }

   //----------------------------------------------------------------------
   private void parseConfigSection( Attributes attributes ) {

      buttonBarConfig.parseSectionAttributes( attributes );
   }

   //----------------------------------------------------------------------
   private void parseItemSection( Attributes attributes ) {

      // A missing attribute leaves the matching item field null.
      SwingButtonBarItem item = new SwingButtonBarItem();
      item.setCode( attributes.getValue( "code" ) );
      item.setImageCode( attributes.getValue( "imageCode" ) );
      item.setText( attributes.getValue( "text" ) );
      item.setBadge( attributes.getValue( "badge" ) );

      buttonBarConfig.addItem( item );
   }
}
