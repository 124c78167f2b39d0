/*
 * Shows one search result as a thumbnail cell with an image, an optional badge, icon, action
 * image, text labels and a multi-selection marker. The first call to setData creates the child
 * views, and later calls reuse and update them, so one instance can be rebound to different rows.
 * setData takes the image from the table view's cache. If the image is not cached, it registers
 * the row with the sql, file or url loader, and that loader later delivers the image through
 * setThumbnailImage from any thread. The cell does not lay out its view tree through a normal
 * child layout pass. Any change to content or size sets isRequestMeasure, and onDraw then
 * measures, lays out and draws mainContainer shifted by the padding.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.util.ArrayList;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUINotificationView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItem;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItemData;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayLineDefinition;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayThumbnailsDefinition;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayVerticalAlignment;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Reusable cell: each child view is created at most once, then only its content, visibility and
 * colours change when another row is bound.
 */
public class SwingUniSearchTableItemThumbnails extends SwingUniSearchTableItem {
    /**
     * Module and caller tags passed with every debug log entry this class writes.
     */
    private final String TAG_MODULE = "Unisearch", TAG_CALLER = "UniSearchTableItemThumbnails";
    /**
     * One TextView per display line, created once from the first bound item's line count. Index i
     * matches line definition i, text line i and dynamic colour entry i.
     */
    private ArrayList<TextView> labels;

    /**
     * Each stays null until first needed; every use outside the create methods checks for null or
     * runs after the create call.
     */
    private ImageView iconImage, thumbnailImage, actionImage;
    private LinearLayout labelsContainer;
    /**
     * Holds the icon, the labels container and the action image, placed against the thumbnail
     * through the thumbnail's view id.
     */
    private RelativeLayout labelsAndIconContainer;
    /**
     * Root of the drawn tree. The shown code never adds it as a child of this cell;
     * measureAndLayoutAll sizes it and onDraw draws it.
     */
    private RelativeLayout mainContainer;
    /**
     * Exists only in the weavy design: an 8dp strip at the left edge that shows the item's theme
     * colour.
     */
    private RelativeLayout thumbnailColorIndicator;

    private SwingAppliData appliData;
    private SwingDebug debug;
    private SwingUniSearchTableViewThumbnails tableViewThumbnails;
    private SwingUITheme uiTheme;
    private SwingUniSearchDisplay uniSearchDisplay;
    private SwingUniSearchTableItemData itemData;
    private SwingUniSearchDisplayThumbnailsDefinition thumbnailsDefinition;

    /**
     * Both are created only in the weavy design, so every recolouring of them is guarded by
     * isDesignWeavy. They are recoloured in place instead of being replaced.
     */
    private GradientDrawable containerBackground, colorIndicatorBackground;
    /**
     * Dirty flag: set whenever views are added or resized, and cleared by onDraw after one measure
     * and layout pass.
     */
    private boolean isRequestMeasure;
    //==============================================================================================
    //Constructor
    //==============================================================================================
    public SwingUniSearchTableItemThumbnails(Context context, SwingAppliData appliData, SwingUniSearchTableViewThumbnails tableViewThumbnails, SwingUniSearchDisplay uniSearchDisplay, SwingUITheme uiTheme){
        super(context);
        labels = new ArrayList<>();
        // The table view, display definition and theme must be stored before any setData call,
        // because every later method reads them.
        init(appliData, tableViewThumbnails, uniSearchDisplay, uiTheme);
    }

