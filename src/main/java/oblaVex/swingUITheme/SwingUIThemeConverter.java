/*
 * Reads typed values from one SwingUIThemeControl, picked by name at construction or set later.
 * When no control is held or the parameter is empty, it falls back to the caller's default string.
 * The control is fetched once, so the converter keeps the object it got even if the theme's cache
 * changes afterwards.
 */
package oblaVex.swingUITheme;

import android.content.Context;

import oblaVex.swingUtils.SwingConvert;

public class SwingUIThemeConverter {
	
	private Context context;
	private SwingUITheme uiTheme;
	private SwingUIThemeControl currentThemeControl;
	
	public SwingUIThemeConverter(Context context, SwingUITheme uiTheme)
	{
		this.context = context;
		this.uiTheme = uiTheme;
		this.currentThemeControl = null;
	}
	
	public SwingUIThemeConverter(Context context, SwingUITheme uiTheme, String themeControlName)
	{
		this.context = context;
		this.uiTheme = uiTheme;
		this.currentThemeControl = this.uiTheme.themeControl(themeControlName);
	}


	/**
	 * Reads the value as dp and converts it to pixels for this converter's context.
	 */
	public int getPxValueConvertedFromDp(String paramCode, String defaultValue) {
		int paramValue = 0;

		paramValue = retrieveIntValueFromTheme(paramCode, defaultValue);
		paramValue = SwingConvert.dpValueOf(paramValue, this.context);

		return paramValue;
	}

	/**
	 * Returns the stored integer unchanged, with no dp conversion; getDpValue does the same.
	 */
	public int getPxValue(String paramCode, String defaultValue) {
		int paramValue = 0;

		paramValue = retrieveIntValueFromTheme(paramCode, defaultValue);

		return paramValue;
	}
	
	public int getDpValue(String paramCode, String defaultValue) {
		int paramValue = 0;
		
		paramValue = retrieveIntValueFromTheme(paramCode, defaultValue);
		
		return paramValue;
	}

	public String getStringValue(String paramCode, String defaultValue)
	{
		String paramValue = "";
		paramValue = retrieveStringValueFromTheme(paramCode, defaultValue);
		return paramValue;
	}

	/**
	 * Converts the stored or default string with stringToUIColor.
	 */
	public int getColorValue(String paramCode, String defaultValue)
	{
		int paramValue = 0;
		String paramCodeString = this.retrieveStringValueFromTheme(paramCode, defaultValue);
		paramValue = SwingConvert.stringToUIColor(paramCodeString);
		return paramValue;
	}
	
	private String retrieveStringValueFromTheme(String paramCode, String defaultValue)
	{
		String returnValue = defaultValue;
		
		if (this.currentThemeControl != null){		
			returnValue = this.currentThemeControl.controlParameter(paramCode, defaultValue);
		}
		
		return returnValue;
	}
	
	/**
	 * Both branches parse defaultValue when the control is missing or the value empty, since
	 * retrieveStringValueFromTheme already falls back to it.
	 */
	private int retrieveIntValueFromTheme(String paramCode, String defaultValue)
	{
		int returnValue =0;
		String valueTheme;
		if (this.currentThemeControl != null){
			valueTheme = retrieveStringValueFromTheme(paramCode, defaultValue);
			returnValue = SwingConvert.stringToInteger(valueTheme);
		}
		else
		{
			returnValue = SwingConvert.stringToInteger(defaultValue);
		}
		return returnValue; 
	}

	public SwingUIThemeControl getCurrentThemeControl() {
		return currentThemeControl;
	}

	public void setCurrentThemeControl(SwingUIThemeControl currentThemeControl) {
		this.currentThemeControl = currentThemeControl;
	}	
}
