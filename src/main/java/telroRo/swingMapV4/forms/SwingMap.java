/*
 * Hosts a Google Maps fragment inside a RelativeLayout and drives it from an XML configuration.
 * The constructor parses the configuration and, after the first layout, creates the map fragment;
 * onMapReady then sets up location tracking, a marker cluster manager, the initial camera position
 * and the series flagged to show on load. Series items are added to and removed from the cluster
 * manager, while routes are computed elsewhere and come back through routeWasComputed to be drawn
 * as polylines with start and end items. Cluster and item taps either show the info window or open
 * a function popover, and info window actions write Control.Maps shell variables before firing the
 * annotation event manager. Most public methods use map or clusterManager, which stay null until
 * onMapReady has run.
 */
package telroRo.swingMapV4.forms;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telroRo.SwingControlInterface;
import telroRo.SwingControlMotionEventHandlerListener;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingMapV4.classes.SwingMapConfig;
import telroRo.swingMapV4.classes.SwingMapInfoWindowClickListener;
import telroRo.swingMapV4.classes.SwingMapLocation;
import telroRo.swingMapV4.classes.SwingMapRouteListener;
import telroRo.swingMapV4.classes.SwingMapSerie;
import telroRo.swingMapV4.classes.SwingMapXmlParser;
import telroRo.swingMapV4.classes.SwingMapsRoute;
import telroRo.swingMapV4.classes.SwingNonHierarchicalDistanceBasedAlgorithm;

import swingMain.classes.SwingAndroidPermissionManager;
import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingNavigationController.SwingNavigationTransition;
import oblaVex.swingScript.SwingScriptFunctionProcessor;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubViewInitParameters;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import oblaVex.swingStudioPlayer.SwingStudioPlayerPopoverView;
import oblaVex.swingStudioPlayer.SwingStudioPlayerUserActionEnum;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * One instance serves as its own map-ready, cluster click, camera move, map click, route, info
 * window and intent-result listener, so all callbacks share the fields below.
 */
