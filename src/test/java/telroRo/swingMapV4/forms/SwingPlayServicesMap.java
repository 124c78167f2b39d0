/*
 * Emulates the Play services map inside a plain View so that the GoogleMap API and its model
 * classes run unchanged on a host without the service. Every delegate those classes call is a
 * dynamic proxy whose handler dispatches on the method name: mapCall for the map, cameraUpdate for
 * the camera factory, and one handler per marker, polyline, projection and UI settings object. The
 * camera, zoom limits, map type, markers and polylines are shared between proxy calls, drawing and
 * touch handling. Access to them is guarded by synchronizing on the view, and every change posts
 * an invalidate to the main thread. Camera listeners are fired through the library's own wrapper
 * objects by reflection, and initialize must run before CameraUpdateFactory or
 * BitmapDescriptorFactory is used.
 */
package telroRo.swingMapV4.forms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzap;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in, on a host without Google Play services, for the map that Play services draws for
 * play-services-maps (another app of the device, reached through its internal delegate interfaces).
 * play-services-maps' own public classes (GoogleMap, Marker, Polyline, Projection, UiSettings,
 * CameraUpdateFactory, BitmapDescriptorFactory) run unchanged; the delegates they call are answered
 * here with java.lang.reflect.Proxy. The map is a plain view: it keeps the camera (target, zoom; each
 * move reported to the camera listeners), the map type, min and max zoom, my-location and the
 * device's position, the markers and polylines, and projects latitude/longitude onto its pixels
 * (Web Mercator, 256 dp tiles, as Google's maps). It draws them, lists them for the launcher's
 * screen, and a tap on it is a marker click (on a marker's icon) or else a map click.
 */
public class SwingPlayServicesMap extends View {

    /** A camera update made by the factory: the new camera from the map's current one. */
    private interface CameraMove {
        /**
         * Evaluated only when the map applies the update, so moves such as zoomIn read the camera
         * as it is at that moment, not when the update was created.
         */
        CameraPosition apply(SwingPlayServicesMap map);
    }

    /**
     * Indexed by the GoogleMap map type constant, from 0 to 4; listing checks the range before
     * indexing.
     */
    private static final String[] TYPES = {"None", "Normal", "Satellite", "Terrain", "Hybrid"};
    /**
     * A single counter for markers and polylines of every map, so ids stay unique across instances
     * but depend on creation order.
     */
    private static int nextId;

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the setter's name, such as "setOnCameraIdleListener"; fire looks listeners up by
     * that same name, and setting one again replaces the previous one.
     */
    private final Map<String, Object> listeners = new HashMap<>();
    /**
     * Keyed by the setting's name without its "set" or "is" prefix.
     */
    private final Map<String, Object> uiSettings = new HashMap<>();
    private final List<MarkerState> markers = new ArrayList<>();
    private final List<PolylineState> polylines = new ArrayList<>();
    private final GoogleMap googleMap;
    /**
     * target and zoom are read and written under the view's lock because proxy calls may come from
     * threads other than the one that draws.
     */
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private float minZoom = 2;
    private float maxZoom = 21;
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private boolean myLocation;

    public SwingPlayServicesMap(Context context) {
        super(context);
        // The map takes the proxy as its delegate, so every GoogleMap call becomes a mapCall on
        // this view.
        googleMap = new GoogleMap(proxy(IGoogleMapDelegate.class, this::mapCall));
        setBackgroundColor(Color.rgb(232, 228, 216));
    }

    /** Sets up the factories as MapsInitializer does on a device, once Play services answer. */
    public static void initialize() {
        // The camera factory proxy returns wrapped CameraMove lambdas that moveCamera later
        // unwraps; without this call the factory would have no delegate to create updates.
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, SwingPlayServicesMap::cameraUpdate));
        // Calls named "zzg" return their first argument wrapped, so that bitmap becomes the
        // marker's icon; every other descriptor call yields the string "default", which is drawn
        // as a red dot.
        BitmapDescriptorFactory.zza(proxy(zzi.class, (method, args) -> ObjectWrapper.wrap(
                method.getName().equals("zzg") ? args[0] : "default")));
    }

    public GoogleMap getMap() {
        return googleMap;
    }

    // ------------------------------------------------------------------ the delegates

    private interface Call {
        Object call(Method method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Call call) {
        // Object methods are answered here, so proxies compare and hash by identity and never
        // reach the handler.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object self, Method method, Object[] args) throws Throwable {
                switch (method.getName()) {
                    case "equals":
                        return method.getParameterCount() == 1 && self == args[0];
                    case "hashCode":
                        return System.identityHashCode(self);
                    case "toString":
                        return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
                    case "asBinder":
                        // A null binder marks the delegate as local, with no binder behind it.
                        return null;
                }
                // A call with no arguments passes null, so it is replaced by an empty array to let
                // handlers index args without a null check.
                Object result = call.call(method, args == null ? new Object[0] : args);
                // A null result for a primitive return type would make the proxy throw, so it
                // becomes that type's zero value, for example false from an unset boolean UI
                // setting.
                return result == null ? zero(method.getReturnType()) : result;
            }
        });
    }

    private static Object zero(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == long.class) return 0L;
        return null;
    }

    /**
     * Each case captures the call's arguments in a lambda and returns it wrapped; tilt and bearing
     * are always 0 in the cameras made here.
     */
    private static Object cameraUpdate(Method method, Object[] args) {
        CameraMove move;
        switch (method.getName()) {
            case "newCameraPosition":
                move = map -> (CameraPosition) args[0];
                break;
            case "newLatLng":
                move = map -> new CameraPosition((LatLng) args[0], map.zoom, 0, 0);
                break;
            case "newLatLngZoom":
                move = map -> new CameraPosition((LatLng) args[0], (Float) args[1], 0, 0);
                break;
            case "newLatLngBounds":
                // Without an explicit size, the view's current width and height are used, so
                // calling this before layout fits the bounds into a 1 by 1 pixel area.
                move = map -> map.fit((LatLngBounds) args[0], map.getWidth(), map.getHeight(), (Integer) args[1]);
                break;
            case "newLatLngBoundsWithSize":
                move = map -> map.fit((LatLngBounds) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3]);
                break;
            case "scrollBy":
                // Scrolling moves the centre by the given pixels: the new target is the point that
                // sits at the view centre plus the offset.
                move = map -> new CameraPosition(map.fromScreen(map.getWidth() / 2.0 + (Float) args[0],
                        map.getHeight() / 2.0 + (Float) args[1], map.target, map.zoom), map.zoom, 0, 0);
                break;
            case "zoomBy":
            case "zoomByWithFocus":
                move = map -> new CameraPosition(map.target, map.zoom + (Float) args[0], 0, 0);
                break;
            case "zoomIn":
                move = map -> new CameraPosition(map.target, map.zoom + 1, 0, 0);
                break;
            case "zoomOut":
                move = map -> new CameraPosition(map.target, map.zoom - 1, 0, 0);
                break;
            // The only factory method left after the cases above is zoomTo, whose first argument
            // is the new zoom.
            default: // zoomTo
                move = map -> new CameraPosition(map.target, (Float) args[0], 0, 0);
        }
        return ObjectWrapper.wrap(move);
    }

    private Object mapCall(Method method, Object[] args) throws Exception {
        String name = method.getName();
        // All listener setters and the info window adapter are stored by name rather than handled
        // one by one, so new listener types need no code here.
        if (name.startsWith("setOn") && name.endsWith("Listener") || name.equals("setInfoWindowAdapter")) {
            listeners.put(name, args[0]);
            return null;
        }
        switch (name) {
            case "getCameraPosition":
                synchronized (this) {
                    return new CameraPosition(target, zoom, 0, 0);
                }
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                // When the last argument is not an IObjectWrapper, it is the library's callback
                // wrapper, and moveTo calls it when the move finishes. For a plain moveCamera the
                // only argument is the wrapped update, so the callback is null.
                moveTo(((CameraMove) ObjectWrapper.unwrap((IObjectWrapper) args[0])).apply(this),
                        args[args.length - 1] instanceof IObjectWrapper ? null : args[args.length - 1]);
                return null;
            case "getProjection":
                return projection();
            case "getUiSettings":
                // A new proxy is made on each call but every one shares the same map. For example,
                // setZoomControlsEnabled(true) stores "ZoomControlsEnabled", and
                // isZoomControlsEnabled strips "is" and reads it back.
                return proxy(IUiSettingsDelegate.class, (m, a) -> {
                    if (m.getName().startsWith("set")) {
                        uiSettings.put(m.getName().substring(3), a[0]);
                        return null;
                    }
                    return uiSettings.get(m.getName().substring(2));
                });
            case "getMapType":
                return mapType;
            case "setMapType":
                mapType = (Integer) args[0];
                // Setters break out of the switch instead of returning, so they share the redraw
                // below.
                break;
            case "getMinZoomLevel":
                return minZoom;
            case "getMaxZoomLevel":
                return maxZoom;
            case "setMinZoomPreference":
                // The limits are clamped to the 2 to 21 range the map starts with; moveTo applies
                // them to later moves but does not move the current camera.
                minZoom = Math.max(2, (Float) args[0]);
                break;
            case "setMaxZoomPreference":
                maxZoom = Math.min(21, (Float) args[0]);
                break;
            case "resetMinMaxZoomPreference":
                minZoom = 2;
                maxZoom = 21;
                break;
            case "setMyLocationEnabled":
                myLocation = (Boolean) args[0];
                break;
            case "isMyLocationEnabled":
                return myLocation;
            case "getMyLocation":
                // Returns null while my-location is off, just as the device position does when
                // neither provider has a last fix.
                return myLocation ? devicePosition() : null;
            case "addMarker": {
                MarkerState marker = new MarkerState((MarkerOptions) args[0]);
                synchronized (this) {
                    markers.add(marker);
                }
                redraw();
                // The library wraps the returned proxy in its own Marker, so later Marker calls
                // reach MarkerState.call.
                return marker.proxy;
            }
            case "addPolyline": {
                PolylineState polyline = new PolylineState((PolylineOptions) args[0]);
                synchronized (this) {
                    polylines.add(polyline);
                }
                redraw();
                return polyline.proxy;
            }
            case "clear":
                synchronized (this) {
                    markers.clear();
                    polylines.clear();
                }
                break;
            // Any other delegate method does nothing and returns its type's zero, or null.
            default:
                return null;
        }
        redraw();
        return null;
    }

    /** The device's position, as the fused location would give it (the last fix of the GPS, else the network). */
    private Location devicePosition() {
        // Only the providers' last known fixes are read; no location updates are requested.
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return fix != null ? fix : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /** Moves the camera (zoom kept within min and max) and tells the camera listeners, as the map does. */
    private void moveTo(CameraPosition camera, Object callback) {
        synchronized (this) {
            target = camera.target;
            // Clamping happens here, so an update to zoom 25 under the default limits lands at 21,
            // and a fit with a zero span lands at maxZoom.
            zoom = Math.max(minZoom, Math.min(maxZoom, camera.zoom));
        }
        // Move-started and move listeners are called synchronously when already on the main
        // thread, as they would be on the device; from another thread they are posted instead.
        Runnable started = () -> {
            fire("setOnCameraMoveStartedListener", GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            fire("setOnCameraMoveListener");
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            started.run();
        } else {
            main.post(started);
        }
        // Posted, so the callback, change and idle listeners always run after the started and move
        // listeners, and only once the caller's current main-thread task has returned.
        main.post(() -> {
            if (callback != null) {
                call(callback, "zzb");
            }
            // The change listener receives the camera read again through the map, which is the
            // clamped one.
            fire("setOnCameraChangeListener", googleMap.getCameraPosition());
            fire("setOnCameraIdleListener");
        });
        redraw();
    }

    /**
     * Does nothing when no listener is registered for that setter.
     */
    private void fire(String setter, Object... args) {
        Object listener = listeners.get(setter);
        if (listener != null) {
            call(listener, "zzb", args);
        }
    }

    /** Calls the listener's wrapper (play-services-maps' own stub around the app's listener). */
    private static Object call(Object listener, String method, Object... args) {
        // The first public method with the given name and argument count is invoked; returns null
        // if the listener has none.
        for (Method m : listener.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true); // the wrapper classes are the library's own, not public
                    return m.invoke(listener, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    // Runtime exceptions thrown by the app's listener are rethrown unchanged, so
                    // they reach the caller with their original type.
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    private void redraw() {
        // Posting the invalidate allows changes made off the main thread to redraw the view.
        main.post(this::invalidate);
    }

    // ------------------------------------------------------------------ the projection

    private double worldSize(float zoomLevel) {
        // The world's width in pixels at a zoom level: with density 1 it is 256 at zoom 0 and
        // 16384 at zoom 6.
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoomLevel);
    }

    private static double mercatorX(LatLng pos) {
        // Maps longitude -180 to 0 and longitude 180 to 1.
        return (pos.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng pos) {
        // The sine is clamped to ±0.9999 so that the logarithm stays finite at the poles. Latitude
        // 0 gives y = 0.5, and y grows toward the south.
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(pos.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng fromMercator(double x, double y) {
        // Inverse of mercatorX and mercatorY, so that fromMercator(mercatorX(p), mercatorY(p))
        // gives p back, apart from the pole clamp.
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2), x * 360 - 180);
    }

    private Point toScreen(LatLng pos, LatLng cameraTarget, float cameraZoom) {
        double size = worldSize(cameraZoom);
        // The target is drawn at the view's centre, and any other point is offset by its Mercator
        // distance from the target times the world size.
        return new Point((int) Math.round((mercatorX(pos) - mercatorX(cameraTarget)) * size + getWidth() / 2.0),
                (int) Math.round((mercatorY(pos) - mercatorY(cameraTarget)) * size + getHeight() / 2.0));
    }

    private LatLng fromScreen(double x, double y, LatLng cameraTarget, float cameraZoom) {
        double size = worldSize(cameraZoom);
        // The inverse of toScreen for the same camera; scrollBy and projections use it to turn
        // pixels into coordinates.
        return fromMercator(mercatorX(cameraTarget) + (x - getWidth() / 2.0) / size,
                mercatorY(cameraTarget) + (y - getHeight() / 2.0) / size);
    }

    /** The camera that shows the bounds in a width x height area less the padding. */
    private CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double x1 = mercatorX(bounds.southwest), x2 = mercatorX(bounds.northeast);
        // y1 comes from the northeast corner because y grows southward, so y2 minus y1 is
        // positive.
        double y1 = mercatorY(bounds.northeast), y2 = mercatorY(bounds.southwest);
        double unit = worldSize(0);
        // Each zoom is log2 of the pixels available over the bounds' span at zoom 0. For example,
        // a width of 1000, a padding of 0, an x span of 0.25 and density 1 give log2(1000 / 64),
        // about 3.97. The floors of 1 pixel and 1e-12 keep the logarithm finite for a large
        // padding or a single-point bounds.
        double zoomX = Math.log(Math.max(1, width - 2 * padding) / Math.max(1e-12, (x2 - x1) * unit)) / Math.log(2);
        double zoomY = Math.log(Math.max(1, height - 2 * padding) / Math.max(1e-12, (y2 - y1) * unit)) / Math.log(2);
        // The smaller of the two zoom levels lets both axes fit; the camera is centred on the
        // bounds' midpoint in Mercator space.
        return new CameraPosition(fromMercator((x1 + x2) / 2, (y1 + y2) / 2), (float) Math.min(zoomX, zoomY), 0, 0);
    }

    /** The projection of the camera as it is now (a snapshot, as the map's). */
    private IProjectionDelegate projection() {
        // Target and zoom are copied once, so a projection keeps answering for the camera of the
        // moment it was requested, even after later moves.
        final LatLng cameraTarget;
        final float cameraZoom;
        synchronized (this) {
            cameraTarget = target;
            cameraZoom = zoom;
        }
        return proxy(IProjectionDelegate.class, (method, args) -> {
            switch (method.getName()) {
                case "toScreenLocation":
                case "toScreenLocationWithAltitude":
                    return ObjectWrapper.wrap(toScreen((LatLng) args[0], cameraTarget, cameraZoom));
                case "fromScreenLocation": {
                    Point point = (Point) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    return fromScreen(point.x, point.y, cameraTarget, cameraZoom);
                }
                default: { // getVisibleRegion
                    // Near is the bottom edge of the view and far is the top; the bounds are taken
                    // from the bottom-left and top-right corners, which without tilt covers the
                    // whole rectangle.
                    LatLng nearLeft = fromScreen(0, getHeight(), cameraTarget, cameraZoom);
                    LatLng nearRight = fromScreen(getWidth(), getHeight(), cameraTarget, cameraZoom);
                    LatLng farLeft = fromScreen(0, 0, cameraTarget, cameraZoom);
                    LatLng farRight = fromScreen(getWidth(), 0, cameraTarget, cameraZoom);
                    return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
                }
            }
        });
    }

    // ------------------------------------------------------------------ markers and polylines

    private class MarkerState {
        /**
         * Drawn from the shared counter, so markers and polylines never share an id.
         */
        final int id = nextId++;
        final zzah proxy;
        LatLng position;
        String title;
        String snippet;
        Object icon;
        IObjectWrapper tag;
        boolean visible;
        float anchorU;
        float anchorV;

        MarkerState(MarkerOptions options) {
            position = options.getPosition();
            title = options.getTitle();
            snippet = options.getSnippet();
            icon = icon(options.getIcon());
            visible = options.isVisible();
            anchorU = options.getAnchorU();
            anchorV = options.getAnchorV();
            proxy = SwingPlayServicesMap.proxy(zzah.class, this::call);
        }

        /**
         * Getters return a field; setters update it and fall through to the redraw. Setting the
         * tag returns at once because the tag is not drawn.
         */
        private Object call(Method method, Object[] args) {
            switch (method.getName()) {
                case "zzj": return position;
                case "zzw": position = (LatLng) args[0]; break;
                case "zzm": return title;
                case "zzA": title = (String) args[0]; break;
                case "zzl": return snippet;
                case "zzy": snippet = (String) args[0]; break;
                case "zzt": icon = ObjectWrapper.unwrap((IObjectWrapper) args[0]); break;
                case "zzi": return tag;
                case "zzz": tag = (IObjectWrapper) args[0]; return null;
                case "zzI": return visible;
                case "zzB": visible = (Boolean) args[0]; break;
                case "zzq": anchorU = (Float) args[0]; anchorV = (Float) args[1]; break;
                // Identifiers take the form "m" plus the id, for example "m3"; polylines use "pl".
                case "zzk": return "m" + id;
                case "zzg": return id;
                // Equality compares against this marker's own proxy, so two markers are never
                // equal.
                case "zzE": return args[0] == proxy;
                case "zzo":
                    synchronized (SwingPlayServicesMap.this) {
                        // Removal takes the map's lock because the list is shared with drawing and
                        // touch handling.
                        markers.remove(this);
                    }
                    break;
                default: return null;
            }
            redraw();
            return null;
        }

        /** The icon's pixels on the view (the anchor at the position). */
        float[] bounds(Point at) {
            // Without a bitmap, the icon is treated as 40 by 60 pixels for drawing and hit
            // testing.
            float w = icon instanceof Bitmap ? ((Bitmap) icon).getWidth() : 40;
            float h = icon instanceof Bitmap ? ((Bitmap) icon).getHeight() : 60;
            // Returns left, top, right and bottom. For example, anchor (0.5, 1) on a 40 by 60 icon
            // at (100, 200) gives [80, 140, 120, 200], with the anchor at the bottom centre.
            return new float[]{at.x - anchorU * w, at.y - anchorV * h, at.x + (1 - anchorU) * w, at.y + (1 - anchorV) * h};
        }
    }

    private static Object icon(BitmapDescriptor descriptor) {
        // Options without an icon get "default"; otherwise the marker keeps whatever object the
        // descriptor wraps, as the factory proxy put it there.
        return descriptor == null ? "default" : ObjectWrapper.unwrap(descriptor.zza());
    }

    private class PolylineState {
        final int id = nextId++;
        final zzap proxy;
        List<LatLng> points;
        int color;
        float width;
        boolean visible;

        PolylineState(PolylineOptions options) {
            // The points are copied here, and the getter returns copies, so callers' lists and the
            // drawn list never share storage.
            points = new ArrayList<>(options.getPoints());
            color = options.getColor();
            width = options.getWidth();
            visible = options.isVisible();
            proxy = SwingPlayServicesMap.proxy(zzap.class, this::call);
        }

        @SuppressWarnings("unchecked")
        private Object call(Method method, Object[] args) {
            switch (method.getName()) {
                case "zzn": return new ArrayList<>(points);
                case "zzw": points = new ArrayList<>((List<LatLng>) args[0]); break;
                case "zzf": return color;
                case "zzr": color = (Integer) args[0]; break;
                case "zzd": return width;
                case "zzB": width = (Float) args[0]; break;
                case "zzG": return visible;
                case "zzA": visible = (Boolean) args[0]; break;
                case "zzl": return "pl" + id;
                case "zzh": return id;
                case "zzD": return args[0] == proxy;
                case "zzp":
                    synchronized (SwingPlayServicesMap.this) {
                        polylines.remove(this);
                    }
                    break;
                default: return null;
            }
            redraw();
            return null;
        }
    }

    // ------------------------------------------------------------------ the screen

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything is drawn under one lock, polylines first and then markers, so that markers
        // sit on top. Later markers cover earlier ones, which matches the order onTouchEvent uses.
        super.onDraw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Satellite and hybrid types only darken the background; no tiles are drawn for any type.
        if (mapType == GoogleMap.MAP_TYPE_SATELLITE || mapType == GoogleMap.MAP_TYPE_HYBRID) {
            canvas.drawColor(Color.rgb(60, 80, 60));
        }
        synchronized (this) {
            paint.setStyle(Paint.Style.STROKE);
            for (PolylineState polyline : polylines) {
                paint.setColor(polyline.color);
                paint.setStrokeWidth(polyline.width);
                // A polyline that is hidden or has fewer than two points draws no segment.
                for (int i = 1; polyline.visible && i < polyline.points.size(); i++) {
                    Point a = toScreen(polyline.points.get(i - 1), target, zoom);
                    Point b = toScreen(polyline.points.get(i), target, zoom);
                    canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                }
            }
            paint.setStyle(Paint.Style.FILL);
            for (MarkerState marker : markers) {
                if (!marker.visible) {
                    continue;
                }
                float[] box = marker.bounds(toScreen(marker.position, target, zoom));
                if (marker.icon instanceof Bitmap) {
                    canvas.drawBitmap((Bitmap) marker.icon, box[0], box[1], paint);
                } else {
                    paint.setColor(Color.RED);
                    // The default marker is a red circle with a radius of 20 whose top touches the
                    // top of the box.
                    canvas.drawCircle((box[0] + box[2]) / 2, box[1] + 20, 20, paint);
                }
            }
            // The device position is read on every draw while my-location is on, so the dot
            // follows the latest fix without any listener.
            Location position = myLocation ? devicePosition() : null;
            if (position != null) {
                Point at = toScreen(new LatLng(position.getLatitude(), position.getLongitude()), target, zoom);
                paint.setColor(Color.rgb(66, 133, 244));
                canvas.drawCircle(at.x, at.y, 12, paint);
            }
        }
    }

    /** A tap on a marker's icon is the marker click, elsewhere the map click. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is handled. Returning true below for every event keeps the view
        // receiving the rest of the gesture, so an UP follows the DOWN.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            MarkerState hit = null;
            synchronized (this) {
                for (MarkerState marker : markers) {
                    float[] box = marker.bounds(toScreen(marker.position, target, zoom));
                    if (marker.visible && event.getX() >= box[0] && event.getX() <= box[2]
                            && event.getY() >= box[1] && event.getY() <= box[3]) {
                        // The loop continues past a match, so the last marker in the list wins,
                        // being the one drawn on top.
                        hit = marker; // the last drawn is on top
                    }
                }
            }
            if (hit != null) {
                fire("setOnMarkerClickListener", hit.proxy);
            } else {
                // A map click receives the coordinates under the finger for the current camera.
                fire("setOnMapClickListener", fromScreen(event.getX(), event.getY(), target, zoom));
            }
        }
        return true;
    }

    /** The map's state as the launcher lists it: camera and type, markers (with their pixel on the screen), polylines. */
    public synchronized String listing() {
        // Pixels are reported in screen coordinates by adding the view's position on the screen to
        // the centre of each marker's box.
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        StringBuilder text = new StringBuilder(String.format(Locale.ROOT,
                "  [map] camera %.5f,%.5f zoom %.1f, type %s, my location %s%n", target.latitude, target.longitude,
                zoom, mapType >= 0 && mapType < TYPES.length ? TYPES[mapType] : String.valueOf(mapType), myLocation ? "on" : "off"));
        for (MarkerState marker : markers) {
            Point at = toScreen(marker.position, target, zoom);
            float[] box = marker.bounds(at);
            // The tag is stored wrapped, so it is unwrapped to print the app's own object.
            Object tag = marker.tag == null ? null : ObjectWrapper.unwrap(marker.tag);
            text.append(String.format(Locale.ROOT, "  [map] marker \"%s\" at %.5f,%.5f (pixel %d %d)%s%s%n",
                    marker.title == null ? "" : marker.title, marker.position.latitude, marker.position.longitude,
                    origin[0] + Math.round((box[0] + box[2]) / 2), origin[1] + Math.round((box[1] + box[3]) / 2),
                    tag == null ? "" : " tag " + tag, marker.visible ? "" : " hidden"));
        }
        for (PolylineState polyline : polylines) {
            text.append("  [map] polyline of ").append(polyline.points.size()).append(" points")
                    .append(polyline.visible ? "" : " hidden").append('\n');
        }
        return text.toString();
    }
}
