package com.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import swingMain.classes.SwingAppliData;

/**
 * Dialog with a grid of colour swatches. The colours are the palette of the application
 * (DivaltoColors) when the palette picker is in use, otherwise a default set. A tap on a swatch
 * keeps its colour, tells the listener and closes the dialog; cancel or any other dismissal keeps
 * no colour (getSelectedColor gives -2). Every dismissal releases a thread blocked in
 * setLockAndWait.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {
  protected static final String KEY_INITIAL_COLOR = "initial_color";
  protected static final String KEY_COLUMNS = "columns";
  protected static final String KEY_SIZE = "size";
  protected static final String KEY_PALETTE_ID = "palette_id";

  /** Value of getSelectedColor while no colour was chosen. */
  public static final int NO_COLOR_SELECTED = -2;

  // Swatch side per unit of size: size 4 gives 48 dp.
  private static final int SWATCH_SIDE_DP_PER_SIZE = 12;
  private static final int SWATCH_MARGIN_DP = 4;
  private static final int SELECTION_STROKE_DP = 4;

  private static final String[] DEFAULT_COLORS = {
      "#000000", "#595959", "#A6A6A6", "#FFFFFF",
      "#C00000", "#FF0000", "#FF9800", "#FFEB3B",
      "#8BC34A", "#00B050", "#009688", "#06A9F4",
      "#0070C0", "#3F51B5", "#7030A0", "#E91E63"
  };

  protected String mInitialColor;
  protected int mColumns;
  protected int mSize;
  protected String mPaletteId;
  protected SwingAppliData mAppliData;
  protected ColorPickerSwatch.OnColorSelectedListener mListener;

  private volatile int mSelectedColor = NO_COLOR_SELECTED;
  // Created with the dialog so that a dismissal before setLockAndWait is not lost.
  private final CountDownLatch mLock = new CountDownLatch(1);

  public static ColorPickerDialog newInstance(String initialColor, int columns, int size, String paletteId, SwingAppliData appliData) {
    ColorPickerDialog dialog = new ColorPickerDialog();
    dialog.initialize(initialColor, columns, size, paletteId, appliData);
    return dialog;
  }

  private void initialize(String initialColor, int columns, int size, String paletteId, SwingAppliData appliData) {
    mAppliData = appliData;
    setArguments(initialColor, columns, size, paletteId);
  }

  public void setArguments(String initialColor, int columns, int size, String paletteId) {
    Bundle args = new Bundle();
    args.putString(KEY_INITIAL_COLOR, initialColor);
    args.putInt(KEY_COLUMNS, columns);
    args.putInt(KEY_SIZE, size);
    args.putString(KEY_PALETTE_ID, paletteId);
    setArguments(args);
  }

  public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
    mListener = listener;
  }

  /**
   * Blocks the calling thread until the dialog is dismissed, whether a colour was chosen or not.
   * Must not be called on the UI thread, which the dialog needs. An interrupt ends the wait early.
   */
  public void setLockAndWait() {
    try {
      mLock.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * The chosen colour (ARGB), or -2 when none was chosen.
   */
  public int getSelectedColor() {
    return mSelectedColor;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      mInitialColor = getArguments().getString(KEY_INITIAL_COLOR);
      mColumns = getArguments().getInt(KEY_COLUMNS);
      mSize = getArguments().getInt(KEY_SIZE);
      mPaletteId = getArguments().getString(KEY_PALETTE_ID);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Context context = getActivity();
    int columns = Math.max(1, mColumns);
    int swatchSide = SwingConvert.dpValueOf(Math.max(1, mSize) * SWATCH_SIDE_DP_PER_SIZE, context);
    int margin = SwingConvert.dpValueOf(SWATCH_MARGIN_DP, context);
    int selectionStroke = SwingConvert.dpValueOf(SELECTION_STROKE_DP, context);
    Integer initialColor = getInitialColor();

    TableLayout table = new TableLayout(context);
    table.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
    TableRow row = null;
    ArrayList<Integer> colors = getColors();
    for (int position = 0; position < colors.size(); position++) {
      if (position % columns == 0) {
        row = new TableRow(context);
        table.addView(row);
      }
      int color = colors.get(position);
      ColorPickerSwatch swatch = new ColorPickerSwatch(context, color, false, this);
      if (initialColor != null && initialColor == color) {
        swatch.setColor(color, selectionStroke);
      }
      TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSide, swatchSide);
      params.setMargins(margin, margin, margin, margin);
      row.addView(swatch, params);
    }
    ScrollView scrollView = new ScrollView(context);
    scrollView.addView(table);

    return new AlertDialog.Builder(context)
        .setView(scrollView)
        .setNegativeButton(SwingLanguage.getInstance().getTextWithKey("App_Cancel", SwingLanguageKeys.App_Cancel), (dialog, which) -> {

        })
        .create();
  }

  /**
   * The palette colours that have a valid value, in palette order, when the palette picker is in
   * use for this palette id; the default colours otherwise.
   */
  private ArrayList<Integer> getColors() {
    ArrayList<Integer> colors = new ArrayList<>();
    DivaltoColors divaltoColors = SwingMobileApplication.getDivaltoColors();
    if (divaltoColors != null && divaltoColors.getUsePaletteColorPicker(mPaletteId)) {
      for (DivaltoColor divaltoColor : divaltoColors.getColors()) {
        if (divaltoColor.getColor() != null) {
          colors.add(divaltoColor.getColor());
        }
      }
    } else {
      for (String color : DEFAULT_COLORS) {
        colors.add(Color.parseColor(color));
      }
    }
    return colors;
  }

  /**
   * The initial colour as hex, or else as a palette colour name; null when it is neither (then no
   * swatch is shown selected).
   */
  private Integer getInitialColor() {
    if (mInitialColor == null || mInitialColor.length() == 0) return null;
    Integer color = SwingConvert.stringToUIColor(mInitialColor);
    if (color == null && SwingMobileApplication.getDivaltoColors() != null) {
      color = SwingMobileApplication.getDivaltoColors().getColor(mInitialColor);
    }
    return color;
  }

  @Override
  public void onColorSelected(int color) {
    mSelectedColor = color;
    if (mListener != null) {
      mListener.onColorSelected(color);
    }
    dismiss();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    mLock.countDown();
  }
}
