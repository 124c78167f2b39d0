/*
 * Holds the category of one dictionary word; type is null until setType is called.
 */
package oblaVex.swingScript;

public class SwingScriptLexicalDictionaryEntry
{
	private SwingScriptLexicalDictionaryEntryType type;

	public SwingScriptLexicalDictionaryEntryType getType()
	{
		return type;
	}

	public void setType(SwingScriptLexicalDictionaryEntryType type)
	{
		this.type = type;
	}
}
