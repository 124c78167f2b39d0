/*
 * Question row with three mutually exclusive answers, yes, no and no answer, shown as a label
 * above a horizontal RadioGroup of equally wide radio buttons. The answers take their labels from
 * the language resources and get fixed view ids. getState and setCheckedState use those ids to
 * translate between the checked button and the strings "1", "0" and "-1". Check changes are
 * reported by the RadioGroup to the listener passed to setListener.
 */
package telroRo.swingCheckBoxGroup;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.elratix.swingmobilelib.R;

import telroRo.swingLabel.forms.SwingLabel;

import swingMain.classes.SwingAppliData;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

class SwingCheckBoxGroupItemV4 extends LinearLayout {

    private SwingAppliData appliData;
    /**
     * Checked-state color of the radio buttons, taken from the theme's RadioButton parameters.
     */
    private int tintColor;
    private int textColor;
    private RadioGroup radioGroup;

    public SwingCheckBoxGroupItemV4(String question, SwingAppliData appliData) {
        super(appliData.getActivity());
        this.appliData = appliData;

        this.tintColor = appliData.getUITheme().getParameterAsUIColor("RadioButton", "RadioButton.OnColor", "26A3E6");
        this.textColor = appliData.getUITheme().getParameterAsUIColor("Label", "ForeColor", "FFFFFFFF");

        setOrientation(VERTICAL);

        //add question
        addQuestionLabel(question);

        initRadioButtons();
    }

    private void addQuestionLabel(String question) {
        SwingLabel label = new SwingLabel(getContext(), appliData.getUITheme(), appliData);
        label.setText(question);
        addView(label);
    }

    private void initRadioButtons() {
        this.radioGroup = new RadioGroup(getContext());
        this.radioGroup.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.radioGroup.setOrientation(LinearLayout.HORIZONTAL);

        // Two state sets, not checked and checked, map to dark gray and the theme tint. The minus
        // sign marks a state that must be absent.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked },
                new int[] { android.R.attr.state_checked }
        };
        int[] colors = new int[] {
                Color.DKGRAY,
                this.tintColor
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);

        String[] questions = new String[]{
                SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_Yes),
                SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_No),
                SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_NoAnswer)
        };
        // Index-aligned with questions: button i gets label i and id i.
        int[] ids = new int[]{
                R.id.swinginvestigation_cb_yes,
                R.id.swinginvestigation_cb_no,
                R.id.swinginvestigation_cb_noanswer
        };

        for (int i = 0; i < questions.length; i++) {
            AppCompatRadioButton button = new AppCompatRadioButton(getContext());
            button.setId(ids[i]);
            button.setSupportButtonTintList(colorStateList);
            button.setText(questions[i]);
            button.setTypeface(SwingFontManager.DEFAULT_REGULAR);
            button.setTextColor(this.textColor);
            button.setEllipsize(TextUtils.TruncateAt.END);
            // The tag holds the button's position: 0 for yes, 1 for no, 2 for no answer.
            button.setTag(i);
            int padding = SwingConvert.dpValueOf(8, getContext());
            button.setPadding(0, padding, 0, padding);

            // Zero width with weight 0.33 makes the three buttons share the row width about
            // equally.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.33f);
            this.radioGroup.addView(button, i, params);
        }

        addView(this.radioGroup);
    }

    public String getState() {
        // With nothing checked the RadioGroup returns -1, which matches no id and yields "-1", the
        // same result as the no-answer button. An untouched row and an explicit no answer
        // therefore read alike.
        int id = radioGroup.getCheckedRadioButtonId();
        if (id == R.id.swinginvestigation_cb_yes)
            return "1";
        else if (id == R.id.swinginvestigation_cb_no)
            return "0";
        else
            return "-1";
    }

    /**
     * A disabled item keeps its buttons from changing on a tap.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the RadioGroup's children change state; the question label keeps its own.
        for (int i = 0; i < this.radioGroup.getChildCount(); i++) {
            this.radioGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    public void setListener(SwingCheckBoxGroupV4 listener) {
        // The listener is used as a RadioGroup.OnCheckedChangeListener and is told of the group
        // and the newly checked id.
        this.radioGroup.setOnCheckedChangeListener(listener);
    }

    public void setCheckedState(final String value) {
        // The check is posted to the UI thread. When called from another thread, getState may not
        // see the new state until that runnable has run.
        this.appliData.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (value) {
                    case "0":
                        radioGroup.check(R.id.swinginvestigation_cb_no);
                        break;
                    case "1":
                        radioGroup.check(R.id.swinginvestigation_cb_yes);
                        break;
                    // Any value other than "0" or "1", including "-1" from getState, selects no
                    // answer, so every getState result round-trips.
                    default:
                        radioGroup.check(R.id.swinginvestigation_cb_noanswer);
                }
            }
        });
    }
}
