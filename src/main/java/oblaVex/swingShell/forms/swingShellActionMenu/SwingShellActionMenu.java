/*
 * Shows a filtered set of shell elements as tappable buttons, arranged as a single-row action bar,
 * as paged grids with a circle page indicator, or as a vertical scrolling list. Loading has two
 * steps: theme sizes are measured on the UI thread, then an AsyncTask filters the element
 * collection in the background and rebuilds the views on the UI thread. The boolean
 * lockPendingRefreshAction is shared by these steps so that a second load or refresh task is not
 * started while one is pending. Taps on element buttons go to the listener, and the "more" button
 * opens a dialog with the elements that did not fit. When a search view is connected, row and
 * header context elements are handed to it instead of being placed in the bar.
 */
package oblaVex.swingShell.forms.swingShellActionMenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elratix.swingmobilelib.R;

import java.util.ArrayList;

import telroRo.swingPagerIndicator.SwingCirclePageIndicator;

import swingMain.classes.SwingAppliData;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingShell.swingShellNode.SwingShellElementCollection;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUniSearch.forms.SwingUniSearchView;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;
import oblaVex.swingUtils.ui.message.SwingDialog;

/**
 * Implements both click interfaces so the same instance handles taps on element buttons and taps
 * on rows of the "more" dialog list.
 */
public class SwingShellActionMenu extends RelativeLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener {


    /**
     * Notified through shellElementDidPush from onClick, onItemClick and
     * activateElementWithFormelement_ID, so it must be set before the first tap; releaseView sets
     * it back to null.
     */
    public SwingShellListener listener;
    private SwingDialog listDialog;

    /**
     * Holds the last dialog built by showListDialog so onItemClick can dismiss it before notifying
     * the listener.
     */
    private AlertDialog alertDialog;
    /**
     * Output of loadShellElementsToDisplay: filled on an AsyncTask background thread and read by
     * the display methods on the UI thread, in collection order.
     */
    private ArrayList<SwingShellElement> shellElementsToDisplay = new ArrayList<>();
    /**
     * Filled only by loadSwipeShellElements; the action bar checks it to decide whether the
     * connected search view should clean its swipe state.
     */
    private ArrayList<SwingShellElement> shellElementsForSwipeAction = new ArrayList<>();
    /**
     * Elements that got a visible button in the action bar; showListDialog lists every element to
     * display that is not in here.
     */
    private ArrayList<SwingShellElement> displayedShellElements = new ArrayList<>();
    /**
     * Buttons currently placed in the layout; it is null before the first display and right after
     * postRefreshDisplay, and the refreshElementWith methods search only this list.
     */
    private ArrayList<SwingShellUIElement> displayedShellUIElements;
    /**
     * Buttons built for context.row and context.header elements while a search view is connected;
     * they are passed to that view, not added to this layout.
     */
    private ArrayList<SwingShellUIElement> shellElementsForRowAction = new ArrayList<>();
    private ArrayList<SwingShellUIElement> shellElementsForHeaderAction = new ArrayList<>();

    /**
     * Interne Variablen
     */
    private int frameWidth;
    /**
     * Working size recomputed by each layout pass from the original size minus indicator height
     * and margins.
     */
    private int frameHeight;
    /**
     * Original frame size set by the constructor and by refresh, which onSizeChanged calls with
     * the new view size.
     */
    private int originalFrameWidth;
    private int originalFrameHeight;
    /**
     * Margins are set only for page panels in the weavy design and stay 0 otherwise.
     */
    private int pagePanelMarginX = 0;
    private int pagePanelMarginY = 0;
    /**
     * Pixel sizes set by initDisplayView from theme parameters converted from dp; page panel and
     * action bar each use their own group.
     */
    private int pagePanelButtonHeight;
    private int pagePanelLabelHeight;
    private int pagePanelElementWidth;
    private int actionBarButtonHeight;
    private int actionBarLabelHeight;
    private int actionBarElementWidth;
    private int actionBarFrameHeight;
    /**
     * Height reserved for the page indicator; only the page panel branch of initDisplayView sets
     * it, so it stays 0 in action bar mode.
     */
    private int pageControlFrameHeight;
    /**
     * True while a load or refresh task is pending or a synchronous rebuild runs; loadContent,
     * refreshDisplay and changeInterfaceOrientation do nothing new while it is set.
     */
    private boolean lockPendingRefreshAction;
    /**
     * Set by loadContent; displayShellUIElements starts loading itself when it is still false.
     */
    private boolean isContentLoaded;

    /**
     * Passed to ViewPager.setOffscreenPageLimit, which raises values below 1 to its default of 1.
     */
    private static final int PAGEPANEL_CACHE_SIZE = 0;
    /**
     * Set by loadContentWithUniSearch; when non-null, context.row and context.header elements are
     * routed to this search view.
     */
    private SwingUniSearchView connectedUnisearch;
    private SwingShellActionMenuDisplayType actionMenuDisplayType;
    /**
     * Read once from the theme in the constructor and applied to every button by initShellElement.
     */
    private Bitmap shellElementBackgroundImage;

    private SwingShellElementCollection shellElementCollection;

    private SwingUIThemeControl themeActionBar;
    private SwingUIThemeControl themePagePanel;
    private SwingAppliData appliData;

    /**
     * Stores the given size as both original and working size and reads the button background from
     * the theme, so appliData must not be null here.
     */
    public SwingShellActionMenu(Context context, int fWidth, int fHeight, SwingShellElementCollection shellElementCollection, SwingShellActionMenuDisplayType actionMenuDisplayType, boolean loadOnInit, SwingAppliData appliData) {

        super(context);
        // Fills the parent by default; initDisplayView later replaces the height for the action
        // bar type.
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        originalFrameHeight = fHeight;
        originalFrameWidth = fWidth;

        frameHeight = fHeight;
        frameWidth = fWidth;

        this.appliData = appliData;
        this.shellElementCollection = shellElementCollection;
        this.actionMenuDisplayType = actionMenuDisplayType;

        shellElementBackgroundImage = appliData.getUITheme().themeIcon("ShellElementButtonBackground").getIconOn();

        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        // When loadOnInit is false, nothing loads until loadContent, loadContentWithUniSearch or
        // displayShellUIElements is called.
        if (loadOnInit) {
            loadContent();
        }
    }

