/*
 * Turns report-layout XML into a SwingReportDefinition by running a SAX parse with this object as
 * the handler. The constructor builds a namespace-aware SAXParser once. parseXmlData creates a
 * fresh definition, feeds the stored string through that parser and returns the filled definition,
 * or null when the parser is missing or parsing throws. startElement opens the Etat, Section and
 * Element levels and raises one boolean flag per leaf tag, characters gathers that tag's text, and
 * endElement hands the text to charactersCommitValue, which stores it in the field picked by the
 * raised flag before the flag is cleared. Elements attach to the most recent Section, and defaults
 * for alignment, zoom, stroke width and data source are applied when each Element closes.
 */
package oblaVex.swingReport;

import android.util.Log;
import android.view.Gravity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingReport.SwingReportEnum.SwingReportDataSourceType;
import oblaVex.swingReport.SwingReportEnum.SwingReportElementType;
import oblaVex.swingReport.SwingReportEnum.SwingReportImageResizingMode;
import oblaVex.swingReport.SwingReportEnum.SwingReportSectionType;
import oblaVex.swingUtils.SwingConvert;

/**
 * This class parses report XML data and fills a SwingReportDefinition.
 */
public class SwingReportXmlParser extends DefaultHandler {

    /**
     * Built once by initInternalParser; it stays null when the factory fails, and parseXmlData
     * then returns null instead of parsing.
     */
    private SAXParser xmlParser;
    /**
     * Text of the most recently opened tag. Every start tag replaces it and every end tag sets it
     * to null, so text is committed only for tags that contain no child elements; a parent's text
     * is dropped once a child opens.
     */
    private StringBuilder parsedElementValue;
    /**
     * Font attributes held from a Font or GlobalFont start tag until its end tag copies them into
     * the element or the report.
     */
    private String otherFontName;
    private float fontSize;
    /**
     * Gate for the whole parse: startElement ignores every tag until an Etat tag opens, and
     * endElement clears it when Etat closes.
     */
    private boolean isXmlEtat;
    /**
     * Set after a Section start so Element tags are accepted; an Element outside a Section is not
     * created.
     */
    private boolean isXmlSection;
    /**
     * Besides marking an open Element, this decides in charactersCommitValue whether ForeColor and
     * ForeColorName go to the element or to the report's global font.
     */
    private boolean isXmlElement;
    /**
     * Collected from empty Bold, Italic and Underline tags, copied into the element when Font
     * closes, then reset so the next Font starts plain.
     */
    private boolean fontBold;
    private boolean fontItalic;
    private boolean fontUnderline;
    /**
     * True once a ContentAlignment tag opens inside the current Element; at the Element end it
     * stops the Image default from overriding the explicit alignment.
     */
    private boolean contentAlignmentDetermined;
    /**
     * Each isXml flag below is raised by its start tag and lowered by its end tag;
     * charactersCommitValue tests them in a fixed order and commits the text to the first raised
     * one.
     */
    private boolean isXmlForeColor;
    private boolean isXmlForeColorName;
    private boolean isXmlBackColor;
    private boolean isXmlBackColorName;
    private boolean isXmlPenWidth;
    private boolean isXmlPenColor;
    private boolean isXmlPenColorName;
    private boolean isXmlContentAlignment;
    private boolean isXmlTexte;
    private boolean isXmlFormatCasse;
    private boolean isXmlFormatDate;
    private boolean isXmlFormatNombre;
    private boolean isXmlFormatText;
    private boolean isXmlPenDashStyle;
    private boolean isXmlTabulation;
    private boolean isXmlZoomImage;
    private boolean isXmlForme;
    private boolean isXmlFillingColor;
    private boolean isXmlFillingColorName;
    private boolean isXmlRoundness;
    private boolean isXmlType;
    private boolean isXmlLineCap;
    /**
     * Flags whose text lands in the element's ForYes/ForNo texts, fill colors, fill color names
     * and resource IDs.
     */
    private boolean isXmlTexteTrue;
    private boolean isXmlTexteFalse;
    private boolean isXmlFillingColorTrue;
    private boolean isXmlFillingColorTrueName;
    private boolean isXmlFillingColorFalse;
    private boolean isXmlFillingColorFalseName;
    private boolean isXmlRessourceIDTrue;
    private boolean isXmlRessourceIDFalse;
    /**
     * Flags for the barcode type and the QR code and PDF417 settings, each stored as a raw string.
     */
    private boolean isXmlBarCodeType;
    private boolean isXmlQRCodeVersion;
    private boolean isXmlQRCodeEncoding;
    private boolean isXmlQRCodeErrorCorrect;
    private boolean isXmlPDF417Lines;
    private boolean isXmlPDF417Columns;
    private boolean isXmlPDF417ErrorCorrect;
    /**
     * Flags for data binding: table, field, value ID, activation, specific processing, query list,
     * queries and resource; several of them also set the element's data source type.
     */
    private boolean isXmlTable;
    private boolean isXmlChamp;
    private boolean isXmlValeurID;
    private boolean isXmlActivation;
    private boolean isXmlActivationSQLite;
    private boolean isXmlTraitementSpecifique;
    private boolean isXmlRequeteListe;
    private boolean isXmlRequete;
    private boolean isXmlRequeteSQLite;
    private boolean isXmlRessource;
    private boolean isXmlChartType;
    private String xmlData;//xml data for parsing
    private SwingReportDefinition reportDefinition;//current report definition
    private SwingReportSectionDefinition currentSectionDefinition;//Report Section Definition currently set in Parsing.
    /**
     * The last Element opened; it is not cleared when the Element closes, so later element-level
     * tags still write into it.
     */
    private SwingReportElementDefinition currentElementDefinition;//Report Element Definition currently set in Parsing.

    //region ========== INIT ==========

    /**
     * Default class constructor
     */
    public SwingReportXmlParser(String xmlData) {
        // Save the received XML data
        this.xmlData = xmlData;

        // Reset reportDefinition
        reportDefinition = null;

        // Instantiate the internal XML parser
        initInternalParser();
    }

