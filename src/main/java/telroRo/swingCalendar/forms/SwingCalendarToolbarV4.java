/*
 * Builds a calendar toolbar in code from two kinds of control: a single text button placed by a
 * caller-given RelativeLayout rule, and a segmented group of radio buttons pinned to the right
 * edge. Both report through one SwingToolbarListener. The single button reports through onClick
 * with its view id, and the group reports through onCheckedChanged with the checked button's id,
 * so group ids must differ from the single button's id for the listener to tell them apart. All
 * text, fill and outline colors derive from the mainColor and backgroundColor fixed at
 * construction.
 */
package telroRo.swingCalendar.forms;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.elratix.swingmobilelib.R;

import java.util.ArrayList;

import oblaVex.swingDebug.outline.SwingOutlineRelativeLayout;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingUIComponents.SwingToolbarListener;

/**
 * Toolbar for a calendar with a single button and a button group
 */
public class SwingCalendarToolbarV4 extends SwingOutlineRelativeLayout implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Receives every click and selection, so it must be set before the first user interaction or
     * programmatic selection, since both callbacks dereference it directly.
     */
    private SwingToolbarListener listener;

    /**
     * mainColor is used for the single button's idle text, the group outlines, the checked fill
     * and the unchecked group text; backgroundColor fills the toolbar and the unchecked segments.
     */
    private int mainColor;
    private int backgroundColor;


    public SwingCalendarToolbarV4(int mainColor, int backgroundColor, Context context) {
        super(context);
        this.mainColor = mainColor;
        this.backgroundColor = backgroundColor;
        setBackgroundColor(backgroundColor);
    }

    /**
     * anchor is a RelativeLayout rule verb such as ALIGN_PARENT_LEFT, added alongside vertical
     * centering; the button always gets the same resource id, so onClick reports that id for it.
     */
    public void addSingleButton(String title, Typeface typeface, int fontSize, int anchor) {
        //Create Button View
        Button button = new Button(getContext());
        button.setText(title);

        //Apply Text Design Attributes
        button.setTypeface(typeface);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
        // Pressed text turns light gray, while enabled, unpressed text uses mainColor.
        button.setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed}}, new int[]{Color.LTGRAY, this.mainColor}));

        //Apply Buttom Design Attributes
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setSingleLine(true);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this);
        button.setPadding(SwingConvert.dpValueOf(5, getContext()),0,SwingConvert.dpValueOf(5, getContext()),0);
        button.setId(R.id.swingcalendarview_toolbar_bt_today);

        //Create Layout
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(anchor);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams1.leftMargin = SwingConvert.dpValueOf(7, getContext());
        button.setLayoutParams(layoutParams1);

        //Add To Toolbar
        addView(button);
    }

    /**
     * buttonTitles and buttonIds are read in parallel by index, so buttonIds needs at least as
     * many entries as buttonTitles; an empty title list still adds an empty group to the toolbar.
     */
    public void addButtonGroup(ArrayList<String> buttonTitles, ArrayList<Integer> buttonIds, Typeface typeface, int fontSize, int anchor) {
        RadioGroup group = new RadioGroup(getContext());
        group.setOrientation(RadioGroup.HORIZONTAL);

        //Add Buttons
        for(int i = 0; i < buttonTitles.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            button.setText(buttonTitles.get(i));
            button.setTypeface(typeface);
            button.setTextSize(SwingConvert.spFontSize(fontSize));
            // Checked text is white over the mainColor fill from generateToolbarButton, and
            // unchecked text is mainColor over backgroundColor, so the two states show as an
            // inverted pair.
            button.setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[]{-android.R.attr.state_checked}}, new int[]{Color.WHITE, this.mainColor}));
            button.setSingleLine(true);
            button.setEllipsize(TextUtils.TruncateAt.END);
            button.setId(buttonIds.get(i));
            button.setPadding(SwingConvert.dpValueOf(10,getContext()),SwingConvert.dpValueOf(4,getContext()),SwingConvert.dpValueOf(14,getContext()),SwingConvert.dpValueOf(4,getContext()));
            // With the radio circle removed, only the drawn background shows the checked state.
            button.setButtonDrawable(null);
            int dpVal = SwingConvert.dpValueOf(5,getContext());
            // Only the outer ends are rounded, by 5dp: the last segment gets its right corners,
            // the first its left corners, and middle ones stay square; with three titles, i=0 gets
            // left corners, i=1 none and i=2 right corners. Because the last-index test runs
            // first, a one-title group gets the right-side corners.
            if(i == buttonTitles.size()-1) {
                button.setBackgroundDrawable(generateToolbarButton(0, dpVal, dpVal, 0));
            } else if(i == 0) {
                button.setBackgroundDrawable(generateToolbarButton(dpVal, 0, 0, dpVal));
            } else {
                button.setBackgroundDrawable(generateToolbarButton(0, 0, 0, 0));
            }
            group.addView(button);
        }

        //Create Layout
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // Adds the caller's anchor rule, then pins the group to the right edge and centers it
        // vertically; rightMargin is 20 pixels.
        layoutParams.addRule(anchor);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = 20;
        group.setLayoutParams(layoutParams);
        // Each checked change reaches the listener through this registration, including changes
        // made by setSelectedButton.
        group.setOnCheckedChangeListener(this);

        //Add To Toolbar
        addView(group, layoutParams);
    }

    /**
     * Generating drawable for toolbar buttons
     */
    private StateListDrawable generateToolbarButton(int topLeft, int TopRight, int BottomRight, int BottomLeft) {
        //Corner Radius

        float[] radius = new float[8];
        // GradientDrawable.setCornerRadii takes four x/y pairs ordered top-left, top-right,
        // bottom-right, bottom-left, so each radius is written twice to keep every corner
        // circular.
        radius[0] = topLeft;
        radius[1] = topLeft;
        radius[2] = TopRight;
        radius[3] = TopRight;
        radius[4] = BottomRight;
        radius[5] = BottomRight;
        radius[6] = BottomLeft;
        radius[7] = BottomLeft;

        //Selected Item Background
        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setColor(this.mainColor);
        selectedDrawable.setCornerRadii(radius);
        // Both states use the same 2-pixel mainColor stroke, so the segment outline does not
        // change when it is checked.
        selectedDrawable.setStroke(2, this.mainColor);

        //Unselected Item Background
        GradientDrawable unselectedDrawable = new GradientDrawable();
        unselectedDrawable.setColor(this.backgroundColor);
        unselectedDrawable.setCornerRadii(radius);
        unselectedDrawable.setStroke(2, this.mainColor);

        //Finish State
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match; these two entries exclude
        // each other, so their order does not matter.
        drawable.addState(new int[]{-android.R.attr.state_checked}, unselectedDrawable);
        drawable.addState(new int[]{android.R.attr.state_checked}, selectedDrawable);
        return drawable;
    }

    /**
     * Forcing a specific button in the group to be selected
     * @param buttonId The ID Of the button (specified while adding a button)
     */
    public void setSelectedButton(int buttonId) {
        ((RadioButton)this.findViewById(buttonId)).setChecked(true);
    }

    /**
     * Replaces any earlier listener; only one receiver is kept.
     */
    public void setListener(SwingToolbarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the single button registers this class as its click listener, so the id passed here
        // is that button's resource id.
        this.listener.toolbarButtonDidClick(v.getId());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is the id that buttonIds gave the newly checked segment.
        this.listener.toolbarButtonDidClick(checkedId);
    }
}
