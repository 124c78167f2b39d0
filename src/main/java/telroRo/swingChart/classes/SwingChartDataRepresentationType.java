/*
 * Tells chart loaders whether each point comes from a table row or a table column.
 */
package telroRo.swingChart.classes;

public enum SwingChartDataRepresentationType 
{
	/**
	 * Unknown matches neither loadData branch, so the lists are cleared but nothing is added.
	 */
	Unknown, Columns, Lines;
}
