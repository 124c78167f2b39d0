/*
 * Enumerations shared by the report code: output targets, image resizing modes, element data
 * sources, element kinds and section kinds.
 */
package oblaVex.swingReport;

public class SwingReportEnum {
	
	public enum SwingReportOutputType
	{
		Unknown,
		PDF,
		IAPS,
		BlueBamboo,
		LineaPro,
		Zebra
	}
	
	public enum SwingReportImageResizingMode{
		Fit,
		Stretch,
		Original
	}
	
	public enum SwingReportDataSourceType{
		Text,
		Field,
		SectionField,
		Query,
		Resource
	}
	
	public enum SwingReportElementType{
		Text,
		Image,
		Shape,
		Line,
		Check,
		BarCode,
		Chart
	}

	/**
	 * SwingReportSectionDefinition turns each of these into its own name as text.
	 */
	public enum SwingReportSectionType{
		ReportHeader,
		ReportFooter,
		PageHeader,
		PageFooter,
		GroupHeader,
		GroupFooter,
		Detail
	}
}
