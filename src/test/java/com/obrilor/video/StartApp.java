package com.obrilor.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obrilor.fwidget.widget.FSGuideView;
import com.obrilor.video.activity.MainActivity;
import com.obrilor.video.activity.StartActivity;
import com.zhadui.jl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start command (see README): starts the app in its host as a user would, from the launcher
 * intent, with the stand-in content server running (StubServerApp), and follows the app by its own
 * code to MainActivity. A user's taps go through the guide pages and the recommended apps. Each
 * screen shown is written as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File screens = new File("target/screens");
    private int shots;

    @Test
    public void start() throws Exception {
        // the host: on WiFi, and its media player knows every media the server serves
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 100));
        screens.mkdirs();

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        shoot(current, "splash");
        boolean guideDone = false;
        boolean recommendDone = false;
        for (int step = 0; step < 120 && !(current instanceof MainActivity); step++) {
            run(Duration.ofMillis(250));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = open(next);
                continue;
            }
            if (next != null) {
                // another app's screen (an installer, a browser): the host has none
                System.out.println("outside the app: " + next);
            }
            FSGuideView guide = find(current.getWindow().getDecorView(), FSGuideView.class);
            if (!guideDone && guide != null && guide.getAdapter() != null) {
                shoot(current, "guide");
                guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
                layout(current);
                shoot(current, "guide-last");
                for (int i = 0; i < guide.getChildCount(); i++) {
                    guide.getChildAt(i).performClick();
                }
                guideDone = true;
                continue;
            }
            View enter = current.findViewById(R.id.recommend_enter);
            if (!recommendDone && enter != null && enter.isShown()) {
                run(Duration.ofSeconds(1));
                shoot(current, "recommend");
                enter.performClick();
                recommendDone = true;
            }
        }
        // the main screen loads its home feed
        for (int i = 0; i < 20; i++) {
            run(Duration.ofMillis(250));
        }
        shoot(current, "home");
    }

    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        run(Duration.ofMillis(500));
        shoot(activity, "opened");
        return activity;
    }

    /** lets the main looper's clock run, and background work (server answers) come in */
    private static void run(Duration time) throws InterruptedException {
        long end = System.currentTimeMillis() + 100;
        shadowOf(Looper.getMainLooper()).idleFor(time);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    private void shoot(Activity activity, String what) throws IOException {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String name = String.format("%02d-%s-%s.png", ++shots, activity.getClass().getSimpleName(), what);
        FileOutputStream out = new FileOutputStream(new File(screens, name));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("screen: target/screens/" + name);
    }
}
