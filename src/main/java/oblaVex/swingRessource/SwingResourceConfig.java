package oblaVex.swingRessource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import oblaVex.swingUtils.SwingDataCompression;

public class SwingResourceConfig extends SwingResource {

	// Constructeur de la classe
	public SwingResourceConfig(String p_filePath) {
		super();
		this.filePath = p_filePath;
		this.loadResourcesFromDataString(SwingDataCompression.uncompressFileToString(p_filePath));
	}

	/**
	 * The file is read before the map is cleared. If the read yields null, the map ends empty.
	 */
	public void refreshResourceData() {
		String dataString = SwingDataCompression.uncompressFileToString(this.filePath);
		this.resources.clear();
		this.loadResourcesFromDataString(dataString);
	}

	public void setDataForKey(String p_key, String p_data) {
		this.resources.put(p_key, p_data);
	}

	public void updateFile() { 
		if(this.filePath != null) {
			this.saveToFile(this.filePath);
		} 
	}		

	/**
	 * Writes "key = value" CRLF lines, the format loadResourcesFromDataString parses. Hashtable
	 * iteration order means key order is not kept.
	 */
	protected void saveToFile(String p_filePath) {
		// On prepare une variable StringBuilder
		StringBuilder dataQueue = new StringBuilder("");

		// On parcours toutes les ressources
		for(String key : this.resources.keySet()) {
			dataQueue.append(key);
			dataQueue.append(" = ");
			dataQueue.append(this.resources.get(key));
			dataQueue.append("\r\n");
		}

		// On compress les data... On utilise GZIP
		byte[] compressedData = null;

		try {
			compressedData = SwingDataCompression.Gzip.compress(dataQueue.toString().getBytes("UTF-8"));
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// On enregistre les donnees dans le fichier
		if(compressedData != null && compressedData.length > 0) {
			try {
				// On obtient une reference au fichier
				File file = new File(p_filePath);

				// Replaces the whole file content.
				FileOutputStream fOut = new FileOutputStream(file);
				fOut.write(compressedData);
				fOut.flush();

				// On ferme le fichier (a verifier si necessaire)
				fOut.close();
			}
			catch(IOException e) {
				// On affiche la stack trace
				e.printStackTrace();
			}
		}
	}
}
