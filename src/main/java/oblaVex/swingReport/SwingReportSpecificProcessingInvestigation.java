/*
 * Turns one answer row into a value ready to display, chosen by the row's component type.
 * getResponseWithRow first reads the answer, proposition and component columns, trying English
 * column names and then French ones. stringToComponentType maps the component text to a type. A
 * switch on that type then does one of these: returns the text as-is, reformats a date, maps
 * selection flags to proposition labels, returns a binary column, or stitches the selected theme
 * images into one bitmap. The stitching is done by combineListImage, which leaves its result in
 * the combinedImage field; getResponseWithRow then compresses that bitmap and clears the field.
 * The result is null whenever no branch produces a value.
 */
package oblaVex.swingReport;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

public class SwingReportSpecificProcessingInvestigation {

	/**
	 * Holds the result of combineListImage only until getResponseWithRow compresses it; it is
	 * recycled and set back to null on both outcomes, so it never carries over between calls.
	 */
	private Bitmap combinedImage = null;

	enum ComponentType {
		Textbox,
		TextboxMultiLine,
		NumericUpDown,
		Combobox,
		Checkbox,
		RadioButton,
		RadioButtonList,
		ImageSelect,
		SingleImage,
		MultipleImage,
		Signature,
		ImageEditor,
		Photo,
		DateTimePicker,
		DateTime,
		Undefined,
		Label;

		/**
		 * Only exact lowercase names match, so callers lowercase the text first; an unknown name
		 * gives null, never Undefined.
		 */
		public static ComponentType stringToComponentType(String p_component) {
			switch(p_component) {
				case "textbox":
					return ComponentType.Textbox;
				case "textboxmultiline":
					return ComponentType.TextboxMultiLine;
				case "numericupdown":
					return ComponentType.NumericUpDown;
				case "combobox":
					return ComponentType.Combobox;
				case "checkbox":
					return ComponentType.Checkbox;
				case "radiobutton":
					return ComponentType.RadioButton;
				case "radiobuttonlist":
					return ComponentType.RadioButtonList;
				case "imageselect":
					return ComponentType.ImageSelect;
				case "singleimage":
					return ComponentType.SingleImage;
				case "multipleimage":
					return ComponentType.MultipleImage;
				case "signature":
					return ComponentType.Signature;
				case "photo":
					return ComponentType.Photo;
				case "imageeditor":
					return ComponentType.ImageEditor;
				case "datetimepicker":
					return ComponentType.DateTimePicker;
				case "datetime":
					return ComponentType.DateTime;
				case "label":
					return ComponentType.Label;
				default:
					return null;
			}
		}
	};

