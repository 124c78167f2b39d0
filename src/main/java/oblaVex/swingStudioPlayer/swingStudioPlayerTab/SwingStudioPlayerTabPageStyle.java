/*
 * Seven styles from which SwingStudioPlayerTabSelectorView chooses its indicator, segment row or
 * arrows.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerTab;

public enum SwingStudioPlayerTabPageStyle {
    None,
    None_NoInteraction,
    PageIndicator,
    Segmented,
    SegmentedWithPageIndicator,
    Arrow,
    ArrowWithPageIndicator,
}
