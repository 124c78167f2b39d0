/*
 * Runs the launch sequence of the mobile client as an Android activity. onCreate reads application
 * parameters and the startup application, then applicationInit checks the local database file,
 * opens it on a background task and hands over to applicationInitAfterOpenDatabaseAsync, which
 * rebuilds the screen through initView and chooses between language selection, server company-code
 * entry and user login. Server entry goes from company code to synchro URL to a server date-time
 * check, and then to user login. Login either authenticates against the local database and loads a
 * tree for SwingShellMainView, or logs in through the synchro engine, creates and synchronizes a
 * new database and returns to that same authentication. Most branches read and write the shared
 * appliParameters store, persisted with updateFile, while network and database work runs in
 * AsyncTask subclasses and many steps are chained through delayed Handler messages so animations
 * can finish first.
 */
package swingMain.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.elratix.swingmobileengine.QuateRixServiceListener;
import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import swingMain.classes.SwingAccountCreationListener;
import swingMain.classes.SwingAccountLoginListener;
import swingMain.classes.SwingActivity;
import swingMain.classes.SwingAndroidPermissionManager;
import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingServerListener;
import swingMain.classes.SwingUserLoginListener;

import oblaVex.crashlytics.CrashlyticsCustomKeysManager;
import oblaVex.swingApplication.Forms.SwingApplicationListener;
import oblaVex.swingApplication.Forms.SwingApplicationView;
import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingApplication.SwingApplicationList;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageItem;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingLanguage.SwingLanguageList;
import oblaVex.swingLanguage.forms.SwingLanguageListener;
import oblaVex.swingLanguage.forms.SwingLanguageView;
import oblaVex.swingRessource.SwingResourceConfig;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingSynchro.SwingSynchroListener;
import oblaVex.swingSynchro.swingSyncTools.SwingSynchroProxy;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.SwingPlatformType;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.swingFonts.SwingFontManager;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * The activity is the listener for every form view, the application and language overlays, the
 * synchro engine and the push registration service. Those components report back through the
 * interface methods below, and each callback moves the launch sequence to its next step.
 */
