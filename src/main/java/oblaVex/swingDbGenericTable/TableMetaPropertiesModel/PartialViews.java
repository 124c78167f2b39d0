/*
 * Describes one partial view of a table: its code, label, description and source text, a priority,
 * the activations (field name and value list pairs), and the fields it contains. The class only
 * stores these values. Object fields stay null until set, and nothing here sorts by priority or
 * evaluates the activations.
 */
package oblaVex.swingDbGenericTable.TableMetaPropertiesModel;

public class PartialViews {
    private String Source;
    private java.util.List<Activations> Activations;
    /**
     * A primitive int, so it reads as 0 when never set, while every other field here reads as
     * null.
     */
    private int Priority;
    private String Description;
    private String Label;
    private String Code;
    private java.util.List<Fields> Fields;

    public String getSource() {
        return Source;
    }

    public void setSource(String Source) {
        this.Source = Source;
    }

    public java.util.List<Activations> getActivations() {
        return Activations;
    }

    public void setActivations(java.util.List<Activations> Activations) {
        this.Activations = Activations;
    }

    public int getPriority() {
        return Priority;
    }

    public void setPriority(int Priority) {
        this.Priority = Priority;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getLabel() {
        return Label;
    }

    public void setLabel(String Label) {
        this.Label = Label;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public java.util.List<Fields> getFields() {
        return Fields;
    }

    public void setFields(java.util.List<Fields> Fields) {
        this.Fields = Fields;
    }

    @Override
    public String toString() {
        // The nested lists print through the list toString, so activations and fields appear as
        // bracketed, comma-separated ClassPojo entries, or as null when unset.
        return "ClassPojo [Source = " + Source + ", Activations = " + Activations + ", Priority = " + Priority + ", Description = " + Description + ", Label = " + Label + ", Code = " + Code + ", Fields = " + Fields + "]";
    }
}
