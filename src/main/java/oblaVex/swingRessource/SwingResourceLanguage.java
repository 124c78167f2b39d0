package oblaVex.swingRessource;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingUtils.SwingDataCompression;

public class SwingResourceLanguage extends SwingResource {

	// Constructeur de classe avec un code de langue
	public SwingResourceLanguage(Context p_context, String p_currentLanguage) {
		super();
		
		// On determine de path du fichier de langue (fixe)
		this.filePath = "language_v4/" + p_currentLanguage + ".rsw";
		
		// Variables pour le retour
		String uncompressString = null;
		
		// On essaie de charger le fichier avec le code de langue complet
		try {			
			// On decompresse le fichier... (qui est compresse)
			uncompressString = SwingDataCompression.uncompressAssetToString(p_context.getAssets().openFd(this.filePath).createInputStream());
		}
		catch(IOException ex) {
			Log.e("SwingMobile", "[SwingResource]{@Constructor} " + ex.getMessage());
			ex.printStackTrace();			
		}
		
		// Fallback sur le code de langue a deux lettres
		if(uncompressString == null && p_currentLanguage.contains("-")) {
			try {
				uncompressString = SwingDataCompression.uncompressAssetToString(p_context.getAssets().openFd(this.filePath.replace(p_currentLanguage, p_currentLanguage.substring(0, 2))).createInputStream());

			}
			catch(IOException ex) {
				Log.e("SwingMobile", "[SwingResource]{@Constructor} " + ex.getMessage());
				ex.printStackTrace();			
			}
		}
		
		// On traite l'information
		this.loadResourcesFromDataString(uncompressString);
	}

	// Constructeur de classe avec code de langue via une base de donnees
	public SwingResourceLanguage(String p_sql, SwingDatabase p_database) {
		super();
		// Pas de fichier de langue
		this.filePath = null;

        // On ouvre la base de donnee...
        p_database.openDatabase();

		// On execute la requete
		SwingDataTable fileTable = p_database.executeAdapterQueryWithString(p_sql);

		// On s'assure que notre requete a ete executee et qu'elle retourne un seul fichier
		if(fileTable != null && fileTable.rows.size() == 1) {
			SwingDataRow fileRow = fileTable.rows.get(0);
			try {
				// On decompresse le fichier de langue
				String uncompressString = SwingDataCompression.uncompressBlobLanguageToString(fileRow.fieldValueAsBlobAtIndex(0));

				// On charge les ressources
				this.loadResourcesFromDataString(uncompressString);
			}
			catch(Exception ex) {
				Log.e("SwingRessource", "SwingRessource : " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}
}
