package oblaVex.swingInvestigation.swingTabSelector;

/**
 * One tab of the selector: the survey tab id, the label shown and the tab index given by the
 * configuration. The values are fixed at creation.
 */
public class SwingTabCollectionItem {

    private final String confsurveytab_ID;
    private final String label;
    private final int tabIndex;

    public SwingTabCollectionItem(String confsurveytab_ID, String label, int tabIndex) {
        this.confsurveytab_ID = confsurveytab_ID;
        this.label = label;
        this.tabIndex = tabIndex;
    }

    public String getConfsurveytab_ID() { return this.confsurveytab_ID; }

    public String getLabel() { return this.label; }

    public int getTabIndex() { return this.tabIndex; }

}
