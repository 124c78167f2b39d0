package com.android.colorpicker;

import android.content.Context;
import android.view.View;

/**
 * One colour of a picker: a view filled with its colour (see ColorPickerStateDrawable, which also
 * darkens it while pressed). A stroke width of 0 shows it unselected. A click reports its colour to
 * the listener.
 */
public class ColorPickerSwatch extends View implements View.OnClickListener {
  private int mColor;
  private final boolean mShapeFlag;
  private final OnColorSelectedListener mOnColorSelectedListener;

  /**
   * Interface for a callback when a color square is selected.
   */
  public interface OnColorSelectedListener {
    void onColorSelected(int color);
  }

  /**
   * @param shapeFlag passed to ColorPickerStateDrawable as its shape flag
   */
  public ColorPickerSwatch(Context context, int color, boolean shapeFlag, OnColorSelectedListener listener) {
    super(context);
    mShapeFlag = shapeFlag;
    mOnColorSelectedListener = listener;
    setColor(color, 0);
    setOnClickListener(this);
  }

  /**
   * Replaces the colour. A stroke width above 0 draws a white outline of that width (selected).
   */
  public void setColor(int color, int strokeWidth) {
    mColor = color;
    setBackground(new ColorPickerStateDrawable(color, mShapeFlag, strokeWidth));
  }

  @Override
  public void onClick(View v) {
    if (mOnColorSelectedListener != null) {
      mOnColorSelectedListener.onColorSelected(mColor);
    }
  }
}