    /**
     * Initialize internal XML parser (SAX Parser)
     */
    private void initInternalParser() {
        // Both checked exceptions are only logged, leaving xmlParser null so a later parse fails
        // softly with a null result.
        try {
            // Creating an XML parser from SAXParserFactory and SAXParser.
            SAXParserFactory xmlParserFactory = SAXParserFactory.newInstance();
            // Without namespace awareness SAX may pass an empty localName, and none of the tag
            // comparisons in the callbacks would match.
            xmlParserFactory.setNamespaceAware(true); // the handler matches on localName
            xmlParser = xmlParserFactory.newSAXParser();
        } catch (ParserConfigurationException e) {
            Log.e("SwingMobile", "[SwingReportXmlParser]{@Constructor}", e);
        } catch (SAXException e) {
            Log.e("SwingMobile", "[SwingReportXmlParser]{@Constructor}", e);
        }
    }

    /**
     * Process the report XML data contained in xmlData variable and stored it in a SwingReportDefinition object.
     *
     * @return A SwingReportDefinition object stuffed with data from the report XML data.
     */
    public SwingReportDefinition parseXmlData() {
        // A fresh definition on each call keeps results of repeated calls apart; the callbacks
        // fill this field while parse runs.
        reportDefinition = new SwingReportDefinition();

        // The parser is missing only when initInternalParser failed; no parse is attempted then.
        if (xmlParser == null) {
            return null; // Security
        }

        // Parse the XML data received
        InputStream xmlBytesStream = null;
        try {
            // getBytes() encodes with the platform default charset, and the parser then reads
            // those bytes as an XML document.
            xmlBytesStream = new ByteArrayInputStream(xmlData.getBytes());
            // Passing this handler makes it both the content callback target and the entity
            // resolver; all callbacks run synchronously before parse returns.
            xmlParser.parse(xmlBytesStream, SwingReportXmlParser.this);
            // By this point endElement has applied every per-Section and per-Element default, so
            // the definition is complete.
            return reportDefinition;
        } catch (Exception e) {
            // Any failure, including malformed XML or an exception thrown inside a callback,
            // discards the partly filled definition and yields null.
            Log.e("SwingMobile", "[SwingReportXmlParser]{parseXmlData}", e);
            return null;
        } finally {
            // The stream is closed in every outcome, and a close failure is logged without
            // changing the returned value.
            if (xmlBytesStream != null) {
                try {
                    xmlBytesStream.close();
                } catch (IOException e) {
                    Log.e("SwingMobile", "[SwingReportXmlParser]{parseXmlData}", e);
                }
            }
        }
    }

    //endregion

    //region ========== XML Parsing ==========

