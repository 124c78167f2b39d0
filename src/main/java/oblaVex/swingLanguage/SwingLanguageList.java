/*
 * Builds the list adapter for a language picker, filled either from language resource files in the
 * app assets or from translation rows in a database. Both factories read display labels from a
 * "code;label" config asset when no better label is available. They wrap the items in an adapter
 * whose getView draws a flag and a label per row. The selected row is tracked by position and,
 * outside V4 mode, highlighted with a gradient; setSelectedPosition redraws the list.
 */
package oblaVex.swingLanguage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingUtils.SwingConvert;

public class SwingLanguageList extends ArrayAdapter<SwingLanguageItem> {
    private List<SwingLanguageItem> languages;
    /**
     * -1 means no row is selected, so no row gets the highlight.
     */
    private int selectedPos = -1;
	private GradientDrawable selectionGrad;
	private Typeface openSansRegular;
    
    public SwingLanguageList(Context context, List<SwingLanguageItem> languages){
    	super(context, SwingMobileApplication.weavy ? R.layout.weavy_languagelist_rowlayout : R.layout.swing_languagelist_rowlayout, languages);
    	this.languages = languages;
    	if(SwingMobileApplication.weavy){
    		this.openSansRegular = Typeface.createFromAsset(context.getAssets(),  "fonts/OpenSans-Regular.ttf");
    	}
    }
    
    /**
     * An IO failure is logged and the items collected so far are returned, possibly as an empty
     * adapter. Example: in V4 the file "FR-CA.rsw" gives code "FR-CA"; in older builds the code is
     * the two characters at indices 3 and 4 of each .rsw file name at the asset root.
     */
    public static SwingLanguageList initLanguageList(Context context){
    	List<SwingLanguageItem> languages = new ArrayList<SwingLanguageItem>();
    	try {
    		if(SwingMobileApplication.swingV4){
    			String[] filesName = context.getResources().getAssets().list("language_v4");
                for(String fileName : filesName) {
                	if (fileName.contains(".rsw")){
                    	String code = fileName.split(".rsw")[0];
                    	String label = getLanguageLabelWithCode(code, context);
                    	languages.add(new SwingLanguageItem(code, label, "language_v4/"+fileName, context));
                	}
                }
    		}else{
    			String[] filesName = context.getResources().getAssets().list("");
    			for(String fileName : filesName) {
    				if (fileName.contains(".rsw")){
    					String code = fileName.substring(3, 5);
    					String label = getLanguageLabelWithCode(code, context);
    					languages.add(new SwingLanguageItem(code, label, fileName, context));
    				}
    			}
    		}
        }
    	catch(IOException ex) {
    		Log.e("SwingMobile", "[SwingLanguageView]{initLanguageList} ",ex);
    		ex.printStackTrace();
    	}
    	return new SwingLanguageList(context, languages);
    }
    
    /**
     * The database is closed in finally only if this method opened it, so a connection the caller
     * left open stays open. Any exception is logged and the rows read before it are still
     * returned. Labels come from the joined language table and fall back to the config file when
     * the name is empty.
     */
    public static SwingLanguageList initWithDatabase(Context context, SwingDatabase db, SwingApplication application){
    	List<SwingLanguageItem> languages = new ArrayList<SwingLanguageItem>();
    	boolean mustCloseDatabase = false;
    	try {
    		if(db.isOpen() == false){
				db.openDatabase();
				mustCloseDatabase = true;
			}
			if(db.isOpen() == true){
				SwingDatabaseQuery query = db.databaseQueryFactory();
				String rawquery = "SELECT t.codeConfTranslation AS code, l.designation AS name FROM sw_data_confTranslation AS t INNER JOIN sw_sys_language AS l ON t.codeConfTranslation = l.codeLanguage ORDER BY name ASC";
				query.prepareQuery(rawquery);
				SwingDataTable result = query.executeAdapterQuery();
				if(result != null){
					for(SwingDataRow row: result.rows){
						String code = row.fieldValueAsStringByName("code");
						String label = row.fieldValueAsStringByName("name", "");
						label = label.length() > 0 ? label : getLanguageLabelWithCode(code, context);
						languages.add(new SwingLanguageItem(code, label, null, context, application));
					}
				}
			}
        }
    	catch(Exception ex) {
    		Log.e("SwingMobile", "[SwingLanguageView]{initWithDatabase} ",ex);
    		ex.printStackTrace();
    	}
    	finally{
    		if(mustCloseDatabase){
    			db.closeDatabase();
    		}
    	}
    	return new SwingLanguageList(context, languages);
    }
    
