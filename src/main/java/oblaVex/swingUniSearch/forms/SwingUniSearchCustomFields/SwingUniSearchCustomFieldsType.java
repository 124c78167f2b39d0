/*
 * Selects the metadata flag buildCustomFieldsList checks: showInLists for List, showInFilters for
 * Search.
 */
package oblaVex.swingUniSearch.forms.SwingUniSearchCustomFields;

public enum SwingUniSearchCustomFieldsType {
    List, Search
}
