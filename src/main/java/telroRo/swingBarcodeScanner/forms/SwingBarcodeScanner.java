/*
 * A scanner control built from three children: a round status indicator, a scan button beside it,
 * and a read-only text field below showing the last value. It registers with the application's
 * barcode scanner manager when constructed and unregisters in release. A value arrives either from
 * the manager through barcodeDidScan or from the edition popup opened by beginEdition and closed
 * in editionDidFinish. Both paths write the text field, store the value as the inner value of
 * controlProperties, then fire valueChangedEventManager. SwingBarcodeScannerConfig styles the
 * button through getBtScan and sets the two display flags through their setters.
 */
package telroRo.swingBarcodeScanner.forms;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.SwingControlEditionModeType;
import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingButton.forms.SwingButton;

import swingMain.classes.SwingAppliData;

import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerType;
import oblaVex.swingDebug.outline.SwingOutlineRelativeLayout;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;

/**
 * This class display a button to scan and last scanned barcode if it's available
 */
public class SwingBarcodeScanner extends SwingOutlineRelativeLayout implements SwingControlInterface,SwingBarcodeScannerManagerListener,SwingControlEditionListener
{
	/**
	 * These ids are the RelativeLayout anchors: the button sits RIGHT_OF the indicator, and the
	 * text field sits BELOW the button.
	 */
	private static final int ID_INDICATOR = 1;
	private static final int ID_BUTTON = 2;
	private static final int ID_TEXT = 3;

	//The control properties
	private SwingControlProperties controlProperties;
	/**
	 * Cleared in release, so anything that goes through it must happen before release.
	 */
	private SwingAppliData appliData;
	//When the value changes, we notify this manager
	private SwingEventManager valueChangedEventManager;
	
	// [3] edition spec (if needed)
	private SwingControlEdition controlEdition;
	
	/**
	 * An optional outer listener that is told when the edition popup starts and finishes; every
	 * use checks it for null.
	 */
	private SwingControlEditionListener controlEditionListener;
	
	
	
	private boolean showLastScanResult;
	private boolean allowManualInput;
	
	private SwingBarcodeScannerType scannerType;
	
	//SCAN BUTTON
	private SwingButton btScan;
	//INDICATOR
	private CustomBorderShapeDrawable indicatorBackground;
	/**
	 * The indicator's size in pixels, also used as the end y of the indicator gradient.
	 */
	private int indicatorSize;
	
	//Manual input field
	private EditText manualInputTextField;

	public SwingBarcodeScanner(Context context, SwingAppliData appliData)
	{
		super(context);
		this.appliData = appliData;
		this.controlProperties = new SwingControlProperties();
		this.controlProperties.setSwControl(this);
		this.controlProperties.setFrame(0, 0, 0, 0);
		//Prepare listener and event manager
		this.valueChangedEventManager=new SwingEventManager();
		//Set default settings
		this.showLastScanResult = true;
		// Both flags must be set before initDisplayView. It creates the text field only when
		// showLastScanResult is true, and adds the hint only when allowManualInput is true. So the
		// field is always created at construction.
		this.allowManualInput = true;
		//Set the scanner
		this.appliData.getBarcodeScannerManager().addBarcodeScannerListener(this);
		//Init display
		this.initDisplayView();
	}

	@Override
	public void release()
	{
		//Release memory
		if(this.controlEdition != null)this.controlEdition.release();
		// Dropped after release so that a later beginEdition would build a fresh edition.
		this.controlEdition = null;
		//Stop listen to the scan manager
		this.appliData.getBarcodeScannerManager().removeBarcodeScannerListener(this);
		//Release local variables
		this.appliData = null;
		//Release memory
		this.controlProperties=null;
		// After release, getValueChangedEventManager returns null.
		this.valueChangedEventManager=null;
	}

	//
	// Getters & Setters
	//
	
	public void setControlEditionListener(SwingControlEditionListener controlEditionListener)
	{
		this.controlEditionListener = controlEditionListener;
	}	
	
	public SwingAppliData getAppliData()
	{
		return this.appliData;
	}