    /**
     * Lädt die benötigten Inhalte die asynchron funktionieren.
     */
    public void loadContent() {
        // Set first so that a displayShellUIElements call made while loading does not call
        // loadContent again.
        isContentLoaded = true;
        // runOnUiThread runs initDisplayView at once when already on the UI thread, and otherwise
        // posts it to the UI thread.
        appliData.getActivity().runOnUiThread(this::initDisplayView);

        // If a task is already pending, no second one starts; the pending task's result is what
        // gets displayed.
        if (!lockPendingRefreshAction) {
            lockPendingRefreshAction = true;
            // Executed without parameters, so doInBackground returns false and postRefreshDisplay
            // rebuilds without the fade animation.
            new InitDataTask().execute();
        }
    }

    /**
     * Links this menu and the search view in both directions before loading, so the first display
     * already routes context elements to it.
     */
    public void loadContentWithUniSearch(SwingUniSearchView unisearchView){
        connectedUnisearch = unisearchView;
        unisearchView.setShellActionMenu(this);
        loadContent();
    }

    /**
     * Detaches all views, releases every button, empties the lists and drops the references, so
     * the instance must not be loaded or displayed again afterwards.
     * shellElementCollection.clear() empties the collection object passed to the constructor
     * itself, not only this view's reference.
     */
    public void releaseView() {
        this.removeAllViews();
        if (displayedShellUIElements != null)
            for (SwingShellUIElement shellUIElement : displayedShellUIElements)
                shellUIElement.release();
        if (shellElementCollection != null)
            shellElementCollection.clear();
        shellElementsToDisplay.clear();
        if (displayedShellUIElements != null)
            displayedShellUIElements.clear();
        displayedShellElements.clear();

        appliData = null;
        listener = null;
        shellElementCollection = null;
        shellElementCollection = null;
        shellElementsToDisplay = null;
        displayedShellUIElements = null;
        displayedShellElements = null;
    }

    /**
     * Converts theme parameters into pixel sizes for the current display type; the List type
     * matches no case, so nothing is measured for it.
     */
    private void initDisplayView() {
        SwingUIThemeControl actionBarTheme = null;
        switch (actionMenuDisplayType) {
            case PagePanel:
            case PagePanelNoPadding:
                themePagePanel = appliData.getUITheme().themeControl("PagePanel");

                // Each size is read from the theme as a string with a default, parsed, and
                // converted from dp to pixels; without a theme control the same default is
                // converted directly.
                pagePanelElementWidth = SwingConvert.dpValueOf(themePagePanel != null ? SwingConvert.stringToInteger(themePagePanel.controlParameter("Element.Width", "63")) : 63, getContext());
                pagePanelButtonHeight = SwingConvert.dpValueOf(themePagePanel != null ? SwingConvert.stringToInteger(themePagePanel.controlParameter("Element.Button.Height", "60")) : 60, getContext());
                pagePanelLabelHeight = SwingConvert.dpValueOf(themePagePanel != null ? SwingConvert.stringToInteger(themePagePanel.controlParameter("Element.Label.Height", "26")) : 26, getContext());

                // In the weavy design the margins depend on a forced-smartphone setting and on
                // whether the current view is the root of the navigation stack.
                if (appliData.getUITheme().isDesignWeavy()) {
                    pageControlFrameHeight = SwingConvert.dpValueOf(30, getContext());

                    if (appliData.getApplicationParams().getParamWithCode("Main.ForceSmartPhone").equals("1")) {
                        pagePanelMarginX = SwingConvert.dpValueOf(33, getContext());
                        pagePanelMarginY = SwingConvert.dpValueOf(30, getContext());
                    } else {
                        // Identity comparison: the root view of the navigation stack gets a wide
                        // 135dp horizontal margin, and deeper views get 12dp on both axes.
                        if (appliData.getShell().getShellMainView().getShellNavCtrl().viewInStackAtIndex(0) == appliData.getShell().getShellMainView().getCurrentView()) {
                            pagePanelMarginX = SwingConvert.dpValueOf(135, getContext());
                            pagePanelMarginY = SwingConvert.dpValueOf(30, getContext());
                        } else {
                            pagePanelMarginX = SwingConvert.dpValueOf(12, getContext());
                            pagePanelMarginY = SwingConvert.dpValueOf(12, getContext());
                        }
                    }
                } else {
                    // Non-weavy designs reserve 40 raw pixels for the indicator, with no dp
                    // conversion.
                    pageControlFrameHeight = 40;
                }
                break;
            case ActionBar:
                actionBarTheme = appliData.getUITheme().themeControl("ActionBar");
                // Kept in a field for displayActionBarElements and as the control theme passed to
                // each button.
                this.themeActionBar = actionBarTheme;
                actionBarElementWidth = SwingConvert.dpValueOf(actionBarTheme != null ? SwingConvert.stringToInteger(actionBarTheme.controlParameter("Element.Width", "110")) : 110, getContext());
                actionBarButtonHeight = SwingConvert.dpValueOf(actionBarTheme != null ? SwingConvert.stringToInteger(actionBarTheme.controlParameter("Element.Button.Height", "60")) : 60, getContext());
                actionBarLabelHeight = SwingConvert.dpValueOf(actionBarTheme != null ? SwingConvert.stringToInteger(actionBarTheme.controlParameter("Element.Label.Height", "20")) : 20, getContext());
                actionBarFrameHeight = SwingConvert.dpValueOf(actionBarTheme != null ? SwingConvert.stringToInteger(actionBarTheme.controlParameter("Height", "110")) : 110, getContext());


                // The constructor already set layout params, so getLayoutParams is non-null here;
                // only the height becomes the themed frame height and the width stays
                // MATCH_PARENT.
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = actionBarFrameHeight;
                this.setLayoutParams(params);

                if (appliData.getUITheme().isDesignWeavy()) {

                    // Builds a bordered background drawable from two color strings, with 1dp as
                    // its only non-zero border width.
                    int borderColor = SwingConvert.stringToUIColor("#F1F4F6");
                    int background = SwingConvert.stringToUIColor("2F3B461A");
                    this.setBackgroundDrawable(appliData.getUITheme().getBorders(borderColor, background, 0, SwingConvert.dpValueOf(1, getContext()), 0, 0));
                } else {
                    // The theme image is not drawn; only the color of its top-left pixel is used
                    // as a flat background, and 0 (transparent) when the image is missing.
                    Bitmap background = appliData.getUITheme().themeImage("ActionBarBackground");
                    this.setBackgroundColor(background != null ? background.getPixel(0, 0) : 0);
                }
                break;
        }
    }

