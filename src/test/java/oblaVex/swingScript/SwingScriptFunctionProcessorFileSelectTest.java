/*
 * Tests FILE_SELECT and FILE_SELECT_EX on a fresh script shell. For the built-in chooser the test
 * waits for the latest dialog and taps a list entry or the negative button. For outside pickers
 * the test plays Android's part: answerStartedActivity takes the intent the shell started for a
 * result, checks its request code and target, and builds that activity, then returnResult hands
 * the finished activity's result back to the shell. MediaLibrary serves the photo rows the image
 * picker queries, filled by twoPhotosInTheLibrary before the script starts. Every test reads the
 * script's answer through awaitResult.
 */
package oblaVex.swingScript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dropbox.chooser.android.DbxChooserCancelActivity;
import com.esafirm.imagepicker.features.ImagePickerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

/**
 * FILE_SELECT and FILE_SELECT_EX: the script waits for the chooser and goes on with the files
 * chosen, or with its cancel answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingScriptFunctionProcessorFileSelectTest {
    /**
     * A new shell for each test, built in setUp and closed in tearDown.
     */
    private SwingShellFixture app;

    @Before
    public void setUp() {
        app = SwingShellFixture.scriptShell();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Creates missing parent folders and overwrites any existing file. The stream is closed even
     * when the write throws. It returns the same File so that calls can be nested.
     */
    private static File writeFile(File file, byte[] content) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /**
     * Waits until the most recent dialog is showing and casts it; if the latest dialog is not an
     * AlertDialog, the cast throws.
     */
    private static AlertDialog shownDialog() {
        SwingShellFixture.idleUntil("the chooser", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing();
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the entry shown with this label in the chooser's list. */
    private static void tapEntry(AlertDialog chooser, String label) {
        // Takes the first ListView met in the dialog's view tree.
        ListView list = SwingShellFixture.find(chooser.getWindow().getDecorView(), ListView.class, v -> true);
        ListAdapter entries = list.getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            // Items are compared with equals against the adapter's entries, so the label must be
            // exactly what the list holds, such as a bare file name; the first match wins and its
            // position also serves as the item id.
            if (label.equals(entries.getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails loudly rather than tapping nothing, so a wrong label cannot leave the script
        // waiting until awaitResult times out.
        throw new AssertionError(label + " is not listed");
    }

    @Test
    public void theFileChooserGivesThePathOfTheFileTapped() throws IOException {
        File folder = new File(app.shell.getFilesDir(), "exports");
        File chosen = writeFile(new File(folder, "orders.csv"), "a;b\n".getBytes());
        // A second file in the same folder puts more than one entry in the list, so the result
        // proves the tapped file was taken.
        writeFile(new File(folder, "other.csv"), "c;d\n".getBytes());
        // FILE_SELECT receives the chosen file's own absolute path as its argument.
        SwingShellFixture.RunningScript script = app.start("f = FILE_SELECT(\"" + chosen.getAbsolutePath() + "\")\nRETURN(f)");

        tapEntry(shownDialog(), "orders.csv");

        assertEquals(chosen.getAbsolutePath(), script.awaitResult());
    }

    @Test
    public void cancellingTheFileChooserLetsTheScriptGoOn() {
        // Wrapping the answer in brackets shows that a cancel gives an empty value rather than
        // stopping the script.
        SwingShellFixture.RunningScript script = app.start("f = FILE_SELECT()\ng = CONCAT(\"[\", f, \"]\")\nRETURN(g)");

        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals("[]", script.awaitResult());
    }

    /** Plays Android's part: runs the activity the shell started and hands its result back. */
    private <T extends Activity> T answerStartedActivity(Class<T> activityClass, int requestCode) {
        // The script thread starts the activity asynchronously, so this polls. peek leaves the
        // entry in place, and the get below consumes it, so a later call sees the next started
        // activity.
        SwingShellFixture.idleUntil("an activity started for a result", () -> shadowOf(app.shell).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(app.shell).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(activityClass.getName(), started.intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, which is where these
        // activities do their work and may finish.
        return Robolectric.buildActivity(activityClass, started.intent).setup().get();
    }

    /**
     * Requires the activity to have called finish. It passes the original intent, the result code
     * and the result intent into the shell, as Android does when an activity returns.
     */
    private void returnResult(Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(app.shell).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void withoutTheDropboxAppTheDropboxChooserEndsCancelled() {
        SwingShellFixture.RunningScript script = app.start("f = FILE_SELECT_EX(\"Dropbox\")\nRETURN(f)");

        // Dropbox requests use code 403. Here the chooser library starts its cancel activity,
        // which has finished by the end of setup, and its result makes the script answer CANCEL.
        returnResult(answerStartedActivity(DbxChooserCancelActivity.class, 403));

        assertEquals("CANCEL", script.awaitResult());
    }

    /** The device's media library, as the picker queries it. */
    public static class MediaLibrary extends ContentProvider {
        /**
         * Static and shared by every provider instance; twoPhotosInTheLibrary clears it first.
         * Each row holds the id, display name, file path, folder name and modified time, in the
         * column order used by query.
         */
        static final List<Object[]> IMAGES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Selection, arguments and sort order are ignored: every query returns all rows in
            // list order. RowBuilder.add by name skips any column not in the projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] image : IMAGES) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(MediaStore.Images.Media._ID, image[0]).add(MediaStore.Images.Media.DISPLAY_NAME, image[1])
                        .add(MediaStore.Images.Media.DATA, image[2]).add(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, image[3])
                        .add(MediaStore.Images.Media.DATE_MODIFIED, image[4]);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Fills the whole bitmap with one colour, so any pixel of a copy can be checked. The quality
     * value has no effect on PNG, which is lossless.
     */
    private static File writePng(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return writeFile(file, png.toByteArray());
    }

    /** Two photos in the device's library, folder Camera: first.png (red, 40x30) and the newer second.png (blue, 20x50). */
    private void twoPhotosInTheLibrary() throws IOException {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File first = writePng(new File(camera, "first.png"), 40, 30, Color.RED);
        File second = writePng(new File(camera, "second.png"), 20, 50, Color.BLUE);
        MediaLibrary.IMAGES.clear();
        // Modified times 100 and 200 make second.png the newer one, so it comes first in the
        // picker.
        MediaLibrary.IMAGES.add(new Object[]{1L, "first.png", first.getAbsolutePath(), "Camera", 100L});
        MediaLibrary.IMAGES.add(new Object[]{2L, "second.png", second.getAbsolutePath(), "Camera", 200L});
        // Registers the provider under the MediaStore authority, so the picker's image queries
        // reach it.
        Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
        // With the permission already granted, the picker lists images without asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** In the picker the script opened: the folder Camera, then the photos at these places (newest first), then done. */
    private void pickPhotos(int... places) {
        // The image picker is started with request code 404.
        ImagePickerActivity picker = answerStartedActivity(ImagePickerActivity.class, 404);
        ListView list = SwingShellFixture.find(picker.getWindow().getDecorView(), ListView.class, v -> true);
        // Folders load asynchronously, so this waits until the adapter has at least one row.
        SwingShellFixture.idleUntil("the image folders", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The same ListView is tapped again after the folder is opened; positions then count
        // photos, newest first.
        list.performItemClick(null, 0, 0);      // the folder Camera
        for (int place : places) {
            // The position is also passed as the item id.
            list.performItemClick(null, place, place);
        }
        // The first Button in the picker's window is taken as its done button.
        SwingShellFixture.find(picker.getWindow().getDecorView(), Button.class, v -> true).performClick();     // done
        returnResult(picker);
    }

    @Test
    public void thePhotoLibraryGivesCopiesOfThePickedImagesAsFilePaths() throws IOException {
        twoPhotosInTheLibrary();
        SwingShellFixture.RunningScript script = app.start("f = FILE_SELECT_EX(\"PhotoLibrary\")\nRETURN(f)");

        // Position 0 is second.png and position 1 is first.png, so the paths come back in that
        // order.
        pickPhotos(0, 1);      // second.png, first.png

        // Several files come back as one string, joined by ';'.
        String[] paths = script.awaitResult().split(";");
        assertEquals(2, paths.length);
        // The result must be an absolute path to a copy that keeps the picked file's name.
        assertTrue(paths[0], paths[0].startsWith("/"));
        assertEquals("second.png", new File(paths[0]).getName());
        Bitmap copy = BitmapFactory.decodeFile(paths[0]);
        assertEquals(20, copy.getWidth());
        // The blue 20 by 50 image is read back from the copy, which proves the copy holds the
        // picked photo's pixels.
        assertEquals(Color.BLUE, copy.getPixel(10, 25));
        // The second path is the 40-pixel-wide first.png.
        assertEquals(40, BitmapFactory.decodeFile(paths[1]).getWidth());
    }

    @Test
    public void aSecondPhotoLibraryChoiceGivesOnlyTheImagesPickedThen() throws IOException {
        twoPhotosInTheLibrary();
        SwingShellFixture.RunningScript script = app.start("f = FILE_SELECT_EX(\"PhotoLibrary\")\n"
                + "g = FILE_SELECT_EX(\"PhotoLibrary\")\nr = CONCAT(f, \"|\", g)\nRETURN(r)");

        // Each FILE_SELECT_EX call opens its own picker and is answered in turn.
        pickPhotos(1);      // first.png
        pickPhotos(0);      // second.png

        String[] paths = script.awaitResult().split("\\|");
        assertEquals("first.png", new File(paths[0]).getName());
        // The second answer holds only second.png, with nothing left over from the first pick, and
        // its copy lands in the same folder as the first.
        assertEquals(paths[0].replace("first.png", "second.png"), paths[1]);
    }
}
