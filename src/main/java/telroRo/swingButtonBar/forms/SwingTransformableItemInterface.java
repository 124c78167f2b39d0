/*
 * Contract for items that take a matrix describing their transformed drawing.
 */
package telroRo.swingButtonBar.forms;

import android.graphics.Matrix;

public interface SwingTransformableItemInterface
{
  public void setTransformationMatrix(Matrix transform);
}