    /**
     * Erstellt eine liste von Elemente, die angezeigt werden sollen
     */
    private synchronized void loadShellElementsToDisplay(boolean synchForce) {
        // Cleared before the early returns, so a missing collection leaves the list empty and
        // displayShellUIElements then draws nothing.
        shellElementsToDisplay.clear();
        if (shellElementCollection == null) return;
        if (shellElementCollection.getShellElements() == null)
            return;


        for (SwingShellElement shellElement : shellElementCollection.getShellElements()) {
            boolean displayElementInActionMenu = false;
            if ("node".equalsIgnoreCase(shellElement.getDisplayZone())) displayElementInActionMenu = true;
            if ("context.row".equalsIgnoreCase(shellElement.getDisplayZone())) displayElementInActionMenu = true;
            if ("context.header".equalsIgnoreCase(shellElement.getDisplayZone())) displayElementInActionMenu = true;
            if (!shellElement.isAlarm() && displayElementInActionMenu) {
                if (shellElement.shouldDisplay(synchForce))
                    shellElementsToDisplay.add(shellElement);
            }
        }

    }


    /**
     * Loads the elements used as swipe actions.
     */
    public void loadSwipeShellElements() {
        shellElementsForSwipeAction.clear();
        if (shellElementCollection == null) return;
        if (shellElementCollection.getShellElements() == null)
            return;


        for (SwingShellElement shellElement : shellElementCollection.getShellElements()) {
            boolean displayElementInActionMenu = false;

            if (!shellElement.isAlarm()) {
                if ("swipe".equalsIgnoreCase(shellElement.getDisplayZone())) displayElementInActionMenu = true;

                if (displayElementInActionMenu) {
                    if (shellElement.shouldDisplay(true)) {
                        shellElementsForSwipeAction.add(shellElement);
                    }
                }
            }
        }
    }

    /**
     * Anzeige starten...
     * Verteilt die jeweilige Anzeige...
     */
    public void displayShellUIElements() {
        // When this starts the loading, the background task has not filled the list yet, so the
        // call returns at the empty check; the task calls back here once filtering is done.
        if (!isContentLoaded) loadContent();

        if (shellElementsToDisplay.isEmpty()) return;

        // A list set to null by postRefreshDisplay is replaced by a new one, and an existing list
        // is reused after clearing.
        if (displayedShellUIElements == null)
            displayedShellUIElements = new ArrayList<>();
        else
            displayedShellUIElements.clear();

        // All bookkeeping lists are cleared so each pass rebuilds them from scratch.
        displayedShellElements.clear();
        shellElementsForHeaderAction.clear();
        shellElementsForRowAction.clear();
        switch (actionMenuDisplayType) {
            case ActionBar:
                displayActionBarElements();
                break;
            case PagePanel:
            case PagePanelNoPadding:
                displayPagePanelElements();
                break;
            case List:
                displayListElements();
                break;
        }
    }

