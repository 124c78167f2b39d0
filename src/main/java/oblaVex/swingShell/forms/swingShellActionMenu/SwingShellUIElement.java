/*
 * Draws one tappable shell element (an icon, a label, an optional background image and a
 * notification badge) by painting everything itself in onDraw instead of using child views. Each
 * of the three constructors reads sizes and colours from theme settings, then calls refresh, which
 * derives the enabled state, label and notification from the SwingShellElement. On the first draw,
 * or whenever the text changes, initDrawnVar measures an off-screen TextView and the badge against
 * the current view size. The draw helpers then translate the canvas and paint each part, greying
 * it while disabled or pressed. onTouchEvent and the flashing animator change state and request a
 * redraw.
 */
package oblaVex.swingShell.forms.swingShellActionMenu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;

import oblaVex.swingDebug.outline.SwingOutlineView;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * This class generates a standard UI PagePanel element with a text and an
 * optional icon
 */
public class SwingShellUIElement extends SwingOutlineView {

	/**
	 * Overlay colours used to tint the label, background image and icon while the element is
	 * disabled or being pressed; the two gray ones are used by the weavy design and for the label
	 * colour.
	 */
	private final static int OVERLAY_DARK_COLOR = Color.argb(0x78, 0, 0, 0);
	private final static int OVERLAY_LIGHT_COLOR = Color.argb(0xff, 0x66, 0x66, 0x66);
	private final static int OVERLAY_WEAVY_COLOR = Color.argb(0xff, 0x88, 0x88, 0x88);
	/**
	 * Side of the square icon and background image in grid and relative modes; in list mode it is
	 * the row height instead.
	 */
	private int buttonHeight;
	private int labelHeight;
	private float labelFontSize;
	private int labelNumberOfLines;
	private int labelTextColor;
	private int labelBgColor;
	private Bitmap imgBitmap;
	private Bitmap backgroundImage;
	private SwingTranslator translator;
	private String text;
	private String notification;
	private TextView textWrapper;
	private SwingShellUINotificationView notificationView;
	private boolean flashingVisibleState;
	private ObjectAnimator alphaAnimation;
	/**
	 * Canvas offsets for the label, computed in initDrawnVar and applied in drawLabel;
	 * label_y_translation is never set in list mode, so it stays 0 there.
	 */
	private int label_x_translation;
	private int label_y_translation;
	/**
	 * False until initDrawnVar first runs; onDraw uses it to do that layout once the view has a
	 * size.
	 */
	private boolean componentsInit;
	private SwingShellElement shellElement;
	/**
	 * Shadows the View enabled flag: setEnabled and isEnabled are overridden to use this field
	 * alone, and refresh overwrites it from the shell element.
	 */
	private boolean enabled;
	/**
	 * Set only by the list constructor; it switches label, icon and badge placement to the
	 * left-aligned row layout.
	 */
	private boolean listMode;
	/**
	 * True from a touch down until touch up, or until 500 ms later, whichever comes first; while
	 * set, the element is drawn with the pressed tint.
	 */
	private boolean isClicking;
	private SwingUITheme uiTheme;