    /**
     * External entities are never loaded; they resolve to empty content.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
        // Every external entity the document references reads as empty text, so the parser opens
        // no file or network source for it.
        return new InputSource(new StringReader(""));
    }

    /**
     * Called when a new Tag is encountered.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes atts) throws SAXException {
        // Parse section contenu value
        this.parsedElementValue = new StringBuilder();

        // Parse Etat section
        if (!isXmlEtat && localName.equals("Etat")) {
            // Only the first Etat is handled here; another Etat start while one is open falls into
            // the next branch and matches no tag.
            isXmlEtat = true;
            // Parse out specifics about the report section
            parseEtatSection(atts);
        } else if (isXmlEtat) {
            // Parse Section section
            if (localName.equals("Section")) {
                // Parse out specifics about the report section
                parseSectionSection(atts);

                // The flag is raised after parseSectionSection so currentSectionDefinition already
                // exists when the section's Element tags arrive.
                isXmlSection = true;
            } else if (isXmlSection && localName.equals("Element")) {
                // Parse out specifics about the report section element
                parseElementSection(atts);

                // Reset for each Element so the Image alignment default at the Element end
                // reflects only this element's tags.
                contentAlignmentDetermined = false;
                isXmlElement = true;
            } else if (localName.equals("GlobalFont") || localName.equals("Font")) {
                // The font name and size are read from attributes here and held in fields until
                // Font or GlobalFont closes.
                atts.getValue("fontFamily");
                otherFontName = atts.getValue("otherFontName");
                String fontSizeStr = atts.getValue("size");
                fontSize = SwingConvert.stringToFloat(fontSizeStr);
            } else if (localName.equals("Bold")) {
                // Bold, Italic and Underline carry no text; being present is enough, and
                // endElement for Font consumes the flags.
                fontBold = true;
            } else if (localName.equals("Italic")) {
                fontItalic = true;
            } else if (localName.equals("Underline")) {
                fontUnderline = true;
            } else if (localName.equals("Strikeout")) {
                // Strikeout is not handled
            } else if (localName.equals("ForeColor")) {
                isXmlForeColor = true;
            } else if (localName.equals("ForeColorName")) {
                isXmlForeColorName = true;
            } else if (localName.equals("BackColor")) {
                isXmlBackColor = true;
            } else if (localName.equals("BackColorName")) {
                isXmlBackColorName = true;
            } else if (localName.equals("PenWidth")) {
                isXmlPenWidth = true;
            } else if (localName.equals("PenColor")) {
                isXmlPenColor = true;
            } else if (localName.equals("PenColorName")) {
                isXmlPenColorName = true;
            } else if (localName.equals("PenDashStyle")) {
                isXmlPenDashStyle = true;
            } else if (localName.equals("ContentAlignment")) {
                // Recorded on the start tag, so even an empty ContentAlignment counts as explicit
                // for the Image default.
                contentAlignmentDetermined =  true;
                isXmlContentAlignment = true;
            } else if (localName.equals("Texte")) {
                isXmlTexte = true;
            } else if (localName.equals("FormatCasse")) {
                isXmlFormatCasse = true;
            } else if (localName.equals("FormatDate")) {
                isXmlFormatDate = true;
            } else if (localName.equals("FormatNombre")) {
                isXmlFormatNombre = true;
            } else if (localName.equals("FormatText")) {
                isXmlFormatText = true;
            } else if (localName.equals("NoWordWrap")) {
                // These empty tags write straight into currentElementDefinition and expect an
                // Element to have been opened earlier in the document.
                currentElementDefinition.setWordWrap(false);
            } else if (localName.equals("DirectionVerticalAsc")) {
                currentElementDefinition.setVerticalTextAscending(true);
            } else if (localName.equals("DirectionVerticalDesc")) {
                currentElementDefinition.setVerticalTextDescending(true);
            } else if (localName.equals("Tabulation")) {
                // Tabulation text is converted to a float gap when the tag closes, through
                // charactersCommitValue.
                isXmlTabulation = true;
            } else if (localName.equals("TailleAutoH")) {
                currentElementDefinition.setAutoWidth(true);
            } else if (localName.equals("TailleAutoV")) {
                currentElementDefinition.setAutoHeight(true);
            } else if (localName.equals("ZoomImage")) {
                isXmlZoomImage = true;
            } else if (localName.equals("Forme")) {
                isXmlForme = true;
            } else if (localName.equals("FillingColor")) {
                isXmlFillingColor = true;
            } else if (localName.equals("FillingColorName")) {
                isXmlFillingColorName = true;
            } else if (localName.equals("Roundness")) {
                isXmlRoundness = true;
            } else if (localName.equals("Type")) {
                isXmlType = true;
            } else if (localName.equals("LineCap")) {
                isXmlLineCap = true;
            } else if (localName.equals("TexteTrue")) {
                isXmlTexteTrue = true;
            } else if (localName.equals("TexteFalse")) {
                isXmlTexteFalse = true;
            } else if (localName.equals("FillingColorTrue")) {
                isXmlFillingColorTrue = true;
            } else if (localName.equals("FillingColorTrueName")) {
                isXmlFillingColorTrueName = true;
            } else if (localName.equals("FillingColorFalse")) {
                isXmlFillingColorFalse = true;
            } else if (localName.equals("FillingColorFalseName")) {
                isXmlFillingColorFalseName = true;
            } else if (localName.equals("RessourceIDTrue")) {
                isXmlRessourceIDTrue = true;
            } else if (localName.equals("RessourceIDFalse")) {
                isXmlRessourceIDFalse = true;
            } else if (localName.equals("BarCodeType")) {
                isXmlBarCodeType = true;
            } else if (localName.equals("QRCodeVersion")) {
                isXmlQRCodeVersion = true;
            } else if (localName.equals("QRCodeEncoding")) {
                isXmlQRCodeEncoding = true;
            } else if (localName.equals("QRCodeErrorCorrect")) {
                isXmlQRCodeErrorCorrect = true;
            } else if (localName.equals("PDF417Lines")) {
                isXmlPDF417Lines = true;
            } else if (localName.equals("PDF417Columns")) {
                isXmlPDF417Columns = true;
            } else if (localName.equals("PDF417ErrorCorrect")) {
                isXmlPDF417ErrorCorrect = true;
            } else if (localName.equals("Table")) {
                isXmlTable = true;
            } else if (localName.equals("Champ")) {
                isXmlChamp = true;
            } else if (localName.equals("ValeurID")) {
                isXmlValeurID = true;
            } else if (localName.equals("Activation")) {
                isXmlActivation = true;
            } else if (localName.equals("ActivationSQLite")) {
                isXmlActivationSQLite = true;
            } else if (localName.equals("TraitementSpecifique")) {
                isXmlTraitementSpecifique = true;
            } else if (localName.equals("RequeteListe")) {
                isXmlRequeteListe = true;
            } else if (localName.equals("Requete")) {
                isXmlRequete = true;
            } else if (localName.equals("RequeteSQLite")) {
                isXmlRequeteSQLite = true;
            } else if (localName.equals("Ressource")) {
                isXmlRessource = true;
            } else if (localName.equals("ChartType")) {
                isXmlChartType = true;
            }
            else if (localName.equals("Lines")) {
                // Lines carries its settings as attributes, so they are applied at once instead of
                // waiting for tag text; the color goes through stringToUIColor.
                currentElementDefinition.setHorizontalLineStyle(atts.getValue("horizontal"));
                currentElementDefinition.setVerticalLineStyle(atts.getValue("vertical"));
                // Parse out color
                String colorStr = atts.getValue("color");
                Integer value = stringToUIColor(colorStr);
                currentElementDefinition.setLineColor(value);
                currentElementDefinition.setLineColorName(atts.getValue("colorName"));
            }
            else if (localName.equals("Legend")) {
                // Legend attributes are stored as raw strings for the axes.
                currentElementDefinition.setxAxisLegend(atts.getValue("xAxis"));
                currentElementDefinition.setyAxisLegend(atts.getValue("yAxis"));
            }
            else if (localName.equals("Data")) {
                // Data attributes give the element its queries and the field names and y-axis
                // bounds it reads, all as raw strings.
                currentElementDefinition.setQuery(atts.getValue("query"));
                currentElementDefinition.setSqliteQuery(atts.getValue("querySQLite"));
                currentElementDefinition.setxValueFieldName(atts.getValue("xValueFieldName"));
                currentElementDefinition.setyValueFieldName(atts.getValue("yValueFieldName"));
                currentElementDefinition.setColorFieldName(atts.getValue("colorFieldName"));
                currentElementDefinition.setPointTextFieldName(atts.getValue("pointTextFieldName"));
                currentElementDefinition.setyAxisMin(atts.getValue("yAxisMin"));
                currentElementDefinition.setyAxisMax(atts.getValue("yAxisMax"));
                currentElementDefinition.setyAxisStep(atts.getValue("yAxisStep"));
            }
        }
    }

    /**
     * Called when the end fo a XML Tag is encountered
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Store Section content value
        charactersCommitValue();
        // Nulling the buffer drops any text between this end tag and the next start tag, such as
        // whitespace between sibling tags.
        this.parsedElementValue = null;

        // Get content and add it to the corresponding element
        if (isXmlEtat && localName.equals("Etat")) {
            // Closing Etat stops further tags from being handled, because startElement branches on
            // this flag.
            isXmlEtat = false;

        } else if (isXmlSection && localName.equals("Section")) {
            // Force sQLite SQL Query to section
            if (currentSectionDefinition.getSqliteQuery() != null && currentSectionDefinition.getSqliteQuery().length() > 0){
                // A non-empty SQLite query replaces the section query and its activation replaces
                // the activation, even when that activation is null. Example: requete="A" with
                // requeteSQLite="B" leaves query "B".
                currentSectionDefinition.setQuery(currentSectionDefinition.getSqliteQuery());
                currentSectionDefinition.setActivation(currentSectionDefinition.getSqliteActivation());
            }
            // Lowering the flag stops later Element tags from being accepted until the next
            // Section opens.
            isXmlSection = false;

        } else if (isXmlElement && localName.equals("Element")) {
            // Force sQLite SQL Query to element
            if (currentElementDefinition.getSqliteQuery() != null && currentElementDefinition.getSqliteQuery().length() > 0){
                // Same substitution as for sections, so an element's SQLite query and activation
                // win over the plain ones.
                currentElementDefinition.setQuery(currentElementDefinition.getSqliteQuery());
                currentElementDefinition.setActivation(currentElementDefinition.getSqliteActivation());
            }

            // If the section has a query and the element has a field name, configure it as SectionField
            if (currentSectionDefinition.getQuery() != null
                    && currentSectionDefinition.getQuery().length() > 0
                    && (currentElementDefinition.getTableName() == null || currentElementDefinition.getTableName().length() == 0)
                    && (currentElementDefinition.getFieldName() != null && currentElementDefinition.getFieldName().length() > 0)){
                // Runs after the SQLite substitution above so the section's final query decides.
                // Example: a section with a query and an element with Champ "Name" and no Table
                // becomes SectionField; with a Table it keeps the Field type set in
                // charactersCommitValue.
                currentElementDefinition.setDataSourceType(SwingReportDataSourceType.SectionField);
            }

            // Set default ContentAlignment and zoom mode for check
            if (currentElementDefinition.getType() == SwingReportElementType.Check){
                // Applied at the element end, so a Check ends up centered and stretched whatever
                // ContentAlignment or ZoomImage it declared.
                currentElementDefinition.setContentAlignment(Gravity.CENTER);
                currentElementDefinition.setZoomMode(SwingReportImageResizingMode.Stretch);
            }

            // Set default ContentAlignment for image if not defined
            if (currentElementDefinition.getType() == SwingReportElementType.Image && contentAlignmentDetermined == false){
                // Images with no ContentAlignment tag are centered; an explicit alignment is kept.
                currentElementDefinition.setContentAlignment(Gravity.CENTER);
            }
            // Cleared so the next Element starts without an explicit alignment.
            contentAlignmentDetermined = false;

            // Set default strokeWidth
            if (currentElementDefinition.getStrokeWidth() == -1){
                // A stroke width still reading -1 gets a default: 1 for Shape, Line and Check, 0
                // otherwise. Example: a Line without PenWidth draws with width 1, a Text element
                // with width 0.
                currentElementDefinition.setStrokeWidth((currentElementDefinition.getType() == SwingReportElementType.Shape || currentElementDefinition.getType() == SwingReportElementType.Line || currentElementDefinition.getType() == SwingReportElementType.Check) ? 1 : 0);
            }

            // Closing the element makes later ForeColor tags go to the report's global font again.
            isXmlElement = false;

        } else if (localName.equals("GlobalFont")) { // Parse Etat Global Font
            // Global font values are stored only when GlobalFont closes, after any nested
            // ForeColor has been committed. The report keeps no global style, so its flags are
            // reset for the first element Font.
            reportDefinition.setGlobalFontName(otherFontName);
            // The size comes from the GlobalFont start tag's size attribute through
            // SwingConvert.stringToFloat.
            reportDefinition.setGlobalFontSize(fontSize);
            fontBold = false;
            fontItalic = false;
            fontUnderline = false;
        } else if (localName.equals("Font")) { // Parse Element Font
            // Each style flag is copied and then cleared so a later Font without a Bold, Italic or
            // Underline tag does not inherit it.
            currentElementDefinition.setBold(fontBold);
            fontBold = false;
            currentElementDefinition.setItalic(fontItalic);
            fontItalic = false;
            currentElementDefinition.setUnderline(fontUnderline);
            fontUnderline = false;
            // Name and size come from the attributes of this Font's own start tag.
            currentElementDefinition.setFontName(otherFontName);
            currentElementDefinition.setFontSize(fontSize);

        } else if (localName.equals("ForeColor")) {
            // Each branch below only lowers its flag; the text was already committed at the top of
            // this method while the flag was still raised.
            isXmlForeColor = false;
        } else if (localName.equals("ForeColorName")) {
            isXmlForeColorName = false;
        } else if (localName.equals("BackColor")) {
            isXmlBackColor = false;
        } else if (localName.equals("BackColorName")) {
            isXmlBackColorName = false;
        } else if (localName.equals("PenWidth")) {
            isXmlPenWidth = false;
        } else if (localName.equals("PenColor")) {
            isXmlPenColor = false;
        } else if (localName.equals("PenColorName")) {
            isXmlPenColorName = false;
        } else if (localName.equals("PenDashStyle")) {
            isXmlPenDashStyle = false;
        } else if (localName.equals("ContentAlignment")) {
            isXmlContentAlignment = false;
        } else if (localName.equals("Texte")) {
            isXmlTexte = false;
        } else if (localName.equals("FormatCasse")) {
            isXmlFormatCasse = false;
        } else if (localName.equals("FormatDate")) {
            isXmlFormatDate = false;
        } else if (localName.equals("FormatNombre")) {
            isXmlFormatNombre = false;
        } else if (localName.equals("FormatText")) {
            isXmlFormatText = false;
        } else if (localName.equals("Tabulation")) {
            isXmlTabulation = false;
        } else if (localName.equals("ZoomImage")) {
            isXmlZoomImage = false;
        } else if (localName.equals("Forme")) {
            isXmlForme = false;
        } else if (localName.equals("FillingColor")) {
            isXmlFillingColor = false;
        } else if (localName.equals("FillingColorName")) {
            isXmlFillingColorName = false;
        } else if (localName.equals("Roundness")) {
            isXmlRoundness = false;
        } else if (localName.equals("Type")) {
            isXmlType = false;
        } else if (localName.equals("LineCap")) {
            isXmlLineCap = false;

        } else if (localName.equals("TexteTrue")) {
            isXmlTexteTrue = false;
        } else if (localName.equals("TexteFalse")) {
            isXmlTexteFalse = false;
        } else if (localName.equals("FillingColorTrue")) {
            isXmlFillingColorTrue = false;
        } else if (localName.equals("FillingColorTrueName")) {
            isXmlFillingColorTrueName = false;
        } else if (localName.equals("FillingColorFalse")) {
            isXmlFillingColorFalse = false;
        } else if (localName.equals("FillingColorFalseName")) {
            isXmlFillingColorFalseName = false;
        } else if (localName.equals("RessourceIDTrue")) {
            isXmlRessourceIDTrue = false;
        } else if (localName.equals("RessourceIDFalse")) {
            isXmlRessourceIDFalse = false;

        } else if (localName.equals("BarCodeType")) {
            isXmlBarCodeType = false;
        } else if (localName.equals("QRCodeVersion")) {
            isXmlQRCodeVersion = false;
        } else if (localName.equals("QRCodeEncoding")) {
            isXmlQRCodeEncoding = false;
        } else if (localName.equals("QRCodeErrorCorrect")) {
            isXmlQRCodeErrorCorrect = false;
        } else if (localName.equals("PDF417Lines")) {
            isXmlPDF417Lines = false;
        } else if (localName.equals("PDF417Columns")) {
            isXmlPDF417Columns = false;
        } else if (localName.equals("PDF417ErrorCorrect")) {
            isXmlPDF417ErrorCorrect = false;

        } else if (localName.equals("Table")) {
            isXmlTable = false;
        } else if (localName.equals("Champ")) {
            isXmlChamp = false;
        } else if (localName.equals("ValeurID")) {
            isXmlValeurID = false;
        } else if (localName.equals("Activation")) {
            isXmlActivation = false;
        } else if (localName.equals("ActivationSQLite")) {
            isXmlActivationSQLite = false;
        } else if (localName.equals("TraitementSpecifique")) {
            isXmlTraitementSpecifique = false;
        } else if (localName.equals("RequeteListe")) {
            isXmlRequeteListe = false;
        } else if (localName.equals("Requete")) {
            isXmlRequete = false;
        } else if (localName.equals("RequeteSQLite")) {
            isXmlRequeteSQLite = false;
        } else if (localName.equals("Ressource")) {
            isXmlRessource = false;
        } else if (localName.equals("ChartType")) {
            isXmlChartType = false;
        }
    }

    /**
     * Called when a chunk of data outside of a Tag is encountered.
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Security
        if (this.parsedElementValue == null)
            return;

        // Append data
        parsedElementValue.append(new String(ch).substring(start, start + length));
    }

    /**
     * Store the Section content value into the corresponding value.
     */
    private void charactersCommitValue() {
        // Security
        if (this.parsedElementValue == null)
            return;

        // ForeColor is the only value that can go to either target: inside an Element it colors
        // the element, elsewhere (such as within GlobalFont) the report's global font.
        if (isXmlForeColor) {
            if (isXmlElement) {
                currentElementDefinition.setForeColor(stringToUIColor(parsedElementValue.toString()));
            } else {
                reportDefinition.setGlobalFontForeColor(stringToUIColor(parsedElementValue.toString()));
            }
        } else if (isXmlForeColorName) {
            if (isXmlElement) {
                currentElementDefinition.setForeColorName(parsedElementValue.toString());
            } else {
                reportDefinition.setGlobalFontForeColorName(parsedElementValue.toString());
            }
        } else if (isXmlBackColor) {
            // From here on every value is written into currentElementDefinition, so these tags
            // expect an Element to have been opened.
            currentElementDefinition.setBackgroundColor(stringToUIColor(parsedElementValue.toString()));
        } else if (isXmlBackColorName) {
            currentElementDefinition.setBackgroundColorName(parsedElementValue.toString());
        } else if (isXmlPenWidth) {
            // PenWidth text becomes the stroke width that overrides the -1 default handled when
            // the Element closes.
            currentElementDefinition.setStrokeWidth(SwingConvert.stringToFloat(parsedElementValue.toString()));
        } else if (isXmlPenColor) {
            currentElementDefinition.setStrokeColor(stringToUIColor(parsedElementValue.toString()));
        } else if (isXmlPenColorName) {
            currentElementDefinition.setStrokeColorName(parsedElementValue.toString());
        } else if (isXmlPenDashStyle) {
            currentElementDefinition.setStrokeDashStyle(parsedElementValue.toString());
        } else if (isXmlContentAlignment) {
            // The raw text goes through stringToUIViewContentMode without trimming, so surrounding
            // whitespace makes it fall to the TopLeft default.
            currentElementDefinition.setContentAlignment(stringToUIViewContentMode(parsedElementValue.toString()));
        } else if (isXmlTexte) {
            // Repeated Texte tags in one element are concatenated. Example: "Total: " then "{sum}"
            // gives "Total: {sum}".
            if (currentElementDefinition.getText() == null){
                currentElementDefinition.setText(this.parsedElementValue.toString());
            }
            else{
                currentElementDefinition.setText(currentElementDefinition.getText() + this.parsedElementValue.toString());
            }
        } else if (isXmlFormatCasse) {
            // The four format values follow the same rule: the first tag sets the value, later
            // ones append to it.
            if (currentElementDefinition.getCaseFormat() == null){
                currentElementDefinition.setCaseFormat(this.parsedElementValue.toString());
            }
            else{
                currentElementDefinition.setCaseFormat(currentElementDefinition.getCaseFormat() + this.parsedElementValue.toString());
            }
        } else if (isXmlFormatDate) {
            if (currentElementDefinition.getDateFormat() == null){
                currentElementDefinition.setDateFormat(this.parsedElementValue.toString());
            }
            else{
                currentElementDefinition.setDateFormat(currentElementDefinition.getDateFormat() + this.parsedElementValue.toString());
            }
        } else if (isXmlFormatNombre) {
            if (currentElementDefinition.getNumberFormat() == null){
                currentElementDefinition.setNumberFormat(this.parsedElementValue.toString());
            }
            else{
                currentElementDefinition.setNumberFormat(currentElementDefinition.getNumberFormat() + this.parsedElementValue.toString());
            }
        } else if (isXmlFormatText) {
            if (currentElementDefinition.getTextFormat() == null){
                currentElementDefinition.setTextFormat(this.parsedElementValue.toString());
            }
            else{
                currentElementDefinition.setTextFormat(currentElementDefinition.getTextFormat() + this.parsedElementValue.toString());
            }
        } else if (isXmlTabulation) {
            // Tabulation text is parsed as a float gap.
            currentElementDefinition.setTabulationGap(SwingConvert.stringToFloat(parsedElementValue.toString()));
        } else if (isXmlZoomImage) {
            // stringToResizingMode keeps the element's current zoom mode when the text matches no
            // known prefix.
            currentElementDefinition.setZoomMode(stringToResizingMode(parsedElementValue.toString()));
        } else if (isXmlForme) {
            currentElementDefinition.setShape(parsedElementValue.toString());
        } else if (isXmlFillingColor) {
            currentElementDefinition.setFillColor(stringToUIColor(parsedElementValue.toString()));
        } else if (isXmlFillingColorName) {
            currentElementDefinition.setFillColorName(parsedElementValue.toString());
        } else if (isXmlRoundness) {
            currentElementDefinition.setRoundness(SwingConvert.stringToFloat(parsedElementValue.toString()));
        } else if (isXmlType) {
            // The Type tag's text is stored as the element's line orientation, not as its element
            // type, which comes from the Element type attribute.
            currentElementDefinition.setLineOrientation(parsedElementValue.toString());
        } else if (isXmlLineCap) {
            currentElementDefinition.setLineCap(parsedElementValue.toString());

        } else if (isXmlTexteTrue) {
            // The ForYes/ForNo values are stored separately; the colors go through
            // stringToUIColor, the names and texts stay raw.
            currentElementDefinition.setTextForYes(parsedElementValue.toString());
        } else if (isXmlTexteFalse) {
            currentElementDefinition.setTextForNo(parsedElementValue.toString());
        } else if (isXmlFillingColorTrue) {
            currentElementDefinition.setFillColorForYes(stringToUIColor(parsedElementValue.toString()));
        } else if (isXmlFillingColorTrueName) {
            currentElementDefinition.setFillColorNameForYes(parsedElementValue.toString());
        } else if (isXmlFillingColorFalse) {
            currentElementDefinition.setFillColorForNo(stringToUIColor(parsedElementValue.toString()));
        } else if (isXmlFillingColorFalseName) {
            currentElementDefinition.setFillColorNameForNo(parsedElementValue.toString());
        } else if (isXmlRessourceIDTrue) {
            currentElementDefinition.setRessource_IDForYes(parsedElementValue.toString());
        } else if (isXmlRessourceIDFalse) {
            currentElementDefinition.setRessource_IDForNo(parsedElementValue.toString());

        } else if (isXmlBarCodeType) {
            // Barcode settings are kept as strings; no conversion or range check happens here.
            currentElementDefinition.setBarCodeType(parsedElementValue.toString());
        } else if (isXmlQRCodeVersion) {
            currentElementDefinition.setBarCodeQRCodeVersion(parsedElementValue.toString());
        } else if (isXmlQRCodeEncoding) {
            currentElementDefinition.setBarCodeQRCodeEncoding(parsedElementValue.toString());
        } else if (isXmlQRCodeErrorCorrect) {
            currentElementDefinition.setBarCodeQRCodeErrorCorrectionLevel(parsedElementValue.toString());
        } else if (isXmlPDF417Lines) {
            currentElementDefinition.setBarCodePDF417Lines(parsedElementValue.toString());
        } else if (isXmlPDF417Columns) {
            currentElementDefinition.setBarCodePDF417Columns(parsedElementValue.toString());
        } else if (isXmlPDF417ErrorCorrect) {
            currentElementDefinition.setBarCodePDF417ErrorCorrectionLevel(parsedElementValue.toString());

        } else if (isXmlTable) {
            // A Table marks the element as a Field source; at the Element end it also keeps the
            // element from becoming a SectionField.
            currentElementDefinition.setTableName(parsedElementValue.toString());
            currentElementDefinition.setDataSourceType(SwingReportDataSourceType.Field);
        } else if (isXmlChamp) {
            currentElementDefinition.setFieldName(parsedElementValue.toString());
        } else if (isXmlValeurID) {
            // The value ID is stored as raw text.
            currentElementDefinition.setValue_ID(parsedElementValue.toString());
        } else if (isXmlActivation) {
            // Activation texts append like Texte, so split or repeated tags build one string.
            if (currentElementDefinition.getActivation() == null){
                currentElementDefinition.setActivation(this.parsedElementValue.toString());
            }
            else{
                currentElementDefinition.setActivation(currentElementDefinition.getActivation() + this.parsedElementValue.toString());
            }
        } else if (isXmlActivationSQLite) {
            if (currentElementDefinition.getSqliteActivation() == null){
                currentElementDefinition.setSqliteActivation(this.parsedElementValue.toString());
            }
            else{
                currentElementDefinition.setSqliteActivation(currentElementDefinition.getSqliteActivation() + this.parsedElementValue.toString());
            }
        } else if (isXmlTraitementSpecifique) {
            if (currentElementDefinition.getSpecificProcessing() == null){
                currentElementDefinition.setSpecificProcessing(this.parsedElementValue.toString());
            }
            else{
                currentElementDefinition.setSpecificProcessing(currentElementDefinition.getSpecificProcessing() + this.parsedElementValue.toString());
            }
        } else if (isXmlRequeteListe) {
            // The query list is one string split on '|', which has to be escaped because split
            // takes a regex. Limit -1 keeps trailing empty entries: "a|b|" gives ["a", "b", ""],
            // and an empty text gives [""].
            String arrayTemp = parsedElementValue.toString();
            // '|' is a regex metacharacter, so it has to be escaped for split.
            currentElementDefinition.setQueryArray(arrayTemp.split("\\|", -1));
        } else if (isXmlRequete) {
            // Only the first Requete sets the Query source type; later ones just append to the
            // query text.
            if (currentElementDefinition.getQuery() == null){
                currentElementDefinition.setQuery(this.parsedElementValue.toString());
                currentElementDefinition.setDataSourceType(SwingReportDataSourceType.Query);
            }
            else{
                currentElementDefinition.setQuery(currentElementDefinition.getQuery() + this.parsedElementValue.toString());
            }
        } else if (isXmlRequeteSQLite) {
            // The SQLite query also marks the element as a Query source, and it replaces the plain
            // query when the Element closes.
            if (currentElementDefinition.getSqliteQuery() == null){
                currentElementDefinition.setSqliteQuery(this.parsedElementValue.toString());
                currentElementDefinition.setDataSourceType(SwingReportDataSourceType.Query);
            }
            else{
                currentElementDefinition.setSqliteQuery(currentElementDefinition.getSqliteQuery() + this.parsedElementValue.toString());
            }
        }
        else if (isXmlRessource) {
            // A resource marks the element as a Resource source; whichever data tag commits last
            // sets the source type, before the SectionField check at the Element end.
            currentElementDefinition.setRessource_ID(parsedElementValue.toString());
            currentElementDefinition.setDataSourceType(SwingReportDataSourceType.Resource);
        } else if (isXmlChartType) {
            // The chart type is stored as raw text.
            currentElementDefinition.setChartType(parsedElementValue.toString());
        }
    }

