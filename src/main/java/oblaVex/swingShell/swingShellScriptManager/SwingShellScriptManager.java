/*
 * Runs and tracks the scripts tied to shell elements, nodes, studio player views and application
 * exit. Each entry point wraps a run in a SwingShellScriptManagerItem, registers this object as
 * the engine's listener, keeps the item in scriptStack, shows the blocking view and activity
 * indicator, and starts the engine. scriptDidFinish later matches the reporting engine to its
 * item, hides the indicator and dispatches on the item type to a handler that reads the script's
 * message and then pushes, closes or notifies views. A second run with the same keys as a stacked
 * item is dropped, or with swingV4 it is queued and started after a later finish.
 */
package oblaVex.swingShell.swingShellScriptManager;

import android.util.Log;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingScript.SwingScript;
import oblaVex.swingScript.SwingScriptListener;
import oblaVex.swingScript.SwingScriptListenerArgs;
import oblaVex.swingScript.SwingScriptTokenCouple;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubViewLayoutType;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingShell.swingShellNode.SwingShellNode;
import oblaVex.swingStudioPlayer.SwingStudioPlayerUserActionEnum;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;

/**
 * Implements SwingScriptListener so that every engine started here reports its end through
 * scriptDidFinish.
 */
public class SwingShellScriptManager implements SwingScriptListener {
    /**
     * Items whose scripts are running or whose result still matters; lookups walk it from the end,
     * so the newest match wins, and entries leave through a finish handler,
     * manageFinalViewClosing, clearStack or an unhandled type.
     */
    private ArrayList<SwingShellScriptManagerItem> scriptStack = new ArrayList<SwingShellScriptManagerItem>();
	/**
	 * FIFO of runScriptWithId calls deferred because a matching item was already stacked; each
	 * call keeps all its arguments so it can be replayed unchanged.
	 */
	private ArrayList<SwingScriptQueueItem> swingScriptQueueItems = new ArrayList<SwingScriptQueueItem>();
	private SwingAppliData appliData;
    private SwingDebug debug;
	/**
	 * Constructor
	 * 
     * @param	appliData
     * 			the main appli data
     * 
	 */
	public SwingShellScriptManager(SwingAppliData appliData) 
	{
		super();
		this.appliData = appliData;
		SwingMobileApplication app = (SwingMobileApplication)appliData.getActivity().getApplicationContext();
		debug = SwingMobileApplication.getDebug();
	}
	
	/**
	 * Shortcut with no target view, no originating script and no thread listener.
	 */
	public void runEnterScript(SwingShellElement shellElement, SwingShellSubView mainShellNodeSubView, SwingShellScriptManagerItemType shellScriptManagerItemType)
	{
		runEnterScript(shellElement, mainShellNodeSubView, null, shellScriptManagerItemType, null, null);
	}
	
	public void runEnterScript(SwingShellElement shellElement, SwingShellSubView mainShellNodeSubView, SwingShellSubView targetShellSubView, SwingShellScriptManagerItemType shellScriptManagerItemType)
	{
		runEnterScript(shellElement, mainShellNodeSubView, targetShellSubView, shellScriptManagerItemType, null, null);
	}
	
