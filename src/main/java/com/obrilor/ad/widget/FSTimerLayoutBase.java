package com.obrilor.ad.widget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrilor.ad.callback.FSAdCallBack;
import com.obrilor.ad.callback.FSAdUnifiedInterface;
import com.obrilor.ad.callback.FSOnClickListener;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.ad.callback.FSOnTimerListener;
import com.obrilor.ad.download.FSDownload;
import com.obrilor.ad.utils.ScreenUtils;
import com.obrilor.ad.utils.Utils;
import com.obrilor.video.entity.FSAdEntity.AD;
import com.obrilor.video.logger.FSLogcat;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类维护了timer的功能，对外回调时间事件，时间结束事件，广告状态改变事件
 * 定时器，用于延时轮播切换，要维护多轮播，所有这里采用缓存方式，
 * 当下载缓存集合里存在未下载的广告时，程序会处理这些广告 当素材下载成功，则会将该广告添加进显示集合，这时，定时器根据时间显示广告
 * 继承类方法{@link #show(String)} 中，设置好图片或者加载好视频均被定义为展示成功 
 * 
 * 提供 {@link #setOnStateChangeListener(FSOnStateChangeListener)}、
 * 接口来实时监听广告状态。
 * 
 * 从onResume进入，直到onPause，程序始终保持显示广告
 * 
 * @see android.content.BroadcastReceiver
 */
abstract class FSTimerLayoutBase extends FrameLayout implements FSAdUnifiedInterface<AD> {
	protected final String TAG = "TimerLayout";
	/** 缓存广告集合 */
	private List<AD> mDownloadTasks = new ArrayList<>();
	/** 缓存广告 */
	private AD mDownloadTask = null;
	/** 显示广告集合 */
	private List<AD> mShowTasks = new ArrayList<>();
	/** 最后一次播放广告 */
	private AD mLastAd = null;
	/** 当前广告 */
	protected AD mCAd = null;
	/** 是否曾经准备化过 */
	private boolean isready = false;
	/** 计时器 */
	protected TextView mTimer = null;
	/** 剩余总时长 */
	private int mTimeTotal = 5;
	/** 当前广告，应该播放的时间 */
	private int mCAdTime = 5;
	/** 定时器计时 */
	private int mCTime = 0;
	/** 每秒处理定时 */
	private final int WHAT_TIMER = 101;
	/** 第一次调用 */
	protected boolean isFirstResume = true;
	/** 是否暂停 */
	protected boolean isPause = false;
	/** 是否调用resume */
	protected boolean isResume = false;
	/** 是否调用destroy */
	protected boolean isDestory = false;
	/** 广播接收器 */
	private BroadcastReceiver mScreenReceiver;
	/** 是否曾播放过广告 */
	protected boolean hasPlayedAd = false;
	
	public FSTimerLayoutBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The receiver is registered on the view's context at construction and is only
		// unregistered by destroy.
		reginsterReceiver();
	}

	public FSTimerLayoutBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		reginsterReceiver();
	}

	public FSTimerLayoutBase(Context context) {
		super(context);
		reginsterReceiver();
	}
	
	/** 广告轮播状态监听  */
	protected FSOnStateChangeListener<AD> mStateChangeListener = null;
	/** 广告播放时间监听  */
	protected FSOnTimerListener<AD> mTimerListener = null;
	/** 广告点击监听  */
	protected FSOnClickListener<AD> mClickListener = null;

	/** 广告状态监听   */
	@Override
	public void setOnStateChangeListener(
			FSOnStateChangeListener<AD> stateChangeListener) {
		this.mStateChangeListener = stateChangeListener;
	}

	/** 设置广告播放时间监听 */
	public void setOnTimerListener(FSOnTimerListener<AD> timerListener) {
		this.mTimerListener = timerListener;
	}

	/** 设置广告点击监听 */
	@Override
	public void setOnClickListener(FSOnClickListener<AD> listener) {
		this.mClickListener = listener;
	}

	/** 暂停广告 */
	public void onPause() {
		isPause = true;
		isResume = false;
		// Removing the tick freezes mCTime, and showNext refuses to start another ad while isPause
		// is set.
		removeTimerMsg();// 1、销毁定时器
		onStateChanged(FSOnStateChangeListener.State.STOP);
	}

	/** 恢复广告轮播 */
	public void onResume() {
		FSLogcat.d(TAG,"onResume--isScreenOn="+ScreenUtils.isScreenOn(getContext()));
		FSLogcat.i(TAG,"onResume--isScreenLocked="+ScreenUtils.isScreenLocked(getContext()));

		// Set before the screen check, so a later screen-on or unlock broadcast can finish a
		// resume that was skipped while the screen was off or locked.
		isResume = true;
		
		// 屏幕亮起且未锁屏
		if(ScreenUtils.isScreenOn(getContext()) && !ScreenUtils.isScreenLocked(getContext())){
			// 开启广告播放
			resume();
			// 取消暂停
			isPause = false;
			// 回调界面继续播放广告
			onStateChanged(FSOnStateChangeListener.State.RESTART);
			// 1、开启定时器
			sendTimerMsg(false);
			// 2、展示下一个广告
			showNext();
		}
	}

	/** 销毁广告 */
	@Override
	public void destroy() {
		// Set first, so download callbacks and showNext that arrive later do nothing.
		isDestory = true;
		isResume = false;
		mDownloadTasks.clear();
		mShowTasks.clear();
		removeTimerMsg();
		mLastAd = null;
		mCAd = null;
		mClickListener = null;
		setOnClickListener(mClickListener);
		setOnStateChangeListener(null);
		setOnTimerListener(null);
		unregisterReceiver();
	}

	/** 设置时间总长度，避免轮播图时5s概念，作为一个限制整体控制，因加入timer，所以设置过短，可能会延时 */
	public final void setTimeTotal(int timeTotal) {
		// Counted in seconds, like the per-ad time that verifyTime subtracts from it.
		this.mTimeTotal = timeTotal;
	}

	/** 添加缓存任务 
	 * <br>【警告】代码不支持多线程，请注意
	 * */
	@Override
	public boolean addTask(AD entity) {
		boolean result = mDownloadTasks.add(entity);
		download();
		return result;
	}

	/** 添加缓存任务 */
	@Override
	public boolean addTasks(List<AD> entitys) {
		boolean result = mDownloadTasks.addAll(entitys);
		download();
		return result;
	}

	/**
	 * 执行下载任务
	 * 
	 * @return 是否在进行下载
	 */
	private boolean download() {
		boolean result = false;
		if (isDestory) {
			return result;
		}
		// 维护缓存任务同时只可执行一个
		if (mDownloadTask != null) {
			result = true;
		} else if (!Utils.isEmpty(mDownloadTasks)) {
			// Only one download runs at a time. The next one is started from onSuccess or onFailed.
			mDownloadTask = mDownloadTasks.remove(0);
			FSAdCallBack.OnLoadMaterial listener = mLoadMaterialCallback;
			String url = mDownloadTask.getMaterial();
			FSDownload.Type type = FSDownload.getAdType(mDownloadTask.getFormat());
			FSDownload.getInstance().loadMaterial(type, url, listener);
			result = true;
		}
		return result;
	}

	/** 加广告到显示队列 */
	private boolean addShowTask(AD entity) {
		boolean result = mShowTasks.add(entity);
		showNext();
		return result;
	}

	/** 播放下一个广告 ，如果手动调用，将会改变原倒计时，所以强制显示时，要开启定时器 */
	private boolean showNext() {
		// 该广告对应的时间超出剩余总时长时，代表无法轮播该广告，所以直接关闭掉
		boolean result = true;
		// 已销毁
		if (isDestory) {
			return !result;
		}
		// 正在处理上个广告
		if (mCAd != null) {
			// An ad is still on screen; the queued one waits until onTimerCallback clears mCAd.
			return result;
		}
		// 重置没用的定时器
		removeTimerMsg();
		// 没有更多显示广告
		if (Utils.isEmpty(mShowTasks)) {
			// 认为播放过任何一个广告，但是后面没广告，说明广告播完了，认为是广告关闭
			if (hasPlayedAd) {
				// CLOSE only after at least one ad finished; an empty queue before any ad played
				// just returns false.
				onStateChanged(FSOnStateChangeListener.State.CLOSE);
			}
			return !result;
		}
		// 界面已经不显示
		if (isPause) {
			return !result;
		}

		// The ad is dequeued before validation, so an ad that fails the checks below is dropped,
		// not retried.
		mCAd = mShowTasks.remove(0);
		if (!verifyAd()) {
			onStateChanged(FSOnStateChangeListener.State.CLOSE);
			return !result;
		}
		if (!verifyTime()) {
			onStateChanged(FSOnStateChangeListener.State.CLOSE);
			return !result;
		}

		// 只在第一次展示前回调READY
		if (!isready) {
			isready = true;
			onStateChanged(FSOnStateChangeListener.State.READY);
		}

		try {
			if (!show(mCAd.getMaterial())) {
				onStateChanged(FSOnStateChangeListener.State.CLOSE);
				return !result;
			}
		} catch (Throwable e) {
			onStateChanged(FSOnStateChangeListener.State.CLOSE);
			return !result;
		}

		// 定时器从 mCTime->mCAdTime
		sendTimerMsg(true);
		// 记录当前广告
		mLastAd = mCAd;
		return result;
	}

	/** 校验广告 */
	private boolean verifyAd() {
		return (mCAd != null && !TextUtils.isEmpty(mCAd.getMaterial()));
	}

	/** 从剩余总时长中扣除当前广告时长，校验是否足够展示当前广告 */
	private boolean verifyTime() {
		mCAdTime = mCAd.getTime();
		// Example: budget 5 and ad times 3 then 3 leave 2, then -1, so the second ad triggers
		// CLOSE instead of playing.
		mTimeTotal -= mCAdTime;
		mCTime = 0;
		return (mTimeTotal >= 0);
	}

	/** 展示广告素材，返回是否成功  */
	protected abstract boolean show(String url) throws Throwable;

	/** 恢复  */
	protected abstract void resume();

	/** 广告状态改变时调用,用于回调广告上层逻辑改变 */
	protected final void onStateChanged(FSOnStateChangeListener.State state) {
		// mCAd被置空时,去拿最后一次播放的广告
		if (mStateChangeListener != null) {
			// After an ad ends, mCAd is null, so CLOSE and similar states still report the last
			// shown ad.
			mStateChangeListener.onStateChanged(null == mCAd ? mLastAd : mCAd, state);
		}
	}

	/** 启动定时器,first为true时立即触发，否则1秒后触发 */
	private void sendTimerMsg(boolean first) {
		// 只可存在一个timer
		removeTimerMsg();

		int milliseconds = first ? 0 : 1000;
		mHandler.sendEmptyMessageDelayed(WHAT_TIMER, milliseconds);
	}

	/** 清空定时器 */
	private void removeTimerMsg() {
		mHandler.removeMessages(WHAT_TIMER);
	}

	/** 每秒校验一次 */
	@SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_TIMER:
				// 1、定时器继续下次
				sendTimerMsg(false);
				// 2、Timer对外展示
				refreshTimer();
				// 3、判断当前广告情况，轮播下一个
				if (!onTimerCallback()) {
					// 整体定时器增加
					mCTime++;
				}
				break;
			default:
				break;
			}
		}
	};

	/** 显示定时器 */
	private void refreshTimer() {
		int restTime = mCAdTime - mCTime;
		// Shows the whole remaining time: with budget 2 left after deduction, ad time 3 and mCTime
		// 1, the text shows 4.
		int timer = mTimeTotal + restTime;
		if (timer <= 0) {
			setTimerVisibility(View.INVISIBLE);
			return;
		}
		setTimerText(timer);
	}

	private void setTimerText(int timer) {
		if (mTimer != null) {
			setTimerVisibility(timer > 0 ? View.VISIBLE : View.GONE);
			mTimer.setText(String.valueOf(timer));
		}
	}

	/**
	 * 设置计时器可见性
	 * 
	 * @param visibility
	 *            View.xx
	 */
	public final void setTimerVisibility(int visibility) {
		if (mTimer != null) {
			mTimer.setVisibility(visibility);
		}
	}

	/**
	 * 回调事件，事件时机每秒回调：第一秒、最后一秒、中间每秒。
	 * 
	 * @return 当前广告是否已播放结束
	 */
	private boolean onTimerCallback() {
		boolean result = false;
		// For an ad time of 3, ticks at 0, 1, 2 and 3 seconds give onStart, onTime(1), onTime(2)
		// and onEnd(3).
		if (mCTime == 0) {
			// 回调开始
			onTimerStart();
		} else if (mCTime == mCAdTime) {
			// 每次播放一个广告记录
			hasPlayedAd = true;
			result = true;
			// 回调结束
			onTimerEnd();
			// 下次展示
			mCAd = null;
			showNext();
		} else {
			// 整体回调时间
			onTimer();
		}
		return result;
	}

	/** < 开始播放广告 */
	private void onTimerStart() {
		if (mTimerListener != null) {
			mTimerListener.onStart(mCAd);
		}
	}

	/** < 每秒 */
	private void onTimer() {
		if (mTimerListener != null) {
			mTimerListener.onTime(mCAd, mCTime);
		}
	}

	/** < 结束播放广告 */
	private void onTimerEnd() {
		if (mTimerListener != null) {
			mTimerListener.onEnd(mCAd, mCTime);
		}
	}
	
	/** 设置点击区域  */
	protected void setClickRegion(View clickView, View regionView) {
		if (isDestory || mCAd == null) {
			return;
		}
		float x1 = 0, y1 = 0, x2 = 0, y2 = 0;
		ArrayList<String> regions = Utils.string2ArrayList(
				mCAd.getPosition(),
				",，");
		// With fewer than four entries all four values stay 0, so left/top padding are 0 and
		// right/bottom padding equal the full width and height.
		if (!Utils.isEmpty(regions) && regions.size() >= 4) {
			x1 = Float.parseFloat(regions.get(0));
			y1 = Float.parseFloat(regions.get(1));
			x2 = Float.parseFloat(regions.get(2));
			y2 = Float.parseFloat(regions.get(3));
		}

		Utils.measureView(regionView);
		int adWidth = regionView.getMeasuredWidth();
		int adHeight = regionView.getMeasuredHeight();
		if (adWidth <= 0) {
			adWidth = regionView.getWidth();
		}
		if (adHeight <= 0) {
			adHeight = regionView.getHeight();
		}
		// Negative sizes are clamped to 0, so padding is never negative.
		adWidth = adWidth <= 0 ? 0 : adWidth;
		adHeight = adHeight <= 0 ? 0 : adHeight;

		// Region fractions become padding: position "0.25,0.5,0.75,1" on a 1000x500 view gives
		// padding 250, 250, 250, 0, leaving the middle half clickable.
		int paddingl = (int) (adWidth * x1);
		int paddingt = (int) (adHeight * y1);
		int paddingr = (int) (adWidth * (1.0 - x2));
		int paddingb = (int) (adHeight * (1.0 - y2));
		clickView.setPadding(paddingl, paddingt, paddingr, paddingb);
	}

	/** 显示错误  */
	protected void onError() {
		if (!isDestory) {
			onStateChanged(FSOnStateChangeListener.State.ERROR);
		}
	}

	/** 缓存结果回调  */
	private FSAdCallBack.OnLoadMaterial mLoadMaterialCallback = new FSAdCallBack.OnLoadMaterial() {
		@Override
		public void onSuccess(FSAdCallBack.OnLoadMaterial.SLMResp resp) {
			if (!isDestory) {
				// The task's material is switched from the URL to the local file path, which show
				// later decodes.
				mDownloadTask.setMaterial(resp.getLocalPath());
				addShowTask(mDownloadTask);
				mDownloadTask = null;
				download();
			}
		}

		@Override
		public void onFailed(FSAdCallBack.OnLoadMaterial.ELMResp resp) {
			FSLogcat.e(TAG,resp.getErrMsg());
			mDownloadTask = null;
			// ERROR is reported only when no ad is showing, so a failed preload does not interrupt
			// the current ad.
			if (!isDestory && mCAd == null) {
				onStateChanged(FSOnStateChangeListener.State.ERROR);
			}
			// Continues with the next queued download whether or not this one failed.
			download();
		}
	};

	/**
	 * 锁屏解屏广播接收器，亮屏或解锁时，若已调用过onResume则恢复轮播
	 */
	class ScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || TextUtils.isEmpty(intent.getAction())) {
				return;
			}
			FSLogcat.d(TAG,"onReceive=" + intent.getAction());
			// 解锁后恢复
			if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				FSLogcat.d(TAG,"onReceive=" + intent.getAction() + "**isResume="
						+ isResume);
				if (isResume) {
					// Returning here avoids calling onResume twice when the same intent matches
					// both checks.
					onResume();
					return;
				}
			}
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				FSLogcat.d(TAG,"onReceive=" + intent.getAction() + "**isResume="
						+ isResume);
				if (isResume) {
					onResume();
				}
			}
		}
	}

	private void unregisterReceiver() {
        getContext().unregisterReceiver(mScreenReceiver);
	}

	private void reginsterReceiver() {
		// 注册广播接收
		mScreenReceiver = new ScreenReceiver();
		IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen-off is registered but onReceive only logs it; pausing happens through onPause.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        getContext().registerReceiver(mScreenReceiver, filter);
	}

}
