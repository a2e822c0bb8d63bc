/*
 * Checks the two entry points that the manifest wires up, resolving each through the package
 * manager instead of building the class directly. First, the launcher intent must open
 * LoginActivity. Once the public settings arrive from the server that ServerRule starts, that
 * screen shows the app title and the register button. Second, the messaging action must resolve to
 * AttendFirebaseMessagingService. Starting that service with an extra must log the pushed data
 * under the AttendFCM tag.
 */
package es.renretro.attendciudadano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.FirebaseMessagingService;

import es.renretro.attendciudadano.activity.LoginActivity;
import es.renretro.attendciudadano.fcm.AttendFirebaseMessagingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Rule public ServerRule server = new ServerRule();

    @Test
    public void launcherOpensLoginScreenWithPublicSettings() throws Exception {
        AttendApplication app = (AttendApplication) RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher filter, so this assert follows whichever
        // activity declares it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launch).setup();
        final LoginActivity activity = controller.get();
        final TextView title = (TextView) activity.findViewById(R.id.titulo_app);
        // The title is filled only after the public settings load in the background. await pumps
        // the main looper until the text is non-empty and fails after twenty seconds.
        ServerRule.await(() -> title.getText().length() > 0);

        // The title and the register flag both come from the server's public settings, so these
        // values depend on the data files ServerRule loads for each test.
        assertEquals("Attend Pallejà", title.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_register_button).getVisibility());
        assertTrue(app.getPublicSettings().isRegisterEnabled());
    }

    @Test
    public void pushedMessageReachesOnMessageReceived() {
        AttendApplication app = (AttendApplication) RuntimeEnvironment.getApplication();
        // The action is the one the messaging library delivers. Setting the package limits the
        // query to this app's own services.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(push, 0);
        assertEquals(AttendFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);

        push.putExtra("issue", "57");
        // create() runs onCreate. Calling onStartCommand with the intent that carries the extra is
        // what drives the message handling here.
        FirebaseMessagingService service = Robolectric.buildService(AttendFirebaseMessagingService.class, push).create().get();
        service.onStartCommand(push, 0, 1);

        boolean logged = false;
        // The expected line is the extras printed as a map, so the key and value appear as
        // issue=57. Any single matching log item is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AttendFCM")) {
            logged |= item.msg.equals("Push Data: {issue=57}");
        }
        assertTrue(logged);
    }
}
