/*
 * Builds a calendar control as a relative layout with a button toolbar along the bottom, a tab
 * strip on the right and one content view (list, day, mosaic week, column week or month) filling
 * the rest. The constructor parses the XML display configuration and, only if that succeeds,
 * creates the toolbar and tab strip. Content views are created on first use, then hidden and
 * removed by clearViews and added back when shown again, so one view mode is in the layout at a
 * time except that both week views share the week mode. Child views and the tab strip call back
 * through the listener methods, which update selectedDate, publish it as the shell variable
 * Calendar.SelectedDate and fire the event managers. refreshDisplay posts to the UI thread and
 * refills whichever view is visible with the current tab's events.
 */
package telroRo.swingCalendar.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.elratix.swingmobilelib.R;

import java.util.ArrayList;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingCalendar.classes.SwingCalendarConfig;
import telroRo.swingCalendar.classes.SwingCalendarDisplayModeType;
import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.classes.SwingCalendarTabItem;
import telroRo.swingCalendar.classes.SwingCalendarXmlParser;
import telroRo.swingCalendar.forms.swingCalendarDayView.SwingCalendarDayView;
import telroRo.swingCalendar.forms.swingCalendarListView.SwingCalendarListView;
import telroRo.swingCalendar.forms.swingCalendarMonthViewV4.SwingCalendarMonthDateSelectionListener;
import telroRo.swingCalendar.forms.swingCalendarMonthViewV4.SwingCalendarMonthViewV4;
import telroRo.swingCalendar.forms.swingCalendarTabViewV4.SwingCalendarTabItemViewV4;
import telroRo.swingCalendar.forms.swingCalendarTabViewV4.SwingCalendarTabViewV4;
import telroRo.swingCalendar.forms.swingCalendarTabViewV4.SwingCalendarTabsListenerV4;
import telroRo.swingCalendar.forms.swingCalendarWeekView.SwingCalendarWeekView;
import telroRo.swingCalendar.forms.swingCalendarWeekViewV4.SwingCalendarWeekViewV4;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDebug.outline.SwingOutlineRelativeLayout;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;
import oblaVex.swingUtils.swingUIComponents.SwingToolbarListener;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * The class implements the toolbar, tab and calendar listener interfaces so that it can pass
 * itself to the toolbar, the tab strip and the content views and receive their clicks and
 * selections through the methods below.
 */
public class SwingCalendarViewV4 extends SwingOutlineRelativeLayout implements SwingControlInterface, SwingToolbarListener, SwingCalendarTabsListenerV4, SwingCalendarEventListener, SwingCalendarDateSelectionListener, SwingCalendarHourSelectionListener, SwingCalendarMonthDateSelectionListener
{
    //***********************************************************************************
    // enum
    //***********************************************************************************

    public enum SwingCalendarWeekDisplayModeType
    {
        /**
         * Chosen by showWeekView to build the SwingCalendarWeekView, which is filled as soon as it
         * is shown.
         */
        Mosaic,
        /**
         * Chosen by showWeekView to build the SwingCalendarWeekViewV4, whose column width is set
         * in a posted block once the view has been measured.
         */
        Column,
    }

    //***********************************************************************************
    // attributes
    //***********************************************************************************

    private SwingAppliData appliData = null;
    /**
     * The inner value set here is the selected event's primary key after eventDidSelect, and null
     * after a date or hour selection; the show methods read getValue back to restore the selected
     * cell in the view they display.
     */
    private SwingControlProperties controlProperties = null;
    /**
     * Fired by dateDidChange when the day view is not requested, and by monthDateSelected,
     * hourDidSelect and eventDidSelect.
     */
    private SwingEventManager valueChangedEventManager = null;
    /**
     * Fired only from tabDidChange, after the refresh has been posted.
     */
    private SwingEventManager selectedTabChangedEventManager = null;
    /**
     * Fired by setSelectedDate, monthDateSelected and hourDidSelect, but not by eventDidSelect
     * even though that method also moves selectedDate.
     */
    private SwingEventManager selectedDateChangedEventManager = null;
    /**
     * Fired on a month double click, and by hourDidSelect and eventDidSelect when their
     * displayEventView flag is true.
     */
    private SwingEventManager doubleClickEventManager = null;

    //Config des affichages
    private SwingCalendarConfig calendarConfig = null;

    //Toolbar
    private SwingCalendarToolbarV4 toolBar = null;

    //Tabs
    private int tabViewWidth = 0;
    /**
     * Stays null when the configuration has no tab items, so most code that reads it tests for
     * null first and falls back to an empty event list.
     */
    private SwingCalendarTabViewV4 tabsView = null;

    //Calendar
    private boolean refreshListViewContent = false;
    /**
     * The content views are created lazily by the show methods and are kept after the first
     * creation; a view that is not displayed is marked hidden and removed from the layout.
     */
    private SwingCalendarListView listView = null;
    private SwingCalendarDayView dayView = null;
    private SwingCalendarWeekView weekView = null;
    private SwingCalendarWeekViewV4 weekViewV4 = null;
    private SwingCalendarMonthViewV4 monthView = null;
    /**
     * Starts at today's date at midnight; hour selections change only its hour and minute, while
     * date, month and event selections replace it.
     */
    private LocalDateTime selectedDate = null;
    /**
     * Initialised from the configuration, then set from the clicked toolbar id and by
     * setDisplayMode; selectEvent uses it to choose which view should bring the event into view.
     */
    private SwingCalendarDisplayModeType displayMode = null;

