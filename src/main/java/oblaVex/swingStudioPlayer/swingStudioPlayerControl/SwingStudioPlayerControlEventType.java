/*
 * Kinds of events a player control can raise. Each is passed with its item to the event listener
 * and tags the script items attached to a control; Unknown comes first.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerControl;

public enum SwingStudioPlayerControlEventType {
	Unknown
	, CheckStateChanged
	, Click
	, AnnotationButtonClick
	, SubmitButtonClick
	, DoubleClick
	, GroupClick
	, MultiSelectionChanged
	, SingleDeleteClick
	, SelectedDateChanged
	, SelectedIndexChanged
	, SelectedTabChanged
	, DidEndAnimation
	, DidScrollToLayer
	, DidMakeGestureOnLayer
	, DidScrollToPosition
	, TextChanged
	, Tick
	, ValueChanged
	, GotFocus
	, PlaybackFinished
	, TreeViewSelectedNodeChanged
	, TreeViewDragAndDrop
	, ImageInserted
	, POIClick
	, PullToRefresh
}
