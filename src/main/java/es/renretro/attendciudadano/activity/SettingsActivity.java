/*
 * Lets the user pick the app language and toggle notifications, and sends both to the server.
 * onCreate fills the spinner from the language-name array and keeps the matching language-code
 * array, then preselects the stored language and the current notification setting. Saving maps the
 * selected position to a code, builds the parameter map and runs an UpdateParamsTask. Only a null
 * or empty result counts as success, which stores the language, reloads it and closes the screen.
 */
package es.renretro.attendciudadano.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.renretro.attendciudadano.Constants;
import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.async.BaseAsyncTask;
import es.renretro.attendciudadano.async.UpdateParamsTask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Opciones del usuario: idioma de la aplicacion y notificaciones. Se envian al servidor y, si las
 * acepta, el idioma se guarda en el dispositivo.
 */
public class SettingsActivity extends BaseNavigationUpActivity {

    private static final String TAG = "SettingsActivity";
    private static final String PARAM_LANGUAGE = "entity.language";
    private static final String PARAM_NOTIFICATIONS = "entity.wantNotifications";
    private static final String NO = "No";

    @Bind(R.id.settings_language)
    Spinner mLanguage;

    @Bind(R.id.settings_notifications)
    CheckBox mNotifications;

    /**
     * Parallel to the spinner's name array: the code at index i belongs to the name at spinner
     * position i, so both resources must have the same order and length.
     */
    private String[] mLanguageCodes;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        initializeToolbar();
        setActionBarTitle(R.string.settings_title);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.language_names,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLanguage.setAdapter(adapter);

        mLanguageCodes = getResources().getStringArray(R.array.language_codes);
        String language = getManagerLocator().getPreferencesManager().getApplicationLanguage();
        // indexOf returns -1 for a stored code that is not in the list, and Math.max turns that
        // into 0, so an unknown code selects the first language.
        mLanguage.setSelection(Math.max(0, Arrays.asList(mLanguageCodes).indexOf(language)));
        mNotifications.setChecked(getBaseApplication().getSettings().isNotificationsEnabled());
    }

    @OnClick(R.id.btn_settings_save)
    public void onSaveClicked() {
        final String language = mLanguageCodes[mLanguage.getSelectedItemPosition()];
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_LANGUAGE, language);
        // Notifications are sent as Constants.YES when checked and as the literal "No" otherwise.
        params.put(PARAM_NOTIFICATIONS, mNotifications.isChecked() ? Constants.YES : NO);

        showProgressDialog();
        UpdateParamsTask task = new UpdateParamsTask(this, new BaseAsyncTask.BaseAsyncTaskCallback<String>() {
            @Override
            public void onCompleted(String result) {
                Log.v(TAG, "Update params result: " + result);
                hideProgressDialog();
                if (TextUtils.isEmpty(result)) {
                    // The language is stored only after the server accepts it. A non-empty result
                    // leaves the stored language unchanged and shows an error dialog.
                    getManagerLocator().getPreferencesManager().saveApplicationLanguage(language);
                    loadApplicationLanguage();
                    finish();
                } else {
                    showErrorDialog(R.string.error_settings);
                }
            }
        });
        task.setParams(params);
        task.execute();
    }
}