	public SwingButton getBtScan()
	{
		return btScan;
	}

	public EditText getManualInputTextField()
	{
		return this.manualInputTextField;
	}

	public boolean isShowLastScanResult()
	{
		return showLastScanResult;
	}

	public void setShowLastScanResult(boolean showLastScanResult)
	{
		this.showLastScanResult = showLastScanResult;
		// The field is only hidden with GONE, not removed, so updateValue and barcodeDidScan still
		// write to it.
		this.manualInputTextField.setVisibility(this.showLastScanResult ? View.VISIBLE : View.GONE);
	}

	public boolean isAllowManualInput()
	{
		return allowManualInput;
	}

	public void setAllowManualInput(boolean allowManualInput)
	{
		this.allowManualInput = allowManualInput;
		// Only the hint changes. The field stays non-focusable with no key listener either way.
		if(allowManualInput)
			this.manualInputTextField.setHint(SwingLanguage.getInstance().getTextWithKey("SwingBarcodeScanner_mgPlaceholder",SwingLanguageKeys.App_ManualTyping));
		else
			this.manualInputTextField.setHint(null);
	}

	public SwingBarcodeScannerType getScannerType()
	{
		return scannerType;
	}

	public void setScannerType(SwingBarcodeScannerType scannerType)
	{
		this.scannerType = scannerType;
	}

	//
	// SwingControlInterface methods
	//
	
	@Override
	public void updateFrame()
	{
	}

	@Override
	public void updateDisplay()
	{
		// Only the button follows the enabled state; touches on the other children are blocked by
		// onInterceptTouchEvent.
		this.btScan.setEnabled(this.controlProperties.isEnabled());
	}

	@Override
	public void updateValue()
	{
		// Copies the property value into the field only; the inner value is not touched here.
		this.manualInputTextField.setText(this.controlProperties.getValue());
	}

	@Override
	public void updateImage()
	{
	}

	@Override
	public void viewActivation(boolean activation)
	{
		
	}
	
	@Override
	public void beginEdition()
	{
		//Present edition on screen when the shell main view is available.

			if (this.appliData.getShell().getShellMainView() != null)
			{
				// [0] Advise user control
				if (this.controlEditionListener != null)
					this.controlEditionListener.editionDidStart();
				// [1] Set up control
				if (this.controlEdition == null)
				{
					// Created once and reused on later calls, with this control as its listener so
					// editionDidFinish comes back here.
					this.controlEdition = new SwingControlEdition(this.controlProperties.getDescription(),SwingControlEditionModeType.TextViewSingleLine,true,true,true,false,appliData.getShell().getShellMainView(),appliData.getUITheme());
					this.controlEdition.setListener(this);
				}
				// [2] Assign value
				this.controlEdition.setValue(this.manualInputTextField.getText().toString());
				// [3] Then do it !
				this.controlEdition.showEdition();
			}

	}

	@Override
	public void endEdition()
	{
	}

	@Override
	public void editionDidStart()
	{
		
	}

	@Override
	public void editionDidFinish(boolean value)
	{
		// False leaves the field and inner value unchanged but is still forwarded to the outer
		// listener.
		if (value)
		{
			// The field and inner value are set before callMethod, so value-changed handlers see
			// the new value.
			this.manualInputTextField.setText(this.controlEdition.getValue());

			//Set display value to inner value
			this.controlProperties.setInnerValue(this.controlEdition.getValue());
			//Notify ValueChanged
			this.valueChangedEventManager.callMethod();
		}
		//Advise user control
		if (this.controlEditionListener != null)
			this.controlEditionListener.editionDidFinish(value);
	}
	
	//
	// Customization methods
	//

