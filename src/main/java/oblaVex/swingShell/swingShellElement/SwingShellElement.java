/*
 * Represents one configurable shell element, filled from a single row of the local configuration
 * database found by its ID. The constructor can run loadElementData, which picks one of two query
 * layouts from a global flag, copies the columns into fields, and then derives a search-flag
 * bitmask and an activation comparison from the raw values. Function parameters are loaded later,
 * on the first call to getElementParameters. shouldDisplay combines the active flag, the
 * activation comparison and any user visibility override into a single display decision. Every
 * field can also be overwritten through its setter after loading.
 */
package oblaVex.swingShell.swingShellElement;

import com.elratix.swingmobileengine.SwingMobileApplication;

import swingMain.classes.SwingAppliData;

import oblaVex.swingComparison.SwingComparison;
import oblaVex.swingComparison.SwingComparisonOperatorType;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import oblaVex.swingUITheme.SwingIconItem;
import oblaVex.swingUtils.SwingConvert;


public class SwingShellElement implements SwingShellElementInterface{

	// ================================================================================================================
	// CONSTANTS DECLARATION
	// ================================================================================================================

	// hyperSearch parameter flags (prior = priority)
	public static final int PRIOR_SEARCH_PARAM_ADD = 1;
	/**
	 * The flag values are distinct bits, so any mix of them fits in one int.
	 * pastePriorSearchParameters sets this UPDATE bit when it finds the word "view" in the stored
	 * string, not "update".
	 */
	public static final int PRIOR_SEARCH_PARAM_UPDATE = 2;
	public static final int PRIOR_SEARCH_PARAM_DELETE = 4;
	

	// ================================================================================================================
	// INSTANCES DECLARATION
	// ================================================================================================================

	/**
	 * reference to Activity object & application main datas
	 */
	private SwingAppliData appliData;
	
	// element datas
	private String formelement_ID;
	private String elementCode;
	private String elementCodeAlias;
	private String elementLabel;
	private SwingIconItem icon;
	private String displayZone;
	private int displayPosition;
	private boolean persistent;
	private boolean active;
	private boolean breakpoint;
	private boolean flashing;
	private boolean alarm;
	private boolean displayAlarmValue;
	
	// info for the hyperSearch
	private String xmlmodel_ID_Search;
	/**
	 * Bitmask of the PRIOR_SEARCH_PARAM_* flags. It starts at 0 and is only OR-ed by
	 * pastePriorSearchParameters, so for example "add view" gives 1|2 = 3.
	 */
	private int priorSearchParameters;
	private boolean searchWithNode;
	private String searchExtraQuery;
	
	// script associated with that element
	private String enterScript;
	private String enterScriptCode;
	private String exitScript;
	private String exitScriptCode;
	
	// node & function associated with the element
	private String formnoeud_ID;
	private String formnoeud_ID_Parent;
	private String formfonction_ID;
	
	// activation
	private SwingComparison shellActivation;
	private boolean hideIfUnactive;
	
	// function parameters associated with the element
	private boolean elementParametersChecked;
	private SwingFunctionParam elementParameters;
	
	// user overrides of visibility and activation
	private boolean userVisible;
	/**
	 * When this is true, shouldDisplay ignores the active flag and the activation rule and returns
	 * userVisible instead.
	 */
	private boolean userVisibleSpecified;
	private boolean userEnabled;
	/**
	 * The user enabled pair is only stored and returned here. shouldDisplay does not consult it.
	 */
	private boolean userEnabledSpecified;
	
	private String notification;
	private int elementColor;
	private boolean pageJump;
	/**
	 * The 0 is passed as the fallback to stringToUIColor, so it remains the value when the column
	 * is absent or cannot be converted.
	 */
	private int backgroundColor = 0;
	
	private String translatedElementLabel;
	
	private String languageKey;
	
	// debug handler
	private SwingDebug debug;


	// ================================================================================================================
	// CONSTRUCTOR DEFINITION
	// ================================================================================================================
	/**
	 * constructor for ShellElement with only the formelement_ID available
	 * @param formelement_ID
	 * @param appliData
	 */
	public SwingShellElement(String formelement_ID, SwingAppliData appliData){

		// Delegates with doLoad set to true, so the element is filled from the database at once.
		this(formelement_ID, appliData, true);
		
	}

