/*
 * Shows one floating ad from a delivery request, placing it in a caller's container as an Obrilor
 * FSFloating view or a Taobao exchange view. The show method is gated by two flags: a pending
 * request, or an ad that has already reported being shown, makes later calls return at once. The
 * delivery callback uses only the first ad, clears the container and builds the view for its
 * network. Each network's listener then reports the exposure, marks the ad shown and passes READY
 * on. A failed delivery sends CLOSE.
 */
package com.obrilor.ad.bll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilor.ad.R;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.ad.widget.FSFloating;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSAdReport;
import com.taobao.newxp.common.AlimmContext;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.controller.XpListenersCenter;
import com.taobao.newxp.view.ExchangeViewManager;

import java.util.List;

/**
 * 处理业务
 * 
 * @description 悬浮业务类
 * 
 */
public class FSAdFloating extends FSAdBllBase {

	public static final String TAG = "FSAdFloating";

	/**
	 * Set only when an Obrilor ad reports READY or the Taobao handler is shown, and never cleared
	 * in this class, so once true every later show call is ignored.
	 */
	private boolean isShow = false;//标记是否展示
	private boolean isDeliverCallBack = false;//标记有没有返回

	private Context mContext;
	private ViewGroup mViewGroup;
	private FSFloating mObrilorIcon;
	private View mTaoBaoIcon;
	private ExchangeViewManager mExchangeViewManager;

	public FSAdFloating(Context context) {
		this.mContext = context;
	}

	public void show(FSAd.Ad ad, ViewGroup adContainer) {
		if (isShow || isDeliverCallBack) {
			return;
		}

		this.mViewGroup = adContainer;

		requestDeliver(ad, getDeliverCallBack());
		// Cleared again by onSuccess once the icon is loaded, or by onFailed.
		isDeliverCallBack = true;
	}

	// 接收回调
	private RequestDeliverCallBack getDeliverCallBack() {
		return new RequestDeliverCallBack() {

			@Override
			public void onSuccess(FSAdEntity.AD first, List<FSAdEntity.AD> all) {

				try {
					loadIcon(first);
				} catch (Exception e) {
					FSLogcat.e(TAG, "error:", e);
				}

				isDeliverCallBack = false;
			}

			@Override
			public void onFailed(String message) {
				isDeliverCallBack = false;

				FSAdFloating.this.onStateChanged(FSAdBllBase.State.CLOSE);
			}

			// The container is emptied before the new view goes in; an ad whose type is neither
			// OBRILOR nor TAOBAO leaves it empty and sends no state.
			private void loadIcon(FSAdEntity.AD ad) {
				if (isCancel()) {
					return;
				}

				mViewGroup.removeAllViews();

				switch (ad.getAdType()) {
				case OBRILOR:
					try {
						showObrilor(ad);
					} catch (Exception e) {
						FSLogcat.e(TAG, "showObrilor", e);
					}

					break;

				case TAOBAO:
					try {
						showTaoBao(ad);
					} catch (Exception e) {
						FSLogcat.e(TAG, "showTaoBao", e);
					}

					break;
				default:
					break;
				}

			}

			/*
			 * 展示风行广告
			 */
			private void showObrilor(FSAdEntity.AD ad) throws Exception {
				// The view fills its container, wraps mClickListener through
				// FSAdCommon.getOnClickListener and gets the ad through addTask before it is
				// attached; a cancel after this setup keeps it detached.
				mObrilorIcon = new FSFloating(mContext);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				mObrilorIcon.setLayoutParams(params);
				mObrilorIcon.setOnClickListener(FSAdCommon
						.getOnClickListener(mClickListener));
				mObrilorIcon.setOnStateChangeListener(getOnStateChangeListener());
				mObrilorIcon.addTask(ad);

				if (isCancel()) {
					return;
				}

				mViewGroup.addView(mObrilorIcon);
			}

			/*
			 * 展示淘宝广告
			 */
			private void showTaoBao(FSAdEntity.AD ad) throws Exception {
				// The Taobao path inflates the wall layout, binds it to an ExchangeViewManager
				// built for the ad's third-party id, and attaches it unless the request was
				// cancelled.
				AlimmContext.getAliContext().init(mContext);

				mTaoBaoIcon = LayoutInflater.from(mContext).inflate(
						R.layout.taobao_xp_hl_tbwall_layout, null, false);
				mTaoBaoIcon.setVisibility(View.VISIBLE);

				// 初始化数据服务
				ExchangeDataService dateService = new ExchangeDataService(ad.getAd_id_thirdpart());
				// 初始化管理器
				mExchangeViewManager = new ExchangeViewManager(mContext, dateService);
				// 设置相关点击及展示回调
				mExchangeViewManager.setHandlerEventListener(getHandlerEventListener(ad));
				// 将悬浮窗挂载到管理器
				mExchangeViewManager.addView(7, mTaoBaoIcon,new Object[0]);

				if (isCancel()) {
					return;
				}

				mViewGroup.addView(mTaoBaoIcon);
			}
		};
	}

	private FSOnStateChangeListener<FSAdEntity.AD> getOnStateChangeListener() {
		return new FSOnStateChangeListener<FSAdEntity.AD>() {
			@Override
			public void onStateChanged(FSAdEntity.AD t, FSOnStateChangeListener.State flag) {
				// Every Obrilor state is forwarded first; READY also marks the ad shown and
				// reports its exposure, and a failure in that step is only logged.
				FSAdCommon.onStateChanged(mStateChangeListener, flag);

				switch (flag) {
				case READY:

					try {
						isShow = true;

						FSAdReport.getInstance().reportExposes(
								t.getMonitor().getView(), 0);
					} catch (Exception e) {
						FSLogcat.e(TAG, "onStateChanged", e);
					}

					break;

				default:
					break;
				}
			}
		};
	}

	private XpListenersCenter.HandlerEventListener getHandlerEventListener(final FSAdEntity.AD ad){
		return new XpListenersCenter.HandlerEventListener() {
			@Override
			public void onHandlerShow() {

				FSLogcat.d(TAG, "onHandlerShow");

				isShow = true;

				FSAdReport.getInstance().reportExposes(
						ad.getMonitor().getView(), 0);
				if (mStateChangeListener != null) {
					mStateChangeListener.onStateChanged(FSAdBllBase.State.READY);
				}
			}

			@Override
			public void onClick() {
				FSLogcat.d(TAG, "onClick");

				FSAdReport.getInstance().reportClicks(ad.getMonitor().getClick());
			}

			@Override
			public void onAdShow() {
				// Only logged; the exposure is reported from onHandlerShow.
				FSLogcat.d(TAG, "onAdShow");

			}
		};
	}

	@Override
	public void destroy() {
		super.destroy();
		// Both views are hidden but left in the container before their references are dropped.
		if (mObrilorIcon != null) {
			mObrilorIcon.setVisibility(View.GONE);
			mObrilorIcon = null;
		}
		if (mTaoBaoIcon != null) {
			mTaoBaoIcon.setVisibility(View.GONE);
			mTaoBaoIcon = null;
		}
		mContext = null;
		mViewGroup = null;
	}
}
