/*
 * Provides a form control for choosing several keyed items, shown either as an inline list or as a
 * button whose text lists the selected values and opens a popup editor when tapped. Selection is
 * stored in a link table: setSourceId loads the link rows for a source record and marks the
 * matching items, and saveLinkDataTable adds rows for newly selected items and deletes rows for
 * deselected ones. setControlValue is the central refresh that resyncs the list's working copy,
 * writes the comma-joined keys as the inner value and updates the button text. setSourceId and
 * refreshUI post it to the UI thread, while release drops the items and properties.
 */
package telroRo.swingMultiSelectView.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.elratix.swingmobilelib.R;

import telroRo.SwingCollection;
import telroRo.SwingCollectionItem;
import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingMultiSelectView.classes.SwingMultiSelectViewConfig;
import telroRo.swingMultiSelectView.classes.SwingMultiSelectViewDisplayModeType;
import telroRo.swingMultiSelectView.classes.SwingMultiSelectViewEntity;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingDebug.outline.SwingOutlineLinearLayout;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;

public class SwingMultiSelectView extends SwingOutlineLinearLayout implements SwingControlInterface, View.OnClickListener {

    private SwingMultiSelectEditView listView;
    private SwingAppliData appliData;
    private SwingControlProperties controlProperties;
    private SwingEventManager valueChangedEventManager;
    private SwingMultiSelectViewConfig config;
    private String sourceID;
    private SwingDbGenericTable linkDataTable;
    private String title;

    /**
     * The control owns this collection; the inline editable list shares it, and popups and
     * read-only lists work on copies.
     */
    private SwingCollection items = new SwingCollection();
    private SwingUITheme uiTheme;
    private boolean readOnly = false;

    private AppCompatButton button;
    private Context context;

    public SwingMultiSelectView(SwingAppliData appliData, SwingMultiSelectViewConfig config) {
        super(appliData.getActivity());
        init(appliData, config);
    }

