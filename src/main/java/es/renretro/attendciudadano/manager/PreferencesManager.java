package es.renretro.attendciudadano.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import es.renretro.attendciudadano.utils.LocaleUtils;

/**
 * Guarda en las preferencias de la aplicación la cuenta, la contraseña y el idioma
 */
public class PreferencesManager {

    private static final String PREFERENCES_FILE = "attend.preferences";

    private static final String KEY_ACCOUNT = "attend.account";
    private static final String KEY_PASSWORD = "attend.password";
    private static final String KEY_LANGUAGE = "attend.language";

    private final SharedPreferences mPreferences;

    public PreferencesManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public void saveAccount(String account) {
        save(KEY_ACCOUNT, account);
    }

    /**
     * @return cuenta guardada, null si no hay ninguna
     */
    public String getAccount() {
        return mPreferences.getString(KEY_ACCOUNT, null);
    }

    public void savePassword(String password) {
        save(KEY_PASSWORD, password);
    }

    /**
     * @return contraseña guardada, null si no hay ninguna
     */
    public String getPassword() {
        return mPreferences.getString(KEY_PASSWORD, null);
    }

    public void saveApplicationLanguage(String language) {
        save(KEY_LANGUAGE, language);
    }

    /**
     * @return idioma guardado o, si no hay ninguno, el del locale por defecto. Nunca null
     */
    public String getApplicationLanguage() {
        String language = mPreferences.getString(KEY_LANGUAGE, null);
        if (TextUtils.isEmpty(language)) {
            return LocaleUtils.getDefaultLocale().getLanguage();
        }
        return language;
    }

    private void save(String key, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }
}
