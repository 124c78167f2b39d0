/*
 * Lists where a thumbnail image can sit relative to its table item, including Back and an Unknown
 * value, with helpers that test for one or a pair of placements.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails;

public enum SwingUniSearchTableThumbnailsImagePosition {
	Unknown,
	Top,
	Bottom,
	Left,
	Right,
	Back;
	
	/**
	 * True for Top or Bottom, false for all other values.
	 */
	public boolean isTopOrBottom() {
		return this == Top || this == Bottom;
	}
	public boolean isLeftOrRight() {
		return this == Left || this == Right;
	}
	public boolean isTop() {
		return this == Top;
	}
	public boolean isBottom() {
		return this == Bottom;
	}
	public boolean isLeft() {
		return this == Left;
	}
	public boolean isRight() {
		return this == Right;
	}
	public boolean isBack() {
		return this == Back;
	}
	public boolean isUnknown() {
		return this == Unknown;
	}
}
