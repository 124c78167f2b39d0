/*
 * Callback through which the navigation bar reports back-button presses to its owner.
 */
package oblaVex.swingNavigationController;

public interface SwingNavigationBarViewListener {
  /**
   * Receives the bar itself; back-button clicks don't reach it while setOnBackAllowed(false)
   * holds.
   */
  void onBackButtonClick(SwingNavigationBarView navigationBar);
}