	public Object getResponseWithRow(SwingDataRow p_inputRow, SwingUITheme p_theme) {
		Object returnObject = null;
		String response = "";
		String proposition = "";
		String tmpResponse = "";
		ComponentType tmpComponent = null;
		boolean componentFound = false;

		// If any read here throws, componentFound stays false and the French-named columns below
		// are tried instead.
		if(p_inputRow.getDataColumns().columnNameIsValid("answer") && p_inputRow.getDataColumns().columnNameIsValid("proposition") && p_inputRow.getDataColumns().columnNameIsValid("component")) {
			try {
				response = p_inputRow.fieldValueAsStringByName("answer", "");
				proposition = p_inputRow.fieldValueAsStringByName("proposition", "");
				tmpComponent = ComponentType.stringToComponentType(SwingStringEx.toLower(p_inputRow.fieldValueAsStringByName("component", "")));

				componentFound = true;
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		if(!componentFound && (p_inputRow.getDataColumns().columnNameIsValid("reponse") && p_inputRow.getDataColumns().columnNameIsValid("proposition") && p_inputRow.getDataColumns().columnNameIsValid("composant"))) {
			try {
				response = p_inputRow.fieldValueAsStringByName("reponse", "");
				proposition = p_inputRow.fieldValueAsStringByName("proposition", "");
				tmpComponent = ComponentType.stringToComponentType(SwingStringEx.toLower(p_inputRow.fieldValueAsStringByName("composant", "")));

				componentFound = true;
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		if(componentFound && tmpComponent != null && tmpComponent != ComponentType.Undefined) {
			switch(tmpComponent) {
				case Combobox:
					// An empty proposition leaves the result null.
					if(!proposition.isEmpty()) {
						String trimPropo = SwingStringEx.trim(SwingStringEx.toLower(proposition));
						int selectIndex = SwingStringEx.indexOf("select", trimPropo);
						int fromIndex = SwingStringEx.indexOf("from", trimPropo);
						int commaIndex = SwingStringEx.indexOf(",", trimPropo);
						int selectCount = 0;

						if(!SwingMobileApplication.swingV4) {
							selectCount = 16;
						}

						// The value is tagged as "Combobox|answer" only when the proposition reads
						// like "select a, b from ...": "select" at the start, "from" after
						// position 6, and a comma between the two. The answer length must also
						// equal selectCount, which is 16 without swingV4 and 0 with it. For
						// example, "select id, name from t" gives 0, 16 and 9 and passes.
						if(selectIndex == 0 && fromIndex > 6 && commaIndex > selectIndex && commaIndex < fromIndex && response.length() == selectCount) {
							returnObject = tmpComponent  + "|" + response;
						}
						else {
							returnObject = response;
						}
					}
					break;
				case Textbox:
				case TextboxMultiLine:
				case NumericUpDown:
				case Label:
					returnObject = response;
					break;
				case Signature:
				case Photo:
				case ImageEditor: {
					try {
						String binaryName = "";
						// The binary column name depends on the swingV4 flag.
						if(SwingMobileApplication.swingV4) {
							binaryName = "binaryData";
						}
						else {
							binaryName = "binaryDoc";
						}
						/* Return of the binary stream */
						if(p_inputRow.getDataColumns().columnNameIsValid(binaryName) && !p_inputRow.fieldIsNullByName(binaryName)) {
							returnObject = p_inputRow.fieldValueAsBlobByName(binaryName);
						}
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
					break;
				}
				case DateTimePicker:
				case DateTime: {
					// An answer that cannot be parsed gives a null date, so nothing is returned.
					Date dateTime = SwingConvert.stringToDateTime(response);
					if(dateTime != null) {
						if(SwingMobileApplication.swingV4 == true) {
							returnObject = SwingConvert.dateTimeToString(dateTime, "dd/MM/yyyy");
						}
						else {
							returnObject = SwingConvert.dateTimeToString(dateTime, "dd/MM/yyyy");
						}
					}
					break;
				}
				case Checkbox: {
					// The answer and proposition are parallel pipe lists, and "1" marks a chosen
					// entry. For example, "1|0|1" against "Red|*Blue|Green" gives "Red / Green",
					// with any leading '*' removed. If the list lengths differ, the result is
					// null.
					String[] arrayResponse = SwingStringEx.split(response, "\\|");
					String[] arrayProposition = SwingStringEx.split(proposition, "\\|");
					if(arrayResponse.length == arrayProposition.length) {
						SwingStringEx result = new SwingStringEx();
						for(int i=0; i < arrayResponse.length; i++) {
							if(arrayResponse[i].contentEquals("1") == true) {
								tmpResponse = arrayProposition[i];
								if(SwingStringEx.startsWith("*", tmpResponse) == true) {
									tmpResponse = SwingStringEx.substring(tmpResponse, 1);
								}
								if(result.getText().length() > 0) {
									result.innerAppend(" / ");
								}
								result.innerAppend(tmpResponse);
							}
						}
						returnObject = result.getText().toString();
					}
					break;
				}
				case RadioButton: {
					String[] arrayProposition = SwingStringEx.split(proposition, "\\|");
					// The answer is a 1-based position: "2" against "A|B|C" gives "B". Anything
					// out of range, such as "0", returns nothing.
					int index = SwingConvert.stringToInteger(response) - 1;
					if(index >= 0 && index < arrayProposition.length) {
						returnObject = arrayProposition[index];
					}
					break;
				}
				case RadioButtonList: {
					String[] arrayProposition = SwingStringEx.split(proposition, "\\|");
					String[] arrayResponse = SwingStringEx.split(response, "\\|");
					// This finds the position of the first "1": "0|1|0" gives 1. With no "1" the
					// position equals the answer count, and it is used only if it still falls
					// inside the propositions.
					int indexResponse = 0;
					for(String value: arrayResponse) {
						if(value.equalsIgnoreCase("1") == true) {
							break;
						}
						indexResponse++;
					}
					if(indexResponse >= 0 && indexResponse < arrayProposition.length) {
						returnObject = arrayProposition[indexResponse];
					}
					// Pas de break : les images selectionnees sont aussi traitees
				}
				case ImageSelect:
				case SingleImage:
				case MultipleImage: {
					String[] arrayResponse = SwingStringEx.split(response, "\\|");
					// Here the propositions are split on "[separator]", and each entry holds a
					// theme image name before "[innerSeparator]".
					String[] arrayProposition = SwingStringEx.split(proposition, "\\[separator\\]");
					ArrayList<Bitmap> listImage = new ArrayList<>();
					if(arrayResponse.length == arrayProposition.length) {
						for(int i=0; i < arrayResponse.length; i++) {
							if(arrayResponse[i].contentEquals("1") == true) {
								tmpResponse = arrayProposition[i];
								if(SwingStringEx.startsWith("*", tmpResponse) == true) {
									tmpResponse = SwingStringEx.substring(tmpResponse, 1);
								}
								int separatorIndex = SwingStringEx.indexOf("[innerSeparator]", tmpResponse);
								// An entry with no marker, or with an empty name before it, is
								// skipped, as is a name the theme cannot resolve.
								if(separatorIndex > 0) {
									Bitmap image = p_theme.themeImage(SwingStringEx.substring(tmpResponse, 0, separatorIndex));
									if(image != null) {
										listImage.add(image);
									}
								}
							}
						}
					}
					// When no image is found, any value already set, such as the RadioButtonList
					// label, is returned unchanged.
					if(!listImage.isEmpty()) {
						this.combineListImage(listImage);
						if(combinedImage != null) {
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// The combined bitmap is compressed to JPEG at quality 90 and decoded
							// back into a new bitmap. This lets the combined one be recycled right
							// away; if compression fails, no image is returned.
							if(combinedImage.compress(Bitmap.CompressFormat.JPEG, 90, stream)) {
								combinedImage.recycle();
								combinedImage = null;
								returnObject = BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()));
							}
							else {
								combinedImage.recycle();
								combinedImage = null;
							}
							try {
								stream.close();
							}
							catch(IOException ex) {
								ex.printStackTrace();
							}
						}
					}
					break;
				}
				default:
					break;
			}
		}

		return returnObject;
	}

	/**
	 * The images are laid side by side, top-aligned: the output width is the sum of the widths and
	 * its height is the tallest height. For example, 100x50 and 80x70 give 180x70. The caller only
	 * passes a non-empty list.
	 */
	private void combineListImage(ArrayList<Bitmap> p_listImage) {
		int finalHeight = 0;
		int finalWidth = 0;
		int currentWidth = 0;

		for(Bitmap image : p_listImage) {
			if(image.getHeight() > finalHeight) {
				finalHeight = image.getHeight();
			}
			finalWidth += image.getWidth();
		}

		combinedImage = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(combinedImage);

        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);

		for(Bitmap image : p_listImage) {
            canvas.drawBitmap(image, currentWidth, 0, paint);
			// Advancing the x offset by each width draws the next image just right of the previous
			// one.
			currentWidth += image.getWidth();
		}
	}
}
