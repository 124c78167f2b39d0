package telroRo.swingLayers.forms;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingLayers.classes.SwingLayersConfig;
import telroRo.swingLayers.classes.SwingLayersItem;
import telroRo.swingLayers.classes.SwingLayersMagnetPosition;
import telroRo.swingLayers.classes.SwingLayersXmlParser;
import telroRo.swingTwoDimScrollView.SwingTwoDimScrollView;
import telroRo.swingVerticalScrollView.SwingScrollViewListener;

import swingMain.classes.SwingAppliData;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingGestureDetector;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/***
 * The SwingLayers class is a two dimensional scroll view displaying layers defined by xml data.
 *
 */
public class SwingLayers  extends SwingTwoDimScrollView implements SwingControlInterface, SwingLayersViewListener, SwingScrollViewListener, ViewTreeObserver.OnGlobalLayoutListener
{
	private SwingAppliData appliData;
	private SwingControlProperties controlProperties;
	private SwingEventManager valueChangedEventManager;
	private SwingEventManager didEndAnimationEventManager;
	private SwingEventManager didScrollToLayerEventManager;
	private SwingEventManager didMakeGestureOnLayerEventManager;
	private SwingEventManager didScrollToPositionEventManager;

	private SwingLayersViewGroup layersView;
	private SwingLayersConfig layersConfig;
	private String layerCode;
	private String playedAnimationCode;
	private String performedGesture;
	private ArrayList<SwingLayersMagnetPosition> magnetizePositions;
	private PointF embedContentOffset;

	/**
	 * layersView is created only when the xml loads and parses. Otherwise it stays null, and the
	 * layer setters below then do nothing.
	 */
	public SwingLayers(String argSwLayersXmlData, final SwingAppliData argAppliData, Context context)
	{
		super(context, argAppliData);

		// Initialize applidata reference
		appliData = argAppliData;

		// Initialize controls properties
		controlProperties = new SwingControlProperties();
		controlProperties.setSwControl(this);

		// Initialize events
		valueChangedEventManager = new SwingEventManager();
		didEndAnimationEventManager = new SwingEventManager();
		didScrollToLayerEventManager = new SwingEventManager();
		didMakeGestureOnLayerEventManager = new SwingEventManager();
		didScrollToPositionEventManager = new SwingEventManager();

		// Initialize control properties
		setName("SwingLayers");
		setFillViewport(true);

		// Initialize magnetizing layers
		magnetizePositions = new ArrayList<SwingLayersMagnetPosition>();
		// Float.MIN_VALUE is the smallest positive float, which no real offset matches. The first
		// call to manageNewContentOffsetPosition therefore always fires the scroll-position event,
		// even at offset (0, 0).
		embedContentOffset = new PointF(Float.MIN_VALUE, Float.MIN_VALUE);

		// Assignation of the vertical Scroll view listener
		setScrollViewListener(this);

		// Initialize layers mode
		if(loadConfiguration(argSwLayersXmlData))
		{
			initLayersView();
		}
	}

	/**
	 * After release, manageNewContentOffsetPosition skips its event because of its null check.
	 */
	@Override
	public void release()
	{
		appliData = null;
		controlProperties = null;
		valueChangedEventManager = null;
		didEndAnimationEventManager = null;
		didScrollToLayerEventManager = null;
		didMakeGestureOnLayerEventManager = null;
		didScrollToPositionEventManager = null;
	}

	@Override
	public void beginEdition()
	{

	}

	@Override
	public void endEdition()
	{

	}

	@Override
	public void updateImage()
	{

	}

	@Override
	public void updateFrame()
	{

	}

	@Override
	public void updateValue()
	{

	}

	@Override
	public void updateDisplay()
	{
		setEnabled(controlProperties.isEnabled());
	}

	@Override
	public void viewActivation(boolean active)
	{

	}

