package telroRo.swingMapV4.forms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import oblaVex.swingUITheme.SwingIconItem;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Draws the map items as markers built from the theme: the serie image (codeIconDynamyc), the
 * serie icon (codeIcon) in its centre, and the pin label. Route start and end items get a green
 * and a red marker. Each marker carries the item's tag, so SwingMap.selectPOI can find it.
 */
public class SwingMapClusterRenderer extends DefaultClusterRenderer<SwingMapItem> {

    private final Context context;
    private final SwingUITheme uiTheme;
    private final int iconSize; // hauteur des marqueurs en px

    public SwingMapClusterRenderer(Context context, GoogleMap map, ClusterManager<SwingMapItem> clusterManager, SwingUITheme uiTheme) {
        super(context, map, clusterManager);
        this.context = context;
        this.uiTheme = uiTheme;
        this.iconSize = SwingConvert.dpValueOf(40, context);
    }

    /**
     * Height of a marker icon in px; the info window and the popover are placed this far above
     * the point.
     */
    public int getIconSize() {
        return iconSize;
    }

    @Override
    protected void onBeforeClusterItemRendered(SwingMapItem item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        markerOptions.icon(markerIcon(item));
    }

    @Override
    protected void onClusterItemRendered(SwingMapItem item, Marker marker) {
        super.onClusterItemRendered(item, marker);
        marker.setTag(item.getTag());
    }

    private BitmapDescriptor markerIcon(SwingMapItem item) {
        if ("route_start".equals(item.getCategory())) {
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
        } else if ("route_end".equals(item.getCategory())) {
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        }

        Bitmap image = themeImage(item.getCodeIconDynamyc());
        Bitmap icon = themeIcon(item.getCodeIcon());
        String label = item.getPinLabel();
        boolean hasLabel = label != null && !label.isEmpty();

        // Without an image the icon takes its place.
        if (image == null) {
            image = icon;
            icon = null;
        }

        if (image == null) {
            if (hasLabel) {
                IconGenerator iconGenerator = new IconGenerator(context);
                return BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(label));
            }
            return BitmapDescriptorFactory.defaultMarker();
        }

        return BitmapDescriptorFactory.fromBitmap(composeMarker(image, icon, hasLabel ? label : null));
    }

    /**
     * The image scaled to the marker height, the icon centred on it at half that height, and the
     * label written over it (at the bottom when there is an icon, otherwise in the middle).
     */
    private Bitmap composeMarker(Bitmap image, Bitmap icon, String label) {
        int height = iconSize;
        int width = Math.max(1, Math.round((float) image.getWidth() * height / Math.max(1, image.getHeight())));
        Bitmap marker = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(marker);
        canvas.drawBitmap(image, null, new Rect(0, 0, width, height), null);

        if (icon != null) {
            int iconHeight = height / 2;
            int iconWidth = Math.max(1, Math.round((float) icon.getWidth() * iconHeight / Math.max(1, icon.getHeight())));
            int left = (width - iconWidth) / 2;
            int top = (height - iconHeight) / 2;
            canvas.drawBitmap(icon, null, new Rect(left, top, left + iconWidth, top + iconHeight), null);
        }

        if (label != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTypeface(SwingFontManager.DEFAULT_BOLD);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(height / 3f);
            float y = icon != null ? height - paint.descent() : (height - paint.ascent() - paint.descent()) / 2f;
            // Contour blanc puis texte noir, lisible sur toute image.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(height / 20f);
            paint.setColor(Color.WHITE);
            canvas.drawText(label, width / 2f, y, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            canvas.drawText(label, width / 2f, y, paint);
        }

        return marker;
    }

    private Bitmap themeImage(String code) {
        if (uiTheme == null || code == null || code.isEmpty()) {
            return null;
        }
        return uiTheme.themeImage(code);
    }

    private Bitmap themeIcon(String code) {
        if (uiTheme == null || code == null || code.isEmpty()) {
            return null;
        }
        SwingIconItem iconItem = uiTheme.themeIcon(code);
        return iconItem != null ? iconItem.getIconOn() : null;
    }
}
