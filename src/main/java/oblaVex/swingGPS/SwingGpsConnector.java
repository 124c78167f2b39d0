package oblaVex.swingGPS;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingGpsConnector implements SwingShellIntentEventListener
{
		// Private variables
		private final String TAG_MODULE = "Gps";
		private final String TAG_CALLER = "GpsConnector";
		/**
		 * Links the settings screen result back to this object in onIntentFinished.
		 */
		private final static int REQUEST_CODE_GPS_SETTINGS_STARTING = 2530;
		private SwingAppliData appliData;
		private SwingDebug debug;
		private String localisationError;
		private SwingGPSStatusEnum gpsStatus;
		private SwingGPSStatusListener listener;
		private boolean gpsStarted;
		private LocationManager locationManager;
		private SwingLocationListener locationListener;
		private SwingGpsData gpsPosition;
		private boolean fakeLoopFinished;
		private boolean threadLoopFinished;
		private int lastValidPositionDelta; // minutes
		private double defaultHorizontalAccuracy;
		// Private variables for recording
		private boolean recordingEnabled;
		private int recordingFrequency;
		private int recordingDistance;
		private int recordingAngle;
		private long recordingLastCheck;
		private double recordingLastLatitude;
		private double recordingLastLongitude;
		private double recordingLastSpeed;
		private double recordingLastAngle;
		private ArrayList<SwingGpsData> recordingTemporaryPoint;
		private String recordingEnteteID;
		private boolean recordingTextMode;
		private String recordingTextModeLineID;
		private int recordingTextModeOrder;
		// Private variables for tracking
		private boolean trackingEnabled;
		private int trackingFrequency;
		private int trackingDistance;
		private int trackingSendFrequency;
		private String trackingCurrentLabel;
		private double trackingLastLatitude;
		private double trackingLastLongitude;
		private long trackingLastCheck;
		private long trackingLastSend;
		/**
		 * Number of buffered tracking points that triggers a write to the local table.
		 */
		private int trackingLimitTemporaryPoints; // default = 5
		private ArrayList<SwingGpsData> trackingTemporaryPoint;
		private boolean trackingIsWorkingOnDb;
		/**
		 * Largest number of stored positions sent in one server call.
		 */
		private int trackingLimitSendPoints; // default = 30
		private int trackingSendPointCount;
		private boolean trackingCurrentlySendingToServer;
		private boolean trackingSendAndCleanTableFinished;
		private boolean trackingManageRemainingTemporaryPoints;
		private double lastRefreshStatus; // milliseconds
		private boolean threadMustStop;
		// Private variables for internal thread
		private double horizontalAccuracyForTracking;
		// Cloned database to be thread safe
		private SwingDatabase database;
		/**
		 * Only the loop checks this flag before flushing or sending. stopRecording and the final
		 * send at loop exit do not check it.
		 */
		private boolean databaseAccessAllowed;
		private boolean isSimulationRequested;

		// Public methods
		public SwingGpsConnector(SwingAppliData appliDataObject)
		{
				this.appliData = appliDataObject;
				SwingMobileApplication application = (SwingMobileApplication) this.appliData.getActivity().getApplicationContext();

				// Debug
				this.debug = SwingMobileApplication.getDebug();

				// Variables
				this.localisationError = "";
				// Unknown matches no status that is ever sent, so the first statusChange always
				// notifies.
				this.gpsStatus = SwingGPSStatusEnum.SwingGPSStatusEnum_Unknown;
				this.gpsStarted = false;
				this.gpsPosition = new SwingGpsData();
				this.fakeLoopFinished = true;
				this.threadLoopFinished = true;
				this.lastValidPositionDelta = 3; // minutes
				this.defaultHorizontalAccuracy = 1000; // meters
				// Must follow the creation of gpsPosition, because clearGpsPosition locks on that
				// object.
				this.clearGpsPosition();
				// Variables for recording
				this.recordingEnabled = false;
				this.recordingFrequency = 0; // 0 = don't use timer / seconds
				this.recordingDistance = 0; // 0 = don't use distance / meters
				this.recordingAngle = 0; // 0 = don't use angle / degrees
				// The timers start at construction, so the first recording or tracking check waits
				// a full period.
				this.recordingLastCheck = new Date().getTime();
				this.recordingLastLatitude = 0.0;
				this.recordingLastLongitude = 0.0;
				this.recordingLastSpeed = 0.0;
				this.recordingLastAngle = 0.0;
				this.recordingTemporaryPoint = new ArrayList<>();
				this.recordingEnteteID = "";
				this.recordingTextMode = false;
				this.recordingTextModeLineID = "";
				this.recordingTextModeOrder = 0;
				// Variables for tracking
				this.trackingEnabled = false;
				this.trackingFrequency = 0;
				this.trackingDistance = 0;
				this.trackingSendFrequency = 0;
				this.trackingCurrentLabel = "";
				this.trackingLastLatitude = 0.0;
				this.trackingLastLongitude = 0.0;
				this.trackingLastCheck = new Date().getTime();
				this.trackingLastSend = new Date().getTime();
				this.trackingLimitTemporaryPoints = 5;
				this.trackingTemporaryPoint = new ArrayList<SwingGpsData>();
				this.trackingIsWorkingOnDb = false;
				this.trackingLimitSendPoints = 30;
				this.trackingSendPointCount = 0;
				this.trackingCurrentlySendingToServer = false;
				this.trackingSendAndCleanTableFinished = true;
				this.trackingManageRemainingTemporaryPoints = false;
				this.lastRefreshStatus = new Date().getTime();
				this.databaseAccessAllowed = true;
				this.isSimulationRequested = false;
		}

		public void dealloc()
		{
				this.debug.addDebug("Memory", "GpsConnector", "dealloc", "Object was released", null, SwingDebugLogLevel.INFORMATION, this.appliData.getActivity());
				this.appliData = null;
				this.gpsPosition = null;
				this.trackingCurrentLabel = null;
		}

		/**
		 * The listener is cleared first so stopGPS and later status changes notify no one. The
		 * method then busy-waits in 10 ms steps until the simulation, the worker loop and any
		 * sender report finished. An interrupt is ignored and the wait goes on.
		 */
		public void prepareDealloc()
		{
				// Need to free all service because the may continue to use appliData object
				this.listener = null;
				// Stops tracking before the GPS so the loop reaches its exit path while the GPS
				// objects still exist.
				stopTracking(false);
				this.threadMustStop = true;
				stopGPS();
				// Wait release
				while (this.fakeLoopFinished == false) {
						try {
								Thread.sleep(10);
						} catch (InterruptedException e) {
								e.getMessage();
						}
				}
				while (this.threadLoopFinished == false) {
						try {
								Thread.sleep(10);
						} catch (InterruptedException e) {
								e.getMessage();
						}
				}
				// A sender thread can outlive the loop, so it gets its own wait.
				while (this.trackingSendAndCleanTableFinished == false) {
						try {
								Thread.sleep(10);
						} catch (InterruptedException e) {
								e.getMessage();
						}
				}
		}

		// Getters and Setters
		public SwingGPSStatusListener getListener()
		{
				return this.listener;
		}

		public void setListener(SwingGPSStatusListener listener)
		{
				this.listener = listener;
		}

		public SwingGpsData getGpsPosition()
		{
				return this.gpsPosition;
		}

		public void setGpsPosition(SwingGpsData gpsPosition)
		{
				this.gpsPosition = gpsPosition;
		}

		public boolean isGpsStarted()
		{
				return this.gpsStarted;
		}

		public void setGpsStarted(boolean gpsStarted)
		{
				this.gpsStarted = gpsStarted;
		}

		public String getLocalisationError()
		{
				return localisationError;
		}

		public void setLocalisationError(String localisationError)
		{
				this.localisationError = localisationError;
		}

		public boolean isRecordingEnabled()
		{
				return this.recordingEnabled;
		}

		public void setRecordingEnabled(boolean recordingEnabled)
		{
				this.recordingEnabled = recordingEnabled;
		}

		public boolean isTrackingEnabled()
		{
				return this.trackingEnabled;
		}

		public void setTrackingEnabled(boolean trackingEnabled)
		{
				this.trackingEnabled = trackingEnabled;
		}

		public int getTrackingFrequency()
		{
				return this.trackingFrequency;
		}

		public void setTrackingFrequency(int trackingFrequency)
		{
				this.trackingFrequency = trackingFrequency;
		}

		public int getTrackingDistance()
		{
				return this.trackingDistance;
		}

		public void setTrackingDistance(int trackingDistance)
		{
				this.trackingDistance = trackingDistance;
		}

		public int getTrackingSendFrequency()
		{
				return this.trackingSendFrequency;
		}

		public void setTrackingSendFrequency(int trackingSendFrequency)
		{
				this.trackingSendFrequency = trackingSendFrequency;
		}

		public String getTrackingCurrentLabel()
		{
				return this.trackingCurrentLabel;
		}

		public void setTrackingCurrentLabel(String trackingCurrentLabel)
		{
				this.trackingCurrentLabel = trackingCurrentLabel;
		}

		public int getTrackingLimitTemporaryPoints()
		{
				return this.trackingLimitTemporaryPoints;
		}

		public void setTrackingLimitTemporaryPoints(int trackingLimitTemporaryPoints)
		{
				this.trackingLimitTemporaryPoints = trackingLimitTemporaryPoints;
		}

		// Used for Start GPS with default precision (from defaultHorizontalAccuracy variable)
		public void startGPS()
		{
				// The cast drops any fraction of the stored accuracy.
				startGPSWithPrecision((int) this.defaultHorizontalAccuracy);
		}

		// Used for Start GPS with custom precision
		public void startGPSWithPrecision(int horizontalAccuracy)
		{
				startGPSWithPrecision(horizontalAccuracy, false);
		}

		/**
		 * If the GPS provider is missing, the method only logs and gpsStarted stays false. If it
		 * is enabled, the GPS starts at once. Otherwise the user is asked on the UI thread, and
		 * starting continues from onIntentFinished.
		 */
		public void startGPSWithPrecision(int horizontalAccuracy, boolean isSimulationRequested)
		{
				String GPSNotAvailable_Str = SwingLanguage.getInstance().getTextWithKey("Shell_mgGpsNotAvailable", SwingLanguageKeys.App_GPSNotAvailable);

				// Reset High Precision if needed
				synchronized (this) {
						// defaultHorizontalAccuracy is also read by newLocationDiscovered on the
						// UI thread.
						this.defaultHorizontalAccuracy = horizontalAccuracy;
				}
				this.isSimulationRequested = isSimulationRequested;

				// Add debug log
				this.addDebugInfos("Opening Gps");

				// Get GPS instance
				if (this.locationManager == null) {
						// The manager and listener are created once and reused, so removeUpdates
						// in stopGPS removes the same listener that was registered.
						this.locationManager = (LocationManager) this.appliData.getActivity().getSystemService(Context.LOCATION_SERVICE);
						this.locationListener = new SwingLocationListener();
				}

				// Test if GPS not available
				if (isGpsProviderAvailable(this.locationManager) == false) {
						this.debug.addDebug(TAG_MODULE, TAG_CALLER, "startGPSWithPrecision", GPSNotAvailable_Str, null, SwingDebugLogLevel.ERROR, this.appliData.getActivity());
				}
				// If GPS enabled, start GPS services, otherwise ask user to ativate GPS services
				else if (isGpsProviderEnabled(this.locationManager) == true) {
						continueGpsStarting();
				} else {
						this.appliData.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run()
								{
										askUserToEnableGps();
								}
						});
				}
		}

		/**
		 * Marks the GPS as started and seeds the position from cached fixes. It then asks for live
		 * GPS updates and starts the simulation if requested.
		 */
		private void continueGpsStarting()
		{
				// GPS started
				this.gpsStarted = true;

				// Get last know position
				long timeBeforeRecuperate = System.currentTimeMillis();
				// Try recuperate gpsLocation
				Location gpsLocation = null;
				Location lastGpsLocation = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (lastGpsLocation != null) {
						gpsLocation = lastGpsLocation;
				}
				// Try recuperate NetworkLocation
				Location lastNetworkLocation = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				Location networkLocation = null;
				if (lastNetworkLocation != null) {
						networkLocation = lastNetworkLocation;
				}

				// A network fix is never used alone: with no cached GPS fix, nothing seeds the
				// position.
				Location firstLocation = null;
				// Keep best
				if (networkLocation != null && gpsLocation != null) {
						// 1000 * 60 is 60000 ms. When both cached fixes are under a minute old,
						// the one with the smaller accuracy radius wins. Otherwise the newer fix
						// wins. Example: GPS 20 s old at 30 m and network 10 s old at 15 m gives
						// the network fix.
						if ((timeBeforeRecuperate - gpsLocation.getTime() < 1000 * 60) && (timeBeforeRecuperate - networkLocation.getTime() < 1000 * 60)) {
								// Both positions are recent: keep the most accurate
								if (networkLocation.getAccuracy() < gpsLocation.getAccuracy()) {
										firstLocation = networkLocation;
								} else {
										firstLocation = gpsLocation;
								}
						} else {
								// Otherwise keep the most recent
								if (gpsLocation.getTime() < networkLocation.getTime()) {
										firstLocation = networkLocation;
								} else {
										firstLocation = gpsLocation;
								}
						}
				} else {
						// Network position is only used to compare with a GPS position
						firstLocation = gpsLocation;
				}

				// Test if we have to utilize this position
				if (firstLocation != null) {
						newLocationDiscovered(firstLocation);
				}

				// Request position update
				this.appliData.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
								// requestLocationUpdates without a Looper delivers callbacks on
								// the calling thread's Looper, so it runs on the UI thread.
								// Updates come at least 5000 ms apart with no minimum distance. A
								// failure here is only logged, and gpsStarted stays true.
								try {
										// Receive position updates from GPS
										locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, locationListener);
								} catch (Exception e) {
										debug.addDebug(TAG_MODULE, TAG_CALLER, "startGPSWithPrecision", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
								}
						}
				});
				// Start fake loop if necessary
				if (this.isSimulationRequested == true) {
						startFake();
				}
		}

		public void stopGPS()
		{
				// Add debug log
				this.addDebugInfos("Closing Gps");

				// Close gps services
				this.gpsStarted = false;
				if (this.locationManager != null) {
						this.locationManager.removeUpdates(this.locationListener);
				}
				//Si la valeur du last gpsStatus change on envoi l'information d'un changement de status GPS, mais pas si c'est déjà à Disabled.
				statusChange(SwingGPSStatusEnum.SwingGPSStatusEnum_Disabled);
		}


		/////////////////////////////////////
		////////////// INTERNAL THREAD MANAGEMENT
		private void startThread()
		{
				// Start internal thread
				this.threadMustStop = false;
				// Cleared before the thread starts so prepareDealloc cannot see the loop as
				// finished before it has run.
				this.threadLoopFinished = false;
				// Create loop as Thread
				Thread thread = new Thread(new Runnable() {
						public void run()
						{
								threadLoop();
						}
				});
				thread.setName("GpsConnector_threadLoop");
				thread.start();
		}


		/**
		 * Shared worker loop for recording and tracking, run by startThread. It wakes every 2
		 * seconds, so timers fire at the first wake-up after their period. Example: a recording
		 * frequency of 5 s adds a point about every 6 s. A trackingSendFrequency of 0 makes every
		 * wake-up try a send. Frequencies are multiplied by 1000 as int, so values above 2147483
		 * seconds wrap around.
		 */
		private void threadLoop()
		{
				// Recording points are written to the database once 10 are buffered and database
				// access is allowed. trackingLastSend is reset only when a sender thread was
				// started, so a skipped send is tried again on the next wake-up. After
				// threadMustStop is set, remaining tracking points are saved, the running sender
				// is awaited, and one last send runs on this thread.
				try {
						// Variables
						this.trackingLastSend = new Date().getTime();

						// Loop forever until thread must stop
						while (this.threadMustStop == false) {
								// Test if record enabled
								if ((this.recordingEnabled == true) && (this.recordingFrequency > 0) && (new Date().getTime() - this.recordingLastCheck >= this.recordingFrequency * 1000)) {
										// Add position
										recordingAddPosition();
										// Flush if
										if ((this.databaseAccessAllowed == true) && (this.recordingTemporaryPoint.size() >= 10)) {
												// Flush recording position
												recordingFlushPosition();
										}
										// Reset timer
										this.recordingLastCheck = new Date().getTime();
								}

								// Refresh status
								refreshStatus();

								// Manage tracking if needed
								if (this.trackingEnabled == true) {
										// Test if tracking enabled
										if ((this.trackingFrequency > 0) && (new Date().getTime() - this.trackingLastCheck >= this.trackingFrequency * 1000)) {
												// Add newPosition
												trackingAddPosition();
												// Reset timer for next check
												this.trackingLastCheck = new Date().getTime();
										}

										// Test if we must send by server
										if ((this.databaseAccessAllowed == true) && (new Date().getTime() - this.trackingLastSend >= this.trackingSendFrequency * 1000)) {
												// Add position to local database
												trackingAddPositionToDb();
												// Send to server if need
												if (this.trackingSendAndCleanTableFinished == true) {
														// The flag is cleared before the sender thread
														// starts, so the next wake-up cannot start a second
														// sender while this one runs.
														this.trackingSendAndCleanTableFinished = false;
														Thread thread = new Thread(new Runnable() {
																public void run()
																{
																		trackingSendAndCleanTable();
																}
														});
														thread.setName("GpsConnector_tracking");
														thread.start();
														// Reset timer for next send
														this.trackingLastSend = new Date().getTime();
												}
										}
								}

								// Sleep for 2 seconds
								Thread.sleep(2000);
						}


						// If tracking manage remainings temporary points
						if (this.trackingManageRemainingTemporaryPoints == true) {
								// Close remaining temporary points
								if (this.trackingTemporaryPoint.size() > 0) {
										// Add position to local database
										trackingAddPositionToDb();
								}
								// Wait last track loop to whole execute send and delete
								while (this.trackingSendAndCleanTableFinished == false) {
										// Waits for the sender started from the loop so the final
										// send does not find the lock taken and skip.
										Thread.sleep(50);
								}
								// Send tracking to server
								trackingSendAndCleanTable();
						}

				} catch (Exception e) {
						// Any exception ends the loop for good. The finished flag below is still
						// set, so prepareDealloc does not wait forever.
						this.debug.addDebug(TAG_MODULE, TAG_CALLER, "threadLoop", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, this.appliData.getActivity());
				}
				// Set thred loop as finished
				this.threadLoopFinished = true;
		}

		public void fakeLoop()
		{
				// No body on default
		}

		///////////////////////////////////
		////////////// GPS PROVIDER LISTENER
		private class SwingLocationListener implements LocationListener
		{
				// Public methods
				public void onLocationChanged(Location location)
				{
						newLocationDiscovered(location);
				}

				public void onProviderDisabled(String provider)
				{
						// Add log
						addDebugInfos(String.format("Location manager error : %s is disabled", provider));
						// Example: disabling the GPS provider gives gps_DISABLED. Re-enabling any
						// provider clears the error.
						localisationError = String.format("%s_DISABLED", provider);
				}

				public void onProviderEnabled(String provider)
				{
						// Add log
						addDebugInfos(String.format("Location manager : %s is enabled", provider));
						localisationError = "";
				}

				public void onStatusChanged(String provider, int status, Bundle extras)
				{
						// Don't need to be implemented
				}
		}

		/**
		 * Called from the location listener on the UI thread and once from continueGpsStarting. A
		 * fix is valid only if it has an accuracy above 0 and no larger than
		 * defaultHorizontalAccuracy. Example: with 1000 m, a 35 m fix is valid, while 1500 m or 0
		 * is not.
		 */
		private void newLocationDiscovered(Location location)
		{
				try {
						// Update GPS position
						synchronized (gpsPosition) {
								gpsPosition.setPositionValid(location.hasAccuracy() && (location.getAccuracy() > 0) && (location.getAccuracy() <= defaultHorizontalAccuracy));
								gpsPosition.setLatitude(location.getLatitude());
								gpsPosition.setLongitude(location.getLongitude());
								gpsPosition.setHorizontalAccuracy((double) location.getAccuracy());
								// The stored date is the time of reception on the device, not the
								// fix time from Location.getTime.
								gpsPosition.setDatePosition(new Date());
								gpsPosition.setAltitude(location.getAltitude());
								gpsPosition.setSpeed(location.getSpeed());
								gpsPosition.setAngle(location.getBearing());
						}

						/// SEND GPS STATUS CHANGE
						// If GPS stopped
						if (gpsStarted == false) {
								// While tracking, sending or holding buffered points, the status
								// is left to refreshStatus so the tracking status is not
								// overwritten.
								statusChange(SwingGPSStatusEnum.SwingGPSStatusEnum_Disabled);
						}
						// Else if not tracking in progress, refresh button icon
						else if ((trackingEnabled == false) && (trackingCurrentlySendingToServer == false) && (trackingTemporaryPoint.size() == 0)) {
								// If accuracy within the requested precision
								if (gpsPosition.isPositionValid() == true) {
										statusChange(SwingGPSStatusEnum.SwingGPSStatusEnum_ReliableLocation);
								} else {
										statusChange(SwingGPSStatusEnum.SwingGPSStatusEnum_UnreliableLocation);
								}
						}
				} catch (Exception e) {
						this.debug.addDebug(TAG_MODULE, TAG_CALLER, "onLocationChanged", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, this.appliData.getActivity());
				}
		}


		/////////////////////////////////////
		////////////// LAST POSITION
		public double getLastLatitude()
		{
				// A position older than lastValidPositionDelta minutes (3 by default, so 180000
				// ms) or without a date returns 0. A real latitude of 0 gives the same result.
				SwingGpsData gpsData = getCurrentGpsPosition();

				// Position valide si date max : now - lastValidPositionDelta (normalement 3 minutes)
				if (gpsData.getDatePosition() != null && new Date().getTime() - gpsData.getDatePosition().getTime() < this.lastValidPositionDelta * 1000 * 60) {
						return gpsData.getLatitude();
				}
				return 0;
		}

		public double getLastLongitude()
		{
				SwingGpsData gpsData = getCurrentGpsPosition();

				// Position valide si date max : now - lastValidPositionDelta (normalement 3 minutes)
				if (gpsData.getDatePosition() != null && new Date().getTime() - gpsData.getDatePosition().getTime() < this.lastValidPositionDelta * 1000 * 60) {
						return gpsData.getLongitude();
				}
				return 0;
		}


		/////////////////////////////////////
		////////////// RECORDING GPS POSITION
		public void startRecording(String recordingCode, String recordingType, String recordingLine, String recordingLabel, int recordingDistance, int recordingFrequency, int recordingAngle, boolean recordingTextMode)
		{
				// The cloned database is created once and reopened on later starts, and tracking
				// uses the same instance.
				try {
						// Open database
						if (this.database == null) {
								this.database = this.appliData.cloneDatabase();
						} else {
								this.database.openDatabase();
						}
						// Start internal thread if necessary
						if (this.recordingEnabled == false && this.trackingEnabled == false) {
								// One thread serves both recording and tracking, so it is started
								// only when neither is running yet.
								startThread();
						}
						// Reset finished flags
						this.threadMustStop = false;
						// Save recording settings
						this.recordingDistance = recordingDistance;
						this.recordingFrequency = recordingFrequency;
						this.recordingAngle = recordingAngle;
						this.recordingTextMode = recordingTextMode;
						this.recordingTextModeLineID = "";
						this.recordingTextModeOrder = 0;
						this.recordingEnabled = true;
						// Debug log
						this.addDebugInfos("Start Gps recording");

						// Add recording header
						SwingDbGenericTable table = new SwingDbGenericTable(this.database, this.appliData.getBaseUserData().getDeviceId(), this.appliData.getBaseUserData().getCompanyID(), "sw_data_gpsrecordingentete", this.appliData.getActivity());
						if (table.createMainTable() == true) {
								SwingDataRow row = null;
								// Test if header already present
								boolean headerExist = false;
								// An existing header counts only when exactly one row matches the
								// code. Zero or several matches lead to a new header.
								if (table.fillWithColumnName("codegpsrecordingentete", recordingCode) == true) {
										// Header exist
										if (table.getTable().rows.size() == 1) {
												headerExist = true;
										}
								}
								if (headerExist == true) {
										// Update existing header
										row = table.getTable().rows.get(0);
										// Save GpsRecording header ID
										recordingEnteteID = row.fieldValueAsStringByName("gpsrecordingentete_ID");
										this.addDebugInfos("Existing recording header " + recordingEnteteID);
										// Keep text mode only if the existing header uses it
										if (this.recordingTextMode == true && row.fieldValueAsBooleanByName("modeEnregistrementTexte", false) == true) {
												String query;
												if (SwingMobileApplication.swingV4 == true) {
														query = "SELECT basegpsrecordingrow_ID, LENGTH(coordData) AS lastCoordDataLength, ordre FROM sw_data_baseGpsRecordingRow WHERE basegpsrecordingheader_ID = ? AND ordre = (SELECT MAX(ordre) FROM sw_data_baseGpsRecordingRow WHERE basegpsrecordingheader_ID = ?)";
												} else {
														query = "SELECT gpsrecordingligne_ID AS basegpsrecordingrow_ID, LENGTH(coordData) AS lastCoordDataLength, ordre FROM sw_data_gpsrecordingligne WHERE gpsrecordingentete_ID = ? AND ordre = (SELECT MAX(ordre) FROM sw_data_gpsrecordingligne WHERE gpsrecordingentete_ID = ?)";
												}
												SwingDatabaseQuery rowQuery = this.database.databaseQueryFactoryWithQuery(query, new String[]{this.recordingEnteteID, this.recordingEnteteID});
												SwingDataTable maxRowTable = rowQuery.executeAdapterQuery();
												rowQuery.closeQuery();
												rowQuery.dealloc();
												if (maxRowTable != null && maxRowTable.rows.size() > 0) {
														SwingDataRow rowLine = maxRowTable.rows.get(0);
														int lastCoordDataLength = rowLine.fieldValueAsIntegerByName("lastCoordDataLength", 0);
														// Uses the same 10000-character limit as
														// recordingFlushPosition. A last row below it is
														// appended to, and a full one moves on to the next
														// ordre. Example: a last row with ordre 2 and 10000
														// characters gives ordre 3 and a new row.
														if (lastCoordDataLength < 10000) {
																// Must use existing row
																this.recordingTextModeOrder = rowLine.fieldValueAsIntegerByName("ordre", 0);
																this.recordingTextModeLineID = rowLine.fieldValueAsStringByName("basegpsrecordingrow_ID", "");
														} else {
																// Must create new row
																this.recordingTextModeOrder = rowLine.fieldValueAsIntegerByName("ordre", 0) + 1;
																this.recordingTextModeLineID = "";
														}
												} else {
														// Must create new row
														this.recordingTextModeOrder = 0;
														this.recordingTextModeLineID = "";
												}
										} else {
												// Text mode necessary changed
												this.recordingTextMode = false;
										}
								} else {
										// Add new header
										this.addDebugInfos("New recording header");
										row = table.newRow();
										if (recordingCode != null && recordingCode.length() > 0) {
												row.setFieldValueByName("codeGpsrecordingentete", recordingCode);
										}
										row.setFieldValueByName("typeEnregistrement", recordingType);
										row.setFieldValueByName("ligne", recordingLine);
										row.setFieldValueByName("libelle", recordingLabel);
										row.setFieldValueByName("representant_ID", this.appliData.getBaseUserData().getBaseUserId());
										row.setFieldValueByName("dateDebut", new Date());
										if (this.recordingTextMode == true) {
												row.setFieldValueByName("modeEnregistrementTexte", true);
										}
										// Save GpsRecording header ID
										this.recordingEnteteID = row.fieldValueAsStringByName("gpsrecordingentete_ID");
										// Add row to table and flush
										SwingError lastError = new SwingError();
										// The header ID was read from the new row before addRow,
										// so it comes from newRow. The header is stored only if
										// addRow and flush both succeed. Either failure is only
										// logged, and recording goes on with that ID.
										if (table.addRow(row, lastError) == true) {
												lastError = new SwingError();
												if (table.flush(lastError) == false) {
														// Error while flush
														this.addDebugInfos("Error while flushing line : " + SwingDebug.getExceptionShortMsg(lastError.getError()));
												}
										} else {
												// Error while adding row
												this.addDebugInfos("Error while adding header : " + SwingDebug.getExceptionShortMsg(lastError.getError()));
										}
								}
						}
						// Release table
						table.release();
				} catch (Exception e) {
						this.debug.addDebug(TAG_MODULE, TAG_CALLER, "startRecording", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, this.appliData.getActivity());
				}
		}

		public void stopRecording()
		{
				// recordingEnabled is cleared first so the loop stops adding points before the
				// final flush. The thread is stopped only if tracking does not still need it.
				try {
						// Reset flag recording
						this.recordingEnabled = false;
						// Reset internal loop only if no tracking currently in progress
						if (this.trackingEnabled == false) {
								this.threadMustStop = true;
						}

						// Update last header done date
						SwingDbGenericTable table = new SwingDbGenericTable(this.database, this.appliData.getBaseUserData().getDeviceId(), this.appliData.getBaseUserData().getCompanyID(), "sw_data_gpsrecordingentete", this.appliData.getActivity());
						if (table.createMainTable() == true) {
								// The header is found by the ID kept in startRecording. If that
								// lookup finds no single row, the end date is not written, but the
								// remaining points are still flushed.
								if (table.fillWithColumnName("gpsrecordingentete_ID", this.recordingEnteteID) == true) {
										if (table.getTable().rows.size() == 1) {
												// Update existing header
												SwingDataRow row = table.getTable().rows.get(0);
												row.setFieldValueByName("dateFin", new Date());
												SwingError lastError = new SwingError();
												if (table.updateRow(row, lastError) == true) {
														lastError = new SwingError();
														if (table.flush(lastError) == true) {
														} else {
																// Error while flush
																this.addDebugInfos("Error while flushing line : " + SwingDebug.getExceptionShortMsg(lastError.getError()));
														}
												} else {
														// Error while updating row
														this.addDebugInfos("Error while updating header : " + SwingDebug.getExceptionShortMsg(lastError.getError()));
												}
										}
								}
						}

						// Test if flush remaining position necessary
						recordingFlushPosition();
						// Release table
						table.release();
				} catch (Exception e) {
						this.debug.addDebug(TAG_MODULE, TAG_CALLER, "stopRecording", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, this.appliData.getActivity());
				}
		}

		/**
		 * Buffers the current position if it is valid and passes a filter: no distance or angle
		 * limit is set, the device moved more than the distance limit, or the heading changed more
		 * than the angle limit. The last saved position starts at 0,0, so with a distance limit
		 * the first valid fix almost always passes.
		 */
		private void recordingAddPosition()
		{
				SwingGpsData gpsData = getCurrentGpsPosition();
				if (gpsData.isPositionValid() == true) {
						// Add if no distance or angle filter are defined OR
						// if distance is ok OR angle is ok
						if (((this.recordingDistance <= 0 && this.recordingAngle <= 0)
								|| (this.recordingDistance > 0 && testPosition(gpsData.getLatitude(), gpsData.getLongitude(), this.recordingLastLatitude, this.recordingLastLongitude, this.recordingDistance)))
								|| testAngle(gpsData.getAngle(), gpsData.getSpeed(), this.recordingLastAngle, this.recordingLastSpeed, this.recordingAngle)
								) {
								// Add
								this.recordingTemporaryPoint.add(gpsData);
								// Save
								this.recordingLastLatitude = gpsData.getLatitude();
								// These values are what the next distance and angle checks compare
								// against, so they change only when a point is kept.
								this.recordingLastLongitude = gpsData.getLongitude();
								this.recordingLastSpeed = gpsData.getSpeed();
								this.recordingLastAngle = gpsData.getAngle();
						}
				}
		}

		/**
		 * Writes the buffered recording points under the current header. The buffer is emptied
		 * only when it is non-empty and the header ID is valid. Until a valid header ID exists,
		 * points stay in memory and keep piling up.
		 */
		private void recordingFlushPosition()
		{
				try {
						// Add remaining rows for recording
						if (this.recordingTemporaryPoint.size() > 0 && this.appliData.getDatabase().isValidID(this.recordingEnteteID) == true) {

								// Open recording lines table
								SwingDbGenericTable table = new SwingDbGenericTable(this.database, this.appliData.getBaseUserData().getDeviceId(), this.appliData.getBaseUserData().getCompanyID(), "sw_data_gpsrecordingligne", this.appliData.getActivity());
								// From here the buffer is emptied whether or not the rows were
								// written, because the clear below also runs after a failed
								// createMainTable, addRow or flush.
								if (table.createMainTable() == true) {
										// Select type flush
										if (this.recordingTextMode == true) {
												// Create blob data
												SwingStringEx columnData = new SwingStringEx();
												// Text mode packs all buffered points into one
												// string instead of one row per point.
												for (SwingGpsData gpsData : recordingTemporaryPoint) {
														// Build column data (lng,lat,angle,speed;lng,lat,angle,speed;...)
														columnData.innerAppend(SwingConvert.doubleToString(gpsData.getLongitude()));
														columnData.innerAppend(",");
														columnData.innerAppend(SwingConvert.doubleToString(gpsData.getLatitude()));
														columnData.innerAppend(",");
														columnData.innerAppend(SwingConvert.doubleToString(gpsData.getAngle()));
														columnData.innerAppend(",");
														columnData.innerAppend(SwingConvert.doubleToString(gpsData.getSpeed()));
														columnData.innerAppend(";");
												}

												// Get line ID
												SwingDataRow row = null;
												// The stored line is reused only if exactly one row
												// matches its ID. Otherwise a new row is created.
												if (this.appliData.getDatabase().isValidID(this.recordingTextModeLineID) == true) {
														SwingError lastError = new SwingError();
														if (table.fillWithColumnName("gpsrecordingligne_ID", this.recordingTextModeLineID, lastError) == true && table.getTable().rows.size() == 1) {
																row = table.getTable().rows.get(0);
														}
												}
												if (row == null) {
														// Create new line
														row = table.newRow();
														// The first field of a new row holds its ID, and it
														// is kept so the next flush reloads this row instead
														// of creating another.
														this.recordingTextModeLineID = row.fieldValueAsStringAtIndex(0);
														row.setFieldValueByName("gpsrecordingentete_ID", this.recordingEnteteID);
														row.setFieldValueByName("ordre", this.recordingTextModeOrder);
														// Add row to table
														SwingError lastError = new SwingError();
														if (table.addRow(row, lastError) == false) {
																// Error while adding row
																this.addDebugInfos("Error while adding row : " + SwingDebug.getExceptionShortMsg(lastError.getError()));
														}
												}

												// Get max input size
												int maxInputSize = 10000;
												String existingData = row.fieldValueAsStringByName("coordData", "");
												// Each coordData cell holds at most 10000
												// characters. Example: 9990 existing characters plus
												// 40 new ones put 10 characters in this row and the
												// other 30 in a new row.
												if (columnData.getText().toString().length() + existingData.length() <= maxInputSize) {
														// Existing data enough to put existing data + data
														row.setFieldValueByName("coordData", String.format("%s%s", row.fieldValueAsStringByName("coordData", ""), columnData.getText().toString()));

														// Update row
														SwingError lastError = new SwingError();
														if (table.updateRow(row, lastError) == false) {
																// Error while updating row
																this.addDebugInfos("Error while updating row : " + SwingDebug.getExceptionShortMsg(lastError.getError()));
														}
												} else {
														// Update existing line with less data
														int maxCopyCount = maxInputSize - existingData.length();
														// maxCopyCount is whatever room the existing cell
														// has left. The cut can fall inside a number, so a
														// point may be split across two rows.
														row.setFieldValueByName("coordData", String.format("%s%s", row.fieldValueAsStringByName("coordData", ""), columnData.substring(0, maxCopyCount)));
														// Update row
														SwingError lastError = new SwingError();
														if (table.updateRow(row, lastError) == false) {
																// Error while updating row
																this.addDebugInfos("Error while updating row : " + SwingDebug.getExceptionShortMsg(lastError.getError()));
														}

														// Create new line with remaining data
														row = table.newRow();
														// The new row's ID replaces recordingTextModeLineID,
														// so later flushes append to the newest row.
														this.recordingTextModeLineID = row.fieldValueAsStringAtIndex(0);
														row.setFieldValueByName("gpsrecordingentete_ID", this.recordingEnteteID);
														row.setFieldValueByName("ordre", this.recordingTextModeOrder);
														row.setFieldValueByName("coordData", String.format("%s%s", row.fieldValueAsStringByName("coordData", ""), columnData.substring(maxCopyCount)));
														// Add row to table
														lastError = new SwingError();
														if (table.addRow(row, lastError) == false) {
																// Error while adding row
																this.addDebugInfos("Error while adding row : " + SwingDebug.getExceptionShortMsg(lastError.getError()));
														}
												}
										} else {
												// Create line for each point
												for (SwingGpsData gpsData : this.recordingTemporaryPoint) {
														// Create new line
														SwingDataRow row = table.newRow();
														// One row per point stores only the date, latitude
														// and longitude. Angle and speed are not kept in
														// this mode.
														row.setFieldValueByName("gpsrecordingentete_ID", this.recordingEnteteID);
														row.setFieldValueByName("datePoint", gpsData.getDatePosition());
														row.setFieldValuebyName("latitude", gpsData.getLatitude());
														row.setFieldValuebyName("longitude", gpsData.getLongitude());
														// Add row to table
														SwingError lastError = new SwingError();
														if (table.addRow(row, lastError) == false) {
																// Error while adding row
																this.addDebugInfos("Error while adding row : " + SwingDebug.getExceptionShortMsg(lastError.getError()));
														}
												}
										}
										// Flush table
										SwingError lastError = new SwingError();
										if (table.flush(lastError) == false) {
												// Error while flush
												this.addDebugInfos("Error while flushing rows : " + SwingDebug.getExceptionShortMsg(lastError.getError()));
										}
								}
								// Clear temporary position
								this.recordingTemporaryPoint.clear();
								// Release table
								table.release();
						}
				} catch (Exception e) {
						this.debug.addDebug(TAG_MODULE, TAG_CALLER, "recordingFlushPosition", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, this.appliData.getActivity());
				}
		}


		/////////////////////////////////////
		////////////// TRACKING GPS POSITION
		public void startTracking(int trackingFrequency, int trackingDistance, int trackingSendFrequency, int horizontalAccuracy)
		{
				// Open database
				if (this.database == null) {
						this.database = this.appliData.cloneDatabase();
				} else {
						this.database.openDatabase();
				}
				// Reset finished flags
				this.threadMustStop = false;
				this.trackingSendPointCount = 0;
				// Set config fro tracking
				synchronized (this) {
						// Held under this object's monitor, the same one the database try-lock
						// uses.
						this.trackingFrequency = trackingFrequency;
						this.trackingDistance = trackingDistance;
						this.trackingSendFrequency = trackingSendFrequency;
						this.horizontalAccuracyForTracking = horizontalAccuracy; //Precision en metre du GPS pour l'enregistrement des positions GPS (back office)
				}

				// Start internal thread if necessary
				if (this.recordingEnabled == false && this.trackingEnabled == false) {
						startThread();
				}
				// Enable tracking
				this.trackingEnabled = true;

		}

		public void stopTracking()
		{
				// Stop tracking and shutdown thread if necessary
				stopTracking(true);
		}

		public void stopTracking(boolean manageRemainingTemporaryPoints)
		{
				// Reset tracking flags
				this.trackingManageRemainingTemporaryPoints = manageRemainingTemporaryPoints;
				// If the thread is already told to stop, trackingEnabled is not changed. The
				// thread is stopped only when recording does not need it.
				if (this.threadMustStop == false) {
						// Reset internal thread if necessary
						if (this.recordingEnabled == false) {
								this.threadMustStop = true;
						}
						// Stop tracking
						this.trackingEnabled = false;
				}
		}

		private void trackingAddPosition()
		{
				//Recupere les information GPS actuel
				SwingGpsData gpsData = getCurrentGpsPosition();
				// A point is kept only if it is valid, at least as accurate as the tracking
				// precision, and far enough from the last kept point. Example: with a precision of
				// 50 and a distance of 100, a 35 m fix 150 m away is kept.
				if (gpsData.isPositionValid() == true
						&& gpsData.getHorizontalAccuracy() <= this.horizontalAccuracyForTracking   //Si la précision d'enregistrement est atteinte, alors on enregistre la position GPS globalement.
						&&
						(this.trackingDistance <= 0 || testPosition(gpsData.getLatitude(), gpsData.getLongitude(), this.trackingLastLatitude, this.trackingLastLongitude, this.trackingDistance))
					) {
						trackingAddPosition(new Date(), gpsData.getLatitude(), gpsData.getLongitude(), gpsData.getHorizontalAccuracy(), gpsData.getAltitude(), gpsData.getSpeed());
						// Save last position for distance filter
						this.trackingLastLatitude = gpsData.getLatitude();
						// Starts at 0,0, so with a distance filter the first tracked point almost
						// always passes.
						this.trackingLastLongitude = gpsData.getLongitude();
				}
		}


		/**
		 * A coordinate of exactly 0 counts as no fix, so points on the equator or the prime
		 * meridian are dropped. The point added is a fresh snapshot labelled with the current
		 * label. Buffered points go to the database once trackingLimitTemporaryPoints (5 by
		 * default) are buffered.
		 */
		private void trackingAddPosition(Date dateTime, double latitude, double longitude, double horizontalAccuracy, double altitude, double speed)
		{
				// Test coordinates validity
				if (latitude != 0 && longitude != 0) {
						// Add gps location to tracking temporary list
						SwingGpsData gpsData = getCurrentGpsPosition();
						gpsData.setLabel(this.trackingCurrentLabel);
						this.trackingTemporaryPoint.add(gpsData);
						// Test if we must add position to local database
						if (this.trackingTemporaryPoint.size() >= this.trackingLimitTemporaryPoints) {
								trackingAddPositionToDb();
						}
				}
		}

		/**
		 * Sends stored tracking positions to the server in batches and deletes the rows the server
		 * accepted. It runs on its own thread, started from the loop, and once more at the end of
		 * the loop when the remaining points are flushed. It keeps calling itself until the table
		 * is empty, a send fails or the lock cannot be taken.
		 */
		private void trackingSendAndCleanTable()
		{
				// Must work on db ?
				boolean retry = false;
				int numberCount = 0;
				// This lock does not block: if trackingAddPositionToDb holds it, this pass does
				// nothing.
				if (databaseLockAcquire() == true) {
						try {
								// Test application loged
								if (this.appliData.getSynchro().loginUserAuto()) {
										// Test database openned
										if (this.database.isOpen() == true) {
												// Generate motif (date;device;user;longitude;latitude;nombreSatellite;altitude;vitesse)
												SwingStringEx motif = new SwingStringEx("", 4096);
												// Completing delete test
												SwingStringEx deleteTest = new SwingStringEx("'", 1024);
												// Select tracking positions
												String query;
												if (SwingMobileApplication.swingV4 == true) {
														query = String.format("SELECT basegpsposition_ID, device_ID_creat, baseuser_ID, positionDate, longitude, latitude, satelliteNumber, altitude, speed FROM sw_data_baseGpsPosition ORDER BY creatDate DESC LIMIT %d", this.trackingLimitSendPoints);
												} else {
														query = String.format("SELECT gpsposition_ID AS basegpsposition_ID, creatUser_ID AS device_ID_creat, representant_ID AS baseuser_ID, datePosition AS positionDate, longitude, latitude, nbSatellite AS satelliteNumber, altitude, vitesse AS speed FROM sw_data_gpsposition ORDER BY creatDate DESC LIMIT %d", this.trackingLimitSendPoints);
												}

												// Only the newest trackingLimitSendPoints rows (30
												// by default) are read per pass, so a large backlog
												// is sent over several passes.
												SwingDatabaseQuery databaseQuery = this.database.databaseQueryFactoryWithQuery(query);
												while (databaseQuery.fetchQuery()) {
														// Increase number count
														++numberCount;
														// Add string
														deleteTest.innerAppend(databaseQuery.fieldValueAsStringByName("basegpsposition_ID"));
														// deleteTest starts with a single quote and each ID
														// is followed by ',' so every ID ends up quoted; the
														// surplus tail is cut after the loop.
														deleteTest.innerAppend("','");
														motif.innerAppend(databaseQuery.fieldValueAsStringByName("positionDate"));
														motif.innerAppend(";");
														motif.innerAppend(databaseQuery.fieldValueAsStringByName("device_ID_creat"));
														motif.innerAppend(";");
														motif.innerAppend(databaseQuery.fieldValueAsStringByName("baseuser_ID"));
														motif.innerAppend(";");
														motif.innerAppend(databaseQuery.fieldValueAsStringByName("longitude"));
														motif.innerAppend(";");
														motif.innerAppend(databaseQuery.fieldValueAsStringByName("latitude"));
														motif.innerAppend(";");
														motif.innerAppend(databaseQuery.fieldValueAsStringByName("satelliteNumber"));
														motif.innerAppend(";");
														motif.innerAppend(databaseQuery.fieldValueAsStringByName("altitude"));
														motif.innerAppend(";");
														motif.innerAppend(databaseQuery.fieldValueAsStringByName("speed"));
														motif.innerAppend("\n");
												}
												databaseQuery.closeQuery();
												databaseQuery.dealloc();
												// Test number count isn't zero for send to server
												if (numberCount > 0) {
														// Cut end of strings
														if (motif.length() > 0) {
																// Drops the trailing newline so the payload has no
																// empty last line.
																motif.innerSubstring(0, motif.length() - 1);
														}
														if (deleteTest.length() > 1) {
																// Example: IDs a and b build the text 'a','b',' and
																// dropping the last two characters gives 'a','b',
																// which is the list used in the DELETE IN clause
																// below.
																deleteTest.innerSubstring(0, deleteTest.length() - 2);
														}

														// Send tracking to server
														statusChange(SwingGPSStatusEnum.SwingGPSStatusEnum_TrackingSendingToServer);
														this.lastRefreshStatus = new Date().getTime();
														// While this flag is set, refreshStatus and
														// newLocationDiscovered do not push a status, so the
														// sending status stays visible until the call
														// returns.
														this.trackingCurrentlySendingToServer = true;
														// Only the answer "ok", in any letter case, counts
														// as success; any other answer keeps the rows so
														// they are sent again later.
														String myAnswer = this.appliData.getSynchro().addGPSPosition(motif.getText().toString());
														this.trackingCurrentlySendingToServer = false;
														// Test the returned result
														if (myAnswer.toLowerCase().contentEquals("ok") == true) {
																// All OK
																this.addDebugInfos(String.format("Sending %d positions to server", numberCount));
																this.trackingSendPointCount += numberCount;
																// Delete the entries transmitted
																this.addDebugInfos("Deleting positions from database");
																String tableName = SwingMobileApplication.swingV4 == true ? "sw_data_baseGpsPosition" : "sw_data_gpsposition";
																boolean deleteStatus = this.database.executeNonQueryWithString(String.format("DELETE FROM %s WHERE %s IN (%s)", tableName, SwingConvert.dataTableNameToPrimaryKeyName(tableName), deleteTest.getText().toString()));
																if (deleteStatus == true) {
																		// Set retry flag
																		retry = true;
																		// Get remaining count
																		// The remaining count decides whether another pass
																		// is needed. Example: 95 stored rows with a limit of
																		// 30 give four passes (30, 30, 30, 5).
																		numberCount = SwingConvert.stringToInteger(this.database.executeScalarQueryWithString("SELECT COUNT(*) FROM " + tableName));
																} else {
																		// Error while deleting
																		this.addDebugInfos("Error while deleting positions");
																		numberCount = 0;
																}
														} else {
																// Error from server
																this.addDebugInfos("Error from server : " + myAnswer);
																numberCount = 0;
														}
												} else {
														// No entries to send
														this.addDebugInfos("No position to send to server");
														numberCount = 0;
												}
										}
								}
						} catch (Exception e) {
								this.debug.addDebug(TAG_MODULE, TAG_CALLER, "trackingSendAndCleanTable", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, this.appliData.getActivity());
								numberCount = 0;
						}
						// Release flag
						databaseLockRelease();

						// Test if we must reiterate send and delet
						if (retry == true && numberCount > 0) {
								// The lock is released before this call so the next pass can take
								// it again. A failed send, a failed delete or an exception sets
								// numberCount to 0, which ends the passes.
								trackingSendAndCleanTable();
						} else {
								// Refresh icon
								refreshStatus();
						}
				}
				// Set even when the lock was not taken. The loop and prepareDealloc wait on this
				// flag, so it must always come back to true.
				this.trackingSendAndCleanTableFinished = true;
		}

		/**
		 * Moves the buffered tracking points into the local table under the same try-lock as the
		 * sender. If the lock is taken, nothing happens and the points wait for the next call.
		 */
		private void trackingAddPositionToDb()
		{
				// Test if temporary positions ready to save
				if (this.trackingTemporaryPoint.size() > 0) {
						// This method must ne executed from different place so aquire lock
						if (databaseLockAcquire() == true) {
								try {
										// Test database openned
										if (this.database.isOpen() == true) {
												// Create tracking position
												boolean v4 = SwingMobileApplication.swingV4;
												SwingDbGenericTable table = new SwingDbGenericTable(this.database, this.appliData.getBaseUserData().getDeviceId(), this.appliData.getBaseUserData().getCompanyID(), v4 ? "sw_data_baseGpsPosition" : "sw_data_gpsposition", this.appliData.getActivity());
												if (table.createMainTable() == true) {
														// Add a new row for each position
														for (SwingGpsData gpsData : this.trackingTemporaryPoint) {
																// Create new line
																SwingDataRow row = table.newRow();
																// The V4 table has no label column.
																if (v4 == false) row.setFieldValueByName("libelle", gpsData.getLabel());
																row.setFieldValueByName(v4 ? "baseuser_ID" : "representant_ID", this.appliData.getBaseUserData().getBaseUserId());
																row.setFieldValueByName(v4 ? "positionDate" : "datePosition", gpsData.getDatePosition());
																row.setFieldValuebyName("latitude", gpsData.getLatitude());
																row.setFieldValuebyName("longitude", gpsData.getLongitude());
																// nbSatellite (satelliteNumber in V4) receives the horizontal accuracy cut
																// to whole metres. Example: 12.7 becomes 12.
																row.setFieldValueByName(v4 ? "satelliteNumber" : "nbSatellite", (int) gpsData.getHorizontalAccuracy());
																row.setFieldValuebyName("altitude", gpsData.getAltitude());
																row.setFieldValuebyName(v4 ? "speed" : "vitesse", gpsData.getSpeed());

																// Add row to table
																SwingError lastError = new SwingError();
																if (table.addRow(row, lastError) == false) {
																		// Error while adding row
																		this.addDebugInfos("Error while adding row : " + SwingDebug.getExceptionShortMsg(lastError.getError()));
																}
														}
														// Flush
														SwingError lastError = new SwingError();
														// The buffer is cleared after the flush whether it
														// worked or not. If createMainTable fails, the
														// buffer is kept.
														if (table.flush(lastError) == false) {
																// Error while flush
																this.addDebugInfos("Error while flushing row : " + SwingDebug.getExceptionShortMsg(lastError.getError()));
														}
														// Clear list
														this.trackingTemporaryPoint.clear();
												}
												// Release table
												table.release();
										}
								} catch (Exception e) {
										this.debug.addDebug(TAG_MODULE, TAG_CALLER, "trackingAddPositionToDb", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, this.appliData.getActivity());
								}
								// Release flag
								databaseLockRelease();
						}
				}
		}


		/////////////////////////////////////
		////////////// UTILS
		public boolean gpsEnabled()
		{
				return isGpsProviderEnabled(this.locationManager);
		}

		public String getGPSInfos()
		{
				// Init msg
				SwingGpsData gpsData = getCurrentGpsPosition();
				SwingStringEx msg = new SwingStringEx();

				// Add information for Gps
				msg.innerAppend("Gps started : ");
				msg.innerAppend(this.gpsStarted == true ? "Yes" : "No");
				msg.innerAppend("\nLast latitude : ");
				msg.innerAppend(SwingConvert.doubleToString(gpsData.getLatitude()));
				msg.innerAppend("\nLast longitude : ");
				msg.innerAppend(SwingConvert.doubleToString(gpsData.getLongitude()));
				msg.innerAppend("\nLast position : ");
				msg.innerAppend(SwingConvert.dateTimeToString(gpsData.getDatePosition()));

				// Return result
				return msg.getText().toString();
		}

		public String getTrackingInfos()
		{
				// Init msg
				SwingStringEx msg = new SwingStringEx();

				// Add information for Tracking
				if (this.trackingEnabled == true) {
						msg.innerAppend("Temp points : ");
						msg.innerAppend(SwingConvert.integerToString(this.trackingTemporaryPoint.size()));
						msg.innerAppend(" / Local db points : ");
						String query;
						if (SwingMobileApplication.swingV4 == true) {
								query = "SELECT COUNT(*) FROM sw_data_baseGpsPosition WHERE baseuser_ID=?";
						} else {
								query = "SELECT COUNT(*) FROM sw_data_gpsposition WHERE representant_ID=?";
						}
						SwingDatabaseQuery rowQuery = this.database.databaseQueryFactoryWithQuery(query, this.appliData.getBaseUserData().getBaseUserId());
						SwingDataTable dbPointsTable = rowQuery.executeAdapterQuery();
						rowQuery.closeQuery();
						rowQuery.dealloc();
						if (dbPointsTable != null && dbPointsTable.rows.size() == 1) {
								try {
										SwingDataRow row = dbPointsTable.rows.get(0);
										msg.innerAppend(row.fieldValueAsStringAtIndex(0));
								} catch (Exception e) {
										e.printStackTrace();
								}
						}
						msg.innerAppend(" / Server db points : ");
						msg.innerAppend(SwingConvert.integerToString(this.trackingSendPointCount));
				} else {
						msg.innerAppend("Tracking disabled");
				}
				return msg.getText().toString();
		}

		public double getDistance(double latitude2, double longitude2)
		{
				SwingGpsData gpsData = getCurrentGpsPosition();
				return getDistance(gpsData.getLatitude(), gpsData.getLongitude(), latitude2, longitude2);
		}

		/**
		 * Location.distanceBetween returns metres, and the result is divided by 1000, so the value
		 * is in kilometres.
		 */
		public double getDistance(double latitude1, double longitude1, double latitude2, double longitude2)
		{
				float[] distance = new float[1];
				Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, distance);
				return distance[0] / 1000.0f;
		}

		/**
		 * Builds a box around the point with fixed degree-per-kilometre factors that do not change
		 * with latitude. Example: 2 km around latitude 45, longitude 5 gives left 4.97288, width
		 * 0.05424, top 44.9820026 and height 0.0359948. top is the smaller latitude.
		 */
		public RectF getSquareDistance(double latitude, double longitude, double distanceInKm)
		{
				// Return result
				RectF fRect = new RectF();
				fRect.left = (float) (longitude - distanceInKm * 0.0135600);
				fRect.top = (float) (latitude - distanceInKm * 0.00899869500);
				fRect.right = (float) (fRect.left + 2 * distanceInKm * 0.0135600);
				fRect.bottom = (float) (fRect.top + 2 * distanceInKm * 0.00899869500);

				return fRect;
		}

		/**
		 * True only when the distance is strictly greater than the limit. Location.distanceBetween
		 * returns metres.
		 */
		private boolean testPosition(double latitude1, double longitude1, double latitude2, double longitude2, int distanceLimitInMetres)
		{
				// Calculate distance from 2 position
				float[] distance = new float[1];
				Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, distance);
				// Distance > to limit distance ?
				return distance[0] > distanceLimitInMetres;
		}

		/**
		 * Turns are only detected while moving: a speed of zero or less on either side returns
		 * false. The second bound handles wrap-around at north. Example: with a limit of 30,
		 * headings 350 and 10 differ by 340, which is not below 330, so this is a 20° turn and
		 * returns false. Headings 90 and 10 differ by 80 and return true.
		 */
		private boolean testAngle(double angle1, double speed1, double angle2, double speed2, int angleLimitInDegres)
		{
				// null or negative speed not manageed
				if (speed1 <= 0.0 || speed2 <= 0.0) {
						return false;
				}
				// Calculate differences in degrees
				double diffAngle = angle1 - angle2;
				// Diff angle > angle limit ?
				return (Math.abs(diffAngle) > angleLimitInDegres && Math.abs(diffAngle) < 360 - angleLimitInDegres);
		}

		/**
		 * Checks every provider, enabled or not, so a device with a switched-off GPS still counts
		 * as having one.
		 */
		private boolean isGpsProviderAvailable(LocationManager locationManager)
		{
				// Get providers list
				List<String> providers = locationManager.getAllProviders();
				if (providers != null) {
						for (String provider : providers) {
								// Test existence of provider
								if (provider.equals(LocationManager.GPS_PROVIDER)) {
										// Found
										return true;
								}
						}
				}
				// Not found
				return false;
		}

		/**
		 * Checks only enabled providers.
		 */
		private boolean isGpsProviderEnabled(LocationManager locationManager)
		{
				// Get providers list
				List<String> enabledProviders = locationManager.getProviders(true);
				if (enabledProviders != null) {
						for (String enabledProvider : enabledProviders) {
								// Test existence of provider
								if (enabledProvider.equals(LocationManager.GPS_PROVIDER)) {
										// Found
										return true;
								}
						}
				}
				// Not found
				return false;
		}

		/**
		 * Before the settings screen opens, this object joins the shell's intent-result stack so
		 * onIntentFinished is called when the screen closes.
		 */
		private void askUserToEnableGps()
		{
				String GPSAskActivate_Str = SwingLanguage.getInstance().getTextWithKey("Shell_mgGpsAskActivate", SwingLanguageKeys.App_GPSAskActivate);
				String yes_Str = SwingLanguage.getInstance().getTextWithKey("Gen_OK", SwingLanguageKeys.App_OK);
				String no_Str = SwingLanguage.getInstance().getTextWithKey("Gen_Annuler", SwingLanguageKeys.App_Cancel);

				// Yes or Cancel -> exit
				DialogInterface.OnClickListener yesEvent = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
								// Allow intent result
								appliData.getShell().getShellMainView().getStackIntentResult().add(SwingGpsConnector.this);
								// Stat GPS config screen
								Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								appliData.getActivity().startActivityForResult(callGPSSettingIntent, REQUEST_CODE_GPS_SETTINGS_STARTING);
								dialog.dismiss();
						}
				};
				DialogInterface.OnClickListener noEvent = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
								dialog.dismiss();
						}
				};

				// Yes or no feature
				int userReply = SwingMessageBox.showQuestionMessage(this.appliData.getApplicationParams().getParamWithCode("Main.CompanyName"), GPSAskActivate_Str, yes_Str, no_Str, this.appliData.getActivity());
				// When showQuestionMessage returns 1, the settings screen is opened here as well
				// as through the dialog's OK handler.
				if (userReply == 1) {
						// Allow intent result
						this.appliData.getShell().getShellMainView().getStackIntentResult().add(SwingGpsConnector.this);
						// Stat GPS config screen
						Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						this.appliData.getActivity().startActivityForResult(callGPSSettingIntent, REQUEST_CODE_GPS_SETTINGS_STARTING);
				}
		}

		/**
		 * Reacts only to the settings screen opened by askUserToEnableGps. The result code is
		 * ignored and the provider state is checked again. While the GPS stays off, the question
		 * is asked again.
		 */
		@Override
		public void onIntentFinished(int requestCode, int resultCode, Intent data)
		{
				// Are we listen for thsi intent
				if (requestCode == REQUEST_CODE_GPS_SETTINGS_STARTING) {
						// Stop we listen for this intent
						this.appliData.getShell().getShellMainView().getStackIntentResult().remove(SwingGpsConnector.this);
						// Test if was activated
						if (isGpsProviderEnabled(locationManager) == false) {
								// Not enabled
								askUserToEnableGps();
						} else {
								continueGpsStarting();
						}
				}
		}

		@Override
		public boolean onBackPressed()
		{
				return false;
		}

		@Override
		public void onPause()
		{

		}

		@Override
		public void onResume()
		{

		}

		@Override
		public void onNewIntent(Intent intent)
		{

		}

		/**
		 * Returns a copy made under the position lock, so callers get a consistent set of fields
		 * and cannot change the shared object. The label is not copied.
		 */
		public SwingGpsData getCurrentGpsPosition()
		{
				// Get position
				SwingGpsData gpsData = new SwingGpsData();
				// Return last Gps position
				synchronized (this.gpsPosition) {
						gpsData.setPositionValid(this.gpsPosition.isPositionValid());
						gpsData.setLatitude(this.gpsPosition.getLatitude());
						gpsData.setLongitude(this.gpsPosition.getLongitude());
						gpsData.setHorizontalAccuracy(this.gpsPosition.getHorizontalAccuracy());
						gpsData.setDatePosition(this.gpsPosition.getDatePosition());
						gpsData.setAltitude(this.gpsPosition.getAltitude());
						gpsData.setSpeed(this.gpsPosition.getSpeed());
						gpsData.setAngle(this.gpsPosition.getAngle());
				}
				return gpsData;
		}

		public void clearGpsPosition()
		{
				// Clear last Gps position
				synchronized (this.gpsPosition) {
						this.gpsPosition.setPositionValid(false);
						this.gpsPosition.setLatitude(0.0);
						this.gpsPosition.setLongitude(0.0);
						// An accuracy of -1 and a null date mean no position. With a null date,
						// getLastLatitude and getLastLongitude return 0.
						this.gpsPosition.setHorizontalAccuracy(-1.0);
						this.gpsPosition.setDatePosition(null);
						this.gpsPosition.setAltitude(0.0);
						this.gpsPosition.setSpeed(0.0);
						this.gpsPosition.setAngle(0.0);
				}
		}


		/////////////////////////////////////////
		////////////// STATUS

		public void activateWithTarget(SwingGPSStatusListener target)
		{
				// The status starts as Unknown, so the first call reports Disabled right away.
				this.listener = target;
				// Update refresh count
				statusChange(SwingGPSStatusEnum.SwingGPSStatusEnum_Disabled);
		}

		/**
		 * Runs on the loop thread and from delayed tasks, and sends at most one status per second.
		 * A call that comes too early schedules a retry instead. Buffered tracking points come
		 * first, then reliable or unreliable location.
		 */
		public void refreshStatus()
		{
				// No notification if gps not started
				if (gpsStarted == false) {
						// Status change
						statusChange(SwingGPSStatusEnum.SwingGPSStatusEnum_Disabled);
						// Nothing to to
						return;
				}

				// Dont refresh while tracking server send points
				if (this.trackingCurrentlySendingToServer == true) {
						return;
				}

				// Get current time
				double currentTime = new Date().getTime();
				// No update if not necessary
				if (currentTime - this.lastRefreshStatus < 1000) {
						// Refresh status after delay
						refreshStatusAfterDelay();
						// Nothing to to
						return;
				}
				// Need to update icon
				this.lastRefreshStatus = new Date().getTime();

				// If tracking with temporary points to send
				if (trackingTemporaryPoint.size() > 0) {
						statusChange(SwingGPSStatusEnum.SwingGPSStatusEnum_TrackingHasTemporaryPoints);
				} else {
						// If accuracy within the requested precision
						if (gpsPosition.isPositionValid() == true) {
								// GOOD GPS localisation
								statusChange(SwingGPSStatusEnum.SwingGPSStatusEnum_ReliableLocation);
						} else {
								// BAD GPS localisation
								statusChange(SwingGPSStatusEnum.SwingGPSStatusEnum_UnreliableLocation);
						}
				}
		}

		public void refreshStatusAfterDelay()
		{
				// Compute delay
				long delay = 1000 - (new Date().getTime() - (long) this.lastRefreshStatus);
				if (delay < 0) {
						delay = 0;
				}
				// Make a scheduler for delay
				final long delayTmp = delay;
				appliData.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
								// Every delayed refresh gets its own single-thread scheduler,
								// which shuts itself down after the one run.
								ThreadFactory namedThreadFactory = new ThreadFactory() {
										@Override
										public Thread newThread(Runnable r)
										{
												return new Thread(r, "GpsConnector_refreshStatusAfterDelay_" + String.valueOf(delayTmp));
										}
								};
								// Create scheduled thread executor to make Thread.sleep does not work on main thread
								final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(namedThreadFactory);
								// Schedule runnabe
								worker.schedule(new Runnable() {
										@Override
										public void run()
										{
												// Refresh icon
												refreshStatus();
												// Shutdown  scheduler
												worker.shutdown();
										}
								}, delayTmp, TimeUnit.MILLISECONDS);
						}
				});
		}

		/**
		 * Notifies only on a real change and only when a listener is set. gpsStatus is updated
		 * before the post, so repeated calls for the same value are ignored. The listener field is
		 * read again when the runnable runs on the UI thread, and any exception it throws is
		 * logged.
		 */
		public void statusChange(final SwingGPSStatusEnum newGpsStatus)
		{
				// Send refresh request only if status change
				if (this.listener != null && this.gpsStatus != newGpsStatus) {
						// Save new status
						this.gpsStatus = newGpsStatus;
						// Request status update on main thread
						this.appliData.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run()
								{
										try {
												listener.gpsStatusChanged(newGpsStatus);
										} catch (Exception e) {
												debug.addDebug(TAG_MODULE, TAG_CALLER, "statusChange", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
										}
								}
						});
				}
		}


		/////////////////////////////////////////
		////////////// PRIVATE METHODS
		private void addDebugInfos(String infos)
		{
				debug.addDebug(TAG_MODULE, TAG_CALLER, TAG_CALLER, infos, null, SwingDebugLogLevel.INFORMATION, this.appliData.getActivity());
		}

		/**
		 * Non-blocking try-lock on a flag guarded by this object's monitor. It returns false at
		 * once instead of waiting, and databaseLockRelease must follow every true result.
		 */
		private boolean databaseLockAcquire()
		{
				boolean result = false;
				// Synchronize on current object
				synchronized (this) {
						// Aquire flag
						if (this.trackingIsWorkingOnDb == false) {
								// Aquire lock
								this.trackingIsWorkingOnDb = true;
								// Return TRUE
								result = true;
						}
				}
				// Return result
				return result;
		}

		private void databaseLockRelease()
		{
				// Synchronize on current object
				synchronized (this) {
						// Release flag
						this.trackingIsWorkingOnDb = false;
				}
		}

		// Used to disabled database access during sync
		public void disallowDatabaseAccess()
		{
				// Not allowed to access database
				this.databaseAccessAllowed = false;
		}

		// Used to enable database access after sync finished
		public void allowDatabaseAccess()
		{
				// Allowed to access database
				this.databaseAccessAllowed = true;
		}

		public void startFake()
		{

		}
}
