/*
 * Describes one conditional display rule for calendar events: optional background, border and text
 * colours, an optional icon code, and a condition made of a field name, a comparison operator and
 * an activation value. SwingCalendarEventItem checks themes in order and takes each attribute from
 * the first theme that defines it and whose condition holds against the row. The icon is resolved
 * from the UI theme the first time it is needed and then cached.
 */
package telroRo.swingCalendar.classes;

import oblaVex.swingComparison.SwingComparisonOperatorType;
import oblaVex.swingUITheme.SwingIconItem;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

public class SwingCalendarEventTheme {

    private String eventThemeName;
    /**
     * Colours are boxed so that null can mean this theme does not set that attribute;
     * SwingCalendarEventItem then skips the theme for it.
     */
    private Integer backgroundColor;
    private Integer borderColor;
    private Integer textColor;
    private String codeImage;
    private SwingIconItem icon;
    private String fieldName;
    /**
     * Unknown makes the theme apply to every event without evaluating fieldName and
     * activationValue.
     */
    private SwingComparisonOperatorType operatorType;
    private String activationValue;

    public SwingCalendarEventTheme() {
        super();
    }

    /**
     * Fetches the icon from the UI theme only when none is cached, a UI theme is given and the
     * code is non-empty; after the first success the cached icon is returned, even for a different
     * uiTheme. In every other case the current value, possibly null, is returned.
     */
    public SwingIconItem loadIconItem(SwingUITheme uiTheme) {
        if(this.icon == null && uiTheme != null && this.codeImage != null && this.codeImage.length() > 0) {
            this.icon = uiTheme.themeIcon(this.codeImage);
            return this.icon;
        } else {
            return icon;
        }
    }

    public String description() {

        StringBuilder stringBuffer = new StringBuilder(">> SwingCalendarEventTheme :\n");

        stringBuffer.append(String.format("eventThemeName = %s\n", eventThemeName));
        stringBuffer.append(String.format("backgroundColor = %s\n", backgroundColor));
        stringBuffer.append(String.format("borderColor = %s\n", borderColor));
        stringBuffer.append(String.format("textColor = %s\n", textColor));
        stringBuffer.append(String.format("codeImage = %s\n", codeImage));
        stringBuffer.append(String.format("icon = %s\n", icon));
        stringBuffer.append(String.format("fieldName = %s\n", fieldName));
        stringBuffer.append(String.format("operatorType = '%s'\n", SwingConvert.comparisonOperatorTypeToString(operatorType)));
        stringBuffer.append(String.format("activationValue = %s\n", activationValue));
        stringBuffer.append(String.format("%s\n", icon));

        return stringBuffer.toString();

    }   // end of description //

    // GETTER //

    public String getEventThemeName() {
        return eventThemeName;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public Integer getBorderColor() {
        return borderColor;
    }

    public Integer getTextColor() {
        return textColor;
    }

    public String getCodeImage() {
        return codeImage;
    }

    public SwingIconItem getIcon() {
        return icon;
    }

    public String getFieldName() {
        return fieldName;
    }

    public SwingComparisonOperatorType getOperatorType() {
        return operatorType;
    }

    public String getActivationValue() {
        return activationValue;
    }

    // SETTER //

    public void setEventThemeName(String eventThemeName) {
        this.eventThemeName = eventThemeName;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBorderColor(Integer borderColor) {
        this.borderColor = borderColor;
    }

    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
    }

    /**
     * The int overloads box the value; a null argument selects the Integer overload, which clears
     * the colour.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setCodeImage(String codeImage) {
        this.codeImage = codeImage;
    }

    public void setIcon(SwingIconItem icon) {
        this.icon = icon;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setOperatorType(SwingComparisonOperatorType operatorType) {
        this.operatorType = operatorType;
    }

    public void setActivationValue(String activationValue) {
        this.activationValue = activationValue;
    }
}
