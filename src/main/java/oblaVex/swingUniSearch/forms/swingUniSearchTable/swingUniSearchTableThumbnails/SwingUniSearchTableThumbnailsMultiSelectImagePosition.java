package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails;

/**
 * Corner choices for the multi-select image, plus Unknown.
 */
public enum SwingUniSearchTableThumbnailsMultiSelectImagePosition {
	Unknown,
	TopLeft,
	TopRight,
	BottomLeft,
	BottomRight;
}
