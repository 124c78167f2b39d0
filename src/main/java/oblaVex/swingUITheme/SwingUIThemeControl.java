/*
 * Holds one theme control's parameters as a code-to-value map, filled from the database when the
 * object is built. Rows come with platform-specific values first, and each code keeps the first
 * value read. A later loadParameters call, as SwingUITheme makes for the default theme, therefore
 * only adds codes that are still missing. Readers get values through controlParameter, where an
 * empty string counts as absent.
 */
package oblaVex.swingUITheme;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.HashMap;
import java.util.Map;

import swingMain.classes.SwingAppliParameters;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingPlatformType;

/**
 * This Object reference the theme property.
 * Only these external function should be called:
 * -controlParameter(String)
 * -controlParameter(String, String)
 * -getDescription()
 */

public class SwingUIThemeControl
{
    /**
     * Database NULL values are stored as "", never null, so controlParameter(code) returns null
     * only for codes never loaded; getParameters hands out this live map.
     */
    private HashMap<String, String> parameters = new HashMap<String, String>();
    private SwingAppliParameters _applicationParams;



    public SwingUIThemeControl(String controlName, String formtheme_ID, SwingPlatformType platformType, SwingDatabase database,SwingAppliParameters pApplicationParams)
    {
        super();
        _applicationParams=pApplicationParams;
        this.loadParameters(controlName, formtheme_ID, platformType, database);
    }

    public String controlParameter(String paramCode)
    {
        return parameters.get(paramCode);
    }

    public String controlParameter(String pParamCode, String pDefaultParam)
    {
        String result = null;

        result = this.controlParameter(pParamCode);
        // An empty stored value falls back too: "" with default "4" returns "4", while an absent
        // code with default null stays null.
        if (result == null || result.isEmpty())
            result = pDefaultParam;

        return result;
    }
    
    public HashMap<String, String> getParameters()
    {
        return this.parameters;
    }

    public void loadParameters(String controlName, String formtheme_ID, SwingPlatformType platformType, SwingDatabase database)
    {
        String query;
        SwingDatabaseQuery qry;

        // The V4 and legacy schemas use different tables and column names, but both are aliased to
        // paramCode and paramValue for the shared reader; the platform is bound through
        // platformTypeMergedToString with the application parameters.
        if(SwingMobileApplication.swingV4) {
            query = "SELECT controlParam AS paramCode, valueParam AS paramValue FROM sw_data_confThemeControl WHERE controlName = ? AND conftheme_ID = ? AND (platform = ? OR platform IS NULL OR platform = '')ORDER BY platform DESC";
        }
        else {
            query = "SELECT paramControle AS paramCode, paramValeur AS paramValue FROM sw_data_formthemecontrole WHERE nomControle = ? AND formtheme_ID = ? AND (plateforme = ? OR plateforme IS NULL)ORDER BY plateforme DESC";
        }

        qry = database.databaseQueryFactoryWithQuery(query,
                controlName,
                formtheme_ID,
                SwingConvert.platformTypeMergedToString(platformType, this._applicationParams)
        );

        this.loadParameters(qry);
    }

    private void loadParameters(SwingDatabaseQuery qry)
    {
        String code;
        String value;

        while (qry.fetchQuery())
        {
            // Skips rows with a null code and codes already present, which is what makes the first
            // row per code win across queries and calls.
            if (qry.fieldValueAsStringByName("paramCode") != null && !parameters.containsKey(qry.fieldValueAsStringByName("paramCode")))
            {
                if (qry.fieldIsNullByName("paramValue"))
                {
                    value = "";
                }
                else
                {
                    value = qry.fieldValueAsStringByName("paramValue");
                }

                code = qry.fieldValueAsStringByName("paramCode");

                parameters.put(code, value);
            }
        }

        qry.closeQuery();
        qry.dealloc();

    }

    public String getDescription()
    {
        SwingStringEx result = new SwingStringEx(">> SwingUIThemeControl :\n");
        for (Map.Entry<String, String> entry : this.parameters.entrySet())
        {
            result.innerAppend(entry.getKey() + " = " + entry.getValue());
        }

        return result.getText().toString();
    }
}
