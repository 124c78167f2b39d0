/*
 * A black overlay that shows a centred waiting image with a white message below it. The caller
 * supplies the layout params that set its area. It consumes every touch so views behind it cannot
 * react.
 */
package telroRo.swingBarcodeScanner.forms;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

public class SwingBarcodeScannerNfcMessageView extends RelativeLayout
{
    public SwingBarcodeScannerNfcMessageView(RelativeLayout.LayoutParams params, String message,
            Context context)
    {
        super(context);
        this.setLayoutParams(params);
        this.setBackgroundColor(Color.BLACK);
        ImageView image = new ImageView(context);
        image.setImageDrawable(context.getResources().getDrawable(R.drawable.waitnfc));
        // The image is centred in the parent; this id lets the label be placed below it.
        image.setId(R.id.swingbarcodescannernfcmessageview_img);
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setText(message);
        label.setId(R.id.swingbarcodescannernfcmessageview_label);
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The label is centred horizontally and anchored under the image through the image's id.
        labelParams.addRule(RelativeLayout.BELOW, R.id.swingbarcodescannernfcmessageview_img);
        image.setLayoutParams(imageParams);
        label.setLayoutParams(labelParams);
        this.addView(image);
        this.addView(label);
    }
    
    /**
     * Returning true consumes every touch so nothing behind the overlay receives it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        //DO NOTHING CONSUME THE EVENT
        return true;
    }
}
