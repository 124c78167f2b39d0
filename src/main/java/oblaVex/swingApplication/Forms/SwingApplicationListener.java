/*
 * Declares three callbacks through which an application view reports animation end, cancellation
 * and selection, each with one boolean flag.
 */
package oblaVex.swingApplication.Forms;

public interface SwingApplicationListener {
    public void applicationViewAnimationDidFinish(boolean closePhase);
    public void applicationDidCancelWithReloadDb(boolean cancelDidChangeDB);
    public void applicationDidSelect(boolean injectSelectedUUID);
    
}
