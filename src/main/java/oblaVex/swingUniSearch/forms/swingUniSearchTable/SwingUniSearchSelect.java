/*
 * Flag telling selectItemWithDataRowIndex whether to select or deselect the matching item.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable;

public enum SwingUniSearchSelect {
    NO_VALUE,
    SELECT,
    DESELECT
}
