/*
 * Wraps FSStrongPlayer so that every player command runs on one background thread and the caller's
 * thread never waits for the player's own work. Each public command becomes an OperatorRunnable on
 * a single-thread executor, which calls the matching private event method, so commands reach the
 * player in the order they were issued. isPlaying, getCurrentPosition and isError queue a query
 * task and then block for up to 200 ms on a condition until the worker posts a fresh value. The
 * other getters return fields filled in by the player callbacks below, which also pass each event
 * on to FSPlayerCallback.
 */
package com.obrilor.player.wrap;

import android.os.Message;
import android.view.SurfaceHolder;

import com.obrilor.player.FSPlayerCallback;
import com.obrilor.player.IFSPlayer;
import com.obrilor.player.callback.FSInterfaceSet;
import com.obrilor.video.logger.FSLogcat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 该类为异步调用FSStrongPlayer而写。
 * 所有播放器接口均采用异步调用，通过FSPlayerCallback接口进行消息回调。
 */
public class FSAsyncPlayer implements IFSPlayer, FSInterfaceSet.IAsyncPlayer{
	
	/**日志标记*/
	private final String TAG = "FSAsyncPlayer";
	/**
	 * Timeout in nanoseconds for the blocking queries: 200,000,000 ns is 200 ms.
	 */
	private final int WAIT_GAP = 200000000;
	
	/**FSPlayerCallback接口*/
	private FSPlayerCallback mCallback;
	
	/**播放器实例*/
	private FSStrongPlayer mPlayer;
	
	/**异步任务模板*/
	private ExecutorService mExecutor;
	
	
	/**是否在播放标志*/
	private boolean mIsPlaying = false;
	/**
	 * isPlaying waits on mStateCdt while mIsCalledState is true, and queryPlayState signals it
	 * after clearing that flag.
	 */
	private ReentrantLock mStateLock = new ReentrantLock();
	private Condition mStateCdt = mStateLock.newCondition();
	
	/**是否存在错误标志*/
	private boolean mIsError = false;
	/**
	 * Same pattern for isError: it waits on mErrorCdt until queryErrorState clears
	 * mIsQueryErrState and signals.
	 */
	private ReentrantLock mErrorLock = new ReentrantLock();
	private Condition mErrorCdt = mErrorLock.newCondition();
	
	/**当前播放位置*/
	private int mCurrPosition = 0;
	
	/**视频长度*/
	private int mDuration = 0;
	
	/**视频宽度*/
	private int mVideoWidth = 0;
	
	/**视频高度*/
	private int mVideoHeight = 0;
	
	/**是否为软解码播放器实例*/
	private boolean mIsSoftPlayer = false;
	
	/**缓冲位置*/
	private int mBuffedPositon = 0;

	/**当前要寻轨的播放位置*/
	private int mSeekPos = 0;
	
	/**播放历史*/
	private int mHisPos = 0;
	
	/**存储播放路径*/
	private String mPlayPath;
	
	/**Holder对象*/
	private SurfaceHolder mHolder;
	
	/**是否重复调用播放状态查询*/
	private boolean mIsCalledState = false;
	
	/**是否重复调用当前播放位置查询*/
	private boolean mIsCalledCurrPos = false;
	
	/**seekTo操作，是否已加入到任务队列标志。避免重复添加*/
	private volatile boolean mIsSeek = false;
	
	/**是否正在查询Error State标志*/
	private boolean mIsQueryErrState = false;
	
	/**当前播放位置锁*/
	private ReentrantLock mCurrPosLock = new ReentrantLock();
	private Condition mCurrPosCdt = mCurrPosLock.newCondition();


	/**
	 * AsyncPlayer构造函数
	 * @param callback - FSPlayerCallback回调
	 */
	public FSAsyncPlayer(FSPlayerCallback callback){
		mCallback = callback;
		// The strong player gets this object as its listener, so its events arrive in the on*
		// methods at the end of this class.
		mPlayer = new FSStrongPlayer(this);
		// A single worker thread runs tasks one at a time in submission order, so for example a
		// pause() issued after start() is never applied before it.
		mExecutor = Executors.newSingleThreadExecutor();
		FSLogcat.i(TAG, "constructor() thread id=" + Thread.currentThread().getId());
	}

