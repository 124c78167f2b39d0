package oblaVex.swingScript;

/**
 * Token kinds and states used while analysing scripts; NONE is a flag value, not a real token.
 */
public enum SwingScriptKeywords
	{
		END_OF_FILE,
		//Operators
		OP_EQUAL,
		OP_INF,
		OP_SUP,
		OP_INF_OR_EQUAL,
		OP_SUP_OR_EQUAL,
		OP_EQUAL_EQUAL,
		OP_AND,
		OP_OR,
		//Operators label
		COND_LABEL,
		//Parenthesis, comma ...
		PUNC_PARENTHESIS_LEFT,
		PUNC_PARENTHESIS_RIGHT,
		PUNC_COMMA,
		PUNC_COLON,
		//Fields
		FIELD_STRING,
		FIELD_NUMBER,
		FIELD_IDENT,
		FIELD_BOOLEAN,
        FIELD_DATATABLE,
		FIELD_FUNCTION,
        FIELD_CONDITIONAL,
        FIELD_AYSNCFUNCTION,
		FIELD_ALIASCALLSCRIPT,
		//Commentary
		COMMENTARY,
		//Errors
		ERR_ERROR,
		ERR_UNKNOWN,
		//End of the script
		ERR_END,
		//None, used as a flag
		NONE,
	}
