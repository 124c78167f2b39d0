package telroRo.swingSignature.forms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Captures signatures as drawn on screen.
 */
public class SwingSignatureEdition extends View 
{
	//#########################################
	//### PROPERTIES
	//#########################################

	//Size of signature image to be saved.
	private int JPEG_WD;
	/**
	 * Output size in pixels. Also the target rectangle for the backdrop in onDraw and the bitmap
	 * size in getImage.
	 */
	private int JPEG_HT;
	
	
	/** Paint to draw the lines on screen. */
	private Paint paint = new Paint();
	/** Stroke path. */
	private Path path = new Path();

	/** Last touch point in X. */
	private float lastTouchX;
	/** Last touch point in Y. */
	private float lastTouchY;
	/** The rectangule frame surrounding the signature. */
	private final RectF dirtyRect = new RectF();
	private float lineWidth; //Pen width.
	/** Update rectangule before path is drawn. */
	private static float HALF_STROKE_WIDTH;
	private boolean hasCleared; //True if control has been cleared from an image (not created by drawing).
	/**
	 * Non-null only inside save; the export branch runs only while it is null.
	 */
	private Bitmap mBitmap;
    private boolean isActive; //True if user can draw signature.
    private boolean hasDrawn; //True if user has * something * on screen.
    private boolean strokeNeedsStart; //True if the current stroke began outside the drawing area.
    
    private float drawMinX; //Defines the visible area (of the user drawing) on screen.
    private float drawMinY; //Defines the visible area (of the user drawing) on screen.
    private float drawMaxX; //Defines the visible area (of the user drawing) on screen.
    private float drawMaxY; //Defines the visible area (of the user drawing) on screen.
    //Signature image.
    private Bitmap sourceBitmap;
    
    

	//#########################################
	//### INITIALIZE / RELEASE
	//#########################################
	
    public SwingSignatureEdition(Context context) 
    {
    	// Output defaults to 100x100 pixels.
    	this(context,100,100);
    }
    