	/**
	 * Creates a grid button
	 */
	public SwingShellUIElement(GridLayout.LayoutParams layoutParams_GridLayout, SwingShellElement shellElement,
			SwingUITheme themeUsed, SwingTranslator translator, SwingUIThemeControl swingUIThemeControl,
			Context context) {
		// Grid constructor: layout params come from the caller; sizes come from the theme control,
		// with hard-coded defaults when it is null.
		super(context);
		setLayoutParams(layoutParams_GridLayout);

		// Allow this shell elements to redraw itself.
		setWillNotDraw(false);

		// Set data.
		this.translator = translator;
		this.shellElement = shellElement;
		this.uiTheme = themeUsed;

		// Set display logic.
		if (this.shellElement != null) {
			// The label is translated before refresh reads it with getTranslatedElementLabel.
			this.shellElement.translateElementLabel();
			setImage(this.shellElement.getIcon() != null ? this.shellElement.getIcon().getIconOn() : null);
			setFlashingVisibleState(this.shellElement.isFlashing());
		}

		// Set all parameters.
		this.buttonHeight = SwingConvert.dpValueOf(swingUIThemeControl != null ? SwingConvert
				.stringToInteger(swingUIThemeControl.controlParameter("Element.Button.Height", "60")) : 60, context);
		this.labelHeight = SwingConvert.dpValueOf(swingUIThemeControl != null ? SwingConvert
				.stringToInteger(swingUIThemeControl.controlParameter("Element.Label.Height", "26")) : 26, context);
		this.labelFontSize = SwingConvert.dpValueOf(swingUIThemeControl != null ? SwingConvert
				.stringToFloat(swingUIThemeControl.controlParameter("Element.Label.FontSize", "11")) : 11.0F, context);
		this.labelNumberOfLines = swingUIThemeControl != null ? SwingConvert.stringToInteger(swingUIThemeControl
				.controlParameter("Element.Label.NumberOfLines", "2")) : 2;
		this.labelTextColor = swingUIThemeControl != null ? SwingConvert.stringToUIColor(
				swingUIThemeControl.controlParameter("Element.Label.TextColor", "FFFFFF")).intValue() : Color.WHITE;
		this.labelBgColor = swingUIThemeControl != null ? SwingConvert.stringToUIColor(
				swingUIThemeControl.controlParameter("Element.Label.BackColor", "00000000")).intValue()
				: Color.TRANSPARENT;
		// refresh runs last because it needs shellElement and translator, and setNotification
		// inside it needs uiTheme.
		enabled = true;

		refresh();
	}

	/**
	 * Creates a list button
	 */
	public SwingShellUIElement(SwingShellElement shellElement, SwingUITheme themeUsed, SwingTranslator translator,
			Context context) {
		// List constructor: sizes come from the ListNode section of the theme, so themeUsed must
		// not be null. labelNumberOfLines and labelBgColor are not set and stay 0; as an ARGB int,
		// 0 is fully transparent.
		super(context);

		// Set data.
		this.translator = translator;
		this.shellElement = shellElement;
		this.uiTheme = themeUsed;
		this.listMode = true;

		// Set display logic.
		if (this.shellElement != null) {
			this.shellElement.translateElementLabel();
			setImage(this.shellElement.getIcon() != null ? this.shellElement.getIcon().getIconOn() : null);
			setFlashingVisibleState(this.shellElement.isFlashing());
		}

		// Set all parameters.
		this.buttonHeight = SwingConvert.dpValueOf(
				SwingConvert.stringToInteger(themeUsed.getParameterAsString("ListNode", "Height", "50")),
				getContext());
		this.labelFontSize = SwingConvert.dpValueOf(
				SwingConvert.stringToInteger(themeUsed.getParameterAsString("ListNode", "Label.FontSize", "16")),
				getContext());
		this.labelHeight = SwingConvert.dpValueOf(
				SwingConvert.stringToInteger(themeUsed.getParameterAsString("ListNode", "Label.Height", "30")),
				getContext());
		this.labelTextColor = SwingConvert.stringToUIColor(themeUsed.getParameterAsString("ListNode",
				"Label.TextColor", "FFFFFF"));

		// Set default layout parameters.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Only the height is taken from the theme; the width stays MATCH_PARENT so the row fills
		// its parent.
		layoutParams.height = buttonHeight;
		setLayoutParams(layoutParams);

		// Allow this shell elements to redraw itself.
		setWillNotDraw(false);
		enabled = true;

		// Refreshes text on label and the notification.
		refresh();
	}

