/*
 * Logs the user out through the user manager on a background thread. The callback receives true
 * whenever logout returns without throwing.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;
import android.util.Log;

import es.renretro.attendciudadano.manager.UserManager;

public class LogoutTask extends BaseAsyncTask<Boolean> {

	private static final String TAG = "LogoutTask";
	
	public LogoutTask(Context context, BaseAsyncTaskCallback<Boolean> callback) {
		super(context, callback);
	}

	@Override
	protected Boolean onBackground() {
		Log.v(TAG, "onBackground");
		UserManager manager = getManagerLocator().getUserManager();
		manager.logout();
		return true;
	}

	
}
