package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid;

/**
 * Notifica la rimozione di una cella dal proprio parent
 */

public interface SwingUnisearchTableGridCellListener {

        /**
         * Sent when a cell leaves its parent; SwingUniSearchTableItemGrid then drops it from its
         * lists.
         */
        void onCellViewRemovedFromParent(SwingUniSearchTableGridCell view);

}
