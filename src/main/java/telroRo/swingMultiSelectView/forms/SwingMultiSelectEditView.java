/*
 * Builds a vertical layout with an optional tri-state select-all header above a ListView that
 * shows a SwingCollection. In popup or read-only mode it works on a copy of the items (selected
 * ones first if configured), so edits don't touch the original until the edit manager copies them
 * back. In inline editable mode it shares the original collection, and each toggle at once writes
 * the comma-joined selected keys to the owning control and fires its value-changed event. After
 * any change the header state is recomputed from the selected and total counts.
 */
package telroRo.swingMultiSelectView.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import telroRo.SwingCollection;
import telroRo.SwingCollectionItem;
import telroRo.SwingTriStatesCheckbox;
import telroRo.swingMultiSelectView.classes.SwingMultiSelectBaseAdapter;
import telroRo.swingMultiSelectView.classes.SwingMultiSelectViewConfig;

import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;

public class SwingMultiSelectEditView extends LinearLayout {

    private Context context;
    private SwingMultiSelectView multiSelectView;
    private ListView multiSelectList;
    private SwingMultiSelectViewConfig config;
    private boolean readOnly;
    private boolean popup;
    private SwingMultiSelectBaseAdapter listViewDataAdapter;
    private SwingCollection originItems;
    private SwingCollection workItems;
    private SwingTriStatesCheckbox checkbox = null;
    private LinearLayout checkboxLayout = null;

