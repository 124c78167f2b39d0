package oblaVex.swingScript;
import android.os.SystemClock;
import android.util.Log;
import com.elratix.swingmobileengine.SwingMobileApplication;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.BluetoothDiscoverer;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingReport.SwingReport;
import oblaVex.swingReport.SwingReportEnum;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Hosts the script functions; each functionXXX reads string arguments from its
 * SwingScriptFunctionParam and reports through it. The return type is set before the argument
 * count is checked, so it is set even when the call ends with the "<NAME> args" error.
 */
public class SwingScriptFunctionProcessor
		implements SwingStudioPlayerPopoverListener, SwingControlEditionListener, SwingScriptThreadListener,
		SwingBarcodeScannerManagerListener, SwingShellIntentEventListener, SwingAudioRecordDialogListener {

	/**
	 * Distance is this radius times the arc in radians, so a 0.0001 rad arc gives about 637.28,
	 * returned as "637".
	 */
	private static double EARTH_RADIUS_IN_METERS = 6372797.560856;

	private SwingAppliData appliData;
	private SwingDatabase database;
	private SwingScript script;
	private SwingDebug debug;

	public void functionGET_DISTANCE_APPROX(SwingScriptFunctionParam functionExecutor) {
		functionExecutor.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (functionExecutor.getArgFunction().size() == 4) {
			double latitude1 = SwingConvert.stringToDouble(functionExecutor.getArgFunction().get(0));
			double longitude1 = SwingConvert.stringToDouble(functionExecutor.getArgFunction().get(1));
			double latitude2 = SwingConvert.stringToDouble(functionExecutor.getArgFunction().get(2));
			double longitude2 = SwingConvert.stringToDouble(functionExecutor.getArgFunction().get(3));
			// The int cast truncates toward zero, so fractions are dropped rather than rounded.
			// Distances past Integer.MAX_VALUE cannot fit, but Earth-scale arcs stay well below
			// it.
			functionExecutor.setReturnValue(
					SwingConvert.integerToString((int) (EARTH_RADIUS_IN_METERS * SwingConvert.arcInRadians(latitude1, longitude1, latitude2, longitude2))));
		} else {
			functionExecutor.setErrorMessage("GET_DISTANCE_APPROX args");
		}
    }

    //region function TODAY
	public void functionTODAY(SwingScriptFunctionParam functionExecutor) {
		functionExecutor.setReturnType(SwingScriptKeywords.FIELD_STRING);
		// With no argument the default pattern is used. With one argument it is taken as the
		// pattern, and a null result or any exception yields "" instead of an error.
		if (functionExecutor.getArgFunction().size() == 0) {
			functionExecutor.setReturnValue(SwingConvert.dateTimeToString(new Date(), "yyyy-MM-dd"));
		} else if (functionExecutor.getArgFunction().size() == 1) {
			try {
				functionExecutor.setReturnValue(SwingConvert.dateTimeToString(new Date(), functionExecutor.getArgFunction().get(0)));
				if (functionExecutor.getReturnValue() == null)
					functionExecutor.setReturnValue("");
			} catch (Exception ex) {
				functionExecutor.setReturnValue("");
			}
		} else {
			functionExecutor.setErrorMessage("TODAY args");
		}
	}
	//endregion

    //region function NOW
	public void functionNOW(SwingScriptFunctionParam functionExecutor) {
		functionExecutor.setReturnType(SwingScriptKeywords.FIELD_STRING);
		// Same contract as TODAY, with time of day in the default pattern.
		if (functionExecutor.getArgFunction().size() == 0) {
			functionExecutor.setReturnValue(SwingConvert.dateTimeToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		} else if (functionExecutor.getArgFunction().size() == 1) {
			try {
				functionExecutor.setReturnValue(SwingConvert.dateTimeToString(new Date(), functionExecutor.getArgFunction().get(0)));
				if (functionExecutor.getReturnValue() == null)
					functionExecutor.setReturnValue("");
			} catch (Exception ex) {
				functionExecutor.setReturnValue("");
			}
		} else {
			functionExecutor.setErrorMessage("NOW args");
		}
	}
	//endregion

	//region function EXECUTE_SCRIPT_FOREACH_ROW
	public void functionEXECUTE_SCRIPT_FOREACH_ROW(SwingScriptFunctionParam functionExecutor) {
		functionExecutor.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (functionExecutor.getArgFunction().size() == 3) {
			// "-1" is the result whenever no row is processed: no script found, an empty JSON
			// array or an empty table. Error paths also leave it in place.
			functionExecutor.setReturnValue("-1");
			String argScript = functionExecutor.getArgFunction().get(0);
			String argSource = functionExecutor.getArgFunction().get(1);
			String argRequestSource = functionExecutor.getArgFunction().get(2);
			String requestGet = "";
			// In V4 the script table is qualified with the configuration schema name. Otherwise
			// the form script table is read unqualified. The same choice repeats in every function
			// that loads a script by code.
			if (SwingMobileApplication.swingV4) {
				requestGet = "SELECT script FROM " + database.getConfigSchemaName() + "sw_data_confScript WHERE CodeConfscript = ?";
			} else {
				requestGet = "SELECT script FROM sw_data_formscript WHERE codeFormscript = ?";
			}
			SwingDatabaseQuery scriptQuery = database.databaseQueryFactoryWithQuery(requestGet, argScript);
			String scriptToExecuteSt = scriptQuery.executeScalarQuery("");
			SwingStringEx scriptToExecute = new SwingStringEx(scriptToExecuteSt);
			// The lookup query is closed before any row script runs, so nested scripts never run
			// while it is open.
			scriptQuery.closeQuery();
			if (scriptToExecute.length() > 0) {
				if (argSource.contentEquals("json")) {
					try {
						JSONArray jsonArray = new JSONArray(argRequestSource);
						int rowCount = jsonArray.length();
						if (rowCount > 0) {
							SwingScript swingScript = new SwingScript(appliData);
							SwingStringEx debugLog = new SwingStringEx();
							for (int j = 0; j < jsonArray.length(); j++) {
								ArrayList<SwingScriptTokenCouple> scriptParams = new ArrayList<>();
								JSONObject jsonObj = jsonArray.getJSONObject(j);
								Iterator<String> keyStrings = jsonObj.keys();
								while (keyStrings.hasNext()) {
									String key = keyStrings.next();
									Object val = jsonObj.get(key);
									// Every column reaches the script as a string parameter named
									// after its key. org.json gives JSON null as JSONObject.NULL,
									// whose text is "null".
									scriptParams.add(new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_STRING, key, val != null ? val.toString() : ""));
									debugLog.innerAppend(String.format("%s=%s\n", key, val != null ? val.toString() : ""));
								}
								debug.addDebug("Script", "ScriptFunctionProcessor", "EXECUTE_SCRIPT_FOREACH_ROW", debugLog.getText().toString(), null,
										SwingDebugLogLevel.INFORMATION, appliData.getActivity());
								String result = swingScript.executeScript(argScript, scriptToExecute.getText().toString(), scriptParams,
										functionExecutor.getShellSubView(), functionExecutor.getStudioPlayer(), true);
								if (SwingStringEx.toLower(result).contentEquals("cancel")) {
									functionExecutor.setScriptReturnValue(argScript);
									functionExecutor.setTokenType(SwingScriptKeywords.ERR_END);
								}
							}
							// This is the size of the array, not a count of scripts that
							// completed.
							functionExecutor.setReturnValue(String.valueOf(rowCount));
						}
					} catch (Exception ex) {
						functionExecutor.setErrorMessage("EXECUTE_SCRIPT_FOREACH_ROW error: " + ex.getMessage());
					}
				} else {
					// A source other than "json", "sql" or "unisearch" leaves dataTable null and
					// ends in the "dataTable is NULL" error.
					SwingDataTable dataTable = null;
					if (argSource.contentEquals("sql")) {
						dataTable = database.executeAdapterQueryWithString(argRequestSource);
					} else if (argSource.contentEquals("unisearch")) {
						// An empty request uses the current UniSearch result of the shell
						// sub-view. A non-empty one is passed to the studio player as a UniSearch
						// name.
						if (argRequestSource.length() == 0) {
							if (functionExecutor.getShellSubView() != null && functionExecutor.getShellSubView().getUniSearchView() != null)
								dataTable = functionExecutor.getShellSubView().getUniSearchView().getResultTable();
						} else {
							if (functionExecutor.getStudioPlayer() != null) {
								dataTable = functionExecutor.getStudioPlayer().uniSearchResultTable(argRequestSource);
							}
						}
					}
					if (dataTable != null) {
						debug.addDebug("Script", "ScriptFunctionProcessor", "EXECUTE_SCRIPT_FOREACH_ROW",
								"DataTable contains " + String.valueOf(dataTable.rows.size()) + " recordings", null, SwingDebugLogLevel.INFORMATION,
								appliData.getActivity());
						if (dataTable.rows.size() > 0) {
							SwingScript swingScript = new SwingScript(appliData);
							for (SwingDataRow row : dataTable.rows) {
								ArrayList<SwingScriptTokenCouple> scriptParams = new ArrayList<>();
								SwingStringEx debugLog = new SwingStringEx();
								for (int i = 0; i < dataTable.columns.size(); i++) {
									String fieldValue = "";
									// A field that cannot be read is passed as "", so one bad cell
									// does not stop the row.
									try {
										fieldValue = row.fieldValueAsStringAtIndex(i);
									} catch (Exception e) {
										e.printStackTrace();
									}
									scriptParams.add(new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_STRING, dataTable.columns.get(i).getColumnName(),
											fieldValue != null ? fieldValue : ""));
									debugLog.innerAppend(String.format("%s=%s\n", dataTable.columns.get(i).getColumnName(), fieldValue));

								}
								debug.addDebug("Script", "ScriptFunctionProcessor", "EXECUTE_SCRIPT_FOREACH_ROW", debugLog.getText().toString(), null,
										SwingDebugLogLevel.INFORMATION, appliData.getActivity());
								String result = swingScript.executeScript(argScript, scriptToExecute.getText().toString(), scriptParams,
										functionExecutor.getShellSubView(), functionExecutor.getStudioPlayer(), true);
								if (SwingStringEx.toLower(result).contentEquals("cancel")) {
									functionExecutor.setScriptReturnValue(argScript);
									functionExecutor.setTokenType(SwingScriptKeywords.ERR_END);
								}
							}
							functionExecutor.setReturnValue(String.valueOf(dataTable.rows.size()));
						}
					} else {
						functionExecutor.setErrorMessage("EXECUTE_SCRIPT_FOREACH_ROW dataTable is NULL");
					}
				}
			} else {
				debug.addDebug("Script", "ScriptFunctionProcessor", "EXECUTE_SCRIPT_FOREACH_ROW", "No script to execute", null,
						SwingDebugLogLevel.INFORMATION, appliData.getActivity());
			}
		} else {
			functionExecutor.setErrorMessage("EXECUTE_SCRIPT_FOREACH_ROW args");
		}
	}

	//endregion

	//region function EXECUTE_SCRIPT_FOREACH_ITEM
	public void functionEXECUTE_SCRIPT_FOREACH_ITEM(SwingScriptFunctionParam functionExecutor) {
		functionExecutor.setReturnType(SwingScriptKeywords.NONE);
		if (functionExecutor.getArgFunction().size() == 3) {
			String argScript = functionExecutor.getArgFunction().get(0);
			String argExpressionList = functionExecutor.getArgFunction().get(1);
			String argExpressionSeparator = functionExecutor.getArgFunction().get(2);
			// String.split takes a regular expression, so separators such as "|" or "." must be
			// escaped. Trailing empty items are dropped, so "a;b;;" with ";" gives two items. An
			// empty list gives one empty item, so the script still runs once.
			String[] items = argExpressionList.split(argExpressionSeparator);
			if (items.length > 0) {
				String requestGet = "";
				if (SwingMobileApplication.swingV4)
					requestGet = "SELECT script FROM " + database.getConfigSchemaName() + "sw_data_confScript WHERE CodeConfscript = ?";
				else
					requestGet = "SELECT script FROM sw_data_formscript WHERE codeFormscript = ?";
				SwingDatabaseQuery scriptQuery = database.databaseQueryFactoryWithQuery(requestGet, argScript);
				String script = scriptQuery.executeScalarQuery("");
				scriptQuery.closeQuery();
				if (script.length() > 0) {
					SwingScript swingScript = new SwingScript(appliData);
					for (String item : items) {
						SwingScriptTokenCouple scriptParam = new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_STRING, "value", item);
						ArrayList<SwingScriptTokenCouple> scriptParams = new ArrayList<>();
						scriptParams.add(scriptParam);
						String result = swingScript.executeScript(argScript, script, scriptParams, functionExecutor.getShellSubView(),
								functionExecutor.getStudioPlayer(), true);
						// "cancel" is matched in any case and also ends the calling script through
						// ERR_END. "breakforeach" only stops the loop here, and must be lower case
						// in this function.
						if ("cancel".equals(result.toLowerCase())) {
							functionExecutor.setScriptReturnValue(argScript);
							functionExecutor.setTokenType(SwingScriptKeywords.ERR_END);
							break;
						} else if ("breakforeach".equals(result)) break;
					}
				} else {
					debug.addDebug("Script", "ScriptFunctionProcessor", "EXECUTE_SCRIPT_FOREACH_ITEM", "No script to execute", null,
							SwingDebugLogLevel.INFORMATION, appliData.getActivity());
					SwingMessageBox.showInfoMessage("ScriptFunctionProcessor", "EXECUTE_SCRIPT_FOREACH_ITEM No script to execute", appliData.getActivity());
				}
			} else {
				debug.addDebug("Script", "ScriptFunctionProcessor", "EXECUTE_SCRIPT_FOREACH_ITEM", "No value to execute script with", null,
						SwingDebugLogLevel.INFORMATION, appliData.getActivity());
				SwingMessageBox.showInfoMessage("ScriptFunctionProcessor", "EXECUTE_SCRIPT_FOREACH_ITEM No value to execute script with", appliData.getActivity());
			}
		} else {
			functionExecutor.setErrorMessage("EXECUTE_SCRIPT_FOREACH_ITEM args");
		}
	}
	//endregion

	//region function EXECUTE_SCRIPT_FOREACH_LINE
	public void functionEXECUTE_SCRIPT_FOREACH_LINE(SwingScriptFunctionParam functionExecutor) {
		functionExecutor.setReturnType(SwingScriptKeywords.NONE);
		int size = functionExecutor.getArgFunction().size();
		if ((size >= 2) && (size <= 4)) {
            String argScript = functionExecutor.getArgFunction().get(0);
			String argFileName = functionExecutor.getArgFunction().get(1);
			// By default lines end in "\r\n", so a file with bare "\n" endings arrives as one
			// item. The separator is a regular expression, as in EXECUTE_SCRIPT_FOREACH_ITEM.
			String argLineSeparator = ((size >= 3) ? functionExecutor.getArgFunction().get(2) : "\r\n");
			String argFileEncoding = ((size >= 4) ? functionExecutor.getArgFunction().get(3) : "UTF-8");
			if (SwingFile.fileExists(argFileName)) {
			    String requestGet = "";
			    if (SwingMobileApplication.swingV4)
			        requestGet = "SELECT script FROM " + database.getConfigSchemaName() + "sw_data_confScript WHERE CodeConfscript = ?";
			    else
			        requestGet = "SELECT script FROM sw_data_formscript WHERE codeFormscript = ?";
				SwingDatabaseQuery scriptQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(requestGet, argScript);
				String script = scriptQuery.executeScalarQuery("");
				scriptQuery.closeQuery();
				if (!script.isEmpty()) {
					SwingFile file = new SwingFile(argFileName,false, appliData.getActivity());
					if (file.openFile()) {
						file.readTextFromFile(argFileEncoding);
						String fileContent = file.getTextFromTempReader();
						String[] lines = fileContent.split(argLineSeparator);
						SwingScript swingScript = new SwingScript(appliData);

						for (String line : lines) {
							SwingScriptTokenCouple scriptParam = new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_STRING, "value", line);
							ArrayList<SwingScriptTokenCouple> scriptParams = new ArrayList<>();
							scriptParams.add(scriptParam);
							String result = swingScript.executeScript(argScript, script, scriptParams, functionExecutor.getShellSubView(),
									functionExecutor.getStudioPlayer(), true);
							// Both results are compared in lower case here, unlike
							// EXECUTE_SCRIPT_FOREACH_ITEM.
							if (result.toLowerCase().equals("cancel")) {
								functionExecutor.setScriptReturnValue(argScript);
								functionExecutor.setTokenType(SwingScriptKeywords.ERR_END);
								break;
							} else if (result.toLowerCase().equals("breakforeach")) break;
						}
						// Both break paths leave only the loop, so the file is still closed after
						// cancel or breakforeach.
						file.closeFile();
					} else functionExecutor.setErrorMessage("EXECUTE_SCRIPT_FOREACH_LINE\n-----\n" + argFileName + ", Cannot open file for reading");
				} else functionExecutor.setErrorMessage("EXECUTE_SCRIPT_FOREACH_LINE\n-----\n" + argScript + "No script to execute");
			} else functionExecutor.setErrorMessage("EXECUTE_SCRIPT_FOREACH_LINE\n-----\n" + argFileName + "File not found");
		} else functionExecutor.setErrorMessage("EXECUTE_SCRIPT_FOREACH_LINE args");
	}
	//endregion

	//region function DOCREPORT_PRINT_TO_FILE
	public void functionDOCREPORT_PRINT_TO_FILE(SwingScriptFunctionParam functionExecutor) {
		functionExecutor.setReturnType(SwingScriptKeywords.NONE);
		// Arguments are report code, the second value given to SwingReport, and output PDF path,
		// with an optional document identifier. An unknown report code sets neither a value nor an
		// error.
		if ((functionExecutor.getArgFunction().size() == 3) || (functionExecutor.getArgFunction().size() == 4)) {
			String request = "";
			if (SwingMobileApplication.swingV4)
				request = "SELECT confreport_ID FROM " + database.getConfigSchemaName() + "sw_data_confReport WHERE CodeConfreport = ?";
			else
				request = "SELECT typedocument_ID AS confreport_ID FROM sw_data_typedocument WHERE codeTypedocument = ?";
			SwingDatabaseQuery dbQuery = database.databaseQueryFactoryWithQuery(request, functionExecutor.getArgFunction().get(0));
			String reportUid = dbQuery.executeScalarQuery("");
			dbQuery.closeQuery();
			if (database.isValidID(reportUid)) {
				String argSwingUidDoc = null;
				if (functionExecutor.getArgFunction().size() == 4) argSwingUidDoc = functionExecutor.getArgFunction().get(3);
				String tempPdfFileName;
				try {
					SwingReport report = new SwingReport(appliData, reportUid, functionExecutor.getArgFunction().get(1), argSwingUidDoc);
					tempPdfFileName = functionExecutor.getArgFunction().get(2);
					// The path given is returned unchanged once print returns without throwing.
					report.print(SwingReportEnum.SwingReportOutputType.PDF, tempPdfFileName);
					functionExecutor.setReturnValue(tempPdfFileName);
				} catch (Exception ex) {
					functionExecutor.setErrorMessage("Error : unable to generate PDF file, " + ex.getMessage());
				}
			}
		} else functionExecutor.setErrorMessage("DOCREPORT_PRINT_TO_FILE args");
	}
	//endregion

	//region function DOCREPORT_PRINT_TO_PRINTER
	public void functionDOCREPORT_PRINT_TO_PRINTER(SwingScriptFunctionParam functionExecutor) {
		functionExecutor.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if ((functionExecutor.getArgFunction().size() == 3) || (functionExecutor.getArgFunction().size() == 4)) {
			String request = "";
			if (SwingMobileApplication.swingV4) request = "SELECT confreport_ID FROM " + database.getConfigSchemaName()  + "sw_data_confReport WHERE CodeConfreport = ?";
			else request = "SELECT typedocument_ID AS confreport_ID FROM sw_data_typedocument WHERE codeTypedocument = ?";
			SwingDatabaseQuery dbQuery = database.databaseQueryFactoryWithQuery(request, functionExecutor.getArgFunction().get(0));
			String reportUid = dbQuery.executeScalarQuery("");
			dbQuery.closeQuery();
			if (database.isValidID(reportUid)) {
				// The third argument names the output type. Its text is converted by
				// SwingConvert.stringToReportOutputType.
				SwingReportEnum.SwingReportOutputType outputType = SwingConvert.stringToReportOutputType(functionExecutor.getArgFunction().get(2));
				String argSwingUidDoc = null;
				if (functionExecutor.getArgFunction().size() == 4) {
					argSwingUidDoc = functionExecutor.getArgFunction().get(3);
				}
				SwingReport report = new SwingReport(appliData, reportUid, functionExecutor.getArgFunction().get(1), argSwingUidDoc);
				String printerName = null;
				// For Zebra output the fourth argument serves both as the document identifier and
				// as the printer name.
				if (outputType == SwingReportEnum.SwingReportOutputType.Zebra) {
					printerName = argSwingUidDoc;
				}
				// The result is the boolean from print as text. An unknown report code leaves it
				// unset.
				functionExecutor.setReturnValue(SwingConvert.booleanToString(report.print(outputType, printerName)));
			}
		} else functionExecutor.setErrorMessage("DOCREPORT_PRINT_TO_PRINTER args");
	}
	//endregion

	//region function BLUETOOTH_ENUM
	public void functionBLUETOOTH_ENUM(SwingScriptFunctionParam functionExecutor) {
		functionExecutor.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (functionExecutor.getArgFunction().size() == 1) {
			// The shared list is replaced on each call so printers from an earlier scan are not
			// reported again.
			SwingMobileApplication.bluetoothPrinters = new ArrayList<>();
			// The timeout is in milliseconds of uptime. 0, or text that cannot be parsed, means
			// wait only for discoveryFinished or discoveryError.
			long timeOut = SwingConvert.stringToLong(functionExecutor.getArgFunction().get(0), 0);
			Thread thd = new Thread(() -> {
				try {
					BluetoothDiscoverer.findPrinters(appliData.getActivity(), new DiscoveryHandler() {
						@Override
						public void foundPrinter(DiscoveredPrinter printer) {
							// Printers without a friendly name are skipped, since names are the
							// only thing returned to the script.
							DiscoveredPrinterBluetooth bluetoothPrinter = (DiscoveredPrinterBluetooth) printer;
							if (bluetoothPrinter != null && bluetoothPrinter.friendlyName != null && bluetoothPrinter.friendlyName.length() > 0) {
								SwingMobileApplication.bluetoothPrinters.add(bluetoothPrinter);
								Log.i("SwingMobile", "Discovered a printer" + bluetoothPrinter.friendlyName);
							}
						}

						@Override
						public void discoveryFinished() {
							Log.i("SwingMobile", "Discovery finished");
							unlockCurrentScriptThread();
						}

						@Override
						public void discoveryError(String message) {
							Log.i("SwingMobile", "Discovery error: " + message);
							// Nulling the list makes the caller skip building a name list, so
							// "error:<message>" stays as the result.
							functionExecutor.setReturnValue("error:" + message);
							SwingMobileApplication.bluetoothPrinters = null;
							unlockCurrentScriptThread();
						}
					});
					if (timeOut > 0) {
						long startedAt = SystemClock.uptimeMillis();
						// Polls every 100 ms until the timeout, then unlocks even if discovery is
						// still running. An interrupt is logged and polling goes on.
						while ((SystemClock.uptimeMillis() - startedAt) < timeOut) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						unlockCurrentScriptThread();
					}
				} catch (ConnectionException e) {
					Log.i("SwingMobile", "Printer connection error", e);
					// A connection failure unlocks without a return value, so the script receives
					// no printer names.
					unlockCurrentScriptThread();
				}
			});
			thd.start();
			// Block the script thread until discovery finishes, fails or times out
            initNewScriptThreadLock();
			waitForScriptThreadUnlock();
			// Names are joined with ";", so two printers give "P1;P2". If none were found the
			// result is "".
			if (SwingMobileApplication.bluetoothPrinters != null) {
				String retValue = "";
				for (DiscoveredPrinterBluetooth item : SwingMobileApplication.bluetoothPrinters) {
					if (retValue.length() > 0) retValue += ";";
					retValue += item.friendlyName;
				}
				functionExecutor.setReturnValue(retValue);
			}
		} else functionExecutor.setErrorMessage("BLUETOOTH_ENUM args");
	}
	//endregion

}
