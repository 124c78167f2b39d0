package oblaVex.swingShell.forms.swingShellToolsView;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.swingShellElement.SwingShellElementInterface;

/**
 * One entry of the tools toolbox, exposed through SwingShellElementInterface. The constructor sets
 * every field except hidden, so a new item starts visible (hidden false) until setHidden is
 * called.
 */
public class SwingShellToolboxItem implements SwingShellElementInterface {

    private String scriptCode;
    private String code;
    private String imageCode;
    private String text;
    private SwingShellSubView parentView;
    private boolean persistent;
    /**
     * Only set through setHidden. The constructor leaves it false.
     */
    private boolean hidden;


    /**
     * getCode
     * @return String
     */
    public String getCode() {
        return code;
    }

    /**
     * getImageCode
     * @return String
     */
    public String getImageCode() {
        return imageCode;
    }

    /**
     * getText
     * @return String
     */
    public String getText() {
        return text;
    }

    /**
     * isPersistent
     * @return boolean
     */
    @Override
    public boolean isPersistent() {
        // This is the only member here marked as an interface override. The other accessors belong
        // to this class alone.
        return persistent;
    }

    /**
     * getScriptCode
     * @return String
     */
    public String getScriptCode() {
        return scriptCode;
    }

    /**
     * isHidden
     * @return boolean
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * getParentView
     * @return SwingShellSubView
     */
    public SwingShellSubView getParentView() {
        return parentView;
    }

    /**
     * setCode
     * @param code String
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * setImageCode
     * @param imageCode String
     */
    public void setImageCode(String imageCode) {
        this.imageCode = imageCode;
    }

    /**
     * setText
     * @param text String
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * setPersistent
     * @param persistent boolean
     */
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * setScriptCode
     * @param scriptCode String
     */
    public void setScriptCode(String scriptCode) {
        this.scriptCode = scriptCode;
    }

    /**
     * setHidden
     * @param hidden boolean
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * setParentView
     * @param parentView SwingShellSubView
     */
    public void setParentView(SwingShellSubView parentView) {
        this.parentView = parentView;
    }

    /**
     * constructor
     * @param code String
     * @param imageCode String
     * @param text String
     * @param persistent boolean
     * @param scriptCode String
     * @param parentView SwingShellSubView
     */
    public SwingShellToolboxItem(String code, String imageCode, String text, boolean persistent, String scriptCode, SwingShellSubView parentView) {
        // initializations
        this.code = code;
        this.imageCode = imageCode;
        this.text = text;
        this.persistent = persistent;
        this.scriptCode = scriptCode;
        // The parent view is stored as given. Passing null is accepted and simply stored as null.
        this.parentView = parentView;
    }
}
