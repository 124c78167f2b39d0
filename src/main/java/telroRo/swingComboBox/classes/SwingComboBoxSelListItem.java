/*
 * One entry of a combo box's static item list: a code, a label and an optional language key. The
 * parser fills one per SelectionByListItem element, and loadComboBoxItems turns each into an item.
 */
package telroRo.swingComboBox.classes;

public class SwingComboBoxSelListItem {

    /**
     * When null or empty, the label is used as the code instead.
     */
    private String listItemCode;
    /**
     * Passed through the translator with the row, but only when no language key is set.
     */
    private String listItemLabel;
    /**
     * When set, the label is looked up with this key.
     */
    private String languageKey;

    // -------------------------------------------------------------------------------------------------
    // PROPERTIES
    // -------------------------------------------------------------------------------------------------

    public String getListItemCode() {
        return listItemCode;
    }

    public void setListItemCode(String listItemCode) {
        this.listItemCode = listItemCode;
    }

    public String getListItemLabel() {
        return listItemLabel;
    }

    public void setListItemLabel(String listItemLabel) {
        this.listItemLabel = listItemLabel;
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public void setLanguageKey(String languageKey) {
        this.languageKey = languageKey;
    }
}
