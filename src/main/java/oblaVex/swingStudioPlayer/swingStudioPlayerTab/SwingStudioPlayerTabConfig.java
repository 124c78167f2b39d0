package oblaVex.swingStudioPlayer.swingStudioPlayerTab;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingUtils.SwingConvert;

/**
 * Holds the tab configuration, either parsed from the tab XML data or read from the tab data row.
 */
public class SwingStudioPlayerTabConfig {

    private String activationString;
    /**
     * Without a successful read or parse, these stay at 0, 0 and false, and activationString stays
     * null.
     */
    private int width, height;
    private boolean autoscroll;
    
    /**
     * Constructor, need to pass in the tab configuration XML data and a Context.
     *
     * @param xmlData = String of the XML data to parse.
     * @param c = Context of the current activity.
     */
    public SwingStudioPlayerTabConfig(String xmlData, Context c) {
        if ( xmlData != null && xmlData.length() > 0 ) {
            SwingStudioPlayerTabXmlParser parser = new SwingStudioPlayerTabXmlParser(xmlData, c);
            // On a failed parse, the error is only logged, and whatever the parser had set is
            // kept.
            if ( !parser.parse( this )) {
                Log.e( "SwingStudioPlayerTabConfig", "Error loading configuration" );
            }
        }
    }

    public SwingStudioPlayerTabConfig ( SwingDataRow row, Activity activity ) {
        // The first field that throws stops the remaining reads. For example, a failing width read
        // leaves height at 0 and activationString null.
        try {
            autoscroll = row.fieldValueAsBooleanByName("autoScroll");
            // Width and height are converted with dpValueOf before being stored.
            width = SwingConvert.dpValueOf(row.fieldValueAsIntegerByName("width"), activity);
            height = SwingConvert.dpValueOf(row.fieldValueAsIntegerByName("height"), activity);
            activationString = row.fieldValueAsStringByName("activationString");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the activation string used to decide whether this tab is shown.
     */
    public String getActivationString() {
        return activationString;
    }

    public void setActivationString(String activationString) {
        this.activationString = activationString;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isAutoscroll() {
        return autoscroll;
    }

    public void setAutoscroll(boolean autoscroll) {
        this.autoscroll = autoscroll;
    }
}
