package com.elratix.swingmobileengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.android.colorpicker.DivaltoColors;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.elratix.swingmobileengine.ConfigUpload.SwingConfigUpload;
import com.zebra.sdk.btleComm.DiscoveredPrinterBluetoothLe;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Url;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingAppliScriptInterface;

import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingFile.SwingSDCacheManager;
import oblaVex.swingScript.SwingScriptKeywords;
import oblaVex.swingScript.SwingScriptLexicalAnalyserCache;
import oblaVex.swingScript.SwingScriptLexicalData;
import oblaVex.swingScript.SwingScriptTokenCouple;
import oblaVex.swingScript.models.SwingTryCatchItem;
import oblaVex.swingScript.models.SwingTryCatchStage;
import oblaVex.swingShell.swingShellScriptManager.SwingShellScriptManagerItemType;
import oblaVex.swingUtils.BluetoothLE.SwingBLEManager;
import oblaVex.swingUtils.SwingConfigAlias;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.SwingXPathCollection;

public class SwingMobileApplication extends MultiDexApplication {
  /**message d'IPC à reçevoir. */
  public static final String SWING_URL_MANAGER = "SWING_URL_MANAGER";
  /**variable de mise à jour des informations dans le scheme URL. */
  public static String IPC_URL_SCHEME = "IPC_URL_SCHEME";
  /**variable de mise à jour des informations dans le scheme contact. */
  public static String IPC_CONTACT = "IPC_CONTACT";
  
  // Compte google pour GCM
  /**Numéro du compte GCM. */
  static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
  /**variable de connection. */
  public static boolean swingMobileStarted = false;
  /**Automatic detection. */
  public static int DEVICE_FORMAT_AUTO = 0;
  /**Force tablet display. */
  public static int DEVICE_FORMAT_TABLET = 1;
  /**Force smartphone display. */
  public static int DEVICE_FORMAT_SMARTPHONE = 2;
  
  /**Verrouillage de l'application . */
  public static boolean lockApplication = false;
  
  /**Gestionnaire de couleurs capturées dans les tableaux de couleurs. */
  public static DivaltoColors divaltoColors = new DivaltoColors();
  
  /** Buffer du path XML allant chercher la valeur par défaut par le DialogEdit. */
  public static SwingXPathCollection xPath = new SwingXPathCollection();
  
  /** Buffer du Lexical du projet. */
  public static SwingScriptLexicalData scriptLexicalData = new SwingScriptLexicalData();
  
  /** Buffer de l'analyse lexicale du projet. */
  public static SwingScriptLexicalAnalyserCache scriptLexicalAnalyserCache =
      new SwingScriptLexicalAnalyserCache();

  /** Doit vider le buffer **/
  public static boolean shouldClearScriptLexicalAnalyserCache = false;

  public static void ClearScriptLexicalAnalyserCache() {
    scriptLexicalAnalyserCache = new SwingScriptLexicalAnalyserCache();
    shouldClearScriptLexicalAnalyserCache = true;
  }
  
  public static void ClearScriptLexicalAnalyserCacheIfNeeded() {
    if(shouldClearScriptLexicalAnalyserCache) {
      scriptLexicalAnalyserCache = new SwingScriptLexicalAnalyserCache();
      shouldClearScriptLexicalAnalyserCache = false;
    }
  }
  
  /**densité de l'interface pour le scaling . */
  public static float DENSITY_RATIO = 1;
  /** Script Swing Code lors d'un changement du réseau. */
  private static String scriptCodeOnNetworkChange = "";
  
  /** Script à executer en mode autoStart. */
  public static SwingMobileAutoStart autoStart = null;
  /** variable de vérification de l'autoStart. */
  public static boolean autoStartEnabled = false;
  /** variable de l'autologin. */
  public static boolean applicationAutoLogin = true;
  /** autorise l'autoLogin si possible. */
  public static boolean applicationAllowAutoLogin = false;
  /** nom d'app. */
  public static String switchApplicationId = "";
  
  /** variable de vérification avant l'autoStart. */
  public static boolean applicationIsStarting = true;
  /** Stockage des données de l'application. */
  public static SwingAppliData appliData = null;
  
  /** Permet d'afficher la shape ou seulement le contour. */
  public static boolean debugDisplayControlsOutline = false;
  /** Permet de ne pas traduire tous les textes de la forme. */
  public static boolean debugDontTranslateText = false;
  
