/*
 * Shows a modal, indeterminate spinner dialog that uses the same loading string as both its title
 * and its message.
 */
package es.renretro.attendciudadano.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import es.renretro.attendciudadano.R;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancel disabled, the back button and taps outside do not close the dialog, so only
        // code that dismisses this fragment ends it.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme passes the fragment's dialog theme on to the platform ProgressDialog.
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), getTheme());
        progressDialog.setTitle(getString(R.string.info_loading_data));
        progressDialog.setMessage(getString(R.string.info_loading_data));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return progressDialog;
    }
}