	/**
	 * constructor for ShellElement with only the formelement_ID available & the possibility to not load form the DB
	 * @param formelement_ID
	 * @param appliData
	 * @param doLoad
	 */
	public SwingShellElement(String formelement_ID, SwingAppliData appliData, boolean doLoad){
		
		super();
		this.appliData = appliData;
		this.formelement_ID = formelement_ID;
		SwingMobileApplication applicationContext = (SwingMobileApplication) appliData.getActivity().getApplicationContext();
		// The debug handler is obtained from the static accessor, not from appliData.
		this.debug = SwingMobileApplication.getDebug();
		// Parameters are not read here. They are fetched on the first call to
		// getElementParameters.
		this.elementParametersChecked = false;
		
		// With doLoad false, every field keeps its Java default (null, false or 0) until a setter
		// or setElementData fills it.
		if (doLoad)
			loadElementData();
	}

	/**
	 * load mandatory data for that element from the local DB 
	 */
	private void loadElementData(){

		String szQuery;
		SwingShellElementConfig shellConfig;
		SwingDatabaseQuery	queryShellElementData;
		
		// When the flag is false, the older sw_data_formelement table is read. Its columns are
		// aliased to the same names the other branch uses, so the field-reading code below is
		// shared by both layouts.
		if (SwingMobileApplication.swingV4 == false){
			szQuery = 
				"SELECT fe.codeFormelement AS elementCode, fe.codeAlias AS elementCodeAlias, fe.libelle AS elementLabel, fe.cleLangue AS languageKey," +
				" fe.emplacement AS displayZone, fe.noOrdre AS displayPosition, fe.persistantElement AS persistent, fe.actif AS active, fe.breakpoint AS breakpoint," +
				" fe.clignotant AS flashing, fe.alarme AS alarm, fe.afficheResultat AS displayAlarmValue," +
				" fe.hideIfDisabled AS hideIfUnactive," + 
				" scriptOpen.script AS enterScript, scriptOpen.codeFormScript AS enterScriptCode, scriptClose.script AS exitScript, scriptClose.codeFormScript AS exitScriptCode," +
				" fe.nomTableAct AS activationTableName, fe.nomChampAct AS activationFieldName, fe.sqlQueryAct AS queryActivation, fe.varShellAct AS shellVariableActivation, fe.operateurAct AS activationOperator, fe.valeurAct AS valueActivation," +
				" fe.xmlmodel_ID_Search AS confxmlmodel_ID_Search, fe.parametreHyperSearch AS priorSearchParameters, fe.noeudDansHyperSearch AS searchWithNode, fe.searchExtraQuery, fe.codeImage AS imageCode," +
				" fe.formnoeud_ID AS confnode_ID, fe.formfonction_ID AS conffunction_ID, fe.formnoeud_ID_Parent AS confnode_ID_Parent," +
				" elementConfigXml.dataContentMobile AS xmlData" + 
				" FROM sw_data_formelement AS fe" +
				" LEFT JOIN sw_data_formscript AS scriptOpen ON scriptOpen.formscript_ID = fe.formscript_ID_Open" +
				" LEFT JOIN sw_data_formscript AS scriptClose ON scriptClose.formscript_ID = fe.formscript_ID_Close" +
				" LEFT JOIN sw_data_xmlmodel AS elementConfigXml ON elementConfigXml.xmlmodel_ID = fe.xmlmodel_ID" +
				" WHERE fe.formelement_ID = ?";
		}
		else{
			
			// This layout prefixes every table with the configuration schema name. It appends the
			// overload columns and the background color column only when the database reports
			// them, and the reading code checks the same two flags, so it never asks for a column
			// that was not selected.
			szQuery = 
				"SELECT ci.codeConfItem AS elementCode, ci.aliasCode AS elementCodeAlias, ci.label AS elementLabel, ci.translationKey AS languageKey," +
				" ci.location AS displayZone, ci.orderNumber AS displayPosition, ci.persistantElement AS persistent, ci.enabled AS active, ci.breakpoint AS breakpoint," +
				" ci.flashingAlarm AS flashing, ci.alarm AS alarm, ci.environmentActivation, ci.showResult AS displayAlarmValue, ci.hideIfDisabled AS hideIfUnactive," + 
				" scriptOpen.script AS enterScript, scriptOpen.CodeConfscript AS enterScriptCode, scriptClose.script AS exitScript, scriptClose.CodeConfscript AS exitScriptCode," +
				" ci.activationTableName, ci.activationFieldName, ci.queryActivation, ci.shellVariableActivation, ci.activationOperator, ci.valueActivation," +
				" ci.confxmlmodel_ID_Search, ci.hypersearchParameters AS priorSearchParameters, ci.nodeInsideHypersearch AS searchWithNode, ci.searchExtraQuery, ci.imageCode," +
				" ci.confnode_ID, ci.conffunction_ID, ci.confnode_ID_Parent,"+
				" elementConfigXml.dataContentMobile AS xmlData"+
				(appliData.getDatabase().isOverloadsAvailable()?
				", ci.pageJump, ci.notification, ci.shellGroupVariable":"")+
				(appliData.getDatabase().isShellElementHasBackgroundColor()?
				", ci.backgroundColor":"")+
				" FROM " 
				+appliData.getDatabase().getConfigSchemaName()+"sw_data_confItem AS ci"  +
				" LEFT JOIN "+ appliData.getDatabase().getConfigSchemaName() +"sw_data_confScript AS scriptOpen ON scriptOpen.confscript_ID = ci.confscript_ID_open" +
				" LEFT JOIN " +appliData.getDatabase().getConfigSchemaName()+ "sw_data_confScript AS scriptClose ON scriptClose.confscript_ID = ci.confscript_ID_close" +
				" LEFT JOIN "+appliData.getDatabase().getConfigSchemaName() +"sw_data_confXmlModel AS elementConfigXml ON elementConfigXml.confxmlmodel_ID = ci.confxmlmodel_ID"; 
			// This single placeholder is bound to formelement_ID in the factory call below.
			szQuery += " WHERE ci.confitem_ID = ?";	
		}	
		queryShellElementData = appliData.getDatabase().databaseQueryFactoryWithQuery(szQuery, this.formelement_ID);
		// Only one fetch is made, so at most the first matching row is used. When no row matches,
		// an error is logged together with the query text, and all fields keep their defaults.
		if (queryShellElementData.fetchQuery()){
			
			this.elementCode = queryShellElementData.fieldValueAsStringByName("elementCode");
			// Unlike elementCode, the alias is read with an explicit "" fallback.
			this.elementCodeAlias = queryShellElementData.fieldValueAsStringByName("elementCodeAlias", "");
			this.elementLabel = queryShellElementData.fieldValueAsStringByName("elementLabel");
			this.languageKey = queryShellElementData.fieldValueAsStringByName("languageKey");
			this.displayZone = queryShellElementData.fieldValueAsStringByName("displayZone");
			// Numeric and boolean columns are read with explicit fallbacks of 0 and false.
			this.displayPosition = queryShellElementData.fieldValueAsIntegerByName("displayPosition", 0);
			this.persistent = queryShellElementData.fieldValueAsBooleanByName("persistent", false);
			this.active = queryShellElementData.fieldValueAsBooleanByName("active", false);
			this.breakpoint = queryShellElementData.fieldValueAsBooleanByName("breakpoint", false);
			this.flashing = queryShellElementData.fieldValueAsBooleanByName("flashing", false);
			this.alarm = queryShellElementData.fieldValueAsBooleanByName("alarm", false);
			this.displayAlarmValue = queryShellElementData.fieldValueAsBooleanByName("displayAlarmValue", false);
			this.hideIfUnactive = queryShellElementData.fieldValueAsBooleanByName("hideIfUnactive", false);
			this.xmlmodel_ID_Search = queryShellElementData.fieldValueAsStringByName("confxmlmodel_ID_Search");
			this.searchWithNode = queryShellElementData.fieldValueAsBooleanByName("searchWithNode", false);
			this.searchExtraQuery = queryShellElementData.fieldValueAsStringByName("searchExtraQuery");
			this.enterScript = queryShellElementData.fieldValueAsStringByName("enterScript");
			this.enterScriptCode = queryShellElementData.fieldValueAsStringByName("enterScriptCode");
			this.exitScript = queryShellElementData.fieldValueAsStringByName("exitScript");
			this.exitScriptCode = queryShellElementData.fieldValueAsStringByName("exitScriptCode");
			this.formnoeud_ID = queryShellElementData.fieldValueAsStringByName("confnode_ID");
			this.formnoeud_ID_Parent = queryShellElementData.fieldValueAsStringByName("confnode_ID_Parent");
			this.formfonction_ID = queryShellElementData.fieldValueAsStringByName("conffunction_ID");	
			
			String shellGroupVariable = null;
			// with overloads these values are columns, otherwise they come from the element's xml config
			if (appliData.getDatabase().isOverloadsAvailable()){
				this.notification = queryShellElementData.fieldValueAsStringByName("notification");
				this.pageJump = queryShellElementData.fieldValueAsBooleanByName("pageJump");	
				shellGroupVariable = queryShellElementData.fieldValueAsStringByName("shellGroupVariable");
			}
			else{
				String xmlDatas = queryShellElementData.fieldValueAsStringByName("xmlData");
				shellConfig = null;
				// The XML is parsed only when the text is non-empty. Without it, notification
				// stays null, pageJump is false and shellGroupVariable is null.
				if (xmlDatas != null && xmlDatas.length() > 0){
					shellConfig = new SwingShellElementConfig(xmlDatas);
				}	
				this.notification = shellConfig != null?shellConfig.getNotification():null;
				
				this.pageJump = shellConfig != null?
						(shellConfig.isPageJump()?true:false) : false;
				
				if (shellConfig != null)
					shellGroupVariable = shellConfig.getShellGroupVariable();
			}
			
			// we can have a background color in formElement table.
			if (appliData.getDatabase().isShellElementHasBackgroundColor()){
				// The current value, 0, is passed as the fallback color for when the stored string
				// does not convert.
				this.backgroundColor = SwingConvert.stringToUIColor(queryShellElementData.fieldValueAsStringByName("backgroundColor"), backgroundColor);
			}
			
			// Only the flag-true query selects the environmentActivation column. The other branch
			// passes "" instead, so pasteShellActivationParameters never builds the environment
			// variant for the older layout.
			if (SwingMobileApplication.swingV4){
				pasteShellActivationParameters(
						queryShellElementData.fieldValueAsStringByName("activationTableName", ""),
						queryShellElementData.fieldValueAsStringByName("activationFieldName", ""),
						queryShellElementData.fieldValueAsStringByName("queryActivation", ""),
						queryShellElementData.fieldValueAsStringByName("shellVariableActivation", ""),
						shellGroupVariable,
						queryShellElementData.fieldValueAsStringByName("environmentActivation", ""),
						queryShellElementData.fieldValueAsStringByName("activationOperator", ""),
						queryShellElementData.fieldValueAsStringByName("valueActivation", ""));
			}
			else{
				// Every string is read with a "" fallback here because
				// pasteShellActivationParameters calls isEmpty on several of them without a null
				// check.
				pasteShellActivationParameters(
						queryShellElementData.fieldValueAsStringByName("activationTableName", ""),
						queryShellElementData.fieldValueAsStringByName("activationFieldName", ""),
						queryShellElementData.fieldValueAsStringByName("queryActivation", ""),
						queryShellElementData.fieldValueAsStringByName("shellVariableActivation", ""),
						shellGroupVariable,
						"",
						queryShellElementData.fieldValueAsStringByName("activationOperator", ""),
						queryShellElementData.fieldValueAsStringByName("valueActivation", ""));
			}
			
			// The "" fallback keeps indexOf in pastePriorSearchParameters from being called on
			// null.
			pastePriorSearchParameters(queryShellElementData.fieldValueAsStringByName("priorSearchParameters", ""));
			// The image code is turned into an icon object through the current UI theme.
			this.icon = appliData.getUITheme().themeIcon(queryShellElementData.fieldValueAsStringByName("imageCode"));
			debug.addDebug("Shell", "ShellElement", "loadElementData", "Element loaded : " + this.elementLabel, "",SwingDebugLogLevel.INFORMATION, appliData.getActivity());
		}
		else{
			debug.addDebug("Shell", "ShellElement", "loadElementData", "Element not loaded : " + this.formelement_ID, szQuery, SwingDebugLogLevel.ERROR, appliData.getActivity());
		}
			
		// The query is closed and released on both the found and not-found paths.
		queryShellElementData.closeQuery();
		queryShellElementData.dealloc();

	}
	
	
	/**
	 * @param elementCode : code of this shell element (this is an enter script)
	 * @param iconCode : display icon code of this shell element
	 * @param enterScriptCode : enter script that must be executed
	 */
	public void setElementData(String elementCode, String iconCode, String enterScriptCode){
		// Forges the element from a script code instead of an element row. The fields change only
		// when a script row with a non-null ID is found; otherwise the element is left untouched.
		// The script's own ID is fetched only to test for that null.
		String szQuery;
		SwingDatabaseQuery query;
		
		if (SwingMobileApplication.swingV4){
			szQuery = 
				"SELECT confscript_ID, script"+
				" FROM "+appliData.getDatabase().getConfigSchemaName()+"sw_data_confScript"+
				" WHERE CodeConfscript = ?";
		}
		else{
			// The older table's ID column is aliased to confscript_ID so the null check below
			// works for both layouts.
			szQuery = 
				"SELECT formscript_ID AS confscript_ID, script"+
				" FROM sw_data_formscript"+
				" WHERE codeFormscript = ?";
		}
		
		query = appliData.getDatabase().databaseQueryFactoryWithQuery(szQuery, enterScriptCode);
		
		// elementCode, enterScript, enterScriptCode and icon are assigned together, so a failed
		// lookup leaves all four as they were, with none partly updated.
		if (query.fetchQuery() && !query.fieldIsNullByName("confscript_ID")){
			// here we forge the shell element
			this.elementCode = elementCode;
			this.enterScript = query.fieldValueAsStringByName("script");
			this.enterScriptCode = enterScriptCode;
			this.icon = appliData.getUITheme().themeIcon(iconCode);
		}
		query.closeQuery();
		query.dealloc();
	}

