/*
 * Brings up the app's shared modules in a fixed sequence and tears some of them down again. A
 * static flag makes repeated init calls return at once. destroy shuts down the app-download,
 * image, network-monitor and core modules and clears the flag, so a later init runs again. Logger
 * output is also routed through the transfer layer.
 */
package com.obrilor.video.mobile;

import android.content.Context;

import com.obrilor.video.appdld.AppDld;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.dld.FSDld;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.init.FSAppInfo;
import com.obrilor.video.init.FSInit;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.update.UpdateProcessor;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.utils.FSAppInformation;
import com.obrilor.video.utils.FSImageLoader;

/**
 * 初始化相关的模块
 */
public class FSAphoneInit {

	private static final String TAG = "FSAphoneInit";
	
	private static boolean isInit = false;

	/**
	 * 初始化相关的模块
	 */
	public static void init(Context context) {
		// The flag is set only after every step completes, so an exception part-way leaves it
		// false and the next call starts over from the beginning.
		if(isInit){
			return;
		}
		
		long startTM = System.currentTimeMillis();
		FSLogcat.d(TAG, "initialize modules start.");

		FSInit.init(context, new FSAppInfo(FSAppType.APHONE, FSAppInformation.getVersionName(context)));
		FSImageLoader.init(context,
				FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CACHE_IMG)
						+ "/aimg");
		FSNetMonitor.getInstance().init(context);
		Transfer.TransferInitParam transferParam = new Transfer.TransferInitParam();
		transferParam.ip = FSDevice.Wifi.getIPAddress(context);
		transferParam.mac = FSDevice.Wifi.getMacAddress(context);
		transferParam.version = FSAppInformation.getVersionName(context);
		transferParam.appType = 199;
		// Transfer is configured before FSDld.init runs, using the maximum download count FSDld
		// already reports at that point.
		Transfer.getInstance().init(
				FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.ROOT),
				FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA),
				FSDld.getInstance().getMaxDownloadNum(), context,
				transferParam);
		FSDld.getInstance().init(context);
		AppDld.getInstance().init(
				context,
				FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.GAME_APK));
		UpdateProcessor.getInstance().init(context);
		FSNetMonitor.getInstance().addObserver(FSApp.getInstance());
		// From here on, logger messages are also forwarded to Transfer.p2pReport.
		FSLogger.getInstance().addLogTransmit(LogTransmiter.getInstance());
		

		isInit = true;

		long endTM = System.currentTimeMillis();
		FSLogcat.d(TAG, "initialize modules end. time used: "
				+ (endTM - startTM) + "ms");
	}

	/**
	 * 销毁相关的模块
	 * 
	 */
	public static void destroy() {
		
		AppDld.getInstance().destroy();
		
		FSImageLoader.onDestroy();
		FSNetMonitor.getInstance().destory();
		FSInit.destory();
		isInit = false;
		
	}

	public static class LogTransmiter implements FSLogger.LogTransmit {

		private static LogTransmiter instance = new LogTransmiter();

		public static LogTransmiter getInstance() {
			return instance;
		}

		@Override
		public void transmit(String msg) {
			try {
				// Exceptions from the report are discarded, so logging never throws to its caller.
				Transfer.getInstance().p2pReport(msg);
			} catch (Exception e) {

			}
		}
	}

}
