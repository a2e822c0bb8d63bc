package es.renretro.attendciudadano.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class AttendFirebaseInstanceIDService extends FirebaseInstanceIdService {

	private static final String LOG_TAG = "AttendFCM";

	@Override
	public void onTokenRefresh() {
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		// The token itself is not logged; only whether one was obtained
		Log.i(LOG_TAG, "TOKEN received: " + (refreshedToken != null));
	}

}
