/*
 * Loads thumbnail bitmaps from the first blob column of SQL queries on a background thread and
 * hands them to a thumbnail table view by item index. Callers register a query with addQuery and
 * attach item indexes with addItemIndex; the first index added while no worker is waiting or
 * loading starts loadImage on a new thread. The worker picks the queued query nearest the scroll
 * direction, runs it, decodes and resizes the image, caches it under the query string and sets it
 * on the waiting indexes, or shows the default image on failure. Queries that once returned no row
 * are remembered and not run again. Any exception escaping the loop is logged and shown in a
 * message box, and loading ends with loadingDidStop run on the UI thread.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItemData;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingUniSearchTableThumbnailsImageFromSql {

	/** For logging the package and class name where the exception occured. */
	private final String TAG_MODULE = "Unisearch";
	private final String TAG_CALLER = "UniSearchTableThumbnailsImageFromSql";

	private SwingAppliData appliData;
	private SwingDebug debug;
	private SwingUniSearchTableViewThumbnails tableViewThumbnails;
	/**
	 * True from the start of a worker until the view allows loading; addItemIndex starts no new
	 * worker while this or currentlyLoading is set.
	 */
	private boolean waitingForOtherThread;
	private boolean currentlyLoading;
	private boolean loadingMustStop;
	private SwingDatabase database;
	/**
	 * Maps each query string to the item indexes waiting for its image.
	 */
	private HashMap<String, ArrayList<Integer>> queries;
	/**
	 * Created on the first query that returns no row; only keys matter, and a query recorded here
	 * skips the database and goes straight to the default image.
	 */
	private HashMap<String, String> queriesReturningNoRow;

	public SwingUniSearchTableThumbnailsImageFromSql(SwingAppliData appliData, SwingDatabase database, SwingUniSearchTableViewThumbnails thumbnailsForm) {

		super();

		this.appliData = appliData;
		this.database = database;
		this.tableViewThumbnails = thumbnailsForm;
		SwingMobileApplication app = (SwingMobileApplication) appliData.getActivity().getApplicationContext();
		this.debug = app.getDebug();
		this.queries = new HashMap<String, ArrayList<Integer>>();
		this.currentlyLoading = false;
		this.loadingMustStop = false;

	}

	/**
	 * Must run before addItemIndex for the same query, because addItemIndex reads the list without
	 * a null check.
	 */
	public synchronized void addQuery(String sql) {

		if (queries.containsKey(sql) == false) {
			ArrayList<Integer> indexes = new ArrayList<Integer>();
			queries.put(sql, indexes);
		}

	}

	/**
	 * Duplicate indexes are ignored; a worker starts only when neither waiting nor loading is in
	 * progress.
	 */
	public synchronized void addItemIndex(int itemIndex, String sql) {

		ArrayList<Integer> indexes = queries.get(sql);

		boolean found = false;
		for (int index : indexes) {
			if (index == itemIndex) {
				found = true;
				break;
			}
		}

		if (!found) {
			indexes.add(Integer.valueOf(itemIndex));

			if ((!currentlyLoading) && (!waitingForOtherThread)) {
				currentlyLoading = true;
				waitingForOtherThread = true;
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
	 * Runs on the worker thread, processing one query per pass until stopped, paused or empty.
	 */
	public void loadImage() {

		// Once loading ends, tableViewThumbnails.loadingDidStop() is called on the UI thread.

		while (!tableViewThumbnails.isImageLoadingCanStart()) {
			if (loadingMustStop) {
				break;
			}
			try {
				Thread.sleep(20);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		waitingForOtherThread = false;

		if (!loadingMustStop) {

			try {

				while (true) {

					if ((loadingMustStop == false) && (tableViewThumbnails.isImageLoadingMustWait() == false) && (queries.size() > 0)) {

						String query = null;
						int min = Integer.MAX_VALUE;
						int max = 0;
						int index;

						// Pick the query holding the lowest index when scrolling up, the highest when scrolling down
						synchronized (this) {

							// Example: with q1→[2] and q2→[6,8], scrolling up picks q1 (min 2) and
							// scrolling down picks q2 (max 8).
							for (String key : queries.keySet()) {
								ArrayList<Integer> indexes = queries.get(key);

								for (int i = 0; i < indexes.size(); i++) {
									index = indexes.get(i).intValue();

									if (tableViewThumbnails.isScrollingDown() == false) {
										if (index < min) {
											query = key;
											min = index;
										}
									}
									else {
										if (index > max) {
											query = key;
											max = index;
										}
									}
								}
							}

							// Query stays null when scrolling down with only index 0 queued, since
							// max starts at 0; then any key is taken, and an empty map ends the
							// loop.
							if (query == null) {
								if (queries.isEmpty()) {
									break;
								}
								query = queries.keySet().iterator().next();
							}
						}

						Bitmap bitmap = null;

						// Skipped queries leave bitmap null and fall into the default-image branch
						// below.
						if ((queriesReturningNoRow == null) || (!queriesReturningNoRow.containsKey(query))) { // Check if some previous requests has come back with no data
							SwingDatabaseQuery qry = database.databaseQueryFactoryWithQuery(query);
							boolean queryHasRow = false;

							// Only the first row's first column is read, as the image bytes.
							if ((qry != null) && (qry.fetchQuery())) {
								queryHasRow = true;
							}

							byte[] imgBytes = null;
							ByteArrayInputStream ips = null;
							if (queryHasRow) {
								imgBytes = qry.fieldValueAsBlobAtIndex(0);
								try {
									ips = new ByteArrayInputStream(imgBytes);
									tableViewThumbnails.getScaleValueForImage(ips);
									ips.close();
									ips = null;
									bitmap = SwingConvert.bytesToBitmap(imgBytes);
								}
								catch (Exception excep) {
									debug.addDebug(TAG_MODULE, TAG_CALLER, "loadImage", SwingDebug.getExceptionShortMsg(excep), "", SwingDebugLogLevel.ERROR, appliData.getActivity());
									excep.printStackTrace();
									bitmap = null;
								}
								finally {

									try {
										if (ips != null) {
											ips.close();
										}
									}
									catch (Exception excep) {
										;
									}

									ips = null;
									imgBytes = null;
								}
							}
							else {
								// Remembers the query so later passes do not run it again.
								if (queriesReturningNoRow == null) {
									queriesReturningNoRow = new HashMap<String, String>();
								}

								if (queriesReturningNoRow.containsKey(query) == false) { // Avoid adding the same key twice
									queriesReturningNoRow.put(query, "");
								}
							}

							// The query is closed whether or not a row was found.
							if (qry != null) {
								qry.closeQuery();
								qry = null;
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

								// Cached under the query string, the same key used to find the
								// waiting indexes.
								tableViewThumbnails.getCacheThumbnailsImage().addObjectWithKey(query, bitmap);
								ArrayList<Integer> indexes = null;
								synchronized (this) {
									indexes = queries.get(query);
								}
								if (indexes != null) {
									Drawable image = new BitmapDrawable(appliData.getActivity().getResources(), bitmap);
									tableViewThumbnails.setThumbnailImage(image, indexes);
								}
							}
						}

						// Reached when the query was known empty, returned no row, or the bytes
						// failed to decode; each waiting item's error count is raised.
						if (bitmap == null) {

							Drawable image = tableViewThumbnails.getDefaultImage();
							ArrayList<Integer> indexes = null;
							synchronized (this) {
								indexes = queries.get(query);
								if (indexes != null) {
									// Cloned under the lock so the loop below can run without
									// holding it while other threads change the list.
									indexes = (ArrayList<Integer>) indexes.clone();
								}
							}

							if (indexes != null) {
								for (int itemIndex : indexes) {
									ArrayList<Integer> indexesItem = null;
									synchronized (this) {
										indexesItem = queries.get(query);
										if (indexesItem != null) {
											indexesItem = (ArrayList<Integer>) indexesItem.clone();
										}
									}
									try {
										SwingUniSearchTableItemData itemData = (SwingUniSearchTableItemData) tableViewThumbnails.getCacheItemsData().getObjectWithKey(SwingConvert.integerToString(itemIndex));
										itemData.setLoadingImageErrorCount(itemData.getLoadingImageErrorCount() + 1);
									}
									catch (Exception excep) {
										excep.printStackTrace();
									}
									if (indexesItem != null) {
										tableViewThumbnails.setThumbnailImage(image, indexesItem);
									}
								}
							}
						}

						synchronized (this) {
							// The query is dropped whether or not loading succeeded, so each
							// registration is attempted once.
							queries.remove(query);
						}

						try {
							Thread.sleep(10);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
					else {
						break;
					}
				}
			}
			catch (Exception excep) {
				debug.addDebug(TAG_MODULE, TAG_CALLER, "loadImage", SwingDebug.getExceptionShortMsg(excep), "", SwingDebugLogLevel.ERROR, appliData.getActivity());
				SwingMessageBox.showException(TAG_MODULE, excep, appliData.getActivity());
				excep.printStackTrace();
			}
		}

		// Cleared before the UI call, so a caller polling in stopLoadingImage returns without
		// waiting for loadingDidStop.
		currentlyLoading = false;

		new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
			public void onRunOnUIThread() {
				tableViewThumbnails.loadingDidStop();
			}
		}).startOnUiAndWait();
	}

	/**
	 * Blocks the caller by polling every 10 ms until the worker clears currentlyLoading; returns
	 * at once when nothing is loading.
	 */
	public void stopLoadingImage() {

		if (currentlyLoading) {

			loadingMustStop = true;

			if (appliData.getCurrentUiThread() != Thread.currentThread()) {
				while (currentlyLoading) {
					try {
						Thread.sleep(10);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			else {
				while (currentlyLoading) {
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
	 * Removes one occurrence of the index; once a query has no indexes left it is dropped, so the
	 * worker will not run it.
	 */
	public synchronized void removeItemIndex(int itemIndex, String sql) {

		ArrayList<Integer> indexes = queries.get(sql);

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
					queries.remove(sql);
				}
			}
		}
	}

	public boolean isCurrentlyLoading() {
		return currentlyLoading;
	}

	public void setCurrentlyLoading(boolean currentlyLoading) {
		this.currentlyLoading = currentlyLoading;
	}

	/**
	 * Returns the live map, or null if no query has yet returned no row.
	 */
	public HashMap<String, String> getQueriesReturningNoRow() {
		return queriesReturningNoRow;
	}

	public boolean isLoadingMustStop() {
		return loadingMustStop;
	}

	public void setLoadingMustStop(boolean loadingMustStop) {
		this.loadingMustStop = loadingMustStop;
	}
}
