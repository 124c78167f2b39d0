/*
 * Carries a token kind, its text and an optional interpretation string, and all three can be
 * changed after construction.
 */
package oblaVex.swingScript;

import oblaVex.swingDataType.SwingStringEx;

public class SwingScriptTokenCouple 
{

    private SwingScriptKeywords tokenType;
    private String tokenValue;
    private String tokenInterpretation;


    public SwingScriptTokenCouple(SwingScriptKeywords tokenType, String tokenValue) 
    {
        this.tokenType = tokenType;
        this.tokenValue = tokenValue;
    }


    public SwingScriptTokenCouple(SwingScriptKeywords tokenType, String tokenValue, String tokenInterpretation) 
    {
        this.tokenType = tokenType;
        this.tokenValue = tokenValue;
        this.tokenInterpretation = tokenInterpretation;
    }

    public SwingScriptKeywords getTokenType() 
    {
        return tokenType;
    }


    public void setTokenType(SwingScriptKeywords tokenType) 
    {
        this.tokenType = tokenType;
    }


    /**
     * Returns an empty string in place of null so callers can compare or concatenate without a
     * null check; getTokenInterpretation does the same.
     */
    public String getTokenValue() 
    {
        return tokenValue == null ? "" : tokenValue;
    }

    public void setTokenValue(String tokenValue)
    {
        this.tokenValue = tokenValue;
    }

    public String getTokenInterpretation() 
    {
        return tokenInterpretation == null ? "" : tokenInterpretation;
    }

	
	public void setTokenInterpretation(String tokenInterpretation)
	{
		this.tokenInterpretation = tokenInterpretation;
	}

	
    /**
     * Reads the raw fields rather than the getters, so a missing value prints as "null"; each
     * field goes on its own CRLF-terminated line after a header line.
     */
    public String getDescription() 
    {
        SwingStringEx descriptionBuilder = new SwingStringEx(">> SwingScriptTokenCouple :\r\n");
        descriptionBuilder.innerAppend("  tokenType = " + tokenType + "\r\n");
        descriptionBuilder.innerAppend("  tokenValue = " + tokenValue + "\r\n");
        descriptionBuilder.innerAppend("  tokenInterpretation = " + tokenInterpretation + "\r\n");

        return descriptionBuilder.getText().toString();
    }

    /**
     * Any exception from getDescription is printed and the default Object.toString result is
     * returned instead.
     */
    @Override
    public String toString() 
    {
        try 
		{
            return getDescription();
        }
		catch (Exception e)
		{
            e.printStackTrace();
            return super.toString();
        }
    }
}
