package oblaVex.swingScript;
import android.util.Log;
import com.elratix.swingmobileengine.SwingMobileApplication;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import telroRo.SwingCollection;
import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.SwingControlEditionModeType;
import telroRo.swingDateTimePicker.classes.SwingDateTimePickerSelectionModeType;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingNavigationController.SwingNavigationBarView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.SwingStudioPlayerPopoverView;
import oblaVex.swingStudioPlayer.SwingStudioPlayerUserActionEnum;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Runs script functions and also receives the callbacks for editions, popovers, scanners, intents
 * and audio dialogs. Each functionXXX sets its return type first, then checks the argument count.
 * It reports problems through setErrorMessage rather than by throwing.
 */
public class SwingScriptFunctionProcessor implements
		SwingStudioPlayerPopoverListener, 
		SwingControlEditionListener,
		SwingScriptThreadListener,
		SwingBarcodeScannerManagerListener,
		SwingShellIntentEventListener,
		SwingAudioRecordDialogListener {
	
	private SwingScript					script;
	private SwingDebug					debug;
	private SwingAppliData				appliData;
	private SwingDatabase				database;
	private SwingControlEdition			controlEdition;
	private boolean						controlEditionIsValidated;
	private boolean						isUserInteractionBlockingViewShowing;
	private SwingStudioPlayerUserActionEnum studioPlayerPopoverUserAction;
	private CountDownLatch 				lockPopoverDialog;
	private long						editionStartTime;


	
	///////////////////
	// XPATH MANAGER //
	///////////////////
	public void functionXML_DOC_RELEASE(SwingScriptFunctionParam func) {
		
		func.setReturnType(SwingScriptKeywords.FIELD_BOOLEAN);
		
		if (func.getArgFunction().size() != 1) {
			func.setErrorMessage("XML_DOC_RELEASE args");
			return;
		}
		
		String xmlData = func.getArgFunction().get(0);
		
		try {
			// The boolean result is returned to the script as "1" or "0".
			func.setReturnValue(SwingMobileApplication.xPath.release(xmlData) ? "1": "0");
		} catch (Exception e) {
			func.setErrorMessage("XML_DOC_RELEASE error: " + e.getMessage());
		}
	}
	
	public void functionXML_DOC_ADD_ELEMENT(SwingScriptFunctionParam func) {
		
		func.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

		if (func.getArgFunction().size() != 3 &&
			func.getArgFunction().size() != 4) {
			func.setErrorMessage("XML_DOC_ADD_ELEMENT args");
			return;
		}
		
		String parent = func.getArgFunction().get(0);
		String nodeName = func.getArgFunction().get(1);
		// With 3 args the URI is null and the value is arg 2. With 4 args the URI is arg 2 and the
		// value is arg 3. For example, (p; n; v) adds n=v with no namespace.
		String uri = (func.getArgFunction().size() == 4) ? func.getArgFunction().get(2) : null;
		String value = (func.getArgFunction().size() == 4) ? func.getArgFunction().get(3) : func.getArgFunction().get(2);
		
		try {
			func.setReturnValue(String.valueOf(SwingMobileApplication.xPath.addElement(parent, nodeName, uri, value)));

		} catch (Exception e) {
			func.setErrorMessage("XML_DOC_ADD_ELEMENT error: " + e.getMessage());
		}
		
		return;
	}

	public void functionXML_DOC_GET_ELEMENT(SwingScriptFunctionParam func) {
		
		func.setReturnType(SwingScriptKeywords.FIELD_STRING);

		if (func.getArgFunction().size() != 1) {
			func.setErrorMessage("XML_DOC_GET_ELEMENT args");
			return;
		}
		
		String xpath = func.getArgFunction().get(0);
		
		try {
			String value = SwingMobileApplication.xPath.getElement(xpath);
			func.setReturnValue(value);
		} catch (Exception e) {
			func.setErrorMessage("XML_DOC_GET_ELEMENT error: " + e.getMessage());
		}
		
		return;
	}
	
	///////////////////////
	// THREAD MANAGEMENT //
	///////////////////////
	public void functionASYNC(SwingScriptFunctionParam func) {
		
		SwingScriptAsyncFunctionParam asyncParam = func.getAsyncFunctionParam();
		
		// Clone function
		SwingScriptFunctionParam newThreadParam = new SwingScriptFunctionParam(func);
		// The async thread gets its own param object from the copy constructor and its own
		// processor. Edition, latch and timing fields are therefore not shared with this instance.
		// The call returns at once without setting a return value.
		asyncParam.setParam(newThreadParam);
		
		SwingScriptFunctionProcessor functionProcessor = new SwingScriptFunctionProcessor(appliData, script);
		asyncParam.setFunctionProcessor(functionProcessor);
		
		RunAsync runAsync = new RunAsync(asyncParam);
		
		Thread t = new Thread(runAsync);
		t.start();
	}
	
	public void functionBUTTON_SELECT(SwingScriptFunctionParam func) {
		func.setReturnType(SwingScriptKeywords.NONE);

		if (func.getArgFunction().size() != 1) {
			func.setErrorMessage("BUTTON_SELECT args");
			return;
		}
		
		String name = func.getArgFunction().get(0);
		
		SwingError err = func.getStudioPlayer().selectButton(name);
		if (err != null) {
			func.setErrorMessage("BUTTON_SELECT error: " + err.getError().toString());
		}
	}

	public void functionNAVIGATIONBAR_SELECTBUTTON(SwingScriptFunctionParam func) {
		func.setReturnType(SwingScriptKeywords.NONE);

		if (func.getArgFunction().size() != 1) {
			func.setErrorMessage("NAVIGATIONBAR_SELECTBUTTON args");
			return;
		}
		
		final String name = func.getArgFunction().get(0);
		
		// The shell sub-view's navigation bar takes priority, and the studio player's bar is the
		// fallback. If neither exists, nothing happens and no error is set.
		SwingNavigationBarView nav = func.getShellSubView().getNavigationBar();
		if (nav == null) {
			if (func.getStudioPlayer() != null) {
				nav = func.getStudioPlayer().getNavigationBar();
			}
		}
		
		if (nav != null) {
			
			final SwingNavigationBarView finalNavigationBar = nav;
			// Selection is posted to the UI thread, so this function returns before the button is
			// actually selected.
			appliData.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					finalNavigationBar.selectButton(name);
				}
			});
		}
	}

	public void functionNAVIGATIONBAR_VALIDATE(SwingScriptFunctionParam func) {
		func.setReturnType(SwingScriptKeywords.NONE);

		if (func.getArgFunction().size() != 0) {
			func.setErrorMessage("NAVIGATIONBAR_VALIDATE args");
			return;
		}
		
		// The button name is appended to the caller's argument list, and SELECTBUTTON then sees
		// exactly one argument. This works only because the size check above requires the list to
		// be empty.
		func.getArgFunction().add("BT_STUDIOPLAYER_VALIDATE");
		functionNAVIGATIONBAR_SELECTBUTTON(func);
	}
	
	public void functionNAVIGATIONBAR_CANCEL(SwingScriptFunctionParam func) {
		func.setReturnType(SwingScriptKeywords.NONE);
		
		if (func.getArgFunction().size() != 0) {
			func.setErrorMessage("NAVIGATIONBAR_CANCEL args");
			return;
		}
		
		func.getArgFunction().add("BT_STUDIOPLAYER_CANCEL");
		functionNAVIGATIONBAR_SELECTBUTTON(func);
	}
									 
	
	/////////////////////////
	// CONTROLS EDITION //
	/////////////////////////
	private void editionStart(ArrayList<String> parameters) {
		
		// Every edition start records this time, and editionDidFinish measures the 200 ms minimum
		// from it.
		editionStartTime = System.currentTimeMillis();
		
		// Create edition control
		String controleName = parameters.get(0);
		String type =  parameters.get(1);
					   
		
		// "ean" and any unrecognised type fall back to single-line text.
		SwingControlEditionModeType editionMode = SwingControlEditionModeType.TextViewSingleLine;
		if (type.contentEquals("text")) {
			editionMode = SwingControlEditionModeType.TextViewSingleLine;
		} else if (type.contentEquals("textmult")) {
			editionMode = SwingControlEditionModeType.TextViewMultiLine;
		}  else if (type.contentEquals("numeric")) {
			editionMode = SwingControlEditionModeType.NumPad;
		} else if (type.contentEquals("date")) {
			editionMode = SwingControlEditionModeType.DatePicker;
		}  else if (type.contentEquals("ean")) {
			editionMode = SwingControlEditionModeType.TextViewSingleLine;
		}  else if (type.contentEquals("list") || type.contentEquals("listsql")) {
			editionMode = SwingControlEditionModeType.TableView;
		} else if (type.contentEquals("combo") || type.contentEquals("combosql")) {
			editionMode = SwingControlEditionModeType.PickerView;
		} else if (type.contentEquals("barcode")) {
			editionMode = SwingControlEditionModeType.BarcodeScanner;
		}
		
		controlEdition = new SwingControlEdition(
				controleName,
				editionMode,
				true,
				true,
				true,
				false,
				appliData);
		controlEdition.setListener(this);
		
		if (parameters.size() >= 3) {
			
			// The third parameter means different things by type. For list/combo it is
			// ";"-separated labels. For listsql/combosql it is a query whose column 0 is the value
			// and column 1 the label. For the other types it is the initial value.
			if (type.contentEquals("list") || type.contentEquals("combo")) {
				
				// Label values list
				controlEdition.setItems(new SwingCollection());
				String[] items = SwingStringEx.split(parameters.get(2), ";");
				for (String item : items) {
					controlEdition.getItems().addItem(item);
				}
					
			} else if (type.contentEquals("listsql") || type.contentEquals("combosql")) {
				
				// SQL query
				controlEdition.setItems(new SwingCollection());
				SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(parameters.get(2));

				while (query.fetchQuery()) {
					controlEdition.getItems().addItem(
							query.fieldValueAsStringAtIndex(0, ""),
							query.fieldValueAsStringAtIndex(1, ""));
				}
				query.closeQuery();
				query.dealloc();
				query = null;
				
			} else {
			
				// Initial value
				String value = parameters.get(2);
				controlEdition.setValue(value);
				
				if (type.contentEquals("ean")) {
					
					int size = parameters.size();
					
				}
			}
		}
			
		// Any blocking view is hidden while the user edits. The flag tells editionDidFinish to
		// show it again.
		isUserInteractionBlockingViewShowing = false;
		if (appliData.getShell().getShellMainView().isShowingUserInteractionBlockingView()) {
			isUserInteractionBlockingViewShowing = true;
			appliData.getShell().getShellMainView().hideUserInteractionBlockingView();
		}
		
		
		
		// Show edition
		controlEdition.showEdition();
	}

	private void textEditionStart(ArrayList<String> parameters) {
		// Editiontex(nom_controle;multiligne;max_length;[valeur initial])
		
		// start time in order to avoid a too quick close ui
		editionStartTime = System.currentTimeMillis();
		
		String controleName = parameters.get(0);
		boolean multiLine = SwingConvert.stringToBoolean(parameters.get(1));
		// The default maximum length is 65535, and the initial value defaults to an empty string.
		int maxLength = (parameters.size() >= 3 ? SwingConvert.stringToInteger(parameters.get(2)) : 65535);
		String initialValue = (parameters.size() >= 4 ? parameters.get(3) : "");
		
		SwingControlEditionModeType editionMode = multiLine ? SwingControlEditionModeType.TextViewMultiLine:SwingControlEditionModeType.TextViewSingleLine;
		controlEdition = new SwingControlEdition(controleName,
				editionMode,
				true, true, true, false, appliData);
		controlEdition.setListener(this);
		controlEdition.setMaxTextLength(maxLength);
		controlEdition.setValue(initialValue);
		// Show edition
		controlEdition.showEdition();
	}

	private void numericEditionStart(ArrayList<String> parameters) {
		// Editionnumeric(nom_controle;password;...;<increment>;withDecimalsAllowed;<valeur initial>)
		// password is only read when exactly two arguments are given
		
		// start time in order to avoid ui too quick closing
		editionStartTime = System.currentTimeMillis();
		
		String controleName = parameters.get(0);
		boolean decimalAllowed=false;
		// The increment defaults to 1 and is narrowed to float for the control. Decimals default
		// to off, and the initial value defaults to empty.
		double increment = (parameters.size() >= 4 ? SwingConvert.stringToDouble(parameters.get(3)) : 1);
		if (parameters.size() >= 5){
			decimalAllowed = SwingConvert.stringToBoolean(parameters.get(4));
		}
		String initialValue = (parameters.size() >= 6 ? parameters.get(5) : "");
		
		boolean isPassword = false;
		if (parameters.size() == 2) {
			isPassword = SwingConvert.stringToBoolean(parameters.get(1));
		}
		
		controlEdition = new SwingControlEdition(controleName,
				SwingControlEditionModeType.NumPad,
				true, true, true, false, appliData);
		controlEdition.setListener(this);
		controlEdition.setNumericUpDownIncrement((float) increment);
		controlEdition.setNumericUpDownShowDecimal(decimalAllowed);
		controlEdition.setNumericUpDownPasswordMode(isPassword);
		controlEdition.setValue(initialValue);
		
		// Show edition
		controlEdition.showEdition();
	}

	

	
	private void dateEditionStart(ArrayList<String> parameters) {
		// Editiondate(nom_controle;mode;<date min>;<date max>;valeur)
		
		// start time in order to avoid ui too quick closing
		editionStartTime = System.currentTimeMillis();
		
		String controleName = parameters.get(0);
		// The mode defaults to Date when only the control name is given.
		SwingDateTimePickerSelectionModeType mode = parameters.size() >= 2 ? SwingConvert.stringToDateTimePickerSelectionModeType(parameters.get(1)) : SwingDateTimePickerSelectionModeType.Date;
		String initialValue = (parameters.size() >= 5 ? parameters.get(4) : "");
		
		// Get min date 
		long minDate = (parameters.size() >= 3 && SwingConvert.stringToDateTime(parameters.get(2)) != null ? SwingConvert.stringToDateTime(parameters.get(2)).getTime() : -1);
		
		// Get max date 
		long maxDate = (parameters.size() >= 4 && SwingConvert.stringToDateTime(parameters.get(3)) != null ? SwingConvert.stringToDateTime(parameters.get(3)).getTime() : -1);
		
		
		controlEdition = new SwingControlEdition(controleName,
				SwingControlEditionModeType.DatePicker,
				true, true, true, false, appliData);
		controlEdition.setListener(this);
		
		controlEdition.setDatePickerSelectionMode(mode);
		controlEdition.setValue(initialValue);
		controlEdition.setDatePickerMinMax(minDate, maxDate);
		
		// Show edition
		controlEdition.showEdition();
	}

	
	private void comboEditionStart(ArrayList<String> parameters) {
		// Editioncombo(nom_controle;type;source;data;value_initiale)
		
		// start time in order to avoid ui too quick closing
		editionStartTime = System.currentTimeMillis();
		
		String controleName = parameters.get(0);
		String type = (parameters.size() >= 2 ? parameters.get(1) : "combo");
		String source = (parameters.size() >= 3 ? parameters.get(2) : "");
		String data = (parameters.size() >= 4 ? parameters.get(3) : "");
		String initialValue = (parameters.size() >= 5 ? parameters.get(4) : "");
		
		// "list" in any case gives a table view, and any other type gives a picker. The same
		// case-insensitive match picks "sql" as the source below.
		SwingControlEditionModeType editionMode = SwingStringEx.toLower(type).contentEquals("list") ? SwingControlEditionModeType.TableView : SwingControlEditionModeType.PickerView;
		controlEdition = new SwingControlEdition(controleName,
				editionMode,
				true, false, true, false, appliData);
		controlEdition.setListener(this);
		
		if (SwingStringEx.toLower(source).contentEquals("sql")) {
			// SQL select query
			controlEdition.setItems(new SwingCollection());
			SwingDatabaseQuery query = null;
			
			try {
				query = database.databaseQueryFactoryWithQuery(data);
				while (query.fetchQuery()) {
					// Labels go through the language translation of the current row, while the
					// value still comes from column 0.
					String label = SwingLanguage.getInstance().queryColumnLngToTranslate(query);	
					controlEdition.getItems().addItem(query.fieldValueAsStringAtIndex(0, ""), label);
				}
			} catch (Exception e) {
				// On a query failure, the items fetched so far are kept, a message is shown, and
				// the edition still opens.
				Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{comboEditionStart()} " + Log.getStackTraceString(e));
				SwingMessageBox.showInfoMessage("comboEditionStart",
						SwingDebug.getExceptionShortMsg(e), appliData.getActivity(), false);
			} finally {
				// The query is always closed and deallocated, whether or not fetching failed.
				if (query != null) {
					query.closeQuery();
					query.dealloc();
					query = null;
				}
			}
		} else {
			// Value list
			controlEdition.setItems(new SwingCollection());
			// A plain source is a ";"-separated list where each item serves as its own value.
			String[] items = SwingStringEx.split(data, ";");
			for (String item : items) {
				controlEdition.getItems().addItem(item);
			}
		}
		
		controlEdition.setValue(initialValue);
		
		// Show edition
		controlEdition.showEdition();
	}

	
	@Override
	public void editionDidFinish(boolean validated) {
		controlEditionIsValidated = validated;
		
		// The blocking view is put back before the script thread is released, so the script
		// resumes with the screen as it was before the edition.
		if (isUserInteractionBlockingViewShowing) {
			appliData.getShell().getShellMainView().showUserInteractionBlockingView();
		}
		
		// Keeps the script locked for at least 200 ms after the edition started. For example, a
		// close after 50 ms sleeps 150 ms first. An interrupted sleep is only printed, and the
		// script is still unlocked.
		long duration = System.currentTimeMillis() - editionStartTime;
		
		// ensure that the edition lasts at least 200 ms before unlocking the script
		if (duration < 200) {
			try {
				Thread.sleep(Math.abs(200 - duration));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		_unlockCurrentScriptThread();
	}
	
	
	//////////////////
	// POPOVER DLG //
	////////////////
	@Override
	public void studioPlayerPopoverDidFinish(SwingStudioPlayerPopoverView popover,
			SwingStudioPlayerUserActionEnum action) {

		// The action is stored before the latch is counted down, so the thread waiting on
		// lockPopoverDialog reads the final action once it wakes.
		studioPlayerPopoverUserAction = action;

		// release the variables bound to the popover content
		if (SwingMobileApplication.swingV4) {
			// Variables bound to the popover content are deleted before the waiting thread
			// resumes, and only when swingV4 is set.
			appliData.getShell().getVariables().deleteAllVariables(popover.getContentView());
		}
		lockPopoverDialog.countDown();
	}

	///////////////////
	// TABLE ACTIONS //
	///////////////////
	private String serverTableAdd(String tableName, String fieldsList, boolean isMine, int backOfficePrimaryKey, SwingStringEx errorMsg) {
		
		// Returns the new row's primary key (column 0). It returns "" if the main table cannot be
		// created and null on any exception. errorMsg is overwritten at each failure, so only the
		// last error remains.
		try {
			String primaryKey = "";
			
			SwingDbGenericTable genericTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
			if (genericTable.createMainTable()) {
				
				SwingDataRow dataRow = genericTable.newRow(isMine, backOfficePrimaryKey);

				primaryKey = dataRow.fieldValueAsStringAtIndex(0);
				debug.addDebug("Script",
						"ScriptFunctionProcessor",
						"genericTableAdd",
						primaryKey,
						null,
						SwingDebugLogLevel.INFORMATION, appliData.getActivity());
				
				debug.addDebug("Script",
						"ScriptFunctionProcessor",
						"genericTableAdd",
						primaryKey,
						null,
						SwingDebugLogLevel.INFORMATION, appliData.getActivity());


				// fields
				String[] fields = SwingStringEx.split(fieldsList, ";");
				for (String field : fields) {
					
					debug.addDebug("Script",
							"ScriptFunctionProcessor",
							"genericTableAdd",
							"Param : " + field,
							null,
							SwingDebugLogLevel.INFORMATION, appliData.getActivity());
					
					debug.addDebug("Script",
							"ScriptFunctionProcessor",
							"genericTableAdd",
							primaryKey,
							null,
							SwingDebugLogLevel.INFORMATION, appliData.getActivity());

					String[] fieldValueDesc = SwingStringEx.split(field, "=");
					if (fieldValueDesc.length >= 2) {
						String fieldName = fieldValueDesc[0];
						// The value is everything after the first "=", so values may contain "=".
						// For example, "NOTE=a=b" gives the name NOTE and the value "a=b". Entries
						// with no "=" are logged and skipped.
						String fieldValue = SwingStringEx.substring(field, SwingStringEx.indexOf("=", field) + 1);
						
						debug.addDebug("Script",
								"ScriptFunctionProcessor",
								"genericTableAdd",
								"Field : " + fieldName,
								null,
								SwingDebugLogLevel.INFORMATION, appliData.getActivity());
						
						debug.addDebug("Script",
								"ScriptFunctionProcessor",
								"genericTableAdd",
								primaryKey,
								null,
								SwingDebugLogLevel.INFORMATION, appliData.getActivity());

						
						debug.addDebug("Script",
								"ScriptFunctionProcessor",
								"genericTableAdd",
								"Value = " + fieldValue,
								null,
								SwingDebugLogLevel.INFORMATION, appliData.getActivity());
						
						debug.addDebug("Script",
								"ScriptFunctionProcessor",
								"genericTableAdd",
								primaryKey,
								null,
								SwingDebugLogLevel.INFORMATION, appliData.getActivity());
						dataRowSetValue(dataRow, fieldName, fieldValue);
					} else {
						debug.addDebug("Script",
								"ScriptFunctionProcessor",
								"genericTableAdd",
								"Invalid parameter : " + field,
								null,
								SwingDebugLogLevel.INFORMATION, appliData.getActivity());
						
						debug.addDebug("Script",
								"ScriptFunctionProcessor",
								"genericTableAdd",
								primaryKey,
								null,
								SwingDebugLogLevel.INFORMATION, appliData.getActivity());

					}
				}

				// Create record
				if (!genericTable.addRow(dataRow)) {
					errorMsg.setString("Error while adding row");
				}


				if (synchroIsConnected()) {

					// Generate CSV file
					SwingStringEx csvData = new SwingStringEx(getCsvHeader(tableName, dataRow));
					// The CSV sent to the server is the header, a blank line, an [ADD] section,
					// then the row.
					csvData.innerAppend("\n\n[ADD]\n");
					csvData.innerAppend(getCsvFromRow(dataRow));
					
					String response = appliData.getSynchro().processGenericRowsInDatabase(csvData.getText().toString(), true);
					
					debug.addDebug("Script",
							"ScriptFunctionProcessor",
							"genericTableAdd",
							"Serveur message : " + response,
							null,
							SwingDebugLogLevel.INFORMATION, appliData.getActivity());
					
					debug.addDebug("Script",
							"ScriptFunctionProcessor",
							"genericTableAdd",
							primaryKey,
							null,
							SwingDebugLogLevel.INFORMATION, appliData.getActivity());


					// Update row unless the server answered with an error
					if (!SwingStringEx.startsWith("error:", SwingStringEx.toLower(response))) {
						if (!genericTable.updateRow(dataRow, false, backOfficePrimaryKey)) {
							errorMsg.setString("Error while updating row");
						}
					}
				}

				// Flush runs whether or not the add or the server update succeeded.
				if (!genericTable.flush()) {
					errorMsg.setString("Error while flushing row");
				}

			} else {
				errorMsg.setString("Error while creating main table");
			}

			genericTable.release();
			genericTable = null;
			
			return primaryKey;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
