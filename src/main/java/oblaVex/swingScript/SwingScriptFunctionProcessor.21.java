package oblaVex.swingScript;
import android.util.Log;
import java.util.ArrayList;
import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerType;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingNavigationController.SwingNavigationBarView;
import oblaVex.swingNavigationController.SwingNavigationView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlAdd;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlOptions;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

/**
 * Each function method sets its return type first, then checks the argument count. A wrong count
 * sets the error "<NAME> args" and no value. Boolean results are returned as strings.
 */
public class SwingScriptFunctionProcessor implements SwingStudioPlayerPopoverListener, SwingControlEditionListener,SwingScriptThreadListener, SwingBarcodeScannerManagerListener,
														SwingShellIntentEventListener,SwingAudioRecordDialogListener {
	// ---------------------------------------------------------------------------------------------
	// region != Private properties
	// ---------------------------------------------------------------------------------------------
	private SwingDebug debug;
	private SwingAppliData appliData;
	private SwingDatabase database;
	private SwingControlEdition controlEdition;
	private boolean controlEditionIsValidated;
	private String barCodeId;
	// endregion != Private properties
	// ---------------------------------------------------------------------------------------------


	// ---------------------------------------------------------------------------------------------
	// region := UNISEARCH functions
	// ---------------------------------------------------------------------------------------------
	public void functionUNISEARCH_GET_VALUE(SwingScriptFunctionParam param) {
		// The player variant takes exactly one argument, a table name, and queries the studio
		// player. The SHELL_ variant below takes none and queries the shell's sub view.
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (param.getArgFunction().size() == 1 ) {
			String tableName = param.getArgFunction().get(0);
			param.setReturnValue(param.getStudioPlayer().uniSearchGetValue(tableName));
		} else {
			param.setErrorMessage("UNISEARCH_GET_VALUE args");
		}
	}

	public void functionSHELL_UNISEARCH_GET_VALUE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (param.getArgFunction().size() == 0 ) {
			// This relies on appliData having a shell. No arguments are read.
			param.setReturnValue(appliData.getShell().uniSearchGetValue(param.getShellSubView()));
		} else {
			param.setErrorMessage("SHELL_UNISEARCH_GET_VALUE args");
		}
	}

	public void functionUNISEARCH_GETNBACTIVEFILTERS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (param.getArgFunction().size() == 1 ) {
			String tableName = (String) param.getArgFunction().get(0);
			param.setReturnValue(param.getStudioPlayer().uniSearchGetNbActiveFilters(tableName));
		} else {
			param.setErrorMessage("UNISEARCH_GETNBACTIVEFILTERS args");
		}
	}

	public void functionSHELL_UNISEARCH_GETNBACTIVEFILTERS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (param.getArgFunction().size() == 0 ) {
			param.setReturnValue(appliData.getShell().uniSearchGetNbActiveFilters(param.getShellSubView()));
		} else {
			param.setErrorMessage("SHELL_UNISEARCH_GETNBACTIVEFILTERS args");
		}
	}

	public void functionUNISEARCH_GETFILTER(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (param.getArgFunction().size() == 1 ) {
			String tableName = (String) param.getArgFunction().get(0);
			param.setReturnValue(param.getStudioPlayer().uniSearchGetFilter(tableName));
		} else {
			param.setErrorMessage("UNISEARCH_GETFILTER args");
		}
	}

	public void functionSHELL_UNISEARCH_GETFILTER(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (param.getArgFunction().size() == 0 ) {
			param.setReturnValue(appliData.getShell().uniSearchGetFilter(param.getShellSubView()));
		} else {
			param.setErrorMessage("SHELL_UNISEARCH_GETFILTER args");
		}
	}
	// endregion := UNISEARCH functions
	// ---------------------------------------------------------------------------------------------


	// ---------------------------------------------------------------------------------------------
	// region := CONTROL functions
	// ---------------------------------------------------------------------------------------------
	public void functionCONTROL_ADD(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() >= 2 && param.getArgFunction().size() <= 4 ) {
			String controlName = param.getArgFunction().get(0);
			String type = param.getArgFunction().get(1);
			// The argument count decides what is present. With 3 arguments, parent is the third
			// and weight stays "". With 4 arguments, both are set. With 2 arguments, both stay "".
			String parent = param.getArgFunction().size()==3 || param.getArgFunction().size()==4 ? param.getArgFunction().get(2) : "";
			String weight = param.getArgFunction().size()==4 ? param.getArgFunction().get(3) : "";

			SwingStudioPlayerIControlAdd controlAdd = new SwingStudioPlayerIControlAdd();
			controlAdd.setControlName(controlName);
			controlAdd.setType(type);
			controlAdd.setParent(parent);
			controlAdd.setWeight(weight);

			// The script thread waits until the control has been added on the UI thread. An
			// exception there is only logged, and no script error is set.
			new SwingBlockingOnUIRunnable(appliData, () -> {
				try {
					param.getStudioPlayer().addControlToLayout(controlAdd);
				} catch (Exception e) {
					debug.addDebug("Script", "ScriptFunctionProcessor","CONTROL_ADD",SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
					e.printStackTrace();
				}
			}).startOnUiAndWait();
		} else {
			param.setErrorMessage("CONTROL_ADD args");
		}
	}

	public void functionCONTROL_SET_OPTIONS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String controlName = param.getArgFunction().get(0);
			String options = param.getArgFunction().get(1);

			SwingStudioPlayerIControlOptions controlAddOption = new SwingStudioPlayerIControlOptions();
			controlAddOption.setControlName(controlName);
			controlAddOption.setOptions(options);

			// This blocks like CONTROL_ADD. Failures are logged only, and the script sees no
			// error.
			new SwingBlockingOnUIRunnable(appliData, () -> {
				try {
					param.getStudioPlayer().addControlOptions(controlAddOption);
				} catch (Exception e) {
					debug.addDebug("Script", "ScriptFunctionProcessor","CONTROL_SET_OPTIONS",SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
					e.printStackTrace();
				}
			}).startOnUiAndWait();
		} else {
			param.setErrorMessage("CONTROL_SET_OPTIONS args");
		}
	}

	public void functionCONTROL_SET_SCRIPT(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 3) {
			String controlName = param.getArgFunction().get(0);
			String event = param.getArgFunction().get(1);
			String script = param.getArgFunction().get(2);

			SwingStudioPlayerView studioPlayer = param.getStudioPlayer();
			// This runs on the script thread, not the UI thread. A missing studio player is
			// ignored without an error.
			if (studioPlayer != null) {
				studioPlayer.addControlScript(controlName, event, script);
			}
		} else {
			param.setErrorMessage("CONTROL_SET_SCRIPT args");
		}
	}
	// endregion := CONTROL functions
	// ---------------------------------------------------------------------------------------------


	// ---------------------------------------------------------------------------------------------
	// region := DYNAMICFIELDS functions
	// ---------------------------------------------------------------------------------------------
	public void functionDYNAMICFIELDS_LOAD(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2 ) {
			String storageTypes = param.getArgFunction().get(0);
			String tableName = param.getArgFunction().get(1);

			if (param.getStudioPlayer() != null) {
				try {
					param.getStudioPlayer().dynamicFieldsLoad(storageTypes, tableName);
				} catch (Exception e) {
					e.printStackTrace();
					// The exception message becomes the script error. With no studio player the
					// call does nothing.
					param.setErrorMessage(e.getMessage());
				}
			}
		} else {
			param.setErrorMessage("DYNAMICFIELDS_LOAD args");
		}
	}

	public void functionDYNAMICFIELDS_SAVE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (param.getArgFunction().size() == 1) {
			String tableName = param.getArgFunction().get(0);
			SwingError swingError = new SwingError();

			// With no studio player, neither a return value nor an error is set.
			if (param.getStudioPlayer() != null) {
				boolean ret = param.getStudioPlayer().dynamicFieldsSave(tableName, swingError);
				// An error is passed to the script, but the "1"/"0" result is still set.
				if (swingError.getError() != null) {
					param.setErrorMessage(swingError.getError().getMessage());
				}
				param.setReturnValue(ret ? "1" : "0");
			}
		} else {
			param.setErrorMessage("DYNAMICFIELDS_SAVE args");
		}
	}

	public void functionDYNAMICFIELDS_EXISTS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (param.getArgFunction().size() == 1) {
			// check if field 'storageType' exists in table 'sw_sys_metacolumn'
			String sqlQuery = null;
			String ret = "0";
			// Without the storageType column the query would fail, so the answer is "0" without
			// querying.
			if (database.columnExists("storageType","sw_sys_metacolumn")) {
				String tableName = param.getArgFunction().get(0);
				// escape quotes so the name stays inside the SQL string literal
				String escapedTableName = tableName == null ? null : tableName.replace("'", "''");
				// check if at least one record exists in table 'sw_sys_metacolumn' for the table 'tableName' with storage type 1
				sqlQuery = String.format("SELECT COUNT(*) > 0 "
						+ "FROM sw_sys_metacolumn mc INNER JOIN sw_sys_metatable mt ON mt.metatable_ID = mc.metatable_ID "
						+ "WHERE lower(mt.schemaTable) = lower('%s') AND mc.storageType = 1",
						escapedTableName);
				ret = database.executeScalarQueryWithString(sqlQuery);
				// A null scalar result is reported as "0" so the script always gets a number.
				if (ret == null){
					ret = "0";
				}
			}

			param.setReturnValue(ret);
		} else {
			param.setErrorMessage("DYNAMICFIELDS_EXISTS args");
		}
	}
	// endregion := DYNAMICFIELDS functions
	// ---------------------------------------------------------------------------------------------


	// ---------------------------------------------------------------------------------------------
	// region := NAVIGATIONBAR functions
	// ---------------------------------------------------------------------------------------------
	public void functionNAVIGATIONBAR_BUTTONVISIBLE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (param.getArgFunction().size() <= 2) {
			SwingNavigationBarView navigationBar = null;
			// The shell sub view's bar wins when it has one. The studio player's bar is only the
			// fallback.
			if (param.getShellSubView() != null && param.getShellSubView().getNavigationBar() != null) {
				navigationBar = param.getShellSubView().getNavigationBar();
			} else if (param.getStudioPlayer() != null) {
				navigationBar = param.getStudioPlayer().getNavigationBar();
			}

			if (navigationBar != null) {
				// With one argument the call is a query: "0" means hidden and "1" means visible.
				// Otherwise the button's visibility is changed.
				if (param.getArgFunction().size() == 1) {
					// query
					boolean isHidden = navigationBar.getButtonHidden(param.getArgFunction().get(0));
					if (isHidden) {
						param.setReturnValue("0");
					} else {
						param.setReturnValue("1");
					}
				} else {
					// change visibility
					if ("BT_SHELL_TOOLBOX".equals(param.getArgFunction().get(0))) {
						// set toolbox visibility
						boolean visible = SwingConvert.stringToBoolean(param.getArgFunction().get(1));
						appliData.getShell().getShellMainView().setButtonToolboxVisibility(!visible);
						// set button visibility for all opened screens
						for( SwingNavigationView navigationView : appliData.getShell().getShellMainView().getViewStack()) {
							navigationView.getNavigationBar().setButtonVisible(param.getArgFunction());
						}
					} else {
						navigationBar.setButtonVisible(param.getArgFunction());
					}
				}
			}
		} else {
			param.setErrorMessage("NAVIGATIONBAR_BUTTONVISIBLE args");
		}
	}
	public void functionNAVIGATIONBAR_SETBUTTONTITLE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			SwingNavigationBarView navigationBar = null;
			if (param.getShellSubView() != null && param.getShellSubView().getNavigationBar() != null) {
				navigationBar = param.getShellSubView().getNavigationBar();
			} else if (param.getStudioPlayer() != null) {
				navigationBar = param.getStudioPlayer().getNavigationBar();
			}
			if (navigationBar != null) {
				// The lambda's anonymous class needs a final local. navigationBar is assigned more
				// than once, so it cannot be captured directly.
				final SwingNavigationBarView navigationBarTmp = navigationBar;

				// run on ui thread
				new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
					@Override
					public void onRunOnUIThread() {
						try {
							navigationBarTmp.setButtonTitle(param.getArgFunction());
						} catch (Exception e) {
							debug.addDebug("Script", "ScriptFunctionProcessor","NAVIGATIONBAR_SETBUTTONTITLE",SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
							e.printStackTrace();
						}
					}
				}).startOnUiAndWait();
			}
		} else {
			param.setErrorMessage("NAVIGATIONBAR_SETBUTTONTITLE args");
		}
	}
	// endregion := NAVIGATIONBAR functions
	// ---------------------------------------------------------------------------------------------


	// ---------------------------------------------------------------------------------------------
	// region := BARCODESCANNER functions
	// ---------------------------------------------------------------------------------------------
	public void functionBARCODESCANNER_CONNECT(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (param.getArgFunction().size() == 1) {
			if (appliData.getBarcodeScannerManager() != null) {
				final String scannerTypeStr = param.getArgFunction().get(0);
				if (scannerTypeStr != null && SwingBarcodeScannerType.NFC.name().equals(scannerTypeStr)) {
					// On a device without NFC the script gets false at once and no connect is
					// attempted.
					if (!SwingDeviceInfo.isNfcAvailable(appliData.getActivity())) {
						param.setReturnValue(SwingConvert.booleanToString(false));
						return;
					}

					// NFC is enabled before polling, so the resume wait below is for the activity
					// coming back after that call.
					appliData.getBarcodeScannerManager().enableNfc();

					// wait for the activity to resume
					boolean activityHasResumed = appliData.getActivity().hasResumed();
					boolean isNfcEnabled = appliData.getBarcodeScannerManager().isNfcEnabled();
					// This loop polls without sleeping until the activity reports it has resumed.
					// isNfcEnabled keeps the value read on the last pass, so the check below sees
					// the NFC state from the moment the activity resumed, not from before
					// enableNfc.
					while(!activityHasResumed) {
						isNfcEnabled = appliData.getBarcodeScannerManager().isNfcEnabled();
						activityHasResumed = appliData.getActivity().hasResumed();
					}
					if (!isNfcEnabled) {
						param.setReturnValue(SwingConvert.booleanToString(false));
						return;
					}
				}

				new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
					@Override
					public void onRunOnUIThread() {
						try {
							appliData.getBarcodeScannerManager().connectWithScannerTypeStr(scannerTypeStr);
						} catch(Exception e) {
							debug.addDebug("Script", "ScriptFunctionProcessor","BARCODESCANNER_CONNECT",SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
							Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionBARCODESCANNER_CONNECT}",e);
						}
					}
				}).startOnUiAndWait();

				// The result is read after the UI call has finished. A connect that threw is only
				// logged, so the script sees whatever isConnected reports then.
				param.setReturnValue(SwingConvert.booleanToString(appliData.getBarcodeScannerManager().isConnected()));
			}
		} else {
			param.setErrorMessage("BARCODESCANNER_CONNECT args");
		}
	}

	public void functionBARCODESCANNER_DISCONNECT(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 0) {
			// Without a scanner manager the call does nothing and sets no error.
			if (appliData.getBarcodeScannerManager() != null) {
				new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
					@Override
					public void onRunOnUIThread() {
						try {
							appliData.getBarcodeScannerManager().disconnectDevice();
						} catch(Exception e) {
							debug.addDebug("Script", "ScriptFunctionProcessor","BARCODESCANNER_DISCONNECT",SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
							e.printStackTrace();
						}
					}
				}).startOnUiAndWait();
			}
		} else {
			param.setErrorMessage("BARCODESCANNER_DISCONNECT args");
		}
	}

	public void functionBARCODESCANNER_ISCONNECTED(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (param.getArgFunction().size() == 0) {
			// A missing scanner manager reads as not connected.
			param.setReturnValue(SwingConvert.booleanToString((appliData.getBarcodeScannerManager() != null && appliData.getBarcodeScannerManager().isConnected())));
		} else {
			param.setErrorMessage("BARCODESCANNER_ISCONNECTED args");
		}
	}

	public void functionBARCODESCANNER_SCAN(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 0) {
			if (appliData.getBarcodeScannerManager() != null) {
				new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
					@Override
					public void onRunOnUIThread() {
						try {
							appliData.getBarcodeScannerManager().scan();
						} catch(Exception e) {
							debug.addDebug("Script", "ScriptFunctionProcessor","BARCODESCANNER_SCAN",SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
							e.printStackTrace();
						}
					}
				}).startOnUiAndWait();
			}
		} else {
			param.setErrorMessage("BARCODESCANNER_SCAN args");
		}
	}

	public void functionBARCODESCANNER_ASKBARCODE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (param.getArgFunction().size() == 1) {
			String label = param.getArgFunction().get(0);
			String previousScanCode = appliData.getBarcodeScannerManager().getScriptCodeOnScan();

			// disable previous script code on scan
			appliData.getBarcodeScannerManager().setScriptCodeOnScan("");

			if (appliData.getBarcodeScannerManager().getScannerType() == SwingBarcodeScannerType.NFC
					|| appliData.getBarcodeScannerManager().getScannerType() == SwingBarcodeScannerType.ZebraAndroid) {
				// Cleared before the wait so a code left from an earlier request is never
				// returned.
				barCodeId = null;
				// When the scanner is not connected, the error is only logged and the script gets
				// no return value.
				if (!appliData.getBarcodeScannerManager().isConnected()) {
					debug.addDebug("Script", "ScriptFunctionProcessor","BARCODESCANNER_ASKBARCODE","Barcode scanner is not connected", null, SwingDebugLogLevel.ERROR, appliData.getActivity());
				} else {
					// The lock is set up before the scan is posted and waited on after it, so the
					// script thread blocks until the lock is released.
					initNewScriptThreadLock();
					// The listener is added before the scan is posted so the result of this scan
					// can reach it.
					appliData.getBarcodeScannerManager().addBarcodeScannerListener(this);
					appliData.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							appliData.getBarcodeScannerManager().scan();
						}
					});
					waitForScriptThreadUnlock();
					if (barCodeId != null) {
						param.setReturnValue(barCodeId);
						barCodeId = null;
					}
				}
			} else {
				// Other scanner types fall back to an edition control. Its arguments are the label
				// and the "barcode" type.
				final ArrayList<String> controlEditionParam = new ArrayList<String>();
				controlEditionParam.add(label);
				controlEditionParam.add("barcode");

				initNewScriptThreadLock();
				appliData.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						editionStart(controlEditionParam);
					}
				});
				waitForScriptThreadUnlock();
				// A value is returned only when the edition was validated. Otherwise the script
				// gets no return value.
				if (controlEditionIsValidated) {
					param.setReturnValue(controlEdition.getValue());
				}

				// release edition control
				if (controlEdition != null) {
					// The edition control is released on the UI thread after the script thread has
					// resumed. This happens whether or not the edition was validated.
					appliData.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							controlEdition.release();
						}
					});
				}
			}

			// restore old script code on scan
			appliData.getBarcodeScannerManager().setScriptCodeOnScan(previousScanCode);

		} else {
			param.setErrorMessage("BARCODESCANNER_ASKBARCODE args");
		}
	}
	// endregion := BARCODESCANNER functions
	// ---------------------------------------------------------------------------------------------


}
