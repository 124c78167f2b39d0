/*
 * Draws a tab selector as a RelativeLayout whose parts depend on SwingTabPageStyle: an optional
 * row of circle page indicators on top, then either a row of segmented buttons or a label between
 * left and right arrow buttons. All selection changes go through setTabPage(int, boolean), which
 * stores the current index, highlights the button or sets the label, enables the arrows, notifies
 * the listener and moves the ViewPager. The view also listens to the ViewPager, so swiping or
 * settling pages calls back into setTabPage, and mScrollState is used to avoid moving the pager
 * while it is already scrolling. Build it with the constructor, then call setViewPager, then
 * select a tab.
 */
package oblaVex.swingInvestigation.swingTabSelector;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elratix.swingmobilelib.R;

import telroRo.swingPagerIndicator.SwingCirclePageIndicator;

import oblaVex.swingStudioPlayer.swingStudioPlayerTab.SwingStudioPlayerTabButton;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingTabSelectorView extends RelativeLayout implements ViewPager.OnPageChangeListener {

    /**
     * These are resource ids, so the RelativeLayout rules below can place each part relative to
     * its siblings.
     */
    private static final int ID_CIRCLE = R.id.studioplayer_selector_circle;
    private static final int ID_ARROW = R.id.studioplayer_selector_arrow;
    private static final int ID_TAB = R.id.studioplayer_selector_tab;
    private static final int ID_BTN_LEFT = R.id.studioplayer_selector_leftbtn;
    private static final int ID_BTN_RIGHT = R.id.studioplayer_selector_rightbtn;


    private SwingCirclePageIndicator pageIndicator;
    private LinearLayout layTab;
    private TextView tabLabel;
    private ImageButton leftArrow;
    private ImageButton rightArrow;
    /**
     * This holds the last ViewPager scroll state; it starts at 0, which is SCROLL_STATE_IDLE.
     */
    private int mScrollState;

    private SwingUITheme uiTheme;
    private SwingTabSelectorListener listener;
    private SwingTabCollection tabCollection;
    private SwingTabPageStyle tabPageStyle;
    private ViewPager viewPager;
    private Integer tintColor;
    private int currentTabIndex, tabSelectorHeight, pageIndicatorHeight;

    public SwingTabSelectorView(Context context, SwingUITheme uiTheme, SwingTabCollection tabCollection, SwingTabPageStyle tabPageStyle, Integer tintColor) {
        super(context);
        this.uiTheme = uiTheme;
        this.tabCollection = tabCollection;
        this.tabPageStyle = tabPageStyle;
        this.tintColor = tintColor;
        // -1 means no tab is selected yet, so the first setTabPage(0, ...) is not treated as a
        // repeat and takes effect.
        this.currentTabIndex = -1;

        this.initView();
    }

    public void setListener(final SwingTabSelectorListener listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager mPager) {
        this.viewPager = mPager;

        if (this.viewPager != null) {
            // Page changes now arrive in onPageScrollStateChanged, onPageScrolled and
            // onPageSelected.
            this.viewPager.setOnPageChangeListener(this);
        }

        if (this.pageIndicator != null) {
            // The indicator only exists for styles that include a page indicator; otherwise this
            // step is skipped.
            this.pageIndicator.setViewPager(this.viewPager, false);
        }
    }

    private void initView() {
        // A null or empty collection, or the None style, builds no child views at all.
        if ((this.tabCollection != null) && (this.tabCollection.size() > 0)) {
            this.retrieveViewsHeight();

            // The indicator is built first because the segmented and arrow layouts refer to it by
            // ID_CIRCLE.
            if ((this.tabPageStyle == SwingTabPageStyle.PageIndicator) || (this.tabPageStyle == SwingTabPageStyle.SegmentedWithPageIndicator) || (this.tabPageStyle == SwingTabPageStyle.ArrowWithPageIndicator)) {
                this.initViewWithPageIndicator();
            }

            if ((this.tabPageStyle == SwingTabPageStyle.Segmented) || (this.tabPageStyle == SwingTabPageStyle.SegmentedWithPageIndicator)) {
                this.initViewWithTabPageStyleSegmented();
            } else if ((this.tabPageStyle == SwingTabPageStyle.Arrow) || (this.tabPageStyle == SwingTabPageStyle.ArrowWithPageIndicator)) {
                this.initViewWithTabPageStyleArrow();
            }
        }
    }

    /**
     * Retrieve heights from theme parameters
     */
    private void retrieveViewsHeight() {
        // Defaults are 64 dp for the whole selector and 20 dp for the indicator. If the
        // StudioPlayerTabSelector theme control exists, its Height and PageIndicator.Height values
        // replace them, with the same numbers as fallbacks.
        this.tabSelectorHeight = SwingConvert.dpValueOf(64, this.getContext());
        this.pageIndicatorHeight = SwingConvert.dpValueOf(20, this.getContext());

        SwingUIThemeControl tabSelectorTheme = this.uiTheme.themeControl("StudioPlayerTabSelector");
        if (tabSelectorTheme != null) {
            String strTabSelectorH = tabSelectorTheme.controlParameter("Height", "64");
            int tabSelectorH = SwingConvert.stringToInteger(strTabSelectorH);
            this.tabSelectorHeight = SwingConvert.dpValueOf(tabSelectorH, this.getContext());

            String strPageIndicatorH = tabSelectorTheme.controlParameter("PageIndicator.Height", "20");
            int pageIndicatorSH = SwingConvert.stringToInteger(strPageIndicatorH);
            this.pageIndicatorHeight = SwingConvert.dpValueOf(pageIndicatorSH, this.getContext());
        }

    }

    /**
     * Init view with page indicator.
     */
    private void initViewWithPageIndicator() {
        // The indicator spans the full width at pageIndicatorHeight and sits at the top of the
        // RelativeLayout, since it has no position rule.
        this.pageIndicator = new SwingCirclePageIndicator(getContext(), LayoutParams.MATCH_PARENT, this.pageIndicatorHeight);
        this.pageIndicator.setId(ID_CIRCLE);
        LayoutParams layoutIndicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, this.pageIndicatorHeight);
        this.pageIndicator.setLayoutParams(layoutIndicatorParams);
        this.addView(this.pageIndicator);
    }

    /**
     * Init view with page style segmented.
     */
    private void initViewWithTabPageStyleSegmented() {
        // The button row takes the selector height minus the indicator height, for example 64 dp -
        // 20 dp = 44 dp in pixels. This subtraction is done whatever the style.
        int tabSelectorSH = this.tabSelectorHeight - this.pageIndicatorHeight;

        this.layTab = new LinearLayout(this.getContext());
        this.layTab.setId(ID_TAB);
        LayoutParams layoutTabParams = new LayoutParams(LayoutParams.MATCH_PARENT, tabSelectorSH);
        if (this.tabPageStyle == SwingTabPageStyle.SegmentedWithPageIndicator) {
            // Only with the indicator is the row placed below it; otherwise it sits at the top.
            layoutTabParams.addRule(RelativeLayout.BELOW, ID_CIRCLE);
        }
        this.layTab.setLayoutParams(layoutTabParams);
        this.layTab.setOrientation(LinearLayout.HORIZONTAL);
        for (SwingTabCollectionItem tabCollectionItem : this.tabCollection.getTabs()) {
            String tabIndex = tabCollectionItem.getLabel();
            SwingStudioPlayerTabButton btnTab = new SwingStudioPlayerTabButton(this.getContext(), uiTheme);
            // Width 0 with weight 1 gives every button an equal share of the row.
            LinearLayout.LayoutParams layoutBtnParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            if (!this.uiTheme.isDesignWeavy()) {
                // Outside the "weavy" design, a 1 px right margin leaves a thin gap between
                // buttons.
                layoutBtnParams.rightMargin = 1;
            }
            btnTab.setLayoutParams(layoutBtnParams);
            btnTab.setText(tabIndex);
            final LinearLayout layTabTmp = this.layTab;
            btnTab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Buttons are added in collection order, so the button's child index is its
                    // tab index. For example, the third button selects tab 2 and notifies the
                    // listener.
                    setTabPage(layTabTmp.indexOfChild(v));
                }

            });
            this.layTab.addView(btnTab);
        }
        this.addView(this.layTab);
    }

    /**
     * Init view with page style page arrow.
     */
    private void initViewWithTabPageStyleArrow() {
        // The label area uses the same reduced height as the segmented row.
        int tabSelectorSH = this.tabSelectorHeight - this.pageIndicatorHeight;

        // Arrow button size defaults to 35 by 44 dp with 4 dp and 10 dp image padding; the theme's
        // ArrowNav values override them when the control exists.
        int borderImageW = SwingConvert.dpValueOf(35, this.getContext());
        int borderImageH = SwingConvert.dpValueOf(44, this.getContext());
        int buttonImageXPadding = SwingConvert.dpValueOf(4, this.getContext());
        int buttonImageYPadding = SwingConvert.dpValueOf(10, this.getContext());
        
        SwingUIThemeControl tabSelectorTheme = this.uiTheme.themeControl("StudioPlayerTabSelector");
        if (tabSelectorTheme != null) {
            String strControlParam = tabSelectorTheme.controlParameter("ArrowNav.BorderImage.Width", "35");
            int controlParam = SwingConvert.stringToInteger(strControlParam);
            borderImageW = SwingConvert.dpValueOf(controlParam, this.getContext());
            
            strControlParam = tabSelectorTheme.controlParameter("ArrowNav.BorderImage.Height", "44");
            controlParam = SwingConvert.stringToInteger(strControlParam);
            borderImageH = SwingConvert.dpValueOf(controlParam, this.getContext());
            
            strControlParam = tabSelectorTheme.controlParameter("ArrowNav.ButtonImage.XPadding", "4");
            controlParam = SwingConvert.stringToInteger(strControlParam);
            buttonImageXPadding = SwingConvert.dpValueOf(controlParam, this.getContext());
            
            strControlParam = tabSelectorTheme.controlParameter("ArrowNav.ButtonImage.YPadding", "10");
            controlParam = SwingConvert.stringToInteger(strControlParam);
            buttonImageYPadding = SwingConvert.dpValueOf(controlParam, this.getContext());
        }

        LinearLayout layMainLimit = new LinearLayout(this.getContext());
        layMainLimit.setId(ID_ARROW);
        LayoutParams layTabLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, tabSelectorSH);
        if (this.tabPageStyle == SwingTabPageStyle.ArrowWithPageIndicator) {
            layTabLayoutParams.addRule(RelativeLayout.BELOW, ID_CIRCLE);
        }
        // With rules to the right of the left button and to the left of the right button, the
        // label container spans the space between the two arrows despite WRAP_CONTENT.
        layTabLayoutParams.addRule(RelativeLayout.RIGHT_OF, ID_BTN_LEFT);
        layTabLayoutParams.addRule(RelativeLayout.LEFT_OF, ID_BTN_RIGHT);
        layMainLimit.setLayoutParams(layTabLayoutParams);
        layMainLimit.setOrientation(LinearLayout.HORIZONTAL);
        layMainLimit.setGravity(Gravity.CENTER);
        BitmapDrawable srcTabMain = this.uiTheme.themeImageDrawable("StudioPlayerTabSelectorMainBackground");
        layMainLimit.setBackgroundDrawable(srcTabMain);
        this.leftArrow = new ImageButton(this.getContext());
        this.leftArrow.setId(ID_BTN_LEFT);
        LayoutParams layoutLeftArrowParams = new LayoutParams(borderImageW, borderImageH);
        layoutLeftArrowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Each arrow keeps its own size and has its bottom aligned with the label container, which
        // lines them up below the indicator as well.
        layoutLeftArrowParams.addRule(RelativeLayout.ALIGN_BOTTOM, ID_ARROW);
        this.leftArrow.setLayoutParams(layoutLeftArrowParams);
        this.leftArrow.setPadding(buttonImageXPadding, buttonImageYPadding, buttonImageXPadding, buttonImageYPadding);
        BitmapDrawable srcLeftBg = this.uiTheme.themeImageDrawable("StudioPlayerTabSelectorLeftBackground");
        this.leftArrow.setBackgroundDrawable(srcLeftBg);
        BitmapDrawable srcLeftIcon = this.uiTheme.themeImageDrawable("StudioPlayerTabSelectorLeftArrow");
        this.leftArrow.setImageDrawable(srcLeftIcon);
        this.rightArrow = new ImageButton(this.getContext());
        this.rightArrow.setId(ID_BTN_RIGHT);
        LayoutParams layoutRightArrowParams = new LayoutParams(borderImageW, borderImageH);
        layoutRightArrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutRightArrowParams.addRule(RelativeLayout.ALIGN_BOTTOM, ID_ARROW);
        this.rightArrow.setLayoutParams(layoutRightArrowParams);
        this.rightArrow.setPadding(buttonImageXPadding, buttonImageYPadding, buttonImageXPadding, buttonImageYPadding);
        BitmapDrawable srcRightBg = this.uiTheme.themeImageDrawable("StudioPlayerTabSelectorRightBackground");
        this.rightArrow.setBackgroundDrawable(srcRightBg);
        BitmapDrawable srcRightIcon = this.uiTheme.themeImageDrawable("StudioPlayerTabSelectorRightArrow");
        this.rightArrow.setImageDrawable(srcRightIcon);
        this.tabLabel = new TextView(this.getContext());
        LinearLayout.LayoutParams layoutLbLParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.tabLabel.setLayoutParams(layoutLbLParams);
        this.tabLabel.setTextColor(Color.WHITE);
        
        // If setting the bold typeface fails, the label keeps the default typeface.
        try {
            this.tabLabel.setTypeface(SwingFontManager.DEFAULT_BOLD);
        } catch (Exception ex) { ex.getMessage(); }
        
        this.tabLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        layMainLimit.addView(this.tabLabel);
        this.addView(this.leftArrow);
        this.addView(this.rightArrow);
        this.addView(layMainLimit);
        this.leftArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The left arrow does nothing on the first tab; the right arrow below likewise
                // does nothing on the last tab.
                if (currentTabIndex > 0) {
                    setTabPage(currentTabIndex - 1);
                }
            }

        });
        this.rightArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentTabIndex < (tabCollection.size() - 1)) {
                    setTabPage(currentTabIndex + 1);
                }
            }

        });
    }

    /**
     * This form notifies the listener; it is used by button clicks, arrow clicks and pager
     * callbacks.
     */
    public boolean setTabPage(int tabIndex) {
        return this.setTabPage(tabIndex, true);
    }

    public boolean setTabPage(int tabIndex, boolean notifyDelegate) {
        // The call is ignored and returns false when the index is already current, out of range,
        // or there is no collection. For example, with 3 tabs, 3 and -1 are rejected.
        if ((this.currentTabIndex != tabIndex) && (this.tabCollection != null) && (tabIndex >= 0) && (tabIndex < this.tabCollection.size())) {
            this.currentTabIndex = tabIndex;
            if (this.layTab != null) {
                // Buttons are only re-highlighted when the target is not already selected; the
                // loop then leaves exactly the target selected.
                SwingStudioPlayerTabButton targetButtonTab = (SwingStudioPlayerTabButton) this.layTab.getChildAt(tabIndex);
                if (!targetButtonTab.isSelected()) {
                    for (int j = 0; j < this.layTab.getChildCount(); j++) {
                        SwingStudioPlayerTabButton tmpTabBT = (SwingStudioPlayerTabButton) this.layTab.getChildAt(j);
                        tmpTabBT.setSelected(tmpTabBT == targetButtonTab);
                    }
                }
            }
            if (this.tabLabel != null) {
                this.tabLabel.setText(this.tabCollection.get(tabIndex).getLabel());
            }
            if (this.leftArrow != null) {
                // Arrows are disabled at the ends: on tab 0 the left arrow is off, and on tab
                // size-1 the right arrow is off.
                this.leftArrow.setEnabled(this.currentTabIndex > 0);
            }
            if (this.rightArrow != null) {
                this.rightArrow.setEnabled(this.currentTabIndex < (this.tabCollection.size() - 1));
            }
            if (notifyDelegate && (this.listener != null)) {
                this.listener.tabSelectorValueDidChange(this.tabCollection.get(this.currentTabIndex));
            }

            // The pager is moved only when idle, so a selection made during a user drag does not
            // fight the drag. The smooth scroll then starts a settle, which onPageScrolled
            // ignores.
            if (this.viewPager != null && mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                this.viewPager.setCurrentItem(tabIndex, true);
            }
            return true;
        }

        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The state is stored before forwarding so onPageScrolled and setTabPage see the current
        // state.
        mScrollState = state;
        if(pageIndicator != null) {
            this.pageIndicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(pageIndicator != null) {
            this.pageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        // While the pager settles on the page that is already selected, the tab stays as it is.
        if (mScrollState == ViewPager.SCROLL_STATE_SETTLING && this.viewPager != null && this.viewPager.getCurrentItem() == this.currentTabIndex) {
            return;
        }

        boolean goToLeft = false;
        boolean goToRight = false;

        // Select the neighbouring tab once the scroll passes the middle of the page
        if(positionOffset > 0.5 && this.currentTabIndex <= position){
            goToRight = true;
        }
        if(positionOffset < 0.5 && this.currentTabIndex > position){
            goToLeft = true;
        }

        if(goToRight) {
            this.setTabPage(position + 1);
        }else if(goToLeft){
            // Because the state is dragging here, setTabPage does not call setCurrentItem, so only
            // the selector changes.
            this.setTabPage(position);
        }
    }

    @Override
    public void onPageSelected(int index) {
        if(pageIndicator != null) {
            this.pageIndicator.onPageSelected(index);
        }
        // setTabPage notifies the listener; if the index is already current, as after a
        // selector-driven move, it has no effect.
        this.setTabPage(index);
    }
}
