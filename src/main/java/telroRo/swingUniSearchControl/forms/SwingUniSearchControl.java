package telroRo.swingUniSearchControl.forms;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.IOException;

import telroRo.SwingControlInterface;
import telroRo.SwingControlMotionEventHandlerListener;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingUniSearchControl.classes.SwingUniSearchControlConfig;
import telroRo.swingUniSearchControl.classes.SwingUniSearchControlXmlParser;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingNavigationController.SwingNavigationBarView;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellActionMenu;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.swingShellPopoverManager.SwingShellPopoverManager;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUniSearch.forms.SwingUniSearchListener;
import oblaVex.swingUniSearch.forms.SwingUniSearchView;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayModeType;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * UniSearch control:
 * This control is a unisearch view, with an optional navigation bar as title
 *
 */
public class SwingUniSearchControl extends SwingUniSearchView implements SwingControlInterface, SwingUniSearchListener, SwingControlMotionEventHandlerListener {

	private final String TAG_MODULE = "UniSearchControl";
	
	private final String TAG_CALLER = "UniSearchControl";

	private SwingAppliData appliData;
	private SwingControlProperties controlProperties;

	private SwingEventManager valueChangedEventManager;
	private SwingEventManager doubleClickEventManager;

	//offset, style and dimensions of inner control
	private int navigationBarHeightInPortrait;
	private int navigationBarHeightInLandscape;
	
	private NinePatchDrawable imgBackground;

	private Typeface fontForNavBarTitlePortrait;
	private float navBarTitleFontSizePortrait;


	private Typeface fontForNavBarTitleLandscape;
	private float navBarTitleFontSizeLandscape;

	private Integer navBarTitleColor;

	private SwingNavigationBarView internalNavBar;
	
	private SwingUniSearchControlConfig uniSearchConfig;
	
	private SwingUniSearchView uniSearchView;
	
	private SwingDebug debug;
	
	private String controlID;
	
	private String multiSelectionValues;
	
	private String singleDeleteID;
	
	private String groupValues;
	
	private SwingEventManager groupClickEventManager;
	
	private SwingEventManager multiSelectionChangedEventManager;

	private SwingEventManager singleDeleteClickEventManager;
	
	private SwingEventManager refreshEventManager;
	
	private boolean displayTitle;

	public SwingUniSearchControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * UniSearch control constructor
	 * 
	 * @param context
	 * @param pXmlDescription
	 * @param pAppliData
	 */
	public SwingUniSearchControl(Context context, String pXmlDescription, SwingAppliData pAppliData, String pProcessUID, String pControlID) {
		super(context);
		init(pXmlDescription, pAppliData, pProcessUID, pControlID);
	}

	/**
	 * Init view, view widgets and load config and theme values
	 * 
	 * @param pXmlDescription
	 * @param pAppliData
	 */
	public void init(String pXmlDescription, SwingAppliData pAppliData, String pProcessUID, String pControlID) {

		appliData = pAppliData;
		
		controlID = pControlID;
		
		//get local debug object
		SwingMobileApplication application = (SwingMobileApplication)getContext().getApplicationContext();	
		// The debug object must be set before loadConfiguration, which logs parse errors through
		// it.
		debug = SwingMobileApplication.getDebug();
		
		//init controls properties
		controlProperties = new SwingControlProperties();
		controlProperties.setSwControl(this);
		controlProperties.setFrame(0, 0, 0, 0);

		//init event managers
		valueChangedEventManager = new SwingEventManager();

		doubleClickEventManager = new SwingEventManager();
		
		groupClickEventManager = new SwingEventManager();
		
		multiSelectionChangedEventManager = new SwingEventManager();
		
		singleDeleteClickEventManager = new SwingEventManager();
		
		refreshEventManager = new SwingEventManager();

		//parse xml for UniSearchConfig
		if(loadConfiguration(pXmlDescription)){
			
			// Runs only after a successful load; on failure uniSearchConfig is null and theme and
			// inner view are never set up, leaving the control empty.
			displayTitle = uniSearchConfig.isDisplayTitle();
			//load theme settings
			loadTheme();
			
			//init Unisearch view to show inside this one
			initUnisearchView(pProcessUID);
		};

	}

