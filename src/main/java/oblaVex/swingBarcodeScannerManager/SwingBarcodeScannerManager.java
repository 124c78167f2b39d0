package oblaVex.swingBarcodeScannerManager;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.socketmobile.scanapi.ISktScanDecodedData;
import com.elratix.socketmobilelib.DeviceInfo;
import com.elratix.socketmobilelib.ScanApiHelper;

import java.util.ArrayList;

import telroRo.swingBarcodeScanner.forms.SwingBarcodeScannerNfcMessageView;

import swingMain.classes.SwingAppliData;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingScript.SwingScriptKeywords;
import oblaVex.swingScript.SwingScriptTokenCouple;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.swingShellScriptManager.SwingShellScriptManagerItemType;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * La classe SwingBarcodeScannerManager permet de gérer les lecteurs de codes-barres
 *
 */

public class SwingBarcodeScannerManager implements SwingShellIntentEventListener, ZebraBarcodeScannerListener, ScanApiHelper.ScanApiHelperNotification
{
    //region Static var
    public static final int SCAN_QRCODE_REQCODE = 256;               // Code-Requête obligatoire pour les QRCode
    public static final int SCAN_BARCODE_REQCODE = 257;              // Code-Requête obligatoire pour les codes-barres

    //endregion


    //region Private attribute
    private SwingAppliData appliData;                                // Données de l'application
    private SwingBarcodeScannerNfcMessageView layNfc;                // Layout personnalisé de la saisie NFC
    private ZebraBarcodeScannerManager zebraManager;                 // Manager des scannes Zebra
    private NfcAdapter nfcAdapter;                                   // NfcAdapter
    private ScanApiHelper socketMobileApiHelper;                     // Manager pour le socket Mobile scanner
    private ArrayList<SwingBarcodeScannerManagerListener> barcodeScannerListener;  // Liste des interface d'event
    private boolean isConnected;                                     // Flag si le scanner est connecté
    private SwingBarcodeScannerType scannerType;                     // Type de scanner courant
    private String scriptCodeOnScan;                                 // Event si scan
    private String scriptCodeOnDisconnect;                           // Event si deconnexion
    private String scriptCodeOnLowBattery;                           // Event si batterie faible
    private String scriptCodeOnConnect;                              // Event si connexion
    private boolean isClosingNfcScreen;                              // Flag si l'écran NFC est en mode fermeture
    private boolean nfcAvailable;                                    // Flag si le NFC est utilisable
    private boolean isScanning;                                      // Flag indiquant si le scanner est en mode scan
    private String lastBarcodeString;                                // Dernier code-barres ou QRCode scanné

    //endregion


    //region Constructor & initialization
    /**
     * Construction
     */
    public SwingBarcodeScannerManager(SwingAppliData appliDataIn)
    {
        appliData = appliDataIn;
        // Creer la liste des listeners
        barcodeScannerListener = new ArrayList<SwingBarcodeScannerManagerListener>();
        isClosingNfcScreen = false;
    }
    //endregion


    //region Connection management
    /**
     * Connection à un scanner donné par son code texte
     */
    public void connectWithScannerTypeStr(String scannerTypeTxt)
    {
        if(scannerTypeTxt == null)
            return;

        // A null type is ignored without connecting or firing events; the text is converted by
        // SwingConvert.stringToBarcodeScannerType.
        connectWithScannerType(SwingConvert.stringToBarcodeScannerType(scannerTypeTxt));
    }

