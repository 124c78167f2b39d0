/*
 * Callback for legend row selection; the rows pass true for a double tap and false for a single
 * tap.
 */
package telroRo.swingChart.forms;

public interface SwingChartCategoryListener {
	
	public void categoryDidSelect(String primaryKeyValue, boolean isCtrlAction);
}
