/*
 * Receives the tool chosen in either toolbox view.
 */
package telroRo.swingImageEditor.forms.toolbars;

public interface SwingImageEditorToolboxListener {
    void toolsHasChanged(SwingImageEditorToolboxView.SwingImageEditorToolboxToolType selectedTool);
}
