package oblaVex.swingInvestigation.swingTabSelector;

/**
 * The WithPageIndicator variants add the dot row above a segmented or arrow control. None builds
 * nothing.
 */
public enum SwingTabPageStyle {

    None,

    /**
     * Une rangée de point (dots) indicateur de page
     */
    PageIndicator,

    /**
     * Des boutons segmentés
     */
    Segmented,

    SegmentedWithPageIndicator,

    /**
     * Un label avec des chevrons
     */
    Arrow,

    ArrowWithPageIndicator

}
