/*
 * Contract for a dialog shown through a fragment manager that reports which button index was
 * selected.
 */
package oblaVex.swingUtils.ui.message;

import androidx.fragment.app.FragmentManager;

public interface IDialog {
    void close();
    int getButtonIndexSelected();
    void setLockAndWait();
    void setCancelable(boolean cancelable);
    void show(FragmentManager fragmentManager, String txt);
}
