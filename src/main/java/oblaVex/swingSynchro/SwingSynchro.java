/*
 * Wraps a SwingSynchroEngine that it creates in the constructor and registers itself on as
 * listener, and forwards most calls straight to that engine. The login methods refresh the cached
 * session id afterwards, and SwingMobileApplication.swingV4 chooses between engine variants for
 * login and remote SQL. Engine callbacks are relayed to two listeners the application sets:
 * listener for the end of async database creation, sync and queries, and listenerTask for sync
 * task steps and saving user info. The class also owns a progress dialog fragment on the engine's
 * activity; status, progress and finish callbacks update or remove it only while it is showing.
 */
package oblaVex.swingSynchro;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingBaseUserData;

import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellProgressView.SwingShellProgressView;
import oblaVex.swingSynchro.swingSyncTools.SwingSynchroEngine;
import oblaVex.swingSynchro.swingSyncTools.SwingSynchroEngineListener;
import oblaVex.swingSynchro.swingSyncTools.SwingSynchroTaskEnum;
import oblaVex.swingUtils.SwingConvert;

/**
 * <P>Classe SwingSynchro</P>
 * <P>Cette classe s'occupe de la synchronisation et gère l'interaction avec l'utilisatuer lors de la synchronisation</P>
 */
public class SwingSynchro implements SwingSynchroEngineListener {
    /**
     * Created once in the constructor; every server and database call in this class goes through
     * it.
     */
    private SwingSynchroEngine synchroEngine;
    /**
     * Volatile, so the dialog assigned in synchroViewInit is visible to the callbacks whichever
     * thread runs them; it stays null until synchroViewActivate is called.
     */
    private volatile SwingShellProgressView synchroView;

    /**
     * Cached session id; getSessionId reloads it from the engine whenever it is null or starts
     * with "error:".
     */
    private String session_Id;

    /**
     * Optional: every use is guarded by a null check.
     */
    private SwingSynchroListener listener;
    /**
     * Called without a null check in SwingSynchroEngineSynchroTask and saveUserInfo, so it must be
     * set before the engine reports a task step or asks to save user info.
     */
    private SwingSynchroTaskListener listenerTask;

    //region------------- constructeur de la classe

    public SwingSynchro(Activity context, SwingDatabase database, String session_Id, SwingBaseUserData userData, SwingAppliParameters swingAppliParameters) {
        synchroEngine = new SwingSynchroEngine(database, session_Id, userData, swingAppliParameters, context);
        // Routes all engine callbacks to the overrides below.
        synchroEngine.setListener(this);
    }
    //endregion

    //region------------- gestion de la connection au serveur

    public boolean loginUser(){
        boolean result;
        // The V4 engine logs in through loginUserEx(false); other versions use loginUser.
        if(SwingMobileApplication.swingV4){
            result = synchroEngine.loginUserEx(false);
        }
        else{
            result = synchroEngine.loginUser();
        }
        // getSessionId only reloads from the engine when the cached value is null or an error
        // string, so a valid id cached earlier is kept.
        session_Id = getSessionId();
        return result;
    }

    public boolean logoutUser(){
        return synchroEngine.logoutUser();
    }

    public boolean loginUserAuto(){
        boolean result = synchroEngine.loginUserAuto();
        session_Id = getSessionId();
        return result;
    }

    public boolean loginUserExAuto(){
        boolean result = synchroEngine.loginUserExAuto();
        session_Id = getSessionId();
        return result;
    }

    public boolean isSessionOnline(){
        return synchroEngine.isSessionOnline();
    }