	/**
	 * Starts an element or node enter script unless an item with the same element and type is
	 * already stacked. The finish is handled by testShellElementEnterScriptReturnValue or
	 * testShellNodeEnterScriptReturnValue.
	 */
	public void runEnterScript(SwingShellElement shellElement, SwingShellSubView mainShellNodeSubView, SwingShellSubView targetShellSubView, SwingShellScriptManagerItemType shellScriptManagerItemType, SwingScript fromScript, SwingScriptThreadListener scriptThreadListener)
	{
		// Match is by reference, so a null element, as manageViewOpening passes, collides with any
		// stacked item of the same type whose element is also null.
		if (shellScriptManagerItemInStack(shellElement, shellScriptManagerItemType) != null)
		{
            debug.addDebug("Shell", "ShellScriptManager", "runEnterScript", "SHELL ELEMENT CONCURRENT SCRIPT BYPASSED !!!!", shellScriptManagerItemType.toString(), SwingDebugLogLevel.WARNING, appliData.getActivity());
			Log.e("SwingMobile", "[SwingShellScriptManager]{runScriptWithId()} CONCURRENT SCRIPT BYPASSED !!!!");
		}
		else
		{
            // The item gets no studio player, so it is keyed only by element and type here.
            SwingShellScriptManagerItem shellScriptManagerItem = new SwingShellScriptManagerItem(shellElement, mainShellNodeSubView, null, targetShellSubView, shellScriptManagerItemType, appliData);
			// Listener is set before execution so the finish reaches scriptDidFinish.
			shellScriptManagerItem.getScriptEngine().setListener(this);
			// Stacked before the script starts, because scriptDidFinish finds items only by
			// searching the stack for their engine.
			scriptStack.add(shellScriptManagerItem);

			// The element enter handler later hands this listener to the view it pushes, or calls
			// unlockCurrentScriptThread on it, and then clears it from the item.
			if (scriptThreadListener != null)
				shellScriptManagerItem.setScriptThreadListener(scriptThreadListener);
			
			switch (shellScriptManagerItem.getShellScriptManagerItemType())
			{
				case Element_Enter_Script:
					startScriptActivity(mainShellNodeSubView);
				
	            	SwingShellElement currentShellItem = shellScriptManagerItem.getShellElement();
	            	// With a popover open, the script runs against the last popover's studio
	            	// player instead of the subview's own.
	            	if (appliData.getShell().getPopoverManager().count() > 0)
	            		shellScriptManagerItem.getScriptEngine().executeScript(currentShellItem.getEnterScriptCode(), currentShellItem.getEnterScript(), mainShellNodeSubView, appliData.getShell().getPopoverManager().lastPopover().getStudioPlayer(), fromScript, false);
	            	else
	            		shellScriptManagerItem.getScriptEngine().executeScript(currentShellItem.getEnterScriptCode(), currentShellItem.getEnterScript(), mainShellNodeSubView, mainShellNodeSubView.getStudioPlayer(), fromScript, false);
				break;
				
				case Main_Node_Enter_Script: case Back_Node_Enter_Script: case Node_Enter_Script:

                    // The exit button stays disabled while a node enter script runs;
                    // scriptDidFinish re-enables it for the same three types.
                    if (mainShellNodeSubView.getBtExitApplication() != null)
                        mainShellNodeSubView.getBtExitApplication().setEnabled(false);

				    startScriptActivity(mainShellNodeSubView);

	            	SwingShellNode node = shellScriptManagerItem.getShellSubView().getShellNode();
	            	shellScriptManagerItem.getScriptEngine().executeScript(node.getEnterScriptCode(), node.getEnterScript(), mainShellNodeSubView, null, false);

				break;
	
				// Other types have no enter script to run, so the item is dropped at once.
				default: scriptStack.remove(shellScriptManagerItem);
				
			}
		}
	}
	
	/**
	 * A message that is not null and not "cancel" in any letter case lets loading go on; for
	 * example "OK" continues while "Cancel" or null only removes the item. The branches then open
	 * a node through its enter script, push a view, run the element's exit script or just release
	 * a waiting thread.
	 */
	private void testShellElementEnterScriptReturnValue(SwingScriptListenerArgs args, SwingShellScriptManagerItem shellScriptManagerItem)
	{
		boolean continueLoading = (args.getMessage() != null) && (!SwingStringEx.toLower(args.getMessage()).contentEquals("cancel"));

		if (continueLoading)
		{
			// When the element targets a node with an enter script, that script runs first as
			// Node_Enter_Script, and its own handler pushes the view. The thread listener moves to
			// the subview so it can be released there.
			if ((shellScriptManagerItem.getShellElement().getFormnoeud_ID() != null) && (shellScriptManagerItem.getShellSubView().getShellNode() != null) && (shellScriptManagerItem.getShellSubView().getShellNode().getEnterScript() != null))
			{
				if (shellScriptManagerItem.getScriptThreadListener() != null)
				{
					shellScriptManagerItem.getShellSubView().setScriptThreadListener(shellScriptManagerItem.getScriptThreadListener());
					shellScriptManagerItem.setScriptThreadListener(null);
				}
				
				// This starts a new item; the current one is still stacked, but the lookup keys on
				// type too, so the different type does not collide.
				runEnterScript(shellScriptManagerItem.getShellElement(), shellScriptManagerItem.getShellSubView(), shellScriptManagerItem.getTargetShellSubView(), SwingShellScriptManagerItemType.Node_Enter_Script);
			}
			else if ((shellScriptManagerItem.getShellSubView() != null) && (shellScriptManagerItem.getShellElement() != null) && ((shellScriptManagerItem.getShellElement().getXmlmodel_ID_Search() != null) || (shellScriptManagerItem.getShellElement().getFormnoeud_ID() != null) || (shellScriptManagerItem.getShellElement().getFormfonction_ID() != null)))
			{
				// In V4 the target subview is pushed, otherwise the item's own subview; the
				// waiting thread listener follows whichever view is pushed.
				if (SwingMobileApplication.swingV4) 
				{
					if (shellScriptManagerItem.getScriptThreadListener() != null)
					{
						shellScriptManagerItem.getTargetShellSubView().setScriptThreadListener(shellScriptManagerItem.getScriptThreadListener());
						shellScriptManagerItem.setScriptThreadListener(null);
					}
	
					appliData.getShell().getShellMainView().getShellNavCtrl().pushNewView(shellScriptManagerItem.getTargetShellSubView(), true);
				}
				else
				{
					if (shellScriptManagerItem.getScriptThreadListener() != null)
					{
						shellScriptManagerItem.getShellSubView().setScriptThreadListener(shellScriptManagerItem.getScriptThreadListener());
						shellScriptManagerItem.setScriptThreadListener(null);
					}
					
					appliData.getShell().getShellMainView().getShellNavCtrl().pushNewView(shellScriptManagerItem.getShellSubView(), true);
				}
			}
			else if (SwingMobileApplication.swingV4 && (shellScriptManagerItem.getShellElement().getExitScript() != null) && (shellScriptManagerItem.getShellElement().getFormnoeud_ID() == null) && (shellScriptManagerItem.getShellElement().getFormfonction_ID() == null))
			{
				shellScriptManagerItem.getScriptEngine().executeScript(shellScriptManagerItem.getShellElement().getExitScriptCode(), shellScriptManagerItem.getShellElement().getExitScript(), shellScriptManagerItem.getShellSubView(), shellScriptManagerItem.getShellSubView().getStudioPlayer(), false);

				if (shellScriptManagerItem.getScriptThreadListener() != null)
				{
					shellScriptManagerItem.getScriptThreadListener().unlockCurrentScriptThread();
					shellScriptManagerItem.setScriptThreadListener(null);
				}
			}
			else
			{
				// Nothing to open: only the waiting thread is released so its script can go on.
				if (shellScriptManagerItem.getScriptThreadListener() != null)
				{
					shellScriptManagerItem.getScriptThreadListener().unlockCurrentScriptThread();
					shellScriptManagerItem.setScriptThreadListener(null);
				}
			}
		}

		// Removed on every path, including cancel.
		scriptStack.remove(shellScriptManagerItem);
	}
	
