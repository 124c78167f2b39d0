/*
 * Builds and shows a modal popover that hosts a studio player form inside a full-screen overlay
 * added to the shell's main view, either centered on a dimmed background or, in map mode, anchored
 * above or below a pin with a small triangle pointer. The constructor reads the popover size from
 * the theme, and the caller then sets map mode, position, icon size and listener before calling
 * showPopover, because initPopover reads them while it builds the overlay, toolbar and player and
 * runs the player's enter script. The toolbar stays disabled until that script finishes. Closing
 * goes from an overlay tap, through an optional confirmation and prepareForClose, or from
 * exitScriptDidFinish, to close. Close notifies the listener, plays a slide-out animation and
 * hides the overlay after 300 ms.
 */
package oblaVex.swingStudioPlayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import swingMain.classes.SwingAppliData;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingNavigationController.SwingNavigationBarView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Implements SwingStudioPlayerListener so the hosted player can call back enterScriptDidFinish and
 * exitScriptDidFinish.
 */
public class SwingStudioPlayerPopoverView implements SwingStudioPlayerListener {

	private Context context;
	private SwingAppliData appliData;
	/**
	 * Full-screen overlay that dims the screen and catches taps; it is the parent of popoverView
	 * and, in map mode, of triangleView.
	 */
	private PopupLayout contentView;
	/**
	 * Empty view added to the overlay in showPopover; hidePopover clears its click listener.
	 */
	private View popoverDialog;
	/**
	 * Two-layer gradient for the classic toolbar: the first layer fills the top half and the
	 * second the bottom half.
	 */
	private LayerDrawable backgroundToolBar;
	private LinearLayout popoverView;
	private String title;
	private SwingNavigationBarView toolBar;
	/**
	 * Pin icon height in pixels, used in map mode to place the popover clear of the pin.
	 */
	private int iconSize;
	private SwingStudioPlayerView studioPlayer;
	private SwingFunctionParam functionParam;
	private SwingShellSubView contextView;
	/**
	 * Current toolbar height in pixels, picked from the portrait or landscape value by
	 * orientation.
	 */
	private int toolBarHeight;
	private String formfonction_ID;
	private String dataRowLine_ID;
	/**
	 * Content source used only when no form id was given.
	 */
	private LinearLayout externalLayout;
	private int toolBarHeightInPortrait;
	private int toolBarHeightInLandscape;
	private SwingUIThemeControl themeControl;
	/**
	 * Popover size in pixels: from the theme, else the frame size, then clamped in initPopover.
	 */
	private int width, height;
	private SwingStudioPlayerPopoverListener listener;
	private Point position;
	private boolean isMapView;
	private View triangleView;

	/**
	 * Builds a popover for a form id and data row; delegates to the shared initializer with no
	 * external layout.
	 */
	public SwingStudioPlayerPopoverView(String p_title, String p_form_id, String p_dataRowLine_ID, SwingAppliData p_appliData, SwingFunctionParam p_functionParam, SwingShellSubView p_viewParent, Context p_context) {
		SwingStudioPlayerPopoverView(p_title, p_form_id, p_dataRowLine_ID, null, p_appliData, p_functionParam, p_viewParent, p_context);
	}

	/**
	 * Builds a popover around an external layout, with no form id or data row.
	 */
	public SwingStudioPlayerPopoverView(String p_title ,LinearLayout p_externalLayout, SwingAppliData p_appliData, SwingFunctionParam p_functionParam, SwingShellSubView p_viewParent, Context p_context) {
		SwingStudioPlayerPopoverView(p_title, null, null, p_externalLayout, p_appliData, p_functionParam, p_viewParent, p_context);
	}

