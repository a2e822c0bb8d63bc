/*
 * Logs each incoming push message at info level, together with its notification part and its data
 * payload; the message is not handled in any other way.
 */
package es.renretro.attendciudadano.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class AttendFirebaseMessagingService extends FirebaseMessagingService {
	private static final String LOG_TAG = "AttendFCM";

	@Override
	public void onMessageReceived(RemoteMessage message) {
		Log.i(LOG_TAG, "Push Message: " + message);
		Log.i(LOG_TAG, "Push Notification: " + message.getNotification());
		Log.i(LOG_TAG, "Push Data: " + message.getData());
		Log.i(LOG_TAG, "Push Notification Body: " + message.getNotification());
	}

	private void sendMyNotification(String messageBody) {
	}
}
