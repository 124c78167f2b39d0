/*
 * Caches whether the question table has the xml model id column, checking a different table and
 * column name depending on the swingV4 flag. The first call queries the database, and later calls
 * reuse the cached answer until clearCache resets it.
 */
package oblaVex.swingUtils;

import com.elratix.swingmobileengine.SwingMobileApplication;

import oblaVex.swingDatabase.SwingDatabase;

public class SwingBackwardCompatibility {
	private SwingDatabase database;
	private boolean investigationTableFormEnqQuestionColumnXmlModelIdExistsSpecified;
	private boolean investigationTableFormEnqQuestionColumnXmlModelIdExists;

	public SwingBackwardCompatibility(SwingDatabase database) {
		this.database = database;
		clearCache();
	}

	/**
	 * Only resets the flag, so the next check queries the database again; the cached value itself
	 * is left as is.
	 */
	public void clearCache() {
		investigationTableFormEnqQuestionColumnXmlModelIdExistsSpecified = false;
	}

	public boolean investigationTableFormEnqQuestionColumnXmlModelIdExists() {
		if (investigationTableFormEnqQuestionColumnXmlModelIdExistsSpecified)
			return investigationTableFormEnqQuestionColumnXmlModelIdExists;
		if (SwingMobileApplication.swingV4) {
			investigationTableFormEnqQuestionColumnXmlModelIdExists = database
					.columnExists("confxmlmodel_ID", "sw_data_confsurveyquestion");
			investigationTableFormEnqQuestionColumnXmlModelIdExistsSpecified = true;
		} else {
			investigationTableFormEnqQuestionColumnXmlModelIdExists = database.columnExists("xmlmodel_ID",
					"sw_data_formenqquestion");
			investigationTableFormEnqQuestionColumnXmlModelIdExistsSpecified = true;
		}
		return investigationTableFormEnqQuestionColumnXmlModelIdExists;
	}

}
