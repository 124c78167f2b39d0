/*
 * Builds the list of control descriptions for one form tab by reading control configuration rows
 * from the application database and turning each row into a SwingStudioPlayerControlItem. The
 * constructor only stores the form model ID, the current data row and the application data, so
 * loadControlsWithFormonglet_ID must be called before the list holds anything. Each row whose
 * component maps to a known input control type becomes one item, and its visibility and update
 * conditions become SwingComparison objects checked against the shared current data row. Once
 * loaded, the list can be searched by label or by linked control name, and all bound widgets can
 * be told to end editing together.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerControl;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import telroRo.SwingInputControlType;
import telroRo.swingRichTextEditor.classes.SwingRichTextEditorConfig;

import swingMain.classes.SwingAppliData;

import oblaVex.swingComparison.SwingComparison;
import oblaVex.swingComparison.SwingComparisonOperatorType;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingStudioPlayerControlCollection {
	private ArrayList<SwingStudioPlayerControlItem> controls;
	private String formmodele_ID;
	private SwingDataRow currentDataRow;
	private SwingAppliData appliData;

	public SwingStudioPlayerControlCollection(String formmodele_ID, SwingDataRow currentDataRow, SwingAppliData appliData) {
		this.controls = new ArrayList<SwingStudioPlayerControlItem>();
		this.formmodele_ID = formmodele_ID;
		this.currentDataRow = currentDataRow;
		this.appliData = appliData;
	}
	
	/**
	 * Picks the SQL from the schema flag. The swingV4 branch reads the English-named configuration
	 * table, prefixed with the config schema name. The other branch reads the older tables and
	 * aliases every column to the same names, so initNewControlItem can read either result with
	 * one set of field names. Returns true when at least one row was fetched, even if every row
	 * had an unknown component and added no item.
	 */
	public boolean loadControlsWithFormonglet_ID(String formonglet_ID) {
		String query;
		if (SwingMobileApplication.swingV4) {
			query = "SELECT c.confcontrol_ID, c.label, c.translationKey, c.metaColumn_ID, d.schemaColumn, d.mobileMandatory, d.mobileMask, d.schemaColumnLength, c.component, c.left, c.top, c.height," +
					" c.width, c.anchor, c.proposal, c.metaColumn_ID_activation, c.operatorActivation, c.valueActivation, c.metaColumn_ID_update, c.updateOperator, c.updateValue, " +
					" c.conftab_ID, c.controlBound, c.shellVariableUpdate, c.orderNumber " +
					"FROM "+appliData.getDatabase().getConfigSchemaName()+"sw_data_confControl AS c LEFT JOIN sw_sys_metaColumn AS d ON d.metacolumn_ID = c.metacolumn_ID " +
					"WHERE c.conftab_ID = ?1 " +
					"ORDER BY c.orderNumber ASC"; 
		} else {
			query = "SELECT c.formcontrole_ID AS confcontrol_ID, c.libelle AS label, c.cleLangue AS translationKey, c.dicochamp_ID AS metaColumn_ID, d.serveurNomChamp AS schemaColumn, d.champObligatoire AS mobileMandatory, d.mobileMasqueAffichage AS mobileMask, d.serveurLongChamp AS schemaColumnLength, c.composant AS component, c.posX AS left, c.posY AS top, c.hauteur AS height," +
					" c.largeur AS width, c.ancrage AS anchor, c.proposition AS proposal, c.dicochamp_ID_Act AS metaColumn_ID_activation, c.operateurAct AS operatorActivation, c.valeurAct AS valueActivation, c.dicochamp_ID_Mod AS metaColumn_ID_update, c.operateurMod AS updateOperator, c.valeurMod AS updateValue, " +
					" c.formonglet_ID AS conftab_ID, c.lienControle AS controlBound, c.varshellMaj AS shellVariableUpdate, c.noOrdre AS orderNumber " +
					"FROM sw_data_formcontrole AS c LEFT JOIN sw_sys_dicochamp AS d ON d.dicochamp_ID = c.dicochamp_ID " +
					"WHERE c.formonglet_ID = ?1 " +
					"ORDER BY c.noOrdre ASC";
		}
		SwingDatabase database = appliData.getDatabase();
		// The tab ID is bound to the ?1 placeholder rather than joined into the query text.
		SwingDatabaseQuery databaseQuery = database.databaseQueryFactoryWithQuery(query, new String[] { formonglet_ID });
		boolean success = false;
		// Rows arrive sorted by order number and are appended as fetched, so the controls list
		// keeps that display order.
		while (databaseQuery.fetchQuery()) {
			initNewControlItem(databaseQuery);
			success = true;
		}
		databaseQuery.closeQuery();
		databaseQuery.dealloc();
		return success;
	}
	
	/**
	 * Turns the query's current row into one item. A null component, or one that converts to
	 * Unknown, adds no item; instead an info message shows the control ID and the raw component
	 * text.
	 */
	private void initNewControlItem(SwingDatabaseQuery databaseQuery) {
		SwingInputControlType inputControlType = SwingInputControlType.Unknown; 
		if (!databaseQuery.fieldIsNullByName("component")) {
			String component = databaseQuery.fieldValueAsStringByName("component"); 
			inputControlType = SwingConvert.stringToInputControlType(component);
		}
		if (inputControlType != SwingInputControlType.Unknown) {
			// For a rich text box, the proposal column holds its editor config, and the config's
			// display mode picks the final type. Automatic reads the database variable
			// useTextboxInsteadOfRichTextbox: if it converts to true, the control becomes a
			// multiline text box. Any other mode keeps the RichTextBox type through the default
			// branch.
			if (inputControlType == SwingInputControlType.RichTextBox) {
				SwingRichTextEditorConfig dataConfig  = new SwingRichTextEditorConfig(databaseQuery.fieldValueAsStringByName("proposal"));
				switch (dataConfig.getDisplayMode()) {
				case Automatic:
					if (SwingConvert.stringToBoolean(appliData.getDbVariables().variableValueWithCode("useTextboxInsteadOfRichTextbox"))) {
						inputControlType = SwingInputControlType.TextBoxMultiline;
					} else {
						inputControlType = SwingInputControlType.RichTextBox;
					}
					break;
				case RichText:
					inputControlType = SwingInputControlType.RichTextBox;
					break;
				case SimpleText:
					inputControlType = SwingInputControlType.TextBoxMultiline;
					break;
				default:
					break;
				}
			} 
			SwingStudioPlayerControlItem item = new SwingStudioPlayerControlItem(inputControlType);
			item.setFormcontrole_ID(databaseQuery.fieldValueAsStringByName("confcontrol_ID"));
			item.setLabel(databaseQuery.fieldValueAsStringByName("label"));
			item.setLanguageKey(databaseQuery.fieldValueAsStringByName("translationKey"));
			// A null meta column ID becomes 0 and a null mandatory flag becomes false, through the
			// defaults passed to the getters.
			item.setDicochamp_ID(databaseQuery.fieldValueAsIntegerByName("metaColumn_ID", 0));
			item.setDbFieldName(databaseQuery.fieldValueAsStringByName("schemaColumn"));
			item.setRequiredField(databaseQuery.fieldValueAsBooleanByName("mobileMandatory", false));
			item.setDisplayMask(databaseQuery.fieldValueAsStringByName("mobileMask"));
			item.setProposition(databaseQuery.fieldValueAsStringByName("proposal"));
			item.setFormonglet_ID(databaseQuery.fieldValueAsStringByName("conftab_ID"));
			item.setLinkedControlName(databaseQuery.fieldValueAsStringByName("controlBound"));
			item.setShellVarUpdate(databaseQuery.fieldValueAsStringByName("shellVariableUpdate"));
			// A null column length is stored as 0.
			item.setMaxTextLength(!databaseQuery.fieldIsNullByName("schemaColumnLength") ? databaseQuery.fieldValueAsIntegerByName("schemaColumnLength") : 0);
			// Geometry is set only when left, top, height and width are all non-null; if any one
			// is null, all four stay at 0. Each value goes through dpValueOf with the activity
			// before it is stored.
			if ( !databaseQuery.fieldIsNullByName("left") && !databaseQuery.fieldIsNullByName("top") && !databaseQuery.fieldIsNullByName("height") && !databaseQuery.fieldIsNullByName("width")) {
				item.setX(SwingConvert.dpValueOf(databaseQuery.fieldValueAsIntegerByName("left"), appliData.getActivity()));
				item.setY(SwingConvert.dpValueOf(databaseQuery.fieldValueAsIntegerByName("top"), appliData.getActivity()));
				item.setWidth(SwingConvert.dpValueOf(databaseQuery.fieldValueAsIntegerByName("width"), appliData.getActivity()));
				item.setHeight(SwingConvert.dpValueOf(databaseQuery.fieldValueAsIntegerByName("height"), appliData.getActivity()));
			}
			if (!databaseQuery.fieldIsNullByName("anchor")) {
				item.setAnchor(SwingConvert.stringToAnchor(databaseQuery.fieldValueAsStringByName("anchor")));
			}
			// A visibility condition is built only when both its meta column ID and its operator
			// are present; the compared value may still be null.
			if (!databaseQuery.fieldIsNullByName("metaColumn_ID_activation") && !databaseQuery.fieldIsNullByName("operatorActivation")) {
				item.setVisibilityAct(
					initActivationForControl(databaseQuery.fieldValueAsIntegerByName("metaColumn_ID_activation")
						, SwingConvert.stringToComparisonOperatorType(databaseQuery.fieldValueAsStringByName("operatorActivation")), databaseQuery.fieldValueAsStringByName("valueActivation"))
				);
			}
			// The update condition follows the same rule, using the update column, operator and
			// value.
			if (!databaseQuery.fieldIsNullByName("metaColumn_ID_update") && !databaseQuery.fieldIsNullByName("updateOperator")) {
				item.setUpdateAct(
					initActivationForControl(databaseQuery.fieldValueAsIntegerByName("metaColumn_ID_update")
						, SwingConvert.stringToComparisonOperatorType(databaseQuery.fieldValueAsStringByName("updateOperator")), databaseQuery.fieldValueAsStringByName("updateValue"))
				);
			}
			this.controls.add(item);
		} else {
			String mgControlTypeNotDefined = SwingLanguage.getInstance().getTextWithKey("SwingStudioPlayerControlCollection_mgInputControlTypeNotDefined", SwingLanguageKeys.App_mgInputControlTypeNotDefined);
			String text = String.format("%s %s / %s", mgControlTypeNotDefined, databaseQuery.fieldValueAsStringByName("confcontrol_ID"), databaseQuery.fieldValueAsStringByName("component"));
			SwingMessageBox.showInfoMessage("SwingStudioPlayerControlCollection", text, appliData.getActivity(), false);
		}
	}

	/**
	 * Looks up the schema column name for the meta column ID with a scalar query, in which the
	 * integer ID is appended to the SQL text. It then builds a comparison on the current data row
	 * with the given operator and value, and calls evaluateActivation before returning it.
	 */
	private SwingComparison initActivationForControl(int metaColumn_ID, SwingComparisonOperatorType operator, String value) {
		String schemaColumn;
		if (SwingMobileApplication.swingV4) {
			String query = "SELECT schemaColumn FROM sw_sys_metaColumn WHERE metacolumn_ID = " + String.valueOf(metaColumn_ID);
			schemaColumn = this.appliData.getDatabase().executeScalarQueryWithString(query);
		} else {
			String query = "SELECT serveurNomChamp AS schemaColumn FROM sw_sys_dicochamp WHERE dicochamp_ID = " + String.valueOf(metaColumn_ID);
			schemaColumn = this.appliData.getDatabase().executeScalarQueryWithString(query);
		}
		SwingComparison comparison = new SwingComparison(currentDataRow, schemaColumn, operator, value, appliData.getTranslator());
		comparison.evaluateActivation();
		return comparison;
	}
	
	/**
	 * Returns the first control whose label exactly matches the given text, compared with case, or
	 * null when none does.
	 */
	public SwingStudioPlayerControlItem controlWithName(String label) {
		for (SwingStudioPlayerControlItem item : this.controls) {
			if (item.getLabel().contentEquals(label)) { return item; }
		}
		return null;
	}
	
	/**
	 * Finds the control whose linkedControlName equals controlName, that is, the control that
	 * points at the named one. Items with no link are skipped, and null is returned when nothing
	 * matches.
	 */
	public SwingStudioPlayerControlItem linkedControlWithName(String controlName) {
		// Retrieve main control from linked control
		for (SwingStudioPlayerControlItem item : controls) {
			String linkedControlName = item.getLinkedControlName();
			if (linkedControlName != null && linkedControlName.contentEquals(controlName)) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Dereferences each item's bound widget, so every item must have had setSwControl called
	 * before this runs.
	 */
	public void controlsEndEdition() {
		for (SwingStudioPlayerControlItem item : this.controls) {
			item.getSwControl().endEdition();
		}
	}
	
	/**
	 * Returns the internal list itself, so changes made by callers alter this collection.
	 */
	public ArrayList<SwingStudioPlayerControlItem> getControls() {
		return controls;
	}
	
	public String getFormmodele_ID() {
		return formmodele_ID;
	}

}
