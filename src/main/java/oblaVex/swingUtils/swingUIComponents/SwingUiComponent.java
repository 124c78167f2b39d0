/*
 * Static factories for a text Button and an ImageButton that share one flat background: the
 * background colour when enabled, and a darkened copy of it while pressed. Each factory builds a
 * StateListDrawable from the colour, sets it with the API-appropriate background call and applies
 * its own size, text or icon settings.
 */
package oblaVex.swingUtils.swingUIComponents;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.widget.Button;
import android.widget.ImageButton;

import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingUiComponent
{	
	
	/**
	 * Same as the full overload, with all-caps text turned on.
	 */
	public static Button generateAsStateListDrawable(Context ctx, int height, int textColor, int backgroundColor, String labelButton)
	{
		return generateAsStateListDrawable(ctx,height,textColor,backgroundColor,labelButton,true);
	}

	public static Button generateAsStateListDrawable(Context ctx, int height, int textColor, int backgroundColor, String labelButton, boolean isAllCaps)
	{
		ColorDrawable pressedColor = new ColorDrawable(backgroundColor);
		// Multiplies the background colour by a fixed filter so the pressed state looks darker
		// than the normal one.
		pressedColor.setColorFilter(0x99C7C7C7, PorterDuff.Mode.MULTIPLY);
		
		StateListDrawable sld = new StateListDrawable(); 
		// A StateListDrawable uses the first entry that matches, so pressed must come before
		// enabled; otherwise a pressed, enabled button would match the enabled entry and never
		// darken. A disabled, unpressed button matches neither entry.
		sld.addState(new int[] { android.R.attr.state_pressed }, pressedColor);
		sld.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(backgroundColor));

		Button button = new Button(ctx);
		button.setHeight(height);
		button.setText(labelButton);
		button.setTextColor(textColor);
		button.setTypeface(SwingFontManager.DEFAULT_REGULAR);
		// The shadow is drawn in the background colour, 2px below the text.
		button.setShadowLayer(1f, 0, 2f, backgroundColor);
		button.setTextSize(SwingConvert.spFontSize(15));
		button.setAllCaps(isAllCaps);		
		// setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			button.setBackgroundDrawable(sld);
		}
		else
		{
			button.setBackground(sld);
		}

		return button;
	}

	public static ImageButton generateAsImageButton(Context ctx, int height, int iconId, int backgroundColor)
	{
		ColorDrawable pressedColor = new ColorDrawable(backgroundColor);
		
		pressedColor.setColorFilter(0x99C7C7C7, PorterDuff.Mode.MULTIPLY);
		
		StateListDrawable sld = new StateListDrawable(); 
		sld.addState(new int[] { android.R.attr.state_pressed }, pressedColor);
		sld.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(backgroundColor));

		ImageButton button = new ImageButton(ctx);
		// Setting both the minimum and maximum height to the same value fixes the image button's
		// height.
		button.setMinimumHeight(height);
		button.setMaxHeight(height);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			button.setBackgroundDrawable(sld);
		}
		else
		{
			button.setBackground(sld);
		}
		button.setImageResource(iconId);
		
		return button;
	}
	
	
}
