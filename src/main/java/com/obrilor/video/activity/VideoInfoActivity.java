/*
 * Shows one video's detail page: it reads an entry entity from the launching intent, requests that
 * video's record through FSDas, and once the record arrives starts playback in the embedded
 * player. If a local history record exists, playback resumes from it. mPlayCallback is the shared
 * hub, handed the player, the entry entity and the fetched video, and also passed to the
 * related-items fragment. A network observer toggles the error layout and asks the fragment to
 * reload; it is registered in onCreate and removed in onDestroy. The back and volume keys are
 * handled here instead of by the default key handling.
 */
package com.obrilor.video.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSVideoEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fragment.VideoinfoRelatedFragment;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.play.FSPlayerView;
import com.obrilor.video.play.VideoParam;
import com.obrilor.video.playcontrol.PlayUtil;
import com.obrilor.video.playcontrol.VideoPlayCallback;
import com.obrilor.video.utils.FSIRMonitor;
import com.obrilor.video.utils.FSMediaConstant;
import com.obrilor.video.utils.FSMediaScreen;
import com.obrilor.video.utils.StringUtils;
import com.zhadui.jl.R;

public class VideoInfoActivity extends MediaBaseFragmentActivity implements View.OnClickListener
{
    private static final String TAG = "VideoInfoActivity";

    /**
     * Comes from the intent or from mHandler; its id keys both the remote request and the local
     * history lookup, so a null entity or empty id makes loading and playback do nothing.
     */
    private FSEnterMediaEntity mEnterEntity;

    /**
     * Set only by a successful response and null until then, so sharing is a no-op before data
     * arrives.
     */
    private FSVideoEntity mVideoEntity;

    private FSPlayerView mPlayerView;

    private VideoinfoRelatedFragment mVideoinfoRelatedFragment;

    private ImageView mBackBtn;

    private ImageView mShareBtn;

    private View mNetErrorView;

    /**
     * Makes the volume-key log entry happen once per activity instance, on the first press of
     * either key; it is never reset.
     */
    private boolean isRecordVolume = false;

    private VideoPlayCallback mPlayCallback = new VideoPlayCallback(this);

