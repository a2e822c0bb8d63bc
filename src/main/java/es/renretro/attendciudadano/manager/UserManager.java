package es.renretro.attendciudadano.manager;

import android.util.Log;

import es.renretro.attendciudadano.model.LoggedUser;
import es.renretro.attendciudadano.model.User;
import es.renretro.attendciudadano.repository.UserRepository;

import java.util.Map;

/**
 * Operaciones del usuario: login, logout, registro y parámetros
 */
public class UserManager {

    private static final String TAG = "UserManager";

    private final UserRepository mRepository;
    private final PreferencesManager mPreferences;

    public UserManager(UserRepository repository, PreferencesManager preferences) {
        this.mRepository = repository;
        this.mPreferences = preferences;
    }

    /**
     * Autentica al usuario y lo guarda como usuario de la sesión
     *
     * @return el usuario con su idioma, null si el servidor lo rechaza
     */
    public User authorize(String userName, String password) {
        User user = mRepository.getByUserNameAndPassword(userName, password);
        if (user == null) {
            Log.d(TAG, "User not authorized: " + userName);
            return null;
        }
        user.setLanguage(mPreferences.getApplicationLanguage());
        LoggedUser.getInstance().setUserId(user.getId());
        return user;
    }

    /**
     * Cierra la sesión en el servidor y olvida el usuario de la sesión
     */
    public void logout() {
        mRepository.logout();
        LoggedUser.getInstance().setUserId(null);
    }

    /**
     * @return null si el registro se ha hecho, el error en otro caso
     */
    public String register(String email, String name) {
        return mRepository.register(email, name, mPreferences.getApplicationLanguage());
    }

    /**
     * @return null si se ha enviado el recordatorio, el error en otro caso
     */
    public String rememberPassword(String email) {
        return mRepository.rememberPassword(email);
    }

    /**
     * @return null si se han actualizado los parámetros, el error en otro caso
     */
    public String updateParams(Map<String, String> params) {
        return mRepository.updateParams(params);
    }
}
