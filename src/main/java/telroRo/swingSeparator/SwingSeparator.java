/*
 * Displays centred white text on a rounded, filled background with 4dp padding, and acts as a
 * control whose value lives in shared control properties. Text passed to setText is formatted with
 * the display mask when one is set, stored in the properties as the inner value, and then reported
 * to listeners of the value-changed event manager. updateValue pulls the value back from the
 * properties, and updateDisplay copies the enabled flag onto the view.
 */
package telroRo.swingSeparator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.text.InputType;
import android.view.Gravity;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDebug.outline.SwingOutlineAppCompatTextView;
import oblaVex.swingUtils.SwingConvert;

public class SwingSeparator extends SwingOutlineAppCompatTextView implements SwingControlInterface
{
	private SwingControlProperties controlProperties;
	/**
	 * Raw text last passed to setText. It is never null once set, while the screen may show a
	 * masked version of it.
	 */
	private String textValue;
	private SwingEventManager valueChangedEventManager;
	
	public SwingSeparator(Context context)
	{
		super(context);
		{
			//set controlProperties
			controlProperties = new SwingControlProperties();
			controlProperties.setSwControl(this);
			
			//set default frame
			controlProperties.setFrame(0, 0, 0, 0);
			
			//creation des structures de stockage
			valueChangedEventManager = new SwingEventManager();
			
			
			{
				// The background is a PaintDrawable filled with the colour parsed from the hex
				// string, with its corner radius of 4dp converted to pixels for this device.
				PaintDrawable backgroundDrawable = new PaintDrawable(SwingConvert.stringToUIColor("D2D2D2"));
				backgroundDrawable.setCornerRadius(SwingConvert.dpValueOf(4, getContext()));
				
				setBackgroundDrawable(backgroundDrawable);
			}
			
			setTextColor(Color.WHITE);
			
			setGravity(Gravity.CENTER);
			
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE );
			
			{
				int dp4 = SwingConvert.dpValueOf(4, getContext());
				setPadding(dp4, dp4, dp4, dp4);
			}
		}
	}
	
	/**
	 * Drops the properties and the event manager. setText, updateValue and updateDisplay
	 * dereference them, so the control must not be used afterwards.
	 */
	@Override
	public void release()
	{
		//desallocation des composants
		controlProperties = null;
		valueChangedEventManager = null;
	}

	// =======================================================
	// ================= Methodes d'interface =================
	// =======================================================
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
	
	/**
	 * Left empty: this control does not react to frame, image or activation updates, nor to the
	 * start or end of edition.
	 */
	@Override
	public void updateFrame()
	{
	}
	
	@Override
	public void updateDisplay()
	{
		setEnabled(controlProperties.isEnabled());
	}

	@Override
	public void updateImage()
	{
	}
	
	@Override
	public void updateValue()
	{
		setText(controlProperties.getValue());
	}

	@Override
	public void viewActivation(boolean activation)
	{
	}
	
	// =================================================================
	// ============================= METHODES ==========================
	// =================================================================
	@Override
	public void beginEdition()
	{
	}
	
	public void editionDidFinish(final boolean boolValue)
	{
	}
	
	public void editionDidStart()
	{
	}
	
	@Override
	public void endEdition()
	{
	}
	
	/**
	 * Null becomes an empty string, so setText(null) shows nothing and, through valueDidChange,
	 * stores a null inner value.
	 */
	public void setText(String value)
	{
		//on modifie la valeur de la propriété et l'affichage
		textValue = value==null?"":value;
		// A null or empty mask shows the raw text. Otherwise only the displayed text is formatted,
		// while textValue keeps the raw text that goes into the properties.
		if(controlProperties.getDisplayMask()!=null && controlProperties.getDisplayMask().length()>0)
			super.setText(SwingStringEx.formatString(textValue, controlProperties.getDisplayMask()));
		else
			super.setText(textValue);
	
		//action associee a la modification de la valeur
		valueDidChange();
	}
		
	// =======================================================
	// ================= Methodes permettant ================
	// =================== la maj de l'objet =================
	// =======================================================
	private void valueDidChange()
	{
		//synchronisation des proprietes de controle
		controlProperties.setInnerValue(textValue.length()>0?textValue:null);
		
		//on notifie que la valeur a changée
		valueChangedEventManager.callMethod();
		
	}
}
