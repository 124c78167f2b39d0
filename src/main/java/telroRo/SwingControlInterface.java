package telroRo;

/**
 * SwingControlProperties setters call updateImage, updateValue, updateFrame and updateDisplay on
 * every change.
 */
public interface SwingControlInterface
{
    void updateDisplay();
    void updateImage();
    void updateValue(); // Notifie l'interface que la valeur de la propriété a changée
    void updateFrame();  // Notifie l'interface que le Frame de la propriété a changé
    void viewActivation(boolean active); // Notifie la vue que sa vue parente a été affichée ou cachée
    void release();
    void beginEdition();
    void endEdition();
    SwingControlProperties getControlProperties();
    SwingEventManager getValueChangedEventManager();
}
