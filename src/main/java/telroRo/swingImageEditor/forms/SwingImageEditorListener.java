/*
 * Callback that an editor view uses to tell its owning control that editing has finished.
 */
package telroRo.swingImageEditor.forms;

public interface SwingImageEditorListener {

	void editingDone();
}
