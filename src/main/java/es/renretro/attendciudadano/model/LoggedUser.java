package es.renretro.attendciudadano.model;

/**
 * Singleton que guarda el identificador del usuario que ha iniciado sesión
 */
public class LoggedUser {

    private static final LoggedUser INSTANCE = new LoggedUser();

    private volatile String mUserId;

    private LoggedUser() {
    }

    public static LoggedUser getInstance() {
        return INSTANCE;
    }

    /**
     * @return true si se conoce el identificador del usuario
     */
    public boolean hasUserId() {
        return mUserId != null && mUserId.length() > 0;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }
}
