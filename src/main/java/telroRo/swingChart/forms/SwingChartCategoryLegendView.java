/*
 * Shows a category legend as a vertical scroll list placed at x, y, one colored row per category
 * label. showLegend creates the centered container once. On each later call it removes the
 * previous rows and builds new ones from the category and the series' dynamic colors. The view
 * registers itself as the listener of every row and forwards each selection to the listener given
 * at construction. setTextColor has to be called before showLegend, because each row reads the
 * text color only when it is built.
 */
package telroRo.swingChart.forms;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import telroRo.swingChart.classes.SwingChartCategory;
import telroRo.swingChart.classes.SwingChartSerie;

import oblaVex.swingUtils.SwingConvert;

public class SwingChartCategoryLegendView extends ScrollView implements SwingChartCategoryListener {

	private int frameWidth;
	private int frameHeight;
	private int itemHeight;
	/**
	 * The series supplies the dynamic color list, which is read by point index alongside the
	 * category labels.
	 */
	SwingChartSerie serie;
	int textColor;
	private LinearLayout contentView;
	private SwingChartCategoryListener chartCategoryLegendListener;
	private ArrayList<SwingChartCategoryLegendItemView> legendItems;

	public SwingChartCategoryLegendView(SwingChartSerie serie, int x, int y, int frameWidth, int availableFrameHeight,
			SwingChartCategoryListener chartCategoryLegendListener, Context context) {
		super(context);

		this.serie = serie;

		// Initialize size and position
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(frameWidth, availableFrameHeight - y);
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;

		this.setLayoutParams(layoutParams);
		this.setFillViewport(true);

		// Set listener
		this.chartCategoryLegendListener = chartCategoryLegendListener;

		// Set item layout height
		this.itemHeight = SwingConvert.dpValueOf(30, this.getContext());
		this.frameWidth = frameWidth;
		this.frameHeight = availableFrameHeight - y;
	}

	public void showLegend(SwingChartCategory category) {
		// Check dimension
		if (this.frameWidth < 0 || this.frameHeight < 0) {
			return;
		}

		// Initialize items list
		if (this.legendItems == null) {
			this.legendItems = new ArrayList<SwingChartCategoryLegendItemView>();
		} else {
			// Remove existing views
			for (SwingChartCategoryLegendItemView legendItemView : this.legendItems) {
				// Rows are removed from contentView, which already exists whenever legendItems is
				// non-null, because both are set up on the first successful call.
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
			RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Centering the content inside a container that fills the viewport (setFillViewport)
			// keeps a short list in the middle instead of pinned to the top.
			contentParam.addRule(RelativeLayout.CENTER_IN_PARENT);

			this.contentView.setOrientation(LinearLayout.VERTICAL);
			containerLayout.addView(this.contentView, contentParam);

			this.addView(containerLayout);
		}

		// Display legend
		int iPoint = 0;
		ArrayList<String> labels = category.getLabels();
		int color;
		for (String label : labels) {
			// The primary-key list and the series' dynamic color list are indexed in step with
			// labels, so each must be at least as long as labels or get throws.
			String primaryKeyValue = category.getPrimaryKeyValues().get(iPoint);

			// Color
			Integer dynamicColor = this.serie.getDynamicColor().get(iPoint);

			// If dynamic color exists, use it
			if (dynamicColor != null) {
				color = dynamicColor;
			} else {
				color = category.getColorForDataAtIndex(iPoint);
			}

			// Initialize item
			SwingChartCategoryLegendItemView legendItemView = new SwingChartCategoryLegendItemView(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.itemHeight),
					this.getContext(), primaryKeyValue, label, color, this.textColor);
			// Each row reports to this view, which forwards the selection to the outer listener
			// through categoryDidSelect.
			legendItemView.setListener(SwingChartCategoryLegendView.this);

			// Add item
			this.legendItems.add(legendItemView);
			this.contentView.addView(legendItemView);

			iPoint++;
		}
	}

	@Override
	public void categoryDidSelect(String categoryPrimaryKey, boolean isCtrlAction) {
		// Notify gesture catch
		if (this.chartCategoryLegendListener != null) {
			this.chartCategoryLegendListener.categoryDidSelect(categoryPrimaryKey, isCtrlAction);
		}
	}

	public int getFrameWidth() {
		return this.frameWidth;
	}

	public int getFrameHeight() {
		return this.frameHeight;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}
