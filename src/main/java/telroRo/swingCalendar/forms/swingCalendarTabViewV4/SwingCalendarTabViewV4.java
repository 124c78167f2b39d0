/*
 * Stacks one SwingCalendarTabItemViewV4 per tab item in a vertical scroll list, with top and
 * bottom arrow buttons laid over it, and tracks which tab is selected. Tab clicks come back
 * through tabDidChange, which recolors the tabs, scrolls to the chosen one, loads its events if it
 * has none yet and notifies the outer listener. Tabs can also be selected or hidden by code, and
 * hiding the selected tab moves the selection to the first visible one. The arrows scroll the list
 * and show or hide themselves from the scroll position.
 */
package telroRo.swingCalendar.forms.swingCalendarTabViewV4;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;

import com.elratix.swingmobilelib.R;

import java.util.ArrayList;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.classes.SwingCalendarTabItem;

import swingMain.classes.SwingAppliData;

import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.SwingConvert;

/**
 * Swing calendar tab view control used to display tabs
 */
public class SwingCalendarTabViewV4
        extends RelativeLayout
        implements SwingCalendarTabsListenerV4, View.OnClickListener, NestedScrollView.OnScrollChangeListener{

    /**
     * Tab views in the order of the items passed in; this order decides which tab counts as first
     * visible.
     */
    private ArrayList<SwingCalendarTabItemViewV4> tabs;
    private SwingCalendarTabItemViewV4 selectedTab;
    private SwingCalendarTabsListenerV4 listener;
    private SwingAppliData appliData;
    private SwingUITheme uiTheme;
    private SwingTranslator translator;

    private NestedScrollView scrollView;
    private LinearLayout tabsContainer;
    private ImageView btScrollTop;
    private ImageView btScrollBottom;


    public SwingCalendarTabViewV4(ArrayList<SwingCalendarTabItem> tabItems,
                                  SwingCalendarTabsListenerV4 tabListener,
                                  SwingAppliData appliData) {
        super(appliData.getActivity());
        this.tabs = new ArrayList<>();
        this.appliData = appliData;
        this.uiTheme = appliData.getUITheme();
        this.translator = appliData.getTranslator();
        this.listener = tabListener;

        // Order matters: the scroll view is added first, so the arrow buttons added after it are
        // drawn on top. tabItems must be non-empty because tabs.get(0) becomes the initial
        // selection. That selection is set directly, so the first tab gets no highlight, event
        // load or listener call.
        initTabs(tabItems);
        initScrollButtons();

        //select first tab
        selectedTab = this.tabs.get(0);
    }

    private void initTabs(ArrayList<SwingCalendarTabItem> tabItems) {
        tabsContainer = new LinearLayout(getContext());
        tabsContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams tabsContainerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        tabsContainer.setLayoutParams(tabsContainerLayoutParams);

        // Every tab gets the same height: the theme value in dp, default 120.
        int tabHeight = SwingConvert.dpValueOf(
                uiTheme.getParameterAsInteger("Calendar","TabView.Item.Height","120")
                , getContext());

        SwingCalendarTabItemViewV4 tabItemView;
        for (SwingCalendarTabItem tabItem : tabItems) {
            tabItemView = new SwingCalendarTabItemViewV4(tabItem, this.uiTheme, this.translator, getContext());
            RelativeLayout.LayoutParams tabItemViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, tabHeight
            );
            tabItemView.setLayoutParams(tabItemViewLayoutParams);
            // Tab clicks come back to this view's tabDidChange rather than going straight to the
            // outer listener.
            tabItemView.setTabListener(this);
            tabs.add(tabItemView);

            tabsContainer.addView(tabItemView);

        }

        scrollView = new NestedScrollView(getContext());
        RelativeLayout.LayoutParams scrollViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        scrollView.setLayoutParams(scrollViewLayoutParams);
        // Scroll changes drive the arrow visibility in onScrollChange.
        scrollView.setOnScrollChangeListener(this);
        scrollView.addView(tabsContainer);

        addView(scrollView);
    }

    private void initScrollButtons() {
        btScrollTop = new ImageView(getContext());
        btScrollTop.setId(R.id.swingcalendarview_tabtview_bt_scroll_top);
        btScrollTop.setOnClickListener(this);
        btScrollTop.setImageBitmap(uiTheme.themeImageDrawable("BTCalendarTabScrollTop").getBitmap());
        btScrollTop.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The top arrow starts hidden because the list starts at scroll position 0. The bottom
        // arrow starts visible and is only re-evaluated on scroll events.
        btScrollTop.setVisibility(GONE);
        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                SwingConvert.dpValueOf(40, getContext())
        );
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        btScrollTop.setLayoutParams(topLayoutParams);
        addView(btScrollTop);

        btScrollBottom = new ImageView(getContext());
        btScrollBottom.setId(R.id.swingcalendarview_tabtview_bt_scroll_btm);
        btScrollBottom.setOnClickListener(this);
        btScrollBottom.setImageBitmap(uiTheme.themeImageDrawable("BTCalendarTabScrollBottom").getBitmap());
        btScrollBottom.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                SwingConvert.dpValueOf(40, getContext())
        );
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btScrollBottom.setLayoutParams(bottomLayoutParams);
        addView(btScrollBottom);
    }

    /**
     * Hides or shows the tab whose code matches tabCode, ignoring case, and does nothing when no
     * tab matches.
     */
    public void setTabVisible(String tabCode, final boolean visible) {
        final SwingCalendarTabItemViewV4 tabView = getTabWithCode(tabCode);

        if (tabView != null) {
            new SwingBlockingOnUIRunnable(this.appliData, new SwingBlockingOnUIRunnableListener() {
                @Override
                public void onRunOnUIThread() {
                    tabView.setVisibility(visible? VISIBLE:GONE);

                    // This check runs whether showing or hiding. So toggling the selected tab
                    // moves the selection to the first visible tab, which may be a different one;
                    // if no tab is visible, the selection stays as it is.
                    if (selectedTab.equals(tabView)) {
                        selectFirstVisibleTab();
                    }
                }
            }).startOnUiAndWait();

        }
    }

    /**
     * Linear search returning the first tab whose item code equals code ignoring case, or null.
     * code must not be null because it is the receiver of equalsIgnoreCase.
     */
    public SwingCalendarTabItemViewV4 getTabWithCode(String code) {
        SwingCalendarTabItemViewV4 resultTabItem = null;

        for (SwingCalendarTabItemViewV4 tabItem : this.tabs) {
            if (code.equalsIgnoreCase(tabItem.getTabItem().getCode())) {
                resultTabItem = tabItem;
                break;
            }
        }

        return resultTabItem;
    }

    /**
     * Goes through tabDidChange, so the outer listener is told about the new selection.
     */
    private void selectFirstVisibleTab() {
        for (SwingCalendarTabItemViewV4 tabView : this.tabs) {
            if (tabView.getVisibility() == VISIBLE) {
                tabDidChange(tabView);
                break;
            }
        }
    }

    public void selectTab(String code) {
        SwingCalendarTabItemViewV4 newTab = getTabWithCode(code);

        // Unknown codes and the already selected tab are ignored, so the listener is only notified
        // on a real change.
        if (newTab != null && !this.selectedTab.equals(newTab)) {
            tabDidChange(newTab);
        }
    }

    @Override
    public void tabDidChange(final SwingCalendarTabItemViewV4 newSelectedTab) {
        // Only the recoloring and scrolling are posted to the UI thread. The selection field,
        // event load and listener call run on the calling thread, so when the caller is off the UI
        // thread the listener can run before the repaint.
        appliData.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (SwingCalendarTabItemViewV4 tab : tabs) {
                    tab.setBackgroundColor(Color.GRAY);
                }

                newSelectedTab.setBackgroundColor(newSelectedTab.getTabItem().getBackgroundColor());

                // Asks the scroll view to bring the chosen tab into view.
                scrollView.requestChildFocus(newSelectedTab, newSelectedTab);
            }
        });

        selectedTab = newSelectedTab;

        // false means events load only when the new tab's list is empty, so tabs already loaded
        // keep their data.
        loadCurrentEventsData(false);

        listener.tabDidChange(this.selectedTab);
    }

    @Override
    public void onClick(View view) {
        btScrollArrowDidClick(view.getId());
    }

    /**
     * The buttons are told apart by their resource ids; arrowScroll moves focus or scrolls one
     * step up or down.
     */
    private void btScrollArrowDidClick(int id) {
        if (id == btScrollTop.getId()) {
            scrollView.arrowScroll(FOCUS_UP);
        }else if (id == btScrollBottom.getId()) {
            scrollView.arrowScroll(FOCUS_DOWN);
        }
    }

    @Override
    public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        //top arrow
        if (scrollY == 0) {
            btScrollTop.setVisibility(View.GONE);
        }else {
            btScrollTop.setVisibility(View.VISIBLE);
        }
        //bottom arrow
        if (scrollY>= (scrollView.getChildAt(0).getMeasuredHeight()-scrollView.getMeasuredHeight()-4)) {
            // Max scroll is content height minus viewport height, and the arrow hides within 4 px
            // of it. For example, content 600 and viewport 400 give a max of 200, so the arrow
            // hides from scrollY 196 on.
            btScrollBottom.setVisibility(View.GONE);
        }else {
            btScrollBottom.setVisibility(View.VISIBLE);
        }
    }

    public ArrayList<SwingCalendarTabItemViewV4> getTabs() {
        return tabs;
    }

    public ArrayList<SwingCalendarEventItem> getCurrentTabEvents() {
        return this.selectedTab.getTabItem().getEventItems();
    }

    public SwingCalendarTabItemViewV4 getSelectedTab() {
        return selectedTab;
    }

    /**
     * Loads the selected tab's events through its item when the list is empty or forceReload is
     * true. getCurrentTabEvents must return a non-null list.
     */
    public void loadCurrentEventsData(boolean forceReload) {
        if (getCurrentTabEvents().isEmpty() || forceReload) {
            selectedTab.getTabItem().loadEventList(appliData);
        }
    }
}
