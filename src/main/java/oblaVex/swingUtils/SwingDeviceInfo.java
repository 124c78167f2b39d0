package oblaVex.swingUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobileengine.SwingNetworkState;
import com.elratix.swingmobilelib.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * The class SwingDeviceInfo provides information about the device
 */
@SuppressWarnings(value = "unchecked")
public class SwingDeviceInfo {

    /**
     * Selects what getNetworkStatus shows the user when it ends with NoConnection. Every other
     * result never shows anything.
     */
    public enum SwingNewtworkStatusInfoMessageType {
        NoMessage,
        MessageBox,
        ToastMessage
    }

    /**
     * Result of getNetworkStatus. Mobile data wins over WiFi when both are connected.
     */
    public enum SwingNetworkStatus {
        NoConnection,
        WiFiConnected,
        WWANConnected,
        OtherCoonection,
    }

    /**
     * Subtracted by getWindowHeight. It stays 0 until something assigns it, so window and screen
     * height are equal until then.
     */
    public static int NAVIGATION_BAR_HEIGHT = 0;
    /**
     * Holds 0 until OpenGLinitMaxTextureSizeSupported has run.
     */
    public static int OPENGL_MAX_TEXTURE_SIZE;

    //************************************************************************************************
    //region Methods
    //************************************************************************************************

    /**
     * The method deviceIdleTimerDisabled determines if the device screen is alive or not
     *
     * @param disabled {@link Boolean} The bool value to determine if the device screen is alive
     * @param activity {@link Activity} The activity to determine the windows to turn screen on or off
     */
    public static void deviceIdleTimerDisabled(boolean disabled, Activity activity) {
        // True means the idle timer is disabled, so the screen is kept on while this window is
        // visible.
        if (disabled)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The method getScreenDiagonalInch returns the diagonal of the screen in inches
     * @param context {@link Context}
     * @return {@link Double} The diagonal of the screen in inches
     */
    public static double getScreenDiagonalInch(Context context) {
        SwingMobileApplication application = (SwingMobileApplication) context.getApplicationContext();
        // The application's configured device format overrides the measured size. Tablets always
        // report 10 and smartphones 5, whatever the screen.
        int deviceFormat = SwingMobileApplication.getDebug().getCurrentApplication().getDeviceFormat();
        if (deviceFormat == SwingMobileApplication.DEVICE_FORMAT_TABLET) {
            return 10;
        } else if (deviceFormat == SwingMobileApplication.DEVICE_FORMAT_SMARTPHONE) {
            return 5;
        } else {
            // Only other device formats measure the physical screen.
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            // Pixels divided by dots per inch give inches. Example: 1080 x 1920 px at 480 dpi
            // gives 2.25 and 4.0 inches, so the diagonal is sqrt(2.25² + 4.0²) ≈ 4.59.
            double widthInDPI = displayMetrics.widthPixels / displayMetrics.xdpi;
            double heightInDPI = displayMetrics.heightPixels / displayMetrics.ydpi;
            return Math.sqrt(Math.pow(widthInDPI, 2) + Math.pow(heightInDPI, 2));
        }
    }

    /**
     * The method isConnectedToInternet returns a bool value if we are conected to the internet
     *
     * @param context {@link Context}
     * @return {@link Boolean}
     */
    public static boolean isConnectedToInternet(Context context) {
        // NoMessage keeps this check free of any dialog or toast.
        return SwingDeviceInfo.getNetworkStatus(context, SwingNewtworkStatusInfoMessageType.NoMessage) != SwingNetworkStatus.NoConnection;
    }

    /**
     * The method getNetworkStatus returns the network status of the current application
     *
     * @param context     {@link Context}
     * @param messageMode The {@link SwingNewtworkStatusInfoMessageType} The kind of message shown when there is no connection
     * @return {@link SwingNetworkStatus}
     */
    public static SwingNetworkStatus getNetworkStatus(Context context, SwingNewtworkStatusInfoMessageType messageMode) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo.State wwan = NetworkInfo.State.UNKNOWN;
        // A null NetworkInfo, such as on a device without mobile data, leaves the state UNKNOWN
        // and counts as not connected.
        NetworkInfo mWWANInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mWWANInfo != null)
            wwan = mWWANInfo.getState();

