package oblaVex.swingBarcodeScannerManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import swingMain.classes.SwingAppliData;

public class ZebraBarcodeScannerManager {
	// I. Constants (APIs, Intents, Extras)
	/** Appel RETURN_... - RESULT_GET_VERSION_INFO: Extra dans le Result Intent contenant un bundle avec les informations sur la version */
	private static final String EXTRA_RESULT_GET_VERSION_INFO = "com.symbol.datawedge.api.RESULT_GET_VERSION_INFO";
	/** Appel RETURN_... - RESULT_NOTIFICATION: Extra dans le Result Intent contenant un bundle pour les notifications */
	private static final String EXTRA_RESULT_NOTIFICATION = "com.symbol.datawedge.api.NOTIFICATION";
	/** Appel RETURN_... - NOTIFICATION_TYPE: Extra dans le Result Intent contenant une string pour le type de notification */
	private static final String EXTRA_RESULT_NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
	/** Permet d'avoir le resultat de l'envoi de l'Intent au DataWedge : extra de valeur "true" ou "false" */
	private static final String EXTRA_SEND_RESULT = "SEND_RESULT";

	/**
	 * DataWedge APIs
	 * A. Constantes
	 * 	1. Action et Intents de DataWedge
	 */
	private static final String ACTION_DATAWEDGE = "com.symbol.datawedge.api.ACTION";
	/**
	 * DataWedge APIs
	 * A. Constantes
	 * 	1. Action et Intents de DataWedge
	 */
	private static final String EXTRA_CREATE_PROFILE = "com.symbol.datawedge.api.CREATE_PROFILE";
	/**
	 * DataWedge APIs
	 * A. Constantes
	 * 	1. Action et Intents de DataWedge
	 */
	private static final String EXTRA_SET_CONFIG = "com.symbol.datawedge.api.SET_CONFIG";
	/**
	 * DataWedge APIs
	 * A. Constantes
	 * 	1. Action et Intents de DataWedge
	 */
	private static final String EXTRA_GET_VERSION_INFO = "com.symbol.datawedge.api.GET_VERSION_INFO";
	/**
	 * DataWedge APIs
	 * A. Constantes
	 * 	1. Action et Intents de DataWedge
	 */
	private static final String EXTRA_SOFT_SCAN_TRIGGER = "com.symbol.datawedge.api.SOFT_SCAN_TRIGGER";
	
	/**
	 * DataWedge APIs
	 * A. Constantes
	 * 	1. Action et Intents envoye au DataWedge depuis l'appli
	 */
	private static final String EXTRA_EMPTY = "";
	/**
	 * DataWedge APIs
	 * A. Constantes
	 * 	1. Action et Intents envoyee au DataWedge depuis l'appli
	 */
	private static final String EXTRA_REGISTER_NOTIFICATION = "com.symbol.datawedge.api.REGISTER_FOR_NOTIFICATION";
	/**
	 * DataWedge APIs
	 * A. Constantes
	 * 	1. Action et Intents envoyee au DataWedge depuis l'appli
	 */
	private static final String EXTRA_UNREGISTER_NOTIFICATION = "com.symbol.datawedge.api.UNREGISTER_FOR_NOTIFICATION";
	
	/**
	 * DataWedge APIs
	 * A. Constantes
	 * 	1. Action et Intents envoyee par le DataWedge
	 */
	private static final String EXTRA_RESULT = "RESULT";
	/**
	 * DataWedge APIs
	 * A. Constantes
	 * 	1. Action et Intents envoyee par le DataWedge
	 */
	private static final String EXTRA_COMMAND = "COMMAND";
	/**
	 * DataWedge APIs
	 * A. Constantes
	 * 	1. Action et Intents envoyee par le DataWedge
	 */
	private static final String EXTRA_RESULT_INFO = "RESULT_INFO";
	