	/**
	 * Load SwingLayers configuration from the xml data.
	 * @param argSwLayersXmlData  The xml data string of the layers view.
	 * @return true if the layers configuration has correctly been loaded
	 */
	private boolean loadConfiguration(String argSwLayersXmlData)
	{
		// Returns false, after showing a message, when the data is null, empty or fails to parse.
		boolean parseSucceed = false;

		// Parse the sw_layers xml data
		if(argSwLayersXmlData != null && argSwLayersXmlData.length() > 0)
		{
			SwingLayersXmlParser xmlParser = new SwingLayersXmlParser(argSwLayersXmlData);
			layersConfig = xmlParser.parseXmlData();
			if(layersConfig == null)
			{
				// Error : xml parsing failed
				SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingLayers_mgXmlParsingFailed", SwingLanguageKeys.App_mgXmlParsingFailed), "SwingLayers", getContext());
			}
			else
			{
				parseSucceed = true;
			}
		}
		else
		{
			// Error : xml data not defined
			SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingLayers_mgXmlDataNotDefined", SwingLanguageKeys.App_mgXmlDataNotDefined), "SwingLayers", getContext());
		}
		return parseSucceed;
	}

	/**
	 * Set insets of the scroll view.
	 * @param left  left inset of the scroll view.
	 * @param top  top inset of the scroll view.
	 * @param right  right inset of the scroll view.
	 * @param bottom  bottom inset of the scroll view.
	 */
	public void setScrollViewInsets(int left, int top, int right, int bottom)
	{
		setPadding(left, top, right, bottom);
		postInvalidate();
	}

	public void resetScrollViewInsets()
	{
		setPadding(0, 0, 0, 0);
		postInvalidate();
	}

	/**
	 * Scroll the scroll view to the defined position.
	 * @param argPosition  The position to which we scroll.
	 * @param animated  True for animated scroll, false otherwise.
	 */
	public void scrollToPosition(final PointF argPosition, final boolean animated)
	{
		// Only the Simple and free modes scroll; any other mode ignores the call. Both branches
		// currently do the same thing. The position is in dp and is converted with dpValueOf
		// before scrolling.
		if(layersConfig.getLayersMode() == SwingLayersViewGroup.SwingLayersMode.Simple)
		{
			// Launch the main thread method via handler
			post(new Runnable()
			{
				public void run()
				{
					if(animated)
					{
						smoothScrollTo((int) SwingConvert.dpValueOf(argPosition.x, getContext()), (int) SwingConvert.dpValueOf(argPosition.y, getContext()));
					}
					else
					{
						scrollTo((int) SwingConvert.dpValueOf(argPosition.x, getContext()), (int) SwingConvert.dpValueOf(argPosition.y, getContext()));
					}
				}
			});
		}
		else if(layersConfig.getLayersMode() == SwingLayersViewGroup.SwingLayersMode.free)
		{
			// Launch the main thread method via handler
			post(new Runnable()
			{
				public void run()
				{
					if(animated)
					{
						smoothScrollTo((int) SwingConvert.dpValueOf(argPosition.x, getContext()), (int) SwingConvert.dpValueOf(argPosition.y, getContext()));
					}
					else
					{
						scrollTo((int) SwingConvert.dpValueOf(argPosition.x, getContext()), (int) SwingConvert.dpValueOf(argPosition.y, getContext()));
					}
				}
			});
		}
	}

