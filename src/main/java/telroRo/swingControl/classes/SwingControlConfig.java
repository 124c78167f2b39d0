/*
 * Holds the display settings a control shares: text and language key, font, alignment, display
 * mask, colours, corner radii, border, side images and model version. Values arrive only through
 * the setters, and several fields have no getter, so subclasses read them as protected fields.
 * Boxed Integer fields stay null until set, which keeps "not set" apart from 0. description()
 * lists the text, font, mask, colour and version fields, but not the corners, border or images.
 */
package telroRo.swingControl.classes;

/**
 * Common configuration shared by every control config. SwingControlXmlParser fills it from the
 * Common section of the control xml; the subclasses read the fields directly.
 */
public class SwingControlConfig
{
    //Common configuration info
    protected String name;
    protected String text;
    protected String languageKey;
    protected String fontName;
    protected int fontSize;	// -1 when not set
    protected int textAlignment;	// Gravity value
    protected String displayMask;
    protected Integer textColor;	// null when not set
    protected Integer backgroundColor;	// null when not set

    //Corners and border, null when not set (distinct from 0)
    protected Integer cornerTopLeft;
    protected Integer cornerTopRight;
    protected Integer cornerBottomRight;
    protected Integer cornerBottomLeft;
    protected Integer borderColor;
    protected Integer borderThickness;

    //Images
    protected String leftImageCode;
    protected String rightImageCode;

    protected int modelVersion;

    /**
     * Sets nothing: object and Integer fields start null and int fields start at 0 until a setter
     * runs.
     */
    public SwingControlConfig()
    {
    }

    /**
     * Name has no getter; it is read through the protected field or shown by description().
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public void setLanguageKey(String languageKey) {
        this.languageKey = languageKey;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public String getDisplayMask() {
        return displayMask;
    }

    public void setDisplayMask(String displayMask) {
        this.displayMask = displayMask;
    }

    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * The corner and border getters return null when unset; unboxing that into an int throws a
     * NullPointerException, so callers must test for null first.
     */
    public Integer getCornerTopLeft() {
        return cornerTopLeft;
    }

    public void setCornerTopLeft(Integer cornerTopLeft) {
        this.cornerTopLeft = cornerTopLeft;
    }

    public Integer getCornerTopRight() {
        return cornerTopRight;
    }

    public void setCornerTopRight(Integer cornerTopRight) {
        this.cornerTopRight = cornerTopRight;
    }

    public Integer getCornerBottomRight() {
        return cornerBottomRight;
    }

    public void setCornerBottomRight(Integer cornerBottomRight) {
        this.cornerBottomRight = cornerBottomRight;
    }

    public Integer getCornerBottomLeft() {
        return cornerBottomLeft;
    }

    public void setCornerBottomLeft(Integer cornerBottomLeft) {
        this.cornerBottomLeft = cornerBottomLeft;
    }

    public Integer getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Integer borderColor) {
        this.borderColor = borderColor;
    }

    public Integer getBorderThickness() {
        return borderThickness;
    }

    public void setBorderThickness(Integer borderThickness) {
        this.borderThickness = borderThickness;
    }

    public void setLeftImageCode(String leftImageCode) {
        this.leftImageCode = leftImageCode;
    }

    public void setRightImageCode(String rightImageCode) {
        this.rightImageCode = rightImageCode;
    }

    /**
     * Model version has only a setter; subclasses read the protected field.
     */
    public void setModelVersion(int modelVersion) {
        this.modelVersion = modelVersion;
    }

    /**
     * Return the common properties of the config, one per line.
     */
    public String description()
    {
        // The text starts with a header line, and each property below it is written as "key =
        // value" ending in a newline.
        StringBuilder descriptionBuild = new StringBuilder(">> SwingControlConfig :\n");

        descriptionBuild.append(String.format("name = %s\n", this.name));
        descriptionBuild.append(String.format("text = %s\n", this.text));
        descriptionBuild.append(String.format("languageKey = %s\n", this.languageKey));
        descriptionBuild.append(String.format("fontName = %s\n", this.fontName));
        // fontSize and textAlignment are ints, so they print as numbers, for example "fontSize =
        // 0" when never set.
        descriptionBuild.append(String.format("fontSize = %d\n", this.fontSize));
        descriptionBuild.append(String.format("textAlignment = %d\n", this.textAlignment));
        descriptionBuild.append(String.format("displayMask = %s\n", this.displayMask));
        // With %s the boxed colours print in decimal, or as "null" when unset.
        descriptionBuild.append(String.format("textColor = %s\n", this.textColor));
        descriptionBuild.append(String.format("backgroundColor = %s\n", this.backgroundColor));
        descriptionBuild.append(String.format("modelVersion = %d\n", this.modelVersion));

        return descriptionBuild.toString();
    }
}
