/*
 * Runs the ad places (launch, pause, preroll, exit and focus) under Robolectric against the shared
 * stub content server. Each test checks what a place shows, the state changes and clicks it
 * reports, and the monitor reports the server receives. listen makes every place record into the
 * same two lists, and the assertions read those lists. await drives the main looper in small steps
 * until a condition holds, because server answers and image downloads arrive asynchronously.
 * idleFor moves the looper clock forward to test countdowns.
 */
package com.obrilor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obrilor.ad.bll.FSAdBllBase;
import com.obrilor.ad.bll.FSAdBllWithParams;
import com.obrilor.ad.bll.FSAdInterstitial;
import com.obrilor.ad.bll.FSAdPlayer;
import com.obrilor.ad.bll.FSAdSingleImage;
import com.obrilor.ad.bll.FSAdStartUp;
import com.obrilor.stubserver.ContentServer;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.util.FSDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdPlacesTest {

    private Activity activity;
    private FrameLayout home;
    private final List<FSAdBllBase.State> states = new ArrayList<FSAdBllBase.State>();
    private final List<FSAdEntity.AD> clicked = new ArrayList<FSAdEntity.AD>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        home = new FrameLayout(activity);
        activity.setContentView(home);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten-second limit; if the condition still fails after that, the final assertTrue fails
        // the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the work queued on the main looper between checks, because a condition can come
            // true only after that work has run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** the ad monitor reports the server got for that ad and event, with the extra parameter */
    private static int reports(String ad, String event, String key, String value) {
        // Counts reports of type admonitor for this ad and event. With key null, any such report
        // counts; otherwise the report's key parameter must equal value, and value is read only in
        // that case.
        int count = 0;
        for (Map<String, String> report : server().getReports()) {
            if ("admonitor".equals(report.get("type")) && ad.equals(report.get("ad")) && event.equals(report.get("ev"))
                    && (key == null || value.equals(report.get(key)))) {
                count++;
            }
        }
        return count;
    }

    private <T extends FSAdBllBase> T listen(T bll) {
        // States and clicks from every place in a test go into the same lists, so later steps
        // clear states first or read clicked by index.
        bll.setOnStateChangeListener(states::add);
        bll.setOnClickListener(clicked::add);
        return bll;
    }

    private static ContentServer server() {
        try {
            // IOException is rethrown unchecked so the helper can be called inside BooleanSupplier
            // lambdas.
            return ContentServer.shared();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean cached(String adId) {
        // An ad counts as cached when the ad image directory holds a file named after the SHA-1 of
        // its material URL, followed by .img.
        String url = server().getCatalog().find("ads", "id", adId).get("material").getAsString();
        return new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.AD_IMG), FSDigest.sha1(url) + ".img").exists();
    }

    @Test
    public void launchAdShowsTheServersAdsAndEndsWhenItsTimeRunsOut() throws Exception {
        listen(new FSAdStartUp(activity)).show(FSAd.Ad.AD_LAUNCH, home);
        await(() -> states.contains(FSAdBllBase.State.READY));
        assertNotNull(((ImageView) home.findViewById(R.id.startup_adview)).getDrawable());
        // Waits until the second ad's material is on disk as well, before the countdown is read.
        await(() -> cached("launch2"));
        // the two ads' times, 3 s and 2 s, make the countdown
        assertEquals("5", ((TextView) home.findViewById(R.id.startup_adtimer)).getText().toString());
        // Four seconds pass with no close, and the fifth second brings it, so the 5-second
        // countdown decides when the place closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(states.contains(FSAdBllBase.State.CLOSE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(FSAdBllBase.State.CLOSE, states.get(states.size() - 1));
        // These report checks wait because reports reach the server asynchronously.
        await(() -> reports("launch1", "view", "end", "1") == 1 && reports("launch2", "view", "end", "1") == 1
                && reports("launch1", "view", "t", "0") == 1);
    }

    @Test
    public void clicksAreReportedAndHandedOnWithTheirOpenType() throws Exception {
        FSAdStartUp startUp = listen(new FSAdStartUp(activity));
        startUp.show(FSAd.Ad.AD_LAUNCH, home);
        await(() -> states.contains(FSAdBllBase.State.READY));
        home.findViewById(R.id.startup_adclick).performClick();
        assertEquals(FSAdEntity.OpenType.WEBVIEW, clicked.get(0).getOpenType());
        // The launch place is destroyed before the pause place is shown, so only the pause place
        // is active for the rest of the test.
        startUp.destroy();

        // the pause ad closes on a click
        states.clear();
        FrameLayout pauseHome = new FrameLayout(activity);
        FSAdBllWithParams.FSAdParams params = new FSAdBllWithParams.FSAdParams();
        // Gives the pause request a media identity; the pause1 click report is checked at the end.
        params.putMediaIdentityParam("m1", "movie", null, null);
        listen(new FSAdInterstitial(activity, pauseHome)).show(FSAd.Ad.AD_ONLINE_PAUSE, params);
        await(() -> states.contains(FSAdBllBase.State.READY));
        pauseHome.findViewById(R.id.pause_adsrc).performClick();
        assertEquals(FSAdEntity.OpenType.WEBVIEW, clicked.get(1).getOpenType());
        assertEquals(FSAdBllBase.State.CLOSE, states.get(states.size() - 1));
        // launch1 needs at least one click report and pause1 exactly one.
        await(() -> reports("launch1", "click", null, null) >= 1 && reports("pause1", "click", null, null) == 1);
    }

    @Test
    public void placesWithoutAdEndAsTheirScreensExpect() throws Exception {
        // no ad delivered: the launch ad fails, the pause ad closes
        listen(new FSAdStartUp(activity)).show(FSAd.Ad.AD_APD_LAUNCH, home);
        await(() -> states.contains(FSAdBllBase.State.ERROR));
        states.clear();
        // With empty params and no ad delivered, the pause place closes instead of reporting
        // ERROR.
        listen(new FSAdInterstitial(activity, home)).show(FSAd.Ad.AD_APD_ONLINE_PAUSE, new FSAdBllWithParams.FSAdParams());
        await(() -> states.contains(FSAdBllBase.State.CLOSE));
        // a network's ad whose SDK has none closes too
        states.clear();
        FSAdBllWithParams.FSAdParams params = new FSAdBllWithParams.FSAdParams();
        params.putMediaIdentityParam("m1", "movie", null, null);
        listen(new FSAdInterstitial(activity, home)).show(FSAd.Ad.AD_LOCAL_PAUSE, params);
        await(() -> states.contains(FSAdBllBase.State.CLOSE));
        // a destroyed place hears no answer
        final List<String> answers = new ArrayList<String>();
        FSAdBllBase bll = new FSAdBllBase();
        FSAdBllBase.RequestDeliverCallBack callBack = new FSAdBllBase.RequestDeliverCallBack() {
            @Override
            public void onSuccess(FSAdEntity.AD firstItem, List<FSAdEntity.AD> all) {
                answers.add("success");
            }

            @Override
            public void onFailed(String errMsg) {
                answers.add(errMsg);
            }
        };
        bll.requestDeliver(FSAd.Ad.AD_FOCUS_IMG, callBack);
        // The place is destroyed straight after the request, before the main looper has handled
        // any answer; this marks the callback as cancelled.
        bll.destroy();
        assertTrue(callBack.isCancel());
        FSAdBllBase other = new FSAdBllBase();
        final List<FSAdEntity.AD> focus = new ArrayList<FSAdEntity.AD>();
        // This second request is waited on until it answers, which also gives the first request
        // time to come back. Because answers stays empty, the cancelled callback heard neither
        // success nor failure.
        other.requestDeliver(FSAd.Ad.AD_FOCUS_IMG, new FSAdBllBase.RequestDeliverCallBack() {
            @Override
            public void onSuccess(FSAdEntity.AD firstItem, List<FSAdEntity.AD> all) {
                focus.addAll(all);
            }

            @Override
            public void onFailed(String errMsg) {
            }
        });
        await(() -> !focus.isEmpty());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void exitAdLoadsItsImageAndButtonText() throws Exception {
        FSAdSingleImage exitAd = listen(new FSAdSingleImage(activity));
        exitAd.load(FSAd.Ad.AD_EXIT);
        await(() -> states.contains(FSAdBllBase.State.LOADED));
        assertNotNull(exitAd.getView().getDrawable());
        // The button text comes from the exit ad's click_text.
        assertEquals("去看看", exitAd.getAdEntity().getClick_text());
        await(() -> reports("exit1", "view", "t", "0") == 1);
    }

    @Test
    public void prerollPlaysPastAMissingMaterialAndAgainAfterItsEnd() throws Exception {
        // the first ad's material is not on the server: the next ad still shows
        JsonObject first = server().getCatalog().find("ads", "id", "preroll1");
        String material = first.get("material").getAsString();
        // Points the material at a path under the server base that the server does not serve.
        first.addProperty("material", server().getCatalog().getBase() + "/ad/none.mp4");
        FSAdPlayer preroll = listen(new FSAdPlayer(activity, home));
        try {
            preroll.show(FSAd.Ad.AD_ONLINE_PREROLL, new FSAdBllWithParams.FSAdParams());
            await(() -> states.contains(FSAdBllBase.State.READY));
        } finally {
            first.addProperty("material", material);
        }
        // Three seconds of looper time play the preroll to its end, after which the last state
        // recorded is CLOSE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(FSAdBllBase.State.CLOSE, states.get(states.size() - 1));
        // shown again once it has ended, it plays its ads anew
        int shown = reports("preroll1", "view", "t", "0");
        preroll.show(FSAd.Ad.AD_ONLINE_PREROLL, new FSAdBllWithParams.FSAdParams());
        await(() -> reports("preroll1", "view", "t", "0") > shown);
    }
}
