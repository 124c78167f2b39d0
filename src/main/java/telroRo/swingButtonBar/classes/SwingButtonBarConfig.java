/*
 * Holds the settings for one button bar, plus its list of items. parseSectionAttributes fills
 * every field from the attribute of the same name on a Config element, and addItem appends items
 * one at a time. Width, height, image size, padding and viewport offsets pass through
 * SwingConvert.dpValueOf with the stored context. Angles, font sizes, the scale factor, names and
 * image codes are stored as parsed. Fields not set by parsing or a setter keep Java defaults:
 * false, 0 or null.
 */
package telroRo.swingButtonBar.classes;

import android.content.Context;

import java.util.ArrayList;

import org.xml.sax.Attributes;

import telroRo.swingControl.classes.SwingControlConfig;

import oblaVex.swingUtils.SwingConvert;

//----------------------------------------------------------------------
public class SwingButtonBarConfig extends SwingControlConfig {

   /**
    * Used only by parseSectionAttributes for the dpValueOf conversions.
    */
   private Context context;
   /**
    * Filled from the selectionMode attribute through SwingConvert.stringToButtonBarSelectionMode.
    */
   private SwingCarrouselSelectionMode selectionMode;
   /**
    * Filled from the displayMode attribute through SwingConvert.stringToButtonBarDisplayMode.
    */
   private SwingCarrouselDisplayMode displayMode;
   /**
    * The four flags below are each read from the attribute of the same name through
    * SwingConvert.stringToBoolean.
    */
   private boolean isVertical;
   private boolean shouldWrap;
   private boolean shouldBounce;
   private boolean centerSelectedItem;
   /**
    * Both angles are stored as doubles exactly as SwingConvert.stringToDouble returns them, with
    * no unit conversion.
    */
   private double itemsOxOzAngle;
   private double itemsOyAngle;
   /**
    * Width and height are stored after dpValueOf when parsed, but their setters store what they
    * are given, so direct callers must pass already-converted values.
    */
   private int itemWidth;
   private int itemHeight;
   /**
    * Image size follows the same rule as item width and height.
    */
   private int itemImageWidth;
   private int itemImageHeight;
   /**
    * Padding is also converted by dpValueOf during parsing.
    */
   private int itemPadding;
   /**
    * Parsed as a double and narrowed to float.
    */
   private float itemMinimumScaleFactor;
   private boolean itemTextAboveImage;
   private boolean itemShowText;
   /**
    * Colors are boxed Integer fields so they can hold null, unlike the int sizes.
    */
   private Integer itemBackgroundColor;
   private Integer selectedItemBackgroundColor;
   /**
    * Image codes are kept as the raw attribute strings.
    */
   private String itemBackgroundImageCode;
   private String selectedItemBackgroundImageCode;
   private String itemFontName;
   /**
    * Font sizes are stored as parsed integers and are never passed through dpValueOf.
    */
   private int itemFontSize;
   private String selectedItemFontName;
   private int selectedItemFontSize;
   private Integer itemFontColor;
   private Integer selectedItemFontColor;
   /**
    * Viewport offsets are converted by dpValueOf like the item sizes.
    */
   private int viewPortOffsetX;
   private int viewPortOffsetY;
   /**
    * Stays null until the first addItem call.
    */
   private ArrayList<SwingButtonBarItem> items;

   //----------------------------------------------------------------------
   public SwingButtonBarConfig( Context cont ) {

      // Only the context is set here; every other field waits for parseSectionAttributes or its
      // setter.
      context = cont;
   }

   //----------------------------------------------------------------------
   public SwingCarrouselSelectionMode getSelectionMode() {

      return selectionMode;
   }

   //----------------------------------------------------------------------
   public void setSelectionMode( SwingCarrouselSelectionMode selectionMode ) {

      this.selectionMode = selectionMode;
   }

   //----------------------------------------------------------------------
   public SwingCarrouselDisplayMode getDisplayMode() {

      return displayMode;
   }

   //----------------------------------------------------------------------
   public void setDisplayMode( SwingCarrouselDisplayMode displayMode ) {

      this.displayMode = displayMode;
   }

