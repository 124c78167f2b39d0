/*
 * Enumerates the control kinds the program distinguishes; Unknown is declared first, so its
 * ordinal is 0.
 */
package telroRo;

public enum SwingInputControlType
{
    Unknown,
    Button,
    Calendar,
    BarcodeScanner,
    ButtonBar,
    Chart,
    CheckBox,
    CheckBoxGroup,
    ComboBox,
    DateTimePicker,
    DynamicFields,
    FlowLayout,
    Gauge,
    ImageEditor,
    ImageSelect,
    ImageSelectMulti,
    Label,
    Layers,
    Maps,
    MultiSelect,
    Notification,
    NumericUpDown,
    PeerNetwork,
    PictureBox,
    RadioButton,
    RadioButtonList,
    RichTextBox,
    Separator,
    ShellNode,
    Signature,
    TextBox,
    TextBoxMultiline,
    Timer,
    Tree,
    UniSearch,
    VideoPlayer,
    WebBrowser
}
