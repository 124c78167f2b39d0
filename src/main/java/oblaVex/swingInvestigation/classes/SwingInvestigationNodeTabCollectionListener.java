package oblaVex.swingInvestigation.classes;

import oblaVex.swingInvestigation.forms.SwingInvestigationNodeTabItemView;

/**
 * Provides a mechanism to hook into an implementing class's scroll events for the `SwingInvestigationNodeTabCollectionView` class built into SwingMobile.
 */
public interface SwingInvestigationNodeTabCollectionListener {

    /**
     * Called when the visibility of a tab title changes.
     *
     * @param titleView The tab title that changed visibility.
     */
    void tabScrollViewVisibilityDidChange(SwingInvestigationNodeTabItemView titleView);

    /**
     * Called prior to the automatic scrolling of the tab scroll view.
     */
    void tabScrollViewAutomaticScrollingWillBegin();

    /**
     * Called after the automatic scrolling of the tab scroll view.
     */
    void tabScrollViewAutomaticScrollingDidEnd();
}
