/*
 * Shows a dialog with a title, a message and an OK button. newInstance stores both strings in the
 * fragment arguments, and onCreateDialog reads them back to build the dialog. Because the text
 * lives in the arguments, it survives the system recreating the fragment.
 */
package es.renretro.attendciudadano.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import es.renretro.attendciudadano.R;

/**
 * Dialogo de aviso con titulo, mensaje y boton de aceptar
 */
public class CustomAlertDialogFragment extends DialogFragment {

    private static final String ARGUMENT_TITLE = "title";
    private static final String ARGUMENT_MESSAGE = "message";

    public static CustomAlertDialogFragment newInstance(String title, String message) {
        CustomAlertDialogFragment fragment = new CustomAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_TITLE, title);
        args.putString(ARGUMENT_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style.AttendThemeDialog)
                .setTitle(getArguments().getString(ARGUMENT_TITLE))
                .setMessage(getArguments().getString(ARGUMENT_MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
