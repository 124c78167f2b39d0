/*
 * Shows a multi-select edit view inside a popover and copies its selection back into the control's
 * items when the user validates. The constructor stores its arguments, and init builds the
 * popover, registers this object as its listener and adds it to the shell's popover manager, so it
 * only needs show() afterwards. When the popover finishes with Validate, the selection is copied
 * back, the owning control is refreshed, the form is marked updated and the value-changed event
 * fires. Any other user action leaves the original items unchanged.
 */
package telroRo.swingMultiSelectView.forms;

import android.widget.LinearLayout;

import telroRo.SwingCollection;
import telroRo.SwingCollectionItem;

import swingMain.classes.SwingAppliData;

import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import oblaVex.swingStudioPlayer.SwingStudioPlayerPopoverView;
import oblaVex.swingStudioPlayer.SwingStudioPlayerUserActionEnum;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;

public class SwingMultiSelectEditManager implements SwingStudioPlayerPopoverListener {

    private SwingAppliData appliData;
    private SwingMultiSelectView multiSelectView;
    private LinearLayout externalLayout;
    private String title;
    private boolean readOnly;
    private SwingStudioPlayerPopoverView studioPlayerPopover;

    public SwingMultiSelectEditManager(SwingAppliData appliData,
                                       SwingMultiSelectView multiSelectView,
                                       LinearLayout externalLayout, String title,
                                       boolean readOnly) {
        super();
        this.appliData = appliData;
        this.multiSelectView = multiSelectView;
        this.externalLayout = externalLayout;
        this.title = title;
        this.readOnly = readOnly;
        init();
    }

    private void init() {
        SwingFunctionParam param = null;
        // In read-only mode the popover gets a parameter ReadOnlyMode=1; otherwise the parameter
        // object stays null.
        if (readOnly) {
            param = new SwingFunctionParam(appliData.getTranslator());
            param.addParam("ReadOnlyMode", "1");
        }

        studioPlayerPopover = new SwingStudioPlayerPopoverView(title, externalLayout, appliData, param, appliData.getShell().getShellMainView().getCurrentView(), appliData.getActivity());
        studioPlayerPopover.setListener(this);
        appliData.getShell().getPopoverManager().addPopover(studioPlayerPopover);

        float frameWidth = appliData.getShell().getShellMainView().getFrame_width();
        float frameHeight = appliData.getShell().getShellMainView().getFrame_height();
        // The popover is a square four fifths of the frame's shorter side; for example, a 1080 x
        // 1920 frame gives min 1080 and a popup of 864 x 864.
        float frameSize = Math.min(frameWidth, frameHeight);
        int popupW = (int) (4.0f * frameSize / 5.0f);
        int popupH = popupW;
        studioPlayerPopover.setWidth(popupW);
        studioPlayerPopover.setHeight(popupH);
    }

    public void show() {
        appliData.getActivity().runOnUiThread(() -> {
            studioPlayerPopover.showPopover();
        });
    }

    /**
     * Clears every selection in the original collection, then marks each original item whose key
     * matches a selected working item. The working collection is copied from the same items by the
     * edit view, so its keys come from the original collection.
     */
    private void updateItems(SwingCollection workitems, SwingCollection items) {
        items.clearSelection();
        for (int i = 0 ; i < workitems.size(); i++) {
            SwingCollectionItem item = workitems.getAt(i);
            if (item.isSelected) {
                SwingCollectionItem origItem = items.getItemWithKey(item.key);
                origItem.isSelected = true;
            }
        }
    }

    @Override
    public void studioPlayerPopoverDidFinish(SwingStudioPlayerPopoverView popoverView, SwingStudioPlayerUserActionEnum userAction) {
        if (userAction == SwingStudioPlayerUserActionEnum.Validate) {
            // The cast holds because SwingMultiSelectView.onClick passes a
            // SwingMultiSelectEditView as the external layout.
            SwingMultiSelectEditView multiSelectEditView = (SwingMultiSelectEditView) popoverView.getExternalLayout();
            updateItems(multiSelectEditView.getWorkItems(), multiSelectEditView.getOriginItems());
            // The selection must be copied back before this call, since setControlValue rebuilds
            // the control's value and text from the original items.
            multiSelectView.setControlValue();
            appliData.getShell().getShellMainView().getCurrentView().getStudioPlayer().setFormUpdated(true);
            multiSelectView.getValueChangedEventManager().callMethod();
        }
    }
}
