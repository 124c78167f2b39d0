/*
 * Checks that a picture box reports tap positions in image coordinates through a click script. It
 * covers an image enlarged to fit, the same image after a double-tap zoom, an image shrunk to fit,
 * and a box with no image. openPlan stores the picture and a script that copies
 * PICTUREBOX_LASTCLICKEDPOSITION into the row column "city", so each tap can be read back through
 * rowGetValue.
 */
package telroRo.swingPictureBox.classes;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import oblaVex.swingUtils.SwingConvert;
import telroRo.swingButton.forms.SwingButton;
import telroRo.swingButtonAutoBg.SwingButtonAutoBg;
import telroRo.swingPictureBox.forms.SwingPictureBox;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealViewAnimator.class)
public class SwingImageViewTouchTest {

    /**
     * Hex text of PNG file bytes; openPlan inserts it unchanged as an SQL blob literal X'…'.
     */
    private static final String PNG_100X50 = "89504E470D0A1A0A0000000D49484452000000640000003208020000002557E9E90000005F4944415478DAEDD0010D00000803A047319AD18C6A8507602301993D4A51204B962C59B2642990254B962C59B214C892254B962C590A64C992254B962C05B264C992254B960259B264C992254B812C59B264C992A540962C59B264C952D07B8D8EFA3C5096ABA50000000049454E44AE426082";

    private static final String PNG_400X200 = "89504E470D0A1A0A0000000D4948445200000190000000C80802000000497720B5000002054944415478DAEDD4310D00000804B1F784273CE116150C244DAAE0864BF500BC100900C302302CC0B0000C0BC0B000C302302C00C3020C0BC0B0000C0B302C00C302302CC0B0000C0BC0B000C302302C00C3020C0BC0B0000C0B302C00C302302CC0B0000C0B302C1500C302302CC0B0000C0BC0B000C302302C00C3020C0BC0B0000C0B302C00C302302CC0B0000C0BC0B000C302302C00C3020C0BC0B0000C0B302C00C302302CC0B0000C0B302C1500C302302CC0B0000C0BC0B000C302302C00C3020C0BC0B0000C0B302C00C302302CC0B0000C0BC0B000C302302C00C3020C0BC0B0000C0B302C00C302302CC0B0000C0B302C00C302302CC0B0000C0BC0B000C302302C00C3020C0BC0B0000C0B302C00C302302CC0B0000C0BC0B000C302302C00C3020C0BC0B0000C0B302C00C302302CC0B0000C0B302C00C302302CC0B0000C0BC0B000C302302C00C3020C0BC0B0000C0B302C00C302302CC0B0000C0BC0B000C302302C00C3020C0BC0B0000C0B302C00C302302CC0B0000C0B302C00C302302CC0B0000C0BC0B000C302302C00C3020C0BC0B0000C0B302C00C302302CC0B0000C0BC0B000C302302C00C3020C0BC0B0000C0B302C00C302302CC0B0000C0B302C00C302302CC0B0000C0BC0B000C302302C00C3020C0BC0B0000C0B302C00C302302CC0B0000C0BC0B000C302302C00C3020C0BC0B0000C0B302C803B0BBDAF9EDC4A94B8900000000049454E44AE426082";

    /**
     * Replaced before each test, so inserted pictures and scripts never carry over between tests.
     */
    private SwingShellFixture app;

    @Before
    public void startShell() {
        app = SwingShellFixture.formShell();
    }

    @Test
    public void aTapOnThePictureRunsItsClickScriptWithImageCoordinatesAlsoWhenZoomed() {
        SwingStudioPlayerView form = openPlan(PNG_100X50);
        SwingPictureBox picture = find(form, SwingPictureBox.class);
        // the 100x50 image fills the 200x100 box: twice its size
        assertEquals(2f, SwingConvert.getBitmapPositionInsideImageView(picture).right / 100f, 0f);

        // The box centre (100, 50) divided by the scale of 2 gives image point (50, 25).
        tap(picture, 100, 50, SystemClock.uptimeMillis());
        // The click script runs asynchronously, so the test keeps playing until the row value
        // appears.
        app.playUntil(() -> form.rowGetValue("city") != null);
        assertEquals("50.0,25.0", form.rowGetValue("city"));

        // Two taps 150 ms apart make a double tap, which toggles the zoom to a scale of 2.
        long t = SystemClock.uptimeMillis();
        tap(picture, 100, 50, t);
        tap(picture, 100, 50, t + 150);
        app.play();
        assertEquals(2f, picture.getScale(), 0f);

        // zoomed twice around the centre: a tap 50 px right of it is 25 px right in the unzoomed box
        tap(picture, 150, 50, SystemClock.uptimeMillis());
        // The row already holds the previous result, so the test waits for a different value.
        app.playUntil(() -> !"50.0,25.0".equals(form.rowGetValue("city")));
        // At zoom 2 around the centre, x = 150 maps to 100 + 50 / 2 = 125 in the unzoomed box, and
        // 125 / 2 = 62.5 in the image. y = 50 stays at the centre, which is 25 in the image.
        assertEquals("62.5,25.0", form.rowGetValue("city"));

        // A second double tap brings the scale back to 1.
        t = SystemClock.uptimeMillis();
        tap(picture, 100, 50, t);
        tap(picture, 100, 50, t + 150);
        app.play();
        assertEquals(1f, picture.getScale(), 0f);
    }

