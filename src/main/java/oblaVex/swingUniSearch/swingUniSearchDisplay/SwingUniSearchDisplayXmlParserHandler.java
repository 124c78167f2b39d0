/*
 * Fills a caller-supplied SwingUniSearchDisplay model from an XML description while a SAX parser
 * walks the document. startElement ignores everything until the UniSearchDisplay root opens, then
 * sends each known child element to a parse method. Each parse method builds one definition object
 * from the element's attributes and hands it to the display. Pixel and font sizes are converted
 * against the Android context, and some colour attributes are first resolved through the
 * translator. Two flags, set on start tags and cleared by endElement, let ColumnTheme and
 * InitializationField count only when nested inside ColumnDefinition and StudioPlayerDefinition.
 */
package oblaVex.swingUniSearch.swingUniSearchDisplay;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUtils.SwingConvert;

public class SwingUniSearchDisplayXmlParserHandler extends DefaultHandler {

    /**
     * Target model, filled in place, so the caller reads the results from its own reference once
     * parsing ends.
     */
    private SwingUniSearchDisplay uniSearchDisplay;
    /**
     * True from the opening to the closing UniSearchDisplay tag; before that, startElement reacts
     * only to the root element itself.
     */
    private boolean isXmlUniSearchDisplay;
    /**
     * True between a ColumnDefinition start and end tag, so ColumnTheme elements elsewhere are
     * ignored.
     */
    private boolean isXmlColumnDefinition;
    /**
     * True between a StudioPlayerDefinition start and end tag; it gates InitializationField
     * elements the same way.
     */
    private boolean isXmlStudioPlayerDefinition;
    /**
     * Supplies display metrics to the dpValueOf and spValueOf conversions used throughout the
     * parse methods.
     */
    private Context context;
    /**
     * Resolves some colour attributes (line text colour and line and column theme backgrounds)
     * before they are turned into colours.
     */
    private SwingTranslator translator;

