/*
 * Base class for the app's background tasks. execute runs doInBackground on a worker thread, which
 * delegates to the subclass's onBackground, and onPostExecute hands the result to the callback on
 * the main thread. Subclasses reach the managers and the application through the stored
 * application object.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import es.renretro.attendciudadano.AttendApplication;
import es.renretro.attendciudadano.manager.ManagerLocator;

public abstract class BaseAsyncTask<Result> extends AsyncTask<Void, Void, Result> {

	private static final String TAG = "BaseAsyncTask";

	private AttendApplication mApplication;
	private BaseAsyncTaskCallback<Result> mCallbackRef;

	public interface BaseAsyncTaskCallback<Result> {
		public void onCompleted(Result result);
	}

	/**
	 * Only the application context is kept, not the passed context itself. The cast requires the
	 * application class to be AttendApplication.
	 */
	public BaseAsyncTask(Context context, BaseAsyncTaskCallback<Result> callback) {
		mCallbackRef = callback;
		mApplication = (AttendApplication) context.getApplicationContext();
	}

	@Override
	protected Result doInBackground(Void... params) {
		return onBackground();
	}

	@Override
	protected void onPostExecute(Result result) {
		// A null callback is allowed; the result is then dropped after a log line.
		if (mCallbackRef != null) {
			Log.d(TAG, "Async task completed");
			mCallbackRef.onCompleted(result);
		} else {
			Log.v(TAG, "callback is null");
		}
	}

	protected abstract Result onBackground();

	protected ManagerLocator getManagerLocator() {
		return mApplication.getManagerLocator();
	}

	protected AttendApplication getBaseApplication() {
		return mApplication;
	}

}