    // Connection
    public boolean connectWithScannerType(SwingBarcodeScannerType scannerTypeIn)
    {
        // Conservation du type de scan
        this.scannerType = scannerTypeIn;

        // En fonction du type de scanner
        switch (scannerType)
        {
            // The device camera acts as the scanner, so the connection is reported at once if a
            // camera is available.
            case QRCode:

                // Si la camera n'est pas fonctionnelle
                if(!SwingDeviceInfo.isVideoCameraAvailable(appliData.getActivity()) )
                    return false;

                // Signaler connection
                _deviceDidConnect();

                return true;

            // nfcAvailable tracks whether the hardware exists, not whether NFC is switched on.
            case NFC:

                if(SwingDeviceInfo.isNfcAvailable(appliData.getActivity()))
                {
                    nfcAvailable = true;

                    // Activation
                    if(enableNfc())
                        _deviceDidConnect();
                }
                else
                {
                    nfcAvailable = false;
                    return false;
                }


                // True is returned even when NFC is off; in that case no connect event fires and
                // isConnected is left unchanged.
                return  true;

            case SocketMobile:

                // Si le bluetooth n'est pas fonctionnel
                if(!SwingDeviceInfo.isBluetoothAvailable(appliData.getActivity()) )
                {
                    Toast.makeText(appliData.getActivity(), SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_BluetoothNotAvailable), Toast.LENGTH_LONG).show();
                    return false;
                }

                // Si le bluetooth n'est pas activé
                if(!BluetoothAdapter.getDefaultAdapter().isEnabled())
                {
                    Toast.makeText(appliData.getActivity(), SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_BluetoothNotActivated), Toast.LENGTH_LONG).show();
                    // Only a toast is shown here: no helper is opened, and the method still
                    // returns true.
                    return true;
                }

                // Creation Objet de gestion
                if(socketMobileApiHelper == null)
                {
                    socketMobileApiHelper = new ScanApiHelper();
                    socketMobileApiHelper.setNotification(this);
                }


                // Lancement
                socketMobileApiHelper.open();

                // The connect event is not fired here. It comes later from onDeviceArrival, when a
                // scanner actually shows up.
                return true;

            // Any previous Zebra manager is released first, so its receiver is not left
            // registered. Reconnecting therefore fires a disconnect event before the new connect
            // event.
            case ZebraAndroid:

                // Libere scanner connecté
                if(zebraManager != null)
                    disconnectDevice();

                // Creer
                zebraManager = new ZebraBarcodeScannerManager(appliData, this);

                // Signaler connection
                _deviceDidConnect();

