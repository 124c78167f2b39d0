/*
 * Turns a script held in a SwingStringEx into tokens, one per getToken call, and remembers each
 * result in a position cache shared by key. getToken skips whitespace and then tries the is*
 * recognisers in a fixed order. The first recogniser that matches sets the shared tokenValue,
 * moves the shared index past the token, and has its result stored under the token's start
 * position. setSource must come before getToken, since advance treats a null source as end of
 * input. Patterns and word lookups come from static lexical data on the application class.
 */
package oblaVex.swingScript;

import java.util.regex.Matcher;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingUtils.SwingConvert;

public class SwingScriptLexicalAnalyser
{
	/**
	 * Position of the next character to read; -1 marks end of input and stays until setSource,
	 * resetLocation or setIndex changes it.
	 */
	private int index;
	private SwingStringEx source;
	private String tokenValue;
	/**
	 * Shared with every analyser built with the same key, and entries are keyed only by position,
	 * so cached tokens are valid only while that key always names the same source text.
	 */
	private SwingScriptLexicalAnalyserCacheScript cache;

	public SwingScriptLexicalAnalyser(String cacheKey)
	{
		// Get creates an empty cache the first time a key is used, so cache is never null
		// afterwards.
		cache = com.elratix.swingmobileengine.SwingMobileApplication.scriptLexicalAnalyserCache.Get(cacheKey);
	}

	
	public void setSource(SwingStringEx source)
	{
		this.source = source;
		// Restarts at position 0; entries already cached for the key are kept.
		resetLocation();
	}

	/**
	 * Once index is -1, every call returns END_OF_FILE. On a cache miss a matched token is cached.
	 * ERR_UNKNOWN is not cached and does not move index, so the next call returns the same error
	 * at the same character.
	 */
	public SwingScriptKeywords getToken()
	{
		SwingScriptKeywords token = SwingScriptKeywords.ERR_UNKNOWN;
		
		if(index == -1)
		{
			token = SwingScriptKeywords.END_OF_FILE;
		}
		else if (advance() == false)
		{
			index = -1;
			token = SwingScriptKeywords.END_OF_FILE;
		}
		else
		{
			SwingScriptKeywordsWrapper tokenWrapper = new SwingScriptKeywordsWrapper();
			tokenValue = null;

			// stripWhiteSpace needs index inside the text, which the advance check above ensures;
			// skipping may reach the end, hence the second check.
			stripWhiteSpace();
			
			// if it's not the end of the file we can do some extraction work
			if (advance() == false)
			{
				index = -1;
				token = SwingScriptKeywords.END_OF_FILE;
			}
			else
			{
				// The key is the start after whitespace, so the same token reached with different
				// leading whitespace still hits the cache.
				int cacheIdx = index;
				SwingScriptLexicalAnalyserCacheScriptItem cacheItem = cache.Get(cacheIdx);
				
				if(cacheItem == null)
				{
					// Input that several recognisers would accept goes to the first one tested
					// here, so reordering these branches changes how scripts are tokenised.
					if (isOperator(tokenWrapper))
					{
						token = tokenWrapper.getRef();
					}
					else if(isPunct(tokenWrapper))
					{
						token = tokenWrapper.getRef();
					}
					else if (isNumber())
					{
						token = SwingScriptKeywords.FIELD_NUMBER;
					}
					else if (isString())
					{
						token = SwingScriptKeywords.FIELD_STRING;
					}
					else if (isComm())
					{
						token = SwingScriptKeywords.COMMENTARY;
					}
					else if (isLabel())
					{
						token = SwingScriptKeywords.COND_LABEL;
					}
					else if (isAsyncFunction())
					{
						token = SwingScriptKeywords.FIELD_AYSNCFUNCTION;
					}
					else if (isAliasCallScript())
					{
						token = SwingScriptKeywords.FIELD_ALIASCALLSCRIPT;
					}
					else if (isIdentOrKeyword(tokenWrapper))
					{
						token = tokenWrapper.getRef();
					}
					
					if(token != SwingScriptKeywords.ERR_UNKNOWN)
					{
						cache.Put(cacheIdx, index, token, tokenValue);
					}
					else
					{
						// index is not advanced; tokenValue holds the offending character
						// converted by SwingConvert.integerToString.
						tokenValue = SwingConvert.integerToString(source.charAtIndex(index));					
					}			
				}
				else
				{
					// token already analysed at this position: reuse it
					index = cacheItem.index;
					token = cacheItem.token;
					tokenValue = cacheItem.tokenValue;
				}
			}
		}
		
		return token;
	}
	
