/*
 * Enumerates the chart types a series can carry, set from its XML chartType attribute.
 */
package telroRo.swingChart.classes;

public enum SwingChartType {
	
	Unknown,
	Bar,
	Point,
	PointXY,
	Line,
	LineWithMarks,
	Pie,
	Mask
}