                return true;
        }


        return true;
    }

    /**
     * Returns true only if NFC is already on. Otherwise the user may be sent to the wireless
     * settings, but false is still returned because NFC is off at this point.
     */
    public boolean enableNfc()
    {
        // NFC Activé ?
        nfcAdapter= NfcAdapter.getDefaultAdapter(appliData.getActivity().getApplicationContext());

        // Si le NFC est déjà activé
        if(nfcAdapter.isEnabled())
            return  true;


        // A result of 1 opens the system wireless settings; any other answer leaves NFC off.
        if(SwingMessageBox.showQuestionMessage(appliData.getApplicationParams().getParamWithCode("Main.CompanyName"), SwingLanguage.getInstance().getTextWithKey("FBarcodeActivateNfc", SwingLanguageKeys.App_AskForActivateNFC), SwingLanguage.getInstance().getTextWithKey("Gen_OK", SwingLanguageKeys.App_OK), SwingLanguage.getInstance().getTextWithKey("Gen_Annuler", SwingLanguageKeys.App_Cancel), appliData.getActivity()) == 1)
        {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            appliData.getActivity().startActivity(intent);
        }

        return false;
    }

    public boolean isNfcEnabled()
    {
        // NFC Activé ?
        nfcAdapter= NfcAdapter.getDefaultAdapter(appliData.getActivity().getApplicationContext());

        return nfcAdapter.isEnabled();
    }

    /**
     * The disconnect event and script always run, whatever the scanner type and even if nothing
     * was connected.
     */
    public void disconnectDevice()
    {
        // Deconnexion par Socket Mobile
        if(scannerType == SwingBarcodeScannerType.SocketMobile)
        {
            if(socketMobileApiHelper != null)
                socketMobileApiHelper.close();
        }
        else if (scannerType == SwingBarcodeScannerType.ZebraAndroid)  // Si scanner Zebra
        {
            if(zebraManager != null)
            {
                // Desinscrire le broadcast receiver
                if(zebraManager.isReceiversRegistered())
                {
                    // zebraManager is cleared only when its receivers were registered. After
                    // onPause it stays set, and the next connect releases it again.
                    appliData.getActivity().unregisterReceiver(zebraManager.myBroadcastReceiver);
                    zebraManager.unRegisterScannerStatus();

                    zebraManager = null;
                }
            }
        }


        // Signaler deconnection
        _deviceDidDisconnect();
    }

    /**
     * The listeners run before the connect script; the script also receives the last scanned code,
     * if there is one.
     */
    private void _deviceDidConnect()
    {
        // Memorisation
        isConnected = true;

        // Balise Event
        for(SwingBarcodeScannerManagerListener listener : barcodeScannerListener)
            listener.deviceDidConnect();



        // Appel script Event
        if(scriptCodeOnConnect != null && scriptCodeOnConnect.length() > 0)
            runScript(scriptCodeOnConnect);
    }

    private void _deviceDidDisconnect()
    {
        // Memorisation
        isConnected = false;

        // Balise Event
        for(SwingBarcodeScannerManagerListener listener : barcodeScannerListener)
            listener.deviceDidDisconnect();


        // Appel script Event
        if(scriptCodeOnDisconnect != null && scriptCodeOnDisconnect.length() > 0)
            runScript(scriptCodeOnDisconnect);
    }

    private void _barcodeDidScan(String barcodeStr)
    {
        // Scans that arrive while not connected are dropped without notifying anyone.
        if(!isConnected)
            return;

        // Memorisation
        this.lastBarcodeString = barcodeStr;

        // Balise Event
        for(SwingBarcodeScannerManagerListener listener : barcodeScannerListener)
            listener.barcodeDidScan(barcodeStr);


        // Appel script Event
        if(scriptCodeOnScan != null && !scriptCodeOnScan.isEmpty())
            runScript(scriptCodeOnScan);
    }

    //endregion


    // ---------- Scanner actions

    /**
     *  Scanner un QRCode ou un code-barres.
     */
    public void scan()
    {
        // Si connecté
        if(!isConnected)
            return;

        // Flag de scan
        isScanning = true;

        // En fonction du type de scanner
        switch (scannerType)
        {
            case QRCode:
                startQRcodeScan();
                break;

            case NFC:

                startNfcScan(true);
                break;

            case ZebraAndroid:

                if(zebraManager != null)
                    zebraManager.startSoftScanTrigger();

                break;

            // SocketMobile and the other types have no software trigger; scan only sets isScanning
            // for them.
            default:
                break;
        }
    }

    /**
     *  Déclencher le scan d'un QRCode
     */
    private void startQRcodeScan()
    {
        if(isConnected)
        {
            // The result comes back through onIntentFinished with SCAN_QRCODE_REQCODE, and the
            // code is read from the SCAN_RESULT extra.
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "SCAN_MODE");
            // Registering here is what routes the activity result back to this manager;
            // onIntentFinished removes it again.
            appliData.getShell().getShellMainView().getStackIntentResult().add(this);
            appliData.getShell().getShellMainView().startActivityForResult(intent, SCAN_QRCODE_REQCODE);
        }
    }

    /**
     *  Déclencher le scan d'un code NFC
     */
    private void startNfcScan(boolean showNfcScreenIn)
    {
        if(isConnected)
        {
            // Tags reach this manager through onNewIntent, which returns early unless isScanning
            // is set and the type is NFC.
            enableForegroundDispatch();
            appliData.getShell().getShellMainView().getStackIntentResult().add(this);
            appliData.getShell().getShellMainView().setBarcodeScannerNfcActive(true);

            if(showNfcScreenIn)
                showNfcScreen();
        }
    }

    /**
     * Active la capture NFC
     */
    private boolean enableForegroundDispatch()
    {
        // Foreground dispatch is only attempted on SDK levels above 9 and once enableNfc or
        // isNfcEnabled has fetched the adapter.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD && nfcAdapter != null)
        {
            Log.d("SwingMobile", "[SwingBarcodeScannerManager]{enableForegroundDispatch()} **** ENABLE()");

            try
            {
                Class<?> activityClass = appliData.getActivity().getClass();
                Intent activityIntent = new Intent(appliData.getActivity(), activityClass);

                int requestCode = 0;
                int flags = 0;
                // SINGLE_TOP makes a discovered tag go to the running activity's onNewIntent
                // instead of starting a new instance. Request code 0 and flags 0 are used.
                PendingIntent pIntent = PendingIntent.getActivity(appliData.getActivity(), requestCode, activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flags);
                // With null filters and tech lists, every discovered tag is dispatched to this
                // activity while it is in the foreground.
                nfcAdapter.enableForegroundDispatch(appliData.getActivity(), pIntent, null, null);

                return true;
            }
            catch (Exception e)
            {
                Log.e("SwingMobile", "[SwingBarcodeScannerManager]{enableForegroundDispatchForActivity}", e);
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Désactive la capture NFC
     */
    private boolean disableForegroundDispatch()
    {
        // Android requires foreground dispatch to be disabled before the activity pauses; onPause
        // relies on this method for that.
        Log.d("SwingMobile", "[SwingBarcodeScannerManager]{disableForegroundDispatch()} **** DISABLE ");

        // Si non géré
        if(!(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD && nfcAdapter != null))
            return false;

        // Desactiver le dispache
        nfcAdapter.disableForegroundDispatch(appliData.getActivity());

        return true;
    }

    //region Overidding
    @Override
    public void onIntentFinished(int requestCode, int resultCode, Intent data)
    {
        // Appel activiy Android
        if(requestCode == SCAN_QRCODE_REQCODE)
        {
            // Réinit flag de scan
            isScanning = false;

            // Plus besoin de recevoir le retour.
            appliData.getShell().getShellMainView().getStackIntentResult().remove(this);

            // Si résultat OK
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    // If reading the result throws, the error is logged and no scan event fires.
                    String contents = data.getStringExtra("SCAN_RESULT");
                    _barcodeDidScan(contents);
                }
                catch (Exception e)
                {
                    Log.e("SwingMobile", "[SwingBarcodeScannerManager]{onIntentFinished}", e);
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {


        // Ce n'est pas un scanner NFC ?
        if(scannerType != SwingBarcodeScannerType.NFC || !isScanning)
            return;

        // New intent voit un tag, dans le cas où ce n'est pas voulu ?
        String action = intent.getAction();
        if (!NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) && !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))
            return;


        // Masquer l'écran
        hideNfcScreen();

        // Reset flag
        appliData.getShell().getShellMainView().setBarcodeScannerNfcActive(false);

        // Without a scan script the NFC scan is one-shot: scanning stops after this tag. With a
        // script, scanning stays on so every tag runs it again.
        if (scriptCodeOnScan == null || scriptCodeOnScan.length() == 0)
        {
            isScanning = false;

            // Plus besoin de recevoir le retour.
            appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
        }


        // Si des codes sont gérés
        if(NfcAdapter.ACTION_TAG_DISCOVERED.equals(action))
        {
            // Above SDK 9 the identifier comes from the Tag object; otherwise the raw EXTRA_ID
            // bytes are used if present. Either way it is converted to a hex string.
            if(Build.VERSION.SDK_INT  > Build.VERSION_CODES.GINGERBREAD)
            {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

                // Y-en t'il un de gerer ?
                _barcodeDidScan(SwingConvert.dataToHexaString(tag.getId(), false));
            }
            else
            {
                // Y-en t'il un de gerer ?
                byte[] cardIdByteArr = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
                if(cardIdByteArr != null)
                    _barcodeDidScan(SwingConvert.dataToHexaString(cardIdByteArr, false));
            }
        }
        else
        {
            // Si tag lu
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if(rawMsgs != null && rawMsgs.length > 0)
            {
                NdefMessage msg = (NdefMessage) rawMsgs[0];
                if(msg.getRecords() != null && msg.getRecords().length > 0)
                {
                    // Only the first record of the first NDEF message is read, using the NDEF text
                    // record layout.
                    byte[] payload = msg.getRecords()[0].getPayload();

                    // Get the Text Encoding
                    String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";

                    // Get the Language Code, e.g. "en"
                    int languageCodeLength = payload[0] & 63;

                    // Get the Text
                    try
                    {
                        // The status byte has two parts. Bit 7 chooses UTF-8 or UTF-16, and its
                        // low 6 bits give the language code length. The text follows that code.
                        // Example: payload 0x02 'e' 'n' 'h' 'i' gives length 2, offset 3, count
                        // 5-2-1=2, so the text is "hi".
                        String code = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
                        _barcodeDidScan(code);
                    }
                    catch(Exception e)
                    {
                        // If decoding fails, the error is logged and no scan event fires.
                        Log.e("SwingMobile","[SwingBarcodeScannerManager]{onNewIntent}", e);
                    }
                }
            }
        }
    }

    /**
     * Foreground dispatch does not survive a pause, so it is set again on each resume to match
     * isScanning.
     */
    @Override
    public void onResume()
    {
        Log.d("SwingMobile","[SwingBarcodeScannerManager]{onResume()} **** ");

        // En fonction du type de scanner
        if(scannerType == SwingBarcodeScannerType.NFC && nfcAdapter != null)
        {
            // Doit-on activer le scan
            if(isScanning)
                enableForegroundDispatch();
            else
                disableForegroundDispatch();
        }
        else if(scannerType == SwingBarcodeScannerType.ZebraAndroid)      // Si scanner Zebra
        {
            if(zebraManager != null)
            {
                if(!zebraManager.isReceiversRegistered())
                    zebraManager.registerReceivers();
            }
        }
    }

    /**
     * The Zebra receivers are unregistered here, but zebraManager is kept so that onResume can
     * register them again.
     */
    @Override
    public void onPause()
    {
        Log.d("SwingMobile","[SwingBarcodeScannerManager]{onPause()} ****");

        // En fonction du type de scanner
        if(scannerType == SwingBarcodeScannerType.NFC && nfcAdapter != null)
            disableForegroundDispatch();
        else if(scannerType == SwingBarcodeScannerType.ZebraAndroid)      // Si scanner Zebra
        {
            if(zebraManager != null)
            {
                if(zebraManager.isReceiversRegistered())
                {
                    appliData.getActivity().unregisterReceiver(zebraManager.myBroadcastReceiver);
                    zebraManager.unRegisterScannerStatus();
                }
            }
        }
    }

    /**
     * The back press is consumed while the NFC screen exists, including during its fade-out.
     * Listeners get barcodeCanceled only once, before closing starts.
     */
    @Override
    public boolean onBackPressed()
    {
        // Si le layout NFC est visible
        if(layNfc != null)
        {
            if(!isClosingNfcScreen)
            {
                hideNfcScreen();

                for(SwingBarcodeScannerManagerListener listener : barcodeScannerListener)
                    listener.barcodeCanceled();
            }

            return true;
        }

        return false;
    }
    //endregion


    //region Private class

    private class NfcActivationDialogValidate implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            appliData.getActivity().startActivity(intent);

            dialog.dismiss();
        }

    }

    private class GenericDialogCancel implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
        }

    }


    /**
     * Removes the NFC view once the fade-out ends and resets the state, so showNfcScreen can
     * create a new one.
     */
    private class HideNfcScreenListener implements Animation.AnimationListener
    {

        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Retirer l'écran
            appliData.getShell().getShellMainView().removeView(layNfc);
            layNfc = null;
            isClosingNfcScreen = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

    }
    //endregion

    //region Utils
    /**
     * Lancer un script de l'éditeur courant
     *
     * @param scriptCode Code du script
     */
    private void runScript(String scriptCode)
    {
        // The token list stays null until a code has been scanned. After that, every script,
        // including connect and disconnect, receives the last code.
        ArrayList<SwingScriptTokenCouple> tokenList = null;

        // Si on a un token
        if(lastBarcodeString != null && lastBarcodeString.length() > 0)
        {
            // Creer la liste
            tokenList = new ArrayList<SwingScriptTokenCouple>();

            // Ajouter le dernier code
            tokenList.add(new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_STRING, "BarcodeScanner.BarcodeRead", lastBarcodeString));
        }


        // Exécuter le script
        SwingShellSubView view = appliData.getShell().getShellMainView().getCurrentView();
        appliData.getShell().getScriptManager().runScriptWithCode(scriptCode, view, view.getStudioPlayer(), SwingShellScriptManagerItemType.BarcodeScanner_Event_Script, tokenList);
    }
    //endregion

    //region SocketMobile Overide
        /**
         * ScanApiHelper Socket Mobile
         */
        @Override
        public void onDeviceArrival(long result, DeviceInfo deviceInfo)
        {
            // For SocketMobile, connect and disconnect follow device arrival and removal reported
            // by ScanAPI.
            this._deviceDidConnect();
        }

        @Override
        public void onDeviceRemoval(DeviceInfo deviceInfo)
        {
            this._deviceDidDisconnect();
        }

        @Override
        public void onError(long result)
        {
            Log.e("SwingMobile", "[SwingBarcodeScannerManager]{onError()} SocketMobile > ScanAPI is reporting an error : " + result);
        }

        @Override
        public void onDecodedData(DeviceInfo deviceInfo, ISktScanDecodedData decodedData)
        {
            // Lire le code
            _barcodeDidScan(new String(decodedData.getData()));
        }

        @Override
        public void onScanApiInitializeComplete(long result)
        {
            // A non-negative result counts as a successful initialisation.
            if (result >= 0)
            {
                Log.i("SwingMobile", "[SwingBarcodeScannerManager]{onScanApiInitializeComplete()} SocketMobile > Waiting for SocketMobile scanner...");
            }
            else
            {
                Log.e("SwingMobile", "[SwingBarcodeScannerManager]{onScanApiInitializeComplete()} SocketMobile > Error initializing ScanAPI : " + result);
            }
        }

        @Override
        public void onScanApiTerminated()
        {

        }

        @Override
        public void onErrorRetrievingScanObject(long result)
        {
            Log.e("SwingMobile", "[SwingBarcodeScannerManager]{onError()} SocketMobile > Error retrieving ScanObject : " + result);
        }
    //endregion


    //region Zebra Overide
        @Override
        public void barcodeDidScan(String barcodeStr)
        {
            // The Zebra scan goes through the same connected check, storage, listeners and script
            // as every other scanner type.
            _barcodeDidScan(barcodeStr);
        }

        @Override
        public void softScanCanceled()
        {
            // A cancelled Zebra soft scan notifies the listeners only; no script runs.
            for(SwingBarcodeScannerManagerListener listener : barcodeScannerListener)
                listener.barcodeCanceled();
        }
    //endregion


    //region Nfc Manager
        private void showNfcScreen()
        {
            // Sécurité
            if(layNfc != null)
                return;

            // Afficher l'écran
            layNfc = new SwingBarcodeScannerNfcMessageView(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT), "Veuillez présenter un badge", appliData.getActivity());
            appliData.getShell().getShellMainView().addView(layNfc);

            // Animation
            android.view.animation.AnimationSet animSet = new android.view.animation.AnimationSet(false);
            android.view.animation.Animation animFadeIn = new android.view.animation.AlphaAnimation(0.0f, 1.0f);

            animFadeIn.setDuration(220);
            animFadeIn.setInterpolator(new LinearInterpolator());
            animFadeIn.setFillEnabled(true);
            animFadeIn.setFillBefore(true);
            animFadeIn.setFillAfter(true);
            // The fade-in waits 200 ms. Fill-before keeps the view transparent during that wait,
            // so it is fully visible after 200 + 220 = 420 ms.
            animFadeIn.setStartOffset(200);

            animSet.addAnimation(animFadeIn);
            layNfc.startAnimation(animSet);
        }

        private void hideNfcScreen()
        {
            // Sécurité
            if(layNfc == null || isClosingNfcScreen)
                return;

            // Memorisation de la fermeture en cours
            isClosingNfcScreen = true;
            // The shell flag is reset before the 180 ms fade-out finishes.
            appliData.getShell().getShellMainView().setBarcodeScannerNfcActive(false);

            // Animation
            android.view.animation.Animation animFadeOut = new android.view.animation.AlphaAnimation(1.0f, 0.0f);

            animFadeOut.setDuration(180);
            animFadeOut.setInterpolator(new LinearInterpolator());
            animFadeOut.setAnimationListener(new HideNfcScreenListener());

            layNfc.startAnimation(animFadeOut);
            layNfc.setVisibility(View.GONE);
        }
    //endregion

    /**
     * Permet d'ajouter une interface event au scanner
     *
     * @param listener Interface d'event
     */
    public void addBarcodeScannerListener(SwingBarcodeScannerManagerListener listener)
    {
        // Listeners are iterated with for-each, so adding or removing one from inside a callback
        // throws ConcurrentModificationException.
        this.barcodeScannerListener.add(listener);
    }

    /**
     * Supprimer une interface event au scanner
     *
     * @param listener Interface d'event
     */
    public void removeBarcodeScannerListener(SwingBarcodeScannerManagerListener listener)
    {
        this.barcodeScannerListener.remove(listener);
    }


    //region Getter & Setter
    /**
     * Sauve le code du script des événements de batterie faible
     *
     * @param scriptCodeIn Code du script à exécuter
     */
    public void setScriptCodeOnLowBattery(String scriptCodeIn)
    {
        scriptCodeOnLowBattery = scriptCodeIn;
    }

    /**
     * Sauve le code du script des événements de deconnexion du scanner
     *
     * @param scriptCodeIn Code du script à exécuter
     */
    public void setScriptCodeOnDisconnect(String scriptCodeIn)
    {
        this.scriptCodeOnDisconnect = scriptCodeIn;
    }

    /**
     * Sauve le code du script des événements de scan de code-barres
     *
     * @param scriptCodeIn Code du script à exécuter
     */
    public void setScriptCodeOnScan(String scriptCodeIn)
    {
        // For NFC, a non-empty script starts continuous scanning without the NFC screen. An empty
        // or null script stops it and disables dispatch.
        this.scriptCodeOnScan = scriptCodeIn;

        // En fonction du type de scanner
        if(scannerType == SwingBarcodeScannerType.NFC)
        {
            // Un script existe t'il
            if(scriptCodeOnScan != null && scriptCodeOnScan.length() > 0)
            {
                // Doit-on activer le scan
                if(!isScanning)
                {
                    isScanning = true;
                    startNfcScan(false);
                }
            }
            else
            {
                // Doit-on activer le scan
                if(isScanning)
                {
                    isScanning = false;

                    // Plus besoin de recevoir le retour.
                    appliData.getShell().getShellMainView().getStackIntentResult().remove(this);

                    disableForegroundDispatch();
                }
            }
        }
    }

    /**
     * Sauve le code du script des événements de connexion du scanner
     *
     * @param scriptCodeIn Code du script à exécuter
     */
    public void setScriptCodeOnConnect(String scriptCodeIn)
    {
        this.scriptCodeOnConnect = scriptCodeIn;
    }

    /**
     * Sets the flag only; no listener or script is notified.
     */
    public void setConnected(boolean connected)
    {
        isConnected = connected;
    }

    public String getScriptCodeOnDisconnect()
    {
        return scriptCodeOnDisconnect;
    }

    public String getScriptCodeOnConnect()
    {
        return scriptCodeOnConnect;
    }

    public String getScriptCodeOnLowBattery()
    {
        return scriptCodeOnLowBattery;
    }

    public String getScriptCodeOnScan()
    {
        return scriptCodeOnScan;
    }

    public boolean isConnected()
    {
        return isConnected;
    }

    public boolean isNfcAvailable()
    {
        return nfcAvailable;
    }

    public SwingBarcodeScannerType getScannerType()
    {
        return scannerType;
    }

    //endregion

    public void sendTextToDevice(String msgStringIn)
    {

    }
}
