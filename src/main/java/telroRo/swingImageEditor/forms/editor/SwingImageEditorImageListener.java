/*
 * Callbacks for toggling the toolbox and for stack changes given as a number and a total.
 */
package telroRo.swingImageEditor.forms.editor;

public interface SwingImageEditorImageListener {

    public void toggleToolboxDisplay();
    public void stackChanged(int nb, int total);

}
