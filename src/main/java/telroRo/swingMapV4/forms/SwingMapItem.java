package telroRo.swingMapV4.forms;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import telroRo.swingMapV4.classes.SwingMapSerie;

/**
 * One point of the map, handled by the cluster manager. A POI comes from one row of its serie
 * (dataRowIndex, tag = primary key value); route start and end items have a route name and no
 * serie.
 */
public class SwingMapItem implements ClusterItem {
    private LatLng coordinate;
    private String title;
    private String subtitle;
    private String category; // "POI", "route_start", "route_end"
    private String routeName;
    private String pinLabel; // texte ajouté au marqueur, null si aucun
    private String codeIcon;
    private String codeIconDynamyc;
    private String tag; // valeur de la clef primaire de la ligne
    private SwingMapSerie serie;
    private int dataRowIndex = -1;

    public SwingMapItem() {
    }

    // -------------------------------------------------------------------------------------------------
    // ClusterItem
    // -------------------------------------------------------------------------------------------------

    @Override
    public LatLng getPosition() {
        return coordinate;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The snippet of the marker is the subtitle.
     */
    @Override
    public String getSnippet() {
        return subtitle;
    }

    // -------------------------------------------------------------------------------------------------
    // PROPERTIES
    // -------------------------------------------------------------------------------------------------

    public void setCoordinate(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * Latitude in [-90, 90] and longitude in [-180, 180]. Rows without coordinates arrive as 0,0,
     * so 0,0 is rejected too.
     */
    public boolean coordinateIsValid() {
        if (coordinate == null) {
            return false;
        }
        if (coordinate.latitude == 0 && coordinate.longitude == 0) {
            return false;
        }
        return coordinate.latitude >= -90 && coordinate.latitude <= 90 && coordinate.longitude >= -180 && coordinate.longitude <= 180;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getPinLabel() {
        return pinLabel;
    }

    public void setPinLabel(String pinLabel) {
        this.pinLabel = pinLabel;
    }

    public String getCodeIcon() {
        return codeIcon;
    }

    public void setCodeIcon(String codeIcon) {
        this.codeIcon = codeIcon;
    }

    public String getCodeIconDynamyc() {
        return codeIconDynamyc;
    }

    public void setCodeIconDynamyc(String codeIconDynamyc) {
        this.codeIconDynamyc = codeIconDynamyc;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public SwingMapSerie getSerie() {
        return serie;
    }

    public void setSerie(SwingMapSerie serie) {
        this.serie = serie;
    }

    public int getDataRowIndex() {
        return dataRowIndex;
    }

    public void setDataRowIndex(int dataRowIndex) {
        this.dataRowIndex = dataRowIndex;
    }

    @Override
    public String toString() {
        return ">> SwingMapItem : category = " + category + ", tag = " + tag + ", position = " + coordinate + ", title = " + title + ", subtitle = " + subtitle;
    }
}
