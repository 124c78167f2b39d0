/*
 * Click listener and edition listener that also reports whether an edition is open.
 */
package telroRo.swingControl.classes;

import android.view.View;

import telroRo.SwingControlEditionListener;

public interface SwingControlViewInterface extends View.OnClickListener,
                                                   SwingControlEditionListener
{
    boolean isControlEdition();
}
