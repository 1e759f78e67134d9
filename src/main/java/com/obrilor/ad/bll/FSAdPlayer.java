/*
 * Plays a sequence of delivered ads in an FSPlayer view that the constructor adds to the given
 * container. show clears the old params and requests delivery. On success the callback replaces
 * the ad list, resets the first-ad type, sums the durations and walks the list with loadMaterials,
 * queuing each ad on the player. OBRILOR ads are queued at once and the walk goes on
 * synchronously; TENCENT ads load asynchronously and the walk resumes from the ad listener.
 * verifyType ties the list to the type of the first ad loaded, and destroy clears the list and
 * params, tears down the player and detaches its view.
 */
package com.obrilor.ad.bll;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrilor.ad.callback.FSOnScreenChangeListener;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.ad.callback.FSOnTimerListener;
import com.obrilor.ad.utils.Utils;
import com.obrilor.ad.widget.FSPlayer;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSAdReport;
import com.qq.e.gdtnativead.GDTNativeAd;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;

import java.util.ArrayList;
import java.util.List;

public class FSAdPlayer extends FSAdBllWithParams {
	
	private Activity mContext = null;
	private ViewGroup   mAdHome = null;
	private FSAdParams  mParams = null;
	private FSOnScreenChangeListener mScreenChangeListener = null;
	private List<FSAdEntity.AD>    mAdList = new ArrayList<FSAdEntity.AD>();
	private int         mCurrentPosition = 0;
	private FSAdEntity.AdType    mFirstAdType = FSAdEntity.AdType.UNKNOWN;
	private int         mTimeTotal = 0;
	private FSPlayer mFsPlayer = null;
	
	/**
	 * The player view is created and attached at once, so adHome must be non-null; destroyFS
	 * detaches it again.
	 */
	public FSAdPlayer(Activity context, ViewGroup adHome) {
		mContext = context;
		mAdHome = adHome;
		mFsPlayer = new FSPlayer(mContext);
		mAdHome.addView(mFsPlayer);
	}
	
	public void setScreenState(FSOnScreenChangeListener.ScreenState state,int viewW,int viewH ){
		if(mFsPlayer != null){
			mFsPlayer.setmScreenState(state, viewW, viewH);
		}
	}
	
	public void hideExchangeScreenView() {
		if(mFsPlayer != null){
			mFsPlayer.hideExchangeScreenView();
		}
	}
	
	/**
	 * Old params are cleared before the new ones are stored, so each show starts from a fresh
	 * parameter set.
	 */
	public void show(FSAd.Ad adPlace, FSAdParams param) {
		clearParams();
		mParams = param;
		requestDeliver(adPlace, mParams, getDeliverCallBack());
	}
	
	/**
	 * The player is torn down after the list and params are cleared; an exception is logged, and
	 * the steps after it in the block are skipped.
	 */
	@Override
	public void destroy() {
		super.destroy();
		try {
		    clearAdList();
		    resetFirstAdType();
		    clearParams();
		    destroyFS();
		    mScreenChangeListener = null;
		    mContext = null;
		} catch(Exception e) {
			FSLogcat.e("FSAdBll", "error:", e);
		}
	}
	/**
	 *获得广告时长总计 
	 */
	public int getmTimeTotal() {
		return mTimeTotal;
	}

	public void onPause() {
		if(mFsPlayer != null) {
			mFsPlayer.onPause();
		}
	}
	
	public void onRestart() {
		if(mFsPlayer != null) {
			mFsPlayer.onResume();
		}
	}
	
	private void clearAdList() {
		mAdList.clear();
        mCurrentPosition = 0;
	}
	
	private void clearParams() {
		if(mParams != null) {
			mParams.clear();
	        mParams = null;
		}
	}

	private void destroyFS() {
		if(mFsPlayer != null) {
			mFsPlayer.destroy();
			mAdHome.removeView(mFsPlayer);
			mFsPlayer = null;
		}
	}
	
