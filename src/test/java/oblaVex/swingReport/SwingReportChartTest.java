/*
 * Prints reports to PDF through the script function DOCREPORT_PRINT_TO_FILE on a shell whose
 * database holds a sales table and a compressed report definition. It then reads the PDF back with
 * iText and inspects page one. The chart tests decode the page's single image and measure coloured
 * pixels. Native graphics mode makes the Android canvas produce real pixels for this. The font
 * test reads the text's font name. One test parses a definition directly, without printing, to
 * check that an element's font does not inherit the global font's styles.
 */
package oblaVex.swingReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

/**
 * A report with a chart, printed to PDF by the script function DOCREPORT_PRINT_TO_FILE: the chart
 * in the PDF shows the rows of its query.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwingReportChartTest {
    /**
     * %chartType% is replaced per test. The y axis runs from 0 to 100 in steps of 20, so bar
     * heights are proportional to amounts. Each point takes its colour from the row's color column
     * on a white background, so data pixels can be told apart by colour.
     */
    private static final String SALES_CHART = ""
            + "<Etat table=\"sw_data_sale\" margeLeft=\"20\" margeTop=\"20\" margeRight=\"20\" margeBottom=\"20\" format=\"A4\">"
            + "<GlobalFont otherFontName=\"Roboto-Regular\" size=\"8\"/>"
            + "<Section name=\"Detail\" type=\"Detail\" height=\"220\" visible=\"1\">"
            + "<Element name=\"SalesChart\" left=\"0\" top=\"0\" width=\"300\" height=\"200\" type=\"Chart\">"
            + "<BackColorName>FFFFFF</BackColorName>"
            + "<ChartType>%chartType%</ChartType>"
            + "<Lines horizontal=\"solid\" vertical=\"none\" colorName=\"C0C0C0\"/>"
            + "<Legend xAxis=\"Month\" yAxis=\"Amount\"/>"
            + "<Data querySQLite=\"SELECT month, amount, color FROM sw_data_sale ORDER BY sale_ID\" xValueFieldName=\"month\""
            + " yValueFieldName=\"amount\" colorFieldName=\"color\" pointTextFieldName=\"amount\" yAxisMin=\"0\" yAxisMax=\"100\" yAxisStep=\"20\"/>"
            + "</Element></Section></Etat>";

    /**
     * Stays null in the parser-only test, which is why tearDown checks it.
     */
    private SwingShellFixture app;

    @After
    public void tearDown() {
        if (app != null) app.close();
    }

    /** The report definition as the server stores it: zlib-compressed XML. */
    private static byte[] zlib(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The default Deflater writes zlib format. Closing the stream in try-with-resources
        // finishes the compressed data before toByteArray reads it.
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
            deflater.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    /** The images drawn on the first page of the PDF. */
    private static List<BufferedImage> imagesOfFirstPage(File pdf) throws Exception {
        List<BufferedImage> images = new ArrayList<>();
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        // Only page 1 is parsed. Text callbacks are left empty because only images are collected.
        new PdfReaderContentParser(reader).processContent(1, new RenderListener() {
            @Override
            public void renderImage(ImageRenderInfo info) {
                try {
                    // Each image is decoded from its raw bytes, and a failure to decode fails the
                    // test.
                    images.add(ImageIO.read(new ByteArrayInputStream(info.getImage().getImageAsBytes())));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void beginTextBlock() {
            }

            @Override
            public void renderText(TextRenderInfo info) {
            }

            @Override
            public void endTextBlock() {
            }
        });
        reader.close();
        return images;
    }

    /** Column and height of the tallest run of this colour (a bar). */
    private static int[] bar(BufferedImage image, int rgb) {
        // For each column, counts every pixel of the colour, not only a contiguous run, and keeps
        // the column with the largest count. Ties keep the leftmost column. If the colour is
        // absent, the result is {-1, 0}.
        int bestX = -1, bestHeight = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            int height = 0;
            for (int y = 0; y < image.getHeight(); y++) {
                // The mask drops the alpha byte so that only RGB is compared.
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) height++;
            }
            if (height > bestHeight) {
                bestHeight = height;
                bestX = x;
            }
        }
        return new int[]{bestX, bestHeight};
    }

    /**
     * Prints the report SALES, a chart of the given type over three months, through the script
     * function, and gives the one image on its first page.
     */
    private BufferedImage printSalesChart(String chartType) throws Exception {
        // Three rows, in sale_ID order: Jan 20 red, Feb 60 green, Mar 100 blue.
        app = SwingShellFixture.scriptShell(db -> {
            db.execSQL("CREATE TABLE sw_data_sale (sale_ID INTEGER PRIMARY KEY, month VARCHAR(10), amount INTEGER, color VARCHAR(10))");
            db.execSQL("INSERT INTO sw_data_sale VALUES (1, 'Jan', 20, 'FF0000')");
            db.execSQL("INSERT INTO sw_data_sale VALUES (2, 'Feb', 60, '00B050')");
            db.execSQL("INSERT INTO sw_data_sale VALUES (3, 'Mar', 100, '0070C0')");
            db.execSQL("CREATE TABLE sw_data_confReport (confReport_ID INTEGER PRIMARY KEY, CodeConfreport VARCHAR(50), label VARCHAR(100), reportDefinition BLOB)");
            // The compressed definition is bound as a BLOB through the ? parameter.
            db.execSQL("INSERT INTO sw_data_confReport (CodeConfreport, label, reportDefinition) VALUES ('SALES', 'Sales', ?)",
                    new Object[]{zlib(SALES_CHART.replace("%chartType%", chartType))});
        });
        File pdf = new File(app.shell.getFilesDir(), "sales.pdf");

        // On success the script returns the output path.
        String result = app.start("r = DOCREPORT_PRINT_TO_FILE(\"SALES\", \"\", \"" + pdf.getAbsolutePath() + "\")\nRETURN(r)").awaitResult();

        assertEquals(pdf.getAbsolutePath(), result);
        List<BufferedImage> images = imagesOfFirstPage(pdf);
        // The chart reaches the PDF as exactly one image.
        assertEquals(1, images.size());
        return images.get(0);
    }

    @Test
    public void aBarChartShowsOneBarPerRowInItsColourAndToItsHeight() throws Exception {
        BufferedImage chart = printSalesChart("Bar");

        int[] jan = bar(chart, 0xFF0000), feb = bar(chart, 0x00B050), mar = bar(chart, 0x0070C0);
        // The bars stand left to right in query order, Jan, Feb, Mar.
        assertTrue(jan[0] < feb[0] && feb[0] < mar[0]);
        // With the axis starting at 0, the heights follow the amounts: 60/20 = 3 and 100/20 = 5.
        // The tolerances absorb pixel rounding.
        assertEquals(3.0, feb[1] / (double) jan[1], 0.15);
        assertEquals(5.0, mar[1] / (double) jan[1], 0.25);
    }

    @Test
    public void aLineChartDrawsOneLineInTheColourOfTheFirstRow() throws Exception {
        BufferedImage chart = printSalesChart("Line");

        int first = -1, last = -1;
        for (int x = 0; x < chart.getWidth(); x++) {
            // Each 1-pixel-wide slice is tested for red, giving the first and last columns the red
            // line touches.
            if (bar(chart.getSubimage(x, 0, 1, chart.getHeight()), 0xFF0000)[1] > 0) {
                if (first < 0) first = x;
                last = x;
            }
        }
        // The line must cross more than half the image, so it is a line across the plot and not a
        // marker.
        assertTrue(last - first > chart.getWidth() / 2);
        // y grows downward, so a larger top at the first column means the line rises from Jan (20)
        // to Mar (100).
        assertTrue(topOf(chart, first, 0xFF0000) > topOf(chart, last, 0xFF0000));
        // The second row's green appears nowhere, because a line chart uses only the first row's
        // colour.
        assertEquals(0, bar(chart, 0x00B050)[1]);
    }

    @Test
    public void aReportsTextIsPrintedInTheReportsFont() throws Exception {
        // One Text element reading Sales on a one-row table, so the page should carry a single
        // text chunk.
        String title = "<Etat table=\"sw_data_sale\" margeLeft=\"20\" margeTop=\"20\" margeRight=\"20\" margeBottom=\"20\" format=\"A4\">"
                + "<GlobalFont otherFontName=\"Roboto-Regular\" size=\"8\"/><Section name=\"Detail\" type=\"Detail\" height=\"40\" visible=\"1\">"
                + "<Element name=\"Title\" left=\"0\" top=\"0\" width=\"300\" height=\"20\" type=\"Text\"><Texte>Sales</Texte></Element></Section></Etat>";
        app = SwingShellFixture.scriptShell(db -> {
            db.execSQL("CREATE TABLE sw_data_sale (sale_ID INTEGER PRIMARY KEY)");
            db.execSQL("INSERT INTO sw_data_sale VALUES (1)");
            db.execSQL("CREATE TABLE sw_data_confReport (confReport_ID INTEGER PRIMARY KEY, CodeConfreport VARCHAR(50), label VARCHAR(100), reportDefinition BLOB)");
            db.execSQL("INSERT INTO sw_data_confReport (CodeConfreport, label, reportDefinition) VALUES ('TITLE', 'Title', ?)", new Object[]{zlib(title)});
        });
        File pdf = new File(app.shell.getFilesDir(), "title.pdf");
        app.start("r = DOCREPORT_PRINT_TO_FILE(\"TITLE\", \"\", \"" + pdf.getAbsolutePath() + "\")\nRETURN(r)").awaitResult();

        List<String> fonts = new ArrayList<>();
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        new PdfReaderContentParser(reader).processContent(1, new RenderListener() {
            @Override public void renderImage(ImageRenderInfo info) { }
            @Override public void beginTextBlock() { }
            @Override public void renderText(TextRenderInfo info) { fonts.add(info.getText() + " in " + info.getFont().getPostscriptFontName()); }
            @Override public void endTextBlock() { }
        });
        reader.close();
        // the font of the APK's assets/fonts/Roboto-Regular.ttf, embedded as a subset
        String roboto = BaseFont.createFont("src/main/assets/fonts/Roboto-Regular.ttf", BaseFont.CP1252, false).getPostscriptFontName();
        assertEquals(1, fonts.size());
        assertTrue(fonts.get(0), fonts.get(0).startsWith("Sales in ") && fonts.get(0).endsWith("+" + roboto));
    }

    @Test
    public void anElementsFontAfterABoldGlobalFontIsPlain() {
        // The global font carries Bold, Italic and Underline, while the element's own Font carries
        // none of them.
        String title = "<Etat table=\"sw_data_sale\"><GlobalFont otherFontName=\"Arial\" size=\"8\"><Bold/><Italic/><Underline/></GlobalFont>"
                + "<Section name=\"Detail\" type=\"Detail\" height=\"40\" visible=\"1\"><Element name=\"Title\" left=\"0\" top=\"0\" width=\"300\""
                + " height=\"20\" type=\"Text\"><Font otherFontName=\"Arial\" size=\"8\"/><Texte>Sales</Texte></Element></Section></Etat>";
        // Parses the XML directly, with no shell and no PDF, and takes the first element of the
        // first section.
        SwingReportElementDefinition element = new SwingReportXmlParser(title).parseXmlData().getSectionDefinitions().get(0).getElementDefinitions().get(0);

        assertFalse(element.isBold() || element.isItalic() || element.isUnderline());
    }

    /** The highest row where this column has this colour. */
    private static int topOf(BufferedImage image, int x, int rgb) {
        for (int y = 0; y < image.getHeight(); y++) {
            if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) return y;
        }
        return -1;
    }

    @Test
    public void aLineChartWithoutRowsIsStillDrawn() throws Exception {
        // The sale table is created empty, so the chart's query returns no rows.
        app = SwingShellFixture.scriptShell(db -> {
            db.execSQL("CREATE TABLE sw_data_sale (sale_ID INTEGER PRIMARY KEY, month VARCHAR(10), amount INTEGER, color VARCHAR(10))");
            db.execSQL("CREATE TABLE sw_data_confReport (confReport_ID INTEGER PRIMARY KEY, CodeConfreport VARCHAR(50), label VARCHAR(100), reportDefinition BLOB)");
            db.execSQL("INSERT INTO sw_data_confReport (CodeConfreport, label, reportDefinition) VALUES ('SALES', 'Sales', ?)",
                    new Object[]{zlib(SALES_CHART.replace("%chartType%", "Line"))});
        });
        File pdf = new File(app.shell.getFilesDir(), "sales.pdf");
        app.start("r = DOCREPORT_PRINT_TO_FILE(\"SALES\", \"\", \"" + pdf.getAbsolutePath() + "\")\nRETURN(r)").awaitResult();

        // Even with no data, the chart is still placed as one image.
        assertEquals(1, imagesOfFirstPage(pdf).size());
    }
}
