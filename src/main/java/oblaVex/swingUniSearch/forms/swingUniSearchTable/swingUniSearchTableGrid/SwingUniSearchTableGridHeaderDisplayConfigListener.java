/*
 * Callbacks for the header popup's buttons. The boolean save and reset handlers decide whether the
 * popup closes, and isUserPreferenceExists chooses which of the two buttons is visible.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid;

import telroRo.swingButtonAutoBg.SwingButtonAutoBg;

public interface SwingUniSearchTableGridHeaderDisplayConfigListener {

	void onMinusButtonClick(final SwingButtonAutoBg button);
	void onPlusButtonClick(final SwingButtonAutoBg button);
	void onAutoButtonClick(final SwingButtonAutoBg button);
	void onAutoAllButtonClick(final SwingButtonAutoBg button);
	boolean onSaveButtonClick(final SwingButtonAutoBg button);
	boolean onSavedButtonClick(final SwingButtonAutoBg button);
	boolean isUserPreferenceExists();
	void onOrderAscButtonClick(final SwingButtonAutoBg button);
	void onOrderDescButtonClick(final SwingButtonAutoBg button);
}
