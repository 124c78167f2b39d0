/*
 * A two-dimensional scroll view that takes part in control edition by handing every interface call
 * to a SwingControlMethods helper made in the constructor. isControlEdition, onClick,
 * editionDidStart and editionDidFinish each forward one-to-one, so this view keeps no edition
 * state of its own. The nested LayoutParams gives children of this view a FrameLayout-based params
 * type whose constructors only pass through.
 */
package telroRo.swingControl.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import telroRo.swingControl.classes.SwingControlMethods;
import telroRo.swingControl.classes.SwingControlViewInterface;
import telroRo.swingTwoDimScrollView.SwingTwoDimScrollView;

import swingMain.classes.SwingAppliData;

public class SwingControlScrollView extends SwingTwoDimScrollView implements SwingControlViewInterface {
    // Private properties
    private SwingControlMethods methods;


   // Constructors -----------------------------------------------------------------------------------------------------
    public SwingControlScrollView(Context context, SwingAppliData appliData) {
        super(context, appliData);
        // Every forwarding method below dereferences this helper, so it has to exist before any of
        // them can run.
        methods = new SwingControlMethods();
    }

    // SwingControlViewInterface ----------------------------------------------------------------------------------------
    public boolean isControlEdition()  { return methods.isControlEdition(); }


    // SwingControlEditionListener --------------------------------------------------------------------------------------
    public void onClick(View view) { methods.onClick(view); }


    // SwingControlEditionListener --------------------------------------------------------------------------------------
    @Override
    public void editionDidStart() { methods.editionDidStart(); }

    @Override
    public void editionDidFinish(boolean isAccepted) { methods.editionDidFinish(isAccepted); }


   // Types ------------------------------------------------------------------------------------------------------------
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        /**
         * The gravity variant sets where a child sits inside the frame.
         */
        public LayoutParams(int width, int height, int gravity) {
            super(width, height, gravity);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }
    }
}
