/*
 * Builds Android view animations for screen changes. A zoom scales a view up from nothing, or down
 * to nothing, around a pivot. Horizontal slides bring a view in from either side of its parent or
 * push it out to either side. Every call returns a new Animation, all using DURATION and
 * accelerate-decelerate easing. Zooms wait 200 ms before starting and slides wait 100 ms.
 */
package oblaVex.swingNavigationController;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class SwingNavigationTransition {

	/**
	 * Length in milliseconds of every animation built here, not counting its start offset.
	 */
	public static final int DURATION=300;
	public static Animation getZoomAnimation(boolean zoomIn, int centerX, int centerY) {
		if (zoomIn) {
			// Scales from 0 to 1 on both axes around the absolute pixel point (centerX, centerY),
			// so the view grows out of that point.
			Animation  mExitAnimation = new ScaleAnimation(0, 1, 0, 1, centerX, centerY);
			mExitAnimation.setStartOffset(200);
			mExitAnimation.setDuration(DURATION);
			mExitAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			return mExitAnimation;
		}
		else {
			// The shrink pivots at half the given coordinates, so for centerX 400 and centerY 600
			// the view collapses toward (200, 300).
			Animation  mExitAnimation = new ScaleAnimation(1, 0, 1, 0, centerX/2, centerY/2);
			mExitAnimation.setStartOffset(200);
			mExitAnimation.setDuration(DURATION);
			mExitAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			return mExitAnimation;
		}
	}
	
	public static Animation getSlideInAnimation(boolean rightToLeft) {
		if (rightToLeft) {
			// Starts one full parent width to the right (1.0 relative to parent) and ends at its
			// layout position, with no vertical movement.
			TranslateAnimation mOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			mOutAnimation.setStartOffset(100);
	        mOutAnimation.setDuration(DURATION);
	        mOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
	        return mOutAnimation;
		}
		else {
			// Mirror of the branch above: starts one parent width to the left.
			TranslateAnimation mOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			mOutAnimation.setStartOffset(100);
	        mOutAnimation.setDuration(DURATION);
	        mOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
	        return mOutAnimation;
		}
	}
	
	public static Animation getSlideOutAnimation(boolean leftToRight) {
		if (leftToRight) {
			// Moves from the layout position to one parent width to the right; the other branch
			// moves it one width to the left.
			TranslateAnimation mOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			mOutAnimation.setStartOffset(100);
	        mOutAnimation.setDuration(DURATION);
	        mOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
	        return mOutAnimation;
		}
		else {
			TranslateAnimation mOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,-1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			mOutAnimation.setStartOffset(100);
	        mOutAnimation.setDuration(DURATION);
	        mOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
	        return mOutAnimation;
		}
	}
	
	public enum Type{
		Unknown,
		Slide,
		Zoom,
		None
	}
}
