package telroRo.swingChart.classes;

/** 
 *** Swing chart display alignment type
 */
public enum SwingChartDisplayAlignmentType 
{
	/**
	 * A three-by-three grid of positions, plus Unknown for unset.
	 */
	Unknown, TopLeft, TopCenter, TopRight, MiddleLeft, MiddleCenter, MiddleRight, BottomLeft, BottomCenter, BottomRight;
}