	/**
	 * Only Node_Enter_Script items push their subview on success; main and back node enter items
	 * just leave the stack.
	 */
	private void testShellNodeEnterScriptReturnValue(SwingScriptListenerArgs args, SwingShellScriptManagerItem shellScriptManagerItem)
	{
		if (shellScriptManagerItem.getShellScriptManagerItemType() == SwingShellScriptManagerItemType.Node_Enter_Script)
		{
			boolean continueLoading = (args.getMessage() != null) && (!SwingStringEx.toLower(args.getMessage()).contentEquals("cancel"));
	
			if (continueLoading && (shellScriptManagerItem.getShellSubView() != null))
				appliData.getShell().getShellMainView().getShellNavCtrl().pushNewView(shellScriptManagerItem.getShellSubView(), true);
		}
		
		scriptStack.remove(shellScriptManagerItem);
	}
	
	/**
	 * Returns true when the view may close now and false when an exit script was launched. The
	 * lookup reuses a stacked item with the same subview, type and player, so once an earlier run
	 * set its allow-closing flag the script is not rerun. For the element and node types the
	 * result is true, and for the studio player type too unless its user action differs from
	 * Unknown.
	 */
	public boolean testAndRunExitScript(SwingShellElement element, SwingShellSubView targetshellnodesubview, SwingStudioPlayerView inputStudioPlayer, SwingShellScriptManagerItemType shellScriptManagerItemType)
	{
		boolean exitScriptLaunched = false;
		SwingShellScriptManagerItem shellScriptManagerItem = shellScriptManagerItemInStack(targetshellnodesubview, shellScriptManagerItemType, inputStudioPlayer);
		
		if (shellScriptManagerItem == null)
		{
			// This constructor takes no target view, unlike the one used for enter scripts.
			shellScriptManagerItem = new SwingShellScriptManagerItem(element, targetshellnodesubview, inputStudioPlayer, shellScriptManagerItemType, appliData);
			shellScriptManagerItem.getScriptEngine().setListener(this);
			scriptStack.add(shellScriptManagerItem);
		}
		
		switch (shellScriptManagerItem.getShellScriptManagerItemType())
		{
			case Element_Exit_Script:
				if (shellScriptManagerItem.isScriptResultAllowViewClosing() == false)
				{
					startScriptActivity(targetshellnodesubview);
				
					shellScriptManagerItem.getScriptEngine().executeScript(element.getExitScriptCode(), element.getExitScript(), targetshellnodesubview, inputStudioPlayer, false);
					exitScriptLaunched = true;
				}
			break;

			case Node_Exit_Script:
				if (shellScriptManagerItem.isScriptResultAllowViewClosing() == false)
				{
					startScriptActivity(targetshellnodesubview);
					
					// The closing view's node: in V4 the target is the view below it.
					SwingShellNode node = appliData.getShell().getShellMainView().getCurrentView().getShellNode();
					shellScriptManagerItem.getScriptEngine().executeScript(node.getExitScriptCode(), node.getExitScript(), targetshellnodesubview, inputStudioPlayer, false);
					exitScriptLaunched = true;
				}
			break;
			
			case StudioPLayer_Exit_Script:
                // The close script is skipped only when closing was already allowed and the
                // player's user action is Unknown; with any other action it runs again even after
                // an allowed result.
                if (!((shellScriptManagerItem.isScriptResultAllowViewClosing() == true) && (shellScriptManagerItem.getStudioPlayerView().getFormUserAction() == SwingStudioPlayerUserActionEnum.Unknown)))
                {
					startScriptActivity(targetshellnodesubview);
						
					// The stored close script id comes from the input player, while the run uses
					// the item's own player view.
					shellScriptManagerItem.getScriptEngine().executeStoredScript(inputStudioPlayer.getFormscript_ID_Close(), null, null, targetshellnodesubview, shellScriptManagerItem.getStudioPlayerView(), false);
					exitScriptLaunched = true;
                }
			break;
			
			// Unhandled types are dropped and the method reports that the view may close.
			default: scriptStack.remove(shellScriptManagerItem);
		}
		
		// the view may close right away only when no exit script was launched
		return (!exitScriptLaunched);
	}
	