    /**
     * Scans every line, comparing the first ";"-separated field to the code while ignoring case. A
     * later matching line overrides an earlier one. When the config asset cannot be opened or has
     * no match, the code itself is the label.
     */
    private static String getLanguageLabelWithCode(String code, Context context){
    	String label = code;
    	Scanner scan = null;
		try {
			if(SwingMobileApplication.swingV4){
				scan = new Scanner(context.getResources().getAssets().open("language_v4/SwingLanguage.config"));
			}else{
				scan = new Scanner(context.getResources().getAssets().open("SwingLanguage.config"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		while(scan != null && scan.hasNextLine()){
			String[] values = scan.nextLine().split(";");
			if(values[0].equalsIgnoreCase(code)){
				label = values[1];
			}
		}
		return label;
    }

    /**
     * Tries an exact case-insensitive match first, then, for a code with a hyphen, its first two
     * characters, so "fr-BE" can match an item "FR"; returns null when neither matches.
     */
    public SwingLanguageItem getLanguageItemWithCode(String codeLanguage){
    	if(languages != null){
			for(SwingLanguageItem item : languages){
				if(item.getCode().equalsIgnoreCase(codeLanguage)){
					return item;
				}
			}
    	}
		if(codeLanguage.contains("-")){
			codeLanguage = codeLanguage.substring(0, 2);
			for(SwingLanguageItem item : languages){
				if(item.getCode().equalsIgnoreCase(codeLanguage)){
					return item;
				}
			}
		}
		return null;
    }
    
    public int count(){
    	return this.languages.size();
    }
    
    public void setSelectedPosition(int position){
    	selectedPos = position;
    	notifyDataSetChanged();
    }
    
    public int getSelectedPosition(){
    	return selectedPos;
    }
    
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
    	// Reuses a recycled row view when the list provides one and otherwise inflates the same
    	// layout the constructor chose.
    	if(rowView == null){
        	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(SwingMobileApplication.weavy ? R.layout.weavy_languagelist_rowlayout : R.layout.swing_languagelist_rowlayout, parent, false);
        }
    	LinearLayout rowLayout = (LinearLayout)rowView.findViewById(R.id.language_row);
    	TextView textView = (TextView)rowView.findViewById(R.id.language_name);
    	// V4 rows share one dark background and white text whatever the selection, so selectedPos
    	// has no visible effect there.
    	if(SwingMobileApplication.swingV4){

    		rowLayout.setBackgroundColor(SwingConvert.stringToUIColor("2F4050"));
    		textView.setTextColor(Color.WHITE);

    	}else{

    		if(selectedPos == position){
    			textView.setTextColor(Color.WHITE);
    			// The gradient is built once and then shared by every selected row, with bounds
    			// taken from the row size at the moment it is first built.
    			if(selectionGrad == null){
    				int colors[] = new int[] { Color.argb(255, 171, 171, 171) , Color.argb(255,128, 128, 128) };
    				selectionGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    				selectionGrad.setBounds(0, 0, rowLayout.getWidth(), rowLayout.getHeight());
    			}
    			rowLayout.setBackgroundDrawable(selectionGrad);
    		}
    		else{
    			rowLayout.setBackgroundColor(Color.WHITE);
    			textView.setTextColor(Color.BLACK);
    		}
    	}
    	SwingLanguageItem language = getItem(position);
    	ImageView image = (ImageView)rowView.findViewById(R.id.language_icon);
    	textView.setText(language.getLabel());
    	image.setImageDrawable(language.getFlagIcon());
    	// Weavy rows use the font loaded in the constructor, which is only set in weavy mode.
    	if(SwingMobileApplication.weavy){
    		textView.setTypeface(openSansRegular);
    	}
    	return rowView;
    }
    
}
