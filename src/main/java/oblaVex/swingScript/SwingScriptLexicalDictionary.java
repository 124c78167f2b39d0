/*
 * Records script words as functions, conditionals or booleans and answers type queries about them.
 * Each word keeps a single type: the first add for a word wins and later adds under another type
 * are ignored. So for any one word, at most one of isFunction, isConditional and isBoolean returns
 * true. Words never added return false for every query.
 */
package oblaVex.swingScript;

import java.util.HashMap;

public class SwingScriptLexicalDictionary
{
	private HashMap<String, SwingScriptLexicalDictionaryEntry> lexicalDictionary = new HashMap<String, SwingScriptLexicalDictionaryEntry>();
	
	public void addFunction(String functionName)
	{
		addEntryTypeIfNotExist(functionName, SwingScriptLexicalDictionaryEntryType.FUNCTION);
	}
	
	public void addConditional(String conditionalName)
	{
		addEntryTypeIfNotExist(conditionalName, SwingScriptLexicalDictionaryEntryType.CONDITIONAL);		
	}
	
	public void addBoolean(String booleanName)
	{
		addEntryTypeIfNotExist(booleanName, SwingScriptLexicalDictionaryEntryType.BOOLEAN);		
	}
	
	private void addEntryTypeIfNotExist(String entryValue, SwingScriptLexicalDictionaryEntryType newEntryType)
	{
		if(lexicalDictionary.containsKey(entryValue) == false)
		{
			SwingScriptLexicalDictionaryEntry newEntry = new SwingScriptLexicalDictionaryEntry();
			newEntry.setType(newEntryType);
			lexicalDictionary.put(entryValue, newEntry);
		}
	}
	
	public boolean isFunction(String fieldValue)
	{
		return isEntryTypeOf(fieldValue, SwingScriptLexicalDictionaryEntryType.FUNCTION);
	}
	
    /**
     * Unlike the other queries this does not consult the dictionary; it searches the application's
     * shared async prefix pattern anywhere in field.
     */
    public boolean isAsyncInstruction(String field)
    {
        return com.elratix.swingmobileengine.SwingMobileApplication.scriptLexicalData.patternAsyncPrefix.matcher(field).find();
    }

	public boolean isConditional(String fieldValue)
	{
		return isEntryTypeOf(fieldValue, SwingScriptLexicalDictionaryEntryType.CONDITIONAL);
	}
	
	public boolean isBoolean(String fieldValue)
	{
		return isEntryTypeOf(fieldValue, SwingScriptLexicalDictionaryEntryType.BOOLEAN);
	}

	private boolean isEntryTypeOf(String fieldValue, SwingScriptLexicalDictionaryEntryType entryType)
	{
		SwingScriptLexicalDictionaryEntry entryInfo = lexicalDictionary.get(fieldValue);
		
		if((entryInfo != null) && (entryInfo.getType() == entryType))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