	private void initDisplayView()
	{
		//We make this super view transparent to all
		this.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));

		//INDICATOR
		this.indicatorSize = SwingConvert.dpValueOf(20,this.getContext());
		// A 4 dp margin used on the top, right and bottom of the indicator and above the text
		// field.
		int marge = SwingConvert.dpValueOf(4,this.getContext());
		// The 1.5 stroke width is in pixels and is not converted from dp.
		this.indicatorBackground = new CustomBorderShapeDrawable(new OvalShape(), 1.5f);
		this.indicatorBackground.setBounds(0, 0, this.indicatorSize, this.indicatorSize);
		View indicator = new View(this.getContext());
		indicator.setId(ID_INDICATOR);
		indicator.setBackgroundDrawable(this.indicatorBackground);
		RelativeLayout.LayoutParams indicatorLayoutParam = new RelativeLayout.LayoutParams(this.indicatorSize,this.indicatorSize);
		indicatorLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		indicatorLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		indicatorLayoutParam.setMargins(0, marge, marge, marge);
		indicator.setLayoutParams(indicatorLayoutParam);
		this.addView(indicator);
		// Must run after indicatorBackground and indicatorSize are set, since the gradient uses
		// both.
		this.updateIndicatorColor();

		//SCAN BUTTON
		this.btScan = new SwingButton(this.getContext(),appliData.getUITheme(),appliData.getApplication(),appliData);
		this.btScan.setId(ID_BUTTON);
		RelativeLayout.LayoutParams buttonLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The button spans from the indicator's right edge to the parent's right edge.
		// alignWithParent makes it fall back to the parent if the anchor is missing.
		buttonLayoutParam.addRule(RelativeLayout.RIGHT_OF,ID_INDICATOR);
		buttonLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonLayoutParam.alignWithParent = true;
		this.btScan.setLayoutParams(buttonLayoutParam);
		// These are defaults; applyConfig later replaces the text and either the model or the
		// background.
		this.btScan.setModel(1);
		this.btScan.setText("Scan");
		int padding = SwingConvert.dpValueOf(5, this.getContext());
		this.btScan.setPadding(0,padding,0,padding);
		this.btScan.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				scanButtonDidClick();
			}
		});
		this.addView(this.btScan);

		//LABEL
		if(this.showLastScanResult)
		{
			this.manualInputTextField = new EditText(this.getContext());
			this.manualInputTextField.setId(ID_TEXT);
			RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			labelLayoutParams.addRule(RelativeLayout.BELOW,ID_BUTTON);
			labelLayoutParams.setMargins(0,marge,0,0);
			this.manualInputTextField.setLayoutParams(labelLayoutParams);
			// Typing into the field directly is blocked here: it cannot take focus and has no key
			// listener. Manual values come through the edition popup.
			this.manualInputTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			this.manualInputTextField.setFocusable(false);
			this.manualInputTextField.setEllipsize(TextUtils.TruncateAt.END);
			// Keeps long barcodes on one line, cut with an ellipsis at the end.
			this.manualInputTextField.setHorizontallyScrolling(true);
			this.manualInputTextField.setKeyListener(null);
			
			// The background drawable depends on the global swingV4 flag.
			if (SwingMobileApplication.swingV4)
				this.manualInputTextField.setBackgroundResource(R.drawable.edittextv4);
			else
				this.manualInputTextField.setBackgroundResource(R.drawable.edittext);
				
			
			this.manualInputTextField.setGravity(Gravity.CENTER);
			//Set default value
			if(this.allowManualInput)
				this.manualInputTextField.setHint(SwingLanguage.getInstance().getTextWithKey("SwingBarcodeScanner_mgPlaceholder",SwingLanguageKeys.App_ManualTyping));
			this.addView(this.manualInputTextField);
		}
	}

	private void updateIndicatorColor()
	{
		int [] colors = new int[2];
        // Example: a 20 dp indicator at density 2 is 40 px tall. The colours blend from y 0 to 20,
        // and CLAMP keeps the second colour solid from y 20 to 40.
        float[] positions = new float[] { 0, 0.5f };
        // One colour pair and stroke colour is used when the manager reports connected, another
        // otherwise.
        if(this.appliData.getBarcodeScannerManager().isConnected())
        {
        	colors[0] = SwingConvert.stringToUIColor("D2F0D2");
        	colors[1] = SwingConvert.stringToUIColor("0AD20A");
        	this.indicatorBackground.setStrokeColor(SwingConvert.stringToUIColor("00A000"));
        }
        else
        {
        	colors[0] = SwingConvert.stringToUIColor("F0D2D2");
        	colors[1] = SwingConvert.stringToUIColor("D20A0A");
        	this.indicatorBackground.setStrokeColor(SwingConvert.stringToUIColor("A00000"));
        }
        // The shader is set on the fill paint only. The stroke paint was copied before any shader
        // existed, so the outline stays a solid colour.
        this.indicatorBackground.getPaint().setShader( new LinearGradient(0,0, 0,this.indicatorSize, colors, positions,Shader.TileMode.CLAMP));

	}

	/**
	 * This only asks the manager to scan; the control's value changes in barcodeDidScan.
	 */
	private void scanButtonDidClick()
	{
		//We call the scan method of the manager
		this.appliData.getBarcodeScannerManager().scan();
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

	/**
	 * Returning true when disabled intercepts every touch, so neither the button nor the field
	 * receives it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		//If control is disabled, we will capture touch event to prevent sons controls to treat it.
		return !this.controlProperties.isEnabled();
	}

	//
	// SwingBarcodeScannerManagerListener methods
	//

	@Override
	public void deviceDidConnect()
	{
		//Update indicator color
		this.updateIndicatorColor();
	}

	@Override
	public void deviceDidDisconnect()
	{
		//Update indicator color
		this.updateIndicatorColor();
	}

	/**
	 * Follows the same order as editionDidFinish: write the field, store the inner value, then
	 * notify.
	 */
	@Override
	public void barcodeDidScan(String barcode)
	{
		Log.i("SwingBarcodeScanner","Scan result : " + barcode);
		//Display result in label
		this.manualInputTextField.setText(barcode);
		//Store the code as inner value
		this.controlProperties.setInnerValue(barcode);
		//Notify ValueChanged
		this.valueChangedEventManager.callMethod();
	}

	@Override
	public void barcodeCanceled()
	{

	}
	
	/**
	 * This class permits to customize border
	 */
	private class CustomBorderShapeDrawable extends ShapeDrawable
	{
		// fill and stroke paints
		private Paint fillpaint, strokepaint;
		// stroke width
		private float strokeWidth;
		/**
		 * Kept alongside strokepaint, which is what actually draws with this colour.
		 */
		private int strokeColor;

		public void setStrokeColor(int color)
		{
			this.strokeColor = color;
			this.strokepaint.setColor(color);
			// Requests a redraw so the new outline colour shows.
			this.invalidateSelf();
		}
		
		public CustomBorderShapeDrawable(Shape s, float strokeWidth)
		{
			super(s);
			// init paint objects
			fillpaint = this.getPaint();
			// A copy of the fill paint made at construction, switched to the stroke style so it
			// draws only the outline.
			strokepaint = new Paint(fillpaint);
			strokepaint.setStyle(Paint.Style.STROKE);

			// store stroke width
			this.strokeWidth = strokeWidth;
			strokepaint.setStrokeWidth(strokeWidth);
		}

		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint)
		{
			// create new "fit to bounds" matrix
			Matrix m = new Matrix();
			// Maps the shape inward by half the stroke width so the centred stroke stays inside
			// the bounds. Example: a 40 px shape with a 1.5 stroke is drawn into 0.75 to 39.25.
			m.setRectToRect(
					// src rect is just the shape's size
					new RectF(0, 0, shape.getWidth(), shape.getHeight()),
					// dst rect must be deflated by half stroke width
					new RectF(this.strokeWidth / 2, this.strokeWidth / 2, shape.getWidth() - this.strokeWidth
							/ 2, shape.getHeight() - this.strokeWidth / 2),
					// the matrix should fill the shape's src rectangle
					Matrix.ScaleToFit.FILL);
			canvas.concat(m);
			
			// draw shape with existing paint
			shape.draw(canvas, paint);
			// draw shape's outline with stroke paint
			shape.draw(canvas, this.strokepaint);
		}
	}
}
