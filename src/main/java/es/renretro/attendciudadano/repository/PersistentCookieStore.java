package es.renretro.attendciudadano.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Almacén de cookies que se guarda en SharedPreferences, de modo que la cookie de sesión
 * sobrevive a cada nuevo cliente HTTP. Las cookies se agrupan por el host de la URI.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String TAG = "PersistentCookieStore";
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String COOKIE_PREFIX = "cookie|";
    private static final String SEPARATOR = "|";

    private final SharedPreferences mPreferences;
    // host -> (nombre/dominio/ruta -> cookie)
    private final Map<String, Map<String, StoredCookie>> mCookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        load();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie is null");
        }
        load();
        String host = hostOf(uri, cookie);
        String token = tokenOf(cookie);
        SharedPreferences.Editor editor = mPreferences.edit();

        // Una cookie con el mismo nombre, dominio y ruta sustituye a la anterior
        Map<String, StoredCookie> hostCookies = mCookies.get(host);
        if (hostCookies != null && hostCookies.remove(token) != null) {
            editor.remove(prefKey(host, token));
        }

        if (!cookie.hasExpired()) {
            StoredCookie stored = new StoredCookie(cookie, expiresAt(cookie));
            String encoded = encode(stored);
            if (encoded != null) {
                if (hostCookies == null) {
                    hostCookies = new LinkedHashMap<>();
                    mCookies.put(host, hostCookies);
                }
                hostCookies.put(token, stored);
                editor.putString(prefKey(host, token), encoded);
            }
        }
        editor.commit();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        if (uri == null) {
            throw new NullPointerException("uri is null");
        }
        load();
        List<HttpCookie> result = new ArrayList<>();
        String host = uri.getHost() != null ? uri.getHost().toLowerCase(Locale.US) : "";
        Map<String, StoredCookie> hostCookies = mCookies.get(host);
        if (hostCookies != null) {
            collectValid(host, hostCookies, result);
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        load();
        List<HttpCookie> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, StoredCookie>> entry : mCookies.entrySet()) {
            collectValid(entry.getKey(), entry.getValue(), result);
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        load();
        List<URI> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, StoredCookie>> entry : mCookies.entrySet()) {
            if (entry.getValue().isEmpty() || entry.getKey().length() == 0) {
                continue;
            }
            try {
                result.add(new URI("http", entry.getKey(), null, null));
            } catch (URISyntaxException e) {
                Log.w(TAG, "Invalid cookie host: " + entry.getKey());
            }
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie is null");
        }
        load();
        String token = tokenOf(cookie);
        boolean removed = false;
        SharedPreferences.Editor editor = mPreferences.edit();
        if (uri != null) {
            String host = hostOf(uri, cookie);
            Map<String, StoredCookie> hostCookies = mCookies.get(host);
            if (hostCookies != null && hostCookies.remove(token) != null) {
                editor.remove(prefKey(host, token));
                removed = true;
            }
        } else {
            for (Map.Entry<String, Map<String, StoredCookie>> entry : mCookies.entrySet()) {
                if (entry.getValue().remove(token) != null) {
                    editor.remove(prefKey(entry.getKey(), token));
                    removed = true;
                }
            }
        }
        if (removed) {
            editor.commit();
        }
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        load();
        boolean hadCookies = false;
        for (Map<String, StoredCookie> hostCookies : mCookies.values()) {
            if (!hostCookies.isEmpty()) {
                hadCookies = true;
                break;
            }
        }
        mCookies.clear();
        mPreferences.edit().clear().commit();
        return hadCookies;
    }

    // ------------------------- PRIVATE ------------------------- //

    /**
     * Carga las cookies guardadas, descartando las caducadas o ilegibles.
     * Las preferencias son la referencia: se vuelve a cargar antes de cada operación, de modo que
     * un almacén de larga vida (p. ej. el del cliente de imágenes) ve las cookies que guardan
     * los demás almacenes
     */
    private void load() {
        mCookies.clear();
        SharedPreferences.Editor editor = mPreferences.edit();
        boolean changed = false;
        for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith(COOKIE_PREFIX) || !(entry.getValue() instanceof String)) {
                continue;
            }
            String rest = key.substring(COOKIE_PREFIX.length());
            int separator = rest.indexOf(SEPARATOR);
            StoredCookie stored = decode((String) entry.getValue());
            if (separator < 0 || stored == null || stored.hasExpired()) {
                editor.remove(key);
                changed = true;
                continue;
            }
            String host = rest.substring(0, separator);
            String token = rest.substring(separator + 1);
            Map<String, StoredCookie> hostCookies = mCookies.get(host);
            if (hostCookies == null) {
                hostCookies = new LinkedHashMap<>();
                mCookies.put(host, hostCookies);
            }
            hostCookies.put(token, stored);
        }
        if (changed) {
            editor.commit();
        }
    }

    /**
     * Añade a result las cookies vigentes y elimina las caducadas
     */
    private void collectValid(String host, Map<String, StoredCookie> hostCookies, List<HttpCookie> result) {
        SharedPreferences.Editor editor = null;
        Iterator<Map.Entry<String, StoredCookie>> iterator = hostCookies.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, StoredCookie> entry = iterator.next();
            if (entry.getValue().hasExpired()) {
                iterator.remove();
                if (editor == null) {
                    editor = mPreferences.edit();
                }
                editor.remove(prefKey(host, entry.getKey()));
            } else {
                result.add(entry.getValue().mCookie);
            }
        }
        if (editor != null) {
            editor.commit();
        }
    }

    private static String hostOf(URI uri, HttpCookie cookie) {
        String host = uri != null ? uri.getHost() : null;
        if (host == null) {
            host = cookie.getDomain();
            if (host != null && host.startsWith(".")) {
                host = host.substring(1);
            }
        }
        return host != null ? host.toLowerCase(Locale.US) : "";
    }

    private static String tokenOf(HttpCookie cookie) {
        String domain = cookie.getDomain() != null ? cookie.getDomain().toLowerCase(Locale.US) : "";
        String path = cookie.getPath() != null ? cookie.getPath() : "";
        return cookie.getName().toLowerCase(Locale.US) + ";" + domain + ";" + path;
    }

    private static String prefKey(String host, String token) {
        return COOKIE_PREFIX + host + SEPARATOR + token;
    }

    private static long expiresAt(HttpCookie cookie) {
        long maxAge = cookie.getMaxAge();
        return maxAge < 0 ? -1 : System.currentTimeMillis() + maxAge * 1000L;
    }

    /**
     * Valor guardado: instante de caducidad (-1 si es de sesión), separador y cookie serializada
     */
    private static String encode(StoredCookie stored) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new SerializableHttpCookie(stored.mCookie));
            out.close();
            return stored.mExpiresAt + SEPARATOR + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            Log.e(TAG, "Cannot encode cookie " + stored.mCookie.getName(), e);
            return null;
        }
    }

    private static StoredCookie decode(String value) {
        try {
            int separator = value.indexOf(SEPARATOR);
            if (separator < 0) {
                return null;
            }
            long expiresAt = Long.parseLong(value.substring(0, separator));
            byte[] bytes = Base64.decode(value.substring(separator + 1), Base64.NO_WRAP);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            HttpCookie cookie = ((SerializableHttpCookie) in.readObject()).getCookie();
            in.close();
            if (expiresAt >= 0) {
                // La edad máxima se cuenta desde ahora: se recalcula la que le queda
                cookie.setMaxAge(Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000L));
            }
            return new StoredCookie(cookie, expiresAt);
        } catch (Exception e) {
            Log.w(TAG, "Cannot decode stored cookie", e);
            return null;
        }
    }

    /**
     * Cookie junto con el instante absoluto en que caduca
     */
    private static class StoredCookie {
        final HttpCookie mCookie;
        final long mExpiresAt;

        StoredCookie(HttpCookie cookie, long expiresAt) {
            this.mCookie = cookie;
            this.mExpiresAt = expiresAt;
        }

        boolean hasExpired() {
            return (mExpiresAt >= 0 && System.currentTimeMillis() >= mExpiresAt) || mCookie.hasExpired();
        }
    }
}
