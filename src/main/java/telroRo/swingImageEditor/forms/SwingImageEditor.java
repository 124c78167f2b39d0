/*
 * An Android image view that shows a thumbnail of an edited bitmap and opens a full editor when
 * tapped. photoClicked creates a V4 or V5 SwingImageEditorView once, configures it from the fields
 * set by SwingImageEditorConfig.applyConfig, and reuses it on later taps. When the view reports
 * editingDone, the edited bitmap goes into controlProperties and the thumbnail and value-changed
 * event are refreshed. saveImageInDatabase and loadImageFromDatabase store and fetch JPEG blobs in
 * the sw_data_imageeditor table, keyed by imageEditor_ID.
 */
package telroRo.swingImageEditor.forms;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingDebug.outline.SwingOutlineImageView;
import oblaVex.swingUtils.SwingConvert;

public class SwingImageEditor extends SwingOutlineImageView implements SwingControlInterface, SwingImageEditorListener {

	private SwingAppliData appliData;
	private SwingImageEditorView editorView;
	private SwingEventManager valueChangedEventManager;
	private SwingControlProperties controlProperties;

	// --------------------------------------------------------------
	// ---------------- G E S T I O N   C O N F I G ----------------
	// --------------------------------------------------------------

	private Integer penColor;
	/**
	 * Field defaults apply when applyConfig is never called: white background, camera on, 1024
	 * pixels.
	 */
	private int backGroundColor = Color.WHITE;
	private float penSize;

	/**
	 * Longest side, in pixels, of the JPEG images written by saveImageInDatabase.
	 */
	private int imageSavedMaximumSize = 1024;	// ------- Pixel -------
	private boolean cameraEnabled = true;
	private boolean toolboxOpened;

	/**
	 * Set by loadImageFromDatabase; saveImageInDatabase looks it up to choose between updating
	 * that record and inserting a new one.
	 */
	private String imageEditor_ID;

