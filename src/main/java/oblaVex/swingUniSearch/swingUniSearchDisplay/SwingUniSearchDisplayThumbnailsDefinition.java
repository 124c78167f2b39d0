/*
 * Holds the layout settings for a thumbnails display: column width and row height, the image
 * source, translator and mode, image position and width, the floating text line count and
 * alignment, and codes for the default, loading and error images. The class is a plain holder with
 * getters and setters and does no validation, so any value set is stored as given. getDescription
 * writes every field in declaration order as CRLF-terminated "name = value" lines. The image
 * position and both text alignments are turned into text through SwingConvert helpers, and
 * toString delegates to getDescription.
 */
package oblaVex.swingUniSearch.swingUniSearchDisplay;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails.SwingUniSearchTableThumbnailsImagePosition;
import oblaVex.swingUtils.SwingConvert;

public class SwingUniSearchDisplayThumbnailsDefinition {
    public int getMinimumColumnWidth() {
        return minimumColumnWidth;
    }

    public void setMinimumColumnWidth(int value) {
        this.minimumColumnWidth = value;
    }
    private int minimumColumnWidth;

    public int getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(int value) {
        this.rowHeight = value;
    }
    private int rowHeight;

    public String getImageSourceType() {
        return this.imageSourceType;
    }

    public void setImageSourceType(String value) {
        this.imageSourceType = value;
    }
    private String imageSourceType;

    public String getTranslatorImage() {
        return this.translatorImage;
    }

    public void setTranslatorImage(String value) {
        this.translatorImage = value;
    }
    private String translatorImage;

    public String getImageMode() {
        return this.imageMode;
    }

    public void setImageMode(String value) {
        this.imageMode = value;
    }
    private String imageMode;

    public SwingUniSearchTableThumbnailsImagePosition getImagePosition() {
        return this.imagePosition;
    }

    /**
     * Stored as given; null until set, and passed to SwingConvert as it is when the description is
     * built.
     */
    public void setImagePosition(SwingUniSearchTableThumbnailsImagePosition value) {
        this.imagePosition = value;
    }
    private SwingUniSearchTableThumbnailsImagePosition imagePosition;

    public int getImageWidth() {
        return this.imageWidth;
    }

    public void setImageWidth(int value) {
        this.imageWidth = value;
    }
    private int imageWidth;

    public int getIconFloatingTextLinesCount() {
        return this.iconFloatingTextLinesCount;
    }

    public void setIconFloatingTextLinesCount(int value) {
        this.iconFloatingTextLinesCount = value;
    }
    private int iconFloatingTextLinesCount;

    public int getTextHorizontalAlignment() {
        return this.textHorizontalAlignment;
    }

    /**
     * A plain int, unlike the vertical alignment, which uses the
     * SwingUniSearchDisplayVerticalAlignment enum; SwingConvert.textAlignmentToString turns it
     * into text.
     */
    public void setTextHorizontalAlignment(int value) {
        this.textHorizontalAlignment = value;
    }
    private int textHorizontalAlignment;

    public SwingUniSearchDisplayVerticalAlignment getTextVerticalAlignment() {
        return this.textVerticalAlignment;
    }

    /**
     * Null until set; getDescription hands the stored value straight to
     * SwingConvert.verticalAlignmentToString.
     */
    public void setTextVerticalAlignment(SwingUniSearchDisplayVerticalAlignment value) {
        this.textVerticalAlignment = value;
    }
    private SwingUniSearchDisplayVerticalAlignment textVerticalAlignment;

    public String getDefaultImageCode() {
        return this.defaultImageCode;
    }

    /**
     * The three image codes are free strings; nothing here checks them against any known set.
     */
    public void setDefaultImageCode(String value) {
        this.defaultImageCode = value;
    }
    private String defaultImageCode;

    public String getLoadingImageCode() {
        return this.loadingImageCode;
    }

    public void setLoadingImageCode(String value) {
        this.loadingImageCode = value;
    }
    private String loadingImageCode;

    public String getErrorImageCode() {
        return this.errorImageCode;
    }

    public void setErrorImageCode(String value) {
        this.errorImageCode = value;
    }
    private String errorImageCode;

    /**
     * Leaves every int field at 0 and every object field null; no defaults are applied.
     */
    public SwingUniSearchDisplayThumbnailsDefinition() {
    }

    public String getDescription() {
        // A null string field prints as "null", and a field left unset prints 0 or null, so the
        // dump shows which fields were never set.
        SwingStringEx sb = new SwingStringEx(">> SwingUniSearchDisplayThumbnailsDefinition :\r\n");
        sb.innerAppend("  minimumColumnWidth = " + String.valueOf(this.minimumColumnWidth) + "\r\n");
        sb.innerAppend("  rowHeight = " + String.valueOf(this.rowHeight) + "\r\n");
        sb.innerAppend("  imageSourceType = " + this.imageSourceType + "\r\n");
        sb.innerAppend("  translatorImage = " + this.translatorImage + "\r\n");
        sb.innerAppend("  imageMode = " + this.imageMode + "\r\n");
        // An exception thrown by any of the three SwingConvert conversions propagates out of
        // getDescription; only toString catches it.
        sb.innerAppend("  imagePosition = " + SwingConvert.uniSearchDisplayThumbnailsImagePositionToString(this.imagePosition) + "\r\n");
        sb.innerAppend("  imageWidth = " + String.valueOf(this.imageWidth) + "\r\n");
        sb.innerAppend("  iconFloatingTextLinesCount = " + String.valueOf(this.iconFloatingTextLinesCount) + "\r\n");
        sb.innerAppend("  textHorizontalAlignment = " + SwingConvert.textAlignmentToString(this.textHorizontalAlignment) + "\r\n");
        sb.innerAppend("  textVerticalAlignment = " + SwingConvert.verticalAlignmentToString(this.textVerticalAlignment) + "\r\n");
        sb.innerAppend("  defaultImageCode = " + this.defaultImageCode + "\r\n");
        sb.innerAppend("  loadingImageCode = " + this.loadingImageCode + "\r\n");
        sb.innerAppend("  errorImageCode = " + this.errorImageCode + "\r\n");
        return sb.getText().toString();
    }

    /**
     * Prints the stack trace of any exception from getDescription and falls back to Object's
     * default class-and-hash text.
     */
    @Override
    public String toString() {
        try {
            return getDescription();
        } catch (Exception ex) {
            ex.printStackTrace();
            return super.toString();
        }
    }
}