	/**
	 * Both patterns are searched across the whole string. The delay match loses its first and last
	 * character and is parsed as seconds, and the function name is everything after the prefix
	 * match. Returns null if either pattern is absent.
	 */
	SwingScriptAsyncFunctionParam getAsyncFunctionParam(String asyncFunction) 
	{
        Matcher mTime = com.elratix.swingmobileengine.SwingMobileApplication.scriptLexicalData.patternAsyncDelay.matcher(asyncFunction);
        Matcher mPrefix = com.elratix.swingmobileengine.SwingMobileApplication.scriptLexicalData.patternAsyncPrefix.matcher(asyncFunction);

        if (mTime.find() && mPrefix.find()) 
        {
            double sec = SwingConvert.stringToDouble(mTime.group(0).substring(1, mTime.group(0).length() - 1));
            String function = asyncFunction.substring(mPrefix.end());
            return new SwingScriptAsyncFunctionParam(sec, function);
        }

        return null;
    }

	/**
	 * True only when a source is set, index is not -1 and index is inside the text; getToken uses
	 * it both before and after skipping whitespace.
	 */
	public boolean advance()
	{
		return ((source != null) && (index != -1) && (index < source.length()));
	}

	/**
	 * Precondition: index < source.length(). Stops at the first non-whitespace character, or
	 * leaves index equal to the length when the rest is blank.
	 */
	public void stripWhiteSpace()
	{
		char ch = source.charAtIndex(index);

		while ((ch == ' ') || (ch == '\t') || (ch == '\r') || (ch == '\n'))
		{
			index++;

			if (index < source.length())
			{
				ch = source.charAtIndex(index);
			}
			else
			{
				break;
			}
		}
	}

	public void resetLocation()
	{
		index = 0;
		tokenValue = null;
	}

	/**
	 * A two-character form wins over the one-character form whenever the next character is in
	 * range. Example: at "<=1" from index 5, the result is OP_INF_OR_EQUAL and index ends at 7; at
	 * "<1" it is OP_INF and index ends at 6. A lone '&' or '|' gives the same token as its doubled
	 * form.
	 */
	public boolean isOperator(SwingScriptKeywordsWrapper validKeywordWrapper)
	{
		char ch = source.charAtIndex(index);
		int next = index + 1;
		
		validKeywordWrapper.setRef(SwingScriptKeywords.ERR_ERROR);
		// Value used by the single-character forms; the two-character branches overwrite it.
		tokenValue = source.substring(index, 1);

		if(ch == '<')
		{
			if ((next < source.length()) && (source.charAtIndex(next) == '='))
			{
				validKeywordWrapper.setRef(SwingScriptKeywords.OP_INF_OR_EQUAL);
				tokenValue =  "<=";
				// Steps over the second character; the shared increment below steps over the
				// first.
				index += 1;
			}
			else
			{
				validKeywordWrapper.setRef(SwingScriptKeywords.OP_INF);
			}
		}
		else if(ch == '>')
		{
			if ((next < source.length()) && (source.charAtIndex(next) == '='))
			{
				validKeywordWrapper.setRef(SwingScriptKeywords.OP_SUP_OR_EQUAL);
				tokenValue =  ">=";
				index += 1;
			}
			else
			{
				validKeywordWrapper.setRef(SwingScriptKeywords.OP_SUP);
			}
		}
		else if(ch == '=')
		{
			if ((next < source.length()) && (source.charAtIndex(next) == '='))
			{
				validKeywordWrapper.setRef(SwingScriptKeywords.OP_EQUAL_EQUAL);
				tokenValue =  "==";
				index += 1;
			}
			else
			{
				validKeywordWrapper.setRef(SwingScriptKeywords.OP_EQUAL);
			}
		}
		else if (ch == '&')
		{
			if ((next < source.length()) && (source.charAtIndex(next) == '&'))
			{
				validKeywordWrapper.setRef(SwingScriptKeywords.OP_AND);
				tokenValue =  "&&";
				index += 1;
			}
			else
			{
				validKeywordWrapper.setRef(SwingScriptKeywords.OP_AND);
			}
		}
		else if (ch == '|')
		{
			if ((next < source.length()) && (source.charAtIndex(next) == '|'))
			{
				validKeywordWrapper.setRef(SwingScriptKeywords.OP_OR);
				tokenValue =  "||";
				index += 1;
			}
			else
			{
				validKeywordWrapper.setRef(SwingScriptKeywords.OP_OR);
			}
		}
		else
		{
			return false;
		}

		if (validKeywordWrapper.getRef() == SwingScriptKeywords.ERR_ERROR)
		{
			return false;
		} 
		else 
		{
			index += 1;
			return true;
		}
	}

