/*
 * Plain record for one version entry: ids, version number, enabled flag, channel and notes.
 */
package oblaVex.swingOverloads;

public class SwingOverloadVersionBaseModel {
    public Integer overloadVersion_ID;
    public int overload_ID;
    public int version;

    public boolean enabled;

    public String channel;
    public String releaseNotes;
}
