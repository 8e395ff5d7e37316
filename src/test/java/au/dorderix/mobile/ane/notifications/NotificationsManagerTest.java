/*
 * Tests the NotificationsManager context under Robolectric. Pushes enter through a service-built
 * FCMMessagingService and come out as NotificationReceived events whose message JSON holds "data"
 * and "notification" parts. Setup clears FCMStorage, so a message stored by an earlier test can't
 * be delivered, and teardown disposes the context. The restart helper disposes the manager, so a
 * later init behaves like a first one. Other tests check registration tokens and the single local
 * notification through the NotificationManager shadow.
 */
package au.dorderix.mobile.ane.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import au.dorderix.mobile.ane.AirHost;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsManagerTest {

    private static final String RECEIVED = "NotificationsManager.NotificationReceived";

    private AirHost host;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // Empties any message stored by an earlier test; the call also returns the stored message,
        // which the last test relies on.
        FCMStorage.clearMessage();
        host = new AirHost();
        host.context("DorderixContext");
        host.context("NotificationsManager");
        // The system NotificationManager of the host activity, read back through its Robolectric
        // shadow.
        notifications = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** LocalBroadcastManager outlives the test: drop this test's receivers. */
    @After
    public void tearDown() {
        host.context("NotificationsManager").dispose();
    }

    private static void push(Map<String, String> data, RemoteMessage.Notification notification) {
        // The service goes through create before it receives the message, as it would when started
        // by the system.
        Robolectric.buildService(FCMMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, notification));
    }

    private JSONObject awaitMessage() throws Exception {
        // Waits up to two seconds and fails the test if no NotificationReceived event arrives.
        String[] event = host.awaitEvent(RECEIVED, 2000);
        assertNotNull(event);
        return AirHost.data(event).getJSONObject("message");
    }

    /** Stops listening, so that the next init starts over. */
    private void restart() {
        ((NotificationsManagerContext) host.context("NotificationsManager")).getManager().dispose();
    }

    private void assertNoMessage() {
        // The check after a delivered push in the first test passes only if the awaited event is
        // no longer in host.events, so any second event counts as a duplicate delivery.
        host.settle(200, 2000);
        for (String[] event : host.events) {
            assertNotEquals(RECEIVED, event[0]);
        }
    }

    @Test
    public void initCreatesChannelAndDeliversPushes() throws Exception {
        host.call("NotificationsManager", "init");
        assertEquals("Dorderix", notifications.getNotificationChannel(FCMUtil.FCM_NOTIFICATION_CHANNEL).getName());

        push(Collections.singletonMap("order", "42"), new RemoteMessage.Notification("Ready", "Pick it up", "default"));
        JSONObject message = awaitMessage();
        assertEquals("42", message.getJSONObject("data").getString("order"));
        JSONObject notification = message.getJSONObject("notification");
        assertEquals("Ready", notification.getString("title"));
        assertEquals("Pick it up", notification.getString("body"));
        // The "default" sound in the push comes out as sound true.
        assertTrue(notification.getBoolean("sound"));
        assertNoMessage();
    }

    @Test
    public void initDeliversPushThatCameBeforeOnce() throws Exception {
        // A push that arrives before init is held and delivered at init. After a restart, a second
        // init delivers nothing, so the held push is delivered only once.
        push(null, new RemoteMessage.Notification("Early", null, null));
        host.call("NotificationsManager", "init");
        assertEquals("Early", awaitMessage().getJSONObject("notification").getString("title"));
        restart();
        host.call("NotificationsManager", "init");
        assertNoMessage();
    }

    @Test
    public void initDeliversTappedNotificationExtrasOnly() throws Exception {
        // Of the intent's extras, only the prefixed key reaches the message data; "other" is
        // dropped.
        host.activity.setIntent(new Intent().putExtra("dorderix.order", "7").putExtra("other", "x"));
        host.call("NotificationsManager", "init");
        JSONObject data = awaitMessage().getJSONObject("data");
        assertEquals("7", data.getString("dorderix.order"));
        assertFalse(data.has("other"));

        restart();
        host.activity.setIntent(new Intent().putExtra("other", "x"));
        // An intent that has only unrelated extras produces no message at all.
        host.call("NotificationsManager", "init");
        assertNoMessage();
    }

    @Test
    public void registerReportsTokenAndUnregisterDropsIt() throws Exception {
        host.call("NotificationsManager", "init");
        host.call("NotificationsManager", "register");
        String[] first = host.awaitEvent("NotificationsManager.Registered", 2000);
        assertNotNull(first);
        String token = AirHost.data(first).getString("token");
        assertFalse(token.isEmpty());

        host.call("NotificationsManager", "unregister");
        // Registering again after unregister must yield a new token, not the old one.
        host.call("NotificationsManager", "register");
        String[] second = host.awaitEvent("NotificationsManager.Registered", 2000);
        assertNotNull(second);
        assertNotEquals(token, AirHost.data(second).getString("token"));
    }

    @Test
    public void localNotificationIsShownReplacedAndCleared() throws Exception {
        host.call("NotificationsManager", "init");
        host.call("NotificationsManager", "presentLocalNotification", "Order", "Ready soon", true);
        Notification shown = shadowOf(notifications).getNotification(FCMUtil.NOTIFICATION_ID);
        assertEquals("Order", shown.extras.getString(Notification.EXTRA_TITLE));
        // From Android O on the channel holds the sound (NotificationCompat leaves the
        // notification's own unset): the app's channel plays the default one.
        assertNotNull(notifications.getNotificationChannel(shown.getChannelId()).getSound());
        // Tapping the notification must open the host activity.
        assertEquals(AirHost.HostActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // The same NOTIFICATION_ID is used, so the notification is replaced rather than added, and
        // the count stays at 1.
        host.call("NotificationsManager", "presentLocalNotification", "Order", "Ready now", false);
        assertEquals(1, shadowOf(notifications).size());
        shown = shadowOf(notifications).getNotification(FCMUtil.NOTIFICATION_ID);
        assertEquals("Ready now", shown.extras.getString(Notification.EXTRA_TEXT));

        host.call("NotificationsManager", "clearLocalNotification");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void emptyAndSoundOnlyPartsAreDropped() throws Exception {
        host.call("NotificationsManager", "init");
        // A push with no parts and a push carrying only a sound are both dropped. No event is sent
        // and nothing is stored for a later init.
        push(null, null);
        push(null, new RemoteMessage.Notification(null, null, "default"));
        assertNoMessage();
        assertNull(FCMStorage.clearMessage());

        // Data alongside a sound-only notification keeps the data but loses the notification part.
        push(Collections.singletonMap("k", "v"), new RemoteMessage.Notification(null, null, "default"));
        JSONObject message = awaitMessage();
        assertFalse(message.has("notification"));
        assertEquals("v", message.getJSONObject("data").getString("k"));
    }
}
