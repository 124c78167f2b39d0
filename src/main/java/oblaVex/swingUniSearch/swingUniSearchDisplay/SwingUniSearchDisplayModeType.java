package oblaVex.swingUniSearch.swingUniSearchDisplay;

/**
 * Defines the display mode.
 */
public enum SwingUniSearchDisplayModeType
{
    /**
     * The initial value.
     */
    UNKNOWN, 
    
    /**
     * List display mode.
     */
    LIST, 

    /**
     * Grid display mode
     */
    GRID, 

    /**
     * Thumbnails display mode
     */
    THUMBNAILS,

    /**
     * Button bar display mode
     */
    BUTTONBAR,

    /**
     * Studio player display mode
     */
    STUDIOPLAYER;
}
