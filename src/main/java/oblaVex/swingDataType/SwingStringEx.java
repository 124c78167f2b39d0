/*
 * Wraps a mutable StringBuilder and offers two forms of most operations. The plain method returns
 * a new String computed from the current text and leaves the builder untouched, while the
 * inner-prefixed method rewrites the builder in place. Static helpers do the same work on plain
 * Strings. formatString chooses a formatter from the mask its alias resolves to, trying character
 * masks, dates, numbers, then HTML and RTF conversion, in that order.
 */
package oblaVex.swingDataType;

import android.text.Html;
import android.util.Log;

import com.rtfparserkit.converter.text.StringTextConverter;
import com.rtfparserkit.parser.RtfStreamSource;
import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import oblaVex.swingUtils.SwingConvert;

public class SwingStringEx {

    /**
     * getText hands out this very builder, so edits made through it show in every method until
     * reset swaps the builder.
     */
    private StringBuilder text;

    //Return Stringbuilder
    public StringBuilder getText() { return text; }

    public SwingStringEx(){
        this("");
    }

    public SwingStringEx(String pValue){
        this(pValue, pValue.length());
    }

    public SwingStringEx(String pValue, int pCapacity){
        text = new StringBuilder(pCapacity);
        if(pValue.length() > 0){
            text.append(pValue);
        }
    }

    //Reset string
    public void reset(){
        // Installs a new empty builder, so a builder obtained earlier through getText no longer
        // reflects this object's text.
        text = new StringBuilder();
    }

    //Reset string
    public void reset(int pCapacity){
        text = new StringBuilder(pCapacity);
    }

    //*** Manipulation setString ***//
    //Set string
    public void setString(String pValue){
        text.replace(0, text.length(), pValue);
    }

    //*** Manipulation setString ***//
    //Set string
    public void setString(String pValue, int pStartPosition){
        // Keeps the first pStartPosition characters and replaces everything after them, so abcdef
        // with XY at 2 becomes abXY.
        text.replace(pStartPosition, text.length(), pValue);
    }

    //*** Manipulation append ***//
    //Return appended string
    public String append(String pStringToAppend){
        return (text.toString() + pStringToAppend);
    }

    //Append string
    public void innerAppend(String pStringToAppend){
        text.append(pStringToAppend);
    }

    //*** Manipulation replace ***//
    public String replace(String pReplaceThis, String pByThis){
        return text.toString().replace(pReplaceThis, pByThis);
    }

    /**
     * Replaces every occurrence in place, resuming the search just past each inserted replacement
     * so a replacement that contains the pattern is not rescanned; replacing a with aa in aXa
     * gives aaXaa and stops. An empty pattern would match at every position, so it is treated as
     * not found and nothing changes.
     */
    public void innerReplace(String pReplaceThis, String pByThis){
        int tmpIndex= text.indexOf(pReplaceThis);
        if(pReplaceThis.equals("")){
            tmpIndex = -1;
        }
        while (tmpIndex != -1)
        {
            text.replace(tmpIndex, tmpIndex + pReplaceThis.length(), pByThis);
            tmpIndex += pByThis.length();
            tmpIndex = text.indexOf(pReplaceThis, tmpIndex);
        }
    }

    //*** Manipulation substring ***//
    public String substring(int pStartPosition){
       return text.substring(pStartPosition);
    }

    /**
     * Drops the first pStartPosition characters; zero or less leaves the text as it is, and a
     * count past the end empties it because StringBuilder.delete caps its end at the length.
     */
    public void innerSubstring(int pStartPosition){
       if(pStartPosition <= 0) return;
       text.delete(0, pStartPosition);
    }

    /**
     * The second argument is a length, not an end index, so abcdef with 1 and 3 gives bcd.
     */
    public String substring(int pStartPosition, int pLength){
        return text.substring(pStartPosition, pStartPosition + pLength);
    }

    /**
     * Negative arguments are raised to 0. The tail after pStartPosition + pLength is cut first so
     * the start index still points at the same character, then the prefix is cut: abcdef with 1
     * and 3 becomes abcd, then bcd. When that end lies past the text, the tail delete throws, the
     * exception is printed and only the prefix is removed.
     */
    public void innerSubstring(int pStartPosition, int pLength){
        if(pLength < 0) {
            pLength = 0;
        }
        if(pStartPosition < 0){
            pStartPosition = 0;
        }
        Log.d("TOTO", text.toString());
        int tmpPosition = pStartPosition + pLength;
        Log.d("TOTO", "Position: " + tmpPosition);
        try {
            text.delete(tmpPosition, text.length());
        }catch (Exception ex){
           ex.printStackTrace();
        }
        innerSubstring(pStartPosition);
    }

