package telroRo.swingButtonBar.forms;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.IOException;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingButtonBar.classes.SwingButtonBarConfig;
import telroRo.swingButtonBar.classes.SwingButtonBarItem;
import telroRo.swingButtonBar.classes.SwingButtonBarXmlParser;
import telroRo.swingButtonBar.classes.SwingCarrouselSelectionMode;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingDebug.outline.SwingOutlineFrameLayout;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.swingFonts.SwingFontManager;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Button Bar control
 *
 */
public class SwingButtonBar extends SwingOutlineFrameLayout implements SwingControlInterface, SwingButtonBarViewListener
{
    private final String TAG_MODULE = "ButtonBar"; // Tag module
    private final String TAG_CALLER = "ButtonBar"; // Tag caller
    private ImageView imgBackground;
    private SwingButtonBarConfig buttonBarConfig;
    private SwingAppliData appliData;
    private SwingButtonBarView buttonBarView;
    private SwingDebug debug;

    // Properties 
    private SwingControlProperties controlProperties;
    private SwingEventManager	   valueChangedEventManager;

    // Max width property
    private Integer maxWidth;

    /* Constructors */

    public SwingButtonBar(Context context, AttributeSet attrs)
    {
        // Only the background is created here. controlProperties, the event manager and the button
        // bar view stay null until init or debug_loadConfigurationAndInit is called.
        super(context, attrs);

        // Internal Init
        internalInit();
    }

    public SwingButtonBar(Context context, String xmlData, SwingAppliData appliData)
    {
        super(context);

        // Internal Init
        internalInit();
        // internalInit runs first so the background ImageView is the first child. The button bar
        // view added later then draws on top of it.
        init(xmlData, appliData);
    }

    /**
     * Internal init method called by associated constructors
     */
    private void internalInit()
    {
        this.imgBackground = new ImageView(getContext());
        // set view's layout
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        this.imgBackground.setLayoutParams(layoutParams);
        // FrameLayout draws children in the order they were added, so this background stays
        // beneath the button bar view added by initButtonBarView.
        addView(imgBackground);
    }

    /**
     * Inits the component
     *
     * @param xmlData XML Data descriptor
     */
    public void init(String xmlData, SwingAppliData appliData)
    {
        this.appliData = appliData;
        // Get debug instance
        SwingMobileApplication appli = (SwingMobileApplication) getContext().getApplicationContext();
        // The debug instance must be set before loadConfiguration, which logs parsing errors
        // through it.
        this.debug = SwingMobileApplication.getDebug();
        // Instantiates control properties
        this.controlProperties = new SwingControlProperties();
        this.controlProperties.setSwControl(this);
        // The frame starts at zero. The actual size comes from layout, not from these properties.
        this.controlProperties.setFrame(0, 0, 0, 0);
        // Instantiates value changed event manager
        this.valueChangedEventManager = new SwingEventManager();
        // Loads configuration.
        if (loadConfiguration(xmlData)) {
            // When loading fails, buttonBarConfig and buttonBarView stay null. Every later method
            // that uses them assumes loading succeeded.
            initButtonBarView();
        }
    }

    /**
     * Loads configuration data from XML data
     *
     * @param xmlContentData XML Data descriptor
     */
    private boolean loadConfiguration(String xmlContentData)
    {
        boolean result = false;
        // A control built from attributes and loaded for debug has no appliData: its own context shows the messages.
        Context activity = (this.appliData != null) ? this.appliData.getActivity() : this.getContext();

        // Null or empty XML is not parsed. The user gets a message and the method returns false.
        if ((xmlContentData != null) && (xmlContentData.length() > 0)) {
            // Create an XML parser with the data
            SwingButtonBarXmlParser xmlParser = new SwingButtonBarXmlParser(xmlContentData, this.getContext());
            try {
                // Parse the data
                this.buttonBarConfig = xmlParser.parseXmlData();
            } catch (IOException ioException) {
                // An IOException leaves buttonBarConfig null, so it ends up in the message branch
                // below.
                this.debug.addDebug(this.TAG_MODULE, this.TAG_CALLER, "loadConfiguration", "Parsing error", SwingDebug.getExceptionShortMsg(ioException), SwingDebugLogLevel.INFORMATION, activity);
            }
            // Check if the parsing was successful
            if (this.buttonBarConfig != null) {
                // A parser that returns null without throwing is treated the same as a parsing
                // error.
                result = true;
            } else {
                SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingButtonBar_mgXmlParsingFailed", SwingLanguageKeys.App_mgXmlParsingFailed), "SwingButtonBar", activity);
            }
        } else {
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingButtonBar_mgXmlDataNotDefined", SwingLanguageKeys.App_mgXmlDataNotDefined), "SwingButtonBar", activity);
        }

        return (result);
    }