	@Override
	public synchronized void play(String path, SurfaceHolder holder, int historyLoc) throws Exception {
		// The play arguments are handed to the worker through fields under the TAG monitor, and
		// play() copies them out under the same monitor.
		synchronized(TAG){
			mHisPos = historyLoc;
			mHolder = holder;
			mPlayPath = path;
		}
		mExecutor.execute(new OperatorRunnable(OperatorRunnable.MSG_PLAY, null));
		FSLogcat.d(TAG, "play()");
	}

	@Override
	public synchronized void seekTo(int position) {
		synchronized(TAG){
			mSeekPos = position;
		}
		// Seeks are coalesced. If seekTo(1000) and then seekTo(5000) are called before the queued
		// task runs, only one task is queued and it seeks to 5000, because it reads mSeekPos when
		// it runs.
		if(!mIsSeek){
			mIsSeek = true;
			mExecutor.execute(new OperatorRunnable(OperatorRunnable.MSG_SEEK, null));
		}
		FSLogcat.d(TAG, "seekTo()");
	}

	@Override
	public synchronized void start() {
		mExecutor.execute(new OperatorRunnable(OperatorRunnable.MSG_START, null));
		FSLogcat.d(TAG, "start()");
	}

	@Override
	public synchronized void pause() {
		mExecutor.execute(new OperatorRunnable(OperatorRunnable.MSG_PAUSE, null));
		FSLogcat.d(TAG, "pause()");
	}

	@Override
	public synchronized void stop() {
		mExecutor.execute(new OperatorRunnable(OperatorRunnable.MSG_STOP, null));
		FSLogcat.d(TAG, "stop()");
	}

	@Override
	public synchronized void release() {	
		mExecutor.execute(new OperatorRunnable(OperatorRunnable.MSG_RELEASE, null));
		FSLogcat.d(TAG, "release()");
	}

	@Override
	public synchronized void changeVideoSize(int width, int height) {
		// The Message only carries the width in arg1 and the height in arg2 to changeSizeEvent. It
		// is never sent through a Handler.
		Message msg = new Message();
		msg.arg1 = width;
		msg.arg2 = height;
		mExecutor.execute(new OperatorRunnable(OperatorRunnable.MSG_CHANGE_SIZE, msg));
		FSLogcat.d(TAG,"changeVideoSize()");
	}

	@Override
	public synchronized void setDisplay(SurfaceHolder holder) {
		// The holder is kept in a field, and setHolder reads it when the task runs.
		mHolder = holder;
		mExecutor.execute(new OperatorRunnable(OperatorRunnable.MSG_SET_DISPLAY, null));
		FSLogcat.d(TAG,"setDisplay()");
	}

	@Override
	public synchronized int getVideoWidth() {
		FSLogcat.d(TAG,"getVideoWidth()");
		return mVideoWidth;
	}

	@Override
	public synchronized int getVideoHeight() {
		FSLogcat.d(TAG,"getVideoHeight()");
		return mVideoHeight;
	}

	@Override
	public synchronized int getDuration() {
		return mDuration;
	}
	
	@Override
	public synchronized int getCurrentPosition() {
		// Only one position query is queued at a time. Callers that arrive while it is pending
		// just wait on the same condition.
		if(!mIsCalledCurrPos){
			mIsCalledCurrPos = true;
			mExecutor.execute(new OperatorRunnable(OperatorRunnable.MSG_CURR_POS, null));
		}
		mCurrPosLock.lock();

		try {		
			long nanos = WAIT_GAP;
			// awaitNanos returns the time still left, so the loop survives spurious wakeups. It
			// stops when the worker clears the flag or after 200 ms in total. On timeout the last
			// cached position is returned, which may be the one set by onBufferingUpdate or
			// onPrepared. This method holds the object monitor while it waits, so other public
			// calls wait too.
			while(mIsCalledCurrPos && nanos > 0){
				nanos = mCurrPosCdt.awaitNanos(nanos);
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "isPlaying() ", e);
		} finally{
			mCurrPosLock.unlock();
		}
		
		return mCurrPosition;
	}

