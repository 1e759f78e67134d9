/*
 * Robolectric tests drive the main screen's personal tab and the activities it opens, checking
 * which screens start, what their lists show and what stays stored afterwards. Each test begins
 * after Host.standard() runs. Static helpers play the part of the user: they tap adapter rows,
 * read the next started intent, and confirm the latest dialog, idling the main looper so that
 * posted work finishes before the asserts. Search expectations are not fixed values; found() works
 * them out from the ContentServer catalog, so counts and first items follow the catalog. Favourite
 * and history tests seed FSLocal directly, open the screen, then check both the rows and the
 * stored data after deleting in edit mode.
 */
package com.obrilor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrilor.qrcodescan.QrcodeScanActivity;
import com.obrilor.qrcodescan.ViewfinderView;
import com.obrilor.stubserver.ContentServer;
import com.obrilor.video.Host;
import com.obrilor.video.adapter.MainPersonalListViewAdapter;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.dld.DownloadService;
import com.obrilor.video.dld.FSDld;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.local.FSLocalType;
import com.zhadui.jl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The personal tab and the screens it opens: search, favourites, watch history, the QR scan and
 * the settings' cache clearing.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    /**
     * Runs before each test, so every test starts from the state Host.standard() sets up rather
     * than from what an earlier test left.
     */
    @Before
    public void setUp() {
        Host.standard();
    }

    // ---- helpers: what a user taps, and the catalog the server answers from

    static void tap(AdapterView<?> list, int position) {
        // Builds a fresh row view for the position, so the click listener gets the same view,
        // position and id arguments a real tap would give it.
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        View row = adapter.getView(position, null, list);
        list.performItemClick(row, position, adapter.getItemId(position));
        // Idling runs whatever the click posted, such as starting an activity or showing a dialog,
        // so the caller can assert on it at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longTap(AdapterView<?> list, int position) {
        // Calls the long-click listener directly with a null view and an id of 0. A listener that
        // reads either of those sees those values, and the call fails if no listener is set.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    }

    static Intent started(Class<?> type) {
        // The next started intent must name exactly the given class. An intent with no component
        // fails here instead of at the caller.
        Intent intent = Host.nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String enteredId(Intent intent) {
        // The screens pass the entry under "enterEntity". The cast fails if that extra holds
        // another type.
        return ((FSEnterMediaEntity) intent.getSerializableExtra("enterEntity")).getId();
    }

    static void confirm() {
        // The latest dialog must be an AlertDialog. Its positive button is pressed, then the
        // looper is idled so the confirmed action has finished before any assert.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the catalog's items whose name or actor holds q, most played first, as the server searches */
    static List<JsonObject> found(String list, String q) throws Exception {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject item : ContentServer.shared().getCatalog().list(list)) {
            // An item with no actor is treated as an empty actor, so only its name can match.
            String actor = item.has("actor") ? item.get("actor").getAsString() : "";
            if (item.get("name").getAsString().contains(q) || actor.contains(q)) {
                out.add(item);
            }
        }
        // Sorted by "vv", descending. List.sort is stable, so items with equal counts keep their
        // catalog order. For example, counts 30, 50 and 10 come out as 50, 30, 10.
        out.sort(Comparator.comparingLong((JsonObject o) -> o.get("vv").getAsLong()).reversed());
        return out;
    }

    /** the flat positions of a sectioned list's rows (not its headers) */
    static List<Integer> rows(ListView list) {
        List<Integer> rows = new ArrayList<Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Positions whose item is null are treated as section headers and skipped. For header,
            // row, row, header, row the result is [1, 2, 4].
            if (list.getAdapter().getItem(i) != null) {
                rows.add(i);
            }
        }
        return rows;
    }

    /** the main screen with its personal tab chosen */
    static ListView personalTab() {
        // setup() takes the activity through create, start, resume and visible before the tab is
        // chosen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionBar bar = main.getSupportActionBar();
        bar.selectTab(bar.getTabAt(2));
        // The tab's list and its adapter can appear only after the tab is selected, so the helper
        // polls until both exist.
        Host.until(() -> {
            ListView list = (ListView) main.findViewById(R.id.personal_listview);
            return list != null && list.getAdapter() != null;
        });
        return (ListView) main.findViewById(R.id.personal_listview);
    }

    static int row(ListView list, int text) {
        // The ListView wraps the personal adapter in a HeaderViewListAdapter, so the search runs
        // over the wrapped adapter. The index it returns is then used against the wrapper in tap
        // and badge. The two line up only while the list has no header views.
        MainPersonalListViewAdapter adapter = (MainPersonalListViewAdapter)
                ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The row's text is a string resource id, so it is compared as an int.
            if (adapter.getItem(i).text == text) {
                return i;
            }
        }
        // Fails the test when no entry carries that string, rather than returning a position that
        // would click the wrong row.
        throw new AssertionError("no row " + text);
    }

    static String badge(ListView list, int text) {
        // The empty string means the badge view is hidden. Any visible text, even "0", is returned
        // as shown.
        View view = list.getAdapter().getView(row(list, text), null, list);
        TextView more = (TextView) view.findViewById(R.id.personal_item_more);
        return more.getVisibility() == View.VISIBLE ? more.getText().toString() : "";
    }

    // ---- J23, J31: the personal tab

    @Test
    public void personalTabOpensItsEntriesSharesAndShowsTheDownloadBadge() {
        ListView list = personalTab();
        // entries[i] must open screens[i]; both arrays keep the same order.
        int[] entries = {R.string.register_login, R.string.download_manager, R.string.watch_history,
                R.string.personal_my_favorites, R.string.setting, R.string.personal_question_feedback,
                R.string.about};
        Class<?>[] screens = {LoginActivity.class, DownloadActivity.class, PlayHistoryActivity.class,
                FavoriteActivity.class, SettingActivity.class, FeedbackActivity.class, AboutActivity.class};
        // Each tap's started screen is checked before the next tap, so an entry that opens nothing
        // or the wrong screen fails on its own entry.
        for (int i = 0; i < entries.length; i++) {
            tap(list, row(list, entries[i]));
            started(screens[i]);
        }
        // J31: its scan entry opens the scan screen, which shows the camera preview under the viewfinder
        tap(list, row(list, R.string.personal_qrcode_scan));
        QrcodeScanActivity scan = Host.open(started(QrcodeScanActivity.class));
        // isShown is true only when the view and all its ancestors are visible and attached.
        assertTrue(scan.findViewById(R.id.qrcode_preview).isShown());
        assertTrue(Host.find(scan.getWindow().getDecorView(), ViewfinderView.class).isShown());

        // share: a chooser over a text that carries the app's download address
        tap(list, row(list, R.string.personal_share_to_friends));
        // Sharing goes through a system chooser, so the send intent is read back from the
        // chooser's EXTRA_INTENT.
        Intent chooser = Host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("obrilor_video_phone.apk"));

        // two episodes queued as the media page queues them show as a badge at once
        assertEquals("", badge(list, R.string.download_manager));
        // Two episodes of the same media are queued with the arguments the media page uses, one
        // after the other.
        FSDld.getInstance().add("108", "宫墙柳", "108001", "高清", "1", "宫墙柳 第1集", "hd");
        FSDld.getInstance().add("108", "宫墙柳", "108002", "高清", "2", "宫墙柳 第2集", "hd");
        ServiceController<DownloadService> service = null;
        Intent queued;
        // Drains every service start the queueing asked for. One controller is built from the
        // first intent, and each later intent is delivered to that same service with start ids 1,
        // 2 and so on, as for a running service.
        for (int id = 1; (queued = shadowOf(Host.app()).getNextStartedService()) != null; id++) {
            service = service != null ? service : Robolectric.buildService(DownloadService.class, queued).create();
            service.withIntent(queued).startCommand(0, id);
        }
        // Once both starts have been handled, the badge shows the two unfinished episodes.
        assertEquals("2", badge(list, R.string.download_manager));
        // they run to the end here, so no later test meets them
        Host.until(() -> FSDld.getInstance().getUnCompletedCount() == 0);
    }

    // ---- J27: clear cache

    @Test
    public void clearCacheFromTheSettingsEmptiesTheImageAndAnswerCaches() throws Exception {
        // a poster on disk and a home answer kept, as the screens keep them
        String poster = ContentServer.shared().getCatalog().getBase() + "/img/m101p.png";
        // cacheOnDisk(true) makes the synchronous load write the poster into the loader's disk
        // cache.
        ImageLoader.getInstance().loadImageSync(poster, new DisplayImageOptions.Builder().cacheOnDisk(true).build());
        // The handler does nothing; only the side effect of the answer being kept under the cache
        // directory matters.
        FSDas.getInstance().get(FSDasReq.PO_HOME_V7, null, new FSHandler() {
            @Override
            public void onSuccess(SResp sresp) {
            }

            @Override
            public void onFailed(EResp eresp) {
            }
        });
        // The cached file for the poster URL; its folder also holds whatever else the loader has
        // cached in this run.
        File image = ImageLoader.getInstance().getDiskCache().get(poster);
        File answers = new File(Host.app().getCacheDir(), "das");
        // The request answers asynchronously, so the test waits until the answer folder holds at
        // least one file.
        Host.until(() -> answers.list().length > 0);
        // the image folder is the loader's for the whole run: what it holds now is checked
        List<File> kept = new ArrayList<File>(Arrays.asList(answers.listFiles()));
        kept.addAll(Arrays.asList(image.getParentFile().listFiles()));
        // Proves the poster really reached the disk before clearing, so the check after clearing
        // is not empty.
        assertTrue(kept.contains(image));

        SettingActivity setting = Host.open(new Intent(Host.app(), SettingActivity.class));
        setting.findViewById(R.id.setting_clear_cache).performClick();
        // Clearing runs only after the confirm dialog is accepted.
        confirm();
        assertEquals(setting.getString(R.string.clean_cache_success), ShadowToast.getTextOfLatestToast());
        // Every file in the snapshot must be deleted; the path is the failure message, naming the
        // survivor.
        for (File file : kept) {
            assertFalse(file.getPath(), file.exists());
        }
    }

    // ---- J24: search

    @Test
    public void searchFromAHotWordListsMediaAndVideosAndOpensThem() throws Exception {
        SearchActivity search = Host.open(new Intent(Host.app(), SearchActivity.class));
        AdapterView<?> hot = (AdapterView<?>) search.findViewById(R.id.search_hotword_list);
        Host.until(() -> hot.getAdapter() != null);
        // every media's actors hold a space: this is the catalog by plays
        String word = found("medias", " ").get(0).get("name").getAsString();
        assertEquals(8, hot.getAdapter().getCount());
        assertEquals(word, hot.getAdapter().getItem(0));

        // typing asks for hints
        ((EditText) search.findViewById(R.id.search_inputbox)).setText("长");
        ListView hints = (ListView) search.findViewById(R.id.search_prompt_listview);
        Host.until(() -> hints.getAdapter() != null && hints.getAdapter().getCount() > 0);
        // Hints list matching media and videos together, so the count is the sum of both searches.
        assertEquals(found("medias", "长").size() + found("videos", "长").size(), hints.getAdapter().getCount());
        assertTrue(hints.isShown());

        // a tap on the hot word stores it first in the history and shows its results
        tap(hot, 0);
        // The search screen finishes itself once it hands the word to the result screen.
        assertTrue(search.isFinishing());
        assertEquals(word, SearchActivity.getHistoryList().get(0));
        Intent intent = started(SearchResultActivity.class);
        assertEquals(word, intent.getStringExtra("searchKey"));
        SearchResultActivity result = Host.open(intent);
        ListView media = (ListView) result.findViewById(R.id.search_mediat_listview);
        // The media tab loads first; the video tab is only checked after its header is clicked.
        Host.until(() -> media.getAdapter().getCount() > 0);
        List<JsonObject> medias = found("medias", word);
        assertEquals(medias.size(), media.getAdapter().getCount());
        tap(media, 0);
        assertEquals(medias.get(0).get("id").getAsString(), enteredId(started(MediaInfoActivity.class)));

        result.findViewById(R.id.search_video_textview).performClick();
        ListView video = (ListView) result.findViewById(R.id.search_video_listview);
        Host.until(() -> video.getAdapter() != null && video.getAdapter().getCount() > 0);
        List<JsonObject> videos = found("videos", word);
        assertEquals(videos.size(), video.getAdapter().getCount());
        // Taps position 1, the second most played matching video, so the check depends on the sort
        // order as well as the contents.
        tap(video, 1);
        assertEquals(videos.get(1).get("id").getAsString(), enteredId(started(VideoInfoActivity.class)));
    }

    @Test
    public void searchRefusesEmptyTextPagesToTheEndAndFallsBackToVideos() throws Exception {
        SearchActivity search = Host.open(new Intent(Host.app(), SearchActivity.class));
        // The input box is still empty here.
        search.findViewById(R.id.search_start).performClick();
        assertEquals(search.getString(R.string.search_text), ShadowToast.getTextOfLatestToast());
        // An empty search starts nothing and adds no history, only a toast.
        assertNull(Host.nextStarted());
        assertTrue(SearchActivity.getHistoryList().isEmpty());

        // a word every media's actors hold comes in pages of 9, appended as the list reaches its end
        ((EditText) search.findViewById(R.id.search_inputbox)).setText(" ");
        search.findViewById(R.id.search_start).performClick();
        SearchResultActivity result = Host.open(started(SearchResultActivity.class));
        ListView media = (ListView) result.findViewById(R.id.search_mediat_listview);
        Host.until(() -> media.getAdapter().getCount() > 0);
        int all = found("medias", " ").size();
        // Pages hold 9 items. With 14 matches the list shows 9, then 14 after the first scroll,
        // and a third scroll only raises the no-data toast.
        assertEquals(Math.min(9, all), media.getAdapter().getCount());
        scrollToEnd(media);
        Host.until(() -> media.getAdapter().getCount() == Math.min(18, all));
        // Resetting lets the wait below see only a toast raised by the next scroll.
        ShadowToast.reset();
        scrollToEnd(media);
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(result.getString(R.string.havenodata), ShadowToast.getTextOfLatestToast());
        // After the no-data toast the list keeps every match and nothing is repeated.
        assertEquals(all, media.getAdapter().getCount());

        // a word only videos hold: no media, and the video tab shows its results
        EditText box = (EditText) result.findViewById(R.id.search_result_inputbox);
        box.setText("花絮");
        result.findViewById(R.id.search_result_start).performClick();
        ListView video = (ListView) result.findViewById(R.id.search_video_listview);
        Host.until(() -> video.getAdapter() != null && video.getAdapter().getCount() > 0);
        assertEquals(found("videos", "花絮").size(), video.getAdapter().getCount());
        // With no media matches the media tab shows its empty view while the video tab holds the
        // results.
        assertEquals(View.VISIBLE, result.findViewById(R.id.search_media_no_content).getVisibility());
        // A search made on the result screen also goes to the front of the history.
        assertEquals("花絮", SearchActivity.getHistoryList().get(0));

        // a word nothing holds: both tabs say so
        box.setText("无此片");
        result.findViewById(R.id.search_result_start).performClick();
        Host.until(() -> result.findViewById(R.id.search_video_no_content).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, result.findViewById(R.id.search_media_no_content).getVisibility());
        // Both lists are emptied; neither keeps rows from the previous word.
        assertEquals(0, media.getAdapter().getCount());
        assertEquals(0, video.getAdapter().getCount());
    }

    @Test
    public void aNewWordShowsOnlyItsOwnMediaWhenTheWordBeforeAnswersLate() throws Exception {
        // the screen asks for a word every media's actors hold; before that answer is handled
        // (the main looper is not idled) the user searches a word one media holds
        ActivityController<SearchResultActivity> opening = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(Host.app(), SearchResultActivity.class).putExtra("searchKey", " "))
                .create().start().postCreate(null).resume();
        SearchResultActivity result = opening.get();
        ((EditText) result.findViewById(R.id.search_result_inputbox)).setText("深海");
        result.findViewById(R.id.search_result_start).performClick();
        opening.visible();
        // every answer asked for is in and handled, the late one of the first word too
        ListView media = (ListView) result.findViewById(R.id.search_mediat_listview);
        // settle() lets both answers arrive. The " " answer comes after the second search was
        // made.
        Host.settle();
        List<JsonObject> medias = found("medias", "深海");
        assertEquals(1, medias.size());
        // One row only: the late answer for the first word must neither replace nor add to the
        // second word's single match.
        assertEquals(1, media.getAdapter().getCount());
        assertEquals(medias.get(0).get("id").getAsString(),
                ((FSBaseEntity.Media) media.getAdapter().getItem(0)).getId());
    }

    private static void scrollToEnd(ListView list) {
        // AbsListView has no getter for its scroll listener, so the private field is read by
        // reflection.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int count = list.getAdapter().getCount();
        // Reports the last row as the only one visible. With 9 rows this is onScroll(list, 8, 1,
        // 9). The idle state change that follows completes a scroll that ends at the bottom.
        listener.onScroll(list, count - 1, 1, count);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    // ---- J25: favourites

    @Test
    public void favouritesListOpenAndDeleteInEditMode() {
        // as the media page stores them (clickCollect)
        FSLocal.getInstance().addMediaFavorite("101", "星际归途");
        // Added after 101, and it is listed first below, so the newest favourite is on top.
        FSLocal.getInstance().addMediaFavorite("106", "山海情长");
        FavoriteActivity favorites = Host.open(new Intent(Host.app(), FavoriteActivity.class));
        ListView list = (ListView) favorites.findViewById(R.id.media_list_listview);
        List<Integer> rows = rows(list);
        assertEquals(2, rows.size());
        TextView name = (TextView) list.getAdapter().getView(rows.get(0), null, list)
                .findViewById(R.id.favorite_item_medianame);
        assertEquals("山海情长", name.getText().toString());
        tap(list, rows.get(1));
        // Row 1 holds the earlier favourite, 101.
        assertEquals("101", enteredId(started(MediaInfoActivity.class)));

        // a long press starts editing with that row chosen; delete asks, then removes it
        longTap(list, rows.get(0));
        assertEquals(favorites.getString(R.string.selected_count, 1),
                ((TextView) favorites.findViewById(R.id.view_delete_num)).getText().toString());
        // The counter view is also the delete button; deleting waits for the dialog.
        favorites.findViewById(R.id.view_delete_num).performClick();
        confirm();
        assertEquals(1, FSLocal.getInstance().getFavorites().size());
        assertEquals("101", FSLocal.getInstance().getFavorites().get(0).getMediaID());
        assertEquals(1, rows(list).size());

        // edit, select all, delete: the list is empty
        favorites.findViewById(R.id.view_title_delete_text).performClick();
        favorites.findViewById(R.id.view_select_all).performClick();
        favorites.findViewById(R.id.view_delete_num).performClick();
        confirm();
        assertTrue(FSLocal.getInstance().getFavorites().isEmpty());
        // Once the last favourite is removed, the empty view is shown in place of the list.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.media_list_no_content).getVisibility());
    }

    // ---- J26: watch history

    @Test
    public void historyShowsTodaysMediaAndVideosOpensAndDeletesThem() {
        // as the player stores them
        FSLocalType.VHistory his = new FSLocalType.VHistory();
        his.setMediaID("106");
        his.setMediaName("山海情长");
        his.setEpisodeID("e1062");
        his.setEpisodeNum("2");
        his.setEpisodeName("第2集");
        his.setMediaType(FSDbType.MediaType.MEDIA.getName());
        FSLocal.getInstance().addMediaHistory(his);
        // Stores progress for episode 2; the first number comes back as the entry's playTime
        // below.
        FSLocal.getInstance().updateMediaHistory("106", "2", 65000, 2400000);
        FSLocal.getInstance().addVideoHistory("202", "猫咪的一天");
        FSLocal.getInstance().updateVideoHistory("202", 5000, 60000);

        PlayHistoryActivity history = Host.open(new Intent(Host.app(), PlayHistoryActivity.class));
        ListView media = mediaList(history, 0);
        List<Integer> rows = rows(media);
        assertEquals(1, rows.size());
        // under "today"
        TextView head = (TextView) media.getAdapter().getView(rows.get(0) - 1, null, media)
                .findViewById(R.id.history_head_text);
        assertEquals(history.getString(R.string.personal_play_history_today), head.getText().toString());
        tap(media, rows.get(0));
        Intent intent = started(MediaInfoActivity.class);
        FSEnterMediaEntity entry = (FSEnterMediaEntity) intent.getSerializableExtra("enterEntity");
        assertEquals("106", entry.getId());
        assertEquals("e1062", entry.geteId());
        assertEquals("2", entry.geteNum());
        // playTime has no getter, so it is read by reflection; it carries the position saved for
        // that episode.
        assertEquals(65000, (int) ReflectionHelpers.getField(entry, "playTime"));

        // Switching to the video page before deleting makes the delete act on video history only.
        history.findViewById(R.id.viewpager_video_textview).performClick();
        ListView videos = mediaList(history, 1);
        tap(videos, rows(videos).get(0));
        Intent video = started(VideoInfoActivity.class);
        assertEquals("202", enteredId(video));
        assertEquals(5000, (int) ReflectionHelpers.getField(video.getSerializableExtra("enterEntity"), "playTime"));

        // edit, select all, delete: the video history is gone, the media history stays
        history.findViewById(R.id.view_title_delete_text).performClick();
        history.findViewById(R.id.view_select_all).performClick();
        history.findViewById(R.id.view_delete_num).performClick();
        confirm();
        // Select all covers only the page shown, so the media history survives.
        assertTrue(FSLocal.getInstance().getVideoHistories().isEmpty());
        assertEquals(1, FSLocal.getInstance().getMediaHistories().size());
    }

    private static ListView mediaList(PlayHistoryActivity history, int page) {
        ViewPager pager = (ViewPager) history.findViewById(R.id.history_viewpager);
        // Waits for the pager to reach the page, then takes the fragment at the same index. This
        // assumes the fragment manager lists the page fragments in page order.
        Host.until(() -> pager.getCurrentItem() == page);
        Fragment fragment = history.getSupportFragmentManager().getFragments().get(page);
        ListView list = (ListView) fragment.getView().findViewById(R.id.history_listview);
        // The fragment fills its list asynchronously, so the helper waits for an adapter before
        // returning.
        Host.until(() -> list.getAdapter() != null);
        return list;
    }
}
