/*
 * Calls FSLocal the way the screens and the player do, then reads the results back: favourites,
 * media and video history, live bookings and media download rows. Each test adds rows and checks
 * what the getters return. Deletions use the record ids that the returned lists or callbacks
 * supply, except for live bookings, which are deleted by their epg id. All four tests share the
 * singleton store opened by the app's start-up.
 */
package com.obrilor.video.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbFavoriteEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.entity.FSLiveEpgEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store as the screens use it; the app's own start-up (FSInit) has opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    private final FSLocal local = FSLocal.getInstance();

    @Test
    public void favouritesAreAddedListedAndDeleted() {
        local.addMediaFavorite("m1", "First");
        local.addMediaFavorite("m2", "Second");
        // Adding m2 twice still leaves two favourites, so a duplicate add does not create a second
        // row.
        local.addMediaFavorite("m2", "Second");
        assertTrue(local.hasMediaFavorite("m1"));
        // A media favourite is not found by the video lookup under the same id.
        assertFalse(local.hasVideoFavorite("m1"));
        List<FSDbFavoriteEntity> list = local.getFavorites();
        assertEquals(2, list.size());
        // Fresh favourites count no new updates.
        assertEquals(0, local.getFavoriteNewUpdateNum());

        // the favourites screen deletes one row by its record id, or all of them
        FSDbFavoriteEntity first = list.get(0).getMediaID().equals("m1") ? list.get(0) : list.get(1);
        local.delFavorite(first.getRecordID());
        assertFalse(local.hasMediaFavorite("m1"));
        // After m1 is deleted, the only row left is Second.
        assertEquals("Second", local.getFavorites().get(0).getMediaName());
        local.clearFavorites();
        assertTrue(local.getFavorites().isEmpty());
    }

    @Test
    public void historyKeepsOneRowPerMediaWithThePlayerPosition() {
        // as the player adds and updates it (FSPlayerView.addHistoryForMedia, updatePlayedTime)
        local.addMediaHistory(history("m1", "e11", "1"));
        // Position 30000 and duration 600000 are stored against media m1, episode number 1.
        local.updateMediaHistory("m1", "1", 30000, 600000);
        // A null episode id looks the row up by media alone.
        FSDbHistoryEntity row = local.getMediaHistory("m1", null);
        assertEquals("e11", row.getEpisodeID());
        assertEquals(30000, row.getPlayPos());
        assertEquals(600000, row.getMediaTime());
        assertEquals(FSDbType.MediaType.MEDIA.getName(), row.getType());

        // the next episode takes the media's row over, from its start
        local.addMediaHistory(history("m1", "e12", "2"));
        // The row now carries episode e12, number 2, with its position back at 0, and no row is
        // found for e11.
        row = local.getMediaHistory("m1", "e12");
        assertEquals("2", row.getEpisodeNum());
        assertEquals(0, row.getPlayPos());
        assertNull(local.getMediaHistory("m1", "e11"));

        local.addVideoHistory("v1", "Clip");
        local.updateVideoHistory("v1", 5000, 90000);
        // Video history is kept apart from media history, which still counts one row.
        assertEquals(1, local.getMediaHistories().size());
        List<FSDbHistoryEntity> videos = local.getVideoHistories();
        assertEquals(1, videos.size());
        assertEquals("Clip", videos.get(0).getMediaName());
        assertEquals(5000, local.getVideoHistory("v1").getPlayPos());

        // Once v1 is deleted and media history is cleared, the combined view-history list is
        // expected to be empty.
        local.delViewHistory(videos.get(0).getRecordID());
        assertFalse(local.hasVideoHistory("v1"));
        local.clearMediaHistory();
        assertTrue(local.getViewHistories().isEmpty());
    }

    @Test
    public void liveBookingIsDeletedByTheEpgIdItsAdapterPasses() {
        // The Epg is parsed with Gson from a fixed JSON row, so its fields are filled by their
        // JSON names.
        FSLiveEpgEntity.Epg epg = new Gson().fromJson("{\"id\":\"701\",\"name\":\"News\",\"time\":\"20:00\","
                + "\"timestamp\":1900000000,\"endtimestamp\":1900001800,\"status\":\"4\"}", FSLiveEpgEntity.Epg.class);
        // as LiveEpgAdapter books it
        FSDbLiveOrderEntity order = new FSDbLiveOrderEntity(epg);
        order.setTv("Station");
        order.setId("live9");
        local.addLiveOrder(order);

        List<FSDbLiveOrderEntity> orders = local.getAllLiveOrder();
        // The returned list must be an ArrayList.
        assertTrue(orders instanceof ArrayList);
        assertEquals(1, orders.size());
        FSDbLiveOrderEntity stored = orders.get(0);
        // The epg id, time and end timestamp come from the Epg passed to the constructor, while
        // the id field holds the live id set afterwards.
        assertEquals("701", stored.getEpgId());
        assertEquals("live9", stored.getId());
        assertEquals("20:00", stored.getTime());
        assertEquals(1900001800L, stored.getEndtimestamp());

        // LiveEpgAdapter cancels with epg.getId()
        local.delLiveOrder(epg.getId());
        assertTrue(local.getAllLiveOrder().isEmpty());
    }

    @Test
    public void downloadRowIsAddedAndListedByMedia() {
        final List<FSDbDownloadEntity> added = new ArrayList<FSDbDownloadEntity>();
        FSLocalType.DTask task = new FSLocalType.DTask();
        task.setMediaID("m1");
        task.setMediaName("First");
        task.setEpisodeID("e11");
        task.setEpisodeNum("1");
        task.setDefinitionCode("hd");
        // onSuccess must run before addMediaDownload returns, since one entity is expected right
        // after the call; onFailed records nothing, which would leave added empty and fail that
        // check.
        local.addMediaDownload(task, new FSLocalCallback.AddDTaskCallBack() {
            @Override
            public void onSuccess(FSDbDownloadEntity entity) {
                added.add(entity);
            }

            @Override
            public void onFailed(String error) {
            }
        });
        assertEquals(1, added.size());
        // The file path is set afterwards by the record id taken from the callback's entity.
        local.updateMediaDownload(added.get(0).getRecordID(), "/sdcard/m1/1.mp4");

        List<FSDbDownloadEntity> rows = local.getMediaDownloads("m1");
        assertEquals(1, rows.size());
        assertEquals("e11", rows.get(0).getEpisodeID());
        assertEquals("hd", rows.get(0).getDefinitionCode());
        assertEquals("/sdcard/m1/1.mp4", rows.get(0).getPath());
        // Rows are filtered by media id, so another media gets none.
        assertTrue(local.getMediaDownloads("m2").isEmpty());
    }

    /**
     * Builds a media-type history entry whose episode name is made from its number; for example,
     * ("m1", "e11", "1") gives "Episode 1".
     */
    private static FSLocalType.VHistory history(String mediaID, String episodeID, String episodeNum) {
        FSLocalType.VHistory his = new FSLocalType.VHistory();
        his.setEpisodeID(episodeID);
        his.setEpisodeName("Episode " + episodeNum);
        his.setEpisodeNum(episodeNum);
        his.setMediaID(mediaID);
        his.setMediaName("First");
        his.setMediaType(FSDbType.MediaType.MEDIA.getName());
        return his;
    }
}
