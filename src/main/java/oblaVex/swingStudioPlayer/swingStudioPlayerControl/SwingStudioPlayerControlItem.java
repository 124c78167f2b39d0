/*
 * Holds one form control's configuration as loaded from the database, the widget bound to it, and
 * the scripts attached to its events. The input control type is fixed by the constructor; the
 * other properties are set afterwards through setters. The script list is created once and only
 * grows through addScriptItem. checkRequiredField reads the bound widget's properties to decide
 * whether a mandatory, visible control has been filled, and getDescription renders the fields as
 * text for toString.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerControl;

import java.util.ArrayList;

import telroRo.SwingControlInterface;
import telroRo.SwingInputControlType;
import telroRo.swingImageEditor.forms.SwingImageEditor;
import telroRo.swingMultiSelectView.forms.SwingMultiSelectView;
import telroRo.swingSignature.forms.SwingSignature;

import oblaVex.swingComparison.SwingComparison;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingStudioPlayer.SwingStudioPlayerControlScriptItem;
import oblaVex.swingTranslator.SwingTranslator;

public class SwingStudioPlayerControlItem {
	/**
	 * Created in the constructor and never replaced; each entry pairs an event type with its
	 * script code.
	 */
	private final ArrayList<SwingStudioPlayerControlScriptItem> scriptItems;
	/**
	 * Null until setSwControl is called. checkRequiredField and the collection's
	 * controlsEndEdition dereference it, so it must be set before either runs.
	 */
	private SwingControlInterface swControl;
	private SwingInputControlType inputControlType;
	private String label;
	private String languageKey;
	private String dbFieldName;
	private boolean requiredField;
	private String displayMask;
	/**
	 * Position and size hold dpValueOf results; they stay 0 when the configuration row lacks any
	 * one of the four values.
	 */
	private int x;
	private int y;
	private int width;
	private int height;
	private int anchor;
	private String proposition;
	/**
	 * Both conditions stay null when the configuration row lacks either the meta column or the
	 * operator for them.
	 */
	private SwingComparison visibilityAct;
	private SwingComparison updateAct;
	private SwingTranslator translator;
	private SwingDatabase database;
	private String formcontrole_ID;
	private String formonglet_ID;
	private String linkedControlName;
	private String shellVarUpdate;
	/**
	 * 0 when the database gives no column length.
	 */
	private int maxTextLength;
	private boolean isInLayer;
	private int dicochamp_ID;
	
	public SwingStudioPlayerControlItem(SwingInputControlType inputControlType) {
		this.inputControlType = inputControlType;
		this.scriptItems = new ArrayList<SwingStudioPlayerControlScriptItem>();
	}
	
	public SwingControlInterface getSwControl() {
		return swControl;
	}
	public void setSwControl(SwingControlInterface swControl) {
		this.swControl = swControl;
	}
	public SwingInputControlType getInputControlType() {
		return inputControlType;
	}
	public String getFormcontrole_ID() {
		return formcontrole_ID;
	}
	public void setFormcontrole_ID(String formcontrole_ID) {
		this.formcontrole_ID = formcontrole_ID;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getLanguageKey() {
		return languageKey;
	}
	public void setLanguageKey(String languageKey) {
		this.languageKey = languageKey;
	}
	public int getDicochamp_ID() {
		return dicochamp_ID;
	}
	public void setDicochamp_ID(int dicochamp_ID) {
		this.dicochamp_ID = dicochamp_ID;
	}	
	public String getDbFieldName() {
		return dbFieldName;
	}
	public void setDbFieldName(String dbFieldName) {
		this.dbFieldName = dbFieldName;
	}
	public boolean isRequiredField() {
		return requiredField;
	}
	public void setRequiredField(boolean requiredField) {
		this.requiredField = requiredField;
	}
	public String getDisplayMask() {
		return displayMask;
	}
	public void setDisplayMask(String displayMask) {
		this.displayMask = displayMask;
	}
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getAnchor() {
		return anchor;
	}
	public void setAnchor(int anchor) {
		this.anchor = anchor;
	}	
	public String getProposition() {
		return proposition;
	}
	public void setProposition(String proposition) {
		this.proposition = proposition;
	}	
	public SwingComparison getVisibilityAct() {
		return visibilityAct;
	}
	public void setVisibilityAct(SwingComparison visibilityAct) {
		this.visibilityAct = visibilityAct;
	}
	public SwingComparison getUpdateAct() {
		return updateAct;
	}
	public void setUpdateAct(SwingComparison updateAct) {
		this.updateAct = updateAct;
	}	
	public String getFormonglet_ID() {
		return formonglet_ID;
	}
	public void setFormonglet_ID(String formonglet_ID) {
		this.formonglet_ID = formonglet_ID;
	}
	public String getLinkedControlName() {
		return linkedControlName;
	}
	public void setLinkedControlName(String linkedControlName) {
		this.linkedControlName = linkedControlName;
	}
	public String getShellVarUpdate() {
		return shellVarUpdate;
	}
	public void setShellVarUpdate(String shellVarUpdate) {
		this.shellVarUpdate = shellVarUpdate;
	}
	public int getMaxTextLength() {
		return maxTextLength;
	}

	public void setMaxTextLength(int maxTextLength) {
		this.maxTextLength = maxTextLength;
	}

	public boolean getIsInLayer() {
		return isInLayer;
	}

	public void setIsInLayer(boolean isInLayer) {
		this.isInLayer = isInLayer;
	}

	public ArrayList<SwingStudioPlayerControlScriptItem> getScriptItems() {
		return scriptItems;
	}
	
	/**
	 * Appends in call order, and several scripts for the same event type are all kept.
	 */
	public void addScriptItem(SwingStudioPlayerControlEventType eventType, String code) {
		SwingStudioPlayerControlScriptItem item = new SwingStudioPlayerControlScriptItem(eventType, code);
		this.scriptItems.add(item);
	}
	
	/**
	 * Returns false only for a required, visible control that is empty; hidden or optional
	 * controls always pass. Signature and image editor controls count as empty when they have no
	 * image. Multi-select views always pass. Any other control is empty when its value is null or
	 * has length 0; for example, a required, visible text box with value "" gives false, and the
	 * same box hidden gives true.
	 */
	public boolean checkRequiredField() {
		boolean response = true;
		if (this.requiredField && this.swControl.getControlProperties().getVisible()) {
			if (this.swControl instanceof SwingSignature || this.swControl instanceof SwingImageEditor) {
				if (this.swControl.getControlProperties().getImage() == null) {
					response = false;
				}
			} else if (this.swControl instanceof SwingMultiSelectView) {
				// Multi-selection controls are always considered filled
			} else if (this.swControl.getControlProperties().getValue() == null || this.swControl.getControlProperties().getValue().length() <= 0) {
				response = false;
			}
		}
		return response;
		 
	}
	
	public String getDescription() {
		// Writes a header line and then one "name = value" line per field, each ended by CRLF;
		// null strings print as "null", and swControl prints through its own toString.
		SwingStringEx de = new SwingStringEx(">> SwingStudioPlayerControlItem :\r\n", 5*1024);
		de.innerAppend("  inputControlType = " + this.inputControlType + "\r\n");
		de.innerAppend("  label = " + this.label + "\r\n");
		de.innerAppend("  dbFieldName = " + this.dbFieldName + "\r\n");
		de.innerAppend("  swControl = " + this.swControl + "\r\n");
		de.innerAppend("  x = " + String.valueOf(this.x) + "\r\n");
		de.innerAppend("  y = " + String.valueOf(this.y) + "\r\n");
		de.innerAppend("  width = " + String.valueOf(this.width) + "\r\n");
		de.innerAppend("  height = " + String.valueOf(this.height) + "\r\n");
		de.innerAppend("  anchor = " + String.valueOf(this.anchor) + "\r\n");
		de.innerAppend("  proposition = " + this.proposition + "\r\n");
		de.innerAppend("  linkedControlName = " + this.linkedControlName + "\r\n");
		de.innerAppend("  shellVarUpdate = " + this.shellVarUpdate + "\r\n");
		de.innerAppend("  maxTextLength = " + String.valueOf(this.maxTextLength) + "\r\n");
		de.innerAppend("  isInLayer = " + String.valueOf(this.isInLayer) + "\r\n");
		de.innerAppend("  formcontrole_ID = " + this.formcontrole_ID + "\r\n");
		de.innerAppend("  formonglet_ID = " + this.formonglet_ID + "\r\n");
		de.innerAppend("  dicochamp_ID = " + String.valueOf(this.dicochamp_ID) + "\r\n");
		de.innerAppend("  displayMask = " + this.displayMask + "\r\n");
		de.innerAppend("  requiredField = " + String.valueOf(this.requiredField) + "\r\n");
		return de.getText().toString();
	}
	
	@Override
	public String toString() {
		// Any exception raised while building the description is printed, and the default Object
		// text is returned, so such failures do not escape toString.
		try	{
			return this.getDescription();
		} catch (Exception e) {
			e.printStackTrace();
			return super.toString();
		}
	}
}
