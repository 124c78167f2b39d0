/*
 * Shows one layer of children inside a RelativeLayout and can cover them with a blurred picture of
 * themselves. setBlur adds a full-size FrameLayout on top and starts BlurLayerAsyncTask. That task
 * snapshots the layer's drawing cache on the UI thread, shrinks and re-enlarges the snapshot in
 * the background, then sets it as the frame's background and hides the other children with a
 * zero-length fade. The blur and isPendingBlur fields are shared by these steps, and the first
 * global layout and each touch retry the blur. Animation steps are kept per animation code and
 * played on request, and their completion is reported to a SwingLayersViewListener.
 */
package telroRo.swingLayers.forms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import oblaVex.swingUtils.SwingGestureDetector;
import oblaVex.swingUtils.SwingGestureDetectorListener;
import oblaVex.swingUtils.SwingUtility;

public class SwingLayersView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener{
	/**
	 * Scale factor for the blur: 1.0 means no blur layer, and anything below it shrinks the
	 * snapshot by that factor before enlarging it back. It starts at 0, so isBlur() is true before
	 * setBlur is first called.
	 */
	private float blur;
	private String layerCode;
	/**
	 * Smallest width and height that cover every rectangle passed to setDimensions; both start at
	 * 0.
	 */
	private int frameWidth;
	private int frameHeight;
	/**
	 * Whether the children other than the blur layer are shown; toggleChildrenVisibility checks
	 * it, so a repeated call with the same value does nothing.
	 */
	private boolean childVisible;
	/**
	 * Alpha on a 0-255 scale as stored by setAlpha; the group divides it by 255 to get an
	 * animation start value.
	 */
	private int layerAlpha;
	/**
	 * Animation steps grouped by animation code, each list in the order the steps were added; null
	 * until initAnimations or addAnimation runs.
	 */
	private HashMap<String,ArrayList<SwingLayerAnimation>> animations;
	private SwingGestureDetector gestureDetector;
	private SwingLayersViewListener listener;
	/**
	 * True from starting a blur task until its onPostExecute, so touches and layout callbacks
	 * can't start a second task meanwhile.
	 */
	private boolean isPendingBlur;
	private FrameLayout blurLayer;
	/**
	 * Last value passed to setVisibility, reapplied by restoreVisibilityState; the starting 0x8 is
	 * the value of View.GONE.
	 */
	private int visibility;
	public SwingLayersView(Context context) {
		super(context);
		// Registers for global layout so onGlobalLayout can run the first blur once the view has a
		// size.
		this.getViewTreeObserver().addOnGlobalLayoutListener(this);
		this.initViewProperties();
	}
	
	private void initViewProperties(){
		gestureDetector = new SwingGestureDetector(this.getContext());
		// Touches go to the gesture detector; its listener is set later through
		// setGestureDetectorListener.
		this.setOnTouchListener(gestureDetector);
		this.layerAlpha = 0xff;
		this.childVisible = true;
		this.visibility = 0x8;
		this.setEnabled(true);
		// ViewGroups skip onDraw by default; this turns drawing on for the layer.
		this.setWillNotDraw(false);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
    public boolean onDoubleTapEvent(MotionEvent e) {
	   return false;
    }
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		/* if blur not executed force it*/
		if (blur < 1) this.fastLayerBlur();
		
		// fastLayerBlur does nothing until setBlur has created blurLayer, and returning false
		// leaves the touch unconsumed.
		return false;
	}
    public void onShowPress(MotionEvent e) {
	   
    }