	/**
	 * Scroll the scroll view from the defined offset.
	 * @param argOffset  The offset from which we scroll.
	 * @param animated  True for animated scroll, false otherwise.
	 */
	public void scrollFromOffset(final PointF argOffset, final boolean animated)
	{
		// Unlike scrollToPosition, the offset is added in raw scroll units with no dp conversion.
		// The cast truncates fractions, so 2.9 moves by 2.
		if(layersConfig.getLayersMode() == SwingLayersViewGroup.SwingLayersMode.Simple)
		{
			// Launch the main thread method via handler
			post(new Runnable()
			{
				public void run()
				{
					if(animated)
					{
						smoothScrollTo(getScrollX() + (int) argOffset.x,  getScrollY() + (int) argOffset.y);
					}
					else
					{
						scrollTo(getScrollX() + (int) argOffset.x,  getScrollY() + (int) argOffset.y);
					}
				}
			});
		}
		else if(layersConfig.getLayersMode() == SwingLayersViewGroup.SwingLayersMode.free)
		{
			// Launch the main thread method via handler
			post(new Runnable()
			{
				public void run()
				{
					if(animated)
					{
						smoothScrollTo(getScrollX() + (int) argOffset.x,  getScrollY() + (int) argOffset.y);
					}
					else
					{
						scrollTo(getScrollX() + (int) argOffset.x,  getScrollY() + (int) argOffset.y);
					}
				}
			});
		}
	}

	/**
	 * Manage position of layers when scroll view decelerate
	 */
	@Override
	public void scrollViewWillBeginDecelerating()
	{
		// Snapping to magnet positions starts when a fling begins to slow down, not when it stops.
		magnetizePosition();
	}

	// ===============================================================================
	// SwingScrollViewListener protocol implementation
	// ===============================================================================
	@Override
	public void onScrollChanged(View view, int i, int i2, int i3, int i4)
	{

	}

	@Override
	public void onScrollStart(View view, int i, int i2)
	{

	}

	@Override
	public void onScrollEnd(View view, int i, int i2)
	{
		// The scroll-position event is raised only here and from magnetizePosition when no snap is
		// needed.
		manageNewContentOffsetPosition();
	}

	/**
	 * Clamp the scroll view to a child layer in the defined range.
	 */
	private void clampToChildLayerWithinRange()
	{
		// Get the visible rect of the view
		Rect currentVisibleRect = new Rect();
		getDrawingRect(currentVisibleRect);

		// Search a child layer view in the defined range
		final Rect clampRect = layersView.findLayerInRange(currentVisibleRect);

		if(clampRect != null)
		{
			// Launch the main thread method via handler
			post(new Runnable()
			{
				public void run()
				{
					smoothScrollTo(clampRect.left, clampRect.top);
				}
			});
		}
	}

	/**
	 * Initialize the layers view, and in order generate them in the scroll view childs.
	 */
	private void initLayersView()
	{
		if(layersConfig != null)
		{
			// Initialize the layers view
			layersView = new SwingLayersViewGroup(layersConfig.getLayersMode(), getContext());
			layersView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			layersView.setListener(this);

			// Apply properties to the layers view
			if(layersConfig.isBounceEnabled())
			{
				// Enable Overscroll functionalities for Android 2.3 or latters
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				{
					setOverScrollMode(OVER_SCROLL_ALWAYS);
				}
			}
			// Scroll bars and fading edges are off by default. Only free mode turns the bars back
			// on below, following hideScrollIndicator.
			setVerticalFadingEdgeEnabled(false);
			setHorizontalFadingEdgeEnabled(false);
			setVerticalScrollBarEnabled(false);
			setHorizontalScrollBarEnabled(false);

			// Add layers items to the layers view
			SwingLayersItem layersItem;
			SwingLayersItem[] swLayersItems;
			if(layersConfig.getItems() != null)
			{
				swLayersItems = layersConfig.getItems().toArray(new SwingLayersItem[0]);
			    int swLayersItemsSize = swLayersItems.length;
				for(int i=0; i<swLayersItemsSize; i++)
				{
					layersItem = swLayersItems[i];
					// The layer must be added before the setters below, because they look it up by
					// its code. Positions and sizes come from the config in dp and are converted
					// before use.
					layersView.addLayer(layersItem.getCode());
					layersView.setLayerVisible(layersItem.isVisible(), layersItem.getCode());
					layersView.setLayerEnabled(layersItem.isEnabled(), layersItem.getCode());
					layersView.setLayerAlpha(layersItem.getAlpha(), layersItem.getCode());
					layersView.setLayerBlur(layersItem.getBlur(), layersItem.getCode());
					layersView.setLayerPosition(new Point(SwingConvert.dpValueOf(layersItem.getPosX(), getContext()), SwingConvert.dpValueOf(layersItem.getPosY(), getContext())), layersItem.getCode());
					layersView.setLayerSize(SwingConvert.dpValueOf(layersItem.getWidth(), getContext()), SwingConvert.dpValueOf(layersItem.getHeight(), getContext()), layersItem.getCode());
				}
			}

			// Specific settings for simple and free modes
			if(layersConfig.getLayersMode() == SwingLayersViewGroup.SwingLayersMode.Simple)
			{
				setEnableUserActions(layersConfig.isScrollEnabled());
			}
			else if(layersConfig.getLayersMode() == SwingLayersViewGroup.SwingLayersMode.free)
			{
				setEnableUserActions(layersConfig.isScrollEnabled());
				setVerticalScrollBarEnabled(!layersConfig.hideScrollIndicator());
				setHorizontalScrollBarEnabled(!layersConfig.hideScrollIndicator());
			}

			// Add the layers view to the scroll view
			getViewTreeObserver().addOnGlobalLayoutListener(this);
			addView(layersView);
		}
	}

