/*
 * Fetches application settings from the server with plain GET requests: getAll loads the full
 * parameter set and getInit the initial one for the preferred application language. Both run the
 * request synchronously, parse a successful body with SettingsParser and return null on a
 * non-success status or any exception.
 */
package es.renretro.attendciudadano.repository;

import android.content.Context;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import es.renretro.attendciudadano.model.Settings;
import es.renretro.attendciudadano.repository.parser.SettingsParser;

public class SettingsRepositoryImpl extends BaseRepository implements SettingsRepository {

    public static final String ACTION_GET_SETTINGS = "/MobileInitParameter.action?clazz=attend.entity.Parameter";
    public static final String ACTION_GET_INIT_SETTINGS = "/MobileExternalInitParameter.action?clazz=attend.entity.Parameter";

    public SettingsRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    public Settings getAll() {
        String url = buildRequestUrl(ACTION_GET_SETTINGS);
        // The current time in milliseconds makes each URL different, so repeated calls never share
        // the same URL.
        url += "&ts=" + System.currentTimeMillis();
        Request request = new Request.Builder()
                .url(url)
                .build();

        try {
            OkHttpClient httpClient = buildHttpClient();
            Response response = httpClient.newCall(request).execute();
            // Only a successful status reaches the parser; the body is read fully as a string
            // first.
            if (response.isSuccessful()) {
                Log.v(TAG, "Getting application settings");
                String body = response.body().string();
                debug(body);
                SettingsParser parser = new SettingsParser();
                return parser.parse(body);
            } else {
                Log.w(TAG, "getAll. Received " + response.code() + " response code");
                // On a non-success status the body is closed unread so the connection is released.
                response.body().close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while retrieving app settings", e);
        }

        return null;
    }

    @Override
    public Settings getInit() {
        // The language comes from the preferences manager and is appended unencoded; e.g. es gives
        // a URL ending in Parameter&lang=es. Unlike getAll, no timestamp is added.
        String lang = getCustomApplication().getManagerLocator().getPreferencesManager().getApplicationLanguage();
        Log.d(TAG, "Lang: " + lang);

        String url = buildRequestUrl(ACTION_GET_INIT_SETTINGS + "&lang=" + lang);
        Request request = new Request.Builder()
                .url(url)
                .build();

        try {
            OkHttpClient httpClient = buildHttpClient();
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                Log.v(TAG, "Getting INITIAL application settings");
                String body = response.body().string();
                debug(body);
                SettingsParser parser = new SettingsParser();
                return parser.parse(body);
            } else {
                Log.w(TAG, "getAll. Received " + response.code() + " response code");
                response.body().close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while retrieving app settings", e);
        }

        return null;
    }
}
