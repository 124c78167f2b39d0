/*
 * Vertical Android layout that builds the grid's column header strip: one horizontal row of header
 * cells and, optionally, a second row of sub-header cells that show a per-column aggregate.
 * initHeaders and then initSubHeaders create the cells for an inclusive range of absolute column
 * indices. Widths and heights come from the owning table view, and labels come from the display's
 * column definitions. reloadSubHeader later fills the sub-header texts from the table's visible
 * and folded rows. The resize methods copy the table view's current column widths back into the
 * cells, and dispatchDraw draws the border lines on top of the children.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayColumnDefinition;
import oblaVex.swingUtils.SwingConvert;

public class SwingUniSearchTableGridHeader extends LinearLayout {

    /**
     * Chooses how an absolute column index maps to a position in headers and subHeaders;
     * resizeHeader and resizeAllHeader both rely on it.
     */
    private boolean fixedColumns;
    private SwingUniSearchTableViewGrid tableView;
    private SwingUniSearchDisplay uniSearchDisplay;
    private SwingUITheme uiTheme;
    private SwingTranslator translator;
    /**
     * Position 0 holds the cell for firstColumnIndex, so list position equals column index minus
     * firstColumnIndex; subHeaders uses the same layout.
     */
    private ArrayList<SwingUniSearchTableGridHeaderCell> headers = new ArrayList<SwingUniSearchTableGridHeaderCell>();
    private ArrayList<SwingUniSearchTableGridHeaderCell> subHeaders = new ArrayList<SwingUniSearchTableGridHeaderCell>();

    private Paint borderPaint;

    private View.OnClickListener headerClicklistener;
    /**
     * These bounds are overwritten by each init call, and reloadSubHeader iterates over them.
     */
    private int firstColumnIndex;
    private int lastColumnIndex;




    public SwingUniSearchTableGridHeader(Context context, SwingUniSearchTableViewGrid tableView, boolean fixedColumns, SwingUniSearchDisplay uniSearchDisplay, SwingUITheme theme, SwingTranslator translator) {
        super(context);

        this.tableView = tableView;
        this.fixedColumns = fixedColumns;
        this.uniSearchDisplay = uniSearchDisplay;
        this.uiTheme = theme;
        this.translator = translator;

        // Stroke width 0 draws a hairline one pixel wide. Anti-aliasing is off so these
        // single-pixel borders are not blurred across two pixels.
        this.borderPaint = new Paint();
        this.borderPaint.setAntiAlias(false);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(0);
        this.borderPaint.setStrokeCap(Paint.Cap.SQUARE);
        this.borderPaint.setPathEffect(null);

        this.setPadding(0,0,1,0);
        // Vertical orientation stacks the rows in the order they are added: calling initHeaders
        // before initSubHeaders puts headers on top. dispatchDraw assumes that order when it draws
        // the separator at getHeaderHeight() - 1.
        this.setOrientation(LinearLayout.VERTICAL);
    }



    public ArrayList<SwingUniSearchTableGridHeaderCell> getHeaders() {
        return this.headers;
    }

    /**
     * The listener is read only when cells are created, so it must be set before initHeaders and
     * initSubHeaders; changing it later does not affect cells that already exist.
     */
    public void setHeaderClickListener(View.OnClickListener headerClickListener) {
        this.headerClicklistener = headerClickListener;
    }

    // ************************************************************************
    // Mise en place de la ligne des entêtes.
    // ************************************************************************
    public void initHeaders(SwingAppliData appliData, int firstColumnIndex, int lastColumnIndex) {
        this.firstColumnIndex = firstColumnIndex;
        this.lastColumnIndex = lastColumnIndex;

        LinearLayout headerLine = new LinearLayout(getContext());
        LayoutParams paramHeaderLine = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        headerLine.setLayoutParams(paramHeaderLine);
        headerLine.setOrientation(HORIZONTAL);

        // Only the list is cleared; a row view added by an earlier call stays in this layout, so a
        // second call adds another row below it.
        headers.clear();

        // 5 dp is converted to pixels once and applied to all four sides of every cell.
        int padding = SwingConvert.dpValueOf(5, getContext());
        for (int i = firstColumnIndex;i <= lastColumnIndex;i++) {
            SwingUniSearchTableGridHeaderCell header = new SwingUniSearchTableGridHeaderCell(
                    getContext(),
                    tableView,
                    uiTheme,
                    i == lastColumnIndex
            );
            // The width comes from the table view by absolute column index, so header cells line
            // up with the data columns; the height is the shared header height.
            LinearLayout.LayoutParams param = new LayoutParams(
                    tableView.getColumnWidth(i),
                    tableView.getHeaderHeight()
            );
            header.setLayoutParams(param);
            header.setPadding(padding, padding, padding, padding);
            header.setOnClickListener(headerClicklistener);
            // The weavy design shows a transparent header; the other designs use the table view's
            // header background image.
            if (uiTheme.isDesignWeavy()) {
                header.setBackgroundColor(Color.TRANSPARENT);
            }
            else {
                header.setCellBackgroundImage(tableView.getHeaderBackgroundImage());
            }

            header.setColumnIndex(i);

            // Column definitions are looked up by absolute index, so the range passed in must lie
            // inside the definitions list.
            SwingUniSearchDisplayColumnDefinition col = uniSearchDisplay.getColumnDefinitions().get(i);
            header.setWidthCell(col.getColumnWidth());
            String text;
            // Label selection: a non-empty language key is resolved through SwingLanguage, and
            // extended columns also pass the column name. With no key, the column name goes
            // through the translator.
            if (col.getLanguageKey() != null && !col.getLanguageKey().isEmpty()) {
                if (col.isExtended()) {
                    text = SwingLanguage.getInstance().getTextWithKey(col.getLanguageKey(), col.getColumnName());
                }
                else {
                    text = SwingLanguage.getInstance().getTextWithKey(col.getLanguageKey());
                }
            }
            else {
                text = translator.getTranslatedString(col.getColumnName());
            }

            header.setText(text, false, col);

            headers.add(header);

            headerLine.addView(header);
        }

        addView(headerLine);


    }

    /**
     * This overwrites the range set by initHeaders. It must be given the same range, because
     * reloadSubHeader reads subHeaders at i - firstColumnIndex and the resize methods use the same
     * positions in both lists.
     */
    public void initSubHeaders(int firstColumnIndex, int lastColumnIndex) {
        this.firstColumnIndex = firstColumnIndex;
        this.lastColumnIndex = lastColumnIndex;

        LinearLayout subHeaderLine = new LinearLayout(getContext());
        LayoutParams paramSubHeaderLine = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        subHeaderLine.setLayoutParams(paramSubHeaderLine);
        subHeaderLine.setOrientation(HORIZONTAL);

        subHeaders.clear();

        int padding = SwingConvert.dpValueOf(5, getContext());
        for (int i = firstColumnIndex;i <= lastColumnIndex;i++) {
            SwingUniSearchTableGridHeaderCell subHeader = new SwingUniSearchTableGridHeaderCell(
                    getContext(),
                    tableView,
                    uiTheme,
                    i == lastColumnIndex
            );
            LinearLayout.LayoutParams param = new LayoutParams(
                    tableView.getColumnWidth(i),
                    tableView.getSubHeaderHeight()
            );
            subHeader.setLayoutParams(param);
            subHeader.setPadding(padding, padding, padding, padding);
            subHeader.setOnClickListener(headerClicklistener);
            // Unlike header cells, sub-headers always get the background image, even in the weavy
            // design.
            subHeader.setCellBackgroundImage(tableView.getSubHeaderBackgroundImage());

            subHeader.setColumnIndex(i);

            // Sub-headers start blank with no column definition until reloadSubHeader fills them.
            subHeader.setText("", true, null);

            subHeaders.add(subHeader);

            subHeaderLine.addView(subHeader);
        }

        addView(subHeaderLine);
    }



    /**
     * initSubHeaders must have run first, or subHeaders.get fails. Each aggregate covers both the
     * table's rows and the rows held in getFoldedRows, so folding a group does not change the
     * totals. Rows of type SwingUniSearchTableGridDataRow are skipped in every branch, so only
     * plain data rows are counted.
     */
    public void reloadSubHeader() throws Exception {
        for (int i = firstColumnIndex;i <= lastColumnIndex;i++) {
            SwingUniSearchDisplayColumnDefinition col = uniSearchDisplay.getColumnDefinitions().get(i);

            // Example: with the range 3..5, column 4 reads subHeaders position 1.
            SwingUniSearchTableGridHeaderCell subheader = subHeaders.get(i-firstColumnIndex);
            String text = "";

            // When the table is missing or the field name is not a column, the sub-header is
            // blanked. When the field is valid but no aggregation is set, the cell keeps whatever
            // text it had before.
            if (tableView.getDataTable() != null && col.getFieldName() != null && tableView.getDataTable().columns.columnNameIsValid(col.getFieldName())) {
                if (!col.getAggregation().isEmpty()) {
                    boolean first = true;
                    double addValue = 0;
                    int nb = 0;
                    // Aggregation names are matched exactly and are case-sensitive. Any other name
                    // leaves first true, so the cell shows an empty string.
                    if (col.getAggregation().contentEquals("SUM")) {
                        addValue = 0;
                        for (SwingDataRow row : tableView.getDataTable().rows) {
                            if (row instanceof SwingUniSearchTableGridDataRow) continue;

                            // A missing or non-numeric value counts as 0, through the default
                            // passed to fieldValueAsDoubleByName.
                            addValue += row.fieldValueAsDoubleByName(col.getFieldName(), 0);
                        }


                        for (ArrayList<SwingDataRow> rows : tableView.getFoldedRows().values()) {
                            for (SwingDataRow row : rows) {
                                if (row instanceof SwingUniSearchTableGridDataRow) continue;

                                addValue += row.fieldValueAsDoubleByName(col.getFieldName(), 0);
                            }
                        }

                        // La somme est affichée même sans ligne.
                        first = false;
                    } else if (col.getAggregation().contentEquals("AVG")) {
                        // Example: values 2, 4 and 9 give 15 / 3 = 5. With no rows, nb stays 0,
                        // the division is skipped and first stays true, so the cell is blank
                        // rather than showing 0.
                        addValue = 0;
                        nb = 0;
                        for (SwingDataRow row : tableView.getDataTable().rows) {
                            if (row instanceof SwingUniSearchTableGridDataRow) continue;

                            first = false;
                            addValue += row.fieldValueAsDoubleByName(col.getFieldName(), 0);
                            ++nb;
                        }


                        for (ArrayList<SwingDataRow> rows : tableView.getFoldedRows().values()) {
                            for (SwingDataRow row : rows) {
                                if (row instanceof SwingUniSearchTableGridDataRow) continue;

                                first = false;
                                addValue += row.fieldValueAsDoubleByName(col.getFieldName(), 0);
                                ++nb;
                            }
                        }

                        if (nb != 0) {
                            addValue = addValue / (double) nb;
                        }
                    } else if (col.getAggregation().contentEquals("MIN")) {
                        first = true;
                        // Starts at Long.MAX_VALUE as a double so the first row's value always
                        // replaces it. With no rows, first stays true and this starting value is
                        // never displayed.
                        addValue = Long.MAX_VALUE;

                        for (SwingDataRow row : tableView.getDataTable().rows) {
                            if (row instanceof SwingUniSearchTableGridDataRow) continue;

                            first = false;
                            double val = row.fieldValueAsDoubleByName(col.getFieldName(), 0);
                            if (val < addValue) {
                                addValue = val;
                            }
                        }

                        for (ArrayList<SwingDataRow> rows : tableView.getFoldedRows().values()) {
                            for (SwingDataRow row : rows) {
                                if (row instanceof SwingUniSearchTableGridDataRow) continue;

                                first = false;
                                double val = row.fieldValueAsDoubleByName(col.getFieldName(), 0);
                                if (val < addValue) {
                                    addValue = val;
                                }
                            }
                        }

                    } else if (col.getAggregation().contentEquals("MAX")) {
                        first = true;
                        // The mirror of MIN: starts at -Long.MAX_VALUE so the first row's value
                        // always wins.
                        addValue = -Long.MAX_VALUE;

                        for (SwingDataRow row : tableView.getDataTable().rows) {
                            if (row instanceof SwingUniSearchTableGridDataRow) continue;

                            first = false;
                            double val = row.fieldValueAsDoubleByName(col.getFieldName(), 0);
                            if (val > addValue) {
                                addValue = val;
                            }
                        }

                        for (ArrayList<SwingDataRow> rows : tableView.getFoldedRows().values()) {
                            for (SwingDataRow row : rows) {
                                if (row instanceof SwingUniSearchTableGridDataRow) continue;

                                first = false;
                                double val = row.fieldValueAsDoubleByName(col.getFieldName(), 0);
                                if (val > addValue) {
                                    addValue = val;
                                }
                            }
                        }
                    } else if (col.getAggregation().contentEquals("COUNT")) {
                        // COUNT ignores the field's value and adds one per data row, starting from
                        // the addValue of 0.
                        for (SwingDataRow row : tableView.getDataTable().rows) {
                            if (row instanceof SwingUniSearchTableGridDataRow) continue;

                            first = false;
                            ++addValue;
                        }

                        for (ArrayList<SwingDataRow> rows : tableView.getFoldedRows().values()) {
                            for (SwingDataRow row : rows) {
                                if (row instanceof SwingUniSearchTableGridDataRow) continue;

                                first = false;
                                ++addValue;
                            }
                        }
                    }

                    // first is false whenever at least one data row was seen, and always for SUM,
                    // which shows 0 even with no rows.
                    text = first ? "" : SwingConvert.doubleToString(addValue);

                    subheader.setText(text, true, col);
                }
            }
            else {
                subheader.setText("", true, null);
            }
        }
    }

    // ************************************************************************
    // Redimensionnement des tailles des colonnes dûes aux entêtes.
    // ************************************************************************
    public void resizeHeader(int column) {
        // column is an absolute index. In the fixed header, list position equals column, which
        // matches only when the fixed range starts at 0. In the scrolling header, the fixed column
        // count is subtracted: for example, with 2 fixed columns, column 5 is at position 3.
        SwingUniSearchTableGridHeaderCell header = headers.get(fixedColumns ? column : column - tableView.getFixedColumnsCount());
        LinearLayout.LayoutParams headerparam = (LinearLayout.LayoutParams)header.getLayoutParams();
        headerparam.width = tableView.getColumnWidth(column);
        header.setLayoutParams(headerparam);

        // Sub-headers exist only when initSubHeaders was called, so their width is updated only in
        // that case.
        if (!subHeaders.isEmpty()) {
            SwingUniSearchTableGridHeaderCell subHeader = subHeaders.get(fixedColumns ? column : column - tableView.getFixedColumnsCount());
            LinearLayout.LayoutParams subheaderparam = (LinearLayout.LayoutParams)subHeader.getLayoutParams();
            subheaderparam.width = tableView.getColumnWidth(column);
            subHeader.setLayoutParams(subheaderparam);
        }


    }

    public void resizeAllHeader() {
        for (SwingUniSearchTableGridHeaderCell header : headers) {
            // indexOf finds the list position, and the fixed count is then added back to get the
            // absolute column, the reverse of the mapping in resizeHeader.
            int column = headers.indexOf(header);

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)header.getLayoutParams();
            param.width = tableView.getColumnWidth(fixedColumns ? column : column + tableView.getFixedColumnsCount());
            header.setLayoutParams(param);

            if (!subHeaders.isEmpty()) {
                SwingUniSearchTableGridHeaderCell subHeader = subHeaders.get(column);
                LinearLayout.LayoutParams paramSubHeader = (LinearLayout.LayoutParams)subHeader.getLayoutParams();
                paramSubHeader.width = tableView.getColumnWidth(fixedColumns ? column : column + tableView.getFixedColumnsCount());
                subHeader.setLayoutParams(paramSubHeader);
            }
        }
    }

    // ************************************************************************
    // Dessin des lignes de séparation.
    // ************************************************************************

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first so the border lines end up painted over the header cells.
        super.dispatchDraw(canvas);

        // The colour is read again on every draw so changes to the table's line colour show up
        // without rebuilding the paint.
        borderPaint.setColor(tableView.getLinesColor());


        // This works out to: draw unless the weavy design hides vertical separators. Edges sit at
        // width - 1 and height - 1 so the one-pixel line stays inside the view's bounds.
        if (!uiTheme.isDesignWeavy() || (uiTheme.isDesignWeavy() && !tableView.getUniSearchDisplay().isHideVerticalSeparators())) {
            // Bas.
            Path borderPath = new Path();
            borderPath.moveTo(0, getMeasuredHeight() - 1);
            borderPath.lineTo(getMeasuredWidth() - 1, getMeasuredHeight() - 1);

            // Droite.
            borderPath.lineTo(getMeasuredWidth() - 1, 0);

            // Gauche.
            if (uiTheme.isDesignWeavy() && !tableView.getUniSearchDisplay().isHideVerticalSeparators()) {
                // Only the weavy design adds the top and left edges, which closes a full
                // rectangle.
                borderPath.lineTo(0, 0);
                borderPath.lineTo(0, getMeasuredHeight() - 1);
            }

            canvas.drawPath(borderPath, borderPaint);

            // Line between the header row and the sub-header row, drawn on the last pixel of the
            // header height and only outside the weavy design.
            if (!subHeaders.isEmpty() && !uiTheme.isDesignWeavy()) {
                canvas.drawLine(0, tableView.getHeaderHeight() - 1, getMeasuredWidth(), tableView.getHeaderHeight() - 1, borderPaint);
            }
        }
    }

}