	@Override
	public synchronized boolean isPlaying() {
		synchronized(TAG){
			// The flag is tested and set under TAG, so at most one state query is in the queue at
			// any time.
			if(!mIsCalledState){
				mIsCalledState = true;
				mExecutor.execute(new OperatorRunnable(OperatorRunnable.MSG_QUERY_STATE, null));
			}
		}
		
		mStateLock.lock();

		try {		
			long nanos = WAIT_GAP;
			while(mIsCalledState && nanos > 0){
				nanos = mStateCdt.awaitNanos(nanos);
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "isPlaying() ", e);
		} finally{
			mStateLock.unlock();
		}
		
		return mIsPlaying;
	}
	
	@Override
	public synchronized boolean isSoftPlayer() {
		return mIsSoftPlayer;
	}

	@Override
	public synchronized int getBuffedPositon() {
		FSLogcat.d(TAG, "getBuffedPositon()");
		return mBuffedPositon;
	}

	@Override
	public synchronized boolean isError() {
		synchronized(TAG){
			// Queues at most one error query. Like isPlaying, on timeout the method returns the
			// previous mIsError.
			if(!mIsQueryErrState){
				mIsQueryErrState = true;
				mExecutor.execute(new OperatorRunnable(OperatorRunnable.MSG_QUERY_ERROR, null));
			}
		}
		
		mErrorLock.lock();

		try {		
			long nanos = WAIT_GAP;
			while(mIsQueryErrState && nanos > 0){
				nanos = mErrorCdt.awaitNanos(nanos);
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "isPlaying() ", e);
		} finally{
			mErrorLock.unlock();
		}
		
		return mIsError;
	}

	
	/**
	 * One queued command: mOperType selects the event method, and mMsg is read only for
	 * MSG_CHANGE_SIZE. A type with no matching case does nothing.
	 */
	class OperatorRunnable implements Runnable{
		
		public static final int MSG_RELEASE = 0;
		public static final int MSG_STOP = 1;
		public static final int MSG_PAUSE = 2;
		public static final int MSG_START = 3;
		public static final int MSG_SEEK = 4;
		public static final int MSG_CHANGE_SIZE = 5;
		public static final int MSG_SET_DISPLAY = 6;
		public static final int MSG_CURR_POS = 7;
		public static final int MSG_QUERY_STATE = 8;
		public static final int MSG_PLAY = 9;
		public static final int MSG_QUERY_ERROR = 11;
		
		private int mOperType = -1;
		private Message mMsg = null;
		
		public OperatorRunnable(int type, Message msg){
			mOperType = type;
			mMsg = msg;
		}
		
		@Override
		public void run() {
			switch(mOperType){		
			case MSG_RELEASE:
				releaseEvent();
				break;
			case MSG_STOP:
				stopEvent();
				break;
			case MSG_PAUSE:
				pauseEvent();
				break;
			case MSG_START:
				startEvent();
				break;
			case MSG_SEEK:
				seekEvent();
				break;
			case MSG_CHANGE_SIZE:
				changeSizeEvent(mMsg);
				break;
			case MSG_SET_DISPLAY:
				setHolder();
				break;
			case MSG_CURR_POS:
				queryCurrPos();
				break;
			case MSG_QUERY_STATE:
				queryPlayState();
				break;
			case MSG_PLAY:
				play();
				break;
			case MSG_QUERY_ERROR:
				queryErrorState();
				break;

			}
			
		}
	
	}
	
	
	private void seekEvent(){
		int pos;
		// Cleared before the position is read, so a seekTo() arriving during mPlayer.seekTo
		// queues a fresh task.
		mIsSeek = false;
		synchronized(TAG){
			pos = mSeekPos;
		}
		mPlayer.seekTo(pos);	
	}
	
	private void changeSizeEvent(Message msg){
		if(msg != null){
			int width = msg.arg1;
			int height = msg.arg2;
			mPlayer.changeVideoSize(width, height);
		}
	}
	
	private void play(){
		String path;
		SurfaceHolder holder;
		int hisPos;
		// The three values are copied in one TAG block so that a concurrent play() cannot mix the
		// path of one call with the holder of another.
		synchronized(TAG){
			path = mPlayPath;
			holder = mHolder;
			hisPos = mHisPos;
		}
		try {
			mPlayer.play(path, holder, hisPos);
		} catch (Exception e) {
			// 播放失败时以错误码896回调
			mCallback.onError(896, 0);
		}
	}
	
