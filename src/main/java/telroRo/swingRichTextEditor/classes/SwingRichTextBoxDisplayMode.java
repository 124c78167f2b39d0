/*
 * Lists the three display modes a rich text box configuration can hold.
 */
package telroRo.swingRichTextEditor.classes;

public enum SwingRichTextBoxDisplayMode {
    Automatic,
    RichText,
    SimpleText
}