    //***********************************************************************************
    // constructor
    //***********************************************************************************

    public SwingCalendarViewV4(String xmlData, SwingAppliData appliData, Context context)
    {
        // The layout must be built with the context before any child view can be created or added.
        super(context);

        this.appliData = appliData;

        this.controlProperties = new SwingControlProperties();
        // Points the properties back at this control, so code holding only the properties can
        // reach it.
        this.controlProperties.setSwControl(this);

        this.valueChangedEventManager = new SwingEventManager();
        this.selectedTabChangedEventManager = new SwingEventManager();
        this.selectedDateChangedEventManager = new SwingEventManager();
        this.doubleClickEventManager = new SwingEventManager();

        //Divers
        setBackgroundColor(Color.TRANSPARENT);
        // Set so that the first showListView fills the list view from the current tab.
        this.refreshListViewContent = true;
        this.selectedDate = LocalDateTime.of(LocalDate.now(), LocalTime.MIDNIGHT);

        //Chargement de la configuration
        if(loadDisplayConfiguration(xmlData))
        {
            // Reached only when the XML parsed into a configuration; otherwise a message box has
            // been shown and toolBar, tabsView and displayMode stay null.
            this.displayMode = calendarConfig.getDisplayMode();

            //Toolbar
            initToolbar();

            //Onglets
            initTabView();

            // Highlights the toolbar button matching the configured mode, using the integer
            // SwingConvert derives from the mode; this runs after both initToolbar and
            // initTabView, so the toolbar and any tab strip already exist.
            this.toolBar.setSelectedButton(SwingConvert.calendarDisplayModeTypeToInteger(displayMode));
        }
    }

    /**
     * Drops the references to the app data, the properties and the event managers but leaves the
     * views and the tab strip in place; the listener and refresh methods use these fields, so they
     * must not be reached after release.
     */
    @Override
    public void release()
    {
        this.appliData = null;
        this.controlProperties = null;
        this.valueChangedEventManager = null;
        this.selectedTabChangedEventManager = null;
        this.selectedDateChangedEventManager = null;
        this.doubleClickEventManager = null;
    }

    //***********************************************************************************
    // private (init)
    //***********************************************************************************

    private void initTabView()
    {
        // With no tab items, no tab strip is created and tabsView stays null; the views then show
        // no events and the tab calls do nothing.
        if(calendarConfig.getTabItems().isEmpty()) return;

        //Largeur interne
        this.tabViewWidth = appliData.getUITheme().getParameterAsDpValue("Calendar", "TabView.Width", "40");

        //Creation
        this.tabsView = new SwingCalendarTabViewV4(calendarConfig.getTabItems(), this, appliData);
        // Asks the new tab strip to handle its current selection once before it is added to the
        // layout.
        this.tabsView.tabDidChange(this.tabsView.getSelectedTab());
        // The content views are placed LEFT_OF this id, so they end where the tab strip begins.
        this.tabsView.setId(R.id.swingcalendarview_tabcontainer);

        //Dimensions et positionnement
        LayoutParams layoutParams = new LayoutParams(tabViewWidth, LayoutParams.MATCH_PARENT);
        // The tab strip spans the height above the toolbar and sits against the right edge, with
        // the width read from the theme.
        layoutParams.addRule(ABOVE, R.id.swingcalendarview_toolbar);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);

