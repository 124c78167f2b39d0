/*
 * Keeps a stack of navigation views and shows them in a ViewFlipper. Each view sits under its own
 * new navigation bar inside a RelativeLayout wrapper, and that wrapper is the flipper child.
 * pushNewView builds the bar and wrapper and hands them to a runnable on the UI thread. The root
 * view appears at once, while later views slide or zoom in, and the end of that animation removes
 * the covered view's wrapper. popTopView re-wraps the view beneath and animates back to it, and
 * the end of that animation pops and releases the old top. Each push sets lockControllerOperation
 * until its view is reported opened, so pushes made in between are queued and replayed one at a
 * time.
 */
package oblaVex.swingNavigationController;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.util.Stack;

import swingMain.classes.SwingAppliData;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;

/**
 * Implementing the bar listener lets every bar created here report its back button taps to this
 * controller.
 */
public class SwingNavigationControllerView extends ViewFlipper implements SwingNavigationBarViewListener {

	/**
	 * Index 0 is the root and the top is the displayed view. Non-popover views are pushed only
	 * inside the push runnables, after their wrapper is in the flipper.
	 */
	private Stack<SwingNavigationView> viewStack = new Stack<SwingNavigationView>();
	private SwingNavigationControllerViewListener navigationControllerListener;

	private int navBarTitleColor;
	private int navBarTitleShadowColor;

	private boolean isLandscapeMode;
	/**
	 * Read by each later push when it creates a bar, and by showNavigationBar for the current top.
	 */
	private boolean isNavigationBarVisible = true;
	private SwingAppliData appliData;
	/**
	 * The last view passed to viewDidOpen, which is sent viewDidLeave when the next view opens.
	 */
	private SwingNavigationView currentView;

	private GradientDrawable navigationBarGradBgdTop;
	private GradientDrawable navigationBarGradBgdBottom;
	/**
	 * Two gradient halves layered top and bottom. This one instance is set as the background of
	 * every bar, so its insets are shared by all of them.
	 */
	private LayerDrawable background;

	/**
	 * Set when a non-duplicate push starts and cleared by callViewDidOpenListener. pushNewView
	 * queues into pendingViewStack while it is set.
	 */
	private boolean lockControllerOperation;
	/**
	 * A LIFO stack, so the most recently queued push runs first. It is drained one entry per
	 * finished push animation, and one after the root view's push.
	 */
	private Stack<Pair<SwingNavigationView, Boolean>> pendingViewStack = new Stack<Pair<SwingNavigationView, Boolean>>();

