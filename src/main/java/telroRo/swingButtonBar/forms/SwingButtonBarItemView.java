/*
 * A single button-bar item built as a RelativeLayout with an image, an optional text label and an
 * optional badge, each child created only when first needed. Every look-and-feel setter writes
 * into one of four GraphicElements records chosen by state and then calls updateView, which picks
 * the record matching the enabled and selected flags and falls back to the default record for each
 * property left null. updateViewLayout then places image and label from the showText and
 * textAboveImage flags, so it must run after any call that may create a child. Position, angle,
 * axis, scale and rotation values are only stored for a caller, while the opacity and the
 * transformation matrix change drawing and hit testing. release() nulls all four records, so no
 * setter may be called after it.
 */
package telroRo.swingButtonBar.forms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telroRo.swingButtonBar.classes.SwingButtonBarItemState;

import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUINotificationView;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Acts as its own container, so the children are positioned only through RelativeLayout rules
 * keyed on the ID constants.
 */
public class SwingButtonBarItemView extends RelativeLayout implements SwingTransformableItemInterface
{
  // Data 
  private boolean textAboveImage;
  /**
   * When false the label is hidden with GONE but kept, and a missing label is not created.
   */
  private boolean showText;
  /**
   * Kept even when no label exists, so a label created later by setShowText starts with this text.
   */
  private String textData;
  /**
   * Width and height given to the label when it is created; the label spans the whole item and
   * centres its text.
   */
  private Rect size;
  private int position;
  
  // Transform 
  private Rect viewRect;
  /**
   * These shadow View's own coordinates: the overridden getters and setters below only store them
   * and never move the view.
   */
  private float xAxis, yAxis, zAxis;
  private float scale;
  private float rotationY;  
  /**
   * A negative value means no alpha layer is drawn; otherwise it is the 0 to 255 alpha passed to
   * saveLayerAlpha.
   */
  private int opacityValue;
  private boolean drawn;
  private float currentAngle;
  
  // Graphics
  private GraphicElements graphicDefault;
  /**
   * Per-state overrides; any null property in them falls back to the matching property of
   * graphicDefault.
   */
  private GraphicElements graphicNormal;
  private GraphicElements graphicSelected;
  private GraphicElements graphicDisabled;
  /**
   * True only after setImage with STATE_DISABLED; it stops updateView from adding or removing the
   * grey filter on that image.
   */
  private boolean isCustomDisabledImage;
  
  // Children
  private TextView textLabel;
  private ImageView imageView; 
  private SwingShellUINotificationView badgeView;
  
  // Saved child properties
  private Typeface textFont;
  /**
   * Last applied text settings, kept so a label created later by initTextView gets the same look.
   */
  private Integer textFontSize;
  private Integer textColor;
  /**
   * Must be non-null whenever the image view exists, because updateViewLayout reads its width and
   * height without a check.
   */
  private Rect imageSize;
  /**
   * Used only when the badge is first created; null values mean DEFAULT_BOLD and 16.
   */
  private Typeface badgeFont;
  private Integer badgeFontSize;
  
  // Var 
  private boolean needToReleaseGrayscaleBitmap;
  
  // Constants
  private final static int ID_IMAGE = 1;
  /**
   * The label's BELOW rule refers to this id, so the label can sit under the badge.
   */
  private final static int ID_BADGE = 2;
  private final static int ID_LABEL = 3;
  
  /**
   * The records are created before updateView runs because updateView reads all of them; the image
   * becomes the default image and is also shared as the disabled image.
   */
  public SwingButtonBarItemView(final Context context, int position, Drawable image,
      Rect imageSize, boolean textAboveImage, boolean showText, Rect size)
  {
    super(context);
    this.size = size;
    this.position = position;
    
    this.imageSize = imageSize;
    this.textAboveImage = textAboveImage;
    this.showText = showText;
    
    // Empty rather than null, so the length checks in setText and setShowText can run before any
    // text is set.
    textData = "";
    // Starts at -1 so onDraw skips the alpha layer until setOpacityValue is called.
    opacityValue = -1;
    
    // A ViewGroup skips onDraw by default, and the opacity layer in onDraw would never be applied
    // without this.
    setWillNotDraw(false);
    
    graphicNormal = new GraphicElements();
    graphicSelected = new GraphicElements();
    graphicDisabled = new GraphicElements();
    
    graphicDefault = new GraphicElements();
    graphicDefault.image = image;
    
    // Convert grey
    graphicDisabled.image = convertToGrayscale(image);
    isCustomDisabledImage = false;
    
    // Create image view
    updateView();
    // Runs after updateView because updateView is what creates the image view that this call sizes
    // and places.
    updateViewLayout();
  }
  
