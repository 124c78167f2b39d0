/*
 * Copies files between local folders under the app's documents area and a remote mirror service
 * reached through SwingMirrorProxy. executeFileSynchro first uploads, then downloads, as the
 * transfer mode allows. Uploads collect recently changed local files, cut each one into temp
 * parts, compress each part and send it as base64. Downloads fetch the server's file list and
 * write each decompressed file under the import folder. Messages go to the Android log and the
 * listener, and progress uses the shared fileNumber and filesTotalCount counters. setServerURL
 * must run before any transfer, because it creates the proxy that every request uses.
 */
package oblaVex.swingMirrorClient;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDataType.SwingMutableInteger;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingSynchro.swingSyncTools.SwingSynchroData;
import oblaVex.swingSynchro.swingSyncTools.SwingSynchroProxyListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDataCompression;

/**
 * Registers itself as a listener on the proxy in setServerURL, but both proxy callbacks below are
 * empty, so all user-visible output comes from localWriteMessage and localProgressPartEvent.
 */
public class SwingMirrorClient implements SwingSynchroProxyListener
	{
	/**
	 * Chooses what happens to the local source file once the server answers "ok" for its first
	 * part: Archive moves it into an "executed" subfolder, Delete removes it, and None leaves it
	 * in place.
	 */
	public enum SwingMirrorPostUploadActionType
	{
		None,
		Archive,
		Delete
	}

	/**
	 * Applies only when the local target already exists. Archive moves it aside first, Replace and
	 * Append go on writing, and None stops that file's download, leaving the existing file
	 * untouched.
	 */
	public enum SwingMirrorPreDownloadActionType
	{
		None,
		Archive,
		Replace,
		Append
	}

	/**
	 * Bidir uploads and then downloads, Export only uploads, and Import only downloads.
	 */
	public enum SwingMirrorTransferModeType
	{
		Bidir,
		Import,
		Export
	}

	// Propriété
	private String serverURL;
	/**
	 * Passed with every proxy request except testConnectionWithClientKey, which takes its own key.
	 */
	private String clientKey;
	private String exportFolder;
	/**
	 * Matched as a case-sensitive prefix against absolute local paths, because makeTree is called
	 * with an empty root path during upload.
	 */
	private String exportFolderFilter;
	private String importFolder;
	/**
	 * Matched as a case-sensitive prefix against the names in the server's file list.
	 */
	private String importFolderFilter;
	/**
	 * Holds the Temp<n>.bin part files written by cutMainFile and read back during upload.
	 */
	private String tempFolder;
	/**
	 * When true, the upload runs only if the server's validateImportFolder returns true.
	 */
	private boolean serverFolder;
	/**
	 * When true, the download runs only if the import folder exists and getFiles returns no
	 * entries for it.
	 */
	private boolean emptyFolder;
	private SwingMirrorPostUploadActionType postUpload;
	private SwingMirrorPreDownloadActionType preDownload;
	private SwingMirrorTransferModeType transferMode;
	/**
	 * Maximum number of bytes read from the source file into each temp part.
	 */
	private int partSize;
	private int logTime;
	/**
	 * Age limit, in whole days, for archived files; cleanArchivedFiles does nothing unless it is
	 * positive.
	 */
	private int archiveTime;
	/**
	 * Number of leading '/'-separated segments removed from server names before they are joined to
	 * the import folder.
	 */
	private int importSkipSubFolder;
	/**
	 * Number of leading '/'-separated segments removed from the relative upload path before it is
	 * sent to the server.
	 */
	private int exportSkipSubFolder;
	/**
	 * Only local files whose modification time is strictly after this date are uploaded; null
	 * uploads everything.
	 */
	private Date sendModifDate;
	/**
	 * When set, the server list is requested with getExportFolderTreeAfterDate instead of the full
	 * tree.
	 */
	private Date receiveModifDate;
	/**
	 * Stays null until setServerURL is called.
	 */
	private SwingMirrorProxy mirrorServer;
	private SwingMirrorClientListener listener;
	/**
	 * Reset at the start of each run and checked between files and between parts.
	 */
	private boolean cancelTreatment;
	/**
	 * Counts web-service exceptions across the upload and download of one run; the "too many
	 * errors" message is logged only when it reaches exactly 3.
	 */
	private int errorCount;
	/**
	 * fileNumber and filesTotalCount are reported with each part progress event, so they must be
	 * set before any part is handled.
	 */
	private int fileNumber = 0;
	private int filesTotalCount = 0;
	private SwingApplication application;
	private Activity mActivity;

	public void setListener(SwingMirrorClientListener value)
	{
		this.listener = value;
	}

	public String getServerURL()
	{
		return this.serverURL;
	}

	/**
	 * Each call builds a new proxy from the activity given to the constructor and registers this
	 * client on it; the previous proxy is dropped.
	 */
	public void setServerURL(String value)
	{
		this.serverURL = value;
		this.mirrorServer = new SwingMirrorProxy(serverURL, this.mActivity);
		this.mirrorServer.listeners.add(this);
	}

	public void setClientKey(String value)
	{
		this.clientKey = value;
	}

	public String getImportFolder()
	{
		return this.importFolder;
	}

	public void setImportFolder(String value)
	{
		// The value is relative, and the stored path is the app documents path plus a separator
		// plus the value, for example "in" gives "<documents>/in".
		this.importFolder = SwingFile.pathInDocumentsWithApplication(this.application, this.mActivity) + File.separator +
				value;
	}

	public String getExportFolder()
	{
		return this.exportFolder;
	}

	public void setExportFolder(String value)
	{
		this.exportFolder = SwingFile.pathInDocumentsWithApplication(this.application, this.mActivity) + File.separator +
				value;
	}

	public void setEmptyFolder(boolean value)
	{
		this.emptyFolder = value;
	}

	public void setServerFolder(boolean value)
	{
		this.serverFolder = value;
	}

	public void setTransferMode(SwingMirrorTransferModeType value)
	{
		this.transferMode = value;
	}

	public void setPreDownload(SwingMirrorPreDownloadActionType value)
	{
		this.preDownload = value;
	}

	public void setPostUpload(SwingMirrorPostUploadActionType value)
	{
		this.postUpload = value;
	}

	public void setPartSize(int value)
	{
		this.partSize = value;
	}

	public void setSendModifDate(Date value)
	{
		this.sendModifDate = value;
	}

	public void setReceiveModifDate(Date value)
	{
		this.receiveModifDate = value;
	}

	public void setImportFolderFilter(String value)
	{
		this.importFolderFilter = value;
	}

	public void setExportFolderFilter(String value)
	{
		this.exportFolderFilter = value;
	}

	public void setImportSkipSubFolder(int value)
	{
		this.importSkipSubFolder = value;
	}

	public void setExportSkipSubFolder(int value)
	{
		this.exportSkipSubFolder = value;
	}

	public String getTempFolder()
	{
		return tempFolder;
	}

	public void setTempFolder(String value)
	{
		// Unlike the import and export folders, this is resolved with
		// pathInDocumentsWithFolderName rather than by joining the value to the documents path.
		tempFolder = SwingFile.pathInDocumentsWithFolderName(value, this.application, this.mActivity);
	}

	/**
	 * Stores the application and activity that the folder setters and setServerURL need, so the
	 * client must be built before they are called.
	 */
	public SwingMirrorClient(SwingApplication application, Activity activity)
	{
		this.application = application;
		this.mActivity = activity;
	}

	public void setFileNumber(int fileNumber)
	{
		this.fileNumber = fileNumber;
	}

	public void setFilesTotalCount(int filesTotalCount)
	{
		this.filesTotalCount = filesTotalCount;
	}

	// executeFileSynchro
	public void executeFileSynchro()
	{
		// ' --- Mise à zéro de l'annulation
		this.cancelTreatment = false;
		if (!this.cancelTreatment)
		{
			// Resets the counters and errorCount, so the three-error threshold applies per run.
			this.fileNumber = 0;
			this.filesTotalCount = 1;
			this.errorCount = 0;
			// Both Bidir and Export upload first, so in Bidir the server already holds the local
			// changes before the download starts.
			if (this.transferMode == SwingMirrorTransferModeType.Bidir || this.transferMode == SwingMirrorTransferModeType.Export)
			{
				// A failed server-folder check skips only the upload; in Bidir the download still
				// runs.
				if (this.serverFolder && !this.validateImportFolderOnServer())
				{
					localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgDossierServeurNonVide",
							SwingLanguageKeys.App_mgServerFolderNotEmpty), SwingDebugLogLevel.INFORMATION); //$NON-NLS-1$
				}
				else
				// --- On commence par uploader les fichiers sur le serveur avant de télécharger
				{
					this.uploadToServer();
				}
			}
			// A cancellation during the upload also skips the download.
			if (!this.cancelTreatment)
			{
				if (this.transferMode == SwingMirrorTransferModeType.Bidir || this.transferMode == SwingMirrorTransferModeType.Import)
				{
					if (this.emptyFolder && !this.validateEmptyFolder(this.importFolder))
					{
						localWriteMessage(
								SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgDossierClientNonVide",
										SwingLanguageKeys.App_mgClientFolderNotEmpty) + this.importFolder,
								SwingDebugLogLevel.INFORMATION);
					}
					else
					// --- On télécharge les fichiers du serveur
					{
						this.downloadFromServer();
					}
				}
			}
		}
		// Both closing messages append the import folder, even for an Export-only run.
		if (this.cancelTreatment)
		{
			localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgTraitementAnnule",
					SwingLanguageKeys.App_mgProcessingCancelled) + this.importFolder, SwingDebugLogLevel.WARNING);
		}
		else
		{
			localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgFinTRaitement", "Fin du traitement.") + this.importFolder, //$NON-NLS-1$
					SwingDebugLogLevel.INFORMATION);
		}
	}

	// uploadToServer
	private void uploadToServer()
	{
		// filesTotalCount stays 1 when no files are found, so a later progress event never reports
		// a total of zero here.
		this.fileNumber = 0;
		this.filesTotalCount = 1;

		if (SwingFile.folderExists(this.exportFolder))
		{
			this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgListeFichierExport",
					SwingLanguageKeys.App_mgFilesExportList) + this.exportFolder, SwingDebugLogLevel.INFORMATION);
			StringBuilder sbFiles = new StringBuilder();
			// Entries come back as absolute paths, each followed by '*'. Folders ending in
			// "executed", where archiveFile puts uploaded files, are not scanned, so archived
			// files are not uploaded again.
			this.makeTree(this.exportFolder, sbFiles, "", this.sendModifDate);
			// Splitting "a*b*" gives ["a", "b"], and any empty entries are dropped before the
			// prefix filter is applied.
			String[] filesArray = this.cleanAndFilterFilesArray(sbFiles.toString().split("\\*"), this.exportFolderFilter);

			this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgNombreFichierExport", SwingLanguageKeys.App_mgNbFilesToExport)
					+ SwingConvert.integerToString(filesArray.length), SwingDebugLogLevel.INFORMATION);

			if (filesArray.length > 0)
			{
				this.filesTotalCount = filesArray.length;
				int f = 0;
				// fileNumber is updated after each file, so progress during file f+1 reports f
				// files done.
				while (!this.cancelTreatment && f < filesArray.length)
				{
					this.localWriteMessage(
							SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgExportDuFichier", SwingLanguageKeys.App_mgFileExport)
									+ SwingConvert.integerToString(f + 1) + " / " + SwingConvert.integerToString(filesArray.length), //$NON-NLS-1$
							SwingDebugLogLevel.INFORMATION);

					// The per-file result is ignored; a failed file is only logged, and the loop
					// moves on to the next one.
					this.uploadFileToServer(filesArray[f]);
					f++;
					this.fileNumber = f;
				}
			}
			else
			{
				this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgAucunFichierExport", SwingLanguageKeys.App_mgNoExportFile), SwingDebugLogLevel.INFORMATION);
			}
		}
		else
		{
			this.localWriteMessage(
					SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgDossierExportError", "Le dossier d'export n'existe pas : ") + this.exportFolder,
					SwingDebugLogLevel.WARNING);
		}
	}

	// uploadFileToServer
	public boolean uploadFileToServer(String filename)
	{
		// Becomes false on any cutting, compression, web-service or server error, but the
		// remaining parts are still attempted.
		boolean treatmentSuccess = true;

		// This placeholder is used for an empty source file, which has zero parts. The loop then
		// runs once with partN 0, skips compression and sends the single byte 1 with its control
		// byte for part 0 of 0.
		byte[] partData = { 1 };
		String returnValue = null;
		SwingError errorMsg;
		// Filled in by cutMainFile with the number of temp parts written.
		SwingMutableInteger partsNumber = new SwingMutableInteger(0);

		// Découpage du fichier principal.
		if (this.cutMainFile(filename, this.tempFolder, partsNumber, this.partSize))
		{

			// For n parts, partN runs from 1 to n. For example, 2500 bytes with a part size of
			// 1000 gives parts 1, 2 and 3; zero parts gives one pass with partN 0.
			for (int partN = (partsNumber.getValue() > 0 ? 1 : 0); !this.cancelTreatment && partN <= partsNumber.getValue(); partN++)
			{
				if (partsNumber.getValue() >= 2)
				{
					this.localWriteMessage("Traitement de la partie " + partN + " / " + partsNumber.getValue(), SwingDebugLogLevel.INFORMATION);
				}
				// Lecture de la partie
				String partFileName = this.tempFolder + File.separator + "Temp" + SwingConvert.integerToString(partN) + ".bin";

				// Only real parts are read from their temp file and compressed.
				if (partsNumber.getValue() > 0)
				{
					partData = SwingDataCompression.compressFileToByte(partFileName);
				}

				// A null result, or compressed data whose first byte is 0, is treated as a
				// compression error.
				if (partData != null && partData[0] != 0)
				{
					// Ajout octet de contrôle
					byte[] partDataByte = SwingSynchroData.addControlByte(partData, partN, partsNumber.getValue());
					this.localProgressPartEvent(partN, partsNumber.getValue());
					// Réalisation de la demande
					returnValue = null;
					// The proxy receives the part together with its control byte as a base64
					// string.
					String base64String = SwingConvert.dataToBase64String(partDataByte);
					try
					{
						errorMsg = new SwingError();
						// The remote name is the path relative to the export folder, minus the
						// skipped segments. For example, export folder "/d/out", file
						// "/d/out/a/b/c.txt" and a skip level of 1 give "b/c.txt".
						returnValue = this.mirrorServer.putFileOnServer(this.clientKey, this.skipSubFolder(filename.substring(this.exportFolder.length() + 1),
								this.exportSkipSubFolder), base64String, errorMsg);
					}
					catch (Exception ex)
					{
						this.localWriteMessage(
								SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgWebserviceErreur", SwingLanguageKeys.App_mgWebserviceError)
										+ " : " + SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.ERROR); //$NON-NLS-1$
						errorCount++;
						// After an exception, returnValue is still null, so the server-error
						// branch below also logs this part and marks it failed.
						if (errorCount == 3)
						{
							this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgWebserviceTropErreur",
									SwingLanguageKeys.App_mgWebserviceTooManyErrors), SwingDebugLogLevel.ERROR);
							treatmentSuccess = false;
						}
					}
					// On a pas d'exception
					if (returnValue != null && returnValue.contentEquals("ok"))
					{
						// On l'archive ou on le supprime
						if (partN == 0 || partN == 1) // premier morceau ou fichier complet
						{
							// Runs as soon as the first part (or the empty-file pass) is
							// acknowledged. Later parts still upload because they are read from
							// temp files, not from the moved or deleted source.
							if (postUpload == SwingMirrorPostUploadActionType.Archive)
							{
								this.archiveFile(filename);
							}
							else if (postUpload == SwingMirrorPostUploadActionType.Delete)
							{
								this.deleteFile(filename);
							}
						}
						// A temp part is deleted only after the server acknowledges it, so failed
						// parts stay in the temp folder.
						if (partsNumber.getValue() > 0)
						{
							this.deleteFile(partFileName);
						}
					}
					else
					{
						this.localWriteMessage(
								SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgServiceErreur", SwingLanguageKeys.App_mgServerError)
										+ " : " + returnValue, SwingDebugLogLevel.ERROR);
						treatmentSuccess = false;
					}
				}
				else
				{
					this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgCompressionErreur", SwingLanguageKeys.App_mgCompressionError)
							+ filename, SwingDebugLogLevel.ERROR); //$NON-NLS-1$
					treatmentSuccess = false;
				}
			}
		}
		else
		{
			this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgDecoupageErreur", SwingLanguageKeys.App_mgMainFileCutingError) + filename, //$NON-NLS-1$
					SwingDebugLogLevel.ERROR);
			treatmentSuccess = false;
		}
		return treatmentSuccess;
	}

	// downloadFromServer
	private void downloadFromServer()
	{
		// Returns null when the list is empty or the request failed, and in both cases nothing is
		// downloaded.
		String[] filesArray = this.getServerExportFolderTree();

		this.fileNumber = 0;
		// The total is taken from the filtered list, so progress counts only files that pass the
		// import filter.
		this.filesTotalCount = filesArray != null ? filesArray.length : 0;
		if (filesArray != null)
		{
			this.localWriteMessage(
					SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgNombreFichierImport", "Nombre de fichiers à importer depuis le serveur Swing : ") + //$NON-NLS-1$ //$NON-NLS-2$
							filesArray.length, SwingDebugLogLevel.INFORMATION);
			int f = 0;
			while (!this.cancelTreatment && f < filesArray.length)
			{
				this.localWriteMessage(
						SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgImportFichier", SwingLanguageKeys.App_mgFileImport)
								+ SwingConvert.integerToString(f + 1) + " / " + SwingConvert.integerToString(filesArray.length), //$NON-NLS-1$
						SwingDebugLogLevel.INFORMATION);

				// The per-file result is ignored; failures are logged and the loop continues with
				// the next file.
				this.downloadFile(filesArray[f]);
				f++;
				this.fileNumber = f;
			}
		}
	}

	// getServerExportFolderTree
	private String[] getServerExportFolderTree()
	{
		this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgServeurNbFichierReq", SwingLanguageKeys.App_mgServerFilesListRequest) + this.importFolder, SwingDebugLogLevel.INFORMATION);
		String returnValue = "";
		boolean isReturn = true;
		String[] filesArray = null;
		try
		{
			SwingError errorMsg = new SwingError();
			// A non-null receiveModifDate asks the server only for files after that date.
			if (this.receiveModifDate != null)
			{
				returnValue = mirrorServer.getExportFolderTreeAfterDate(this.clientKey, this.receiveModifDate, errorMsg);
			}
			else
			{
				returnValue = mirrorServer.getExportFolderTree(this.clientKey, errorMsg);
			}
		}
		catch (Exception ex)
		{
			this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgWebServiceErreur", "Erreur lors de l'accès au service web : ")
					+ SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.ERROR);
			isReturn = false;
		}
		// The reply is read as follows: an empty string means no files, a string without '*' is
		// logged as a server error, and anything else is a '*'-separated list. For example,
		// "a.txt*b/c.txt*" gives two entries.
		if (isReturn)
		{
			// Cas où le dossier d'export côté serveur est vide.
			if (returnValue.length() == 0)
			{
				this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgServeurAucunFichier", SwingLanguageKeys.App_mgNoFileToImport),
						SwingDebugLogLevel.INFORMATION);
			}
			else if (returnValue.indexOf("*") == -1)
			{
				this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgServeurErreur", SwingLanguageKeys.App_mgServerError) + returnValue,
						SwingDebugLogLevel.ERROR);
			}
			else
			{
				filesArray = this.cleanAndFilterFilesArray(returnValue.split("\\*"), this.importFolderFilter);
				this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgServeurNbFichier", SwingLanguageKeys.App_mgNbFilesToImport) + SwingConvert.integerToString(filesArray.length),
						SwingDebugLogLevel.INFORMATION);
			}
		}
		// Null unless the reply parsed as a list; an empty array is possible when the filter
		// removes every entry.
		return filesArray;
	}

	// downloadFile
	public boolean downloadFile(String filename)
	{
		// A false result means the path check, the web request, the server reply, folder creation
		// or opening the file failed.
		boolean returnValue = false;

		SwingError returnErrorMsg;
		boolean isReturn;
		byte[] returnClientFileStream;
		SwingFile clientFile = null;
		byte[] fileOverStream;
		// This count starts at 1 and is only read here, so the loop makes a single
		// getFileFromServer request per file, with partN 0.
		SwingMutableInteger partsNumber = new SwingMutableInteger(1);

		// Backslashes become '/' so that skipSubFolder can split the server name. For example,
		// "x\y\f.txt" with a skip level of 1 becomes "<import>/y/f.txt".
		String localFilePath = this.importFolder + File.separator + this.skipSubFolder(filename.replace('\\', '/'), this.importSkipSubFolder);

		// Rejects names that resolve outside the import folder. For example, import folder "/d/in"
		// and name "../x" give "/d/in/../x", which resolves to "/d/x" and does not start with
		// "/d/in/".
		if (!this.isPathInFolder(this.importFolder, localFilePath))
		{
			this.localWriteMessage(
					SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgDossierErreur", SwingLanguageKeys.App_mgFolderError) + localFilePath,
					SwingDebugLogLevel.ERROR);
			return false;
		}

		returnValue = true;

		// ' Boucle complète tant qu'il y a des parties à traiter.

		int partN = 0;
		// Each pass also stops as soon as cancelTreatment is set.
		while (!this.cancelTreatment && partN < partsNumber.getValue())
		{
			if (partsNumber.getValue() >= 2)
			{
				this.localWriteMessage("Traitement de la partie " + SwingConvert.integerToString(partN + 1) + " / " + partsNumber.getValue(),
						SwingDebugLogLevel.INFORMATION);
			}

			returnClientFileStream = null;
			isReturn = true;

			try
			{

				returnErrorMsg = new SwingError();
				// Réalisation de la demande
				returnClientFileStream = mirrorServer.getFileFromServer(this.clientKey, filename, returnErrorMsg);
			}
			catch (Exception ex)
			{
				this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgWebserviceErreur", "Erreur lors de l'accès au service web : ")
						+ SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.ERROR);
				errorCount++;
				if (errorCount == 3)
				{
					this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgWebserviceTropErreur",
							SwingLanguageKeys.App_mgWebserviceTooManyErrors), SwingDebugLogLevel.ERROR);
				}
				returnClientFileStream = null;
				returnValue = false;
				isReturn = false;
			}

			// A reply of 4 bytes or fewer is treated as a server processing error.
			if (isReturn && returnClientFileStream != null && returnClientFileStream.length > 4)
			{

				// ' Affichage des données de progression
				localProgressPartEvent(partN, partsNumber.getValue());

				// ' Sauvegarde effective sur le disque (sauf si cas spécial [partsNumber.Value
				// = 0])
				// ' On restaure les parties si besoin
				if ((partN == 0 || partN == 1) && SwingFile.fileExists(localFilePath))
				{
					// When the local target already exists, Archive moves it away first, Replace
					// and Append go on, and None leaves the loop with the result still true.
					if (preDownload == SwingMirrorPreDownloadActionType.Archive)
					{
						this.archiveFile(localFilePath);
					}
					else if (preDownload != SwingMirrorPreDownloadActionType.Replace && preDownload != SwingMirrorPreDownloadActionType.Append)
					{
						break;
					}
				}
				if (partN == partsNumber.getValue() && partsNumber.getValue() == 0) // cas spécial
				{
					this.localWriteMessage(
							SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgFichierVide", SwingLanguageKeys.App_mgSaveEmptyFile) + localFilePath,
							SwingDebugLogLevel.INFORMATION);
					this.writeEmptyFile(localFilePath);
					partN++;
					continue;
				}
				// Missing parent folders are created with mkdirs before the file is opened.
				String localFolderPath = SwingFile.folderPathWithFilePath(localFilePath);
				if (this.checkLocalFolder(localFolderPath))
				{
					// On ouvre qu'une seule fois le fichier.
					if (clientFile == null)
					{
						// The file is opened once and reused for later parts, and the open flag is
						// true only in Replace mode.
						clientFile = new SwingFile(localFilePath, false, this.mActivity);
						if (!clientFile.openFile(this.preDownload == SwingMirrorPreDownloadActionType.Replace))
						{
							this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgOpenFile",
									SwingLanguageKeys.App_mgOpenFileError) + localFilePath, SwingDebugLogLevel.ERROR);
							returnValue = false;
							break;
						}
					}
					// Décompression et Ecriture dans le fichier
					if (clientFile != null)
					{
						// Each reply is decompressed before it is written, and the append flag is
						// set in Append mode or after the first parts.
						fileOverStream = SwingDataCompression.uncompressToByte(returnClientFileStream);
						if (!clientFile.writeData(fileOverStream, this.preDownload == SwingMirrorPreDownloadActionType.Append || partN > 1))
						{
							this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgDecompressionErreur",
									SwingLanguageKeys.App_mgDecompressionError) + localFilePath, SwingDebugLogLevel.ERROR);
						}
					}
				}
				else
				{
					this.localWriteMessage(
							SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgDossierErreur", SwingLanguageKeys.App_mgFolderError) + localFolderPath,
							SwingDebugLogLevel.ERROR);
					returnValue = false;
					break;
				}
			}
			else
			{
				this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgServeurTraitementErreur",
						SwingLanguageKeys.App_mgServerProcessingError), SwingDebugLogLevel.ERROR);
				returnValue = false;
				break;
			}
			partN++;
		}

		// Reached after every break as well as after normal completion, so an opened file is
		// always closed.
		if (clientFile != null)
		{
			clientFile.closeFile();
		}
		return returnValue;
	}

	// isPathInFolder
	private boolean isPathInFolder(String folderPath, String filePath)
	{
		// Null paths are rejected so that downloadFile refuses to write.
		if (folderPath == null || filePath == null)
		{
			return false;
		}
		try
		{
			// Canonical paths resolve "..", ".", and symbolic links before the prefix is compared.
			String base = new File(folderPath).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			// The trailing separator stops "/d/in2/x" from matching folder "/d/in", and the folder
			// itself never matches.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}
		catch (IOException ex)
		{
			// When canonicalization fails, the path is treated as outside the folder.
			return false;
		}
	}

	// validateImportFolderOnServer
	private boolean validateImportFolderOnServer()
	{
		boolean returnValue = false;
		SwingError error;
		try
		{
			error = new SwingError();
			returnValue = this.mirrorServer.validateImportFolder(this.clientKey, error);
		}
		catch (Exception ex)
		{
			// An exception counts as a failed validation, so the upload is skipped.
			this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgWebserviceErreur", "Erreur lors de l'accès au service web : ")
					+ SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.ERROR);
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * Returns 1 when the server accepts the given key, 0 when it refuses it, and 2 when the
	 * request throws.
	 */
	public int testConnectionWithClientKey(String clientKey)
	{
		int returnValue = 0;
		SwingError error;
		try
		{
			error = new SwingError();
			returnValue = this.mirrorServer.testConnection(clientKey, error) ? 1 : 0;
		}
		catch (Exception ex)
		{
			this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgWebserviceErreur", "Erreur lors de l'accès au service web : ")
					+ SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.ERROR);
			returnValue = 2;
		}
		return returnValue;
	}

	// cleanFolder
	private void cleanFolder(String folderPath, String filter, int daysToKeep)
	{
		if (folderPath != null)
		{
			try
			{
				File[] folderFiles;

				// Only the entries that SwingFile.getFiles returns for this folder are considered,
				// with no descent into subfolders.
				File[] fileTemp = SwingFile.getFiles(folderPath);
				if (filter == null || filter.length() == 0 || fileTemp == null)
				{
					folderFiles = fileTemp;
				}
				else
				{
					ArrayList<File> filesArray = new ArrayList<File>();

					// Wildcards become a regex: '?' becomes ".?" (zero or one character) and '*'
					// becomes ".*?". Other characters stay as regex syntax, so "log?.txt" matches
					// both "log1.txt" and "log.txt".
					String strRegEx = filter.replace("?", ".?");
					strRegEx = strRegEx.replace("*", ".*?");

					for (File oFile : fileTemp)
					{
						// Test si le nom fichier matche
						if (oFile.getName().matches(strRegEx))
						{
							filesArray.add(oFile);
						}
					}
					folderFiles = filesArray.toArray(new File[filesArray.size()]);
				}

				// The filtered list holds only names that the whole regex matches, because
				// String.matches must cover the entire name.
				for (File oFile : folderFiles)
				{
					// --- Récupération et calcul de l'âge du fichier
					Date fileModifDate = new Date(oFile.lastModified());
					Date currentDate = new Date();
					// Age in milliseconds between the last modification and now.
					long diff = currentDate.getTime() - fileModifDate.getTime();
					// The division truncates to whole days. With daysToKeep 3, a file 2.9 days old
					// counts as 2 and is kept, and one 3.0 days old is deleted.
					if (daysToKeep <= (diff / (1000 * 60 * 60 * 24)))
					{
						try
						{
							if (oFile.delete())
							{
								localWriteMessage(
										SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgFichierSupprime", SwingLanguageKeys.App_mgFileDeleted) + oFile.getPath()
												+ " (" + SwingConvert.dateTimeToString(fileModifDate) + ")", SwingDebugLogLevel.INFORMATION); //$NON-NLS-1$ //$NON-NLS-2$
							}
							else
							{
								localWriteMessage(
										SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgFichierNonSupprime", "Le fichier suivant n'a pas pu être supprimé : ")
												+ oFile.getPath(), SwingDebugLogLevel.ERROR);
							}
						}
						catch (Exception ex)
						{
							localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgFichierSupprimeErreur",
									SwingLanguageKeys.App_mgFileDeletedError) + oFile.getPath() + " : " + SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.ERROR);
						}
					}
				}
			}
			catch (Exception ex)
			{
				this.localWriteMessage(
						SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgNettoyageDossierErreur", SwingLanguageKeys.App_mgFolderCleaningError) + " '"
								+ folderPath + "' : " + SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.ERROR);
			}
		}
	}

	// cleanArchivedFiles
	public void cleanArchivedFiles()
	{
		// A zero or negative archiveTime disables cleaning altogether.
		if (this.archiveTime > 0)
		{
			this.localWriteMessage(
					SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgNettoyageFichier", SwingLanguageKeys.App_mgFileCleaning).replace("%NBJOUR%",
							SwingConvert.integerToString(this.archiveTime)), SwingDebugLogLevel.INFORMATION);
			// Both folders are cleaned, so import and export archives share the same age limit.
			this.cleanArchivedFolder(this.importFolder);
			this.cleanArchivedFolder(this.exportFolder);
		}
	}

	/**
	 * For each subfolder of the given folder, one whose path ends in "executed" (case-insensitive)
	 * is searched in the same way, and any other has its own files aged out by cleanFolder.
	 */
	private void cleanArchivedFolder(String folderPath)
	{
		if (folderPath != null)
		{
			File[] folders = SwingFile.getFolders(folderPath);
			for (File oDir : folders)
			{
				String strPath = oDir.getPath();
				if (!strPath.toLowerCase().endsWith("executed")) //$NON-NLS-1$
				{
					this.cleanFolder(strPath, null, this.archiveTime);
				}
				else
				{
					this.cleanArchivedFolder(strPath);
				}
			}
		}
	}

	// makeTree
	private void makeTree(String path, StringBuilder buffer, String rootPath, Date minDate)
	{
		// A null path or buffer adds nothing.
		if (path != null && buffer != null)
		{
			File[] files = SwingFile.getFiles(path);
			File[] folders = SwingFile.getFolders(path);
			for (File oFile : files)
			{
				Date dateFileModif = new Date(oFile.lastModified());
				// A file whose time equals minDate is left out, because before() is strict.
				if (minDate == null || minDate.before(dateFileModif))
				{
					// A non-empty root path is stripped from each entry; uploadToServer passes "",
					// so its entries stay absolute.
					if (rootPath != null && rootPath.length() > 0)
					{
						buffer.append(oFile.getPath().substring(rootPath.length()));
						buffer.append("*");
					}
					else
					{
						buffer.append(oFile.getPath());
						buffer.append("*");
					}
				}
			}

			for (File oDir : folders)
			{
				String strPath = oDir.getPath();
				// The suffix test ignores case and also matches names such as "notexecuted", which
				// are skipped as well.
				if (!strPath.toLowerCase().endsWith("executed")) //$NON-NLS-1$
				{
					this.makeTree(strPath, buffer, rootPath, minDate);
				}
			}
		}
	}

	// checkLocalFolder
	private boolean checkLocalFolder(String strFolder)
	{
		// A null folder counts as present.
		boolean returnValue = true;
		if (strFolder != null)
		{
			if (!SwingFile.folderExists(strFolder))
			{
				File oDir = new File(strFolder);
				// Returns false when mkdirs cannot create the folder, which makes the caller fail.
				returnValue = oDir.mkdirs();
			}
		}
		return returnValue;
	}

	// cutMainFile
	private boolean cutMainFile(String srcMainFileName, String tempFolder, SwingMutableInteger partsNumber, int partSize)
	{
		// Becomes true only if the source opens and every part is written; a missing source leaves
		// it false.
		boolean treatmentSuccess = false;

		if (srcMainFileName != null)
		{
			this.localWriteMessage(
					SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgDecoupageFichier", "Découpage du fichier : ") + SwingFile.fileNameWithFilePath(srcMainFileName), //$NON-NLS-1$ //$NON-NLS-2$
					SwingDebugLogLevel.INFORMATION);

			if (srcMainFileName != null && SwingFile.fileExists(srcMainFileName))
			{
				// Ouverture du fichier d'origine
				SwingFile mainFile = new SwingFile(srcMainFileName, true, this.mActivity);
				// The file size is read as an int, and the read loop stops once startRead reaches
				// it.
				int mainFileLength = SwingFile.fileSize(srcMainFileName);
				if (mainFile.openFile())
				{
					// ' Initialisation des paramètres
					partsNumber.setValue(0);
					long startRead = 0L;
					int len;
					byte[] newContentByte;
					String newFileName;
					boolean writeError = false;
					// An empty file never enters the loop, so partsNumber stays 0 and the result
					// is success.
					while (startRead < mainFileLength)
					{
						byte[] mainFileReadByte;
						// The last part takes the remaining bytes. For example, 2500 bytes with a
						// part size of 1000 gives reads of 1000, 1000 and 500 into Temp1.bin,
						// Temp2.bin and Temp3.bin.
						len = (int) (partSize >= mainFileLength - startRead ? mainFileLength - startRead : partSize);
						mainFileReadByte = mainFile.readDataInFile(startRead, len);
						newContentByte = mainFileReadByte;
						partsNumber.setValue(partsNumber.getValue() + 1);
						// The offset advances by the number of bytes actually returned, not by the
						// requested length.
						startRead += mainFileReadByte.length;
						// ' Ecriture du nouveau contenu dans le nouveau fichier
						newFileName = tempFolder + File.separator + "Temp" + SwingConvert.integerToString(partsNumber.getValue()) + ".bin";
						if (!this.writeTempFile(newFileName, newContentByte))
						{
							writeError = true;
							break;
						}
					}
					// The source file is closed whether or not a part failed to write.
					treatmentSuccess = !writeError;
					mainFile.closeFile();
				}
			}
			// The part count is logged even when cutting failed.
			this.localWriteMessage(SwingLanguage.getInstance().getTextWithKey("SwingMirrorClient_mgNombrePartie", "Nombre de partie(s) : ")
					+ SwingConvert.integerToString(partsNumber.getValue()), SwingDebugLogLevel.INFORMATION);
		}
		return treatmentSuccess;
	}

	// writeTempFile
	private boolean writeTempFile(String fileName, byte[] fileContent)
	{
		boolean returnValue = false;

		if (fileName != null)
		{
			String folderName = SwingFile.folderPathWithFilePath(fileName);
			// Missing parent folders of the temp file are created first.
			if (this.checkLocalFolder(folderName))
			{
				// Ouverture du fichier
				SwingFile tempFile = new SwingFile(fileName, true, this.mActivity);
				if (tempFile.openFile(true))
				{
					// ' On copie le contenu dans le fichier
					tempFile.writeData(fileContent, false);
					tempFile.closeFile();
					returnValue = true;
				}
			}
		}
		// True once the file opened; the result of writeData is not checked.
		return returnValue;
	}

	// writeEmptyFile
	private boolean writeEmptyFile(String fileName)
	{
		// True only when the file could be opened with the flag true and then closed.
		boolean returnValue = false;

		if (fileName != null)
		{
			SwingFile tempFile = new SwingFile(fileName, false, this.mActivity);
			if (tempFile.openFile(true))
			{
				// Ferme le fichier
				tempFile.closeFile();
				// Il est créé
				returnValue = true;
			}
			else
			{
				returnValue = false;
			}
		}
		return returnValue;
	}

	// archiveFile
	private void archiveFile(String serverFileName)
	{
		// A null name is ignored.
		if (serverFileName != null)
		{
			String name = SwingFile.fileNameWithFilePath(serverFileName);
			// The target is an "executed" subfolder next to the file, with the name prefixed by a
			// "yyyyMMdd_HHmmss_" timestamp, so repeated archives of the same name do not collide
			// within one second.
			String newPath = SwingFile.folderPathWithFilePath(serverFileName) + File.separator + "executed" + File.separator //$NON-NLS-1$
					+ SwingConvert.dateTimeToString(new Date(), "yyyyMMdd_HHmmss_") //$NON-NLS-1$
					+ name;
			// --- On archive le fichier
			SwingFile.fileMove(serverFileName, newPath);
		}
	}

	// deleteFile
	private void deleteFile(String serverFileName)
	{
		if (serverFileName != null)
		{
			SwingFile.fileDelete(serverFileName);
		}
	}

	// validateEmptyFolder
	private boolean validateEmptyFolder(String directoryPath)
	{
		// A missing folder also counts as not empty, which blocks the download with the "not
		// empty" message.
		boolean isEmpty = false;
		if (SwingFile.folderExists(directoryPath))
		{
			if (SwingFile.getFiles(directoryPath).length == 0)
				isEmpty = true;
		}
		return isEmpty;
	}

	// skipSubFolder
	private String skipSubFolder(String filePath, int skipLevel)
	{
		String strWork;
		int index;
		strWork = filePath;
		index = strWork.indexOf("/"); //$NON-NLS-1$
		// Removes up to skipLevel leading segments, and only '/' counts as a separator. For
		// example, "a/b/c.txt" gives "b/c.txt" with 1 and "c.txt" with 2 or with any higher level.
		while (skipLevel > 0 && index != -1)
		{
			strWork = strWork.substring(index + 1);
			skipLevel--;
			index = strWork.indexOf("/"); //$NON-NLS-1$
		}
		return strWork;
	}

	// cleanAndFilterFilesArray
	private String[] cleanAndFilterFilesArray(String[] filesArray, String filter)
	{
		// --- Nettoyage de la liste
		ArrayList<String> alTemp = new ArrayList<String>();
		// A null or empty input yields an empty array.
		if (filesArray != null && filesArray.length > 0)
		{
			for (String oTemp : filesArray)
			{
				// Drops empty strings produced by splitting on '*'.
				if (oTemp.length() > 0)
				{
					alTemp.add(oTemp);
				}
			}
		}
		// --- Filtrage de la liste
		if (filter != null && filter.length() > 0)
		{
			ArrayList<String> alFilesClean = new ArrayList<String>();
			for (String oTemp : alTemp)
			{
				// Case-sensitive prefix match; order and duplicates are kept.
				if (oTemp.startsWith(filter))
				{
					alFilesClean.add(oTemp);
				}
			}
			return alFilesClean.toArray(new String[alFilesClean.size()]);
		}
		return alTemp.toArray(new String[alTemp.size()]);
	}

	/**
	 * Proxy notifications are ignored; errors reach the user only through the exceptions and
	 * return values handled above.
	 */
	@Override
	public void synchroWebRequestError(String strError)
	{
	}

	@Override
	public void synchroWebRequestInfo(String strInfo)
	{
	}

	/**
	 * Maps the level to the matching Android log call under the tag "SwingMirrorClient", with
	 * other levels logged as warnings, and then forwards the same text to the listener if one is
	 * set.
	 */
	private void localWriteMessage(String msg, SwingDebugLogLevel logLevel)
	{
		switch (logLevel)
		{
			case INFORMATION:
				Log.i("SwingMirrorClient", msg);
				break;
			case WARNING:
				Log.w("SwingMirrorClient", msg);
				break;
			case ERROR:
				Log.e("SwingMirrorClient", msg);
				break;
			default:
				Log.w("SwingMirrorClient", msg);
				break;
		}

		if (this.listener != null)
		{
			this.listener.writeMessage(msg, logLevel);
		}
	}

	/**
	 * During upload, partIndex is 1-based, or 0 for an empty file; during download, it is 0 out of
	 * 1.
	 */
	private void localProgressPartEvent(int partIndex, int partCount)
	{
		if (this.listener != null)
		{
			this.listener.progressChanged(this.fileNumber, this.filesTotalCount, partIndex, partCount);
		}
	}
}
