/*
 * Drives the launch flow of StartActivity and the main screen under Robolectric, taking expected
 * ads, media ids and the update URL from the shared ContentServer catalog. Each test builds
 * StartActivity from the launcher, a deep-link or a push intent, advances time with Host.run or
 * polls with Host.until, and checks the next started activity. guideSeen stores the guide mark so
 * a launch skips the guide and goes the launch-ad way, and reported scans the reports the stub
 * server has received. One test points FSDas at a silent local socket and restores the stub
 * server's address afterwards, so later tests still reach it.
 */
package com.obrilor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obrilor.fwidget.widget.FSGuideView;
import com.obrilor.stubserver.Catalog;
import com.obrilor.stubserver.ContentServer;
import com.obrilor.video.Host;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSPushEntity;
import com.obrilor.video.update.UpdateState;
import com.obrilor.video.utils.FSAppInformation;
import com.zhadui.jl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

/** J1 launch, J2 deep link and push entry, J3 main screen, J4 exit. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndMainTest {

    /**
     * Set in setUp after Host.standard, and read by the tests for the values they expect.
     */
    private Catalog catalog;

    @Before
    public void setUp() throws Exception {
        Host.standard();
        catalog = ContentServer.shared().getCatalog();
    }

    /** the guide of this version was seen: the launch goes the launch-ad way */
    private static void guideSeen() {
        // Stores the current version code as the guide mark; the first-run test checks that
        // finishing the guide writes this same value.
        FSPreference.getInstance().putInt(FSPreference.PrefID.PREF_GUIDE_MARK,
                FSAppInformation.getVersionCode(Host.app()));
    }

    private static ActivityController<StartActivity> launch(Intent intent) {
        return Robolectric.buildActivity(StartActivity.class, intent).setup();
    }

    private static Intent launcher() {
        // The launcher intent of this package, as built by the package manager.
        return Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
    }

    private static String started(Class<?> cls) {
        return cls.getName();
    }

    /** lets the launch run until the app starts its next screen */
    private static Intent nextScreen() {
        // Polls with peek so the intent stays queued until Host.nextStarted takes it.
        Host.until(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        return Host.nextStarted();
    }

    @Test
    public void launchAdCountsDownAndItsClickOpensTheAdThenTheMainScreen() {
        guideSeen();
        ActivityController<StartActivity> controller = launch(launcher());
        StartActivity start = controller.get();
        // Waits until the timer view exists and is shown, since the launch ad appears
        // asynchronously.
        Host.until(() -> start.findViewById(com.obrilor.ad.R.id.startup_adtimer) != null
                && start.findViewById(com.obrilor.ad.R.id.startup_adtimer).isShown());
        TextView countdown = (TextView) start.findViewById(com.obrilor.ad.R.id.startup_adtimer);
        int total = 0;
        // The countdown starts at the sum of "time" over all launch ads: ads of 3 and 5 give "8",
        // and after one second "7".
        for (JsonObject ad : catalog.list("ads")) {
            if (ad.get("place").getAsString().equals("launch")) {
                total += ad.get("time").getAsInt();
            }
        }
        assertEquals(String.valueOf(total), countdown.getText().toString());
        Host.run(Duration.ofSeconds(1));
        assertEquals(String.valueOf(total - 1), countdown.getText().toString());
        // No screen may start while the countdown is still running.
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());

        // the user taps the ad: its page opens, and on return the main screen
        start.findViewById(com.obrilor.ad.R.id.startup_adclick).performClick();
        Intent ad = Host.nextStarted();
        // The ad returned by catalog.find for place "launch" is the one whose link the ad page
        // must load.
        JsonObject first = catalog.find("ads", "place", "launch");
        assertEquals(started(WebViewActivity.class), ad.getComponent().getClassName());
        assertEquals(first.get("link").getAsString(), ad.getStringExtra("url"));
        // no countdown ends the launch while the ad page is shown
        controller.pause().stop();
        Host.run(Duration.ofSeconds(total));
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
        // Returning to the launch screen must lead on to the main screen and finish the launch
        // screen.
        controller.restart().start().resume();
        assertEquals(started(MainActivity.class), nextScreen().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void mainScreenHasItsTabsMenuAndChecksForUpdateOnFirstFocus() {
        // a build still in review: the app store shows only once the server approves this version
        Host.app().getSharedPreferences(FSConfig.PREF_NAME, 0).edit()
                .putString(FSConfig.ConfigID.APP_REVIEW_STRATEGY_TIME_LIMIT.name(), "86400000")
                .putString(FSConfig.ConfigID.APP_PACK_TIMESTAMP.name(), String.valueOf(System.currentTimeMillis()))
                .commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        ActionBar bar = main.getSupportActionBar();
        // Three tabs, whose titles are checked in order against the three string resources.
        assertEquals(3, bar.getTabCount());
        int[] titles = {R.string.action_tab_homepage, R.string.action_tab_chancel, R.string.action_tab_personal_center};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(main.getString(titles[i]), bar.getTabAt(i).getText().toString());
        }
        // Tab selection and pager position must follow each other both ways.
        bar.getTabAt(2).select();
        assertEquals(2, main.getViewPager().getCurrentItem());
        main.getViewPager().setCurrentItem(1);
        assertEquals(1, bar.getSelectedNavigationIndex());

        Menu menu = shadowOf(main).getOptionsMenu();
        // The shop item becomes visible asynchronously, so the test waits before clicking it.
        Host.until(() -> menu.findItem(R.id.main_action_shop).isVisible());
        int[] items = {R.id.main_action_search, R.id.main_action_watch_history, R.id.main_action_download_manager,
                R.id.main_action_shop};
        Class<?>[] screens = {SearchActivity.class, PlayHistoryActivity.class, DownloadActivity.class,
                AppWebviewActivity.class};
        // items and screens are paired by index: each menu click must start its screen.
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(main).clickMenuItem(items[i]));
            assertEquals(started(screens[i]), Host.nextStarted().getComponent().getClassName());
        }

        // first focus: the update check finds the catalog's newer version and, on WiFi, downloads it
        controller.windowFocusChanged(true);
        Host.until(() -> UpdateState.getInstance().getCurState() == UpdateState.UpdateStateType.DOWNLOADING);
        Cursor downloads = ((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE))
                .query(new DownloadManager.Query());
        assertEquals(1, downloads.getCount());
        downloads.moveToFirst();
        assertEquals(catalog.object("version").get("url").getAsString(),
                downloads.getString(downloads.getColumnIndex(DownloadManager.COLUMN_URI)));
    }

    @Test
    public void firstRunShowsTheGuideThenTheRecommendedAppsThenTheMainScreen() {
        StartActivity start = launch(launcher()).get();
        // No guide mark is stored here, so after the launch wait timeout the guide view must be
        // shown.
        Host.run(Duration.ofMillis(FSConfig.getInstance().getLong(FSConfig.ConfigID.AD_LAUNCH_WAIT_TIMEOUT)));
        FSGuideView guide = Host.find(start.getWindow().getDecorView(), FSGuideView.class);
        assertNotNull(guide);
        // the user goes to the last page and taps it
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        View root = start.getWindow().getDecorView();
        // Measures and lays out at 480x800 so the guide pages have a size. Every child is then
        // clicked, so the last page is tapped whichever child holds it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        for (int i = 0; i < guide.getChildCount(); i++) {
            guide.getChildAt(i).performClick();
        }
        // Finishing the guide stores the current version code as the guide mark.
        assertEquals(FSAppInformation.getVersionCode(start),
                FSPreference.getInstance().getInt(FSPreference.PrefID.PREF_GUIDE_MARK));

        // the recommended app of the guide place, picked: it is fetched and offered for install
        View enter = start.findViewById(com.obrilor.ad.R.id.recommend_enter);
        assertTrue(enter.isShown());
        JsonObject app = catalog.find("ads", "place", "guide");
        assertEquals(app.get("title").getAsString(),
                ((TextView) start.findViewById(com.obrilor.ad.R.id.recommend_title)).getText().toString());
        enter.performClick();
        // the main screen, and the installer once the apk is in: in whichever order they come
        Intent first = nextScreen();
        Intent second = nextScreen();
        // The installer intent is the one with no component, an implicit ACTION_VIEW of an apk.
        // Since the two intents may come in either order, each is identified this way.
        Intent install = first.getComponent() == null ? first : second;
        Intent main = install == first ? second : first;
        assertEquals(started(MainActivity.class), main.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void onMobileDataTheTipAsksFirstAndOkGoesOn() {
        guideSeen();
        // On mobile data the launch first shows the usetip dialog.
        Host.network(ConnectivityManager.TYPE_MOBILE);
        launch(launcher());
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        assertEquals(Host.app().getString(R.string.usetip), shadowOf(tip).getMessage().toString());
        // nothing goes on while the tip is shown
        Host.run(Duration.ofSeconds(10));
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(started(MainActivity.class), nextScreen().getComponent().getClassName());
    }

    @Test
    public void deepLinksAndPushOpenTheMediaVideoAndLivePages() {
        guideSeen();
        // Ids come from the first media, its first episode, the first video and the first live
        // item.
        String media = catalog.list("medias").get(0).get("id").getAsString();
        String episode = catalog.list("medias").get(0).getAsJsonArray("episodes").get(0).getAsJsonObject()
                .get("id").getAsString();
        String video = catalog.list("videos").get(0).get("id").getAsString();
        String live = catalog.list("lives").get(0).get("id").getAsString();

        // The path parts m-, i- and n- must reach the entered entity as its media id, episode id
        // and episode number "1".
        Intent next = nextScreen(link("fsp://m.video.example/mplay/m-" + media + "/i-" + episode + "/n-1"));
        assertEquals(started(MediaInfoActivity.class), next.getComponent().getClassName());
        FSEnterMediaEntity entered = (FSEnterMediaEntity) next.getSerializableExtra("enterEntity");
        assertEquals(media, entered.getId());
        assertEquals(episode, entered.geteId());
        assertEquals("1", entered.geteNum());

        next = nextScreen(link("fsp://m.video.example/vplay/m-" + video));
        assertEquals(started(VideoInfoActivity.class), next.getComponent().getClassName());
        assertEquals(video, ((FSEnterMediaEntity) next.getSerializableExtra("enterEntity")).getId());

        next = nextScreen(link("fsp://m.video.example/live/m-" + live));
        assertEquals(started(LivePlayEpgActivity.class), next.getComponent().getClassName());
        assertEquals(live, next.getStringExtra("vId"));

        // a tapped push message: the page, and the click reported to the server
        Intent push = new Intent(Host.app(), StartActivity.class);
        // A push entity is built from JSON whose attr carries the media id, type "media" and msgid
        // 77. The click must be reported as a "pushclick" with messageid 77.
        push.putExtra("push_mediadata", new Gson().fromJson("{\"title\":\"t\",\"attr\":{\"i\":\"" + media
                + "\",\"num\":\"1\",\"t\":\"media\",\"sf\":\"1\",\"msgid\":\"77\"}}", FSPushEntity.class));
        next = nextScreen(push);
        assertEquals(started(MediaInfoActivity.class), next.getComponent().getClassName());
        assertEquals(media, ((FSEnterMediaEntity) next.getSerializableExtra("enterEntity")).getId());
        Host.until(() -> reported("pushclick", "messageid", "77"));
    }

    private static Intent link(String uri) {
        // ACTION_VIEW with the link as data, sent explicitly to StartActivity.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri), Host.app(), StartActivity.class);
    }

    private static Intent nextScreen(Intent intent) {
        // Each call builds a new StartActivity, which must start the next screen and finish
        // itself.
        StartActivity start = launch(intent).get();
        Intent next = nextScreen();
        assertTrue(start.isFinishing());
        return next;
    }

    /** whether the server got a report of that type with those parameters (name, value, ...) */
    private static boolean reported(String type, String... params) {
        try {
            for (Map<String, String> report : ContentServer.shared().getReports()) {
                boolean match = type.equals(report.get("type"));
                for (int i = 0; i < params.length; i += 2) {
                    match &= params[i + 1].equals(report.get(params[i]));
                }
                if (match) {
                    return true;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    private static void back(Activity activity) {
        // A down then an up event, so the activity sees one complete Back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backShowsTheHintAndTheExitAdAndASecondBackExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first Back only shows the exit hint with the app name; the second finishes the
        // activity and must report an "exit".
        back(main);
        assertEquals(main.getString(R.string.exit_hint, main.getString(R.string.app_name)),
                ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        Host.until(() -> reported("exit", "type", "exit"));

        // one Back only: the exit ad comes up; its button opens the ad and reports the click
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        back(again);
        Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        JsonObject ad = catalog.find("ads", "place", "exit");
        TextView ok = (TextView) dialog.findViewById(R.id.exit_bottom_ok);
        assertEquals(ad.get("click_text").getAsString(), ok.getText().toString());
        ok.performClick();
        // Its button must close the dialog, open the ad's link in WebViewActivity, report an
        // admonitor click and leave the main screen running.
        assertFalse(dialog.isShowing());
        Intent page = Host.nextStarted();
        assertEquals(started(WebViewActivity.class), page.getComponent().getClassName());
        assertEquals(ad.get("link").getAsString(), page.getStringExtra("url"));
        Host.until(() -> reported("admonitor", "ad", ad.get("id").getAsString(), "ev", "click"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void launchGoesOnWithoutNetworkAndAfterTheTimeoutOfASilentServer() throws Exception {
        guideSeen();
        // no network: no tip, no ad, straight on
        Host.network(null);
        ActivityController<StartActivity> offline = launch(launcher());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Host.run(Duration.ofMillis(100));
        assertEquals(started(MainActivity.class), Host.nextStarted().getComponent().getClassName());
        // The offline launch is destroyed before the next launch starts.
        offline.pause().stop().destroy();

        // a server that takes the request and does not answer: the launch waits for the timeout
        Host.network(ConnectivityManager.TYPE_WIFI);
        long timeout = FSConfig.getInstance().getLong(FSConfig.ConfigID.AD_LAUNCH_WAIT_TIMEOUT);
        // Port 0 takes a free port on loopback. The socket is never accepted from, so a request
        // can connect but never gets an answer.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        try {
            // Points FSDas at the silent socket; the finally block restores the stub server's
            // address so later tests reach it.
            FSDas.getInstance().init(Host.app(), "127.0.0.1:" + silent.getLocalPort());
            launch(launcher());
            // With a timeout of 3000 ms, nothing starts by 2800 ms, and the main screen must start
            // once the last 200 ms have passed.
            Host.run(Duration.ofMillis(timeout - 200));
            assertNull(shadowOf(Host.app()).peekNextStartedActivity());
            Host.run(Duration.ofMillis(200));
            assertEquals(started(MainActivity.class), Host.nextStarted().getComponent().getClassName());
        } finally {
            silent.close();
            FSDas.getInstance().init(Host.app(), ContentServer.shared().getAddress());
        }
    }
}