@SuppressLint("ViewConstructor")
public class SwingMap extends RelativeLayout
		implements SwingStudioPlayerPopoverListener, OnMapReadyCallback, SwingControlInterface,
		SwingControlMotionEventHandlerListener, SwingMapRouteListener, ClusterManager.OnClusterClickListener<SwingMapItem>,
		ClusterManager.OnClusterItemClickListener<SwingMapItem>, GoogleMap.OnCameraMoveStartedListener, SwingMapInfoWindowClickListener,
		GoogleMap.OnMapClickListener, SwingShellIntentEventListener {
	/**
	 * Fragment tags for the two map slots: when a TAG1 fragment already exists, a second map takes
	 * TAG2 and the second container id, so two maps can coexist.
	 */
	private static final String TAG1 = "SwingMap_1";
	private static final String TAG2 = "SwingMap_2";

	private SupportMapFragment mapFragment;
	private ClusterManager<SwingMapItem> clusterManager;
	private SwingMapInfoWindow swingInfoWindow;
	/**
	 * Cluster icon size read from the renderer in onMapReady and passed to the info window and
	 * popover parameters; it is 0 until then.
	 */
	private int iconSize;

	/**
	 * Last requested camera centre, starting at (0,0); setZoomLevel re-animates to it so a zoom
	 * change keeps the current target.
	 */
	private LatLng lastCameraTarget;

	private GoogleMap map;
	/**
	 * tracking mirrors the my-location layer; trackingBackup keeps that state while the view is
	 * deactivated so viewActivation can restore it.
	 */
	private boolean tracking;
	private boolean trackingBackup;
	/**
	 * Zoom used by moveCamera(LatLng), always already clamped by setZoomLevel; it stays 0 until a
	 * positive zoom is applied.
	 */
	private float zoomLevel;
	private ImageButton btAlert;

	/**
	 * Series currently displayed: loadAndShowSerie adds and hideSerie removes, and the centering
	 * methods iterate only this list, whereas getSerie searches every configured series.
	 */
	private final ArrayList<SwingMapSerie> series = new ArrayList<>();
	/**
	 * Computed routes by route name; a newly computed route with an existing name hides the old
	 * drawing and replaces the entry.
	 */
	private final HashMap<String, SwingMapsRoute> routes = new HashMap<>();

	private SwingMapConfig mapsConfig;

	/**
	 * Set only as the last step of onMapReady, after series are shown; waitMapReady polls it.
	 */
	private boolean mapReady = false;
	/**
	 * Kept so release can cancel a fragment preparation that is still pending.
	 */
	private Handler mapInitHandler;

	private RelativeLayout.LayoutParams swingInfoWindowParams;
	private SwingAppliData appliData;
	private SwingControlProperties controlProperties;
	private SwingEventManager annotationButtonClickEventManager;

	public SwingMap(String _xmlData, SwingAppliData _appliData) {
		super(_appliData.getActivity());

		appliData = _appliData;
		controlProperties = new SwingControlProperties();
		controlProperties.setSwControl(this);
		annotationButtonClickEventManager = new SwingEventManager();
		lastCameraTarget = new LatLng(0,0);

		FragmentManager fm = _appliData.getActivity().getSupportFragmentManager();
		// The id chosen here must be the container prepareMapFragment uses, since both read
		// getId(); with a TAG1 fragment present this view gets the second id.
		if (fm.findFragmentByTag(TAG1) != null) {
			this.setId(R.id.swingmap_view2);
		} else {
			this.setId(R.id.swingmap_view);
		}

		// The map fragment is prepared only when the configuration loaded; otherwise map stays
		// null and mapReady stays false.
		if (loadConfiguration(_xmlData)) {
			this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// The listener removes itself so the fragment is prepared once, although
					// layout passes repeat; the Handler is created on the thread running the
					// layout callback and runs prepareMapFragment there 500 ms later.
					SwingUtility.removeOnGlobalLayoutListener(SwingMap.this, this);
					mapInitHandler = new Handler();
					mapInitHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							prepareMapFragment();
						}
					}, 500);
				}
			});
		}

		// The info window is built even when configuration failed, so the click listeners always
		// have one to use.
		initInfoWindowPopup();
	}

	private void initInfoWindowPopup() {
		swingInfoWindow = new SwingMapInfoWindow(getContext(), appliData, this);
		// Width is 270 dp when the Main.ForceSmartPhone parameter equals "1" and 600 dp otherwise;
		// the height starts at 40 dp.
		int width = appliData.getApplicationParams().getParamWithCode("Main.ForceSmartPhone").equals("1") ? SwingConvert.dpValueOf(270, getContext()) : SwingConvert.dpValueOf(600, getContext());
		swingInfoWindowParams = new RelativeLayout.LayoutParams(width, SwingConvert.dpValueOf(40, getContext()));
		swingInfoWindow.setLayoutParams(swingInfoWindowParams);
	}

	/**
	 * Returns true only when the XML is non-empty and parses to a non-null configuration; each
	 * failure shows a localized message and logs its default text, leaving mapsConfig unchanged.
	 */
	private boolean loadConfiguration(String _xmlData) {
		boolean result = false;
		if (_xmlData == null || _xmlData.isEmpty()) {
			SwingMessageBox.showInfoMessage("Maps", SwingLanguage.getInstance().getTextWithKey("SwingMaps_mgConfigXmlDataNotDefined", SwingLanguageKeys.App_mgXmlDataNotDefined), getContext());
			Log.e("SwingMobile", "[SwingMap]{loadConfiguration()} " + SwingLanguageKeys.App_mgXmlDataNotDefined.getDefaultTranslation());
		} else {
			SwingMapXmlParser mapParser = new SwingMapXmlParser(_xmlData);
			mapsConfig = mapParser.parseXmlData();
			if (mapsConfig == null) {
				SwingMessageBox.showInfoMessage("Maps", SwingLanguage.getInstance().getTextWithKey("SwingMaps_mgConfigXmlParsingFailed", SwingLanguageKeys.App_mgXmlParsingFailed), getContext());
				Log.e("SwingMobile", "[SwingMap]{loadConfiguration()} " + SwingLanguageKeys.App_mgXmlParsingFailed.getDefaultTranslation());
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Builds map options from the configuration; the zoom flag drives both zoom buttons and zoom
	 * gestures, and the compass is always off. onMapReady later turns the zoom buttons off through
	 * UiSettings in any case.
	 */
	private void prepareMapFragment(){
		GoogleMapOptions options = new GoogleMapOptions();
		options.mapType(mapsConfig.getMapType());
		options.scrollGesturesEnabled(mapsConfig.isScrollEnabled());
		options.zoomControlsEnabled(mapsConfig.isZoomEnabled());
		options.zoomGesturesEnabled(mapsConfig.isZoomEnabled());
		options.compassEnabled(false);

		FragmentManager fm = appliData.getActivity().getSupportFragmentManager();

		// Switch between two map fragments, depending on which one is already registered
		if (fm.findFragmentByTag(TAG1) != null) {
			// replace mapFragment1 by mapFragment2
			mapFragment = SupportMapFragment.newInstance(options);

			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(this.getId(), mapFragment, TAG2);
			transaction.commit();
		} else {
			// add mapFragment1
			mapFragment = SupportMapFragment.newInstance(options);

			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(this.getId(), mapFragment, TAG1);
			transaction.commit();
		}

		// onMapReady is called back once the map is available; map and clusterManager are null
		// until then.
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap _googleMap) {
		map = _googleMap;
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setMyLocationButtonEnabled(false);

		// Without location permission tracking is turned off; if the system can still ask, this
		// control joins the intent stack so onIntentFinished receives the answer, otherwise an
		// alert button offers the settings route.
		if (!SwingAndroidPermissionManager.checkLocationPermission(appliData.getActivity())) {
			setTracking(false);
			if (SwingAndroidPermissionManager.couldAskForLocationPermissions(appliData.getActivity())) {
				appliData.getShell().getShellMainView().getStackIntentResult().add(this);
				SwingAndroidPermissionManager.askForLocationPermissions(appliData.getActivity());
			} else {
				displayWarningIcon();
			}
		} else {
			setTracking(mapsConfig.isTrackingEnabled());
		}

		// Initialize the manager with the context and the map.
		clusterManager = new ClusterManager<>(appliData.getActivity(), map);
		SwingMapClusterRenderer clusterRenderer = new SwingMapClusterRenderer(appliData.getActivity(), map, clusterManager, appliData.getUITheme());
		clusterManager.setRenderer(clusterRenderer);
		clusterManager.setOnClusterClickListener(this);
		clusterManager.setOnClusterItemClickListener(this);
		clusterManager.setAlgorithm(new SwingNonHierarchicalDistanceBasedAlgorithm<>());
		map.setOnCameraIdleListener(clusterManager);
		map.setOnMarkerClickListener(clusterManager);
		map.setOnCameraMoveStartedListener(this);
		map.setOnMapClickListener(this);

		// The renderer's icon size is shared so the info window can position itself relative to
		// the icon.
		iconSize = clusterRenderer.getIconSize();
		swingInfoWindow.setClusterIconSize(iconSize);

		// Initial position first, then series, with mapReady set last, so waitMapReady returns
		// only after the series have been loaded.
		setInitialPosition();
		showSeriesOnMap();

		mapReady = true;
	}

	/**
	 * Blocks the calling thread, polling every 100 ms for at most 2000 ms of uptime; it returns at
	 * once if the map is already ready. An interrupt is printed and polling continues, and the
	 * outcome is only logged, with no return value.
	 */
	public void waitMapReady() {
		if (mapReady) {
			return;
		}

		long startTime = SystemClock.uptimeMillis();

		while (!mapReady && SystemClock.uptimeMillis() - startTime < 2000) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (mapReady) {
			Log.i("SwingMap", "Map ready in " + (SystemClock.uptimeMillis() - startTime) + " ms");
		} else {
			Log.e("SwingMap", "Map not ready");
		}
	}

	/**
	 * Builds localized title, question and button texts, then asks the question from a new thread.
	 * On the positive answer it joins the intent stack and opens the app details settings for this
	 * package; onIntentFinished then re-reads the permission.
	 */
	public void confirmGotoApplicationDetailSettings() {
		final String title = SwingLanguage.getInstance().getTextWithKey("Gen_PermissionDenied",SwingLanguageKeys.App_PermissionDenied);
		final String question = SwingLanguage.getInstance().getTextWithKey("SwingMap_LocationDeniedExplain",SwingLanguageKeys.App_LocationDeniedExplain);
		final String buttonPositive = SwingLanguage.getInstance().getTextWithKey("Gen_ReTry",SwingLanguageKeys.App_ReTry);
		final String buttonNegative = SwingLanguage.getInstance().getTextWithKey("Gen_ImSure",SwingLanguageKeys.App_ImSure);
		final SwingMap me = this;

		// Show dialog in a second thread
		Thread q_thread = new Thread()
		{	@Override
		public void run() {
			int resQuestion = SwingMessageBox.showQuestionMessage(title, question, buttonPositive,buttonNegative, appliData.getActivity());
			if (resQuestion == SwingMessageBox.ACTION_YES) {
				appliData.getShell().getShellMainView().getStackIntentResult().add(me);
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", appliData.getShell().getShellMainView().getPackageName(), null);
				intent.setData(uri);
				appliData.getShell().getShellMainView().startActivityForResult(intent, SwingScriptFunctionProcessor.ASK_APPLICATION_DETAILS_SETTINGS);
			}
			}
		};

		q_thread.start();
	}

	/**
	 * The local iconSize (48 dp) hides the field. The x offset leaves 1.3 icon widths from the
	 * right edge: with a 1080 px wide view and a 144 px icon, x = 1080 − 187.2 = 892.8.
	 */
	private void displayWarningIcon() {
		int iconSize = SwingConvert.dpValueOf(48, getContext());
		btAlert = new ImageButton(getContext());
		btAlert.setOnClickListener(view -> confirmGotoApplicationDetailSettings());
		btAlert.setImageDrawable(SwingUtility.getResourceDrawable(getContext(), R.drawable.icon_alert, iconSize, iconSize));
		btAlert.setBackgroundColor(Color.TRANSPARENT);
		btAlert.setX(getWidth() - iconSize * 1.3f);
		addView(btAlert);
	}

	/**
	 * Priority: a non-empty configured address, then a configured location not equal to (0,0),
	 * then the user's position. An exact (0,0) location counts as unset.
	 */
	private void setInitialPosition() {
		float initialZoomLvl = mapsConfig.getInitialZoomLevel();

		if (mapsConfig.getInitialAddress() != null && !mapsConfig.getInitialAddress().isEmpty()) {
			centerMap(mapsConfig.getInitialAddress(), initialZoomLvl);
		} else if (mapsConfig.getInitialLoc().latitude != 0 || mapsConfig.getInitialLoc().longitude != 0) {
			centerMap(mapsConfig.getInitialLoc(), initialZoomLvl, false);
		} else {
			centerMapOnCurrentUserPosition(initialZoomLvl);
		}
	}

	/**
	 * User interaction is blocked while every series flagged show-on-load is loaded, then
	 * unblocked.
	 */
	public void showSeriesOnMap() {
		appliData.getShell().getShellMainView().showUserInteractionBlockingView();
		for (SwingMapSerie serie: mapsConfig.getSeries()) {
			if (serie.isShowSerieOnLoad()) {
				loadAndShowSerie(serie.getCodeSerie());
			}
		}
		appliData.getShell().getShellMainView().hideUserInteractionBlockingView();
	}

	/**
	 * Hides the series first so a reload does not duplicate its items in the cluster manager. The
	 * table is filled only when absent, and the series is recorded as shown even when no table
	 * could be filled. An unknown code does nothing.
	 */
	public void loadAndShowSerie(String _codeSerie) {
		SwingMapSerie serie = getSerie(_codeSerie);
		if (serie != null) {
			hideSerie(_codeSerie);

			if (serie.getDataTable() == null) {
				serie.fillTable(appliData);
			}

			if (serie.getDataTable() != null) {
				ArrayList<SwingMapItem> items = serie.createMapItems(appliData.getTranslator());
				clusterManager.addItems(items);
			}

			series.add(serie);
			clusterManager.cluster();
		}
	}

	/**
	 * A code that matches no configured series hides every configured series; either way the
	 * clusters are recomputed once.
	 */
	public void hideSerie(String _codeSerie) {
		SwingMapSerie serie = getSerie(_codeSerie);
		if (serie != null) {
			hideSerie(serie);
		} else {
			hideAllSeries();
		}
		clusterManager.cluster();
	}

	private void hideAllSeries() {
		for (SwingMapSerie serie: mapsConfig.getSeries()) {
			hideSerie(serie);
		}
	}

	/**
	 * Removes each of the series' items from the cluster manager, then removes the series' first
	 * occurrence from the shown list.
	 */
	private void hideSerie(SwingMapSerie _serie) {
		for (SwingMapItem item: _serie.getMapItems()) {
			clusterManager.removeItem(item);
		}
		series.remove(_serie);
	}

	/**
	 * Linear search over the configured series returning the first code match, or null when none
	 * matches.
	 */
	public SwingMapSerie getSerie(String _codeSerie) {
		SwingMapSerie result = null;
		for (SwingMapSerie serie: mapsConfig.getSeries()) {
			if (_codeSerie.equals(serie.getCodeSerie())) {
				result =  serie;
				break;
			}
		}
		return result;
	}

	/**
	 * The target is recorded even when the map or position is null, so a later setZoomLevel
	 * animates there; the animation uses the current zoomLevel field.
	 */
	private void moveCamera(LatLng _pos) {
		lastCameraTarget = _pos;
		if (_pos != null && map != null) {
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(_pos, zoomLevel));
		}
	}

	/**
	 * Default bounds framing, using the margin value from dpValueOf(20).
	 */
	private void moveCamera(LatLngBounds _bounds) {
		moveCamera(_bounds, SwingConvert.dpValueOf(20, getContext()));
	}

	/**
	 * Uses this view's width and height, so the bounds update does not depend on the map's own
	 * layout; the margin is run through dpValueOf, as with the 120 passed by showRoute.
	 */
	private void moveCamera(LatLngBounds _bounds, int _margin) {
		lastCameraTarget = _bounds.getCenter();

		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(_bounds, getWidth(), getHeight(), SwingConvert.dpValueOf(_margin, appliData.getActivity()));

		map.animateCamera(cu);
	}

	/**
	 * Returns the first geocoder match, or null when no geocoder is present, nothing matches, or
	 * an IOException occurs.
	 */
	public LatLng getLocationFromAddress(String _strAddress) {
		LatLng result = null;

		if (Geocoder.isPresent()) {
			Geocoder coder = new Geocoder(appliData.getActivity());
			List<Address> address = null;
			try {
				address = coder.getFromLocationName(_strAddress, 1);
				if (!address.isEmpty()) {
					Address adrs = address.get(0);
					result = new LatLng(adrs.getLatitude(), adrs.getLongitude());
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * A zoom level of -1 keeps the current zoomLevel. Then address, coordinates or the user's
	 * position is used, in that order.
	 */
	public void centerMap(SwingMapLocation _loc) {
		float zoomLevel;
		if (_loc.getZoomLevel() == -1) {
			zoomLevel = this.zoomLevel;
		} else {
			zoomLevel = _loc.getZoomLevel();
		}

		if (_loc.hasAddress()) {
			centerMap(_loc.getAddress(), zoomLevel);
		} else if (_loc.hasLocation()) {
			LatLng pos = new LatLng(_loc.getLatitude(), _loc.getLongitude());
			centerMap(pos, zoomLevel, false);
		} else {
			centerMapOnCurrentUserPosition(zoomLevel);
		}
	}

	private void centerMap(String _strAddress, float _zoomLevel) {
		LatLng pos = getLocationFromAddress(_strAddress);
		if (pos != null) {
			centerMap(pos, _zoomLevel, false);
		}
	}

	/**
	 * The zoom is applied only when positive; setZoomLevel itself animates to the previous target,
	 * and moveCamera then starts a second animation to the new location.
	 */
	private void centerMap(LatLng _loc, float _zoomLevel, boolean _mylocation) {
		if (_zoomLevel > 0) {
			setZoomLevel(_zoomLevel);
		}

		moveCamera(_loc);
	}

	/**
	 * Only shown series are searched; empty series are skipped because building bounds from no
	 * points throws.
	 */
	public void centerSerie(String _codeSerie) {
		for (SwingMapSerie serie: series) {
			if (_codeSerie != null && _codeSerie.equals(serie.getCodeSerie())) {
				if (!serie.getMapItems().isEmpty()) {
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					//the include method will calculate the min and max bound.
					for (SwingMapItem item: serie.getMapItems()) {
						builder.include(item.getPosition());
					}

					moveCamera(builder.build());
				}
			}
		}
	}

	/**
	 * When no shown series has items, build throws IllegalStateException; it is printed and the
	 * camera stays put.
	 */
	public void centerOnAllSeries() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		//the include method will calculate the min and max bound.
		for (SwingMapSerie serie: series) {
			if (!serie.getMapItems().isEmpty()) {
				for (SwingMapItem item: serie.getMapItems()) {
					builder.include(item.getPosition());
				}
			}
		}

		try {
			moveCamera(builder.build());
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Centers the map on the user's current location when it is known and valid.
	 */
	public void centerMapOnCurrentUserPosition(float _zoomLevel) {
		// Does nothing unless the my-location layer is on, a fix exists, its accuracy is above 0
		// and its latitude and longitude fall within ±90 and ±180.
		if (map.isMyLocationEnabled() && map.getMyLocation() != null && map.getMyLocation().getAccuracy() > 0 && (map.getMyLocation().getLatitude() >= -90 && map.getMyLocation().getLatitude() <= 90) && (map.getMyLocation().getLongitude() >= -180 && map.getMyLocation().getLongitude() <= 180)) {
			LatLng current_position = new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude());
			centerMap(current_position, _zoomLevel, true);
		}
	}

	/**
	 * No-op before the map is ready. The table is refilled even if already filled, then reloaded;
	 * an unknown code refills and shows every configured series.
	 */
	public void refreshSerie(String _codeSerie) {
		if (map != null) {
			appliData.getShell().getShellMainView().showUserInteractionBlockingView();
			SwingMapSerie serie = getSerie(_codeSerie);
			if (serie != null) {
				serie.fillTable(appliData);
				loadAndShowSerie(serie.getCodeSerie());
			} else {
				refreshAllSeries();
			}
		}
	}

	private void refreshAllSeries() {
		for (SwingMapSerie serie: mapsConfig.getSeries()) {
			serie.fillTable(appliData);
			loadAndShowSerie(serie.getCodeSerie());
		}
	}

	/**
	 * Returns the configured initial zoom truncated to int (12.7 gives 12), not the camera's
	 * current zoom.
	 */
	public int getZoomLevel() {
		return (int) mapsConfig.getInitialZoomLevel();
	}

	/**
	 * Clamps into the map's range, e.g. with min 2 and max 21 a request of 25 becomes 21 and 1
	 * becomes 2; before the map is ready nothing changes.
	 */
	public void setZoomLevel(float _zoomLevel) {
		if (map != null) {
			float minZoomLvl = map.getMinZoomLevel();
			float maxZoomLvl = map.getMaxZoomLevel();

			this.zoomLevel = Math.max(minZoomLvl, Math.min(_zoomLevel, maxZoomLvl));
			moveCamera(lastCameraTarget);

		}
	}

	/**
	 * runOnUiThread runs the refresh immediately only when called on the UI thread; from another
	 * thread the field is returned as it stands and updated later.
	 */
	public boolean isTracking() {
		appliData.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tracking = map.isMyLocationEnabled();
			}
		});

		return tracking;
	}

	/**
	 * An origin with no address and coordinates exactly (0,0) is filled in place from the current
	 * fix; without a fix the computation is skipped and no callback follows.
	 */
	public void calculateRoute(SwingMapsRoute _route) {
		boolean doCalcul = true;
		if ((_route.getOrigin().getAddress() == null || _route.getOrigin().getAddress().isEmpty()) && (_route.getOrigin().getLatitude() == 0 && _route.getOrigin().getLongitude() == 0)) {
			if ( map.isMyLocationEnabled() && map.getMyLocation() != null) {
				_route.getOrigin().setLatitude(map.getMyLocation().getLatitude());
				_route.getOrigin().setLongitude(map.getMyLocation().getLongitude());
			} else {
				doCalcul = false;
			}
		}

		if (doCalcul) {
			_route.setListener(this);
			_route.computeDirections();
		}
	}

	@Override
	public void routeWasComputed(SwingMapsRoute _route) {
		// Does nothing when no directions were found. Otherwise the points become a 4 dp blue
		// geodesic polyline, and start and end cluster items are built from its first and last
		// points.
		if (_route.getDirections() != null) {
			PolylineOptions mPolylineOptions = new PolylineOptions();
			mPolylineOptions.width(SwingConvert.dpValueOf(4, getContext()));
			mPolylineOptions.color(Color.BLUE);
			mPolylineOptions.geodesic(true);

			for (int z = 0; z < _route.getDirections().getPoints().size(); z++) {
				LatLng point = _route.getDirections().getPoints().get(z);
				mPolylineOptions.add(new LatLng(point.latitude, point.longitude));
			}
			_route.setPolylineOptions(mPolylineOptions);

			// Parcours
			SwingMapItem origin = new SwingMapItem();
			origin.setRouteName(_route.getRouteName());
			origin.setCategory("route_start");
			// Reading index 0 requires the directions to hold at least one point.
			origin.setCoordinate(mPolylineOptions.getPoints().get(0));
			origin.setTitle("Départ - " + _route.getDirections().getOriginAddress());
			_route.setOriginItemMap(origin);

			SwingMapItem destination = new SwingMapItem();
			destination.setRouteName(_route.getRouteName());
			destination.setCategory("route_end");
			destination.setCoordinate(mPolylineOptions.getPoints().get(mPolylineOptions.getPoints().size() - 1));
			destination.setTitle("Arrivée - " + _route.getDirections().getDestinationAddress());
			destination.setSubtitle(_route.getDirections().getDurationText() + " - " + _route.getDirections().getDistanceText());
			_route.setDestinationItemMap(destination);

			// An earlier route with the same name has its polyline and items removed before the
			// new one is stored.
			SwingMapsRoute swingRoute = routes.get(_route.getRouteName());
			if (swingRoute != null) {
				hideRoute(swingRoute.getRouteName());
				routes.remove(_route.getRouteName());
			}
			routes.put(_route.getRouteName(), _route);

			// Route variables are written before drawing, so they are available when the route
			// appears.
			setRouteVariable(_route);
			showRoute(_route);
		}
	}

	/**
	 * Adds the polyline and both end items, then frames both ends with margin 120. No cluster()
	 * call is made here; the cluster manager re-clusters when the camera animation goes idle.
	 */
	public void showRoute(SwingMapsRoute _route) {
		Polyline polyline = map.addPolyline(_route.getPolylineOptions());
		clusterManager.addItem(_route.getOriginItemMap());
		clusterManager.addItem(_route.getDestinationItemMap());

		_route.setPolyline(polyline);

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(_route.getOriginItemMap().getPosition());
		builder.include(_route.getDestinationItemMap().getPosition());

		moveCamera(builder.build(), 120);
	}

	/**
	 * Removes the drawing and items but keeps the route in routes, so setVariables can still find
	 * it; an unknown name is ignored.
	 */
	public void hideRoute(String _routeName) {
		SwingMapsRoute selectRoute = routes.get(_routeName);
		if (selectRoute != null) {
			if (selectRoute.getPolyline() != null) {
				selectRoute.getPolyline().remove();
			}

			if (selectRoute.getDestinationItemMap() != null) {
				clusterManager.removeItem(selectRoute.getDestinationItemMap());
			}

			if (selectRoute.getOriginItemMap() != null) {
				clusterManager.removeItem(selectRoute.getOriginItemMap());
			}

			clusterManager.cluster();
		}
	}

	/**
	 * A null or empty name hides every stored route.
	 */
	public void clearRoute(String _routeName) {
		if (_routeName != null && _routeName.length() > 0) {
			hideRoute(_routeName);
		} else {
			for(Map.Entry<String, SwingMapsRoute> entry: routes.entrySet()) {
				hideRoute(entry.getValue().getRouteName());
			}
		}
	}

	/**
	 * Each marker whose tag equals _ident gets a simulated click through the cluster manager,
	 * which handles it like a tap; only individually rendered item markers are searched, and any
	 * exception is logged and swallowed.
	 */
	public void selectPOI(String _serie, String _ident) {
		try {
			Collection<Marker> markers = clusterManager.getMarkerCollection().getMarkers();
			for(Marker m: markers) {
				if (m.getTag() != null && m.getTag().equals(_ident)) {
					clusterManager.onMarkerClick(m);
				}
			}
		} catch (Exception error) {
			Log.e("SwingMobile", "[SwingMaps]{selectPOI}", error);
		}
	}

	public void setMapType(String _mapType) {
		map.setMapType(SwingConvert.stringToMapType(_mapType));
	}

	/**
	 * Enabling succeeds only with location permission (a toast explains a refusal); the result is
	 * pushed to the map's my-location layer.
	 */
	public void setTracking(boolean _tracking) {
		if (_tracking) {
			tracking = isLocationAllowed();
		} else {
			tracking = false;
		}
		map.setMyLocationEnabled(tracking);
	}

	/**
	 * Deactivation saves and switches off tracking; reactivation restores it directly, without
	 * checking permission again.
	 */
	@Override
	public void viewActivation(boolean _active) {
		if (_active) {
			if (trackingBackup) {
				tracking = true;
				map.setMyLocationEnabled(tracking);
			}
		} else {
			trackingBackup = tracking;
			if (trackingBackup) {
				setTracking(false);
			}
		}
	}

	@Override
	public void onMapClick(LatLng _latLng) {
		// Any map tap closes an open info window.
		swingInfoWindow.dimiss();
	}

	/**
	 * Shows all clustered items at the cluster's position; returning true consumes the tap, so the
	 * map's default marker behaviour does not run.
	 */
	@Override
	public boolean onClusterClick(Cluster<SwingMapItem> _cluster) {
		swingInfoWindow.setMapItems(_cluster.getItems());
		showInfoWindow(_cluster.getPosition());
		return true;
	}

	@Override
	public boolean onClusterItemClick(SwingMapItem _item) {
		// For V4 series configured with a function, the item opens a function popover instead of
		// the info window.
		if (SwingMobileApplication.swingV4 && _item.getSerie() != null && _item.getSerie().getUseFunction()) {
			openFunctionPopup(_item);
		} else {
			swingInfoWindow.setMapItems(_item);
			showInfoWindow(_item.getPosition());
		}

		return true;
	}

	private void showInfoWindow(LatLng _latLng) {
		// Projects the coordinate to screen pixels; dimiss runs before the window is added again
		// at the new point.
		Point screenPosition = map.getProjection().toScreenLocation(_latLng);

		swingInfoWindow.dimiss();
		swingInfoWindow.setPosition(screenPosition.x, screenPosition.y);

		addView(swingInfoWindow);
	}

	/**
	 * Open a function in popover view
	 */
	private void openFunctionPopup(SwingMapItem _item) {
		// With an empty function code nothing happens. Otherwise the configured function id and
		// popover size are looked up for this platform.
		SwingDatabase database = appliData.getDatabase();

		String formFunction_ID = "";
		int width = 0;
		int height = 0;
		String conf_function_code = _item.getSerie().getCodeConfFunction();
		if (conf_function_code.length() > 0) {
			String sql = "SELECT f.confFunction_ID, t.width, t.height ";
			sql += "FROM " + database.getConfigSchemaName() + "sw_data_confModel AS m ";
			sql += "INNER JOIN " + database.getConfigSchemaName() + "sw_data_confDisplay AS e ON e.confdisplay_ID = m.confdisplay_ID  ";
			sql += "INNER JOIN " + database.getConfigSchemaName() + "sw_data_conffunction AS f ON f.conffunction_ID = m.conffunction_ID  ";
			sql += "INNER JOIN " + database.getConfigSchemaName() + "sw_data_confTab AS t ON t.confModel_ID = m.confModel_ID  ";
			// Rows for this platform or with no platform qualify; only the first fetched row is
			// read, so the ordering decides which match wins.
			sql += "WHERE ( e.platform = ? OR e.platform IS NULL ) ";
			sql += "AND f.CodeConffunction = ? ";
			sql += "ORDER BY e.platform DESC, m.metaColumn_ID_activation DESC";

			String platformType = SwingConvert.platformTypeMergedToString(getContext(), appliData.getApplicationParams());

			SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(sql, platformType, conf_function_code);
			// With no match the function id stays empty and the size stays 0 by 0.
			if (query.fetchQuery()) {
				formFunction_ID = query.fieldValueAsStringAtIndex(0);
				width = query.fieldValueAsIntegerAtIndex(1);
				height = query.fieldValueAsIntegerAtIndex(2);
			}
			query.closeQuery();
			query.dealloc();

			Point screenPosition = map.getProjection().toScreenLocation(_item.getPosition());
			SwingFunctionParam functionParam = new SwingFunctionParam(appliData.getTranslator());

			// The item's data row supplies row_ID from its first column; a failure is printed and
			// the parameter is left out.
			int row = _item.getDataRowIndex();
			SwingDataRow dr = _item.getSerie().getDataTable().rows.get(row);
			try {
				functionParam.addParam("row_ID", dr.fieldValueAsStringAtIndex(0));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The popover opens at the item's screen point with its size converted from dp, and
			// this control receives its completion.
			SwingShellSubViewInitParameters tempItem = new SwingShellSubViewInitParameters();
			tempItem.setFormfonction_ID(formFunction_ID);
			tempItem.setFunctionParam(functionParam);
			tempItem.setNavigationTransitionType(SwingNavigationTransition.Type.Zoom);
			tempItem.setTitle("");
			tempItem.setPopoverView(true);
			tempItem.setPopoverMapView(true);
			tempItem.setPopoverSize(SwingConvert.dpValueOf(width, getContext()), SwingConvert.dpValueOf(height, getContext()));
			tempItem.setPopoverPosition(screenPosition.x, screenPosition.y);
			tempItem.setIconSize(iconSize);
			appliData.getShell().openFunction(tempItem, this);

			// Cleared again in studioPlayerPopoverDidFinish.
			appliData.setMapPopoverOpened(true);
		}
	}

	@Override
	public void studioPlayerPopoverDidFinish(SwingStudioPlayerPopoverView _studioPlayerPopoverView, SwingStudioPlayerUserActionEnum _userAction) {
		// Unblocks user interaction and clears the popover flag, whatever action ended the
		// popover.
		appliData.getShell().getShellMainView().hideUserInteractionBlockingView();

		appliData.setMapPopoverOpened(false);
	}

	/**
	 *
	 * @param reason The reason for the camera change
	 */
	@Override
	public void onCameraMoveStarted(int reason) {
		// Every camera move, whatever its reason, closes the info window.
		swingInfoWindow.dimiss();
	}

	/**
	 * Fired by setVariables once all Control.Maps variables are written, so listeners can read
	 * them.
	 */
	public SwingEventManager getAnnotationButtonClickEventManager() {
		return annotationButtonClickEventManager;
	}

	@Override
	public void leftIconClicked(SwingMapItem _item) {
		// Each info window action records which control was used, then publishes the item's
		// variables.
		addUpdateVariable("Control.Maps.ButtonClicked", "Left");
		setVariables(_item);
	}

	@Override
	public void rightIconClicked(SwingMapItem _item) {
		addUpdateVariable("Control.Maps.ButtonClicked", "Right");
		setVariables(_item);
	}

	@Override
	public void poiClicked(SwingMapItem _item) {
		addUpdateVariable("Control.Maps.ButtonClicked", "POI");
		setVariables(_item);
	}

	/**
	 * The key is the serie row's primary-key field. Items categorised route_start or route_end are
	 * typed Route and refresh the route variables; user location variables are written only when a
	 * fix exists, otherwise earlier values remain.
	 */
	public void setVariables(SwingMapItem _item) {
		SwingMapSerie serie = _item.getSerie();

		// Route start and end items have no serie, so no row key.
		String key = serie != null ? serie.getDataTable().rows.get(_item.getDataRowIndex()).fieldValueAsStringByName(serie.getFieldPrimaryKey(), "") : "";

		String type = "POI";
		if (_item.getCategory() != null && (_item.getCategory().contentEquals("route_start") || _item.getCategory().contentEquals("route_end"))) {
			SwingMapsRoute route = routes.get(_item.getRouteName());
			if (route != null) {
				setRouteVariable(route);
			}
			type = "Route";
		}

		if (map.isMyLocationEnabled() && map.getMyLocation() != null) {
			addUpdateVariable("Control.Maps.UserLocation.Longitude", SwingConvert.doubleToString(map.getMyLocation().getLongitude()));
			addUpdateVariable("Control.Maps.UserLocation.Latitude", SwingConvert.doubleToString(map.getMyLocation().getLatitude()));
		}

		addUpdateVariable("Control.Maps.ItemType", type);
		addUpdateVariable("Control.Maps.POI.SelectedSerie", serie != null ? serie.getCodeSerie() : "");
		addUpdateVariable("Control.Maps.POI.SelectedID", key);
		addUpdateVariable("Control.Maps.POI.Longitude", SwingConvert.doubleToString(_item.getPosition().longitude));
		addUpdateVariable("Control.Maps.POI.Latitude", SwingConvert.doubleToString(_item.getPosition().latitude));
		addUpdateVariable("Control.Maps.POI.TextLine1", _item.getTitle());
		addUpdateVariable("Control.Maps.POI.TextLine2", _item.getSubtitle());
		// Listeners are called last, after every variable above is set.
		annotationButtonClickEventManager.callMethod();
	}

	private void setRouteVariable(SwingMapsRoute _route) {
		// Requires the route to have directions; each value is converted to text before being
		// stored.
		addUpdateVariable("Control.Maps.Route.Duration", SwingConvert.integerToString(_route.getDirections().getDuration()));
		addUpdateVariable("Control.Maps.Route.Distance", SwingConvert.integerToString(_route.getDirections().getDistance()));
		addUpdateVariable("Control.Maps.Route.Points", _route.getDirections().pointsToString());
		addUpdateVariable("Control.Maps.Route.Origin.Longitude", SwingConvert.floatToString(_route.getDirections().getOriginLongitude()));
		addUpdateVariable("Control.Maps.Route.Origin.Latitude", SwingConvert.floatToString(_route.getDirections().getOriginLatitude()));
		addUpdateVariable("Control.Maps.Route.Origin.Address", _route.getDirections().getOriginAddress());
		addUpdateVariable("Control.Maps.Route.Destination.Longitude", SwingConvert.floatToString(_route.getDirections().getDestinationLongitude()));
		addUpdateVariable("Control.Maps.Route.Destination.Latitude", SwingConvert.floatToString(_route.getDirections().getDestinationLatitude()));
		addUpdateVariable("Control.Maps.Route.Destination.Address", _route.getDirections().getDestinationAddress());
	}

	private void addUpdateVariable(String _name, String _value) {
		// The shell variable store receives the name and value with null for its two extra
		// arguments.
		appliData.getShell().getVariables().addUpdateVariable(_name, _value, null, null);
	}

	private boolean isLocationAllowed() {
		// A refusal is reported to the user by a long toast as well as returned as false.
		boolean result = SwingAndroidPermissionManager.checkLocationPermission(appliData.getActivity());
		if (!result) {
			Toast.makeText(appliData.getActivity(), SwingLanguage.getInstance().getTextWithKey("SwingMap_LocationNotAllowed", SwingLanguageKeys.App_LocationNotAllowed), Toast.LENGTH_LONG).show();
		}
		return result;
	}

	@Override
	public void onIntentFinished(int _requestCode, int _resultCode, Intent _data) {
		// The location request re-enables tracking only when permission is granted. Both branches unregister
		// this control from the intent stack.
		if (_requestCode == SwingScriptFunctionProcessor.ASK_LOCATION_AUTHORISATION_REQUEST) {
			if (_resultCode == PackageManager.PERMISSION_GRANTED) {
				setTracking(true);
			}
			appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
		} else if (_requestCode == SwingScriptFunctionProcessor.ASK_APPLICATION_DETAILS_SETTINGS) {
			// The permission is read from the system rather than the result code; when granted,
			// tracking resumes and the alert button is removed.
			if (SwingAndroidPermissionManager.checkLocationPermission(appliData.getActivity())) {
				setTracking(true);
				if (btAlert != null) {
					removeView(btAlert);
					btAlert = null;
				}
			}
			appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	/// SwingControlInterface                                                                   ///
	///////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onResume() {

	}

	@Override
	public void updateDisplay() {
		// Mirrors the control's enabled property onto this view.
		this.setEnabled(controlProperties.isEnabled());
	}

	/**
	 * Pause, value, image, edition and frame hooks need no work for the map.
	 */
	@Override
	public void onPause() {

	}

	@Override
	public void updateValue() {

	}

	@Override
	public SwingControlProperties getControlProperties() {
		return controlProperties;
	}

	@Override
	public SwingEventManager getValueChangedEventManager() {
		// No value-changed event manager is offered.
		return null;
	}



	@Override
	public void updateImage() {

	}

	@Override
	public boolean onBackPressed() {
		// Back presses are never consumed here.
		return false;
	}

	@Override
	public void onNewIntent(Intent _intent) {

	}

	@Override
	public void beginEdition() {

	}

	@Override
	public void endEdition() {

	}

	@Override
	public void release() {
		// Cancels a fragment preparation still waiting on the handler, so it cannot run after
		// release; when no fragment was created there is nothing to remove.
		if (mapInitHandler != null) {
			mapInitHandler.removeCallbacksAndMessages(null);
		}
		if (mapFragment == null) {
			return;
		}
		FragmentManager fm = appliData.getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.remove(mapFragment);
		transaction.commit();
	}

	@Override
	public boolean onInterceptParentMotionEvent(MotionEvent _motionEvent) {
		// Reports true for every parent motion event, while onContinueMotionEventThrowChildren
		// reports false.
		return true;
	}

	@Override
	public boolean onContinueMotionEventThrowChildren() {
		return false;
	}

	@Override
	public void updateFrame() {

	}
}