    /**
     * Initializes the ButtonBarView View
     */
    private void initButtonBarView()
    {
        // This guard repeats the loadConfiguration result, so the view is only built from a parsed
        // configuration.
        if (this.buttonBarConfig != null) {
            // Create the button bar view
            this.buttonBarView = new SwingButtonBarView(this.getContext());
            // set view's layout
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
            this.buttonBarView.setLayoutParams(layoutParams);
            // Set listener
            this.buttonBarView.setListener(this);
            // Display mode
            this.buttonBarView.setDisplayMode(this.buttonBarConfig.getDisplayMode());
            // Vertical
            this.buttonBarView.setIsVertical(this.buttonBarConfig.isVertical());
            // Wrapping
            this.buttonBarView.setShouldWrap(this.buttonBarConfig.isShouldWrap());
            // Bouncing
            this.buttonBarView.setShouldBounce(this.buttonBarConfig.isShouldBounce());
            // Center selected item
            this.buttonBarView.setCenterSelectedItem(this.buttonBarConfig.isCenterSelectedItem());
            // Items angles
            this.buttonBarView.setItemsOxOzAngle(this.buttonBarConfig.getItemsOxOzAngle());
            this.buttonBarView.setItemsOyAngle(this.buttonBarConfig.getItemsOyAngle());
            // Item size
            this.buttonBarView.setItemSize(new Rect(0, 0, this.buttonBarConfig.getItemWidth(), this.buttonBarConfig.getItemHeight()));
            // Item icon size
            this.buttonBarView.setItemImageSize(new Rect(0, 0, this.buttonBarConfig.getItemImageWidth(), this.buttonBarConfig.getItemImageHeight()));
            // Padding
            this.buttonBarView.setItemPadding(this.buttonBarConfig.getItemPadding());
            // Minimum scale factor
            this.buttonBarView.setItemMinimumScaleFactor(this.buttonBarConfig.getItemMinimumScaleFactor());
            // Text above icon
            this.buttonBarView.setItemTextAboveImage(this.buttonBarConfig.isItemTextAboveImage());
            // Item show text
            this.buttonBarView.setItemShowText(this.buttonBarConfig.isItemShowText());
            // Background color
            this.buttonBarView.setItemBackgroundColor(this.buttonBarConfig.getItemBackgroundColor());
            // Selected item background color
            this.buttonBarView.setSelectedItemBackgroundColor(this.buttonBarConfig.getSelectedItemBackgroundColor());
            // Background images are looked up by code in the application's UI theme, not in
            // package resources.
            this.buttonBarView.setItemBackgroundImage(this.appliData.getUITheme().themeImageDrawable(this.buttonBarConfig.getItemBackgroundImageCode()));
            this.buttonBarView.setSelectedItemBackgroundImage(this.appliData.getUITheme().themeImageDrawable(this.buttonBarConfig.getSelectedItemBackgroundImageCode()));
            // Font property
            Typeface typeface = SwingFontManager.getFont(this.buttonBarConfig.getItemFontName(), this.getContext());
            this.buttonBarView.setItemFont(typeface);
            // Item font size
            this.buttonBarView.setItemFontSize(this.buttonBarConfig.getItemFontSize());
            // Font property
            typeface = SwingFontManager.getFont(this.buttonBarConfig.getSelectedItemFontName(), this.getContext());
            this.buttonBarView.setSelectedItemFont(typeface);
            // Selected item font size
            this.buttonBarView.setSelectedItemFontSize(this.buttonBarConfig.getSelectedItemFontSize());
            // Item font color
            this.buttonBarView.setItemFontColor(this.buttonBarConfig.getItemFontColor());
            // Selected item font color
            this.buttonBarView.setSelectedItemFontColor(this.buttonBarConfig.getSelectedItemFontColor());
            // View port offset
            this.buttonBarView.setViewPortOffset(new Point(this.buttonBarConfig.getViewPortOffsetX(), this.buttonBarConfig.getViewPortOffsetY()));
            // Selection mode
            this.buttonBarView.setSelectionMode(this.buttonBarConfig.getSelectionMode());
            // Items
            if (this.buttonBarConfig.getItems() != null) {
                for (SwingButtonBarItem item : this.buttonBarConfig.getItems()) {
                    // Item text and badge go through the translator before display. The item code
                    // is passed unchanged because selection and values use it as the identifier.
                    this.buttonBarView.addItemWithImage(this.appliData.getUITheme().themeImageDrawable(item.getImageCode()), this.appliData.getTranslator().getTranslatedString(item.getText()), this.appliData.getTranslator().getTranslatedString(item.getBadge()), item.getCode(), false);
                }
            }
            // Add the view to parent (ui chlid)
            this.addView(this.buttonBarView);
        }
    }

