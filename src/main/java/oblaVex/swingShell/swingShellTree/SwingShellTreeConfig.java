/*
 * Holds the shell tree settings read from an XML string. The constructor passes the string to
 * SwingShellTreeXmlParser, which fills the fields through the setters while it parses. The string
 * getters return an empty string rather than null when the XML did not supply the attribute.
 */
package oblaVex.swingShell.swingShellTree;

import android.util.Log;

/**
 * Encapsulates configuration data of the swingShell
 */
public class SwingShellTreeConfig {
    private int modelVersion = 0;
    private String rootFormfonction_ID;
    private String forcedOrientation;
    private boolean hideNavigationBar;

    /**
     * A null or empty string skips parsing, which leaves modelVersion at 0, no root id or
     * orientation, and hideNavigationBar false. A parse failure is only logged, and any fields set
     * before the error keep their values.
     */
    public SwingShellTreeConfig(String xmlCfgData) {
        if (xmlCfgData != null && xmlCfgData.length() > 0) {
            SwingShellTreeXmlParser xmlParser = new SwingShellTreeXmlParser(xmlCfgData);
            if (!xmlParser.parse(this)) {
                Log.e("SwingMobile", "[SwingShellTreeConfig]{@constructor} Error loading configuration");
            }
        }
    }

    public boolean hideNavigationBar() {
        return hideNavigationBar;
    }

    public int getModelVersion() {
        return modelVersion;
    }

    public String getRootFormfonction_ID() {
        return rootFormfonction_ID != null ? rootFormfonction_ID : "";
    }

    public String getForcedOrientation() {
        return forcedOrientation != null ? forcedOrientation : "";
    }

    public void setHideNavigationBar(boolean status) {
        hideNavigationBar = status;
    }

    public void setModelVersion(int version) {
        modelVersion = version;
    }

    public void setRootFormfonction_ID(String rootFormfonction_ID) {
        this.rootFormfonction_ID = rootFormfonction_ID;
    }

    public void setForcedOrientation(String forcedOrientation) {
        this.forcedOrientation = forcedOrientation;
    }
}
