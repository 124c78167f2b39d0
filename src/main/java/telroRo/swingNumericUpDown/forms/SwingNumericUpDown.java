/*
 * A numeric picker drawn as an outlined button. It holds a nullable Double and shows it as text
 * formatted through the display mask. It also copies the value into controlProperties as an
 * unmasked inner value string, then fires valueChangedEventManager. Editing goes through a
 * SwingControlEdition numpad. beginEdition creates the numpad on first use, registers this control
 * as its listener and seeds it with the current value. editionDidFinish then clamps the returned
 * number to minimum..maximum and stores it through setValue. updateValue works the other way,
 * parsing the string held by controlProperties.
 */
package telroRo.swingNumericUpDown.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.SwingControlEditionModeType;
import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDebug.outline.SwingOutlineButton;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

public class SwingNumericUpDown extends SwingOutlineButton implements SwingControlInterface, SwingControlEditionListener
{
	/**
	 * Null means no value: the text is emptied and the inner value becomes null.
	 */
	private Double value;
	/**
	 * The bounds are applied only when numpad edition finishes; setValue and updateValue store
	 * numbers outside them unchanged.
	 */
	private double minimum;
	private double maximum;
	/**
	 * Handed to the numpad as its step on every beginEdition.
	 */
	private float increment;
	private boolean showDecimal;
	private boolean inlineEdition;
	
	private SwingShellMainView shellMainView;
	private SwingUITheme uiTheme;
	private SwingControlEdition controlEdition;
	/**
	 * Outer listener, told when numpad edition starts and when it finishes.
	 */
	private SwingControlEditionListener controlEditionListener;
	
	private SwingControlProperties controlProperties;
	private SwingEventManager valueChangedEventManager;
	