   //----------------------------------------------------------------------
   public boolean isVertical() {

      return isVertical;
   }

   //----------------------------------------------------------------------
   public void setVertical( boolean vertical ) {

      isVertical = vertical;
   }

   //----------------------------------------------------------------------
   public boolean isShouldWrap() {

      return shouldWrap;
   }

   //----------------------------------------------------------------------
   public void setShouldWrap( boolean shouldWrap ) {

      this.shouldWrap = shouldWrap;
   }

   //----------------------------------------------------------------------
   public boolean isShouldBounce() {

      return shouldBounce;
   }

   //----------------------------------------------------------------------
   public void setShouldBounce( boolean shouldBounce ) {

      this.shouldBounce = shouldBounce;
   }

   //----------------------------------------------------------------------
   public boolean isCenterSelectedItem() {

      return centerSelectedItem;
   }

   //----------------------------------------------------------------------
   public void setCenterSelectedItem( boolean centerSelectedItem ) {

      this.centerSelectedItem = centerSelectedItem;
   }

   //----------------------------------------------------------------------
   public double getItemsOxOzAngle() {

      return itemsOxOzAngle;
   }

   //----------------------------------------------------------------------
   public void setItemsOxOzAngle( double itemsOxOzAngle ) {

      this.itemsOxOzAngle = itemsOxOzAngle;
   }

   //----------------------------------------------------------------------
   public double getItemsOyAngle() {

      return itemsOyAngle;
   }

   //----------------------------------------------------------------------
   public void setItemsOyAngle( double itemsOyAngle ) {

      this.itemsOyAngle = itemsOyAngle;
   }

   //----------------------------------------------------------------------
   public int getItemWidth() {

      // Returns the dpValueOf result when the value came from parsing.
      return itemWidth;
   }

   //----------------------------------------------------------------------
   public void setItemWidth( int itemWidth ) {

      // Stored unchanged, with no dpValueOf conversion.
      this.itemWidth = itemWidth;
   }

   //----------------------------------------------------------------------
   public int getItemHeight() {

      return itemHeight;
   }

   //----------------------------------------------------------------------
   public void setItemHeight( int itemHeight ) {

      this.itemHeight = itemHeight;
   }

   //----------------------------------------------------------------------
   public int getItemImageWidth() {

      return itemImageWidth;
   }

   //----------------------------------------------------------------------
   public void setItemImageWidth( int itemImageWidth ) {

      this.itemImageWidth = itemImageWidth;
   }

   //----------------------------------------------------------------------
   public int getItemImageHeight() {

      return itemImageHeight;
   }

   //----------------------------------------------------------------------
   public void setItemImageHeight( int itemImageHeight ) {

      this.itemImageHeight = itemImageHeight;
   }

   //----------------------------------------------------------------------
   public int getItemPadding() {

      return itemPadding;
   }

   //----------------------------------------------------------------------
   public void setItemPadding( int itemPadding ) {

      this.itemPadding = itemPadding;
   }

   //----------------------------------------------------------------------
   public float getItemMinimumScaleFactor() {

      // Returns the narrowed float from parsing.
      return itemMinimumScaleFactor;
   }

   //----------------------------------------------------------------------
   public void setItemMinimumScaleFactor( float itemMinimumScaleFactor ) {

      this.itemMinimumScaleFactor = itemMinimumScaleFactor;
   }

   //----------------------------------------------------------------------
   public boolean isItemTextAboveImage() {

      return itemTextAboveImage;
   }

   //----------------------------------------------------------------------
   public void setItemTextAboveImage( boolean itemTextAboveImage ) {

      this.itemTextAboveImage = itemTextAboveImage;
   }

   //----------------------------------------------------------------------
   public boolean isItemShowText() {

      return itemShowText;
   }

   //----------------------------------------------------------------------
   public void setItemShowText( boolean itemShowText ) {

      this.itemShowText = itemShowText;
   }

   //----------------------------------------------------------------------
   public Integer getItemBackgroundColor() {

      // May return null; callers should check before unboxing.
      return itemBackgroundColor;
   }

