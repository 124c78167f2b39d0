/*
 * Renders one grid cell as a View that owns a label, an optional image, two badges, a group-row
 * chevron, a data bar and small bottom tags, none of which are added to a view hierarchy. setData
 * copies one column of a row item into these child views and picks a background color, while
 * setSelectedState swaps in selection colors or replays setData. The children are measured only
 * inside onDraw, when an init method or a size change has raised isRequestMeasure. Each child is
 * then painted into an offscreen bitmap that is copied onto the canvas, and dispatchDraw adds the
 * grid lines on top.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUINotificationView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItemData;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableView;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUniSearchExtendedTagData;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Extends a plain View rather than a ViewGroup, so every child below is measured, laid out and
 * drawn by hand in this class.
 */
public class SwingUniSearchTableGridCell extends View {
    /**
     * columnIndex picks this cell's entry in the item's cells data, and rowIndex indexes the grid
     * data table rows when the fold state of a group row is read.
     */
    private int columnIndex, rowIndex;
    private boolean selected;
    /**
     * Read only by dispatchDraw: bottomCell adds a bottom line, and leftCell adds a right-hand
     * line.
     */
    private boolean leftCell, bottomCell;
    private boolean noBorders;

    private SwingUniSearchTableViewGrid tableViewGrid;
    private View parentView;
    private SwingUnisearchTableGridCellListener cellListener;

    private TextView cellChevron;

    private ImageView cellImage;
    /**
     * These flags, not the child views' own visibility, decide whether onDraw paints the image,
     * the badge and the extended badge.
     */
    private boolean isImageVisible;
    private SwingShellUINotificationView cellBadge;
    private boolean isBadgeVisible;
    private SwingShellUINotificationView extendedCellBadge;
    private boolean isExtendedBadgeVisible;
    private TextView extendedTagArrow;
    /**
     * Static, so every new cell reassigns the one shared 3dp value in initExtendedCellBadge.
     */
    private static int EXTENDED_BADGE_PADDING;
    /**
     * Maps each tag view to its alignment. Because this is a HashMap, onDraw places tags in the
     * map's iteration order, not in the order they were added.
     */
    private HashMap<TextView, SwingUniSearchExtendedTagData.TagAlign> extendedTagsTextview = new HashMap<>();
    private Paint borderPaint;

    private boolean isLabelVisible;
    private TextView cellLabel;
    /**
     * Filled into the offscreen bitmap at the start of each onDraw. It changes only through
     * setBackgroundColorInternal.
     */
    private int backgroundColor;
    /**
     * Set to 5dp by initCellLabel and changed to 10dp for the first column of a group row. Both
     * getLabelWidth and the data-bar label padding in onDraw read it.
     */
    private int labelPadding;
    /**
     * Measured text width plus both paddings. It stays 0 until a non-empty label is set, and 0
     * turns off the data-bar label placement in onDraw.
     */
    private double labelTextWidth = 0;

    /**
     * Reused for every bitmap copy in onDraw, so drawing needs no new rectangles.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    private SwingUITheme uiTheme;

    /**
     * Bar thickness as a percentage of the cell height, clamped to 0..100 in the constructor.
     */
    private double dataBarHeight;
    private View dataBar;
    /**
     * Parsed from the label text only when a data bar already exists. onDraw uses it to
     * right-align the label when the bar has zero width and the value is negative.
     */
    private double dataBarValue;
    /**
     * Signed horizontal extent of the bar, written by calcDataBarRect. Positive means the bar
     * grows rightwards to that x, and negative means it grows leftwards.
     */
    private double dataBarCompleteWidth;
    /**
     * Holds the bar view so that one draw call can paint it into the offscreen bitmap.
     */
    private RelativeLayout dataBarLayout;
    private SwingUniSearchTableGridCellData cellData;

    /**
     * Raised by every init method and by onSizeChanged. onDraw lays out all children once and then
     * clears it.
     */
    private boolean isRequestMeasure;

    private SwingUniSearchTableItemData itemData;

