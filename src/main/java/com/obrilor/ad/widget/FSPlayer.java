/*
 * Shows one pre-roll ad, either a video or an image, and fits it into the current screen area.
 * show() picks the mode from the inherited mCAd format; a video goes to an FSBasePlayer created
 * from FSPlayerFactory, and an image goes to mImageView. Player callbacks post prepared and error
 * messages to mHandler, which reveals the countdown, sizes the surface and starts playback.
 * changeScreen() and the exchange button switch between SMALL and BIG; each switch re-runs the
 * video or image sizing. The mute button changes the device music stream volume, and a registered
 * volume broadcast receiver keeps mCurrentVolume and the icon in step; destroy() undoes the volume
 * change, the player and the receiver.
 */
package com.obrilor.ad.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.ad.R;
import com.obrilor.ad.callback.FSOnScreenChangeListener;
import com.obrilor.ad.utils.Utils;
import com.obrilor.player.FSPlayerFactory;
import com.obrilor.player.base.FSBasePlayer;
import com.obrilor.player.callback.FSCallback;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;

/**
 * 贴片播放控件 
 *
 */
public class FSPlayer extends FSTimerLayoutBase implements View.OnClickListener {
       
	/**
	 * Only broadcasts with this action are handled by VolumnReceiver; it is compared against the
	 * intent action there.
	 */
	public static final String ACTION_VOLUMN_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
	
    public static String TAG = "FSPlayer";
    
    /**
     * Music stream level treated as muted. initVolumeState compares against it and setVolumeMute
     * writes it. It is static and not final, so changing it affects every instance.
     */
    public static int MIN_VOLUM = 0;
    
    /**
     * Level restored on unmute. VolumnReceiver fills it from the previous-value extra of each
     * music volume broadcast, so it holds the level in effect before the latest change.
     */
    protected int mCurrentVolume = 0;
    
    //屏幕切换时，最后的全屏 、 非全屏状态
    private FSOnScreenChangeListener.ScreenState mScreenState = FSOnScreenChangeListener.ScreenState.SMALL;
    
    private SurfaceView mSurfaceView;
    
    private View mCountDownView;
    
    private View mLoadingView;
    
    private View mClickHome;
    
    private FrameLayout mAdHome; // 广告页面容器
    
    private FSBasePlayer mPlayer;
    
    private boolean isMute = false;
    
    /**
     * Set only when the prepared message is handled; onPause and resume skip the player until it
     * is true.
     */
    private boolean isPrepared = false;

    private boolean isVideoPlay = false; // 贴片是视频还是图片， true为视频 ， false为图片
    
    private String mPlayUrl;
    
    private int mCurrentPos = 0; // 视频播放的位置
    
    private SurfaceHolder mSurfaceHolder;
    
    /**
     * True only when the surface went away while the video was playing, so surfaceCreated knows to
     * restart playback.
     */
    private boolean isSurfaceDestroy = false;
    
    private ImageView mImageView;
    
    private TextView mDetailText;
    
    private ImageView mSoundView; // 声音控制ICon

    private ImageView mExchangeIcon; // 放大、缩小Icon
    
    private AudioManager mAudioManager;
    
    /**
     * Intrinsic image size captured in show(), reused by setViewByScreenState whenever the screen
     * mode changes.
     */
    private int mImgeSrcWidth = 0;
    
    private int mImageSrcHeight = 0;
    
    /**
     * Box for SMALL mode, written only while the state is SMALL. While either value is 0, both
     * video and image resizing do nothing.
     */
    private int mSmallScreenWidth = 0;
    
    private int mSmallScreenHeight = 0;
    
    /**
     * Reused buffer filled with display metrics in BIG mode.
     */
    private DisplayMetrics dm = new DisplayMetrics();
    
    /**
     * Constructor context, cast to Activity to read display metrics for BIG mode.
     */
    private Context mContext;

    private FSOnScreenChangeListener mFSOnScreenChangeListener;
        
