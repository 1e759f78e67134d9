/*
 * Plays a local video in full screen, either a finished download, with next-episode support
 * through FSDld, or a file path or URI. onCreate binds FSPlayerView as the IPlayer with
 * mPlayCallback as its messenger, and initData picks the source from ACTION_FLAG. Playback is not
 * started in onCreate: onResume schedules startPlayLocalVideo on FSExecutor after a delay.
 * mIsResumed and mIsStartPlay, guarded by the activity lock, let a pause before that delay cancel
 * the start so the next resume schedules it again. Invalid input finishes the activity.
 */
package com.obrilor.video.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.obrilor.video.dld.FSDld;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.play.FSPlayerView;
import com.obrilor.video.play.IPlayCallback;
import com.obrilor.video.play.IPlayer;
import com.obrilor.video.play.PlayDownloadData;
import com.obrilor.video.task.FSExecutor;
import com.zhadui.jl.R;

/**
 * 负责本地视频播放，离线缓存的播放、扫描功能，sd卡下载数据播放
 */
public class LocalPlayActivity extends FragmentActivity {
    private static final String TAG = "LocalPlayerActivity";

    /**
     * ACTION_DOWNLOAD and ACTION_SCAN select a source; any other value, including a missing extra
     * read as 0, makes the page use the intent's data URI.
     */
    public static final String ACTION_FLAG = "from_type"; // 启动的源头，有多个地方可以启动，用于区分
    /**
     * Holds a serializable PlayDownloadData for ACTION_DOWNLOAD and a file path string for
     * ACTION_SCAN.
     */
    public static final String DATA_KEY = "rwa_data";

    public static final int ACTION_DOWNLOAD = 1; // 离线缓冲完成列表启动
    public static final int ACTION_SCAN = 2; // 本地视频扫描列表启动

    private IPlayer mIPlayer;
    private boolean mIsFromDownload = false; // 是否是从下载列表进入的
    private String mLocalFilePath; // 本地视频的全路径
    private PlayDownloadData mPlayDownloadData; // 从下载列表进入的，传过来的一些字段

    /**
     * Guards the delayed start so it is scheduled once, not on every resume, unless the page
     * paused before it ran.
     */
    private boolean mIsStartPlay = false; //标识是否播放

    /**
     * Set in onResume and cleared in onPause under the activity lock; the delayed runnable reads
     * it under the same lock.
     */
    private boolean mIsResumed = false;

    private static final long mDelayMilliSecond = 1200; //延时播放的时间

    /**
     * If the page paused before the delay ran out, the runnable only resets mIsStartPlay so the
     * next onResume schedules it again. Player errors are logged and not retried.
     */
    Runnable startPlayLocalVideo = new Runnable() {
        @Override
        public void run() {
            FSLogcat.d(TAG,"startPlayLocalVideo runnable is start!");
            synchronized (LocalPlayActivity.this) {
                if (!mIsResumed) {
                    mIsStartPlay = false;
                    return;
                }
            }
            if (mIsFromDownload) {
                try {
                    mIPlayer.playDownload(mPlayDownloadData);
                } catch (Exception e) {
                    FSLogcat.e(TAG,"startPlayLocalVideo runnable playDownload error:" + e.getMessage());
                }
            } else {
                try {
                    mIPlayer.playLocal(mLocalFilePath);
                } catch (Exception e) {
                    FSLogcat.e(TAG,"startPlayLocalVideo runnable playLocal error:" + e.getMessage());
                }
            }
        }
    };

