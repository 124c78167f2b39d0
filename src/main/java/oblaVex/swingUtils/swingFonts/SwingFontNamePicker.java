/*
 * Shows a dialog listing a fixed set of font family names, each drawn in its own regular typeface
 * through SwingFontManager. Tapping a row only records the choice, OK hands the recorded name to
 * the registered SwingOnFontNameChange listener, and Cancel closes without a callback. Any
 * preselected name is read from the fragment arguments in onCreate.
 */
package oblaVex.swingUtils.swingFonts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;

public class SwingFontNamePicker extends DialogFragment {

    /** SwingKeys used for passing the font name of the view */
    protected static final String KEY_FONTNAME = "fontsize";

    /** Listener use for handling the font name change */
    protected SwingOnFontNameChange listener;

    /**
     * Name reported by OK: seeded from the arguments, replaced on each row tap, and null if
     * neither happened.
     */
    private String currentFontName;

    public static SwingFontNamePicker newInstance() {
        return new SwingFontNamePicker();
    }

    /**
     * Base family names without a style suffix; row positions index this array directly for
     * display and for clicks.
     */
    private String[] fonts = {
            "AnonymousPro",
            "ArchivoNarrow",
            "ComicNeue",
            "CormorantGaramond",
            "Montserrat",
            "PT_Serif",
            "Roboto",
            "Rubik"
    };

    public interface SwingOnFontNameChange {
        void onFontNameChanged(String index);
    }

    public void setSwingOnFontNameChangeListener(SwingOnFontNameChange listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (getArguments() != null) {
            currentFontName = getArguments().getString(KEY_FONTNAME);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new FontAdapter(getActivity(), fonts));

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Nothing is reported here; the choice is only sent when the positive button is
            // pressed.
            currentFontName = fonts[position];
        });

        FrameLayout frameLayout = new FrameLayout(getActivity());

        frameLayout.addView(listView, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        return new AlertDialog.Builder(getActivity())
                .setView(frameLayout)
                .setNegativeButton(SwingLanguage.getInstance().getTextWithKey("Gen_Cancel",
                        SwingLanguageKeys.App_Cancel),
                        (dialog, which) -> {

                        })
                .setPositiveButton(SwingLanguage.getInstance().getTextWithKey("Gen_OK",
                        SwingLanguageKeys.App_Validate),
                        (dialog, which) -> {
                            // Called without a null check, so a listener must be set through
                            // setSwingOnFontNameChangeListener before the dialog is confirmed.
                            listener.onFontNameChanged(currentFontName);
                        }).create();
    }

    private class FontAdapter extends ArrayAdapter<String> {
        public FontAdapter(Context context, String[] values) {
            super(context, 0, values);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list supplies one, inflating the platform single-line
            // item otherwise.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = (TextView) LayoutInflater.from(getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false);
            }

            textView.setText(fonts[position]);
            // Appending "-Regular" makes getFont look up, e.g., "Roboto-Regular", loading
            // fonts/Roboto-Regular.ttf or .otf on first use and caching it.
            textView.setTypeface(SwingFontManager.getFont(fonts[position] + "-Regular", getContext()));

            return textView;
        }
    }
}