    /**
     * Every constructor ends in init(), so the views, listeners and player exist before any public
     * call.
     */
    public FSPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    public FSPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FSPlayer(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * The size is stored only when the new state is SMALL, and nothing is redrawn; changeScreen is
     * the call that also resizes the views.
     */
    public void setmScreenState(FSOnScreenChangeListener.ScreenState mScreenState, int smallScreenWidth, int smallScreenHeight) {
		this.mScreenState = mScreenState;
		setHomeWidthAndHeight(smallScreenWidth, smallScreenHeight);
	}
    
    public void hideExchangeScreenView(){
    	if(mExchangeIcon != null){
    		mExchangeIcon.setVisibility(View.GONE);
    	}
    }
    
	/**
	 * Order matters: initListener looks up views inflated by initView, and initData calls
	 * initVolumeState, which sets the icon on mSoundView found in initView.
	 */
	private void init(Context context) {
    	initView();
        initListener();
        initData(context);
    }

    /**
     * At construction mScreenState still holds its initial SMALL value, so the icon starts as the
     * fullscreen one.
     */
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_player, this, true);
        mAdHome = (FrameLayout) findViewById(R.id.player_layout);
        mTimer = (TextView) findViewById(R.id.countdown_time_text);
        mSoundView = (ImageView) findViewById(R.id.countdown_voice_icon);
        mDetailText = (TextView) findViewById(R.id.countdown_detail_text);
        mExchangeIcon = (ImageView) findViewById(R.id.countdown_exchange_icon);
        mSurfaceView = (SurfaceView) findViewById(R.id.player_videoview);
        mCountDownView = findViewById(R.id.player_countdown);
        mLoadingView = findViewById(R.id.player_loading);
        mClickHome = findViewById(R.id.player_click_home);
        mImageView = (ImageView) findViewById(R.id.player_Imageview);
        
