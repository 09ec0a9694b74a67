/*
 * Runs AndroidService under Robolectric and checks three behaviours. Starting the service posts
 * its foreground notification on a low-importance channel, with an immutable content intent that
 * opens AndroidActivity. Destroying the service removes that notification. Messages the service
 * sends to the app reach the native callback in the order they were sent. JUnit builds a new test
 * instance for every test, so each test gets its own controller; the last test reads the static
 * action list that ShadowAndroidActivity fills.
 */
package com.ixmero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.ixmero.bimmerflasher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AndroidServiceTest {
    /**
     * Builds the service without creating it, so each test drives only the lifecycle steps it
     * needs; messagesReachTheNativeSideInOrder drives none and calls the service as built.
     */
    private final ServiceController<AndroidService> controller = Robolectric.buildService(AndroidService.class);

    private NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void startingPostsTheForegroundNotification() {
        // startCommand(0, 1) passes no flags and start id 1; the notification is read straight
        // afterwards, so it must be posted by the time the start command returns.
        AndroidService service = controller.create().startCommand(0, 1).get();
        int id = service.getResources().getInteger(R.integer.service_foreground_notification_id);
        Notification notification = shadowOf(notificationManager()).getNotification(id);

        assertEquals(id, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(service.getString(R.string.service_notification_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(service.getString(R.string.service_notification_text), notification.extras.getString(Notification.EXTRA_TEXT));

        NotificationChannel channel = notificationManager().getNotificationChannel(notification.getChannelId());
        assertEquals(service.getString(R.string.service_notification_channel_id), channel.getId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertFalse(channel.canShowBadge());

        ShadowPendingIntent contentIntent = shadowOf(notification.contentIntent);
        assertTrue(contentIntent.isActivityIntent());
        assertTrue(contentIntent.isImmutable());
        assertEquals(AndroidActivity.class.getName(), contentIntent.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void destroyingRemovesTheNotification() {
        // Only create is driven here, so the notification is expected to exist after onCreate
        // alone, with no start command.
        int id = controller.create().get().getResources().getInteger(R.integer.service_foreground_notification_id);
        assertNotNull(shadowOf(notificationManager()).getNotification(id));

        controller.destroy();
        assertNull(shadowOf(notificationManager()).getNotification(id));
    }

    @Test
    public void messagesReachTheNativeSideInOrder() {
        // The message path is checked with the app's own Application class in place, so this fails
        // first if Robolectric built another one.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AndroidApplication);
        Robolectric.buildActivity(AndroidActivity.class).create();
        // The action list is static and outlives each test, so it is emptied after the activity
        // exists and before the two messages are sent.
        ShadowAndroidActivity.actions.clear();

        controller.get().sendMessageToApp("7");
        controller.get().sendMessageToApp("3");
        // Runs whatever the two sends queued on the main looper, so messages posted there rather
        // than delivered at once are counted too; the expected order is 7 before 3.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("7", "3"), ShadowAndroidActivity.actions);
    }
}
