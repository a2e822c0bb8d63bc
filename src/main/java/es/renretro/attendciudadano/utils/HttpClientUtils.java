/*
 * Builds a new OkHttpClient with 120-second connect and read timeouts. Its CookieManager accepts
 * cookies from every server and keeps them in a PersistentCookieStore made from the given context.
 */
package es.renretro.attendciudadano.utils;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

import es.renretro.attendciudadano.repository.PersistentCookieStore;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

public class HttpClientUtils {

    public static OkHttpClient buildHttpClient(Context context) {
        OkHttpClient client = new OkHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        CookieManager cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
        //TODO ver cuales serian timeouts razonables
        client.setConnectTimeout(120, TimeUnit.SECONDS);
        client.setReadTimeout(120, TimeUnit.SECONDS);
        client.setCookieHandler(cookieManager);
        return client;
    }
}
