/*
 * Passes an email to the user manager's rememberPassword call on a background thread and returns
 * its string reply to the callback. Call setEmail before execute.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;
import android.util.Log;

import es.renretro.attendciudadano.manager.UserManager;

public class RememberPasswordTask extends BaseAsyncTask<String> {

	private static final String TAG = "RememberPasswordTask";
	private String mEmail;

	public RememberPasswordTask(Context context, BaseAsyncTaskCallback<String> callback) {
		super(context, callback);
	}

	@Override
	protected String onBackground() {
		Log.v(TAG, "onBackground");
		UserManager manager = getManagerLocator().getUserManager();
		return manager.rememberPassword(mEmail);
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

}
