package oblaVex.swingShell.forms.swingShellMainView;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.jakewharton.threetenabp.AndroidThreeTen;
import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobileengine.SwingMobileAutoStart;
import com.elratix.swingmobilelib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import telroRo.swingVideoPlayer.SwingVideoPlayerView;

import swingMain.classes.SwingActivity;
import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingAppliDataListener;

import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingGPS.SwingGPSStatusEnum;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingNavigationController.SwingNavigationControllerView;
import oblaVex.swingNavigationController.SwingNavigationControllerViewListener;
import oblaVex.swingNavigationController.SwingNavigationView;
import oblaVex.swingScript.SwingScriptFunctionProcessor;
import oblaVex.swingShell.forms.SwingShellInterfaceOrientationGuidanceView.SwingShellInterfaceOrientationGuidanceView;
import oblaVex.swingShell.forms.SwingShellWaitingMessage.SwingShellWaitingMessageView;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellListener;
import oblaVex.swingShell.forms.swingShellObj.SwingShellSendMail;
import oblaVex.swingShell.forms.swingShellObj.SwingShellSendSMS;
import oblaVex.swingShell.forms.swingShellToolsView.SwingShellToolboxItem;
import oblaVex.swingShell.forms.swingShellToolsView.SwingShellToolsFunction;
import oblaVex.swingShell.forms.swingShellToolsView.SwingShellToolsView;
import oblaVex.swingShell.forms.swingShellUserInteractionBlockingView.SwingShellUserInteractionBlockingView;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingShell.swingShellNode.SwingShellElementCollection;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingShell.swingShellScriptManager.SwingShellScriptManagerItemType;
import oblaVex.swingStudioPlayer.SwingStudioPlayerPopoverView;
import oblaVex.swingStudioPlayer.SwingStudioPlayerUserActionEnum;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConfigAlias;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.SwingDeviceOrientation;
import oblaVex.swingUtils.ui.message.SwingChangePasswordDialog;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Main activity of the shell. It owns the navigation controller, the toolbox, the waiting and
 * blocking views and the intent listeners, and it handles orientation, fixed-size windows, shell
 * reload and application exit.
 */
