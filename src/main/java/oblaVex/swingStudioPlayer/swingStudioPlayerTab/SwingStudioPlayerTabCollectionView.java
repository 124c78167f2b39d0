package oblaVex.swingStudioPlayer.swingStudioPlayerTab;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import telroRo.swingViewPager.SwingViewPager;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingStudioPlayer.swingStudioPlayerControl.SwingStudioPlayerControlCollection;
import oblaVex.swingStudioPlayer.swingStudioPlayerControl.SwingStudioPlayerControlEventListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerControl.SwingStudioPlayerControlEventType;
import oblaVex.swingStudioPlayer.swingStudioPlayerControl.SwingStudioPlayerControlItem;
import oblaVex.swingUtils.SwingConvert;

/**
 * Contains functionality for a {@link ViewPager} and its {@link SwingTabPagerAdapter}.
 */
public class SwingStudioPlayerTabCollectionView extends SwingViewPager implements SwingStudioPlayerControlEventListener {

    private SwingViewPager viewPager;
    private SwingTabPagerAdapter tabAdapter;
    private ArrayList<SwingStudioPlayerTabItemView>     tabs;
    /**
     * Holds every loaded tab, visible or hidden, paired with the position it takes in tabs when
     * visible. tabs holds only the visible ones. A hidden tab stays here so setTabVisible can put
     * it back.
     */
    private ArrayList<TabIndexPair>                     hideTabs;
    private int                                         currentTabIndex;
    private boolean                                     isAutomaticScrolling;
    private boolean                                     isSettingFrame;
    private String                                      formmodele_ID;
    private SwingDebug                                  debug;
    private SwingStudioPlayerTabCollectionListener      listener;
    private SwingStudioPlayerControlCollection          controlCollection;
    private SwingStudioPlayerControlEventListener       controlEventListener;
    private SwingDbGenericTable                         genericTable;
    private SwingDataRow                                currentDataRow;
    private boolean                                     readOnlyMode;
    private Point                                       designerDefaultSize;
    private SwingAppliData                              appliData;
    private int                                         mScrollState;

    private final String TAG_MODULE                  = "StudioPlayer";
    private final String TAG_CALLER                  = "StudioPlayerTabCollectionView";

    /**
     * After this call, tabs and hideTabs are null and the pager has no adapter, so the collection
     * cannot be used again. The adapter is told its list is empty before it is detached.
     */
    public void release() {
        for (SwingStudioPlayerTabItemView item : tabs) {
            item.release();
        }
        tabs.clear();
        tabAdapter.notifyDataSetChanged();
        tabAdapter = null;
        viewPager.setAdapter(tabAdapter);
        tabs = null;
        hideTabs.clear();
        hideTabs = null;
    }

    public void setListener( SwingStudioPlayerTabCollectionListener listener) {
        this.listener = listener;
    }

    public void setControlEventListener(SwingStudioPlayerControlEventListener listener) {
        controlEventListener = listener;
    }

    public ArrayList<SwingStudioPlayerTabItemView> getTabs() { return tabs; }

    public ArrayList<TabIndexPair> getHideTabs() { return hideTabs; }

    public int getCurrentTabIndex() { return currentTabIndex; }

    public boolean isAutomaticScrolling() {
        return isAutomaticScrolling;
    }

    public SwingViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Default constructor.
     *
     * @param context Context to run in.
     * @param formModele_id Id representing the current data in the studio player.
     * @param controls Collection of controls for the current data.
     * @param dataTable Data table from the current data.
     * @param row The current data row.
     * @param readOnly If the current player is to be in read only mode.
     * @param defaultSize The current player default display size.
     */
    public SwingStudioPlayerTabCollectionView( Context context, String formModele_id,
                                               SwingStudioPlayerControlCollection controls, SwingDbGenericTable dataTable,
                                               SwingDataRow row, boolean readOnly, Point defaultSize, SwingAppliData appliData) {
        super( context, appliData );
        tabs                = new ArrayList<SwingStudioPlayerTabItemView>();
        hideTabs            = new ArrayList<TabIndexPair>();
        formmodele_ID       = formModele_id;
        controlCollection   = controls;
        genericTable        = dataTable;
        currentDataRow      = row;
        readOnlyMode        = readOnly;
        designerDefaultSize = defaultSize;
        this.appliData      = appliData;
        SwingMobileApplication application = (SwingMobileApplication) (appliData.getActivity().getApplicationContext());
        debug               = SwingMobileApplication.getDebug();
        // initView must run first because it assigns viewPager, which loadTabsForCurrentModel uses
        // through setPagerAdapter.
        initView();
        loadTabsForCurrentModel();
    }