    public SwingUniSearchTableGridCell(Context context, SwingUniSearchTableView tableView, SwingUITheme pUITheme) {
        super(context);
        // The table view passed in must be a SwingUniSearchTableViewGrid, otherwise this cast
        // throws ClassCastException.
        this.tableViewGrid = (SwingUniSearchTableViewGrid) tableView;
        this.uiTheme = pUITheme;

        // Makes sure onDraw runs for this view.
        setWillNotDraw(false);

        // A stroke width of 0 draws one-pixel hairlines at any scale. Anti-aliasing is off, so
        // grid lines stay sharp on pixel boundaries.
        borderPaint = new Paint();
        borderPaint.setAntiAlias(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(0f);
        borderPaint.setStrokeCap(Paint.Cap.SQUARE);
        borderPaint.setPathEffect(null);

        // One pixel of left and top padding keeps room for the top and left lines that
        // dispatchDraw paints. The children are sized inside the remaining area.
        setPadding(1, 1, 0, 0);

        // Theme value in percent. For example, "120" is clamped to 100 and "-5" to 0.
        dataBarHeight = pUITheme.getParameterAsFloat("UniSearch", "Grid.DataBar.Height", "50");
        if (dataBarHeight < 0) {
            dataBarHeight = 0;
        }
        if (dataBarHeight > 100) {
            dataBarHeight = 100;
        }

        // Both init methods read tableViewGrid and uiTheme, so those fields must be assigned above
        // this call.
        initCellLabel();
        initExtendedCellBadge();

        isLabelVisible = true;
    }

    /**
     * Example: text measuring 80px with a labelPadding of 10px (5dp at 2x density) returns 100.
     */
    private double getLabelWidth(String text) {
        // Label width calculation
        double desiredWidth = cellLabel.getPaint().measureText(text);
        desiredWidth += labelPadding * 2;
        return desiredWidth;
    }

    //------------------------------------------------------------------------------
    // Data setup
    //------------------------------------------------------------------------------

    /**
     * Cell data setup (label, image, background color).
     *
     * @param data     The cell data.
     * @param selected Selected state of the cell.
     */
    public void setData(SwingUniSearchTableItemData data, boolean selected) {
        // The item is kept so that setSelectedState can replay this call on deselection.
        itemData = data;
        this.selected = selected;
        // setColumnIndex must have been called before this point, because the index chooses this
        // cell's entry.
        cellData = data.getCellsData().get(this.columnIndex);

        String strLabel = cellData.getText();
        // Non-empty text first hides the image and both badges. A later image branch can turn the
        // image back on and the label off, so when a cell has both, the image wins.
        if (strLabel != null && strLabel.length() > 0) {
            isImageVisible = false;
            isBadgeVisible = false;
            isExtendedBadgeVisible = false;
            cellLabel.setText(strLabel);

            // A cell alignment of 0 adds no horizontal gravity. onDraw treats that value as the
            // signal to place the label beside a data bar.
            cellLabel.setGravity(Gravity.CENTER_VERTICAL | cellData.getTextAlignment());
            cellLabel.setTypeface(cellData.getFont());
            cellLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellData.getFontSize());
            cellLabel.setLines(1);
            cellLabel.setEllipsize(TextUtils.TruncateAt.END);

            // The bar only exists once an earlier setData call has seen a data bar color. On the
            // very first call the value is therefore not parsed here.
            if (this.dataBar != null) {
                dataBarValue = SwingConvert.stringToDouble(strLabel);
            }

            labelTextWidth = getLabelWidth(strLabel);

            // Any non-null cell text color is applied, because the else branch sets the grid color
            // that would be equal anyway. A null color falls back to the grid's item text color.
            if ((cellData.getTextColor() != null) && !(cellData.getTextColor().equals(tableViewGrid.getItemTextColor()))) {
                cellLabel.setTextColor(cellData.getTextColor());
            } else {
                cellLabel.setTextColor(tableViewGrid.getItemTextColor());
            }
            isLabelVisible = true;
            this.setVisibility(View.VISIBLE);
        } else {
            // Empty text clears the label but leaves isLabelVisible unchanged.
            cellLabel.setText("");
        }

        // An image hides the label and shows the image view, which is created lazily.
        if (cellData.getImage() != null) {
            isLabelVisible = false;
            initCellImage();
            Bitmap img;

            // Check for theme icon
            if (this.columnIndex == 0 && data.getThemeIconImage() != null) {
                img = data.getThemeIconImage();
            } else {
                img = cellData.getImage();
            }

            if (img == null) {
                this.cellImage.setImageBitmap(null);
            } else {
                this.cellImage.setImageBitmap(img);
            }
            this.cellImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            isImageVisible = true;

            // The row badge appears only in column 0 and only when that cell also has an image.
            if (this.columnIndex == 0 && data.getBadgeText() != null && data.getBadgeText().length() > 0) {
                initCellBadge();
                cellBadge.setText(data.getBadgeText());
                isBadgeVisible = true;
                isRequestMeasure = true;
            } else {
                isBadgeVisible = false;
            }
        } else {
            if (cellImage != null) {
                cellImage.setImageBitmap(null);
            }
        }

        // The extended badge does not depend on the image branch and can show alongside a label or
        // an image.
        if (cellData.getBadge() != null && !cellData.getBadge().isEmpty()) {
            isExtendedBadgeVisible = true;
            extendedCellBadge.setText(cellData.getBadge());
            extendedCellBadge.setVisibility(View.VISIBLE);
            isRequestMeasure = true;
        } else {
            isExtendedBadgeVisible = false;
            extendedCellBadge.setVisibility(View.GONE);
        }

        // Tag views are rebuilt on every call: the map is cleared and one new TextView is made for
        // each tag.
        extendedTagsTextview.clear();

        if (cellData.getTagsArray() != null && !cellData.getTagsArray().isEmpty()) {
            // The overflow arrow is created and measured once. Its specs are UNSPECIFIED, so it
            // wraps its text even while the cell still has zero size.
            if (extendedTagArrow == null) {
                extendedTagArrow = new TextView(getContext());
                extendedTagArrow.setBackgroundColor(Color.WHITE);
                extendedTagArrow.setText(">");
                extendedTagArrow.setTextSize(SwingConvert.spFontSize(11));
                extendedTagArrow.setMaxLines(1);
                extendedTagArrow.setTypeface(SwingFontManager.DEFAULT_BOLD);
                measureAndLayoutExtendedTagArrow();
            }
            for (SwingUniSearchExtendedTagData tagData : cellData.getTagsArray()) {
                addTag(tagData);
            }
            isRequestMeasure = true;
        }

        // Background priority: a selected, non-grouping cell gets the selection colors. A grouping
        // column before the group index, or an item without a group color, gets the cell theme
        // color, then the item theme color, then the grid default. Every other cell gets the group
        // color, plus a chevron when it is the first column of a group row.
        if (selected && !cellData.isGroupingColumn()) {
            setBackgroundColorInternal(tableViewGrid.getItemSelectedBackgroundColor());
            cellLabel.setTextColor(tableViewGrid.getItemSelectedTextColor());
        } else if ((columnIndex < data.getGroupColumnIndex() && cellData.isGroupingColumn()) || data.getGroupBackGroundColor() == null) {
            // Apply the cell theme color defined in Data Source.
            if (cellData.getThemeColor() != null) {
                setBackgroundColorInternal(cellData.getThemeColor());
            } else {
                // Apply the item theme color defined in Data Source (if available),
                // otherwise default theme color is used.
                if (data.getThemeColor() != null) {
                    setBackgroundColorInternal(data.getThemeColor());
                } else {
                    setBackgroundColorInternal(tableViewGrid.getItemDefaultBackgroundColor());
                }
            }
        } else {
            // The indent is 20 raw pixels per parent group level, not dp. For example, level 2
            // adds 40px to both the chevron and label left padding.
            float indent = cellData.getParentGroupColumnIndex() * 20;
            if (cellData.isFirstColumn() && cellData.isGroupRow()) {
                if (cellChevron == null) {
                    initCellChevron();
                }
                // rowIndex must be a valid row of the grid's data table, and that row must be a
                // SwingUniSearchTableGridDataRow, or this cast fails.
                SwingUniSearchTableGridDataRow force = (SwingUniSearchTableGridDataRow) (tableViewGrid.getDataTable().rows.get(rowIndex));
                cellChevron.setText(force.isFolded() ? "\uf054" : "\uf078");
                // labelPadding stays at 10dp afterwards, so later getLabelWidth results for this
                // cell include the larger padding.
                labelPadding = SwingConvert.dpValueOf(10, getContext());
                int textPadding = SwingConvert.dpValueOf(30, getContext());
                cellChevron.setPadding((int) (labelPadding + indent), 0, 0, 0);
                cellLabel.setPadding((int) (textPadding + indent), 0, 0, 0);
                measureAndLayoutChevron();
            }

            setBackgroundColorInternal(data.getGroupBackGroundColor());
        }

        // The bar view is created on the first data bar color and reused for later data.
        if (cellData.getDataBarColor() != null) {
            if (this.dataBar == null) {
                initDataBar();
            }
            this.dataBar.setBackgroundColor(cellData.getDataBarColor());
        }
    }

