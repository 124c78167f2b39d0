/*
 * Draws a button whose pressed, selected and disabled looks are all derived from one background,
 * so no per-state drawables are needed. Both setBackgroundColor overloads build a drawable, either
 * a two-color vertical gradient or a flat rectangle, and hand it to setBackgroundDrawable. That
 * method wraps every non-null drawable in a SwingButtonAutoBgBackgroundDrawable kept in layer,
 * which tints itself from the view state. The selected flag is held twice, by the view and by the
 * wrapper: setSelected writes both, and isSelected reads the wrapper once one exists.
 */
package telroRo.swingButtonAutoBg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;

import oblaVex.swingDebug.outline.SwingOutlineAppCompatButton;
import oblaVex.swingUtils.SwingConvert;

//------------------------------------------------
public class SwingButtonAutoBg extends SwingOutlineAppCompatButton {

   /**
    * Wrapper most recently installed by setBackgroundDrawable; it stays null until a non-null
    * drawable is set, and a later null background leaves the old wrapper here.
    */
   private SwingButtonAutoBgBackgroundDrawable layer;

   //----------------------------------------------------------------------
   public SwingButtonAutoBg( Context context ) {
      // The version check is needed because setStateListAnimator exists only from API 21, so older
      // devices keep their default behaviour.
      super( context );
      // disable lollipop animated buttons
      if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
         setStateListAnimator( null );
   }

   //----------------------------------------------------------------------
   // Used when the button is declared in a layout (swing_debug_view).
   public SwingButtonAutoBg( Context context, AttributeSet attrs ) {
      // Same setup as the single-argument constructor, applied when the button is inflated with
      // attributes.
      super( context, attrs );
      // disable lollipop animated buttons
      if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
         setStateListAnimator( null );
   }

   //----------------------------------------------------------------------
   @Override
   public void setBackgroundColor( int color ) {

      // Even a plain View-style call ends up as a flat, square ShapeDrawable wrapped by
      // setBackgroundDrawable, never a bare ColorDrawable.
      setBackgroundColor( color, false );
   }

   //----------------------------------------------------------------------
   public void setBackgroundColor( int color, boolean gradient ) {

      // Keeps square corners; only the three-argument form can round them.
      setBackgroundColor( color, gradient, false );
   }

   //----------------------------------------------------------------------
   public void setBackgroundColor( int color, boolean gradient, boolean rounded ) {

      // Example: a color with HSV (200, 0.5, 0.6) gives a top of (200, 0.4, 0.9) and a bottom of
      // (200, 0.7, 0.5), both with the original alpha.
      if ( gradient ) {
         // gradient
         int alpha = Color.alpha( color );
         int red = Color.red( color );
         int green = Color.green( color );
         int blue = Color.blue( color );

         float[] hsv = new float[3];
         float[] hsvDark = new float[3];
         Color.RGBToHSV( red, green, blue, hsv );
         Color.RGBToHSV( red, green, blue, hsvDark );
         // The lighter top color loses 0.1 saturation and gains 0.3 value, clamped to the 0..1
         // range, so a saturation of 0.05 becomes 0 and a value of 0.8 becomes 1.
         hsv[1] = Math.max( 0, hsv[1] - 0.1f );
         hsv[2] = Math.min( 1, hsv[2] + 0.3f );

         int upColor = Color.HSVToColor( alpha, hsv);

         // The darker bottom color gains 0.2 saturation and loses 0.1 value, with the same
         // clamping.
         hsvDark[1] = Math.min( 1, hsvDark[1] + 0.2f );
         hsvDark[2] = Math.max( 0, hsvDark[2] - 0.1f );

         int downColor = Color.HSVToColor( alpha, hsvDark);

         GradientDrawable gradientDrawable = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[]{upColor, downColor} );
         gradientDrawable.setShape( android.graphics.drawable.GradientDrawable.RECTANGLE );
         if ( rounded ) {
            // Rounded corners take their radius from SwingConvert.dpValueOf(5, context), while the
            // square case still gets a 1-pixel radius.
            int radius = SwingConvert.dpValueOf( 5, getContext() );
            gradientDrawable.setCornerRadius( radius );
         }
         else
            gradientDrawable.setCornerRadius( 1 );

         // A zero-width stroke draws no border around the gradient.
         gradientDrawable.setStroke( 0, 0 );
         gradientDrawable.setGradientType( android.graphics.drawable.GradientDrawable.LINEAR_GRADIENT );
         gradientDrawable.setDither( true );

         // Goes through the override below, so the gradient is wrapped like any other background.
         setBackgroundDrawable( gradientDrawable );
      }
      else {
         ShapeDrawable shape;
         if ( rounded  ) {
            // RoundRectShape takes eight radii, an x and y pair for each corner; these are a raw 5
            // with no dp conversion, unlike the gradient branch.
            float[] roundRCoutours = new float[] { 5, 5, 5 , 5, 5, 5, 5, 5 };
            shape = new ShapeDrawable( new RoundRectShape( roundRCoutours, null, null ) );
         }
         else
            shape = new ShapeDrawable( new RectShape() );

         // The paint carries the full color, alpha included, as one flat fill.
         shape.getPaint().setColor( color );

         setBackgroundDrawable( shape );
      }
   }

   //----------------------------------------------------------------------
   @Override
   public void setBackgroundDrawable( Drawable d ) {

      // A null background is passed straight through with no wrapper.
      if ( d == null ) {
         super.setBackgroundDrawable( null );
         return;
      }

      boolean isColor = ( d instanceof ColorDrawable );
      // Every non-null drawable gets a fresh wrapper, which takes over the view's current
      // selected flag so that replacing the background keeps the selected tint.
      layer = new SwingButtonAutoBgBackgroundDrawable( d );
      // Reads the view's own flag, because the overridden isSelected would ask the previous
      // wrapper.
      layer.setSelected( super.isSelected() );
      super.setBackgroundDrawable( layer );
   }

   //----------------------------------------------------------------------
   @Override
   public boolean isSelected() {

      // Before any background has been wrapped, the view's own flag is the only source.
      if ( layer == null )
         return super.isSelected();

      return layer.isSelected();
   }

   //----------------------------------------------------------------------
   @Override
   public void setSelected( boolean selected ) {

      // The wrapper is updated before super.setSelected so that, when the view refreshes its
      // drawable state, the wrapper's onStateChange already sees the new flag.
      if ( layer != null )
         layer.setSelected( selected );

      super.setSelected( selected );
   }
}
