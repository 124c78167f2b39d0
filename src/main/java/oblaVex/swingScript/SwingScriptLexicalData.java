/*
 * Holds the lexical tables for SwingScript text: compiled regular expressions for numbers,
 * double-quoted strings, identifiers, both comment styles, labels, INCLUDE directives, async delay
 * prefixes and @-alias calls, plus a dictionary of reserved words and a set of blocking function
 * names. The constructor fills all three tables, and callers then read the public Pattern fields
 * directly or use the is* query methods. isFunction, isAsyncInstruction, isConditional and
 * isBoolean all forward to the same SwingScriptLexicalDictionary instance that initKeywords
 * builds. isBlockingFunction looks only at its own map and never at that dictionary.
 */
package oblaVex.swingScript;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Every table is an instance field and nothing is static, so each new instance compiles its own
 * patterns and builds its own dictionary and map. All fields are public and can be reassigned from
 * outside. The query methods read whatever object a field holds at call time.
 */
public class SwingScriptLexicalData
{
	/**
	 * Runs the three init methods in a fixed order. Each one only writes its own fields, so none
	 * depends on another's output. All three must run before the query methods are used, because
	 * isBlockingFunction and the dictionary-backed checks dereference fields that stay null until
	 * their init method has assigned them.
	 */
	public SwingScriptLexicalData()
	{
		initRegex();
		initKeywords();
		initBlockingFunctions();
	}
	
	/**
	 * Null until initKeywords assigns a fresh dictionary. isFunction, isAsyncInstruction,
	 * isConditional and isBoolean all dereference it without a null check.
	 */
	public SwingScriptLexicalDictionary lexicalDictionary;
	
	/**
	 * Compiles every pattern field. Calling it again replaces each field with a newly compiled
	 * Pattern. The statement order matters only for patternAsyncPrefix, which is built from
	 * patternAsyncDelay.
	 */
	public void initRegex()
	{
		// Anchored to the start of the text being matched. It accepts digits, optionally preceded
		// by a single minus sign. "-42+1" yields "-42", and "3.5" yields only "3" because there is
		// no fractional part. "+5" does not match, leading zeros are kept ("007"), and the pattern
		// puts no limit on how many digits it takes.
		patternNumber              = Pattern.compile( "^(([0-9]+)|([-][0-9]+))" );
		// Group 1 is the opening quote, group 2 is the raw content and group 3 is the closing
		// quote. The content is any run of non-quote characters, newlines included, so an empty
		// literal gives an empty group 2. A backslash escapes nothing: for the characters quote,
		// a, backslash, quote, b, quote, the match ends at the second quote and group 2 is a
		// followed by a backslash.
		patternDoublequotedString  = Pattern.compile( "(^\")([^\"]*)(\")" );
		// The first character must be an ASCII letter or an underscore, and the rest may be ASCII
		// letters, digits or underscores. "_x1" matches, "1x" does not, and an accented letter
		// stops the match.
		patternIdent               = Pattern.compile( "^[_A-Za-z][_A-Za-z0-9]*" );

		// Takes the two slashes and everything up to, but not including, the next line feed. A
		// carriage return is not excluded, so on CRLF text "// a\r\nb" matches "// a\r".
		patternCommDoubleSlash     = Pattern.compile( "^//([^\n])*" );
		patternCommSlashStar       = Pattern.compile( "^/\\*(([^*])|(\\*+[^*/]))*\\*+/" );
		// Requires only the hash sign, so "#" alone matches. After it any number of ASCII letters,
		// digits or underscores are allowed, so "#12" is accepted and "#a-b" yields "#a".
		patternLabel               = Pattern.compile( "^[#][_A-Za-z0-9]*" );
		
		// Not anchored, so a find can locate it anywhere in a script. The lookbehind rejects an
		// INCLUDE that directly follows "//" or "// ". With two spaces after the slashes the
		// lookbehind no longer applies and the text matches. The lazy quoted part stops at the
		// first quote followed by an optional single space and a closing parenthesis. Dot excludes
		// line breaks, so the directive must stay on one line, and at most one space is allowed on
		// each side of the quoted name.
		patternIncludedScript      = Pattern.compile( "(?<!//[ ]?)INCLUDE\\([ ]?\".*?\"[ ]?\\)" );
		
		// A bracketed whole or decimal number such as "[500]" or "[1.5]". "[.5]", "[10.]", "[-1]"
		// and "[ 5]" do not match. It is unanchored, and its source text is reused by
		// patternAsyncPrefix.
		patternAsyncDelay          = Pattern.compile( "\\[[0-9]+(?:\\.[0-9]+)?\\]" );
		// Pattern.toString returns the source regex, so the delay pattern is spliced into this one
		// and the whole prefix reads as ASYNC, a bracketed delay, then a colon. For example,
		// "ASYNC[1.5]:CALL" matches "ASYNC[1.5]:", while "ASYNC [5]:" does not. If this line ran
		// before patternAsyncDelay was compiled, the concatenation would embed the word null
		// instead.
		patternAsyncPrefix         = Pattern.compile( "^ASYNC" + patternAsyncDelay + ":" );
		// An at sign followed directly by an identifier with the same character rules as
		// patternIdent. "@main2" matches, "@2x" does not, and "@" alone does not.
		patternAliasCallScript     = Pattern.compile( "^@[_A-Za-z][_A-Za-z0-9]*" );
	}
	
	/**
	 * These fields stay null until initRegex runs. Callers use them directly, so a reassigned
	 * field changes the matching for every user of this instance.
	 */
	public Pattern patternNumber          ;
	public Pattern patternDoublequotedString  ;
	public Pattern patternIdent           ;
	public Pattern patternCommDoubleSlash ;
	public Pattern patternCommSlashStar   ;
	public Pattern patternLabel           ;
	public Pattern patternIncludedScript  ;
	public Pattern patternAsyncDelay      ;
	public Pattern patternAsyncPrefix     ;
	public Pattern patternAliasCallScript ;
	