    /**
     * Bar geometry, worked for a width of 102, min -50 and max 50. The zero point is 100*50/100 +
     * 1 = 51, and a value of 25 gives width 25, so the bar spans 51..76 and the complete width is
     * 76. A value of -25 spans 26..51, with a complete width of -25-(102-51) = -76.
     */
    private void calcDataBarRect(boolean animated) {
        // Normalized data to rect
        double dataBarZero = 1.0;
        double value = SwingConvert.stringToDouble(cellData.getText());

        // Zeros in min and max values
        if ((cellData.getDataBarMinValue() < 0) && (cellData.getDataBarMaxValue() > 0)) {
            double zeroPosition = (double) getWidth() - 2;
            zeroPosition = zeroPosition * (-cellData.getDataBarMinValue()) / (cellData.getDataBarMaxValue() - cellData.getDataBarMinValue());
            dataBarZero = zeroPosition + 1;
        } else if (cellData.getDataBarMaxValue() <= 0) {
            dataBarZero = getWidth() - 1;
            value -= cellData.getDataBarMaxValue();
        } else {
            value -= cellData.getDataBarMinValue();
        }

        double newHeight = (double) getHeight();
        // Example: a cell height of 40 with dataBarHeight 50 gives a 20px bar, which the next
        // lines center at top 10.
        newHeight = newHeight * dataBarHeight / (double) 100;
        double dataBarWidth = 0;

        // Without animation the width stays 0, leaving an empty bar at the zero point. onDraw
        // always passes true.
        if (animated) {
            dataBarWidth = ((double) getWidth() - 2) * value / (cellData.getDataBarMaxValue() - cellData.getDataBarMinValue());
        }

        double newTop = (getHeight() - newHeight) / 2;
        dataBarCompleteWidth = dataBarWidth; // For label position

        // Only mixed-sign ranges turn the width into an absolute end position. In the one-sided
        // cases the signed width itself is stored.
        if ((cellData.getDataBarMinValue() < 0) && (cellData.getDataBarMaxValue() > 0)) {
            if (dataBarWidth >= 0) {
                dataBarCompleteWidth += dataBarZero;
            } else {
                dataBarCompleteWidth -= getWidth() - dataBarZero;
            }
        }

        // Left and right are ordered with min and max, so negative widths still give a valid
        // rectangle.
        this.dataBar.layout((int) Math.min(dataBarZero, dataBarZero + dataBarWidth), (int) (newTop), (int) Math.max(dataBarZero, dataBarZero + dataBarWidth), (int) (newTop + newHeight));
    }

