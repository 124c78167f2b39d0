/*
 * Word categories the dictionary can record, one per word.
 */
package oblaVex.swingScript;

public enum SwingScriptLexicalDictionaryEntryType
{
	FUNCTION,
	CONDITIONAL,
	BOOLEAN
}
