/*
 * Writes report elements into a PDF file through iText, taking positions measured from the page's
 * top-left corner and flipping them against the page height, because PDF coordinates grow upward
 * from the bottom. The calls must come in order: setMargins, then setPageFormat (which builds
 * pageRect and usablePageRect from the margins), then startPrinting (which opens the Document on
 * pageRect and obtains the shared direct content), then the draw and measure calls, then
 * stopPrinting. addPageNumbering reads the written file back and stamps text onto every page, so
 * it belongs after the document has been closed. Fonts are loaded once per requested name and kept
 * in a shared map.
 */
package oblaVex.swingReport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;

import com.itextpdf.text.Anchor;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingReportPDF extends SwingReportRenderer
{
	/**
	 * Style bit flags combined with OR in getPhrase; 1, 2 and 4 each take their own bit, and
	 * NORMAL (0) means no flag is set.
	 */
	private static int NORMAL = 0;
	private static int BOLD = 1;
	private static int ITALIC = 2;
	private static int UNDERLINE = 4;

	/**
	 * The margins are compared directly with page sizes in points and are never converted, so they
	 * are points; setPageFormat is the only place they are applied, so they must be set before it.
	 */
	private float rightMargin;
	private float leftMargin;
	private float topMargin;
	private float bottomMargin;
	/**
	 * The writer and the direct content are created only in startPrinting; every draw method
	 * writes through pdfContent.
	 */
	private PdfWriter pdfWriter;
	private PdfContentByte pdfContent ;
	/**
	 * Holds the path after illegal characters are encoded; addPageNumbering also uses this path
	 * with "_" appended as a temporary copy.
	 */
	private String pdfFilePath;
	private Document pdfDocument;
	/**
	 * pageRect is the whole page in points; usablePageRect is that page inset by the four margins.
	 */
	private Rectangle pageRect;
	private Rectangle usablePageRect;
	/**
	 * Caches fonts by the name that was requested; only loadFont fills it.
	 */
	private HashMap<String, BaseFont> fonts = new HashMap<String, BaseFont>();

	public SwingReportPDF(String pdfFilePath, Context context)
	{
		//===== Initialize
		this.pdfFilePath = SwingUtility.encodePathWithoutIllegalChar(pdfFilePath);

		// Failures here are only logged, so a path that cannot be prepared shows up later as a
		// false result from startPrinting.
		try
		{
			// delete the PDF file if it already exists
			if(SwingFile.fileExists(this.pdfFilePath)){
				SwingFile.fileDelete(this.pdfFilePath);
			}

			// verify that the directory of the file exists and if it does not try to create it
			File filePath = new File(this.pdfFilePath);
			// getParent returns null for a bare file name, and then no folder is created.
			String folderPath = filePath.getParent();
			if(folderPath != null){
				if(SwingFile.folderExists(folderPath) == false){
					SwingFile.createFolder(folderPath);
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("SwingMobile", "[SwingReportPDF]{SwingReportPDF}", ex);
		}
	}

	@Override
	public boolean startPrinting()
	{
		try
		{
			this.pdfDocument = new Document(this.pageRect);

			// create/open the PDF file
			File file = new File(new URI("file://" + this.pdfFilePath));
			// The URI constructor throws URISyntaxException on characters it rejects; that lands
			// in the generic catch below and makes the method return false.
			if(file.exists()){
				file.delete();
			}
			file.createNewFile();

			FileOutputStream fos = new FileOutputStream(file);
			// The writer binds the document to the stream; closing the document in stopPrinting
			// finishes the file.
			this.pdfWriter = PdfWriter.getInstance(this.pdfDocument, fos);

			// open the document
			this.pdfDocument.open();

			// initialize the direct pdf content
			this.pdfContent = this.pdfWriter.getDirectContent();

			return true;
		}
		catch (DocumentException docEx)
		{
			Log.e("SwingMobile", "[SwingReportPDF]{startPrinting}", docEx);
		}
		catch (IOException ioEx)
		{
			Log.e("SwingMobile", "[SwingReportPDF]{startPrinting}", ioEx);
		}
		catch (Exception ex)
		{
			Log.e("SwingMobile", "[SwingReportPDF]{startPrinting}", ex);
		}

		return false;
	}

	@Override
	public boolean stopPrinting()
	{
		// close the PDF document
		if(this.pdfDocument.isOpen()){
			this.pdfDocument.close();
		}

		return true;
	}

	/**
	 * Stores the margins only; they take effect at the next setPageFormat call.
	 */
	public void setMargins(float left, float top, float right, float bottom)
	{
		this.leftMargin = left;
		this.topMargin = top;
		this.rightMargin = right;
		this.bottomMargin = bottom;
	}

	/** Gets the page size in millimeters */
	public Rectangle getPageRect(String pageFormat)
	{
		// Returns sizes in millimetres (A4 is 210 by 297); any other name, including null, yields
		// null.
		if("A4".equals(pageFormat)){
			return new Rectangle(0.0f, 0.0f, 210.0f, 297.0f);
		}
		else if("B5".equals(pageFormat)){
			return new Rectangle(0.0f, 0.0f, 176.0f, 250.0f);
		}
		else if("Legal".equals(pageFormat)){
			return new Rectangle(0.0f, 0.0f, 215.9f, 355.6f);
		}
		else if("Letter".equals(pageFormat)){
			return new Rectangle(0.0f, 0.0f, 215.9f, 279.4f);
		}

		return null;
	}

	public Rectangle setPageFormat(String pageFormat)
	{
		// get the page size in millimeters
		Rectangle rect = this.getPageRect(pageFormat);

		// set the page size in points
		this.pageRect = new Rectangle(0.0f, 0.0f, this.millimetersToPoints(rect.getWidth()), this.millimetersToPoints(rect.getHeight()));
		// Lower-left corner is (left, bottom) and upper-right is (width − right, height − top);
		// for A4 (about 595.3 by 841.9 points) with 20-point margins this gives 20, 20 to 575.3,
		// 821.9.
		this.usablePageRect = new Rectangle(this.leftMargin, this.bottomMargin, this.pageRect.getWidth() - this.rightMargin, this.pageRect.getHeight() - this.topMargin);

		return this.usablePageRect;
	}

	/**
	 * Takes width and height in millimetres, like getPageRect, and converts them to points.
	 */
	public Rectangle setPageFormat(float width, float height)
	{
		// set page size in points
		this.pageRect = new Rectangle(0, 0, this.millimetersToPoints(width), this.millimetersToPoints(height));
		this.usablePageRect = new Rectangle(this.leftMargin, this.bottomMargin, this.pageRect.getWidth() - this.rightMargin, this.pageRect.getHeight() - this.topMargin);

		return this.usablePageRect;
	}

	/**
	 * Word-wrapped elements are measured as a column of the element's width, so the height grows
	 * with the number of lines; check elements skip the extra line gap added in measureString.
	 * With auto width, this method also moves the element's left edge, a side effect the caller
	 * sees.
	 */
	@Override
	public RectF getTextSize(String text, String fontName, float fontSize, float elementWidth, SwingReportElementDefinition reportElement) {
		RectF textSize = new RectF();

		if(reportElement.isWordWrap()) // word wrap
		{
			textSize = this.measureString(text, fontName, fontSize, elementWidth, true, (reportElement.getType() == SwingReportEnum.SwingReportElementType.Check));
		}
		else // no word wrap
		{
			// Auto-width text is measured as one unbroken line at its natural width.
			if(reportElement.isAutoWidth()) {
				textSize = this.measureString(text, fontName, fontSize);
			}
			else{
				textSize = this.measureString(text, fontName, fontSize, elementWidth, false, (reportElement.getType() == SwingReportEnum.SwingReportElementType.Check));
			}

			if(reportElement.isAutoWidth()) // auto width => the element bounds is adjusted to the text content
			{
				if((reportElement.getContentAlignment() & Gravity.RIGHT) == Gravity.RIGHT) // right
				{
					// Holds the element's right edge, which stays fixed while the left edge moves;
					// for example left 100, width 50 and text width 80 give a new left of 70.
					float left = reportElement.getLeft() + reportElement.getWidth();
					reportElement.setLeft(Math.max(0, reportElement.getLeft() + reportElement.getWidth() - textSize.width()));
					// Caps the width at the old right edge, so text pushed left against x = 0 is
					// clipped instead of overrunning it.
					textSize.right = textSize.left + Math.min(textSize.width(), left);
				}
				else if((reportElement.getContentAlignment() & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) // center
				{
					// Moves the left edge by half the difference between the element and text
					// widths: left 100, width 50 and text 30 give 110.
					reportElement.setLeft(Math.max(0, reportElement.getLeft() + (reportElement.getWidth() - textSize.width()) / 2));
				}

				if((reportElement.getContentAlignment() & Gravity.RIGHT) != Gravity.RIGHT){
					// usablePageRect.getWidth() is the page width minus both margins, so the
					// measured width never reaches past that span from the element's left edge.
					textSize.right = textSize.left + Math.min(textSize.width(), usablePageRect.getWidth() - reportElement.getLeft());
				}
			}
		}

		// auto height
		if(reportElement.isAutoWidth()){
		}
		if(reportElement.isAutoHeight()){
		}

		return textSize;
	}

	/**
	 * Renames the finished file to the temporary path, reads it with PdfReader and stamps text
	 * back to the original path through PdfStamper. Placeholders are filled per page: "Page
	 * %current_page% of %total_pages%" becomes "Page 2 of 5" on the second of five pages.
	 */
	public void addPageNumbering(SwingReportElementDefinition reportElement, float left, float top, float width)
	{
		try
		{
			if(SwingFile.fileExists(this.pdfFilePath + "_"))
			{
				SwingFile.fileDelete(this.pdfFilePath + "_");
			}

			// Stamping happens only when the move succeeds; otherwise the file is left unchanged.
			if(SwingFile.fileMove(this.pdfFilePath, this.pdfFilePath + "_") == true)
			{
				PdfReader reader = new PdfReader(this.pdfFilePath + "_");
				int totalPageCount = reader.getNumberOfPages();
				PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(this.pdfFilePath));

				// alignement
				int alignment = this.getAlignement(reportElement.getContentAlignment());

				// x, y
				float y = this.pageRect.getHeight() - top;

				// text
				String fontName = reportElement.getFontName();
				if(fontName != null){
					// Names starting with Tahoma or Arial, and a missing name, are replaced by
					// Roboto Bold or Roboto Regular according to isBold; any other name is used as
					// given.
					if(fontName.startsWith("Tahoma") || fontName.startsWith("Arial")){
						if(reportElement.isBold()){
							fontName = "Roboto".concat("-Bold");
						}
						else{
							fontName = "Roboto".concat("-Regular");
						}
					}
				}
				else{
					if(reportElement.isBold()){
						fontName = "Roboto".concat("-Bold");
					}
					else{
						fontName = "Roboto".concat("-Regular");
					}
				}

				BaseFont baseFont = this.loadFont(fontName);
				Font font = new Font(baseFont);
				font.setSize(reportElement.getFontSize());
				font.setColor(new BaseColor(reportElement.getForeColor()));

				// loop thru each page and add the page number
				int currentPageCount = 0;
				while(currentPageCount < totalPageCount)
				{
					// Incrementing before use makes the pages run from 1 to totalPageCount,
					// matching the stamper's 1-based page numbers.
					currentPageCount += 1;
					PdfContentByte pdfContent = stamper.getOverContent(currentPageCount);

					// text
					String pageText = reportElement.getText();
					pageText = pageText.replace("%current_page%", String.valueOf(currentPageCount));
					pageText = pageText.replace("%total_pages%", String.valueOf(totalPageCount));
					Phrase phrase = this.getPhrase(pageText, font);

					// x
					float x = left;
					RectF pageNumberRect = this.getTextSize(pageText, fontName, reportElement.getFontSize(), width, reportElement);
					// The horizontal offset is computed here, so the text is then drawn
					// left-aligned at x. For left 100, width 200 and text 40, center gives x = 180
					// and right gives 260; justified alignment matches no case and keeps x = left.
					switch (alignment)
					{
					case Element.ALIGN_LEFT:
						break;

					case Element.ALIGN_CENTER:
						x += (width - pageNumberRect.width()) / 2;
						break;

					case Element.ALIGN_RIGHT:
						x += width - pageNumberRect.width();
						break;
					}

					// print page number
					ColumnText.showTextAligned(pdfContent, Element.ALIGN_LEFT, phrase, x, y, 0.0f);
				}

				// The stamper is closed before the reader it reads from, and both are closed
				// before the temporary file is deleted.
				stamper.close();
				reader.close();

				SwingFile.fileDelete(this.pdfFilePath + "_");
			}
		}
		catch (Exception ex)
		{
			Log.e("SwingMobile", "[SwingReportPDF]{addPageNumbering}", ex);
		}
	}

	@Override
	public boolean newPage(){
		boolean ret = this.pdfDocument.newPage();
		// Marking the fresh page as non-empty lets the next newPage call add another page even
		// when nothing was drawn on this one.
		this.pdfWriter.setPageEmpty(false);

		return ret;
	}

	/**
	 * Positions and sizes are in points measured from the page's top-left corner. Returns
	 * characterIndex advanced by the characters printed, so a caller can tell how much of the text
	 * was consumed. The text is laid out in a template sized to the content box, which is then
	 * placed, and rotated if needed, as an image.
	 */
	@Override
	public int drawText(float pixX, float pixY, float pixWidth, float pixHeight, String text, String fontName, float fontSize, Integer foreColor, boolean classicHtml, boolean leadingSpacing, boolean leadingParagraph, int characterIndex, boolean spacing, int contentAlignment, float fullPageOffset, int rotate,
			float pixPadding, float pixBorderWidth, Integer borderColor, String borderStyle, Integer backColor, boolean wordWrap) {
		try
		{
			// Get the height of the page
			float canvasHeight = this.pdfDocument.getPageSize().getHeight();

			// Draw the background a border
			if((pixBorderWidth > 0) || (backColor != null))
			{
				this.drawRectangle(pixX, pixY, pixWidth, pixHeight, borderColor, pixBorderWidth, borderStyle, backColor);
			}

			// Initialize data
			String[] textToPrint;
			int alignment = this.getAlignement(contentAlignment);
			BaseFont baseFont = this.loadFont(fontName);
			// The descent is negative, so this is the full glyph height: an ascent of 9 and a
			// descent of −2 give a line height of 11.
			float lineRefHeight = baseFont.getAscentPoint(text, fontSize) - baseFont.getDescentPoint(text, fontSize);
			Font font = new Font(baseFont);
			font.setSize(fontSize);
			font.setColor(new BaseColor(foreColor));
			ColumnText colText = null;
			Phrase printText = null;

			// Create a PDF template for the text inside the current element
			PdfTemplate pdfTemplate;
			if(rotate != 0) {
				// Border and padding are taken off both sides; a width of 100 with border 1 and
				// padding 2 leaves 94. When rotated, width and height are swapped because the
				// template is turned into place afterwards.
				pdfTemplate = this.pdfContent.createTemplate(pixHeight - (pixBorderWidth + pixPadding) * 2, pixWidth - (pixBorderWidth + pixPadding) * 2 - fullPageOffset);
			}
			else {
				pdfTemplate = this.pdfContent.createTemplate(pixWidth - (pixBorderWidth + pixPadding) * 2, pixHeight - (pixBorderWidth + pixPadding) * 2 - fullPageOffset);
			}

			// calculate top left position
			float elementTopLeftX = pixX + pixBorderWidth + pixPadding;
			// An image's absolute position is its lower-left corner, so the y comes from the
			// element's bottom edge (pixY + pixHeight) flipped against the page height; page
			// height 842, y 100, height 50, border 1 and padding 2 give 693.
			float elementTopLeftY = canvasHeight - (pixY + pixBorderWidth + pixHeight - pixPadding);

			// calulate top left position with rotation (only the 90° rotation is shifted)
			float borderRotateFixSize = 0.0f;
			// Only rotate == 1 (90°) shifts the position, to the right by fullPageOffset.
			if(rotate == 1)
			{
				borderRotateFixSize = fullPageOffset;
			}
			elementTopLeftX = elementTopLeftX + borderRotateFixSize;

			// hyperlink ("url|label")
			textToPrint = text.split("\\|", -1);
			String linkUrl = (textToPrint.length > 0) ? textToPrint[0] : "";
			if(textToPrint.length >= 2 && linkUrl.length() > 7 && "http://".equals(linkUrl.toLowerCase().substring(0, 7)))
			{
				// The link is drawn only when nothing has been printed yet; it then marks the
				// whole text as consumed.
				if(characterIndex == 0)
				{
					characterIndex = text.length();

					Anchor anchor = new Anchor(textToPrint[1]);
					anchor.setReference(linkUrl);

					colText = new ColumnText(pdfTemplate);
					colText.setSimpleColumn(anchor, 0, 0, pdfTemplate.getWidth(), pdfTemplate.getHeight(), lineRefHeight, alignment);
					colText.go();
				}
			}
			// Spacing
			else if(spacing == true)
			{
				// initialize the text
				SwingStringEx text2 = new SwingStringEx(text);

				// print the text
				colText = new ColumnText(pdfTemplate);

				int code;
				if(ColumnText.hasMoreText(-1) == true)
				{
					// shorten the text when it does not fit in the template
					printText = this.getPhrase(text2.getText().toString(), font);
					colText.setSimpleColumn(printText, 0, 0, pdfTemplate.getWidth(), pdfTemplate.getHeight(), lineRefHeight, alignment);
					// Simulation mode lays out the phrase without writing it, so the status tells
					// whether it overflows the template before anything is drawn.
					int status = colText.go((true));
					if(ColumnText.hasMoreText(status) == true){
						text2.innerSubstring(0, text2.length() - 2);
					}

					// print the first line
					colText.setSimpleColumn(printText, 0, 0, pdfTemplate.getWidth(), pdfTemplate.getHeight(), lineRefHeight, alignment);
					code = colText.go();

					characterIndex += text2.length();
				}
				else
				{
					code = -1;
				}

				do
				{
					printText = this.getPhrase(text2.getText().toString(), font);
				}while (ColumnText.hasMoreText(code));

				// print the last line
				colText.setSimpleColumn(printText, 0, 0, pdfTemplate.getWidth(), pdfTemplate.getHeight(), lineRefHeight, alignment);
				colText.go();

				// increment character index
				characterIndex += text2.length();
			}
			else
			{
				// The whole text is counted as printed; lines too wide are cut rather than carried
				// over.
				characterIndex = text.length();

				// cut each line until it fits in the element width
				textToPrint = SwingStringEx.split(text, "\n");
				for(int i = 0; i < textToPrint.length; i++)
				{
					// Drops one character from the end until the line fits pixWidth; an empty line
					// has width 0, so the loop stops there.
					while (baseFont.getWidthPoint(textToPrint[i], fontSize) > pixWidth){
						textToPrint[i] = SwingStringEx.substring(textToPrint[i], 0, textToPrint[i].length() - 1);
					}
				}

				// reconstruct the text
				text = "";
				// Rejoins the lines with "\n" between them but not after the last one.
				for(int i = 0; i < textToPrint.length; i++)
				{
					text += textToPrint[i];
					if(i != textToPrint.length - 1){
						text += "\n";
					}
				}

				// print the text
				printText = this.getPhrase(text, font);

				colText = new ColumnText(pdfTemplate);
				colText.setSimpleColumn(printText, 0, 0, pdfTemplate.getWidth(), pdfTemplate.getHeight(), lineRefHeight, alignment);
				colText.go();
			}

			// add the text to the canvas
			Image img = Image.getInstance(pdfTemplate);
			if(rotate != 0)
			{
				// rotate 1 gives 90°; any other non-zero value gives 270°.
				if(rotate == 1){
					img.setRotationDegrees(90.0f);
				}
				else{
					img.setRotationDegrees(270.0f);
				}
			}

			img.setAbsolutePosition(elementTopLeftX, elementTopLeftY);
			this.pdfContent.addImage(img);
		}
		catch (Exception ex)
		{
			Log.e("SwingMobile", "[SwingReportPDF]{drawText}", ex);
		}

		return characterIndex;
	}

	/**
	 * Looks the name up in the cache first; otherwise it embeds the TrueType file found under
	 * assets/fonts with CP1252 encoding. If loading fails, it falls back to Helvetica, or
	 * Helvetica Bold when the name contains "bold" in any case; the fallback is not cached, so
	 * loading is tried again on every call.
	 */
	private BaseFont loadFont(String fontName) {
		BaseFont baseFont = null;

		if(fonts.containsKey(fontName) == true)
		{
			baseFont = fonts.get(fontName);
		}
		else
		{
			try
			{
				String ttfFileName = "assets/fonts/" + SwingFontManager.getFontNameWithExtension(fontName);
				baseFont = BaseFont.createFont(ttfFileName, BaseFont.CP1252, true);
				fonts.put(fontName, baseFont);
			}
			catch (DocumentException | IOException e) {
				e.printStackTrace();
			}
		}

		if(baseFont == null)
		{
			if(fontName.toLowerCase().contains("bold")){
				baseFont = FontFactory.getFont(FontFactory.HELVETICA_BOLD).getBaseFont();
			}
			else{
				baseFont = FontFactory.getFont(FontFactory.HELVETICA).getBaseFont();
			}
		}

		return baseFont;
	}

	@Override
	public boolean drawRectangle(float left, float top, float width, float height, Integer borderColor, float borderWidth, String borderStyle, Integer backColor)
	{
		// Get the height of the page
		float canvasHeight = this.pdfDocument.getPageSize().getHeight();

		// Draw the background a border
		this.pdfContent.rectangle(left + borderWidth / 2, canvasHeight - (top + height - borderWidth / 2), width - borderWidth, height - borderWidth);
		this.pdfContent.setLineWidth(borderWidth);
		setColorStroke(borderColor);

		// A back colour fills the shape, and it is also stroked when the border is wider than
		// zero; with no back colour the shape is only stroked.
		if(backColor != null)
		{
			this.pdfContent.setColorFill(new BaseColor(backColor));

			if(borderWidth > 0.0f){
				this.pdfContent.fillStroke();
			}
			else{
				this.pdfContent.fill();
			}
		}
		else
		{
			this.pdfContent.stroke();
		}

		return true;
	}

	@Override
	public boolean drawRoundedRectangle(float left, float top, float width, float height, float radius, Integer borderColor, float borderWidth, String borderStyle, Integer backColor)
	{
		// Get the height of the page
		float canvasHeight = this.pdfDocument.getPageSize().getHeight();

		// Draw the background a border
		this.pdfContent.roundRectangle(left + borderWidth / 2, canvasHeight - (top + height - borderWidth / 2), width - borderWidth, height - borderWidth, radius);
		this.pdfContent.setLineWidth(borderWidth);
		setColorStroke(borderColor);

		if(backColor != null)
		{
			this.pdfContent.setColorFill(new BaseColor(backColor));

			if(borderWidth > 0.0f){
				this.pdfContent.fillStroke();
			}
			else{
				this.pdfContent.fill();
			}
		}
		else
		{
			this.pdfContent.stroke();
		}

		return true;
	}

	@Override
	public boolean drawEllipse(float left, float top, float width, float height, Integer borderColor, float borderWidth, String borderStyle, Integer backColor) {
		// Get the height of the page
		float canvasHeight = this.pdfDocument.getPageSize().getHeight();

		// Draw the background a border
		this.pdfContent.ellipse(left + borderWidth / 2, canvasHeight - (top + borderWidth / 2), left + width - borderWidth / 2, canvasHeight - (top + height - borderWidth / 2));
		this.pdfContent.setLineWidth(borderWidth);
		setColorStroke(borderColor);

		if(backColor != null)
		{
			this.pdfContent.setColorFill(new BaseColor(backColor));

			if(borderWidth > 0.0f){
				this.pdfContent.fillStroke();
			}
			else{
				this.pdfContent.fill();
			}
		}
		else
		{
			this.pdfContent.stroke();
		}

		return true;
	}

	@Override
	public boolean drawLine(float x1, float y1, float x2, float y2, Integer lineColor, float lineWidth, String borderStyle, Integer backColor)
	{
		// Get the height of the page
		float canvasHeight = this.pdfDocument.getPageSize().getHeight();

		// set width/border style/color
		this.pdfContent.setLineWidth(lineWidth);
		setColorStroke(lineColor);

		// Dash lengths scale with the line width; for "Dash" with width 2 the pattern is 6 on and
		// 2 off, with a phase of 8, one full period. Any other style name leaves the current dash
		// unchanged.
		switch (borderStyle)
		{
			case "Dash":
				this.pdfContent.setLineDash(new float[]{3 * lineWidth, lineWidth}, (3 + 1) * lineWidth);
				break;

			case "Dot":
				this.pdfContent.setLineDash(lineWidth, 2 * lineWidth);
				break;

			case "DashDot":
				this.pdfContent.setLineDash(new float[]{3 * lineWidth, lineWidth, lineWidth, lineWidth}, 6 * lineWidth);
				break;

			case "DashDotDot":
				this.pdfContent.setLineDash(new float[]{3 * lineWidth, lineWidth, lineWidth, lineWidth, lineWidth, lineWidth}, 2 * (3 + 1) * lineWidth);
				break;
		}

		// background color
		if(backColor != null)
		{
			// The back colour fills the box spanned by the two end points, flipped to PDF
			// coordinates.
			this.pdfContent.rectangle(x1, canvasHeight - y1 - (y2 - y1), x2 - x1, (y2 - y1));
			this.pdfContent.setColorFill(new BaseColor(backColor));
			this.pdfContent.fill();
		}

		// draw line
		if(lineWidth > 0.0f)
		{
			this.pdfContent.moveTo(x1, canvasHeight - y1);
			this.pdfContent.lineTo(x2, canvasHeight - y2);
			this.pdfContent.stroke();
		}

		// reset the line dash
		this.pdfContent.setLineDash(0.0f);

		return true;
	}

	@Override
	public boolean drawImage(float pixX, float pixY, int pixWidth, int pixHeight, byte[] imageData, SwingReportEnum.SwingReportImageResizingMode sizeMode, int contentAlignement, Integer borderColor, float borderWidth, String imageName, int dpi)
	{
		//===== Initialize
		float canvasHeight = this.pdfDocument.getPageSize().getHeight();

		Image pdfImage = null;
		Image pdfImage2 = null;
		if(imageData != null) {
			try {
				pdfImage = Image.getInstance(imageData);
			}
			catch (Exception e) {
				Log.e("SwingMobile", "[SwingReportPDF]{drawImage}", e);
				pdfImage = null;
			}
		}

		if(pdfImage != null)
		{
			//===== More DPI
			if(dpi > 0)
			{
				// ex: 300 dpi
				float elementWidthInch = pointsToInch((float)pixWidth);
				float imgDpi = pdfImage.getWidth() / elementWidthInch;
				if(imgDpi > dpi)
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 1;
					options.inPurgeable = true;
					Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
					if(bitmap != null)
					{
						Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, (int)(pdfImage.getWidth() * (float)dpi / imgDpi), (int)(pdfImage.getHeight() * (float)dpi / imgDpi), true);
						if(bitmap2 != null)
						{
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
							// outMimeType is filled in by the decode above; PNG input stays PNG,
							// and everything else is re-encoded as JPEG at quality 90.
							if(options.outMimeType.equalsIgnoreCase("image/png")){
								compressFormat = Bitmap.CompressFormat.PNG;
							}

							bitmap2.compress(compressFormat, 90, baos);
							try {
								pdfImage2 = Image.getInstance( baos.toByteArray() );
							} catch (Exception e) {
								Log.e("SwingMobile", "[SwingReportPDF]{drawImage}", e);
								pdfImage2 = null;
							}

							// new image
							if(pdfImage2 != null){
								pdfImage = pdfImage2;
							}

							bitmap2.recycle();
						}

						bitmap.recycle();
					}
				}
			}

			// Stretch fills the box exactly, Fit keeps the aspect ratio inside it, and any other
			// mode keeps the image's own size.
			switch (sizeMode)
			{
				//===== Stretch
				case Stretch:
					pdfImage.scaleAbsolute(pixWidth, pixHeight);
					break;

				//===== Fit
				case Fit:
					pdfImage.scaleToFit(pixWidth, pixHeight);
					break;

				default:
					break;
			}

			// image cell
			PdfPTable imageTable = new PdfPTable(1);
			imageTable.setTotalWidth(pixWidth);
			PdfPCell cell = new PdfPCell(pdfImage, false);
			cell.setFixedHeight(pixHeight);

			// border
			if(borderWidth > 0.0f){
				cell.setBorder(PdfPCell.BOX);
				cell.setBorderWidth(borderWidth);
				cell.setBorderColor(new BaseColor(borderColor));
			}
			else{
				cell.setBorder(PdfPCell.NO_BORDER);
			}

			//--- Vertical alignment
			switch (contentAlignement & Gravity.VERTICAL_GRAVITY_MASK)
			{
				// top
				case Gravity.TOP:
					cell.setVerticalAlignment(PdfPCell.ALIGN_TOP);
					break;
	
				// center
				case Gravity.CENTER_VERTICAL:
					cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
					break;
	
				// bottom
				case Gravity.BOTTOM:
					cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
					break;
			}
	
			//--- Horizontal alignment
			switch (contentAlignement & Gravity.HORIZONTAL_GRAVITY_MASK)
			{
				// left
				case Gravity.LEFT:
					cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
					break;
	
				// center
				case Gravity.CENTER_HORIZONTAL:
					cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
					break;
	
				// right
				case Gravity.RIGHT:
					cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
					break;
			}
	
			//--- add image to cell & write
			try {
				imageTable.addCell(cell);
				imageTable.completeRow();
				// writeSelectedRows takes the table's top edge, so the top coordinate is simply
				// flipped against the page height.
				imageTable.writeSelectedRows(0, 1, pixX, canvasHeight - pixY, this.pdfContent);
			}
			catch (Exception e) {
				Log.e("SwingMobile", "[SwingReportPDF]{drawImage}", e);
			}
		}

		return true;
	}

	/**
	 * Sets the android color to the pdf color
	 * @param color the android color to convert
	 */
	private void setColorStroke(int color){
		//--- set color
		this.pdfContent.setRGBColorStroke(Color.red(color), Color.green(color), Color.blue(color));

		//--- alpha
		int alpha = Color.alpha(color);
		// Color.alpha returns 0 to 255, so a new graphics state is set on each call; an alpha of
		// 128 gives a stroke opacity of about 0.5.
		if(alpha <= 255)
		{
			PdfGState stroke = new PdfGState();
			stroke.setStrokeOpacity((float)alpha / (float)255);
			this.pdfContent.setGState(stroke);
		}
	}

	@Override
	public RectF measureString(String text, String fontName, float fontSize)
	{

		try
		{
			BaseFont baseFont = this.loadFont(fontName);
			float width = baseFont.getWidthPoint(text, fontSize);
			// Measures a single line: the width is the advance of the whole string and the height
			// is ascent minus descent; on failure an empty rectangle is returned.
			float height =  baseFont.getAscentPoint(text, fontSize) - baseFont.getDescentPoint(text, fontSize); 

			return new RectF(0.0f, 0.0f, width, height);
		}
		catch(Exception ex)
		{
			Log.e("SwingMobile", "[SwingReportPDF]{measureString}", ex);
		}

		return new RectF();
			
	}

	@Override
	public RectF measureString(String text, String fontName, float fontSize, float width, boolean wordWrap, boolean isCheck)
	{
		try
		{
			BaseFont baseFont = this.loadFont(fontName);
			Font font = new Font(baseFont);
			font.setSize(fontSize);
			Phrase phrase = this.getPhrase(text, font);

			float lineHeight = baseFont.getAscentPoint(text, fontSize) - baseFont.getDescentPoint(text, fontSize);
			// Non-check text gets 2.4 points of extra leading per line, matching what drawText
			// uses nowhere, so measured heights include that gap.
			if(!isCheck){
				lineHeight += 2.4f;
			}

			ColumnText colText = new ColumnText(this.pdfContent);
			// The 100000-point column height leaves the height effectively unbounded, and go(true)
			// only simulates, so nothing is written to the page.
			colText.setSimpleColumn(phrase, 0, 0, width, 100000.0f, lineHeight, Element.ALIGN_LEFT);
			colText.go(true);

			// Three lines of 12-point leading plus the gap give 3 × 14.4 = 43.2; the width is the
			// widest filled line, not the column width.
			float height = colText.getLinesWritten() * lineHeight;
			float realWidth = colText.getFilledWidth();

			return new RectF(0.0f, 0.0f, realWidth, height);
		}
		catch(Exception ex)
		{
			Log.e("SwingMobile", "[SwingReportPDF]{measureString}", ex);
		}

		return new RectF();
	}

	@Override
	public void saveState(){

	}

	@Override
	public void restoreState(){

	}

	private Phrase getPhrase(String text, Font defaultFont)
	{
		// HTML is parsed only when b, i or u tags are present; otherwise the text, including any
		// other tags, is used as it stands.
		if(text.contains("<B>")  || text.contains("<I>") ||text.contains("<U>") || 
		   text.contains("<b>") || text.contains("<i>") ||text.contains("<u>"))
		{
			Phrase phrase = new Phrase();
			BaseFont plainBaseFont = this.loadFont(defaultFont.getBaseFont().getPostscriptFontName());
			
			// Newlines become <br> so that Html.fromHtml keeps the line breaks.
			Spanned spanStr = Html.fromHtml(text.replace("\n", "<br>"));
			int curStartIdx = 0;
			int curEndIdx = 0;
			int style = NORMAL;
			int firstEndIdx = spanStr.length();
			// Walks the runs between span transitions: "a <b>bold</b> word" yields the chunks "a
			// ", "bold" in bold and " word".
			while (curStartIdx < spanStr.length())
			{
				curEndIdx = spanStr.nextSpanTransition(curStartIdx, firstEndIdx, CharacterStyle.class);
				Object[] spans = spanStr.getSpans(curStartIdx, curEndIdx, CharacterStyle.class);
                String curString = spanStr.toString().substring(curStartIdx, curEndIdx);

                // reset the style first
                style = NORMAL;

                // determine the current chunk style
                for(int i = 0; i < spans.length; i++)
				{
					if(spans[i] instanceof StyleSpan)
                    {
                        int iStyle = ((StyleSpan)spans[i]).getStyle();
                        if (iStyle == Typeface.BOLD) {
                            style = style | BOLD;
                        } else if (iStyle == Typeface.ITALIC) {
                            style = style | ITALIC;
                        } else if (iStyle == Typeface.BOLD_ITALIC) {
                            style = style | BOLD;
                            style = style | ITALIC;
                        }
                    }
                    else if (spans[i] instanceof UnderlineSpan) {
                        style = style | UNDERLINE;
                    }
				}

				// create the chunk
                if (style == NORMAL)
                {
                    phrase.add(new Chunk(curString, defaultFont));
                }
                else
                {
                    // Styled runs start from the plain base font of the default font, with its
                    // size and colour; each setStyle call adds its style, so bold, italic and
                    // underline combine.
                    Font chunkedFont = new Font(plainBaseFont);
                    chunkedFont.setSize(defaultFont.getSize());
                    chunkedFont.setColor(defaultFont.getColor());

                    if ((style & BOLD) == BOLD) {
                        chunkedFont.setStyle("bold");
					}
					if((style & ITALIC) == ITALIC) {
                        chunkedFont.setStyle("italic");
					}
					if((style & UNDERLINE) == UNDERLINE){
                        chunkedFont.setStyle("underline");
					}
                    phrase.add(new Chunk(curString, chunkedFont));
                }

				curStartIdx = curEndIdx;

				// next span
				if(curStartIdx < spanStr.length()){
					firstEndIdx = spanStr.nextSpanTransition(curStartIdx, spanStr.length(), CharacterStyle.class);
				}
			}

			return phrase;
		}
		else
		{
			Chunk chunk = new Chunk(text, defaultFont);
			Phrase phrase = new Phrase(chunk);
			phrase.setFont(defaultFont);

			return phrase;
		}
	}

	/** Gets the pdf alignment according to the content alignment */
	private int getAlignement(int contentAlignement)
	{
		int alignment;

		// FILL_HORIZONTAL (7) contains both the LEFT and RIGHT bits, so it is tested first and
		// means justified. For RIGHT | CENTER_VERTICAL (21), 21 & 7 is 5, which fails the LEFT
		// test and passes the RIGHT test; CENTER_HORIZONTAL and 0 both fall through to centred.
		if((contentAlignement & 7) == 7){
			alignment = Element.ALIGN_JUSTIFIED;
		}
		else if((contentAlignement & Gravity.LEFT) == Gravity.LEFT){
			alignment = Element.ALIGN_LEFT;
		}
		else if((contentAlignement & Gravity.RIGHT) == Gravity.RIGHT){
			alignment = Element.ALIGN_RIGHT;
		}
		else{
			alignment = Element.ALIGN_CENTER;
		}

		return alignment;
	}

	/** Convert millimeters to points */
	private float millimetersToPoints(float size){
		// A point is 1/72 inch and an inch is 25.4 mm, so 210 mm become about 595.3 points.
		return (size * 72.0f / 25.4f);
	}

	/** Convert points to inch */
	private float pointsToInch(float points) {
		// drawImage uses this to turn an element width into inches when it computes the image's
		// dpi.
		return points / 72.0f;
	}

	/** Convert points to millimeters */
	private float pointsToMillimeters(float size){
		return (size * 25.4f / 72.0f);
	}
}