	/**
	 * Creates a relative layout button
	 */
	public SwingShellUIElement(RelativeLayout.LayoutParams layoutParams_RelativeLayout, SwingShellElement shellElement,
			SwingUITheme themeUsed, SwingTranslator translator, SwingUIThemeControl swingUIThemeControl,
			Context context, boolean forcedIconColor) {
		// Relative-layout constructor: the same as the grid one, except for a smaller default font
		// (9 instead of 11) and optional icon tinting.
		super(context);
		setLayoutParams(layoutParams_RelativeLayout);

		// Allow this shell elements to redraw itself.
		setWillNotDraw(false);

		// Set data.
		this.translator = translator;
		this.shellElement = shellElement;
		this.uiTheme = themeUsed;

		// Set display logic.
		if (this.shellElement != null) {
			this.shellElement.translateElementLabel();
			Bitmap iconBitmap = null;
			if (this.shellElement.getIcon() != null && this.shellElement.getIcon().getIconOn() != null) {
				iconBitmap = this.shellElement.getIcon().getIconOn();

				// In the weavy design, when the caller forces it, the icon is recoloured with a
				// fixed colour before it is stored; otherwise the raw on-state icon is used.
				if (this.uiTheme.isDesignWeavy() && forcedIconColor) {
					iconBitmap = this.uiTheme.setImageColorFilter(iconBitmap, Color.parseColor("#5F6972"));
				}
			}

			setImage(iconBitmap);
			setFlashingVisibleState(this.shellElement.isFlashing());
		}

		// Set all parameters.
		this.buttonHeight = SwingConvert.dpValueOf(swingUIThemeControl != null ? SwingConvert
				.stringToInteger(swingUIThemeControl.controlParameter("Element.Button.Height", "60")) : 60, context);
		this.labelHeight = SwingConvert.dpValueOf(swingUIThemeControl != null ? SwingConvert
				.stringToInteger(swingUIThemeControl.controlParameter("Element.Label.Height", "26")) : 26, context);
		this.labelFontSize = SwingConvert.dpValueOf(swingUIThemeControl != null ? SwingConvert
				.stringToFloat(swingUIThemeControl.controlParameter("Element.Label.FontSize", "9")) : 9.0F, context);
		this.labelNumberOfLines = swingUIThemeControl != null ? SwingConvert.stringToInteger(swingUIThemeControl
				.controlParameter("Element.Label.NumberOfLines", "2")) : 2;
		this.labelTextColor = swingUIThemeControl != null ? SwingConvert.stringToUIColor(
				swingUIThemeControl.controlParameter("Element.Label.TextColor", "FFFFFF")).intValue() : Color.WHITE;
		this.labelBgColor = swingUIThemeControl != null ? SwingConvert.stringToUIColor(
				swingUIThemeControl.controlParameter("Element.Label.BackColor", "00000000")).intValue()
				: Color.TRANSPARENT;
		enabled = true;

		refresh();
	}

