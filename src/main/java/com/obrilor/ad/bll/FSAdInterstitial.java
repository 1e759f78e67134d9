/*
 * Shows one interstitial ad from a delivery request that carries caller parameters, using one of
 * three networks. An Obrilor FSInterstitial or an Alimama MunionInterstitialView is added to the
 * container passed in. A Tencent InterstitialAd is shown as a popup once it has loaded. Only the
 * first delivered ad is used. The listeners built for each network report exposures and clicks,
 * turn each ending (click, back, close, error or failed load) into a CLOSE state, and forward
 * Obrilor states as they arrive; destroy tears down whichever network objects exist and empties
 * the container.
 */
package com.obrilor.ad.bll;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obrilor.ad.callback.FSOnClickListener;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.ad.widget.FSInterstitial;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSAdReport;
import com.qq.e.ads.InterstitialAd;
import com.qq.e.ads.InterstitialAdListener;
import com.taobao.munion.controller.interstitial.AdBaseInfo;
import com.taobao.munion.view.interstitial.MunionInterstitialView;
import com.taobao.munion.view.webview.windvane.mraid.MraidWebView;

import java.util.List;

public class FSAdInterstitial extends FSAdBllWithParams {

	public static final String TAG = "FSAdInterstitial";

	private Activity mContext;
	private ViewGroup mViewGroup;

	private FSInterstitial mObrilor = null;
	private MunionInterstitialView mAlimama = null;
	private InterstitialAd mTencent = null;

	/**
	 * Saved by show for the Taobao path, which reads its title and channel strings.
	 */
	private FSAdParams mParams;

	public FSAdInterstitial(Activity context, ViewGroup bottom) {
		this.mContext = context;
		this.mViewGroup = bottom;
	}

	public void show(FSAd.Ad ad, FSAdParams params) {
		this.mParams = params;
		requestDeliver(ad, params, getDeliverCallBack());
	}

	private RequestDeliverCallBack getDeliverCallBack() {
		return new RequestDeliverCallBack() {

			@Override
			public void onSuccess(FSAdEntity.AD first, List<FSAdEntity.AD> all) {
				loadAd(first);
			}

			@Override
			public void onFailed(String message) {
				FSLogcat.e(TAG, message);
				FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);
			}

			// An exception while building any network's ad is logged and ends in CLOSE; an unknown
			// type does nothing and sends no state.
			private void loadAd(FSAdEntity.AD ad) {
				if (isCancel()) {
					return;
				}

				try {
					switch (ad.getAdType()) {
					case OBRILOR:
						showObrilor(ad);
						break;

					case TAOBAO:
						showTaoBao(ad);
						break;

					case TENCENT:
						showTencent(ad);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					FSLogcat.e(TAG, "error:", e);
					FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);
				}
			}

			private void showObrilor(FSAdEntity.AD ad) throws Exception {
				mObrilor = new FSInterstitial(mContext);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				mObrilor.setLayoutParams(params);
				mObrilor.setOnClickListener(new FSOnClickListener<FSAdEntity.AD>() {

					@Override
					public void onClick(FSAdEntity.AD t) {
						if (mClickListener != null) {
							mClickListener.onClick(t);
						}

						FSAdCommon.reportClicks(t);
						// A click on the Obrilor interstitial reports the click and then closes
						// it.
						FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);
					}
				});
				mObrilor.setOnStateChangeListener(getOnStateChangeListener());
				// The ad is handed over with addTask before the view is attached, and a cancel in
				// between keeps the view out of the container.
				mObrilor.addTask(ad);

				if (isCancel()) {
					return;
				}

				mViewGroup.addView(mObrilor);
			}

			private void showTaoBao(FSAdEntity.AD ad) throws Exception {
				mAlimama = new MunionInterstitialView(mContext);

				// The view fills its parent and is centred with RelativeLayout rules plus centre
				// gravity.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.CENTER_VERTICAL);

				mAlimama.setLayoutParams(params);
				mAlimama.setGravity(Gravity.CENTER);

				// The request info joins the ad's third-party id with the caller's title and
				// channel; both listeners are attached before load starts.
				AdBaseInfo baseInfo = AdBaseInfo.getInsVideoInstance(
						ad.getAd_id_thirdpart(), mParams.getStr("title"),
						"0", mParams.getStr("channel"));
				mAlimama.setOnStateChangeCallBackListener(getAlimamaStateChangeListener(ad));
				mAlimama.setClickCallBackListener(getAlimamaClickCallBackListener(ad));
				mAlimama.load(baseInfo);

				if (isCancel()) {
					return;
				}

				mViewGroup.addView(mAlimama);
			}

