/*
 * Tests ASKCOLORPICKER by starting a script on a SwingShellFixture shell and waiting on the UI
 * until the fragment tagged "ColorPicker" shows its dialog. Each test then taps a swatch or closes
 * the dialog, and reads what the script returned. shownPicker finds the dialog and findSwatch
 * finds a swatch by its fill colour, so every test drives the picker the same way. tearDown closes
 * the shell and puts a fresh palette back, so a palette loaded by one test does not carry into the
 * next.
 */
package oblaVex.swingScript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.android.colorpicker.ColorPickerSwatch;
import com.android.colorpicker.DivaltoColors;
import com.elratix.swingmobileengine.SwingMobileApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

/**
 * ASKCOLORPICKER: the script waits for the colour picker and goes on with the colour picked.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingScriptFunctionProcessorColorPickerTest {
    private SwingShellFixture app;

    @After
    public void tearDown() {
        app.close();
        // the palette is application-wide
        SwingMobileApplication.divaltoColors = new DivaltoColors();
    }

    /**
     * Returns whichever picker is showing when it returns, so after one picker closes and another
     * opens, a new call gives the new fragment.
     */
    private DialogFragment shownPicker() {
        SwingShellFixture.idleUntil("the colour picker", () -> {
            // All three checks are needed: the fragment can be added before its dialog exists, and
            // a dismissed dialog can linger under the same tag.
            DialogFragment picker = (DialogFragment) app.shell.getFragmentManager().findFragmentByTag("ColorPicker");
            return picker != null && picker.getDialog() != null && picker.getDialog().isShowing();
        });
        return (DialogFragment) app.shell.getFragmentManager().findFragmentByTag("ColorPicker");
    }

    /**
     * Matches on the default colour of the swatch's GradientDrawable background, compared as an
     * ARGB int. It gives null when no swatch matches, which the palette test relies on.
     */
    private static ColorPickerSwatch findSwatch(View picker, int color) {
        return SwingShellFixture.find(picker, ColorPickerSwatch.class,
                swatch -> ((GradientDrawable) swatch.getBackground()).getColor().getDefaultColor() == color);
    }

    @Test
    public void theScriptGetsThePickedColourAsHex() {
        app = SwingShellFixture.scriptShell();
        // The default passed is red, while the test taps green, so the result can only come from
        // the tap.
        SwingShellFixture.RunningScript script = app.start("c = ASKCOLORPICKER(\"FF0000\")\nRETURN(c)");

        ColorPickerSwatch swatch = findSwatch(shownPicker().getDialog().getWindow().getDecorView(), Color.parseColor("#00B050"));
        assertNotNull(swatch);
        swatch.performClick();

        // The picked colour comes back as six hex digits, with no '#' and no alpha.
        assertEquals("00B050", script.awaitResult());
    }

    @Test
    public void cancellingGivesTheDefaultColourOrCancel() {
        app = SwingShellFixture.scriptShell();
        // The first call gives a second argument and the second call gives none, so the two ways
        // of closing show the two fallbacks.
        SwingShellFixture.RunningScript script = app.start(
                "a = ASKCOLORPICKER(\"FF0000\", \"123456\")\nb = ASKCOLORPICKER(\"FF0000\")\nc = CONCAT(a, \";\", b)\nRETURN(c)");

        DialogFragment first = shownPicker();
        ((AlertDialog) first.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits for a different fragment instance; otherwise shownPicker could still return the
        // first picker while it is being dismissed.
        SwingShellFixture.idleUntil("the second picker", () -> shownPicker() != first);
        // Cancelling the dialog, rather than pressing its negative button, with no fallback
        // argument gives CANCEL.
        shownPicker().getDialog().cancel();

        // The negative button gave the call's second argument, and the cancel gave CANCEL, joined
        // by ';'.
        assertEquals("123456;CANCEL", script.awaitResult());
    }

    @Test
    public void aPalettePickerGivesTheColourName() {
        // The rows switch on the palette picker and give it two theme colours, named color-Brand
        // and color-Alert, for the ColorPicker control.
        app = SwingShellFixture.scriptShell(db -> {
            db.execSQL("INSERT INTO sw_data_baseVariable VALUES (1, 'usePaletteColorPicker', '1')");
            db.execSQL("INSERT INTO sw_data_confThemeControl VALUES (1, 1, 'ColorPicker', 'color-Brand', '336699', NULL)");
            db.execSQL("INSERT INTO sw_data_confThemeControl VALUES (2, 1, 'ColorPicker', 'color-Alert', 'CC0000', NULL)");
        });
        // In palette mode the default is passed by colour name rather than by hex.
        SwingShellFixture.RunningScript script = app.start("c = ASKCOLORPICKER(\"Alert\")\nRETURN(c)");

        View picker = shownPicker().getDialog().getWindow().getDecorView();
        // The standard green swatch is absent: only the theme colours are offered.
        assertNull(findSwatch(picker, Color.parseColor("#00B050")));
        findSwatch(picker, Color.parseColor("#336699")).performClick();

        // The name without its "color-" prefix is returned, not the hex value of the swatch.
        assertEquals("Brand", script.awaitResult());
    }
}