    //endregion

    //region ========== XML Parsing - Etat Section ==========

    /**
     * Parse out details from the "Etat" section. It storing the details into reportDefinition if necessary.
     *
     */
    private void parseEtatSection(Attributes atts) {
        // Report specifics - Parse out details from the "Etat" section
        reportDefinition.setTableName(atts.getValue("table"));
        // Margins and custom sizes are parsed as floats from the Etat attributes through
        // SwingConvert.
        reportDefinition.setLeftMargin(SwingConvert.stringToFloat(atts.getValue("margeLeft")));
        reportDefinition.setTopMargin(SwingConvert.stringToFloat(atts.getValue("margeTop")));
        reportDefinition.setRightMargin(SwingConvert.stringToFloat(atts.getValue("margeRight")));
        reportDefinition.setBottomMargin(SwingConvert.stringToFloat(atts.getValue("margeBottom")));
        reportDefinition.setFormat(atts.getValue("format"));
        reportDefinition.setSpecificFormat(atts.getValue("specificFormat"));
        reportDefinition.setCustomWidth(SwingConvert.stringToFloat(atts.getValue("customLargeur")));
        reportDefinition.setCustomHeight(SwingConvert.stringToFloat(atts.getValue("customHauteur")));
        // The one-page and print-via-PDF switches are parsed as booleans, and imageDPI as an
        // integer.
        reportDefinition.setOnePageReport(SwingConvert.stringToBoolean(atts.getValue("onePageReport")));
        reportDefinition.setPrintViaPDF(SwingConvert.stringToBoolean(atts.getValue("impressionViaPDF")));
        reportDefinition.setImageDPI(SwingConvert.stringToInteger(atts.getValue("imageDPI")));
    }

