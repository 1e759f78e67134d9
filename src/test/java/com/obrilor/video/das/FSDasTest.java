/*
 * Exercises the data-access singleton's asynchronous get against the shared stub content server.
 * Each answer arrives through a handler whose callbacks the Recorder captures, together with the
 * looper each callback ran on. The tests check that the parsed entity arrives on the main looper
 * and that a repeated request is answered from the cache. They also check that search and paged
 * retrieval match what the catalog holds, and that a stopped server and a refused login produce
 * the expected error codes. The error test points the singleton at a stopped server and restores
 * the shared address in a finally block, so later tests still reach the stub.
 */
package com.obrilor.video.das;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.obrilor.http.FSHttpParams;
import com.obrilor.stubserver.ContentServer;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.entity.FSMediaRetrievalEntity;
import com.obrilor.video.entity.FSSearchMediaEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FSDasTest {

    /** records every answer and the looper it came on */
    static class Recorder extends FSHandler {
        /**
         * Success and failure answers share one list in arrival order, so await can return
         * whichever came last.
         */
        final List<Object> answers = new ArrayList<Object>();
        /**
         * Filled in step with answers, so index i gives the looper of answer i.
         */
        final List<Looper> loopers = new ArrayList<Looper>();

        @Override
        public void onSuccess(SResp sresp) {
            answers.add(sresp);
            loopers.add(Looper.myLooper());
        }

        @Override
        public void onFailed(EResp eresp) {
            answers.add(eresp);
            loopers.add(Looper.myLooper());
        }

        /**
         * Idles the main looper, where answers are delivered, until count answers exist or ten
         * seconds pass. It then asserts the exact count and returns the count-th answer; for
         * example, await(1) returns the answer at index 0, and an extra answer also fails the
         * assertion.
         */
        Object await(int count) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (answers.size() < count && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertEquals(count, answers.size());
            return answers.get(count - 1);
        }
    }

    /**
     * Catalog items are JsonObjects with a name field, while parsed results are Media entities, so
     * both kinds are mapped to comparable name lists.
     */
    private static List<String> names(List<? extends Object> items) {
        List<String> names = new ArrayList<String>();
        for (Object item : items) {
            names.add(item instanceof JsonObject ? ((JsonObject) item).get("name").getAsString()
                    : ((FSBaseEntity.Media) item).getName());
        }
        return names;
    }

    @Test
    public void requestYieldsEntityOnMainLooperThenComesFromCache() throws Exception {
        Recorder recorder = new Recorder();
        // The returned URL is later matched against the URL carried by the response.
        String url = FSDas.getInstance().get(FSDasReq.PO_CHANNEL_V7, FSHttpParams.newParams(), recorder);
        // Nothing is recorded before the looper is idled, so the callback is not run inline within
        // get.
        assertTrue(recorder.answers.isEmpty());
        FSHandler.SResp sresp = (FSHandler.SResp) recorder.await(1);
        assertSame(Looper.getMainLooper(), recorder.loopers.get(0));
        assertEquals(url, sresp.getUrl());
        assertEquals(FSHandler.SResp.Type.SERVER, sresp.getType());
        List<FSChannelsEntity.Channel> channels = ((FSChannelsEntity) sresp.getEntity()).getChannels();
        // The channel count must match the catalog's channels list exactly.
        assertEquals(ContentServer.shared().getCatalog().list("channels").size(), channels.size());
        assertEquals("cmedia", channels.get(0).getTemplate());

        // a kept answer that is still fresh answers alone
        Recorder again = new Recorder();
        FSDas.getInstance().get(FSDasReq.PO_CHANNEL_V7, FSHttpParams.newParams(), again);
        FSHandler.SResp cached = (FSHandler.SResp) again.await(1);
        assertEquals(FSHandler.SResp.Type.CACHE, cached.getType());
        assertFalse(cached.isExpired());
        // Idling again after the cached answer checks that no second, server-side answer follows
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, again.answers.size());
    }

    @Test
    public void searchAndPagedRetrievalAnswerFromTheCatalog() throws Exception {
        List<String> expected = new ArrayList<String>();
        for (JsonObject media : ContentServer.shared().getCatalog().list("medias")) {
            // The expected set is built from the catalog with the same substring rule applied to
            // name or actor.
            if (media.get("name").getAsString().contains("星") || media.get("actor").getAsString().contains("星")) {
                expected.add(media.get("name").getAsString());
            }
        }
        Recorder search = new Recorder();
        FSDas.getInstance().get(FSDasReq.PS_SEARCH_MEDIA, FSHttpParams.newParams().put("q", "星").put("pg", "1"), search);
        FSSearchMediaEntity found = (FSSearchMediaEntity) ((FSHandler.SResp) search.await(1)).getEntity();
        // The catalog must hold two matches, so the comparison cannot pass with an empty
        // expectation.
        assertEquals(2, expected.size());
        // Compared as sets, so the order of results does not matter.
        assertEquals(new java.util.HashSet<String>(expected), new java.util.HashSet<String>(names(found.getMedias())));

        // the tv channel's costume dramas, most played first; page 2 is past the end
        Recorder page1 = new Recorder();
        FSDas.getInstance().get(FSDasReq.PM_MEDIA_RETRIEVAL, FSHttpParams.newParams().put("channel", "2")
                .put("pg", "1").put("category", "古装").put("order", "hot"), page1, false);
        List<FSBaseEntity.Media> medias = ((FSMediaRetrievalEntity) ((FSHandler.SResp) page1.await(1)).getEntity()).getMedias();
        assertEquals(1, medias.size());
        assertEquals("宫墙柳", medias.get(0).getName());
        Recorder page2 = new Recorder();
        FSDas.getInstance().get(FSDasReq.PM_MEDIA_RETRIEVAL, FSHttpParams.newParams().put("channel", "2")
                .put("pg", "2").put("order", "hot"), page2, false);
        assertTrue(((FSMediaRetrievalEntity) ((FSHandler.SResp) page2.await(1)).getEntity()).getMedias().isEmpty());
    }

    @Test
    public void stoppedServerGivesNetworkErrorAndRefusalGivesServerMessage() throws Exception {
        // A fresh server stopped at once gives an address that nothing answers on.
        ContentServer stopped = new ContentServer();
        stopped.stop();
        FSDas.getInstance().init(RuntimeEnvironment.getApplication(), stopped.getAddress());
        try {
            Recorder recorder = new Recorder();
            FSDas.getInstance().get(FSDasReq.PO_HOME_V7, FSHttpParams.newParams(), recorder, false);
            // The connection failure is expected as error code 100, delivered through onFailed.
            assertEquals(100, ((FSHandler.EResp) recorder.await(1)).getErrCode());
        } finally {
            // Restoring the shared address in finally keeps the singleton pointed at the working
            // stub even when the assertion above fails.
            FSDas.getInstance().init(RuntimeEnvironment.getApplication(), ContentServer.shared().getAddress());
        }
        Recorder login = new Recorder();
        FSDas.getInstance().get(FSDasReq.PU_USER_LOGIN, FSHttpParams.newParams().put("plattype", "obrilor")
                .put("up", "dGVzdGVy:d3Jvbmc="), login);
        // The stub refuses these credentials with code 103, and its message text reaches the
        // handler unchanged.
        FSHandler.EResp refused = (FSHandler.EResp) login.await(1);
        assertEquals(103, refused.getErrCode());
        assertEquals("用户名或密码错误", refused.getErrMsg());
    }
}
