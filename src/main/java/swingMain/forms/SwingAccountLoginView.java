/*
 * Builds a login form view in code: an e-mail field and a password field in a rounded box, a
 * connect image button with a centred label, and an optional create account text button. Pressing
 * connect, or the done action on the password field, runs validateForm, which checks that both
 * fields are non-empty, disables the form and starts LoginAsyncTask. That task runs
 * loginAccountWithEmail off the UI thread, which sends an escaped XML request through
 * SwingSynchroProxy and, on success, saves the returned identifier and the credentials in the
 * application parameters. The enabled and isAnimating flags together gate every onClick call, and
 * show and hide slide the view horizontally, reporting the end of an animated hide to the
 * listener, which must be set first.
 */
package swingMain.forms;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import swingMain.classes.SwingAccountLoginListener;
import swingMain.classes.SwingAppliParameters;

import oblaVex.swingDataType.SwingError;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingSynchro.swingSyncTools.SwingSynchroProxy;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingAccountLoginView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener
{
	/**
	 * onClick uses this id to route the connect button to validateForm, so it must differ from
	 * ID_BT_CREATE_ACCOUNT.
	 */
	private static final int ID_BT_VALIDATE = 0x300;			// Numéro du bouton Valider
	private static final int ID_BT_CREATE_ACCOUNT = 0x301;

	/**
	 * Set to true in the constructor; validateForm clears it through setEnabled while a login is
	 * pending, and onClick ignores every click while it is false.
	 */
	private boolean enabled 	= false;
	/**
	 * Tracks the requested state rather than what is on screen: hide sets it before its animation
	 * starts, so onAnimationEnd can tell a hide from a show.
	 */
	private boolean hidden 		= true;
	private Button btCreateAccount;				// Bouton "Créer un compte"
	private ImageButton btConnect;
	private FrameLayout wrapperConnect;				// Composant où est défini le bouton Valider
	private TextView lbConnect;
	private SwingAccountLoginListener listener;
	/**
	 * True from onAnimationStart to onAnimationEnd of either slide; clicks are dropped meanwhile.
	 */
	private boolean isAnimating;
	
	private SwingAppliParameters appliParameters;
	
	private Activity activity;
	
	private TextView lbEmail;
	private TextView lbPassword;
	
	/**
	 * Caller's token from an animated hide, handed back to listener.endAnimation when that slide
	 * ends and then cleared; an empty string is sent if none was given.
	 */
	private String fw_AnimationID;
	
	private EditText tbEmail;
	private EditText tbPassword; 

	/**
	 * The view starts GONE with hidden true, so the first show call is what makes it visible.
	 */
	public SwingAccountLoginView(Activity argActivity, SwingAppliParameters argParam)
	{
		super(argActivity);

		this.activity = argActivity;

		this.setVisibility(GONE);

		this.setOrientation(LinearLayout.VERTICAL);

		try
		{	
			this.appliParameters = argParam;
			
		    // Bouton "Se connecter"
			wrapperConnect = new FrameLayout(activity);
			
			btConnect = new ImageButton(activity);
			btConnect.setScaleType(ImageView.ScaleType.FIT_XY);
			
			hidden = true;
			enabled = true;
			
			// mutate gives each drawable its own state, so the state list below does not share
			// changes with other users of the same resource.
			Drawable sourceNormal = activity.getResources().getDrawable(R.drawable.button_pressed).mutate();
			Drawable sourceTouch = activity.getResources().getDrawable(R.drawable.button).mutate();

			// A StateListDrawable uses the first entry whose states match, so the pressed entry
			// must stay ahead of the enabled one or it would never be chosen.
			StateListDrawable src = new StateListDrawable();
			src.addState(new int[] { android.R.attr.state_pressed }, sourceNormal);
			src.addState(new int[] { android.R.attr.state_enabled }, sourceTouch);

			btConnect.setBackgroundDrawable(src);

			// An ImageButton shows no text, so the label is a separate TextView laid over it in
			// the FrameLayout and centred by paramFrameLayout.
			lbConnect = new TextView(activity);
			lbConnect.setText(SwingLanguage.getInstance().getTextWithKey("SwingAccountLoginView_btConnect", "Se connecter"));
			lbConnect.setTypeface(Typeface.DEFAULT_BOLD);
			lbConnect.setTextColor(Color.WHITE);
			
			FrameLayout.LayoutParams paramFrameLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			paramFrameLayout.gravity = Gravity.CENTER;
			
			wrapperConnect.addView(btConnect);
			wrapperConnect.addView(lbConnect, paramFrameLayout);			
									        
			btConnect.setOnClickListener(this);
		    btConnect.setId(ID_BT_VALIDATE);
		    
		    // Boutton "Créer un compte"
		    ColorStateList colorStateList = new ColorStateList(
		            new int[][]{
		            		new int[]{android.R.attr.state_pressed},
		                    new int[]{android.R.attr.state_enabled},
		            },
		            new int[] {
		            		Color.parseColor("#A577A4"),
		            		Color.parseColor("#9A6799")
		            }
		    );

			// Drawn as a borderless text link: background removed, text right-aligned, colour
			// taken from colorStateList, which picks its pressed colour ahead of its enabled one.
			btCreateAccount = new Button(activity);
			btCreateAccount.setBackgroundDrawable(null);
			btCreateAccount.setBackgroundColor(Color.TRANSPARENT);
			btCreateAccount.setGravity(Gravity.RIGHT);
			btCreateAccount.setTextColor(colorStateList);
			btCreateAccount.setTypeface(Typeface.DEFAULT_BOLD);
			btCreateAccount.setText(SwingLanguage.getInstance().getTextWithKey("SwingAccountCreationView_btCreateAccount", "Créer un nouveau compte"));
			btCreateAccount.setOnClickListener(this);
			btCreateAccount.setId(ID_BT_CREATE_ACCOUNT);
			btCreateAccount.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
			
			// Runs only when every resource above loaded; a Resources.NotFoundException skips it,
			// leaving the form fields and child views unset.
			initViews(activity);	
		}
		catch(Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reapplies the texts set in the constructor and initViews with the same keys and second
	 * arguments, so after a language change the view reads as a fresh one would; it needs
	 * initViews to have run, since it dereferences the fields created there.
	 */
	public void translateFormWithLanguage()
	{
		this.btCreateAccount.setText(SwingLanguage.getInstance().getTextWithKey("SwingAccountCreationView_btCreateAccount", "Créer un nouveau compte"));
		
		this.lbConnect.setText(SwingLanguage.getInstance().getTextWithKey("SwingAccountLoginView_btConnect", "Se connecter"));
		
		this.tbEmail.setHint(SwingLanguage.getInstance().getTextWithKey("SwingAccountLoginView_tbEmailPlaceholder", "E-mail"));
		this.lbEmail.setText(SwingLanguage.getInstance().getTextWithKey("SwingAccountLoginView_lbEmail", "E-mail"));
		
		this.lbPassword.setText(SwingLanguage.getInstance().getTextWithKey("SwingAccountLoginView_lbPassword", "Mot de passe"));
		this.tbPassword.setHint(SwingLanguage.getInstance().getTextWithKey("SwingAccountLoginView_tbPasswordPlaceholder", "Mot de passe"));
	}
	
	/**
	 * Lays out the form inside this vertical view: a rounded box holding the e-mail row, a
	 * separator line and the password row, then the connect wrapper and, only when the
	 * BUTTON_CREATE_ACCOUNT_VISIBLE parameter is true, the create account button, both
	 * right-aligned with a 10 dp top margin.
	 */
	@SuppressWarnings("deprecation")
	private void initViews(Context argContext)
	{
		SwingMobileApplication app = ((SwingMobileApplication)argContext.getApplicationContext());
		
		boolean accountCreationEnabledOnMobile = SwingMobileApplication.getBoolParameter("BUTTON_CREATE_ACCOUNT_VISIBLE");
		
		// Conteneur role=user_connect_and_register_box
    	LinearLayout mainBox = new LinearLayout(argContext);
    	mainBox.setLayoutParams(new LinearLayout.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT,
    			ViewGroup.LayoutParams.WRAP_CONTENT));
    	
    	mainBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_box));
    	mainBox.setOrientation(VERTICAL);
    	
    	// Field Email
    	LinearLayout formFieldEmail = new LinearLayout(argContext);
    	formFieldEmail.setOrientation(HORIZONTAL);
    	     	
    	this.lbEmail = new TextView(argContext);
    	this.lbEmail.setText(SwingLanguage.getInstance().getTextWithKey("SwingAccountLoginView_lbEmail", "E-mail"));
    	this.lbEmail.setTextColor(Color.BLACK);
    	this.lbEmail.setTypeface(Typeface.DEFAULT_BOLD);
    	this.lbEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

    	this.tbEmail = new EditText(argContext);
    	this.tbEmail.setLayoutParams(new LinearLayout.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT,
    			ViewGroup.LayoutParams.MATCH_PARENT));
    	this.tbEmail.setHint(SwingLanguage.getInstance().getTextWithKey("SwingAccountLoginView_tbEmailPlaceholder", "E-mail"));
    	this.tbEmail.setBackgroundColor(Color.TRANSPARENT);    
    	this.tbEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
    	this.tbEmail.setHorizontallyScrolling(true);
    	this.tbEmail.setSingleLine(true);
    	// The e-mail input type gives a keyboard suited to addresses, and IME_FLAG_NO_EXTRACT_UI
    	// keeps the full-screen extract editor from covering the form in landscape.
    	this.tbEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    	this.tbEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

    	// Each label gets a fixed 100 dp width so the e-mail and password fields start at the same
    	// offset; the field's own MATCH_PARENT params are replaced by epe when it is added with
    	// it.
    	LayoutParams ep = new LinearLayout.LayoutParams(SwingConvert.dpValueOf(100, getContext()), LinearLayout.LayoutParams.WRAP_CONTENT);
    	ep.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    	ep.leftMargin = SwingConvert.dpValueOf(5, getContext());
    	ep.rightMargin = SwingConvert.dpValueOf(5, getContext());

    	LayoutParams epe = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	epe.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    	epe.leftMargin = SwingConvert.dpValueOf(5, getContext());
    	epe.rightMargin = SwingConvert.dpValueOf(5, getContext());
      	
    	formFieldEmail.addView(this.lbEmail, ep);
    	formFieldEmail.addView(this.tbEmail, epe);    	
    	
    	// Field Password
    	LinearLayout formFieldPassword = new LinearLayout(argContext);
    	formFieldPassword.setOrientation(HORIZONTAL);
    	
    	this.lbPassword = new TextView(argContext);
    	this.lbPassword.setText(SwingLanguage.getInstance().getTextWithKey("SwingAccountLoginView_lbPassword", "Mot de passe"));
    	this.lbPassword.setTextColor(Color.BLACK);
    	this.lbPassword.setTypeface(Typeface.DEFAULT_BOLD);
    	this.lbPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);

    	this.tbPassword = new EditText(argContext);
    	this.tbPassword.setLayoutParams(new LinearLayout.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT,
    			ViewGroup.LayoutParams.MATCH_PARENT));
    	this.tbPassword.setHint(SwingLanguage.getInstance().getTextWithKey("SwingAccountLoginView_tbPasswordPlaceholder", "Mot de passe"));
    	this.tbPassword.setBackgroundColor(Color.TRANSPARENT);
    	this.tbPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
    	this.tbPassword.setHorizontallyScrolling(true);
    	this.tbPassword.setSingleLine(true);
    	this.tbPassword.setSingleLine();
    	// The transformation method only masks the display, so getText still returns the typed
    	// password.
    	this.tbPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
    	this.tbPassword.setEllipsize(TextUtils.TruncateAt.END);
    	this.tbPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    	// The done action hides the keyboard and submits the form as the connect button does, but
    	// without passing through onClick's enabled and isAnimating checks.
    	this.tbPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager systemService = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					systemService.hideSoftInputFromWindow(getWindowToken(), 0);
					
					validateForm();
					
				}
				// Returning false leaves the action unconsumed, so the default handling of done
				// still runs after validation starts.
				return false;
			}
		});

    	LayoutParams epp = new LinearLayout.LayoutParams(SwingConvert.dpValueOf(100, getContext()), LinearLayout.LayoutParams.WRAP_CONTENT);
    	epp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    	epp.leftMargin = SwingConvert.dpValueOf(5, getContext());
    	epp.rightMargin = SwingConvert.dpValueOf(5, getContext());

    	LayoutParams eppe = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	eppe.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    	eppe.leftMargin = SwingConvert.dpValueOf(5, getContext());
    	eppe.rightMargin = SwingConvert.dpValueOf(5, getContext());
      	
    	formFieldPassword.addView(this.lbPassword, epp);
    	formFieldPassword.addView(this.tbPassword, eppe); 

    	// Line center
    	View line = new View(argContext);
    	line.setBackgroundColor(Color.parseColor("#5E5E5E"));
    	
    	mainBox.addView(formFieldEmail);
    	// The separator is 1 pixel high, not 1 dp, because layout params take raw pixels.
    	mainBox.addView(line, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 1));
    	mainBox.addView(formFieldPassword);
    	
    	//Add mainBox
    	this.addView(mainBox);

    	// Button connect
    	LayoutParams cep = new LayoutParams(SwingConvert.dpValueOf(150, getContext()), SwingConvert.dpValueOf(30, getContext()));
    	cep.gravity = Gravity.RIGHT;
    	cep.topMargin = SwingConvert.dpValueOf(10, getContext());
    	
    	this.addView(wrapperConnect, cep);
    	
    	if(accountCreationEnabledOnMobile)
    	{
    		// Button create account
    		LayoutParams eps = new LayoutParams(SwingConvert.dpValueOf(300, getContext()), LayoutParams.WRAP_CONTENT);
    		eps.gravity = Gravity.RIGHT;
    		eps.topMargin = SwingConvert.dpValueOf(10, getContext());
    		this.addView(this.btCreateAccount, eps);     		
    	}    	
	}
	
	/**
	 * Prefills both fields from the Main.AccountEmail and Main.AccountPassword parameters, which
	 * loginAccountWithEmail writes after a successful login; nothing happens when no parameters
	 * were given.
	 */
	public void fill()
	{
		if(this.appliParameters != null)
		{
	    	this.tbEmail.setText(this.appliParameters.getParamWithCode("Main.AccountEmail"));
	    	this.tbPassword.setText(this.appliParameters.getParamWithCode("Main.AccountPassword"));			
		}
	}
	
	/**
	 * Runs on the UI thread. The form is disabled before the checks so a second press cannot start
	 * a second login; each empty-field branch shows its message and re-enables at once, while the
	 * non-empty case leaves re-enabling to LoginAsyncTask. Only emptiness is checked, so an e-mail
	 * of a single space passes.
	 */
	private void validateForm()
	{
		String emailValue = this.tbEmail.getText().toString();								
		String passwordValue = this.tbPassword.getText().toString();

		this.setEnabled(false);

		if(emailValue.length() > 0)
		{
			if(passwordValue.length() > 0)
			{
				new LoginAsyncTask().execute(new String[]{emailValue,passwordValue});										
			}
			else
			{
				SwingMessageBox.showInfoMessage(getResources().getString(R.string.swingmobile_app_name), SwingLanguage.getInstance().getTextWithKey("SwingAccountLoginView_mgPasswordRequired", "Veuillez renseigner votre mot de passe"), getContext());
				this.setEnabled(true);
			}
		}
		else
		{
			SwingMessageBox.showInfoMessage(getResources().getString(R.string.swingmobile_app_name), SwingLanguage.getInstance().getTextWithKey("SwingAccountLoginView_mgEmailRequired", "Veuillez renseigner votre adresse e-mail"), getContext());
			this.setEnabled(true);
		}
	}
	
	/**
	 * Runs loginAccountWithEmail on a background thread and reports back on the UI thread: on
	 * false the form is re-enabled for another try, on true it stays disabled and the listener's
	 * accountLoginDidFinish is called.
	 */
	private class LoginAsyncTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... argParams) 
		{
			// Anything but exactly an e-mail and a password counts as a failed login.
			if(argParams == null || argParams.length != 2)
			{
				return false;
			}
			
			String emailValue = argParams[0];
			String passwordValue = argParams[1];
			
			return loginAccountWithEmail(emailValue, passwordValue);
		}
		
		@Override
		protected void onPostExecute(Boolean argResult) 
		{			
			// A null result is treated like false, so the form is re-enabled rather than left
			// disabled.
			if(argResult == null || !argResult)
			{
				setEnabled(true);
			}
			else
			{
				// listener is dereferenced without a check, so setListener must have been called
				// before a login can succeed.
				listener.accountLoginDidFinish();
			}
		}		
	}

	// Escapes a value placed inside a double-quoted XML attribute
	private static String escapeXmlAttribute(String argValue)
	{
		// Replaces & first so the ampersands of entities added afterwards are not escaped again;
		// e.g. a"&b becomes a"&amp;b and then a&quot;&amp;b.
		if(argValue == null)
		{
			return null;
		}
		return argValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * Called only from the background thread of LoginAsyncTask, so every message goes through
	 * showInfoMessageOnUiThread. Returns true only when the server answers with a result not
	 * starting with error:; a missing Synchro.SyncUrl parameter returns false without any message.
	 */
	private boolean loginAccountWithEmail(final String argEmail, final String argPassword)
	{
		String url = this.appliParameters.getParamWithCode("Synchro.SyncUrl");
		if(url != null)
		{
			// Any network status other than NoConnection lets the request go ahead.
			boolean isConnexionAvailable = (SwingDeviceInfo.getNetworkStatus(getContext(), SwingDeviceInfo.SwingNewtworkStatusInfoMessageType.NoMessage) != SwingDeviceInfo.SwingNetworkStatus.NoConnection);
			if(isConnexionAvailable)
			{
				// Contacter le service web
				SwingSynchroProxy service = new SwingSynchroProxy(url, getContext());

            	// The root is marked userAccountMode accountLogin, with e-mail and password under
            	// sw_data_representant and the stored Main.UserName under sw_sys_user; every
            	// attribute value passes through escapeXmlAttribute.
            	StringBuffer xml = new StringBuffer();
            	xml.append("<" +"?xml version=\"1.0\" encoding=\"utf-8\"?" +">");
				xml.append("<root userAccountMode=\"accountLogin\">");
				xml.append("<sw_data_representant>");
				xml.append("<param " + "code=\"email\"" + " " + "value=\"" + escapeXmlAttribute(argEmail) + "\" />");
				xml.append("<param " + "code=\"password\"" + " " + "value=\"" + escapeXmlAttribute(argPassword) + "\" />");
				xml.append("</sw_data_representant>");
				xml.append("<sw_sys_user>");
				xml.append("<param " + "code=\"userName\"" + " " + "value=\"" + escapeXmlAttribute(this.appliParameters.getParamWithCode("Main.UserName")) + "\" />");
				xml.append("</sw_sys_user>");
				xml.append("</root>");

				// The finished document is escaped as a whole before being handed over as a
				// string, & first so the < and > entities stay single-escaped; e.g. an e-mail a&b
				// is written as a&amp;b inside the document and sent as a&amp;amp;b.
				StringBuffer partlyEscapedXml = new StringBuffer(xml.toString().replace("&", "&amp;").replace("<", "&lt;"));
				StringBuffer escapedXml = new StringBuffer(partlyEscapedXml.toString().replace(">", "&gt;"));

				SwingError error = new SwingError();

				String result = service.manageUserAccount(this.appliParameters.getParamWithCode("Main.CompanyCode"), "YOUR_ACCOUNT_SERVICE_KEY", escapedXml.toString(), error);
				// Only a non-null result with no error set in the SwingError is treated as a
				// server answer; anything else gets the connection failure message.
				if(result != null && error.getError()==null)
				{
					if(!result.startsWith("error:"))
					{
						// On success the returned string is stored as Main.Representant_ID
						// together with the credentials, and updateFile is called after all three
						// are set.
						this.appliParameters.setParamWithCode("Main.Representant_ID", result);
						this.appliParameters.setParamWithCode("Main.AccountEmail", argEmail);
						this.appliParameters.setParamWithCode("Main.AccountPassword", argPassword);
						this.appliParameters.updateFile();
						return true;
					}
					else
					{
						// Error answers have the form error:code; e.g. error:PasswordIncorrect
						// splits into error and PasswordIncorrect and shows the login-failed
						// message, while a bare error: gives one part because split drops trailing
						// empty strings, so messageCode is empty and the generic failure message
						// is shown.
						String[] errorSplit = result.split(":");
						String messageCode = ((errorSplit.length > 1) ? errorSplit[1] : "");
						
						if("AccountNotExist".equals(messageCode) || "PasswordIncorrect".equals(messageCode))
						{
							showInfoMessageOnUiThread(SwingLanguage.getInstance().getTextWithKey("SwingAccountLoginView_mgLoginFailed", "Les informations fournies concernant l'utilisateur ne sont pas valides."));
							return false;
						}
						
						showInfoMessageOnUiThread(SwingLanguage.getInstance().getTextWithKey("SwingAccountLoginView_mgErrorLoginUser", "Echec de la connexion."));
						return false;
					}
				}
				else
				{
					showInfoMessageOnUiThread(SwingLanguage.getInstance().getTextWithKey("SwingAccountLoginView_mgErrorWebservice", "Connection to Swing server failed. Please check your Internet connection."));
					return false;
				}
			}
			else
			{
				// With no connection the method falls through to the final return false.
				showInfoMessageOnUiThread(SwingLanguage.getInstance().getTextWithKey("SwingAccountLoginView_mgNoConnection", "Impossible de contacter le serveur Swing. Veuillez vérifier votre connexion Internet."));
			}
		}
		
		return false;
	}

	/**
	 * Message boxes must be shown on the UI thread, and this helper is called from the background
	 * login task.
	 */
	private void showInfoMessageOnUiThread(final String argMessage)
	{
		this.activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				SwingMessageBox.showInfoMessage(getResources().getString(R.string.swingmobile_app_name), argMessage, getContext());
			}
		});		
	}
	
	/**
	 * Does nothing when already hidden. The soft keyboard is closed in both modes; the animated
	 * path slides the view right by one parent width over 300 ms and leaves it to onAnimationEnd
	 * to set GONE and call listener.endAnimation with AnimationID, while the immediate path only
	 * sets GONE and never calls the listener.
	 */
	public void hide(boolean animated, String AnimationID)
	{
		if(!hidden)
		{
			hidden = true;
			TranslateAnimation translate = null;

			InputMethodManager systemService = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			systemService.hideSoftInputFromWindow(this.getWindowToken(), 0);
			
	    	if(animated)
	    	{
		    	translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT, 1.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
		    	translate.setDuration(300);
		    	translate.setInterpolator(new LinearInterpolator());
		    	// The end transform is not kept; onAnimationEnd sets the view GONE instead.
		    	translate.setFillAfter(false);
		    	translate.setAnimationListener(this);
		    	fw_AnimationID = AnimationID;	    		
	    	}

	    	if(animated)
	    	{
	    		startAnimation(translate);	    		
	    	}
	    	else
	    	{
	    		this.setVisibility(GONE);	    		
	    	}
	    }
	}
	
	/**
	 * Has no already-shown check, so a second call restarts the slide. The animated path starts
	 * 800 pixels to the right and moves into place over 300 ms; visibility is set before
	 * startAnimation so the animation is drawn. Only the animated path reaches onAnimationEnd,
	 * which focuses the first empty field.
	 */
	public void show(boolean animated)
	{
	    	hidden = false;
	    	TranslateAnimation translate = null;

	    	if(animated)
	    	{
		    	translate = new TranslateAnimation(800,0,0,0);
		    	translate.setDuration(300);
		    	translate.setInterpolator(new LinearInterpolator());
		    	translate.setAnimationListener(this);	    		
	    	}

	    	this.setVisibility(VISIBLE);
	    	
	    	if(animated)
	    	{
	    		this.startAnimation(translate);
	    	}
	    }
	
	public boolean isHidden()
	{
		return hidden;
	}
	
	public void setListener(SwingAccountLoginListener argListener)
	{
		this.listener = argListener;
	}

	/**
	 * Gates input through the enabled flag and by removing or restoring the connect button's click
	 * listener; super.setEnabled is not called, so isEnabled and the child views' states are not
	 * changed by this method.
	 */
	@Override
	public void setEnabled(boolean argEnabled)
	{
		if(argEnabled)
		{
			this.btConnect.setOnClickListener(this);
		}
		else
		{
			this.btConnect.setOnClickListener(null);			
		}
		this.enabled = argEnabled;
	}
	
	/**
	 * Both buttons share this handler and are told apart by the ids set in the constructor.
	 */
	@Override
	public void onClick(View v) 
	{		
		if(!this.enabled || this.isAnimating)
		{
			return;
		}
		
		switch (v.getId()) 
		{
			case SwingAccountLoginView.ID_BT_VALIDATE:
				this.validateForm();
				break;

			case SwingAccountLoginView.ID_BT_CREATE_ACCOUNT:
				listener.btCreateAccountDidClick();
				break;

			default:
				break;
		}
	}

	@Override
	public void onAnimationStart(Animation animation) 
	{
		this.isAnimating = true;
	}

	/**
	 * Shared by the show and hide slides, which the hidden flag tells apart.
	 */
	@Override
	public void onAnimationEnd(Animation animation) 
	{
		this.isAnimating = false;

		if(this.hidden)
		{
			this.listener.endAnimation((fw_AnimationID==null)?"":fw_AnimationID);
			this.fw_AnimationID = null;
			this.setVisibility(GONE);
		}
		
		// After a show, the soft keyboard is forced open and focus goes to the e-mail field if it
		// is empty, otherwise to the password field if that one is empty; with both filled nothing
		// is focused.
		if(!hidden)
        {
             if(tbEmail.getVisibility() == View.VISIBLE && 
                 (tbEmail.getText().toString() == null ||
                  tbEmail.getText().toString().length() == 0))
             {
                 InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                 imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                 tbEmail.requestFocus();
                  
             }
             else if(tbPassword.getVisibility() == View.VISIBLE &&
            		 (tbPassword.getText().toString() == null ||
                      tbPassword.getText().toString().length()==0))
             {
            	 InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                 imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                 tbPassword.requestFocus(); 
             }
        }
	}

	@Override
	public void onAnimationRepeat(Animation animation) 
	{
		
	}

}
