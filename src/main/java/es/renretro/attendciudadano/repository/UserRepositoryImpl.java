/*
 * Talks to the server's user endpoints over HTTP with OkHttp. Each public method builds a
 * form-encoded POST to an action path, runs it synchronously on a client from buildHttpClient, and
 * turns the reply into a result. Login parses a plain-text body into a User, and logout clears the
 * client's cookie store after the call. The register, credential-reminder and options calls share
 * one contract: null on success, ERROR_SERVER on a failed status or exception, or otherwise the
 * server's own error text. Each call blocks until the response arrives, so callers should not
 * invoke these methods on the UI thread.
 */
package es.renretro.attendciudadano.repository;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import es.renretro.attendciudadano.model.User;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.Map;

public class UserRepositoryImpl extends BaseRepository implements UserRepository {

    public static final String ACTION_LOGIN = "/MobileLogon.action";
    public static final String ACTION_LOGOUT = "/Logout.action";
    public static final String ACTION_REGISTER = "/crud/Register.action";
    public static final String ACTION_SEND_CREDENTIALS = "/crud/SendCredentials.action";
    public static final String ACTION_UPDATE_PARAMS = "/crud/MobileOptions.action";
    /**
     * Returned by updateParams, register and rememberPassword when the HTTP status is not
     * successful or an exception is thrown. It is distinct from null, which means success, and
     * from an error text taken from the body.
     */
    public static final String ERROR_SERVER = "ERROR";

    public UserRepositoryImpl(Context context) {
        super(context);
    }

