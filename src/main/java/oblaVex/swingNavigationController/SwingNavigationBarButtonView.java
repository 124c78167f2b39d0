package oblaVex.swingNavigationController;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import telroRo.SwingEventManager;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeConverter;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 *  The SwingNavigationBarButtonView class
 *  this class represent the view of a button contained in a NavigationBar
 */
public class SwingNavigationBarButtonView extends AppCompatTextView {

    public enum SwingNavigationBarButtonType {
        TEXT,
        IMAGE
    }

    /** button's parameter */
    private boolean isLandscapeMode;
    private SwingNavigationBarButtonType buttonType;
    private String buttonCode;
    private String buttonText;
    private int buttonFontSizePortrait;
    private int buttonFontSizeLandscape;
    private int buttonTextColor;
    private Typeface buttonFontPortrait;
    private Typeface buttonFontLandscape;
    private int buttonWidthPortrait;
    private int buttonHeightPortrait;
    private int buttonWidthLandscape;
    private int buttonHeightLandscape;
    private int marginLeft;
    private int marginRight;
    private boolean isTextWrapped = false;
    private Drawable buttonImagePortrait;
    private Drawable buttonImageLandscape;
    private String backgroundColorString;
    private SwingUITheme uiTheme;
    private SwingEventManager eventManager;

    private static final int OVERLAY_DARK_COLOR = Color.argb(120, 0, 0, 0);
    private static final int OVERLAY_LIGHT_COLOR = Color.argb(255, 0x66, 0x66, 0x66);

    /**
     * Constructor
     *
     * @param uiTheme active application's theme
     * @param buttonThemeKey the theme's key (key is used by theme to extract values)
     * @param buttonType the type of this button
     * @param isLandscapeMode the actual display mode
     * @param context : the application's context used by android architecture
     */
    public SwingNavigationBarButtonView(SwingUITheme uiTheme, String buttonThemeKey, SwingNavigationBarButtonType buttonType, boolean isLandscapeMode, Context context) {
        super(context);

        this.uiTheme = uiTheme;

        this.buttonType = buttonType;
        this.isLandscapeMode = isLandscapeMode;

        // Each button owns its own event manager, so listeners registered on one button never fire
        // for another.
        this.eventManager = new SwingEventManager();

        // Runs last because theme loading reads buttonType and uiTheme, which must already be set.
        this.loadButtonTheme(buttonThemeKey);
    }

    /**
     * Load button theme (compute native values from theme)
     *
     * @param buttonThemeKey : the theme's key (key is used by theme to extract values)
     */
    private void loadButtonTheme(String buttonThemeKey) {

        SwingUIThemeConverter themeConverter = new SwingUIThemeConverter(this.getContext(), uiTheme, "NavigationBar");

        this.buttonWidthPortrait = themeConverter.getPxValueConvertedFromDp(buttonThemeKey + ".Portrait.Width", "90");
        this.buttonHeightPortrait = themeConverter.getPxValueConvertedFromDp(buttonThemeKey + ".Portrait.Height", "32");

        this.buttonWidthLandscape = themeConverter.getPxValueConvertedFromDp(buttonThemeKey + ".Landscape.Width", "100");
        this.buttonHeightLandscape = themeConverter.getPxValueConvertedFromDp(buttonThemeKey + ".Landscape.Height", "32");

        // Margins, text color and fonts are read only for TEXT buttons. IMAGE buttons keep 0
        // margins, a 0 text color and null typefaces, so they get no horizontal padding.
        if (this.buttonType == SwingNavigationBarButtonType.TEXT) {
            //Marge gauche et droite
            this.marginLeft = themeConverter.getPxValueConvertedFromDp(buttonThemeKey + ".EdgeInsets.Left", "12");
            this.marginRight = themeConverter.getPxValueConvertedFromDp(buttonThemeKey + ".EdgeInsets.Right", "3");

            //Couleur de texte
            this.buttonTextColor = themeConverter.getColorValue(buttonThemeKey + ".Title.Color", "FFFFFF");

            //Taille de police de caractere
            this.buttonFontSizePortrait = themeConverter.getDpValue(buttonThemeKey + ".Portrait.FontSize", "12");
            this.buttonFontSizeLandscape = themeConverter.getDpValue(buttonThemeKey + ".Landscape.FontSize", "16");

            //Nom de la police de caractere
            String fontNamePortrait = themeConverter.getStringValue(buttonThemeKey + ".Portrait.FontName", uiTheme.isDesignWeavy() ? "OpenSans-SemiBold" : "Helvetica-Bold");
            String fontNameLandscape = themeConverter.getStringValue(buttonThemeKey + ".Landscape.FontName", uiTheme.isDesignWeavy() ? "OpenSans-SemiBold" : "Helvetica-Bold");

            //Chargement des differents police de caractere (portrait, landscape)
            this.buttonFontPortrait = SwingFontManager.getFont(fontNamePortrait, getContext());
            this.buttonFontLandscape = SwingFontManager.getFont(fontNameLandscape, getContext());
        }

        //Image
        this.initButtonImageWithImageCode("NavigationBar" + buttonThemeKey + "Portrait", "NavigationBar" + buttonThemeKey + "Landscape", buttonThemeKey);

        //Prise en compte de la nouvelle configuration
        this.updateButtonView();
    }


