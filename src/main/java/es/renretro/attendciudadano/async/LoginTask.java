/*
 * Authorizes a user name and password in the background. On success, it stores the user's
 * language, account and password in preferences and reloads the application settings, all before
 * the callback receives the user. Call both setters before execute.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;
import android.util.Log;

import es.renretro.attendciudadano.manager.PreferencesManager;
import es.renretro.attendciudadano.manager.UserManager;
import es.renretro.attendciudadano.model.User;

public class LoginTask extends BaseAsyncTask<User> {

	private static final String TAG = "LoginTask";

	private String mUserName;
	private String mPassword;

	public LoginTask(Context context, BaseAsyncTaskCallback<User> callback) {
		super(context, callback);
	}

	@Override
	protected User onBackground() {
		Log.v(TAG, "onBackground");
		UserManager manager = getManagerLocator().getUserManager();
		User user = manager.authorize(mUserName, mPassword);
		// A null user means authorization failed: nothing is saved and the callback receives null.
		if (user != null) {
			Log.e(TAG, "LOGGED USER is " + user);
			PreferencesManager preferencesManager = getManagerLocator().getPreferencesManager();
			String lang = user.getLanguage();
			// The language is trimmed before it is saved, and the preferences are written before
			// the settings reload below.
			preferencesManager.saveApplicationLanguage(lang.trim());
			preferencesManager.saveAccount(mUserName);
			preferencesManager.savePassword(mPassword);
			getBaseApplication().loadApplicationSettings();
		} else {
			Log.e(TAG, "LOGGED USER NOT FOUND!");
		}
		return user;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}
}
