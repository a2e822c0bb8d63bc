/*
 * Lets a new user register with an e-mail and a name. start opens the screen, and onCreate
 * inflates the layout and binds the views before setting up the toolbar. Pressing send hides the
 * keyboard, shows a progress dialog and runs a RegisterTask with the typed text. The task's
 * callback hands its result to onRegisterFinished, which hides the dialog and then either closes
 * the screen with a toast or shows an error dialog.
 */
package es.renretro.attendciudadano.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.async.BaseAsyncTask;
import es.renretro.attendciudadano.async.RegisterTask;

/**
 * Registro de un nuevo usuario con su e-mail y su nombre. El servidor le envia la contraseña.
 */
public class RegistrationActivity extends BaseNavigationUpActivity {

    private static final String TAG = "RegistrationActivity";

    @Bind(R.id.registration_email)
    EditText mEmail;

    @Bind(R.id.registration_name)
    EditText mName;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RegistrationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration);
        // Binding must follow setContentView, because the views it looks up belong to that layout.
        ButterKnife.bind(this);

        initializeToolbar();
        setActionBarTitle(R.string.registration_title);
    }

    @OnClick(R.id.btn_register_send)
    public void onSendClicked() {
        hideKeyboard();
        showProgressDialog();

        final RegisterTask task = new RegisterTask(this, new BaseAsyncTask.BaseAsyncTaskCallback<String>() {
            @Override
            public void onCompleted(String result) {
                RegistrationActivity.this.onRegisterFinished(result);
            }
        });
        // The text is read once here, so edits made while the request runs do not reach it.
        task.setEmail(mEmail.getText().toString());
        task.setName(mName.getText().toString());
        task.execute();
    }

    private void onRegisterFinished(String result) {
        Log.v(TAG, "onRegisterFinished: " + result);
        hideProgressDialog();

        // A null result means the user was registered; any other string is the server's error code
        if (result == null) {
            Toast.makeText(this, R.string.info_registration_completed, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Maps the server's code to a string resource named register.error.<code>, so a code
            // such as abc looks up register.error.abc. getIdentifier returns 0 when no such
            // resource exists, and that case falls back to the generic message.
            int errorId = getResources().getIdentifier("register.error." + result, "string", getPackageName());
            if (errorId == 0) {
                errorId = R.string.error_registration;
            }
            showErrorDialog(errorId);
        }
    }
}
