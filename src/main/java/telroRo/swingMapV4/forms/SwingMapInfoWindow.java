package telroRo.swingMapV4.forms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

import java.util.ArrayList;
import java.util.Collection;

import telroRo.swingMapV4.classes.SwingMapInfoWindowClickListener;
import telroRo.swingMapV4.classes.SwingMapSerie;
import telroRo.swingMapV4.classes.SwingMapSerieTheme;

import swingMain.classes.SwingAppliData;

import oblaVex.swingComparison.SwingComparison;
import oblaVex.swingComparison.SwingComparisonOperatorType;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Window shown over the map for a tapped marker or cluster: one line per item, with the left icon,
 * title, subtitle and right icon of the serie theme that matches the item's row. A tap on the left
 * icon, the right icon or the line is passed to the listener. The window is a child of the map
 * layout, placed above the point (below when there is no room above), with a triangle pointing
 * at it.
 */
@SuppressLint("ViewConstructor")
public class SwingMapInfoWindow extends LinearLayout {

    private static final int MAX_VISIBLE_ROWS = 5; // au-delà, la liste défile

    private final SwingAppliData appliData;
    private final SwingMapInfoWindowClickListener listener;
    private final ArrayList<SwingMapItem> mapItems = new ArrayList<>();

    private final View topTriangle;
    private final View bottomTriangle;
    private final LinearLayout rowsLayout;

    private final int rowHeight;
    private final int triWidth;
    private final int triHeight;
    private final int margin;

    private int clusterIconSize;
    private int positionX;
    private int positionY;

    public SwingMapInfoWindow(Context context, SwingAppliData appliData, SwingMapInfoWindowClickListener listener) {
        super(context);
        this.appliData = appliData;
        this.listener = listener;

        rowHeight = SwingConvert.dpValueOf(40, context);
        triWidth = SwingConvert.dpValueOf(32, context);
        triHeight = SwingConvert.dpValueOf(12, context);
        margin = SwingConvert.dpValueOf(10, context);

        setOrientation(VERTICAL);

        topTriangle = createTriangle(context);
        topTriangle.setRotation(180);
        addView(topTriangle);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Color.WHITE);
        rowsLayout = new LinearLayout(context);
        rowsLayout.setOrientation(VERTICAL);
        scrollView.addView(rowsLayout, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        bottomTriangle = createTriangle(context);
        addView(bottomTriangle);
    }

    private View createTriangle(Context context) {
        View triangle = new View(context);
        triangle.setBackgroundResource(R.drawable.sw_map_poi_popup_tri_white);
        triangle.setLayoutParams(new LayoutParams(triWidth, triHeight));
        triangle.setVisibility(GONE);
        return triangle;
    }

    /**
     * Height in px of the marker icon: the window is placed this far above the point.
     */
    public void setClusterIconSize(int clusterIconSize) {
        this.clusterIconSize = clusterIconSize;
    }

    /**
     * The items of a cluster.
     */
    public void setMapItems(Collection<SwingMapItem> items) {
        mapItems.clear();
        mapItems.addAll(items);
        buildRows();
    }

    /**
     * A single item.
     */
    public void setMapItems(SwingMapItem item) {
        mapItems.clear();
        mapItems.add(item);
        buildRows();
    }

    /**
     * Point (in the map's coordinates) the window refers to. Applied now if the window is shown,
     * otherwise when it is added to the map.
     */
    public void setPosition(int screenX, int screenY) {
        positionX = screenX;
        positionY = screenY;
        if (getParent() != null) {
            applyPosition();
        }
    }

