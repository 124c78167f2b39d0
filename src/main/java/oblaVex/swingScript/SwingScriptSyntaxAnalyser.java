/*
 * Runs a script statement by statement as SwingScriptLexicalAnalyser hands out tokens. analysis
 * drives the loop: it handles IF/ELSE/ENDIF, WHILE/CONTINUE/BREAK/ENDWHILE,
 * CASE/WHEN/ELSE/ENDCASE, TRY/CATCH/ENDTRY and GOTO by moving the lexer index, passes assignments
 * to statementProcessing, and passes calls to functionProcessing, which invokes
 * SwingScriptFunctionProcessor methods by reflection. Conditions are gathered into conditionalOp,
 * their function calls are replaced by results, and parenthesized groups are reduced to one
 * number. Every helper reads and overwrites the shared tokenType and lexer position, and readError
 * sets tokenType to ERR_ERROR, which analysis checks after each statement to stop.
 */
package oblaVex.swingScript;

import android.text.TextUtils;
import android.util.Log;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingIniFile.SwingIniFile;
import oblaVex.swingScript.models.SwingElseType;
import oblaVex.swingScript.models.SwingTryCatchItem;
import oblaVex.swingScript.models.SwingTryCatchStage;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * One analyser holds the lexer, the symbol table and the nesting stacks for one SwingScript.
 * analysis resets the symbol table, isAccepted and indexZoneTrue on each call, but it does not
 * clear whileStackIndexes, caseStackConditions or elseStackType. The try/catch stack is not held
 * here at all: it lives on SwingMobileApplication and is shared by every script that runs.
 */
public class SwingScriptSyntaxAnalyser
{
    // TAG STRINGS FOR LOG FILE AND / OR CONSOLE DEBUG
    // ----------------------------------------------------------------------
    private final String TAG_MODULE = "Script";
    /**
     * Module and caller tags are passed as the first two arguments of every debug.addDebug call in
     * this class.
     */
    private final String TAG_CALLER = "ScriptSyntaxAnalyser";
    // PROPERTIES
    private SwingScript script;
    /**
     * Supplies the activity for message boxes and logs, the translator used on arguments and
     * string operands, and the shell whose blocking view and activity indicators are toggled
     * around blocking functions.
     */
    private SwingAppliData appliData;
    /**
     * Debug sink taken from SwingMobileApplication.getDebug() in the constructor; readError and
     * functionProcessing write their entries here.
     */
    private SwingDebug debug;
    /**
     * Lexer index recorded after most statements. Apart from writes, it is read only by the WHILE
     * branch, which stores it minus 5 as the loop's return position, and by the ENDWHILE branch,
     * which sets it from the popped position.
     */
    private int indexZoneTrue;
    /**
     * Result returned by analysis. analysis sets it to true at the start, and only readError sets
     * it to false, so it reports whether any error was recorded during the run.
     */
    private boolean isAccepted;
    /**
     * Type of the last token read, shared by every method in the class. Skip loops, argument
     * parsing and functionProcessing all overwrite it. analysis reads its final value after each
     * statement, so a helper that leaves ERR_ERROR or ERR_END here ends the run.
     */
    private SwingScriptKeywords tokenType;
    /**
     * The single lexer for this analyser. getToken advances it, while setIndex and resetLocation
     * move it back for loops, GOTO and CASE rewinds. Its index is the only execution pointer the
     * interpreter has.
     */
    private SwingScriptLexicalAnalyser swingScriptLexicalAnalyser;
    // ARRAY OF ARGS FOR FUNCTIONS
    private ArrayList<String> argFunction;
    // ARRAY REPRESENT ALL VARIABLE CREATE BY USER
    private ArrayList<SwingScriptTokenCouple> symbolTable;
    // ARRAY TO MANAGE CONDITIONAL OPERATIONS
    private ArrayList<SwingScriptTokenCouple> conditionalOp;
    // HASHMAP OF INIFILE
    private HashMap<String, SwingIniFile> iniFiles;
    /**
     * Receiver of the reflective method.invoke in functionProcessing; built once with the same
     * appliData and script as this analyser.
     */
    private SwingScriptFunctionProcessor functionProcessor;
    // STACK OF WHILE
    private Stack<Integer> whileStackIndexes = new Stack<Integer>();
    // STACK OF CASE CONDITION STATE
    private Stack<Boolean> caseStackConditions = new Stack<Boolean>();
    // STACK OF IF AND CASE
    private Stack<SwingElseType> elseStackType = new Stack<SwingElseType>();
    // debug var
    private boolean debugMode;
    /**
     * The caller's SwingStringEx for the script result, stored by analysis. functionProcessing
     * passes its text to each function and writes back any script return value that the function
     * sets.
     */
    private SwingStringEx scriptReturnValue;

    // ---------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------
    public SwingScriptSyntaxAnalyser(final SwingAppliData appliData,
                                     final SwingScript script)
    {
        // Kept for the activity, translator and shell used during execution.
        this.appliData = appliData;
        this.script = script;
        SwingMobileApplication application = (SwingMobileApplication) appliData.getActivity().getApplicationContext();
        // The debug object is read from the application class itself, not from the local
        // application instance.
        debug = SwingMobileApplication.getDebug();
        isAccepted = true;
        debugMode = false;
        // The lexer is created here with the current executed script code, but the text it scans
        // is supplied later by setSource in analysis.
        swingScriptLexicalAnalyser = new SwingScriptLexicalAnalyser(script.getCurrentExecutedScriptCode());
        argFunction = new ArrayList<String>();
        symbolTable = new ArrayList<SwingScriptTokenCouple>();
        conditionalOp = new ArrayList<SwingScriptTokenCouple>();
        iniFiles = new HashMap<String, SwingIniFile>();
        // The function processor receives the same appliData and script, so reflected functions
        // can reach the same application state.
        functionProcessor = new SwingScriptFunctionProcessor(appliData,
                script);
    }

