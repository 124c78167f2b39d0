/*
 * Draws a filled oval or rectangle swatch of one color that darkens while pressed or focused. The
 * constructor keeps the base color in mColor, and onStateChange always recolors from that stored
 * value, so repeated state changes never stack the darkening.
 */
package com.android.colorpicker;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import oblaVex.swingUtils.SwingConvert;

public class ColorPickerStateDrawable extends GradientDrawable {
  private static final float PRESSED_STATE_MULTIPLIER = 0.7f;
  private int mColor;

  public ColorPickerStateDrawable(int color, boolean shapeCircle, int strokedWidth) {
    setShape(shapeCircle ? OVAL : RECTANGLE);
    setColor(color);
    if(strokedWidth > 0)
      setStroke(strokedWidth, Color.WHITE);
    else if(color == Color.WHITE) {
      // A white swatch without a requested stroke still gets a 4-pixel outline, in a fixed color
      // parsed from a string.
      setStroke(4, SwingConvert.stringToUIColor("#C8C7CC").intValue());
    }
    mColor = color;
  }

  @Override
  protected boolean onStateChange(int[] states) {
    boolean pressedOrFocused = false;
    for(int state : states) {
      if(state == android.R.attr.state_pressed || state == android.R.attr.state_focused) {
        pressedOrFocused = true;
        break;
      }
    }
    if(pressedOrFocused) {
      setColor(getPressedColor(mColor));
    } else {
      setColor(mColor);
    }
    return super.onStateChange(states);
  }

  private static int getPressedColor(int color) {
    float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    // Only the HSV value is scaled: a value of 1.0 becomes 0.7, while hue and saturation stay
    // unchanged.
    hsv[2] *= PRESSED_STATE_MULTIPLIER;
    return Color.HSVToColor(hsv);
  }

  @Override
  public boolean isStateful() {
    // Returning true makes the framework pass state changes to onStateChange.
    return true;
  }
}
