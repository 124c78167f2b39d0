/*
 * Robolectric tests that build a form from configuration rows and then use it as a user would.
 * Each test inserts rows through the fixture's execute, opens the form with openForm, acts on it
 * by clicks, taps, typed text or raw touch events, and waits with playUntil or play before it
 * checks the result. The checks look at row values, at views found in the window, or at the
 * fixture's database. The shared fixture in app is the only state, and it is rebuilt before each
 * test.
 */
package oblaVex.swingStudioPlayer;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUIElement;
import oblaVex.swingUtils.SwingConvert;
import telroRo.swingButton.forms.SwingButton;
import telroRo.swingButtonBar.forms.ShadowGraphicsCamera;
import telroRo.swingButtonBar.forms.SwingButtonBarView;
import telroRo.swingButtonAutoBg.SwingButtonAutoBg;
import telroRo.swingChart.forms.SwingChart;
import telroRo.swingFlowLayoutV4.forms.SwingFlowLayoutV4;
import telroRo.swingLabel.forms.SwingLabel;
import telroRo.swingTextBoxMultiline.forms.SwingTextBoxMultiline;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

/**
 * ShadowRealViewAnimator lets the framework's ViewAnimator and its animations run, which opening
 * and closing a form rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRealViewAnimator.class, ShadowGraphicsCamera.class})
public class SwingStudioPlayerViewTest {

    // Gives access to the shell, the window, the database and the translator. Tests only use it
    // after startShell has run.
    private SwingShellFixture app;

    @Before
    public void startShell() {
        // A new fixture for every test, so each test's inserted rows are added to a newly built
        // shell.
        app = SwingShellFixture.formShell();
    }

    @Test
    public void typedTextAndButtonScriptAreSavedInTheRowWhenTheUserLeavesTheForm() {
        // Control 40 is an inline-edited text box bound to meta column 8. Button 41 gets script 50
        // through the script-control row 60, which links control 41, event Click and script 50.
        app.execute("INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, metaColumn_ID, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (40, 30, 'txtName', 8, 'TextBox', 10, 10, 200, 30, '<TextBox modelVersion=\"1\"><Config inlineEdition=\"1\"/></TextBox>', 1)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (41, 30, 'btCity', 'Button', 10, 50, 200, 40, '<Button modelVersion=\"1\"><Common text=\"Set city\"/></Button>', 2)",
                "INSERT INTO sw_data_confScript (confScript_ID, codeConfScript, script) VALUES (50, 'SET_CITY', 'ROW_SETVALUE(\"city\", \"Paris\")')",
                "INSERT INTO sw_data_confScriptControl (confScriptControl_ID, confcontrol_ID, event, confscript_ID) VALUES (60, 41, 'Click', 50)");

        SwingStudioPlayerView form = app.openForm();
        // The typed text is the change that later triggers the save question.
        find(form, EditText.class).setText("Dupont");
        SwingButton button = find(form, SwingButton.class);
        // The caption comes from the Common text of the proposal XML and is shown on the inner
        // SwingButtonAutoBg, which is also the view that takes the click.
        assertEquals("Set city", find(button, SwingButtonAutoBg.class).getText().toString());
        find(button, SwingButtonAutoBg.class).performClick();
        // the script ends: the shell takes the user's hand again
        app.playUntil(() -> "Paris".equals(form.rowGetValue("city")) && !app.shell.getBlockingView().isShowing());

        // Back: the form has changes, so it asks whether to save them, and the user says yes
        app.shell.onBackPressed();
        // The question is shown in a popup window, so the test waits until the latest popup exists
        // and is showing.
        app.playUntil("the save question", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup box = (ViewGroup) ask.getContentView();
        // The label of the yes button is taken from the same language singleton, so the loop below
        // can compare captions.
        String yes = SwingLanguage.getInstance().getTextWithKey("Gen_Oui", SwingLanguageKeys.App_Yes);
        for (int i = 0; i < box.getChildCount(); i++) {
            // getText gives a CharSequence, so contentEquals compares its characters. If no child
            // matches, nothing is clicked and the next wait is never met.
            if (box.getChildAt(i) instanceof SwingButtonAutoBg && yes.contentEquals(((SwingButtonAutoBg) box.getChildAt(i)).getText())) {
                box.getChildAt(i).performClick();
            }
        }
        // find returns null once no SwingStudioPlayerView is left in the window.
        app.playUntil("the form to close", () -> find(app.window(), SwingStudioPlayerView.class) == null);

        // Both values come back from one row: Dupont from the text box and Paris from the button's
        // script.
        assertEquals("Dupont|Paris", app.appliData.getDatabase().executeScalarQueryWithString("SELECT name || '|' || city FROM sw_data_customer"));
        // After the form closes, the shell's own view is back in the window.
        assertNotNull(find(app.window(), SwingShellUIElement.class));
        assertEquals(null, find(app.window(), SwingStudioPlayerView.class));
    }

    @Test
    public void aFormLeftUnchangedClosesWithoutTheSaveQuestion() {
        // Two inline-edited fields and no scripts. Nothing is typed, so the form has no changes.
        app.execute("INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, metaColumn_ID, component, left, top, width, height, proposal, orderNumber) "
                + "VALUES (40, 30, 'txtName', 8, 'TextBox', 10, 10, 200, 30, '<TextBox modelVersion=\"1\"><Config inlineEdition=\"1\"/></TextBox>', 1)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, metaColumn_ID, component, left, top, width, height, proposal, orderNumber) "
                + "VALUES (41, 30, 'txtCity', 9, 'TextBoxMultiline', 10, 50, 200, 60, '<TextBoxMultiline modelVersion=\"1\"><Config inlineEdition=\"1\"/></TextBoxMultiline>', 2)");
        assertNotNull(find(app.openForm(), SwingTextBoxMultiline.class));

        app.shell.onBackPressed();
        // Lets the back press finish before the checks.
        app.play();
        PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Passes when there is no popup at all, or when the latest one is not showing.
        assertFalse("no save question", ask != null && ask.isShowing());
        assertNull(find(app.window(), SwingStudioPlayerView.class));
        // Closing without saving leaves the customer table empty.
        assertEquals("0", app.appliData.getDatabase().executeScalarQueryWithString("SELECT count(*) FROM sw_data_customer"));
    }

    @Test
    public void aTagTypedIntoAFieldIsTakenAsTextByATemplate() {
        app.execute("INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, metaColumn_ID, component, left, top, width, height, proposal, orderNumber) "
                + "VALUES (40, 30, 'txtName', 8, 'TextBox', 10, 10, 200, 30, '<TextBox modelVersion=\"1\"><Config inlineEdition=\"1\"/></TextBox>', 1)");
        SwingStudioPlayerView form = app.openForm();
        // The typed value looks like a template tag.
        find(form, EditText.class).setText("<calc>6*7</calc>");

        // The ctrl tag is replaced by the field's text, which stays literal rather than being
        // evaluated. Inside the SQL the length is 6 for the opening tag, 3 for 6*7 and 7 for the
        // closing tag, giving 16.
        assertEquals("Name: <calc>6*7</calc> (16)", app.appliData.getTranslator().getTranslatedString(
                "Name: <ctrl>txtName</ctrl> (<sql>SELECT length('<ctrl>txtName</ctrl>')</sql>)", null, form));
    }

    @Test
    public void aButtonScriptColoursFillsAndAddsControlsOfItsForm() {
        // A label, a combo box bound to meta column 9, an empty flow layout and a Go button. The
        // button's Click script colours the label, fills and selects in the combo, adds a button
        // to the flow, and finally sets name.
        app.execute("INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (40, 30, 'lblTitle', 'Label', 10, 10, 200, 30, '<Label modelVersion=\"1\"><Common text=\"Customer\"/></Label>', 1)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, metaColumn_ID, component, left, top, width, height, orderNumber) "
                        + "VALUES (41, 30, 'cbCity', 9, 'ComboBox', 10, 50, 200, 30, 2)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, orderNumber) "
                        + "VALUES (42, 30, 'flMain', 'FlowLayout', 10, 90, 300, 60, 3)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (43, 30, 'btGo', 'Button', 10, 160, 200, 40, '<Button modelVersion=\"1\"><Common text=\"Go\"/></Button>', 4)",
                "INSERT INTO sw_data_confScript (confScript_ID, codeConfScript, script) VALUES (50, 'GO', "
                        + "'CONTROL_BACKCOLOR(\"lblTitle\", \"#FF0000\")\nCONTROL_FILLCOMBO_TEXT(\"cbCity\", \"Lyon;Paris;Nice\")\n"
                        + "CONTROL_SET_COMBOIDX(\"cbCity\", \"1\")\nCONTROL_ADD(\"btMore\", \"Button\", \"flMain\", \"6\")\nROW_SETVALUE(\"name\", \"done\")')",
                "INSERT INTO sw_data_confScriptControl (confScriptControl_ID, confcontrol_ID, event, confscript_ID) VALUES (60, 43, 'Click', 50)");
        SwingStudioPlayerView form = app.openForm();
        SwingFlowLayoutV4 flow = find(form, SwingFlowLayoutV4.class);
        // The flow layout starts empty, so the one child checked later must be the control that
        // CONTROL_ADD created.
        assertEquals(0, flow.getChildCount());

        find(find(form, SwingButton.class), SwingButtonAutoBg.class).performClick();
        // ROW_SETVALUE is the script's last line, so this waits for the lines before it.
        app.playUntil(() -> form.rowGetValue("name") != null);

        // #FF0000 is expected to become a plain ColorDrawable equal to Color.RED.
        assertEquals(Color.RED, ((ColorDrawable) find(form, SwingLabel.class).getBackground()).getColor());
        // Index 1 of Lyon;Paris;Nice is Paris, so the index counts from zero.
        assertEquals(1, form.controlGetComboIdx("cbCity"));
        assertEquals("Paris", form.controlGetValue("cbCity"));
        // the new button takes 6 of the 12 columns of the flow layout
        assertEquals(1, flow.getChildCount());
        assertTrue(flow.getChildAt(0) instanceof SwingButton);
        // Integer division: the added button is half as wide as the flow layout.
        assertEquals(flow.getWidth() / 2, flow.getChildAt(0).getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapOnTheDrawnItemOfAButtonBarSelectsIt() {
        // A single-selection bar with items X1 (text Ex) and X2 (text Why). Its ValueChanged
        // script copies the bar's value into name.
        app.execute("INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (40, 30, 'bar2', 'ButtonBar', 10, 10, 300, 35, '<ButtonBar modelVersion=\"1\"><Config selectionMode=\"Single\" "
                        + "itemWidth=\"70\" itemHeight=\"30\" itemShowText=\"1\" itemMinimumScaleFactor=\"1\" itemPadding=\"4\"/><Item code=\"X1\" text=\"Ex\"/><Item code=\"X2\" text=\"Why\"/></ButtonBar>', 1)",
                "INSERT INTO sw_data_confScript (confScript_ID, codeConfScript, script) VALUES (50, 'BAR2', 'v = CONTROL_GET_VALUE(\"bar2\")\r\nROW_SETVALUE(\"name\", v)')",
                "INSERT INTO sw_data_confScriptControl (confScriptControl_ID, confcontrol_ID, event, confscript_ID) VALUES (60, 40, 'ValueChanged', 50)");
        SwingStudioPlayerView form = app.openForm();
        SwingButtonBarView bar = find(form, SwingButtonBarView.class);

        // The bar drawn as the display draws it (its 3D camera placing each item): where the middle of "Why" is
        float[] why = new float[2];
        // Drawing onto a throwaway bitmap canvas makes the bar call drawText with the canvas
        // transform it really uses, so the point can be captured there.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                if (text.subSequence(start, end).toString().equals("Why")) {
                    // x is where the text starts, so adding half its measured width gives its
                    // horizontal middle.
                    why[0] = x + paint.measureText(text, start, end) / 2;
                    // y is the baseline, so moving up a third of the text size lands inside the
                    // glyphs.
                    why[1] = y - paint.getTextSize() / 3;
                    // Maps the point through the canvas's current matrix, which turns item-local
                    // coordinates into the bar's own coordinates.
                    getMatrix().mapPoints(why);
                }
                // Still draws the text, so the rest of the drawing is left unchanged.
                super.drawText(text, start, end, x, y, paint);
            }
        });
        int[] at = new int[2];
        // Adds the bar's position in the window, because the touch events go to the window rather
        // than to the bar.
        bar.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, sent through the window's normal touch
        // dispatch.
        app.window().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + why[0], at[1] + why[1], 0));
        app.window().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at[0] + why[0], at[1] + why[1], 0));
        app.playUntil(() -> form.rowGetValue("name") != null);
        // The value is the item's code, X2, not its text.
        assertEquals("X2", form.rowGetValue("name"));
    }

    /** Buttons btGo and btCity; btCity's Click script sets the city, btGo's (code: the scripts are cached by it) runs the given one. */
    private SwingStudioPlayerView formWithTwoButtons(String goCode, String goScript) {
        // goCode and goScript are pasted into SQL string literals, so they must not contain a
        // single quote. ROW_SETVALUE name done is added as the script's last line, which gives the
        // wait below a sign that the script has ended.
        app.execute("INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (41, 30, 'btCity', 'Button', 10, 10, 200, 40, '<Button modelVersion=\"1\"><Common text=\"Set city\"/></Button>', 1)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (43, 30, 'btGo', 'Button', 10, 60, 200, 40, '<Button modelVersion=\"1\"><Common text=\"Go\"/></Button>', 2)",
                "INSERT INTO sw_data_confScript (confScript_ID, codeConfScript, script) VALUES (50, 'SET_CITY', 'ROW_SETVALUE(\"city\", \"Paris\")')",
                "INSERT INTO sw_data_confScript (confScript_ID, codeConfScript, script) VALUES (51, '" + goCode + "', '" + goScript + "\r\nROW_SETVALUE(\"name\", \"done\")')",
                "INSERT INTO sw_data_confScriptControl (confScriptControl_ID, confcontrol_ID, event, confscript_ID) VALUES (60, 41, 'Click', 50)",
                "INSERT INTO sw_data_confScriptControl (confScriptControl_ID, confcontrol_ID, event, confscript_ID) VALUES (61, 43, 'Click', 51)");
        SwingStudioPlayerView form = app.openForm();
        // The predicate picks the button named btGo, because the form holds two SwingButtons.
        SwingShellFixture.tap(find(find(form, SwingButton.class, b -> b.getControlProperties().getName().equals("btGo")), SwingButtonAutoBg.class));
        // Returns only when btGo's script has set name and the blocking view is hidden again.
        app.playUntil(() -> "done".equals(form.rowGetValue("name")) && !app.shell.getBlockingView().isShowing());
        return form;
    }

    @Test
    public void aButtonSelectedByScriptRunsItsScript() {
        SwingStudioPlayerView form = formWithTwoButtons("SELECT_CITY", "BUTTON_SELECT(\"btCity\")");
        // BUTTON_SELECT only counts as working if btCity's own Click script sets city.
        app.playUntil("btCity's script", () -> "Paris".equals(form.rowGetValue("city")) && !app.shell.getBlockingView().isShowing());
    }

    @Test
    public void aButtonDisabledByScriptIgnoresATap() {
        SwingStudioPlayerView form = formWithTwoButtons("DISABLE_CITY", "CONTROL_ENABLE(\"btCity\", \"0\")");
        // Taps btCity after btGo's script has disabled it.
        SwingShellFixture.tap(find(find(form, SwingButton.class, b -> b.getControlProperties().getName().equals("btCity")), SwingButtonAutoBg.class));
        // Lets any script the tap might start run before the check.
        app.play();
        assertFalse("the script of a disabled button ran", "Paris".equals(form.rowGetValue("city")));
    }

    @Test
    public void aRouteScriptAsksForTheDirectionsAvoidingWhatItNames() {
        // The directions web service can't be had: its requests are recorded and answered 404.
        List<String> requests = new CopyOnWriteArrayList<>();
        // The JVM accepts this factory only once and throws an Error on a second call. Returning
        // null for other protocols keeps their default handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                // Records the address before any connection, so the request is seen even though
                // the answer is 404.
                requests.add(url.toString());
                return new HttpURLConnection(url) {
                    @Override public int getResponseCode() { return HTTP_NOT_FOUND; }
                    // connect and disconnect do nothing, so no network is used.
                    @Override public void connect() { }
                    @Override public void disconnect() { }
                    @Override public boolean usingProxy() { return false; }
                };
            }
        });
        // A map control and a route button. The script asks for a route named r1 from 45.764,
        // 4.8357 to 48.8566, 2.3522, with flags 0 and 1.
        app.execute("INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (40, 30, 'mapMain', 'Maps', 0, 0, 320, 300, '<Maps modelVersion=\"1\"><Config mapType=\"Standard\"/></Maps>', 1)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (41, 30, 'btRoute', 'Button', 10, 310, 200, 40, '<Button modelVersion=\"1\"><Common text=\"Route\"/></Button>', 2)",
                // avoid highways: no; avoid tolls: yes
                "INSERT INTO sw_data_confScript (confScript_ID, codeConfScript, script) VALUES (50, 'ROUTE', "
                        + "'MAPS_CALCULATEROUTE(\"mapMain\", \"r1\", \"45.764\", \"4.8357\", \"48.8566\", \"2.3522\", \"0\", \"1\")')",
                "INSERT INTO sw_data_confScriptControl (confScriptControl_ID, confcontrol_ID, event, confscript_ID) VALUES (60, 41, 'Click', 50)");
        SwingStudioPlayerView form = app.openForm();

        find(find(form, SwingButton.class), SwingButtonAutoBg.class).performClick();
        // The request is only recorded once the script's directions call opens its URL.
        app.playUntil("the directions request", () -> !requests.isEmpty());

        String request = requests.get(0);
        // The origin's latitude comes first in the query.
        assertTrue(request, request.startsWith("https://maps.googleapis.com/maps/api/directions/xml?origin=45.76"));
        // The avoid parameter is the last one in the query. It names tolls only, because the
        // highway flag is 0.
        assertEquals("&avoid=tolls", request.substring(request.indexOf("&avoid")));
    }

    @Test
    public void aChartWithoutConfigurationIsDrawnWithItsNoDataText() {
        // A chart with no proposal XML.
        app.execute("INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, orderNumber) "
                + "VALUES (40, 30, 'chMain', 'Chart', 10, 10, 300, 200, 1)");
        SwingChart chart = find(app.openForm(), SwingChart.class);

        // The chart is drawn once before its text is read.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        // The shown text is the no-data message, looked up by the same key.
        assertEquals(SwingLanguage.getInstance().getTextWithKey("SwingChart_mgNoData", SwingLanguageKeys.App_NoData),
                find(chart, TextView.class).getText().toString());
    }

    @Test
    public void aFormButtonWithOnlyOneCornerInItsXmlRoundsThatCorner() {
        // Model version 2, with only the top-left corner given as 6.
        app.execute("INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                + "VALUES (40, 30, 'btOk', 'Button', 10, 10, 200, 40, '<Button modelVersion=\"2\"><Common text=\"OK\" cornerTopLeft=\"6\"/></Button>', 1)");
        SwingButton button = find(app.openForm(), SwingButton.class);

        // In GradientDrawable radii the first value is the top-left x radius.
        float corner = ((GradientDrawable) button.getBackground()).getCornerRadii()[0];
        // The 6 from the XML is read as dp and converted to pixels for this context.
        assertEquals(SwingConvert.dpValueOf(6, button.getContext()), corner, 0.01f);
    }

    @Test
    public void aBadgeLiesOnTheTopRightCornerOfATextOrPictureButton() {
        // A 200 by 40 text button.
        app.execute("INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                + "VALUES (40, 30, 'btOk', 'Button', 10, 10, 200, 40, '<Button modelVersion=\"1\"><Common text=\"OK\"/></Button>', 1)");
        SwingStudioPlayerView form = app.openForm();
        SwingButton button = find(form, SwingButton.class);
        // Setting the badge through the form, by the control's name.
        form.buttonSetBadge("btOk", "3");
        app.play();
        View badge = button.findViewById(SwingButton.ID_BADGE);
        // Right 200 and top 0 put the badge at the top-right corner, and the inner
        // SwingButtonAutoBg still spans the full 200.
        assertEquals(List.of(200, 0, 200), List.of(badge.getRight(), badge.getTop(), find(button, SwingButtonAutoBg.class).getWidth()));

        // A picture the same size as the button.
        button.setImage(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));
        app.play();
        // With the picture set, the badge keeps the same corner.
        assertEquals(List.of(200, 0), List.of(badge.getRight(), badge.getTop()));
        // The badge is still laid out, not collapsed to zero width.
        assertTrue(badge.getWidth() > 0);
    }

    @Test
    public void aModelForAnotherCityLeavesTheNewCustomerOnTheDefaultModel() {
        // Model 21 is the function's form for customers of Paris; the new customer has no city yet
        app.execute("INSERT INTO sw_data_confModel (confModel_ID, company_ID, conffunction_ID, confdisplay_ID, metaColumn_ID_activation, operatorActivation, valueActivation) "
                        + "VALUES (21, 1, 10, 1, 9, '=', 'Paris')",
                "INSERT INTO sw_data_confTab (confTab_ID, company_ID, confmodel_ID, label, tabName, orderNumber, screenMode, visible) VALUES (31, 1, 21, 'Paris', 'PARIS', 1, 'portrait', 1)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (40, 30, 'lblDefault', 'Label', 10, 10, 200, 30, '<Label modelVersion=\"1\"><Common text=\"Customer\"/></Label>', 1)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (41, 31, 'lblParis', 'Label', 10, 10, 200, 30, '<Label modelVersion=\"1\"><Common text=\"Paris customer\"/></Label>', 1)");
        SwingStudioPlayerView form = app.openForm();

        // A new customer has no value in meta column 9, so model 21 does not apply and the label
        // found is lblDefault.
        assertEquals("lblDefault", find(form, SwingLabel.class).getControlProperties().getName());
    }
}
