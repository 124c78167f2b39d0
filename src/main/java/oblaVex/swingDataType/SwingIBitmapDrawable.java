/*
 * Lets an object expose an Android Bitmap through one getter.
 */
package oblaVex.swingDataType;

import android.graphics.Bitmap;

public interface SwingIBitmapDrawable {
    Bitmap getBitmap();
}
