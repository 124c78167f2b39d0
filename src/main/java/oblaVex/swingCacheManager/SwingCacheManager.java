package oblaVex.swingCacheManager;

import android.util.Log;

import java.util.Hashtable;

import swingMain.classes.SwingActivity;

import oblaVex.swingDatabase.SwingDatabase;

/**
 * Keeps at most a fixed number of soft-referenced objects keyed by string. Once the count limit is
 * passed, the least-hit entries are dropped first. A miss can be filled from a database query or
 * by the listener.
 */
public class SwingCacheManager
{
    private final String TAG_MODULE = "CacheManager";
    private final String TAG_CALLER = "CacheManager";

    private Hashtable<String, SwingCacheObject> cachedObjects;
    private SwingCacheManagerListener listener;

    private SwingActivity activity;

    // Number of objects to keep in cache
    private int lowRetentionCount;
    // Max number of objects to keep in cache
    private int maxRetentionCount;

    // Auto load vars
    private String autoLoadQuery;
    private String dbTable = null;
    private SwingDatabase database;

    //region DEFAULT METHODS

    public SwingCacheManager(SwingActivity activity) throws Exception
    {
        // With these defaults, trimming only starts above Integer.MAX_VALUE - 1 entries, so in
        // practice nothing is evicted.
        this(java.lang.Integer.MAX_VALUE - 1, java.lang.Integer.MAX_VALUE, activity);
    }

    public SwingCacheManager(int lowRetentionCount, int highRetentionCount, SwingActivity activity) throws Exception {
        this.activity = activity;
        this.cachedObjects = new Hashtable<String, SwingCacheObject>();

        // Retention count validation
        if (lowRetentionCount > 0 && highRetentionCount > 0 && lowRetentionCount < highRetentionCount) {
            // Set retention count after validation
            this.lowRetentionCount = lowRetentionCount;
            // Stored one below high, so trimming runs when an add would bring the size to high.
            // With low 50 and high 100, adding to a 100-entry cache trims it to 50 and then adds
            // 1.
            this.maxRetentionCount = highRetentionCount - 1;
        } else {
            throw new Exception("CacheManager.initWithLowRetentionCount : Low retention count is higher or egal to max retention count or one of the two is lower than 1. : Low retention count must be strictly lower than max retention count and the two must be strictly positive.");
        }

        // Register cache manager to activity
        activity.addCacheManager(this);
    }

    /**
     * Undoes the constructor: empties the cache, then unregisters from the activity.
     */
    public void release()
    {
        clear();
        activity.removeCacheManager(this);
    }

    //endregion


    //region CACHED OBJECTS MANAGEMENT METHODS

    //region ADD CACHED OBJECT METHODS

    public SwingCacheObject addObjectWithKey(String key, Object objectToCache)
    {
        // Updating an existing key keeps its hit ranking and only swaps the referenced value.
        SwingCacheObject cacheObject = cachedObjects.get(key);

        // Determine if we have to add or update cache object
        if (cacheObject != null)
        {
            // Update object
            cacheObject.setCachedObject(objectToCache);
        }
        else
        {
            // Add object : Will add string ONLY if not already cached
            performRetentionManagement();
            // Trimming runs before the put, so the new entry, which has zero hits, is never the
            // one evicted.
            cacheObject = new SwingCacheObject(objectToCache);
            cachedObjects.put(key, cacheObject);
        }

        return cacheObject;
    }

    //endregion

    //region GET CACHED OBJECT METHODS

    public Object getObjectWithKey(String key) throws Exception
    {
        return getObjectWithKey(key, true);
    }

    /**
     * Lookup order is cache, then database auto load, then listener. With autoLoadString false,
     * only the cache is consulted.
     */
    public Object getObjectWithKey(String key, boolean autoLoadString) throws Exception
    {
        SwingCacheObject cachedObj = null;
        Object object = null;

        if (key == null)
            throw new Exception("Trying to get null object on CacheManager");

        // Get object in cache first
        cachedObj = cachedObjects.get(key);

        // If object not found in cache, ask listener to add it to cache
        if (autoLoadString && cachedObj == null)
        {
            // Try to load string from database
            cachedObj = autoLoadStringFromDatabaseWithKey(key);

            if (cachedObj == null && listener != null)
            {
                try
                {
                    // Raise event to fill cache when objects isn't already in cache
                    listener.requestUnavailableData(new SwingCacheManagerListenerArgs(this, key));

                    // The listener is expected to add the object under this key. Reading again
                    // picks it up, or stays null.
                    cachedObj = cachedObjects.get(key);
                }
                catch (OutOfMemoryError memErr)
                {
                    Log.e("CacheManager", "getObjectWithKey, OUT OF MEMORY error : " + memErr.getMessage());
                    memErr.printStackTrace();
                }
            }
        }

        // Return null when object doesn't exist in cache
        if (cachedObj != null)
        {
            // Cached value has been released by the garbage collector
            if (cachedObj.getCachedObject() == null)
            {
                // Remove cached object
                cachedObjects.remove(key);
                // Retry
                object = getObjectWithKey(key);
            }
            else
            {
                // The null check above already read the value once, so a successful get raises the
                // hit ranking by two. A cleared reference instead drops the entry and retries with
                // auto load on.
                object = cachedObj.getCachedObject();
            }
        }

        return object;
    }

