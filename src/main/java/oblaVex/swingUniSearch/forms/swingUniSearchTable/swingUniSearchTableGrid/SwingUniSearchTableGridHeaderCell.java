/*
 * Draws one header or sub-header cell of a grid as a plain View that holds its own TextView and
 * measures, lays out and draws it by hand, since a View cannot host children. setText styles the
 * label from the grid's header or sub-header fonts and colors, which a column definition can
 * override or format. setCellBackgroundImage sets the cell's own background behind the label. A
 * size change raises a flag so the next onDraw re-measures the label first. dispatchDraw adds
 * border lines whose shape depends on the theme's Weavy design and on whether this is the last
 * column.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayColumnDefinition;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingUniSearchTableGridHeaderCell extends android.view.View {

    private SwingUniSearchTableViewGrid tableView;
    private Paint borderPaint;
    private TextView cellLabel;
    private boolean lastColumn;
    private int widthCell;
    private int columnIndex;
    private String columnName;
    private SwingUITheme uiTheme;
    /**
     * Set when the label must be measured and laid out against the current cell size; onDraw does
     * this and clears it.
     */
    private boolean isRequestMeasure;

    public SwingUniSearchTableGridHeaderCell(Context context, SwingUniSearchTableViewGrid gridView
            , SwingUITheme uiTheme, boolean lastColumn) {
        super(context);
        this.tableView = gridView;
        this.uiTheme = uiTheme;
        this.lastColumn = lastColumn;
        // Ensures onDraw runs, since the label is only painted there.
        setWillNotDraw(false);
        // initCellLabel sets this back to true, so the first draw always measures the label; it
        // also reads tableView, so it must come after that field is assigned.
        isRequestMeasure = false;
        initCellLabel();
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public int getWidthCell() {
        return widthCell;
    }

    public void setWidthCell(int w) {
        widthCell = w;
    }

    public void setColumnIndex(int index) {
        columnIndex = index;
    }

    public TextView getCellLabel() {
        return cellLabel;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String col) {
        columnName = col;
    }

    public void setText(String text, boolean isSubHeader, SwingUniSearchDisplayColumnDefinition column) {

        // The header branch also serves a sub-header that has no column definition; a column's
        // header font replaces the grid font only when its name is non-empty, and then its size is
        // used too.
        if (column == null || !isSubHeader) {
            cellLabel.setTypeface(tableView.getHeaderFont());
            cellLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, tableView.getHeaderFontSize());

            if (column != null) {
                columnName = column.getFieldName();
                cellLabel.setGravity(column.getAlignmentHeader() | Gravity.CENTER_VERTICAL);
                if(column.getFontNameHeader() != null && column.getFontNameHeader().length() > 0) {
                    cellLabel.setTypeface(SwingFontManager.getFont(column.getFontNameHeader(), getContext()));
                    cellLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, column.getFontSizeHeader());
                }
            }
            cellLabel.setTextColor(tableView.getHeaderTextColor());
            cellLabel.setText(text);

        } else {
            //isSubHeader
            columnName = column.getFieldName();
            // Column is non-null here. A sub-header uses the column's data alignment, not its
            // header alignment, and its text goes through the display mask.
            cellLabel.setGravity(column.getAlignment() | Gravity.CENTER_VERTICAL);

            cellLabel.setTypeface(tableView.getSubHeaderFont());
            cellLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, tableView.getSubHeaderFontSize());
            cellLabel.setTextColor(tableView.getSubHeaderTextColor());

            if (column.getDisplayMask() != null && column.getDisplayMask().length() > 0) {
                text = SwingStringEx.formatString(text, column.getDisplayMask());
            }
            cellLabel.setText(text);
        }
        // The label turns transparent when the matching grid background image exists or the design
        // is Weavy, so the cell background shows through; otherwise it gets the default item
        // color.
        if ((!isSubHeader && tableView.getHeaderBackgroundImage()!=null) || (isSubHeader && tableView.getSubHeaderBackgroundImage() != null)|| uiTheme.isDesignWeavy()) {
            cellLabel.setBackgroundColor(Color.TRANSPARENT);
        } else {
            cellLabel.setBackgroundColor(tableView.getItemDefaultBackgroundColor());
        }
        invalidate();
    }

    public void setCellBackgroundImage(Drawable image) {
        if (image != null) {
            if (image instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) image).getBitmap();
                // A mutable copy wrapped in a new drawable, so the cell does not share the source
                // drawable; other drawable types just clear the background.
                Bitmap bitmapOrig = b.copy(b.getConfig(), true);
                setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bitmapOrig));
            } else {
                setBackgroundDrawable(null);
            }
        } else {
            setBackgroundDrawable(null);
            // Restores the opaque label color that setText may have made transparent.
            cellLabel.setBackgroundColor(tableView.getItemDefaultBackgroundColor());
        }
        invalidate();
    }

    private void initCellLabel() {
        cellLabel = new TextView(getContext());

        FrameLayout.LayoutParams cellLabelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cellLabelParams.setMargins(1, 1, 0, 0);
        cellLabel.setLayoutParams(cellLabelParams);

        cellLabel.setGravity(Gravity.CENTER);
        isRequestMeasure = true;

        borderPaint = new Paint();
        borderPaint.setColor(tableView.getLinesColor());
        borderPaint.setStyle(Paint.Style.STROKE);
        // Width 0 strokes a hairline, one pixel wide whatever the canvas scale.
        borderPaint.setStrokeWidth(0.0f);
        borderPaint.setStrokeCap(Paint.Cap.SQUARE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        isRequestMeasure = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Measuring is deferred to drawing, so it uses the final size from onSizeChanged.
        if (isRequestMeasure) {
            measureAndLayoutLabel();
            isRequestMeasure = false;
        }
        if (cellLabel != null) {
            canvas.save();
            // The label was laid out at 0,0, so the canvas shifts by the padding to place it
            // inside the cell.
            canvas.translate(getPaddingLeft(), getPaddingTop());
            cellLabel.draw(canvas);
            canvas.restore();
        }
    }

    private void measureAndLayoutLabel() {
        if (cellLabel != null) {
            // E.g. a 120x40 cell with padding 4 on every side gives the label exactly 112x32.
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            int width = getWidth() - getPaddingLeft() - getPaddingRight();

            int measureSpecHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            int measureSpecWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

            cellLabel.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            cellLabel.measure(measureSpecWidth, measureSpecHeight);
            cellLabel.layout(0, 0, cellLabel.getMeasuredWidth(), cellLabel.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Lines are drawn unless the design is Weavy and the display hides vertical separators.
        if(!uiTheme.isDesignWeavy() || (uiTheme.isDesignWeavy() && !tableView.getUniSearchDisplay().isHideVerticalSeparators())){
            if (!uiTheme.isDesignWeavy() || (uiTheme.isDesignWeavy() && !tableView.getUniSearchDisplay().isHideVerticalSeparators())) {
                // Non-Weavy: an antialiased path up the left edge and along the top, so
                // neighbouring cells' lines form the grid.
                if (!uiTheme.isDesignWeavy()) {                    Path pathLine = new Path();
                    borderPaint.setAntiAlias(true);
                    // The minus one keeps the stroke inside the bounds, e.g. a height of 40 puts
                    // the bottom point at y 39.
                    pathLine.moveTo(0, getMeasuredHeight() - 1);
                    pathLine.lineTo(0, 0);
                    pathLine.lineTo(getMeasuredWidth() - 1, 0);
                    canvas.drawPath(pathLine, borderPaint);
                } else {
                    // Weavy: only a right-edge separator, without antialiasing, skipped for the
                    // last column so the row has no trailing line.
                    if (!lastColumn) {
                        borderPaint.setAntiAlias(false);
                        Path pathLine = new Path();
                        pathLine.moveTo(getMeasuredWidth() - 1, getMeasuredHeight() - 1);
                        pathLine.lineTo(getMeasuredWidth() - 1, 0);
                        canvas.drawPath(pathLine, borderPaint);
                    }
                }
            }
        }
    }
}
