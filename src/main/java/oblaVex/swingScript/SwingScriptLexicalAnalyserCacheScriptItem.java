/*
 * One cached analysis: index is the position just after the token, token its kind and tokenValue
 * its text.
 */
package oblaVex.swingScript;

public class SwingScriptLexicalAnalyserCacheScriptItem
{
	public int index;
	public SwingScriptKeywords token;
	public String tokenValue;

	public SwingScriptLexicalAnalyserCacheScriptItem(int index, SwingScriptKeywords token, String tokenValue)
	{
		this.index = index;
		this.token = token;
		this.tokenValue = tokenValue;
	}
}