	/**
	 * Recognises ( ) , and : only; on a match the value is the character passed through
	 * SwingConvert.integerToString and index moves by one.
	 */
	public boolean isPunct(SwingScriptKeywordsWrapper validKeywordWrapper)
	{
		char ch = source.charAtIndex(index);

		validKeywordWrapper.setRef(SwingScriptKeywords.ERR_ERROR);

		switch (ch)
		{
			case '(':
				validKeywordWrapper.setRef(SwingScriptKeywords.PUNC_PARENTHESIS_LEFT);
				break;

			case ')':
				validKeywordWrapper.setRef(SwingScriptKeywords.PUNC_PARENTHESIS_RIGHT);
				break;

			case ',':
				validKeywordWrapper.setRef(SwingScriptKeywords.PUNC_COMMA);
				break;

			case ':':
				validKeywordWrapper.setRef(SwingScriptKeywords.PUNC_COLON);
				break;

			default:
				return false;
		}

		tokenValue = SwingConvert.integerToString(ch);
		index += 1;

		return true;
	}


	/**
	 * If Integer.valueOf rejects the matched text, for example a value above 2147483647, this
	 * returns false with index unchanged and getToken goes on to the string test. On success the
	 * value is the parsed int rendered again as a string.
	 */
	public boolean isNumber()
	{
		int number = 0;
		// The pattern runs on the text from index onward, so the match offsets are relative and
		// get added to index.
		Matcher matchedNumber = com.elratix.swingmobileengine.SwingMobileApplication.scriptLexicalData.patternNumber.matcher(source.substring(index));

		if (matchedNumber.find() == false)
		{
			return false;
		}
		else
		{
			String value = matchedNumber.group(0);

			try
			{
				number = Integer.valueOf(value);
			}
			catch (NumberFormatException ke)
			{
				return false;
			}

			tokenValue = SwingConvert.integerToString(number);
			index += matchedNumber.end();

			return true;
		}
	}

	/**
	 * The value is capture group 2, not the whole match, while index moves past the whole match.
	 */
	public boolean isString()
	{
		Matcher matchedString = com.elratix.swingmobileengine.SwingMobileApplication.scriptLexicalData.patternDoublequotedString.matcher(source.substring(index));

		if (matchedString.find() == false)
		{
			return false;
		}
		else
		{
            this.tokenValue = matchedString.group(2);
            this.index += matchedString.end();
			return true;
		}
	}
	
    public boolean isComm() 
    {
		int commType = 0;
        Matcher matchedComment = com.elratix.swingmobileengine.SwingMobileApplication.scriptLexicalData.patternCommDoubleSlash.matcher(source.substring(index));

        if (matchedComment.find() == false) 
        {
            matchedComment = com.elratix.swingmobileengine.SwingMobileApplication.scriptLexicalData.patternCommSlashStar.matcher(source.substring(index));
            commType = 1;
            
            if (matchedComment.find() == false) 
            {
                return false;
            }
        }
        String comment = matchedComment.group(0);
		
        if (commType == 0) 
        {
			tokenValue = comment.substring(2);
		} 
		else 
		{
			tokenValue = comment.substring(2, comment.length() - 2);
		}
		index += matchedComment.end();

		return true;
	}
    