   //----------------------------------------------------------------------
   public void setItemBackgroundColor( Integer connItemBackgroundColor ) {

      // Accepts null.
      itemBackgroundColor = connItemBackgroundColor;
   }

   //----------------------------------------------------------------------
   public Integer getSelectedItemBackgroundColor() {

      return selectedItemBackgroundColor;
   }

   //----------------------------------------------------------------------
   public void setSelectedItemBackgroundColor( Integer selectedItemBackgroundColor ) {

      this.selectedItemBackgroundColor = selectedItemBackgroundColor;
   }

   //----------------------------------------------------------------------
   public String getItemBackgroundImageCode() {

      return itemBackgroundImageCode;
   }

   //----------------------------------------------------------------------
   public void setItemBackgroundImageCode( String itemBackgroundImageCode ) {

      this.itemBackgroundImageCode = itemBackgroundImageCode;
   }

   //----------------------------------------------------------------------
   public String getSelectedItemBackgroundImageCode() {

      return selectedItemBackgroundImageCode;
   }

   //----------------------------------------------------------------------
   public void setSelectedItemBackgroundImageCode( String selectedItemBackgroundImageCode ) {

      this.selectedItemBackgroundImageCode = selectedItemBackgroundImageCode;
   }

   //----------------------------------------------------------------------
   public String getItemFontName() {

      return itemFontName;
   }

   //----------------------------------------------------------------------
   public void setItemFontName( String itemFontName ) {

      this.itemFontName = itemFontName;
   }

   //----------------------------------------------------------------------
   public int getItemFontSize() {

      return itemFontSize;
   }

   //----------------------------------------------------------------------
   public void setItemFontSize( int itemFontSize ) {

      this.itemFontSize = itemFontSize;
   }

   //----------------------------------------------------------------------
   public String getSelectedItemFontName() {

      return selectedItemFontName;
   }

   //----------------------------------------------------------------------
   public void setSelectedItemFontName( String selectedItemFontName ) {

      this.selectedItemFontName = selectedItemFontName;
   }

   //----------------------------------------------------------------------
   public int getSelectedItemFontSize() {

      return selectedItemFontSize;
   }

   //----------------------------------------------------------------------
   public void setSelectedItemFontSize( int selectedItemFontSize ) {

      this.selectedItemFontSize = selectedItemFontSize;
   }

   //----------------------------------------------------------------------
   public Integer getItemFontColor() {

      return itemFontColor;
   }

   //----------------------------------------------------------------------
   public void setItemFontColor( Integer itemFontColor ) {

      this.itemFontColor = itemFontColor;
   }

   //----------------------------------------------------------------------
   public Integer getSelectedItemFontColor() {

      return selectedItemFontColor;
   }

   //----------------------------------------------------------------------
   public void setSelectedItemFontColor( Integer selectedItemFontColor ) {

      this.selectedItemFontColor = selectedItemFontColor;
   }

   //----------------------------------------------------------------------
   public int getViewPortOffsetX() {

      // Returns the dpValueOf result when the value came from parsing.
      return viewPortOffsetX;
   }

   //----------------------------------------------------------------------
   public void setViewPortOffsetX( int viewPortOffsetX ) {

      this.viewPortOffsetX = viewPortOffsetX;
   }

   //----------------------------------------------------------------------
   public int getViewPortOffsetY() {

      return viewPortOffsetY;
   }

   //----------------------------------------------------------------------
   public void setViewPortOffsetY( int viewPortOffsetY ) {

      this.viewPortOffsetY = viewPortOffsetY;
   }

   //----------------------------------------------------------------------
   public ArrayList<SwingButtonBarItem> getItems() {

      // Returns the stored list itself, so a caller's changes reach this config, and returns null
      // when no item was ever added.
      return items;
   }

   //----------------------------------------------------------------------
   public void addItem( SwingButtonBarItem buttonBarItem ) {

      // The list is created lazily on the first add.
      if ( items == null )
         items = new ArrayList<>();

      // Items keep insertion order, and duplicates are allowed.
      items.add( buttonBarItem );
   }

