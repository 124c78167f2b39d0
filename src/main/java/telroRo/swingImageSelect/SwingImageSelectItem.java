/*
 * Builds one selectable tile: image, caption and radio indicator stacked vertically. Tapping
 * either the tile or the radio forwards the item to the listener, which decides the new state
 * through setSelected. The isSelected flag is the stored state, and setSelected keeps the radio in
 * step with it.
 */
package telroRo.swingImageSelect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

public class SwingImageSelectItem extends LinearLayout
{
    // Components
    private RadioButton selectionIndicator;

    // Data
    private BitmapDrawable image;
    private String text;

    // State
    private boolean isSelected;

    // Listener
    private SwingImageSelectListener listener;

    public SwingImageSelectItem(Context context, BitmapDrawable image, String text)
    {
        super(context);
        // The image and text must be stored before initDisplay runs, because it reads both fields
        // when building the child views.
        this.image = image;
        this.text = text;
        initDisplay();
    }

    public void setListener(SwingImageSelectListener listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean isSelected()
    {
        return isSelected;
    }

    /**
     * Keeps its own flag instead of calling the View implementation, so View's built-in selected
     * state stays unchanged.
     */
    @Override
    public void setSelected(boolean isSelected)
    {
        // setSelected needs initDisplay to have created the indicator first, so it cannot be
        // called from the constructor before that point.
        this.isSelected = isSelected;

        // Updated the UI for that selection state
        selectionIndicator.setChecked(isSelected);
    }

    private void initDisplay()
    {
        // Set the orientation of the item
        setOrientation(LinearLayout.VERTICAL);

        // Create the image view
        ImageView imgImage = new ImageView(getContext());
        // A height of 0 with weight 1 gives the image whatever vertical space remains after the
        // caption and radio take their natural height.
        LinearLayout.LayoutParams imgImageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1.0f);
        imgImageParams.gravity = Gravity.CENTER_HORIZONTAL;
        imgImage.setLayoutParams(imgImageParams);
        imgImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgImage.setImageDrawable(image);
        imgImage.setFocusable(false);
        addView(imgImage);

        // Create the text view
        TextView lblText = new TextView(getContext());
        LinearLayout.LayoutParams lblTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lblTextParams.gravity = Gravity.CENTER_HORIZONTAL;
        lblText.setLayoutParams(lblTextParams);
        lblText.setFocusable(false);
        lblText.setTextColor(Color.WHITE);
        lblText.setText(text);
        addView(lblText);

        // Create the selection indicator
        selectionIndicator = new RadioButton(getContext());
        LinearLayout.LayoutParams radSelectorParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        radSelectorParams.gravity = Gravity.CENTER_HORIZONTAL;
        selectionIndicator.setLayoutParams(radSelectorParams);
        selectionIndicator.setButtonDrawable(R.drawable.btn_radio_holo_light);
        // Set the click event of the selection indicator
        selectionIndicator.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The radio has already checked itself on click, but isSelected is unchanged, so
                // the listener sees the state from before the tap.
                onSelectionChanged();
            }
        });
        addView(selectionIndicator);

        // Set the click event of the item itself
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggled the indicator
                selectionIndicator.toggle();
                // Call the selection changed method
                onSelectionChanged();
            }
        });
    }

    private void onSelectionChanged()
    {
        // With no listener, a tap changes only the radio while isSelected keeps its old value.
        if (listener != null)
        {
            listener.itemDidSelect(SwingImageSelectItem.this);
        }
    }
}
