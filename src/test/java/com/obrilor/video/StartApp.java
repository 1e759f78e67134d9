package com.obrilor.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obrilor.fwidget.widget.FSGuideView;
import com.obrilor.video.activity.MainActivity;
import com.obrilor.video.activity.StartActivity;
import com.zhadui.jl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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

    private final File screens = new File("target/screens");
    private int shots;

    @Test
    public void start() throws Exception {
        // the host: on WiFi, and its media player knows every media the server serves
        Host.standard();
        screens.mkdirs();

        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity current = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        shoot(current, "splash");
        boolean guideDone = false;
        boolean recommendDone = false;
        for (int step = 0; step < 120 && !(current instanceof MainActivity); step++) {
            Host.run(Duration.ofMillis(250));
            Intent next = Host.nextStarted();
            if (next != null && next.getComponent() != null) {
                current = open(next);
                continue;
            }
            if (next != null) {
                // another app's screen (an installer, a browser): the host has none
                System.out.println("outside the app: " + next);
            }
            FSGuideView guide = Host.find(current.getWindow().getDecorView(), FSGuideView.class);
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
                Host.run(Duration.ofSeconds(1));
                shoot(current, "recommend");
                enter.performClick();
                recommendDone = true;
            }
        }
        // the main screen loads its home feed
        for (int i = 0; i < 20; i++) {
            Host.run(Duration.ofMillis(250));
        }
        shoot(current, "home");
    }

    private Activity open(Intent intent) throws Exception {
        Activity activity = Host.open(intent);
        Host.run(Duration.ofMillis(500));
        shoot(activity, "opened");
        return activity;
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