   //----------------------------------------------------------------------
   public void  parseSectionAttributes( Attributes attributes ) {

      // Each line reads one attribute; Attributes.getValue returns null for a missing one, and
      // that null goes to the converter.
      setSelectionMode( SwingConvert.stringToButtonBarSelectionMode( attributes.getValue( "selectionMode" ) ) );
      setDisplayMode( SwingConvert.stringToButtonBarDisplayMode( attributes.getValue( "displayMode" ) ) );
      setVertical( SwingConvert.stringToBoolean( attributes.getValue( "isVertical" ) ) );
      setShouldWrap( SwingConvert.stringToBoolean( attributes.getValue( "shouldWrap" ) ) );
      setShouldBounce( SwingConvert.stringToBoolean( attributes.getValue( "shouldBounce" ) ) );
      setCenterSelectedItem( SwingConvert.stringToBoolean( attributes.getValue( "centerSelectedItem" ) ) );
      setItemsOxOzAngle( SwingConvert.stringToDouble( attributes.getValue( "itemsOxOzAngle" ) ) );
      setItemsOyAngle( SwingConvert.stringToDouble( attributes.getValue( "itemsOyAngle" ) ) );
      // Two steps: the string becomes an integer, then dpValueOf converts it using the stored
      // context.
      setItemWidth( SwingConvert.dpValueOf( SwingConvert.stringToInteger( attributes.getValue( "itemWidth" ) ), context ) );
      setItemHeight( SwingConvert.dpValueOf( SwingConvert.stringToInteger( attributes.getValue( "itemHeight" ) ), context ) );
      setItemImageWidth( SwingConvert.dpValueOf( SwingConvert.stringToInteger( attributes.getValue( "itemImageWidth" ) ), context ) );
      setItemImageHeight( SwingConvert.dpValueOf( SwingConvert.stringToInteger( attributes.getValue( "itemImageHeight" ) ), context ) );
      setItemPadding( SwingConvert.dpValueOf( SwingConvert.stringToInteger( attributes.getValue( "itemPadding" ) ), context ) );
      // The double from stringToDouble is cast to float here.
      setItemMinimumScaleFactor( (float) SwingConvert.stringToDouble( attributes.getValue( "itemMinimumScaleFactor" ) ) );
      setItemTextAboveImage( SwingConvert.stringToBoolean( attributes.getValue( "itemTextAboveImage" ) ) );
      setItemShowText( SwingConvert.stringToBoolean( attributes.getValue( "itemShowText" ) ) );
      setItemBackgroundColor( SwingConvert.stringToUIColor( attributes.getValue( "itemBackgroundColor" ) ) );
      setSelectedItemBackgroundColor( SwingConvert.stringToUIColor( attributes.getValue( "selectedItemBackgroundColor" ) ) );
      // Image codes, like font names, are copied straight from the attributes.
      setItemBackgroundImageCode( attributes.getValue( "itemBackgroundImageCode" ) );
      setSelectedItemBackgroundImageCode( attributes.getValue( "selectedItemBackgroundImageCode" ) );
      setItemFontName( attributes.getValue( "itemFontName" ) );
      // Font size goes through stringToInteger only.
      setItemFontSize( SwingConvert.stringToInteger( attributes.getValue( "itemFontSize" ) ) );
      setSelectedItemFontName( attributes.getValue( "selectedItemFontName" ) );
      setSelectedItemFontSize( SwingConvert.stringToInteger( attributes.getValue( "selectedItemFontSize" ) ) );
      setItemFontColor( SwingConvert.stringToUIColor( attributes.getValue( "itemFontColor" ) ) );
      setSelectedItemFontColor( SwingConvert.stringToUIColor( attributes.getValue( "selectedItemFontColor" ) ) );
      // Offsets get the same integer-then-dpValueOf conversion as item sizes.
      setViewPortOffsetX( SwingConvert.dpValueOf( SwingConvert.stringToInteger( attributes.getValue( "viewPortOffsetX" ) ), context ) );
      setViewPortOffsetY( SwingConvert.dpValueOf( SwingConvert.stringToInteger( attributes.getValue( "viewPortOffsetY" ) ), context ) );
   }
}
