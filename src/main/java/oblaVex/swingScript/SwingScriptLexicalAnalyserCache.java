/*
 * Hands out one position cache per script key and creates it on first request, so Get never
 * returns null and callers using the same key share one instance.
 */
package oblaVex.swingScript;

import java.util.HashMap;

public class SwingScriptLexicalAnalyserCache
{
	private HashMap<String, SwingScriptLexicalAnalyserCacheScript> cache = new HashMap<String, SwingScriptLexicalAnalyserCacheScript>();

	public SwingScriptLexicalAnalyserCacheScript Get(String key)
	{
		SwingScriptLexicalAnalyserCacheScript elt = cache.get(key);
       
        if(elt == null)
        {
            elt = new SwingScriptLexicalAnalyserCacheScript();
            cache.put(key, elt);
        }
        
		return elt;
	}
}
