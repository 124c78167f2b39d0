package oblaVex.swingShell.swingFunctionParam;

import android.util.Log;

import java.util.Hashtable;
import java.util.Iterator;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUtils.SwingConvert;

/**
 * Named parameters of a function, keyed by code. Hashtable rejects null, so a null code throws in
 * both addParam and lookups. Adding a code that already exists replaces the old entry.
 */
public class SwingFunctionParam {
    // declarations
    private Hashtable<String, SwingFunctionParamItem> paramDict;
    private SwingTranslator translator;

    /**
     * constructor
     * @param translator SwingTranslator
     */
    public SwingFunctionParam(SwingTranslator translator) {
        this.translator = translator;
        // Each instance owns its own map, which starts empty.
        this.paramDict = new Hashtable<String, SwingFunctionParamItem>();
    }

    // PUBLIC METHODS

    /**
     * addParam
     * @param code String
     * @param value String
     */
    public void addParam(String code, String value) {
        // initializations
        SwingFunctionParamItem param = new SwingFunctionParamItem(code, value);
        // puts the param object into the dictionnary
        this.paramDict.put(code, param);
    }

    /**
     * getParam
     * @param code String
     * @return String
     */
    public String getParam(String code) {
        // A missing code yields an empty string.
        return this.getParam(code, "");
    }

    /**
     * getParam
     * @param code String
     * @param defaultValue String
     * @return String
     */
    public String getParam(String code, String defaultValue) {
        // initializations
        String result = defaultValue;
        SwingFunctionParamItem param = this.paramDict.get(code);
        if (param != null) {
            // Only stored values go through the translator. The default value is returned exactly
            // as passed.
            result = this.translator.getTranslatedString(param.getParamValue());
        }
        return result;
    }

    /**
     * getNonTanslatedParam
     * @param code String
     * @return String
     */
    public String getNonTanslatedParam(String code) {
        return this.getNonTanslatedParam(code, "");
    }

    /**
     * getNonTanslatedParam
     * @param code String
     * @param defaultValue String
     * @return String
     */
    public String getNonTanslatedParam(String code, String defaultValue) {
        // initializations
        String result = defaultValue;
        SwingFunctionParamItem param = this.paramDict.get(code);
        if (param != null) {
            // Returns the raw stored value, without translation.
            result = param.getParamValue();
        }
        return result;
    }

    /**
     * getParamAsInt
     * @param code String
     * @param defaultValue int
     * @return int
     */
    public int getParamAsInt(String code, int defaultValue) {
        // The default is turned into a string and parsed back, because it travels through
        // getParam. A stored value is translated before it is parsed.
        return SwingConvert.stringToInteger(this.getParam(code, SwingConvert.integerToString(defaultValue)));
    }

    /**
     * getParamAsDouble
     * @param code String
     * @param defaultValue double
     * @return double
     */
    public double getParamAsDouble(String code, double defaultValue) {
        return SwingConvert.stringToDouble(this.getParam(code, SwingConvert.doubleToString(defaultValue)));
    }

    /**
     * getParamAsBool
     * @param code String
     * @param defaultValue boolean
     * @return boolean
     */
    public boolean getParamAsBool(String code, boolean defaultValue) {
        return SwingConvert.stringToBoolean(this.getParam(code, SwingConvert.booleanToString(defaultValue)));
    }

    /**
     * count
     * @return int
     */
    public int count() {
        return this.paramDict.size();
    }

    /**
     * setParamInDataRow
     * @param row SwingDataRow
     */
    public void setParamInDataRow(SwingDataRow row) {
        // manage these parameters if needed
        SwingFunctionParamItem paramItem;
        // Hashtable iteration order is unspecified, so the order in which columns get filled is
        // too.
        Iterator<String> keysIterator = this.paramDict.keySet().iterator();
        String key;
        String columnName;
        while (keysIterator.hasNext()) {
            key = keysIterator.next();
            paramItem = this.paramDict.get(key);
            // Case-insensitive prefix check. For example, "DataRow.Name" and "datarow.name" both
            // match.
            if (paramItem.getParamCode().toLowerCase().startsWith("datarow.")) {
                // this param must be set into the current datarow, if needed
                columnName = paramItem.getParamCode().substring(8);
                try {
                    if (row.getDataColumns().columnNameIsValid(columnName)) {
                        // Fills only null fields. Values already in the row are kept.
                        if (row.fieldIsNullByName(columnName)) {
                            // set the value for the specified column
                            row.setFieldValueByName(columnName, (Object) this.getParam(paramItem.getParamCode()));
                        }
                    } else {
                        Log.w("SwingMobile", "[SwingInvestigationView]{saveFormData()} column name is not found :'" + columnName + "' in GOTO_FUNCTION param with datarow." + columnName);
                    }
                } catch (Exception e) {
                    // A failure on one parameter is logged and the loop moves on to the rest.
                    Log.e("SwingMobile", "[SwingFunctionParam]{setParamInDataRow}", e);
                }
            }
        }
    }

    @Override
    public String toString() {
        // initializations
        StringBuilder result = new StringBuilder(">> SwingFunctionParam :\n");
        String key;
        SwingFunctionParamItem item;
        for (Iterator<String> keysIterator = this.paramDict.keySet().iterator(); keysIterator.hasNext();) {
            key = keysIterator.next();
            item = this.paramDict.get(key);
            // Lists raw stored values, not translated ones.
            result.append(String.format("%s = %s\n", key, item.getParamValue()));
        }
        // return the result
        return result.toString();
    }
}