    public SwingMultiSelectEditView(Context context, SwingMultiSelectView multiSelectView,
                                    SwingMultiSelectViewConfig config, SwingCollection items,
                                    boolean popup, boolean readOnly) {
        super(context);
        this.context = context;
        this.multiSelectView = multiSelectView;
        this.config = config;
        this.readOnly = readOnly;
        this.popup = popup;

        originItems = items;

        // Inline editable mode (both flags false) shares the control's own collection, so toggling
        // a row changes the control's items directly; the other modes edit a clone.
        if (readOnly || popup) {
            if (config.isSelectedOnTop())
                workItems = cloneSwingCollectionSelectedOnTop(originItems);
            else
                workItems = cloneSwingCollection(originItems);
        }
        else
            workItems = originItems;

        this.setOrientation(LinearLayout.VERTICAL);
        // The select-all header is built only when editable, so checkbox and checkboxLayout stay
        // null in read-only mode, and later code checks for that.
        if (!readOnly) {
            checkboxLayout = new LinearLayout(context);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, SwingConvert.dpValueOf(48, context));
            checkboxLayout.setLayoutParams(lp);
            checkboxLayout.setBackgroundColor(Color.rgb(240, 244, 247));
            checkboxLayout.setClickable(true);

            checkbox = new SwingTriStatesCheckbox(context);
            LayoutParams cbParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            cbParams.leftMargin = SwingConvert.dpValueOf(16, context);
            cbParams.gravity = Gravity.CENTER;
            checkbox.setLayoutParams(cbParams);
            checkboxLayout.addView(checkbox);

            this.addView(checkboxLayout);
            // A CHECKED state selects every item and UNCHECKED clears them all; any other state
            // leaves the items alone. setControlValue afterwards has no effect in popup mode.
            checkbox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Estados: 1 = todo seleccionado, 0 = nada seleccionado
                    if (SwingMultiSelectEditView.this.checkbox.getState() == SwingTriStatesCheckbox.CHECKED) {
                        workItems.selectAll();
                        notifyDataSetChanged();
                    } else if (SwingMultiSelectEditView.this.checkbox.getState() == SwingTriStatesCheckbox.UNCHECKED) {
                        workItems.clearSelection();
                        notifyDataSetChanged();
                    }
                    setControlValue();
                }
            });
        }

        multiSelectList = new ListView(context);
        LayoutParams listLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        multiSelectList.setLayoutParams(listLayoutParams);
        String colorHTML;
        // The weavy flag picks both the divider colour and whether the list background is
        // transparent or white.
        if (SwingMobileApplication.weavy)
            colorHTML = "#D0D4CE";
        else
            colorHTML = "#D2D2D2";
        multiSelectList.setDivider(new ColorDrawable(SwingConvert.stringToUIColor(colorHTML)));
        multiSelectList.setDividerHeight(1);
        if (SwingMobileApplication.weavy)
            multiSelectList.setBackgroundColor(Color.TRANSPARENT);
        else
            multiSelectList.setBackgroundColor(Color.WHITE);
        addView(multiSelectList);

        // Runs after the list and header exist, because setAdapter attaches the adapter to
        // multiSelectList and refreshes the checkbox state.
        setAdapter();

        multiSelectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView's parent is this edit view, so readOnly here is the current value,
                // which setReadOnly may have changed after construction.
                SwingMultiSelectEditView multiSelectEditView = (SwingMultiSelectEditView) parent.getParent();
                if (multiSelectEditView.readOnly) {
                    // A read-only inline list passes the tap to the owning control, which opens
                    // the popup editor; a read-only popup ignores taps.
                    if (!popup)
                        SwingMultiSelectEditView.this.multiSelectView.onClick(view);
                } else {
                    // Toggles the item in workItems and updates only this row's checkbox, then
                    // recomputes the header and, inline, the control value.
                    SwingCollectionItem item = (SwingCollectionItem) parent.getAdapter().getItem(position);
                    CheckBox chkBox = (CheckBox) view.findViewById(R.id.list_view_item_checkbox);
                    item.isSelected = !item.isSelected;
                    chkBox.setChecked(item.isSelected);
                    setCheckboxState();
                    setControlValue();
                }
            }
        });
    }

    /**
     * Only acts inline and editable; for example, with keys A and C selected the control's inner
     * value becomes "A,C". In popup mode the edit manager writes the value back on validation
     * instead.
     */
    private void setControlValue() {
        if (!popup && checkbox != null) {
            String result = "";
            for (int i = 0 ; i < workItems.size(); i++) {
                SwingCollectionItem item = workItems.getAt(i);
                if (item != null && item.isSelected) {
                    if (result.length() > 0) {
                        result += ",";
                    }

                    result += item.key;
                }
            }
            multiSelectView.getControlProperties().setInnerValue(result);
            multiSelectView.getValueChangedEventManager().callMethod();
        }
    }

    private void setAdapter() {
        listViewDataAdapter = new SwingMultiSelectBaseAdapter(context, workItems);

        // Called before the adapter is attached, so its main effect here is setting the header
        // state for the initial selection.
        notifyDataSetChanged();

        multiSelectList.setAdapter(listViewDataAdapter);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        if (readOnly) {
            if (checkboxLayout != null)
                checkboxLayout.setVisibility(GONE);
            // The copy is made only when the list shares the original collection and the config
            // doesn't show all values; the adapter is then rebuilt over the new collection.
            if (!config.isDisplayAllValues() && originItems == workItems) {
                // Una lista de solo lectura que solo muestra los elementos seleccionados usa su propia copia
                // en lugar de compartir la colección original
                workItems = new SwingCollection();
                SwingUtility.copySwingCollection(originItems, workItems, true);
                setAdapter();
            }
        }
    }

    /**
     * An empty collection has zero selected, so the header shows UNCHECKED; for example, 2 of 5
     * selected gives UNKNOW and 5 of 5 gives CHECKED.
     */
    public void setCheckboxState() {
        if (checkbox != null) {
            int totalCount = workItems.size();
            int selectedCount = workItems.countSelected();

            // Estados: 0 = nada seleccionado, 1 = todo seleccionado, -1 = selección parcial
            if (selectedCount == 0)
                checkbox.setState(SwingTriStatesCheckbox.UNCHECKED);
            else if (selectedCount == totalCount)
                checkbox.setState(SwingTriStatesCheckbox.CHECKED);
            else
                checkbox.setState(SwingTriStatesCheckbox.UNKNOW);
        }
    }

    public SwingCollection cloneSwingCollection(SwingCollection origColl) {
        SwingCollection result = new SwingCollection();
        // Copies with a null filter, the form SwingMultiSelectView.setControlValue also uses when
        // showing all values without selected-first ordering.
        SwingUtility.copySwingCollection(origColl, result, null);
        return result;
    }

    /**
     * Two passes, with the selected filter first and then the unselected one, so [a, b*, c]
     * becomes [b*, a, c].
     */
    private SwingCollection cloneSwingCollectionSelectedOnTop(SwingCollection origColl) {
        SwingCollection result = new SwingCollection();
        SwingUtility.copySwingCollection(origColl, result, true);
        SwingUtility.copySwingCollection(origColl, result, false);
        return result;
    }

    /**
     * Updates the header first and then tells the adapter to redraw the rows.
     */
    public void notifyDataSetChanged(){
        setCheckboxState();
        listViewDataAdapter.notifyDataSetChanged();
    }

    public SwingCollection getOriginItems() {
        return originItems;
    }

    public SwingCollection getWorkItems() {
        return workItems;
    }
}