    //*** Manipulation toLower ***//
    public String toLower(){
        return text.toString().toLowerCase();
    }

    public void innerToLower(){
        setString(toLower());
    }

    //*** Manipulation toUpper ***//
    public String toUpper(){
        return text.toString().toUpperCase();
    }

    public void innerToUpper(){
        setString(toUpper());
    }

    //*** Manipulation trim ***//
    public String trim(){
        return trim(text.toString());
    }

    /**
     * Text longer than 102400 characters is trimmed inside the builder rather than through String
     * copies.
     */
    public void innerTrim(){
        if(text.length() > 1024 * 100){
            trimSubstring(text);
        }else{
            setString(trim());
        }
    }

    /**
     * Finds the first and last characters that are not whitespace by Character.isWhitespace, which
     * is not the same test String.trim uses, so the two trim paths can treat some characters
     * differently. All-whitespace text yields a length of 0 and ends up empty; text with nothing
     * to trim returns early.
     */
    private void trimSubstring(StringBuilder str) {
        int startOffset = 0;
        while (startOffset < str.length() && Character.isWhitespace(str.charAt(startOffset))) {
            startOffset++;
        }

        int endOffset = str.length() - 1;
        while (endOffset >= startOffset && Character.isWhitespace(str.charAt(endOffset))) {
            endOffset--;
        }

        int newTotalLength = endOffset - startOffset + 1;

        if (startOffset == 0 && newTotalLength == str.length()) {
            return;
        }

        innerSubstring(startOffset, newTotalLength);
    }

    //*** Check equality ***//
    public boolean isEqualToString(String pValue){
        return text.toString().contentEquals(pValue);
    }

    //*** Check start with ***//
    public boolean startsWith(String pValue){
        return text.toString().startsWith(pValue);
    }

    //*** Check end with ***//
    public boolean endsWith(String pValue){
        return text.toString().endsWith(pValue);
    }


    //*** Find string ***//
    public boolean contains(String pValue){
        return text.toString().contains(pValue);
    }

    /**
     * Both sides are lower-cased, so each case-insensitive search builds a full lower-case copy of
     * the text.
     */
    public boolean containsByIgnoringCase(String pValue){
        return toLower().contains(pValue.toLowerCase());
    }

    public int indexOf(String pValue){
        return text.indexOf(pValue);
    }

    public int indexOf(String pValue, int pPos){
        return text.indexOf(pValue, pPos);
    }

    public int indexOfByIgnoringCase(String pValue){
        return toLower().indexOf(pValue.toLowerCase());
    }

    public int indexOfByIgnoringCase(String pValue, int pPos){
        return toLower().indexOf(pValue.toLowerCase(), pPos);
    }

    public int lastIndexOf(String pValue){
        return text.lastIndexOf(pValue);
    }

    public int lastIndexOfByIgnoringCase(String pValue){
        return toLower().lastIndexOf(pValue.toLowerCase());
    }

    //*** Split string ***//
    public String[] split(String pSeparator){
        // The limit of -1 keeps trailing empty strings, so a;b; split on ; gives a, b and an empty
        // last element; the separator is a regular expression.
        return text.toString().split(pSeparator, -1);
    }

    public char charAtIndex(int pCharIndex){
        return text.charAt(pCharIndex);
    }

    public int length(){
        return text.length();
    }

    /***************************************/
    //*** Static ***************************//
    /***************************************/

    public static String trim(String pStr){
        return pStr.trim();
    }

    public static String[] split(String pStr, String pSeparator){
        return pStr.split(pSeparator, -1);
    }

    public static String[] split(SwingStringEx pStr, String pSeparator){
        return pStr.getText().toString().split(pSeparator, -1);
    }

    public static boolean startsWith(String pPrefix, String pStr){
        return pStr.startsWith(pPrefix);
    }

    public static boolean endsWith(String pSuffix, String pStr){
        return pStr.endsWith(pSuffix);
    }

