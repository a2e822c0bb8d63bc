package es.renretro.attendciudadano.repository;

import android.content.Context;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import es.renretro.attendciudadano.AttendApplication;
import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.utils.HttpClientUtils;
import es.renretro.attendciudadano.utils.TLSSocketFactory;

/**
 * Clase base para los repositorios
 * Se encarga de construir la URL a llamar en las peticiones HTTP
 */
public abstract class BaseRepository {

    private final static String TAG = "BaseRepository";
    private Context mContext;
    private String mBaseUrl;

    public BaseRepository(Context context) {
        mBaseUrl = context.getString(R.string.ws_base_url);
        mContext = context;
    }

    public String buildRequestUrl(String endpoint) {
        Log.d(TAG, "Building request for " + mBaseUrl + endpoint);
        return mBaseUrl + endpoint;
    }

    /**
     * Construye el cliente HTTP con la configuración necesaria
     * @return cliente HTTP
     */
    protected OkHttpClient buildHttpClient() {
        OkHttpClient client = HttpClientUtils.buildHttpClient(mContext);
        try {
            client.setSslSocketFactory(new TLSSocketFactory());
        } catch ( Exception e) {
            Log.e(TAG, "Error: " + e.getLocalizedMessage(), e);
        }
        return client;
    }

    /**
     * Extrae el mensaje de error de la respuesta del servidor
     *
     * @param body cuerpo de la respuesta del servidor
     * @return cadena de texto
     */
    protected String bodyError(String body) {
        if (body != null && body.contains("ERROR:")) {
            String[] parts = body.split(":");
            return parts[1].trim();
        }
        return "ERROR";
    }

    /**
     * Indica si la respuesta del servidor contiene un error
     *
     * @param body cuerpo de la respuesta del servidor
     * @return true si ha habido error
     */
    protected boolean bodyContainsError(String body) {
        return body == null || body.contains("ERROR");
    }

    /**
     * @param body respuesta del servidor
     * @return true si se ha realizado bien la operación
     */
    protected boolean bodyIsOk(String body) {
        return body != null && body.startsWith("OK:");
    }

    protected AttendApplication getCustomApplication() {
        return (AttendApplication) mContext.getApplicationContext();
    }

    /**
     * Muestra el cuerpo de la respuesta en el log con nivel verbose.
     * Divide la cadena en trozos si es demasiado grande
     *
     * @param contents texto a mostrar
     */
    protected void debug(String contents) {
        Log.v(TAG, "Received response body: ");
        int limit = 10000;

        for(int counter = 0; counter <= (contents.length() / limit); counter += 1) {
            int start = limit * counter;
            int end = limit * (counter + 1);
            if (end > contents.length()) {
                end = contents.length();
            }
            String chunk = contents.substring(start, end);
            Log.v(TAG, chunk);
        }
    }
}
