package oblaVex.swingDisplayMask;

import com.elratix.swingmobileengine.SwingMobileApplication;

import swingMain.classes.SwingAppliData;

import oblaVex.swingCacheManager.SwingCacheManager;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingUtils.SwingConvert;

/**
 * SwingDisplayMask
 * <br/><b>Description :</b>
 * <br/>Manage the display mask in the controls.
 */
public class SwingDisplayMask {
    /** Name of the module use by the Debug */
    private final String TAG_MODULE = "DisplayMask";
    /** Name of the caller of all the methods use by the Debug */
    private final String TAG_CALLER = "DisplayMask";

    /** Reference to the debug component */
    private SwingDebug debug;
    /** Reference to the appli Data component */
    private SwingAppliData appliData;
    /** Reference to the cache manager */
    private SwingCacheManager cacheManager;

    /**
     * SwingDisplayMask
     *
     * @param datas the database use by the application
     * @param appliData The component to manage the Appli Data
     */
    public SwingDisplayMask (SwingDatabase datas, SwingAppliData appliData) {
        String query;

        this.appliData = appliData;
        SwingMobileApplication application = (SwingMobileApplication) appliData.getActivity ().getApplicationContext ();
        debug = SwingMobileApplication.getDebug ();
        try {
            cacheManager = new SwingCacheManager (100, 150, this.appliData.getActivity ());
            // The two schemas keep the mask in different tables; both queries return it as
            // mobileMask so results have the same shape.
            if (SwingMobileApplication.swingV4) {
                // Rows with a NULL mask are excluded, so a column without a mask produces no
                // result.
                query = "SELECT mobileMask FROM sw_sys_metaColumn WHERE mobileMask IS NOT NULL AND metacolumn_ID = %s";
            }
            else {
                query = "SELECT mobileMasqueAffichage AS mobileMask " +
                        "FROM sw_sys_dicochamp WHERE mobileMasqueAffichage IS NOT NULL AND dicochamp_ID = %s";
            }
            cacheManager.enableAutoLoadStringWithQuery (query, datas);
        }
        catch (Exception e) {
            // If the cache manager constructor failed, cacheManager stays null and every later
            // lookup falls into the catch in displayMask.
            debug.addDebug (TAG_MODULE, TAG_CALLER, TAG_CALLER, "Exception occured during initialization",
                    SwingDebug.getExceptionShortMsg (e), SwingDebugLogLevel.ERROR, this.appliData.getActivity ());
        }
    }

    /**
     * displayMask
     * <br/>Get the display mask of a column.
     *
     * @param columnId The id of the column
     * @return Display mask of the column, null if no display mask was registered or on error
     */
    public String displayMask (int columnId) {
        try {
            // The key is the column id as text. A cached value that is not a String throws here
            // and is logged below.
            return ((String) cacheManager.getObjectWithKey (SwingConvert.integerToString (columnId)));
        }
        catch (Exception e) {
            debug.addDebug (TAG_MODULE, TAG_CALLER, "displayMask", String.valueOf (columnId),
                    SwingDebug.getExceptionShortMsg (e), SwingDebugLogLevel.ERROR, appliData.getActivity ());
        }
        // Callers get null both for a missing mask and for an error; only the debug log tells them
        // apart.
        return (null);
    }

}