    public void init(SwingAppliData appliData, SwingMultiSelectViewConfig config) {
        this.appliData = appliData;
        this.config = config;
        this.context = appliData.getActivity();
        this.uiTheme = appliData.getUITheme();

        // Creamos el controlProperties del componente
        controlProperties = new SwingControlProperties();
        controlProperties.setSwControl(this);
        controlProperties.setFrame(0, 0, 0, 0);

        this.valueChangedEventManager = new SwingEventManager();

        // The title comes from the language key if there is one, then from the plain text, and
        // otherwise is a single space.
        if (config.getLanguageKey() != null && config.getLanguageKey().length() > 0)
            title = SwingLanguage.getInstance().getTextWithKey(config.getLanguageKey());
        else if (config.getText() != null && config.getText().length() > 0)
            title = config.getText();
        else
            title = " ";

        // List mode is editable inline only with onlineEdit; otherwise the list is read-only and
        // the whole control becomes clickable to open the popup.
        if (config.getDisplayMode() == SwingMultiSelectViewDisplayModeType.List) {
            listView = new SwingMultiSelectEditView(this.context, this, config, items, false, !config.isOnlineEdit());
            this.setBackgroundColor(Color.WHITE);
            if (!config.isOnlineEdit()) {
                setClickable(true);
                setOnClickListener(this);
            }
            addView(listView);
        } else {
            button = new AppCompatButton(this.context);
            if (uiTheme.isDesignWeavy()) {
                button.setTextColor(Color.parseColor("#2F3B46"));
                int horizontalPadding = SwingConvert.dpValueOf(5, getContext());
                button.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                // Puts the three-dot drawable at the right end of the button.
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.three_dot, 0);

                int radiusDp = SwingConvert.dpValueOf(4, getContext());

                GradientDrawable borderWeavy = new GradientDrawable();
                borderWeavy.setShape(GradientDrawable.RECTANGLE);
                borderWeavy.setCornerRadii(new float[]{radiusDp, radiusDp, radiusDp, radiusDp, radiusDp, radiusDp, radiusDp, radiusDp});
                borderWeavy.setColor(Color.TRANSPARENT);
                borderWeavy.setStroke(SwingConvert.dpValueOf(1, getContext()), SwingConvert.stringToUIColor("#2F3B4626"));
                button.setBackgroundDrawable(borderWeavy);
            } else {
                button.setTextColor(Color.BLACK);
                button.setBackgroundResource(R.drawable.multiselectview);
            }
            button.setAllCaps(false);
            // Long selections are cut with an ellipsis at the end, and the text stays anchored
            // top-left.
            button.setEllipsize(TextUtils.TruncateAt.END);
            button.setGravity(Gravity.TOP | Gravity.LEFT);
            button.setOnClickListener(this);
            addView(button);
        }
    }

    /**
     * Returns true only when sourceID is non-empty, the table is created and the query fills it.
     * sourceID is stored even when empty, which later stops saveLinkDataTable from inserting rows.
     * The query keeps the link rows joined to the source row whose source field equals sourceID.
     */
    public boolean loadLinkDataTable(String sourceID, SwingMultiSelectViewEntity sourceEntity, SwingMultiSelectViewEntity linkEntity) {
        boolean result = false;
        this.sourceID = sourceID;
        if (sourceID != null && sourceID.length() > 0) {
            linkDataTable = new SwingDbGenericTable(appliData.getDatabase(), appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), linkEntity.tableName, appliData.getActivity());
            // Las comillas simples se duplican para que el valor no pueda cerrar el literal SQL
            String query = "SELECT l.* FROM " + linkEntity.tableName + " AS l INNER JOIN "
                    + sourceEntity.tableName + " AS s"
                    + " ON s." + sourceEntity.sourceField + " = l." + linkEntity.sourceField
                    + " WHERE s." + sourceEntity.sourceField + "='" + sourceID.replace("'", "''") + "'";
            if (linkDataTable != null) {
                if (linkDataTable.createMainTable()) {
                    result = linkDataTable.fillWithCompleteQuery(query, null);
                }
            }
        }
        return result;
    }

    /**
     * Scans the loaded link rows for the first one whose destination field equals the key; it
     * returns null when none match or when the scan throws, for example before any table was
     * loaded.
     */
    private SwingDataRow getDataRow(String key) {
        SwingDataRow result = null;
        try {
            for (SwingDataRow row : linkDataTable.getTable().rows) {
                // Obtenemos el valor original del campo y comparamos lo con la llave de la lista de elementos
                String itemID = row.fieldValueAsStringByName(config.getLinkEntity().destinationField);
                if (itemID != null && itemID.equals(key)) {
                    result = row;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * For each item, a selected item with no link row gets a new row, but only when sourceID is
     * set, and a deselected item with a row has it deleted. flush runs once and only if something
     * changed; for example, with A selected, B not, and a row only for B, it adds A, deletes B and
     * flushes.
     */
    public void saveLinkDataTable() {
        try {
            if (linkDataTable != null) {
                boolean dirty = false;
                for (int i = 0; i < items.size(); i++) {
                    SwingCollectionItem item = items.getAt(i);
                    SwingDataRow row = getDataRow(item.key);
                    if (item.isSelected) {
                        if (row == null) {
                            if (sourceID != null && sourceID.length() > 0) {
                                // Si aún no existe el registro lo creamos
                                row = linkDataTable.newRow();
                                // Añadimos el registro enlazador a dataTable
                                row.setFieldValueByName(config.getLinkEntity().sourceField, sourceID);
                                row.setFieldValueByName(config.getLinkEntity().destinationField, item.key);
                                linkDataTable.addRow(row);

                                dirty = true;
                            }
                        }
                    } else {
                        // Si esta deseleccionado
                        if (row != null) {
                            linkDataTable.deleteRow(row);
                            dirty = true;
                        }
                    }
                }
                if (dirty)
                    linkDataTable.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every selection and then marks the items whose key matches a non-empty destination
     * field value; link rows with no matching item are ignored. If the scan throws, the items are
     * left cleared.
     */
    public void updateSelectedItem(SwingMultiSelectViewEntity destinationEntity) {
        try {
            items.clearSelection();
            for (SwingDataRow row : linkDataTable.getTable().rows) {
                String itemID = row.fieldValueAsStringByName(destinationEntity.destinationField);
                if (itemID != null && itemID.length() > 0) {
                    SwingCollectionItem item = items.getItemWithKey(itemID);
                    if (item != null)
                        item.isSelected = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A separate working copy is rebuilt from items following the config: all values
     * selected-first, all values, or only the selected ones. A shared collection is skipped
     * because it already is items.
     */
    public void setControlValue() {
        if (listView != null) {
            SwingCollection workItems = listView.getWorkItems();
            if (workItems != items) {
                workItems.clearAllItems();
                if (config.isDisplayAllValues()) {
                    if (config.isSelectedOnTop()) {
                        SwingUtility.copySwingCollection(items, workItems, true);
                        SwingUtility.copySwingCollection(items, workItems, false);
                    } else
                        SwingUtility.copySwingCollection(items, workItems, null);
                } else
                    SwingUtility.copySwingCollection(items, workItems, true);
            }
            listView.notifyDataSetChanged();
        }

        // For example, (k1, Red) and (k3, Green) selected with (k2, Blue) not gives the inner
        // value "k1,k3" and the button text "Red, Green".
        String controlValue = "";
        String buttonText = "";
        for (int i = 0; i < items.size(); i++) {
            SwingCollectionItem item = items.getAt(i);
            if (item != null && item.isSelected) {
                if (controlValue.length() > 0) {
                    controlValue += ",";
                }
                controlValue += item.key;
                if (buttonText.length() > 0)
                    buttonText += ", ";
                buttonText += item.value;
            }
        }
        controlProperties.setInnerValue(controlValue);
        if (button != null)
            button.setText(buttonText);
    }

    public void setSourceId(String sourceID) {
        // Loading runs on the calling thread and the display update is posted to the UI thread; if
        // loading fails the current selection is kept.
        if (loadLinkDataTable(sourceID, config.getSourceEntity(), config.getLinkEntity())) {
            updateSelectedItem(config.getLinkEntity());
        }
        appliData.getActivity().runOnUiThread(() -> {
            setControlValue();
        });
    }

    public void refresh() {
        config.reloadDataFromDatabase(this);
        refreshUI();
    }

    public void fillFromSql(String sqlQuery) {
        fillView(sqlQuery, true);
    }

    public void fillFromText(String simpleText) {
        fillView(simpleText, false);
    }

    private void fillView(String content, boolean isSQLQuery) {
        // The config fills items from the SQL or the text, and then a refresh is posted.
        if (isSQLQuery)
            config.fillFromSql(this, content);
        else
            config.fillFromText(this, content);
        refreshUI();
    }

    private void refreshUI() {
        // Refrescamos el display
        appliData.getActivity().runOnUiThread(() -> {
            setControlValue();
        });
    }

    /**
     * After this, items and controlProperties are null, so methods that read them, such as
     * setControlValue, can't run.
     */
    @Override
    public void release() {
        uiTheme = null;
        items.clearAllItems();
        items = null;
        controlProperties = null;
        valueChangedEventManager = null;
    }

    @Override
    public SwingControlProperties getControlProperties() {
        return controlProperties;
    }

    @Override
    public void beginEdition() {

    }

    @Override
    public void endEdition() {

    }

    @Override
    public void updateImage() {

    }

    @Override
    public void viewActivation(boolean active) {

    }

    @Override
    public void updateValue() {
    }

    @Override
    public void updateDisplay() {
        // readOnly follows the enabled flag both ways, but the UI only changes when it becomes
        // read-only in inline editable list mode: the header is hidden and taps open the popup.
        readOnly = !controlProperties.isEnabled();
        if (readOnly) {
            if (config.isOnlineEdit() && config.getDisplayMode() == SwingMultiSelectViewDisplayModeType.List) {
                setClickable(true);
                setOnClickListener(this);
                listView.setReadOnly(true);
            }
        }
    }

    @Override
    public void updateFrame() {
        if (button != null) {
            // Only the button is sized from the control properties; list mode keeps its own
            // layout.
            LinearLayout.LayoutParams lrl = new LinearLayout.LayoutParams(controlProperties.getWidth(), controlProperties.getHeight());
            button.setLayoutParams(lrl);
        }
    }

    @Override
    public SwingEventManager getValueChangedEventManager() {
        return valueChangedEventManager;
    }

    public SwingCollection getItems() {
        return items;
    }

    public SwingDbGenericTable getLinkDataTable() {
        return linkDataTable;
    }

    public void setTypeface(Typeface typeface) {
        if (button != null)
            button.setTypeface(typeface);
    }

    public void setTextSize(int unit, float size) {
        if (button != null)
            button.setTextSize(unit, size);
    }

    public void setTextColor(int color) {
        if (button != null)
            button.setTextColor(color);
    }

    public void setGravity(int gravity) {
        // TOP is always added, so callers only choose the horizontal alignment.
        if (button != null)
            button.setGravity(gravity | Gravity.TOP);
    }

    @Override
    public void onClick(View view) {
        // Each tap builds a new popup-mode edit view over items with the current readOnly, so the
        // popup edits a copy until validation.
        SwingMultiSelectEditView multiSelectEditView = new SwingMultiSelectEditView(context, this, config, items, true, readOnly);
        if (appliData.getUITheme().isDesignWeavy()) {
            int radiusDp = SwingConvert.dpValueOf(5, context);
            GradientDrawable borderWeavy = new GradientDrawable();
            borderWeavy.setShape(GradientDrawable.RECTANGLE);
            // The radii pairs go top-left, top-right, bottom-right, bottom-left, so only the
            // bottom corners are rounded.
            borderWeavy.setCornerRadii(new float[]{0, 0, 0, 0, radiusDp, radiusDp, radiusDp, radiusDp});
            borderWeavy.setColor(Color.WHITE);
            multiSelectEditView.setBackgroundDrawable(borderWeavy);
        } else
            multiSelectEditView.setBackgroundColor(Color.WHITE);
        SwingMultiSelectEditManager multiSelectEditManager = new SwingMultiSelectEditManager(appliData, this, multiSelectEditView, title, readOnly);
        multiSelectEditManager.show();
    }
}
