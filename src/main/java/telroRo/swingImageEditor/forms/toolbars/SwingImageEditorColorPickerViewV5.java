/*
 * A transparent full-screen overlay holding a popup with a grid of color swatches and, below it, a
 * row of pen-size buttons or a row of text-size buttons. The constructor lays out the palette nine
 * colors per row, computes the popup size from dp values and builds both size rows. show places
 * the popup relative to a point, picks which size row is visible, marks the current color and
 * makes the overlay visible. Swatch taps come back through onColorSelected, which re-marks the
 * selection and forwards the color. Size buttons map their view id to a fixed size sent through
 * sizeHasChanged. The listener is called without a null check, so setListener must run before any
 * tap.
 */
package telroRo.swingImageEditor.forms.toolbars;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.colorpicker.ColorPickerSwatch;
import com.elratix.swingmobilelib.R;

import telroRo.swingImageEditor.forms.SwingImageEditorViewV5;

import oblaVex.swingUtils.SwingConvert;

public class SwingImageEditorColorPickerViewV5 extends RelativeLayout implements ColorPickerSwatch.OnColorSelectedListener {
    /**
     * Swatches per palette row; selectColor relies on it to map a color index back to a row and a
     * column.
     */
    private int nbColumns = 9;
    /**
     * Used only for the popup height; the palette itself gets as many rows as the colors need.
     */
    private int nbRows = 3;

    private int[] colors;

    private TableLayout palette;
    private LinearLayout penLayout, textLayout;
    private RelativeLayout popup;

    private SwingImageEditorPenSettingsListener listener;

    private int containerMargin;
    private int mSwatchLength;
    private int popupWidth, popupHeight, penSize, penMargin;
    private int selectionStroke;