    //endregion

    //region ========== XML Parsing - Section Section ==========

    /**
     * Parse out details from a "Section" section.
     *
     */
    private void parseSectionSection(Attributes atts) {
        // Each Section tag creates a new definition; nothing from the previous section carries
        // over.
        SwingReportSectionDefinition sectionSectionDefinition = new SwingReportSectionDefinition();

        // Parse out specifics about the report section
        sectionSectionDefinition.setName(atts.getValue("name"));
        // The type attribute maps to a section type, with Detail when it matches none of the known
        // names.
        sectionSectionDefinition.setType(stringToSectionType(atts.getValue("type")));
        sectionSectionDefinition.setHeight(SwingConvert.stringToFloat(atts.getValue("height")));
        sectionSectionDefinition.setVisible(SwingConvert.stringToBoolean(atts.getValue("visible")));
        sectionSectionDefinition.setOnNextSectionsBackground(SwingConvert.stringToBoolean(atts.getValue("fondSectionSuivante")));
        sectionSectionDefinition.setOnPageBottom(SwingConvert.stringToBoolean(atts.getValue("basDePage")));
        sectionSectionDefinition.setNewPageAfter(SwingConvert.stringToBoolean(atts.getValue("nouvellePageApres")));
        sectionSectionDefinition.setFixedHeight(SwingConvert.stringToBoolean(atts.getValue("hauteurFixe")));
        sectionSectionDefinition.setNewPageBefore(SwingConvert.stringToBoolean(atts.getValue("nouvellePageAvant")));
        sectionSectionDefinition.setNotOnFirstPage(SwingConvert.stringToBoolean(atts.getValue("pasSurLaPremierePage")));
        sectionSectionDefinition.setNotOnLastPage(SwingConvert.stringToBoolean(atts.getValue("pasSurLaDernierePage")));
        sectionSectionDefinition.setHorizontalRepeat(SwingConvert.stringToBoolean(atts.getValue("repetitionHorizontale")));
        // The fixed width for horizontal repetition is read as a float next to the boolean that
        // enables it.
        sectionSectionDefinition.setHorizontalRepeatWidth(SwingConvert.stringToFloat(atts.getValue("repetitionHorizontaleFixedWidth")));
        String groupField = atts.getValue("champGroup");
        // The group field, queries and activations are trimmed when present and stay null when
        // absent, so the query emptiness checks in endElement see the trimmed text.
        sectionSectionDefinition.setGroupField((groupField != null) ? SwingStringEx.trim(groupField) : null);
        String query = atts.getValue("requete");
        sectionSectionDefinition.setQuery((query != null) ? SwingStringEx.trim(query) : null);
        String activation = atts.getValue("activation");
        sectionSectionDefinition.setActivation((activation != null) ? SwingStringEx.trim(activation) : null);
        String sqliteQuery = atts.getValue("requeteSQLite");
        sectionSectionDefinition.setSqliteQuery((sqliteQuery != null) ? SwingStringEx.trim(sqliteQuery) : null);
        String sqliteActivation = atts.getValue("activationSQLite");
        sectionSectionDefinition.setSqliteActivation((sqliteActivation != null) ? SwingStringEx.trim(sqliteActivation) : null);

        // Add section definition to report
        reportDefinition.addSectionDefinitionToReportDefinition(sectionSectionDefinition);

        // Save current section section definition
        currentSectionDefinition = sectionSectionDefinition;
    }