	/**
	 * Lays out the off-screen label TextView and the badge by hand, because neither is added as a
	 * child here and nothing else measures them. It reads getWidth and getHeight, so it is only
	 * meaningful once the view has been sized, which is why onDraw calls it.
	 */
	private void initDrawnVar() {
		if (text != null && labelHeight > 0) {

			// These ListNode values are only used for the list-mode x offset but are read in both
			// modes.
			int iconSize = SwingConvert.dpValueOf(SwingConvert.stringToInteger(uiTheme.getParameterAsString("ListNode",
					"Icon.Size", "60")), getContext());
			int iconPadding = SwingConvert.dpValueOf(SwingConvert.stringToInteger(uiTheme.getParameterAsString(
					"ListNode", "Icon.Padding.X", "6")), getContext());
			int labelSpacing = SwingConvert.dpValueOf(SwingConvert.stringToInteger(uiTheme.getParameterAsString(
					"ListNode", "Label.Spacing.X", "10")), getContext());
			textWrapper = new TextView(getContext());
			textWrapper.setText(text);
			textWrapper.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontSize);
			textWrapper.setTypeface((SwingMobileApplication.swingV4 && !uiTheme.isDesignWeavy()) ? SwingFontManager.DEFAULT_REGULAR
					: SwingFontManager.DEFAULT_BOLD);
			textWrapper.setEllipsize(TextUtils.TruncateAt.END);
			textWrapper.setTextColor(labelTextColor);
			textWrapper.setBackgroundColor(labelBgColor);
			// List mode: the width is unspecified so the text keeps its natural width, and the
			// height is exactly the row height so vertical centring fills the row. The x offset
			// skips the icon; with the defaults that is 6 + 60 + 10 = 76 dp.
			if (listMode) {
				textWrapper.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				final int WSPEC_LAYOUT_MODE = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				final int HSPEC_LAYOUT_ALLOCATE = MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY);
				textWrapper.measure(WSPEC_LAYOUT_MODE, HSPEC_LAYOUT_ALLOCATE);
				textWrapper.layout(0, 0, textWrapper.getMeasuredWidth(), textWrapper.getMeasuredHeight());
				label_x_translation = iconPadding + iconSize + labelSpacing;
			} else {
				// Grid mode: the label is as wide as the view, exactly labelHeight tall, centred
				// and clipped to labelNumberOfLines.
				textWrapper.setGravity(Gravity.CENTER_HORIZONTAL);
				textWrapper.setMaxLines(labelNumberOfLines);
				final int WSPEC_LAYOUT_ALLOCATE = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
				final int HSPEC_LAYOUT_ALLOCATE = MeasureSpec.makeMeasureSpec(labelHeight, MeasureSpec.EXACTLY);
				textWrapper.measure(WSPEC_LAYOUT_ALLOCATE, HSPEC_LAYOUT_ALLOCATE);
				textWrapper.layout(0, 0, textWrapper.getMeasuredWidth(), textWrapper.getMeasuredHeight());
				label_x_translation = 0;
				// Places the label two thirds of the way down the free space below the button.
				// Integer division happens before the multiply: height 120, button 60, text 26
				// gives (34 / 3) * 2 + 60 = 11 * 2 + 60 = 82.
				label_y_translation = ((getHeight() - buttonHeight - textWrapper.getMeasuredHeight()) / 3 * 2)
						+ buttonHeight;
			}
		}
		// The badge is re-measured at its natural size so a changed notification text gets its new
		// width before drawNotificationView reads it.
		if (notificationView != null && notificationView.getVisibility() == View.VISIBLE) {
			final int WSPEC_LAYOUT_MODE = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			notificationView.measure(WSPEC_LAYOUT_MODE, WSPEC_LAYOUT_MODE);
			notificationView.layout(0, 0, notificationView.getMeasuredWidth(), notificationView.getMeasuredHeight());
		}
		componentsInit = true;
	}

	public void release() {
		translator = null;
		uiTheme = null;
		shellElement = null;
		text = null;
		notification = null;
		notificationView = null;
		imgBitmap = null;
		backgroundImage = null;
	}

	// ------------------------------------------------------------------//
	// --- PAINT METHODS ------------------------------------------------//
	// ------------------------------------------------------------------//

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw custom background.
		if (this.shellElement != null) {
			// The element colour fills the whole canvas first, under every other layer.
			canvas.drawColor(this.shellElement.getElementColor());
		}

		// Calculate all draw variable before drawing them.
		if (!componentsInit
				|| (text != null && (textWrapper == null || !text.equals(textWrapper.getText().toString())))) {
			initDrawnVar();
		}

		// Initialization of the text color.
		if (textWrapper != null) {
			// The label colour is reset on every draw, so it follows the enabled and pressed state
			// without any relayout.
			textWrapper.setTextColor(enabled && !isClicking ? labelTextColor
					: uiTheme.isDesignWeavy() ? OVERLAY_WEAVY_COLOR : OVERLAY_LIGHT_COLOR);
		}

		// Draw all disabled/enabled and label/button syncros elements.
		drawLabel(canvas);
		drawButton(canvas);
		drawIcon(canvas);
		drawNotificationView(canvas);
	}

	/**
	 * Draw the label.
	 * 
	 * @param canvas
	 *            the canvas to draw with.
	 */
	private void drawLabel(Canvas canvas) {
		// The label is skipped when there is no text, when labelHeight is 0 or when initDrawnVar
		// has not created the TextView.
		if (text != null && labelHeight > 0 && textWrapper != null) {
			canvas.save();
			canvas.translate(label_x_translation, label_y_translation);
			textWrapper.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Draw element background.
	 * 
	 * @param canvas
	 *            the canvas to draw with.
	 */
	private void drawButton(Canvas canvas) {
		// The background image uses the same placement as the grid icon. The scale factor comes
		// from the width, so a non-square bitmap keeps its aspect ratio.
		if (backgroundImage != null) {
			canvas.save();
			Paint colorFilter = null;
			if (!enabled || isClicking) {
				colorFilter = new Paint(Color.BLACK);
				if (uiTheme.isDesignWeavy()) {
					colorFilter.setColorFilter(new PorterDuffColorFilter(OVERLAY_WEAVY_COLOR, PorterDuff.Mode.MULTIPLY));
				} else {
					colorFilter.setColorFilter(new PorterDuffColorFilter(OVERLAY_DARK_COLOR,
							PorterDuff.Mode.SRC_ATOP));
				}
			}
			// Centres horizontally and puts a third of the spare vertical space above it: width
			// 100, height 120, button 60, label 26 gives an offset of (20, 11).
			canvas.translate((getWidth() - buttonHeight) / 2, (getHeight() - buttonHeight - labelHeight) / 3);
			float zoom = (float) buttonHeight / backgroundImage.getWidth();
			Matrix zoomMatrix = new Matrix();
			zoomMatrix.postScale(zoom, zoom);
			canvas.drawBitmap(backgroundImage, zoomMatrix, colorFilter);
			canvas.restore();
		}
	}

	/**
	 * Draw the icon.
	 * 
	 * @param canvas
	 *            the canvas to draw with.
	 */
	private void drawIcon(Canvas canvas) {
		// A local copy is used so the faded bitmap made for the disabled weavy case replaces it
		// for this draw only and leaves the field unchanged.
		Bitmap imgBitmap = this.imgBitmap;
		if (imgBitmap != null) {
			canvas.save();
			Paint colorFilter = new Paint(Paint.ANTI_ALIAS_FLAG);
			colorFilter.setFilterBitmap(true);
			if (!enabled || isClicking) {
				// The new Paint replaces the anti-aliased, filtered one, so tinted icons are drawn
				// without those flags.
				colorFilter = new Paint();
				if (uiTheme.isDesignWeavy()) {
					// Disabled in the weavy design: the icon is copied at alpha 64 of 255 (about
					// 25 %) into a new bitmap, then drawn with saturation 0, which gives a faint
					// grey icon. A pressed weavy icon is only multiplied with gray.
					if (!isClicking) {
						Bitmap imgHalfOpacity = Bitmap.createBitmap(imgBitmap.getWidth(), imgBitmap.getHeight(),
								Bitmap.Config.ARGB_8888);
						Canvas canvasTmp = new Canvas(imgHalfOpacity);
						Paint paintAlpha = new Paint();
						paintAlpha.setAlpha(64);
						canvasTmp.drawBitmap(imgBitmap, 0, 0, paintAlpha);

						ColorMatrix matrix = new ColorMatrix();
						matrix.setSaturation(0);

						ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
						colorFilter.setColorFilter(filter);
						imgBitmap = imgHalfOpacity;
					} else {
						colorFilter.setColorFilter(new PorterDuffColorFilter(OVERLAY_WEAVY_COLOR,
								PorterDuff.Mode.MULTIPLY));
					}
				} else {
					colorFilter.setColorFilter(new PorterDuffColorFilter(OVERLAY_DARK_COLOR, PorterDuff.Mode.MULTIPLY));
				}
				// An additive transfer mode is added only when the SDK level equals HONEYCOMB
				// exactly.
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) {
					colorFilter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
				}
			}
			int x_translation, y_translation, iconSize, iconPaddingY;
			// In list mode the icon size and left and top padding come from ListNode; with the
			// defaults the icon is 60 dp at (6, 6).
			if (listMode) {
				iconSize = SwingConvert.dpValueOf(SwingConvert.stringToInteger(uiTheme.getParameterAsString("ListNode",
						"Icon.Size", "60")), getContext());
				x_translation = SwingConvert.dpValueOf(
						SwingConvert.stringToInteger(uiTheme.getParameterAsString("ListNode", "Icon.Padding.X", "6")),
						getContext());
				iconPaddingY = SwingConvert.dpValueOf(
						SwingConvert.stringToInteger(uiTheme.getParameterAsString("ListNode", "Icon.Padding.Y", "6")),
						getContext());
				y_translation = iconPaddingY;
			} else {
				// In grid mode the icon size equals buttonHeight, so the first term of
				// y_translation is 0 and the icon sits at iconPaddingY. With labelHeight 0 it is
				// centred vertically; otherwise it sits a third of the way down the spare space,
				// matching drawButton.
				iconSize = buttonHeight;
				x_translation = (getWidth() - iconSize) / 2;
				if (labelHeight == 0) {
					iconPaddingY = (getHeight() - iconSize) / 2;
				} else {
					iconPaddingY = (getHeight() - buttonHeight - labelHeight) / 3;
				}
				y_translation = (buttonHeight - iconSize) / 2 + iconPaddingY;
			}
			canvas.translate(x_translation, y_translation);
			// Scales by width alone, as drawButton does, so the icon is iconSize wide and keeps
			// its aspect ratio.
			float zoom = (float) iconSize / imgBitmap.getWidth();
			Matrix zoomMatrix = new Matrix();
			zoomMatrix.postScale(zoom, zoom);
			canvas.drawBitmap(imgBitmap, zoomMatrix, colorFilter);
			canvas.restore();
		}
	}

	/**
	 * Draw the notification view for this shell ui element.
	 * 
	 * @param canvas
	 *            the canvas to draw with.
	 */
	private void drawNotificationView(Canvas canvas) {
		if (notificationView != null && notificationView.getVisibility() == View.VISIBLE) {
			canvas.save();
			// y_translation starts at 0, so in grid mode the badge sits in the top-right corner.
			int x_translation, y_translation = 0, iconSize, iconPaddingX, iconPaddingY;
			if (listMode) {
				iconSize = SwingConvert.dpValueOf(SwingConvert.stringToInteger(uiTheme.getParameterAsString("ListNode",
						"Icon.Size", "60")), getContext());
				iconPaddingX = SwingConvert.dpValueOf(SwingConvert.stringToInteger(uiTheme.getParameterAsString(
						"ListNode", "Icon.Padding.X", "6")), getContext());
				iconPaddingY = SwingConvert.dpValueOf(SwingConvert.stringToInteger(uiTheme.getParameterAsString(
						"ListNode", "Icon.Padding.Y", "6")), getContext());
				// In list mode the badge is centred on the icon's right edge: 6 + 60 − width/2
				// with the defaults, and half the top padding down.
				x_translation = iconPaddingX + iconSize - (notificationView.getWidth() / 2);
				y_translation = iconPaddingY / 2;
			} else {
				x_translation = getWidth() - notificationView.getWidth();
			}
			canvas.translate(x_translation, y_translation);
			notificationView.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Every event is consumed, even while disabled, so touches never pass to views behind this
	 * one. Only enabled elements forward the event to View handling, which is where the click
	 * listener fires.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN && isEnabled()) {
			isClicking = true;
			postInvalidate();
			// Clears the pressed look after 500 ms, in case no ACTION_UP arrives; each ACTION_DOWN
			// creates its own Handler.
			Handler delay = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (isClicking) {
						isClicking = false;
						postInvalidate();
					}
				};
			};
			delay.sendMessageDelayed(new Message(), 500);
		} else if (action == MotionEvent.ACTION_UP && isEnabled()) {
			isClicking = false;
			postInvalidate();
		}
		if (isEnabled()) {
			super.onTouchEvent(event);
		}
		return true;
	}

	// ------------------------------------------------------------------//
	// --- Set/Get METHODS ----------------------------------------------//
	// ------------------------------------------------------------------//

	@Override
	public void setEnabled(boolean enabled) {
		// View's own enabled flag is not changed; the click gating in onTouchEvent goes through
		// the overridden isEnabled instead.
		this.enabled = enabled;
		postInvalidate();
	}

	public void setEnabled(String enabled) {
		// Only the exact string "1" enables; null, an empty string or any other value disables.
		setEnabled("1".equals(enabled));
		postInvalidate();
	}

	/**
	 * Flashing fades alpha from 1 to 0 over 1000 ms and back again, without end, so a full blink
	 * takes 2 s.
	 */
	public void setFlashingVisibleState(boolean flashing) {
		this.flashingVisibleState = flashing;

		if (flashingVisibleState) {

			// Any running animator is cancelled first, so a repeated call never leaves two
			// animators driving alpha.
			if (alphaAnimation != null) {
				alphaAnimation.cancel();
			}
			ObjectAnimator alphaAnimationTemp = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
			alphaAnimation = alphaAnimationTemp;
			alphaAnimationTemp.setDuration(1000);
			alphaAnimationTemp.setRepeatCount(ObjectAnimator.INFINITE);
			alphaAnimationTemp.setRepeatMode(ObjectAnimator.REVERSE);
			alphaAnimationTemp.setInterpolator(new LinearInterpolator());
			alphaAnimationTemp.start();

		} else {
			// Turning flashing off resets alpha to 1, so the view does not stay stuck partly
			// faded.
			if (alphaAnimation != null) {
				alphaAnimation.cancel();
				alphaAnimation = null;
				setAlpha(1f);
			}
			clearAnimation();
		}
	}

	/**
	 * Builds or updates the badge from the notification field, which refresh sets. A non-empty
	 * value creates the view once and later only updates its text and shows it again. Null or
	 * empty hides an existing badge with GONE, and the draw code then skips it.
	 */
	public void setNotification() {
		if (notification != null && notification.length() > 0) {
			if (notificationView == null) {
				notificationView = new SwingShellUINotificationView(getContext(), notification,
						SwingFontManager.DEFAULT_BOLD, SwingConvert.dpValueOf(uiTheme.isDesignWeavy() ? 14 : 16,
								getContext()), uiTheme);
			} else {
				notificationView.setText(notification);
				notificationView.setVisibility(View.VISIBLE);
			}
			// The badge is measured unconstrained and laid out at the origin; drawNotificationView
			// moves it into place by translating the canvas.
			final int WSPEC_LAYOUT_MODE = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			notificationView.measure(WSPEC_LAYOUT_MODE, WSPEC_LAYOUT_MODE);
			notificationView.layout(0, 0, notificationView.getMeasuredWidth(), notificationView.getMeasuredHeight());
		} else if (notificationView != null) {
			notificationView.setVisibility(View.GONE);
		}
	}

	public void setText(String text) {
		// Only a redraw is requested; onDraw sees that the text differs from the TextView and lays
		// the label out again.
		this.text = text;
		postInvalidate();
	}

	public void setImage(Bitmap imgBitmap) {
		this.imgBitmap = imgBitmap;
		postInvalidate();
	}

	public Bitmap getImage() {
		return imgBitmap;
	}

	public void setBackgroundImage(Bitmap backgroundImage) {
		this.backgroundImage = backgroundImage;
		postInvalidate();
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);
	}

	public SwingShellElement getShellElement() {
		return shellElement;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public String getNotification() {
		return notification;
	}

	/**
	 * Neither height setter triggers a redraw or relayout; the new value only reaches the label
	 * layout the next time initDrawnVar runs.
	 */
	public void setButtonHeight(int buttonHeight) {
		this.buttonHeight = buttonHeight;
	}

	public void setLabelHeight(int labelHeight) {
		this.labelHeight = labelHeight;
	}

	/**
	 * Re-reads the state from the shell element. An explicit user setting wins; otherwise the
	 * element is enabled when it has no activation or the activation result is true. It does
	 * nothing when shellElement is null, for example after release.
	 */
	public void refresh() {
		if (shellElement != null) {
			if (shellElement.isUserEnabledSpecified()) {
				enabled = shellElement.isUserEnabled();
			} else {
				enabled = (shellElement.getShellActivation() == null || shellElement.getShellActivation()
						.getActivationResult());
			}
			text = shellElement.getTranslatedElementLabel();
			// The notification key is translated before it is stored, so setNotification and
			// getNotification work with the translated string.
			notification = translator.getTranslatedString(shellElement.getNotification());
			setNotification();
			postInvalidate();
		}
	}
}