	// ===============================================================================
	// ViewTreeObserver.OnGlobalLayoutListener protocol implementation
	// ===============================================================================
	@Override
	public void onGlobalLayout()
	{
		// The listener removes itself first, so the initial scroll from the config runs only once
		// and not on every later layout.
		SwingUtility.removeOnGlobalLayoutListener(this, this);
		appliData.getActivity().runOnUiThread(new InitLayersViewRunnable(SwingConvert.dpValueOf(layersConfig.getScrollPositionX(), getContext()), SwingConvert.dpValueOf(layersConfig.getScrollPositionY(), getContext())));
	}

	private class InitLayersViewRunnable implements Runnable
	{
		private int x;
		private int y;

		public InitLayersViewRunnable(int argX, int argY)
		{
			x = argX;
			y = argY;
		}

		@Override
		public void run()
		{
			SwingLayers.this.scrollTo(x, y);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return super.onTouchEvent(ev);
	}

	/**
	 * Add to the scroll view a magnetize position for the layers.
	 *
	 * @param argSwipeAxis  The Swipe Axis.
	 * @param argPositionType  The position type.
	 * @param argSpace  The magnetizing space of the position.
	 * @param argMagnetizedValue  The magnetized value to apply on swipe axis.
	 */
	public void addMagnetPosition(SwingLayersMagnetPosition.SwingLayersMagnetPositionAxis argSwipeAxis, SwingLayersMagnetPosition.SwingLayersMagnetPositionComparison argPositionType, float argSpace, float argMagnetizedValue)
	{
		// The magnet values are given in dp and converted inside SwingLayersMagnetPosition using
		// the context.
		magnetizePositions.add(new SwingLayersMagnetPosition(argSwipeAxis, argPositionType, argSpace, argMagnetizedValue, getContext()));
	}

	/**
	 * Clear all magnetized positions.
	 */
	public void clearMagnetizePositions()
	{
		magnetizePositions.clear();
	}