    /**
     * Lets the grid set a drawable directly. This does not change isImageVisible, so the image
     * shows only if setData has already set that flag.
     */
    public void setImage(Drawable drawable) {
        if (this.cellImage == null) {
            initCellImage();
            this.cellImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        this.cellImage.setImageDrawable(drawable);
        invalidate();
    }

    /**
     * Resets content for reuse but leaves the background color alone and does not invalidate. The
     * caller decides when to repaint.
     */
    public void setEmptyCell() {
        if (cellImage != null) {
            isImageVisible = false;
        }

        if (cellBadge != null) {
            isBadgeVisible = false;
        }

        if (extendedCellBadge != null) {
            isExtendedBadgeVisible = false;
        }

        // The chevron view is kept but blanked, so its draw call in onDraw paints nothing visible.
        if (cellChevron != null) {
            cellChevron.setText("");
            cellChevron.setPadding(0, 0, 0, 0);
        }

        if (cellLabel != null) {
            cellLabel.setBackgroundColor(Color.TRANSPARENT);
            cellLabel.setText("");
            cellLabel.setTextColor(tableViewGrid.getItemTextColor());
            isLabelVisible = true;
        }

        extendedTagsTextview.clear();
    }

    //------------------------------------------------------------------------------
    // Cell creation
    //------------------------------------------------------------------------------

    private void initCellChevron() {
        // The text color is chosen from the selection state at creation time only, and later
        // selection changes do not update it.
        if (cellChevron == null) {
            cellChevron = new TextView(this.getContext());
            cellChevron.setGravity(Gravity.CENTER);
            // The typeface is loaded from an asset each time a cell creates its chevron.
            Typeface tf = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/fa-regular-400.ttf");
            cellChevron.setTypeface(tf);
            cellChevron.setTextColor(selected ? tableViewGrid.getItemSelectedTextColor() : tableViewGrid.getItemTextColor());
            cellChevron.setBackgroundColor(Color.TRANSPARENT);

            // Text alignment is only available from API 17, so older devices fall back to gravity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                cellChevron.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            } else {
                cellChevron.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
        }
    }

    /**
     * Called from the constructor while selected is still false, so the label starts with the
     * normal item text color.
     */
    private void initCellLabel() {
        if (cellLabel == null) {
            cellLabel = new TextView(this.getContext());
            cellLabel.setGravity(Gravity.CENTER);
            labelPadding = SwingConvert.dpValueOf(5, this.getContext());
            cellLabel.setPadding(labelPadding, labelPadding, labelPadding, labelPadding);
            cellLabel.setTextColor(selected ? tableViewGrid.getItemSelectedTextColor() : tableViewGrid.getItemTextColor());
            cellLabel.setBackgroundColor(Color.TRANSPARENT);
            isRequestMeasure = true;
        }
    }

    private void initCellImage() {
        if (cellImage == null) {
            cellImage = new ImageView(this.getContext());
            cellImage.setBackgroundColor(Color.TRANSPARENT);
            isRequestMeasure = true;
        }
    }

    /**
     * Has no null guard, and setData calls it only while dataBar is null.
     */
    private void initDataBar() {
        dataBar = new View(this.getContext());
        dataBarLayout = new RelativeLayout(getContext());
        dataBarLayout.addView(dataBar);
        isRequestMeasure = true;
    }

    private void initCellBadge() {
        if (cellBadge == null) {
            cellBadge = new SwingShellUINotificationView(this.getContext(), "",
                    tableViewGrid.getBadgeFont(),
                    tableViewGrid.getBadgeFontSize(),
                    this.uiTheme);
            isRequestMeasure = true;
        }
    }

    /**
     * Called once per cell from the constructor. The badge starts hidden until setData supplies
     * badge text.
     */
    private void initExtendedCellBadge() {
        extendedCellBadge = new SwingShellUINotificationView(this.getContext(), "",
                tableViewGrid.getBadgeFont(),
                SwingConvert.spValueOf(10, this.getContext()),
                this.uiTheme);
        extendedCellBadge.setVisibility(View.GONE);
        EXTENDED_BADGE_PADDING = SwingConvert.dpValueOf(3, this.getContext());
        isRequestMeasure = true;
    }

    /**
     * The font size comes from the theme with "10" as its default. The one-argument setTextSize
     * interprets it as sp.
     */
    private void addTag(SwingUniSearchExtendedTagData tag) {
        TextView extendedTag = new TextView(getContext());
        extendedTag.setText(tag.getText());
        extendedTag.setTextSize(uiTheme.getParameterAsInteger("UniSearch", "Grid.Extended.Tag.FontSize", "10"));
        extendedTag.setMaxLines(1);
        extendedTag.setEllipsize(TextUtils.TruncateAt.END);
        extendedTag.setTextColor(tag.getTextColor());
        extendedTag.setBackgroundColor(tag.getBackgroundColor());
        extendedTagsTextview.put(extendedTag, tag.getAlign());
    }

    /**
     * Only stores the color, with no invalidate. It takes effect at the next onDraw.
     */
    private void setBackgroundColorInternal(int color) {
        backgroundColor = color;
    }

    //------------------------------------------------------------------------------
    // Cell states
    //------------------------------------------------------------------------------

    public void setSelectedState(boolean aSelected) {
        // Grouping columns never take the selection look. A cell that has no item data yet can
        // still be selected.
        if (aSelected && (itemData == null || !itemData.getCellsData().get(columnIndex).isGroupingColumn())) {
            selected = true;
            setBackgroundColorInternal(tableViewGrid.getItemSelectedBackgroundColor());
            cellLabel.setTextColor(tableViewGrid.getItemSelectedTextColor());
            invalidate();
        } else {
            // Deselecting replays setData with false. That restores data-driven colors but also
            // rebuilds the tags and badges.
            if (itemData != null) {
                // We keep previous cell content
                setData(itemData, false);
            } else {
                selected = false;
                setBackgroundColorInternal(tableViewGrid.getItemDefaultBackgroundColor());
                cellLabel.setText("");
                invalidate();
            }
        }
    }

    //------------------------------------------------------------------------------
    // Automatic width
    //------------------------------------------------------------------------------

    public int getAutoWidth() {
        // Returns -1 when the cell has neither a visible label nor an image drawable. Callers can
        // use that value to skip the cell when sizing columns.
        int width = -1;

        if (cellLabel != null && isLabelVisible) {
            // Example: 60px of text with a 5px labelPadding gives 70, and adding the view padding
            // of 1 and 0 gives 71. Results below 20 are raised to 20.
            double desiredWidth = getLabelWidth(cellLabel.getText().toString());
            desiredWidth += (double) this.getPaddingLeft();
            desiredWidth += (double) this.getPaddingRight();
            width = (int) Math.max(20, desiredWidth);
        } else if (cellImage != null && cellImage.getDrawable() != null) {
            // Keep aspect ratio
            width = Math.max(20, cellImage.getDrawable().getIntrinsicWidth() * (tableViewGrid.getRowHeight() + this.getPaddingTop() + this.getPaddingBottom()) / cellImage.getDrawable().getIntrinsicHeight());
        }

        return width;
    }

    //------------------------------------------------------------------------------
    // Layout & size changes
    //------------------------------------------------------------------------------

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A new size invalidates every child layout, because the children are sized from this
        // view's width and height.
        super.onSizeChanged(w, h, oldw, oldh);
        isRequestMeasure = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Composites everything into a fresh cell-sized bitmap, then copies it to the canvas.
        // Badges and tags are drawn directly afterwards, so they sit above the bitmap content.
        super.onDraw(canvas);
        int w = this.getWidth();
        int h = this.getHeight();

        // A zero-sized view draws nothing, and its children stay unmeasured until it gets a real
        // size.
        if (w > 0 && h > 0) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            bitmapCanvas.drawColor(backgroundColor);
            bitmapCanvas.drawBitmap(bitmap, 0, 0, null);

            // Measuring is deferred to draw time so that the children use the final width and
            // height.
            if (isRequestMeasure) {
                measureAndLayoutLabel();
                measureAndLayoutImageView();
                measureAndLayoutChevron();
                measureAndLayoutBadge();
                measureAndLayoutExtendedBadge();
                measureAndLayoutExtendedTags();
                isRequestMeasure = false;
            }

            int marginLeft = this.getPaddingLeft();
            int marginTop = this.getPaddingTop();

            srcRect.set(0, 0, w, h);
            dstRect.set(marginLeft, marginTop, w + marginLeft, h + marginTop);

            boolean animated = true;
            if (dataBar != null) {
                calcDataBarRect(animated);
                bitmapCanvas.drawColor(0x00000000);
                dataBarLayout.draw(bitmapCanvas);
            }

            // Paint order is data bar, then image, then chevron, then label, so later layers cover
            // earlier ones.
            if (cellImage != null && isImageVisible) {
                bitmapCanvas.drawColor(0x00000000);
                cellImage.draw(bitmapCanvas);
            }

            if (cellChevron != null) {
                bitmapCanvas.drawColor(0x00000000);
                cellChevron.draw(bitmapCanvas);
            }

            if (this.cellLabel != null && isLabelVisible) {
                if (dataBar != null) {
                    // With no horizontal alignment set, the label is placed beside the bar end.
                    // Example: width 102, complete width 76 and label width 20 leave 26 > 20, so
                    // the right offset is 6 and right gravity puts the text just past x=76. When
                    // there is too little room, the offset stays 0.
                    if (cellData.getTextAlignment() == 0 && labelTextWidth != 0) {
                        int textAlignment = Gravity.LEFT;
                        int labelOffsetLeft = 0;
                        int labelOffsetRight = 0;
                        if (dataBarCompleteWidth > 0) {
                            if (((double) w - dataBarCompleteWidth) > labelTextWidth) {
                                labelOffsetRight = (int) ((double) w - (dataBarCompleteWidth + labelTextWidth));
                            }
                            textAlignment = Gravity.RIGHT;

                        } else if (dataBarCompleteWidth < 0) {
                            if (((double) w + dataBarCompleteWidth) > labelTextWidth) {
                                labelOffsetLeft = (int) ((double) w - (-dataBarCompleteWidth + labelTextWidth));
                            }
                        } else if (dataBarValue < 0) {
                            textAlignment = Gravity.RIGHT;
                        }
                        this.cellLabel.setGravity(Gravity.CENTER_VERTICAL | textAlignment);
                        cellLabel.setPadding(labelOffsetLeft + labelPadding, labelPadding, labelOffsetRight + labelPadding, labelPadding);
                    }
                }

                bitmapCanvas.drawColor(0x00000000);
                this.cellLabel.draw(bitmapCanvas);
            }

            canvas.drawBitmap(bitmap, 0, 0, null);

            // The badge is drawn in its own bitmap at measured size and copied to the top-right
            // corner, just inside the right padding.
            if (cellBadge != null && isBadgeVisible) {
                srcRect.set(0, 0, cellBadge.getMeasuredWidth(), cellBadge.getMeasuredHeight());
                int badgeX = w - this.getPaddingRight() - cellBadge.getMeasuredWidth();
                dstRect.set(badgeX, marginTop, w - this.getPaddingRight(), marginTop + cellBadge.getMeasuredHeight());
                Bitmap bitmap2 = Bitmap.createBitmap(cellBadge.getMeasuredWidth(), cellBadge.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                bitmapCanvas.setBitmap(bitmap2);
                bitmapCanvas.drawColor(0x00000000);
                cellBadge.draw(bitmapCanvas);
                canvas.drawBitmap(bitmap2, srcRect, dstRect, null);
            }

            if (extendedCellBadge != null && isExtendedBadgeVisible) {
                srcRect.set(0, 0, extendedCellBadge.getMeasuredWidth(), extendedCellBadge.getMeasuredHeight());
                int badgeX = w - this.getPaddingRight() - extendedCellBadge.getMeasuredWidth();
                // The extended badge sits in the same corner, moved inward by
                // EXTENDED_BADGE_PADDING from the top and right.
                dstRect.set(badgeX - EXTENDED_BADGE_PADDING, marginTop + EXTENDED_BADGE_PADDING, w - this.getPaddingRight() - EXTENDED_BADGE_PADDING, marginTop + extendedCellBadge.getMeasuredHeight() + EXTENDED_BADGE_PADDING);
                Bitmap bitmap2 = Bitmap.createBitmap(extendedCellBadge.getMeasuredWidth(), extendedCellBadge.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                bitmapCanvas.setBitmap(bitmap2);
                bitmapCanvas.drawColor(0x00000000);
                extendedCellBadge.draw(bitmapCanvas);
                canvas.drawBitmap(bitmap2, srcRect, dstRect, null);
            }

            // Tags run along the bottom edge. Left-aligned tags stack rightwards from x=0, and
            // right-aligned tags stack leftwards from the right padding. Placement stops at the
            // first tag that would push the combined width past the cell width.
            int leftWidth = 0;
            int rightWidth = 0;
            boolean overflow = false;
            for (TextView tagLabel : extendedTagsTextview.keySet()) {
                // Example: a width of 100 with 34px tags fits two tags (68), and the third would
                // reach 102, so it sets overflow and stops.
                if ((leftWidth + rightWidth + tagLabel.getMeasuredWidth()) > w) {
                    overflow = true;
                    break;
                }
                srcRect.set(0, 0, tagLabel.getMeasuredWidth(), tagLabel.getMeasuredHeight());

                // The top padding, not the bottom padding, is subtracted, so tags end one pixel
                // above the bottom edge.
                int top = h - this.getPaddingTop() - tagLabel.getMeasuredHeight();
                if (extendedTagsTextview.get(tagLabel) == SwingUniSearchExtendedTagData.TagAlign.RIGHT) {
                    dstRect.set(w - this.getPaddingRight() - tagLabel.getMeasuredWidth() - rightWidth, top, w - this.getPaddingRight() - rightWidth, top + tagLabel.getMeasuredHeight());
                    rightWidth += tagLabel.getMeasuredWidth();
                } else {
                    dstRect.set(leftWidth, top, leftWidth + tagLabel.getMeasuredWidth(), top + tagLabel.getMeasuredHeight());
                    leftWidth += tagLabel.getMeasuredWidth();
                }

                Bitmap bitmap2 = Bitmap.createBitmap(tagLabel.getMeasuredWidth(), tagLabel.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                bitmapCanvas.setBitmap(bitmap2);
                bitmapCanvas.drawColor(0x00000000);
                tagLabel.draw(bitmapCanvas);
                canvas.drawBitmap(bitmap2, srcRect, dstRect, null);
            }

            // On overflow, the arrow is drawn at the bottom-right corner over any right-aligned
            // tag there.
            if (overflow && extendedTagArrow != null) {
                int labelW = extendedTagArrow.getMeasuredWidth();
                int labelH = extendedTagArrow.getMeasuredHeight();
                srcRect.set(0, 0, labelW, labelH);
                int left = w - this.getPaddingRight() - labelW;
                int top = h - this.getPaddingTop() - labelH;
                dstRect.set(left, top, left + labelW, top + labelH);
                Bitmap bitmap2 = Bitmap.createBitmap(labelW, labelH, Bitmap.Config.ARGB_8888);
                bitmapCanvas.setBitmap(bitmap2);
                bitmapCanvas.drawColor(0x00000000);
                extendedTagArrow.draw(bitmapCanvas);
                canvas.drawBitmap(bitmap2, srcRect, dstRect, null);
            }
        }
    }

    //------------------------------------------------------------------------------
    // Components layout
    //------------------------------------------------------------------------------

    private void measureAndLayoutLabel() {
        // The label fills the padded content area exactly. It is laid out at 0,0 because it is
        // painted at the origin of the offscreen bitmap.
        if (this.cellLabel != null) {
            int h = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
            int w = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
            int heightSpec = View.MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, h);
            cellLabel.setLayoutParams(params);
            cellLabel.measure(widthSpec, heightSpec);
            cellLabel.layout(0, 0, this.cellLabel.getMeasuredWidth(), this.cellLabel.getMeasuredHeight());
        }
    }

    private void measureAndLayoutChevron() {
        if (this.cellChevron != null) {
            int h = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
            int w = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
            int heightSpec = View.MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, h);
            cellChevron.setLayoutParams(params);
            cellChevron.measure(widthSpec, heightSpec);
            cellChevron.layout(0, 0, this.cellChevron.getMeasuredWidth(), this.cellChevron.getMeasuredHeight());
        }
    }