    /**
     * Load images from theme  (with image's code : because in portrait mode image's name are diffrents than landscape mode)
     *
     * @param imageCodePortrait : portrait image's code
     * @param imageCodeLandscape : landscape image's code
     * @param buttonThemeKey : theme's key is used for extract colors to display from theme (can ne null when colors are not managed by theme)
     */
    private void initButtonImageWithImageCode(String imageCodePortrait, String imageCodeLandscape, String buttonThemeKey) {
        //Verifiications si les couleurs des boutons sont géré par le theme
        if(buttonThemeKey != null) {
            // With a null key this is skipped, so a color loaded earlier from the theme is kept
            // and still takes precedence over images set later.
            this.backgroundColorString = this.uiTheme.getParameterAsString("NavigationBar", buttonThemeKey + ".BackgroundColor", "");
        }

        //Selon si la couleurs du bouton est géré par le theme ou non
        if (this.buttonType == SwingNavigationBarButtonType.TEXT && !this.backgroundColorString.isEmpty()) {
            this.setBgColor(this.backgroundColorString);
        } else {
            this.buttonImagePortrait = this.uiTheme.themeImageDrawable(imageCodePortrait);
            this.buttonImageLandscape = this.uiTheme.themeImageDrawable(imageCodeLandscape);
        }
    }

    /**
     * Change button background Color
     *
     * @param backgroundColorString : Color' string representation
     */
    public void setBgColor(String backgroundColorString) {
        if (this.uiTheme.isDesignWeavy()) {
            int radius = SwingConvert.dpValueOf(3, getContext());

            GradientDrawable gradientTextButton = new GradientDrawable();
            gradientTextButton.setShape(GradientDrawable.RECTANGLE);
            // Eight values are the x and y radii of the four corners, each 3dp converted to
            // pixels.
            gradientTextButton.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            gradientTextButton.setColor(SwingConvert.stringToUIColor(backgroundColorString));

            this.setBackgroundDrawable(gradientTextButton);
        } else {
            this.setBackgroundColor(SwingConvert.stringToUIColor(backgroundColorString));
        }
    }

    /**
     * Update button's view with its current properties (text, font, width, ...)
     */
    private void updateButtonView() {
        LinearLayout.LayoutParams comp_params;

        //update propery title
        if (this.buttonType == SwingNavigationBarButtonType.TEXT) {
            this.setText(buttonText);
            // Single line with an end ellipsis keeps long titles inside the fixed button width.
            this.setSingleLine();
            this.setEllipsize(TextUtils.TruncateAt.END);
        }else if (this.buttonType == SwingNavigationBarButtonType.IMAGE) {
            this.setText("");
        }

        //Selon l'orientation de l'application
        if (this.isLandscapeMode) {
            // Wrapped mode lets the width follow the title. The height stays at the theme value.
            if(this.isTextWrapped) {
                comp_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.buttonHeightLandscape);
            }else {
                comp_params = new LinearLayout.LayoutParams(this.buttonWidthLandscape, this.buttonHeightLandscape);
            }

            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, SwingConvert.spFontSize(this.buttonFontSizeLandscape));

            this.setTypeface(this.buttonFontLandscape);

