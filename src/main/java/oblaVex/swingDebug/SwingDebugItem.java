/*
 * Mutable holder for one debug line, with a getter and setter for each of its six text fields. No
 * field is checked or defaulted.
 */
package oblaVex.swingDebug;

/**
 * Une ligne de debug gardée en mémoire pour l'affichage (SwingDebugView).
 * logLevel vaut "INFO", "WARN" ou "ERROR".
 */
public class SwingDebugItem {
    /**
     * Kept as free text. The setter accepts any string, so the expected levels depend on the
     * callers.
     */
    private String logLevel;
    private String module;
    private String caller;
    private String function;
    private String message;
    private String description;

    /**
     * Leaves all six fields null; callers fill them one by one through the setters.
     */
    public SwingDebugItem() {
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