    private void measureAndLayoutImageView() {
        if (this.cellImage != null) {
            int h = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
            int w = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
            int heightSpec = View.MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, h);
            cellImage.setLayoutParams(params);
            cellImage.measure(widthSpec, heightSpec);
            cellImage.layout(0, 0, this.cellImage.getMeasuredWidth(), this.cellImage.getMeasuredHeight());
        }
    }

    /**
     * UNSPECIFIED specs let the badge wrap its text instead of stretching over the cell.
     */
    private void measureAndLayoutBadge() {
        if (this.cellBadge != null) {
            int h = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
            int w = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
            int heightSpec = View.MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(w, MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cellBadge.setLayoutParams(params);
            cellBadge.measure(widthSpec, heightSpec);
            cellBadge.layout(0, 0, this.cellBadge.getMeasuredWidth(), this.cellBadge.getMeasuredHeight());
        }
    }

    /**
     * Every tag gets the same exact width from the theme, 34dp by default, and its height wraps
     * its text.
     */
    private void measureAndLayoutExtendedTags() {
        if (!extendedTagsTextview.isEmpty()) {
            int h = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();

            int widthSpec = View.MeasureSpec.makeMeasureSpec(uiTheme.getParameterAsDpValue("UniSearch", "Grid.Extended.Tag.Width", "34"), MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED);

            for (TextView tagLabel : extendedTagsTextview.keySet()) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tagLabel.setLayoutParams(params);
                tagLabel.measure(widthSpec, heightSpec);
                tagLabel.layout(0, 0, tagLabel.getMeasuredWidth(), tagLabel.getMeasuredHeight());
            }
        }
    }

    /**
     * Has no null guard: it is called right after the arrow is created, and onDraw's measuring
     * batch does not call it.
     */
    private void measureAndLayoutExtendedTagArrow() {
        int w = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int h = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(w, MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        extendedTagArrow.setLayoutParams(params);
        extendedTagArrow.measure(widthSpec, heightSpec);
        extendedTagArrow.layout(0, 0, extendedTagArrow.getMeasuredWidth(), extendedTagArrow.getMeasuredHeight());
    }

    private void measureAndLayoutExtendedBadge() {
        if (this.extendedCellBadge != null) {
            int h = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
            int w = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
            int heightSpec = View.MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(w, MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            extendedCellBadge.setLayoutParams(params);
            extendedCellBadge.measure(widthSpec, heightSpec);
            extendedCellBadge.layout(0, 0, this.extendedCellBadge.getMeasuredWidth(), this.extendedCellBadge.getMeasuredHeight());
        }
    }

    /**
     * Runs after onDraw, so the grid lines are painted over the cell content.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (!noBorders) {
            borderPaint.setColor(tableViewGrid.getLinesColor());

            // Top line only, or left and top lines
            if ((uiTheme.isDesignWeavy() || cellData == null || (cellData.isGroupRow() && !cellData.isFirstColumn()))
                    && (!uiTheme.isDesignWeavy() || tableViewGrid.getUniSearchDisplay().isHideVerticalSeparators())) {
                Path path = new Path();
                path.moveTo(0, 0);
                path.lineTo(getMeasuredWidth() - 1, 0);
                canvas.drawPath(path, borderPaint);
            } else {
                Path path = new Path();
                path.moveTo(0, getMeasuredHeight() - 1);
                path.lineTo(0, 0);
                path.lineTo(getMeasuredWidth() - 1, 0);
                canvas.drawPath(path, borderPaint);
            }

            if (uiTheme.isDesignWeavy()) {
                Path path = new Path();
                path.moveTo(0, 0);
                path.lineTo(getMeasuredWidth() - 1, 0);
                canvas.drawPath(path, borderPaint);
            }

            if (uiTheme.isDesignWeavy() && !tableViewGrid.getUniSearchDisplay().isHideVerticalSeparators() && columnIndex == 0) {
                Path path = new Path();
                path.moveTo(0, 0);
                path.lineTo(0, getMeasuredHeight() - 1);
                canvas.drawPath(path, borderPaint);
            }

            // Only cells flagged as bottom cells get a bottom line, except under weavy design with
            // hidden vertical separators.
            if (bottomCell && !(uiTheme.isDesignWeavy() && tableViewGrid.getUniSearchDisplay().isHideVerticalSeparators())) {
                Path path = new Path();
                path.moveTo(0, getMeasuredHeight() - 1);
                path.lineTo(getMeasuredWidth() - 1, getMeasuredHeight() - 1);
                canvas.drawPath(path, borderPaint);
            }

            // Classic design draws a right line for left cells and for cells of ordinary data
            // rows. Weavy design draws it only for left cells while vertical separators are shown.
            if (((leftCell || (cellData != null && !cellData.isGroupRow())) && !uiTheme.isDesignWeavy())
                    || (leftCell && uiTheme.isDesignWeavy() && !tableViewGrid.getUniSearchDisplay().isHideVerticalSeparators())) {
                Path path = new Path();
                path.moveTo(getMeasuredWidth() - 1, 0);
                path.lineTo(getMeasuredWidth() - 1, getMeasuredHeight() - 1);
                canvas.drawPath(path, borderPaint);
            }
        }
    }

    //--------------------------------------------------------------------------------------------------
    // Cell description section
    //--------------------------------------------------------------------------------------------------

    public String getDescription() {
        // Builds a multi-line debug dump of the indices, flags and child views, with the label
        // text quoted.
        SwingStringEx desc = new SwingStringEx(">> SwingUniSearchTableGridCell :\r\n");

        desc.innerAppend("  columnIndex = " + columnIndex + "\r\n");
        desc.innerAppend("  rowIndex = " + rowIndex + "\r\n");
        desc.innerAppend("  selected = " + selected + "\r\n");

        desc.innerAppend("  " + "cellLabel = " +
                ((cellLabel == null) ? "null" : ("\"" + cellLabel.getText().toString() + "\""))
                + "\r\n");

        desc.innerAppend("  cellImage = " + cellImage + "\r\n");
        desc.innerAppend("  cellBadge = " + cellBadge + "\r\n");
        desc.innerAppend("  extendedCellBadge = " + extendedCellBadge + "\r\n");
        desc.innerAppend("  leftCell = " + leftCell + "\r\n");
        desc.innerAppend("  bottomCell = " + bottomCell + "\r\n");

        desc.innerAppend("\r\n");

        return desc.getText().toString();
    }

    public String toString() {
        // Falls back to the default Object string if building the description throws.
        try {
            return getDescription();
        } catch (Exception e) {
            e.printStackTrace();
            return super.toString();
        }
    }

    //--------------------------------------------------------------------------------------------------
    // Accessors section
    //--------------------------------------------------------------------------------------------------

    public int getColumnIndex() {
        return columnIndex;
    }

    /**
     * Must be set before setData, which uses it to pick this cell's data and to apply the column-0
     * theme icon and badge rules.
     */
    public void setColumnIndex(int pColumnIndex) {
        columnIndex = pColumnIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * Used by setData to look up the fold state of a group row in the grid data table.
     */
    public void setRowIndex(int pRowIndex) {
        rowIndex = pRowIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Changes only the flag, with no color change or repaint. setSelectedState updates the look as
     * well.
     */
    public void setSelected(boolean pSelected) {
        selected = pSelected;
    }

    public boolean isLeftCell() {
        return leftCell;
    }

    public void setLeftCell(boolean pLeftCell) {
        leftCell = pLeftCell;
    }

    public boolean isBottomCell() {
        return bottomCell;
    }

    public void setBottomCell(boolean pBottomCell) {
        bottomCell = pBottomCell;
    }

    public boolean isNoBorders() {
        return noBorders;
    }

    /**
     * When true, dispatchDraw skips every grid line for this cell.
     */
    public void setNoBorders(boolean pNoBorders) {
        noBorders = pNoBorders;
    }

    public SwingUnisearchTableGridCellListener getCellListener() {
        return cellListener;
    }

    public void setCellListener(SwingUnisearchTableGridCellListener pListener) {
        cellListener = pListener;
    }

    public SwingUniSearchTableViewGrid getParentGrid() {
        return tableViewGrid;
    }

    public View getParentView() {
        return parentView;
    }

    public void setParentView(View pView) {
        parentView = pView;
    }

}
