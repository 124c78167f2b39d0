/*
 * Uploads the application's .swdb database files into a Google Drive folder named by pathToUpload,
 * showing progress in a dialog that cannot be cancelled. Control passes through a chain of
 * AsyncTasks, each started from the previous one's onPostExecute. InitDriveService builds the
 * credential and Drive client, and DirectoryExists looks for the folder. DeleteDirectory then
 * empties the found folder, or CreateDirectory makes a new one under root, and UploadFile sends
 * every file into that folder id. The tasks share the outer instance's driveService, dialog and
 * context. The constructor shows the dialog, so startUploadingProcess must be called afterwards on
 * the same instance.
 */
package oblaVex.swingUtils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.elratix.swingmobilelib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.threeten.bp.LocalTime;
import org.threeten.bp.temporal.ChronoUnit;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingDrive {

    private Context context;
    private SwingApplication currentApp;
    private String pathToUpload;
    /**
     * Stays null until InitDriveService builds it; the later tasks dereference it and are started
     * only after that task reports success.
     */
    private Drive driveService;
    private Dialog dialog;
    /**
     * One transport and JSON factory are shared by the credential and the Drive client.
     */
    private static HttpTransport HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport();
    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
    private static final String serviceAccountEmail = "YOUR_SERVICE_ACCOUNT_EMAIL";
    private static final String userAccountEmail = "support@company.example";

    /**
     * Builds and shows the dialog at once, so it must run on the UI thread; the layout must hold
     * the text and progress bar ids used by updateMessage and UploadFile.
     */
    public SwingDrive(Context context, SwingApplication currentApp, String pathToUpload) {
        this.context = context;
        this.currentApp = currentApp;
        this.pathToUpload = pathToUpload;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.sw_dialog_upload_db);
        dialog = builder.create();
        dialog.setTitle(SwingLanguage.getInstance().getTextWithKey("App_UploadDb", SwingLanguageKeys.App_UploadDb));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Called after show() because an AlertDialog's custom view is only inflated once the
        // dialog is shown; before that, findViewById would find nothing.
        updateMessage(SwingLanguage.getInstance().getTextWithKey("App_UploadConnection", SwingLanguageKeys.App_UploadConnection));
    }

    /**
     * Starts the task chain; each later step is launched by the one before it.
     */
    public void startUploadingProcess() {
        new InitDriveService().execute();
    }

    /**
     * Returns bare file names ending in .swdb, not full paths, or an empty list when the folder is
     * missing; UploadFile rebuilds each full path with pathInDocumentsWithFileName.
     */
    private ArrayList<String> getDatabasePaths(SwingApplication currentApp, Context context) {
        String directoryPath = SwingFile.pathInDocumentsWithApplication(currentApp, context);
        ArrayList<String> filePaths = new ArrayList<>();
        if (SwingFile.folderExists(directoryPath)) {
            String[] fileList = new File(directoryPath).list();
            for (String file : fileList) {
                if (file.endsWith(".swdb")) {
                    filePaths.add(file);
                }
            }
        }
        return filePaths;
    }

    /**
     * The credential builder needs a File, so the bundled asset is copied into the app's external
     * files directory and overwritten on each call; returns null after showing the exception.
     */
    private File getP12File() {
        try {
            InputStream assetsFile = context.getAssets().open("google_drive_credentials.p12");
            File file = new File(context.getExternalFilesDir(null), "google_drive_credentials.p12");
            OutputStream outputStream = new FileOutputStream(file);
            SwingFile.copyFile(assetsFile, outputStream);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            SwingMessageBox.showException(e, context);
        }
        return null;
    }

    /**
     * Touches views, so it must run on the UI thread; it is called from the constructor and
     * onProgressUpdate.
     */
    private void updateMessage(String message) {
        TextView textView = dialog.findViewById(R.id.sw_dialog_upload_db_text);
        textView.setText(message);
    }

    @SuppressLint("StaticFieldLeak")
    private class UploadFile extends AsyncTask<String, Integer, Boolean> {

        private ProgressBar progressBar;
        /**
         * Reset for each file and read from the progress listener by getRemainingTimeInSec.
         */
        long fileSize;
        LocalTime uploadStart;

        UploadFile() {
            progressBar = dialog.findViewById(R.id.sw_dialog_upload_db_progressbar);
        }

        @Override
        protected void onPreExecute() {
            // Switches the bar to determinate mode so the percentages passed to setProgress are
            // shown.
            progressBar.setIndeterminate(false);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the estimated seconds left and values[1] the percent done (0 to 100);
            // the %time% placeholder receives the seconds.
            String message = SwingLanguage.getInstance().getTextWithKey("App_UploadDatabase", SwingLanguageKeys.App_UploadDatabase);
            message = message.replace("%time%", String.valueOf(values[0] + " sec"));
            updateMessage(message);
            progressBar.setProgress(values[1]);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ArrayList<String> dbPaths = getDatabasePaths(currentApp, context);
            for (String path : dbPaths) {
                File fileToUpload = new File(SwingFile.pathInDocumentsWithFileName(path, currentApp, context));

                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(path);
                fileMetadata.setMimeType("application/octet-stream");
                // The parent is the folder id, so each file lands inside the target folder.
                fileMetadata.setParents(Collections.singletonList(params[0]));

                FileContent fileContent = new FileContent("application/octet-stream", fileToUpload);
                fileSize = fileContent.getLength();
                uploadStart = LocalTime.now();
                try {
                    Drive.Files.Create driveService = SwingDrive.this.driveService.files().create(fileMetadata, fileContent);
                    // 5 * 1024 * 1024 gives 5,242,880-byte chunks, and the listener fires per
                    // chunk. Progress is published only for names without "Config" and only
                    // strictly between 0 and 1, so the start and finish never update the dialog.
                    driveService.getMediaHttpUploader().setChunkSize(5 * 1024 * 1024)
                            .setProgressListener(uploader -> {
                                if (!path.contains("Config"))
                                    if (uploader.getProgress() > 0 && uploader.getProgress() < 1)
                                        publishProgress(getRemainingTimeInSec(uploader), (int) (uploader.getProgress() * 100.0f));
                            });
                    // Asks only for the id field in the response; execute blocks this background
                    // thread until the file is fully sent.
                    driveService.setFields("id").execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    SwingMessageBox.showException(e, context);
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean successfully) {
            dialog.dismiss();
            if (successfully) {
                SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("App_UploadSuccessfully", SwingLanguageKeys.App_UploadSuccessfully), context);
            } else {
                SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("App_UploadError", SwingLanguageKeys.App_UploadError), context);
            }
        }

        /**
         * Elapsed whole seconds give an average byte rate, and the remaining time is fileSize /
         * rate - elapsed. Example: a 20,971,520-byte file with 5,242,880 bytes sent after 4 s
         * gives a rate of 1,310,720 B/s, then 16 - 4 = 12 s. During the first second, or if the
         * elapsed time is non-positive (LocalTime carries no date), the result is 0.
         */
        private int getRemainingTimeInSec(MediaHttpUploader uploader) {
            if (uploader != null && uploader.getNumBytesUploaded() > 0) {
                long timeGone = ChronoUnit.SECONDS.between(uploadStart, LocalTime.now());
                if (timeGone <= 0)
                    return 0;
                long rate = uploader.getNumBytesUploaded() / timeGone;
                if (rate <= 0)
                    return 0;
                return (int) (fileSize / rate - timeGone);
            }
            return 0;
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class DeleteDirectory extends AsyncTask<String, Boolean, String> {
        @Override
        protected String doInBackground(String... params) {
            String directoryID = params[0];
            FileList result;
            String pageToken = null;

            do {
                try {
                    result = driveService.files().list()
                            .setQ("'" + directoryID + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    SwingMessageBox.showException(e, context);
                    result = null;
                }

                if (result != null) {
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        try {
                            driveService.files().delete(file.getId()).execute();
                        } catch (IOException e) {
                            e.printStackTrace();
                            SwingMessageBox.showException(e, context);
                        }
                    }
                }

                // Paging continues while the server returns a next page token; a failed list call
                // ends the loop.
                pageToken = result != null ? result.getNextPageToken() : null;
            }
            while (pageToken != null);

            return directoryID;
        }

        @Override
        protected void onPostExecute(String folderID) {
            new UploadFile().execute(folderID);
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class CreateDirectory extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(final Void... params) {
            String folderID = "";

            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            fileMetadata.setName(pathToUpload);
            fileMetadata.setMimeType("application/vnd.google-apps.folder");
            fileMetadata.setParents(Collections.singletonList("root"));

            try {
                com.google.api.services.drive.model.File folder = driveService.files().create(fileMetadata)
                        .setFields("id")
                        .execute();
                folderID = folder.getId();
                return folderID;
            } catch (IOException e) {
                e.printStackTrace();
                SwingMessageBox.showException(e, context);
            }

            return folderID;
        }

        @Override
        protected void onPostExecute(String folderID) {
            // An empty id means creation failed, so the dialog is closed instead of uploading.
            if (!folderID.isEmpty()) {
                new UploadFile().execute(folderID);
            } else {
                dialog.dismiss();
            }
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class DirectoryExists extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String directoryID = "";
            FileList result;

            String pageToken = null;
            // Escape backslashes and quotes so the folder name cannot alter the query
            String escapedName = pathToUpload.replace("\\", "\\\\").replace("'", "\\'");

            do {
                try {
                    result = driveService.files().list()
                            .setQ("mimeType='application/vnd.google-apps.folder' and name='" + escapedName + "' and not trashed")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    SwingMessageBox.showException(e, context);
                    result = null;
                    // Clearing the token makes the loop end after a failed request.
                    pageToken = null;
                }

                if (result != null) {
                    int size = result.getFiles().size();
                    // Only a page with exactly one match selects a folder. A page with zero or
                    // several matches moves on to the next page, and if none qualifies the id
                    // stays empty.
                    if (size == 1) {
                        directoryID = result.getFiles().get(0).getId();
                        break;
                    }
                    pageToken = result.getNextPageToken();
                }
            }
            while (pageToken != null);

            return directoryID;
        }

        @Override
        protected void onPostExecute(String folderID) {
            // A found folder is emptied before uploading; otherwise a new one is created.
            if (!folderID.isEmpty()) {
                new DeleteDirectory().execute(folderID);
            } else {
                new CreateDirectory().execute();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class InitDriveService extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            GoogleCredential credential = null;
            try {
                File p12File = getP12File();
                if (p12File != null) {
                    // Service-account credential loaded from the copied key file, acting on behalf
                    // of the configured user account, with full Drive and per-file Drive scopes.
                    credential = new GoogleCredential.Builder()
                            .setTransport(HTTP_TRANSPORT)
                            .setJsonFactory(JSON_FACTORY)
                            .setServiceAccountId(serviceAccountEmail)
                            .setServiceAccountPrivateKeyFromP12File(p12File)
                            .setServiceAccountScopes(Arrays.asList("https://www.googleapis.com/auth/drive", "https://www.googleapis.com/auth/drive.file"))
                            .setServiceAccountUser(userAccountEmail)
                            .build();
                }
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
                SwingMessageBox.showException(e, context);
            }

            if (credential != null) {
                driveService = new Drive.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential)
                        .setApplicationName("SwingMobile")
                        .build();
            }

            // True whenever a client exists; a failed credential leaves driveService null, and
            // onPostExecute then only closes the dialog.
            return driveService != null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                new DirectoryExists().execute();
            } else {
                dialog.dismiss();
            }
        }

    }

}
