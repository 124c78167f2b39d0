/*
 * Implemented by code that loads a key a cache has just missed and adds it back to that cache.
 */
package oblaVex.swingCacheManager;

public interface SwingCacheManagerListener
{
    public void requestUnavailableData(SwingCacheManagerListenerArgs args);
}
