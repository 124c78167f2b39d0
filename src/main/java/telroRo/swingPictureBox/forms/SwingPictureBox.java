package telroRo.swingPictureBox.forms;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.widget.ImageView;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.HashMap;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingPictureBox.classes.SwingImageViewTouch;
import telroRo.swingPictureBox.classes.SwingPictureBoxPoi;

import swingMain.classes.SwingAppliData;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * ImageView with POI management system.
 *
 */
public class SwingPictureBox extends SwingImageViewTouch implements SwingControlInterface,
												    				SwingImageViewTouch.OnImageViewTouchSingleTapListener
{
	// Interface objects
	private final SwingUITheme uiTheme;
	private SwingControlProperties controlProperties;
	private SwingEventManager valueChangedEventManager = new SwingEventManager();
	private SwingEventManager POIClickEventManager = new SwingEventManager();
	private SwingEventManager clickEventManager = new SwingEventManager();
	
	// Data
	private HashMap<String, SwingPictureBoxPoi> poiList = new HashMap<String, SwingPictureBoxPoi>();
	private HashMap<String, Bitmap> poiImages = new HashMap<String, Bitmap>();
	private SwingPictureBoxPoi selectedPoi;
	private Rect imagePositionInsideImageView;
	private Point originalImageSize;
	private Paint colorPaint = new Paint();
	private Paint debugPaint = new Paint();
	private PointF lastClickedPosition = new PointF();
    

	////////////////////////////////////////////////////////////
	// Constructor / init
	////////////////////////////////////////////////////////////
	
	public SwingPictureBox(SwingAppliData theAppliData)
	{
		super(theAppliData.getActivity());

		uiTheme = theAppliData.getUITheme();

		// Manage scaling / scroll
		setScaleType(ImageView.ScaleType.MATRIX);
		setAdjustViewBounds(true);
		
		// Controls data
		controlProperties = new SwingControlProperties();
		controlProperties.setSwControl(this);
		controlProperties.setFrame(0, 0, 0, 0);
		
		// Poi Debug paint
		debugPaint.setColor(Color.BLUE);
		debugPaint.setStyle(Paint.Style.STROKE);
		debugPaint.setStrokeWidth(4f);
		
		// Set single tap listener
		setSingleTapListener(this);
	}

	@Override
	public void release()
	{
		// After release, setImage and updateDisplay dereference these nulled fields, so neither
		// may be called.
		controlProperties = null;
		valueChangedEventManager = null;
	}

	
	////////////////////////////////////////////////////////////
	// Interface methods
	////////////////////////////////////////////////////////////
	
	@Override
	public void onDraw(Canvas canvas)
	{
		// The base image is drawn first, so each POI's color, image and debug outline paint over
		// it, in that order.
		super.onDraw(canvas);
		
		// Browse the POIs
		for(SwingPictureBoxPoi poi : poiList.values())
		{
			// Draw colored background
			if (poi.getColor() != null)
			{
				colorPaint.setColor(poi.getColor());
				canvas.drawRect(poi.getArea(), colorPaint);
			}
		
			// Draw image if set
			if (!poi.getCodeImage().isEmpty())
			{
				// Relies on poiImages holding every non-empty code, which addPoi and updatePoi
				// fill before drawing.
				Bitmap poiImage = poiImages.get(poi.getCodeImage());
				canvas.drawBitmap(poiImage, poi.getXCenter()-poiImage.getWidth()/2, poi.getYCenter()-poiImage.getHeight()/2, null);
			}
		
			// Draw Poi debug
			SwingMobileApplication soulSoftApplication = (SwingMobileApplication) this.getContext().getApplicationContext();
			if (SwingMobileApplication.getDebug().isActive()) canvas.drawRect(poi.getArea(), debugPaint);
		}
	}
	

	////////////////////////////////////////////////////////////////////////
	// Public methods 
	////////////////////////////////////////////////////////////////////////
	
	/**
	 * Set new image
	 * 
	 * @param newImage bitmap of the new image
	 */
	public void setImage(Bitmap newImage)
	{
		setImageBitmap(newImage);
		
		// Note original image size
		if (newImage != null)
		{
			// A null image keeps the previous size, so later ratio computations still use the old
			// image's dimensions.
			originalImageSize = new Point(newImage.getWidth(), newImage.getHeight());
		}		
		
		// Set to property which will be the new script value
		controlProperties.setInnerImage(newImage);
		
		// Call associated event script
		valueChangedEventManager.callMethod();
	}
	
	/**
	 * Add poi to the poi list
	 * Coordinates are relative to the image size (0 = left, maxIimgWidth = right)
	 * 
	 * @param key Key for retrieving POI
	 * @param codeImage Image code which will be displayed over background color
	 * @param color Color of the background area
	 * @param xCenter Center x coordinate
	 * @param yCenter Center y coordinate
	 * @param width Area width
	 * @param height Area height
	 * 
	 * @return true if poi has been added, false otherwise
	 */
	public boolean addPoi(String key, String codeImage, Integer color, int xCenter, int yCenter, int width, int height)
	{
		// Show error if key POI already exists
		if (!poiList.containsKey(key))
		{
			// Get the image size ratio with screen (will adapt to small controls)
			float imageRatio = getRatio();
			
			// Convert coordinates from relative image position to screen position
			xCenter = (int)(xCenter*imageRatio) + imagePositionInsideImageView.left;
			// getRatio() above also refreshes imagePositionInsideImageView, so these offsets
			// depend on that call running first. Image coordinates are scaled, then shifted by the
			// image offset inside the view, so POIs are stored in view pixels. For example, with
			// ratio 0.5 and left offset 40, x 200 becomes 140.
			yCenter = (int)(yCenter*imageRatio) + imagePositionInsideImageView.top;
			// Sizes are only scaled, never offset. The int cast truncates, so 15 at ratio 0.5
			// gives 7.
			width = (int)(width*imageRatio);
			height = (int)(height*imageRatio);
			
			// Create new POI
			SwingPictureBoxPoi newPoi = new SwingPictureBoxPoi(key, codeImage, color, xCenter, yCenter, width, height);
			
			// Add POI to the array
			poiList.put(key, newPoi);
			
			// Add image to the array
			if (!codeImage.isEmpty() && !poiImages.containsKey(codeImage))
			{
				// The cache is keyed by image code only. A code is resized once, with the ratio in
				// effect at its first use, and later POIs reuse that bitmap.
				poiImages.put(codeImage, getResizedPoiImage(codeImage, imageRatio));
			}
			
			// Update display
			postInvalidate();
			
			return true;
		}
		else
		{
			// On a duplicate key the existing POI is left untouched, a message is shown, and
			// nothing is drawn.
			SwingMessageBox.showInfoMessage("PictureBox add poi",
											SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_PictureBoxPOIKeyAlreadyExists).replace("%key%", key),
											getContext());
			
			return false;
		}
	}
	
	
	/**
	 * Update poi in the poi list
	 * Coordinates are relative to the image size (0 = left, maxIimgWidth = right)
	 * 
	 * @param key Key for retrieving POI
	 * @param codeImage Image code which will be displayed over background color
	 * @param color Color of the background area
	 * @param xCenter Center x coordinate
	 * @param yCenter Center y coordinate
	 * @param width Area width
	 * @param height Area height
	 * 
	 * @return true if poi has been updated, false otherwise
	 */
	public boolean updatePoi(String key, String codeImage, Integer color, Integer xCenter, Integer yCenter, Integer width, Integer height)
	{
		// Update POI if key POI exists
		SwingPictureBoxPoi updatedPoi = poiList.get(key);
		// The ratio is computed before the lookup because it also refreshes the image offset used
		// by the setters below.
		float imageRatio = getRatio();
		if (updatedPoi != null)
		{
			// Update image
			if (!codeImage.isEmpty())
			{
				// An empty code keeps the current image, so update cannot remove a POI image.
				updatedPoi.setCodeImage(codeImage);
				
				if (!poiImages.containsKey(codeImage))
				{
					// Add image to the array
					poiImages.put(codeImage, getResizedPoiImage(codeImage, imageRatio));
				}
			}

			// Update others 
			if (color != null) updatedPoi.setColor(color);
			// Only non-null arguments change. Coordinates go through the same scale-and-offset as
			// addPoi.
			if (xCenter != null) updatedPoi.setXCenter((int)(xCenter*imageRatio) + imagePositionInsideImageView.left);
			if (yCenter != null) updatedPoi.setYCenter((int)(yCenter*imageRatio) + imagePositionInsideImageView.top);
			if (width != null) updatedPoi.setWidth((int)(width*imageRatio));
			if (height != null) updatedPoi.setHeight((int)(height*imageRatio));
			
			// Update display
			postInvalidate();
			
			return true;
		}
		else
		{
			SwingMessageBox.showInfoMessage("PictureBox update poi",
											SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_CouldNotFoundPictureBoxPOIKey).replace("%key%", key),
											getContext());
			
			return false;
		}
	}
	
	/**
	 * Delete poi in the poi list
	 * 
	 * @param key Key for retrieving POI
	 * 
	 * @return true if poi has been deleted, false otherwise
	 */
	public boolean deletePoi(String key)
	{
		// Deleting any key clears the selection, even when a different POI was selected. The
		// cached image for its code stays in poiImages.
		if (poiList.containsKey(key))
		{
			// Reset selected POI
			selectedPoi = null;
			
			// Remove poi
			poiList.remove(key);
			
			// Update display
			postInvalidate();
			
			return true;
		}
		else
		{
			SwingMessageBox.showInfoMessage("PictureBox delete poi",
											SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_CouldNotFoundPictureBoxPOIKey).replace("%key%", key),
											getContext());
			
			return false;
		}
	}
	
	/**
	 * @return the key string of the selected POI (empty string if none)
	 */
	public String getSelectedPoi()
	{
		if (selectedPoi != null)
		{
			return selectedPoi.getKey();
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * @return return all Key string of the all POI
	 */
	public String getAllPoi()
	{
		String keys = "";
		for (String key : poiList.keySet())
		{
			// Builds 'a','b'; the trailing comma is cut below. No POIs gives an empty string.
			// Order follows HashMap iteration, not insertion.
			keys = keys + "'"+key+"',";
		}
		if (!keys.isEmpty()) keys = keys.substring(0, keys.length()-1);
		return keys;
	}
	
	/**
	 * @return return the last clicked position on the image
	 */
	public String getLastClickedPosition()
	{
		// This reverses the addPoi conversion and returns image coordinates. With ratio 0.5 and
		// left offset 40, a tap at x 140 gives "200.0". Before any tap, lastClickedPosition is
		// (0,0).
		// getRatio() runs first, as it sets imagePositionInsideImageView.
		float imageRatio = getRatio();
		return ((lastClickedPosition.x-imagePositionInsideImageView.left)/imageRatio) + "," + ((lastClickedPosition.y-imagePositionInsideImageView.top)/imageRatio);
	}
	
	
	////////////////////////////////////////////////////////////
	// Private / Inner methods
	////////////////////////////////////////////////////////////

	// Get image display ratio
	private float getRatio()
	{
		// Compute image size_on_screen/original_size ratio
		float imageRatio;
		
		// Get image position inside view
		imagePositionInsideImageView = SwingConvert.getBitmapPositionInsideImageView(this);
		
		// No image set yet: keep coordinates unscaled
		if (originalImageSize == null) return 1f;
		
		// Depending on the ratio the image is adapted with width or height, detect which direction will be adapted
		if (imagePositionInsideImageView.left == 0)
		{
			// Horizontal control with small image scaled to control width
			if (originalImageSize.x > getWidth()) imageRatio = getWidth()/(float)originalImageSize.x;
			else imageRatio = getWidth()/(float)originalImageSize.x;
		}
		else
		{
			// Vertical control with small image scaled to control height
			if (originalImageSize.y > getHeight()) imageRatio = getHeight()/(float)originalImageSize.y;
			else imageRatio = getHeight()/(float)originalImageSize.y;
		}
		
		return imageRatio;
	}
	
	// Prepare resized bitmap according to image ratio
	private Bitmap getResizedPoiImage(String codeImage, float ratio)
	{
		Bitmap rawImage = uiTheme.themeImage(codeImage);
		Bitmap resizedImage = Bitmap.createScaledBitmap(rawImage,
														(int)(rawImage.getWidth()*ratio),
														(int)(rawImage.getHeight()*ratio),
														true);
		poiImages.put(codeImage, resizedImage);
		return resizedImage;
	}
	
	@Override
	public void onSingleTapConfirmed(float tapPositionX, float tapPositionY)
	{
		// Get image position inside view
		imagePositionInsideImageView = SwingConvert.getBitmapPositionInsideImageView(this);
		// Taps outside the displayed bitmap are dropped entirely. No event fires and
		// lastClickedPosition is kept.
		if(!isInsideImage(tapPositionX, tapPositionY)) return;
		
		// Get clicked POI (no POI on random image click)
		for(SwingPictureBoxPoi poi : poiList.values())
		{
			// If POI areas overlap, the first one in HashMap iteration order wins. A POI tap
			// leaves lastClickedPosition unchanged and does not fire the click event.
			if (poi.contains(tapPositionX, tapPositionY))
			{
				// Set POI as currently clicked
				selectedPoi = poi;
				
				// Call associated event script
				POIClickEventManager.callMethod();
				
				return;
			}
		}
		
		// Note clicked position
		lastClickedPosition.set(tapPositionX, tapPositionY);
		
		// Call associated event script
		clickEventManager.callMethod();
	}
	
	// Return if tap (x,y) is inside image (apply to Tap event only)
	private boolean isInsideImage(float tapPositionX, float tapPositionY)
	{
		if (tapPositionX >= imagePositionInsideImageView.left &&
			tapPositionX <= imagePositionInsideImageView.left + imagePositionInsideImageView.right &&
			tapPositionY >= imagePositionInsideImageView.top &&
			tapPositionY <= imagePositionInsideImageView.top + imagePositionInsideImageView.bottom)
		{
			return true;
		}
		
		return false;
	}
	
	
	////////////////////////////////////////////////////////////
	// Getter / setter adaptation
	////////////////////////////////////////////////////////////

	@Override
	public void viewActivation(boolean appear)
	{
	}

	@Override
	public void beginEdition()
	{
	}

	@Override
	public void endEdition()
	{
	}

	@Override
	public void updateFrame()
	{
	}

	@Override
	public void updateDisplay()
	{
		// Enable or disable control depending on isEnabled property
		this.setEnabled(controlProperties.isEnabled());
	}

	@Override
	public void updateValue()
	{
	}

	@Override
	public void updateImage()
	{
		this.setImage(controlProperties.getImage());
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
	
	public SwingEventManager getPOIClickEventManager()
	{
		return POIClickEventManager;
	}
	
	public SwingEventManager getClickEventManager()
	{
		return clickEventManager;
	}
}
