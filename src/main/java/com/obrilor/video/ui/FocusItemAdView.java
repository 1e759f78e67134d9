/*
 * Turns an ad into a focus item. The ad is converted to content for the base class, and if the ad
 * has a loop image, one is requested during construction. Once that image is available, it is
 * rendered in place of the standard focus view. Clicks and exposure reports go to the loop image
 * while it is shown and to the generic ad opener otherwise; the content-based ad report is sent in
 * both cases.
 */
package com.obrilor.video.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilor.ad.bll.FSAdLoopImage;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.utils.FSOpen;
import com.obrilor.video.utils.FSPhoneAdCommon;
import com.zhadui.jl.R;

public class FocusItemAdView extends FocusItemView {
	private FSAdLoopImage.LoopImage mLoopImage = null;
	private FSAdEntity.AD mAd = null;
	/**
	 * Inflated once by refreshTBView; showTbView becomes true only after this view has been built.
	 */
	private View tbView = null;
	private boolean showTbView = false;
	
	public FocusItemAdView(Context context, FSAdEntity.AD ad) {
		super(FSPhoneAdCommon.ad2Content(ad));
		mAd = ad;
		createAdView(context);
	}
	
	private void createAdView(Context context) {
		// The loop image is requested only when the ad has one. mLoopImage stays null until the
		// callback's success runs, and an exception here is logged, so the item keeps the ordinary
		// view.
		if (mAd != null && FSAdLoopImage.hasLoopImage(mAd)) {
			try {
				FSAdLoopImage loopImage = new FSAdLoopImage();
				FSAdLoopImage.LoopImageCallBack callback = new FSAdLoopImage.LoopImageCallBack() {
					
					@Override
					public void success(FSAdLoopImage.LoopImage loopImage) {
						mLoopImage = loopImage;
					}
					
					@Override
					public void failed(String msg) {
						FSLogcat.e(TAG, msg);
					}
				};
				loopImage.create(context, mAd, callback);
			} catch (Exception e) {
				FSLogcat.e(TAG, "createAdView", e);
			}
		}
	}
	
    @Override
    public View getView(Context context, View convertView) {
    	refreshTBView(context);
    	return showTbView ? tbView : super.getView(context, convertView);
    }
    
    private void refreshTBView(Context context) {
    	// Builds the view once, and only after the loop image is ready. If building throws,
    	// mLoopImage is cleared so later calls do not try again. The ad area is twice the focus
    	// height wide; a height of 300 gives 600 by 300.
    	if (tbView == null && mLoopImage != null) {
    		try {
    			View root = LayoutInflater.from(context).inflate(R.layout.view_template_focus2, null, false);
    			ViewGroup adHome = (ViewGroup) root.findViewById(R.id.focus_adhome);
    			
    			int height = FSFocusTemplate.getInstance(context).getFocusHeight();
    			FSAdLoopImage.Size size = new FSAdLoopImage.Size(height * 2, height);
    			adHome.addView(mLoopImage.getView(context, size));
    			
    			tbView = root;
    			showTbView = true;
    		} catch (Exception e) {
    			mLoopImage = null;
    			FSLogcat.e(TAG, "refreshTBView", e);
    		}
    	}
    }
    
    /**
     * The content click report is sent whichever path opens the ad.
     */
    @Override
    public void click(Activity context) {
    	if (showTbView) {
    		mLoopImage.click(context);
    	} else {
    		FSOpen.OpenAd.getInstance().open(context, mAd);
    	}
    	FSPhoneAdCommon.reportClickAdForContent(getContent());
    }
    
    @Override
    public void reportView(Context context) {
    	FSPhoneAdCommon.reportExposesAdForContent(getContent());
    	if (showTbView) {
    		try {
    			mLoopImage.reportView(context);
    		} catch (Exception e) {
    			FSLogcat.e(TAG, "reportView", e);
    		}
    	}
    }
}
