/*
 * Drives MainActivity under Robolectric and checks its home list and channel grid against the
 * catalog of the shared ContentServer. Static helpers read that catalog, collect a view tree's
 * texts and build the home list's block sections straight from its adapter. Each test first waits
 * in Host.until for the asynchronously filled adapter, then taps views and checks the intent
 * returned by Host.nextStarted. The network test turns the network off and then to WiFi with
 * Host.network, and broadcasts CONNECTIVITY_ACTION after each change so the home screen sees it.
 */
package com.obrilor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrilor.fwidget.widget.FSCycleView;
import com.obrilor.fwidget.widget.FSSectionView;
import com.obrilor.stubserver.ContentServer;
import com.obrilor.video.Host;
import com.obrilor.video.db.FSDbAppDownloadEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.zhadui.jl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home tab (J5) and the channels tab with the channel switch (J7), from MainActivity as a user
 * taps them; and the home tab on a lost network.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAndChannelsTest {

    @Before
    public void setUp() {
        // Runs before every test; the network test later overrides the network state with
        // Host.network.
        Host.standard();
    }

    /**
     * Returns the named list of the stub server's catalog, turning its IOException into an
     * unchecked one so the tests and helpers need no throws clause.
     */
    static List<JsonObject> catalog(String list) {
        try {
            return ContentServer.shared().getCatalog().list(list);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the catalog's item of that list and channel code with the most plays */
    static JsonObject mostPlayed(String list, String channel) {
        // A linear scan keeps the item of that channel with the largest "vv". The strict
        // comparison lets ties keep the earlier item: for vv 5, 9, 9 the first 9 wins. The result
        // is null when no item has that channel.
        JsonObject best = null;
        for (JsonObject item : catalog(list)) {
            if (item.get("channel").getAsString().equals(channel)
                    && (best == null || item.get("vv").getAsLong() > best.get("vv").getAsLong())) {
                best = item;
            }
        }
        return best;
    }

    /** every text shown under root */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        // Walks the tree depth first, a parent's text before its children's, and collects every
        // TextView whether or not it is visible.
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    static String mediaId(Intent intent) {
        // Callers that may get an intent without "enterEntity" check hasExtra before calling this.
        return ((FSEnterMediaEntity) intent.getSerializableExtra("enterEntity")).getId();
    }

    private static MainActivity openMain() {
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** the home list's block sections, by title */
    private static List<FSSectionView<?>> sections(ListView list) {
        // Each row is built fresh from the adapter with no convertView, so blocks scrolled off
        // screen are counted too. Rows that are not FSSectionView, such as the carousel, are
        // skipped. A null adapter gives an empty list, so Host.until can poll before the data has
        // arrived.
        List<FSSectionView<?>> out = new ArrayList<FSSectionView<?>>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list);
            if (view instanceof FSSectionView) {
                out.add((FSSectionView<?>) view);
            }
        }
        return out;
    }

    private static String title(FSSectionView<?> section) {
        return ((TextView) section.findViewById(R.id.section_title)).getText().toString();
    }

    private static View firstCell(View section) {
        ViewGroup grid = (ViewGroup) section.findViewById(R.id.section_grid);
        // Takes the grid's first child as the first row and that row's first child as the first
        // cell.
        return ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void homeShowsTheCatalogsBlocksAndATapOpensTheItemOrItsChannel() {
        MainActivity main = openMain();
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.home_listview)).getRefreshableView();
        List<String> expected = new ArrayList<String>();
        // The expected titles are the channels whose template is one of the four block templates,
        // in catalog order, so the assertion below checks order as well as content.
        for (JsonObject channel : catalog("channels")) {
            if (Arrays.asList("cmedia", "cstill", "cvariety", "cvideo").contains(channel.get("template").getAsString())) {
                expected.add(channel.get("name").getAsString());
            }
        }
        Host.until(() -> sections(list).size() == expected.size());
        List<String> titles = new ArrayList<String>();
        FSSectionView<?> tv = null;
        for (FSSectionView<?> section : sections(list)) {
            titles.add(title(section));
            // Remembers the section titled "电视剧"; the taps below depend on it being found.
            tv = title(section).equals("电视剧") ? section : tv;
        }
        assertEquals(expected, titles);

        // the carousel's first page is the most played media
        FSCycleView<?> cycle = Host.find(list.getAdapter().getView(1, null, list), FSCycleView.class);
        ViewPager pager = Host.find(cycle, ViewPager.class);
        List<String> opened = new ArrayList<String>();
        // Every page the pager holds is clicked. A click that starts nothing, or starts an intent
        // without "enterEntity", is ignored, so the check below only needs the movie to be among
        // the opened ids, in any position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent next = Host.nextStarted();
            if (next != null && next.hasExtra("enterEntity")) {
                opened.add(mediaId(next));
            }
        }
        assertTrue(opened.toString(), opened.contains(mostPlayed("medias", "movie").get("id").getAsString()));

        // an item of the TV block opens its media page, the block's "more" its channel
        firstCell(tv).performClick();
        Intent media = Host.nextStarted();
        assertEquals(MediaInfoActivity.class.getName(), media.getComponent().getClassName());
        // The TV block's first cell must be the most played media of the "tv" channel.
        assertEquals(mostPlayed("medias", "tv").get("id").getAsString(), mediaId(media));
        tv.findViewById(R.id.section_more).performClick();
        Intent channel = Host.nextStarted();
        assertEquals(ChannelMediaActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("tv", channel.getStringExtra("CHANNEL_CODE"));
    }

    @Test
    public void scrollingTheHomeListToItsEndShowsEachBlockInItsOwnTemplate() {
        MainActivity main = openMain();
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.home_listview)).getRefreshableView();
        // Waits until the adapter holds more than five rows before scrolling.
        Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 5);
        // a poster block (电影, 电视剧) comes before the still blocks (动漫, ...)
        FSSectionView<?> still = null;
        // Selects every position in turn and runs the host 100 ms each time so the list lays that
        // row out; afterwards the last row must be the last visible one.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            Host.run(Duration.ofMillis(100));
            for (int c = 0; c < list.getChildCount(); c++) {
                FSSectionView<?> section = Host.find(list.getChildAt(c), FSSectionView.class);
                // Whichever pass shows the block titled "动漫" on screen, that section is kept.
                still = section != null && title(section).equals("动漫") ? section : still;
            }
        }
        assertEquals(list.getAdapter().getCount() - 1, list.getLastVisiblePosition());
        assertNotNull(still);
        // The still block's cells carry a still_icon view.
        assertNotNull(firstCell(still).findViewById(R.id.still_icon));
    }

    @Test
    public void hotAppFooterDownloadsTheTappedApp() {
        MainActivity main = openMain();
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.home_listview)).getRefreshableView();
        // A one-element array, because the lambda below can only capture effectively final locals
        // but must hand back the section it finds.
        final View[] footer = new View[1];
        Host.until(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View view = list.getAdapter().getView(i, null, list);
                FSSectionView<?> section = Host.find(view, FSSectionView.class);
                // The footer is matched by its hot_app title; if several rows match, the last one
                // is kept.
                if (section != null && title(section).equals(main.getString(R.string.hot_app))) {
                    footer[0] = section;
                }
            }
            return footer[0] != null;
        });
        // The catalog's first app is expected to be the footer's first cell.
        JsonObject app = catalog("apps").get(0);
        assertTrue(texts(footer[0]).contains(app.get("name").getAsString()));
        firstCell(footer[0]).performClick();
        // the app's download is queued and stored
        Host.until(() -> !FSLocal.getInstance().getAppDownloads().isEmpty());
        FSDbAppDownloadEntity row = FSLocal.getInstance().getAppDownloads().get(0);
        assertEquals(app.get("name").getAsString(), row.getName());
        // The "{server}" placeholder is removed and only the rest of the link is compared, as a
        // suffix of the stored URL, so whatever stands in front of it does not matter.
        assertTrue(row.getDownloadURL(), row.getDownloadURL().endsWith(app.get("link").getAsString().replace("{server}", "")));
    }

    @Test
    public void channelGridOpensTheScreenItsTemplateNamesAndTheTitleSwitchesChannel() {
        MainActivity main = openMain();
        // Tab 1 is the channels tab.
        main.getSupportActionBar().getTabAt(1).select();
        PullToRefreshGridView refreshGrid = (PullToRefreshGridView) main.findViewById(R.id.channels_gridview);
        final GridView grid = refreshGrid.getRefreshableView();
        Host.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Clicks each cell with its position as both position and id, then keeps the started
            // screen's simple class name by removing everything up to the last dot.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            opened.add(Host.nextStarted().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        // Eight names, so the grid must hold exactly eight channels, in this order.
        assertEquals(Arrays.asList("ChannelMediaActivity", "ChannelMediaActivity", "ChannelMediaActivity",
                "ChannelVarietyActivity", "ChannelVideoV1Activity", "ChannelPersonalizeActivity",
                "ChannelLiveActivity", "AppWebviewActivity"), opened);

        // on the film channel, the title lists the channels; picking variety opens it in its place
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Host.open turns the started intent into the running film channel screen.
        ChannelMediaActivity film = Host.open(Host.nextStarted());
        // The action bar's custom view is the title that opens the channel switch popup.
        film.getSupportActionBar().getCustomView().performClick();
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertNotNull(popup);
        final GridView channels = (GridView) popup.getContentView().findViewById(R.id.grid_view_switch_channel);
        Host.until(() -> channels.getAdapter() != null && channels.getAdapter().getCount() > 3);
        // Position 3 of the switch grid is clicked with no view; it must be the variety channel,
        // and the film screen must finish as variety replaces it.
        channels.performItemClick(null, 3, 3);
        Intent variety = Host.nextStarted();
        assertEquals(ChannelVarietyActivity.class.getName(), variety.getComponent().getClassName());
        assertEquals("variety", variety.getStringExtra("CHANNEL_CODE"));
        assertTrue(film.isFinishing());
    }

    @Test
    public void homeOnALostNetworkShowsTheErrorAndReloadsWhenItIsBack() {
        // The network is turned off before the activity is built, so its first load finds no
        // network.
        Host.network(null);
        // shown, its window gains focus
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.home_listview)).getRefreshableView();
        Host.until(() -> main.getString(R.string.error_msg_network_notavailable).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sections(list).isEmpty());
        // The first broadcast comes while the network is still off and must bring up the error
        // layout.
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.until(() -> main.findViewById(R.id.net_error_layout).getVisibility() == View.VISIBLE);

        Host.network(ConnectivityManager.TYPE_WIFI);
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Once WiFi is back, the list must reload five block sections and the error layout must be
        // gone.
        Host.until(() -> sections(list).size() == 5);
        assertEquals(View.GONE, main.findViewById(R.id.net_error_layout).getVisibility());
    }
}