    public static String substring(String pStr, int pStartPosition){
        return pStr.substring(pStartPosition);
    }

    //*** Manipulation substring ***//
    public static String substring(String pStr, int pStartPosition, int pLength){
        return pStr.substring(pStartPosition, pStartPosition + pLength);
    }

    //*** Manipulation toLower ***//
    public static String toLower(String pStr){
        if(pStr == null) return null;
        return pStr.toLowerCase();
    }

    //*** Manipulation toUpper ***//
    public static String toUpper(String pStr){
        if(pStr == null) return null;
        return pStr.toUpperCase();
    }

    //*** Find string ***//
    public static int indexOf(String pPattern, String pText){
        return SwingStringEx.indexOf(pPattern, pText, false);
    }

    /**
     * With pIgnoreCase, both strings are lower-cased before searching, so the index refers to the
     * lower-cased text.
     */
    public static int indexOf(String pPattern, String pText, boolean pIgnoreCase){
        if(pIgnoreCase){
            return (toLower(pText).indexOf(toLower(pPattern)));
        }else {
            return (pText.indexOf(pPattern));
        }
    }

    public static int indexOf(String pPattern, String pText, int pStartPosition){
        return SwingStringEx.indexOf(pPattern, pText, pStartPosition, false);
    }

    public static int indexOf(String pPattern, String pText, int pStartPosition, boolean pIgnoreCase){
        if(pIgnoreCase){
            return (toLower(pText).indexOf(toLower(pPattern), pStartPosition));
        }
        else {
            return (pText.indexOf(pPattern, pStartPosition));
        }
    }

    public static int lastIndexOf(String pPattern, String pText) {
        return SwingStringEx.lastIndexOf(pPattern, pText, pText.length());
    }

    public static int lastIndexOf(String pPattern, String pText, int pStartPosition) {
        return (pText.lastIndexOf(pPattern, pStartPosition));
    }

    //*** Lpad - Rpad ***//
    private static String padString(String pPattern, String pStr, int pLength, boolean pPadLeft) {
        StringBuilder xStringBuilder;
        int xLength;
        int xSizeGrid;
        String xRet = pStr;

        xSizeGrid = pLength;

        // On vérifie qu'il y a au moins un caractère à ajouter
        if (xSizeGrid - pStr.length() > 0)
        {
            xStringBuilder = new StringBuilder();
            xLength = xSizeGrid - pStr.length();
            while (xLength > 0)
            {
                xStringBuilder.append(pPattern);
                xLength -= 1;
            }
            // On vérifie si on veut faire un lpad ou un rpad
            if (pPadLeft)
            {
                // LPAD
                xStringBuilder.append(pStr);
            }
            else
            {
                // RPAD
                xStringBuilder.insert(0, pStr);
            }
            xRet = xStringBuilder.toString();
        }
        return xRet;
    }

    public static String padLeft(String pPattern, String pStr, int pLength) {
        return padString(pPattern, pStr, pLength, true);
    }

    public static String padRight(String pPattern, String pStr, int pLength) {
        return padString(pPattern, pStr, pLength, false);
    }

    /**
     * Each # in the mask takes the next value character, and any other mask character is copied as
     * it is; leftover value characters are appended at the end. With mask ##-##, the value 123
     * gives 12-3, since the last # has nothing left to take.
     */
    private static String formatStringWithMask(String pValueStr, String pMaskStr){
        StringBuilder xFormattedValue = new StringBuilder();
        int lValueStrPos = 0;
        int tmpInputStrLength = pValueStr.length();
        int tmpMaskStrLength = pMaskStr.length();
        char tmpMaskChar;

        for (int i = 0; i < tmpMaskStrLength; i++) {
            tmpMaskChar = pMaskStr.charAt(i);
            if (tmpMaskChar == '#') {
                if (lValueStrPos < tmpInputStrLength) {
                    xFormattedValue.append(pValueStr.charAt(lValueStrPos));
                    lValueStrPos++;
                }
            } else {
                xFormattedValue.append(tmpMaskChar);
            }
        }

        // Append the characters left over once the mask is consumed
        for (; lValueStrPos < tmpInputStrLength; lValueStrPos++) {
            xFormattedValue.append(pValueStr.charAt(lValueStrPos));
        }

        return xFormattedValue.toString();
    }

