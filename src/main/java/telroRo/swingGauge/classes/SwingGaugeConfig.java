/*
 * Holds a gauge's settings read from XML and copies them onto a SwingGauge. The constructor hands
 * itself to a SwingGaugeXmlParser, which fills the fields through the setters below. applyConfig
 * later pushes colors, field names and the ranges query into the gauge and resolves the indicator
 * value against a data row. It then has the gauge reload its ranges, which must come after the
 * other values are set.
 */
package telroRo.swingGauge.classes;

import android.util.Log;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingGauge.forms.SwingGauge;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingTranslator.SwingTranslator;

public class SwingGaugeConfig extends SwingControlConfig {

    /* Config variables */
    private String rangesQuery;
    private String valueFieldName;
    private String colorFieldName;

    /* Default gauge values */
    private int indicatorTextColor;
    private int indicatorColor;
    private String indicatorValue;

    /* Variables externes */
    private SwingTranslator translator;

    /* Constructeur */
    public SwingGaugeConfig(String xmlData, SwingTranslator translator) {

        // Kept for applyConfig, which resolves the indicator value for each record.
        this.translator = translator;

        // Null or empty XML skips parsing, so strings stay null and colors stay 0.
        if (xmlData != null && !xmlData.isEmpty()) {
            SwingGaugeXmlParser gaugeParser = new SwingGaugeXmlParser(xmlData, this);
            // A failure is only logged: fields set by elements parsed before the error keep their
            // values, so the config can be partly filled.
            if (!gaugeParser.parseXmlData()) {
                Log.e("SwingGaugeConfig", "Error loading configuration");
            }
        }
    }


    /* Generic config methods */
    public void applyConfig(SwingGauge gauge, SwingDataRow record) {

        gauge.setIndicatorColor(this.indicatorColor);
        // backgroundColor is inherited from the base config, and the gauge ignores a null value.
        gauge.setCustomBackgroundColor(this.backgroundColor);
        gauge.setIndicatorTextColor(this.indicatorTextColor);

        gauge.setValueFieldName(this.valueFieldName);
        gauge.setColorFieldName(this.colorFieldName);
        gauge.setRangesQuery(this.rangesQuery);

        // The stored indicator value is a template resolved against the given record, and the
        // gauge later needs the result to be numeric text to draw its needle.
        String indicatorValue = this.translator.getTranslatedString(this.indicatorValue, record);
        gauge.setIndicatorValueString(indicatorValue);

        // Must stay last, because the reload reads the ranges query, field names and indicator
        // string set just above.
        gauge.reloadRangesValues();
    }

    /* Setters / Getters */
    public String getRangesQuery() {
        return this.rangesQuery;
    }
    public void setRangesQuery(String rangesQuery) {
        this.rangesQuery = rangesQuery;
    }

    public String getValueFieldName() { return this.valueFieldName; }
    public void setValueFieldName(String valueFieldName) {
        this.valueFieldName = valueFieldName;
    }

    public String getColorFieldName() {
        return this.colorFieldName;
    }
    public void setColorFieldName(String colorFieldName) {
        this.colorFieldName = colorFieldName;
    }

    public String getIndicatorValue() { return indicatorValue; }
    public void setIndicatorValue(String indicatorValue) { this.indicatorValue = indicatorValue; }

    public int getIndicatorTextColor() { return this.indicatorTextColor; }
    public void setIndicatorTextColor(int indicatorTextColor) { this.indicatorTextColor = indicatorTextColor; }

    public int getIndicatorColor() { return this.indicatorColor; }
    public void setIndicatorColor(int indicatorColor) { this.indicatorColor = indicatorColor; }
}
