/*
 * A full-screen black panel with a toolbar (back button, OK button and title) above a rounded box
 * that holds the language list. It starts GONE with hidden set to true; show slides it up from the
 * bottom, and hide slides it down and then sets it GONE, reporting through
 * languagePanelAnimationDidFinish. Tapping a row marks it in the list adapter, stores the item and
 * enables OK, and OK reports that item and hides the panel. On first launch both buttons are
 * invisible, so tapping a row reports the item and hides the panel at once. The listener is never
 * set by the constructor, so setListener must be called before hide, OK or a first-launch tap.
 */
package oblaVex.swingLanguage.forms;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageItem;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingLanguage.SwingLanguageList;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * 
 * Class for language list suporting 
 * 
 *
 */
public class SwingLanguageView extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemClickListener
{
	/**
	 * This stays null until setListener is called, and the hide, OK and row-tap paths dereference
	 * it.
	 */
	private SwingLanguageListener listener;
	
	private SwingLanguageList languageList;
	/**
	 * This starts as the constructor's item, is replaced on every row tap, and is what OK reports.
	 */
	private SwingLanguageItem selectedLanguageItem;
	/**
	 * Kept as a field because onItemClick enables it after the toolbar has been built.
	 */
	private Button btUse;
	private boolean firstLaunch;
	/**
	 * Set before any animation starts, so onAnimationEnd can tell a slide-out from a slide-in.
	 */
	private boolean hidden;
	
	public SwingLanguageView(SwingLanguageList languageList, SwingLanguageItem selectedLanguageItem, boolean firstLaunch, Context context)
	{
		super(context);
		
		this.languageList = languageList;
		this.selectedLanguageItem = selectedLanguageItem;
		this.firstLaunch = firstLaunch;
		
		this.setDrawingCacheEnabled(false);
		this.hidden = true;
		this.setFocusable(true);
		// The panel is built fully here but stays GONE until show is called.
		this.setVisibility(GONE);
		viewDidLoad(context);
	}
	
	/**
	 * set main control view
	 */
	private void viewDidLoad(Context context)
	{
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		initBackgroundImageView(context);
		initTopToolbar(context);
		initListView(context);
		
		//Default select a language on list view for current language of app
		if(!this.firstLaunch)
		{
			if(this.selectedLanguageItem != null)
			{
				this.languageList.setSelectedPosition(this.languageList.getPosition(this.selectedLanguageItem));
			}
		}
	}
	
	private void initBackgroundImageView(Context context)
	{
		this.setBackgroundColor(Color.BLACK);
	}
	