    /**
     * Uses the mask as a DecimalFormat pattern. If that throws, it falls back to the default
     * NumberFormat, and if that also fails the original string is returned.
     */
    private static String formatDecimalWithMask(String pValueStr, double pValueDbl, String pMaskStr){
        String xFormattedValue = pValueStr;
        try {
            DecimalFormat tmpDecimalFormat = new DecimalFormat(pMaskStr);
            xFormattedValue = tmpDecimalFormat.format(pValueDbl);
        }catch(Exception ex) {
            try {
                NumberFormat tmpNumberFormat = DecimalFormat.getInstance();
                xFormattedValue = tmpNumberFormat.format(pValueDbl);
            }catch(Exception ex2){ }
        }
        return  xFormattedValue;
    }

    /**
     * The alias is resolved to a mask through the application configuration, and a mask starting
     * with T becomes a character mask once the T is removed. Dates are tested before numbers, and
     * that order matters: 12.34.56 fits both the date and the numeric pattern. The HTML and RTF
     * conversions run only for values that are neither.
     */
    public static String formatString(String pValueStr, String pMaskAlias) {
        String xFormattedValue = pValueStr;
        String tmpMaskStr = SwingMobileApplication.configAlias.Get(pMaskAlias);
        String tmpValueStr;

        if(tmpMaskStr.startsWith("T")) {
            tmpMaskStr = tmpMaskStr.substring(1);
            xFormattedValue = formatStringWithMask(pValueStr, tmpMaskStr);
        }else if(isDate(pValueStr)){
            try {
                xFormattedValue = SwingConvert.dateTimeToString(SwingConvert.stringToDateTime(pValueStr), tmpMaskStr);
            }catch (Exception ex) {
            }
        }else if(isNumeric(pValueStr)) {
            // Spaces are removed and commas become dots before parsing, and this cleaned text is
            // returned if numeric formatting fails.
            tmpValueStr = pValueStr.replace(" ", "").replace(",", ".");
            xFormattedValue = tmpValueStr;
            try {
                double xValueNum = SwingConvert.stringToDouble(tmpValueStr);
                if(tmpMaskStr.startsWith("D")) {
                    // D masks format the value truncated to a long, so 42.9 with D5 gives 00042.
                    xFormattedValue = String.format(convertStudioMaskToSystemMask(tmpMaskStr), (long)xValueNum);
                }else if(tmpMaskStr.startsWith("P")) {
                    // P multiplies by 100 and appends a space and %, so 0.125 with P1 gives 12.5 %
                    // when the default locale uses a dot as its decimal separator.
                    xValueNum = xValueNum * 100;
                    xFormattedValue = String.format(convertStudioMaskToSystemMask(tmpMaskStr), xValueNum).concat(" %");
                }else if(tmpMaskStr.startsWith("C")) {
                    xFormattedValue = String.format(convertStudioMaskToSystemMask(tmpMaskStr), xValueNum);
                }else if(tmpMaskStr.startsWith("F")) {
                    xFormattedValue = String.format(convertStudioMaskToSystemMask(tmpMaskStr), xValueNum);
                }else {
                    // Other masks go to DecimalFormat. When the mask ends in %, its first and last
                    // characters are dropped before formatting and a % is appended to the result.
                    boolean addPercent = false;
                    if (tmpMaskStr.endsWith("%")) {
                        tmpMaskStr = tmpMaskStr.substring(1, tmpMaskStr.length() - 1);
                        addPercent = true;
                    }
                    xFormattedValue = formatDecimalWithMask(tmpValueStr, xValueNum, tmpMaskStr);
                    if (addPercent) xFormattedValue = xFormattedValue.concat("%");
                }
            }catch (Exception ex) {
            }
        }else if(tmpMaskStr.equalsIgnoreCase("htmltotext")){
            xFormattedValue = Html.fromHtml(pValueStr).toString().replace("\uFFFC","");
        }else if(tmpMaskStr.equalsIgnoreCase("rtftotext")){
            try {
                // The bytes come from getBytes with the platform default charset, and an
                // IOException leaves the value unchanged.
                ByteArrayInputStream in = new ByteArrayInputStream(pValueStr.getBytes());
                StringTextConverter c = new StringTextConverter();
                c.convert(new RtfStreamSource(in));
                xFormattedValue = c.getText();
            }catch (IOException ex) {
            }
        }
        return xFormattedValue;
    }

