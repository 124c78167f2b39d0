/*
 * A horizontal text-entry control. It holds an optional left image, a relative layout with an edit
 * text and a clear button pinned to its end, and an optional right image. The current value lives
 * in textValue: setText writes it to the edit text, formatted by the display mask when one is set,
 * and with the flag it pushes the value into the control properties and fires the value-changed
 * manager. Editing takes one of two paths. beginEdition opens a shared SwingControlEdition that
 * reports back through editionDidFinish, while inline edition lets the watcher copy typed text
 * straight into the properties. The constructor taking appliData runs init, which every setter
 * relies on because they use textBox, uiTheme or controlProperties.
 */
package telroRo.swingTextBox.forms;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.drawable.DrawableCompat;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.SwingControlEditionModeType;
import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDebug.outline.SwingOutlineLinearLayout;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

/**
 * Acts as both the control seen by the engine and the listener of its own SwingControlEdition,
 * whose callbacks it forwards to an optional outer listener.
 */
public class SwingTextBox extends SwingOutlineLinearLayout implements SwingControlInterface, SwingControlEditionListener {

	/**
	 * View ids for the three parts; the layout-change listener tells the left image from the right
	 * one by comparing against these ids.
	 */
	public static final int ID_LEFT_IMAGE = 1;
	public static final int ID_TEXTBOX = 2;
	public static final int ID_RIGHT_IMAGE = 3;

	// main view
	private SwingShellMainView shellMainView;

	// ui theme
	private SwingUITheme uiTheme;

	// view
	private AppCompatEditText textBox;
	private AppCompatButton clearButton;
	/**
	 * Pixel paddings derived from 35 dp and 10 dp, computed once in init and applied by the
	 * watcher as the clear button appears or disappears.
	 */
	private int clearButtonPadding35, clearButtonPadding10;

	// edition
	private SwingControlEdition controlEdition;

	// edition listener
	private SwingControlEditionListener controlEditionListener;

	// properties
	private SwingControlProperties controlProperties;

	// value changed event manager
	private SwingEventManager valueChangedEventManager;

	// text value
	private String textValue;

	// true while setText writes the edit text: valueChanged alone decides the value change
	private boolean settingText;

	// keyboard type
	private int keyboardType;

	/**
	 * While false, onTextChanged returns at once, so the clear button's visibility and the edit
	 * text padding are left untouched.
	 */
	private boolean showClearButton;

	// components
	private ImageView leftImage;
	private ImageView rightImage;
	/**
	 * The image codes are kept so the layout listener can fetch the theme bitmap again and rescale
	 * it to the laid-out size.
	 */
	private String leftImageCode;
	private String rightImageCode;
	private SwingAppliData appliData;

	/**
	 * The last corner and border settings applied by setCornerRadius; setBgColor reuses them so a
	 * new fill keeps the same shape. All corners null means no shape was built.
	 */
	private Integer cornerTopLeft = null;
	private Integer cornerTopRight = null;
	private Integer cornerBottomRight = null;
	private Integer cornerBottomLeft = null;
	private Integer borderColor = null;
	private int borderThickness = 0;