    private void init(SwingAppliData appliData, SwingUniSearchTableViewThumbnails tableViewThumbnails, SwingUniSearchDisplay uniSearchDisplay, SwingUITheme uiTheme){
        this.appliData = appliData;
        this.tableViewThumbnails = tableViewThumbnails;
        this.uiTheme = uiTheme;
        this.uniSearchDisplay = uniSearchDisplay;

        // Requires the activity's application context to be a SwingMobileApplication, otherwise
        // the cast throws ClassCastException.
        SwingMobileApplication application = (SwingMobileApplication) appliData.getActivity().getApplicationContext();

        debug = application.getDebug();

        isRequestMeasure = false;

        // Kept as a shared reference, so the default position that initThumbImage writes into it
        // is also seen by other cells.
        thumbnailsDefinition = this.uniSearchDisplay.getThumbnailsDefinition();

        //------------------------------------------------------------------------------------------------------------------
        //Create main Layout
        //------------------------------------------------------------------------------------------------------------------
        mainContainer = new RelativeLayout(getContext());
        // Fills the content area; measureAndLayoutAll later replaces these params with the exact
        // padded size.
        mainContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams layoutParam;
        if (uiTheme.isDesignWeavy()) {
            containerBackground = new GradientDrawable();
            // One 5dp radius, converted to pixels, for both rounded drawables so the strip matches
            // the container's corners.
            float radius = SwingConvert.dpValueOf(5, getContext());
            containerBackground.setShape(GradientDrawable.RECTANGLE);
            // Eight values as x/y pairs for the top-left, top-right, bottom-right and bottom-left
            // corners, so all four corners are rounded.
            containerBackground.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
            containerBackground.setColor(Color.WHITE);
            mainContainer.setBackgroundDrawable(containerBackground);

            thumbnailColorIndicator = new RelativeLayout(getContext());
            // Fixed 8dp wide and full height; being added first, it sits at the container's left
            // edge.
            layoutParam = new LinearLayout.LayoutParams(SwingConvert.dpValueOf(8, getContext()), LinearLayout.LayoutParams.MATCH_PARENT);
            thumbnailColorIndicator.setLayoutParams(layoutParam);
            colorIndicatorBackground = new GradientDrawable();
            colorIndicatorBackground.setShape(GradientDrawable.RECTANGLE);
            // Only the top-left and bottom-left pairs get a radius, so the strip's left side
            // follows the container's rounded corners and its right side stays square.
            colorIndicatorBackground.setCornerRadii(new float[] { radius, radius, 0, 0, 0, 0, radius, radius });
            colorIndicatorBackground.setColor(Color.WHITE);
            thumbnailColorIndicator.setBackgroundDrawable(colorIndicatorBackground);
            mainContainer.addView(thumbnailColorIndicator);
        }

        // The same padding is used on all sides, except the bottom in the weavy design when the
        // table has at most one row. Example: padding 10 with rowCount 1 gives (10, 10, 10, 0).
        int padding = tableViewThumbnails.getItemPadding();
        this.setPadding(padding, padding, padding, (uiTheme.isDesignWeavy() && ((SwingUniSearchTableThumbnails) this.tableViewThumbnails.getTable()).rowCount <= 1 ? 0 : padding));
    }
    //==============================================================================================
    //Functions
    //==============================================================================================
    public void init(){
        // Clears the per-row reference so a later setData or manageMultiSelectImageChange creates
        // a new marker when multiple selection is active.
        multiSelectImageState = null;
        isRequestMeasure = false;
    }

