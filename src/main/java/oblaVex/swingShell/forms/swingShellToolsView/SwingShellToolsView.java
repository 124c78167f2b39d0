/*
 * Builds a full-screen panel that lists the shell's toolbox entries under a themed navigation bar
 * with a Close button. When the theme enables it, a status bar also shows network and GPS icons
 * and the time and type of the last synchronisation. The list mixes two sources: shell elements
 * whose display zone is "toolbox", shown first, and toolbox items, with built-in system entries
 * (change password, biometric toggle, lock, exit) kept after every item added through
 * addToolboxItem. One adapter draws both, and getCount, getView and onItemClick map a row below
 * the element count to a shell element and every later row to the n-th non-hidden toolbox item.
 * Callers pass the current sub view to refreshContent or refreshDisplay and receive clicks and
 * close events through the listener given to setListener. The view starts GONE, and show and hide
 * toggle it with an optional slide.
 */
package oblaVex.swingShell.forms.swingShellToolsView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import swingMain.classes.SwingAppliData;
import swingMain.formsv4.SwingMobileMainActivity_v4;

import oblaVex.swingGPS.SwingGPSStatusEnum;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingNavigationController.SwingNavigationBarButtonView;
import oblaVex.swingNavigationController.SwingNavigationBarView;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellListener;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUIElementCell;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingShell.swingShellElement.SwingShellElementInterface;
import oblaVex.swingShell.swingShellElement.SwingShellPersistentElement;
import oblaVex.swingShell.swingShellNode.SwingShellElementCollection;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.swingFonts.SwingFontManager;
import oblaVex.swingUtils.ui.message.SwingChangePasswordDialog;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Also listens to its own ListView, registered in initDisplay; onItemClick first recognises system
 * rows by comparing the clicked cell with the cached system cells, then falls back to the row
 * position.
 */
public class SwingShellToolsView extends RelativeLayout implements AdapterView.OnItemClickListener {

	/**
	 * Duration in milliseconds of both the slide-in in show and the slide-out in hide.
	 */
	public static final int ANIMATION_DURATION = 300;
	
	// Gradient colors
	private int toolBarGradientFirstColor;
	/**
	 * The first two colors paint the top half of the navigation bar (second at its top edge, first
	 * at its middle) and the last two paint the bottom half (fourth at the middle, third at the
	 * bottom), as built in initDisplay.
	 */
	private int toolBarGradientSecondColor;
	private int toolBarGradientThirdColor;
	private int toolBarGradientFourthColor;
	
	// Title data
	private int toolBarTitleColor;
	private Typeface toolBarTitleFont;
	/**
	 * Both sizes come from integer theme parameters and are passed together to the navigation bar,
	 * which also receives the orientation flag.
	 */
	private float toolBarTitleFontSizePortrait;
	private float toolBarTitleFontSizeLandscape;
	private int toolBarTitleShadowColor;
	
	// Orientation
	private boolean isLandscapeMode;
	
	private SwingAppliData appliData = null;
	/**
	 * Fixed to 50 dp in loadThemeData and used directly as a layout height; it also gives the side
	 * of the sync and GPS icons and, with the 22 dp image size, their vertical margins.
	 */
	private int statusBarHeight;
	private boolean showStatusBar;
	/**
	 * These status bar views stay null when the theme hides the status bar, which is why
	 * setSynchroState, updateGPSWithStatus and updateLastConnexionLabel check them before use.
	 */
	private ImageView syncImageView;
	private ImageView gpsImageView;
	private TextView lastSyncLabel;
	private TextView typeOfLastSyncLabel;
	private ListView listViewElement;
	
	// Navigation bar frames
	private LayoutParams navigationBarFrame;
	/**
	 * Both orientation frames are built in loadThemeData; navigationBarFrame points to whichever
	 * one matched isLandscapeMode when that method ran, and it is the one used for addView and the
	 * gradient bounds.
	 */
	private LayoutParams navigationBarFrameLandscape;
	private LayoutParams navigationBarFramePortrait;
	
	// Additional elements
	private SwingShellListener listener = null;
	
	// Shell elements
	private int systemElements = 0;
	/**
	 * Replaced on each refreshContent; while it is null, or holds no elements, a load adds no new
	 * shell elements and only keeps persistent entries of other sub views.
	 */
	private SwingShellElementCollection shellElementCollection = null;
	/**
	 * Rows shown above the toolbox items: each entry is a plain SwingShellElement or a
	 * SwingShellPersistentElement that wraps one together with the sub view that loaded it. It is
	 * also the list handed to each new adapter.
	 */
	private ArrayList<SwingShellElementInterface> shellElementsToDisplay = new ArrayList<SwingShellElementInterface>();
	/**
	 * Ordered toolbox items with the system items at the end; systemElements holds how many of
	 * those trailing entries are system items, so new items can be inserted just before them.
	 */
	private ArrayList<SwingShellToolboxItem> shellToolboxItems = new ArrayList<SwingShellToolboxItem>();

	// System elements
	private SwingShellToolboxItem changePwdItem, lockApplicationItem, biometricAuthenticationItem, logoutItem;
	/**
	 * The cell currently bound to each system item, set in getView and compared by identity in
	 * onItemClick; it is null while that item's row is not bound to any cell.
	 */
	private SwingShellUIElementCell changePwdShellElement, lockApplicationShellElement, biometricAuthenticationShellElement, logoutShellElement;
	/**
	 * Read once from the application and flipped here when the user confirms the toggle; it
	 * selects both the toggle's label and the confirmation question.
	 */
	private boolean isBiometricAuthentication;
	
