/*
 * Plays one video at a time from an online stream, a downloaded or partly downloaded file, or a
 * local file, and shows a pre-roll ad before it and an interstitial ad when paused. Each play*
 * method resets state through prePlay, records history, posts an ad request to the main-looper
 * Timer handler and, where needed, asks FSStreamer for a play URL. The main video starts only in
 * prepareToPlay, which the URL callback, the stream failure callback, the ad end and the ad
 * timeout all call. It goes ahead only once the network result, the ad and the URL are all ready.
 * mVideoLock guards the request result and URL, and mAdLock guards the ad start and finish flags.
 * setActivity must come before playback, and onDestroy nulls mHandler, which several callbacks
 * check so that late events are dropped.
 */
package com.obrilor.video.play;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obrilor.ad.bll.FSAdBllBase;
import com.obrilor.ad.bll.FSAdBllWithParams;
import com.obrilor.ad.bll.FSAdInterstitial;
import com.obrilor.ad.bll.FSAdPlaceFactory;
import com.obrilor.ad.bll.FSAdPlayer;
import com.obrilor.ad.callback.FSOnScreenChangeListener;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.local.FSLocalType;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.utils.FSOpen;
import com.zhadui.jl.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * 飞视播放器
 */
public class FSPlayerView extends FrameLayout implements IPlayer, IController,
		ViewTreeObserver.OnGlobalLayoutListener, StreamCallback, FSOnScreenChangeListener,
		FSAdBllBase.OnStateChangeListener, FSAdBllBase.OnAdClickListener {

	private final String TAG = FSPlayerView.class.getSimpleName();

	/** app player **/
	private FSAppPlayer mPlayer;

	/** 广告播放器 */
	private FSAdPlayer mAdLogic;

	/** 暂停广告播放器 */
	private FSAdInterstitial mPauseAdLogic;

	/** 广告显示布局 */
	private LinearLayout mAdLayout;

	/** 视频请求流处理对象 */
	private FSStreamer mSubjectStreamer;

	/**
	 * Handler bound to the main looper, so posted ad and UI work runs on the UI thread. It also
	 * serves as a liveness marker: it is created in init and set to null in onDestroy.
	 */
	private Timer mHandler;
	
	/** 承载Activity */
	private FragmentActivity mActivity;

	/** 广告结束标识 */
	private boolean mIsAdFinished = false;
	
	/** V5网络请求是否成功标识 */
	private boolean mReqPlayNtwkSucc = false;
	
	/** 下载完成标识  */
	private boolean mIsDldComplete = false;
	
	/** 接收到网络标识 */
	private boolean mIsNetworkBack = false;

	/** 请求参数*/
	private VideoParam mPlayData;
	
	/** url */
	private String mPlayUrl;

	/** 播放类型
	 *  LOCAL：本地播放
	 * 	DOWNLOAD:离线播放
	 * 	ONLINE:在线播放
	 *  */
	private PlayType mPlayType;
	
	/** 离线电影请求参数 */
	private PlayDownloadData mDownloadData;

	/** 视频同步锁 */
	private Lock mVideoLock = new ReentrantLock();
	
	/** 广告是否开始播放 */
	private boolean mIsAdStarted = false;
	
	/** 广告同步锁 */
	private Lock mAdLock = new ReentrantLock();
	
	/** 播出报表 */
	private PlayReportKeeper mReporter = new PlayReportKeeper();
	
	/** 接收器 */
	private PlayerReceiver mReceiver;
	
	/** 唤醒锁 */
	private PowerManager.WakeLock mWakeLock;
	
	/**
	 * Used only as a monitor in synchronized blocks, never through lock(). It orders screen-mode
	 * changes, root-size updates and reads of mIsFullScreen.
	 */
	private Lock mScreenLock = new ReentrantLock();
	
	/**
	 * Chooses BIG or SMALL in setAdSize.
	 */
	private boolean mIsFullScreen = false;
	
	/**
	 * Set by setSmallScrnSize and zero until then. setAdSize does nothing while either dimension
	 * is zero.
	 */
	private int mSmallScreenWidth;
	private int mSmallScreenHeight;
	
	/** 声音控制对象 */
	private AudioManager mAudioMnger;
	
	//流量消耗代替标识
	private boolean mUseMobileData = false;
	
	/**
	 * Stored by setSpecialBtnVisible and returned by isOnline. Nothing else in this class reads
	 * it.
	 */
	private boolean mIsOnline = false;
	
	private boolean mIsCollectable = false;
	
	/** 暂停广告状态回调 */
	private FSAdBllBase.OnStateChangeListener pauseAdListener = new FSAdBllBase.OnStateChangeListener() {

		// Tears down the pause ad once it closes or fails. All other states are ignored.
		@Override
		public void onStateChanged(FSAdBllBase.State state) {
			switch (state) {
			case CLOSE:
			case ERROR:
				if (mPauseAdLogic != null)
					mPauseAdLogic.destroy();
				break;
			}
		}
	};
	
	/**
	 * Registered in addObserver for screen-off and user-present broadcasts: it pauses the player
	 * when the screen turns off and restarts it after the device is unlocked.
	 */
	class PlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null mHandler means onDestroy has run and mPlayer is already null, so the
			// broadcast is dropped.
			if (null == intent || null == mHandler) return;
			
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) return;
			
			if (action.equals(Intent.ACTION_USER_PRESENT)) {
				mPlayer.reStart();
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				mPlayer.pause();
			}
		}
	}
	
	/**
	 * Only a change to a mobile network has an effect; unavailable and Wi-Fi are just logged. On
	 * mobile it pauses streaming and shows the mobile-data prompt, unless the play is local, the
	 * download is complete, or the user has agreed to use mobile data.
	 */
	private FSNetObserver mNetObserver = new FSNetObserver() {
		
		@Override
		public void notify(FSNetObserver.NetAction action) {
			if (null == action) {
				FSLogcat.d(TAG, "notify() param action is null");
				return;
			}

			if (!action.isAvailable()) {
				FSLogcat.d(TAG, "notify() network is not available");
			} else if (action.isWifi()) {
				FSLogcat.d(TAG, "notify() network is wifi");
			} else {
				// 本地，离线并且下载完成不受控制
				if (PlayType.LOCAL != mPlayType 
						&& (PlayType.DOWNLOAD != mPlayType || !mIsDldComplete)
						&& !mIsDldComplete
						&& !mUseMobileData) {
					// The prompt is raised only once a play URL is known. Before that, the play
					// methods and prepareToPlay run their own mobile-data checks.
					if (!TextUtils.isEmpty(mPlayUrl)) {
						mSubjectStreamer.pause();

						mPlayer.notifyMobileData();
					}
				}
			}
		}
	};
	
	/**
	 * Every constructor ends in init, so the child views, player, streamer and handler exist no
	 * matter how the view was inflated.
	 */
	public FSPlayerView(Context context) {
		super(context);

		init(context);
	}

	public FSPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public FSPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	/**
	 * Builds the view tree and the objects every other method relies on. Because the Timer uses
	 * the main looper, messages sent from any thread are handled on the UI thread.
	 */
	@SuppressWarnings("deprecation")
	private void init(Context context) {
		View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_player, null);

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER);
		this.addView(v, flp);

		this.mAdLayout = (LinearLayout) v.findViewById(R.id.player_ad_layout);

		// Each layout pass calls onGlobalLayout, which passes the current view size to mPlayer.
		getViewTreeObserver().addOnGlobalLayoutListener(this);

		mPlayer = new FSAppPlayer(this, v, mReporter);
		mSubjectStreamer = new FSStreamer(this);
		mHandler = new Timer(Looper.getMainLooper());
		
		mAudioMnger = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		addObserver(context);
	}
	
	/**
	 * Each of the three registrations sits in its own try block, so a failure in one does not skip
	 * the others. The first step sends the music-service pause command as a broadcast.
	 */
	private void addObserver(Context context) {
		try {
			Intent i = new Intent("com.android.music.musicservicecommand");   
			i.putExtra("command", "pause");   
			context.sendBroadcast(i);
		} catch (Exception e) {
			FSLogcat.d(TAG, "init()", e);
		}
		
		// 注册网络监听器
		try {
			FSNetMonitor.getInstance().addObserver(mNetObserver);
		} catch (Exception e) {
			FSLogcat.d(TAG, "init() register network listener", e);
		}
		
		// This receiver is unregistered in onDestroy.
		try {
			mReceiver = new PlayerReceiver();
			
			IntentFilter recFilter = new IntentFilter();
			recFilter.addAction(Intent.ACTION_SCREEN_OFF);
			recFilter.addAction(Intent.ACTION_USER_PRESENT);
			context.registerReceiver(mReceiver, recFilter);
		} catch (Exception e) {
			FSLogcat.d(TAG, "addObserver() ", e);
		}
	}

	/**
	 * pause and clear url
	 */
	public void prePlay() {
		mPlayer.pause();
		
		if (mPlayer.isPrepared()) {
			updatePlayedTime();
		}

		mPlayer.clearUrl();
		mPlayUrl = null;
		
		//清除正在进行的请求
		mSubjectStreamer.pause();
		
		if (null != mPauseAdLogic)
			mPauseAdLogic.destroy();

		// Resetting both ad flags makes prepareToPlay wait for the next ad to finish or time out
		// before starting the new video.
		mAdLock.lock();
		mIsAdStarted = false;
		mIsAdFinished = false;
		mAdLock.unlock();
	}
	
	/**
	 * Starts a new report for this play, using the player's current position and player type.
	 * Failures are only logged.
	 */
	private void initReport(boolean isReported, boolean isAutoPlay) {
		try {
			mReporter.initForEveryPlay(isReported, isAutoPlay, mPlayer.getCurrentPosition(), mPlayer.getPlayerTypeStr());
		} catch (Exception e) {
			FSLogcat.d(TAG, "prePlay() ", e);
		}
	}

	/**
	 * The ad request is posted rather than run directly, so the ad views are built on the main
	 * looper. arg1 carries isOnline as 1 or 0, and handleMessage decodes it back.
	 */
	void sendRequestAdMsg(boolean isOnline, FSAdBllWithParams.FSAdParams params) {
		Message msg = new Message();
		msg.what = mHandler.MSG_REQUEST_AD;
		msg.obj = params;
		if (isOnline)
			msg.arg1 = 1;
		else
			msg.arg1 = 0;
		
		mHandler.sendMessage(msg);
	}

	/**
	 * 请求广告数据
	 * 
	 * @param isOnline
	 *            是否在线
	 * @param params
	 *            请求参数
	 */
	void requestAd(boolean isOnline, FSAdBllWithParams.FSAdParams params) {
		try {
			if (null != mAdLogic) {
				mAdLogic.destroy();
			}
			
			mAdLayout.setVisibility(VISIBLE);
					
			mAdLogic = new FSAdPlayer(mActivity, mAdLayout);
			mAdLogic.setOnStateChangeListener(this);
			mAdLogic.setOnScreenChangedListener(this);
			mAdLogic.setOnClickListener(this);
			
			if (PlayType.DOWNLOAD == mPlayType || mPlayer.isLockedScreen()) {
				mAdLogic.hideExchangeScreenView();
			}
			
			try {
				// 小屏不全屏
				setAdSize();
			} catch (Exception e) {
				FSLogcat.d(TAG, "setSmallScrnSize() ", e);
			}
			
			mAdLogic.show(FSAdPlaceFactory.createAdPlace(6, isOnline), params);
		} catch (Exception e) {

			FSLogcat.d(TAG, "requestAd()", e);
		}

		// The timeout is armed even if building or showing the ad threw an exception.
		// adTimeoutEvent then ends the ad phase after AD_TIMEOUT_GAP (5000 ms). removeMessages
		// first keeps at most one timeout pending.
		mHandler.removeMessages(mHandler.MSG_AD_TIMEOUT);
		mHandler.sendEmptyMessageDelayed(mHandler.MSG_AD_TIMEOUT, mHandler.AD_TIMEOUT_GAP);
	}
	
	/**
	 * Both branches pass the stored small-screen size; only the BIG or SMALL state differs. For
	 * example, after setSmallScrnSize(480, 270) in full screen, this calls changeScreen(BIG, 480,
	 * 270).
	 */
	private void setAdSize() {
		if (null != mAdLogic && 0 != mSmallScreenHeight
				&& 0 != mSmallScreenWidth) {
			if (mIsFullScreen) {
				mAdLogic.changeScreen(FSOnScreenChangeListener.ScreenState.BIG, mSmallScreenWidth,
						mSmallScreenHeight);
			} else {
				mAdLogic.changeScreen(FSOnScreenChangeListener.ScreenState.SMALL, mSmallScreenWidth,
						mSmallScreenHeight);
			}
		}
	}

	/**
	 * Saves the episode as a media history entry. Exceptions are logged so that a history failure
	 * never stops playback.
	 */
	void addHistoryForMedia(VideoParam param) {
		try {
			FSLocalType.VHistory his = new FSLocalType.VHistory();
			his.setEpisodeID(param.subjectVideoId);
			his.setEpisodeName(param.subjectVideoName);
			his.setEpisodeNum(param.episodeNum);
			his.setMediaID(param.mediaId);
			his.setMediaName(param.mediaName);
			his.setMediaType(FSDbType.MediaType.MEDIA.getName());
			FSLocal.getInstance().addMediaHistory(his);
		} catch (Exception e) {
			FSLogcat.d(TAG, "addHistoryForMedia() ", e);
		}
	}
	
	void addHistoryForVideo(String videoID, String videoName) {
		try {
			FSLocal.getInstance().addVideoHistory(videoID, videoName);
		} catch (Exception e) {
			FSLogcat.d(TAG, "addHistoryForVideo() ", e);
		}
	}
	
	/**
	 * Moves the music stream by one tenth of its maximum (integer division) and clamps the result
	 * to 0..max. For example, with max 15 and current 14, a step up gives 14 + 1 = 15; with
	 * current 0, a step down gives -1, which becomes 0.
	 */
	private void adjustVolume(boolean isUp, boolean isKeyAction) {
		int curVolume = mAudioMnger.getStreamVolume(AudioManager.STREAM_MUSIC);

		int maxVolume = mAudioMnger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		if (maxVolume <= 0) return;
		
		int targetVolume;
		if (isUp) {
			targetVolume = curVolume + maxVolume / 10;
		} else {
			targetVolume = curVolume - maxVolume / 10;
		}
		
		if (targetVolume > maxVolume) {
			targetVolume = maxVolume;
		}
		
		if (targetVolume < 0) {
			targetVolume = 0;
		}
		
		// Key presses show the system volume UI and play the feedback sound. Other callers change
		// the volume silently.
		if (isKeyAction) {
			mAudioMnger.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		} else {
			mAudioMnger.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
		}
	}

	@Override
	public void seek(int position) {
		mSubjectStreamer.seekTo(position);
	}

	// 回调处理
	private IPlayCallback mPlayCallback;

	@Override
	public synchronized void setMessager(IPlayCallback msger) {
		this.mPlayCallback = msger;
	}

	/**
	 * Validates the parameters, resets state and records history. It then checks for a downloaded
	 * copy of this episode. If one maps to PlayDownloadData, playback goes through playDownload;
	 * otherwise the episode is played online.
	 */
	@Override
	public synchronized void playMedia(VideoParam param) throws Exception{
		if (null == param || !param.isLegal()) {
			throw new Exception("param is illegal");
		}
		
		prePlay();
		
		mPlayData = param;
		
		// 添加播放历史
		addHistoryForMedia(param);
		
		// 优先播放决策
		FSDbDownloadEntity entity = DataSwapUtil.checkMediaDownload(param.mediaId, 
				param.episodeNum);
		
		PlayDownloadData data = DataSwapUtil.online2Download(entity, param);
		
		if (null != data){
			// 离线播放 指定清晰度
			playDownload(data);
			
			mPlayType = PlayType.ONLINE;
		} else {
			initReport(true, param.isAuto);
			
			// Marks the URL request as still pending, so prepareToPlay returns early until
			// onNtwkSuc or onFail reports the request result.
			setVideoResult(false, false);
			mPlayType = PlayType.ONLINE;
			mIsDldComplete = false;
			
			// 非wifi环境 停止播放
			if (!mUseMobileData 
					&& FSDevice.Network.Type.MOBILE == FSDevice.Network.getType(mActivity)) {
				mPlayer.notifyMobileData();
			} else {
				FSAdBllWithParams.FSAdParams adParam = new FSAdBllWithParams.FSAdParams();
				adParam.putMediaIdentityParam(param.mediaId, param.channelCode, null, null);
				sendRequestAdMsg(true, adParam);
				
				PlayParam mediaParam = new PlayParam(param);
				mSubjectStreamer.requestMedia(mediaParam);
			}
		}
	}

	/**
	 * Follows the same online flow as playMedia for a single video. The ad parameters carry the
	 * video id and channel code, and history is stored as video history.
	 */
	@Override
	public synchronized void playVideo(VideoParam param)
			throws Exception {
		FSLogcat.d(TAG, "playVideo() ");
		
		mPlayUrl = null;
		
		prePlay();
		
		initReport(true, param.isAuto);
		
		if (null == param || !param.isLegal()) {
			throw new Exception("param is illegal");
		}
		
		addHistoryForVideo(param.subjectVideoId, param.subjectVideoName);
		
		mPlayData = param;

		setVideoResult(false, false);
		mPlayType = PlayType.ONLINE;
		mIsDldComplete = false;
		
		// 非wifi环境 停止播放
		if (!mUseMobileData 
				&& FSDevice.Network.Type.MOBILE == FSDevice.Network.getType(mActivity)) {
			mPlayer.notifyMobileData();
		} else {
			FSAdBllWithParams.FSAdParams adParam = new FSAdBllWithParams.FSAdParams();
			adParam.putMediaIdentityParam(param.mediaId, null, param.subjectVideoId, param.channelCode);
			sendRequestAdMsg(true, adParam);
			
			PlayParam videoParam = new PlayParam(param);
			mSubjectStreamer.requestVideo(videoParam);
		}
	}

	/**
	 * Fixes a single definition taken from the download record, converts the record into mPlayData
	 * and restores the saved history position. The network result is marked successful up front,
	 * so prepareToPlay waits only for the ad and the URL.
	 */
	@Override
	public synchronized void playDownload(PlayDownloadData data) throws Exception{
		mPlayUrl = null;
		
		prePlay();
		
		if (null == data || !data.isLegal()) {
			throw new Exception("param data is illegal");
		}
		
		// 初始化请求参数信息
		FSAdBllWithParams.FSAdParams adParam = new FSAdBllWithParams.FSAdParams();
		adParam.putMediaIdentityParam(data.mediaId, data.channelCode, null, null);

		mPlayType = PlayType.DOWNLOAD;
		mIsDldComplete = false;

		FSResolution definition = new FSResolution(data.definitionName, data.definitionCode);
		List<FSResolution> definitions = new ArrayList<FSResolution>();
		definitions.add(definition);
		mPlayer.setDefinition(definition, definitions);

		mPlayData = DataSwapUtil.download2PlayData(data);
		mDownloadData = data;
		
		setVideoResult(true, true);
		
		// 添加视频历史
		addHistoryForMedia(mPlayData);
		
		// 更新播放记录
		try {
			int hisPos = DataSwapUtil.getMediaHistoryPos(mPlayData.mediaId, mPlayData.episodeNum);
			mPlayData.historyPosition = hisPos;
		} catch (Exception e) {
			FSLogcat.d(TAG, "playDownload() ", e);
		}
		
		// A progress of 100 means the file is complete: it plays from localPath with no
		// mobile-data check. Otherwise the rest of the file is streamed through
		// requestDownloadMedia, behind the mobile-data gate.
		if (100 == data.downloadProgress) {
			initReport(false, false);
			
			mIsDldComplete = true;
			
			// 请求广告
			FSLogcat.d(TAG, "playDownload() it will invoke prepareToPlay method !");
			mPlayUrl = data.localPath;
			sendRequestAdMsg(false, adParam);
			// prePlay has just cleared mIsAdFinished, so this call returns at the ad check.
			// Playback starts when the posted ad ends or its timeout fires.
			prepareToPlay();
		} else {
			// 非wifi环境 停止播放
			if (!mUseMobileData 
					&& FSDevice.Network.Type.MOBILE == FSDevice.Network.getType(mActivity)) {
				mPlayer.notifyMobileData();
			} else {
				// 请求广告
				initReport(true, true);
				sendRequestAdMsg(false, adParam);
				mSubjectStreamer.requestDownloadMedia(data);
			}
		}
	}

	/**
	 * Plays a local file with no ad phase and no network request. mIsAdFinished and the network
	 * flags are set so that prepareToPlay can start right away.
	 */
	@Override
	public synchronized void playLocal(String url) throws Exception{
		if (TextUtils.isEmpty(url)) {
			throw new Exception("param url is null");
		}

		prePlay();
		
		initReport(false, true);

		// 本地播放
		mPlayType = PlayType.LOCAL;
		mIsDldComplete = true;
		mPlayData = new VideoParam().setHistoryPosition(0);

		String subjectName = "";
		// The title is the last path segment after URL-decoding. For example, "/sdcard/a%20b.mp4"
		// becomes "a b.mp4". A path with no separator is used whole.
		try {
			url = URLDecoder.decode(url, "UTF-8");
			int pos = url.lastIndexOf(File.separator);
			if (pos < 0) {
				subjectName = url;
			} else {
				subjectName = url.substring(pos + 1);
			}
		} catch (Exception e) {
			FSLogcat.d(TAG, "playOther()", e);
		}

		// 设置参数、清晰度
		mPlayData = new VideoParam();
		mPlayData.subjectVideoName = subjectName;
		mPlayData.mediaName = "";
		mPlayData.historyPosition = 0;

		setVideoResult(true, true);

		mIsAdFinished = true;

		mPlayUrl = url;

		// Null clears any definition list left over from an earlier online play.
		mPlayer.setDefinition(null, null);
		prepareToPlay();
	}

	/**
	 * Stops pending stream requests and saves the position. The app player itself is not paused
	 * here.
	 */
	@Override
	public synchronized void pause() {
		// 暂停视频播放，清空请求队列
		mSubjectStreamer.pause();

		updatePlayedTime();
	}

	/**
	 * Returns false after onDestroy, when mPlayer is already null.
	 */
	@Override
	public synchronized boolean isLockedScreen() {
		return null == mHandler ? false : mPlayer.isLockedScreen();
	}

	/**
	 * Closes the on-screen volume panel first, then steps the volume as a key action, so the
	 * system volume UI is shown instead.
	 */
	@Override
	public synchronized void reduceVolume() {
		mPlayer.closeVolPanel();
		
		adjustVolume(false, true);
	}

	@Override
	public synchronized void increaceVolume() {
		mPlayer.closeVolPanel();
		
		adjustVolume(true, true);
	}

	@Override
	public synchronized void setParentViewVisible(IPlayCallback.ParentType type, boolean isVisible) {
		mPlayer.setDataLayout(type, isVisible);
	}

	/**
	 * Stores the small-screen size and resizes the current ad to match.
	 */
	@Override
	public synchronized void setSmallScrnSize(int width, int height) {
		mSmallScreenWidth = width;
		mSmallScreenHeight = height;

		try {
			// 小屏不全屏
			setAdSize();
		} catch (Exception e) {
			FSLogcat.d(TAG, "setSmallScrnSize() ", e);
		}
	}

	/**
	 * Creates and acquires a new screen-bright wake lock on each resume; onPause releases it.
	 * Streaming resumes only when mobile data is allowed or the device is not on mobile, and only
	 * if the content still needs the network.
	 */
	@Override
	public synchronized void onResume() {
		try {
			mWakeLock = ((PowerManager) mActivity.getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Wakelock");

			if (null != mWakeLock)
				mWakeLock.acquire();
		} catch (Exception e) {
			FSLogcat.d(TAG, "onResume() creae wakelock ", e);
		}

		if (null != mAdLogic) {
			mAdLogic.onRestart();
		}

		// 允许使用流量或非移动网络时恢复请求
		if (mUseMobileData
				|| FSDevice.Network.Type.MOBILE != FSDevice.Network.getType(mActivity)) {
			if (mPlayType == PlayType.ONLINE 
				|| (mPlayType == PlayType.DOWNLOAD && !mIsDldComplete)) {
				// 视频请求流处理
				mSubjectStreamer.reStart();
			}
		}
	}

	/**
	 * Mirrors onResume: it releases the wake lock, stops stream requests and pauses the ad.
	 */
	@Override
	public synchronized void onPause() {
		try {
			if (null != mWakeLock) {
				mWakeLock.release();
			}
		} catch (Exception e) {
			FSLogcat.d(TAG, "onDestroy()", e);
		}

		// 暂停视频播放，清空请求队列
		mSubjectStreamer.pause();

		if (null != mAdLogic) {
			mAdLogic.onPause();
		}
	}

	/**
	 * The exit report reads the last trace position from mPlayer before the player is destroyed
	 * and nulled. Nulling mHandler afterwards makes the receiver, the ad callbacks, the URL
	 * callback and handleMessage ignore late events.
	 */
	@Override
	public synchronized void onDestroy() {
		// 注销网络监听器
		try {
			FSNetMonitor.getInstance().delObserver(mNetObserver);
		} catch (Exception e) {
			FSLogcat.d(TAG, "onDestroy() unregister network listener", e);
		}
		
		try {
			mActivity.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			FSLogcat.d(TAG, "onDestroy() ", e);
		}
		
		if (null != mAdLogic) {
			mAdLogic.destroy();
		}

		// 所有请求从队列去除
		mSubjectStreamer.delete();

		try {
			mReporter.exit(mPlayer.getLastTracePos(), mPlayer.getPlayerTypeStr());
		} catch (Exception e) {
			FSLogcat.d(TAG, "onDestroy() ", e);
		}
		mPlayer.destroy();

		mPlayer = null;
		mHandler = null;
		mActivity = null;
	}

	/**
	 * Must be called before any play or lifecycle method, because network checks, wake locks, ad
	 * views and receiver unregistration all use mActivity. An Activity that is not a
	 * FragmentActivity makes this cast throw ClassCastException.
	 */
	@Override
	public synchronized void setActivity(Activity activity) {
		this.mActivity = (FragmentActivity) activity;
	}

	/*
	 * 设置横竖屏播放
	 */
	@Override
	public synchronized void setScreenMode(boolean isFullScrn) {
		synchronized (mScreenLock) {
			if (null != mHandler) {
				mIsFullScreen = isFullScrn;
				
				if (!isFullScrn && null != mPauseAdLogic) {
					try {
						mPauseAdLogic.destroy();
					} catch (Exception e) {
						FSLogcat.d(TAG, "setScreenMode()", e);
					}
				}
				
				mPlayer.setScreenMode(isFullScrn);
				
				try {
					// 小屏不全屏
					setAdSize();
				} catch (Exception e) {
					FSLogcat.d(TAG, "setScreenMode() ", e);
				}
			}
		}
	}

	@Override
	public synchronized void dismissParentView(IPlayCallback.ParentType type) {
		mPlayer.setDataLayoutVisible(type);
	}

	@Override
	public synchronized void setSpecialBtnVisible(boolean isOnline, boolean isCollect) {
		mIsOnline = isOnline;
		mIsCollectable = isCollect;
	}

	/**
	 * Passes the current view size to mPlayer under the same monitor that setScreenMode uses.
	 */
	@Override
	public void onGlobalLayout() {
		synchronized (mScreenLock) {
			mPlayer.setRootViewSize(getWidth(), getHeight());
		}
	}

	/*
	 * 获取网络请求的播放URL
	 */
	@Override
	public synchronized void onRecievePlayURL(String infohash, String url) {
		FSLogcat.d(TAG, "onRecievePlayURL() p2p return success, url=" + url);

		if (null == mHandler) {
			FSLogcat.w(TAG, "onRecievePlayURL() network return when object has been released!");
			return;
		}

		try {
			if (mPlayData.isMedia) {
				mReporter.videoUrlBack(infohash, mPlayData.mediaId, mPlayData.subjectVideoId, null, true);
			} else {
				mReporter.videoUrlBack(infohash, null, null, mPlayData.subjectVideoId, false);
			}
		} catch (Exception e) {
			FSLogcat.d(TAG, "onRecievePlayURL() ", e);
		}

		mVideoLock.lock();
		mPlayUrl = url;
		mVideoLock.unlock();

		FSLogcat.d(TAG, "onRecievePlayURL() it will invoke prepareToPlay method !");
		prepareToPlay();
	}

	/**
	 * Only records success. It does not call prepareToPlay, so playback still waits for the URL
	 * callback or the end of the ad.
	 */
	@Override
	public synchronized void onNtwkSuc() {
		FSLogcat.d(TAG, "onNtwkSuc() v5 response successfully");
		
		setVideoResult(true, true);
	}

	/**
	 * Marks the request as answered but failed. If the ad has ended, prepareToPlay shows the error
	 * now; otherwise the error appears when the ad ends and prepareToPlay runs.
	 */
	@Override
	public synchronized void onFail(Exception e) {
		FSLogcat.d(TAG, "onFail() request V5 failed");
		setVideoResult(false, true);
		if (!mIsAdFinished) {
			FSLogcat.d(TAG, "onFail() ad has not been finished state");
		} else {
			// 广告已经结束
			prepareToPlay();
		}
	}

	@Override
	public synchronized void onResolution(FSResolution definition, List<FSResolution> definitions) {
		mPlayer.setDefinition(definition, definitions);
	}

	/**
	 * Forwards the ad's own full-screen toggle to the host callback. setMessager must have been
	 * called first.
	 */
	@Override
	public void onStateChanged(FSOnScreenChangeListener.ScreenState toState) {
		switch (toState) {
		case BIG:
			mPlayCallback.displayFullScrnMode();
			break;
		case SMALL:
			mPlayCallback.displaySmallScrnMode();
			break;
		}
	}

	/**
	 * READY marks the ad as started and cancels the timeout, unless the timeout has already ended
	 * the ad phase. ERROR and CLOSE end the ad phase once: the ad is destroyed, the flag is set
	 * and the main video is tried. A repeated end is ignored by the mIsAdFinished check.
	 */
	@Override
	public void onStateChanged(FSAdBllBase.State state) {
		FSLogcat.d(TAG, "onStateChanged() ");
		
		if (null == mHandler) return;
		
		switch (state) {
		case READY:
			FSLogcat.d(TAG, "onStateChanged() ad is ready");

			mAdLock.lock();
			try {
				if (mIsAdFinished) {
					FSLogcat.d(TAG, "ad has been completed by waiting timeout!");
					mIsAdStarted = false;
					// This break leaves the switch from inside the try, and the finally block
					// still releases mAdLock.
					break;
				}
				
				mIsAdStarted = true;
				
				if (null != mHandler)
					mHandler.removeMessages(mHandler.MSG_AD_TIMEOUT);
			} catch(Exception e) {
				FSLogcat.d(TAG, "onStateChanged()", e);
			} finally {
				mAdLock.unlock();
			}
			break;
		case ERROR:
		case CLOSE:
			FSLogcat.d(TAG, "onStateChanged() ad is finished");
			
			mAdLock.lock();
			try {
				if (mIsAdFinished) {
					FSLogcat.d(TAG, "ad is finished, there's a exception case.");
					break;
				}
				
				// 销毁广告
				if (null != mAdLogic) {
					mAdLogic.destroy();
				}
				
				mIsAdFinished = true;
				
				FSLogcat.d(TAG, "onStateChanged() it will invoke prepareToPlay method !");
				prepareToPlay();
			} catch(Exception e) {
				FSLogcat.d(TAG, "onStateChanged()", e);
			} finally {
				mAdLock.unlock();
			}
			break;
		}
	}

	/**
	 * Handles clicks on both the pre-roll ad and the pause ad, and opens the ad's target from the
	 * host activity.
	 */
	@Override
	public void onClick(FSAdEntity.AD ad) {
		if (null == mActivity) {
			FSLogcat.d(TAG, "onClick() ad click error.");
		} else {
			FSOpen.OpenAd.getInstance().open(mActivity, ad);
		}
	}
	
	/**
	 * The single gate before main playback. In order, it checks that the network result has
	 * arrived, that it succeeded, that the ad has finished, that a URL is known and that mobile
	 * data is acceptable. A call made before all of these hold returns without effect, so a later
	 * call from the URL callback, the ad end or the ad timeout is what starts playback.
	 */
	private void prepareToPlay() {
		if (null != mActivity) {
			mVideoLock.lock();
			try {
				if (!mIsNetworkBack) {
					FSLogcat.d(TAG, "prepareToPlay() network has not response any message !");
					return;
				}
				
				if (!mReqPlayNtwkSucc) {
					FSLogcat.d(TAG, "prepareToPlay() network request failed, it will show error tip");
					mPlayer.showNotifyError();
					return;
				}
			} catch (Exception e) {
				FSLogcat.d(TAG, "prepareToPlay()", e);
			} finally {
				mVideoLock.unlock();
			}
			
			// This method runs from onStateChanged and adTimeoutEvent while they hold mAdLock.
			// Locking it again here works only because the lock is reentrant.
			mAdLock.lock();
			try {
				if (!mIsAdFinished) {
					FSLogcat.d(TAG, "prepareToPlay() ad has not been finished state");
					return;
				}
				
				mReporter.adFinish();
				
				if (TextUtils.isEmpty(mPlayUrl)) {
					FSLogcat.d(TAG, "prepareToPlay() ad timeout, but play url of subject video is unknow !");
					return;
				}
				
				// 非wifi环境 停止播放
				if (!mUseMobileData 
						&& FSDevice.Network.Type.MOBILE == FSDevice.Network.getType(mActivity) 
						&& !mIsDldComplete
						&& (mPlayType == PlayType.ONLINE || mPlayType == PlayType.DOWNLOAD)) {
					FSLogcat.d(TAG, "prepareToPlay() pause p2p task by consuming mobile data");
					mSubjectStreamer.pause();
					mPlayer.notifyMobileData();
				} else {
					FSLogcat.d(TAG, "prepareToPlay() play url is known, it will play subject video");
					// The ad layout is hidden through the handler, so the view change runs on the
					// main thread.
					mHandler.sendEmptyMessage(mHandler.MSG_CLOSE_AD);
					mPlayer.prepareToPlay(mPlayUrl, mPlayData.historyPosition);
				}
			} catch (Exception e) {
				FSLogcat.d(TAG, "prepareToPlay()", e);
				// 在线播放失败
				mPlayer.showNotifyError();
			} finally {
				mAdLock.unlock();
			}
		}
	}

	/**
	 * Both flags are written under a single lock, so prepareToPlay never sees a half-updated pair.
	 */
	private void setVideoResult(boolean success, boolean isNetworkBack) {
		mVideoLock.lock();
		mReqPlayNtwkSucc = success;
		mIsNetworkBack = isNetworkBack;
		mVideoLock.unlock();
	}
	
	/**
	 * Runs AD_TIMEOUT_GAP ms after requestAd. An ad that reported READY is left to run. Otherwise
	 * the ad is destroyed and, if the ad phase has not already ended, it is closed here and the
	 * main video is tried.
	 */
	private void adTimeoutEvent() {
		FSLogcat.d(TAG, "adTimeoutEvent()");
		mAdLock.lock();
		try {
			if (mIsAdStarted) {
				FSLogcat.d(TAG, "adTimeoutEvent() do nothing because ad has been started state when ad timeout");
				return;
			}

			// 销毁广告
			if (null != mAdLogic) {
				mAdLogic.destroy();
			}
			
			if (mIsAdFinished) {
				FSLogcat.d(TAG, "adTimeoutEvent() do nothing because ad has been finished state when ad timeout");
				return;
			}
			
			mIsAdFinished = true;
			mIsAdStarted = false;

			FSLogcat.d(TAG, "adTimeoutEvent() it will invoke prepareToPlay method !");
			prepareToPlay();
		} catch(Exception e) {
			FSLogcat.d(TAG, "handleMessage() ", e);
		} finally {
			mAdLock.unlock();
		}
	}
	
	/**
	 * Saves the current position and duration as history: by media id and episode for media, by
	 * video id otherwise. Local plays and unprepared players are skipped.
	 */
	private void updatePlayedTime() {
		if (mPlayType == PlayType.LOCAL) {
			FSLogcat.d(TAG, "don't need to save history played position, becase playing local file currently");
			return;
		}
		
		if (!mPlayer.isPrepared()) {
			FSLogcat.d(TAG, "updatePlayedTime() don't need to save history played position, becase player is not prepared state");
			return;
		}
		
		if (mPlayData.isMedia) {
			FSLogcat.d(TAG, "updatePlayedTime() save history played position for media");
			// 保留播放时间点
			FSLocal.getInstance().updateMediaHistory(mPlayData.mediaId, mPlayData.episodeNum, 
					mPlayer.getCurrentPosition(), mPlayer.getDuration());
		} else {
			FSLogcat.d(TAG, "updatePlayedTime() save history played position for video");
			FSLocal.getInstance().updateVideoHistory(mPlayData.subjectVideoId, mPlayer.getCurrentPosition(), mPlayer.getDuration());
		}
	}
	
	/**
	 * Synchronizes on mPlayCallback itself, so setMessager must have been called before this runs.
	 */
	@Override
	public boolean hasNext() {
		synchronized (mPlayCallback) {
			return mPlayCallback.hasNext();
		}
	}

	@Override
	public void playNext(boolean isAuto) {
		synchronized (mPlayCallback) {
			if (!mPlayCallback.hasNext()) {
				FSLogcat.e(TAG, "playNext() ");
				return;
			}

			mPlayCallback.playNext(isAuto);
		}
	}

	/**
	 * A non-online play closes the activity. An online play posts MSG_PLAY_COMPLETE, which
	 * switches to small-screen mode on the main thread.
	 */
	@Override
	public void complete() {
		if (mPlayType != PlayType.ONLINE) {
			// 横屏播放完成关闭界面
			mActivity.finish();
			FSLogcat.d(TAG, "complete() it's not online play, do nothing");
		} else {
			FSLogcat.d(TAG, "complete() it's online play, turn to small screen");
			// 横屏播放完成自适应播放
			Message msg = mHandler.obtainMessage(mHandler.MSG_PLAY_COMPLETE);
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	public boolean isKeyLockedState() {
		return FSDevice.Dev.isLockScreen(mActivity);
	}

	@Override
	public void clickLayout(ViewGroup parent, IPlayCallback.ParentType type) {
		mPlayCallback.setParentView(parent, type);
	}

	@Override
	public void back2SmallMode() {
		mPlayCallback.displaySmallScrnMode();
	}
	
	
	/**
	 * Local plays get no pause ad. The request is posted, so the ad views are built on the main
	 * thread.
	 */
	@Override
	public void requestPausedAd() {

		// 暂停广告不显示
		if (PlayType.LOCAL == mPlayType) {
			FSLogcat.d(TAG, "requestPausedAd() do nothing result by local play");
			return;
		}
		
		sendPauseAdMsg();
	}
	
	@Override
	public void cancelPauseAd() {
		if (null != mPauseAdLogic) {
			mPauseAdLogic.destroy();
		}
	}
	
	/**
	 * A download play uses the local pause-ad slot and every other play uses the online slot. The
	 * ad parameters follow the same media or video split as the play methods.
	 */
	private void reqPauseAd() {
		FSAd.Ad ad;
		
		if (PlayType.DOWNLOAD == mPlayType) {// local pause ad
			ad = FSAd.Ad.AD_LOCAL_PAUSE;
		} else {// online pause ad
			ad = FSAd.Ad.AD_ONLINE_PAUSE;
		}
		
		if (null != mPauseAdLogic) {
			mPauseAdLogic.destroy();
		}
		
		mPauseAdLogic = new FSAdInterstitial(mActivity, mPlayer.getPauseAdLayout());
		FSAdBllWithParams.FSAdParams params = new FSAdBllWithParams.FSAdParams();
		
		mPauseAdLogic.setOnClickListener(this);
		mPauseAdLogic.setOnStateChangeListener(pauseAdListener);
		
		if (mPlayData.isMedia) {
			params.putMediaIdentityParam(mPlayData.mediaId, mPlayData.channelCode, null, null);
		} else {
			params.putMediaIdentityParam(mPlayData.mediaId, null, mPlayData.subjectVideoId, mPlayData.channelCode);
		}
		mPauseAdLogic.show(ad, params);
	}
	
	private void sendPauseAdMsg() {
		mHandler.sendEmptyMessage(mHandler.MSG_REQ_PAUSE_AD);
	}

	@Override
	public void praise() {
		mPlayCallback.praise();
	}

	@Override
	public void share() {
		mPlayCallback.share();
	}

	@Override
	public void collect() {
		mPlayCallback.addCollection();
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}

	@Override
	public boolean isFullScreen() {
		synchronized (mScreenLock) {
			return mIsFullScreen;
		}
	}

	@Override
	public void expand2FullMode() {
		mPlayCallback.displayFullScrnMode();
	}

	@Override
	public void finish() {
		mPlayCallback.finishActivity();
	}

	@Override
	public VideoParam getVideoName() {
		return mPlayData;
	}

	/**
	 * Saves the current position into historyPosition, so prepareToPlay resumes there once the
	 * streamer returns the new URL. Clearing mPlayUrl stops the old stream's URL from being reused
	 * in the meantime.
	 */
	@Override
	public void switchDefinition(String code) {
		// 记录位置
		try {
			mPlayData.historyPosition = mPlayer.getCurrentPosition();
			mReporter.switchDefinition(mPlayData.historyPosition, mPlayer.getPlayerTypeStr());
		} catch (Exception e) {
			FSLogcat.d(TAG, "switchDefinition() ", e);
		}

		if (null != mPauseAdLogic) {
			try {
				//切换清晰度的时候进行销毁
				mPauseAdLogic.destroy();
			} catch (Exception e) {
				FSLogcat.d(TAG, "switchDefinition()", e);
			}
		}

		try {
			mPlayUrl = null;
			mSubjectStreamer.switchResolution(code, mPlayData.isMedia);
		} catch (Exception e) {
			FSLogcat.d(TAG, "switchDefinition() ", e);
			mPlayer.showNotifyError();
		}
	}

	@Override
	public boolean isNetworkSuccess() {
		mVideoLock.lock();
		boolean result = mReqPlayNtwkSucc;
		mVideoLock.unlock();
		
		return result;
	}

	/**
	 * Counts a download that is not yet complete as online, because its remainder still streams
	 * over the network.
	 */
	@Override
	public boolean isOnlinePlaying() {
		return PlayType.ONLINE == mPlayType 
				|| (PlayType.DOWNLOAD == mPlayType 
				&& !mIsDldComplete);
	}

	/**
	 * Returns 0 when there is no current task or any step throws.
	 */
	@Override
	public int getBufferingRate() {
		int rate = 0;
		try {
			rate = mSubjectStreamer.getCurrTask().getRate();
		} catch (Exception e) {
			FSLogcat.d(TAG, "getBufferingRate() ", e);
		}
		return rate;
	}

	@Override
	public void savePlayHistory() {
		updatePlayedTime();
	}

	/**
	 * The consent flag is set only while the device is on mobile data. With a known URL, streaming
	 * restarts and the player resumes or prepares. Without one, the last request is replayed from
	 * the saved mPlayData or mDownloadData.
	 */
	@Override
	public void agree2useMobileData() {
		// 同意使用流量
		if (FSDevice.Network.Type.MOBILE == FSDevice.Network.getType(mActivity)) 
			mUseMobileData = true;
			
		if (!TextUtils.isEmpty(mPlayUrl)) {
			// 当前播放对象存在
			mSubjectStreamer.reStart();

			if (mPlayer.isPrepared()) {
				mPlayer.reStart();
			} else {
				prepareToPlay();
			}
		} else {
			if (PlayType.ONLINE == mPlayType) {
				try {
					if (mPlayData.isMedia) {
						playMedia(mPlayData);
					} else {
						playVideo(mPlayData);
					}
				} catch (Exception e) {
					FSLogcat.d(TAG, "agree2useMobileData() ", e);
					mPlayer.showNotifyError();
				}
			} else if (PlayType.DOWNLOAD == mPlayType) {
				try {
					playDownload(mDownloadData);
				} catch (Exception e) {
					FSLogcat.d(TAG, "agree2useMobileData() ", e);
					mPlayer.showNotifyError();
				}
			}
		}
	}

	@Override
	public boolean isOnline() {
		return this.mIsOnline;
	}

	@Override
	public boolean isCollectable() {
		return this.mIsCollectable;
	}

	@Override
	public boolean hasCollected() {
		return this.mPlayCallback.hasCollected();
	}

	@Override
	public void lockScreen(boolean isLocked) {
		this.mPlayCallback.lockScreen(isLocked);
	}

	/**
	 * Reads the flag under mAdLock, so it sees the value last written by the ad callbacks or the
	 * timeout.
	 */
	@Override
	public boolean isAdFinished() {
		boolean result;

		mAdLock.lock();

		try {
			result = mIsAdFinished;
		} catch (Exception e) {
			FSLogcat.d(TAG, "isAdFinished()", e);
			result = false;
		} finally {
			mAdLock.unlock();
		}

		return result;
	}

	@Override
	public String getNextTitleStr() {
		return this.mPlayCallback.getNextTitleStr();
	}

	@Override
	public boolean isAvailMobileData() {
		return mUseMobileData;
	}

	/**
	 * Message codes for the main-looper handler. AD_TIMEOUT_GAP is the pre-roll timeout in
	 * milliseconds.
	 */
	class Timer extends Handler
	{
		public final int AD_TIMEOUT_GAP = 5000;
		public final int MSG_AD_TIMEOUT = 1;
		public final int MSG_REQUEST_AD = 2;
		public final int MSG_AD_START = 3;
		public final int MSG_AD_END = 4;
		public final int MSG_REQ_PAUSE_AD = 5;
		public final int MSG_CLOSE_AD = 7;//强制关闭广告
		public final int MSG_PLAY_COMPLETE = 9;
		
		public Timer(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// A null mHandler means onDestroy has run, so queued messages are dropped.
			if (msg == null || null == mHandler) {
				return;
			}
			
			switch (msg.what) {
			case MSG_AD_TIMEOUT:
				adTimeoutEvent();
				break;
			case MSG_REQUEST_AD:
				try {
					FSAdBllWithParams.FSAdParams params = (FSAdBllWithParams.FSAdParams) msg.obj;
					// Decodes the 1 or 0 that sendRequestAdMsg stored in arg1.
					boolean isOnline = (msg.arg1 == 0 ? false : true);
					requestAd(isOnline, params);
				} catch (Exception e) {
					FSLogcat.d(TAG, "handleMessage() ", e);
				}
				
				break;
			case MSG_REQ_PAUSE_AD:
				reqPauseAd();
				break;
			case MSG_CLOSE_AD:
				mAdLayout.setVisibility(GONE);
				break;
			case MSG_PLAY_COMPLETE:
				mPlayCallback.displaySmallScrnMode();
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	}

	/**
	 * Selects the code path for a play. LOCAL skips ads and history saving, DOWNLOAD may play
	 * without the network, and ONLINE always streams.
	 */
	private enum PlayType {
		ONLINE, DOWNLOAD, LOCAL
	}
}