	/**
	 * Constructor for inflation from XML; it only sets a preview background in the layout editor
	 * and does not run init, so init must be called before any other member is used.
	 */
	public SwingTextBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			if (SwingMobileApplication.swingV4)
				setBackgroundResource(R.drawable.edittextv4);
			else
				setBackgroundResource(R.drawable.edittext);
		}
	}

	/**
	 * Programmatic constructor; the whole view hierarchy is built right away by init.
	 */
	public SwingTextBox(Context context, SwingAppliData appliData) {
		super(context);
		init(appliData);
	}

	/**
	 * Builds the children in the order they must appear: left image, then the relative layout
	 * holding the edit text and clear button, then right image, because the horizontal
	 * LinearLayout places them in insertion order.
	 */
	public void init(SwingAppliData appliData) {
		this.appliData = appliData;
		shellMainView = appliData.getShell().getShellMainView();
		uiTheme = appliData.getUITheme();

		// properties
		controlProperties = new SwingControlProperties();
		controlProperties.setSwControl(this);
		controlProperties.setFrame(0, 0, 0, 0);

		// value changed event manager
		valueChangedEventManager = new SwingEventManager();

		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(HORIZONTAL);
		setClickable(true);

		LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lParams.weight = 1;

		// text box
		textBox = new AppCompatEditText(getContext());
		textBox.setId(ID_TEXTBOX);
		textBox.setTextColor(Color.BLACK);
		textBox.setInputType(InputType.TYPE_CLASS_TEXT);
		// The edit text starts unfocusable so a tap does not open the keyboard on it;
		// setKeyboardType makes it focusable in touch mode only for inline edition.
		textBox.setFocusable(false);
		textBox.setEllipsize(TextUtils.TruncateAt.END);
		textBox.setHorizontallyScrolling(true);
		textBox.setBackgroundColor(Color.TRANSPARENT);
		textBox.setLayoutParams(lParams);
		// The watcher drives both inline-edition value updates and the clear button's visibility.
		textBox.addTextChangedListener(new SwingTextBoxWatcher());
		// Outside the weavy design the edit text gets a drawable resource background; in the weavy
		// design the container shape from setCornerRadius supplies the look instead.
		if (!uiTheme.isDesignWeavy()) {
			if (SwingMobileApplication.swingV4)
				textBox.setBackgroundResource(R.drawable.edittextv4);
			else
				textBox.setBackgroundResource(R.drawable.edittext);
		}
		int textBoxPaddingLeft = SwingConvert.dpValueOf(5, getContext());
		int textBoxPaddingRight = SwingConvert.dpValueOf(9, getContext());
		textBox.setPadding(textBoxPaddingLeft, 0, textBoxPaddingRight, 0);
		int leftImageMarginLeft = SwingConvert.dpValueOf(10, getContext());
		int rightImageMarginRight = SwingConvert.dpValueOf(10, getContext());
		int imageMarginInner = SwingConvert.dpValueOf(2, getContext());
		int imageMarginTop = SwingConvert.dpValueOf(2, getContext());
		int imageMarginBottom = SwingConvert.dpValueOf(2, getContext());
		// The left image gets a 10 dp outer margin and a 2 dp inner one toward the text; the right
		// image mirrors this.
		leftImage = createImage(ID_LEFT_IMAGE, leftImageMarginLeft, imageMarginTop, imageMarginInner, imageMarginBottom);
		addView(leftImage);
		int clearButtonSize = SwingConvert.dpValueOf(25, getContext());

		int clearButtonMarginRight = SwingConvert.dpValueOf(5, getContext());
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams textBoxParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		clearButtonPadding10 = SwingConvert.dpValueOf(10, getContext());
		clearButtonPadding35 = SwingConvert.dpValueOf(35, getContext());

		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(clearButtonSize, clearButtonSize);

		// Inflated with attachToRoot false so the button receives rlParams when it is added to the
		// relative layout rather than params from this container.
		clearButton = (AppCompatButton) LayoutInflater.from(getContext()).inflate(R.layout.sw_element_cancel_button, this, false);
		// Clearing goes through the edit text, so the watcher handles it. In inline edition
		// textValue and the inner value become null and the event fires; otherwise only the
		// displayed text is emptied and textValue is kept.
		clearButton.setOnClickListener(v -> textBox.setText(""));
		rlParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		// ALIGN_PARENT_END and ALIGN_PARENT_START exist from API 17; older devices fall back to
		// RIGHT and LEFT alignment.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			rlParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
		} else {
			rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		}
		rlParams.setMargins(0, 0, clearButtonMarginRight, 0);
		relativeLayout.addView(clearButton, rlParams);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			textBoxParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
		} else {
			textBoxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		}
		relativeLayout.addView(textBox, textBoxParams);
		addView(relativeLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		rightImage = createImage(ID_RIGHT_IMAGE, imageMarginInner, imageMarginTop, rightImageMarginRight, imageMarginBottom);
		addView(rightImage);

		// With every argument null, the weavy design fills in theme defaults and draws the rounded
		// shape; other designs return without changes because all corners stay null.
		setCornerRadius(null, null, null, null, null, null, null);
	}

	/**
	 * Create an image
	 */
	private ImageView createImage(int id, int left, int top, int right, int bottom) {
		// Weight 0 keeps the image at its natural width beside the text area; it stays GONE until
		// setLeftImage or setRightImage shows it.
		LayoutParams imageLParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageLParams.gravity = android.view.Gravity.CENTER;
		imageLParams.weight = 0;
		imageLParams.setMargins(left, top, right, bottom);

		ImageView imageView = new ImageView(getContext());
		imageView.setId(id);
		imageView.setLayoutParams(imageLParams);
		imageView.setVisibility(View.GONE);
		imageView.setScaleType(ImageView.ScaleType.FIT_START);
		// Each image rescales its theme bitmap to fit after layout, through the shared listener.
		imageView.addOnLayoutChangeListener(getOnLayoutChangeListener());
		return imageView;
	}

	/**
	 * Get image layout change listener
	 */
	private OnLayoutChangeListener getOnLayoutChangeListener() {
		OnLayoutChangeListener onLayoutChangeListener = new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Both image and code must resolve; a view with another id or an image with no
				// code set is skipped.
				ImageView image = null;
				String imageCode = null;
				if (v.getId() == ID_LEFT_IMAGE) {
					image = leftImage;
					imageCode = leftImageCode;
				} else if (v.getId() == ID_RIGHT_IMAGE) {
					image = rightImage;
					imageCode = rightImageCode;
				}

				if ((image != null) && (imageCode != null)) {

					Bitmap bitmap = uiTheme.themeImage(imageCode);

					if (bitmap != null) {
						boolean resize = false;
						int newWidth = right - left;
						int newHeight = bottom - top;
						// Height is checked before width. For a 100x50 bitmap in a 30 px tall
						// slot, newWidth becomes 30*2 = 60, giving 60x30. For a 200x40 bitmap in a
						// 120x60 slot, the height fits, so newHeight becomes 120/5 = 24.
						float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
						if (bitmap.getHeight() > newHeight) {
							resize = true;
							newWidth = (int) (newHeight * ratio);
						} else if (bitmap.getWidth() > newWidth) {
							resize = true;
							newHeight = (int) (newWidth / ratio);
						}

						if (resize) {
							// The scaled bitmap replaces the drawable, and the image is resized to
							// the new size through new layout params, which requests another
							// layout pass.
							Bitmap resizedBitmap = getResizedBitmap(bitmap, newWidth, newHeight);
							if (resizedBitmap != null) {
								image.setImageDrawable(new BitmapDrawable(appliData.getActivity().getResources(), resizedBitmap));
								LayoutParams lParams = (LinearLayout.LayoutParams) image.getLayoutParams();
								lParams.width = newWidth;
								lParams.height = newHeight;
								image.setLayoutParams(lParams);
							}
						}
					}
				}
			}
		};
		return onLayoutChangeListener;
	}

	/**
	 * Resize a bitmap
	 */
	private Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// scale
		float scaleWidth = ((float) newWidth) / width;
		// Scales are taken per axis, so the result is exactly newWidth by newHeight. For example,
		// 100x50 to 60x30 gives 0.6 on both axes; the bitmap is built without filtering.
		float scaleHeight = ((float) newHeight) / height;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bitmap
		matrix.postScale(scaleWidth, scaleHeight);

		// recreate the new Bitmap
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	// ------------------------------------------------------------------------
	// Release
	// ------------------------------------------------------------------------
	@Override
	public void release() {
		// Drops the shell, theme, properties and event manager references and releases the
		// edition. Methods that read these fields must not be called afterwards.
		shellMainView = null;
		uiTheme = null;
		if (controlEdition != null) controlEdition.release();
		controlEdition = null;
		controlEditionListener = null;
		controlProperties = null;
		valueChangedEventManager = null;
	}

	// ------------------------------------------------------------------------
	// Specific handlers
	// ------------------------------------------------------------------------
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		// The soft keyboard follows the focus result: it is shown when focus was gained and hidden
		// for this window when the request failed.
		boolean focus = super.requestFocus(direction, previouslyFocusedRect);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (focus)
			imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
		else
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		return focus;
	}

	@Override
	public void clearFocus() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden using this view's window token before the superclass clears
		// focus.
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		super.clearFocus();
	}

	/**
	 * The outer listener receives editionDidStart from beginEdition and editionDidFinish after the
	 * value has been written back.
	 */
	public void setControlEditionListener(SwingControlEditionListener controlEditionListener) {
		this.controlEditionListener = controlEditionListener;
	}

	public SwingControlEdition getControlEdition() {
		return controlEdition;
	}

	/**
	 * Get keyboard type
	 */
	public int getKeyboardType() {
		return keyboardType;
	}

	/**
	 * Set keyboard type
	 */
	public void setKeyboardType(int keyboardType) {
		// Kept for beginEdition too, which passes it to the edition screen.
		this.keyboardType = keyboardType;
		textBox.setInputType(keyboardType);
		// setInputType resets the transformation method, so password masking must be applied after
		// it.
		if (controlProperties.isPassword()) {
			textBox.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		// For inline edition the edit text becomes focusable by touch, letting the user type
		// directly and the watcher record the value.
		if (getControlProperties().isInlineEdition()) textBox.setFocusableInTouchMode(true);
	}

	/**
	 * Set corner radius
	 */
	public void setCornerRadius(Integer color, Integer colorRef, Integer thickness, Integer topLeft, Integer topRight, Integer bottomRight, Integer bottomLeft) {
		// In the weavy design, missing corners, border colour and thickness come from theme
		// parameters, each with its own default; the four corners are defaulted only when all are
		// null.
		if (uiTheme.isDesignWeavy()) {
			if ((topLeft == null) && (topRight == null) && (bottomRight == null) && (bottomLeft == null)) {
				Integer radius = uiTheme.getParameterAsInteger("ControlEdition", "TextBox.CornerRadius", "4");
				topLeft = radius;
				topRight = radius;
				bottomRight = radius;
				bottomLeft = radius;
			}
			if (colorRef == null) colorRef = uiTheme.getParameterAsUIColor("ControlEdition", "TextBox.BorderColor", "2F3B4626");
			if (thickness == null) thickness = uiTheme.getParameterAsInteger("ControlEdition", "TextBox.BorderThickness", "1");
		}

		// A shape is built only when at least one corner radius is given; the fill defaults to a
		// transparent colour.
		if ((topLeft != null) || (topRight != null) || (bottomRight != null) || (bottomLeft != null)) {
			if (color == null)
				color = SwingConvert.stringToUIColor("#00000000");
			cornerTopLeft = topLeft;
			cornerTopRight = topRight;
			cornerBottomRight = bottomRight;
			cornerBottomLeft = bottomLeft;
			// The border colour is stored before the stroke default below is chosen, so a null
			// colour stays null for later setBgColor calls.
			borderColor = colorRef;
			borderThickness = (thickness == null ? 0 : thickness);
			float tLRadius = SwingConvert.dpValueOf(topLeft, getContext());
			float tRRadius = SwingConvert.dpValueOf(topRight, getContext());
			float bRRadius = SwingConvert.dpValueOf(bottomRight, getContext());
			float bLRadius = SwingConvert.dpValueOf(bottomLeft, getContext());
			GradientDrawable shapeDrawable = new GradientDrawable();
			shapeDrawable.setShape(GradientDrawable.RECTANGLE);
			// GradientDrawable expects an x and y radius per corner, clockwise from top-left,
			// hence each radius appears twice.
			shapeDrawable.setCornerRadii(new float[]{tLRadius, tLRadius, tRRadius, tRRadius, bRRadius, bRRadius, bLRadius, bLRadius});
			shapeDrawable.setColor(color);
			// A stroke is drawn only for a positive thickness, with a default colour when none was
			// given.
			if ((thickness != null) && (thickness > 0)) {
				if (colorRef == null)
					colorRef = SwingConvert.stringToUIColor("#00000026");
				shapeDrawable.setStroke(SwingConvert.dpValueOf(thickness, getContext()), colorRef);
			}
			// The shape is the background of the whole container, behind the images and the edit
			// text.
			setBackgroundDrawable(shapeDrawable);
		}
	}

	/**
	 * Set background color
	 */
	public void setBgColor(int color) {
		// When corners were recorded, the shape is rebuilt with the new fill and the stored
		// border; otherwise a plain colour is set.
		if ((cornerTopLeft != null) || (cornerTopRight != null) || (cornerBottomRight != null) || (cornerBottomLeft != null))
			setCornerRadius(color, borderColor, borderThickness, cornerTopLeft, cornerTopRight, cornerBottomRight, cornerBottomLeft);
		else
			setBackgroundColor(color);
	}

	/**
	 * Tint the text box background with a color
	 */
	public void setBgResource(int resid) {
		// The argument is used as a colour value and tints the edit text's current background.
		textBox.setBackground(tintDrawable(ColorStateList.valueOf(resid)));
	}

	private Drawable tintDrawable(ColorStateList colors) {
		// Mutating first gives this background its own state, so the tint does not spread to other
		// drawables loaded from the same resource; the edit text must already have a background.
		final Drawable wrappedDrawable = DrawableCompat.wrap(textBox.getBackground()
				.mutate());
		DrawableCompat.setTintList(wrappedDrawable, colors);
		return wrappedDrawable;
	}

	/**
	 * Set left image
	 */
	public void setLeftImage(String imageCode) {
		// Storing the code lets the layout listener rescale this image after the view is laid out.
		leftImageCode = imageCode;
		leftImage.setImageDrawable(uiTheme.themeImageDrawable(imageCode));
		leftImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Set right image
	 */
	public void setRightImage(String imageCode) {
		rightImageCode = imageCode;
		rightImage.setImageDrawable(uiTheme.themeImageDrawable(imageCode));
		rightImage.setVisibility(View.VISIBLE);
	}

	@Override
	/**
	 * Set on click listener
	 */
	public void setOnClickListener(View.OnClickListener l) {
		// Clicks are forwarded to the edit text, which covers most of the control, instead of
		// going to this container.
		textBox.setOnClickListener(l);
	}

	/**
	 * Get text
	 */
	public String getText() {
		// fall back to the edit text content when no value has been set
		if (textValue == null) {
			// textValue is null before any setText and after inline edition empties the text; the
			// shown text is then returned, or null if there is no edit text.
			if (textBox != null)
				if (textBox.getText() != null)
					return textBox.getText().toString();
			return textValue;
		} else
			return textValue;
	}

	/**
	 * Set text color
	 */
	public void setTextColor(int color) {
		textBox.setTextColor(color);
	}

	/**
	 * Set text
	 */
	public void setText(String text) {
		// Writes the value without firing the value-changed event.
		setText(text, false);
	}

	/**
	 * Set font
	 */
	public void setTypeface(Typeface typeface) {
		textBox.setTypeface(typeface);
	}

	/**
	 * Set text size
	 */
	public void setTextSize(int type, float size) {
		textBox.setTextSize(type, size);
	}

	/**
	 * Set hint
	 */
	public void setHint(CharSequence hint) {
		textBox.setHint(hint);
	}

	/**
	 * Set gravity
	 */
	@Override
	public void setGravity(int gravity) {
		textBox.setGravity(gravity);
	}

	/**
	 * Set background image
	 */
	public void setBg(Drawable d) {
		textBox.setBackground(d);
	}

	/**
	 * Set background drawable
	 */
	public void setBgDrawable(Drawable d) {
		textBox.setBackgroundDrawable(d);
	}

	@Override
	/**
	 * Enabled
	 */
	public void setEnabled(boolean enabled) {
		// Only the edit text is enabled or disabled; the container and its images keep their
		// state.
		textBox.setEnabled(enabled);
	}

	public void showClearButton(boolean enable) {
		showClearButton = enable;

	}

	// ------------------------------------------------------------------------
	// SwingControlInterface
	// ------------------------------------------------------------------------
	@Override
	/**
	 * Update display
	 */
	public void updateDisplay() {
		// Display refresh only syncs the enabled state from the properties.
		setEnabled(controlProperties.isEnabled());
	}

	@Override
	/**
	 * Update value
	 */
	public void updateValue() {
		// Pulls the value from the properties and fires the change event through setText.
		setText(controlProperties.getValue(), true);
	}

	@Override
	/**
	 * Update frame
	 */
	public void updateFrame() {
	}

	@Override
	/**
	 * Update image
	 */
	public void updateImage() {
	}

	@Override
	/**
	 * Control properties
	 */
	public SwingControlProperties getControlProperties() {
		return controlProperties;
	}

	// ------------------------------------------------------------------------
	// EventHandler
	// ------------------------------------------------------------------------
	@Override
	public SwingEventManager getValueChangedEventManager() {
		return valueChangedEventManager;
	}

	// ------------------------------------------------------------------------
	// From SwingControlInterface
	// ------------------------------------------------------------------------
	@Override
	/**
	 * Begin edition
	 */
	public void beginEdition() {
		// Nothing happens without a shell main view. The edition screen is created once and
		// reused, and every call refreshes its maximum length, keyboard type, starting value and
		// password mode. The starting value is null if no text was ever set.
		if (shellMainView != null) {
			if (controlEditionListener != null) controlEditionListener.editionDidStart();
			if (controlEdition == null) {
				controlEdition = new SwingControlEdition(controlProperties.getDescription(), SwingControlEditionModeType.TextViewSingleLine, true, true, true, false, shellMainView, uiTheme);
				controlEdition.setListener(this);
			}
			controlEdition.setMaxTextLength(controlProperties.getMaxTextLength());
			controlEdition.setTextViewKeyboardType(keyboardType);
			controlEdition.setValue(textValue);
			controlEdition.setPasswordMode(controlProperties.isPassword());
			controlEdition.showEdition();
		}
	}

	@Override
	/**
	 * End edition
	 */
	public void endEdition() {

	}

	@Override
	public void editionDidStart() {
	}

	@Override
	public void editionDidFinish(boolean valueWasValidated) {
		// Only a validated edit writes the value back and fires the change event; password mode is
		// reset whatever the outcome.
		if (valueWasValidated) setText(controlEdition.getValue(), true);
		controlEdition.setPasswordMode(false);
		if (controlEditionListener != null) controlEditionListener.editionDidFinish(valueWasValidated);
	}

	public void setText(String value, boolean valueChanged) {
		// Null becomes an empty string, so textValue is never null after this method.
		textValue = (value == null ? "" : value);
		// The flag stops the watcher from treating this programmatic write as typing.
		settingText = true;
		String displayMask = controlProperties.getDisplayMask();
		// The mask changes only what is displayed; textValue keeps the raw value.
		if ((displayMask != null) && (displayMask.length() > 0))
			textBox.setText(SwingStringEx.formatString(textValue, controlProperties.getDisplayMask()));
		else
			textBox.setText(textValue);
		settingText = false;
		if (valueChanged) valueDidChange();
	}

	private void valueDidChange() {
		// An empty value is stored as null in the properties before listeners are called.
		controlProperties.setInnerValue(TextUtils.isEmpty(textValue) ? null : textValue);
		valueChangedEventManager.callMethod();
	}

	@Override
	public void viewActivation(boolean active) {
	}

	public static void closeKeyboardWithView(View view, SwingAppliData appliData) {
		InputMethodManager imm = (InputMethodManager) appliData.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden using the window token of the activity's currently focused view;
		// the view argument is overwritten before use.
		view = appliData.getActivity().getCurrentFocus();
		if (view != null) {
			IBinder windowToken = view.getWindowToken();
			if (windowToken != null) imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Watches the edit text for both programmatic and typed changes.
	 */
	private class SwingTextBoxWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			// value changed when text box is in inline edition (typed, not set by setText)
			if (controlProperties.isInlineEdition() && !settingText) {
				// An empty text becomes null for both textValue and the inner value. For example,
				// deleting the last character stores null, and the event fires on every keystroke.
				Editable editableText = textBox.getText();
				String newText = null;
				if (editableText != null) {
					if (editableText.toString() != null) {
						if (editableText.toString().length() > 0) newText = editableText.toString();
					}
				}
				controlProperties.setInnerValue(newText);
				textValue = newText;
				valueChangedEventManager.callMethod();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!showClearButton) return;

			// Visible text gets 35 dp right padding so it stays clear of the button; when empty,
			// the button is hidden and both sides use 10 dp, which also replaces init's 5 dp left
			// padding.
			if (s.length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
				textBox.setPadding(clearButtonPadding10, 0, clearButtonPadding35, 0);
			} else {
				clearButton.setVisibility(View.GONE);
				textBox.setPadding(clearButtonPadding10, 0, clearButtonPadding10, 0);
			}
		}
	}
}