	public SwingShellToolsView(SwingAppliData appliData, Context context) {

		super(context);

		this.appliData = appliData;
		
		// Theme data must be loaded before initDisplay, which reads the colors, fonts, frame
		// heights and the showStatusBar flag set there.
		loadThemeData();
		
		isLandscapeMode = appliData.getShell().getShellMainView().isLandscapeMode();
		
		isBiometricAuthentication = appliData.getApplication().isBiometricAuthentication();
		
		// The panel stays hidden until show is called.
		setVisibility(GONE);
		
		initDisplay();

		String labelChangePassword = SwingLanguage.getInstance().getTextWithKey("App_GDPR_lbChangePassword", SwingLanguageKeys.App_GDPR_lbChangePassword);
		String labelLockApplication = SwingLanguage.getInstance().getTextWithKey("App_LockApplication", SwingLanguageKeys.App_LockApplication);
		String labelBiometricAuthentication = SwingLanguage.getInstance().getTextWithKey(isBiometricAuthentication ? "App_DisableBiometricAuthentication" : "App_EnableBiometricAuthentication", isBiometricAuthentication ? SwingLanguageKeys.App_DisableBiometricAuthentication : SwingLanguageKeys.App_EnableBiometricAuthentication);
		String labelLogOut = SwingLanguage.getInstance().getTextWithKey("App_Exit", SwingLanguageKeys.App_Exit);

		// System items are persistent and have no parent view, so loadShellElementsToDisplay never
		// hides them on behalf of a sub view.
		changePwdItem = new SwingShellToolboxItem("ChangePassword", "IconSynchronization", labelChangePassword, true, "", null);
		lockApplicationItem = new SwingShellToolboxItem("LockApplication", "IconProspect", labelLockApplication, true, "", null);
		biometricAuthenticationItem = new SwingShellToolboxItem("BiometricAuthentication", "IconMobilePhone", labelBiometricAuthentication, true, "", null);
		logoutItem = new SwingShellToolboxItem("ReturnToLoginScreen", "IconFilter", labelLogOut, true, "", null);

		// Resulting order with biometrics available and enabled: change password, biometric
		// toggle, lock, exit, with systemElements at 4. Without biometrics it is change password
		// and exit, with a count of 2.
		shellToolboxItems.add(changePwdItem);
		systemElements++;

		// The toggle is offered only when the app allows fingerprint use and the device can
		// authenticate with biometrics; the lock item also requires biometric authentication to be
		// on.
		if (appliData.useFingerprintAuthentication() && SwingUtility.canAuthenticateWithBiometrics(appliData.getActivity())) {

			shellToolboxItems.add(biometricAuthenticationItem);
			systemElements++;

			if (isBiometricAuthentication) {
				shellToolboxItems.add(lockApplicationItem);
				systemElements++;
			}

		}

		shellToolboxItems.add(logoutItem);
		systemElements++;
		
	}
	
	private void initDisplay() {

		int imgWH = SwingConvert.dpValueOf(22, getContext());
		int DistanceW = SwingConvert.dpValueOf(7, getContext());
		// Centres a 22 dp image inside the 50 dp status bar: (50 - 22) / 2 gives 14 dp of margin
		// above and below.
		int DistanceH = (statusBarHeight - imgWH) / 2;

		setBackgroundColor(Color.WHITE);
		
		int[] colors1 = {toolBarGradientSecondColor, toolBarGradientFirstColor};
		GradientDrawable gradientDrawable1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors1);
		gradientDrawable1.setBounds(0, 0, navigationBarFrame.width, navigationBarFrame.height / 2);

