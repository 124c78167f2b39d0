/*
 * One Robolectric test that builds a SwingButton the way a form does, from a modelVersion 2 Button
 * XML. It checks what SwingButtonConfig.applyConfig sets on the button: the action, the text, size
 * and colour of its SwingButtonAutoBg child, and the fill, corner radii and stroke of its
 * GradientDrawable background. The theme tables are created empty first, so that
 * initUIThemeWithThemeID(null) has tables to read and the button and config both get the theme
 * that results.
 */
package telroRo.swingControl.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import oblaVex.swingDatabase.SwingDatabase;
import swingMain.classes.SwingActivity;
import swingMain.classes.SwingAppliData;
import telroRo.swingButton.classes.SwingButtonActionType;
import telroRo.swingButton.classes.SwingButtonConfig;
import telroRo.swingButton.forms.SwingButton;
import telroRo.swingButtonAutoBg.SwingButtonAutoBg;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

@RunWith(RobolectricTestRunner.class)
public class SwingControlConfigTest {

    @Test
    public void buttonShowsTheCommonAttributesOfItsXml() {
        SwingActivity activity = Robolectric.buildActivity(SwingActivity.class).setup().get();
        // The fixture's app data for this activity; its database receives the theme tables below.
        SwingAppliData appliData = SwingShellFixture.startupAppliData(activity);
        SwingDatabase database = appliData.getDatabase();
        // The theme tables of a configuration without any theme row.
        database.executeNonQueryWithString("CREATE TABLE sw_data_confTheme (confTheme_ID INTEGER NOT NULL PRIMARY KEY, company_ID INTEGER,"
                + " codeConfTheme VARCHAR(50), label VARCHAR(100), enabled INTEGER DEFAULT 1)");
        database.executeNonQueryWithString("CREATE TABLE sw_data_confThemeControl (confThemeControl_ID INTEGER NOT NULL PRIMARY KEY, company_ID INTEGER,"
                + " codeConfThemeControl VARCHAR(50), conftheme_ID INTEGER, controlName VARCHAR(100), controlParam VARCHAR(100), valueParam TEXT, platform VARCHAR(20))");
        database.executeNonQueryWithString("CREATE TABLE sw_data_confThemePicture (confThemePicture_ID INTEGER NOT NULL PRIMARY KEY, company_ID INTEGER,"
                + " codePicture VARCHAR(100), conftheme_ID INTEGER, platform VARCHAR(20), enabled INTEGER DEFAULT 1, dataPicture BLOB)");
        // There is no theme row to name, so the ID is null. Both the button and the config take
        // the theme that this call sets up.
        appliData.initUIThemeWithThemeID(null);

        // As SwingStudioPlayerTabItemView builds a form's button from the control's XML.
        SwingButton button = new SwingButton(activity, appliData.getUITheme(), appliData.getApplication(), appliData);
        // The XML mixes color forms on purpose: eight hex digits without '#' for the text, '#'
        // plus six digits for the background, and an empty borderColor.
        SwingButtonConfig config = new SwingButtonConfig(activity, ""
                + "<Button modelVersion=\"2\">"
                + "<Common name=\"btSave\" text=\"Save\" fontSize=\"18\" textColor=\"FF000080\" backgroundColor=\"#00FF00\""
                + " cornerTopLeft=\"6\" cornerTopRight=\"6\" cornerBottomRight=\"0\" cornerBottomLeft=\"0\" borderColor=\"\" borderThickness=\"2\"/>"
                + "<Config action=\"Validate\"/>"
                + "</Button>", appliData.getUITheme());
        // Writes the parsed attributes onto the button; nothing is read from the button before
        // this.
        config.applyConfig(button);

        assertEquals(SwingButtonActionType.Validate, config.getAction());
        TextView text = null;
        // Scans every child and keeps the last one that is a SwingButtonAutoBg, cast to TextView.
        // text stays null if there is none.
        for (int i = 0; i < button.getChildCount(); i++) {
            if (button.getChildAt(i) instanceof SwingButtonAutoBg) text = (TextView) button.getChildAt(i);
        }
        assertEquals("Save", text.getText().toString());
        // getTextSize is in pixels; the test expects the XML's fontSize number, 18, unchanged.
        assertEquals(18f, text.getTextSize(), 0.01f);
        // Eight hex digits carry the alpha last: half-transparent red.
        assertEquals(0x80FF0000, text.getCurrentTextColor());

        GradientDrawable background = (GradientDrawable) button.getBackground();
        // Six hex digits after '#' give an opaque color: #00FF00 reads as 0xFF00FF00.
        assertEquals(0xFF00FF00, background.getColor().getDefaultColor());
        // GradientDrawable keeps one x, y pair per corner in the order top-left, top-right,
        // bottom-right, bottom-left. So both top corners are 6, 6 and both bottom corners 0, 0.
        assertArrayEquals(new float[] {6, 6, 6, 6, 0, 0, 0, 0}, background.getCornerRadii(), 0.01f);
        // An empty border color is "not set": the stroke takes the button's default color.
        assertEquals(2, shadowOf(background).getStrokeWidth());
        // The default expected here is black with alpha 0x26, that is 38 of 255.
        assertEquals(0x26000000, shadowOf(background).getStrokeColor());
    }
}
