package telroRo.swingMapV4.classes;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import telroRo.swingMapV4.forms.SwingMapItem;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingTranslator.SwingTranslator;

/**
 * A map layer read from XML. Its query rows become markers, and fillTable must run before
 * createMapItems, which reads the table it loads.
 */
public class SwingMapSerie {
    // Lecture en Xml
    private String codeSerie; // code de la série
    private String query; // Query à exécuter pour charger la série
    private String codeDynamicImage; // Code image, qui peut elle-même être paramètré par un ou plusieurs values to translate
    private boolean showSerieOnLoad; // La série est visible dès son chargement
    private boolean disableClustering; // Les marqueurs sont affichés même si zoom-out trop important
    private String fieldPrimaryKey; // Nom du champ en base servant de clef (unique)
    private String fieldLatitude; // Nom du champ de la Latitude, dans la table de la query
    private String fieldLongitude; // Nom du champ de la Longitude, dans la table de la query
    private String title; // Titre du marqueur (fenêtre infoBulle) qui peut être paramètré de values to translate
    private String subtitle; // Sous-titer du marqueur (fenêtre infoBulle) qui peut être paramètré de values to translate
    private String pinLabel; // Texte associé au marqueur (complètera l'image) qui peut être paramètré de values to translate
    private String codeIcon; // Icône ajouté au centre du marqueur
    private ArrayList<SwingMapSerieTheme> serieThemes = new ArrayList<>();
    
    // Organisation du chargement
    private SwingDataTable dataTable;
    private ArrayList<SwingMapItem> mapItems = new ArrayList<SwingMapItem>(); // points géographiques à créer depuis la table

    // Utiliser la query de la série pour la faire gérer par une fonction SQL pour vue et les calculs géométriques
    private boolean useFunction;
    private String codeConfFunction;

    // La série doit contenir une query qui renvoit une 'dataTable'
    public void fillTable(SwingAppliData appliData) {
        // The query is translated first so its placeholders are replaced before it reaches the
        // database.
        String queryString = appliData.getTranslator().getTranslatedString(this.query);
        SwingDatabaseQuery dbq = null;
        try {
            dbq = appliData.getDatabase().databaseQueryFactoryWithQuery(queryString);
            this.dataTable = dbq.executeAdapterQuery();
            // Gestion de toutes les chaines du tableau comme traductibles :
            this.dataTable.translateLngPrefix();
        } catch (Exception e) {
            // Failures are only logged and no exception leaves this method, so callers cannot tell
            // a failed load from a successful one.
            Log.e("SwingMobile", "[SwingMapSerie]{fillTable} Serie query error : " + codeSerie);
        } finally {
            // dbq is still null if the factory itself threw. Otherwise the query is closed whether
            // or not execution succeeded.
            if (dbq != null)
                dbq.closeQuery();
        }
    }

    // mono-couche mono-série,
    public ArrayList<SwingMapItem> createMapItems(SwingTranslator tr) {
        // If dataTable is null (fillTable never ran, or failed before assigning it), the exception
        // is caught below and the list already cleared is returned empty.
        try {
            //Ajout des marqueurs à la carte
            this.mapItems.clear();
            for (int i = 0; i < getDataTable().rows.size(); i++) {
                SwingDataRow tableRow = getDataTable().rows.get(i);
                SwingMapItem mapItem = new SwingMapItem();
                // A missing or unreadable latitude or longitude falls back to 0.0. Such a row
                // becomes (0, 0) and is kept only if coordinateIsValid accepts it.
                mapItem.setCoordinate(new LatLng(tableRow.fieldValueAsDoubleByName(getFieldLatitude(), 0.0), tableRow.fieldValueAsDoubleByName(getFieldLongitude(), 0.0)));
                if (mapItem.coordinateIsValid()) {
                    // Without a configured pin label the marker gets null. Otherwise the label is
                    // translated with this row's values.
                    mapItem.setPinLabel(getPinLabel() != null ? tr.getTranslatedString(getPinLabel(), tableRow) : null);
                    mapItem.setCategory("POI"); // todo : serie.getCategory()
                    // The index is taken before filtering, so it still points at the source row of
                    // dataTable when earlier rows were skipped. For example, if only rows 0 and 2
                    // are valid, the items carry indices 0 and 2.
                    mapItem.setDataRowIndex(i);
                    mapItem.setCodeIcon(this.codeIcon);
                    mapItem.setCodeIconDynamyc(tr.getTranslatedString(this.codeDynamicImage, tableRow));
                    // The tag holds the row's primary key value, which links the marker back to
                    // its record.
                    mapItem.setTag(tableRow.fieldValueAsStringByName(getFieldPrimaryKey()));
                    mapItem.setSerie(this);
                    this.mapItems.add(mapItem);
                }
            }
        } catch (Exception ex) {
            Log.e("SwingMobile", "[SwingMaps]{loadAndShowSerie}" + ex.getMessage());
            ex.printStackTrace();
        }
        // This is the same list instance held by the series. Callers share it, and the next
        // createMapItems call clears it.
        return this.mapItems;
    }

    public String getCodeDynamicImage() {
        return codeDynamicImage;
    }

    public String getCodeSerie() {
        return codeSerie;
    }

    public String getQuery() {
        return query;
    }

    public SwingDataTable getDataTable() {
        return dataTable;
    }

    public boolean isShowSerieOnLoad() {
        return showSerieOnLoad;
    }

    public boolean isDisableClustering() {
        return disableClustering;
    }

    public String getFieldPrimaryKey() {
        return fieldPrimaryKey;
    }

    public String getFieldLatitude() {
        return fieldLatitude;
    }

    public String getFieldLongitude() {
        return fieldLongitude;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPinLabel() {
        return pinLabel;
    }

    public String getCodeIcon() {
        return codeIcon;
    }

    public void addSerieTheme(SwingMapSerieTheme serieTheme) {
        this.serieThemes.add(serieTheme);
    }

    public ArrayList<SwingMapSerieTheme> getSerieThemes() {
        return serieThemes;
    }

    public ArrayList<SwingMapItem> getMapItems() {
        return mapItems;
    }

    public void setCodeDynamicImage(String codeDynamicImage) {
        this.codeDynamicImage = codeDynamicImage;
    }

    public void setCodeSerie(String codeSerie) {
        this.codeSerie = codeSerie;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setDataTable(SwingDataTable dataTable) {
        this.dataTable = dataTable;
    }

    public void setShowSerieOnLoad(boolean showSerieOnLoad) {
        this.showSerieOnLoad = showSerieOnLoad;
    }

    public void setDisableClustering(boolean disableClustering) {
        this.disableClustering = disableClustering;
    }

    public void setFieldPrimaryKey(String fieldPrimaryKey) {
        this.fieldPrimaryKey = fieldPrimaryKey;
    }

    public void setFieldLatitude(String fieldLatitude) {
        this.fieldLatitude = fieldLatitude;
    }

    public void setFieldLongitude(String fieldLongitude) {
        this.fieldLongitude = fieldLongitude;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPinLabel(String pinLabel) {
        this.pinLabel = pinLabel;
    }

    public void setCodeIcon(String codeIcon) {
        this.codeIcon = codeIcon;
    }

    public boolean getUseFunction() {
        return useFunction;
    }

    public void setUseFunction(boolean useFunction) {
        this.useFunction = useFunction;
    }

    public String getCodeConfFunction() {
        return codeConfFunction;
    }

    public void setCodeConfFunction(String codeConfFunction) {
        this.codeConfFunction = codeConfFunction;
    }
}