    /**
     * Lays out one row of fixed-width cells. When more elements exist than columns, the last cell
     * becomes a "more" button; while a search view is connected, header and row elements go to it
     * instead of taking a cell.
     */
    private synchronized void displayActionBarElements() {

        if (shellElementsToDisplay.isEmpty()) return;

        // pageControlFrameHeight is 0 in action bar mode, so the working height equals the
        // original height.
        frameHeight = originalFrameHeight - pageControlFrameHeight;
        frameWidth = originalFrameWidth;
        int spacingX;
        int paddingX;
        int paddingY;

        // Landscape and portrait use separate theme keys, with horizontal padding defaults of 6dp
        // and 3dp.
        boolean isForcedLandscapeMode = appliData.getShell().getShellMainView().isLandscapeMode();
        if (isForcedLandscapeMode) {
            spacingX = SwingConvert.dpValueOf(themeActionBar != null ? SwingConvert.stringToInteger(themeActionBar.controlParameter("Element.Spacing.Landscape", "10")) : 10, getContext());
            paddingX = SwingConvert.dpValueOf(themeActionBar != null ? SwingConvert.stringToInteger(themeActionBar.controlParameter("Padding.X.Landscape", "6")) : 6, getContext());
            paddingY = SwingConvert.dpValueOf(themeActionBar != null ? SwingConvert.stringToInteger(themeActionBar.controlParameter("Padding.Y.Landscape", "3")) : 3, getContext());
        } else {
            spacingX = SwingConvert.dpValueOf(themeActionBar != null ? SwingConvert.stringToInteger(themeActionBar.controlParameter("Element.Spacing.Portrait", "10")) : 10, getContext());
            paddingX = SwingConvert.dpValueOf(themeActionBar != null ? SwingConvert.stringToInteger(themeActionBar.controlParameter("Padding.X.Portrait", "3")) : 3, getContext());
            paddingY = SwingConvert.dpValueOf(themeActionBar != null ? SwingConvert.stringToInteger(themeActionBar.controlParameter("Padding.Y.Portrait", "3")) : 3, getContext());
        }
        int actionElementHeight = actionBarButtonHeight + actionBarLabelHeight;


        // Integer division ignores spacing: with frameWidth 1080, paddingX 9 and element width
        // 330, (1080 - 18) / 330 gives 3 columns.
        int numColumn = (int) Math.floor((frameWidth - (paddingX * 2)) / actionBarElementWidth);
        double totalelementsHeight = actionElementHeight;
        // Adds the gaps between columns; the loop below drops columns until the total fits. With
        // spacing 30: 990 + 18 + 60 = 1068 fits 1080, while spacing 40 gives 1088, so it falls
        // back to 2 columns (718).
        double totalelementsWidth = (actionBarElementWidth * numColumn) + (paddingX * 2) + ((numColumn - 1) * spacingX);

        totalelementsWidth = Math.floor(totalelementsWidth);
        //checken, dass page width nicht grösser ist als user screen
        while ((int) totalelementsWidth > frameWidth) {
            numColumn--;
            totalelementsWidth = (actionBarElementWidth * numColumn) + (paddingX * 2) + ((numColumn - 1) * spacingX);
            totalelementsWidth = Math.floor(totalelementsWidth);
        }
        //verteilen der buttons
        int elementCtr = 0;
        int currentCol;
        int currentRowTop;
        int currentRowLeft;
        for (SwingShellElement shellElement : shellElementsToDisplay) {

            //get col
            currentCol = elementCtr;

            //get left
            currentRowLeft = spacingX * currentCol;
            currentRowLeft += (actionBarElementWidth * currentCol);
            currentRowLeft += paddingX;

            //get top
            currentRowTop = paddingY;

            //basis layout
            RelativeLayout.LayoutParams layoutListFrame = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutListFrame.width = actionBarElementWidth;
            layoutListFrame.height = (int) totalelementsHeight;
            layoutListFrame.setMargins(currentRowLeft, currentRowTop, 0, 0);

            //display button für row action
            if (connectedUnisearch != null && "context.row".equalsIgnoreCase(shellElement.getDisplayZone())) {
                SwingShellUIElement shellUIElement = createShellUIElement(layoutListFrame, shellElement, themeActionBar);
                if (shellUIElement != null) {
                    shellElementsForRowAction.add(shellUIElement);
                }
            }
            //display button für header action
            else if (connectedUnisearch != null && "context.header".equalsIgnoreCase(shellElement.getDisplayZone())) {
                SwingShellUIElement shellUIElement = createShellUIElement(layoutListFrame, shellElement, themeActionBar);
                if (shellUIElement != null) {
                    shellElementsForHeaderAction.add(shellUIElement);
                }
            } else {
                // On the last column, when the list holds more elements than there are columns, a
                // "more" button replaces this cell and the loop stops. With 3 columns and 5
                // elements, columns 0 and 1 show elements and column 2 shows "more". Elements
                // after this point, including row and header ones, are not handled in this pass.
                if (currentCol == (numColumn - 1) && shellElementsToDisplay.size() > numColumn) {
                    //last one of the columns, but not last from list.
                    SwingShellUIElement shellUIElement = createShellUIElement(layoutListFrame, null, themeActionBar);
                    // The "more" button is not added to displayedShellUIElements, so the
                    // refreshElementWith methods never see it.
                    this.addView(shellUIElement);
                    break;
                }

                // The list was cleared at the start and grows by one per bar element, so its size
                // equals currentCol here and each bar element gets a button.
                if (displayedShellUIElements.size() <= currentCol) {
                    SwingShellUIElement shellUIElement = createShellUIElement(layoutListFrame, shellElement, themeActionBar);
                    displayedShellUIElements.add(shellUIElement);
                    this.addView(shellUIElement);
                    // Recorded so that showListDialog leaves this element out of the "more" list.
                    displayedShellElements.add(shellElement);
                }

                elementCtr++;
            }

        }

        // Hands the collected context buttons to the search view once, after every cell is placed.
        if (connectedUnisearch != null && !shellElementsForHeaderAction.isEmpty()) {
            connectedUnisearch.showHeaderActions(shellElementsForHeaderAction);
        }
        if (connectedUnisearch != null && !shellElementsForRowAction.isEmpty())
            connectedUnisearch.showRowActions(shellElementsForRowAction);
        // The swipe list is filled only by loadSwipeShellElements, so cleanSwipe is reached only
        // after that was called.
        if (connectedUnisearch != null && !shellElementsForSwipeAction.isEmpty()) {
            connectedUnisearch.cleanSwipe();
        }
    }

