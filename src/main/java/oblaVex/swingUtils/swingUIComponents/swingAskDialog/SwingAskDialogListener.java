/*
 * Callbacks for the ask popup's three outcomes; the yes and no ones receive the clicked button.
 */
package oblaVex.swingUtils.swingUIComponents.swingAskDialog;

import telroRo.swingButtonAutoBg.SwingButtonAutoBg;

public interface SwingAskDialogListener {
    void onYesButtonClick(SwingButtonAutoBg autoBg);
    void onNoButtonClick(SwingButtonAutoBg autoBg);
    void onCancel();
}
