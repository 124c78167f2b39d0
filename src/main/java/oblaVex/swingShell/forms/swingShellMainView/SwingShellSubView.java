/*
 * Shows one shell element or node as a view on the navigation stack, in one of several layouts: an
 * action menu of elements, a universal search, a search with a bottom action bar, a studio player
 * shown inline or in a popover, or a built-in static function view. The constructor resolves the
 * IDs and layout type from the init parameters, querying the configuration database when a
 * function is given. It also builds the node's notification bar and action menu, but child views
 * are added only when viewWasAddedToNavigationController runs the loader for the layout type.
 * Refreshes, orientation changes and the html zone recompute the menu height as the main view's
 * frame height minus the navigation bar, html zone and notification bar. The background image is
 * decoded by an AsyncTask and set on the UI thread, and releaseView frees the children and clears
 * most fields.
 */
package oblaVex.swingShell.forms.swingShellMainView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import telroRo.swingControl.forms.SwingControlView;
import telroRo.swingShellNodeControl.forms.SwingShellNodeControl;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingDebug.SwingDebugView;
import oblaVex.swingInvestigation.forms.SwingInvestigationView;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingNavigationController.SwingNavigationBarButtonView;
import oblaVex.swingNavigationController.SwingNavigationView;
import oblaVex.swingScript.SwingScript;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellActionMenu;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellActionMenuDisplayType;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUIElement;
import oblaVex.swingShell.forms.swingShellNotificationBar.SwingShellNotificationBar;
import oblaVex.swingShell.forms.swingShellObj.SwingShellISetHtmlDisplayZoneText;
import oblaVex.swingShell.forms.swingShellToolsView.SwingShellToolsFunction;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingShell.swingShellNode.SwingShellElementCollection;
import oblaVex.swingShell.swingShellNode.SwingShellNode;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingShell.swingShellScriptManager.SwingShellScriptManager;
import oblaVex.swingShell.swingShellScriptManager.SwingShellScriptManagerItemType;
import oblaVex.swingStudioPlayer.SwingStudioPlayerPopoverView;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import oblaVex.swingStudioPlayer.SwingStudioPlayerViewListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerTab.SwingStudioPlayerTabPagePosition;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUniSearch.forms.SwingUniSearchListener;
import oblaVex.swingUniSearch.forms.SwingUniSearchView;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Listens to its own uni search (loading and selection events), to its studio player's init, and
 * to clicks and long clicks on the tools button and on the header icon buttons.
 */