  /**
   * Creates the image view at most once; its 0 by 0 size is only a placeholder until
   * updateViewLayout sets imageSize.
   */
  private void initImageView()
  {
    if (imageView == null)
    {
      // Create views
      imageView = new ImageView(getContext());
      
      // Set layout params and attributes
      RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(0, 0);
      imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      imageView.setLayoutParams(imageParams);
      imageView.setId(ID_IMAGE);
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      addView(imageView);
    }
  }
  
  private void initBadgeView()
  {
    if (badgeView == null)
    {
      // Create badge font 
      Typeface usedTypeface = badgeFont == null ? SwingFontManager.DEFAULT_BOLD : badgeFont;
      // Falls back to 16 only if setBadgeTextSize was never called; after that call a null size
      // has already been turned into 12.
      float usedSize = badgeFontSize == null ? 16.0f : badgeFontSize;
      
      // The text "0" is only an initial value; setBadgeValue sets the real text right after
      // creation.
      badgeView = new SwingShellUINotificationView(this.getContext(), "0", usedTypeface, usedSize, null);
      
      // Set layout params and attributes
      RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      // Pins the badge to the top right corner of the item.
      badgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      badgeView.setLayoutParams(badgeParams);
      badgeView.setId(ID_BADGE);
      addView(badgeView);
    }
  }

  /**
   * Not guarded against a second call; every caller first checks that textLabel is null.
   */
  private void initTextView()
  {
    // Create text label
    textLabel = new TextView(getContext());
    
    // Text label layout params and attributes
    RelativeLayout.LayoutParams lblLayout = new RelativeLayout.LayoutParams(
        size.width(), size.height());
    lblLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
    lblLayout.addRule(RelativeLayout.CENTER_VERTICAL);
    textLabel.setLayoutParams(lblLayout);
    textLabel.setId(ID_LABEL);
    textLabel.setEllipsize(TextUtils.TruncateAt.END);
    textLabel.setGravity(Gravity.CENTER);
    textLabel.setPadding(8, 0, 8, 0);
    
    // Set text label properties
    if (textFont != null)
      textLabel.setTypeface(textFont);
    if (textFontSize != null)
      textLabel.setTextSize(SwingConvert.spFontSize(textFontSize));
    if (textColor != null)
      textLabel.setTextColor(textColor);
    
    textLabel.setText(textData);
    addView(textLabel);
  }

  
  /**
   * Each branch first clears the rule the other branches set, for example ALIGN_PARENT_TOP before
   * adding ALIGN_PARENT_BOTTOM, since RelativeLayout keeps old rules and two opposite ones would
   * stretch or misplace the child.
   */
  private void updateViewLayout()
  {
    if (showText)
    {
      if (textAboveImage)
      {
        if (textLabel != null)
        {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)textLabel.getLayoutParams();
          // With text above, the label goes below the badge; alignWithParent makes it fall back to
          // the parent's top when the badge is absent or GONE.
          params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] = 0;
          params.addRule(RelativeLayout.BELOW, ID_BADGE);
          params.alignWithParent = true;
          textLabel.setLayoutParams(params);
        }
        
        if (imageView != null)
        {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
          params.getRules()[RelativeLayout.CENTER_VERTICAL] = 0;
          params.getRules()[RelativeLayout.ALIGN_PARENT_TOP] = 0;
          params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          
          params.width = imageSize.width();
          params.height = imageSize.height();
          imageView.setLayoutParams(params);
        }
      }
      else // Show text below image
      {
        if (textLabel != null)
        {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)textLabel.getLayoutParams();
          // With text below, the label sits at the bottom and the image at the top.
          params.getRules()[RelativeLayout.BELOW] = 0;
          params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          params.alignWithParent = false;
          textLabel.setLayoutParams(params);
        }
        
