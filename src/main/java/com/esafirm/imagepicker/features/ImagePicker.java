package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder that opens ImagePickerActivity for a result. The result is RESULT_OK with the picked
 * images (read them with getImages), or RESULT_CANCELED when the user leaves without picking.
 */
public class ImagePicker {

    static final String EXTRA_SORT_ORDER = "imagepicker.sortOrder";
    static final String EXTRA_RETURN_MODE = "imagepicker.returnMode";
    static final String EXTRA_FOLDER_MODE = "imagepicker.folderMode";
    static final String EXTRA_FOLDER_TITLE = "imagepicker.folderTitle";
    static final String EXTRA_SHOW_CAMERA = "imagepicker.showCamera";
    static final String EXTRA_ENABLE_LOG = "imagepicker.enableLog";
    static final String EXTRA_SINGLE = "imagepicker.single";
    static final String EXTRA_SELECTED_IMAGES = "imagepicker.selectedImages";

    private final Activity activity;
    private SortOrder sortOrder = SortOrder.TIME_DESC;
    private ReturnMode returnMode = ReturnMode.NONE;
    private boolean folderMode = false;
    private String folderTitle = null;
    private boolean showCamera = false;
    private boolean enableLog = false;
    private boolean single = false;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker sortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    public ImagePicker returnMode(ReturnMode returnMode) {
        this.returnMode = returnMode;
        return this;
    }

    /**
     * When on, the picker first lists the folders, then the images of the folder tapped.
     */
    public ImagePicker folderMode(boolean folderMode) {
        this.folderMode = folderMode;
        return this;
    }

    /**
     * Title shown over the folder list.
     */
    public ImagePicker toolbarFolderTitle(String title) {
        this.folderTitle = title;
        return this;
    }

    /**
     * This picker offers no camera entry, so only false is honoured.
     */
    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePicker enableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    /**
     * One image at most is picked.
     */
    public ImagePicker single() {
        this.single = true;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(EXTRA_SORT_ORDER, sortOrder.name());
        intent.putExtra(EXTRA_RETURN_MODE, returnMode.name());
        intent.putExtra(EXTRA_FOLDER_MODE, folderMode);
        intent.putExtra(EXTRA_FOLDER_TITLE, folderTitle);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(EXTRA_ENABLE_LOG, enableLog);
        intent.putExtra(EXTRA_SINGLE, single);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The images picked, in the order they were picked; an empty list when the intent holds none.
     */
    public static List<Image> getImages(Intent intent) {
        ArrayList<Image> images = intent != null ? intent.getParcelableArrayListExtra(EXTRA_SELECTED_IMAGES) : null;
        return images != null ? images : new ArrayList<>();
    }

    public static Image getFirstImageOrNull(Intent intent) {
        List<Image> images = getImages(intent);
        return images.isEmpty() ? null : images.get(0);
    }
}
