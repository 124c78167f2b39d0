package oblaVex.swingUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.widget.ImageView;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;
import com.google.android.gms.maps.GoogleMap;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerType;
import oblaVex.swingComparison.SwingComparisonOperatorType;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingMirrorClient.SwingMirrorClient;
import oblaVex.swingMirrorClient.SwingMirrorClientType;
import oblaVex.swingNavigationController.SwingNavigationTransition;
import oblaVex.swingReport.SwingReportEnum;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellActionMenuDisplayType;
import oblaVex.swingStudioPlayer.swingStudioPlayerControl.SwingStudioPlayerControlEventType;
import oblaVex.swingStudioPlayer.swingStudioPlayerTab.SwingStudioPlayerTabPagePosition;
import oblaVex.swingStudioPlayer.swingStudioPlayerTab.SwingStudioPlayerTabPageStyle;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails.SwingUniSearchTableThumbnailsImagePosition;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails.SwingUniSearchTableThumbnailsMultiSelectImagePosition;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayModeType;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayVerticalAlignment;
import oblaVex.swingUniSearch.swingUniSearchIObj.SwingUniSearchTableGridDataBarValueType;
import oblaVex.swingUniSearch.swingUniSearchQuery.SwingUniSearchQueryModeType;

import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingAuthenticationSecurity;

import telroRo.SwingControlAnchor;
import telroRo.SwingInputControlType;
import telroRo.swingButton.classes.SwingButtonActionType;
import telroRo.swingButtonBar.classes.SwingCarrouselDisplayMode;
import telroRo.swingButtonBar.classes.SwingCarrouselSelectionMode;
import telroRo.swingCalendar.classes.SwingCalendarDayOfWeekType;
import telroRo.swingCalendar.classes.SwingCalendarDisplayModeType;
import telroRo.swingCalendar.classes.SwingCalendarEventPrivacyLevel;
import telroRo.swingCalendar.forms.SwingCalendarViewV4;
import telroRo.swingChart.classes.SwingChartDataRepresentationType;
import telroRo.swingChart.classes.SwingChartDisplayAlignmentType;
import telroRo.swingChart.classes.SwingChartDrawingOrientationType;
import telroRo.swingChart.classes.SwingChartType;
import telroRo.swingComboBox.classes.SwingComboBoxSelectionModeType;
import telroRo.swingDateTimePicker.classes.SwingDateTimePickerSelectionModeType;
import telroRo.swingDynamicFields.classes.SwingFormFactorType;
import telroRo.swingFlowLayoutV4.forms.SwingFlowLayoutOrientationType;
import telroRo.swingLayers.forms.SwingLayerAnimation;
import telroRo.swingLayers.forms.SwingLayersViewGroup;
import telroRo.swingMultiSelectView.classes.SwingMultiSelectViewDisplayModeType;
import telroRo.swingMultiSelectView.classes.SwingMultiSelectViewEntity;
import telroRo.swingPictureBox.classes.SwingImageViewTouchBase;
import telroRo.swingRichTextEditor.classes.SwingRichTextBoxDisplayMode;
import telroRo.swingTreeView.classes.SwingTreeSort;
import telroRo.swingTreeView.forms.SwingTreeView;

/**
 * Conversions shared by the whole application: numbers, booleans, colors and dates to and from
 * text, densities, binary encodings, and the text form of the app's enums.
 * Text to enum converters never throw: they trim the text, match the constant name whatever the
 * letter case (a decimal ordinal is accepted too, for values stored in the database), and fall
 * back to a default. The enum to text converters return the constant name unless noted.
 */
public class SwingConvert {

	/**
	 * Precision used by compareDate: both dates are cut after this field before comparing.
	 */
	public enum SwingDatePrecision {
		Year,
		Month,
		Day,
		Hour,
		Minute,
		Second
	}

	/**
	 * Density (dpi) of the images stored in the database, set at start from the platform type.
	 * bytesToBitmap scales the decoded images from this density to the screen's. 0 leaves them
	 * unscaled.
	 */
	public static int drawableDensityFromBdd = 0;

	// Storage format of the dates kept as text (SQL parameters, variables, sync rows)
	private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	// Shapes accepted by stringToDateTime, tried in this order. The text must match one of them
	// completely.
	private static final String[] DATETIME_PARSE_FORMATS = {
		"yyyy-MM-dd HH:mm:ss.SSS",
		"yyyy-MM-dd HH:mm:ss",
		"yyyy-MM-dd'T'HH:mm:ss",
		"yyyy-MM-dd HH:mm",
		"yyyy-MM-dd",
		"dd/MM/yyyy HH:mm:ss",
		"dd/MM/yyyy HH:mm",
		"dd/MM/yyyy"
	};

	//==============================================================================================
	// Numbers
	//==============================================================================================

	public static int stringToInteger(String value) {
		// A missing or non-numeric value gives 0.
		return stringToInteger(value, 0);
	}

