/*
 * Requests the guide's list of dates once, then requests each catalog live channel's guide for the
 * selected date. For each channel it checks that the rows are contiguous and span exactly one day.
 * It also checks that the statuses run as 2s, a single 3 and then 4s, and that the row in status 3
 * covers the time of the request.
 */
package com.obrilor.video.das;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.obrilor.http.FSHttpParams;
import com.obrilor.stubserver.ContentServer;
import com.obrilor.video.entity.FSLiveEpgDateEntity;
import com.obrilor.video.entity.FSLiveEpgEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The programme guide the live play screen reads: dates, and each programme's state against now. */
@RunWith(RobolectricTestRunner.class)
public class LiveGuideTest {

    @Test
    public void todaysGuideHasOneLiveProgrammeEndedBeforeItBookableAfter() throws Exception {
        FSDasTest.Recorder dates = new FSDasTest.Recorder();
        FSDas.getInstance().get(FSDasReq.PL_LIVE_EPG_DATE, FSHttpParams.newParams(), dates);
        FSLiveEpgDateEntity dateEntity = (FSLiveEpgDateEntity) ((FSHandler.SResp) dates.await(1)).getEntity();
        // Seven dates are expected, with the selected one at index 3, the middle of the list.
        assertEquals(7, dateEntity.getWeeks().size());
        assertEquals(dateEntity.getSelected(), dateEntity.getWeeks().get(3).getCode());

        for (JsonObject live : ContentServer.shared().getCatalog().list("lives")) {
            String id = live.get("id").getAsString();
            FSDasTest.Recorder guide = new FSDasTest.Recorder();
            // The request is bracketed in whole seconds, so the check on the status-3 row
            // tolerates the time the request takes.
            long before = System.currentTimeMillis() / 1000;
            FSDas.getInstance().get(FSDasReq.PL_LIVE_EPG,
                    FSHttpParams.newParams().put("id", id).put("datecode", dateEntity.getSelected()), guide);
            FSLiveEpgEntity epg = (FSLiveEpgEntity) ((FSHandler.SResp) guide.await(1)).getEntity();
            long after = System.currentTimeMillis() / 1000;
            assertEquals(id, epg.getLive());
            List<FSLiveEpgEntity.Epg> rows = epg.getEpg();
            StringBuilder states = new StringBuilder();
            for (int i = 0; i < rows.size(); i++) {
                FSLiveEpgEntity.Epg row = rows.get(i);
                states.append(row.getStatus());
                // Parsing only asserts that the id is numeric; a non-number throws and fails the
                // test.
                Integer.parseInt(row.getId());
                if (i > 0) {
                    // Each row starts where the previous one ends, so there are no gaps or
                    // overlaps.
                    assertEquals(rows.get(i - 1).getEndtimestamp(), row.getTimestamp());
                }
                if ("3".equals(row.getStatus())) {
                    assertTrue(row.getTimestamp() <= after && before < row.getEndtimestamp());
                }
            }
            // the day is covered to its end, so exactly one programme is on now
            assertEquals(24 * 3600, rows.get(rows.size() - 1).getEndtimestamp() - rows.get(0).getTimestamp());
            // The pattern allows any number of 2s, exactly one 3, then any number of 4s; for
            // example, 2234 passes while 2244 and 2334 fail. The status string serves as the
            // failure message.
            assertTrue(states.toString(), states.toString().matches("2*34*"));
        }
    }
}