    /**
     * Removes the window from the map; does nothing when it is not shown.
     */
    public void dimiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyPosition();
    }

    private void buildRows() {
        rowsLayout.removeAllViews();
        for (SwingMapItem item : mapItems) {
            rowsLayout.addView(createRow(item), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        }

        // One line height per item (at most MAX_VISIBLE_ROWS), plus the triangle.
        int visibleRows = Math.max(1, Math.min(mapItems.size(), MAX_VISIBLE_ROWS));
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(SwingConvert.dpValueOf(270, getContext()), rowHeight);
        }
        params.height = visibleRows * rowHeight + triHeight;
        setLayoutParams(params);
    }

    private View createRow(final SwingMapItem item) {
        SwingDataRow dataRow = dataRowOf(item);
        SwingMapSerieTheme theme = matchingTheme(item, dataRow);
        fillTexts(item, dataRow);

        int padding = SwingConvert.dpValueOf(4, getContext());
        int iconSize = SwingConvert.dpValueOf(32, getContext());

        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, 0, padding, 0);
        row.setOnClickListener(v -> listener.poiClicked(item));

        Bitmap leftIcon = theme != null ? theme.loadLeftIcon(appliData.getUITheme()) : null;
        if (leftIcon != null) {
            ImageView leftView = new ImageView(getContext());
            leftView.setImageBitmap(leftIcon);
            leftView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            leftView.setOnClickListener(v -> listener.leftIconClicked(item));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(iconSize, iconSize);
            p.rightMargin = padding;
            row.addView(leftView, p);
        }

        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(VERTICAL);
        TextView titleView = new TextView(getContext());
        titleView.setText(item.getTitle());
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(SwingConvert.spFontSize(14));
        titleView.setTypeface(SwingFontManager.DEFAULT_BOLD);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(titleView);
        if (item.getSubtitle() != null && !item.getSubtitle().isEmpty()) {
            TextView subtitleView = new TextView(getContext());
            subtitleView.setText(item.getSubtitle());
            subtitleView.setTextColor(Color.DKGRAY);
            subtitleView.setTextSize(SwingConvert.spFontSize(12));
            subtitleView.setMaxLines(1);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(subtitleView);
        }
        row.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        Bitmap rightIcon = theme != null ? theme.loadRightIcon(appliData.getUITheme()) : null;
        if (rightIcon != null) {
            ImageView rightView = new ImageView(getContext());
            rightView.setImageBitmap(rightIcon);
            rightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            rightView.setOnClickListener(v -> listener.rightIconClicked(item));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(iconSize, iconSize);
            p.leftMargin = padding;
            row.addView(rightView, p);
        }

        return row;
    }

    /**
     * The row of a POI in its serie table; null for route items.
     */
    private SwingDataRow dataRowOf(SwingMapItem item) {
        SwingMapSerie serie = item.getSerie();
        if (serie != null && serie.getDataTable() != null && item.getDataRowIndex() >= 0 && item.getDataRowIndex() < serie.getDataTable().rows.size()) {
            return serie.getDataTable().rows.get(item.getDataRowIndex());
        }
        return null;
    }

    /**
     * A POI takes its title and subtitle from its serie, translated against its row, the first
     * time it is shown. They stay on the item, which SwingMap publishes as variables.
     */
    private void fillTexts(SwingMapItem item, SwingDataRow dataRow) {
        if (dataRow == null) {
            return;
        }
        SwingMapSerie serie = item.getSerie();
        if (item.getTitle() == null && serie.getTitle() != null) {
            item.setTitle(appliData.getTranslator().getTranslatedString(serie.getTitle(), dataRow));
        }
        if (item.getSubtitle() == null && serie.getSubtitle() != null) {
            item.setSubtitle(appliData.getTranslator().getTranslatedString(serie.getSubtitle(), dataRow));
        }
    }

    /**
     * The first theme of the serie whose field, compared with its activation value, matches the
     * row. A theme without operator (Unknown) always matches.
     */
    private SwingMapSerieTheme matchingTheme(SwingMapItem item, SwingDataRow dataRow) {
        if (dataRow == null) {
            return null;
        }
        for (SwingMapSerieTheme theme : item.getSerie().getSerieThemes()) {
            if (theme.getOperatorType() == null || theme.getOperatorType() == SwingComparisonOperatorType.Unknown) {
                return theme;
            }
            SwingComparison comparison = new SwingComparison(dataRow, theme.getFieldName(), theme.getOperatorType(), theme.getActivationValue(), appliData.getTranslator());
            if (comparison.evaluateActivation()) {
                return theme;
            }
        }
        return null;
    }

    /**
     * Centres the window horizontally on the point, kept inside the map with a margin, and puts it
     * above the marker icon, or below the point when it would leave the top; below, it is cut to
     * the map's bottom (with the margin) and its rows scroll. The triangle points at the point.
     */
    private void applyPosition() {
        if (!(getParent() instanceof View)) {
            return;
        }
        View parent = (View) getParent();
        ViewGroup.LayoutParams params = getLayoutParams();
        int width = params != null && params.width > 0 ? params.width : getWidth();
        int height = params != null && params.height > 0 ? params.height : getHeight();

        int x = positionX - width / 2;
        if (x + width > parent.getWidth() - margin) {
            x = parent.getWidth() - width - margin;
        }
        if (x < margin) {
            x = margin;
        }

        int y = positionY - clusterIconSize - height;
        boolean above = y >= 0;
        if (!above) {
            y = positionY;
            if (y + height > parent.getHeight() - margin) {
                params.height = parent.getHeight() - margin - y;
                setLayoutParams(params);
            }
        }

        setX(x);
        setY(y);

        topTriangle.setVisibility(above ? GONE : VISIBLE);
        bottomTriangle.setVisibility(above ? VISIBLE : GONE);
        View triangle = above ? bottomTriangle : topTriangle;
        triangle.setTranslationX(positionX - x - triWidth / 2f);
    }
}