public class SwingShellSubView extends SwingNavigationView implements
		SwingUniSearchListener, SwingStudioPlayerViewListener,
		android.view.View.OnClickListener, android.view.View.OnLongClickListener {

	/**
	 * Shared application state. releaseView sets it to null, and the background task checks for
	 * that before setting an image.
	 */
	private SwingAppliData appliData;

	private Context context;

	/**
	 * Given directly in the init parameters or built from their formelement ID. Its node,
	 * function, search and exit scripts decide the layout and the closing checks.
	 */
	private SwingShellElement shellElement;

	/**
	 * Set only in the StaticFunction layout, and only when the class name matches one of the two
	 * built-in views.
	 */
	private SwingShellStaticFunction staticFunction;

	/**
	 * Resolved in checkParameters. staticFunctionClassName is non-null only when the function's
	 * configuration row has designer 0 and a non-empty name.
	 */
	private String formnoeud_ID, formfonction_ID, staticFunctionClassName;

	/**
	 * Handed to the studio player or static function. A value in the init parameters wins over the
	 * element's own parameters.
	 */
	private SwingFunctionParam functionParam;

	/**
	 * Starts as Unknown and is fixed in the constructor. It picks the loader that
	 * viewWasAddedToNavigationController runs and the background image family.
	 */
	private SwingShellSubViewLayoutType layoutType;

	/**
	 * Loaded only for the Node and NodeAndSearch layouts.
	 */
	private SwingShellNode shellNode;

	/**
	 * Built in the constructor: full size for Node, as a page panel or list, or a bottom action
	 * bar for NodeAndSearch. It is added to the view only when the layout loads.
	 */
	private SwingShellActionMenu actionMenu;

	/**
	 * Passed to the script manager when a header element button is clicked.
	 */
	private SwingScriptThreadListener scriptThreadListener;

	/**
	 * Either created inline or taken from the popover once the popover has been shown.
	 */
	private SwingStudioPlayerView studioPlayer;

	private SwingUniSearchView uniSearchView;

	/**
	 * Used only when the element has no non-empty search extra query of its own.
	 */
	private String searchExtraFilter;

	/**
	 * Created only when the element collection it is given is non-empty.
	 */
	private SwingShellNotificationBar notificationBar;

	/**
	 * Each time a new script code is set, the previous current one moves into callerScriptCode.
	 */
	private String searchXmlmodel_ID, currentExecutedScriptCode;

	/**
	 * uniSearchDoMultiSearchOnInit is one-shot: it is cleared after the first multi-criteria
	 * search it triggers.
	 */
	private boolean isPopoverView, isPopoverMapView, uniSearchDoMultiSearchOnInit;

	private int iconSize;

	/**
	 * popoverSize holds the width in x and the height in y, and is applied only when non-null.
	 */
	private Point popoverSize, popoverPosition;

	/**
	 * windowTitle is applied after the layout loader runs, so it replaces any title a loader has
	 * set.
	 */
	private String windowTitle, callerScriptCode;

	/**
	 * Once set, it is used in place of the layout's own background image on every later background
	 * refresh.
	 */
	private String customCodeImage;

	private SwingShellToolsFunction toolsFunction;

	private SwingNavigationBarButtonView btExitApplication;

	/**
	 * Theme bitmap shared by every header icon button built in initIconMenu.
	 */
	private Bitmap shellElementBackgroundImage;

	private String htmlDisplayText;
	private WebView htmlDisplayZone;
	/**
	 * Height in pixels, 0 until the html zone is first set. It is subtracted from the heights
	 * available to the menu and background.
	 */
	private int htmlDisplayZoneHeight;

	private SwingDebug debug;

	/**
	 * The bitmap currently set as the background; it is recycled before being replaced and on
	 * release.
	 */
	private BitmapDrawable backgroundImage;

	/**
	 * The script that opened this view. In the Search layout it receives the first column of the
	 * chosen row.
	 */
	private SwingScript openingScriptOrigin;

	private SwingStudioPlayerPopoverListener popoverListener;

	/**
	 * A separate instance exposed by getScriptManager. The click and closing paths use the shell's
	 * script manager instead.
	 */
	private SwingShellScriptManager scriptManager;

	/**
	 * Resolves everything that does not need the view attached: IDs, layout type, node,
	 * notification bar and action menu. Child views are added later, by
	 * viewWasAddedToNavigationController.
	 */
	public SwingShellSubView(Context context,
			SwingShellSubViewInitParameters subViewInitParameters,
			SwingAppliData appliData) {
		super(context);

		this.context = context;
		this.appliData = appliData;

		openingScriptOrigin = subViewInitParameters.getOpeningScriptOrigin();
		htmlDisplayZoneHeight = 0;

		SwingMobileApplication swingMoApp = (SwingMobileApplication) context
				.getApplicationContext();
		debug = SwingMobileApplication.getDebug();

		scriptManager = new SwingShellScriptManager(appliData);

		// Check if there is enough information about the element to display
		layoutType = SwingShellSubViewLayoutType.Unknown;
		// checkLayoutType reads the node, search, function and static class values that this call
		// sets. The layout type stays Unknown unless the caller supplies one or checkLayoutType
		// finds a match.
		checkParameters(subViewInitParameters); // checkParameters must be the
												// first

		// Define layout type
		if (subViewInitParameters.getShellSubViewLayoutType() == SwingShellSubViewLayoutType.Unknown)
			checkLayoutType();
		else
			layoutType = subViewInitParameters.getShellSubViewLayoutType();

		debug.addDebug("Shell", "ShellSubView", "Class initialization",
				"layout type = "
						+ (layoutType == null ? "NONE" : layoutType.name()),
				"", SwingDebugLogLevel.INFORMATION, this.appliData.getActivity());

		// load shell node content
		if (layoutType == SwingShellSubViewLayoutType.Node
				|| layoutType == SwingShellSubViewLayoutType.NodeAndSearch) {
			// The notification bar is created before the menu because the menu height subtracts
			// the bar's frame height. No parent node control is passed, so the bar is neither
			// loaded nor added here; the layout loaders do that.
			shellNode = new SwingShellNode(formnoeud_ID, this.appliData);

			if (shellNode.hasNotification())
				initNotificationBar(shellNode.getShellElementCollection(), null);

			if (layoutType == SwingShellSubViewLayoutType.Node) {
				// The -1 is always overwritten by one of the two branches below.
				int navigationBarHeight = -1;
				
				if (this.appliData.getShell().getShellMainView().isLandscapeMode())
					navigationBarHeight = this.appliData.getShell().getShellMainView()
						.getNavigationBarHeightInLandscape();
				else //
					navigationBarHeight = this.appliData.getShell().getShellMainView()
						.getNavigationBarHeightInPortrait();
					
				// Height left for the page panel. For example, a frame of 1200 with a navigation
				// bar of 100 and a notification bar of 80 gives 1020.
				int viewHeight = this.appliData.getShell().getShellMainView().getFrame_height()
						- navigationBarHeight
						- (notificationBar != null ? notificationBar
								.getFrameHeight() : 0);

				int viewWidth = this.appliData.getShell().getShellMainView().getFrame_width();

				SwingShellActionMenuDisplayType dt = SwingShellActionMenuDisplayType.PagePanel;

				// Page panel unless the node explicitly asks for a list.
				if (shellNode.getMenuDisplayType() != null
						&& shellNode.getMenuDisplayType() == SwingShellNode.SwingShellNodeMenuType.List)
					dt = SwingShellActionMenuDisplayType.List;

				actionMenu = new SwingShellActionMenu(context, viewWidth,
						viewHeight, shellNode.getShellElementCollection(),
						dt, false, this.appliData);
				actionMenu.setListener(this.appliData.getShell().getShellMainView());

				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) actionMenu
						.getLayoutParams();

				// The menu goes below the html zone if there is one, else below the notification
				// bar. With neither, it keeps the rules it came with.
				if (htmlDisplayZone != null)
					rlp.addRule(RelativeLayout.BELOW,
							R.id.swingshellsubview_htmldisplayzone);
				else if (shellNode.hasNotification())
					rlp.addRule(RelativeLayout.BELOW,
							R.id.swingshellsubview_notificationbar);
				actionMenu.setLayoutParams(rlp);
			} else if (layoutType == SwingShellSubViewLayoutType.NodeAndSearch) {
				// Height comes from the ActionBar theme's Height parameter, defaulting to 50, or
				// is 50 when the theme has no such control.
				SwingUIThemeControl controlActionBar = this.appliData
						.getUITheme().themeControl("ActionBar");
				int actionBarHeight;

				if (controlActionBar != null)
					actionBarHeight = SwingConvert
							.stringToInteger(controlActionBar
									.controlParameter("Height", "50"));
				else
					actionBarHeight = 50;

				actionMenu = new SwingShellActionMenu(context, this.appliData
						.getShell().getShellMainView().getFrame_width(),
						actionBarHeight, shellNode.getShellElementCollection(),
						SwingShellActionMenuDisplayType.ActionBar, false,
						this.appliData);
				actionMenu.setListener(this.appliData.getShell().getShellMainView());
				// The id gives the action bar a fixed identity inside this RelativeLayout.
				actionMenu.setId(R.id.swingshellsubview_actionmenu);
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) actionMenu
						.getLayoutParams();
				// Pinned to the bottom. loadLayoutTypeNodeAndSearch later gives the search view a
				// bottom margin equal to the bar's measured height so the bar does not cover the
				// results.
				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				actionMenu.setLayoutParams(rlp);
			}
		}

		if (actionMenu != null)
			actionMenu.setListener(this.appliData.getShell().getShellMainView());

		// A flat color chosen by engine version and design shows until the themed image arrives.
		if (SwingMobileApplication.swingV4)
		{
			if (this.appliData.getUITheme().isDesignWeavy())
				setBackgroundColor(Color.parseColor("#F1F4F6"));
			else
				setBackgroundColor(Color.parseColor("#EDEDEC"));
		}
		else
			setBackgroundColor(Color.parseColor("#1d1d1d"));

		// layoutType must already be final here, because the background task switches on it to
		// pick the image.
		setBackgroundToView();
	}

	/**
	 * Fills the navigation bar's header with one button per shell icon to display, sized from the
	 * ActionBar theme. When the app has no navigation icons, the header icons are hidden instead.
	 */
	@Override
	public void initIconMenu()
	{
		if (getNavigationBar() != null)
		{
			if (!appliData.getNavigationIcons().isEmpty())
			{
				ArrayList<SwingShellUIElement> array = new ArrayList<SwingShellUIElement>();
				SwingUIThemeControl buttonTheme = appliData.getUITheme().themeControl("ActionBar");
				// Defaults are 110 dp wide, a 60 dp button and a 20 dp label. Each value is
				// converted to pixels separately, and the layout height is button plus label.
				int elementWidth = SwingConvert.dpValueOf(buttonTheme != null ? SwingConvert.stringToInteger(buttonTheme.controlParameter("Element.Width", "110")) : 110, getContext());
				int elementHeight = SwingConvert.dpValueOf(buttonTheme != null ? SwingConvert.stringToInteger(buttonTheme.controlParameter("Element.Button.Height", "60")) : 60, getContext());
				int labelHeight = SwingConvert.dpValueOf(buttonTheme != null ? SwingConvert.stringToInteger(buttonTheme.controlParameter("Element.Label.Height", "20")) : 20, getContext());
				// Loaded once and shared by every button that initShellElement prepares.
				shellElementBackgroundImage = appliData.getUITheme().themeIcon("ShellElementButtonBackground").getIconOn();
				for (SwingShellElement shellElement : appliData.getShellIconsToDisplay())
				{
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					
					rlp.width = elementWidth;
					rlp.height = elementHeight + labelHeight;
					SwingShellUIElement el = initShellElement(shellElement, new SwingShellUIElement(rlp, shellElement, appliData.getUITheme(), appliData.getTranslator(), buttonTheme, getContext(), false));
					if (el != null)
						array.add(el);
				}
				// showHeaderIcons is called only when at least one button was built; otherwise the
				// header is left as it was.
				if (!array.isEmpty())
					getNavigationBar().showHeaderIcons(array);
			}
			else
				getNavigationBar().hideHeaderIcons();
		}
	}

	/**
	 * Every button gets the shared background and this view as its click listener, so onClick runs
	 * the element's enter script. A null element becomes a "more" button with the theme's add
	 * icon, or the bundled plus drawable when the theme has none, plus localized text and no
	 * flashing.
	 */
	private SwingShellUIElement initShellElement(SwingShellElement shellElement,
			SwingShellUIElement button) {
		button.setBackgroundImage(shellElementBackgroundImage);

		if (shellElement == null) {
			Bitmap plus = appliData.getUITheme().themeImage("IconContextAdd");

			if (plus == null) {
				plus = ((BitmapDrawable) getContext()
						.getResources().getDrawable(R.drawable.icon_plus)).getBitmap();
			}

			button.setImage(plus);
			button.setText(SwingLanguage.getInstance()
					.getTextWithKey("SwingShell_buttonMore",
							SwingLanguageKeys.App_More));
			button.setFlashingVisibleState(false);
		}

		button.setOnClickListener(this);

		return button;
	}

	/**
	 * Builds the bar at the theme height converted to dp (default 50) and full width, wired to the
	 * main view. For a null or empty collection it returns without a bar.
	 */
	public void initNotificationBar(SwingShellElementCollection notificationsCollection,
			SwingShellNodeControl parentNodeControl) {
		if (notificationsCollection == null || notificationsCollection.getCount() <= 0)
			return;

		SwingUIThemeControl controlNotification = this.appliData.getUITheme()
				.themeControl("NotificationBar");
		int notificationBarHeight;

		if (controlNotification != null)
			notificationBarHeight = SwingConvert.stringToInteger(controlNotification
					.controlParameter("Height", "50"));
		else
			notificationBarHeight = 50;

		notificationBar = new SwingShellNotificationBar(
				SwingConvert.dpValueOf(notificationBarHeight, getContext()), 
						ViewGroup.LayoutParams.MATCH_PARENT,
						notificationsCollection, 
						false, this.appliData, getContext());
		
		notificationBar.setNotificationBarListener(this.appliData.getShell().getShellMainView());
		notificationBar.setId(R.id.swingshellsubview_notificationbar);
		RelativeLayout.LayoutParams rlpN = (RelativeLayout.LayoutParams) notificationBar.getLayoutParams();

		// With the weavy design and a studio player whose tabs are not at the bottom, the bar gets
		// a BELOW rule and the player's tab collection is moved below the bar. Otherwise the bar
		// sits at the top.
		if (this.appliData.getUITheme().isDesignWeavy() && studioPlayer != null
				&& studioPlayer.getTabPagePosition() != SwingStudioPlayerTabPagePosition.Bottom) {
			rlpN.addRule(RelativeLayout.BELOW, 2);
			// Recompute the tab menu position
			RelativeLayout.LayoutParams rlpTabMenu = (RelativeLayout.LayoutParams) studioPlayer.getTabCollection().getLayoutParams();
			rlpTabMenu.addRule(RelativeLayout.BELOW, R.id.swingshellsubview_notificationbar);
			studioPlayer.getTabCollection().setLayoutParams(rlpTabMenu);
		}
		else
			rlpN.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		notificationBar.setLayoutParams(rlpN);

		// if there is a parent notification Control, must load the
		// notificationbar
		if (parentNodeControl != null) {
			// With a parent node control, the bar is connected, loaded and added at once, and only
			// if it has data. Without one, the layout loaders load and add it later.
			notificationBar.setConnectedShellNodeControl(parentNodeControl);
			// load the content for the first time
			notificationBar.loadContent();

			if (notificationBar.hasData()) {
				if (this.appliData.getUITheme().isDesignWeavy() && studioPlayer != null
						&& studioPlayer.getTabPagePosition() != SwingStudioPlayerTabPagePosition.Bottom)
					studioPlayer.addView(notificationBar);
				else
					addView(notificationBar);
			}
		}
	}

	/**
	 * Element values win over the init parameters for node, function and search IDs, while
	 * function parameters prefer the init parameters. The popover settings and icon size are
	 * copied unchanged.
	 */
	private void checkParameters(SwingShellSubViewInitParameters subViewInitParameters) {
		// Init shell Element.
		if (subViewInitParameters.getShellElement() != null)
			shellElement = subViewInitParameters.getShellElement();
		else if (subViewInitParameters.getFormelement_ID() != null)
			shellElement = new SwingShellElement(subViewInitParameters.getFormelement_ID(),
					this.appliData);

		// Init formNoeud_ID.
		if (shellElement != null && shellElement.getFormnoeud_ID() != null
				&& (shellElement.getXmlmodel_ID_Search() == null 
				|| shellElement.getXmlmodel_ID_Search() != null 
				&& shellElement.isSearchWithNode()
				|| subViewInitParameters.getShellSubViewLayoutType() == SwingShellSubViewLayoutType.Node))
			formnoeud_ID = shellElement.getFormnoeud_ID();
		else if (subViewInitParameters.getFormnoeud_ID() != null)
			formnoeud_ID = subViewInitParameters.getFormnoeud_ID();

		// Init formfonction_ID.
		if (shellElement != null && shellElement.getFormfonction_ID() != null)
			formfonction_ID = shellElement.getFormfonction_ID();
		else if (subViewInitParameters.getFormfonction_ID() != null)
			formfonction_ID = subViewInitParameters.getFormfonction_ID();

		// Init Search.
		if (shellElement != null && shellElement.getXmlmodel_ID_Search() != null)
			searchXmlmodel_ID = shellElement.getXmlmodel_ID_Search();
		else if (subViewInitParameters.getSearchXmlmodel_ID() != null) {
			// The parameters' extra filter is taken only together with their search model.
			searchXmlmodel_ID = subViewInitParameters.getSearchXmlmodel_ID();
			searchExtraFilter = subViewInitParameters.getSearchExtraFilter();
		}

		// Init Parameters.
		if (subViewInitParameters.getFunctionParam() != null)
			functionParam = subViewInitParameters.getFunctionParam();
		else if (shellElement != null && shellElement.getElementParameters() != null)
			functionParam = shellElement.getElementParameters();

		// Test if the function is a static function
		if (formfonction_ID != null)
			checkFunctionType();

		// check title
		if (subViewInitParameters.getTitle() != null)
			windowTitle = subViewInitParameters.getTitle();

		isPopoverView = subViewInitParameters.isPopoverView();
		isPopoverMapView = subViewInitParameters.isPopoverMapView();
		popoverSize = subViewInitParameters.getPopoverSize();
		popoverPosition = subViewInitParameters.getPopoverPosition();
		iconSize = subViewInitParameters.getIconSize();
	}

	/**
	 * Determines whether the function is a static function and, if so, reads its class name.
	 */
	private void checkFunctionType() {
		
		try
		{
			// The query depends on engine version: V4 reads the configuration schema's function
			// table by its conffunction ID, and the older engine reads the form function table.
			// Both alias the name to className.
			String query = SwingMobileApplication.swingV4 
					? "SELECT functionName AS className, designer FROM " + appliData.getDatabase().getConfigSchemaName() + "sw_data_confFunction WHERE conffunction_ID = ?"
					: "SELECT nomFonction AS className, designer FROM sw_data_formfonction WHERE formfonction_ID = ?";
			SwingDatabaseQuery dq = appliData.getDatabase().databaseQueryFactoryWithQuery(query, formfonction_ID);
			
			if (dq.fetchQuery())
			{
				// Only designer exactly 0 counts as static. A missing value reads as -1 and is
				// skipped.
				if (dq.fieldValueAsIntegerByName("designer", -1) == 0)
				{
					// it's a static function template folder. that will have a Java equivalent.
					staticFunctionClassName = dq.fieldValueAsStringByName("className");
					// An empty or missing class name shows a message with the function ID and is
					// reset to null, so checkLayoutType can fall through to StudioPlayer.
					if (staticFunctionClassName == null || staticFunctionClassName.length() == 0)
					{
						SwingMessageBox.showInfoMessage("ShellSubView", 
								SwingLanguage.getInstance().getTextWithKey("SwingShellSubView_mgStaticFunctionClassNameNotDefined", SwingLanguageKeys.App_mgStaticFunctionClassNameNotDefined) 
								+ " " + formfonction_ID, context);
						staticFunctionClassName = null;
					}
				}
			}
			dq.closeQuery();
			dq.dealloc();
		}
		catch(Exception ex)
		{
			// Errors are only logged, and the view keeps whatever class name was set before the
			// failure.
			Log.e("SwingMobile", "[SwingShellSubview]{checkFunctionType}", ex);
		}
	}

	/**
	 * The outer test holds when there is no node ID, or when there is a search model and either no
	 * element or an element that searches with node; otherwise the layout is Node. Inside, the
	 * first match wins: NodeAndSearch, then Search, then StaticFunction, then StudioPlayer. If
	 * none matches, the layout stays Unknown. For example, a node ID with no search model gives
	 * Node; a search model with no node ID gives Search.
	 */
	private void checkLayoutType() {
		// do we have a formNoeud_ID ?
		if (formnoeud_ID == null || searchXmlmodel_ID != null
				&& (shellElement == null || shellElement.isSearchWithNode())) {
			// do we have a search ?
			if (layoutType == SwingShellSubViewLayoutType.Unknown
					&& (formnoeud_ID != null && searchXmlmodel_ID != null && shellElement != null
							&& shellElement.isSearchWithNode()))
				layoutType = SwingShellSubViewLayoutType.NodeAndSearch;
			else if (layoutType == SwingShellSubViewLayoutType.Unknown
					&& (formnoeud_ID == null && searchXmlmodel_ID != null))
				layoutType = SwingShellSubViewLayoutType.Search;
			else if (layoutType == SwingShellSubViewLayoutType.Unknown
					&& (staticFunctionClassName != null))
				layoutType = SwingShellSubViewLayoutType.StaticFunction;
			else if (layoutType == SwingShellSubViewLayoutType.Unknown
					&& formfonction_ID != null)
				layoutType = SwingShellSubViewLayoutType.StudioPlayer;
		}
		// YES -> Load a ShellNode view
		else
			layoutType = SwingShellSubViewLayoutType.Node;
	}

	// ====================================================================================
	// ===========================SWINGSUBVIEW REFRESH AND SIZES===========================
	// ====================================================================================

	public void setNullBackgroundToView() {
		// The background is detached before the bitmap is recycled, so the view is never left
		// drawing a recycled bitmap.
		if (backgroundImage != null) {
			this.setBackgroundDrawable(null);
			backgroundImage.getBitmap().recycle();
			backgroundImage = null;
		}
	}

	public void setBackgroundToView() {
		// Each call starts a new task. AsyncTask.execute has to be called on the UI thread, which
		// is why changeBackgroundImageWithCodeImage posts this call.
		new setBackgroundToViewTask().execute();
	}

	/**
	 * Runs in three steps: onPreExecute drops the old image on the UI thread, doInBackground picks
	 * and scales a theme image for the layout and orientation, and onPostExecute installs it.
	 */
	private class setBackgroundToViewTask extends AsyncTask<Void, Void, Void> {
		// Read on the UI thread as the task is made, because releaseView may clear the view's
		// fields while the image is decoded.
		private final SwingAppliData appliData = SwingShellSubView.this.appliData;
		private final SwingShellNotificationBar notificationBar = SwingShellSubView.this.notificationBar;
		// A theme image chosen by NODE_BACKGROUND_THEMEIMAGE replaces the layout type's image.
		private final String customCodeImage = SwingShellSubView.this.customCodeImage;
		// Handed to the view on the UI thread, in onPostExecute.
		private BitmapDrawable image;

		@Override
		protected void onPreExecute() {
			// Same release as setNullBackgroundToView, so the old bitmap is gone before the new
			// one is decoded.
			if (backgroundImage != null) {
				setBackground(null);
				backgroundImage.getBitmap().recycle();
				backgroundImage = null;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			Thread.currentThread().setName("SwingShellSubView_setBackground (AsyncTask)");

			// The image covers the area below the html zone and notification bar. For example, a
			// frame height of 1200 with a 150 zone and an 80 bar gives 970.
			int offSetTop = htmlDisplayZoneHeight
					+ (notificationBar != null ? notificationBar.getFrameHeight() : 0);

			int viewWidth = appliData.getShell().getShellMainView().getFrame_width();
			int viewHeight = appliData.getShell().getShellMainView().getFrame_height() - offSetTop;
			boolean isLandscape = appliData.getShell().getShellMainView().isLandscapeMode();
			SwingUITheme theme = appliData.getUITheme();

			if (customCodeImage != null)
				image = theme.themeImage(customCodeImage, viewWidth, viewHeight);
			else switch (layoutType) {
			case Node:
				image = theme.themeImage(isLandscape ? "ShellNodeBackgroundLandscape"
						: "ShellNodeBackgroundPortrait",
						viewWidth, viewHeight);
				break;
			case StudioPlayer:
			case NodeAndStudioPlayer:
				image = theme.themeImage(isLandscape ? "StudioPlayerBackgroundLandscape"
						: "StudioPlayerBackgroundPortrait",
						viewWidth, viewHeight);
				break;
			case Search:
			case NodeAndSearch:
				image = theme.themeImage(isLandscape ? "UniSearchBackgroundLandscape"
						: "UniSearchBackgroundPortrait",
						viewWidth, viewHeight);
				break;
			case StaticFunction:
				image = theme.themeImage(isLandscape ? "InvestigationBackgroundLandscape"
						: "InvestigationBackgroundPortrait",
						viewWidth, viewHeight);
				break;
			default:
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A view released in the meantime gets no image.
			if (image != null && SwingShellSubView.this.appliData != null) {
				backgroundImage = image;
				// FILL stretches the image over the whole view.
				backgroundImage.setGravity(Gravity.FILL);
				setBackgroundDrawable(backgroundImage);
			}
		}
	}

	public void changeBackgroundImageWithCodeImage(String codeImage) {
		if (codeImage != null && appliData != null) {
			// Stored before the task is created, because the task captures customCodeImage in its
			// field initializer.
			customCodeImage = codeImage;
			// Decoded and applied as the refreshes do it, on the UI thread since a script calls
			// this from its own thread; the image stays through later refreshes.
			appliData.getActivity().runOnUiThread(this::setBackgroundToView);
		}
	}

	@Override
	public void releaseView() {
		if (studioPlayer != null)
			studioPlayer.release();

		if (uniSearchView != null)
			uniSearchView.release();

		if (backgroundImage != null)
			backgroundImage.getBitmap().recycle();

		if (notificationBar != null)
			notificationBar.releaseView();

		if (actionMenu != null)
			actionMenu.releaseView();

		if (staticFunction != null)
			staticFunction.release();

		this.removeAllViews();

		if (getNavigationBar() != null)
			getNavigationBar().removeAllViews();

		backgroundImage = null;

		// release the other class variables
		context = null;
		appliData = null;
		shellElement = null;
		formnoeud_ID = null;
		formfonction_ID = null;
		staticFunctionClassName = null;
		functionParam = null;
		searchXmlmodel_ID = null;
		searchExtraFilter = null;
		openingScriptOrigin = null;
		notificationBar = null;
		shellNode = null;
		actionMenu = null;
		studioPlayer = null;
		uniSearchView = null;
		windowTitle = null;
		toolsFunction = null;
		btExitApplication = null;
		htmlDisplayText = null;
		htmlDisplayZone = null;
		debug = null;
		staticFunction = null;
	}

	// ====================================================================================
	// =============================EXIT APPLICATION TOOL==================================
	// ====================================================================================

	public void initExitApplicationButton() {
		// A text button for the navigation bar's left zone. Its click goes through the button's
		// event manager rather than onClick, and it starts hidden.
		btExitApplication = new SwingNavigationBarButtonView(
				appliData.getUITheme(), "Button",
				SwingNavigationBarButtonView.SwingNavigationBarButtonType.TEXT,
				appliData.getShell().getShellMainView().isLandscapeMode(), context);
		btExitApplication.setButtonCode("BT_SHELL_EXIT");
		btExitApplication.setButtonText(SwingLanguage.getInstance()
				.getTextWithKey("SwingShellMainView_btExitApplication",
						SwingLanguageKeys.App_Exit));
		btExitApplication.wrapText(true);
		btExitApplication.getEventManager().addTarget(new Callable<Object>() {
			public Object call() throws Exception {
				btExitApplicationDidClick();
				return null;
			}
		});

		btExitApplication.setVisibility(View.GONE);

		this.getNavigationBar().addLeftZoneView(btExitApplication);
	}

	private void btExitApplicationDidClick() {
		// Does nothing when the application has no listener.
		if (appliData.getListener() != null)
			appliData.getListener().exitApplication();
	}

	// ====================================================================================
	// =================================LAYOUT MANAGEMENT==================================
	// ====================================================================================

	private void loadLayoutTypeNode() {
		// The title is the node label passed through the translator.
		getNavigationBar().setTitle(appliData.getTranslator().getTranslatedString(shellNode.getNodeLabel()));

		// The notification bar is loaded, then placed inside the studio player or this view by the
		// same rule as in initNotificationBar. The menu is added last.
		if (notificationBar != null) {
			notificationBar.loadContent();
			if (appliData.getUITheme().isDesignWeavy() && studioPlayer != null
					&& studioPlayer.getTabPagePosition() != SwingStudioPlayerTabPagePosition.Bottom)
				studioPlayer.addView(notificationBar);
			else
				addView(notificationBar);
		}

		// actionMenu is always built by the constructor for the Node layout.
		actionMenu.loadContent();
		addView(actionMenu);
	}

	/**
	 * Order matters: notification bar, search view, menu content bound to the search, title, a
	 * deferred layout, the search view, an optional one-shot multi search, and finally the action
	 * bar. Adding the bar last draws it above the search.
	 */
	private void loadLayoutTypeNodeAndSearch() {
		if (notificationBar != null) {
			notificationBar.loadContent();
			if (appliData.getUITheme().isDesignWeavy() && studioPlayer != null
					&& studioPlayer.getTabPagePosition() != SwingStudioPlayerTabPagePosition.Bottom)
				studioPlayer.addView(notificationBar);
			else
				addView(notificationBar);
		}

		// A non-empty extra query on the element wins over the stored filter. For example, an
		// element query of "" falls back to searchExtraFilter.
		String extraQueryFilter = shellElement != null
				&& shellElement.getSearchExtraQuery() != null
				&& shellElement.getSearchExtraQuery().length() > 0 ? shellElement
				.getSearchExtraQuery() : searchExtraFilter;

		uniSearchView = new SwingUniSearchView(getContext(), searchXmlmodel_ID,
				getNavigationBar(), extraQueryFilter, appliData,
				shellElement == null ? null : shellElement.getFormelement_ID(), false,
				this);

		actionMenu.loadContentWithUniSearch(uniSearchView);
		getNavigationBar().setTitle(appliData.getTranslator().getTranslatedString(shellNode.getNodeLabel()));

		// Posted to run after a layout pass, when the action bar's measured height is known. The
		// search then fills the height minus a bottom margin equal to that height.
		post(new Runnable() {
			@Override
			public void run() {

				ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

				RelativeLayout.LayoutParams rlpSearch = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				rlpSearch.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
						uniSearchView.getId());

				((RelativeLayout.LayoutParams) layoutParams).bottomMargin = actionMenu
						.getMeasuredHeight();

				uniSearchView.setLayoutParams(layoutParams);
			}
		});

		addView(uniSearchView);

		if (uniSearchDoMultiSearchOnInit) {
			uniSearchView.executeMultiCriteriaSearch();
			uniSearchDoMultiSearchOnInit = false;
		}

		addView(actionMenu);
	}

	private void loadLayoutTypeSearch() {
		// runOnUiThread runs the block at once when already on the UI thread and queues it
		// otherwise. The search fills the whole view.
		appliData.getActivity().runOnUiThread(() -> {
			String extraQueryFilter = shellElement != null && shellElement.getSearchExtraQuery() != null && shellElement.getSearchExtraQuery().length() > 0 
					? shellElement.getSearchExtraQuery() : searchExtraFilter;
			uniSearchView = new SwingUniSearchView(
					getContext(), searchXmlmodel_ID, getNavigationBar(),
					extraQueryFilter, appliData, shellElement == null ? null : shellElement.getFormelement_ID(),
					false, SwingShellSubView.this);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			uniSearchView.setLayoutParams(layoutParams);
			addView(uniSearchView);

			if (uniSearchDoMultiSearchOnInit) {
				uniSearchView.executeMultiCriteriaSearch();
				uniSearchDoMultiSearchOnInit = false;
			}
		});
	}

	private void loadLayoutTypeStaticFunction() {		
		// The title is looked up with the class name itself as the language key.
		getNavigationBar().setTitle(SwingLanguage.getInstance().getTextWithKey(staticFunctionClassName));

		// Only these two class names are recognized. Any other name leaves staticFunction null,
		// and a not-found message naming the class is shown.
		if ("SwingDebugView".equals(staticFunctionClassName))
			staticFunction = new SwingDebugView(new SwingControlView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT), 
					appliData,
					functionParam,
					navigationController,
					getNavigationBar(),
					getContext());
		else if ("SwingInvestigationView".equals(staticFunctionClassName))
			staticFunction = new SwingInvestigationView(new SwingControlView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT), 
					appliData,
					functionParam, 
					navigationController, 
					getNavigationBar(), 
					getContext());

		if (staticFunction != null) {
			this.addView(staticFunction);
		}
		else
			SwingMessageBox.showInfoMessage("ShellSubView", 
					String.format("%s '%s'", SwingLanguage.getInstance()
							.getTextWithKey("SwingShellSubView_mgStaticFunctionClassNameNotFound", SwingLanguageKeys.App_mgStaticFunctionClassNameNotFound), staticFunctionClassName),
							context);
	}

	private void loadLayoutTypeStudioPlayer() {
		// This view is both the player's parent and its listener, so studioPlayerViewWasInit runs
		// the enter script once the player is ready.
		studioPlayer = new SwingStudioPlayerView(getContext(),
				this, formfonction_ID, getNavigationBar(),
				appliData, functionParam, this);

		ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		((RelativeLayout.LayoutParams) layoutParams)
				.addRule(RelativeLayout.BELOW,
						R.id.swingshellsubview_notificationbar);
		this.addView(studioPlayer, layoutParams);
	}

	/**
	 * The position parameter shadows popoverPosition, which is what
	 * viewWasAddedToNavigationController passes in.
	 */
	private void loadLayoutTypePopoverStudioPlayer(boolean isMapView,
			Point position, int iconSize) {
		SwingStudioPlayerPopoverView playerPopover = new SwingStudioPlayerPopoverView(
				windowTitle, formfonction_ID, null,
				appliData, functionParam, this, getContext());

		// Registered with the popover manager before it is sized and shown.
		appliData.getShell().getPopoverManager().addPopover(playerPopover);

		if (popoverSize != null) {
			playerPopover.setWidth(popoverSize.x);
			playerPopover.setHeight(popoverSize.y);
		}

		if (position != null)
			playerPopover.setPosition(position);

		playerPopover.setMapView(isMapView);
		playerPopover.setIconSize(iconSize);
		playerPopover.showPopover();
		// Taken from the popover so orientation changes, closing checks and search lookups work
		// through it as they do for an inline player.
		studioPlayer = playerPopover.getStudioPlayer();
	}

	// ====================================================================================
	// ================================LISTENER MANAGEMENT=================================
	// ====================================================================================

	// Listener pour le studioplayer
	@Override
	public void studioPlayerViewWasInit(SwingStudioPlayerView studioPlayerView) {
		// The player's enter script runs only after the player reports that it has initialized.
		studioPlayerView.runEnterScript(this);
	}

	// Listener pour le unisearch
	@Override
	public void clickedGroup(SwingUniSearchView uniSearchView, String groupButtonCode) {} //not used here

	@Override
	public void selectedRowDidChange(SwingUniSearchView uniSearchView, SwingDataRow selectedRow, boolean autoSelectFirstRow) {
		if (layoutType == SwingShellSubViewLayoutType.NodeAndSearch) {
			if (notificationBar != null)
				notificationBar.refreshDisplay(false);

			actionMenu.refreshDisplay(false);

			// Only for an automatic first-row selection with a valid default element. The element
			// is activated when it has no activation rule or its rule passes.
			if (autoSelectFirstRow && appliData.getDatabase().isValidID(shellNode.getDefaultFormelement_ID())) {
				// If there is an autoStart, activate the node's default element
				SwingShellElement shellElementToAutoActivate = shellNode
						.getShellElementCollection()
						.getShellElementWithFormelement_ID(shellNode.getDefaultFormelement_ID());

				if (shellElementToAutoActivate != null) {
					if (shellElementToAutoActivate.getShellActivation() == null
							|| shellElementToAutoActivate.getShellActivation().getActivationResult())
						actionMenu.activateElementWithFormelement_ID(shellNode.getDefaultFormelement_ID());
				}
			}
		} 
		else if (layoutType == SwingShellSubViewLayoutType.Search && selectedRow != null) {
			if (shellElement != null && shellElement.getFormnoeud_ID() != null)
				appliData.getShell().openElement(this.shellElement, SwingShellSubViewLayoutType.Node);
			else if (shellElement != null && shellElement.getFormfonction_ID() != null && this.staticFunctionClassName != null)
				appliData.getShell().openElement(this.shellElement, SwingShellSubViewLayoutType.StaticFunction);
			else if (shellElement != null && shellElement.getFormfonction_ID() != null)
				appliData.getShell().openElement(this.shellElement, SwingShellSubViewLayoutType.StudioPlayer);
			else if (openingScriptOrigin != null)
			{
				try
				{
					// A failure reading the value is printed, and the view still closes.
					openingScriptOrigin.setExternalReturnValue(selectedRow.fieldValueAsStringAtIndex(0));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				appliData.getShell().closeCurrentView(); //closes the current shell view
			}
		}
	}

	@Override
	public void multiSelectionDidChange(SwingUniSearchView uniSearchView, String lastSelectionIsYes) {}

	@Override
	public void loadingWillStart(SwingUniSearchView uniSearchView) {
		showActivityIndicator();
	}

	@Override
	public void loadingDidStop(SwingUniSearchView uniSearchView) {
		hideActivityIndicator();
	}

	@Override
	public void clickedSingleDelete(SwingUniSearchView uniSearchView, String formelement_ID) {} //not used here

	@Override
	public void swipeToRefresh(SwingUniSearchView uniSearchView) {
		// Stops the refresh spinner without reloading anything.
		uniSearchView.hideSwipeRefresh();
	}

	// ====================================================================================
	// ==============================Ulitity, others methods===============================
	// ====================================================================================

	public void refreshUniSearchResult(boolean forceRefresh) {
		// Does nothing when no search view exists.
		if (uniSearchView == null)
			return;

		// Without a forced refresh, the function parameter UniSearch_AutoRefresh (default "0"),
		// converted to a boolean, decides whether the search reruns.
		if (!forceRefresh && functionParam != null)
			forceRefresh = SwingConvert.stringToBoolean(functionParam.getParam("UniSearch_AutoRefresh", "0"));

		if (forceRefresh)
			uniSearchView.executeSearch();
	}

	/**
	 * Method use to verify if shell subview studio player contains the unisearch
	 * passed in parameter
	 * 
	 * @param unisearch
	 */
	public boolean studioPlayerContainsUniSearch(SwingUniSearchView unisearch) {
		// False when there is no studio player.
		return studioPlayer == null ? false : studioPlayer
				.containsUniSearch(unisearch);
	}

	public void setHtmlDisplayZoneTextWithIParams(
			SwingShellISetHtmlDisplayZoneText htmlCriterion) {
		setHtmlDisplayZoneText(htmlCriterion.getHtmlText(),
				htmlCriterion.getZoneHeight());
	}

	/**
	 * Works only in the Node layout; other layouts show an informational message instead. The
	 * first call creates a transparent WebView; later calls resize it. Changing the zone's height
	 * recomputes the menu's height and puts the menu below the zone.
	 */
	public void setHtmlDisplayZoneText(String text, int height) {
		boolean bRelayout = false;
		// The height argument is in dp and is converted to pixels once here.
		int dpHeight = SwingConvert.dpValueOf(height, context);

		if (layoutType == SwingShellSubViewLayoutType.Node) {
			RelativeLayout.LayoutParams layoutParams = null;

			if (htmlDisplayZone != null)
				layoutParams = (RelativeLayout.LayoutParams) htmlDisplayZone.getLayoutParams();

			if (layoutParams == null) {
				layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						dpHeight);

				// A new zone goes under the notification bar if there is one, else at the top, and
				// is centered horizontally.
				if (notificationBar != null) //
					layoutParams.addRule(RelativeLayout.BELOW,
							R.id.swingshellsubview_notificationbar);
				else
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else
				layoutParams.height = dpHeight;

			htmlDisplayZoneHeight = dpHeight;

			if (htmlDisplayZone == null) {
				htmlDisplayZone = new WebView(context);
				htmlDisplayZone.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				htmlDisplayZone.setBackgroundColor(Color.TRANSPARENT);
				// setLayerType exists only from API 11. The software layer is set only on those
				// versions.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					htmlDisplayZone.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				this.addView(htmlDisplayZone, layoutParams);
				bRelayout = true;
			} else {
				// Compared against the laid-out height, so a repeated call with the same height
				// skips the menu relayout.
				if (dpHeight != htmlDisplayZone.getHeight())
					bRelayout = true;

				htmlDisplayZone.setLayoutParams(layoutParams);
			}

			htmlDisplayText = appliData.getTranslator().getTranslatedString(text);
			// Wrap plain text into a transparent html page
			if (!htmlDisplayText.startsWith("<html>")) {
				htmlDisplayText = "<html><head>" 
						+ "<style>body{background-color:transparent;}" //
						+ "</style></head><body>"
						+ "<font face=\"Verdana\" size=\"small\" color=\"white\">"
						+ htmlDisplayText + "" + "</font></body></html>";
			}
		
			// Loaded with no base URL and no history URL.
			htmlDisplayZone.loadDataWithBaseURL(null, 
					htmlDisplayText, "text/html", "UTF-8", null);

			// The id gives the menu's BELOW rule below a view to refer to.
			htmlDisplayZone.setId(R.id.swingshellsubview_htmldisplayzone);


			// do we have to relayout the subview ?
			if (bRelayout && actionMenu != null) {
				//Recompute actionMenu frames
				int navigationBarHeight = -1;
				
				if (this.appliData.getShell().getShellMainView().isLandscapeMode())
					navigationBarHeight = this.appliData.getShell().getShellMainView()
						.getNavigationBarHeightInLandscape();
				else //
					navigationBarHeight = this.appliData.getShell().getShellMainView()
						.getNavigationBarHeightInPortrait();
					
				int viewHeight = appliData.getShell().getShellMainView().getFrame_height()
						- navigationBarHeight;
				// For example, a frame of 1200, a navigation bar of 100, a zone of 150 and a bar
				// of 80 leave 870 for the menu.
				viewHeight -= (htmlDisplayZone != null
						? htmlDisplayZoneHeight : 0)
						+ (notificationBar != null ? notificationBar.getFrameHeight() : 0);

				actionMenu.setOriginalFrameHeight(viewHeight);
				actionMenu.changeInterfaceOrientation(appliData.getShell().getShellMainView().isLandscapeMode());

				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp.addRule(RelativeLayout.BELOW,
						R.id.swingshellsubview_htmldisplayzone);
				actionMenu.setLayoutParams(rlp);
			}
		} else {
			SwingMessageBox.showInfoMessage(
					"ShellSubView",
					SwingLanguage.getInstance().getTextWithKey(
							"SwingShellSubView_mgHtmlDisplayOnlyWithNodeLayout",
							SwingLanguageKeys.App_mgHtmlDisplayOnlyWithNodeLayout), context, false);
		}
	}

	public void setWindowTitle(String windowTitle) {
		// Before the navigation bar exists, the title is kept and applied by
		// viewWasAddedToNavigationController after the layout loads.
		if (getNavigationBar() != null)
			getNavigationBar().setTitle(windowTitle);
		else
			this.windowTitle = windowTitle;
	}

	/** Method to show the activity indicator. */
	public void showActivityIndicator() {
		// Posted to the UI thread so callers need not be on it. Skipped once the view has been
		// released.
		if (getNavigationBar() != null && appliData != null) {
			appliData.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					getNavigationBar().showActivityIndicator();
				}
			});
		}
	}

	/** Method to hide the activity indicator. */
	public void hideActivityIndicator() {
		// Also checks for an activity before posting.
		if (getNavigationBar() != null && appliData != null && appliData.getActivity() != null) {
			appliData.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					getNavigationBar().hideActivityIndicator();
				}
			});
		}
	}

	/**
	 * Methode qui modifie l'interface en fonction du choix de l'utilisateur
	 * Portrait/Landscape.
	 * 
	 * @param isLandscape
	 *            <code>boolean</code>Si true l'interface est en mode
	 *            landscape, sinon elle est en portrait.
	 * @return <code>void</code>Ne retourne rien.
	 */
	@Override
	public void changeInterfaceOrientation(boolean isLandscape) {
		// Each child that exists is told about the new orientation. The background is reloaded
		// only when this is the main view's current view.
		if (uniSearchView != null)
			uniSearchView.changeInterfaceOrientation(isLandscape);

		if (actionMenu != null)
			actionMenu.changeInterfaceOrientation(isLandscape);

		if (studioPlayer != null)
			studioPlayer.changeInterfaceOrientation(isLandscape);

		if (staticFunction != null)
			staticFunction.changeInterfaceOrientation(isLandscape);

		if (appliData.getShell().getShellMainView().getCurrentView() == this)
			setBackgroundToView();
	}

	@Override
	public void viewWasAddedToNavigationController()
	{
		// The tools button is added first, then the loader for the layout type runs. Any exception
		// is logged as a debug error and not rethrown.
		try {
			showToolsButton();

			switch (layoutType) {
			case Node:
				loadLayoutTypeNode();
				break;
			case StudioPlayer:
				if (isPopoverView)
					loadLayoutTypePopoverStudioPlayer(isPopoverMapView,
							popoverPosition, iconSize);
				else
					loadLayoutTypeStudioPlayer();
				break;
			case Search:
				loadLayoutTypeSearch();
				break;
			case StaticFunction:
				loadLayoutTypeStaticFunction();
				break;
			case NodeAndSearch:
				loadLayoutTypeNodeAndSearch();
				break;
			default:
				break;
			}

			// Applied after the loader so it replaces any title the loader set.
			if (windowTitle != null)
				setWindowTitle(windowTitle);
		} catch (Exception e) {
			debug.addDebug("Shell", "ShellSubView",
					"viewWasAddedToNavigationController",
					SwingDebug.getExceptionShortMsg(e), "",
					SwingDebugLogLevel.ERROR, appliData.getActivity());
		}
	}

	@Override
	public boolean requestForViewClosing() {
		// Checks run in order: studio player, node exit script, element exit script, static
		// function. The first refusal stops the rest. When all accept, the top view is popped, and
		// on V4 the script stack is cleared; the return value says whether closing was accepted.
		boolean accept = true;

		if (studioPlayer != null)
			accept = studioPlayer.requestForViewClosingAllowed();

		// Does the shell node have an exit Script? Must be the first script
		// executed
		if (accept && (shellNode != null) && shellNode.getExitScript() != null) {
			if (SwingMobileApplication.swingV4)
			{
				// On V4, exit scripts run against the view below this one in the stack and its
				// player; the older engine runs them against this view.
				SwingShellSubView previousView = (SwingShellSubView) navigationController.getSecondStackedView();
				accept = appliData.getShell().getScriptManager().testAndRunExitScript(shellElement, previousView, previousView.getStudioPlayer(), SwingShellScriptManagerItemType.Node_Exit_Script);
			}
			else
				accept = appliData.getShell().getScriptManager().testAndRunExitScript(shellElement, this, null, SwingShellScriptManagerItemType.Node_Exit_Script);
		}

		// Does the shell Element have an exit Script? Must be the second script
		// executed
		if (accept && shellElement != null && shellElement.getExitScript() != null) {
			if (SwingMobileApplication.swingV4)
			{
				SwingShellSubView previousView = (SwingShellSubView) navigationController.getSecondStackedView();
				accept = appliData.getShell().getScriptManager().testAndRunExitScript(shellElement, previousView, previousView.getStudioPlayer(), SwingShellScriptManagerItemType.Element_Exit_Script);
			}
			else
				accept = appliData.getShell().getScriptManager().testAndRunExitScript(shellElement, this, null, SwingShellScriptManagerItemType.Element_Exit_Script);
		}

		// Asks the static function to permit the closing
		if (accept && staticFunction != null) {
			accept = staticFunction.requestForViewClosingAllowed();
		}

		if (accept) {
			if (navigationController != null) {
				navigationController.popTopView();
				if (SwingMobileApplication.swingV4)
					appliData.getShell().getScriptManager().clearStack();
			}
		}

		return accept;
	}

	/**
	 * Width comes from the NavigationBar theme (default 40), converted to dp. The weavy design
	 * uses a text glyph from a bundled icon font, sized 17 on screens under 7 inches diagonal and
	 * 20 otherwise; other designs use themed images. The button is hidden when the main view hides
	 * the toolbox.
	 */
	private void showToolsButton() {
		SwingUIThemeControl navigationBarControl = appliData.getUITheme()
				.themeControl("NavigationBar");
		int toolsButtonWidth;

		if (navigationBarControl != null)
			toolsButtonWidth = SwingConvert.stringToInteger(navigationBarControl
					.controlParameter("ToolsButton.Width", "40"));
		else
			toolsButtonWidth = 40;

		toolsButtonWidth = SwingConvert.dpValueOf(toolsButtonWidth,
				getContext());

		SwingNavigationBarButtonView toolsButton = new SwingNavigationBarButtonView(
				appliData.getUITheme(), "Button",
				appliData.getUITheme().isDesignWeavy() ? SwingNavigationBarButtonView.SwingNavigationBarButtonType.TEXT
						: SwingNavigationBarButtonView.SwingNavigationBarButtonType.IMAGE,
				appliData.getShell().getShellMainView().isLandscapeMode(), getContext());
		toolsButton.setId(R.id.swingshellsubview_toolsbutton);

		toolsButton.setButtonCode("BT_SHELL_TOOLBOX");
		// Click opens the tools view; long click opens the debug dialog.
		toolsButton.setOnClickListener(this);
		toolsButton.setOnLongClickListener(this);

		if (!appliData.getUITheme().isDesignWeavy())
			toolsButton
					.setButtonImageWithImageCode("NavigationBarToolsButtonPortrait",
							"NavigationBarToolsButtonLandscape");
		else {
			toolsButton.setButtonTypeface(Typeface.createFromAsset(context
					.getAssets(), "fonts/fa-solid-900.ttf"));
			toolsButton.setButtonText("\uf013");
			toolsButton.setButtonTextSize(SwingDeviceInfo
					.getScreenDiagonalInch(getContext()) < 7.0 ? 17 : 20);
			toolsButton.setBackgroundColor(Color.TRANSPARENT);
		}

		toolsButton.setButtonWidth(toolsButtonWidth);

		if (appliData.getShell().getShellMainView().isToolboxButtonHidden())
			toolsButton.setVisibility(View.GONE);
		else
			toolsButton.setVisibility(View.VISIBLE);

		this.getNavigationBar().addRightZoneView(toolsButton);
	}

	@Override
	public void onClick(View view) {
		// Header icon buttons run their element's enter script, and on V4 this view is passed once
		// more. A "more" button, whose element is null, does nothing here.
		if (view.getId() == R.id.swingshellsubview_toolsbutton)
			appliData.getShell().getShellMainView().showToolsView();
		else if (view instanceof SwingShellUIElement) {
			SwingShellElement selectedElement = ((SwingShellUIElement) view)
					.getShellElement();

			if (selectedElement != null) {
				if (SwingMobileApplication.swingV4)
					appliData.getShell().getScriptManager().runEnterScript(selectedElement, this, this, SwingShellScriptManagerItemType.Element_Enter_Script, null, scriptThreadListener);
				else
					appliData.getShell().getScriptManager().runEnterScript(selectedElement, this, null, SwingShellScriptManagerItemType.Element_Enter_Script, null, scriptThreadListener);
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {
		if (view.getId() == R.id.swingshellsubview_toolsbutton) {
			SwingMessageBox.showDebugDialog(
					appliData.getApplicationParams().getParamWithCode("Main.CompanyName"),
					appliData.getActivity());
		}

		// Returning false leaves the long press unconsumed, so releasing it can still deliver
		// onClick.
		return false;
	}

	@Override
	/**
	 * This method is important. For the variables sizes to change.
	 */
	public void refreshView() {
		// Only views with an action menu refresh; other layouts are left as they are. The height
		// below the navigation bar, html zone and notification bar is recomputed. For example,
		// 1200 minus 100 minus 0 minus 80 gives 1020, and the background image is reloaded too.
		if (actionMenu != null) {
			int navigationBarHeight = -1;
			
			if (this.appliData.getShell().getShellMainView().isLandscapeMode())
				navigationBarHeight = this.appliData.getShell().getShellMainView()
					.getNavigationBarHeightInLandscape();
			else //
				navigationBarHeight = this.appliData.getShell().getShellMainView()
					.getNavigationBarHeightInPortrait();
				
			int forcedNewViewWidth = this.appliData.getShell().getShellMainView().getFrame_width();

			// L'origine sera au niveau de la notificationbar
			int forcedNewViewHeight = 
					this.appliData.getShell().getShellMainView().getFrame_height() - navigationBarHeight
					- (htmlDisplayZone != null ? htmlDisplayZoneHeight : 0)
					- (notificationBar != null ? notificationBar.getFrameHeight() : 0);

			setBackgroundToView();
			actionMenu.refresh(forcedNewViewWidth, forcedNewViewHeight);
		}
	}

	/**
	 * Methode pour obtenir la description de la vue.
	 * 
	 * @return <code>String</code> Retourne la description.
	 */
	public String getDescription() {
		// Builds a multi-line dump of the main fields, one per CRLF-terminated line.
		SwingStringEx result = new SwingStringEx(
				">> SwingShellSubView :\r\n", 5120);

		result.innerAppend("  layoutType = " + layoutType + "\r\n");
		result.innerAppend("  formnoeud_ID = " + formnoeud_ID + "\r\n");
		result.innerAppend("  formfonction_ID = " + formfonction_ID + "\r\n");
		result.innerAppend("  staticFunctionClassName = "
				+ staticFunctionClassName + "\r\n");
		result.innerAppend("  shellElement = " + shellElement + "\r\n");
		result.innerAppend("  shellNode = " + shellNode + "\r\n");
		result.innerAppend("  actionMenu = " + actionMenu + "\r\n");
		result.innerAppend("  openingScriptOrigin = " + openingScriptOrigin
				+ "\r\n");
		result.innerAppend("  studioPlayer = " + studioPlayer + "\r\n");
		result.innerAppend("  uniSearchView = " + uniSearchView + "\r\n");

		return result.getText().toString();
	}

	@Override
	public String toString() {
		try {
			// Falls back to the default toString if building the description throws.
			return getDescription();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.toString();
	}

	// Getters and Setters

	public SwingShellActionMenu getActionMenu() {
		return actionMenu;
	}

	public SwingShellNotificationBar getNotificationBar() {
		return notificationBar;
	}

	public SwingScript getOpeningScriptOrigin() {
		return openingScriptOrigin;
	}

	public SwingShellSubViewLayoutType getLayoutType() {
		return layoutType;
	}

	public SwingShellNode getShellNode() {
		return shellNode;
	}

	public SwingStudioPlayerView getStudioPlayer() {
		return studioPlayer;
	}

	public SwingUniSearchView getUniSearchView() {
		return uniSearchView;
	}

	public SwingShellToolsFunction getToolsFunction() {
		return toolsFunction;
	}
	
	public SwingNavigationBarButtonView getBtExitApplication() {
		return btExitApplication;
	}

	public SwingScriptThreadListener getScriptThreadListener() {
		return scriptThreadListener;
	}

	public void setScriptThreadListener(
			SwingScriptThreadListener scriptThreadListener) {
		this.scriptThreadListener = scriptThreadListener;
	}

	public SwingShellScriptManager getScriptManager() {
		return scriptManager;
	}

	public void setToolsFunction(SwingShellToolsFunction toolsFunction) {
		this.toolsFunction = toolsFunction;
	}

	public void setUniSearchDoMultiSearchOnInit(boolean uniSearchDoMultiSearchOnInit) {
		this.uniSearchDoMultiSearchOnInit = uniSearchDoMultiSearchOnInit;
	}

	public SwingStudioPlayerPopoverListener getPopoverListener() {
		return popoverListener;
	}

	public void setPopoverListener(
			SwingStudioPlayerPopoverListener popoverListener) {
		this.popoverListener = popoverListener;
	}

	public boolean isPopoverView() {
		return isPopoverView;
	}

	public String getCurrentExecutedScriptCode() {
		return currentExecutedScriptCode;
	}

	public void setCurrentExecutedScriptCode(String currentExecutedScriptCode) {
		// For example, setting "A" then "B" leaves the caller as "A" and the current code as "B".
		this.callerScriptCode = this.currentExecutedScriptCode;
		this.currentExecutedScriptCode = currentExecutedScriptCode;
	}
	
	public String getCallerScriptCode() {
		return callerScriptCode;
	}
}
