/*
 * Copies an Android asset folder tree into a directory on the file system, recursing into
 * subfolders and streaming each file entry across. The boolean result is true only if every nested
 * copy succeeded.
 */
package oblaVex.swingUtils;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SwingAndroidAssetsManager {

	public static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
		try {
			// Starts true and is ANDed with each entry's result, so one failed copy makes the
			// whole call return false while the remaining entries are still copied.
			boolean res = true;
			String[] files = assetManager.list(fromAssetPath);
			new File(toPath).mkdirs();
			boolean isFile;
			for (String file : files) {
				// entries containing a dot are treated as files, the others as folders
				isFile = file.contains(".");
				if (isFile)
					res &= copyAsset(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
				else
					res &= copyAssetFolder(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
			}
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
		try {
			InputStream in = assetManager.open(fromAssetPath);
			File f = new File(toPath);
			f.createNewFile();
			OutputStream out = new FileOutputStream(toPath);
			copyFile(in, out);
			in.close();
			out.flush();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Streams in 1024-byte chunks until read returns -1; the caller closes both streams.
	 */
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

}
