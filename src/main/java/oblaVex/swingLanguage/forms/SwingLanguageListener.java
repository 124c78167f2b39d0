/*
 * Callbacks through which the language popup and panel report a pick, a dismissal, or a finished
 * slide.
 */
package oblaVex.swingLanguage.forms;

import oblaVex.swingLanguage.SwingLanguageItem;

public interface SwingLanguageListener 
{
	public void languageDidSelect(SwingLanguageItem selectedLanguage);
	public void languagePopupDimiss();
	public void languagePanelAnimationDidFinish();
}
