/*
 * Shows one image ad at a time. It decodes the ad's local file, scales the image to fit inside the
 * ad container while keeping its aspect ratio, and sizes the clickable area over it. The base
 * class owns the queue, timer and state callbacks, and it calls show with the downloaded path once
 * an ad becomes current. If the container has not been laid out yet, resizing waits for a one-shot
 * global layout listener, which then redoes the click region. Clicks on the click view are
 * forwarded to the base class's ad click listener with the current ad.
 */
package com.obrilor.ad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.ad.R;
import com.obrilor.ad.utils.Utils;

public class FSStartup extends FSTimerLayoutBase implements View.OnClickListener {
	/**控件根布局*/
	private View mAdHome = null;
	/**广告显示控件，可以是图片*/
	private ImageView mAdView = null;
	/**监测大小改变监听*/
	private StartupOnGlobalLayoutListener mGlobalLayoutListener = null;
	/**点击区域容器*/
	private View mClickHome = null;
	/**绑定点击事件的View*/
	private View mClick = null;

	public FSStartup(Context context) {
		super(context);
		initialize();
	}

	public FSStartup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	@SuppressLint("NewApi")
	public FSStartup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/** 初始化  */
	private void initialize() {
		initView();
		initListener();
	}

	private void initView() {
		// Passing true attaches the inflated layout to this FrameLayout, so the findViewById
		// lookups below find its children; this must run before any field here is used.
		LayoutInflater.from(getContext()).inflate(R.layout.widget_startup_ad,
				this, true);
		mAdHome = findViewById(R.id.startup_adhome);
		mAdView = (ImageView) findViewById(R.id.startup_adview);
		mTimer = (TextView) findViewById(R.id.startup_adtimer);
		mClickHome = findViewById(R.id.startup_adclickhome);
		mClick = findViewById(R.id.startup_adclick);
		// 设置时间默认不显示，收到广告后显示
		mTimer.setVisibility(View.INVISIBLE);
	}

	private void initListener() {
		mClick.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// mCAd is null between ads and after destroy, so the listener may receive null.
		if (v.getId() == R.id.startup_adclick && mClickListener != null) {
			mClickListener.onClick(mCAd);
		}
	}
	
	/** 
	 * 初始化，便于链路调用  
	 */
	public FSStartup init() {
		return this;
	}

	@Override
	protected boolean show(String path) throws Throwable {
		boolean isSuccess = true;
		// A false result makes the base class's showNext emit CLOSE and stop the rotation.
		if (!setAdMaterial(path)) {
			return !isSuccess;
		}
		setClickRegion(mClickHome, mAdView);
		return isSuccess;
	}

	/** 展示广告素材，图片  */
	private boolean setAdMaterial(String path) {
		boolean isSuccess = true;
		try {
			// The previous image is detached before decoding, so a failed decode leaves the view
			// empty rather than showing the old ad.
			releaseAdMaterial();
			// An undecodable file yields a null drawable, and getIntrinsicWidth then throws
			// NullPointerException, which the Exception branch below turns into false.
			Drawable bitmap = BitmapDrawable.createFromPath(path);
			setAdMaterial(bitmap);
		} catch (OutOfMemoryError e) {
			isSuccess = !isSuccess;
		} catch (Exception e) {
			isSuccess = !isSuccess;
		}
		return isSuccess;
	}

	/** 展示广告素材，图片  */
	private void setAdMaterial(Drawable bitmap) {
		resetAdViewSize(bitmap.getIntrinsicWidth(), bitmap.getIntrinsicHeight());
		mAdView.setImageDrawable(bitmap);
	}

	/** 设置广告控件大小  */
	private void resetAdViewSize(float srcWidht, float srcHeight) {
		// 广告页被销毁或素材尺寸无效
		if (isDestory || mCAd == null || (srcHeight <= 0) || (srcWidht <= 0)) {
			return;
		}
		Utils.measureView(mAdHome);
		int adHomeWidth = mAdHome.getWidth();
		int adHomeHeight = mAdHome.getHeight();
		// Fit inside the container: a 1080x1920 container and a 1000x1000 image give scales 1.08
		// and 1.92, and the smaller 1.08 produces a 1080x1080 view.
		if (adHomeHeight != 0 && adHomeWidth != 0) {
			float widthScale = adHomeWidth / srcWidht;
			float heightScale = adHomeHeight / srcHeight;
			float adScale = Math.min(widthScale, heightScale);
			ViewGroup.LayoutParams params = mAdView.getLayoutParams();
			params.width = (int) (srcWidht * adScale);
			params.height = (int) (srcHeight * adScale);
			mAdView.setLayoutParams(params);
		} else {
			// 当主页面的高或宽有一个为0时，需要监听view变化的生命周期，重新设值。
			// 尽量不这么做
			if (mGlobalLayoutListener == null) {
				mGlobalLayoutListener = new StartupOnGlobalLayoutListener();
			}
			// The single listener is reused, so a second deferred call only overwrites the stored
			// source size.
			mGlobalLayoutListener.update(srcWidht, srcHeight);
			ViewTreeObserver observer = mAdHome.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(mGlobalLayoutListener);
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		// The image is released after the base class teardown; detaching the click handler stops
		// clicks reaching a destroyed view.
		releaseAdMaterial();
		mClick.setOnClickListener(null);
	}

	/** 释放广告图片，不准确  */
	private void releaseAdMaterial() {
		try {
			Drawable drawable = mAdView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
			mAdView.setImageDrawable(null);
		} catch (Exception e) {
		}
	}

	/**
	 * FSStartup由于需要通过广告数据资料去设置大小等原因，所以可能上来没有regionView却无法去设置
	 * 只能去等待生命周期，开启改变监听
	 * 
	 */
	private class StartupOnGlobalLayoutListener implements
			ViewTreeObserver.OnGlobalLayoutListener {
		private float srcWidht;
		private float srcHeight;

		@Override
		public void onGlobalLayout() {
			try {
				// The listener removes itself first, so each registration resizes only once, on
				// the next layout pass when the container has a real size.
				mAdHome.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			} catch (Exception e) {
			}
			// 布局完成后，重新设置广告控件大小
			resetAdViewSize(srcWidht, srcHeight);
			// 广告控件大小改变后，重新处理一遍点击区域
			setClickRegion(mClickHome, mAdView);
		}

		public void update(float srcWidht, float srcHeight) {
			this.srcWidht = srcWidht;
			this.srcHeight = srcHeight;
		}
	}

	@Override
	protected void resume() {
		// 当前控件不需要此方法
	}
}
