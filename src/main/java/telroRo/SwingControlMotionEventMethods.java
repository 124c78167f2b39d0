package telroRo;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;

/**
 * Static helpers only. The private constructor prevents instances.
 */
public class SwingControlMotionEventMethods
{
    private SwingControlMotionEventMethods()
    {
    }

    /**
     * Vérifie si l'évènement tactile est intercepté par l'un des enfants de la vue.
     * Si oui, la vue parente ne doit pas traiter l'évènement mais le laisser propager vers le bas dans la hiérarchie des vues.
     *
     * <pre>
     * // Lorsque l'on est dans une méthode telle que dispatchTouchEvent par exemple :
     *
     * if (...)
     * {
     *    // S'il y une vue descendante qui a déjà consommé l'évènement, on n'appelle pas l'implémentation de la Classe de base
     *    if (!SwingControlMotionEventMethods.checkIfEventHandledByChildren(this, ev, ShellView))
     *    {
     *        return super.dispatchTouchEvent(ev);
     *    }
     * }
     * else
     * {
     *    return super.dispatchTouchEvent(ev);
     * }
     * </pre>
     *
     * @param parentView La vue parente dans laquelle on vérifie les vues enfants
     * @param parentEvent L'évènement à vérifier dans les vues enfants
     * @param mainView La page de vue globale dans laquelle on opére la vérification
     * @return true si l'évènement est intercepté par une vue enfants
     */
    public static boolean checkIfEventHandledByChildren(View parentView, MotionEvent parentEvent, SwingShellMainView mainView)
    {
        // Si la vue n'autorise pas les enfants, aucun enfant ne peut intercepter l'évènement
        if (!(parentView instanceof ViewGroup))
        {
            return false;
        }

        ViewGroup viewContainer = (ViewGroup)parentView;

        // Si l'on a aucune vue enfante dans le container, aucun enfant ne peut intercepter l'évènement
        if (viewContainer.getChildCount() <= 0)
        {
            return false;
        }

        boolean isDownHit = false;

        // Children are tested in index order, and the first one that claims the event stops the
        // search, so where children overlap the lowest index wins.
        for (int i = 0; i < viewContainer.getChildCount(); i++)
        {
            View currentChildView = viewContainer.getChildAt(i);

            if (currentChildView.getVisibility() == View.VISIBLE)
            {
                // Each child gets its own copy because offsetLocation shifts its coordinates. The
                // copy is recycled after the test, hit or not.
                MotionEvent childEvent = MotionEvent.obtain(parentEvent);
                Rect hitRect = new Rect();
                boolean isVisible = currentChildView.getGlobalVisibleRect(hitRect);

                if (isVisible && mainView != null)
                {
                    // The visible rect is shifted by the main view's window margins before it is
                    // compared with the raw screen coordinates. Without mainView no shift is made.
                    hitRect.offset(mainView.getWindowMarginLeft(), mainView.getWindowMarginTop());
                }

                // Si l'évènement tactile associé au Frame de la vue enfant
                if (isVisible && hitRect.contains((int)childEvent.getRawX(), (int)childEvent.getRawY()))
                {
                    // On retire à la vue parente les coordonnées de l'enfant afin d'avoir un point positionné relativement au coin supérieur gauche de l'enfant
                    childEvent.offsetLocation((float)(parentView.getScrollX() - currentChildView.getLeft()),
                            (float)(parentView.getScrollY() - currentChildView.getTop()));

                    View currentView = currentChildView;
                    boolean handledByCurrentView = false;

                    // Si l'enfant traite lui-même les évènements, il obtient la priorité d'interception
                    if (currentChildView instanceof SwingControlMotionEventHandlerListener)
                    {
                        SwingControlMotionEventHandlerListener motionEventHandler = (SwingControlMotionEventHandlerListener) currentChildView;

                        handledByCurrentView = motionEventHandler.onInterceptParentMotionEvent(childEvent);

                        // Si l'évènement n'est pas intercepté et s'il est indiqué qu'il n'est pas nécessaire de passer à la vérification intercepté des vues enfants
                        if (!handledByCurrentView && !motionEventHandler.onContinueMotionEventThrowChildren())
                        {
                            // On ne vérifie pas les vues descendantes de cet enfant
                            currentView = null;
                        }
                    }

                    // Vérification de l'interception de l'évènement dans les vues enfantes
                    if (!handledByCurrentView && currentView != null)
                    {
                        // Recurses with the child-relative copy, so each level adds its own
                        // offset.
                        handledByCurrentView = checkIfEventHandledByChildren(currentView, childEvent, mainView);
                    }

                    if (handledByCurrentView)
                    {
                        // L'évènement est intercepté par une vue descendante
                        isDownHit = true;
                    }
                }

                childEvent.recycle();

                if (isDownHit)
                {
                    break;
                }
            }
        }

        // false when no visible child under the touch point claims the event.
        return isDownHit;
    }
}
