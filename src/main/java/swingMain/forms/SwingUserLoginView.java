/*
 * Builds a login panel for an Android activity entirely in code: a rounded box with the
 * application name, rows for user name and password, a remember-me checkbox and, if the parameters
 * allow it, a phone/tablet layout chooser, with a connect button below the box. A
 * SwingAppliParameters object supplies the saved values, decides whether the chooser appears and
 * receives the user's choices on submit. Submitting through the button or the keyboard's done
 * action checks that both fields are non-empty, stores the values, saves the parameters and
 * notifies the listener. show and hide slide the panel in from the right and out to the right.
 * onAnimationEnd finishes each slide, either by focusing an empty user-name field or by hiding the
 * view and reporting the animation id to the listener.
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
import android.text.method.PasswordTransformationMethod;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingUserLoginListener;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingUserLoginView
extends LinearLayout
implements View.OnClickListener, Animation.AnimationListener
{
	/**
	 * The text and input widgets are created by initViews, which the constructor calls, so they
	 * are non-null once construction has finished.
	 */
	private	TextView			userNameLabel,
    								userPasswordLabel,
                                            rememberMeLabel;
	/**
	 * The chooser cell, its label and both radio buttons are created only when
	 * shouldDisplayLayoutChooser returns true. Otherwise they stay null, and validateForm checks
	 * the radio buttons for null before reading them.
	 */
	private LinearLayout        choosePreferredLayoutCell;
	private TextView			companyNameCell,
								chooseLayoutLabel;
	private EditText 			userNameInput,
									userPasswordInput;
	private CheckBox 			rememberMeInput;
	/**
	 * Source of the saved login values and destination of the submitted ones; validateForm uses it
	 * without a null check.
	 */
	private SwingAppliParameters appliParameters;
	private RadioButton         forcePhoneLayout,
									forceTabletLayout;
	/**
	 * hidden starts true and is flipped by show and hide; enabled gates onClick through
	 * setEnabled; isAnimating is set and cleared by the animation callbacks.
	 */
	private boolean				isAnimating,
									hidden,
									enabled;
	private TextView			lbConnect;
	private	FrameLayout		    wrapperConnect;
	/**
	 * Must be set before a successful submit or before an animated hide ends, because both paths
	 * call it without a null check.
	 */
	private SwingUserLoginListener listener;
	private Activity context;
	/**
	 * Holds the id passed to an animated hide until onAnimationEnd hands it to the listener and
	 * clears it.
	 */
	private String fw_AnimationID;

	// --------------------------------------------------------------------------------------------
	public SwingUserLoginView(Activity context, SwingAppliParameters appliParameters)
	// --------------------------------------------------------------------------------------------
	{
		super(context);
        
        // Stored before initViews runs at the end of the constructor, because
        // shouldDisplayLayoutChooser and the chooser setup both read it.
        this.appliParameters = appliParameters;

		// The panel stays invisible until show is called.
		setVisibility(View.INVISIBLE);

		// Fixed width of 350dp converted to pixels, with height following the content; these are
		// RelativeLayout params, which a RelativeLayout parent reads.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SwingConvert.dpValueOf(350, getContext()), LayoutParams.WRAP_CONTENT);

		setLayoutParams(layoutParams);
		setOrientation(LinearLayout.VERTICAL);

		this.context = context;
		// The wrapper stacks the image button and the centered label so the label reads as the
		// button's caption.
		wrapperConnect = new FrameLayout(context);
        wrapperConnect.setPadding(0, 0, 0, 0);

		ImageButton imageButton = new ImageButton(context);
		imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// Matches the invisible start, so a hide call made before any show does nothing.
		hidden = true;
		enabled = true;

		// - background
		Drawable pressed = context.getResources().getDrawable(R.drawable.button_pressed).mutate();
		// mutate gives these drawables their own state, so pressing this button does not change
		// other users of the same resources.
		Drawable enabled = context.getResources().getDrawable(R.drawable.button).mutate();

		// Set stateful drawable
		StateListDrawable sld = new StateListDrawable();
		// StateListDrawable uses the first state set that matches. A pressed button is also
		// enabled, so putting the enabled entry first would keep the pressed image from ever
		// showing.
		sld.addState(new int[]{android.R.attr.state_pressed}, pressed);
		sld.addState(new int[]{android.R.attr.state_enabled}, enabled);
		imageButton.setBackgroundDrawable(sld);

		lbConnect = new TextView(context);
		// White bold caption drawn over the button image; its text comes from the language table
		// with a default key.
		lbConnect.setText(SwingLanguage.getInstance().getTextWithKey("SwingUserLoginView_btConnect", SwingLanguageKeys.App_Connect));
		lbConnect.setTypeface(Typeface.DEFAULT_BOLD);
		lbConnect.setTextColor(Color.WHITE);

		FrameLayout.LayoutParams layoutParamsL = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 	LayoutParams.WRAP_CONTENT);
		// Added after the image button, so the label is drawn on top of it, centered.
		layoutParamsL.gravity = Gravity.CENTER;
		wrapperConnect.addView(imageButton);
		wrapperConnect.addView(lbConnect, layoutParamsL);

		// -  make button clickable
		imageButton.setOnClickListener(this);

		// initViews appends the box first and the button wrapper last, so the connect button sits
		// under the form.
		initViews();
	}
	// --------------------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------------------
	public void translateFormWithLanguage()
	// --------------------------------------------------------------------------------------------
	{
		// Re-applies the localized texts for the button and the three row labels and hints after a
		// language change; the application name and the chooser texts are left as they are.
		lbConnect.setText(SwingLanguage.getInstance().getTextWithKey("SwingUserLoginView_btConnect", SwingLanguageKeys.App_lbConnection));
		userNameLabel.setText(SwingLanguage.getInstance().getTextWithKey("SwingUserLoginView_lbUserName", "Nom d'utilisateur"));
		userNameInput.setHint(SwingLanguage.getInstance().getTextWithKey("SwingServerView_tbUserNamePlaceholder", "Nom d'utilisateur"));

		userPasswordLabel.setText(SwingLanguage.getInstance().getTextWithKey("SwingUserLoginView_lbUserPassword", "Mot de passe"));
		userPasswordInput.setHint(SwingLanguage.getInstance().getTextWithKey("SwingServerView_tbUserPasswordPlaceholder", "Mot de passe"));

		rememberMeLabel.setText(SwingLanguage.getInstance().getTextWithKey("SwingUserLoginView_lbRememberMe", "Se souvenir de moi"));
	}
	// --------------------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------------------
	public void initViews()
	// --------------------------------------------------------------------------------------------
	{
		LinearLayout.LayoutParams layoutParamsL;
		// A 5dp margin converted to pixels once and reused for every row.
		int margin = SwingConvert.dpValueOf(5, getContext());

		LinearLayout frameView = new LinearLayout(context);
		frameView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The rounded background surrounds all rows; the connect button is added outside it in the
		// outer layout.
		frameView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_box));
		frameView.setOrientation(LinearLayout.VERTICAL);

		// -
		companyNameCell = new TextView(context);
		// Header cell whose text is set later by fillWithApplicationName.
		companyNameCell.setTextColor(Color.BLACK);
		companyNameCell.setTypeface(Typeface.DEFAULT_BOLD);
		companyNameCell.setGravity(Gravity.CENTER);

		layoutParamsL = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParamsL.gravity = Gravity.CENTER;
		layoutParamsL.topMargin = margin;
		layoutParamsL.bottomMargin = margin;
		frameView.addView(companyNameCell, layoutParamsL);

		// - separator
		View view = new View(context);
		// The separator's height of 1 in LayoutParams is in pixels, not dp, so it stays a hairline
		// on any density.
		view.setBackgroundColor(Color.parseColor("#5E5E5E"));
		frameView.addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 1));

		// - user name
		LinearLayout l_userName = new LinearLayout(context);
		// Horizontal row: a fixed-width label on the left and the input on the right.
		l_userName.setOrientation(LinearLayout.HORIZONTAL);

		userNameLabel = new TextView(context);
		userNameLabel.setText(SwingLanguage.getInstance().getTextWithKey("SwingUserLoginView_lbUserName", "Nom d'utilisateur"));
		userNameLabel.setTextColor(Color.BLACK);
		userNameLabel.setTypeface(Typeface.DEFAULT_BOLD);
		userNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.f);

		userNameInput = new EditText(context);
		// These params are replaced by the ones passed to addView when the input is added to its
		// row.
		userNameInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		userNameInput.setHint(SwingLanguage.getInstance().getTextWithKey("SwingServerView_tbUserNamePlaceholder", "Nom d'utilisateur"));
		userNameInput.setBackgroundColor(Color.TRANSPARENT);
		userNameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.f);
		userNameInput.setHorizontallyScrolling(true);
		userNameInput.setSingleLine(true);
		userNameInput.setEllipsize(TextUtils.TruncateAt.END);
		// IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to its full-screen editing
		// mode, for example in landscape.
		userNameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// OR-ing keeps the bits already in the input type and adds the no-suggestions flag and the
		// filter variation.
		userNameInput.setInputType(userNameInput.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS| InputType.TYPE_TEXT_VARIATION_FILTER);

		//
		LinearLayout.LayoutParams layoutParamsUserNameLabel = new LinearLayout.LayoutParams(SwingConvert.dpValueOf(145, getContext()), LayoutParams.WRAP_CONTENT);
		// The 145dp label width is the same in every row, so the inputs line up in one column.
		layoutParamsUserNameLabel.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		layoutParamsUserNameLabel.leftMargin = margin;
		layoutParamsUserNameLabel.rightMargin = margin;

		LinearLayout.LayoutParams layoutParamsUserNameInput = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsUserNameInput.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		layoutParamsUserNameInput.leftMargin = margin;
		layoutParamsUserNameInput.rightMargin = margin;

		l_userName.addView(userNameLabel, layoutParamsUserNameLabel);
		l_userName.addView(userNameInput, layoutParamsUserNameInput);

		// - Password
		LinearLayout l_userPassword = new LinearLayout(context);
		l_userPassword.setOrientation(LinearLayout.HORIZONTAL);

		userPasswordLabel = new TextView(context);
		userPasswordLabel.setText(SwingLanguage.getInstance().getTextWithKey("SwingUserLoginView_lbUserPassword", "Mot de passe"));
		userPasswordLabel.setTextColor(Color.BLACK);
		userPasswordLabel.setTypeface(Typeface.DEFAULT_BOLD);
		userPasswordLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.f);

		userPasswordInput = new EditText(context);
		userPasswordInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		userPasswordInput.setHint(SwingLanguage.getInstance().getTextWithKey("SwingServerView_tbUserPasswordPlaceholder", "Mot de passe"));
		userPasswordInput.setBackgroundColor(Color.TRANSPARENT);
		userPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.f);
		userPasswordInput.setHorizontallyScrolling(true);
		userPasswordInput.setSingleLine(true);
		userPasswordInput.setEllipsize(TextUtils.TruncateAt.END);
		// Masks the typed characters; the text read by validateForm is still the real password.
		userPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		userPasswordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		userPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent)
			{
				// When the keyboard reports the done action on the password field, the keyboard is
				// hidden and the form is submitted directly. This path does not consult the
				// enabled flag or a running animation the way onClick does.
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindowToken(), 0);
					validateForm();
				}
				// Returning false lets the system's default handling of the action run as well.
				return false;
			}
		});

		//
		LinearLayout.LayoutParams layoutParamsUserPasswordLabel = new LinearLayout.LayoutParams(SwingConvert.dpValueOf(145, getContext()), LayoutParams.WRAP_CONTENT);
		layoutParamsUserPasswordLabel.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		layoutParamsUserPasswordLabel.leftMargin = margin;
		layoutParamsUserPasswordLabel.rightMargin = margin;

		LinearLayout.LayoutParams layoutParamsUserPasswordInput = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsUserPasswordInput.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		layoutParamsUserPasswordInput.leftMargin = margin;
		layoutParamsUserPasswordInput.rightMargin = margin;

		l_userPassword.addView(userPasswordLabel, layoutParamsUserPasswordLabel);
		l_userPassword.addView(userPasswordInput, layoutParamsUserPasswordInput);

		// - remember me
		RelativeLayout l_rememberMe = new RelativeLayout(context);
		// A RelativeLayout lets the label sit at the left edge and the checkbox at the right edge
		// of the same row.
		l_rememberMe.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		rememberMeLabel = new TextView(context);
		rememberMeLabel.setText(SwingLanguage.getInstance().getTextWithKey("SwingUserLoginView_lbRememberMe", "Se souvenir de moi"));
		rememberMeLabel.setTextColor(Color.BLACK);
		rememberMeLabel.setTypeface(Typeface.DEFAULT_BOLD);
		rememberMeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.f);

		rememberMeInput = new CheckBox(context);

		//
		RelativeLayout.LayoutParams layoutParamsRememberMeLabel = new RelativeLayout.LayoutParams(SwingConvert.dpValueOf(145, getContext()), LayoutParams.WRAP_CONTENT);
		layoutParamsRememberMeLabel.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParamsRememberMeLabel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParamsRememberMeLabel.leftMargin = margin;
		layoutParamsRememberMeLabel.rightMargin = margin;

		RelativeLayout.LayoutParams layoutParamsRememberMeInput = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsRememberMeInput.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParamsRememberMeInput.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParamsRememberMeInput.leftMargin = margin;
		layoutParamsRememberMeInput.rightMargin = margin;

		l_rememberMe.addView(rememberMeLabel, layoutParamsRememberMeLabel);
		l_rememberMe.addView(rememberMeInput, layoutParamsRememberMeInput);
		
		// - choose layout
		RadioGroup radioGroup = null;
		// Decided once, while the views are built; later changes to the parameters neither add nor
		// remove the chooser.
		boolean shouldDisplayLayout = shouldDisplayLayoutChooser();
		if(shouldDisplayLayout)
		{ 
			chooseLayoutLabel = new TextView(context);
			chooseLayoutLabel.setText(SwingLanguage.getInstance().getTextWithKey("SwingUserLoginView_lbChooseLayout", "Mise en page"));
			chooseLayoutLabel.setTextColor(Color.BLACK);
			chooseLayoutLabel.setTypeface(Typeface.DEFAULT_BOLD);
			chooseLayoutLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.f);
			
			choosePreferredLayoutCell = new LinearLayout(context);
			choosePreferredLayoutCell.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			choosePreferredLayoutCell.setOrientation(LinearLayout.HORIZONTAL);
			
			radioGroup = new RadioGroup(context);		
			
			forcePhoneLayout =  new RadioButton(context);
			forcePhoneLayout.setText(SwingLanguage.getInstance().getTextWithKey("SwingUserLoginView_lbLayoutPhone", "Smartphone"));
			forcePhoneLayout.setTextColor(Color.BLACK);
			forcePhoneLayout.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.f);
			// Giving each button a distinct id lets the RadioGroup tell them apart when it keeps a
			// single button checked.
			forcePhoneLayout.setId(42001);
			forcePhoneLayout.setChecked(true);
			
			forceTabletLayout =  new RadioButton(context);
			forceTabletLayout.setText(SwingLanguage.getInstance().getTextWithKey("SwingUserLoginView_lbLayoutTablet", "Tablette"));
			forceTabletLayout.setTextColor(Color.BLACK);
			forceTabletLayout.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.f);
			forceTabletLayout.setId(42002);
			
			// A stored tablet preference defaults to "0" when the parameter is absent.
			boolean forceTablet = SwingConvert.stringToBoolean(appliParameters.getParamWithCode("Main.ForceTablet", "0"));
			
			int category = SwingDeviceInfo.getScreenCategory(context);
			// For screen categories 3 and 4 the two buttons sit side by side; every other category
			// stacks them.
			if(category == 4 || category == 3)
				radioGroup.setOrientation(RadioGroup.HORIZONTAL);
			else
				radioGroup.setOrientation(RadioGroup.VERTICAL);
			
			radioGroup.addView(forcePhoneLayout);
			radioGroup.addView(forceTabletLayout);
			// clearCheck undoes the earlier check on the phone button, so only the branch below
			// decides the selection. A diagonal of 10 checks tablet; a diagonal of 5 with
			// Main.ForceTablet at "0" checks phone.
			radioGroup.clearCheck();
			
			// -
			if(SwingDeviceInfo.getScreenDiagonalInch(context) > 7 || forceTablet == true)
			  forceTabletLayout.setChecked(true);
			else
			  forcePhoneLayout.setChecked(true);
		}

		if(shouldDisplayLayout)
		{
			// The chooser label uses the same 145dp width as the other row labels so the columns
			// line up.
			LinearLayout.LayoutParams layoutParamsChooseLayoutLabel = new LinearLayout.LayoutParams(SwingConvert.dpValueOf(145, getContext()), LayoutParams.WRAP_CONTENT);
			layoutParamsChooseLayoutLabel.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			layoutParamsChooseLayoutLabel.leftMargin = margin;
			layoutParamsChooseLayoutLabel.rightMargin = margin;

			LinearLayout.LayoutParams layoutParamsChooseLayoutInput = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParamsChooseLayoutInput.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			layoutParamsChooseLayoutInput.leftMargin = margin;
			layoutParamsChooseLayoutInput.rightMargin = margin;

			choosePreferredLayoutCell.addView(chooseLayoutLabel, layoutParamsChooseLayoutLabel);
			choosePreferredLayoutCell.addView(radioGroup, layoutParamsChooseLayoutInput);
		}

		// -
		View viewSeparator1 = new View(context);
		viewSeparator1.setBackgroundColor(Color.parseColor("#5E5E5E"));
		
		View viewSeparator2 = new View(context);
		viewSeparator2.setBackgroundColor(Color.parseColor("#5E5E5E"));
		
		//
		frameView.addView(l_userName);
		// Rows are stacked in a fixed order: user name, password and remember me, each pair
		// divided by a 1-pixel separator.
		frameView.addView(viewSeparator1, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		frameView.addView(l_userPassword);
		frameView.addView(viewSeparator2, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		frameView.addView(l_rememberMe);
		
		if(shouldDisplayLayout)
		{
			// - separator
			View viewSeparator3 = new View(context);
			// The third separator is added only together with the chooser, so no trailing line
			// appears without it.
			viewSeparator3.setBackgroundColor(Color.parseColor("#5E5E5E"));
			frameView.addView(viewSeparator3, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 1));
			frameView.addView(choosePreferredLayoutCell);
		}
		
		this.addView(frameView);

		// -
		LinearLayout.LayoutParams paramsWrapper = new LinearLayout.LayoutParams(SwingConvert.dpValueOf(150, getContext()), SwingConvert.dpValueOf(30, getContext()));
		// The connect button is 150 by 30dp, aligned to the right and placed 10dp below the box.
		paramsWrapper.gravity = Gravity.RIGHT;
		paramsWrapper.topMargin = SwingConvert.dpValueOf(10, getContext());

		addView(wrapperConnect, paramsWrapper);
	}
	// --------------------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------------------
	public void show(boolean animation)
	// --------------------------------------------------------------------------------------------
	{
		// Set before any animation starts, so onAnimationEnd sees the shown state and focuses the
		// form rather than hiding it.
		hidden = false;

		TranslateAnimation anim = null;

		if(animation == true)
		{
			// Starts one own width to the right and ends at the resting position, with no vertical
			// movement, over 300 ms at constant speed.
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

			anim.setDuration(300);
			anim.setInterpolator(new LinearInterpolator());
			// With this view as the listener, onAnimationEnd runs after the slide-in. Without
			// animation that callback never runs, so the keyboard is not raised.
			anim.setAnimationListener(this);
		}

		// Made visible before the animation starts so the slide is drawn.
		setVisibility(View.VISIBLE);

		if(animation)
			startAnimation(anim);
	}
	// --------------------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------------------
	public void hide(boolean animation,
					 String fw_AnimationID)
	// --------------------------------------------------------------------------------------------
	{
		// Only a shown panel reacts; repeated hide calls return without animating or notifying the
		// listener.
		if(hidden == false)
		{
			hidden = true;

			TranslateAnimation anim = null;

			if(animation)
			{
				// Moves by one parent width to the right. Because fill-after is off, the offset is
				// dropped at the end, and onAnimationEnd sets the view to GONE.
				anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

				anim.setDuration(300);
				anim.setInterpolator(new LinearInterpolator());
				anim.setFillAfter(false);
				anim.setAnimationListener(this);
				// The id is kept only for animated hides, since only they reach onAnimationEnd.
				this.fw_AnimationID = fw_AnimationID;
			}

			if(animation)
				startAnimation(anim);
			else
				setVisibility(View.GONE);
		}
	}
	// --------------------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------------------
	public boolean isHidden()
	// --------------------------------------------------------------------------------------------
	{
		// Reflects the last show or hide call, not whether a slide has finished.
		return hidden;
	}
	// --------------------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------------------
	public void setListener(SwingUserLoginListener listener)
	// --------------------------------------------------------------------------------------------
	{
		this.listener = listener;
	}
	// --------------------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------------------
	public void setAppliParameters(SwingAppliParameters appliParameters)
	// --------------------------------------------------------------------------------------------
	{
		// Replaces the object used for later reads and writes; the chooser decision made during
		// construction is not revisited.
		this.appliParameters = appliParameters;
	}
	// --------------------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------------------
	public void fillWithApplicationName(String package_)
	// --------------------------------------------------------------------------------------------
	{
		// Puts the given text in the header, then restores the saved form values if parameters are
		// present.
		companyNameCell.setText(package_);
		
		if(appliParameters != null)
		{
			// Remember-me counts as on only when the stored value is exactly "1"; a missing value
			// or any other value means off.
			boolean remember = "1".equals(appliParameters.getParamWithCode("Main.LoginRememberMe"));
		
			rememberMeInput.setChecked(remember);
			userNameInput.setText(appliParameters.getParamWithCode("Main.UserName"));
			// The saved password is restored only with remember-me on; otherwise the field is
			// cleared. For example, with Main.LoginRememberMe at "0" the user name comes back but
			// the password field is empty.
			userPasswordInput.setText(remember == true ? appliParameters.getParamWithCode("Main.UserPassword") : "");
		}
	}
	// --------------------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v)
	// --------------------------------------------------------------------------------------------
	{
		// Taps are ignored while setEnabled(false) is in effect.
		if(enabled)
		{
			// Taps are ignored during a slide; onAnimationEnd clears the animation, so
			// getAnimation returns null again afterwards.
			if(getAnimation() != null && getAnimation().hasEnded() == false)
				return;

			validateForm();
		}
	}
	// --------------------------------------------------------------------------------------------

	private void validateForm()
	{
		// Reads the raw field contents; nothing is trimmed, so a name made only of spaces counts
		// as non-empty.
		String userName = userNameInput.getText().toString();
		String userPassword = userPasswordInput.getText().toString();
		boolean rememberMe = rememberMeInput.isChecked();
		
		// The user name is checked first, so when both fields are empty only the missing-name
		// message is shown.
		if(userName.length() > 0)
		{
			if(userPassword.length() > 0)
			{
				appliParameters.setParamWithCode("Main.UserName", userName);
				// With remember-me off, an empty password is stored in its place before the save
				// below.
				appliParameters.setParamWithCode("Main.UserPassword", rememberMe ? userPassword : "");
				appliParameters.setParamWithCode("Main.LoginRememberMe", rememberMe ? "1" : "0");
				
				// Layout parameters are written only when the chooser exists and one of its
				// buttons is checked; otherwise the stored values stay as they were.
				if(forcePhoneLayout != null && forcePhoneLayout.isChecked())
				{
					appliParameters.setParamWithCode("Main.ForceSmartPhone", "1");
					appliParameters.setParamWithCode("Main.ForceTablet", "0");
				}
				else if(forceTabletLayout != null && forceTabletLayout.isChecked())
				{
					appliParameters.setParamWithCode("Main.ForceSmartPhone", "0");
					appliParameters.setParamWithCode("Main.ForceTablet", "1");
				}
				
				// - save to disk (the password is only written when it is to be remembered)
				appliParameters.updateFile();
				// After the save, the entered password is put back into the parameters object, so
				// it holds the password in memory whether or not it was written out.
				appliParameters.setParamWithCode("Main.UserPassword", userPassword);

				// Hides the keyboard before control passes to the listener.
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(), 0);

				// Must run with a listener set, or the call throws a NullPointerException after
				// the parameters were already saved.
				listener.userLoginDidFinish();
			}
			else
				SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgUserPasswordMissing",
																SwingLanguageKeys.App_mgUserPasswordMissing), context);
		}
		else
			SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgUserNameMissing", SwingLanguageKeys.App_ErrorLogin), context);
	}

	// --------------------------------------------------------------------------------------------
	public void disableForm()
	// --------------------------------------------------------------------------------------------
	{
		// Covers the checkbox and both text fields only; the radio buttons and the connect button
		// are unaffected, and the button is gated separately by setEnabled.
		rememberMeInput.setEnabled(false);
		userNameInput.setEnabled(false);
		userPasswordInput.setEnabled(false);

		rememberMeInput.setFocusable(false);
		userNameInput.setFocusable(false);
		userPasswordInput.setFocusable(false);

		userNameInput.setFocusableInTouchMode(false);
		userPasswordInput.setFocusableInTouchMode(false);

		rememberMeInput.setClickable(false);
		userNameInput.setClickable(false);
		userPasswordInput.setClickable(false);
	}
	// --------------------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------------------
	public void enableForm()
	// --------------------------------------------------------------------------------------------
	{
		// Mirrors disableForm exactly, restoring the enabled, focusable and clickable states of
		// the same three controls.
		rememberMeInput.setEnabled(true);
		userNameInput.setEnabled(true);
		userPasswordInput.setEnabled(true);

		rememberMeInput.setFocusable(true);
		userNameInput.setFocusable(true);
		userPasswordInput.setFocusable(true);

		userNameInput.setFocusableInTouchMode(true);
		userPasswordInput.setFocusableInTouchMode(true);

		rememberMeInput.setClickable(true);
		userNameInput.setClickable(true);
		userPasswordInput.setClickable(true);
	}
	// --------------------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------------------
	@Override
	public void setEnabled(boolean enabled)
	// --------------------------------------------------------------------------------------------
	{
		// Only records the flag read by onClick; super is not called, so the view and its children
		// keep their own enabled state.
		this.enabled = enabled;
	}
	// --------------------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------------------
	@Override
	public void onAnimationEnd(Animation animation)
	// --------------------------------------------------------------------------------------------
	{
		// Clearing the animation makes getAnimation return null, which lets onClick accept taps
		// again.
		clearAnimation();

		isAnimating = false;
		
		// After a slide-in, an empty user name gets focus and the keyboard is forced open so
		// typing can start at once.
		if(hidden == false && (userNameInput.getText() == null || userNameInput.getText().toString().length() == 0))
		{
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			userNameInput.requestFocus();
		}

		// After an animated hide, the listener receives the stored id, or an empty string if none
		// was set, then the id is cleared and the view becomes GONE.
		if(hidden == true)
		{
			listener.endAnimation(fw_AnimationID == null ? "" : fw_AnimationID);
			fw_AnimationID = null;
			setVisibility(View.GONE);
		}
	}
	// --------------------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------------------
	@Override
	public void onAnimationRepeat(Animation animation)
	// --------------------------------------------------------------------------------------------
	{
	}
	// --------------------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------------------
	@Override
	public void onAnimationStart(Animation animation)
	// --------------------------------------------------------------------------------------------
	{
		// Marks a slide as running; onAnimationEnd resets it.
		isAnimating = true;
	}
	// --------------------------------------------------------------------------------------------
	
	private boolean shouldDisplayLayoutChooser()
	{
			// With no parameters the chooser is never shown.
			if(appliParameters != null)
			{
				// When the parameter is absent the default "1" is converted; the chooser appears
				// only when the stored value converts to false.
				String paramValue = appliParameters.getParamWithCode("Main.LayoutWasChosenByUser", "1");
				
				return !SwingConvert.stringToBoolean(paramValue);
			}
		
		return false;
	}
}
