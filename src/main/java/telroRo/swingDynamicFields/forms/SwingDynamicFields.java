/*
 * Builds a scrollable form with one labelled editor per dynamic column of a generic table row,
 * choosing each editor by the column's data type, and writes edits straight back into that row.
 * The constructor sets up the scroll view, the content layout and a no-data label, then calls
 * refreshView. loadControl needs setTableName first; it loads one row by primary key and rebuilds
 * the form on the UI thread, and saveControlsValues later writes the row back through the same
 * table. The form factor decides whether each label sits beside its editor (tablet) or above it
 * (mobile). Edition events from child editors and Switch toggles are re-raised through this view's
 * own value-changed event manager.
 */
package telroRo.swingDynamicFields.forms;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import telroRo.SwingControlEditionListener;
import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingComboBox.forms.SwingComboBox;
import telroRo.swingControl.forms.SwingControlView;
import telroRo.swingDateTimePicker.classes.SwingDateTimePickerSelectionModeType;
import telroRo.swingDateTimePicker.forms.SwingDateTimePicker;
import telroRo.swingDynamicFields.classes.SwingFormFactorType;
import telroRo.swingLabel.forms.SwingLabel;
import telroRo.swingNumericUpDown.forms.SwingNumericUpDown;
import telroRo.swingTextBox.forms.SwingTextBox;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataColumn;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Implements SwingControlEditionListener so that every child editor can be registered with
 * setControlEditionListener(this) and report back to editionDidFinish.
 */
public class SwingDynamicFields extends SwingControlView implements SwingControlInterface, SwingControlEditionListener {
    /**
     * Passed through SwingConvert.dpValueOf only to derive the default columnNameWidth.
     */
    final int CONTROL_WIDTH = 300;
    /**
     * Used as a raw height in the layout params without dp conversion, both for each tablet row
     * and for each half of a mobile row.
     */
    final int CONTROL_HEIGHT = 64;

    private SwingAppliData appliData;
    private SwingControlProperties controlProperties;
    private SwingEventManager valueChangedEventManager;
    private SwingDbGenericTable genericTable;
    private SwingDataRow dataRow;
    private SwingFormFactorType formFactorType;
    /**
     * Width of the column-name label in tablet rows only; mobile rows give the label the full
     * width.
     */
    private int columnNameWidth;
    /**
     * Assigned once in the constructor, then used for row margins on all four sides and for the
     * right padding of tablet labels.
     */
    final int SEPARATION;
    private LinearLayout contentView;
    private SwingLabel noDataInfoLabel;
    private ScrollView scrollView;
    /**
     * Stays null until setTableName is called or addControls falls back to the application's data
     * table name; it prefixes the translation key of each label.
     */
    private String tableName;

    /**
     * The row may be null, in which case refreshView shows the no-data label instead of editors.
     */
    public SwingDynamicFields(SwingAppliData appliData, SwingDbGenericTable table, SwingDataRow row) {
        super(appliData.getActivity());
        this.appliData = appliData;
        this.controlProperties = new SwingControlProperties();
        this.controlProperties.setSwControl(this);

        this.valueChangedEventManager = new SwingEventManager();

        this.genericTable = table;
        this.dataRow = row;

        //Initialize other variables
        this.formFactorType = SwingFormFactorType.Tablet;
        // Default label width, which setColumnNameWidth can replace with a raw pixel value.
        columnNameWidth = SwingConvert.dpValueOf(CONTROL_WIDTH, getContext());
        SEPARATION = SwingConvert.dpValueOf(10, getContext());

        //Set current view properties
        this.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //Initialize scrollView
        scrollView = new ScrollView(getContext());
        // Fills the width and wraps the height, so the form scrolls only when its rows are taller
        // than the screen.
        this.addView(scrollView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //Initialize contentView
        initContentView();

        //Initialize noDataInfoLabel
        initNoDataLabel();

        //Refresh the view
        refreshView();
    }

    private void initContentView() {
        contentView = new LinearLayout(getContext());
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.setOrientation(LinearLayout.VERTICAL);
        // contentView is the only direct child of the ScrollView, as Android requires, and
        // refreshView clears and refills only this layout.
        scrollView.addView(contentView);
    }

    private void initNoDataLabel() {


        int backColor, textColor, height, width;
        String fontName;
        float fontSize;

        backColor = this.appliData.getUITheme().getParameterAsUIColor("DynamicFields", "Message.BackColor","FFFFFF33");
        textColor = this.appliData.getUITheme().getParameterAsUIColor("DynamicFields", "Message.TextColor","808080");
        // The default font name passed here depends on whether the theme uses the Weavy design.
        fontName = appliData.getUITheme().getParameterAsString("DynamicFields", "Message.FontName", this.appliData.getUITheme().isDesignWeavy() ? "OpenSans-Regular" : "Helvetica-Regular");

        fontSize = this.appliData.getUITheme().getParameterAsFloat("DynamicFields", "Message.FontSize","17");

        width = this.appliData.getUITheme().getParameterAsDpValue("DynamicFields", "Message.Width","300");
        height = this.appliData.getUITheme().getParameterAsDpValue("DynamicFields", "Message.Height","50");

        // Built once and kept; refreshView adds it to contentView only after removeAllViews, so it
        // never has two parents.
        noDataInfoLabel = new SwingLabel(getContext(), this.appliData.getUITheme(), appliData);
        noDataInfoLabel.setBackgroundColor(backColor);
        noDataInfoLabel.setTextColor(textColor);
        noDataInfoLabel.setTextSize(SwingConvert.spFontSize(fontSize));
        noDataInfoLabel.setLabelTypeface(SwingFontManager.getFont(fontName, getContext()));
        noDataInfoLabel.setText(SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_DynamicFields_NoData));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        noDataInfoLabel.setLayoutParams(params);
        noDataInfoLabel.setTextAlignment(13);
    }

