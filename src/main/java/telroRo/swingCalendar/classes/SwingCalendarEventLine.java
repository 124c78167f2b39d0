/*
 * Describes one text line shown on a calendar event: its position, the translator definition that
 * SwingCalendarEventItem expands against each data row, and a font name and size. Values are set
 * through setters, and description() formats them for logging.
 */
package telroRo.swingCalendar.classes;

public class SwingCalendarEventLine {

    private int lineNumber;
    /**
     * Passed to SwingTranslator.getTranslatedString together with the event's data row; the result
     * is the text shown for this line.
     */
    private String translatorDefinition;
    private String fontName;
    private int fontSize;

    public SwingCalendarEventLine() {
        super();
    }

    public String description() {

        StringBuilder stringBuffer = new StringBuilder(">> SwingCalendarEventLine :\n");

        stringBuffer.append(String.format("lineNumber = %d\n", lineNumber));
        stringBuffer.append(String.format("translatorDefinition = %s\n", translatorDefinition));
        stringBuffer.append(String.format("fontName = %s\n", fontName));
        stringBuffer.append(String.format("fontSize = %d\n", fontSize));

        return stringBuffer.toString();

    }   // end of description //

    // GETTER //

    public int getLineNumber() {
        return lineNumber;
    }

    public String getTranslatorDefinition() {
        return translatorDefinition;
    }

    public String getFontName() {
        return fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    // SETTER //

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public void setTranslatorDefinition(String translatorDefinition) {
        this.translatorDefinition = translatorDefinition;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
