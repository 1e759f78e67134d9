/*
 * Requests a delivered ad, downloads its material to a local file, and shows it as an auto-sized
 * image in a container when one was given. show() stores the container and then calls load(),
 * which asks for delivery. The delivery callback keeps the first item only if it is OBRILOR and
 * starts the material download. The material callback then swaps in the local path, builds the
 * view with getView() and adds it to the container. Outcomes reach the base class through
 * onStateChanged: LOADED when there is no container, READY once the view is added, and ERROR on
 * failure.
 */
package com.obrilor.ad.bll;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrilor.ad.callback.FSAdCallBack.OnLoadMaterial;
import com.obrilor.ad.download.FSDownload;
import com.obrilor.ad.widget.AutoSizeImage;
import com.obrilor.video.ad.FSAd.Ad;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSAdEntity.AD;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSAdReport;

import java.util.List;

public class FSAdSingleImage extends FSAdBllBase {

	private Context mContext = null;
	private ViewGroup mAdHome = null;
	private AD mFirstAd = null;
	
	public FSAdSingleImage(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * The container must be stored before load() runs, because the material callback checks it to
	 * decide between attaching the view and stopping at LOADED.
	 */
	public void show(Ad ad, ViewGroup homeView) {
		this.mAdHome = homeView;
		this.load(ad);
	}
	
	public void load(Ad ad) {
		this.requestDeliver(ad, getRequestCallBack());		
	}

	private RequestDeliverCallBack getRequestCallBack() {
		return new RequestDeliverCallBack() {
			
			@Override
			public void onSuccess(AD firstItem, List<AD> all) {
				// A null or non-OBRILOR first item is reported as ERROR, so the listener
				// always hears an outcome unless the request was cancelled.
				if (!isCancel() && firstItem != null && firstItem.getAdType() == FSAdEntity.AdType.OBRILOR) {
					mFirstAd = firstItem;			
					FSDownload.Type type = FSDownload.getAdType(mFirstAd.getFormat());
					String remoteMaterial = mFirstAd.getMaterial();
					FSDownload.getInstance().loadMaterial(type, remoteMaterial, getMaterialCallback());
				} else if (!isCancel()) {
					onStateChanged(State.ERROR);
				}
			}
			
			private OnLoadMaterial getMaterialCallback() {
				return new OnLoadMaterial() {

					@Override
					public void onSuccess(OnLoadMaterial.SLMResp resp) {
						try {
							if (!isCancel()) {
								// Replacing the remote material with the local path first means
								// the URI parsed in getView() points at the downloaded file.
								mFirstAd.setMaterial(resp.getLocalPath());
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
								// Cancellation is checked again because building the view can run
								// after a cancel, and a cancelled ad must not be attached or
								// reported as READY.
								if (!isCancel()) {
									mAdHome.addView(adView);
									onStateChanged(State.READY);
								}
							}
						} catch (Exception e) {
							FSLogcat.e("FSAdBll", "OnLoadMaterial.success", e);
						}						
					}

					@Override
					public void onFailed(OnLoadMaterial.ELMResp resp) {
						FSLogcat.e("FSAdBll", resp.getErrMsg());
						onStateChanged(State.ERROR);
					}
					
				};				
			}

			@Override
			public void onFailed(String errMsg) {
				FSLogcat.e("FSAdBll", errMsg);
				onStateChanged(State.ERROR);				
			}
		};
	}
	public AD getAdEntity() {
		return this.mFirstAd;
	}

	/**
	 * mFirstAd must already be set by a successful delivery. Each call reports an exposure with
	 * time 0, and any Throwable is rethrown as a plain Exception that keeps only its message.
	 */
	public ImageView getView() throws Exception {
		if (mFirstAd.getAdType() == FSAdEntity.AdType.OBRILOR) {
		  try {
			ImageView fsImageView = new AutoSizeImage(mContext);
			fsImageView.setImageURI(Uri.parse(mFirstAd.getMaterial()));
			FSAdReport.getInstance().reportExposes(mFirstAd.getMonitor().getView(), 0);
			return fsImageView;
		  } catch (Throwable  t) {
			  throw new Exception(t.getMessage());
		  }
		}
		throw new Exception("ad type error");
	}
}
