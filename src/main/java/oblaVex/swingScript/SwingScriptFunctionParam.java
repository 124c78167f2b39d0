/*
 * Bundles the arguments, results, error state and surrounding context of a script function call,
 * so that they can be handed around as one object. The getters and setters store and return the
 * same collection instances, so a change made through a returned list or map is seen by every
 * holder of this object.
 */
package oblaVex.swingScript;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;
import java.util.HashMap;

import oblaVex.swingIniFile.SwingIniFile;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;

public class SwingScriptFunctionParam
{
	private ArrayList<String> argFunction;
	private SwingScriptKeywords returnType;
	private String returnValue;
	private String errorMessage;
	private String scriptReturnValue;
	private SwingScriptKeywords tokenType;
	private Object sender;
	private String senderControlName;
	private SwingShellSubView shellSubView;
    private SwingStudioPlayerView studioPlayer;
    private ArrayList<SwingScriptTokenCouple> symbolTable;
	private HashMap<String, SwingIniFile> iniFiles;
	private SwingScriptAsyncFunctionParam asyncFunctionParam;

	public SwingScriptFunctionParam()
	{
	}

	/**
	 * The argument list, symbol table and ini-file map are copied into new containers whose
	 * elements are still shared, so adding or removing entries in the copy leaves the original
	 * alone. The source must have all three set, because a null one makes the collection
	 * constructor throw. returnValue, senderControlName and asyncFunctionParam are not copied and
	 * start as null.
	 */
	public SwingScriptFunctionParam( SwingScriptFunctionParam other )
	{
		this.argFunction = new ArrayList<String>(other.argFunction);
		this.errorMessage = other.errorMessage;
		this.iniFiles = new HashMap<String, SwingIniFile>(other.iniFiles);
		this.returnType = other.returnType;
		this.scriptReturnValue = other.scriptReturnValue;
		this.sender = other.sender;
		this.shellSubView = other.shellSubView;
        this.studioPlayer = other.studioPlayer;
		this.symbolTable = new ArrayList<SwingScriptTokenCouple>(other.symbolTable);
		this.tokenType = other.tokenType;
	}

	/**
	 * Returns the stored list itself, so a caller that modifies it changes this object's
	 * arguments.
	 */
	public ArrayList<String> getArgFunction()
	{
		return this.argFunction;
	}
	public void setArgFunction(ArrayList<String> argFunction)
	{
		this.argFunction = argFunction;
	}
	public SwingScriptKeywords getReturnType()
	{
		return this.returnType;
	}
	public void setReturnType(SwingScriptKeywords returnType)
	{
		this.returnType = returnType;
	}
	public String getReturnValue()
	{
		return this.returnValue;
	}
	public void setReturnValue(String returnValue)
	{
		this.returnValue = returnValue;
	}
	public String getErrorMessage()
	{
		return this.errorMessage;
	}
	/**
	 * A non-empty message is also recorded as the engine's last error, while an empty one only
	 * clears this object's message; a null message throws when its length is read.
	 */
	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
		//Set last message in engine
		if (errorMessage.length() > 0)
		    SwingMobileApplication.getDebug().setLastError(errorMessage);
	}
	public String getScriptReturnValue()
	{
		return this.scriptReturnValue;
	}
	public void setScriptReturnValue(String scriptReturnValue)
	{
		this.scriptReturnValue = scriptReturnValue;
	}
	public SwingScriptKeywords getTokenType()
	{
		return this.tokenType;
	}
	public void setTokenType(SwingScriptKeywords tokenType)
	{
		this.tokenType = tokenType;
	}
	public Object getSender()
	{
		return this.sender;
	}
	public void setSender(Object sender)
	{
		this.sender = sender;
	}
	public String getSenderControlName()
	{
		return this.senderControlName;
	}
	public void setSenderControlName(String senderControlName)
	{
		this.senderControlName = senderControlName;
	}
	public SwingShellSubView getShellSubView()
	{
		return this.shellSubView;
	}
	public void setShellSubView(SwingShellSubView shellSubView)
	{
		this.shellSubView = shellSubView;
	}
    public SwingStudioPlayerView getStudioPlayer()
    {
        return this.studioPlayer;
    }
    public void setStudioPlayer(SwingStudioPlayerView studioPlayer)
    {
        this.studioPlayer = studioPlayer;
    }
	/**
	 * Hands out the live list, as getArgFunction does, so additions by a function are visible to
	 * the caller.
	 */
	public ArrayList<SwingScriptTokenCouple> getSymbolTable()
	{
		return this.symbolTable;
	}
	public void setSymbolTable(ArrayList<SwingScriptTokenCouple> symbolTable)
	{
		this.symbolTable = symbolTable;
	}
	public HashMap<String, SwingIniFile> getIniFiles()
	{
		return this.iniFiles;
	}
	public void setIniFiles(HashMap<String, SwingIniFile> iniFiles)
	{
		this.iniFiles = iniFiles;
	}
	public SwingScriptAsyncFunctionParam getAsyncFunctionParam()
	{
		return this.asyncFunctionParam;
	}
	public void setAsyncFunctionParam(SwingScriptAsyncFunctionParam asyncFunctionParam)
	{
		this.asyncFunctionParam = asyncFunctionParam;
	}
}
