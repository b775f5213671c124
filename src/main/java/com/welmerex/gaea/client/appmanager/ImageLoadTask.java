/*
 * Runs a batch of image requests on an AsyncTask background thread. Each RequestParams in the
 * first argument is handed to CoreManager as event 1 with the application context, and the list is
 * cleared once all of them have been sent. Any exception is logged rather than rethrown.
 */
package com.welmerex.gaea.client.appmanager;

import android.os.AsyncTask;
import android.util.Log;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

public class ImageLoadTask extends AsyncTask<Object, Object, Object> {
	private final Object lock = new Object();

	private ArrayList<RequestParams> pendingImages;

	@Override
	protected Object doInBackground(Object... ps) {
		// Copying into an ArrayList array means every argument must be an ArrayList, or the copy
		// throws before loadImages starts; only the first one is used.
		return loadImages(Arrays.copyOf(ps, ps.length, ArrayList[].class));
	}

	protected Void loadImages(ArrayList<RequestParams>... ps) {
		try {
			synchronized (lock) {
				pendingImages = ps[0];
			}

			for (int i = 0; i < pendingImages.size(); i++) {
				RequestParams params = pendingImages.get(i);
				CoreManager.getInstance().handleEvent(1, params, AppContext.context);
			}
			// This clears the caller's own list, since pendingImages is the object that was passed
			// in. An exception earlier in the loop skips the clear and leaves the unsent entries
			// in place.
			pendingImages.clear();

		} catch (Exception ex) {
			Log.e("ImageInnerLoadTask", "doInBackground() " + ex.getMessage());
		}
		return null;
	}

	protected void finishLoad(Void result) {
		super.onPostExecute(result);
	}

	protected void publishProgressValues(Void... progress) {
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	};

	@Override
	protected void onPostExecute(Object result) {
		finishLoad((Void) result);
	};

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	};

	@Override
	protected void onProgressUpdate(Object[] values) {
		publishProgressValues((Void[])values);
	};
	
}
