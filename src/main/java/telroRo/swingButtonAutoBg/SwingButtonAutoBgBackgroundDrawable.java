/*
 * Wraps one drawable as the single layer of a LayerDrawable and recolors it from state. Enabled
 * and pressed come from the state array given to onStateChange, while the selected flag is held
 * here and set by the owning button. isStateful always returns true, so the view keeps passing
 * state changes through.
 */
package telroRo.swingButtonAutoBg;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

//----------------------------------------------------------------------
public class SwingButtonAutoBgBackgroundDrawable extends LayerDrawable {

   /**
    * Kept outside the state array; it changes only through setSelected and takes effect at the
    * next onStateChange.
    */
   private boolean isSelected = false;
   /**
    * LightingColorFilter multiplies each channel by the matching channel of LTGRAY (204/255) and
    * adds nothing, so a channel of 200 becomes about 160.
    */
   protected ColorFilter pressedFilter = new LightingColorFilter( Color.LTGRAY, 0x00000000 );
   /**
    * With GRAY (136/255), a channel of 200 becomes about 106, so selected looks darker than
    * pressed.
    */
   protected ColorFilter selectedFilter = new LightingColorFilter( Color.GRAY, 0x00000000 );
   /**
    * 110 out of 255 is about 43% opacity for a disabled button.
    */
   protected int disabledAlpha = 110;

   //----------------------------------------------------------------------
   public SwingButtonAutoBgBackgroundDrawable( Drawable d ) {

      // The wrapped drawable is the only layer.
      super( new Drawable[] { d } );
   }

   //----------------------------------------------------------------------
   public boolean isSelected() {

      return isSelected;
   }

   //----------------------------------------------------------------------
   public void setSelected( boolean selected ) {
      // Stores the flag only; nothing is redrawn until the next state change.
      if ( isSelected != selected ) {
         isSelected = selected;
      }
   }

   //----------------------------------------------------------------------
   @Override
   protected boolean onStateChange( int[] states ) {

      // Both start false, so a state array without state_enabled is treated as disabled.
      boolean enabled = false;
      boolean pressed = false;

      for ( int state : states ) {

         if ( state == android.R.attr.state_enabled )
            enabled = true;
         else if ( state == android.R.attr.state_pressed )
            pressed = true;
      }

      try {
         // Mutating keeps the filter and alpha from reaching other drawables that share the same
         // constant state; any failure is ignored and tinting still goes ahead.
         mutate();
      } catch (Exception e) { }

      // selected > pressed > disabled > normal
      if ( enabled && isSelected ) {
         // Example: enabled, pressed and selected all at once take this branch and get the darker
         // selected filter.
         setColorFilter( selectedFilter );
         setAlpha( 255 );
      }
      else if ( enabled && pressed ) {
         setColorFilter( pressedFilter );
         setAlpha( 255 );
      }
      else if ( !enabled ) {
         setColorFilter( null );
         setAlpha( disabledAlpha );
      }
      else {
         setColorFilter( null );
         setAlpha( 255 );
      }

      // Forces a redraw with the new filter and alpha.
      invalidateSelf();

      return super.onStateChange( states );
   }

   //----------------------------------------------------------------------
   @Override
   public boolean isStateful() {

      // Claims to be stateful even if the wrapped drawable is not, so state changes always reach
      // onStateChange.
      return true;
   }
}