        // Mobile is checked before WiFi, so a device with both connected reports WWANConnected.
        if (wwan == NetworkInfo.State.CONNECTED) {
            return SwingNetworkStatus.WWANConnected;
        } else {
            NetworkInfo.State wifi = NetworkInfo.State.UNKNOWN;
            NetworkInfo mWiFiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiInfo != null)
                wifi = mWiFiInfo.getState();

            if (wifi == NetworkInfo.State.CONNECTED) {
                return SwingNetworkStatus.WiFiConnected;
            } else {
                // Any other connection the application tracks reports OtherCoonection, without a
                // message.
                if (SwingMobileApplication.getNetworkState() != SwingNetworkState.NotConnected)
                    return SwingNetworkStatus.OtherCoonection;
                // Messages appear only on this path, just before NoConnection is returned.
                if (SwingNewtworkStatusInfoMessageType.MessageBox == messageMode) {
                    SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey(context.getResources().getString(R.string.SwingDeviceInfo_mgNotConnectedToNetworkMsgBox_key),
                            context.getResources().getString(R.string.SwingDeviceInfo_mgNotConnectedToNetworkMsgBox)), context);
                } else if (SwingNewtworkStatusInfoMessageType.ToastMessage == messageMode) {
                    Toast.makeText(context, SwingLanguage.getInstance().getTextWithKey(context.getResources().getString(R.string.SwingDeviceInfo_mgNotConnectedToNetworkToast_key),
                            context.getResources().getString(R.string.SwingDeviceInfo_mgNotConnectedToNetworkToast)), Toast.LENGTH_LONG).show();
                }
                return SwingNetworkStatus.NoConnection;
            }
        }
    }

    /**
     * The method isVideoCameraAvailable returns a bool value if a video camera exists
     *
     * @param context {@link Context}
     * @return {@link Boolean}
     */
    public static boolean isVideoCameraAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * The method isNfcAvailable returns a bool value if a near field contact exists
     *
     * @param context {@link Context}
     * @return {@link Boolean}
     */
    public static boolean isNfcAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    /**
     * The method isBluetoothAvailable returns a bool value if a blutooth device exists
     *
     * @param context {@link Context}
     * @return {@link Boolean}
     */
    public static boolean isBluetoothAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    /**
     * The method compareVersionWithReference returns the result of a version test
     *
     * @param version   {@link String} The current version
     * @param reference {@link String} The reference version
     * @return {@link Boolean} The result of test
     */
    public static boolean compareVersionWithReference(String version, String reference) {
        // Returns true when version is lower than or equal to reference, and false only when it is
        // higher. A null argument also yields true.
        Boolean result = true;
        if (version != null && reference != null) {
            // An empty string gives no parts, so every one of its parts compares as 0.
            String[] v = new String[0];
            if (version.length() > 0)
                v = version.split("\\.");
            String[] r = new String[0];
            if (reference.length() > 0)
                r = reference.split("\\.");
            // The shorter list is padded with zeros, so "1.2" and "1.2.0" compare equal.
            int len = v.length;
            if (v.length != r.length)
                len = (v.length > r.length) ? v.length : r.length;
            // Parts compare numerically, not as text. Version "1.10" against reference "1.9" gives
            // 10 > 9 and returns false. "1.2" against "1.2.1" gives 0 < 1 on the third part and
            // returns true.
            for (int x = 0; x < len; x++) {
                // A part that is not a plain integer makes parseInt throw NumberFormatException
                // out of this method.
                int r_num = 0;
                if (x < r.length)
                    r_num = Integer.parseInt(r[x]);
                int v_num = 0;
                if (x < v.length)
                    v_num = Integer.parseInt(v[x]);
                if (v_num < r_num)
                    return true;
                if (v_num > r_num) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The method getApplicationVersion returns the application version without its last part
     *
     * @param context {@link Context}
     * @return {@link String} The application version
     */
    public static String getApplicationVersion(Context context) {
        return getApplicationVersion(context, false);
    }

    /**
     * The method getApplicationVersion returns the application version
     *
     * @param context     {@link Context}
     * @param fullVersion {@link Boolean} The bool value for the full version
     * @return {@link String} The application version
     */
    public static String getApplicationVersion(Context context, boolean fullVersion) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version;
            if (fullVersion) {
                version = info.versionName;
            } else {
                // Cuts at the last dot, so "2.4.1" becomes "2.4". A versionName with no dot makes
                // substring throw StringIndexOutOfBoundsException, which is not caught here.
                version = info.versionName.substring(0, info.versionName.lastIndexOf('.'));
            }
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns null only when the own package cannot be found.
        return null;
    }

    /**
     * Try to find a method in a Class. Will only looks for methods that match the name and parameter.
     *
     * @param clazz          {@link Class} The class to find the method
     * @param name           {@link String} The name of the method
     * @param parameterTypes {@link Class} The Parameter of the method
     * @return {@link Method} An instance of Method or null in case the method does not exist in the class
     */
    private static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        // Finds only public methods, inherited ones included. Null tells callers to skip the
        // reflective call.
        Method m = null;
        try {
            m = clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            m = null;
        }
        return m;
    }

    /**
     * Queries Opengl ES for the max texture size allowed on this device and stores it in OPENGL_MAX_TEXTURE_SIZE.
     * Falls back to 2048 if the query fails.
     */
    public static void OpenGLinitMaxTextureSizeSupported() {
        try {
            // glGetIntegerv needs a current GL context, so a throwaway 64 x 64 pbuffer context is
            // created just for the query and torn down afterwards.
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            int[] vers = new int[2];
            egl.eglInitialize(dpy, vers);

            // A pbuffer surface is requested because no window surface exists here.
            int[] configAttr = {
                    EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                    EGL10.EGL_LEVEL, 0,
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                    EGL10.EGL_NONE
            };

            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfig = new int[1];
            // Only the first matching config is used.
            egl.eglChooseConfig(dpy, configAttr, configs, 1, numConfig);
            EGLConfig config = configs[0];

            int[] surfAttr = {
                    EGL10.EGL_WIDTH, 64,
                    EGL10.EGL_HEIGHT, 64,
                    EGL10.EGL_NONE
            };

            EGLSurface surf = egl.eglCreatePbufferSurface(dpy, config, surfAttr);


            // Requests an OpenGL ES 1 context, matching the GLES10 call below.
            final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
            int[] ctxAttrib = {
                    EGL_CONTEXT_CLIENT_VERSION, 1,
                    EGL10.EGL_NONE
            };

            EGLContext ctx = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, ctxAttrib);

            egl.eglMakeCurrent(dpy, surf, surf, ctx);

            int[] maxSize = new int[1];
            GLES10.glGetIntegerv (GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

            // The context is unbound before the surface and context are destroyed, and the display
            // is terminated last. Reordering these would destroy objects that are still current.
            egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(dpy, surf);
            egl.eglDestroyContext(dpy, ctx);
            egl.eglTerminate(dpy);

            // Stored only after cleanup. Any exception along the way selects 2048 instead.
            OPENGL_MAX_TEXTURE_SIZE = maxSize[0];
        } catch (Exception e) {
            OPENGL_MAX_TEXTURE_SIZE = 2048;
            e.printStackTrace();
        }
    }

    /**
     * Looked up once when the class loads. Null makes disableHardwareAcceleration a no-op.
     */
    private static Method setLayerTypeMethod = getMethod(View.class, "setLayerType", int.class, Paint.class);

    /**
     * Disables hardware acceleration for the view at runtime. Does nothing if setLayerType is not available.
     * Use this only on views that you cannot put in the tag of your layout. (So the ones that you are creating later programmatically)
     *
     * @param v The view to disable hardware acceleration
     */
    public static void disableHardwareAcceleration(View v) {
        try {
            // Null is passed as the Paint, and any exception from the call is swallowed.
            if (setLayerTypeMethod != null) {
                //View.LAYER_TYPE_SOFTWARE = 1
                //View.LAYER_TYPE_HARDWARE = 2
                //View.LAYER_TYPE_NONE = 0
                setLayerTypeMethod.invoke(v, 1, null);
            }
        } catch (Exception e) {
            //do nothing
        }
    }
    //endregion

    //************************************************************************************************
    //region Properties
    //************************************************************************************************

    private static Method isHardwareAcceleratedMethod = getMethod(Canvas.class, "isHardwareAccelerated");

    /**
     * The method isHardwareAccelerated returns a bool value if hardware acceleration is enabled
     *
     * @param c {@link Canvas}
     * @return {@link Boolean}
     */
    public static boolean isHardwareAccelerated(Canvas c) {
        boolean result = false;
        try {
            if (isHardwareAcceleratedMethod != null) {
                // Yields false when the method is absent, returns null, or throws.
                Object o = isHardwareAcceleratedMethod.invoke(c, (Object[]) null);
                if (o != null)
                    result = (Boolean) o;
            }
        } catch (Exception e) {
            //if this is call failed, don't enable hardware acceleration
        }
        return result;
    }

    /**
     * The method isPDFViewerOnDevice returns the bool value if a pdf viewer is available on device
     *
     * @param context {@link Context}
     * @param intent The intent to check for pdf viewer {@link Intent}
     * @return {@link Boolean} Is Pdf Viewer On Device if true
     */
    public static boolean isPDFViewerOnDevice(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities accepting the default category, which are the
        // ones startActivity could pick. Any intent is accepted; nothing here checks that it
        // targets PDF.
        final List list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * The method getApplicationIdentifier returns the application identifiert
     *
     * @param context {@link Context}
     * @return {@link String} The application identifiert
     */
    public static String getApplicationIdentifier(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * The method getScreenSize returns the screen size
     *
     * @param windowManager {@link WindowManager}
     * @return {@link Point}
     */
    public static Point getScreenSize(WindowManager windowManager) {
        int width, height;
        Point size = new Point();
        Display display = windowManager.getDefaultDisplay();
        // From API level 13 getSize is used. Older versions fall back to getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }
        return new Point(width, height);
    }

    /**
     * The method getScreenWidth returns the screen width as pixel
     *
     * @param windowManager {@link WindowManager}
     * @return {@link Integer} pixel
     */
    public static int getScreenWidth(WindowManager windowManager) {
        return getScreenSize(windowManager).x;
    }

    /**
     * The method getScreenHeight returns the screen height as pixel
     *
     * @param windowManager {@link WindowManager}
     * @return {@link Integer} pixel
     */
    public static int getScreenHeight(WindowManager windowManager) {
        return getScreenSize(windowManager).y;
    }

    /**
     * The method getScreenDensityInDPI returns the screen density DPI
     *
     * @param windowManager {@link WindowManager}
     * @return {@link Integer} Screen density DPI
     */
    public static int getScreenDensityInDPI(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.densityDpi;
    }

    /**
     * The method getScreenCategory returns the screen category
     *
     * @param context {@link Context}
     * @return {@link Integer} The screen category
     */
    public static int getScreenCategory(Context context) {
        // Keeps only the size bits, so the result is one of the SCREENLAYOUT_SIZE_* constants.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * The method getWindowWidth returns the current width of window
     *
     * @param windowManager {@link WindowManager}
     * @return {@link Integer} The current width
     */
    public static int getWindowWidth(WindowManager windowManager) {
        // The width gets no navigation bar adjustment.
        return getScreenWidth(windowManager);
    }

    /**
     * The method getWindowHeight returns the current height of window
     *
     * @param windowManager {@link WindowManager}
     * @return {@link Integer} The current height
     */
    public static int getWindowHeight(WindowManager windowManager) {
        return getScreenHeight(windowManager) - NAVIGATION_BAR_HEIGHT;
    }
    //endregion

    //************************************************************************************************
    //region Methods for Access Driver Storage
    //************************************************************************************************
    public static boolean isExternalStorageWritable() {
        boolean mExternalStorageAvailable;
        String state = Environment.getExternalStorageState();

        // A read-only mount counts as not writable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }

    public static String getTotalDiskSpace() {
        double footprint;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Sizes are held as double so block size times block count cannot overflow int on large
        // volumes.
        double blockSize = stat.getBlockSize();
        double totalBlocks = stat.getBlockCount();
        // Converts bytes to megabytes and rounds. Example: 4096-byte blocks × 1,000,000 blocks =
        // 4,096,000,000 bytes ≈ 3906.25 MB, returned as "3906".
        footprint = ((totalBlocks * blockSize) / 1024 / 1024);
        return String.valueOf(Math.round(footprint));
    }

    public static String getAvailableDiskSpace() {
        double footprint;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        double blockSize = stat.getBlockSize();
        double availableBlocks = stat.getAvailableBlocks();
        // Same conversion as getTotalDiskSpace, counting only blocks available to applications.
        footprint = ((availableBlocks * blockSize) / 1024 / 1024);
        return String.valueOf(Math.round(footprint));
    }
    //endregion
}