	/**
	 * Closing is allowed whatever the message says. The item stays stacked with its flag set, so a
	 * later testAndRunExitScript with the same keys returns true, and clearStack may drop it
	 * because it is marked for clearing.
	 */
	private void testShellElementExitScriptReturnValue(SwingScriptListenerArgs args, SwingShellScriptManagerItem shellScriptManagerItem)
	{
		shellScriptManagerItem.setScriptResultAllowViewClosing(true);
		shellScriptManagerItem.setNeedToBeClearOnViewClosing(true);
		
		if (shellScriptManagerItem.isScriptResultAllowViewClosing())
			appliData.getShell().closeCurrentView();
	}
	
	/**
	 * Closing is allowed unless the message is null or "cancel". In a NodeAndSearch layout whose
	 * element has an exit script, that element exit script is chained instead, and its own handler
	 * closes the view.
	 */
	private void testShellNodeExitScriptReturnValue(SwingScriptListenerArgs args, SwingShellScriptManagerItem shellScriptManagerItem)
	{
		shellScriptManagerItem.setScriptResultAllowViewClosing((args.getMessage() != null) && (!SwingStringEx.toLower(args.getMessage()).contentEquals("cancel")));
		shellScriptManagerItem.setNeedToBeClearOnViewClosing(true);
		
		if (shellScriptManagerItem.isScriptResultAllowViewClosing())
		{
			if ((shellScriptManagerItem.getShellElement() != null) && (shellScriptManagerItem.getShellElement().getExitScript() != null) && (shellScriptManagerItem.getShellSubView().getLayoutType() == SwingShellSubViewLayoutType.NodeAndSearch))
				testAndRunExitScript(shellScriptManagerItem.getShellElement(), shellScriptManagerItem.getShellSubView(), null, SwingShellScriptManagerItemType.Element_Exit_Script);
			else
				appliData.getShell().closeCurrentView();
		}
	}
	
	/**
	 * The player is told the result; the item stays stacked while the player's user action is
	 * Unknown, so its flag is still there when testAndRunExitScript looks again.
	 */
	private void testStudioPlayerExitScriptReturnValue(SwingScriptListenerArgs args, SwingShellScriptManagerItem shellScriptManagerItem)
	{
		shellScriptManagerItem.setScriptResultAllowViewClosing((args.getMessage() != null) && (!SwingStringEx.toLower(args.getMessage()).contentEquals("cancel")));
		shellScriptManagerItem.getStudioPlayerView().exitScriptDidFinish(shellScriptManagerItem.isScriptResultAllowViewClosing());
		
		if (shellScriptManagerItem.getStudioPlayerView().getFormUserAction() != SwingStudioPlayerUserActionEnum.Unknown)
			scriptStack.remove(shellScriptManagerItem);
	}
	