	private FSAdBllBase.RequestDeliverCallBack getDeliverCallBack() {
		return new FSAdBllBase.RequestDeliverCallBack() {
			@Override
			public void onSuccess(FSAdEntity.AD firstItem, List<FSAdEntity.AD> all) {
				FSLogcat.d("FSAdBll", "onSuccess---RequestDeliverCallBack");
				clearAdList();
				mAdList.addAll(all);
                resetFirstAdType();
                refreshTimeTotal();
                loadMaterials();
			}

			@Override
			public void onFailed(String errMsg) {
				FSLogcat.d("FSAdBll", "errMsg=" + errMsg);
				FSLogcat.e("FSAdBll", errMsg);
				onStateChanged(FSAdBllBase.State.CLOSE);
			}
			
			// Loads one ad per call, advancing mCurrentPosition before loading, and recurses only
			// when the loader returns true. A false result pauses the walk, either because the
			// type check failed or because a TENCENT load will resume it from its listener.
			private void loadMaterials() {
				if(isCancel()){
					return;
				}
				if(mCurrentPosition >= mAdList.size()) {
					return;
				}
				FSAdEntity.AD ad = mAdList.get(mCurrentPosition++);
				try {
					boolean result = false;
					switch(ad.getAdType()) {
					case OBRILOR:
						result = loadFSAd(ad);
						break;
					case TENCENT:
						result = loadTencent(ad);
						break;
					default:
						throw new Exception("unknown ad type");
					}
					if(!result) {
						return;
					}
				} catch(Exception ex) {
					// The position has already been advanced, so 1 means the first ad failed and
					// the whole placement closes; a failure on a later ad only stops the walk and
					// leaves the earlier ads queued.
					if(mCurrentPosition == 1) {
		        		onStateChanged(FSAdBllBase.State.CLOSE);
		        	}
					return;
				}
			    loadMaterials();
			}
			
			private boolean loadFSAd(FSAdEntity.AD ad) throws Exception {
				if(!verifyType(FSAdEntity.AdType.OBRILOR)) {
					return false;
				}
				FSLogcat.d("FSAdBll", "loadFSAd--isCancel="+isCancel());
				if (!isCancel()) {
					addFunTask(ad);
					return true;
				}
				return false;
			}
			
			// Always returns false so the synchronous walk stops; the listener below queues the ad
			// and calls loadMaterials itself when the result arrives.
			private boolean loadTencent(final FSAdEntity.AD ad) throws Exception {
				if(!verifyType(FSAdEntity.AdType.TENCENT)) {
					return false;
				}
				FSLogcat.d("FSAdBll", "loadFSAd--isCancel="+isCancel());
				if (!isCancel()) {
					GDTNativeAd mAd = new GDTNativeAd(/*activity*/mContext,/*appID*/ad.getPublisher_id_thirdpart(), /*placementID*/ad.getAd_id_thirdpart(), new GDTNativeAd.GDTNativeAdListener() {
				        @Override
				        public void onGDTNativeAdLoaded(List<GDTNativeAdDataRef> ads) {
				            // Only the first returned ad is used. The entity is rewritten as a
				            // OBRILOR ad so the player handles it like its own.
				            if (!isCancel() && !Utils.isEmpty(ads) && ads.get(0) != null) {
				                GDTNativeAdDataRef adData = ads.get(0);
				                ad.setAd_type(FSAdEntity.AdType.OBRILOR.name);
				                ad.setMaterial(adData.getImgUrl());
				                ad.setDesc(adData.getDesc());
				                ad.setTitle(adData.getTitle());
				                // The open command forwards the click to the native ad data, and
				                // exposure reports against the player view; each turns an
				                // exception into a false result.
				                ad.addCommand("open", new FSAdEntity.FSAdCommand<GDTNativeAdDataRef>(adData) {
				                	@Override
				                	public boolean execute() {
				                		try {
				                			mEntity.onClicked();
				                			return true;
				                		} catch(Exception ex) {
				                			return false;
				                		}
				                	}
				                });
				                ad.addCommand("exposure", new FSAdEntity.FSAdCommand<GDTNativeAdDataRef>(adData) {
				                	@Override
				                	public boolean execute() {
				                		try {
				                			mEntity.onExposured(mFsPlayer);
				                			return true;
				                		} catch(Exception ex) {
				                			return false;
				                		}
				                	}
				                });
				                addFunTask(ad);
				                loadMaterials();
				            }
				            
				        }
				        @Override
				        public void onGDTNativeAdFail(int retCode) {
				            if (isCancel()) {
				                return;
				            }
				            if (mCurrentPosition == 1) {
				                FSAdPlayer.this.onStateChanged(FSAdBllBase.State.CLOSE);
				                return;
				            }
				            loadMaterials();
				        }
				    });
					// Requests a single ad, which matches the use of only the first result.
					mAd.loadAd(1);
				}
				return false;
			}
			
		};
	}
	