    // ---------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------
    public boolean analysis(SwingStringEx source,
                            SwingStringEx scriptReturnValue,
                            ArrayList<SwingScriptTokenCouple> sharedTokens,
                            Object sender,
                            SwingShellSubView shellSubView,
                            SwingStudioPlayerView studioPlayerView)
    {
        // Stored in a field so that functionProcessing can pass the current result text to
        // functions and write their result back into it.
        this.scriptReturnValue = scriptReturnValue;
        /*
         * PATTERN GLOBAL 
         * FORMAT([IDENTIFIER]|STRING)[SPACE]"="[SPACE]([IDENTIFIER]|STRING)[SPACE](FUNCTION)
         * WITH A FORMAT STRING LIKE TEST  
         * FORMAT([COMMENTARY)["#"][SPACE]([IDENTIFIER]|STRING)[LF & CR]}*
         */
        // LOCAL VARIABLES
        SwingScriptKeywordsWrapper wrapper = new SwingScriptKeywordsWrapper(SwingScriptKeywords.END_OF_FILE);
        // Points the lexer at the new source. Every token, index and label position below refers
        // to this string.
        swingScriptLexicalAnalyser.setSource(source);
        // Reset so a failure recorded by an earlier call on this analyser does not carry over into
        // this run.
        isAccepted = true;
        // Starts the run with copies of the shared variables, so assignments made while the script
        // runs change this analyser's table entries, not the caller's couple objects.
        initSymbolTable(sharedTokens);
        String value = null;
        String sFuncName = null;
        // Label cache for this run only: it maps a label name to the index of the last '#' before
        // that label's colon. Both the label branch and the GOTO search fill it, and GOTO jumps
        // straight to cached entries.
        HashMap<String, Integer> table = new HashMap<String, Integer>();
        indexZoneTrue = 0;
        // READ UNTIL THE END OF THE FILE
        while ((tokenType = swingScriptLexicalAnalyser.getToken()) != SwingScriptKeywords.END_OF_FILE)
        {
            // Captured before dispatch. The CATCH-skip block below can replace it after moving the
            // lexer, so each branch compares against the token where execution actually resumes.
            value = swingScriptLexicalAnalyser.getValue();

            // When a statement could not be implemented for any reason and therefore
            // the execution of the script thread should be stopped, a goto to the CATCH
            // statement right below the TRY statement is basically the finest way for
            // the scripter to handle the error. That is exactly what is done in the
            // block of code below which test the flag that indicates that a statement
            // could not be implemented for any reason.

            if (!(tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                    && value.equals("CATCH")))
            {
                // GOTO_CATCH on the top try item means a failure was flagged elsewhere, so the
                // rest of the TRY body is skipped up to its CATCH. The outer test excludes a
                // current CATCH token because no skip is needed then; the CATCH branch handles it
                // directly.
                if (SwingMobileApplication.getScriptTryCatchStack().size() > 0 &&
                        SwingMobileApplication.getScriptTryCatchStack().peek().stage == SwingTryCatchStage.GOTO_CATCH)
                {
                    // When the pending catch belongs to a different executed script code, this run
                    // stops here and returns its current acceptance. The script that pushed the
                    // TRY is left to reach its own CATCH.
                    if (!TextUtils.isEmpty(SwingMobileApplication.getScriptTryCatchStack().peek().executedScriptCode) &&
                            !SwingMobileApplication.getScriptTryCatchStack().peek().executedScriptCode.equals(script.getCurrentExecutedScriptCode())){
                        return isAccepted;
                    }
                    // Nesting counter that stops the skip only at this TRY's CATCH. For TRY A: TRY
                    // B ... CATCH B ... ENDTRY B ... CATCH A, the inner TRY raises the level to 1,
                    // CATCH B is passed over at level 1, ENDTRY B brings it back to 0, and CATCH A
                    // ends the loop.
                    int iTryLevel = 0;
                    do
                    {
                        // Tokens are consumed and thrown away here; only the token that ends the
                        // loop is dispatched below.
                        tokenType = swingScriptLexicalAnalyser.getToken();
                        if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                                && swingScriptLexicalAnalyser.getValue().equals("CATCH")&& iTryLevel <= 0)
                        {
                            // Leaves the lexer just after CATCH. The dispatch below then sees
                            // CATCH and moves the try item from GOTO_CATCH to EXECUTE_CATCH.
                            break;
                        }
                        else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                                && swingScriptLexicalAnalyser.getValue().equals("TRY"))
                        {
                            ++iTryLevel;
                        }
                        else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                                && swingScriptLexicalAnalyser.getValue().equals("ENDTRY"))
                        {
                            --iTryLevel;
                        }
                    } while (
                            tokenType != SwingScriptKeywords.END_OF_FILE&&
                                    tokenType != SwingScriptKeywords.ERR_UNKNOWN);

                    // The last token value returned by the getToken() method call in the
                    // block of code above is the value on which the scripter wants to
                    // GOTO and follow the scripter instruction from here until the end of
                    // the current script...
                    value = swingScriptLexicalAnalyser.getValue();
                }
            }
            // IF CONDITION
            if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL && value.equals("IF"))
            {
                // Pushing IF before evaluation lets ifProcessing, the ELSE branch and ENDIF tell
                // an IF's ELSE from a CASE's ELSE by looking at the top of elseStackType.
                indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
                elseStackType.push(SwingElseType.IF);
                // When the condition holds, ifProcessing returns with the lexer after THEN. When
                // it fails, the lexer is left after the matching ELSE or ENDIF, so the main loop
                // continues in the right branch.
                ifProcessing(sender, shellSubView, studioPlayerView);
            }
            // ELSE CONDITION
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL	&& value.equals("ELSE"))
            {
                // Reaching ELSE in normal flow means the true branch of an IF has just finished. A
                // false IF never lands here, because ifProcessing already consumed its ELSE.
                indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
                // An empty stack or an IF on top means this ELSE belongs to an IF, so the else
                // body is skipped. A CASE on top is handled in the else part below.
                if (elseStackType.isEmpty() || elseStackType.peek() != SwingElseType.CASE)
                {
                    // Counts IFs nested inside the else body so that only this IF's ENDIF ends the
                    // skip. For ELSE IF x THEN ENDIF ENDIF, the inner IF raises the count to 1,
                    // the first ENDIF lowers it to 0, and the second ENDIF stops the loop.
                    int nbIfFoundInElseBlock = 0;
                    do
                    {
                        tokenType = swingScriptLexicalAnalyser.getToken();
                        if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                                && swingScriptLexicalAnalyser.getValue().equals("ENDIF") && nbIfFoundInElseBlock <= 0)
                        {
                            break;
                        }
                        else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                                && swingScriptLexicalAnalyser.getValue().equals("IF"))
                        {
                            ++nbIfFoundInElseBlock;
                        }
                        else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                                && swingScriptLexicalAnalyser.getValue().equals("ENDIF"))
                        {
                            --nbIfFoundInElseBlock;
                        }
                    } while (tokenType != SwingScriptKeywords.END_OF_FILE
                            && tokenType != SwingScriptKeywords.ERR_UNKNOWN);
                    // The matching ENDIF has been consumed here, so its IF entry must be popped
                    // now; the ENDIF branch of the main loop will not see this token.
                    if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                            && swingScriptLexicalAnalyser.getValue().equals("ENDIF")
                            && ! elseStackType.isEmpty())
                    {
                        elseStackType.pop();
                    }
                }
                else
                {
                    // A CASE's ELSE acts as the default branch. If an earlier WHEN already matched
                    // (top is true), everything up to ENDCASE is skipped. Otherwise nothing
                    // happens, and the main loop runs the ELSE body as ordinary statements.
                    if (!caseStackConditions.isEmpty() && caseStackConditions.peek())
                    {
                        gotoNextCase(true);
                    }
                }
            }
            // ENDIF CONDITION
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL && value.equals("ENDIF"))
            {
                // ENDIF reached in normal flow closes the IF pushed when it was entered, whether
                // its true body or its else body just ran.
                indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
                if (!elseStackType.isEmpty())
                {
                    elseStackType.pop();
                }
            }
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL	&& value.equals("WHILE"))
            {
                // The index after WHILE becomes the loop's return point once the offset below is
                // applied.
                indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
                // Keep the position just before the WHILE keyword to come back to it
                whileStackIndexes.push(indexZoneTrue - 5);
                // Evaluates the condition. If it fails, whileProcessing skips past ENDWHILE and
                // pops the position pushed just above.
                whileProcessing(sender, shellSubView, studioPlayerView);
            }
            // ENDWHILE CONDITION
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL && (value.equals("ENDWHILE") || value.equals("CONTINUE")))
            {
                // CONTINUE first skips to the matching ENDWHILE without popping, then shares the
                // ENDWHILE path below, which pops the saved position and jumps back to re-read
                // WHILE.
                if (value.equals("CONTINUE"))
                {
                    gotoEndOfWhile(false);
                }
                // With no saved loop position, ENDWHILE or CONTINUE just records the index and
                // execution goes on after it.
                if (whileStackIndexes.isEmpty())
                {
                    indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
                }
                else
                {
                    // Jumping back to the saved position makes the main loop read WHILE again. The
                    // WHILE branch then re-evaluates the condition and pushes a fresh position, so
                    // the stack holds one entry per active loop.
                    indexZoneTrue = whileStackIndexes.pop();
                    swingScriptLexicalAnalyser.setIndex(indexZoneTrue);
                }
            }
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL && value.equals("BREAK"))
            {
                // BREAK skips to the matching ENDWHILE and drops the loop's saved position, so
                // execution resumes after the loop and does not jump back.
                indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
                gotoEndOfWhile(true);
            }
            // CASE CONDITION
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL	&& value.equals("CASE"))
            {
                // false on caseStackConditions means no WHEN of this CASE has matched yet. CASE on
                // elseStackType lets a later ELSE be recognised as the CASE default.
                indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
                caseStackConditions.push(false);
                elseStackType.push(SwingElseType.CASE);
                // true tells caseProcessing to first consume the CASE header up to the first WHEN,
                // then evaluate that WHEN's condition.
                caseProcessing(sender, shellSubView, studioPlayerView, true);
            }
            // WHEN CONDITION
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL	&& value.equals("WHEN"))
            {
                // WHEN is reached in normal flow either after a matched WHEN body ends or after
                // gotoNextCase rewound to it because the previous condition failed.
                indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
                // A true top means a previous WHEN already ran, so the rest of the CASE is
                // skipped. A false top means this WHEN's condition is evaluated without the
                // CASE-header pre-read.
                if (!caseStackConditions.isEmpty() && caseStackConditions.peek())
                {
                    gotoNextCase(true);
                }
                else
                {
                    caseProcessing(sender, shellSubView, studioPlayerView, false);
                }
            }
            // ENDCASE CONDITION
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL && value.equals("ENDCASE"))
            {
                // ENDCASE pops both CASE stacks. gotoNextCase does the same pops when it consumes
                // the ENDCASE itself, so the main loop only reaches this branch when execution
                // flows into ENDCASE normally.
                indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
                if (!caseStackConditions.isEmpty())
                {
                    caseStackConditions.pop();
                }
                if (!elseStackType.isEmpty())
                {
                    elseStackType.pop();
                }
            }
            // TRY CONDITION
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL && value.equals("TRY"))
            {
                // The item records which executed script code opened the TRY. The catch-skip check
                // at the top of the loop compares against it so a foreign script does not jump to
                // this CATCH.
                indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
                SwingMobileApplication.getScriptTryCatchStack().push(new SwingTryCatchItem(script.getCurrentExecutedScriptCode(), SwingTryCatchStage.EXECUTE_TRY));
            }
            // CATCH CONDITION
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL && value.equals("CATCH"))
            {
                indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
                // CATCH without an open TRY item is reported and ends the run with false.
                if(SwingMobileApplication.getScriptTryCatchStack().size() <= 0)
                {
                    readError("Missing TRY token");
                    return false;
                }
                else if(SwingMobileApplication.getScriptTryCatchStack().peek().stage == SwingTryCatchStage.EXECUTE_TRY)
                {
                    // Same nesting count as the catch-skip above: inner TRYs raise the level and
                    // inner ENDTRYs lower it, so only this TRY's ENDTRY stops the loop.
                    int iTryLevel = 0;
                    do
                    {
                        tokenType = swingScriptLexicalAnalyser.getToken();
                        if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                                && swingScriptLexicalAnalyser.getValue().equals("ENDTRY") && iTryLevel <= 0)
                        {
                            break;
                        }
                        else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                                && swingScriptLexicalAnalyser.getValue().equals("TRY"))
                        {
                            ++iTryLevel;
                        }
                        else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                                && swingScriptLexicalAnalyser.getValue().equals("ENDTRY"))
                        {
                            --iTryLevel;
                        }
                    } while (tokenType != SwingScriptKeywords.END_OF_FILE
                            && tokenType != SwingScriptKeywords.ERR_UNKNOWN);
                    // The ENDTRY was consumed by the skip, so the item is popped here instead of
                    // in the ENDTRY branch.
                    SwingMobileApplication.getScriptTryCatchStack().pop();
                }
                else
                {
                    // Any other stage, such as GOTO_CATCH after the skip above, means an error
                    // happened, so the catch body runs. Its ENDTRY will pop the item.
                    SwingMobileApplication.getScriptTryCatchStack().peek().stage = SwingTryCatchStage.EXECUTE_CATCH;
                }
            }
            // ENDTRY CONDITION
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL && value.equals("ENDTRY"))
            {
                indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
                // ENDTRY with no open TRY item is reported and ends the run with false.
                if(SwingMobileApplication.getScriptTryCatchStack().size() <= 0)
                {
                    readError("Missing TRY token");
                    return false;
                }
                else
                {
                    // Closes the TRY whose catch body just ran, or whose try body ended without
                    // reaching a CATCH.
                    SwingMobileApplication.getScriptTryCatchStack().pop();
                }
            }

            // Nothing to do according to the following statement type;
            // - Commentary
            else if (tokenType == SwingScriptKeywords.COMMENTARY)
            {
                // Comments are consumed without effect; only the index is recorded.
                indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
            }

            // If that expression is a label, creation of a map for a faster access to
            // the labels later without parsing the tokens forever...
            else if (tokenType == SwingScriptKeywords.COND_LABEL)
            {
                // A label must be followed by a colon. The cached position is the last '#' before
                // the colon, so a later GOTO that sets the lexer there reads the label token again
                // first.
                String labelName = swingScriptLexicalAnalyser.getValue();
                if ((tokenType = swingScriptLexicalAnalyser.getToken()) != SwingScriptKeywords.PUNC_COLON)
                {
                    readError("Missing colon after label : " + labelName);
                    return isAccepted;
                }
                else
                {
                    // The first recorded position for a name is kept; a duplicate label later in
                    // the source does not replace it.
                    if (!table.containsKey(labelName))
                    {
                        table.put(labelName,source.substring(0, swingScriptLexicalAnalyser.getIndex()).lastIndexOf("#"));
                    }
                }
                indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
            }
            // IF TYPE IS A VARIABLE TYPE(EXPRESSION OR AFFECTATION)
            else if (tokenType == SwingScriptKeywords.FIELD_IDENT)
            {
                // An identifier at statement level is treated as an assignment target;
                // statementProcessing reads the rest of the statement.
                statementProcessing(sender, shellSubView, studioPlayerView);
            }
            // IF TYPE IS A FUNCTION TYPE(FIELD_FUNCTION)
            else if (tokenType == SwingScriptKeywords.FIELD_FUNCTION ||
                    tokenType == SwingScriptKeywords.FIELD_AYSNCFUNCTION ||
                    tokenType == SwingScriptKeywords.FIELD_ALIASCALLSCRIPT)
            {
                String sArg = null;
                indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
                // An alias token calls the CALL_SCRIPT function, and the token's own value is
                // passed as its first argument.
                if (tokenType == SwingScriptKeywords.FIELD_ALIASCALLSCRIPT)
                {
                    sArg = swingScriptLexicalAnalyser.getValue();
                    sFuncName = "CALL_SCRIPT";
                }
                else
                {
                    sFuncName = swingScriptLexicalAnalyser.getValue();
                }
                // A call must continue with '('. getFunctionParameters then reads everything up to
                // ')'.
                if ((tokenType = swingScriptLexicalAnalyser.getToken()) != SwingScriptKeywords.PUNC_PARENTHESIS_LEFT)
                {
                    readError("Missing parenthesis after function name");
                    return isAccepted;
                }
                // getFunctionParameters returns isAccepted on its error paths, so a false result
                // here means readError has already recorded the error.
                if (! getFunctionParameters(sArg))
                {
                    return isAccepted;
                }
                // The call runs the same way in both branches. In debug mode, a non-empty return
                // value is also written to the debug log.
                if (! debugMode)
                {
                    functionProcessing(sFuncName,
                            wrapper,
                            sender,
                            shellSubView,
                            studioPlayerView);
                }
                else
                {
                    // Local vars
                    String sDebugValue = null;

                    sDebugValue = functionProcessing(sFuncName,
                            wrapper,
                            sender,
                            shellSubView,
                            studioPlayerView);
                    if (sDebugValue.length() > 0)
                    {
                        debug.addDebug(TAG_MODULE,
                                TAG_CALLER,
                                "analysis",
                                "Value return : " + sDebugValue,
                                "",
                                SwingDebugLogLevel.INFORMATION,
                                appliData.getActivity());
                    }
                }
                // KEEP LAST FUNCTION RETURN VALUE
                scriptReturnValue.setString(this.scriptReturnValue.getText().toString());
                // Records the index after the call. A function that set tokenType to ERR_ERROR or
                // ERR_END through its parameter still ends the run at the check at the bottom of
                // the loop.
                indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
            }
            // TO GO WITH CONDITIONAL TYPE
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL && value.equals("GOTO"))
            {
                // GOTO must be followed by an identifier naming the label.
                indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
                if ((tokenType = swingScriptLexicalAnalyser.getToken()) != SwingScriptKeywords.FIELD_IDENT)
                {
                    readError("Wrong label syntax");
                    return isAccepted;
                }
                else
                {
                    // Local vars
                    String labelName = null;

                    indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
                    labelName = swingScriptLexicalAnalyser.getValue();
                    // Jump straight to an already known label, otherwise search it
                    // from the beginning of the script...
                    if (table.containsKey(labelName))
                    {
                        swingScriptLexicalAnalyser.setIndex(table.get(labelName));
                    }
                    else
                    {
                        swingScriptLexicalAnalyser.resetLocation();
                    }
                    // Following conditional block of code is a simple implementation of
                    // linear search algorithm
                    do
                    {
                        // Linear scan for COND_LABEL with this name. Each match is checked for its
                        // colon and cached, so a later GOTO to the same label jumps directly.
                        if ((tokenType = swingScriptLexicalAnalyser.getToken()) == SwingScriptKeywords.COND_LABEL
                                && swingScriptLexicalAnalyser.getValue().equals(labelName))
                        {
                            // A label has been found here therefore reset the index of
                            // the current expression and insert a new mapping value
                            // into the map if this value has not been parsed yet...
                            if ((tokenType = swingScriptLexicalAnalyser.getToken()) != SwingScriptKeywords.PUNC_COLON)
                            {
                                readError("Missing colon after label : " + labelName);
                                return isAccepted;
                            }
                            else
                            {
                                if (! table.containsKey(labelName))
                                {
                                    table.put(labelName,source.substring(0, swingScriptLexicalAnalyser.getIndex()).lastIndexOf("#"));
                                }
                            }
                            // The lexer now sits after the label's colon, and execution continues
                            // from there.
                            break;
                        }
                        else if (tokenType == SwingScriptKeywords.ERR_UNKNOWN)
                        {
                            readError("Unknown token : " + swingScriptLexicalAnalyser.getValue());
                            indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
                            return isAccepted;
                        }
                    } while (tokenType != SwingScriptKeywords.END_OF_FILE);
                    // Reaching end of file means no label with this name exists in the source.
                    if (tokenType == SwingScriptKeywords.END_OF_FILE)
                    {
                        readError("No label found for " + labelName);
                        return isAccepted;
                    }
                }
            }
            // IF THIS CURRENT TOKEN TYPE IS AN ERROR
            else if (tokenType == SwingScriptKeywords.ERR_UNKNOWN)
            {
                // There is no return here because readError sets tokenType to ERR_ERROR, which the
                // check after the branches turns into a stop.
                readError("Unknown token : " + swingScriptLexicalAnalyser.getValue());
            }
            // OR IF TOKEN TYPE IS UNKNOWN
            else
            {
                // Any token type not handled above ends the run.
                readError("Unexpected token");
                return isAccepted;
            }
            // IF A BLOCKING ERROR HAS BEEN DISCOVERED, REJECT THIS LEXICAL ANALYSIS
            if (tokenType == SwingScriptKeywords.ERR_ERROR
                    || tokenType == SwingScriptKeywords.ERR_END)
            {
                // readError leaves ERR_ERROR in tokenType, so an error reported by any helper
                // during this statement ends the run here. ERR_END, which a function can set
                // through its parameter, stops the run without changing isAccepted.
                return isAccepted;
            }
        } // While end of file

        // Keep the reference of last function return value
        scriptReturnValue.setString(this.scriptReturnValue.getText().toString());

        // Return syntax analysis exit status
        return isAccepted;
    } // analysis method end

    /**
     * Fills argFunction from the tokens after '(' up to ')'. argIndex counts commas, and a value
     * is accepted only while argFunction.size() <= argIndex, so each comma opens room for one
     * value. For f("a", "b"), "a" is added at size 0, the comma raises argIndex to 1, and "b" is
     * added at size 1. For f("a" "b"), the second string is rejected because size 1 >= 1.
     */
    private boolean getFunctionParameters(String sArg)
    {
        // Local vars
        int argIndex = 0;

        // Remove existing array values
        argFunction.clear();
        // An alias call's script value occupies slot 0. argIndex starts at 2, so values are
        // accepted until the list reaches size 3; two values can follow before the first comma.
        if (sArg != null)
        {
            argFunction.add(sArg);
            argIndex = 2;
        }
        // Gather function parameters
        while ((tokenType = swingScriptLexicalAnalyser.getToken()) != SwingScriptKeywords.PUNC_PARENTHESIS_RIGHT
                && tokenType != SwingScriptKeywords.END_OF_FILE)
        {
            // Each comma raises argIndex first. The size check then rejects the comma when more
            // values were gathered than slots opened.
            if (tokenType == SwingScriptKeywords.PUNC_COMMA)
            {
                if (argFunction.size() > ++argIndex)
                {
                    readError("Missing comma in function arguments");
                    return isAccepted;
                }
            }
            else if (tokenType == SwingScriptKeywords.COMMENTARY)
            {
                // The while condition reads the next token, so comments between arguments are
                // ignored.
                continue;
            }
            else if (tokenType == SwingScriptKeywords.FIELD_STRING)
            {
                // A string is rejected when the current slot is already filled, and also when its
                // value contains a line feed.
                if (argFunction.size() >= argIndex + 1)
                {
                    readError("Missing parameter in function");
                    return isAccepted;
                }
                else
                {
                    argFunction.add(swingScriptLexicalAnalyser.getValue());
                    if (argFunction.get(argFunction.size() - 1).contains("\n"))
                    {
                        readError("New line in function parameter");
                        return isAccepted;
                    }
                }
            }
            else if (tokenType == SwingScriptKeywords.FIELD_IDENT)
            {
                // Local vars
                boolean bIsValid = false;
                String sInterpretedArg = null;

                // An identifier is replaced by its value from the symbol table, translated with
                // the table, and logged before being added. functionProcessing later passes every
                // argument through the translator again.
                if (argFunction.size() >= argIndex + 1)
                {
                    readError("Missing parameter in function");
                    return isAccepted;
                }
                else
                {
                    for (SwingScriptTokenCouple couple : symbolTable)
                    {
                        if (couple.getTokenValue().equals(swingScriptLexicalAnalyser.getValue()))
                        {
                            sInterpretedArg = couple.getTokenInterpretation();
                            debug.addDebug(TAG_MODULE,
                                    TAG_CALLER,
                                    "getFunctionParameters",
                                    "Creating script variable : "
                                            + couple.getTokenValue()
                                            + " Value : "
                                            + sInterpretedArg,
                                    "",
                                    SwingDebugLogLevel.INFORMATION,
                                    appliData.getActivity());
                            // FIND ALL TRANSLATABLE PART OF STRING
                            sInterpretedArg = appliData.getTranslator().getTranslatedString(sInterpretedArg,
                                    symbolTable,
                                    null);
                            argFunction.add(sInterpretedArg);

                            bIsValid = true;
                            break;
                        }
                    }
                    // Only the first symbol with a matching name is used; a name not in the table
                    // is reported as undeclared.
                    if (! bIsValid)
                    {
                        readError("Identifier \"" + swingScriptLexicalAnalyser.getValue() + "\" undeclared");
                        return isAccepted;
                    }
                }
            }
            else if (tokenType == SwingScriptKeywords.FIELD_NUMBER)
            {
                // Numbers are added as their token text with the same one-value-per-slot check.
                if (argFunction.size() >= argIndex + 1)
                {
                    readError("Missing comma in function arguments");
                    return isAccepted;
                }
                else
                {
                    argFunction.add(swingScriptLexicalAnalyser.getValue());
                }
            }
            else
            {
                // Any other token type inside the parentheses, such as a nested call, is rejected.
                readError("Wrong argument type in function");
                return isAccepted;
            }
        }
        // Reached on ')' and also on end of file, so an unclosed argument list still counts as
        // success here.
        return true;
    }

    /**
     * Rebuilds the symbol table for a new run: old entries are dropped and each shared couple is
     * copied into a new couple object with the same type, name and interpretation. A null list
     * leaves the table empty.
     */
    private void initSymbolTable(ArrayList<SwingScriptTokenCouple> sharedTokens)
    {
        if (symbolTable.size() > 0)
        {
            symbolTable.clear();
        }
        if (sharedTokens != null)
        {
            // Copy each shared token couple into the symbol table
            for (SwingScriptTokenCouple value : sharedTokens)
            {
                SwingScriptTokenCouple couple = new SwingScriptTokenCouple(
                        value.getTokenType(),
                        value.getTokenValue(),
                        value.getTokenInterpretation());
                symbolTable.add(couple);
            }
        }
    }

    /**
     * Evaluates an IF condition and positions the lexer for the branch to run. Tokens up to THEN
     * are gathered, calls in them are evaluated, and parenthesized groups are reduced until one
     * token is left. That token read as an integer <= 0 means false. Each early return follows a
     * readError, except an unknown token during gathering, which returns false without one.
     */
    private void ifProcessing(Object sender,
                              SwingShellSubView shellSubView,
                              SwingStudioPlayerView studioPlayerView)
    {
        // IF CONDITION
        // REINIT CONDITIONAL OP
        this.conditionalOp.clear();
        // GET ALL CONDITIONAL UNTIL THE THEN TOKEN TYPE CONDITIONAL
        if (!getAllConditionalsBeforeKeyword("THEN"))
            return;
        // Calls must be replaced by their results before the reduction step, which only accepts
        // number, string, boolean and identifier operands.
        if (!evaluateFunctionsInConditionals(sender, shellSubView, studioPlayerView))
            return;
        // A condition without parentheses, such as 1 == 1, leaves three tokens, because the
        // reduction only works inside parentheses; the size check below then reports it.
        if (!evaluateConditionalsUntilOnlyOneRemains(studioPlayerView))
            return;
        // WE SHOULD HAVE ONLY ONE CONDITIONAL LEFT
        if (this.conditionalOp.size() != 1)
        {
            readError("Missing parenthesis or operator");
            return;
        }
        // EVALUATE THE FINAL CONDITIONAL RETRIEVE
        this.indexZoneTrue = swingScriptLexicalAnalyser.getIndex();

        // SKIP THE IF IF FALSE
        if (SwingConvert.stringToInteger(conditionalOp.get(0).getTokenValue()) <= 0)
        {
            // Skip loop for a false condition. IFs nested in the true branch raise the count so
            // that their ELSE and ENDIF do not end the skip. For IF a THEN IF b THEN ... ENDIF
            // ELSE ... ENDIF with a false, the inner IF raises the count to 1, its ENDIF brings it
            // back to 0, and the outer ELSE stops the loop.
            int nbIfFoundInIfSkipBlock = 0;
            // WHILE THE END OF FILE FOR ELSE IF AND ENDIF ARE NOT FOUND PARSE ALL THE FILE
            do
            {
                tokenType = swingScriptLexicalAnalyser.getToken();
                // STOP HERE IF THE ELSE OF THIS IF HAS BEEN FOUND
                if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                        && swingScriptLexicalAnalyser.getValue().equals("ELSE")
                        && nbIfFoundInIfSkipBlock <= 0 && !elseStackType.isEmpty()
                        && elseStackType.peek().equals(SwingElseType.IF))
                {
                    // Stopping on ELSE leaves the lexer after it, so the else body runs next. The
                    // IF entry stays on the stack until the main loop meets the closing ENDIF.
                    break;
                }
                // OR STOP HERE IF ENDIF HAS BEEN FOUND
                else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                        && swingScriptLexicalAnalyser.getValue().equals("ENDIF")
                        && nbIfFoundInIfSkipBlock <= 0)
                {
                    // Stopping on ENDIF means there is no else branch; the entry pushed for this
                    // IF is popped below.
                    break;
                }
                else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                        && swingScriptLexicalAnalyser.getValue().equals("IF"))
                {
                    ++nbIfFoundInIfSkipBlock;
                }
                else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                        && swingScriptLexicalAnalyser.getValue().equals("ENDIF"))
                {
                    --nbIfFoundInIfSkipBlock;
                }
                else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                        && swingScriptLexicalAnalyser.getValue().equals("CASE"))
                {
                    // A CASE inside the skipped text pushes CASE so that its ELSE fails the IF
                    // test above; the matching ENDCASE pops it again.
                    elseStackType.push(SwingElseType.CASE);
                }
                else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                        && swingScriptLexicalAnalyser.getValue().equals("ENDCASE"))
                {
                    if (!elseStackType.isEmpty())
                    {
                        elseStackType.pop();
                    }
                }
                else if (tokenType == SwingScriptKeywords.END_OF_FILE)
                {
                    // End of file while skipping means the IF was never closed.
                    readError("ENDIF missing");
                    return;
                }
                else if (tokenType == SwingScriptKeywords.ERR_UNKNOWN)
                {
                    readError("Unknown token type");
                    return;
                }
            } while (true);
            // Only the ENDIF exit pops here. On the ELSE exit the IF must stay open until its
            // ENDIF is executed.
            if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL && swingScriptLexicalAnalyser.getValue().equals("ENDIF"))
            {
                if (! elseStackType.isEmpty())
                {
                    elseStackType.pop();
                }
            }
        }
    }

    /**
     * Evaluates a WHILE condition the same way ifProcessing does, but gathers up to DO. A true
     * result lets the body run until ENDWHILE jumps back to the saved position. A false result
     * skips the body and drops that position.
     */
    private void whileProcessing(Object sender,
                                 SwingShellSubView shellSubView,
                                 SwingStudioPlayerView studioPlayerView)
    {
        // WHILE CONDITION
        conditionalOp.clear();

        // RECOLT CONDITIONAL UNTIL THE DO TOKEN IS FOUND
        if (! getAllConditionalsBeforeKeyword("DO"))
        {
            return;
        }
        if (! evaluateFunctionsInConditionals(sender, shellSubView, studioPlayerView))
        {
            return;
        }
        if (! evaluateConditionalsUntilOnlyOneRemains(studioPlayerView))
        {
            return ;
        }
        // AT THIS STEP, WE SHOULD HAVE ONLY ONE CONDITIONAL LEFT
        if (conditionalOp.size() != 1)
        {
            readError("Missing parenthesis or operator");
            return ;
        }
        // GOTO ZONE TRUE IF IT IS NEEDED
        indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
        
        // A false condition consumes the matching ENDWHILE and pops the position pushed by the
        // WHILE branch, so execution continues after the loop.
        if (SwingConvert.stringToInteger(conditionalOp.get(0).getTokenValue()) <= 0)
        {
            gotoEndOfWhile(true);
        }
    }

    /**
     * Skips forward to the ENDWHILE of the innermost running loop, counting nested WHILEs.
     * IF/ENDIF and CASE/ENDCASE in the skipped text push and pop elseStackType. For WHILE c DO IF
     * x THEN CONTINUE ENDIF ENDWHILE, the IF pushed by the main loop is popped when the skip
     * passes its ENDIF, so the stack is level again after the loop.
     */
    private void gotoEndOfWhile(boolean doPopWhile)
    {
        int nbWhileFoundInIfSkipBlock = 0;
        // WHILE THE END OF FILE AND ENDWHILE ARE NOT FOUND PARSE ALL THE FILE
        do
        {
            tokenType = swingScriptLexicalAnalyser.getToken();
            // STOP ON THE ENDWHILE OF THE CURRENT LOOP
            if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL	&& swingScriptLexicalAnalyser.getValue().equals("ENDWHILE")
					        && nbWhileFoundInIfSkipBlock <= 0)
            {
                // Only the ENDWHILE at nesting level 0 ends the skip. The token is consumed, so
                // the main loop never sees it.
                break;
            }
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL	&& swingScriptLexicalAnalyser.getValue().equals("WHILE"))
            {
                ++nbWhileFoundInIfSkipBlock;
            }
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL	&& swingScriptLexicalAnalyser.getValue().equals("ENDWHILE"))
            {
                --nbWhileFoundInIfSkipBlock;
            }
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL	&& swingScriptLexicalAnalyser.getValue().equals("IF"))
            {
                elseStackType.push(SwingElseType.IF);
            }
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL	&& swingScriptLexicalAnalyser.getValue().equals("ENDIF"))
            {
                if (! elseStackType.isEmpty())
                {
                    elseStackType.pop();
                }
            }
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL	&& swingScriptLexicalAnalyser.getValue().equals("CASE"))
            {
                elseStackType.push(SwingElseType.CASE);
            }
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL	&& swingScriptLexicalAnalyser.getValue().equals("ENDCASE"))
            {
                if (! elseStackType.isEmpty())
                {
                    elseStackType.pop();
                }
            }
            else if (tokenType == SwingScriptKeywords.END_OF_FILE)
            {
                // End of file while skipping means the loop has no ENDWHILE.
                readError("ENDWHILE missing");
                return ;
            }
            else if (tokenType == SwingScriptKeywords.ERR_UNKNOWN)
            {
                readError("Unknown token type");
                return ;
            }
        } while (true);
        // NOW WE KNOW THE POSITION OF THE ENDWHILE
        if (doPopWhile && ! whileStackIndexes.isEmpty())
        {
            whileStackIndexes.pop();
        }
    }

    /**
     * Evaluates one WHEN condition. With doGetOnlyOneCondition true (called from CASE), the tokens
     * between CASE and the first WHEN are read and then discarded by the clear below, so only the
     * WHEN's own tokens up to THEN form the condition. The evaluation pipeline is the same as in
     * ifProcessing.
     */
    private void caseProcessing(Object sender,
                                SwingShellSubView shellSubView,
                                SwingStudioPlayerView studioPlayerView,
                                boolean doGetOnlyOneCondition)
    {
        if (doGetOnlyOneCondition)
        {
            if (! getAllConditionalsBeforeKeyword("WHEN"))
            {
                return ;
            }
        }
        // REINIT CONDITIONAL OP
        conditionalOp.clear();
        // GET ALL CONDITIONAL UNTIL THE THEN TOKEN TYPE CONDITIONAL
        if (! getAllConditionalsBeforeKeyword("THEN"))
        {
            return ;
        }
        if (! evaluateFunctionsInConditionals(sender, shellSubView, studioPlayerView))
        {
            return ;
        }
        if (! evaluateConditionalsUntilOnlyOneRemains(studioPlayerView))
        {
            return ;
        }
        // WE SHOULD HAVE ONLY ONE CONDITIONAL LEFT
        if (conditionalOp.size() != 1)
        {
            readError("Missing parenthesis or operator");
            return ;
        }
        // EVALUATE THE FINAL CONDITIONAL RETRIEVE
        this.indexZoneTrue = swingScriptLexicalAnalyser.getIndex();

        // SKIP THE CASE IF IF FALSE
        if (SwingConvert.stringToInteger(conditionalOp.get(0).getTokenValue()) <= 0)
        {
            // A false WHEN moves the lexer to just before the next WHEN or default ELSE, or
            // consumes the ENDCASE when there are none left.
            gotoNextCase(false);
        }
        else
        {
            // Replacing the top with true makes any later WHEN or ELSE of this CASE skip to
            // ENDCASE, so only the first matching branch runs.
            if (!caseStackConditions.isEmpty())
            {
                caseStackConditions.pop();
            }
            caseStackConditions.push(true);
        }
    }

    /**
     * Returns true while gotoNextCase should keep scanning, testing the current tokenType. At
     * nesting level 0, ENDCASE always ends the scan. When not skipping to ENDCASE, WHEN and an
     * ELSE whose elseStackType top is CASE also end it. An ELSE of an IF inside a WHEN body has IF
     * on top and does not.
     */
    private boolean getNextCaseCondition(boolean skipToEndCase,
                                         int nbCaseFoundInCaseSkipBlock)
    {
        if (skipToEndCase)
        {
            return (!(nbCaseFoundInCaseSkipBlock <= 0
            && tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
            && swingScriptLexicalAnalyser.getValue().equals("ENDCASE")));
        }
        else
        {
            return (!(nbCaseFoundInCaseSkipBlock <= 0
                    && tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                    && (swingScriptLexicalAnalyser.getValue().equals("ENDCASE")
                            || swingScriptLexicalAnalyser.getValue().equals("WHEN")
                            || (swingScriptLexicalAnalyser.getValue().equals("ELSE")
                                    && !elseStackType.isEmpty()
                                    && elseStackType.peek().equals(SwingElseType.CASE)))));
        }
    }

    /**
     * Scans forward to the next branch of the current CASE, counting nested CASEs. Before each
     * token it records previousIndex so the scan can rewind. For WHEN (c1) THEN ... WHEN (c2) THEN
     * ... ENDCASE with c1 false, the scan stops on the second WHEN and rewinds before it. The main
     * loop then reads WHEN with a false top and evaluates c2.
     */
    private void gotoNextCase(boolean skipToEndCase)
    {
        // Local vars
        boolean loop = false;
        int previousIndex = 0;
        int nbCaseFoundInCaseSkipBlock = 0;

        previousIndex = swingScriptLexicalAnalyser.getIndex();
        // WHILE THE END OF FILE FOR WHEN AND ENDCASE ARE NOT FOUND PARSE ALL THE FILE
        tokenType = swingScriptLexicalAnalyser.getToken();
        // Get the next case block
        do
        {
            // The stop test runs before the counters change, so a nested ENDCASE at level 1 is
            // counted down rather than ending the scan.
            loop = getNextCaseCondition(skipToEndCase, nbCaseFoundInCaseSkipBlock);
            if (! loop)
            {
                break;
            }
            // INCREASE THE NUMBER OF CASE IF A NESTED CASE HAS BEEN FOUND
            if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
				        && swingScriptLexicalAnalyser.getValue().equals("CASE"))
            {
                ++nbCaseFoundInCaseSkipBlock;
            }
            // OR DECREASE THE NUMBER OF CASE IF ENDCASE HAS BEEN FOUND
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
					        && swingScriptLexicalAnalyser.getValue().equals("ENDCASE"))
            {
                --nbCaseFoundInCaseSkipBlock;
            }
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
					        && swingScriptLexicalAnalyser.getValue().equals("IF"))
            {
                // IFs opened and closed inside skipped WHEN bodies are mirrored on elseStackType,
                // so an ELSE inside them is not taken for the CASE default.
                elseStackType.push(SwingElseType.IF);
            }
            else if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
					        && swingScriptLexicalAnalyser.getValue().equals("ENDIF"))
            {
                if (! elseStackType.isEmpty())
                {
                    elseStackType.pop();
                }
            }
            else if (tokenType == SwingScriptKeywords.END_OF_FILE)
            {
                // End of file while scanning means the CASE has no ENDCASE.
                readError("ENDCASE missing");
                return ;
            }
            else if (tokenType == SwingScriptKeywords.ERR_UNKNOWN)
            {
                readError("Unknown token type");
                return ;
            }
            // The position before the next token is saved; on a WHEN or ELSE stop it is where the
            // lexer is put back.
            previousIndex = swingScriptLexicalAnalyser.getIndex();
            tokenType = swingScriptLexicalAnalyser.getToken();

        } while (true);
        // CHECK IF ENDCASE HAS BEEN REACHED
        loop = tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
                && swingScriptLexicalAnalyser.getValue().equals("ENDCASE");
        // A consumed ENDCASE closes the CASE here, because the main loop's ENDCASE branch will not
        // see this token.
        if (loop)
        {
            if (! caseStackConditions.isEmpty())
            {
                caseStackConditions.pop();
            }
            if (! elseStackType.isEmpty())
            {
                elseStackType.pop();
            }
        }
        else
        {
            // GO TO THE BEGINNING OF THE WHEN TOKEN TYPE
            swingScriptLexicalAnalyser.setIndex(previousIndex);
        }
    }

    /**
     * Appends each token before the keyword to conditionalOp as a (type, value) couple, skipping
     * comments; the keyword itself is consumed but not stored. Callers must clear conditionalOp
     * first. ifProcessing and whileProcessing do so, and caseProcessing clears it after its
     * CASE-header pre-read.
     */
    private boolean getAllConditionalsBeforeKeyword(String keyword)
    {
        do
        {
            tokenType = swingScriptLexicalAnalyser.getToken();
            // STOP ON THE EXPECTED KEYWORD
            if (tokenType == SwingScriptKeywords.FIELD_CONDITIONAL
				        && swingScriptLexicalAnalyser.getValue().equals(keyword))
            {
                // The lexer is left just after the keyword, which is where the true branch or loop
                // body starts.
                return true;
            }
            else if (tokenType == SwingScriptKeywords.END_OF_FILE)
            {
                /*
                 * 1st kind of error is end of file, in every case it will
                 * generate an error there is no recovery from this error
                 */
                readError("Missing " + keyword + " token after conditional");
                // There is no recovery from end of file before the keyword.
                return false;
            }
            else if (tokenType == SwingScriptKeywords.ERR_UNKNOWN)
            {
                // An unknown token ends the gathering; the caller abandons the condition.
                return false;
            }
            else if (tokenType != SwingScriptKeywords.COMMENTARY)
            {
                String tokenValue = swingScriptLexicalAnalyser.getValue();
                SwingScriptTokenCouple couple = new SwingScriptTokenCouple(tokenType, tokenValue);
                conditionalOp.add(couple);
            }
        } while (true);
    }

    /**
     * Replaces each function call in conditionalOp by one token holding its result. For ( F ( x )
     * == 1 ), F sits at iPos 1 and its ')' at closeIndex 4. F's token takes the returned value and
     * type, and the three tokens after it are removed, leaving ( F' == 1 ). Arguments are gathered
     * into argFunction with the same one-value-per-comma rule as getFunctionParameters.
     */
    private boolean evaluateFunctionsInConditionals(Object sender,
                                                    SwingShellSubView shellSubView,
                                                    SwingStudioPlayerView studioPlayerView)
    {
        // HANDLE FUNCTION IN CONDITIONALS
        SwingScriptKeywordsWrapper wrapper = new SwingScriptKeywordsWrapper(SwingScriptKeywords.NONE);
        int closeIndex = 0;
        String functionName = null;
        int iArg = 0;
        int i = 0;
        while (i < conditionalOp.size())
        {
            if (conditionalOp.get(i).getTokenType() == SwingScriptKeywords.FIELD_FUNCTION
                    || conditionalOp.get(i).getTokenType() == SwingScriptKeywords.FIELD_AYSNCFUNCTION
                    || conditionalOp.get(i).getTokenType() == SwingScriptKeywords.FIELD_ALIASCALLSCRIPT)
            {
                int iPos = i;
                argFunction.clear();
                iArg = 0;
                if (conditionalOp.get(i).getTokenType() == SwingScriptKeywords.FIELD_ALIASCALLSCRIPT)
                {
                    // An alias token's own value becomes argument 0 for CALL_SCRIPT, and iArg
                    // starts at 2 as in getFunctionParameters.
                    argFunction.add(conditionalOp.get(i).getTokenValue());
                    iArg = 2;
                }
                // A function token inside a condition must be followed directly by '('.
                if (conditionalOp.get(++i).getTokenType() != SwingScriptKeywords.PUNC_PARENTHESIS_LEFT)
                {
                    readError("Missing parenthesis");
                    return false;
                }
                i++;
                while (conditionalOp.get(i).getTokenType() != SwingScriptKeywords.PUNC_PARENTHESIS_RIGHT)
                {
                    switch (conditionalOp.get(i).getTokenType())
                    {
                        case FIELD_IDENT:
                            // Identifier arguments take the interpretation of the first matching
                            // symbol here; functionProcessing translates all arguments afterwards.
                            if (argFunction.size() >= iArg + 1)
                            {
                                readError("Missing comma in function arguments");
                                return false;
                            }
                            else
                            {
                                boolean bIsValid = false;
                                for (SwingScriptTokenCouple couple : symbolTable)
                                {
                                    if (couple.getTokenValue().contentEquals(conditionalOp.get(i).getTokenValue()))
                                    {
                                        String sInterpretedArg =null;
                                        bIsValid = true;
                                        sInterpretedArg = couple.getTokenInterpretation();
                                        argFunction.add(sInterpretedArg);
                                        break;
                                    }
                                }
                                if (! bIsValid)
                                {
                                    readError("Identifier \""
                                            + conditionalOp.get(i).getTokenValue()
                                            + "\" undeclared");
                                    return false;
                                }
                            }
                            break;
                        case FIELD_STRING:
                            if (argFunction.size() >= iArg + 1)
                            {
                                readError("Missing comma in function arguments");
                                return false;
                            }
                            else
                            {
                                argFunction.add(conditionalOp.get(i).getTokenValue());
                            }
                            break;
                        case FIELD_NUMBER:
                            if (argFunction.size() >= iArg + 1)
                            {
                                readError("Missing comma in function arguments");
                                return false;
                            }
                            else
                            {
                                argFunction.add(conditionalOp.get(i).getTokenValue());
                            }
                            break;
                        // A comma opens the next argument slot; the size check rejects it when
                        // more values were gathered than slots opened.
                        case PUNC_COMMA:
                            iArg++;
                            if (argFunction.size() > iArg)
                            {
                                readError("Missing comma in function arguments");
                                return false;
                            }
                            break;
                        // Nested calls, operators and parentheses are not accepted as arguments
                        // inside a condition.
                        default:
                            readError("Wrong argument in function");
                            return false;
                    }
                    i++;
                    // Running off the end of conditionalOp before ')' means the argument list was
                    // never closed.
                    if (i >= conditionalOp.size())
                    {
                        readError("Wrong argument in function");
                        return false;
                    }
                }
                closeIndex = i;
                if (conditionalOp.get(iPos).getTokenType() == SwingScriptKeywords.FIELD_ALIASCALLSCRIPT)
                {
                    functionName = "CALL_SCRIPT";
                }
                else
                {
                    functionName = conditionalOp.get(iPos).getTokenValue();
                }
                // FUNCTION CALL
                conditionalOp.get(iPos).setTokenValue(functionProcessing(
                                functionName,
                                wrapper,
                                sender,
                                shellSubView,
                                studioPlayerView));
                // The wrapper starts each call as NONE, and the function's reported return type
                // becomes this token's type.
                conditionalOp.get(iPos).setTokenType(wrapper.getRef());
                // REMOVE FUNCTION ITEM FROM CONDITIONAL
                for (int j = 0; j < closeIndex - iPos; j++)
                {
                    // Removing at iPos + 1 repeatedly shifts the following tokens down, so
                    // closeIndex - iPos removals delete everything from '(' to ')'.
                    conditionalOp.remove(iPos + 1);
                }
                // REINIT IRETURN VALUE
                wrapper.setRef(SwingScriptKeywords.NONE);
                // CONTINUE RIGHT AFTER THE EVALUATED FUNCTION
                i = iPos;
            }
            i++;
        }
        return true;
    }

    /**
     * Repeatedly scans conditionalOp and replaces each innermost group in place: ( v ) becomes v,
     * and ( a op b ) becomes "1" or "0". For ( ( 1 == 1 ) AND ( TRUE ) ), the first pass gives ( 1
     * AND 1 ). The second pass gives the single token 1. The next round stops because the size is
     * 1.
     */
    private boolean evaluateConditionalsUntilOnlyOneRemains(SwingStudioPlayerView studioPlayerView)
    {
        // There is 2 kinds of parenthesis entrance
        // Parenthesis followed by a pair of value with 1 operator
        // ex : (1 == 1)
        // Parenthesis followed by only 1 value
        // ex : (TRUE)
        //
        // For each parenthesis entrance, we analyse and replace the pair with
        // its result
        // Once it is calculate, we will evaluate the return in ifProcessing
        SwingStringEx stringTmp1 = new SwingStringEx();
        SwingStringEx stringTmp2 = new SwingStringEx();
        // =====================================
        // CONDITION CONSUMPTION ANALYSIS
        // =====================================
        // BasicPrinciple On each pass, we will replace each parenthese with the
        // result of the operation We need more than 1 pass because we can found
        // embedded parenthesis, so we replace the most embedded first and pass
        // again to replace the embedding parenthesis
        int previousComplexeOpNumb = 0;
        do
        {
            // One token left is the final result; ifProcessing, whileProcessing and caseProcessing
            // check for exactly one.
            if (conditionalOp.size() <= 1)
                break;
            // A pass that removes nothing ends the loop, so unmatched or unparenthesized tokens
            // stay for the caller's size check to report.
            previousComplexeOpNumb = conditionalOp.size();
            // EVALUATE UNTIL THERE IS ONLY ONE RELATIONAL OPERATION (WHICH
            // SHOULD BRING US THE FINAL INFORMATION ON THE CONDITIONAL)
            int i = 0;
            do
            {
                // PARSE EVERY TOKEN
                // THE MOST EMBEDDED PARENTHESIS SHOULD BE REPLACED FIRST
                // THEN, WE LAUNCH THE EVALUATION AGAIN, TO REPLACE THE
                // OTHER PARENTHESES
                if (conditionalOp.get(i).getTokenType() == SwingScriptKeywords.PUNC_PARENTHESIS_LEFT)
                {
                    // ')' two places after '(' marks a single value. The bounds test comes first
                    // so that get never reads past the list.
                    if ((i + 2 < conditionalOp.size())
							        && (conditionalOp.get(i + 2).getTokenType() == SwingScriptKeywords.PUNC_PARENTHESIS_RIGHT))
                    {
                        if (! replaceOneCondition(conditionalOp, i))
                        {
                            return false;
                        }
                    }
                    else if ((i + 4< conditionalOp.size() )
						            && (conditionalOp.get(i + 4).getTokenType() == SwingScriptKeywords.PUNC_PARENTHESIS_RIGHT))
                    {
                        if (! replaceOneConditionWithOperator(conditionalOp,
                                i,
                                stringTmp1,
                                stringTmp2,
                                studioPlayerView))
                        {
                            return false;
                        }
                    }
                }
                // Replacements shrink the list, and the loop test reads the new size, so the scan
                // continues over the shortened list.
                ++i;
            } while (i < conditionalOp.size());
        } while (previousComplexeOpNumb != conditionalOp.size());
        return true;
    }

    /**
     * Replaces the three tokens ( v ) with one token in the '(' slot. Numbers and strings keep
     * their type and text. TRUE becomes NUMBER "1" and any other boolean text becomes "0". An
     * identifier becomes NUMBER with its symbol value. Any other operand type is reported as an
     * error.
     */
    private boolean replaceOneCondition(ArrayList<SwingScriptTokenCouple> conditionalOp,
                                        int index)
    {
        // Local vars
        int i = index;

        // THERE IS ONLY ONE VALUE IN THE PARENTHESIS
        // ex : (TRUE)
        // WE THEN RETURN THIS VALUE
        // OPERAND CAN ONLY BE BOOLEAN, NUMBER, STRING AND IDENT
        if (conditionalOp.get(i + 1).getTokenType() == SwingScriptKeywords.FIELD_NUMBER
				        || conditionalOp.get(i + 1).getTokenType() == SwingScriptKeywords.FIELD_STRING)
        {
            conditionalOp.get(index).
                    setTokenType(conditionalOp.get(i + 1).getTokenType());
            conditionalOp.get(index).
                    setTokenValue(conditionalOp.get(i + 1).getTokenValue());
            // Two removals at index + 1 delete the value and the ')'.
            for (i = 0; i < 2; i++)
            {
                conditionalOp.remove(index + 1);
            }
        }
        else if (conditionalOp.get(i + 1).getTokenType() == SwingScriptKeywords.FIELD_BOOLEAN)
        {
            conditionalOp.get(index).
                    setTokenType(SwingScriptKeywords.FIELD_NUMBER);
            conditionalOp.get(index).setTokenValue(
                    (conditionalOp.get(i + 1).getTokenValue().contentEquals("TRUE")) ? "1" : "0");
            for (i = 0; i < 2; i++)
            {
                conditionalOp.remove(index + 1);
            }
        }
        else if (conditionalOp.get(i + 1).getTokenType() == SwingScriptKeywords.FIELD_IDENT)
        {
            // The loop does not stop at the first match, so when a name appears more than once in
            // the table, the last entry's value is used.
            for (SwingScriptTokenCouple couple : symbolTable)
            {
                // couple => a token couple of values resulting a
                // lexical analysis
                if (couple.getTokenValue().contentEquals(
						            conditionalOp.get(i + 1).getTokenValue()))
                {
                    conditionalOp.get(index).
                            setTokenType(SwingScriptKeywords.FIELD_NUMBER);
                    conditionalOp.get(index).
                            setTokenValue(couple.getTokenInterpretation());
                }
            }
            // The slot still holding '(' means no symbol matched the name.
            if (conditionalOp.get(index).getTokenType() == SwingScriptKeywords.PUNC_PARENTHESIS_LEFT)
            {
                readError("Identifier \""
                        + conditionalOp.get(i + 1).getTokenValue()
                        + "\" undeclared");
                return false;
            }
            else
            {
                for (i = 0; i < 2; i++)
                {
                    conditionalOp.remove(index + 1);
                }
            }
        }
        else
        {
            // The slot is set to ERR_ERROR "0" and the group is removed before the error is
            // reported, so the list stays consistent when the caller returns.
            conditionalOp.get(index).setTokenType(SwingScriptKeywords.ERR_ERROR);
            conditionalOp.get(index).
                    setTokenValue(SwingConvert.integerToString(0));
            for (i = 0; i < 2; i++)
            {
                conditionalOp.remove(index + 1);
            }
            readError("Wrong conditional operand type");
            return false;
        }
        return true;
    }

    /**
     * Evaluates ( a op b ) at index and writes NUMBER "1" or "0" into the '(' slot, then removes
     * the four tokens after it. Operands are converted to text by setOperand and compared with
     * SwingConvert.stringToDouble, including ==. For ( 3 < 10 ), 3.0 < 10.0 gives "1".
     */
    private boolean replaceOneConditionWithOperator(ArrayList<SwingScriptTokenCouple> conditionalOp,
                                                    int index,
                                                    SwingStringEx stringTmp1,
                                                    SwingStringEx stringTmp2,
                                                    SwingStudioPlayerView studioPlayerView)
    {
        // =============================
        // A COUPLE OF VALUE WITH A OPERATOR
        // ex : (1 == 1)
        // =============================
        // ----------------------
        // GET STRING OF OPERANDS
        // ----------------------
        // VALUE CAN ONLY BE BOOL, NUMBER, IDENT OR STRING
        if (!setOperand(stringTmp1, conditionalOp.get(index + 1), studioPlayerView))
        {
            // The two buffers are shared across all groups; setOperand overwrites each one before
            // it is read.
            return false;
        }
        if (!setOperand(stringTmp2, conditionalOp.get(index + 3), studioPlayerView))
        {
            return false;
        }
        debug.addDebug(TAG_MODULE,
                TAG_CALLER,
                "replaceTwoConditions",
                "[IF BLOCK] "
                        + stringTmp1.getText().toString() + " "
                        + conditionalOp.get(index + 2).getTokenValue()
						+ " "
                        + stringTmp2.getText().toString(),
                "",
                SwingDebugLogLevel.INFORMATION,
                appliData.getActivity());
        // -------------------------------------
        // REPLACE CONDITIONAL WITH THE RESULT
        // -------------------------------------
        // CASE IS THE OPERATOR TYPE ====> RESULT AFTER EXECUTING THE OPERATOR
        int i = index;
        // The operator token sits between the operands at index + 2; its type selects the
        // comparison.
        switch (conditionalOp.get(index + 2).getTokenType())
        {
            case OP_INF:
                conditionalOp.get(i).setTokenType(SwingScriptKeywords.FIELD_NUMBER);
                conditionalOp.get(i).
                        setTokenValue(SwingConvert.integerToString((SwingConvert.stringToDouble(stringTmp1.getText().toString()) < SwingConvert.stringToDouble(stringTmp2.getText().toString())) ? 1 : 0));
                for (i = 0; i < 4; i++)
                {
                    conditionalOp.remove(index + 1);
                }
                break;
            case OP_SUP:
                conditionalOp.get(i).setTokenType(SwingScriptKeywords.FIELD_NUMBER);
                conditionalOp.get(i).
                        setTokenValue(SwingConvert.integerToString((SwingConvert.stringToDouble(stringTmp1.getText().toString()) > SwingConvert.stringToDouble(stringTmp2.getText().toString())) ? 1 : 0));
                for (i = 0; i < 4; i++)
                {
                    conditionalOp.remove(index + 1);
                }
                break;
            case OP_INF_OR_EQUAL:
                conditionalOp.get(i).setTokenType(SwingScriptKeywords.FIELD_NUMBER);
                conditionalOp.get(i).
                        setTokenValue(SwingConvert.integerToString((SwingConvert.stringToDouble(stringTmp1.getText().toString()) <= SwingConvert.stringToDouble(stringTmp2.getText().toString())) ? 1 : 0));
                for (i = 0; i < 4; i++)
                {
                    conditionalOp.remove(index + 1);
                }
                break;
            case OP_SUP_OR_EQUAL:
                conditionalOp.get(i).setTokenType(SwingScriptKeywords.FIELD_NUMBER);
                conditionalOp.get(i).
                        setTokenValue(SwingConvert.integerToString((SwingConvert.stringToDouble(stringTmp1.getText().toString()) >= SwingConvert.stringToDouble(stringTmp2.getText().toString())) ? 1 : 0));
                for (i = 0; i < 4; i++)
                {
                    conditionalOp.remove(index + 1);
                }
                break;
            case OP_EQUAL_EQUAL:
                conditionalOp.get(i).setTokenType(SwingScriptKeywords.FIELD_NUMBER);
                conditionalOp.get(i).
                        setTokenValue(SwingConvert.integerToString((SwingConvert.stringToDouble(stringTmp1.getText().toString()) == SwingConvert.stringToDouble(stringTmp2.getText().toString())) ? 1 : 0));
                for (i = 0; i < 4; i++)
                {
                    conditionalOp.remove(index + 1);
                }
                break;
            // AND is 1 only when both operands are greater than 0. For ( 1 AND 0 ), 0 fails the
            // test and the result is "0".
            case OP_AND:
                conditionalOp.get(i).setTokenType(SwingScriptKeywords.FIELD_NUMBER);
                conditionalOp.get(i).
                        setTokenValue(SwingConvert.integerToString(
                                (SwingConvert.stringToDouble(stringTmp1.getText().toString()) > 0
                                        && SwingConvert.stringToDouble(stringTmp2.getText().toString()) > 0) ? 1
										: 0));
                for (i = 0; i < 4; i++)
                {
                    conditionalOp.remove(index + 1);
                }
                break;
            // OR is 0 only when neither operand is greater than 0. For ( 0 OR 2 ), 2 > 0 gives
            // "1".
            case OP_OR:
                conditionalOp.get(i).setTokenType(SwingScriptKeywords.FIELD_NUMBER);
                conditionalOp.get(i).
                        setTokenValue(SwingConvert.integerToString(
                                (!(SwingConvert.stringToDouble(stringTmp1.getText().toString()) > 0)
                                        && !(SwingConvert.stringToDouble(stringTmp2.getText().toString()) > 0)) ? 0 : 1));
                for (i = 0; i < 4; i++)
                {
                    conditionalOp.remove(index + 1);
                }
                break;
            // Operator types not listed here are reported as an error.
            default:
                readError("Wrong operator in conditional");
                return false;
        }
        return true;
    }

    /**
     * Converts one operand into text for comparison. Booleans become "1" or "0", numbers keep
     * their text, identifiers take their first matching symbol value, and strings go through the
     * translator with the symbol table and studio player view. Results of earlier passes are
     * NUMBER tokens and are used as they are.
     */
    private boolean setOperand(SwingStringEx value,
                               SwingScriptTokenCouple operand,
                               SwingStudioPlayerView studioPlayerView)
    {
        if (operand.getTokenType() == SwingScriptKeywords.FIELD_BOOLEAN)
        {
            value.setString(operand.getTokenValue().equals("TRUE") ? "1" : "0");
        }
        else if (operand.getTokenType() == SwingScriptKeywords.FIELD_NUMBER)
        {
            value.setString(operand.getTokenValue());
        }
        else if (operand.getTokenType() == SwingScriptKeywords.FIELD_IDENT)
        {
            boolean bIsValid = false;
            for (SwingScriptTokenCouple couple : symbolTable)
            {
                if (couple.getTokenValue().equals(operand.getTokenValue()))
                {
                    bIsValid = true;
                    value.setString(couple.getTokenInterpretation());
                    break;
                }
            }
            // No matching symbol means the identifier is reported as undeclared.
            if (! bIsValid)
            {
                readError("Identifier \"" + operand.getTokenValue() + "\" undeclared");
                return false;
            }
        }
        else if (operand.getTokenType() == SwingScriptKeywords.FIELD_STRING)
        {
            value.setString(
                    appliData.getTranslator().getTranslatedString(operand.getTokenValue(),
                            symbolTable,
                            studioPlayerView));
        }
        else
        {
            // Tokens such as operators or punctuation in an operand position are rejected.
            readError("Wrong conditional operand type");
            return false;
        }
        return true;
    }

    /// <summary>
    /// IF A CASE OR A FUNCTION CALL RETURN VALUE HAS BEEN ASSIGN INSIDE THE CURRENT CODE BLOCK, IT IS ASSIGNED WITHIN THE SYMBOL TABLE
    /// BY THOSE PROCESSING PARTS...
    /// </summary>
    public void statementProcessing(Object sender,
                                    SwingShellSubView shellSubView,
                                    SwingStudioPlayerView studioPlayerView)
    {
        // AFFECTATION TYPE
        // AFFECTATION => EXPRESSION AND IF TYPE IS A VARIABLE
        // TYPE([IDENTIFIER]|STRING)[SPACE]"="[SPACE](([IDENTIFIER]|STRING)[SPACE]|FUNCTION)
        // LOCAL VARIABLES
        SwingScriptKeywordsWrapper wrapper = new SwingScriptKeywordsWrapper(SwingScriptKeywords.NONE);
        // The assignment target is the identifier token that analysis just read.
        String sPrimary = swingScriptLexicalAnalyser.getValue();
        boolean isIdent = false;
        for (SwingScriptTokenCouple couple : symbolTable)
        {
            if (couple.getTokenValue().equals(sPrimary))
            {
                isIdent = true;
            }
        }
        // A new name is added before the '=' is checked, using the two-argument constructor, so no
        // interpretation is passed. If the statement then fails, the name stays in the table.
        if (! isIdent)
        {
            //  IF THE SIMPLE AFFECTATION IS THE FIRST APPEARENCE OF THIS IDENT, ADD IT TO SYMBOL TABLE
            SwingScriptTokenCouple couple = new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_IDENT, sPrimary);
            symbolTable.add(couple);
        }
        // STORE SYMBOL TABLE
        tokenType = swingScriptLexicalAnalyser.getToken();
        // Only '=' makes this an assignment; any other token ends the statement with an error.
        if (tokenType != SwingScriptKeywords.OP_EQUAL)
        {
            if (swingScriptLexicalAnalyser.getToken() == SwingScriptKeywords.FIELD_STRING
                    || swingScriptLexicalAnalyser.getToken() == SwingScriptKeywords.FIELD_FUNCTION
                    || swingScriptLexicalAnalyser.getToken() == SwingScriptKeywords.FIELD_ALIASCALLSCRIPT)
            {
                readError("Script method not found: " + sPrimary);
            }
            else
            {
                readError("Missing equal sign after identifier : " + sPrimary);
            }
            return ;
            // EVALUATE THE VALUE ONLY IF THIS IS AN AFFECTATION
        }
        else
        {
            // The index after '=' is recorded before the right-hand side is read.
            indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
            tokenType = swingScriptLexicalAnalyser.getToken();
            if (tokenType == SwingScriptKeywords.FIELD_STRING)
            {
                // String and number values are stored as raw token text into every table entry
                // with the target's name. Translation happens only when the value is later used in
                // a call or as a string operand.
                for (SwingScriptTokenCouple couple : symbolTable)
                {
                    if (couple.getTokenValue().equals(sPrimary))
                    {
                        couple.setTokenInterpretation(swingScriptLexicalAnalyser.getValue());
                    }
                }
            }
            else if (tokenType == SwingScriptKeywords.FIELD_NUMBER)
            {
                for (SwingScriptTokenCouple couple : symbolTable)
                {
                    if (couple.getTokenValue().equals(sPrimary))
                    {
                        couple.setTokenInterpretation(swingScriptLexicalAnalyser.getValue());
                    }
                }
            }
            else if (tokenType == SwingScriptKeywords.COMMENTARY)
            {
                // TODO
                // SHOULD IGNORE THIS COMMENTARY BY READING UNTIL A LINE FEED BUT WE
                // SHOULD TAKE CARE OF COMMENTARY AT THE END OF THE INSTRUCTIONS
            }
            else if (tokenType == SwingScriptKeywords.FIELD_IDENT)
            {
                // Copying from another identifier takes its current value, not a link to it. After
                // a = 5 and b = a, b holds "5", and a later a = 6 leaves b unchanged.
                String identifierValue = null;
                isIdent = false;
                for (SwingScriptTokenCouple couple : symbolTable)
                {
                    if (couple.getTokenValue().equals(swingScriptLexicalAnalyser.getValue()))
                    {
                        isIdent = true;
                        identifierValue = couple.getTokenInterpretation();
                    }
                }
                // The source identifier must already be in the table; otherwise the statement is
                // reported as undeclared.
                if (isIdent)
                {
                    for (SwingScriptTokenCouple couple : symbolTable)
                    {
                        if (couple.getTokenValue().equals(sPrimary))
                        {
                            couple.setTokenInterpretation(identifierValue);
                        }
                    }
                }
                else
                {
                    readError("Identifier \"" + swingScriptLexicalAnalyser.getValue() + "\" undeclared");
                    return ;
                }
            }
            else if (tokenType == SwingScriptKeywords.FIELD_FUNCTION
					        || tokenType == SwingScriptKeywords.FIELD_AYSNCFUNCTION
					        || tokenType == SwingScriptKeywords.FIELD_ALIASCALLSCRIPT)
            {
                // Local vars
                String sFuncName = null;
                // Argument parsing for a call on the right-hand side uses its own loop instead of
                // getFunctionParameters, with its own comma check and argIndex counting.
                int argIndex = 0;

                argFunction.clear();
                // An alias call is turned into CALL_SCRIPT with the token's value as argument 0,
                // as in the other call paths.
                if (tokenType == SwingScriptKeywords.FIELD_ALIASCALLSCRIPT)
                {
                    argFunction.add(swingScriptLexicalAnalyser.getValue());
                    argIndex = 2;
                    sFuncName = "CALL_SCRIPT";
                }
                else
                {
                    sFuncName = swingScriptLexicalAnalyser.getValue();
                }
                // A call on the right-hand side must continue with '('.
                if ((tokenType = swingScriptLexicalAnalyser.getToken()) != SwingScriptKeywords.PUNC_PARENTHESIS_LEFT)
                {
                    readError("Missing parenthesis after function name");
                    return ;
                }
                // LOAD PARAM OF FUNCTION
                do
                {
                    tokenType = swingScriptLexicalAnalyser.getToken();
                    if (tokenType == SwingScriptKeywords.PUNC_COMMA)
                    {
                        // A comma is rejected when more values than argIndex + 1 were already
                        // gathered, otherwise it opens the next slot.
                        if (argFunction.size() > (argIndex + 1))
                        {
                            readError("Missing comma in function arguments");
                            return ;
                        }
                        else
                        {
                            ++argIndex;
                        }
                    }
                    else if (tokenType == SwingScriptKeywords.FIELD_STRING)
                    {
                        ++argIndex;
                        argFunction.add(swingScriptLexicalAnalyser.getValue());
                    }
                    else if (tokenType == SwingScriptKeywords.COMMENTARY)
                    {
                        continue;
                    }
                    else if (tokenType == SwingScriptKeywords.FIELD_IDENT)
                    {
                        // Identifier arguments take the first matching symbol's raw value;
                        // functionProcessing translates every argument before the call.
                        boolean bInArrayIdent = false;
                        for (SwingScriptTokenCouple couple : symbolTable)
                        {
                            if (couple.getTokenValue().equals(swingScriptLexicalAnalyser.getValue()))
                            {
                                bInArrayIdent = true;
                                argFunction.add(couple.getTokenInterpretation());
                                break;
                            }
                        }
                        if (!bInArrayIdent)
                        {
                            readError("Identifier \""
                                    + swingScriptLexicalAnalyser.getValue()
                                    + "\" undeclared");
                            return ;
                        }
                    }
                    else if (tokenType == SwingScriptKeywords.FIELD_NUMBER)
                    {
                        argFunction.add(swingScriptLexicalAnalyser.getValue());
                    }
                    else if (tokenType != SwingScriptKeywords.PUNC_PARENTHESIS_RIGHT)
                    {
                        readError("Error while parsing function arguments");
                        return ;
                    }
                } while (tokenType != SwingScriptKeywords.PUNC_PARENTHESIS_RIGHT);

                // The call sits inside the loop over the symbol table, so it runs once for each
                // entry named like the target, and each entry gets its own returned value.
                for (SwingScriptTokenCouple couple : symbolTable)
                {
                    if (couple.getTokenValue().equals(sPrimary))
                    {
                        couple.setTokenInterpretation(functionProcessing(
                                        sFuncName,
                                        wrapper,
                                        sender,
                                        shellSubView,
                                        studioPlayerView));
                    }
                }
            }
            else
            {
                readError("Wrong affectation type");
                return ;
            }
        }
        // Extract Regular Expression index for precedent parsed spaces and
        // carriage returns
        indexZoneTrue = swingScriptLexicalAnalyser.getIndex();
    }

    // / <summary>
    // / TO HANDLE FUNCTION RELATED STUFF
    // / </summary>
    private String functionProcessing(
            String sFunction,
            SwingScriptKeywordsWrapper wrapper,
            Object sender,
            SwingShellSubView shellSubView,
            SwingStudioPlayerView studioPlayerView)
    {
        // Set only for async instructions. When present, the call is routed to functionASYNC and
        // this object is attached to the parameter.
        SwingScriptAsyncFunctionParam asyncFunctionParam = null;

        StringBuilder logAdd = new StringBuilder();
        String sFunctionName = sFunction;

        // For async instructions the lexer supplies the parameter object, and its function name
        // replaces the one from the script for all later lookups and logs.
        if (SwingMobileApplication.scriptLexicalData.isAsyncInstruction(sFunctionName))
        {
            asyncFunctionParam = swingScriptLexicalAnalyser.getAsyncFunctionParam(sFunction);
            sFunctionName = asyncFunctionParam.getFunctionName();
        }
        // Only used to decide whether argument values are added to the debug log text.
        boolean isFunction = SwingMobileApplication.scriptLexicalData.isFunction(sFunctionName);

        // FIND ALL TRANSLATABLE PART OF PARAMETERS
        for (int i = 0; i < argFunction.size(); i++)
        {
            // Each argument is translated with the symbol table and written back into argFunction,
            // so the function receives translated values. The log keeps both the script text and
            // the translated text.
            String argFromScriptFile = argFunction.get(i);
            String sInterpretedArg = null;
            sInterpretedArg = appliData.getTranslator().getTranslatedString(argFromScriptFile,
                    symbolTable,
                    studioPlayerView);
            if (isFunction)
            {
                if (i > 0)
                {
                    logAdd.append("\r\n\r\n");
                }
                logAdd.append("** Args("
                        + String.valueOf(i)
                        + ") : "
                        + argFromScriptFile
                        + "\r\n\r\n");
                logAdd.append("=> Args(" + String.valueOf(i) + ") : " + sInterpretedArg);
            }
            argFunction.set(i, sInterpretedArg);
        }
        // CREATE A PARAMETERS
        SwingScriptFunctionParam param = new SwingScriptFunctionParam();
        // The parameter object carries every input to the function. The function writes its return
        // value, return type, token type, error message and script return value back into it, and
        // these are read after the invoke.
        param.setArgFunction(argFunction);
        param.setReturnType(wrapper.getRef());
        param.setReturnValue("");
        param.setErrorMessage("");
        // The current tokenType goes in, and whatever the function leaves there replaces tokenType
        // after the call.
        param.setTokenType(tokenType);
        param.setScriptReturnValue(scriptReturnValue.getText().toString());
        param.setSender(sender);
        param.setShellSubView(shellSubView);
        param.setSymbolTable(symbolTable);
        param.setIniFiles(iniFiles);
        param.setStudioPlayer(studioPlayerView);
        param.setSenderControlName(this.script.getSenderControlName());

        // CALL THE FUNCTION IN THE PROCESSOR FUNCTION CLASS
        Method method = null;
        try
        {
            if (asyncFunctionParam != null)
            {
                // Async calls all go to one method, functionASYNC, which reads the async parameter
                // set just below.
                method = SwingScriptFunctionProcessor.class.getMethod(
                        "functionASYNC",
                        new Class[] { SwingScriptFunctionParam.class });
                param.setAsyncFunctionParam(asyncFunctionParam);
            }
            else
            {
                // Dispatch is by name: a script function NAME maps to a public method
                // "functionNAME" on the processor that takes one SwingScriptFunctionParam.
                method = SwingScriptFunctionProcessor.class.getMethod(
                        "function" + sFunctionName,
                        new Class[] { SwingScriptFunctionParam.class });
            }
        }
        catch (SecurityException e)
        {
            // A lookup failure leaves method null, which leads to the "Could not find ...
            // implementation" error below.
            e.getMessage();
        }
        catch (NoSuchMethodException e)
        {
            e.getMessage();
        }
        if (method != null)
        {
            // Blocking functions have the user-interaction blocking view and the top activity
            // indicator hidden while they run, and shown again afterwards. Both UI changes run on
            // the UI thread while this thread waits.
            boolean isBlockingFunction = SwingMobileApplication.scriptLexicalData.isBlockingFunction(sFunctionName);

            /*
             * If the current statement is blocking the execution of all other
             * statements, the blocking view and the activity indicators are
             * hidden while it runs.
             */
            if (isBlockingFunction)
            {
                // The top popover's indicator is hidden when any popover is open; otherwise the
                // sub view's indicator is hidden.
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener()
                {
                    @Override
                    public void onRunOnUIThread()
                    {
                        appliData.getShell().
                                getShellMainView().
                                hideUserInteractionBlockingView();

                        /*
                         * Hide the activity indicator of the top popup if any,
                         * otherwise the one of the current sub view.
                         */
                        if (appliData.getShell().getPopoverManager().count() > 0)
                        {
                            appliData.getShell().
                                    getPopoverManager().
                                    lastPopover().
                                    hideActivityIndicator();
                        }
                        else
                        {
                            shellSubView.hideActivityIndicator();
                        }
                    }
                }).startOnUiAndWait();
            }
            // FIRE METHOD
            try
            {
                // Prints the script code, the function name as written and the translated
                // arguments to the console before the call.
                SwingUtility.printMethodAndArgsOnConsole(this.script.getCurrentExecutedScriptCode(), sFunction, argFunction);
                // An exception is logged and reported through the error message, unless the
                // function already set one before throwing.
                method.invoke(functionProcessor, new Object[] { param });

            }
            catch (Exception e)
            {
                // A message the function set before it threw is kept; only an empty or null one is
                // replaced by the generic text.
                if (param.getErrorMessage() == null || param.getErrorMessage().length() == 0)
                {
                    param.setErrorMessage("Error invoking function " + sFunctionName);
                }
                Log.e("SwingMobile", "[SwingScriptSynctaxAnalyzer]{functionProcessing}", e);
                debug.addDebug(TAG_MODULE,
						        TAG_CALLER,
						        "functionProcessing",
						        "Error invoking function",
						        SwingDebug.getExceptionShortMsg(e),
						        SwingDebugLogLevel.ERROR,
						        appliData.getActivity());
            }
            /*
             * If the current statement has stopped blocking the execution of
             * all other statements, we should again display the activity
             * indicator of all other intermediary popups.
             */
            if (isBlockingFunction)
            {
                // Restores the blocking view and the indicator that was hidden before the call,
                // whether or not the invoke threw.
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener()
                {
                    @Override
                    public void onRunOnUIThread()
                    {
                        appliData.getShell().
                                getShellMainView().
                                showUserInteractionBlockingView();
                        /*
                         * When a blocking view is displayed again, the previous
                         * focus on activity indicator should be given back once
                         * again.
                         */
                        if (appliData.getShell().getPopoverManager().count() > 0)
                        {
                            appliData.getShell().
                                    getPopoverManager().
                                    lastPopover().
                                    showActivityIndicator();
                        }
                        else
                        {
                            shellSubView.showActivityIndicator();
                        }
                    }
                }).startOnUiAndWait();
            }

            // GET THE RETURN TYPE, RETURN VALUE AND ERROR MESSAGE
            wrapper.setRef(param.getReturnType());
            // Copying the function's token type back lets a function end the run: ERR_ERROR or
            // ERR_END here makes analysis return after the current statement.
            tokenType = param.getTokenType();
            // A null script return value from the function leaves the previous result unchanged.
            if (param.getScriptReturnValue() != null)
            {
                // The field can be null only if analysis was given a null holder; a new holder is
                // then created for the result.
                if (scriptReturnValue == null)
                {
                    scriptReturnValue = new SwingStringEx();
                }
                scriptReturnValue.setString(param.getScriptReturnValue());
            }

            // A non-empty error message, whether set by the function or by the exception handler,
            // goes through readError, which usually ends the run.
            if (param.getErrorMessage().length() > 0)
            {
                readError(param.getErrorMessage());
            }
        }
        else
        {
            // A missing implementation clears the return type and is reported as an error.
            wrapper.setRef(SwingScriptKeywords.NONE);
            readError("Could not find " + sFunctionName + " implementation");
        }

        // Every call is logged with its arguments, when they were recorded, and its return value.
        debug.addDebug(TAG_MODULE,
				        TAG_CALLER,
				        "functionProcessing",
				        sFunctionName,
				        logAdd.toString()
        						    + "\r\n\r\nReturn value : " + param.getReturnValue(),
				        SwingDebugLogLevel.INFORMATION,
				        appliData.getActivity());

        // Returns the function's return value text. The caller uses it as an assignment value, as
        // a condition operand, or as a debug value.
        return param.getReturnValue();
    }

    /**
     * Records a script error. When SwingMobileApplication.shouldHandleScriptException accepts the
     * message, nothing changes here, and isAccepted and tokenType keep their values, so execution
     * goes on. Otherwise tokenType becomes ERR_ERROR, which makes analysis stop after the current
     * statement, and isAccepted becomes false.
     */
    private void readError(String message)
    {
        // The application decides whether this error is handled elsewhere and must be ignored here
        if (SwingMobileApplication.shouldHandleScriptException(message)){
            return ;
        }

        tokenType = SwingScriptKeywords.ERR_ERROR;
        isAccepted = false;
        // The message box is skipped while unit tests are active, but the error is still logged
        // below.
        if (! SwingMobileApplication.getDebug().isUnitTestActive())
        {
            SwingMessageBox.showInfoMessage(TAG_MODULE,
			            message,
			            appliData.getActivity());
        }
        debug.addDebug(TAG_MODULE,
				        TAG_CALLER,
				        "readError",
				        message,
				        "",
				        SwingDebugLogLevel.ERROR,
				        appliData.getActivity());
    }
}