	/**
	 * Shared body of both constructors, written as a void method. It stores the arguments and
	 * reads the "StudioPlayerPopover" theme control's Width and Height, given in dp and converted
	 * by SwingConvert.dpValueOf.
	 */
	private void SwingStudioPlayerPopoverView(String p_title, String p_form_id, String p_dataRowLine_ID, LinearLayout p_externalLayout, SwingAppliData p_appliData, SwingFunctionParam p_functionParam, SwingShellSubView p_viewParent, Context p_context) {
		this.title = p_title;
		this.formfonction_ID = p_form_id;
		this.dataRowLine_ID = p_dataRowLine_ID;
		this.appliData = p_appliData;
		this.functionParam = p_functionParam;
		this.contextView = p_viewParent;
		this.externalLayout = p_externalLayout;
		this.context = p_context;

		// Get parameters of styling defined in the theme menu
		themeControl = appliData.getUITheme().themeControl("StudioPlayerPopover");
		if(themeControl != null) {
			width = SwingConvert.dpValueOf(SwingConvert.stringToInteger(themeControl.controlParameter("Width", "0")), p_context);
			height = SwingConvert.dpValueOf(SwingConvert.stringToInteger(themeControl.controlParameter("Height", "0")), p_context);
		}
		// A null theme control or a missing or "0" value leaves the size at 0, so the main view's
		// frame size is used; for example, Width "0" gives the full frame width.
		if(width == 0)
			width = p_appliData.getShell().getShellMainView().getFrame_width();
		if(height == 0)
			height = p_appliData.getShell().getShellMainView().getFrame_height();
	}


	/**
	 * Builds the whole view hierarchy, and showPopover calls it once. It relies on width and
	 * height, and in map mode on position and iconSize, being set beforehand.
	 */
	private void initPopover() {
		// creating main view of the popover
		contentView = new PopupLayout(context, appliData.getShell().getShellMainView().getCurrentView());
		// Only a change of both width and height, such as a rotation that swaps them, makes
		// resizePopover recompute the toolbar height.
		contentView.setListener(new PopupLayoutInterface() {

			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				if (w != oldw && h != oldh){
					resizePopover();
				}
			}
		});

		// set color on the fragment view
		if(!isMapView) {
			boolean isDesignWeavy = appliData.getUITheme().isDesignWeavy();
			int opacity = 180;
			if (isDesignWeavy)
				opacity = 128;

			contentView.setBackgroundColor(Color.argb(opacity, 0, 0,0));
		}

		// The extra 20 dp for Weavy is added before clamping, so the clamp below can still cut it.
		if(appliData.getUITheme().isDesignWeavy())
			height += SwingConvert.dpValueOf(20, context);
		// conditions on the height and width for smartphones devices with small dimensions
		boolean isV4 = SwingMobileApplication.swingV4;
		// In V4 with a locked orientation, each side is clamped to its own frame side. Otherwise
		// both are clamped to the smaller frame side so the popover still fits after rotation.
		// Example: a 1080x1920 frame with a 1200x1500 popover gives 1080x1500 when locked and
		// 1080x1080 when unlocked.
		if(isV4) {
			if(appliData.getShell().getShellMainView().isInterfaceOrientationLocked()) {
				width = Math.min(width, appliData.getShell().getShellMainView().getFrame_width());
				height = Math.min(height, appliData.getShell().getShellMainView().getFrame_height());
			}
			else {
				int fitValue = Math.min(appliData.getShell().getShellMainView().getFrame_width(), appliData.getShell().getShellMainView().getFrame_height()) ;

				width = Math.min(fitValue, width);
				height = Math.min(fitValue, height);			
			}
		}
		else
		{
			int fitValue = Math.min(appliData.getShell().getShellMainView().getFrame_width(), appliData.getShell().getShellMainView().getFrame_height()) ;

			width = Math.min(fitValue, width);
			height = Math.min(fitValue, height);			
		}
		popoverView = new LinearLayout(context);
		// RelativeLayout params because the parent is PopupLayout. In map mode there is no
		// centering rule; setPosition places the view with setX and setY.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);

		if (!isMapView)
			p.addRule(RelativeLayout.CENTER_IN_PARENT);
		popoverView.setLayoutParams(p);
		popoverView.setOrientation(LinearLayout.VERTICAL);
		Drawable shape = null;
		// Map mode and Weavy use a rounded rectangle with 5 dp corners, white or #F1F4F6. Classic
		// mode uses the theme's "PopoverBorder" image, trying the stretchable version first and
		// then the plain image.
		if(isMapView || appliData.getUITheme().isDesignWeavy()) {
			shape = new GradientDrawable();
			((GradientDrawable)shape).setShape(GradientDrawable.RECTANGLE);
			// set corners of the view
			float o = (float)SwingConvert.dpValueOf(5, context);
			((GradientDrawable)shape).setCornerRadii(new float[] { o, o, o, o, o, o, o, o });
			((GradientDrawable)shape).setColor(isMapView ? Color.WHITE : SwingConvert.stringToUIColor("#F1F4F6"));
		} else {
			shape = appliData.getUITheme().getStretchableImageWithCode(context, "PopoverBorder", null);
			if(shape == null)
				shape = (Drawable)appliData.getUITheme().themeImageDrawable("PopoverBorder");
		}
		popoverView.setBackgroundDrawable(shape); 