	/**
	 * Replaces lexicalDictionary with a new, empty dictionary and then registers every reserved
	 * word. Most of them go through addFunction, one block through addConditional and two words
	 * through addBoolean. The grouping into categories comes from which add method is called, not
	 * from where a word sits in the list. Calling this again discards everything registered
	 * before, including any words added from outside.
	 */
	public void initKeywords()
	{
		// A new instance is created before any add call, so every registration below lands in this
		// dictionary and none carry over from an earlier one.
		lexicalDictionary = new SwingScriptLexicalDictionary();
		
		// Every name in this method is an upper-case string literal registered exactly as written.
		// Whether a lookup ignores case is decided inside the dictionary, not here.
		lexicalDictionary.addFunction( "ENVIRONMENT_NEW"        );
		lexicalDictionary.addFunction( "ENVIRONMENT_EXISTS"     );
		lexicalDictionary.addFunction( "ENVIRONMENT_DEL"        );

		// Names that share a prefix are registered one by one. The dictionary is given no prefix
		// rule, so a name missing from this list is not known just because its neighbours are.
		lexicalDictionary.addFunction( "VARSET_SHELL"          );
		lexicalDictionary.addFunction( "VARGET_SHELL"          );
		lexicalDictionary.addFunction( "VARDEL_SHELL"          );
		lexicalDictionary.addFunction( "VARUPDATE_DB_BYCODE"   );
		lexicalDictionary.addFunction( "VARGET_DBFIELD_BYCODE" );
		lexicalDictionary.addFunction( "VARGET_DBSQL"          );
		lexicalDictionary.addFunction( "VARADD_DB"             );
		lexicalDictionary.addFunction( "VARGET_DBVAR"          );
		lexicalDictionary.addFunction( "VARTEST_SHELL"         );
		lexicalDictionary.addFunction( "VARRESTORE_FILE"       );
		lexicalDictionary.addFunction( "VARFLUSH_FILE"         );
		// VARDELGROUPE_SHELL and VARDELGROUP_SHELL are separate strings, and both are registered,
		// so either spelling is recognised. Removing one leaves only the other.
		lexicalDictionary.addFunction( "VARDELGROUPE_SHELL"    );
		lexicalDictionary.addFunction( "VARDELGROUP_SHELL"     );
		lexicalDictionary.addFunction( "VARINITIALIZE_SHELL"   );
		lexicalDictionary.addFunction( "VARUPDATE_DB_BYID"     );
		lexicalDictionary.addFunction( "VARDEL_DB_BYCODE"      );
		lexicalDictionary.addFunction( "VARDEL_DB_BYID"        );
		lexicalDictionary.addFunction( "VARGET_REMOTESQL"      );		
		lexicalDictionary.addFunction( "VARGET_DBFIELD_BYID"   );
		lexicalDictionary.addFunction( "VARTEST"               );
		lexicalDictionary.addFunction( "VARSCRIPT_EXISTS"      );
		lexicalDictionary.addFunction( "VARUPDATE_DB_BYFILTER" );
		lexicalDictionary.addFunction( "VARDEL_DB_BYFILTER"    );		
		lexicalDictionary.addFunction( "VARADD_DB_FROMSQL"     );
		lexicalDictionary.addFunction( "VARSET_SHELL_BYSQL"     );
		lexicalDictionary.addFunction( "VARDUPLICATE_DB"       );
		// EXECUTESQL sits among the VAR names but is registered the same way, so its place in the
		// list has no effect on how it is classified.
		lexicalDictionary.addFunction( "EXECUTESQL"            );
		
		lexicalDictionary.addFunction( "OUTBOX_ADDUPDATE_DOC"     );
		lexicalDictionary.addFunction( "OUTBOX_ADD_MAIL"          );
		lexicalDictionary.addFunction( "OUTBOX_DELETE_DOC"        );
		lexicalDictionary.addFunction( "OUTBOX_ADD_APPLEPUSHNOTIFICATION" );
		lexicalDictionary.addFunction( "OUTBOX_ADD_PUSHNOTIFICATION"      );
		
		lexicalDictionary.addFunction( "SEND_TEAMS" );
		
		lexicalDictionary.addFunction( "VARINITIALIZE_SCRIPT_BYSQL"  );
		
		lexicalDictionary.addFunction( "VARADD_SERVER"    );
		lexicalDictionary.addFunction( "VARUPDATE_SERVER" );
		lexicalDictionary.addFunction( "VARUPDATE_SERVER_BYFILTER" );
		lexicalDictionary.addFunction( "VARDEL_SERVER" );
		lexicalDictionary.addFunction( "VARDEL_SERVER_BYFILTER" );
		
		lexicalDictionary.addFunction( "VARADD_DBFIELD" );
		lexicalDictionary.addFunction( "VARUPDATE_DBFIELD_BYID" );
		lexicalDictionary.addFunction( "VARUPDATE_DBFIELD_BYCODE" );
		lexicalDictionary.addFunction( "VARUPDATE_DBFIELD_BYFILTER" );
		
		// GET_DISTANCE_APPROX, at the end of this run, has no GPS_ prefix, yet it is registered
		// through the same addFunction call as the names before it.
		lexicalDictionary.addFunction( "GPS_START"             );		
		lexicalDictionary.addFunction( "GPS_STOP"              );
		lexicalDictionary.addFunction( "GPS_GETLATITUDE"       );
		lexicalDictionary.addFunction( "GPS_GETLONGITUDE"      );
		lexicalDictionary.addFunction( "GPS_NAVIGATE"          );
		lexicalDictionary.addFunction( "GPS_TESTPOSITION"      );
		lexicalDictionary.addFunction( "GPS_GETDISTANCE"       );
		lexicalDictionary.addFunction( "GPS_INFOS"             );
		lexicalDictionary.addFunction( "GPS_STARTRECORDING"    );
		lexicalDictionary.addFunction( "GPS_STOPRECORDING"     );
		lexicalDictionary.addFunction( "GPS_STARTTRACKING"     );
		lexicalDictionary.addFunction( "GPS_STOPTRACKING"      );
		lexicalDictionary.addFunction( "GPS_TRACKINGLIBELLE"   );
		lexicalDictionary.addFunction( "GPS_TRACKINGLABEL"     );
		lexicalDictionary.addFunction( "GPS_TRACKINGINFOS"     );
		lexicalDictionary.addFunction( "GPS_MAKESQUAREDISTANCE");
		lexicalDictionary.addFunction( "GET_DISTANCE_APPROX"   );		

		lexicalDictionary.addFunction( "NOW"                   );
		lexicalDictionary.addFunction( "TODAY"                 );

		lexicalDictionary.addFunction( "WORKOFFLINE"           );
		lexicalDictionary.addFunction( "WORKONLINE"            );
		lexicalDictionary.addFunction( "SYNCHRO"               );
		lexicalDictionary.addFunction( "SYNCHRO_PLUGINACTION"  );	
		lexicalDictionary.addFunction( "SYNCHRO_PLUGINACTION_ASYNC" );
		lexicalDictionary.addFunction( "MAIL"                  );		
		lexicalDictionary.addFunction( "DIAL"                  );		
		lexicalDictionary.addFunction( "EXECUTE"               );
		lexicalDictionary.addFunction( "ISCONNECTED"           );
		lexicalDictionary.addFunction( "PLAYSOUND"             );
		lexicalDictionary.addFunction( "AUDIO_RECORD"          );
		lexicalDictionary.addFunction( "AUDIO_PLAY_BACKGROUND" );
		lexicalDictionary.addFunction( "AUDIO_PLAY"            );
		lexicalDictionary.addFunction( "SETLANDSCAPE"          );
		lexicalDictionary.addFunction( "SETPORTRAIT"           );
		lexicalDictionary.addFunction( "FLIGHTMODE"            );
		lexicalDictionary.addFunction( "BLUETOOTH_STATUS"      );
		lexicalDictionary.addFunction( "PING"                  );		
		lexicalDictionary.addFunction( "RESET"                 );		
		lexicalDictionary.addFunction( "SENDEVENT"             );
		lexicalDictionary.addFunction( "SYNCHRO_TRACE"         );
		lexicalDictionary.addFunction( "REGISTRY_READ"         );
		lexicalDictionary.addFunction( "REGISTRY_WRITE"        );
		lexicalDictionary.addFunction( "SYSTEM_STATE"          );
		lexicalDictionary.addFunction( "CALL_USER_FUNCTION"    );
		lexicalDictionary.addFunction( "SYNCHRO_TIME"          );
		lexicalDictionary.addFunction( "TESTPROCESS"           );
		lexicalDictionary.addFunction( "KILLPROCESS"           );

		lexicalDictionary.addFunction( "SWINGPOPUP"            );
		
		lexicalDictionary.addFunction( "SENDSMS"               );
		lexicalDictionary.addFunction( "SENDMAIL"              );
		lexicalDictionary.addFunction( "SQL_TO_CSV"            );		
		lexicalDictionary.addFunction( "SHOW_START_MENU"       );

		lexicalDictionary.addFunction( "OUTLOOK_ADDAPPOINTMENT"        );
		lexicalDictionary.addFunction( "OUTLOOK_DELETEAPPOINTMENT"     );
		lexicalDictionary.addFunction( "OUTLOOK_UPDATEAPPOINTMENT"     );
		// The closing parenthesis on the following line is only layout. The registered name is
		// exactly "SEND_SPECIALKEY", with no whitespace.
		lexicalDictionary.addFunction( "SEND_SPECIALKEY"     
				                      );
		lexicalDictionary.addFunction( "OUTLOOK_SYNCHRONISE"     );
		// CHECK_RIB and CHECK_SIRET are registered here and again further down with the same
		// strings.
		lexicalDictionary.addFunction( "CHECK_RIB"             );
		lexicalDictionary.addFunction( "CHECK_SIRET"           );
		lexicalDictionary.addFunction( "COMM_MANAGER"          );
		lexicalDictionary.addFunction( "EXECUTE_SCRIPT_FOREACH_ROW"  );
		lexicalDictionary.addFunction( "EXECUTE_SCRIPT_FOREACH_ITEM" );
		lexicalDictionary.addFunction( "EXECUTE_SCRIPT_FOREACH_LINE" );

		lexicalDictionary.addFunction( "OUTLOOK_ADDTASK"            );
		lexicalDictionary.addFunction( "OUTLOOK_DELETETASK"         );
		lexicalDictionary.addFunction( "OUTLOOK_UPDATETASK"         );
		lexicalDictionary.addFunction( "OUTLOOK_SYNCHRONISETASK"    );

		lexicalDictionary.addFunction( "FILE_EXISTS"           );
		lexicalDictionary.addFunction( "BLOB_FROM_BASE64"      );		
		lexicalDictionary.addFunction( "BLOB_TO_BASE64"        );		
		lexicalDictionary.addFunction( "FILE_DELETE"           );		
		lexicalDictionary.addFunction( "FILE_DELETEDIR"        );		
		lexicalDictionary.addFunction( "FILE_COPY"             );
		lexicalDictionary.addFunction( "FILE_CREATEDIR"        );
		lexicalDictionary.addFunction( "FILE_MOVE"             );
		lexicalDictionary.addFunction( "FILE_SIZE"             );
		lexicalDictionary.addFunction( "FILE_SELECT_EX"        );		
		lexicalDictionary.addFunction( "FILE_SELECT"           );		
		lexicalDictionary.addFunction( "FILE_FROM_DB"          );
		lexicalDictionary.addFunction( "FILE_FROM_DB_BYFILTER" );
		lexicalDictionary.addFunction( "FILE_FROM_BASE64"      );	
		lexicalDictionary.addFunction( "FILE_TO_DB"            );	
		lexicalDictionary.addFunction( "FILE_TO_BASE64"        );
		lexicalDictionary.addFunction( "STRING_TO_BASE64"      );
		lexicalDictionary.addFunction( "BASE64_TO_STRING"      );
		lexicalDictionary.addFunction( "SCRIPTPARAM_ENCODE"    );
		lexicalDictionary.addFunction( "DB_FROM_FILE"          );
		
		// Each name is a whole string, so near-identical forms such as the two DOCREPORT_PRINT_TO
		// names must each be listed to be recognised.
		lexicalDictionary.addFunction( "DOCREPORT_PRINT_TO_FILE"                 );
		lexicalDictionary.addFunction( "DOCREPORT_PRINT_TO_PRINTER"              );

		lexicalDictionary.addFunction( "BARCODE_CAPTURE"       );
		lexicalDictionary.addFunction( "SHELL_CHANGEVALUE"     );

		lexicalDictionary.addFunction( "STRUCTURECOM"          );
		lexicalDictionary.addFunction( "BARCODE_INIT"          );
		lexicalDictionary.addFunction( "OPEN_URL"              );

		lexicalDictionary.addFunction( "DOCUMENT_OPENFILE"	   );

		lexicalDictionary.addFunction( "FORCE_DEVICE_ORIENTATION"    );
		lexicalDictionary.addFunction( "RELEASE_DEVICE_ORIENTATION" );
		lexicalDictionary.addFunction( "BENOMAD_LOADADDRESS"   );
		lexicalDictionary.addFunction( "SYSTEM_IDLETIMER_DISABLED" );
		lexicalDictionary.addFunction( "DATABASE_UPGRADESCHEMA"    );
		lexicalDictionary.addFunction( "MD5"                       );
		lexicalDictionary.addFunction( "DISKSPACE_TOTAL"           );
		lexicalDictionary.addFunction( "DISKSPACE_AVAILABLE"       );
		lexicalDictionary.addFunction( "APPLICATION_UPDATE"        );
		lexicalDictionary.addFunction( "DATABASE_CHECKINTEGRITY"   );
		lexicalDictionary.addFunction( "APPLICATION_SETLANGUAGE"   );
		lexicalDictionary.addFunction( "APPLICATION_SETPARAMETER"  );
		lexicalDictionary.addFunction( "APPLICATION_GETPARAMETER"  );
		lexicalDictionary.addFunction( "APPLICATION_SETSCRIPT_ONBECOMEACTIVE" );
		lexicalDictionary.addFunction( "APPLICATION_SETSCRIPT_ONEXIT"         );
		lexicalDictionary.addFunction( "APPLICATION_SETTHEME"      );
		lexicalDictionary.addFunction( "APPLICATION_SETCOMPANY_BYID"  );
		lexicalDictionary.addFunction( "APPLICATION_SETCOMPANY_BYCODE" );
		lexicalDictionary.addFunction( "APPLICATION_SETSCRIPT_ONURL" );

		// Registered as an ordinary function name, like every addFunction entry around it.
		lexicalDictionary.addFunction( "WRITE_CONSOLE" );

		// These two calls repeat names already passed to addFunction above. Deleting either pair
		// still leaves both names registered by the other pair.
		lexicalDictionary.addFunction( "CHECK_RIB" );
		lexicalDictionary.addFunction( "CHECK_SIRET" );		

		lexicalDictionary.addFunction( "DBTOOLS_IMAGERESIZE" );
		lexicalDictionary.addFunction( "HTML_TO_PDF" );
		lexicalDictionary.addFunction( "CONCAT_PDF" );
		
		lexicalDictionary.addFunction( "GET_CONFIG_ALIAS" );		

		lexicalDictionary.addFunction( "APPLICATION_ICON_ADD" );
		lexicalDictionary.addFunction( "APPLICATION_ICON_DELETE" );
		lexicalDictionary.addFunction( "APPLICATION_ENSURE_EXISTS" );
		lexicalDictionary.addFunction( "APPLICATION_SWITCH" );
		lexicalDictionary.addFunction( "IS_DB_IDUSED" );
		// IS_DB_IDUSED and IS_DB_ID_USED are separate strings. Both are registered, so scripts may
		// use either form.
		lexicalDictionary.addFunction( "IS_DB_ID_USED" );

		lexicalDictionary.addFunction( "DB_GET_TABLEINFO" );
		lexicalDictionary.addFunction( "DB_GET_FIELDINFO" );

		lexicalDictionary.addFunction( "DEBUG_ENABLED" );		
		lexicalDictionary.addFunction( "DEBUG_DELETEFILES" );
		lexicalDictionary.addFunction( "DEBUG_SETFILECOUNT" );		
		lexicalDictionary.addFunction( "GET_CALLER_SCRIPT" );		

		lexicalDictionary.addFunction( "GET_LAST_ERROR" );
		lexicalDictionary.addFunction( "SET_LAST_ERROR" );		
		
		// RETURN is registered through addFunction, so it falls in the function category rather
		// than among the conditional words added later.
		lexicalDictionary.addFunction( "RETURN"      );
		lexicalDictionary.addFunction( "MSGBOX"      );
		lexicalDictionary.addFunction( "ASK"         );
		lexicalDictionary.addFunction( "ASKVALUE"    );
		lexicalDictionary.addFunction( "PAUSE"       );
		lexicalDictionary.addFunction( "PAUSE_MS"    );
		lexicalDictionary.addFunction( "WAITINGMESSAGE" );
		lexicalDictionary.addFunction( "WAITINGMESSAGEHIDE" );
		lexicalDictionary.addFunction( "BLOCKINGVIEW_SETMESSAGE" );
		lexicalDictionary.addFunction( "CALCULATE"   );
		lexicalDictionary.addFunction( "ISDEBUG"     );
		lexicalDictionary.addFunction( "SHOWDEBUG"   );
		lexicalDictionary.addFunction( "PLATEFORME"  );
		lexicalDictionary.addFunction( "CALL_SCRIPT" );
		lexicalDictionary.addFunction( "MSGWINDOW"   );
		lexicalDictionary.addFunction( "NOTIFICATION");
		lexicalDictionary.addFunction( "IS_SWINGKEY" );
		lexicalDictionary.addFunction( "ASKNUMPAD"   );
		// INCLUDE is both a registered function name and the word that patternIncludedScript
		// searches for. The regex works on raw text and does not consult this dictionary.
		lexicalDictionary.addFunction( "INCLUDE"     );
		lexicalDictionary.addFunction( "ASKCONFIRM"  );
		
		lexicalDictionary.addFunction( "ASKTEXTVALUE"    );
		lexicalDictionary.addFunction( "ASKNUMERICVALUE" );
		lexicalDictionary.addFunction( "ASKDATEVALUE"    );
		lexicalDictionary.addFunction( "ASKCOMBOVALUE"   );
		lexicalDictionary.addFunction( "ASKMESSAGE"      );		
		lexicalDictionary.addFunction( "ASKCOLORPICKER"  );		
		
		lexicalDictionary.addFunction( "CLOSE" );		
		// GOTO_NODE and several GOTO_ names below are also keys in blockingFunctions. That map is
		// filled separately, so a blocking name must be added in both places to be recognised both
		// as a function and as blocking.
		lexicalDictionary.addFunction( "GOTO_NODE" );
		lexicalDictionary.addFunction( "GOTO_NODEBYALIAS" );
		lexicalDictionary.addFunction( "GOTO_ELEMENTBYCODE" );
		// GOTO_ELEMENTBYPOSITION is registered as a function but is not a key in
		// blockingFunctions, so isBlockingFunction returns false for it.
		lexicalDictionary.addFunction( "GOTO_ELEMENTBYPOSITION" );
		lexicalDictionary.addFunction( "GOTO_ELEMENTBYALIAS" );
		lexicalDictionary.addFunction( "GET_CHILD_ELEMENTS" );		
		lexicalDictionary.addFunction( "GOTO_FUNCTION" );
		lexicalDictionary.addFunction( "GOTO_UNISEARCH" );		
		// GOTO_HOME is likewise absent from blockingFunctions. GOTO_UNISEARCH, just above, is
		// present there.
		lexicalDictionary.addFunction( "GOTO_HOME" );
		lexicalDictionary.addFunction( "DISPLAY" );
		lexicalDictionary.addFunction( "DISPLAY_CHANGECOLOR" );
		lexicalDictionary.addFunction( "DISPLAY_TITLE" );		
		lexicalDictionary.addFunction( "ACTIVATE_ARBO" );		
		// ELEMENT_CHANGECOLORBYCODE is passed again a few lines below with the same string. Either
		// call alone keeps it registered.
		lexicalDictionary.addFunction( "ELEMENT_CHANGECOLORBYCODE" );		
		lexicalDictionary.addFunction( "CHANGE_ZOOM" );		
		lexicalDictionary.addFunction( "DEBUG_SHELL" );
		lexicalDictionary.addFunction( "DEBUG_FLUSH" );		
		lexicalDictionary.addFunction( "WINDOW_HIDEBACKBUTTON" );
		lexicalDictionary.addFunction( "SET_FONTSIZE" );
		lexicalDictionary.addFunction( "CLOSEALL" );
		lexicalDictionary.addFunction( "NODE_REFRESH" );
		lexicalDictionary.addFunction( "ELEMENT_CHANGEIMAGEBYCODE" );
		lexicalDictionary.addFunction( "ELEMENT_CHANGEIMAGEBYALIAS" );
		lexicalDictionary.addFunction( "ELEMENT_CHANGETEXTBYCODE" ); 
		lexicalDictionary.addFunction( "ELEMENT_CHANGETEXTBYALIAS" );
		lexicalDictionary.addFunction( "ELEMENT_CHANGECOLORBYCODE" );
		lexicalDictionary.addFunction( "ELEMENT_CHANGECOLORBYALIAS" );
		lexicalDictionary.addFunction( "ELEMENT_VISIBLEBYCODE" );
		lexicalDictionary.addFunction( "ELEMENT_VISIBLEBYALIAS" );
		lexicalDictionary.addFunction( "ELEMENT_ENABLEDBYCODE" );
		lexicalDictionary.addFunction( "ELEMENT_ENABLEDBYALIAS" );
		lexicalDictionary.addFunction( "ELEMENT_FLASHINGBYCODE" );
		lexicalDictionary.addFunction( "ELEMENT_FLASHINGBYALIAS" );
		lexicalDictionary.addFunction( "ELEMENT_CHANGENOTIFICATIONBYCODE" );
		lexicalDictionary.addFunction( "ELEMENT_CHANGENOTIFICATIONBYALIAS" );
		lexicalDictionary.addFunction( "SHELL_TOOLBOX_ADDITEM" );
		lexicalDictionary.addFunction( "SHELL_TOOLBOX_UPDATEITEM" );
		lexicalDictionary.addFunction( "SHELL_TOOLBOX_DELETEITEM" );
		lexicalDictionary.addFunction( "SHELL_TOOLBOX_SETFUNCTION" );
		lexicalDictionary.addFunction( "SHELL_TOOLBOX_SHOW" );
		lexicalDictionary.addFunction( "SHELL_TOOLBOX_VISIBLE" );		
		lexicalDictionary.addFunction( "SHELL_NAVIGATIONBAR_SHOW" );
		lexicalDictionary.addFunction( "CONCAT");
		lexicalDictionary.addFunction( "RIGHT" );
		lexicalDictionary.addFunction( "LEFT" );
		lexicalDictionary.addFunction( "UPPER" );
		lexicalDictionary.addFunction( "LOWER" );
		lexicalDictionary.addFunction( "LEN" );
		lexicalDictionary.addFunction( "REPLACE" );
		lexicalDictionary.addFunction( "SUBSTRING" );

		lexicalDictionary.addFunction( "FIND" );
		lexicalDictionary.addFunction( "FINDREV" );
		lexicalDictionary.addFunction( "EQUALS" );
		
		lexicalDictionary.addFunction( "TRANSLATE" );
		lexicalDictionary.addFunction( "TRANSLATEFILE" );
		
		lexicalDictionary.addFunction( "STARTWITH" );
		lexicalDictionary.addFunction( "ENDWITH" );
		lexicalDictionary.addFunction( "TRIM" );
		lexicalDictionary.addFunction( "PADLEFT" );
		lexicalDictionary.addFunction( "PADRIGHT" );
		lexicalDictionary.addFunction( "REMOVERIGHT" );
		lexicalDictionary.addFunction( "REMOVELEFT" );
		lexicalDictionary.addFunction( "EXTRACTWITHREGEX" );		
		lexicalDictionary.addFunction( "CONCAT_SQL_LINES" );
		lexicalDictionary.addFunction( "COMPARE_VERSION" );		
		lexicalDictionary.addFunction( "SPLIT" );
		lexicalDictionary.addFunction( "MULT" );
		lexicalDictionary.addFunction( "DIV" );
		lexicalDictionary.addFunction( "ADD" );
		lexicalDictionary.addFunction( "SUB" );
		lexicalDictionary.addFunction( "PERCENT" );
		lexicalDictionary.addFunction( "MODULO" );
		lexicalDictionary.addFunction( "DATEDIFF" );
		lexicalDictionary.addFunction( "DATEADD" );
		lexicalDictionary.addFunction( "TIMECONV" );
		lexicalDictionary.addFunction( "GET_STARTOFWEEK" );
		lexicalDictionary.addFunction( "GET_WEEKNUMBER" );
		
		lexicalDictionary.addFunction( "CONTROL_SET_VALUE" ); 
		lexicalDictionary.addFunction( "CONTROL_GET_VALUE" ); 
		lexicalDictionary.addFunction( "CONTROL_FILLCOMBO_SQL" );
		lexicalDictionary.addFunction( "CONTROL_FILLCOMBO_TEXT" );
		lexicalDictionary.addFunction( "CONTROL_GET_COMBOIDX" );
		lexicalDictionary.addFunction( "CONTROL_SET_COMBOIDX" );
		lexicalDictionary.addFunction( "CONTROL_BACKCOLOR" );
		lexicalDictionary.addFunction( "CONTROL_FORECOLOR" );
		lexicalDictionary.addFunction( "CONTROL_VISIBLE" );		
		lexicalDictionary.addFunction( "CONTROL_ENABLE" );
		lexicalDictionary.addFunction( "CONTROL_SETIMAGE" );		
		lexicalDictionary.addFunction( "CONTROL_TAKEPICTURE" );
		lexicalDictionary.addFunction( "CONTROL_OPTION" );
		lexicalDictionary.addFunction( "CONTROL_CHANGEALIGNMENT" );
		lexicalDictionary.addFunction( "CONTROL_GETNAME" );		
		lexicalDictionary.addFunction( "CONTROL_SETFOCUS" );
		lexicalDictionary.addFunction( "CONTROL_REMOVEFOCUS" );
		lexicalDictionary.addFunction( "CONTROL_SET_PLACEHOLDER" );
		lexicalDictionary.addFunction( "BUTTON_SETBADGE" );
		
		lexicalDictionary.addFunction( "ROW_SETVALUE" );
		lexicalDictionary.addFunction( "ROW_GETVALUE" );
		lexicalDictionary.addFunction( "ROW_IS_NULL" );
		
		lexicalDictionary.addFunction( "FORM_CLOSE_TABPAGE" );
		lexicalDictionary.addFunction( "FORM_SET_TABPAGE" );
		lexicalDictionary.addFunction( "FORM_REMOVE_TABPAGE" );
		lexicalDictionary.addFunction( "TABPAGE_VISIBLE" );
		lexicalDictionary.addFunction( "FORM_ISINIT" );
		lexicalDictionary.addFunction( "FORM_SAVE_DATA" );
		lexicalDictionary.addFunction( "FORM_CHECK_REQUIREDFIELDS" );
		lexicalDictionary.addFunction( "CONTROL_SET_REQUIRED" );

		lexicalDictionary.addFunction( "SET_FORMUPDATED" );
		// GOTO_CONTEXTFUNCTION is registered far from the other GOTO_ names but is one of the
		// seven keys in blockingFunctions.
		lexicalDictionary.addFunction( "GOTO_CONTEXTFUNCTION" );
		lexicalDictionary.addFunction( "LABEL_SHOWREQUIRED" )        ;
		lexicalDictionary.addFunction( "LABEL_SETDESCRIPTION" )      ;	
		
		lexicalDictionary.addFunction( "BUTTONBAR_SELECTITEM" );
		
		lexicalDictionary.addFunction( "CALENDAR_REFRESH" );
		lexicalDictionary.addFunction( "CALENDAR_REFRESHTAB" );
		lexicalDictionary.addFunction( "CALENDAR_SELECTDATE" );
		lexicalDictionary.addFunction( "CALENDAR_SELECTEDDATE" );
		lexicalDictionary.addFunction( "CALENDAR_SELECTTAB" );		
		lexicalDictionary.addFunction( "CALENDAR_SELECTEDTAB" );
		lexicalDictionary.addFunction( "CALENDAR_SELECTEVENT" );		
		lexicalDictionary.addFunction( "CALENDAR_SELECTEDEVENT" );
		lexicalDictionary.addFunction( "CALENDAR_SCROLLTOHOUR" );		
		lexicalDictionary.addFunction( "CALENDAR_SETDISPLAYMODE" );
		lexicalDictionary.addFunction( "CALENDAR_GETDISPLAYMODE" );
		lexicalDictionary.addFunction( "CALENDAR_VISIBLETAB" )   ;

		lexicalDictionary.addFunction( "CHART_SETSQL" );
		lexicalDictionary.addFunction( "CHART_REFRESH" );
		lexicalDictionary.addFunction( "CHART_SHOWSERIE" );
		lexicalDictionary.addFunction( "CHART_DRAWTEXT" );

		lexicalDictionary.addFunction( "LAYERS_SETLAYERVISIBLE" );
		lexicalDictionary.addFunction( "LAYERS_SETLAYERENABLED" );
		lexicalDictionary.addFunction( "LAYERS_SETLAYERALPHA" );		
		lexicalDictionary.addFunction( "LAYERS_SETLAYERBLUR" );
		lexicalDictionary.addFunction( "LAYERS_SETLAYERPOSITION" );
		lexicalDictionary.addFunction( "LAYERS_SETLAYERSIZE" );
		lexicalDictionary.addFunction( "LAYERS_CREATEANIMATION" );
		lexicalDictionary.addFunction( "LAYERS_ADDANIMATIONSTEP" );
		lexicalDictionary.addFunction( "LAYERS_PLAYANIMATION" );	
		lexicalDictionary.addFunction( "LAYERS_SCROLLENABLED" );
		lexicalDictionary.addFunction( "LAYERS_SCROLLTOLAYER" );
		lexicalDictionary.addFunction( "LAYERS_SCROLLTOPOSITION" );
		lexicalDictionary.addFunction( "LAYERS_ADDMAGNETPOSITION" );
		lexicalDictionary.addFunction( "LAYERS_CLEARMAGNETPOSITIONS" );
		
		lexicalDictionary.addFunction( "MAPS_CENTER" );
		lexicalDictionary.addFunction( "MAPS_CALCULATEROUTE" );
		lexicalDictionary.addFunction( "MAPS_CLEARROUTE" );
		lexicalDictionary.addFunction( "MAPS_SHOWSERIE" );
		lexicalDictionary.addFunction( "MAPS_HIDESERIE" );
		lexicalDictionary.addFunction( "MAPS_REFRESHSERIE" );
		lexicalDictionary.addFunction( "MAPS_CENTERSERIE" );
		lexicalDictionary.addFunction( "MAPS_SELECTPOI" );
		lexicalDictionary.addFunction( "MAPS_ZOOMLEVEL" );
		lexicalDictionary.addFunction( "MAPS_SETMAPTYPE" );
		lexicalDictionary.addFunction( "MAPS_TRACKING" );
		lexicalDictionary.addFunction( "MAPS_MYPOSITION" );
		
		lexicalDictionary.addFunction( "TREEVIEW_EXPANDALL" );
		lexicalDictionary.addFunction( "TREEVIEW_EXPAND" );
		lexicalDictionary.addFunction( "TREEVIEW_COLLAPSEALL" );
		lexicalDictionary.addFunction( "TREEVIEW_COLLAPSE" );
		lexicalDictionary.addFunction( "TREEVIEW_SELECTITEM" );
		lexicalDictionary.addFunction( "TREEVIEW_SELECTNODE" );
		lexicalDictionary.addFunction( "TREEVIEW_GET_SELECTEDNODE" );
		lexicalDictionary.addFunction( "TREEVIEW_SETSELECTIONMODE" );
		lexicalDictionary.addFunction( "TREEVIEW_ACTIVATE_DRAGANDDROP" );
		lexicalDictionary.addFunction( "TREEVIEW_REFRESH" );

		lexicalDictionary.addFunction( "MULTISELECTVIEW_SETID" );
		lexicalDictionary.addFunction( "MULTISELECTVIEW_SAVE_DATA" );
		lexicalDictionary.addFunction( "MULTISELECTVIEW_REFRESH" );
		lexicalDictionary.addFunction( "MULTISELECTVIEW_FILL_FROMSQL" );
		lexicalDictionary.addFunction( "MULTISELECTVIEW_FILL_FROMTEXT" );		
		
		lexicalDictionary.addFunction( "VIDEOPLAYER_PLAY" );

		lexicalDictionary.addFunction( "WEBBROWSER_SETCONTENTFROMURL" );
		lexicalDictionary.addFunction( "WEBBROWSER_SETCONTENTFROMFILE" );
		lexicalDictionary.addFunction( "WEBBROWSER_SETHTMLCONTENT" );	
		
		// Most search names are registered twice, once with a SHELL_ prefix and once without. Each
		// spelling is its own dictionary entry, so adding a new one requires both calls if both
		// spellings should be recognised.
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_MULTISEARCH" );
		lexicalDictionary.addFunction( "UNISEARCH_MULTISEARCH" );
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_SIMPLESEARCH" );		
		lexicalDictionary.addFunction( "UNISEARCH_SIMPLESEARCH" );
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_REFRESH" );
		lexicalDictionary.addFunction( "UNISEARCH_REFRESH" );
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_CLEARRESULT" );		
		lexicalDictionary.addFunction( "UNISEARCH_CLEARRESULT" );		
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_UPDATEROW" );
		lexicalDictionary.addFunction( "UNISEARCH_UPDATEROW" );
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_SELECTPREVIOUSITEM" );
		lexicalDictionary.addFunction( "UNISEARCH_SELECTPREVIOUSITEM" );
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_SELECTNEXTITEM" );
		lexicalDictionary.addFunction( "UNISEARCH_SELECTNEXTITEM" );
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_SELECTFIRSTITEM" );
		lexicalDictionary.addFunction( "UNISEARCH_SELECTFIRSTITEM" );
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_SELECTLASTITEM" );
		lexicalDictionary.addFunction( "UNISEARCH_SELECTLASTITEM" );
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_SELECTCURRENTITEM" );
		lexicalDictionary.addFunction( "UNISEARCH_SELECTCURRENTITEM" );
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_SELECTID" );		
		lexicalDictionary.addFunction( "UNISEARCH_SELECTID" );		
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_SELECTINDEX" );		
		lexicalDictionary.addFunction( "UNISEARCH_SELECTINDEX" );
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_SELECTEDID" );
		lexicalDictionary.addFunction( "UNISEARCH_SELECTEDID" );
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_SELECTEDINDEX" );
		lexicalDictionary.addFunction( "UNISEARCH_SELECTEDINDEX" );
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_SELECTEDCOLUMNINDEX" );
		lexicalDictionary.addFunction( "UNISEARCH_SELECTEDCOLUMNINDEX" );
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_SELECTEDCOLUMNNAME" );
		lexicalDictionary.addFunction( "UNISEARCH_SELECTEDCOLUMNNAME" );
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_SETTITLE" );	
		lexicalDictionary.addFunction( "UNISEARCH_SETTITLE" );	
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_OPENMULTISEARCH" );				
		lexicalDictionary.addFunction( "UNISEARCH_OPENMULTISEARCH" );		
		// UNISEARCH_SETEXTRAFILTER has no SHELL_ twin. From here the pairing is not consistent:
		// several later UNISEARCH_ names, such as the EXCOLS group and SELECTEDVALUE, are
		// registered only without the prefix.
		lexicalDictionary.addFunction( "UNISEARCH_SETEXTRAFILTER" );
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_EXPORT" );
		lexicalDictionary.addFunction( "UNISEARCH_EXPORT" );		
		lexicalDictionary.addFunction( "UNISEARCH_SETSELECTIONMODE" );		
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_SETSELECTIONMODE" );		
		lexicalDictionary.addFunction( "UNISEARCH_COLTITLE" );
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_COLTITLE" );		
		lexicalDictionary.addFunction( "UNISEARCH_COLWIDTH" );		
		lexicalDictionary.addFunction( "SHELL_UNISEARCH_COLWIDTH" );		
		lexicalDictionary.addFunction( "SHELLNODE_BIND_UNISEARCH" );
		lexicalDictionary.addFunction( "SHELLNODE_BIND_ALARMS" );
		lexicalDictionary.addFunction( "UNISEARCH_SETSEARCH" );
		lexicalDictionary.addFunction( "UNISEARCH_EXCOLS_ADD" );
		lexicalDictionary.addFunction( "UNISEARCH_EXCOLS_AUTOSIZE" );
		lexicalDictionary.addFunction( "UNISEARCH_EXCOLS_SETCELLTHEME" );
		lexicalDictionary.addFunction( "UNISEARCH_EXCOLS_SETCELLBADGE" );

		lexicalDictionary.addFunction( "UNISEARCH_EXCOLS_ADDCELLTAG" );
		lexicalDictionary.addFunction( "UNISEARCH_EXCOLS_CELLTAGEXISTS" );
		lexicalDictionary.addFunction( "UNISEARCH_EXCOLS_REMOVECELLTAG" );
		lexicalDictionary.addFunction( "UNISEARCH_EXCOLS_CLEARCELLTAGS" );
		
		lexicalDictionary.addFunction( "UNISEARCH_SELECTEDVALUE" );
		lexicalDictionary.addFunction( "UNISEARCH_SELECTCELL" );
		
		lexicalDictionary.addFunction( "UNISEARCH_CLEARSELECTION" );		
        // The change in indentation from here on is only whitespace. These pairs are registered
        // the same way as the tab-indented lines.
        lexicalDictionary.addFunction( "SHELL_UNISEARCH_CLEARSELECTION" );		
		lexicalDictionary.addFunction( "UNISEARCH_ASKVALUE" );				
        lexicalDictionary.addFunction( "SHELL_UNISEARCH_ASKVALUE" );		
		lexicalDictionary.addFunction( "UNISEARCH_STARTSEARCH" );				
        lexicalDictionary.addFunction( "SHELL_UNISEARCH_STARTSEARCH" );
		lexicalDictionary.addFunction( "UNISEARCH_SETTHUMBNAILACTIONIMAGE" );				
        lexicalDictionary.addFunction( "SHELL_UNISEARCH_SETTHUMBNAILACTIONIMAGE" );		
		lexicalDictionary.addFunction( "UNISEARCH_GET_VALUE" );				
        lexicalDictionary.addFunction( "SHELL_UNISEARCH_GET_VALUE" );
       	lexicalDictionary.addFunction( "UNISEARCH_GETNBACTIVEFILTERS" );				
        lexicalDictionary.addFunction( "SHELL_UNISEARCH_GETNBACTIVEFILTERS" );
        lexicalDictionary.addFunction( "UNISEARCH_ASKCOMBOVALUE" );				
        lexicalDictionary.addFunction( "SHELL_UNISEARCH_ASKCOMBOVALUE" );
        lexicalDictionary.addFunction( "UNISEARCH_ASKDATEVALUE" );				
        lexicalDictionary.addFunction( "SHELL_UNISEARCH_ASKDATEVALUE" );
        lexicalDictionary.addFunction( "UNISEARCH_ASKNUMERICVALUE" );				
        lexicalDictionary.addFunction( "SHELL_UNISEARCH_ASKNUMERICVALUE" );
        lexicalDictionary.addFunction( "UNISEARCH_ASKTEXTVALUE" );				
        lexicalDictionary.addFunction( "SHELL_UNISEARCH_ASKTEXTVALUE" );  
        
        lexicalDictionary.addFunction( "UNISEARCH_GETFILTER" );				
        lexicalDictionary.addFunction( "SHELL_UNISEARCH_GETFILTER" );  

		// The trailing semicolon after the spaces is layout only. Each line is still one
		// addFunction call with one literal.
		lexicalDictionary.addFunction( "NAVIGATIONBAR_BUTTONVISIBLE" )  ;
		lexicalDictionary.addFunction( "NAVIGATIONBAR_SETBUTTONTITLE" ) ;

		lexicalDictionary.addFunction( "PEERNETWORK_STARTSERVER" );
		lexicalDictionary.addFunction( "PEERNETWORK_STOPSERVER" );
		lexicalDictionary.addFunction( "PEERNETWORK_SENDSCREENSHOT" );
		lexicalDictionary.addFunction( "PEERNETWORK_SENDIMAGE" );
		lexicalDictionary.addFunction( "PEERNETWORK_SENDDEFAULTIMAGE" );
		lexicalDictionary.addFunction( "PEERNETWORK_STATUSSERVER" );		

		lexicalDictionary.addFunction( "BARCODESCANNER_CONNECT" );
		lexicalDictionary.addFunction( "BARCODESCANNER_DISCONNECT" );
		lexicalDictionary.addFunction( "BARCODESCANNER_ISCONNECTED" );
		lexicalDictionary.addFunction( "BARCODESCANNER_SCAN" );
		lexicalDictionary.addFunction( "BARCODESCANNER_ASKBARCODE" );
		lexicalDictionary.addFunction( "BARCODESCANNER_ASKCAMERABARCODE" );		
		lexicalDictionary.addFunction( "BARCODESCANNER_SETSCRIPT_ONSCAN" );		
		lexicalDictionary.addFunction( "BARCODESCANNER_SETSCRIPT_ONCONNECT" );		
		lexicalDictionary.addFunction( "BARCODESCANNER_SETSCRIPT_ONDISCONNECT" );		
		lexicalDictionary.addFunction( "BARCODESCANNER_SETSCRIPT_ONLOWBATTERY" );
		lexicalDictionary.addFunction( "BARCODESCANNER_SENDTEXT" );
		
		lexicalDictionary.addFunction( "BARCODE_TO_BASE64" );		
		
		lexicalDictionary.addFunction( "NOGEMA_CONNECT" );
		lexicalDictionary.addFunction( "NOGEMA_DISCONNECT" );
		lexicalDictionary.addFunction( "NOGEMA_ISCONNECTED" );
		lexicalDictionary.addFunction( "NOGEMA_SETSCRIPT_ONREAD" );		
		lexicalDictionary.addFunction( "NOGEMA_SETSCRIPT_ONCONNECT" );		
		lexicalDictionary.addFunction( "NOGEMA_SETSCRIPT_ONDISCONNECT" );		

		lexicalDictionary.addFunction( "POCKETVITAL_CREATE" );
		lexicalDictionary.addFunction( "POCKETVITAL_DESTROY" );
		lexicalDictionary.addFunction( "POCKETVITAL_COMMAND" );
		lexicalDictionary.addFunction( "POCKETVITAL_ANALYSE" );
		
		// FILE_INI_ names form their own prefix group, separate from the FILE_ names registered
		// earlier. The dictionary receives only whole strings, so prefixes carry no meaning here.
		lexicalDictionary.addFunction( "FILE_INI_NEW" );
		lexicalDictionary.addFunction( "FILE_INI_LOAD" );
		lexicalDictionary.addFunction( "FILE_INI_SAVE" );
		lexicalDictionary.addFunction( "FILE_INI_ADDSECTION" );
		lexicalDictionary.addFunction( "FILE_INI_DELETESECTION" );
		lexicalDictionary.addFunction( "FILE_INI_GETVALUE" );
		lexicalDictionary.addFunction( "FILE_INI_SETVALUE" );
		
		lexicalDictionary.addFunction( "FILE_OPEN" );
		lexicalDictionary.addFunction( "FILE_READLINE" );
		lexicalDictionary.addFunction( "FILE_CLOSE" );
		
		lexicalDictionary.addFunction( "TIMER_START" );
		lexicalDictionary.addFunction( "TIMER_STOP" );
		lexicalDictionary.addFunction( "TIMER_SETINTERVAL" );
		
		lexicalDictionary.addFunction( "MIRRORCLIENT_START" );

		lexicalDictionary.addFunction( "MIRROR_ADDUPDATE_DOC" );		
		lexicalDictionary.addFunction( "MIRROR_IMPORTFOLDER" );		
		lexicalDictionary.addFunction( "MIRROR_EXPORTFOLDER" );

		lexicalDictionary.addFunction( "DEVICECALENDAR_ADD" );		
		lexicalDictionary.addFunction( "DEVICECALENDAR_DELETE" );
		lexicalDictionary.addFunction( "DEVICECALENDAR_UPDATE" );
		lexicalDictionary.addFunction( "DEVICECALENDAR_SYNCHRONIZE" );
		lexicalDictionary.addFunction( "DEVICECALENDAR_GETNAMES" );
		lexicalDictionary.addFunction( "DEVICECALENDAR_EXISTS" );
		lexicalDictionary.addFunction( "DEVICECALENDAR_SYNCHRONIZE_MULTIDEVICE" );
		
		lexicalDictionary.addFunction( "DEVICECONTACT_ADD" );		
		lexicalDictionary.addFunction( "DEVICECONTACT_UPDATE" );
		lexicalDictionary.addFunction( "DEVICECONTACT_DELETE" );
		lexicalDictionary.addFunction( "DEVICECONTACT_EXISTS" );
		lexicalDictionary.addFunction( "DEVICECONTACT_IMPORT" );
		lexicalDictionary.addFunction( "DEVICECONTACT_TOSWING" );
		
		lexicalDictionary.addFunction( "JSON_EXISTS_FROM_PATH" );
		lexicalDictionary.addFunction( "JSON_GET_FROM_PATH" );

		lexicalDictionary.addFunction( "VARINITIALIZE_SCRIPT_BYJSON" );
		
		// Each DOCUMENT_ name is registered singly. Nothing in this class links a create name to
		// its release name.
		lexicalDictionary.addFunction( "DOCUMENT_CREATE_DOCUMENT" );
		lexicalDictionary.addFunction( "DOCUMENT_CREATE_FROM_JSON" );
		lexicalDictionary.addFunction( "DOCUMENT_CREATE_OBJECT" );
		lexicalDictionary.addFunction( "DOCUMENT_CREATE_STRING_ARRAY" );
		lexicalDictionary.addFunction( "DOCUMENT_CREATE_OBJECT_ARRAY" );
		
		lexicalDictionary.addFunction( "DOCUMENT_ADD_PROPERTY_TO_OBJECT" );
		lexicalDictionary.addFunction( "DOCUMENT_ADD_STRING_TO_ARRAY" );
		lexicalDictionary.addFunction( "DOCUMENT_ADD_OBJECT_TO_ARRAY" );
		lexicalDictionary.addFunction( "DOCUMENT_GET_COUNT_ARRAY" );
		lexicalDictionary.addFunction( "DOCUMENT_GET_OBJECT" );
		
		lexicalDictionary.addFunction( "DOCUMENT_SET_PROPERTY_TO_OBJECT" );

		lexicalDictionary.addFunction( "DOCUMENT_DEL_PROPERTY_ON_OBJECT" );
		lexicalDictionary.addFunction( "DOCUMENT_DEL_OBJECT" );
		
		lexicalDictionary.addFunction( "DOCUMENT_GET_PROPERTY_OF_OBJECT" );
		lexicalDictionary.addFunction( "DOCUMENT_GET_PROPERTIES_OF_OBJECT" );
		lexicalDictionary.addFunction( "DOCUMENT_GET_PROPERTY_TYPE" );
		lexicalDictionary.addFunction( "DOCUMENT_PROPERTY_EXISTS" );

		lexicalDictionary.addFunction( "DOCUMENT_SERIALIZE" );
		lexicalDictionary.addFunction( "DOCUMENT_RELEASE" );
		
		lexicalDictionary.addFunction( "DOCUMENT_FROM_DB" );
		lexicalDictionary.addFunction( "DOCUMENT_TO_DB" );
		
		// XML_DOC_ and XML_ names with matching suffixes, such as XML_DOC_FIND_VALUE and
		// XML_FIND_VALUE, are distinct registrations, and both forms are recognised.
		lexicalDictionary.addFunction( "XML_DOC_OPEN" );
		lexicalDictionary.addFunction( "XML_DOC_CLOSE" );
		lexicalDictionary.addFunction( "XML_DOC_FIND_VALUE" );
		lexicalDictionary.addFunction( "XML_DOC_GET_ROW_COUNT" );
		lexicalDictionary.addFunction( "XML_DOC_ATTRIBUTE_EXISTS" );
		
		lexicalDictionary.addFunction( "XML_FIND_VALUE" );		
		lexicalDictionary.addFunction( "XML_GET_ROW_COUNT" );

		lexicalDictionary.addFunction( "XML_ATTRIBUTE_EXISTS" );		
		lexicalDictionary.addFunction( "VARADD_DB_FROMXML" );

		lexicalDictionary.addFunction( "XML_DOC_ADD_NAMESPACE" );
		
		lexicalDictionary.addFunction( "XML_DOC_GET_ATTRIBUTE" );
		lexicalDictionary.addFunction( "XML_DOC_SERIALIZE" );
		
		lexicalDictionary.addFunction( "XML_DOC_ADD_ATTRIBUTE" );
		lexicalDictionary.addFunction( "XML_DOC_SET_ATTRIBUTE" );
		lexicalDictionary.addFunction( "XML_DOC_DEL_ATTRIBUTE" );
		lexicalDictionary.addFunction( "XML_DOC_GET_ATTRIBUTES" );

		lexicalDictionary.addFunction( "XML_DOC_CREATE" );
		lexicalDictionary.addFunction( "XML_DOC_RELEASE" );		
		lexicalDictionary.addFunction( "XML_DOC_ADD_ELEMENT" );
		lexicalDictionary.addFunction( "XML_DOC_GET_ELEMENT" );
		
		// These words go through addConditional rather than addFunction, and isConditional asks
		// the same dictionary about that category. The block is also where the control-flow words
		// such as THEN, ENDIF, DO and ENDWHILE are registered, so a new control word belongs in
		// this group.
		lexicalDictionary.addConditional( "IF" );
		lexicalDictionary.addConditional( "THEN" );
		lexicalDictionary.addConditional( "ELSE" );
		lexicalDictionary.addConditional( "ENDIF" );

		// GOTO is registered here as a conditional word. It is a different string from the GOTO_
		// function names, and it is not a key in blockingFunctions.
		lexicalDictionary.addConditional( "GOTO" );		
		lexicalDictionary.addConditional( "WHILE" );
		lexicalDictionary.addConditional( "DO" );
		lexicalDictionary.addConditional( "ENDWHILE" );
		lexicalDictionary.addConditional( "CONTINUE" );
		lexicalDictionary.addConditional( "BREAK" );

		lexicalDictionary.addConditional( "CASE" );
		lexicalDictionary.addConditional( "WHEN" );
		lexicalDictionary.addConditional( "ENDCASE" );

		lexicalDictionary.addConditional( "TRY" );
		lexicalDictionary.addConditional( "CATCH" );
		lexicalDictionary.addConditional( "ENDTRY" );
		
		// Only these two upper-case literals are registered through addBoolean, and isBoolean
		// queries that category.
		lexicalDictionary.addBoolean( "TRUE" );		
		lexicalDictionary.addBoolean( "FALSE" );

		// These function names are registered after the conditional and boolean words. Because
		// each call names its own category, placing them here puts them among the functions just
		// as well as above.
		lexicalDictionary.addFunction( "DYNAMICFIELDS_LOAD" );
		lexicalDictionary.addFunction( "DYNAMICFIELDS_SAVE" );
		lexicalDictionary.addFunction( "DYNAMICFIELDS_EXISTS" );		
		
		lexicalDictionary.addFunction( "RICHTEXTBOX_SETMAXLENGTH" );
		
		lexicalDictionary.addFunction( "NODE_BACKGROUND_THEMEIMAGE" );
		
		lexicalDictionary.addFunction( "RICHTEXTBOX_INSERTIMAGE" );
		
		// SQL_TO_CSV was already passed to addFunction earlier in this method. This repeat uses
		// the identical string.
		lexicalDictionary.addFunction( "SQL_TO_CSV" );
		
		lexicalDictionary.addFunction( "PICTUREBOX_ADDPOI" );
		lexicalDictionary.addFunction( "PICTUREBOX_UPDATEPOI" );
		lexicalDictionary.addFunction( "PICTUREBOX_DELETEPOI" );

		lexicalDictionary.addFunction( "PICTUREBOX_SELECTEDPOI" );
		lexicalDictionary.addFunction( "PICTUREBOX_GETALLPOI" );
		lexicalDictionary.addFunction( "PICTUREBOX_LASTCLICKEDPOSITION" );
		
		lexicalDictionary.addFunction( "WEBSERVICE_DIVA" );
		
		lexicalDictionary.addFunction( "EXTERNALHTTP_CALL" );
		
        // The name ends in _BY_UUID, and BLUETOOTHLE_ENUM below is registered as its own separate
        // string. A lookup of one name says nothing about the other.
        lexicalDictionary.addFunction( "BLUETOOTHLE_ENUM_BY_UUID" );
		
		lexicalDictionary.addFunction( "BLUETOOTHLE_ENUM" );
		lexicalDictionary.addFunction( "BLUETOOTHLE_OPEN" );
		lexicalDictionary.addFunction( "BLUETOOTHLE_CLOSE" );
		lexicalDictionary.addFunction( "BLUETOOTHLE_READ_HEX" );
		lexicalDictionary.addFunction( "BLUETOOTHLE_WRITE_HEX" );		
		
		lexicalDictionary.addFunction( "BLUETOOTH_ENUM" );
		
		lexicalDictionary.addFunction( "CRC_HEX" );
		lexicalDictionary.addFunction( "HEX_TO_STRING" );
		lexicalDictionary.addFunction( "STRING_TO_HEX" );
		
		lexicalDictionary.addFunction( "HEX_TO_INTEGER" );
		lexicalDictionary.addFunction( "HEX_TO_SIGNED_INTEGER" );		
		lexicalDictionary.addFunction( "HEX_TO_DOUBLE" );
		lexicalDictionary.addFunction( "HEX_TO_FLOAT" );		
		
		lexicalDictionary.addFunction( "APPLICATION_SETSCRIPT_ONNETWORKCHANGE" );
		lexicalDictionary.addFunction( "NETWORK_GETSTATE" );

		lexicalDictionary.addFunction( "BUTTON_SELECT" );
		lexicalDictionary.addFunction( "NAVIGATIONBAR_SELECTBUTTON" );
		
		lexicalDictionary.addFunction( "ASK_PREDEFINED" );
		
		lexicalDictionary.addFunction( "NAVIGATIONBAR_VALIDATE" );
		lexicalDictionary.addFunction( "NAVIGATIONBAR_CANCEL" );
		
		lexicalDictionary.addFunction( "CONTROL_ADD" );
		lexicalDictionary.addFunction( "CONTROL_SET_OPTIONS" );
		// The last registration. After this returns, lexicalDictionary holds every word added
		// above until initKeywords runs again or the field is reassigned.
		lexicalDictionary.addFunction( "CONTROL_SET_SCRIPT" );
	}
	
	
	/**
	 * Used as a set. Only the keys are read, through containsKey, and the empty-string values are
	 * never looked at.
	 */
	public HashMap<String, String> blockingFunctions;
	/**
	 * Builds a new map and puts seven GOTO_ names in it as keys. Calling it again drops any keys
	 * added from outside and restores exactly these seven.
	 */
	public void initBlockingFunctions()
	{
		// A fresh HashMap means lookups are exact and case-sensitive, so "goto_node" is not found
		// even though "GOTO_NODE" is.
		blockingFunctions = new HashMap<String, String>();
		// Every key here is also registered through addFunction in initKeywords, but this map is
		// kept independently of the dictionary.
		blockingFunctions.put("GOTO_NODE", "");
		blockingFunctions.put("GOTO_NODEBYALIAS", "");
		blockingFunctions.put("GOTO_ELEMENTBYCODE", "");
		blockingFunctions.put("GOTO_ELEMENTBYALIAS", "");
		blockingFunctions.put("GOTO_FUNCTION", "");
		blockingFunctions.put("GOTO_CONTEXTFUNCTION", "");
		blockingFunctions.put("GOTO_UNISEARCH", "");
	}
			