	/**
	 * load function parameters for that element 
	 * from the local DB
	 */
	private void loadElementParameters(){

		// Reads every parameter row for this element into one SwingFunctionParam. Called only from
		// getElementParameters.
		String szQuery;
		boolean isFirstLoop = true;
		SwingDatabaseQuery query;
		
		if (SwingMobileApplication.swingV4){
			szQuery = "SELECT parameterCode, parameterValue FROM " 
						+appliData.getDatabase().getConfigSchemaName()+"sw_data_confFunctionParam WHERE confitem_ID = ?";
		}
		else{
			szQuery = "SELECT codeParam AS parameterCode, valeurParam AS parameterValue FROM sw_data_formfonctionparam WHERE formelement_ID = ?";
		}

		query = appliData.getDatabase().databaseQueryFactoryWithQuery(szQuery, this.formelement_ID);

		// The parameter object is created on the first row only. With zero rows, no object is
		// created and elementParameters keeps its previous value, which is null on a fresh
		// element.
		while (query.fetchQuery()){
			if (isFirstLoop){
				this.elementParameters = new SwingFunctionParam(appliData.getTranslator());
				isFirstLoop = false;
			}
			// Missing codes or values are passed as "".
			this.elementParameters.addParam(
					query.fieldValueAsStringByName("parameterCode", ""),
					query.fieldValueAsStringByName("parameterValue", ""));
		}
		query.closeQuery();
		query.dealloc();
	}
	