    /**
     * Distributes the elements over GridLayout pages of up to numRow rows each, puts the pages in
     * a ViewPager, and starts a new page early for page-jump elements.
     */
    private void displayPagePanelElements() {
        // The grid area is the original size minus the indicator row and the margins on both
        // sides.
        frameHeight = originalFrameHeight - pageControlFrameHeight - pagePanelMarginY * 2;
        frameWidth = originalFrameWidth - pagePanelMarginX * 2;
        int spacingX;
        int spacingY;
        int const_border_x;
        int const_border_y;

        boolean isForcedLandscapeMode = appliData.getShell().getShellMainView().isLandscapeMode();
        if (isForcedLandscapeMode) {
            spacingX = SwingConvert.dpValueOf(themePagePanel != null ? SwingConvert.stringToInteger(themePagePanel.controlParameter("Element.Spacing.X.Landscape", "10")) : 10, getContext());
            spacingY = SwingConvert.dpValueOf(themePagePanel != null ? SwingConvert.stringToInteger(themePagePanel.controlParameter("Element.Spacing.Y.Landscape", "5")) : 5, getContext());
        } else {
            spacingX = SwingConvert.dpValueOf(themePagePanel != null ? SwingConvert.stringToInteger(themePagePanel.controlParameter("Element.Spacing.X.Portrait", "8")) : 8, getContext());
            spacingY = SwingConvert.dpValueOf(themePagePanel != null ? SwingConvert.stringToInteger(themePagePanel.controlParameter("Element.Spacing.Y.Portrait", "5")) : 5, getContext());
        }


        // The weavy design uses the outer margins as grid padding, while other designs use themed
        // padding.
        if (appliData.getUITheme().isDesignWeavy()) {
            const_border_x = pagePanelMarginX;
            const_border_y = pagePanelMarginY;
        } else {
            const_border_x = SwingConvert.dpValueOf(themePagePanel != null ? SwingConvert.stringToInteger(themePagePanel.controlParameter("Padding.X", "8")) : 8, getContext());
            const_border_y = SwingConvert.dpValueOf(themePagePanel != null ? SwingConvert.stringToInteger(themePagePanel.controlParameter("Padding.Y", "10")) : 10, getContext());
        }

        int elementHeight = pagePanelButtonHeight + pagePanelLabelHeight;

        int totalElements = shellElementsToDisplay.size();
        int elementWidth = pagePanelElementWidth;
        int elementMaxOuterWidth = elementWidth;
        int elementMaxOuterHeight = elementHeight;

        // The first counts ignore spacing: frameWidth 900 and element width 189 give floor(4.76) =
        // 4 columns.
        int numColumn = (int) Math.floor(frameWidth / (float) elementMaxOuterWidth);
        int numRow = (int) Math.floor(frameHeight / (float) elementMaxOuterHeight);

        // At least one column and one row are kept even when the frame is smaller than one cell.
        if (numRow < 1) numRow = 1;
        if (numColumn < 1) numColumn = 1;

        int totalViewportElementsHeight = (int) Math.floor((numRow * elementHeight) + ((numRow - 1) * spacingY));
        int totalViewportElementsWidth = (int) Math.floor((numColumn * elementWidth) + ((numColumn - 1) * spacingX));

        // Drops columns until cells plus gaps fit: 4 * 189 + 3 * 24 = 828 fits 900, while spacing
        // 50 gives 906 and falls back to 3.
        if (numColumn > 1) {
            //checken, dass page width nicht grösser ist als user screen
            while (totalViewportElementsWidth > frameWidth) {
                numColumn--;
                totalViewportElementsWidth = (int) Math.floor((numColumn * elementWidth) + ((numColumn - 1) * spacingX));
            }
        }
        // Totals recomputed inside this loop also add pageControlFrameHeight, which the first
        // total did not include.
        if (numRow > 1) {
            //checken, dass nicht zu viele Rows da sind
            while (totalViewportElementsHeight > frameHeight) {
                numRow--;
                totalViewportElementsHeight = (int) Math.floor((numRow * elementHeight) + ((numRow - 1) * spacingY) + pageControlFrameHeight);
            }
        }

        // The leftover width is spread evenly over the gaps between columns, so the themed spacing
        // only affects the column count. Example: 900 - 2 * 8 = 884 and 4 columns of 189 leave
        // 128, so integer 128 / 3 = 42; Math.abs turns a negative leftover positive.
        int spaceBetweenColumns = 0;
        if (numColumn > 1) {
            int availableWidth = appliData.getUITheme().isDesignWeavy() ? frameWidth : frameWidth - const_border_x * 2;
            spaceBetweenColumns = Math.abs(Math.round((availableWidth - (numColumn * elementWidth)) / (numColumn - 1)));
        }

        // Row gaps are computed the same way, floored at 0, and in the weavy design capped at 32
        // pixels.
        int spaceBetweenRows = 0;
        if (numRow > 1) {
            int availableHeight = appliData.getUITheme().isDesignWeavy() ? frameHeight : frameHeight - const_border_y * 2;
            spaceBetweenRows = Math.round((availableHeight - (numRow * elementHeight)) / (numRow - 1));

            if (spaceBetweenRows < 0) spaceBetweenRows = 0;

            if (appliData.getUITheme().isDesignWeavy())
                if (spaceBetweenRows > 32) spaceBetweenRows = 32;
        }

        ArrayList<View> gridViewsControlHolder = new ArrayList<>();
        //set layout
        GridLayout gridviewControl = new GridLayout(getContext());
        gridviewControl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gridviewControl.setColumnCount(numColumn);
        gridviewControl.setVerticalScrollBarEnabled(false);

        // The weavy design gets no bottom padding on the grid.
        gridviewControl.setPadding(const_border_x, const_border_y, const_border_x, appliData.getUITheme().isDesignWeavy() ? 0 : const_border_y);


        // Returns true for ACTION_MOVE, consuming the move events the grid receives; other actions
        // fall through to default handling.
        gridviewControl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });


        // GridLayout places children by its column count itself; these counters only decide when
        // the current page is full.
        int currentRow = 0;
        int currentCol = 0;
        for (int i = 0; i < totalElements; i++) {
            // Starts a new page when the row limit is reached or the element is a page jump; a
            // page jump on the first element leaves the initial empty grid as a page of its own.
            if (currentRow >= numRow || shellElementsToDisplay.get(i).isPageJump()) {
                //dann naechstes grid

                gridViewsControlHolder.add(gridviewControl);
                gridviewControl = new GridLayout(getContext());
                gridviewControl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                gridviewControl.setColumnCount(numColumn);
                gridviewControl.setVerticalScrollBarEnabled(false);
                gridviewControl.setPadding(const_border_x, const_border_y, const_border_x, appliData.getUITheme().isDesignWeavy() ? 0 : const_border_y);
                gridviewControl.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return event.getAction() == MotionEvent.ACTION_MOVE;
                    }
                });

                currentRow = 0;
                currentCol = 0;
            }


            // The list was cleared before this pass and grows by one per element, so its size
            // equals i here and each element gets a button.
            if (displayedShellUIElements.size() <= i) {

                if (shellElementsToDisplay.size() <= i) break;
                SwingShellElement shellElementContent = shellElementsToDisplay.get(i);

                GridLayout.LayoutParams layoutGrid = new GridLayout.LayoutParams(); //dadurch kann SetMargin gesetzt werden
                // Right and bottom margins form the computed gaps; cells in the last column and
                // last row also get them.
                layoutGrid.setMargins(0, 0, spaceBetweenColumns, spaceBetweenRows);
                layoutGrid.width = elementWidth;
                layoutGrid.height = elementHeight;

                SwingShellUIElement shellUIElement = createShellUIElement(layoutGrid, shellElementContent, themePagePanel);
                displayedShellUIElements.add(shellUIElement);
                gridviewControl.addView(shellUIElement);

            }

            //nächstes element
            currentCol++;
            if (currentCol >= numColumn) {
                //neue row
                currentRow++;
                currentCol = 0;
            }
        }

        //ggf alle grids gefüllt, aber noch kein neuer View hinzugefügt
        if (!gridViewsControlHolder.contains(gridviewControl))
            gridViewsControlHolder.add(gridviewControl);

        setupPagerForPagePanel(gridViewsControlHolder);

    }


    /**
     * Stacks full-width element views vertically inside a ScrollView, with an optional spacer
     * after each.
     */
    private void displayListElements() {


        LinearLayout linearlayout = new LinearLayout(getContext());
        linearlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearlayout.setOrientation(LinearLayout.VERTICAL);

        // The spacing comes from the ListNode theme parameter with default 0, which adds no
        // spacers.
        int SPACING_Y = SwingConvert.dpValueOf(SwingConvert.stringToInteger(appliData.getUITheme().getParameterAsString("ListNode", "Spacing.Y", "0")), getContext());

        int currentIdx = 0;
        for (int i = 0; i < shellElementsToDisplay.size(); i++) {

            if (displayedShellUIElements.size() <= currentIdx) {

                if (shellElementsToDisplay.size() <= i) break;

                //Children display
                SwingShellElement shellElementContent = shellElementsToDisplay.get(i);
                SwingShellUIElement shellUIElement = createShellUIElement(shellElementContent);
                displayedShellUIElements.add(shellUIElement);
                linearlayout.addView(shellUIElement);

                //Spacer
                if (SPACING_Y > 0 && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Space inSpace = new Space(getContext());
                    inSpace.setLayoutParams(new ViewGroup.LayoutParams(10, SPACING_Y));
                    linearlayout.addView(inSpace);

                }

            }

            //nächstes element
            currentIdx++;
        }


        //setup

        ScrollView scroll_View = new ScrollView(getContext());
        scroll_View.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scroll_View.addView(linearlayout);

        this.addView(scroll_View);

    }


    /**
     * Wraps the prepared grids in an adapter and a ViewPager, and lays the pager out above a
     * circle indicator pinned to the bottom.
     */
    private void setupPagerForPagePanel(ArrayList<View> gridViewsControlHolder) {

        SwingPanelPagerAdapter mAdapter = new SwingPanelPagerAdapter(gridViewsControlHolder);

        ViewPager mPager = new ViewPager(getContext());
        mPager.setAdapter(mAdapter);
        // Fixed resource ids let the RelativeLayout rules and the indicator refer to these views.
        mPager.setId(R.id.swingshellactionmenu_pagepanel);

        mPager.setOffscreenPageLimit(PAGEPANEL_CACHE_SIZE);

        SwingCirclePageIndicator mIndicator = new SwingCirclePageIndicator(getContext(), -1, pageControlFrameHeight, appliData.getUITheme());
        mIndicator.setOrientation(SwingCirclePageIndicator.HORIZONTAL);
        mIndicator.setCentered(true);
        mIndicator.setViewPager(mPager);
        mIndicator.setId(R.id.swingshellactionmenu_pagepanel_indicator);


        //layout pager
        RelativeLayout.LayoutParams layoutParamsPager = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParamsPager.addRule(RelativeLayout.ABOVE, R.id.swingshellactionmenu_pagepanel_indicator);


        //layout mini indexer
        RelativeLayout.LayoutParams layoutParamsIndicator = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, pageControlFrameHeight);
        layoutParamsIndicator.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParamsIndicator.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        this.addView(mPager, layoutParamsPager);

        //make pager indexer
        if (gridViewsControlHolder.size() > 1)
            this.addView(mIndicator, layoutParamsIndicator);

    }

    /**
     * The three overloads differ only in layout params and theme: the RelativeLayout variant
     * passes an extra false, and the list variant has no control theme; all finish in
     * initShellElement.
     */
    private SwingShellUIElement createShellUIElement(GridLayout.LayoutParams layoutParams, SwingShellElement shellElement, SwingUIThemeControl controlTheme) {

        SwingShellUIElement shellUIElement = new SwingShellUIElement(layoutParams, shellElement, appliData.getUITheme(), appliData.getTranslator(), controlTheme, getContext());
        return initShellElement(shellElement, shellUIElement);
    }

    private SwingShellUIElement createShellUIElement(RelativeLayout.LayoutParams layoutParams, SwingShellElement shellElement, SwingUIThemeControl controlTheme) {

        SwingShellUIElement shellUIElement = new SwingShellUIElement(layoutParams, shellElement, appliData.getUITheme(), appliData.getTranslator(), controlTheme, getContext(), false);
        return initShellElement(shellElement, shellUIElement);
    }

    private SwingShellUIElement createShellUIElement(SwingShellElement shellElement) {

        SwingShellUIElement shellUIElement = new SwingShellUIElement(shellElement, appliData.getUITheme(), appliData.getTranslator(), getContext());
        return initShellElement(shellElement, shellUIElement);
    }

    /**
     * Applies the shared background and makes this menu the click listener. A null element turns
     * the button into the "more" button, with the theme's add icon (or the bundled plus drawable
     * when missing), a localized label and flashing switched off.
     */
    private SwingShellUIElement initShellElement(SwingShellElement shellElement, SwingShellUIElement shellUIElement) {

        shellUIElement.setBackgroundImage(shellElementBackgroundImage);
        if (shellElement == null) {
            Bitmap moreIcon = appliData.getUITheme().themeImage("IconContextAdd");
            if (moreIcon == null)
                moreIcon = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_plus)).getBitmap();
            shellUIElement.setImage(moreIcon);
            shellUIElement.setText(SwingLanguage.getInstance().getTextWithKey("SwingShell_buttonMore", SwingLanguageKeys.App_More));
            shellUIElement.setFlashingVisibleState(false);
        }
        shellUIElement.setOnClickListener(this);

        return shellUIElement;
    }

    /**
     * Returns the live list, so it changes on the next loadSwipeShellElements call.
     */
    public ArrayList<SwingShellElement> getShellElementsForSwipeAction() {
        return shellElementsForSwipeAction;
    }

    public void setListener(SwingShellListener newListener) {
        listener = newListener;
    }

    /**
     * Working sizes set here are overwritten by the next layout pass, which recomputes them from
     * the original size.
     */
    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getOriginalFrameWidth() {
        return originalFrameWidth;
    }

    public int getOriginalFrameHeight() {
        return originalFrameHeight;
    }

    public void setOriginalFrameWidth(int frameWidth) {
        this.originalFrameWidth = frameWidth;
    }

    public void setOriginalFrameHeight(int frameHeight) {
        this.originalFrameHeight = frameHeight;
    }

    /**
     * Every size change, the first layout included, starts a refresh with the new dimensions.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.refresh(w, h);
    }

    /**
     * The new size becomes the original size that the next layout pass works from.
     */
    public void refresh(int frameWidth, int frameHeight) {
        originalFrameHeight = frameHeight;
        originalFrameWidth = frameWidth;
        refreshDisplay(false);
    }

    /**
     * Starts a background refilter with RefreshDataTask unless a task is already pending; in that
     * case the request is dropped and the pending result is shown instead.
     */
    public void refreshDisplay(boolean synchForce) {
        if (!lockPendingRefreshAction) {
            lockPendingRefreshAction = true;
            new RefreshDataTask().execute();
        }
    }

    /**
     * Runs on the UI thread after InitDataTask. It holds the lock during the rebuild, optionally
     * fades out over 300 ms (the view returns to full opacity afterwards, since fillAfter stays
     * false), removes the old views and builds new ones.
     */
    public void postRefreshDisplay(boolean synchForced) {
        lockPendingRefreshAction = true;

        if (synchForced) {
            //do some animation
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setInterpolator(new LinearInterpolator());
            fadeOut.setDuration(300);
            this.startAnimation(fadeOut);
        }
        this.removeAllViews();
        // Setting this to null makes displayShellUIElements create a new list instead of clearing
        // the old one.
        displayedShellUIElements = null;
        displayShellUIElements();
        lockPendingRefreshAction = false;
        this.invalidate();
    }

    /**
     * Refreshes the first displayed button whose element code matches exactly: directly when
     * called on the app's UI thread, otherwise posted to it. Only buttons in
     * displayedShellUIElements are searched.
     */
    public void refreshElementWithCode(final String elementCode) {
        if (displayedShellUIElements != null) {
            for (final SwingShellUIElement shellUIElement : displayedShellUIElements) {
                if (shellUIElement.getShellElement().getElementCode().contentEquals(elementCode)) {

                    if (Thread.currentThread() == appliData.getCurrentUiThread()) {
                        shellUIElement.refresh();
                    } else {
                        appliData.getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                shellUIElement.refresh();
                            }
                        });
                    }
                    break;
                }
            }
        }
    }

    /**
     * refreshElementWithAlias()
     * !!! MUSS auch als "synchron" invoked werden können.
     */
    public void refreshElementWithAlias(final String elementCodeAlias) {
        // Matches on the element code alias instead of the code; the thread check lets a call from
        // the UI thread refresh at once.
        if (displayedShellUIElements != null) {
            for (final SwingShellUIElement shellUIElement : displayedShellUIElements) {
                if (shellUIElement.getShellElement().getElementCodeAlias().contentEquals(elementCodeAlias)) {

                    if (Thread.currentThread() == appliData.getCurrentUiThread()) {
                        shellUIElement.refresh();
                    } else {
                        appliData.getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                shellUIElement.refresh();
                            }
                        });
                    }
                    break;
                }
            }
        }
    }

    /**
     * Lists every element to display that has no visible bar button. Each label is translated
     * first because the adapter shows getTranslatedElementLabel; the back button has no listener
     * and just dismisses the dialog.
     */
    private void showListDialog() {

        ArrayList<SwingShellElement> elementList = new ArrayList<>();
        for (SwingShellElement shellElement : shellElementsToDisplay) {
            if (!displayedShellElements.contains(shellElement)) {
                shellElement.translateElementLabel();
                elementList.add(shellElement);
            }
        }

        SwingListAdapter listAdapter = new SwingListAdapter(getContext(), elementList);
        ListView listview = new ListView(getContext());
        listview.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listview.setAdapter(listAdapter);
        listview.setOnItemClickListener(this);

        alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(SwingLanguage.getInstance().getTextWithKey("SwingShell_buttonMore", SwingLanguageKeys.App_More))
                .setPositiveButton(SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_btBack", SwingLanguageKeys.App_Back), null)
                .setView(listview)
                .create();
        alertDialog.show();
    }

    /*
     * View.OnClickListener
     *
     */
    @Override
    public void onClick(View v) {
        // A button with an element notifies the listener; the "more" button carries a null element
        // and opens the list dialog.
        if (v instanceof SwingShellUIElement) {
            SwingShellUIElement shellUIElement = (SwingShellUIElement) v;
            SwingShellElement shellElement = shellUIElement.getShellElement();
            if (shellElement != null) {
                listener.shellElementDidPush(shellElement);
            } else {
                showListDialog();
            }
        }
    }

    /*
     * AdapterView.OnItemClickListener
     *
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

        // The item is looked up in the adapter by position, and the dialog is dismissed before the
        // listener is notified.
        Object item = adapterView.getAdapter().getItem(position);
        if (item instanceof SwingShellElement) {
            if (alertDialog != null) alertDialog.dismiss();
            listener.shellElementDidPush((SwingShellElement) item);
        }
    }

    /**
     * Searches the whole collection, not only the displayed elements; the loop does not stop, so
     * the last match wins, and nothing happens without a match.
     */
    public void activateElementWithFormelement_ID(String Formelement_ID) {
        SwingShellElement shellElement = null;
        if (shellElementCollection == null) return;
        if (shellElementCollection.getShellElements() == null)
            return;

        for (SwingShellElement theShellElement : shellElementCollection.getShellElements()) {

            if (theShellElement.getFormelement_ID().contentEquals(Formelement_ID))
                shellElement = theShellElement;
        }
        if (shellElement != null) {
            listener.shellElementDidPush(shellElement);
        }
    }

    /**
     * Rebuilds synchronously from the current filtered list, without refiltering, once a display
     * has happened and no task is pending; the layout methods read landscape mode from the shell
     * main view.
     */
    public void changeInterfaceOrientation(boolean isLandscape) {
        if (displayedShellUIElements != null && !lockPendingRefreshAction) {
            lockPendingRefreshAction = true;
            this.removeAllViews();
            displayShellUIElements();
            lockPendingRefreshAction = false;
        }
    }

    /**
     * Pages are built in advance; instantiateItem adds the page view at index 0 and returns the
     * view itself as the key, which isViewFromObject compares by identity.
     */
    private class SwingPanelPagerAdapter extends PagerAdapter {

        private ArrayList<View> viewHolder;

        public SwingPanelPagerAdapter(ArrayList<View> viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public Object instantiateItem(View container, int position) {

            ((ViewPager) container).addView(viewHolder.get(position), 0);
            return viewHolder.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return viewHolder.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    // ASYNCTASKS
    private class InitDataTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... params) {
            Thread.currentThread().setName("ShellActionMenu_InitData (AsyncTask)");
            loadShellElementsToDisplay(true);

            // loadContent passes no parameter, so this yields false.
            return params.length > 0 ? params[0] : false;
        }

        @Override
        protected void onPostExecute(Boolean synchForced) {
            postRefreshDisplay(synchForced);
            // postRefreshDisplay already clears the flag at its end; this clears it again after
            // that call returns.
            lockPendingRefreshAction = false;
        }

    }

    /**
     * Refilters like InitDataTask but rebuilds without the fade and reuses the displayed-button
     * list.
     */
    private class RefreshDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setName("ShellActionMenu_RefreshData (AsyncTask)");
            loadShellElementsToDisplay(true);

            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            removeAllViews();
            displayShellUIElements();
            lockPendingRefreshAction = false;
        }

    }

    /**
     * Builds a fresh row view on every getView call, with a scaled icon on the left and the
     * translated label to its right.
     */
    private class SwingListAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<SwingShellElement> data;

        public SwingListAdapter(Context context, ArrayList<SwingShellElement> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout wholeContentLayout = new RelativeLayout(context);

            // Uses the page panel button height even in action bar mode, where themePagePanel
            // stays null, so the size there is the 60dp default.
            int ICONHEIGHT = SwingConvert.dpValueOf(themePagePanel != null ? SwingConvert.stringToInteger(themePagePanel.controlParameter("Element.Button.Height", "60")) : 60, context);
            ImageView nodeIcon = new ImageView(context);
            // position + 1 keeps the id non-zero, because RelativeLayout treats 0 as an unset
            // anchor and the RIGHT_OF rule below needs it.
            nodeIcon.setId(position + 1);
            // The element's icon is scaled to a square of ICONHEIGHT pixels without filtering.
            nodeIcon.setImageBitmap(Bitmap.createScaledBitmap(((SwingShellElement) this.getItem(position)).getIcon().getIconOn(), ICONHEIGHT, ICONHEIGHT, false));

            TextView nodeTitle = new TextView(context);
            nodeTitle.setText(data.get(position).getTranslatedElementLabel());
            nodeTitle.setTextColor(Color.BLACK);
            nodeTitle.setTypeface(SwingFontManager.DEFAULT_REGULAR);

            RelativeLayout.LayoutParams layouticon = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layouticon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layouticon.addRule(RelativeLayout.CENTER_VERTICAL);
            layouticon.setMargins(SwingConvert.dpValueOf(10, SwingShellActionMenu.this.getContext()), SwingConvert.dpValueOf(10, SwingShellActionMenu.this.getContext()), SwingConvert.dpValueOf(10, SwingShellActionMenu.this.getContext()), SwingConvert.dpValueOf(10, SwingShellActionMenu.this.getContext()));


            RelativeLayout.LayoutParams layouttitle = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layouttitle.addRule(RelativeLayout.RIGHT_OF, nodeIcon.getId());
            layouttitle.addRule(RelativeLayout.CENTER_VERTICAL);
            layouttitle.leftMargin = SwingConvert.dpValueOf(5, SwingShellActionMenu.this.getContext());

            AbsListView.LayoutParams rowLayoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            wholeContentLayout.setLayoutParams(rowLayoutParams);
            wholeContentLayout.addView(nodeIcon, layouticon);
            wholeContentLayout.addView(nodeTitle, layouttitle);

            return wholeContentLayout;
        }

        @Override
        public long getItemId(int position) {
            // The row position itself is used as the item id.
            return position;
        }
    }
}
