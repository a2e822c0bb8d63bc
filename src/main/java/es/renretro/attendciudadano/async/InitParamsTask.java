/*
 * Loads the public settings through the settings manager on a background thread and hands the
 * resulting settings object to the callback. It needs no input fields.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;
import android.util.Log;

import es.renretro.attendciudadano.manager.SettingsManager;
import es.renretro.attendciudadano.model.Settings;

public class InitParamsTask extends BaseAsyncTask<Settings> {

	private static final String TAG = "InitParamsTask";
	
	public InitParamsTask(Context context, BaseAsyncTaskCallback<Settings> callback) {
		super(context, callback);
	}

	@Override
	protected Settings onBackground() {
		Log.v(TAG, "onBackground");
		SettingsManager manager = getManagerLocator().getSettingsManager();
		return manager.loadPublicSettings();
	}

	
}