	/**
	 * Answers from the map alone, without checking whether the name is a registered function.
	 * isBlockingFunction("GOTO_NODE") is true, while "GOTO_HOME" and "GOTO" are false.
	 */
	public boolean isBlockingFunction( String functionName )
	{
		// HashMap accepts null keys, and none is stored, so a null name returns false rather than
		// throwing. The call throws only if blockingFunctions itself is null.
		return ( blockingFunctions.containsKey( functionName ) );
	}
	


	/**
	 * Forwards to lexicalDictionary with no null check on the field, so the result depends
	 * entirely on the words registered in initKeywords.
	 */
	public boolean isFunction( String ident )
	{
		return lexicalDictionary.isFunction(ident);
	}
	
	/**
	 * Forwards the same way. This class registers nothing through a separate async call, so the
	 * answer comes from how the dictionary evaluates its stored entries.
	 */
	public boolean isAsyncInstruction( String ident )
	{
		return lexicalDictionary.isAsyncInstruction(ident);
	}
	
	/**
	 * Asks the dictionary about the category filled by the addConditional calls, for example IF,
	 * WHILE, CASE and TRY.
	 */
	public boolean isConditional( String ident )
	{
		return lexicalDictionary.isConditional(ident);
	}
	
	/**
	 * Asks the dictionary about the category filled by the addBoolean calls, which here holds only
	 * TRUE and FALSE.
	 */
	public boolean isBoolean( String ident )
	{
		return lexicalDictionary.isBoolean(ident);
	}

}