	public SwingImageEditor(SwingAppliData appliData) {
		super(appliData.getActivity());
		this.appliData = appliData;
		this.valueChangedEventManager = new SwingEventManager();
		this.controlProperties = new SwingControlProperties();
		this.controlProperties.setSwControl(this);
		this.controlProperties.setFrame(0, 0, 0, 0);
		// Inner value "0" means no image; updateThumbnail switches it to "1" once a bitmap is
		// present.
		this.controlProperties.setInnerValue("0");
		setOnClickListener(v -> photoClicked());
		setBackgroundColor(Color.WHITE);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	/**
	 * Drops the app data, editor view and properties; only updateThumbnail checks
	 * controlProperties for null, so the other methods expect a control that is not released.
	 */
	@Override
	public void release() {
		appliData = null;
		editorView = null;
		controlProperties = null;
		valueChangedEventManager = null;
	}

	private void photoClicked() {
		// The editor view is built once and kept; later taps only give it the current image.
		if (editorView == null) {
			// An existing image is edited on white; the configured background color is used only
			// for a blank canvas.
			int newColorForBackGround = (controlProperties.getImage() != null) ? Color.WHITE : backGroundColor;
			// The Weavy design theme or a true useWeavyImageEditor database variable selects the
			// V5 editor, which also always opens with the toolbox shown.
			boolean useV5 = (appliData.getUITheme().isDesignWeavy()) || SwingConvert.stringToBoolean(appliData.getDbVariables().variableValueWithCode("useWeavyImageEditor"));
			if (useV5) {
				editorView = new SwingImageEditorViewV5(getContext(), appliData.getShell().getShellMainView(), appliData.getUITheme(), appliData.getDbVariables(),
						controlProperties.getImage(), newColorForBackGround, imageSavedMaximumSize);
			} else {
				editorView = new SwingImageEditorViewV4(getContext(), appliData.getShell().getShellMainView(), appliData.getUITheme(), appliData.getDbVariables(),
						controlProperties.getImage(), newColorForBackGround, imageSavedMaximumSize);
			}
			editorView.setListener(this);
			editorView.setPenColor(penColor);
			// The view's pen size is fixed at 32, while the configured penSize goes to
			// setPenColorSize.
			editorView.setPenSize(32);	// ** DEFAULT
			editorView.setPenColorSize(penSize);
			editorView.setToolboxOpened(useV5 ? true : toolboxOpened);
			editorView.setCameraEnabled(cameraEnabled);
		} else {
			editorView.setNewImage(controlProperties.getImage());
		}
		editorView.show();
	}

	private void valueDidChange() {
		updateThumbnail();
		valueChangedEventManager.callMethod();
	}

	private void updateThumbnail() {
		if (controlProperties != null) {
			if (controlProperties.getImage() != null) {
				setImageBitmap(controlProperties.getImage());
				// The "1"/"0" inner value is what updateValue later reads: a value of "0" or null
				// clears the image.
				controlProperties.setInnerValue("1");
			} else {
				setImageBitmap(null);
				setBackgroundColor(Color.WHITE);	// ------- Wallpaper -------
				controlProperties.setInnerValue("0");
			}
		}
	}

	/**
	 * Scales so the longer side equals size and keeps the aspect ratio, enlarging small images
	 * too. Example: 2000x1000 with size 1024 gives coef 2.0, dw 1024 and dh (int)(1024/2.0) = 512.
	 * A square 800x800 gives 1024x1024.
	 */
	public static Bitmap getScaledImage(Bitmap image, int size) {
		double coef;
		if (image.getWidth() > image.getHeight()) {
			coef = (double) image.getWidth() / image.getHeight();
		} else {
			coef = (double) image.getHeight() / image.getWidth();
		}
		int dw = image.getWidth() >= image.getHeight() ? size : (int)(size / coef);
		int dh = image.getHeight() >= image.getWidth() ? size : (int)(size / coef);
		return Bitmap.createScaledBitmap(image, dw, dh, true);
	}

	/**
	 * Returns the first field of the edited row, or "" when the table cannot be created, the row
	 * is not stored or an exception happens.
	 */
	public String saveImageInDatabase() {
		String result = "";
		try {
			SwingDbGenericTable dbOrm = new SwingDbGenericTable(appliData.getDatabase(), appliData.getBaseUserData().getDeviceId(),
					appliData.getBaseUserData().getCompanyID(), "sw_data_imageeditor", appliData.getActivity());
			if (dbOrm.createMainTable()) {
				boolean exists = false;
				SwingDataRow row = null;
				String originImageID = "";
				// An existing record is reused along with the ID of its original-image row;
				// otherwise a new row is created whose first field becomes the returned ID.
				if (dbOrm.fillWithColumnName("imageeditor_ID", imageEditor_ID) && dbOrm.getTable().rows.size() > 0) {
					row = dbOrm.getTable().rows.get(0);
					exists = true;
					originImageID = row.fieldValueAsStringByName("imageeditor_ID_original");
				} else {
					row = dbOrm.newRow();
				}
				result = row.fieldValueAsStringAtIndex(0);

				// A new record also gets a second row holding the unedited original image, scaled
				// and compressed to JPEG at quality 90. That row's first field is then stored in
				// imageeditor_ID_original. editorView is set only by photoClicked; if it is null,
				// the calls below throw and the catch returns "".
				if (!exists) {
					SwingDataRow rowOrigin = dbOrm.newRow();
					originImageID = rowOrigin.fieldValueAsStringAtIndex(0);
					byte[] originalImageBlob = null;
					if (editorView.getOriginalImage() != null) {
						Bitmap image = getScaledImage(editorView.getOriginalImage(), imageSavedMaximumSize);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						image.compress(Bitmap.CompressFormat.JPEG, 90, stream);
						originalImageBlob = stream.toByteArray();
					}
					rowOrigin.setFieldValueByName("imageData", originalImageBlob);
					dbOrm.addRow(rowOrigin);
				}

				byte[] imageBlob = null;
				if (editorView.getImageFromSurfaceView() != null) {
					Bitmap image = getScaledImage(editorView.getImageFromSurfaceView(), imageSavedMaximumSize);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					image.compress(Bitmap.CompressFormat.JPEG, 90, stream);
					imageBlob = stream.toByteArray();
				}
				row.setFieldValueByName("imageData", imageBlob);
				row.setFieldValueByName("imageeditor_ID_original", originImageID);
				boolean saved;
				if (!exists) {
					saved = dbOrm.addRow(row);
				} else {
					saved = dbOrm.updateRow(row);
				}
				// A failed flush or a failed add or update clears the result, even when the
				// original-image row was already added.
				if (!dbOrm.flush() || !saved) {
					result = "";
				}
			}
			dbOrm.release();
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Stores the ID for later saves and puts the record's bitmap, or null when there is none, into
	 * controlProperties.
	 */
	public void loadImageFromDatabase(String imageEditor_ID) {
		this.imageEditor_ID = imageEditor_ID;
		// Quotes are doubled so the ID stays inside the SQL string literal
		appliData.getDatabase().executeScalarQueryWithString(String.format("SELECT imageEditor_ID_Original FROM sw_data_imageeditor WHERE imageeditor_ID = '%s'", String.valueOf(this.imageEditor_ID).replace("'", "''")));
		controlProperties.setImage(getImageEditorData(this.imageEditor_ID));
	}

	private Bitmap getImageEditorData(String imageEditorId) {
		Bitmap result = null;
		// The ID is passed as a bound parameter. A missing row or a null blob yields null, and the
		// query is always closed and deallocated.
		SwingDatabaseQuery query = appliData.getDatabase().databaseQueryFactoryWithQuery("SELECT imageData FROM sw_data_imageeditor WHERE imageeditor_ID = ?", imageEditorId);
		if (query.fetchQuery() && !query.fieldIsNullByName("imageData")) {
			result = SwingConvert.bytesToBitmap(query.fieldValueAsBlobByName("imageData"));
		}
		query.closeQuery();
		query.dealloc();
		return result;
	}

	// --------------------------------------------------------------
	// Gestion SwingControlInterface
	// --------------------------------------------------------------

	@Override
	public void updateDisplay() {
		setEnabled(controlProperties.isEnabled());
	}

	@Override
	public void updateFrame() {
	}

	/**
	 * Called when the bound value changes from outside; "0" or null means the image was cancelled.
	 */
	@Override
	public void updateValue() {
		if (controlProperties.getValue() == null || controlProperties.getValue().contentEquals("0")) {	// D'après controlProperties.getValue(), image annulée
			controlProperties.setImage(null);
		}
	}

	@Override
	public void updateImage() {
		valueDidChange();
	}

	@Override
	public SwingControlProperties getControlProperties() {
		return controlProperties;
	}

	@Override
	public void viewActivation(boolean activatedView) {
	}

	@Override
	public void beginEdition() {
	}

	@Override
	public void endEdition() {
	}

	@Override
	public SwingEventManager getValueChangedEventManager() {
		return valueChangedEventManager;
	}

	// --------------------------------------------------------------
	// Gestion de l'interface du constructeur (SwingImageEditorListener)
	// --------------------------------------------------------------

	@Override
	public void editingDone() {
		// The previous bitmap is kept so it can be recycled only after valueDidChange has switched
		// the thumbnail to the edited bitmap. Recycling it earlier would leave the ImageView
		// holding a recycled bitmap.
		Bitmap originImage = controlProperties.getImage();
		controlProperties.setInnerImage(editorView.getImageFromSurfaceView());
		valueDidChange();
		if (originImage != null && !originImage.isRecycled()) {
			originImage.recycle();
		}
	}

	// --------------------------------------------------------------
	// -------- Gestion de la configuration du composant ------------
	// --------------------------------------------------------------

	public void setPenColor(Integer penColor) {
		this.penColor = penColor;
	}

	public void setBackGroundColor(int backGroundColor) {
		this.backGroundColor = backGroundColor;
	}

	public void setPenSize(float penSize) {
		this.penSize = penSize;
	}

	public void setCameraEnabled(boolean cameraEnabled) {
		this.cameraEnabled = cameraEnabled;
	}

	public void setToolboxOpened(boolean toolboxOpened) {
		this.toolboxOpened = toolboxOpened;
	}

	public void setImageSavedMaximumSize(int imageSavedMaximumSize) {
		this.imageSavedMaximumSize = imageSavedMaximumSize;
	}
}
