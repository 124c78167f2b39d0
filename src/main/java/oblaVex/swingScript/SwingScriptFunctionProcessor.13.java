package oblaVex.swingScript;

import android.util.Log;
import com.elratix.swingmobileengine.SwingMobileApplication;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.forms.swingShellToolsView.SwingShellToolsFunction;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

/**
 * Implements the script functions, one public method per keyword, each taking a
 * SwingScriptFunctionParam that carries the arguments in and the return type, value or error
 * message back out. A wrong argument count never throws: the method sets an error message naming
 * the function and returns.
 */
public class SwingScriptFunctionProcessor implements SwingStudioPlayerPopoverListener, SwingControlEditionListener, SwingScriptThreadListener, SwingBarcodeScannerManagerListener, SwingShellIntentEventListener, SwingAudioRecordDialogListener {

	private SwingAppliData appliData;
	private SwingDatabase database;
	private SwingDebug debug;

	//ELEMENT_CHANGEIMAGEBYALIAS given :
	//alias, valeur
	//slide name, alias, valeur
	public void functionELEMENT_CHANGEIMAGEBYALIAS(SwingScriptFunctionParam param) {
		// The return type is set before the count check so it holds on the error path too. Two
		// arguments act on the current shell sub view; three name a slide and go through the
		// studio player.
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String alias = (String)param.getArgFunction().get(0);
			String val = (String)param.getArgFunction().get(1);
			appliData.getShell().shellNodeSetElementImageByAlias(param.getShellSubView(), alias, val);
		} else if (param.getArgFunction().size() == 3) {
			String slideName = (String)param.getArgFunction().get(0);
			String alias = (String)param.getArgFunction().get(1);
			String val = (String)param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementImageAlias(slideName, alias, val);
		} else {
			param.setErrorMessage("ELEMENT_CHANGEIMAGEBYALIAS args");
		}
	}


	//ELEMENT_CHANGETEXTBYCODE given :
	//cod, valeur
	//slide name, cod, valeur
	public void functionELEMENT_CHANGETEXTBYCODE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String cod = (String)param.getArgFunction().get(0);
			String val = (String)param.getArgFunction().get(1);
			// The value is passed through as text with no conversion; the two-argument form uses
			// the shell and the sub view, not the studio player.
			appliData.getShell().shellNodeSetElementTextByCode(param.getShellSubView(), cod, val);
		} else if (param.getArgFunction().size() == 3) {
			String slideName = (String)param.getArgFunction().get(0);
			String cod = (String)param.getArgFunction().get(1);
			String val = (String)param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementTextCode(slideName, cod, val);
		} else {
			param.setErrorMessage("ELEMENT_CHANGETEXTBYCODE args");
		}
	}


	//ELEMENT_CHANGETEXTBYALIAS given :
	//label, valeur
	//slide name, label, valeur
	public void functionELEMENT_CHANGETEXTBYALIAS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String label = (String)param.getArgFunction().get(0);
			String val = (String)param.getArgFunction().get(1);
			appliData.getShell().shellNodeSetElementTextByAlias(param.getShellSubView(), label, val);
		} else if (param.getArgFunction().size() == 3) {
			String slideName = (String)param.getArgFunction().get(0);
			String label = (String)param.getArgFunction().get(1);
			String val = (String)param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementTextAlias(slideName, label, val);
		} else {
			param.setErrorMessage("ELEMENT_CHANGETEXTBYALIAS args");
		}
	}


	//ELEMENT_CHANGECOLORBYCODE given :
	//cod, valeur
	//slide name, cod, valeur
	public void functionELEMENT_CHANGECOLORBYCODE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String cod = (String)param.getArgFunction().get(0);
			String val = (String)param.getArgFunction().get(1);
			// Color is passed as the raw value text in both forms; no parsing happens here.
			appliData.getShell().shellNodeSetElementColorByCode(param.getShellSubView(), cod, val);
		} else if (param.getArgFunction().size() == 3) {
			String slideName = (String)param.getArgFunction().get(0);
			String cod = (String)param.getArgFunction().get(1);
			String val = (String)param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementColorCode(slideName, cod, val);
		} else {
			param.setErrorMessage("ELEMENT_CHANGECOLORBYCODE args");
		}
	}


	//ELEMENT_CHANGECOLORBYALIAS given :
	//label, valeur
	//slide name, label, valeur
	public void functionELEMENT_CHANGECOLORBYALIAS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String label = (String)param.getArgFunction().get(0);
			String val = (String)param.getArgFunction().get(1);
			appliData.getShell().shellNodeSetElementColorByAlias(param.getShellSubView(), label, val);
		} else if (param.getArgFunction().size() == 3) {
			String slideName = (String)param.getArgFunction().get(0);
			String label = (String)param.getArgFunction().get(1);
			String val = (String)param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementColorAlias(slideName, label, val);
		} else {
			param.setErrorMessage("ELEMENT_CHANGECOLORBYALIAS args");
		}
	}


	//ELEMENT_VISIBLEBYCODE given :
	//cod, valeur
	//slide name, cod, valeur
	public void functionELEMENT_VISIBLEBYCODE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String cod = (String)param.getArgFunction().get(0);
			String val = (String)param.getArgFunction().get(1);
			// The value text is converted to a boolean with false as the default, so a value that
			// does not convert hides the element.
			appliData.getShell().shellNodeSetElementVisibleByCode(param.getShellSubView(), cod, SwingConvert.stringToBoolean(val, false));
		} else if (param.getArgFunction().size() == 3) {
			String slideName = (String)param.getArgFunction().get(0);
			String cod = (String)param.getArgFunction().get(1);
			String val = (String)param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementVisibleCode(slideName, cod, SwingConvert.stringToBoolean(val, false));
		} else {
			param.setErrorMessage("ELEMENT_VISIBLEBYCODE args");
		}
	}


	//ELEMENT_VISIBLEBYALIAS given :
	//label, valeur
	//slide name, label, valeur
	public void functionELEMENT_VISIBLEBYALIAS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String label = (String)param.getArgFunction().get(0);
			String val = (String)param.getArgFunction().get(1);
			appliData.getShell().shellNodeSetElementVisibleByAlias(param.getShellSubView(), label, SwingConvert.stringToBoolean(val, false));
		} else if (param.getArgFunction().size() == 3) {
			String slideName = (String)param.getArgFunction().get(0);
			String label = (String)param.getArgFunction().get(1);
			String val = (String)param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementVisibleAlias(slideName, label, SwingConvert.stringToBoolean(val, false));
		} else {
			param.setErrorMessage("ELEMENT_VISIBLEBYALIAS args");
		}
	}


	//ELEMENT_ENABLEDBYCODE given :
	//cod, valeur
	//slide name, cod, valeur
	public void functionELEMENT_ENABLEDBYCODE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String cod = (String)param.getArgFunction().get(0);
			String val = (String)param.getArgFunction().get(1);
			// As with visibility, a value that does not convert falls back to false and disables
			// the element.
			appliData.getShell().shellNodeSetElementEnabledByCode(param.getShellSubView(), cod, SwingConvert.stringToBoolean(val, false));
		} else if (param.getArgFunction().size() == 3) {
			String slideName = (String)param.getArgFunction().get(0);
			String cod = (String)param.getArgFunction().get(1);
			String val = (String)param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementEnabledCode(slideName, cod, SwingConvert.stringToBoolean(val, false));
		} else {
			param.setErrorMessage("ELEMENT_ENABLEDBYCODE args");
		}
	}


	//ELEMENT_ENABLEDBYALIAS given :
	//label, valeur
	//slide name, label, valeur
	public void functionELEMENT_ENABLEDBYALIAS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String label = (String)param.getArgFunction().get(0);
			String val = (String)param.getArgFunction().get(1);
			appliData.getShell().shellNodeSetElementEnabledByAlias(param.getShellSubView(), label, SwingConvert.stringToBoolean(val, false));
		} else if (param.getArgFunction().size() == 3) {
			String slideName = (String)param.getArgFunction().get(0);
			String label = (String)param.getArgFunction().get(1);
			String val = (String)param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementEnabledAlias(slideName, label, SwingConvert.stringToBoolean(val, false));
		} else {
			param.setErrorMessage("ELEMENT_ENABLEDBYALIAS args");
		}
	}


	//ELEMENT_FLASHINGBYCODE given :
	//cod, valeur
	//slide name, cod, valeur
	public void functionELEMENT_FLASHINGBYCODE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String cod = (String)param.getArgFunction().get(0);
			String val = (String)param.getArgFunction().get(1);
			// A value that does not convert falls back to false, which turns flashing off.
			appliData.getShell().shellNodeSetElementFlashingByCode(param.getShellSubView(), cod, SwingConvert.stringToBoolean(val, false));
		} else if (param.getArgFunction().size() == 3) {
			String slideName = (String)param.getArgFunction().get(0);
			String cod = (String)param.getArgFunction().get(1);
			String val = (String)param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementFlashingCode(slideName, cod, SwingConvert.stringToBoolean(val, false));
		} else {
			param.setErrorMessage("ELEMENT_FLASHINGBYCODE args");
		}
	}


	//ELEMENT_FLASHINGBYALIAS given :
	//label, valeur
	//slide name, label, valeur
	public void functionELEMENT_FLASHINGBYALIAS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String label = (String)param.getArgFunction().get(0);
			String val = (String)param.getArgFunction().get(1);
			appliData.getShell().shellNodeSetElementFlashingByAlias(param.getShellSubView(), label, SwingConvert.stringToBoolean(val, false));
		} else if (param.getArgFunction().size() == 3) {
			String slideName = (String)param.getArgFunction().get(0);
			String label = (String)param.getArgFunction().get(1);
			String val = (String)param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementFlashingAlias(slideName, label, SwingConvert.stringToBoolean(val, false));
		} else {
			param.setErrorMessage("ELEMENT_FLASHINGBYALIAS args");
		}
	}


	//ELEMENT_CHANGENOTIFICATIONBYCODE given :
	//cod, valeur
	//slide name, cod, valeur
	public void functionELEMENT_CHANGENOTIFICATIONBYCODE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String cod = (String)param.getArgFunction().get(0);
			String val = (String)param.getArgFunction().get(1);
			// The notification value is passed as text unchanged in both forms.
			appliData.getShell().shellNodeSetElementNotificationByCode(param.getShellSubView(), cod, val);
		} else if (param.getArgFunction().size() == 3) {
			String slideName = (String)param.getArgFunction().get(0);
			String cod = (String)param.getArgFunction().get(1);
			String val = (String)param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementNotificationCode(slideName, cod, val);
		} else {
			param.setErrorMessage("ELEMENT_CHANGENOTIFICATIONBYCODE args");
		}
	}


	//ELEMENT_CHANGENOTIFICATIONBYALIAS given :
	//label, valeur
	//slide name, label, valeur
	public void functionELEMENT_CHANGENOTIFICATIONBYALIAS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String label = (String)param.getArgFunction().get(0);
			String val = (String)param.getArgFunction().get(1);
			appliData.getShell().shellNodeSetElementNotificationByAlias(param.getShellSubView(), label, val);
		} else if (param.getArgFunction().size() == 3) {
			String slideName = (String)param.getArgFunction().get(0);
			String label = (String)param.getArgFunction().get(1);
			String val = (String)param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementNotificationAlias(slideName, label, val);
		} else {
			param.setErrorMessage("ELEMENT_CHANGENOTIFICATIONBYALIAS args");
		}
	}


	//SHELL_TOOLBOX_ADDITEM info :
	//itemCode, itemLabel, itemParentCode, itemIsCollapse, icon_ID
	public void functionSHELL_TOOLBOX_ADDITEM(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 5) {
			String itemCode = (String)param.getArgFunction().get(0);
			String itemLabel = (String)param.getArgFunction().get(1);
			// The fourth argument is read before the third and converted with false as the default
			// when it does not parse; it is passed in the visibility position of addToolboxItem.
			boolean isVisible = SwingConvert.stringToBoolean((String)param.getArgFunction().get(3), false);
			String itemParentCode = (String)param.getArgFunction().get(2);
			String ico = (String)param.getArgFunction().get(4);
			// The current shell sub view is passed so the item is tied to the view that ran the
			// script.
			appliData.getShell().getShellMainView().getToolsView().addToolboxItem(itemCode, itemLabel, itemParentCode, isVisible, ico, param.getShellSubView());
		} else {
			param.setErrorMessage("SHELL_TOOLBOX_ADDITEM args");
		}
	}


	//SHELL_TOOLBOX_UPDATEITEM info : itemCode, itemLabel, icon
	public void functionSHELL_TOOLBOX_UPDATEITEM(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		// Exactly three arguments: item code, new label and icon, in that order.
		if (param.getArgFunction().size() == 3) {
			String itemCode = (String)param.getArgFunction().get(0);
			String itemLabel = (String)param.getArgFunction().get(1);
			String ico = (String)param.getArgFunction().get(2);
			appliData.getShell().getShellMainView().getToolsView().updateToolboxItem(itemCode, itemLabel, ico);
		} else {
			param.setErrorMessage("SHELL_TOOLBOX_UPDATEITEM args");
		}
	}


	//SHELL_TOOLBOX_DELETEITEM info : itemCode
	public void functionSHELL_TOOLBOX_DELETEITEM(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		// Only the item code is needed; any other count is an error.
		if (param.getArgFunction().size() == 1) {
			String itemCode = (String)param.getArgFunction().get(0);
			appliData.getShell().getShellMainView().getToolsView().deleteToolboxItem(itemCode);
		} else {
			param.setErrorMessage("SHELL_TOOLBOX_DELETEITEM args");
		}
	}


	//SHELL_TOOLBOX_SETFUNCTION info : functionName, functionParams, toolboxFlag
	public void functionSHELL_TOOLBOX_SETFUNCTION(SwingScriptFunctionParam param) {
		SwingShellToolsFunction val;
		String lblErrMsg;
		SwingDatabaseQuery requete;
		boolean blnToolbox, blnAutoDisplay;
		SwingFunctionParam aFunctionParam;
		String strInput;
		String titrePopover;
		int intWidth, intHeight;

		param.setReturnType(SwingScriptKeywords.NONE);
		// Three arguments set the function only; six also set the popover title, width and height
		// from arguments 3 to 5.
		if (param.getArgFunction().size() == 3 || param.getArgFunction().size() == 6) {
			//get toolbox params
			val = null;
			String functionName = (String)param.getArgFunction().get(0);
			// Converted without an explicit default, unlike the ELEMENT functions that pass false.
			blnToolbox = SwingConvert.stringToBoolean((String)param.getArgFunction().get(2));
			// An empty or null function name skips the lookup and sets no error, so val stays null
			// and is passed on with the toolbox flag.
			if (functionName != null && functionName.length() > 0) {
				// The two schemas name the table and columns differently; the older query aliases
				// its ID column to conffunction_ID so both return the same column. The name is
				// bound as a parameter, not concatenated.
				if (SwingMobileApplication.swingV4) {
					requete = database.databaseQueryFactoryWithQuery("SELECT conffunction_ID FROM " + database.getConfigSchemaName() + "sw_data_confFunction WHERE functionName = ?", (String)param.getArgFunction().get(0));
				} else {
					requete = database.databaseQueryFactoryWithQuery("SELECT formfonction_ID AS conffunction_ID FROM sw_data_formfonction WHERE nomFonction = ?", (String)param.getArgFunction().get(0));
				}
				// This variable first holds the scalar ID; only when that is null or empty is it
				// reused for the error text.
				lblErrMsg = requete.executeScalarQuery("");
				requete.closeQuery();
				// A null or empty ID counts as not found: the error is set but execution still
				// reaches setToolboxFunction below with val null.
				if (lblErrMsg != null && lblErrMsg.length() > 0) {
					val = new SwingShellToolsFunction();
					val.setFormfonction_ID(lblErrMsg);
				} else {
					// The localized text may contain the %function% placeholder, which is replaced
					// with the requested name on the next line.
					lblErrMsg = String.format("GOTO_FUNCTION\r\n-----\r\n%s", SwingLanguage.getInstance().getTextWithKey("SwingScript_mgFunctionNotFound", SwingLanguageKeys.App_mgFunctionNotFound));
					lblErrMsg = SwingStringEx.replace(lblErrMsg, "%function%", functionName);
					param.setErrorMessage(lblErrMsg);
				}
			}
			//add params for function if present
			if (val != null) {
				strInput = (String)param.getArgFunction().get(1);
				// An empty params string leaves the function without a SwingFunctionParam instead
				// of attaching an empty one.
				if (strInput != null && strInput.length() > 0) {
					aFunctionParam = new SwingFunctionParam(appliData.getTranslator());
					addParamsToFunctionParam(aFunctionParam, strInput);
					val.setFunctionParam(aFunctionParam);
				}
				if (param.getArgFunction().size() == 6) {
					titrePopover = (String)param.getArgFunction().get(3);
					intWidth = SwingConvert.stringToInteger((String)param.getArgFunction().get(4));
					intHeight = SwingConvert.stringToInteger((String)param.getArgFunction().get(5));

					// With six arguments the context flag is always true; there is no argument to
					// turn it off.
					blnAutoDisplay = true;

					val.setContextFunction(blnAutoDisplay);
					val.setPopoverTitle(titrePopover);
					val.setPopoverWidth(intWidth);
					val.setPopoverHeight(intHeight);
				}
			}
			//show / hide toolbox
			appliData.getShell().getShellMainView().setToolboxFunction(val, blnToolbox);
		} else {
			param.setErrorMessage("SHELL_TOOLBOX_SETFUNCTION args");
		}
	}


	//SHELL_TOOLBOX_SHOW
	public void functionSHELL_TOOLBOX_SHOW(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		// Any argument at all is rejected; the function takes none.
		if (param.getArgFunction().size() == 0) {
			// The view change runs inside onRunOnUIThread; startOnUiAndWait keeps the script from
			// continuing until that call has returned.
			SwingBlockingOnUIRunnableListener l = new SwingBlockingOnUIRunnableListener() {
				@Override
				public void onRunOnUIThread() {
					appliData.getShell().getShellMainView().showToolsView();
				}
			};
			SwingBlockingOnUIRunnable newUserMessage = new SwingBlockingOnUIRunnable(appliData, l);
			newUserMessage.startOnUiAndWait();
		} else {
			param.setErrorMessage("SHELL_TOOLBOX_SHOW args");
		}
	}


	//SHELL_TOOLBOX_VISIBLE info : itemToolboxCode, visible
	public void functionSHELL_TOOLBOX_VISIBLE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String itemCode = (String)param.getArgFunction().get(0);
			// Uses the same one-argument boolean conversion as the toolbox flag in
			// SHELL_TOOLBOX_SETFUNCTION.
			boolean isVisible = SwingConvert.stringToBoolean((String)param.getArgFunction().get(1));
			appliData.getShell().getShellMainView().getToolsView().visibleToolboxItem(itemCode, isVisible);
		} else {
			param.setErrorMessage("SHELL_TOOLBOX_VISIBLE args");
		}
	}


	//SHELL_NAVIGATIONBAR_SHOW info : button label
	public void functionSHELL_NAVIGATIONBAR_SHOW(final SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 1) {
			SwingBlockingOnUIRunnableListener l = new SwingBlockingOnUIRunnableListener() {
				@Override
				public void onRunOnUIThread() {
					// Exceptions here are logged to the debug log and to Android's log only; the
					// script gets no error message and carries on once the wait ends.
					try {
						appliData.getShell().getShellMainView().showNavigationBar((String)param.getArgFunction().get(0));
					} catch (Exception e) {
						debug.addDebug("Script", "ScriptFunctionProcessor", "SHELL_NAVIGATIONBAR_SHOW", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
						Log.e("SwingMobile", "", e);
					}
				}
			};

			SwingBlockingOnUIRunnable newUserMessage = new SwingBlockingOnUIRunnable(appliData, l);
			newUserMessage.startOnUiAndWait();
		} else {
			param.setErrorMessage("SHELL_NAVIGATIONBAR_SHOW args");
		}
	}


	//CONCAT given : value 1, value 2 ... value n
	public void functionCONCAT(SwingScriptFunctionParam param){
		// Any number of arguments is accepted, including none, which returns an empty string.
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		SwingStringEx val = new SwingStringEx();

		for (String item : param.getArgFunction()) {
			val.innerAppend(item);
		}
		param.setReturnValue(val.getText().toString());
	}


	//RIGHT given : value & nb char
	public void functionRIGHT(SwingScriptFunctionParam param){
		SwingStringEx texte;
		int longueur;

		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (param.getArgFunction().size() == 2) {
			texte = new SwingStringEx((String)param.getArgFunction().get(0));
			longueur = SwingConvert.stringToInteger((String)param.getArgFunction().get(1));
			//verification de la longueur
			if (texte.length() > longueur) {
				// Starts at length minus count, e.g. "abcdef" with 2 starts at index 4; count
				// itself is passed as the second argument.
				param.setReturnValue(texte.substring(texte.length() - longueur, longueur));
			} else {
				param.setErrorMessage("RIGHT index out of range");
			}
		} else {
			param.setErrorMessage("RIGHT args");
		}
	}


	//LEFT given : value & nb char
	public void functionLEFT(SwingScriptFunctionParam param){
		SwingStringEx val;
		int longueur;

		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (param.getArgFunction().size() == 2) {
			val = new SwingStringEx((String)param.getArgFunction().get(0));
			longueur = SwingConvert.stringToInteger((String)param.getArgFunction().get(1));
			//verification de la longueur
			if (val.length() > longueur) {
				param.setReturnValue(val.substring(0, longueur));
			} else {
				param.setErrorMessage("LEFT index out of range");
			}
		} else {
			param.setErrorMessage("LEFT args");
		}
	}


	//UPPER given : value
	public void functionUPPER(SwingScriptFunctionParam param){
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (param.getArgFunction().size() == 1) {
			String texte = (String)param.getArgFunction().get(0);
			// The conversion is delegated to SwingStringEx; the result replaces the argument as
			// the return value.
			texte = SwingStringEx.toUpper(texte);
			param.setReturnValue(texte);
		} else {
			param.setErrorMessage("UPPER args");
		}
	}
}