  /** Utilise l'ancien module Swing V4. */
  public static boolean swingV4 = false;
  /** Utilise la version Weavy de l'applications, false par défaut. */
  public static boolean weavy = false;
  /** Couleur du Weavy. */
  public static int weavyColor;
  
  /** Gestionnaire des erreurs. */
  private static SwingDebug debug;
  
  /** Liste des imprimantes BlueTooth. */
  public static ArrayList<DiscoveredPrinterBluetooth> bluetoothPrinters;
  /** Liste des imprimantes BlueTooth Le. */
  public static ArrayList<DiscoveredPrinterBluetoothLe> bluetoothLePrinters;
  
  private static SwingConfigUpload server;
  public static SwingBLEManager bleManager;
  
  /**Chargement des paramètres du fichier Xml. */
  public static SwingConfigAlias configAlias;
 
  public static String EXTERNAL_FILE_PROVIDER;
  
  // *********************************************************************************************************************************************
  // *********************************************************************************************************************************************
  // Variables de type privé
  
  private static final String TAG = "MOBILEAPLICATION";
  private static final String PROPERTY_APP_VERSION = "";
  /**Clef enregistré du Service GCM. */
  private String gcmRegistrationKey;
  /**Clef enregistré du Service GCM. */
  private static String regid;
  private GoogleCloudMessaging gcm;
  private Context context;
  private static String schemeUrl;
  private static String schemeUrlScriptCode;
  private QuateRixServiceListener gcmServiceListener;
  
  private static SwingAppliScriptInterface listenerScript;
  
  /** Stockage des paramètres du projet. */
  private static HashMap<String, Object> engineParameters = new HashMap<String, Object>();
  
