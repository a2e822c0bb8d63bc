/*
 * Registers a user from an email and a name on a background thread and passes the user manager's
 * string result to the callback. Set both fields before execute; any unset field is passed as
 * null.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;
import android.util.Log;

import es.renretro.attendciudadano.manager.UserManager;

public class RegisterTask extends BaseAsyncTask<String> {

	private static final String TAG = "RegisterTask";

	private String mEmail;
	private String mName;

	public RegisterTask(Context context, BaseAsyncTaskCallback<String> callback) {
		super(context, callback);
	}

	@Override
	protected String onBackground() {
		Log.v(TAG, "onBackground");
		UserManager manager = getManagerLocator().getUserManager();
		return manager.register(mEmail, mName);
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	
	public void setName(String name) {
		this.mName = name;
	}

}
