/*
 * Follows a push from LoginClient's command entry to a system notification. The service that the
 * application's start requested is created and started, and then commands are posted through
 * post_execute_cmd. A push command with valid JSON and a new message id becomes one notification,
 * is recorded in FSLocal, and opens StartActivity carrying the parsed entity. Repeats, a command 1
 * and unparsable text add nothing, and with the receive setting off a push is recorded but not
 * shown.
 */
package com.obrilor.player.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obrilor.video.entity.FSPushEntity;
import com.obrilor.video.local.FSLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The push service as the app starts it: LoginClient's native side hands it commands.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private static String push(String msgid) {
        // Only msgid varies between pushes; it is the key that the repeat check and
        // existPushRecord use.
        return "{\"title\":\"新剧上线\",\"content\":\"第1集\",\"attr\":{\"i\":\"1001\",\"num\":\"1\","
                + "\"t\":\"media\",\"sf\":\"1\",\"msgid\":\"" + msgid + "\"}}";
    }

    @Test
    public void aPushCommandBecomesOneNotificationWhenTheSettingAllows() {
        Context app = RuntimeEnvironment.getApplication();
        // the app's start asks for the service; the native library is absent here
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // startCommand passes flags 0 and start id 1 to the service built from the intent the
        // application issued.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        LoginClient client = LoginClient.getInstance();
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        client.post_execute_cmd(PushUtils.CMD_PUSH_JSON_CONTENT, 7, 0, push("m1"));
        // The shadow manager counts every notification posted so far.
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("新剧上线", shown.extras.getString(Notification.EXTRA_TITLE));
        // This record is what makes the second post of m1 below show nothing.
        assertTrue(FSLocal.getInstance().existPushRecord("m1"));
        // tapping it opens the start screen with the push
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("com.obrilor.video.activity.StartActivity", tap.getComponent().getClassName());
        // The push travels as a serializable FSPushEntity; its attr "i" value 1001 comes from the
        // JSON built by push().
        FSPushEntity entity = (FSPushEntity) tap.getSerializableExtra(PushUtils.FPUSH_MEDIA_DATA_KEY);
        assertEquals("1001", entity.getAttr().getI());

        // the same message again, other commands and bad text show nothing
        client.post_execute_cmd(PushUtils.CMD_PUSH_JSON_CONTENT, 7, 0, push("m1"));
        client.post_execute_cmd(1, 8, 0, push("m2"));
        client.post_execute_cmd(PushUtils.CMD_PUSH, 9, 0, "not json");
        assertEquals(1, notifications.size());

        // switched off in the settings: recorded, not shown
        app.getSharedPreferences(PushUtils.PREF_FS_PUSH_APHONE, Context.MODE_PRIVATE).edit()
                .putBoolean(PushUtils.RECEIVE_PUSH_MESSAGE_APHONE, false).commit();
        client.post_execute_cmd(PushUtils.CMD_PUSH_NEW, 10, 0, push("m3"));
        assertEquals(1, notifications.size());
        // The push is recorded even though no notification was added.
        assertTrue(FSLocal.getInstance().existPushRecord("m3"));
    }
}
