/*
 * An abstract relative-layout base for controls that forwards the edition interface to a
 * SwingControlMethods helper, the same way the scroll view does. Subclasses inherit the forwarding
 * and add their own content. The nested LayoutParams extends RelativeLayout.LayoutParams, so
 * children are placed with relative rules rather than gravity.
 */
package telroRo.swingControl.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import telroRo.swingControl.classes.SwingControlMethods;
import telroRo.swingControl.classes.SwingControlViewInterface;

import oblaVex.swingDebug.outline.SwingOutlineRelativeLayout;

public abstract class SwingControlView extends SwingOutlineRelativeLayout implements SwingControlViewInterface {
    // Private properties
    private SwingControlMethods methods;


    // Constructors -----------------------------------------------------------------------------------------------------
    public SwingControlView(Context context) {
        super(context);
        // Made before any forwarding call can happen, because each forwarding method uses it
        // without a null check.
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

 //  Inner types -----------------------------------------------------------------------------------------------------
    public static class LayoutParams extends RelativeLayout.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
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
