package com.obrilor.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obrilor.video.das.FSDas;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The host's part in tests and the start command: the network, the media player's knowledge of
 * the server's media, the main looper's clock, and the activities the app starts.
 */
public final class Host {

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** the device's network: WiFi, mobile data, or none */
    public static void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** on WiFi, with a media player that plays whatever the server serves */
    public static void standard() {
        network(ConnectivityManager.TYPE_WIFI);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 100));
    }

    /** lets the main looper's clock run for time, with background work (server answers) coming in */
    public static void run(Duration time) {
        long end = System.currentTimeMillis() + 50;
        shadowOf(Looper.getMainLooper()).idleFor(time);
        while (System.currentTimeMillis() < end) {
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** idles the main looper until condition holds, for at most 10 s of real time */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** lets the data requests still on their way end, so that their answers reach no later test's screens */
    public static void settle() {
        ThreadPoolExecutor requests = ReflectionHelpers.getField(FSDas.getInstance(), "mExecutor");
        until(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** the next activity the app started, or null */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** creates, starts and resumes the activity the intent names, as the system would */
    public static <T extends Activity> T open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the first view of that type under root, or null */
    public static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
