/*
 * Copies a file into a dedicated folder under the app's external cache directory, and empties that
 * folder first when the copy would push its total past a kilobyte limit. cacheFile checks that the
 * source exists, creates the folder on demand and adds up the sizes of the files already in it. If
 * the limit would be passed, it calls clearCache and then streams the bytes across. Both public
 * methods find the folder through getCacheFolder.
 */
package oblaVex.swingFile;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SwingSDCacheManager {

    private static final String CACHE_FOLDER_NAME = "com.elratix.swingmobile.cache";
    /**
     * Limit in kilobytes, compared in cacheFile against the rounded-down kilobyte totals.
     */
    private static final long MAX_CACHE_SIZE = 29296;

    /**
     * Returns the path of the copy, or null when file is null or missing or when the cache folder
     * could not be created.
     */
    public static File cacheFile(Context context, File file)
    {
        File result = null;

        if (file != null) {
            boolean cacheCreated = file.exists();

            File cacheFolder = getCacheFolder(context);

            if (cacheCreated) {
                if (!cacheFolder.exists()) {
                    cacheCreated = cacheFolder.mkdir();
                    cacheFolder.deleteOnExit();
                }

                if (cacheCreated) {
                    // Sizes are rounded down to whole kilobytes: a 1023-byte file counts as 0, and
                    // existing files adding up to 10,240 bytes count as 10.
                    long fileSize = file.length() / 1024;
                    long cacheSize = 0;
                    File[] cachedFiles = cacheFolder.listFiles();
                    if (cachedFiles != null) {
                        for (File cachedFile : cachedFiles) {
                            cacheSize += cachedFile.length();
                        }
                    }
                    cacheSize /= 1024;
                    if (cacheSize + fileSize > MAX_CACHE_SIZE) {
                        clearCache(context);
                        // Recreated here because clearCache passes the whole folder to
                        // SwingFile.folderDelete.
                        cacheFolder.mkdir();
                    }

                    try {
                        // The copy keeps the source's name, so a cached file of the same name is
                        // overwritten.
                        result = new File(cacheFolder + File.separator + file.getName());

                        InputStream in = new FileInputStream(file);
                        OutputStream out = new FileOutputStream(result);

                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }

                        in.close();
                        out.close();
                    }
                    catch (IOException e) {
                        Log.e("SwingMobile", "[SwingSDCacheManager]{cacheFile} error while caching file \"" + result + "\", see stacktrace for more details", e);
                    }
                }
            }
        }
        return result;
    }

    public static void clearCache(Context context)
    {
        File cacheFolder = getCacheFolder(context);
        if (cacheFolder.exists()) {
            SwingFile.folderDelete(cacheFolder);
        }
    }

    private static File getCacheFolder(Context context)
    {
        return new File(context.getExternalCacheDir() + File.separator + CACHE_FOLDER_NAME);
    }
}