        if (imageView != null)
        {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
          params.getRules()[RelativeLayout.CENTER_VERTICAL] = 0;
          params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] = 0;
          params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          
          params.width = imageSize.width();
          params.height = imageSize.height();
          imageView.setLayoutParams(params);
        }
      }
      
      if (textLabel != null)
        textLabel.setVisibility(VISIBLE);
    }
    else // Hide text 
    {
      // With text hidden, the image is centred vertically and the label is set to GONE.
      if (imageView != null)
      {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        params.getRules()[RelativeLayout.ALIGN_PARENT_TOP] = 0;
        params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] = 0;
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        
        params.width = imageSize.width();
        params.height = imageSize.height();
        imageView.setLayoutParams(params);
      }
      
      if (textLabel != null)
        textLabel.setVisibility(GONE);
    }
  }
  
  
  /**
   * The disabled image is normally the same drawable as the normal image, so the grey filter set
   * while disabled must be removed on the enabled path or the normal state would stay grey too.
   */
  private void updateView()
  {
    GraphicElements currentElements = null;
    
    // If disabled, take disabled elements as current
    if (!isEnabled()){
      // Disabled wins over selected: a disabled item always uses graphicDisabled, whatever its
      // selected flag.
      currentElements = graphicDisabled;
      if (!isCustomDisabledImage)
        setGrayscale(currentElements.image);
    }
    else
    {
      // Reset grayscale for disabled image (in case the last state is disabled)
      if ((graphicDisabled.image != null) && (!isCustomDisabledImage))
        resetGrayscale(graphicDisabled.image); 
      
      // If selected, take the selected elements as current
      if (isSelected())
        currentElements = graphicSelected;
      // If not selected, take the normal elements as current
      else
        currentElements = graphicNormal;
    }
    
    // Update background properties
    if (currentElements.backgroundImage != null)
      setBackgroundDrawable(currentElements.backgroundImage);
    else if (currentElements.backgroundColor != null)
      setBackgroundColor(currentElements.backgroundColor);
    else if (graphicDefault.backgroundImage != null)
      setBackgroundDrawable(graphicDefault.backgroundImage);
    else if (graphicDefault.backgroundColor != null)
      setBackgroundColor(graphicDefault.backgroundColor);
    else
      setBackgroundDrawable(null);
    
    // Update image properties
    if (currentElements.image != null)
    {
      initImageView();
      imageView.setImageDrawable(currentElements.image);
      imageView.setVisibility(VISIBLE);
    }
    else if (graphicDefault.image != null)
    {
      initImageView();
      imageView.setImageDrawable(graphicDefault.image);
      imageView.setVisibility(VISIBLE);
    }
    else
    {
      if (imageView != null)
      {
        imageView.setImageDrawable(null);
        imageView.setVisibility(View.GONE);
      }
    }
    
    // Update text properties
    if (currentElements.font != null)
    {
      textFont = currentElements.font;
      if (textLabel != null)
        textLabel.setTypeface(textFont);
    }
    else if (graphicDefault.font != null)
    {
      textFont = graphicDefault.font;
      if (textLabel != null)
        textLabel.setTypeface(textFont);
    }
    
    if (currentElements.fontSize != null)
    {
      textFontSize = currentElements.fontSize;
      if (textLabel != null)
        textLabel.setTextSize(SwingConvert.spFontSize(textFontSize));
    }
    else if (graphicDefault.fontSize != null)
    {
      textFontSize = graphicDefault.fontSize;
      if (textLabel != null)
        textLabel.setTextSize(SwingConvert.spFontSize(textFontSize));
    }
    
    if (currentElements.fontColor != null)
    {
      textColor = currentElements.fontColor;
      if (textLabel != null)
        textLabel.setTextColor(textColor);
    }
    else if (graphicDefault.fontColor != null)
    {
      textColor = graphicDefault.fontColor;
      if (textLabel != null)
        textLabel.setTextColor(textColor);
    }
  }
  
  
  /**
   * Set background color for a specific state
   */
  public void setBackgroundColor(Integer backgroundColor, SwingButtonBarItemState state)
  {
    getGraphicElementsForState(state).backgroundColor = backgroundColor;
    updateView();
  } 
  
  /**
   * Set background drawable for a specific state
   */
  public void setBackgroundImage(Drawable backgroundImage, SwingButtonBarItemState state)
  {
    getGraphicElementsForState(state).backgroundImage = backgroundImage;
    updateView();
  }
  
  /**
   * Set image for a specific state
   */
  public void setImage(Drawable image, SwingButtonBarItemState state)
  {
    // Remember and release the old bitmap
    Drawable oldImage = getGraphicElementsForState(state).image;
    // A grey bitmap is recycled only after the view has switched to the new image.
    Bitmap grayscaleBitmapToRelease = null;
    
    if ((state == SwingButtonBarItemState.STATE_DISABLED) && (oldImage != null) && (oldImage instanceof BitmapDrawable) && (needToReleaseGrayscaleBitmap))
    {
      grayscaleBitmapToRelease = ((BitmapDrawable)oldImage).getBitmap();
      needToReleaseGrayscaleBitmap = false;
    }
    
    getGraphicElementsForState(state).image = image;
    
    // Setting the normal image also replaces the disabled image with that same drawable
    // (convertToGrayscale returns it unchanged), so a null normal image also clears the disabled
    // image.
    if (state == SwingButtonBarItemState.STATE_NORMAL)
    {
      // Release the grayscale image conversion
      if ((state == SwingButtonBarItemState.STATE_DISABLED) && (graphicDisabled.image != null) && (graphicDisabled.image instanceof BitmapDrawable) && (needToReleaseGrayscaleBitmap))
        grayscaleBitmapToRelease = ((BitmapDrawable)graphicDisabled.image).getBitmap();
      
      // Convert new image to grey for disabled state
      graphicDisabled.image = convertToGrayscale(image);
      isCustomDisabledImage = false;
    }
    else if (state == SwingButtonBarItemState.STATE_DISABLED)
    {
      // An explicitly given disabled image is shown as it is, without the grey filter.
      isCustomDisabledImage = true;
    }
    
    // Layout follows the view update because updateView may have just created the image view.
    updateView();
    updateViewLayout();
    
    // Release the old grayscale bitmap, if available
    if (grayscaleBitmapToRelease != null)
      grayscaleBitmapToRelease.recycle();
  }
  
  /**
   * Set image sizes
   */
  public void setImageSize(Rect imageSize)
  {
    // Affects only the image view's layout; before the image view exists nothing changes until it
    // is created.
    this.imageSize = imageSize;
    updateViewLayout();
  }
  
  /**
   * Set text of the button bar item 
   */
  public void setText(String text)
  {
    // Null is stored as empty text, and empty text never creates a label.
    if (text == null)
      text = "";
    textData = text;
    
    // Create if needed 
    boolean useAsReloadView = (textData.length() > 0) && (textLabel == null) && showText;
    // Example: with showText true and no label, setText("Home") creates the label, while
    // setText("") leaves the item without one.
    if (useAsReloadView)
      initTextView();
    
    // Only update data if view exists
    if (textLabel != null)
      textLabel.setText(textData);
    updateViewLayout();
  }
  
  public String getText()
  {
    // Reads the label rather than textData, so text set while showText is false still returns ""
    // until a label exists.
    return ((textLabel == null) ? "" : textLabel.getText().toString());
  }
  
  /**
   * Set text properties for a specific state
   */
  public void setTextFont(Typeface font, SwingButtonBarItemState state)
  {
    // These three setters do not touch the label directly; updateView chooses between the state
    // and the default value and applies it.
    getGraphicElementsForState(state).font = font;
    updateView();
  }
  
  public void setTextSize(Integer fontSize, SwingButtonBarItemState state)
  {
    getGraphicElementsForState(state).fontSize = fontSize;
    updateView();
  }
  
  public void setTextColor(Integer fontColor, SwingButtonBarItemState state)
  {
    getGraphicElementsForState(state).fontColor = fontColor;
    updateView();
  }
  
  public void setTextAboveImage(boolean textAboveImage)
  {
    this.textAboveImage = textAboveImage;
    updateViewLayout();
  }
  
  /**
   * Turning text on creates the label from the stored text if there is any; turning it off only
   * hides the label.
   */
  public void setShowText(boolean showText)
  {
    this.showText = showText;
    
    // Create text view if needed
    boolean useAsReloadView = (textData.length() > 0) && (textLabel == null) && this.showText;
    if (useAsReloadView)
      initTextView();
    
    updateViewLayout();
  }
  
  public void setBadgeValue(String badgeValue)
  {
    // A null or empty value hides an existing badge and never creates one.
    if ((badgeValue != null) && (badgeValue.length() > 0))
    {
      initBadgeView();
      badgeView.setText(badgeValue);
      badgeView.setVisibility(View.VISIBLE);
    }
    else if (badgeView != null)
    {
      badgeView.setVisibility(View.GONE);
    }
    
    // The label's BELOW rule depends on the badge, so layout is redone after the badge appears or
    // disappears.
    updateViewLayout();
  }
  
  public void setBadgeTextSize(Integer badgeTextSize)
  {
    // A null size becomes 12, which differs from the 16 that initBadgeView uses when this was
    // never called.
    if (badgeTextSize == null)
      badgeTextSize = 12;
    badgeFontSize = badgeTextSize;
       
    // Only update size if already initialized
    if (badgeView != null)
      badgeView.setFontSize(badgeTextSize);
  }
  
  public void setBadgeFont(Typeface badgeFont)
  {
    this.badgeFont = badgeFont;
       
    // Only update font if already initialized
    if (badgeView != null)
      badgeView.setFont(badgeFont);
  }
  
  @Override
  public void setEnabled(boolean enabled)
  {
    // The super call comes first so that isEnabled inside updateView already reports the new
    // value.
    super.setEnabled(enabled);
    updateView();
  }
  
  /**
   * A selection requested while disabled is dropped, not deferred, so enabling the item later does
   * not select it.
   */
  @Override
  public void setSelected(boolean selected)
  {
    // Can only be selected, when enabled 
    if (isEnabled())
      super.setSelected(selected);
    
    // But the data can be cached in any case 
    updateView();
  }
  
  @Override
  public void setTransformationMatrix(Matrix transform)
  {
    // Update rect, if the matrix is not null 
    // Otherwise the view has not been transformed
    if (transform != null)
    {
      // Maps the local bounds through the matrix, then shifts them into parent coordinates; for
      // example a 100 by 50 view at left 200 and top 0 with a 0.5 scale gives 0,0,50,25 and then
      // 200,0,250,25.
      RectF viewRectF = new RectF(0, 0, getWidth(), getHeight());
      transform.mapRect(viewRectF);
      viewRectF.offset(getLeft(), getTop());
      
      if (viewRect == null)
        viewRect = new Rect();
      // Reuses one Rect, so callers of getTransformatedRect receive this same instance, not a
      // copy.
      viewRectF.round(viewRect);
    }
    else // Reset: Set the view rect to null
      viewRect = null;
  }
  
  
  /**
   * When a matrix is set, the parent must be a ViewGroup, because its width is read through a
   * cast.
   */
  public Rect getTransformatedRect()
  {
    if (viewRect != null)
    {
      // Wenn der View sich innerhalb der anzuzeigenden Region befindet, dann kann das transformatedRect benutzt werden.
      // Befindet sich der View außerhalb des sichtbaren Bereichs, werden stattdessen die untransformierten Grenzen benutzt.
      if ((getRight() >= 0) && (getLeft() <= 
          ((ViewGroup)getParent()).getWidth()))
        return viewRect;
      else 
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }
    else 
      return new Rect(getLeft(), getTop(), getRight(), getBottom()); 
  }
  
  /**
   * Once a matrix is set, hit testing uses the transformed bounds from getTransformatedRect
   * instead of the layout bounds.
   */
  @Override
  public void getHitRect(Rect outRect)
  {
    if (viewRect == null)
      super.getHitRect(outRect);
    else
      outRect.set(getTransformatedRect());
  }
  
 
  // *** UTILITIES **** //
  
  
  private class GraphicElements
  {
    /**
     * A null field means unset for that state, and updateView then uses the default record's
     * value.
     */
    public Drawable image;
    public Drawable backgroundImage;
    public Integer backgroundColor;
    public Typeface font;
    public Integer fontSize; // Nur für SP verwenden
    public Integer fontColor;
  }
  
  /**
   * Any state other than the three named ones maps to the default record; a null state throws,
   * since Java switches on an enum cannot take null.
   */
  private GraphicElements getGraphicElementsForState(SwingButtonBarItemState state)
  {
    GraphicElements retValue;
    switch (state)
    {
      case STATE_DISABLED:
        retValue = graphicDisabled;
      break;
      
      case STATE_NORMAL:
        retValue = graphicNormal;
      break;
      
      case STATE_SELECTED:
        retValue = graphicSelected;
      break;
      
      default:
        retValue = graphicDefault;
      break;      
    }
    return retValue;
  }
  
  /**
   * The filter changes the given drawable itself, which is also the normal and default image when
   * the disabled image is not custom.
   */
  private void setGrayscale(Drawable bitmapDrawable)
  {
    if (bitmapDrawable == null)
      return;
    
    // Make the image go grey scale with a saturation color filter
    ColorMatrix matrix = new ColorMatrix();
    // Saturation 0 removes all colour, leaving only grey levels.
    matrix.setSaturation(0);
    Drawable currentImage = bitmapDrawable;
    currentImage.setColorFilter(new ColorMatrixColorFilter(matrix));
  }
  
  private void resetGrayscale(Drawable bitmapDrawable)
  {
    if (bitmapDrawable == null)
      return;
    
    // Remove the grey scale color filter
    Drawable currentImage = bitmapDrawable;
    currentImage.setColorFilter(null);
  }
  
  private Drawable convertToGrayscale(Drawable image)
  {
    // The image is returned unchanged; grey scale is applied via a color filter in updateView
    return image;
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    // Drawing goes into a layer with the stored alpha, so everything drawn after it in this pass
    // is faded.
    if (opacityValue >= 0)
    {
      canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), opacityValue, Canvas.ALL_SAVE_FLAG);
      super.onDraw(canvas);
    }
    else
      super.onDraw(canvas);
  }
  
  /**
   * After this call every record is null and any setter or updateView call would fail, so it must
   * be the last call on the item.
   */
  public void release()
  {
    // Release the grayscale image conversion
    if ((graphicDisabled.image != null) && (graphicDisabled.image instanceof BitmapDrawable) && (needToReleaseGrayscaleBitmap))
    {
      Bitmap grayscaleBitmapToRelease = ((BitmapDrawable)graphicDisabled.image).getBitmap();
      grayscaleBitmapToRelease.recycle();
    }
    // To free as early as possible for GC
    graphicNormal = null;
    graphicSelected = null;
    graphicDisabled = null;
    graphicDefault = null;
  }
  
  /**
   * Only stores the size; an existing label keeps the size it was created with, and only a label
   * created later uses the new one.
   */
  public void setSize(Rect size)
  {
    this.size = size;
  }
  
  /**
   * These overrides replace View's position and rotation accessors with plain fields, so the
   * values never reach the rendering transform.
   */
  @Override
  public float getX()
  {
    return xAxis;
  }

  @Override
  public void setX(float x)
  {
    xAxis = x;
  }

  @Override
  public float getY()
  {
    return yAxis;
  }

  @Override
  public void setY(float y)
  {
    yAxis = y;
  }
  
  @Override
  public float getZ()
  {
    return zAxis;
  }

  @Override
  public void setZ(float z)
  {
    zAxis = z;
  }
  
  /**
   * Stored only; no drawing in this class reads the scale.
   */
  public float getScale()
  {
    return scale;
  }

  public void setScale(float scale)
  {
    this.scale = scale;
  }
  
  @Override
  public float getRotationY()
  {
    return rotationY;
  }

  @Override
  public void setRotationY(float rotationY)
  {
    this.rotationY = rotationY;
  }
  
  public int getOpacityValue()
  {
    return opacityValue;
  }

  public void setOpacityValue(int opacity)
  {
    // Invalidating makes onDraw run again with the new alpha.
    this.opacityValue = opacity;
    invalidate();
  }

  /**
   * A flag kept for the caller and never read here.
   */
  public boolean isDrawn()
  {
    return drawn;
  }

  public void setDrawn(boolean drawn)
  {
    this.drawn = drawn;
  }
  
  
  /**
   * The index passed in at construction, changed only through setPosition.
   */
  public int getPosition()
  {
    return position;
  }

  public void setPosition(int position)
  {
    this.position = position;
  }
  
  /**
   * Stored only; toString is the only place here that reads it.
   */
  public float getCurrentAngle()
  {
    return currentAngle;
  }

  public void setCurrentAngle(float currentAngle)
  {
    this.currentAngle = currentAngle;
  }

  
  // Debug 
  @Override
  public synchronized String toString()
  {
    // The text shown comes from the label, so it is empty when no label has been created.
    StringBuilder b = new StringBuilder(256);
    b.append("Position: " + String.valueOf(position) + ", ");
    b.append("Text: " + ((textLabel == null) ? "" : textLabel.getText().toString()) + ", ");
    b.append("X: " + String.valueOf(xAxis) + ", ");
    b.append("Y: " + String.valueOf(yAxis) + ", ");
    b.append("Z: " + String.valueOf(zAxis) + ", ");
    b.append("Scale: " + String.valueOf(scale) + ", ");
    b.append("RotationY: " + String.valueOf(rotationY) + ", ");
    b.append("CurrentAngle: " + String.valueOf(currentAngle));
    return b.toString();
  }
}
