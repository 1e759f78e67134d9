/*
 * Caches display metrics in static fields so that any code can read screen sizes without holding
 * an Activity. initScreenSize stores the shorter side as mWidth and the longer side as mHeight.
 * initFullScreenWidth stores the longer side and scales an inner width from it. Until each method
 * runs, its fields keep their initial literal values.
 */
package com.obrilor.video.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.obrilor.video.logger.FSLogcat;

public class FSMediaScreen {
	private static final String TAG = "FSMediaScreen"; 
	
	// 手机屏幕的尺寸
	public static int mWidth=800;
	public static int mHeight=1280;
	public static int mSmallHeight=450;
	// 屏幕密度
	public static float mDensity=2.0f;
	public static float mScaledDensity=2.0f;
	public static int mFullScreenWidth=1280;
	/**
	 * Becomes true only after a portrait reading, so a call made in landscape leaves it false and
	 * a later call measures again.
	 */
	public static boolean isSet = false;
	public static boolean isFullScreenSet = false;	
	
	public static int mInnerWidth = 600;
	public static float mInnerWidthRatio = 1.0f;
	
	public static int mDefaultWidth = 800;
	public static int mDefaultInnerWidth = 450;
	
	// 初始化屏幕相关 信息
	public static void initScreenSize(Activity context){
		FSLogcat.d(TAG, "~~isSet=~~" + isSet);
		if(isSet)
			return;
		
		if (null == context) {
			FSLogcat.d(TAG, "~~context is null~~");	
			return;
		}
		
		// 取得窗口属性
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		

		// In landscape the sides are swapped, so mWidth always holds the shorter side.
		if(dm.widthPixels>dm.heightPixels) {
			mWidth = dm.heightPixels;
			mHeight = dm.widthPixels;
			isSet = false;
		}
		else {
			mWidth= dm.widthPixels;
			mHeight = dm.heightPixels;
			isSet = true;
		}
		
		mDensity = dm.density;
		mScaledDensity = dm.scaledDensity;
		// A 16:9 height for the short side; for example, 1080 gives 1080*9/16 = 607 after integer
		// division.
		mSmallHeight=mWidth*9/16;
		return;
	}
	// 初始化屏幕相关 信息
	public static void initFullScreenWidth(Activity context){
		if(isFullScreenSet)
			return;
		
		if (null == context ) {	
			return;
		}
		
		// 取得窗口属性
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// isFullScreenSet becomes true only after a landscape reading, and in either branch
		// mFullScreenWidth gets the longer side.
		if(dm.widthPixels<dm.heightPixels) {
			mFullScreenWidth = dm.heightPixels;
			isFullScreenSet = false;
		}
		else {
			mFullScreenWidth= dm.widthPixels;
			isFullScreenSet = true;
		}
		
		// Scales 450/800 by the long side, multiplying first so integer division loses little;
		// 1920 gives 450*1920/800 = 1080 and a ratio of 2.4.
		mInnerWidth = mDefaultInnerWidth * mFullScreenWidth / mDefaultWidth;
		mInnerWidthRatio = 1.0f*mFullScreenWidth/mDefaultWidth;
		return;
	}
}
