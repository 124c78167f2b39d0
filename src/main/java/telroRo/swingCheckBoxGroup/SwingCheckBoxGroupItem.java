/*
 * One row of a check box group: a label that fills the width, next to either a CheckBox for switch
 * style or a RadioButton for radio style. The row keeps its own selected flag, which setSelected
 * copies to the widget. Taps on the row or on the widget are only reported to the listener through
 * onSelectionChanged, and the listener decides the new selection. A row with empty text is
 * disabled, both at construction and whenever setText runs.
 */
package telroRo.swingCheckBoxGroup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elratix.swingmobilelib.R;

/**Representing the item on the checkbox group to allow shown inside and state changes*/
public class SwingCheckBoxGroupItem extends LinearLayout {

    // region PROPERTIES
    @Nullable
    private SwingCheckBoxGroupItemListener listener;
    /**
     * The stored selection state. The widget's checked state only displays it and can differ after
     * a tap until setSelected runs.
     */
    private boolean selected;
    private String text;
    private String code;
    private SwingCheckBoxGroupSelectionStyle selectionStyle;
    /**
     * True only while text is non-empty. It gates row taps and the widget's enabled state.
     */
    private boolean enabled;

    //the controls that will added
    private TextView label;
    private RadioButton radioButton;
    private CheckBox checkbox;

    // endregion


    // region CONSTRUCTORS
    @SuppressWarnings("deprecation")
    public SwingCheckBoxGroupItem(Context context, String code, String text, SwingCheckBoxGroupSelectionStyle selectionStyle) {
        super(context);

        this.text = text;
        this.code = code;
        this.selectionStyle = selectionStyle;
        // text must not be null, since its length is read here.
        this.enabled = (text.length() > 0);

        setOrientation(LinearLayout.HORIZONTAL);

        //the click listener to enable the selection simulation.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //if it's enabled, then can be selected, otherwise a do nothing
                if (enabled) {
                    onSelectionChanged();
                }
            }
        });

        //the label
        this.label = new TextView(this.getContext());
        this.label.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        this.label.setFocusable(false);
        this.label.setTextColor(Color.WHITE);

        this.label.setText(this.text);
        this.label.setGravity(Gravity.CENTER_VERTICAL);
        addView(this.label);

        if (selectionStyle == SwingCheckBoxGroupSelectionStyle.Switch) {

            this.checkbox = new CheckBox(this.getContext());
            this.checkbox.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A direct tap on the box lets the CheckBox toggle itself and then reports. The box is
            // disabled together with the row, so no enabled check is done here.
            this.checkbox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSelectionChanged();
                }
            });
            // A tap elsewhere on the row toggles the box by hand before reporting, so both tap
            // paths leave the widget flipped when the listener runs. The group then sets the
            // stored flag and rewrites the widget.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enabled) {
                        checkbox.toggle();
                        onSelectionChanged();
                    }
                }
            });
            this.checkbox.setButtonDrawable(R.drawable.checkbox);

            this.checkbox.setGravity(Gravity.CENTER_VERTICAL);
            this.checkbox.setEnabled(enabled);
            addView(this.checkbox);
        }
        else {
            this.radioButton = new RadioButton(this.getContext());
            this.radioButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            radioButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSelectionChanged();
                }
            });
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enabled) {
                        // RadioButton.toggle only checks an unchecked button, so on an already
                        // checked radio row the widget stays checked before the listener runs.
                        radioButton.toggle();
                        onSelectionChanged();
                    }
                }
            });
            this.radioButton.setButtonDrawable(R.drawable.btn_radio_holo_light);

            this.radioButton.setGravity(Gravity.CENTER_VERTICAL);
            this.radioButton.setEnabled(enabled);
            addView(this.radioButton);
        }

    }

    // endregion


    // region PROPERTY SET AND GET
    public void setListener(SwingCheckBoxGroupItemListener listener) {
        this.listener = listener;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only the widget matching the row's style exists, so this branch follows the same test as the
     * constructor. Setting the widget's state here does not call the listener.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selectionStyle == SwingCheckBoxGroupSelectionStyle.Switch)
            checkbox.setChecked(this.selected);
        else
            radioButton.setChecked(this.selected);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        this.label.setText(text);
        // Setting empty text disables the row and its widget; setting non-empty text enables them
        // again.
        enabled = (this.text.length() > 0);
        if (selectionStyle == SwingCheckBoxGroupSelectionStyle.Switch)
            this.checkbox.setEnabled(enabled);
        else
            this.radioButton.setEnabled(enabled);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    // endregion


    // region EVENT HANDLER
    private void onSelectionChanged() {
        // Without a listener, taps still toggle the widget but the stored flag stays unchanged.
        if (listener != null)
            listener.selectionHasChanged(SwingCheckBoxGroupItem.this);
    }
    // endregion


}