	/**
	 * Verify if the layers smoothly return to magnetize positions added to the scroll view.
	 */
	private void magnetizePosition()
	{
		// For each axis, this keeps the matching magnet with the smallest distance, and on a tie
		// the earlier one. Any axis other than X counts as vertical.
		SwingLayersMagnetPosition verticalMagnetizePosition = null;
		SwingLayersMagnetPosition horizontalMagnetizePosition = null;

		PointF newContentOffsetFinal = new PointF(getScrollX(), getScrollY());

		// Verify magnetize positions
		for(SwingLayersMagnetPosition magnetPosition : magnetizePositions)
		{
			if(magnetPosition.testPosition(new PointF(getScrollX(), getScrollY())))
			{
				if(magnetPosition.getAxis() == SwingLayersMagnetPosition.SwingLayersMagnetPositionAxis.X)
				{
					if(horizontalMagnetizePosition == null || horizontalMagnetizePosition.getDistance() > magnetPosition.getDistance())
					{
						horizontalMagnetizePosition = magnetPosition;
					}
				}
				else
				{
					if(verticalMagnetizePosition == null || verticalMagnetizePosition.getDistance() > magnetPosition.getDistance())
					{
						verticalMagnetizePosition = magnetPosition;
					}
				}
			}
		}

		if(horizontalMagnetizePosition != null)
		{
			newContentOffsetFinal.x = horizontalMagnetizePosition.getFinalPosition();
		}
		if(verticalMagnetizePosition != null)
		{
			newContentOffsetFinal.y = verticalMagnetizePosition.getFinalPosition();
		}

		// If neither axis moves, no scroll will end to raise the position event, so it is handled
		// here instead.
		if(newContentOffsetFinal.x != getScrollX() || newContentOffsetFinal.y != getScrollY())
		{
			// Launch a smooth scrolling to magnetize position success
			final PointF newContentOffsetFinalFinal = newContentOffsetFinal;
			post(new Runnable()
			{
				public void run()
				{
					smoothScrollTo((int)newContentOffsetFinalFinal.x, (int)newContentOffsetFinalFinal.y);
				}
			});
		}
		else
		{
			// No magnetized move: handle the current content offset
			manageNewContentOffsetPosition();
		}
	}

	/**
	 * Set the show or hidden state for a layer.
	 * @param argLayerCode  The layer code on which we defined the hidden property
	 * @param argIsVisible  True for the layer visible, false otherwise.
	 */
	public void setLayerVisible(String argLayerCode, boolean argIsVisible)
	{
		// Set the layer visible value
		if(layersView != null)
		{
			layersView.setLayerVisible(argIsVisible, argLayerCode);
		}
	}

	/**
	 * Set the enable state for a layer.
	 * @param argLayerCode  The layer code on which we defined the enabled property
	 * @param argIsEnabled  True for the layer enabled, false otherwise.
	 */
	public void setLayerEnabled(String argLayerCode, boolean argIsEnabled)
	{
		// Set the layer enabled value
		if(layersView != null)
		{
			layersView.setLayerEnabled(argIsEnabled, argLayerCode);
		}
	}

	/**
	 * Set the alpha value to a layer from his code.
	 * @param argAlpha  The alpha value to apply [0, 1].
	 * @param argLayerCode  The layer code on which we defined the alpha property
	 */
	public void setLayerAlpha(String argLayerCode, float argAlpha)
	{
		// Set the layer alpha value
		if(layersView != null)
		{
			layersView.setLayerAlpha(argAlpha, argLayerCode);
		}
	}

	/**
	 * Set the blur value to a layer from his code.
	 * @param argBluredScale  The blur value to apply [0, 1].
	 * @param argLayerCode  The layer code on which we defined the blur property
	 */
	public void setLayerBlur(String argLayerCode, float argBluredScale)
	{
		// Set the layer blur value
		if(layersView != null)
		{
			layersView.setLayerBlur(argBluredScale, argLayerCode);
		}
	}

	/**
	 * Set the position of a layer.
	 *@param argPosition  The new position to apply to the layer [in pixel].
	 * @param argLayerCode  The layer code on which we defined the position property
	 */
	public void setLayerPosition(String argLayerCode, Point argPosition)
	{
		if(layersView != null)
		{
			layersView.setLayerPosition(argPosition, argLayerCode);
		}
	}

