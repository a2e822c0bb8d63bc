package es.renretro.attendciudadano.model;

/**
 * Usuario autenticado en el servidor
 */
public class User {

    private String mId;
    private String mLanguage = "";

    public User(String id) {
        this.mId = id;
    }

    public String getId() {
        return mId;
    }

    /**
     * @return idioma del usuario, nunca null ("" si no se conoce)
     */
    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        this.mLanguage = language != null ? language : "";
    }

    @Override
    public String toString() {
        return "User{" +
                "mId='" + mId + '\'' +
                ", mLanguage='" + mLanguage + '\'' +
                '}';
    }
}
