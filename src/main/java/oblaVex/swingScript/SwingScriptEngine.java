/*
 * Runs one script. It first inlines the stored text of each INCLUDE directive, read from the
 * database, into the script, then passes the expanded text to SwingScriptSyntaxAnalyser, which
 * writes the script output into a buffer. A registered listener always hears about completion on
 * the UI thread while this thread waits, and the originating script is unlocked only after that. A
 * failure hides the shell's waiting message and returns null, and a success returns the produced
 * text.
 */
package oblaVex.swingScript;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;
import java.util.regex.Matcher;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingScriptEngine
{
	//Constants
	private final String TAG_MODULE = "Script";
	private final String TAG_CALLER = "ScriptEngine";

	private SwingAppliData appliData;
	private SwingScriptListener listener;

	private SwingDebug debug;

	/**
	 * Expanding includes rewrites this object in place, so the expansion persists for later calls
	 * to executeScript on the same engine.
	 */
	private SwingStringEx script;
	private ArrayList<SwingScriptTokenCouple> scriptVarArray;
	/**
	 * Unlocked at the end of every run, successful or not, after the listener callback has
	 * returned.
	 */
	private SwingScript originScript;
	private Object sender;
	private SwingShellSubView shellSubView;
    private SwingStudioPlayerView studioPlayer;

	/**
	 * Constructor
	 * 
	 * @param appliData
	 * @param script
	 * @param scriptVarArray
	 * @param sender
	 * @param shellSubView
	 * @param studioPlayer
	 * @param originScript
	 * @param listener
	 */
	public SwingScriptEngine( SwingAppliData appliData, SwingStringEx script, ArrayList<SwingScriptTokenCouple> scriptVarArray, 
	        Object sender, SwingShellSubView shellSubView, SwingStudioPlayerView studioPlayer, SwingScript originScript, SwingScriptListener listener)
	{
		SwingMobileApplication applicationContext;

		this.appliData = appliData;
		applicationContext = (SwingMobileApplication)appliData.getActivity().getApplicationContext();
		this.debug = SwingMobileApplication.getDebug();
		this.script = script;
		this.scriptVarArray = scriptVarArray;
		this.sender = sender;
		this.shellSubView = shellSubView;
		this.studioPlayer = studioPlayer;
		this.originScript = originScript;
		this.listener = listener;
	}

	/**
	 * Execute the script to engine
	 * @return the script result, or null if the script failed
	 */
	public String executeScript()
    {
        // Runs with no script object, so the analyser and the listener arguments receive null for
        // it.
        return this.executeScript(null);
    }

	/**
	 * Execute scripts to engine
	 * @return the script result, or null if the script failed
	 */
	public String executeScript(SwingScript toExecuteScript)
	{
		// Collects the analyser output; if an exception interrupts the run, the text written so
		// far still reaches the listener.
		SwingStringEx textToAnalysis;
		String scriptResult = "";
		boolean syntaxIsValid = true;
		
		//Init data
		textToAnalysis = new SwingStringEx();
		
		// Any exception from expanding includes or from analysis becomes an error report and a
		// failed run, so the listener notice and the unlock below still happen.
		try
		{
			//Analyze the code and if it works do the action
			this.insertIncludedScripts(this.script);
			// A false result from the analyser ends the run the same way as an exception, except
			// that no error message is shown here.
			syntaxIsValid = new SwingScriptSyntaxAnalyser( this.appliData, toExecuteScript ).analysis( this.script, textToAnalysis, this.scriptVarArray, 
			        this.sender, this.shellSubView, this.studioPlayer );
		}
		catch (Exception e)
		{
			syntaxIsValid = false;
			showErrorMessage("Internal error while executing script : " + SwingDebug.getExceptionShortMsg(e), toExecuteScript);
		}

		// After an exception the listener has already received scriptError and now also receives
		// scriptDidFinish, in that order.
		if (this.listener != null)
		{
		    final SwingScriptListenerArgs listenerArgs = new SwingScriptListenerArgs(toExecuteScript,
                    textToAnalysis.getText() != null ? textToAnalysis.getText().toString() : "" );
		    SwingBlockingOnUIRunnable toExecute;

            toExecute = new SwingBlockingOnUIRunnable(this.appliData, new SwingBlockingOnUIRunnableListener()
            {
                public void onRunOnUIThread()
                {
                    listener.scriptDidFinish(listenerArgs);
                }
            });
            // This blocks until the callback finishes on the UI thread, which keeps the unlock
            // below from running before the listener is done.
            toExecute.startOnUiAndWait();
        }

		if (this.originScript != null)
		    this.originScript.unlockScript();

		// On failure the waiting message is hidden only when a shell main view exists; on success
		// it is left as it is.
		if (syntaxIsValid == false) {
		    if (this.appliData.getShell().getShellMainView() != null)
		        this.appliData.getShell().getShellMainView().hideWaitingMessage();
			return null;
		}
		else
		{
			scriptResult = textToAnalysis.getText().toString();
			return scriptResult;
		}
	}

    /**
     * If an error occurs while executing the script, show a message.
     *
     * @param message
     * @param toExecuteScript
     */
	private void showErrorMessage( String message, SwingScript toExecuteScript )
    {
        // With a listener, the message goes to scriptError on the UI thread and this thread waits;
        // without one, a message box titled "Script" shows it instead.
        SwingBlockingOnUIRunnable toExecute;

        if (this.listener != null) {
            final SwingScriptListenerArgs listenerArgs = new SwingScriptListenerArgs(toExecuteScript, message);
            toExecute = new SwingBlockingOnUIRunnable(this.appliData, new SwingBlockingOnUIRunnableListener() {
                public void onRunOnUIThread() {
                    listener.scriptError(listenerArgs);
                }
            });
            toExecute.startOnUiAndWait();
        }
        else
            SwingMessageBox.showInfoMessage( "Script", message, this.appliData.getActivity() );
    }
	
	/**
	 * Search the scripts defined to include
	 * 
	 * @param scriptText
	 */
	private void insertIncludedScripts( SwingStringEx scriptText )
	{
	    // Expands INCLUDE directives until none is left. Each pass searches from the start of the
	    // text, replaces the first match with the included script framed by start and end marker
	    // comments, and then builds a new matcher over the changed text. Because every search
	    // restarts at the beginning, directives inside inlined text are expanded in later passes.
	    Matcher matcher;
		SwingStringEx singleInclude;
		SwingStringEx scriptToInclude;
		String includedScriptName = "";
		String query = "";
		SwingDataTable returnDataTable;
		int startPosition, endPosition, length;
		int includedStart;

		// A plain substring test skips the regex work for scripts without the directive.
		if (scriptText.contains("INCLUDE(") == true)
		{
			matcher = SwingMobileApplication.scriptLexicalData.patternIncludedScript.matcher(scriptText.getText());

			while (matcher.find(0) == true)
			{
				//Find the script
				singleInclude = new SwingStringEx(matcher.group(0));
				//Get the name from script between the quotes
				startPosition = singleInclude.indexOf("\"");
				endPosition = singleInclude.lastIndexOf("\"");
				// The name lies between the first and the last double quote of the matched
				// directive and is trimmed; fewer than two quotes, or a quote at the very start of
				// the match, yields an empty name.
				if ((startPosition > 0) && (endPosition > 0) && (endPosition > startPosition))
				{
					length = endPosition - startPosition;
					includedScriptName = SwingStringEx.trim(singleInclude.substring(startPosition + 1, length - 1));
				}
				else
					includedScriptName = "";
				
				if (includedScriptName.length() > 0)
				{
					//Create the ScriptToInclude variable and fill with a warning
					scriptToInclude = new SwingStringEx("\r\n//Start of the included script \"");
					scriptToInclude.innerAppend(includedScriptName);
					scriptToInclude.innerAppend("\" :\r\n");

					// Which table holds script text depends on SwingMobileApplication.swingV4; in
					// that case the table name is prefixed with the configuration schema name.
					if (SwingMobileApplication.swingV4) {
					    query = "SELECT script FROM " + this.appliData.getDatabase().getConfigSchemaName() +
                                "sw_data_confScript WHERE CodeConfscript = ?";
                    }
                    else {
                        query = "SELECT script FROM sw_data_formscript WHERE codeFormscript = ?";
                    }

                    // The script name is bound as a query parameter, not pasted into the SQL text.
                    returnDataTable = this.appliData.getDatabase().databaseQueryFactoryWithQuery(query, includedScriptName).executeAdapterQuery();

					// Exactly one row is required; none or several only log, and just the start
					// and end markers are inlined.
					// A directive inside the inlined text of the same script would expand forever.
					includedStart = scriptText.getText().lastIndexOf("//Start of the included script \"" + includedScriptName + "\" :", matcher.start());
					// For a name such as "Lib", the check looks back from the directive for the
					// nearest start marker of "Lib" and treats the directive as nested when that
					// block's end marker comes after it.
					if ((includedStart >= 0) && (scriptText.getText().indexOf("//End of the included script \"" + includedScriptName + "\" :", includedStart) > matcher.start()))
						this.debug.addDebug(TAG_MODULE, TAG_CALLER, "insertIncludedScripts", "Script already included", includedScriptName,
								SwingDebugLogLevel.ERROR,  this.appliData.getActivity());
					else if ((returnDataTable != null) && (returnDataTable.rows.size() == 1))
					{
						// A failure reading the row is only logged, and the markers are still
						// inlined so the directive is consumed.
						try
						{
							scriptToInclude.innerAppend(returnDataTable.firstRow().fieldValueAsStringByName("script", ""));
						}
						catch (Exception e)
						{
							this.debug.addDebug( TAG_MODULE, TAG_CALLER, "insertIncludedScripts", "Adding script", 
									SwingDebug.getExceptionShortMsg(e), SwingDebugLogLevel.ERROR,
									this.appliData.getActivity() );
						}
					}
					else
						this.debug.addDebug(TAG_MODULE, TAG_CALLER, "insertIncludedScripts", "Script not exist", includedScriptName,
								SwingDebugLogLevel.ERROR,  this.appliData.getActivity());

					//Add warning to finish the script if has errors
					scriptToInclude.innerAppend("\r\n//End of the included script \"");
					scriptToInclude.innerAppend(includedScriptName);
					scriptToInclude.innerAppend("\" :\r\n");
					// Replacing the directive text takes it out of the script, so the next search
					// does not find it again.
					scriptText.innerReplace(singleInclude.getText().toString(), scriptToInclude.getText().toString());
				}
				else
				{
					// A directive without a usable name is logged and deleted, which also keeps
					// the loop from matching it again.
					this.debug.addDebug(TAG_MODULE, TAG_CALLER, "insertIncludedScripts", "Script name not found",
							singleInclude.getText().toString(), SwingDebugLogLevel.ERROR,  this.appliData.getActivity());
					scriptText.innerReplace(singleInclude.getText().toString(), "");
				}
				
				//Search again in the modified script text
				matcher = SwingMobileApplication.scriptLexicalData.patternIncludedScript.matcher(scriptText.getText());
			}
		}
	}
}
