package com.obrilor.ad.bll;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obrilor.ad.callback.FSOnClickListener2;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.ad.utils.Utils;
import com.obrilor.ad.widget.FSRecommend;
import com.obrilor.video.ad.FSAd.Ad;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSAdEntity.AD;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSAdReport;

import java.util.HashMap;
import java.util.List;

/**
 * Shows recommended ads in mAdHome after dropping those whose package is already installed. Only
 * the first remaining ad is turned into a view.
 */
public class FSAdRecommend extends FSAdBllBase {

	private Context mContext = null;
	private ViewGroup mAdHome = null;
	private List<AD> mGuideAds = null;
	
	public FSAdRecommend(Context ctx) {
		this.mContext = ctx;
	}

	public void show(Ad ad, ViewGroup homeView) {
		this.mAdHome = homeView;
		this.load(ad);
	}
	
	public void load(Ad ad) {
		this.requestDeliver(ad, getDeliverCallBack());		
	}
	
	private RequestDeliverCallBack getDeliverCallBack() {
		return new RequestDeliverCallBack() {
			
			@Override
			public void onSuccess(AD firstItem, List<AD> all) {
				if (!isCancel()) {
					mGuideAds = all;
					contrastLocalApps();
					// load() without show() leaves mAdHome null, so only LOADED is reported and
					// getView() can be called later by the owner.
					if (mAdHome == null) {
						onStateChanged(State.LOADED);
						return;
					}
					
					View adView = null;
					try {
						adView = getView();
					} catch (Exception e) {
						FSLogcat.e("FSAdBll", "getView", e);
					}
					if (null == adView) {
						onStateChanged(State.ERROR);
						return;
					}
					// Cancellation is checked again because it may happen while the view is built;
					// a cancelled view is built but never attached.
					if (!isCancel()) mAdHome.addView(adView);
				}
			}

			// Drops recommended ads whose package is already installed.
			private void contrastLocalApps() {
				if (Utils.isEmpty(mGuideAds)) return;
				List<PackageInfo> list = Utils.getAppList(mContext);
				if (Utils.isEmpty(list)) return;
				HashMap<String, FSAdEntity.AD> maps = new HashMap<String, AD>();
				for (FSAdEntity.AD ad : mGuideAds) {
					String pkgName = ad.getPackageName();
					if (!TextUtils.isEmpty(pkgName)) {
						maps.put(pkgName, ad);
					}
				}
				// Keyed by package name, so of two ads with the same package only the last one is
				// removed below.
				if (Utils.isEmpty(maps)) return;
				for (PackageInfo pInfo : list) {
					// A cancel stops filtering midway and leaves mGuideAds partly filtered.
					if (isCancel()) return;
					String pkn = pInfo.packageName;
					if (maps.containsKey(pkn)) {
						AD ad = maps.remove(pkn);
						mGuideAds.remove(ad);
						// Stop scanning installed apps once nothing is left to drop.
						if (Utils.isEmpty(mGuideAds)) return;
					}
				}
			}

			@Override
			public void onFailed(String errMsg) {
				FSLogcat.e("FSAdBll", errMsg);
				onStateChanged(State.ERROR);				
			}
		};
	}
	
	public View getView() throws Exception {
		// Returns null when every ad was filtered out; the deliver callback turns that into ERROR.
		if (Utils.isEmpty(mGuideAds)) return null;
		
		FSRecommend fsRecommend = new FSRecommend(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		fsRecommend.setLayoutParams(params);
		fsRecommend.setOrientation(LinearLayout.VERTICAL);
		fsRecommend.setOnStateChangeListener(getOnStateChangeListener());
		fsRecommend.setOnClickListener(getOnClickListener());
		fsRecommend.addTask(mGuideAds.get(0));
		// Cleared after use, so a second call returns null until the next successful load.
		mGuideAds = null;
		return fsRecommend;
	}
	
	private FSOnStateChangeListener<AD> getOnStateChangeListener() {
		return new FSOnStateChangeListener<FSAdEntity.AD>() {

			@Override
			public void onStateChanged(AD t, State state) {
				FSAdCommon.onStateChanged(mStateChangeListener, state);
				switch (state) {
				case CREADY:
					try {
						FSAdReport.getInstance().reportExposes(t.getMonitor().getView(), 0);
					} catch (Exception e) {
						FSLogcat.e("FSAdBll", "onStateChanged", e);
					}
					break;

				default:
					break;
				}				
			}
			
		};
	}
	private FSOnClickListener2<FSAdEntity.AD> getOnClickListener() {
		return new FSOnClickListener2<FSAdEntity.AD>() {

			@Override
			public void onClick(AD t) {
				// do nothing.
			}

			@Override
			public void onClick(List<AD> adList) {
				try {
					// Clicks are reported and forwarded only for an OnClickListener2; any other
					// listener gets nothing.
					if (mClickListener instanceof FSAdRecommend.OnClickListener2) {
						for (AD ad : adList) {
							FSAdReport.getInstance().reportClicks(ad.getMonitor().getClick());
						}
						FSAdRecommend.OnClickListener2 listener2 = (FSAdRecommend.OnClickListener2) mClickListener;
						listener2.onClick(adList);
					}
				} catch (Throwable t) {
					FSLogcat.e("FSAdBll", "FSOnClickListener.onClick", t);
				}
			}
			
		};
	}

	@Override
	public void destroy() {
		super.destroy();
		try {
			// Removes every child of the home view, not only the ad. Without show() mAdHome is
			// null, the exception is swallowed, and mContext is still cleared.
			mAdHome.removeAllViews();
			mAdHome = null;
		} catch (Exception ex) {
			// do nothing
		}
		mContext = null;
	}
    
	public interface OnClickListener2 extends OnAdClickListener {
		public void onClick(List<AD> adList);
	}
}