    public SwingImageEditorColorPickerViewV5(Context context, int[] colors) {
        super(context);

        this.colors = colors;

        containerMargin = SwingConvert.dpValueOf(8, getContext());
        penSize = SwingConvert.dpValueOf(34, getContext());
        penMargin = SwingConvert.dpValueOf(14, getContext());
        mSwatchLength = SwingConvert.dpValueOf(34, getContext());
        selectionStroke = SwingConvert.dpValueOf(2, getContext());

        // A click that this overlay handles itself hides it.
        this.setOnClickListener(v -> closeRequest());
        this.setBackgroundColor(Color.TRANSPARENT);

        // With an 8 dp margin and 34 dp swatches this is 2*8 + 9*34 = 322 dp.
        popupWidth = containerMargin*2 + nbColumns * mSwatchLength;
        // 8 + 3*34 + 34 + 2*14 = 172 dp. The popup height is WRAP_CONTENT, so this value only
        // feeds the vertical placement in show.
        popupHeight = containerMargin + nbRows * mSwatchLength + penSize + 2 * penMargin;

        popup = new RelativeLayout(context);
        popup.setLayoutParams(new LayoutParams(popupWidth, LayoutParams.WRAP_CONTENT));
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_border_5));

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // No bottom margin; the vertical margins on the size buttons space the bottom of the
        // popup.
        lllp.setMargins(containerMargin,containerMargin,containerMargin, 0);
        ll.setLayoutParams(lllp);

        palette = new TableLayout(context);

        TableRow row = createTableRow();
        int currentcount = 0;
        // With 20 colors the rows hold 9, 9 and 2 swatches.
        for (int color : colors){
            row.addView(createColorSwatch(color));
            currentcount++;
            // Check if we need a new row now.
            if (currentcount == nbColumns) {
                // A full row joins the table here; a last partial row joins after the loop.
                currentcount = 0;
                palette.addView(row);
                row = createTableRow();
            }
        }
        if (currentcount > 0) {
            palette.addView(row);
        }

        penLayout = createPenLayout(context);

        // Added largest first. The id, not the order, decides the size that btPenDidClick sends.
        createPenButton(context, SwingImageEditorViewV5.BottomBarColorSizeEnum.Large, ID_LARGE, false, penLayout);
        createPenButton(context, SwingImageEditorViewV5.BottomBarColorSizeEnum.Medium, ID_MEDIUM, false, penLayout);
        createPenButton(context, SwingImageEditorViewV5.BottomBarColorSizeEnum.Small, ID_SMALL, false, penLayout);
        createPenButton(context, SwingImageEditorViewV5.BottomBarColorSizeEnum.Tiny, ID_TINY, false, penLayout);

        textLayout = createPenLayout(context);
        textLayout.setVisibility(View.GONE);
        // The text row has no Large button, so it offers only the sizes 24, 16 and 8.
        createPenButton(context, SwingImageEditorViewV5.BottomBarColorSizeEnum.Medium, ID_MEDIUM, true, textLayout);
        createPenButton(context, SwingImageEditorViewV5.BottomBarColorSizeEnum.Small, ID_SMALL, true, textLayout);
        createPenButton(context, SwingImageEditorViewV5.BottomBarColorSizeEnum.Tiny, ID_TINY, true, textLayout);

        ll.addView(palette);
        ll.addView(penLayout);
        ll.addView(textLayout);

        popup.addView(ll);
        this.addView(popup);
    }

    private LinearLayout createPenLayout(Context context){
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setBackgroundColor(Color.TRANSPARENT);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Zero-size spacer with weight 1, added before the buttons so that it takes the spare
        // width and pushes them toward the end of the row.
        View v = new View(context);
        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(0, 0);
        vParams.weight = 1.0f;
        v.setLayoutParams(vParams);
        ll.addView(v);

        return ll;
    }

    private void createPenButton(Context context, SwingImageEditorViewV5.BottomBarColorSizeEnum size, int id, boolean isText, LinearLayout parent){
        // Every size button starts in the same fixed dark color; the buttons differ only in size
        // and text mode.
        SwingImageEditorColorButton bt = new SwingImageEditorColorButton(context, size, Color.parseColor("#2F3B46"), isText);
        // btPenDidClick switches on this id to choose the size.
        bt.setId(id);
        bt.setOnClickListener(v -> btPenDidClick(v));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(penSize, penSize);
        params.setMargins(penMargin * 2, penMargin, 0, penMargin);
        bt.setLayoutParams(params);
        parent.addView(bt);
    }

    public void show(float x, float y, int color, boolean allowsFonts){
        // Places the popup to the left of and above (x, y). For example, if 8 dp is 8 px, x = 1000
        // with popupWidth 322 gives a left edge at 686.
        popup.setX(x  - popupWidth + SwingConvert.dpValueOf(8, getContext()));
        popup.setY(y - popupHeight - SwingConvert.dpValueOf(8, getContext()));

        // allowsFonts shows the text-size row in place of the pen-size row, so exactly one of the
        // two is visible.
        penLayout.setVisibility(allowsFonts ? View.GONE : View.VISIBLE);
        textLayout.setVisibility(allowsFonts ? View.VISIBLE : View.GONE);

        // The selection is marked before the overlay becomes visible, so the popup opens with the
        // current color already stroked.
        selectColor(color);

        setVisibility(View.VISIBLE);
    }

    private void selectColor(int color){
        // Index to cell follows the nine-per-row layout, so index 10 is row 1, column 1. Every
        // swatch equal to the color gets selectionStroke and all others get 0, so duplicate colors
        // are all marked.
        for (int position = 0; position < colors.length; position++) {
            int column = position % nbColumns;
            int row = position / nbColumns;

            TableRow tableRow = (TableRow) palette.getChildAt(row);
            ColorPickerSwatch colorPickerSwatch = null;
            // getChildAt returns null past the last child, so a missing row or cell is skipped.
            if (tableRow != null) {
                colorPickerSwatch = (ColorPickerSwatch) tableRow.getChildAt(column);
            }

            if (colorPickerSwatch != null){
                colorPickerSwatch.setColor(this.colors[position], this.colors[position] == color ? selectionStroke : 0);
            }
        }
    }

    private void closeRequest(){
        setVisibility(View.GONE);
    }

    public void setListener(SwingImageEditorPenSettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Creates a new table row, setting the proper layout
     */
    private TableRow createTableRow() {
        TableRow row = new TableRow(getContext());
        row.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Creates a new color button (or swatch) with the desired color
     * @param color
     */
    private ColorPickerSwatch createColorSwatch(int color) {
        // Passing this as the listener routes swatch taps to onColorSelected.
        ColorPickerSwatch view = new ColorPickerSwatch(getContext(), color, true, this);
        view.setLayoutParams(new TableRow.LayoutParams(mSwatchLength, mSwatchLength));
        return view;
    }

    private void btPenDidClick(View view){
        //the calling object might have to do what it needs to do with the new size value
        switch (view.getId()){
            case ID_SMALL:
                listener.sizeHasChanged(16f);
                break;
            case ID_TINY:
                listener.sizeHasChanged(8f);
                break;
            case ID_MEDIUM:
                listener.sizeHasChanged(24f);
                break;
            case ID_LARGE:
                listener.sizeHasChanged(32f);
                break;
        }
    }

    private final static int ID_SMALL = 2;
    private final static int ID_TINY = 1;
    private final static int ID_MEDIUM = 3;
    private final static int ID_LARGE = 4;

    @Override
    public void onColorSelected(final int color) {
        // Re-marks the swatch before notifying; the popup stays visible, since nothing here closes
        // it.
        selectColor(color);
        //the calling object might have to do what it needs to do with the new color value
        listener.colorHasChanged(color);
    }
}
