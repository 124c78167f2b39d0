/*
 * Shared click handler that opens the edition of the tapped control, choosing the target by view
 * type in a fixed order. While an edition is open, clicks are ignored. The flag tracking this is
 * set and cleared only by the edition start and finish callbacks, so this object blocks a second
 * edition only when controls report to it as their edition listener. Text boxes with inline
 * edition are skipped and left to edit in place.
 */
package telroRo.swingControl.classes;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import telroRo.SwingControlEditionListener;
import telroRo.swingBarcodeScanner.forms.SwingBarcodeScanner;
import telroRo.swingComboBox.forms.SwingComboBox;
import telroRo.swingDateTimePicker.forms.SwingDateTimePicker;
import telroRo.swingNumericUpDown.forms.SwingNumericUpDown;
import telroRo.swingRichTextEditor.forms.SwingRichTextDisplayView;
import telroRo.swingTextBox.forms.SwingTextBox;
import telroRo.swingTextBoxMultiline.forms.SwingTextBoxMultiline;

/**
 * Opens the control edition of the clicked control.
 */
public class SwingControlMethods implements View.OnClickListener,
                                            SwingControlEditionListener
{
    /**
     * True between editionDidStart and editionDidFinish.
     */
    private boolean isControlEdition;

    public SwingControlMethods()
    {
        super();
    }

    @Override
    public void onClick(View v)
    {
        // Ignores taps during an edition, so a second tap cannot open another edition on top of
        // the first.
        if(!this.isControlEdition)
        {
            // The first matching branch wins. A direct text box is tested before the parent
            // lookup, which catches taps on a child view inside a text box, and a tapped child of
            // a barcode scanner opens the scanner.
            if (v instanceof SwingDateTimePicker)
            {
                ((SwingDateTimePicker)v).beginEdition();
            }
            else if (v instanceof SwingNumericUpDown)
            {
                ((SwingNumericUpDown)v).beginEdition();
            }
            else if (v instanceof SwingComboBox)
            {
                ((SwingComboBox)v).beginEdition();
            }
            else if (
                    v instanceof SwingTextBox && !((SwingTextBox)v).getControlProperties().isInlineEdition())
            {
                ((SwingTextBox)v).beginEdition();
            }
            else if (
                    v.getParent() != null
                            && this.getSwingTextBoxParent(v.getParent()) != null
                            && !getSwingTextBoxParent(v.getParent()).getControlProperties().isInlineEdition())
            {
                // Reached when the tapped view sits inside a text box that does not edit inline.
                this.getSwingTextBoxParent(v.getParent()).beginEdition();
            }
            else if (v.getParent() != null && v.getParent() instanceof SwingBarcodeScanner)
            {
                ((SwingBarcodeScanner)v.getParent()).beginEdition();
            }
            else if (
                    v instanceof SwingTextBoxMultiline
                            && !((SwingTextBoxMultiline)v).getControlProperties().isInlineEdition())
            {
                ((SwingTextBoxMultiline)v).beginEdition();
            }
            //Rich Text Display View does edition
            else if (v instanceof SwingRichTextDisplayView)
            {
                ((SwingRichTextDisplayView) v).beginEdition();
            }
        }
    }

    /**
     * Looks at the given parent and that parent's own parent only, returning the text box found at
     * either level or null; deeper ancestors are not searched.
     */
    private SwingTextBox getSwingTextBoxParent(ViewParent parent)
    {
        ViewGroup vw =((ViewGroup)parent);

        if (vw instanceof SwingTextBox)
        {
            return (SwingTextBox) vw;
        }
        else if (vw.getParent() != null && vw.getParent() instanceof SwingTextBox)
        {
            return (SwingTextBox) vw.getParent();
        }
        return null;
    }

    @Override
    public void editionDidStart()
    {
        this.isControlEdition = true;
    }

    @Override
    public void editionDidFinish(boolean result)
    {
        this.isControlEdition = false;
    }

    public boolean isControlEdition()
    {
        return isControlEdition;
    }
}
