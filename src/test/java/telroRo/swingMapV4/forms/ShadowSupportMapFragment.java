package telroRo.swingMapV4.forms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in, under Robolectric, for what SupportMapFragment gets from Google Play services (absent
 * here): the map view and the GoogleMap handed to getMapAsync. The fragment's view is the plain map
 * of SwingPlayServicesMap; once it exists, each callback of getMapAsync gets its GoogleMap on the
 * main thread, as Play services hands it once the map is created. Everything else of the fragment is
 * play-services-maps' own.
 */
@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {

    private SwingPlayServicesMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Implementation
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SwingPlayServicesMap.initialize();
        map = new SwingPlayServicesMap(inflater.getContext());
        map.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (OnMapReadyCallback callback : waiting) {
            ready(callback);
        }
        waiting.clear();
        return map;
    }

    @Implementation
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            ready(callback);
        }
    }

    private void ready(OnMapReadyCallback callback) {
        final SwingPlayServicesMap shown = map;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(shown.getMap()));
    }
}
