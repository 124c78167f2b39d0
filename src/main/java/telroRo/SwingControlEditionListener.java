/*
 * Two callbacks marking the start and end of an edit, the end one carrying a validate flag.
 */
package telroRo;

public interface SwingControlEditionListener
{
    void editionDidStart();
    void editionDidFinish(boolean validate);
}