			// Unlike the other two paths, the Tencent ad is never added to mViewGroup; it appears
			// as a popup only when the SDK calls onAdReceive.
			private void showTencent(FSAdEntity.AD ad) {
				// 创建插屏广告
				mTencent = new InterstitialAd(mContext, ad.getPublisher_id_thirdpart(),
						ad.getAd_id_thirdpart());

				// 设置广告监听
				mTencent.setAdListener(getTencentListener(ad));
				// 加载广告
				mTencent.loadAd();
			}

			private InterstitialAdListener getTencentListener(final FSAdEntity.AD ad){
				return new InterstitialAdListener() {

					// 插屏广告动作回调接口
					@Override
					public void onAdReceive() {
						// 广告数据已经准备好
						if (isCancel()) {
							return;
						}

						// A failure to show is logged and ends in CLOSE.
						try {
							// 展示广告
							mTencent.showAsPopupWindown(mContext);
						} catch (Exception e) {
							FSLogcat.e(TAG, "error:", e);
							FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);
						}
					}

					// 插屏广告关闭回调接口
					@Override
					public void onBack() {
						FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);
					}

					// 插屏广告点击回调接口
					@Override
					public void onClicked() {
						FSAdCommon.reportClicks(ad);

						FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);
					}

					// 插屏广告展现回调接口
					@Override
					public void onExposure() {
						// Exposure is counted when Tencent reports the popup as shown, not when
						// its data arrives.
						FSAdCommon.reportExposes(ad, 0);
					}

					// 插屏广告拉取数据失败回调接口
					@Override
					public void onFail() {
						// A fetch failure closes the popup and sends CLOSE.
						try {
							mTencent.closePopupWindow();
						} catch (Exception e) {
						}
						// Only this Tencent callback skips CLOSE for a cancelled request; onBack
						// and onClicked always send it.
						if (!isCancel()) {
							FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);
						}
					}
				};
			}
		};
	}

	private MunionInterstitialView.OnStateChangeCallBackListener getAlimamaStateChangeListener(final FSAdEntity.AD ad){
		return new MunionInterstitialView.OnStateChangeCallBackListener() {

			@Override
			public void onStateChanged(MunionInterstitialView.InterstitialState paramInterstitialState) {
				// Alimama READY only reports the exposure and is not passed on as READY, while
				// both CLOSE and ERROR become CLOSE.
				switch (paramInterstitialState) {
				case READY:
					FSAdReport.getInstance().reportExposes(
							ad.getMonitor().getView(), 0);

					break;
				case CLOSE:
					FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);
					break;
				case ERROR:
					FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);
					break;
				default:
					break;
				}
			}
		};
	}

	private MraidWebView.ClickCallBackListener getAlimamaClickCallBackListener(final FSAdEntity.AD ad){
		return new MraidWebView.ClickCallBackListener() {

			@Override
			public void onClick() {
				// A click reports the monitor's click data and then closes the interstitial.
				FSAdReport.getInstance().reportClicks(
						ad.getMonitor().getClick());

				FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);
			}
		};
	}

	private FSOnStateChangeListener<FSAdEntity.AD> getOnStateChangeListener() {
		return new FSOnStateChangeListener<FSAdEntity.AD>() {

			@Override
			public void onStateChanged(FSAdEntity.AD t, FSOnStateChangeListener.State flag) {
				// Obrilor states are forwarded before the exposure report, so a report error
				// cannot block READY.
				FSAdCommon.onStateChanged(mStateChangeListener, flag);

				switch (flag) {
				case READY:

					try {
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

	@Override
	public void destroy() {
		super.destroy();

		try {
			if (mObrilor != null) {
				mObrilor.destroy();
			}

			if (mAlimama != null) {
				mAlimama.close();
			}

			// The inner catch keeps a failure here, including mTencent still being null when no
			// Tencent ad was made, from skipping the container cleanup below.
			try {
				mTencent.closePopupWindow();
			} catch (Exception e) {
			}

			// Emptied last, after each network's own teardown, so the Obrilor or Alimama view is
			// removed from the screen.
			if (mViewGroup != null) {
				mViewGroup.removeAllViews();
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "error:", e);
		}
	}
}
