/*
 * Holds named layers, each a SwingLayersView, and sends work to one layer by its code: adding
 * children, sizing, position, visibility, alpha, blur and animation steps. Layers are kept in a
 * map by code and also added as children of this group. Hiding a layer or setting its alpha to 0
 * removes it from the group while the map keeps it, so it can be added back later. The group is
 * each layer's SwingLayersViewListener, and outside Simple mode each layer's gestures are tagged
 * with its code; gestures and finished animations both go on to the group's own listener.
 */
package telroRo.swingLayers.forms;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

import oblaVex.swingUtils.SwingGestureDetector;
import oblaVex.swingUtils.SwingGestureDetectorListener;

public class SwingLayersViewGroup extends RelativeLayout implements SwingGestureDetectorListener,
																	SwingLayersViewListener {
	/**
	 * Simple adds layers without a gesture listener; free also turns on getContentBounds and
	 * getContentSize. The one-argument constructor leaves the mode null, which addLayer treats
	 * like free.
	 */
	public static enum SwingLayersMode {Simple, free};
	
	private SwingLayersMode currentMode;
	/**
	 * Layers by code; a code stays here after its view is removed from the group.
	 */
	private HashMap<String,SwingLayersView> layers;
	private SwingLayersViewListener listener;
	public enum Swing_Layers_Transition{
		flip_from_left, flip_from_right, curl_up, curl_down,
		cross_fade, zoom_in, zoom_out, pan_left, pan_right, pan_up,
		pan_down	
	}
	
	public SwingLayersViewGroup(Context context) {
		super(context);
		this.setup();
	}

	public SwingLayersViewGroup(SwingLayersMode mode, Context context) {
		super(context);
		this.setup();
		this.setMode(mode);
	}
	
	private void setup(){
		layers = new HashMap<String,SwingLayersView>();
	}
	
	private void setMode(SwingLayersMode mode){
		this.currentMode = mode;
	}
	
	/**
	 * Gives the layer RelativeLayout.LayoutParams, which setDimensions and setLayerPosition later
	 * cast to. Adding a code twice replaces the map entry, but the earlier view stays a child of
	 * the group.
	 */
	public void addLayer(String layerCode){
		SwingLayersView layer = new SwingLayersView(this.getContext());
		layer.setLayerCode(layerCode);
		layer.setListener(this);
		layer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		if (this.currentMode == SwingLayersMode.Simple)
		{
			this.addView(layer);
		}
		else {
			/* set the gesture listener, which passes the gestures on with this layer's code */
			layer.setGestureDetectorListener(new SwingGestureDetectorListener() {
				@Override
				public void didMakeGesture(SwingGestureDetector.SwingGestureEvent gestureEvent) {
					// The layer code is captured here, so the group's listener learns which layer
					// was touched.
					didMakeGestureOnLayer(layerCode, gestureEvent);
				}
			});
			this.addView(layer);
		}
		
		/* store the layer in the collection */
		layers.put(layerCode,layer);
	}
	
	/**
	 * layerCode must name a layer from addLayer; these lookups have no null check.
	 */
	public void addView(View child, String layerCode){
		layers.get(layerCode).addView(child);
		this.postInvalidate();
	}
	
	public void addView(View child, RelativeLayout.LayoutParams params, String layerCode){
		layers.get(layerCode).addView(child,params);
		this.postInvalidate();
	}
	
	public void addView(View child, RelativeLayout.LayoutParams params, String layerCode, int posX, int posY, int width, int height){
		SwingLayersView viewLayer = layers.get(layerCode);
		// The layer's frame grows to cover the child's rectangle before the child is added.
		viewLayer.setDimensions(posX, posY, width, height);
		viewLayer.addView(child,params);
		this.postInvalidate();
	}
	
	public void setLayerVisible(boolean visible, String layerCode){
		SwingLayersView view = layers.get(layerCode);
		// Hiding removes the layer from the group but keeps it in the map; showing adds it back
		// only if it has no parent.
		if (!visible) {
			this.removeView(view);
		} else {
			if (view.getParent() == null){
				this.addView(view);
			}
			view.setVisibility(View.VISIBLE);
		}
	}
	
	public void setLayerEnabled(boolean enabled, String layerCode){
		layers.get(layerCode).setEnabled(enabled);
	}
	
	/**
	 * Places the layer through the margins of the params set in addLayer.
	 */
	public void setLayerPosition(Point point, String layerCode){
		SwingLayersView view = layers.get(layerCode);
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		lp.leftMargin = point.x;
		lp.topMargin = point.y;
		view.setLayoutParams(lp);
		view.postInvalidate();
	}
	
	public void setLayerSize(int width, int height, String layerCode){
		SwingLayersView view = layers.get(layerCode);
		// setDimensions only grows the frame, so this can enlarge a layer but not shrink it: a
		// 200x100 layer asked for 150x80 stays 200x100.
		view.setDimensions(0,0,width,height);
	}
	
	public void setLayerAlpha(float alphaValue, String layerCode){
		SwingLayersView view = layers.get(layerCode);
		// alphaValue is on a 0-1 scale and the layer stores 255 times it, so 0.5 gives 127. At 0
		// the layer is removed from the group; at any other value a layer with no parent is added
		// back and its recorded visibility, set to VISIBLE by setAlpha, is applied again.
		view.setAlpha(255 * alphaValue);
		
		if (alphaValue == 0 && view.getParent() != null){
			this.removeView(view);
		}
		else if (alphaValue != 0 && view.getParent() == null){
			this.addView(view);
			view.restoreVisibilityState();
		}
	}
	
	public void setLayerBlur(float blurValue, String layerCode){
		SwingLayersView view = layers.get(layerCode);
		view.setBlur(blurValue);
	}
	
	/**
	 * Only layers that are VISIBLE and have a parent count. Example: layers at (0,0) sized 100x50
	 * and at (80,40) sized 60x60 give left 0, top 0 and spans 140 and 100, passed as the third and
	 * fourth RectF arguments. Outside free mode all four values are zero.
	 */
	public RectF getContentBounds(){
		RectF contentBounds = new RectF();
		
		if (this.currentMode == SwingLayersMode.free){
			float leftBound = Float.MAX_VALUE;
			float topBound = Float.MAX_VALUE;
			float rightBound = Float.MIN_VALUE;
			float bottomBound = Float.MIN_VALUE;
			for(String layerLabel : layers.keySet()){
				/*get the most left and most top*/
				SwingLayersView currentLayer = layers.get(layerLabel);
				if (currentLayer.getVisibility() == View.VISIBLE && currentLayer.getParent() != null){
					leftBound = Math.min(currentLayer.getLeft(), leftBound);
					rightBound = Math.max(currentLayer.getLeft() + currentLayer.getWidth(), rightBound);
					topBound = Math.min(currentLayer.getTop(), topBound);
					bottomBound = Math.max(currentLayer.getTop() + currentLayer.getHeight(), bottomBound);
				}
			}
			
			contentBounds = new RectF(leftBound,topBound, Math.abs(rightBound-leftBound),Math.abs(bottomBound-topBound));
		}
		
		return contentBounds;
	}
	
	/**
	 * The same two layers give (140, 100): the furthest right and bottom edges, measured from the
	 * group's origin. Outside free mode the pair is (0, 0).
	 */
	public Pair<Float, Float> getContentSize(){
		Pair<Float, Float> size = new Pair<Float, Float>(0.0f,0.0f);
		
		if (this.currentMode == SwingLayersMode.free){
			float rightBound = Float.MIN_VALUE;
			float bottomBound = Float.MIN_VALUE;
			for(String layerLabel : layers.keySet()){
				/*get the most right and most bottom*/
				SwingLayersView currentLayer = layers.get(layerLabel);
				if (currentLayer.getVisibility() == View.VISIBLE && currentLayer.getParent() != null){
					rightBound = Math.max(currentLayer.getLeft() + currentLayer.getWidth(), rightBound);
					bottomBound = Math.max(currentLayer.getTop() + currentLayer.getHeight(), bottomBound);
				}
			}
			
			size = new Pair<Float, Float>(rightBound,bottomBound);
		}
		
		return size;
	}
	
	
	/****************************
	 * 
	 * 	Animation Handlers *
	 *
	 ****************************/
	

	public void createAnimation(String animationCode, String layerCode){
		// Only makes sure the layer's animation map exists; the code goes unused, since
		// addAnimationStep keys each step by the code it is given.
		layers.get(layerCode).initAnimations();		
	}
	
	/**
	 * Each step's start value is read from the layer now, not when the step plays, so steps should
	 * be added while the layer is in the state the animation starts from. An action with no case
	 * here adds nothing.
	 */
	public void addAnimationStep(String animationCode, SwingLayerAnimation.SwingLayersActionCode action, float targetValue, double duration, String layerCode){
		SwingLayersView view = layers.get(layerCode);
		SwingLayerAnimation newStep = null;
		switch (action) {
			case visible:
				// Visibility and enabled state become 1 or 0 as start values.
				newStep = new SwingLayerAnimation(action, animationCode, duration, view.getVisibility() == View.VISIBLE ? 1 : 0, targetValue);
				view.addAnimation(newStep);
				break;
			case enabled:
				newStep = new SwingLayerAnimation(action, animationCode, duration, view.isEnabled() ? 1 : 0, targetValue);
				view.addAnimation(newStep);
				break;
			case posx:
				LayoutParams lp = (LayoutParams) view.getLayoutParams();
				// The layer is measured with no limits and laid out at its current position, so
				// getWidth gives its content width before the target is computed.
				int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
		                View.MeasureSpec.UNSPECIFIED);
				int heightSpec = widthSpec;
				view.measure(widthSpec, heightSpec);
				view.layout(view.getLeft(), view.getTop(), view.getLeft() + view.getMeasuredWidth(), view.getTop() + view.getMeasuredHeight());
				
				/* the target is offset by the layer width */
				newStep = new SwingLayerAnimation(action, animationCode, duration, lp.leftMargin, targetValue + view.getWidth());
				// Example: leftMargin 40, width 200 and target 10 give a step from 40 to 210.
				view.addAnimation(newStep);
				break;
			case posy:
				// posy is relative: top 30 and target 50 give a step from 30 to 80.
				newStep = new SwingLayerAnimation(action, animationCode, duration, view.getTop(), view.getTop() + targetValue);
				view.addAnimation(newStep);
				break;
			case width:
				// Width and height targets are absolute values.
				newStep = new SwingLayerAnimation(action, animationCode, duration, view.getWidth(), targetValue);
				view.addAnimation(newStep);
				break;
			case height:
				newStep = new SwingLayerAnimation(action, animationCode, duration, view.getHeight(), targetValue);
				view.addAnimation(newStep);
				break;	
			case alpha:
				// Alpha goes back to a 0-1 scale: a stored 127 gives about 0.498.
				newStep = new SwingLayerAnimation(action, animationCode, duration, view.getLayerAlpha() / 255.0f, targetValue);
				view.addAnimation(newStep);
				break;	
			case blur:
				newStep = new SwingLayerAnimation(action, animationCode, duration, view.getBlur(), targetValue);
				view.addAnimation(newStep);
				break;
			default:
				break;
		}
	}
	
	public void makeAnimationTransitionFromLayerCode(String animationCode, String layerCode, Swing_Layers_Transition transition, long duration){
	}
	
	public void playAnimation(String animationCode, String layerCode,boolean reversed){
		// A code that names no layer plays nothing.
		if (layers.get(layerCode) != null)
			layers.get(layerCode).startAnimation(animationCode,reversed);
		this.postInvalidate();
	}
	
	public void updateAnimation(){
	}

	public void scrollToLayer(String layerCode) {
	}
	
	public void getLayerLocationInView(String layerCode, RectF rect){
		// Edges come from the last layout, in this group's coordinates. A code that names no
		// layer leaves the rectangle as it is.
		SwingLayersView view = layers.get(layerCode);
		if (view == null)
			return;
		rect.top = view.getTop();
		rect.left = view.getLeft();
		rect.right = view.getRight();
		rect.bottom = view.getBottom();
	}

	public SwingLayersMode getCurrentMode() {
		return currentMode;
	}
	/****************************
	 * 
	 * 	 Layer Touch Events    *
	 * 
	 ****************************/
	@Override
  public void didMakeGesture(SwingGestureDetector.SwingGestureEvent gestureEvent) {
		/* listened to gesture in the layersView */
		didMakeGestureOnLayer("", gestureEvent);
  }

	/**
	 * Passes a layer's gesture, with its code, to the group's listener; nothing happens if none is
	 * set.
	 */
	@Override
  public void didMakeGestureOnLayer(String layerCode, SwingGestureDetector.SwingGestureEvent gestureEvent) {
		/* notify listener */
		if (listener != null)
			listener.didMakeGestureOnLayer(layerCode, gestureEvent);
  }

	public void setListener(SwingLayersViewListener listener){
		this.listener = listener;
	}
	
	/**
	 * Returns the hit rectangle of the first child, in child order, that overlaps rangeRect enough
	 * on both axes; zero-size children are skipped, and null means none matched. On each axis, a
	 * child matches if it covers the range, or if a range edge lies inside the child with more
	 * than half the child on the range's side of that edge.
	 */
	public Rect findLayerInRange(Rect rangeRect){
		Rect foundRectInRange = null;
		int childCount = this.getChildCount();
		Rect childRect = new Rect();
		for (int i=0; i < childCount; i++){
			getChildAt(i).getHitRect(childRect);
			/* check for colliding rectangles */
			int halfWidth = (int) (getChildAt(i).getWidth() / 2.f);
			int halfHeight = (int) (getChildAt(i).getHeight() / 2.f);
			 if (childRect.width() == 0 || childRect.height() == 0) continue;
			boolean hitCollisionX = false;
			boolean hitCollisionY = false;
			// The range's right edge lies inside the child, with more than half the child's width
			// to its left.
			if (childRect.right >= rangeRect.right && childRect.left <= rangeRect.right && rangeRect.right - childRect.left > halfWidth)
				hitCollisionX = true;
			
			// The range's left edge lies inside the child, with more than half to its right: a
			// child spanning x 0 to 200 matches a range starting at 50, since 200 - 50 = 150 >
			// 100, but a range starting at 120 gives 80 and does not.
			if (childRect.left <= rangeRect.left && childRect.right >= rangeRect.left && childRect.right - rangeRect.left > halfWidth)
				hitCollisionX = true;
			
			if (childRect.left <= rangeRect.left && childRect.right >= rangeRect.right)
				hitCollisionX = true; 
			
			if (childRect.top <= rangeRect.top && childRect.bottom >= rangeRect.top && childRect.bottom - rangeRect.top > halfHeight)
				hitCollisionY = true;
			
			if (childRect.bottom >= rangeRect.bottom && childRect.top <= rangeRect.bottom && rangeRect.bottom - childRect.top > halfHeight)
				hitCollisionY = true;
			
			if (childRect.top <= rangeRect.top && childRect.bottom >= rangeRect.bottom)
				hitCollisionY = true;
			
			if (hitCollisionX && hitCollisionY){
				// childRect is one object reused for every child, so breaking here keeps it
				// holding this child's values.
				foundRectInRange = childRect;
				break;
			}
		}
		
		return foundRectInRange;
	}

	@Override
  public void didScrollToLayer(String layerCode) {
	  
  }

	@Override
  public void didEndAnimation(String animationCode, String layerCode, boolean hideLayerAfterAnim) {
		// With the flag set, the layer is removed from the group but stays in the map, so
		// setLayerVisible or setLayerAlpha can bring it back.
		if (hideLayerAfterAnim)
			this.removeView(layers.get(layerCode));
		
		/* notify listener */
		if (listener != null)
			listener.didEndAnimation(animationCode,layerCode, hideLayerAfterAnim);
  }
}
