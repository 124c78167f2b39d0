/*
 * Holds one conditional display rule for a map series: a field name, a comparison operator and an
 * activation value, plus codes for a left and a right image. The fields are filled through
 * setters, and the two bitmaps are resolved from a SwingUITheme only when first asked for.
 * loadLeftIcon and loadRightIcon cache what they find, so the theme is consulted at most once per
 * side after a successful lookup.
 */
package telroRo.swingMapV4.classes;

import android.graphics.Bitmap;

import oblaVex.swingComparison.SwingComparisonOperatorType;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

public class SwingMapSerieTheme {
    private String serieThemeName;
    private String leftImageCode;
    private String rightImageCode;
    private String fieldName;
    private SwingComparisonOperatorType operatorType;
    private String activationValue;
    /**
     * Cache for the left bitmap: null means either not yet loaded or no usable image code.
     */
    private Bitmap leftIcon;
    private Bitmap rightIcon;

    // Lazy loading
    public Bitmap loadLeftIcon(SwingUITheme theme) {
        // Nothing is cached when the theme is null or the code is null or empty, so a later call
        // with a theme tries again. Once set, the bitmap is returned as is, even if a different
        // theme is passed.
        if (this.leftIcon == null && theme != null) {
            if (this.leftImageCode != null && !this.leftImageCode.isEmpty()) {
                // Only the "on" state of the theme icon is kept.
                this.leftIcon = theme.themeIcon(this.leftImageCode).getIconOn();
            }
        }
        return this.leftIcon;
    }

    // Lazy Loading
    public Bitmap loadRightIcon(SwingUITheme theme) {
        // Same rule as the left icon, applied to rightImageCode and the rightIcon cache.
        if (this.rightIcon == null && theme != null) {
            if (this.rightImageCode != null && !this.rightImageCode.isEmpty()) {
                this.rightIcon = theme.themeIcon(this.rightImageCode).getIconOn();
            }
        }
        return this.rightIcon;
    }

    public String getSerieThemeName() {
        return serieThemeName;
    }

    public String getLeftImageCode() {
        return leftImageCode;
    }

    public String getRightImageCode() {
        return rightImageCode;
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

    public void setSerieThemeName(String serieThemeName) {
        this.serieThemeName = serieThemeName;
    }

    public void setLeftImageCode(String leftImageCode) {
        this.leftImageCode = leftImageCode;
    }

    public void setRightImageCode(String rightImageCode) {
        this.rightImageCode = rightImageCode;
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

    @Override
    public String toString() {
        String str = "";
        str = ">> SwingMapsSerieTheme :" + "\n";
        str += "serieThemeName = " + this.serieThemeName;
        str += "leftImageCode = " + this.leftImageCode;
        str += "rightImageCode = " + this.rightImageCode;
        str += "leftIcon = " + this.leftIcon;
        str += "rightIcon = " + this.rightIcon;
        str += "fieldName = " + this.fieldName;
        // The operator is turned into text through SwingConvert rather than the enum's own
        // toString.
        str += "operatorType = " + SwingConvert.comparisonOperatorTypeToString(this.operatorType);
        str += "activationValue = " + this.activationValue;
        // Icons may not be loaded yet
        str += String.valueOf(leftIcon);
        str += String.valueOf(rightIcon);
        return str;
    }
}