public class SwingShellMainView  extends SwingActivity 
								 implements SwingShellListener,
        									SwingNavigationControllerViewListener,
        									SwingAppliDataListener,
                                            SwingStudioPlayerPopoverListener {
	
    public static final int QUIT_SHELL = -1309991424;
    public static final int RELOAD_SHELL_AFTER_FINISH = 279816990;
    
    // Static values
    public static int SCREEN_DENSITY;

    // Forces the activity to keep a fixed size
    private boolean forceFixedSize = false;
    
    private SwingShellInterfaceOrientationGuidanceView interfaceOrientationGuidance;
    /**
     * Static, so the last computed frame size is shared with any later instance of this activity.
     */
    private static int frame_width;
    private static int frame_height;
    private boolean isLandscapeMode;
    private boolean isInterfaceOrientationLocked;
    private int navigationBarHeightInPortrait;
    private int navigationBarHeightInLandscape;
    private int currentNavigationBarHeight;
    private int tintColor;
    
    // Flag to check if the enter script of the main node was executed
    private boolean mainNodeEnterScriptWasExecuted;
    
    // Forced orientation
    private int requestedInterfaceOrientation;
    
    // Identifier for the form function and node to load at startup
    private String rootFormfunction_ID;
    private String rootFormnoeud_ID;
    private String rootPackageName;
    
    // Handler for uncaught exceptions
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
    private Thread.UncaughtExceptionHandler shellUncaughtExceptionHandler;
    
    // Debugger instance
    private SwingDebug debug;
    
    // Store info from intents
    private ArrayList<SwingShellIntentEventListener> stackIntentResult;
    
    // Basic views
    private SwingNavigationControllerView shellNavCtrl;
    private SwingShellSubView currentView;
    private SwingShellToolsView toolsView;
    private SwingShellUserInteractionBlockingView userInteractionBlockingView;
    private SwingShellWaitingMessageView waitingMessage;
    private SwingStudioPlayerPopoverView studioPlayerPopoverToolbox;
    
    // Check of the double tap back button to exit
    private long lastBackPressed;
    
    // Toolbox button flag
    private boolean isToolboxButtonHidden;
    
    // Others
    private int statusBarHeight; // Status bar height for compatible phones
    private FrameLayout wrapperView; // Wrapper view to implement OnWindowTouchListener
    private boolean barcodeScannerNfcActive; // Flag to show that barcodeScanner or nfc activity is active
    
    // Shell controllers
	private SwingAppliData appliData;
	
	// ========================================================================
	//                     ACTIVITY AND VIEW LIFE CYCLE
    // ========================================================================
	
	/**
	 * Called when the activity is first created.
	 */
    @Override
    public void onCreate(Bundle aSavedInstanceState) {
    	
    	super.onCreate(aSavedInstanceState);

    	// Deal with uncaught exceptions
    	defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        final Thread.UncaughtExceptionHandler previousHandler = defaultUncaughtExceptionHandler;
        final Context appContext = getApplicationContext();
        // The flag is written before the previous default handler runs, because that handler
        // normally ends the process. The finally block passes the exception on even if writing the
        // preference throws.
        shellUncaughtExceptionHandler = (t, e) -> {
          try {
            // commit() writes synchronously, so the flag is on disk before the process dies.
            // apply() would write asynchronously and could be lost.
            appContext.getSharedPreferences("MainSwingMobilePrefs", MODE_PRIVATE).edit().putBoolean("MustRelaunchFromFirstActivity", true).commit();
          } finally {
            previousHandler.uncaughtException(t, e);
          }
        };
        Thread.setDefaultUncaughtExceptionHandler(shellUncaughtExceptionHandler);
    	
    	// Reset current language
		SwingLanguage.getInstance().clearAllLanguages();

		// Init JSR310 time management
        AndroidThreeTen.init(this);
    	
        mainNodeEnterScriptWasExecuted = false;
        
        // Init application most internal states with parameters
        initApplicationState();
        
        if (appliData != null) {
        	
	        // Initialisation of application data. Adds references in the different classes.
	        appliData.getShell().setShellMainView(this);
	        appliData.setActivity(this);          
	        appliData.getSynchro().getSynchroEngine().setActivity(this);   
	        appliData.setListener(this);
	        
	        // Records that the layout was chosen by the user, and writes it to the parameters
	        // file.
	        appliData.getApplicationParams().setParamWithCode("Main.LayoutWasChosenByUser", "1");
	        appliData.getApplicationParams().updateFile();
	        
	        // Init SwingDebug
	        SwingMobileApplication application = (SwingMobileApplication) getApplicationContext();
	        // The debug instance is set only when appliData exists. Every later debug.addDebug
	        // call relies on it.
	        debug = SwingMobileApplication.getDebug();
    		debug.setApplicationData(appliData);
    		
    		// Compute the right ratio for the application
    		setAppRatio();
    		
    		// Compute the config.alias table
    		getConfigAliases();
        }
    	
    	// Compute the interface orientation
        requestedInterfaceOrientation = Integer.MIN_VALUE; 
        
        // Init frame dimensions
        initFrameDimension();

    	// Init fixed size activity related items
        initFixedSizeActivity();
        
    	// Application initialization
    	initInternal();
    	
    	// Load the views of the shell
		viewDidLoad();
		
		// Update color of status bar if Weavy
        if (appliData.getUITheme().isDesignWeavy() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds. Both need API 21.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            SwingMobileApplication.setWeavyColor(appliData.getUITheme().getParameterAsUIColor("NavigationBar", "BackColor.Gradient.FirstColor", "2F3B46"));
            window.setStatusBarColor(SwingMobileApplication.weavyColor);
        }
    }
    
    /**
     * Set the application ratio according to the screen size of the device
     */
    private void setAppRatio() {
        // Reset to 1 on every call. A stored ratio of 0 leaves the default of 1.
        SwingMobileApplication.DENSITY_RATIO = 1f;
        if (SwingMobileApplication.swingV4) {
            float screenDiagonal = (float) SwingDeviceInfo.getScreenDiagonalInch(this);
            float ratio = 0f;
            // Screens under 7 inches use the smartphone ratio variable, larger ones the tablet
            // ratio.
            if (screenDiagonal < 7.0) {
                ratio = SwingConvert.stringToFloat(appliData.getDbVariables().variableValueWithCode("mobileAndroidSmartphoneScreenRatio"));
            } else {
                ratio = SwingConvert.stringToFloat(appliData.getDbVariables().variableValueWithCode("mobileAndroidTabletScreenRatio"));
            }
            if (ratio != 0f)
                SwingMobileApplication.DENSITY_RATIO = ratio;

        }
    }
    
    private void getConfigAliases() {

        SwingMobileApplication.configAlias = new SwingConfigAlias();

        String query = "SELECT codeVariable AS code, valeurVariable AS value FROM sw_data_variable WHERE codeVariable LIKE ?";
        if (SwingMobileApplication.swingV4) {
            query = "SELECT codeBaseVariable AS code, value FROM sw_data_baseVariable WHERE codeBasevariable LIKE ?";
        }
        SwingDatabaseQuery dbQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(query, "config.alias.%");

        // Assign the values of config aliases
        while (dbQuery.fetchQuery()) {

            String code = dbQuery.fieldValueAsStringByName("code");
            String value = dbQuery.fieldValueAsStringByName("value");

            // removing prefix config.alias. in the key
            SwingMobileApplication.configAlias.Put(code.substring(13), value);
        }

        dbQuery.closeQuery();
        dbQuery.dealloc();

    }

    /**
     * Each field is filled only while still null. The first three come from application
     * parameters, which reloadShell writes for the next instance.
     */
    private void initApplicationState() {

        // Retrieve application and initialize main controllers
        if (appliData == null) {
            SwingMobileApplication application = (SwingMobileApplication) getApplicationContext();
            appliData = (SwingAppliData) SwingMobileApplication.getParameter("SwingShellMainView.argAppliData");
        }

        if (rootFormfunction_ID == null) {
            SwingMobileApplication application = (SwingMobileApplication) getApplicationContext();
            rootFormfunction_ID = (String) SwingMobileApplication.getParameter("SwingShellMainView.argRootFormfonction_ID");
        }

        if (rootFormnoeud_ID == null) {
            SwingMobileApplication application = (SwingMobileApplication) getApplicationContext();
            rootFormnoeud_ID = (String) SwingMobileApplication.getParameter("SwingShellMainView.argRootFormnoeud_ID");
        }

        if (rootPackageName == null) {
            // Requires the launching intent to carry extras. getExtras() returns null when there
            // are none.
            rootPackageName = getIntent().getExtras().getString("rootPackageName");
        }

        if (stackIntentResult == null) {
            stackIntentResult = new ArrayList<SwingShellIntentEventListener>();
        }
    }
    
    private void initFixedSizeActivity() {

        forceFixedSize = SwingMobileApplication.getBoolParameter("FORCE_FIXED_SIZE_APPLICATION");
        int heightToSet = SwingConvert.dpValueOf(SwingMobileApplication.getIntParameter("FORCE_FIXED_SIZE_APPLICATION_HEIGHT"), this);
        int widthToset = SwingConvert.dpValueOf(SwingMobileApplication.getIntParameter("FORCE_FIXED_SIZE_APPLICATION_WIDTH"), this);
        float fullscreenThreshold = SwingMobileApplication.getFloatParameter("FORCE_FIXED_SIZE_RESIZE_THRESHOLD");
        float fullscreenRatioThreshold = SwingMobileApplication.getFloatParameter("FORCE_FIXED_SIZE_RESIZE_RATIO_THRESHOLD");

        // Fixed size
        if(forceFixedSize) {

            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            if (fullscreenThreshold > 0) {

                // The thresholds are stored as percentages. A value of 10 becomes 0.1. With a
                // frame 1080 wide and a requested width of 1000, the width difference is |1 -
                // 1000/1080| ≈ 0.074, which is within 0.1.
                fullscreenThreshold = fullscreenThreshold / 100;
                fullscreenRatioThreshold = fullscreenRatioThreshold / 100;

                // Différence entre la taille dynamique de l'application et la taille de l'écran
                float screenSizeDiffWidth = Math.abs(1.0f - (float) widthToset / (float) frame_width);
                float screenSizeDiffHeight = Math.abs(1.0f - (float) heightToSet / (float) frame_height);

                // Différence de ratio entre la taille de l'application et de l'écran
                float applicationRatio = (float) widthToset / (float) heightToSet;
                float screenRatio = (float) frame_width / (float) frame_height;
                // This value is signed, not absolute. With an app ratio of 0.6 and a screen ratio
                // of 0.5 it is 1 - 1.2 = -0.2, which is below any positive threshold.
                float ratioSizeDiff = 1.0f - (applicationRatio / screenRatio);

                if(screenSizeDiffWidth <= fullscreenThreshold && screenSizeDiffHeight <= fullscreenThreshold) {

                    // Exact float equality, so only identical ratios take this branch. Any other
                    // ratio goes through the ratio threshold below.
                    if(applicationRatio == screenRatio) {
                        Log.w("SwingMobile", "[SwingShellMainView]{initFixedSizeActivity} App is set to fullscreen");
                        heightToSet = LayoutParams.MATCH_PARENT;
                        widthToset = LayoutParams.MATCH_PARENT;
                    } else {

                        if(fullscreenRatioThreshold > 0 && ratioSizeDiff <= fullscreenRatioThreshold) {
                            Log.w("SwingMobile", "[SwingShellMainView]{initFixedSizeActivity} App is set to fullscreen");
                            heightToSet = LayoutParams.MATCH_PARENT;
                            widthToset = LayoutParams.MATCH_PARENT;
                        } else {
                            Log.w("SwingMobile", "[SwingShellMainView]{initFixedSizeActivity} App is resized to specified values");
                        }
                    }
                }
            }

            // Either the dp size or MATCH_PARENT is applied. Fixed-size mode without a positive
            // fullscreen threshold always uses the configured dp size.
            attrs.height = heightToSet;
            attrs.width = widthToset;
            getWindow().setAttributes(attrs);
            getWindow().setGravity(Gravity.CENTER);
        }

    }

    /**
     * Must run before initFixedSizeActivity. forceFixedSize is still false here, so frame_width
     * and frame_height get the device window size, which the fixed-size thresholds are measured
     * against.
     */
    private void initFrameDimension() {

        if (forceFixedSize) {
            frame_width = getWindow().getAttributes().width;
            frame_height = getWindow().getAttributes().height;
        }
        else {
            frame_width = SwingDeviceInfo.getWindowWidth(getWindowManager());
            frame_height = SwingDeviceInfo.getWindowHeight(getWindowManager());
        }

        SCREEN_DENSITY = SwingDeviceInfo.getScreenDensityInDPI(getWindowManager());

    }

    public int getWindowMarginLeft() {
        int aValue[] = new int[]{0,0};
        View content = findViewById(android.R.id.content);
        ((ViewGroup) content).getLocationOnScreen(aValue);
        // getLocationOnScreen gives the content's offset, which is non-zero when a fixed-size
        // window is centred on the screen.
        return aValue[0];
    }

    public int getWindowMarginTop() {
        int aValue[] = new int[]{0,0};
        View content = findViewById(android.R.id.content);
        ((ViewGroup) content).getLocationOnScreen(aValue);
        return aValue[1];
    }

    /**
     * Initialise les paramètres internes de la classe (orientation, saisie, services)
     */
    private void initInternal() {
	
    	// Initialize orientation lock related stuff
        // When the orientation is forced from the project at start of the application
        if (appliData.getShell() != null 
        		&& appliData.getShell().getForcedOrientation() != null 
        		&& appliData.getShell().getForcedOrientation().length() > 0) {
        	// Any non-empty value other than exactly "Landscape" forces portrait. A forced
        	// orientation also marks the interface as locked.
        	requestedInterfaceOrientation = !"Landscape".equals(appliData.getShell().getForcedOrientation()) 
        										? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        										: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	    	isInterfaceOrientationLocked = true;
        } else {
        	requestedInterfaceOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        setRequestedOrientation(requestedInterfaceOrientation);
    	
    	// Update orientation-related members
		setupOrientation();
    				        
        // Set the default soft input mode
        setDefaultInputMode();
        
        // Initialize peer to peer network
        appliData.initPeerNetworkWithDisplayName(appliData.getBaseUserData().getUserName() + " @ " + appliData.getBaseUserData().getCompanyName());
        
        // Initialize barcode manager
        appliData.initBarcodeScannerManager();
                
        // Initialize asynchronous task manager
        appliData.initAsyncTaskManager();
        
        // Create and associate GPS connector
        appliData.initGPSConnectorWithTarget(this);

    }
    
    /**
     * Load the different items of the view
     */
    private void viewDidLoad() {
    	
    	// Legal message
        if (SwingMobileApplication.swingV4) {
            SwingGDPRManager.showIfNeededLegalMessageV4(appliData, this);
        } else {
            SwingGDPRManager.showIfNeededLegalMessageV3(appliData, this);
        }
		
    	// Load the theme of the shell
    	loadShellMainViewTheme();
            	
		// Create the main navigation controller view
    	shellNavCtrl = new SwingNavigationControllerView(this, isLandscapeMode, appliData);
        shellNavCtrl.setNavigationControllerListener(this);
        setContentView(shellNavCtrl);
        
        // The navigation bar heights used here are the ones computed by loadShellMainViewTheme.
        // loadNavigationControllerTheme later recomputes them with other defaults.
        shellNavCtrl.navigationBarFrame(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, navigationBarHeightInPortrait),
				 						   new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, navigationBarHeightInLandscape));
        
		// Load the theme of the shell views
		loadNavigationControllerTheme();

		// Add the shell toolbox view 
        toolsView = new SwingShellToolsView(appliData, this);
        toolsView.setListener(this);
		
		// Show or hide navigation bar
        showNavigationBar(!appliData.getShell().hideNavigationBar());
        
        // Push the first view of the shell
        SwingShellSubViewInitParameters firstViewParams = new SwingShellSubViewInitParameters();
        firstViewParams.setFormfonction_ID(rootFormfunction_ID);
        firstViewParams.setFormnoeud_ID(rootFormnoeud_ID);
        SwingShellSubView aView = new SwingShellSubView(this, firstViewParams, appliData);
        shellNavCtrl.pushNewView(aView, true);

        // Exit application button
        SwingMobileApplication application = (SwingMobileApplication) getApplicationContext();
        // The exit button is added only when LAUNCH_MODE is 0.
        if (SwingMobileApplication.getIntParameter("LAUNCH_MODE")  == 0) {
            aView.initExitApplicationButton();
        }

    }
    
    @Override
    protected void onResume() {

        super.onResume();

        // Listeners are notified from the last to the first. Going backwards by index also lets a
        // listener remove itself during its callback without the next listener being skipped.
        for (int i = stackIntentResult.size(); i > 0; i--) {
            stackIntentResult.get(i-1).onResume();
        }

        // Notify application 
        appliData.getApplication().applicationDidBecomeActive();
        
        // If it is the first time the activity resumes,
        // and if the main node has an enter script, then execute it
        if (mainNodeEnterScriptWasExecuted == false 
        		&& currentView != null 
        		&& currentView == shellNavCtrl.viewInStackAtIndex(0)
        		&& currentView.getShellNode() != null
        		&& currentView.getShellNode().getEnterScript() != null) {
        	// Runs at most once per activity instance, on the first resume at the main node (the
        	// bottom of the stack) with an enter script. checkReloadShell clears the flag.
        	appliData.getShell().getScriptManager().runEnterScript(null, 
        														   currentView, 
        														   SwingShellScriptManagerItemType.Main_Node_Enter_Script);
        	mainNodeEnterScriptWasExecuted = true;
        }

        // Check if password will expire soon
        checkPasswordExpiryIfNeeded();

    }

    @Override
    protected void onPause() {

        for (int i = stackIntentResult.size(); i > 0; i--) {
            stackIntentResult.get(i-1).onPause();
        }

        super.onPause();


    }

    @Override
    protected void onDestroy() {
        if (Thread.getDefaultUncaughtExceptionHandler() == shellUncaughtExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler);
        }
        super.onDestroy();
    }
    
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	// Swing player competence : in order to process exit requests
    	if (requestCode == SwingVideoPlayerView.START_FULLSCREEN_PLAYER_EXIT_APP) {
    		SwingMobileApplication application = (SwingMobileApplication) getApplicationContext();
    		SwingMobileApplication.setParameter("SHELL_EXIT_APP_ON_RELOAD", "1");
    	} else if (requestCode == SwingVideoPlayerView.START_FULLSCREEN_PLAYER) {
            SwingMobileApplication application = (SwingMobileApplication) getApplicationContext();
            SwingMobileApplication.setParameter("SHELL_EXIT_APP_ON_RELOAD", "0");
        }


        for (int i = stackIntentResult.size(); i > 0; i--) {
            stackIntentResult.get(i-1).onIntentFinished(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission requests forwarded to the intent listeners
        if (requestCode == SwingScriptFunctionProcessor.ASK_CAMERA_AUTHORISATION_REQUEST
            || requestCode == SwingScriptFunctionProcessor.ASK_TELEPHONY_AUTHORISATION_REQUEST
            || requestCode == SwingScriptFunctionProcessor.ASK_CALENDAR_AUTHORISATION_REQUEST
            || requestCode == SwingScriptFunctionProcessor.ASK_LOCATION_AUTHORISATION_REQUEST
            || requestCode == SwingScriptFunctionProcessor.ASK_APPLICATION_DETAILS_SETTINGS
            || requestCode == SwingScriptFunctionProcessor.ASK_CONTACT_AUTHORISATION_REQUEST
            || requestCode == SwingScriptFunctionProcessor.ASK_RECORD_AUDIO_AUTHORISATION_REQUEST)
            for (int i = stackIntentResult.size(); i > 0; i--) {
                // Only the first grant result is forwarded, in the result-code slot.
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1. No intent data is passed.
                // An interrupted request has no result and is forwarded as denied.
                stackIntentResult.get(i-1).onIntentFinished(requestCode, grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED, null);
            }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        for (int i = stackIntentResult.size(); i > 0; i--) {
            stackIntentResult.get(i-1).onNewIntent(intent);
        }

        super.onNewIntent(intent);
    }

    // ========================================================================
	// 								THEME MANAGEMENT
	// ========================================================================
	
    /**
     * Load the theme from the controller "ShellMainView"
     */
    private void loadShellMainViewTheme() {
    	
    	SwingUIThemeControl aShellControl = appliData.getUITheme().themeControl("ShellMainView");
		
    	// Theme : global tint color
		if (aShellControl != null) {
			tintColor = SwingConvert.stringToUIColor(aShellControl.controlParameter("TintColor", "996699"));
		} else {
			tintColor = Color.rgb(153, 101, 152); // Dark purple tint color
		}
		
		// Theme : navigation bar height
		SwingUIThemeControl aNavBarControl = appliData.getUITheme().themeControl("NavigationBar");
		// When the NavigationBar control is missing, this gives 35/31 dp.
		// loadNavigationControllerTheme uses 45/40 in the same case.
		navigationBarHeightInPortrait = SwingConvert.dpValueOf(aNavBarControl != null ? SwingConvert.stringToInteger(aNavBarControl.controlParameter("Portrait.Height", "45")) : 35, this);
		navigationBarHeightInLandscape = SwingConvert.dpValueOf(aNavBarControl != null ? SwingConvert.stringToInteger(aNavBarControl.controlParameter("Landscape.Height", "40")) : 31, this);
		// isLandscapeMode is already set by setupOrientation in initInternal. Later changes to the
		// per-orientation heights do not update this value.
		currentNavigationBarHeight = !isLandscapeMode ? navigationBarHeightInPortrait : navigationBarHeightInLandscape;

    }
    
    /**
     * Load the theme from the controller "NavigationBar"
     */
    private void loadNavigationControllerTheme() {
    	
    	SwingUIThemeControl aNavBarControl = appliData.getUITheme().themeControl("NavigationBar");
		
		// Theme : navigation bar height
		navigationBarHeightInPortrait = SwingConvert.dpValueOf(aNavBarControl != null ? SwingConvert.stringToInteger(aNavBarControl.controlParameter("Portrait.Height", "45")) : 45, this);
		navigationBarHeightInLandscape = SwingConvert.dpValueOf(aNavBarControl != null ? SwingConvert.stringToInteger(aNavBarControl.controlParameter("Landscape.Height", "40")) : 40, this);
        
		// Configure navigation controller
        String strTitleColor = aNavBarControl != null ? aNavBarControl.controlParameter("Title.Color", "FFFFFF") : "FFFFFF"; // Default white color
        String strTitleShadowColor = aNavBarControl != null ? aNavBarControl.controlParameter("Title.ShadowColor", "323232") : "323232"; // Default dark gray
        shellNavCtrl.setNavBarTitleColor(SwingConvert.stringToUIColor(strTitleColor));
        shellNavCtrl.setNavBarTitleShadowColor(SwingConvert.stringToUIColor(strTitleShadowColor));
        shellNavCtrl.navigationBarGradient(SwingConvert.stringToUIColor(aNavBarControl != null ? aNavBarControl.controlParameter("BackColor.Gradient.FirstColor", "A577A4") : "A577A4"), 
        								   SwingConvert.stringToUIColor(aNavBarControl != null ? aNavBarControl.controlParameter("BackColor.Gradient.SecondColor", "C0A0BF") : "C0A0BF"), 
        								   SwingConvert.stringToUIColor(aNavBarControl != null ? aNavBarControl.controlParameter("BackColor.Gradient.ThirdColor", "7F4B7E") : "7F4B7E"), 
        								   SwingConvert.stringToUIColor(aNavBarControl != null ? aNavBarControl.controlParameter("BackColor.Gradient.FourthColor", "9A6799") : "9A6799"));
		
    }
   
    
    // ========================================================================
	//								 ORIENTATION MANAGEMENT
	// ========================================================================

    /**
     * Intercept change of orientation
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs before setupOrientation, because setupOrientation copies the window attributes into
        // frame_width and frame_height in fixed-size mode.
        recomputeApplicationSize(newConfig);
        setupOrientation();
        
        // Redraws
        shellNavCtrl.changeInterfaceOrientation(isLandscapeMode);
    }
    
    /**
     * Force the orientation of the device
     * (does not persist between restarts of the application)
     */
    public void forceDeviceOrientation(int anOrientation) {
    	forceDeviceOrientation(anOrientation, false);
    }
    
    /**
     * Force the orientation of the device
     * (does not persist between restarts of the application)
     */
    public void forceDeviceOrientation(int anOrientation, boolean showGuidance) {

        // An orientation forced by the project always wins. Runtime requests are ignored while
        // getForcedOrientation() is non-empty.
        if (appliData.getShell().getForcedOrientation() == null || appliData.getShell().getForcedOrientation().length() == 0) {
            setRequestedOrientation(anOrientation);
            isInterfaceOrientationLocked = true;
            requestedInterfaceOrientation = anOrientation;

            WindowManager aWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int aCurrentRotation = aWm.getDefaultDisplay().getOrientation();

            if (anOrientation != aCurrentRotation && showGuidance) {
                appliData.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInterfaceOrientationGuidance();
                    }
                });
            }
        }
    }
    
    /**
     * Locked current device orientation for the current user interface
     */
    public void lockCurrentDeviceOrientation() {
    	disableRotation();
    	isInterfaceOrientationLocked = true;
    }
    
	/**
	 * Lock the rotation of the screen in its current orientation
	 */
    private void disableRotation() {
    	
		WindowManager aManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display aDisplay = aManager.getDefaultDisplay();
		int aWidth = aDisplay.getWidth();
		int aHeight = aDisplay.getHeight();
		int aRotation = aDisplay.getRotation();
		SwingDeviceOrientation anOrientation = SwingConvert.convertOrientation(aRotation, aWidth >= aHeight);

		switch(anOrientation) {
		case Portrait :
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
		case PortraitInverted :
			// Reverse portrait and reverse landscape need API 9. Older devices fall back to the
			// normal orientation.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { 
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); 
			} else { 
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
			} 
			break;
		case LandscapeLeft :
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
		case LandscapeRight :
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { 
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); 
			} else { 
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
			} 
			break;
		}

    }
    
    /**
     * Show interface orientation guidance
     */
    private void showInterfaceOrientationGuidance() {

    	interfaceOrientationGuidance = null;
		
    	//get translated text in landscape mode.
    	String lbText = SwingLanguage.getInstance().getTextWithKey("SwingShellMainView_mgInterfaceOrientationGuidanceMessage",SwingLanguageKeys.App_lbReturnScreen);
    	interfaceOrientationGuidance = new SwingShellInterfaceOrientationGuidanceView(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), 
    																									lbText,
    																									this);
    	addView(interfaceOrientationGuidance);
    	
		// Animated appearance 
		AlphaAnimation anAppearAnimation = new AlphaAnimation(0.0f, 1.0f);
		anAppearAnimation.setDuration(300);
		anAppearAnimation.setInterpolator(new LinearInterpolator());
		// fillAfter keeps the view fully opaque after the fade-in ends.
		anAppearAnimation.setFillAfter(true);
		interfaceOrientationGuidance.startAnimation(anAppearAnimation);
		
    	// Hide interface orientation guidance
		SwingMessageHandler aHandler = new SwingMessageHandler();
		// The guidance stays for 2500 ms, then fades out over 300 ms. The no-argument Handler
		// binds to the current thread's looper, which is the UI thread on the path from
		// forceDeviceOrientation.
		aHandler.sendMessageDelayed(new Message(), 2500);

    }
    
    
    /**
     * Inner class : hides the interface orientation guidance with an animation
     */
    private class SwingMessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
					
			// Animated disappearance
			AlphaAnimation aDisappearAnimation = new AlphaAnimation(1.0f, 0.0f);
			aDisappearAnimation.setDuration(300);
			aDisappearAnimation.setInterpolator(new LinearInterpolator());
			aDisappearAnimation.setAnimationListener(new HideInterfaceOrientationGuidanceListener());
			interfaceOrientationGuidance.startAnimation(aDisappearAnimation);
			interfaceOrientationGuidance.setVisibility(View.GONE);

		}
    	
    }
    
    /**
     * Inner class : animation listener for hiding interface orientation guidance
     */
	private class HideInterfaceOrientationGuidanceListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// The guidance view is removed only after the fade-out animation ends.
			removeView(interfaceOrientationGuidance);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
	}
	
	/**
	 * Unlock rotation of the device
	 */
    public void releaseDeviceOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    	isInterfaceOrientationLocked = false;
    }
    
    /**
     * Show a waiting message screen
     * @param aMessage the message to display on the view
     * @param duration the display duration
     */
    public void showWaitingMessage(String aMessage, int duration) {
    	
    	if (waitingMessage == null) {
    		waitingMessage = new SwingShellWaitingMessageView(this);
    	}
    	// Clears any listener left from a previous use of this shared view.
    	waitingMessage.setShellWaitingMessageListener(null);
    	waitingMessage.setShowBackground(true);
    	
    	// On the UI thread the message is shown at once. From another thread it is posted, and the
    	// final copies are captured by the Runnable.
    	if (Thread.currentThread().equals(appliData.getCurrentUiThread())) {
    		waitingMessage.show(aMessage, duration);
    	} else {
    		final String mgToShow = aMessage;
    		final int duration2 = duration;
    		runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	waitingMessage.show(mgToShow, duration2);
                }
	        });
    	}

    }
    
    /**
     * Hide the waiting message view if it exists
     */
    public void hideWaitingMessage() {
    	if (waitingMessage != null) {
    		if (Thread.currentThread().equals(appliData.getCurrentUiThread())) {
    			waitingMessage.hide();
    		} else {
    			runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	waitingMessage.hide();
                    }
    	        });
    		}
    	}
    }
    
    /**
     * Show the user interaction blocking view
     */
    public void showUserInteractionBlockingView() {
        if (userInteractionBlockingView==null) {
            userInteractionBlockingView = new SwingShellUserInteractionBlockingView(this);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userInteractionBlockingView.show();
            }
        });
    }

    /**
     * Add the blocking view unless it is already displayed
     * @param view the blocking view
     */
    public void addBlockingView(View view) {

        boolean isViewExist = false;
        boolean isWaitingViewSolo = false;
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        // The loop stops at the first child that is the given view, so the view is added only when
        // it is not already a direct child of the content view.
        for(int k = 0; k < viewGroup.getChildCount() && isViewExist == false; k++) {
            isViewExist = viewGroup.getChildAt(k) == view;
            isWaitingViewSolo = (viewGroup.getChildAt(k) == waitingMessage);
        }

        if(isViewExist == false) {
            if (waitingMessage != null && isWaitingViewSolo) {
                addView(view);
            } else {
                addView(view);
            }
        }

    }

    /**
     * Hide the user interaction blocking view
     */
    public void hideUserInteractionBlockingView() {

        if (userInteractionBlockingView!=null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    userInteractionBlockingView.hide();
                }
            });


       }
    }

    /**
     * Check whether a user interaction blocking view is currently displayed
     */
    public boolean isShowingUserInteractionBlockingView() {
        // Requires the blocking view to exist already, created by showUserInteractionBlockingView
        // or getBlockingView.
        return userInteractionBlockingView.isShowing();
    }
    
    /**
     * Set the message of the user interaction blocking view
     * @param aMessage a message to show to the user in the view
     */
    public void setUserInteractionBlockingViewMessage(String aMessage) {
        // Same precondition as isShowingUserInteractionBlockingView: the blocking view must exist.
        userInteractionBlockingView.setMessage(aMessage);
    }
    
    // ========================================================================
 	// 									NODE AND SHELL TOOL MANAGEMENT
 	// ========================================================================
    
	// ----------------------------------------------------------------------------------------------
	//                         SWINGSHELLLISTENER METHODS
	// ----------------------------------------------------------------------------------------------
	
	@Override
	public void shellElementDidPush(SwingShellElement element) {
		appliData.getShell().openElement(element);
	}

	@Override
	public void toolboxItemDidClick(SwingShellToolboxItem aToolboxItem) {
		
		if (aToolboxItem.getScriptCode() != null 
				&& aToolboxItem.getScriptCode().length() > 0) {
			
			String sqlQuery = null;
			if (SwingMobileApplication.swingV4) {
				// In V4 the table is prefixed with the configuration schema name. The V3 query
				// aliases formscript_ID so both read the same column name.
				sqlQuery = "SELECT confscript_ID FROM "
						   + appliData.getDatabase().getConfigSchemaName() 
						   + "sw_data_confScript "
						   + "WHERE CodeConfscript = ?";
			} else {
				sqlQuery = "SELECT formscript_ID AS confscript_ID "
						   + "FROM sw_data_formscript "
						   + "WHERE codeFormscript = ?";
			}
			
			SwingDatabaseQuery stScript = appliData.getDatabase().databaseQueryFactoryWithQuery(sqlQuery, aToolboxItem.getScriptCode());
			// The script runs only if a row exists and its id is not null. The query is closed and
			// released whether or not a row matched.
			if (stScript.fetchQuery() && stScript.fieldIsNullByName("confscript_ID") == false) {

				appliData.getShell().getScriptManager().runScriptWithId(stScript.fieldValueAsStringByName("confscript_ID"), 
																		appliData.getShell().getShellMainView().getCurrentView(),
																		appliData.getShell().getShellMainView().getCurrentView().getStudioPlayer(),
																		SwingShellScriptManagerItemType.Toolbox_Item_Script);
				
			}
			
			stScript.closeQuery();
			stScript.dealloc();
			
		}
		
	}

	@Override
	public void demoConnectionServerDidClick() {
		SwingMessageBox.showInfoMessage(this.getResources().getString(R.string.swingmobile_app_name), "Connexion au serveur Swing", this);
	}
	
	/**
	 * Add a new subview to the shell navigation controller
	 * @param aParameters the initialization parameters for the subview
	 * @param anEnterScript the enter script listener of the element
	 */
	public void addSubView(SwingShellSubViewInitParameters aParameters, SwingScriptThreadListener anEnterScript) {
		addSubView(aParameters, anEnterScript, null);
	}
	
	/**
	 * Add a new subview to the shell navigation controller
	 * @param aParameters the initialization parameters for the subview
	 * @param anEnterScript the enter script listener of the element
	 * @param aPopoverListener the listener object for success and failure popover closes
	 */
	public void addSubView(SwingShellSubViewInitParameters aParameters, SwingScriptThreadListener anEnterScript, SwingStudioPlayerPopoverListener aPopoverListener) {
		
		try {

			SwingShellSubView aSubView = new SwingShellSubView(this, aParameters, appliData);
			
			// Check whether enter script or subview should be processed
			SwingShellElement anElement = aParameters.getShellElement();
			// An element's enter script takes precedence only when the caller did not set a layout
			// type. Otherwise the subview is pushed or reported as unlinked.
			if (anElement != null && anElement.getEnterScript() != null
					&& aParameters.getShellSubViewLayoutType() == SwingShellSubViewLayoutType.Unknown) {
				// Script processing
					
				SwingShellSubView enterSwingShellSubView;
				
				// A subview whose own layout is unknown cannot host the script, so the script runs
				// against the view currently shown.
				if(aSubView.getLayoutType() == SwingShellSubViewLayoutType.Unknown) {
					enterSwingShellSubView = currentView;
				} else {
					enterSwingShellSubView = aSubView;
				}
				
				if (SwingMobileApplication.swingV4) {
					appliData.getShell().getScriptManager().runEnterScript(anElement,
															   enterSwingShellSubView,
															   aSubView,
															   SwingShellScriptManagerItemType.Element_Enter_Script, 
															   aParameters.getOpeningScriptOrigin(),
															   anEnterScript);
				} else {
					appliData.getShell().getScriptManager().runEnterScript(anElement,
															   enterSwingShellSubView,
															   null,
															   SwingShellScriptManagerItemType.Element_Enter_Script, 
															   aParameters.getOpeningScriptOrigin(),
															   anEnterScript);
				}
			} else if (aSubView.getShellNode() != null && aSubView.getShellNode().getEnterScript() != null) {
				// Simple node with enter script, show view processing
					
					// Animated transition between subviews
					aSubView.setNavigationTransitionType(aParameters.getNavigationTransitionType());
					
					// Run the enter script of the node
					appliData.getShell().getScriptManager().runEnterScript(null, 
																		   aSubView, 
																		   null,
																		   SwingShellScriptManagerItemType.Node_Enter_Script, 
																		   null,
																		   anEnterScript);
			} else if ((anElement != null
						 && (anElement.getXmlmodel_ID_Search() != null 
							 || anElement.getFormnoeud_ID() != null 
							 || anElement.getFormfonction_ID() != null))
						 || aParameters.getFormelement_ID() != null 					
						 || aParameters.getFormnoeud_ID() != null 
						 || aParameters.getFormfonction_ID() != null
						 || aParameters.getSearchXmlmodel_ID() != null ) {
				// Show view processing
				
				// Animated transition between subviews
				aSubView.setNavigationTransitionType(aParameters.getNavigationTransitionType());
				
				// Set script listener to associate to the subview
				if (anEnterScript != null) {
					aSubView.setScriptThreadListener(anEnterScript);
				}
				
				if (aPopoverListener != null) {
					aSubView.setPopoverListener(aPopoverListener);
				}
				
				// Push the subview
				shellNavCtrl.pushNewView(aSubView, false);
			} else {
				// No link processing
				
				// No script or destination associated with the element, show an error message
				SwingMessageBox.showInfoMessage("ShellMainView", 
											    SwingLanguage.getInstance().getTextWithKey("SwingShellMainView_mgElementLinkedWithNothing", SwingLanguageKeys.App_mgElementLinkedWithNothing), 
											    this, 
											    false);
				
				// Notify the script that the user canceled it
				anEnterScript.unlockCurrentScriptThread();
				
			}
					
		} catch (Exception ex) {
			debug.addDebug("Shell", 
		 			   	   "ShellMainView", 
		 			   	   "addSubViewWithParameters", 
		 			   	   "Exception occured :", 
		 			   	   SwingDebug.getExceptionShortMsg(ex),
		 			   	   SwingDebugLogLevel.INFORMATION,
		 			   	   appliData.getActivity());
			Log.e("SwingMobile", "[SwingShellMainView]{addSubViewWithParameters}", ex);
		}
		
	}
	
    @Override
    public void viewDidLeave(SwingNavigationView aView) {

    	SwingShellSubView aSSV = (SwingShellSubView) aView;
    	if (aSSV.getLayoutType() == SwingShellSubViewLayoutType.StudioPlayer 
    			|| aSSV.getLayoutType() == SwingShellSubViewLayoutType.NodeAndStudioPlayer) {

    		SwingStudioPlayerView aSPV = aSSV.getStudioPlayer();
    		if (aSPV != null) {
    			aSPV.viewActivation(false);
    		}
    		
    	}
    	
    }

    @Override
    public void viewDidOpen(SwingNavigationView aView, boolean isBackNavigation) {
    	
    	currentView = (SwingShellSubView) aView;
    	// If a script is still running for the reopened view, the reload is not triggered from
    	// here, but the opening is still cut short.
    	boolean isReloadMessageShown = appliData.getShell() == null || appliData.getShell().getScriptManager() == null ? false : appliData.getShell().getScriptManager().isScriptRunning(currentView);
    	if (checkReloadShell(!isReloadMessageShown)) {
    		return;
    	}
    	
    	// Set tool elements in the current view
    	SwingShellElementCollection collection = currentView.getShellNode() != null ? currentView.getShellNode().getShellElementCollection() : null;
    	toolsView.refreshContent(collection, currentView);

		// The studio player's activate script runs only on forward navigation. Coming back to a
		// view does not run it again.
		if ((currentView.getLayoutType() == SwingShellSubViewLayoutType.StudioPlayer 
    				|| currentView.getLayoutType() == SwingShellSubViewLayoutType.NodeAndStudioPlayer) && isBackNavigation == false) {

    		SwingStudioPlayerView aSPV = currentView.getStudioPlayer();
    		if (aSPV != null) {
    			aSPV.runActivateScript(currentView);
    			aSPV.viewActivation(true);
    		}
    		
    	}
    	
		// Trigger search refresh if requested
		if (isBackNavigation == false) {
			// Search results are refreshed only on forward navigation, so a view reached by back
			// keeps its results.
			currentView.refreshUniSearchResult(false);
		}
		
    	// Now that the view is active, let the script manager handle the opening
		appliData.getShell().getScriptManager().manageViewOpening(currentView);
    	
    }

    @Override
    public void viewWillClose(SwingNavigationView aView) { // If the close has been triggered by backButton, the view
    													   // stay in the navigation controller until the method
    													   // viewDidClose in the navigation controller is called

    	debug.addDebug("Shell", 
		   	   	   	   "ShellMainView", 
		   			   "viewWillClose", 
		   			   "View pointer : " + aView.toString(), 
		   			   null,
		   			   SwingDebugLogLevel.INFORMATION,
		   			   this);
    	
    	SwingShellSubView aShellSubView = (SwingShellSubView) aView;
    	
    	//Remove elements in the toolsfonction view corresponding to the specified subView, 
    	//and do the same on variables and scripts running
    	toolsView.removeElementWithSubView(aShellSubView);
    	// View-attached environments and variables are removed, then the script manager closes the
    	// view. Only after that is a waiting script thread released, so the script resumes after
    	// its view's state is gone.
    	appliData.getShell().getVariables().autoDeleteAllEnvironmentWithAttachedView(aShellSubView);
    	appliData.getShell().getVariables().deleteAllVariables(aShellSubView);
    	appliData.getShell().getScriptManager().manageFinalViewClosing(aShellSubView);
    	
    	// Unlock script thread if there are any still waiting
    	if (aShellSubView.getScriptThreadListener() != null) {
    		aShellSubView.getScriptThreadListener().unlockCurrentScriptThread();
    		aShellSubView.setScriptThreadListener(null);
    	}
    	
    }
    
    @Override
	public void viewDidClose(SwingNavigationView aView) {
		
		debug.addDebug("Shell", 
	   	   	   	   	   "ShellMainView", 
	   			   	   "viewDidClose", 
	   			   	   "View pointer : " + aView.toString(), 
	   			   	   null,
	   			   	   SwingDebugLogLevel.INFORMATION,
	   			   	   this);
		
	}
    
    // ========================================================================
 	// 									SHARE MANAGEMENT
 	// ========================================================================
    
    /**
     * Send a mail
     * @param aMail the mail to send
     */
    public void sendMail(SwingShellSendMail aMail) {
    	sendMail(aMail.getRecipient(), aMail.getSubject(), aMail.getBody());
    }
    
    /**
     * Send a mail
     * @param aRecipient the recipient of the mail
     * @param anObject the object of the mail
     * @param aBody the body of the mail
     */
    public void sendMail(String aRecipient, String anObject, String aBody) {
    	
    	PackageManager pm = getPackageManager();
    	Intent intent = new Intent(Intent.ACTION_SENDTO);
    	List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    	// Nothing is sent when no activity handles ACTION_SENDTO or the recipient is null or
    	// empty.
    	if (resInfos.size() > 0 && aRecipient != null && aRecipient.length() > 0)
    	{
    		intent.setType("text/html");
    		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { aRecipient });
    		intent.putExtra(Intent.EXTRA_SUBJECT, anObject);
    		intent.putExtra(Intent.EXTRA_TEXT, aBody);
    		startActivity(Intent.createChooser(intent, "Send Email"));
    	} 
    }
    
    /**
     * Send a sms
     * @param aSMS the sms to send
     */
    public void sendSMS(SwingShellSendSMS aSMS) {
    	sendSMS(aSMS.getRecipient(), aSMS.getBody());
    }
    
    /**
     * Send a sms
     * @param aRecipient the recipient of the sms
     * @param aBody the content of the sms
     */
    public void sendSMS(String aRecipient, String aBody) { 

    	Uri aUri = Uri.parse("smsto:" + aRecipient);
    	PackageManager pm = getPackageManager();
    	Intent intent = new Intent(Intent.ACTION_SENDTO, aUri);
    	List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    	// The "smsto:" URI is built before the check, but the intent is started only for a
    	// non-empty recipient.
    	if (resInfos.size() > 0 && aRecipient != null && aRecipient.length() > 0)
    	{
    		intent.putExtra(Intent.EXTRA_TEXT, aBody);
    		startActivity(Intent.createChooser(intent, "Send sms"));
    	}
    }
     
    // ========================================================================
 	// 								LOCATION MANAGEMENT
 	// ========================================================================
    
    /**
	 * Manage GPS icon in toolbox based on the status provided
	 * @param aGpsStatus GPS icon in toolbox based on the status provided
	 */
    public void gpsStatusChanged(SwingGPSStatusEnum aGpsStatus) {
    	toolsView.updateGPSWithStatus(aGpsStatus);
    }

    // ========================================================================
 	// 								NAVIGATION / BACK BUTTONS
 	// ========================================================================

    public void showToolsView() {
    	// Without a tools function on the current view, the shell toolbox is shown. A context
    	// function opens as a popover and replaces any previous toolbox popover. Any other
    	// function is opened directly.
    	if((currentView == null) 
    			|| (currentView.getToolsFunction() == null)) {
			if (toolsView == null) {
				toolsView = new SwingShellToolsView(appliData, this);
			}
			toolsView.show(true);
			addView(toolsView);
    	}
    	else {

    		SwingShellToolsFunction toolsFunction = currentView.getToolsFunction();
            if (toolsFunction.isContextFunction()) {

                if (studioPlayerPopoverToolbox != null) {
                    studioPlayerPopoverToolbox.remove();
                }

                studioPlayerPopoverToolbox = new SwingStudioPlayerPopoverView(
                        toolsFunction.getPopoverTitle(),
                        toolsFunction.getFormfonction_ID(),
                        null,
                        appliData,
                        toolsFunction.getFunctionParam(),
                        currentView,
                        this);
                studioPlayerPopoverToolbox.setListener(this);
                studioPlayerPopoverToolbox.setWidth(toolsFunction.getPopoverWidth());
                studioPlayerPopoverToolbox.setHeight(toolsFunction.getPopoverHeight());
                appliData.getShell().getPopoverManager().addPopover(studioPlayerPopoverToolbox);
                studioPlayerPopoverToolbox.showPopover();

            } else {
                appliData.getShell().openFunction(currentView.getToolsFunction().getFormfonction_ID(), currentView.getToolsFunction().getFunctionParam());
            }



    	}
    }

	@Override
	public void toolsViewDidClose(boolean animated) {
		toolsView.hide(true);
		removeView(toolsView);
	}

	public void setToolboxFunction(SwingShellToolsFunction autoOpenFunction, boolean showToolbox) {
        if(currentView != null) {
            currentView.setToolsFunction(autoOpenFunction);
        }
    }

    @Override
    public void studioPlayerPopoverDidFinish(SwingStudioPlayerPopoverView popover, SwingStudioPlayerUserActionEnum action) {
        // Removes the last popover in the manager, which is expected to be the one that just
        // finished.
        appliData.getShell().getPopoverManager().removeLastPopover();
        studioPlayerPopoverToolbox = null;
    }
	
	/**
     * Check if the shell has to be reloaded because currentView is the first view of the stack
     * @param showUserMessage if true, the reload is triggered through the listener
     * @return whether the shell has to be reloaded or not
     */
    public boolean checkReloadShell(boolean showUserMessage) {
    	// Reload applies only when the current view is the bottom of the stack and the reload flag
    	// is set. It returns true even when no message is shown, so viewDidOpen stops its normal
    	// opening.
    	if ((shellNavCtrl.viewInStackAtIndex(0) == currentView) && appliData.isReloadShell()) {
    		if (showUserMessage && appliData.getListener() != null) {
				debug.addDebug("Shell", 
		   			   	   	   "ShellMainView", 
		   			   	   	   "checkReloadShell", 
		   			   	   	   "Reloading Shell", 
		   			   	   	   null,
		   			   	   	   SwingDebugLogLevel.INFORMATION,
		   			   	   	   this);
								
				// Reset so the main node's enter script runs again once the reloaded shell
				// resumes.
				mainNodeEnterScriptWasExecuted = false;
				appliData.getListener().reloadShell();
    		}
    		return true;
    	} else {
    		return false;
    	}
    }
	
	/**
	 * Show/Hide navigation bar
	 * @param showNavBar "1" indicates that navigation bar should by displayed, hidden otherwise
	 */
	public void showNavigationBar(String showNavBar) {
		// Only the exact string "1" shows the bar. null or any other value hides it.
		showNavigationBar("1".equals(showNavBar));
	}
	
	/**
	 * Show/Hide navigation bar
	 * @param showNavBar true if navigation bar should be shown, false otherwise
	 */
	public void showNavigationBar(boolean showNavBar) {
		shellNavCtrl.showNavigationBar(showNavBar);
	}

    @Override
    public void onBackPressed() {
        // Si le WaitingMessage est présent et visible, ne pas pouvoir appuyer sur back
        // Ce WaitingMessage empêche tout interactions de l'utilisateur.
        if (waitingMessage != null && waitingMessage.isShowing()) {
            return;
        }

        // Prevent the back button when user interaction is blocked
        if (userInteractionBlockingView != null && userInteractionBlockingView.getParent() != null && userInteractionBlockingView.getVisibility() == View.VISIBLE && barcodeScannerNfcActive == false) {
            return;
        }

        if (!IsTopViewPopover()) {
            continueBack();
        }
    }

    /**
     * Check if top view is a PlayerPopover
     *
     * @return true if top view is a popover
     */
    private boolean IsTopViewPopover() {

        View content = findViewById(android.R.id.content);
        ViewGroup group = (ViewGroup) content;
        if (group != null && group.getChildCount() > 0) {

            // Only the topmost child of the content view is inspected. A popover lower in the
            // stack does not block back.
            View view = group.getChildAt(group.getChildCount() - 1);
            // for PlayerPopover
            if(view.getClass().equals(SwingStudioPlayerPopoverView.PopupLayout.class)) {
                return true;
            }
        }
        return false;

    }
    
    /**
     * Handle the back button: notify the intent listeners, then exit on double tap
     * at the root view or go back to the previous view
     */
    private void continueBack() {
    	
    	boolean canGoBack = true;
    	// Every listener is asked even after one consumes the press. If any returns true, the
    	// navigation is cancelled.
    	for (int i = stackIntentResult.size(); i > 0; i--) {
            if (stackIntentResult.get(i-1).onBackPressed()) {
                canGoBack = false;
            }
        }
    	if (canGoBack) {
    		if(shellNavCtrl.isOnRootView()) { // quit app on double back pressed
                long t = System.currentTimeMillis();
                // Two presses within 2500 ms at the root view exit. lastBackPressed starts at 0,
                // so the first press only shows the toast.
                if (t - lastBackPressed < 2500) {
                    appliData.getListener().exitApplication();
                } else {
                    Toast.makeText(this, SwingLanguage.getInstance().getTextWithKey("App_TapAgainToExit", SwingLanguageKeys.App_TapAgainToLogout), Toast.LENGTH_SHORT).show();
                    lastBackPressed = System.currentTimeMillis();
                }
            } else {
                // Back goes through the navigation bar's own back button handler, so it follows
                // the same path as tapping that button.
                SwingNavigationView aWnd = shellNavCtrl.getViewStack().peek();
                if (aWnd.getNavigationBar() != null) {
            	    aWnd.getNavigationBar().onClick(R.id.backButton);
                }
            }
    	}
    }
    
    
    // ========================================================================
 	// 									ORIENTATION 
 	// ========================================================================
    
    /**
     * Compute orientation businesses variables based on the real orientation of the device
     */
    public void setupOrientation() {
    	WindowManager anObjWindowManager = getWindowManager();
		Display anDisplay = anObjWindowManager.getDefaultDisplay();
		int aWidth = anDisplay.getWidth();
		int aHeight = anDisplay.getHeight();
		// Passing width >= height means a square display counts as landscape in the conversion.
		SwingDeviceOrientation anOrientation = SwingConvert.convertOrientation(anDisplay.getRotation(), aWidth >= aHeight);
		isLandscapeMode = (anOrientation == SwingDeviceOrientation.LandscapeLeft) 
		                        || (anOrientation == SwingDeviceOrientation.LandscapeRight);

        if (forceFixedSize) {
            frame_width = getWindow().getAttributes().width;
            frame_height = getWindow().getAttributes().height;
        }
        else {
            frame_width = SwingDeviceInfo.getWindowWidth(anObjWindowManager);
            frame_height = SwingDeviceInfo.getWindowHeight(anObjWindowManager);
        }
    }

    /**
     * Recompute the dimension of the window for fixed size applications
     * @param newConfig the change of configuration parameter
     */
    public void recomputeApplicationSize(Configuration newConfig) {

        if (forceFixedSize) {

            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            int realHeight = layoutParams.height;
            int realWidth = layoutParams.width;

            // Swaps width and height so the longer side follows the new orientation. Attributes of
            // 800x1280 (w x h) become 1280x800 in landscape. MATCH_PARENT on both sides is left as
            // it is, since the values are equal.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (layoutParams.width > layoutParams.height) {
                    realHeight = layoutParams.height;
                    realWidth = layoutParams.width;
                }
                else {
                    realHeight = layoutParams.width;
                    realWidth = layoutParams.height;
                }
            }
            else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (layoutParams.height > layoutParams.width) {
                    realHeight = layoutParams.height;
                    realWidth = layoutParams.width;
                }
                else {
                    realHeight = layoutParams.width;
                    realWidth = layoutParams.height;
                }
            }

            layoutParams.height = realHeight;
            layoutParams.width = realWidth;
            getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Compute current status bar height for compatible phones
     * @return the computed height
     */
    public int getStatusBarHeight() {

        // The height is cached once positive. If the resource is missing, 0 is returned and the
        // lookup is repeated on each call.
        if (statusBarHeight <= 0) {

            int result = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }

            statusBarHeight = result;
        }

        return statusBarHeight;
    }

    /**
     * Set a touch listener on a wrapper view covering the window
     * @param onTouchListener the touch event listener
     */
    public void setOnWindowTouchListener(View.OnTouchListener onTouchListener) {

        // Only one wrapper is tracked. It covers the whole content view above the views already
        // there.
        wrapperView = new FrameLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        wrapperView.setLayoutParams(layoutParams);
        wrapperView.setOnTouchListener(onTouchListener);

        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        content.addView(wrapperView);

    }

    /**
     * Remove on window touch listener previous set
     */
    public void removeOnWindowTouchListener() {

        // Requires a prior setOnWindowTouchListener, otherwise wrapperView is null.
        wrapperView.setOnTouchListener(null);

        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        content.removeView(wrapperView);
        wrapperView = null;

    }

    // ========================================================================
 	// 									GETTERS / SETTERS
 	// ========================================================================
    
    /**
     * Set the visibility of the toolbox button
     * @param isToolboxButtonHidden true to hide the toolbox button
     */
    public void setButtonToolboxVisibility(boolean isToolboxButtonHidden) {
    	this.isToolboxButtonHidden = isToolboxButtonHidden;
    }

	public void setSoftInputMode(int softInputMode) {
        getWindow().setSoftInputMode(softInputMode);
	}

	public void setDefaultInputMode() {
        // ADJUST_PAN pans the window when the keyboard appears instead of resizing the layout.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public Stack<SwingNavigationView> getViewStack() {
		return shellNavCtrl.getViewStack();
	}

    public boolean isToolboxButtonHidden() {
		return isToolboxButtonHidden;
	}

	public int getFrame_height() {
		return frame_height;
	}

	public int getFrame_width() {
		return frame_width;
	}

	public boolean isLandscapeMode() {
		return isLandscapeMode;
	}

	public int getNavigationBarHeightInPortrait() {
		return navigationBarHeightInPortrait;
	}

	public int getNavigationBarHeightInLandscape() {
		return navigationBarHeightInLandscape;
	}

	public int getCurrentNavigationBarHeight() {
		return currentNavigationBarHeight;
	}

	public int getTintColor() {
		return tintColor;
	}

	public SwingShellSubView getCurrentView() {
		return currentView;
	}

	public SwingNavigationControllerView getShellNavCtrl() {
		return shellNavCtrl;
	}

	public SwingShellToolsView getToolsView() {
		return toolsView;
	}

	public boolean isInterfaceOrientationLocked() {
		return isInterfaceOrientationLocked;
	}

	public ArrayList<SwingShellIntentEventListener> getStackIntentResult() {
		return stackIntentResult;
	}

	public SwingShellUserInteractionBlockingView getBlockingView() {
		if(userInteractionBlockingView == null) {
			userInteractionBlockingView = new SwingShellUserInteractionBlockingView(this);
		}
		return userInteractionBlockingView;
	}

	// ========================================================================
	// 									EXIT APPLICATION
	// ========================================================================
	
	
	@Override
	public void exitApplication() {
		exitApplication(false);
	}
	
	@Override
	public void exitApplication(boolean force) {
		exitApplication(force, true);
	}

	/**
	 * Force the application to exit
	 * @param checkEndingScriptUsedOnce if true the current view is not asked for closing
	 * @param checkExitScripts true if you have to run exit scripts, false otherwise
	 */
	public void exitApplication(boolean checkEndingScriptUsedOnce, boolean checkExitScripts) {

    	// Check the application exit scripts
		if (checkExitScripts && appliData.getApplication().applicationDidOnExit() == false)
			return;
    	
    	boolean closeApp = true;
    	
    	// When the flag is false, the current view may veto the exit.
    	if (!checkEndingScriptUsedOnce && currentView != null) {
    		
    		// Ask the currentSubView if it agrees to close :
    		closeApp = currentView.requestForViewClosing();
			
    	}
    	
    	if (closeApp) {
            SwingMobileApplication.ClearScriptLexicalAnalyserCache();

            // QUIT_SHELL is the result code the launching activity receives when the shell
            // finishes.
            setResult(QUIT_SHELL);
            finish();
    	}
    }
	
	// ========================================================================
	// 									VIEW MANAGEMENT 
	// ========================================================================
    
	/**
	 * Add the view at the end of the Main View
	 * @param aView the view to add as the last view
	 */
	public void addView(View aView) {
                // A view that already has a parent is ignored. Adding it again would throw
                // IllegalStateException.
                if (aView.getParent() != null){
                    Log.w("SwingShellMainView","addView() - View already have parent !");
                return;
                }
        ((ViewGroup) findViewById(android.R.id.content)).addView(aView);
        ((ViewGroup) findViewById(android.R.id.content)).postInvalidate();
	}
	
	/**
	 * Add the view at the end of the Main View with specific layout parameters
	 * @param aView the view to add as the last view
	 */
	public void addView(View aView, RelativeLayout.LayoutParams params) {
                if (aView.getParent() != null){
                    Log.w("SwingShellMainView","addView() - View already have parent !");
                return;
                }

        ((ViewGroup) findViewById(android.R.id.content)).addView(aView, params);
        ((ViewGroup) findViewById(android.R.id.content)).postInvalidate();
        ((ViewGroup) findViewById(android.R.id.content)).forceLayout();

	}
	
	public void removePopoverView(View popoverView) {
		removeView(popoverView);
		// Like studioPlayerPopoverDidFinish, this assumes the removed view is the last popover
		// registered.
		appliData.getShell().getPopoverManager().removeLastPopover();
	}
	
	/**
	 * Remove the view from the Main View
	 * @param aView the view to remove
	 */
	public void removeView(final View aView) {
		// Always posted through runOnUiThread. On the UI thread it runs immediately, otherwise the
		// removal happens later.
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
	        ((ViewGroup) findViewById(android.R.id.content)).removeView(aView);
        		((ViewGroup) findViewById(android.R.id.content)).postInvalidate();
            }
	    });
	}
	
    // ========================================================================
 	// 						BARCODE (Competence + Intent techniques are used in the activity)
 	// ========================================================================

	public boolean isBarcodeScannerNfcActive() {
		return barcodeScannerNfcActive;
	}

	public void setBarcodeScannerNfcActive(boolean barcodeScannerNfcActive) {
		this.barcodeScannerNfcActive = barcodeScannerNfcActive;
	}
    
    // ========================================================================
 	// 									RELOAD SHELL
 	// ========================================================================
    
	private void restartApplication() {
		
		// The restart logs back in automatically with the stored company code, user name and
		// password, then forces the exit through the listener.
		SwingMobileApplication.switchApplicationId = appliData.getApplication().getApplicationId();
		
		if (appliData.getListener() != null) {
			SwingMobileApplication.autoStart = new SwingMobileAutoStart();
			SwingMobileApplication.autoStart.setProject(appliData.getApplication().getApplicationParams().getParamWithCode("Main.CompanyCode"));
			SwingMobileApplication.autoStart.setLogin(appliData.getApplication().getApplicationParams().getParamWithCode("Main.UserName"));
			SwingMobileApplication.autoStart.setPassword(appliData.getApplication().getApplicationParams().getParamWithCode("Main.UserPassword"));
			SwingMobileApplication.autoStartEnabled = true;
			SwingMobileApplication.applicationAllowAutoLogin = true;
			appliData.getListener().exitApplication(true);
    	}
	}
    
    @Override
    public void reloadShell() {
    	// The flag is cleared first, so a later checkReloadShell does not trigger the reload
    	// again.
    	appliData.setReloadShell(false);
    	
    	// Check if we should exit the application before reloading the shell
    	boolean exitApplication = false;
    	SwingMobileApplication application = (SwingMobileApplication) getApplicationContext();
        // Only in this branch are appliData and the root ids saved as application parameters.
        // initApplicationState in the next activity instance reads them back.
        if (SwingMobileApplication.getBoolParameter("SHELL_EXIT_APP_ON_RELOAD")) {
        	exitApplication = SwingConvert.stringToBoolean(SwingMobileApplication.swingV4 
        		   ? appliData.getDatabase().executeScalarQueryWithString("SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable = 'mobileShellExitAppOnReload'")
        		   : appliData.getDatabase().executeScalarQueryWithString("SELECT valeurVariable AS value FROM sw_data_variable WHERE codeVariable = 'mobileShellExitAppOnReload'"));
        
	        // Save application data for further uses (persistence between shell reloads)
	        application = (SwingMobileApplication) getApplicationContext();
	        SwingMobileApplication.setParameter("SwingShellMainView.argAppliData", appliData);
	        application = (SwingMobileApplication) getApplicationContext();
	        SwingMobileApplication.setParameter("SwingShellMainView.argRootFormfonction_ID", rootFormfunction_ID);
	        application = (SwingMobileApplication) getApplicationContext();
	        SwingMobileApplication.setParameter("SwingShellMainView.argRootFormnoeud_ID", rootFormnoeud_ID);
        }

        if (exitApplication) {
        	
        	// Message to the user
        	appliData.getActivity().runOnUiThread(() -> {
				String applicationName = appliData.getApplicationName();
            	String mgAlert = SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgAlertExitApplication", SwingLanguageKeys.App_mgAlertExitApplication);

            	SwingShellMainView aView = this;
            	new AlertDialog.Builder(aView)
            	.setTitle(applicationName)
            	.setMessage(mgAlert)
            	.setPositiveButton(SwingLanguage.getInstance().getTextWithKey("SwingServerView_btValidate", SwingLanguageKeys.App_OK), new DialogInterface.OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int which) {
            			dialog.dismiss();
            			restartApplication();
            		}
            	})
            	.create()
            	.show();
        	});        
        	
        } else {

        	// All scripts are interrupted (no exception is passed) before the restart, so none
        	// keeps running against the old shell.
        	appliData.getShell().getScriptManager().interruptAllScriptBut(null);

        	// Reload the shell
        	restartApplication();
        	
        }
    }

	public SwingAppliData getApplicationData() {
		return appliData;
	}

    // ========================================================================
    // 								PASSWORD EXPIRY DATE MANAGEMENT
    // ========================================================================
    private void checkPasswordExpiryIfNeeded() {

        if (passwordExpiryDateCheckedToday()) return;

        // The stamp is written before the expiry lookup, so a failed or out-of-range lookup still
        // counts as today's check and is not retried until 24 hours have passed.
        updateExpiryLastCheckedDate();
        long daysUntilExpiry = daysNumberUntilPasswordExpiry();
        // Only 0 to 10 days left shows the popup. -1 (lookup failed) and expired dates are
        // skipped. toDays truncates, so 10 days 23 hours gives 10 and shows the popup, and less
        // than one full day left gives 0.
        if (daysUntilExpiry < 0 || daysUntilExpiry > 10) return;

        // Start async popup task
        ShowPopupAsyncTask swAsync = new ShowPopupAsyncTask();
        swAsync.execute(String.valueOf(daysUntilExpiry));
    }

    /**
     * Builds and shows the expiry question off the UI thread. The dialog opens in onPostExecute
     * only when the answer is 1.
     */
    class ShowPopupAsyncTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... daysUntilExpiry) {

            String title = SwingLanguage.getInstance().getTextWithKey("App_GDPR_passwordWillExpireTitle", SwingLanguageKeys.App_GDPR_passwordWillExpireTitle);
            String msg = SwingLanguage.getInstance().getTextWithKey("App_GDPR_passwordWillExpireMessage", SwingLanguageKeys.App_GDPR_passwordWillExpireMessage);
            String msgTrue = SwingLanguage.getInstance().getTextWithKey("App_GDPR_ChangeNow", SwingLanguageKeys.App_GDPR_ChangeNow);
            String msgFalse = SwingLanguage.getInstance().getTextWithKey("App_GDPR_RemindMeLater", SwingLanguageKeys.App_GDPR_RemindMeLater);
            msg = msg.replace("%days%", daysUntilExpiry[0]);
            return SwingMessageBox.showQuestionMessage(title, msg, msgTrue, msgFalse, appliData.getActivity());

        }

        @Override
        protected void onPostExecute(Integer result) {

            // 1 : the user chose to change the password now
            if (result.intValue() == 1) {
                // The user name is upper-cased before it is passed to the change-password dialog.
                SwingChangePasswordDialog newFragment = SwingChangePasswordDialog.newInstance(appliData.getBaseUserData().getUserName().toUpperCase());
                newFragment.show(appliData.getActivity().getSupportFragmentManager(), "change_pwd_dialog");
            }

        }
    }

    /**
     * Treats any stamp less than 24 hours old as today, not the calendar day. A stamp from 23:00
     * read at 08:00 the next day is 9 hours old, toDays gives 0, and the check is skipped. A stamp
     * in the future (clock set back by hours) also truncates to 0.
     */
    private boolean passwordExpiryDateCheckedToday() {

        String lastCheckedDate = appliData.getApplicationParams().getParamWithCode("PasswordExpiry_LastDateChecked");
        if (lastCheckedDate == null || lastCheckedDate.length() <= 0) return false;

        Date date = SwingConvert.stringToDateTime(lastCheckedDate);
        if (date == null) return false;

        Date dateNow = new Date();
        long diff = dateNow.getTime() - date.getTime();

        // Convert milliseconds to days
        return (TimeUnit.MILLISECONDS.toDays(diff) == 0);

    }

    private void updateExpiryLastCheckedDate() {
        appliData.getApplicationParams().setParamWithCode("PasswordExpiry_LastDateChecked", SwingConvert.dateTimeToString(new Date()));
        appliData.getApplicationParams().updateFile();
    }

    /**
     * Compute days number until password expire
     * @return -1 if it fails to get the value, or the days number until the password expires
     */
    private long daysNumberUntilPasswordExpiry() {

        String passwordExpiryDateAsString;

        String mainTable = "sw_sys_user";
        String idTable = "user_ID";

        if (SwingMobileApplication.swingV4) {
            mainTable = "sw_sys_device";
            idTable = "device_ID";
        }
        // Returns -1 when the column does not exist, so schemas without it never trigger the
        // popup.
        if (appliData.getDatabase().columnExists("passwordExpiry", mainTable) == false) return -1;

        String query = "SELECT passwordExpiry from "+mainTable+" WHERE "+idTable+" ="
                + appliData.getBaseUserData().getDeviceId();

        passwordExpiryDateAsString = appliData.getDatabase().executeScalarQueryWithString(query);

        Date passwordExpiryDate;
        if (passwordExpiryDateAsString == null) return -1;
        passwordExpiryDate = SwingConvert.stringToDateTime(passwordExpiryDateAsString);
        if (passwordExpiryDate == null) return -1;
        Date currentDate = new Date();
        long diff = passwordExpiryDate.getTime() - currentDate.getTime();

        // Convert milliseconds to days
        return TimeUnit.MILLISECONDS.toDays(diff);

    }

}