    //endregion

    //region ========== XML Parsing - Element Section ==========

    /**
     * Parse out details from a "Element" section.
     *
     */
    private void parseElementSection(Attributes atts) {
        // The element is built with its owning section, which is the Section currently open.
        SwingReportElementDefinition elementSectionDefinition = new SwingReportElementDefinition(currentSectionDefinition);

        // Parse out specifics about the report section element
        elementSectionDefinition.setName(atts.getValue("name"));
        // Position and size are parsed as floats from the Element attributes.
        elementSectionDefinition.setLeft(SwingConvert.stringToFloat(atts.getValue("left")));
        elementSectionDefinition.setTop(SwingConvert.stringToFloat(atts.getValue("top")));
        elementSectionDefinition.setWidth(SwingConvert.stringToFloat(atts.getValue("width")));
        elementSectionDefinition.setHeight(SwingConvert.stringToFloat(atts.getValue("height")));
        // The type is fixed here from the type attribute; the defaults applied when the Element
        // closes depend on it.
        elementSectionDefinition.setType(stringToElementType(atts.getValue("type")));

        // Add element definition to section
        reportDefinition.addElementDefinitionToSectionDefinition(elementSectionDefinition);

        // Save current element section definition
        currentElementDefinition = elementSectionDefinition;
    }

