package oblaVex.swingScript;

import com.elratix.swingmobileengine.SwingMobileApplication;
import java.util.concurrent.CountDownLatch;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingNavigationController.SwingNavigationTransition;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubViewInitParameters;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.SwingStudioPlayerPopoverView;
import oblaVex.swingStudioPlayer.SwingStudioPlayerUserActionEnum;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

public class SwingScriptFunctionProcessor 
implements
	SwingStudioPlayerPopoverListener,
	SwingControlEditionListener,
	SwingScriptThreadListener,
	SwingBarcodeScannerManagerListener,
	SwingShellIntentEventListener,
	SwingAudioRecordDialogListener
{
	/**
	 * Replaced with a fresh one-count latch on every context-function call, so only one popover
	 * wait can be in progress per processor at a time.
	 */
	private CountDownLatch lockPopoverDialog;			
	private SwingStudioPlayerPopoverView studioPlayerPopover;
	/**
	 * Read after the latch wait to pick the "cancel" or "validate" return value. Any other value
	 * leaves the return value unset.
	 */
	private SwingStudioPlayerUserActionEnum studioPlayerPopoverUserAction;
	
	private SwingAppliData appliData;
	private SwingDatabase database;
	
	private SwingScript script;
	
	public void functionGOTO_NODE(SwingScriptFunctionParam param)
	{
		// Sample: GOTO_NODE('codeFormnoeud', ['p1=PARAM 1%nl%;p2=v*s*tester'])
		param.setReturnType(SwingScriptKeywords.NONE);
		// Only one or two arguments are accepted: the node code and an optional parameter string.
		if (param.getArgFunction().size() != 1 && param.getArgFunction().size() != 2)
		{
			//error case
			param.setErrorMessage("GOTO_NODE args");
		}
		else
		{
			String sQuery = "";
			if (SwingMobileApplication.swingV4)
			{
				// The schema name is prefixed to the table name with nothing in between. The
				// legacy query aliases its column to confnode_ID so both layouts return the same
				// field name.
				sQuery = "SELECT confnode_ID FROM " + database.getConfigSchemaName() + "sw_data_confNode WHERE CodeConfnode = ?"; 
			}
			else
			{
				sQuery = "SELECT formnoeud_ID AS confnode_ID FROM sw_data_formnoeud WHERE codeFormnoeud = ?"; 
			}
			SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(sQuery, param.getArgFunction().get(0));
			String sForm_ID = query.executeScalarQuery("");
			query.closeQuery();
			if (database.isValidID(sForm_ID))
			{
				if (param.getArgFunction().size() == 1)
				{
					// The node is opened before the script is locked, because lockScriptAndWait
					// blocks this thread and nothing after it runs until the script is resumed.
					this.appliData.getShell().openNode(sForm_ID, script);
				}
				else
				{
					SwingFunctionParam functionParam = new SwingFunctionParam(appliData.getTranslator());
					addParamsToFunctionParam(functionParam, param.getArgFunction().get(1));
					this.appliData.getShell().openNode(sForm_ID, functionParam, script);
				}
				
				script.lockScriptAndWait();
			}
			else
			{
				// error case
				param.setErrorMessage(SwingStringEx.replace("GOTO_NODE : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgNodeNotFound", SwingLanguageKeys.App_mgNodeNotFound), "%node%", param.getArgFunction().get(0)));
			}
		}
	}

	public void functionGOTO_NODEBYALIAS(SwingScriptFunctionParam param)
	{
		// Sample: GOTO_NODEBYALIAS('codeAlias', ['p1=PARAM 1%nl%;p2=v*s*tester'])
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() != 1 && param.getArgFunction().size() != 2)
		{
			//error case
			param.setErrorMessage("GOTO_NODEBYALIAS args");
		}
		else
		{
			String sQuery = "";
			if (SwingMobileApplication.swingV4)
			{
				// Aliases are only unique within a tree, so the lookup is scoped to the shell's
				// current tree ID as well as the alias.
				sQuery = "SELECT confnode_ID FROM " + database.getConfigSchemaName() + "sw_data_confNode WHERE conftree_ID = ? AND codeAlias = ?";
			}
			else
			{
				sQuery = "SELECT formnoeud_ID AS confnode_ID FROM sw_data_formnoeud WHERE formarbo_ID = ? AND codeAlias = ?";
			}
			SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(sQuery, appliData.getShell().getFormarbo_ID(), param.getArgFunction().get(0));
			String sForm_ID = query.executeScalarQuery("");
			query.closeQuery();
			if (database.isValidID(sForm_ID))
			{
				if (param.getArgFunction().size() == 1)
				{
					this.appliData.getShell().openNode(sForm_ID, script);
				}
				else
				{
					SwingFunctionParam functionParam = new SwingFunctionParam(appliData.getTranslator());
					addParamsToFunctionParam(functionParam, param.getArgFunction().get(1));
					this.appliData.getShell().openNode(sForm_ID, functionParam, script);
				}
				script.lockScriptAndWait();
			}
			else
			{
				// error case
				param.setErrorMessage(SwingStringEx.replace("GOTO_NODEBYALIAS : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgNodeNotFound", SwingLanguageKeys.App_mgNodeNotFound), "%node%", param.getArgFunction().get(0)));
			}
		}
	}

	public void functionGOTO_ELEMENTBYCODE(SwingScriptFunctionParam param)
	{
		// Sample: GOTO_ELEMENTBYCODE(codeFormelement , SPRING)
		param.setReturnType(SwingScriptKeywords.NONE);
		// Any argument count of one or more passes. Only the first two are read: the element code
		// and an optional transition name, which defaults to Slide.
		if  (param.getArgFunction().size() >= 1)
		{
			String sQuery = "";
			if (SwingMobileApplication.swingV4)
			{
				sQuery = "SELECT confitem_ID FROM " + database.getConfigSchemaName() + "sw_data_confItem WHERE CodeConfitem = ?";
			}
			else
			{
				sQuery = "SELECT formelement_ID AS confitem_ID FROM sw_data_formelement WHERE codeFormelement = ?";
			}
			SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(sQuery, param.getArgFunction().get(0));
			String sFormelement_ID = query.executeScalarQuery("");
			query.closeQuery();
			if (database.isValidID(sFormelement_ID))
			{
				SwingNavigationTransition.Type transitionType = SwingNavigationTransition.Type.Slide;
				if (param.getArgFunction().size() == 2)
				{
					transitionType = SwingConvert.stringToNavigationTransitionType(param.getArgFunction().get(1));
				}
				// The lock is set up before openElement, which receives this processor as its
				// listener. The wait comes after the call, so the script thread stays blocked
				// until that lock is released.
				initNewScriptThreadLock();
				appliData.getShell().openElement(sFormelement_ID, script, transitionType, this);
				waitForScriptThreadUnlock();
			}
			else
			{
				// Error case
				param.setErrorMessage(SwingStringEx.replace("GOTO_ELEMENTBYCODE : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgElementNotFound", SwingLanguageKeys.App_mgScriptNotFound), "%script%", param.getArgFunction().get(0)));
			}
		}
		else
		{
			// Error case
			param.setErrorMessage("GOTO_ELEMENTBYCODE args");
		}
	}
	
	public void functionGOTO_ELEMENTBYALIAS(SwingScriptFunctionParam param)
	{
		// Sample: GOTO_ELEMENTBYALIAS(codeAlias, SPRING)
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() >= 1)
		{
			String sQuery = "";
			if (SwingMobileApplication.swingV4)
			{
				sQuery = "SELECT confitem_ID FROM " + database.getConfigSchemaName() + "sw_data_confItem WHERE conftree_ID = ? AND aliasCode = ?";
			}
			else
			{
				sQuery = "SELECT formelement_ID AS confitem_ID FROM sw_data_formelement WHERE formarbo_ID = ? AND codeAlias = ?";
			}
			SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(sQuery, appliData.getShell().getFormarbo_ID(), param.getArgFunction().get(0));
			String sFormelement_ID = query.executeScalarQuery("");
			query.closeQuery();
			if (database.isValidID(sFormelement_ID))
			{
				SwingNavigationTransition.Type transitionType = SwingNavigationTransition.Type.Slide;
				if (param.getArgFunction().size() == 2)
				{
					transitionType = SwingConvert.stringToNavigationTransitionType(param.getArgFunction().get(1));
				}
				initNewScriptThreadLock();
				appliData.getShell().openElement(sFormelement_ID, script, transitionType, this);
				waitForScriptThreadUnlock();
			}
			else
			{
				// Error case
				param.setErrorMessage(SwingStringEx.replace("GOTO_ELEMENTBYALIAS : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgElementNotFound", SwingLanguageKeys.App_mgElementNotFound), "%element%", param.getArgFunction().get(0)));
			}
		}
		else
		{
			// Error case
			param.setErrorMessage("GOTO_ELEMENTBYALIAS args");
		}		
	}

	public void functionGET_CHILD_ELEMENTS(SwingScriptFunctionParam param)
	{
		// Sample: GET_CHILD_ELEMENTS(codeFormnoeud)
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (param.getArgFunction().size() >= 1)
		{
			StringBuilder visibleElements = new StringBuilder();
			String sQuery = "";
			if (SwingMobileApplication.swingV4)
			{
				// The argument is matched against the element code, not a node code. The query
				// returns the parent node of that element, so the result lists the element's
				// siblings, including the element itself.
				sQuery = "SELECT confnode_ID FROM " + database.getConfigSchemaName() + "sw_data_confItem WHERE CodeConfitem = ?";
			}
			else
			{
				sQuery = "SELECT formnoeud_ID AS confnode_ID FROM sw_data_formelement WHERE codeFormelement = ?";
			}
			SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(sQuery, param.getArgFunction().get(0));
			String sFormnoeud_ID = query.executeScalarQuery("");
			query.closeQuery();
			if (database.isValidID(sFormnoeud_ID))
			{
				if (SwingMobileApplication.swingV4)
				{
					// Only enabled children are returned, in their configured order. The legacy
					// query aliases its column to confitem_ID so the field read below works for
					// both layouts.
					sQuery = "SELECT confitem_ID FROM " + appliData.getDatabase().getConfigSchemaName() + "sw_data_confItem WHERE confNode_ID_parent = ? AND enabled = 1 ORDER BY orderNumber ASC";
				}
				else
				{
					sQuery = "SELECT formelement_ID AS confitem_ID FROM sw_data_formelement WHERE formnoeud_ID_Parent = ? AND actif = 1 ORDER BY noOrdre ASC"; 
				}
				SwingDatabaseQuery queryElements = database.databaseQueryFactoryWithQuery(sQuery, sFormnoeud_ID);
				while (queryElements.fetchQuery())
				{
					String sFormelement_ID = queryElements.fieldValueAsStringByName("confitem_ID", "");
					if (database.isValidID(sFormelement_ID))
					{
						SwingShellElement shellElement = new SwingShellElement(sFormelement_ID, appliData);
						// Elements that are enabled but not currently displayable are left out.
						// For visible codes A, B and C the result is "A,B,C". If none are visible,
						// an empty string is returned without an error.
						if (shellElement.shouldDisplay(true) == true)
						{
							if (visibleElements.length() > 0)
							{
								visibleElements.append(",");
							}
							visibleElements.append(shellElement.getElementCode());
						}
					}
				}
				queryElements.closeQuery();
				param.setReturnValue(visibleElements.toString());
			}
			else
			{
				// Error case
				param.setErrorMessage(SwingStringEx.replace("GET_CHILD_ELEMENTS : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgElementNotFound", SwingLanguageKeys.App_mgElementNotFound), "%element%", param.getArgFunction().get(0)));
			}
		}
		else
		{
			// Error case
			param.setErrorMessage("GET_CHILD_ELEMENTS args");
		}		
	}

	public void functionSHELLNODE_BIND_UNISEARCH(SwingScriptFunctionParam param)
	{
		// Sample: SHELLNODE_BIND_UNISEARCH(codeFormelement, codeConfLine)
		if (param.getArgFunction().size() == 2)
		{
			String sCodeFormelement = param.getArgFunction().get(0);
			String sCodeConfLine = param.getArgFunction().get(1);
			// The two script arguments are passed in the opposite order: the configuration line
			// code first, then the element code. No return type is set here.
			param.getStudioPlayer().shellNodeControlBindUnisearch(sCodeConfLine, sCodeFormelement);
		}
		else
		{
			// Error case
			param.setErrorMessage("functionSHellNODE_BIND_UNISEARCH args");
		}
	}

	public void functionGOTO_FUNCTION(SwingScriptFunctionParam param)
	{
		// Sample: GOTOFUNCTION('codeFonction',['p1=PARAM 1%nl%;p2=v*s*tester'],type, axis)
		param.setReturnType(SwingScriptKeywords.NONE);
		// One to four arguments are accepted: function name, parameter string, transition name and
		// axis. The axis argument is never read here.
		if (param.getArgFunction().size() < 1 || param.getArgFunction().size() > 4)
		{
			//error case
			param.setErrorMessage("GOTO_FUNCTION args");
		}
		else
		{
			String sQuery = "";
			if (SwingMobileApplication.swingV4)
			{
				sQuery = "SELECT conffunction_ID FROM " + database.getConfigSchemaName() + "sw_data_confFunction WHERE functionName = ?";
			}
			else
			{
				sQuery = "SELECT formfonction_ID AS conffunction_ID FROM sw_data_formfonction WHERE nomFonction = ?";
			}
			SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(sQuery, param.getArgFunction().get(0));
			String sForm_ID = query.executeScalarQuery("");
			query.closeQuery();
			if (database.isValidID(sForm_ID))
			{
				if (param.getArgFunction().size() == 1)
				{
					// The shell call is posted to the UI thread and the script thread then blocks
					// in lockScriptAndWait. The lambdas capture sForm_ID, functionParam and
					// transitionType, which is why they are never reassigned.
					appliData.getActivity().runOnUiThread(() -> this.appliData.getShell().openFunction(sForm_ID, script));
				}
				else
				{
					SwingFunctionParam functionParam = new SwingFunctionParam(appliData.getTranslator());
					addParamsToFunctionParam(functionParam, param.getArgFunction().get(1));

					// With two arguments the transition falls back to Slide.
					SwingNavigationTransition.Type transitionType = param.getArgFunction().size() >= 3
							? SwingConvert.stringToNavigationTransitionType(param.getArgFunction().get(2))
							: SwingNavigationTransition.Type.Slide;
					appliData.getActivity().runOnUiThread(() -> this.appliData.getShell().openFunction(sForm_ID, functionParam, script, transitionType));
				}
				
				script.lockScriptAndWait();
			}
			else
			{
				// error case
				param.setErrorMessage(SwingStringEx.replace("GOTO_FUNCTION : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgFunctionNotFound", SwingLanguageKeys.App_mgFunctionNotFound), "%function%", param.getArgFunction().get(0)));
			}
		}
	}
	
	public void functionGOTO_CONTEXTFUNCTION(SwingScriptFunctionParam param)
	{
		// Sample: GOTOCONTEXTFUNCTION('codeFonction',['p1=PARAM1%NL%;p2=v*s*tester'], title, width, height)
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		// Exactly three or five arguments are accepted: name, parameters and title, plus width and
		// height together. Four arguments are rejected.
		if (param.getArgFunction().size() == 3 || param.getArgFunction().size() == 5)
		{
			if (SwingMobileApplication.swingV4)
			{
				SwingDatabaseQuery query;
				String sForm_ID;
				query = database.databaseQueryFactoryWithQuery("SELECT conffunction_ID FROM " + database.getConfigSchemaName() + "sw_data_confFunction WHERE functionName = ?", param.getArgFunction().get(0));
				sForm_ID = query.executeScalarQuery();
				query.closeQuery();
				query.dealloc();
				if (database.isValidID(sForm_ID))
				{
					int nWidth = 0;
					int nHeight = 0;
					
					// Parameters
					SwingFunctionParam functionParam = new SwingFunctionParam(appliData.getTranslator());
					addParamsToFunctionParam(functionParam, param.getArgFunction().get(1));
					
					SwingShellSubViewInitParameters subViewParam = new SwingShellSubViewInitParameters();
					subViewParam.setFormfonction_ID(sForm_ID);
					subViewParam.setFunctionParam(functionParam);
					subViewParam.setOpeningScriptOrigin(script);
					subViewParam.setNavigationTransitionType(SwingNavigationTransition.Type.Zoom);
					subViewParam.setTitle(param.getArgFunction().get(2));
					subViewParam.setPopoverView(true);
					if (param.getArgFunction().size() == 5)
					{
						 // Width and height are parsed as integers and converted through dpValueOf
						 // before being applied. They are only set when all five arguments are
						 // present.
						 nWidth = SwingConvert.dpValueOf(SwingConvert.stringToInteger(param.getArgFunction().get(3)), appliData.getActivity());
						 nHeight = SwingConvert.dpValueOf(SwingConvert.stringToInteger(param.getArgFunction().get(4)), appliData.getActivity());
						subViewParam.setPopoverSize(nWidth, nHeight);
					}

					// This processor is passed as the listener for the sub view. The script thread
					// then blocks on the latch until it is counted down once.
					appliData.getShell().openFunction(subViewParam, this);
					
					lockPopoverDialog = new CountDownLatch(1);
					try 
					{
						lockPopoverDialog.await();
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					} 
					catch (IllegalMonitorStateException e)
					{
						e.printStackTrace();
					}
					
					// The outcome is read from the field after the wait. Execution continues here
					// even after an interruption, so the field holds whatever value it had at that
					// point.
					if (this.studioPlayerPopoverUserAction == SwingStudioPlayerUserActionEnum.Cancel)
					{	
						param.setReturnValue("cancel");
					}
					else if (this.studioPlayerPopoverUserAction == SwingStudioPlayerUserActionEnum.Validate)
					{
						param.setReturnValue("validate");
					}
				}
				else
				{
					// Error case
					param.setErrorMessage("GOTO_CONTEXTFUNCTION"+ "\\n" + "-----" + "\\n" + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgFunctionNotFound").replace("%function%",  param.getArgFunction().get(0)));
				}
			}
			else
			{
				SwingDatabaseQuery query;
				String sForm_ID;
				query = database.databaseQueryFactoryWithQuery("SELECT formfonction_ID AS conffunction_ID FROM sw_data_formfonction WHERE nomFonction = ?", param.getArgFunction().get(0));
				sForm_ID = query.executeScalarQuery("");
				query.closeQuery();
				query.dealloc();
				if (database.isValidID(sForm_ID))
				{
					int nWidth = 0;
					int nHeight = 0;
					SwingFunctionParam functionParam = new SwingFunctionParam(appliData.getTranslator());
					addParamsToFunctionParam(functionParam, param.getArgFunction().get(1));
					
					studioPlayerPopover = new SwingStudioPlayerPopoverView(param.getArgFunction().get(2), sForm_ID, null, appliData, functionParam, this.appliData.getShell().getShellMainView().getCurrentView(), this.appliData.getActivity());
					// The listener is attached before the popover is registered and shown, so user
					// actions reach this processor.
					studioPlayerPopover.setListener(this);
					
					this.appliData.getShell().getPopoverManager().addPopover(studioPlayerPopover);
					
					if (param.getArgFunction().size() == 5)
					{
						nWidth = SwingConvert.dpValueOf(SwingConvert.stringToInteger(param.getArgFunction().get(3)), appliData.getActivity());
						nHeight = SwingConvert.dpValueOf(SwingConvert.stringToInteger(param.getArgFunction().get(4)), appliData.getActivity());
						studioPlayerPopover.setWidth(nWidth);
						studioPlayerPopover.setHeight(nHeight);
					}
					
					this.appliData.getActivity().runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							// The popover is shown on the UI thread, while this script thread goes
							// on to block on the latch.
							studioPlayerPopover.showPopover();
						}
					});
					
					lockPopoverDialog = new CountDownLatch(1);
					try 
					{
						lockPopoverDialog.await();
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					} 
					catch (IllegalMonitorStateException e)
					{
						e.printStackTrace();
					}
					
					// The listener is detached after the wait, so later popover events no longer
					// reach this processor.
					studioPlayerPopover.setListener(null);
					
					if (this.studioPlayerPopoverUserAction == SwingStudioPlayerUserActionEnum.Cancel)
					{	
						param.setReturnValue("cancel");
					}
					else if (this.studioPlayerPopoverUserAction == SwingStudioPlayerUserActionEnum.Validate)
					{
						param.setReturnValue("validate");
					}
				}
			}
		}
		else
		{
			// error case
			param.setErrorMessage("GOTO_CONTEXTFUNCTION args");
		}
	}

	// Unisearch with return value
	public void functionGOTO_UNISEARCH(SwingScriptFunctionParam param)
	{
		// Sample: GOTO_UNISEARCH(codeUniSearch,paramValue)
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (param.getArgFunction().size() == 1 || param.getArgFunction().size() == 2)
		{
			String sQuery = "";
			if (SwingMobileApplication.swingV4)
			{
				sQuery = "SELECT confxmlmodel_ID FROM " + database.getConfigSchemaName() + "sw_data_confXmlModel WHERE CodeConfxmlmodel = ?";
			}
			else
			{
				sQuery = "SELECT xmlmodel_ID AS confxmlmodel_ID FROM sw_data_xmlmodel WHERE codeXmlmodel = ?";
			}
			SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(sQuery, param.getArgFunction().get(0));
			String sReturnValue = "";
			String sXmlmodel_ID = query.executeScalarQuery("");
			query.closeQuery();
			if (database.isValidID(sXmlmodel_ID))
			{
				// With one argument the search is opened with a null parameter value.
				String sParamValue = null;
				if (param.getArgFunction().size() == 2)
				{
					sParamValue = param.getArgFunction().get(1);
				}

				SwingNavigationTransition.Type transitionType = SwingNavigationTransition.Type.Slide;
				if (param.getArgFunction().size() == 3)
				{
					transitionType = SwingConvert.stringToNavigationTransitionType(param.getArgFunction().get(2));
				}

				appliData.getShell().openSearchWithXmlmodel_ID(sXmlmodel_ID, sParamValue, script, transitionType);
				script.lockScriptAndWait();
				// récupération de la valeur de retour
				sReturnValue = script.getExternalReturnValue() != null ? script.getExternalReturnValue() : "";
				param.setReturnValue(sReturnValue);
			}
			else
			{
				// Error case
				param.setErrorMessage(SwingStringEx.replace("GOTO_UNISEARCH : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgUniSearchNotFound", SwingLanguageKeys.App_mgUniSearchNotFound), "%codeXmlmodel%", param.getArgFunction().get(0)));
			}
		}
		else
		{
			// Error case
			param.setErrorMessage("GOTO_UNISEARCH args");
		}
	}

	public void functionNODE_REFRESH(SwingScriptFunctionParam param)
	{
		// Sample :
		// NODE_REFRESH()
		// NODE_REFRESH(codeFormnoeud)
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 0 || param.getArgFunction().size() == 1)
		{
			// All of the work runs on the UI thread. startOnUiAndWait keeps the script thread
			// blocked until it has finished.
			SwingBlockingOnUIRunnable blRunnable = new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() 
			{
				
				@Override
				public void onRunOnUIThread()
				{
					if (param.getArgFunction().size() == 0)
					{
						// With no argument, the script's own shell sub view is refreshed.
						appliData.getShell().shellNodeRefreshDisplay(param.getShellSubView());
					}
					else if (param.getArgFunction().size() == 1)
					{
						String sCodeFormelement = param.getArgFunction().get(0);
						// With one argument the element is refreshed through the studio player.
						// Without a studio player nothing happens and no error is set.
						if (param.getStudioPlayer() != null)
						{
							param.getStudioPlayer().shellNodeControlRefreshDisplay(sCodeFormelement);
						}
					}
				}
			});
			blRunnable.startOnUiAndWait();
		}
		else
		{
			param.setErrorMessage("NODE_REFRESH args");
		}
	}

	public void functionELEMENT_CHANGEIMAGEBYCODE(SwingScriptFunctionParam param)
	{
		// Sample: ELEMENT_CHANGEIMAGEBYCODE(codeFormelement,codeFilename)
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2)
		{
			String sCodeFormelement = param.getArgFunction().get(0);
			String sFilename = param.getArgFunction().get(1);
			// Two arguments change the image of an element in the script's sub view. Three
			// arguments give the node code, element code and file name, and go through the studio
			// player.
			appliData.getShell().shellNodeSetElementImageByCode(param.getShellSubView(), sCodeFormelement, sFilename);
		}
		else if (param.getArgFunction().size() == 3)
		{
			String p_sNodeCode = param.getArgFunction().get(0);
			String p_sElementCode = param.getArgFunction().get(1);
			String p_sFilename = param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementImageCode(p_sNodeCode, p_sElementCode, p_sFilename);
		}
		else
		{
			param.setErrorMessage("ELEMENT_CHANGEIMAGEBYCODE args");
		}
	}

}