    /**
     * The value is the match without its first character.
     */
    public boolean isLabel()
    {
        Matcher mLabel = com.elratix.swingmobileengine.SwingMobileApplication.scriptLexicalData.patternLabel.matcher(source.substring(index));

        if (mLabel.find() == true) 
        {
            String label = mLabel.group(0);
			tokenValue = label.substring(1);
			index += mLabel.end();

            return true;
        }

        return false;
    }

    /**
     * Succeeds only when the prefix is followed by an identifier that the lexical data lists as a
     * function; otherwise index is left alone. The value keeps the prefix, which is the form
     * getAsyncFunctionParam parses.
     */
    public boolean isAsyncFunction() 
    {
        Matcher mPrefix = com.elratix.swingmobileengine.SwingMobileApplication.scriptLexicalData.patternAsyncPrefix.matcher(source.substring(index));

        if (mPrefix.find() == false) 
        {
            return false;
        }
        
        // The identifier search starts after the prefix, so its end offset is relative to index +
        // mPrefix.end().
        Matcher mFunction = com.elratix.swingmobileengine.SwingMobileApplication.scriptLexicalData.patternIdent.matcher(source.substring(index + mPrefix.end()));

        if (mFunction.find() == false) 
        {
            return false;
        }

        String potentialFunction = source.substring(index + mPrefix.end(), mFunction.end());

        if (com.elratix.swingmobileengine.SwingMobileApplication.scriptLexicalData.isFunction(potentialFunction) == false) 
        {
            return false;
        }
        
		tokenValue = source.substring(index, mPrefix.end() + mFunction.end());
        // Moves by the prefix length plus the identifier end, both measured from the old index.
        index += mPrefix.end() + mFunction.end();
        return true;
    }

	/**
	 * The value drops the match's first character; no lookup is made to check the name.
	 */
	public boolean isAliasCallScript() 
	{
        Matcher matchedAlias = com.elratix.swingmobileengine.SwingMobileApplication.scriptLexicalData.patternAliasCallScript.matcher(source.substring(index));

        if (matchedAlias.find() == false) 
        {
            return false;
        }

        String potentialAlias = matchedAlias.group(0);
		index += matchedAlias.end();
		tokenValue = potentialAlias.substring(1);

		return true;
	}

	/**
	 * Classifies a matched word by lookup in the order function, conditional, boolean, falling
	 * back to FIELD_IDENT, so any word the pattern matches yields a token. index is advanced
	 * before classification.
	 */
	public boolean isIdentOrKeyword(SwingScriptKeywordsWrapper validKeywordWrapper)
	{
		Matcher matchedIdent = com.elratix.swingmobileengine.SwingMobileApplication.scriptLexicalData.patternIdent.matcher(source.substring(index));

		if (matchedIdent.find() == false)
		{
			validKeywordWrapper.setRef(SwingScriptKeywords.ERR_ERROR);
			return false;
		}
		else
		{
			String potentialField = matchedIdent.group(0);
			index += matchedIdent.end();

			if (com.elratix.swingmobileengine.SwingMobileApplication.scriptLexicalData.isFunction(potentialField))
			{
				validKeywordWrapper.setRef(SwingScriptKeywords.FIELD_FUNCTION);
			} 
			else if (com.elratix.swingmobileengine.SwingMobileApplication.scriptLexicalData.isConditional(potentialField))
			{
				validKeywordWrapper.setRef(SwingScriptKeywords.FIELD_CONDITIONAL);
			} 
			else if (com.elratix.swingmobileengine.SwingMobileApplication.scriptLexicalData.isBoolean(potentialField))
			{
				validKeywordWrapper.setRef(SwingScriptKeywords.FIELD_BOOLEAN);
			}			
			else
			{
				validKeywordWrapper.setRef(SwingScriptKeywords.FIELD_IDENT);
			}

			tokenValue = potentialField;
			return true;
		}
    }

    /**
     * Text of the token from the latest getToken; resetLocation sets it to null.
     */
    public String getValue()
    {
        return tokenValue;
    }

    public int getIndex()
    {
        return index;
    }
    
    /**
     * Together with getIndex, lets a caller save a position and rewind to it; setting -1 makes
     * getToken report end of input.
     */
    public void setIndex(int val)
    {
        index = val;
    }
}
