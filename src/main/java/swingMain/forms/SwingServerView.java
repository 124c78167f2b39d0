/*
 * A floating form with a company code field, an optional server address field and a validate
 * button, which writes the entered values into shared application parameters and notifies a
 * listener. The constructor builds the button, and initViews then stacks the two input rows above
 * it. Callers hand in the parameters and listener through the setters, load values with fill, and
 * slide the panel in and out with show and hide. The same instance listens to both animations:
 * onAnimationEnd uses the hidden flag to tell which one finished, then either reports the hide to
 * the listener or focuses the first empty field. validateForm dereferences both appliParameters
 * and listener, so both must be set before the user can submit.
 */
package swingMain.forms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingServerListener;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * The view is its own click listener and animation listener, so one instance handles button taps
 * and the end of both the show and the hide slide.
 */
public class SwingServerView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {

	private Activity context;
	/**
	 * Starts true in the constructor and is cleared by show. hide acts only while it is false, and
	 * onAnimationEnd reads it to learn whether a hide or a show just finished.
	 */
	private boolean hidden;
	/**
	 * Written only by the setEnabled override and read only by onClick, so it gates button taps
	 * but not the keyboard Done action.
	 */
	private boolean enabled;
	/**
	 * True from onAnimationStart to onAnimationEnd, so button taps during a 300 ms slide are
	 * ignored.
	 */
	private boolean isAnimating;
	/**
	 * Set only by an animated hide. It is passed to the listener when that hide ends and then
	 * cleared, and an empty string is sent if it is null.
	 */
	private String fw_AnimationID;
	
	private EditText serverAddressInput;
	private TextView serverAddressLabel;
	private EditText companyCodeInput;
	private TextView companyCodeLabel;
	private FrameLayout wrapperValidate;
	private ImageButton btValidate;
	private TextView lbValidate;
	private SwingAppliParameters appliParameters;
	private SwingServerListener listener;