		int[] colors2 = {toolBarGradientFourthColor, toolBarGradientThirdColor};
		GradientDrawable gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors2);
		gradientDrawable2.setBounds(0, navigationBarFrame.height / 2, navigationBarFrame.width, navigationBarFrame.height);

		Drawable[] layers = {gradientDrawable1, gradientDrawable2};

		LayerDrawable layerDrawableNavigationBar = new LayerDrawable(layers);
		// The insets repeat the halves given by setBounds: layer 0 is inset by half the height
		// from the bottom and layer 1 by half the height from the top, so the two gradients stack
		// without overlapping.
		layerDrawableNavigationBar.setLayerInset(0, 0, 0, navigationBarFrame.width, navigationBarFrame.height / 2);
		layerDrawableNavigationBar.setLayerInset(1, 0, navigationBarFrame.height / 2, navigationBarFrame.width, 0);
		
		// The bar is built with the frame matching isLandscapeMode and then added with
		// navigationBarFrame; its id anchors the status bar or the list placed below it.
		SwingNavigationBarView navigationBar = new SwingNavigationBarView(isLandscapeMode ? navigationBarFrameLandscape : navigationBarFramePortrait, isLandscapeMode, appliData.getUITheme(), getContext(), appliData);
		
		
		String lbl = SwingLanguage.getInstance().getTextWithKey("SwingShellToolsView_mgTitle", SwingLanguageKeys.App_Tools);
		navigationBar.setTitle(lbl);
		// The back button is hidden; the panel is closed through the text button added to the
		// right zone below.
		navigationBar.setButtonVisibility(View.GONE, "BT_SHELL_BACK");
		navigationBar.setBackgroundDrawable(layerDrawableNavigationBar);
		navigationBar.setId(R.id.swingshelltoolsview_navigationbar);
		addView(navigationBar, navigationBarFrame);

		navigationBar.setTitleFontAndSize(toolBarTitleFont, toolBarTitleFontSizePortrait, toolBarTitleFontSizeLandscape);
		navigationBar.setTitleColor(toolBarTitleColor);
		navigationBar.setTitleShadowColor(toolBarTitleShadowColor);
		
		// Close button
		SwingNavigationBarButtonView button2 = new SwingNavigationBarButtonView(appliData.getUITheme(), "Button", SwingNavigationBarButtonView.SwingNavigationBarButtonType.TEXT, isLandscapeMode, getContext());
		button2.setButtonCode("BT_SHELL_TOOLBOX_CLOSE");
		button2.setButtonText(SwingLanguage.getInstance().getTextWithKey("SwingShellToolsView.mgClose", SwingLanguageKeys.App_Close));
		button2.wrapText(true);
		// The target only calls btCloseDidClick, which notifies the listener; this view does not
		// hide itself at this point.
		button2.getEventManager().addTarget( ()-> {
			btCloseDidClick();
			return null;
		});	
		
		// Ajouter le bouton "Fermer" (BT_SHELL_TOOLBOX_CLOSE) à la NavigationBar
		navigationBar.addRightZoneView(button2);
		
		// When the theme turns the status bar off, none of these views is created and the list is
		// anchored directly below the navigation bar.
		if (showStatusBar) {

			RelativeLayout statusBar = new RelativeLayout(getContext());
			statusBar.setId(R.id.swingshelltoolsview_statusbar);
			LayoutParams statusBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, statusBarHeight);
			statusBarParams.addRule(RelativeLayout.BELOW, R.id.swingshelltoolsview_navigationbar);
			addView(statusBar, statusBarParams);

			syncImageView = new ImageView(getContext());
			syncImageView.setId(R.id.swingshelltoolsview_synchro_imageview);
			syncImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The icons are square, with the status bar height as their side, and scaled
			// centre-inside.
			LayoutParams syncViewParams = new LayoutParams(statusBarHeight, statusBarHeight);
			syncViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			syncViewParams.leftMargin = DistanceW;
			syncViewParams.topMargin = DistanceH;
			syncViewParams.bottomMargin = DistanceH;
			statusBar.addView(syncImageView, syncViewParams);
			
			gpsImageView = new ImageView(getContext());
			LayoutParams mapViewParams = new LayoutParams(statusBarHeight, statusBarHeight);
			mapViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.swingshelltoolsview_synchro_imageview);
			mapViewParams.leftMargin = DistanceW;
			mapViewParams.topMargin = DistanceH;
			mapViewParams.bottomMargin = DistanceH;
			statusBar.addView(gpsImageView, mapViewParams);
			
			LinearLayout linearlayout = new LinearLayout(getContext());
			linearlayout.setOrientation(LinearLayout.VERTICAL);
			linearlayout.setGravity(Gravity.CENTER_VERTICAL);
			LayoutParams statusBarParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			statusBarParams2.addRule(RelativeLayout.RIGHT_OF, R.id.swingshelltoolsview_synchro_imageview);
			statusBarParams2.leftMargin = DistanceW;		
			statusBar.addView(linearlayout, statusBarParams2);

			lastSyncLabel = new TextView(getContext());
			lastSyncLabel.setTypeface(SwingFontManager.DEFAULT_REGULAR);
			lastSyncLabel.setTextColor(SwingConvert.stringToUIColor("#8DC640"));
			lastSyncLabel.setGravity(Gravity.CENTER_VERTICAL);
			lastSyncLabel.setTextSize(SwingConvert.spFontSize(16));
			LinearLayout.LayoutParams lastSyncLabelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
			linearlayout.addView(lastSyncLabel, lastSyncLabelParams);
			
			typeOfLastSyncLabel = new TextView(getContext());
			typeOfLastSyncLabel.setTypeface(SwingFontManager.DEFAULT_REGULAR);
			typeOfLastSyncLabel.setTextColor(Color.LTGRAY);
			typeOfLastSyncLabel.setGravity(Gravity.CENTER_VERTICAL);
			typeOfLastSyncLabel.setTextSize(SwingConvert.spFontSize(15));
			LinearLayout.LayoutParams typeOfLastSyncLabelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
			linearlayout.addView(typeOfLastSyncLabel, typeOfLastSyncLabelParams);
			
			// A one-pixel gray line added to this view rather than to the status bar, anchored
			// below the status bar through its id.
			View view = new View(getContext());
			view.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.listview_graydivider));
			LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			viewParams.addRule(RelativeLayout.BELOW, R.id.swingshelltoolsview_statusbar);
			addView(view, viewParams);
			
		}
		
		LayoutParams listViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (showStatusBar) {
			listViewParams.addRule(RelativeLayout.BELOW, R.id.swingshelltoolsview_statusbar);
			// The 2 px top margin keeps the 1 px divider line from being covered by the list.
			listViewParams.topMargin = 2;
		} else {
			listViewParams.addRule(RelativeLayout.BELOW, R.id.swingshelltoolsview_navigationbar);
		}
		
		listViewElement = new ListView(getContext());
		listViewElement.setLayoutParams(listViewParams);
		listViewElement.setDivider(getContext().getResources().getDrawable(R.drawable.listview_graydivider));
		listViewElement.setDividerHeight(SwingConvert.dpValueOf(1, getContext()));
		listViewElement.setHeaderDividersEnabled(true);
		listViewElement.setCacheColorHint(Color.WHITE);

		// Row clicks go to onItemClick of this view.
		listViewElement.setOnItemClickListener(this);
		addView(listViewElement);
		
		// Sets the first network icon; with the status bar hidden it only requests a redraw.
		setSynchroState();
		
	}
	
	private void loadThemeData() {

		// Load the theme representation
		SwingUITheme theme = appliData.getUITheme();

		// Show/Hide the status bar
		showStatusBar = theme.getParameterAsBoolean("ShellToolsView", "StatusBar.Visible", true);

		// Top color.
		toolBarGradientFirstColor = theme.getParameterAsUIColor("ShellToolsView", "ToolBar.BackColor.Gradient.FirstColor", "A577A4");				
		// Every color, size and font has a default that is used when the theme lacks the
		// parameter.
		toolBarGradientSecondColor = theme.getParameterAsUIColor("ShellToolsView", "ToolBar.BackColor.Gradient.SecondColor", "C0A0BF");
	
		// Bottom color.
		toolBarGradientThirdColor = theme.getParameterAsUIColor("ShellToolsView", "ToolBar.BackColor.Gradient.ThirdColor", "A577A4");				
		toolBarGradientFourthColor = theme.getParameterAsUIColor("ShellToolsView", "ToolBar.BackColor.Gradient.FourthColor", "9A6799");
		
		// Title data
		toolBarTitleFontSizePortrait = theme.getParameterAsInteger("ShellToolsView", "ToolBar.Title.Portrait.FontSize", "20");	
		toolBarTitleFontSizeLandscape = theme.getParameterAsInteger("ShellToolsView", "ToolBar.Title.Landscape.FontSize", "15");	
		// The font name is read from the portrait key only and is used for both orientations; its
		// default depends on the theme's design flag.
		toolBarTitleFont = SwingFontManager.getFont(theme.getParameterAsString("ShellToolsView", "ToolBar.Title.Portrait.FontName", theme.isDesignWeavy() ? "OpenSans-SemiBold" : "Helvetica-Bold"), getContext());
		toolBarTitleColor = theme.getParameterAsUIColor("ShellToolsView", "ToolBar.Title.Color", "FFFFFF");
		toolBarTitleShadowColor = theme.getParameterAsUIColor("ShellToolsView", "ToolBar.Title.ShadowColor", "323232"); 

		// Status bar height
		statusBarHeight = SwingConvert.dpValueOf(50, getContext());

		// Navigation bar height
		// ----------------------------------------

		int portraitHeight = theme.getParameterAsDpValue("ShellToolsView", "Toolbar.Portrait.Height", "45");
		// Defaults are 45 for portrait and 40 for landscape; the returned values are used directly
		// as layout heights.
		int landscapeHeight = theme.getParameterAsDpValue("ShellToolsView", "Toolbar.Landscape.Height", "40");

		navigationBarFramePortrait = new LayoutParams(LayoutParams.MATCH_PARENT, portraitHeight);
		navigationBarFramePortrait.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		navigationBarFrameLandscape = new LayoutParams(LayoutParams.MATCH_PARENT, landscapeHeight);
		navigationBarFrameLandscape.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		// Aliases one of the two frames, so initDisplay lays out the bar with the same object it
		// selects here.
		navigationBarFrame = isLandscapeMode ? navigationBarFrameLandscape : navigationBarFramePortrait;
		
	}
	
	/**
	 * Passes false to toolsViewDidClose, while every close caused by a row selection passes true.
	 */
	private void btCloseDidClick() {
		
		if (listener != null) {
			listener.toolsViewDidClose(false);
		}
		
	}	

	// Shell elements methods
	// ----------------------
	
	public void refreshContent(SwingShellElementCollection shellElementCollection, SwingShellSubView parentView) {
		
		// The collection is stored before the reload so loadShellElementsToDisplay reads the new
		// one; true is passed on as forceDisplay to each element's shouldDisplay.
		this.shellElementCollection = shellElementCollection;
		
		loadShellElementsToDisplay(parentView, true);
		
		listViewElement.postInvalidate();

	}
	
	public void removeElementWithSubView(SwingShellSubView subView) {
		
		// Removes the persistent elements and the toolbox items owned by the given sub view; plain
		// elements and entries of other sub views stay. The index steps back after each removal so
		// the entry that shifts into slot i is still checked.
		for (int i = 0; i < shellElementsToDisplay.size(); i++) {

			if (getIsPersistentShellElement(i)) {
				if (((SwingShellPersistentElement)shellElementsToDisplay.get(i)).getParentView() == subView) {
					shellElementsToDisplay.remove(i);
					i--;
				}
			} 

		}

		for (int i = 0; i < shellToolboxItems.size(); i++) {

			if (shellToolboxItems.get(i).getParentView() == subView) {
				shellToolboxItems.remove(i);
				i--;
			}

		}
		
	}
	
	private void loadShellElementsToDisplay(SwingShellSubView parentView, boolean forceDisplay) {

		// Remove previous elements, keeping only persistent elements of other sub views
		for (int i = 0; i < shellElementsToDisplay.size(); i++) {

			// Example: with [plain A, persistent B of sub view X, persistent C of sub view Y] and
			// parentView X, A and B are removed, C is kept, and X's elements are then loaded again
			// from the collection.
			boolean remove = false;

			if (getIsPersistentShellElement(i)) {
				remove = ((SwingShellPersistentElement)shellElementsToDisplay.get(i)).getParentView() == parentView;
			} else {
				remove = true;
			}

			if (remove) {
				shellElementsToDisplay.remove(i);
				i--;
			}

		}
		// Non-persistent items are shown only while the sub view that added them is current;
		// persistent items, the system items among them, keep their hidden flag.
		for (int i = 0; i < shellToolboxItems.size(); i++) {

			SwingShellToolboxItem shellToolboxItem = shellToolboxItems.get(i);
			if (!shellToolboxItem.isPersistent()) {
				shellToolboxItem.setHidden(shellToolboxItem.getParentView() != parentView);
			}

		}

		// Load shell elements to display
		if ((shellElementCollection != null) && (shellElementCollection.getShellElements() != null)) {

			for (SwingShellElement element : shellElementCollection.getShellElements()) {

				// Only elements whose display zone is exactly "toolbox" are listed; calling equals
				// on the literal also copes with a null zone.
				if ("toolbox".equals(element.getDisplayZone())) {

					if (element.shouldDisplay(forceDisplay)) {

						// Labels are translated at load time, so getView reads the translated
						// label without translating it again.
						element.translateElementLabel();

						// Persistent elements are wrapped with the current sub view so later loads
						// and removeElementWithSubView can tell which sub view owns them.
						if (element.isPersistent()) {
							SwingShellPersistentElement shellElementToAdd = new SwingShellPersistentElement(element, parentView);
							shellElementsToDisplay.add(shellElementToAdd);
						} else {
							shellElementsToDisplay.add(element);
						}

					}

				}

			}

		}

		// A new adapter is built on every load over shellElementsToDisplay. Its resource id of -1
		// is never inflated, because getView builds its cells itself, and getCount adds the
		// visible toolbox items.
		SwingShellToolsViewAdapter adapter = new SwingShellToolsViewAdapter(getContext(), -1, shellElementsToDisplay);
		listViewElement.setAdapter(adapter);

		listViewElement.postInvalidate();

	}
	
	private boolean getIsPersistentShellElement(int index) {
	
		return shellElementsToDisplay.get(index) instanceof SwingShellPersistentElement;
	
	}
	
	/**
	 * Unwraps a persistent entry to its element and casts any other entry directly, so an entry of
	 * any other implementation of the interface would fail the cast.
	 */
	private SwingShellElement getShellElement(int index) {
		
		if (shellElementsToDisplay.get(index) instanceof SwingShellPersistentElement) {
			return ((SwingShellPersistentElement)shellElementsToDisplay.get(index)).getShellElement();
		} else {
			return (SwingShellElement)shellElementsToDisplay.get(index);
		}
		
	}
	
	/**
	 * Same reload as refreshContent, but it keeps the collection that is already stored.
	 */
	public void refreshDisplay(SwingShellSubView currentSubView) {

		loadShellElementsToDisplay(currentSubView, true);

		listViewElement.postInvalidate();

	}
	
	/**
	 * Only requests a redraw of the list; notifyToolboxItemsChanged is the path that tells the
	 * adapter about changed rows.
	 */
	public void reloadData() {
		listViewElement.postInvalidate();	
	}
	
	private void notifyToolboxItemsChanged() {

		// getCount depends on the toolbox items, so the adapter has to be told when items are
		// added, removed or hidden. Before the first load there is no adapter, and nothing is
		// notified.
		if (listViewElement.getAdapter() instanceof ArrayAdapter) {
			((ArrayAdapter<?>)listViewElement.getAdapter()).notifyDataSetChanged();
		}

	}
	
	// Toolbox items methods
	// ---------------------
	
	public void addToolboxItem(String code, String imageCode, String text, boolean persistent, String parentCode, SwingShellSubView subView) {
	
		// The sub view is stored with the item; a non-persistent item stays hidden on the next
		// load unless that sub view is the current one.
		SwingShellToolboxItem shellToolboxItem = new SwingShellToolboxItem(code, imageCode, text, persistent, parentCode, subView);
		
		// Insert the new element before the system elements
		shellToolboxItems.add(shellToolboxItems.size() - systemElements, shellToolboxItem);
		// Example: with [custom, change password, exit] and systemElements at 2, the new item goes
		// to index 3 - 2 = 1, after the custom item and before change password.
		notifyToolboxItemsChanged();
		
		listViewElement.postInvalidate();	

	}
	
	public void updateToolboxItem(String code, String newImageCode, String newText) {
		
		// Only the first item with a matching code is changed; the row count stays the same, so a
		// redraw is requested without notifying the adapter.
		for (SwingShellToolboxItem shellToolboxItem : shellToolboxItems) {
			
			if (shellToolboxItem.getCode().equals(code)) { 
				shellToolboxItem.setImageCode(newImageCode);
				shellToolboxItem.setText(newText);
				listViewElement.postInvalidate();	
				break;
			}
			
		}
		
	}
	
	public void deleteToolboxItem(String code) {
		
		// Leaving the loop right after remove keeps the for-each from advancing over the list it
		// has just changed.
		for (SwingShellToolboxItem shellToolboxItem : shellToolboxItems) {
			
			if (shellToolboxItem.getCode().equals(code)) {
				shellToolboxItems.remove(shellToolboxItem);
				notifyToolboxItemsChanged();
				listViewElement.postInvalidate();	
				break;
			}
			
		}
		
	}
	
	private SwingShellToolboxItem getToolboxItemToDisplay(int listViewRow) {
		
		// Maps a row among the visible items back to the full list. Example: for [A hidden, B,
		// exit], row 0 is B and row 1 is exit, and row 2 or beyond returns null.
		int counter = 0;
		for (SwingShellToolboxItem shellToolboxItem : shellToolboxItems) {

			if (!shellToolboxItem.isHidden()) {
				
				if (counter == listViewRow) {
					return shellToolboxItem;
				}
				
				counter++;
				
			}
			
		}
		
		return null;
		
	}
	
	public void visibleToolboxItem(String code, boolean isHidden) {
		
		// Passing true hides the item. For a non-persistent item, the next
		// loadShellElementsToDisplay sets this flag again from its sub view.
		for (SwingShellToolboxItem shellToolboxItem : shellToolboxItems) {
			
			if (shellToolboxItem.getCode().equals(code)) {
				
				shellToolboxItem.setHidden(isHidden);
				notifyToolboxItemsChanged();
				
				listViewElement.postInvalidate();	
				
				break;
			
			}
			
		}
		
	}
	
	// Synchro / GPS methods
	// ---------------------
	
	public void setSynchroState() {
	
		// Every status other than NoConnection counts as connected, which selects the theme image
		// SyncStatus1 when offline and SyncStatus3 otherwise.
		int networkStatus = SwingDeviceInfo.getNetworkStatus(getContext(), SwingDeviceInfo.SwingNewtworkStatusInfoMessageType.NoMessage) == SwingDeviceInfo.SwingNetworkStatus.NoConnection ? 1 : 3;
		// The status bar views only exist when the status bar is shown
		if (syncImageView != null) {
			syncImageView.setImageDrawable(appliData.getUITheme().themeImageDrawable(String.format("SyncStatus%d", networkStatus)));
		}
		
		postInvalidate();
		
	}
	
	public void updateGPSWithStatus(SwingGPSStatusEnum newStatus) {
		
		if (gpsImageView == null) {
			return;
		}
		
		// A status that has no case here leaves the current icon unchanged.
		switch (newStatus) {
			case SwingGPSStatusEnum_Disabled: gpsImageView.setImageDrawable(appliData.getUITheme().themeImageDrawable("StatusBarInfoGPSDisabled")); break;
			case SwingGPSStatusEnum_UnreliableLocation: gpsImageView.setImageDrawable(appliData.getUITheme().themeImageDrawable("StatusBarInfoGPSUnreliableLocation")); break;
			case SwingGPSStatusEnum_ReliableLocation: gpsImageView.setImageDrawable(appliData.getUITheme().themeImageDrawable("StatusBarInfoGPSReliableLocation")); break;
			case SwingGPSStatusEnum_TrackingHasTemporaryPoints: gpsImageView.setImageDrawable(appliData.getUITheme().themeImageDrawable("StatusBarInfoGPSTrackingHasTemporaryPoints")); break;
			case SwingGPSStatusEnum_TrackingSendingToServer: gpsImageView.setImageDrawable(appliData.getUITheme().themeImageDrawable("StatusBarInfoGPSTrackingSendingToServer")); break;
		}
		
	}
	
	// Public methods
	// --------------
	
	public void show(boolean animated) {
		
		// The view is made visible before the animation starts, so the slide is drawn.
		setVisibility(View.VISIBLE);
		
		TranslateAnimation translate = null;
		if (animated) {
			// Starts offset downward by the main view's frame height and moves up to its place;
			// fillAfter keeps the final position once the animation ends.
			translate = new TranslateAnimation(0, 0, appliData.getShell().getShellMainView().getFrame_height(), 0);
			translate.setDuration(ANIMATION_DURATION);
			translate.setInterpolator(new AccelerateInterpolator());
			translate.setFillAfter(true);
		}
		
		if (animated) startAnimation(translate);
		
		// Status bar content is refreshed on every show, so the network icon and the last sync
		// reflect the moment of opening.
		setSynchroState();
		updateLastConnexionLabel();
		
	}
	
	private void updateLastConnexionLabel() {

		// Both labels exist only when the status bar is shown.
		if (lastSyncLabel == null || typeOfLastSyncLabel == null) {
			return;
		}

		String lbLastSync = SwingLanguage.getInstance().getTextWithKey("App_LastSync", SwingLanguageKeys.App_LastSync);
		// Missing parameters give an empty date and type -1, which display as the bare label and
		// the first-loading text.
		String lastSyncDateTimeStr = appliData.getApplicationParams().getParamWithCode("LastSyncDateTime", "");
		String lastTypeOfSyncGroupID = appliData.getApplicationParams().getParamWithCode("LastSyncType", "-1");
		
		// When the conversion returns null, the stored text is shown as it is instead of being
		// reformatted.
		LocalDateTime syncDateTime = SwingConvert.stringToLocalDateTime(lastSyncDateTimeStr);

		String lastSyncDateTimeFull;
		if (syncDateTime != null) {
			DateTimeFormatter customFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
			lastSyncDateTimeFull = syncDateTime.format(customFormatter);
		} else {
			lastSyncDateTimeFull = lastSyncDateTimeStr;
		}
		
		lastSyncLabel.setText(lbLastSync + " " + lastSyncDateTimeFull);
	
		String tosgName = "";
		
		// -1 means that no sync type has been recorded yet.
		if (lastTypeOfSyncGroupID.equals("-1")) {
			
			tosgName = SwingLanguage.getInstance().getTextWithKey("App_SyncFirstLoading", SwingLanguageKeys.App_SyncFirstLoading);
			
		} else {
			
			String table = "sw_sys_synchrogroupe";
			String field = "nom";
			String field_ID = "synchrogroupe_ID";
			
			// When SwingMobileApplication.swingV4 is set, the sync group table and its name and id
			// columns are read under the sw_sys_syncgroup names.
			if (SwingMobileApplication.swingV4) {
				table = "sw_sys_syncgroup";
				field = "name";
				field_ID = "syncgroup_ID";
			}
			
			// The stored id is appended to the SQL text, and the scalar query returns the group's
			// name as a string.
			tosgName = appliData.getDatabase().executeScalarQueryWithString("SELECT " + field + " FROM " + table + " WHERE " + field_ID + " = " + lastTypeOfSyncGroupID);
		}
		
		// Afficher le nom du type de synchro (par exemple : "Total")
		typeOfLastSyncLabel.setText(tosgName);

	}
	
	public void hide(boolean animated) {
		
		// The view goes GONE at once; when requested, the animation moves it down by one parent
		// height from where it stands.
		setVisibility(View.GONE);
		
		TranslateAnimation translate = null;
		if (animated) {
			translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
					   Animation.RELATIVE_TO_PARENT, 0,
					   Animation.RELATIVE_TO_PARENT, 0,
					   Animation.RELATIVE_TO_PARENT, 1);
			translate.setDuration(ANIMATION_DURATION);
			translate.setInterpolator(new AccelerateInterpolator());
		}

		if (animated) startAnimation(translate);

	}
	
	public void setListener(SwingShellListener listener) {
		this.listener = listener;
	}
	
	// Listview adapter
	// ----------------
	
	private class SwingShellToolsViewAdapter extends ArrayAdapter<SwingShellElementInterface> {

		/**
		 * Rows are bound from the enclosing view's two lists, so shellElementsToDisplay and
		 * shellToolboxItems have to match what getCount reports.
		 */
		public SwingShellToolsViewAdapter(Context context, int rId, ArrayList<SwingShellElementInterface> shellElements) {
			super(context, rId, shellElements);
		}

		@Override
		public int getCount() {
			// The list shows every shell element first, then the toolbox items that are not hidden.
			int count = shellElementsToDisplay.size();
			// Example: 2 shell elements and items [A hidden, B, exit] give 2 + 2 = 4 rows.
			for (SwingShellToolboxItem shellToolboxItem : shellToolboxItems) {
				if (!shellToolboxItem.isHidden()) count++;
			}
			return count;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {

			try {
				
				// Recycled views are cast to SwingShellUIElementCell; a plain View returned by the
				// error path below would fail that cast, which the same catch then reports.
				SwingShellUIElementCell shellUIElement = (SwingShellUIElementCell)convertView;

				if (shellUIElement == null) {
					shellUIElement = new SwingShellUIElementCell(appliData.getUITheme(), getContext());
				}
				
				// A recycled cell no longer stands for the system item it showed before. It is
				// bound again below if this row is a system item.
				if (shellUIElement == changePwdShellElement) changePwdShellElement = null;
				if (shellUIElement == lockApplicationShellElement) lockApplicationShellElement = null;
				if (shellUIElement == biometricAuthenticationShellElement) biometricAuthenticationShellElement = null;
				if (shellUIElement == logoutShellElement) logoutShellElement = null;
				
				// Positions below the element count show shell elements; the rest index the
				// visible toolbox items. With 2 elements, position 3 is visible item 1.
				if (position < shellElementsToDisplay.size()) {

					SwingShellElement shellElement = getShellElement(position); 

					if (shellElement != null) {
						shellUIElement.setText(shellElement.getTranslatedElementLabel());
						shellUIElement.setImage(shellElement.getIcon() != null ? shellElement.getIcon().getIconOn() : null);
						// The element's notification text passes through the application
						// translator before it is shown.
						shellUIElement.setNotification(appliData.getTranslator().getTranslatedString(shellElement.getNotification()));
					}
					
				} else {
					
					if (!shellToolboxItems.isEmpty()) {
					
						SwingShellToolboxItem shellToolboxItem = getToolboxItemToDisplay(position - shellElementsToDisplay.size());
						
						if (shellToolboxItem != null) {
							
							shellUIElement.setText(shellToolboxItem.getText());
							
							BitmapDrawable bd = appliData.getUITheme().themeImageDrawable(shellToolboxItem.getImageCode());
							shellUIElement.setImage(bd != null ? bd.getBitmap() : null);
							
							// System cells are recorded by identity, so onItemClick can recognise
							// them without relying on their row positions.
							if (shellToolboxItem == changePwdItem) {
								changePwdShellElement = shellUIElement;
							}
							
							if (shellToolboxItem == lockApplicationItem) {
								lockApplicationShellElement = shellUIElement;
							}
							
							if (shellToolboxItem == biometricAuthenticationItem) {
								biometricAuthenticationShellElement = shellUIElement;
							}
							
							if (shellToolboxItem == logoutItem) {
								logoutShellElement = shellUIElement;
							}
							
						}
						
					}
					
				}
				
				return shellUIElement;
				
			} catch (Exception e) {
				
				// Any failure while binding a row is logged and shown in a message box titled with
				// the app name, and the recycled view or an empty View is returned so the list
				// still gets a row.
				Log.e("SwingMobile", "[SwingShellToolsView]{getView}", e);
				
				SwingMessageBox.showInfoMessage(
					getContext().getResources().getString(R.string.swingmobile_app_name), 
					e.toString(), 
					getContext()
				);

				return convertView == null ? new View(getContext()) : convertView;
				
			}

		}
		
	}

	/**
	 * System items are matched first by cell identity; the row position then selects a shell
	 * element or a toolbox item with the same mapping that the adapter uses.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View shellView, int position, long id) {

		if (shellView == changePwdShellElement) {
			// The user name is upper-cased before it is passed to the change password dialog.
			SwingChangePasswordDialog.newInstance(appliData.getBaseUserData().getUserName().toUpperCase())
				.show(appliData.getActivity().getSupportFragmentManager(), "change_pwd_dialog");
			return;
		}

		if (shellView == lockApplicationShellElement) {
			// Sets the global lock flag, then starts the main activity with a refreshLogin extra;
			// REORDER_TO_FRONT brings an existing instance forward instead of creating a new one.
			SwingMobileApplication.lockApplication = true;
			Intent refreshIntent = new Intent(appliData.getActivity(), SwingMobileMainActivity_v4.class);
			refreshIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			refreshIntent.putExtra("refreshLogin", true);
			appliData.getActivity().startActivity(refreshIntent);
			if (listener != null) listener.toolsViewDidClose(true);
		}

		if (shellView == biometricAuthenticationShellElement) {

			final String title = SwingLanguage.getInstance().getTextWithKey("App_BiometricAuthentication", SwingLanguageKeys.App_BiometricAuthentication);
			final String message = SwingLanguage.getInstance().getTextWithKey(isBiometricAuthentication ? "App_ConfirmDisableBiometricAuthentication" : "App_ConfirmEnableBiometricAuthentication", isBiometricAuthentication ? SwingLanguageKeys.App_ConfirmDisableBiometricAuthentication : SwingLanguageKeys.App_ConfirmEnableBiometricAuthentication);
			final String yes = SwingLanguage.getInstance().getTextWithKey("App_Yes", SwingLanguageKeys.App_Yes);
			final String no = SwingLanguage.getInstance().getTextWithKey("App_No", SwingLanguageKeys.App_No);

			// showQuestionMessage returns the chosen answer, so it is called on a separate thread,
			// while the listener is told right away that the panel closed.
			new Thread() {

				@Override
				public void run() {

					int answer = SwingMessageBox.showQuestionMessage(title, message, yes, no, appliData.getActivity());

					// An answer of 1 flips the setting, saves it on the application and relabels
					// the toggle item.
					if (answer == 1) {

						isBiometricAuthentication = !isBiometricAuthentication;
						appliData.getApplication().setBiometricAuthentication(isBiometricAuthentication);
						
						String labelBiometricAuthentication = SwingLanguage.getInstance().getTextWithKey(isBiometricAuthentication ? "App_DisableBiometricAuthentication" : "App_EnableBiometricAuthentication", isBiometricAuthentication ? SwingLanguageKeys.App_DisableBiometricAuthentication : SwingLanguageKeys.App_EnableBiometricAuthentication);
						biometricAuthenticationItem.setText(labelBiometricAuthentication);
						
						if (isBiometricAuthentication) {
							// The lock item goes in at size - 1, just before exit, and the system
							// count grows with it, so addToolboxItem keeps inserting ahead of
							// every system item. Example: [change password, biometric, exit]
							// becomes [change password, biometric, lock, exit] with a count of 4.
							shellToolboxItems.add(shellToolboxItems.size() - 1, lockApplicationItem);
							systemElements++;
						} else {
							shellToolboxItems.remove(lockApplicationItem);
							systemElements--;
						}
						
						// Runs on the worker thread; postInvalidate may be called from outside the
						// UI thread.
						reloadData();
						
					}

				}

			}.start();

			if (listener != null) listener.toolsViewDidClose(true);

			return;

		}
		
		// Exit asks the application listener to exit, passing true.
		if (shellView == logoutShellElement) {
			if (appliData.getListener() != null) {
				appliData.getListener().exitApplication(true);
			}
		}

		if (!shellElementsToDisplay.isEmpty()) {

			// For a shell element row, the listener is told the panel closed and then which
			// element was pushed; nothing is sent when no listener is set.
			if (position < shellElementsToDisplay.size()) {

				SwingShellElement shellElement = getShellElement(position);

				if (shellElement != null) {
					if (listener != null) {
						listener.toolsViewDidClose(true);
						listener.shellElementDidPush(shellElement);
					}
				}

				return;
			}

		}

		if (!shellToolboxItems.isEmpty()) {

			// The remaining rows map to visible toolbox items. Lock and exit rows, which do not
			// return above, also reach this point and are reported through toolboxItemDidClick.
			int row = position - shellElementsToDisplay.size();
			SwingShellToolboxItem shellToolboxItem = getToolboxItemToDisplay(row);

			if (shellToolboxItem != null) {
				if (listener != null) {
					listener.toolsViewDidClose(true);
					listener.toolboxItemDidClick(shellToolboxItem);
				}
			}

		}

	}
	
}