	/**
	 *  Load UniSearch config model
	 * 
	 * @param xmlDescription 
	 * @return true if the UniSearch config was loaded
	 */
	private boolean loadConfiguration(String xmlDescription) {
		
		boolean isConfigLoaded = false;
		
		// A null or empty description shows a message and reports the config as not loaded.
		if (xmlDescription != null && xmlDescription.length() > 0) {

			SwingUniSearchControlXmlParser uniSearchControlXmlParser = new SwingUniSearchControlXmlParser(xmlDescription);
			
			try {	
				uniSearchConfig = uniSearchControlXmlParser.parseXmlData();
			} catch (IOException e) {
				// Parse errors do not arrive here; the parser returns null for them, which leads
				// to the "Xml Parsing Failed" message below instead.
				debug.addDebug(TAG_MODULE, TAG_CALLER, "loadConfiguration", "Parsing error", SwingDebug.getExceptionShortMsg(e), 
						SwingDebugLogLevel.INFORMATION, appliData.getActivity());
			}   
			
			if (uniSearchConfig != null) {
				isConfigLoaded = true;
			}
			else {
				SwingMessageBox.showInfoMessage(TAG_MODULE, "Xml Parsing Failed", appliData.getActivity());	
			}
		}
		else {
			SwingMessageBox.showInfoMessage(TAG_MODULE, "Xml Data Not Defined", appliData.getActivity());
		}
		
		return isConfigLoaded;
	}


	/**
	 * Load UniSearch Control Theme's style config param
	 */
	private void loadTheme() {

		SwingUIThemeControl controlTheme = appliData.getUITheme() != null ? appliData.getUITheme().themeControl(TAG_MODULE) : null;
		
		//navigation bar height (for header)
		navigationBarHeightInPortrait = SwingConvert.dpValueOf(controlTheme != null ? 
				SwingConvert.stringToInteger(controlTheme.controlParameter("NavigationBar.Portrait.Height", "44")) : 44, getContext());
		navigationBarHeightInLandscape = SwingConvert.dpValueOf(controlTheme != null ? 
				SwingConvert.stringToInteger(controlTheme.controlParameter("NavigationBar.Landscape.Height", "32")) : 32, getContext());
		
		//font for nav bar title (for unisearch widget title that shows current selected item)
		fontForNavBarTitlePortrait = SwingFontManager.getFont(controlTheme != null ? 
				controlTheme.controlParameter("NavigationBar.Title.Portrait.FontName", appliData.getUITheme().isDesignWeavy() ? "OpenSans-SemiBold" : "Helvetica-Bold") : 
					(appliData.getUITheme().isDesignWeavy() ? "OpenSans-SemiBold" : "Helvetica-Bold"), getContext());
		navBarTitleFontSizePortrait = appliData.getUITheme().getParameterAsFloat(TAG_MODULE, "NavigationBar.Title.Portrait.FontSize", "20");
		
		fontForNavBarTitleLandscape = SwingFontManager.getFont(controlTheme != null ? 
				controlTheme.controlParameter("NavigationBar.Title.Landscape.FontName", appliData.getUITheme().isDesignWeavy() ? "OpenSans-SemiBold" : "Helvetica-Bold") : 
					(appliData.getUITheme().isDesignWeavy() ? "OpenSans-SemiBold" : "Helvetica-Bold"), getContext());
		navBarTitleFontSizeLandscape = appliData.getUITheme().getParameterAsFloat(TAG_MODULE, "NavigationBar.Title.Landscape.FontSize", "15");
		
		//color for button's title's text
		String navBarColorHex = controlTheme != null ? controlTheme.controlParameter("NavigationBar.Title.Color", "FFFFFF") : "FFFFFF";
		navBarTitleColor = SwingConvert.stringToUIColor(navBarColorHex);
				
	}