	/**
	 * Resolves a script code to its id, from the configuration schema table in V4 or the
	 * formscript table otherwise, where the id column is aliased so both queries read
	 * confscript_ID. If there is no row or the id is null, nothing runs.
	 */
	public void runScriptWithCode(String inputScriptCode, SwingShellSubView targetshellnodesubview, SwingStudioPlayerView inputStudioPlayer, SwingShellScriptManagerItemType shellScriptManagerItemType, ArrayList<SwingScriptTokenCouple> scriptVarArray)
	{
		// RECUPERE L'ID DU SCRIPT VIA SON NOM DE CODE
		String request = "";
		
		if (SwingMobileApplication.swingV4)
			request = "SELECT confscript_ID FROM " + appliData.getDatabase().getConfigSchemaName() + "sw_data_confScript WHERE codeconfscript = ?";
		else
			request = "SELECT formscript_ID AS confscript_ID FROM sw_data_formscript WHERE codeFormscript = ?";
		
		// The code is bound to the ? placeholder rather than joined into the SQL.
		SwingDatabaseQuery query = appliData.getDatabase().databaseQueryFactoryWithQuery(request, inputScriptCode);
	
		String formscriptID = null;
		if (query.fetchQuery() && !query.fieldIsNullByName("confscript_ID"))
			formscriptID = query.fieldValueAsStringByName("confscript_ID");
		// The query is closed and released before the script starts.
		query.closeQuery();
		query.dealloc();
		// LANCE LE SCRIPT SI L'ID EXISTE
		if (formscriptID != null)
		{
			// ApplicationOnExit keeps its type; any other input type runs as
			// BarcodeScanner_Event_Script.
			if (shellScriptManagerItemType == SwingShellScriptManagerItemType.ApplicationOnExit)
				shellScriptManagerItemType = SwingShellScriptManagerItemType.ApplicationOnExit;
			else
				shellScriptManagerItemType = SwingShellScriptManagerItemType.BarcodeScanner_Event_Script;

			// The run targets the current view and its studio player, not the view passed in.
			appliData.getShell().getScriptManager().runScriptWithId(formscriptID, appliData.getShell().getShellMainView().getCurrentView(), appliData.getShell().getShellMainView().getCurrentView().getStudioPlayer(), shellScriptManagerItemType, scriptVarArray, null);
		}
	}
	
	public void runScriptWithId(String formscriptID, SwingShellSubView inputShellSubView, SwingStudioPlayerView inputStudioPlayer, SwingShellScriptManagerItemType scriptItemType)
	{
		runScriptWithId(formscriptID, inputShellSubView, inputStudioPlayer, scriptItemType, null, null);
	}
	
	/**
	 * Runs a stored script by id. If an item with the same subview, type and player is stacked, V4
	 * queues the call and otherwise drops it; for example, a second toolbox tap on a busy view
	 * runs after the first finishes in V4 but is lost otherwise.
	 */
	public void runScriptWithId(String formscriptID, SwingShellSubView inputShellSubView, SwingStudioPlayerView inputStudioPlayer, SwingShellScriptManagerItemType scriptItemType, ArrayList<SwingScriptTokenCouple> scriptVarArray, String senderControlName)
	{
		boolean bypassScript = false;
		
		if (SwingMobileApplication.swingV4) 
		{
			if (testAndQueueScriptQueueItem(formscriptID, inputShellSubView, inputStudioPlayer, scriptItemType, scriptVarArray, senderControlName))
				bypassScript = true;
		}
		else
		{
			if (shellScriptManagerItemInStack(inputShellSubView, scriptItemType, inputStudioPlayer) != null)
			{
				debug.addDebug("Shell", "ShellScriptManager", "runScriptWithFormscript_ID", "CONCURRENT SCRIPT BYPASSED !!!!", "", SwingDebugLogLevel.WARNING, appliData.getActivity());
				Log.e("SwingMobile", "[SwingShellScriptManager]{runScriptWithId()} CONCURRENT SCRIPT BYPASSED !!!!");
				bypassScript = true;
			}
		}
		
		if (!bypassScript)
		{
			// No element: these items are keyed by subview, type and player.
			SwingShellScriptManagerItem shellScriptManagerItem = new SwingShellScriptManagerItem(null, inputShellSubView, inputStudioPlayer, scriptItemType, appliData);
			
			// The sender control name is passed on to the engine only when given.
			if (senderControlName != null)
				shellScriptManagerItem.getScriptEngine().setSenderControlName(senderControlName);
			
			shellScriptManagerItem.getScriptEngine().setListener(this);
			scriptStack.add(shellScriptManagerItem);
			
			switch (shellScriptManagerItem.getShellScriptManagerItemType())
			{
				// Only these types are run; any other is removed under default.
				case Toolbox_Item_Script: case StudioPlayer_Event_Script: case StudioPlayer_Enter_Script: case StudioPLayer_Activate_Script: case BarcodeScanner_Event_Script: case ApplicationOnExit:				
					// An activate script that finds other items stacked is taken out first so the
					// queue check cannot match itself. It is queued if another item with the same
					// keys remains, and otherwise it is put back and run.
					if ((shellScriptManagerItem.getShellScriptManagerItemType() == SwingShellScriptManagerItemType.StudioPLayer_Activate_Script) && (scriptStack.size() > 1))
					{
						scriptStack.remove(shellScriptManagerItem);
						if (testAndQueueScriptQueueItem(formscriptID, inputShellSubView, inputStudioPlayer, shellScriptManagerItem.getShellScriptManagerItemType(), scriptVarArray, senderControlName))
							scriptStack.remove(shellScriptManagerItem);
						else
						{
							scriptStack.add(shellScriptManagerItem);
							startScriptActivity(shellScriptManagerItem.getShellSubView());
							shellScriptManagerItem.getScriptEngine().executeStoredScript(formscriptID, scriptVarArray, null, shellScriptManagerItem.getShellSubView(), shellScriptManagerItem.getStudioPlayerView(), false);
						}
					}
					else
					{
						startScriptActivity(shellScriptManagerItem.getShellSubView());
						shellScriptManagerItem.getScriptEngine().executeStoredScript(formscriptID, scriptVarArray, null, shellScriptManagerItem.getShellSubView(), shellScriptManagerItem.getStudioPlayerView(), false);
					}
				break;
				
				default: 
					scriptStack.remove(shellScriptManagerItem);
				break;
			}
		}
		
	}
	
