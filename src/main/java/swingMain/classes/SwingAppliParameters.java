/*
 * Thin wrapper over a SwingResourceConfig named by a config-file code, exposing keyed string
 * parameters. setParamWithCode changes the data in memory, and updateFile writes it out. The
 * one-argument getter passes an empty string as the value argument of getDataByKey.
 */
package swingMain.classes;

import oblaVex.swingRessource.SwingResourceConfig;

public class SwingAppliParameters {

    private SwingResourceConfig applicationParams;

    public SwingAppliParameters(String codeConfigFile) {
        applicationParams = new SwingResourceConfig(codeConfigFile);
    }

    public String getParamWithCode(String key) {
        return getParamWithCode(key, "");
    }

    public String getParamWithCode(String key, String value) {
        return applicationParams.getDataByKey(key, value);
    }

    public void refresh() {
        applicationParams.refreshResourceData();
    }

    public void setParamWithCode(String key, String value) {
        applicationParams.setDataForKey(key, value);
    }

    public void updateFile() {
        applicationParams.updateFile();
    }

    public int getCount() {
        return applicationParams.getSize();
    }

}