    /**
     * Adds one row per name in genericTable.getDynamicColumns(), in that order, looking up the
     * matching column in the current row. Any exception stops the loop, keeps the rows already
     * added and is only printed.
     */
    private void addControls() {
        SwingDataColumn dataColumn;

        // A name set through setTableName or loadControl takes precedence over the application's
        // table name.
        if(tableName == null) {
          tableName = this.appliData.getDataTableName();
        }
        try {
            for (String columnName : genericTable.getDynamicColumns()) {
                dataColumn = dataRow.getDataColumns().columnWithName(columnName);
                if (this.formFactorType == SwingFormFactorType.Tablet)
                    addControlForTablet(dataColumn);
                else
                    addControlForMobile(dataColumn);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole form from scratch, so editors built earlier are dropped with their state.
     * It runs in the constructor and again on the UI thread after loadControl.
     */
    public void refreshView() {
        contentView.removeAllViews();
        if(dataRow != null)
            addControls();
        else
            contentView.addView(noDataInfoLabel);
    }

    /**
     * Lays out one horizontal row: the label takes columnNameWidth, with SEPARATION padding on its
     * right, and the editor gets the rest of the CONTROL_HEIGHT-high row.
     */
    private void addControlForTablet(SwingDataColumn dataColumn) {
        LinearLayout ll_container;
        RelativeLayout.LayoutParams params;
        LinearLayout.LayoutParams controlViewParams;
        SwingLabel label;
        View controlView;

        //Create container
        ll_container = new LinearLayout(getContext());
        ll_container.setOrientation(LinearLayout.HORIZONTAL);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CONTROL_HEIGHT);
        params.setMargins(SEPARATION, SEPARATION, SEPARATION, SEPARATION);

        //Create the label that shows the column name
        label = new SwingLabel(getContext(), this.appliData.getUITheme(), appliData);
        label.setText(SwingLanguage.getInstance().getTextWithKey(this.tableName + "_" + dataColumn.getColumnName(), dataColumn.getColumnName()));
        label.setPadding(0, 0, SEPARATION, 0);
        label.setGravity(Gravity.CENTER_VERTICAL);
        ll_container.addView(label, new LinearLayout.LayoutParams(columnNameWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        //Create the controlView
        controlView = createControlView(dataColumn);

        // A boolean editor under the Weavy design keeps its natural width instead of stretching
        // across the row; this check is repeated in addControlForMobile.
        if(dataColumn.getColumnDataType() == SwingDbDataType.Bool && appliData.getUITheme().isDesignWeavy()){
            controlViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CONTROL_HEIGHT);
        }
        else {
            controlViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CONTROL_HEIGHT);
        }

        ll_container.addView(controlView, controlViewParams);

        contentView.addView(ll_container, params);
    }

    /**
     * Stacks the label above the editor in a row twice CONTROL_HEIGHT high, so with 64 each gets
     * 64 of the 128.
     */
    private void addControlForMobile(SwingDataColumn dataColumn) {
        LinearLayout ll_container;
        RelativeLayout.LayoutParams params;
        LinearLayout.LayoutParams controlViewParams;
        SwingLabel label;
        View controlView;

        //Create container
        ll_container = new LinearLayout(getContext());
        ll_container.setOrientation(LinearLayout.VERTICAL);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CONTROL_HEIGHT * 2);
        params.setMargins(SEPARATION, SEPARATION, SEPARATION, SEPARATION);

        //Create the label that shows the column name
        label = new SwingLabel(getContext(), this.appliData.getUITheme(), appliData);
        label.setText(SwingLanguage.getInstance().getTextWithKey(this.tableName + "_" + dataColumn.getColumnName(), dataColumn.getColumnName()));
        label.setGravity(Gravity.CENTER_VERTICAL);
        ll_container.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CONTROL_HEIGHT));

