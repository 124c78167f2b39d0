/*
 * Receives undo and redo clicks from either undo view.
 */
package telroRo.swingImageEditor.forms.toolbars;

public interface SwingImageEditorUndoRedoListener {
    void undoClicked();
    void redoClicked();
}
