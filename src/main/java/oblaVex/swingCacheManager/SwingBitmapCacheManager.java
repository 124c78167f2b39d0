/*
 * Keeps bitmaps in a byte-bounded LRU cache keyed by string, with the budget taken from the device
 * memory class and each entry weighed by its pixel buffer size. On a miss, getObjectWithKey calls
 * the registered listener, which is expected to load the bitmap and call addObjectWithKey before
 * returning, then reads the cache again. An out-of-memory error raised during that load is logged
 * and the lookup returns null.
 */
package oblaVex.swingCacheManager;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.collection.LruCache;

import com.elratix.swingmobileengine.SwingMobileApplication;

import swingMain.classes.SwingActivity;

import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;

public class SwingBitmapCacheManager
{
    private final String TAG_MODULE = "CacheManager";
    private final String TAG_CALLER = "BitmapCacheManager";

    private LruCache<String, Bitmap> cachedObjects;
    private SwingCacheManagerListener listener;
    private Context context;
    private SwingDebug debug;

    public SwingBitmapCacheManager(SwingActivity context)
    {
        this.context = context;
        SwingMobileApplication application = (SwingMobileApplication) context.getApplicationContext();
        this.debug = SwingMobileApplication.getDebug();

        //Get max memory allowed for application
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        //Use a sixth of the allowed memory for LruCache size
        int maxSize = 1024 * 1024 * memClass / 6;

        // The budget is in bytes to match sizeOf: a memory class of 48 MB gives 1024 * 1024 * 48 /
        // 6 = 8,388,608 bytes.
        cachedObjects = new LruCache<String, Bitmap>(maxSize)
        {
            @Override
            protected int sizeOf(String key, Bitmap value)
            {
                // Row stride times height is the pixel buffer size; a 400x300 ARGB_8888 bitmap has
                // 1600-byte rows, so it counts as 480,000 bytes against the budget.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public void addObjectWithKey(String key, Bitmap valueToCache)
    {
        // Once the total weight passes the budget, the least recently used entries are evicted to
        // make room.
        cachedObjects.put(key, valueToCache);
    }

    public Bitmap getObjectWithKey(String key) throws Exception
    {
        Bitmap bitmap;

        if (key == null)
            throw new Exception("Trying to get null object on BitmapCacheManager");

        bitmap = cachedObjects.get(key);

        if ((bitmap == null) && (listener != null))
        {
            try
            {
                // Raise event to fill cache when objects isn't already in cache
                listener.requestUnavailableData(new SwingCacheManagerListenerArgs(this, key));
                // Read again after the callback; the result stays null if the listener did not add
                // this key.
                bitmap = cachedObjects.get(key);
            }
            catch (OutOfMemoryError memErr)
            {
                debug.addDebug(TAG_MODULE, TAG_CALLER, "getObjectWithKey", "OUT OF MEMORY error", memErr.getMessage(), SwingDebugLogLevel.ERROR, context);
                memErr.printStackTrace();
            }
        }

        return bitmap;
    }

    public boolean containsObjectWithKey(String key)
    {
        // get marks a hit entry as most recently used, so this check also changes eviction order.
        return cachedObjects.get(key) != null;
    }

    public void removeObjectWithKey(String key)
    {
        if ((key != null) && cachedObjects.get(key) != null)
            cachedObjects.remove(key);
    }

    public void clear()
    {
        Log.d("SwingMobile", String.format("[SwingBitmapCacheManager]{clear} Clearing %d object from cache", cachedObjects.snapshot().size()));
        cachedObjects.evictAll();
    }

    //region MEMBERS ACCESSORS

    public void setListener(SwingCacheManagerListener listener)
    {
        this.listener = listener;
    }

    //endregion
}