	private void initTopToolbar(Context context)
	{
		// set top toolbar
		RelativeLayout rlToolbar = new RelativeLayout(context);
		rlToolbar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		rlToolbar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gd_blackgrey));
		
		// These padding values are raw pixels.
		rlToolbar.setPadding(0, 10, 0, 10);
		rlToolbar.setId(R.id.swinglanguageview_toolbar_top);

		
		//set text color for buttons at toolbar
		ColorStateList btTextColorStateList = new ColorStateList(new int[][]
		{
		        {android.R.attr.state_pressed},
				{-android.R.attr.state_enabled},
		        {android.R.attr.state_enabled}}, 
				new int[]{
						Color.parseColor("#808080"), 
						Color.parseColor("#808080"), 
						Color.WHITE});
		
		//back button		
		Button btBack = new Button(context);
		btBack.setText(SwingLanguage.getInstance().getTextWithKey("SwingLanguageView_btBack",SwingLanguageKeys.App_Back));
		btBack.setOnClickListener(this);
		btBack.setBackgroundDrawable(generateAsButtonWithColor(SwingConvert.dpValueOf(35,getContext())));
		btBack.setTextColor(btTextColorStateList);
		btBack.setGravity(Gravity.CENTER);
		btBack.setTypeface(SwingFontManager.DEFAULT_BOLD);
		btBack.setTextSize(12);
		btBack.setShadowLayer(2, 1, 1, Color.parseColor("#000000"));
		btBack.setId(R.id.swinglanguageview_button_back);
		
		//use button
		btUse = new Button(context);
		// The OK label is fixed text, while the back label and the title come from SwingLanguage.
		btUse.setText("OK");
		// OK stays disabled until a row is tapped, even when a language was preselected in the
		// constructor.
		btUse.setEnabled(false);
		btUse.setOnClickListener(this);
		btUse.setBackgroundDrawable(generateAsButtonWithColor(SwingConvert.dpValueOf(35,getContext())));
		btUse.setTextColor(btTextColorStateList);
		btUse.setGravity(Gravity.CENTER);
		btUse.setTypeface(SwingFontManager.DEFAULT_BOLD);
		btUse.setTextSize(12);
		btUse.setShadowLayer(2, 1, 1, Color.parseColor("#000000"));
		btUse.setId(R.id.swinglanguageview_button_use);
		
		//get screen width for set layout params
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		
		//get buttons width and title width
		int buttonsWidth_DP = 70;
		int horizontalMargin_DP = 5;
    	
		int buttonsWidth = SwingConvert.dpValueOf(buttonsWidth_DP,getContext());
		int horizontalMargin = SwingConvert.dpValueOf(horizontalMargin_DP,getContext());
		// The title gets the screen width minus two buttons and four margins. For example, if
		// dpValueOf returns 140 and 10 on a 720 px screen, the title width is 720 - (40 + 280) =
		// 400.
		int toolbarTitleWidth = screenWidth - (horizontalMargin * 4 + buttonsWidth * 2);
		
		//title text view
		TextView tvTitle = new TextView(context);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTypeface(SwingFontManager.DEFAULT_BOLD);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setText(SwingLanguage.getInstance().getTextWithKey("SwingLanguageView_lbTitle",SwingLanguageKeys.App_Language));

		//set layout params for toolbar buttons and title
		LayoutParams buttonLayoutParams = new LayoutParams(SwingConvert.dpValueOf(buttonsWidth_DP,getContext()), SwingConvert.dpValueOf(35,getContext()));
		// The back button is placed at the left and OK at the right, each inset by one margin and
		// vertically centered.
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonLayoutParams.leftMargin = SwingConvert.dpValueOf(horizontalMargin_DP,getContext());
		
		LayoutParams buttonLayoutParams1 = new LayoutParams(SwingConvert.dpValueOf(buttonsWidth_DP,getContext()), SwingConvert.dpValueOf(35,getContext()));
		buttonLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonLayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonLayoutParams1.rightMargin = SwingConvert.dpValueOf(horizontalMargin_DP,getContext());

		// A centered title with this computed width sits between the buttons, and long text is
		// ellipsized at the end.
		LayoutParams titleLayoutParams = new LayoutParams(toolbarTitleWidth, LayoutParams.WRAP_CONTENT);
		titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		rlToolbar.addView(btBack, buttonLayoutParams);
		rlToolbar.addView(btUse, buttonLayoutParams1);
		rlToolbar.addView(tvTitle, titleLayoutParams);
		
		LayoutParams rlToolbarLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rlToolbarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		addView(rlToolbar, rlToolbarLayoutParams);
		
		if (firstLaunch)
		{
			// INVISIBLE, unlike GONE, keeps the buttons' space, so the toolbar keeps the same
			// height.
			btUse.setVisibility(View.INVISIBLE);
			btBack.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Builds a state-dependent background from two vertical gradients. The repeated 0.5 stop makes
	 * a hard colour break at half height.
	 */
	private StateListDrawable generateAsButtonWithColor(final int btHeight)
	{
		//create shape drawable shader
        ShapeDrawable.ShaderFactory sf= new ShapeDrawable.ShaderFactory()
		{
            @Override
            public Shader resize(int width, int height)
            {
                // The gradient always spans 0 to btHeight and ignores the size passed to resize;
                // REPEAT tiles it if the drawable is taller.
                LinearGradient lg = new LinearGradient(0, 0, 0, btHeight, 
                new int[] { Color.parseColor("#838383"), Color.parseColor("#444444"), 
                			Color.parseColor("#303030"), Color.parseColor("#333333"), Color.parseColor("#404040") },
                new float[] { 0, .5f, .5f, .92f, 1 }, Shader.TileMode.REPEAT);
                return lg;
            }
        };
        
        //normal
        PaintDrawable nShape = new PaintDrawable();
        nShape.setShape(new RectShape());
        nShape.setShaderFactory(sf);
        // A nonzero corner radius makes PaintDrawable swap the RectShape set above for a rounded
        // rectangle with a 7 px radius.
        nShape.setCornerRadius(7);
        
        //create shape drawable shader
        ShapeDrawable.ShaderFactory sf2 = new ShapeDrawable.ShaderFactory()
		{
            @Override
            public Shader resize(int width, int height)
            {
                LinearGradient lg = new LinearGradient(0, 0, 0, btHeight, 
                new int[] {  Color.parseColor("#3f3f3f"), Color.parseColor("#212121"),
                			Color.parseColor("#171717"), Color.parseColor("#181818"), Color.parseColor("#404040") },
                new float[] { 0, .5f, .5f, .92f, 1 },
                Shader.TileMode.REPEAT);
                return lg;
            }
             
        };
        
            
        //pressed
        PaintDrawable pShape = new PaintDrawable();
        pShape.setShape(new RectShape());
        pShape.setShaderFactory(sf2);
        pShape.setCornerRadius(7);

        StateListDrawable stldraw=new StateListDrawable();
        // States are matched in the order they were added, so pressed is checked before enabled,
        // and a disabled button reuses the darker pressed gradient.
        stldraw.addState(new int[]{ android.R.attr.state_pressed},
                         pShape);
        stldraw.addState(new int[]{ android.R.attr.state_enabled},
                         nShape);
        stldraw.addState(new int[]{ -android.R.attr.state_enabled},
                         pShape);

        return(stldraw);
	}
	
	/**
	 * Set language list layout
	 */
	private void initListView(Context context)
	{
		ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
		
		//init list view of languages
		ListView lvLanguages = new ListView(context);
		lvLanguages.setAdapter(languageList);
		lvLanguages.setCacheColorHint(Color.WHITE);
		lvLanguages.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvLanguages.setOnItemClickListener(this);
		// The transparent selector suppresses the ListView's own highlight, so the chosen row
		// shows only through languageList.setSelectedPosition.
		lvLanguages.setSelector(transparentDrawable);

		LinearLayout layoutView = new LinearLayout(context);
		layoutView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_box));
		layoutView.setPadding(0, 20, 0, 20);
		layoutView.addView(lvLanguages, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		//set params for listview
		LayoutParams listParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// This positions the box under the toolbar by the id that initTopToolbar assigns to it.
		listParams.addRule(RelativeLayout.BELOW, R.id.swinglanguageview_toolbar_top);
		// These margins are raw pixels.
		listParams.topMargin = 30;
		listParams.leftMargin = 30;
		listParams.rightMargin = 30;
		//add listview into main view
		addView(layoutView, listParams);
	}

	/***********************************************
	 * API
	 */
	
	public void show(boolean animated)
	{
		// Setting hidden to false first means a later animation end does not set the panel to
		// GONE.
		hidden = false;
		setVisibility(View.VISIBLE);

		TranslateAnimation animation = null;
		
		if(animated)
		{
			// The slide starts one parent height below its place and moves to 0 over 300 ms,
			// speeding up as it goes. No animation listener is attached, so showing never calls
			// languagePanelAnimationDidFinish; without animation the panel just becomes visible.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0.0f);
			animation.setDuration(300);
			animation.setInterpolator(new AccelerateInterpolator());
		}
		
		if(animated)
		{
			this.startAnimation(animation);
		}
	}
	
	public void hide(boolean animated)
	{
		// hidden must be true before the animation starts so that onAnimationEnd sets the panel to
		// GONE.
		hidden = true;
		
		hidden = true;
		TranslateAnimation animation = null;
		
		if(animated)
		{
			// The slide runs from its place down one parent height, and the panel stays visible
			// until onAnimationEnd.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1);
			animation.setDuration(300);
			animation.setInterpolator(new AccelerateInterpolator());
			
			animation.setAnimationListener(this);
		}
		
		if(animated)
		{
			this.startAnimation(animation);
		}
		else
		{
			// The non-animated path hides the panel and notifies the listener at once, inside this
			// call.
			setVisibility(View.GONE);
			this.listener.languagePanelAnimationDidFinish();
		}		
	}
	
	public void setListener(SwingLanguageListener listener)
	{
		this.listener = listener;
	}
	
	public boolean isHidden()
	{
		return hidden;
	}
	
	/*****************************************
	 * Eevent
	 */
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.swinglanguageview_button_back)
		{
			// Back closes the panel without reporting any language.
			hide(true);
		}
		else if(v.getId() == R.id.swinglanguageview_button_use)
		{
			// OK only fires while enabled, which requires a prior row tap, so this reports the
			// last tapped item.
			this.listener.languageDidSelect(selectedLanguageItem);
			hide(true);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		//select language when clicked
		languageList.setSelectedPosition(position);
		// The same position both marks the row in the adapter and picks the item, so the stored
		// item and the highlighted row stay in step.
		selectedLanguageItem = languageList.getItem(position);
		
		//also enable use button
		btUse.setEnabled(true);
		
		// On first launch OK is invisible, so the tap itself confirms the choice and hides the
		// panel with animation.
		if(firstLaunch)
		{
			this.listener.languageDidSelect(selectedLanguageItem);
			hide(true);
		}
		
	}

	/**************************************
	 * Event from Animation
	 */

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Only the animation in hide attaches this listener, so the panel becomes GONE only after
		// its slide-out completes.
		if(hidden)
		{
			setVisibility(View.GONE);
		}
		this.listener.languagePanelAnimationDidFinish();
	}
	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
	@Override
	public void onAnimationStart(Animation animation)
	{
	}
	
}
