/*
 * Opens each channel screen the way FSOpen.OpenChannel does for a channel built from the stub
 * catalog. It then compares what the screens' lists render with orders computed straight from the
 * catalog. names and videos give the expected names and order, while rows, shown and firstName
 * read back the texts that the adapters produce. touch and swipeUpToTheEnd send real MotionEvents,
 * so tab changes and paging go through the screens' own handlers. One test moves catalog medias
 * into the movie channel and restores them in finally. tearDown settles pending work, so no answer
 * arrives after its test.
 */
package com.obrilor.video.activity;

import static com.obrilor.video.activity.HomeAndChannelsTest.catalog;
import static com.obrilor.video.activity.HomeAndChannelsTest.mediaId;
import static com.obrilor.video.activity.HomeAndChannelsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.obrilor.video.Host;
import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.utils.FSOpen;
import com.zhadui.jl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The channel screens as FSOpen.OpenChannel starts them (J8-J11), and the topic pages (J12); a
 * channel's next page is appended, a page past its end adds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelScreensTest {

    @Before
    public void setUp() {
        Host.standard();
    }

    @After
    public void tearDown() {
        // a late answer would reach this test's screen during the next test, and its toast could
        // pass for that test's own
        Host.settle();
    }

    /** the screen that a tap on the catalog's channel opens, shown */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openChannel(String code) {
        // Copies id, code, name and template from the catalog entry whose code matches. If none
        // matches, the fields stay unset; if several match, the last one wins.
        FSChannelsEntity.Channel channel = new FSChannelsEntity.Channel();
        for (JsonObject c : catalog("channels")) {
            if (c.get("code").getAsString().equals(code)) {
                channel.setId(c.get("id").getAsString());
                channel.setCode(code);
                channel.setName(c.get("name").getAsString());
                channel.setTemplate(c.get("template").getAsString());
            }
        }
        // OpenChannel needs an activity to start from, so a plain Activity is set up. The screen
        // it started is then taken from the queue and opened.
        FSOpen.OpenChannel.getInstance().open(Robolectric.setupActivity(Activity.class), channel);
        T screen = Host.open(Host.nextStarted());
        // Window focus is reported by hand, the way a shown screen would receive it.
        screen.onWindowFocusChanged(true);
        return screen;
    }

    /** the names of the catalog's items of a channel, ordered by key, highest first */
    private static List<String> names(String list, String channel, String key) {
        // Keeps the channel's items, then sorts them by the key read as a double, highest first.
        // For example, scores 8.1, 9.0 and 7.5 give the order 9.0, 8.1, 7.5. List.sort is stable,
        // so ties keep catalog order.
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject item : catalog(list)) {
            if (item.get("channel").getAsString().equals(channel)) {
                items.add(item);
            }
        }
        items.sort(Comparator.comparing((JsonObject o) -> o.get(key).getAsDouble()).reversed());
        List<String> names = new ArrayList<String>();
        for (JsonObject item : items) {
            names.add(item.get("name").getAsString());
        }
        return names;
    }

    /** a finger's press and release on the view */
    private static void touch(View view) {
        // Press and release at (0, 0) with the same timestamp. The 10 ms run that follows lets the
        // click handlers that the release posted take effect.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        Host.run(Duration.ofMillis(10));
    }

    /** the first view under root that shows text */
    private static View withText(View root, String text) {
        // Depth-first, children in order. A view matches only while it is shown, so hidden copies
        // of the same label are passed over.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the texts of every row of a list */
    private static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<String>();
        // Builds every row fresh with a null convertView and collects its texts. A ListView's
        // adapter includes header rows, so header texts are part of the result, and a missing
        // adapter gives an empty list.
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.addAll(texts(adapter.getView(i, null, (ViewGroup) list)));
        }
        return out;
    }

    private static AdapterView<?> list(Activity screen, int id) {
        // The layout id names the pull-to-refresh wrapper; the AdapterView inside it is what holds
        // the rows.
        return (AdapterView<?>) ((PullToRefreshAdapterViewBase<?>) screen.findViewById(id)).getRefreshableView();
    }

    private static Intent tapRow(AdapterView<?> list, int position) {
        // Clicks by position, with no row view and the position as id. Returns whatever the click
        // started, which can be null.
        list.performItemClick(null, position, position);
        return Host.nextStarted();
    }

    @Test
    public void mediaChannelTabsShowRecommendAlbumRankAndFilterResults() {
        ChannelMediaActivity screen = openChannel("movie");
        List<String> byScore = names("medias", "movie", "score");
        AdapterView<?> recommend = list(screen, R.id.recommend_listview);
        // The top medium by score appears in the list header's name view, and the rest of the
        // channel's medias follow in the list rows.
        Host.until(() -> rows(recommend).containsAll(byScore.subList(1, byScore.size())));
        assertEquals(byScore.get(0), ((TextView) screen.findViewById(R.id.recommend_head_video_name)).getText().toString());

        touch(screen.findViewById(R.id.channel_media_topic_btn));
        AdapterView<?> album = list(screen, R.id.album_pullListView);
        Host.until(() -> rows(album).contains("科幻"));

        touch(screen.findViewById(R.id.channel_media_rank_btn));
        AdapterView<?> rank = list(screen, R.id.rank_listview);
        // Each entry pairs a catalog ranking key with the id of its tab text, stored as a string
        // and parsed back. After each tab tap, the first catalog name in the rows must be the
        // channel's top medium by that key.
        for (String[] tab : new String[][]{{"daily", "" + R.id.rank_today_textview}, {"weekly", "" + R.id.rank_week_textview},
                {"monthly", "" + R.id.rank_month_textview}}) {
            touch(screen.findViewById(Integer.parseInt(tab[1])));
            String top = names("medias", "movie", tab[0]).get(0);
            Host.until(() -> !rows(rank).isEmpty() && rows(rank).indexOf(top) == firstName(rows(rank), byScore));
        }
        // The first row after the headers must open the medium's info screen.
        Intent opened = tapRow(rank, ((android.widget.ListView) rank).getHeaderViewsCount());
        assertEquals(MediaInfoActivity.class.getName(), opened.getComponent().getClassName());

        touch(screen.findViewById(R.id.channel_media_search_btn));
        AdapterView<?> search = list(screen, R.id.channel_search_listview);
        List<String> hot = names("medias", "movie", "vv");
        // Search results start in vv order. Tapping the score option must reorder them, so the
        // first catalog name shown becomes the top medium by score.
        Host.until(() -> firstName(rows(search), hot) >= 0 && rows(search).get(firstName(rows(search), hot)).equals(hot.get(0)));
        withText(screen.getWindow().getDecorView(), "评分").performClick();
        Host.until(() -> firstName(rows(search), hot) >= 0 && rows(search).get(firstName(rows(search), hot)).equals(byScore.get(0)));
    }

    /** the index of the first text that is one of names */
    private static int firstName(List<String> texts, List<String> names) {
        // Returns -1 when no text is one of the names, which the callers check before indexing.
        for (int i = 0; i < texts.size(); i++) {
            if (names.contains(texts.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void mediaChannelRecommendAppendsTheNextPageWhenTheUserSwipesToTheEnd() {
        // the movie channel has more medias than a page: the catalog's medias of the other
        // channels join it while this test runs
        List<JsonObject> moved = new ArrayList<JsonObject>();
        // The other channels' medias are moved into movie, so the channel has more than one page.
        // Their original channels are kept in the same order, so the finally block can put each
        // one back.
        for (JsonObject media : catalog("medias")) {
            if (!media.get("channel").getAsString().equals("movie")) {
                moved.add(media);
            }
        }
        List<String> channels = new ArrayList<String>();
        for (JsonObject media : moved) {
            channels.add(media.get("channel").getAsString());
            media.addProperty("channel", "movie");
        }
        try {
            ChannelMediaActivity screen = openChannel("movie");
            List<String> byScore = names("medias", "movie", "score");
            AdapterView<?> recommend = list(screen, R.id.recommend_listview);
            // page 1 (9 medias): the first is the list's header
            Host.until(() -> shown(recommend, byScore).equals(byScore.subList(0, 9)));

            // the swipe starts on the header's title, below its picture
            View title = screen.findViewById(R.id.recommend_head_video_name);
            // The swipe point is the title's centre in the list's coordinates. For example, a
            // title at (40, 300) in the window, a list at (0, 200) and a 200×40 title give x = 40
            // + 100 = 140 and y = 100 + 20 = 120.
            int[] from = new int[2];
            int[] origin = new int[2];
            title.getLocationInWindow(from);
            recommend.getLocationInWindow(origin);
            int x = from[0] - origin[0] + title.getWidth() / 2;
            int y = from[1] - origin[1] + title.getHeight() / 2;
            swipeUpToTheEnd(recommend, x, y);
            // The second page must be appended, so every movie medium shows in score order, the
            // first page's rows included.
            Host.until(() -> shown(recommend, byScore).equals(byScore));

            // page 3 is past the end: the user is told, the list stays
            swipeUpToTheEnd(recommend, x, y);
            Host.until(() -> screen.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
            // The empty page past the end leaves the list exactly as it was.
            assertEquals(byScore, shown(recommend, byScore));
        } finally {
            // Runs even when an assertion fails. The changes were made on the catalog's own
            // objects, so later tests would otherwise see the moved medias.
            for (int i = 0; i < moved.size(); i++) {
                moved.get(i).addProperty("channel", channels.get(i));
            }
        }
    }

    /** the names of the list's rows that are among names, in the order shown */
    private static List<String> shown(AdapterView<?> list, List<String> names) {
        // Drops texts that are not names, such as labels and counts, and keeps the rest in the
        // order shown.
        List<String> out = new ArrayList<String>();
        for (String text : rows(list)) {
            if (names.contains(text)) {
                out.add(text);
            }
        }
        return out;
    }

    /** a finger's swipe up the list from the point (x, y) of the list, which then shows its last row */
    private static void swipeUpToTheEnd(AdapterView<?> list, int x, int y) {
        // Down at y, a move to y/2 50 ms later, and up near the top at 100 ms. For y = 120 that is
        // 120 → 60 → 1. setSelection then brings the last row into view, so the list's end-of-list
        // check can fire.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 1, 0));
        list.setSelection(list.getCount() - 1);
        Host.run(Duration.ofMillis(10));
    }

    @Test
    public void varietyChannelOrdersFiltersAndAPagePastTheEndAddsNothing() {
        ChannelVarietyActivity screen = openChannel("variety");
        AdapterView<?> grid = list(screen, R.id.channel_variety_gridview);
        List<String> hot = names("medias", "variety", "vv");
        // The first page must hold every variety medium, with the top one by vv first among them.
        Host.until(() -> rows(grid).containsAll(hot) && firstName(rows(grid), hot) == rows(grid).indexOf(hot.get(0)));
        // the whole first page shows, so the grid asks for the next: past the end, it adds nothing
        // (a load that shows its footer has ended once the footer is gone)
        View more = screen.findViewById(R.id.loading_more);
        // The footer is also required to be gone, since the toast alone can arrive while the
        // footer is still shown.
        Host.until(() -> screen.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast())
                && more.getVisibility() == View.GONE);
        // The page past the end added no rows: the count is still the channel's medium count.
        assertEquals(hot.size(), grid.getAdapter().getCount());

        // ordered by score; it too asks for its next page, which the user lets end
        withText(screen.findViewById(R.id.view_radiobtnlist), "评分").performClick();
        // a filter chosen while the order's request runs is refused: its row shows the applied option again
        screen.findViewById(R.id.channel_variety_filterbtn).performClick();
        // An option's parent RadioGroup is its filter row, which is used to read which option is
        // checked.
        RadioGroup row = (RadioGroup) withText(screen.findViewById(R.id.filterview), "喜剧").getParent();
        withText(row, "喜剧").performClick();
        assertEquals("全部", ((RadioButton) row.findViewById(row.getCheckedRadioButtonId())).getText().toString());
        // The score order also asks for a next page that ends with another toast. The toast count
        // before it shows when that load has finished.
        int toasts = ShadowToast.shownToastCount();
        String best = names("medias", "variety", "score").get(0);
        // Done once the top medium by score leads the grid, a new toast has appeared and the
        // footer is hidden.
        Host.until(() -> firstName(rows(grid), hot) == rows(grid).indexOf(best) && ShadowToast.shownToastCount() > toasts
                && more.getVisibility() == View.GONE);

        // With no request running, the same option is now accepted, and exactly one medium
        // remains, with id 117.
        withText(screen.findViewById(R.id.filterview), "喜剧").performClick();
        Host.until(() -> grid.getAdapter().getCount() == 1);
        assertTrue(rows(grid).contains("笑声不断"));
        assertEquals("117", mediaId(tapRow(grid, 0)));
    }

    @Test
    public void shortVideoChannelHasATabPerSubtitleAndItsTopicsOpenTheTopicPage() {
        ChannelVideoV1Activity screen = openChannel("video");
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // The pager gets its adapter only after the subtitles load. Its page titles must equal the
        // catalog's subtitle names in catalog order.
        Host.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        List<String> expected = new ArrayList<String>();
        for (JsonObject subtitle : catalog("subtitles")) {
            expected.add(subtitle.get("name").getAsString());
        }
        assertEquals(expected, titles);

        withText(screen.findViewById(R.id.indicator), "专题").performClick();
        AdapterView<?> topics = list(screen, R.id.topics_listview);
        Host.until(() -> rows(topics).contains("音乐时间"));
        // The wait above already ensures the topic is listed, so the tap goes to the first row
        // after the headers.
        Intent topic = tapRow(topics, rows(topics).indexOf("音乐时间") >= 0 ? ((android.widget.ListView) topics).getHeaderViewsCount() : 0);
        assertEquals(VTopicDetailActivity.class.getName(), topic.getComponent().getClassName());

        VTopicDetailActivity page = Host.open(topic);
        AdapterView<?> videos = (AdapterView<?>) page.findViewById(R.id.topic_detail_gridview);
        // The topic page must list its three videos and end its brief with the expected text; its
        // first cell opens a video screen.
        Host.until(() -> rows(videos).containsAll(List.of("吉他弹唱", "钢琴小品", "街头乐队")));
        assertTrue(((TextView) page.findViewById(R.id.thematic_content2)).getText().toString().endsWith("街头与舞台的音乐。"));
        Intent video = tapRow(videos, 0);
        assertEquals(VideoInfoActivity.class.getName(), video.getComponent().getClassName());
    }

    /** the list of a tab of the short-video channel's pager */
    private static AdapterView<?> tab(ChannelVideoV1Activity screen, String title, int id) {
        // Taps the tab's title and waits until the pager shows that page. The fragment is then
        // found by the tag that FragmentPagerAdapter gives its pages ("android:switcher:" + pager
        // id + ":" + position), and the method waits for its view to exist.
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        withText(screen.findViewById(R.id.indicator), title).performClick();
        Host.until(() -> pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString().equals(title));
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        Host.until(() -> page.getView() != null);
        return (AdapterView<?>) ((PullToRefreshAdapterViewBase<?>) page.getView().findViewById(id)).getRefreshableView();
    }

    /** the names of the catalog's short videos that have key = value, in catalog order */
    private static List<String> videos(String key, String value) {
        // Unlike names, keeps catalog order and filters on a string field equal to value.
        List<String> out = new ArrayList<String>();
        for (JsonObject video : catalog("videos")) {
            if (video.get("channel").getAsString().equals("video") && video.get(key).getAsString().equals(value)) {
                out.add(video.get("name").getAsString());
            }
        }
        return out;
    }

    @Test
    public void shortVideoChannelSubChannelAlbumAndTopTabsListTheirVideos() {
        ChannelVideoV1Activity screen = openChannel("video");
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        Host.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        List<String> byPlays = names("videos", "video", "vv");

        AdapterView<?> music = tab(screen, "音乐", R.id.subchannel_listview);
        // The music tab lists subchannel s2's videos in catalog order. Its second row after the
        // headers has id 205.
        Host.until(() -> shown(music, byPlays).equals(videos("subchannel", "s2")));
        assertEquals("205", videoId(tapRow(music, ((ListView) music).getHeaderViewsCount() + 1)));

        // a block per subtitle, 2 a page, each led by its most played video
        AdapterView<?> album = tab(screen, "专辑", R.id.album_listview);
        // Expected first album page: two subchannel subtitles, since two pairs fill four slots.
        // Each is followed by its own most played video; retainAll keeps byPlays' order, so
        // own.get(0) is that video.
        List<String> firstPage = new ArrayList<String>();
        for (JsonObject subtitle : catalog("subtitles")) {
            if (subtitle.get("template").getAsString().equals("subchannel") && firstPage.size() < 4) {
                List<String> own = new ArrayList<String>(byPlays);
                own.retainAll(videos("subchannel", subtitle.get("id").getAsString()));
                firstPage.add(subtitle.get("name").getAsString());
                firstPage.add(own.get(0));
            }
        }
        Host.until(() -> shown(album, firstPage).equals(firstPage));

        AdapterView<?> top = tab(screen, "排行", R.id.top_listview);
        // The top tab lists every video of the channel in vv order.
        Host.until(() -> shown(top, byPlays).equals(byPlays));
    }

    @Test
    public void shortVideoChannelFilterSwapsInTheResultListAndNarrowsItToTheChoice() {
        ChannelVideoV1Activity screen = openChannel("video");
        // Waits until the top bar shows and the filter view has been filled with at least one
        // TextView, so the filter options exist before the filter button is tapped.
        Host.until(() -> screen.findViewById(R.id.channel_video_topbar).getVisibility() == View.VISIBLE
                && Host.find(screen.findViewById(R.id.filterview), TextView.class) != null);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        AdapterView<?> results = list(screen, R.id.channel_video_listview);
        List<String> all = names("videos", "video", "vv");

        // The filter button puts the filter and the result list in front of the pager, and the
        // results start with every video in vv order.
        screen.findViewById(R.id.channel_video_filterbtn).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.filterview).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.channel_video_listview).getVisibility());
        assertTrue(pager.getVisibility() != View.VISIBLE);
        Host.until(() -> shown(results, all).equals(all));

        withText(screen.findViewById(R.id.filterview), "音乐").performClick();
        List<String> music = new ArrayList<String>(all);
        // The expected list keeps vv order and narrows it to the videos whose category is the
        // chosen option; its first row has id 204.
        music.retainAll(videos("category", "音乐"));
        Host.until(() -> shown(results, all).equals(music));
        assertEquals("204", videoId(tapRow(results, ((ListView) results).getHeaderViewsCount())));

        // a tab brings the pager back in front of the result list
        withText(screen.findViewById(R.id.indicator), "推荐").performClick();
        Host.until(() -> pager.getVisibility() == View.VISIBLE);
        assertTrue(screen.findViewById(R.id.channel_video_listview).getVisibility() != View.VISIBLE);
    }

    /**
     * Requires the intent to target VideoInfoActivity before reading its id through mediaId.
     */
    private static String videoId(Intent intent) {
        assertEquals(VideoInfoActivity.class.getName(), intent.getComponent().getClassName());
        return mediaId(intent);
    }

    @Test
    public void personalisedChannelRefreshGivesANewBatch() {
        ChannelPersonalizeActivity screen = openChannel("personal");
        List<JsonObject> medias = catalog("medias");
        AdapterView<?> blocks = list(screen, R.id.personal_pullListView);
        // The first load must show the catalog's first medium.
        Host.until(() -> rows(blocks).contains(medias.get(0).get("name").getAsString()));
        // a second personalised channel opened on top, and refreshed: the first still asks for its own channel
        JsonObject other = catalog("channels").get(0);
        // Starts a second personalised screen for the catalog's first channel on top of the first
        // one.
        ChannelPersonalizeActivity.start(screen, other.get("code").getAsString(), other.get("id").getAsString(), other.get("name").getAsString());
        ChannelPersonalizeActivity second = Host.open(Host.nextStarted());
        AdapterView<?> others = list(second, R.id.personal_pullListView);
        Host.until(() -> rows(others).contains(medias.get(0).get("name").getAsString()));
        // The 600 ms run lets the refresh start. The batch that follows must include the catalog's
        // seventh medium (index 6).
        second.getWindow().getDecorView().findViewById(R.id.action_refresh).performClick();
        Host.run(Duration.ofMillis(600));
        Host.until(() -> rows(others).contains(medias.get(6).get("name").getAsString()));
        // Refreshing the first screen must swap its batch: the seventh medium appears and the
        // first one is gone.
        screen.getWindow().getDecorView().findViewById(R.id.action_refresh).performClick();
        Host.run(Duration.ofMillis(600));
        Host.until(() -> rows(blocks).contains(medias.get(6).get("name").getAsString()));
        assertTrue(!rows(blocks).contains(medias.get(0).get("name").getAsString()));
    }

    @Test
    public void personalisedChannelFirstLoadOfflineShowsTheErrorAndRetryLoadsTheList() {
        // No network before opening, so the very first load fails.
        Host.network(null);
        ChannelPersonalizeActivity screen = openChannel("personal");
        View error = screen.findViewById(R.id.fs_error_view);
        // Offline gives the toast, hides the loading view and shows the error view with the
        // net_error text.
        Host.until(() -> screen.getString(R.string.error_msg_network_notavailable).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.loading_container).getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(screen.getString(R.string.fs_state_net_error),
                ((TextView) error.findViewById(R.id.state_text)).getText().toString());

        // Wi-Fi is restored before retry, so the retry's load can succeed. Afterwards the list
        // fills, and both the error and loading views are gone.
        Host.network(ConnectivityManager.TYPE_WIFI);
        error.findViewById(R.id.state_retry).performClick();
        AdapterView<?> blocks = list(screen, R.id.personal_pullListView);
        Host.until(() -> rows(blocks).contains(catalog("medias").get(0).get("name").getAsString()));
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.loading_container).getVisibility());
    }

    @Test
    public void mediaChannelAlbumOpensATopicPageWithItsBriefAndMedias() {
        // The first media topic of the catalog decides which channel is opened and which page is
        // expected.
        JsonObject topic = catalog("mediatopics").get(0);
        ChannelMediaActivity screen = openChannel(topic.get("channel").getAsString());
        touch(screen.findViewById(R.id.channel_media_topic_btn));
        AdapterView<?> album = list(screen, R.id.album_pullListView);
        Host.until(() -> rows(album).contains(topic.get("name").getAsString()));
        // The first block after the headers is built fresh, so its grid's cells can be clicked
        // without scrolling.
        View block = ((ListAdapter) album.getAdapter()).getView(((ListView) album).getHeaderViewsCount(), null, album);
        // the first block lists the channel's topics; its first cell is this one
        ((ViewGroup) ((ViewGroup) block.findViewById(R.id.section_grid)).getChildAt(0)).getChildAt(0).performClick();
        // The cell's click must start the topic detail screen.
        Intent opened = Host.nextStarted();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());

        TopicDetailActivity page = Host.open(opened);
        AdapterView<?> medias = (AdapterView<?>) page.findViewById(R.id.topic_detail_gridview);
        // The topic page must list exactly two medias, end its brief with the catalog's brief, and
        // open the topic's first medium from its first cell.
        Host.until(() -> medias.getAdapter() != null && medias.getAdapter().getCount() == 2);
        assertTrue(((TextView) page.findViewById(R.id.thematic_content2)).getText().toString().endsWith(topic.get("brief").getAsString()));
        assertEquals(topic.getAsJsonArray("medias").get(0).getAsString(), mediaId(tapRow(medias, 0)));
    }
}
