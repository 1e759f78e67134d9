package com.obrilor.video.live;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSReporter;

/**
 * Reports live play, first-buffer and stuck events. Nothing is sent while the infohash or media id
 * is null.
 */
public class LiveReporter {
    private static final String TAG = "LiveReporter";
    private String mInfohash = null;
    private String mMediaID = null;

    private TimePeriodHasThree mFBufferTimePeriod = new TimePeriodHasThree();
    private TimePeriod mStuckTimePeriod = new TimePeriod();

    /**
     * Timestamps in milliseconds, where -1 means not recorded. toString treats end minus middle as
     * the period without ad time.
     */
    public static class TimePeriodHasThree {
        public long beginTime = -1;
        public long middleTime = -1;
        public long endTime = -1;

        public boolean isValid() {
            return beginTime != -1 && middleTime != -1 && endTime != -1;
        }

        public void reset() {
            beginTime = endTime = middleTime = -1;
        }

        @Override
        public String toString() {
            return "TimePeriod [beginTime=" + beginTime + ", middleTime="
                    + middleTime + ", endTime=" + endTime
                    + ",totalPeriodInMills=" + (endTime - beginTime)
                    + ",periodInMillsWithoutADTime=" + (endTime - middleTime)
                    + "]";
        }
    }

    public static class TimePeriod {
        public long beginTime = -1;
        public long endTime = -1;

        public boolean isValid() {
            return beginTime != -1 && endTime != -1;
        }

        public void reset() {
            beginTime = endTime = -1;
        }

        @Override
        public String toString() {
            return "TimePeriod [beginTime=" + beginTime + ", endTime="
                    + endTime + ",periodInMills=" + (endTime - beginTime) + "]";
        }

    }

    public LiveReporter(String infohash, String mediaID) {
        mInfohash = infohash;
        mMediaID = mediaID;
    }

    public void reportPlay() {
        if (mInfohash != null && mMediaID != null) {
            FSLogcat.d(TAG, "reportPlay ih=" + mInfohash + ",cid=" + mMediaID);
            FSHttpParams param = new FSHttpParams();
            param.put("ih", mInfohash).put("cid", mMediaID);
            FSReporter.getInstance().report(FSReporter.Type.LIVEPLAY, param);
        } else {
            FSLogcat.d(TAG,
                    "reportPlay,mInfohash == null || mMediaID == null,return");
        }
    }

    public void recordFBufferBeginTime() {
        // Only the first call after a reset is kept, so repeated calls do not move the start.
        if (mFBufferTimePeriod.beginTime == -1) {
            mFBufferTimePeriod.beginTime = System.currentTimeMillis();
        }
    }

    public void recordFBufferMiddleTime() {
        if (mFBufferTimePeriod.middleTime == -1) {
            mFBufferTimePeriod.middleTime = System.currentTimeMillis();
        }
    }

    /**
     * Always resets afterwards. An end with no begin therefore sends nothing and still clears any
     * middle time already recorded.
     */
    public void recordFBufferEndTime(final int ok) {
        mFBufferTimePeriod.endTime = System.currentTimeMillis();

        // 如果没有记录中间时间，中间时间取结束时间
        if (mFBufferTimePeriod.middleTime == -1 &&
                mFBufferTimePeriod.beginTime != -1) {
            // For example, begin 1000 and end 4000 with no middle give btm 0 and rtm 3000.
            mFBufferTimePeriod.middleTime = mFBufferTimePeriod.endTime;
        }

        if (mFBufferTimePeriod.isValid()) {
            reportFirstBuffer(ok, mFBufferTimePeriod.endTime
                    - mFBufferTimePeriod.middleTime,
                    mFBufferTimePeriod.endTime - mFBufferTimePeriod.beginTime);
        }

        mFBufferTimePeriod.reset();
    }

    public void recordStuckBeginTime() {
        if (mStuckTimePeriod.beginTime == -1) {
            mStuckTimePeriod.beginTime = System.currentTimeMillis();
        }
    }

    /**
     * Reports only if a begin was recorded, then resets in either case.
     */
    public void recordStuckEndTime(final int ok) {
        mStuckTimePeriod.endTime = System.currentTimeMillis();
        if (mStuckTimePeriod.isValid()) {
            reportStuck(ok, mStuckTimePeriod.endTime
                    - mStuckTimePeriod.beginTime);
        }
        mStuckTimePeriod.reset();
    }

    /**
     * bufferTimeInMills is end minus middle; TotalBufferTimeInMills is end minus begin.
     */
    private void reportFirstBuffer(final int ok, final long bufferTimeInMills,
            final long TotalBufferTimeInMills) {
        if (mInfohash != null && mMediaID != null) {
            FSLogcat.d(TAG,
                    "reportFirstBuffer,ih=" + mInfohash + ",cid=" + mMediaID
                            + ",mFBufferTimePeriod is"
                            + mFBufferTimePeriod.toString() + "0k=" + ok);
            FSHttpParams param = new FSHttpParams();
            param.put("ih", mInfohash).put("cid", mMediaID)
                    .put("ok", String.valueOf(ok))
                    .put("btm", String.valueOf(bufferTimeInMills))
                    .put("rtm", String.valueOf(TotalBufferTimeInMills));
            FSReporter.getInstance().report(FSReporter.Type.LIVEFBUFFER, param);
        } else {
            FSLogcat.d(
                    TAG,
                    "reportFirstBuffer,mInfohash == null || mMediaID == null,return");
        }
    }

    private void reportStuck(final int ok, final long stuckTimeInMills) {
        if (mInfohash != null && mMediaID != null) {
            FSLogcat.d(TAG, "reportStuck,ih=" + mInfohash + ",cid=" + mMediaID
                    + ",mStuckTimePeriod is" + mStuckTimePeriod.toString()
                    + "0k=" + ok);
            FSHttpParams param = new FSHttpParams();
            param.put("ih", mInfohash).put("cid", mMediaID)
                    .put("ok", String.valueOf(ok))
                    .put("stuck_time", String.valueOf(stuckTimeInMills));
            FSReporter.getInstance().report(FSReporter.Type.LIVESTUCK, param);
        } else {
            FSLogcat.d(TAG,
                    "reportStuck,mInfohash == null || mMediaID == null,return");
        }
    }
}
