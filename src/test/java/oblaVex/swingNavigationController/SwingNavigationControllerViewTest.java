/*
 * Checks that two pushes keep the order in which they were asked for when the first one comes from
 * a background thread and must wait for the UI thread. The node helper builds a shell sub-view for
 * a given confNode id, and the fixture's table gains a Customers node with id 2.
 */
package oblaVex.swingNavigationController;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubViewInitParameters;
import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealViewAnimator.class)
public class SwingNavigationControllerViewTest {

    /**
     * formnoeud_ID selects the confNode row that the sub-view shows.
     */
    private static SwingShellSubView node(SwingShellFixture app, String formnoeud_ID) {
        SwingShellSubViewInitParameters parameters = new SwingShellSubViewInitParameters();
        parameters.setFormnoeud_ID(formnoeud_ID);
        return new SwingShellSubView(app.shell, parameters, app.appliData);
    }

    @Test
    public void aPushAskedWhileTheRootViewWaitsForTheUiThreadFollowsIt() throws Exception {
        SwingShellFixture app = SwingShellFixture.withTables(
                "INSERT INTO sw_data_confNode (confNode_ID, codeConfNode, codeAlias, label, typeMenu, backscript) VALUES (2, 'CUSTOMERS', 'CUSTOMERS', 'Customers', 0, 0)");
        SwingNavigationControllerView controller = new SwingNavigationControllerView(app.shell, false, app.appliData);
        SwingShellSubView home = node(app, "1");
        SwingShellSubView customers = node(app, "2");

        // The root view is pushed from another thread, so its push waits for the UI thread;
        // Customers is asked for meanwhile
        Thread other = new Thread(() -> controller.pushNewView(home, false));
        other.start();
        // join only waits for the background call to return; the push it handed to the UI thread
        // has not run yet when Customers is pushed.
        other.join();
        controller.pushNewView(customers, false);
        // Runs the queued UI work, including the root push that was waiting.
        app.play();

        // Home must be at the bottom of the stack, index 0, even though its push ran on the UI
        // thread after Customers was asked for.
        assertSame(home, controller.viewInStackAtIndex(0));
        assertSame(customers, controller.viewInStackAtIndex(1));
    }
}
