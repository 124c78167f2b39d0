/*
 * Holds the model version and formscript_ID_TabChange read from an XML string. The constructor
 * hands itself to SwingStudioPlayerModelXmlParser, whose handler writes the values back through
 * the public setters while parsing.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerModel;

import android.util.Log;

public class SwingStudioPlayerModelConfig {

    // *************************************
    // Costanti
    // *************************************
    private final String MODULE_NAME = "SwingStudioPlayerModelConfig";


    // *************************************
    // Properties
    // *************************************
    private int modelVersion;

    // Section: Config
    private String formscript_ID_TabChange;


    // *************************************
    // CONSTRUCTOR
    // *************************************
    public SwingStudioPlayerModelConfig(String xmlData) {
        // Se ho i Dati, li leggo
        if ((null != xmlData) && (xmlData.length() > 0)) {
            // Reached only for non-null, non-empty input; otherwise modelVersion stays 0 and
            // formscript_ID_TabChange stays null.
            SwingStudioPlayerModelXmlParser parser;
            // Leggo la Configurazione
            parser = new SwingStudioPlayerModelXmlParser(xmlData, this);
            // A false result, from a parser that could not be created or a parse that threw, is
            // only logged. Values set before the failure stay, and the rest keep their defaults.
            if (!parser.parseXmlData()) {
                Log.e(MODULE_NAME, "Error loading configuration");
            }         
        }
    }


    // *************************************
    // PROPERTY GETTERS
    // *************************************
    public int getModelVersion() {
        return modelVersion;
    }

    public String getFormscript_ID_TabChange() {
        return formscript_ID_TabChange;
    }


    // *************************************
    // PROPERTY SETTERS
    // *************************************
    public void setModelVersion(int value) {
        this.modelVersion = value;
    }

    public void setFormscript_ID_TabChange(String value) {
        this.formscript_ID_TabChange = value;
    }
}