	public SwingServerView(Activity p_context) {
		super(p_context);

		//size of the view
		setVisibility(View.INVISIBLE);
		// The width is fixed at 350 dp, converted through SwingConvert, while the height follows
		// the content.
		setLayoutParams(new RelativeLayout.LayoutParams(SwingConvert.dpValueOf(350, getContext()), LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
		
		context = p_context;
		
		//button validate
		wrapperValidate = new FrameLayout(p_context);
		btValidate=new ImageButton(p_context);
		btValidate.setScaleType(ImageView.ScaleType.FIT_CENTER);
		hidden = true;
		enabled = true;
		// mutate() gives this button its own drawable state, so other views that load the same
		// resource are not changed by it.
		Drawable pressed = p_context.getResources().getDrawable(R.drawable.button_pressed).mutate();
		Drawable enabled = p_context.getResources().getDrawable(R.drawable.button).mutate();
		// A StateListDrawable uses the first entry that matches. The pressed entry must come
		// first: a pressed button is also enabled, so the reverse order would never show the
		// pressed image.
		StateListDrawable sd = new StateListDrawable();
		sd.addState(new int[]{android.R.attr.state_pressed}, pressed);
		sd.addState(new int[]{android.R.attr.state_enabled}, enabled);
		btValidate.setBackgroundDrawable(sd);
		lbValidate=new TextView(p_context);
		lbValidate.setText(SwingLanguage.getInstance().getTextWithKey("SwingServerView_btValidate", SwingLanguageKeys.App_OK));
		lbValidate.setTypeface(Typeface.DEFAULT_BOLD);
		lbValidate.setTextColor(Color.WHITE);
		//label
		FrameLayout.LayoutParams layoutParams_submit = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams_submit.gravity = Gravity.CENTER;
		// The button goes in first and the label second, so the centered label is drawn on top of
		// the button image.
		wrapperValidate.addView(btValidate);
		wrapperValidate.addView(lbValidate,layoutParams_submit);
		btValidate.setOnClickListener(this);
		// initViews adds wrapperValidate at the end, so it must run after the button wrapper above
		// is built.
		initViews();
	
	}

	/**
	 * Populate the view, called just after the initalization of 
	 * the layout
	 */
	private void initViews() {

		
		//box with company code and server address labels and inputs
		int dp5=SwingConvert.dpValueOf(5, getContext());
		int dp10=SwingConvert.dpValueOf(10, getContext());
		int dp100=SwingConvert.dpValueOf(100, getContext());
		LinearLayout formView=new LinearLayout(context);
		formView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		formView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_box));
		formView.setOrientation(LinearLayout.VERTICAL);
		
		//box1 = company code
		LinearLayout boxAddress=new LinearLayout(context);
		boxAddress.setOrientation(LinearLayout.HORIZONTAL);
		companyCodeLabel=new TextView(context);
		companyCodeLabel.setText(SwingLanguage.getInstance().getTextWithKey("SwingServerView_lbCompanyCode", "Code société"));
		companyCodeLabel.setTextColor(Color.BLACK);
		companyCodeLabel.setTypeface(Typeface.DEFAULT_BOLD);
		companyCodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		companyCodeLabel.setEllipsize(TextUtils.TruncateAt.END);
		companyCodeInput=new EditText(context);
		companyCodeInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		companyCodeInput.setHint(SwingLanguage.getInstance().getTextWithKey("SwingServerView_tbCompanyCodePlaceholder", "Code société"));
		companyCodeInput.setBackgroundColor(Color.TRANSPARENT);
		companyCodeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		companyCodeInput.setHorizontallyScrolling(true);
		companyCodeInput.setSingleLine(true);
		// validateForm upper-cases the stored value anyway, so this flag only affects what the
		// keyboard offers while typing.
		companyCodeInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		// Keeps the keyboard from switching to a full-screen extract editor, so the form stays
		// visible while the user types.
		companyCodeInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		companyCodeInput.setEllipsize(TextUtils.TruncateAt.END);
		companyCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    // Only the Done action submits. This path calls validateForm directly, skipping
			    // the enabled and isAnimating checks that onClick applies. Returning false lets
			    // the default editor handling run as well.
			    if (actionId == EditorInfo.IME_ACTION_DONE) {
		    		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		    		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		    		validateForm();
			    }
				return false;
			}
		});
		// Each label has a fixed width of 100 dp, so the inputs in both rows start at the same x.
		// Longer label text is cut off with an ellipsis.
		LinearLayout.LayoutParams lbAddress_layout=new LinearLayout.LayoutParams(dp100, LayoutParams.WRAP_CONTENT);
		lbAddress_layout.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
		lbAddress_layout.leftMargin=dp5;
		lbAddress_layout.rightMargin=dp5;
		LinearLayout.LayoutParams tfAddress_layout=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tfAddress_layout.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
		tfAddress_layout.leftMargin=dp5;
		tfAddress_layout.rightMargin=dp5;
		boxAddress.addView(companyCodeLabel,lbAddress_layout);
		boxAddress.addView(companyCodeInput,tfAddress_layout);
		//box2 = server address
		LinearLayout boxCode=new LinearLayout(context);
		boxCode.setOrientation(LinearLayout.HORIZONTAL);
		serverAddressLabel=new TextView(context);
		serverAddressLabel.setText(SwingLanguage.getInstance().getTextWithKey("SwingServerView_lbServerAddress", "Adresse sync."));
		serverAddressLabel.setTextColor(Color.BLACK);
		serverAddressLabel.setTypeface(Typeface.DEFAULT_BOLD);
		serverAddressLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		serverAddressLabel.setEllipsize(TextUtils.TruncateAt.END);
		serverAddressInput=new EditText(context);
		serverAddressInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		serverAddressInput.setHint(SwingLanguage.getInstance().getTextWithKey("SwingServerView_tbServerAddressPlaceholder", "http://exemple/Sync.asmx"));
		serverAddressInput.setBackgroundColor(Color.TRANSPARENT);
		serverAddressInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		serverAddressInput.setHorizontallyScrolling(true);
		serverAddressInput.setSingleLine(true);
		serverAddressInput.setSingleLine();
		serverAddressInput.setEllipsize(TextUtils.TruncateAt.END);
		serverAddressInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		LinearLayout.LayoutParams lbCode_layout=new LinearLayout.LayoutParams(dp100, LayoutParams.WRAP_CONTENT);
		lbCode_layout.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
		lbCode_layout.leftMargin=dp5;
		lbCode_layout.rightMargin=dp5;
		LinearLayout.LayoutParams tfCode_layout=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tfCode_layout.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
		tfCode_layout.leftMargin=dp5;
		tfCode_layout.rightMargin=dp5;
		boxCode.addView(serverAddressLabel,lbCode_layout);
		boxCode.addView(serverAddressInput,tfCode_layout);
		View separator=new View(context);
		separator.setBackgroundColor(Color.parseColor("#5E5E5E"));
		formView.addView(boxAddress);
		// The separator is 1 raw pixel high, not 1 dp.
		formView.addView(separator, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,1));
		formView.addView(boxCode);
		addView(formView);

		//validate button
		LinearLayout.LayoutParams bt_layout=new LinearLayout.LayoutParams(SwingConvert.dpValueOf(150, getContext()),SwingConvert.dpValueOf(30, getContext()));
		bt_layout.gravity=Gravity.RIGHT;
		bt_layout.topMargin=dp10;
		addView(wrapperValidate,bt_layout);
	}
	
	/**
	 * GONE also removes the server address row's space, so the box shrinks to one row. If
	 * appliParameters is not set yet, both inputs keep their current text. The stored sync URL is
	 * shown in lower case.
	 */
	public void fill(boolean p_fillServerAddress) {
		if(p_fillServerAddress){
			serverAddressLabel.setVisibility(View.VISIBLE);
			serverAddressInput.setVisibility(View.VISIBLE);
		}
		else{
			serverAddressLabel.setVisibility(View.GONE);
			serverAddressInput.setVisibility(View.GONE);
		}

		if(appliParameters!=null){
			companyCodeInput.setText(appliParameters.getParamWithCode("Main.CompanyCode"));
			serverAddressInput.setText(appliParameters.getParamWithCode("Synchro.SyncUrl").toLowerCase());
		}
	}

	/**
	 * Called when submitting the form
	 */
	private void validateForm(){

		//grab form values
		String companyCode=companyCodeInput.getText().toString();
		String companyAddress=serverAddressInput.getText().toString();


		//check if form entries are valid
		if(companyCode == null || companyCode.length() <=0 ){
			SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingServerView_mgPasswordRequired", "Veuillez renseigner le code société"), context, false);
		}
		else{

			//filling app parameters with validated fields and save to file
			appliParameters.setParamWithCode("Main.CompanyCode",companyCode.toUpperCase());
			appliParameters.setParamWithCode("Synchro.SyncUrl", companyAddress.toUpperCase());
			appliParameters.setParamWithCode("Main.LayoutWasChosenByUser", "0");
			// All three values are set first and then written in one updateFile call. Only after
			// that is the listener told that the form is finished.
			appliParameters.updateFile();

			//notify listeners
			listener.serverViewDidFinish();
		}
	}
	
	/**
	 * update the form to match user language
	 */
	public void translateFormWithLanguage(){
		lbValidate.setText(SwingLanguage.getInstance().getTextWithKey("SwingServerView_btValidate", SwingLanguageKeys.App_OK));
		companyCodeLabel.setText(SwingLanguage.getInstance().getTextWithKey("SwingServerView_lbCompanyCode", "Code société"));
		serverAddressLabel.setText(SwingLanguage.getInstance().getTextWithKey("SwingServerView_lbServerAddress", "Adresse sync."));
		serverAddressInput.setHint(SwingLanguage.getInstance().getTextWithKey("SwingServerView_tbServerAddressPlaceholder", "http://exemple/Sync.asmx"));
		companyCodeInput.setHint(SwingLanguage.getInstance().getTextWithKey("SwingServerView_tbCompanyCodePlaceholder", "Code société"));
	}

	/**
	 * hide the form server view, a simple animation can go with the hidden state
	 * @param p_animated animate the view if set to true
	 */
	public void hide(boolean p_animated, String p_animationId){
		// When the view is already hidden, hide does nothing, so a second call neither restarts
		// the slide nor overwrites the stored animation ID.
		if(hidden==false){
			hidden = true;
			
			//hide the keyboard the hidden form so no more responder
			InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
			
			//Animating
			TranslateAnimation animation = null;
			if(p_animated){
				// Slides from the current position to one full parent width to the right. Because
				// fillAfter is false the view would snap back, which is why onAnimationEnd sets it
				// to GONE.
				animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0, 
				TranslateAnimation.RELATIVE_TO_PARENT, 1,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0);
				animation.setDuration(300);
				animation.setInterpolator(new LinearInterpolator());
				animation.setFillAfter(false);
				animation.setAnimationListener(this);
				// Only an animated hide records an ID, and only the animation end reports to the
				// listener. A hide without animation never calls endAnimation.
				fw_AnimationID=p_animationId;
			}
			
			//launching animation and setting final state
			if(p_animated){
				startAnimation(animation);
			}
			else{
				setVisibility(View.GONE);	
			}
		}
	}
	
	/**
	 * show the form server view, a simple animation can go with the hidden state
	 * @param p_animated yes if the view is animated
	 */
	public void show(boolean p_animated) {

		// Unlike hide, show has no guard, so calling it while already shown replays the slide.
		hidden=false;

		//animation 
		TranslateAnimation animation = null;
		if(p_animated){
			// Starts 800 pixels to the right, an absolute distance, while hide moves by a fraction
			// of the parent width.
			animation = new TranslateAnimation(800, 0, 0,0);
			animation.setDuration(300);
			animation.setInterpolator(new LinearInterpolator());			
			animation.setAnimationListener(this);
		}

		//launching animation and setting final state
		setVisibility(View.VISIBLE);				
		// The view is made visible before the animation starts so that it is drawn during the
		// slide.
		if (p_animated) {

			startAnimation(animation);
		}
	}

	public void setAppliParameters(SwingAppliParameters appliParameters){
		this.appliParameters = appliParameters;
	}

	public void setListener(SwingServerListener listener){
		this.listener = listener;
	}
	
	public boolean isHidden(){
		return hidden;
	}
	
	/**
	 * This does not touch the enabled field, so onClick stays armed. The button is still blocked
	 * because it is no longer clickable.
	 */
	public void disableForm(){
		btValidate.setEnabled(false);
		companyCodeInput.setEnabled(false);
		serverAddressInput.setEnabled(false);
		btValidate.setFocusable(false);
		companyCodeInput.setFocusable(false);
		serverAddressInput.setFocusable(false);
		btValidate.setClickable(false);
		companyCodeInput.setClickable(false);
		serverAddressInput.setClickable(false);
	}
	
	public void enableForm(){
		btValidate.setEnabled(true);
		companyCodeInput.setEnabled(true);
		serverAddressInput.setEnabled(true);
		btValidate.setFocusable(true);
		companyCodeInput.setFocusable(true);
		serverAddressInput.setFocusable(true);
		// setFocusable(false) in disableForm also clears focusable-in-touch-mode, so it has to be
		// restored here for touch focus to work again.
		btValidate.setFocusableInTouchMode(true);
		companyCodeInput.setFocusableInTouchMode(true);
		serverAddressInput.setFocusableInTouchMode(true);
		btValidate.setClickable(true);
		companyCodeInput.setClickable(true);
		serverAddressInput.setClickable(true);
	}

	@Override
	public void onClick(View v) {
		// A tap submits only when the view is enabled and no show or hide slide is running.
		if(enabled && !isAnimating)validateForm();
	}
	
	@Override
	public void setEnabled(boolean enabled){
		// This override only stores the flag read by onClick. The enabled state of the child
		// inputs is changed through disableForm and enableForm instead.
		this.enabled = enabled;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		isAnimating = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		isAnimating = false;
		// The listener receives the stored ID before the view is set to GONE, and the field is
		// cleared so a later hide starts fresh.
		if(hidden){
			listener.endAnimation(fw_AnimationID==null?"":fw_AnimationID);
			fw_AnimationID=null;
			setVisibility(View.GONE);
		}		
		// After a show, focus goes to the first visible empty field, with the company code checked
		// first. For example, after fill(false) only the company code is considered, and if it
		// already has text no keyboard opens.
		if(!hidden){
			if(companyCodeInput.getVisibility()==View.VISIBLE&&
				(companyCodeInput.getText().toString()==null||companyCodeInput.getText().toString().length()==0)){
				InputMethodManager inputMethodManager = (InputMethodManager)  context.getSystemService(Context.INPUT_METHOD_SERVICE);  
				// SHOW_FORCED opens the soft keyboard even though the field has not been touched
				// yet.
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY); 
				companyCodeInput.requestFocus();
			}
			else if(serverAddressInput.getVisibility()==View.VISIBLE&&
				(serverAddressInput.getText().toString()==null||serverAddressInput.getText().toString().length()==0)){
				InputMethodManager inputMethodManager = (InputMethodManager)  context.getSystemService(Context.INPUT_METHOD_SERVICE);  
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);  
				serverAddressInput.requestFocus();
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
}
