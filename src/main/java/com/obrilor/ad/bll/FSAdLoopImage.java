/*
 * Wraps a third-party large-image ad for one ad entity. create starts a LargeImageManager with the
 * ad's third-party id and incubates it, and its completion listener calls createLoopView.
 * createLoopView takes the first promoter of the product, loads its image in an ImageLoadTask and
 * passes a LoopImage or an error to the LoopImageCallBack stored by create. The caller then uses
 * LoopImage to build the view, report impressions and handle clicks, and destroy drops the
 * manager, product and callback.
 */
package com.obrilor.ad.bll;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrilor.ad.R;
import com.obrilor.ad.utils.ImageLoadTask;
import com.obrilor.ad.utils.Utils;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSAdReport;
import com.taobao.newxp.Promoter;
import com.taobao.newxp.view.largeimage.LargeImage;
import com.taobao.newxp.view.largeimage.LargeImageManager;

import java.util.List;

public class FSAdLoopImage {
	
	public static class Size {
		public int width = 0;
		public int height = 0;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}
	
	protected final String TAG = "FSAdBll";
	
	private LargeImage mLargeImage = null;
	private LargeImageManager mManager = null;
	
	private LoopImageCallBack mCallBack;
	
	public void destroy() {
		mLargeImage = null;
		mManager = null;
		mCallBack = null;
	}
	
	/**
	 * An ad qualifies only when it is non-null and has a non-empty third-party ad id, so create
	 * can return false without changing any state.
	 */
	public static boolean hasLoopImage(FSAdEntity.AD ad) {
		return ad != null && !TextUtils.isEmpty(ad.getAd_id_thirdpart());
	}
	
	/**
	 * Returns true once incubation has started, not when the view is ready; the result arrives
	 * later through back, which is stored before incubate is called.
	 */
	public boolean create(Context context, FSAdEntity.AD ad, LoopImageCallBack back) throws Exception {
		if(!hasLoopImage(ad)) {
			return false;
		}
		mCallBack = back;
		mManager = new LargeImageManager(context);
		mManager.init(ad.getAd_id_thirdpart());
		mManager.incubate();
		mManager.setIncubatedListener(new LargeImageManager.IncubatedListener() {
			@Override
			public void onComplete(int code, LargeImage largeImage,String message) {
				// state 2 produces no loop view
				if (code != 2) {
					// An exception while building the view is only logged, so in that case the
					// callback gets neither success nor failure.
					try {
						createLoopView();
						return;
					} catch (Exception e) {
						FSLogcat.e(TAG, "createLoopView", e);
					}
				}
				
			}
		});
		return true;
	}
	
	private void createLoopView() throws Exception {
		mLargeImage = mManager.getProduct();
		if(mLargeImage == null){
			return;
		}
		// Only the first promoter is shown; a null product or an empty promoter list ends here
		// without calling either callback.
		final List<Promoter> promoters = mLargeImage.getPromoters();
		if(Utils.isEmpty(promoters)){
			return;
		}
		final Promoter promoter = promoters.get(0);
	    ImageLoadTask task = new ImageLoadTask(promoter.img){
	    	@Override
	    	public void onRecived(Drawable drawable) {
	    		if(drawable == null) {
	    			FSLogcat.d(TAG, "create loop image fail");
	    			onError("create loop image fail");
	    		} else {
	    			FSLogcat.d(TAG, "create loop image success");
	    			LoopImage lImage = new LoopImage(drawable, mLargeImage, promoter);
	    			onSuccess(lImage);
	    		}
	    	
	    	}
	    };
	    task.execute();
	}
	
	private void onSuccess(LoopImage lImage) {
		if(mCallBack != null && lImage != null){
			mCallBack.success(lImage);
		}
	}
	
	private void onError(String errMsg) {
		if(mCallBack != null){
			mCallBack.failed(errMsg);
		}
	}
	
	public static class LoopImage {
		
		private LargeImage mLargeImage = null;
		private Promoter mPromoter = null;
		private Drawable mDrawable = null;
		
		public LoopImage(Drawable drawable, LargeImage lImage, Promoter promoter) {
			mDrawable = drawable;
			mLargeImage = lImage;
			mPromoter = promoter;
		}
		
		/**
		 * Inflates a new view on each call. Size is applied only when both sides are positive:
		 * Size(320, 180) sets the image to 320 by 180, while Size(320, 0) keeps the layout's own
		 * size.
		 */
		public View getView(Context context, Size size) throws Exception {
			if(context == null) {
				throw new Exception("Context is null");
			}
			View view = LayoutInflater.from(context).inflate(R.layout.taobao_xp_lm_layout, null, false);
			ImageView img = (ImageView)view.findViewById(R.id.lm_ad);
			img.setImageDrawable(mDrawable);
			if(size != null) {
				if(size.width > 0 && size.height > 0) {
					try {
						ViewGroup.LayoutParams pr = img.getLayoutParams();
						if(pr == null) {
							pr = new ViewGroup.LayoutParams(size.width, size.height);
						}
						pr.height = size.height;
						pr.width = size.width;
						img.setLayoutParams(pr);
					} catch(Exception e) {
						
					}
				}
			}
			return view;
		}
		
		/**
		 * Sends the impression for this promoter to the product's data service, then sends a
		 * general view report to the fixed monitoring URL.
		 */
		public void reportView(Context context)  throws Exception {
			if(context == null) {
				throw new Exception("Activity is null");
			}
			mLargeImage.getDataService(context).reportImpression(mPromoter);
			String url = "http://mc.adreport.example/interface/mc?mcid=2482";
		    FSAdReport.getInstance().reportView(FSAdReport.Receiver.GENERAL, url); 
		}
		
		/**
		 * Records the click with the general report first, then lets the data service handle the
		 * promoter click in the given activity.
		 */
		public void click(Activity activity) { 
			//reportClick
			String url = "http://mc.adreport.example/interface/mc?mcid=2483";
			FSAdReport.getInstance().reportClick(FSAdReport.Receiver.GENERAL, url); 
			mLargeImage.getDataService(activity).clickOnPromoter(activity, mPromoter);
		}
	}
	
	public interface LoopImageCallBack {
		public void success(LoopImage lImage);
		public void failed(String errMsg);
	}
}
