package telroRo.swingFlowLayoutV4.forms;

/**
 * <h1>SwingFlowLayoutOrientationType</h1>
 *
 * <p>
 * Types of flow layout orientation.
 * </p>
 */
public enum SwingFlowLayoutOrientationType {

    /**
     * Elements are layout vertically
     */
    VERTICAL,

    /**
     * Elements are layout horizontally
     */
    HORIZONTAL
}