    public boolean onSingleTapUp(MotionEvent e) {
	   return false;
	    
    }


    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	   return false;
    }
	
	public void setBlur(float blurAmount){
		// A blur of zero is raised to 0.1, so the snapshot is scaled by a tenth rather than to
		// zero size.
		if(blurAmount == 0.0f) blurAmount = 0.1f;
		
		this.blur = blurAmount;
		
		/* handle blur */
		if (this.blur == 1.0f){
			if (blurLayer != null && blurLayer.getParent() != null) {
				this.removeView(blurLayer);
				this.blurLayer = null;
				this.toggleChildrenVisibility(true);
			}
		} 
		else {
			/* init the blur layer */
			if (this.blurLayer == null){
				blurLayer = new FrameLayout(this.getContext());
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				blurLayer.setLayoutParams(params);
				this.addView(blurLayer);
			}
			// Runs even when the layer already existed, so each new blur amount re-renders the
			// snapshot.
			this.fastLayerBlur();
		}
		
		this.postInvalidate(); 
	}
	
	private void fastLayerBlur(){
		// Needs blurLayer to exist; a call while a task is pending is dropped, not queued.
		if (!isPendingBlur && blurLayer != null){
			isPendingBlur = true;
			new BlurLayerAsyncTask().execute();
		}
	}
	
	/**
	 * onPreExecute snapshots the layer on the UI thread, doInBackground does the two scalings off
	 * it, and onPostExecute applies the result back on the UI thread.
	 */
	private class BlurLayerAsyncTask extends AsyncTask<Void, Void, Bitmap>{

		private Bitmap renderToBitmap;
		private int blurHeightFactor;
		private int blurWidthFactor; 
		@Override
        protected void onPreExecute(){
			/*  create cache of blur layer */ 
			blurLayer.setVisibility(View.INVISIBLE);
			// The old blur layer is hidden and the children shown first, so the snapshot holds the
			// real content rather than a previous blur.
			toggleChildrenVisibility(true);
			/*Turn on the view cache and cache bitmap*/
			SwingLayersView.this.setDrawingCacheEnabled(true);
			SwingLayersView.this.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_LOW);
			
			/* measure view */
			if(SwingLayersView.this.getMeasuredWidth() == 0 || SwingLayersView.this.getMeasuredHeight() == 0){
				// A layer not yet laid out is measured with no size limit and laid out at its
				// natural size, so the drawing cache has something to capture.
				SwingLayersView.this.measure(View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				                             MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				SwingLayersView.this.layout(0, 0, SwingLayersView.this.getMeasuredWidth(),
				                            SwingLayersView.this.getMeasuredHeight());
			}
			   
			SwingLayersView.this.buildDrawingCache();
			try{
				// If the drawing cache is null the catch logs and leaves renderToBitmap null, and
				// then the background step returns no bitmap.
				renderToBitmap = Bitmap.createBitmap(SwingLayersView.this.getDrawingCache());
			}
			catch (NullPointerException npe){
				Log.e("SwingMobile", "[SwingLayersView]{fastLayerBlur} not able to render blur on layer");
			}
			
			// Size of the shrunken copy: a 400x300 layer with blur 0.25 gives 100x75.
			this.blurHeightFactor = (int) (SwingLayersView.this.getHeight() * blur);
			this.blurWidthFactor = (int) (SwingLayersView.this.getWidth() * blur);
		}
		
		@Override
        protected Bitmap doInBackground(Void... params) {
			Bitmap blurBitmap = null;
			try{
				// Shrinking with filtering merges neighbouring pixels, and the second call
				// stretches the small copy back to full size, so 100x75 becomes 400x300 again and
				// comes out smoothed.
				blurBitmap	= Bitmap.createScaledBitmap(renderToBitmap, blurWidthFactor, blurHeightFactor, true);
				blurBitmap	= Bitmap.createScaledBitmap(blurBitmap, SwingLayersView.this.getWidth(), SwingLayersView.this.getHeight(), true);
			}
			catch(NullPointerException npe) {
				Log.e("SwingMobile", "[SwingLayersView]{fastLayerBlur} not able to render blur on layer");
			}
		
			// Drops the snapshot once it has been scaled.
			renderToBitmap = null;
			return blurBitmap;
        }
		@SuppressWarnings("deprecation")
        @Override
		protected void onPostExecute(Bitmap blurBitmap){
			// blurLayer is checked again because setBlur(1.0f) sets it to null and may do so while
			// the task runs; isPendingBlur is reset either way so the next blur can start.
			if (blurBitmap != null && blurLayer != null){
				/*set drawable bitmap*/
				blurLayer.bringToFront();
				blurLayer.setVisibility(View.VISIBLE);
				toggleChildrenVisibility(false);
				Drawable blurDrawable = new BitmapDrawable(SwingLayersView.this.getContext().getResources(), blurBitmap);
				blurLayer.setBackgroundDrawable(blurDrawable);
			}
			isPendingBlur = false;
		}
	}
	
	/**
	 * Hides or shows every child except blurLayer. Hiding uses an AlphaAnimation with fillAfter,
	 * so the children keep their own visibility and are restored just by clearing the animation.
	 */
	private void toggleChildrenVisibility(boolean visible){
		if (!childVisible && visible){
			for(int index=0; index < SwingLayersView.this.getChildCount(); index++){
				if (!SwingLayersView.this.getChildAt(index).equals(blurLayer)){
					SwingLayersView.this.getChildAt(index).clearAnimation();
				}
			}
			childVisible = true;
		}
		else if (childVisible && !visible){
			/* zero duration so the children are hidden at once */
			AlphaAnimation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
			fadeOutAnim.setDuration(0);
			fadeOutAnim.setFillAfter(true);
			for(int index=0; index < SwingLayersView.this.getChildCount(); index++){
				if (!SwingLayersView.this.getChildAt(index).equals(blurLayer)){
					SwingLayersView.this.getChildAt(index).startAnimation(fadeOutAnim);
				}
			}
			childVisible = false;
		}
	}
	
	/**
	 * Records the value so it can be reapplied after the group removes the layer and adds it back.
	 */
	@Override
	public void setVisibility(int visibility) {
		this.visibility = visibility;
		super.setVisibility(visibility);
	}

	/**
	 * Stores the value truncated to int and does not pass it to View's own alpha. The group passes
	 * 255 times a 0-1 value, so 0.5 gives 127; 0 makes the layer GONE, and any other value makes
	 * it VISIBLE.
	 */
	public void setAlpha(float alphaValue){
		this.layerAlpha = (int) alphaValue;
		if (this.layerAlpha == 0.0f) 
			this.setVisibility(View.GONE);
		else 
			this.setVisibility(View.VISIBLE);
		this.invalidate();
	}
	
 	
	public void initAnimations(){
		if (animations == null) animations = new HashMap<String,ArrayList<SwingLayerAnimation>>();
	}
	
	/**
	 * Steps sharing an animation code are appended to one list, keeping their order.
	 */
	public void addAnimation(SwingLayerAnimation animation){
		if (animations == null) animations = new HashMap<String,ArrayList<SwingLayerAnimation>>();
		
		ArrayList<SwingLayerAnimation> animationSteps = animations.get(animation.getAnimationCode());
		if (animationSteps == null){
			animationSteps = new ArrayList<SwingLayerAnimation>();
			animationSteps.add(animation);
			animations.put(animation.getAnimationCode(),animationSteps);
		}
		else {
			animationSteps.add(animation);
		}
	}
	
	/**
	 * Plays each step for the code in the order added, passing this layer and the direction; an
	 * unknown code, or no animations at all, does nothing.
	 */
	public void startAnimation(String animationCode, boolean reversed){
		if (this.animations != null){
			/* get animations of the current layer */
			ArrayList<SwingLayerAnimation> animations = this.animations.get(animationCode);
			if (animations != null){
				for (SwingLayerAnimation animStep : animations) 
					animStep.playAnimationOnView(this, reversed);
			}
		}
	}
	
	/**
	 * Adds this layer's code to the finish report before passing it to the listener, if one is
	 * set.
	 */
	public void animationDidFinish(String animationCode, boolean hideLayerAfterAnim){
		if (listener != null) listener.didEndAnimation(animationCode,layerCode, hideLayerAfterAnim);
	}
	
	public void restoreVisibilityState(){
		setVisibility(this.visibility);
	}
	
	/*getters and setters */
	public String getLayerCode() {
		return layerCode;
	}
	
	/**
	 * True for any blur below 1, including the starting 0 before setBlur is called.
	 */
	public boolean isBlur(){
		return blur < 1.0f;
	}
	
	public float getLayerAlpha() {
		return layerAlpha;
	}
	
	public HashMap<String,ArrayList<SwingLayerAnimation>> getAnimations() {
		return this.animations;
	} 
	
	public int getFrameWidth() {
		return frameWidth;
	}
	
	public int getFrameHeight() {
		return frameHeight;
	}
	
	public float getBlur() {
		return blur;
	}
	

	public void setLayerCode(String layerCode) {
		this.layerCode = layerCode;
	}
	
	public void setGestureDetectorListener(SwingGestureDetectorListener gestureListener){
		gestureDetector.setListener(gestureListener);
	}
	
	public void setListener(SwingLayersViewListener listener){
		this.listener = listener;
	}

	/**
	 * Example: (10, 20, 100, 50) gives a 110x70 frame, and a later (0, 0, 80, 90) grows it to
	 * 110x90. The layout params must be RelativeLayout.LayoutParams, which the group's addLayer
	 * sets.
	 */
	public void setDimensions(int posX, int posY, int width, int height) {
		/* the frame only grows, so it covers every rectangle given so far */
		int widthFrame = posX + width;
		int heightFrame = posY + height;
		
		this.frameHeight = this.frameHeight >= heightFrame ? this.frameHeight : heightFrame;
		this.frameWidth = this.frameWidth >= widthFrame ? this.frameWidth : widthFrame;

		/* apply the frame size to the layout params */
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
		// The params are reset only when the size changes, which avoids a needless layout pass.
		if (layoutParams.width != this.frameWidth || layoutParams.height != this.frameHeight){
			layoutParams.width = this.frameWidth;
			layoutParams.height = this.frameHeight;
			this.setLayoutParams(layoutParams);
			this.postInvalidate();
		}
	}

	/**
	 * After a layout, a blur still below 1 is run 300 ms later through a Handler on the calling
	 * thread's looper, and the listener then removes itself through SwingUtility.
	 */
	@Override
    public void onGlobalLayout() {
		if (blur < 1.0f){
			/* run the first blur after a 300 ms delay */
			new Handler(){
			 	@Override
			 	public void handleMessage(Message message){
			 		fastLayerBlur();
			 	}
			 }.sendMessageDelayed(new Message(), 300);	
		}
		
		SwingUtility.removeOnGlobalLayoutListener(this, this);
	    
    }
}
