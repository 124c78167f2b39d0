/*
 * Loads a report layout stored as compressed XML in the database and merges a parameter string and
 * any concatenated sub-reports into it. It then lays the sections out page by page through a PDF
 * renderer, and can send the finished PDF to a Bluetooth label printer. The constructor must run
 * loadReportDefinition before parseParameters, because concatenation inserts sections into the
 * loaded definition. print calls printDocument, which builds the renderer and runs createDoc;
 * createDoc walks the sections and calls drawSection, which goes through drawElements and
 * drawElement to the per-type draw methods. These methods share a layout cursor (pageX, pageY),
 * the page count and several horizontal-repeat and auto-height fields, and simulation passes save
 * and restore them around trial drawing.
 */
package oblaVex.swingReport;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.itextpdf.text.Rectangle;
import com.elratix.swingmobileengine.SwingMobileApplication;
import com.zebra.sdk.btleComm.DiscoveredPrinterBluetoothLe;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataColumnCollection;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingReport.SwingReportEnum.SwingReportDataSourceType;
import oblaVex.swingReport.SwingReportEnum.SwingReportElementType;
import oblaVex.swingReport.SwingReportEnum.SwingReportSectionType;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDataCompression;
import oblaVex.swingUtils.swingFonts.SwingFontManager;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Each instance holds the layout state of one report, so its drawing methods are not independent:
 * they read and move shared cursor fields and expect createDoc to have filled the page header,
 * page footer and group data first.
 */
public class SwingReport {

    private final String TAG_MODULE = "Report";
    private final String TAG_CALLER = "Report";
    /**
     * Provisional page height, in millimetres, for the first pass of a one-page report; print then
     * rebuilds the document at the height the content actually used.
     */
    private final float MAX_PAGE_HEIGHT_MM = 5080;

    /**
     * Source of the database, the activity used for messages and threads, the translator and the
     * user's language code.
     */
    private SwingAppliData appliData;

    /**
     * Parsed layout; its section and element objects are changed while drawing (heights, repeat
     * indexes, background colors), so that state carries from one print pass to the next.
     */
    private SwingReportDefinition reportDefinition;
    /**
     * Page area returned by the renderer's setPageFormat; its height bounds every page-break test
     * and its width bounds horizontal repetition.
     */
    private Rectangle usablePageRect;
    /**
     * Last visible page header and footer found by createDoc's preprocessing; changePage and
     * drawSection read them on every page.
     */
    private SwingReportSectionDefinition pageHeader, pageFooter;
    /**
     * Text element whose text holds %current_page% or %total_pages%; it is not drawn inline but
     * handed to addPageNumbering once all pages exist.
     */
    private SwingReportElementDefinition numPageElement;
    /**
     * Layout box recorded by drawText the first time the page-number element is reached; print
     * reads its left, top and width.
     */
    private RectF numPageElementRect;
    private int numPageElementPageIndex;
    /**
     * Layout cursor relative to the margins: pageX moves across the cells of a horizontally
     * repeated section, pageY moves down the page and returns to 0 on each new page.
     */
    private float pageX, pageY;
    /**
     * Tallest cell in the current horizontal row; pageY moves down by it when the row wraps or a
     * group footer closes the row.
     */
    private float horizontalRepeatMaxHeight;
    /**
     * Set by drawSection during simulation when the next cell would not fit, so getSectionHeight
     * stops measuring the row.
     */
    private boolean horizontalRepeatSimulateStop;
    /**
     * Width of the cell being drawn, grown by text, image and chart elements from the cell's left
     * edge; reset at the start of each drawSection.
     */
    private float horizontalRepeatWidth;
    /**
     * Height returned by the last page-header drawing, used at the end of createDoc to cover that
     * header on the last page.
     */
    private float lastPageHeaderHeight;

    /**
     * 1-based page number, reset to 1 by printDocument and incremented by changePage after the new
     * page's header is drawn.
     */
    private int pageCount;

    /**
     * Renderer of the current pass; printDocument replaces it each time, so print's second pass
     * for one-page reports writes a new document.
     */
    private SwingReportRenderer reportRenderer;
    /**
     * True only when the definition was found and parsed; sub-report concatenation checks it
     * before borrowing sections.
     */
    private boolean statusXMLOK;
    /**
     * Placeholder map such as "%name%" to value, filled by parseParameters and substituted into
     * text elements and data queries; language codes are stored under their plain key without
     * percent signs.
     */
    private HashMap<String, String> parameters = new HashMap<>();
    /**
     * Selects the stored definition; document_ID is passed to every section and element data-table
     * load.
     */
    private String typedocument_ID;
    private String document_ID;
    private SwingDebug debug;
    /**
     * Chart view created on the UI thread by drawChart and used by the rest of that call to build
     * the bitmap.
     */
    private BarLineChartBase chart;
    /**
     * Name of the last image or chart element drawn, exposed through the getter.
     */
    private String imageName;
    /**
     * Written by drawText for auto-height text: the pageY where the text ended and how many pages
     * it added; drawElements resets both before each element and keeps the largest.
     */
    private float autoHeightSectionLastPageY;
    private int autoHeightSectionPageAdded;
    /**
     * Page footer height captured before drawing starts, because drawSection may set the footer's
     * height to 0 while elements are drawn and changePage still needs the real value.
     */
    private float pageFooterFullHeight;

