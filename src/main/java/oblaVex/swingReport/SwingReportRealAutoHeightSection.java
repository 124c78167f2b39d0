/*
 * Mutable holder pairing an int page value with a float Y position.
 */
package oblaVex.swingReport;

public class SwingReportRealAutoHeightSection {
	public int pageAdded;
	public float lastPageY;
	
	public SwingReportRealAutoHeightSection(int pageAdded, float lastPageY) {
		this.pageAdded = pageAdded;
		this.lastPageY = lastPageY;
	}
	
}