    /**
     * Joins each list into one semicolon-separated string after passing each item through
     * cleanCSV; for example keys ["a","b"] give "a;b". A null or empty list gives "".
     */
    public boolean saveUserInfo(ArrayList<String> aKey, ArrayList<String> aValue){
        String key = "";
        String value = "";

        if ( aKey != null ) {
            for ( int i = 0; i < aKey.size(); i++ )
            {
                String tmp = SwingConvert.cleanCSV( aKey.get(i) );
                // The first item is assigned directly and later ones are appended after a ";", so
                // the result has no leading separator.
                if ( i > 0 )
                {
                    key = String.format( "%s;%s", key, tmp );
                }
                else {
                    key = tmp;
                }
            }
        }

        if ( aValue != null ) {
            for ( int i = 0; i < aValue.size(); i++ )
            {
                String tmp = SwingConvert.cleanCSV( aValue.get(i) );
                if ( i > 0 )
                {
                    value = String.format( "%s;%s", value, tmp );
                }
                else {
                    value = tmp;
                }
            }
        }

        // Both joined strings go to the engine together, and its boolean is returned.
        return synchroEngine.saveUserInfo(key, value);
    }

    public SwingDataTable executeQuery(String sql){
        return synchroEngine.executeQuery(sql);
    }

    public String remoteSql(String userName, String codeInBase64){
        // Remote SQL goes through remoteSqlV4 or remoteSqlV3 depending on the swingV4 flag.
        if (SwingMobileApplication.swingV4)
            return synchroEngine.remoteSqlV4(userName, codeInBase64);
        else
            return synchroEngine.remoteSqlV3(userName, codeInBase64);
    }

    public void createNewDatabaseAsync(){
        synchroEngine.createNewDatabaseAsync();
    }

    public void prepareNewDatabaseAsync(){
        synchroEngine.prepareNewDatabaseAsync();
    }

    public String processGenericRowsInDatabase(String xmlInstructions, boolean quicksyncParam){
        return synchroEngine.processGenericRowsInDatabase(xmlInstructions, quicksyncParam);
    }

    public String updateRowsInDatabase(String tableName, String rowID, String rows, boolean fullSync, int retry){
        return synchroEngine.updateRowsInDatabase(tableName, rowID, rows, fullSync, retry);
    }

    public String addGPSPosition(String token){
        return synchroEngine.addGPSPosition(token);
    }

    public String sendEvent(String code, String textA, String textB, String textC, String textD, String textE, String textF, String textG){
        return synchroEngine.sendEvent(code, textA, textB, textC, textD, textE, textF, textG);
    }

    public String executePlugin(String params, String xmlVerbs, String xmlDocument){
        return synchroEngine.executePlugin(params, xmlVerbs, xmlDocument);
    }

    public String webserviceDiva(String requestXML, String requestParams, String argumentList, String requestSerialAuto, String darwinAuth){
        return synchroEngine.webserviceDiva(requestXML, requestParams, argumentList, requestSerialAuto, darwinAuth);
    }

    public String externalHttpCall(String call_id, String http_url, String http_method, String http_headers, String http_data){
        return synchroEngine.externalHttpCall(call_id, http_url, http_method, http_headers, http_data);
    }

    public void synchronizeAsync(int args){
        synchroEngine.synchronizeAsync(args);;
    }

    public boolean synchronize(int args){
        return synchroEngine.synchronize(args);
    }

    public boolean updateDb(int currentDataVersion){
        return synchroEngine.updateDb(currentDataVersion);
    }

    /**
     * Crée et affiche la vue de progression de la synchronisation
     *
     */
    private void synchroViewInit() {
        String message = SwingLanguage.getInstance().getTextWithKey("SwingSynchro_lbSynchronization", SwingLanguageKeys.App_lbSync);
        String status = SwingLanguage.getInstance().getTextWithKey("SwingSynchro_mgInitialisation", SwingLanguageKeys.App_mgSyncInit);

        // The cast requires the engine's activity to be an AppCompatActivity; any other activity
        // raises a ClassCastException.
        AppCompatActivity mAct = (AppCompatActivity) synchroEngine.getActivity();
        FragmentManager fm = mAct.getSupportFragmentManager();
        synchroView = SwingShellProgressView.newInstance(message, status);
        // Each call makes a new dialog and overwrites synchroView, so an earlier dialog is no
        // longer reachable by synchroViewClose.
        synchroView.show(fm, "swing_fragment_alert");
    }

