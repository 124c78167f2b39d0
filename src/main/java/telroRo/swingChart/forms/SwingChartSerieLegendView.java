/*
 * Shows the series legend as a horizontal scroll strip with one item per series, in list order.
 * showLegend creates the centered container once. On each later call it removes the items it added
 * before and builds new ones. Text color is read when an item is built, so setTextColor must come
 * before showLegend. Until then textColor is 0, which as an ARGB color is fully transparent.
 */
package telroRo.swingChart.forms;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import telroRo.swingChart.classes.SwingChartSerie;

import oblaVex.swingTranslator.SwingTranslator;

public class SwingChartSerieLegendView extends HorizontalScrollView {
	
	private int frameWidth;
	private int frameHeight;
	private int itemsSpacing;
	private int textColor;
	private LinearLayout contentView;
	private SwingTranslator translator;
	private ArrayList<SwingChartSerieLegendItemView> legendItems;
	
	
	/**
	 * Unlike the category legend, this view is given a size but no margins, so the parent decides
	 * where it sits.
	 */
	public SwingChartSerieLegendView(int frameWidth, int frameHeight, Context context, SwingTranslator translator) {
		super(context);
		
		// Initialize size and position
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
		
		this.setLayoutParams(layoutParams);
		
		// Set translator
		this.translator = translator;
		
		// Set frame size
		this.frameHeight = frameHeight;
		this.frameWidth = frameWidth;
		
		this.setFillViewport(true);
		
		// Set item spacing
		this.itemsSpacing = 16;
	}
	
	public void showLegend(ArrayList<SwingChartSerie> series) {
		// Check dimension
		if (this.frameWidth < 0 || this.frameHeight < 0) {
			return;
		}
		
		// Initialize items list
		if (this.legendItems == null) {
			this.legendItems = new ArrayList<SwingChartSerieLegendItemView>();
		
		} else {
			// Remove existing views
			for (SwingChartSerieLegendItemView legendItemView : this.legendItems) {
				this.contentView.removeView(legendItemView);
			}
			
			// Clear list
			this.legendItems.clear();
		}
		
		// Initialize container
		if (this.contentView == null) {
			// Create container
			RelativeLayout containerLayout = new RelativeLayout(this.getContext());
			containerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			
			// Create content view
			this.contentView = new LinearLayout(this.getContext());
			
			// Add content view
			RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			contentParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			this.contentView.setOrientation(LinearLayout.HORIZONTAL);
			containerLayout.addView(this.contentView, contentParam);
			
			this.addView(containerLayout);
		}
		
		// Display legend
		SwingChartSerieLegendItemView legendItemView;
		for (SwingChartSerie serie : series) {
			// Initialize item
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			legendItemView = new SwingChartSerieLegendItemView(layoutParams, this.getContext(), serie, this.translator);
			// The item's label already exists when this runs, so the color is applied right away.
			legendItemView.setTextColor(this.textColor);
			
			// Add item
			this.legendItems.add(legendItemView);
			
			// Set layout parameters
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemParam.leftMargin = this.itemsSpacing;
			itemParam.rightMargin = this.itemsSpacing;
			
			this.contentView.addView(legendItemView, itemParam);
		}
	}
	
	/**
	 * This only affects items built by later showLegend calls; items already shown keep their
	 * color.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getFrameWidth() {
		return this.frameWidth;
	}
	
	public int getFrameHeight() {
		return this.frameHeight;
	}
}
