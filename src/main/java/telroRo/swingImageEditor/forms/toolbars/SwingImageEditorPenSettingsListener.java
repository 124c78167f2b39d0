/*
 * Callbacks for pen settings: color button taps, picked colors and two kinds of size change.
 */
package telroRo.swingImageEditor.forms.toolbars;

public interface SwingImageEditorPenSettingsListener {

    public void colorButtonDidClick();
    public void penSizeHasChanged(float newSize);
    public void colorHasChanged(int newColor);
    public void sizeHasChanged(float newSize);
}
