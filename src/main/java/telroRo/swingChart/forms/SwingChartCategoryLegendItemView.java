/*
 * Draws one tappable row of the category legend: a 14 dp colored square with a single-line label
 * to its right. The view is its own gesture listener through a SwingGestureDetector set as its
 * touch listener. didMakeGesture reports a single tap as categoryDidSelect with false and a double
 * tap with true, sent to the listener given by setListener. Colors and text are fixed at
 * construction, because initDisplay reads them only once.
 */
package telroRo.swingChart.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingGestureDetector;
import oblaVex.swingUtils.SwingGestureDetectorListener;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingChartCategoryLegendItemView extends RelativeLayout implements SwingGestureDetectorListener {

	private int colorIndicatorSize;
	private String categoryPrimaryKey;
	private String text;
	private int textColor;
	private int color;
	private SwingChartCategoryListener listener;
	private TextView label;

	/**
	 * These fixed ids let the label's RIGHT_OF rule find the square. They only need to be unique
	 * among this row's children.
	 */
	private static final int ID_INDICATOR = 100;
	private static final int ID_LABEL = 101;

	public SwingChartCategoryLegendItemView(RelativeLayout.LayoutParams layoutParams, Context context, String categoryPrimaryKey, String text, int color, int textColor) {
		super(context);

		this.setLayoutParams(layoutParams);

		// Set values
		this.categoryPrimaryKey = categoryPrimaryKey;
		this.text = text;
		this.color = color;
		this.textColor = textColor;

		this.setBackgroundColor(android.graphics.Color.TRANSPARENT);

		// Set gesture detector
		this.setOnTouchListener(new SwingGestureDetector(this, context));

		// Set color indicator size
		this.colorIndicatorSize = SwingConvert.dpValueOf(14, this.getContext());

		// Display legend item
		this.initDisplay(context);
	}

	@SuppressWarnings("deprecation")
	private void initDisplay(Context context) {

		// Get font typeface
		Typeface font = SwingFontManager.DEFAULT_REGULAR;

		// Color indicator
		FrameLayout rect = new FrameLayout(context);
		rect.setBackgroundColor(this.color);
		rect.setId(ID_INDICATOR);

		RelativeLayout.LayoutParams colorIndicatorViewParam = new RelativeLayout.LayoutParams(this.colorIndicatorSize, this.colorIndicatorSize);
		colorIndicatorViewParam.addRule(RelativeLayout.CENTER_VERTICAL);

		// Label
		this.label = new TextView(context);
		RelativeLayout.LayoutParams labelViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.label.setLayoutParams(labelViewParam);

		this.label.setTextSize(13);
		this.label.setBackgroundColor(Color.TRANSPARENT);
		this.label.setTypeface(font);
		this.label.setText(this.text);
		this.label.setTextColor(this.textColor);
		// With setSingleLine at 301, a long category name ends in an ellipsis instead of wrapping
		// past the fixed row height the parent gives.
		this.label.setEllipsize(TextUtils.TruncateAt.END);
		this.label.setSingleLine();

		this.label.setId(ID_LABEL);

		labelViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		labelViewParam.addRule(RelativeLayout.CENTER_VERTICAL);
		labelViewParam.addRule(RelativeLayout.RIGHT_OF, ID_INDICATOR);
		// This margin is 10 raw pixels, unlike the square, whose size is converted from dp.
		labelViewParam.leftMargin = 10;

		this.addView(rect, colorIndicatorViewParam);
		this.addView(this.label, labelViewParam);
	}

	public void setListener(SwingChartCategoryListener listener) {
		this.listener = listener;
	}

	// ********************************************************************
	// Gestion des évènements (gesture)
	// ********************************************************************
	@Override
	public void didMakeGesture(SwingGestureDetector.SwingGestureEvent event) {
		// Notify gesture catch
		if (this.listener != null) {
			// Gesture types other than single and double tap are ignored. With no listener set,
			// every gesture is dropped.
			switch (event.getEventType()) {
				case Single_Tap:
					this.listener.categoryDidSelect(this.categoryPrimaryKey, false);
					break;
				case Double_Tap:
					this.listener.categoryDidSelect(this.categoryPrimaryKey, true);
					break;
			}
		}
	}
}