    @Override
    public void setData(SwingUniSearchTableItemData itemData, boolean isSelected) {
        // The item and the selection flag are stored first, because initThumbImage,
        // updateLabelsTextColor and the colour code below all read them.
        this.itemData = itemData;
        this.selected = isSelected;

        // The thumbnail is built on the first bind because its size comes from this cell's layout
        // params. Those params must be set before the first setData, otherwise getLayoutParams()
        // returns null.
        if(thumbnailImage == null)
            initThumbImage();

        // Reshows content hidden by cellContentSetHidden(true) and also stops any activity
        // indicator left from the previous row.
        if(thumbnailImage.getVisibility() == View.GONE)
            cellContentSetHidden(false);

        //==========================================================================================
        //If item has image
        //==========================================================================================
        if (itemData.getImageSourceString() != null && !itemData.getImageSourceString().isEmpty() && !tableViewThumbnails.imageKeyKnownToReturnNoImage(itemData.getImageSourceString())) {
            //Get image if it is in cache
            Bitmap image = null;
            // If the cache lookup throws, the error is logged and image stays null, so the code
            // falls through to the loader path as if nothing was cached.
            try {
                image = (Bitmap) tableViewThumbnails.getCacheThumbnailsImage().getObjectWithKey(itemData.getImageSourceString());
            } catch (Exception e) {
                debug.addDebug(TAG_MODULE, TAG_CALLER, "setData",  SwingDebug.getExceptionShortMsg(e), "", SwingDebugLogLevel.ERROR, appliData.getActivity());
                e.printStackTrace();
            }

            // Setting the bitmap, even to null, clears the previous row's image before any
            // placeholder is set.
            thumbnailImage.setImageBitmap(image);

            //======================================================================================
            //If image is not in cache
            //======================================================================================
            if (image == null) {
                //------------------------------------------------------------------------------
                //If image is a sql & should be loaded dynamically
                //------------------------------------------------------------------------------
                if (thumbnailsDefinition.getImageSourceType().contentEquals("sql")) {
                    //If image have not just been tried to be loaded & is not an error image
                    if (itemData.getLoadingImageErrorCount() <1){
                        // The table's loading drawable is preferred; the activity indicator is
                        // used only when none is configured.
                        if (tableViewThumbnails.getLoadingImage() != null)
                            thumbnailImage.setImageDrawable(tableViewThumbnails.getLoadingImage());
                        else
                            startActivityIndicatorCenteredIntoView(thumbnailImage);
                        //Register the item index of its line so the loaded image can be matched to this item
                        tableViewThumbnails.addItemIndexToSqlLoader(this.dataRowIndex, itemData.getImageSourceString());
                    }
                    else
                        thumbnailImage.setImageDrawable(tableViewThumbnails.getDefaultImage());
                } else if (thumbnailsDefinition.getImageSourceType().contentEquals("file")) {
                    // Same rule as the sql branch: the row is queued only while its error count is
                    // 0, and after any failure it shows the default image instead of retrying.
                    if (itemData.getLoadingImageErrorCount() < 1) {
                        if (tableViewThumbnails.getLoadingImage() != null)
                            thumbnailImage.setImageDrawable(tableViewThumbnails.getLoadingImage());
                        else
                            startActivityIndicatorCenteredIntoView(thumbnailImage);

                        //Register the item index of its line so the loaded image can be matched to this item
                        tableViewThumbnails.addItemIndexToFileLoader(this.dataRowIndex, itemData.getImageSourceString());
                    }
                    else
                        thumbnailImage.setImageDrawable(tableViewThumbnails.getDefaultImage());
                } else if (thumbnailsDefinition.getImageSourceType().contentEquals("url")) {
                    // A url image is waited on only if the table already has a pending download
                    // for this exact url string.
                    SwingUniSearchTableThumbnailsImageFromUrl imageFromUrl = tableViewThumbnails.getImagePendingWithUrl(itemData.getImageSourceString());

                    // Url images allow one more failure than sql and file images. Example: an
                    // error count of 1 still waits on a pending download, but 2 shows the error
                    // image. If the source type matches none of the three strings, the thumbnail
                    // keeps the null bitmap set above.
                    if (imageFromUrl != null && itemData.getLoadingImageErrorCount() < 2) {
                        if (tableViewThumbnails.getLoadingImage() != null)
                            thumbnailImage.setImageDrawable(tableViewThumbnails.getLoadingImage());
                        else
                            startActivityIndicatorCenteredIntoView(thumbnailImage);
                        // Adds this row index to the download, so the finished image can be routed
                        // to whichever cell now shows that row.
                        imageFromUrl.addItemIndex(this.dataRowIndex);
                    } else
                        thumbnailImage.setImageDrawable(tableViewThumbnails.getErrorImage());
                }
            }
        //==========================================================================================
        //If item has no image
        //==========================================================================================
        } else {
            // Reached for a null or empty source, or for a key the table has marked as returning
            // no image.
            thumbnailImage.setImageDrawable(tableViewThumbnails.getDefaultImage());
        }
        //==========================================================================================
        //Set Badge
        //==========================================================================================
        if (itemData.getBadgeText() != null && itemData.getBadgeText().length() > 0) {
            // initBadge only creates the badge when the thumbnail exists, which the code above
            // ensures.
            if (badge == null)
                initBadge();

            // The text is set on every bind, because a reused badge still holds the previous row's
            // text.
            badge.setText(itemData.getBadgeText());
            badge.setVisibility(View.VISIBLE);
        }
        else if (badge != null)
            badge.setVisibility(View.GONE);
        //------------------------------------------------------------------------------
        //Init containers if needed & add icon and labels
        //------------------------------------------------------------------------------
        initlabelsAndIconContainer();
        //==========================================================================================
        //Setup icon image view
        //==========================================================================================
        if (itemData.getThemeIconImage() != null) {
            // Depends on the container being created just above, since the icon is added to
            // labelsAndIconContainer.
            setupIconImageView();
            iconImage.setVisibility(View.VISIBLE);
        } else if (iconImage != null)
            iconImage.setVisibility(View.GONE);

        // The action image also lives in labelsAndIconContainer, so it must come after the
        // container is created.
        if (uiTheme.isDesignWeavy())
            setupActionImageView();

        //------------------------------------------------------------------------------------------
        //Show labels if there are some
        //------------------------------------------------------------------------------------------
        if (itemData.getTextLines() != null && itemData.getTextLines().size()>0){
            // Labels are created only once, from the first item's line count. Later items update
            // only the labels that have a matching text line, and items with no lines leave the
            // labels untouched.
            initLabels();

            for (int i = 0; i < labels.size(); i++){
                TextView textView = labels.get(i);

                if (itemData.getTextLines().size()>i)
                    textView.setText((CharSequence) itemData.getTextLines().get(i));
            }
        }

        // The marker is created lazily the first time a row is bound while multiple selection is
        // on.
        if (tableViewThumbnails.isSelectionModeMultiple() && multiSelectImageState == null)
            initMultiSelectImageState();

        if (multiSelectImageState != null) {
            multiSelectImageState.setImageDrawable(isSelected ? tableViewThumbnails.getMultiSelectionImageSelected() : tableViewThumbnails.getMultiSelectionImageNotSelected());
            if (multiSelectImageState.getDrawable() != null) {
                // mutate gives this cell its own drawable state, so the alpha change below does
                // not reach other cells using the same selection drawable.
                multiSelectImageState.getDrawable().mutate();
                // The marker stays VISIBLE but gets alpha 0 outside multiple-selection mode, so it
                // keeps its place without being seen.
                multiSelectImageState.setAlpha(tableViewThumbnails.isSelectionModeMultiple() ? 255 : 0);
                multiSelectImageState.setVisibility(View.VISIBLE);
            }
        }
        //==========================================================================================
        //Set container background color
        //==========================================================================================
        if(uiTheme.isDesignWeavy()){
            // In the weavy design the cell itself is transparent, so only the rounded container
            // background and the strip show colour.
            setBackgroundColor(Color.TRANSPARENT);
            containerBackground.setColor(isSelected ? tableViewThumbnails.getItemSelectedBackgroundColor() : tableViewThumbnails.getItemDefaultBackgroundColor());
            // The strip shows the item's theme colour when it has one; otherwise it takes the same
            // colour as the container.
            if (itemData != null && itemData.getThemeColor() != null)
                colorIndicatorBackground.setColor(itemData.getThemeColor());
            else
                colorIndicatorBackground.setColor(isSelected ? tableViewThumbnails.getItemSelectedBackgroundColor() : tableViewThumbnails.getItemDefaultBackgroundColor());
        } else
            setBackgroundColor(isSelected ? tableViewThumbnails.getItemSelectedBackgroundColor() : itemData != null && itemData.getThemeColor() != null ? itemData.getThemeColor().intValue() : tableViewThumbnails.getItemDefaultBackgroundColor());

        // Makes every label visible and recolours it for the current selection state.
        updateLabelsTextColor(false);

        // The next onDraw re-measures, so newly added or changed views get a layout before they
        // are drawn.
        isRequestMeasure = true;
        invalidate();
    }
    //==============================================================================================
    //UI init
    //==============================================================================================
    private void initThumbImage(){
        // Content size minus padding. Example with a 200x240 cell and padding 10: the non-weavy
        // design gives 220 high and 180 wide, while the weavy design gives 230 high and 200 wide,
        // because it subtracts padding once vertically and not at all horizontally.
        int thumbnailHeight = this.getLayoutParams().height - (tableViewThumbnails.getItemPadding() * (uiTheme.isDesignWeavy() ? 1 : 2)),
                thumbnailWidth = this.getLayoutParams().width - (uiTheme.isDesignWeavy() ? 0 : tableViewThumbnails.getItemPadding() * 2),
                thumbnailImageHeight = 0;

        // An unknown position is replaced with Top in the shared definition, so every later
        // position check in this class sees Top.
        if (thumbnailsDefinition.getImagePosition().isUnknown())
            thumbnailsDefinition.setImagePosition(SwingUniSearchTableThumbnailsImagePosition.Top);

        SwingUniSearchTableThumbnailsImagePosition thumbnailPosition = thumbnailsDefinition.getImagePosition();

        thumbnailImage = new ImageView(getContext());
        // Badge and labels container rules anchor to this id, so it must be set before those views
        // are laid out.
        thumbnailImage.setId(R.id.swingusthumbnails_image);

        //For thumbnails on top & bottom
        if (thumbnailPosition.isTopOrBottom()){
            if (uiTheme.isDesignWeavy()) {
                // In the weavy design an item with no text lines gets the full height; otherwise
                // the image gets a fixed fraction of it. This reads itemData, which setData stores
                // before calling here.
                double imageHeightRatio = itemData.getTextLines().size() == 0 ? 1.0 : 0.5661157024793388;
                thumbnailImageHeight = (int) (((float) thumbnailHeight) * imageHeightRatio);
            } else
                thumbnailImageHeight = thumbnailHeight - (tableViewThumbnails.getItemTextHeight() + tableViewThumbnails.getItemImageTextPadding());

            RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(thumbnailWidth, thumbnailImageHeight);

            imageParam.addRule(thumbnailPosition.isTop() ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);

            imageParam.addRule(RelativeLayout.CENTER_HORIZONTAL);


            thumbnailImage.setLayoutParams(imageParam);

        //For thumbnails on left & right
        } else if(thumbnailPosition.isLeftOrRight()) {
            // Side images use the configured image width and the full content height, centred
            // vertically.
            int imageWidth = thumbnailsDefinition.getImageWidth();
            RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(imageWidth, thumbnailHeight);
            imageParam.addRule(thumbnailPosition.isLeft() ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            imageParam.addRule(RelativeLayout.CENTER_VERTICAL);

            thumbnailImage.setLayoutParams(imageParam);

        //For thumbnails at background
        } else if(thumbnailPosition.isBack()) {
            // A background image fills the whole content area, and the labels container is later
            // centred over it.
            RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(thumbnailWidth, thumbnailHeight);
            imageParam.addRule(RelativeLayout.CENTER_IN_PARENT);

            thumbnailImage.setLayoutParams(imageParam);
        }

        // The weavy padding leaves the bottom at 0, so the image meets the labels below it.
        if (uiTheme.isDesignWeavy())
            thumbnailImage.setPadding(tableViewThumbnails.getItemPadding(), tableViewThumbnails.getItemPadding(), tableViewThumbnails.getItemPadding(), 0);

        thumbnailImage.setBackgroundColor(Color.TRANSPARENT);
        // "zoom" keeps the aspect ratio inside the view, "center" shows the image unscaled, and
        // any other mode stretches it to fill with FIT_XY.
        if(this.thumbnailsDefinition.getImageMode().contentEquals("zoom"))
            thumbnailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        else if(thumbnailsDefinition.getImageMode().contentEquals("center"))
            thumbnailImage.setScaleType(ImageView.ScaleType.CENTER);
        else
            thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // Children are drawn in the order they were added, so the badge, labels and marker added
        // later draw on top of the image.
        mainContainer.addView(thumbnailImage);

        isRequestMeasure = true;
    }

    private void initBadge() {
        // Does nothing if the badge already exists or the thumbnail has not been created, since
        // the badge's rules anchor to the thumbnail's id.
        if (thumbnailImage != null && badge == null) {
            badge = new SwingShellUINotificationView(getContext(), "", tableViewThumbnails.getBadgeFont(), tableViewThumbnails.getBadgeFontSize(), uiTheme);

            RelativeLayout.LayoutParams badgeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            //Position TopRight according to image
            badgeParam.addRule(RelativeLayout.ALIGN_TOP, R.id.swingusthumbnails_image);
            // With ALIGN_TOP and ALIGN_RIGHT on the image id, the badge sits at the image's
            // top-right corner.
            badgeParam.addRule(RelativeLayout.ALIGN_RIGHT, R.id.swingusthumbnails_image);

            badge.setLayoutParams(badgeParam);

            mainContainer.addView(badge);
        }
    }

    private void setupIconImageView(){
        if(iconImage == null){
            iconImage = new ImageView(getContext());
            iconImage.setId(R.id.swingusthumbnails_icon);

            RelativeLayout.LayoutParams iconParam;
            // Top/bottom layouts use a 50dp square centred vertically in the weavy design, or wrap
            // content otherwise. Side and background layouts use a square the size of the
            // configured image width.
            if (thumbnailsDefinition.getImagePosition().isTopOrBottom()) {
                if (uiTheme.isDesignWeavy()) {
                    int integerValue = SwingConvert.dpValueOf(50, getContext());
                    iconParam = new RelativeLayout.LayoutParams(integerValue, integerValue);
                    iconParam.addRule(RelativeLayout.CENTER_VERTICAL);
                } else
                    iconParam = new RelativeLayout.LayoutParams(ListView.LayoutParams.WRAP_CONTENT, ListView.LayoutParams.WRAP_CONTENT);
            } else {
                iconParam = new RelativeLayout.LayoutParams(thumbnailsDefinition.getImageWidth(), thumbnailsDefinition.getImageWidth());
                iconParam.addRule(RelativeLayout.CENTER_VERTICAL);
            }

            // The icon is always on the left; the labels container anchors RIGHT_OF its id.
            iconParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            iconImage.setLayoutParams(iconParam);
            iconImage.setAdjustViewBounds(true);
            iconImage.setBackgroundColor(Color.TRANSPARENT);

            labelsAndIconContainer.addView(iconImage);
        }
        // The bitmap is set on every call, because a reused icon view still holds the previous
        // row's image.
        iconImage.setImageBitmap(itemData.getThemeIconImage());
    }

    private void setupActionImageView(){
        if(actionImage == null){

            actionImage = new ImageView(getContext());

            // A 40dp square pinned to the bottom-right of labelsAndIconContainer, with 8dp padding
            // on each side.
            int integerValue = SwingConvert.dpValueOf(40, getContext());
            RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(integerValue, integerValue);

            iconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iconParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            actionImage.setLayoutParams(iconParam);
            actionImage.setAdjustViewBounds(true);
            actionImage.setBackgroundColor(Color.TRANSPARENT);

            integerValue = SwingConvert.dpValueOf(8, getContext());
            actionImage.setPadding(integerValue, integerValue, integerValue, integerValue);

            labelsAndIconContainer.addView(actionImage);
        }

        // When the display has no action bitmap yet, the view stays empty; setActionImage can be
        // called later to fill it in.
        if(uniSearchDisplay.getThumbnailActionBitmap() != null)
            setActionImage();
    }
    /**
     * Has no effect until the weavy design has created actionImage through setData.
     */
    public void setActionImage(){
        if(actionImage != null){
            actionImage.setImageBitmap(uniSearchDisplay.getThumbnailActionBitmap());
            invalidate();
        }
    }


    /**
     * Requires itemData with text lines, because the line count used here comes from the item
     * being bound.
     */
    private void initLabels(){
        //------------------------------------------------------------------------------------------
        //If labels have not been initiated before
        //------------------------------------------------------------------------------------------
        if (labels.isEmpty()){
            initLabelsContainer();

            // This count fixes how many labels the cell ever has, since the creation runs only
            // while the list is empty.
            int lineCount = itemData.getTextLines().size();
            for (int i = 0; i < lineCount; i++)
                createLabelForIndex(i);
        }
    }

    private void initlabelsAndIconContainer() {
        // Created once; its position rules depend on the image position, which is read once here.
        if (labelsAndIconContainer == null) {
            labelsAndIconContainer = new RelativeLayout(getContext());

            SwingUniSearchTableThumbnailsImagePosition thumbnailPosition = thumbnailsDefinition.getImagePosition();

            RelativeLayout.LayoutParams labelsAndIconParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


            if (thumbnailPosition.isTop())
                labelsAndIconParam.addRule(RelativeLayout.BELOW, R.id.swingusthumbnails_image);
            else if (thumbnailPosition.isBottom())
                labelsAndIconParam.addRule(RelativeLayout.ABOVE, R.id.swingusthumbnails_image);
            else if (thumbnailPosition.isLeft()) {
                // For a left image, this left padding puts the image-to-text gap between the image
                // and the text.
                labelsAndIconContainer.setPadding(tableViewThumbnails.getItemImageTextPadding(), 0, 0, 0);
                labelsAndIconParam.addRule(RelativeLayout.RIGHT_OF, R.id.swingusthumbnails_image);
            } else if (thumbnailPosition.isRight())
                labelsAndIconParam.addRule(RelativeLayout.LEFT_OF, R.id.swingusthumbnails_image);
            else if(thumbnailPosition.isBack())
                labelsAndIconParam.addRule(RelativeLayout.CENTER_IN_PARENT);

            // Vertical text alignment applies only to side and background images; for top and
            // bottom images the container stacks directly against the image.
            if (thumbnailPosition.isLeftOrRight() || thumbnailPosition.isBack()){
                SwingUniSearchDisplayVerticalAlignment textVerticalAlignment = thumbnailsDefinition.getTextVerticalAlignment();
                if (textVerticalAlignment == SwingUniSearchDisplayVerticalAlignment.TOP)
                    labelsAndIconParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                else if (textVerticalAlignment == SwingUniSearchDisplayVerticalAlignment.CENTER)
                    labelsAndIconParam.addRule(RelativeLayout.CENTER_VERTICAL);
                else if (textVerticalAlignment == SwingUniSearchDisplayVerticalAlignment.BOTTOM)
                    labelsAndIconParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            // If an anchor view is missing or GONE, RelativeLayout anchors to the parent instead,
            // so the rules still resolve.
            labelsAndIconParam.alignWithParent = true;
            labelsAndIconContainer.setLayoutParams(labelsAndIconParam);

            mainContainer.addView(labelsAndIconContainer);
        }
    }

    private void initLabelsContainer(){
        if (labelsContainer == null){
            labelsContainer = new LinearLayout(getContext());
            labelsContainer.setOrientation(LinearLayout.VERTICAL);

            if (uiTheme.isDesignWeavy()) {
                // The weavy design uses the text padding on the left, right and bottom of the
                // labels, with none above them.
                int height = tableViewThumbnails.getItemTextPadding();
                labelsContainer.setPadding(height, 0, height, tableViewThumbnails.getItemTextPadding());
            }

            RelativeLayout.LayoutParams labelsContainerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Anchored right of the icon id and stretched to the right edge, so the labels fill
            // the width the icon leaves.
            labelsContainerParam.addRule(RelativeLayout.RIGHT_OF, R.id.swingusthumbnails_icon);
            labelsContainerParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            labelsContainerParam.addRule(RelativeLayout.CENTER_VERTICAL);

            labelsContainer.setLayoutParams(labelsContainerParam);

            labelsAndIconContainer.addView(labelsContainer);
        }
    }

    private void createLabelForIndex(int index){
        // Requires at least as many line definitions as the item has text lines; otherwise get
        // throws IndexOutOfBoundsException.
        SwingUniSearchDisplayLineDefinition currentLine = uniSearchDisplay.getLineDefinitions().get(index);

        RelativeLayout.LayoutParams labelParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        TextView label = new TextView(getContext());
        // Label ids are 20 plus the line index.
        label.setId(index + 20);//Label ids start at 20
        label.setLayoutParams(labelParam);
        label.setBackgroundColor(Color.TRANSPARENT);
        // White is only the starting colour; updateLabelsTextColor sets the real colour on every
        // bind.
        label.setTextColor(Color.WHITE);
        // The line count is fixed by the definition, and text that does not fit is cut with an
        // ellipsis at the end.
        label.setLines(currentLine.getLineCount());
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTypeface(SwingFontManager.getFont(currentLine.getFontName(), getContext()));
        // The definition's size is treated as raw pixels, not sp.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentLine.getFontSize());

        // Only 1, 3 and 5 set a gravity; any other value leaves the TextView's default gravity.
        switch (thumbnailsDefinition.getTextHorizontalAlignment()) {
            case 1: //Center
                label.setGravity(Gravity.CENTER);
                break;
            case 3:  //Left
                label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case 5: //Right
                label.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            default:
                break;
        }

        labelsContainer.addView(label);
        labels.add(label);
    }

    //==============================================================================================
    //Ui painting
    //==============================================================================================
    @Override
    public void setEmptyItem(){
        // Blanks the cell: default background, no images, hidden marker and hidden labels. The
        // badge and action image are left as they are.
        if (uiTheme.isDesignWeavy()) {
            containerBackground.setColor(tableViewThumbnails.getItemDefaultBackgroundColor());
            colorIndicatorBackground.setColor(tableViewThumbnails.getItemDefaultBackgroundColor());
        }
        else
            setBackgroundColor(tableViewThumbnails.getItemDefaultBackgroundColor());

        if(iconImage != null)
            iconImage.setImageBitmap(null);
        if(thumbnailImage != null)
            thumbnailImage.setImageBitmap(null);

        if(multiSelectImageState != null)
            multiSelectImageState.setVisibility(View.GONE);
        updateLabelsTextColor(true);
    }

    /**
     * Toggles only the thumbnail, icon, badge and labels; the marker and action image are not
     * touched.
     */
    private void cellContentSetHidden(boolean isHidden){
        if(thumbnailImage != null)
            thumbnailImage.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        if(iconImage != null)
            iconImage.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        if(badge != null)
            badge.setVisibility(isHidden ? View.GONE : View.VISIBLE);

        for(TextView l : labels)
            l.setVisibility(isHidden ? View.GONE : View.VISIBLE);

        // Always called, so a spinner left from a previous row stops even when the thumbnail is
        // being shown again.
        stopActivityIndicator();
    }

    @Override
    public void setSelectedState(boolean isSelected){

        // The flag is stored first because updateLabelsTextColor below reads it.
        selected = isSelected;

        //Set Cell as not selected
        if(!this.selected) {
            if (uiTheme.isDesignWeavy()) {
                containerBackground.setColor(tableViewThumbnails.getItemDefaultBackgroundColor());

                // In the weavy design the strip is recoloured only when the item has no theme
                // colour, so a themed strip keeps its colour through selection changes.
                if (itemData == null || itemData.getThemeColor() == null)
                    colorIndicatorBackground.setColor(tableViewThumbnails.getItemDefaultBackgroundColor());
            } else if (itemData != null && itemData.getThemeColor() != null)
                setBackgroundColor(itemData.getThemeColor());
            else
                setBackgroundColor(tableViewThumbnails.getItemDefaultBackgroundColor());

        } else { //Set Cell as selected
            if (uiTheme.isDesignWeavy()) {
                containerBackground.setColor(tableViewThumbnails.getItemSelectedBackgroundColor());

                if (itemData == null || itemData.getThemeColor() == null)
                    colorIndicatorBackground.setColor(tableViewThumbnails.getItemSelectedBackgroundColor());
            } else
                setBackgroundColor(tableViewThumbnails.getItemSelectedBackgroundColor());
        }

        // The marker image is swapped only in multiple-selection mode and only if the marker
        // already exists.
        if(tableViewThumbnails.isSelectionModeMultiple()) {
            if (multiSelectImageState != null) {
                isRequestMeasure = true;
                // Chooses the selected or not-selected marker drawable from the table view.
                Drawable image = isSelected ? tableViewThumbnails.getMultiSelectionImageSelected() : tableViewThumbnails.getMultiSelectionImageNotSelected();
                if (multiSelectImageState == null)
                    initMultiSelectImageState();

                multiSelectImageState.setImageDrawable(image);
            }
        }
        updateLabelsTextColor(false);
        // postInvalidate schedules the redraw on the UI thread rather than drawing immediately.
        this.postInvalidate();
    }

    /**
     * Entry point for image loaders. On the UI thread it applies the image directly; from any
     * other thread it posts the update to the activity.
     */
    public void setThumbnailImage(final Drawable drawable){
        if (appliData.getCurrentUiThread() == Thread.currentThread())
            setThumbnailImageOnMainThread(drawable);
        else{
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setThumbnailImageOnMainThread(drawable);
                }
            });
        }
    }

    private void setThumbnailImageOnMainThread(Drawable drawable){
        stopActivityIndicator();

        // A null drawable means loading failed, so the table's error image is shown instead.
        if(drawable != null)
            thumbnailImage.setImageDrawable(drawable);
        else
            thumbnailImage.setImageDrawable(tableViewThumbnails.getErrorImage());

        this.invalidate();
    }

    private void updateLabelsTextColor(boolean isHidden){
        // Also sets visibility, so setEmptyItem and setData share this one loop.
        for (int i = 0; i < labels.size(); i++){
            labels.get(i).setVisibility(isHidden ? View.GONE : View.VISIBLE);

            Integer color = null;
            if (selected){
                // The dynamic colour lists must have an entry for every label index, otherwise get
                // throws.
                String dynamicColor = itemData.getDynamicSelectedTextColors().get(i);

                // Colour priority per line: the item's dynamic colour string, then the line
                // definition's colour, then the table's default. An unparsable string falls back
                // to white.
                if(dynamicColor != null && dynamicColor.length() > 0)
                    color = SwingConvert.stringToUIColor(dynamicColor, Color.WHITE);
                else
                    color = uniSearchDisplay.getLineDefinitions().get(i).getSelectedTextColor();
            } else {
                String dynamicColor = itemData.getDynamicTextColors().get(i);
                if (dynamicColor != null && dynamicColor.length() > 0)
                    color = SwingConvert.stringToUIColor(dynamicColor, Color.WHITE);
                else
                    color = uniSearchDisplay.getLineDefinitions().get(i).getTextColor();
            }

            // Example: a selected row with an empty dynamic colour and no selected colour in its
            // line definition gets the table's selected text colour.
            if (color == null)
                color = selected ? tableViewThumbnails.getItemSelectedTextColor() : tableViewThumbnails.getItemTextColor();

            labels.get(i).setTextColor(color);
        }
    }

    public void releaseThumbnailImage(){
        // Always posts to the UI thread, even when called there, so the bitmaps are cleared after
        // the current work finishes.
        appliData.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(iconImage != null)
                    iconImage.setImageBitmap(null);
                if(thumbnailImage != null)
                    thumbnailImage.setImageBitmap(null);
            }
        });
    }

    public Rect getThumbnailImageSize(){
        // Returns the laid-out size, which is 0x0 before the first layout. It requires the
        // thumbnail to exist, so it must not be called before the first setData.
        return new Rect(0, 0, thumbnailImage.getWidth(), thumbnailImage.getHeight());
    }

    private void initMultiSelectImageState(){
        //Init multi selection image state
        multiSelectImageState = new ImageView(getContext());
        multiSelectImageState.setScaleType(ImageView.ScaleType.FIT_CENTER);

        RelativeLayout.LayoutParams imageParam;
        // Uses the table's marker size when one is given, otherwise a 1x1 placeholder.
        if (tableViewThumbnails.getMultiSelectImageSize() != null)
            imageParam = new RelativeLayout.LayoutParams(tableViewThumbnails.getMultiSelectImageSize().x, tableViewThumbnails.getMultiSelectImageSize().y);
        else
            imageParam = new RelativeLayout.LayoutParams(1, 1);

        // The margins are applied on the two edges of the chosen corner, using the table's
        // horizontal and vertical offsets.
        switch (tableViewThumbnails.getMultiSelectImageCorner()) {
            case TopLeft:
                imageParam.setMargins(tableViewThumbnails.getMultiSelectImageHorizontalPadding(), tableViewThumbnails.getMultiSelectImageVerticalPadding(), 0, 0);
                imageParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                imageParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case TopRight:
                imageParam.setMargins(0, tableViewThumbnails.getMultiSelectImageVerticalPadding(), tableViewThumbnails.getMultiSelectImageHorizontalPadding(), 0);
                imageParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                imageParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case BottomLeft:
                imageParam.setMargins(tableViewThumbnails.getMultiSelectImageHorizontalPadding(), 0, 0, tableViewThumbnails.getMultiSelectImageVerticalPadding());
                imageParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                imageParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case BottomRight:
                imageParam.setMargins(0, 0, tableViewThumbnails.getMultiSelectImageHorizontalPadding(), tableViewThumbnails.getMultiSelectImageVerticalPadding());
                imageParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                imageParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
        }
        multiSelectImageState.setLayoutParams(imageParam);
        multiSelectImageState.setScaleType(ImageView.ScaleType.FIT_CENTER);

        mainContainer.addView(multiSelectImageState);

        // The new marker needs a layout before onDraw can show it.
        isRequestMeasure = true;
    }

    @Override
    public void externalInitMultiSelectionImage(Drawable image){
        if (multiSelectImageState == null)
            initMultiSelectImageState();

        multiSelectImageState.setImageDrawable(image);
        if (multiSelectImageState.getDrawable() != null) {
            multiSelectImageState.getDrawable().mutate();
            multiSelectImageState.setAlpha(0);
        }
        invalidate();
    }

    @Override
    public void manageMultiSelectImageChange() {
        if (tableViewThumbnails.isSelectionModeMultiple()) {
            if (multiSelectImageState == null)
                initMultiSelectImageState();
            multiSelectImageState.setAlpha(255);
        } else if (multiSelectImageState != null) {
            multiSelectImageState.setAlpha(0);
        }
        if (multiSelectImageState != null)
            multiSelectImageState.setImageDrawable(tableViewThumbnails.getMultiSelectionImageNotSelected());

        invalidate();
    }

    //==============================================================================================
    //Layout & measure
    //==============================================================================================
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A new size changes the content area, so the next onDraw re-measures mainContainer at the
        // new size.
        super.onSizeChanged(w, h, oldw, oldh);

        isRequestMeasure = true;
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Measuring happens here, at draw time, because mainContainer gets no layout pass of its
        // own; the flag keeps it to one pass per change.
        if (isRequestMeasure) {
            this.measureAndLayoutAll();
            isRequestMeasure = false;
        }

        canvas.save();

        //Canvas translation according to padding
        canvas.translate(getPaddingLeft(), getPaddingTop());

        //Draw main container
        if(mainContainer != null)
            mainContainer.draw(canvas);

        // Restores the canvas so the translation does not affect anything drawn after this cell.
        canvas.restore();
    }

    private void measureAndLayoutAll(){
        if(this.mainContainer != null){
            // Content size is the view size minus padding. Example: a 200x240 cell with padding 10
            // gives 180 wide and 220 high.
            int mainContainerHeight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
            int mainContainerWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();

            int heightMode = View.MeasureSpec.EXACTLY;
            int widthMode = View.MeasureSpec.EXACTLY;

            int widthSize = mainContainerWidth;
            int heightSize = mainContainerHeight;

            int parentHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize, heightMode);
            int parentWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize, widthMode);

            // The params are replaced so they match the exact measure specs, then measure and
            // layout place the container at the origin.
            this.mainContainer.setLayoutParams(new ViewGroup.LayoutParams(mainContainerWidth, mainContainerHeight));
            this.mainContainer.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
            this.mainContainer.layout(0, 0, this.mainContainer.getMeasuredWidth(), this.mainContainer.getMeasuredHeight());
        }
    }

}
