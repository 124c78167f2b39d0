/*
 * Shows a horizontal bar of tappable alarm elements taken from a shell element collection and
 * styled from the "NotificationBar" theme control. loadNotificationsToDisplay filters the
 * collection into notificationsToDisplay, and displayNotifications turns that list into
 * SwingShellUIElement views laid out left to right and kept in displayedShellUIElements.
 * refreshDisplay reloads the list and rebuilds the views in one of two ways: when a fade-in
 * animation ends, whose end callback does the rebuild, or directly on the UI thread. Taps go to
 * the listener set by setNotificationBarListener, and releaseView drops the collections and
 * references when the bar is done.
 */
package oblaVex.swingShell.forms.swingShellNotificationBar;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import telroRo.swingShellNodeControl.forms.SwingShellNodeControl;

import swingMain.classes.SwingAppliData;

import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellListener;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUIElement;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingShell.swingShellNode.SwingShellElementCollection;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.SwingConvert;

public class SwingShellNotificationBar extends RelativeLayout 
									   implements Animation.AnimationListener, View.OnClickListener {
	
	/**
	 * Full bar height in pixels as passed in; element size is derived from it minus the vertical
	 * padding.
	 */
	private int frameHeight;
	private SwingAppliData appliData;
	private SwingShellElementCollection shellElementCollection;
	/**
	 * Alarm elements chosen by the last load; null until loadNotificationsToDisplay first runs.
	 */
	private ArrayList<SwingShellElement> notificationsToDisplay;
	/**
	 * Views built for notificationsToDisplay in the same order; displayNotifications reuses
	 * entries by index, so this list must be cleared before a full rebuild.
	 */
	private ArrayList<SwingShellUIElement> displayedShellUIElements=new ArrayList<SwingShellUIElement>();
	private SwingShellListener shellNotificationBarListener;

	private SwingShellNodeControl connectedShellNodeControl;
	
	/**
	 * With loadOnCreate false, loadContent must be called later, because notificationsToDisplay
	 * stays null until then.
	 */
	public SwingShellNotificationBar(int frameHeight,int frameWidth,SwingShellElementCollection shellElementCollection,boolean loadOnCreate, SwingAppliData appliData,Context context) { 
		super(context);				
		this.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth, frameHeight));
		this.frameHeight=frameHeight;		
		this.appliData=appliData;
		this.shellElementCollection=shellElementCollection;
		if (loadOnCreate){loadContent();}
	}
	
	/**
	 * Releases each UI element before the lists are cleared, then nulls the references, so no load
	 * or refresh may follow.
	 */
	public void releaseView(){
		for (SwingShellUIElement shellUIElement:this.displayedShellUIElements){shellUIElement.release();}
		this.displayedShellUIElements.clear();
		this.shellElementCollection.clear();
		this.notificationsToDisplay.clear();
		this.shellNotificationBarListener=null;
		this.appliData=null;
		this.shellElementCollection=null;
		this.notificationsToDisplay=null;
		this.displayedShellUIElements=null;		
	}
	
	/**
	 * Loads without the time check passed to shouldDisplay, unlike refreshDisplay, which passes
	 * true.
	 */
	public void loadContent(){
		loadNotificationsToDisplay(false);
		displayNotifications();
	}
	
	private void displayNotifications(){
		SwingUIThemeControl themeControl;
		int eltSpacing;
		int xValue,yValue;
		int elementWidth=0;
		// Nothing is built or restyled when no notifications qualify.
		if (notificationsToDisplay!=null && !notificationsToDisplay.isEmpty()){
			themeControl=this.appliData.getUITheme()
					                   .themeControl("NotificationBar");
			// Spacing and padding come from the theme as strings, defaulting to 8, 8 and 7, and
			// are converted by SwingConvert.dpValueOf against the context.
			eltSpacing=SwingConvert.dpValueOf(themeControl!=null?SwingConvert
					                                              .stringToInteger(themeControl
					                                            		  .controlParameter("Element.Spacing","8"))
					                                                       :8,
					                          getContext());
			xValue=SwingConvert.dpValueOf(themeControl!=null?SwingConvert
                    										  .stringToInteger(themeControl
    										            		                   .controlParameter("Padding.X","8"))
    										            		             :8,
                                          getContext());
			yValue=SwingConvert.dpValueOf(themeControl!=null?SwingConvert
										  					  .stringToInteger(themeControl
						            		                                   .controlParameter("Padding.Y","7"))
						            		                 :7,
                                          getContext());
			// Elements are square before extra text width: with a frame height of 50 px and a
			// vertical padding of 7 px, each is 36 px tall and 36 px wide.
			elementWidth=this.frameHeight-yValue*2;
			
			// A non-empty BackgroundColor parameter wins; otherwise the ActionBarBackground theme
			// drawable is used.
			String color=themeControl!=null?themeControl.controlParameter("BackgroundColor"):null;
			if (color!=null && !color.isEmpty()){setBackgroundColor(SwingConvert.stringToUIColor(color));}
			else {
				Drawable backgroundDrawable=this.appliData.getUITheme().themeImageDrawable("ActionBarBackground");
				setBackgroundDrawable(backgroundDrawable);
			}
			int index=0;
			int extraWidth=0;
			for (SwingShellElement shellElement:notificationsToDisplay){				
				// An element already in the list at this position is reused as is, with no new
				// layout and no extra width.
				if (displayedShellUIElements.size()>index){
					this.shellUIElement=displayedShellUIElements.get(index);
					extraWidth=0;
				}
				else {
					shellElement.translateElementLabel();
					
					if (shellElement.getNotification()!=null && shellElement.getNotification().length()>0){
						TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				        textPaint.setTextSize(SwingConvert.dpValueOf(11, getContext()));
				        // The notification text widens the element by its width at 11 dp plus 18
				        // px; a 40 px text gives 58 extra px, so a 36 px element becomes 94 px
				        // wide.
				        extraWidth=(int)(textPaint.measureText(shellElement.getNotification())+(11+7	+0));			        
					}
					else {extraWidth=0;}
					
					RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(elementWidth+extraWidth,elementWidth);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					layoutParams.leftMargin=xValue;
					layoutParams.topMargin=yValue;
					shellUIElement=new SwingShellUIElement (layoutParams,
	    					                                shellElement,
	    					                                this.appliData.getUITheme(),
	    					                                this.appliData.getTranslator(),
	    					                                themeControl,
	    					                                getContext(),
	    					                                true);
					shellUIElement.setOnClickListener(this);
					// The view is attached only when running on the thread recorded as the app's
					// UI thread; on other threads it is still tracked in the list.
					if (this.appliData.getCurrentUiThread()==Thread.currentThread()){this.addView(shellUIElement);}
					displayedShellUIElements.add(shellUIElement);
				}
				// The next element starts after this one plus the spacing: from x 8 with spacing 8
				// and a 36 px element, the next starts at 52.
				if (shellUIElement!=null){
					xValue+=eltSpacing+elementWidth+extraWidth;
					index++;
				}
			}
		}
	}
	
	/**
	 * With animate true, the current views fade in for 300 ms and the rebuild happens when that
	 * animation ends; with false, the rebuild runs straight away on the UI thread.
	 */
	public void refreshDisplay(boolean animate){
		loadNotificationsToDisplay(true);		
		if (animate){
			Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setInterpolator(new LinearInterpolator());
			fadeIn.setAnimationListener(SwingShellNotificationBar.this);
			fadeIn.setDuration(300);			
			if (displayedShellUIElements!=null){			
				for (SwingShellUIElement shellUIElement : displayedShellUIElements){
					shellUIElement.startAnimation(fadeIn);
		        }
			}
		}
		
		if (!animate){
			// On swingV4 the caller blocks until the rebuild has run on the UI thread, and
			// exceptions are printed; otherwise the rebuild is only posted to the activity's UI
			// thread.
			if (SwingMobileApplication.swingV4){
				new SwingBlockingOnUIRunnable(appliData,
						                      new SwingBlockingOnUIRunnableListener(){
					@Override
					public void onRunOnUIThread() {
						try{
							clearDisplayedNotifications();
							displayNotifications();
						}
						catch(Exception e){e.printStackTrace();}   
					}}).startOnUiAndWait();
			}
			else{
            this.appliData.getActivity().runOnUiThread(new Runnable(){
            	@Override
                public void run(){
            		clearDisplayedNotifications();
            		displayNotifications();
                }});
			}
		}
	}
			
	public void setConnectedShellNodeControl(SwingShellNodeControl connectedShellNodeControl) {
		this.connectedShellNodeControl = connectedShellNodeControl;
	}
	/**
	 * Compares with the argument's equals, so the argument must not be null.
	 */
	public boolean isConnectedShellNodeControl(SwingShellNodeControl shellNodeControl){
		return shellNodeControl.equals(this.connectedShellNodeControl);
	}

	/**
	 * Holds the view handled last by displayNotifications; the loop there writes to this field
	 * rather than to a local.
	 */
	SwingShellUIElement shellUIElement=null;
	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationStart(Animation animation) {}
	@Override
	public void onAnimationEnd(Animation animation) {
		refreshAnimationDidFinish();
	}
	/**
	 * Rebuilds from the list just loaded, then fades the new views in over 200 ms.
	 */
	private void refreshAnimationDidFinish(){
		clearDisplayedNotifications();
		displayNotifications();
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new LinearInterpolator());
		fadeIn.setDuration(200);
		if (displayedShellUIElements!=null){
			for (SwingShellUIElement shellUIElement : displayedShellUIElements){
				shellUIElement.startAnimation(fadeIn);
	        }
		}
	}
	/**
	 * Removing and hiding each view and emptying the list makes displayNotifications build fresh
	 * views for every element.
	 */
	private void clearDisplayedNotifications(){
		if (this.displayedShellUIElements!=null){
			for (SwingShellUIElement shellUIElement:this.displayedShellUIElements){
				this.removeView(shellUIElement);
				shellUIElement.setVisibility(View.INVISIBLE);
			}
			this.displayedShellUIElements.clear();
		}
	}
	/**
	 * Only the first element with a matching code is refreshed.
	 */
	public void refreshElementWithCode(String elementCode){
		for (SwingShellUIElement shellUIElement : this.displayedShellUIElements){
			if (shellUIElement.getShellElement().getElementCode().equals(elementCode)){
				shellUIElement.refresh();
				break;
			}
		}
	}
	public void refreshElementWithAlias(String eltAlias){
		if (this.displayedShellUIElements!=null){
			for (SwingShellUIElement shellUIElement : this.displayedShellUIElements){
				if (shellUIElement.getShellElement().getElementCodeAlias().equals(eltAlias)){
					shellUIElement.refresh();
					break;
				}
			}
		}
	}
	/**
	 * Keeps alarms that shouldDisplay accepts and that either have no activation, have a true
	 * activation result, or are not set to hide when inactive; an alarm with a false result and
	 * hide-if-unactive set is dropped.
	 */
	private void loadNotificationsToDisplay(boolean checkTime){
		if (this.notificationsToDisplay==null){this.notificationsToDisplay=new ArrayList<SwingShellElement>();}
		else {this.notificationsToDisplay.clear();}		
		if (this.shellElementCollection.getShellElements()!=null){
			for(SwingShellElement shellElement:this.shellElementCollection.getShellElements()){
				if (shellElement.isAlarm() && shellElement.shouldDisplay(checkTime)){
					if (shellElement.getShellActivation()==null || shellElement.getShellActivation().getActivationResult() || !shellElement.isHideIfUnactive()){
						// When the alarm value is shown, the notification text becomes the
						// activation's last evaluated value, which in turn sets the element's
						// extra width.
						if (shellElement.isDisplayAlarmValue() && shellElement.getShellActivation()!=null){shellElement.setNotification(shellElement.getShellActivation().getLastEvaluatedValue());}
						this.notificationsToDisplay.add(shellElement);
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View view){
		// Only SwingShellUIElement views are given this listener, so the cast holds.
		SwingShellUIElement shellUIElement=(SwingShellUIElement)view;
		if (shellUIElement.getShellElement()!=null){this.shellNotificationBarListener.shellElementDidPush(shellUIElement.getShellElement());}					
	}
	
	public void setNotificationBarListener(SwingShellListener shellNotificationBarListener) {
		this.shellNotificationBarListener = shellNotificationBarListener;
	}
	public boolean hasData(){return !this.notificationsToDisplay.isEmpty();}

	public int getFrameHeight() {return frameHeight;}
	
}
