package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid;

import java.util.ArrayList;

import oblaVex.swingDataTable.SwingDataColumnCollection;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataType.SwingStringEx;

// Ligne de données, elle contient des propriétés supplémentaires par rapport à la classe parent.
public class SwingUniSearchTableGridDataRow extends SwingDataRow {

    // ************************************************************************
    // PRIVATE FIELDS
    // ************************************************************************
    // La colonne qui regroupe les lignes dans cette section. (-1 = pas de regroupement)
    private int groupColumnIndex = -1;
    // Valeur du groupe.
    private String groupValue;
    // Valeur du groupe absolu.
    private String parentsGroupValue;
    // La ligne parente de cette ligne-ci.
    private SwingUniSearchTableGridDataRow parentGroupRow;
    // Indique que l'on doit utiliser l'option d'affichage de la '_GRID' pour ce groupe de ligne.
    private boolean useDisplayOptionOnGroupLine;
    // Indique que la ligne est fermée.
    private boolean folded;
    //Indique que la ligne est selectionnée
    private boolean selected;

    // ************************************************************************
    // CONSTRUCTEUR
    // ************************************************************************
    public SwingUniSearchTableGridDataRow(SwingDataRow row) {

    }

    public SwingUniSearchTableGridDataRow(SwingDataColumnCollection columns) {
        super(columns);
    }

    // ************************************************************************
    // GETTER ET SETTER
    // ************************************************************************
    public int getGroupColumnIndex() {
        return groupColumnIndex;
    }

    public void setGroupColumnIndex(int groupColumnIndex) {
        this.groupColumnIndex = groupColumnIndex;
    }

    public String getGroupValue() {
        return groupValue;
    }

    public void setGroupValue(String groupValue) {
        this.groupValue = groupValue;
    }

    public String getParentsGroupValue() {
        return parentsGroupValue;
    }

    public void setParentsGroupValue(String parentsGroupValue) {
        this.parentsGroupValue = parentsGroupValue;
    }

    public SwingUniSearchTableGridDataRow getParentGroupRow() {
        return parentGroupRow;
    }

    public void setParentGroupRow(SwingUniSearchTableGridDataRow parentGroupRow) {
        this.parentGroupRow = parentGroupRow;
    }

    public boolean isUseDisplayOptionOnGroupLine() {
        return useDisplayOptionOnGroupLine;
    }

    public void setUseDisplayOptionOnGroupLine(boolean useDisplayOptionOnGroupLine) {
        this.useDisplayOptionOnGroupLine = useDisplayOptionOnGroupLine;
    }

    public boolean isFolded() {
        return folded;
    }

    public void setFolded(boolean folded) {
        this.folded = folded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // ************************************************************************
    // AUTRES METHODES
    // ************************************************************************
    public void setParentsGroupValue() {
        ArrayList<String> valueList = new ArrayList<String>();

        // Starts at the parent, not at this row.
        SwingUniSearchTableGridDataRow lineCur = parentGroupRow;
        // Stops at the top row, whose parent is null. A cycle in the parent links would never end.
        while (lineCur != null) {
            valueList.add(lineCur.getGroupValue());
            lineCur = lineCur.getParentGroupRow();
        }

        SwingStringEx groupValueStr = new SwingStringEx();
        for (int i = 0;i < valueList.size() ;i++) {
            groupValueStr.innerAppend(valueList.get(i));
            groupValueStr.innerAppend(";");
        }

        // Overwrites any value given to setParentsGroupValue(String).
        parentsGroupValue = groupValueStr.getText().toString();
    }

}