    private void initView() {
        // This view is its own pager, so viewPager and this are the same object.
        viewPager = this;
        viewPager.addOnPageChangeListener( new PageChangeListener() );
    }

    /** Load Tabs and Tabs Controls for current model. */

    private boolean loadTabsForCurrentModel() {
        String request;
        // Both schemas alias their columns to the same names (conftab_ID, label, tabName,
        // translationKey, orderNumber, screenMode, xmlData), so the rest of the class reads a
        // single set of names.
        if (SwingMobileApplication.swingV4) {
            request = "SELECT o.conftab_ID, o.label, o.tabName, o.translationKey, o.orderNumber, o.screenMode, x.dataContentMobile AS xmlData";
            // These columns are selected only when overloads are available. checkTabActivation
            // reads them only under that same condition.
            request += appliData.getDatabase().isOverloadsAvailable() ? ", o.activationString, o.autoScroll, o.width, o.height"
                                                                      : "";
            // Sorting screenMode DESC puts 'portrait' before 'landscape' within one orderNumber,
            // so a landscape variant directly follows its portrait row. The pairing in the loop
            // below relies on this.
            request += " FROM " + appliData.getDatabase().getConfigSchemaName() + "sw_data_confTab AS o"
                         + " LEFT JOIN " + appliData.getDatabase().getConfigSchemaName() + "sw_data_confXmlModel AS x ON x.confxmlmodel_ID = o.confxmlmodel_ID"
                         + " WHERE o.confmodel_ID = ?"
                           + " AND o.visible = 1"
                           + " AND o.screenMode IN ( 'portrait', 'landscape' )"
                         + " ORDER BY o.orderNumber ASC, o.screenMode DESC";

        }
        else {
            request = "SELECT o.formonglet_ID AS conftab_ID, o.libelle AS label, o.nomOnglet AS tabName, o.cleLangue AS translationKey, o.noOrdre AS orderNumber, o.modeEcran AS screenMode, x.dataContentMobile AS xmlData";
            request += " FROM sw_data_formonglet AS o"
                         + " LEFT JOIN sw_data_xmlmodel AS x ON x.xmlmodel_ID = o.xmlmodel_ID"
                         + " WHERE o.formmodele_ID = ?"
                           + " AND o.visible = 1"
                           + " AND o.modeEcran IN ( 'portrait', 'landscape' )"
                         + " ORDER BY o.noOrdre ASC, o.modeEcran DESC";
        }
        SwingDataTable tableTabs = appliData.getDatabase().databaseQueryFactoryWithQuery( request, formmodele_ID).executeAdapterQuery();

        // itemIndex counts the tabs actually created, so it can fall behind i when rows are
        // skipped or consumed.
        int itemIndex = 0;
        boolean AtLeastOneTabAdded = false;
        for ( int i = 0; i < tableTabs.rows.size(); i++ ) {
            SwingStudioPlayerTabDisplayMode mode = new SwingStudioPlayerTabDisplayMode();
            if (checkTabActivation( tableTabs.rows.get( i ), mode)) {
                try {
                    // Only a portrait row starts a tab. A landscape row is used only as the
                    // partner of the portrait row just before it. Otherwise, including when that
                    // portrait row is inactive, it is skipped.
                    if ( tableTabs.rows.get( i ).fieldValueAsStringByName( "screenMode", "" ).contentEquals( "portrait" ) ) {
                        SwingStudioPlayerTabDisplayMode newMode = new SwingStudioPlayerTabDisplayMode();
                        Point newDefaultSize = new Point( designerDefaultSize.x, designerDefaultSize.y );
                        // The landscape variant replaces the portrait row only if the device is in
                        // landscape, the next row has the same orderNumber and tabName, and that
                        // row passes its own activation check. Its display mode is captured in
                        // newMode.
                        if (appliData.getShell().getShellMainView().isLandscapeMode()
                            && i + 1 < tableTabs.rows.size() &&
                            tableTabs.rows.get( i + 1 ).fieldValueAsStringByName( "screenMode", "" ).contentEquals( "landscape" )
                            && tableTabs.rows.get( i ).fieldValueAsIntegerByName( "orderNumber", 0 ) == tableTabs.rows.get( i + 1 ).fieldValueAsIntegerByName( "orderNumber", 0 )
                            && tableTabs.rows.get( i ).fieldValueAsStringByName( "tabName", "" ).contentEquals ( tableTabs.rows.get( i + 1 ).fieldValueAsStringByName( "tabName", "" ))
                            && checkTabActivation( tableTabs.rows.get( i + 1 ), newMode)) {
                            newDefaultSize.set( designerDefaultSize.x, designerDefaultSize.y );
                            // The matching landscape row replaces the portrait one and is consumed here
                            i++;
                            initNewTabItem( tableTabs.rows.get( i ), itemIndex, true, newMode, newDefaultSize);
                        }
                        else {
                            // Without a usable landscape partner, the portrait row is used even on
                            // a landscape device.
                            initNewTabItem( tableTabs.rows.get( i ), itemIndex, false, mode, newDefaultSize);
                        }
                        itemIndex++;
                        AtLeastOneTabAdded = true;
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                    debug.addDebug( TAG_MODULE, TAG_CALLER, "loadTabsForCurrentModel", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, getContext() );
                }
            }
        }

        // The adapter is built once, after all tabs exist, and then every tab is played.
        setPagerAdapter();
        for ( SwingStudioPlayerTabItemView view : tabs ) {
            view.playTab();
        }
        return AtLeastOneTabAdded;
    }

    private void setPagerAdapter() {
        tabAdapter = new SwingTabPagerAdapter( tabs );
        viewPager.setAdapter( tabAdapter );
        // Keeping count-1 pages offscreen leaves every tab attached, so no tab is destroyed and
        // rebuilt while swiping. For example, 4 tabs give a limit of 3. With 0 or 1 tab, the value
        // falls below 1, and ViewPager raises it to 1.
        viewPager.setOffscreenPageLimit( tabAdapter.getCount()-1 );
    }

    /** Checks if a tab contains a valid activation string. */

    private  boolean checkTabActivation( SwingDataRow rowTabs, SwingStudioPlayerTabDisplayMode mode) {
        // A tab with no config or no activation string is shown.
        boolean activate = true;
        String xmlData = null;
        SwingStudioPlayerTabConfig tabConfig = null;
        // When overloads are available, the config comes from the row's columns. Otherwise it is
        // parsed from xmlData, and only if xmlData is non-empty.
        if (appliData.getDatabase().isOverloadsAvailable()) {
            tabConfig = new SwingStudioPlayerTabConfig(rowTabs, appliData.getActivity());
        }
        else {
            try {
                xmlData = rowTabs.fieldValueAsStringByName( "xmlData" );
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ( xmlData != null && xmlData.length() > 0 ) {
                tabConfig = new SwingStudioPlayerTabConfig( xmlData, getContext() );
            }
        }
        // mode is an output parameter. The caller's display mode receives the autoscroll setting,
        // or the fixed width and height.
        if (tabConfig != null) {
            if (tabConfig.isAutoscroll()) {
                mode.setAutoscrollEnabled();
            }
            else
            {
                mode.setAutoscrollDisabled(tabConfig.getWidth(),tabConfig.getHeight());
            }
            if ( tabConfig.getActivationString() != null && tabConfig.getActivationString().length() > 0 ) {
                // The activation string is resolved against the current data row before being read
                // as a boolean.
                String cleanString = appliData.getTranslator().getTranslatedString(tabConfig.getActivationString(), currentDataRow).trim();
                activate = SwingConvert.stringToBoolean(cleanString);
            }
        }
        return activate;
    }

    /** Initialize a single tab, receiving all necessary values from the previous data query. */

    private void initNewTabItem( SwingDataRow rowTab, int index, boolean isLandscape, SwingStudioPlayerTabDisplayMode mode, Point defaultSize) throws Exception {
        String tabConf_ID = rowTab.fieldValueAsStringByName( "conftab_ID" );
        // The collection must be loaded with this tab's controls before the tab view is
        // constructed from it.
        controlCollection.loadControlsWithFormonglet_ID( tabConf_ID );
        SwingStudioPlayerTabItemView tabItem = new SwingStudioPlayerTabItemView( getContext(), tabConf_ID, controlCollection, genericTable, currentDataRow, readOnlyMode, isLandscape, mode, defaultSize, appliData);
        tabItem.setControlEventListener( this );
        tabItem.setTabIndex( index );
        tabItem.setLabel(rowTab.fieldValueAsStringByName( "label" ) );
        tabItem.setTabName( rowTab.fieldValueAsStringByName( "tabName" ) );
        tabItem.setLanguageKey( rowTab.fieldValueAsStringByName( "translationKey" ) );
        // A translation key replaces the raw label with its translated text.
        if ( tabItem.getLanguageKey() != null ) {
            tabItem.setLabel( SwingLanguage.getInstance().getTextWithKey( tabItem.getLanguageKey() ) );
        }
        tabs.add( tabItem );
        // The same index goes into both lists. The pair keeps the tab reachable after it is
        // removed from tabs.
        hideTabs.add(new TabIndexPair(index,tabItem));
    }

    /**
     * Show and animate from the current tab to the tab with the passed tab name. This will cause the
     * tab scroll view visibility did change listener event to be called by the viewpager on page change.
     *
     * @param tabName Name of the tab to make visible.
     * @return true if a tab with that name was found; false otherwise.
     */

    public boolean showTab( String tabName ) {
        return showTab( tabName, true );
    }

    /**
     * Show and animate from the current tab to the tab with the passed tab name. This will cause the
     * tab scroll view visibility did change listener event to be called by the viewpager on page change.
     *
     * @param tabName Name of the tab to make visible.
     * @param animateScroll Whether to animate the viewpager scroll or not.
     * @return true if a tab with that name was found; false otherwise.
     */

    public boolean showTab( String tabName, boolean animateScroll ) {
        // Only visible tabs are found, so a hidden tab name returns false.
        int destinationIndex = tabIndexWithName( tabName );
        if (destinationIndex >= 0) {
        showTab( destinationIndex, animateScroll);
        return true;
        }
        return false;
    }

    /**
     * Show and animate from the current tab to the tab at the passed tab index. This will cause the
     * tab scroll view visibility did change listener event to be called by the viewpager on page change.
     *
     * @param tabIndex Index of the tab to make visible.
     */

    public void showTab( int tabIndex ) {
        showTab( tabIndex, true);
    }

    /**
     * Show and animate from the current tab to the tab at the passed tab index. This will cause the
     * tab scroll view visibility did change listener event to be called by the viewpager on page change.
     *
     * @param tabIndex Index of the tab to make visible.
     * @param animateScroll Whether to animate the viewpager scroll or not.
     */

    public void showTab( int tabIndex, boolean animateScroll ) {
        // An out-of-range index is ignored without any notice.
        if (tabIndex >= 0 && tabIndex < tabs.size()) {
            // Only an animated scroll is reported to the listener as automatic scrolling.
            if ( animateScroll )
                setIsAutomaticScrolling(true);
            // The target tab is played before the page switch, and its neighbours are played in
            // setTab.
            tabAtIndex( tabIndex ).playTab();
            viewPager.setCurrentItem( tabIndex, animateScroll );
            setTab( tabIndex );
        }
    }

    public boolean tabIsVisible( String tabName )
    {
        if (tabIndexWithName( tabName ) >= 0) {
            return true;
        }
        else
            return false;
    }

    /**
     * Make tab visible/invisible
     *
     * @param tabName The Name of tab
     * @param  visible Whether to make the tab visible.
     * @return Index of the tab with that name in the hidden tab list, or -1
     */
    public int setTabVisible( String tabName, boolean visible )
    {
        // Hiding an already hidden tab, or showing a visible one, changes nothing.
        int destinationIndex = tabIndexWithName( tabName );
        if (!visible && destinationIndex >= 0 ) {
            tabs.remove( destinationIndex );
            int hideTabDestinationIndex = hideTabIndexWithName(tabName);
            // This shifts the stored index of this entry and of every later entry down by one. For
            // example, with A,B,C at 0,1,2, hiding B stores B at 0 and C at 1.
            if (hideTabDestinationIndex != -1)
                decreaseHideTabIndex(hideTabDestinationIndex);
            // The adapter is rebuilt because the visible list has changed size.
            setPagerAdapter();
            viewPager.invalidate();

        }
        else if (visible && destinationIndex == -1) {
            int hideTabDestinationIndex = hideTabIndexWithName(tabName);
            TabIndexPair pair = hideTabIndexPairWithName(tabName);
            if (pair != null && hideTabDestinationIndex != -1) {
                // This shifts this entry and the later ones back up by one before inserting.
                // Continuing the example, B returns to 1, C to 2, and B is inserted at 1.
                increaseHideTabIndex(hideTabDestinationIndex);
                tabs.add(pair.index,pair.tabItem);
                setPagerAdapter();
                viewPager.invalidate();

            }
        }
        // The result is a position in the full loaded list, not in tabs. It is -1 only for a name
        // that was never loaded.
        return hideTabIndexWithName(tabName);
    }

    private void setTab( int newPosition ) {
        // Playing the neighbours of the new page prepares them before they can be swiped into
        // view.
        if ( (newPosition + 1) < tabs.size() ) {
            tabAtIndex( newPosition + 1 ).playTab();
        }
        if ( newPosition > 0 ) {
            tabAtIndex( newPosition - 1 ).playTab();
        }
        currentTabIndex = newPosition;
    }

    private void setTabCollectionFrame( Rect frame ) {
        // isSettingFrame is true only for the duration of this layout pass.
        isSettingFrame = true;
        this.layout(frame.left, frame.top, frame.right, frame.bottom);
        // The pager content is laid out as wide as all tabs side by side. For example, 3 tabs at
        // 400 px give 1200 px.
        viewPager.layout(0,0,viewPager.getWidth()*tabs.size(),viewPager.getHeight());
        if ( tabs != null && tabs.size() > 0 ) {
            // The current tab is re-shown without animation, so no automatic-scrolling events are
            // raised.
            showTab( currentTabIndex, false );
        }
        isSettingFrame = false;
    }

    private void setIsAutomaticScrolling( boolean automaticScrolling ) {
        isAutomaticScrolling = automaticScrolling;
        // Without a listener, only the flag changes.
        if ( listener != null ) {
            if ( isAutomaticScrolling ) {
                listener.tabScrollViewAutomaticScrollingWillBegin();
            }
            else {
                listener.tabScrollViewAutomaticScrollingDidEnd();
            }
        }
    }

    /**
     * Searches visible tabs only and returns the first match, or -1.
     */
    public int tabIndexWithName( String tabName ) {
        for (int i = 0; i < tabs.size(); i++) {
            if ( tabs.get(i).getTabName().contentEquals( tabName ) ) {
                return i;
            }
        }
        return -1;
    }

    public SwingStudioPlayerTabItemView tabAtIndex( int tabIndex ) {
        if (tabIndex >= 0 && tabIndex < tabs.size()) {
            return tabs.get( tabIndex );
        }
        else {
            return null;
        }
    }

    /**
     * Searches every loaded tab, hidden or not, and returns the first match, or -1.
     */
    public  int hideTabIndexWithName( String tabName ) {
        for (int i = 0; i < hideTabs.size(); i++) {
            if ( hideTabs.get(i).tabItem.getTabName().contentEquals( tabName ) ) {
                return i;
            }
        }
        return -1;
    }

    public  TabIndexPair hideTabIndexPairWithName( String tabName ) {
        for (int i = 0; i < hideTabs.size(); i++) {
            TabIndexPair pair =  hideTabs.get(i);
            if ( hideTabs.get(i).tabItem.getTabName().contentEquals( tabName ) ) {
                return pair;
            }
        }
        return null;
    }

    private void decreaseHideTabIndex(int index) {
        for (int i = index; i < hideTabs.size(); i++) {
            TabIndexPair pair = hideTabs.get(i);
            pair.index--;

        }
    }

    private void increaseHideTabIndex(int index) {
        for (int i = index; i < hideTabs.size(); i++) {
            TabIndexPair pair = hideTabs.get(i);
            pair.index++;

        }
    }

    public int size() {
        return tabs.size();
    }

    /**
     * Implementing SwingStudioPlayerControlEventListener delegate to receive control events.
     *
     * @param control SwingStudioPlayerControlItem that received the event.
     * @param eventType SwingStudioPlayerControlEventType represents the event that was received.
     */
    @Override
    public void controlEventDidOccurred(SwingStudioPlayerControlItem control, SwingStudioPlayerControlEventType eventType) {
        if ( controlEventListener != null ) {
            controlEventListener.controlEventDidOccurred( control, eventType );
        }
    }


    /**
     * Adapter class for the viewpager class. We are not using the fragment version of the adapter here, as the
     * entire view hierarchy for this view is handled through the tabs, represented by
     * {@link SwingStudioPlayerTabItemView}.
     */
    private class SwingTabPagerAdapter extends PagerAdapter {

        private ArrayList<SwingStudioPlayerTabItemView> viewHolder;
        private SwingStudioPlayerTabItemView currentView;

        /**
         * Default constructor, need to pass an array of tab item views.
         *
         * @param viewArray = The Array List of tab scroll view items to adapt.
         */
        public SwingTabPagerAdapter(ArrayList<SwingStudioPlayerTabItemView> viewArray) {
            // The adapter keeps the very list it is given, which is tabs.
            viewHolder = viewArray;
        }

        /**
         * Since we are not using fragments, we need to handle adding the view to the container ourself.
         * The view is always inserted at position 0 in the container.
         *
         * @param container View = The ViewPager container to add the view to.
         * @param position int = The position of the view in the list.
         * @return {@link SwingStudioPlayerTabItemView} = The view when initialized.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView( viewHolder.get( position ), 0 );
            // Each page object is the tab view itself, which is why isViewFromObject compares by
            // identity.
            return viewHolder.get(position);
        }

        /**
         * Records the view that is currently the primary item of the viewpager.
         *
         * @param container ViewGroup = The ViewGroup container the current view item is in.
         * @param position int = Position in the container.
         * @param object Object = The object to handle.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentView = (SwingStudioPlayerTabItemView) object;
        }

        /**
         * Returns the {@link SwingStudioPlayerTabItemView} that is currently selected.
         */
        public SwingStudioPlayerTabItemView getCurrentView() {
            return currentView;
        }

        public SwingStudioPlayerTabItemView getView( int position ) {
            // Out-of-range positions return null instead of throwing.
            if ( position < viewHolder.size() && position >= 0) {
                return viewHolder.get(position);
            }
            else {
                return null;
            }
        }

        /**
         * Destroy the item in the container at a certain position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * @return int = The number of items in the array to be used as pages.
         */
        @Override
        public int getCount() {
            return viewHolder.size();
        }

        /**
         * @param view View = The view of type {@link SwingStudioPlayerTabItemView} to check against the object.
         * @param object Object = The object to test against.
         * @return {@code true} if the view is equal to the object.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    public class TabIndexPair {
        /**
         * This is the tab's position in tabs when it is visible. setTabVisible keeps it in step
         * while tabs are hidden and shown.
         */
        public int index;
        public SwingStudioPlayerTabItemView tabItem;
        public TabIndexPair (int index, SwingStudioPlayerTabItemView tabItem) {
            this.index = index;
            this.tabItem = tabItem;
        }
    }

    /**
     * On page change listener override to determine when the viewpager has scrolled on this view.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        private boolean pageSwitch;

        /**
         * Not used.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        /**
         * Calls the tabScrollViewVisibilityDidChange method.
         * @param i - The View Group position of the new view.
         */
        @Override
        public void onPageSelected(int i) {
            listener.tabScrollViewVisibilityDidChange(tabAdapter.getView(i));
        }

        /**
         * Not used.
         */
        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
