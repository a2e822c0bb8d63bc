/*
 * Stores each cookie as a Base64 string of its Java-serialized SerializableHttpCookie wrapper,
 * under a key made of the URI host and the cookie name, and rebuilds cookies from those strings on
 * every read. The writing methods commit at once, and every public method is synchronized on the
 * store. Path and domain are not part of the key, so a second cookie with the same host and name
 * replaces the first.
 */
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Almacén de cookies guardado en SharedPreferences, de modo que la cookie de sesión sobrevive a
 * cada nuevo cliente HTTP. Cada cookie se guarda bajo "host|nombre"; las preferencias se leen en
 * cada consulta, así todos los clientes ven las mismas cookies.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String TAG = "PersistentCookieStore";
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String SEPARATOR = "|";

    private final SharedPreferences mPreferences;

    public PersistentCookieStore(Context context) {
        // The application context is used so the store does not keep an activity alive; every
        // store in the app opens the same preferences file.
        mPreferences = context.getApplicationContext().getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        String key = uri.getHost() + SEPARATOR + cookie.getName();
        // A server deletes a cookie by sending it already expired, so in that case the stored
        // entry is removed instead of saved.
        if (cookie.hasExpired()) {
            mPreferences.edit().remove(key).commit();
        } else {
            // commit writes synchronously, so the cookie is stored before add returns.
            mPreferences.edit().putString(key, encode(cookie)).commit();
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        // Matches on the host prefix only, so cookies stored for host h are returned for any URI
        // with host h, whatever its path or scheme.
        return cookies(uri.getHost() + SEPARATOR);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        // The empty prefix matches every key, so all stored cookies that are still valid are
        // returned.
        return cookies("");
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> uris = new ArrayList<>();
        // Builds one URI per stored key, from the http scheme and the host part before the
        // separator; a host with two cookies therefore appears twice.
        for (String key : mPreferences.getAll().keySet()) {
            uris.add(URI.create("http://" + key.substring(0, key.indexOf(SEPARATOR))));
        }
        return uris;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        String key = uri.getHost() + SEPARATOR + cookie.getName();
        // The result reports whether the key existed before removal; removing an absent key leaves
        // the store unchanged.
        boolean present = mPreferences.contains(key);
        mPreferences.edit().remove(key).commit();
        return present;
    }

    @Override
    public synchronized boolean removeAll() {
        // Returns whether anything was stored before the whole preferences file is cleared.
        boolean present = !mPreferences.getAll().isEmpty();
        mPreferences.edit().clear().commit();
        return present;
    }

    private List<HttpCookie> cookies(String keyPrefix) {
        List<HttpCookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
            // Each value is read as a String, since add only stores strings.
            if (entry.getKey().startsWith(keyPrefix)) {
                HttpCookie cookie = decode((String) entry.getValue());
                // Entries that fail to decode, or that have expired since they were stored, are
                // skipped but stay in the preferences.
                if (cookie != null && !cookie.hasExpired()) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }

    private static String encode(HttpCookie cookie) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new SerializableHttpCookie(cookie));
            out.close();
            // NO_WRAP keeps the Base64 text on one line, and decode must use the same flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot encode cookie " + cookie.getName(), e);
        }
    }

    private static HttpCookie decode(String value) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            return ((SerializableHttpCookie) in.readObject()).getCookie();
        } catch (Exception e) {
            Log.w(TAG, "Cannot decode stored cookie", e);
            return null;
        }
    }
}
