package telroRo.swingMultiSelectView.classes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

import telroRo.SwingCollection;
import telroRo.SwingCollectionItem;
import telroRo.swingMultiSelectView.forms.SwingMultiSelectItemViewHolder;

import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * BaseAdapter dedicato alla visualizzazione degli item all'interno di una SwingMultiSelectView
 */
public class SwingMultiSelectBaseAdapter extends BaseAdapter 
{

    // oggetti da visualizzare
    private SwingCollection itemList = null;

    // riferimento al contesto
    private Context context = null;

    // COSTRUTTORE
    //////////////

    // costruttore della classe
    public SwingMultiSelectBaseAdapter(Context inContext, SwingCollection inItemList)
    {
        super();

        context = inContext;

        itemList = inItemList;
    }


    // ESTENSIONE BaseAdapter
    /////////////////////////

    // ritorna il numero di elementi da visualizzare
    @Override
    public int getCount()
    {

        // With no collection the count is 0, so the list shows empty rather than failing.
        int currItemCount = 0;

        if (itemList != null)
        {
            currItemCount = itemList.size();
        }

        return currItemCount;
    }


    // ritorna l'oggetto presente nella posizione indicata
    @Override
    public Object getItem(int position)
    {
        Object currItem = null;

        if (itemList != null)
        {
            currItem = itemList.getAt(position);
        }

        return currItem;
    }


    // ritorna l'id della riga indicata, in questo caso coincide con la posizione
    @Override
    public long getItemId(int position)
    {
        // The id is the position, so an item that moves takes the id of its new row.
        return position;
    }


    // genera la view utilizzata per la visualizzazione dell'oggetto
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        View itemView = null;

        SwingMultiSelectItemViewHolder currViewHolder = null;

        // se la view è già instanziata riutilizza il view holder associato
        if (convertView != null)
        {
            // A recycled view carries the holder set by setTag below, so the findViewById lookups
            // run once per row view, not on every bind.
            currViewHolder = (SwingMultiSelectItemViewHolder)convertView.getTag();
            itemView = convertView;
        }
        else
        {

            // carica il layout dell'elemento significante
            itemView = View.inflate(context, R.layout.swing_multiselect_checkbox_item, null);

            // The row height is a fixed 48 converted by dpValueOf, so it follows the screen
            // density. FILL_PARENT makes each row as wide as the list.
            ViewGroup.LayoutParams currParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, SwingConvert.dpValueOf(48, context));
            itemView.setLayoutParams(currParams);

            // recupera il riferimento alla checkbox visuale
            CheckBox linkedCheckbox = (CheckBox) itemView.findViewById(R.id.list_view_item_checkbox);

            // recupera il riferimento alla texview visuale
            TextView currItemDescription = (TextView) itemView.findViewById(R.id.list_view_item_text);
            // The typeface is set only when the view is created; recycled views keep it.
            currItemDescription.setTypeface(SwingFontManager.DEFAULT_REGULAR);

            // crea un nuovo view holder
            currViewHolder = new SwingMultiSelectItemViewHolder(itemView);

            // configura il view holder
            currViewHolder.setItemCheckbox(linkedCheckbox);
            currViewHolder.setItemTextView(currItemDescription);

            // configura la view generata con il viewholder
            itemView.setTag(currViewHolder);
        }

        // aggiorna i contenuti della view
        SwingCollectionItem currSwingCollectionItem = itemList.getAt(position);

        // Both the checkbox and the text are set on every bind, so a reused row never keeps the
        // previous item's state.
        currViewHolder.getItemCheckbox().setChecked(currSwingCollectionItem.isSelected);
        currViewHolder.getItemTextView().setText(currSwingCollectionItem.value.toString());

        // ritorna gli elementi visuali
        return itemView;


    }

}
