/*
 * Drives company setup. Once the inflated form reports completion, the saved company code is
 * resolved into a company name and sync URL on one background task. Those values are stored, and
 * then the server at that URL is called on a second background task. Only when that call succeeds
 * is Main.ServerProcessCompleted set and the SwingCompanyAndSyncURL listener told. A lookup or
 * server failure shows a message instead.
 */
package swingMain.formsv4;

import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.util.Date;

import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingCompanyAndSyncURL;
import swingMain.classes.SwingServerListener;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingSynchro.swingSyncTools.SwingSynchroProxy;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingCompanyManager implements SwingServerListener {

    private SwingCompanyView view;
    private SwingMobileMainActivity_v4 activity;
    private SwingAppliParameters appliParameters;
    private SwingCompanyAndSyncURL listener;

    /**
     * The form is inflated with the main form container only as layout parent, so it is not
     * attached and the caller must add getView() itself. init gives the form this manager as its
     * SwingServerListener, so pressing validate leads back to serverViewDidFinish.
     */
    public SwingCompanyManager(SwingMobileMainActivity_v4 activity, SwingAppliParameters appliParameters,
                               SwingCompanyAndSyncURL listener) {
        this.activity = activity;
        this.appliParameters = appliParameters;
        this.listener = listener;

        int view_id = R.layout.sw_company_view_v4;
        if (SwingMobileApplication.weavy) {
            view_id = R.layout.weavy_company_view_v4;
        }

        view = (SwingCompanyView)
                LayoutInflater.from(activity).inflate(view_id, (ViewGroup)activity.findViewById(R.id.sw_main_formcontainer), false);
        view.init(activity, appliParameters, this);
    }

    // Company code validation process
    public void validateCompanyCode() {
        // Reads the code that SwingCompanyView.validateForm has just saved. An empty code skips
        // the lookup and hands control back to the activity through addCompagnyManager.
        String companyCode = appliParameters.getParamWithCode("Main.CompanyCode");
        if (!companyCode.isEmpty()) {
            new ValidateCompanyCodeAndGetUrlSyncTask().execute(companyCode);
        } else {
            activity.addCompagnyManager();
        }
    }

    // URL Method
    public void validateServerSynchroURL(String companyName, String synchroURL) {
        // A missing URL stops here with a toast, before anything is saved or the server is
        // contacted.
        if (synchroURL == null || synchroURL.isEmpty()) {
            Toast.makeText(activity, "NO sync URL found", Toast.LENGTH_SHORT).show();
            return;
        }
        // Name, URL and timestamp are saved and flushed before the server check runs, so they
        // remain stored even if that check fails.
        appliParameters.setParamWithCode("Main.CompanyName", companyName);
        appliParameters.setParamWithCode("Synchro.SyncUrl", synchroURL);
        appliParameters.setParamWithCode("SyncUrlLastUpdatedDate", SwingConvert.dateTimeToString(new Date()));
        appliParameters.updateFile();
        new ValidateSOAPWorkingOnSyncyURL().execute(synchroURL);
    }

    public void validateSOAPWorking(String requestResult, SwingError wsError) {

        // Any of three signs counts as failure: no result, an error recorded in wsError, or the
        // error: prefix. An empty result alone passes.
        if (requestResult == null || wsError.getError() != null || requestResult.startsWith("error:")) {
            Log.e("SwingMobile", "[main]{validateSOAPWorking} Connexion to swing server failed");
            SwingLanguage language = SwingLanguage.getInstance();
            String errorMessage = language.getTextWithKey("SwingMobileViewController_mgErrorWebservice",
                    SwingLanguageKeys.App_mgWebserviceError);
            SwingMessageBox.showInfoMessage(errorMessage, this.activity);
        } else {
            appliParameters.setParamWithCode("Main.ServerProcessCompleted", "1");
            appliParameters.updateFile();
            listener.companyCodeAndURLIsWorking();
        }
    }

    public void translateFormWithLanguage() {
        view.translateFormWithLanguage();
    }

    public SwingCompanyView getView() {
        return this.view;
    }

    /**
     * SwingServerListener
     */
    @Override
    public void serverViewDidFinish() {
        // Reached after the form has saved and flushed its values, so the validation chain starts
        // from the stored code.
        this.validateCompanyCode();
    }

    @Override
    public void endAnimation(String solutionName) {}

    /**
     * Runs the company lookup off the UI thread. In the returned array, a first entry starting
     * with error: means failure; otherwise the name is at index 1 and the URL at index 2.
     */
    private class ValidateCompanyCodeAndGetUrlSyncTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            // The code is upper-cased before the lookup, and the URL typed in the form is passed
            // along with it.
            String codeClient = params[0].toUpperCase();
            return SwingApplication.getApplicationSynchroUrlAttributesWithCompanyCode(codeClient, activity, view.getProvidedUrl());
        }

        @Override
        protected void onPostExecute(String[] result) {
            String error = result[0];
            if (error.startsWith("error:")) {
                // substring(6) drops the six-character error: prefix, so error:Unknown code is
                // shown as Unknown code. The URL field is then revealed so a URL can be typed for
                // the next attempt.
                SwingMessageBox.showInfoMessage(activity.getResources().getString(R.string.swingmobile_app_name), error.substring(6), activity);
                view.showSyncUrlField();
                // We need to give back hand again ...
                activity.addCompagnyManager();
            } else {
                String companyName = result[1];
                String syncUrl = result[2];
                validateServerSynchroURL(companyName, syncUrl);
            }
        }
    }

    private class ValidateSOAPWorkingOnSyncyURL extends AsyncTask<String, Void, String> {

        /**
         * Set in doInBackground and read in onPostExecute, carrying the server call's error from
         * the background step to the UI step.
         */
        private SwingError wsError;

        @Override
        protected String doInBackground(String... params) {
            SwingSynchroProxy webService = new SwingSynchroProxy(params[0], activity);
            wsError = new SwingError();
            StringBuilder result = webService.getServerDateTime(wsError);
            // A null reply becomes an empty string, so validateSOAPWorking then depends on wsError
            // to notice the failure.
            return result != null ? result.toString() : "";
        }

        @Override
        protected void onPostExecute(String result) {
            validateSOAPWorking(result, wsError);
        }
    }
}
