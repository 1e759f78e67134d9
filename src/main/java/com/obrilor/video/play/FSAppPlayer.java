/*
 * Runs one decoder on a SurfaceView and keeps the on-screen controls in step with it. Playback
 * starts only when both a URL from prepareToPlay and a surface holder from the surface callback
 * are present, so whichever arrives last opens the player. Decoder events come back through
 * mPlayerCallback and are replayed on the main thread. onPrepared sets mIsPrepared and starts the
 * once-a-second mTick loop, and releasePlayer clears both. Most calls into mMediaPlayer are gated
 * on mIsPrepared. User actions that go beyond this view are passed to IController.
 */
package com.obrilor.video.play;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrilor.player.FSPlayerCallback;
import com.obrilor.player.FSPlayerFactory;
import com.obrilor.player.IFSPlayer;
import com.obrilor.video.logger.FSLogcat;
import com.zhadui.jl.R;

import java.util.List;
import java.util.Locale;

/**
 * The player's face inside FSPlayerView: the surface and an IFSPlayer that decodes the URL onto
 * it, and the controls around them (play and pause, seek bar and time, volume and definition
 * panels, next, full and small screen, lock, the in-player content panels, error and mobile-data
 * notices, the pause-ad layout). Callers may come from any thread; views change on the main one.
 */
public class FSAppPlayer implements View.OnClickListener {

	private static final String TAG = "FSAppPlayer";

	/** The controls hide after this many ms without a touch. */
	private static final int HIDE_DELAY = 5000;

	/** Progress refresh period, ms */
	private static final int TICK = 1000;

	private IController mController;

	private PlayReportKeeper mReporter;

	/**
	 * Bound to the main looper, so runOnUi, the hide timer and mTick all run on the UI thread;
	 * destroy() clears every runnable queued on it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private IFSPlayer mMediaPlayer;

	private SurfaceView mSurfaceView;

	private SurfaceHolder mHolder;

	private View mControlLayout, mLoadingLayout, mErrorLayout, mMobileLayout;

	private LinearLayout mDefinitionPanel;

	private FrameLayout mDataLayout, mPauseAdLayout;

	private SeekBar mSeekBar, mVolumeBar;

	private TextView mTitleText, mTimeText, mLoadingText, mNextTip;

	private Button mPlayBtn, mScreenBtn, mLockBtn, mNextBtn, mDefinitionBtn, mVolumeBtn;

	private Button mEpisodeBtn, mRelationBtn, mDownloadBtn, mShareBtn, mCollectBtn, mPraiseBtn;

	private AudioManager mAudioManager;

	private String mUrl;

	/**
	 * The start position handed to play(); surfaceDestroyed overwrites it with the current
	 * position so the next surface resumes there.
	 */
	private int mHistoryPos;

	/**
	 * True only between onPrepared and releasePlayer; pause, start, seek and position reads on
	 * mMediaPlayer are guarded by it.
	 */
	private boolean mIsPrepared = false;

	/**
	 * The wanted state, kept across preparation: when it is set, onPrepared leaves the player
	 * stopped instead of starting it.
	 */
	private boolean mIsPaused = false;

	private boolean mIsLocked = false;

	private boolean mIsFullScreen = false;

	/**
	 * Kept after the player is released, so clearUrl, getLastTracePos and getCurrentPosition still
	 * return the last known position.
	 */
	private int mLastPos = 0;

	/**
	 * Set in onPrepared and also used as the seek bar max; it is 0 until the first preparation and
	 * releasePlayer does not reset it.
	 */
	private int mDuration = 0;

	/**
	 * Video size comes from onVideoSizeChanged and root size from setRootViewSize; fitSurface
	 * waits until all four are non-zero.
	 */
	private int mVideoWidth, mVideoHeight, mRootWidth, mRootHeight;

	/** The content panels that have data, in ParentType order */
	private boolean[] mHasData = new boolean[IPlayCallback.ParentType.values().length];

	/** The content panel shown, or null */
	private IPlayCallback.ParentType mShownData;

