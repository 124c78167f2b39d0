/*
 * Holds a cached value through a soft reference, which the garbage collector may clear under
 * memory pressure, and counts reads; getCachedObject raises the count even when the value is
 * already gone.
 */
package oblaVex.swingCacheManager;

import java.lang.ref.SoftReference;

public class SwingCacheObject
{
    private SoftReference<Object> cachedObject;
    private int hitRanking = 0;

    public SwingCacheObject(Object objectToCache)
    {
        cachedObject = new SoftReference<>(objectToCache);
    }

    public Object getCachedObject()
    {
        hitRanking++;
        return cachedObject.get();
    }

    public void setCachedObject(Object value)
    {
        cachedObject = new SoftReference<>(value);
    }

    public int getHitRanking()
    {
        return hitRanking;
    }
}
