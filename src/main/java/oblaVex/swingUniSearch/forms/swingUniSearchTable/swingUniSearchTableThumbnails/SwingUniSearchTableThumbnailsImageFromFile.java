/*
 * Loads thumbnail bitmaps from image files on a background thread and hands them to a thumbnail
 * table view by item index. Callers register a path with addFilePath, then attach item indexes
 * with addItemIndex; the first index added while idle starts a worker thread running loadImage.
 * The worker repeatedly picks the queued path nearest the scroll direction, decodes and resizes
 * it, caches it by path and sets it on every waiting index, or sets the default image on failure.
 * The path-to-indexes map is touched under this object's monitor, and stopLoading polls the
 * loading flag until the worker finishes.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItemData;
import oblaVex.swingUtils.SwingConvert;

public class SwingUniSearchTableThumbnailsImageFromFile {

	/** For logging the package and class name where the exception occured. */
	private final String TAG_MODULE = "Unisearch";
	private final String TAG_CALLER = "UniSearchTableThumbnailsImageFromFile";

	private SwingAppliData appliData;
	private SwingDebug debug;
	private SwingUniSearchTableViewThumbnails tableViewThumbnails;
	private boolean waiting;
	/**
	 * True from the moment addItemIndex starts a worker until the end of loadImage; stopLoading
	 * polls it.
	 */
	private boolean loading;
	private boolean mustStop;
	/**
	 * Maps each file path to the item indexes waiting for its image; a path has an empty list
	 * between addFilePath and its first addItemIndex.
	 */
	private HashMap<String, ArrayList<Integer>> filePaths;

	public SwingUniSearchTableThumbnailsImageFromFile(SwingAppliData appliData, SwingUniSearchTableViewThumbnails thumbnailsForm) {

		super();

		this.appliData = appliData;
		this.tableViewThumbnails = thumbnailsForm;
		SwingMobileApplication app = (SwingMobileApplication) appliData.getActivity().getApplicationContext();
		this.debug = app.getDebug();
		this.filePaths = new HashMap<String, ArrayList<Integer>>();
		this.loading = false;
		this.mustStop = false;

	}

	public boolean isMustStop() {
		return mustStop;
	}

	public void setMustStop(boolean mustStop) {
		this.mustStop = mustStop;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Blocks the caller by polling every 10 ms until the worker clears loading; returns at once
	 * when nothing is loading.
	 */
	public void stopLoading() {

		if (loading) {

			mustStop = true;

			if (appliData.getCurrentUiThread() != Thread.currentThread()) {
				while (loading) {
					try {
						Thread.sleep(10);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			else {
				while (loading) {
					try {
						Thread.sleep(10);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Must run before addItemIndex for the same path, because addItemIndex reads the list without
	 * a null check.
	 */
	public synchronized void addFilePath(String filePath) {

		if (filePaths.containsKey(filePath) == false) {
			ArrayList<Integer> indexes = new ArrayList<Integer>();
			filePaths.put(filePath, indexes);
		}

	}

	/**
	 * Duplicate indexes are ignored: adding 5 twice for "a.jpg" leaves [5]. Only a new index added
	 * while idle starts a worker.
	 */
	public synchronized void addItemIndex(int itemIndex, String filePath) {

		ArrayList<Integer> indexes = filePaths.get(filePath);

		boolean found = false;
		for (int index : indexes) {
			if (index == itemIndex) {
				found = true;
				break;
			}
		}

		if (!found) {
			indexes.add(Integer.valueOf(itemIndex));

			if (!loading) {
				loading = true;
				waiting = true;
				tableViewThumbnails.loadingWillStart();
				new Thread(new Runnable() {
					public void run() {
						loadImage();
					}
				}).start();
			}

		}

	}

	/**
	 * Removes one occurrence of the index; once a path has no indexes left it is dropped, so the
	 * worker will not load it.
	 */
	public synchronized void removeItemIndex(int itemIndex, String filePath) {

		ArrayList<Integer> indexes = filePaths.get(filePath);

		if (indexes != null) {
			int index = -1;
			for (int i = 0; i < indexes.size(); i++) {
				int n = indexes.get(i).intValue();
				if (n == itemIndex) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				indexes.remove(index);

				if (indexes.size() == 0) {
					filePaths.remove(filePath);
				}
			}
		}
	}

	public synchronized void clear() {
		filePaths.clear();
	}

	/**
	 * Returns a copy so the view can iterate outside the lock while other threads change the list;
	 * null if the path is gone.
	 */
	private synchronized ArrayList<Integer> getItemIndexesCopy(String path) {
		ArrayList<Integer> indexes = filePaths.get(path);
		return (indexes != null) ? new ArrayList<Integer>(indexes) : null;
	}

	public void loadImage() {

		// Polls every 20 ms until the view allows loading, or gives up early once mustStop is set.
		while (!tableViewThumbnails.isImageLoadingCanStart()) {
			if (mustStop) {
				break;
			}
			try {
				Thread.sleep(20);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		waiting = false;

		if (!mustStop) {

			while (true) {

				// The loop ends on a stop request, when the view asks to pause, or when nothing is
				// queued.
				if (mustStop || tableViewThumbnails.isImageLoadingMustWait() || (filePaths.size() <= 0)) {
					break;
				}
				else {

					String path = null;
					Bitmap bitmapToSet = null;

					// Pick the path holding the lowest index when scrolling up, the highest when scrolling down
					synchronized (this) {

						// Example: with a→[3] and b→[5,9], scrolling up picks a (min 3) and
						// scrolling down picks b (max 9).
						int min = Integer.MAX_VALUE;
						int max = 0;
						int index;

						for (String key : filePaths.keySet()) {

							ArrayList<Integer> indexes = filePaths.get(key);
							for (int i = 0; i < indexes.size(); i++) {
								index = indexes.get(i).intValue();

								if ((tableViewThumbnails.isScrollingDown() == false) && (index < min)) {
									min = index;
									path = key;
								}
								else if ((tableViewThumbnails.isScrollingDown() == true) && (index > max)) {
									max = index;
									path = key;
								}
							}
						}
					}
					// Path stays null when scrolling down with only index 0 queued, since max
					// starts at 0; any key is then taken, and an emptied map loops back to the
					// exit check.
					if (path == null) {
						synchronized (this) {
							if (filePaths.isEmpty()) {
								continue;
							}
							path = filePaths.keySet().iterator().next();
						}
					}

					if (SwingFile.fileExists(path)) {
						Bitmap bitmap = null;
						InputStream ips = null;

						try {
							ips = new FileInputStream(path);
							// The first stream is consumed to measure the image, so the file is
							// reopened for decoding.
							double scale = tableViewThumbnails.getScaleValueForImage(ips);

							ips.close();
							ips = new FileInputStream(path);
							BitmapFactory.Options options = new BitmapFactory.Options();
							// The scale is floored, so 2.7 gives 2 and decodes at half width and
							// height; Android treats values of 1 or less as 1.
							options.inSampleSize = (int) Math.floor(scale);
							bitmap = BitmapFactory.decodeStream(ips, null, options);
							ips.close();
							ips = null;
						}
						catch (IOException e) {
							debug.addDebug(TAG_MODULE, TAG_CALLER, "loadImage", SwingDebug.getExceptionShortMsg(e), "", SwingDebugLogLevel.ERROR, appliData.getActivity());
							e.printStackTrace();
						}
						finally {
							try {
								if (ips != null) {
									ips.close();
								}
							}
							catch (IOException e) {
								;
							}
						}

						if (bitmap != null) {
							// The original is recycled only when the view returns a different
							// bitmap; a null result keeps the original.
							Bitmap transformed = tableViewThumbnails.resizedImageWithImage(bitmap);

							if (transformed != null) {
								if ((transformed != null) && (transformed != bitmap)) {
									bitmap.recycle();
								}
								bitmap = transformed;
							}

							tableViewThumbnails.getCacheThumbnailsImage().addObjectWithKey(path, bitmap);
							bitmapToSet = bitmap;
							Drawable image = new BitmapDrawable(appliData.getActivity().getResources(), bitmap);
							ArrayList<Integer> pathIndexes = getItemIndexesCopy(path);
							if (pathIndexes != null) {
								tableViewThumbnails.setThumbnailImage(image, pathIndexes);
							}
						}
					}

					// Reached when the file is missing, decoding returned null or reading threw;
					// each waiting item's error count is raised and the default image is shown.
					if (bitmapToSet == null) {

						ArrayList<Integer> indexes = getItemIndexesCopy(path);
						if (indexes == null) {
							indexes = new ArrayList<Integer>();
						}
						for (int index : indexes) {
							try {
								SwingUniSearchTableItemData itemData = (SwingUniSearchTableItemData) tableViewThumbnails.getCacheItemsData().getObjectWithKey(SwingConvert.integerToString(index));
								itemData.setLoadingImageErrorCount(itemData.getLoadingImageErrorCount() + 1);
							}
							catch (Exception excep) {
								excep.printStackTrace();
							}

							tableViewThumbnails.setThumbnailImage(tableViewThumbnails.getDefaultImage(), indexes);
						}
					}

					synchronized (this) {
						// The path is dropped whether or not loading succeeded, so each
						// registration is attempted once.
						filePaths.remove(path);
					}

					try {
						Thread.sleep(10);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Cleared before posting so stopLoading callers are released; loadingDidStop then runs
		// through the view's post queue.
		loading = false;

		tableViewThumbnails.post(new Runnable() {
			public void run() {
				tableViewThumbnails.loadingDidStop();
			}
		});
	}
}