    /* Control dependant methods */
    /**
     * @see telroRo.SwingControlInterface#release
     */
    public void release()
    {
    }

    /**
     * @see telroRo.SwingControlInterface#updateValue
     */
    public void updateValue()
    {
        // In single mode the whole value is one item code. Centered mode has no branch here, so
        // setting the value does not change that view's selection.
        if (this.buttonBarConfig.getSelectionMode() == SwingCarrouselSelectionMode.SWING_CARROUSEL_SELECTION_MODE_SINGLE) {
            this.buttonBarView.selectItemWithIdentifier(this.controlProperties.getValue());
        } else if (this.buttonBarConfig.getSelectionMode() == SwingCarrouselSelectionMode.SWING_CARROUSEL_SELECTION_MODE_MULTIPLE) {
            // Unselect all
            this.buttonBarView.clearSelection();
            // Select them if the value exits
            String value = this.controlProperties.getValue();
            // A null value leaves every item unselected, because the selection was cleared just
            // above.
            if (value != null) {
                // In multiple mode the value uses the format written by onButtonBarItemClicked.
                // For example, "'A','B'" splits into "'A'" and "'B'", and the quotes are stripped
                // to give A and B.
                String[] identifiers = SwingStringEx.split(value, ",");
                for (String identifier : identifiers) {
                    // Every single quote is removed, including any inside a code. A code that
                    // itself contains a quote or a comma cannot round-trip.
                    identifier = SwingStringEx.replace(identifier, "'", "");
                    this.buttonBarView.selectItemWithIdentifier(identifier);
                }
            }
        }
    }

    /**
     * @see telroRo.SwingControlInterface#updateFrame
     */
    public void updateFrame()
    {
    }

    /**
     * @see telroRo.SwingControlInterface#updateImage
     */
    public void updateImage()
    {
    }

    /**
     * @see telroRo.SwingControlInterface#updateDisplay
     */
    public void updateDisplay()
    {
        this.setEnabled(this.controlProperties.isEnabled());
    }

    /**
     * The button bar view takes its touches whatever its state, so a disabled control keeps them
     * from it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return !this.isEnabled() || super.onInterceptTouchEvent(ev);
    }

    /**
     * @see telroRo.SwingControlInterface#getControlProperties
     */
    public SwingControlProperties getControlProperties()
    {
        return (this.controlProperties);
    }

    /**
     * @see telroRo.SwingControlInterface#getValueChangedEventManager
     */
    public SwingEventManager getValueChangedEventManager()
    {
        return (this.valueChangedEventManager);
    }