	private FSResolution mDefinition;

	private List<FSResolution> mDefinitions;

	/**
	 * mAudioManager must be set before initView, which reads the stream's maximum volume for the
	 * volume bar.
	 */
	public FSAppPlayer(IController controller, View viewPlayerRoot, PlayReportKeeper reporter) {
		mController = controller;
		mReporter = reporter;
		mAudioManager = (AudioManager) viewPlayerRoot.getContext().getSystemService(Context.AUDIO_SERVICE);
		initView(viewPlayerRoot);
	}

	/**
	 * Every id looked up here must exist in the layout; for buttons, a missing view makes button()
	 * throw NullPointerException. The back and mobile-continue buttons are not stored, because
	 * onClick recognises them by id.
	 */
	private void initView(View v) {
		mSurfaceView = (SurfaceView) v.findViewById(R.id.player_surface);
		mSurfaceView.getHolder().addCallback(mSurfaceCallback);
		mControlLayout = v.findViewById(R.id.player_control_layout);
		mLoadingLayout = v.findViewById(R.id.player_loading_layout);
		mErrorLayout = v.findViewById(R.id.player_error_layout);
		mMobileLayout = v.findViewById(R.id.player_mobile_layout);
		mDefinitionPanel = (LinearLayout) v.findViewById(R.id.player_definition_panel);
		mDataLayout = (FrameLayout) v.findViewById(R.id.player_data_layout);
		mPauseAdLayout = (FrameLayout) v.findViewById(R.id.player_pause_ad_layout);
		mSeekBar = (SeekBar) v.findViewById(R.id.player_seekbar);
		mVolumeBar = (SeekBar) v.findViewById(R.id.player_volume_bar);
		mTitleText = (TextView) v.findViewById(R.id.player_title_text);
		mTimeText = (TextView) v.findViewById(R.id.player_time_text);
		mLoadingText = (TextView) v.findViewById(R.id.player_loading_text);
		mNextTip = (TextView) v.findViewById(R.id.player_next_tip);
		mPlayBtn = button(v, R.id.player_play_btn);
		mScreenBtn = button(v, R.id.player_screen_btn);
		mLockBtn = button(v, R.id.player_lock_btn);
		mNextBtn = button(v, R.id.player_next_btn);
		mDefinitionBtn = button(v, R.id.player_definition_btn);
		mVolumeBtn = button(v, R.id.player_volume_btn);
		mEpisodeBtn = button(v, R.id.player_episode_btn);
		mRelationBtn = button(v, R.id.player_relation_btn);
		mDownloadBtn = button(v, R.id.player_download_btn);
		mShareBtn = button(v, R.id.player_share_btn);
		mCollectBtn = button(v, R.id.player_collect_btn);
		mPraiseBtn = button(v, R.id.player_praise_btn);
		button(v, R.id.player_back_btn);
		button(v, R.id.player_mobile_continue_btn);
		v.findViewById(R.id.player_touch_layout).setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		mVolumeBar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mVolumeBar.setOnSeekBarChangeListener(mVolumeListener);
		// Applies the initial small-screen state; this already queries mController, so it must not
		// be null.
		updateScreenViews();
	}

	private Button button(View root, int id) {
		Button btn = (Button) root.findViewById(id);
		btn.setOnClickListener(this);
		return btn;
	}