	/**
	 * Test si element de la queue doit être mise à attente de l'execution, dans un cas oui.
	 * 
	 * @return true si l'élément a été mis en attente
	 */
	private boolean testAndQueueScriptQueueItem(String pFormscriptID, SwingShellSubView pTargetShellSubViewToLoadId, SwingStudioPlayerView pStudioPlayerViewToLoadId, SwingShellScriptManagerItemType pScriptItemType, ArrayList<SwingScriptTokenCouple> pScriptVarArray, String pSenderControlName)
	{
		boolean r_shouldBePending = false;
		
		// Keys match by reference, so a null player matches only items whose player is also null.
		if (shellScriptManagerItemInStack(pTargetShellSubViewToLoadId, pScriptItemType, pStudioPlayerViewToLoadId) != null)
		{
			SwingScriptQueueItem l_queueItemToManage = new SwingScriptQueueItem(pFormscriptID, pTargetShellSubViewToLoadId, pStudioPlayerViewToLoadId, pScriptItemType, pScriptVarArray, pSenderControlName);
			
			swingScriptQueueItems.add(l_queueItemToManage);
			r_shouldBePending = true;
		}
		
		return r_shouldBePending;
	}
	
	/**
	 * The player is told its enter script ended, given the item's subview.
	 */
	private void testStudioPlayerEnterScriptReturnValue(SwingScriptListenerArgs args, SwingShellScriptManagerItem shellScriptManagerItem)
	{
		shellScriptManagerItem.getStudioPlayerView().enterScriptDidFinish(shellScriptManagerItem.getShellSubView());
		scriptStack.remove(shellScriptManagerItem);
	}
	
	/**
	 * The raw message, null included, goes to the player.
	 */
	private void testStudioPlayerEventScriptReturnValue(SwingScriptListenerArgs args, SwingShellScriptManagerItem shellScriptManagerItem)
	{
		shellScriptManagerItem.getStudioPlayerView().eventScriptDidFinish(args.getMessage());
		scriptStack.remove(shellScriptManagerItem);
	}
	
	/**
	 * A message that is not null and not "cancel" in any case exits the application; otherwise
	 * only the item is removed.
	 */
	private void testApplicationOnExitScriptReturnValue(SwingScriptListenerArgs args, SwingShellScriptManagerItem shellScriptManagerItem)
	{
		if ((args.getMessage() != null) && !args.getMessage().equalsIgnoreCase("cancel"))
			appliData.getShell().getShellMainView().exitApplication(true, false);
		
		scriptStack.remove(shellScriptManagerItem);
	}
	
	/**
	 * Flags every engine except scriptToExclude for interruption (null excludes none) and clears
	 * the listener on all of them, the excluded one included, so none report back here. Items stay
	 * in the stack.
	 */
	public void	interruptAllScriptBut(SwingScript scriptToExclude)
	{
		for (SwingShellScriptManagerItem shellScriptManagerItem : scriptStack)
		{
			if (scriptToExclude == null || shellScriptManagerItem.getScriptEngine() != scriptToExclude)
				shellScriptManagerItem.getScriptEngine().setInterrupt(true);
			
			shellScriptManagerItem.getScriptEngine().setListener(null); // POUR EVITER LES RENTRANTS !!!!
		}
		
		// Unlocking happens in a second pass, after every engine has been flagged and detached.
		for (SwingShellScriptManagerItem shellScriptManagerItem : scriptStack)
			shellScriptManagerItem.getScriptEngine().unlockScript();
	}