    /**
     * @see telroRo.SwingControlInterface#beginEdition
     */
    public void beginEdition()
    {
    }

    /**
     * @see telroRo.SwingControlInterface#endEdition
     */
    public void endEdition()
    {
    }

    /**
     * @see telroRo.SwingControlInterface#viewActivation
     */
    public void viewActivation(boolean activated)
    {
    }

    /**
     * Item clicked
     *
     * @param buttonBarView      Button Bar view
     * @param buttonBarItemView  Button Bar item View
     * @param itemNumber         The item number
     * @param itemCode           The item code
     */
    public void onButtonBarItemClicked(SwingButtonBarView buttonBarView, SwingButtonBarItemView buttonBarItemView, int itemNumber, String itemCode)
    {
        SwingStringEx itemsCode = new SwingStringEx();

        // Single and centered modes store only the clicked code. Any other mode leaves the value
        // as an empty string.
        if ((this.buttonBarConfig.getSelectionMode() == SwingCarrouselSelectionMode.SWING_CARROUSEL_SELECTION_MODE_SINGLE) ||
                (this.buttonBarConfig.getSelectionMode() == SwingCarrouselSelectionMode.SWING_CARROUSEL_SELECTION_MODE_CENTERED)) {
            itemsCode.setString(itemCode);
        } else if (this.buttonBarConfig.getSelectionMode() == SwingCarrouselSelectionMode.SWING_CARROUSEL_SELECTION_MODE_MULTIPLE) {
            // The list is rebuilt from all currently selected items, not only the clicked one. The
            // order follows the view's selected-items list.
            for (String selectedItemCode : buttonBarView.getSelectedItems()) {
                // A comma goes only between entries. One selection gives "'A'", two give
                // "'A','B'", and none gives "".
                if (itemsCode.length() > 0) {
                    itemsCode.innerAppend(",");
                }
                itemsCode.innerAppend("'" + selectedItemCode + "'");
            }
        }

        // Set the value to the control property
        this.controlProperties.setInnerValue(itemsCode.getText().toString());
        // Call the event with the selected item index
        this.valueChangedEventManager.setParams(itemNumber);
        // The event parameter is the item number, not the code. Handlers needing codes must read
        // the control value.
        this.valueChangedEventManager.callMethod();
    }

    /**
     * Sets badge value for an item
     *
     * @param badgeValue The badge value
     * @param itemCode   The item code
     */
    public void setItemBadgeValue(final String badgeValue, final String itemCode)
    {
        // View changes must happen on the UI thread. From any other thread the call is posted and
        // returns before the change is applied.
        if (Thread.currentThread().equals(this.appliData.getCurrentUiThread())) {
            this.buttonBarView.setItemBadgeValue(badgeValue, itemCode);
        } else {
            // The runnable captures the final parameters. It reads buttonBarView when it runs, not
            // when it was posted.
            this.appliData.getActivity().runOnUiThread(new Runnable() {
                public void run()
                {
                    SwingButtonBar.this.buttonBarView.setItemBadgeValue(badgeValue, itemCode);
                }
            });
        }
    }

    /**
     * Enable/disable an item
     *
     * @param enable   Indicates the item must be enabled or disabled
     * @param itemCode The item code
     */
    public void setItemEnabled(final boolean enable, final String itemCode)
    {
        // Same thread rule as setItemBadgeValue. Off the UI thread the enable change is applied
        // later.
        if (Thread.currentThread().equals(this.appliData.getCurrentUiThread())) {
            this.buttonBarView.enableItem(enable, itemCode);
        } else {
            this.appliData.getActivity().runOnUiThread(new Runnable() {
                public void run()
                {
                    SwingButtonBar.this.buttonBarView.enableItem(enable, itemCode);
                }
            });
        }
    }