	public SwingNavigationControllerView(Context context,
			boolean isLandscapeMode, SwingAppliData appliData) {
		super(context);
		this.appliData = appliData;
		this.isLandscapeMode = isLandscapeMode;

		// The bar is 45 dp high in portrait and 40 dp in landscape, and in both it is pinned to
		// the top of the wrapper.
		navigationBarFramePortrait = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				SwingConvert.dpValueOf(45, context));
		navigationBarFramePortrait.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		navigationBarFrameLandscape = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				SwingConvert.dpValueOf(40, context));
		navigationBarFrameLandscape.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		navigationBarFrame = this.isLandscapeMode ? navigationBarFrameLandscape
				: navigationBarFramePortrait;

		// Views fill the wrapper from just under the bar, located by the bar id every bar shares,
		// down to the bottom.
		viewFramePortrait = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		viewFramePortrait.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		viewFramePortrait.addRule(RelativeLayout.BELOW, R.id.swingnavigationcontrollerview_navbar);
		viewFrameLandscape = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		viewFrameLandscape.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		viewFrameLandscape.addRule(RelativeLayout.BELOW, R.id.swingnavigationcontrollerview_navbar);
		viewFrame = this.isLandscapeMode ? viewFrameLandscape
				: viewFramePortrait;

		// The background depends on navigationBarFrame, so that field must already be chosen
		// above.
		initNavigationControllerView();
		initNavBarBackground();
	}

	/**
	 * Initialize the navigation controller
	 * */
	private void initNavigationControllerView() {
		setBackgroundColor(Color.BLACK);
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setAnimateFirstView(true);
	}

	/**
	 * Each gradient runs top to bottom from its end color to its start color, and is bounded to
	 * the upper or lower half of navigationBarFrame. Calling this alone does not rebuild
	 * background; initNavBarBackground layers the results.
	 */
	public void navigationBarGradient(int colorStart1, int colorEnd1,
			int colorStart2, int colorEnd2) {

		int[] colors1 = { colorEnd1, colorStart1 };
		navigationBarGradBgdTop = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors1);

		navigationBarGradBgdTop.setBounds(0, 0, navigationBarFrame.width,
				navigationBarFrame.height / 2);

		int[] colors2 = { colorEnd2, colorStart2 };
		navigationBarGradBgdBottom = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors2);

		navigationBarGradBgdBottom.setBounds(0, navigationBarFrame.height / 2,
				navigationBarFrame.width, navigationBarFrame.height);

	}

	/**
	 * Reads four colors from the theme's NavigationBar control, passing fixed defaults that are
	 * also used when the theme has no such control. The insets set here are provisional, because
	 * each bar's layout listener resets them from the bar's real height.
	 */
	private void initNavBarBackground() {

		SwingUIThemeControl navbarui = appliData.getUITheme().themeControl(
				"NavigationBar");

		int colorStart1 = SwingConvert.stringToUIColor(navbarui != null ? navbarui
				.controlParameter("BackColor.Gradient.FirstColor","A577A4")
				: "A577A4");
		int colorEnd1 = SwingConvert.stringToUIColor(navbarui != null ?
				navbarui.controlParameter("BackColor.Gradient.SecondColor",
				"C0A0BF")
				: "C0A0BF");
		int colorStart2 = SwingConvert.stringToUIColor(navbarui!=null? navbarui.controlParameter(
				"BackColor.Gradient.ThirdColor", "7F4B7E")
		        : "7F4B7E");
		int colorEnd2 = SwingConvert.stringToUIColor(navbarui!=null?  navbarui.controlParameter(
				"BackColor.Gradient.FourthColor", "9A6799")
		        : "9A6799");

		this.navigationBarGradient(colorStart1, colorEnd1, colorStart2, colorEnd2);

		Drawable[] layers = { navigationBarGradBgdTop,
				navigationBarGradBgdBottom };
		background = new LayerDrawable(layers);
		background.setLayerInset(0, 0, 0, navigationBarFrame.width,
				navigationBarFrame.height / 2);
		background.setLayerInset(1, 0, navigationBarFrame.height / 2,
				navigationBarFrame.width, 0);
	}

	/**
	 * Each pair holds portrait and landscape params. navigationBarFrame and viewFrame point at the
	 * pair member for the current orientation and are what new bars and views receive.
	 */
	public RelativeLayout.LayoutParams navigationBarFramePortrait,
			navigationBarFrameLandscape, navigationBarFrame,
			viewFramePortrait, viewFrameLandscape, viewFrame;
	
	/**
	 * Replaces both orientations' bar params, picks the current one and rebuilds background. Bars
	 * created earlier keep the params they were given.
	 */
	public void navigationBarFrame(RelativeLayout.LayoutParams portrait,RelativeLayout.LayoutParams landscape) {
		this.navigationBarFramePortrait=portrait;
		this.navigationBarFrameLandscape=landscape;
		navigationBarFrame=this.isLandscapeMode ? landscape
				: portrait;
		initNavBarBackground();
		invalidate();
	}

	/**
	 * Push a new view in the navigation stack and display it
	 * 
	 * @param view
	 *            The view to show
	 * @param setUserNavigationInteraction
	 *            set if user is locked when the view is appearing
	 * */
	public void pushNewView(SwingNavigationView view,
			boolean setUserNavigationInteraction) {
		// While a push is still in progress the request only waits. It is replayed by the root
		// runnable or by the push animation's end listener.
		if (this.lockControllerOperation == true) {
			this.pendingViewStack.push(new Pair<SwingNavigationView, Boolean>(
					view, setUserNavigationInteraction));
		} else {
			// A view already in the stack is ignored, and the lock is left untouched.
			if (this.viewStack.contains(view) == false) {
				this.lockControllerOperation = true;
				// The completion step hides this blocking view only when the blocking view reports
				// no blocking in process.
				if (setUserNavigationInteraction) {
					appliData.getShell().getShellMainView()
							.showUserInteractionBlockingView();
				}

				
				// The bar is built before the view enters the stack, so the back button is hidden
				// only when the stack is still empty.
				SwingNavigationBarView navBar = initNewNavigationBar();
				navBar.setVisibility(isNavigationBarVisible ? View.VISIBLE : View.GONE);
				view.setNavigationController(this);
				view.setNavigationBar(navBar);
				
				// Popovers are stacked and reported opened right away, with their bar hidden and
				// no wrapper or animation. The open report also clears the lock.
				if(((SwingShellSubView)view).isPopoverView()) {
					navBar.setVisibility(View.GONE);
					view.viewWasAddedToNavigationController();
					this.viewStack.push(view);
					callViewDidOpenListener(view);
					if (appliData.getShell().getShellMainView().getBlockingView()
							.isBlockingInProcess() == false)
						appliData.getShell().getShellMainView()
								.hideUserInteractionBlockingView();
				} else if (this.viewStack.isEmpty()) {
					// Root push: the wrapper holds the bar and then the view, and viewFrame's
					// BELOW rule places the view under the bar.
					RelativeLayout wrapper = new RelativeLayout(getContext());
					wrapper.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
					view.setLayoutParams(viewFrame);
					view.viewWasAddedToNavigationController();
					view.setLayoutParams(viewFrame);
					wrapper.addView(view.getNavigationBar());
					wrapper.addView(view);
					// The stack push and the open report happen in the runnable, after the wrapper
					// has joined the flipper.
					appliData.getActivity().runOnUiThread(
							new SwingNavigationControllerPushNewViewRunnable(
									view, wrapper));
				} else {
					view.setEnabled(false);
					// The back button takes the previous top's title. For example, pushing onto a
					// view whose bar reads Home gives a back button reading Home.
					SwingNavigationView currentView = viewStack.get(this.viewStack.size() - 1);
					view.getNavigationBar().setButtonTitle(currentView.getNavigationBar().getTitle(),
							"BT_SHELL_BACK");

					view.viewWasAddedToNavigationController();
					RelativeLayout wrapper = new RelativeLayout(getContext());
					wrapper.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
					// viewFrame is shared by all views, and every bar carries the same id, so this
					// rule is the same for each push.
					viewFrame.addRule(RelativeLayout.BELOW, navBar.getId());
					view.setLayoutParams(viewFrame);
					wrapper.addView(view.getNavigationBar());
					wrapper.addView(view);
					appliData.getActivity().runOnUiThread(
							new SwingNavigationControllerPushNewViewAnimatedRunnable(
									view, wrapper));
				}
			}
		}
	}

	/**
	 * Remove the top view from the stack
	 * */
	public void popTopView() {
		// A lone root view is never popped.
		if (this.viewStack.size() > 1) {
			appliData.getShell().getShellMainView()
					.showUserInteractionBlockingView();

			SwingNavigationView currentView = viewStack.get(this.viewStack
					.size() - 1);
			
			// A popover leaves at once with no animation, and the view beneath it is reported
			// opened again.
			if(currentView instanceof SwingShellSubView && ((SwingShellSubView)currentView).isPopoverView()) {
				callViewWillCloseListener(currentView);
				this.viewStack.remove(currentView);
				callViewDidCloseListener(currentView);
				if(this.viewStack.size()>0)
					callViewDidOpenListener(this.viewStack.peek());
				if (appliData.getShell().getShellMainView().getBlockingView()
						.isBlockingInProcess() == false)
					appliData.getShell().getShellMainView()
							.hideUserInteractionBlockingView();
			} else {
				SwingNavigationView nextView = this.viewStack
						.get(this.viewStack.size() - 2);
				// The leaving view and its bar stop taking clicks while the animation runs.
				currentView.setClickable(false);
				currentView.getNavigationBar().setClickable(false);
				
				// This undoes the setNullBackgroundToView call made when this view was covered.
				if(nextView instanceof SwingShellSubView) {
					((SwingShellSubView)nextView).setBackgroundToView();
				}
				nextView.setVisibility(View.VISIBLE);
				// The push end listener emptied and removed the covered view's wrapper. The view
				// is therefore detached from any remaining parent and placed in a fresh wrapper,
				// appended as the last flipper child.
				RelativeLayout wrapper = new RelativeLayout(getContext());
				wrapper.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				if (nextView.getParent() != null) {
					((ViewGroup) nextView.getParent()).removeView(nextView);
				}
				if (nextView.getNavigationBar().getParent() != null) {
					((ViewGroup) nextView.getNavigationBar().getParent()).removeView(nextView.getNavigationBar());
				}
				wrapper.addView(nextView.getNavigationBar());
				wrapper.addView(nextView);
				addView(wrapper);
	
				// The revealed view's transition type picks the animation.
				switch (nextView.getNavigationTransitionType()) {
				case Slide:
					setInAnimation(SwingNavigationTransition
							.getSlideInAnimation(false));
					setOutAnimation(SwingNavigationTransition
							.getSlideOutAnimation(true));
					// The end of the out animation pops and tears down the old top.
					getOutAnimation().setAnimationListener(
							new SwingPopAnimationDidStopListener());
					// The top wrapper is displayed at index 0 and the new wrapper is last, so
					// showPrevious wraps round to the new wrapper.
					showPrevious();
					break;
	
				case Zoom:
					// Zoom centers on the shell frame's midpoint, so a 720 by 1280 frame gives
					// (360, 640). Only the leaving view animates.
					int centerX = appliData.getShell().getShellMainView()
							.getFrame_width() / 2;
					int centerY = appliData.getShell().getShellMainView()
							.getFrame_height() / 2;
					setInAnimation(null);
					setOutAnimation(SwingNavigationTransition.getZoomAnimation(
							false, centerX, centerY));
					getOutAnimation().setAnimationListener(
							new SwingPopAnimationDidStopListener());
					showPrevious();
					break;
				// Any other type falls back to the slide.
				default:
					setInAnimation(SwingNavigationTransition
							.getSlideInAnimation(false));
					setOutAnimation(SwingNavigationTransition
							.getSlideOutAnimation(true));
					getOutAnimation().setAnimationListener(
							new SwingPopAnimationDidStopListener());
					showPrevious();
					break;
				}
			}
		}
	}

	/**
	 * Sends viewDidLeave for the previously opened view and then viewDidOpen for this one with its
	 * first-opening flag. It also clears lockControllerOperation so that queued or new pushes can
	 * run. The flag is cleared after the listener sees it, so it reads true only on the first
	 * report.
	 */
	private void callViewDidOpenListener(SwingNavigationView view) {
		SwingMobileApplication.ClearScriptLexicalAnalyserCacheIfNeeded();
		if(currentView!=null && navigationControllerListener!=null){
			navigationControllerListener.viewDidLeave(currentView);
		}
		this.currentView = view;
		this.lockControllerOperation = false;
		
		if (navigationControllerListener != null) {
			navigationControllerListener.viewDidOpen(view,view.isFirstOpening());
		}
		
		view.initIconMenu();
		
		view.setFirstOpening(false);
	}

	private void callViewWillCloseListener(SwingNavigationView view) {
		if (navigationControllerListener != null) {
			navigationControllerListener.viewWillClose(view);
		}
	}

	private void callViewDidCloseListener(SwingNavigationView view) {
		SwingMobileApplication.ClearScriptLexicalAnalyserCacheIfNeeded();
		if (navigationControllerListener != null) {
			navigationControllerListener.viewDidClose(view);
		}
	}

	/**
	 * Return the view at the given index of the stack
	 * 
	 * @return The corresponding view, or null if the index is out of range
	 * */
	public SwingNavigationView viewInStackAtIndex(int index) {
		// Index 0 is the root; an empty stack or an index outside 0 to size - 1 gives null.
		if (viewStack.size() > 0 && index >= 0 && index < viewStack.size()) {
			return viewStack.get(index);
		}
		return null;
	}

	/**
	 * Return the view that is below the top of the stack
	 * 
	 * @return The corresponding view
	 * */
	public SwingNavigationView getSecondStackedView() {
		// Expects a non-empty stack, because Stack.peek throws EmptyStackException when empty.
		// With one view, the root itself is returned.
		SwingNavigationView topView = this.viewStack.peek();
		SwingNavigationView secondView;
		if (this.viewStack.size() == 1) {
			secondView = topView;
		} else {
			// The top is removed only long enough to read the view beneath it, then pushed back,
			// so the stack is unchanged on return.
			this.viewStack.pop();
			secondView = this.viewStack.peek();
			this.viewStack.push(topView);
		}
		return secondView;
	}

	/**
	 * return to the home view using the given animation
	 * 
	 * @param transitionType
	 *            The animation to use with view transition
	 * */
	public void goToHome(SwingNavigationTransition.Type transitionType) {
		// Drops every view between the root and the top from the stack, then pops the top back to
		// the root. For [A, B, C, D], C and then B are removed, leaving [A, D], and popping D
		// shows A.
		if (this.viewStack.size() >= 2) {
			while (this.viewStack.size() > 2) {
				this.viewStack.remove(this.viewStack.size() - 2);
			}

			this.viewStack.get(this.viewStack.size() - 1)
					.setNavigationTransitionType(transitionType);
			popTopView();
		}
	}

	/**
	 * Every bar gets the same fixed id that viewFrame's BELOW rule uses, and the same background
	 * instance.
	 */
	private SwingNavigationBarView initNewNavigationBar() {
		final SwingNavigationBarView navBar = new SwingNavigationBarView(
				navigationBarFrame, isLandscapeMode,
				appliData.getUITheme(), getContext(), appliData);
		navBar.setClickable(false);
		navBar.setListener(this);
		navBar.setId(R.id.swingnavigationcontrollerview_navbar);
		navBar.setBackgroundDrawable(background);
		updateNavigationBarBackgroundWhenSizeKnown(navBar);
		navBar.setTitleColor(navBarTitleColor);
		navBar.setTitleShadowColor(this.navBarTitleShadowColor);
		// Only a bar created while the stack is empty, which is the root's bar, has no back
		// button.
		if (viewStack.size() == 0) {
			navBar.setButtonVisibility(View.GONE, "BT_SHELL_BACK");
		} else {
			navBar.setButtonVisibility(View.VISIBLE, "BT_SHELL_BACK");
		}
		return navBar;
	}

	/**
	 * After the bar's next layout, the two halves are re-inset from its real height. A 90 px bar
	 * gives the top layer a bottom inset of 45 and the bottom layer a top inset of 45. The
	 * listener removes itself, so each call adjusts the insets once.
	 */
	private void updateNavigationBarBackgroundWhenSizeKnown(
			final SwingNavigationBarView navBar) {
		ViewTreeObserver viewTreeObserver = navBar.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							SwingUtility.removeOnGlobalLayoutListener(navBar,
									this);
							LayerDrawable drawable = (LayerDrawable) navBar
									.getBackground();
							drawable.setLayerInset(0, 0, 0, 0,
									navBar.getHeight() / 2);
							drawable.setLayerInset(1, 0,
									navBar.getHeight() / 2, 0, 0);
						}
					});
		}
	}

	@Override
	public void onBackButtonClick(SwingNavigationBarView navBar) {
		// Searches from the top down for the view that owns the tapped bar and sends the closing
		// request to that view only.
		for (int i = viewStack.size() - 1; i >= 0; --i) {
			SwingNavigationView view = viewStack.get(i);
			if (view.getNavigationBar() == navBar) {
				view.requestForViewClosing();
				break;
			}
		}
	}

	/**
	 * Change the navigation controller state when device orientation changed
	 * */
	public void changeInterfaceOrientation(boolean isLandscapeMode) {
		// Swaps the current frames and reapplies them to every stacked view and bar. It also
		// re-insets each bar's background after that bar's next layout.
		this.isLandscapeMode = isLandscapeMode;
		navigationBarFrame = isLandscapeMode ? navigationBarFrameLandscape
				: navigationBarFramePortrait;
		viewFrame = isLandscapeMode ? viewFrameLandscape : viewFramePortrait;

		for (SwingNavigationView view : viewStack) {
			view.setLayoutParams(viewFrame);
			view.getNavigationBar().setLayoutParams(navigationBarFrame);
			updateNavigationBarBackgroundWhenSizeKnown(view.getNavigationBar());
			view.refreshView();
			view.changeInterfaceOrientation(this.isLandscapeMode);
			view.getNavigationBar().changeInterfaceOrientation(
					this.isLandscapeMode);
			invalidate();
		}
	}

	public Stack<SwingNavigationView> getViewStack() {
		return viewStack;
	}

	public int getViewStackCount() {
		return viewStack.size();
	}

	public boolean isOnRootView() {
		return viewStack.size()==1;
	}
	
	/**
	 * This getter also overwrites isLandscapeMode from the current configuration, without
	 * switching the frames.
	 */
	public boolean isLandscape() {
		isLandscapeMode= getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		return isLandscapeMode;
	}

	public void setNavigationControllerListener(
			SwingNavigationControllerViewListener navigationControllerListener) {
		this.navigationControllerListener = navigationControllerListener;
	}

	/**
	 * Finishes a pop once the out animation ends. It pops and releases the old top, removes its
	 * wrapper, reports the close, hides blocking if none is in process and reports the revealed
	 * view opened.
	 */
	private class SwingPopAnimationDidStopListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// post runs the teardown on a later pass of the view's message queue rather than
			// inside the animation callback.
			post(new Runnable() {
				@Override
				public void run() {
					if (viewStack.size() > 0) {
						// pop view
						SwingNavigationView oldView = viewStack.pop();

						// call viewWillClose delegate
						callViewWillCloseListener(oldView);

						// remove wrapper from animation controller
						RelativeLayout wrapper = (RelativeLayout) oldView
								.getParent();
						if (wrapper != null) {

							oldView.releaseView();
							
							// remove old view and dispose memory
							wrapper.removeAllViews();
							setInAnimation(null);
							setOutAnimation(null);
							removeView(wrapper);
						}

						callViewDidCloseListener(oldView);
						

						if (appliData.getShell().getShellMainView()
								.getBlockingView().isBlockingInProcess() == false)
							appliData.getShell().getShellMainView()
									.hideUserInteractionBlockingView();

						callViewDidOpenListener(viewStack.peek());
					}
				}
			});
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

	}

	/**
	 * Finishes a push once the in animation ends. It removes the covered view's wrapper so the
	 * flipper keeps only the top wrapper, clears that view's background, reports the new top
	 * opened and replays one queued push.
	 */
	private class SwingPushAnimationDidStopListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		};

		@Override
		public void onAnimationEnd(Animation animation) {
			Handler mainHandler = new Handler();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (viewStack.size() > 1) {
						SwingNavigationView oldView = viewStack
								.get(viewStack.size() - 2);
						
						// remove wrapper from animation controller
						RelativeLayout wrapper = (RelativeLayout) oldView
								.getParent();
						if (wrapper != null) {
							// remove old view and dispose memory
							wrapper.removeAllViews();
							setInAnimation(null);
							setOutAnimation(null);
							removeView(wrapper);
							
							if(oldView instanceof SwingShellSubView) {
								((SwingShellSubView)oldView).setNullBackgroundToView();
							}
						}
					}

					if (appliData.getShell().getShellMainView()
							.getBlockingView().isBlockingInProcess() == false)
						appliData.getShell().getShellMainView()
								.hideUserInteractionBlockingView();
					
					// Opening is reported first so that the lock is clear and the replayed push is
					// not queued again.
					callViewDidOpenListener(viewStack.peek());
					
					if(pendingViewStack.empty()==false) {
						Pair<SwingNavigationView, Boolean> pendingNavView = pendingViewStack.pop();
						pushNewView(pendingNavView.first,
								pendingNavView.second);
					}
				}
			});
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

	}

	/**
	 * Runnable which push a new animated view in the navigation stack.
	 * */
	private class SwingNavigationControllerPushNewViewAnimatedRunnable
			implements Runnable {

		private SwingNavigationView view;
		private RelativeLayout wrapper;

		public SwingNavigationControllerPushNewViewAnimatedRunnable(
				SwingNavigationView view, RelativeLayout wrapper) {
			this.view = view;
			this.wrapper = wrapper;
		}

		/**
		 * Adds the wrapper as the last flipper child and stacks the view. showNext then moves from
		 * the displayed wrapper to it, and the in animation's end listener completes the push.
		 */
		@Override
		public void run() {
			addView(wrapper);
			viewStack.push(view);
			
			switch (view.getNavigationTransitionType()) {

			case Slide:
				setInAnimation(SwingNavigationTransition
						.getSlideInAnimation(true));
				setOutAnimation(SwingNavigationTransition
						.getSlideOutAnimation(false));
				getInAnimation()
						.setAnimationListener(new SwingPushAnimationDidStopListener());
				showNext();
				break;

			// Only the incoming view animates, zooming from the shell frame's center.
			case Zoom:
				int centerX = appliData.getShell().getShellMainView().getFrame_width() / 2;
				int centerY = appliData.getShell().getShellMainView().getFrame_height() / 2;
				setInAnimation(SwingNavigationTransition.getZoomAnimation(true,
						centerX, centerY));
				setOutAnimation(null);
				getInAnimation()
						.setAnimationListener(new SwingPushAnimationDidStopListener());
				showNext();
				break;
			default:

				setInAnimation(SwingNavigationTransition
						.getSlideInAnimation(true));
				setOutAnimation(SwingNavigationTransition
						.getSlideOutAnimation(false));
				getInAnimation()
						.setAnimationListener(new SwingPushAnimationDidStopListener());
				showNext();
				break;
			}
		}
	}

	/**
	 * Runnable which push a new view in the navigation stack.
	 * */
	private class SwingNavigationControllerPushNewViewRunnable implements
			Runnable {

		private SwingNavigationView view;
		private RelativeLayout wrapper;

		public SwingNavigationControllerPushNewViewRunnable(
				SwingNavigationView view, RelativeLayout wrapper) {
			this.view = view;
			this.wrapper = wrapper;
		}

		@Override
		public void run() {
			// Root push: shown without animation and reported opened at once, which clears the
			// lock.
			addView(wrapper);
			viewStack.push(view);

			view.getNavigationBar().setEnabled(true);

			callViewDidOpenListener(view);

			if (appliData.getShell().getShellMainView().getBlockingView()
					.isBlockingInProcess() == false)
				appliData.getShell().getShellMainView()
						.hideUserInteractionBlockingView();

			// A push queued while this one waited starts now, as after an animated push.
			if(pendingViewStack.empty()==false) {
				Pair<SwingNavigationView, Boolean> pendingNavView = pendingViewStack.pop();
				pushNewView(pendingNavView.first,
						pendingNavView.second);
			}
		}

	}

	/**
	 * Takes effect only for bars created after this call.
	 */
	public void setNavBarTitleColor(int navBarTitleColor) {
		this.navBarTitleColor = navBarTitleColor;
	}

	public void setNavBarTitleShadowColor(int navBarTitleShadowColor) {
		this.navBarTitleShadowColor = navBarTitleShadowColor;
	}

	/**
	 * Stores the flag for bars created later and applies it to the top view's bar only. Bars of
	 * covered views are left unchanged.
	 */
	public void showNavigationBar(boolean visible) {
		isNavigationBarVisible = visible;
		if(viewStack != null && viewStack.isEmpty()==false) {
			SwingNavigationView v = viewStack.peek();
			v.getNavigationBar().setVisibility(
					isNavigationBarVisible ? View.VISIBLE : View.GONE);
		}
	}

}
