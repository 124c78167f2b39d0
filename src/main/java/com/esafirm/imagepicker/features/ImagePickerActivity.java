/*
 * Builds its own header and list, reads the picker options from the launching intent and, once
 * read access is granted, queries the media store on a worker thread. The rows are sorted by index
 * and handed back to the UI thread, which fills allImages and the folders map. shownImages then
 * records whether the list shows folders (null) or images, and onItemClick and onBackPressed both
 * branch on it. selectedImages is kept while switching folders, so images picked in one folder
 * stay picked when another folder is opened.
 */
package com.esafirm.imagepicker.features;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the images of the device's media library by their file paths, sorted as asked, grouped by
 * folder in folder mode. A tap picks an image (in single mode it replaces the previous pick); the
 * Done button returns RESULT_OK with the picked images. Back from a folder returns to the folder
 * list; back from the first list returns RESULT_CANCELED.
 */
public class ImagePickerActivity extends Activity {

    private static final String TAG = "ImagePicker";
    /**
     * Marks this activity's own permission request; onRequestPermissionsResult ignores any other
     * code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private SortOrder sortOrder;
    private boolean folderMode;
    private String folderTitle;
    private boolean single;
    private boolean enableLog;

    private TextView titleView;
    private Button doneButton;
    private ListView listView;

    // folder name -> its images, in the order of the sorted images
    private final LinkedHashMap<String, List<Image>> folders = new LinkedHashMap<>();
    private final List<Image> allImages = new ArrayList<>();
    private final ArrayList<Image> selectedImages = new ArrayList<>();
    // images shown in the list, or null while the folder list is shown
    private List<Image> shownImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String sortOrderName = intent.getStringExtra(ImagePicker.EXTRA_SORT_ORDER);
        // SortOrder.valueOf throws on an unknown name, so the extra must be a constant name as
        // ImagePicker writes it; a missing extra gives newest first.
        sortOrder = sortOrderName != null ? SortOrder.valueOf(sortOrderName) : SortOrder.TIME_DESC;
        folderMode = intent.getBooleanExtra(ImagePicker.EXTRA_FOLDER_MODE, false);
        folderTitle = intent.getStringExtra(ImagePicker.EXTRA_FOLDER_TITLE);
        single = intent.getBooleanExtra(ImagePicker.EXTRA_SINGLE, false);
        enableLog = intent.getBooleanExtra(ImagePicker.EXTRA_ENABLE_LOG, false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(this);
        titleView.setTextSize(18);
        // 12 dp in pixels: on a screen of density 2.0 this gives 24 px of padding on each side of
        // the title.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        doneButton = new Button(this);
        doneButton.setText(android.R.string.ok);
        // Stays disabled until onItemClick leaves at least one image picked, so the button cannot
        // return an empty RESULT_OK.
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(v -> returnSelection());
        header.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = new ListView(this);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));
        // Height 0 with weight 1 gives the list all the height left below the header.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        String permission = readPermission();
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
    }

    private static String readPermission() {
        // From API level TIRAMISU the images need READ_MEDIA_IMAGES; earlier levels need
        // READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) return;
        // An empty grantResults, as an interrupted request returns, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            // Without access to the images nothing can be picked.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Reads the media library on a worker thread, then shows the folders or the images.
     */
    private void loadImages() {
        // The query runs off the UI thread; the fields the list shows are only changed inside the
        // runOnUiThread block at the end.
        new Thread(() -> {
            List<Image> images = new ArrayList<>();
            List<String> imageFolders = new ArrayList<>();
            // images, imageFolders and dates are parallel lists whose entry i comes from the same
            // row, which is why the sort below orders indexes and not images.
            List<Long> dates = new ArrayList<>();
            String[] projection = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_MODIFIED
            };
            // Columns are read by their position in projection: 0 id, 1 display name, 2 file path,
            // 3 folder name, 4 modification time. A failing query is logged and leaves the list
            // empty instead of ending the activity.
            try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(2);
                        // Only images with a file path can be returned.
                        if (path == null || !path.startsWith("/")) continue;
                        String name = cursor.getString(1);
                        // With the path "/storage/Pictures/a.jpg" and no display name, the name
                        // becomes "a.jpg".
                        if (name == null) name = path.substring(path.lastIndexOf('/') + 1);
                        images.add(new Image(cursor.getLong(0), name, path));
                        // Images without a folder name are grouped under the empty string.
                        imageFolders.add(cursor.getString(3) != null ? cursor.getString(3) : "");
                        dates.add(cursor.getLong(4));
                    }
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "Could not read the images", e);
            }
            if (enableLog) Log.d(TAG, images.size() + " images found");

            // Sort the indexes, so that each image keeps its folder and date.
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) order.add(i);
            Comparator<Integer> byTime = (a, b) -> Long.compare(dates.get(a), dates.get(b));
            // Names are compared ignoring case, so "b.jpg" sorts between "A.jpg" and "C.jpg".
            Comparator<Integer> byName = (a, b) -> images.get(a).getName().compareToIgnoreCase(images.get(b).getName());
            switch (sortOrder) {
                case TIME_ASC:
                    Collections.sort(order, byTime);
                    break;
                case NAME_DESC:
                    Collections.sort(order, byName.reversed());
                    break;
                case NAME_ASC:
                    Collections.sort(order, byName);
                    break;
                // TIME_DESC and any other order end here: newest modification time first.
                default:
                    Collections.sort(order, byTime.reversed());
                    break;
            }
            runOnUiThread(() -> {
                allImages.clear();
                folders.clear();
                for (int index : order) {
                    Image image = images.get(index);
                    allImages.add(image);
                    String folder = imageFolders.get(index);
                    // A folder enters the map when its first image appears in the sorted order, so
                    // with newest first the folder holding the newest image is listed first.
                    if (!folders.containsKey(folder)) folders.put(folder, new ArrayList<>());
                    folders.get(folder).add(image);
                }
                if (folderMode) {
                    showFolders();
                } else {
                    showImages(null, allImages);
                }
            });
        }).start();
    }

    private void showFolders() {
        shownImages = null;
        titleView.setText(folderTitle != null ? folderTitle : "");
        List<String> labels = new ArrayList<>();
        for (Map.Entry<String, List<Image>> folder : folders.entrySet()) {
            // A label reads like "Camera (12)"; each label sits at the same position as its key in
            // the map, which onItemClick relies on.
            labels.add(folder.getKey() + " (" + folder.getValue().size() + ")");
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    private void showImages(String folder, List<Image> images) {
        shownImages = images;
        titleView.setText(folder != null ? folder : (folderTitle != null ? folderTitle : ""));
        List<String> labels = new ArrayList<>();
        for (Image image : images) labels.add(image.getName());
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this,
                single ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_multiple_choice,
                labels));
        for (int i = 0; i < images.size(); i++) {
            // Restores the checkmarks of images picked earlier, including those picked in another
            // folder; contains compares with Image.equals.
            listView.setItemChecked(i, selectedImages.contains(images.get(i)));
        }
    }

    private void onItemClick(int position) {
        if (shownImages == null) {
            // The keys copied to a list keep the insertion order showFolders used for the labels,
            // so the tapped position gives the matching folder.
            String folder = new ArrayList<>(folders.keySet()).get(position);
            showImages(folder, folders.get(folder));
            return;
        }
        Image image = shownImages.get(position);
        // In single mode a tap always replaces the pick, so tapping the picked image again keeps
        // it; in multiple mode a second tap removes it.
        if (single) {
            selectedImages.clear();
            selectedImages.add(image);
        } else if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }
        if (enableLog) Log.d(TAG, selectedImages.size() + " images picked");
        doneButton.setEnabled(!selectedImages.isEmpty());
    }

    private void returnSelection() {
        Intent data = new Intent();
        // The picks go back in the order they were made, under the key that ImagePicker.getImages
        // reads.
        data.putParcelableArrayListExtra(ImagePicker.EXTRA_SELECTED_IMAGES, selectedImages);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Inside a folder, back returns to the folder list and keeps the picks; on the folder list
        // or in flat mode it cancels.
        if (folderMode && shownImages != null) {
            showFolders();
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