	/**
	 * paste hyperSearch parameters into local int flags from the string read from local DB
	 * @param priorSearchParametersStr
	 */
	private void pastePriorSearchParameters(String priorSearchParametersStr){

		// Matching is by substring, so the separators and the order of words do not matter. For
		// example, "delete,add" sets 4|1 = 5. Bits are only ever added, so calling this again
		// accumulates with the existing mask and never clears it.
		if (priorSearchParametersStr.indexOf("add") > -1)
			this.priorSearchParameters |= PRIOR_SEARCH_PARAM_ADD;

		if (priorSearchParametersStr.indexOf("view") > -1)
			this.priorSearchParameters |= PRIOR_SEARCH_PARAM_UPDATE;

		if (priorSearchParametersStr.indexOf("delete") > -1)
			this.priorSearchParameters |= PRIOR_SEARCH_PARAM_DELETE;
	}

	
	/**
	 * 
	 * @param tableName			Name of the table use to activate element
	 * @param fieldName			Name of the table's field use to activate element
	 * @param sqlQueryAct		SQL Query (typically results of a SELECT COUNT to search in database if item must be activated
	 * @param shellVariableName	Shell variable name
	 * @param shellGroupName	Shell group variable
	 * @param environmentName   environment variable to evaluate
	 * @param operateurAct		String describing operator of evaluation (such as b = bool, = , 0 = ...)
	 * @param valeurAct			value use for evaluation
	 */
	private void pasteShellActivationParameters(String tableName, String fieldName, String sqlQueryAct, String shellVariableName, 
			String shellGroupName, String environmentName, String operateurAct, String valeurAct){
		
		// A non-empty SQL query takes priority over every other setting. The precondition is that
		// sqlQueryAct, shellVariableName and environmentName are non-null, because isEmpty is
		// called on them directly.
		if (!sqlQueryAct.isEmpty())
		{
			// The comparison is configured as the query's result not equal to "0", with no table,
			// field or shell variable involved.
			this.shellActivation = new SwingComparison( SwingComparisonOperatorType.NotEquals,
												 	 "0",
													 appliData.getTranslator(), 
													 sqlQueryAct, 
													 appliData.getDatabase());
		}
		else
		{
			// A null or empty operator leaves shellActivation unchanged, which is null on a
			// freshly loaded element.
			if (operateurAct == null)
				return;
			if (!operateurAct.isEmpty())
			{
				// A table and field pair is used only when both names are non-empty. With just one
				// of them set, the code falls through to the shell-variable case.
				if (tableName != null && !tableName.isEmpty() && fieldName != null && !fieldName.isEmpty())
				{
					this.shellActivation = new SwingComparison(	tableName,
														 fieldName, 
														 SwingConvert.stringToComparisonOperatorType(operateurAct), 
														 valeurAct, 
														 appliData.getTranslator(), 
														 appliData.getDatabase());
				}
				else
				{
					// When the shell variable name is also empty, no comparison is built and the
					// element has no activation rule.
					if (!shellVariableName.isEmpty())
					{
						// The environment name selects the six-argument comparison. The older
						// layout always passes "" here, so it always takes the five-argument form.
						if (environmentName.isEmpty())
						{
							this.shellActivation = new SwingComparison(	SwingConvert.stringToComparisonOperatorType(operateurAct),
																		valeurAct, 
																		appliData.getTranslator(), 
																		shellVariableName,
																		shellGroupName);
						}
						else
						{
							this.shellActivation = new SwingComparison(	SwingConvert.stringToComparisonOperatorType(operateurAct),
																		valeurAct, 
																		appliData.getTranslator(), 
																		shellVariableName,
																		shellGroupName,
																		environmentName);
						}
					}					
				}
			}
		}
	}
	
