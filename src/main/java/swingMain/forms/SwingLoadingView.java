/*
 * Shows a small indeterminate spinner above a bold loading label, both centred, and fades the
 * whole view in and out. The hidden flag records the last requested state: show sets it false and
 * fades in over 300 ms, while hide fades out over 500 ms and onAnimationEnd makes the view GONE
 * only if no show came in meanwhile. Only the fade-out has a listener, so only it reaches
 * onAnimationEnd.
 */
package swingMain.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;

public class SwingLoadingView extends LinearLayout implements Animation.AnimationListener
{
	private TextView lbLoading;
	private boolean hidden;

	public SwingLoadingView(Context argContext)
	{
		super(argContext);
		
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.VERTICAL);
		// Starts INVISIBLE, which keeps its space in the layout, whereas hide later sets GONE,
		// which removes it from layout.
		this.setVisibility(View.INVISIBLE);
		
		this.hidden = true;
		
		LayoutParams paramInViewGroup = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramInViewGroup.gravity = Gravity.CENTER;
		
		ProgressBar loadingView = new ProgressBar(argContext, null, android.R.attr.progressBarStyleSmall);
		loadingView.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_animation));
		
		this.addView(loadingView, paramInViewGroup);
		
		this.lbLoading = new TextView(argContext);
		
		// The label colour depends on two application flags: one fixed colour only when swingV4 is
		// set and weavy is not, white otherwise.
		if(SwingMobileApplication.swingV4 && !SwingMobileApplication.weavy)
		{
			this.lbLoading.setTextColor(Color.parseColor("#c02f4050"));
		}
		else
		{
			this.lbLoading.setTextColor(Color.WHITE);
		}
		this.lbLoading.setTypeface(Typeface.DEFAULT_BOLD);
		this.lbLoading.setText(SwingLanguage.getInstance().getTextWithKey("SwingLoadingView_lbLoading", SwingLanguageKeys.App_Loading));
		
		this.addView(this.lbLoading, paramInViewGroup);
	}

	/**
	 * Reloads the label with the same key and second argument as the constructor, for use after a
	 * language change.
	 */
	public void translateFormWithLanguage()
	{
		this.lbLoading.setText(SwingLanguage.getInstance().getTextWithKey("SwingLoadingView_lbLoading", SwingLanguageKeys.App_Loading));
	}
	
	public void show(boolean animated)
	{
		hidden = false;
		AlphaAnimation fade = null;
		
		if(animated)
		{
			fade = new AlphaAnimation(0,1);
			fade.setDuration(300);
			fade.setInterpolator(new AccelerateInterpolator());
			fade.setFillAfter(true);			
		}
		
		// An ended fade-out stays applied (fill after) at alpha 0 until it is cleared.
		this.clearAnimation();
		this.setVisibility(View.VISIBLE);
		
		if(animated)
		{
        	this.startAnimation(fade);
		}
	}
	
	/**
	 * Ignored when already hidden, so a second call neither restarts the fade nor adds another
	 * listener.
	 */
	public void hide(boolean animated)
	{
		if(!hidden)
		{
			hidden = true;
        	AlphaAnimation fade = null;
        	
        	if(animated)
        	{
        		fade = new AlphaAnimation(1,0);
        		fade.setDuration(500);
        		fade.setInterpolator(new AccelerateInterpolator());
        		// Fill after holds the view at alpha 0 from the end of the fade until
        		// onAnimationEnd sets it GONE.
        		fade.setFillAfter(true);
        		fade.setAnimationListener(this);
        	}

			if(animated)
			{
	        	this.startAnimation(fade);
			}
			else
			{
				this.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAnimationStart(Animation animation)
	{	
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Checking hidden keeps a show that arrived during the fade-out from being undone.
		if(this.hidden)
		{
			this.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{	
	}
}
