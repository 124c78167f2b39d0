/*
 * Abstract RelativeLayout base through which SwingImageEditor drives its V4 or V5 editor
 * interchangeably. The control sets the listener, pen, toolbox and camera options, then calls
 * show. After the listener's editingDone, it reads back the original and edited bitmaps.
 */
package telroRo.swingImageEditor.forms;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

public abstract class SwingImageEditorView extends RelativeLayout {

	public SwingImageEditorView(Context context) {
		super(context);
	}

	public abstract void show();

	public abstract void setCameraEnabled(boolean enable);

	public abstract void setNewImage(Bitmap newImage);

	public abstract void setListener(SwingImageEditorListener listener);

	public abstract Bitmap getOriginalImage();

	public abstract Bitmap getImageFromSurfaceView();

	public abstract void setPenColor(Integer penColor);

	public abstract void setPenSize(float size);

	/**
	 * Receives the configured pen size from the control, while setPenSize receives the fixed
	 * default of 32.
	 */
	public abstract void setPenColorSize(float size);

	public abstract void setToolboxOpened(boolean opened);
}