	@Override
	public void scriptDidFinish(SwingScriptListenerArgs args)
	{
		// With nothing stacked there is no item to match, so only the blocking view and indicator
		// are cleared.
		if (scriptStack.size() == 0)
			stopScriptActivity(null);
		
		// Walks from the end because handlers remove items and may add new ones, for example by
		// chaining runEnterScript.
		for (int i = (scriptStack.size() - 1); i >= 0; i--)
		{
			// Guards against a handler having shrunk the stack below i during an earlier step.
			if (i < scriptStack.size())
			{
				SwingShellScriptManagerItem shellScriptManagerItem = scriptStack.get(i);
				
				if (shellScriptManagerItem.getScriptEngine() == args.getSender())
				{
					// The indicator is hidden before the handler, since the handler may start
					// another script that shows it again.
					stopScriptActivity(shellScriptManagerItem.getShellSubView());
					
					switch (shellScriptManagerItem.getShellScriptManagerItemType())
					{
						case Element_Enter_Script: 		{testShellElementEnterScriptReturnValue(args, shellScriptManagerItem);}break;
						case Node_Enter_Script: 		
						case Main_Node_Enter_Script: 	
						case Back_Node_Enter_Script: 	{
                                                            if (shellScriptManagerItem.getShellSubView().getBtExitApplication() != null)
                                                                shellScriptManagerItem.getShellSubView().getBtExitApplication().setEnabled(true);

                                                            testShellNodeEnterScriptReturnValue(args, shellScriptManagerItem);}break;
						case Element_Exit_Script: 		{testShellElementExitScriptReturnValue(args, shellScriptManagerItem);}break;
						case Node_Exit_Script: 			{testShellNodeExitScriptReturnValue(args, shellScriptManagerItem);}break;
						case StudioPlayer_Enter_Script: {testStudioPlayerEnterScriptReturnValue(args, shellScriptManagerItem);}break;
						case StudioPlayer_Event_Script: {testStudioPlayerEventScriptReturnValue(args, shellScriptManagerItem);}break;
						case StudioPLayer_Exit_Script: 	{testStudioPlayerExitScriptReturnValue(args, shellScriptManagerItem);}break;
						case ApplicationOnExit: 		{testApplicationOnExitScriptReturnValue(args, shellScriptManagerItem);}break;
						
						default: 						scriptStack.remove(shellScriptManagerItem);
					}
				}
			}
		}
		
		// Only one queued call is replayed per finish; the rest wait for later finishes.
		if (SwingMobileApplication.swingV4) 
			checkScriptPendingQueue();
		
		// Runs after every finish, whether or not an item matched.
		appliData.getShell().getShellMainView().checkReloadShell(true);
	}
	
	/**
	 * Vérifie la mise en attente des éléments de la queue et appel l'execution.
	 */
	private void checkScriptPendingQueue()
	{
		// Oldest deferred call first; it goes through runScriptWithId again, so it may be
		// re-queued if its keys still collide.
		SwingScriptQueueItem l_queueItem = dequeueScriptQueueItem();
		
		if (l_queueItem != null)
		{
			runScriptWithId(l_queueItem.getConfScriptID(),
							l_queueItem.getShellSubView(),
							l_queueItem.getStudioPlayerView(),
							l_queueItem.getShellScriptManagerItemType(),
							l_queueItem.getScriptVarArray(),
							l_queueItem.getSenderControlName());
		}
	}
	
	/**
	 * Dépile un queue item.
	 */
	private SwingScriptQueueItem dequeueScriptQueueItem()
	{
		// Null when the queue is empty.
		SwingScriptQueueItem r_item = null;
		
		if (!swingScriptQueueItems.isEmpty())
		{
			r_item = swingScriptQueueItems.get(0);
			swingScriptQueueItems.remove(0);
		}
		
		return r_item;
	}
	
	public void manageViewOpening(SwingShellSubView subview)
	{
		// Reruns a node's enter script when the view is shown again after its first opening, its
		// node has an enter script that asks to run on back, and checkReloadShell(false) returns
		// false.
		if ((!subview.isFirstOpening()) && (subview.getShellNode() != null) && (subview.getShellNode().getEnterScript() != null) && (subview.getShellNode().shouldExecuteEnterScriptOnBack()) && (!appliData.getShell().getShellMainView().checkReloadShell(false)))
			appliData.getShell().getScriptManager().runEnterScript(null, subview, SwingShellScriptManagerItemType.Back_Node_Enter_Script);
	}
	
