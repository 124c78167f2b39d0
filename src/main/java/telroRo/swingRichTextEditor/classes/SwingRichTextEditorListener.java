/*
 * Callback the editor view calls when its insert-image toolbar button is pressed.
 */
package telroRo.swingRichTextEditor.classes;

public interface SwingRichTextEditorListener {
    public void imageInsertedDidClick();
}