	/**
	 * DataWedge APIs
	 * A. Constantes
	 * 	2. API Intents Extras
	 */
	private static final String EXTRA_KEY_APPLICATION_NAME = "com.symbol.datawedge.api.APPLICATION_NAME";
	private static final String EXTRA_KEY_NOTIFICATION_TYPE = "com.symbol.datawedge.api.NOTIFICATION_TYPE";
	private static final String EXTRA_KEY_VALUE_SCANNER_STATUS = "SCANNER_STATUS";
	private static final String EXTRA_KEY_VALUE_PROFILE_SWITCH = "PROFILE_SWITCH";
	private static final String EXTRA_KEY_VALUE_CONFIGURATION_UPDATE = "CONFIGURATION_UPDATE";
	private static final String EXTRA_KEY_VALUE_NOTIFICATION_PROFILE_NAME = "PROFILE_NAME";
	private static final String EXTRA_KEY_VALUE_NOTIFICATION_STATUS = "STATUS";
	
	/**
	 * Receiver
	 * A. Constantes
	 */
	final String LOG_TAG = "ZebraBarcodeManager";
	/**
	 * Receiver
	 * A. Constantes
	 */
	private static final String ACTION_RESULT = "com.symbol.datawedge.api.RESULT_ACTION";
	/**
	 * Receiver
	 * A. Constantes
	 */
	private static final String ACTION_RESULT_NOTIFICATION = "com.symbol.datawedge.api.NOTIFICATION_ACTION";
	
	private static final String EXTRA_PROFILENAME = "DivaltoWeavy";
	// II. Champs
	/** Permet de savoir si les BroadCastReceiver ont ete enregistres */
	private boolean bReceiversRegistered;
	/**
	 * Permet de savoir si un scan logiciel est en cours (mis a true au lancement du scan,
	 * remis a false a la reception du code scanne ou quand le scanner repasse en attente)
	 */
	private boolean	softScanInProgress;
	/** Permet de demander le retour de l'envoi des commandes au DataWedge */
	private Boolean bRequestSendResult = false;
	private SwingAppliData appliData;
	private ZebraBarcodeScannerListener barcodeScannerListener;
	
	// III. Constructeur
	public ZebraBarcodeScannerManager(SwingAppliData appliData, ZebraBarcodeScannerListener listener) {
		bReceiversRegistered = false;
		softScanInProgress = false;
		
		this.appliData = appliData;
		barcodeScannerListener = listener;
		onCreate();
		
		createProfile();
	}
	
	// IV. Fonctions de service ZEBRA WMS
	/** OnCreate */	
	protected void onCreate() {
		/**
		 * Sur un terminal Zebra, permet d'enregistrer l'appli aupres de l'API DataWedge
		 * Bundle extras doit contenir 
		 * 		1. Extra_Key_Application_Name avec le nom de l'appli comme valeur
		 * 		2. Et le type de notification demande
		 */
		Bundle b = new Bundle();
		b.putString(EXTRA_KEY_APPLICATION_NAME, appliData.getActivity().getPackageName());
		b.putString(EXTRA_KEY_NOTIFICATION_TYPE, EXTRA_KEY_VALUE_SCANNER_STATUS);
		sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_REGISTER_NOTIFICATION, b);
		
		/**
		 * Sur un terminal Zebra
		 * permet d'enregistrer les Broadcast Receiver
		 */
		registerReceivers();

