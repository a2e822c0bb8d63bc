/*
 * Sends a map of parameters to the user manager on a background thread and returns its reply,
 * which the code treats as error text. An empty or null reply counts as success and reloads the
 * application settings before the callback runs.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import es.renretro.attendciudadano.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

public class UpdateParamsTask extends BaseAsyncTask<String> {

	private static final String TAG = "UpdateParamsTask";

	/**
	 * Starts as an empty map, so executing without setParams sends no parameters. setParams
	 * replaces this map with the caller's own.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	
	public UpdateParamsTask(Context context, BaseAsyncTaskCallback<String> callback) {
		super(context, callback);
	}

	@Override
	protected String onBackground() {
		Log.v(TAG, "onBackground");
		UserManager userManager = getManagerLocator().getUserManager();
		String error = userManager.updateParams(params);
		Log.d(TAG, "Update params response: " + error);
		if (TextUtils.isEmpty(error)) {
			getBaseApplication().loadApplicationSettings();
		}
		return error;
	}

	public void setParams(final Map<String, String> params) {
		this.params = params;
	}

	
}
