package telroRo.swingChart.classes;

/** 
 *** Swing chart drawing orientation type
 */
public enum SwingChartDrawingOrientationType 
{
	/**
	 * Unknown marks an unset orientation. The serie's field itself stays null until set.
	 */
	Unknown,
	Vertical,
	Horizontal;
}