	/**
	 * Init unisearch view controls
	 * 
	 * @param pProcessUID
	 */
	private void initUnisearchView(String pProcessUID) {
		// The navigation bar is built at most once and only when the title is shown; otherwise
		// internalNavBar stays null and is passed as null to the view init below.
		if(internalNavBar == null && displayTitle){
			
			boolean isShellLandscape = appliData.getShell().getShellMainView().isLandscapeMode();
			
			//init nav bar
			
			//background image
			if (imgBackground == null) {
				// The image and height are picked from the orientation at creation time;
				// imgBackground is cached, so later calls keep the first choice.
				String imgName = isShellLandscape ? "UniSearchTitleBackgroundLandscape" : "UniSearchTitleBackgroundPortrait";
				imgBackground = appliData.getUITheme().getStretchableImageWithCode(getContext(), imgName);
			} 
			
			//navigation bar layout params
			LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, isShellLandscape ? 
					navigationBarHeightInLandscape : navigationBarHeightInPortrait);
			
			//create navigation bar
			internalNavBar = new SwingNavigationBarView(headerLayoutParams, appliData.getShell().getShellMainView().isLandscapeMode(),
					appliData.getUITheme(), getContext(),appliData);
			//hide shell back button
			internalNavBar.setButtonVisibility(View.GONE, "BT_SHELL_BACK");
			//default title
			internalNavBar.setTitle("UniSearch control");
			//add the navigation bar to internal layout
			addView(internalNavBar);
			//select font an theme settings and apply to navigation bar
			internalNavBar.setTitleFontAndSize(fontForNavBarTitlePortrait, navBarTitleFontSizePortrait, navBarTitleFontSizeLandscape);
			internalNavBar.setTitleColor(navBarTitleColor);
			//set background based on design theme
			internalNavBar.setBackgroundDrawable(imgBackground);
		}
		// The control is its own unisearch view; setting uniSearchView first makes repeated calls
		// skip this second init.
		if(uniSearchView == null){	
			uniSearchView = this;
			
			String unisearchModelID  = uniSearchConfig.getXmlmodel_ID();
	
			//init this unisearch view
			init(getContext(), unisearchModelID, internalNavBar, null, appliData, pProcessUID, true, this);

		}

	}

	//SwingUniSearch listener methods:

	/**
	 * Event called when current unisearch view selection has changed
	 * 
	 * @param pSelectedRow selected row
	 * @param pIsDoubleClick bool value
	 */
	@Override
	public void selectedRowDidChange(SwingUniSearchView pUniSearch, SwingDataRow pSelectedRow, boolean pIsDoubleClick) {
		
		String rowValue = null;
		String primaryKey = null;
		//if row is not null
		if (pSelectedRow != null) {
			try {
				primaryKey = pSelectedRow.uniSearchGetPrimaryKey();
				// With isUniSearchGetNonNullValue the inner value is the primary key, otherwise
				// the first field of the row; a thrown exception leaves the values still null at
				// that point.
				if(pUniSearch.isUniSearchGetNonNullValue){
					rowValue = primaryKey;
				}else{
					rowValue = pSelectedRow.fieldValueAsStringAtIndex(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		//set control selected row
		controlProperties.setInnerValue(rowValue);
		uniSearchView.setSelectedPrimaryKey(primaryKey);
		
		//refresh the logical parent action menu
		if(SwingConvert.stringToBoolean(appliData.getDbVariables().variableValueWithCode("unisearchNodeRefresh"))){
			SwingShellActionMenu logicalParentActionMenu = uniSearchView.getShellActionMenu();
			if (logicalParentActionMenu != null) {
				logicalParentActionMenu.refreshDisplay(false);
			}
		}
		
		//call control's event managers
		if (pIsDoubleClick) {
			doubleClickEventManager.callMethod();
		}
		else {		
			valueChangedEventManager.callMethod();
		}

	}
	
	/**
	 * Callback method called when a group is clicked
	 */
	@Override
	public void clickedGroup(SwingUniSearchView pUniSearch, String pGroupValue) {		
		// The shell variable is written even for a null or empty group value, while groupValues
		// then stays null.
		appliData.getShell().getVariables().addUpdateVariable("Control.UniSearch.GroupValues", pGroupValue, null, null);
		// Every event clears all event values first, so the getters report only what the latest
		// event set; empty inputs leave them null.
		deleteEventValues();
		if(pGroupValue != null && pGroupValue.length() > 0)
			groupValues = pGroupValue;
		groupClickEventManager.callMethod();
	}
	
	
	/**
	 *  Callback method called when the multi selection has changed
	 */
	@Override
	public void multiSelectionDidChange(SwingUniSearchView pUniSearch, String pMultiSelectionValues) {
		deleteEventValues();
		if(pMultiSelectionValues != null && !pMultiSelectionValues.isEmpty()){
			multiSelectionValues = pMultiSelectionValues;
		}
		multiSelectionChangedEventManager.callMethod();
	}
	
	/**
	 * Callback method called when a single delete button is clicked
	 */
	@Override
	public void clickedSingleDelete(SwingUniSearchView pUniSearch, String pDeleteID) {
		deleteEventValues();
		if(pDeleteID != null && pDeleteID.length() > 0)
			singleDeleteID = pDeleteID;
		
		singleDeleteClickEventManager.callMethod();
	}
	/**
	 * This method is called when refresh is called
	 * 
	 * @param pUniSearch
	 */
	@Override
	public void swipeToRefresh(SwingUniSearchView pUniSearch) {
		deleteEventValues();
		refreshEventManager.callMethod();
	}
	
	/**
	 * Delete all event values: delete item ID, multiselection values and group values
	 */
	private void deleteEventValues(){
		singleDeleteID = null;
		multiSelectionValues = null;
		groupValues = null;
	}
	/**
	 * Callback method that is called when the last evento of delete is finished. If the action is confirmed(does's cancel) the item is removed from the control's list
	 * 
	 * @param pActionResult
	 */
	public void singleDeleteClickScriptDidFinish(String pActionResult){
		// If the last event was not a single delete, singleDeleteID is null and nothing is
		// removed.
		if(singleDeleteID != null){
			// The second argument is true when the script result equals "cancel" after
			// lowercasing, e.g. "Cancel" or "CANCEL".
			uniSearchView.removeItem(singleDeleteID, SwingStringEx.toLower(pActionResult).contentEquals("cancel"));
		}
	}

	/**
	 * Callback method that is called when the refresh script is finished. Hides the swipe refresh indicator
	 * 
	 * @param pActionResult
	 */
	public void refreshScriptDidFinish(String pActionResult){
		uniSearchView.hideSwipeRefresh();
	}
	
	// Loading model listener methods

	/**
	 * This method is called before load is actually started
	 */
	@Override
	public void loadingWillStart(SwingUniSearchView pSwingUniSearch) {
		//display activity indicator
		try {
			showActivityIndicator(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method is called after the load actually finalized.
	 * 
	 * @param pSwingUniSearch Swing unisearch object
	 */
	@Override
	public void loadingDidStop(SwingUniSearchView pSwingUniSearch) {
		//hide activity indicator
		try {
			showActivityIndicator(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Show Studio activity indicator in parent view: if it's in popover, over the last popover, and if is in page, over that page
	 * 
	 * @param pIsLoading
	 */
	private void showActivityIndicator(boolean pIsLoading) {
		SwingShellPopoverManager popoverManager  = appliData.getShell().getPopoverManager();
		SwingShellSubView mainView = appliData.getShell().getShellMainView() != null && appliData.getShell().getShellMainView().getCurrentView() != null ? 
				appliData.getShell().getShellMainView().getCurrentView() :  null;
		//add activity indicator to popover
		if(popoverManager.count() > 0){
			if(pIsLoading){
				popoverManager.lastPopover().showActivityIndicator();
			}else{
				popoverManager.lastPopover().hideActivityIndicator();
			}
			//add activity indicator to page
		}else if(mainView != null && (mainView.getUniSearchView() == uniSearchView || mainView.studioPlayerContainsUniSearch(uniSearchView))){
			//call hide activity indicator anyway, to erase posible old indicators, from other pages
			mainView.hideActivityIndicator();
			if(pIsLoading){
				mainView.showActivityIndicator();
			}else{
				mainView.hideActivityIndicator();
			}
		}
	}

	/**
	 * This method should refresh the visual state of the control and its elements, based on the touchable/enabled type property
	 */
	@Override
	public void updateDisplay() {
		//update enabled state
		if (controlProperties.isEnabled()) {
			setEnabled(true);
		}
		else {
			setEnabled(false);
		}
	}

	//SwingControlListener

	/**
	 * Sent to an inner control to determine whether the control should intercept the motion event, to handle the event in onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		/*intercept all events when the control is disabled*/
		return !controlProperties.isEnabled();
	}

	/**
	 *  Method used to deallocate all required objects
	 */
	@Override
	public void release() {

		appliData = null;

		super.release();

		controlProperties = null;

		valueChangedEventManager = null;

		doubleClickEventManager = null;
		
		groupClickEventManager = null;
		
		multiSelectionChangedEventManager = null;
		
		singleDeleteClickEventManager = null;
		
		refreshEventManager = null;
	}

	
	//GETTERS AND SETTERS

	public SwingEventManager getDoubleClickEventManager() {
		return doubleClickEventManager;
	}
	
	public SwingEventManager getGroupClickEventManager() {
		return groupClickEventManager;
	}
	
	public SwingEventManager getMultiSelectionChangedEventManager() {
		return multiSelectionChangedEventManager;
	}
	
	public SwingEventManager getSingleDeleteClickEventManager() {
		return singleDeleteClickEventManager;
	}
	

	public SwingEventManager getRefreshEventManager() {
		return refreshEventManager;
	}
	

	public SwingUniSearchView getUniSearchView() {
		return uniSearchView;
	}
	
	public String getMultiSelectionValues() {
		return multiSelectionValues;
	}
	
	public String getSingleDeleteID() {
		return singleDeleteID;
	}
	
	public String getGroupValues() {
		return groupValues;
	}
	
	@Override
	public SwingControlProperties getControlProperties() {
		return controlProperties;
	}

	@Override
	public SwingEventManager getValueChangedEventManager() {
		return valueChangedEventManager;
	}

	public String getControlID() {
		return controlID;
	}
	
	private boolean isUniSearchTypeList(){
		return isUniSearchTypeOf(SwingUniSearchDisplayModeType.LIST);
	}

	@Override
	public boolean onInterceptParentMotionEvent(MotionEvent event) {
		// Only list mode takes motion events from the parent.
		return isUniSearchTypeList();
	}

	@Override
	public boolean onContinueMotionEventThrowChildren() {
		// Grid and list modes let motion events continue through child views.
		return isUniSearchTypeOf(SwingUniSearchDisplayModeType.GRID, SwingUniSearchDisplayModeType.LIST);
	}
	
	private boolean isUniSearchTypeOf(SwingUniSearchDisplayModeType... pModeTypes){
		boolean isTypeOf = false;
		// Any exception while reading the display mode, such as a display not yet created, counts
		// as no match.
		try {
			for (SwingUniSearchDisplayModeType modeType : pModeTypes) {
				if(uniSearchView.getUniSearchDisplay().getDisplayMode() == modeType){
					isTypeOf = true;
					break;
				}
			}
		} catch (Exception e) {
			//ignore
		}
		return isTypeOf;
	}
	
	// Unused SwingControlInterface methods
	
	@Override
	public void viewActivation(boolean pIsViewActive) {}
	
	@Override
	public void updateImage() {}
	
	@Override
	public void endEdition() {}
	
	@Override
	public void beginEdition() {}
	
	@Override
	public void updateFrame() {}
	
	@Override
	public void updateValue() {}
}
