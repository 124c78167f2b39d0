/*
 * Declares a single click callback that receives the clicked view.
 */
package oblaVex.swingUtils.swingUIComponents;

import android.view.View;

public interface SwingWindowOnClickListener
{
	public void onClick(View view);
}
