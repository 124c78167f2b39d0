package telroRo.swingTreeView.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Thin horizontal line (1dp, light grey) under each row of the tree. The line is set here, so it
 * does not depend on the listDivider of the activity theme.
 */
public class SwingTreeDividerItemDecoration extends DividerItemDecoration {

    public SwingTreeDividerItemDecoration(Context context) {
        super(context, VERTICAL);

        GradientDrawable divider = new GradientDrawable();
        divider.setShape(GradientDrawable.RECTANGLE);
        divider.setColor(Color.rgb(220, 220, 220));
        divider.setSize(1, Math.max(1, Math.round(context.getResources().getDisplayMetrics().density)));
        setDrawable(divider);
    }

}