	public void manageFinalViewClosing(SwingShellSubView subview)
	{
		// Drops every item for the closing subview; the descending index keeps removals from
		// shifting entries not yet visited.
		for (int i = (scriptStack.size() - 1); i >= 0; i--)
		{
			SwingShellScriptManagerItem shellScriptManagerItem = scriptStack.get(i);
			if (shellScriptManagerItem.getShellSubView() == subview)
				scriptStack.remove(i);
		}
		
		// The script that opened this view, if any, is unlocked so it can go on.
		if (subview.getOpeningScriptOrigin() != null)
			subview.getOpeningScriptOrigin().unlockScript();
	}
	
	/**
	 * True while any stacked item refers to the subview, finished exit items included.
	 */
	public boolean isScriptRunning(SwingShellSubView subview)
	{
		boolean scriptRunning = false;
		
		for (int i = (scriptStack.size() - 1); i >= 0; i--)
		{
			SwingShellScriptManagerItem shellScriptManagerItem = scriptStack.get(i);
			
			if (shellScriptManagerItem.getShellSubView() == subview)
			{
				scriptRunning = true;
				break;
			}
		}
		
		return scriptRunning;
	}
	
	/**
	 * Removes only items flagged for clearing, which the element and node exit handlers set.
	 */
	public void clearStack()
	{
		for (int i = (scriptStack.size() - 1); i >= 0; i--)
		{
			SwingShellScriptManagerItem shellScriptManagerItem = scriptStack.get(i);
			if (shellScriptManagerItem.isNeedToBeClearOnViewClosing())
				scriptStack.remove(i);
		}
	}
	
	/**
	 * Matches element and type by reference, newest first; null if none.
	 */
	private SwingShellScriptManagerItem shellScriptManagerItemInStack(SwingShellElement se, SwingShellScriptManagerItemType shellScriptManagerItemType)
	{
		SwingShellScriptManagerItem sh = null;
		
		for (int i = (scriptStack.size() - 1); i >= 0; i--)
		{
			SwingShellScriptManagerItem shellScriptManagerItem = scriptStack.get(i);
			if ((shellScriptManagerItem.getShellElement() == se) && (shellScriptManagerItem.getShellScriptManagerItemType() == shellScriptManagerItemType))
			{
				sh = shellScriptManagerItem;
				break;
			}
		}
		
		return sh;
	}
	
	/**
	 * Matches subview, type and player by reference, newest first; null if none.
	 */
	private SwingShellScriptManagerItem shellScriptManagerItemInStack(SwingShellSubView subview, SwingShellScriptManagerItemType shellScriptManagerItemType, SwingStudioPlayerView inputStudioView)
	{
		SwingShellScriptManagerItem sh = null;
		
		for (int i = (scriptStack.size() - 1); i >= 0; i--)
		{
			SwingShellScriptManagerItem shellScriptManagerItem = scriptStack.get(i);
			if ((shellScriptManagerItem.getShellSubView() == subview) && (shellScriptManagerItem.getShellScriptManagerItemType() == shellScriptManagerItemType) && (shellScriptManagerItem.getStudioPlayerView() == inputStudioView))
			{
				sh = shellScriptManagerItem;
				break;
			}
		}
		
		return sh;
	}

	@Override
	public void scriptError(SwingScriptListenerArgs args) 
	{
	}
	
	/**
	 * Sets and shows the blocking view, then shows the indicator on the last popover if one is
	 * open, else on the subview when it has a navigation bar, else on the current view. The
	 * subview must be non-null unless a popover is open.
	 */
	private void startScriptActivity(SwingShellSubView currentShellSubView)
	{
		appliData.getShell().getShellMainView().getBlockingView().setScriptInProcess(true);
		appliData.getShell().getShellMainView().showUserInteractionBlockingView();
		
		if (appliData.getShell().getPopoverManager().count() > 0)
			appliData.getShell().getPopoverManager().lastPopover().showActivityIndicator();
		else
		{
			if (currentShellSubView.getNavigationBar() != null)
				currentShellSubView.showActivityIndicator();
			else
				appliData.getShell().getShellMainView().getCurrentView().showActivityIndicator();
		}
	}
	
	/**
	 * Mirror of startScriptActivity; a null subview falls back to the current view's indicator.
	 */
	private void stopScriptActivity(SwingShellSubView currentShellSubView)
	{
		appliData.getShell().getShellMainView().getBlockingView().setScriptInProcess(false);
		appliData.getShell().getShellMainView().hideUserInteractionBlockingView();
		
		if (appliData.getShell().getPopoverManager().count() > 0)
			appliData.getShell().getPopoverManager().lastPopover().hideActivityIndicator();
		else
		{
			if ((currentShellSubView != null) && (currentShellSubView.getNavigationBar() != null))
				currentShellSubView.hideActivityIndicator();
			else
				appliData.getShell().getShellMainView().getCurrentView().hideActivityIndicator();
		}
	}
}
