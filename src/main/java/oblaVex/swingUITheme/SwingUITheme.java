/*
 * Serves a form theme stored in the database: control parameters, bitmaps and icons, each kept in
 * its own cache manager that calls requestUnavailableData on this object when a key is missing.
 * That callback loads the row for the current theme ID and adds the result to the cache under the
 * same key. Controls fall back to the default theme ID, and in V4 mode images do too. The typed
 * getters sit on themeControl and replace a missing control or empty parameter with the caller's
 * default. The constructor must create the caches first, because copying login images, reading
 * Design.Weavy and loading colors all go through them.
 */
package oblaVex.swingUITheme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import swingMain.classes.SwingActivity;
import swingMain.classes.SwingAppliParameters;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingCacheManager.SwingBitmapCacheManager;
import oblaVex.swingCacheManager.SwingCacheManager;
import oblaVex.swingCacheManager.SwingCacheManagerListener;
import oblaVex.swingCacheManager.SwingCacheManagerListenerArgs;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingUtils.NinePatchBitmapFactory;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingPlatformType;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingUITheme implements SwingCacheManagerListener
{
	/**
	 * Theme ID bound into every image and control query; it is replaced only by setFormThemeCode.
	 */
	private String formtheme_ID;
	/**
	 * Fallback theme ID, null until setFormThemeCode resolves a default code; while it is null,
	 * controls are read from formtheme_ID alone.
	 */
	private String defaultFormtheme_ID;
	private SwingPlatformType platformType;
	private SwingDatabase database;
	private SwingActivity activity;
	private SwingCacheManager themeControls;
	private SwingBitmapCacheManager themeImages;
	private SwingCacheManager themeIcons;
	/**
	 * Set once at construction from ApplicationGlobal's Design.Weavy parameter being exactly "1";
	 * later theme changes do not update it.
	 */
	private boolean designWeavy;
	private SwingApplication swingApplication;
	private SwingDebug debug;
	private SwingAppliParameters _applicationParams;


	public SwingUITheme(String formtheme_ID, SwingPlatformType platformType, SwingDatabase database, SwingActivity activity, SwingApplication swingApplication,SwingAppliParameters pApplicationParams)
	{
		super();

		this.formtheme_ID = formtheme_ID;
		this.platformType = platformType;
		this.database = database;
		this.activity = activity;
		this.swingApplication = swingApplication;
		this._applicationParams=pApplicationParams;

		SwingMobileApplication swingMobileApplication = null;
		swingMobileApplication = (SwingMobileApplication)activity.getApplicationContext();
		debug = SwingMobileApplication.getDebug();

		// Must run before the calls below, since each of them reaches the caches; if init fails
		// the caches stay null, and later lookups end in the getters' catch blocks.
		this.cacheInit();

		// Runs while defaultFormtheme_ID is still null, so login images come only from the theme
		// passed in; false keeps existing files and only writes missing ones or deletes those
		// whose image is gone.
		this.copyThemeImagesToDocumentFolder(false);
		// Get design parameter
		this.designWeavy = this.themeControl("ApplicationGlobal").controlParameter("Design.Weavy", "").equals("1");

		// Update application default font if STYLE WEAVY
		if(this.designWeavy)
		{
			// Set application default font
			SwingFontManager.setDefaultFont(activity, "OpenSans-Regular", "OpenSans-SemiBold");
		}


		//Initialisation des couleurs
		initDivaltoColors();
	}

	/**
	 * Passes every ColorPicker parameter to the application's shared color set, but only when the
	 * control loaded and has at least one entry; otherwise initColors is not called at all.
	 */
	private void initDivaltoColors()
	{
		SwingUIThemeControl themecontrol = this.themeControl("ColorPicker");
		if(themecontrol != null)
		{
			HashMap<String, String> colors = themecontrol.getParameters();
			if (colors.size() > 0)
			{
				SwingMobileApplication swingMobileApplication = null;
				swingMobileApplication = (SwingMobileApplication)activity.getApplicationContext();
				SwingMobileApplication.getDivaltoColors().initColors(this.database, colors);
			}
		}

	}


	private void cacheInit()
	{
		try
		{
			// All three caches get this object as listener below, so a miss in any of them reaches
			// requestUnavailableData, which tells them apart by reference.
			this.themeImages = new SwingBitmapCacheManager(this.activity);
			this.themeIcons = new SwingCacheManager(60, 100,this.activity);
			this.themeControls = new SwingCacheManager(100, 150,this.activity);

			// Setting SwingCacheManager listener
			this.themeImages.setListener(this);
			this.themeIcons.setListener(this);
			this.themeControls.setListener(this);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			this.debug.addDebug(activity.getResources().getString(R.string.swingmobile_app_name), "UITheme", "UITheme", "Exception occured during initialization", SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.ERROR, this.activity);		
		}
	}

	/**
	 * Recupere une image dans la base de donnee dans Drawable
	 * @param imageCode
	 * @return
	 */
	public BitmapDrawable themeImageDrawable(String imageCode)
	{
		BitmapDrawable drawable = null;
		if (imageCode == null)
		{
			return null;
		}
		
		// Returns null both for a null code and when no image is found; the drawable is bound to
		// the activity resources so density scaling follows the device.
		Bitmap bmp = this.themeImage(imageCode);
		if (bmp != null)
		{
			drawable = new BitmapDrawable(this.activity.getResources(), bmp);
		}
		return drawable;
	}

	/**
	 * Recupere une resource dans le drawable de l app
	 * @param pImageCode
	 * @return
	 */
	public Drawable loadThemeImage(String pImageCode) {

		Drawable d = null;

		// Looks only in the app's packaged drawables, not the database: the code is lowercased to
		// form a resource name, and getIdentifier returns 0 when no such drawable exists, so d
		// stays null and a warning is logged.
		int resIdLogin = this.activity.getResources().getIdentifier(pImageCode.toLowerCase(), "drawable", this.activity.getPackageName());
		if(resIdLogin != 0) {
			d = ResourcesCompat.getDrawable(this.activity.getResources(), resIdLogin, null);
		}

		if(d==null) {
			Log.w("SwingMobile", "[SwingUITheme]{loadThemeImage} No theme image found for: "+pImageCode);
		}

		return d;
	}

	/**
	 * Recupere une image dans la base de données
	 * @param imageCode
	 * @return
	 */
	public Bitmap themeImage(String imageCode)
	{
		Bitmap result = null;

		// Null or empty codes return null without touching the cache; otherwise a miss triggers
		// the database load through requestUnavailableData, and any exception is logged as a
		// warning with null returned.
		if (imageCode != null && !imageCode.isEmpty())
		{
			try
			{
				result = this.themeImages.getObjectWithKey(imageCode);
			}
			catch (Exception ex)
			{
				this.debug.addDebug(activity.getResources().getString(R.string.swingmobile_app_name), "UITheme", "themeImageWithCodeBmp", "Error trying to get bitmap: " + imageCode, SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.WARNING, this.activity);
			}
		}
		
		return result;
	}

	/**
	 * Renvoie si l image est presente dans la base de donnees
	 * @param imageCode
	 * @return
	 */
	public boolean themeImageExist(String imageCode)
	{
		boolean result = false;
		
		// Fetches the full bitmap to answer, so a miss costs a database read just as themeImage
		// does.
		if(imageCode != null && themeImage(imageCode)!= null) {
			result = true;
		}
		
		return result;
	}

	public BitmapDrawable themeImage(String imageCode, int width, int height) {
		BitmapDrawable drawable = null;

		if (imageCode == null) {
			return null;
		}

		try {
			// Reads the cache directly, so unlike themeImage(String) an empty code still goes to
			// the cache and the database.
			Bitmap theImage = this.themeImages.getObjectWithKey(imageCode);

			if (theImage == null) {
				return null;
			}

			// Width and height are scaled independently, so the aspect ratio is not kept: a
			// 200x100 image asked for 100x100 gets scaleW 0.5 and scaleH 1.0 and comes out
			// 100x100.
			int scaleWidth = theImage.getWidth();
			int scaleHeight = theImage.getHeight();

			// calculate the scale
			float scaleW = width / (float) scaleWidth;
			float scaleH = height / (float) scaleHeight;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleW, scaleH);

			// Filtering is off, so pixels are sampled without smoothing; the cached bitmap is left
			// as is and a new scaled one is built on each call.
			Bitmap bitmapScale = Bitmap.createBitmap(theImage, 0, 0, scaleWidth, scaleHeight, matrix, false);

			drawable = new BitmapDrawable(this.activity.getResources(), bitmapScale);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.debug.addDebug(activity.getResources().getString(R.string.swingmobile_app_name), "UITheme", "themeImageWithCode", "Error trying to get scaled bitmap: " + imageCode, SwingDebug.getExceptionShortMsg(e), SwingDebugLogLevel.WARNING, this.activity);
		}
		catch (OutOfMemoryError outOfMem)
		{
			// Running out of memory while scaling is swallowed and the method returns null, so
			// callers must handle a missing drawable.
			outOfMem.printStackTrace();
		}
		return drawable;
	}

	public SwingIconItem themeIcon(String iconCode) {

		if (iconCode == null) {
			return null;
		}

		SwingIconItem iconItem = null;

		try {
			iconItem = (SwingIconItem) this.themeIcons.getObjectWithKey(iconCode);
			// A miss yields an item whose bitmaps are null rather than null itself; the method
			// returns null only for a null code or when the lookup throws.
			if (iconItem == null) {
				iconItem = new SwingIconItem(null);
			}
		} catch (Exception ex) {
			this.debug.addDebug(activity.getResources().getString(R.string.swingmobile_app_name), "UITheme", "themeIconWithCode", "Error trying to get icon: " + iconCode, SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.WARNING, this.activity);
		}

		return iconItem;
	}




	public NinePatchDrawable getStretchableImageWithCode(Context context, String bitmapName) {
		return getStretchableImageWithCode(context, bitmapName, null);
	}

	public NinePatchDrawable getStretchableImageWithCode(Context pContext, String bitmapName, String pProportionnIMG) {
		NinePatchDrawable npd = null;

		Bitmap theImage = themeImage(bitmapName);

		if (theImage == null) {
			return null;
		}

		// The cuts derive from the image size: for a 40x20 image, topCut is 10, leftCut 20,
		// bottomCut 20 - 10/2 = 15 and rightCut 40 - 20/2 = 30, passed in top, left, bottom, right
		// order.
		int topCut = theImage.getHeight() / 2;
		int leftCut = theImage.getWidth() / 2;
		int bottomCut = theImage.getHeight() - topCut / 2;
		int rightCut = theImage.getWidth() - leftCut / 2;

		npd = NinePatchBitmapFactory.createNinePatchWithCapInsets(pContext.getResources(), theImage, topCut, leftCut, bottomCut, rightCut, bitmapName);


		return npd;
	}

	/**
	 * Fonction de copie des images du theme dans le dossier ThemeImage des documents de l'application
	 */
	public void copyThemeImagesToDocumentFolder(boolean forceCopy)
	{
		// Create destination path from Documents private folder
		File fileDestPath = new File(SwingFile.pathInDocumentsWithApplication(swingApplication, activity) + File.separator + "ThemeImage" + File.separator);
		// result ends up telling whether the folder can be used: it stays true if the folder
		// exists and no forced copy is asked, otherwise it is the outcome of mkdirs after the
		// folder is deleted.
		boolean result = fileDestPath.exists();

		// Verify if the file path exist
		if(!result || forceCopy)
		{
			// Recreate file path
			SwingFile.folderDelete(fileDestPath);
			result = fileDestPath.mkdirs();
		}

		// Copy theme images (Login logo & background)  to the private folder
		if(result)
		{
			// Each image is checked on its own, so even without forceCopy a missing file is
			// written and a file whose image has left the theme is deleted.
			this.copyImageToDocumentFolderWithImageCode("ApplicationLoginLogo", fileDestPath, forceCopy);
			this.copyImageToDocumentFolderWithImageCode("ApplicationLoginBackgroundPortrait", fileDestPath, forceCopy);
			this.copyImageToDocumentFolderWithImageCode("ApplicationLoginBackgroundLandscape", fileDestPath, forceCopy);

			// Flags are copied only in V4 mode, since their codes are read from the V4 picture
			// table.
			if(SwingMobileApplication.swingV4) {
				// Copy theme language flag to the private folder
				this.copyLanguageFlagImageToDocumentFolder(fileDestPath, forceCopy);
			}
		}
	}

	/**
	 * Mirrors one theme image as <folder>/<code>.png, for example
	 * ThemeImage/ApplicationLoginLogo.png, which is the path getImageThemeInFolder reads back
	 * without a database. An existing file is rewritten only when forceCopy is set, and it is
	 * deleted when the theme has no image for the code.
	 */
	private void copyImageToDocumentFolderWithImageCode(String imageCode, File themePhysicalFileFolder, boolean forceCopy)
	{
		String fileName = "";
		Bitmap bitmap = this.themeImage(imageCode);
		fileName = themePhysicalFileFolder.getAbsolutePath() + File.separator + imageCode + ".png";
		// bmp not null
		if(bitmap != null)
		{
			// force copy or file not exist !
			if(forceCopy || !SwingFile.fileExists(fileName)) {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 does not change the output; a write
				// failure below is only printed and the method carries on.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
				byte[] byteArray = byteArrayOutputStream.toByteArray();

				try {
					SwingFile.dataToFile(fileName, byteArray);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// bmp should be null & file should be deleted
		else {
			// File exist & must be deleted
			if(SwingFile.fileExists(fileName)) {
				SwingFile.fileDelete(fileName);
			}
		}
	}

	/**
	 * Collects every distinct FLAG_ code in the picture table, across all themes, and mirrors each
	 * one through copyImageToDocumentFolderWithImageCode; a code with no image for the loaded
	 * theme has its file deleted.
	 */
	private void copyLanguageFlagImageToDocumentFolder(File themePhysicalFileFolder, boolean forceCopy) {
		String registeredFlag;
		String query = "SELECT DISTINCT codePicture FROM sw_data_confThemePicture WHERE codePicture LIKE 'FLAG_%'";
		SwingDatabaseQuery qry = this.database.databaseQueryFactoryWithQuery(query);

		while(qry.fetchQuery()) {
			registeredFlag = qry.fieldValueAsStringAtIndex(0, "");
			this.copyImageToDocumentFolderWithImageCode(registeredFlag, themePhysicalFileFolder, forceCopy);
		}
		qry.closeQuery();
	}

	/**
	 * Cache lookup keyed by control name; a miss builds the control from the database through
	 * requestUnavailableData, and null comes back when the lookup throws.
	 */
	public SwingUIThemeControl themeControl(String controlName) {

		SwingUIThemeControl control = null;

		try {
			control = (SwingUIThemeControl) this.themeControls.getObjectWithKey(controlName);
		} catch (Exception ex) {
			ex.printStackTrace();
			this.debug.addDebug(activity.getResources().getString(R.string.swingmobile_app_name), "UITheme", "themeControl", "Error trying to get theme for control: " + controlName, SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.WARNING, this.activity);
		}

		return control;
	}
	
	public int getParameterAsUIColor(String pControlName, String pParamName, String pDefaultValue)
	{
		Integer retourValue = 0;
		SwingUIThemeControl themeControl = this.themeControl(pControlName);
		if(themeControl!=null)
		{
			// controlParameter swaps an empty or absent value for pDefaultValue before the
			// conversion.
			retourValue = SwingConvert.stringToUIColor(themeControl.controlParameter(pParamName,pDefaultValue));
		}
		else
		{
			retourValue = SwingConvert.stringToUIColor(pDefaultValue);
		}
		
		// A null conversion becomes 0, which as ARGB is fully transparent, so an unreadable value
		// makes the color invisible rather than failing.
		return retourValue==null?0:retourValue;
	}
	
	public Integer getParameterAsUIColor(String pControlName, String pParamName)
	{
		Integer retourValue = null;
		SwingUIThemeControl themeControl = this.themeControl(pControlName);
		if(themeControl!=null)
		{
			// Passes null as the default, so an absent or empty parameter reaches stringToUIColor
			// as null; unlike the three-argument form, the result is not forced to 0 and may be
			// null.
			retourValue = SwingConvert.stringToUIColor(themeControl.controlParameter(pParamName,null));
		}
		return retourValue;	
	}
	
	public String getParameterAsString(String pControlName, String pParamName, String pDefaultValue)
	{
		String retourValue;
		SwingUIThemeControl themeControl = this.themeControl(pControlName);
		if(themeControl!=null)
		{
			retourValue = themeControl.controlParameter(pParamName,pDefaultValue);
		}
		else
		{
			retourValue = pDefaultValue;
		}
		return retourValue;
	}
	
	public boolean getParameterAsBoolean(String pControlName, String pParamName, boolean pDefaultValue)
	{
		// The boolean default is turned into "1" or "0" so it goes through the same string
		// conversion as a stored value; a stored empty string also falls back to it.
		String value = getParameterAsString(pControlName, pParamName, pDefaultValue==true?"1":"0");
		return SwingConvert.stringToBoolean(value);
	}

	public int getParameterAsInteger(String pControlName, String pParamName, String pDefaultValue)
	{
		int retour = 0;
		SwingUIThemeControl themeControl = this.themeControl(pControlName);
		if(themeControl!=null)
		{
			retour = SwingConvert.stringToInteger(themeControl.controlParameter(pParamName,pDefaultValue));
		}
		else
		{
			retour = SwingConvert.stringToInteger(pDefaultValue);
		}
		return retour;
	}

	public int getParameterAsDpValue(String pControlName, String pParamName, String pDefaultValue)
	{
		int retour = 0;
		// The theme stores the value in dp, and dpValueOf turns it into pixels for the activity's
		// display.
		int themeValue = this.getParameterAsInteger(pControlName, pParamName, pDefaultValue);		
		retour = SwingConvert.dpValueOf(themeValue, activity);
		return retour;	
	}

	public float getParameterAsFloat(String pControlName, String pParamName, String pDefaultValue)
	{
		float retour = 0;
		SwingUIThemeControl themeControl = this.themeControl(pControlName);
		if(themeControl!=null)
		{
			retour = SwingConvert.stringToFloat(themeControl.controlParameter(pParamName,pDefaultValue));
		}
		else
		{
			retour = SwingConvert.stringToFloat(pDefaultValue);
		}
		return retour;		
	}

	/**
	 * Stacks backColor under frontColor and insets the front layer by the margins in pixels, so
	 * backColor shows only as edge strips: margins 0, 0, 0, 2 give a 2-pixel bottom border.
	 */
	public LayerDrawable getBorders(int frontColor, int backColor, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
		LayerDrawable layerDrawable;

		Drawable[] layers = new Drawable[2];

		layers[0] = new ColorDrawable(backColor);
		layers[1] = new ColorDrawable(frontColor);

		layerDrawable = new LayerDrawable(layers);
		layerDrawable.setLayerInset(1, leftMargin, topMargin, rightMargin, bottomMargin);

		return layerDrawable;
	}

	@Override
	public void requestUnavailableData(SwingCacheManagerListenerArgs arg)
	{
		// The image cache is a different class, so it is matched through getBitmapCacheManager;
		// the other two are told apart by reference, and a key from any other cache is ignored.
		String objectKey = arg.getObjectKey();
		if(arg.getBitmapCacheManager() == this.themeImages)
		{
			this.loadThemeImageWithCode(objectKey);
		}
		else if(arg.getCacheManager() == this.themeIcons)
		{
			this.loadThemeIconWithCode(objectKey);
		}
		else if(arg.getCacheManager() == this.themeControls)
		{
			this.loadThemeControlWithControlName(objectKey);
		}
	}

	/**
	 * Only a found bitmap is cached, so a code with no image is queried again on every lookup.
	 */
	private void loadThemeImageWithCode(String code)
	{
		Bitmap bmp = this.loadThemeImageFromDatabaseWithCode(code);
		if(bmp != null)
		{
			this.themeImages.addObjectWithKey(code, bmp);
		}
	}

	/**
	 * Icons come from the same picture rows as images but are cached separately, wrapped as
	 * SwingIconItem; nothing is cached when no bitmap is found.
	 */
	private void loadThemeIconWithCode(String code)
	{
		Bitmap bmp = this.loadThemeImageFromDatabaseWithCode(code);
		if(bmp != null)
		{
			SwingIconItem iconItem = new SwingIconItem(bmp);
			this.themeIcons.addObjectWithKey(code, iconItem);
		}
	}

	private Bitmap loadThemeImageFromDatabaseWithCode(String code)
	{
		Bitmap img = null;
		byte[] blob = null;

		// In V4 mode the row must be enabled and either for this platform or generic; sorting by
		// IFNULL(platform,'') DESC puts a platform-specific row ahead of the empty generic one,
		// and LIMIT 1 keeps it. The default theme is tried only when the current theme has no row,
		// while the legacy table has no such fallback.
		if(SwingMobileApplication.swingV4) {
			// Get blob bitmap with current theme form ID
			blob = this.database.getBlobByChunks("sw_data_confThemePicture", "dataPicture", "conftheme_ID = ? AND (platform = ? OR platform IS NULL OR platform = '') AND enabled = 1 AND codePicture = ?", "IFNULL(platform,'') DESC LIMIT 1", this.formtheme_ID, this.platformType.toString(), code);
			// Bitmap data is null
			if(blob == null)
			{
				// Get blob bitmap default theme form ID
				blob = this.database.getBlobByChunks("sw_data_confThemePicture", "dataPicture", "conftheme_ID = ? AND (platform = ? OR platform IS NULL OR platform = '') AND enabled = 1 AND codePicture = ?", "IFNULL(platform,'') DESC LIMIT 1", this.defaultFormtheme_ID, this.platformType.toString(), code);
			}
		}
		else {
			// Get blob bitmap with current theme form ID
			blob = this.database.getBlobByChunks("sw_data_formthemeimage", "dataImage", "formtheme_ID = ? AND (plateforme = ? OR plateforme = '' OR plateforme IS NULL) AND actif = 1 AND codeImage = ?", "IFNULL(plateforme,'') DESC LIMIT 1", this.formtheme_ID, this.platformType.toString(), code);
		}

		if(blob != null)
		{
			// Bitmap data not null, bitmap create
			img = SwingConvert.bytesToBitmap(blob);
		}

		return img;
	}

	private void loadThemeControlWithControlName(String controlName)
	{
		SwingUIThemeControl control;

		// With a default theme, rows from the current theme load first and the default theme's
		// rows are merged after; loadParameters keeps the first value per code, so the current
		// theme wins and the default only fills gaps.
		if(this.defaultFormtheme_ID != null)
		{
			control = new SwingUIThemeControl(controlName, this.formtheme_ID, this.platformType, this.database,this._applicationParams);
			control.loadParameters(controlName, this.defaultFormtheme_ID, this.platformType, this.database);
		}
		else
		{
			control = new SwingUIThemeControl(controlName, this.formtheme_ID, this.platformType, this.database, this._applicationParams);
		}

		// The control is cached even when no rows were found, so later lookups of this name skip
		// the database.
		this.themeControls.addObjectWithKey(controlName, control);
	}

	public SwingPlatformType getPlatformType()
	{
		return this.platformType;
	}

	public boolean setFormThemeCode(String themeCode)
	{
		return this.setFormThemeCode(themeCode, null);
	}

	/**
	 * Resolves both codes before changing anything and applies them only if the theme code is
	 * found and the default code is either absent or found too. With a default code that matches
	 * no enabled theme, it returns false and both IDs stay as they were. A null default keeps the
	 * previous defaultFormtheme_ID, and cached entries are not cleared here.
	 */
	public boolean setFormThemeCode(String themeCode, String defaultThemeCode)
	{
		String themeID = this.getThemeID(themeCode);
		String defaultThemeID  = this.getThemeID(defaultThemeCode);
		boolean result = false;

		if(themeID != null && (defaultThemeCode == null || defaultThemeID != null))
		{
			this.formtheme_ID = themeID;
			if(defaultThemeID != null)
			{
				this.defaultFormtheme_ID = defaultThemeID;
			}
			result = true;
		}

		return result;
	}

	private String getThemeID(String themeCode)
	{
		String result = null;

		if(themeCode != null && !themeCode.isEmpty())
		{
			// The code is used as a LIKE pattern against enabled themes, so % and _ in it act as
			// wildcards, and the first row is taken; null or empty codes return null without a
			// query.
			SwingDatabaseQuery qry = this.database.databaseQueryFactoryWithQuery("SELECT conftheme_ID FROM sw_data_conftheme WHERE codeConftheme LIKE ? AND enabled = 1", themeCode);

			if(qry.fetchQuery())
			{
				result = qry.fieldValueAsStringByName("conftheme_ID");
			}
			qry.closeQuery();
			qry.dealloc();
		}

		return result;
	}
	
	/**
	 * Recupere une  image dans le theme
	 * @param pContext
	 * @param pImageCode
	 * @param pApplication
	 * @return
	 */
	public static Bitmap getImageThemeInFolder(Context pContext, String pImageCode,SwingApplication pApplication)
	{
		// Reads the PNG that copyImageToDocumentFolderWithImageCode writes, needing neither a
		// database nor an instance; it returns null when the file is absent.
		File fileDestPath = new File(SwingFile.pathInDocumentsWithApplication(pApplication,pContext) + File.separator + "ThemeImage" + File.separator);
		File anyFile = new File( fileDestPath.getAbsolutePath() + File.separator + pImageCode + ".png");
		Bitmap theImage = null;
		if(anyFile.exists()){
			theImage = SwingConvert.bytesToBitmap(SwingFile.fileToData(anyFile.getAbsolutePath()));
		}
			
		return theImage;
	}

	public boolean isDesignWeavy() {
		return designWeavy;
	}

	public void setImageColorFilter(Drawable pDrawable, int pColor)
	{
		// Integer division runs before the float conversion and yields each channel in 0 to 255:
		// for 0xFF8040, red is 0xFF0000/0xFFFF = 255, green 0x8000/0xFF = 128 and blue 64. A green
		// of 0xFF gives 256, which the matrix result clamps to 255.
		float r = (pColor & 0XFF0000)/0XFFFF;
		float g = (pColor & 0X00FF00)/0X00FF;
		float b = (pColor & 0X0000FF);
		// The matrix drops each pixel's RGB and puts the constant color in its place while passing
		// alpha through, so the drawable becomes a silhouette in pColor; pColor's own alpha is
		// ignored.
		float[] cm =
				{
						0, 0, 0, 0, r, // For RED
						0, 0, 0, 0, g, // For GREEN
						0, 0, 0, 0, b, // For BLUE
						0, 0, 0, 1, 0 };
		pDrawable.setColorFilter(new ColorMatrixColorFilter(cm));
	}

	/**
	 * Applique un filtre de couleur sur une image.
	 */
	public Bitmap setImageColorFilter(Bitmap pBitmap, int pColor)
	{
		// Works on a mutable copy, leaving pBitmap unchanged, and the copy is drawn onto itself
		// through the filter.
		Bitmap bmOut = pBitmap.copy(pBitmap.getConfig(), true);
		// Paint object allows enhancing the bitmap image. Setting color
		// filter to the given color.
		Paint paintColor = new Paint();
		// LightingColorFilter multiplies each channel by pColor's channel over 255 and adds 1 to
		// blue only: an opaque white pixel with 0xFF8040 comes out as 255, 128, 65.
		paintColor.setColorFilter(new LightingColorFilter(pColor, 1));
		// Create a Canvas object and draw the bitmap on this canvas.
		Canvas canvasColor = new Canvas(bmOut);
		canvasColor.drawBitmap(bmOut, 0, 0, paintColor);
		return bmOut;
	}
}
