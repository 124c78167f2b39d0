// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the configured repository
// does not serve. The data sets of one chart and the range of their entries.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineScatterCandleBubbleData<T extends BarLineScatterCandleBubbleDataSet<? extends Entry>> {
    protected List<T> dataSets;

    public BarLineScatterCandleBubbleData(List<T> dataSets) {
        this.dataSets = dataSets != null ? dataSets : new ArrayList<>();
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) count += set.getEntryCount();
        return count;
    }

    /**
     * Each call rescans every entry, so entries added later count at once; MPAndroidChart returns
     * a range stored when the data was built or last notified of a change.
     */
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T set : dataSets) for (int i = 0; i < set.getEntryCount(); i++) min = Math.min(min, set.getEntryForIndex(i).getX());
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T set : dataSets) for (int i = 0; i < set.getEntryCount(); i++) max = Math.max(max, set.getEntryForIndex(i).getX());
        return max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T set : dataSets) for (int i = 0; i < set.getEntryCount(); i++) min = Math.min(min, set.getEntryForIndex(i).getY());
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T set : dataSets) for (int i = 0; i < set.getEntryCount(); i++) max = Math.max(max, set.getEntryForIndex(i).getY());
        return max;
    }
}
