/*
 * Robolectric tests of PushMessagingHelper against a real FirebaseApp whose token source is
 * PlayServicesStub. The constructor registers the component registrars before any test runs, so
 * the helper's initialize call creates an app named "com.galreto.platform.push". fetchToken
 * answers through a PluginCallback, and the main looper is idled before its answer is read. Each
 * test ends by clearing Firebase, so the named app never carries options from one test into the
 * next.
 */
package com.galreto.platform.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The game: an Activity, and the Firebase components of its merged manifest.
@RunWith(RobolectricTestRunner.class)
public class PushMessagingHelperTest {
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final PushMessagingHelper helper = new PushMessagingHelper();
    /**
     * "none" marks that no answer came, so a callback that delivers null can be told apart from
     * one that never ran.
     */
    private String token = "none";

    public PushMessagingHelperTest() {
        ServiceInfo service = new ServiceInfo();
        service.packageName = game.getPackageName();
        service.name = "com.google.firebase.components.ComponentDiscoveryService";
        service.metaData = new Bundle();
        // Component discovery reads each metaData key that carries this prefix and has
        // ComponentRegistrar as its value, so FirebaseMessaging gets its instance ID from the stub
        // and not from Play services.
        for (Class<?> registrar : new Class<?>[] {FirebaseMessagingRegistrar.class,
                FirebaseInstallationsRegistrar.class, PlayServicesStub.class}) {
            service.metaData.putString("com.google.firebase.components:" + registrar.getName(),
                    "com.google.firebase.components.ComponentRegistrar");
        }
        // This must run before initialize, because the app discovers its components when it is
        // created.
        shadowOf(game.getPackageManager()).addOrUpdateService(service);
    }

    @After
    public void clearFirebase() {
        // Without this, the next test's initialize would reuse this test's app and its sender.
        FirebaseApp.clearInstancesForTest();
    }

    private void initialize(PushMessagingHelper helper, String gcmSenderId) {
        helper.initialize(game, "game-api-key", "1:1234:android:abcdef", "game", gcmSenderId, null, null);
    }

    private String fetchToken() {
        helper.fetchToken(game, fetched -> token = fetched);
        // The callback may reach the main looper as a queued task; without idling, token could
        // still read "none".
        shadowOf(game.getMainLooper()).idle();
        return token;
    }

    // The example; also the test of the token job.
    @Test
    public void example() {
        initialize(helper, "1234");
        String fetched = fetchToken();
        System.out.println("FCM token: " + fetched);
        helper.clearNotifications(game);
        FirebaseApp app = FirebaseApp.getInstance("com.galreto.platform.push");
        // The stub builds the token from the sender and the app's persistence key, so this second
        // request returns the same "1234:" value.
        assertEquals(app.get(FirebaseMessaging.class).getToken().getResult(), fetched);
    }

    @Test
    public void initializeReusesTheAppOfThatName() {
        initialize(helper, "1234");
        // A second helper with another sender still finds the existing app, so its options keep
        // sender "1234".
        initialize(new PushMessagingHelper(), "5678");
        assertEquals("1234", FirebaseApp.getInstance("com.galreto.platform.push").getOptions().getGcmSenderId());
    }

    @Test
    public void fetchTokenAnswersNullBeforeInitializeAndWhenTheRequestFails() {
        assertNull(fetchToken());
        // Reset, so the next check cannot pass on the null left by the first.
        token = "none";
        // A null sender makes the stub fail with INVALID_SENDER.
        initialize(helper, null);
        assertNull(fetchToken());
    }

    @Test
    public void clearNotificationsCancelsEveryOneAndIgnoresNull() {
        NotificationManager notifications = game.getSystemService(NotificationManager.class);
        notifications.notify(1, new Notification());
        notifications.notify(2, new Notification());
        helper.clearNotifications(null);
        helper.clearNotifications(game);
        assertEquals(0, shadowOf(notifications).size());
    }
}
