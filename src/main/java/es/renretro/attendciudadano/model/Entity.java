package es.renretro.attendciudadano.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Entidad genérica devuelta por el servidor: pares clave/valor en orden y errores
 */
public class Entity {

    /**
     * Par clave/valor de la entidad
     */
    public static class Entry {

        private final String mKey;
        private final String mValue;

        public Entry(String key, String value) {
            this.mKey = key;
            this.mValue = value;
        }

        public String getKey() {
            return mKey;
        }

        public String getValue() {
            return mValue;
        }
    }

    private List<Entry> mEntries = new ArrayList<>();
    private List<String> mErrors = new ArrayList<>();

    public void add(String key, String value) {
        mEntries.add(new Entry(key, value));
    }

    /**
     * @return entradas en el orden en que se añadieron
     */
    public List<Entry> getEntries() {
        return mEntries;
    }

    /**
     * @param key clave a buscar
     * @return valor de la primera entrada con esa clave, null si no existe
     */
    public String getValue(String key) {
        for (Entry entry : mEntries) {
            if (key == null ? entry.getKey() == null : key.equals(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    public List<String> getErrors() {
        return mErrors;
    }

    public void setErrors(List<String> errors) {
        this.mErrors = errors != null ? errors : new ArrayList<String>();
    }

    public boolean hasErrors() {
        return !mErrors.isEmpty();
    }
}
