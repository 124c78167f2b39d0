/*
 * Builds one entry of the series legend: a 14 dp square in the series color followed by the
 * translated series name. For Pie, Mask and PointXY series the square is left out and only the
 * label is shown. The label is created in the constructor, so setTextColor can be called on it at
 * any time afterwards.
 */
package telroRo.swingChart.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telroRo.swingChart.classes.SwingChartSerie;
import telroRo.swingChart.classes.SwingChartType;

import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingChartSerieLegendItemView extends RelativeLayout {
	
	private SwingChartSerie serie;
	private int colorIndicatorSize;
	private SwingTranslator translator;
	private TextView label;
	
	
	private static final int ID_INDICATOR = 200;

	
	public SwingChartSerieLegendItemView(RelativeLayout.LayoutParams layoutParams, Context context, SwingChartSerie serie, SwingTranslator translator) {
		super(context);
		
		this.setLayoutParams(layoutParams);
		
		// Set serie
		this.serie = serie;
		this.translator = translator;
		
		// Set color indicator size
		this.colorIndicatorSize = SwingConvert.dpValueOf(14, context);
		
		 // Display legend item
		this.initDisplay(context);
	}
	
	@SuppressWarnings("deprecation")
	private void initDisplay(Context context) {
		
		// Get font typeface
		Typeface font = SwingFontManager.DEFAULT_REGULAR;
		
		// Color indicator
		FrameLayout rect = new FrameLayout(context);
		rect.setBackgroundColor(this.serie.getSerieColor());
		rect.setId(ID_INDICATOR);
		
		RelativeLayout.LayoutParams colorIndicatorViewParam = new RelativeLayout.LayoutParams(this.colorIndicatorSize, this.colorIndicatorSize);
		colorIndicatorViewParam.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// Label
		String serieName = this.translator.getTranslatedString(this.serie.getSerieName());
		this.label = new TextView(context);
		TextView label = this.label;
		RelativeLayout.LayoutParams labelViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		label.setLayoutParams(labelViewParam);
		
		label.setTextSize(14);
		label.setBackgroundColor(Color.TRANSPARENT);
		label.setTypeface(font);
		label.setText(serieName);
		label.setSingleLine();
		label.setEllipsize(TextUtils.TruncateAt.END);
		
		labelViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	labelViewParam.addRule(RelativeLayout.CENTER_VERTICAL);
    	
    	// When the square is skipped, the RIGHT_OF rule and the margin are skipped too, because no
    	// child with ID_INDICATOR exists. The label then sits at the left edge.
    	if (this.serie.getChartType() != SwingChartType.Pie && this.serie.getChartType() != SwingChartType.Mask && this.serie.getChartType() != SwingChartType.PointXY) {
	    	labelViewParam.addRule(RelativeLayout.RIGHT_OF, ID_INDICATOR);
	    	labelViewParam.leftMargin = 10;
	    	this.addView(rect, colorIndicatorViewParam);
    	}
    	
    	this.addView(label, labelViewParam);
	}
	
	public void setTextColor(int textColor) {
		this.label.setTextColor(textColor);
	}
}
