/*
 * Requests delivered ads and plays every OBRILOR ad in one FSStartup view attached to the given
 * container. On delivery success, the durations are summed first, so the view gets its total
 * before any task is queued. The view is created for the first OBRILOR ad, and each OBRILOR ad is
 * then queued on it as a task. The view's state changes are forwarded to mStateChangeListener, and
 * its timer callbacks drive exposure reports: a start report at 0, progress reports with the
 * elapsed time, and an end report with the total. onPause and onRestart forward to the view, and
 * destroy tears it down.
 */
package com.obrilor.ad.bll;

import android.content.Context;
import android.view.ViewGroup;

import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.ad.callback.FSOnTimerListener;
import com.obrilor.ad.widget.FSStartup;
import com.obrilor.video.ad.FSAd.Ad;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSAdEntity.AD;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSAdReport;

import java.util.List;

/**
 * Plays all delivered OBRILOR ads in one FSStartup view whose duration is the sum of every ad's
 * time.
 */
public class FSAdStartUp extends FSAdBllBase {
	public static String TAG = "FSAdStartUp";
	private ViewGroup mViewgGroup;
	private FSStartup mFSStartUp;
	private Context mContext;
	private int mTimeTotal = 0;

	public FSAdStartUp(Context context) {
		this.mContext = context;
	}

	public void show(Ad ad, ViewGroup homeView) {
		this.mViewgGroup = homeView;
		this.requestDeliver(ad, getDeliverCallBack());
	}

	private RequestDeliverCallBack getDeliverCallBack() {
		return new RequestDeliverCallBack() {
			@Override
			public void onSuccess(AD firstItem, List<AD> all) {
				// Any exception while summing or building the view, such as a null container, is
				// turned into ERROR.
				try {
					refreshTimeTotal(all);
					for (FSAdEntity.AD ad : all) {
						// Checking for cancellation before each ad stops further queuing after a
						// cancel, but ads already queued stay in the view.
						if (isCancel()) {
							return;
						}
						showAdView(ad);
					}
				} catch (Exception e) {
					FSLogcat.e(TAG, "error:", e);
					onStateChanged(State.ERROR);
				}
			}

			@Override
			public void onFailed(String errMsg) {
				FSLogcat.e(TAG, errMsg);
				onStateChanged(State.ERROR);
			}

			private void showAdView(final FSAdEntity.AD ad) {
				if (ad.getAdType() == FSAdEntity.AdType.OBRILOR) {
					// Created for the first OBRILOR ad and reused, so later ads are only queued.
					// show() must have been given a non-null homeView.
					if (mFSStartUp == null) {
						mFSStartUp = new FSStartup(mContext);
						mFSStartUp.setOnClickListener(FSAdCommon
								.getOnClickListener(mClickListener));
						mFSStartUp.setOnStateChangeListener(getOnStateChangeListener());
						mFSStartUp.setOnTimerListener(getOnTimerListener());
						mFSStartUp.setTimeTotal(mTimeTotal);
						mViewgGroup.addView(mFSStartUp);
					}
					if (!isCancel())
						mFSStartUp.addTask(ad);
				}
			}
		};
	}

	/**
	 * Calculate total time.
	 */
	private void refreshTimeTotal(List<FSAdEntity.AD> list) {
		// Reset so a repeated show() does not add to the previous total. The sum includes
		// non-OBRILOR ads too; times 5 and 3 give 8.
		mTimeTotal = 0;
		for (FSAdEntity.AD ad : list) {
			mTimeTotal += ad.getTime();
		}
	}

	private FSOnStateChangeListener<FSAdEntity.AD> getOnStateChangeListener() {
		return new FSOnStateChangeListener<FSAdEntity.AD>() {

			@Override
			public void onStateChanged(AD t, State state) {
				// Only the state is passed on; the ad argument is dropped, so the listener cannot
				// tell which queued ad changed.
				FSAdCommon.onStateChanged(mStateChangeListener, state);
			}
			
		};
	}
	private FSOnTimerListener<FSAdEntity.AD> getOnTimerListener() {
		return new FSOnTimerListener<FSAdEntity.AD>() {
			@Override
			public void onTime(AD t, int time) {
				FSLogcat.d(TAG, "onTime--time=" + time);
				// Reports the elapsed time the view supplies for the ad currently playing.
				FSAdReport.getInstance().reportExposes(t.getMonitor().getView(), time);
			}

			@Override
			public void onStart(AD t) {
				FSAdReport.getInstance().reportExposes(t.getMonitor().getView(), 0);
			}

			@Override
			public void onEnd(AD t, int total) {
				FSAdReport.getInstance().reportExposesEnd(t.getMonitor().getView(), total);
			}
		};
	}

	public void onPause() {
		if (mFSStartUp != null)
			mFSStartUp.onPause();
	}

	public void onRestart() {
		if (mFSStartUp != null)
			mFSStartUp.onResume();
	}

	@Override
	public void destroy() {
		// The view is destroyed before it is removed from the container. This catch only logs, so
		// a teardown failure never reaches the state listener.
		super.destroy();
		try {
			if (mFSStartUp != null) {
				mFSStartUp.destroy();
				mViewgGroup.removeView(mFSStartUp);
			}
			mViewgGroup = null;
			mContext = null;
		} catch (Exception e) {
			FSLogcat.e(TAG, "errpr:", e);
		}
	}
}