    @Test
    public void aPictureLargerThanItsBoxGivesImageCoordinatesOfTheFullSizeImage() {
        SwingStudioPlayerView form = openPlan(PNG_400X200);
        SwingPictureBox picture = find(form, SwingPictureBox.class);

        // the 400x200 image is shown at half its size: the middle of the box is the middle of the image
        tap(picture, 100, 50, SystemClock.uptimeMillis());
        app.playUntil(() -> form.rowGetValue("city") != null);
        // The image is drawn at half size, so box point (100, 50) times 2 gives image point (200,
        // 100).
        assertEquals("200.0,100.0", form.rowGetValue("city"));
    }

    /**
     * Registers the picture under code PLAN and adds a 200×100 Fit picture box that shows it. It
     * also attaches the PLAN_TAP script to the box's Click event. A second call in the same test
     * would insert rows with the same ids again.
     */
    private SwingStudioPlayerView openPlan(String pngHex) {
        app.execute("INSERT INTO sw_data_confThemePicture (confThemePicture_ID, codePicture, conftheme_ID, enabled, dataPicture) VALUES (1, 'PLAN', 1, 1, X'" + pngHex + "')",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (40, 30, 'pbPlan', 'PictureBox', 0, 0, 200, 100, '<PictureBox modelVersion=\"1\"><Config imageCode=\"PLAN\" sizeMode=\"Fit\"/></PictureBox>', 1)",
                "INSERT INTO sw_data_confScript (confScript_ID, codeConfScript, script) VALUES (50, 'PLAN_TAP', 'pos = PICTUREBOX_LASTCLICKEDPOSITION(\"pbPlan\")\nROW_SETVALUE(\"city\", pos)')",
                "INSERT INTO sw_data_confScriptControl (confScriptControl_ID, confcontrol_ID, event, confscript_ID) VALUES (60, 40, 'Click', 50)");
        return app.openForm();
    }

    /**
     * The down time is passed in, so two calls can be spaced to form a double tap; down and up are
     * 50 ms apart at the same point.
     */
    private static void tap(SwingPictureBox view, float x, float y, long down) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aPictureBoxWithoutImageTakesAPointAndGivesItsLastClickedPosition() {
        // No image is set, and the position is read from a button script right after a point of
        // interest is added. No tap has reached the box, so the last clicked position is expected
        // to be "0.0,0.0".
        app.execute("INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (40, 30, 'pbPlan', 'PictureBox', 0, 0, 200, 100, '<PictureBox modelVersion=\"1\"><Config sizeMode=\"Fit\"/></PictureBox>', 1)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (41, 30, 'btGo', 'Button', 0, 110, 200, 40, '<Button modelVersion=\"1\"><Common text=\"Go\"/></Button>', 2)",
                "INSERT INTO sw_data_confScript (confScript_ID, codeConfScript, script) VALUES (50, 'GO', "
                        + "'PICTUREBOX_ADDPOI(\"pbPlan\", \"P1\", \"\", \"#FF0000\", \"10\", \"10\", \"5\", \"5\")\npos = PICTUREBOX_LASTCLICKEDPOSITION(\"pbPlan\")\nROW_SETVALUE(\"city\", pos)')",
                "INSERT INTO sw_data_confScriptControl (confScriptControl_ID, confcontrol_ID, event, confscript_ID) VALUES (60, 41, 'Click', 50)");
        SwingStudioPlayerView form = app.openForm();

        // The click goes to the inner SwingButtonAutoBg, the view that handles the tap.
        find(find(form, SwingButton.class), SwingButtonAutoBg.class).performClick();
        app.playUntil(() -> form.rowGetValue("city") != null);
        assertEquals("0.0,0.0", form.rowGetValue("city"));
    }
}
