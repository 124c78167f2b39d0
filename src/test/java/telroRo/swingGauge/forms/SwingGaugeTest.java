/*
 * Robolectric tests that put a Gauge control on a form, with its ranges read from a table by the
 * control's query. Each test draws the gauge into a bitmap and samples pixels: the range colours
 * on the ring, empty space inside it, and where the needle lies. NATIVE graphics mode makes Canvas
 * draw real pixels, so getPixel returns what the gauge actually painted.
 */
package telroRo.swingGauge.forms;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealViewAnimator.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwingGaugeTest {

    private SwingShellFixture app;

    @Before
    public void startShell() {
        app = SwingShellFixture.formShell();
    }

    @Test
    public void theGaugeDrawsItsRangesFromTheDatabaseAndKeepsItsNeedleWithinThem() {
        // The rows come in unsorted, and the value-0 row has a NULL colour. The test expects 0 to
        // 50 green and 50 to 100 red, so the 0 row only marks where the scale starts.
        app.execute("CREATE TABLE sw_data_speedRange (value INTEGER, color VARCHAR(10))",
                "INSERT INTO sw_data_speedRange VALUES (100, '#FF0000')",
                "INSERT INTO sw_data_speedRange VALUES (0, NULL)",
                "INSERT INTO sw_data_speedRange VALUES (50, '#00FF00')",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (40, 30, 'ggSpeed', 'Gauge', 0, 0, 200, 120, '<Gauge modelVersion=\"1\"><Config rangesQuery=\"SELECT value, color FROM sw_data_speedRange\" "
                        + "valueFieldName=\"value\" colorFieldName=\"color\" indicatorValue=\"25\" indicatorColor=\"#0000FF\" textIndicatorColor=\"#000000\"/></Gauge>', 1)");
        SwingStudioPlayerView form = app.openForm();
        SwingGauge gauge = find(form, SwingGauge.class);
        // The laid-out width matches the control's configured 200, which the pixel coordinates
        // below rely on.
        assertEquals(200, gauge.getWidth());

        // ring around (100, 90), radius 30 to 60: from 0 to 50 green on the left, from 50 to 100 red on the right
        Bitmap shown = draw(gauge);
        // (61, 51) lies 39 px left of and 39 px above the centre (100, 90). That is about 55 px
        // away, inside the 30 to 60 ring, on the left (green) half; (139, 51) is its mirror on the
        // red half.
        assertEquals(Color.GREEN, shown.getPixel(61, 51));
        assertEquals(Color.RED, shown.getPixel(139, 51));
        // inside the ring nothing is drawn where the needle (at 25, up left) is not
        assertEquals(Color.TRANSPARENT, shown.getPixel(125, 90));

        // a value past the last range puts the needle at the end of the scale (to the right)
        form.controlSetValue("ggSpeed", "150");
        // 150 lies past the last range value, so the stored value is clamped to 100.
        assertEquals("100", form.controlGetValue("ggSpeed"));
        // (125, 90) is 25 px right of the centre on the horizontal line, inside the ring, where a
        // needle pointing at the scale's end passes.
        assertEquals(Color.BLUE, draw(gauge).getPixel(125, 90));
    }

    private static Bitmap draw(SwingGauge gauge) {
        // A fresh ARGB_8888 bitmap starts fully transparent, so any pixel the gauge leaves alone
        // reads Color.TRANSPARENT.
        Bitmap bitmap = Bitmap.createBitmap(gauge.getWidth(), gauge.getHeight(), Bitmap.Config.ARGB_8888);
        // draw(Canvas) rather than onDraw, so the view's background and its own drawing both end
        // up in the bitmap.
        gauge.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void theNeedleOfAGaugeNotStartingAtZeroPointsAtItsValueOnTheScale() {
        // The scale here runs from 50 to 150, with the needle value 100.
        app.execute("CREATE TABLE sw_data_speedRange (value INTEGER, color VARCHAR(10))",
                "INSERT INTO sw_data_speedRange VALUES (50, NULL)",
                "INSERT INTO sw_data_speedRange VALUES (150, '#FF0000')",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (40, 30, 'ggSpeed', 'Gauge', 0, 0, 200, 120, '<Gauge modelVersion=\"1\"><Config rangesQuery=\"SELECT value, color FROM sw_data_speedRange\" "
                        + "valueFieldName=\"value\" colorFieldName=\"color\" indicatorValue=\"100\" indicatorColor=\"#0000FF\" textIndicatorColor=\"#000000\"/></Gauge>', 1)");
        // No assertions on the value: only the needle's direction is checked below.
        SwingGauge gauge = find(app.openForm(), SwingGauge.class);

        // 100 is the middle of 50 to 150: the needle stands straight up from the centre (100, 90)
        assertEquals(Color.BLUE, draw(gauge).getPixel(100, 70));
    }
}