	/**
	 * Translate element label. If translation key exist we take it, else we take a "contextual" translation.
	 */
	public void translateElementLabel() {
		// A non-null, non-empty language key wins. Otherwise the raw label goes through the
		// application translator. The result is cached in translatedElementLabel; nothing in this
		// class calls this method, so getTranslatedElementLabel returns null until it has been
		// run.
		if ((languageKey != null) && (languageKey.length() > 0)) {
			this.translatedElementLabel = SwingLanguage.getInstance().getTextWithKey(languageKey);
		} else 
			this.translatedElementLabel = appliData.getTranslator().getTranslatedString(elementLabel);
	}
	
	/**
	 * Check activation rule and evaluate if the element need to be displayed
	 * Take into account the userVisible/userVisibleSpecified if present
	 * @param forceEvaluate		if true force to evaluate the activation rule, else keep the current result
	 * @return	true if the shell element can be displayed, false otherwise
	 */
	public boolean shouldDisplay(boolean forceEvaluate) {
		
		// With forceEvaluate set, the rule is evaluated again even if a result already exists.
		// This happens even when a user override later means the result is not consulted.
		if (forceEvaluate && this.shellActivation != null)
			this.shellActivation.evaluateActivation();
		
		// This branch applies only to an active element with no user override. It hides the
		// element only when the rule evaluates to false and hideIfUnactive is set, so an inactive
		// result with hideIfUnactive false still displays.
		if (this.active == true && !userVisibleSpecified){
			if (this.shellActivation != null){
				// When forceEvaluate is false, the rule is evaluated lazily, once, and its result
				// is reused by later calls.
				if (!this.shellActivation.isActivationEvaluated())
					this.shellActivation.evaluateActivation();
				
				if (!this.shellActivation.getActivationResult() && this.hideIfUnactive)
					return false;
			}
		} else
			if (!(userVisibleSpecified && userVisible))
				return false;
		
		return true;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString(){

		SwingStringEx szReturn = new SwingStringEx(">> SwingShellElement :\n", 5120);

		szReturn.innerAppend("  " + String.format("formelement_ID = %s\n", this.formelement_ID));
		szReturn.innerAppend("  " + String.format("elementCode = %s\n", this.elementCode));
		szReturn.innerAppend("  " + String.format("elementCodeAlias = %s\n", this.elementCodeAlias));
		szReturn.innerAppend("  " + String.format("elementLabel = %s\n", this.elementLabel));
		szReturn.innerAppend("  " + String.format("displayPosition = %d\n", this.displayPosition));
		szReturn.innerAppend("  " + String.format("persistent = %b\n", this.persistent));
		szReturn.innerAppend("  " + String.format("active = %b\n", this.active));
		szReturn.innerAppend("  " + String.format("breakpoint = %b\n", this.breakpoint));
		szReturn.innerAppend("  " + String.format("flashing = %b\n", this.flashing));
		szReturn.innerAppend("  " + String.format("alarm = %b\n", this.alarm));
		szReturn.innerAppend("  " + String.format("displayAlarmValue = %b\n", this.displayAlarmValue));
		szReturn.innerAppend("  " + String.format("xmlmodel_ID_Search = %s\n", this.xmlmodel_ID_Search));
		// The search bitmask is printed as words, one for each set bit, in add, update, delete
		// order.
		szReturn.innerAppend("  "+"priorSearchParameters =");
		if ((this.priorSearchParameters & PRIOR_SEARCH_PARAM_ADD) != 0)
			szReturn.innerAppend(" Add");
		if ((this.priorSearchParameters & PRIOR_SEARCH_PARAM_UPDATE) != 0)
			szReturn.innerAppend(" Update");
		if ((this.priorSearchParameters & PRIOR_SEARCH_PARAM_DELETE) != 0)
			szReturn.innerAppend(" Delete");
		szReturn.innerAppend("  "+"\n");
		szReturn.innerAppend("  " + String.format("searchWithNode = %b\n", this.searchWithNode));
		szReturn.innerAppend("  " + String.format("searchExtraQuery = %s\n", this.searchExtraQuery));
		szReturn.innerAppend("  " + String.format("enterScript = %s\n", this.enterScript));
		szReturn.innerAppend("  " + String.format("exitScript = %s\n", this.exitScript));
		szReturn.innerAppend("  " + String.format("hideIfUnactive = %b\n", this.hideIfUnactive));
		szReturn.innerAppend("  " + String.format("formnoeud_ID = %s\n", this.formnoeud_ID));
		szReturn.innerAppend("  " + String.format("formfonction_ID = %s\n", this.formfonction_ID));
		szReturn.innerAppend("  " + String.format("formnoeud_ID_Parent = %s\n", this.formnoeud_ID_Parent));
		szReturn.innerAppend("  " + String.format("elementParametersChecked = %b\n", this.elementParametersChecked));
		szReturn.innerAppend("  " + String.format("elementParameters = %s\n", this.elementParameters));
		szReturn.innerAppend("  " + String.format("icon = %s\n", this.icon));
		szReturn.innerAppend("  " + String.format("shellActivation = %s\n", this.shellActivation));

		// Only the fields listed above are included. Notification, colors, pageJump, language
		// fields and the user overrides are not printed.
		return szReturn.getText().toString();
	}
	
	
	// ================================================================================================================
	// ACCESSORS DECLARATION
	// ================================================================================================================
	

	public SwingAppliData getAppliData() {
		return appliData;
	}
	
	public String getFormelement_ID() {
		return formelement_ID;
	}

	public String getElementCode() {
		return elementCode;
	}
	
	public String getElementCodeAlias() {
		return elementCodeAlias;
	}
	
	public String getElementLabel() {
		return elementLabel;
	}

	public SwingIconItem getIcon() {
		return icon;
	}
	
	public String getDisplayZone() {
		return displayZone;
	}
	
	public int getDisplayPosition() {
		return displayPosition;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public boolean isActive() {
		return active;
	}
	
	public boolean isBreakpoint() {
		return breakpoint;
	}

	public boolean isFlashing() {
		return flashing;
	}
	
	public boolean isAlarm() {
		return alarm;
	}

	public boolean isDisplayAlarmValue() {
		return displayAlarmValue;
	}

	public String getXmlmodel_ID_Search() {
		return xmlmodel_ID_Search;
	}
	
	public int getPriorSearchParameters() {
		return priorSearchParameters;
	}

	public boolean isSearchWithNode() {
		return searchWithNode;
	}
	
	public String getSearchExtraQuery() {
		return searchExtraQuery;
	}

	public String getEnterScript() {
		return enterScript;
	}
	
	public String getEnterScriptCode() {
		return enterScriptCode;
	}

	public String getExitScript() {
		return exitScript;
	}
	
	public String getExitScriptCode() {
		return exitScriptCode;
	}

	public SwingComparison getShellActivation() {
		return shellActivation;
	}

	public boolean isHideIfUnactive() {
		return hideIfUnactive;
	}
	
	public String getFormnoeud_ID() {
		return formnoeud_ID;
	}

	public String getFormfonction_ID() {
		return formfonction_ID;
	}
	
	public String getFormnoeud_ID_Parent() {
		return formnoeud_ID_Parent;
	}
	
	public SwingFunctionParam getElementParameters() {
		
		// The first call loads the parameters and then sets the flag, so later calls return the
		// cached value even when it is null. Resetting the flag to false forces a reload, but with
		// zero rows that reload keeps the old object rather than clearing it.
		if (this.elementParametersChecked==false){
			this.loadElementParameters();
			this.elementParametersChecked=true;
		}
		return elementParameters;
	}

	public boolean isElementParametersChecked() {
		return elementParametersChecked;
	}

	public boolean isUserVisible()
	{
		return userVisible;
	}

	public boolean isUserVisibleSpecified()
	{
		return userVisibleSpecified;
	}

	public boolean isUserEnabled()
	{
		return userEnabled;
	}

	public boolean isUserEnabledSpecified()
	{
		return userEnabledSpecified;
	}

	public String getNotification() {
		return notification;
	}

	public int getElementColor() {
		return elementColor;
	}

	public boolean isPageJump() {
		return pageJump;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}
	
	public String getTranslatedElementLabel() {
		return translatedElementLabel;
	}

	public String getLanguageKey() {
		return languageKey;
	}

	public SwingDebug getDebug() {
		return debug;
	}


	// ================================================================================================================
	// MUTATORS DECLARATION
	// ================================================================================================================
	
	public void setAppliData(SwingAppliData appliData) {
		this.appliData = appliData;
	}

	public void setFormelement_ID(String formelement_ID) {
		this.formelement_ID = formelement_ID;
	}

	public void setElementCode(String elementCode) {
		this.elementCode = elementCode;
	}

	public void setElementCodeAlias(String elementCodeAlias) {
		this.elementCodeAlias = elementCodeAlias;
	}

	public void setElementLabel(String elementLabel) {
		this.elementLabel = elementLabel;
	}

	public void setIcon(SwingIconItem icon) {
		this.icon = icon;
	}

	public void setDisplayZone(String displayZone) {
		this.displayZone = displayZone;
	}

	public void setDisplayPosition(int displayPosition) {
		this.displayPosition = displayPosition;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public void setActive(boolean active) {
		// Changing active affects shouldDisplay only while no user visibility override is
		// specified.
		this.active = active;
	}

	public void setBreakpoint(boolean breakpoint) {
		this.breakpoint = breakpoint;
	}

	public void setFlashing(boolean flashing) {
		this.flashing = flashing;
	}

	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}

	public void setDisplayAlarmValue(boolean displayAlarmValue) {
		this.displayAlarmValue = displayAlarmValue;
	}

	public void setXmlmodel_ID_Search(String xmlmodel_ID_Search) {
		this.xmlmodel_ID_Search = xmlmodel_ID_Search;
	}

	public void setPriorSearchParameters(int priorSearchParameters) {
		// Replaces the whole bitmask, unlike pastePriorSearchParameters, which only ORs bits in.
		this.priorSearchParameters = priorSearchParameters;
	}

	public void setSearchWithNode(boolean searchWithNode) {
		this.searchWithNode = searchWithNode;
	}

	public void setSearchExtraQuery(String searchExtraQuery) {
		this.searchExtraQuery = searchExtraQuery;
	}

	public void setEnterScript(String enterScript) {
		// Only the script text changes. enterScriptCode keeps whatever value it had.
		this.enterScript = enterScript;
	}

	public void setExitScript(String exitScript) {
		this.exitScript = exitScript;
	}

	public void setShellActivation(SwingComparison shellActivation) {
		// Passing null removes the activation rule, so shouldDisplay then relies only on the
		// active flag and the overrides.
		this.shellActivation = shellActivation;
	}

	public void setHideIfUnactive(boolean hideIfUnactive) {
		this.hideIfUnactive = hideIfUnactive;
	}

	public void setFormnoeud_ID(String formnoeud_ID) {
		this.formnoeud_ID = formnoeud_ID;
	}

	public void setFormfonction_ID(String formfonction_ID) {
		this.formfonction_ID = formfonction_ID;
	}

	public void setFormnoeud_ID_Parent(String formnoeud_ID_Parent) {
		this.formnoeud_ID_Parent = formnoeud_ID_Parent;
	}

	public void setElementParameters(SwingFunctionParam elementParameters) {
		this.elementParameters = elementParameters;
	}

	public void setElementParametersChecked(boolean elementParametersChecked) {
		this.elementParametersChecked = elementParametersChecked;
	}

	public void setUserVisible(boolean userVisible)
	{
		// Also marks the override as specified, so shouldDisplay immediately follows userVisible.
		this.userVisible = userVisible;
		this.userVisibleSpecified = true;
	}

	public void setUserVisibleSpecified(boolean userVisibleSpecified)
	{
		// Setting this to false returns shouldDisplay to rule-based evaluation. The stored
		// userVisible value is kept for any later override.
		this.userVisibleSpecified = userVisibleSpecified;
	}

	public void setUserEnabled(boolean userEnabled)
	{
		this.userEnabled = userEnabled;
		// Marks the enabled override as specified as well, although no method shown here reads
		// either value for a decision.
		this.userEnabledSpecified = true;
	}

	public void setUserEnabledSpecified(boolean userEnabledSpecified)
	{
		this.userEnabledSpecified = userEnabledSpecified;
	}
	
	public void setNotification(String notification) {
		this.notification = notification;
	}

	public void setElementColor(int elementColor) {
		this.elementColor = elementColor;
	}

	public void setPageJump(boolean pageJump) {
		this.pageJump = pageJump;
	}

	public void setTranslatedElementLabel(String translatedElementLabel) {
		// Overwrites the cached label directly. A later translateElementLabel call replaces it
		// again.
		this.translatedElementLabel = translatedElementLabel;
	}

	public void setLanguageKey(String languageKey) {
		this.languageKey = languageKey;
	}
	
	public void setDebug(SwingDebug debug) {
		this.debug = debug;
	}
}
