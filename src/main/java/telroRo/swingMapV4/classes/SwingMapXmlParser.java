/*
 * SAX handler that turns a maps XML configuration string into a SwingMapConfig. parseXmlData
 * creates a fresh config and runs the inherited xmlParser over the string with this object as
 * handler. startElement ignores everything until a Maps element opens. Inside it, Common goes to
 * the inherited common-section parser, Config sets map options, each Serie becomes a
 * SwingMapSerie, and a SerieTheme nested in a Serie becomes a SwingMapSerieTheme; all of these
 * land in the config. The boolean flags track the enclosing element across callbacks, and
 * endElement clears them as the elements close.
 */
package telroRo.swingMapV4.classes;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

public class SwingMapXmlParser extends SwingControlXmlParser
{
    /**
     * Raw XML kept so parseXmlData can build its input stream from it.
     */
    private String xmlData;
    private boolean isXmlMapsConfig; // indice que l'on parse la section MapsConfig
    private boolean isXmlSerie; // indice que l'on parse une section SerieLayer.
    private boolean isXmlSerieTheme; // indice que l'on parse une section SerieTheme.
    /**
     * Created anew by parseXmlData, so the callbacks below must only run through that method.
     */
    private SwingMapConfig mapsConfig; // <Config .....> (config de la base)

    // Constructeur
    public SwingMapXmlParser(String aXmlData) {
        super(aXmlData);
        this.xmlData = aXmlData;
    }

    /**
     * Each call replaces mapsConfig, so a reused parser returns a separate config every time. Null
     * is returned when there is no underlying parser or when parsing throws; in that case a partly
     * filled config is dropped.
     */
    public SwingMapConfig parseXmlData() {
        mapsConfig = new SwingMapConfig();
        
        if (xmlParser == null)
            return null;
        
        InputStream stream = null;
        try {
            // getBytes encodes with the platform default charset.
            stream = new ByteArrayInputStream(xmlData.getBytes());
            // The parse calls back startElement and endElement on this object, and they write into
            // mapsConfig.
            xmlParser.parse(stream, this);
            return mapsConfig;
        } catch (Exception ex) {
            Log.e("SwingMobile", "[SwingDirectionsResponseXmlParser]{parseXmlData}", ex);
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    Log.e("SwingMobile", "[SwingDirectionsResponseXmlParser]{parseXmlData}", ex);
                }
            }
        }
    }


    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        // The map type is first taken from modelVersion. A nested Config element sets mapType
        // again later, so when both are present the Config value wins.
        if (!isXmlMapsConfig && "Maps".equals(localName)) {
            isXmlMapsConfig = true;
            mapsConfig.setMapType(SwingConvert.stringToMapType(attributes.getValue("modelVersion")));
        } else if (isXmlMapsConfig) {
            if ("Common".equals(localName)) { // on traite d'abord la partie de base Common
                parseCommonSectionWithAttributes(attributes, mapsConfig);
            } else if ("Config".equals(localName)) {
                parseConfigSection(attributes);
            } else if ("Serie".equals(localName)) {
                isXmlSerie = true;
                parseSerieSection(attributes);
            } else if (isXmlSerie) {
                if ("SerieTheme".equals(localName)) {
                    isXmlSerieTheme = true;
                    parseSerieThemeSection(attributes);
                }
            }
        }
    }

    /**
     * Each flag is cleared only when its own element closes. A closing SerieTheme leaves
     * isXmlSerie set, so it falls through to the last branch.
     */
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (isXmlMapsConfig && "Maps".equals(localName)) {
            this.isXmlMapsConfig = false;
        } else if (isXmlSerie && "Serie".equals(localName)) {
            this.isXmlSerie = false;
        } else if (isXmlSerieTheme && "SerieTheme".equals(localName)) {
            this.isXmlSerieTheme = false;
        }
    }
    
// Privates -----------------------------------------------------------------------------

    private void parseConfigSection(Attributes attributes) {
        mapsConfig.setMapType(SwingConvert.stringToMapType(attributes.getValue("mapType")));
        mapsConfig.setZoomEnabled(SwingConvert.stringToBoolean(attributes.getValue("zoomEnabled")));
        mapsConfig.setScrollEnabled(SwingConvert.stringToBoolean(attributes.getValue("scrollEnabled")));
        String strTrackingEnabled = attributes.getValue("trackingEnabled"); // Si cet attributes n'existe pas,
        // on initialise le tracking à VRAI
        mapsConfig.setTrackingEnabled(
            strTrackingEnabled == null ? true : SwingConvert.stringToBoolean(strTrackingEnabled)
        );
        // The two attributes are combined into one LatLng used as the initial map position.
        double latitude = SwingConvert.stringToDouble(attributes.getValue("initialLatitude"));
        double longitude = SwingConvert.stringToDouble(attributes.getValue("initialLongitude"));
        mapsConfig.setInitialLoc(new LatLng(latitude, longitude));
        mapsConfig.setInitialAddress(attributes.getValue("initialAddress"));
        mapsConfig.setInitialZoomLevel(SwingConvert.stringToInteger(attributes.getValue("initialZoomLevel")));
        mapsConfig.setRouteOriginImageCode(attributes.getValue("routeOriginImageCode"));
        mapsConfig.setRouteDestinationImageCode(attributes.getValue("routeDestinationImageCode"));
    }

    private void parseSerieSection(Attributes attributes) {
        SwingMapSerie serieLayer = new SwingMapSerie();
        serieLayer.setCodeSerie(attributes.getValue("code"));
        serieLayer.setQuery(attributes.getValue("query"));
        serieLayer.setShowSerieOnLoad(SwingConvert.stringToBoolean(attributes.getValue("showOnLoad")));
        serieLayer.setDisableClustering(SwingConvert.stringToBoolean(attributes.getValue("disableClustering")));
        serieLayer.setFieldPrimaryKey(attributes.getValue("fieldPrimaryKey"));
        serieLayer.setFieldLatitude(attributes.getValue("fieldLatitude"));
        serieLayer.setFieldLongitude(attributes.getValue("fieldLongitude"));
        serieLayer.setTitle(attributes.getValue("title"));
        serieLayer.setSubtitle(attributes.getValue("subtitle"));
        serieLayer.setPinLabel(attributes.getValue("pinLabel"));
        serieLayer.setCodeIcon(attributes.getValue("codeIcon"));
        serieLayer.setCodeDynamicImage(attributes.getValue("dynamicImageCode"));
        serieLayer.setUseFunction(SwingConvert.stringToBoolean(attributes.getValue("useFunction")));
        serieLayer.setCodeConfFunction(attributes.getValue("codeConfFunction"));
        // Series are appended in document order.
        mapsConfig.addSerie(serieLayer); // SwingMapConfig -> on ajoute la série parsée pour l'ajouter en part d'enfant
    }

    private void parseSerieThemeSection(Attributes attributes) {
        SwingMapSerieTheme serieTheme = new SwingMapSerieTheme();
        serieTheme.setSerieThemeName(attributes.getValue("serieThemeName"));
        serieTheme.setLeftImageCode(attributes.getValue("leftImageCode"));
        serieTheme.setRightImageCode(attributes.getValue("rightImageCode"));
        serieTheme.setFieldName(attributes.getValue("fieldName"));
        serieTheme.setOperatorType(SwingConvert.stringToComparisonOperatorType(attributes.getValue("operatorType")));
        serieTheme.setActivationValue(attributes.getValue("activationValue"));
        // The theme goes to the config, not to the SwingMapSerie created for the enclosing Serie
        // element; this parser keeps no reference to that series.
        mapsConfig.addSerieTheme(serieTheme);
    }
}
