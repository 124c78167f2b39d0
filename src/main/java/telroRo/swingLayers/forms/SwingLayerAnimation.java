/*
 * Runs one step of a layer animation on a view. The constructor builds an Android translate, scale
 * or alpha animation from the from/to values. playAnimationOnView applies visible, enabled and
 * blur changes at once and reports the finish directly; for the other types it starts the built
 * animation. onAnimationEnd, registered as that animation's listener, then commits the final
 * position or alpha and posts animationDidFinish to the view. animatedView and autoHide are stored
 * by playAnimationOnView and read later in onAnimationEnd.
 */
package telroRo.swingLayers.forms;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class SwingLayerAnimation implements Animation.AnimationListener
{
	private SwingLayersActionCode animationType;
	private String animationCode;
	private Animation innerAnimation;
	private float fromValue;
	private float toValue;
	private long duration;
	private View animatedView;
	private int vFrameLeftMargin;
	private int vFrameTopMargin;
	private boolean autoHide;

	public static enum SwingLayersActionCode
	{
		visible,
		enabled,
		posx,
		posy,
		width,
		height,
		alpha,
		blur
	}

	public SwingLayerAnimation(SwingLayersActionCode argAnimationType, String argAnimationCode, double argSeconds, float argFromValue, float argToValue)
	{
		animationType = argAnimationType;
		animationCode = argAnimationCode;
		fromValue = argFromValue;
		toValue = argToValue;
		// Seconds become milliseconds and are truncated, e.g. 0.25 gives 250 and 0.0015 gives 1.
		duration = (long) (argSeconds * 1000);
		// Integer.MIN_VALUE marks "no margin change"; onAnimationEnd adds a margin only when the
		// value differs from it.
		vFrameLeftMargin = Integer.MIN_VALUE;
		vFrameTopMargin = Integer.MIN_VALUE;
		initAnimation();
	}

	private void initAnimation()
	{
		switch(animationType)
		{
			case posx:
				// Translate
				innerAnimation = new TranslateAnimation(fromValue, toValue, 1.0f, 1.0f);
				// The target X offset is kept so onAnimationEnd can add it to the left margin,
				// e.g. toValue 100.7 becomes 100.
				vFrameLeftMargin = (int) toValue;
				innerAnimation.setDuration(duration);
				innerAnimation.setAnimationListener(this);
				break;
			case posy:
				// Translate
				innerAnimation = new TranslateAnimation(1.0f, 1.0f, fromValue, toValue);
				vFrameTopMargin = (int) toValue;
				innerAnimation.setDuration(duration);
				innerAnimation.setAnimationListener(this);
				break;
			case width:
				// Scale X
				innerAnimation = new ScaleAnimation(fromValue, toValue, 1.0f, 1.0f);
				innerAnimation.setDuration(duration);
				innerAnimation.setAnimationListener(this);
				// Fill-after keeps the scaled look after the end, because nothing later writes the
				// new size into the layout.
				innerAnimation.setFillAfter(true);
				break;
			case height:
				// Scale Y
				innerAnimation = new ScaleAnimation(1.0f, 1.0f, fromValue, toValue);
				innerAnimation.setDuration(duration);
				innerAnimation.setAnimationListener(this);
				innerAnimation.setFillAfter(true);
				break;
			case alpha:
				// Alpha
				innerAnimation = new AlphaAnimation(fromValue, toValue);
				innerAnimation.setDuration(duration);
				innerAnimation.setAnimationListener(this);
				innerAnimation.setFillAfter(true);
				break;
			// visible, enabled and blur build no animation; playAnimationOnView applies them
			// directly.
			default:
				break;
		}
	}

	public void playAnimationOnView(View argAnimatedView, boolean argAutoHide)
	{
		animatedView = argAnimatedView;
		autoHide = argAutoHide;
		switch(animationType)
		{
			case visible:
				// Only exactly 1.0 shows the view; any other value, e.g. 0.5, sets GONE.
				animatedView.setVisibility(toValue == 1.0f? View.VISIBLE : View.GONE);
				((SwingLayersView) animatedView).animationDidFinish(animationCode, autoHide);
				break;
			case enabled:
				animatedView.setEnabled(toValue == 1.0f);
				((SwingLayersView) animatedView).animationDidFinish(animationCode, autoHide);
				break;
			case alpha:
				// When the start alpha is not 1, the view's own alpha is set to the target on a
				// 0-255 scale before animating, e.g. 0.5 gives 127.5.
				if(fromValue != 1.0f)
				{
					((SwingLayersView) animatedView).setAlpha(toValue * 255.0f);
				}
			// The alpha case has no break and falls through to start its animation here.
			case posx:
			case posy:
			case width:
			case height:
				if(innerAnimation != null)
				{
					animatedView.startAnimation(innerAnimation);
				}
				break;
			case blur:
				((SwingLayersView) animatedView).setBlur(toValue);
				((SwingLayersView) animatedView).animationDidFinish(animationCode, autoHide);
				break;
		}
	}

	// ===============================================================================
	// Animation.AnimationListener protocol implementation
	// ===============================================================================
	@Override
	public void onAnimationStart(Animation animation)
	{

	}

	/**
	 * Called when the inner animation ends; this turns the temporary animated state into a lasting
	 * view state.
	 */
	@Override
	public void onAnimationEnd(Animation argAnimation)
	{
		switch(animationType)
		{
			case posx:
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) animatedView.getLayoutParams();
				// The translation distance is added to the current margin, e.g. leftMargin 20 and
				// toValue 100 give 120.
				layoutParams.leftMargin = vFrameLeftMargin != Integer.MIN_VALUE? vFrameLeftMargin + layoutParams.leftMargin : layoutParams.leftMargin;
				animatedView.setLayoutParams(layoutParams);
				animatedView.postInvalidate();
				break;
			case posy:
				layoutParams = (RelativeLayout.LayoutParams) animatedView.getLayoutParams();
				layoutParams.topMargin = vFrameTopMargin != Integer.MIN_VALUE? vFrameTopMargin + layoutParams.topMargin : layoutParams.topMargin;
				animatedView.setLayoutParams(layoutParams);
				animatedView.postInvalidate();
				break;
			case alpha:
				// Posting sets the final alpha and clears the animation after this end callback
				// has returned.
				animatedView.post(new Runnable()
				{
					@Override
					public void run()
					{
						((SwingLayersView) animatedView).setAlpha(toValue * 255.0f);
						((SwingLayersView) animatedView).clearAnimation();
					}
				});
				break;
			default:
				break;
		}

		// Posted after the commits above, so listeners are told of the finish once the new margin
		// or alpha is in place.
		animatedView.post(new Runnable()
		{
			@Override
			public void run()
			{
				((SwingLayersView) animatedView).animationDidFinish(animationCode, autoHide);
			}
		});
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{

	}

	// ===============================================================================
	// Getters method
	// ===============================================================================
	public String getAnimationCode()
	{
		return animationCode;
	}
}