    /**
     * 所有的点击事件
     */
    IPlayCallback mPlayCallback = new IPlayCallback() {

        public void setParentView(ViewGroup viewGroup, ParentType type) {
        };

        // Only the download source can have a next episode; existNext is computed once in
        // initDownloadCompletedData.
        public boolean hasNext() {

            boolean flg = false;
            // 仅仅在sd卡下载的电视剧下使用
            if (mIsFromDownload) {
                if (mPlayDownloadData == null) {
                    FSLogcat.d(TAG,"hasNext() mPlayDownloadData  is null");
                } else {
                    flg = mPlayDownloadData.existNext;
                }
            }

            return flg;
        }

        // Replaces the current download data with the episode after the current one's mediaId and
        // episodeNumber. Any non-download source, missing data or illegal next data closes the
        // page.
        public void playNext(boolean needShowNextTip) {
            if (!mIsFromDownload) {
                finish();// 在sd卡扫描 播放页 点击了 全屏横屏层的 【下一集】
                return;
            }

            if (mPlayDownloadData == null || !mPlayDownloadData.existNext) {
                FSLogcat.d(TAG,"playNext() mPlayDownloadData is null or don't exist next");
                finish();
            } else {
                mPlayDownloadData = FSDld.getInstance().getNextData(mPlayDownloadData.mediaId,
                        mPlayDownloadData.episodeNumber);

                if (mPlayDownloadData == null || !mPlayDownloadData.isLegal()) {
                    FSLogcat.d(TAG,"playNext() mPlayDownloadData is null or not legal");
                    finish();
                } else {
                    mPlayDownloadData.printSelf();
                    try {
                        mIPlayer.playDownload(mPlayDownloadData);
                    } catch (Exception e) {
                        FSLogcat.e(TAG,"playNext() playDownload error:" + e.getMessage());
                    }
                }
            }
        };

        public void displayFullScrnMode() {

        }

        // The page has no small-screen layout, so leaving full screen closes it.
        public void displaySmallScrnMode() {
            finish();
        };

        public void share() {
        };

        public void addCollection() {
        };

        public void praise() {
        };

        public boolean hasCollected() {
            return false;
        };

        public void lockScreen(boolean locked) {
        };

        public void finishActivity() {
            finish();
        };

        // Looks up the next episode without advancing to it and returns mediaName followed by
        // episodeName. When there is none, it also finishes the page as well as returning the
        // no-next text.
        public String getNextTitleStr() {
            if (!mIsFromDownload) {
                finish();
                return "暂无下一集！";
            }

            String nextStr = "";
            if (mPlayDownloadData == null || !mPlayDownloadData.existNext) {
                FSLogcat.d(TAG,"getNextTitleStr() mPlayDownloadData is null or don't exist next");
                nextStr = "暂无下一集！";
                finish();
            } else {

                PlayDownloadData nextData = FSDld.getInstance().getNextData(mPlayDownloadData.mediaId,
                        mPlayDownloadData.episodeNumber);

                if (nextData == null || !nextData.isLegal()) {
                    FSLogcat.d(TAG,"getNextTitleStr() mPlayDownloadData is null or not legal");
                    nextStr = "暂无下一集！";
                    finish();
                } else {
                    nextData.printSelf();
                    nextStr = nextData.mediaName + nextData.episodeName;
                }
            }

            return nextStr;
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FSLogcat.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        //设置视图
        setContentView(R.layout.activity_local_player);

        initLocalPlayerView();

        // 变量 传过来的 数据
        if (!initData()) {
            FSLogcat.d(TAG,"onCreate() failed to initialize Data!!!! ");
        }
    }

    @Override
    protected void onPause() {
        // Clearing the flag before the player pauses makes a still-pending start runnable bail
        // out.
        synchronized (this) {
            mIsResumed = false;
        }
        if (null != mIPlayer) {
            mIPlayer.onPause();
        }
        super.onPause();
    }

    private void initLocalPlayerView() {
        FSPlayerView playerView = (FSPlayerView) findViewById(R.id.local_player_view);
        playerView.setMessager(mPlayCallback);
        mIPlayer = playerView;
        mIPlayer.setActivity(this);
        // Always full screen; this page never shows the small player.
        mIPlayer.setScreenMode(true); // 设置全屏
        mIPlayer.setSpecialBtnVisible(false, false);
    }

    /**
     * 从进入时带的参数，取出数据
     * 
     * @return 数据是否有效
     */
    private boolean initData() {
        boolean flg = false;
        Intent localData = getIntent();
        if (localData == null) {
            FSLogcat.d(TAG,"initData() localData is null");
            finish();
            return flg;
        } else {
            // A missing extra reads as 0 and falls to the local-file branch.
            int fromWhere = localData.getIntExtra(ACTION_FLAG, 0);

            if (fromWhere == ACTION_DOWNLOAD) {
                flg = initDownloadCompletedData(localData);
            } else if (fromWhere == ACTION_SCAN) {
                flg = initDownloadScanData(localData);
            } else {
                flg = initLocalFileData(localData);
            }
        }

        return flg;
    }

    /**
     * 初始化sd卡下载的 电视剧数据（仅仅支持选集数据有效）
     */
    private boolean initDownloadCompletedData(Intent localData) {
        // Set before the extra is checked, so even invalid data is treated as a download source
        // until finish takes effect.
        mIsFromDownload = true;
        mPlayDownloadData = (PlayDownloadData) localData.getSerializableExtra(DATA_KEY);
        if (mPlayDownloadData != null) {
            // Only whether a next episode exists is kept; the next data itself is fetched again
            // when it is needed.
            PlayDownloadData tempData = FSDld.getInstance().getNextData(mPlayDownloadData.mediaId,
                    mPlayDownloadData.episodeNumber);
            if (tempData != null) {
                mPlayDownloadData.existNext = true;
            } else {
                mPlayDownloadData.existNext = false;
            }
        }
        if (mPlayDownloadData == null || !mPlayDownloadData.isLegal()) {
            FSLogcat.d(TAG,"initDownloadCompletedData()  mPlayDownloadData is illeage!");
            finish();
            return false;
        }
        mPlayDownloadData.printSelf();
        return true;
    }

    /**
     * 初始化sd卡扫描的电影、电视剧数据（支持电影、选集）
     */
    private boolean initDownloadScanData(Intent localData) {
        mIsFromDownload = false;
        mLocalFilePath = localData.getStringExtra(DATA_KEY);
        FSLogcat.d(TAG, "initDownloadScanData() mLocalFilePath :" + mLocalFilePath);
        if (TextUtils.isEmpty(mLocalFilePath)) {
            FSLogcat.d(TAG,"initDownloadScanData() mLocalFilePath is illeage!");
            finish();
            return false;
        }
        return true;
    }

    /**
     * 初始化外部文件的扫描（支持电影、选集）
     */
    private boolean initLocalFileData(Intent localData) {
        mIsFromDownload = false;
        Uri uri = localData.getData();
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            FSLogcat.d(TAG, "initLocalFileData() uri is illeage!");
            finish();
            return false;
        }

        // The URI's full string, for example a file or content URI, is passed to playLocal as the
        // path.
        mLocalFilePath = uri.toString();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIPlayer != null) {
            mIPlayer.onResume();
        }
        // Schedules only the first start, or a start cancelled by an early pause; later resumes
        // just resume the player.
        synchronized (this) {
            mIsResumed = true;
            if (!mIsStartPlay) {
                mIsStartPlay = true;
                FSExecutor.getInstance().submitDelay(startPlayLocalVideo, mDelayMilliSecond);
            }
        }
    }

    @Override
    protected void onDestroy() {
    
        // Releases the player before the activity is torn down.
        if (mIPlayer != null) {
            mIPlayer.onDestroy();
        }
       
        super.onDestroy();
    }
}
