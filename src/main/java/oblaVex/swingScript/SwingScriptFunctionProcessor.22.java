package oblaVex.swingScript;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingIniFile.SwingIniFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingMirrorClient.SwingMirrorClientEngine;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

/**
 * The script functions supported
 */
public class SwingScriptFunctionProcessor implements
		SwingStudioPlayerPopoverListener, SwingControlEditionListener, SwingScriptThreadListener, SwingBarcodeScannerManagerListener, SwingShellIntentEventListener, SwingAudioRecordDialogListener {
    //region --------------- Lifecycle data ---------------------------------------
    private SwingAppliData appliData;
	private SwingDebug debug;
	private SwingDatabase database;
    //endregion --------------- Lifecycle data ---------------------------------------

    //region --------------- Class data ---------------------------------------
	private String barcodeFromCamera;
	/**
	 * Set once the scan activity is started; nothing in this class clears it.
	 */
	private boolean isScanning;
    //endregion --------------- Class data ---------------------------------------
	//----------------------------------------------------------------------
	// Public methods
	//----------------------------------------------------------------------

	public void functionBARCODESCANNER_ASKCAMERABARCODE(SwingScriptFunctionParam param) {
		/*
		 * Opens the camera for a barcode reading
		 * An optional string parameter gives the allowed barcode formats
		 */

		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		// Zero arguments scan in the default mode, one argument restricts the allowed formats, and
		// more arguments are an error.
		if (param.getArgFunction().size() <= 1) {
			// Clear the previous reading so a cancelled scan returns an empty string instead of
			// the last barcode.
			if (barcodeFromCamera != null)
				barcodeFromCamera = null;

            // The lock is set up before the scan activity starts, so the wait below has something
            // to block on when the result comes back.
            initNewScriptThreadLock();
            
			Intent intent = new Intent(
					"com.google.zxing.client.android.SCAN");

			if (param.getArgFunction().size() == 1)
			{
				intent.putExtra("SCAN_FORMATS", param.getArgFunction().get(0));
			}
			else
			{
				intent.putExtra("SCAN_MODE", "SCAN_MODE");
			}

			// Calculate the camera preview size
			int orientation = appliData.getActivity().getResources().getConfiguration().orientation;
			// A screen diagonal under 7 inches counts as a smartphone.
			boolean isSmartPhone = (SwingDeviceInfo.getScreenDiagonalInch(appliData.getActivity()) < 7) ? true : false;

			// Portrait smartphones get 80% of the screen height as scan width, all others 70% of
			// the screen width. The height is 150 dp in both cases. A portrait phone 2000 px tall
			// gets a scan area 1600 px wide.
			if ((orientation == Configuration.ORIENTATION_PORTRAIT) && (isSmartPhone))
			{
				// SmartPhone in portrait
				intent.putExtra("SCAN_WIDTH", (int) (SwingDeviceInfo.getScreenHeight(appliData.getActivity().getWindowManager()) * 0.80));
				intent.putExtra("SCAN_HEIGHT", SwingConvert.dpValueOf(150, appliData.getActivity()));
			}
			else
			{
				// Tablet or SmartPhone in landscape
				intent.putExtra("SCAN_WIDTH", (int) (SwingDeviceInfo.getScreenWidth(appliData.getActivity().getWindowManager()) * 0.70));
				intent.putExtra("SCAN_HEIGHT", SwingConvert.dpValueOf(150, appliData.getActivity()));
			}

            // Add the script as listener for the intent events
            appliData.getShell().getShellMainView().getStackIntentResult().add(this);

			appliData.getShell().getShellMainView().startActivityForResult(intent, 257);
			isScanning = true;

			// The resume will be done on intent result
            waitForScriptThreadUnlock();

			// A null reading, as after a cancelled scan, is returned as an empty string.
			if (barcodeFromCamera != null)
				param.setReturnValue(barcodeFromCamera);
			else
				param.setReturnValue("");
		} else
			param.setErrorMessage("BARCODESCANNER_ASKCAMERABARCODE args");

		return;
	}

	public void functionBARCODESCANNER_SETSCRIPT_ONSCAN (SwingScriptFunctionParam param) {
		/*
		 * This function define a script to execute when scanner reads a scaned data
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 1)
		{
			// With no scanner manager the call does nothing and sets no error.
			if (appliData.getBarcodeScannerManager() != null)
			{
                final String scriptCode = param.getArgFunction().get(0);

			    // Unlike the connect, disconnect and low battery setters, this one runs on the UI
			    // thread while the script thread waits. An exception there is logged and not
			    // reported to the script.
			    new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                    @Override
                    public void onRunOnUIThread() {
                        try {
                            appliData.getBarcodeScannerManager().setScriptCodeOnScan(scriptCode);
                        } catch (Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "BARCODESCANNER_SETSCRIPT_ONSCAN", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();
			}
		} else
			param.setErrorMessage("BARCODESCANNER_SETSCRIPT_ONSCAN args");

		return;
	}


	public void functionBARCODESCANNER_SETSCRIPT_ONCONNECT (SwingScriptFunctionParam param) {
		/*
		 * This function define a script to execute when scanner is connect
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 1)
		{
			if (appliData.getBarcodeScannerManager() != null)
			{
				final String scriptCode = param.getArgFunction().get(0);

				appliData.getBarcodeScannerManager().setScriptCodeOnConnect(scriptCode);
			}
		} else
			param.setErrorMessage("BARCODESCANNER_SETSCRIPT_ONCONNECT args");

		return;
	}


	public void functionBARCODESCANNER_SETSCRIPT_ONDISCONNECT (SwingScriptFunctionParam param) {
		/*
		 * This function define a script to execute on scanner disconnection
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 1)
		{
			if (appliData.getBarcodeScannerManager() != null)
			{
				final String scriptCode = param.getArgFunction().get(0);

				appliData.getBarcodeScannerManager().setScriptCodeOnDisconnect(scriptCode);
			}
		} else
			param.setErrorMessage("BARCODESCANNER_SETSCRIPT_ONDISCONNECT args");

		return;
	}


	public void functionBARCODESCANNER_SETSCRIPT_ONLOWBATTERY (SwingScriptFunctionParam param) {
		/*
		 * This function define a script to execute when the scanner is in low battery
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 1)
		{
			if (appliData.getBarcodeScannerManager() != null)
			{
				final String scriptCode = param.getArgFunction().get(0);

				appliData.getBarcodeScannerManager().setScriptCodeOnLowBattery(scriptCode);
			}
		} else
			param.setErrorMessage("BARCODESCANNER_SETSCRIPT_ONLOWBATTERY args");

		return;
	}

	public void functionBARCODESCANNER_SENDTEXT (SwingScriptFunctionParam param) {
		/*
		 * This function send a text to the scanner to display it
		 */
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 1)
		{
			if (appliData.getBarcodeScannerManager() != null)
			{
				final String text = param.getArgFunction().get(0);
				// The text is sent on the UI thread while the script thread waits; a failure is
				// only logged.
				new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                    @Override
                    public void onRunOnUIThread() {
                        try {
                            appliData.getBarcodeScannerManager().sendTextToDevice(text);
                        } catch (Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "BARCODESCANNER_SENDTEXT", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();
			}
		} else
			param.setErrorMessage("BARCODESCANNER_SENDTEXT args");

		return;
	}

	public void functionBARCODE_TO_BASE64(SwingScriptFunctionParam param) {
		/*
		 * This function encode a string in a barcode and transform it in a encoded base 64 PNG image
		 * Parameters: data, barcode format, width and optional height
		 */

		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if ((param.getArgFunction().size() == 3) || (param.getArgFunction().size() == 4))
		{
			// Without a scanner manager no image is produced and no error is set, even though
			// encoding does not use the manager.
			if (appliData.getBarcodeScannerManager() != null)
			{
				String data = param.getArgFunction().get(0);
				BarcodeFormat type;
				try {
					// valueOf needs the exact enum constant name, such as "QR_CODE". Any other
					// spelling throws, becomes null and is reported as a bad barcode type below.
					type = BarcodeFormat.valueOf(param.getArgFunction().get(1));
				} catch (IllegalArgumentException e) {
					type = null;
				}

				if (type == null)
				{
					param.setErrorMessage("BARCODE_TO_BASE64 bad barcode type: " + param.getArgFunction().get(1));
				}
				else
				{
					// Width falls back to 600 when the argument is not an integer. Without a
					// fourth argument the height is a third of the width, e.g. 600 gives 200.
					int width = SwingConvert.stringToInteger(param.getArgFunction().get(2), 600);
					int height = (param.getArgFunction().size() == 4) ? SwingConvert.stringToInteger(param.getArgFunction().get(3)) : width / 3;

					try {
						// The encoder may return a matrix larger than requested when the symbol
						// needs more room, so the pixel buffer is sized from the result, not from
						// width and height.
						BitMatrix result = new MultiFormatWriter().encode(data, type, width, height);
						int wB = result.getWidth();
						int hB = result.getHeight();
						int[] pixels = new int[wB * hB];
						for (int y = 0; y < hB; y++) {
							int offset = y * wB;
							for (int x = 0; x < wB; x++) {
								pixels[offset + x] = result.get(x, y) ? Color.BLACK: Color.WHITE;
							}
						}
						Bitmap bitmap = Bitmap.createBitmap(wB, hB, Bitmap.Config.ARGB_8888);
						bitmap.setPixels(pixels, 0, wB, 0, 0, wB, hB);

						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value 100 has no effect.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
						byte[] data1 = bos.toByteArray();

						param.setReturnValue(SwingConvert.dataToBase64String(data1));
					} catch (WriterException e) {
						e.printStackTrace();
					}
				}
			}
		} else
			param.setErrorMessage("BARCODE_TO_BASE64 args");

		return;
	}

	public void functionFILE_INI_NEW(SwingScriptFunctionParam param) {
		/*
		 * This function allocate space for an ini file and affect a code for it
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 1)
		{
			String code = param.getArgFunction().get(0);

			// Creating under an existing code discards the previous ini for that code.
			if (param.getIniFiles().get(code) != null)
			{
				param.getIniFiles().remove(code);
			}

			SwingIniFile ini = new SwingIniFile();
			param.getIniFiles().put(code, ini);
		} else
			param.setErrorMessage("FILE_INI_NEW args");

		return;
	}


	public void functionFILE_INI_LOAD(SwingScriptFunctionParam param) {
		/*
		 * This function load an ini file with a code
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2)
		{
			String code = param.getArgFunction().get(0);
			String fileName = param.getArgFunction().get(1);

			if (SwingFile.fileExists(fileName) == true)
			{
				// Load the data from file
				Exception error = null;
				String data = null;
				try {
					// The bytes are decoded with the platform default charset, the same one
					// getBytes uses in FILE_INI_SAVE.
					data = new String (SwingFile.fileToData(fileName));
				} catch (Exception e) {
					error = e;
				}
				
				// The existing ini under this code is replaced only after a successful read. A
				// missing or unreadable file leaves it as it was.
				if (error == null)
				{
					if (param.getIniFiles().get(code) != null)
					{
						param.getIniFiles().remove(code);
					}

					SwingIniFile ini = new SwingIniFile(data);
					param.getIniFiles().put(code, ini);
				} else {
					param.setErrorMessage(String.format("FILE_INI_LOAD\n-----\n%s", error));
				} 
			} else {
				param.setErrorMessage(String.format("FILE_INI_LOAD\n-----\n%s %s", "File not found", fileName));
			}
		} else
			param.setErrorMessage("FILE_INI_LOAD args");

		return;
	}

	public void functionFILE_INI_SAVE(SwingScriptFunctionParam param) {
		/*
		 * This function save an ini file data with a code
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2)
		{
			String code = param.getArgFunction().get(0);
			String fileName = param.getArgFunction().get(1);

			SwingIniFile ini = param.getIniFiles().get(code);
			if (ini != null)
			{
				String data = ini.getDataString();

				try {
					SwingFile.dataToFile(fileName, data.getBytes());
				} catch (Exception e) {
					// The message carries the whole stack trace of the failure.
					param.setErrorMessage(String.format("FILE_INI_SAVE\n-----\n%s %s : %s", "Error while saving to file", fileName, Arrays.toString(e.getStackTrace())));
				}
			} else
				param.setErrorMessage(String.format("FILE_INI_SAVE\n-----\n%s : %s", "Code not found", code));
		} else
			param.setErrorMessage("FILE_INI_SAVE args");

		return;
	}


	public void functionFILE_INI_ADDSECTION(SwingScriptFunctionParam param) {
		/*
		 * This function add a section in the ini file corresponding to the code
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2)
		{
			String code = param.getArgFunction().get(0);
			String sectionName = param.getArgFunction().get(1);

			SwingIniFile ini = param.getIniFiles().get(code);
			if (ini != null)
			{
				ini.addSection(sectionName);
			} else
				param.setErrorMessage(String.format("FILE_INI_ADDSECTION\n-----\n%s : %s", "Code not found", code));
		} else
			param.setErrorMessage("FILE_INI_ADDSECTION args");

		return;
	}

	public void functionFILE_INI_DELETESECTION(SwingScriptFunctionParam param)
	{
		/*
		 * This function delete a section in the ini file corresponding to the code. 
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2)
		{
			String code = param.getArgFunction().get(0);
			String sectionName = param.getArgFunction().get(1);

			SwingIniFile ini = param.getIniFiles().get(code);
			if (ini != null)
			{
				ini.deleteSection(sectionName);
			} else
				param.setErrorMessage(String.format("FILE_INI_DELETESECTION\n-----\n%s : %s", "Code not found", code));
		} else
			param.setErrorMessage("FILE_INI_DELETESECTION args");

		return;

	}



	public void functionFILE_INI_GETVALUE(SwingScriptFunctionParam param) {
		/*
		 * This function returns the value of the key in section in the ini file corresponding to the code
		 */

		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		// Arguments are code, section, key and a default value.
		if (param.getArgFunction().size() == 4)
		{
			String code = param.getArgFunction().get(0);
			String sectionName = param.getArgFunction().get(1);
			String key = param.getArgFunction().get(2);

			SwingIniFile ini = param.getIniFiles().get(code);
			if (ini != null)
			{
				param.setReturnValue(ini.getValueForKey(key, sectionName));
			} else
				param.setErrorMessage(String.format("FILE_INI_GETVALUE\n-----\n%s : %s", "Code not found", code));

			// The fourth argument is the default. It is returned when the key is missing, and also
			// when the code is unknown, alongside the error message.
			if (param.getReturnValue() == null)
				param.setReturnValue(param.getArgFunction().get(3));

		} else
			param.setErrorMessage("FILE_INI_GETVALUE args");

		return;
	}


	public void functionFILE_INI_SETVALUE(SwingScriptFunctionParam param) {
		/*
		 * This function change the value of the key in section in the ini file corresponding to the code
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		// Arguments are code, section, key and the new value.
		if (param.getArgFunction().size() == 4)
		{
			String code = param.getArgFunction().get(0);
			String sectionName = param.getArgFunction().get(1);
			String key = param.getArgFunction().get(2);
			String value = param.getArgFunction().get(3);

			SwingIniFile ini = param.getIniFiles().get(code);
			if (ini != null)
			{
				// A false result means the section does not exist; the error names the section.
				if (ini.setValue(value, key, sectionName) == false)
					param.setErrorMessage(String.format("FILE_INI_SETVALUE\n-----\n%s : %s", "Section not found", sectionName));
			} else
				param.setErrorMessage(String.format("FILE_INI_SETVALUE\n-----\n%s : %s", "Code not found", code));

		} else
			param.setErrorMessage("FILE_INI_SETVALUE args");

		return;
	}


	public void functionMIRRORCLIENT_START(SwingScriptFunctionParam param) {
		/*
		 * This function start the mirrorclient treatment
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 4)
		{
			String type = param.getArgFunction().get(0);
			String login = param.getArgFunction().get(1);
			String password = param.getArgFunction().get(2);
			String jwt = param.getArgFunction().get(3);

			// The engine is started here and this class keeps no reference to it.
			SwingMirrorClientEngine mirrorEngine = new SwingMirrorClientEngine(jwt, login, password, SwingConvert.stringToMirrorClientType(type), appliData);
			mirrorEngine.startTreatment();
		} else
			param.setErrorMessage("MIRRORCLIENT_START args");

		return;
	}


    public void functionMIRROR_ADDUPADTE_DOC(SwingScriptFunctionParam param) {
        /*
         * This function add or update an element in the mirrorclient transfert table
         * First parameter can be filename or gestiondocID depending on what is available
         */

        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 3) {
            try {
                // Find the file name
                String type = param.getArgFunction().get(0);
                String value = param.getArgFunction().get(1);
                String transfertDirection = param.getArgFunction().get(2);
                String fileName = "";
                String gestionDocId = "";

                // The type match ignores case and only the spelling "gestioondoc_id" triggers a
                // lookup. Any other type takes the value as a document ID without one, so fileName
                // stays empty and the call ends with "Undefined fileName".
                if (type.equalsIgnoreCase("filename")) {
                    fileName = value;
                } else if (type.equalsIgnoreCase("gestioondoc_id")) {
                    gestionDocId = value;
                    // Single quotes are doubled to keep the ID inside the SQL literal, e.g. a'b
                    // becomes a''b.
                    String filterDocList = "SELECT fichier FROM sw_data_gestiondoc WHERE gestiondoc_ID = '" + String.valueOf(gestionDocId).replace("'", "''") + "'";
                    // The scalar query may give null; the check below treats null like an empty
                    // name.
                    fileName = database.executeScalarQueryWithString(filterDocList);
                } else {
                    gestionDocId = value;
                }

                // Check data
                if ((fileName != null) && (fileName.length() > 0)) {
                    // read the table
                    SwingDbGenericTable mirrorclientTransfer = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(),
                            "sw_data_mirroclienttransfert", appliData.getActivity());
                    // The table is created if needed before it is read; if that fails the call
                    // stops with an error.
                    if (mirrorclientTransfer.createMainTable()) {
                        SwingError error = new SwingError();
                        if (mirrorclientTransfer.fillWithWhereConstraint("filename = '" + fileName.replace("'", "''") + "' AND transfertDirection = '" + String.valueOf(transfertDirection).replace("'", "''") + "'", null, null, null)) {
                            SwingDataRow mgTransfertRow = null;
                            // Exactly one row for this file and direction is updated in place. No
                            // match, or several matches, leads to a new row being added instead.
                            if (mirrorclientTransfer.getTable().rows.size() == 1)
                                mgTransfertRow = mirrorclientTransfer.getTable().firstRow();
                            else
                                mgTransfertRow = mirrorclientTransfer.newRow();

                            if (mgTransfertRow != null) {
                                // The returned value is the row's first field, read before the
                                // fields below are written, so for a new row it holds whatever
                                // newRow put there.
                                param.setReturnValue(mgTransfertRow.fieldValueAsStringAtIndex(0));

                                mgTransfertRow.setFieldValueByName("filename", fileName);
                                mgTransfertRow.setFieldValueByName("transfertDirection", transfertDirection);
                                // Each add or update resets the status to 0.
                                mgTransfertRow.setFieldValueByName("statut", 0);
                                // The document ID is written only when the database accepts it as
                                // valid.
                                if (database.isValidID(gestionDocId))
                                    mgTransfertRow.setFieldValueByName("gestiondoc_ID", gestionDocId);

                                mirrorclientTransfer.addRow(mgTransfertRow, error);
                                param.setErrorMessage("MIRROR_ADDUPDATE_DOC\n-----\n" + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableAddError", SwingLanguageKeys.App_mgGenericTableAddError) + " : " + SwingDebug.getExceptionShortMsg(error.getError()));
                            } else
                                param.setErrorMessage("MIRROR_ADDUPDATE_DOC\n-----\n" + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableNewRowError", SwingLanguageKeys.App_mgGenericTableNewRowError));
                        } else
                            param.setErrorMessage("MIRROR_ADDUPDATE_DOC\n-----\n" + SwingDebug.getExceptionShortMsg(error.getError()));
                    } else {
                        param.setErrorMessage("MIRROR_ADDUPDATE_DOC\n-----\n" + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError", SwingLanguageKeys.App_mgGenericTableCreateError) + " : sw_data_mirrorclienttransfert");
                    }
                } else {
                    param.setErrorMessage("MIRROR_ADDUPDATE_DOC\n-----\nUndefined fileName");
                }
            } catch (Exception e) {
                param.setErrorMessage("MIRROR_ADDUPDATE_DOC\n-----\n" + SwingDebug.getExceptionShortMsg(e));
            }
        } else
            param.setErrorMessage("MIRROR_ADDUPADTE_DOC args");

        return;
    }

    public void functionMIRROR_IMPORTFOLDER(SwingScriptFunctionParam param) {
	    // Return the mirrorclient import folder
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 1) {
            String[] args = new String[] {param.getArgFunction().get(0)};

            // The code is bound as a query parameter. With no matching row the return value stays
            // unset.
            SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery("SELECT importFolder FROM sw_data_mirrorclientconfig WHERE codeMirrorclientconfig = ?", args);
            if (query.fetchQuery())
            {
                param.setReturnValue(query.fieldValueAsStringAtIndex(0));
            }

            // The query is closed whether or not a row was fetched.
            query.closeQuery();
        } else
            param.setErrorMessage("MIRROR_IMPORTFOLDER args");

    }

    public void functionMIRROR_EXPORTFOLDER(SwingScriptFunctionParam param) {
        // Return the mirrorclient export folder
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 1) {
            String[] args = new String[] {param.getArgFunction().get(0)};

            // Same rules as MIRROR_IMPORTFOLDER, reading exportFolder instead.
            SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery("SELECT exportFolder FROM sw_data_mirrorclientconfig WHERE codeMirrorclientconfig = ?", args);
            if (query.fetchQuery())
            {
                param.setReturnValue(query.fieldValueAsStringAtIndex(0));
            }

            query.closeQuery();
        } else
            param.setErrorMessage("MIRROR_EXPORTFOLDER args");

    }
}