    /**
     * The precision N is everything after the first letter and defaults to 2. C gives %.Nf
     * followed by the default locale's currency symbol, D gives %d alone or %0Nd with zero
     * padding, F and P give %.Nf, and any other mask has its spaces turned into commas. So D5
     * becomes %05d and F3 becomes %.3f.
     */
    private static String convertStudioMaskToSystemMask(String pStudioMask){
        String xMask;
        String tmpMaskPrecision = "2";
        if(pStudioMask.length() > 1){
            tmpMaskPrecision = pStudioMask.substring(1);
        }
        if(pStudioMask.startsWith("C")) {
            xMask = "%." + tmpMaskPrecision + "f " + Currency.getInstance(Locale.getDefault()).getSymbol();
        }else if(pStudioMask.startsWith("D")) {
            if(pStudioMask.length() == 1){
                xMask = "%d";
            }else{
                xMask = "%0" + tmpMaskPrecision + "d";
            }
        }else if(pStudioMask.startsWith("F")) {
            xMask = "%." + tmpMaskPrecision + "f";
        }else if(pStudioMask.startsWith("P")) {
            xMask = "%." + tmpMaskPrecision + "f";
        }else{
            xMask = pStudioMask.replace(" ", ",");
        }
        return xMask;
    }

    //*** Replace text ***//
    public static String replace(String pText, String pReplaceThis, String pByThis){
        return pText.replace(pReplaceThis, pByThis);
    }

    //*** Replace control characters ***//
    public static String replaceCtrlChar(String pText){
        // Turns each literal four-character backslash-r-backslash-n sequence into a real carriage
        // return and line feed.
        return SwingStringEx.replace(pText,"\\r\\n", "\r\n");
    }

    public static void innerReplaceCtrlChar(SwingStringEx pText){
        pText.innerReplace("\\r\\n", "\r\n");
    }

    /**
     * Upper-cases a letter at the start or right after whitespace, while any other non-letter
     * clears the flag. So hello-world foo becomes Hello-world Foo, and 1st place becomes 1st
     * Place.
     */
    public static String capitalizeString(String str)
    {
        if(str == null){
            return null;
        }
        char[] chars = str.toCharArray();
        boolean capitalizeNext = true;
        for(int i=0; i<chars.length; i++){
            if(Character.isLetter(chars[i])){
                if(capitalizeNext){
                    chars[i] = Character.toUpperCase(chars[i]);
                }
                capitalizeNext = false;
            } else {
                capitalizeNext = Character.isWhitespace(chars[i]);
            }
        }
        return String.valueOf(chars);
    }

    //*** Transform string for SQL ***//
    public static String getSQLCompliantString(String pText){
        // Doubles each single quote so the text can sit inside a single-quoted SQL literal.
        return SwingStringEx.replace(pText, "'", "''");
    }

    //Check if string is numeric
    public static boolean isNumeric(String value){
        // Accepts an optional sign and one optional whitespace character, then digits, dots,
        // spaces, apostrophes and commas, so 1 234,50 and -12.5 both match.
        return value.matches("^[+-]?\\s?[0-9. ',]+[.,]?[0-9]*$");
    }

    //Check if string is date
    public static boolean isDate(String value){
        // Matches two to four digits, a dash, slash or dot, two digits, another separator and two
        // to four digits, optionally followed by a space and three colon-separated digit pairs.
        // matches requires the whole string to fit one of the two forms.
        String tmpDateTime = "[0-9]{2,4}[-/.][0-9]{2}[-/.][0-9]{2,4} [0-9]{2}:[0-9]{2}:[0-9]{2}";
        String tmpDateNotTime = "[0-9]{2,4}[-/.][0-9]{2}[-/.][0-9]{2,4}";
        String tmpValue = tmpDateNotTime + "|" + "(" + tmpDateTime + ")";
        return value.matches(tmpValue);
    }

    //Check if string is EAN code
    public static boolean isEAN(String value){
        // Matches text wrapped in square brackets with at least one character inside and no space,
        // caret or percent sign among them.
        return value.matches("\\[[^ ^%]+\\]");
    }

    //Check if string is SwingKey
    public static boolean isSwingKey(String value){
        // Accepts exactly sixteen digits or an empty string.
        return value.matches("^([0-9]{16}|[0-9]{0})");
    }
}