    //endregion

    //region ========== XML Parsing - Common Methods ==========

    /**
     * Convert a color string to its integer color value.
     *
     * @param rgbColor the color string to convert
     * @return the integer color corresponding to the rgbColor
     */
    private Integer stringToUIColor(String rgbColor) {
        // The color string is converted to an Integer through SwingConvert.stringToInteger.
        return SwingConvert.stringToInteger(rgbColor);
    }

    /**
     * Return the Gravity value corresponding to the alignStr string
     *
     * @param alignStr a string that contains a SwingReport Alignment enumeration (describe the position of an object on the y axis and x axis - "TopLeft", "TopCenter", "TopRight", "TopJustify"....)
     * @return a Gravity value corresponding to the entry string.
     */
    private int stringToUIViewContentMode(String alignStr) {

        // Exact, case-sensitive match on the committed text, which is never null because it comes
        // from the text buffer. Example: "MiddleRight" gives CENTER_VERTICAL | RIGHT.
        if (alignStr.contentEquals("TopLeft")) {
            return Gravity.TOP | Gravity.LEFT;
        } else if (alignStr.contentEquals("TopCenter")) {
            return Gravity.TOP | Gravity.CENTER;
        } else if (alignStr.contentEquals("TopRight")) {
            return Gravity.TOP | Gravity.RIGHT;
        } else if (alignStr.contentEquals("TopJustify")) {
            return Gravity.TOP | Gravity.FILL_HORIZONTAL;
        } else if (alignStr.contentEquals("MiddleLeft")) {
            return Gravity.CENTER_VERTICAL | Gravity.LEFT;
        } else if (alignStr.contentEquals("MiddleCenter")) {
            // MiddleCenter maps to Gravity.CENTER alone, which already covers both axes.
            return Gravity.CENTER;
        } else if (alignStr.contentEquals("MiddleRight")) {
            return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        } else if (alignStr.contentEquals("MiddleJustify")) {
            return Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL;
        } else if (alignStr.contentEquals("BottomLeft")) {
            return Gravity.BOTTOM | Gravity.LEFT;
        } else if (alignStr.contentEquals("BottomCenter")) {
            return Gravity.BOTTOM | Gravity.CENTER;
        } else if (alignStr.contentEquals("BottomRight")) {
            return Gravity.BOTTOM | Gravity.RIGHT;
        } else if (alignStr.contentEquals("BottomJustify")) {
            return Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
        } else { // TopLeft by default
            // Any other text, including an empty one or one with surrounding whitespace, falls
            // back to TOP | LEFT.
            return Gravity.TOP | Gravity.LEFT;
        }
    }

