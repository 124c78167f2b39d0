/*
 * Wraps the bitmap that SwingUITheme loads for an icon code, so the icon cache holds one object
 * per code.
 */
package oblaVex.swingUITheme;

import android.graphics.Bitmap;

public class SwingIconItem
{
	private Bitmap iconOn;
	private Bitmap iconOff;

	public SwingIconItem(Bitmap iconOn) {
		super();
		this.iconOn = iconOn;
	}

	public Bitmap getIconOn() {
		return iconOn;
	}

	public Bitmap getIconOff() {
		return iconOff;
	}

}
