/*
 * Holds one plotted point of a chart series: the owning series, the row's primary-key value, its
 * values and the rectangle it is drawn in. One constructor fills the X/Y form; the other fills the
 * angle form, with start and end angles and a Y value. The getters expose the fields and never
 * change them.
 */
package telroRo.swingChart.classes;

import android.graphics.RectF;

public class SwingChartSerieDataItem {
	
	private SwingChartSerie serie;
	private String primaryKeyValue;
	private double dataValueX;
	private double dataValueY;
	private RectF drawRect;
	float startAngle;
	float endAngle;
	
	
	public SwingChartSerieDataItem(SwingChartSerie serie, String primaryKeyValue, double dataValueX, double dataValueY, RectF drawRect) {
		this.serie = serie;
		this.primaryKeyValue = primaryKeyValue;
		this.dataValueX = dataValueX;
		this.dataValueY = dataValueY;
		this.drawRect = drawRect;
	}
	
	/**
	 * In this angle form dataValueX is never assigned, so getDataValueX returns 0.0.
	 */
	public SwingChartSerieDataItem(SwingChartSerie serie, String primaryKeyValue, double dataValueY, float startAngle, float endAngle, RectF drawRect) {
		this.serie = serie;
		this.primaryKeyValue = primaryKeyValue;
		this.dataValueY = dataValueY;
		this.drawRect = drawRect;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
	}
	
	public SwingChartSerie getSerie() {
		return serie;
	}
	public String getPrimaryKeyValue() {
		return primaryKeyValue;
	}
	public double getDataValueX() {
		return dataValueX;
	}
	public double getDataValueY() {
		return dataValueY;
	}
	public RectF getDrawRect() {
		return drawRect;
	}
	
	public float getStartAngle() {
		return startAngle;
	}
	
	/**
	 * The float field is autoboxed into a Float, so this never returns null.
	 */
	public Float getEndAngle() {
		return endAngle;
	}

}
