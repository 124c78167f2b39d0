package telroRo.swingMultiSelectView.classes;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingMultiSelectView.forms.SwingMultiSelectView;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Classe per la gestione della configurazione di un controllo SwingMultiSelectView
 */
public class SwingMultiSelectViewConfig extends SwingControlConfig
{

    // tipo modalita visualizzazione
    private SwingMultiSelectViewDisplayModeType displayMode = null;

    // entità sorgente
    private SwingMultiSelectViewEntity sourceEntity = null;

    // entità di link
    private SwingMultiSelectViewEntity linkEntity = null;

    // query di selezione dati
    private String selectionQuery = null;

    // visualizza per primi gli item selezionati
    private boolean selectedOnTop = false;

    // visualizza tutti gli elementi
    private boolean displayAllValues = false;

    // abilita l'editing on line
    private boolean onlineEdit = false;


    // riferimento al contesto
    private Context context = null;

    // informazioni di configurazione dell'applicazione
    private SwingAppliData appliData = null;

    // traduttore associato all'oggetto
    private SwingTranslator translator = null;

    // database di riferimento
    private SwingDatabase database = null;


    // COSTRUTTORE
    //////////////

    // costruisce un nuovo oggetto di configurazione
    public SwingMultiSelectViewConfig(final Context inContext, SwingAppliData inAppliData, String inXmlConfig, SwingTranslator inTranslator, SwingDatabase inDatabase)
    {

        // esegue l'inizializzazione della classe base
        super();

        // memorizza il riferimento al contesto
        context = inContext;

        // recupera il riferimento alle informazioni di configurazione dell'applicazione
        appliData = inAppliData;

        // The translator and database are kept for the item query run in applyConfig.
        translator = inTranslator;

        database = inDatabase;

        // With null or empty XML nothing is parsed, and every setting keeps its default: no
        // entities, no query, all flags false.
        if ((inXmlConfig != null) && (inXmlConfig.length() > 0))
        {
            // crea un nuovo oggetto parser
            SwingMultiSelectViewXmlParser currParser = new SwingMultiSelectViewXmlParser(inXmlConfig, this);

            // effettua il parsing del file xml
            if (currParser.parseXmlData() == false)
            {
                // A parse error does not stop construction; settings read before the error stay on
                // the config.
                Log.e("MultiSelectViewConfig", "Error loading configuration");
            }

        }

    }


    // GESTIONE PROPERTIES
    //////////////////////

    // ritorna la query di selezione
    public String getSelectionQuery()
    {
        return selectionQuery;
    }


    // indica la query di selezione
    public void setSelectionQuery(String inQuery)
    {
        selectionQuery = inQuery;
    }


    // ritorna il tipo di modalità di visualizzazione utilizzata
    public SwingMultiSelectViewDisplayModeType getDisplayMode()
    {
        return displayMode;
    }


    // indica la modalitù di visualizzazione utilizzata
    public void setDisplayMode(SwingMultiSelectViewDisplayModeType inMode)
    {
        displayMode = inMode;
    }


    // ritorna l'entità sorgente
    public SwingMultiSelectViewEntity getSourceEntity()
    {
        return sourceEntity;
    }


    // indica l'entità sorgente
    public void setSourceEntity(SwingMultiSelectViewEntity inEntity)
    {
        sourceEntity = inEntity;
    }


    // ritorna l'entità di link
    public SwingMultiSelectViewEntity getLinkEntity()
    {
        return linkEntity;
    }


    // indica l'entità di link utilizzata
    public void setLinkEntity(SwingMultiSelectViewEntity inEntity)
    {
        linkEntity = inEntity;
    }


    // ritorna il flag di visualizzazione elementi attivi per primi
    public boolean isSelectedOnTop()
    {
        return selectedOnTop;
    }


    // indica se gli elementi selezionati vengono visualizzati per primi
    public void setSelectedOnTop(boolean inSelectedOnTop)
    {
        selectedOnTop = inSelectedOnTop;
    }


    // ritorna il flag di visualizzazione di tutti gli elementi, anche di quelli deselezionati
    public boolean isDisplayAllValues()
    {
        return displayAllValues;
    }


    // indica se deve essere visualizzata anche la selezione di tutti gli elementi, anche degli elementi deselezionati
    public void setDisplayAllValues(boolean inAllValues)
    {
        displayAllValues = inAllValues;
    }