    /**
     * Returns an user authenticating with the server provided user and password
     *
     * @param user     The user to use in the request
     * @param password The password to use in the request
     * @return A user with its user id, null if the user could not be fetched
     */
    @Override
    public User getByUserNameAndPassword(String user, String password) {
        Log.v("UserRepository", "getByUserNameAndPassword for " + user);
        String parsedUrl = buildRequestUrl(ACTION_LOGIN);
        // The profile and originCall fields are fixed values sent with every login, alongside the
        // user's credentials.
        RequestBody formBody = new FormEncodingBuilder()
                .add("profile", "00")
                .add("userName", user)
                .add("password", password)
                .add("originCall", "061")
                .build();

        Request request = new Request.Builder()
                .url(parsedUrl)
                .post(formBody)
                .build();
        try {
            // The cookie handler inspected below belongs to this client, so the logged cookies are
            // the ones this client holds after the login call.
            OkHttpClient client = buildHttpClient();
            Response response = client.newCall(request).execute();
            // Any status code is accepted here; only the body text decides the result, and an
            // empty body gives null instead of a User.
            String responseBody = response.body().string();
            Log.d("UserRepository", "Received login response body: " + responseBody);
            if (TextUtils.isEmpty(responseBody)) {
                Log.w("UserRepository", "Received empty response body");
                return null;
            }
            // The header and cookie loops only write to the log; they do not affect what the
            // method returns.
            Headers responseHeaders = response.headers();
            for (String headerName : responseHeaders.names()) {
                Log.d("UserRepository", "Found response header " + headerName);
            }
            Headers requestHeaders = request.headers();
            for (String headerName : requestHeaders.names()) {
                Log.d("UserRepository", "Found request header " + headerName + " with value " + requestHeaders.get(headerName));
            }
            // The cast expects the handler to be a CookieManager. A ClassCastException, or a null
            // handler failing on getCookieStore, is caught below and makes the method return null.
            CookieManager cookieHandler = (CookieManager) client.getCookieHandler();
            for (HttpCookie cookie : cookieHandler.getCookieStore().getCookies()) {
                Log.d("UserRepository", "Cookie: " + cookie.getName());
            }
            // For example, a body of "OK:42" becomes User("42"), while any other text yields null
            // (see getUser).
            return getUser(responseBody);
        } catch (Exception ex) {
            // Network, parsing and cast failures all end here, and the method falls through to
            // null, which is the same result as rejected credentials.
            Log.e("UserRepository", "Error while authenticating user: " + ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * Fires a request to the server to do logout
     */
    @Override
    public void logout() {
        Log.v("UserRepository", "logout");
        String parsedUrl = buildRequestUrl(ACTION_LOGOUT);
        RequestBody formBody = new FormEncodingBuilder()
                .build();
        Request request = new Request.Builder()
                .url(parsedUrl)
                .post(formBody)
                .build();
        try {
            OkHttpClient client = buildHttpClient();
            // A non-success status is only logged, and the cleanup below still runs.
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                Log.w("UserRepository", "Cannot do logout. Response not sucess");
            }
            Headers responseHeaders = response.headers();
            for (String headerName : responseHeaders.names()) {
                Log.d("UserRepository", "Found header " + headerName);
            }
            CookieManager cookieHandler = (CookieManager) client.getCookieHandler();
            for (HttpCookie cookie : cookieHandler.getCookieStore().getCookies()) {
                Log.d("UserRepository", "Cookie: " + cookie.getName());
            }
            // Nothing reads the body, so it is closed explicitly. Then every cookie in the
            // client's store is removed, so later requests through that store carry no session
            // cookie.
            response.body().close();
            cookieHandler.getCookieStore().removeAll();
        } catch (Exception ex) {
            // If anything above throws, the cookie store is left as it was.
            Log.e("UserRepository", "Error while requesting logout", ex);
        }
    }

    /**
     * Fires a request to update user params
     *
     * @return null if this operation was successful, an error otherwise
     */
    @Override
    public String updateParams(Map<String, String> userParams) {
        Log.v("UserRepository", "update params: " + userParams);
        // The current time in milliseconds is appended as ts, for example "?ts=123", so calls made
        // in different milliseconds use different URLs.
        String parsedUrl = buildRequestUrl(ACTION_UPDATE_PARAMS) + "?ts=" + System.currentTimeMillis();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        // This loop runs before the try, so a null map throws to the caller instead of returning
        // ERROR_SERVER. Each entry becomes one form field, in the map's iteration order.
        for (String key : userParams.keySet()) {
            Log.d("UserRepository", "Adding " + key + " with value " + userParams.get(key));
            formEncodingBuilder.add(key, userParams.get(key));
        }
        RequestBody formBody = formEncodingBuilder.build();
        Request request = new Request.Builder()
                .url(parsedUrl)
                .post(formBody)
                .build();
        try {
            OkHttpClient client = buildHttpClient();
            Response response = client.newCall(request).execute();
            // On a failed status, the unread body is closed and ERROR_SERVER is returned without
            // looking at the content.
            if (!response.isSuccessful()) {
                Log.w("UserRepository", "Cannot update params. Response not sucess");
                response.body().close();
                return ERROR_SERVER;
            }
            String responseBody = response.body().string();
            debug(responseBody);
            // A successful status can still carry an application error in the body. When
            // bodyContainsError finds one, the text from bodyError is returned to the caller;
            // otherwise null signals success.
            if (bodyContainsError(responseBody)) {
                return bodyError(responseBody);
            } else {
                return null;
            }
        } catch (Exception ex) {
            Log.e("UserRepository", "Error while requesting registration", ex);
            return ERROR_SERVER;
        }
    }

    /**
     * Fires a request to the server to do register
     *
     * @return null if this operation was successful, an error otherwise
     */
    @Override
    public String register(String email, String firstName, String language) {
        Log.v("UserRepository", "register");
        String parsedUrl = buildRequestUrl(ACTION_REGISTER);
        // The _sendMobile field is always sent with an empty value; the other values go into the
        // entity.firstname, entity.email and language fields. The result follows the same null,
        // ERROR_SERVER or body-error contract as updateParams.
        RequestBody formBody = new FormEncodingBuilder()
                .add("_sendMobile", "")
                .add("entity.firstname", firstName)
                .add("entity.email", email)
                .add("language", language)
                .build();
        Request request = new Request.Builder()
                .url(parsedUrl)
                .post(formBody)
                .build();
        try {
            OkHttpClient client = buildHttpClient();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                Log.w("UserRepository", "Cannot do registration. Response not sucess");
                response.body().close();
                return ERROR_SERVER;
            }
            String responseBody = response.body().string();
            debug(responseBody);
            if (bodyContainsError(responseBody)) {
                return bodyError(responseBody);
            } else {
                return null;
            }
        } catch (Exception ex) {
            Log.e("UserRepository", "Error while requesting registration", ex);
            return ERROR_SERVER;
        }
    }

    /**
     * Fires a request to the server to remember password
     *
     * @return null if this operation was successful, an error otherwise
     */
    @Override
    public String rememberPassword(String email) {
        Log.v("UserRepository", "rememberPassword");
        String parsedUrl = buildRequestUrl(ACTION_SEND_CREDENTIALS);
        // Only the email identifies the account here. A failed status, an exception or an error in
        // the body produces a non-null result, as in register.
        RequestBody formBody = new FormEncodingBuilder()
                .add("_sendCredentialsMobile", "")
                .add("entity.email", email)
                .build();
        Request request = new Request.Builder()
                .url(parsedUrl)
                .post(formBody)
                .build();
        try {
            OkHttpClient httpClient = buildHttpClient();
            Response response = httpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                Log.w("UserRepository", "Cannot do remember password. Response not sucess");
                response.body().close();
                return ERROR_SERVER;
            }
            String responseBody = response.body().string();
            debug(responseBody);
            if (bodyContainsError(responseBody)) {
                return bodyError(responseBody);
            } else {
                return null;
            }
        } catch (Exception ex) {
            Log.e("UserRepository", "Error while requesting remember password", ex);
            return ERROR_SERVER;
        }
    }

    /**
     * Expects a plain-text body. "OK:<id>" gives a User holding the text between the first and
     * second colon, so "OK:42" and "OK:42:x" both give id "42". A body containing error.jsp, like
     * any other text, returns null. A body of exactly "OK:" splits into one element, so indexing
     * [1] throws and the caller's catch returns null.
     */
    @Nullable
    private User getUser(String bodyText) {
        Log.d("UserRepository", "Looking user in " + bodyText);
        if (bodyText.startsWith("OK:")) {
            String id = bodyText.split(":")[1];
            return new User(id);
        } else if (bodyText.indexOf("error.jsp") != -1) {
            //Invalid credentials
        } else {
            Log.d("UserRepository", "Received invalid user response: " + bodyText);
        }
        return null;
    }
}
