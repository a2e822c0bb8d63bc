/*
 * Login screen: it prefills the stored account and password, loads the public settings to show the
 * app title and decide whether registration is offered, and handles the login, password-reminder
 * and register buttons. Login and reminder each show a progress dialog, run a background task with
 * the typed values, and hand the result to onLoginFinished or onRememberPasswordFinished. Those
 * handlers hide the dialog and then either move on or show an error. A successful login opens
 * IssueCollectionActivity.
 */
package es.renretro.attendciudadano.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.async.BaseAsyncTask;
import es.renretro.attendciudadano.async.InitParamsTask;
import es.renretro.attendciudadano.async.LoginTask;
import es.renretro.attendciudadano.async.RememberPasswordTask;
import es.renretro.attendciudadano.manager.PreferencesManager;
import es.renretro.attendciudadano.model.Settings;
import es.renretro.attendciudadano.model.User;
import es.renretro.attendciudadano.model.UserError;

/**
 * Login de la aplicacion
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    @Bind(R.id.login_user_name)
    EditText mUserName;

    @Bind(R.id.login_password)
    EditText mPassword;

    @Bind(R.id.titulo_app)
    TextView mAppTitle;

    @Bind(R.id.login_register_button)
    Button mRegisterButton;


    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing login screen in the back stack forward and
     * removes the activities above it; logout in IssueCollectionActivity calls this method.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);

        final PreferencesManager preferencesManager = getManagerLocator().getPreferencesManager();
        final String account = preferencesManager.getAccount();
        final String password = preferencesManager.getPassword();

        // Empty stored values leave the fields as the layout defines them.
        if (!TextUtils.isEmpty(account)) {
            mUserName.setText(account);
        }
        if (!TextUtils.isEmpty(password)) {
            mPassword.setText(password);
        }

        // The title is cleared until the settings arrive, and it stays empty if the task yields
        // nothing usable.
        mAppTitle.setText("");


        final InitParamsTask task = new InitParamsTask(this, new BaseAsyncTask.BaseAsyncTaskCallback<Settings>() {
            @Override
            public void onCompleted(Settings result) {
                Log.d(TAG, "Found settings: " + result);
                // Settings with an empty title are ignored entirely: the register button keeps its
                // layout visibility and nothing is stored on the application.
                if (result != null && !TextUtils.isEmpty(result.getAppTitle())) {
                    mAppTitle.setText(result.getAppTitle());

                    final boolean isRegisterEnabled = result.isRegisterEnabled();
                    mRegisterButton.setVisibility((!isRegisterEnabled) ? View.INVISIBLE : View.VISIBLE);
                    getBaseApplication().setPublicSettings(result);
                }
            }
        });
        Log.d(TAG, "Loading public settings...");
        task.execute();
    }

    @OnClick(R.id.login_button)
    public void loginClicked(View view) {

        Log.v(TAG, "loginClicked");

        hideKeyboard();

        showProgressDialog();

        final LoginTask task = new LoginTask(this, new BaseAsyncTask.BaseAsyncTaskCallback<User>() {
            @Override
            public void onCompleted(User result) {
                LoginActivity.this.onLoginFinished(result);
            }
        });
        // The values are passed as typed, with no trimming or empty check, so blank fields reach
        // the task as empty strings.
        task.setUserName(mUserName.getText().toString());
        task.setPassword(mPassword.getText().toString());
        task.execute();
    }

    @OnClick(R.id.remember_password_button)
    public void rememberPasswordClicked() {
        // The reminder uses the user name field as the email address; an empty field shows an
        // error and starts no task.
        if (TextUtils.isEmpty(mUserName.getText())) {
            showErrorDialog(R.string.error_required_valid_email);
        } else {
            hideKeyboard();
            showProgressDialog();

            final RememberPasswordTask task = new RememberPasswordTask(this, new BaseAsyncTask.BaseAsyncTaskCallback<String>() {
                @Override
                public void onCompleted(String result) {
                    LoginActivity.this.onRememberPasswordFinished(result);
                }
            });
            task.setEmail(mUserName.getText().toString());
            task.execute();
        }
    }

    private void onRememberPasswordFinished(String result) {
        Log.v(TAG, "onRememberPasswordFinished");

        hideProgressDialog();

        // A null result means the reminder succeeded; any other string is treated as an error
        // code.
        if (result == null) {
            showAlertDialog(R.string.info_remember_password_completed);
        } else {
            // Looks up a string resource whose name is built from the code, for example result "x"
            // looks for "remember.error.x". getIdentifier returns 0 when no such resource exists,
            // and the generic wrong-user message is then shown.
            String errorKey = "remember.error." + result;
            int errorId = getResources().getIdentifier(errorKey, "string", getPackageName());
            if (errorId == 0) {
                errorId = R.string.error_usuari_incorrecte;
            }
            Log.v(TAG, "Error: " + result + " with key " + errorKey + " and id " + errorId);

            showErrorDialog(getString(errorId));
        }
    }

    @OnClick(R.id.login_register_button)
    public void registerClicked(View view) {
        Log.v(TAG, "registerClicked");

        RegistrationActivity.start(this);
    }

    private void onLoginFinished(User response) {
        Log.v(TAG, "onLoginFinished");
        hideProgressDialog();

        // A UserError marks a rejection and gets the server error message, while a null result
        // gets the general authentication message. Any other User opens the issue list; this
        // activity is not finished, so Back returns here.
        if (response != null) {
            if (response instanceof UserError) {
                Log.d(TAG, "Login error");
                showErrorDialog(R.string.error_authentication_server);
            } else {
                Log.d(TAG, "Login success");
                IssueCollectionActivity.start(this);
            }
        } else {
            Log.e(TAG, "********* Login error *********");
            Log.e(TAG, "Login error. User is null");
            Log.e(TAG, "********* Login error *********");
            showErrorDialog(R.string.error_authentication);
        }

    }
}