    public boolean containsObjectWithKey(String key)
    {
        return cachedObjects.get(key) != null;
    }

    //endregion

    //region REMOVE CACHED OBJECT METHODS

    public void removeObjectWithKey(String key)
    {
        // Null keys are ignored instead of reaching Hashtable, which rejects null keys.
        if (key != null)
            if (cachedObjects.get(key) != null)
                cachedObjects.remove(key);
    }

    public void clear() {
        Log.d("SwingMobile", String.format("[SwingCacheManager]{clear} Clearing %d object from cache", cachedObjects.keySet().size()));
        if (cachedObjects != null) {
            // Removes one arbitrary key per pass until the table is empty.
            while (cachedObjects.keySet().size() > 0)
                removeObjectWithKey(cachedObjects.keys().nextElement());

            // Request garbage collection to reduce memory usage
            Runtime.getRuntime().gc();
            // gc and runFinalization are only requests to the runtime.
            Runtime.getRuntime().runFinalization();
        }
    }

    //endregion

    //region AUTO INSERT METHODS

    public void enableAutoLoadStringWithQuery(String query, SwingDatabase database) throws Exception
    {
        // Avoid multiple initialisation
        if (autoLoadQuery != null)
            throw new Exception("CacheManager.enableAutoLoadStringWithQuery : Auto load query is already set. : You can't set auto load query more than one time.");

        // The query is a format string; the key fills its first %s placeholder. Only the first
        // call is accepted.
        autoLoadQuery = new String(query);
        this.database = database;
    }

    public void enableAutoLoadStringWithQuery(String query, SwingDatabase database, String dbTable) throws Exception
    {
        // dbTable is set before the single-use check, so it changes even when the call then
        // throws. Auto load runs only when dbTable is set, so the two-argument overload alone
        // never loads.
        this.dbTable = dbTable;
        enableAutoLoadStringWithQuery(query, database);
    }

    private SwingCacheObject autoLoadStringFromDatabaseWithKey(String key)
    {
        SwingCacheObject newCacheObject = null;

        String val = null;

        // Validate before working with auto load feature
        if (autoLoadQuery != null && dbTable != null && database.tableExists(dbTable))
        {
            // Single quotes are doubled so the key fits inside a quoted SQL literal, e.g. O'Neil
            // becomes O''Neil.
            String query = String.format(autoLoadQuery, key.replace("'", "''"));

            try
            {
                // A failing query is logged at verbose level and treated as a miss.
                val = database.executeScalarQueryWithString(query);
            }
            catch (Exception e)
            {
                Log.v("SwingMobile", "[SwingCacheManager]{autoLoadStringFromDatabaseWithKey} ", e);
            }

            // Adding may trigger retention trimming like any other new key.
            if (val != null)
                //Will add string ONLY if not already cached
                newCacheObject = addObjectWithKey(new String(key), new String(val));
        }

        return newCacheObject;
    }


    //endregion

    //region RECYCLE METHODS

    private void performRetentionManagement()
    {
        // Each pass scans every entry for the lowest hit ranking. Ties keep the first key in
        // iteration order, and one entry is removed per pass until the size is down to
        // lowRetentionCount.
        String removedKey = null;
        int hitRank;
        int minHitRank;

        // Automatic cache retention management
        if (cachedObjects.size() > maxRetentionCount)
        {
            // Remove object until low retention number reach
            while (cachedObjects.size() > lowRetentionCount)
            {
                removedKey = null;
                minHitRank = java.lang.Integer.MAX_VALUE;

                // Get object to remove depending of hit count
                for (String key : cachedObjects.keySet())
                {
                    hitRank = cachedObjects.get(key).getHitRanking();

                    if (hitRank < minHitRank)
                    {
                        removedKey = key;
                        minHitRank = hitRank;
                    }
                }

                // Delete object
                if (removedKey != null) {
                    removeObjectWithKey(removedKey);
                }
            }
        }
    }

    /**
     * Each listed value is read through getCachedObject, so describing the cache raises every hit
     * ranking.
     */
    public String description()
    {
        String debugInfo = "";
        SwingCacheObject object;

        for (String key : cachedObjects.keySet())
        {
            object = cachedObjects.get(key);
            debugInfo += String.format("Key : %s >> Object : %s (Hit : %d)\n", key, object.getCachedObject(), object.getHitRanking());
        }

        return debugInfo;
    }

    //endregion

    //region CACHE STATE METHODS

    public boolean isCacheFull()
    {
        // Compares with the low count, so this reports full once the trimming target is reached,
        // before the max is hit.
        return cachedObjects.size() >= lowRetentionCount;
    }

    //endregion

    //endregion


    //region MEMBERS ACCESSORS

    public void setListener(SwingCacheManagerListener listener)
    {
        this.listener = listener;
    }

    //endregion
}