		/**
		 * Sur un terminal Zebra
		 * permet de recuperer la version de l'API DataWedge
		 */
		sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_GET_VERSION_INFO, EXTRA_EMPTY);
	}
	
	/**
	 * Sur un terminal Zebra
	 * permet de creer automatiquement la config applicative dans Datawedge 
	 */

	private void createProfile() {
		// create Profile
		sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_CREATE_PROFILE, EXTRA_PROFILENAME);
		
		Bundle bundleForApiConfig = new Bundle();
		bundleForApiConfig.putString("PROFILE_NAME", EXTRA_PROFILENAME);
		bundleForApiConfig.putString("PROFILE_ENABLED", "true");
		bundleForApiConfig.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST");

		Bundle bundleForApiConfigBarcode = new Bundle();
		bundleForApiConfigBarcode.putString("PLUGIN_NAME", "BARCODE");
		bundleForApiConfigBarcode.putString("RESET_CONFIG", "true");
		Bundle bundleForApiConfigParamList = new Bundle();

		// Liste de parametres du plugin BARCODE (vide)
		bundleForApiConfigBarcode.putBundle("PARAM_LIST", bundleForApiConfigParamList);

		bundleForApiConfig.putBundle("PLUGIN_CONFIG", bundleForApiConfigBarcode);

		Bundle bundleForApiCommand = new Bundle();
		bundleForApiCommand.putString("PACKAGE_NAME", appliData.getActivity().getPackageName());
		bundleForApiCommand.putStringArray("ACTIVITY_LIST", new String[]{ "*" });
		bundleForApiConfig.putParcelableArray("APP_LIST", new Bundle[]{ bundleForApiCommand });

		// on supprime l'element PLUGIN_CONFIG du bundle avant l'envoi
		bundleForApiConfig.remove("PLUGIN_CONFIG");
		/**
		 * Sur un terminal Zebra
		 * permet de creer automatiquement la config applicative dans Datawedge 
		 */
		sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_SET_CONFIG, bundleForApiConfig);
	
		bundleForApiConfigBarcode = new Bundle();
		bundleForApiConfigBarcode.putString("PLUGIN_NAME", "INTENT");
		bundleForApiConfigBarcode.putString("RESET_CONFIG", "true");		
		Bundle intentProps = new Bundle();
		intentProps.putString("intent_output_enabled", "true");
		intentProps.putString("intent_action", "com.divalto.mobile.weavy.ACTION");
		intentProps.putString("intent_delivery", "2");   // 0 = Start Activity, 1 = Start Service , 2 = Broadcast intent
		bundleForApiConfigBarcode.putBundle("PARAM_LIST", intentProps);
		bundleForApiConfig.putBundle("PLUGIN_CONFIG", bundleForApiConfigBarcode);
		/**
		 * Sur un terminal Zebra
		 * permet de configurer la sortie par Intent du profil dans Datawedge 
		 */
		sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_SET_CONFIG, bundleForApiConfig);
	
	}
	
	/**
	 * Permet de lancer un scan
	 */
	public void startSoftScanTrigger() {
		sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_SOFT_SCAN_TRIGGER,"START_SCANNING");
		softScanInProgress = true;
	}
	
	/**
	 * Permet l'enregistrement des Broadcast Receiver
	 */
	public void registerReceivers() {
		Log.d(LOG_TAG, "registerReceivers()");

		IntentFilter	filter = new IntentFilter();
		filter.addAction(ACTION_RESULT_NOTIFICATION);
		filter.addAction(ACTION_RESULT);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addAction("com.divalto.mobile.weavy.ACTION");
		filter.addAction("com.divalto.mobile.weavy.service.ACTION");
		
		// Permet l'enregistrement du BroadCast
		appliData.getActivity().registerReceiver(myBroadcastReceiver, filter);

		bReceiversRegistered = true;
	}
	
	/**
	 * Permet la desinscription aux notification des statuts du scanner
	 */
	public void unRegisterScannerStatus() {
		Log.d(LOG_TAG, "unRegisterScannerStatus()");

		// Desinscription aux notifications
		Bundle b = new Bundle();
		b.putString(EXTRA_KEY_APPLICATION_NAME, appliData.getActivity().getPackageName());
		b.putString(EXTRA_KEY_NOTIFICATION_TYPE, EXTRA_KEY_VALUE_SCANNER_STATUS); 
		Intent i = new Intent();
		// Action de l'intent
		i.setAction("android.intent.action.INSERT");
		// Permet de delivrer l'intent avec l'extra parametre
		i.putExtra(EXTRA_UNREGISTER_NOTIFICATION, b);
		// Envoi de l'intent depuis l'appli
		appliData.getActivity().sendBroadcast(i); 

		bReceiversRegistered = false;
	} 

	/**
	 * V. BroadCast Receiver de l'appli pour recevoir les interractions de DataWedge
	 * apres reception d'un Intent, traitement selon son action
	 */
	public BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		// Receiving broadcast intents
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle extras = intent.getExtras();
			Log.d(LOG_TAG, "DataWedge Action:" + action); 
			if (intent.hasExtra(EXTRA_RESULT_GET_VERSION_INFO)) {
				Bundle versionInfo = intent.getBundleExtra(EXTRA_RESULT_GET_VERSION_INFO);
				String DWVersion = versionInfo.getString("DATAWEDGE");

				Log.i(LOG_TAG, "DataWedge Version: " + DWVersion);
			} 
			if (action.equals("com.divalto.mobile.weavy.ACTION")) {
				try {
					// plus en cours de lecture/scan
					softScanInProgress = false;
					// Recupere les donnees scannees
					displayScanResult(intent, "via Broadcast");
				} catch (Exception e) {
					// les erreurs du traitement du scan sont ignorees
				}
			} 
			else if (action.equals(ACTION_RESULT)) {
				if (!intent.hasExtra(EXTRA_RESULT)) // Pas de resultat
					return;
				if (!intent.hasExtra(EXTRA_COMMAND)) // Pas de commande 
					return;
				String command = intent.getStringExtra(EXTRA_COMMAND);
				String result = intent.getStringExtra(EXTRA_RESULT);
				if (intent.hasExtra(EXTRA_RESULT_INFO)) {
					String result_info = "";
					Bundle result_info_extra = intent.getBundleExtra(EXTRA_RESULT_INFO);
					for (String key : result_info_extra.keySet()) {
						Object object = result_info_extra.get(key);
						if (object instanceof String) {
							result_info += key + ": " + (String) object + "\n";
						}
						else if (object instanceof String[]) {
							String values[] = (String[]) object;
							for (int i = 0; i < values.length; ++i) {
								result_info += key + ": " + values[i] + "\n";
							}
						}
					}
					// Commande, resultat et informations complementaires 
					Log.d(LOG_TAG, "Command: " + command + "\n" + "Result: " + result + "\nResult Info: " + result_info + "\n");
				}
			}
			// recuperer type de notif 
			else if (action.equals(ACTION_RESULT_NOTIFICATION)) {
				if (intent.hasExtra(EXTRA_RESULT_NOTIFICATION)) {
					Bundle extrasNotification = intent.getBundleExtra(EXTRA_RESULT_NOTIFICATION);
					String notificationType = extrasNotification.getString(EXTRA_RESULT_NOTIFICATION_TYPE);
					if (notificationType != null) {
						switch (notificationType) {
							case EXTRA_KEY_VALUE_SCANNER_STATUS:
								// recuperation du status du scanner
								String status = extrasNotification.getString(EXTRA_KEY_VALUE_NOTIFICATION_STATUS);
								String profile_name = extrasNotification.getString(EXTRA_KEY_VALUE_NOTIFICATION_PROFILE_NAME);
								String statusText = "Scanner status: " + status + ", profile: " + profile_name;
								Log.i(LOG_TAG, statusText);
								// Si un scan est en cours et que le scanner repasse en attente, le scan est annule
								if (softScanInProgress) {
									if (status.contentEquals("WAITING")) { // Si le status === attente alors nous sortons du scan
										barcodeScannerListener.softScanCanceled();
										softScanInProgress = false;
									}
								}
								break;
							case EXTRA_KEY_VALUE_PROFILE_SWITCH:
								break;
							case EXTRA_KEY_VALUE_CONFIGURATION_UPDATE:
								break;
						}
					}
				}
			}
		}
	};
	// VI. Fonctions Utiles de la classe
	/**
	 * L'intent recu par l'appli est traite par cette fonction
	 * elle recupere dans cet intent l'extra ayant pour key com.symbol.datawedge.data_string
	 * qui contient le code scanne
	 */
	private void displayScanResult(Intent i, String via) {
		// Recuperer le EXTRA identifie sous une clef recuperer le code scanne
		String decodedData = i.getStringExtra("com.symbol.datawedge.data_string");
		barcodeScannerListener.barcodeDidScan(decodedData);
	}
	
	/** Send a Data Wedge intent action with extra with 1 parameter (bundle). */
	private void sendDataWedgeIntentWithExtra(String action, String extraKey, Bundle extras) {
		Intent i = new Intent();
		i.setAction(action);
		i.putExtra(extraKey, extras);
		if (bRequestSendResult) {
			i.putExtra(EXTRA_SEND_RESULT, "true");
		}
		appliData.getActivity().sendBroadcast(i);
	}
	
	/**
	 * Send a Data Wedge intent action with extra with 1 parameter (string).
	 */
	private void sendDataWedgeIntentWithExtra(String action, String extraKey, String extraValue) {
		Intent i = new Intent();
		i.setAction(action);
		i.putExtra(extraKey, extraValue);
		if (bRequestSendResult) {
			i.putExtra(EXTRA_SEND_RESULT, "true");
		}
		appliData.getActivity().sendBroadcast(i);
	}

	public boolean isReceiversRegistered() {
		return bReceiversRegistered;
	}
}
