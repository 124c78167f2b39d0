package oblaVex.swingScript;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import com.elratix.swingmobilelib.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.forms.swingShellProgressView.SwingShellProgressView;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingScriptFunctionProcessor implements SwingStudioPlayerPopoverListener, SwingControlEditionListener, SwingScriptThreadListener, SwingBarcodeScannerManagerListener, SwingShellIntentEventListener, SwingAudioRecordDialogListener {
    private SwingScript script;
    private DownloadFileFromURL downloadTask;

    private SwingShellProgressView progressView;
    private ProgressDialog downloadDialog;
    private ArrayList<String> urisFromChooser;
    private SwingAppliData appliData;

    /**
     * Background Async Task to download file
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadDialog = new ProgressDialog(appliData.getActivity());
            downloadDialog.setMessage(SwingLanguage.getInstance().getTextWithKey("App_Downloading", SwingLanguageKeys.App_Downloading));
            downloadDialog.setMax(100);
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setCancelable(true);
            downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    urisFromChooser.set(0, "CANCEL");
                    downloadTask.cancel(true);
                    _unlockCurrentScriptThread();
                }
            });
            // show progress bar Dialog
            downloadDialog.show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(urisFromChooser.get(0));

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress(""+(int)((total*100)/lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("SwingMobile", "DownloadFileFromURL error:" + e.getMessage());
            }

            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            downloadDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            downloadDialog.dismiss();
            _unlockCurrentScriptThread();
        }
    }

    /**
     * The purpose of this class is to facilitate the exection of a function from an SwingScriptAsyncFunctionParam
     *  with a sleep of several seconds previous its execution.
     */
    private class RunAsync implements Runnable {
        SwingScriptAsyncFunctionParam param;
        public RunAsync (Object param) {
            this.param = (SwingScriptAsyncFunctionParam)param;
        }

        public void run () {
            try {
                Thread.sleep((long)(param.getDelay()* 1000.0));
                String functionName = param.getFunctionName();
                Method method = SwingScriptFunctionProcessor.class.getMethod("function" + functionName, new Class[] {SwingScriptFunctionParam.class});
                if (method != null) {
                    SwingUtility.printMethodAndArgsOnConsole(SwingScriptFunctionProcessor.this.script.getCurrentExecutedScriptCode(),param.getFunctionName(),param.getParam().getArgFunction());
                    method.invoke(param.getFunctionProcessor(), param.getParam());
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }


    /* ***************************
     *       APPLICATION_UPDATE_ASYNC
     *****************************/
    private class functionAPPLICATION_UPDATE_ASYNC extends AsyncTask<String, Void, Boolean> {
        private final String APK_PATH = appliData.getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        private final String APK_FILE_NAME = "tmp-swingapp.apk";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgressBar();
        }

        private void startProgressBar() {
            progressView = SwingShellProgressView.newInstance(appliData.getActivity().getString(R.string.swingmobile_app_name),
                    SwingLanguage.getInstance().getTextWithKey("FMajTelechargement", SwingLanguageKeys.App_Downloading));
            progressView.show(appliData.getActivity().getSupportFragmentManager(), "swing_progressview");
        }

        @Override
        protected Boolean doInBackground(String... args) {
            Thread.currentThread().setName("APPLICATION_UPDATE_ASYNC (AsyncTask)");
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(args[0]).build();
            try  {
                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        InputStream is = response.body().byteStream();
                        byte[] buffer = new byte[1024];

                        // Write file
                        if(is!=null) {
                            File file = new File(APK_PATH);
                            file = new File(file, APK_FILE_NAME);
                            FileOutputStream fileOutput = new FileOutputStream(file);

                            //Read the data from connection to output stream
                            int downloadedSize = 0;
                            while ((downloadedSize = is.read(buffer)) != -1) {
                                fileOutput.write(buffer, 0, downloadedSize);
                            }

                            fileOutput.close();
                            is.close();
                        }
                        return true;
                    } else {
                        SwingMessageBox.showInfoMessage("Apps2 - Store", "Error "+response.code()+" : "+response.message(), appliData.getActivity());
                    }
                }
            } catch (IOException e) {
                SwingMessageBox.showException(e, appliData.getActivity());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressView.dismiss();
            if(success) {
                Activity activity = appliData.getActivity();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(APK_PATH, APK_FILE_NAME);
                Uri uri = SwingFile.getFileContentUri(activity, file, intent);
                if(uri != null) {
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                }
            }
        }
    }

}
