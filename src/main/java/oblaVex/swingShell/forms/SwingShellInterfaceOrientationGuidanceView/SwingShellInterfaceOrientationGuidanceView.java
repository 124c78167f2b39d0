/*
 * Builds a black overlay, sized by the layout params the caller passes in, with a screen rotation
 * image in the center and the given text centered below it. Both children wrap their content, so
 * the label is only as wide as its text.
 */
package oblaVex.swingShell.forms.SwingShellInterfaceOrientationGuidanceView;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

public class SwingShellInterfaceOrientationGuidanceView extends RelativeLayout
{
    public SwingShellInterfaceOrientationGuidanceView(RelativeLayout.LayoutParams params, String text, Context context)
    {
        super(context);

        setLayoutParams(params);

        setBackgroundColor(Color.BLACK);

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.screenrotation) );
        // The image needs this id because the label's BELOW rule refers to it.
        imageView.setId(R.id.swingshellinterfaceorientationguidanceview_img);

        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setText(text);
        label.setId(R.id.swingshellinterfaceorientationguidanceview_label);

        RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imgLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Without the BELOW rule, the label would sit at the top of the overlay instead of under
        // the image.
        labelLayoutParams.addRule(RelativeLayout.BELOW, R.id.swingshellinterfaceorientationguidanceview_img);

        imageView.setLayoutParams(imgLayoutParams);
        label.setLayoutParams(labelLayoutParams);

        addView(imageView);
        addView(label);
    }
}