    /**
     * Return an SwingSectionType corresponding to the entry string.
     *
     * @param sectionStr a string that contains a SwingReport Section type
     * @return a SwingReportSectionType corresponding to the entry string.
     */
    private SwingReportSectionType stringToSectionType(String sectionStr) {
        // Reads the section type attribute, so that attribute has to be present on each Section
        // tag.
        if (sectionStr.contentEquals("ReportHeader"))
            return SwingReportSectionType.ReportHeader;
        else if (sectionStr.contentEquals("ReportFooter"))
            return SwingReportSectionType.ReportFooter;
        else if (sectionStr.contentEquals("PageHeader"))
            return SwingReportSectionType.PageHeader;
        else if (sectionStr.contentEquals("PageFooter"))
            return SwingReportSectionType.PageFooter;
        else if (sectionStr.contentEquals("GroupHeader"))
            return SwingReportSectionType.GroupHeader;
        else if (sectionStr.contentEquals("GroupFooter"))
            return SwingReportSectionType.GroupFooter;
        else // "Detail"
            return SwingReportSectionType.Detail; // By default a section is initialized as a Detail Section.
    }

    /**
     * Return an SwingElementType corresponding to the entry string.
     *
     * @param sectionStr a string that contains a SwingReport Element type
     * @return a SwingReportElementType corresponding to the entry string.
     */
    private SwingReportElementType stringToElementType(String sectionStr) {
        // Exact match on the element type attribute; "Forme" maps to Shape and "Ligne" to Line.
        if (sectionStr.equals("Image"))
            return SwingReportElementType.Image;
        else if (sectionStr.equals("Forme"))
            return SwingReportElementType.Shape;
        else if (sectionStr.equals("Ligne"))
            return SwingReportElementType.Line;
		else if (sectionStr.equals("Check"))
			return SwingReportElementType.Check;
		else if (sectionStr.equals("BarCode"))
			return SwingReportElementType.BarCode;
        else if (sectionStr.equals("Chart"))
            return SwingReportElementType.Chart;

        // Any other value, such as an unknown type name, gives a Text element.
        return SwingReportElementType.Text; // By default a section is a Text Element.
    }

    /**
     * Matches ZoomImage text against the prefixes "Original", "Etir" and "Zoom" through
     * SwingStringEx.startsWith, testing them in that order.
     */
    private SwingReportImageResizingMode stringToResizingMode(String sectionStr) {
        if (SwingStringEx.startsWith("Original", sectionStr)) {
            return SwingReportImageResizingMode.Original;
        } else if (SwingStringEx.startsWith("Etir", sectionStr)) {
            return SwingReportImageResizingMode.Stretch;
        } else if (SwingStringEx.startsWith("Zoom", sectionStr)) {
            return SwingReportImageResizingMode.Fit;
        } else {
            // Text matching no prefix leaves the element's zoom mode as it already was.
            return currentElementDefinition.getZoomMode();
        }
    }

    //endregion

}
