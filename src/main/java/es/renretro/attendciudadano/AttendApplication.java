/*
 * Application subclass that starts Crashlytics reporting through Fabric when the process is
 * created and keeps two Settings objects for activities to share: regular settings, which can be
 * reloaded through the settings manager, and public settings, which other code sets. Each Settings
 * getter creates an empty default Settings on first use, so callers never receive null.
 */
package es.renretro.attendciudadano;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import es.renretro.attendciudadano.manager.ManagerLocator;
import es.renretro.attendciudadano.model.Settings;

import io.fabric.sdk.android.Fabric;

public class AttendApplication extends Application {
    private static final String LOG_TAG = "AttendAPP";
    private Settings mSettings;
    private Settings mPublicSettings;

    public AttendApplication() {}

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }

    public ManagerLocator getManagerLocator() {
        // A new ManagerLocator is built on every call, so nothing is cached between callers.
        return new ManagerLocator(this);
    }

    public Settings loadApplicationSettings() {
        // Replaces whatever getSettings has handed out so far; later getSettings calls return the
        // loaded object.
        mSettings = getManagerLocator().getSettingsManager().loadSettings();
        return mSettings;
    }

    public Settings getSettings() {
        if (mSettings == null) {
            mSettings = new Settings();
        }

        return mSettings;
    }

    public Settings getPublicSettings() {
        if (mPublicSettings == null) {
            mPublicSettings = new Settings();
        }

        return mPublicSettings;
    }

    public void setPublicSettings(Settings settings) {
        this.mPublicSettings = settings;
    }
}