	public static int stringToInteger(String value, int defaultValue) {
		if (value == null) return defaultValue;
		String s = value.trim();
		if (s.length() == 0) return defaultValue;
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// A decimal text is truncated: "12.7" gives 12.
			Double d = parseDecimal(s);
			return (d != null) ? d.intValue() : defaultValue;
		}
	}

	public static long stringToLong(String value) {
		return stringToLong(value, 0);
	}

	public static long stringToLong(String value, long defaultValue) {
		if (value == null) return defaultValue;
		String s = value.trim();
		if (s.length() == 0) return defaultValue;
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			Double d = parseDecimal(s);
			return (d != null) ? d.longValue() : defaultValue;
		}
	}

	public static double stringToDouble(String value) {
		// A missing or non-numeric value gives 0.
		Double d = parseDecimal(value);
		return (d != null) ? d : 0;
	}

	public static float stringToFloat(String value) {
		return stringToFloat(value, 0f);
	}

	public static float stringToFloat(String value, float defaultValue) {
		Double d = parseDecimal(value);
		return (d != null) ? d.floatValue() : defaultValue;
	}

	/**
	 * Reads a decimal number written with '.' or ',' as decimal separator. Spaces and apostrophes
	 * used as thousands separators are dropped, so "-1 234,56" and "1'000.5" are read. Returns
	 * null when the text is not a number.
	 */
	private static Double parseDecimal(String value) {
		if (value == null) return null;
		String s = value.trim().replace(" ", "").replace("\u00A0", "").replace("'", "").replace(',', '.');
		if (s.length() == 0) return null;
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static String integerToString(int value) {
		return Integer.toString(value);
	}

	/**
	 * The lexical analyser passes the character it read, and the token value is that character as
	 * text (":" for ':'), not its code.
	 */
	public static String integerToString(char value) {
		return String.valueOf(value);
	}

	public static String longToString(long value) {
		return Long.toString(value);
	}

	/**
	 * Plain decimal text with '.' as separator, no grouping and no exponent. A whole number has no
	 * fraction part: 12.0 gives "12", -9.99999999E08 gives "-999999999".
	 */
	public static String doubleToString(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
		DecimalFormat format = new DecimalFormat("0.###############", DecimalFormatSymbols.getInstance(Locale.US));
		format.setRoundingMode(RoundingMode.HALF_UP);
		String s = format.format(value);
		// A tiny negative value rounds to "-0".
		return "-0".equals(s) ? "0" : s;
	}

	/**
	 * Formats with a DecimalFormat pattern, such as "########0.###", always with '.' as decimal
	 * separator.
	 */
	public static String doubleToString(double value, String pattern) {
		DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		return format.format(value);
	}

	public static String floatToString(float value) {
		// Goes through the float's own decimal text, so 0.1f gives "0.1" and not the digits of
		// its double widening.
		return doubleToString(Double.parseDouble(Float.toString(value)));
	}

	/**
	 * Removes the zeros that end the fraction part, and the separator left alone:
	 * "12.50" gives "12.5", "12.0" gives "12". Text without '.' is returned unchanged.
	 */
	public static String cleanDoubleString(String value) {
		if (value == null || value.indexOf('.') < 0) return value;
		int end = value.length();
		while (end > 0 && value.charAt(end - 1) == '0') end--;
		if (end > 0 && value.charAt(end - 1) == '.') end--;
		return value.substring(0, end);
	}

	public static String objectToString(Object value) {
		return (value == null) ? null : value.toString();
	}

	public static Boolean objectToBoolean(Object value) {
		if (value instanceof Boolean) return (Boolean) value;
		// Engine parameters are stored as "0"/"1" text.
		return stringToBoolean(objectToString(value));
	}

	public static int objectToInteger(Object value) {
		if (value instanceof Number) return ((Number) value).intValue();
		return stringToInteger(objectToString(value));
	}

	public static float objectToFloat(Object value) {
		if (value instanceof Number) return ((Number) value).floatValue();
		return stringToFloat(objectToString(value));
	}

	public static float bytesToMegaBytes(float bytes) {
		return bytes / (1024f * 1024f);
	}

	/**
	 * Hour part of a time written "HH:mm[:ss]" or of a plain hour "8". Gives 0 when the text is
	 * missing or unreadable.
	 */
	public static int StringToNumberOfHour(String value) {
		if (value == null) return 0;
		String s = value.trim();
		int index = s.indexOf(':');
		return stringToInteger((index >= 0) ? s.substring(0, index) : s);
	}

	/**
	 * Central angle, in radians, between two points given in degrees (haversine formula).
	 * Multiplied by the earth radius it gives the distance.
	 */
	public static double arcInRadians(double latitude1, double longitude1, double latitude2, double longitude2) {
		double latitudeArc = Math.toRadians(latitude1 - latitude2);
		double longitudeArc = Math.toRadians(longitude1 - longitude2);
		double latitudeH = Math.sin(latitudeArc * 0.5);
		double longitudeH = Math.sin(longitudeArc * 0.5);
		double tmp = Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2));
		return 2.0 * Math.asin(Math.sqrt(latitudeH * latitudeH + tmp * longitudeH * longitudeH));
	}

	/**
	 * CRC-16/MODBUS (initial value 0xFFFF, reflected polynomial 0xA001), written high byte first
	 * as 4 hexadecimal digits.
	 */
	public static String crc16ModbusBE(byte[] data) {
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= (b & 0xFF);
			for (int i = 0; i < 8; i++) {
				if ((crc & 0x0001) != 0) {
					crc = (crc >> 1) ^ 0xA001;
				} else {
					crc = crc >> 1;
				}
			}
		}
		return String.format(Locale.US, "%04X", crc & 0xFFFF);
	}

	//==============================================================================================
	// Booleans
	//==============================================================================================

	/**
	 * "1" and "true" (any case) give true. Anything else, null included, gives false.
	 */
	public static boolean stringToBoolean(String value) {
		return stringToBoolean(value, false);
	}

	/**
	 * "1"/"true" give true and "0"/"false" give false (any case). A missing or other value gives
	 * defaultValue.
	 */
	public static boolean stringToBoolean(String value, boolean defaultValue) {
		if (value == null) return defaultValue;
		String s = value.trim();
		if (s.equals("1") || s.equalsIgnoreCase("true")) return true;
		if (s.equals("0") || s.equalsIgnoreCase("false")) return false;
		return defaultValue;
	}

	public static String booleanToString(boolean value) {
		return value ? "1" : "0";
	}

	//==============================================================================================
	// Colors
	//==============================================================================================

	/**
	 * Reads "RRGGBB" or "RRGGBBAA" hexadecimal text (alpha last), with or without a leading '#',
	 * in any case. Six digits give an opaque color. Other text is looked up as a palette color
	 * name. Returns the ARGB int, or null when the text is missing or is not a color.
	 */
	public static Integer stringToUIColor(String value) {
		if (value == null) return null;
		String s = value.trim();
		if (s.length() == 0) return null;

		String hex = s.startsWith("#") ? s.substring(1) : s;
		if (hex.matches("[0-9A-Fa-f]{6}|[0-9A-Fa-f]{8}")) {
			long rgba = Long.parseLong(hex, 16);
			if (hex.length() == 6) {
				return (int) (0xFF000000L | rgba);
			}
			int red = (int) ((rgba >> 24) & 0xFF);
			int green = (int) ((rgba >> 16) & 0xFF);
			int blue = (int) ((rgba >> 8) & 0xFF);
			int alpha = (int) (rgba & 0xFF);
			return (alpha << 24) | (red << 16) | (green << 8) | blue;
		}

		// Palette color pickers return color names instead of hex digits.
		return SwingMobileApplication.getDivaltoColors().getColor(s);
	}

	public static int stringToUIColor(String value, int defaultColor) {
		Integer color = stringToUIColor(value);
		return (color != null) ? color : defaultColor;
	}

	public static int stringToUIColor(String value, String defaultColor) {
		Integer color = stringToUIColor(value);
		if (color == null) color = stringToUIColor(defaultColor);
		// Both texts unreadable: fully transparent.
		return (color != null) ? color : 0;
	}

	/**
	 * Keeps the alpha and multiplies red, green and blue by (1 - fraction): 0.2f is 20% darker.
	 */
	public static int darken(int color, float fraction) {
		int alpha = (color >>> 24) & 0xFF;
		int red = Math.max(0, Math.round(((color >> 16) & 0xFF) * (1f - fraction)));
		int green = Math.max(0, Math.round(((color >> 8) & 0xFF) * (1f - fraction)));
		int blue = Math.max(0, Math.round((color & 0xFF) * (1f - fraction)));
		return (alpha << 24) | (Math.min(255, red) << 16) | (Math.min(255, green) << 8) | Math.min(255, blue);
	}

	//==============================================================================================
	// Dates
	//==============================================================================================

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss" (also with milliseconds or a 'T'), "yyyy-MM-dd HH:mm",
	 * "yyyy-MM-dd", and the "dd/MM/yyyy[ HH:mm[:ss]]" shapes. Null or empty text gives null.
	 * Other text throws IllegalArgumentException.
	 */
	public static Date stringToDateTime(String value) {
		if (value == null) return null;
		String s = value.trim();
		if (s.length() == 0) return null;

		for (String pattern : DATETIME_PARSE_FORMATS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(s, position);
			if (date != null && position.getIndex() == s.length()) {
				return date;
			}
		}
		throw new IllegalArgumentException("Unparseable date: \"" + value + "\"");
	}

	public static String dateTimeToString(Date date) {
		return dateTimeToString(date, DATETIME_FORMAT);
	}

	/**
	 * Formats with a SimpleDateFormat pattern. A bad pattern throws IllegalArgumentException.
	 */
	public static String dateTimeToString(Date date, String pattern) {
		if (date == null) return null;
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// ASCII digits whatever the device locale, so that stringToDateTime reads the text back
		format.setNumberFormat(new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US)));
		return format.format(date);
	}

	/**
	 * Same day at 00:00:00.000, local time.
	 */
	public static Date dateWithoutTime(Date date) {
		if (date == null) return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * -1, 0 or 1 as date1 is before, equal to or after date2, both cut after the given precision.
	 */
	public static int compareDate(Date date1, Date date2, SwingDatePrecision precision) {
		Date truncated1 = truncateDate(date1, precision);
		Date truncated2 = truncateDate(date2, precision);
		return Integer.signum(truncated1.compareTo(truncated2));
	}

	private static Date truncateDate(Date date, SwingDatePrecision precision) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.MILLISECOND, 0);
		switch (precision) {
			case Year:
				calendar.set(Calendar.MONTH, Calendar.JANUARY);
			case Month:
				calendar.set(Calendar.DAY_OF_MONTH, 1);
			case Day:
				calendar.set(Calendar.HOUR_OF_DAY, 0);
			case Hour:
				calendar.set(Calendar.MINUTE, 0);
			case Minute:
				calendar.set(Calendar.SECOND, 0);
			case Second:
			default:
				break;
		}
		return calendar.getTime();
	}

	public static String localDateTimeToString(LocalDateTime dateTime) {
		return localDateTimeToString(dateTime, DATETIME_FORMAT);
	}

	public static String localDateTimeToString(LocalDateTime dateTime, String pattern) {
		if (dateTime == null) return null;
		return dateTime.format(DateTimeFormatter.ofPattern(pattern));
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss". Gives null when the text is missing or unreadable.
	 */
	public static LocalDateTime stringToLocalDateTime(String value) {
		if (value == null || value.trim().length() == 0) return null;
		try {
			return LocalDateTime.parse(value.trim(), DateTimeFormatter.ofPattern(DATETIME_FORMAT));
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean localDateTimeIsToday(LocalDateTime dateTime) {
		return dateTime != null && dateTime.toLocalDate().equals(LocalDate.now());
	}

	//==============================================================================================
	// Base64, hexadecimal, MD5, bitmaps
	//==============================================================================================

	/**
	 * Base64 on a single line, so it fits in a CSV field.
	 */
	public static String dataToBase64String(byte[] data) {
		if (data == null) return null;
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] base64StringToData(String value) {
		if (value == null) return null;
		return Base64.decode(value, Base64.DEFAULT);
	}

	public static String stringToBase64(String text, String charsetName) throws UnsupportedEncodingException {
		return dataToBase64String(text.getBytes(charsetName));
	}

	public static String base64ToString(String base64, String charsetName) throws UnsupportedEncodingException {
		return new String(base64StringToData(base64), charsetName);
	}

	/**
	 * Two lower case hexadecimal digits per byte.
	 */
	public static String dataToHexString(byte[] data) {
		return dataToHexaString(data, false);
	}

	/**
	 * Two hexadecimal digits per byte, no separator; upperCase picks "A1B2" rather than "a1b2".
	 */
	public static String dataToHexaString(byte[] data, boolean upperCase) {
		if (data == null) return null;
		char[] digits = (upperCase ? "0123456789ABCDEF" : "0123456789abcdef").toCharArray();
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(digits[(b >> 4) & 0x0F]);
			sb.append(digits[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Inverse of dataToHexaString, in either case.
	 */
	public static byte[] hexaStringToData(String value) {
		if (value == null) return null;
		int length = value.length() / 2;
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	/**
	 * MD5 of the UTF-8 bytes, as 32 lower case hexadecimal digits.
	 */
	public static String stringToMD5HashString(String value) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return dataToHexString(digest.digest(value.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes an image. When the database image density is known, the image is scaled from it to
	 * the screen density. Null or empty data gives null.
	 */
	public static Bitmap bytesToBitmap(byte[] data) {
		if (data == null || data.length == 0) return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (drawableDensityFromBdd > 0) {
			options.inScaled = true;
			options.inDensity = drawableDensityFromBdd;
			options.inTargetDensity = Resources.getSystem().getDisplayMetrics().densityDpi;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Bounds of the displayed bitmap inside the view, from the image matrix and the drawable's
	 * size. An empty rectangle when there is no image.
	 */
	public static Rect getBitmapPositionInsideImageView(ImageView imageView) {
		Rect rect = new Rect();
		Drawable drawable = imageView.getDrawable();
		if (drawable == null) return rect;

		float[] values = new float[9];
		imageView.getImageMatrix().getValues(values);

		int width = Math.round(drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X]);
		int height = Math.round(drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y]);
		rect.left = Math.round(values[Matrix.MTRANS_X]);
		rect.top = Math.round(values[Matrix.MTRANS_Y]);
		// right and bottom hold the drawn size: SwingPictureBox.isInsideImage adds them to left and top
		rect.right = width;
		rect.bottom = height;
		return rect;
	}

	//==============================================================================================
	// CSV
	//==============================================================================================

	/**
	 * Makes a text fit in one field of a ';'-separated, '\n'-terminated line. '%', ';', '"', CR
	 * and LF are written as %25, %3B, %22, %0D and %0A. An empty text is written as a single
	 * space, because an empty field is read back as NULL. A null text gives an empty field.
	 * uncleanCSV reverses it.
	 */
	public static String cleanCSV(String value) {
		if (value == null) return "";
		if (value.length() == 0) return " ";
		if (value.equals(" ")) return "%20";
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '%':
					sb.append("%25");
					break;
				case ';':
					sb.append("%3B");
					break;
				case '"':
					sb.append("%22");
					break;
				case '\r':
					sb.append("%0D");
					break;
				case '\n':
					sb.append("%0A");
					break;
				default:
					sb.append(c);
					break;
			}
		}
		return sb.toString();
	}

	/**
	 * Inverse of cleanCSV: the single space of an empty text gives "" again.
	 */
	public static String uncleanCSV(String value) {
		if (value == null) return null;
		if (value.equals(" ")) return "";
		if (value.indexOf('%') < 0) return value;
		StringBuilder sb = new StringBuilder(value.length());
		int i = 0;
		while (i < value.length()) {
			char c = value.charAt(i);
			if (c == '%' && i + 2 < value.length()) {
				String code = value.substring(i + 1, i + 3).toUpperCase(Locale.US);
				String decoded = null;
				switch (code) {
					case "25": decoded = "%"; break;
					case "3B": decoded = ";"; break;
					case "22": decoded = "\""; break;
					case "0D": decoded = "\r"; break;
					case "0A": decoded = "\n"; break;
					case "20": decoded = " "; break;
				}
				if (decoded != null) {
					sb.append(decoded);
					i += 3;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	//==============================================================================================
	// Density, device and platform
	//==============================================================================================

	/**
	 * dp to pixels, rounded, with the application screen ratio applied.
	 */
	public static int dpValueOf(int dp, Context context) {
		return Math.round(dpValueOf((float) dp, context));
	}

	public static float dpValueOf(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density * SwingMobileApplication.DENSITY_RATIO;
	}

	/**
	 * Pixels to dp: the inverse of dpValueOf.
	 */
	public static int pxValueOf(int px, Context context) {
		return Math.round(px / (context.getResources().getDisplayMetrics().density * SwingMobileApplication.DENSITY_RATIO));
	}

	/**
	 * sp to pixels, with the application screen ratio applied.
	 */
	public static float spValueOf(float sp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) * SwingMobileApplication.DENSITY_RATIO;
	}

	/**
	 * A font size in sp for TextView.setTextSize(float), with the application screen ratio
	 * applied.
	 */
	public static float spFontSize(float size) {
		return size * SwingMobileApplication.DENSITY_RATIO;
	}

	/**
	 * Platform used to pick the configuration rows. An engine parameter FORCE_DEVICE_NAME_* set
	 * to "1" wins; then the application parameters Main.ForceTablet / Main.ForceSmartPhone give
	 * iPad / iPhone; otherwise the Android density class of the screen.
	 */
	public static SwingPlatformType getDevicePlatformType(Context context, SwingAppliParameters appliParameters) {
		if ("1".equals(SwingMobileApplication.getStringParameter("FORCE_DEVICE_NAME_IPHONE"))) return SwingPlatformType.iPhone;
		if ("1".equals(SwingMobileApplication.getStringParameter("FORCE_DEVICE_NAME_IPAD"))) return SwingPlatformType.iPad;
		if ("1".equals(SwingMobileApplication.getStringParameter("FORCE_DEVICE_NAME_ANDROID"))) return SwingPlatformType.Android;

		if (appliParameters != null) {
			if ("1".equals(appliParameters.getParamWithCode("Main.ForceTablet"))) return SwingPlatformType.iPad;
			if ("1".equals(appliParameters.getParamWithCode("Main.ForceSmartPhone"))) return SwingPlatformType.iPhone;
		}

		int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		if (densityDpi <= DisplayMetrics.DENSITY_LOW) return SwingPlatformType.Android_LD;
		if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) return SwingPlatformType.Android_MD;
		if (densityDpi <= DisplayMetrics.DENSITY_HIGH) return SwingPlatformType.Android_HD;
		return SwingPlatformType.Android_XHD;
	}

	/**
	 * Density (dpi) of the images designed for a platform. The iPhone and iPad images are the
	 * designer's retina (2x) images. 0 for the platforms without a known density.
	 */
	public static int getImageDpiFromPlatformType(SwingPlatformType platformType) {
		if (platformType == null) return 0;
		switch (platformType) {
			case Android_LD:
				return DisplayMetrics.DENSITY_LOW;
			case Android_MD:
			case Android:
				return DisplayMetrics.DENSITY_MEDIUM;
			case Android_HD:
				return DisplayMetrics.DENSITY_HIGH;
			case Android_XHD:
			case iPhone:
			case iPad:
				return DisplayMetrics.DENSITY_XHIGH;
			default:
				return 0;
		}
	}

	/**
	 * A large screen (7" tablet or more) by its screen category or its diagonal.
	 */
	public static boolean isTabletDevice(Context context) {
		return SwingDeviceInfo.getScreenCategory(context) >= 3 || SwingDeviceInfo.getScreenDiagonalInch(context) >= 7;
	}

	public static String platformTypeToString(SwingPlatformType platformType, SwingAppliParameters appliParameters) {
		return (platformType == null) ? "" : platformType.name();
	}

	/**
	 * Designer platform of the configuration rows: "iPhone" or "iPad". The Android platforms
	 * are merged into "iPad" when Main.ForceTablet is "1", into "iPhone" otherwise.
	 */
	public static String platformTypeMergedToString(SwingPlatformType platformType, SwingAppliParameters appliParameters) {
		if (platformType == SwingPlatformType.iPhone || platformType == SwingPlatformType.iPad) {
			return platformType.name();
		}
		boolean forceTablet = (appliParameters != null) && "1".equals(appliParameters.getParamWithCode("Main.ForceTablet"));
		return forceTablet ? SwingPlatformType.iPad.name() : SwingPlatformType.iPhone.name();
	}

	public static String platformTypeMergedToString(Context context, SwingAppliParameters appliParameters) {
		return platformTypeMergedToString(getDevicePlatformType(context, appliParameters), appliParameters);
	}

	/**
	 * Display rotation plus whether the screen is currently wider than high. A natural landscape
	 * screen (wide at 0 or 180) gives the landscape values too.
	 */
	public static SwingDeviceOrientation convertOrientation(int rotation, boolean widthGreaterOrEqual) {
		switch (rotation) {
			case Surface.ROTATION_0:
				return widthGreaterOrEqual ? SwingDeviceOrientation.LandscapeLeft : SwingDeviceOrientation.Portrait;
			case Surface.ROTATION_90:
				return widthGreaterOrEqual ? SwingDeviceOrientation.LandscapeLeft : SwingDeviceOrientation.PortraitInverted;
			case Surface.ROTATION_180:
				return widthGreaterOrEqual ? SwingDeviceOrientation.LandscapeRight : SwingDeviceOrientation.PortraitInverted;
			case Surface.ROTATION_270:
				return widthGreaterOrEqual ? SwingDeviceOrientation.LandscapeRight : SwingDeviceOrientation.Portrait;
			default:
				return SwingDeviceOrientation.Unknown;
		}
	}

	//==============================================================================================
	// Database
	//==============================================================================================

	/**
	 * Primary key column of a table: the name without its "sw_data_"/"sw_sys_" prefix, plus
	 * "_ID". "sw_data_customer" gives "customer_ID".
	 */
	public static String dataTableNameToPrimaryKeyName(String tableName) {
		if (tableName == null) return null;
		String name = tableName;
		int first = name.indexOf('_');
		int second = (first >= 0) ? name.indexOf('_', first + 1) : -1;
		if (second >= 0) {
			name = name.substring(second + 1);
		}
		return name + "_ID";
	}

	public static String databaseDataTypeToString(SwingDbDataType dataType) {
		return enumToString(dataType);
	}

	public static SwingDbDataType stringToDatabaseDataType(String value) {
		return stringToEnum(value, SwingDbDataType.class, SwingDbDataType.Unknown);
	}

	//==============================================================================================
	// Enums
	//==============================================================================================

	/**
	 * The constant whose name matches the trimmed text in any case, or whose ordinal is the text
	 * as a decimal number; defaultValue otherwise.
	 */
	private static <T extends Enum<T>> T stringToEnum(String value, Class<T> enumType, T defaultValue) {
		if (value == null) return defaultValue;
		String s = value.trim();
		if (s.length() == 0) return defaultValue;
		T[] constants = enumType.getEnumConstants();
		for (T constant : constants) {
			if (constant.name().equalsIgnoreCase(s)) return constant;
		}
		if (s.matches("[0-9]+")) {
			int ordinal = stringToInteger(s, -1);
			if (ordinal >= 0 && ordinal < constants.length) return constants[ordinal];
		}
		return defaultValue;
	}

	private static String enumToString(Enum<?> value) {
		return (value == null) ? "" : value.name();
	}

	public static SwingButtonActionType stringToButtonActionType(String value) {
		return stringToEnum(value, SwingButtonActionType.class, SwingButtonActionType.None);
	}

	public static SwingCarrouselSelectionMode stringToButtonBarSelectionMode(String value) {
		String s = (value == null) ? "" : value.trim();
		if (s.equalsIgnoreCase("Single")) return SwingCarrouselSelectionMode.SWING_CARROUSEL_SELECTION_MODE_SINGLE;
		if (s.equalsIgnoreCase("Multiple")) return SwingCarrouselSelectionMode.SWING_CARROUSEL_SELECTION_MODE_MULTIPLE;
		if (s.equalsIgnoreCase("Centered")) return SwingCarrouselSelectionMode.SWING_CARROUSEL_SELECTION_MODE_CENTERED;
		if (s.equalsIgnoreCase("None")) return SwingCarrouselSelectionMode.SWING_CARROUSEL_SELECTION_MODE_NONE;
		return stringToEnum(s, SwingCarrouselSelectionMode.class, SwingCarrouselSelectionMode.SWING_CARROUSEL_SELECTION_MODE_NONE);
	}

	public static SwingCarrouselDisplayMode stringToButtonBarDisplayMode(String value) {
		String s = (value == null) ? "" : value.trim();
		if (s.equalsIgnoreCase("Coverflow")) return SwingCarrouselDisplayMode.SWING_CARROUSEL_COVERFLOW_MODE;
		if (s.equalsIgnoreCase("Cylinder")) return SwingCarrouselDisplayMode.SWING_CARROUSEL_CYLINDER_MODE;
		if (s.equalsIgnoreCase("Standard")) return SwingCarrouselDisplayMode.SWING_CARROUSEL_STANDARD_MODE;
		return stringToEnum(s, SwingCarrouselDisplayMode.class, SwingCarrouselDisplayMode.SWING_CARROUSEL_STANDARD_MODE);
	}

	public static SwingCalendarDayOfWeekType stringToCalendarDayOfWeekType(String value) {
		return stringToEnum(value, SwingCalendarDayOfWeekType.class, SwingCalendarDayOfWeekType.Unknown);
	}

	public static String calendarDayOfWeekTypeToString(SwingCalendarDayOfWeekType value) {
		return enumToString(value);
	}

	public static SwingCalendarDisplayModeType stringToCalendarDisplayModeType(String value) {
		return stringToEnum(value, SwingCalendarDisplayModeType.class, SwingCalendarDisplayModeType.Unknown);
	}

	public static String calendarDisplayModeTypeToString(SwingCalendarDisplayModeType value) {
		return enumToString(value);
	}

	/**
	 * Id of the calendar toolbar button of a display mode. The modes without a button (Unknown,
	 * Year) select the month button, the nearest view.
	 */
	public static int calendarDisplayModeTypeToInteger(SwingCalendarDisplayModeType value) {
		if (value == null) return R.id.swingcalendarview_toolbar_bt_month;
		switch (value) {
			case List:
				return R.id.swingcalendarview_toolbar_bt_list;
			case Day:
				return R.id.swingcalendarview_toolbar_bt_day;
			case Week:
				return R.id.swingcalendarview_toolbar_bt_week;
			case Month:
			default:
				return R.id.swingcalendarview_toolbar_bt_month;
		}
	}

	/**
	 * Display mode of a calendar toolbar button id (the inverse of calendarDisplayModeTypeToInteger);
	 * Unknown for the other buttons.
	 */
	public static SwingCalendarDisplayModeType calendarIntegerDisplayModeTypeToString(int id) {
		if (id == R.id.swingcalendarview_toolbar_bt_list) return SwingCalendarDisplayModeType.List;
		if (id == R.id.swingcalendarview_toolbar_bt_day) return SwingCalendarDisplayModeType.Day;
		if (id == R.id.swingcalendarview_toolbar_bt_week) return SwingCalendarDisplayModeType.Week;
		if (id == R.id.swingcalendarview_toolbar_bt_month) return SwingCalendarDisplayModeType.Month;
		return SwingCalendarDisplayModeType.Unknown;
	}

	/**
	 * Database value "0", "1" or "2" (or the constant name) to the privacy level; Public otherwise.
	 */
	public static SwingCalendarEventPrivacyLevel calendarIntegerPrivacyTypeToEnum(String value) {
		return stringToEnum(value, SwingCalendarEventPrivacyLevel.class, SwingCalendarEventPrivacyLevel.Public);
	}

	public static SwingCalendarViewV4.SwingCalendarWeekDisplayModeType stringToCalendarWeekDisplayModeType(String value) {
		return stringToEnum(value, SwingCalendarViewV4.SwingCalendarWeekDisplayModeType.class, SwingCalendarViewV4.SwingCalendarWeekDisplayModeType.Mosaic);
	}

	public static SwingChartDataRepresentationType stringToChartDataRepresentationType(String value) {
		return stringToEnum(value, SwingChartDataRepresentationType.class, SwingChartDataRepresentationType.Unknown);
	}

	public static String chartDataRepresentationTypeToString(SwingChartDataRepresentationType value) {
		return enumToString(value);
	}

	public static SwingChartDisplayAlignmentType stringToChartDisplayAlignmentType(String value) {
		return stringToEnum(value, SwingChartDisplayAlignmentType.class, SwingChartDisplayAlignmentType.Unknown);
	}

	public static String chartDisplayAlignmentTypeToString(SwingChartDisplayAlignmentType value) {
		return enumToString(value);
	}

	public static SwingChartDrawingOrientationType stringToChartDrawingOrientationType(String value) {
		return stringToEnum(value, SwingChartDrawingOrientationType.class, SwingChartDrawingOrientationType.Unknown);
	}

	public static SwingChartType stringToChartType(String value) {
		return stringToEnum(value, SwingChartType.class, SwingChartType.Unknown);
	}

	public static String chartTypeToString(SwingChartType value) {
		return enumToString(value);
	}

	public static SwingComboBoxSelectionModeType stringToComboBoxSelectionModeType(String value) {
		return stringToEnum(value, SwingComboBoxSelectionModeType.class, SwingComboBoxSelectionModeType.TableView);
	}

	/**
	 * Constant names, and the operator symbols: "=" / "==", "!=" / "<>", "<", ">", "<=", ">=",
	 * "LIKE", "NOT LIKE", "IS NULL", "IS NOT NULL". Unknown otherwise.
	 */
	public static SwingComparisonOperatorType stringToComparisonOperatorType(String value) {
		String s = (value == null) ? "" : value.trim().replaceAll("\\s+", " ").toUpperCase(Locale.US);
		switch (s) {
			case "=":
			case "==":
				return SwingComparisonOperatorType.Equals;
			case "!=":
			case "<>":
				return SwingComparisonOperatorType.NotEquals;
			case "<":
				return SwingComparisonOperatorType.LessThan;
			case ">":
				return SwingComparisonOperatorType.GreaterThan;
			case "<=":
				return SwingComparisonOperatorType.LessThanOrEquals;
			case ">=":
				return SwingComparisonOperatorType.GreaterThanOrEquals;
			case "NOT LIKE":
				return SwingComparisonOperatorType.NotLike;
			case "IS NULL":
				return SwingComparisonOperatorType.IsNull;
			case "IS NOT NULL":
				return SwingComparisonOperatorType.IsNotNull;
			default:
				return stringToEnum(value, SwingComparisonOperatorType.class, SwingComparisonOperatorType.Unknown);
		}
	}

	/**
	 * SQL operator of a comparison, as used to build WHERE clauses. Unknown gives "".
	 */
	public static String comparisonOperatorTypeToString(SwingComparisonOperatorType value) {
		if (value == null) return "";
		switch (value) {
			case Equals:
				return "=";
			case NotEquals:
				return "<>";
			case LessThan:
				return "<";
			case GreaterThan:
				return ">";
			case LessThanOrEquals:
				return "<=";
			case GreaterThanOrEquals:
				return ">=";
			case Like:
			case StartWith:
			case EndWith:
			case Contains:
				return "LIKE";
			case NotLike:
				return "NOT LIKE";
			case IsNull:
				return "IS NULL";
			case IsNotNull:
				return "IS NOT NULL";
			default:
				return "";
		}
	}

	public static SwingUniSearchTableGridDataBarValueType stringToDataBarValueType(String value) {
		return stringToEnum(value, SwingUniSearchTableGridDataBarValueType.class, SwingUniSearchTableGridDataBarValueType.Automatic);
	}

	public static String dataBarValueTypeToString(SwingUniSearchTableGridDataBarValueType value) {
		return enumToString(value);
	}

	/**
	 * Date, DateAndTime or Time; null for other text (the controls then use Date).
	 */
	public static SwingDateTimePickerSelectionModeType stringToDateTimePickerSelectionModeType(String value) {
		return stringToEnum(value, SwingDateTimePickerSelectionModeType.class, null);
	}

	public static SwingFlowLayoutOrientationType stringToFlowLayoutOrientationType(String value) {
		return stringToEnum(value, SwingFlowLayoutOrientationType.class, SwingFlowLayoutOrientationType.HORIZONTAL);
	}

	public static SwingFormFactorType stringToFormFactorType(String value) {
		String s = (value == null) ? "" : value.trim();
		if (s.equalsIgnoreCase("Phone") || s.equalsIgnoreCase("Smartphone")) return SwingFormFactorType.Mobile;
		return stringToEnum(s, SwingFormFactorType.class, SwingFormFactorType.Tablet);
	}

	public static SwingInputControlType stringToInputControlType(String value) {
		return stringToEnum(value, SwingInputControlType.class, SwingInputControlType.Unknown);
	}

	public static String inputControlTypeToString(SwingInputControlType value) {
		return enumToString(value);
	}

	/**
	 * InputType flags of a keyboard type, read as the designer's keyboard names (Default,
	 * ASCIICapable, NumbersAndPunctuation, URL, NumberPad, PhonePad, NamePhonePad, EmailAddress,
	 * DecimalPad), any case. Other text gives a plain text keyboard.
	 */
	public static int stringToKeyboardType(String value) {
		String s = (value == null) ? "" : value.trim().toLowerCase(Locale.US);
		switch (s) {
			case "numberpad":
				return InputType.TYPE_CLASS_NUMBER;
			case "decimalpad":
				return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
			case "phonepad":
				return InputType.TYPE_CLASS_PHONE;
			case "numbersandpunctuation":
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			case "emailaddress":
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			case "url":
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			case "namephonepad":
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
			default:
				return InputType.TYPE_CLASS_TEXT;
		}
	}

	/**
	 * Action code of a layer animation step (visible, enabled, posx, …, any case); null for other
	 * text.
	 */
	public static SwingLayerAnimation.SwingLayersActionCode stringToLayersActionCode(String value) {
		return stringToEnum(value, SwingLayerAnimation.SwingLayersActionCode.class, null);
	}

	public static SwingLayersViewGroup.SwingLayersMode stringToLayersMode(String value) {
		return stringToEnum(value, SwingLayersViewGroup.SwingLayersMode.class, SwingLayersViewGroup.SwingLayersMode.Simple);
	}

	public static String layersModeToString(SwingLayersViewGroup.SwingLayersMode value) {
		return enumToString(value);
	}

	/**
	 * GoogleMap map type of a name: Standard/Normal, Satellite, Terrain, Hybrid, None (any case).
	 * Other text, such as a model version number, gives the normal map.
	 */
	public static int stringToMapType(String value) {
		String s = (value == null) ? "" : value.trim().toLowerCase(Locale.US);
		switch (s) {
			case "satellite":
				return GoogleMap.MAP_TYPE_SATELLITE;
			case "terrain":
				return GoogleMap.MAP_TYPE_TERRAIN;
			case "hybrid":
				return GoogleMap.MAP_TYPE_HYBRID;
			case "none":
				return GoogleMap.MAP_TYPE_NONE;
			default:
				return GoogleMap.MAP_TYPE_NORMAL;
		}
	}

	public static SwingMirrorClientType stringToMirrorClientType(String value) {
		return stringToEnum(value, SwingMirrorClientType.class, SwingMirrorClientType.Unknown);
	}

	public static SwingMirrorClient.SwingMirrorTransferModeType stringToMirrorTransferModeType(String value) {
		return stringToEnum(value, SwingMirrorClient.SwingMirrorTransferModeType.class, SwingMirrorClient.SwingMirrorTransferModeType.Bidir);
	}

	public static SwingMirrorClient.SwingMirrorPreDownloadActionType stringToMirrorPreDownloadActionType(String value) {
		return stringToEnum(value, SwingMirrorClient.SwingMirrorPreDownloadActionType.class, SwingMirrorClient.SwingMirrorPreDownloadActionType.None);
	}

	public static SwingMirrorClient.SwingMirrorPostUploadActionType stringToMirrorPostUploadActionType(String value) {
		return stringToEnum(value, SwingMirrorClient.SwingMirrorPostUploadActionType.class, SwingMirrorClient.SwingMirrorPostUploadActionType.None);
	}

	public static SwingMultiSelectViewDisplayModeType stringToMultiSelectViewDisplayModeType(String value) {
		return stringToEnum(value, SwingMultiSelectViewDisplayModeType.class, SwingMultiSelectViewDisplayModeType.Simple);
	}

	/**
	 * "table;sourceField;destinationField". Missing parts stay null; null or empty text gives null.
	 */
	public static SwingMultiSelectViewEntity stringToMultiSelectViewEntity(String value) {
		if (value == null || value.trim().length() == 0) return null;
		String[] parts = value.split(";", -1);
		String tableName = parts[0].trim();
		String sourceField = (parts.length > 1) ? parts[1].trim() : null;
		String destinationField = (parts.length > 2) ? parts[2].trim() : null;
		return new SwingMultiSelectViewEntity(tableName, sourceField, destinationField);
	}

	public static SwingNavigationTransition.Type stringToNavigationTransitionType(String value) {
		return stringToEnum(value, SwingNavigationTransition.Type.class, SwingNavigationTransition.Type.Slide);
	}

	public static SwingReportEnum.SwingReportOutputType stringToReportOutputType(String value) {
		return stringToEnum(value, SwingReportEnum.SwingReportOutputType.class, SwingReportEnum.SwingReportOutputType.Unknown);
	}

	public static SwingRichTextBoxDisplayMode stringToRichTextBoxDisplayMode(String value) {
		return stringToEnum(value, SwingRichTextBoxDisplayMode.class, SwingRichTextBoxDisplayMode.Automatic);
	}

	public static SwingShellActionMenuDisplayType stringToShellNodeDisplayType(String value) {
		// "Liste" is read as List, like the shell node menu type.
		if (value != null && value.trim().equalsIgnoreCase("Liste")) return SwingShellActionMenuDisplayType.List;
		return stringToEnum(value, SwingShellActionMenuDisplayType.class, SwingShellActionMenuDisplayType.PagePanel);
	}

	public static SwingStudioPlayerControlEventType stringToStudioPlayerControlEventType(String value) {
		return stringToEnum(value, SwingStudioPlayerControlEventType.class, SwingStudioPlayerControlEventType.Unknown);
	}

	public static String studioPlayerControlEventTypeToString(SwingStudioPlayerControlEventType value) {
		return enumToString(value);
	}

	public static SwingStudioPlayerTabPagePosition stringToTabPagePosition(String value) {
		return stringToEnum(value, SwingStudioPlayerTabPagePosition.class, SwingStudioPlayerTabPagePosition.Default);
	}

	public static SwingStudioPlayerTabPageStyle stringToTabPageStyle(String value) {
		return stringToEnum(value, SwingStudioPlayerTabPageStyle.class, SwingStudioPlayerTabPageStyle.ArrowWithPageIndicator);
	}

	/**
	 * Horizontal Gravity of an alignment name: Left, Center, Right (any case). Other text gives
	 * Gravity.NO_GRAVITY (0), the "default alignment" the grid cells test for.
	 */
	public static int stringToTextAlignment(String value) {
		String s = (value == null) ? "" : value.trim().toLowerCase(Locale.US);
		switch (s) {
			case "left":
				return Gravity.LEFT;
			case "center":
				return Gravity.CENTER_HORIZONTAL;
			case "right":
				return Gravity.RIGHT;
			default:
				return Gravity.NO_GRAVITY;
		}
	}

	/**
	 * Name of the horizontal part of a Gravity value: "Left", "Center" or "Right"; "" when there is
	 * none.
	 */
	public static String textAlignmentToString(int alignment) {
		switch (alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.LEFT:
				return "Left";
			case Gravity.CENTER_HORIZONTAL:
				return "Center";
			case Gravity.RIGHT:
				return "Right";
			default:
				return "";
		}
	}

	/**
	 * SwingControlAnchor flags of a list such as "Top, Left" (separated by ',', '|' or spaces,
	 * any case). A plain number is used as the flags themselves. NONE for other text.
	 */
	public static int stringToAnchor(String value) {
		if (value == null) return SwingControlAnchor.NONE;
		String s = value.trim();
		if (s.matches("[0-9]+")) return stringToInteger(s);
		int anchor = SwingControlAnchor.NONE;
		for (String part : s.split("[,|\\s]+")) {
			if (part.equalsIgnoreCase("Left")) anchor |= SwingControlAnchor.LEFT;
			else if (part.equalsIgnoreCase("Right")) anchor |= SwingControlAnchor.RIGHT;
			else if (part.equalsIgnoreCase("Top")) anchor |= SwingControlAnchor.TOP;
			else if (part.equalsIgnoreCase("Bottom")) anchor |= SwingControlAnchor.BOTTOM;
		}
		return anchor;
	}

	public static SwingTreeSort stringToTreeSort(String value) {
		String s = (value == null) ? "" : value.trim();
		if (s.equalsIgnoreCase("Ascending")) return SwingTreeSort.Asc;
		if (s.equalsIgnoreCase("Descending")) return SwingTreeSort.Desc;
		return stringToEnum(s, SwingTreeSort.class, SwingTreeSort.None);
	}

	public static SwingTreeView.SelectionMode treeViewSelectionMode(String value) {
		return stringToEnum(value, SwingTreeView.SelectionMode.class, SwingTreeView.SelectionMode.Node);
	}

	public static SwingTreeView.NodeSelectionMode stringToTreeNodeSelectionMode(String value) {
		return stringToEnum(value, SwingTreeView.NodeSelectionMode.class, SwingTreeView.NodeSelectionMode.All);
	}

	public static SwingUniSearchDisplayModeType stringToUniSearchDisplayModeType(String value) {
		return stringToEnum(value, SwingUniSearchDisplayModeType.class, SwingUniSearchDisplayModeType.UNKNOWN);
	}

	public static String uniSearchDisplayModeTypeToString(SwingUniSearchDisplayModeType value) {
		return enumToString(value);
	}

	public static SwingUniSearchTableThumbnailsImagePosition stringToUniSearchThumbnailImagePosition(String value) {
		return stringToEnum(value, SwingUniSearchTableThumbnailsImagePosition.class, SwingUniSearchTableThumbnailsImagePosition.Unknown);
	}

	public static String uniSearchDisplayThumbnailsImagePositionToString(SwingUniSearchTableThumbnailsImagePosition value) {
		return enumToString(value);
	}

	public static SwingUniSearchTableThumbnailsMultiSelectImagePosition stringToUniSearchThumbnailsMultiSelectImagePosition(String value) {
		return stringToEnum(value, SwingUniSearchTableThumbnailsMultiSelectImagePosition.class, SwingUniSearchTableThumbnailsMultiSelectImagePosition.Unknown);
	}

	public static SwingUniSearchDisplayVerticalAlignment stringToVerticalAlignment(String value) {
		return stringToEnum(value, SwingUniSearchDisplayVerticalAlignment.class, SwingUniSearchDisplayVerticalAlignment.CENTER);
	}

	public static String verticalAlignmentToString(SwingUniSearchDisplayVerticalAlignment value) {
		return enumToString(value);
	}

	public static String uniSearchQueryModeTypeToString(SwingUniSearchQueryModeType value) {
		return enumToString(value);
	}

	public static SwingBarcodeScannerType stringToBarcodeScannerType(String value) {
		return stringToEnum(value, SwingBarcodeScannerType.class, SwingBarcodeScannerType.Unknown);
	}

	/**
	 * Undefined, Password or FingerprintUserChoice ("0", "1", "2"). Never null: a missing or other
	 * value gives Password.
	 */
	public static SwingAuthenticationSecurity.Level stringToAuthenticationSecurityLevel(String value) {
		return stringToEnum(value, SwingAuthenticationSecurity.Level.class, SwingAuthenticationSecurity.Level.Password);
	}

	/**
	 * "INFO", "WARN" or "ERROR", the levels the debug view colours; "UNKNOWN" otherwise.
	 */
	public static String debugLogLevelToString(SwingDebugLogLevel level) {
		if (level == null) return SwingDebugLogLevel.UNKNOWN.name();
		switch (level) {
			case INFORMATION:
				return "INFO";
			case WARNING:
				return "WARN";
			case ERROR:
				return "ERROR";
			default:
				return level.name();
		}
	}

	public static SwingUniSearchExtendedTagData.TagAlign stringToExtendedTagAlign(String value) {
		return stringToEnum(value, SwingUniSearchExtendedTagData.TagAlign.class, SwingUniSearchExtendedTagData.TagAlign.LEFT);
	}

	/**
	 * Display type of an image size mode: the constant name (any case, '_' optional), or the
	 * report's image sizing words Fit / Stretch (fit to the view) and Original (no scaling).
	 * Other text gives NONE.
	 */
	public static SwingImageViewTouchBase.DisplayType stringToImageSizeMode(String value) {
		String s = (value == null) ? "" : value.trim().replace("_", "");
		if (s.equalsIgnoreCase("Fit") || s.equalsIgnoreCase("Stretch")) return SwingImageViewTouchBase.DisplayType.FIT_TO_SCREEN;
		if (s.equalsIgnoreCase("Original")) return SwingImageViewTouchBase.DisplayType.NONE;
		for (SwingImageViewTouchBase.DisplayType type : SwingImageViewTouchBase.DisplayType.values()) {
			if (type.name().replace("_", "").equalsIgnoreCase(s)) return type;
		}
		return SwingImageViewTouchBase.DisplayType.NONE;
	}
}
