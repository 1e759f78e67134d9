/*
 * Drives the live TV screens under Robolectric against the shared stub content server: the channel
 * screen's station list and booking deletion, then the live page's stream, seven-date programme
 * guide, booking with its alarm and notification, and cancelling a booking. Each test starts a
 * screen through its static starter from a throwaway caller activity, opens the Activity from the
 * Intent that Host recorded, and polls with Host.until while data loads asynchronously. The
 * private helpers find fragments, unwrap pull-to-refresh lists and skip header views, so tests
 * address stations and programmes by their zero-based place in the data. Stored bookings are read
 * back through FSLocal, and alarms and notifications through the Robolectric shadows.
 */
package com.obrilor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrilor.stubserver.ContentServer;
import com.obrilor.video.Host;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.utils.FSAppInformation;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSLiveEpgEntity;
import com.obrilor.video.entity.FSLivePlayEntity;
import com.obrilor.video.fragment.LiveEpgFragment;
import com.obrilor.video.fragment.LiveOrderFragment;
import com.obrilor.video.fragment.LiveRecommendFragment;
import com.obrilor.video.live.LiveVideoView;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.mobile.manage.Transfer;
import com.zhadui.jl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/** J17 live channel, J18 live play and programme guide with bookings and their reminder. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /**
     * The catalog's live stations in catalog order; the tests index up to 2, so the catalog must
     * hold at least three, each with id, name, a ts array and a schedule array.
     */
    private List<JsonObject> lives;

    @Before
    public void setUp() throws Exception {
        // Runs before the catalog read so the read and every screen the test opens see the host's
        // standard setup.
        Host.standard();
        lives = ContentServer.shared().getCatalog().list("lives");
    }

    /**
     * Returns the first attached fragment that is an instance of type, or null when none is
     * attached; callers dereference the result at once, so the fragment must already be added when
     * this is called.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static ListView list(Fragment fragment) {
        // Unwraps the pull-to-refresh wrapper to its inner ListView, which carries the adapter and
        // the header and footer counts the row helpers need; the fragment's view must already
        // exist.
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.pullListView)).getRefreshableView();
    }

    /** the row views the adapter gives, headers left out */
    private static View row(ListView list, int index) {
        ListAdapter adapter = list.getAdapter();
        // The index is shifted past headers, so with one header row(list, 0) asks the adapter for
        // position 1. A null convertView makes the adapter build a fresh view bound to the item's
        // current state, which the cancellation test needs after notifyDataSetChanged.
        return adapter.getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Counts data rows only: an adapter count of 5 with one header and one footer gives 3. A
        // missing adapter counts as 0, so Host.until can poll this before the list is filled.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View tab(View indicator, int position) {
        // Expects the indicator's first child to be a ViewGroup holding the tabs in order;
        // getChildAt returns null past the last tab, which guide polls for.
        return ((ViewGroup) ((ViewGroup) indicator).getChildAt(0)).getChildAt(position);
    }

    /** the screen a starter is called from */
    private static Activity caller() {
        // A bare activity taken through its full lifecycle gives the starters a real Context; the
        // Intent they fire is then taken with Host.nextStarted.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static LivePlayEpgActivity openLive(String id) {
        // Only the station id changes between tests; the other entry fields are fixed, and the
        // live page is opened from the Intent the starter fired.
        LivePlayEpgActivity.start(caller(), new FSEnterMediaEntity(id, null, null, 0, "7", "live", null));
        return Host.open(Host.nextStarted());
    }

    /** the guide page of the date tab at position, once its programmes are listed */
    private static ListView guide(LivePlayEpgActivity activity, int position) {
        View indicator = activity.findViewById(R.id.indicator);
        // The date tabs appear only after the page has loaded its dates, so the wait must come
        // before the click.
        Host.until(() -> tab(indicator, position) != null);
        tab(indicator, position).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Asks the pager's adapter for the page at position to reach the LiveEpgFragment behind
        // the clicked tab; the next wait covers both its view being created and its programmes
        // arriving.
        final LiveEpgFragment page = (LiveEpgFragment) pager.getAdapter().instantiateItem(pager, position);
        Host.until(() -> page.getView() != null && rows(list(page)) > 0);
        return list(page);
    }

    private static FSLiveEpgEntity.Epg programme(ListView guide, int index) {
        // Uses the same header offset as row, so programme(guide, i) and row(guide, i) always
        // refer to the same entry.
        return (FSLiveEpgEntity.Epg) guide.getAdapter().getItem(guide.getHeaderViewsCount() + index);
    }

    /**
     * Seeds two bookings straight into storage, checks that the recommend list shows every station
     * in catalog order and that tapping the second starts its live page, then deletes the first
     * booking through edit mode and checks storage, the list and a recreated screen.
     */
    @Test
    public void liveChannelListsTheStationsAndDeletesAChosenBooking() {
        // two bookings made earlier on the guide
        for (int i = 0; i < 2; i++) {
            FSDbLiveOrderEntity order = new FSDbLiveOrderEntity();
            order.setId(lives.get(i).get("id").getAsString());
            // Gives the bookings epg ids "100" and "101", so after the first row is deleted the
            // one left is known by "101".
            order.setEpgId(String.valueOf(100 + i));
            order.setName("节目" + i);
            order.setTv(lives.get(i).get("name").getAsString());
            order.setTime("20:00");
            // Starts one hour and ends two hours from now, in seconds, so both bookings are still
            // upcoming when listed.
            long now = System.currentTimeMillis() / 1000;
            order.setTimestamp(now + 3600);
            order.setEndtimestamp(now + 7200);
            FSLocal.getInstance().addLiveOrder(order);
        }

        ChannelLiveActivity.start(caller(), "live", "7", "直播");
        ActivityController<ChannelLiveActivity> screen =
                Robolectric.buildActivity(ChannelLiveActivity.class, Host.nextStarted()).setup();
        ChannelLiveActivity activity = screen.get();
        final ListView recommend = list(fragment(activity, LiveRecommendFragment.class));
        Host.until(() -> rows(recommend) == lives.size());
        for (int i = 0; i < lives.size(); i++) {
            assertEquals(lives.get(i).get("name").getAsString(),
                    ((TextView) row(recommend, i).findViewById(R.id.live_tv)).getText().toString());
        }
        // a station opens its live page
        int position = recommend.getHeaderViewsCount() + 1;
        // The position is absolute in the adapter, headers plus 1, which is lives.get(1), the
        // station the id check below expects; the position is also passed as the row id.
        recommend.performItemClick(null, position, position);
        Intent live = Host.nextStarted();
        assertEquals(LivePlayEpgActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(lives.get(1).get("id").getAsString(), live.getStringExtra("vId"));

        // the bookings tab: edit, tick the first, delete, confirm
        tab(activity.findViewById(R.id.indicator), 1).performClick();
        // Advances simulated time so the tab switch and the bookings load complete before the list
        // is read.
        Host.run(Duration.ofMillis(600));
        LiveOrderFragment orders = fragment(activity, LiveOrderFragment.class);
        ListView bookings = list(orders);
        assertEquals(2, rows(bookings));
        View edit = activity.findViewById(R.id.action_refresh);
        assertNotNull(edit);
        edit.performClick();
        // The first row is the booking with epg id "100"; ticking its toggle marks it, and
        // view_delete_num opens the confirmation dialog.
        View first = row(bookings, 0);
        ((ToggleButton) first.findViewById(R.id.delete)).performClick();
        activity.findViewById(R.id.view_delete_num).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(Duration.ofMillis(600));
        List<FSDbLiveOrderEntity> left = FSLocal.getInstance().getAllLiveOrder();
        assertEquals(1, left.size());
        assertEquals("101", left.get(0).getEpgId());
        assertEquals(1, rows(bookings));

        // recreated on the bookings page, as after a rotation: the booking left is listed again
        ChannelLiveActivity restored = screen.recreate().get();
        Host.run(Duration.ofMillis(600));
        ListView shown = list(fragment(restored, LiveOrderFragment.class));
        assertEquals(1, rows(shown));
        assertEquals(lives.get(1).get("name").getAsString(),
                ((TextView) row(shown, 0).findViewById(R.id.order_item_tv)).getText().toString());
    }

    /**
     * Opens station 0's live page, waits for its stream to play, books a programme on tomorrow's
     * guide, checks the stored booking and its alarm, fires the alarm and follows the notification
     * through StartActivity back to the live page.
     */
    @Test
    public void livePagePlaysTheStationAndABookedProgrammeRemindsAndOpensIt() throws Exception {
        JsonObject station = lives.get(0);
        String id = station.get("id").getAsString();
        LivePlayEpgActivity activity = openLive(id);

        // the live stream: the selected definition's p2p live task hands its URL to the player
        String hd = station.getAsJsonArray("ts").get(0).getAsJsonObject().get("infohash").getAsString();
        // Waits until the transfer layer plays the infohash of the station's first ts entry, which
        // shows the first definition was chosen.
        Host.until(() -> hd.equals(Transfer.getInstance().getPlayInfoHash()));
        final SurfaceView surface = Host.find(activity.getWindow().getDecorView(), SurfaceView.class);
        Host.until(() -> surface.getVisibility() == View.VISIBLE);
        // Robolectric never creates a SurfaceView's surface itself, so each registered callback is
        // told the surface exists, as a window would; the player can only advance its position
        // after this.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        final LiveVideoView video = Host.find(activity.getWindow().getDecorView(), LiveVideoView.class);
        Host.until(() -> video.getCurrentPosition() > 0);

        // seven dates with today chosen; tomorrow's programmes are all bookable
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Seven date pages with page 3 current means three days before today and three after, so
        // page 2 is yesterday and page 4 tomorrow.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        ListView tomorrow = guide(activity, 4);
        // Tomorrow's guide has one row per entry in the station's schedule array.
        assertEquals(station.getAsJsonArray("schedule").size(), rows(tomorrow));
        FSLiveEpgEntity.Epg epg = programme(tomorrow, 1);
        TextView book = (TextView) row(tomorrow, 1).findViewById(R.id.status);
        // "预约" is the label of a programme that can still be booked.
        assertEquals("预约", book.getText().toString());
        book.performClick();

        List<FSDbLiveOrderEntity> orders = FSLocal.getInstance().getAllLiveOrder();
        assertEquals(1, orders.size());
        assertEquals(epg.getId(), orders.get(0).getEpgId());
        assertEquals(id, orders.get(0).getId());
        assertEquals(station.get("name").getAsString(), orders.get(0).getTv());
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The reminder is set three minutes before the start: a start timestamp of 1000 s gives
        // 1,000,000 ms minus 180,000 ms, so 820,000 ms.
        assertEquals(epg.getTimestamp() * 1000L - 3 * 60 * 1000L, alarm.getTriggerAtMs());

        // the alarm goes off: a notification that opens the station's live page
        alarm.operation.send();
        // The notification is looked up with the epg id parsed as an int, so the catalog's
        // programme ids must be numeric.
        Host.until(() -> shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Integer.parseInt(epg.getId())) != null);
        Notification notification = shadowOf((NotificationManager) Host.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Integer.parseInt(epg.getId()));
        assertEquals(epg.getName(), shadowOf(notification).getContentTitle().toString());
        // the app has run before: no first-run guide
        FSPreference.getInstance().putInt(FSPreference.PrefID.PREF_GUIDE_MARK,
                FSAppInformation.getVersionCode(Host.app()));
        // getSavedIntent yields the Intent inside the notification's PendingIntent, which is then
        // opened as StartActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        StartActivity start = Host.open(tap);
        Intent opened = null;
        // StartActivity forwards only after some delay, so simulated time advances one second at a
        // time for up to 20 s; if nothing starts, opened stays null and the next line fails.
        for (int i = 0; i < 20 && opened == null; i++) {
            Host.run(Duration.ofSeconds(1));
            opened = Host.nextStarted();
        }
        assertEquals(LivePlayEpgActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("vId"));
        assertTrue(start.isFinishing());
    }

    /**
     * Checks that an ended programme cannot be booked, that a booking shows as booked when the
     * live page is opened again, and that tapping it removes both the stored booking and its
     * alarm.
     */
    @Test
    public void endedProgrammeIsNotBookedAndABookingShownAgainIsCancelled() throws Exception {
        String id = lives.get(1).get("id").getAsString();
        LivePlayEpgActivity activity = openLive(id);
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);

        // yesterday's programmes have all ended: a tap books nothing
        ListView yesterday = guide(activity, 2);
        TextView ended = (TextView) row(yesterday, 0).findViewById(R.id.status);
        // "已结束" is the label of a programme that has already ended; it stays the same after the
        // tap.
        assertEquals("已结束", ended.getText().toString());
        ended.performClick();
        assertEquals("已结束", ended.getText().toString());
        assertEquals(0, FSLocal.getInstance().getAllLiveOrder().size());
        // A tap on an ended programme schedules no reminder either.
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());

        // a booking made on tomorrow's guide shows as booked when the page is opened again
        ListView tomorrow = guide(activity, 4);
        FSLiveEpgEntity.Epg epg = programme(tomorrow, 2);
        row(tomorrow, 2).findViewById(R.id.status).performClick();
        assertEquals(1, FSLocal.getInstance().getAllLiveOrder().size());
        // Finishing and reopening the page makes the guide rebuild its row states from the stored
        // bookings.
        activity.finish();
        LivePlayEpgActivity again = openLive(id);
        ListView shown = guide(again, 4);
        TextView booked = (TextView) row(shown, 2).findViewById(R.id.status);
        assertEquals("已预约", booked.getText().toString());
        // The booked row is still the same programme, so the booked state belongs to that epg id.
        assertEquals(epg.getId(), programme(shown, 2).getId());

        // tapping it cancels the booking and its reminder
        booked.performClick();
        // The row returns to the bookable label after the cancel, and the next two checks show the
        // booking and its alarm are gone.
        assertEquals("预约", booked.getText().toString());
        assertEquals(0, FSLocal.getInstance().getAllLiveOrder().size());
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
    }

    /**
     * Books a programme, reopens the page to see it booked, cancels it there, then has the list
     * rebuild its rows and checks that the row offers booking again.
     */
    @Test
    public void aCancelledBookingIsNotShownAsBookedWhenItsRowIsShownAgain() {
        String id = lives.get(2).get("id").getAsString();
        // booked on tomorrow's guide; the page opened again shows it booked
        LivePlayEpgActivity activity = openLive(id);
        row(guide(activity, 4), 3).findViewById(R.id.status).performClick();
        assertEquals(1, FSLocal.getInstance().getAllLiveOrder().size());
        activity.finish();
        ListView shown = guide(openLive(id), 4);
        TextView booked = (TextView) row(shown, 3).findViewById(R.id.status);
        assertEquals("已预约", booked.getText().toString());

        // cancelled there: once the list redraws its rows, it offers the booking again
        booked.performClick();
        assertEquals(0, FSLocal.getInstance().getAllLiveOrder().size());
        ((BaseAdapter) ((HeaderViewListAdapter) shown.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("预约", ((TextView) row(shown, 3).findViewById(R.id.status)).getText().toString());
    }

    /**
     * Checks that a live answer whose stream list is empty still starts the player and shows the
     * answer's name as the title.
     */
    @Test
    public void aLiveAnswerWithNoStreamStillStartsThePlayer() {
        JsonObject station = lives.get(1);
        LivePlayEpgActivity activity = openLive(station.get("id").getAsString());
        // Waiting for the station's own name first ensures the page's normal answer has been
        // handled, so the answer injected below comes after it.
        Host.until(() -> station.get("name").getAsString().equals(((TextView) activity
                .findViewById(R.id.live_samll_screen_cover_title)).getText().toString()));

        // an answer with an empty stream list: the player starts anyway, under the answer's name
        activity.mDasHandler.onSuccess(new FSHandler.SResp(null, new Gson().fromJson(
                "{\"name\":\"无信号\",\"ts\":[]}", FSLivePlayEntity.class), FSHandler.SResp.Type.SERVER, false));
        assertEquals("无信号", ((TextView) activity.findViewById(R.id.live_samll_screen_cover_title)).getText().toString());
    }
}