    /**
     * Selects the item with the given code
     *
     * @param itemCode The item code
     */
    public void selectItemWithCode(final String itemCode)
    {
        // Same thread rule. Selecting here does not update controlProperties and does not fire the
        // value-changed event.
        if (Thread.currentThread().equals(this.appliData.getCurrentUiThread())) {
            this.buttonBarView.selectItemWithIdentifier(itemCode);
        } else {
            this.appliData.getActivity().runOnUiThread(new Runnable() {
                public void run()
                {
                    SwingButtonBar.this.buttonBarView.selectItemWithIdentifier(itemCode);
                }
            });
        }
    }

    /**
     * Gets the Maximum width.
     *
     * @return Maximum width.
     */
    public Integer getMaxWidth()
    {
        return maxWidth;
    }

    /**
     * Sets Maximum width.
     *
     * @param maxWidth Maximum width.
     */
    public void setMaxWidth(Integer maxWidth)
    {
        this.maxWidth = maxWidth;
    }

    /**
     * Sets container background drawable
     * @param drawable The drawable
     * @param scaleType The scale type
     */
    public void setBackgroundDrawable (Drawable drawable, ImageView.ScaleType scaleType)
    {
        // imgBackground is created in internalInit by both constructors.
        if (this.imgBackground != null)
        {
            this.imgBackground.setScaleType(scaleType);
            this.imgBackground.setImageDrawable(drawable);
        }
    }

    /**Override the onMeasure to check/reset width and height
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Call super to make setup the measure
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Check if control width should be limited to a max value
        if ((this.maxWidth != null) && (this.getMeasuredWidth() > this.maxWidth)) {
            // Only the width is clamped; the height keeps the super result. For example, a
            // measured width of 800 with maxWidth 600 gives 600. Children keep the sizes measured
            // against the original spec.
            this.setMeasuredDimension(this.maxWidth, this.getMeasuredHeight());
        }
    }

    /**
     * Loads the control configuration for debug
     *
     * @param xmlContentData XML file content
     * @param context       Context
     */
    public void debug_loadConfigurationAndInit(String xmlContentData, Context context)
    {
        // Get debug instance
        SwingMobileApplication appli = (SwingMobileApplication) getContext().getApplicationContext();
        // This variant leaves appliData untouched. Drawables come from package resources, and text
        // is used untranslated.
        this.debug = SwingMobileApplication.getDebug();
        // Instantiates control properties
        this.controlProperties = new SwingControlProperties();
        this.controlProperties.setSwControl(this);
        this.controlProperties.setFrame(0, 0, 0, 0);
        // Instantiates value changed event manager
        this.valueChangedEventManager = new SwingEventManager();
        // Loads configuration.
        if (loadConfiguration(xmlContentData)) {
            // The caller's context is passed on for resource and font lookups. The view itself is
            // still built with this control's context.
            this.debug_initButtonBarView(context);
        }
    }