  /** Résultat de la recherche de version Play Service. */
  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
  /** Récepteur IPC local des URL scheme et des contacts. */
  private BroadcastReceiver mReceiver = new BroadcastReceiver() { 
    @Override
    public void onReceive(Context context, Intent intent) {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        String url = bundle.getString(IPC_URL_SCHEME);
        if (url != null && url.length() > 0) {
          schemeUrl =  url;
          runScriptOnUrl();
        }
        url = bundle.getString(IPC_CONTACT);
        if (url != null && url.length() > 0) {
          schemeUrl = vcardToUrl(context, Uri.parse(url));
          runScriptOnUrl();
        }
      }
    }
  };
  
  // *********************************************************************************************************************************************
  // ****************************************************SERVICES NETWORK**************************
  
  /**Enumération de l'état du Réseau actuel. */
  private static SwingNetworkState networkState;
  /** gestionnaire de l'état du réseau. */
  private static SwingNetworkAvailability networkAvailability;
  /** Service de vérification de l'état du Réseau. */
  private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Connecté par défaut, sauf si l'intent signale une perte de connectivité.
      SwingNetworkState newState = SwingNetworkState.Connected;         
      
      boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
          false);
  
      if (noConnectivity) {
        newState = SwingNetworkState.NotConnected;
      }
      NetworkInfo networkInfo = networkAvailability.getActiveNetwork(context);
      if(networkInfo != null){
        newState = networkInfo.isConnected() ? SwingNetworkState.Connected
            : SwingNetworkState.NotConnected; 
        if(networkInfo.isConnected()){
          newState = (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) 
              ? SwingNetworkState.Mobile : SwingNetworkState.WifiOrOther;
        }
      }
      if (newState != networkState){
        networkState = newState;
        if(listenerScript != null && scriptCodeOnNetworkChange.length() > 0)
        listenerScript.runScript(scriptCodeOnNetworkChange, 
            SwingShellScriptManagerItemType.NetworkChange_Script, null);
      }
    }
  };
  
  // *********************************************************************************************************************************************
  // ****************************************************SERVICES MAIN**************************
  
  @Override
  public void onCreate() {
    super.onCreate();
    debug = new SwingDebug();           
    // Initialization des variables primordiales
    SwingDeviceInfo.OpenGLinitMaxTextureSizeSupported();

    SwingSDCacheManager.clearCache(this);
    engineParameters = new HashMap<String, Object>();
    // Réglage des paramètres par défaut
    SwingMobileApplication.setParameter("DEFAULT_COMPANY_CODE","ISB");
    SwingMobileApplication.setParameter("DATABASE_ENCRYPTION", "0");
    SwingMobileApplication.setParameter("DATABASE_ENCRYPTION_PASSWORD","");
    SwingMobileApplication.setParameter("SHELL_EXIT_APP_ON_RELOAD", "0");
    SwingMobileApplication.setParameter("USE_CACHE_FOLDER", "0");
    SwingMobileApplication.setParameter("PUSH_NOTIFICATION","1");
    SwingMobileApplication.setParameter("FORCE_DEVICE_NAME_IPHONE","0");
    SwingMobileApplication.setParameter("FORCE_DEVICE_NAME_IPAD","0");
    SwingMobileApplication.setParameter("FORCE_DEVICE_NAME_ANDROID","0");
    SwingMobileApplication.setParameter("LAUNCH_MODE","0");
    SwingMobileApplication.setParameter("LAUNCH_BACKGROUND_IMAGE_TRAVELING","1");
    SwingMobileApplication.setParameter("LAUNCH_STRUCTURE_IMAGE_VISIBLE","1");
    SwingMobileApplication.setParameter("LAUNCH_BUTTON_COLOR","9A6799");
    SwingMobileApplication.setParameter("LAUNCH_BUTTON_COLOR_HIGHLIGHTED","A577A4");
    SwingMobileApplication.setParameter("LAUNCH_ACCOUNT_CREATION","1");
    SwingMobileApplication.setParameter("SCREEN_BACKGROUND_IMAGE_FINAL_ALPHA","0.6");
    SwingMobileApplication.setParameter("SERVER_SYNC_PREPARE_TIMEOUT", "240");
    SwingMobileApplication.setParameter("SERVER_PLUGIN_TIMEOUT", "240");
    SwingMobileApplication.setParameter("SERVER_SYNC_DATA_TIMEOUT", "240");
    SwingMobileApplication.setParameter("SERVER_QUERY_TIMEOUT", "240");
    SwingMobileApplication.setParameter("SERVER_UPDATE_TIMEOUT", "240");
    
    // Service GCM
    context = this.getApplicationContext(); 
    connectGCM(context);
    
    // Service IPC Local
    LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(
        SWING_URL_MANAGER));
    
    // Service BLE
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      bleManager  = new SwingBLEManager(context);
    }
    
    // Service Network
    networkState = SwingNetworkState.NotConnected;
    networkAvailability = SwingNetworkAvailability.getInstance();
    networkAvailability.registerNetworkAvailability(this, networkReceiver);
    
    // Service Web server
    server = new SwingConfigUpload(getApplicationContext());
    try {
        server.start();
        Log.w("SwingMobile", "Web server initialized.");
    } catch (Exception e) {
        Log.w("SwingMobile", "The httpd server could not start.");
        e.printStackTrace();
    }
}
  
  // *********************************************************************************************************************************************
  // **************************************************** GESTION DE RESEAU **************************
  
  public static void setScriptCodeOnNetworkChange(String script) {
    scriptCodeOnNetworkChange = script;
  }
  
  public static SwingNetworkState getNetworkState() {
    return networkState;
  }
  
  // *********************************************************************************************************************************************
  // **************************************************** GESTION APP AUTOMATIQUE **************************
  
  public static int getDefaultDeviceFormat() {
    if (Build.MANUFACTURER.toUpperCase().equals("SUNMI") && Build.MODEL.toUpperCase().startsWith("L2")) {
     return DEVICE_FORMAT_SMARTPHONE;
    }
    return DEVICE_FORMAT_AUTO;
  }
  
  // *********************************************************************************************************************************************
  // **************************************************** GESTION SCRIPT DE LANCEMENT **************************
  
  /**
   * Connexion du processeur de Script.
   * @param listener appliscriptinterface.
   */
  public static void setListener(SwingAppliScriptInterface listener) {
    listenerScript = listener;
  }
  
  private static String safeMerge(String field, Object object) {
    if (object != null) {
      return "&" + field + "=" + Uri.encode(object.toString());
    }

    return "";
  }
  
  
  /**Transforme un vCard texte en url de définition.
   * @param context Context de l'application.
   * @param contactData Uri du le champ du contact pricipal.
   * @return la chaine URL
   */
  private static String vcardToUrl(Context context, Uri contactData) {
    String url = "?type=contact&action=new";

    try {
      InputStream inputStream = context.getContentResolver().openInputStream(contactData);
      List<VCard> vcards = Ezvcard.parse(inputStream).all();
      if (vcards.size() > 0) {
        VCard vcard = vcards.get(0);

        // L'UID du contact n'est pas transmis dans l'URL.
        safeMerge("contactID", vcard.getUid());

        StructuredName structured = vcard.getStructuredName();
        if (structured != null) {
          url += safeMerge("firstName", structured.getGiven());
          url += safeMerge("lastName", structured.getFamily());
        }

        url += safeMerge("birthday",
            vcard.getBirthday() != null ? vcard.getBirthday().getDate() : null);

        for (Telephone number:vcard.getTelephoneNumbers()) {
          List<TelephoneType> numberTypes = number.getTypes();
          if (numberTypes == null) {
            url += safeMerge("phoneNumber_" + "Business", number.getText());
          } else {
            if (numberTypes.contains(TelephoneType.CELL)) {
              url += safeMerge("phoneNumber_" + "Mobile", number.getText());
            }
            if (numberTypes.contains(TelephoneType.WORK)) {
              url += safeMerge("phoneNumber_" + "Business", number.getText());
            }
          }
        }

        for (Url vcardURL : vcard.getUrls()) {
          String urlType = vcardURL.getType();
          if (urlType == null) {
            url += safeMerge("urlAddress_" + "Business", vcardURL.getValue());
          } else {
            if (urlType.toLowerCase().equals("home")) {
              url += safeMerge("urlAddress_" + "Personal", vcardURL.getValue());
            }
            if (urlType.toLowerCase().equals("work")) {
              url += safeMerge("urlAddress_" + "Business", vcardURL.getValue());
            }
          }
        }

        List<Address> addresses = vcard.getAddresses();
        if (addresses.size() > 0) {
          Address address = addresses.get(0);
          url += safeMerge("postalAddress_Street", address.getStreetAddress());
          url += safeMerge("postalAddress_City", address.getLocality());
          url += safeMerge("postalAddress_PostalCode", address.getPostalCode());
          url += safeMerge("postalAddress_Country", address.getCountry());
          url += safeMerge("postalAddress_State", address.getRegion());
        }

        for (Email email:vcard.getEmails()) {
          List<EmailType> emailTypes = email.getTypes();
          if (emailTypes == null) {
            url += safeMerge("emailAddress_" + "Business", email.getValue());
          } else {
            if (emailTypes.contains(EmailType.HOME)) {
              url += safeMerge("emailAddress_" + "Personal", email.getValue());
            }
            if (emailTypes.contains(EmailType.WORK)) {
              url += safeMerge("emailAddress_" + "Business", email.getValue());
            }
          }

        }

        List<Organization> organization = vcard.getOrganizations();
        if (organization.size() > 0) {
          List<String> names = organization.get(0).getValues();
          if (names.size() > 0)
            url += safeMerge("company_Name", names.get(0));
        }
        List<Note> notes = vcard.getNotes();
        if (notes.size() > 0)
          url += safeMerge("note", notes.get(0).getValue());

      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return url;
  }
  
  
  
  private static void runScriptOnUrl() {
    if(schemeUrl != null && schemeUrl.length() > 0 && schemeUrl.contains("?action=autostart")) {
      try {
        String resultUrl[] = schemeUrl.split("\\?");
        autoStart = new SwingMobileAutoStart();
        autoStartEnabled = true;
        if (resultUrl.length > 1) {
          String variables[] = resultUrl[1].split("&");
          for (String field : variables) {
            String fValues[] = field.split("=");
            for (int i = 0; i < fValues.length; i++) fValues[i] = URLDecoder.decode(fValues[i], "UTF-8");
            if(fValues.length > 1) {
              switch(fValues[0]) {
              case "action" :
                // l'action n'est pas conservée
                break;
              case "project" :
                autoStart.setProject(fValues[1]);
                break;
              case "login" :
                autoStart.setLogin(fValues[1]);
                break;
              case "password" :
                autoStart.setPassword(fValues[1]);
                break;
              case "language" :
                autoStart.setLanguage(fValues[1]);
                break;
              default :
                autoStart.putVariables(fValues[0], fValues[1]);
              }
            }
          }
          Log.i(TAG, "autoStart:" + autoStart.toString());
        } 
        
      } catch (Exception e) {
        e.printStackTrace();
      }
      schemeUrl = null;
    }else {
    if(listenerScript != null && schemeUrl != null && schemeUrl.length() > 0
        && schemeUrlScriptCode != null && schemeUrlScriptCode.length() > 0) {
      try {
        ArrayList<SwingScriptTokenCouple> arg
          = new ArrayList<SwingScriptTokenCouple>();
        String resultUrl[] = schemeUrl.split("\\?");
        if(resultUrl.length > 1) {
          String variables[] = resultUrl[1].split("&");
          for(String field : variables) {
            String fValues[] = field.split("=");
            for (int i = 0; i < fValues.length; i++) fValues[i] = URLDecoder.decode(fValues[i], "UTF-8");
            if(fValues.length > 1) {
              arg.add(new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_STRING, fValues[0], fValues[1]));
            }
          }
        }
        listenerScript.runScript(schemeUrlScriptCode, 
            SwingShellScriptManagerItemType.Scheme_Url_Script, arg);
      } catch (Exception e) {
        e.printStackTrace();
      }
      schemeUrl = null;
    }
    }
  }
  
  /** Stocke le code dans la liste Applicative si l'application est en mode AutoStart.
   * @param scriptCode Code de l'application.
   */
  public static void setSchemeUrlScriptCode(String scriptCode) {
    schemeUrlScriptCode = scriptCode;
    runScriptOnUrl();
  }
  
  // *********************************************************************************************************************************************
  // **************************************************** GESTION GCM SERVICES **************************
  
  /** Connection GCM au démarrage de l'application. */
  public void connectGCM(Context context) {
    // Check device for Play Services APK.
    if (checkPlayServices()) {
      gcm = GoogleCloudMessaging.getInstance(this);
      regid = getRegistrationId(context);
      if (regid.isEmpty()) {
        registerInBackground();
      } else {
        gcmRegistrationKey = regid;
        Log.d("SwingMobile", "[SwingMobileApplication]{connectGCM()} Device Token registered.");
      }
    } else {
      Log.i(TAG, "No valid Google Play Services APK found.");
    }
  }
  
  /** Verifine la version du GooglePlayService compatible avec le téléphone.
   * @return true si c'est compatible, false sinon.
   */
  private boolean checkPlayServices() {
    int resultGP = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    if (resultGP != ConnectionResult.SUCCESS) {
      if (GooglePlayServicesUtil.isUserRecoverableError(resultGP)) {
        Log.e("ERROR", " : GooglePlayServicesUtil.isUserRecoverableError(resultCode)");
      } else {
        Log.i(TAG, "This device is not supported.");
      }
      return false;
    }
    return true;
  }
  
  /**Permet de puiser dans des données stockés dans le setting android du système.
   * @param context contexte de l'application.
   * @return les informations Système converti en format KVP.
   */
  private SharedPreferences getGCMPreferences(Context context) {
    return getSharedPreferences(
        SwingMobileApplication.class.getSimpleName(), Context.MODE_PRIVATE);
  }
  
  /**Redonne la version actuelle du paquet.
   * @param context contexte de l'application.
   * @return version du package.
   */
  private static int getAppVersion(Context context) {
    try  {     
      PackageInfo packageInfo = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0);        
      return packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
        // should never happen
        throw new RuntimeException("Could not get package name: " + e);
    }
  }
  
  /**Retourne l'id de du package GCM actuel.
   * @param context contexte de l'application.
   * @return  chaine id GCM si l'application est le dernier package, une chaine vide si ce n'est pas le cas.
   */
  private String getRegistrationId(Context context) {
    String registrationId;
    SharedPreferences prefs = getGCMPreferences(context);; 
    registrationId = prefs.getString(SENDER_ID, "");
    if (registrationId.isEmpty()) {
      Log.i(TAG, "GCM registration not found in SharedPreferences.");
      return "";
    }
    // Check if app was updated; if so, it must clear the registration ID
    // since the existing regID is not guaranteed to work with the new
    // app version.
    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
    int currentVersion = getAppVersion(context);
    if (registeredVersion != currentVersion) {
      Log.i(TAG, "App version changed.");
      return "";
    }
    return registrationId;
  }
  
  
  /**Enregistre les services pour la réception des Push Notification GCM. */
  private void registerInBackground() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          if (gcm == null) {
            gcm = GoogleCloudMessaging.getInstance(context);
          }
          regid = gcm.register(SENDER_ID);
          onRegister(regid);

          sendRegistrationIdToBackend();
          Log.i(TAG, "App version changed.");

          // Persist the regID - no need to register again.
          storeRegistrationId(context, regid);
          
        } catch (Exception e) {
          // Pas de nouvelle tentative en cas d'erreur.
          Log.e(TAG, "Error with GCM service :" + e.getMessage());
        }
      }
    }).start();
  }
  
  
  
  /** Stocke les données de connection sur le système Android.
   * @param context contexte de l'application.
   * @param regId Register Id
   */
  private void storeRegistrationId(Context context, String regId) {
    final SharedPreferences prefs = getGCMPreferences(context);
    int appVersion = getAppVersion(context);
    Log.i(TAG, "Saving regId on app version " + appVersion);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(SENDER_ID, regId);
    editor.putInt(PROPERTY_APP_VERSION, appVersion);
    editor.commit();
  }
  
  /**Trace l'enregistrement de l'appareil.*/
  private static void sendRegistrationIdToBackend() {
    Log.i(TAG, "Device registered.");
  }
  
  // *********************************************************************************************************************************************
  // **************************************************** GESTION GENERALE **************************
  /** Retourne toutes les erreurs réalisées. 
   * @return  Gestionnaire d'erreur du script.
   */
  public static SwingDebug getDebug() {
    return debug;
  }
  
  /** Retourne le gestionnaire de couleurs.
   * @return Gestionnaire de Couleurs.
   */
  public static DivaltoColors getDivaltoColors() {
    return divaltoColors;
  }
  
  /**Retour d'information de l'interface. */
  public void onRegister(String key) {
    gcmRegistrationKey = key;
    if (gcmServiceListener != null) {
      gcmServiceListener.onRegister(key);
    }
  }
  
  /** Connexion avec la listener.
   * @param gcmListener liaison du service GCM.
   * @return information du service GCM.
   */
  public String setGcmServiceListener(QuateRixServiceListener gcmListener) {
    gcmServiceListener = gcmListener;
    return gcmRegistrationKey;
  }
  
  /** Test de relation dans les paramètres de l'applications.
   * @param key nom du paramètres à tester.
   * @return boolean de l'existence.
   */
  public static boolean exists(String key) {
    return engineParameters.containsKey(key);
  }

  /** connexion de la variable dans les paramètres de l'applications.
   * @param key nom du paramètres à tester.
   * @param o clef du paramètres à tester.
   */
  public static void setParameter(String key, Object o) {
    engineParameters.put(key, o);
  }
  
  /** Retour de la clef du paramêtre.
   * @param key nom du paramètre.
   * @return Clef de l'application.
   */
  public static Object getParameter(String key) {
    return engineParameters.get(key);
  }
  
  /** Convertit la valeur en String.
   * @param key nom du paramètre.
   * @return Clef convertit sous la forme d'une chaine.
   */
  public static String getStringParameter(String key) {
    return SwingConvert.objectToString(getParameter(key));
  }
  
  /** Convertit la valeur sous une forme Boolean.
   * @param key nom du paramètre.
   * @return Clef convertit sous la forme de Boolean.
   */
  public static Boolean getBoolParameter(String key) {
    return SwingConvert.objectToBoolean(getParameter(key));
  }
  
  /** Convertit la valeur sous une forme d'integer breve.
   * @param key nom du paramètre.
   * @return Clef convertit sous la forme d'Integer.
   */
  public static int getIntParameter(String key) {
    return SwingConvert.objectToInteger(getParameter(key));
  }
  
  /** Convertit la valeur sous une forme de float.
   * @param key nom du paramètre.
   * @return Clef convertit sous la forme de Float.
   */
  public static float getFloatParameter(String key) {
    return SwingConvert.objectToFloat(getParameter(key));
  }
  
  /**
   * Changer la couleur du Weavy.
   * @param v couleur en int.
   */
  public static void setWeavyColor(int v) {
    weavyColor = v;
  }
  
  // *********************************************************************************************************************************************
  // **************************************************** GESTION ERREURS DE SCRIPT **************************
  
  private static Stack<SwingTryCatchItem> scriptTryCatchStack 
    = new Stack<SwingTryCatchItem>(); 
  
  public static Stack<SwingTryCatchItem> getScriptTryCatchStack() {
    return scriptTryCatchStack;
  }
  
  public static boolean shouldHandleScriptException(String errorTxt) {
    if(scriptTryCatchStack.size() > 0) {
      debug.setLastError(errorTxt);
      if(scriptTryCatchStack.peek().stage != SwingTryCatchStage.EXECUTE_CATCH) {
        scriptTryCatchStack.peek().stage = SwingTryCatchStage.GOTO_CATCH;
        return true;
      }
    }
    return false;
  } 
  
}
