package com.obrilor.ad.bll;

import android.os.Handler;
import android.os.Looper;

import com.obrilor.video.ad.FSAd;
import com.obrilor.video.ad.FSAd.Ad;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSAdEntity.AD;
import com.obrilor.video.logger.FSLogcat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks the ad server for the ads of a place and hands them to a RequestDeliverCallBack on the main
 * looper: onSuccess with the first ad and all of them, or onFailed when the request fails or the
 * place has no ad. destroy() cancels every callback handed in, so isCancel() turns true for
 * answers and downloads still under way.
 */
public class FSAdBllBase {
	protected final String TAG = "FSAdBll";

	/**
	 * READY: the ad shows; CREADY: its content shows; LOADED: loaded for the owner to show; CLOSE:
	 * the ad ended; ERROR: it failed; STOP and RESTART: paused and resumed.
	 */
	public static enum State {
		READY, CREADY, LOADED, CLOSE, ERROR, STOP, RESTART
	}

	public interface OnStateChangeListener {
		public void onStateChanged(State state);
	}

	public interface OnAdClickListener {
		public void onClick(AD ad);
	}

	public static abstract class RequestDeliverCallBack {
		private volatile boolean mCancel = false;

		public abstract void onSuccess(AD firstItem, List<AD> all);

		public abstract void onFailed(String errMsg);

		public boolean isCancel() {
			return mCancel;
		}
	}

	protected OnAdClickListener mClickListener = null;
	protected OnStateChangeListener mStateChangeListener = null;
	private final List<RequestDeliverCallBack> mCallBacks = new ArrayList<RequestDeliverCallBack>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void requestDeliver(Ad ad, RequestDeliverCallBack callBack) {
		requestDeliver(ad, (Map<String, String>) null, callBack);
	}

	protected void requestDeliver(final Ad ad, Map<String, String> params, final RequestDeliverCallBack callBack) {
		mCallBacks.add(callBack);
		try {
			FSAd.getInstance().deliver(ad, params, new FSHandler() {
				@Override
				public void onSuccess(SResp sresp) {
					List<AD> all = ((FSAdEntity) sresp.getEntity()).getAds();
					if (callBack.isCancel()) {
						return;
					}
					if (all.isEmpty()) {
						callBack.onFailed("no ad: " + ad);
					} else {
						callBack.onSuccess(all.get(0), all);
					}
				}

				@Override
				public void onFailed(EResp eresp) {
					if (!callBack.isCancel()) {
						callBack.onFailed(eresp.getErrMsg());
					}
				}
			});
		} catch (final Exception e) {
			FSLogcat.e(TAG, "requestDeliver", e);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!callBack.isCancel()) {
						callBack.onFailed("request failed: " + e);
					}
				}
			});
		}
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
		mStateChangeListener = listener;
	}

	public void setOnClickListener(OnAdClickListener listener) {
		mClickListener = listener;
	}

	protected void onStateChanged(State state) {
		if (mStateChangeListener != null) {
			mStateChangeListener.onStateChanged(state);
		}
	}

	public void destroy() {
		for (RequestDeliverCallBack callBack : mCallBacks) {
			callBack.mCancel = true;
		}
		mCallBacks.clear();
	}
}