    /**
     * Initializes the ButtonBar View
     *
     * @param context Context
     */
    private void debug_initButtonBarView(Context context)
    {
        if (this.buttonBarConfig != null) {
            // Create the button bar view
            this.buttonBarView = new SwingButtonBarView(this.getContext());
            // set view's layout
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
            this.buttonBarView.setLayoutParams(layoutParams);
            // Set listener
            this.buttonBarView.setListener(this);
            // Display mode
            this.buttonBarView.setDisplayMode(this.buttonBarConfig.getDisplayMode());
            // Vertical
            this.buttonBarView.setIsVertical(this.buttonBarConfig.isVertical());
            // Wrapping
            this.buttonBarView.setShouldWrap(this.buttonBarConfig.isShouldWrap());
            // Bouncing
            this.buttonBarView.setShouldBounce(this.buttonBarConfig.isShouldBounce());
            // Center selected item
            this.buttonBarView.setCenterSelectedItem(this.buttonBarConfig.isCenterSelectedItem());
            // Items angles
            this.buttonBarView.setItemsOxOzAngle(this.buttonBarConfig.getItemsOxOzAngle());
            this.buttonBarView.setItemsOyAngle(this.buttonBarConfig.getItemsOyAngle());
            // Item size
            this.buttonBarView.setItemSize(new Rect(0, 0, this.buttonBarConfig.getItemWidth(), this.buttonBarConfig.getItemHeight()));
            // Item icon size
            this.buttonBarView.setItemImageSize(new Rect(0, 0, this.buttonBarConfig.getItemImageWidth(), this.buttonBarConfig.getItemImageHeight()));
            // Padding
            this.buttonBarView.setItemPadding(this.buttonBarConfig.getItemPadding());
            // Minimum scale factor
            this.buttonBarView.setItemMinimumScaleFactor(this.buttonBarConfig.getItemMinimumScaleFactor());
            // Text above icon
            this.buttonBarView.setItemTextAboveImage(this.buttonBarConfig.isItemTextAboveImage());
            // Item show text
            this.buttonBarView.setItemShowText(this.buttonBarConfig.isItemShowText());
            // Background color
            this.buttonBarView.setItemBackgroundColor(this.buttonBarConfig.getItemBackgroundColor());
            // Selected item background color
            this.buttonBarView.setSelectedItemBackgroundColor(this.buttonBarConfig.getSelectedItemBackgroundColor());
            // Image codes are treated as drawable resource names in the given context's package.
            this.buttonBarView.setItemBackgroundImage(this.debug_getDrawableFromName(context, this.buttonBarConfig.getItemBackgroundImageCode()));
            this.buttonBarView.setSelectedItemBackgroundImage(this.debug_getDrawableFromName(context, this.buttonBarConfig.getSelectedItemBackgroundImageCode()));
            // Font property
            Typeface typeface = SwingFontManager.getFont(this.buttonBarConfig.getItemFontName(), context);
            this.buttonBarView.setItemFont(typeface);
            // Item font size
            this.buttonBarView.setItemFontSize(this.buttonBarConfig.getItemFontSize());
            // Font property
            typeface = SwingFontManager.getFont(this.buttonBarConfig.getSelectedItemFontName(), context);
            this.buttonBarView.setSelectedItemFont(typeface);
            // Selected item font size
            this.buttonBarView.setSelectedItemFontSize(this.buttonBarConfig.getSelectedItemFontSize());
            // Item font color
            this.buttonBarView.setItemFontColor(this.buttonBarConfig.getItemFontColor());
            // Selected item font color
            this.buttonBarView.setSelectedItemFontColor(this.buttonBarConfig.getSelectedItemFontColor());
            // View port offset
            this.buttonBarView.setViewPortOffset(new Point(this.buttonBarConfig.getViewPortOffsetX(), this.buttonBarConfig.getViewPortOffsetY()));
            // Selection mode
            this.buttonBarView.setSelectionMode(this.buttonBarConfig.getSelectionMode());
            // Items
            if (this.buttonBarConfig.getItems() != null) {
                for (SwingButtonBarItem item : this.buttonBarConfig.getItems()) {
                    // Text and badge are passed as written in the XML, without translation.
                    this.buttonBarView.addItemWithImage(this.debug_getDrawableFromName(context, item.getImageCode()), item.getText(), item.getBadge(), item.getCode(), false);
                }
            }
            // Add the view to parent (ui chlid)
            this.addView(this.buttonBarView);
        }
    }

    /**
     * Gets the drawable from it's resource name
     *
     * @param context  Context
     * @param drawableName Resource name
     * @return The drawable.
     */
    private Drawable debug_getDrawableFromName(Context context, String drawableName)
    {
        Drawable result = null;
        // A null or empty name returns null without a lookup, which gives an item or background
        // with no image.
        if ((drawableName != null) && (drawableName.length() != 0)) {
            try {
                // The name is lowercased before lookup, so "IconHome" resolves to the resource
                // "iconhome". An unknown name yields identifier 0, and getDrawable then throws.
                // The exception is logged, and null is returned.
                result = context.getResources().getDrawable(context.getResources().getIdentifier(drawableName.toLowerCase(), "drawable", context.getPackageName()));
            } catch (Exception e) {
                Log.e("ButtonBar", "Ressource " + drawableName + " not found !");
            }
        }

        return (result);
    }
}
