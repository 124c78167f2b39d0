package telroRo.swingMultiSelectView.classes;

/**
 * Classe per la gestione di un entità all'interno di un oggetto MultiSelectView
 */
public class SwingMultiSelectViewEntity
{

    // riferimento alla tabella associata
    public String tableName = null;

    // campo sorgente da abbinare ad un oggetto MultiSelectView
    public String sourceField = null;

    // campo di destinazione
    public String destinationField = null;


    // COSTRUTTORE
    //////////////

    public SwingMultiSelectViewEntity(String inTableName, String inSourceField, String inDestinationField)
    {
        super();

        // The fields are public and may be null. applyConfig reads tableName and sourceField of
        // the source entity.
        tableName = inTableName;
        sourceField = inSourceField;
        destinationField = inDestinationField;

    }

}
