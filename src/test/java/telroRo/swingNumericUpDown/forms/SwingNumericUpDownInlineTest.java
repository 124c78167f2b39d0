/*
 * Types digits one at a time into a numeric up-down with inline editing and a configured range of
 * 10 to 100, and checks the value the form reads after each keystroke.
 */
package telroRo.swingNumericUpDown.forms;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;
import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealViewAnimator.class)
public class SwingNumericUpDownInlineTest {

    @Test
    public void aValueAboveTheMinimumIsTypedDigitByDigit() {
        SwingShellFixture app = SwingShellFixture.formShell();
        app.execute("INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                + "VALUES (40, 30, 'numQty', 'NumericUpDown', 10, 10, 200, 30, '<NumericUpDown modelVersion=\"1\"><Config minimum=\"10\" maximum=\"100\" inlineEdition=\"1\"/></NumericUpDown>', 1)");
        SwingStudioPlayerView form = app.openForm();
        SwingNumericUpDownInline field = find(form, SwingNumericUpDownInline.class);

        // Text "1" is below the minimum of 10, so the form's value reads "10".
        field.getText().append("1");
        assertEquals("10", form.controlGetValue("numQty"));
        // "15" is inside the range and is kept as typed.
        field.getText().append("5");
        assertEquals("15", field.getText().toString());
        assertEquals("15", form.controlGetValue("numQty"));

        // beyond the range the text takes the bound
        field.getText().append("0");
        // A third digit makes "150", which is above the maximum of 100, so the text becomes "100".
        assertEquals("100", field.getText().toString());
    }
}
