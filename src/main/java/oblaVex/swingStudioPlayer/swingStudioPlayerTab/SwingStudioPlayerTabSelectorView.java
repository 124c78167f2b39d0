/*
 * Shows a tab selector bar for a tab collection and keeps the selected tab in step with the
 * collection's ViewPager. The constructor stores its inputs and calls initView, which, depending
 * on the page style, adds a circle page indicator, a row of equal-width segment buttons, or a
 * label between left and right arrow buttons. Every selection, whether from a button, an arrow,
 * code or a pager callback, passes through setTabPage, which updates currentTabIndex, the button
 * states, the label and the arrows, tells the listener and moves the pager only while it is idle.
 * Pager scroll events are forwarded to the indicator and change the selection once a swipe passes
 * halfway.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerTab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elratix.swingmobilelib.R;

import telroRo.swingPagerIndicator.SwingCirclePageIndicator;

import swingMain.classes.SwingAppliData;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingStudioPlayerTabSelectorView extends RelativeLayout implements ViewPager.OnPageChangeListener {

    /**
     * Fixed ids that anchor the RelativeLayout rules: the segment row and the arrow layout sit
     * below the indicator when one exists, and the arrow layout sits between the two arrow
     * buttons.
     */
    private static final int ID_CIRCLE = R.id.studioplayer_selector_circle;
    private static final int ID_ARROW = R.id.studioplayer_selector_arrow;
    private static final int ID_TAB = R.id.studioplayer_selector_tab;
    private static final int ID_BTN_LEFT = R.id.studioplayer_selector_leftbtn;
    private static final int ID_BTN_RIGHT = R.id.studioplayer_selector_rightbtn;

    /**
     * Selected tab index, -1 until the first selection; every change goes through setTabPage.
     */
    private int currentTabIndex;
    private SwingCirclePageIndicator pageIndicator;

    /**
     * Pixel heights set by retrieveViewsHeight; the segment row and the arrow layout get their
     * difference.
     */
    private int tabSelectorHeight;
    private int pageIndicatorHeight;

    private SwingUITheme uiTheme;
    private SwingStudioPlayerTabCollectionView tabCollection;
    private SwingStudioPlayerTabPageStyle tabPageStyle;

    /**
     * Segment button row; non-null only for the two Segmented styles, which is what
     * setTabPageVisible and the button selection in setTabPage test for.
     */
    private LinearLayout tabWrapper;

    // Arrow navigation
    private ImageButton leftArrow;
    /**
     * Arrow buttons and label are non-null only for the two Arrow styles; setTabPage and
     * updateArrows skip them otherwise.
     */
    private ImageButton rightArrow;
    private TextView tabLabel;

    private SwingStudioPlayerTabSelectorListener listener;

    private SwingAppliData appliData;

    /* Page drag state */
    private int mScrollState;

    public SwingStudioPlayerTabSelectorView(Context context,
                                            SwingUITheme mainTheme,
                                            SwingStudioPlayerTabCollectionView collection,
                                            SwingStudioPlayerTabPageStyle pageStyle,
                                            SwingAppliData appliData) {
        super(context);

        this.uiTheme = mainTheme;
        this.tabCollection = collection;

        this.tabPageStyle = pageStyle;

        this.appliData = appliData;

        // -1 matches no valid index, so a first setTabPage(0) is not rejected as an unchanged
        // selection.
        currentTabIndex = -1;

        initView();
    }

    private void initView() {
        // restrain
        if (this.tabCollection == null || this.tabCollection.size() <= 0) {
            return;
        }

        // Manage page view synchronization
        if (this.tabCollection.getViewPager() != null) {
            // Registers this view for the pager callbacks below, so swipes move the selection too.
            this.tabCollection.addOnPageChangeListener(this);
        }

        // retrieve height
        retrieveViewsHeight();

        // Tab Page
        if (this.tabPageStyle == SwingStudioPlayerTabPageStyle.PageIndicator ||
                this.tabPageStyle == SwingStudioPlayerTabPageStyle.SegmentedWithPageIndicator ||
                this.tabPageStyle == SwingStudioPlayerTabPageStyle.ArrowWithPageIndicator) {
            // This check is separate from the chain below, so the combined styles get both the
            // indicator and their segments or arrows; plain None builds nothing and leaves swiping
            // on.
            initViewWithPageIndicator();
        }

        // SegmentView
        if (this.tabPageStyle == SwingStudioPlayerTabPageStyle.Segmented || this.tabPageStyle == SwingStudioPlayerTabPageStyle.SegmentedWithPageIndicator) {
            initViewWithTabPageStyleSegmented();

            // Arrow View
        } else if (this.tabPageStyle == SwingStudioPlayerTabPageStyle.Arrow ||
                this.tabPageStyle == SwingStudioPlayerTabPageStyle.ArrowWithPageIndicator) {
            initViewWithTabPageStyleArrow();

        } else if (this.tabPageStyle == SwingStudioPlayerTabPageStyle.None_NoInteraction) {
            // No controls are built for this style and swiping is turned off, so the page changes
            // only through setTabPage.
            this.tabCollection.getViewPager().disableSwipe();
        }
    }

    //===========================================================================
    //region ## Render
    //===========================================================================

    /**
     * retrieveViewsHeight method retrieves the StudioPlayer selector heights from the theme control. Default values are used when no control is defined.
     */
    private void retrieveViewsHeight() {

        // default values
        tabSelectorHeight = SwingConvert.dpValueOf(64, getContext());
        // Both values are converted from dp; a theme control, read from appliData's theme rather
        // than the uiTheme field, overrides them, falling back per parameter to the same 64 and
        // 20, so Height 80 with no indicator entry gives 80 and 20 dp.
        pageIndicatorHeight = SwingConvert.dpValueOf(20, getContext());

        // Edit height values from the theme control
        SwingUIThemeControl controlStudioPlayerTabSelector = appliData.getUITheme().themeControl("StudioPlayerTabSelector");
        if (controlStudioPlayerTabSelector != null) {
            tabSelectorHeight = SwingConvert.dpValueOf(SwingConvert.stringToInteger(controlStudioPlayerTabSelector.controlParameter("Height", "64")), getContext());
            pageIndicatorHeight = SwingConvert.dpValueOf(SwingConvert.stringToInteger(controlStudioPlayerTabSelector.controlParameter("PageIndicator.Height", "20")), getContext());
        }

    }

    /**
     * initViewWithPageIndicator method initializes the pageIndicator.
     */
    private void initViewWithPageIndicator() {
        // White circle indicator, full width and pageIndicatorHeight tall; it receives the scroll
        // and selection events forwarded by the listener methods below.
        pageIndicator = new SwingCirclePageIndicator(getContext(), Color.WHITE, pageIndicatorHeight);

        pageIndicator.setId(ID_CIRCLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, pageIndicatorHeight);

        pageIndicator.setLayoutParams(params);

        pageIndicator.setViewPager(tabCollection.getViewPager(), false);

        this.addView(pageIndicator);
    }

    /**
     * initViewWithTabPageStyleSegmented method initializes the Segmented component.
     */
    private void initViewWithTabPageStyleSegmented() {
        // Tab wrapper height excludes the page indicator height
        int heightTabWrapper = tabSelectorHeight - pageIndicatorHeight;

        // The indicator height is subtracted for both Segmented styles, so with the default
        // heights the row is 64 - 20 = 44 dp even when no indicator is shown.
        tabWrapper = new LinearLayout(getContext());

        tabWrapper.setId(ID_TAB);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, heightTabWrapper);
        if (tabPageStyle == SwingStudioPlayerTabPageStyle.SegmentedWithPageIndicator) {
            params.addRule(RelativeLayout.BELOW, ID_CIRCLE);
        }

        tabWrapper.setLayoutParams(params);
        tabWrapper.setOrientation(LinearLayout.HORIZONTAL);

        // One button per tab in collection order; each button's child position in this row is the
        // index its click passes to setTabPage.
        for (SwingStudioPlayerTabItemView tab : tabCollection.getTabs()) {
            SwingStudioPlayerTabButton pageButton = getTabPageButton(tab);

            tabWrapper.addView(pageButton);
        }

        this.addView(tabWrapper);
    }

    /**
     * getTabPageButton method creates a tab page button and wires its click to the tab selection.
     */
    private SwingStudioPlayerTabButton getTabPageButton(SwingStudioPlayerTabItemView tab) {
        String tabTitle = tab.getLabel();

        SwingStudioPlayerTabButton pageButton = new SwingStudioPlayerTabButton(getContext(), uiTheme);

        // Zero width with weight 1 splits the row equally among the buttons; unless the theme uses
        // the Weavy design, a 1 px right margin separates them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1);

        if (uiTheme.isDesignWeavy() == false) {
            params.rightMargin = 1;
        }

        pageButton.setLayoutParams(params);

        pageButton.setText(tabTitle);

        // tabWrapper is assigned before any button is built, so this captures the row itself.
        final LinearLayout wrapper = tabWrapper; // final needed for reference within event handler

        pageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The index is looked up at click time, so after setTabPageVisible inserts or
                // removes buttons a click maps to the button's current row position.
                final int position = wrapper.indexOfChild(v);

                setTabPage(position);
            }
        });

        return pageButton;
    }

    /**
     * Builds a label layout flanked by left and right arrow buttons; sizes default to 35 by 44 dp
     * buttons with 4 and 10 dp insets around the arrow image, and the StudioPlayerTabSelector
     * theme control may override each one.
     */
    private void initViewWithTabPageStyleArrow() {

        //---------------------------------------------------------------------------------------------------------------------------------------------------------
        // Horizontal Layout of X buttons. Add on a center label containing the current page tab label
        //---------------------------------------------------------------------------------------------------------------------------------------------------------

        // parent layout
        int layoutHeight =
                tabSelectorHeight - pageIndicatorHeight;

        // Button size
        int buttonWidth = SwingConvert.dpValueOf(35, getContext());
        int buttonHeight = SwingConvert.dpValueOf(44, getContext());

        // arrow size within button
        int arrowInnerMarginX = SwingConvert.dpValueOf(4, getContext());
        int arrowInnerMarginY = SwingConvert.dpValueOf(10, getContext());

        // controls
        SwingUIThemeControl controlVFAFormSelector = uiTheme.themeControl("StudioPlayerTabSelector");
        if (controlVFAFormSelector != null) {
            buttonWidth = SwingConvert.dpValueOf(SwingConvert.stringToInteger(controlVFAFormSelector.controlParameter("ArrowNav.BorderImage.Width", "35")), getContext());
            buttonHeight = SwingConvert.dpValueOf(SwingConvert.stringToInteger(controlVFAFormSelector.controlParameter("ArrowNav.BorderImage.Height", "44")), getContext());

            arrowInnerMarginX = SwingConvert.dpValueOf(SwingConvert.stringToInteger(controlVFAFormSelector.controlParameter("ArrowNav.ButtonImage.XPadding", "4")), getContext());
            arrowInnerMarginY = SwingConvert.dpValueOf(SwingConvert.stringToInteger(controlVFAFormSelector.controlParameter("ArrowNav.ButtonImage.YPadding", "10")), getContext());
        }

        // Layout
        //Horizontal
        LinearLayout layout = new LinearLayout(this.getContext());

        layout.setId(ID_ARROW);

        // The layout is placed between the two arrow buttons and, with an indicator, below it; its
        // children are centered, so the label sits in the middle.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, //match parent takes full space
                layoutHeight);

        if (tabPageStyle == SwingStudioPlayerTabPageStyle.ArrowWithPageIndicator) {
            params.addRule(RelativeLayout.BELOW, ID_CIRCLE);
        }

        params.addRule(RelativeLayout.RIGHT_OF, ID_BTN_LEFT);
        params.addRule(RelativeLayout.LEFT_OF, ID_BTN_RIGHT);

        layout.setLayoutParams(params);

        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        layout.setBackgroundDrawable(uiTheme.themeImageDrawable("StudioPlayerTabSelectorMainBackground"));

        // Left arrow
        leftArrow = new ImageButton(this.getContext());
        leftArrow.setId(ID_BTN_LEFT);

        RelativeLayout.LayoutParams params_leftbtn = new RelativeLayout.LayoutParams(
                buttonWidth, buttonHeight);

        params_leftbtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The bottom edges of both buttons line up with the center layout's, so a button taller
        // than that layout extends upward.
        params_leftbtn.addRule(RelativeLayout.ALIGN_BOTTOM, ID_ARROW);

        leftArrow.setLayoutParams(params_leftbtn);

        leftArrow.setPadding(arrowInnerMarginX, arrowInnerMarginY, arrowInnerMarginX, arrowInnerMarginY);
        BitmapDrawable dBg1 = uiTheme.themeImageDrawable("StudioPlayerTabSelectorLeftBackground");
        leftArrow.setBackgroundDrawable(dBg1);
        BitmapDrawable imgLeft = uiTheme.themeImageDrawable("StudioPlayerTabSelectorLeftArrow");
        leftArrow.setImageDrawable(imgLeft);

        // Right Arrow
        rightArrow = new ImageButton(this.getContext());
        rightArrow.setId(ID_BTN_RIGHT);
        RelativeLayout.LayoutParams params_rightbtn = new RelativeLayout.LayoutParams(
                buttonWidth, buttonHeight);

        params_rightbtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params_rightbtn.addRule(RelativeLayout.ALIGN_BOTTOM, ID_ARROW);

        rightArrow.setLayoutParams(params_rightbtn);

        rightArrow.setPadding(arrowInnerMarginX, arrowInnerMarginY, arrowInnerMarginX, arrowInnerMarginY);

        BitmapDrawable dBg2 = uiTheme.themeImageDrawable("StudioPlayerTabSelectorRightBackground");
        rightArrow.setBackgroundDrawable(dBg2);

        BitmapDrawable imgRight = uiTheme.themeImageDrawable("StudioPlayerTabSelectorRightArrow");
        rightArrow.setImageDrawable(imgRight);

        //====================================================================================================
        // Current Tab Label
        //====================================================================================================
        tabLabel = new TextView(this.getContext());
        LinearLayout.LayoutParams params_tabBtn = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        tabLabel.setLayoutParams(params_tabBtn);

        tabLabel.setTextColor(Color.WHITE);
        tabLabel.setTypeface(SwingFontManager.DEFAULT_BOLD);
        tabLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        layout.addView(tabLabel);

        //====================================================================================================
        // Align layout
        //====================================================================================================
        this.addView(leftArrow);
        this.addView(rightArrow);
        this.addView(layout);

        leftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens on the first tab; from the initial -1 the left arrow does
                // nothing, while the right arrow selects tab 0.
                if (currentTabIndex > 0) {
                    setTabPage(currentTabIndex - 1);
                }
            }
        });

        rightArrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops at the last tab, counted over the whole collection size.
                if (currentTabIndex < tabCollection.size() - 1) {
                    setTabPage(currentTabIndex + 1);
                }
            }
        });
    }

    //endregion

    //===========================================================================
    //region ## Tab Page handler for click all manner of the selector and view scroll
    //===========================================================================

    /**
     * setTabPage Forces a selection of selector tab from code
     */
    public boolean setTabPage(int newTabIndex) {
        return setTabPage(newTabIndex, true, true);
    }

    /**
     * Returns true only when the selection actually changed. The index is stored before any UI
     * update, listener call or pager move, so a callback that re-enters with the same index, such
     * as onPageSelected after setCurrentItem, returns false at once.
     */
    public boolean setTabPage(int newTabIndex, boolean fireDidChange, boolean smoothScroll) {

        if (currentTabIndex == newTabIndex) {
            return false;
        }

        // Out-of-range indices, including -1, are rejected without changing anything.
        if (tabCollection == null || newTabIndex < 0 || newTabIndex >= tabCollection.size()) {
            return false;
        }

        // Assign current
        currentTabIndex = newTabIndex;

        if (tabWrapper != null) {
            // getChildAt returns null past the last button, which skips the loop; every row child
            // is cast to the button type, and an already selected target leaves all states as they
            // are.
            final SwingStudioPlayerTabButton newActive = (SwingStudioPlayerTabButton) tabWrapper.getChildAt(newTabIndex);

            if (newActive != null && !newActive.isSelected()) {
                for (int i = 0; i < tabWrapper.getChildCount(); i++) {
                    SwingStudioPlayerTabButton tabBarBtn = (SwingStudioPlayerTabButton) tabWrapper.getChildAt(i);
                    tabBarBtn.setSelected(tabBarBtn == newActive);
                }
            }
        }

        if (this.tabLabel != null) {
            tabLabel.setText(this.tabCollection.tabAtIndex(newTabIndex).getLabel());
        }

        updateArrows();

        // With fireDidChange false the selection changes silently; otherwise the listener receives
        // the tab at the new index.
        if (fireDidChange && listener != null) {
            listener.tabSelectorValueDidChange(this.tabCollection.tabAtIndex(currentTabIndex));
        }

        // The pager is moved only while idle; during a drag or settle it already owns the
        // position, and the selection follows it through the callbacks below.
        if (this.mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            this.tabCollection.getViewPager().setCurrentItem(newTabIndex, smoothScroll);
        }

        return true;
    }

    /**
     * Counts the visible tabs located before the given index.
     */
    public int getVisibleIndex(int inputIndex) {
        // Walks getHideTabs(); with four entries and entry 1 not visible, inputIndex 3 gives 2,
        // the position tab 3's button has in the segment row.
        int visibleIndex = 0;

        for (int i = 0; i < inputIndex; i++) {
            if (tabCollection.getHideTabs().get(i).tabItem.isVisible()) {
                visibleIndex++;
            }
        }
        return visibleIndex;
    }

    /**
     * Enables each arrow by the bounds of the whole collection, so with five tabs and index 4 the
     * left arrow is on and the right one off.
     */
    private void updateArrows() {
        if (leftArrow != null) {
            leftArrow.setEnabled(currentTabIndex > 0);
        }

        if (rightArrow != null) {
            rightArrow.setEnabled(currentTabIndex < tabCollection.size() - 1);
        }
    }
    //endregion

    //===========================================================================
    //region ## Public
    //===========================================================================

    public void setTabPageVisible(int index, boolean visible) {

        // Applies only to the Segmented styles; index refers to getHideTabs(), not to the row.
        if (tabCollection == null || tabWrapper == null || index < 0 || index >= tabCollection.getHideTabs().size()) {
            return;
        }

        // The row position counts only entries before index, so this tab's own state does not
        // shift it; a request matching the current state leaves the row alone and only reassigns
        // visibility.
        int visibleIdx = getVisibleIndex(index);
        SwingStudioPlayerTabItemView tab = tabCollection.getHideTabs().get(index).tabItem;
        if (visible && !tab.isVisible()) {
            tabWrapper.addView(getTabPageButton(tab), visibleIdx);
        } else if (!visible && tab.isVisible()) {
            tabWrapper.removeViewAt(visibleIdx);
        }
        tab.setVisible(visible);

        updateArrows();
    }

    //endregion

    //===========================================================================
    //region ## Listeners
    //===========================================================================

    // ViewPager onPageChangeListener
    @Override
    public void onPageScrollStateChanged(int state) {
        // setTabPage reads this to decide whether to move the pager; its initial 0 is
        // ViewPager.SCROLL_STATE_IDLE.
        this.mScrollState = state;

        if (pageIndicator != null) {
            pageIndicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageIndicator != null) {
            pageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        //------------------------------------------------------------------------
        // Resolve screen results
        //------------------------------------------------------------------------
        // Position : 0 --> N - 1
        boolean goNextPage = false;
        boolean goPrevPage = false;
        // Crossing halfway toward the next page selects it early, and falling back below halfway
        // reselects position. For example, position 2 with offset 0.6 and current tab 2 selects 3;
        // position 2 with offset 0.3 and current tab 3 selects 2. An offset of exactly 0.5 changes
        // nothing.
        // While the pager settles toward the already selected tab, intermediate pages are not selected.
        boolean settlingToCurrent = mScrollState == ViewPager.SCROLL_STATE_SETTLING
                && currentTabIndex == tabCollection.getViewPager().getCurrentItem();
        if (!settlingToCurrent && positionOffset > 0.5 && currentTabIndex <= position) {
            goNextPage = true;
        }
        if (!settlingToCurrent && positionOffset < 0.5 && currentTabIndex > position) {
            goPrevPage = true;
        }

        //------------------------------------------------------------------------
        // Event handling
        //------------------------------------------------------------------------
        if (goNextPage) {
            // Both branches go through setTabPage, which ignores repeats, so the many scroll
            // callbacks of one drag change the selection once per halfway crossing.
            setTabPage(position + 1);
        } else if (goPrevPage) {
            setTabPage(position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // When onPageScrolled already chose this page, the setTabPage call below returns false
        // without notifying again.
        if (pageIndicator != null) {
            pageIndicator.onPageSelected(position);
        }
        setTabPage(position);
    }

    /**
     * A single listener; a new one replaces the old, and null stops the notifications.
     */
    public void setListener(SwingStudioPlayerTabSelectorListener listener) {
        this.listener = listener;
    }

    //endregion

}