	/**
	 * Set the size of a layer.
	 *@param argWidth  The new width of the layer [in pixel].
	 *@param argHeight  The new height of the layer [in pixel].
	 * @param argLayerCode  The layer code on which we defined the size property
	 */
	public void setLayerSize(String argLayerCode, int argWidth, int argHeight)
	{
		if(layersView != null)
		{
			layersView.setLayerSize(argWidth, argHeight, argLayerCode);
		}
	}

	/**
	 * Create a new animation code to the layers view for a specified layer.
	 * @param argAnimationCode  The new animation code to create.
	 * @param argLayerCode  The layer code on which we create the animation
	 */
	public void createAnimation(final String argAnimationCode, final String argLayerCode)
	{
		if(layersView != null)
		{
			layersView.createAnimation(argAnimationCode, argLayerCode);
		}
	}

	/**
	 * Add an animation step
	 *@param argToValue  The final value to apply at the animation end.
	 *@param argAnimationCode  The animation code to which the step is added.
	 *@param argSeconds  The duration of the animation.
	 *@param argAnimationType  The animation type to apply.
	 * @param argLayerCode  The layer code on which we add the animation step
	 */
	public void addAnimationStep(final String argAnimationCode, final SwingLayerAnimation.SwingLayersActionCode argAnimationType, final String argToValue, final double argSeconds, final String argLayerCode)
	{
		// Blocks the caller until the step has been added on the UI thread. A playAnimation issued
		// right after will therefore see the step. The target value is parsed from text with
		// stringToFloat.
		new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener()
		{
			@Override
			public void onRunOnUIThread()
			{
				if(layersView != null)
				{
					layersView.addAnimationStep(argAnimationCode, argAnimationType, SwingConvert.stringToFloat(argToValue), argSeconds, argLayerCode);
				}
			}
		}).startOnUiAndWait();
	}