	public SwingSignatureEdition(Context context, int width, int height) 
	{
		super(context);
		//Pen width.
		this.lineWidth = 2f;
		HALF_STROKE_WIDTH = this.lineWidth / 2f;
		// Set paint attributes.
		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.BLACK);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeWidth(lineWidth);
		this.hasCleared = false;
		this.setDrawingCacheEnabled(true);
		this.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		this.isActive = true;
		this.hasDrawn = false;
		this.JPEG_WD = width;
		this.JPEG_HT = height;
		this.drawMaxX = 0f;
		this.drawMaxY = 0f;
		// Min starts high and max at 0 so the first accepted touch sets both bounds.
		this.drawMinX = 10000f;
		this.drawMinY = 10000f;
	}
	
	//Release.
	public void release()
	{
		this.paint = null;
		this.sourceBitmap = null;
		this.path = null;
		this.destroyDrawingCache();
	}
	
	/**
	 * Paint and Path are shared with se, not copied, so strokes made on either view show on both.
	 * lineWidth and sourceBitmap are not taken from se; lineWidth stays 0 here.
	 */
	public SwingSignatureEdition(SwingSignatureEdition se, Context context) 
	{
		super(context);
		// Set paint attributes.
		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.BLACK);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeWidth(lineWidth);
		this.hasCleared = false;
		this.setDrawingCacheEnabled(true);
		this.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		this.isActive = se.isActive;
		this.hasDrawn = se.hasDrawn;
		this.JPEG_WD = se.JPEG_WD;
		this.JPEG_HT = se.JPEG_HT;
		this.drawMaxX = se.drawMaxX;
		this.drawMaxY = se.drawMaxY;
		this.drawMinX = se.drawMinX;
		this.drawMinY = se.drawMinY;
		this.paint = se.paint;
		this.path = se.path;
	}

	/**
	 * Afterwards paint and path are shared with se; sourceBitmap and lineWidth keep this view's
	 * values.
	 */
	public void replace(SwingSignatureEdition se) 
	{
		// Set paint attributes.
		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.BLACK);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeWidth(lineWidth);
		this.hasCleared = false;
		this.setDrawingCacheEnabled(true);
		this.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		this.isActive = se.isActive;
		this.hasDrawn = se.hasDrawn;
		this.JPEG_WD = se.JPEG_WD;
		this.JPEG_HT = se.JPEG_HT;
		this.drawMaxX = se.drawMaxX;
		this.drawMaxY = se.drawMaxY;
		this.drawMinX = se.drawMinX;
		this.drawMinY = se.drawMinY;
		this.paint = se.paint;
		this.path = se.path;
	}
	
	//#########################################
	//### INTERFACE
	//#########################################
	
	//Return signature image as PNG bytes.
	public byte[] save(View v, boolean noWrap) 
	{
		// Renders the given view, which need not be this one. RGB_565 has no alpha channel.
		Bitmap orgBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas    = new Canvas(orgBitmap);
		v.draw(canvas);

		byte[] imageByte = null;
		
		// Crop visible bitmap
		if (mBitmap == null && drawMinX != drawMaxX && drawMaxY != drawMinY && hasDrawn) 
		{
			//If cropping the image is enabled (signature is just on certain zone, not all frame).
			if (!noWrap)
			{
				float wd = drawMaxX - drawMinX;
				float hd = drawMaxY - drawMinY;
				if (wd > 0 && hd > 0) 
				{
					// Pads 5 px on each side. Example: bounds 40..200 by 30..90 give a 170x70 crop
					// at (35,25). Touches are kept at least 10 px from the edges, so the padding
					// stays inside the bitmap.
					mBitmap = Bitmap.createBitmap(orgBitmap, (int) (drawMinX - 5), (int) (drawMinY - 5), (int) wd + 10, (int) hd + 10);
				} 
				else 
				{
					mBitmap = orgBitmap;
				}
				// Stretched to JPEG_WD x JPEG_HT whatever the aspect ratio; filter false means no
				// smoothing.
				mBitmap = Bitmap.createScaledBitmap(mBitmap, JPEG_WD, JPEG_HT, false);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value has no effect.
				mBitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
	
	
				orgBitmap.recycle();
				imageByte = baos.toByteArray();
	
				mBitmap = null;
	
				return imageByte;
			}
			
			//If updating the whole bitmap to the size expected by the user.
			else 
			{
				float wd = v.getWidth();
				float hd = v.getHeight();
				
				if (wd > 0 && hd > 0)
				{
					mBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, (int)wd, (int)hd);
				} 
				else 
				{
					mBitmap = orgBitmap;
				}
				mBitmap = Bitmap.createScaledBitmap(mBitmap, JPEG_WD, JPEG_HT, false);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				mBitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
	
	
				orgBitmap.recycle();
				imageByte = baos.toByteArray();
	
				mBitmap = null;
	
				return imageByte;
			}
		}
		
		return null;
	}
	
	//Return signature image.
  	public Bitmap getImage()
  	{
  		//Rebuild image and return it.
  		if (this.hasCleared && !this.hasDrawn)
  		{
  			//Empty.
  			return null;
  		}
  		else if (!this.hasDrawn && this.sourceBitmap == null)
  		{
  			//Empty.
  			return null;
  		}
  		else
  		{
  			//Contains an image.
          	Bitmap signatureImage = Bitmap.createBitmap(JPEG_WD, JPEG_HT, Bitmap.Config.RGB_565);
          	// Drawn at JPEG_WD x JPEG_HT without scaling, so view content beyond that size is cut
          	// off.
          	Canvas canvas = new Canvas(signatureImage);
          	this.draw(canvas);
  			return signatureImage;
  		}
  	}
  	
  	//Set signature image (image is just displayed, drawing paintimg starts with a clean paint).
  	public void setImage(Bitmap sourceBitmap)
  	{
  		//Set and display image.
  		this.sourceBitmap = sourceBitmap;
  		// Strokes already in the path are kept; only the backdrop changes. postInvalidate may be
  		// called from any thread.
  		this.postInvalidate();
  	}
  	
	/**
	 * Draw bounds are not reset, so a later save still crops to strokes made before the clear.
	 */
	public void clear() 
	{
		this.sourceBitmap = null;
		this.path.reset();
		this.postInvalidate();
		this.hasDrawn = false;
        this.destroyDrawingCache();
        // With nothing drawn afterwards, getImage now returns null.
        this.hasCleared = true;
	}
	
	//#########################################
	//### EVENT HANDLERS
	//#########################################

	/**
	 * Redraw the screen.
	 */
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		//Refresh image.
		if (this.sourceBitmap != null)
		{
			// The backdrop is stretched to JPEG_WD x JPEG_HT at the top left, not to the view
			// size.
			canvas.drawBitmap(this.sourceBitmap, new Rect(0, 0, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight()), new Rect(0, 0, this.JPEG_WD, this.JPEG_HT), this.paint);
		}
		//Draw paintbrush.
		if (this.isActive)
		{	
			// While inactive the path is kept but not shown.
			canvas.drawPath( path, paint );
		}
	}
	
	/**
	 * Process touch events
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{		
		//Update drawn status.
		if (this.hasDrawn == false){ this.hasDrawn = true; }
		
		//Get touch point coordinates.
		float posX = event.getX();
		float posY = event.getY();
		
		// Points within 10 px of an edge are dropped but still consumed. hasDrawn was already set
		// above, even for a touch ignored here.
		if (posX >= 10 && posX <= this.getWidth() - 10 && posY >= 10 && posY <= this.getHeight() - 10)
		{
			//Register current visible area (to crop image before save).
			if (posX < this.drawMinX){ this.drawMinX = posX; }
			if (posX > this.drawMaxX){ this.drawMaxX = posX; }
			if (posY < this.drawMinY){ this.drawMinY = posY; }
			if (posY > this.drawMaxY){ this.drawMaxY = posY; }
	
		    //Move path.
			try
			{
		        //Handle touch event.
		        switch (event.getAction()) 
		        {
		            case MotionEvent.ACTION_DOWN:
		            	this.strokeNeedsStart = false;
		            	path.moveTo(posX, posY);
		                this.lastTouchX = posX;
		                this.lastTouchY = posY;
		                // A new stroke only records its start point; nothing is invalidated until
		                // the finger moves.
		                return true;
		                
		            case MotionEvent.ACTION_MOVE:
		            case MotionEvent.ACTION_UP:
		            	if (this.strokeNeedsStart)
		            	{
		            		// The stroke began near an edge; it starts at its first accepted point.
		            		this.strokeNeedsStart = false;
		            		path.moveTo(posX, posY);
		            		this.lastTouchX = posX;
		            		this.lastTouchY = posY;
		            		return true;
		            	}
		            	// The dirty area spans the last point to the current one and is widened by
		            	// each batched point below.
		            	this.resetDirtyRect(posX, posY);
		            	//Update signature line.
		                int historySize = event.getHistorySize();
		                for (int i = 0; i < historySize; i++) 
		                {
		                	float historicalX = event.getHistoricalX(i);
		                	float historicalY = event.getHistoricalY(i);
		                	this.expandDirtyRect(historicalX, historicalY);
		                	// Historical points are samples batched since the previous event;
		                	// without them fast strokes turn angular.
		                	this.path.lineTo(historicalX, historicalY);
		                }
		                this.path.lineTo(posX, posY);
		                break;
		                
		            default:
		            // Any other action, such as a second pointer, is reported unhandled.
		            case MotionEvent.ACTION_CANCEL: 
		            	return false;
		        }
			}
			//If an error occured.
		    catch (Exception anError)
		    {
		    	//Display exception information.
		    	anError.printStackTrace();
		    }
	
			// Invalidate / redraw.
			invalidate((int) (this.dirtyRect.left - HALF_STROKE_WIDTH),
			  (int) (this.dirtyRect.top - HALF_STROKE_WIDTH),
			  (int) (this.dirtyRect.right + HALF_STROKE_WIDTH),
			  (int) (this.dirtyRect.bottom + HALF_STROKE_WIDTH));
		
			//Save new touch point.
			this.lastTouchX = posX;
			this.lastTouchY = posY;
			return true;
		}
		else
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN){ this.strokeNeedsStart = true; }
			return true;
		}
	}
	
	private void expandDirtyRect(float historicalX, float historicalY) 
	{
		if (historicalX < this.dirtyRect.left) 
		{
			this.dirtyRect.left = historicalX;
		} 
		else if (historicalX > this.dirtyRect.right) 
		{
			this.dirtyRect.right = historicalX;
		}
		
		if (historicalY < this.dirtyRect.top) 
		{
			this.dirtyRect.top = historicalY;
		} 
		else if (historicalY > this.dirtyRect.bottom) 
		{
			this.dirtyRect.bottom = historicalY;
		}
	}

	public void reset() 
	{
		this.clear();
		// hasCleared ends false here, so getImage returns null only because no drawing or backdrop
		// remains.
		this.resetClear();
	}

	private void resetDirtyRect(float eventX, float eventY) 
	{
		this.dirtyRect.left = Math.min(this.lastTouchX, eventX);
		this.dirtyRect.right = Math.max(this.lastTouchX, eventX);
		this.dirtyRect.top = Math.min(this.lastTouchY, eventY);
		this.dirtyRect.bottom = Math.max(this.lastTouchY, eventY);
	}

	public boolean hasCleared() 
	{
		return this.hasCleared;
	}
	
	public boolean hasDrawn()
	{
		return this.hasDrawn;
	}

	public float getDrawMinX()
	{
		return this.drawMinX;
	}

	public float getDrawMinY()
	{
		return this.drawMinY;
	}

	public float getDrawMaxX()
	{
		return this.drawMaxX;
	}

	public float getDrawMaxY()
	{
		return this.drawMaxY;
	}

	public float getLineWidth()
	{
		return this.lineWidth;
	}

	public void resetClear() 
	{
		this.hasCleared = false;
	}
	public void setActiveDrawing(boolean isactive)
	{
		// Also drops strokes and backdrop through clear, which leaves hasCleared true.
		this.clear();
		this.hasDrawn = false;
		this.isActive = isactive;
	}

	public void setDrawMaxX(float drawMaxX)
	{
		this.drawMaxX = drawMaxX;
	}

	public void setDrawMaxY(float drawMaxY)
	{
		this.drawMaxY = drawMaxY;
	}

	public void setDrawMinY(float drawMinY)
	{
		this.drawMinY = drawMinY;
	}

	public void setDrawMinX(float drawMinX)
	{
		this.drawMinX = drawMinX;
	}

	public void setLineWidth(float lineWidth)
	{
		this.lineWidth = lineWidth;
		this.paint.setStrokeWidth(lineWidth);
		// Static: this changes the invalidate margin of every instance.
		HALF_STROKE_WIDTH = this.lineWidth / 2f;
	}

	public void setDimensions(Point point)
	{
		// Affects only the output size, applied at the next draw, save or getImage, not the view's
		// layout.
		this.JPEG_WD = point.x;
    	this.JPEG_HT = point.y;
	}
}
