/*
 * Holds the display data of one extended grid cell: its text, column theme, badge, row id and a
 * list of tag data. tagDataIndex finds a tag's position by its id, comparing case-insensitively.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid;

import java.util.ArrayList;

import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayColumnTheme;
import oblaVex.swingUtils.SwingUniSearchExtendedTagData;

public class SwingUnisearchExtendedCellData {

    private String text;
    private SwingUniSearchDisplayColumnTheme columnTheme;
    private String badge;
    private ArrayList<SwingUniSearchExtendedTagData> tagsDataArray;
    private String rowID;

    public SwingUnisearchExtendedCellData() {
        // There is no setter for the tag list, so it is never null and tags are added through the
        // list returned by getTagsDataArray.
        tagsDataArray = new ArrayList<>();
    }

    /**
     * Cerca un tag specifico, restituisce -1 se non presente
     */
    public int tagDataIndex(String tagID) {

        for (int i = 0; i < tagsDataArray.size(); i++) {

            if (tagsDataArray.get(i).getTagID().equalsIgnoreCase(tagID)) {

                return i;

            }

        }

        return -1;

    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public SwingUniSearchDisplayColumnTheme getColumnTheme() {
        return columnTheme;
    }

    public void setColumnTheme(SwingUniSearchDisplayColumnTheme columnTheme) {
        this.columnTheme = columnTheme;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    /**
     * Returns the live list, so additions made by the caller change this cell's tags.
     */
    public ArrayList<SwingUniSearchExtendedTagData> getTagsDataArray() {
        return tagsDataArray;
    }

    public String getRowID() {
        return rowID;
    }

    public void setRowID(String rowID) {
        this.rowID = rowID;
    }
}
