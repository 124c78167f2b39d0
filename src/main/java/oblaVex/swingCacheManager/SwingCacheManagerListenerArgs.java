/*
 * Passed to a listener when a cache misses, carrying the missing key and the cache that asked for
 * it. Each constructor fills only one of the two cache fields, so the other getter returns null; a
 * listener tells which kind of cache asked by which getter is non-null.
 */
package oblaVex.swingCacheManager;

public class SwingCacheManagerListenerArgs
{
    private SwingCacheManager cacheManager;
    private SwingBitmapCacheManager bitmapCacheManager;
    private String objectKey;

    public SwingCacheManagerListenerArgs(SwingCacheManager cacheManager, String objectKey)
    {
        this.cacheManager = cacheManager;
        this.objectKey = objectKey;
    }

    public SwingCacheManagerListenerArgs(SwingBitmapCacheManager cacheManager, String objectKey)
    {
        this.bitmapCacheManager = cacheManager;
        this.objectKey = objectKey;
    }

    public SwingCacheManager getCacheManager()
    {
        return cacheManager;
    }

    public SwingBitmapCacheManager getBitmapCacheManager()
    {
        return bitmapCacheManager;
    }

    public String getObjectKey()
    {
        return objectKey;
    }
}
