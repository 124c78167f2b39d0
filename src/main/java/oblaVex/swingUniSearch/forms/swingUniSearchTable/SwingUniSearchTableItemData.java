package oblaVex.swingUniSearch.forms.swingUniSearchTable;

import android.graphics.Bitmap;

import java.util.ArrayList;

import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid.SwingUniSearchTableGridCellData;

/**
 * La riga conteente tutti i dati necessari per la creazione di un riga della {@link SwingUniSearchTable}
 *
 *
 */
public class SwingUniSearchTableItemData {

    /**
     * riferimento per il collegamento della riga e dati del datasource
     */
    private int dataRowIndex;

    /**
     * Indice di riferimento alla colonna corrispondente al gruppo di appartenenza,
     * nel caso di -1 non considera la riga come riga di gruppo
     */
    private int groupColumnIndex;

    /**
     * Starts at 0, and nothing in this class changes it except the setter.
     */
    private int loadingImageErrorCount;

    private Bitmap themeIconImage;

    private ArrayList<String> textLines;

    /**
     * Integer rather than int, so null can mean no theme color. The same holds for
     * groupBackGroundColor.
     */
    private Integer themeColor;
    private String badgeText;
    private String imageSourceString;

    // Gestisce i colori dinamici di ciascuna cella deve essere riempito sulla base del numero delle colonne
    private ArrayList<String> dynamicTextColors;
    private ArrayList<String> dynamicSelectedTextColors;

    // Utilizzato per disegnare delle celle personalizzate
    private ArrayList<SwingUniSearchTableGridCellData> cellsData;

    // Valore riguardo al colore di gruppo
    private Integer groupBackGroundColor;


    /**
     * Inizializza la classe
     *
     * @param dataRowIndex index corrispondente alla riga dati
     */
    public SwingUniSearchTableItemData(int dataRowIndex) {
        // All lists start empty and non-null, but the setters accept any list, including null.
        // Getters return the stored reference, not a copy.
        loadingImageErrorCount = 0;
        dynamicTextColors = new ArrayList<String>();
        dynamicSelectedTextColors = new ArrayList<String>();
        cellsData = new ArrayList<SwingUniSearchTableGridCellData>();
        textLines = new ArrayList<String>();
        this.dataRowIndex = dataRowIndex;
        // -1 means this is not a group row, so a new row counts as ordinary until a column index
        // is set.
        groupColumnIndex = -1;
    }

    public int getDataRowIndex() {
        return dataRowIndex;
    }

    public void setDataRowIndex(int dataRowIndex) {
        this.dataRowIndex = dataRowIndex;
    }

    public ArrayList<String> getTextLines() {
        return textLines;
    }

    public void setTextLines(ArrayList<String> textLines) {
        this.textLines = textLines;
    }

    public ArrayList<String> getDynamicTextColors() {
        return dynamicTextColors;
    }

    public void setDynamicTextColors(ArrayList<String> dynamicTextColors) {
        this.dynamicTextColors = dynamicTextColors;
    }

    public ArrayList<String> getDynamicSelectedTextColors() {
        return dynamicSelectedTextColors;
    }

    public void setDynamicSelectedTextColors(ArrayList<String> dynamicSelectedTextColors) {
        this.dynamicSelectedTextColors = dynamicSelectedTextColors;
    }

    public Bitmap getThemeIconImage() {
        return themeIconImage;
    }

    public void setThemeIconImage(Bitmap themeIconImage) {
        this.themeIconImage = themeIconImage;
    }

    public Integer getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(Integer themeColor) {
        this.themeColor = themeColor;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }

    public String getImageSourceString() {
        return imageSourceString;
    }

    public void setImageSourceString(String imageSourceString) {
        this.imageSourceString = imageSourceString;
    }

    public int getLoadingImageErrorCount() {
        return loadingImageErrorCount;
    }

    public void setLoadingImageErrorCount(int loadingImageErrorCount) {
        this.loadingImageErrorCount = loadingImageErrorCount;
    }

    /**
     * There is no setter; cells are added with addCellData or through this live list.
     */
    public ArrayList<SwingUniSearchTableGridCellData> getCellsData() {
        return cellsData;
    }

    public int getGroupColumnIndex() {
        return groupColumnIndex;
    }

    public void setGroupColumnIndex(int groupColumnIndex) {
        this.groupColumnIndex = groupColumnIndex;
    }

    public Integer getGroupBackGroundColor() {
        return groupBackGroundColor;
    }

    public void setGroupBackGroundColor(Integer groupBackGroundColor) {
        this.groupBackGroundColor = groupBackGroundColor;
    }

    /**
     * Aggiunge una cella personalizzata alla riga dati
     *
     * @param cellData i dati della cella da aggiungere
     */
    public void addCellData(SwingUniSearchTableGridCellData cellData) {
        cellsData.add(cellData);
    }
}
