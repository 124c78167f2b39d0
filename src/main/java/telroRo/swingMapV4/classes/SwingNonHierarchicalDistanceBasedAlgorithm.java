package telroRo.swingMapV4.classes;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.algo.StaticCluster;

import java.util.HashSet;
import java.util.Set;

import telroRo.swingMapV4.forms.SwingMapItem;

/**
 * Distance based clustering, except for the items of a serie with disableClustering: each of
 * them always stays on its own, whatever the zoom.
 */
public class SwingNonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> extends NonHierarchicalDistanceBasedAlgorithm<T> {

    @Override
    public Set<? extends Cluster<T>> getClusters(float zoom) {
        Set<? extends Cluster<T>> clusters = super.getClusters(zoom);
        Set<Cluster<T>> result = new HashSet<>();

        for (Cluster<T> cluster : clusters) {
            if (cluster.getSize() <= 1) {
                result.add(cluster);
                continue;
            }

            // The items that must not be clustered leave the group as single clusters, the others
            // stay together at the group position.
            StaticCluster<T> remaining = new StaticCluster<>(cluster.getPosition());
            for (T item : cluster.getItems()) {
                if (isClusteringDisabled(item)) {
                    StaticCluster<T> single = new StaticCluster<>(item.getPosition());
                    single.add(item);
                    result.add(single);
                } else {
                    remaining.add(item);
                }
            }
            if (remaining.getSize() > 0) {
                result.add(remaining);
            }
        }

        return result;
    }

    private boolean isClusteringDisabled(T item) {
        if (item instanceof SwingMapItem) {
            SwingMapSerie serie = ((SwingMapItem) item).getSerie();
            return serie != null && serie.isDisableClustering();
        }
        return false;
    }
}
