/*
 * Names the header actions: width changes, sort direction, automatic width, saving and resetting.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid;

public enum SwingUniSearchTableGridHeaderConfig {
    WIDTH_PLUS, WIDTH_MINUS, ORDER_ASC, ORDER_DESC, WIDTH_AUTO,
    WIDTH_AUTO_ALL, WIDTH_SAVE, WIDTH_RESET
}
