/*
 * Draws its text vertically, reading top to bottom along a line through the view's horizontal
 * center. onMeasure swaps the dimensions and caches the text bounds. onDraw uses those bounds to
 * center the text, or to stretch it between the margins when it had to be ellipsized.
 */
package telroRo.swingCalendar.forms.swingCalendarMonthViewV4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatTextView;

import oblaVex.swingUtils.SwingConvert;

public class VerticalTextView extends AppCompatTextView {
    private final Path path = new Path();
    /**
     * 5 dp gap kept at the top and bottom when the text is ellipsized.
     */
    private final int margin;
    private Rect mTextBounds = new Rect();

    public VerticalTextView(final Context context) {
        super(context);
        margin = SwingConvert.dpValueOf(5, context);
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Measure with swapped dimensions so the text is laid out rotated
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The parent measured with swapped specs, so swapping the result back gives the rotated
        // view's width and height.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());

        getPaint().getTextBounds(getText().toString(), 0, getText().length(), mTextBounds);
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.save();

        // When the string fits in the height less both margins, ellipsize returns it unchanged and
        // drawn becomes true.
        final CharSequence ellipsizedText = TextUtils.ellipsize(getText().toString(), getPaint(), canvas.getHeight() - margin * 2, TextUtils.TruncateAt.END);
        final boolean drawn = getText().equals(ellipsizedText);

        // With height 200 and text width 80, y1 = 60 and y2 = 140, centering the run; ellipsized
        // text instead runs from margin to height minus margin.
        final int x = (getWidth() - mTextBounds.height()) >> 1;
        final int y1 = drawn ? (getHeight() - mTextBounds.width()) >> 1 : margin;
        final int y2 = drawn ?(getHeight() + mTextBounds.width()) >> 1 : canvas.getHeight() - margin;

        path.reset();
        path.moveTo(x, y1);
        path.lineTo(x, y2);

        getPaint().setColor(getCurrentTextColor());

        canvas.drawTextOnPath(ellipsizedText.toString(), path, 0, 0, getPaint());
        canvas.restore();
    }
}
