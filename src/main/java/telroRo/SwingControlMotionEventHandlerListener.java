package telroRo;

import android.view.MotionEvent;

/**
 * Lets a child view claim or skip touch handling during checkIfEventHandledByChildren.
 */
public interface SwingControlMotionEventHandlerListener
{
    boolean onInterceptParentMotionEvent(MotionEvent e); // Return true pour stopper la propagation de l'évènement aux vues enfants
    boolean onContinueMotionEventThrowChildren(); // Return true pour passer à l'appel de onInterceptParentMotionEvent de la vue enfant
}
