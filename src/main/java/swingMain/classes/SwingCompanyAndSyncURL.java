/*
 * Callback signalling that the company code and sync URL were confirmed working.
 */
package swingMain.classes;

public interface SwingCompanyAndSyncURL {
	void companyCodeAndURLIsWorking();
}