	/**
	 * Play an animation on a layer.
	 * @param argAnimationCode  The animation code to play.
	 * @param argLayerCode  The layer code on which we play the animation
	 * @param argAutoHide  True if we hide the current animation to reset the layer view modification, false otherwise.
	 */
	public void playAnimation(final String argAnimationCode, final String argLayerCode, final boolean argAutoHide)
	{
		// Runs asynchronously: the caller returns before the animation starts. Completion comes
		// back through didEndAnimation.
		appliData.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(layersView != null)
				{
					layersView.playAnimation(argAnimationCode, argLayerCode, argAutoHide);
				}
			}
		});
	}

	/**
	 * Scroll to the layer code.
	 * @param argLayerCode  The layer code on which we want to scroll.
	 */
	public void scrollToLayer(final String argLayerCode)
	{
		this.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Only Simple mode scrolls to a layer; in any other mode the call has no effect.
				if(layersView != null && layersView.getCurrentMode() == SwingLayersViewGroup.SwingLayersMode.Simple)
				{
					RectF layerRect = new RectF();
					layersView.getLayerLocationInView(argLayerCode, layerRect);
					smoothScrollTo((int)layerRect.left, (int)layerRect.top);
				}
			}
		});
	}

	/**
	 * Add a child to the current scroll view at the defined layer.
	 * @param argView  The view to add in the layer.
	 * @param argLayerCode  the layer code on which we add the new wiew.
	 */
	public void addView(View argView, String argLayerCode)
	{
		layersView.addView(argView, argLayerCode);
	}

	/**
	 * Add a child to the current scroll view at the defined layer.
	 * @param argControl  The view to add in the layer.
	 * @param argLayerCode  the layer code on which we add the new wiew.
	 */
	public void addView(SwingControlInterface argControl, String argLayerCode)
	{
		// The control is placed by the margins of a RelativeLayout, using the control properties
		// unchanged with no dp conversion.
		int x = argControl.getControlProperties().getX();
		int y = (argControl.getControlProperties().getY());
		int w = argControl.getControlProperties().getWidth();
		int h = (argControl.getControlProperties().getHeight());

		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(w, h);
		relLayoutParams.leftMargin = x;
		relLayoutParams.topMargin = y;

		layersView.addView((View)argControl, relLayoutParams, argLayerCode, x, y, w, h);
	}

	// ===============================================================================
	// Layer inner methods
	// ===============================================================================
	/**
	 * Manage the new content offset position of the layer and call the changed position event.
	 */
	private void manageNewContentOffsetPosition()
	{
		// The offset is kept in the converted unit and fires the event only when it changes.
		// Clearing the other fields first means getLayerCode and the related getters show that the
		// last event was a plain scroll.
		float newOffsetX = SwingConvert.pxValueOf(getScrollX(), getContext());
		float newOffsetY = SwingConvert.pxValueOf(getScrollY(), getContext());
		if(embedContentOffset.x != newOffsetX || embedContentOffset.y != newOffsetY)
		{
			layerCode = null;
			playedAnimationCode = null;
			performedGesture = null;
			embedContentOffset = new PointF(newOffsetX, newOffsetY);
			if(didScrollToPositionEventManager != null)
			{
				didScrollToPositionEventManager.callMethod();
			}
		}
	}

	// ===============================================================================
	// Layers view listener implementation
	// ===============================================================================
	@Override
	public void didEndAnimation(String animationCode, String layerCode, boolean argAutoHide)
	{
		// The fields are set before the event fires, so handlers can read the layer and animation
		// codes through the getters. performedGesture is cleared to show that no gesture caused
		// this event.
		this.layerCode = layerCode;
		playedAnimationCode = animationCode;
		performedGesture = null;
		didEndAnimationEventManager.callMethod();
	}

	@Override
	public void didScrollToLayer(String layerCode)
	{
		this.layerCode = layerCode;
		playedAnimationCode = null;
		performedGesture = null;
		didScrollToLayerEventManager.callMethod();
	}

	@Override
	public void didMakeGestureOnLayer(String argLayerCode, SwingGestureDetector.SwingGestureEvent sswGestureEvent)
	{
		this.layerCode = argLayerCode;
		playedAnimationCode = null;
		performedGesture = sswGestureEvent.getEventType().name();
		didMakeGestureOnLayerEventManager.callMethod();
	}

	/**
	 * @return the embedContentOffset
	 */
	public PointF getEmbedContentOffset()
	{
		return embedContentOffset;
	}

	// ===============================================================================
	// Getters and setters
	// ===============================================================================
	/**
	 * @return the layersConfig
	 */
	public SwingLayersConfig getLayersConfig()
	{
		return layersConfig;
	}

	/**
	 * @return the controlProperties
	 */
	@Override
	public SwingControlProperties getControlProperties()
	{
		return controlProperties;
	}

	/**
	 * @return the valueChangedEventManager
	 */
	@Override
	public SwingEventManager getValueChangedEventManager()
	{
		return valueChangedEventManager;
	}

	/**
	 * @return the layerCode
	 */
	public String getLayerCode()
	{
		return layerCode;
	}

	/**
	 * @return the playedAnimationCode
	 */
	public String getPlayedAnimationCode()
	{
		return playedAnimationCode;
	}

	/**
	 * @return the performedGesture
	 */
	public String getPerformedGesture()
	{
		return performedGesture;
	}

	/**
	 * @return the didMakeGestureOnLayerEventManager
	 */
	public SwingEventManager getDidMakeGestureOnLayerEventManager()
	{
		return didMakeGestureOnLayerEventManager;
	}

	/**
	 * @return the didEndAnimationEventManager
	 */
	public SwingEventManager getDidEndAnimationEventManager()
	{
		return didEndAnimationEventManager;
	}

	/**
	 * @return the didScrollToLayerEventManager
	 */
	public SwingEventManager getDidScrollToLayerEventManager()
	{
		return didScrollToLayerEventManager;
	}

	/**
	 * @return the didScrollToPositionEventManager
	 */
	public SwingEventManager getDidScrollToPositionEventManager()
	{
		return didScrollToPositionEventManager;
	}
}