    /**
     * Leaves isStatusXMLOK false when the definition cannot be loaded; the parameter string is
     * parsed in either case.
     */
    public SwingReport(SwingAppliData appliData, String typedocument_ID, String document_ID, String strParameters) {
        super();
        this.appliData = appliData;
        this.typedocument_ID = typedocument_ID;
        this.document_ID = document_ID;
        SwingMobileApplication sma = (SwingMobileApplication) appliData.getActivity().getApplicationContext();
        this.debug = SwingMobileApplication.getDebug();
        // Must come first: a concatreports parameter inserts the sub-reports' sections into the
        // definition loaded here.
        this.statusXMLOK = this.loadReportDefinition();
        // The top-level call allows concatreports; the nested calls for parenthesised sub-report
        // parameters pass false.
        this.parseParameters(parameters, strParameters, true);
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * Reads the definition from the report configuration table or, when swingV4 is false, from the
     * document type table, keyed by typedocument_ID. The blob is uncompressed, trimmed and parsed;
     * every failure path shows a message box and leaves the result false.
     */
    private boolean loadReportDefinition() {
        boolean result = false;
        if (this.appliData.getDatabase().isValidID(this.typedocument_ID)) {
            String cmdStmt = (SwingMobileApplication.swingV4) ? "SELECT reportDefinition FROM " + this.appliData.getDatabase().getConfigSchemaName() + "sw_data_confReport WHERE confreport_ID = ?"
                    : "SELECT definitionRapport AS reportDefinition FROM sw_data_typedocument WHERE typedocument_ID = ?";
            SwingDatabaseQuery dbQuery = this.appliData.getDatabase().databaseQueryFactoryWithQuery(cmdStmt, typedocument_ID);
            if (dbQuery.fetchQuery()) {
                // A null or whitespace-only result counts as not defined, which gives a different
                // message than a parse failure.
                String xmlData = SwingDataCompression.uncompressToString(dbQuery.fieldValueAsBlobByName("reportDefinition"));
                if (xmlData != null) xmlData = xmlData.trim();
                if (xmlData != null && xmlData.length() > 0) {
                    this.reportDefinition = new SwingReportXmlParser(xmlData).parseXmlData();
                    if (this.reportDefinition != null) result = true;
                    else {
                        SwingMessageBox.showInfoMessage(TAG_CALLER, SwingLanguage.getInstance().getTextWithKey("SwingReport_mgReportXmlParsingFailed", SwingLanguageKeys.App_mgXmlParsingFailed), this.appliData.getActivity());
                    }
                } else {
                    SwingMessageBox.showInfoMessage(TAG_CALLER, SwingLanguage.getInstance().getTextWithKey("SwingReport_mgReportNotDefined", SwingLanguageKeys.App_mgXmlDataNotDefined), this.appliData.getActivity());
                }
            } else {
                SwingMessageBox.showInfoMessage(TAG_CALLER, SwingLanguage.getInstance().getTextWithKey("SwingReport_mgReportNotFound", SwingLanguageKeys.App_ReportNotFound), this.appliData.getActivity());
            }
            // Closed whether or not a row was fetched.
            dbQuery.closeQuery();
        } else {
            SwingMessageBox.showInfoMessage(TAG_CALLER, SwingLanguage.getInstance().getTextWithKey("SwingReport_mgReportNotSpecified", SwingLanguageKeys.App_ReportNotSpecified), this.appliData.getActivity());
        }
        return result;
    }

    /**
     * Splits the string on semicolons and sorts each token by its prefix, writing into paramsDico.
     * "%Client%=ABC" gives key "%Client%" with "ABC" passed through the translator; "param1=5"
     * gives "%param1%"; "codeLangue=fr" keeps its key as written with value "FR"; any other "x=y"
     * gives "%x%" mapped to y untranslated. A null or empty string only stores the language
     * default.
     */
    private void parseParameters(HashMap<String, String> paramsDico, String strParameters, boolean allowConcatReports) {
        // load default parameters
        if (strParameters == null || strParameters.isEmpty()) {
            // The user's language code is used when appliData and its base user data exist;
            // otherwise the "FR" default below applies.
            String codeLangue = (this.appliData != null && this.appliData.getBaseUserData() != null)
                ? this.appliData.getBaseUserData().getCodeLanguage()
                : null;
            if (codeLangue == null) {
                // set default to french
                codeLangue = "FR";
            }
            // The key name differs between the two schema generations; readers look it up
            // case-insensitively through getParameterIgnoreCase.
            if (SwingMobileApplication.swingV4) {
                paramsDico.put("codeLanguage", codeLangue);
            } else {
                paramsDico.put("codeLangue", codeLangue);
            }
        } else {
            String[] paramStr = strParameters.split(";");
            // Position of the current token, so the concatreports token can be left out of the
            // string passed on to sub-reports.
            int i = -1;
            for (String str : paramStr) {
                i++;
                String strLower = str.toLowerCase();
                // The length test needs at least "%x%=" plus a value; n > 1 keeps at least one
                // character between the percent signs, and the substring keeps the closing percent
                // sign.
                if (strLower.length() > 3 && strLower.startsWith("%")) {
                    int n = str.indexOf("%=");
                    if (n > 1) {
                        String varName = str.substring(0, n + 1);  // include %
                        paramsDico.put(varName, this.appliData.getTranslator().getTranslatedString(str.substring(n + 2)));
                    }
                } else if (strLower.length() > 7 && strLower.startsWith("param")) {
                    // n > 5 needs at least one character between "param" and the equals sign.
                    // "param=5" is only seven characters long, so it falls to the final branch,
                    // which also yields "%param%".
                    int n = str.indexOf("=");
                    if (n > 5) {
                        String varName = String.format("%%%s%%", str.substring(0, n));
                        paramsDico.put(varName, this.appliData.getTranslator().getTranslatedString(str.substring(n + 1)));
                    }
                } else if (strLower.startsWith("codelangue") || strLower.startsWith("codelanguage")) {
                    // Only the first "=" matters; a token without a value stores an empty string,
                    // and the key keeps the case it was written in, e.g. "CodeLanguage".
                    String[] keyValue = str.split("=");
                    String codeLangue = keyValue[0];
                    String value = "";
                    if (keyValue.length > 1) {
                        value = keyValue[1].toUpperCase();
                    }
                    paramsDico.put(codeLangue, value);
                } else if (allowConcatReports && strLower.startsWith("concatreports")) {
                    // sub-reports are loaded as separate SwingReport objects and their sections are inserted here
                    int n = str.indexOf("=");
                    // The value is a comma-separated list of report codes, each with optional
                    // parameters in parentheses that use "|" instead of ";", e.g.
                    // "concatreports=Annex(a=1|b=2),Terms".
                    if (n != -1) {
                        int nInsertionPoint = 0;   // index to insert new sub-reports sections inside
                        String[] reportStr = str.substring(n + 1).split(",");
                        ArrayList<SwingReportSectionDefinition> currentReportSection = this.reportDefinition.getSectionDefinitions();
                        if (currentReportSection.size() > 0) {
                            // Walks back from the last section past page and report headers and
                            // footers, so sub-report sections land after the last body section.
                            // For [ReportHeader, PageHeader, Detail, ReportFooter, PageFooter] the
                            // walk stops on Detail at index 2 and insertion starts at 3, just
                            // before the report footer. Index 0 is never inspected, so a list
                            // holding only such sections still inserts at 1.
                            nInsertionPoint = currentReportSection.size() - 1;
                            while (nInsertionPoint > 0 && this.isUnwantedSection(currentReportSection.get(nInsertionPoint))) {
                                nInsertionPoint--;
                            }
                            nInsertionPoint++;
                        }
                        for (String reportItem : reportStr) {
                            // subreport may have a specific set of parameters, always defined between parenthesis, after the name
                            HashMap<String, String> subReportParams = new HashMap<>();
                            String reportName = reportItem;
                            int n1 = reportItem.indexOf("(");
                            int n2 = reportItem.indexOf(")");
                            // For "Annex(a=1|b=2)" the name becomes "Annex" and "a=1;b=2" is
                            // parsed into subReportParams as "%a%" and "%b%". These are not given
                            // to the sub-report's constructor but attached to each section it
                            // contributes.
                            if (n1 != -1 && n2 != -1 && n2 > n1) {
                                // parsing keys and values from parenthesis parameter representation
                                String strSubParams = reportItem.substring(n1 + 1, n2).replace("|", ";");
                                reportName = reportItem.substring(0, n1);
                                // Parsed with concatenation disabled, so a concatreports entry
                                // inside the parentheses falls to the final key=value branch.
                                this.parseParameters(subReportParams, strSubParams, false);
                            }
                            // A code that yields null or an empty ID is skipped without any
                            // message.
                            String typeDocument_ID = this.getConfReportID(reportName);
                            if (typeDocument_ID != null && !typeDocument_ID.isEmpty()) {
                                // Rebuilds the parameter string without this token; if it was the
                                // only token the sub-report receives null and gets just the
                                // default language parameter.
                                String strOtherParams = null;
                                for (int j = 0; j < paramStr.length; j++) {
                                    if (j != i) {
                                        if (strOtherParams == null) strOtherParams = "";
                                        else strOtherParams += ";";
                                        strOtherParams += paramStr[j];
                                    }
                                }
                                // The sub-report loads and parses its own definition; only its
                                // sections are borrowed. Their data tables are loaded later by
                                // this report's createDoc, with this report's parameters plus the
                                // parenthesised ones, not the sub-report's own parameter map.
                                SwingReport subReport = new SwingReport(this.appliData, typeDocument_ID, reportItem, strOtherParams);
                                if (subReport.isStatusXMLOK()) {
                                    // Sections are inserted at an advancing index, so each
                                    // sub-report keeps its internal order and several sub-reports
                                    // follow each other in the order listed.
                                    for (SwingReportSectionDefinition subReportSection : subReport.reportDefinition.getSectionDefinitions()) {
                                        // page header & footer & title are not expected to be grabbed
                                        if(!this.isUnwantedSection(subReportSection)) {
                                          subReportSection.setExtraParameters(subReportParams);
                                            // add sub report section into main report
                                            currentReportSection.add(nInsertionPoint++, subReportSection);
                                        }
                                    }
                                }
                            }
                        }
                        // currentReportSection is the list returned by the definition, so the
                        // inserts have already changed it; the setter stores it back.
                        this.reportDefinition.setSectionDefinitions(currentReportSection);
                    }
                } else {
                    // Any other token is read as "key=value"; the value is stored without
                    // translation under "%key%".
                    String[] keyValue = str.split("=");
                    String parameterID = String.format("%%%s%%", keyValue[0]);
                    paramsDico.put(parameterID, keyValue[1]);
                }
            }
        }
    }

    /**
     * retrieves the report ID for the sub-report reference
     * @param reportName code of the sub-report
     * @return the report ID, or an empty string if not found
     */
    private String getConfReportID(String reportName) {
        // The query is chosen by swingV4 and matched on the report code; executeScalarQuery is
        // given an empty string as its default.
        String cmdSQL = (SwingMobileApplication.swingV4)
            ? "SELECT confreport_ID FROM " + this.appliData.getDatabase().getConfigSchemaName() + "sw_data_confReport WHERE CodeConfreport = ?"
            : "SELECT typedocument_ID AS confreport_ID FROM sw_data_typedocument WHERE codeTypedocument = ?";
        SwingDatabaseQuery dbQuery = this.appliData.getDatabase().databaseQueryFactoryWithQuery(cmdSQL, reportName);
        String typeDocumentId = dbQuery.executeScalarQuery("");
        dbQuery.closeQuery();
        return typeDocumentId;
    }

    /**
     * @param newSection section of a concatenated sub report
     * @return true if the section is an unwanted section to concat with a concatenated sub report section
     */
    private boolean isUnwantedSection(SwingReportSectionDefinition newSection) {
        // Page and report headers and footers are the kinds left out of a concatenation; the same
        // test finds the insertion point in the main report.
        return newSection.getType() == SwingReportEnum.SwingReportSectionType.PageHeader
                || newSection.getType() == SwingReportEnum.SwingReportSectionType.PageFooter
                || newSection.getType() == SwingReportEnum.SwingReportSectionType.ReportFooter
                || newSection.getType() == SwingReportEnum.SwingReportSectionType.ReportHeader;
    }

    /**
     * Creates the PDF document.
     *
     * @param filePath  path of the PDF file to create
     * @param imgHeight when imgHeight is set, it is used as page height instead of the report format height
     * @return false if printing could not be started
     */
    private boolean printDocument(String filePath, Float imgHeight) {
        // Margins are set first, then the page size comes from imgHeight with the format's width,
        // from the custom width and height, or from a named format.
        boolean result = true;

        // always create a pdf render
        this.reportRenderer = new SwingReportPDF(filePath, this.appliData.getActivity());
        ((SwingReportPDF) this.reportRenderer).setMargins(this.reportDefinition.getLeftMargin(), this.reportDefinition.getTopMargin(), this.reportDefinition.getRightMargin(), this.reportDefinition.getBottomMargin());
        if (imgHeight != null) {
            // With imgHeight given, the width stays that of the format, so only the height changes
            // between print's two passes.
            float imgWidth = "Custom".equals(this.reportDefinition.getFormat()) ? this.reportDefinition.getCustomWidth()
                    : ((SwingReportPDF) this.reportRenderer).getPageRect(this.reportDefinition.getFormat()).getWidth();
            this.usablePageRect = ((SwingReportPDF) this.reportRenderer).setPageFormat(imgWidth, imgHeight);
        } else if ("Custom".equals(this.reportDefinition.getFormat())) {
            this.usablePageRect = ((SwingReportPDF) this.reportRenderer).setPageFormat(this.reportDefinition.getCustomWidth(), this.reportDefinition.getCustomHeight());
        } else {
            this.usablePageRect = ((SwingReportPDF) this.reportRenderer).setPageFormat(this.reportDefinition.getFormat());
        }

        // Reset because print may run createDoc twice on the same object.
        this.pageCount = 1;
        if (this.reportRenderer.startPrinting()) {
            try {
                // An exception is logged, and stopPrinting still runs, so the renderer is finished
                // and the method returns false.
                this.createDoc();
            } catch (Exception e) {
                Log.e("SwingMobile", "[SwingReport]{print}", e);
                result = false;
            }
            this.reportRenderer.stopPrinting();
        } else result = false;
        return result;
    }

    /**
     * @param outPutType output type of the report
     * @param outPutPath PDF file path, or the printer parameters ("printer=name") for Zebra output
     * @return true on success
     */
    public boolean print(SwingReportEnum.SwingReportOutputType outPutType, String outPutPath) {
        // Only the Zebra and PDF types produce output; IAPS, BlueBamboo and LineaPro return false
        // at once and unknown types are logged. For Zebra, outPutPath holds ";"-separated
        // "key=value" pairs and the PDF is written to zebra.pdf in the documents folder before
        // being sent.
        boolean result = false;
        String printerName = null;
        String printerAddress = null;

        switch (outPutType) {
            case Zebra:
                String zebraPath = null;
                // getting zebra printer name
                if (outPutPath != null) {
                    // The key is matched case-insensitively and the value kept as written; the
                    // first "printer" entry wins, so "Printer=Shop;x=1" gives the name "Shop".
                    String parameters[] = outPutPath.split(";");
                    for (String parameter : parameters) {
                        String param[] = parameter.split("=");
                        if (param[0].toLowerCase().contentEquals("printer")) {
                            printerName = param[1];
                            break;
                        }
                    }
                }
                // return false if there is no linked printer
                if (printerName == null) return false;
                zebraPath = SwingFile.pathInDocumentsWithFileName("zebra.pdf", this.appliData.getActivity());
                // Any earlier zebra.pdf is removed before the renderer writes the new one.
                SwingFile.fileDelete(zebraPath);
                outPutPath = zebraPath;
                break;
            case PDF:
                break;
            case IAPS:
            case BlueBamboo:
            case LineaPro:
                return false;
            default:
                this.debug.addDebug(TAG_MODULE, TAG_CALLER, "print", "Undefined output type", null,
                        SwingDebugLogLevel.ERROR, this.appliData.getActivity());
                return false;
        }

        // A one-page report is first laid out on a page MAX_PAGE_HEIGHT_MM tall, to learn how far
        // pageY goes.
        if (this.printDocument(outPutPath, this.reportDefinition.isOnePageReport() ? MAX_PAGE_HEIGHT_MM : null)) {
            // The second pass uses the measured height: pageY through pointsToMillimeters plus the
            // bottom margin. For pageY 720 this is 720 × 25.4 / 72 = 254 mm, plus a 10 mm margin
            // gives a 264 mm page.
            if (this.reportDefinition.isOnePageReport()) {
                // need to recreate document to get the RIGHT content height
                if (!this.printDocument(outPutPath, this.pointsToMillimeters(this.pageY) + this.reportDefinition.getBottomMargin())) return false;
            }
            // Page numbers are added after rendering, at the box drawText recorded, using the
            // report's global font when the element has none.
            if (this.numPageElement != null) {
                if (this.numPageElement.getFontName() == null) {
                    this.numPageElement.setFontName(this.reportDefinition.getGlobalFontName());
                    this.numPageElement.setFontSize(this.reportDefinition.getGlobalFontSize());
                }
                ((SwingReportPDF) this.reportRenderer).addPageNumbering(this.numPageElement,
                        this.numPageElementRect.left, this.numPageElementRect.top,
                        this.numPageElementRect.width());
            }
        } else return false;

        // Bluetooth LE printers are searched first, then classic ones; a classic match overrides
        // an LE match because its loop runs second. Friendly names must match exactly.
        if (outPutType == SwingReportEnum.SwingReportOutputType.Zebra) {
            // search for the printer in available printers
            if (SwingMobileApplication.bluetoothLePrinters != null) {
                for (DiscoveredPrinterBluetoothLe printer : SwingMobileApplication.bluetoothLePrinters) {
                    if (printer.friendlyName.contentEquals(printerName)) {
                        printerAddress = printer.address;
                        break;
                    }
                }
            }
            if (SwingMobileApplication.bluetoothPrinters != null) {
                for (DiscoveredPrinterBluetooth printer : SwingMobileApplication.bluetoothPrinters) {
                    if (printer.friendlyName.contentEquals(printerName)) {
                        printerAddress = printer.address;
                        break;
                    }
                }
            }
            // Without a matching printer the method returns false, although the PDF was already
            // written.
            if (printerAddress != null) {
                Connection printerConnection = new BluetoothConnection(printerAddress);
                try {
                    printerConnection.open();
                    ZebraPrinter printer = ZebraPrinterFactory.getInstance(printerConnection);
                    // If the printer is not ready nothing is sent and the result stays false; both
                    // SGD settings are written on the open connection before the file.
                    if (printer.getCurrentStatus().isReadyToPrint) {
                        SGD.SET("ezpl.media_type", "continuous", printerConnection);
                        SGD.SET("apl.settings", "scale=90x90", printerConnection);
                        printer.sendFileContents(outPutPath);
                        result = true;
                    }
                } catch (ConnectionException e) {
                    // Errors are recorded as the application's last debug error instead of being
                    // thrown; the finally block closes the connection in every case.
                    e.printStackTrace();
                    SwingMobileApplication.getDebug().setLastError("ConnectionException:" + e.getMessage());
                } catch (ZebraPrinterLanguageUnknownException e) {
                    e.printStackTrace();
                    SwingMobileApplication.getDebug().setLastError("ZebraPrinterLanguageUnknownException:" + e.getMessage());
                } finally {
                    try {
                        printerConnection.close();
                    } catch (ConnectionException e) {
                        e.printStackTrace();
                        SwingMobileApplication.getDebug().setLastError("ConnectionException at closing:" + e.getMessage());
                    }
                }
            }
        } else {
            // PDF output counts as a success once the document was written.
            result = true;
        }

        return result;
    }

    /**
     * Prints a PDF to temp.pdf in the documents folder with the left and right margins set to 0,
     * then puts both margins back on the shared definition.
     */
    private void createPDFWithoutMargin() {
        float leftMargin = this.reportDefinition.getLeftMargin();
        float rightMargin = this.reportDefinition.getRightMargin();
        this.reportDefinition.setLeftMargin(0);
        this.reportDefinition.setRightMargin(0);
        this.print(SwingReportEnum.SwingReportOutputType.PDF, SwingFile.pathInDocumentsWithFileName("temp.pdf", this.appliData.getActivity()));
        this.reportDefinition.setLeftMargin(leftMargin);
        this.reportDefinition.setRightMargin(rightMargin);
    }

    /**
     * Runs in phases. Preprocessing loads each visible section's and element's data and sets
     * repeat counts, group field values and the page-number element. Group headers are then paired
     * with footers, parent group indexes are found and footers copy their header's counts. Last,
     * the report header, the body sections with their group control flow, the report footer and
     * the last page footer are drawn. Anything thrown by data loading or drawing goes to
     * printDocument.
     */
    private void createDoc() throws Exception {

        // The header and footer lists are aligned by index: entry k of each belongs to the same
        // group, and the index lists hold their positions in the section list.
        ArrayList<SwingReportSectionDefinition> groupHeaderSections = new ArrayList<SwingReportSectionDefinition>();
        ArrayList<SwingReportSectionDefinition> groupFooterSections = new ArrayList<SwingReportSectionDefinition>();
        ArrayList<Integer> groupHeaderSectionsIndex = new ArrayList<Integer>();
        ArrayList<Integer> groupFooterSectionsIndex = new ArrayList<Integer>();
        SwingReportSectionDefinition reportHeader = null;
        SwingReportSectionDefinition reportFooter = null;
        this.numPageElement = null;
        this.numPageElementRect = new RectF();
        // Passed as both stroke and fill color when the last page's header is covered.
        Integer transparent = -1;
        this.numPageElementPageIndex = -1;
        this.lastPageHeaderHeight = 0;

        //Preprocessing
        for (int i = 0; i < this.reportDefinition.getSectionDefinitions().size(); i++) {
            SwingReportSectionDefinition section = this.reportDefinition.getSectionDefinitions().get(i);
            // Repeat indexes are reset because section definitions persist between print passes.
            section.setRepeatIndex(0);
            if (section.isVisible()) {
                if (section.getType() == SwingReportEnum.SwingReportSectionType.PageHeader) {
                    this.pageHeader = section;
                } else if (section.getType() == SwingReportEnum.SwingReportSectionType.PageFooter) {
                    this.pageFooter = section;
                } else if (section.getType() == SwingReportSectionType.ReportHeader) {
                    reportHeader = section;
                } else if (section.getType() == SwingReportSectionType.ReportFooter) {
                    reportFooter = section;
                } else if (section.getType() == SwingReportSectionType.GroupHeader) {
                    groupHeaderSectionsIndex.add(i);
                    groupHeaderSections.add(section);
                }

                if (section.getQuery() != null && section.getQuery().length() > 0) {
                    // Data tables are reloaded on every pass with the document ID, the report
                    // parameters and any sub-report parameters attached to the section.
                    section.setQuery();
                    section.setDataTable(this.document_ID, this.parameters, section.getExtraParameters(), this.appliData);
                    if (section.getType() == SwingReportEnum.SwingReportSectionType.Detail || section.getType() == SwingReportSectionType.GroupHeader
                            || section.getType() == SwingReportSectionType.GroupFooter) {
                        if (section.getDataTable() != null) {
                            // A repeating section draws once per row of its own table; element
                            // tables may raise this count below.
                            section.setRepeatCount(section.getDataTable().rows.size());
                            if (section.getRepeatCount() > 0) {
                                // Looks for the section above this one, skipping Detail sections.
                                // For [GroupHeader, Detail, Detail] at index 2, j steps to 1 and
                                // stops at 0 because the loop needs j > 0; the header at 0 then
                                // receives the group values.
                                int j = i - 1;
                                //Get the top section that is of the same type
                                while (j > 0 && this.reportDefinition.getSectionDefinitions().get(j).getType() == SwingReportEnum.SwingReportSectionType.Detail)
                                    j--;
                                //If it's a GroupHeader, complete the field values
                                if (j >= 0 && this.reportDefinition.getSectionDefinitions().get(j).getType() == SwingReportEnum.SwingReportSectionType.GroupHeader) {
                                    SwingReportSectionDefinition groupHeaderSection = this.reportDefinition.getSectionDefinitions().get(j);
                                    String fieldName = groupHeaderSection.getGroupField();
                                    if (fieldName != null && groupHeaderSection.getGroupFieldValues() != null && section.getDataTable().columns.columnNameIsValid(fieldName)) {
                                        // Group values are replaced only by a table with more rows
                                        // than values already collected, so the largest table
                                        // found wins.
                                        if (section.getRepeatCount() > groupHeaderSection.getGroupFieldValues().size()) {
                                            groupHeaderSection.getGroupFieldValues().clear();
                                            for (SwingDataRow row : section.getDataTable().rows) {
                                                groupHeaderSection.getGroupFieldValues().add(row.fieldValueAsStringByName(fieldName));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                ArrayList<SwingReportElementDefinition> elements = section.getElementDefinitions();
                if (!elements.isEmpty()) {
                    for (SwingReportElementDefinition element : elements) {
                        // An element gets its own table for a Field source with field and table
                        // names, a non-empty Query, a Resource ID, or a Chart with a query.
                        if (((element.getDataSourceType() == SwingReportDataSourceType.Field && element.getFieldName() != null && element.getFieldName().length() > 0) && (element.getTableName() != null && element.getTableName().length() > 0))
                                || (element.getDataSourceType() == SwingReportDataSourceType.Query && element.getQuery() != null && element.getQuery().length() > 0)
                                || (element.getDataSourceType() == SwingReportDataSourceType.Resource && element.getRessource_ID() != null && element.getRessource_ID().length() > 0)
                                || (element.getType() == SwingReportElementType.Chart && element.getQuery() != null && element.getQuery().length() > 0)) {
                            element.setQuery(this.reportDefinition.getTableName(), this.appliData.getDatabase());
                            element.setDataTable(this.document_ID, this.parameters, element.getSection().getExtraParameters(), this.appliData);
                        }
                        if (element.getType() == SwingReportElementType.Text && element.getText() != null) {
                            // If several elements hold page-number placeholders, the last one here
                            // is kept; drawText later replaces it with the first one actually
                            // drawn.
                            if (SwingStringEx.indexOf("%current_page%", element.getText()) != -1 || SwingStringEx.indexOf("%total_pages%", element.getText()) != -1) {
                                this.numPageElement = element;
                            }
                        }
                        if (section.getType() == SwingReportEnum.SwingReportSectionType.Detail || section.getType() == SwingReportSectionType.GroupHeader
                                || section.getType() == SwingReportSectionType.GroupFooter) {
                            // A repeating section repeats as often as its largest element table;
                            // charts are left out because one chart draws all its rows at once.
                            if (element.getDataTable() != null && element.getDataTable().rows.size() > section.getRepeatCount() && element.getType() != SwingReportElementType.Chart) {
                                section.setRepeatCount(element.getDataTable().rows.size());
                            }
                        }
                        if(section.getType() == SwingReportSectionType.Detail){
                            // Same group-value collection as above, fed from the element tables of
                            // Detail sections.
                            if(element.getDataTable() != null && element.getDataTable().rows.size() > 0){
                                int j = i - 1;
                                //Get the top section that is of the same type
                                while (j > 0 && this.reportDefinition.getSectionDefinitions().get(j).getType() == SwingReportEnum.SwingReportSectionType.Detail)
                                    j--;
                                //If it's a GroupHeader, complete the field values
                                if (j >= 0 && this.reportDefinition.getSectionDefinitions().get(j).getType() == SwingReportEnum.SwingReportSectionType.GroupHeader) {
                                    SwingReportSectionDefinition groupHeaderSection = this.reportDefinition.getSectionDefinitions().get(j);
                                    String fieldName = groupHeaderSection.getGroupField();
                                    if (fieldName != null && element.getDataTable().columns.columnNameIsValid(fieldName)) {
                                        if (element.getDataTable().rows.size() > groupHeaderSection.getGroupFieldValues().size()) {
                                            groupHeaderSection.getGroupFieldValues().clear();
                                            for (SwingDataRow row : element.getDataTable().rows) {
                                                groupHeaderSection.getGroupFieldValues().add(row.fieldValueAsStringByName(fieldName));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // One auto-height element makes the whole section auto-sized, which
                        // changes getSectionHeight and how drawSection moves pageY.
                        if(element.isAutoHeight()){
                            section.setAutoSize(true);
                        }
                    }
                }
            }
        }

        //Calculate group footer repeat count and parent index
        for (SwingReportSectionDefinition groupHeaderSection : groupHeaderSections) {
            // Pairs this header with its footer. The first loop counts headers minus footers
            // before it to get its depth; the second scans forward and passes over footers of
            // nested groups. For [A header, B header, Detail, B footer, A footer], A gets depth 0,
            // passes B's footer at index 3 because the inner depth is then 1 and stops at 4; B
            // gets depth 1 and stops at 3. A matching footer must follow each visible header.
            int i = 0;
            int groupDepth = -1;
            while (i < this.reportDefinition.getSectionDefinitions().size() && this.reportDefinition.getSectionDefinitions().get(i) != groupHeaderSection) {
                if (this.reportDefinition.getSectionDefinitions().get(i).getType() == SwingReportEnum.SwingReportSectionType.GroupHeader)
                    groupDepth++;
                else if (this.reportDefinition.getSectionDefinitions().get(i).getType() == SwingReportEnum.SwingReportSectionType.GroupFooter)
                    groupDepth--;
                i++;
            }
            i++;
            groupDepth++;
            int innerGroupDepth = groupDepth;
            while (i < this.reportDefinition.getSectionDefinitions().size() && (this.reportDefinition.getSectionDefinitions().get(i).getType() != SwingReportEnum.SwingReportSectionType.GroupFooter || innerGroupDepth != groupDepth)) {
                if (this.reportDefinition.getSectionDefinitions().get(i).getType() == SwingReportEnum.SwingReportSectionType.GroupHeader)
                    innerGroupDepth++;
                else if (this.reportDefinition.getSectionDefinitions().get(i).getType() == SwingReportEnum.SwingReportSectionType.GroupFooter)
                    innerGroupDepth--;
                i++;
            }
            groupFooterSectionsIndex.add(i);
            groupFooterSections.add(this.reportDefinition.getSectionDefinitions().get(i));
        }

        //Get parent index for each group header and detail
        int groupDepth = -1;
        // Stores, for each nested group header and each Detail inside a group, the index of the
        // section above where the backward walk stops. In [A header, B header, Detail, B footer, A
        // footer], B gets parent 0 and the Detail gets parent 1.
        for (int i = 0; i < this.reportDefinition.getSectionDefinitions().size(); i++) {
            SwingReportSectionDefinition section = this.reportDefinition.getSectionDefinitions().get(i);
            if (section.getType() == SwingReportEnum.SwingReportSectionType.GroupHeader)
                groupDepth++;
            else if (section.getType() == SwingReportEnum.SwingReportSectionType.GroupFooter)
                groupDepth--;
            if ((groupDepth >= 1 && section.getType() == SwingReportEnum.SwingReportSectionType.GroupHeader) || (groupDepth >= 0 && section.getType() == SwingReportEnum.SwingReportSectionType.Detail)) {
                int j = i - 1;
                int targetDepth = groupDepth;
                // When the section just above is a group footer, targetDepth becomes groupDepth -
                // 1 at once, the walk does not move and that footer's index is stored. Otherwise
                // the walk stops at the nearest group header above.
                if (this.reportDefinition.getSectionDefinitions().get(j).getType() == SwingReportEnum.SwingReportSectionType.GroupHeader)
                    targetDepth++;
                else if (this.reportDefinition.getSectionDefinitions().get(j).getType() == SwingReportEnum.SwingReportSectionType.GroupFooter)
                    targetDepth--;
                while (j >= 0 && this.reportDefinition.getSectionDefinitions().get(j).getType() != SwingReportEnum.SwingReportSectionType.GroupHeader && targetDepth != groupDepth - 1) {
                    j--;
                }
                if (j >= 0)
                    section.setParentSectionIndex(j);
            }
        }

        //Get repeat count for the group footers that are 0 and parentSectionIndex
        for (int i = 0; i < groupHeaderSections.size(); i++) {
            // Footers repeat as often as their header and take its parent index; this relies on
            // both lists being built in the same order.
            groupFooterSections.get(i).setRepeatCount(groupHeaderSections.get(i).getRepeatCount());
            groupFooterSections.get(i).setParentSectionIndex(groupHeaderSections.get(i).getParentSectionIndex());
        }

        // Height kept free at the bottom of each page for the page footer in the page-break tests.
        float pageFooterHeight = (this.pageFooter != null ? this.pageFooter.getHeight() : 0);
        this.pageFooterFullHeight = pageFooterHeight;

        //Print Section Functions
        this.pageX = 0;
        // Layout starts at the top-left of the usable area of the first page.
        this.pageY = 0;
        this.horizontalRepeatMaxHeight = 0;

        // report header
        if (reportHeader != null) {
            // A new page before the report header is opened without a footer, and a new page after
            // it with one. newPage passes the flag through unless the section's query returned
            // nothing or its sectionAct is 0.
            if (this.newPage(reportHeader, reportHeader.isNewPageBefore())) this.changePage(false, false);
            this.drawSection(reportHeader, false);
            if (this.newPage(reportHeader, reportHeader.isNewPageAfter())) this.changePage(true, false);
        }
        // Draws the page header on page 1 unless it is excluded from the first page; if the report
        // header already moved on, changePage has drawn the header on the new page.
        if (this.pageHeader != null && this.pageCount == 1 && !this.pageHeader.isNotOnFirstPage())
            lastPageHeaderHeight = this.drawSection(this.pageHeader, false);

        // printPageHeader is cleared when the report footer's page was opened without a header.
        // pageBreak is set by a group header with no rows and blocks Detail sections until a
        // footer with no rows clears it. groupTransition records that a detail run stopped because
        // its own group value changed.
        boolean printPageHeader = true;
        boolean pageBreak = false;
        boolean groupTransition = false;
        // Index into groupHeaderSections of the group being drawn, -1 outside any group.
        int currentGroupIndex = -1;
        for (int i = 0; i < this.reportDefinition.getSectionDefinitions().size(); i++) {
            SwingReportSectionDefinition section = this.reportDefinition.getSectionDefinitions().get(i);
            if (section != null && section.isVisible()) {
                if (section.getType() == SwingReportSectionType.Detail && !pageBreak) {
                    // Before a Detail run, checks that its current row belongs to the group
                    // header's last drawn row; the header's repeat index has already moved on,
                    // hence the - 1. If the header last drew "FR" and the detail's next row is
                    // "DE", the detail is not drawn on this visit and keeps its place.
                    boolean sameGroup = true;
                    //Determine if the section belongs to the current group
                    if (currentGroupIndex >= 0 && currentGroupIndex < groupHeaderSections.size()) {
                        SwingReportSectionDefinition groupHeaderSection = groupHeaderSections.get(currentGroupIndex);
                        if (groupHeaderSection.getDataTable() != null && groupHeaderSection.getRepeatIndex() > 0 &&
                                groupHeaderSection.getRepeatIndex() - 1 < groupHeaderSection.getDataTable().rows.size() && groupHeaderSection.getGroupField() != null &&
                                groupHeaderSection.getDataTable().columns.columnNameIsValid(groupHeaderSection.getGroupField()) &&
                                section.getDataTable() != null && section.getRepeatIndex() < section.getDataTable().rows.size() &&
                                section.getDataTable().columns.columnNameIsValid(groupHeaderSection.getGroupField())) {
                            try {
                                sameGroup = groupHeaderSection.getDataTable().rows.get(groupHeaderSection.getRepeatIndex() - 1).fieldValueAsStringByName(groupHeaderSection.getGroupField())
                                        .contentEquals(section.getDataTable().rows.get(section.getRepeatIndex()).fieldValueAsStringByName(groupHeaderSection.getGroupField()));
                            } catch (Exception e) {
                                // A failed comparison lets the detail draw.
                                e.printStackTrace();
                                sameGroup = true;
                            }
                        }
                    }
                    if (sameGroup) {
                        // Static sections are never stopped by group changes; the call also
                        // rewinds a static section to its first repeat.
                        boolean isSectionStatic = isSectionStatic(section);
                        boolean stop = false;
                        // Draws one row per iteration. A new page starts when the section plus the
                        // page footer does not fit in the space left: with usable height 800,
                        // pageY 760, section 30 and footer 20, 50 > 40 breaks. New-page-before and
                        // after are ignored at pageY 0, so no empty page is produced.
                        while (section.getRepeatIndex() < section.getRepeatCount() && !stop) {
                            //New Page
                            if (this.sectionIsActivated(section) && (((this.getSectionHeight(section) + pageFooterHeight) > this.usablePageRect.getHeight() - this.pageY) || (this.newPage(section, section.isNewPageBefore()) && this.pageY != 0)))
                                this.changePage(true, false);
                            //Draw Section
                            this.drawSection(section, false);
                            //After New page
                            if (this.newPage(section, section.isNewPageAfter()) && this.pageY != 0) this.changePage(true, false);

                            // Stops the run at a group boundary, when the next row's group field
                            // differs from the current one: rows FR, FR, DE stop after the second
                            // row with groupTransition set. The last row never triggers this test.
                            if (!isSectionStatic && currentGroupIndex >= 0) {
                                //Determine if we should stop the current detail group
                                if (section.getDataTable() != null && section.getRepeatIndex() < section.getDataTable().rows.size() - 1 && !section.getDataTable().rows.get(section.getRepeatIndex()).fieldValueAsStringByName(groupHeaderSections.get(currentGroupIndex).getGroupField())
                                        .contentEquals(section.getDataTable().rows.get(section.getRepeatIndex() + 1).fieldValueAsStringByName(groupHeaderSections.get(currentGroupIndex).getGroupField()))) {
                                    stop = true;
                                    groupTransition = true;
                                }

                                //Then determine if it should be stopped by the parent group
                                boolean stopByParent = false;
                                // Only for nested groups with no own transition: walks up the
                                // parent chain and stops when any enclosing group's field changes
                                // between this row and the next.
                                if (!groupTransition && currentGroupIndex > 0) {
                                    int pIndex = groupHeaderSections.get(currentGroupIndex).getParentSectionIndex();
                                    while (pIndex >= 0 && !stopByParent) {
                                        if (section.getDataTable() != null && (section.getRepeatIndex() < section.getDataTable().rows.size() - 1 &&
                                                !section.getDataTable().rows.get(section.getRepeatIndex()).fieldValueAsStringByName(reportDefinition.getSectionDefinitions().get(pIndex).getGroupField())
                                                        .contentEquals(section.getDataTable().rows.get(section.getRepeatIndex() + 1).fieldValueAsStringByName(reportDefinition.getSectionDefinitions().get(pIndex).getGroupField()))))
                                            stopByParent = true;
                                        pIndex = reportDefinition.getSectionDefinitions().get(pIndex).getParentSectionIndex();
                                    }
                                }

                                // A stop caused by a parent leaves groupTransition false.
                                if (stopByParent) {
                                    stop = true;
                                    groupTransition = false;
                                }
                            }

                            // The drawn row is used up even when the run stops, so the next visit
                            // starts at the first row of the new group.
                            section.setRepeatIndex(section.getRepeatIndex() + 1);
                        }
                    }
                }
                // GroupHeader Type Section
                else if (section.getType() == SwingReportEnum.SwingReportSectionType.GroupHeader) {
                    // indexOf gives -1 for a header that is not in the visible-header list.
                    currentGroupIndex = groupHeaderSections.indexOf(section);
                    // For a nested header, finds the nearest group header above it. If that is the
                    // enclosing group just before it in list order, and its last drawn row has a
                    // different group value than this header's current row, control jumps to the
                    // enclosing group's footer without drawing this header.
                    boolean checkNextGroup = (currentGroupIndex > 0 && i > 0);
                    if (checkNextGroup) {
                        int gIndex = i - 1;
                        SwingReportSectionDefinition nearGroupSection = this.reportDefinition.getSectionDefinitions().get(gIndex);
                        while (nearGroupSection.getType() != SwingReportEnum.SwingReportSectionType.GroupHeader && gIndex > 0) {
                            gIndex--;
                            nearGroupSection = this.reportDefinition.getSectionDefinitions().get(gIndex);
                        }
                        if (nearGroupSection.getType() == SwingReportEnum.SwingReportSectionType.GroupHeader) {
                            int nearGroupIndex = groupHeaderSections.indexOf(nearGroupSection);
                            if (nearGroupIndex == currentGroupIndex - 1) {
                                boolean subSectionRepeatValid = section.getRepeatIndex() < section.getDataTable().rows.size() && section.getDataTable().columns.columnNameIsValid(nearGroupSection.getGroupField());
                                boolean groupSectionRepeatCorrect = nearGroupSection.getRepeatIndex() > 0 && (nearGroupSection.getRepeatIndex() - 1 < nearGroupSection.getDataTable().rows.size() && nearGroupSection.getDataTable().columns.columnNameIsValid(nearGroupSection.getGroupField()));
                                if (subSectionRepeatValid && groupSectionRepeatCorrect) {
                                    if (!section.getDataTable().rows.get(section.getRepeatIndex()).fieldValueAsStringByName(nearGroupSection.getGroupField()).equals(nearGroupSection.getDataTable().rows.get(nearGroupSection.getRepeatIndex() - 1).fieldValueAsStringByName(nearGroupSection.getGroupField()))) {
                                        // parent group changed: continue from the parent group footer
                                        i = reportDefinition.getSectionDefinitions().indexOf(groupFooterSections.get(nearGroupIndex));
                                        // The loop's i++ brings i back to the footer's index.
                                        i--;
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                    //New Page
                    if (this.sectionIsActivated(section) && (((this.getSectionHeight(section) + pageFooterHeight) > this.usablePageRect.getHeight() - this.pageY) || (this.newPage(section, section.isNewPageBefore()) && this.pageY != 0 && section.getRepeatCount() > 0)))
                        this.changePage(true, false);
                    //Draw Section
                    if (section.getRepeatCount() > 0) this.drawSection(section, false);
                    else pageBreak = true;
                    //After New page
                    if (this.newPage(section, section.isNewPageAfter()) && this.pageY != 0) this.changePage(true, false);
                    currentGroupIndex = groupHeaderSections.indexOf(section);
                    // A header with no rows was not drawn but set pageBreak, which keeps later
                    // Detail sections from drawing. The repeat index moves past the row just
                    // drawn, which is why the Detail and nested-header tests read index - 1.
                    section.setRepeatIndex(section.getRepeatIndex() + 1);
                    groupTransition = false;
                }
                //GroupFooter Type Section
                else if (section.getType() == SwingReportSectionType.GroupFooter) {
                    // A horizontally repeated row still open is closed before the footer: pageY
                    // moves down by its tallest cell.
                    this.pageX = 0;
                    this.pageY += horizontalRepeatMaxHeight;
                    horizontalRepeatMaxHeight = 0;
                    //New Page
                    if (this.sectionIsActivated(section) && (((this.getSectionHeight(section) + pageFooterHeight) > this.usablePageRect.getHeight() - this.pageY) || (this.newPage(section, section.isNewPageBefore()) && this.pageY != 0 && section.getRepeatCount() > 0)))
                        this.changePage(true, false);
                    //Draw Section
                    if (section.getRepeatCount() > 0) this.drawSection(section, false);
                    else pageBreak = false;
                    //After New page
                    if (this.newPage(section, section.isNewPageAfter()) && this.pageY != 0) this.changePage(true, false);
                    // Counts this footer pass; footers share their header's repeat count, so the
                    // footer is reached once per group value.
                    section.setRepeatIndex(section.getRepeatIndex() + 1);

                    // A footer whose parent index is -1 and that has values left loops: i is set
                    // to its header's index and the loop's i++ lands on it. With three group
                    // values, control goes back twice and falls through on the third pass.
                    boolean descendGroupIsValid = section.getRepeatIndex() < section.getRepeatCount() && section.getParentSectionIndex() == -1;
                    if (descendGroupIsValid) {
                        i = groupHeaderSectionsIndex.get(groupFooterSections.indexOf(section));
                        i--;
                    } else if (!(section.getRepeatIndex() == section.getRepeatCount() && i < this.reportDefinition.getSectionDefinitions().size() - 1 && (this.reportDefinition.getSectionDefinitions().get(i + 1).getType() == SwingReportEnum.SwingReportSectionType.Detail || this.reportDefinition.getSectionDefinitions().get(i + 1).getType() == SwingReportSectionType.GroupHeader))) {
                        int gHeaderSectionIndex = groupHeaderSectionsIndex.get(groupFooterSections.indexOf(section));
                        SwingReportSectionDefinition groupHeaderSection = this.reportDefinition.getSectionDefinitions().get(gHeaderSectionIndex);
                        boolean rewind = false;
                        int pIndex = groupHeaderSections.get(currentGroupIndex).getParentSectionIndex();
                        while (pIndex >= 0 && !rewind) {
                            if (section.getRepeatIndex() < section.getRepeatCount() &&
                                    !groupHeaderSection.getDataTable().rows.get(section.getRepeatIndex() - 1).fieldValueAsStringByName(this.reportDefinition.getSectionDefinitions().get(pIndex).getGroupField()).contentEquals(groupHeaderSection.getDataTable().rows.get(section.getRepeatIndex()).fieldValueAsStringByName(this.reportDefinition.getSectionDefinitions().get(pIndex).getGroupField())))
                                rewind = true;
                            else
                                pIndex = this.reportDefinition.getSectionDefinitions().get(pIndex).getParentSectionIndex();
                        }
                        if (section.getRepeatIndex() < section.getRepeatCount()) {
                            i = groupHeaderSectionsIndex.get(groupFooterSections.indexOf(section));
                            i--;
                        }
                    }

                    // After the footer, the current group becomes the parent group: the entry of
                    // groupHeaderSectionsIndex equal to the parent index, or -1 when the parent
                    // index is -1. Setting j to the size ends the search at the first match.
                    if (section.getParentSectionIndex() == -1) {
                        currentGroupIndex = -1;
                    } else {
                        for (int j = 0; j < groupHeaderSectionsIndex.size(); j++) {
                            if (groupHeaderSectionsIndex.get(j) == section.getParentSectionIndex()) {
                                currentGroupIndex = j;
                                j = groupHeaderSectionsIndex.size();
                            }
                        }
                    }
                    groupTransition = false;
                }
                // Report Footer section
                else if (section.getType() == SwingReportEnum.SwingReportSectionType.ReportFooter) {
                    // Room needed for the report footer includes the page footer when that footer
                    // is also printed on the last page.
                    float totalFooterHeight = reportFooter.getHeight() + (this.pageFooter != null && !this.pageFooter.isNotOnLastPage() ? this.pageFooter.getHeight() : 0);
                    // not enough room left on the page
                    if (totalFooterHeight > this.usablePageRect.getHeight() - this.pageY || (this.newPage(section, section.isNewPageBefore()) && this.pageY != 0)) {
                        // Not enough room: the page footer is drawn at the bottom of the current
                        // page and a last page is opened without drawing the footer again.
                        // changePage skips the page header when it is excluded from the last page,
                        // and printPageHeader records that.
                        this.pageY = this.usablePageRect.getHeight() - pageFooterHeight;
                        if (this.pageFooter != null) this.drawSection(this.pageFooter, false);
                        this.changePage(false, true);
                        if (this.pageHeader != null && this.pageHeader.isNotOnLastPage()) {
                            printPageHeader = false;
                        }
                    }
                    //Draw the section
                    this.drawSection(reportFooter, false);
                    //new page after
                    if (this.newPage(reportFooter, reportFooter.isNewPageAfter())) this.changePage(true, true);
                }
            }
        }

        //Draw the page footer
        if (this.pageFooter != null && !this.pageFooter.isNotOnLastPage()) {
            // The last page gets its footer at the bottom unless the footer is excluded from the
            // last page.
            this.pageY = this.usablePageRect.getHeight() - pageFooterHeight;
            this.drawSection(this.pageFooter, false);
        }

        // When the header is excluded from the last page but was drawn there anyway, its area at
        // the top margin, lastPageHeaderHeight high, is covered by a rectangle with -1 as stroke
        // and fill color. This happens only for reports with more than one page.
        if (printPageHeader && this.pageHeader != null && this.pageHeader.isNotOnLastPage() && this.pageCount > 1) {
            if (this.lastPageHeaderHeight > 0) {
                this.reportRenderer.drawRectangle(this.reportDefinition.getLeftMargin(), this.reportDefinition.getTopMargin(), this.usablePageRect.getWidth(), this.lastPageHeaderHeight, transparent, 1, null, transparent);
            }
        }
    }

    // check if the section must be printed in a new page
    private boolean newPage(SwingReportSectionDefinition section, boolean lastPage) {
        // Returns the flag passed in, except for a section with a query: no table or no rows gives
        // false, and a sectionAct value of 0 at the current row gives false. An exception while
        // reading the row, such as a repeat index past the rows, is printed and the flag stays
        // true.
        boolean newPage = true;

        if (!lastPage)
            newPage = false;
        else if (newPage && section.getQuery() != null && section.getQuery().length() > 0) {
            //New Page only if there are datatable, else no
            if (section.getDataTable() == null || section.getDataTable().rows.size() == 0) newPage = false;
            else {
                try {
                    if (section.getDataTable().columns.columnNameIsValid("sectionAct")) {
                        int activationValue = section.getDataTable().rows.get(section.getRepeatIndex()).fieldValueAsIntegerByName("sectionAct");
                        if (activationValue == 0)
                            newPage = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return newPage;
    }

    //Check if section is static (without query)
    private boolean isSectionStatic(SwingReportSectionDefinition section) {
        // A section is static when neither it nor any element has a query. Such a section is also
        // rewound to repeat index 0, so each visit to a static Detail draws it from its first
        // repeat again.
        boolean isStatic = true;
        for (SwingReportElementDefinition element : section.getElementDefinitions()) {
            if (element.getQuery() != null && element.getQuery().length() > 0)
                isStatic = false;
        }
        if ((section.getQuery() != null && section.getQuery().length() != 0) || !isStatic)
            isStatic = false;
        else
            section.setRepeatIndex(0);

        return isStatic;
    }

    //Calculate the section automatic height
    private float getSectionHeight(SwingReportSectionDefinition section) {
        // Sections that are not auto-sized, and sections flagged isOnNextSectionsBackground, use
        // their declared height.
        if (!section.isAutoSize() || section.isOnNextSectionsBackground())
            return section.getHeight();
        else if (section.isHorizontalRepeat()) {
            // currentRepeatIndex holds the page count here.
            int currentRepeatIndex = this.pageCount;
            float currentPageY = this.pageY;
            float currentPageX = this.pageX;
            int tempIndex = section.getRepeatIndex();
            float height;
            float sectionHeight;

            this.reportRenderer.saveState();
            
            height = section.getHeight();
            this.horizontalRepeatSimulateStop = false;
            //Simulate drawing
            while (!this.horizontalRepeatSimulateStop && section.getRepeatIndex() < section.getRepeatCount()) {
                // In simulation, drawSection sets horizontalRepeatSimulateStop when the next cell
                // would pass the page width or the last repeat is reached.
                sectionHeight = this.drawSection(section, true);
                if (sectionHeight > height)
                    height = sectionHeight;
                section.setRepeatIndex(section.getRepeatIndex() + 1);
            }
            this.horizontalRepeatSimulateStop = false;
            
            // Saved and restored here rather than in drawSection, which skips its own save for
            // horizontally repeated sections.
            this.reportRenderer.restoreState();
            
            //undo changes
            section.setRepeatIndex(tempIndex);
            this.pageX = currentPageX;
            this.pageY = currentPageY;
            this.pageCount = currentRepeatIndex;

            return height;
        } else {
            // Otherwise the height is the lowest bottom edge of the visible elements that are not
            // auto-height, never less than the declared height. With a declared 20 and elements at
            // top 5 height 10 and top 12 height 15, the result is 27.
            float automaticHeight = 0, newHeight;
            for (SwingReportElementDefinition element : section.getElementDefinitions()) {
                if (this.checkActivationConditionIsValid(element)/*Check if the element is visible or not*/ && !element.isAutoHeight()/*Sections are enlarged by autoHeight elements, so they don't play any role in calculating the automatic Height of the section*/) {
                    newHeight = element.getTop() + element.getHeight();
                    if (newHeight > automaticHeight)
                        automaticHeight = newHeight;
                }
            }
            //The height used
            return Math.max(section.getHeight(), automaticHeight);
        }
    }

    /**
     * An element counts as visible unless its section's table has a column named fieldName + "Act"
     * whose value at the current row is not 1; for field "price" the column is "priceAct". A read
     * error is printed and the element counts as visible.
     */
    private boolean checkActivationConditionIsValid(SwingReportElementDefinition element) {
        //If the table is not define, it means that the activation condition is true
        if (element.getSection().getDataTable() == null)
            return true;
        //The column name used to activate the element
        String activationConditionColumnName = element.getFieldName() + "Act";
        //If the column name is not define on the table, it means that the activation condition is true
        if (!element.getSection().getDataTable().columns.columnNameIsValid(activationConditionColumnName))
            return true;

        try {
            int activationValue = element.getSection().getDataTable().rows.get(element.getSection().getRepeatIndex()).fieldValueAsIntegerByName(activationConditionColumnName);
            return activationValue == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * start a new page
     *
     * @param printPageFooter draw the page footer before leaving the current page
     * @param lastPage        the new page is the last one (page header is then skipped if it is not printed on last page)
     */
    private void changePage(boolean printPageFooter, boolean lastPage) {
        // One-page reports never change page, so all content goes on one tall page. Otherwise the
        // footer is drawn at the bottom of the current page when asked, unless this is page 1 and
        // the footer is excluded from the first page. The new page starts at pageY 0 with the
        // header, unless it is the last page and the header is excluded from it.
        if (!this.reportDefinition.isOnePageReport()) {
            if (printPageFooter) {
                if (this.pageFooter != null && (!this.pageFooter.isNotOnFirstPage() || this.pageCount != 1)) {
                    // The full height is used because drawSection may have set the footer's height
                    // to 0 while the element that caused this page change was drawn.
                    this.pageY = this.usablePageRect.getHeight() - this.pageFooterFullHeight;
                    this.drawSection(this.pageFooter, false);
                }
            }
            // start new page
            this.reportRenderer.newPage();

            this.pageY = 0;
            if (this.pageHeader != null && (!this.pageHeader.isNotOnLastPage() || !lastPage)) {
                this.lastPageHeaderHeight = this.drawSection(this.pageHeader, false);
            }
            // Incremented after the header is drawn, so the header's drawing still sees the
            // previous page number.
            this.pageCount++;
        }
    }
 
    /**
     * Draws one repeat of a section at pageY and moves the cursor past it, returning the height
     * actually used, which elements may have enlarged; the declared height is put back afterwards.
     * With simulate, a section that is not horizontally repeated draws into saved renderer state
     * that is restored along with pageY and pageCount, so only its height is learned.
     */
    private float drawSection(SwingReportSectionDefinition section, boolean simulate) {

        this.reportRenderer.sectionStarts(this.pageY);

        float height;
        float currentPageY;
        int currentRepeatIndex;
        float footerHeight;

        height = section.getHeight(); //Keeping the height of the section

        currentPageY = this.pageY;
        currentRepeatIndex = this.pageCount;

        if (simulate && !section.isHorizontalRepeat()) {
            this.reportRenderer.saveState();
        }

        // A deactivated section draws nothing, leaves the cursor where it is and returns its
        // declared height.
        if (this.sectionIsActivated(section)) {
            float backupHeight = section.getHeight();
            // A bottom-anchored section is placed just above the page footer when that footer is
            // printed on the last page: with usable height 800, section 40 and footer 30, pageY
            // becomes 730.
            if (section.isOnPageBottom()) {
                this.pageY = this.usablePageRect.getHeight() - backupHeight
                    - (this.pageFooter != null && !this.pageFooter.isNotOnLastPage() ? this.pageFooter.getHeight() : 0);
            }

            footerHeight = (this.pageFooter != null ? this.pageFooter.getHeight() : 0);
            // A footer left off the last page has its height set to 0 while the elements draw, so
            // drawText's space limit does not subtract it; the height is put back right after.
            if (this.pageFooter != null && this.pageFooter.isNotOnLastPage()) this.pageFooter.setHeight(0);

            this.horizontalRepeatWidth = 0;

            int pageAdded = -1;
            float lastPageY = -1;

            if (!section.getElementDefinitions().isEmpty()) {
                // Two passes: every element except auto-height vertical lines first, then those
                // lines, so they span the section height the first pass produced. The second pass
                // starts from the first pass's added page count and end position.
                SwingReportRealAutoHeightSection autoHeightSectionInfo = this.drawElements(section, false, -1, -1, simulate);
                autoHeightSectionInfo = this.drawElements(section, true, autoHeightSectionInfo.pageAdded, autoHeightSectionInfo.lastPageY, simulate);

                pageAdded = autoHeightSectionInfo.pageAdded;
                lastPageY = autoHeightSectionInfo.lastPageY;
            }

            if (this.pageFooter != null) this.pageFooter.setHeight(footerHeight);

            if (section.isHorizontalRepeat()) {
                // A fixed repeat width on the section overrides the measured cell width; drawLine
                // can also set it.
                if (section.getHorizontalRepeatWidth() > 0) this.horizontalRepeatWidth = section.getHorizontalRepeatWidth();

                this.pageX = this.pageX + this.horizontalRepeatWidth;
                if (section.getHeight() > this.horizontalRepeatMaxHeight) this.horizontalRepeatMaxHeight = section.getHeight();

                // Wraps to a new row when the next cell would pass the usable width or this is the
                // last repeat. With width 500 and 200-wide cells, pageX goes 0, 200, then 400,
                // where 400 + 200 > 500 wraps: pageX returns to 0 and pageY moves down by the
                // tallest cell.
                if (this.pageX + this.horizontalRepeatWidth > this.usablePageRect.getWidth() || (section.getRepeatIndex() >= section.getRepeatCount() - 1)) {
                    //If the PageX is greater than the pageWidth, then go to next line
                    this.pageX = 0;
                    if (simulate) this.horizontalRepeatSimulateStop = true;
                    else {
                        this.pageY += Math.max(horizontalRepeatMaxHeight, section.getHeight());
                        this.horizontalRepeatMaxHeight = 0;
                    }
                }
            } else if (!simulate && pageAdded != -1 && section.isAutoSize()) {
                // An auto-size section whose text spilled onto new pages continues from where that
                // text ended instead of adding its height.
                this.pageY = lastPageY;
            } else this.pageY += section.getHeight();

            // The enlarged height is returned, and the declared height is restored so the next
            // repeat starts from the definition.
            height = section.getHeight();
            section.setHeight(backupHeight);
        }

        if (simulate && !section.isHorizontalRepeat()) {
            this.reportRenderer.restoreState();
            this.pageCount = currentRepeatIndex;
            this.pageY = currentPageY;
        }

        this.reportRenderer.sectionEnds(height);

        return height;  /*Height of the section as drawn or simulated*/
    }

    /**
     * Draws the elements of one pass and returns the added page count and end position of the
     * element that added the most pages. For an auto-size section where element A adds 1 page
     * ending at 120 and B adds 2 ending at 60, the result is 2 and 60. The values change only for
     * auto-size sections and only when strictly more pages were added.
     */
    private SwingReportRealAutoHeightSection drawElements(SwingReportSectionDefinition section, boolean autoHeightLines, int startPageAdded, float startLastPageY, boolean simulate) {
        int pageAdded = startPageAdded;
        float lastPageY = startLastPageY;
        for (SwingReportElementDefinition element : section.getElementDefinitions()) {
            //If the element is a vertical line with an 'automaticHeight'
            boolean verticalLineAutoHeight = element.getType() == SwingReportElementType.Line && element.getLineOrientation().contentEquals("VerticaleHauteurAutomatique");
            if ((verticalLineAutoHeight && autoHeightLines) || (!verticalLineAutoHeight && !autoHeightLines)/*draw vertical lines with an 'AutomaticHeight' after the other elements so that their height is accurate at the time of printing*/) {
                // Cleared so that only pages added by this element's drawText are counted.
                this.autoHeightSectionPageAdded = 0;
                this.autoHeightSectionLastPageY = 0;
                drawElement(element, simulate);
                if(section.isAutoSize()){
                    if(this.autoHeightSectionPageAdded > 0 && this.autoHeightSectionPageAdded > pageAdded){
                        pageAdded = this.autoHeightSectionPageAdded;
                        lastPageY = this.autoHeightSectionLastPageY;
                    }
                }
            }
        }
        return new SwingReportRealAutoHeightSection(pageAdded, lastPageY);
    }

    /**
     * Element types other than the seven listed are not drawn.
     */
    private void drawElement(SwingReportElementDefinition element, boolean simulate) {
        //Draw the right element function, according to the element type
        if (element.getType() == SwingReportEnum.SwingReportElementType.Text) this.drawText(element, simulate);
        else if (element.getType() == SwingReportEnum.SwingReportElementType.Shape) this.drawShape(element);
        else if (element.getType() == SwingReportEnum.SwingReportElementType.Line) this.drawLine(element);
        else if (element.getType() == SwingReportEnum.SwingReportElementType.Image) this.drawImage(element);
        else if (element.getType() == SwingReportEnum.SwingReportElementType.Check) this.drawCheckBox(element, simulate);
        else if (element.getType() == SwingReportEnum.SwingReportElementType.BarCode) this.drawBarCode(element, simulate);
        else if (element.getType() == SwingReportElementType.Chart) this.drawChart(element, simulate);
    }

    /**
     * Draws a text or check element, possibly over several pages. A missing font name falls back
     * to the report font, and null, Tahoma and Arial names map to Roboto Bold or Regular by the
     * bold flag; size 0 uses the report size. The text is cleaned, measured, aligned and drawn in
     * chunks, and only auto-height text continues on new pages.
     */
    private void drawText(SwingReportElementDefinition element, boolean simulate) {

        String fontName = element.getFontName();
        float fontSize = element.getFontSize();
        if (fontName == null)
            //Use global report font name
            fontName = this.reportDefinition.getGlobalFontName();
        // else use the element's font name
        if (fontName == null || fontName.startsWith("Tahoma") || fontName.startsWith("Arial")) {
            // workaround for legacy fonts, ported on Android
            if (element.isBold()) fontName = "Roboto" + "-Bold";
            else fontName = "Roboto" + "-Regular";
        }
        if (fontSize == 0)
            //Use global report font size
            fontSize = this.reportDefinition.getGlobalFontSize();
        // else use the font size of the element
        if (element.getSection().getType() != SwingReportSectionType.Detail && element.getSection().getType() != SwingReportSectionType.GroupHeader
                && element.getSection().getType() != SwingReportSectionType.GroupFooter) {
            // Sections that do not repeat read their data at row 0.
            element.getSection().setRepeatIndex(0);
        }

        String elementText = "";
        // A failure while building the text leaves it empty, so nothing is drawn.
        try {
            elementText = getTextForElement(element, fontName, fontSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!elementText.isEmpty()) {
            float strokeWidth = element.getStrokeWidth();
            // A stroked box gets 2 units of padding inside the stroke on each side: width 100 with
            // stroke 1 leaves 100 - (1 + 2) × 2 = 94 for text.
            float padding = strokeWidth > 0 ? 2 : 0;
            float drawingWidth = element.getWidth() - (strokeWidth + padding) * 2;
            float drawingHeight = element.getHeight() - (strokeWidth + padding) * 2;

            Integer textColor = this.getReportColor(element.getForeColorName(), element.getForeColor());
            boolean textBold = element.isBold();
            boolean textItalic = element.isItalic();
            boolean textUnderline = element.isUnderline();
            boolean textWordWrap = element.isWordWrap();

            if (elementText.contains("</p>")) {
                //Replace paragraph balances with line breaks since MeasureString ignore paragraphs.
                elementText = elementText.replace("</p>", "\n");
            }
            if (elementText.contains("</P>")) {
                //Replace paragraph balances with line breaks since MeasureString ignore paragraphs.
                elementText = elementText.replace("</P>", "\n");
            }
            // remove all tags except b, u, i and strong
            elementText = elementText.replaceAll("(?!</?(b|u|i|strong|B|U|I|STRONG)>)<.*?>", "");
            // By here tags other than b, u, i and strong are gone, so "<span>Hi</span> <b>x</b>"
            // has become "Hi <b>x</b>".
            String text = elementText;

            // Measured at the available width, so the height reflects word wrapping.
            RectF elementTextbBound = this.reportRenderer.getTextSize(elementText, fontName, fontSize, drawingWidth, element);

            // word wrap mode
            float elementTextWidth = element.isAutoWidth() ? elementTextbBound.width() : drawingWidth;
            // Auto width and auto height take the measured size; otherwise the padded element box
            // is used.
            float drawElementHeight = element.isAutoHeight() ? elementTextbBound.height() : drawingHeight;
            // Absolute position: page margin, cursor, element offset, then stroke and padding.
            float elementLeft = this.reportDefinition.getLeftMargin() + this.pageX + element.getLeft() + strokeWidth + padding;
            float elementTop = this.pageY + this.reportDefinition.getTopMargin() + element.getTop() + strokeWidth + padding;
            // Auto-height text shorter than its declared box is shifted inside it: declared 40 and
            // measured 16 move it down 24 for bottom and 12 for middle.
            if (element.isAutoHeight()) {
                // Bottom is tested before middle because BOTTOM (0x50) contains the CENTER_VERTICAL bit
                // (0x10). In the other order a bottom-aligned element would match the middle test.
                if ((element.getContentAlignment() & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    // vertical alignment = bottom
                    elementTop += Math.max(0, element.getHeight() - drawElementHeight);
                } else if ((element.getContentAlignment() & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
                    // vertical alignment = middle
                    elementTop += Math.max(0, (element.getHeight() - drawElementHeight) / 2);
                }
            }
            RectF layoutRect = new RectF(elementLeft, elementTop, elementLeft + elementTextWidth, elementTop + drawElementHeight);

            int currentChar = 0;
            int textDirection = 0;
            int textlen;

            // 0 is horizontal text, 1 ascending and -1 descending vertical text.
            if (element.isVerticalTextAscending()) textDirection = 1;
            else if (element.isVerticalTextDescending()) textDirection = -1;
            // auto height text stops at the last non blank character
            textlen = element.isAutoHeight() ? SwingStringEx.trim(text).length() : text.length();
            // Each iteration draws one chunk on one page, and -1 ends the loop early. A section
            // that is not fixed grows to fit the chunk and keeps the gap below the element:
            // section 30, element top 5 height 20 and a 40-high chunk without stroke give 5 + 40 +
            // 5 = 50.
            while (currentChar < textlen && currentChar != -1) {
                // The chunk is clipped to the space left above the page footer. With usable height
                // 800, footer 30, pageY 700, element top 20, padding 2 and stroke 1, the first
                // chunk may be at most 800 - 30 - 700 - 20 - 4 - 2 = 44 high; later chunks start
                // at the top of a new page and do not subtract the element top.
                if (this.pageFooter != null && element.getSection().getType() != SwingReportEnum.SwingReportSectionType.PageFooter)
                    layoutRect.bottom = layoutRect.top + Math.min(layoutRect.height(), this.usablePageRect.getHeight() - this.pageFooter.getHeight() - this.pageY - (currentChar == 0 ? element.getTop() : 0) - padding * 2 - strokeWidth * 2);
                else
                    layoutRect.bottom = layoutRect.top + Math.min(layoutRect.height(), this.usablePageRect.getHeight() - this.pageY - (padding * 2 + strokeWidth * 2));

                //Enlarge the section height if the element is not in a fixed height section
                if (element.getTop() + layoutRect.height() + (strokeWidth + padding) * 2 > element.getSection().getHeight() && !element.getSection().isFixedHeight())
                    element.getSection().setHeight(Math.max(element.getSection().getHeight(), element.getTop() + layoutRect.height() + (strokeWidth + padding) * 2 + Math.max(0, element.getSection().getHeight() - (element.getTop() + element.getHeight()))));
                // Page-number text is not drawn here: the first such element reached records its
                // box for print's page numbering, and the whole text counts as used.
                if (SwingStringEx.indexOf("%current_page%", text) != -1 || SwingStringEx.indexOf("%total_pages%", text) != -1) {
                    if (this.numPageElementRect.isEmpty()) {
                        this.numPageElementRect = layoutRect;
                        this.numPageElement = element;
                        if (element.isInSectionHeader() || element.isInSectionFooter()) {
                            this.numPageElementPageIndex = this.pageCount;
                        }
                    }
                    currentChar = text.length();
                } else {
                    // skip a leading line break
                    if (currentChar <= text.length() - 2 && text.length() >= 2 && SwingStringEx.substring(text, currentChar, 2).contentEquals("\r\n")) {
                        // A CRLF at the current position is skipped, so a chunk does not start
                        // with an empty line.
                        currentChar += 2;
                    }
                    float transferTextVerticalPadding = 0;
                    // Fixed-height text is aligned by passing extra top padding to the renderer;
                    // vertical text measures against the element's width instead. Height 30
                    // without stroke and a measured 12 give 18 for bottom and 9 for middle.
                    if (!element.isAutoHeight()) {
                        // Same order as above: BOTTOM has to be checked before CENTER_VERTICAL.
                        if ((element.getContentAlignment() & Gravity.BOTTOM) == Gravity.BOTTOM) {
                            // vertical alignment = bottom
                            transferTextVerticalPadding = Math.max(0, (textDirection == 0 ? element.getHeight() - padding * 2 - strokeWidth * 2 : element.getWidth() - padding * 2 - strokeWidth * 2) - elementTextbBound.height());
                        } else if ((element.getContentAlignment() & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
                            // vertical alignment = middle
                            transferTextVerticalPadding = Math.max(0, (textDirection == 0 ? element.getHeight() - padding * 2 - strokeWidth * 2 : element.getWidth() - padding * 2 - strokeWidth * 2) - elementTextbBound.height()) / 2;
                        }
                    }
                    // The renderer draws into the outer box, stroke and padding included, and
                    // returns the index of the first character not drawn.
                    currentChar = this.reportRenderer.drawText(
                            layoutRect.left - strokeWidth - padding, layoutRect.top - strokeWidth - padding, layoutRect.width() + padding * 2 + strokeWidth * 2, layoutRect.height() + padding * 2 + strokeWidth * 2,
                            text, fontName, fontSize, textColor, textBold, textItalic, textUnderline, currentChar, textWordWrap,
                            element.getContentAlignment(), transferTextVerticalPadding, textDirection, padding, strokeWidth,
                            this.getReportColor(element.getStrokeColorName(), element.getStrokeColor()), element.getStrokeDashStyle(),
                            this.getReportColor(element.getBackgroundColorName(), element.getBackgroundColor()), simulate);
                    // only auto height text continues on the next page
                    if (currentChar == 0 || (currentChar < text.length() && !element.isAutoHeight()))
                        currentChar = -1;
                    // The cell width grows to this element's right edge, measured from the cell's
                    // left.
                    this.horizontalRepeatWidth = Math.max(this.horizontalRepeatWidth, layoutRect.left + layoutRect.width() - this.reportDefinition.getLeftMargin() - this.pageX);
                }

                // Auto-height text with characters left either ends the measurement when
                // simulating, or opens a new page with the footer, counts it, moves the box to the
                // new page's top and sizes it for the remaining text.
                if (element.isAutoHeight()) {
                    if (currentChar < text.trim().length() && currentChar != -1) {
                        if (simulate) {
                            currentChar = text.length();
                        } else {
                            this.changePage(true, false);
                            this.autoHeightSectionPageAdded++;
                            layoutRect.offsetTo(layoutRect.left, this.pageY + reportDefinition.getTopMargin());

                            String textToCalculate = SwingStringEx.substring(text, currentChar, textlen - currentChar);
                            layoutRect.bottom = layoutRect.top + this.reportRenderer.getTextSize(textToCalculate, fontName, fontSize, elementTextWidth, element).height();
                        }
                    } else {
                        // Bottom of the text on the current page, stroke and padding included:
                        // pageY 100, chunk 40, stroke 1 and padding 2 give 146; drawSection
                        // continues from there.
                        this.autoHeightSectionLastPageY = this.pageY + layoutRect.height() + (strokeWidth + padding) * 2;
                    }
                }
            }
        }
    }

    /**
     * Builds the display text for a text or check element from its source: literal text with
     * placeholders and tab stops, a field of the element's own table or of its section's table at
     * the current repeat, a specific-processing lookup, or a resource blob. Check elements also
     * set their background color from the yes or no state. The text is then translated and passed
     * through case, date, number and text formats, in that order.
     */
    private String getTextForElement(SwingReportElementDefinition element, String fontName, float fontSize) throws Exception {
        boolean checkboxFlag = false;
        String elementText = "";

        if (element != null && element.getType() == SwingReportElementType.Text) {
            if (element.getDataSourceType() == SwingReportDataSourceType.Text) {
                elementText = element.getText();
                if (elementText == null) elementText = "";
                //Check the activation condition (%MyField%Act)
                if (element.getSection().getDataTable() != null && element.getActivation() != null && !element.getActivation().isEmpty() && !this.elementIsActivated(element, element.getSection().getDataTable(), element.getName()))
                    elementText = "";
                // Literal text was cleared above when its section has a table, an activation is
                // set and the column named after the element plus "Act" is not 1.
                if (!elementText.isEmpty()) {
                    elementText = this.tabulationReplacement(element, fontName, fontSize, elementText);
                    // Sub-report parameters are applied before report parameters, so a placeholder
                    // defined in both takes the sub-report value.
                    if (element.getSection().getExtraParameters() != null)
                        for (Map.Entry<String, String> entrySet : element.getSection().getExtraParameters().entrySet()) {
                            elementText = SwingStringEx.replace(elementText, entrySet.getKey(), entrySet.getValue());
                        }
                    if (this.parameters != null)
                        for (Map.Entry<String, String> entrySet : this.parameters.entrySet()) {
                            elementText = SwingStringEx.replace(elementText, entrySet.getKey(), entrySet.getValue());
                        }
                }
            } else if (((element.getDataSourceType() == SwingReportDataSourceType.Field || element.getDataSourceType() == SwingReportDataSourceType.Query) && element.getDataTable() != null &&
                    element.getSection().getRepeatIndex() < element.getDataTable().rows.size()) ||
                    (element.getDataSourceType() == SwingReportDataSourceType.SectionField && element.getSection().getDataTable() != null && element.getSection().getRepeatIndex() < element.getSection().getDataTable().rows.size())) {

                if (element.getSpecificProcessing() != null && element.getSpecificProcessing().length() > 0) {
                    // All three spellings select the same processing.
                    if (element.getSpecificProcessing().equalsIgnoreCase("Enquete") ||
                            element.getSpecificProcessing().equalsIgnoreCase("Enquête") ||
                            element.getSpecificProcessing().equalsIgnoreCase("Enquète")) {
                        SwingReportSpecificProcessingInvestigation answer = new SwingReportSpecificProcessingInvestigation();
                        Object result = answer.getResponseWithRow(element.getDataTable().rows.get(element.getSection().getRepeatIndex()), this.appliData.getUITheme());
                        if (result != null && result instanceof String) {
                            elementText = (String) result;
                            if (elementText.length() > 0) {
                                // The result may have the form "query|value". For "select code,
                                // label from t|B" the rows are scanned and the label of the first
                                // row whose code is "B" becomes the text; with no match the text
                                // is empty.
                                int n = SwingStringEx.lastIndexOf("|", elementText);
                                if (n > 0) {
                                    String selectSQL = SwingStringEx.substring(elementText, 0, n);
                                    String lowerSQL = SwingStringEx.trim(SwingStringEx.toLower(selectSQL));
                                    int p1 = SwingStringEx.indexOf("select", lowerSQL);
                                    int p2 = SwingStringEx.indexOf("from", lowerSQL);
                                    int p3 = SwingStringEx.indexOf(",", lowerSQL);
                                    // The query must start with "select", contain "from" after
                                    // position 6 and a comma between the two; other results are
                                    // kept as returned.
                                    if (p1 == 0 && p2 > 6 && p3 > p1 && p3 < p2) {
                                        // search and extract value
                                        String searchValue = SwingStringEx.substring(elementText, n + 1);
                                        // The query text goes through the language lookup before
                                        // it runs.
                                        selectSQL = SwingLanguage.getInstance().getTextWithKey(selectSQL);
                                        SwingDatabaseQuery _dbQuery = this.appliData.getDatabase().databaseQueryFactoryWithQuery(selectSQL);
                                        elementText = "";
                                        while (_dbQuery.fetchQuery()) {
                                            String fld0 = _dbQuery.fieldValueAsStringAtIndex(0, "");
                                            if (fld0.contentEquals(searchValue)) {
                                                elementText = _dbQuery.fieldValueAsStringAtIndex(1, "");
                                                break;
                                            }
                                        }
                                        _dbQuery.closeQuery();
                                        _dbQuery.dealloc();
                                    }
                                }
                            }
                        }
                    }
                } else if (element.getDataSourceType() == SwingReportDataSourceType.SectionField) {
                    //Field type element with the section as data source
                    if (this.elementIsActivated(element, element.getSection().getDataTable(), element.getFieldName())) {

                        if (element.getSection().getDataTable().columns.columnNameIsValid(element.getFieldName())) {
                            // Field names that pass the language check are translated through
                            // getTextAndTranslateLng; others give the raw value.
                            if (SwingLanguage.getInstance().containLngToTranslate(element.getFieldName())) {
                                elementText = this.getTextAndTranslateLng(element);
                            } else
                                elementText = element.getSection().getDataTable().rows.get(element.getSection().getRepeatIndex()).fieldValueAsStringByName(element.getFieldName());
                        }
                        //if fieldName contains "%codelanguage%", we replace it by [codeLanguage from user]
                        else if (SwingLanguage.getInstance().containLngToTranslate(element.getFieldName()) && element.getFieldName().contains("%codelanguage%")) {
                            // With no such column, a field name holding %codelanguage% is resolved
                            // with the report's language code, looked up under the key of the
                            // current schema generation.
                            String codeLanguage = getParameterIgnoreCase(this.parameters, SwingMobileApplication.swingV4 ? "codelanguage" : "codelangue");
                            elementText = this.getTextAndTranslateLngWithCodeLanguage(element, codeLanguage);
                        }
                    }
                } else {
                    //Field type element with a right data source type (DataSourceType.Field or DataSourceType.SubQuery)
                    String fldName = element.getFieldName();
                    // A result of two or more columns is read as a value column plus its "Act"
                    // column; getActivatedFieldName picks the value column, and an unrecognised
                    // pair gives an empty name, which falls back to the first column.
                    if (element.getDataSourceType() == SwingReportDataSourceType.Query && element.getDataTable().columns.size() >= 2) {
                        //If the query contains more than one column, the field corresponds to the one that is not an Act field
                        fldName = getActivatedFieldName(element.getDataTable().columns);
                    }
                    if (this.elementIsActivated(element, element.getDataTable(), fldName)) {
                        if (fldName != null && fldName.length() > 0) {
                            elementText = element.getDataTable().rows.get(element.getSection().getRepeatIndex()).fieldValueAsStringByName(fldName);
                        } else {
                            elementText = element.getDataTable().rows.get(element.getSection().getRepeatIndex()).fieldValueAsStringAtIndex(0);
                        }
                    }
                }
            } else if (element.getDataSourceType() == SwingReportDataSourceType.Resource) {
                try {
                    //Resource type element
                    if (element.getDataTable() != null && element.getDataTable().rows.size() > 0) {
                        // The first row's first column is decoded with the platform default
                        // charset; errors are logged as warnings and leave the text empty.
                        byte[] data = element.getDataTable().rows.get(0).fieldValueAsBlobAtIndex(0);
                        elementText = new String(data, Charset.defaultCharset());
                    }
                } catch (Exception e) {
                    Log.w("SwingMobile", "[SwingReport]{getTextForElement} " + e.getMessage());
                }
            }
        } else if (element.getType() == SwingReportElementType.Check) {
            String fldName = null;
            if (element.getDataSourceType() == SwingReportDataSourceType.SectionField && element.getSection().getDataTable() != null && element.getSection().getRepeatIndex() < element.getSection().getDataTable().rows.size()) {
                if (!this.elementIsActivated(element, element.getSection().getDataTable(), element.getFieldName())) {
                    elementText = "";
                } else {
                    fldName = element.getFieldName();
                    // false is passed as the default for a missing or unreadable value.
                    checkboxFlag = element.getSection().getDataTable().rows.get(element.getSection().getRepeatIndex()).fieldValueAsBooleanByName(fldName,false);
                    elementText = checkboxFlag ? element.getTextForYes() : element.getTextForNo();
                    //Change the background color regarding to the checkbox status
                    element.setBackgroundColor(checkboxFlag ? element.getFillColorForYes() : element.getFillColorForNo());
                    // The chosen fill is written into the element itself, so it stays until the
                    // next row overwrites it.
                    element.setBackgroundColorName(checkboxFlag ? element.getFillColorNameForYes() : element.getFillColorNameForNo());
                }
            }
            //The element is a check type
            else if (element.getDataTable() != null && element.getSection().getRepeatIndex() < element.getDataTable().rows.size()) {
                fldName = element.getFieldName();
                // Same value-column choice as for text elements.
                if (element.getDataSourceType() == SwingReportDataSourceType.Query && element.getDataTable().columns.size() >= 2) {
                    fldName = this.getActivatedFieldName(element.getDataTable().columns);
                }
                if (!this.elementIsActivated(element, element.getDataTable(), fldName)) {
                    elementText = "";
                } else {
                    //Get the status check (1/0)
                    checkboxFlag = fldName != null && fldName.length() > 0
                            ? element.getDataTable().rows.get(element.getSection().getRepeatIndex()).fieldValueAsBooleanByName(fldName,false)
                            /*Else, get the first field*/
                            : element.getDataTable().rows.get(element.getSection().getRepeatIndex()).fieldValueAsBooleanByName(element.getDataTable().columns.get(0).getColumnName(),false);
                    elementText = checkboxFlag ? element.getTextForYes() : element.getTextForNo();
                    //Change the background color regarding to the checkbox status
                    element.setBackgroundColor(checkboxFlag ? element.getFillColorForYes() : element.getFillColorForNo());
                    element.setBackgroundColorName(checkboxFlag ? element.getFillColorNameForYes() : element.getFillColorNameForNo());
                }
            }
            // An empty text would make drawText skip the element.
            if (elementText.isEmpty()) {
                elementText = " "; // a check box is always drawn
            }
        }

        // apply formats for label of different cases
        if (elementText != null && !elementText.isEmpty()) {
            // Translation uses the report's language code under the key for the current schema
            // generation; a date format applies only when the text parses as a date.
            String itemText = elementText;
            if (SwingMobileApplication.swingV4) {
                itemText = this.appliData.getTranslator().getTranslatedString(itemText, getParameterIgnoreCase(this.parameters, "codelanguage"));
            } else itemText = this.appliData.getTranslator().getTranslatedString(itemText, getParameterIgnoreCase(this.parameters, "codelangue"));
            if (element.getCaseFormat() != null && element.getCaseFormat().length() > 0)
                itemText = this.getTextWithCaseFormat(itemText, element.getCaseFormat());
            if (element.getDateFormat() != null && element.getDateFormat().length() > 0) {
                Date dateItem = SwingConvert.stringToDateTime(itemText);
                if (dateItem != null) itemText = SwingConvert.dateTimeToString(dateItem, element.getDateFormat());
            }
            if (element.getNumberFormat() != null && element.getNumberFormat().length() > 0)
                itemText = this.getTextWithNumberFormat(itemText, element.getNumberFormat());
            if (element.getTextFormat() != null && element.getTextFormat().length() > 0)
                itemText = this.getTextWithTextFormat(itemText, element.getTextFormat());
            // apply all format before go further
            elementText = itemText;
        }

        return elementText != null ? elementText : "";
    }

    /**
     * Emulates tab stops with spaces at multiples of the tabulation gap. Widths are measured
     * between asterisks so leading and trailing spaces count; the reference "*" plus forty spaces
     * plus "*", minus "**", gives the width of forty spaces. Without a positive gap or a tab
     * marker the text is returned unchanged.
     */
    private String tabulationReplacement(SwingReportElementDefinition element, String fontName, float fontSize, String elementTextParam) {
        String elementText = elementTextParam;
        if (elementText.length() > 0) {
            if (element.getTabulationGap() > 0 && (SwingStringEx.indexOf("\\t", elementText) != -1 || SwingStringEx.indexOf("\t", elementText) != -1)) {
                // split
                String[] tabsplit = SwingStringEx.split(elementText, "\\t");
                SwingStringEx elemReform = new SwingStringEx();
                String initString;
                float cRefSpace = this.reportRenderer.measureString("*                                        *", fontName, fontSize).width();
                float cRefName = this.reportRenderer.measureString("**", fontName, fontSize).width();

                for (int ad = 0; ad < tabsplit.length; ad++) {
                    elemReform.innerAppend(tabsplit[ad]);
                    if (ad < tabsplit.length - 1) {
                        initString = String.format("*%s*", elemReform.getText().toString());
                        // Width of the text gathered so far. With gap 50, text so far 30 wide and
                        // forty spaces measuring 80, the next stop gets round((50 - 30) × 40 / 80)
                        // = 10 spaces; text already past the stop gets none.
                        float initLen = this.reportRenderer.measureString(initString, fontName, fontSize).width() - cRefName;
                        // number of spaces (40 in the reference string) up to the next tabulation stop
                        int rep = (int) (Math.round(((element.getTabulationGap() * (ad + 1)) - initLen) * 40.0 / (cRefSpace - cRefName)));
                        while (rep-- > 0) {
                            elemReform.innerAppend(" ");
                        }
                    }
                }
                elementText = elemReform.getText().toString();
            }
        }
        return elementText;
    }

    /**
     * A null shape, or names other than Rectangle, RoundedRectangle and Ellipse, draw nothing.
     */
    private void drawShape(SwingReportElementDefinition element) {
        if (element.getShape() == null) return;
        //Shape type element
        //If the Shape is a rectangle
        if (element.getShape().contentEquals("Rectangle"))
            this.drawRectangle(element);
        //If the Shape is a roundedRectangle
        else if (element.getShape().contentEquals("RoundedRectangle"))
            this.drawRoundedRectangle(element);
        //If the Shape is a ellipse
        else if (element.getShape().contentEquals("Ellipse"))
            this.drawEllipse(element);
    }

    private void drawRectangle(SwingReportElementDefinition element) {

        // Renderer failures are printed and the rectangle is skipped.
        try {
            this.reportRenderer.drawRectangle(this.reportDefinition.getLeftMargin() + this.pageX + element.getLeft(), this.reportDefinition.getTopMargin() + this.pageY + element.getTop(),
                    element.getWidth(), element.getHeight(), this.getReportColor(element.getStrokeColorName(), element.getStrokeColor()), element.getStrokeWidth(), element.getStrokeDashStyle(),
                    this.getReportColor(element.getFillColorName(), element.getFillColor()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawRoundedRectangle(SwingReportElementDefinition element) {
        //set rounded coefficient to half min size
        float roundedCoeff;
        // Roundness 30 on a 100 by 20 box gives min(15, 10, 50) = 10.
        roundedCoeff = (float) Math.min(Math.min(element.getRoundness() / 2.0, element.getHeight() / 2.0f), element.getWidth() / 2.0f);
        this.reportRenderer.drawRoundedRectangle(this.reportDefinition.getLeftMargin() + this.pageX + element.getLeft(), this.reportDefinition.getTopMargin() + this.pageY + element.getTop(),
                element.getWidth(), element.getHeight(), roundedCoeff,this.getReportColor(element.getStrokeColorName(), element.getStrokeColor()), element.getStrokeWidth(), element.getStrokeDashStyle(),
                this.getReportColor(element.getFillColorName(), element.getFillColor()));
    }

    private void drawEllipse(SwingReportElementDefinition element) {

        this.reportRenderer.drawEllipse(this.reportDefinition.getLeftMargin() + this.pageX + element.getLeft(), this.reportDefinition.getTopMargin() + this.pageY + element.getTop(),
                element.getWidth(), element.getHeight(), this.getReportColor(element.getStrokeColorName(), element.getStrokeColor()), element.getStrokeWidth(), element.getStrokeDashStyle(),
                this.getReportColor(element.getFillColorName(), element.getFillColor()));
    }

    /**
     * Line ends are offset by half the stroke so the stroke stays inside the element box: a
     * horizontal line with stroke 2 is drawn at top + 1. Rising diagonals run bottom-left to
     * top-right, unknown orientations top-left to bottom-right. A zero stroke draws nothing but
     * still widens the section's repeat width.
     */
    private void drawLine(SwingReportElementDefinition element) {
        float right = element.getLeft() + element.getWidth();

        float lineStartX = this.reportDefinition.getLeftMargin() + this.pageX + element.getLeft();
        float lineStartY = this.reportDefinition.getTopMargin() + this.pageY + element.getTop();
        float lineOriginX = this.reportDefinition.getLeftMargin() + this.pageX + element.getLeft();
        float lineOriginY = this.reportDefinition.getTopMargin() + this.pageY + element.getTop();

        if (element.getStrokeWidth() > 0) {
            float lineEndHorizontalOffset;
            float lineEndVerticalOffset;
            if (element.getLineOrientation().contentEquals("Horizontale")) {
                lineStartY += (element.getStrokeWidth() / 2.0f);
                lineEndHorizontalOffset = lineOriginX + element.getWidth();
                lineEndVerticalOffset = lineOriginY + (element.getStrokeWidth() / 2.0f);
            } else if (element.getLineOrientation().contentEquals("Verticale") || element.getLineOrientation().contentEquals("VerticaleHauteurAutomatique")) {
                right = element.getLeft() + element.getStrokeWidth() / 2.0f;
                lineStartX = lineStartX + element.getStrokeWidth() / 2.0f;
                lineEndHorizontalOffset = lineOriginX + (element.getStrokeWidth() / 2.0f);
                // An auto-height vertical line runs from its top to the section's current height,
                // which drawElements' first pass has already enlarged.
                lineEndVerticalOffset = lineOriginY + (element.getLineOrientation().contentEquals("VerticaleHauteurAutomatique") ? element.getSection().getHeight() - element.getTop() : element.getHeight());
            } else if (element.getLineOrientation().contentEquals("DiagonaleMontante") || element.getLineOrientation().contentEquals("Montante")) {
                lineStartX = lineStartX + element.getStrokeWidth() / 2.0f;
                lineStartY = lineStartY + (element.getHeight() - element.getStrokeWidth() / 2.0f);
                lineEndHorizontalOffset = lineOriginX + (element.getWidth() - element.getStrokeWidth() / 2.0f);
                lineEndVerticalOffset = lineOriginY + (element.getStrokeWidth() / 2.0f);
            } else {
                lineStartX += element.getStrokeWidth() / 2.0f;
                lineStartY += element.getStrokeWidth() / 2.0f;
                lineEndHorizontalOffset = lineOriginX + (element.getWidth() - element.getStrokeWidth() / 2.0f);
                lineEndVerticalOffset = lineOriginY + element.getHeight() - element.getStrokeWidth() / 2.0f;
            }

            this.reportRenderer.drawLine(lineStartX, lineStartY,
                    lineEndHorizontalOffset, lineEndVerticalOffset,
                    this.getReportColor(element.getStrokeColorName(), element.getStrokeColor()), element.getStrokeWidth(), element.getStrokeDashStyle(),
                    this.getReportColor(element.getBackgroundColorName(), element.getBackgroundColor()));
        }
        // Writes the section's own repeat width, which drawSection then uses as a fixed cell
        // width.
        if (element.getSection().getHorizontalRepeatWidth() < right)
            element.getSection().setHorizontalRepeatWidth(right);
    }

    /**
     * Draws an image element's bytes; sections that do not repeat read row 0. A missing or empty
     * image draws nothing; otherwise the section grows to fit unless fixed, and the image name is
     * recorded.
     */
    private void drawImage(SwingReportElementDefinition element) {
        if (element.getSection().getType() != SwingReportEnum.SwingReportSectionType.Detail && element.getSection().getType() != SwingReportEnum.SwingReportSectionType.GroupHeader
                && element.getSection().getType() != SwingReportEnum.SwingReportSectionType.GroupFooter) {
            element.getSection().setRepeatIndex(0);
        }
        //Image type element
        byte[] imageData = this.getImageForElement(element);
        if (imageData != null && imageData.length > 0) {
            //Enlarge the section height if the element is not in a fixed height section
            if (element.getTop() + element.getHeight() > element.getSection().getHeight() && !element.getSection().isFixedHeight())
                element.getSection().setHeight(element.getTop() + element.getHeight());
            this.setImageName(element.getName());

            this.reportRenderer.drawImage(this.reportDefinition.getLeftMargin() + this.pageX + element.getLeft(), this.reportDefinition.getTopMargin() + this.pageY + element.getTop(),
                        (int) element.getWidth(), (int) element.getHeight(), imageData,
                        element.getZoomMode(), element.getContentAlignment(), this.getReportColor(element.getStrokeColorName(), element.getStrokeColor()), element.getStrokeWidth(), element.getStrokeDashStyle(), reportDefinition.getImageDPI());

            if (element.getSection().isHorizontalRepeat() && this.horizontalRepeatWidth < element.getLeft() + element.getWidth())
                this.horizontalRepeatWidth = element.getLeft() + element.getWidth();
        }
    }

    /**
     * Returns image bytes from the element's source: a resource row, a field of its own or its
     * section's table at the current repeat, a specific-processing result, or for check elements
     * the yes or no resource read from the resource table. Errors are logged and whatever was
     * found so far is returned; null means nothing to draw.
     */
    private byte[] getImageForElement(SwingReportElementDefinition element) {
        byte[] data = null;

        try {
            if (element.getType() == SwingReportElementType.Image && element.getDataSourceType() == SwingReportDataSourceType.Resource && element.getDataTable() != null && element.getDataTable().rows.size() > 0)
                data = element.getDataTable().rows.get(0).fieldValueAsBlobAtIndex(0);

            String fieldName = element.getFieldName();
            String ressourceID = "";

            // A Field source needs a field name while a Query source does not; both need a table
            // with at least one row.
            if (((fieldName != null && element.getDataSourceType() == SwingReportDataSourceType.Field) || element.getDataSourceType() == SwingReportDataSourceType.Query) && element.getDataTable() != null && element.getDataTable().rows.size() > 0) {
                //Image type element
                if (this.elementIsActivated(element, element.getDataTable(), element.getFieldName())) {
                    //If it's an Image type
                    if (element.getType() == SwingReportEnum.SwingReportElementType.Image) {
                        if (element.getSpecificProcessing() != null && element.getSpecificProcessing().length() > 0) {
                            SwingReportSpecificProcessingInvestigation answer = new SwingReportSpecificProcessingInvestigation();
                            Object result = answer.getResponseWithRow(element.getDataTable().rows.get(element.getSection().getRepeatIndex()), this.appliData.getUITheme());
                            // Only a non-empty byte array is taken; other results leave data
                            // unchanged.
                            if (result != null && result instanceof byte[] && ((byte[]) result).length > 0)
                                data = (byte[]) result;
                        } else {
                            // The element table's first column is read, not the named field.
                            data = element.getDataTable().rows.get(element.getSection().getRepeatIndex()).fieldValueAsBlobAtIndex(0);
                        }
                    }

                    //Check-Box type
                    else if (element.getType() == SwingReportEnum.SwingReportElementType.Check) {
                        //Get the status check (1/0)
                        String columnName = element.getFieldName();
                        int fielValue = element.getDataTable().rows.get(element.getSection().getRepeatIndex()).fieldValueAsIntegerByName(columnName);
                        // Any value other than 1 selects the "no" resource.
                        if (fielValue == 1 && element.getRessource_IDForYes() != null && element.getRessource_IDForYes().length() > 0)
                            ressourceID = element.getRessource_IDForYes();
                        else if (fielValue != 1 && element.getRessource_IDForNo() != null && element.getRessource_IDForNo().length() > 0)
                            ressourceID = element.getRessource_IDForNo();

                        // With no resource ID for this state, data keeps what was found above.
                        if(ressourceID.length() > 0){
                            SwingDatabaseQuery dbQuery;
                            if (SwingMobileApplication.swingV4) {
                                dbQuery = this.appliData.getDatabase().databaseQueryFactoryWithQuery("SELECT ressourceData FROM sw_data_confReportResource WHERE confreportresource_ID = ?", ressourceID);
                            } else {
                                dbQuery = this.appliData.getDatabase().databaseQueryFactoryWithQuery("SELECT ressourceData FROM sw_data_docressource WHERE docressource_ID = ?", ressourceID);
                            }
                            if (dbQuery.fetchQuery()) {
                                data = dbQuery.fieldValueAsBlobAtIndex(0);
                            }
                            dbQuery.closeQuery();
                        }
                    }
                }
            } else if (element.getDataSourceType() == SwingReportDataSourceType.SectionField && element.getSection().getDataTable() != null && element.getSection().getDataTable().rows.size() > 0) {
                //The element is of "Field" type and the data source is "Section"
                if (this.elementIsActivated(element, element.getSection().getDataTable(), element.getFieldName())) {
                    //If it's an Image type
                    if (element.getType() == SwingReportEnum.SwingReportElementType.Image) {
                        if (element.getSpecificProcessing() != null && element.getSpecificProcessing().length() > 0) {
                            SwingReportSpecificProcessingInvestigation answer = new SwingReportSpecificProcessingInvestigation();
                            Object result = answer.getResponseWithRow(element.getSection().getDataTable().rows.get(element.getSection().getRepeatIndex()), this.appliData.getUITheme());
                            if (result != null && result instanceof byte[] && ((byte[]) result).length > 0)
                                data = (byte[]) result;
                        } else {
                            // For section data the field is read by name.
                            data = element.getSection().getDataTable().rows.get(element.getSection().getRepeatIndex()).fieldValueAsBlobByName(element.getFieldName());
                        }
                    }
                    //Check-Box type
                    else if (element.getType() == SwingReportEnum.SwingReportElementType.Check) {
                        //Get the status check (1/0)
                        String columnName = element.getFieldName();
                        int fielValue = element.getSection().getDataTable().rows.get(element.getSection().getRepeatIndex()).fieldValueAsIntegerByName(columnName);
                        if (fielValue == 1 && element.getRessource_IDForYes() != null && element.getRessource_IDForYes().length() > 0)
                            ressourceID = element.getRessource_IDForYes();
                        else if (fielValue != 1 && element.getRessource_IDForNo() != null && element.getRessource_IDForNo().length() > 0)
                            ressourceID = element.getRessource_IDForNo();

                        if(ressourceID.length() > 0){
                            SwingDatabaseQuery dbQuery;
                            if (SwingMobileApplication.swingV4) {
                                dbQuery = this.appliData.getDatabase().databaseQueryFactoryWithQuery("SELECT ressourceData FROM sw_data_confReportResource WHERE confreportresource_ID = ?", ressourceID);
                            } else {
                                dbQuery = this.appliData.getDatabase().databaseQueryFactoryWithQuery("SELECT ressourceData FROM sw_data_docressource WHERE docressource_ID = ?", ressourceID);
                            }
                            if (dbQuery.fetchQuery()) {
                                data = dbQuery.fieldValueAsBlobAtIndex(0);
                            }
                            dbQuery.closeQuery();
                        }
                    }
                }
            }
        } catch (Exception e) {
            this.debug.addDebug(TAG_MODULE, TAG_CALLER, "getImageForElement", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, this.appliData.getActivity());
            Log.w("SwingMobile", "[SwingReport]{getImageForElement} **** : " + e.getMessage());
        }
        return data;
    }

    /**
     * Draws the content with the stroke set to 0, so text and images are not inset or framed, then
     * restores the stroke and draws the border through drawShape, which needs a shape name. A yes
     * or no resource ID switches from text to image drawing.
     */
    private void drawCheckBox(SwingReportElementDefinition element, boolean simulate) {
        float newStrokeWidth;

        //Backup of the old strokeWidth
        newStrokeWidth = element.getStrokeWidth();
        // newStrokeWidth holds the stroke to restore.
        element.setStrokeWidth(0);
        //If the checkbox is with images or not
        if ((element.getRessource_IDForYes() != null && element.getRessource_IDForYes().length() > 0) || (element.getRessource_IDForNo() != null && element.getRessource_IDForNo().length() > 0))
            this.drawImage(element);
        else
            this.drawText(element, simulate);
        //Restoring the strokeWidth
        element.setStrokeWidth(newStrokeWidth);
        if (newStrokeWidth > 0)
            this.drawShape(element);
    }

    private void drawBarCode(SwingReportElementDefinition element, boolean simulate) {

        //Enlarge the section height if the element is not in a fixed height section
        if (element.getTop() + element.getHeight() > element.getSection().getHeight() && !element.getSection().isFixedHeight())
            element.getSection().setHeight(element.getTop() + element.getHeight());

        // The barcode value is the element's literal text; the simulate flag is passed on to the
        // renderer.
        this.reportRenderer.drawBarcode(this.reportDefinition.getLeftMargin() + this.pageX + element.getLeft(), this.reportDefinition.getTopMargin() + this.pageY + element.getTop(),
                element.getWidth(), element.getHeight(), element.getText(),
                element.getBarCodeType(), element.getBarCodeQRCodeVersion(), element.getBarCodeQRCodeEncoding(), element.getBarCodeQRCodeErrorCorrectionLevel(),
                element.getBarCodePDF417Lines(), element.getBarCodePDF417Columns(), element.getBarCodePDF417ErrorCorrectionLevel(),
                element.getContentAlignment(), simulate);
    }

    /**
     * Renders a line or bar chart from the element table into a PNG and draws it like an image,
     * then draws the x and y axis legends. The chart view is built on the UI thread while this
     * thread waits on the semaphore until it exists.
     */
    private void drawChart(SwingReportElementDefinition element, boolean simulate) {
        final SwingReportElementDefinition finalElement = element;
        Semaphore sem = new Semaphore(0);
        // the chart view has to be created on the UI thread
        this.appliData.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finalElement.getChartType().equals("Line")) {
                    chart = new LineChart(appliData.getActivity().getApplicationContext());
                } else {
                    chart = new BarChart(appliData.getActivity().getApplicationContext());
                }
                // Laid out at twice the element's width and height; the bitmap is then drawn into
                // the element's box.
                chart.layout(0, 0, (int) finalElement.getWidth() * 2, (int) finalElement.getHeight() * 2);
                // Released only after layout, so the rest of the method sees a laid-out chart.
                sem.release();
            }
        });
        try {
            sem.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String fontName = element.getFontName();
        float fontSize = element.getFontSize();
        if (fontName == null) {
            fontName = this.reportDefinition.getGlobalFontName();
        }
        // Unlike drawText, only a missing name falls back to Roboto here.
        if (fontName == null) {
            // workaround for legacy fonts, ported on Android
            if (element.isBold()) fontName = "Roboto" + "-Bold";
            else fontName = "Roboto" + "-Regular";
        }
        if (fontSize == 0) {
            fontSize = this.reportDefinition.getGlobalFontSize();
        }
        Typeface font = SwingFontManager.getFont(fontName, this.appliData.getActivity().getApplicationContext());
        // Without a table nothing is drawn, although the chart view was created.
        if (element.getDataTable() == null) return;
        SwingReportChartAxisFormatter formatter = new SwingReportChartAxisFormatter(element.getDataTable().rows, element.getxValueFieldName(), element.getyValueFieldName(), element.getPointTextFieldName());
        this.chart.getXAxis().setValueFormatter(formatter);
        this.chart.setBackgroundColor(this.getReportColor(element.getBackgroundColorName(), element.getBackgroundColor()));

        ArrayList values = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        int i = 0;
        if (element.getDataTable() != null) {
            // One entry per row with x = row index and y = the integer y field. A row whose read
            // fails is printed, and x still advances, so positions follow row order.
            for (SwingDataRow row : element.getDataTable().rows) {
                try {
                    if (element.getChartType().equals("Line"))
                        values.add(new Entry(i, row.fieldValueAsIntegerByName(element.getyValueFieldName())));
                    else
                        values.add(new BarEntry(i, row.fieldValueAsIntegerByName(element.getyValueFieldName())));
                    // Each row's color comes from its color field.
                    colors.add(SwingConvert.stringToUIColor(row.fieldValueAsStringByName(element.getColorFieldName())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
        }

        BarLineScatterCandleBubbleDataSet dataset;
        // A line chart takes the first row's color, hides values and point circles and draws
        // smooth curves; a bar chart colors bars by row and labels values with the report font and
        // size.
        if (element.getChartType().equals("Line")) {
            dataset = new LineDataSet(values, "DataSet 1");
            dataset.setDrawValues(false);
            ((LineDataSet) dataset).setDrawCircles(false);
            if (!colors.isEmpty()) dataset.setColor(colors.get(0));
            ((LineDataSet) dataset).setMode(LineDataSet.Mode.CUBIC_BEZIER);
        } else {
            dataset = new BarDataSet(values, "DataSet 1");
            dataset.setColors(colors);
            dataset.setValueFormatter(formatter);
            dataset.setValueTypeface(font);
            dataset.setValueTextSize(fontSize);
        }

        ArrayList dataSets = new ArrayList<>();
        dataSets.add(dataset);

        BarLineScatterCandleBubbleData data = element.getChartType().equals("Line") ? new LineData(dataSets) : new BarData(dataSets);

        this.chart.setData(data);
        this.chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // 15 + 2 leaves room for the legends; the y legend is drawn in a 15-wide box placed 2 in
        // from the element's left.
        this.chart.setExtraBottomOffset(15 + 2);
        this.chart.setExtraLeftOffset(15 + 2);

        String yAxisMin = this.appliData.getTranslator().getTranslatedString(element.getyAxisMin());
        String yAxisMax = this.appliData.getTranslator().getTranslatedString(element.getyAxisMax());
        String yAxisStep = this.appliData.getTranslator().getTranslatedString(element.getyAxisStep());

        this.chart.getXAxis().setLabelCount(i - 1);
        // Label count is max / step + 1, rounded: max 100 and step 20 give 6 labels. These values
        // and the minimum are translated strings parsed as floats, so non-numeric text throws
        // NumberFormatException out of this method.
        this.chart.getAxisLeft().setLabelCount(Math.round(Float.parseFloat(yAxisMax) / Float.parseFloat(yAxisStep) + 1.0f));

        // "none" hides grid lines and "dotted" dashes them 5 on, 5 off; other values keep solid
        // lines.
        if (element.getVerticalLineStyle().equals("none"))
            this.chart.getXAxis().setDrawGridLines(false);
        else if (element.getVerticalLineStyle().equals("dotted"))
            this.chart.getXAxis().setGridDashedLine(new DashPathEffect(new float[]{5f, 5f}, 0f));

        if (element.getHorizontalLineStyle().equals("none"))
            this.chart.getAxisLeft().setDrawGridLines(false);
        else if (element.getHorizontalLineStyle().equals("dotted"))
            this.chart.getAxisLeft().setGridDashedLine(new DashPathEffect(new float[]{5f, 5f}, 0f));

        this.chart.getAxisLeft().setAxisMinimum(Float.parseFloat(yAxisMin));
        this.chart.getAxisLeft().setAxisMaximum(Float.parseFloat(yAxisMax));

        this.chart.getAxisLeft().setGridColor(this.getReportColor(element.getLineColorName(), element.getLineColor()));
        this.chart.getXAxis().setGridColor(this.getReportColor(element.getLineColorName(), element.getLineColor()));

        // The right axis, legend and description are hidden; axis titles are drawn as text later
        // in this method.
        this.chart.getAxisRight().setEnabled(false);
        this.chart.getLegend().setEnabled(false);
        this.chart.getDescription().setEnabled(false);

        this.chart.getXAxis().setTypeface(font);
        this.chart.getXAxis().setTextSize(fontSize);


        this.chart.getAxisLeft().setTypeface(font);
        this.chart.getAxisLeft().setTextSize(fontSize);


        this.chart.notifyDataSetChanged();


        // The bitmap is recycled right after compression, since only the PNG bytes are used
        // afterwards.
        Bitmap bitmap = this.chart.getChartBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] imageData = stream.toByteArray();
        bitmap.recycle();


        // Placed like an image element, with the same section growth and repeat-width update.
        if (imageData != null && imageData.length > 0) {
            //Enlarge the section height if the element is not in a fixed height section
            if (element.getTop() + element.getHeight() > element.getSection().getHeight() && !element.getSection().isFixedHeight())
                element.getSection().setHeight(element.getTop() + element.getHeight());
            this.setImageName(element.getName());
            this.reportRenderer.drawImage(this.reportDefinition.getLeftMargin() + this.pageX + element.getLeft(), this.reportDefinition.getTopMargin() + this.pageY + element.getTop(),
                    (int) element.getWidth(), (int) element.getHeight(), imageData,
                    element.getZoomMode(), element.getContentAlignment(), this.getReportColor(element.getStrokeColorName(), element.getStrokeColor()), element.getStrokeWidth(), element.getStrokeDashStyle(),
                    reportDefinition.getImageDPI());
            if (element.getSection().isHorizontalRepeat() && this.horizontalRepeatWidth < element.getLeft() + element.getWidth())
                this.horizontalRepeatWidth = element.getLeft() + element.getWidth();
        }
        // Measures the x legend's height with the chart font, so its box can sit 2 above the
        // element's bottom edge.
        Paint mTextPaint = new Paint();
        mTextPaint.setTextSize(fontSize);
        mTextPaint.setTypeface(font);
        mTextPaint.setStyle(Paint.Style.FILL);
        String xAxisLegend = this.appliData.getTranslator().getTranslatedString(element.getxAxisLegend());
        String yAxisLegend = this.appliData.getTranslator().getTranslatedString(element.getyAxisLegend());

        Rect rect = new Rect();
        mTextPaint.getTextBounds(xAxisLegend, 0, xAxisLegend.length(), rect);

        // Both legends wrap in their boxes. The x legend spans the element's width at its bottom;
        // the y legend, drawn after it, goes in a 15-wide box at the left as ascending vertical
        // text (direction 1).
        this.reportRenderer.drawText(this.reportDefinition.getLeftMargin() + this.pageX + element.getLeft(), this.reportDefinition.getTopMargin() + this.pageY + element.getTop() + element.getHeight() - rect.height() - 2, (int) element.getWidth(), rect.height(), xAxisLegend, fontName, fontSize,
                Color.BLACK, false, false, false, 0, true, 0x11/*center center*/, 0, 0, 0, 0, null,
                null, null, simulate);

        // vertical text for the y axis legend
        this.reportRenderer.drawText(this.reportDefinition.getLeftMargin() + this.pageX + element.getLeft() + 2, this.reportDefinition.getTopMargin() + this.pageY + element.getTop(), 15, (int) element.getHeight(), yAxisLegend, fontName, fontSize,
                Color.BLACK, false, false, false, 0, true, 0x11/*center center*/, 0, 1, 0, 0, null,
                null, null, simulate);
    }

    /**
     * No table means active. A table with a sectionAct column is active only when the current
     * row's value is 1, so 0 or 2 both deactivate. A read error, such as a repeat index past the
     * rows, counts as inactive, unlike newPage, where only 0 cancels.
     */
    private boolean sectionIsActivated(SwingReportSectionDefinition section) {
        //The section is activated if the column ACT (distinct of null and 1) is not define on the table
        if (section.getDataTable() == null)
            return true;
        try {
            //We check if the table row has an ACT column and we read its value
            if (section.getDataTable().columns.columnNameIsValid("sectionAct")) {
                int activationValue = section.getDataTable().rows.get(section.getRepeatIndex()).fieldValueAsIntegerByName("sectionAct");
                if (activationValue != 1) return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //Check if any/that element of the section is activated (activation column of the element's fieldName)
    private boolean elementIsActivated(SwingReportElementDefinition element, SwingDataTable table, String fieldName) {
        // True when the table has no fieldName + "Act" column, or that column is 1 at the
        // section's current row. With a null table the exception is caught and the result is
        // false; for field "qty" with qtyAct 0 it is also false.
        boolean result = false;
        try {
            //We check if the tableRow have an ACT column corresponding to the field, we read its value
            if (!(table.columns.columnNameIsValid(fieldName + "Act")) || table.rows.get(element.getSection().getRepeatIndex()).fieldValueAsIntegerByName(fieldName + "Act") == 1)
                result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Given two columns, returns the lower-cased name of the one whose partner is the same name
     * plus "act", ignoring case: "Price" and "PriceAct" give "price". Any other pair gives an
     * empty string.
     */
    private String getActivatedFieldName(SwingDataColumnCollection columns) {
        String s1 = SwingStringEx.toLower(columns.get(0).getColumnName());
        String s2 = SwingStringEx.toLower(columns.get(1).getColumnName());
        if (SwingStringEx.endsWith("act", s2) && s1.contentEquals(SwingStringEx.substring(s2, 0, s2.length() - 3))) {
            return s1;
        } else if (SwingStringEx.endsWith("act", s1) && s2.contentEquals(SwingStringEx.substring(s1, 0, s1.length() - 3))) {
            return s2;
        }
        return "";
    }

    /**
     * MAJUSCULE gives upper case, minuscule lower case, Phrase an upper first letter with the rest
     * lower, and Mot goes through capitalizeString; other names, and Phrase on empty text, return
     * the text unchanged. "hELLO wORLD" in Phrase gives "Hello world".
     */
    private String getTextWithCaseFormat(String elementText, String caseFormat) {
        if (caseFormat.contentEquals("MAJUSCULE"))
            return SwingStringEx.toUpper(elementText);
        else if (caseFormat.contentEquals("minuscule"))
            return SwingStringEx.toLower(elementText);
        else if (caseFormat.contentEquals("Phrase") && elementText.length() > 0)
            return SwingStringEx.toUpper(SwingStringEx.substring(elementText, 0, 1)) + SwingStringEx.toLower(SwingStringEx.substring(elementText, 1));
        else if (caseFormat.contentEquals("Mot"))
            return SwingStringEx.capitalizeString(elementText);
        else
            return elementText;
    }

    private String getTextWithNumberFormat(String elementText, String numberFormat) {
        return SwingStringEx.formatString(elementText, numberFormat);
    }

    private String getTextWithTextFormat(String elementText, String textFormat) {
        // htmltotext turns HTML into plain text and removes the U+FFFC object replacement
        // characters that Html.fromHtml leaves for embedded objects; any other format goes to
        // formatString.
        return textFormat.equals("htmltotext") ? Html.fromHtml(elementText).toString().replace("\uFFFC", "") :
                SwingStringEx.formatString(elementText, textFormat);
    }

    /**
     * Reads the section field at the current repeat and, if the name passes the language check,
     * uses the value as the key for the language lookup. A name of three ":"-separated parts adds
     * the value of the column named by the third part as an ID.
     */
    private String getTextAndTranslateLng(SwingReportElementDefinition element) {
        String elementText;
        String forTranslateFieldName = element.getFieldName();
        elementText = element.getSection().getDataTable().rows.get(element.getSection().getRepeatIndex()).fieldValueAsStringByName(element.getFieldName());
        //if the field name has three parts separated by ":", the third one is the column holding the id value
        if (SwingLanguage.getInstance().containLngToTranslate(forTranslateFieldName)) {
            String[] list = forTranslateFieldName.split(":");
            if (list.length == 3) {
                String idValue = element.getSection().getDataTable().rows.get(element.getSection().getRepeatIndex()).fieldValueAsStringByName(list[2]);
                elementText = SwingLanguage.getInstance().getTextWithKey(elementText, idValue);
            } else {
                elementText = SwingLanguage.getInstance().getTextWithKey(elementText);
            }
        }
        return elementText;
    }

    /**
     * Replaces %codelanguage% in the field name with the code between percent signs, so
     * "label:%codelanguage%:id" with "EN" becomes "label:%EN%:id". It reads that column and
     * translates the value into that language, with the ID from the third part's column when
     * present.
     */
    private String getTextAndTranslateLngWithCodeLanguage(SwingReportElementDefinition element, String codeLanguage) {
        String elementText;
        String forTranslateFieldName = element.getFieldName().replace("%codelanguage%", "%" + codeLanguage + "%");

        SwingDataRow currentRow = element.getSection().getDataTable().rows.get(element.getSection().getRepeatIndex());
        elementText = currentRow.fieldValueAsStringByName(forTranslateFieldName);

        String[] list = forTranslateFieldName.split(":");
        if (list.length == 3) {
            String idValue = currentRow.fieldValueAsStringByName(list[2]);
            elementText = SwingLanguage.getInstance().getTextWithSpecificCodeLanguage(elementText, idValue, codeLanguage);
        } else {
            elementText = SwingLanguage.getInstance().getTextWithSpecificCodeLanguage(elementText, codeLanguage);
        }
        return elementText;
    }

    /**
     * Reads a stored printer address when either preference table exists, with the query chosen by
     * swingV4 and the device ID bound as the first parameter. Failures are logged and give null.
     */
    private String getUserPreferencePrinterAddress() {
        String result = null;
        try {
            if (this.appliData.getDatabase().tableExists("sw_data_userpreference")
                    || this.appliData.getDatabase().tableExists("sw_data_basepreference")) {

                SwingDatabaseQuery dbQuery = this.appliData.getDatabase().databaseQueryFactory();
                if (SwingMobileApplication.swingV4) {
                    dbQuery.prepareQuery("SELECT varValue FROM sw_data_basepreference WHERE device_ID = ? AND moduleName = ? AND varCode = ?");
                } else {
                    dbQuery.prepareQuery("SELECT variableValue AS varValue FROM sw_data_userpreference WHERE user_ID = ? AND moduleName = ? AND variableCode = ?");
                }
                dbQuery.clearParams();
                dbQuery.addParamIntegerAtIndex(0, this.appliData.getBaseUserData().getDeviceId());
                dbQuery.addParamStringAtIndex(1, "LineaProPrinterSelect");
                dbQuery.addParamStringAtIndex(2, "PrinterAddress");
                result = dbQuery.executeScalarQuery();
                dbQuery.closeQuery();
            }
        } catch (Exception e) {
            this.debug.addDebug(TAG_MODULE, TAG_CALLER, "getUserPreferencePrinterAddress", SwingDebug.getExceptionShortMsg(e), null,
                    SwingDebugLogLevel.ERROR, this.appliData.getActivity());
        }
        return result;
    }

    /**
     * @return general report parsing status
     */
    public boolean isStatusXMLOK() {
        return this.statusXMLOK;
    }

    /**
     * A named color wins when it parses; otherwise the numeric default is returned, which may
     * itself be null.
     */
    private Integer getReportColor(String svalue, Integer defaultValue) {
        Integer result = SwingConvert.stringToUIColor(svalue);
        if (result != null) return result;
        if (defaultValue != null) return defaultValue;
        return null;
    }

    /**
     * Linear scan that returns the value of the first key equal to the given one ignoring case, so
     * "codelangue" finds a stored "codeLangue". With two keys that differ only in case, map
     * iteration order decides. A null map gives null.
     */
    static String getParameterIgnoreCase(Map<String, String> parameters, String key) {
        if (parameters == null) return null;
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key)) return entry.getValue();
        }
        return null;
    }

    /**
     * 72 points per inch and 25.4 mm per inch: 144 pt gives 50.8 mm.
     */
    private float pointsToMillimeters(float pt) {
        return pt * 25.4f / 72;
    }

}
