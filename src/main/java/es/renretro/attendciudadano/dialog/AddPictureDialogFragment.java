/*
 * Shows a dialog offering two image sources, camera or disk, and passes the user's choice to a
 * delegate registered through setDelegate. Each source button first dismisses the dialog, then
 * calls the matching public method. That method logs the choice and invokes the delegate only when
 * one is set. The negative button only dismisses. With no delegate set, a choice is logged and
 * goes nowhere else.
 */
package es.renretro.attendciudadano.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import es.renretro.attendciudadano.R;

public class AddPictureDialogFragment extends DialogFragment {

    private static final String TAG = "AddPictureDialog";

    public static AddPictureDialogFragment newInstance() {
        return new AddPictureDialogFragment();
    }

    // ------------------------- CALLBACK ------------------------- //

    private PictureDialogDelegate delegate;

    /**
     * The delegate lives only in this field and is not put into arguments or saved state, so a
     * fragment recreated by the framework has none until this is called again.
     */
    public void setDelegate(PictureDialogDelegate value) {
        delegate = value;
    }

    public interface PictureDialogDelegate {
        void onDiskSelected();
        void onCameraSelected();
    }

    // ------------------------- STANDARD ------------------------- //

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null parent because the AlertDialog provides the container through
        // setView.
        View v = inflater.inflate(R.layout.dialog_add_picture, null);        
        v.findViewById(R.id.btn_from_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onCameraSelected();
			}
		});
        v.findViewById(R.id.btn_from_disk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onDiskSelected();
			}
		});
        return new AlertDialog.Builder(getActivity(), R.style.AttendThemeDialog)
                .setTitle(R.string.issue_detail_add_image)
                .setView(v)
                .setNegativeButton(android.R.string.no, 
                		new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dismiss();
							}
						})
                .create();
    }
    
    /**
     * Public, so it can also be called directly; with no delegate set it only logs.
     */
    public void onDiskSelected() {
    	Log.v(TAG, "onDiskSelected");
    	if (delegate != null) {
    		delegate.onDiskSelected();
    	}
    }
    
    public void onCameraSelected() {
    	Log.v(TAG, "onCameraSelected");
    	if (delegate != null) {
    		delegate.onCameraSelected();
    	}
    }
}