	private void queryErrorState() {
		synchronized(TAG){
			// The result is written and the pending flag is cleared in the same block, and the
			// signal comes afterwards, so the woken waiter finds the flag false and reads the new
			// value.
			mIsError = mPlayer.isError();
			mIsQueryErrState = false;
		}
		mErrorLock.lock();
		
		try {
			mErrorCdt.signal();	
		} catch (Exception e) {
			FSLogcat.e(TAG, "queryErrorState() ", e);
		}finally{
			mErrorLock.unlock();
		}	
	}


	private void queryPlayState() {
		// The player is asked outside the TAG block, so the possibly slow call does not hold that
		// monitor.
		boolean state = mPlayer.isPlaying();
		synchronized(TAG){
			mIsCalledState = false;
			mIsPlaying = state;
		}
		mStateLock.lock();
		
		try {
			mStateCdt.signal();	
		} catch (Exception e) {
			FSLogcat.e(TAG, "isPlaying() ", e);
		}finally{
			mStateLock.unlock();
		}
		
	}


	private void queryCurrPos() {
		int pos = mPlayer.getCurrentPosition();
		synchronized(TAG){
			mCurrPosition = pos;
		}
		// The flag is cleared before the signal. Otherwise the waiter's loop would keep waiting
		// until the timeout.
		mIsCalledCurrPos = false;
		
		mCurrPosLock.lock();

		try {		
			mCurrPosCdt.signal();
		} catch (Exception e) {
			FSLogcat.e(TAG, "isPlaying() ", e);
		} finally{
			mCurrPosLock.unlock();
		}
		
		
	}

	
	private void startEvent(){
		mPlayer.start();
	}
	
	private void setHolder(){
		SurfaceHolder holder;
		synchronized(TAG){
			holder = mHolder;
		}
		mPlayer.setDisplay(holder);
	}
	
	private void pauseEvent(){
		try {
			mPlayer.pause();
		} catch (Exception e) {
			FSLogcat.d(TAG, "pauseEvent() ", e);
		}
	}
	
	private void stopEvent(){
		try {
			mPlayer.stop();
		} catch (Exception e) {
			FSLogcat.d(TAG, "stopEvent() ", e);
		}
	}

	private void releaseEvent(){	
		try {
			mPlayer.release();
		} catch (Exception e) {
			FSLogcat.d(TAG, "handleMessage() ", e);
		}
		
		//关闭任务线程
		try {
			// shutdown lets tasks that are already queued finish but makes the executor reject any
			// task submitted after this one.
			mExecutor.shutdown();
		} catch (Exception e) {
			FSLogcat.d(TAG, "handleMessage() ", e);
		}		
	}

	@Override
	public void onBufferingUpdate(int percent) {
		// Buffering events also refresh the cached position, so getCurrentPosition has a recent
		// value even when its query times out.
		mBuffedPositon = percent;
		mCurrPosition = mPlayer.getCurrentPosition();
		mCallback.onBufferingUpdate(percent);	
	}

	@Override
	public void onCompletion() {
		mCallback.onCompletion();		
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		mVideoHeight = height;
		mVideoWidth = width;
		mCallback.onVideoSizeChanged(width, height);
	}

	@Override
	public boolean onError(int what, int extra) {
		// An error forces the cached play state to false until the next state query or onPlayState
		// changes it.
		mIsPlaying = false;
		mCallback.onError(what, extra);
		return true;
	}

	@Override
	public void onSeekComplete() {
		mCallback.onSeekComplete();	
	}

	@Override
	public boolean onInfo(int what, int extra) {
		mCallback.onInfo(what, extra);
		return true;
	}

	@Override
	public void onPrepared() {
		// The duration, decoder kind and position are cached here. Before onPrepared, getDuration
		// returns 0 and isSoftPlayer returns false.
		mDuration = mPlayer.getDuration();
		mIsSoftPlayer = mPlayer.isSoftPlayer();
		mCurrPosition = mPlayer.getCurrentPosition();
		mCallback.onPrepared();	
	}

	
	@Override
	public SurfaceHolder getDisplay() {
		// The holder comes from the client callback, not from mHolder.
		return mCallback.getDisplay_2();
	}

	@Override
	public void onPlayState(boolean isPlaying) {
		// The strong player can push its play state here directly, without a queued query.
		mIsPlaying = isPlaying;		
	}


	@Override
	public void seekData(int msec) {
		
			// The value is passed unchanged to the client callback.
			mCallback.seekData(msec);
	}

}
