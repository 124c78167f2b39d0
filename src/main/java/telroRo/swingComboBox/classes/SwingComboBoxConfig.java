/*
 * Holds the settings of a combo box, filled from XML in the constructor by SwingComboBoxXmlParser
 * through the setters. applyConfig then applies the font, size, alignment, color, mask, selection
 * mode and empty-element flag to a SwingComboBox, and fills its items last. The items come either
 * from a database query translated against a data row or, when no query is set, from the static
 * list of SwingComboBoxSelListItem entries.
 */
package telroRo.swingComboBox.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import java.util.ArrayList;

import telroRo.swingComboBox.forms.SwingComboBox;
import telroRo.swingControl.classes.SwingControlConfig;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingComboBoxConfig extends SwingControlConfig {

    private Context context;
    private SwingAppliData appliData;
    private SwingTranslator translator;
    private SwingDatabase database;
    /**
     * Stays null unless the XML Config section sets it.
     */
    private SwingComboBoxSelectionModeType selectionMode;
    /**
     * When true, an empty entry is placed before all other items.
     */
    private boolean emptyElement;
    /**
     * When non-empty, this takes priority over selListItems as the source of items.
     */
    private String selectionQuery;
    /**
     * Stays null until the first item is added.
     */
    private ArrayList<SwingComboBoxSelListItem> selListItems;

    // -------------------------------------------------------------------------------------------------
    // CONSTRUCTOR
    // -------------------------------------------------------------------------------------------------

    public SwingComboBoxConfig(Context context, SwingAppliData appliData, String xmlData, SwingTranslator translator, SwingDatabase database) {
        this.context = context;
        this.appliData = appliData;
        this.translator = translator;
        this.database = database;

        // With null or empty XML, nothing is parsed and the fields keep their defaults: false for
        // emptyElement and null for the others.
        if ((xmlData != null) && (xmlData.length()>0)) {
            SwingComboBoxXmlParser comboBoxXmlParser = new SwingComboBoxXmlParser(xmlData, this);
            // A parse failure is only logged, so any settings read before the error are still
            // kept.
            if (!comboBoxXmlParser.parseXmlData())
                Log.e("SwingComboBoxConfig", "Error loading configuration");
        }
    }

    // -------------------------------------------------------------------------------------------------
    // PROPERTIES
    // -------------------------------------------------------------------------------------------------
    public SwingComboBoxSelectionModeType getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(SwingComboBoxSelectionModeType selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isEmptyElement() {
        return emptyElement;
    }

    public void setEmptyElement(boolean emptyElement) {
        this.emptyElement = emptyElement;
    }

    public String getSelectionQuery() {
        return selectionQuery;
    }

    public void setSelectionQuery(String selectionQuery) {
        this.selectionQuery = selectionQuery;
    }

    public ArrayList<SwingComboBoxSelListItem> getSelListItems() {
        return selListItems;
    }

    public void setSelListItems(ArrayList<SwingComboBoxSelListItem> selListItems) {
        this.selListItems = selListItems;
    }

    public void addSelListItem(SwingComboBoxSelListItem item){
        // The list is created on the first add, so later items are appended in document order.
        if (this.selListItems == null) {
            this.selListItems = new ArrayList<SwingComboBoxSelListItem>();
        }
        this.selListItems.add(item);
    }

    // -------------------------------------------------------------------------------------------------
    // OTHER METHODS
    // -------------------------------------------------------------------------------------------------

    public void applyConfig(SwingComboBox comboBox, SwingDataRow row){
        // Familia de su fuente -----------------
        Typeface font = null;
        // An explicit font name wins over the theme default.
        if ((this.fontName != null) && (this.fontName.length()>0)) {
            font = SwingFontManager.getFont(this.fontName, this.context);
        } else {
            if (this.appliData.getUITheme().isDesignWeavy())
                font = SwingFontManager.getFont("OpenSans-Regular", this.context);
            else
                font = SwingFontManager.getFont("Helvetica-Regular", this.context);
        }
        // After the typeface, the size is set: the OpenSans theme uses dip units with a default of
        // 14, and the other theme converts dp to pixels with a default of 16, so a fontSize of 0
        // gives dpValueOf(16) pixels. The alignment then keeps the configured horizontal flag and
        // always centers vertically.
        comboBox.setTypeface(font);
        // Tamaño de su fuente ---------------------
        if (this.appliData.getUITheme().isDesignWeavy())
            comboBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (this.fontSize>0) ? this.fontSize : 14);
        else
            comboBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.fontSize>0) ? SwingConvert.dpValueOf(this.fontSize, comboBox.getContext()) : SwingConvert.dpValueOf(16, comboBox.getContext()));
        // Alineación de su texto -------------------
        comboBox.setGravity(this.textAlignment | Gravity.CENTER_VERTICAL);
        // Color del texto -------------------------
        if (this.textColor != null)
            comboBox.setTextColor(this.textColor.intValue());

        // Mascara de formateo para su visualización -----
        if ((this.displayMask != null) && (this.displayMask.length()>0))
            comboBox.getControlProperties().setDisplayMask(this.displayMask);

        // SelectionMode --------------------------------
        comboBox.setSelectionMode(this.selectionMode);

        // EmptyElement ---------------------------------
        comboBox.setEmptyElement(this.emptyElement);

        // Items are loaded last, after the selection mode and the empty-element flag are already
        // set on the combo box.
        loadComboBoxItems(comboBox, row);
    }

    private void loadComboBoxItems(SwingComboBox comboBox, SwingDataRow row){
        if (this.emptyElement){
            // Added before any other item, so the empty entry sits at index 0.
            comboBox.getItems().addItem("");
        }

        if ((this.selectionQuery != null) && (this.selectionQuery.length()>0)){
            // The query text and the row are passed through the translator before the query runs.
            String theQuery = this.translator.getTranslatedString(this.selectionQuery, row);
            SwingDatabaseQuery query = null;
            try {
                query = this.database.databaseQueryFactoryWithQuery(theQuery);
                // Each fetched row adds one item: column 0 is the code, and the label comes from
                // the language helper.
                while (query.fetchQuery()){
                    String label = SwingLanguage.getInstance().queryColumnLngToTranslate(query);
                    comboBox.getItems().addItem(query.fieldValueAsStringAtIndex(0), label);
                }
            } catch (Exception ex){
                // Any failure is shown in a message box instead of being thrown, and the items
                // added before it stay in the combo box.
                SwingMessageBox.showInfoMessage("ComboBoxConfig", SwingDebug.getExceptionShortMsg(ex), this.appliData.getActivity(), false);
            } finally {
                // The query is closed and released only if the factory returned one, whether or
                // not fetching failed.
                if (query != null){
                    query.closeQuery();
                    query.dealloc();
                }
            }
        } else if (this.selListItems != null) {
            // A language key takes priority over the label text. When the code is null or empty,
            // the label is used as the code, so an item with no code and the label "Yes" gets the
            // code "Yes".
            for (SwingComboBoxSelListItem item : this.selListItems){
                String code = "";
                String label = "";
                if (item.getLanguageKey() != null)
                    label = SwingLanguage.getInstance().getTextWithKey(item.getLanguageKey());
                else
                    label = this.translator.getTranslatedString(item.getListItemLabel(), row);
                if ((item.getListItemCode() != null) && (item.getListItemCode().length()!=0))
                    code = item.getListItemCode();
                else
                    code = label;
                comboBox.getItems().addItem(code, label);
            }
        }
    }
}
