package es.renretro.attendciudadano.model;

/**
 * Usuario devuelto cuando se produce un error
 */
public class UserError extends User {

    public String mError = null;

    public UserError() {
        super(null);
    }
}
