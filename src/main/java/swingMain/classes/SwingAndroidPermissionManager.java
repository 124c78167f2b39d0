package swingMain.classes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permission checks and requests. The answers come back in the activity's
 * onRequestPermissionsResult with the request code given here.
 */
public class SwingAndroidPermissionManager {

	private static final int LOCATION_PERMISSIONS_REQUEST = 401;
	private static final int STARTUP_PERMISSIONS_REQUEST = 410;

	// Permissions asked when the application starts (the GPS connector uses the location
	// without checking it again).
	private static final String[] STARTUP_PERMISSIONS = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	private static final String[] LOCATION_PERMISSIONS = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	// Remembers that the location permissions were asked once, so that "never asked" can be told
	// apart from "don't ask again" (the system answers false to the rationale in both cases).
	private static final String PREFS_NAME = "MainSwingMobilePrefs";
	private static final String PREF_LOCATION_ASKED = "LocationPermissionsAsked";

	// -----------------------------------------------------------------------------
	// Startup
	// -----------------------------------------------------------------------------

	/**
	 * True if at least one startup permission is not granted yet.
	 */
	public static boolean oneOrMoreStartupPermissionsNeeded(Activity activity) {
		return !getMissingPermissions(activity, STARTUP_PERMISSIONS).isEmpty();
	}

	/**
	 * Asks in one request for every startup permission not granted yet.
	 */
	public static void askForAllStartupPermissions(Activity activity) {
		ArrayList<String> missing = getMissingPermissions(activity, STARTUP_PERMISSIONS);
		if (!missing.isEmpty()) {
			setLocationPermissionsAsked(activity);
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), STARTUP_PERMISSIONS_REQUEST);
		}
	}

	// -----------------------------------------------------------------------------
	// Location
	// -----------------------------------------------------------------------------

	/**
	 * True when the location is allowed (fine or coarse).
	 */
	public static boolean checkLocationPermission(Activity activity) {
		return isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)
				|| isGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * True when the system dialog can still be shown: never asked before, or refused without
	 * "don't ask again".
	 */
	public static boolean couldAskForLocationPermissions(Activity activity) {
		if (!wereLocationPermissionsAsked(activity)) {
			return true;
		}
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
				|| ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * Asks for the location, the answer comes back with the request code 401.
	 */
	public static void askForLocationPermissions(Activity activity) {
		setLocationPermissionsAsked(activity);
		ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, LOCATION_PERMISSIONS_REQUEST);
	}

	// -----------------------------------------------------------------------------
	// Any permission
	// -----------------------------------------------------------------------------

	/**
	 * True when the permission is NOT granted, so it must be asked before use.
	 */
	public static boolean checkPermission(Activity activity, String permission) {
		return !isGranted(activity, permission);
	}

	public static void askForAllowPermission(Activity activity, String permission, int requestCode) {
		askForAllowPermission(activity, new String[] { permission }, requestCode);
	}

	public static void askForAllowPermission(Activity activity, String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	// -----------------------------------------------------------------------------
	// Tools
	// -----------------------------------------------------------------------------

	private static boolean isGranted(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	private static ArrayList<String> getMissingPermissions(Context context, String[] permissions) {
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (!isGranted(context, permission)) {
				missing.add(permission);
			}
		}
		return missing;
	}

	private static boolean wereLocationPermissionsAsked(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(PREF_LOCATION_ASKED, false);
	}

	private static void setLocationPermissionsAsked(Context context) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(PREF_LOCATION_ASKED, true).apply();
	}
}
