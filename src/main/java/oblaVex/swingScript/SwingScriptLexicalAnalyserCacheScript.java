/*
 * Maps a token's start position in a script to its analysed result, so getToken can skip the
 * recognisers; Put replaces any entry already stored at that position.
 */
package oblaVex.swingScript;

import android.util.SparseArray;

public class SwingScriptLexicalAnalyserCacheScript
{
	private SparseArray<SwingScriptLexicalAnalyserCacheScriptItem> cache = new SparseArray<SwingScriptLexicalAnalyserCacheScriptItem>();

	public SwingScriptLexicalAnalyserCacheScriptItem Get(int index)
	{
        return cache.get(index);
	}

	public void Put(int index, int resultIndex, SwingScriptKeywords token, String tokenValue)
	{
        cache.put(index, new SwingScriptLexicalAnalyserCacheScriptItem(resultIndex, token,tokenValue));
	}
}
