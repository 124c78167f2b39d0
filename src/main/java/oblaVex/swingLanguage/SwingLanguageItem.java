/*
 * Holds one selectable language: its code, display label, optional resource file path and a flag
 * drawable resolved once in the constructor. The flag field is transient, so an instance read back
 * from a serialized stream returns null from getFlagIcon.
 */
package oblaVex.swingLanguage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.io.Serializable;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingUITheme.SwingUITheme;

public class SwingLanguageItem implements Serializable {
	
	private static final long serialVersionUID = -6799636434038556507L;
	private String code;
	private String label;
	private transient Drawable flagIcon;
	private String resourceFilePath;
	
	public SwingLanguageItem(String code, String label, String resourceFilePath, Context context, SwingApplication application) {
		this.code = code;
		this.label = label;
		this.resourceFilePath = resourceFilePath;
		getLanguageFlagImage(context, application);
	}
	
	public SwingLanguageItem(String code, String label, String resourceFilePath, Context context) {
		this.code = code;
		this.label = label;
		this.resourceFilePath = resourceFilePath;
		getLanguageFlagImage(context, null);
	}
	
	/**
	 * Order: theme image "FLAG_<code>" (V4 with an application only), then a bundled drawable,
	 * then the default flag, so flagIcon is never left null on construction (it is not serialized).
	 */
	private void getLanguageFlagImage(Context context, SwingApplication application){
		flagIcon = null;
		if(application != null && SwingMobileApplication.swingV4){
			// The theme image is tried only when an application was passed, which in this class
			// happens only through the five-argument constructor.
			Bitmap tmpBitmap = SwingUITheme.getImageThemeInFolder(context, "FLAG_"+code, application);
			if(tmpBitmap != null){
				flagIcon = new BitmapDrawable(context.getResources(), tmpBitmap);
			}
		}
		if(flagIcon == null){
			// Example: code "EN-US" looks up "lang_flag_en_us" in V4 and "flagen-us" otherwise;
			// getIdentifier returns 0 for a missing name, which selects the default flag.
			String drawableName = SwingMobileApplication.swingV4 ? "lang_flag_"+code.toLowerCase().replace("-", "_") : "flag" + code.toLowerCase();
			int idResource = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
			idResource = idResource == 0 ? R.drawable.flagdefault : idResource;
			flagIcon = context.getResources().getDrawable(idResource);
		}
	}
	
	public Drawable getFlagIcon() {
		return flagIcon;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}
	
	public String getResourceFilePath() {
		return resourceFilePath;
	}

}