	/**
	 * On the main thread the runnable runs at once; from any other thread it is posted and runs
	 * after the caller returns.
	 */
	private void runOnUi(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mHandler.post(r);
		}
	}

	/**
	 * Plays the URL from historyPos (ms) once the surface exists; a URL already playing is
	 * dropped first.
	 */
	public void prepareToPlay(final String url, final int historyPos) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// Releasing first stops mTick and clears mIsPrepared, so no stale callback or tick
				// touches the new URL's state.
				releasePlayer();
				mUrl = url;
				mHistoryPos = historyPos;
				mIsPaused = false;
				mErrorLayout.setVisibility(View.GONE);
				mMobileLayout.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.VISIBLE);
				// Example: mediaName "A" and subjectVideoName "E1" give "A E1"; an empty mediaName
				// gives "E1"; a null param gives an empty title.
				VideoParam param = mController.getVideoName();
				mTitleText.setText(null == param ? "" : (null == param.mediaName || param.mediaName.length() == 0
						? param.subjectVideoName : param.mediaName + " " + param.subjectVideoName));
				mNextBtn.setVisibility(mController.hasNext() ? View.VISIBLE : View.GONE);
				showControls();
				// Does nothing while no surface exists yet; surfaceCreated calls it again later.
				openVideo();
			}
		});
	}

	private void openVideo() {
		// Called from both prepareToPlay and surfaceCreated, so the missing half simply returns
		// and waits for the other call.
		if (TextUtils.isEmpty(mUrl) || null == mHolder) {
			return;
		}
		try {
			mMediaPlayer = FSPlayerFactory.create(mPlayerCallback);
			mMediaPlayer.play(mUrl, mHolder, mHistoryPos);
		} catch (Exception e) {
			FSLogcat.e(TAG, "openVideo()", e);
			// showNotifyError also runs releasePlayer, so a player that failed in play() is not
			// left behind.
			showNotifyError();
		}
	}

	/**
	 * Removing mTick first stops the tick from reading a player being released. Errors from stop
	 * or release are only logged, and the reference is dropped either way.
	 */
	private void releasePlayer() {
		mHandler.removeCallbacks(mTick);
		if (null != mMediaPlayer) {
			try {
				mMediaPlayer.stop();
				mMediaPlayer.release();
			} catch (Exception e) {
				FSLogcat.d(TAG, "releasePlayer()", e);
			}
			mMediaPlayer = null;
		}
		mIsPrepared = false;
	}

	public void pause() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mIsPaused = true;
				// Before preparation only the flag changes; onPrepared then keeps the player
				// stopped.
				if (mIsPrepared) {
					mMediaPlayer.pause();
				}
				mPlayBtn.setText(R.string.player_play);
			}
		});
	}

	public void reStart() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mIsPaused = false;
				// Resuming drops any pause ad views and the mobile-data notice.
				mPauseAdLayout.removeAllViews();
				mMobileLayout.setVisibility(View.GONE);
				if (mIsPrepared) {
					mMediaPlayer.start();
				}
				mPlayBtn.setText(R.string.player_pause);
			}
		});
	}

	public boolean isPrepared() {
		return mIsPrepared;
	}

	/** Stops decoding and forgets the URL; the position played is kept for the report. */
	public void clearUrl() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// The position is read before releasePlayer clears mIsPrepared.
				if (mIsPrepared) {
					mLastPos = mMediaPlayer.getCurrentPosition();
				}
				releasePlayer();
				mUrl = null;
			}
		});
	}

	public int getCurrentPosition() {
		// The field is read once into a local, because releasePlayer may null it between the check
		// and the call.
		IFSPlayer player = mMediaPlayer;
		if (mIsPrepared && null != player) {
			mLastPos = player.getCurrentPosition();
		}
		return mLastPos;
	}

	public int getDuration() {
		return mDuration;
	}

	public String getPlayerTypeStr() {
		IFSPlayer player = mMediaPlayer;
		// With no player at all this returns "hard".
		return null != player && player.isSoftPlayer() ? "soft" : "hard";
	}

	/** The last position seen while playing */
	public int getLastTracePos() {
		return mLastPos;
	}

	public boolean isLockedScreen() {
		return mIsLocked;
	}

	/** A null definition (local files) hides the definition button. */
	public void setDefinition(final FSResolution definition, final List<FSResolution> definitions) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mDefinition = definition;
				mDefinitions = definitions;
				// An open panel holds items for the old list, so it is closed.
				mDefinitionPanel.setVisibility(View.GONE);
				mDefinitionBtn.setVisibility(null == definition ? View.GONE : View.VISIBLE);
				if (null != definition) {
					mDefinitionBtn.setText(definition.getName());
				}
			}
		});
	}

	/**
	 * Rebuilds one button per definition each time it opens; the one whose code equals the current
	 * definition's code is marked selected.
	 */
	private void showDefinitionPanel() {
		mDefinitionPanel.removeAllViews();
		if (null == mDefinitions) {
			return;
		}
		Context ctx = mDefinitionPanel.getContext();
		for (final FSResolution res : mDefinitions) {
			Button item = new Button(ctx);
			item.setText(res.getName());
			item.setSelected(null != mDefinition && TextUtils.equals(res.getCode(), mDefinition.getCode()));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDefinitionPanel.setVisibility(View.GONE);
					// Choosing the current code only closes the panel. Another code shows loading
					// and goes to the controller; mDefinition itself changes only through
					// setDefinition.
					if (null == mDefinition || !TextUtils.equals(res.getCode(), mDefinition.getCode())) {
						mLoadingLayout.setVisibility(View.VISIBLE);
						mController.switchDefinition(res.getCode());
					}
				}
			});
			mDefinitionPanel.addView(item);
		}
		mDefinitionPanel.setVisibility(View.VISIBLE);
	}

	public void closeVolPanel() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mVolumeBar.setVisibility(View.GONE);
			}
		});
	}

	/** Shows or hides the button of a content panel; a hidden one closes its panel. */
	public void setDataLayout(final IPlayCallback.ParentType type, final boolean isVisible) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// The array is sized by ParentType.values(), so each ordinal has a slot.
				mHasData[type.ordinal()] = isVisible;
				if (!isVisible && type == mShownData) {
					hideDataLayout();
				}
				updateScreenViews();
			}
		});
	}

	/** Closes the content panel of this type if it is shown. */
	public void setDataLayoutVisible(final IPlayCallback.ParentType type) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (type == mShownData) {
					hideDataLayout();
				}
			}
		});
	}

	/**
	 * Works as a toggle: the type already shown closes. Otherwise the old content is cleared and
	 * the controller fills mDataLayout.
	 */
	private void showDataLayout(IPlayCallback.ParentType type) {
		if (type == mShownData) {
			hideDataLayout();
			return;
		}
		mDataLayout.removeAllViews();
		mShownData = type;
		mDataLayout.setVisibility(View.VISIBLE);
		mController.clickLayout(mDataLayout, type);
	}

	private void hideDataLayout() {
		mShownData = null;
		mDataLayout.removeAllViews();
		mDataLayout.setVisibility(View.GONE);
	}

	public void setScreenMode(final boolean isFullScrn) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mIsFullScreen = isFullScrn;
				// Leaving full screen closes the panels and the pause ad that only the full-screen
				// controls can reach.
				if (!isFullScrn) {
					hideDataLayout();
					mDefinitionPanel.setVisibility(View.GONE);
					mVolumeBar.setVisibility(View.GONE);
					mPauseAdLayout.removeAllViews();
				}
				updateScreenViews();
				fitSurface();
			}
		});
	}

	/** Full screen shows the lock, the content panels and the page's own buttons. */
	private void updateScreenViews() {
		int full = mIsFullScreen ? View.VISIBLE : View.GONE;
		mLockBtn.setVisibility(full);
		mVolumeBtn.setVisibility(full);
		mScreenBtn.setText(mIsFullScreen ? R.string.player_small_screen : R.string.player_full_screen);
		mEpisodeBtn.setVisibility(mIsFullScreen && mHasData[IPlayCallback.ParentType.TYPE_EPISODE.ordinal()] ? View.VISIBLE : View.GONE);
		mRelationBtn.setVisibility(mIsFullScreen && mHasData[IPlayCallback.ParentType.TYPE_RELATION.ordinal()] ? View.VISIBLE : View.GONE);
		mDownloadBtn.setVisibility(mIsFullScreen && mHasData[IPlayCallback.ParentType.TYPE_DOWNLOAD.ordinal()] ? View.VISIBLE : View.GONE);
		// Share and praise need the controller to be online, and collect needs isCollectable; the
		// collect text still updates while the button is hidden.
		mShareBtn.setVisibility(mIsFullScreen && mController.isOnline() ? View.VISIBLE : View.GONE);
		mPraiseBtn.setVisibility(mIsFullScreen && mController.isOnline() ? View.VISIBLE : View.GONE);
		mCollectBtn.setVisibility(mIsFullScreen && mController.isCollectable() ? View.VISIBLE : View.GONE);
		if (mController.isCollectable()) {
			mCollectBtn.setText(mController.hasCollected() ? R.string.player_collected : R.string.player_collect);
		}
	}

	public void setRootViewSize(int width, int height) {
		// The same size returns early, so repeated layout passes cause no re-fit.
		if (width == mRootWidth && height == mRootHeight) {
			return;
		}
		mRootWidth = width;
		mRootHeight = height;
		fitSurface();
	}

	/** The surface keeps the video's aspect ratio inside the root. */
	private void fitSurface() {
		// Any zero size skips the fit, which also avoids dividing by a zero video dimension.
		if (0 == mRootWidth || 0 == mRootHeight || 0 == mVideoWidth || 0 == mVideoHeight) {
			return;
		}
		// The width is filled first, and the height is fitted if it overflows. Root 1920x1080 with
		// video 640x480 gives h = 1440 > 1080, so the result is 1440x1080. Root 1080x608 with
		// video 1280x720 gives 1080x607, because of integer division.
		int w = mRootWidth;
		int h = mRootWidth * mVideoHeight / mVideoWidth;
		if (h > mRootHeight) {
			h = mRootHeight;
			w = mRootHeight * mVideoWidth / mVideoHeight;
		}
		ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		// Layout params are set only on change, to avoid a needless re-layout.
		if (lp.width != w || lp.height != h) {
			lp.width = w;
			lp.height = h;
			mSurfaceView.setLayoutParams(lp);
		}
	}

	/** Pauses and asks whether to go on over mobile data. */
	public void notifyMobileData() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// The flag is set so that a later onPrepared does not start playback behind the
				// notice.
				mIsPaused = true;
				if (mIsPrepared) {
					mMediaPlayer.pause();
				}
				mLoadingLayout.setVisibility(View.GONE);
				mMobileLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	public void showNotifyError() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// The player is released before the notice shows, so the tick and decoder stop.
				releasePlayer();
				mLoadingLayout.setVisibility(View.GONE);
				mErrorLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * reStart and leaving full screen empty this layout.
	 */
	public ViewGroup getPauseAdLayout() {
		return mPauseAdLayout;
	}

	/**
	 * Unlike the other public methods, this runs on the caller's thread. It removes the hide
	 * timer, mTick and any runOnUi work still queued.
	 */
	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		releasePlayer();
		mUrl = null;
	}

	/**
	 * Restarts the hide countdown on each call. When locked, only the lock button shows, so the
	 * controls stay hidden.
	 */
	private void showControls() {
		mHandler.removeCallbacks(mHideControls);
		if (mIsLocked) {
			mLockBtn.setVisibility(View.VISIBLE);
		} else {
			mControlLayout.setVisibility(View.VISIBLE);
		}
		mHandler.postDelayed(mHideControls, HIDE_DELAY);
	}

	private Runnable mHideControls = new Runnable() {
		@Override
		public void run() {
			// Controls stay up while a content panel or the definition panel is open. The timer is
			// not posted again, so they then stay until the next touch.
			if (null == mShownData && mDefinitionPanel.getVisibility() != View.VISIBLE) {
				mControlLayout.setVisibility(View.GONE);
				mVolumeBar.setVisibility(View.GONE);
			}
		}
	};

	private void lock(boolean isLocked) {
		mIsLocked = isLocked;
		mLockBtn.setText(isLocked ? R.string.player_unlock : R.string.player_lock);
		mControlLayout.setVisibility(isLocked ? View.GONE : View.VISIBLE);
		// The controller is told as well.
		mController.lockScreen(isLocked);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The lock button and the touch layout are handled even when locked; every other button is
		// ignored while locked.
		if (id == R.id.player_lock_btn) {
			lock(!mIsLocked);
		} else if (id == R.id.player_touch_layout) {
			// A touch on visible, unlocked controls hides them at once. Otherwise control falls
			// through to showControls, which shows them, or only the lock button when locked.
			if (mControlLayout.getVisibility() == View.VISIBLE && !mIsLocked) {
				mHideControls.run();
				return;
			}
		} else if (mIsLocked) {
			return;
		} else if (id == R.id.player_play_btn) {
			// Toggles on mIsPaused, not on the player's state, so it works before preparation too.
			if (mIsPaused) {
				reStart();
				mController.cancelPauseAd();
			} else {
				pause();
				mController.requestPausedAd();
			}
		} else if (id == R.id.player_back_btn) {
			if (mController.isFullScreen()) {
				mController.back2SmallMode();
			} else {
				mController.finish();
			}
		} else if (id == R.id.player_screen_btn) {
			if (mController.isFullScreen()) {
				mController.back2SmallMode();
			} else {
				mController.expand2FullMode();
			}
		} else if (id == R.id.player_next_btn) {
			mController.playNext(false);
		} else if (id == R.id.player_definition_btn) {
			if (mDefinitionPanel.getVisibility() == View.VISIBLE) {
				mDefinitionPanel.setVisibility(View.GONE);
			} else {
				showDefinitionPanel();
			}
		} else if (id == R.id.player_volume_btn) {
			// The current system volume is read before showing, since hardware keys may have
			// changed it.
			mVolumeBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			mVolumeBar.setVisibility(mVolumeBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (id == R.id.player_episode_btn) {
			showDataLayout(IPlayCallback.ParentType.TYPE_EPISODE);
		} else if (id == R.id.player_relation_btn) {
			showDataLayout(IPlayCallback.ParentType.TYPE_RELATION);
		} else if (id == R.id.player_download_btn) {
			showDataLayout(IPlayCallback.ParentType.TYPE_DOWNLOAD);
		} else if (id == R.id.player_share_btn) {
			mController.share();
		} else if (id == R.id.player_praise_btn) {
			mController.praise();
		} else if (id == R.id.player_collect_btn) {
			mController.collect();
			// Refreshes the collect text from hasCollected right after the toggle.
			updateScreenViews();
		} else if (id == R.id.player_mobile_continue_btn) {
			mMobileLayout.setVisibility(View.GONE);
			mLoadingLayout.setVisibility(View.VISIBLE);
			mController.agree2useMobileData();
		}
		showControls();
	}

	/**
	 * Minutes are not wrapped into hours: 3725000 ms gives s = 3725 and "62:05".
	 */
	private static String time(int ms) {
		int s = ms / 1000;
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}

	/** Refreshes the seek bar, the time and the buffering rate while the player is prepared. */
	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mIsPrepared) {
				return;
			}
			mLastPos = mMediaPlayer.getCurrentPosition();
			// Skipped while the user holds the bar, so the thumb is not pulled back mid-drag.
			if (!mSeekBar.isPressed()) {
				mSeekBar.setProgress(mLastPos);
			}
			mTimeText.setText(time(mLastPos) + "/" + time(mDuration));
			if (mLoadingLayout.getVisibility() == View.VISIBLE && mController.isOnlinePlaying()) {
				mLoadingText.setText(mLoadingText.getContext().getString(R.string.player_buffering_rate,
						mController.getBufferingRate()));
			}
			// Example: duration 600000 and position 592000 leave 8000 ms, which is under 10000; if
			// a next item exists, the tip shows.
			boolean nearEnd = mDuration > 0 && mDuration - mLastPos < 10000 && mController.hasNext();
			// The text is set only when the tip first appears, not on every tick.
			if (nearEnd && mNextTip.getVisibility() != View.VISIBLE) {
				mNextTip.setText(mNextTip.getContext().getString(R.string.player_next_tip, mController.getNextTitleStr()));
			}
			mNextTip.setVisibility(nearEnd ? View.VISIBLE : View.GONE);
			// The tick posts itself again each second; it stops once mIsPrepared is false, and
			// releasePlayer also removes it.
			mHandler.postDelayed(this, TICK);
		}
	};

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				mTimeText.setText(time(progress) + "/" + time(mDuration));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Controls are kept up while the user drags; onStopTrackingTouch restarts the timer.
			mHandler.removeCallbacks(mHideControls);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only on a prepared player; the loading layout stays until onSeekComplete hides
			// it.
			if (mIsPrepared) {
				mLoadingLayout.setVisibility(View.VISIBLE);
				mMediaPlayer.seekTo(seekBar.getProgress());
			}
			showControls();
		}
	};

	private SeekBar.OnSeekBarChangeListener mVolumeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				// The bar's max is the stream's maximum, so progress is the volume index itself;
				// flag 0 asks for no system volume UI.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mHolder = holder;
			// Starts playback if prepareToPlay has already stored a URL.
			openVideo();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (null != mMediaPlayer) {
				// Passes the new surface size on to the decoder.
				mMediaPlayer.changeVideoSize(width, height);
			}
		}

		/** The player goes with the surface; a new surface plays on from where it stopped. */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mIsPrepared) {
				mLastPos = mMediaPlayer.getCurrentPosition();
				// Stored so that openVideo on the next surface resumes here.
				mHistoryPos = mLastPos;
				mController.savePlayHistory();
			}
			releasePlayer();
			// With no holder, openVideo waits until a new surface exists.
			mHolder = null;
		}
	};

	/** Player events come from its worker thread; they are handled on the main one. */
	private FSPlayerCallback mPlayerCallback = new FSPlayerCallback() {

		@Override
		public void onPrepared() {
			runOnUi(new Runnable() {
				@Override
				public void run() {
					// The player may have been released before this posted runnable runs; the
					// event is then ignored.
					if (null == mMediaPlayer) {
						return;
					}
					mIsPrepared = true;
					mDuration = mMediaPlayer.getDuration();
					mSeekBar.setMax(mDuration);
					mLoadingLayout.setVisibility(View.GONE);
					if (mIsPaused) {
						mPlayBtn.setText(R.string.player_play);
					} else {
						mMediaPlayer.start();
						mPlayBtn.setText(R.string.player_pause);
					}
					// Any tick already queued is removed first, so a repeat prepare does not start
					// a second loop.
					mHandler.removeCallbacks(mTick);
					mHandler.post(mTick);
				}
			});
		}

		@Override
		public void onCompletion() {
			runOnUi(new Runnable() {
				@Override
				public void run() {
					// History is saved before moving on, whether or not a next item follows.
					mController.savePlayHistory();
					if (mController.hasNext()) {
						mController.playNext(true);
					} else {
						releasePlayer();
						mController.complete();
					}
				}
			});
		}

		@Override
		public void onBufferingUpdate(int percent) {
		}

		@Override
		public void onVideoSizeChanged(final int width, final int height) {
			runOnUi(new Runnable() {
				@Override
				public void run() {
					mVideoWidth = width;
					mVideoHeight = height;
					fitSurface();
				}
			});
		}

		@Override
		public void onSeekComplete() {
			runOnUi(new Runnable() {
				@Override
				public void run() {
					mLoadingLayout.setVisibility(View.GONE);
				}
			});
		}

		@Override
		public boolean onError(int what, int extra) {
			FSLogcat.e(TAG, "onError() what=" + what + " extra=" + extra);
			showNotifyError();
			// Returning true reports the error as handled; showNotifyError releases the player.
			return true;
		}

		@Override
		public boolean onInfo(int what, int extra) {
			return true;
		}

		@Override
		public SurfaceHolder getDisplay_2() {
			// Returns the current holder, which is null after surfaceDestroyed.
			return mHolder;
		}

		/** The player seeks: the p2p task fetches from there on. */
		@Override
		public void seekData(int msec) {
			mController.seek(msec);
		}
	};
}
