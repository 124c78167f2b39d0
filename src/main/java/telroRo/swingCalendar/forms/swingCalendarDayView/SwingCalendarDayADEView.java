/*
 * Shows a day's all-day events as a vertical stack of fixed-height rows inside a scroll view, with
 * a gradient separator strip along the bottom. drawEventView appends a row, makes the view visible
 * and recomputes the height that all rows need. adjustViewFrame then applies that height to the
 * view's own layout params, capped by the limit from setMaxHeight, so callers add events first and
 * size the view afterwards. clearDisplayedEvents empties the stack and hides the view, and every
 * size is read from the theme's Calendar parameters as a dp value.
 */
package telroRo.swingCalendar.forms.swingCalendarDayView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

/**
 * Day View for All Day Events
 */

public class SwingCalendarDayADEView extends RelativeLayout {

    /**
     * Mirrors the children of eventViewContainer in insertion order; its size drives the spacing
     * and height math.
     */
    private ArrayList<SwingCalendarDayEventView> displayedEvents = new ArrayList<>();
    private LinearLayout eventViewContainer;

    //Theme Data
    private int eventHeight;
    /**
     * Kept in fields because each drawEventView call reuses them to compute totalHeight.
     */
    private int paddingTop;
    private int paddingBottom;
    private int eventsSpacing;
    private int separatorViewHeight;
    private int separatorViewMargin;
    /**
     * Height needed to show every row without scrolling; only drawEventView recomputes it.
     */
    private int totalHeight;
    /**
     * Stays 0 until setMaxHeight runs, so calling adjustViewFrame before then clamps the height to
     * 0.
     */
    private int maxViewHeight;

    public SwingCalendarDayADEView(SwingUITheme theme, Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        // Starts INVISIBLE, so the view still takes layout space until events are drawn or it is
        // cleared to GONE.
        this.setVisibility(View.INVISIBLE);

        //Load Theme Data
        this.eventHeight = theme.getParameterAsDpValue("Calendar", "DayView.AllDayEventView.Event.Height", "25");
        int leftPadding = theme.getParameterAsDpValue("Calendar", "DayView.AllDayEventView.Padding.Left", "60");
        int rightPadding = theme.getParameterAsDpValue("Calendar", "DayView.AllDayEventView.Padding.Right", "9");
        this.paddingTop = theme.getParameterAsDpValue("Calendar", "DayView.AllDayEventView.Padding.Top", "4");
        this.paddingBottom = theme.getParameterAsDpValue("Calendar", "DayView.AllDayEventView.Padding.Bottom", "3");
        this.eventsSpacing = theme.getParameterAsDpValue("Calendar", "DayView.AllDayEventView.Event.Spacing", "1");

        //Constants
        this.separatorViewHeight = SwingConvert.dpValueOf(5, getContext());
        this.separatorViewMargin = SwingConvert.dpValueOf(1, getContext());

        //Adding Bottom Separator
        View bottomSeparator = new View(getContext());
        // Vertical gradient from white to light gray along the bottom edge.
        bottomSeparator.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.rgb(255,255,255), Color.rgb(200,200,205)}));
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.separatorViewHeight);
        layoutParams1.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams1.bottomMargin = this.separatorViewMargin;
        layoutParams1.topMargin = this.separatorViewMargin;
        bottomSeparator.setLayoutParams(layoutParams1);
        this.addView(bottomSeparator);

        //Create Scroller
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(ALIGN_PARENT_TOP);
        // The bottom margin equals the separator's height plus its top and bottom margins, so the
        // scroller ends just above the separator strip.
        layoutParams.bottomMargin = this.separatorViewHeight+(this.separatorViewMargin*2);
        scrollView.setLayoutParams(layoutParams);

        //Create Events Container
        this.eventViewContainer = new LinearLayout(getContext());
        this.eventViewContainer.setPadding(leftPadding,this.paddingTop,rightPadding,this.paddingBottom);
        this.eventViewContainer.setOrientation(LinearLayout.VERTICAL);

        //Add Events Container To Scroller
        scrollView.addView(this.eventViewContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        //Adding Scroller View
        this.addView(scrollView);
    }

    /**
     * The first row gets no top margin and each later row gets eventsSpacing. totalHeight counts
     * row height plus spacing for every row, then adds both paddings, the separator and its two
     * margins; with the defaults and two rows already shown, a third gives 3*(25+1) + (4+3) + 5 +
     * 2*1 = 92dp. The view is not resized here, so call adjustViewFrame or setMaxHeight to apply
     * the new height.
     */
    public void drawEventView(SwingCalendarDayEventView view) {
        //Setting Height
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.eventHeight);
        if(!this.displayedEvents.isEmpty()) {
            layoutParams.topMargin = this.eventsSpacing;
        }

        //Calculating total height of all-day event container
        this.totalHeight = (this.displayedEvents.size()+1)*(this.eventHeight+this.eventsSpacing) + (this.paddingBottom + this.paddingTop) + this.separatorViewHeight+(this.separatorViewMargin*2);

        //Adding The Event
        this.eventViewContainer.addView(view,layoutParams);
        this.displayedEvents.add(view);
        this.setVisibility(View.VISIBLE);
        this.postInvalidate();
    }

    /**
     * Leaves totalHeight unchanged; the next drawEventView recomputes it from the emptied list,
     * counting one row.
     */
    public void clearDisplayedEvents() {
        this.eventViewContainer.removeAllViews();
        this.displayedEvents.clear();
        this.setVisibility(View.GONE);
    }

    /**
     * Resize the container view
     */
    public void adjustViewFrame() {
        // Casts to RelativeLayout.LayoutParams, so the view must already be attached to a
        // RelativeLayout parent.
        LayoutParams localLayoutParams = (LayoutParams) this.getLayoutParams();
        // Uses the smaller of totalHeight and maxViewHeight; with totalHeight at 92dp and a 60dp
        // limit, the height becomes 60dp and the inner ScrollView scrolls the rest.
        if(this.totalHeight > this.maxViewHeight) {
            localLayoutParams.height = this.maxViewHeight;
        } else {
            localLayoutParams.height = this.totalHeight;
        }
        this.invalidate();
    }

    /**
     * Returns the live list rather than a copy, and changing it does not change the displayed
     * rows.
     */
    public ArrayList<SwingCalendarDayEventView> getDisplayedEvents() {
        return this.displayedEvents;
    }

    /**
     * Stores the limit and resizes at once, so the same attached-parent precondition as
     * adjustViewFrame applies.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxViewHeight = maxHeight;
        this.adjustViewFrame();
    }

}