        //Create the controlView
        controlView = createControlView(dataColumn);

        if(dataColumn.getColumnDataType() == SwingDbDataType.Bool && appliData.getUITheme().isDesignWeavy()){
            controlViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CONTROL_HEIGHT);
        }
        else {
            controlViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CONTROL_HEIGHT);
        }

        ll_container.addView(controlView, controlViewParams);

        contentView.addView(ll_container, params);
    }

    /**
     * Maps the column type to an editor: Integer and Double to a numeric up-down, Varchar and Text
     * to a combo box or a text box, DateTime to a date-and-time picker and Bool to a Switch. Any
     * other type leaves the result null.
     */
    private View createControlView(SwingDataColumn dataColumn) {
        View controlView = null;

        // Create controlView depending on its type
        switch (dataColumn.getColumnDataType()) {
            case Integer: {
                SwingNumericUpDown nu = new SwingNumericUpDown(getContext(), this.appliData.getShell().getShellMainView(), this.appliData.getUITheme());
                nu.setShowDecimal(false);
                nu.setControlEditionListener(this);
                nu.setOnClickListener(this);
                // Each value change writes the editor's value back into dataRow as a string, so
                // saveControlsValues does not need to read the editors again.
                nu.getValueChangedEventManager().addTarget(() -> {
                    dataRow.setFieldValueByName(dataColumn.getColumnName(), SwingConvert.integerToString(nu.getValue().intValue()));
                    return null;
                });

                // The editor starts from the row's field read as a string.
                nu.getControlProperties().setValue(dataRow.fieldValueAsStringByName(dataColumn.getColumnName()));
                controlView = nu;
            }
            break;
            case Double: {
                SwingNumericUpDown nu = new SwingNumericUpDown(getContext(), this.appliData.getShell().getShellMainView(), this.appliData.getUITheme());
                nu.setShowDecimal(true);
                nu.setControlEditionListener(this);
                nu.setOnClickListener(this);
                nu.getValueChangedEventManager().addTarget(() -> {
                    dataRow.setFieldValueByName(dataColumn.getColumnName(), SwingConvert.doubleToString(nu.getValue().doubleValue()));
                    return null;
                });

                nu.getControlProperties().setValue(dataRow.fieldValueAsStringByName(dataColumn.getColumnName()));
                controlView = nu;
            }
            break;
            case Varchar:
            case Text: {

                // Offers a combo box only when the column's meta properties list at least one
                // valid value; otherwise the field is edited as free text.
                if(dataColumn.getMetaProperties() != null && dataColumn.getMetaProperties().getValidValues() != null && dataColumn.getMetaProperties().getValidValues().size() > 0) {
                    SwingComboBox combo = new SwingComboBox(getContext(), this.appliData.getShell().getShellMainView(), this.appliData.getUITheme());
                    combo.setEmptyElement(true);
                    combo.setControlEditionListener(this);
                    combo.setOnClickListener(this);
                    combo.getValueChangedEventManager().addTarget(() -> {
                        dataRow.setFieldValueByName(dataColumn.getColumnName(), combo.getSelectedValue());
                        return null;
                    });

                    // The blank first entry lets the user clear the field. Null entries and the
                    // text "null" in any case are skipped, so valid values A, null, NULL, B give
                    // the items "", A, B.
                    combo.getItems().addItem("");
                    for (String validValue : dataColumn.getMetaProperties().getValidValues()){
                        if(validValue != null && !validValue.equalsIgnoreCase("null"))
                            combo.getItems().addItem(validValue);
                    }

                    combo.getControlProperties().setValue(dataRow.fieldValueAsStringByName(dataColumn.getColumnName()));
                    controlView = combo;
                }
                else {
                    SwingTextBox tb = new SwingTextBox(getContext(), this.appliData);
                    tb.setControlEditionListener(this);
                    tb.setOnClickListener(this);
                    tb.getValueChangedEventManager().addTarget(() -> {
                        // Unlike the other editors, the text box is read back through getText().
                        dataRow.setFieldValueByName(dataColumn.getColumnName(), tb.getText());
                        return null;
                    });

                    tb.getControlProperties().setValue(dataRow.fieldValueAsStringByName(dataColumn.getColumnName()));
                    controlView = tb;
                }
            }
            break;
            case DateTime: {
                SwingDateTimePicker dp = new SwingDateTimePicker(getContext(), this.appliData.getShell().getShellMainView(), this.appliData.getUITheme());
                dp.setControlEditionListener(this);
                // The picker selects both date and time, and its getDate() string is stored in the
                // row.
                dp.setSelectionMode(SwingDateTimePickerSelectionModeType.DateAndTime);
                dp.setOnClickListener(this);
                dp.getValueChangedEventManager().addTarget(() -> {
                    dataRow.setFieldValueByName(dataColumn.getColumnName(), dp.getDate());
                    return null;
                });

                dp.getControlProperties().setValue(dataRow.fieldValueAsStringByName(dataColumn.getColumnName()));
                controlView = dp;
            }
            break;
            // A plain Android Switch has no edition listener and never reaches editionDidFinish,
            // so its own change listener writes the boolean and then fires this view's
            // value-changed manager directly.
            case Bool: {
                Switch swt = new Switch(getContext());
                swt.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    try {
                        dataRow.setFieldValueByName(dataColumn.getColumnName(), isChecked);
                        valueChangedEventManager.callMethod();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
                try {
                    // The listener is already attached, and Android calls it only when the checked
                    // state changes, so a row value of true writes true back and fires the
                    // value-changed event once during the build.
                    swt.setChecked(dataRow.fieldValueAsBooleanByName(dataColumn.getColumnName()));
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                controlView = swt;
            }
            break;
        }

        return controlView;
    }

    /**
     * Requires a non-empty table name. It replaces genericTable, creates the main table, fills it
     * with the rows whose primary key equals rowID and keeps the first row. Each failing step
     * throws an Exception that names the table and, where relevant, the rowID.
     */
    public void loadControl(String rowID) throws Exception{

        if(tableName == null || tableName.isEmpty())
            throw new Exception("The table name was not set for the control type DynamicFields");

        //Initialize the table
        genericTable = new SwingDbGenericTable(appliData.getDatabase(), appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
        if(!genericTable.createMainTable())
            throw new Exception("The generic table could not be created with the table name : " + tableName);

        String primaryKey = genericTable.getPrimaryKeyColumnName();
        if(!genericTable.fillWithColumnName(primaryKey, rowID))
            throw new Exception(String.format("The generic table could not be filled with the table name : %s and the rowID : %s", tableName, rowID));

        this.dataRow = genericTable.getTable().firstRow();
        if(dataRow == null)
            throw new Exception(String.format("No data row has been found with the table name : %s and the rowID : %s", tableName, rowID));

        // The data work may run on any thread, but the view rebuild is posted to the UI thread
        // because Android views may only be changed there.
        this.appliData.getActivity().runOnUiThread(() -> refreshView());
    }

    /**
     * Flushes only when updateRow succeeds and returns false otherwise; the same error object is
     * passed to both steps to carry the failure details.
     */
    public boolean saveControlsValues(SwingError error) {
        boolean success = false;

        if(genericTable.updateRow(dataRow, error))
            success = genericTable.flush(error);

        return success;
    }

    public void setTableName(String tableName){
        this.tableName = tableName;
    }

    /**
     * The width is a pixel value that applies from the next refreshView; rows already built keep
     * their width, and the form factor setter below behaves the same way.
     */
    public void setColumnNameWidth(int width){
        this.columnNameWidth = width;
    }

    public void setFormFactorType(SwingFormFactorType type) { this.formFactorType = type; }

    @Override
    public void viewActivation(boolean resuming) {

    }

    @Override
    public void updateFrame()
    {

    }

    @Override
    public void updateImage()
    {

    }

    @Override
    public void updateDisplay()
    {

    }

    @Override
    public void updateValue()
    {

    }

    @Override
    public void beginEdition(){}

    @Override
    public void endEdition(){}

    /**
     * Child editors call this when an edit ends, and after the superclass handling it re-raises
     * the event as this view's value change, so form listeners run once for each finished edition.
     */
    @Override
    public void editionDidFinish(boolean cancel) {
        super.editionDidFinish(cancel);
        valueChangedEventManager.callMethod();
    }

    @Override
    public void release() {
        // After release, getControlProperties and getValueChangedEventManager return null.
        controlProperties = null;
        valueChangedEventManager = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the properties are disabled this view takes every touch, so no touch reaches the
        // child editors; when they are enabled, touches pass through to them.
        return !controlProperties.isEnabled();
    }

    @Override
    public SwingControlProperties getControlProperties()
    {
        return controlProperties;
    }

    @Override
    public SwingEventManager getValueChangedEventManager() {
        return valueChangedEventManager;
    }
}