    /**
     * Only stores the collaborators; all flags start false, so one handler instance is meant for
     * one pass over a document.
     */
    public SwingUniSearchDisplayXmlParserHandler(SwingUniSearchDisplay uniSearchDisplay, Context context, SwingTranslator translator) {
        this.uniSearchDisplay = uniSearchDisplay;
        this.context = context;
        this.translator = translator;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (!isXmlUniSearchDisplay) {
            // A second UniSearchDisplay inside the root matches none of the else-branch names and
            // is ignored, so modelVersion is set only once per root.
            if (localName.contentEquals("UniSearchDisplay")) {
                isXmlUniSearchDisplay = true;
                uniSearchDisplay.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));
                return;
            }
        }
        else {
            if (localName.contentEquals("Display")) {
                parseDisplaySection(attributes);
                return;
            }
            else if (localName.contentEquals("LineDefinition")) {
                parseLineDefinitionSection(attributes);
                return;
            }
            else if (localName.contentEquals("LineTheme")) {
                parseLineThemeSection(attributes);
                return;
            }
            else if (localName.contentEquals("ColumnDefinition")) {
                parseColumnDefinitionSection(attributes);
                // The flag is set after the column is added, so the ColumnTheme elements that
                // follow are parsed while this column is the latest one added to the display.
                isXmlColumnDefinition = true;
                return;
            }
            else if (isXmlColumnDefinition && localName.contentEquals("ColumnTheme")) {
                parseColumnDefinitionColumnThemeSection(attributes);
                return;
            }
            else if (localName.contentEquals("ThumbnailsDefinition")) {
                parseThumbnailsDefinitionSection(attributes);
                return;
            }
            else if (localName.contentEquals("ButtonBarDefinition")) {
                parseButtonBarDefinitionSection(attributes);
                return;
            }
            else if (localName.contentEquals("StudioPlayerDefinition")) {
                parseStudioPlayerDefinitionSection(attributes);
                isXmlStudioPlayerDefinition = true;
                return;
            }
            else if (isXmlStudioPlayerDefinition) {
                if (localName.contentEquals("InitializationField")) {
                    parseStudioPlayerDefinitionInitialisationFieldSection(attributes);
                    return;
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Each closing tag clears at most one flag; closing the root does not clear the other two
        // flags.
        if (isXmlUniSearchDisplay && localName.contentEquals("UniSearchDisplay")) {
            isXmlUniSearchDisplay = false;
        }
        else if (isXmlColumnDefinition && localName.contentEquals("ColumnDefinition")) {
            isXmlColumnDefinition = false;
        }
        else if (isXmlStudioPlayerDefinition && localName.contentEquals("StudioPlayerDefinition")) {
            isXmlStudioPlayerDefinition = false;
        }
    }

    /**
     * Writes straight onto the display rather than a child object, so a second Display element
     * overwrites the first one's values.
     */
    private void parseDisplaySection(Attributes attributes) {
        uniSearchDisplay.setDisplayCode(attributes.getValue("displayCode"));
        uniSearchDisplay.setDisplayName(attributes.getValue("displayName"));
        uniSearchDisplay.setLanguageKey(attributes.getValue("languageKey"));
        uniSearchDisplay.setDisplayMode(SwingConvert.stringToUniSearchDisplayModeType(attributes.getValue("displayMode")));
        uniSearchDisplay.setSelectionMode(attributes.getValue("selectionMode"));
        uniSearchDisplay.setFixedColumn(SwingConvert.stringToInteger(attributes.getValue("fixedColumn")));
        uniSearchDisplay.setHideHeader(SwingConvert.stringToBoolean(attributes.getValue("hideHeader"), false));
        uniSearchDisplay.setNoResizableColumn(SwingConvert.stringToBoolean(attributes.getValue("noResizableColumn"), false));
        // A missing rowHeight yields -1, which the next line passes through unchanged.
        int rowHeight = SwingConvert.stringToInteger(attributes.getValue("rowHeight"), -1);
        // Only positive values are scaled. For example, rowHeight="40" becomes dpValueOf(40,
        // context), while an absent or "0" value stays -1 or 0.
        uniSearchDisplay.setRowHeight(rowHeight > 0 ? SwingConvert.dpValueOf(rowHeight, context) : rowHeight);
        uniSearchDisplay.setDisplayOnly(SwingConvert.stringToBoolean(attributes.getValue("displayOnly"), false));
        uniSearchDisplay.setAutomaticQueryExecution(SwingConvert.stringToBoolean(attributes.getValue("automaticQueryExecution"), false));
        uniSearchDisplay.setQueryExecutionInterval(SwingConvert.stringToInteger(attributes.getValue("queryExecutionInterval"), -1));
        uniSearchDisplay.setColumnSorting(attributes.getValue("columnSorting"));
        uniSearchDisplay.setResultLimitCount(SwingConvert.stringToInteger(attributes.getValue("resultLimitCount"), -1));
        uniSearchDisplay.setCanStopQuery(SwingConvert.stringToBoolean(attributes.getValue("canStopQuery"), false));
        uniSearchDisplay.setSimpleSearchMinimumTextLength(SwingConvert.stringToInteger(attributes.getValue("simpleSearchMinimumTextLength"), -1));
        uniSearchDisplay.setBadgeText(attributes.getValue("badgeText"));
        uniSearchDisplay.setBadgeFontName(attributes.getValue("badgeFontName"));
        // Unlike rowHeight, there is no positive-only guard here, so an absent badgeFontSize still
        // goes through spValueOf as -1f.
        uniSearchDisplay.setBadgeFontSize(SwingConvert.spValueOf((float)SwingConvert.stringToInteger(attributes.getValue("badgeFontSize"), -1), context));
        // The XML attribute isDynamicGrid feeds the model's extended-columns setting.
        uniSearchDisplay.setHasExtendedColumns(SwingConvert.stringToBoolean(attributes.getValue("isDynamicGrid"), false));
        uniSearchDisplay.setHideSearch(SwingConvert.stringToBoolean(attributes.getValue("hideSearch"), false));
        uniSearchDisplay.setHideVerticalSeparators(SwingConvert.stringToBoolean(attributes.getValue("hideVerticalSeparators"), false));
        // These dynamic-column values use the one-argument stringToInteger, so their defaults for
        // absent attributes come from that overload rather than an explicit -1.
        uniSearchDisplay.setDynamicColumnWidth(SwingConvert.stringToInteger(attributes.getValue("dynamicColumnWidth")));
        uniSearchDisplay.setDynamicColumnAlignmentHeader(SwingConvert.stringToTextAlignment(attributes.getValue("dynamicColumnAlignmentHeader")));
        uniSearchDisplay.setDynamicColumnFontNameHeader(attributes.getValue("dynamicColumnFontNameHeader"));
        uniSearchDisplay.setDynamicColumnFontSizeHeader(SwingConvert.spValueOf((float)SwingConvert.stringToInteger(attributes.getValue("dynamicColumnFontSizeHeader")), context));
        uniSearchDisplay.setDynamicColumnFontName(attributes.getValue("dynamicColumnFontName"));
        uniSearchDisplay.setDynamicColumnFontSize(SwingConvert.spValueOf((float)SwingConvert.stringToInteger(attributes.getValue("dynamicColumnFontSize")), context));
        uniSearchDisplay.setDynamicColumnTextColor(SwingConvert.stringToUIColor(attributes.getValue("dynamicColumnTextColor")));
    }

    private void parseLineDefinitionSection(Attributes attributes) {
        // A new object is added for every LineDefinition element, so several such elements
        // accumulate on the display in document order.
        SwingUniSearchDisplayLineDefinition lineDefinition = new SwingUniSearchDisplayLineDefinition();
        lineDefinition.setTranslatorDefinition(attributes.getValue("translatorDefinition"));
        lineDefinition.setFontName(attributes.getValue("fontName"));
        lineDefinition.setFontSize(SwingConvert.dpValueOf((float)SwingConvert.stringToInteger(attributes.getValue("fontSize")), context));
        // Clamps the line count to at least 1. For example, an absent attribute gives max(-1, 1) =
        // 1, "0" gives 1 and "3" gives 3.
        lineDefinition.setLineCount(Math.max(SwingConvert.stringToInteger(attributes.getValue("lineCount"), -1), 1));
        // The textColor value is resolved through the translator first, and a null translation
        // leaves the colour null instead of converting it.
        String textColor = translator.getTranslatedString(attributes.getValue("textColor"));
        lineDefinition.setTextColor(textColor != null ? SwingConvert.stringToUIColor(textColor) : null);
        lineDefinition.setDynamicTextColor(attributes.getValue("dynamicTextColor"));
        // selectedTextColor skips the translator and is only checked for null before conversion.
        String selectedTextColor = attributes.getValue("selectedTextColor");
        lineDefinition.setSelectedTextColor(selectedTextColor != null ? SwingConvert.stringToUIColor(selectedTextColor) : null);
        lineDefinition.setDynamicSelectedTextColor(attributes.getValue("dynamicSelectedTextColor"));
        uniSearchDisplay.addLineDefinitionToDisplay(lineDefinition);
    }

    private void parseLineThemeSection(Attributes attributes) {
        SwingUniSearchDisplayLineTheme lineTheme = new SwingUniSearchDisplayLineTheme();
        lineTheme.setLineThemeName(attributes.getValue("lineThemeName"));
        lineTheme.setDynamicBackgroundColor(attributes.getValue("dynamicBackgroundColor"));
        lineTheme.setCodeImage(attributes.getValue("imageCode"));
        lineTheme.setDynamicCodeImage(attributes.getValue("dynamicImageCode"));
        lineTheme.setFieldName(attributes.getValue("fieldName"));
        lineTheme.setOperatorType(SwingConvert.stringToComparisonOperatorType(attributes.getValue("operatorType")));
        lineTheme.setActivationValue(attributes.getValue("activationValue"));
        // The background is translated and then converted with no null check, unlike the line text
        // colour above.
        lineTheme.setBackgroundColor(SwingConvert.stringToUIColor(translator.getTranslatedString(attributes.getValue("backgroundColor"))));
        uniSearchDisplay.addLineThemeToDisplay(lineTheme);
    }

    private void parseColumnDefinitionSection(Attributes attributes) {
        SwingUniSearchDisplayColumnDefinition columnDefinition = new SwingUniSearchDisplayColumnDefinition();
        columnDefinition.setFieldName(attributes.getValue("fieldName"));
        int columnWidth = SwingConvert.stringToInteger(attributes.getValue("columnWidth"), -1);
        columnDefinition.setColumnWidth(columnWidth > 0 ? SwingConvert.dpValueOf(columnWidth, context) : columnWidth);
        columnDefinition.setGrouped(SwingConvert.stringToBoolean(attributes.getValue("grouped"), false));
        columnDefinition.setAllowFolding(SwingConvert.stringToBoolean(attributes.getValue("allowFolding"), false));
        columnDefinition.setDontFoldOnClick(SwingConvert.stringToBoolean(attributes.getValue("dontFoldOnClick"), false));
        columnDefinition.setFolded(SwingConvert.stringToBoolean(attributes.getValue("folded"), false));
        // A column counts as extended if isDynamicColumn is true or its field name starts with a
        // dot. For example, fieldName=".total" qualifies even without the flag. getFieldName is
        // read back after setFieldName above, so those two lines must stay in this order.
        columnDefinition.setExtendedColumnConfig(SwingConvert.stringToBoolean(attributes.getValue("isDynamicColumn"), false) || columnDefinition.getFieldName().startsWith("."));
        columnDefinition.setUseDisplayOptionOnGroupLine(SwingConvert.stringToBoolean(attributes.getValue("useDisplayOptionOnGroupLine"), false));
        columnDefinition.setColumnName(attributes.getValue("columnName"));
        columnDefinition.setLanguageKey(attributes.getValue("languageKey"));
        // Alignment strings are capitalised before conversion, so lower-case XML values reach
        // stringToTextAlignment in capitalised form. The same is done for the sub-header and cell
        // alignments.
        columnDefinition.setAlignmentHeader(SwingConvert.stringToTextAlignment(SwingStringEx.capitalizeString(attributes.getValue("alignmentHeader"))));
        columnDefinition.setFontNameHeader(attributes.getValue("fontNameHeader"));
        // Header, sub-header and cell font sizes default to 12 and are always scaled with
        // dpValueOf, not spValueOf as the Display font sizes are.
        columnDefinition.setFontSizeHeader(SwingConvert.dpValueOf((float)SwingConvert.stringToInteger(attributes.getValue("fontSizeHeader"), 12), context));
        columnDefinition.setAggregation(attributes.getValue("aggregation"));
        columnDefinition.setDisplayMaskSubHeader(attributes.getValue("displayMaskSubHeader"));
        columnDefinition.setAlignmentSubHeader(SwingConvert.stringToTextAlignment(SwingStringEx.capitalizeString(attributes.getValue("alignmentSubHeader"))));
        columnDefinition.setFontNameSubHeader(attributes.getValue("fontNameSubHeader"));
        columnDefinition.setFontSizeSubHeader(SwingConvert.dpValueOf((float)SwingConvert.stringToInteger(attributes.getValue("fontSizeSubHeader"), 12), context));
        columnDefinition.setTextColor(SwingConvert.stringToUIColor(attributes.getValue("textColor")));
        columnDefinition.setDisplayMask(attributes.getValue("displayMask"));
        columnDefinition.setAlignment(SwingConvert.stringToTextAlignment(SwingStringEx.capitalizeString(attributes.getValue("alignment"))));
        columnDefinition.setFontName(attributes.getValue("fontName"));
        columnDefinition.setFontSize(SwingConvert.dpValueOf((float)SwingConvert.stringToInteger(attributes.getValue("fontSize"), 12), context));
        // Extended is always reset to false at parse time, independent of the extended-config flag
        // computed above.
        columnDefinition.setExtended(false);
        columnDefinition.setDataBarColor(SwingConvert.stringToUIColor(attributes.getValue("dataBarColor")));
        columnDefinition.setDataBarMinValue(attributes.getValue("dataBarMinValue"));
        columnDefinition.setDataBarMaxValue(attributes.getValue("dataBarMaxValue"));
        columnDefinition.setDataBarMinType(SwingConvert.stringToDataBarValueType(attributes.getValue("dataBarMinType")));
        columnDefinition.setDataBarMaxType(SwingConvert.stringToDataBarValueType(attributes.getValue("dataBarMaxType")));

        // The column is added before endElement can clear isXmlColumnDefinition, so any nested
        // themes arrive after their column exists.
        uniSearchDisplay.addColumnDefinitionToDisplay(columnDefinition);
    }

    private void parseColumnDefinitionColumnThemeSection(Attributes attributes) {
        SwingUniSearchDisplayColumnTheme columnTheme = new SwingUniSearchDisplayColumnTheme();
        // The background is translated before conversion, while dataBarColor below is converted
        // from the raw attribute.
        String backgroundColor = translator.getTranslatedString(attributes.getValue("backgroundColor"));
        columnTheme.setColumnThemeName(attributes.getValue("columnThemeName"));
        columnTheme.setBackgroundColor(SwingConvert.stringToUIColor(backgroundColor));
        columnTheme.setDataBarColor(SwingConvert.stringToUIColor(attributes.getValue("dataBarColor")));
        columnTheme.setDynamicBackgroundColor(attributes.getValue("dynamicBackgroundColor"));
        columnTheme.setCodeImage(attributes.getValue("imageCode"));
        columnTheme.setDynamicCodeImage(attributes.getValue("dynamicImageCode"));
        columnTheme.setFieldName(attributes.getValue("fieldName"));
        columnTheme.setOperatorType(SwingConvert.stringToComparisonOperatorType(attributes.getValue("operatorType")));
        columnTheme.setActivationValue(attributes.getValue("activationValue"));
        // No column reference is passed with the theme, so linking it to the enclosing column is
        // left to addColumnThemeToDisplay.
        uniSearchDisplay.addColumnThemeToDisplay(columnTheme);
    }

    private void parseThumbnailsDefinitionSection(Attributes attributes) {
        SwingUniSearchDisplayThumbnailsDefinition thumbnailsDefinition = new SwingUniSearchDisplayThumbnailsDefinition();
        int minimumColumnWidth = SwingConvert.stringToInteger(attributes.getValue("minimumColumnWidth"), -1);
        // The same pattern as Display rowHeight: only positive widths are scaled, so -1 marks a
        // missing value and so does any non-positive one.
        thumbnailsDefinition.setMinimumColumnWidth(minimumColumnWidth > 0 ? SwingConvert.dpValueOf(minimumColumnWidth, context) : minimumColumnWidth);
        int rowHeight = SwingConvert.stringToInteger(attributes.getValue("rowHeight"), -1);
        thumbnailsDefinition.setRowHeight(rowHeight > 0 ? SwingConvert.dpValueOf(rowHeight, context) : rowHeight);
        thumbnailsDefinition.setImageSourceType(attributes.getValue("imageSourceType"));
        thumbnailsDefinition.setTranslatorImage(attributes.getValue("translatorImage"));
        thumbnailsDefinition.setImageMode(attributes.getValue("imageMode"));
        thumbnailsDefinition.setImagePosition(SwingConvert.stringToUniSearchThumbnailImagePosition(attributes.getValue("imagePosition")));
        int imageWidth = SwingConvert.stringToInteger(attributes.getValue("imageWidth"), -1);
        thumbnailsDefinition.setImageWidth(imageWidth > 0 ? SwingConvert.dpValueOf(imageWidth, context) : imageWidth);
        // This count is stored raw, not scaled, since it is a number of lines rather than a size.
        thumbnailsDefinition.setIconFloatingTextLinesCount(SwingConvert.stringToInteger(attributes.getValue("iconFloatingTextLinesCount"), -1));
        // The literal 3 is set first and stays whenever textHorizontalAlignment is missing or
        // empty.
        thumbnailsDefinition.setTextHorizontalAlignment(3);
        String textHorizontalAlignment = attributes.getValue("textHorizontalAlignment");
        if (textHorizontalAlignment != null && textHorizontalAlignment.length() > 0) {
            // Reads the same attribute a second time; the value is the one checked above, then
            // capitalised and converted.
            thumbnailsDefinition.setTextHorizontalAlignment(SwingConvert.stringToTextAlignment(SwingStringEx.capitalizeString(attributes.getValue("textHorizontalAlignment"))));
        }
        thumbnailsDefinition.setTextVerticalAlignment(SwingConvert.stringToVerticalAlignment(attributes.getValue("textVerticalAlignment")));
        thumbnailsDefinition.setDefaultImageCode(attributes.getValue("defaultImageCode"));
        thumbnailsDefinition.setLoadingImageCode(attributes.getValue("loadingImageCode"));
        thumbnailsDefinition.setErrorImageCode(attributes.getValue("errorImageCode"));
        uniSearchDisplay.addThumbnailsDefinitionToDisplay(thumbnailsDefinition);
    }

    private void parseButtonBarDefinitionSection(Attributes attributes) {
        // The button bar object takes the context, presumably to scale its own sizes inside
        // parseSectionAttributes.
        SwingUniSearchDisplayButtonBarDefinition buttonBarDefinition = new SwingUniSearchDisplayButtonBarDefinition(context);
        // The shared section attributes are parsed first, and the explicit setters after it run
        // last, so they win if parseSectionAttributes sets any of the same fields.
        buttonBarDefinition.parseSectionAttributes(attributes);
        buttonBarDefinition.setButtonIdentifier(attributes.getValue("buttonIdentifier"));
        buttonBarDefinition.setImageSourceType(attributes.getValue("imageSourceType"));
        buttonBarDefinition.setTranslatorImage(attributes.getValue("translatorImage"));
        buttonBarDefinition.setDefaultImageCode(attributes.getValue("defaultImageCode"));
        buttonBarDefinition.setTranslatorText(attributes.getValue("translatorText"));
        uniSearchDisplay.addButtonBarDefinitionToDisplay(buttonBarDefinition);
    }

    private void parseStudioPlayerDefinitionSection(Attributes attributes) {
        SwingUniSearchDisplayStudioPlayerDefinition uniSearchDisplayStudioPlayerDefinition = new SwingUniSearchDisplayStudioPlayerDefinition();
        int minimumColumnWidth = SwingConvert.stringToInteger(attributes.getValue("minimumColumnWidth"), -1);
        // Width and row height follow the positive-only scaling rule, so -1 survives for absent
        // attributes.
        uniSearchDisplayStudioPlayerDefinition.setMinimumColumnWidth(minimumColumnWidth > 0 ? SwingConvert.dpValueOf(minimumColumnWidth, context) : minimumColumnWidth);
        int rowHeight = SwingConvert.stringToInteger(attributes.getValue("rowHeight"), -1);
        uniSearchDisplayStudioPlayerDefinition.setRowHeight(rowHeight > 0 ? SwingConvert.dpValueOf(rowHeight, context) : rowHeight);
        // The form identifier is stored verbatim, without conversion or translation.
        uniSearchDisplayStudioPlayerDefinition.setFormfonction_ID(attributes.getValue("formfonction_ID"));
        // Added before isXmlStudioPlayerDefinition is set, so following InitializationField
        // elements belong after this definition in the display's data.
        uniSearchDisplay.addStudioPlayerDefinitionToDisplay(uniSearchDisplayStudioPlayerDefinition);
    }

    private void parseStudioPlayerDefinitionInitialisationFieldSection(Attributes attributes) {
        SwingUniSearchDisplayInitializationField initializationField = new SwingUniSearchDisplayInitializationField();
        initializationField.setFieldName(attributes.getValue("fieldName"));
        // The XML attribute defaultValue is stored as the field's value. Each InitializationField
        // element adds one entry, so duplicate field names are all kept.
        initializationField.setFieldValue(attributes.getValue("defaultValue"));
        uniSearchDisplay.addInitialisationFieldToDisplay(initializationField);
    }
}