		// get navigator controller in the framework theme menu
		String navheightportrait = "44";
		SwingUIThemeControl navBarControl = appliData.getUITheme().themeControl("NavigationBar");
		if(navBarControl != null) {
			navheightportrait = navBarControl.controlParameter("Portrait.Height", navheightportrait);
		}
		String navheightpaysage = "32";
		if(navBarControl != null) {
			navheightpaysage = navBarControl.controlParameter("Landscape.Height", navheightpaysage);
		}

		// The font defaults depend on the design, and the NavigationBar control can override each
		// of them.
		String titlefontnameportrait = "", titlefontsizeportrait = "20", titlefontnamepaysage = "", titlefontsizepaysage = "15";
		if(appliData.getUITheme().isDesignWeavy()) {
			titlefontnameportrait = "OpenSans-SemiBold";
			titlefontnamepaysage = "OpenSans-SemiBold";
		}
		else
		{
			titlefontnameportrait = "Helvetica-Bold";
			titlefontnamepaysage = "Helvetica-Bold";			
		}
		if(navBarControl != null) {
			titlefontnameportrait = navBarControl.controlParameter("Title.Portrait.FontName", titlefontnameportrait);
		}
		if(navBarControl != null) {
			titlefontsizeportrait = navBarControl.controlParameter("Title.Portrait.FontSize", titlefontsizeportrait);
		}
		if(navBarControl != null) {
			titlefontnamepaysage = navBarControl.controlParameter("Title.Landscape.FontName", titlefontnamepaysage);
		}
		if(navBarControl != null) {
			titlefontsizepaysage = navBarControl.controlParameter("Title.Landscape.FontSize", titlefontsizepaysage);
		}
		String titlecolor = "FFFFFF";
		if(navBarControl != null) {
			titlecolor = navBarControl.controlParameter("Title.Color", titlecolor);
		}
		String titleShadowColor = "323232";
		if(navBarControl != null) {
			titleShadowColor = navBarControl.controlParameter("Title.ShadowColor", titleShadowColor);
		}

		// These heights are read as dp and converted to pixels by convertDpToPx. They are 0
		// without a theme control, in which case the else branch below converts the navigation bar
		// values instead. Example: "44" at density 2.0 gives 88 px.
		float toolBarHeightInPortraitPx = (themeControl != null) ? convertDpToPx(SwingConvert.stringToInteger(themeControl.controlParameter("ToolBar.Portrait.Height", navheightportrait))) : 0;
		float toolBarHeightInLandscapePx = (themeControl != null) ? convertDpToPx(SwingConvert.stringToInteger(themeControl.controlParameter("ToolBar.Landscape.Height", navheightpaysage))) : 0;

