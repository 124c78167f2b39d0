/*
 * Callback that receives the number confirmed with the keypad's OK key.
 */
package telroRo.swingNumericUpDown.forms;

public interface SwingNumPadListener
{
    public void numPadDidValidate(double value);
}
