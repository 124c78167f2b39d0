/*
 * Turns a control's state after an event into named string variables for the script engine.
 * getScriptVarArray branches first on the control type and then on the event type. It casts the
 * control to its concrete class and reads selection, layer, search or drag-and-drop data. Each
 * value goes through addVariableToArray as a FIELD_STRING token couple named
 * "Control.<Type>.<Field>". When no branch adds anything the method returns null rather than an
 * empty list, so callers must check for null.
 */
package oblaVex.swingStudioPlayer;

import java.util.ArrayList;

import telroRo.SwingInputControlType;
import telroRo.swingChart.forms.SwingChart;
import telroRo.swingLayers.forms.SwingLayers;
import telroRo.swingTreeView.classes.SwingTreeItem;
import telroRo.swingTreeView.forms.SwingTreeView;
import telroRo.swingUniSearchControl.forms.SwingUniSearchControl;

import oblaVex.swingScript.SwingScriptKeywords;
import oblaVex.swingScript.SwingScriptTokenCouple;
import oblaVex.swingStudioPlayer.swingStudioPlayerControl.SwingStudioPlayerControlEventType;
import oblaVex.swingStudioPlayer.swingStudioPlayerControl.SwingStudioPlayerControlItem;

public class SwingStudioPlayerVarScriptMaker {

    // region method definition

    public static ArrayList<SwingScriptTokenCouple> getScriptVarArray(SwingStudioPlayerControlItem controlItem,
                                                                      SwingStudioPlayerControlEventType sourceEventType) {
        // A new list is built on each call, so results never carry over between events.
        ArrayList<SwingScriptTokenCouple> inArray = new ArrayList<>();

        if (controlItem.getInputControlType() == SwingInputControlType.Chart) {
            // Chart variables are produced only for value changes and double clicks.
            if (sourceEventType == SwingStudioPlayerControlEventType.ValueChanged
                    || sourceEventType == SwingStudioPlayerControlEventType.DoubleClick) {
                SwingChart chart = (SwingChart) controlItem.getSwControl();

                // A null series code becomes "", so the variable is always present for these
                // events. SelectedValue carries the same Y value as SelectedValueY.
                addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                        "Control.Chart.SelectedSerie", chart.getSelection().getSerie().getSerieCode() != null ?
                                chart.getSelection().getSerie().getSerieCode() : "");
                addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                        "Control.Chart.SelectedValue", String.valueOf(chart.getSelection().getDataValueY()));
                addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                        "Control.Chart.SelectedValueX", String.valueOf(chart.getSelection().getDataValueX()));
                addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                        "Control.Chart.SelectedValueY", String.valueOf(chart.getSelection().getDataValueY()));
                addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                        "Control.Chart.SelectedID", chart.getSelection().getPrimaryKeyValue() != null ?
                                chart.getSelection().getPrimaryKeyValue() : "");
            }
        } else if (controlItem.getInputControlType() == SwingInputControlType.Layers) {
            // The Layers branch does not look at the event type, and each variable is added only
            // when its value is not null.
            SwingLayers layers = (SwingLayers) controlItem.getSwControl();

            if (layers.getLayerCode() != null) {
                addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                        "Control.Layers.LayerCode", layers.getLayerCode());
            }
            if (layers.getPlayedAnimationCode() != null) {
                addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                        "Control.Layers.PlayedAnimationCode", layers.getPlayedAnimationCode());
            }
            if(layers.getPerformedGesture() != null) {
                addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                        "Control.Layers.PerformedGesture", layers.getPerformedGesture());
            }
            // Float.MIN_VALUE is the sentinel compared against x. When x equals it, neither offset
            // is added, so X and Y always appear together or not at all.
            if(layers.getEmbedContentOffset().x != Float.MIN_VALUE) {
                addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                        "Control.Layers.ContentOffsetX", Float.toString(layers.getEmbedContentOffset().x));
                addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                        "Control.Layers.ContentOffsetY", Float.toString(layers.getEmbedContentOffset().y));
            }
        } else if (controlItem.getInputControlType() == SwingInputControlType.UniSearch) {
            // Each of the three events maps to a single variable, which is added only when the
            // matching value is not null.
            if(sourceEventType == SwingStudioPlayerControlEventType.MultiSelectionChanged ||
                    sourceEventType == SwingStudioPlayerControlEventType.SingleDeleteClick ||
                    sourceEventType == SwingStudioPlayerControlEventType.GroupClick) {

                SwingUniSearchControl control = (SwingUniSearchControl) controlItem.getSwControl();

                if (control.getMultiSelectionValues() != null && sourceEventType ==
                        SwingStudioPlayerControlEventType.MultiSelectionChanged) {
                    addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                            "Control.UniSearch.SelectedValues", control.getMultiSelectionValues());
                } else if (control.getSingleDeleteID() != null && sourceEventType ==
                        SwingStudioPlayerControlEventType.SingleDeleteClick) {
                    addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                            "Control.UniSearch.SingleDeleteID", control.getSingleDeleteID());
                }
                else if (control.getGroupValues() != null && sourceEventType ==
                        SwingStudioPlayerControlEventType.GroupClick) {
                    addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                            "Control.UniSearch.GroupValues", control.getGroupValues());
                }
            }
        }
        else if (controlItem.getInputControlType() == SwingInputControlType.Calendar) {
            if (sourceEventType == SwingStudioPlayerControlEventType.SelectedDateChanged) {

            }
        }
        else if (controlItem.getInputControlType() == SwingInputControlType.Maps) {
            if (sourceEventType == SwingStudioPlayerControlEventType.AnnotationButtonClick) {

            }
        } else if (controlItem.getInputControlType() == SwingInputControlType.Tree) {
            // The source element is cast to SwingTreeItem without a check. The destination is
            // checked with instanceof, and a destination that is not a tree item is reported as id
            // "0" with type "root".
            if(sourceEventType == SwingStudioPlayerControlEventType.TreeViewDragAndDrop) {
                SwingTreeView control = (SwingTreeView) controlItem.getSwControl();

                addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                        "Control.TreeView.SrcControl", control.getSrcDragData().controlName);
                addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                        "Control.TreeView.SrcId", control.getSrcDragData().id);
                // The type is the lowercased text of getType().
                addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                        "Control.TreeView.SrcType", ((SwingTreeItem)control.getSrcDragData().element).getType().
                                toString().toLowerCase());

                addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                        "Control.TreeView.DestControl", control.getDestDragData().controlName);
                if (control.getDestDragData().element instanceof SwingTreeItem) {
                    addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                            "Control.TreeView.DestId", control.getDestDragData().id);
                    addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                            "Control.TreeView.DestType", ((SwingTreeItem)control.getDestDragData().element).getType().
                                    toString().toLowerCase());
                } else {
                    addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                            "Control.TreeView.DestId", "0");
                    addVariableToArray(inArray, SwingScriptKeywords.FIELD_STRING,
                            "Control.TreeView.DestType", "root");
                }
            }
        }

        // Returning null for an empty list signals that this event produced no variables.
        return inArray.isEmpty() ? null : inArray;
    }

    /**
     * Wraps the keyword, name and value in one token couple and appends it, keeping the order in
     * which variables are added.
     */
    private static void addVariableToArray(ArrayList<SwingScriptTokenCouple> inArray, SwingScriptKeywords swingKeyword,
                                           String name, String value) {
        inArray.add(new SwingScriptTokenCouple(swingKeyword, name, value));
    }

    // endregion
}