        //Ajout au fond
        addView(this.tabsView, layoutParams);
    }

    /**
     * Reads the bar height, tint, background and font from the Calendar section of the UI theme,
     * then builds one Today button and a four-button group whose labels and ids are paired by
     * position.
     */
    private void initToolbar()
    {
        SwingUITheme uiTheme = appliData.getUITheme();

        //Parametres
        int height = SwingConvert.dpValueOf(uiTheme.getParameterAsInteger("Calendar", "ToolBar.Height", "44"), getContext());
        int color = uiTheme.getParameterAsUIColor("Calendar", "ToolBar.TintColor", "996699");
        int backColor = uiTheme.getParameterAsUIColor("Calendar", "ToolBar.BackgroundColor", "4D000000");
        // The font name looked up depends on whether the theme reports the Weavy design.
        Typeface font = SwingFontManager.getFont(uiTheme.getParameterAsString("Calendar", "ToolBar.FontName", uiTheme.isDesignWeavy() ? "OpenSans-Regular" : "Helvetica-Regular"), getContext());

        //Libelles
        ArrayList<String> texts = new ArrayList<>();
        // Labels are added in the order list, day, week, month, which must match the order of the
        // ids below since addButtonGroup receives both lists side by side.
        texts.add(SwingLanguage.getInstance().getTextWithKey("SwingCalendarView_sgList", SwingLanguageKeys.App_List));
        texts.add(SwingLanguage.getInstance().getTextWithKey("SwingCalendarView_sgDay", SwingLanguageKeys.App_Day));
        texts.add(SwingLanguage.getInstance().getTextWithKey("SwingCalendarView_sgWeek", SwingLanguageKeys.App_Week));
        texts.add(SwingLanguage.getInstance().getTextWithKey("SwingCalendarView_sgMonth", SwingLanguageKeys.App_Month));

        //IDs
        ArrayList<Integer> IDs = new ArrayList<>();
        // These ids are the values compared in toolbarButtonDidClick to choose the view to show.
        IDs.add(R.id.swingcalendarview_toolbar_bt_list);
        IDs.add(R.id.swingcalendarview_toolbar_bt_day);
        IDs.add(R.id.swingcalendarview_toolbar_bt_week);
        IDs.add(R.id.swingcalendarview_toolbar_bt_month);

        //Creation
        this.toolBar = new SwingCalendarToolbarV4(color, backColor, getContext());
        // The tab strip and every content view are placed ABOVE this id.
        this.toolBar.setId(R.id.swingcalendarview_toolbar);

        // Clicks on any toolbar button come back through toolbarButtonDidClick.
        this.toolBar.setListener(this);
        // The Today button is added separately from the grouped view buttons, with the same font
        // and numeric arguments except the last.
        this.toolBar.addSingleButton(SwingLanguage.getInstance().getTextWithKey("SwingCalendarView_mgToday", SwingLanguageKeys.App_Today), font, 15, 9);
        this.toolBar.addButtonGroup(texts, IDs, font, 15, 11);

        // Full width, with the height converted from the theme value to dp and the bar pinned to
        // the bottom of the layout.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(this.toolBar, layoutParams);
    }

    //***********************************************************************************
    // private (toolbar)
    //***********************************************************************************

    public void toolbarButtonDidClick(int id)
    {
        // Each button id maps to one show method or to todayButtonDidClick; an unknown id changes
        // no view.
        if(id == R.id.swingcalendarview_toolbar_bt_list) showListView();
        else if(id == R.id.swingcalendarview_toolbar_bt_day) showDayView();
        else if(id == R.id.swingcalendarview_toolbar_bt_week) showWeekView();
        else if(id == R.id.swingcalendarview_toolbar_bt_month) showMonthView();
        else if(id == R.id.swingcalendarview_toolbar_bt_today) todayButtonDidClick();

        // This runs after the branch above for every id, including the Today button, so
        // displayMode always follows the last clicked id as converted by SwingConvert.
        displayMode = SwingConvert.calendarIntegerDisplayModeTypeToString(id);
    }

    /**
     * Resets the selection to today at midnight through setSelectedDate, so the visible view moves
     * to today and the date-changed event fires.
     */
    private void todayButtonDidClick()
    {
        setSelectedDate(LocalDateTime.of(LocalDate.now(), LocalTime.MIDNIGHT));
    }

    /**
     * When the list view is visible only the list is given the date and no refill is posted;
     * otherwise the first visible view among day, mosaic week, column week and month gets the date
     * and refreshDisplay posts a refill. In both cases the shell variable is updated and
     * selectedDateChanged fires.
     */
    public void setSelectedDate(LocalDateTime date)
    {
        this.selectedDate = date;

        //Listview
        if(listView != null && !listView.isHidden())
        {
            listView.setSelectedDate(date);
        }
        else
        {
            //Dayview
            if(dayView != null && !dayView.isHidden())
            {
                // Setting the date on the day view is followed by hiding its hour selection
                // overlay, when both the drawing view and the overlay exist.
                dayView.setSelectedDate(date);

                //Masquage de la vue de selection
                if(dayView.getDrawingView() != null && dayView.getDrawingView().getSelectionView() != null)
                    dayView.getDrawingView().getSelectionView().setVisibility(INVISIBLE);
            }

            //WeekView
            else if(weekView != null && !weekView.isHidden())
            {
                // The mosaic week view is tested before the column week view, so if both were
                // visible only the mosaic one would receive the date here.
                weekView.setSelectedDate(date);
            }
            //WeekViewV4
            else if(weekViewV4 != null && !weekViewV4.isHidden())
            {
                weekViewV4.setSelectedDate(date);
            }

            //Monthview
            else if(monthView != null && !monthView.isHidden())
            {
                monthView.setSelectedDate(date);
            }

            // The posted refresh refills the visible view from the current tab and sets
            // selectedDate on it again after the refill.
            refreshDisplay();
        }

        //Ajout de la variable
        appliData.getShell().getVariables().addUpdateVariable("Calendar.SelectedDate", SwingConvert.localDateTimeToString(selectedDate), "Calendar", "SwingCalendarView", appliData.getShell().getShellMainView().getCurrentView());

        // Fired after the shell variable is updated, so handlers reading Calendar.SelectedDate see
        // the new date.
        selectedDateChangedEventManager.callMethod();
    }

    //***********************************************************************************
    // SwingCalendarTabsListener
    //***********************************************************************************

    @Override
    public void tabDidChange(SwingCalendarTabItemViewV4 selectedTab)
    {
        // The refill is only posted to the UI thread, so listeners of the tab-changed event may
        // run before the visible view shows the new tab's events.
        refreshDisplay();
        selectedTabChangedEventManager.callMethod();
    }

    //***********************************************************************************
    // SwingCalendarDateSelectionListener
    //***********************************************************************************

    @Override
    public void dateDidChange(LocalDateTime date, boolean displayDayView)
    {
        //Affichage de la vue jour
        if(displayDayView)
        {
            // With displayDayView set, the date is applied and the toolbar is moved to the day
            // button; this path does not clear the inner value or fire valueChanged.
            setSelectedDate(date);
            // Only the toolbar selection changes here; no show method of this class is called
            // directly.
            toolBar.setSelectedButton(R.id.swingcalendarview_toolbar_bt_day);
        }
        else
        {
            //Selection de la date (setSelectedDate fires the date-changed event)
            setSelectedDate(date);

            //Ajout de la variable
            appliData.getShell().getVariables().addUpdateVariable("Calendar.SelectedDate", SwingConvert.localDateTimeToString(selectedDate), "Calendar", "SwingCalendarView", appliData.getShell().getShellMainView().getCurrentView());

            //Notification
            controlProperties.setInnerValue(null);
            // Fired after the inner value is cleared to null, so a date selection carries no event
            // key.
            valueChangedEventManager.callMethod();
        }
    }

    //***********************************************************************************
    // SwingCalendarMonthDateSelectionListener
    //***********************************************************************************

    @Override
    public void monthDateSelected(LocalDateTime date, boolean doubleClick)
    {
        //Date
        selectedDate = date;

        //Notification
        appliData.getShell().getVariables().addUpdateVariable("Calendar.SelectedDate", SwingConvert.localDateTimeToString(selectedDate), "Calendar", "SwingCalendarView", appliData.getShell().getShellMainView().getCurrentView());

        //Notification
        controlProperties.setInnerValue(null);
        // The date is stored directly rather than through setSelectedDate, so no view is told the
        // new date and no refresh is posted; both value and date events still fire.
        valueChangedEventManager.callMethod();
        selectedDateChangedEventManager.callMethod();

        //Traitement additionnel
        if(doubleClick)
        {
            // A double click also fires the double-click event and then selects the day button in
            // the toolbar.
            doubleClickEventManager.callMethod();
            toolBar.setSelectedButton(R.id.swingcalendarview_toolbar_bt_day);
        }
    }

    //***********************************************************************************
    // SwingCalendarHourSelectionListener
    //***********************************************************************************

    @Override
    public void hourDidSelect(int hour, boolean minutesFlag, boolean displayEventView)
    {
        //Deselection de l'evenement
        if(tabsView != null) tabsView.getSelectedTab().setSelectedEvent("");

        //Date et heure
        selectedDate = selectedDate.withHour(hour).withMinute(minutesFlag ? 30 : 0);

        //Notification
        appliData.getShell().getVariables().addUpdateVariable("Calendar.SelectedDate", SwingConvert.localDateTimeToString(selectedDate), "Calendar", "SwingCalendarView", appliData.getShell().getShellMainView().getCurrentView());

        //Notification au controlProperties
        controlProperties.setInnerValue(null);
        // Example: with selectedDate 2 March at 00:00, hour 14 and minutesFlag true give 2 March
        // 14:30; the date part is kept and the selected event was cleared to an empty key above.
        valueChangedEventManager.callMethod();
        selectedDateChangedEventManager.callMethod();

        // The double-click event follows the value and date events only when the caller asks for
        // the event view.
        if(displayEventView) doubleClickEventManager.callMethod();
    }

    //***********************************************************************************
    // SwingCalendarEventListener
    //***********************************************************************************

    @Override
    public void eventDidSelect(SwingCalendarEventItem childItem, boolean displayEventView)
    {
        //Selection de l'evenement
        if(tabsView.getSelectedTab() != null)
        {
            //Mise à jour de elemement selectionné du tab
            tabsView.getSelectedTab().setSelectedEvent(childItem.getPrimaryKey());

            //Changement de la date
            selectedDate = childItem.getStartDate();

            //Ajout de la variable
            appliData.getShell().getVariables().addUpdateVariable("Calendar.SelectedDate", SwingConvert.localDateTimeToString(selectedDate), "Calendar", "SwingCalendarView", appliData.getShell().getShellMainView().getCurrentView());
        }

        //Notification au controlProperties
        controlProperties.setInnerValue(childItem.getPrimaryKey());
        // The inner value becomes the event's primary key even when no tab is selected, in which
        // case selectedDate and the shell variable are left as they were.
        valueChangedEventManager.callMethod();
        // When displayEventView is true, the double-click event fires after the value-changed
        // event.
        if(displayEventView) doubleClickEventManager.callMethod();
    }

    //***********************************************************************************
    // private (load display configuration)
    //***********************************************************************************

    private boolean loadDisplayConfiguration(String xmlData)
    {
        // Returns true only when the data is non-empty and the parser returns a configuration;
        // each failure shows an info message instead, and calendarConfig is left null when the
        // parser returns null.
        boolean result = false;

        //Chargement
        if(xmlData != null && xmlData.length() > 0)
        {
            // The parsed result is stored in calendarConfig, which the init methods, showWeekView
            // and the tab lookups read afterwards.
            calendarConfig = new SwingCalendarXmlParser(xmlData).parseXmlData();
            if(calendarConfig != null) result = true;
            else SwingMessageBox.showInfoMessage("CalendarView", SwingLanguage.getInstance().getTextWithKey("SwingCalendarView_mgDisplayXmlParsingFailed", SwingLanguageKeys.App_mgXmlParsingFailed), getContext());
        }
        else
        {
            // A null or empty string reaches this branch without calling the parser.
            SwingMessageBox.showInfoMessage("CalendarView", SwingLanguage.getInstance().getTextWithKey("SwingCalendarView_mgDisplayXmlDataNotDefined", SwingLanguageKeys.App_mgXmlDataNotDefined), getContext());
        }

        // The constructor creates the toolbar and tabs only when this value is true.
        return result;
    }

    //***********************************************************************************
    // private (display)  (les evenements s'affichent à partir des tabs)
    //***********************************************************************************

    public void refreshDisplay()
    {
        // Posts the refill to the activity's UI thread, so it may be called from any thread and
        // the refill happens after this method returns.
        appliData.getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                refreshDisplayInternal();
            }
        });
    }
    /**
     * Only the first visible view in the order list, day, mosaic week, column week, month is
     * filled and given the date; with no tab strip it is filled with an empty list, and when no
     * view is visible nothing is filled.
     */
    private void refreshDisplayInternal()
    {
        //Evenements du tab courant
        ArrayList<SwingCalendarEventItem> events = tabsView != null ? tabsView.getCurrentTabEvents() : new ArrayList<>();

        //Listview
        if(listView != null && !listView.isHidden())
        {
            //Rafraichissement du calendrier
            listView.fillCalendar(events);

            //Changement de la date
            if(selectedDate != null) listView.setSelectedDate(selectedDate);
        }

        //Dayview
        else if(dayView != null && !dayView.isHidden())
        {
            //Rafraichissement du calendrier
            dayView.fillCalendar(events);

            //Changement de la date
            if(selectedDate != null) dayView.setSelectedDate(selectedDate);
        }

        //WeekView
        else if(weekView != null && !weekView.isHidden())
        {
            //Rafraichissement du calendrier
            weekView.fillCalendar(events);

            //Changement de la date
            if(selectedDate != null) weekView.setSelectedDate(selectedDate);
        }

        //WeekViewV4
        else if(weekViewV4 != null && !weekViewV4.isHidden())
        {
            //Rafraichissement du calendrier
            weekViewV4.fillCalendar(events);

            //Changement de la date
            if(selectedDate != null) weekViewV4.setSelectedDate(selectedDate);
        }

        //MonthView
        else if(monthView != null && !monthView.isHidden())
        {
            //Rafraichissement du calendrier
            monthView.fillCalendar(events);

            //Changement de la date
            if(selectedDate != null) monthView.setSelectedDate(selectedDate);
        }

        //La listview cachee sera rafraichie a son prochain affichage
        if(listView != null && listView.isHidden()) refreshListViewContent = true;
    }

    //***********************************************************************************
    // private (views)
    //***********************************************************************************

    private void showListView()
    {
        //Nettoie les autres vues
        clearViews(SwingCalendarDisplayModeType.List);

        //Creation et affichage du calendrier
        if(listView == null)
        {
            // Built on first display only; later calls take the else branch and unhide the
            // existing instance.
            this.listView = new SwingCalendarListView(appliData, getContext());

            // Each content view fills the space left of the tab strip and above the toolbar.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(LEFT_OF, R.id.swingcalendarview_tabcontainer);
            params.addRule(ABOVE, R.id.swingcalendarview_toolbar);
            listView.setLayoutParams(params);

            // List selections come back through eventDidSelect.
            listView.setEventListener(this);
            listView.setLayoutParams(params);
        }
        else
        {
            listView.setHidden(false);
        }
        // The view is added on every call because clearViews removes a hidden view from the layout
        // when another mode is shown.
        addView(listView);

        //Rafraichissement du calendrier
        listView.getSearchBar().clearSearchField();
        // The list is refilled only when it was never filled or a refresh ran while it was hidden;
        // otherwise its previous content is kept.
        if(this.refreshListViewContent)
        {
            listView.fillCalendar(tabsView != null ? tabsView.getCurrentTabEvents() : new ArrayList<>());
            this.refreshListViewContent = false;
        }

        //Restitution de la cellule selectionnee
        this.listView.setSelectedEventPrimaryKey(controlProperties.getValue());

        //Changement de la date
        listView.setSelectedDate(selectedDate);
        // The stored primary key and the date are set before setSelectedCell, which is called
        // last.
        listView.setSelectedCell();
    }

    private void showDayView()
    {
        //Nettoie les autres vues
        clearViews(SwingCalendarDisplayModeType.Day);

        //Creation et affichage du calendrier
        if(dayView == null)
        {
            // The day view gets the theme and registers this control as its selection, calendar
            // and event listener, so hour, date and event picks come back to the methods above.
            this.dayView = new SwingCalendarDayView(appliData.getUITheme(), getContext());
            this.dayView.setSelectionListener(this);
            this.dayView.setCalendarListener(this);
            this.dayView.setEventListener(this);

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(LEFT_OF, R.id.swingcalendarview_tabcontainer);
            params.addRule(ABOVE, R.id.swingcalendarview_toolbar);
            dayView.setLayoutParams(params);
        }
        else
        {
            this.dayView.setHidden(false);
        }
        // Added back on every display since clearViews removes it when another mode is shown.
        addView(dayView);

        //Restitution de la cellule selectionnee
        this.dayView.setSelectedEventPrimaryKey(controlProperties.getValue());

        //Changement de la date
        dayView.setSelectedDate(selectedDate);

        //Rafraichissement du calendrier
        if(tabsView != null && tabsView.getSelectedTab().getTabItem() != null)
        {
            // When the list view exists and its search field is not empty, the selected tab's
            // events are reloaded before the day view is filled.
            if (listView != null && !listView.getSearchBar().getSearchFieldText().isEmpty())
                tabsView.getSelectedTab().getTabItem().loadEventList(appliData);

            // The fill runs only when a tab strip exists with a tab item on the selected tab;
            // otherwise the day view keeps whatever it was filled with before.
            dayView.fillCalendar(tabsView.getCurrentTabEvents());
        }
    }

    private void showWeekView()
    {
        //Nettoie les autres vues
        clearViews(SwingCalendarDisplayModeType.Week);

        //Creation et affichage du calendrier
        switch(calendarConfig.getWeekDisplayModeType())
        {
            case Mosaic:
            {
                //Creation et affichage du calendrier
                if (this.weekView == null)
                {
                    // The mosaic week view is built with the theme and the week navigation
                    // interval from the configuration.
                    this.weekView = new SwingCalendarWeekView(appliData.getUITheme(), calendarConfig.getWeekDaysNavigationInterval(), getContext());

                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params.addRule(LEFT_OF, R.id.swingcalendarview_tabcontainer);
                    params.addRule(ABOVE, R.id.swingcalendarview_toolbar);
                    weekView.setLayoutParams(params);
                    this.weekView.setCalendarListener(this);
                    this.weekView.setEventListener(this);
                }
                else
                {
                    this.weekView.setHidden(false);
                }

                //Rafraichissement des evenements
                if (tabsView != null && listView != null && !listView.getSearchBar().getSearchFieldText().isEmpty())
                    tabsView.getSelectedTab().getTabItem().loadEventList(appliData);

                //Ajout de la vue
                addView(this.weekView);

                //Restitution de la cellule selectionnee
                this.weekView.setSelectedEventPrimaryKey(controlProperties.getValue());

                //Changement de la date
                weekView.setSelectedDate(selectedDate);

                //Rafraichissement du calendrier
                weekView.fillCalendar(tabsView != null ? tabsView.getCurrentTabEvents() : new ArrayList<>());
                // The mosaic view is filled after its key and date are set, without waiting for
                // layout.
                break;
            }

            case Column:
            {
                //Creation et affichage du calendrier
                if(this.weekViewV4 == null)
                {
                    // The column week view receives the whole configuration and this control as
                    // its listener.
                    this.weekViewV4 = new SwingCalendarWeekViewV4(calendarConfig, this, getContext());

                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params.addRule(LEFT_OF, R.id.swingcalendarview_tabcontainer);
                    params.addRule(ABOVE, R.id.swingcalendarview_toolbar);
                    weekViewV4.setLayoutParams(params);
                }
                else
                {
                    // An existing column view is unhidden and then added back to the layout, like
                    // the other views.
                    this.weekViewV4.setHidden(false);
                }

                //Ajout de la vue
                addView(this.weekViewV4);

                //Rafraichissement des evenements
                if(tabsView != null && listView != null && !listView.getSearchBar().getSearchFieldText().isEmpty())
                    tabsView.getSelectedTab().getTabItem().loadEventList(appliData);

                //On post pour que la largeur de la vue soit calculee
                weekViewV4.post(() ->
                {
                    //Definition de la largeur des colonnes
                    weekViewV4.setCalendarWeekWidth(weekViewV4.getWidth());

                    //Rafraichissement du calendrier
                    weekViewV4.fillCalendar(tabsView != null ? tabsView.getCurrentTabEvents() : new ArrayList<>());

                    //Restitution de la cellule selectionnee
                    weekViewV4.setSelectedEventPrimaryKey(controlProperties.getValue());

                    //Changement de la date
                    weekViewV4.setSelectedDate(selectedDate);

                });
                // The posted block runs after this method returns and after the view has a
                // measured width, so the column view is filled, given the stored key and dated
                // later than the other views.
                break;
            }
        }
    }

    private void showMonthView()
    {
        //Nettoie les autres vues
        clearViews(SwingCalendarDisplayModeType.Month);

        //Creation et affichage du calendrier
        if (this.monthView == null)
        {
            // The month view is built from the app data and receives this control twice, as the
            // listener for its callbacks.
            this.monthView = new SwingCalendarMonthViewV4(appliData, this, this);

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(LEFT_OF, R.id.swingcalendarview_tabcontainer);
            params.addRule(ABOVE, R.id.swingcalendarview_toolbar);
            monthView.setLayoutParams(params);
        }
        else
        {
            this.monthView.setHidden(false);
        }
        // The month view is added before the optional reload, then gets the stored key, the date
        // and finally the events.
        addView(monthView);

        //Rafraichissement des evenements
        if(tabsView != null && listView != null && !listView.getSearchBar().getSearchFieldText().isEmpty())
            tabsView.getSelectedTab().getTabItem().loadEventList(appliData);

        //Restitution de la cellule selectionnee
        this.monthView.setSelectedEventPrimaryKey(controlProperties.getValue());

        //Changement de la date
        monthView.setSelectedDate(selectedDate);

        //Rafraichissement du calendrier
        monthView.fillCalendar(tabsView != null ? tabsView.getCurrentTabEvents() : new ArrayList<>());
    }

    /**
     * Hides and removes every created view whose mode differs from exceptedViewType. Both week
     * views are tested against Week, so showing the week mode keeps either of them if it already
     * exists.
     */
    private void clearViews(SwingCalendarDisplayModeType exceptedViewType)
    {
        if(exceptedViewType != SwingCalendarDisplayModeType.List)
        {
            if(listView != null)
            {
                listView.setHidden(true);
                removeView(listView);
            }
        }
        if(exceptedViewType != SwingCalendarDisplayModeType.Day)
        {
            if(dayView != null)
            {
                dayView.setHidden(true);
                removeView(dayView);
            }
        }
        if(exceptedViewType != SwingCalendarDisplayModeType.Week)
        {
            if(weekView != null)
            {
                weekView.setHidden(true);
                removeView(weekView);
            }
        }
        if(exceptedViewType != SwingCalendarDisplayModeType.Week)
        {
            if(weekViewV4 != null)
            {
                weekViewV4.setHidden(true);
                removeView(weekViewV4);
            }
        }
        if(exceptedViewType != SwingCalendarDisplayModeType.Month)
        {
            if(monthView != null)
            {
                monthView.setHidden(true);
                removeView(monthView);
            }
        }
    }

    //***********************************************************************************
    // public (interface d'utilisation)
    //***********************************************************************************

    //Fonctions globales
    public void refresh()
    {
        //Rafraichissement du contenu de tous les onglets
        for(SwingCalendarTabItem tabItem : this.calendarConfig.getTabItems())
        {
            // Only tabs whose event list is not null are reloaded; the visible view is refilled
            // afterwards only when a tab strip exists with a selected tab.
            if(tabItem.getEventItems() != null) tabItem.loadEventList(appliData);
        }

        //Rafraichissement de l'affichage
        if(tabsView != null && tabsView.getSelectedTab() != null) refreshDisplay();
    }

    //Fonctions par tab
    public void refreshTab(String tabTitle)
    {
        // A non-empty title is matched against each tab's code and the first match wins; a null or
        // empty title falls back to the selected tab when a tab strip exists.
        SwingCalendarTabItem tab = null;

        //Recherche du tab
        if(tabTitle != null && tabTitle.length() > 0)
        {
            for (SwingCalendarTabItem tabItem : calendarConfig.getTabItems())
            {
                if(tabItem.getCode().equals(tabTitle))
                {
                    tab = tabItem;
                    break;
                }
            }
        }

        //Tab courant si aucun titre n'est fourni
        else if(tabsView != null)
        {
            tab = tabsView.getSelectedTab().getTabItem();
        }

        //Rafraichissement
        if(tab != null)
        {
            // The tab's events are reloaded, and the display is refilled only when this tab item
            // is the one currently selected.
            tab.loadEventList(appliData);

            //Le rafraichissemnt du selectedTab provoquera le redessin de l'affichage
            if (tab == tabsView.getSelectedTab().getTabItem()) refreshDisplay();
        }
    }

    public void selectTab(String tabTitle)
    {
        // Does nothing when no tab strip was created.
        if(tabsView != null) tabsView.selectTab(tabTitle);
    }

    public void setTabVisible(String tabKey, boolean visible)
    {
        //Passage de l'onglet en visible ou non
        if(tabsView != null) tabsView.setTabVisible(tabKey, visible);
    }

    /**
     * Optionally switches tab first, then searches the current tab's events for the first one
     * whose primary key equals eventKey; with no match nothing changes.
     */
    public void selectEvent(String eventKey, String tabTitle)
    {
        //Selection du tab
        if(tabTitle != null && tabTitle.length() > 0) selectTab(tabTitle);

        //Recherche de l'evenement dans le tab courant
        if(tabsView != null && tabsView.getSelectedTab() != null)
        {
            SwingCalendarEventItem event = null;
            for (SwingCalendarEventItem item : tabsView.getCurrentTabEvents())
            {
                if(item.getPrimaryKey().equals(eventKey))
                {
                    event = item;
                    break;
                }
            }

            //Selection de l'evenement
            if(event != null)
            {
                LocalDateTime nDate = event.getStartDate();
                // The date is reassigned only when it differs; either way selectedDate ends equal
                // to the event's start.
                if(!selectedDate.isEqual(nDate)) selectedDate = event.getStartDate();

                // Day mode asks the day view to show the event, list mode scrolls the list to the
                // event's start, week mode selects it only in the column view, and month mode
                // calls no view.
                if(displayMode == SwingCalendarDisplayModeType.Day) dayView.showEvent(eventKey);
                else if(displayMode == SwingCalendarDisplayModeType.List) listView.scrollToDate(event.getStartDate(), eventKey);
                else if(displayMode == SwingCalendarDisplayModeType.Week)
                {
                    if (weekViewV4 != null) weekViewV4.selectEvent(event);
                }

                //Chargement de l'evenement
                eventDidSelect(event, false);
            }
        }
    }

    /**
     * Returns null without a tab strip or when no tab matches tabKey; a null or empty key reads
     * the currently selected tab.
     */
    public String selectedEvent(String tabKey)
    {
        SwingCalendarTabItemViewV4 tabItemView = null;
        if(this.tabsView == null) tabItemView = null;
        else if(tabKey == null || tabKey.isEmpty()) tabItemView = this.tabsView.getSelectedTab();
        else tabItemView = this.tabsView.getTabWithCode(tabKey);

        //Retour
        if(tabItemView != null) return tabItemView.getSelectedEvent();
        else return null;
    }

    /**
     * Hour 0 and negative hours are ignored; otherwise only a visible day view or, failing that, a
     * visible column week view scrolls.
     */
    public void scrollToHour(int hour)
    {
        //DEV-NOTE : scroll uniquement dans la vue jour et la vue semaine en colonnes

        if(hour > 0)
        {
            //Dayview
            if(dayView != null && !dayView.isHidden())
            {
                dayView.scrollToHour(hour);
            }
            else if(weekViewV4 != null && !weekViewV4.isHidden())  //WeekViewV4
            {
                weekViewV4.scrollToHour(hour);
            }
        }
    }

    public void changeInterfaceOrientation()
    {
        //DEV-NOTE : cette fonction est appelee lorsque l'interface change de orientation
        if(dayView != null)
        {
            // The day view's drawing view is invalidated even when the day view is hidden; the
            // mosaic week view's display view is invalidated as well.
            dayView.getDrawingView().postInvalidate();
            if(!dayView.isHidden()) dayView.getDrawingView().postInvalidate();
        }
        if(weekView != null)
        {
            weekView.getDisplayView().postInvalidate();
        }
    }

    //***********************************************************************************
    // SwingControlInterface
    //***********************************************************************************

    public void updateDisplay()
    {
        // The enabled state comes from the control properties; no other display state is updated
        // here.
        setEnabled(controlProperties.isEnabled());
    }
    /**
     * These interface methods have empty bodies, so calls to them leave the control unchanged.
     */
    public void updateValue()
    {

    }
    public void updateFrame()
    {

    }
    public void updateImage()
    {

    }

    public void beginEdition()
    {

    }
    public void endEdition()
    {

    }

    public void viewActivation(boolean activate)
    {

    }

    //*************************************************************************
    // accesseurs
    //*************************************************************************

    public SwingControlProperties getControlProperties() {return controlProperties;}
    public SwingEventManager getValueChangedEventManager() {return valueChangedEventManager;}
    public SwingEventManager getSelectedTabChangedEventManager() {return selectedTabChangedEventManager;}
    public SwingEventManager getSelectedDateChangedEventManager() {return selectedDateChangedEventManager;}
    public SwingEventManager getDoubleClickEventManager() {return doubleClickEventManager;}

    public SwingAppliData getAppliData() {return appliData;}
    /**
     * Requires a tab strip, since tabsView is dereferenced without a null test.
     */
    public SwingCalendarTabItemViewV4 getSelectedTab() {return tabsView.getSelectedTab();}
    public LocalDateTime getSelectedDate() {return selectedDate;}
    public SwingCalendarDisplayModeType getDisplayMode() {return displayMode;}

    /**
     * The mode is converted and stored at once, while the toolbar update is posted to the UI
     * thread.
     */
    public void setDisplayMode(String displayMode)
    {
        this.displayMode = SwingConvert.stringToCalendarDisplayModeType(displayMode);

        appliData.getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                refreshDisplayMode();
            }
        });
    }

    /**
     * Only the toolbar's selected button is changed, from the stored displayMode; toolBar must
     * exist, which holds only when the configuration loaded.
     */
    public void refreshDisplayMode()
    {
        //Notification du changement de displayMode et rafraichissement de la vue active
        this.toolBar.setSelectedButton(SwingConvert.calendarDisplayModeTypeToInteger(this.displayMode));
    }

}
