/*
 * Enumerates edit modes by input kind: scanner, date, keypad, picker, table, text, signature, rich
 * text.
 */
package telroRo;

public enum SwingControlEditionModeType
{
	BarcodeScanner,
	DatePicker,
	NumPad,
	PickerView,
	TableView,
	TextViewSingleLine,
	TextViewMultiLine,
	Signature,
    RichTextBox
}