    private FSNetObserver mNetObserver = new FSNetObserver()
    {
        @Override
        public void notify(NetAction netAction)
        {
            // Hides the error layout and lets the fragment reload. The activity's own video
            // request is not repeated here.
            if (netAction.isAvailable())
            {
                mNetErrorView.setVisibility(View.GONE);
                if (mVideoinfoRelatedFragment != null)
                {
                    FSLogcat.d(TAG, "mNetObserver  loadData");
                    mVideoinfoRelatedFragment.onNetWorkAvailable();
                }
            }
            else
            {
                mNetErrorView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_videoinfo);

        try
        {
            FSMediaConstant.setPlayType("video");

            // The intent must be read before initView because the fragment's arguments bundle
            // takes mEnterEntity at that point.
            getDataFromIntent(getIntent());
            initView();
            FSLogcat.d(TAG, "onCreate  loadData");
            loadData();
            FSNetMonitor.getInstance().addObserver(mNetObserver);
            FSIRMonitor.getInstance().init(this);
        }
        catch (Exception e)
        {
            // Any setup exception is only logged, so the activity stays open with whatever was
            // built before the failure.
            FSLogcat.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        try
        {
            // The callback is cleared before the new entity reaches it; the fetch then runs again
            // and the existing fragment is reloaded instead of being re-added.
            mPlayCallback.clear();
            getDataFromIntent(intent);
            loadData();
            mVideoinfoRelatedFragment.reLoad(mEnterEntity);
        }
        catch (Exception e)
        {
            FSLogcat.e(TAG, "onNewIntent", e);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

    }

    private void getDataFromIntent(Intent intent)
    {
        if (null != intent)
        {
            // A missing extra sets the entity to null, while a null intent keeps the previous one.
            mEnterEntity = (FSEnterMediaEntity)intent.getSerializableExtra("enterEntity");
            mPlayCallback.setmPlayEntity(mEnterEntity);
        }
    }

    /**
     * The extra key "enterEntity" must match the one read in getDataFromIntent and the one put in
     * the fragment's bundle.
     */
    public static void start(Context ctx, FSEnterMediaEntity enterEntity)
    {
        Intent intent = new Intent(ctx, VideoInfoActivity.class);
        intent.putExtra("enterEntity", enterEntity);
        ctx.startActivity(intent);
    }

    private void initView()
    {
        mPlayerView = (FSPlayerView)findViewById(R.id.video_player_view);
        // mPlayer is the inherited field that onVolumeClick and onBackClick read, so it must point
        // at this view.
        mPlayer = mPlayerView;
        mPlayer.setSpecialBtnVisible(true, false);
        mPlayCallback.setmPlayer(mPlayer);
        mPlayer.setMessager(mPlayCallback);
        mPlayer.setActivity(this);

        mBackBtn = (ImageView)findViewById(R.id.btn_back_videoinfo);
        mShareBtn = (ImageView)findViewById(R.id.btn_share_videoinfo);

        mNetErrorView = findViewById(R.id.net_error_layout);
        TextView mNetErrorText = (TextView)findViewById(R.id.net_error_text);
        mNetErrorText.setTextColor(Color.BLACK);
        mVideoinfoRelatedFragment = new VideoinfoRelatedFragment();
        mVideoinfoRelatedFragment.setmPlayCallback(mPlayCallback);

        Bundle b = new Bundle();
        b.putSerializable("enterEntity", mEnterEntity);
        mVideoinfoRelatedFragment.setArguments(b);
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // risk of the fragment being lost on restore.
        getSupportFragmentManager().beginTransaction()
        .add(R.id.related_fragment_container_videoinfo, mVideoinfoRelatedFragment).commitAllowingStateLoss();

        mBackBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        setPlayerViewSize();
    }

    /**
     * Messages must carry an FSEnterMediaEntity in obj; any other type throws ClassCastException,
     * and a null obj makes loadData do nothing.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            mEnterEntity = (FSEnterMediaEntity)msg.obj;
            loadData();
            super.handleMessage(msg);
        }
    };

    private void loadData()
    {
        try
        {
            // Without an id no request is made and mDasHandler is never called, so the player
            // stays idle.
            if (mEnterEntity != null && !StringUtils.isEmpty(mEnterEntity.getId()))
            {
                // The returned url is only logged; the result arrives later through mDasHandler.
                String url = FSDas.getInstance().get(FSDasReq.PV_VIDEO,
                        FSHttpParams.newParams().put("id", mEnterEntity.getId()), mDasHandler);
                FSLogcat.d(TAG, "loadData  url=" + url);
            }
        }
        catch (FSDasException e)
        {
            FSLogcat.e(TAG, "loadData", e);
        }
    }

    protected FSHandler mDasHandler = new FSHandler()
    {

        @Override
        public void onSuccess(SResp sresp)
        {
            try
            {
                mVideoEntity = (FSVideoEntity)sresp.getEntity();
                if (mVideoEntity == null)
                {
                    Toast.makeText(VideoInfoActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
                }
                else
                {

                    mPlayCallback.setmVideoEntity(mVideoEntity);
                    // playDefault relies on mVideoEntity being non-null, which this branch
                    // guarantees.
                    playDefault();

                }
            }
            catch (Exception e)
            {
                FSLogcat.e(TAG, e.getMessage());
            }
        }

        @Override
        public void onFailed(EResp eresp)
        {
            FSLogcat.d(TAG, "loadData  onFailed  ");

            // On failure a locally stored history record still lets a previously watched video
            // play.
            if (mEnterEntity != null && !StringUtils.isEmpty(mEnterEntity.getId()))
            {
                FSDbHistoryEntity historyEntity = FSLocal.getInstance()
                        .getVideoHistory(mEnterEntity.getId());
                if (historyEntity != null)
                {
                    VideoParam param = PlayUtil.videoHistoryToVideoParam(historyEntity);
                    mPlayCallback.play(true, param);
                }

                // Only code 103 shows the server's message to the user; every other code ends
                // after the log line.
                if (eresp.getErrCode() == 103)
                {
                    Toast.makeText(VideoInfoActivity.this, eresp.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
                else
                    if (eresp.getErrCode() == 100)
                    {
                    }
            }
        }
    };

    /**
     * History wins: with a record, playback resumes from it. Otherwise a fresh parameter starts at
     * position 0, taking the channel code from the entry entity and the id and name from the
     * fetched video, with isMedia false.
     */
    private void playDefault()
    {
        if (mEnterEntity != null && !StringUtils.isEmpty(mEnterEntity.getId()))
        {
            FSDbHistoryEntity historyEntity = FSLocal.getInstance().getVideoHistory(mEnterEntity.getId());
            if (historyEntity != null)
            {
                VideoParam param = PlayUtil.videoHistoryToVideoParam(historyEntity);
                mPlayCallback.play(true, -1, param);
            }
            else
            {
                VideoParam data = new VideoParam();
                data.channelCode = mEnterEntity.getcCode();
                data.historyPosition = 0;
                data.subjectVideoId = mVideoEntity.getId();
                data.subjectVideoName = mVideoEntity.getName();
                data.isMedia = false;
                mPlayCallback.play(true, -1, data);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setPlayerFullScreen()
    {
        super.setPlayerFullScreen();
        // The cast assumes the player view sits in a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mPlayerView.getLayoutParams();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        mPlayerView.setLayoutParams(params);
        // isFullScreen is the inherited flag that onBackClick reads to decide between leaving
        // fullscreen and closing.
        isFullScreen = true;
    }

    @Override
    public void setPlayerSmallScreen()
    {
        super.setPlayerSmallScreen();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mPlayerView.getLayoutParams();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The small size comes from the static FSMediaScreen fields, so they must be set before
        // this runs.
        params.width = FSMediaScreen.mWidth;
        params.height = FSMediaScreen.mSmallHeight;
        FSLogcat.d(TAG, "small params.width=" + params.width + " params.height= " + params.height);
        mPlayerView.setLayoutParams(params);
        isFullScreen = false;
    }

    @Override
    protected void onDestroy()
    {
        FSNetMonitor.getInstance().delObserver(mNetObserver);
        super.onDestroy();
    }

    /**
     * Time of the last accepted share tap, used as a one-second debounce: taps at 0 ms and 600 ms
     * share once, a third at 1200 ms shares again. It is updated even when mVideoEntity is still
     * null.
     */
    private long lastTime = 0;
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_back_videoinfo:
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "视频页->返回");
            // When the main screen was never started, it is opened before finishing so that back
            // does not leave the app.
            if (!FSApp.getInstance().isMainStartted())
            {
                MainActivity.start(this);
            }
            finish();
            break;

        case R.id.btn_share_videoinfo:
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "视频页->分享");
            if (System.currentTimeMillis() - lastTime > 1000) {
                lastTime = System.currentTimeMillis();
                if (this.mVideoEntity != null) {
                    String name = "";
                    String url = "";
                    // A position above -1 shares the item at that position; if that lookup returns
                    // null, share is still called with empty name and url. Otherwise the whole
                    // video's name and share link are used.
                    if (this.mPlayCallback.getmCurPosition() > -1) {
                        FSBaseEntity.Video video = this.mPlayCallback.getVideoByPosition(this.mPlayCallback.getmCurPosition());
                        if (video != null) {
                            name = video.getName();
                            url = video.getShare();
                        }
                    }
                    else {
                        name = this.mVideoEntity.getName();
                        url = this.mVideoEntity.getShare();
                    }
                    PlayUtil.share(this, name, url);
                }
            }
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Starts as true so that the volume keys stay consumed here and never reach the default
        // handling; only keys other than back and volume fall through to super.
        boolean consumed = true;
        // A back event with a repeat count above zero fails this test, so it goes to
        // super.onKeyDown instead of onBackClick.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "视频页->返回键");
            consumed = onBackClick(keyCode, event);
        }
        else
        {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
                if (!isRecordVolume)
                {
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "视频页->音量键减");
                    isRecordVolume = true;
                }
                // Each ACTION_DOWN, including auto-repeats while the key is held, changes the
                // volume by one step.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    onVolumeClick(false);
                }
            }
            else
            {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                {
                    if (!isRecordVolume)
                    {
                        FSLogger.getInstance().logi(FSLogger.LT.ACTION, "视频页->音量键加");
                        isRecordVolume = true;
                    }
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        onVolumeClick(true);
                    }
                }
                else
                {
                    consumed = super.onKeyDown(keyCode, event);
                }
            }
        }
        return consumed;
    }

    private void onVolumeClick(boolean isUp)
    {
        if (mPlayer != null)
        {
            if (isUp)
            {
                mPlayer.increaceVolume();
            }
            else
            {
                mPlayer.reduceVolume();
            }
        }
    }

    /**
     * Always returns true. With the screen locked the key is swallowed, in fullscreen it returns
     * to portrait, and otherwise the activity closes.
     */
    public boolean onBackClick(int keyCode, KeyEvent event)
    {
        if (mPlayer != null && mPlayer.isLockedScreen())
        {
            // locked screen: back key is swallowed
        }
        else
        {
            if (mPlayer != null && isFullScreen)
            {
                setPortraitMode();

            }
            else
            {
                closeActivity();
            }
        }
        return true;
    }
}
