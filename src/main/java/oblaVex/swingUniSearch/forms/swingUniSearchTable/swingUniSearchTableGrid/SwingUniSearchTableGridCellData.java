/*
 * Holds the display attributes of one grid cell: its text and how it is styled, an image and
 * content mode, colours, a badge, a tag list, data-bar colour and bounds, and grouping flags. It
 * computes nothing. Each getter returns exactly what its setter last stored, or the Java default
 * (null, 0 or false) if the setter was never called.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.util.ArrayList;

import oblaVex.swingUtils.SwingUniSearchExtendedTagData;

public class SwingUniSearchTableGridCellData {

    private String text;
    private int textAlignment;
    private Typeface font;
    private float fontSize;
    /**
     * Boxed Integer, unlike the int fields, so it can be null to mean no colour set; the same
     * holds for themeColor and dataBarColor.
     */
    private Integer textColor;
    private Bitmap image;
    private int contentMode;
    private Integer themeColor;
    private boolean isGroupingColumn;
    private String badge;
    /**
     * Starts as an empty list, so getTagsArray never returns null unless setTagsArray is given
     * null. The getter hands out this live list, so callers that add to it change the cell data
     * directly.
     */
    private ArrayList<SwingUniSearchExtendedTagData> tagsArray = new ArrayList<SwingUniSearchExtendedTagData>();
    private Integer dataBarColor;
    /**
     * The data-bar bounds are plain doubles with no check between them; both stay 0 until set, so
     * a caller must set them together with dataBarColor.
     */
    private double dataBarMinValue;
    private double dataBarMaxValue;
    private boolean isGroupRow;
    private boolean isFirstColumn;
    /**
     * Defaults to 0, which is also a real column index, so an unset value cannot be told apart
     * from column 0.
     */
    private int parentGroupColumnIndex;


    public String getText() {
        return text;
    }
    public void setText(String value) {
        this.text = value;
    }

    public int getTextAlignment() {
        return textAlignment;
    }
    public void setTextAlignment(int value) {
        this.textAlignment = value;
    }

    public Typeface getFont() {
        return font;
    }
    public void setFont(Typeface value) {
        this.font = value;
    }

    public float getFontSize() {
        return fontSize;
    }
    public void setFontSize(float value) {
        this.fontSize = value;
    }

    public Integer getTextColor() {
        return textColor;
    }
    public void setTextColor(Integer value) {
        this.textColor = value;
    }

    public Bitmap getImage() {
        return image;
    }
    public void setImage(Bitmap value) {
        this.image = value;
    }

    public int getContentMode() {
        return contentMode;
    }
    public void setContentMode(int value) {
        this.contentMode = value;
    }

    public Integer getThemeColor() {
        return themeColor;
    }
    public void setThemeColor(Integer value) {
        this.themeColor = value;
    }

    public boolean isGroupingColumn() {
        return isGroupingColumn;
    }
    public void setGroupingColumn(boolean value) {
        this.isGroupingColumn = value;
    }

    public String getBadge() {
        return badge;
    }
    public void setBadge(String value) {
        this.badge = value;
    }

    public ArrayList<SwingUniSearchExtendedTagData> getTagsArray() {
        return tagsArray;
    }
    /**
     * Replaces the list reference rather than copying it, so later changes to the caller's list
     * show up here too.
     */
    public void setTagsArray(ArrayList<SwingUniSearchExtendedTagData> value) {
        tagsArray = value;
    }

    public Integer getDataBarColor() {
        return dataBarColor;
    }
    public void setDataBarColor(Integer value) {
        this.dataBarColor = value;
    }

    public double getDataBarMinValue() {
        return dataBarMinValue;
    }
    public void setDataBarMinValue(double value) {
        this.dataBarMinValue = value;
    }

    public double getDataBarMaxValue() {
        return dataBarMaxValue;
    }
    public void setDataBarMaxValue(double dataBarMaxValue) {
        this.dataBarMaxValue = dataBarMaxValue;
    }

    public boolean isGroupRow() {
        return isGroupRow;
    }
    public void setGroupRow(boolean value) {
        this.isGroupRow = value;
    }

    public boolean isFirstColumn() {
        return isFirstColumn;
    }
    public void setFirstColumn(boolean value) {
        this.isFirstColumn = value;
    }

    public int getParentGroupColumnIndex() {
        return parentGroupColumnIndex;
    }
    public void setParentGroupColumnIndex(int value) {
        this.parentGroupColumnIndex = value;
    }

}
