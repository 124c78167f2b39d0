/*
 * Worker for predefined questions: it sleeps two seconds, then closes the given dialog with the
 * stored predefined answer.
 */
package oblaVex.swingUtils.ui.message;

public class SwingMessageRunAsync implements Runnable {

    SwingMessageAsyncParam param;

    public SwingMessageRunAsync(Object param) {
        this.param = (SwingMessageAsyncParam) param;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
            param.getAlertDialog().closeWithButtonIndex(param.getPredefinedAnswer());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
