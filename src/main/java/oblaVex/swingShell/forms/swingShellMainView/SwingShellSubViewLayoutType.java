package oblaVex.swingShell.forms.swingShellMainView;

/**
 * Type de layout utilise pour afficher une vue
 */
public enum SwingShellSubViewLayoutType {
    /**
     * Unknown is the default in SwingShellSubViewInitParameters until a layout type is set.
     */
    Unknown,
    Node,
    Search,
    StudioPlayer,
    StaticFunction,
    NodeAndSearch,
    NodeAndStudioPlayer
}
