/*
 * Feeds a SwingCollection to an Android list as one TextView per entry, with the entry's value as
 * row text. The row at selectedIndex gets a faint grey background, and when firstRowEmpty is set
 * row 0 shows a localized placeholder in smaller grey text in place of its value. Views are
 * recycled through convertView, so text size and colour are set again on every call.
 */
package telroRo;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class TableViewAdapter extends BaseAdapter
{
    private Activity context;
    private SwingCollection tableViewItems;
    private boolean firstRowEmpty;
    /**
     * -1 highlights no row, since positions start at 0.
     */
    private int selectedIndex = -1;

    public TableViewAdapter(Activity activity, SwingCollection items, boolean firstEmpty)
    {
        context = activity;
        tableViewItems = items;
        firstRowEmpty = firstEmpty;
    }

    public void setSelectedIndex(int selIndex)
    {
        selectedIndex = selIndex;
        // Tells the list's observers the data changed so visible rows are rebuilt with the new
        // highlight.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount()
    {
        return tableViewItems.size();
    }

    @Override
    public String getItem(int position)
    {
        // The cast throws ClassCastException when a value is not a String; an out-of-range
        // position yields null.
        return ((String)tableViewItems.getValueForItemAtIndex(position));
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The cast holds because this adapter creates only TextViews for convertView to return.
        TextView view = (TextView) convertView;

        if (view == null)
        {
            view = new TextView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            int padding = SwingConvert.dpValueOf(10, context);
            view.setPadding(padding, padding, padding, padding);
            view.setTextColor(Color.BLACK);
            view.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        }

        String currentItem = getItem(position);

        // With a null value, text and background are not set on this call.
        if (currentItem != null)
        {
            view.setText(currentItem);

            if (selectedIndex == position)
            {
                // Black at alpha 50 of 255, a light grey tint over the row.
                view.setBackgroundColor(Color.argb(50, 0, 0, 0));
            }
            else
            {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // Checked after the value branch so the placeholder replaces whatever row 0 holds; both
        // branches set size and colour because a recycled view may carry the other branch's style.
        if (firstRowEmpty && (position == 0))
        {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view.setTextColor(Color.DKGRAY);
            view.setText(SwingLanguage.getInstance().getTextWithKey("Gen_AucunPar", SwingLanguageKeys.App_None));
        }
        else
        {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            view.setTextColor(Color.BLACK);
        }

        return view;
    }
}