            //Image prise en compte si la couleurs du bouton n'est pas géré par le theme
            if (!(this.buttonType == SwingNavigationBarButtonType.TEXT && !this.backgroundColorString.isEmpty())) {
                this.setBackgroundDrawable(this.buttonImageLandscape);
            }

        } else {
            if(this.isTextWrapped) {
                comp_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.buttonHeightPortrait);
            }else {
                comp_params = new LinearLayout.LayoutParams(this.buttonWidthPortrait, this.buttonHeightPortrait);
            }

            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, SwingConvert.spFontSize(this.buttonFontSizePortrait));

            this.setTypeface(this.buttonFontPortrait);

            //Image prise en compte si la couleurs du bouton n'est pas géré par le theme
            if (!(this.buttonType == SwingNavigationBarButtonType.TEXT && !this.backgroundColorString.isEmpty())) {
                this.setBackgroundDrawable(this.buttonImagePortrait);
            }
        }

        //Prise en compte des differentes propriété apres rafraichissement
        this.setTextColor(this.buttonTextColor);

        this.setGravity(Gravity.CENTER);

        this.setPadding(this.marginLeft, 0, this.marginRight, 0);

        // A new params object is set on every refresh, so any other layout field set earlier on
        // this view is lost.
        this.setLayoutParams(comp_params);
    }


    /**
     * Android Callbacks : Button touch handler
     *
     * @param event : the action done by user on button
     * @return : true if the event was consumed
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean eventConsumed = false;

        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            // SRC_ATOP tints only the opaque pixels of the background, so transparent areas of an
            // image stay transparent. Alpha 120 of 255 is about 47% black.
            PorterDuffColorFilter overlay = new PorterDuffColorFilter(OVERLAY_DARK_COLOR, PorterDuff.Mode.SRC_ATOP);

            // overlay background
            if (this.getBackground() != null) {
                this.getBackground().setColorFilter(overlay);

                // highlight text
                this.setTextColor(OVERLAY_LIGHT_COLOR);
            }

            eventConsumed = true;

        } else if (action == MotionEvent.ACTION_UP) {

            // remove overlay and reset text color
            if (this.getBackground() != null) {
                this.getBackground().clearColorFilter();
                this.setTextColor(this.buttonTextColor);
            }

            // fire click event
            this.onClickEvent();

            eventConsumed = true;

        } else if (action == MotionEvent.ACTION_CANCEL) {
            // remove overlay and reset text color
            if (this.getBackground() != null) {
                this.getBackground().clearColorFilter();
                this.setTextColor(this.buttonTextColor);
            }

            eventConsumed = true;
        }

        // super still runs, so pressed state and standard listeners keep working. Returning true
        // for DOWN keeps the UP and CANCEL of the same gesture coming to this view.
        return (super.onTouchEvent(event) || eventConsumed);
    }

    /**
     * Button's touch handler (use eventManager to fire event)
     */
    public void onClickEvent() {

        // The Handler binds to the calling thread's Looper, so this must run on a thread with a
        // Looper, normally the UI thread. Each call makes its own Handler, so quick repeated taps
        // fire one event each.
        Handler rebound = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                SwingNavigationBarButtonView.this.postInvalidate();
                SwingNavigationBarButtonView.this.eventManager.callMethod();
            }
        };

        // The 500 ms delay lets the overlay removal be drawn before the event handler runs.
        rebound.sendMessageDelayed(new Message(), 500);
    }

    /**
     * Send touch event to button (use only for validate and cancel button of studio player)
     */
    public void sendTouchEvent() {
        // buttonCode must be set before this is called. Only these two codes reach eventManager.
        // Others go through performClick, which fires the OnClickListener and not eventManager.
        if (this.buttonCode.equals("BT_STUDIOPLAYER_VALIDATE") || this.buttonCode.equals("BT_STUDIOPLAYER_CANCEL")) {
            this.onClickEvent();
        } else {
            //call default action of native button
            this.performClick();
        }
    }


    /* Methods */

    /**
     * Change button's view when the device's orientation change
     *
     * @param isLandscapeMode : the new device's orientation
     */
    public void changeInterfaceOrientation(boolean isLandscapeMode) {
        /** new display's orientation */
        this.isLandscapeMode = isLandscapeMode;

        /** update layout params */
        ViewGroup.LayoutParams params = this.getLayoutParams();

        // getLayoutParams is non-null here because the constructor always sets params through
        // updateButtonView. When wrapped, the width is left alone so WRAP_CONTENT stays.
        if (this.isLandscapeMode) {
            if(!this.isTextWrapped) {
                params.width = this.buttonWidthLandscape;
            }
            params.height = this.buttonHeightLandscape;
        } else {
            if(!this.isTextWrapped) {
                params.width = this.buttonWidthPortrait;
            }
            params.height = this.buttonHeightPortrait;
        }

        /** change params of view */
        this.setLayoutParams(params);

        /** reset view's values */
        this.updateButtonView();
    }

    /**
     * Allow the button's width to fit its title instead of the theme's width
     *
     * @param isTextWrapped : if true, button's width wraps its title
     */
    public void wrapText(boolean isTextWrapped) {
        // Takes effect immediately. Later width setters still store values, but they are ignored
        // while wrapped.
        this.isTextWrapped = isTextWrapped;
        this.updateButtonView();
    }


    /* Getter & Setter */

    /**
     * Set button's code
     *
     * @param buttonCode : button's code
     */
    public void setButtonCode(String buttonCode) {
        this.buttonCode = buttonCode;
    }

    /**
     * Get button's code
     *
     * @return : button's code
     */
    public String getButtonCode() {
        return this.buttonCode;
    }

    /**
     * Set button's text (text is used only for button with buttonType == SwingNavigationBarButtonType.TEXT)
     *
     * @param buttonText : button's text
     */
    public void setButtonText(String buttonText) {
        // The field is what later refreshes (orientation, width, wrap) re-apply, so it must be
        // kept in sync with the displayed text.
        this.buttonText = buttonText;

        //update propery title
        this.setText(buttonText);
    }

    /**
     * Set font of button's text
     *
     * @param buttonFont : button's font
     */
    public void setButtonTypeface(Typeface buttonFont) {
        // Both orientations get the font, so it survives orientation changes instead of reverting
        // to the theme font.
        this.buttonFontPortrait = buttonFont;
        this.buttonFontLandscape = buttonFont;

        this.setTypeface(buttonFont);
    }


    /**
     * Set size of button's text (default size)
     *
     * @param fontSize : button's text size
     */
    public void setButtonTextSize(int fontSize) {
        // Both orientations get the size, so it survives orientation changes.
        // TextView.setTextSize(float) uses sp, matching the unit in updateButtonView.
        this.buttonFontSizePortrait = fontSize;
        this.buttonFontSizeLandscape = fontSize;

        //update propery title
        this.setTextSize(SwingConvert.spFontSize(fontSize));
    }

    /**
     * Set button's image (image is used only when the button's background color is not managed by theme)
     *
     * @param imageCodePortrait : portrait image's code
     * @param imageCodeLandscape : landscape image's code
     */
    public void setButtonImageWithImageCode(String imageCodePortrait, String imageCodeLandscape) {
        //Initialise les images
        this.initButtonImageWithImageCode(imageCodePortrait, imageCodeLandscape, null);

        //Prise en compte de la nouvelle configuration
        this.updateButtonView();
    }

    /**
     * Get Button's event Manager
     *
     * @return : button's eventManager
     */
    public SwingEventManager getEventManager() {
        return this.eventManager;
    }

    /**
     * If button is not visible return true otherwise return false
     *
     * @return true if button is hidden
     */
    public boolean isHidden() {
        // Both INVISIBLE and GONE count as hidden.
        return this.getVisibility() != View.VISIBLE;
    }

    /**
     * Return type of this button
     *
     * @return type of this button
     */
    public SwingNavigationBarButtonType getButtonType() {
        return buttonType;
    }

    /**
     * Set button text color
     *
     * @param buttonTextColor color of button's text
     */
    public void setButtonTextColor(int buttonTextColor) {
        // Only stored. It is applied on the next updateButtonView, or when the touch overlay is
        // removed.
        this.buttonTextColor = buttonTextColor;
    }

    /**
     * Set button's width (default portrait and landscape width)
     *
     * @param width New button's width
     */
    public void setButtonWidth(int width) {
        // One width for both orientations, applied at once through updateButtonView.
        this.buttonWidthPortrait = width;
        this.buttonWidthLandscape = width;

        this.updateButtonView();
    }

    /**
     * Set button's width
     *
     * @param widthPortrait New button's width (portrait)
     * @param widthLandscape New button's width (landscape)
     */
    public void setButtonWidth(int widthPortrait, int widthLandscape) {
        this.buttonWidthPortrait = widthPortrait;
        this.buttonWidthLandscape = widthLandscape;

        this.updateButtonView();
    }
}
