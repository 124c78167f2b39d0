/*
 * Downloads one image from a URL on a background AsyncTask that the constructor starts, then on
 * the UI thread resizes the bitmap, caches it under the URL and passes it to the thumbnails view
 * for every collected item index. Rows that share the URL register through addItemIndex, so one
 * download can serve them all. When the work ends or is cancelled, the object removes itself from
 * the view's pending-load list. Calling setMustStop(true) makes a finished download leave the view
 * and cache untouched.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingUniSearchTableThumbnailsImageFromUrl {
	
	//UI
	private SwingAppliData appliData;
	private String url;
	private SwingDebug debug;
	
	//Data
	private ArrayList<Integer> itemIndexes = new ArrayList<Integer>();
	private boolean mustStop;
	
	//Views
	private SwingUniSearchTableViewThumbnails tableViewThumbnails;
	
	//Concurrency
	private BitmapDownloaderTask task;

	public SwingUniSearchTableThumbnailsImageFromUrl(SwingAppliData appliData, String url, SwingUniSearchTableViewThumbnails tableViewThumbnails) {
		this.appliData = appliData;
		this.url = url;
		this.tableViewThumbnails = tableViewThumbnails;
		
		SwingMobileApplication mobileApplication = (SwingMobileApplication)appliData.getActivity().getApplicationContext();
		debug = SwingMobileApplication.getDebug();
		
		//Create and launch task
		task = new BitmapDownloaderTask();
		// The download begins at once, so it can finish before any addItemIndex call; only the
		// indexes present when onPostExecute runs receive the image.
		task.execute();
	}
	
	// Item indexes
	public synchronized void addItemIndex(int itemIndex) {
		
		//Insert if doesn't exist
		boolean exist = false;
		// The linear scan keeps the list free of duplicates, so adding 3 and then 3 again leaves
		// [3]; the Integer is unboxed, so values are compared.
		for (int where=0; where<itemIndexes.size(); where++) {
			
			//The index already exists
			if (itemIndexes.get(where) == itemIndex) {
				exist = true;
				break;
			}
		}
		
		//Add index
		if (exist == false)
			itemIndexes.add(itemIndex);
	}
	
	
	/**
	 * Cancel loading image
	 */
	public void cancelImageLoading() { 
		
		//Cancel task
		if (task != null) {
			// Once the task is cancelled, onPostExecute is not run, so the pending entry is
			// removed and the view is told loading stopped here instead.
			task.cancel(true);
			tableViewThumbnails.getImageWebLoadPending().remove(this);
			tableViewThumbnails.loadingDidStop();
		}
	}
	
	// Getters & Setters
	public String getUrl() {
		return url;
	}
	public void setMustStop(boolean mustStop) {
		this.mustStop = mustStop;
	}	
	
	
	//Async download thumbnail
	private class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		
		@Override
		protected Bitmap doInBackground(String... params) { return runRequest(); }
		
		private Bitmap runRequest() {
		
			Bitmap mBitmap;
	    	OkHttpClient client = new OkHttpClient();
	     	 
	    	Request request = new Request.Builder().url(url).build();
	     
	    	//Synchronous execute (ok im in async task)
	    	try (Response response = client.newCall(request).execute()) {
	    		// A non-success status skips decoding and the method returns null, which
	    		// onPostExecute treats as no image for the collected indexes.
	    		if (response.isSuccessful()) {
	    		
	    			//All good
	    			InputStream is = response.body().byteStream();
	    			mBitmap = BitmapFactory.decodeStream(is);
	    			return mBitmap;
	    		}
	    	}catch (IOException e) {
	    		// The error is shown in a message box and the method returns null.
	    		SwingMessageBox.showException(e, appliData.getActivity());
	    	}
			return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			
			// This guard drops a result that arrives after a cancel.
			if (isCancelled())
				return;
			
			// With mustStop set, the bitmap is neither cached nor shown.
			if (mustStop == false) {
				
				if (bitmap == null) {
				    tableViewThumbnails.setThumbnailImage(null, itemIndexes);
				    
				    tableViewThumbnails.getImageWebLoadPending().remove(SwingUniSearchTableThumbnailsImageFromUrl.this);
				    return;
				}
				
				//Adjust the bitmap to fit the thumbnail size
				Bitmap tmpBmp = tableViewThumbnails.resizedImageWithImage(bitmap);
	    		
				// A null result keeps the original bitmap, and the source is recycled only when
				// the resize produced a different instance, because recycling the bitmap still in
				// use would break its display.
				if (tmpBmp != null) {
					
					//Recycle source
					if (tmpBmp != bitmap)
						bitmap.recycle();
	    			
	    			//Use resized
					bitmap = tmpBmp;
				}
				
				//Add to cache
				tableViewThumbnails.getCacheThumbnailsImage().addObjectWithKey(url, bitmap);
				
				//Refresh
				tableViewThumbnails.setThumbnailImage(new BitmapDrawable(appliData.getActivity().getResources(), bitmap), itemIndexes);
				
				tableViewThumbnails.getImageWebLoadPending().remove(SwingUniSearchTableThumbnailsImageFromUrl.this);
			}
	    }
	}
}
