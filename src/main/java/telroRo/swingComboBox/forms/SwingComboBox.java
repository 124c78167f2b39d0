/*
 * A button-styled selection control: it shows the display text of the item whose key is selected
 * and, on beginEdition, opens a SwingControlEdition over the same item collection, committing the
 * edited value back when the edition reports success. Every selection change, whether from the
 * edition, from updateValue reading the control properties, from setSelectedIndex or from
 * refreshCollectionDisplay, goes through setSelectedValue. That method updates text and index,
 * writes the inner value to the control properties and fires the value-changed event. init must
 * run before any of these, because it creates the properties and event manager they use. An
 * optional outer listener is told when editions start and finish.
 */
package telroRo.swingComboBox.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import telroRo.SwingCollection;
import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.SwingControlEditionModeType;
import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingComboBox.classes.SwingComboBoxSelectionModeType;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDebug.outline.SwingOutlineAppCompatButton;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

public class SwingComboBox extends SwingOutlineAppCompatButton implements SwingControlInterface,
                                                                          SwingControlEditionListener
{
    private SwingShellMainView shellMainView;
    /**
     * Items keyed by value; the selected key is resolved against this collection for display text
     * and index, and the same instance is handed to the edition.
     */
    private SwingCollection items = new SwingCollection();
    private String selectedValue;
    /**
     * Position of the selected key in items; init sets it to -1 before anything is selected.
     */
    private int selectedIndex;
    private SwingComboBoxSelectionModeType selectionMode;
    private SwingUITheme uiTheme;
    /**
     * Created on the first beginEdition and reused afterwards; released in release.
     */
    private SwingControlEdition controlEdition;
    /**
     * Outer observer told when an edition starts and finishes, for example a click dispatcher that
     * ignores taps while an edition is open.
     */
    private SwingControlEditionListener controlEditionListener;
    /**
     * Whether the edition shows an empty row; read only when the edition is first created.
     */
    private boolean emptyElement;

    private SwingControlProperties controlProperties;
    private SwingEventManager valueChangedEventManager;

    // *********************************************************************************************
    // ************************************************************************ Constructor / Init
    // *********************************************************************************************

    public SwingComboBox(Context context, SwingShellMainView shellMainView, SwingUITheme uiTheme)
    {
        super(context);
        this.init(shellMainView, uiTheme);
    }

    /**
     * Used when the combo box is declared in a layout (swing_debug_view); its owner calls init.
     */
    public SwingComboBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Builds the control properties with a zero frame and this control as owner, creates the
     * value-changed event manager, clears the selection and applies the theme styling. It must run
     * before any value or edition method, since those all dereference these fields.
     */
    public void init(SwingShellMainView shellMainView, SwingUITheme uiTheme)
    {
        this.shellMainView = shellMainView;
        this.uiTheme = uiTheme;

        this.controlProperties = new SwingControlProperties();
        this.controlProperties.setSwControl(this);
        this.controlProperties.setFrame(0, 0, 0, 0);
        this.valueChangedEventManager = new SwingEventManager();

        // Initialize the combo box values.
        this.selectedIndex = -1;
        // The hint is shown whenever the button text is empty.
        this.setHint(
                SwingLanguage.getInstance().getTextWithKey(
                        "SwingComboBox_mgPlaceholder",
                        SwingLanguageKeys.App_NoValueSelected));

        // The Weavy design draws its own rounded, bordered, transparent background with a chevron
        // on the right; other designs use a drawable resource chosen by the swingV4 flag.
        if (uiTheme.isDesignWeavy())
        {
            this.setTextColor(Color.parseColor("#2F3B46"));
            int padding = SwingConvert.dpValueOf(5, this.getContext());
            this.setPadding(padding, 0, padding, 0);
            
            this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chevron, 0);

            // Rounded transparent background with a thin border
            int cornerRadius = SwingConvert.dpValueOf(4, this.getContext());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            // GradientDrawable takes eight values, an x and y radius for each corner in top-left,
            // top-right, bottom-right, bottom-left order, so repeating one radius rounds all four
            // corners equally.
            drawable.setCornerRadii(new float[] {
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius
            });
            drawable.setColor(Color.TRANSPARENT);
            drawable.setStroke(
                    SwingConvert.dpValueOf(1, this.getContext()),
                    SwingConvert.stringToUIColor("#2F3B4626"));
            this.setBackgroundDrawable(drawable);
        }
        else
        {
            this.setTextColor(Color.BLACK);
            if (SwingMobileApplication.swingV4)
            {
                this.setBackgroundResource(R.drawable.comboboxv4);
            }
            else
            {
                this.setBackgroundResource(R.drawable.combobox);
            }
        }
        
        // Long item text stays on one line and is cut with an ellipsis at the end.
        this.setSingleLine();
        this.setEllipsize(TextUtils.TruncateAt.END);
        this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    /**
     * Releases the edition if one was created and drops every reference; afterwards items,
     * properties and the event manager are null, so no value or edition method may be called.
     */
    @Override
    public void release()
    {
        this.shellMainView = null;
        this.uiTheme = null;
        if (this.controlEdition != null)
        {
            this.controlEdition.release();
        }
        this.controlEdition = null;
        this.items.clearAllItems();
        this.items = null;
        this.controlProperties = null;
        this.valueChangedEventManager = null;
    }

    // *********************************************************************************************
    // ************************************************************************************* Getters
    // *********************************************************************************************

    public void setControlEditionListener(SwingControlEditionListener controlEditionListener)
    {
        this.controlEditionListener = controlEditionListener;
    }

    public SwingControlEdition getControlEdition()
    {
        return this.controlEdition;
    }

    public SwingCollection getItems()
    {
        return this.items;
    }

    public String getSelectedValue()
    {
        return this.selectedValue;
    }

    /**
     * Central selection path: it resolves the key to its display text, formats that text with the
     * display mask when one is set, looks up the key's index and then publishes the change.
     */
    public void setSelectedValue(String value)
    {
        this.selectedValue = value;
        // An empty mask counts as no mask, so the raw item value is shown.
        if (
                this.controlProperties.getDisplayMask() != null
                        && this.controlProperties.getDisplayMask().length() > 0)
        {
            this.setText(
                    SwingStringEx.formatString(
                            (String) this.items.getValueForItemWithKey(value),
                            this.controlProperties.getDisplayMask()));
        }
        else
        {
            this.setText((String) this.items.getValueForItemWithKey(value));
        }
        // The index is taken from the same key, so selectedIndex and selectedValue stay in step.
        this.selectedIndex = this.items.getIndexForItemWithKey(value);
        this.valueDidChange();
    }

    /**
     * Null and empty keys both become a null inner value, so readers of the properties see one
     * no-selection state. The event fires on every call, even when the key is unchanged.
     */
    private void valueDidChange()
    {
        this.controlProperties.setInnerValue(this.selectedValue != null && this.selectedValue.length() > 0 ? this.selectedValue : null);
        this.valueChangedEventManager.callMethod();
    }

    public int getSelectedIndex()
    {
        return this.selectedIndex;
    }

    /**
     * Maps the index to its key and reuses setSelectedValue, so text, index and event behave
     * exactly as for selection by key.
     */
    public void setSelectedIndex(int index)
    {
        this.setSelectedValue(this.items.getKeyForItemAtIndex(index));
    }

    public SwingComboBoxSelectionModeType getSelectionMode()
    {
        return this.selectionMode;
    }

    public void setSelectionMode(SwingComboBoxSelectionModeType selectionMode)
    {
        this.selectionMode = selectionMode;
    }

    public boolean isEmptyElement()
    {
        return this.emptyElement;
    }

    public void setEmptyElement(boolean emptyElement)
    {
        this.emptyElement = emptyElement;
    }

    // *********************************************************************************************
    // ************************************************************************* Public Methods
    // *********************************************************************************************
    @Override
    public void updateDisplay()
    {
        // Only the enabled flag is mirrored from the control properties.
        this.setEnabled(this.controlProperties.isEnabled());
    }

    @Override
    public void updateFrame()
    {
        // Not required.
    }

    @Override
    public void updateImage()
    {
        // Not required.
    }

    @Override
    public void updateValue()
    {
        // Applies the value stored in the control properties as the selected key, which fires the
        // value-changed event again.
        this.setSelectedValue(this.controlProperties.getValue());
    }

    /**
     * After items change, this pushes the collection to an existing edition so it shows the new
     * rows. It then clears the selection, because the old key may no longer be present; that fires
     * the value-changed event with a null inner value.
     */
    public void refreshCollectionDisplay()
    {
        if (this.controlEdition != null)
        {
            this.controlEdition.setItems(this.items);
            this.controlEdition.refreshCollectionDisplay();
        }
        this.setSelectedValue(null);
    }

    @Override
    public SwingControlProperties getControlProperties()
    {
        return controlProperties;
    }

    @Override
    public SwingEventManager getValueChangedEventManager()
    {
        return valueChangedEventManager;
    }

    /**
     * Begins the value edition.
     */
    @Override
    public void beginEdition()
    {
        // Without a shell view, before init or after release, nothing opens.
        if (this.shellMainView != null)
        {
            // The edition is built only once. Its title, mode and empty-row setting are fixed at
            // that moment, so later changes to selectionMode, emptyElement or the description
            // never reach it; only refreshCollectionDisplay updates its items.
            if (this.controlEdition == null)
            {
                this.controlEdition = new SwingControlEdition(
                        this.controlProperties.getDescription(),
                        this.selectionMode == SwingComboBoxSelectionModeType.PickerView ? SwingControlEditionModeType.PickerView : SwingControlEditionModeType.TableView,
                        true,
                        true,
                        this.selectionMode == SwingComboBoxSelectionModeType.PickerView,
                        false,
                        this.shellMainView,
                        this.uiTheme);
                this.controlEdition.setListener(this);
                this.controlEdition.setItems(this.items);
                this.controlEdition.showEmptyRow(this.emptyElement);
            }
            // The current selection is pushed on every opening, so the edition starts at the value
            // shown in the button.
            this.controlEdition.setValue(this.selectedValue);
            this.controlEdition.showEdition();

            // The outer listener is told only after the edition is shown.
            if (this.controlEditionListener != null)
            {
                this.controlEditionListener.editionDidStart();
            }
        }
    }

    @Override
    public void endEdition()
    {
        // Not required.
    }

    /**
     * Executed when value edition has finished.
     * @param result Result of the value edition.
     */
    @Override
    public void editionDidFinish(boolean result)
    {
        if (result)
        {
            this.setSelectedValue(this.controlEdition.getValue());
        }
        if (this.controlEditionListener != null)
        {
            this.controlEditionListener.editionDidFinish(result);
        }
    }

    @Override
    public void editionDidStart()
    {
        // Not required.
    }

    @Override
    public void viewActivation(boolean active)
    {
        // Not required.
    }

    /**
     * Places the baseline so the control lines up with neighbouring text in baseline-aligned
     * layouts. For example, a measured height of 40 with 8 px top and bottom padding gives content
     * 24, offset 18 and baseline 26.
     */
    @Override
    public int getBaseline()
    {
        // Baseline at three quarters of the content height.
        final int controlContentHeight = getMeasuredHeight() - (getExtendedPaddingTop() + getExtendedPaddingBottom());
        int offset = ((controlContentHeight * 3) / 4);
        return offset + getExtendedPaddingTop();
    }
}