    public void synchroViewActivate() {
        synchroViewInit();
    }

    /**
     * Ferme la vue de progression si elle est affichée
     *
     */

    public void synchroViewClose() {
        // Does nothing if the dialog was never created or is no longer showing.
        if ( this.synchroView != null ) {
            if ( this.synchroView.isShowing() ) {
                // 10000 is what SwingSynchroEngineUiProgress would set for a reported value of 100
                // (100 × 100).
                this.synchroView.setProgress( 10000 );
                AppCompatActivity mAct = (AppCompatActivity) synchroEngine.getActivity();
                FragmentManager fm = mAct.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state.
                ft.remove(this.synchroView).commitAllowingStateLoss();
            }
        }
    }
    //endregion


    //region------------- accesseur de la variable sessionid
    public String getSessionId() {
        // Null or an "error:" prefix is treated as having no usable id, so the engine is asked
        // again.
        if(null == this.session_Id || this.session_Id.startsWith("error:"))
            this.session_Id = synchroEngine.getSessionId();
        return this.session_Id;
    }

    /**
     * The value set here is returned by getSessionId unless it is null or starts with "error:".
     */
    public void setSession_Id(String session_Id) {
        this.session_Id = session_Id;
    }
    //endregion


    //region------------- méthodes de call back de la synchroEngine avec l'UI
        @Override
        public void SwingSynchroEngineCreateNewDatabaseAsyncDidFinish(){
            // The dialog is closed before the listener is told, so the listener sees the progress
            // view already removed.
            this.synchroViewClose();
            if(null != listener){
                listener.createNewDatabaseDidFinish();
            }
        }

        @Override
        public void SwingSynchroEngineSynchronizeAsyncDidFinish(){
            this.synchroViewClose();
            if(null != listener){
                listener.synchronizeAsyncDidFinish();
            }
        }

        @Override
        public void SwingSynchroEngineExecuteQueryAsyncDidFinish(SwingDataTable result){
            // Query completion leaves the progress dialog as it is and only passes the result on.
            if(null != listener){
                listener.executeQueryAsyncDidFinish(result);
            }
        }

        @Override
        public void SwingSynchroEngineSynchroTask(SwingSynchroTaskEnum synchroTask){
            //UI
            listenerTask.synchroTask(synchroTask);
        }

        //méthodes d'affichage d'un état de synchronisation
        @Override
        public void SwingSynchroEngineUiMessageInfo(String values){
            //UI
            if ( this.synchroView != null && this.synchroView.isShowing()) {
                this.synchroView.setTextStatus(values);
            }
        }

        @Override
        public void SwingSynchroEngineUiMessageError(String values){
            //UI
            if ( this.synchroView != null && this.synchroView.isShowing()) {
                this.synchroView.setTextStatus(values);
            }
        }

        @Override
        public void SwingSynchroEngineUiProgress(String values){
            //UI
            if ( this.synchroView != null && this.synchroView.isShowing()) {
                // The string must parse as a float or NumberFormatException is thrown; "0.75"
                // gives 75.0 and then 75, and the int cast truncates, so "0.999" gives 99.
                float tmp = Float.parseFloat( values ) * 100.0f;
                int progress = (int) tmp;
                 this.synchroView.setProgress(progress);
            }
        }

        @Override
        public void SwingSynchroEngineHideSyncUI(){
            //UI
            this.synchroViewClose();
        }

        @Override
        public void saveUserInfo(){
            //UI
            listenerTask.saveUserInfo();
        }

    //endregion


    //region------------- gestion des listener de la classe

    /**
     *interface Listener
     */

    public void setListener(SwingSynchroListener listener) {
        this.listener = listener;
    }

    public void setListenerTask(SwingSynchroTaskListener listenerTask) {
        this.listenerTask = listenerTask;
    }
    //endregion

    public SwingSynchroEngine getSynchroEngine() { return synchroEngine; }
}
