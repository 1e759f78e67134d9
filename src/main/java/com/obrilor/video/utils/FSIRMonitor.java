/*
 * Wraps the IRMonitor tracker: init starts it with the app key and device id, and onResume and
 * onPause forward lifecycle events. Six seconds after init, a handler message rewrites two of the
 * tracker's stored preference values. Every error, including a missing native library, is caught
 * and ignored.
 */
package com.obrilor.video.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import cn.com.iresearch.mapptracker.IRMonitor;

import com.obrilor.video.config.FSApp;
import com.zhadui.jl.R;

public class FSIRMonitor {
	private static final int UPDATE_IRMOTITOR_CONFIG = 1;
	private static FSIRMonitor instance = null;
	public static FSIRMonitor getInstance(){
		if(instance == null){
			instance = new FSIRMonitor();
		}
		return instance;
	}
	public void init(Context context){
		try {
			IRMonitor.getInstance(context).Init(context.getResources().getString(R.string.Appkey), FSApp.getInstance().getFudid(), true);
			
			if (mHandler != null) { 
				Message message = new Message(); 
				message.what = UPDATE_IRMOTITOR_CONFIG; 
				message.obj = context;
				// The Context rides in message.obj so the delayed handler can open the preference
				// file.
				mHandler.sendMessageDelayed(message, 6000); 
			}
		} catch (Exception e) {

		}	
	}
	public void onResume(Context context){
		try {
			IRMonitor.getInstance(context).onResume();
		} catch (UnsatisfiedLinkError e) {
		} catch (Exception e) {
		}
	}

	public void onPause(Context context){
		try {
			IRMonitor.getInstance(context).onPause();
		} catch (UnsatisfiedLinkError e) {
		} catch (Exception e) {
		}
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage (Message msg) {
			switch(msg.what) {   
			case UPDATE_IRMOTITOR_CONFIG:   
				try {
					Context mContext = (Context)msg.obj;
					SharedPreferences sp = mContext.getSharedPreferences("MATSharedPreferences",
							Context.MODE_PRIVATE);
					if(sp != null){
						// Each key is overwritten only if it already exists, so nothing is written
						// before the tracker has stored its own values.
						if(sp.contains("LimitInterval")){					
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("LimitInterval", 1);
							editor.commit();					
						}
						if(sp.contains("LimitCount")){
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("LimitCount", 300);
							editor.commit();				
						}
					}
				} catch (Exception e) {					
				}

				break;   
			}   
		}   
	};
}
