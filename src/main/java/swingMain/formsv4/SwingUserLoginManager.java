/*
 * Runs the user login flow: it inflates one of two login layouts, then on each attempt either
 * authenticates against the local database or logs in to the server on a background task. The
 * local path is taken only when a finished sync is recorded and the database opens with its device
 * table present. Server results arrive as a session id string that maps to a success callback or
 * an error message. Creating a new database starts a chain: database preparation, then a full
 * sync, then recording the sync flag, language and company name, an optional biometric question,
 * and finally local authentication. All steps share appliData and appliParameters, and each
 * parameter change is saved with updateFile.
 */
package swingMain.formsv4;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.util.ArrayList;
import java.util.HashMap;

import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingUserLoginListener;
import swingMain.classes.SwingUserLoginManagerListener;

import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingSynchro.SwingSynchroListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingUserLoginManager implements SwingUserLoginListener, SwingSynchroListener {

    enum Screen {
        LOGIN,
        CHANGE_PASSWORD
    }

    /**
     * Host activity: it provides appliData, the container used for inflation, and the context for
     * dialogs and intents.
     */
    private SwingMobileMainActivity_v4 activity;
    private SwingUserLoginView view;
    private SwingAppliData appliData;
    private SwingAppliParameters appliParameters;
    /**
     * Receives the completion callbacks: one after a successful local database login and one after
     * a successful server login.
     */
    private SwingUserLoginManagerListener listener;
    /**
     * Set only when the alternate template is inflated and null otherwise, so the show and hide
     * methods below do nothing for the standard layout.
     */
    private ImageView weavyLogo;

    /**
     * Inflates with attachToRoot false, so the container only supplies layout parameters and the
     * view is not added to it here. Passing this to init makes the view call back
     * userLoginDidFinish on this manager.
     */
    public SwingUserLoginManager(SwingMobileMainActivity_v4 activity,
                                 SwingAppliParameters parameters,
                                 SwingUserLoginManagerListener listener) {

        this.activity = activity;
        appliData = activity.getAppliData();
        appliParameters = parameters;
        this.listener = listener;

        // The solution name is matched exactly and case-sensitively. Only this branch looks up the
        // logo view.
        if (activity.getSolutionName().equals("WEAVY")) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = (SwingUserLoginView) inflater.inflate(
                    R.layout.weavy_login_template_view,
                    (ViewGroup) activity.findViewById(R.id.sw_main_formcontainer),
                    false);

            weavyLogo = view.findViewById(R.id.sw_main_logo);

        } else {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = (SwingUserLoginView) inflater.inflate(
                    R.layout.sw_login_view_v4,
                    (ViewGroup) activity.findViewById(R.id.sw_main_formcontainer),
                    false);
        }

        // init needs the inflated view and the shared data, so it must run after both branches
        // above.
        view.init(activity, appliData, appliParameters, this);
    }

    public void hideWeavyLogo() {
        if (weavyLogo != null)
            weavyLogo.setVisibility(View.GONE);
    }

    public void showWeavyLogo() {
        if (weavyLogo != null)
            weavyLogo.setVisibility(View.VISIBLE);
    }

    public void translateFormWithLanguage() {
        view.translateFormWithLanguage();
    }
    /**
     * Returns true only when the local login succeeds right away. It returns false both when local
     * authentication fails and when the server path was started, whose outcome comes later through
     * the listener or a message box. Each debug flag is on only when its parameter is exactly "1";
     * a missing parameter falls back to "0".
     */
    public boolean validateUserLogin() {
        SwingMobileApplication.debugDontTranslateText =
                appliData.getApplication().getApplicationParams()
                        .getParamWithCode("Debug.DontTranslateText", "0").equals("1");

        SwingMobileApplication.debugDisplayControlsOutline =
                appliData.getApplication().getApplicationParams()
                        .getParamWithCode("Debug.DisplayControlsOutline", "0").equals("1");


        // Copies company code, user name and password from the parameters into the user data
        // before choosing a path, so both local authentication and the server loginUser call see
        // the latest entries.
        appliData.getBaseUserData().setUserDataWithCompanyCode(
                appliParameters.getParamWithCode("Main.CompanyCode"),
                appliParameters.getParamWithCode("Main.UserName"),
                appliParameters.getParamWithCode("Main.UserPassword")
        );

        // Both conditions are always evaluated, so the database is opened even when no sync is
        // recorded. For example, if the sync flag is set but the device table is missing, the
        // server path runs.
        boolean synchroDone = SwingConvert.stringToBoolean(
                appliParameters.getParamWithCode("Main.SynchroProcessCompleted")
        );
        boolean dbValid = reallyEnsureDatabaseIsConsistent();

        if (synchroDone && dbValid) {
            return validateUserLoginWithDb();
        } else {
            appliParameters.getParamWithCode("Main.SynchroProcessCompleted", "1");
            // loginUser runs off the UI thread, and onPostExecute then reports the outcome on the
            // UI thread.
            new ValidateUserLoginWithoutDbTask().execute();
            return false;
        }
    }

    public void fill() {
        view.fill();
    }

    /**
     * The listener is registered again before the sync starts, so synchronizeAsyncDidFinish
     * arrives in this manager.
     */
    @Override
    public void createNewDatabaseDidFinish() {
        appliData.getSynchro().setListener(this);
        appliData.getSynchro().synchroViewActivate();
        appliData.getSynchro().synchronizeAsync(-1);

    }
    @Override
    public void synchronizeAsyncDidFinish() {
        // If the database is still flagged dirty, the sync counts as incomplete: no flag is saved,
        // no login happens, and the user stays on the login form.
        if (!appliData.getDatabase().dirtyFlagIsOn()) {
            // Saving the flag right away means the next validateUserLogin takes the local path,
            // provided the device table exists.
            appliParameters.setParamWithCode("Main.SynchroProcessCompleted", "1");
            appliParameters.updateFile();

            if (appliData.getDatabase().openDatabase()) {
                // Reads the language of the device row through its language_ID. A null or empty
                // result keeps the current language and its stored parameter unchanged.
                final String codeLanguage = appliData.getDatabase().executeScalarQueryWithString(
                        "SELECT l.codeLanguage " +
                        "FROM sw_sys_language AS l" +
                        ", sw_sys_device AS u " +
                        "WHERE l.language_ID = u.language_ID"
                        );
                // Check to verify if code language exist
                if (codeLanguage != null && !codeLanguage.isEmpty()) {
                    // Put the codeLanguage in app parameters
                    appliParameters.setParamWithCode("Main.UserLanguage", codeLanguage);
                    appliParameters.updateFile();
                    // and apply it to the current language
                    SwingLanguage.getInstance().setCodeLanguage(codeLanguage);
                }

                // The company name is fetched from the device's company only when the parameter is
                // empty, so a name that is already set is never overwritten.
                if (appliParameters.getParamWithCode("Main.CompanyName").length() == 0) {
                    // Set CompanyName from Company table
                    String companyName = appliData.getDatabase().executeScalarQueryWithString(
                            "SELECT s.name " +
                            "FROM sw_sys_company AS s" +
                            ", sw_sys_device AS u " +
                            "WHERE s.company_ID = u.company_ID"
                    );
                    appliParameters.setParamWithCode("Main.CompanyName", companyName);
                    appliParameters.updateFile();
                }

                // The question box's return value is read inside a worker thread, so the UI thread
                // is not held while the user answers. A result of 1 enables biometric
                // authentication, and any other value disables it.
                if (appliData.useFingerprintAuthentication() && SwingUtility.canAuthenticateWithBiometrics(this.activity)) {
                    Thread thread = new Thread() {
                        public void run() {
                            int result = SwingMessageBox.showQuestionMessage(
                                    SwingLanguage.getInstance().getTextWithKey("App_BiometricAuthentication", SwingLanguageKeys.App_BiometricAuthentication),
                                    SwingLanguage.getInstance().getTextWithKey("App_ConfirmEnableBiometricAuthentication", SwingLanguageKeys.App_ConfirmEnableBiometricAuthentication),
                                    SwingLanguage.getInstance().getTextWithKey("App_Yes", SwingLanguageKeys.App_Yes),
                                    SwingLanguage.getInstance().getTextWithKey("App_No", SwingLanguageKeys.App_No),
                                    activity
                            );

                            appliData.getApplication().setBiometricAuthentication(result == 1);

                            // Local authentication shows message boxes and calls the listener, so
                            // it is posted back to the UI thread once the answer is stored.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    appliData.setReloadShell(false);
                                    validateUserLoginWithDb();
                                }
                            });
                        }
                    };
                    thread.start();
                } else {
                    appliData.setReloadShell(false);
                    validateUserLoginWithDb();
                }
            } else {
                // If the database fails to open after the sync, only this message is shown and no
                // login is attempted.
                SwingMessageBox.showInfoMessage(
                        SwingLanguage.getInstance().getTextWithKey(
                                "SwingMobileViewController_mgErrorOpenDb",
                                SwingLanguageKeys.App_ErrorOpenDB
                        ),
                        activity
                );
            }
        }
    }

    @Override
    public void executeQueryAsyncDidFinish(SwingDataTable result) {

    }

    /**
     * If the database fails to open, the error is shown and the method still goes on. It returns
     * true only when the database is open and the user authenticates against it. A locked
     * application skips the user data loading and the listener, and only brings the shell back.
     */
    public boolean validateUserLoginWithDb() {
        if (!appliData.getDatabase().isOpen()) {
            if (!appliData.getDatabase().openDatabase()) {
                SwingMessageBox.showInfoMessage(
                        SwingLanguage.getInstance().getTextWithKey(
                                "SwingMobileViewController_mgErrorDbOpen",
                                SwingLanguageKeys.App_ErrorOpenDB
                        ),
                        activity
                );
            }
        }

        boolean result = false;
        if (appliData.getDatabase().isOpen()) {
            if (!appliData.getBaseUserData().authenticateUserWithDatabase(appliData.getDatabase())) {
                SwingMessageBox.showInfoMessage(
                        SwingLanguage.getInstance().getTextWithKey(
                                "SwingMobileViewController_mgErrorAuthentication",
                                SwingLanguageKeys.App_ErrorLogin
                        ),
                        activity
                );
            } else {
                if (SwingMobileApplication.lockApplication) {
                    // Si l'application est verrouillee on relance directement le Shell
                    SwingMobileApplication.lockApplication = false;
                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing shell activity forward
                    // instead of stacking a new instance.
                    final Intent intent = new Intent(appliData.getActivity(), SwingShellMainView.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                } else {

                    // Stores the language that the sync may have just applied on the user record
                    // before the structure data is loaded for the user's tree id and user id.
                    appliData.getBaseUserData().setCodeLanguage(SwingLanguage.getInstance().getCodeLanguage());

                    appliData.getStructureCom().loadDataWithStructurecom_ID(appliData.getBaseUserData().getBaseUserTreeId());
                    appliData.getStructureCom().loadDataWithRepresentant_ID(appliData.getBaseUserData().getBaseUserId());

                    listener.validateUserLoginWitDbDidFinish(appliData);

                }
                result = true;
            }
        }

        return result;
    }

    /**
     * Collects every company row into maps keyed ID, name and code, with the user's own company
     * moved to the front. For example, rows 5, 7, 9 with user company 7 give the list [7, 5, 9].
     * With two or more companies a chooser dialog is shown; with zero or one the listener is
     * called at once.
     */
    private void checkCompaniesLinkedToUser() {
        SwingDatabaseQuery query = appliData.getDatabase().databaseQueryFactoryWithQuery("SELECT * FROM sw_sys_company");
        final ArrayList<HashMap<String, String>> companyIDArray = new ArrayList<HashMap<String, String>>();
        long companyID;
        String companyName;
        String companyCode;
        HashMap<String, String> hashMap;
        while (query.fetchQuery()) {
            companyID =  query.fieldValueAsLongByName("company_ID");
            companyName =  query.fieldValueAsStringByName("name");
            companyCode =  query.fieldValueAsStringByName("companyCode");

            hashMap = new HashMap<String, String>();
            hashMap.put("ID", SwingConvert.longToString(companyID));
            hashMap.put("name", companyName);
            hashMap.put("code", companyCode);

            if (companyID == appliData.getBaseUserData().getCompanyID())
                companyIDArray.add(0, hashMap);
            else
                companyIDArray.add(hashMap);

        }
        // The query is closed only after the loop has read every row.
        query.closeQuery();

        // Labels are built by walking the same list, so the dialog's index which points to the
        // same company in companyIDArray. The user's own company gets the localized main-company
        // label in its display text only.
        if (companyIDArray.size() > 1) {
            String title = SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_CompanyChooserTitle);
            final String mainCompany = SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_CompanyChooserMainCompany);
            final ArrayList<String> companyLabels = new ArrayList<String>();

            for (HashMap<String, String> companyData : companyIDArray) {
                companyID =  SwingConvert.stringToLong(companyData.get("ID"));
                companyName =  companyData.get("name");
                companyCode =  companyData.get("code");

                if (companyID == appliData.getBaseUserData().getCompanyID())
                    companyName = mainCompany;

                companyLabels.add(companyName + " (" + companyCode + ")");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title).setItems(companyLabels.toArray(new String[companyLabels.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The stored maps still hold the real database name, so picking the user's own
                    // company sets its actual name and not the main-company label.
                    appliData.getBaseUserData().setCompanyID(Integer.parseInt(companyIDArray.get(which).get("ID")));
                    appliData.getBaseUserData().setCompanyCode(companyIDArray.get(which).get("code"));
                    appliData.getBaseUserData().setCompanyName(companyIDArray.get(which).get("name"));
                    listener.validateUserLoginWitDbDidFinish(appliData);
                }
            });

            AlertDialog alertDlg = builder.create();
            alertDlg.show();
        } else {
            listener.validateUserLoginWitDbDidFinish(appliData);
        }
    }

    /**
     * Returns true only when the database is open and holds the device table. An open database
     * without that table counts as not ready, which sends validateUserLogin to the server path.
     */
    private boolean reallyEnsureDatabaseIsConsistent() {
        if (!appliData.getDatabase().isOpen()) {
            if (!appliData.getDatabase().openDatabase()) {
                SwingMessageBox.showInfoMessage(
                        SwingLanguage.getInstance().getTextWithKey(
                                "SwingMobileViewController_mgErrorDbOpen",
                                SwingLanguageKeys.App_ErrorOpenDB
                        ),
                        activity
                );
            }
        }

        boolean result = appliData.getDatabase().isOpen();
        if (result) {
            result = appliData.getDatabase().tableExists("sw_sys_device");
        }

        return result;
    }

    /**
     * A null session id means the server could not be reached. A value without the "error:" prefix
     * counts as success and is passed on to the listener. Each known error value shows its own
     * message by exact match; any other "error:" value matches no branch and shows nothing.
     */
    public void validateUserLoginWithoutDb() {
        if (appliData.getSynchro().getSessionId() == null) {
            SwingMessageBox.showInfoMessage(
                    SwingLanguage.getInstance().getTextWithKey(
                            "SwingMobileViewController_mgErrorServerConnection",
                            "Connection to Swing server failed. " +
                            "Check your Internet connection and try again."
                    ),
                    getView().getContext()
            );

        } else {
            if (!appliData.getSynchro().getSessionId().startsWith("error:")) {
                listener.validateUserLoginWithoutDbDidFinish();
            } else {
                if (appliData.getSynchro().getSessionId().equals("error:Auth")) {
                    SwingMessageBox.showInfoMessage(
                            SwingLanguage.getInstance().getTextWithKey(
                                    "SwingMobileViewController_mgErrorServerAuthentication",
                                    SwingLanguageKeys.App_UserAuthError
                            ),
                            getView().getContext()
                    );
                } else if (appliData.getSynchro().getSessionId().equals("error:IdMobile")) {
                    SwingMessageBox.showInfoMessage(
                            SwingLanguage.getInstance().getTextWithKey(
                                    "SwingMobileViewController_mgErrorIdMobile",
                                    SwingLanguageKeys.App_ErrorIdMobile
                            ),
                            getView().getContext()
                    );
                } else if (appliData.getSynchro().getSessionId().equals("error:IsMobile")) {
                    SwingMessageBox.showInfoMessage(
                            SwingLanguage.getInstance().getTextWithKey(
                                    "SwingMobileViewController_mgErrorUserMobile",
                                    SwingLanguageKeys.App_ErrorUserMobile
                            ),
                            getView().getContext()
                    );
                } else if (appliData.getSynchro().getSessionId().equals("error:Session")) {
                    SwingMessageBox.showInfoMessage(
                            SwingLanguage.getInstance().getTextWithKey(
                                    "SwingMobileViewController_mgErrorSession",
                                    SwingLanguageKeys.App_ErrorSessionCreation
                            ),
                            getView().getContext()
                    );
                } else if (appliData.getSynchro().getSessionId().equals("error:Licence")) {
                    SwingMessageBox.showInfoMessage(
                            SwingLanguage.getInstance().getTextWithKey(
                                    "SwingMobileViewController_mgErrorLicence",
                                    SwingLanguageKeys.App_ErrorLicence
                            ),
                            getView().getContext()
                    );
                } else if (appliData.getSynchro().getSessionId().equals("error:Db")) {
                    SwingMessageBox.showInfoMessage(
                            SwingLanguage.getInstance().getTextWithKey(
                                    "SwingMobileViewController_mgErrorDbConnection",
                                    SwingLanguageKeys.App_mgErrorDbConnection
                            ),
                            getView().getContext()
                    );
                } else if (appliData.getSynchro().getSessionId().equals("error:ConfigFile")) {
                    SwingMessageBox.showInfoMessage(
                            SwingLanguage.getInstance().getTextWithKey(
                                    "SwingMobileViewController_mgErrorConfig",
                                    SwingLanguageKeys.App_ErrorServerConfFile
                            ),
                            getView().getContext()
                    );
                }
            }
        }
    }

    /**
     * Starts the chain that ends in login: preparation completes in createNewDatabaseDidFinish,
     * which starts the sync, whose completion in synchronizeAsyncDidFinish authenticates locally.
     */
    public void createNewDatabase() {
        appliData.getSynchro().setListener(this);
        appliData.getSynchro().synchroViewActivate();
        appliData.getSynchro().prepareNewDatabaseAsync();
    }

    public SwingUserLoginView getView() {
        return view;
    }

    @Override
    public void endAnimation(String codeAnimation) {

    }

    /**
     * Called by the view when the user submits. The boolean result is dropped because the outcome
     * is reported through message boxes or the listener.
     */
    @Override
    public void userLoginDidFinish() {
        validateUserLogin();
    }

    public void showView() {
        view.show();
    }

    public void hideView() {
        view.hide();
    }

    /**
     * The Boolean from loginUser is not passed on; onPostExecute reads the outcome from the
     * synchro session id instead.
     */
    private class ValidateUserLoginWithoutDbTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... args) {
            return appliData.getSynchro().loginUser();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            validateUserLoginWithoutDb();
        }
    }
}
