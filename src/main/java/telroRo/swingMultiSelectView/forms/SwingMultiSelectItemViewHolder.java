package telroRo.swingMultiSelectView.forms;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Keeps the views of one multi-select row, stored in the row's tag so a recycled row skips the
 * view lookups.
 */
public class SwingMultiSelectItemViewHolder
{
    private View itemView;
    private CheckBox itemCheckbox;
    private TextView itemTextView;

    public SwingMultiSelectItemViewHolder(View itemView)
    {
        this.itemView = itemView;
    }

    public View getItemView()
    {
        return itemView;
    }

    public CheckBox getItemCheckbox()
    {
        return itemCheckbox;
    }

    public void setItemCheckbox(CheckBox itemCheckbox)
    {
        this.itemCheckbox = itemCheckbox;
    }

    public TextView getItemTextView()
    {
        return itemTextView;
    }

    public void setItemTextView(TextView itemTextView)
    {
        this.itemTextView = itemTextView;
    }
}
