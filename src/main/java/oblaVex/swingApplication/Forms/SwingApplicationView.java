/*
 * Builds a full-screen Android panel that lists the stored applications and lets the user pick one
 * as the startup application, add one from a company code and a device format, or open a
 * bottom-right panel of per-application actions behind the gear button. The field currentSelection
 * is the shared state: the row adapter reads it to highlight a row, and every button, dialog and
 * background task acts on the application at that index. The constructor loads the list, builds
 * the toolbars and the list, and leaves the view hidden, so show must be called to display it. A
 * listener must be set before hide runs, because hiding and the end of the hide animation both
 * report to it. Dialog builders store their radio group and edit text in fields that the dialogs'
 * OK handlers read back.
 */
package oblaVex.swingApplication.Forms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import swingMain.classes.SwingActivity;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingApplication.SwingApplicationList;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDrive;
import oblaVex.swingUtils.swingFonts.SwingFontManager;
import oblaVex.swingUtils.swingUIComponents.SwingUiComponent;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Acts as the single click listener for every button it creates, routing by view id, as the list's
 * item listener, and as the listener of its own hide animation.
 */
public class SwingApplicationView extends RelativeLayout implements
									 View.OnClickListener,
									 AdapterView.OnItemClickListener,
									 Animation.AnimationListener{
	 
	 private ListView appliList;
	 private SwingListAppliAdapter adapter;
	 private Button btUse;
	 private ImageButton btAction;
	 private SwingApplicationList applicationList;
	 /**
	  * Index into applicationList of the highlighted row; -1 when there is none. The adapter
	  * compares each row position to it, and every action reads it to find its target application.
	  */
	 private int currentSelection;
	 /**
	  * Time in milliseconds of the previous tap in the non-auto-login branch of onItemClick, used
	  * to detect a second tap on the same row within 300 ms.
	  */
	 private long lastTouch;
	 /**
	  * Receives cancel, select and animation-finished events. hide and onAnimationEnd call it
	  * without a null check, so it has to be set before the view is hidden.
	  */
	 private SwingApplicationListener listener;
	 /**
	  * Mirrors the intended visibility; it is set before any animation starts, so isHidden answers
	  * at once rather than after the slide.
	  */
	 private boolean hidden;
	 /**
	  * Built once by initActionSheet; added as a child when the gear is tapped and removed again
	  * when its close animation ends.
	  */
	 private LinearLayout actionSheet;
	 private TextView asLabel;
	 /**
	  * Points at the radio group of the dialog most recently built by createDeviceFormatDialog;
	  * the OK handlers of both dialogs read its checked id.
	  */
	 private RadioGroup rg_radiobutton_dialog;
	 /**
	  * Points at the company-code field of the add dialog; it is only replaced when
	  * createDeviceFormatDialog is given a non-zero edit text id.
	  */
	 private EditText et_radiobutton_dialog;
	 /**
	  * True for debuggable builds; it gates both the dump button and dumpDatabase itself.
	  */
	 private boolean debugMode;
	 private final boolean isSwingService;
	 private final boolean isWeavy;


	 public static final String EXTERNAL_SD_CARD = "externalSdCard";
	 public static final String SD_CARD = "sdCard";
	 /**
	  * The constructor's context cast to SwingActivity, so the view can only be created from such
	  * an activity; it is the context for the device-format dialogs and their radio buttons.
	  */
	 private SwingActivity swingActivity;
	 
	 /**
	  * Reads the SOLUTION parameter to choose styling, loads the stored applications, selects row
	  * 0 when any exist, and builds the whole layout while staying GONE until show is called.
	  */
	 public SwingApplicationView(Context context){
		 super(context);
		 SwingMobileApplication app = (SwingMobileApplication) context.getApplicationContext();
		 String solution = SwingMobileApplication.getParameter("SOLUTION").toString();
		 // Both flags need an exact string match, so any other solution value leaves both false
		 // and the default styling applies.
		 isSwingService = solution.equals("SWS4");
		 isWeavy = solution.equals("WEAVY");
		 this.swingActivity = (SwingActivity)context;
		 if (isWeavy)
			 SwingFontManager.setDefaultFont(context, "OpenSans-Regular", "OpenSans-SemiBold");
		 this.setDrawingCacheEnabled(false);
		 this.applicationList = new SwingApplicationList(context);
		 // With an empty list the selection starts at -1, which the action handlers treat as no
		 // application.
		 if (this.applicationList.count()>0)
			 currentSelection	=	0;
		 else
			 currentSelection = -1;
		 this.hidden = true;
		 this.setFocusable(true);
		 setVisibility(View.GONE);
		 
		 // FLAG_DEBUGGABLE is one bit of the flags mask; a non-zero AND means the build is
		 // debuggable.
		 debugMode = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		 // Layout building comes last because the toolbars and the list read isWeavy and the
		 // loaded list set above.
		 this.viewDidLoad();	 
	 }
	 
	 private void viewDidLoad(){
		 // The panel fills its parent so the slide animations in show and hide move it by a full
		 // parent height.
		 RelativeLayout.LayoutParams parent 		= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		 this.setLayoutParams(parent);
		 
		 // Both toolbars must carry their ids before the list is laid out, since the list's ABOVE
		 // and BELOW rules name those ids.
		 this.initBackgroundImageView();
		 this.initTopToolbar();
		 this.initBottomToolbar();
		 this.initListView();
	 }

	 private void initBackgroundImageView(){
		 //set black background colour
		 this.setBackgroundColor(Color.BLACK);
	 }
	 
	 @SuppressWarnings("deprecation")
	 private void initTopToolbar(){
		 RelativeLayout toolbarTop				  = new RelativeLayout(this.getContext());
		 RelativeLayout.LayoutParams parentFrame  = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		 toolbarTop.setLayoutParams(parentFrame);
		 
		 toolbarTop.setBackgroundColor((SwingConvert.stringToUIColor("ACACAC")).intValue());
		 int margin												= SwingConvert.dpValueOf(10,this.getContext());
		 toolbarTop.setPadding(0, margin, 0 ,margin);
		 toolbarTop.setId(R.id.swingapplicationview_toolbartop);
		 
		 // Android uses the first state set that matches, so a pressed button turns grey even
		 // while enabled, a disabled one is grey, and only an enabled, unpressed one is white.
		 ColorStateList colorStates = new ColorStateList(
	                new int[][]{
	                        new int[]{android.R.attr.state_pressed},
	                        new int[]{-android.R.attr.state_enabled},
	                        new int[]{android.R.attr.state_enabled}
	                },
	                new int[] { 			
	                		Color.parseColor("#808080"), 
	                		Color.parseColor("#808080"),  //disabled state
	                    	Color.WHITE                   //enabled state
	                }
	            );
		 
		 //set left button -> Annuler/Cancel
		 Button btBack											 = new Button(this.getContext());
		 // The second argument is the fallback key passed with the string key, so the label always
		 // comes from SwingLanguage.
		 btBack.setText(SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_btBack", SwingLanguageKeys.App_Cancel) );
		 btBack.setOnClickListener(this);
		 btBack.setBackgroundColor(0);   //transparent
		 btBack.setTextColor(colorStates);
		 btBack.setGravity(Gravity.CENTER);
		 btBack.setTextSize(SwingConvert.spFontSize(12.0f));
		 btBack.setTypeface(SwingFontManager.DEFAULT_BOLD);
		 btBack.setId(R.id.swingapplicationview_backbtn);
		 
		 //set right button -> Utiliser / Use
		 this.btUse												= new Button(this.getContext());
		 this.btUse.setText(SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_btUse", SwingLanguageKeys.App_Use));
		 this.btUse.setOnClickListener(this);
		 this.btUse.setBackgroundColor(0);   //transparent
		 this.btUse.setTextColor(colorStates);
		 this.btUse.setGravity(Gravity.CENTER);
		 this.btUse.setTextSize(SwingConvert.spFontSize(12.0f));
		 this.btUse.setTypeface(SwingFontManager.DEFAULT_REGULAR);
		 this.btUse.setId(R.id.swingapplicationview_usebtn);
		 
		 
		 // getDefaultDisplay().getWidth() is deprecated, hence the suppression on the method; the
		 // width is in pixels.
		 int screenWidth = ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		 int btWidth	= SwingConvert.dpValueOf(70, this.getContext());
		 int labelMargin = SwingConvert.dpValueOf(5, this.getContext());
		 // Room left for the title after two button widths and four margins; for example, a 1080
		 // px screen with btWidth 210 and labelMargin 15 gives 1080 - 60 - 420 = 600.
		 int labelWidth	= screenWidth - (labelMargin * 4) - (btWidth * 2);
		 
		 //set middle label with title -> Applications
		 TextView lbTitle										 = new TextView(this.getContext());
		 lbTitle.setTextColor(Color.WHITE);
		 lbTitle.setTypeface(SwingFontManager.DEFAULT_REGULAR);
		 lbTitle.setTextSize(SwingConvert.spFontSize(18.0f));
		 lbTitle.setEllipsize(TextUtils.TruncateAt.END);
		 lbTitle.setGravity(Gravity.CENTER);
		 lbTitle.setText(SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgApplications", SwingLanguageKeys.App_Applications));
		 
		 
		 RelativeLayout.LayoutParams leftBar					= new RelativeLayout.LayoutParams(btWidth, SwingConvert.dpValueOf(40,this.getContext()));
		 leftBar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		 leftBar.addRule(RelativeLayout.CENTER_VERTICAL);
		 leftBar.leftMargin				 						= labelMargin;
		 // This width replaces the btWidth given to the constructor, so the Cancel button box is
		 // 95 dp wide.
		 leftBar.width											= SwingConvert.dpValueOf(95, this.getContext());
		 

		 RelativeLayout.LayoutParams rightBar					= new RelativeLayout.LayoutParams(btWidth, SwingConvert.dpValueOf(40,this.getContext()));
		 rightBar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		 rightBar.addRule(RelativeLayout.CENTER_VERTICAL);
		 rightBar.rightMargin									= labelMargin;
		 // As on the left, the Use button box ends up 95 dp wide.
		 rightBar.width											= SwingConvert.dpValueOf(95, this.getContext());
		 
		 // The title is centered in the bar and ellipsized at the end when the translated text is
		 // wider than labelWidth.
		 RelativeLayout.LayoutParams centerBar					= new RelativeLayout.LayoutParams(labelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 centerBar.addRule(RelativeLayout.CENTER_IN_PARENT);
		 
		 toolbarTop.addView(btBack,leftBar);
		 toolbarTop.addView(btUse,rightBar);
		 toolbarTop.addView(lbTitle,centerBar);
		 
		 // These params replace the ones set on toolbarTop earlier when it is added, and pin the
		 // bar to the top of this view.
		 parentFrame = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 parentFrame.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 
		 // For swingV4 this background replaces the grey set at the start of the method.
		 if (SwingMobileApplication.swingV4){
			 toolbarTop.setBackgroundColor(SwingConvert.stringToUIColor(isWeavy ? "#2F3B46" : "#2F4050").intValue());
		 }
		 
		 this.addView(toolbarTop,parentFrame);
	 }
	 
	 @SuppressWarnings({"deprecation" })
	 private void initBottomToolbar(){
		 // Holds the add button on the left and the gear on the right; its id anchors the list's
		 // ABOVE rule.
		 RelativeLayout toolbarBottom							= new RelativeLayout(this.getContext());
		 RelativeLayout.LayoutParams parentFrame				= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 toolbarBottom.setLayoutParams(parentFrame);
		 
		 toolbarBottom.setBackgroundColor(Color.DKGRAY);
		 // The padding is in raw pixels, not dp.
		 toolbarBottom.setPadding(0, 2, 0, 2);
		 toolbarBottom.setId(R.id.swingapplicationview_toolbarbtm);
		 
		 //ADD BUTTON
		 int height = SwingConvert.dpValueOf(48, this.getContext());
		 //INIT ADD BTN
		 ImageButton btnAdd										= new ImageButton(this.getContext());
		 btnAdd.setOnClickListener(this);

		 // With isWeavy the icon is rescaled to a 48 dp square by getResourceDrawable; otherwise
		 // the resource drawable is used as it is.
		 if (isWeavy) {
		 	 btnAdd.setImageDrawable(getResourceDrawable(R.drawable.icon_add, height, height));
		 } else {
			 btnAdd.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.std_ic_menu_add));
		 }
		 btnAdd.setBackgroundColor(0);
		 btnAdd.setId(R.id.swingapplicationview_addbtn);
		 
		 //INIT ACTION BTN (GEAR)
		 this.btAction											= new ImageButton(this.getContext());
		 this.btAction.setOnClickListener(this);
		 // The gear follows the same rule as the add button: a scaled icon for isWeavy, the stock
		 // drawable otherwise.
		 if (isWeavy) {
			 this.btAction.setImageDrawable(getResourceDrawable(R.drawable.icon_maintenance, height, height));
		 } else {
			 this.btAction.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.std_ic_menu_manage));
		 }
		 this.btAction.setBackgroundColor(0);
		 this.btAction.setId(R.id.swingapplicationview_actionbtn);
		 
		 RelativeLayout.LayoutParams leftBar					= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 leftBar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		 leftBar.addRule(RelativeLayout.CENTER_VERTICAL);
		 // Raw pixel margins, unlike the dp-based sizes used for the icons.
		 leftBar.leftMargin				 						= 15;
		 
		 RelativeLayout.LayoutParams rightBar					= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 rightBar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		 rightBar.addRule(RelativeLayout.CENTER_VERTICAL);
		 rightBar.rightMargin									= 15;			 
		 
		 toolbarBottom.addView(btnAdd,leftBar);
		 toolbarBottom.addView(this.btAction,rightBar);

		 // These params pin the bar to the bottom of the panel and are the ones applied by addView
		 // below.
		 parentFrame 						= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 parentFrame.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		 if (SwingMobileApplication.swingV4){
			 toolbarBottom.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					 SwingConvert.dpValueOf(40, this.getContext())));
			 // For swingV4 this color replaces the dark grey set at the start.
			 toolbarBottom.setBackgroundColor(SwingConvert.stringToUIColor(isWeavy ? "#2F3B46" : "#151C22").intValue());
		 }

		 this.addView(toolbarBottom,parentFrame);
	}
	 

	 private void initListView(){

		 // Creates the list, its adapter and its styling; rows are highlighted only by the
		 // adapter, never by the list's own selector.
		 this.appliList	=	new ListView(this.getContext());
		 this.appliList.setBackgroundColor(0);
		 // The adapter is given applicationList.getList(), and it reads currentSelection from the
		 // enclosing view while drawing rows.
		 this.adapter	=	new SwingListAppliAdapter(this.getContext(), this.applicationList.getList());
		 this.appliList.setAdapter(adapter);
		 this.appliList.setOnItemClickListener(this);
		 // Keeping the list unfocusable leaves focus with this view, which sets itself focusable
		 // in the constructor.
		 this.appliList.setFocusable(false);
		 ColorDrawable divider = new ColorDrawable(this.getResources().getColor(R.color.grey_light));
		 this.appliList.setDivider(divider);
		 this.appliList.setDividerHeight(1);
		 ColorDrawable sel = new ColorDrawable(Color.TRANSPARENT);
		 // A transparent selector hides the platform's press highlight, so the row colors from
		 // getView are the only selection feedback.
		 this.appliList.setSelector(sel);
		 RelativeLayout.LayoutParams frame				     = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 // The list fills the space between the two toolbars; both anchor ids are set in the
		 // toolbar builders.
		 frame.addRule(RelativeLayout.ABOVE, R.id.swingapplicationview_toolbarbtm);
		 frame.addRule(RelativeLayout.BELOW, R.id.swingapplicationview_toolbartop);

		 if (SwingMobileApplication.swingV4) {
			 this.appliList.setBackgroundColor(isWeavy ? SwingConvert.stringToUIColor("#F1F4F6").intValue() : Color.WHITE);
			 this.appliList.setDivider(new ColorDrawable(SwingConvert.stringToUIColor(isWeavy ? "#D0D4CE" : "#D2D2D2").intValue()));
			 // isWeavy uses a 1 dp divider; otherwise the height is 2 raw pixels.
			 this.appliList.setDividerHeight(isWeavy ? SwingConvert.dpValueOf(1, this.getContext()) : 2);
		 }

		 this.addView(this.appliList, frame);
	 }
	 
	 @Override
	 public void onClick(View view){
		 // Both toolbars and every action sheet button route through here by id, so a new button
		 // needs both a unique id and a branch.
		 if (view.getId() == R.id.swingapplicationview_backbtn)
			 this.btBackDidClick();
		 else if (view.getId() == R.id.swingapplicationview_usebtn)
			 this.btUseDidClick();
		 else if (view.getId() == R.id.swingapplicationview_addbtn)
			 this.btAddDidClick();
		 else if (view.getId() == R.id.swingapplicationview_actionbtn)
			 this.btActionDidClick();
		 else if (view.getId() == R.id.swingapplicationview_asdumpbtn){
			 // The two database files are copied in turn; each copy returns at once on a non-debug
			 // build.
			 this.dumpDatabase("SwingDatabase");
			 this.dumpDatabase("SwingDatabaseConfig");
		 }
		 else if (view.getId() == R.id.swingapplicationview_asappdelbtn)
			 this.btAsDeleteAppDidClick();
		 else if (view.getId() == R.id.swingapplicationview_ascancelbtn)
			 this.btAsCancelDidClick();
		 else if (view.getId() == R.id.swingapplicationview_asdbdropbtn)
			 this.btAsDropDbDidClick();
		 else if (view.getId() == R.id.swingapplicationview_updatedbbtn)
			 this.btAsUploadDatabase();
		 else if (view.getId() == R.id.swingapplicationview_asupdatebtn)
			 this.btAsUpdateDidClick();
		 else if (view.getId() == R.id.swingapplicationview_asrenamebtn)
			 this.btAsRenameDidClick();
		 else if (view.getId() == R.id.swingapplicationview_asdeviceformatbtn)
		 	 this.btAsDeviceFormatDidClick();
	 }

	 private void btAsUploadDatabase(){
        // Builds the upload path key as company code, the platform file separator, then user name;
        // for example, "C1" and "U1" give "C1/U1". The upload itself runs inside SwingDrive.
        SwingApplication application = this.applicationList.getApplicationWithIndex(this.currentSelection);
        String companyCode = application.getApplicationParams().getParamWithCode("Main.CompanyCode");
        String userName = application.getApplicationParams().getParamWithCode("Main.UserName");
        String enterpriseId = companyCode + File.separator + userName;
        SwingDrive drive = new SwingDrive(this.getContext(), application, enterpriseId);
        drive.startUploadingProcess();
    }
	 
	 public void btBackDidClick(){
		 // The cancel event carries the startup application's reload flag, or false when no
		 // startup application is set.
		 if (this.listener!=null)
			 this.listener.applicationDidCancelWithReloadDb(this.applicationList.startupApplication()!=null?this.applicationList.startupApplication().getReloadDb():false);
		 // Hiding with animation makes onAnimationEnd report again to the listener once the slide
		 // finishes.
		 hide(true);
	 }
	 
	 private void btAddDidClick(){
        // Shows a dialog with a company-code field and a device-format radio group, preselecting
        // the application-wide default format.
        createDeviceFormatDialog(
				new AlertDialog.Builder(this.getContext())
						.setTitle(SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgApplicationCode", SwingLanguageKeys.App_ApplicationCode))
			 			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
			 				 @Override
			 				 public void onClick(DialogInterface dialog, int which){
			 					 SwingApplicationView.this.applicationList.addApplicationWithCompanyCode(
			 							 SwingApplicationView.this.et_radiobutton_dialog.getText().toString()
										, SwingApplicationView.this.rg_radiobutton_dialog.getCheckedRadioButtonId()
										, null);
			 					 SwingApplicationView.this.applicationList.saveToFile(SwingApplicationView.this.getContext());
			 					 // A new adapter is installed so the list is rebuilt from the
			 					 // updated list.
			 					 SwingApplicationView.this.adapter = new SwingListAppliAdapter(
										SwingApplicationView.this.getContext(), SwingApplicationView.this.applicationList.getList());
			 					 SwingApplicationView.this.appliList.setAdapter(SwingApplicationView.this.adapter);
			 					 SwingApplicationView.this.appliList.invalidate();
			 					 // Routes through the tap handler for row 0, which moves the
			 					 // highlight and re-enables Use and the gear when the selection
			 					 // changes.
			 					 SwingApplicationView.this.onItemClick(null, null, 0, -1L);
			 					 dialog.dismiss();
			 				 }
			 				 
			 			})
			 			.setNegativeButton(SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgCancel",
						 		SwingLanguageKeys.App_Cancel),null)
				 ,
				 R.layout.swing_edittext_radiobutton_dialog,
				 R.id.sw_et_company_code,
				 R.id.sw_device_format,
				 SwingMobileApplication.getDefaultDeviceFormat()
		).show();
	 }


	 /**
	  * Persists the highlighted application as the startup application, hides the panel, and then
	  * tells the listener that a selection was made.
	  */
	 private void btUseDidClick(){
		//Set new startup application
		 this.applicationList.setStartupApplicationWithIndex(this.currentSelection);
		 this.applicationList.saveToFile(this.getContext());
		 
		 this.hide(true);
		 if(this.listener!=null)
			 this.listener.applicationDidSelect(true);
	 }
	 
	 private void btActionDidClick(){
		 // Nothing opens when the selection has no application, for example after the last one was
		 // deleted.
		 SwingApplication app = this.applicationList.getApplicationWithIndex(this.currentSelection);
		 if (app==null)
			 return;
		 
		 this.initActionSheet();
		 // A visible sheet is already a child of this view, so returning here avoids adding it
		 // twice.
		 if (this.actionSheet.getVisibility()==View.VISIBLE)
			 return;
		 
		 if (this.asLabel!=null){
			 // The title shows the selected row's name, or the localized new-application text when
			 // the name is null or empty.
			 SwingApplication item = (SwingApplication) this.appliList.getAdapter().getItem(this.currentSelection);
			 this.asLabel.setText(item.applicationName()!=null && item.applicationName().length()>0 ? item.applicationName() 
					 					: SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgNewApplication", 
					 									SwingLanguageKeys.App_New));
		 }
		 
		 // The sheet is 350 dp wide, anchored bottom-right and raised 70 dp, so it floats above
		 // the bottom toolbar over the list.
		 RelativeLayout.LayoutParams frame				     = new RelativeLayout.LayoutParams(SwingConvert.dpValueOf(350,this.getContext()), 
				 																RelativeLayout.LayoutParams.WRAP_CONTENT);
		 frame.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		 frame.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		 frame.rightMargin										=	0;
		 frame.bottomMargin										=	SwingConvert.dpValueOf(70, this.getContext());
		 
		 this.addView(this.actionSheet,frame);
		 
		 // The Y offset goes from one full sheet height (RELATIVE_TO_SELF 1.0) to zero, so it
		 // slides up into place in 300 ms.
		 TranslateAnimation animation	=	new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				 							TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		 animation.setDuration(300);
		 animation.setInterpolator(new AccelerateInterpolator());
		 animation.setFillAfter(false);
		 
		 this.actionSheet.setVisibility(View.VISIBLE);
		 this.actionSheet.startAnimation(animation);
	 }
	 
	 /**
	  * Builds the sheet once; later calls reuse the same buttons and label, and only the label
	  * text changes per selection.
	  */
	 private void initActionSheet(){
		 if (this.actionSheet!=null)
			 return ;
		 
		 this.actionSheet										=	new LinearLayout(this.getContext());
		 this.actionSheet.setBackgroundColor(Color.GRAY);
		 if (SwingMobileApplication.swingV4){
			 // For swingV4 this color replaces the grey set just above.
			 this.actionSheet.setBackgroundColor(SwingConvert.stringToUIColor("#2F4050"));
		 }
		 else
			 this.actionSheet.setBackgroundColor(Color.GRAY);

		 this.actionSheet.setOrientation(LinearLayout.VERTICAL);

		 // The sheet starts GONE; btActionDidClick makes it visible, and its visibility is how
		 // isActionSheetHidden and the re-entry check tell that it is open.
		 this.actionSheet.setVisibility(View.GONE);

		 int height												= SwingConvert.dpValueOf(40,this.getContext());
		 Button btDumpDb										= SwingUiComponent.generateAsStateListDrawable(this.getContext(), height, Color.WHITE, Color.DKGRAY, 
				 												SwingLanguage.getInstance().getTextWithKey("",SwingLanguageKeys.App_DumpDB), false);
		 Button btDelete										= SwingUiComponent.generateAsStateListDrawable(this.getContext(), height, Color.WHITE, Color.RED,
				 												SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgDeleteApplication", 
				 														SwingLanguageKeys.App_DeleteApplication), false);
		 Button btRename										= SwingUiComponent.generateAsStateListDrawable(this.getContext(), height, Color.WHITE, Color.DKGRAY, 
				 												SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgRename", 
				 														SwingLanguageKeys.App_RenameApplication), false);
		 Button btUpdate										= SwingUiComponent.generateAsStateListDrawable(this.getContext(), height, Color.WHITE, Color.DKGRAY, 
				 												SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgUpdateSync", 
				 														SwingLanguageKeys.App_UpdateSyncUrl), false);
		 Button btSync										= SwingUiComponent.generateAsStateListDrawable(this.getContext(), height, Color.WHITE, Color.DKGRAY, 
				 												SwingLanguage.getInstance().getTextWithKey("App_UploadDb",
                                                                        SwingLanguageKeys.App_UploadDb), false);
		 Button btDeviceFormat										= SwingUiComponent.generateAsStateListDrawable(this.getContext(), height, Color.WHITE, Color.DKGRAY,
				 												SwingLanguage.getInstance().getTextWithKey("App_DeviceFormat",
                                                                        SwingLanguageKeys.App_DeviceFormat), false);

		 Button btProcessSync									= SwingUiComponent.generateAsStateListDrawable(this.getContext(), height, Color.WHITE, Color.DKGRAY,
                                                                        SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgDeleteDb",
                                                                                SwingLanguageKeys.App_DeleteDb), false);
		 Button btCancel										= SwingUiComponent.generateAsStateListDrawable(this.getContext(), height, Color.WHITE, Color.GRAY, 
				 												SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgCancel", SwingLanguageKeys.App_Cancel), false);
		 
		 this.asLabel =  new TextView(this.getContext());
		 this.asLabel.setTextColor(Color.WHITE);
		 this.asLabel.setTypeface(SwingFontManager.DEFAULT_REGULAR);
		 this.asLabel.setGravity(Gravity.CENTER);
		 this.asLabel.setTextSize(SwingConvert.spFontSize(17.0f));
		 
		 // Every sheet button shares this view's onClick, so their ids below decide what each one
		 // does.
		 btDumpDb.setOnClickListener(this);
		 btDelete.setOnClickListener(this);
		 btRename.setOnClickListener(this);
		 btUpdate.setOnClickListener(this);
		 btSync.setOnClickListener(this);
		 btProcessSync.setOnClickListener(this);
		 btCancel.setOnClickListener(this);
		 btDeviceFormat.setOnClickListener(this);
		 
		 btDumpDb.setId(R.id.swingapplicationview_asdumpbtn);
		 btDelete.setId(R.id.swingapplicationview_asappdelbtn);
		 btRename.setId(R.id.swingapplicationview_asrenamebtn);
		 btUpdate.setId(R.id.swingapplicationview_asupdatebtn);
		 // The sync button's id routes to btAsUploadDatabase, and the next one's id routes to
		 // btAsDropDbDidClick.
		 btSync.setId(R.id.swingapplicationview_updatedbbtn);
		 btProcessSync.setId(R.id.swingapplicationview_asdbdropbtn);
		 btCancel.setId(R.id.swingapplicationview_ascancelbtn);
		 btDeviceFormat.setId(R.id.swingapplicationview_asdeviceformatbtn);
		 		 		 
		 // The label and the dump button share this one params object.
		 LinearLayout.LayoutParams frame						= new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 frame.topMargin										= 30;
		 frame.leftMargin										= 20;
		 frame.rightMargin										= 20;
		 
		 LinearLayout.LayoutParams topButton					= new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 topButton.topMargin									= 30;
		 topButton.leftMargin									= 20;
		 topButton.rightMargin									= 20;
		 
		 actionSheet.addView(this.asLabel,frame);
		 // The dump button exists only in debuggable builds; dumpDatabase repeats the same check.
		 if (this.debugMode)
		 	actionSheet.addView(btDumpDb,frame);
		 // Top to bottom the sheet reads: label, optional dump, rename, update sync, upload,
		 // device format, drop database, delete, cancel.
		 actionSheet.addView(btRename,topButton);

		 LinearLayout.LayoutParams normButton					= new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 normButton.topMargin									= 15;
		 normButton.leftMargin									= 20;
		 normButton.rightMargin									= 20;
		 actionSheet.addView(btUpdate,normButton);
		 actionSheet.addView(btSync,normButton);
		 actionSheet.addView(btDeviceFormat, normButton);
		 actionSheet.addView(btProcessSync, normButton);
		 actionSheet.addView(btDelete,normButton);
		 
		 LinearLayout.LayoutParams bottomButton					= new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 bottomButton.topMargin									= 30;
		 bottomButton.leftMargin								= 20;
		 bottomButton.rightMargin								= 20;
		 bottomButton.bottomMargin								= 30;
		 // Only the cancel button has a bottom margin, which spaces the last row from the sheet's
		 // edge.
		 actionSheet.addView(btCancel,bottomButton);
	}
	 
	 private void dumpDatabase(String databaseName){
		 // Acts only in debuggable builds, even if called from elsewhere.
		 if (!debugMode)
			 return;
		 // The copy's name is the database name, a ddMMyyyy-HHmm timestamp and the .swdb
		 // extension, so a second dump in the same minute overwrites the first.
		 String fileName                        = databaseName + "-" + new SimpleDateFormat("ddMMyyyy-HHmm").format(new Date()) + ".swdb";
		 SwingApplication application			= this.applicationList.getApplicationWithIndex(this.currentSelection);
		 // The source path comes from SwingFile for the selected application's documents; the copy
		 // goes to the public Downloads folder.
		 File sourceFile                        = new File(SwingFile.pathInDocumentsWithFileName(databaseName + ".swdb", application, this.getContext()));
		 File destinationFile                   = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + fileName);
        // When the source file does not exist the method does nothing and shows no message.
        if (sourceFile.exists()) {
            try {
                InputStream in = new FileInputStream(sourceFile);
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destinationFile));
                byte[] buf = new byte[4096];
                int len;
                // read returns -1 at end of file; each pass writes only the len bytes actually
                // read into the 4096-byte buffer.
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                // The toast appears only after both streams close without an exception; failures
                // are only logged.
                Toast.makeText(this.getContext(), String.format("Database dumped on download folder as %s", fileName), Toast.LENGTH_LONG).show();
            } catch (FileNotFoundException e) {
                Log.e("SwingMobile", "[SwingApplicationView]{btAsDumpDatabaseDidClick}", e);
            } catch (IOException e) {
                Log.e("SwingMobile", "[SwingApplicationView]{btAsDumpDatabaseDidClick}", e);
            }
        }
	 }

	 public static boolean isAvailable(){
		 // Returns true when external storage is mounted, whether read-write or read-only.
		 String extStorageState = Environment.getExternalStorageState();
		 if (Environment.MEDIA_MOUNTED.equals(extStorageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState))
			 return true;
		 return false;
	 }

	 public static boolean isWritable(){
		 // Unlike isAvailable, a read-only mount returns false.
		 String extStorageState = Environment.getExternalStorageState();
		 if (Environment.MEDIA_MOUNTED.equals(extStorageState))
			 return true;
		 return false;
	 }

	 private BitmapDrawable getResourceDrawable(int resId, int width, int height){
		 // Decodes the resource and stretches it to exactly width by height pixels; returns null
		 // when the resource cannot be decoded as a bitmap.
		 Bitmap bmp 	 = BitmapFactory.decodeResource(this.getResources(), resId);

		if (bmp==null)
			return null;

		int selectedWidth		=	bmp.getWidth();
		int selectedHeight		=	bmp.getHeight();
		// The X and Y scales are independent, so aspect ratio is not kept; for example, a 96x64
		// bitmap scaled to 144x144 uses 1.5 and 2.25.
		float scaleX	= ((float) width)/selectedWidth;
		float scaleY	= ((float) height)/selectedHeight;

		Matrix matrix	=	new Matrix();
		matrix.postScale(scaleX, scaleY);

		// Passing false turns off bitmap filtering for the scaled copy.
		Bitmap newResized = Bitmap.createBitmap(bmp, 0, 0, selectedWidth, selectedHeight, matrix, false);

		// Wrapping with the resources gives the drawable the display density.
		return new BitmapDrawable(this.getResources(), newResized);
	}
	 
	 private void btAsDeleteAppDidClick(){
		 // Asks for confirmation with the application's name as the dialog title before removing
		 // it.
		 final SwingApplication app = this.applicationList.getApplicationWithIndex(this.currentSelection);
		 String title	= app.applicationName();
		 String message	= SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgConfirmDeleteApplication", SwingLanguageKeys.App_DeleteApplication);
		 String yes		= SwingLanguage.getInstance().getTextWithKey("Gen_Oui", SwingLanguageKeys.App_Yes);
		 String no		= SwingLanguage.getInstance().getTextWithKey("Gen_Non", SwingLanguageKeys.App_No);
		
		 AlertDialog.Builder dialog		=	new AlertDialog.Builder(this.getContext())
		 							.setTitle(title)
		 							.setMessage(message)
		 							.setPositiveButton(yes, new DialogInterface.OnClickListener() {
		 								
		 								@Override
		 								public void onClick(DialogInterface dialog, int which){
		 									// The dialog is dismissed before the removal runs.
		 									dialog.dismiss();
		 									//Remove application from list and the file
		 									boolean _removed	=	SwingApplicationView.this.applicationList.removeApplicationWithIndex(SwingApplicationView.this.currentSelection, 
		 															SwingApplicationView.this.getContext());
		 									if (_removed){
		 										SwingApplicationView.this.applicationList.saveToFile(SwingApplicationView.this.getContext());
		 										// After a removal the selection is reset to the
		 										// first row.
		 										SwingApplicationView.this.currentSelection	= 0;
		 										SwingApplicationView.this.adapter.notifyDataSetChanged();
		 										SwingApplicationView.this.postInvalidate();
		 										// With no applications left, there is no selection
		 										// (-1, as at the start), and Use and the gear are
		 										// disabled. They are enabled again when a row is
		 										// tapped in onItemClick, as the add does with row 0.
		 										if (SwingApplicationView.this.applicationList.count()==0){
		 											SwingApplicationView.this.currentSelection	= -1;
		 											SwingApplicationView.this.btUse.setEnabled(false);
		 											SwingApplicationView.this.btAction.setEnabled(false);
		 										}
		 									}
		 									
		 									// The sheet is closed whether or not the removal
		 									// succeeded.
		 									SwingApplicationView.this.hideActionSheet();
		 								}	
		 							})
		 							.setNegativeButton(no, null);
		 
		 dialog.create().show();		 							
	 }

	 private void btAsCancelDidClick(){
		 this.hideActionSheet();
	 }

	 private void btAsDropDbDidClick(){
		 // Asks for confirmation before dropping the selected application's database.
		 String yes		= SwingLanguage.getInstance().getTextWithKey("Gen_Oui", SwingLanguageKeys.App_Yes);
		 String no		= SwingLanguage.getInstance().getTextWithKey("Gen_Non", SwingLanguageKeys.App_No);
		 
		 String message	= SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgConfirmDeleteDb", SwingLanguageKeys.App_DeleteDb);
		 AlertDialog.Builder dialog		=	new AlertDialog.Builder(this.getContext())
		 							.setMessage(message)
		 							.setPositiveButton(yes, new DialogInterface.OnClickListener() {
		 								
		 								@Override
		 								public void onClick(DialogInterface dialog, int which){
		 									dialog.dismiss();
		 									//Drop database and mark the synchronisation process as not completed
		 									SwingApplication app = SwingApplicationView.this.applicationList.getApplicationWithIndex(SwingApplicationView.this.currentSelection);
		 									if (app.dropDatabase(SwingApplicationView.this.getContext())){
		 										// After a successful drop the synchronisation is
		 										// marked incomplete and the parameter file is
		 										// rewritten, then the list redraws so the row shows
		 										// its new size.
		 										app.getApplicationParams().setParamWithCode("Main.SynchroProcessCompleted", "0");
		 										app.getApplicationParams().updateFile();
		 										SwingApplicationView.this.adapter.notifyDataSetChanged();
		 										//Display success message
		 										SwingMessageBox.showInfoMessage(app.applicationName(), 
		 																		SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgDatabaseDeleted", SwingLanguageKeys.App_mgDatabaseDeleted), 
		 																		SwingApplicationView.this.getContext(), false);
		 									}
		 									else{ 
		 										//Display Error message
		 										SwingMessageBox.showInfoMessage(app.applicationName(), 
		 																SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgErrorDatabaseDelete", SwingLanguageKeys.App_mgFileDeletedError), 
		 																SwingApplicationView.this.getContext(), false);
		 									}
		 										
		 								}	
		 							})
		 							.setNegativeButton(no, null);
		 
		 dialog.create().show();
	 }

	 private void btAsUpdateDidClick(){
		 // Returns quietly when no application is selected; the sync URL lookup runs on a
		 // background thread.
		 SwingApplication app = this.applicationList.getApplicationWithIndex(this.currentSelection);
		 if (app==null)
			 return ;
		 
		 // The company code goes first in the parameter array, which is the index doInBackground
		 // reads.
		 new UpdateSyncUrlAsyncTask().execute(new String[]{ app.getApplicationParams().getParamWithCode("Main.CompanyCode"),
				 							SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgUpdateSyncSuccess", SwingLanguageKeys.App_mgUpdateSyncSucess)});
	 }

	 private void btAsRenameDidClick(){
		 // Prefills the field with the current name, or an empty string when no application is
		 // selected.
		 SwingApplication app = this.applicationList.getApplicationWithIndex(this.currentSelection);
		 String title	= app!=null ? app.applicationName() : "";

		 final EditText editTxt	= new EditText(this.getContext());
		 editTxt.setText(title);
		 // The input type asks the keyboard for capital letters but does not force the typed text
		 // to upper case.
		 editTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		 // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from taking over the screen with its own
		 // full-screen editor in landscape.
		 editTxt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		 editTxt.setTextColor(Color.BLACK);
		 int margin = SwingConvert.dpValueOf(5, this.getContext());
		 editTxt.setPadding(margin, margin, margin, margin);
		 
		 AlertDialog.Builder dialog			=	new AlertDialog.Builder(this.getContext())
		 								.setTitle(SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgApplicationCode", SwingLanguageKeys.App_ApplicationCode))
		 								.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
		 									@Override
		 									public void onClick(DialogInterface dialog, int which){
		 										// Empty input keeps the old name; the sheet is
		 										// closed in either case.
		 										if (!editTxt.getText().toString().isEmpty()){
		 											SwingApplication app = SwingApplicationView.this.applicationList.getApplicationWithIndex(SwingApplicationView.this.currentSelection);
		 											// The name shown in the list comes from this
		 											// Main.CompanyName parameter, which is why the
		 											// adapter is notified after the file is rewritten.
		 											app.getApplicationParams().setParamWithCode("Main.CompanyName", editTxt.getText().toString());
		 											app.getApplicationParams().updateFile();
		 											SwingApplicationView.this.adapter.notifyDataSetChanged();
		 										}
		 										SwingApplicationView.this.hideActionSheet();
		 										dialog.dismiss();
		 									}
		 								})
		 								.setNegativeButton(SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgCancel", SwingLanguageKeys.App_Cancel), null)
										.setView(editTxt);
		 dialog.create().show();
	 }

	private void addRadioButton(String stringKey,
								SwingLanguageKeys language,
								int paddingResId,
								int defaultSelectionId,
								int id){
		// Adds one option to the current rg_radiobutton_dialog; the button id is the device-format
		// value, so the group's checked id can be stored as a format directly.
		RadioButton rb = new RadioButton(this.swingActivity);
		rb.setText(SwingLanguage.getInstance().getTextWithKey(stringKey, language));
		rb.setId(id);
		// The same padding value is applied above and below the button.
		rb.setPadding(0, paddingResId, 0, paddingResId);

		// Toggling the matching button makes it start checked, so the group opens with the current
		// format chosen.
		if(defaultSelectionId == id) {
			rb.toggle();
		}
		rg_radiobutton_dialog.addView(rb);
	}

	 private AlertDialog createDeviceFormatDialog(AlertDialog.Builder builder,
											int layoutId,
											int edittextId,
											int titleViewId,
											int defaultSelectionId){
		 // Inflates the given layout into a FrameLayout set as the dialog's view, then adds the
		 // three device-format options; the caller shows the returned dialog.
		 FrameLayout fl = new FrameLayout(this.swingActivity);
		 builder.setView(fl);
		 AlertDialog dialog = builder.create();
		 LayoutInflater inflater = dialog.getLayoutInflater();
		 View dialoglayout = inflater.inflate(layoutId, fl);
		 // These fields are overwritten on each call, so an OK handler reads the views of the
		 // dialog it belongs to, as long as only one such dialog is open.
		 rg_radiobutton_dialog = (RadioGroup) dialoglayout.findViewById(R.id.sw_radio_group);

		 // An id of 0 means the layout has no edit text and leaves et_radiobutton_dialog
		 // untouched.
		 if (edittextId!=0) {
			 et_radiobutton_dialog = (EditText) dialoglayout.findViewById(edittextId);
		 }
		 // An id of 0 means no title view inside the layout.
		 if (titleViewId != 0)
			 ((TextView) dialoglayout.findViewById(titleViewId)).
					 setText(SwingLanguage.getInstance().getTextWithKey("App_DeviceFormat", SwingLanguageKeys.App_DeviceFormat));

		 // The 15 dp value is the group's left padding and each button's top and bottom padding.
		 int paddingResId = SwingConvert.dpValueOf(15, this.swingActivity);
		 rg_radiobutton_dialog.setPadding(paddingResId, 0, 0, 0);

		 // The options always appear in this order: auto, tablet, smartphone.
		 addRadioButton("App_DFAuto", SwingLanguageKeys.App_DFAuto,
				 paddingResId, defaultSelectionId, SwingMobileApplication.DEVICE_FORMAT_AUTO);
		 addRadioButton("App_DFTablet", SwingLanguageKeys.App_DFTablet,
				 paddingResId, defaultSelectionId, SwingMobileApplication.DEVICE_FORMAT_TABLET);
		 addRadioButton("App_DFSmartphone", SwingLanguageKeys.App_DFSmartphone,
				 paddingResId, defaultSelectionId, SwingMobileApplication.DEVICE_FORMAT_SMARTPHONE);
		 return dialog;
	 }

	 private void btAsDeviceFormatDidClick(){

		 // Opens the device-format chooser for the selected application, preselecting its current
		 // format.
		 final AlertDialog.Builder builder = new AlertDialog.Builder(this.swingActivity);
		 builder.setTitle(SwingLanguage.getInstance().getTextWithKey("App_DeviceFormat", SwingLanguageKeys.App_DeviceFormat))
				 .setPositiveButton(SwingLanguage.getInstance().getTextWithKey("Gen_OK", SwingLanguageKeys.App_OK),
						 new DialogInterface.OnClickListener() {
							 @Override
							 public void onClick(DialogInterface dialog, int which){
								 // Stores the checked id, which is one of the device-format
								 // constants, on the selected application.
								 SwingApplicationView.this.applicationList.getApplicationWithIndex(SwingApplicationView.this.currentSelection).
										 setDeviceFormat(SwingApplicationView.this.rg_radiobutton_dialog.getCheckedRadioButtonId());
								SwingApplicationView.this.hideActionSheet();
							 }
						 })
				 .setNegativeButton(SwingLanguage.getInstance().getTextWithKey("Gen_Annuler", SwingLanguageKeys.App_Cancel),
						 null);

		 SwingApplication app = this.applicationList.getApplicationWithIndex(this.currentSelection);

		 // This layout has no edit text or title view, hence the two zero ids.
		 createDeviceFormatDialog(builder, R.layout.swing_radiobutton_dialog,
				 0, 0, app.getDeviceFormat()).show();

	 }

	/////////////////////////////////
	 // 	HANDLING LISTVIEW EVENTS
	 /////////////////////////////////
	 
	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// Looks at the tapped application's Main.AllowAutoLogin parameter, with 0 as the fallback.
		// A non-zero value selects the row and uses it 100 ms later. Otherwise a tap on a new row
		// selects it, and a second tap on the same row within 300 ms uses it. Also called from the
		// add dialog with null views and position 0.
		SwingApplication app = this.applicationList.getApplicationWithIndex(position);		
		int allowAutoLogin   = SwingConvert.stringToInteger(app.getApplicationParams().getParamWithCode("Main.AllowAutoLogin"),0);
	    
		if (allowAutoLogin != 0) {
			this.currentSelection	=	position;
			// Both notifications redraw the rows so the highlight moves to the new position.
			this.adapter.notifyDataSetChanged();
			this.adapter.notifyDataSetInvalidated();
			
			// The Handler posts to the current thread's looper, so the use step runs later on the
			// same UI thread.
			Handler handler					=	new Handler();
			Runnable runnable				=	new Runnable(){
				public void run(){
					SwingApplicationView.this.btUseDidClick();
				}
			};
		
			handler.postDelayed(runnable, 100);
		} else{
			if (this.currentSelection != position) {
				// A new selection re-enables Use and the gear, which a deletion of the last
				// application disables.
				this.btUse.setEnabled(true);
				this.btAction.setEnabled(true);
				this.currentSelection	=	position;
				this.adapter.notifyDataSetChanged();
				this.adapter.notifyDataSetInvalidated();
			}
			else{
				//double tap on the selected application uses it
				if ((System.currentTimeMillis() - this.lastTouch) < 300){
					this.btUseDidClick();
				}
			}
			// Updated on every tap in this branch, so only two taps in quick succession count as a
			// double tap.
			this.lastTouch	=	System.currentTimeMillis();
		}
	 }
	 
	 ///////////////////
	 // 	PUBLIC API
	 ///////////////////
	 public void show(boolean withAnimation){
		 // Makes the panel visible and, when asked, slides it up from one parent height below; no
		 // listener is attached here, so onAnimationEnd does not fire for show.
		 this.hidden	=	false;
		 this.setVisibility(View.VISIBLE);
		 
		 TranslateAnimation animation	=	null;
		 if (withAnimation){
			 animation	=	new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
		 							TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
			 animation.setDuration(300);
			 animation.setInterpolator(new AccelerateInterpolator());
			 animation.setFillAfter(false);
		 }
		 if (withAnimation)
			 this.startAnimation(animation);
	 }
	 
	 public void hide(boolean withAnimation){
		 // The view is set GONE before any animation starts, so hidden and the visibility are
		 // already final while the slide runs.
		 this.hidden	=	true;
		 this.setVisibility(View.GONE);
		 this.hidden	=	true;
	 
		 TranslateAnimation animation	=	null;
		 if (withAnimation){
			 animation	=	new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
							TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
			 animation.setDuration(300);
			 animation.setInterpolator(new AccelerateInterpolator());
			 // Only this hide animation attaches the view as its listener, so onAnimationEnd
			 // reports the end of hiding.
			 animation.setAnimationListener(this);
		 }

		 if (withAnimation)
			 this.startAnimation(animation);
		 else
			 this.listener.applicationViewAnimationDidFinish(true);
	 }

	 public void hideActionSheet(){
		 // Sets the sheet GONE, then slides it down by one parent height; when the slide ends, the
		 // listener removes it so the gear can add it again. Callable only after initActionSheet
		 // has built the sheet.
		 TranslateAnimation doHide	=	new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				 TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
		 doHide.setDuration(300);
		 doHide.setAnimationListener(new SwingActionSheetCloseAnimationDidFinish());
		 doHide.setInterpolator(new AccelerateInterpolator());
		 
		 this.actionSheet.setVisibility(View.GONE);
		 this.actionSheet.startAnimation(doHide);
	 }
	 
	 public boolean isHidden(){
		 // Changes in show and hide before their animations run.
		 return this.hidden;
	 }
	 
	 public boolean isActionSheetHidden(){
		 // True when the sheet was never built or is not currently VISIBLE.
		 return this.actionSheet==null || this.actionSheet.getVisibility() != View.VISIBLE;
	 }
	 
	 public void setListener(SwingApplicationListener listener){
		 this.listener	=	listener;
	 }
	 
	@Override
	public void onAnimationEnd(Animation animation){
		 // Passes the current hidden flag, which is true after hide.
		 this.listener.applicationViewAnimationDidFinish(this.hidden);
	}

	@Override
	public void onAnimationRepeat(Animation animation){
	
	}

	@Override
	public void onAnimationStart(Animation animation){
	
	}
	
	 /**
	  * Draws one row per application, reusing recycled views, and highlights the row at the
	  * enclosing view's currentSelection.
	  */
	 private class SwingListAppliAdapter extends ArrayAdapter<SwingApplication>{
		 private ArrayList<SwingApplication> appList;
		 
		 public SwingListAppliAdapter(Context c, ArrayList<SwingApplication> list){
			 // The row layout given here is inflated again in getView.
			 super(c, R.layout.swing_applicationlist_rowlayout,list);
			 this.appList	=	list;
		 }
		 
		@SuppressLint("SetTextI18n")
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View v = convertView;
			
			// A new row is inflated only when no recycled view is offered; it is not attached to
			// the parent, since the list adds it.
			if (v == null){
				LayoutInflater vi	= (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v					= vi.inflate(R.layout.swing_applicationlist_rowlayout, parent,false);
			}
			
			TextView lbAppName	=	(TextView)v.findViewById(R.id.lbAppTitle);
			TextView lbAppDesc	=	(TextView)v.findViewById(R.id.lbAppDesc);
			TextView lbAppSize	=	(TextView)v.findViewById(R.id.lbAppSize);
		 
			
			SwingApplication app = this.appList.get(position);
			// Null or empty name and description fall back to localized placeholder text.
			lbAppName.setText(app.applicationName()!=null && app.applicationName().length()>0 ? app.applicationName() : SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgNewApplication", SwingLanguageKeys.App_New));
			lbAppDesc.setText(app.getDescription()!=null && app.getDescription().length()>0 ? app.getDescription()	:	SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgApplicationNotInitialized", SwingLanguageKeys.App_ApplicationNotInitialized));
			// The size is truncated to whole megabytes; for example, 12.9 is shown as "12 MB".
			lbAppSize.setText(String.valueOf((int)app.getSizeInMB()) + " MB");
			if (isWeavy){
				lbAppName.setTypeface(SwingFontManager.DEFAULT_BOLD);
				lbAppDesc.setTypeface(SwingFontManager.DEFAULT_REGULAR);
				lbAppSize.setTypeface(SwingFontManager.DEFAULT_REGULAR);
			}

			// A background is set in every branch because recycled rows keep the colors of the row
			// they last showed.
			if (position == currentSelection){
				// With swingV4 the selected row has white text and a background chosen by the
				// isWeavy and isSwingService flags; otherwise only the background darkens.
				if (SwingMobileApplication.swingV4){
					lbAppName.setTextColor(Color.WHITE);
					lbAppDesc.setTextColor(Color.WHITE);
					lbAppSize.setTextColor(Color.WHITE);
					if (isWeavy)
						v.setBackgroundColor(SwingConvert.stringToUIColor("#2D8BE9"));
					else if (isSwingService)
						v.setBackgroundColor(SwingConvert.stringToUIColor("#FFAE46"));
					else
						v.setBackgroundColor(SwingConvert.stringToUIColor("#26A3E6"));
				}
				else
					v.setBackgroundColor(Color.DKGRAY);
			}
			else{
				// With swingV4 unselected rows reset their text colors, since a recycled view may
				// have been the white-text selected row.
				if (SwingMobileApplication.swingV4){
					v.setBackgroundColor(0);
					lbAppName.setTextColor(SwingConvert.stringToUIColor("#2F4050").intValue());
					lbAppDesc.setTextColor(SwingConvert.stringToUIColor(isWeavy ? "#2F40507F" : "#2F4050A0").intValue());
					lbAppSize.setTextColor(SwingConvert.stringToUIColor("#2F4050").intValue());
				}
				else
					v.setBackgroundColor(0);
			}
				
				
			return v;
		}
		 
	}
	
	/**
	 * Looks up the sync URL details for a company code off the UI thread and stores them on the
	 * selected application.
	 */
	private class UpdateSyncUrlAsyncTask extends AsyncTask<String, Void, String[]>{

		@Override
		protected String[] doInBackground(String... params){
			String companyCode		= params[0];
			// Runs on a worker thread; only params[0], the company code, is read.
			return SwingApplication.getApplicationSynchroUrlAttributesWithCompanyCode(companyCode, SwingApplicationView.this.getContext(), null);
		}
		
		@Override
		protected void onPostExecute(String[] result){
			// Runs on the UI thread and applies the result to whichever row is selected when it
			// arrives.
			SwingApplication app = SwingApplicationView.this.applicationList.getApplicationWithIndex(SwingApplicationView.this.currentSelection);
			// At least three entries are needed: index 1 becomes the company name and index 2 the
			// sync URL; a null or shorter result changes nothing and shows no message.
			if (result!=null && result.length>2){
				app.getApplicationParams().setParamWithCode("Main.CompanyName", result[1]);
				app.getApplicationParams().setParamWithCode("Synchro.SyncUrl", result[2]);
				// Records when the URL was refreshed, then writes all three parameters to file
				// before the success message.
				app.getApplicationParams().setParamWithCode("Synchro.SyncUrlLastUpdatedDate", SwingConvert.dateTimeToString(new Date()) );
				app.getApplicationParams().updateFile();
				
				SwingMessageBox.showInfoMessage("SwingMobile", 
												SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_mgUpdateSyncSuccess", 
														SwingLanguageKeys.App_mgUpdateSyncSucess), SwingApplicationView.this.getContext());
			}
		}
		
	}
	
	 //SWING ACTION SHEET ANIMATION HANDLING
	 private		class	SwingActionSheetCloseAnimationDidFinish			implements Animation.AnimationListener {
		 
		@Override
		public void onAnimationEnd(Animation animation){
			// Removing the sheet from this view when its slide ends lets btActionDidClick add it
			// again next time.
			SwingApplicationView.this.removeView(SwingApplicationView.this.actionSheet);
		}

		@Override
		public void onAnimationRepeat(Animation animation){
			// do nothing
		}

		@Override
		public void onAnimationStart(Animation animation){
			// do nothing
		}
		 
	}
	
}
