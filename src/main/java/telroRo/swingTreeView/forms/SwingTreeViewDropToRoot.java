/*
 * Shows the "drop to root" panel that SwingTreeView places at the top right of the tree. It
 * inflates its layout, sets the icon font and translated label, and keeps two border drawables for
 * the drag state.
 */
package telroRo.swingTreeView.forms;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingTreeViewDropToRoot extends LinearLayout {

    FrameLayout container;
    Drawable dotted;
    Drawable dotted_grey;

    public SwingTreeViewDropToRoot(Context context) {
        super(context);
        init(context);
    }

    public SwingTreeViewDropToRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwingTreeViewDropToRoot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.treeview_drop_to_root, this);
        container = findViewById(R.id.treeview_to_root_container);

        // The icon font is read from the app assets on each creation.
        Typeface iconfont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/fa-solid-900.ttf");
        TextView icon = findViewById(R.id.treeview_to_root_icon);
        icon.setTypeface(iconfont, Typeface.BOLD);

        TextView text = findViewById(R.id.treeview_to_root_text);
        text.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        text.setText(SwingLanguage.getInstance().getTextWithKey("App_TreeViewToRoot", SwingLanguageKeys.App_TreeViewToRoot));

        Drawable shadow = getResources().getDrawable(R.drawable.shadow_tree);
        LinearLayout layout = findViewById(R.id.treeview_to_root_layout);
        layout.setBackgroundDrawable(shadow);

        // Both borders are loaded once, so switching between them later needs no resource lookup.
        dotted = getResources().getDrawable(R.drawable.dotted_round_border);
        dotted_grey = getResources().getDrawable(R.drawable.dotted_round_border_grey);
    }

    /**
     * A valid target shows the grey dotted border, and anything else shows the plain dotted one.
     */
    public void setContainerBackground(boolean is_valid_target) {
        container.setBackgroundDrawable(is_valid_target ? dotted_grey : dotted);
    }

}
