/*
 * Holds dynamic fields settings read from XML and applies them to a SwingDynamicFields view. The
 * constructor passes the XML to SwingDynamicFieldsXmlParser, which fills tableName,
 * columnNameWidth and formFactorType through the setters below; applyConfig later copies them onto
 * the view and refreshes it.
 */
package telroRo.swingDynamicFields.classes;

import android.util.Log;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingDynamicFields.forms.SwingDynamicFields;

public class SwingDynamicFieldsConfig extends SwingControlConfig {

    // - - - - - - - - - - Properties - - - - - - - - - - - - - -
    private String tableName;
    private int columnNameWidth;
    private SwingFormFactorType formFactorType;

    // - - - - - - - - - - Configuration - - - - - - - - - - - - - -

    public SwingDynamicFieldsConfig(String xmlConfig) {

        // Check config
        if ((xmlConfig == null) || (xmlConfig.length()) <= 0)
            return;

        // Parse XML configuration
        SwingDynamicFieldsXmlParser parser = new SwingDynamicFieldsXmlParser(xmlConfig, this);
        // A parse failure is only logged, and values set before the error stay and are still
        // applied.
        if (!parser.parseXmlData()) {
            Log.e("SwingMobile", "[SwingDynamicFieldsConfig]{SwingDynamicFieldsConfig} Error loading configuration");
        }

    }

    /**
     * Table name and column width are copied only when set (non-empty, above zero), so the view
     * keeps its own values otherwise; the form factor is always passed, null included, and
     * refreshView runs last so the view rebuilds with every value in place.
     */
    public void applyConfig(SwingDynamicFields dynamicFields) {

        // Set background color
        if (backgroundColor != null) {
            dynamicFields.setBackgroundColor(backgroundColor);
        }

        // Table Name
        if ((tableName != null) && (!tableName.isEmpty())) {
            dynamicFields.setTableName(tableName);
        }

        // Column Name Width
        if (columnNameWidth > 0) {
            dynamicFields.setColumnNameWidth(columnNameWidth);
        }

        // Form factor
        dynamicFields.setFormFactorType(formFactorType);

        // Refresh view elements
        dynamicFields.refreshView();
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setColumnNameWidth(int NameWidth) {
        this.columnNameWidth = NameWidth;
    }

    public void setFormFactorType(SwingFormFactorType formFactorType) {
        this.formFactorType = formFactorType;
    }
}