	/**
	 * Listeners and the total duration are set on the player again before each ad is queued, so
	 * the current mScreenChangeListener and mTimeTotal apply.
	 */
	private void addFunTask(FSAdEntity.AD ad) {
		if(mFsPlayer != null) {
			mFsPlayer.setOnStateChangeListener(getOnStateChangeListener());	
			mFsPlayer.setOnClickListener(FSAdCommon.getOnClickListener(mClickListener));
			mFsPlayer.setOnTimerListener(getOnTimerListener());
			mFsPlayer.setOnScreenChangeListener(mScreenChangeListener);
			mFsPlayer.setTimeTotal(mTimeTotal);
		}
		mFsPlayer.addTask(ad);
	}
	
	private void resetFirstAdType() {
		mFirstAdType = FSAdEntity.AdType.UNKNOWN;
	}
	
	/**
	 * Sums the duration of every delivered entry, whether or not it ends up queued; times of 15
	 * and 30 give 45.
	 */
	private void refreshTimeTotal() {
		mTimeTotal = 0;
        for(FSAdEntity.AD a : mAdList) {
        	mTimeTotal += a.getTime();
        }
	}
	
	/**
	 * The first check after a reset accepts any type and records it; later checks pass only for
	 * that same type. After an OBRILOR ad, for example, a TENCENT entry returns false and the walk
	 * stops there.
	 */
	private boolean verifyType(FSAdEntity.AdType type) {
		if(mFirstAdType == null) {
        	mFirstAdType = type;
        	return true;
        } else if(mFirstAdType == FSAdEntity.AdType.UNKNOWN) {
        	mFirstAdType = type;
        	return true;
        }
		return mFirstAdType == type;
	}
	
	private FSOnStateChangeListener<FSAdEntity.AD> getOnStateChangeListener() {
		return new FSOnStateChangeListener<FSAdEntity.AD>() {
			
			@Override
			public void onStateChanged(FSAdEntity.AD entity, FSOnStateChangeListener.State state) {
				if(state == FSOnStateChangeListener.State.READY) {
					if(entity != null) {
						if(entity.getOpenType() == FSAdEntity.OpenType.OTHER) {
							entity.executeCommand("exposure");
						}
					}
				}
				FSAdCommon.onStateChanged(mStateChangeListener, state);
			}
		};
	}
	
	private FSOnTimerListener<FSAdEntity.AD> getOnTimerListener() {
		// Exposure reports use the entry's monitor view data: the start is sent with time 0,
		// progress with the current time, and a final end report closes the exposure.
		return new FSOnTimerListener<FSAdEntity.AD>() {
			@Override
			public void onTime(FSAdEntity.AD entity, int time) {
				FSAdReport.getInstance().reportExposes(entity.getMonitor().getView(), time);
			}

			@Override
			public void onStart(FSAdEntity.AD entity) {
				FSAdReport.getInstance().reportExposes(entity.getMonitor().getView(), 0);
			}

			@Override
			public void onEnd(FSAdEntity.AD entity, int time) {
				FSAdReport.getInstance().reportExposesEnd(entity.getMonitor().getView(), time);
			}
		};
	}

	
	public void setOnScreenChangedListener(FSOnScreenChangeListener listener){
		mScreenChangeListener = listener;
	}
	
	public void changeScreen(FSOnScreenChangeListener.ScreenState state,int viewW,int viewH) {
		if(mFsPlayer != null) {
			mFsPlayer.changeScreen(state, viewW, viewH);
		}
	}
}