        if (mScreenState == FSOnScreenChangeListener.ScreenState.SMALL) {
			mExchangeIcon.setImageResource(R.drawable.icon_fullscreen);
		} else {
			mExchangeIcon.setImageResource(R.drawable.icon_cacel_fullscreen);
		}
        // The surface callback pauses the player when the surface is torn down and reattaches it
        // when it returns.
        mSurfaceView.getHolder().addCallback(mSHCallback);
        mSurfaceView.setZOrderMediaOverlay(true);
        // Registered here on getContext(); destroy() is the only place that unregisters it.
        reginsterVolumnReceiver();
    }
    
    private void reginsterVolumnReceiver() {
		mVolumnReceiver = new VolumnReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_VOLUMN_CHANGED);
		getContext().registerReceiver(mVolumnReceiver, filter);
	}
    
    private void unregisterReceiver() {
		getContext().unregisterReceiver(mVolumnReceiver);
		mVolumnReceiver = null;
	}

	protected void initListener() {
        findViewById(R.id.countdown_voice_control).setOnClickListener(this);
        findViewById(R.id.countdown_exchange_control).setOnClickListener(this);
        findViewById(R.id.countdown_detail_layout).setOnClickListener(this);
        findViewById(R.id.player_click).setOnClickListener(this);
    }

    /**
     * The player gets mPlayerCallback here, so its prepared and error events reach mHandler.
     */
    protected void initData(Context context) {
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        initVolumeState();
        mPlayer = FSPlayerFactory.createAdPlayer(mPlayerCallback);
        mContext = context;
    }

    /**
     * The mute icon and flag follow the current device music volume, not only this view's own
     * button presses.
     */
    private void initVolumeState() {
		if(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == MIN_VOLUM){
        	mSoundView.setImageResource(R.drawable.icon_mute);
        	isMute = true;
        } else {
        	mSoundView.setImageResource(R.drawable.icon_sound);
        	isMute = false;
        }
	}

	/**
	 * Returns false for an empty path or an ad format that is neither video nor image, and true
	 * once the view is set up. A video starts loading at once and is sized and started later by
	 * the prepared message. An image is decoded synchronously through setImageURI and sized right
	 * away from its intrinsic dimensions.
	 */
	@Override
    protected boolean show(String path) throws Throwable {
		FSLogcat.e(TAG, "playershow--path=" + path);
		initVolumeState();
		boolean ret = false;
        if (!TextUtils.isEmpty(path)) {
        	
            // The media type comes from the inherited ad entity's format, not from the path.
            if (FSAd.Type.VIDEO == FSAd.getAdType(mCAd.getFormat())) {
                isVideoPlay = true;
                mPlayUrl = path;
                play();
                mSurfaceView.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.INVISIBLE);
            } else if (FSAd.Type.IMG == FSAd.getAdType(mCAd.getFormat())) {
                isVideoPlay = false;
                mImageView.setVisibility(View.VISIBLE);
                mImageView.setImageURI(Uri.parse(path));
                mSurfaceView.setVisibility(View.INVISIBLE);
                mCountDownView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                // The size is read from the drawable just set, so it is the source image size
                // before any layout scaling.
                Drawable drawable = mImageView.getDrawable();
                mImgeSrcWidth = drawable.getIntrinsicWidth();
                mImageSrcHeight = drawable.getIntrinsicHeight();
                setImgAdViewSize(mImgeSrcWidth, mImageSrcHeight);
                FSLogcat.d(TAG, "show---mImgeSrcWidth=" + mImgeSrcWidth + "--mImageSrcHeight=" + mImageSrcHeight);
            } else {
                // Unknown formats return false without touching the exchange icon, click region or
                // detail text.
                return ret;
            }
            // These steps are shared by both modes and refresh the icon, the clickable area and
            // the label for the new ad.
            setExchangeIcon(mScreenState);
            setClickRegion(mClickHome, mAdHome);
            setDetailText(mCAd);
            ret = true;
        }
        return ret;
    }
    
    /**
     * Uses the ad's click text when it has one, otherwise the default know-detail string.
     */
    private void setDetailText(FSAdEntity.AD ad) {
        if (!TextUtils.isEmpty(ad.getClick_text())) {
            mDetailText.setText(ad.getClick_text());
        } else {
            mDetailText.setText(R.string.know_detail);
        }
    }
    
    /**
     * Scales the image to fit inside the target box while keeping its aspect ratio. The smaller of
     * the two scale factors wins. Example: a 400x300 image in an 800x450 small box gives rates 2.0
     * and 1.5; 1.5 is used, giving 600x450.
     */
    private void setImgAdViewSize(float bitMapWidth, float bitMapHeight) {
    	// 已销毁、无广告或尺寸无效时不处理
    	if(isDestory || mCAd == null || mSmallScreenWidth <= 0 || mSmallScreenHeight <= 0 || bitMapWidth <= 0 || bitMapHeight <= 0){
    		return;
    	}
    	int screenWidth = 0;
    	int screenHeight = 0;
    	if(mScreenState == FSOnScreenChangeListener.ScreenState.BIG){
    		// 全屏
    		try {
    			Activity activity = (Activity)mContext;
        		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        		// In full screen the longer display side is always taken as the width. For
        		// example, portrait metrics of 1080x1920 become a 1920x1080 target.
        		if(dm.heightPixels > dm.widthPixels){
        			screenWidth = dm.heightPixels;
        			screenHeight = dm.widthPixels;
        		}else {
        			screenWidth = dm.widthPixels;
        			screenHeight = dm.heightPixels;
				}
    		} catch (Exception e) {
				FSLogcat.d(TAG, "error:", e);
			}
    	} else {
    		screenWidth = mSmallScreenWidth;
    		screenHeight = mSmallScreenHeight;
    	}
    	FSLogcat.d(TAG, "resetImgAdViewSize--homeWidth==" + screenWidth + "**homeHeight==" + screenHeight);
    	// If the Activity cast or the metrics read failed, the screen size is still 0. Both rates
    	// are then 0 and the image is laid out as 0x0.
    	float scalingRate1 = screenWidth / bitMapWidth; // 缩放率1
    	float scalingRata2 = screenHeight / bitMapHeight; // 缩放率2
    	
    	float scalingRate = Math.min(scalingRate1, scalingRata2);// 缩放率取比较小的一个
    	
    	ViewGroup.LayoutParams params = mImageView.getLayoutParams();
    	params.width = (int) (bitMapWidth * scalingRate);
    	params.height = (int) (bitMapHeight * scalingRate);
    	
    	FSLogcat.d(TAG, "resetImgAdViewSize--params.width==" + params.width + "**params.height==" + params.height);
    	
    	mImageView.setLayoutParams(params);
    	
    	// The click region is recomputed because the image bounds just changed.
    	setClickRegion(mClickHome, mAdHome);
	}
    
	/**
	 * Does nothing without a URL. A playback start failure is only logged, so no error message
	 * reaches mHandler from this path.
	 */
	private void play() {
        if (mPlayUrl != null) {
            try {
            	mPlayer.play(mPlayUrl, mSurfaceView.getHolder());
            } catch (Exception e) {
            	FSLogcat.e(TAG, "error:", e);
            }
        }
    }

    /**
     * The exchange button notifies the listener with the new state before storing it. Without a
     * listener the state does not toggle. The detail label and the ad surface both hand the
     * current ad to the inherited click listener.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.countdown_voice_control) {
            changeVolumeState();

        } else if (id == R.id.countdown_exchange_control) {
            if (mFSOnScreenChangeListener != null) {
                if (mScreenState == FSOnScreenChangeListener.ScreenState.SMALL) {
                    mFSOnScreenChangeListener.onStateChanged(FSOnScreenChangeListener.ScreenState.BIG);
                    mScreenState = FSOnScreenChangeListener.ScreenState.BIG;
                } else {
                    mFSOnScreenChangeListener.onStateChanged(FSOnScreenChangeListener.ScreenState.SMALL);
                    mScreenState = FSOnScreenChangeListener.ScreenState.SMALL;
                }
            }
        }
        else if(id == R.id.countdown_detail_layout){
        	if(mClickListener != null){
        		mClickListener.onClick(mCAd);
        	}
        }
        else if (id == R.id.player_click) {
        	if(mClickListener != null){
        		mClickListener.onClick(mCAd);
        	}
		}
    }
    
    /**
     * Flips between mute and the stored level.
     */
    protected void changeVolumeState() {
        if (isMute) {
        	// With no level known yet (muted before the ad), unmuting turns the stream up to 1.
        	if (mCurrentVolume == MIN_VOLUM) {
        		mCurrentVolume = 1;
        	}
        	resumeVolume();
        } else {
        	setVolumeMute();
        }
    }
    
    /**
     * Changes the device-wide music stream, not just this player. The resulting volume broadcast
     * carries the old level as its previous value, so muting from 7 leaves mCurrentVolume at 7 for
     * the next unmute.
     */
    protected void setVolumeMute() {
    	isMute = true;
    	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, MIN_VOLUM, AudioManager.FLAG_PLAY_SOUND);
        mSoundView.setImageResource(R.drawable.icon_mute);
    }
    
    /**
     * Writes mCurrentVolume back to the music stream; this also sends a volume broadcast that
     * updates the stored level.
     */
    protected void resumeVolume() {
    	isMute = false;
    	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, AudioManager.FLAG_PLAY_SOUND);
        mSoundView.setImageResource(R.drawable.icon_sound);
    }

    public void setOnScreenChangeListener(FSOnScreenChangeListener listener) {
        this.mFSOnScreenChangeListener = listener;
    }
    
	/**
	 * In BIG mode the passed size is not stored, because full-screen sizing reads the display
	 * metrics instead.
	 */
	public void changeScreen(FSOnScreenChangeListener.ScreenState toState, int homeWidth, int homeHeight) {
    	FSLogcat.i(TAG, "changeScreen--width==" + homeWidth + "**height==" + homeHeight + "**toState=" + toState);
        mScreenState = toState;
        setHomeWidthAndHeight(homeWidth, homeHeight);
        setViewByScreenState(toState);
    }

	private void setHomeWidthAndHeight(int width, int height) {
		if (mScreenState == FSOnScreenChangeListener.ScreenState.SMALL) {
			mSmallScreenWidth = width;
			mSmallScreenHeight = height;
		}
	}

    /**
     * Only the media type currently shown is resized, chosen by isVideoPlay from the last show().
     */
    private void setViewByScreenState(FSOnScreenChangeListener.ScreenState state) {
        setExchangeIcon(state);
        if (isVideoPlay) {
        	setSurfaceViewSize();
        }else {
			setImgAdViewSize(mImgeSrcWidth, mImageSrcHeight);
		}
    }

    private void setExchangeIcon(FSOnScreenChangeListener.ScreenState state) {
        if (state == FSOnScreenChangeListener.ScreenState.SMALL) {
            mExchangeIcon.setImageResource(R.drawable.icon_fullscreen);
        } else {
            mExchangeIcon.setImageResource(R.drawable.icon_cacel_fullscreen);
        }
    }

    /**
     * The position is saved only for a prepared video, so resume can seek back to it. The
     * superclass pause runs after the player is paused.
     */
    @Override
    public void onPause() {
    	FSLogcat.d(TAG, "onPause");
    	if (mPlayer != null) {
    		if (isVideoPlay && isPrepared) {
    			mPlayer.pause();
                mCurrentPos = mPlayer.getCurrentPosition();
            }
        }
    	super.onPause();
    }
    
    /**
     * The volume state is re-read because the device volume may have changed while the view was
     * paused.
     */
    @Override
    protected void resume() {
    	FSLogcat.d(TAG, "onResume");
    	if(isVideoPlay && mPlayer != null && isPrepared){
    		mPlayer.seekTo(mCurrentPos);
            mPlayer.start();
    	}
    	initVolumeState();// 重新拿到当前的音量状态
    }
    
    /**
     * If the ad left the stream muted, resumeVolume runs first so the device is not left silent.
     * Nulling mSurfaceView makes any later setSurfaceViewSize call return early.
     */
    @Override
    public void destroy() {
    	super.destroy();
    	FSLogcat.d(TAG, "destroy");
    	if(isMute){
        	resumeVolume();
        }
        if (mPlayer != null) {
        	mPlayer.stop();
        	mPlayer.release();
        	mPlayer = null;
        	isPrepared = false;
        }
        mCurrentPos = 0;
        isVideoPlay = false;
        mSurfaceView = null;
        releaseImageMaterial();
        Utils.releaseView(mImageView);
        unregisterReceiver();
    }
    
    /**
     * Detaching the drawable callback keeps the drawable from holding on to this view. Failures
     * are only logged.
     */
    private void releaseImageMaterial() {
    	try {
			final Drawable drawable = mImageView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
			mImageView.setImageDrawable(null);
		} catch (Exception e) {
			FSLogcat.d(TAG, "e:", e);
		}
    }
    
    public void showLoadingView() {
    	mLoadingView.setVisibility(View.VISIBLE);
    }
    
    public void hideLoadingView() {
    	if (mLoadingView != null && mLoadingView.isShown()) {
    		mLoadingView.setVisibility(View.GONE);
		}
    }
    
    /**
     * Only onPrepared and onError act. They post to mHandler so that view changes run on the
     * thread that created the handler; the other events are logged or ignored.
     */
    private FSCallback.IBsPlayerCallback mPlayerCallback = new FSCallback.IBsPlayerCallback() {
		
		@Override
		public void onVideoSizeChanged(int width, int height) {
			FSLogcat.d(TAG, "onVideoSizeChanged--width=" + width + "height=" + height);
		}
		
		@Override
		public void onSeekComplete() {
		}
		
		@Override
		public void onPrepared() {
			FSLogcat.d(TAG, "onPrepared");
			mHandler.sendEmptyMessage(MSG_PLAYER_PREPARED);
		}
		
		@Override
		public boolean onInfo(int what, int extra) {
			FSLogcat.d(TAG, "onInfo");
			return false;
		}
		
		// Returning true reports the error as handled to the player.
		@Override
		public boolean onError(int what, int extra) {
			FSLogcat.d(TAG, "onError");
			mHandler.sendEmptyMessage(MSG_PLAYER_ERROR);
			return true;
		}
		
		@Override
		public void onCompletion() {
			FSLogcat.d(TAG, "onCompletion");
		}
		
		@Override
		public void onBufferingUpdate(int percent) {
		}
	};
	
    /**
     * A surface destroyed while paused leaves isSurfaceDestroy false, so recreating it does not
     * restart playback on its own.
     */
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        	FSLogcat.d(TAG, "surfaceDestroyed");
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
                isSurfaceDestroy = true;
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        	FSLogcat.d(TAG, "surfaceCreated");
            mSurfaceHolder = holder;
            if (mPlayer != null) {
                mPlayer.setDisplay(mSurfaceHolder);
                if (isSurfaceDestroy) {
                    mPlayer.start();
                    isSurfaceDestroy = false;
                }
            }
        }

        // The player receives the new surface dimensions on each change.
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            FSLogcat.d(TAG, "surfaceChanged");
            if (mPlayer != null) {
                mPlayer.changeVideoSize(width, height);
            }
        }
    };
    
    /**
     * The clickable area follows the view's new bounds after every size change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	FSLogcat.d(TAG, "onSizeChanged");
    	super.onSizeChanged(w, h, oldw, oldh);
    	setClickRegion(mClickHome, mAdHome);
    }
    
    /**
     * Fits the video to the target box by keeping one side and scaling the other. Example: a
     * 1280x720 video in an 800x600 box is wider in ratio (1.78 > 1.33), so the height becomes
     * 800*720/1280 = 450, giving 800x450. A 720x1280 video keeps the height, and the width becomes
     * 600*720/1280 = 337 with integer division.
     */
    public final void setSurfaceViewSize() {
    	if (mSmallScreenWidth != 0 && mSmallScreenHeight != 0 && mSurfaceView != null && mPlayer != null) {
			final int videoHeight = mPlayer.getVideoHeight();
			final int videoWidth = mPlayer.getVideoWidth();
			FSLogcat.d(TAG, "setScreenMode--videoHeight==" + videoHeight + "**videoWidth==" + videoWidth);
			// Video dimensions are 0 until the player knows them, which is why the prepared
			// message calls this again.
			if (videoWidth != 0 && videoHeight != 0) {
				int screenWidth = 0;
				int screenHeight = 0;
				if (mScreenState == FSOnScreenChangeListener.ScreenState.BIG) {
					try {
						Activity activity = (Activity)mContext;
						activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
						if(dm.heightPixels > dm.widthPixels){
							screenWidth = dm.heightPixels;
							screenHeight = dm.widthPixels;
						}else {
							screenWidth = dm.widthPixels;
							screenHeight = dm.heightPixels;
						}
					} catch (Exception e) {
						FSLogcat.d(TAG, "error:", e);
					}
				} else {
					screenWidth = mSmallScreenWidth;
					screenHeight = mSmallScreenHeight;
				}
				FSLogcat.d(TAG, "setScreenMode--screenWidth==" + screenWidth + "**screenHeight==" + screenHeight);
				// 按视频宽高比适配到可用区域内
				
				int newScreenWidth = screenWidth;
				// Both start at the full box size; the branch below shrinks only one of them.
				int newScreenHeight = screenHeight;

				final float divRate1 = (float)videoWidth / videoHeight;
				final float divRate2 = (float)screenWidth / screenHeight;
				if (divRate1 > divRate2) {
					newScreenHeight = (screenWidth * videoHeight) / videoWidth;
				} else {
					newScreenWidth = (screenHeight * videoWidth) / videoHeight;
				}

				final ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
				FSLogcat.d(TAG, "setScreenMode--newScreenHeight==" + newScreenHeight + "**newScreenWidth==" + newScreenWidth);
				lp.width = newScreenWidth;
				lp.height = newScreenHeight;
				
				mSurfaceView.setLayoutParams(lp);
			}
		}
    }
	
    /**
     * Only music stream changes, or broadcasts with no stream type, update mCurrentVolume; a
     * missing previous-value extra counts as 1. The icon is refreshed for every volume broadcast
     * either way.
     */
    private class VolumnReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			FSLogcat.d(TAG, "onReceive--activon=" + intent.getAction());
			if(intent != null && !TextUtils.isEmpty(intent.getAction()) && ACTION_VOLUMN_CHANGED.equals(intent.getAction())){
				if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC) == AudioManager.STREAM_MUSIC) {
					mCurrentVolume = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 1);
				}
				FSLogcat.e(TAG, "preVolumn="+intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 1));
				initVolumeState();
			}
		}
		
	}
	
	/**
	 * Created in reginsterVolumnReceiver and cleared when it is unregistered.
	 */
	private VolumnReceiver mVolumnReceiver;
	
	/**
	 * Message codes posted by mPlayerCallback and handled in mHandler.
	 */
	private static final int MSG_PLAYER_PREPARED = 1001;
	
	private static final int MSG_PLAYER_ERROR = 1002;
	
    /**
     * Bound to the looper of the thread that constructs this view.
     */
    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

        // The prepared case checks mPlayer so a message arriving after destroy is ignored. Sizing
        // happens before start so the first frame is drawn at the fitted size. The error case
        // restores a muted stream before handing off to the inherited onError.
        @Override
        public void handleMessage(Message msg) {
            FSLogcat.d(TAG, "handMessage--msg=" + msg.what);
            switch (msg.what) {
            case MSG_PLAYER_PREPARED:
            	if (mPlayer != null) {
                    isPrepared = true;
                    mLoadingView.setVisibility(View.GONE);
                    mCountDownView.setVisibility(View.VISIBLE);
                    setSurfaceViewSize();
                    mPlayer.start();
            	}
            	break;
            case MSG_PLAYER_ERROR:
            	if (isMute) resumeVolume();//播放出错后，需要重新置音量；
            	onError();
            	break;
            default : 
                break;
            }

        }
    };
}