		// Weavy fixes the toolbar at 64 dp in both orientations.
		if(appliData.getUITheme().isDesignWeavy()) {
			toolBarHeightInPortrait = SwingConvert.dpValueOf(64, context);
			toolBarHeightInLandscape = toolBarHeightInPortrait;
		}
		else
		{
			toolBarHeightInPortrait = (themeControl != null) ? (int)toolBarHeightInPortraitPx : (int)convertDpToPx(SwingConvert.stringToInteger(navheightportrait));
			toolBarHeightInLandscape = (themeControl != null) ? (int)toolBarHeightInLandscapePx : (int)convertDpToPx(SwingConvert.stringToInteger(navheightpaysage));		
		}
		// The initial height follows the current orientation; resizePopover recomputes it on size
		// changes.
		toolBarHeight = appliData.getShell().getShellMainView().isLandscapeMode()? toolBarHeightInLandscape: toolBarHeightInPortrait;
		LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toolBarHeight);
		// Creation of the navigationbar
		toolBar = new SwingNavigationBarView(parameters, appliData.getShell().getShellMainView().isLandscapeMode(), appliData.getUITheme(), context, appliData, true);

		// backgroundToolBar is built even for Weavy, because the global layout listener below
		// adjusts its insets in every design.
		initToolBarBackground();

		if(appliData.getUITheme().isDesignWeavy()) {
			GradientDrawable weavyToolbar = new GradientDrawable();
			weavyToolbar.setShape(GradientDrawable.RECTANGLE);
			// set corners of the view
			float o = (float)SwingConvert.dpValueOf(5, context);
			// Only the top corners are rounded, so the toolbar joins the popover body below it.
			weavyToolbar.setCornerRadii(new float[] { o, o, o, o, 0, 0, 0, 0 });
			weavyToolbar.setColor(SwingMobileApplication.weavyColor);

			toolBar.setBackgroundDrawable(weavyToolbar);

		}
		else
			toolBar.setBackgroundDrawable(backgroundToolBar);

		// Redimension state in a known state 
		ViewTreeObserver vto = toolBar.getViewTreeObserver(); 
		// After each layout pass the insets are reset from the current toolBarHeight: layer 0
		// keeps the top half and layer 1 the bottom half. With 88 px, layer 0 gets a bottom inset
		// of 44 and layer 1 a top inset of 44.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@Override 
			public void onGlobalLayout() { 
				backgroundToolBar.setLayerInset(0, 0, 0, 0, toolBarHeight/2);
				backgroundToolBar.setLayerInset(1, 0, toolBarHeight/2, 0, 0);
			} 
		});
		// The toolbar stays disabled until initPopoverDidFinish runs, and prepareForClose checks
		// isEnabled, so overlay taps are ignored while the enter script runs.
		toolBar.setEnabled(false);

		// initializing of the font and other parameters
		if(themeControl != null) {
			titlefontnameportrait = themeControl.controlParameter("ToolBar.Title.Portrait.FontName", titlefontnameportrait);
		}
		Typeface fonts = SwingFontManager.getFont(titlefontnameportrait, context);
		float titlesizeportrait = appliData.getUITheme().getParameterAsFloat("StudioPlayerPopover", "ToolBar.Title.Portrait.FontSize",  titlefontsizeportrait);

		float titlesizelandscape = appliData.getUITheme().getParameterAsFloat("StudioPlayerPopover", "ToolBar.Title.Landscape.FontSize",  titlefontsizepaysage);
		if(themeControl != null) {
			titlecolor = themeControl.controlParameter("ToolBar.Title.Color", titlecolor);
		}
		Integer titlecolorAsUIColor = SwingConvert.stringToUIColor(titlecolor);
		if(themeControl != null) {
			titleShadowColor = themeControl.controlParameter("ToolBar.Title.ShadowColor", titleShadowColor);
		}
		Integer titleShadowColorAsUIColor = SwingConvert.stringToUIColor(titleShadowColor);

		toolBar.setTitleFontAndSize(fonts, titlesizeportrait, titlesizelandscape);
		toolBar.setTitleColor(titlecolorAsUIColor);
		toolBar.setTitleShadowColor(titleShadowColorAsUIColor);

		// A form id takes precedence over an external layout. The player receives toolBar to use
		// as its navigation bar.
		if(formfonction_ID != null)
			studioPlayer = new SwingStudioPlayerView(context, null, formfonction_ID, toolBar, appliData, functionParam, contextView, true);
		else if(externalLayout != null)
			studioPlayer = new SwingStudioPlayerView(context, null, externalLayout, toolBar, appliData, functionParam, contextView);

		LinearLayout.LayoutParams layoutSearch = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// In the classic design the player is inset by 2 px on the left, right and bottom, so the
		// popover background shows around it.
		if(appliData.getUITheme().isDesignWeavy())
			layoutSearch.setMargins(0, 0, 0, 0);
		else
			layoutSearch.setMargins(2, 0, 2, 2);
		studioPlayer.setLayoutParams(layoutSearch);
		// The popover registers for the player's script callbacks; close and remove detach it
		// again.
		studioPlayer.setListener(this);

		String closeButtonTextKey = "Gen_Fermer";
		// Map mode makes the player transparent so the white shape shows through. Classic mode
		// uses the theme bitmap. Weavy sets no player background.
		if (isMapView) {
			studioPlayer.setBackgroundColor(Color.TRANSPARENT);
		} else if(appliData.getUITheme().isDesignWeavy()==false) {
			BitmapDrawable backgroundDrawable =  new BitmapDrawable(appliData.getUITheme().themeImage("StudioPlayerBackgroundPortrait"));
			studioPlayer.setBackgroundDrawable(backgroundDrawable);
		}
		// Read-only mode shows a single close button; otherwise cancel and validate buttons. Each
		// label comes from a language key with a built-in fallback.
		if(studioPlayer.isReadOnlyMode()) {
			studioPlayer.initNavigationBar(title, SwingLanguage.getInstance().getTextWithKey(closeButtonTextKey, SwingLanguageKeys.App_Close), null);
		} else {
			studioPlayer.initNavigationBar(title, SwingLanguage.getInstance().getTextWithKey("Gen_Annuler", SwingLanguageKeys.App_Cancel), SwingLanguage.getInstance().getTextWithKey("Gen_Valider",SwingLanguageKeys.App_Validate));
		}
		// Back navigation in the bar is disallowed, so closing always goes through this popover's
		// own flow.
		studioPlayer.getNavigationBar().setOnBackAllowed(false);
		// In map mode the toolbar is not shown, though the player still holds it.
		if (!isMapView) {
			popoverView.addView(toolBar);
		}
		popoverView.addView(studioPlayer);
		contentView.addView(popoverView);
		// run the code when entering to the popover
		if(studioPlayer.runEnterScript(contextView) == false)
			initPopoverDidFinish();

		// Map placement needs position to have been set through setPosition(Point) before
		// showPopover.
		if (isMapView) {
			initTriangle();
			setPosition(position.x, position.y, iconSize);
		}
	}


	/**
	 * The pointer is 32x12 dp and uses a drawable only on Lollipop and later; before that it is
	 * transparent. setPosition attaches it to the overlay.
	 */
	private void initTriangle() {
		triangleView = new View(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			triangleView.setBackgroundResource(R.drawable.sw_map_poi_popup_tri_white);
		} else {
			triangleView.setBackgroundColor(Color.TRANSPARENT);
		}
		int w = SwingConvert.dpValueOf(32, context), h = SwingConvert.dpValueOf(12, context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
		triangleView.setLayoutParams(p);

	}

	/**
	 * Centers the popover horizontally on the pin when it fits, using a 10 dp margin. Example on a
	 * 1080 px screen with a 600 px popover: pin x 500 gives x 200; pin x 900 would overflow to
	 * 1200, so x becomes 1080 - 600 - margin. Pin x 200 gives a negative origin, so x stays at the
	 * margin.
	 */
	public void setPosition(int absolutePositionX, int absolutePositionY, int iconSize) {
		int distanceBetweenPinAndPopover = SwingConvert.dpValueOf(10, context);
		int screenWidth = appliData.getShell().getShellMainView().getFrame_width();
		int navBarHeightZoom = appliData.getShell().getShellMainView().getCurrentNavigationBarHeight();
		int popoverOriginX = absolutePositionX - width / 2;

		if (popoverOriginX >= 0) {
			if (absolutePositionX + width / 2 > screenWidth) {
				distanceBetweenPinAndPopover = screenWidth - width - distanceBetweenPinAndPopover;
			} else {
				distanceBetweenPinAndPopover = popoverOriginX;
			}
		}

		popoverView.setX(distanceBetweenPinAndPopover);

		// The popover goes above the pin if its top stays on screen, with the triangle between
		// them pointing down. Otherwise it goes below the pin, with the triangle rotated 180
		// degrees. Every Y value is shifted by the navigation bar height. Example: pin y 800, icon
		// 60 and height 500 give an origin of 240, so it is placed above.
		int popoverOriginY = absolutePositionY - iconSize - height;
		int triWidth = SwingConvert.dpValueOf(32, context);
		int triHeight = SwingConvert.dpValueOf(12, context);

		triangleView.setX(absolutePositionX - triWidth / 2);

		if (popoverOriginY >= 0) {
			triangleView.setY( absolutePositionY - iconSize - triHeight + navBarHeightZoom);
			popoverView.setY( popoverOriginY - triHeight + navBarHeightZoom);
			triangleView.setRotation(0);
		} else {
			triangleView.setY( absolutePositionY + navBarHeightZoom);
			popoverView.setY( absolutePositionY + triHeight + navBarHeightZoom);
			triangleView.setRotation(180);
		}

		// The triangle is added after popoverView, so it draws on top of the popover's edge.
		contentView.addView(triangleView);
	}

	/**
	 * Reads four gradient colors with NavigationBar defaults, which the StudioPlayerPopover
	 * ToolBar keys may override. The top half runs from SecondColor to FirstColor and the bottom
	 * half from FourthColor to ThirdColor. The global layout listener in initPopover later resets
	 * the layer insets.
	 */
	private void initToolBarBackground() {
		SwingUIThemeControl navBarControl = appliData.getUITheme().themeControl("NavigationBar");
		String gradientfirstcolor = "A577A4";
		if(navBarControl != null) {
			gradientfirstcolor = navBarControl.controlParameter("BackColor.Gradient.FirstColor", gradientfirstcolor);
		}
		String gradientsecondcolor = "C0A0BF";
		if(navBarControl != null) {
			gradientsecondcolor = navBarControl.controlParameter("BackColor.Gradient.SecondColor", gradientsecondcolor);
		}
		String gradientthirdcolor = "7F4B7E";
		if(navBarControl != null) {
			gradientthirdcolor = navBarControl.controlParameter("BackColor.Gradient.ThirdColor", gradientthirdcolor);
		}
		String gradientfourthcolor = "9A6799";
		if(navBarControl != null) {
			gradientfourthcolor = navBarControl.controlParameter("BackColor.Gradient.FourthColor", gradientfourthcolor);
		}

		int startColorTop = SwingConvert.stringToUIColor( themeControl != null ? themeControl.controlParameter("ToolBar.BackColor.Gradient.SecondColor", gradientsecondcolor) : gradientsecondcolor);
		int endColorTop = SwingConvert.stringToUIColor(themeControl != null ? themeControl.controlParameter("ToolBar.BackColor.Gradient.FirstColor", gradientfirstcolor) : gradientfirstcolor);
		GradientDrawable backgroundTop = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {startColorTop, endColorTop});
		backgroundTop.setBounds(0, 0, toolBar.getWidth(), toolBarHeight / 2);

		int startColorBottom = SwingConvert.stringToUIColor(themeControl != null ? themeControl.controlParameter("ToolBar.BackColor.Gradient.FourthColor", gradientfourthcolor) : gradientfourthcolor);
		int endColorBottom = SwingConvert.stringToUIColor(themeControl != null ? themeControl.controlParameter("ToolBar.BackColor.Gradient.ThirdColor", gradientthirdcolor) : gradientthirdcolor);
		GradientDrawable backgroundBottom = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {startColorBottom, endColorBottom});
		backgroundBottom.setBounds(0, toolBarHeight / 2, toolBar.getWidth(), toolBarHeight);

		Drawable[] layers = new Drawable[2];
		layers[0] = backgroundTop;
		layers[1] = backgroundBottom;
		backgroundToolBar = new LayerDrawable(layers);

		backgroundToolBar.setLayerInset(0, 0, 0, toolBar.getWidth(), toolBarHeight / 2);
		backgroundToolBar.setLayerInset(1, 0, toolBarHeight / 2, toolBar.getWidth(), 0);
	}

	/**
	 * The player reports that its enter script has finished; this enables the toolbar.
	 */
	@Override
	public void enterScriptDidFinish(SwingStudioPlayerView studioplayer) {
		initPopoverDidFinish();
	}

	private void initPopoverDidFinish() {
		toolBar.setEnabled(true);
	}

	/**
	 * Builds the popover, attaches the overlay to the shell's main view and slides it in. A tap on
	 * the overlay starts the close flow. Back key presses are consumed on ACTION_DOWN, so hardware
	 * back does nothing while the overlay receives keys.
	 */
	public void showPopover() {
		initPopover();
		popoverDialog = new View(context);
		contentView.addView(popoverDialog);

		appliData.getShell().getShellMainView().addView(contentView);

		startControlAnimationIn();

		contentView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transparentBackgroundDidClick();
			}
		});

		contentView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The overlay is removed from the shell when the slide-out animation starts; see
	 * startControlAnimationOut.
	 */
	public void hidePopover() {
		popoverDialog.setOnClickListener(null);
		startControlAnimationOut();
	}

	/**
	 * Multiplies by the display density; for example, 44 dp at density 3.0 gives 132 px.
	 */
	private float convertDpToPx(float dp) {
		Resources r = context.getResources(); 
		DisplayMetrics metrics = r.getDisplayMetrics();
		return dp*metrics.density;
	}

	/**
	 * Posts to the UI thread, so it can be called from any thread. hideActivityIndicator runs
	 * directly and must be called on the UI thread.
	 */
	public void showActivityIndicator() {
		if(toolBar != null) {

			appliData.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					toolBar.showActivityIndicator();
				}
			} );


		} 
	}

	public void hideActivityIndicator() {
		if(toolBar != null)			
			toolBar.hideActivityIndicator();			
	}

	/**
	 * With unsaved changes, asks for confirmation in a dialog titled with the "Main.CompanyName"
	 * application parameter. Yes goes on to prepareForClose, and No just dismisses the dialog.
	 * Without changes it closes directly.
	 */
	private void transparentBackgroundDidClick() {
		if(studioPlayer.isFormUpdated()) {
			String alertTitle = appliData.getApplicationParams().getParamWithCode("Main.CompanyName");
			String alertMessage = SwingLanguage.getInstance().getTextWithKey("SwingControlEdition_mgConfirmCancelEdition",SwingLanguageKeys.App_AskForCancelEditon);
			String alertYesButton =  SwingLanguage.getInstance().getTextWithKey("Gen_Oui", SwingLanguageKeys.App_Yes);
			String alertNoButton = SwingLanguage.getInstance().getTextWithKey("Gen_Non", SwingLanguageKeys.App_No);

			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(appliData.getActivity());
			dlgAlert.setTitle(alertTitle);
			dlgAlert.setMessage(alertMessage);
			dlgAlert.setPositiveButton(alertYesButton, new DialogInterface.OnClickListener() {
				// Executed if user has clicked on the positive answer button
				public void onClick(DialogInterface dialog, int i) {
					dialog.dismiss();
					// Exit the current form
					prepareForClose();
				}
			});

			dlgAlert.setNegativeButton(alertNoButton, null);
			dlgAlert.create().show();
		}
		else
			prepareForClose();						
	}

	/**
	 * The isEnabled guard ignores repeated taps and taps made during the enter script. The Cancel
	 * action is recorded before asking the player. If closing is refused, the toolbar is enabled
	 * again, and exitScriptDidFinish handles any later answer from the player.
	 */
	private void prepareForClose() {
		if(toolBar.isEnabled()) {
			toolBar.setEnabled(false);
			// Update the user interaction
			studioPlayer.setFormUserAction(SwingStudioPlayerUserActionEnum.Cancel);
			// Allow closing
			if(studioPlayer.requestForViewClosingAllowed()) {
				close();
			} else {
				toolBar.setEnabled(true);
			}
		}	
	}

	/**
	 * Called by the player when its exit script finishes. If allowed, it closes; if refused, it
	 * enables the toolbar again so the user can carry on editing.
	 */
	@Override
	public void exitScriptDidFinish(SwingStudioPlayerView studioplayer, boolean isAllowed) {
		Log.i("SwingStudioPlayerPopoverView", "exitScriptDidFinish");

		if(isAllowed) {
			// Request for closing allowed
			studioplayer.requestForViewClosingAllowed();								
			close();
		} else {
			toolBar.setEnabled(true);
		}
	}

	/**
	 * The listener is detached before release so no further player callbacks reach this popover.
	 * In V4 with a form id, the context view is told to close and its own popover listener is
	 * notified; in every other case this popover's listener is notified. Either way, the user
	 * action recorded earlier is passed on.
	 */
	public void close() {
		// Detach the listener of the player
		studioPlayer.setListener(null);
		// Release the studio player
		studioPlayer.release();
		// Popover hide animation
		hidePopover();
		// Call the listener method
		if (SwingMobileApplication.swingV4) {
			if (formfonction_ID != null) {
				contextView.requestForViewClosing();
				SwingStudioPlayerPopoverListener listener = contextView.getPopoverListener();
				if (listener != null) {
					listener.studioPlayerPopoverDidFinish(this, studioPlayer.getFormUserAction());
				}
			} else {
				listener.studioPlayerPopoverDidFinish(this, studioPlayer.getFormUserAction());
			}
		} else {
			listener.studioPlayerPopoverDidFinish(this, studioPlayer.getFormUserAction());
		}
		// Remove the studio player view after a delay for animation
		dismissPopupDialogWithDelay();
	}

	/**
	 * Hides the overlay at once, with no animation, player release or listener notification.
	 */
	public void remove() {
		// Detach the listener of the player
		studioPlayer.setListener(null);
		contentView.setVisibility(View.INVISIBLE);
	}

	private void dismissPopupDialogWithDelay() {
		Handler handler = new Handler(); 
		handler.postDelayed(new Runnable() { 
			public void run() { 
				contentView.setVisibility(View.INVISIBLE);
			} 
		}, 300); 
	}

	/**
	 * Slides the popover up from one of its own heights below its place over 300 ms, while the
	 * overlay fades from 0 to 1. fillBefore applies the starting offset before the animation
	 * begins.
	 */
	private void startControlAnimationIn() {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(300);
		animation.setFillEnabled(true);
		animation.setFillBefore(true);

		AnimationSet set = new AnimationSet(false);
		set.addAnimation(animation);
		set.setFillEnabled(true);
		set.setFillBefore(true);

		popoverView.startAnimation(set);

		Animation fadeIn = new AlphaAnimation(0, 1);            
		fadeIn.setDuration(300);
		contentView.startAnimation(fadeIn);
	}

	/**
	 * Slides the popover down by its own height, and fillAfter holds it there. The overlay is
	 * removed from the shell at the start, and dismissPopupDialogWithDelay hides it after the
	 * animation.
	 */
	private void startControlAnimationOut() {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(300);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				appliData.getShell().getShellMainView().removePopoverView(contentView);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {				
			}
		});

		popoverView.startAnimation(animation);

		Animation fadeOut = new AlphaAnimation(1, 0);            
		fadeOut.setDuration(300);
		contentView.startAnimation(fadeOut);
	}

	/**
	 * Updates only the toolbar's height and orientation; the popover's width and height are not
	 * recomputed.
	 */
	private void resizePopover() {
		boolean isLandscape = appliData.getShell().getShellMainView().isLandscapeMode();		
		toolBarHeight = isLandscape ? toolBarHeightInLandscape : toolBarHeightInPortrait;
		LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) toolBar.getLayoutParams();
		layoutparams.height = toolBarHeight;
		toolBar.setLayoutParams(layoutparams);
		toolBar.changeInterfaceOrientation(isLandscape);
	}

	/**
	 * Needs initPopover to have run, since it writes to the player's navigation bar.
	 */
	public void setTitle(String title)
	{
		this.title = title;
		studioPlayer.getNavigationBar().setTitle(title);
	}

	public SwingStudioPlayerPopoverListener getListener() {
		return listener;
	}

	public void setListener(SwingStudioPlayerPopoverListener listener) {
		this.listener = listener;
	}


	/**
	 * Overrides the constructor's size; it takes effect only if called before showPopover, where
	 * the value is clamped and used.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Overlay layout that forwards size changes to its listener. It then posts requestLayout so
	 * the new layout request runs after the current layout pass.
	 */
	public class PopupLayout extends RelativeLayout {

		private PopupLayoutInterface listener;
		/**
		 * The shell's current view when the overlay was created; it is only exposed through
		 * getViewAttached.
		 */
		private View viewAttached;

		public PopupLayout(Context context, View viewAttached) {
			super(context);
			this.viewAttached = viewAttached;
		}

		public void setListener(PopupLayoutInterface listener) {
			this.listener = listener;
		}

		@Override
		protected void onSizeChanged (int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (listener != null) {
				listener.onSizeChanged(w, h, oldw, oldh);
			}
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}

		public View getViewAttached() {
			return viewAttached;
		}
	}

	private interface PopupLayoutInterface {
		public void onSizeChanged (int w, int h, int oldw, int oldh);
	}

	/**
	 * Sets the map anchor that initPopover passes to setPosition in map mode.
	 */
	public void setPosition(Point point) {
		this.position = point;
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	/**
	 * Must be set before showPopover, since initPopover branches on it throughout.
	 */
	public void setMapView(boolean isMapView) {
		this.isMapView = isMapView;
	}

	public SwingNavigationBarView getToolBar() {
		return toolBar;
	}

	public SwingStudioPlayerView getStudioPlayer() {
		return studioPlayer;
	}

	public View getContentView() {
		return contentView;
	}
	public LinearLayout getExternalLayout() {
		return externalLayout;
	}
}