    // ritorna il flag che indica se l'oggetto di controllo deve leggere ed aggiornare i dati in linea
    public boolean isOnlineEdit()
    {
        return onlineEdit;
    }

    /**
     * Flag editing in linea dell'oggetto
     */
    public void setOnlineEdit(boolean inOnlineEdit)
    {
        onlineEdit = inOnlineEdit;
    }


    // CONFIGURAZIONE COMPONENTE
    ////////////////////////////

    // applica la configurazione corrente all'oggetto relativo alla classe corrente
    public void applyConfig(SwingMultiSelectView inMultiSelectView, SwingDbGenericTable inFilterTable, SwingDataRow inRowToDisplay)
    {

        // An explicit fontName always wins; otherwise the theme picks the default font.
        String currFont;

        // recupera il typeface associato all'interfaccia
        if ((fontName != null) && (fontName.length() > 0))
        {
            currFont = fontName;
        }
        else
        {
            if (appliData.getUITheme().isDesignWeavy())
            {
                currFont = "OpenSans-Regular";
            }
            else
            {
                currFont = "Helvetica-Regular";
            }
        }

        // indica le impostazioni di allineamento e font al controllo
        inMultiSelectView.setTypeface(SwingFontManager.getFont(currFont, context));

        // Weavy themes give the size in dip units, default 14. Other themes pass pixels from
        // dpValueOf, default 16. Both scale with density.
        if (appliData.getUITheme().isDesignWeavy())
        {

            int currFontSize;

            // A fontSize of 0 or below counts as unset.
            if (fontSize > 0)
            {
                currFontSize = fontSize;
            }
            else
            {
                currFontSize = 14;
            }

            inMultiSelectView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, currFontSize);
        }
        else
        {
            int currFontSize;

            if (fontSize > 0)
            {
                currFontSize = fontSize;
            }
            else
            {
                currFontSize = 16;
            }

            // The unit here is pixels, so the dp value must be converted first; passing 16
            // directly would give 16 raw pixels.
            inMultiSelectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SwingConvert.dpValueOf(currFontSize, inMultiSelectView.getContext()));

        }

        inMultiSelectView.setGravity(textAlignment);

        // A null textColor leaves the view's current color.
        if (textColor != null)
        {
            inMultiSelectView.setTextColor(textColor);
        }

        // carica i dati associati alla view
        loadMultiSelectViewItems(inMultiSelectView, inRowToDisplay);


        // carica i dati dell'entità di relazione se l'entità associata al controllo coincide con sourceEntity
        if ((inFilterTable != null) && (sourceEntity != null) && (inFilterTable.getTableName().equalsIgnoreCase(sourceEntity.tableName)))
        {
            // The items are already loaded above, so updateSelectedItem below works on the full
            // list. The key is the displayed row's value in sourceEntity.sourceField.
            String currSourceValue = inRowToDisplay.fieldValueAsStringByName(sourceEntity.sourceField);

            boolean isDataLoaded = inMultiSelectView.loadLinkDataTable(currSourceValue, sourceEntity, linkEntity);

            // When no link data loads, every item stays unselected, as it was added with false.
            if (isDataLoaded)
            {
                // aggiorna la lista degli elementi con l'indicazione degli elementi selezionati
                inMultiSelectView.updateSelectedItem(linkEntity);

                // aggiorna il valore del componente
                inMultiSelectView.setControlValue();

            }
        }

    }


    // carica nella MultiSelectView i dati restituiti dalla query di selezione
    private void loadMultiSelectViewItems(SwingMultiSelectView inMultiSelectView, SwingDataRow inRowToDisplay)
    {

        // se la query è indicata ed ha una lunghezza valida
        if ((selectionQuery != null) && (selectionQuery.length()>0))
        {

            // traduce eventualmente la query
            String currQuery = translator.getTranslatedString(selectionQuery, inRowToDisplay);

            // Declared outside the try so the finally block can close it.
            SwingDatabaseQuery currQueryObj = null;

            // Column 0 of each row is the item key, and the shown text comes from SwingLanguage.
            // Items are appended without clearing the list, unlike fillItems.
            try
            {
                // esegue la query di selezione
                currQueryObj = database.databaseQueryFactoryWithQuery(currQuery);

                // carica i contenuti elementi nella lista
                while (currQueryObj.fetchQuery())
                {

                    // determina il valore da associare all'item
                    String currItemValue = SwingLanguage.getInstance().queryColumnLngToTranslate(currQueryObj);

                    // carica il nuovo item all'interno della lista
                    inMultiSelectView.getItems().addItem(currQueryObj.fieldValueAsStringAtIndex(0), currItemValue, false);

                }

            }
            catch (Exception currException)
            {
                // visualizza un messaggio di errore all'utente
                SwingMessageBox.showInfoMessage("MultiSelectViewConfig", SwingDebug.getExceptionShortMsg(currException), appliData.getActivity(), false);
            }
            finally
            {
                // The query is closed and deallocated even after an error. It is still null if the
                // factory call threw. Items added before an error remain, and the user gets a
                // message box.
                if (currQueryObj != null)
                {
                    currQueryObj.closeQuery();
                    currQueryObj.dealloc();
                }
            }
        }

    }


    // recupera la tabella di dati dalla query
    private SwingDataTable getDataTable(SwingDatabaseQuery inQuery)
    {

        // This returns null when the query is null or fails. The query passed in is always closed
        // and deallocated, so callers must not reuse it.
        SwingDataTable currTable = null;

        try
        {
            if (inQuery != null)
            {
                currTable = inQuery.executeAdapterQuery();
            }

        }
        catch (Exception e)
        {
            SwingMessageBox.showInfoMessage("MultiSelectView",
                    e.getMessage(),
                    appliData.getActivity());
            e.printStackTrace();
        }
        finally
        {
            if (inQuery != null)
            {
                inQuery.closeQuery();
                inQuery.dealloc();
            }
        }

        return currTable;
    }


    /**
     * Riempie gli items della lista secondo i valori della tabella di dati
     *
     * @param inMultiSelectView MultiSelectView
     * @param inDataTable       DataTable
     */
    private void fillItems(SwingMultiSelectView inMultiSelectView, SwingDataTable inDataTable)
    {
        if (inDataTable != null)
        {
            // The list is cleared only when a table came back, so a failed query keeps the old
            // items. Column 0 is the key and column 1 the shown text.
            inMultiSelectView.getItems().clearAllItems();
            for (SwingDataRow row : inDataTable.rows)
            {
                // Each row has its own try, so a bad row is skipped and the rest are still added.
                try
                {
                    inMultiSelectView.getItems().addItem(row.fieldValueAsStringAtIndex(0),
                            row.fieldValueAsStringAtIndex(1), false);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Riempie gli items della lista sulla base di una stringa contenente dei valori separati da ;1;2;3
     *
     * @param inMultiSelectView MultiSelectView
     * @param inStringValues    String
     */
    private void fillItems(SwingMultiSelectView inMultiSelectView, String inStringValues)
    {
        // A null or empty string leaves the current items untouched.
        if (!TextUtils.isEmpty(inStringValues))
        {
            inMultiSelectView.getItems().clearAllItems();
            // Each token is both key and shown text. For example "a;b;a" gives items a and b,
            // since the repeat is skipped by the key check.
            for (String row : inStringValues.split(";"))
            {
                try
                {
                    if (!TextUtils.isEmpty(row) && inMultiSelectView.getItems().getItemWithKey(row) == null)
                    {
                        inMultiSelectView.getItems().addItem(row, row, false);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Ricarica i dati dalla query
     *
     * @param inMultiSelectView SwingMultiSelectView
     */
    public void reloadDataFromDatabase(SwingMultiSelectView inMultiSelectView)
    {
        // This uses appliData's translator without a row, and fillFromSql uses appliData's
        // database, not the ones passed to the constructor.
        String currQuery = appliData.getTranslator().getTranslatedString(selectionQuery);
        fillFromSql(inMultiSelectView, currQuery);
    }

    /**
     * Ricarica i dati da una query
     *
     * @param inMultiSelectView SwingMultiSelectView
     * @param inSql             String
     */
    public void fillFromSql(SwingMultiSelectView inMultiSelectView, String inSql)
    {
        // The table is read and the query released in getDataTable before the items are replaced.
        SwingDatabaseQuery query = appliData.getDatabase().databaseQueryFactoryWithQuery(inSql);
        SwingDataTable currTable = getDataTable(query);
        fillItems(inMultiSelectView, currTable);
    }

    /**
     * Lista degli items separati da ;1;2;3 dove 1 2 3 sono valori (non key)
     *
     * @param inMultiSelectView SwingMultiSelectView
     * @param inValues          String
     */
    public void fillFromText(SwingMultiSelectView inMultiSelectView, String inValues)
    {
        fillItems(inMultiSelectView, inValues);
    }

}
