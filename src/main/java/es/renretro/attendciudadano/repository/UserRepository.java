/*
 * Declares the user operations: credential lookup, registration, password reminder, parameter
 * updates and logout, with a shared TAG for logging.
 */
package es.renretro.attendciudadano.repository;

import es.renretro.attendciudadano.model.User;

import java.util.Map;

public interface UserRepository {
    String TAG = "UserRepository";

    User getByUserNameAndPassword(String username, String password);

    String register(String email, String firstName, String language);

    String rememberPassword(String email);

    String updateParams(Map<String, String> bodyParams);

    void logout();
}
