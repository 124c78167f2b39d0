package telroRo.swingRichTextEditor.SwingFontSizePicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;

/**
 * Dialog that offers a font size from 1 to 7 on a seek bar. The chosen size goes to the listener
 * only when the OK button is pressed.
 */
public class SwingFontSizePicker extends DialogFragment implements SeekBar.OnSeekBarChangeListener{
    protected final static String KEY_FONTSIZE = "fontsize";
    //Properties
    protected SwingOnFontSizeChange listener;
    private int currentFontSize;

    /**
     * Interface used to get the result of fontpicker
     */
    public interface SwingOnFontSizeChange {
        void onFontSizeChanged(int size);
    }

    /**
     * Creates a new instance of SwingFontSizePicker
     * @return SwingFontSizePicker object
     */
    public static SwingFontSizePicker newInstance() {
        return new SwingFontSizePicker();
    }

    /**
     * Initialize the current font size
     * @param currentFontSize Preselected font size
     */
    private void initialize(int currentFontSize) {
        this.currentFontSize = currentFontSize;
    }

    /**
     * Set fragment arguments (stores the given value under the font size key)
     * @param currentFontSize Value stored as argument
     * @param a Not used
     * @param b Not used
     */
    public void setArguments(String currentFontSize, int a, int b) {
        Bundle args = new Bundle();

        args.putInt(KEY_FONTSIZE, SwingConvert.stringToInteger(currentFontSize));
        setArguments(args);
    }

    /**
     * Set the listener which be called when user click on OK button
     * @param listener listener to be set
     */
    public void setSwingOnFontSizeChange(SwingOnFontSizeChange listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            // Arguments are optional. Without them the size stays at zero until the bar moves.
            currentFontSize = getArguments().getInt(KEY_FONTSIZE);

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        // The 30 dp padding is converted to pixels so the bar keeps the same inset at every screen
        // density.
        int padding = SwingConvert.dpValueOf(30,getActivity());
        ll.setPadding(padding,padding,padding,padding);

        final SeekBar seekBar = new SeekBar(getActivity());
        seekBar.incrementProgressBy(1);
        // A maximum of 6 gives seven positions, which become sizes 1 to 7 after the offset in
        // onProgressChanged.
        seekBar.setMax(6);
        seekBar.setOnSeekBarChangeListener(this);


        ll.addView(seekBar,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        return new AlertDialog.Builder(getActivity())
                .setView(ll)
                .setNegativeButton(SwingLanguage.getInstance().getTextWithKey("Gen_Cancel", SwingLanguageKeys.App_Cancel), (dialog, which) -> {

                })
                .setPositiveButton(SwingLanguage.getInstance().getTextWithKey("Gen_OK", SwingLanguageKeys.App_Validate), ((dialog, which) -> {
                    // Sends the last size set by onProgressChanged. If the bar was never moved, it
                    // sends the value held since onCreate.
                    listener.onFontSizeChanged(currentFontSize);
                }))
                .create();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress runs from 0 to 6, so adding one gives sizes 1 to 7. For example, progress 2
        // gives size 3.
        currentFontSize = progress + 1;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
