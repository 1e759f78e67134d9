/*
 * Tests the media and video info pages under Robolectric against the shared stub ContentServer:
 * catalog-filled tabs, favourite, share, like and shortcut, play with definitions, history and
 * ads, a comment sent through login, and the mobile-data, failed-play-info and pause-while-loading
 * cases. enter starts a page through its static starter, checks the Intent's target, builds the
 * Activity and tells the player surface it was created so playback can begin. playing is the
 * common readiness check, true once neither the ad nor the loading layout shows and the time text
 * shows a started 30 s media. Results are read from views, FSLocal storage, the server's like
 * counts and reports, and the Intents and broadcasts the shadow application records.
 */
package com.obrilor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrilor.stubserver.Catalog;
import com.obrilor.stubserver.ContentServer;
import com.obrilor.video.Host;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSUserLoginPlatformEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.util.FSDigest;
import com.zhadui.jl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;

/**
 * The media and video pages, online play with its ads, and sending a comment, each started as the
 * app starts it and checked by what the user sees or what is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayTest {

    /** a catalog series with 12 episodes */
    private static final String MEDIA = "106";

    /**
     * The video id used by the video page test; its related list is expected to hold the catalog's
     * other videos on the same channel.
     */
    private static final String VIDEO = "201";

    @Before
    public void setUp() {
        Host.standard();
        // Each test starts logged out, so sending a comment has to go through the login pages.
        FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_USER_IS_LOGINED, false);
    }

    /**
     * Turns the catalog read's checked IOException into an unchecked one so the call can sit in
     * expressions and lambdas.
     */
    private static Catalog catalog() {
        try {
            return ContentServer.shared().getCatalog();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the page a caller's static starter opens, with its player's surface made as a window would */
    static <T extends Activity> ActivityController<T> enter(Class<T> page, String id) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FSEnterMediaEntity entry = new FSEnterMediaEntity(id, null, null, 0, null, null, null);
        // Only VideoInfoActivity has its own starter here; any other class goes through
        // MediaInfoActivity.start, and the class check below then fails unless page is
        // MediaInfoActivity.
        if (page == VideoInfoActivity.class) {
            VideoInfoActivity.start(caller, entry);
        } else {
            MediaInfoActivity.start(caller, entry);
        }
        Intent intent = Host.nextStarted();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.player_surface);
        // Robolectric does not create a SurfaceView's surface on its own, so each registered
        // callback is told it exists; the player cannot start before this.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** the player, past its ad and loading, shows the position of a 30 s media it has begun to play */
    static boolean playing(Activity activity) {
        String time = text(activity, R.id.player_time_text);
        // A time text such as "00:05/00:30" counts as playing, while "00:00/00:30" does not, since
        // the position has not moved yet.
        return !shown(activity, R.id.player_ad_layout) && !shown(activity, R.id.player_loading_layout)
                && time.endsWith("/00:30") && !time.startsWith("00:00");
    }

    private static boolean shown(Activity activity, int id) {
        // Checks the view's own visibility flag only, not its parents; a view missing from the
        // page throws instead of returning false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** a finger's tap on a view that acts on touches */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make a tap for views that handle touches
        // themselves, which performClick would not reach.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void tapItem(AdapterView<?> list, int position) {
        // Builds the row view and passes the adapter's own id, as a real tap would; a position of
        // -1 makes the adapter calls fail.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private static GridView episodes(Activity page) {
        // Returns null until the episode grid exists under episode_layout, so callers poll with
        // it.
        return Host.find(page.findViewById(R.id.episode_layout), GridView.class);
    }

    private static String chosenText(Intent chooser) {
        // Sharing is expected to go through a chooser wrapping an ACTION_SEND Intent, whose
        // EXTRA_TEXT is returned.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Counts the reports the server received whose type matches and whose key field equals value,
     * e.g. ad monitor reports for "preroll1".
     */
    private static int reports(String type, String key, String value) {
        int count = 0;
        try {
            for (Map<String, String> report : ContentServer.shared().getReports()) {
                if (type.equals(report.get("type")) && value.equals(report.get(key))) {
                    count++;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return count;
    }

    // J13
    @Test
    public void mediaPageFillsItsTabsFromTheCatalogAndKeepsFavouriteShareLikeAndShortcut() throws Exception {
        JsonObject media = catalog().find("medias", "id", MEDIA);
        MediaInfoActivity page = enter(MediaInfoActivity.class, MEDIA).get();
        // the episodes, then the trailers
        int trailers = 0;
        for (JsonObject video : catalog().list("videos")) {
            // A trailer is any catalog video whose prevue field equals this media's id; the grid
            // is expected to show episodes and trailers together.
            trailers += video.has("prevue") && MEDIA.equals(video.get("prevue").getAsString()) ? 1 : 0;
        }
        int listed = media.getAsJsonArray("episodes").size() + trailers;
        Host.until(() -> episodes(page) != null && episodes(page).getAdapter().getCount() == listed);
        Host.until(() -> media.get("name").getAsString().equals(text(page, R.id.media_name_intro_text)));
        assertEquals(media.get("description").getAsString(), text(page, R.id.media_description_text));

        page.findViewById(R.id.btn_comment).performClick();
        ListView comments = ((PullToRefreshListView) page.findViewById(R.id.comment_listview)).getRefreshableView();
        Host.until(() -> comments.getAdapter() != null && commentShown(comments, "每周都在等更新。"));

        page.findViewById(R.id.btn_interrelate).performClick();
        int related = 0;
        for (JsonObject other : catalog().list("medias")) {
            // Related medias are the other catalog medias with the same channel, compared as JSON
            // elements, the page's own media left out.
            related += !MEDIA.equals(other.get("id").getAsString())
                    && media.get("channel").equals(other.get("channel")) ? 1 : 0;
        }
        int expected = related;
        GridView grid = (GridView) page.findViewById(R.id.gridview);
        Host.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == expected);

        // The favourite and share buttons act on touches, so they get a touch tap rather than
        // performClick.
        touch(page.findViewById(R.id.btn_collection));
        assertTrue(FSLocal.getInstance().hasMediaFavorite(MEDIA));

        touch(page.findViewById(R.id.btn_share));
        assertTrue(chosenText(Host.nextStarted()).contains(media.get("share").getAsString()));

        ContentServer server = ContentServer.shared();
        // The like count is read before the tap so the wait can expect exactly one more.
        int likes = server.getLikes("media:" + MEDIA);
        page.findViewById(R.id.player_praise_btn).performClick();
        Host.until(() -> server.getLikes("media:" + MEDIA) == likes + 1);

        page.findViewById(R.id.add_shortcut_intro_text).performClick();
        // The newest broadcast the application sent is taken as the shortcut install broadcast.
        Intent shortcut = shadowOf(Host.app()).getBroadcastIntents().get(shadowOf(Host.app()).getBroadcastIntents().size() - 1);
        assertEquals(media.get("name").getAsString(), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(StartActivity.class.getName(), target.getComponent().getClassName());
        // The shortcut's target opens StartActivity with a data string ending in "m-" plus the
        // media id, here "m-106".
        assertTrue(target.getDataString().endsWith("m-" + MEDIA));
    }

    private static boolean commentShown(ListView list, String content) {
        // Builds every row afresh and joins the text of all its TextViews, so the content is found
        // whichever child view shows it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (rowText(row).contains(content)) {
                return true;
            }
        }
        return false;
    }

    private static String rowText(View row) {
        StringBuilder sb = new StringBuilder();
        collect(row, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            // The newline keeps adjacent texts apart, so "ab" and "c" cannot together match a
            // search for "bc".
            sb.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    // J15
    @Test
    public void theFirstEpisodePlaysWithItsDefinitionsAndTheNextOneIsKeptInHistoryWithItsPosition() {
        JsonObject media = catalog().find("medias", "id", MEDIA);
        ActivityController<MediaInfoActivity> controller = enter(MediaInfoActivity.class, MEDIA);
        MediaInfoActivity page = controller.get();
        Host.until(() -> playing(page));
        assertTrue(text(page, R.id.player_title_text).contains(media.getAsJsonArray("episodes").get(0)
                .getAsJsonObject().get("name").getAsString()));
        // the definitions of the play info, the first one chosen
        assertEquals("高清", text(page, R.id.player_definition_btn));
        page.findViewById(R.id.player_definition_btn).performClick();
        // The definition panel holds one child per entry in the media's definitions array.
        assertEquals(media.getAsJsonArray("definitions").size(),
                ((ViewGroup) page.findViewById(R.id.player_definition_panel)).getChildCount());

        page.findViewById(R.id.player_next_btn).performClick();
        // Moving to the next episode shows the ad layout again before it plays.
        Host.until(() -> shown(page, R.id.player_ad_layout));
        // History records episode number "2" once the second episode is playing.
        Host.until(() -> "2".equals(FSLocal.getInstance().getMediaHistory(MEDIA, null).getEpisodeNum()) && playing(page));
        // Three seconds of play put the saved position at 3000 ms or more.
        Host.run(Duration.ofSeconds(3));
        // leaving the page: its window's surface goes
        controller.pause().stop();
        SurfaceView surface = (SurfaceView) page.findViewById(R.id.player_surface);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        FSDbHistoryEntity history = FSLocal.getInstance().getMediaHistory(MEDIA, null);
        assertEquals(media.getAsJsonArray("episodes").get(1).getAsJsonObject().get("id").getAsString(), history.getEpisodeID());
        // The saved position must fall between 3000 ms and the 30000 ms media length, which is
        // also stored as the media time.
        assertTrue("position " + history.getPlayPos(), history.getPlayPos() >= 3000 && history.getPlayPos() < 30000);
        assertEquals(30000, history.getMediaTime());
    }

    // J6
    @Test
    public void thePreRollPlaysBeforeTheEpisodeAndAPauseShowsThePauseAd() {
        // Counting before the page opens means only a report from this page can raise the count.
        int shownBefore = reports("admonitor", "ad", "preroll1");
        MediaInfoActivity page = enter(MediaInfoActivity.class, MEDIA).get();
        Host.until(() -> reports("admonitor", "ad", "preroll1") > shownBefore);
        assertTrue(shown(page, R.id.player_ad_layout));
        // While the pre-roll shows, playing is false, because it requires the ad layout to be
        // hidden.
        assertFalse(playing(page));
        Host.until(() -> playing(page));
        assertFalse(shown(page, R.id.player_ad_layout));

        // The play button pauses here; the wait ends once the pause ad view exists and its image
        // has loaded.
        page.findViewById(R.id.player_play_btn).performClick();
        Host.until(() -> page.findViewById(R.id.pause_adsrc) != null
                && ((ImageView) page.findViewById(R.id.pause_adsrc)).getDrawable() != null);
        String paused = text(page, R.id.player_time_text);
        Host.run(Duration.ofSeconds(2));
        // The time text stays the same over two seconds of pause.
        assertEquals(paused, text(page, R.id.player_time_text));

        page.findViewById(R.id.player_play_btn).performClick();
        // A second tap resumes play and the pause ad view leaves the hierarchy entirely, so
        // findViewById returns null.
        assertEquals(null, page.findViewById(R.id.pause_adsrc));
        Host.until(() -> !paused.equals(text(page, R.id.player_time_text)));
    }

    // J14
    @Test
    public void videoPagePlaysTheVideoListsItsRelatedVideosAndShares() {
        JsonObject video = catalog().find("videos", "id", VIDEO);
        VideoInfoActivity page = enter(VideoInfoActivity.class, VIDEO).get();
        int related = 0;
        for (JsonObject other : catalog().list("videos")) {
            related += !VIDEO.equals(other.get("id").getAsString())
                    && video.get("channel").equals(other.get("channel")) ? 1 : 0;
        }
        int expected = related;
        View container = page.findViewById(R.id.related_fragment_container_videoinfo);
        // The related GridView is built inside its container later, so it is looked up afresh on
        // each poll.
        Host.until(() -> Host.find(container, GridView.class) != null
                && Host.find(container, GridView.class).getAdapter() != null
                && Host.find(container, GridView.class).getAdapter().getCount() == expected);
        Host.until(() -> playing(page));
        assertTrue(text(page, R.id.player_title_text).contains(video.get("name").getAsString()));
        // Starting playback writes a history entry for the video.
        assertNotNull(FSLocal.getInstance().getVideoHistory(VIDEO));

        page.findViewById(R.id.btn_share_videoinfo).performClick();
        assertTrue(chosenText(Host.nextStarted()).contains(video.get("share").getAsString()));
    }

    // J16
    @Test
    public void aCommentGoesThroughLoginAndShowsInTheList() {
        MediaInfoActivity page = enter(MediaInfoActivity.class, MEDIA).get();
        page.findViewById(R.id.btn_comment).performClick();
        PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.comment_listview);
        Host.until(() -> list.getRefreshableView().getAdapter().getCount() > 0);

        // not logged in: the login page, which knows the media
        page.findViewById(R.id.tv_send_comment).performClick();
        Intent toLogin = Host.nextStarted();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Host.open(toLogin);
        ListView platforms = Host.find(login.getWindow().getDecorView(), ListView.class);
        Host.until(() -> platforms.getAdapter() != null && platforms.getAdapter().getCount() > 0);
        // Keeps the last platform of type "obrilor"; if none is listed it stays -1 and tapItem
        // fails.
        int obrilor = -1;
        for (int i = 0; i < platforms.getAdapter().getCount(); i++) {
            if ("obrilor".equals(((FSUserLoginPlatformEntity.Platform)
                    platforms.getAdapter().getItem(i)).getType())) {
                obrilor = i;
            }
        }
        tapItem(platforms, obrilor);
        LoginObrilorActivity account = Host.open(Host.nextStarted());
        ((EditText) account.findViewById(R.id.login_name)).setText("tester");
        ((EditText) account.findViewById(R.id.login_password)).setText("secret");
        account.findViewById(R.id.login_button).performClick();
        // Login completes asynchronously, so the test waits until an activity start has been
        // recorded.
        Host.until(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        Intent toSend = Host.nextStarted();
        assertEquals(SendCommentActivity.class.getName(), toSend.getComponent().getClassName());

        SendCommentActivity send = Host.open(toSend);
        // an empty comment is refused on the spot
        send.findViewById(R.id.tv_send_button).performClick();
        // An empty comment shows the hint text as a toast and leaves the page open.
        assertEquals(send.getString(R.string.mp_comment_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        String content = "第二集的结尾太好了";
        ((EditText) send.findViewById(R.id.et_comment)).setText(content);
        send.findViewById(R.id.tv_send_button).performClick();
        Host.until(send::isFinishing);

        // the media page, opened again, lists it
        MediaInfoActivity again = enter(MediaInfoActivity.class, MEDIA).get();
        again.findViewById(R.id.btn_comment).performClick();
        ListView comments = ((PullToRefreshListView) again.findViewById(R.id.comment_listview)).getRefreshableView();
        Host.until(() -> commentShown(comments, content));
    }

    // error paths of play
    @Test
    public void onMobileDataNothingPlaysUntilTheUserContinues() {
        Host.network(ConnectivityManager.TYPE_MOBILE);
        MediaInfoActivity page = enter(MediaInfoActivity.class, MEDIA).get();
        Host.until(() -> shown(page, R.id.player_mobile_layout));
        Host.run(Duration.ofSeconds(10));
        assertFalse(playing(page));
        assertTrue(shown(page, R.id.player_mobile_layout));

        page.findViewById(R.id.player_mobile_continue_btn).performClick();
        Host.until(() -> playing(page));
        assertFalse(shown(page, R.id.player_mobile_layout));
    }

    @Test
    public void aPlayInfoThatFailsShowsTheErrorNotice() {
        MediaInfoActivity page = enter(MediaInfoActivity.class, MEDIA).get();
        Host.until(() -> playing(page));
        // The network is removed only after the first episode plays, so the play info request for
        // the tapped third episode fails.
        Host.network(null);
        tapItem(episodes(page), 2);
        Host.until(() -> shown(page, R.id.player_error_layout));
        String stopped = text(page, R.id.player_time_text);
        Host.run(Duration.ofSeconds(2));
        // The position text stays unchanged after the error notice, so playback has stopped.
        assertEquals(stopped, text(page, R.id.player_time_text));
    }

    /**
     * Checks that an episode tapped just before the page is paused and resumed still plays, from
     * its own first definition's stream, once its play info arrives.
     */
    @Test
    public void anEpisodeChosenJustBeforeThePageIsPausedPlaysWhenItResumes() {
        String other = "109";
        JsonObject second = catalog().find("medias", "id", other).getAsJsonArray("episodes").get(1).getAsJsonObject();
        DataSource[] played = new DataSource[1];
        // The provider records each data source given to a MediaPlayer and reports a 30000 ms
        // duration with a 100 ms preparation delay, so played[0] ends up holding the last source
        // set.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played[0] = source;
            return new ShadowMediaPlayer.MediaInfo(30000, 100);
        });
        ActivityController<MediaInfoActivity> controller = enter(MediaInfoActivity.class, other);
        MediaInfoActivity page = controller.get();
        Host.until(() -> playing(page));
        tapItem(episodes(page), 1);
        // the page goes to the background and back before the episode's play info comes
        controller.pause().resume();
        Host.until(() -> playing(page));
        assertTrue(text(page, R.id.player_title_text).contains(second.get("name").getAsString()));
        // the stream of its first definition, not the first episode's
        String stream = catalog().getBase() + "/media/" + FSDigest.sha1(second.get("id").getAsString() + "-hd");
        assertEquals(DataSource.toDataSource(stream), played[0]);
    }
}
