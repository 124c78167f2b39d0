/*
 * Base activity that tracks whether it is in the foreground and lets cache managers register so
 * they can be cleared when the system reports low memory. hasResumed is set in onCreate and
 * onResume and cleared in onPause. The cache list is created on the first addCacheManager call,
 * and onLowMemory clears every registered manager.
 */
package swingMain.classes;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import oblaVex.swingCacheManager.SwingCacheManager;

public class SwingActivity extends AppCompatActivity {

    private ArrayList<SwingCacheManager> cacheManagerList;
    /**
     * True from onCreate onward, even before onResume runs, and false after onPause.
     */
    private boolean hasResumed;

    public SwingActivity() {
        /**
         * Cache System
         */

        cacheManagerList = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasResumed = true;
    }

    /**
     * Cache System
     */
    public void addCacheManager(SwingCacheManager manager) {
        // The list stays null until the first add; onLowMemory checks for that null before
        // iterating.
        if (cacheManagerList == null) { cacheManagerList = new ArrayList<SwingCacheManager>(); }
        cacheManagerList.add(manager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hasResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        hasResumed = false;
    }

    public void removeCacheManager(SwingCacheManager manager) {
        cacheManagerList.remove(manager);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (cacheManagerList != null) {
            for (SwingCacheManager manager : cacheManagerList) {
                manager.clear();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean hasResumed() { return hasResumed; }
}
