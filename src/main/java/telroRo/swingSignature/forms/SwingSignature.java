package telroRo.swingSignature.forms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.SwingControlEditionModeType;
import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingButtonAutoBg.SwingButtonAutoBg;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

//#########################################
//### SwingSignature
//#########################################

//Signature control.
public class SwingSignature extends SwingButtonAutoBg implements SwingControlInterface, SwingControlEditionListener 
{
	//#########################################
	//### PROPERTIES
	//#########################################
	
	//Parameters.
	private SwingUITheme uiTheme;
	private SwingShellMainView shellMainView;
	private SwingControlProperties controlProperties;
	private SwingEventManager valueChangedEventManager;
	private SwingControlEditionListener controlEditionListener;
	/**
	 * Held in pixels: the constructor converts its 320 dp default, but applyConfig passes the XML
	 * value unchanged.
	 */
	private int imageSavedMaximumSize; //320dp is default value.
	private float lineWidth; //Image drawing line width.
	//Local.
	private SwingControlEdition controlEdition;
	private Bitmap image; //Signature image (scaled down).
	
	//#########################################
	//### INITIALIZE / RELEASE
	//#########################################

	//Constructor.
	public SwingSignature(Context context, SwingShellMainView swShellMainView, SwingUITheme swUITheme)
	{
		//Init.
		super(context);
		
		//Parameters.
		this.shellMainView = swShellMainView;
		this.uiTheme = swUITheme;
		//Components.
		this.controlProperties = new SwingControlProperties();
		this.controlProperties.setSwControl(this);
		this.controlProperties.setFrame(0, 0, 0, 0); //Default frame.
		this.valueChangedEventManager = new SwingEventManager(); 
		//Defaults.
		this.imageSavedMaximumSize = SwingConvert.dpValueOf(320, this.getContext());
		// Handed to the edition control on every beginEdition, so a change applies the next time
		// editing opens.
		this.lineWidth = 2;
		//Default height.
		this.controlProperties.setHeight(SwingConvert.dpValueOf(80, this.getContext()));
		//Set onClick listener.
		this.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				beginEdition();
			}
		});
		//Default display.
		this.setBackgroundColor(Color.WHITE, false, true);
	}

	//Release.
	public void release()
	{
		//Parameters.
		this.shellMainView = null;
		this.uiTheme = null;
		//Components.
		if (this.controlEdition != null){ this.controlEdition.release(); }
		this.controlEdition = null;
		this.controlEditionListener = null;
		this.image = null;
		// After release the properties and event manager are null, so the control must not be
		// updated again.
		this.controlProperties = null;
		this.valueChangedEventManager = null;
	}
	
	//#########################################
	//### ACCESS
	//#########################################
	
	public void setControlEditionListener(SwingControlEditionListener controlEditionListener){ this.controlEditionListener = controlEditionListener; }
	
	public SwingControlEdition getControlEdition(){ return this.controlEdition; }
	
	public int getImageSavedMaximumSize(){ return this.imageSavedMaximumSize; }
	public void setImageSavedMaximumSize(int imageSavedMaximumSize){ this.imageSavedMaximumSize = imageSavedMaximumSize; }
	
	public float getLineWidth(){ return this.lineWidth; }
	public void setLineWidth(float lineWidth){ this.lineWidth = lineWidth; }
	
	//Signature image.
	public Bitmap getImage(){ return this.image; }
	public void setImage(Bitmap image)
	{
		//Save new value.
		this.image = image;
		//Display image.
		this.controlProperties.setInnerValue(((this.image != null) ? "1" : "0")); //Dummy value to set empty value status.
		// The inner value "1"/"0" only flags empty or not; updateValue treats "0" or null as
		// empty. A null image restores the white background.
		if (this.image == null){ this.setBackgroundColor(Color.WHITE); }
		else{ this.setBackgroundDrawable(new BitmapDrawable(this.getResources(), this.image)); }
		// Value-changed handlers run on every call, including the null set by updateValue, so
		// linked controls must accept an empty image.
		this.controlProperties.setInnerImage(image);
		//Execute event handlers.
		this.valueChangedEventManager.callMethod();
	}
	
	//#########################################
	//### INTERFACE
	//#########################################
	
	//Update visual aspect.
	public void updateDisplay()
	{
		//Set enabled.
		this.setEnabled(this.controlProperties.isEnabled());
	}
	
	//Update value.
	public void updateValue()
	{
		//(After an external change.)
		//If empty value.
		if (this.controlProperties.getValue() == null || this.controlProperties.getValue().contentEquals("0"))
		{
			//Set default display (empty).
			this.setImage(null);
		}
	}
	
	//Update image.
	public void updateImage()
	{
		//(After an external change.)
		//Save new image and display.
		this.setImage(this.controlProperties.getImage());
	}
	
	//Update after a frame change.
	public void updateFrame()
	{
		//Method not used.
	}
	
	//View activated or desactivated.
	public void viewActivation(boolean willActivate)
	{
		//Method not used.
	}
	
	//End edit mode with value validation.
	public void endEdition()
	{
		//Method not used.
	}
	
	//Display control edition.
	public void beginEdition()
	{
		//If valid shell view.
		if (this.shellMainView != null)
		{
			//Call edition start handler event.
			if (this.controlEditionListener != null){ this.controlEditionListener.editionDidStart(); }
			//If required, create edition control.
			if (this.controlEdition == null)
			{
				//Create edition control.
				this.controlEdition = new SwingControlEdition(this.controlProperties.getDescription(), SwingControlEditionModeType.Signature, true, true, true, false, this.shellMainView, this.uiTheme);
				// Created once and reused on later clicks; this control receives its
				// editionDidFinish.
				this.controlEdition.setListener(this);
			}
			//Show edition control.
			this.controlEdition.setSignatureLineWidth(lineWidth);
			// The current image is the editor's backdrop. A cancelled edit leaves this.image
			// unchanged.
			this.controlEdition.setImage(this.image);
			this.controlEdition.showEdition();
		}
	}
	
	//Edition did start handler.
	public void editionDidStart()
	{
		//Method not used as it is not related to edition in another control, 
		//but to edition of this control itself which is managed in the current 
		//class (which manages SwingControlEdition creation, display, and cancel events).
	}
	
	//Edition did finish handler.
	//Event from the edition form after edition was finished.
	public void editionDidFinish(boolean hasValidated)
	{
		//Get the signature.
		if (hasValidated)
		{
			// Only a validated edit replaces the image. After a clear with nothing drawn the
			// editor returns null, which empties the control.
			this.setImage(this.controlEdition.getImage());
		}
		//Forward event handler.
		if (this.controlEditionListener != null){ this.controlEditionListener.editionDidFinish(hasValidated); }
	}
	
	//Return control properties.
	public SwingControlProperties getControlProperties()
	{
		return this.controlProperties;
	}

	//Return event manager for linked controls synchronisation.
	public SwingEventManager getValueChangedEventManager()
	{
		return this.valueChangedEventManager;
	}
}
