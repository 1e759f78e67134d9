/*
 * A sticky service that turns commands from the native push client into notifications. onCreate
 * registers a listener with LoginClient, hands the client to LoginServerVisitor and starts it,
 * then prunes old push records. Push commands reach onPush, which parses the JSON and drops
 * message ids already recorded. It then records the id and, unless the user turned push off, posts
 * a notification that opens StartActivity with the message. onDestroy unregisters the listener and
 * clears the static instance.
 */
package com.obrilor.player.core;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obrilor.video.activity.StartActivity;
import com.obrilor.video.entity.FSPushEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.zhadui.jl.R;

/**
 * The push service. It binds LoginClient, whose native side keeps the connection to the push
 * server, and turns each push command into a notification that opens the start screen.
 */
public class NotificationService extends Service {
    private static final String TAG = "NotificationService";
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not running.
     */
    private static NotificationService mInstance = null;

    public static NotificationService getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        LoginClient client = LoginClient.getInstance();
        // Registered before the visitor starts, so commands that arrive once it runs reach this
        // service.
        client.setListener(mListener);
        try {
            LoginServerVisitor visitor = LoginServerVisitor.getIntance();
            visitor.setContent(client);
            visitor.Initialize();
            visitor.Start();
        } catch (UnsatisfiedLinkError e) {
            FSLogcat.e(TAG, "push library not loaded: " + e.getMessage());
        }
        // Records older than the timeout can no longer come again.
        FSLocal.getInstance().clearPushRecord(
                (System.currentTimeMillis() - PushUtils.PUSH_RECORD_TIMEOUT_IN_MSECS) / 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it only runs started.
        return null;
    }

    @Override
    public void onDestroy() {
        // The listener is removed first, so native callbacks no longer reach a destroyed service.
        LoginClient.getInstance().setListener(null);
        mInstance = null;
        super.onDestroy();
    }

    /**
     * A push command carries the message as JSON in param. Each message id is shown once; the
     * notification follows the "receive push message" setting.
     */
    private void onPush(String param) {
        FSPushEntity push;
        try {
            // Malformed JSON makes Gson throw a RuntimeException, which is caught below. Null or
            // empty input gives null, which the next check handles.
            push = new Gson().fromJson(param, FSPushEntity.class);
        } catch (RuntimeException e) {
            FSLogcat.e(TAG, "bad push: " + param, e);
            return;
        }
        if (push == null || push.getAttr() == null || TextUtils.isEmpty(push.getAttr().getMsgid())) {
            return;
        }
        String msgid = push.getAttr().getMsgid();
        FSLocal local = FSLocal.getInstance();
        // Deduplicates by message id, so a message delivered again, even through another of the
        // three push commands, is shown only once.
        if (local.existPushRecord(msgid)) {
            return;
        }
        // The id is recorded before the setting is checked, so a message dropped while push is off
        // will not show later either.
        local.addPushRecord(msgid);
        SharedPreferences pref = getSharedPreferences(PushUtils.PREF_FS_PUSH_APHONE,
                Context.MODE_MULTI_PROCESS);
        // Defaults to true: if the setting was never written, the notification is shown.
        if (pref.getBoolean(PushUtils.RECEIVE_PUSH_MESSAGE_APHONE, true)) {
            // The id's hashCode serves as the notification id; two message ids with the same hash
            // replace each other's notification.
            showNotification(push, msgid.hashCode());
        }
    }

    private void showNotification(FSPushEntity push, int id) {
        // not the launcher intent: StartActivity takes that for a plain start and drops the push
        Intent intent = new Intent(this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PushUtils.FPUSH_MEDIA_DATA_KEY, push);
        // A per-message request code keeps the PendingIntents separate. Without it,
        // FLAG_UPDATE_CURRENT would overwrite the push extra of an earlier notification, since
        // extras do not make intents distinct.
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(push.getTitle())
                .setContentText(push.getContent())
                .setSmallIcon(R.drawable.app)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }

    private final LoginServerListener mListener = new LoginServerListener() {
        @Override
        public void execute_cmd(int cmd, int mid, int dif_time, String param) {
            // Only these three commands carry a push message; all other commands are ignored.
            if (cmd == PushUtils.CMD_PUSH || cmd == PushUtils.CMD_PUSH_NEW
                    || cmd == PushUtils.CMD_PUSH_JSON_CONTENT) {
                onPush(param);
            }
        }

        // The remaining reports are not used by this service.
        @Override
        public void set_location(int location) {
        }

        @Override
        public void notify_task_state(int state) {
        }

        @Override
        public void labin_report(int type, int interval, long downflux, int uploadflux, int peer_count) {
        }
    };
}