	//Button Creator
	public SwingNumericUpDown(Context context, SwingShellMainView smv, SwingUITheme ut)
	{
		super(context);
		shellMainView = smv;
		uiTheme = ut;
		
		controlProperties = new SwingControlProperties();
		// Links the properties back to this control.
		controlProperties.setSwControl(this);
		controlProperties.setFrame(0, 0, 0, 0);
		
		valueChangedEventManager = new SwingEventManager();
		
		// The default range is -999999999 to 999999999, with a step of 1 and no decimals.
		minimum = -999999999;
		maximum = 999999999;
		increment = 1;
		showDecimal = false;
		
		//On specifie le texte indicatif pour un pouvoir afficher une valeur
		setHint(SwingLanguage.getInstance().getTextWithKey("SwingNumericUpDown_mgDatePlaceholder", SwingLanguageKeys.App_NoValueSelected));
		
		// The Weavy design draws its own outline with a chevron; other designs take a background
		// drawable chosen by swingV4.
		if(uiTheme.isDesignWeavy())
		{
			setTextColor(Color.parseColor("#2F3B46"));
			
			//Remove padding between text and drawable
			final int paddingPx = SwingConvert.dpValueOf(5, getContext());
			// 5dp on the left and right, none on the top and bottom.
			setPadding(paddingPx, 0, paddingPx, 0);
			
			//Set drawable to ComboBox
			this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chevron, 0);
			
			//Set outline
			int cornerRadius = SwingConvert.dpValueOf(4, getContext());
			GradientDrawable gradient = new GradientDrawable();
			gradient.setShape(GradientDrawable.RECTANGLE);
			// Eight entries are four corners, each with an x and a y radius, all set to 4dp.
			gradient.setCornerRadii(new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius});
			gradient.setColor(Color.TRANSPARENT);
			gradient.setStroke(SwingConvert.dpValueOf(1, getContext()), SwingConvert.stringToUIColor("#2F3B4626"));
			setBackgroundDrawable(gradient);
		}
		else
		{
			setTextColor(Color.BLACK);
			if(SwingMobileApplication.swingV4)
			{
				setBackgroundResource(R.drawable.comboboxv4);
			}
			else
			{
				setBackgroundResource(R.drawable.combobox);
			}
		}
		
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.END);
	}
	
	/**
	 * Releases the numpad and drops every reference, so this must be the last call: setValue and
	 * beginEdition need controlProperties and shellMainView.
	 */
	public void release()
	{
		shellMainView = null;
		uiTheme = null;
		if(controlEdition != null)
		{
			controlEdition.release();
		}
		controlEdition = null;
		controlEditionListener = null;
		controlProperties = null;
		valueChangedEventManager = null;
	}
	
	public void setControlEditionListener(SwingControlEditionListener listener)
	{
		controlEditionListener = listener;
	}
	
	public SwingControlEdition getControlEdition()
	{
		return controlEdition;
	}
	
	//Value
	public Double getValue()
	{
		return value;
	}
	
	/**
	 * Stores the value with no range check. The shown text goes through doubleToString, then
	 * through cleanDoubleString when decimals are off, then through the display mask or the
	 * default "0.######".
	 */
	public void setValue(Double d)
	{
		value = d;
		if(value != null)
		{
			String s = SwingConvert.doubleToString(value);
			if(!showDecimal)
			{
				s = SwingConvert.cleanDoubleString(s);
			}
			
			if(controlProperties.getDisplayMask() != null && !controlProperties.getDisplayMask().isEmpty())
			{
				s = SwingStringEx.formatString(s, controlProperties.getDisplayMask());
			}
			else
			{
				s = SwingStringEx.formatString(s, "0.######");	
			}
			
			setText(s);
		}
		else
		{
			setText("");
		}
		// Runs on every call, even when the value is unchanged, so every setValue fires the
		// value-changed event.
		valueDidChange();
	}
	
	/**
	 * Builds the inner value without the display mask. With decimals on, a string with no point
	 * gets ".0", so "5" is stored as "5.0".
	 */
	private void valueDidChange()
	{
		if(value != null)
		{
			String s = SwingConvert.doubleToString(value);
			if(!showDecimal)
			{
				s = SwingConvert.cleanDoubleString(s);
			}
			else
			{
				if(!s.contains("."))
				{
					s = s + ".0";
				}
			}
			controlProperties.setInnerValue(s);
		}
		else
		{
			controlProperties.setInnerValue(null);
		}
		
		valueChangedEventManager.callMethod();
	}
	
	//Minimum
	public double getMinimum() 
	{
		return minimum;
	}
	public void setMinimum(double minimum) 
	{
		this.minimum = minimum;
	}
	
	//Maximum
	public double getMaximum() 
	{
		return maximum;
	}
	public void setMaximum(double maximum) 
	{
		this.maximum = maximum;
	}
	
	//Increment
	public double getIncrement() 
	{
		return increment;
	}
	public void setIncrement(float increment) 
	{
		this.increment = increment;
	}
	
	//ShowDecimal
	public boolean isShowDecimal() 
	{
		return showDecimal;
	}
	public void setShowDecimal(boolean showDecimal) 
	{
		this.showDecimal = showDecimal;
	}

	//Inline Edition
	public boolean isInlineEdition() 
	{
		return inlineEdition;
	}
	public void setInlineEdition(boolean inlineEdition) 
	{
		this.inlineEdition = inlineEdition;
	}
	
	//EventListener implementation
	
	@Override
	//updateDisplay : Change l'état d'activation
	public void updateDisplay() 
	{
		setEnabled(controlProperties.isEnabled());	
	}
	
	@Override
	//updateValue : Transforme la string dans le type associé et change la value visuellement
	public void updateValue() 
	{
		// A null or empty property string clears the value; any other string is parsed and stored
		// without clamping.
		Double dd;
		if(controlProperties.getValue() != null && !controlProperties.getValue().isEmpty())
		{
			double d = SwingConvert.stringToDouble(controlProperties.getValue());
			dd = Double.valueOf(d);
		}
		else
		{
			dd = null;
		}
		setValue(dd);
	}
	
	@Override
	public void updateFrame()
	{
	}
	
	@Override
	public void updateImage() 
	{
	}
	
	@Override
	public void viewActivation(boolean foreground)
	{	
	}
	
	@Override
	public SwingControlProperties getControlProperties() 
	{
		return controlProperties;
	}
	@Override
	public SwingEventManager getValueChangedEventManager() 
	{
		return valueChangedEventManager;
	}
	//End EventListener implementation
	
	//EditionListener implementation	
	public void beginEdition() 
	{
		//Edition with NumPad
		if(shellMainView != null)
		{
			// The outer listener hears of the start before the numpad is created or shown.
			if(controlEditionListener != null)
			{
				controlEditionListener.editionDidStart();
			}
			// Created once and reused; later calls only refresh the decimals flag, the step and
			// the starting value.
			if(controlEdition == null)
			{
				controlEdition = new SwingControlEdition(controlProperties.getDescription(), SwingControlEditionModeType.NumPad, true, true, true, false, shellMainView, uiTheme);
				controlEdition.setListener(this);
			}
			
			controlEdition.setNumericUpDownShowDecimal(showDecimal);
			controlEdition.setNumericUpDownIncrement(increment);
			// A null value is passed as null rather than as text.
			controlEdition.setValue((value != null ? SwingConvert.doubleToString(value) : null));
			controlEdition.showEdition();
		}
	}
		
	//Fin d'édition avec implémentation
	@Override
	public void editionDidFinish(boolean bValidationStatus)
	{
		// Runs only when the edit was validated and a numpad exists. An empty result clears the
		// value. Otherwise the number is clamped: with minimum 0 and maximum 10, "15" is stored as
		// 10.0 and "-3" as 0.0.
		if(bValidationStatus && controlEdition != null)
		{
			if(!controlEdition.getValue().isEmpty())
			{
				double d = SwingConvert.stringToDouble(controlEdition.getValue());
				if(d < minimum)
				{
					setValue(Double.valueOf(minimum));
				}
				else if(d > maximum)
				{
					setValue(Double.valueOf(maximum));
				}
				else
				{
					setValue(Double.valueOf(d));
				}
			}
			else
			{
				setValue(null);
			}
		}
		// Forwarded whether or not the edit was validated, so a cancel also reaches the outer
		// listener.
		if(controlEditionListener != null)
		{
			controlEditionListener.editionDidFinish(bValidationStatus);
		}
	}

	@Override
	public void endEdition()
	{
		//NA
	}

	@Override
	public void editionDidStart() 
	{
		//NA
	}
	//End EditionListener implementation
}