public class SwingMobileMainActivity extends SwingActivity implements SwingServerListener, SwingUserLoginListener,
		SwingAccountCreationListener, SwingApplicationListener, SwingAccountLoginListener, SwingLanguageListener,
		ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener, SwingSynchroListener, QuateRixServiceListener {

	/**
	 * Used in three ways: joined to the document directory and application path to build
	 * databaseFilePath, passed as the file name to SwingDatabase, and used as the asset name that
	 * checkDatabaseFile copies for the demo database.
	 */
	private final static String SWINGDATABASE_FILENAME = "SwingDatabase.swdb";
	/**
	 * Extra key set to true on the result intent when the shell is started, so the caller of this
	 * activity can read it from the result.
	 */
	public final static String SWINGMOBILE_INTENT_WAS_DESTROYED = "SwingMobileIntentWasDestroyed";
	/**
	 * Passed as the request code to startActivityForResult when the shell is launched;
	 * onActivityResult does not look at the request code.
	 */
	private final static int LOAD_TREE_SUCCESS = 4269;
	private final static int LOAD_TREE_FAIL = 64017;

	// Main views
	private RelativeLayout topLevelWrapper;
	/**
	 * Bottom-left footer row holding only applicationChooser. The splash listener makes it visible
	 * only when LAUNCH_MODE is 0.
	 */
	private LinearLayout leftFooterWrapper;
	/**
	 * Bottom-right footer row holding applicationVersion followed by languageChooser. The splash
	 * listener makes it visible in every launch mode, provided swingLogo exists.
	 */
	private LinearLayout rightFooterWrapper;
	private ImageView backgroundImage;
	/**
	 * Shows the version with its last dot-separated part removed; a click replaces it with the
	 * full version.
	 */
	private TextView applicationVersion;
	/**
	 * Its id, swingmobile_button_application, is what onClick checks to open the application
	 * chooser overlay.
	 */
	private ImageButton applicationChooser;
	/**
	 * Its id, swingmobile_button_language, is what onClick checks to open the language overlay.
	 */
	private ImageButton languageChooser;
	/**
	 * Non-null only while a language overlay has been created. onBackPressed checks it, and
	 * languagePanelAnimationDidFinish sets it back to null.
	 */
	private SwingLanguageView languageSelectionView;

	// Swing mobile views
	private SwingLoadingView loadingView;
	/**
	 * Recreated on every initServer call, so any earlier instance and its state are dropped.
	 */
	private SwingServerView serverView;
	/**
	 * Recreated on every initUserLogin call with the current appliParameters.
	 */
	private SwingUserLoginView userLoginView;
	/**
	 * Unlike the other form views, this one is created once and reused; initAccountLogin only
	 * refills it.
	 */
	private SwingAccountLoginView accountLoginView;
	/**
	 * Created on each application-button click and set back to null once its hide animation
	 * reports isHidden.
	 */
	private SwingApplicationView appView;
	/**
	 * First child of logoAndInputViewWrapper; input views are appended after it, so the logo sits
	 * left of them in landscape and above them in portrait.
	 */
	private ImageView swingLogo;
	/**
	 * Orientation, weight sum and layout params are reset by updateLogoAndInputWrapperLayoutParams
	 * whenever the layout orientation may have changed.
	 */
	private LinearLayout logoAndInputViewWrapper;

	// AppliParmaters (appli elements stored inside SwingData)
	private SwingLanguageItem selectedLanguageItem;
	/**
	 * applicationInit sets this to null, and it is rebuilt only on the branches that call
	 * initLanguageList again. While it is null, getLanguageItemWithCode returns null.
	 */
	private SwingLanguageList applicationLanguageList;
	/**
	 * Always the first entry of the saved application list (see getStartupApplication), or null
	 * when the list is empty.
	 */
	private SwingApplication currentApplication;
	/**
	 * Key-value parameters of the current application, read and written under keys such as
	 * Main.CompanyCode and Synchro.SyncUrl and persisted with updateFile. It is null until
	 * applicationInit sets it, and several methods read it without a null check.
	 */
	private SwingAppliParameters appliParameters;
	/**
	 * Data layer built from the stored synchro URL. It is created on demand in several places and
	 * dropped on every applicationInit.
	 */
	private SwingAppliData appliData;
	/**
	 * Value of the DEFAULT_COMPANY_CODE parameter. It is used as the company code of a new default
	 * application when LAUNCH_MODE is above 0, and it is sent to the server when a user account is
	 * managed.
	 */
	private String defaultCompanyCode;
	/**
	 * Document dir + application path + SWINGDATABASE_FILENAME; checkDatabaseFile tests whether
	 * this file exists.
	 */
	private String databaseFilePath;

	// SwingEngine
	private String deviceID;

	// Main var
	private int screen_width, screen_height;
	/**
	 * Set when no language can be chosen automatically. viewDidAppear then shows the language
	 * overlay instead of the first screen, and postLanguageDidSelectAsyncTask clears it.
	 */
	private boolean showLanguageSelection;
	/**
	 * True only on tablets held in landscape; phones always get the portrait arrangement.
	 */
	private boolean shouldLayOutInterfaceInLandscape;
	/**
	 * Set before applicationInit reruns after a cancel. applicationInitAfterOpenDatabaseAsync
	 * clears it and schedules viewDidAppear again after 800 ms, because the rebuilt view needs its
	 * first screen replayed.
	 */
	private boolean applicationDidCancelWithReloadDb;
	/**
	 * Set at the end of showFirstScreen so the splash animation plays once per activity instance.
	 */
	private boolean firstScreenLoaded;
	/**
	 * Assigned true in onCreate and not reassigned in this class. Where it is true, the first form
	 * is shown after a Handler delay instead of immediately.
	 */
	private boolean firstLoad;
	/**
	 * Gate checked by setUIenabled. It is set by the first
	 * SwingMobileAnimationListener.onAnimationEnd, so form views cannot be enabled or disabled
	 * before the splash ends.
	 */
	private boolean hasPerformedSplash;

	// Server info
	private SwingPlatformType platformType;
	/**
	 * Starts as the value returned when registering the service listener. onRegister replaces it
	 * with a non-null registration id, and it is passed to every SwingAppliData created here.
	 */
	private String deviceToken;
	/**
	 * Selects the launch flow. 0 shows the application chooser and server step, values above 0 use
	 * the default company code, values above 2 use the anonymous-account path with a demo
	 * database, and 1/3 versus 2/4 split validateAnonymousPublicLogin.
	 */
	private int LAUNCH_MODE;
	/**
	 * When false, the splash slides the background image; when true, it uses a plain fade.
	 */
	private boolean OVERRIDE_ANIMATIONS;
	/**
	 * Backed by MainConfig.rsw in the documents folder. It stores Main.LastApplicationExecuted
	 * and, when no data layer exists yet, Main.UserLanguage.
	 */
	private SwingResourceConfig mainConfigResource;
	/**
	 * Used only for getDocumentDir when databaseFilePath is built.
	 */
	private SwingFile swingFileHandle;

	// Animations Parameter
	private int logoHasTranslatedWithOffset;
	/**
	 * Starts false and is not reassigned here, so every !hideAnimation argument asks for an
	 * animated show or hide.
	 */
	private boolean hideAnimation = false;

	// Java Lifecycle

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Parameters and fonts are set up first because applicationInit, called at the end, builds
		// the screen and reads all the fields assigned here.
		super.onCreate(savedInstanceState);

		// Fix font rendering
		adjustFontScale(getResources());
		// The ThreeTenABP backport needs its time-zone data loaded before any of its date-time
		// classes are used.
		AndroidThreeTen.init(this);

		SwingFontManager.initFontManager(this);

		SwingMobileApplication appli = (SwingMobileApplication) getBaseContext().getApplicationContext();
		// This static flag selects between the two database schemas in every SQL string of this
		// class: sw_sys_device/sw_sys_company/sw_sys_language when true,
		// sw_sys_user/sw_sys_societe/sw_sys_langue otherwise.
		SwingMobileApplication.swingV4 = SwingMobileApplication.getIntParameter("SWING_VERSION") == 4;
		SwingMobileApplication app1 = (SwingMobileApplication) getBaseContext().getApplicationContext();
		// File-provider authority built as the application id followed by ".fileprovider".
		SwingMobileApplication.EXTERNAL_FILE_PROVIDER = SwingMobileApplication
				.getStringParameter("SWING_APPLICATION_ID") + ".fileprovider";

		// Retreive device token
		deviceToken = ((SwingMobileApplication) this.getApplicationContext()).setGcmServiceListener(this);

		String langCode = Locale.getDefault().getLanguage();

		// The ANDROID_ID becomes both user name and password when createNewUserWithSyncProxy
		// creates an account.
		deviceID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

		SwingMobileApplication appData = (SwingMobileApplication) this.getApplicationContext();
		SwingDebug debug = SwingMobileApplication.getDebug();

		// Remove background color
		getWindow().setBackgroundDrawable(null);
		// No effect yet: hasPerformedSplash is still false, so setUIenabled returns at once.
		setUIenabled(false);

		// Load params
		firstLoad = true;

		SwingMobileApplication appliParam = (SwingMobileApplication) this.getApplicationContext();
		// Read before applicationInit runs, since its branches depend on it.
		LAUNCH_MODE = SwingMobileApplication.getIntParameter("LAUNCH_MODE");

		SwingMobileApplication appliParam2 = (SwingMobileApplication) this.getApplicationContext();
		OVERRIDE_ANIMATIONS = SwingMobileApplication.getBoolParameter("OVERRIDE_ANIMATIONS");
		SwingMobileApplication appliParam3 = (SwingMobileApplication) this.getApplicationContext();
		boolean fullscreenBackgroud = SwingMobileApplication.getBoolParameter("FULLSCREEN_BACKGROUND");

		// Only its document directory is used later, to build databaseFilePath.
		swingFileHandle = new SwingFile("MainConfig.rsw", false, this);
		// Access to the main config file
		mainConfigResource = new SwingResourceConfig(SwingFile.pathInDocumentsWithFileName("MainConfig.rsw", this));

		// Load startup application
		currentApplication = getStartupApplication();
		applicationLanguageList = SwingLanguageList.initLanguageList(this);
		// appliParameters is still null at this point. applicationInitAfterOpenDatabaseAsync and
		// validateUserLogin compute platformType again once the parameters exist.
		platformType = SwingConvert.getDevicePlatformType(this, appliParameters);

		// Image density is derived from the platform type and stored in a static, so every later
		// drawable lookup through SwingConvert uses it.
		SwingConvert.drawableDensityFromBdd = SwingConvert.getImageDpiFromPlatformType(platformType);

		SwingMobileApplication app = (SwingMobileApplication) this.getApplicationContext();
		defaultCompanyCode = SwingMobileApplication.getStringParameter("DEFAULT_COMPANY_CODE");

		// Set debug message
		debug.addDebug("Shell", "MobileViewController", "onCreate", ">> Starting application",
				null, SwingDebugLogLevel.INFORMATION, true, this);

		// Shows the Play Services resolution dialog when the error can be fixed by the user. The
		// boolean result is not used, so startup continues either way.
		checkPlayServices();

		// Check android permissions needed
		if (SwingAndroidPermissionManager.oneOrMoreStartupPermissionsNeeded(this)) {
			// The permission request is asynchronous; applicationInit below runs without waiting
			// for the answer.
			SwingAndroidPermissionManager.askForAllStartupPermissions(this);
		}
		// Step 1 of the launch logic. It builds the views (through initView) and chooses the first
		// form.
		applicationInit();
	}

	@Override
	protected void onDestroy() {
		// Fields are cleared after the superclass call.
		super.onDestroy();

		// Stop listening from syncro if necessary
		if (appliData != null) {
			// Detaching the listener keeps SwingSynchroListener callbacks such as
			// synchronizeAsyncDidFinish from reaching this destroyed activity.
			if (appliData.getSynchro() != null) {
				appliData.getSynchro().setListener(null);
			}
			appliData = null;
		}

		// Recycle all.
		appliParameters = null;
		currentApplication = null;
		databaseFilePath = null;

		// Translate files
		mainConfigResource = null;

		// Strings
		defaultCompanyCode = null;

		// Objects
		selectedLanguageItem = null;
		deviceToken = null;

		// Views
		serverView = null;
		userLoginView = null;
		accountLoginView = null;
		loadingView = null;
		backgroundImage = null;
		swingLogo = null;
	}

	/**
	 * Only forwards to the superclass; the launch flow is driven from onCreate and the callbacks.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/***
	 * Android detected a change in phone orientation, we must redraw all view
	 * accordingly. (portrait/landscape)
	 * 
	 * @param newConfiguration
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);
		// Must come first: updateLogoAndInputWrapperLayoutParams reads
		// shouldLayOutInterfaceInLandscape. The wrapper is re-laid out only through the visible
		// form views below, so when none is shown it keeps its old params.
		recomputeWhichOrientationToUse(newConfiguration.orientation);

		if (userLoginView != null && userLoginView.isShown()) {
			updateLogoAndInputWrapperLayoutParams(userLoginView);
		}

		if (accountLoginView != null && accountLoginView.isShown()) {
			updateLogoAndInputWrapperLayoutParams(accountLoginView);
		}
		if (loadingView != null && loadingView.isShown()) {
			updateLogoAndInputWrapperLayoutParams(loadingView);
		}
		if (serverView != null && serverView.isShown()) {
			updateLogoAndInputWrapperLayoutParams(serverView);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the shell finishes this activity. Only the reload and quit codes are
		// passed on to this activity's caller, which can then relaunch or close.
		if (resultCode == SwingShellMainView.RELOAD_SHELL_AFTER_FINISH || resultCode == SwingShellMainView.QUIT_SHELL) {
			this.setResult(resultCode, data);
		}
		finish();
		// Zero animation ids remove the exit transition, so the return from the shell closes
		// without an animation.
		this.overridePendingTransition(0, 0);
	}

	@Override
	public void onRegister(String regId) {
		// A null registration id keeps the previous token instead of erasing it.
		this.deviceToken = regId != null ? regId : this.deviceToken;
	}

	@Override
	public void onGlobalLayout() {
		// Track layout hierarchy
		SwingUtility.removeOnGlobalLayoutListener(topLevelWrapper, this);

		// Wait so that the views are placed before animating
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				viewDidAppear();
			}
		};
		// initView registers this listener. It is removed on the first callback so the one-second
		// wait before viewDidAppear is scheduled once per view build. The delay lets the laid-out
		// views take their positions before the splash animates them.
		h.sendMessageDelayed(new Message(), 1000); // ms of delay
	}

	// Init methods
	// ------------

	private void initView() {
		// The orientation flag must be known before updateLogoAndInputWrapperLayoutParams runs
		// further down.
		recomputeWhichOrientationToUse(this.getResources().getConfiguration().orientation);

		// Initialize the top level layout. Others layout might appear as region
		// in here.
		topLevelWrapper = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		topLevelWrapper.setLayoutParams(layoutParams);
		// Replaces the previous content on every call, so each rerun of the launch logic starts
		// from a new view tree. The form-view fields still point to views that were in the old
		// tree.
		this.setContentView(topLevelWrapper);

		// Track layout hierarchy
		topLevelWrapper.getViewTreeObserver().addOnGlobalLayoutListener(this);

		// Get needed dimensions
		screen_width = SwingDeviceInfo.getScreenWidth(this.getWindowManager());
		// Screen size is captured here and used by showFirstScreen to compute the splash
		// translation.
		screen_height = SwingDeviceInfo.getScreenHeight(this.getWindowManager());

		// Phones are locked to portrait before any child view is added.
		allowOrDisallowOrientationChange();

		// The background image, all other views are drawn above this view
		initBackgroundImage();

		// Initialize other views
		initLogoAndInputWrapper();
		// Null means only the wrapper and the logo get params; input views get theirs when
		// updateLogoAndInputWrapperWithInputView adds them.
		updateLogoAndInputWrapperLayoutParams(null);

		// Children are added in this order because RelativeLayout draws later children on top:
		// background first, then logo wrapper, loading view and footers.
		initLoadingView();
		initFooter();
	}

	private void initFooter() {
		leftFooterWrapper = new LinearLayout(this);
		// Both footers stay invisible until the splash listener reveals them.
		leftFooterWrapper.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams leftFooterLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The addView calls at the end pass their own params, and those replace the ones set here.
		leftFooterWrapper.setLayoutParams(leftFooterLayoutParam);

		rightFooterWrapper = new LinearLayout(this);
		rightFooterWrapper.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams rightFooterLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightFooterWrapper.setLayoutParams(rightFooterLayoutParam);

		// Initialize other views
		initLeftFooter();
		initRightFooter();

		// Create layout accordingly. Statically set. No change when
		// orientation is changed.

		RelativeLayout.LayoutParams leftFooterParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				SwingConvert.dpValueOf(55, this));
		// Footers are 55 dp tall and 5 dp above the bottom edge, on the left and right. These
		// params are built once and are not recomputed on rotation.
		leftFooterParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		leftFooterParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftFooterParam.bottomMargin = SwingConvert.dpValueOf(5, this);

		RelativeLayout.LayoutParams rightFooterParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				SwingConvert.dpValueOf(55, this));
		rightFooterParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rightFooterParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightFooterParam.bottomMargin = SwingConvert.dpValueOf(5, this);

		topLevelWrapper.addView(leftFooterWrapper, leftFooterParam);

		topLevelWrapper.addView(rightFooterWrapper, rightFooterParam);
	}

	// Footer Init

	private void initLeftFooter() {

		applicationChooser = new ImageButton(this);

		// Pressed and normal states for the button
		StateListDrawable states = new StateListDrawable();
		// mutate() gives this button its own copies of the drawables, so state changes are not
		// shared with other users of the same resources.
		Drawable btLauncherPressed = getResources().getDrawable(R.drawable.appli_launcher_pressed).mutate();
		Drawable btLauncherNormal = getResources().getDrawable(R.drawable.appli_launcher).mutate();
		// A StateListDrawable uses the first state that matches. Pressed is listed first, so a
		// pressed button shows the pressed image even though it is also enabled.
		states.addState(new int[] { android.R.attr.state_pressed }, btLauncherPressed);
		states.addState(new int[] { android.R.attr.state_enabled }, btLauncherNormal);
		applicationChooser.setBackgroundDrawable(states);

		applicationChooser.setVisibility(View.INVISIBLE);

		applicationChooser.setOnClickListener(this);
		// The id is how onClick recognises this button, since one listener serves all footer
		// views.
		applicationChooser.setId(R.id.swingmobile_button_application);

		// Hierarchy
		LinearLayout.LayoutParams applicationChooserParams = new LinearLayout.LayoutParams(SwingConvert.dpValueOf(55, this),
				SwingConvert.dpValueOf(55, this));
		applicationChooserParams.leftMargin = SwingConvert.dpValueOf(5, this);
		leftFooterWrapper.addView(applicationChooser, applicationChooserParams);

	}

	private void initRightFooter() {
		// Compute version number without its last part

		String version = "Version " + SwingDeviceInfo.getApplicationVersion(this);

		// The version must contain a dot, otherwise substring(-1) throws. For example,
		// getApplicationVersion returning 1.2.3 gives Version 1.2.3, the last dot gives the
		// substring .3, and removing it leaves Version 1.2.
		int posOfDecimal = version.lastIndexOf(".");
		String versionWithoutHyphen = version.replace(version.substring(posOfDecimal), "");

		// Create textView
		applicationVersion = new TextView(this);
		applicationVersion.setId(R.id.swingmobile_text_version);
		applicationVersion.setText(versionWithoutHyphen);
		applicationVersion.setGravity(Gravity.CENTER_VERTICAL);
		applicationVersion.setTextColor(Color.WHITE);
		applicationVersion.setVisibility(View.INVISIBLE);
		// Clicking the text shows the full version (see onClick).
		applicationVersion.setOnClickListener(this);

		// Init language chooser
		languageChooser = new ImageButton(this);
		languageChooser.setOnClickListener(this);
		// The default flag image is used as the button background until the language is applied.
		languageChooser.setBackgroundDrawable(getResources().getDrawable(R.drawable.flagdefault));
		languageChooser.setAdjustViewBounds(true);
		languageChooser.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		languageChooser.setId(R.id.swingmobile_button_language);
		languageChooser.setVisibility(View.INVISIBLE);

		// Hierarchy
		LinearLayout.LayoutParams applicationVersionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				SwingConvert.dpValueOf(55, this));
		applicationVersionParams.rightMargin = SwingConvert.dpValueOf(5, this);

		LinearLayout.LayoutParams languageChooserParams = new LinearLayout.LayoutParams(SwingConvert.dpValueOf(55, this),
				SwingConvert.dpValueOf(55, this));
		// The 15 dp right margin keeps the flag away from the screen edge; the version text sits 5
		// dp to its left.
		languageChooserParams.rightMargin = SwingConvert.dpValueOf(15, this);

		// Add to footer
		rightFooterWrapper.addView(applicationVersion, applicationVersionParams);
		rightFooterWrapper.addView(languageChooser, languageChooserParams);

	}

	private void initLoadingView() {
		// Init loading layer
		loadingView = new SwingLoadingView(this);
		RelativeLayout.LayoutParams loadingViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The loading indicator is centered over everything added before it.
		loadingViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Hierarchy
		topLevelWrapper.addView(loadingView, loadingViewParams);
	}

	private void initBackgroundImage() {

		backgroundImage = new ImageView(this);
		// CENTER_CROP scales the image to cover the whole view and crops the overflow.
		backgroundImage.setBackgroundColor(Color.RED);
		backgroundImage.setImageResource(R.drawable.defaultportrait);

		backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		RelativeLayout.LayoutParams backgroundImageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// Added first so every other view is drawn above the background.
		topLevelWrapper.addView(backgroundImage, backgroundImageLayoutParams);

	}

	private void initLogoAndInputWrapper() {

		// Inits
		logoAndInputViewWrapper = new LinearLayout(this);
		swingLogo = new ImageView(this);

		// Attribute
		swingLogo.setImageResource(R.drawable.loginlogo);
		swingLogo.setAdjustViewBounds(true);
		swingLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The logo stays invisible until showLogoByLighting fades it in or the splash listener
		// reveals it.
		swingLogo.setVisibility(View.INVISIBLE);
		swingLogo.setId(R.id.swingmobile_image_swing_logo);

		// Add to wrapper
		logoAndInputViewWrapper.addView(swingLogo);

		// Add wrapper to top layer
		topLevelWrapper.addView(logoAndInputViewWrapper);
	}

	/**
	 * Forces the font scale to 1 whatever the system font size setting is.
	 */
	public void adjustFontScale(Resources res) {
		try {
			// The configuration is changed in place and then applied below.
			Configuration configuration = res.getConfiguration();

			// Reset
			configuration.fontScale = 1;

			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

			// Resize
			wm.getDefaultDisplay().getMetrics(displayMetrics);
			// With fontScale reset to 1, scaledDensity equals density, so sp units map like dp
			// whatever the user's font setting. For example, at density 2.0 a 14 sp text is drawn
			// at 28 px.
			displayMetrics.scaledDensity = configuration.fontScale * displayMetrics.density;
			// The metrics are applied to the base context's resources, which the views later built
			// from this activity read.
			getBaseContext().getResources().updateConfiguration(configuration, displayMetrics);
		} catch (Exception e) {
			// A failure is only printed, and the activity keeps the system font scale.
			e.printStackTrace();
		}
	}

	/**
	 * @param newDynamicViewLayoutParams
	 *            The subview updated (sw_server, login, account creation,
	 *            etc...). If null only the container logoAndInputViewWrapper
	 *            layout param will be changed
	 * 
	 */
	private void updateLogoAndInputWrapperLayoutParams(LinearLayout newDynamicViewLayoutParams) {

		// Get layout differences
		RelativeLayout.LayoutParams logoAndInputViewWrapperParams = null;
		LinearLayout.LayoutParams swingLogoLayoutParams = null;
		LinearLayout.LayoutParams dynamicViewLayoutParams = null;

		// Landscape puts logo and form side by side in a weight sum of 5: the logo takes 1 part of
		// the width and the form 4. Portrait stacks them in a weight sum of 2, where the 0-height
		// logo takes whatever height the wrap_content form leaves.
		if (this.shouldLayOutInterfaceInLandscape) {
			// Logo and login view wrapper params
			logoAndInputViewWrapperParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			logoAndInputViewWrapperParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			logoAndInputViewWrapperParams.leftMargin = SwingConvert.dpValueOf(40, this);
			logoAndInputViewWrapperParams.rightMargin = SwingConvert.dpValueOf(40, this);

			// Margins of 40 dp on each side and 40 dp right of the logo leave the rest of the
			// width for the weights. For example, 1000 px free gives 200 px to the logo and 800 px
			// to the form.
			logoAndInputViewWrapper.setWeightSum(5f);
			logoAndInputViewWrapper.setOrientation(LinearLayout.HORIZONTAL);

			// Region change so make sure of layout weight and position
			swingLogoLayoutParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
			swingLogoLayoutParams.weight = 1;
			swingLogoLayoutParams.rightMargin = SwingConvert.dpValueOf(40, this);

			// Logo and login view wrapper params
			dynamicViewLayoutParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
			dynamicViewLayoutParams.weight = 4;

		} else {
			// Logo and login view wrapper params
			logoAndInputViewWrapperParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// In portrait the wrapper fills the parent from the top with 15 dp top and 10 dp side
			// margins.
			logoAndInputViewWrapperParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			logoAndInputViewWrapperParams.topMargin = SwingConvert.dpValueOf(15, this);
			logoAndInputViewWrapperParams.leftMargin = SwingConvert.dpValueOf(10, this);
			logoAndInputViewWrapperParams.rightMargin = SwingConvert.dpValueOf(10, this);

			logoAndInputViewWrapper.setWeightSum(2f);
			logoAndInputViewWrapper.setOrientation(LinearLayout.VERTICAL);

			// Rules for for swing logo
			swingLogoLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
			swingLogoLayoutParams.bottomMargin = SwingConvert.dpValueOf(15, this);
			swingLogoLayoutParams.gravity = (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			swingLogoLayoutParams.weight = 1;
			// Rules for dynamic logo changing
			dynamicViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			dynamicViewLayoutParams.weight = 1;
		}

		// Apply layout change
		logoAndInputViewWrapper.setLayoutParams(logoAndInputViewWrapperParams);
		swingLogo.setLayoutParams(swingLogoLayoutParams);
		// Null skips the form view and updates only the container and the logo.
		if (newDynamicViewLayoutParams != null) {
			newDynamicViewLayoutParams.setLayoutParams(dynamicViewLayoutParams);
		}

	}

	/**
	 * Uses the same per-orientation params as the form-view branch of
	 * updateLogoAndInputWrapperLayoutParams, but adds the view to the wrapper instead of only
	 * re-laying it out. It is called once each time a form view is newly shown.
	 */
	private void updateLogoAndInputWrapperWithInputView(LinearLayout inputView) {
		LinearLayout.LayoutParams dynamicViewLayoutParams;
		if (this.shouldLayOutInterfaceInLandscape) {
			dynamicViewLayoutParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
			dynamicViewLayoutParams.weight = 4;
		} else {
			dynamicViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			dynamicViewLayoutParams.weight = 1;
		}
		logoAndInputViewWrapper.addView(inputView, dynamicViewLayoutParams);

	}

	private void allowOrDisallowOrientationChange() {
		// Only screen categories 3 and 4 keep free rotation; any other value locks portrait.
		boolean isLargeTablet = SwingDeviceInfo.getScreenCategory(this) == 4;
		boolean isNormal7InchTablet = SwingDeviceInfo.getScreenCategory(this) == 3;

		if (!(isLargeTablet || isNormal7InchTablet)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public void recomputeWhichOrientationToUse(int orientation) {
		// Non-tablets always lay out in portrait style even when the configuration reports
		// landscape.
		if (SwingConvert.isTabletDevice(this)) {
			boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
			this.shouldLayOutInterfaceInLandscape = landscape;
		} else {
			this.shouldLayOutInterfaceInLandscape = false;
		}
	}

	// Animation method
	// ----------------

	private void setUIenabled(boolean enabled) {
		// Checkpoint: the UI stays disabled until the splash is done
		if (!hasPerformedSplash) {
			// Before the splash ends every call is ignored. A disable requested early is not
			// replayed later; the splash listener enables the UI instead.
			return;
		}

		// Only the three form views are toggled; the loading view and footers are not affected.
		if (accountLoginView != null) {
			accountLoginView.setEnabled(enabled);
		}
		if (serverView != null) {
			serverView.setEnabled(enabled);
		}
		if (userLoginView != null) {
			userLoginView.setEnabled(enabled);
		}
	}

	private void viewDidAppear() {
		// A pending language choice takes priority. The first screen is shown once, only on the
		// first load, and only if it has not already played.
		if (this.showLanguageSelection) {
			showLanguageSelectionView();
		} else if (firstLoad && !firstScreenLoaded) {
			this.showFirstScreen();
		}
	}

	/**
	 * Translate logo to its final position
	 */
	private void showFirstScreen() {

		// Checkpoint
		if (LAUNCH_MODE == 0) {
			// Launch mode 0 shows the application chooser, version and language flag. Mode 2 shows
			// only the flag, and other modes show none. The footer rows themselves stay invisible
			// until the splash listener runs.
			applicationChooser.setVisibility(View.VISIBLE);
			applicationVersion.setVisibility(View.VISIBLE);
			languageChooser.setVisibility(View.VISIBLE);
		} else if (LAUNCH_MODE == 2) {
			languageChooser.setVisibility(View.VISIBLE);

		}

		if (OVERRIDE_ANIMATIONS == false) {
			// Setup end point coordinate: half the screen minus 25
			int endLogoRelativeXCoodinate = (screen_width / 2) - 25;
			int endLogoRelativeYCoodinate = (screen_height / 2) - 25;

			// Animation
			// ---------

			// Logo
			TranslateAnimation transAnimation = new TranslateAnimation(0, endLogoRelativeXCoodinate, 0,
					endLogoRelativeYCoodinate);
			// fillAfter keeps the image at its translated offset once the animation ends. The end
			// callback, SplashAnimationListener, then starts the footer fades that finish the
			// splash.
			transAnimation.setDuration(400);
			transAnimation.setInterpolator(new DecelerateInterpolator());
			transAnimation.setFillAfter(true);
			transAnimation.setAnimationListener((Animation.AnimationListener) new SplashAnimationListener());

			// Only backgroundImage is animated here, not swingLogo.
			backgroundImage.startAnimation(transAnimation);

		} else {
			// Logo
			Animation logoIntroAnimation = new AlphaAnimation(0, 1);
			logoIntroAnimation.setInterpolator(new LinearInterpolator());
			// In this branch the fade's end callback is what sets hasPerformedSplash and enables
			// the UI.
			logoIntroAnimation.setDuration(300);
			logoIntroAnimation.setFillAfter(true);
			logoIntroAnimation
					.setAnimationListener((Animation.AnimationListener) new SwingMobileAnimationListener());

			// Footer
			Animation footerDimmingAnimation = new AlphaAnimation(1, 0.7f);
			footerDimmingAnimation.setInterpolator(new LinearInterpolator());
			footerDimmingAnimation.setDuration(300);
			footerDimmingAnimation.setFillAfter(true);
			footerDimmingAnimation
					.setAnimationListener((Animation.AnimationListener) new SwingMobileAnimationListener());

			// setAnimation only attaches the animation; the set below starts it. Both footers
			// share the same Animation object.
			leftFooterWrapper.setAnimation(logoIntroAnimation);
			rightFooterWrapper.setAnimation(logoIntroAnimation);

			AnimationSet set = new AnimationSet(true);
			set.setInterpolator(new LinearInterpolator());

			set.addAnimation(logoIntroAnimation);

			set.start();
		}
		// Set even in modes where no footer control became visible, so viewDidAppear will not
		// replay the splash.
		firstScreenLoaded = true;

	}

	// SwingMobile form
	// ----------------

	private void initServerStringArgs(String sender) {
		// Only the string "1" means true; anything else, null included, gives false.
		boolean debugMode = "1".equals(sender);
		this.initServer(debugMode);
	}

	private void initServer(boolean init) {

		// Any previous server view is dropped, so every call builds a fresh SwingServerView with
		// this activity as listener.
		if (serverView != null) {
			serverView = null;
		}

		// Check checkpoint
		if (serverView == null) {
			// Instance with listener
			serverView = new SwingServerView(this);
			serverView.setListener(this);
		}

		// Setup DEBUG or not
		serverView.setAppliParameters(appliParameters);
		// The boolean from the caller decides how the view fills itself; callers pass true after a
		// failed validation and false for a first entry.
		serverView.fill(init);

		// Hide it, we need to do an animation
		serverView.hide(false, "");

		// Animation if swing logo is showing, hide it
		if (userLoginView != null && userLoginView.isHidden() == false) {
			// When the user login is visible it is hidden first. The "showSwingServer" tag makes
			// endAnimation show serverView when the hide reports back.
			userLoginView.hide(false, "showSwingServer");
		} else {
			showLogoByLighting();
			serverView.show(!hideAnimation);
		}
	}

	// User login form
	// ---------------

	private void initUserLogin() {
		// This is the first call that can enable the forms once the splash is done.
		setUIenabled(true);

		if (loadingView != null) {
			loadingView.hide(true);
		}

		// Check checkpoint
		if (userLoginView != null) {
			// The login view is rebuilt every time so it reflects the current appliParameters.
			userLoginView = null;
		}

		if (userLoginView == null) {
			// Instance with listener
			userLoginView = new SwingUserLoginView(this, appliParameters);
			userLoginView.setListener(this);
		}

		// Setup DEBUG or not
		if (userLoginView != null && currentApplication != null) {
			// The application name is filled and the view hidden only when an application exists;
			// otherwise the new view is shown as built.
			userLoginView.fillWithApplicationName(currentApplication.applicationName());

			// Hide it, we need to do an animation
			userLoginView.hide(false, "");
		}

		// Animation if swing logo is showing, hide it
		if (serverView != null && serverView.isHidden() == false) {
			// A visible server form is hidden first, and the "showUserLogin" tag makes
			// endAnimation show the login afterwards. Otherwise the login is shown at once.
			serverView.hide(true, "showUserLogin");
		} else {
			userLoginView.show(!hideAnimation);
		}

		this.showLogoByLighting();
	}

	// Account login form
	// ------------------
	private void initAccountLogin() {
		// Check checkpoint
		if (accountLoginView == null) {
			// Instance with listener
			accountLoginView = new SwingAccountLoginView(this, appliParameters);
			// The listener is set only on creation, since the instance is reused afterwards.
			accountLoginView.setListener(this);
		}

		// Setup DEBUG or not
		accountLoginView.fill();

		// We need to do an animation
		accountLoginView.show(!hideAnimation);

		// The account form is shown directly, without waiting for other forms to hide.
		this.showLogoByLighting();
	}

	private void showLogoByLighting() {
		// The fade runs only while the logo is not visible. VISIBLE is set only when the fade
		// ends, so a call during the 300 ms fade starts it again.
		if (swingLogo != null && swingLogo.getVisibility() != View.VISIBLE) {

			AlphaAnimation anim = new AlphaAnimation(0f, 1); // fade in
			anim.setDuration(300);
			anim.setInterpolator(new LinearInterpolator());
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					swingLogo.setVisibility(View.VISIBLE);
				}
			});

			swingLogo.startAnimation(anim);

		}
	}

	private void hideLogoByDimming() {
		// Needs swingLogo to exist, so initView must have run. INVISIBLE is set only at the end of
		// the 300 ms fade.
		if (swingLogo.getVisibility() == View.VISIBLE) {

			AlphaAnimation anim = new AlphaAnimation(1, 0f); // fade out
			anim.setDuration(300);
			anim.setInterpolator(new LinearInterpolator());
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					swingLogo.setVisibility(View.INVISIBLE);
				}
			});

			swingLogo.startAnimation(anim);

		}
	}

	// Business methods
	// ----------------

	// SWing logic method : Step 1
	private void applicationInit() {

		// Check if no application
		if (currentApplication == null) {

			// Save an application as default in Application list
			SwingApplicationList list = new SwingApplicationList(this);
			// The default application gets the configured company code when LAUNCH_MODE is above
			// 0, and no company code in mode 0.
			String companyCode = LAUNCH_MODE > 0 ? defaultCompanyCode : null;
			list.addApplicationWithCompanyCode(companyCode, SwingMobileApplication.getDefaultDeviceFormat(), null);
			// Saved before setCurrentApplication so that getStartupApplication, which reloads the
			// list from file, finds the new entry.
			list.saveToFile(this);

		}

		// Set last used application
		setCurrentApplication();
		// Cleared so validateUserLogin does not skip synchronization because of a tree loaded for
		// a previously selected application.
		userTreeLoaded = false;

		// Prepare application
		appliParameters = currentApplication.getApplicationParams();

		// Database file path of the current application
		this.databaseFilePath = swingFileHandle.getDocumentDir() + File.separator + currentApplication.getApplicationPath()
				+ File.separator + SWINGDATABASE_FILENAME;

		if (appliData != null) {
			appliData = null;
		}

		// Reset the selected language item
		if (selectedLanguageItem != null) {
			// Runs after appliParameters is assigned above, because setSelectedLanguageItem writes
			// into it.
			this.setSelectedLanguageItem(null);
		}

		if (applicationLanguageList != null) {
			applicationLanguageList = null;
		}

		// Besides reporting validity, checkDatabaseFile can mark the synchro step complete or copy
		// the demo database. It reads appliParameters and databaseFilePath, so it must come after
		// both are set.
		boolean databaseExists = checkDatabaseFile();

		// A valid database is first opened and closed on a background thread, and then step 2 runs
		// with true. Otherwise step 2 runs immediately with false.
		if (databaseExists) {
			// Open database async
			new OpenDatabaseTask().execute(true);

		} else {
			// Go to step 2
			applicationInitAfterOpenDatabaseAsync(false);
		}
	}

	private void applicationInitAfterOpenDatabaseAsync(boolean databaseExists) {
		// Checkpoint

		if (appliParameters != null) {
			boolean wasAnonymousProcessCompleted = false;

			// Above mode 2 the anonymous account must be recorded as completed ("1"). Other modes
			// only need a valid local database.
			if (LAUNCH_MODE > 2) {
				wasAnonymousProcessCompleted = "1".equals(appliParameters
						.getParamWithCode("Main.AnonymousProcessCompleted"));
			}
			else {
				wasAnonymousProcessCompleted = databaseExists;
			}

			if (wasAnonymousProcessCompleted && appliParameters != null) {

				// Computed again now that appliParameters exist; the value from onCreate was
				// derived without them.
				platformType = SwingConvert.getDevicePlatformType(this, appliParameters);
				appliData = new SwingAppliData(appliParameters
						.getParamWithCode("Synchro.SyncUrl"), platformType,
						appliParameters, this, currentApplication);
				this.appliData.setDeviceToken(deviceToken, null);
				// The language module must be given the database before translateForm or any text
				// lookup reads translations from it.
				SwingLanguage.getInstance().setDatabase(appliData.getDatabase());
				Log.d("****",
						"applicationInitAfterOpenDatabaseAsync: DATABASE SET FOR LANGUAGE");

				// language list : list of all languages available within
				// application
				applicationLanguageList = SwingLanguageList.initLanguageList(this);

				// get user language code
				String dbUserName = appliParameters.getParamWithCode("Main.UserName");
				String codeLanguage = appliParameters.getParamWithCode("Main.UserLanguage");

				if (appliData.getDatabase().openDatabase()) {
					// An empty saved language is looked up in the database. Company code and user
					// name are bound to the two placeholders and matched with LIKE, and the first
					// row's codeLanguage is used. With no row, the code stays empty.
					if (codeLanguage.length() == 0) { // No saved language: read
														// it from the database
						StringBuilder query = new StringBuilder();
						if (SwingMobileApplication.swingV4) {
							query.append("SELECT l.codeLanguage");
							query.append("  FROM sw_sys_device AS u");
							query.append("  INNER JOIN sw_sys_company AS s ON s.company_ID = u.company_ID");
							query.append("  LEFT JOIN sw_sys_language AS l ON l.language_ID = u.language_ID");
							query.append("  WHERE s.companyCode LIKE ? AND u.name LIKE ? ");
						} else {
							query.append("SELECT l.codelangue AS codeLanguage");
							query.append(" FROM sw_sys_user AS u");
							query.append("  INNER JOIN sw_sys_societe AS s ON s.societe_ID = u.societe_ID");
							query.append("  LEFT JOIN sw_sys_langue AS l ON l.langue_ID = u.langue_ID");
							query.append("  WHERE s.codeSociete LIKE ? AND u.nom LIKE ? ");
						}

						SwingDataTable dataTable = appliData.getDatabase()
								.databaseQueryFactoryWithQuery(
										query.toString(),
										appliParameters.getParamWithCode("Main.CompanyCode"),
										appliParameters.getParamWithCode("Main.UserName"))
								.executeAdapterQuery();

						if (dataTable != null && dataTable.rows.size() > 0) {
							SwingDataRow codeLanguageRow = dataTable.rows.get(0);
							try {
								codeLanguage = codeLanguageRow
										.fieldValueAsStringByName("codeLanguage");
							} catch (Exception e) {
								Log.e("SwingMobile",
										"[main]{applicationInitAfterOpenDatabaseAsync}  invalid column index, unable to retreive language code");
								e.printStackTrace();
							}
						}

					}
					// The database is closed again once the language code has been read.
					appliData.getDatabase().closeDatabase();
				}
				// Null is stored when the code is not in applicationLanguageList.
				this.setSelectedLanguageItem(this.getLanguageItemWithCode(codeLanguage));

				translateForm();
				// In the launch modes above 0, a first load with an empty saved user name only
				// disables the UI and shows the loading view. Post defers the show until initView,
				// which runs at the end of this method, has built a new loadingView.
				if (LAUNCH_MODE > 0) {
					// Test if we need to login again.
					if (firstLoad && dbUserName != null && dbUserName.length() == 0) {
						this.setUIenabled(false);
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								loadingView.show(!hideAnimation);
							}
						});
					}
				} else {
					// Going here means that we want to use data from db
					if (firstLoad) {
						// In mode 0 a first load waits 1600 ms before showing the user login. This
						// runs after initView at the end of this method, so the form joins the new
						// view tree.
						Handler h = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								initUserLogin();
								updateLogoAndInputWrapperWithInputView(userLoginView);
							}
						};
						h.sendMessageDelayed(new Message(), 1600); // ms of
																	// delay
					} else {
						// Display db data
						initUserLogin();
						updateLogoAndInputWrapperWithInputView(userLoginView);
					}
				}
			} else {
				// No application or new copy of application or Synchro process
				// not completed. Also first entry in case 2.
				if (appliParameters != null) {

					// This branch covers a missing or unfinished local setup. It builds the data
					// layer without recomputing platformType.
					applicationLanguageList = SwingLanguageList.initLanguageList(this);
					appliData = new SwingAppliData(
							appliParameters.getParamWithCode("Synchro.SyncUrl"),
							platformType, appliParameters, this, currentApplication);
					SwingLanguage.getInstance().setDatabase(appliData.getDatabase());
					if (SwingConvert.stringToBoolean(appliParameters
							.getParamWithCode("Main.SynchroProcessCompleted"))) {
						// A stale completed flag is reset to "0" so validateUserLogin takes a
						// synchronizing path instead of trusting the local database.
						appliParameters.setParamWithCode("Main.SynchroProcessCompleted", "0");
					}

					// Use the device language if no language is selected
					if (selectedLanguageItem == null) {
						// The device language is uppercased before lookup; for example fr becomes
						// FR.
						Locale locale = Locale.getDefault();
						String language = locale.getLanguage();
						SwingLanguageItem langItem = this.getLanguageItemWithCode(language
								.toUpperCase());
						this.setSelectedLanguageItem(langItem);
					}

				}
				SwingMobileApplication aPref = (SwingMobileApplication) this.getApplicationContext();
				String codeLanguage = SwingMobileApplication
						.getStringParameter("FORCE_DEFAULT_LANGUAGE_CODE");
				// The forced default language applies only when neither a saved nor a device
				// language matched.
				if (selectedLanguageItem == null && codeLanguage != null && codeLanguage.length() > 0) {
					this.setSelectedLanguageItem(this.getLanguageItemWithCode(codeLanguage));
				}

				// Show language if set
				if (selectedLanguageItem != null) {
					// With a known language, the server or login step starts after 1600 ms.
					// Otherwise showLanguageSelection makes the next viewDidAppear, triggered by
					// the layout listener, open the language overlay.
					SwingLanguage.getInstance().setCodeLanguage(selectedLanguageItem.getCode());
					Handler h = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							initApplicationWithoutDb();
							viewDidAppear();
						}
					};
					h.sendMessageDelayed(new Message(), 1600); // ms of delay
				} else {
					// Show language popup window
					showLanguageSelection = true;
				}
			}

			if (applicationDidCancelWithReloadDb) {
				applicationDidCancelWithReloadDb = false;
				Handler h = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						viewDidAppear();
					}
				};
				// After a cancel with reload, the first screen is replayed 800 ms later on the
				// newly built view.
				h.sendMessageDelayed(new Message(), 800); // ms of delay
			}
			// All parameter changes made above are written in one update.
			appliParameters.updateFile();
		}
		// Both callers are on the UI thread, so runOnUiThread runs this immediately, before any
		// delayed message above fires. That is why those messages find the new views.
		// appliParameters must be non-null here.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Init the views and set language to view language chooser

				initView();
				setSelectedLanguageItem(getLanguageItemWithCode(appliParameters
						.getParamWithCode("Main.UserLanguage")));
			}
		});
	}

	private void initApplicationWithoutDb() {

		// Checkpoint : is swing company code already in database?.
		if (appliParameters != null) {
			String swingServerCompanyCode, USERNAME = null;
			swingServerCompanyCode = appliParameters
					.getParamWithCode("Main.CompanyCode");
			USERNAME = appliParameters.getParamWithCode("Main.UserName");

			// Above mode 0 the forms are not shown here; an empty user name only brings up the
			// loading view.
			if (LAUNCH_MODE > 0) {
				if (USERNAME != null && USERNAME.length() == 0) {
					this.setUIenabled(false);
					loadingView.show(!this.hideAnimation);
				}
			} else {
				// Test server step completed
				boolean isSwingServerStepCompleted = SwingConvert
						.stringToBoolean(appliParameters
								.getParamWithCode("Main.ServerProcessCompleted"));
				// Once the server check has passed, startup goes straight to the user login; on
				// first load it waits 800 ms.
				if (isSwingServerStepCompleted) {
					// Checkpoint
					if (firstLoad) {
						Handler h = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								initUserLogin();
								updateLogoAndInputWrapperWithInputView(userLoginView);
							}
						};
						h.sendMessageDelayed(new Message(), 800); // ms of 0.8
																	// seconde
					} else {

						// Display from saved code
						initUserLogin();
						updateLogoAndInputWrapperWithInputView(userLoginView);
					}
				} else {
					// No data, request from user
					if (swingServerCompanyCode != null && swingServerCompanyCode.length() > 0) {

						// Get company code set by user
						validateServerCompanyCode();
					} else {
						// Get company code from user
						if (firstLoad) {

							Handler h = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// "0" makes initServer fill the form with false, the same as
									// the non-first-load path.
									initServerStringArgs("0");
									updateLogoAndInputWrapperWithInputView(serverView);
								}
							};
							Message m = new Message();
							m.arg1 = 0;
							h.sendMessageDelayed(m, 800); // ms
						} else {
							// No need to automatically set it
							initServer(false);
							updateLogoAndInputWrapperWithInputView(serverView);
						}
					}
				}
			}
		}
		// Applies the current language to whichever form views exist at this point.
		translateForm();
	}

	private class OpenDatabaseTask extends AsyncTask<Boolean, String, String> {
		private boolean dbStatus;

		@Override
		protected String doInBackground(Boolean... arg0) {
			// The flag from execute is kept in a field so onPostExecute can pass it on to step 2.
			dbStatus = arg0[0];
			SwingDatabase openDatabase = new SwingDatabase(SwingMobileMainActivity.this,
					SWINGDATABASE_FILENAME, currentApplication);
			// The database is opened and closed off the UI thread. Nothing from this open is kept,
			// and step 2 runs whatever the outcome.
			openDatabase.openDatabase();
			openDatabase.closeDatabase();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			applicationInitAfterOpenDatabaseAsync(dbStatus);
		}
	}

	private void prepareServerValidation() {
		// The server form and logo are hidden and the loading view shown before validation starts;
		// the 800 ms delay lets those animations run.
		this.serverView.hide(true, "");
		this.hideLogoByDimming();
		this.setUIenabled(false);
		loadingView.show(!this.hideAnimation);
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				validateServerCompanyCode();
			}
		};
		h.sendMessageDelayed(new Message(), 800); // ms
	}

	// Swing Logic method : Step 2
	public void validateServerCompanyCode() {

		// Step 2 needs appliParameters set; both the company code and the stored URL come from it.
		String companyCode = appliParameters.getParamWithCode("Main.CompanyCode");
		String url = appliParameters.getParamWithCode("Synchro.SyncUrl");

		// Use the stored synchro url if there is one
		hideLogoByDimming();
		// A non-empty stored synchro URL skips the company-code lookup and goes straight to URL
		// validation.
		boolean companyCodeIsValid = url != null && url.length() != 0;

		if (companyCodeIsValid) {
			this.validateServerSynchroURL(null);
		} else {
			// A null company code is sent as an empty string; the background task uppercases it
			// again.
			new ValidateSwingServerCompanyCodeTask().execute(companyCode != null ? companyCode.toUpperCase() : "");
		}

	}

	private class ValidateSwingServerCompanyCodeTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... arg0) {
			// The array returned by the lookup is handed to onPostExecute, which reads the URL
			// from index 2 and the company name from index 1.
			String[] resultTab = SwingApplication.getApplicationSynchroUrlAttributesWithCompanyCode(
					arg0[0].toUpperCase(), SwingMobileMainActivity.this, null);
			return resultTab;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// An "error:" reply shows its text without the 6-character prefix; for example,
			// error:Unknown code displays Unknown code. Validation then falls back to the stored
			// URL.
			if (result.length >= 1 && result[0].startsWith("error:")) {
				SwingMessageBox.showInfoMessage(getResources().getString(R.string.swingmobile_app_name), result[0].substring(6),
						SwingMobileMainActivity.this);

				validateServerSynchroURL(null);
			} else {
				validateServerSynchroURL(result);
			}
		}

	}

	/**
	 * @param params
	 *            Set to null is you want to use url fom database.
	 */
	public void validateServerSynchroURL(String[] params) {

		// With fewer than 3 entries, or null, the stored URL is used.
		String urlSynchro = appliParameters.getParamWithCode("Synchro.SyncUrl");
		if (params != null && params.length >= 3) {
			urlSynchro = params[2];
		}

		if ((urlSynchro != null) && (urlSynchro.length() > 0)) {
			// Only a fresh server reply is saved, with its URL, company name and a timestamp,
			// before the URL is checked.
			if ((params != null) && (params.length >= 3)) {
				appliParameters.setParamWithCode("Synchro.SyncUrl", params[2]);
				appliParameters.setParamWithCode("Main.CompanyName", params[1]);
				appliParameters.setParamWithCode("SyncUrlLastUpdatedDate",
						SwingConvert.dateTimeToString(new Date()));
				appliParameters.updateFile();
			}

			// Check the synchro url by asking the server date time.
			new ValidateSwingServerDateTimeTask().execute(urlSynchro);
		} else {
			// Without any URL, the loading view goes away and the server form comes back, filled
			// with true.
			this.setUIenabled(true);
			loadingView.hide(!this.hideAnimation);
			this.initServer(true);
			updateLogoAndInputWrapperWithInputView(serverView);

		}
	}

	private class ValidateSwingServerDateTimeTask extends AsyncTask<String, Void, String> {

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it on
		 * the UI thread.
		 */
		private SwingError synchroError;

		@Override
		protected String doInBackground(String... arg0) {
			StringBuilder serverDateTime;
			SwingSynchroProxy swingProxy;

			// Instanciate class to call server
			swingProxy = new SwingSynchroProxy(arg0[0], SwingMobileMainActivity.this);

			// Trace what server return if error present
			synchroError = new SwingError();
			serverDateTime = swingProxy.getServerDateTime(synchroError);

			// A null reply becomes an empty string, so the caller never receives null.
			return serverDateTime != null ? serverDateTime.toString() : "";
		}

		@Override
		protected void onPostExecute(String result) {
			validateServerGetDateTime(result, synchroError);
		}
	}

	public void validateServerGetDateTime(String returnValue, SwingError synchroError) {
		// Valid means no error recorded in synchroError and no "error:" prefix on the reply.
		boolean urlValide = returnValue != null && synchroError.getError() == null
				&& !returnValue.startsWith("error:");

		if (urlValide) {
			// The persisted flag lets the next startup skip the server step (see
			// initApplicationWithoutDb).
			appliParameters.setParamWithCode("Main.ServerProcessCompleted", "1");
			appliParameters.updateFile();

			this.initUserLogin();
			this.updateLogoAndInputWrapperWithInputView(userLoginView);
		} else {
			Log.e("SwingMobile", "[main]{validateServerGetDateTime} Connexion to swing server failed");

			String alertTitle = SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgErrorWebservice",
					SwingLanguageKeys.App_mgWebserviceError);

			// Inform user via alert with OK button
			SwingMessageBox.showInfoMessage(alertTitle, this);

			// Setup UI to permit new error entry
			this.setUIenabled(true);
			loadingView.hide(!this.hideAnimation);
			// After the alert the server form is rebuilt with true so the user can enter the code
			// again.
			this.initServer(true);
			this.updateLogoAndInputWrapperWithInputView(serverView);

		}
	}

	@Override
	public void btLoginDidClick() {
		this.initAccountLogin();
	}

	@Override
	public void userLoginDidFinish() {

		// Disabling the forms prevents a second submission while step 3 runs.
		this.setUIenabled(false);

		// Go to step 3 - Validate Swing login
		validateUserLogin();

	}

	private class ValidateUserLoginWithoutDbTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// A new synchro engine is built from the stored URL before logging in. The Boolean
			// result is not used; onPostExecute checks the session id instead.
			appliData.setNewSyncEngine(appliParameters.getParamWithCode("Synchro.SyncUrl"));
			return appliData.getSynchro().loginUser();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			validateUserLoginWithoutDb();
			setUIenabled(true);
		}

	}

	private void validateUserLogin() {

		// Create data layer instance
		if (appliData == null) {
			platformType = SwingConvert.getDevicePlatformType(this, appliParameters);
			appliData = new SwingAppliData(appliParameters
					.getParamWithCode("Synchro.SyncUrl"), platformType,
					appliParameters, this, currentApplication);
			appliData.setDeviceToken(deviceToken, null);

		}

		// The stored company code, user name and password become the credentials for both local
		// and server authentication.
		appliData.getBaseUserData().setUserDataWithCompanyCode(
				appliParameters.getParamWithCode("Main.CompanyCode"),
				appliParameters.getParamWithCode("Main.UserName"),
				appliParameters.getParamWithCode("Main.UserPassword"));

		boolean synchronizeProcessCompleted = SwingConvert
				.stringToBoolean(appliParameters
						.getParamWithCode("Main.SynchroProcessCompleted"));

		hideLogoByDimming();
		// Three paths. A completed synchro or an already loaded tree authenticates locally; launch
		// modes above 2 log in and synchronize through the synchro UI; other modes log in to the
		// server and then create a new database.
		if (synchronizeProcessCompleted == true || userTreeLoaded == true) {

			// Go to step 3.1 - Already have an authenticated database
			this.validateUserLoginWithDb();

		} else if (LAUNCH_MODE > 2) {

			// Go to step 3.2 - Go to step with db
			// Start Synchro engine and synchronize ASYNC. When it finish it
			// will call the next method
			this.initSynchroUI();

			// Do the reconnexion to synchro engine.
			new ValidateUserLoginTask().execute();

		} else {
			new ValidateUserLoginWithoutDbTask().execute();
		}
	}

	private class ValidateUserLoginTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Logs in on a background thread; onPostExecute receives whether the login succeeded.
			return appliData.getSynchro().loginUser();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {

				// After a successful login, and 800 ms later, the database variable
				// mobileSynchroUpdateDb is read as an integer and passed to synchronize, and the
				// session is then logged out.
				Handler h = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						StringBuilder query = new StringBuilder();
						query.append("SELECT valeurVariable FROM sw_data_variable WHERE codevariable = 'mobileSynchroUpdateDb'");

						int valeurVariable = SwingConvert.stringToInteger(appliData.getDatabase()
								.executeScalarQueryWithString(query.toString()));
						appliData.getSynchro().synchronize(valeurVariable);

						// Logout.
						appliData.getSynchro().logoutUser();
					}
				};
				h.sendMessageDelayed(new Message(), 800); // ms

				setUIenabled(true);
			} else {
				// As in the other launch modes the reason is shown, and the account login that
				// initSynchroUI hid comes back for another try.
				appliData.getSynchro().synchroViewClose();
				validateUserLoginWithoutDb();
				setUIenabled(true);
				initAccountLogin();
				updateLogoAndInputWrapperWithInputView(accountLoginView);
			}
		}
	}

	public void validateUserLoginWithDb() {

		// Open the database if needed
		if (!appliData.getDatabase().isOpen() && !appliData.getDatabase().openDatabase()) {
			String alertMessage = SwingLanguage.getInstance().getTextWithKey(
					"SwingMobileViewController_mgErrorDbOpen", SwingLanguageKeys.App_ErrorOpenDB);
			SwingMessageBox.showInfoMessage(alertMessage, this);
		}

		if (appliData.getDatabase().isOpen()) {
			// Local authentication against the opened database decides between loading the user's
			// structure and an error alert.
			if (appliData.getBaseUserData().authenticateUserWithDatabase(appliData.getDatabase())) {
				if (selectedLanguageItem != null) {
					// The chosen language is attached to the user data before the structure and
					// tree are loaded.
					appliData.getBaseUserData().setCodeLanguage(selectedLanguageItem.getCode());
				}

				// Load the user structure
				appliData.getStructureCom().loadDataWithStructurecom_ID(appliData.getBaseUserData().getBaseUserTreeId());
				appliData.getStructureCom().loadDataWithRepresentant_ID(appliData.getBaseUserData().getBaseUserId());

				// Without animation the tree loads at once. Otherwise the login form is hidden,
				// the loading view shown, and the load starts 800 ms later.
				if (hideAnimation) {
					new LoadTreeForUserTask().execute();
				} else {
					// Hide login view and show loading before loading the tree
					if (userLoginView != null && userLoginView.isHidden() == false) {
						hideLogoByDimming();
						userLoginView.hide(true, "");
					}
					this.setUIenabled(false);
					loadingView.show(true);

					Handler h = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							new LoadTreeForUserTask().execute();
						}
					};
					h.sendMessageDelayed(new Message(), 800); // ms
				}
			} else {
				String alertMessage = SwingLanguage.getInstance().getTextWithKey(
						"SwingMobileViewController_mgErrorAuthentication", SwingLanguageKeys.App_ErrorLogin);
				SwingMessageBox.showInfoMessage(alertMessage, this);
				// Re-enabled so the user can correct the credentials.
				this.setUIenabled(true);
			}
		}
	}

	public void validateUserLoginWithoutDb() {

		// A null session id means no answer from the server.
		if (appliData.getSynchro().getSessionId() == null) {
			// Show error is not recognised from the server
			String alertMessage = SwingLanguage.getInstance().getTextWithKey(
					"SwingMobileViewController_mgErrorServerConnection");
			SwingMessageBox.showInfoMessage(alertMessage, this);
		} else if (appliData.getSynchro().getSessionId().startsWith("error:") == false) {

			// Validation successfull, hide login views
			if (userLoginView != null && userLoginView.isHidden() == false) {
				userLoginView.hide(!this.hideAnimation, "");
			}

			// After a valid session the login form is hidden, and 800 ms later createNewDatabase
			// starts the synchro UI.
			Handler h = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					createNewDatabase();
				}
			};
			h.sendMessageDelayed(new Message(), 800); // ms

		} else {
			String alertMessage;
			// Each known error code maps to its own translated message. Any other "error:" value
			// shows no message.
			if (appliData.getSynchro().getSessionId().equals("error:Auth")) {
				alertMessage = SwingLanguage.getInstance().getTextWithKey(
						"SwingMobileViewController_mgErrorServerAuthentication");

				SwingMessageBox.showInfoMessage(alertMessage, this);
			} else if (appliData.getSynchro().getSessionId().equals("error:IdMobile")) {
				alertMessage = SwingLanguage.getInstance().getTextWithKey(
						"SwingMobileViewController_mgErrorIdMobile");

				SwingMessageBox.showInfoMessage(alertMessage, this);
			} else if (appliData.getSynchro().getSessionId().equals("error:IsMobile")) {
				alertMessage = SwingLanguage.getInstance().getTextWithKey(
						"SwingMobileViewController_mgErrorUserMobile");

				SwingMessageBox.showInfoMessage(alertMessage, this);
			} else if (appliData.getSynchro().getSessionId().equals("error:Session")) {
				alertMessage = SwingLanguage.getInstance().getTextWithKey(
						"SwingMobileViewController_mgErrorSession");

				SwingMessageBox.showInfoMessage(alertMessage, this);
			} else if (appliData.getSynchro().getSessionId().equals("error:Licence")) {
				alertMessage = SwingLanguage.getInstance().getTextWithKey(
						"SwingMobileViewController_mgErrorLicence");

				SwingMessageBox.showInfoMessage(alertMessage, this);
			} else if (appliData.getSynchro().getSessionId().equals("error:Db")) {
				alertMessage = SwingLanguage.getInstance().getTextWithKey(
						"SwingMobileViewController_mgErrorDbConnection");
				SwingMessageBox.showInfoMessage(alertMessage, this);
			}

			else if (appliData.getSynchro().getSessionId().equals("error:ConfigFile")) {
				alertMessage = SwingLanguage.getInstance().getTextWithKey(
						"SwingMobileViewController_mgErrorConfig");
				SwingMessageBox.showInfoMessage(alertMessage, this);

			}
		}
	}

	private class LoadTreeForUserTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// Make sure the database is open
			if (appliData != null && appliData.getDatabase() != null && !appliData.getDatabase().isOpen()) {
				appliData.getDatabase().openDatabase();
			}

			// userTreeLoaded becomes true only when a non-empty activated tree code is found and
			// the tree loads. It is written here on the background thread and read in
			// onPostExecute.
			String treeCode = appliData.getShell().searchActivatedTreeForUser();
			if (treeCode != null && treeCode.length() > 0
					&& appliData.getShell().loadTreeWithCode(treeCode, SwingMobileMainActivity.this)) {
				userTreeLoaded = true;
				appliData.setCodeFormarbo(treeCode);
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			loadTreeForUserDidFinish();
		}
	}

	private void loadTreeForUserDidFinish() {
		// Runs before the branch, so it happens whether or not the tree loaded.
		CrashlyticsCustomKeysManager.loadCustomKeysWithCurrentApplication(this, currentApplication);

		if (userTreeLoaded) {
			Intent mobileIntent = new Intent(this, SwingShellMainView.class);

			// Get common workspace
			Rect rect = new Rect();
			Window window = getWindow();
			// The top of the visible display frame, below the system decoration, is stored in
			// SwingDeviceInfo.NAVIGATION_BAR_HEIGHT.
			window.getDecorView().getWindowVisibleDisplayFrame(rect);

			SwingDeviceInfo.NAVIGATION_BAR_HEIGHT = rect.top;

			// Start shell with intent
			mobileIntent.putExtra("rootPackageName", this.getBaseContext().getPackageName());
			// The shell is started for a result; onActivityResult then finishes this activity
			// whatever the shell returns.
			this.startActivityForResult(mobileIntent, LOAD_TREE_SUCCESS);

			Intent intent = new Intent("");
			intent.putExtra(SWINGMOBILE_INTENT_WAS_DESTROYED, true);
			// The result is set while this activity is still open and carries the
			// SWINGMOBILE_INTENT_WAS_DESTROYED flag.
			setResult(Activity.RESULT_OK, intent);

		} else {
			// Failed load tree for user
			String alertTitle = "SwingMobile";
			String alertMessage = SwingLanguage.getInstance().getTextWithKey(
					"SwingMobileViewController_mgErrorArboLoad", SwingLanguageKeys.App_mgNoTreeToLoad);

			SwingMessageBox.showInfoMessage(alertMessage, alertTitle, this);
		}
	}

	@Override
	public void accountCreationDidFinish() {
		// A finished account creation follows the same path as a finished account login.
		this.accountLoginDidFinish();

	}

	@Override
	public void btCreateAccountDidClick() {

	}

	@Override
	public void accountLoginDidFinish() {
		// Above mode 2 the representative id from the parameters is written to the local user row
		// before the login is validated.
		if (this.LAUNCH_MODE > 2) {
			this.updateDbUser(true);
		}
		validateUserLogin();
	}

	private void validateAnonymousPublicLogin() {

		// Modes 1 and 3 validate immediately. Modes 2 and 4 validate only once synchronization is
		// complete, and otherwise ask for the account login after 800 ms.
		if (LAUNCH_MODE == 1 || LAUNCH_MODE == 3) {
			validateUserLogin();
		} else if (LAUNCH_MODE == 2 || LAUNCH_MODE == 4) {
			// Test synchro step completed
			boolean isSynchronizeStepCompleted = SwingConvert
					.stringToBoolean(appliParameters
							.getParamWithCode("Main.SynchroProcessCompleted"));

			if (isSynchronizeStepCompleted == false) {
				// Ask for the account login
				this.setUIenabled(true);

				loadingView.hide(true);
				Handler h = new Handler() {
					@Override
					public void handleMessage(Message msg) {

						initAccountLogin();
						updateLogoAndInputWrapperWithInputView(accountLoginView);
					}
				};
				h.sendMessageDelayed(new Message(), 800); // ms
			} else {
				// Display from db
				validateUserLogin();
			}
		}
	}

	// Swing Logic method : Helper

	private boolean createNewUserWithSyncProxy(SwingSynchroProxy swingProxy) {

		// Prepare method param
		StringBuffer params;
		SwingError synchroError;

		params = new StringBuffer();
		params.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		params.append("<root userAccountMode=\"userCreation\">");
		params.append("<sw_sys_user>");

		// The device id serves as both user name and password of the new account.
		params.append("<param code=\"userName\" value=\"" + deviceID + "\"/>");
		params.append("<param code=\"password\" value=\"" + deviceID + "\"/>");

		// Without a selected language the account is created with EN.
		params.append("<param code=\"languageCode\" value=\"" + (selectedLanguageItem != null ? selectedLanguageItem.getCode() : "EN")
				+ "\"/>");

		// Above mode 2 the local database's existing user id is sent as masterUser_ID when one is
		// found.
		if (LAUNCH_MODE > 2){
			// for LAUNCH_MODE 1 and 2,we proceed only on the first launch of the application. 
			// For that  reason, we don't care of existing id's.
			if (appliData.getDatabase().openDatabase()) {

				StringBuilder query = new StringBuilder();
				if (SwingMobileApplication.swingV4){
					query.append("SELECT device_ID FROM sw_sys_device");
				}
				else{
					query.append("SELECT user_ID AS device_ID FROM sw_sys_user");
				}
				String anonymousUserID = appliData.getDatabase().executeScalarQueryWithString(query.toString());
				if (anonymousUserID != null) {
	
					params.append("<param code=\"masterUser_ID\" value=\"" + anonymousUserID + "\">");
				}
			}
		}
		params.append("</sw_sys_user>");
		params.append("</root>");

		// Escape the markup before sending it
		StringBuffer partlyEscapedParams = new StringBuffer(params.toString().replace("<", "&lt;"));
		StringBuffer escapedParams = new StringBuffer(partlyEscapedParams.toString().replace(">", "&gt;"));

		// Instanciate class to call server
		synchroError = new SwingError();

		// Execute query
		String synchroresult = swingProxy.manageUserAccount(
				defaultCompanyCode,
				"ACCOUNT_MANAGEMENT_KEY_PLACEHOLDER", escapedParams.toString(),
				synchroError);

		// Return
		if (synchroresult != null && synchroError.getError() == null && !(synchroresult.startsWith("error:"))) {
			appliParameters.setParamWithCode("Main.User_ID", synchroresult);
			appliParameters.setParamWithCode("Main.UserName", deviceID);
			appliParameters.setParamWithCode("Main.UserPassword", deviceID);
			appliParameters.updateFile();
			return true;
		} else {
			// Show alert
			String alertTitle = "SwingMobile";
			String alertMessage = SwingLanguage.getInstance().getTextWithKey(
					"SwingMobileViewController_mgErrorCreateNewUser", SwingLanguageKeys.App_ErrorCreateNewUser);

			SwingMessageBox.showInfoMessage(alertTitle, alertMessage, this);
			return false;
		}

	}

	// Update Bdd user with appliParameters datas
	private void updateDbUser(boolean isLocalRepresentative) {
		if (appliData.getDatabase().openDatabase()) {

			// languageID starts as "0" but both branches below replace it with the query result.
			// selectedLanguageItem must be non-null here.
			String userID, userREP, userName, userPassword, languageID = "0";
			userID = appliParameters.getParamWithCode("Main.User_ID");
			userREP = appliParameters.getParamWithCode("Main.Representant_ID");
			userName = appliParameters.getParamWithCode("Main.UserName");
			userPassword = appliParameters.getParamWithCode("Main.UserPassword");

			StringBuilder query = new StringBuilder();// requete SQL
			if (SwingMobileApplication.swingV4) {
				query.append("SELECT language_ID FROM sw_sys_language");
				query.append(" WHERE codeLanguage = '");
				query.append(this.selectedLanguageItem.getCode());
				query.append("'");
				languageID = appliData.getDatabase().executeScalarQueryWithString(query.toString());
			} else {
				query.append("SELECT langue_ID AS language_ID FROM sw_sys_langue");
				query.append(" WHERE codeLangue = '");
				query.append(this.selectedLanguageItem.getCode());
				query.append("'");
				languageID = appliData.getDatabase().executeScalarQueryWithString(query.toString());

			}

			StringBuilder queryString = new StringBuilder();// requete SQL
			if (SwingMobileApplication.swingV4) {
				queryString.append("UPDATE sw_sys_device ");
				// The representative case writes only Main.Representant_ID into the representative
				// column. The other case writes user id, name, MD5 of the password and language
				// id.
				if (isLocalRepresentative) {
					queryString.append("SET baseUser_ID = ?");
				} else {
					queryString.append("SET device_ID = ?, name = ?, password = ?, language_ID = ?");
				}
			} else {
				queryString.append("UPDATE sw_sys_user ");
				if (isLocalRepresentative) {
					queryString.append("SET representant_ID = ?");
				} else {
					queryString.append("SET user_ID = ?, nom = ?, passwd = ?, langue_ID = ?");
				}
			}

			// Execute records
			boolean result;
			if (isLocalRepresentative) {
				result = appliData.getDatabase().databaseQueryFactoryWithQuery(queryString.toString(),
						userREP).executeNonQuery();
			} else {

				result = appliData.getDatabase().databaseQueryFactoryWithQuery(
						queryString.toString(), userID, userName,
						SwingConvert.stringToMD5HashString(userPassword), languageID).executeNonQuery();
			}

			// The parameter file is updated only when the statement succeeds. A full user update
			// also marks the anonymous process complete, which step 2 checks above mode 2.
			if (result) {
				if (isLocalRepresentative == false) {
					appliParameters.setParamWithCode("Main.AnonymousProcessCompleted", "1");
				}

				// Update appli parameter file
				appliParameters.updateFile();
			}
		}
	}

	// SwingApplicationWrapper delegate
	// --------------------------------

	@Override
	public void applicationDidSelect(boolean isNewApplication) {

		// Hide other view
		this.hideLogoByDimming();
		// Visible forms are hidden before applicationInit rebuilds the screen for the newly
		// selected application.
		if (userLoginView != null && userLoginView.isHidden() == false) {
			userLoginView.hide(true, "");
		}

		if (serverView != null && serverView.isHidden() == false) {
			serverView.hide(true, "");
		}

		// Recall main lifecyle.
		applicationInit();
	}

	@Override
	public void applicationDidCancelWithReloadDb(boolean shouldReloadDB) {

		// Logic
		SwingApplication initialApplication = this.getStartupApplication();

		// Parameters are reloaded from file before comparing, since the application view may have
		// changed them.
		appliParameters.refresh();

		// Returns with nothing changed when a startup application exists, no reload was asked, and
		// the company code matches the startup application's.
		if ((initialApplication != null && shouldReloadDB == false && appliParameters.getParamWithCode(
				"Main.CompanyCode").equals(
				initialApplication.getApplicationParams().getParamWithCode(
						"Main.CompanyCode")))) {
			return;
		}
		this.hideLogoByDimming();
		currentApplication = null;
		currentApplication = initialApplication;

		if (userLoginView != null && userLoginView.isHidden() == false) {
			userLoginView.hide(!this.hideAnimation, "");
		}

		if (serverView != null && serverView.isHidden() == false) {
			serverView.hide(!this.hideAnimation, "");
		}

		// Recall main lifecyle.
		this.applicationDidCancelWithReloadDb = true;
		this.applicationInit();
	}

	// Synchro engine delegate
	// --------------------------------
	private boolean userTreeLoaded;

	private void initSynchroUI() {
		// Hide the swing logo and all other animation
		this.hideLogoByDimming();

		// Every form and the loading view are hidden before the synchro engine's own view is
		// activated.
		if (loadingView != null && loadingView.isShown()) {
			loadingView.hide(true);
		}

		if (userLoginView != null && userLoginView.isHidden() == false) {
			userLoginView.hide(true, "");
		}

		if (accountLoginView != null && accountLoginView.isHidden() == false) {
			accountLoginView.hide(true, "");
		}

		if (serverView != null && serverView.isHidden() == false) {
			serverView.hide(true, "");
		}

		// Show activity
		this.appliData.getSynchro().setListener(this);
		this.appliData.getSynchro().synchroViewActivate();
	}

	@Override
	public void executeQueryAsyncDidFinish(SwingDataTable dataTable) {

	}

	private SwingApplication getStartupApplication() {
		SwingApplication currentAppli = null;

		// Take the first application of the list
		SwingApplicationList appliList = new SwingApplicationList(this);

		// An empty list leaves the result null; callers handle a null application.
		if (appliList.count() > 0) {
			currentAppli = appliList.getApplicationWithIndex(0);
		}

		SwingMobileApplication applicationForDebug = ((SwingMobileApplication) this.getApplicationContext());
		SwingDebug debug = SwingMobileApplication.getDebug();
		// The debug logger is pointed at the same application, or null.
		debug.setApplication(currentAppli);
		return currentAppli;
	}

	private void setCurrentApplication() {
		currentApplication = null;
		currentApplication = this.getStartupApplication();

		// An empty string is stored when there is no application.
		mainConfigResource.setDataForKey("Main.LastApplicationExecuted",
				currentApplication != null ? currentApplication.getApplicationId() : "");
		mainConfigResource.updateFile();
	}

	// Swing Data delegate
	// --------------------------------

	private boolean checkDatabaseFile() {
		// Existence is checked at databaseFilePath, while SwingDatabase below is given the file
		// name and the current application.
		File databaseFile = new File(databaseFilePath);
		boolean hasDb = databaseFile.exists();
		boolean isValid = false;

		if (hasDb) {
			SwingDatabase database = new SwingDatabase(this, SWINGDATABASE_FILENAME,
					currentApplication);

			// A database with its dirty flag set is reported and treated as invalid.
			if (database.dirtyFlagIsOn()) {
				SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey(
						"SwingMobileViewController_mgErrorDb", SwingLanguageKeys.App_ErrorOpenDB), this);
			} else {

				boolean isSynchronizeStepCompleted = SwingConvert.stringToBoolean(appliParameters.getParamWithCode("Main.SynchroProcessCompleted"));

				// A clean existing database is taken as fully synchronized, and the flag is
				// persisted if it was not already set.
				if (isSynchronizeStepCompleted == false) {
					appliParameters.setParamWithCode("Main.SynchroProcessCompleted", "1");
					appliParameters.updateFile();
				}

				isValid = true;
			}
		} else {
			// Above mode 2 a missing database is copied from the assets as a demo database; the
			// copy result decides validity. Lower modes return false.
			if (LAUNCH_MODE > 2) {
				// Copy the demo database from the assets
				boolean result = SwingFile.fileCopyFromAssets(SWINGDATABASE_FILENAME, databaseFilePath, this);
				isValid = result;
				if (result == false) {
					SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey(
							"SwingMobileViewController_mgErrorDemoDb"), this);
				}
			}
		}
		return isValid;
	}

	private void createNewDatabase() {
		this.initSynchroUI();
		// The synchro UI is activated first so the asynchronous creation reports back through
		// createNewDatabaseDidFinish.
		this.appliData.getSynchro().createNewDatabaseAsync();
	}

	@Override
	public void createNewDatabaseDidFinish() {
		this.initSynchroUI();

		// Sync with default language
		this.appliData.getSynchro().synchronizeAsync(-1);

	}

	@SuppressWarnings("unused")
	@Override
	public void synchronizeAsyncDidFinish() {
		// Test internal validation and detect dirty database
		if (this.appliData.getDatabase().dirtyFlagIsOn()) {
			setUIenabled(true);
			this.applicationInit();
		}
		// Technically the database has been created with successfull sychro
		else {

			// Marked complete before reading the database, so the next login takes the local path.
			this.appliParameters.setParamWithCode("Main.SynchroProcessCompleted", "1");
			this.appliParameters.updateFile();

			if (appliData.getDatabase().openDatabase()) {
				// load language code from database
				String language = Locale.getDefault().getLanguage();
				StringBuilder query = new StringBuilder();
				String languageCode = language;
				if (SwingMobileApplication.swingV4) {
					query.append("SELECT l.codeLanguage FROM sw_sys_language AS l, sw_sys_device AS u WHERE l.language_ID = u.language_ID");
					languageCode = this.appliData.getDatabase().executeScalarQueryWithString(query.toString());
				} else {
					query.append("SELECT l.codeLangue AS codeLanguage FROM sw_sys_langue AS l, sw_sys_user AS u WHERE l.langue_ID = u.langue_ID");
					languageCode = this.appliData.getDatabase().executeScalarQueryWithString(query.toString());
				}
				if (languageCode != language.toUpperCase()) {
					languageCode = language.toUpperCase();
					this.setSelectedLanguageItem(this.getLanguageItemWithCode(languageCode.toUpperCase()));
				}

				// Fall back to english when no language is found
				languageCode = languageCode == null || languageCode.length() == 0 ? "EN" : languageCode;
				SwingLanguage.getInstance().clearAllLanguages();
				this.appliParameters.setParamWithCode("Main.UserLanguage", languageCode);
				this.appliParameters.updateFile();
				// The company name is filled from the database only when none was saved from the
				// server reply.
				if (this.appliParameters.getParamWithCode("Main.CompanyName").length() == 0) {
					String companyName = ";";
					query = new StringBuilder();
					if (SwingMobileApplication.swingV4) {
						query.append("SELECT s.name FROM sw_sys_company AS s, sw_sys_device AS u WHERE s.company_ID = u.company_ID");
						companyName = appliData.getDatabase().executeScalarQueryWithString(query.toString());
					} else {
						query.append("SELECT s.nom AS name FROM sw_sys_societe AS s, sw_sys_user AS u WHERE s.societe_ID = u.societe_ID");
						companyName = appliData.getDatabase().executeScalarQueryWithString(query.toString());
					}
					this.appliParameters.setParamWithCode("Main.CompanyName", companyName);
					this.appliParameters.updateFile();
				}

				appliData.setReloadShell(false);
				// Ends in local authentication and tree loading, the same path as a returning
				// user.
				this.validateUserLoginWithDb();
			} else {
				SwingMessageBox
						.showInfoMessage(SwingLanguage.getInstance().getTextWithKey(
								"SwingMobileViewController_mgErrorOpenDb"), this);
			}
		}
	}

	// Main form method
	// ----------------
	@Override
	public void languagePopupDimiss() {

	}

	private void btApplicationDidClick() {

		// Hide forms
		if (userLoginView != null) {
			// Forms are disabled so they cannot take input under the overlay.
			userLoginView.disableForm();
		}
		if (serverView != null) {
			serverView.disableForm();
		}

		// Be sure keyboard is hidden
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(topLevelWrapper.getWindowToken(), 0);

		// Init application view with and set background bitmap
		appView = new SwingApplicationView(this);
		appView.setListener(this);

		// The overlay is added before the snapshot below, while topLevelWrapper is still attached
		// and can be drawn. The snapshot becomes the content background, so the overlay appears
		// over a still image of the screen.
		addViewToContentView(appView);

		System.gc();

		// Draw the top level view into a bitmap used as background
		topLevelWrapper.setDrawingCacheEnabled(true);
		topLevelWrapper.buildDrawingCache();
		Bitmap bm = Bitmap.createBitmap(topLevelWrapper.getDrawingCache());
		Drawable dr = new BitmapDrawable(getResources(), bm);

		setBackgroundToContentView(dr);

		// Remove view layer
		removeViewFromContentView(topLevelWrapper);

		// Clear bitmap
		topLevelWrapper.setDrawingCacheEnabled(false);
		appView.setDrawingCacheEnabled(false);

		// Start animating the form show
		appView.show(!this.hideAnimation);

	}

	@Override
	public void languageDidSelect(final SwingLanguageItem item) {
		if (item != null) {
			// The choice is stored at once; saving it and retranslating happen in the task.
			this.setSelectedLanguageItem(item);
			// Async task
			new LanguageDidSelectAsyncTask().execute(item.getCode());
		}
	}

	private class LanguageDidSelectAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String languageCode = params[0];
			boolean hasDatabaseObject = appliData != null;
			boolean hasDatabase = hasDatabaseObject && appliData.getDatabase() != null;
			boolean databaseIsOpen = hasDatabase && appliData.getDatabase().isOpen();
			// The language is saved to the parameters only when the data layer has an open
			// database containing the translation table of the active schema.
			boolean databaseIsValid = databaseIsOpen
					&& (SwingMobileApplication.swingV4 ? appliData.getDatabase().tableExists(
							"sw_data_conftranslation") : appliData.getDatabase().tableExists(
							"sw_data_formtraduction"));

			if (hasDatabaseObject && hasDatabase && databaseIsOpen && databaseIsValid) {
				SwingLanguage.getInstance().clearAllLanguages();
				SwingMobileMainActivity.this.appliParameters.setParamWithCode(
						"Main.UserLanguage", languageCode);
				SwingMobileMainActivity.this.appliParameters.updateFile();
			}
			// Reports whether a data layer existed, not whether the language was saved.
			return SwingConvert.booleanToString(hasDatabaseObject);
		}

		@Override
		protected void onPostExecute(String result) {
			// Without a data layer, the language is saved in MainConfig instead and any pending
			// startup step continues.
			if (!SwingConvert.stringToBoolean(result)) {
				postLanguageDidSelectAsyncTask(selectedLanguageItem.getCode());
			}
			translateForm();
		}
	}

	private void postLanguageDidSelectAsyncTask(String code) {
		// Save the selected language
		mainConfigResource.setDataForKey("Main.UserLanguage", code);
		mainConfigResource.updateFile();

		// Checkpoint of a pending loading of first screen
		if (this.showLanguageSelection) {
			if (!this.firstScreenLoaded) {
				this.showFirstScreen();
			}
			this.initApplicationWithoutDb();
			this.showLanguageSelection = false;
		}
		translateForm();
	}

	@Override
	public void languagePanelAnimationDidFinish() {

		// Release the language selection view
		languageSelectionView = null;

		// Restore the main view
		removeViewFromContentView(null);
		setBackgroundToContentView(null);
		// The top-level layout returns and the snapshot background is cleared.
		addViewToContentView(topLevelWrapper);

		// Reactivate the forms
		if (userLoginView != null) {
			userLoginView.enableForm();
		}
		if (serverView != null) {
			serverView.enableForm();
		}
	}

	private void translateForm() {

		// Each form that exists is translated; views not yet created are skipped.
		if (serverView != null)
			serverView.translateFormWithLanguage();
		if (loadingView != null)
			loadingView.translateFormWithLanguage();
		if (userLoginView != null)
			userLoginView.translateFormWithLanguage();
		if (accountLoginView != null)
			accountLoginView.translateFormWithLanguage();
	}

	// SwingLanguage delegate methods
	// ----------------
	public SwingLanguageItem getLanguageItemWithCode(String codeLanguage) {
		SwingLanguageItem languageItem = null;
		// Returns null while the list is null, for example between applicationInit and its
		// rebuild.
		if (applicationLanguageList != null) {
			languageItem = applicationLanguageList.getLanguageItemWithCode(codeLanguage);
		}

		return languageItem;
	}

	// Form animation delegate
	// ----------------

	@Override
	public void endAnimation(String animationName) {
		// Show the form requested at the end of the hide animation
		if ("showSwingServer".equals(animationName)) {
			serverView.show(true);
		} else if ("showUserLogin".equals(animationName)) {
			userLoginView.show(true);
		} else if ("showAccountLogin".equals(animationName)) {
			accountLoginView.show(true);
		}
	}

	@Override
	public void applicationViewAnimationDidFinish(boolean isHidden) {
		// Only the hide end restores the main layout; the show end is ignored.
		if (isHidden) {
			// Release the application view
			appView = null;

			// Restore the main view
			removeViewFromContentView(null);
			setBackgroundToContentView(null);
			addViewToContentView(topLevelWrapper);

			// Reactivate the forms
			if (userLoginView != null) {
				userLoginView.enableForm();
			}
			if (serverView != null) {
				serverView.enableForm();
			}
		}
	}

	// SwingServerView delegate
	// ----------------

	@Override
	public void serverViewDidFinish() {
		// Refresh the application status
		setCurrentApplication();
		prepareServerValidation();
	}

	@Override
	public void onBackPressed() {

		// Back closes the innermost layer first: the action sheet, then the application view, then
		// the language overlay. Only when none is shown does it finish the activity.
		if (appView != null && appView.isHidden() == false) {
			// Application view is shown

			// Hide action sheet first
			if (appView.isActionSheetHidden() == false) {
				appView.hideActionSheet();
			} else {
				appView.btBackDidClick();

				// Activate other forms
				if (userLoginView != null) {
					userLoginView.enableForm();
				}
				if (serverView != null) {
					serverView.enableForm();
				}

			}
		} else if (languageSelectionView != null && languageSelectionView.isHidden() == false) {
			// Language selection view is appearing
			languageSelectionView.hide(!this.hideAnimation);

			if (userLoginView != null) {
				userLoginView.enableForm();
			}
			if (serverView != null) {
				serverView.enableForm();
			}

		} else {
			// Close application
			finish();
		}
	}

	// Views button methods
	// --------------------

	private void btLanguageDidClick() {

		// Hide forms
		if (userLoginView != null) {
			userLoginView.disableForm();
		}

		if (serverView != null) {
			serverView.disableForm();
		}

		// Forms are disabled first, as with the application overlay.
		this.showLanguageSelectionView();
	}

	@Override
	public void onClick(View view) {

		// One click listener serves all footer views, so the view id picks the action.
		if (view.getId() == R.id.swingmobile_button_application) {
			this.btApplicationDidClick();
		} else if (view.getId() == R.id.swingmobile_button_language) {
			this.btLanguageDidClick();
		} else if (view.getId() == R.id.swingmobile_text_version) {

			// Show the full version number
			String version = "Version " + SwingDeviceInfo.getApplicationVersion(this);
			// The full version replaces the shortened one until the version text is rebuilt.
			applicationVersion.setText(version);
		}
	}

	private void showLanguageSelectionView() {

		// Create view and set listener
		languageSelectionView = new SwingLanguageView(applicationLanguageList, selectedLanguageItem, false, this);
		// Built with the current list and selection; a null list or selection is passed as is.
		languageSelectionView.setListener(this);

		// Be sure keyboard is hidden
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(topLevelWrapper.getWindowToken(), 0);

		// Add view to main layer
		addViewToContentView(languageSelectionView);

		// Draw the top level view into a bitmap used as background
		topLevelWrapper.setDrawingCacheEnabled(true);
		topLevelWrapper.buildDrawingCache();
		Bitmap bm = Bitmap.createBitmap(topLevelWrapper.getDrawingCache());
		Drawable dr = new BitmapDrawable(getResources(), bm);

		// Use bitmap to draw it in the view.
		setBackgroundToContentView(dr);

		// Remove view layer
		removeViewFromContentView(topLevelWrapper);

		// Clear bitmap
		topLevelWrapper.setDrawingCacheEnabled(false);
		languageSelectionView.setDrawingCacheEnabled(false);

		// Start animating the form show
		languageSelectionView.show(true);
	}

	private void setSelectedLanguageItem(SwingLanguageItem languageItem) {
		// Writes into appliParameters, so it needs them set; applicationInit assigns them before
		// its own call.
		this.selectedLanguageItem = languageItem;
		String languageCode = "FR";
		SwingLanguage.getInstance().setCodeLanguage(languageCode);
		appliParameters.setParamWithCode("Main.UserLanguage", languageCode);
	}

	// Method to animate state of IHM in splash screen
	// -----------------------------------------------
	private class SwingMobileAnimationListener implements Animation.AnimationListener {

		public SwingMobileAnimationListener() {
			super();
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// Only the first call ends the splash

			if (hasPerformedSplash == false) {
				hasPerformedSplash = true;
				setUIenabled(true);
				Handler h = new Handler();
				// After 300 ms the logo and right footer appear, and the left footer appears only
				// in launch mode 0.
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						boolean isApplicationSelectionShown = LAUNCH_MODE == 0;
						if (swingLogo != null) {
							swingLogo.setVisibility(View.VISIBLE);

							// Show launcher support only in no db mode
							if (isApplicationSelectionShown) {
								leftFooterWrapper.setVisibility(View.VISIBLE);
							}
							rightFooterWrapper.setVisibility(View.VISIBLE);
						}
					}

				}, 300);
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	private class SplashAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {

			// Pin the background image to the bottom right
			RelativeLayout.LayoutParams logoLayout = (RelativeLayout.LayoutParams) backgroundImage
					.getLayoutParams();
			// Once the slide ends, the image's layout rules pin it to the bottom-right corner of
			// the parent.
			logoLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			logoLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			backgroundImage.invalidate();

			// Footer
			// ------

			// Launcher
			Animation launcherLayerAddingAnimation = new AlphaAnimation(0, 1);
			launcherLayerAddingAnimation.setInterpolator(new LinearInterpolator());
			launcherLayerAddingAnimation.setDuration(300);
			launcherLayerAddingAnimation.setFillAfter(true);
			launcherLayerAddingAnimation
					.setAnimationListener((Animation.AnimationListener) new SwingMobileAnimationListener());

			// Language selector
			Animation languageLayerAddingAnimation = new AlphaAnimation(1, 0.5f);
			languageLayerAddingAnimation.setInterpolator(new LinearInterpolator());
			languageLayerAddingAnimation.setDuration(300);
			languageLayerAddingAnimation.setFillAfter(true);
			languageLayerAddingAnimation
					.setAnimationListener((Animation.AnimationListener) new SwingMobileAnimationListener());

			// Start them
			leftFooterWrapper.setAnimation(launcherLayerAddingAnimation);
			rightFooterWrapper.setAnimation(launcherLayerAddingAnimation);

			// Common
			AnimationSet set = new AnimationSet(true);
			set.setInterpolator(new LinearInterpolator());

			set.addAnimation(launcherLayerAddingAnimation);
			set.addAnimation(languageLayerAddingAnimation);
			set.start();

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	private void addViewToContentView(View view, RelativeLayout.LayoutParams layoutRule) {
	}

	private void addViewToContentView(View view) {

		// A view can have only one parent, and addView throws if it already has one, so it is
		// detached first.
		if (view.getParent() != null) {
			// Detach the view from its current parent first
			((ViewGroup) view.getParent()).removeView(view);
		}

		// android.R.id.content is the frame that holds what setContentView installed, so overlays
		// are added as its siblings.
		ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
		contentView.addView(view);
	}

	private void removeViewFromContentView(View view) {
		ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
		contentView.removeView(view);
	}

	private void setBackgroundToContentView(Drawable image) {
		View contentView = findViewById(android.R.id.content);
		// Null clears the snapshot background when an overlay closes.
		contentView.setBackgroundDrawable(image);
	}

	// Check if google play service exist
	// ----------------------------------

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		// Any result other than SUCCESS returns false; a dialog is shown only for errors the user
		// can resolve.
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				// 0 is the request code passed with the resolution dialog.
				googleAPI.getErrorDialog(this, result, 0).show();
			}
			return false;
		}
		return true;
	}

}
