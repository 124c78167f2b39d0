package oblaVex.swingUtils;

/**
 * One tag drawn in an extended cell of a unisearch grid. The values are fixed at construction;
 * a tag with the same ID (compared ignoring case by the cell data) replaces this one.
 */
public class SwingUniSearchExtendedTagData {

    /**
     * Side of the cell where the tag is drawn. LEFT is the default.
     */
    public enum TagAlign {
        LEFT, RIGHT
    }

    private final String text;
    private final String tagID;
    private final int textColor;
    private final int backgroundColor;
    private final TagAlign align;

    public SwingUniSearchExtendedTagData(String text, String tagID, int textColor, int backgroundColor, TagAlign align) {
        this.text = text;
        this.tagID = tagID;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.align = align;
    }

    public String getText() {
        return text;
    }

    public String getTagID() {
        return tagID;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public TagAlign getAlign() {
        return align;
    }
}
