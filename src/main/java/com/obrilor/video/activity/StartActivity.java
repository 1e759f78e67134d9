/*
 * Runs the launch screen: it shows a splash, then either a launch ad or, once per app version, a
 * guide followed by a recommendation view, and finally opens the main screen or a target screen
 * chosen from a push payload or an "fsp" link. onResume drives the flow: networkTip may hold it
 * behind a mobile-data dialog, and the private onCreate starts it once, guarded by onCreatedUi. A
 * delayed handler message caps the wait, with arg1 telling whether an ad or the guide was chosen.
 * Ad callbacks cancel that message on READY and move on on ERROR or CLOSE. Navigation runs only
 * while isShowing() is true; otherwise the startNext flag defers it to the next onResume.
 */
package com.obrilor.video.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.qpl.mem.Ksoo;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.mma.mobile.tracking.api.Countly;

import com.obrilor.ad.bll.FSAdBllBase;
import com.obrilor.ad.bll.FSAdRecommend;
import com.obrilor.ad.bll.FSAdStartUp;
import com.obrilor.fwidget.widget.FSGuideView;
import com.obrilor.player.core.PushUtils;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSPushEntity;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSResources;
import com.obrilor.video.util.FSTime;
import com.obrilor.video.utils.FSAppInformation;
import com.obrilor.video.utils.FSIRMonitor;
import com.obrilor.video.utils.FSMediaConstant;
import com.obrilor.video.utils.FSMediaScreen;
import com.obrilor.video.utils.FSOpen;
import com.obrilor.video.utils.ShortCutHelper;
import com.obrilor.video.utils.Utils;
import com.zhadui.jl.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every path out of this screen ends in startNext, which finishes the activity after starting the
 * next one.
 */
public class StartActivity extends FSBaseFragmentActivity {

	private final String TAG = "StartActivity";

	/**
	 * Handler what-code for the wait timeout; arg1 carries one of the two values below.
	 */
	private final int MSG_WHAT_REQUESTAD_MAXTIME = 100;
	private final int MSG_ARG_REQUESTAD_TRUE = 1;
	private final int MSG_ARG_REQUESTAD_FALSE = 0;
	private FSAdStartUp mFSAdStartUp;
	private ViewGroup mViewGroup;

	private View mBtmDivider = null;
	private ImageView mSplash = null;

	private Dialog mNetTipDialog = null;

	private FSAdRecommend mRecommend;

	private Intent mIntent;
	/**
	 * Set once the ad or guide flow has started, so that later resumes neither restart it nor show
	 * the network dialog again.
	 */
	private boolean onCreatedUi = false;
	/**
	 * Pending navigation that could not run while the activity was hidden; onResume performs it.
	 */
	private boolean startNext = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Ksoo.init(this);
		
		// The measured time covers window setup, layout inflation, view binding and screen sizing,
		// and is reported together with the launch type.
		long startTime = System.currentTimeMillis();
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_start);

		initView();
		setSplash();

		FSIRMonitor.getInstance().init(this);
		mIntent = getIntent();

		FSMediaScreen.initScreenSize(this);

		long btime = System.currentTimeMillis() - startTime;
		Utils.StartReport.getInstance().report(this, getBtype(), true, btime);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Countly.sharedInstance().init(this,
				FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_MMA_URL));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// networkTip returns false on Wi-Fi or with no network, so the flow starts at once; on
		// mobile data it shows the dialog and the flow waits for its "ok" button or for a later
		// resume.
		if(!networkTip()) {
			onCreate();
		}
		// Pairs with onPause so the launch ad can resume its own playback or countdown.
		if (mFSAdStartUp != null)
			mFSAdStartUp.onRestart();
		if(startNext) {
			startNext();
		}
	}

	private void onCreate() {
		if (!onCreatedUi) {
			onCreatedUi = true;
			// The launch ad is skipped when the guide is due for this version.
			boolean reqAd = true;
			if(isShowGuide()) {
				reqAd = false;
			}

			if(reqAd) {
				mFSAdStartUp = new FSAdStartUp(StartActivity.this);
				mFSAdStartUp.setOnStateChangeListener(getStartUpStateChange());
				mFSAdStartUp.setOnClickListener(getStartUpOnClickListener());
				mFSAdStartUp.show(FSAd.Ad.AD_LAUNCH, mViewGroup);
			} else {
				mRecommend = new FSAdRecommend(StartActivity.this);
				mRecommend.load(FSAd.Ad.AD_GUIDE);
				ShortCutHelper.createAppShortcut(StartActivity.this);
			}

			// The timeout is armed in both branches: for an ad it ends the wait, and for the guide
			// it is what later calls showGuide, after AD_LAUNCH_WAIT_TIMEOUT.
			sendReqTimeoutMsg(reqAd);

			FSAd.getInstance().syncPreloadAds(FSAppType.APHONE);
		}
	}

	@Override
	protected void onPause() {
		if (mFSAdStartUp != null)
			mFSAdStartUp.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The handler runs on the main looper and outlives the activity, so a pending timeout is
		// removed before the ad objects are destroyed.
		removeReqAdTimeoutMsg();
		if (mFSAdStartUp != null)
			mFSAdStartUp.destroy();
		if (mRecommend != null)
			mRecommend.destroy();
		super.onDestroy();
	}

	private void initView() {
		mViewGroup = (ViewGroup)findViewById(R.id.start_ad);
		mBtmDivider = findViewById(R.id.startup_adbottom_divider);
		mSplash = (ImageView) findViewById(R.id.startup_adbottom_splash);
		TextView copyrightText = (TextView) findViewById(R.id.startup_adbottom_copyright);
		copyrightText.setText(getString(R.string.copy_right_obrilor_default, FSTime.getCurrentYearString()));
	}

	private void setSplash() {
		// A result of 0 is treated as "no splash drawable", and the splash and divider keep their
		// layout visibility.
		int splashId = FSResources.findDrawable(FSAppInformation.getPackageName(this),"icon_splash");
		if(splashId != 0) {
			mSplash.setImageResource(splashId);
			mSplash.setVisibility(View.VISIBLE);
			mBtmDivider.setVisibility(View.VISIBLE);
		}
	}

	private String getBtype() {
		String btype = "";
		// Extras may be missing; null, empty or failing reads all fall back to "manual".
		try {
			btype = getIntent().getStringExtra("btype");
		} catch (Exception e) {
		}
		if(TextUtils.isEmpty(btype)) {
			btype = "manual";
		}
		return btype;
	}

	private boolean isShowGuide(){
		int guideMark = FSPreference.getInstance().getInt(FSPreference.PrefID.PREF_GUIDE_MARK);
		int currentVersion = FSAppInformation.getVersionCode(this);
		// The stored mark is the version code saved when the guide last ended; for example, mark
		// 118 and version 120 show the guide, and after onGuidEnd stores 120 it is skipped.
		return guideMark < currentVersion;
	}

	private void sendReqTimeoutMsg(boolean reqAd){
		// Only one timeout may be pending; re-arming drops the earlier one.
		removeReqAdTimeoutMsg();
		Message msg = new Message();
		msg.what = MSG_WHAT_REQUESTAD_MAXTIME;
		msg.arg1 = reqAd?MSG_ARG_REQUESTAD_TRUE:MSG_ARG_REQUESTAD_FALSE;
		long time = FSConfig.getInstance().getLong(FSConfig.ConfigID.AD_LAUNCH_WAIT_TIMEOUT);
		mHandler.sendMessageDelayed(msg,time);
	}

	private void removeReqAdTimeoutMsg() {
		mHandler.removeMessages(MSG_WHAT_REQUESTAD_MAXTIME);
	}

	/**
	 * arg1 values other than the two known ones are ignored.
	 */
	private void onMsgReqTimeout(Message msg) {
		switch (msg.arg1) {
			case MSG_ARG_REQUESTAD_TRUE:
				startNext();
				break;
			case MSG_ARG_REQUESTAD_FALSE:
				showGuide();
				break;
		}
	}

	private void showGuide() {
		ArrayList<Integer> guideRes = FSResources.findResourseList(com.zhadui.jl.R.drawable.class, "icon_guide");
		LinearLayout startHome = (LinearLayout)findViewById(R.id.start_base);
		// The start_base container is cleared, so the guide or recommendation view replaces
		// whatever it held.
		startHome.removeAllViews();
		// With no guide images the guide is skipped, and any recommendation view goes straight
		// into the container.
		if(Utils.isEmptyArray(guideRes)) {
			onGuidEnd(null, startHome);
		} else {
			FSGuideView guideView = new FSGuideView(this);
			startHome.setVisibility(View.VISIBLE);
			startHome.addView(guideView);
			guideView.init(guideRes, getGuidListener(guideView, startHome));
		}
	}

	private FSGuideView.OnGuideListener getGuidListener(final FSGuideView guideView, final ViewGroup guideHome) {
		return new FSGuideView.OnGuideListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd() {
				onGuidEnd(guideView, guideHome);
			}
		};
	}

	private void onGuidEnd(final FSGuideView guideView, final ViewGroup guideHome) {
		// The mark is saved before the recommendation is tried, so a failing recommendation does
		// not bring the guide back next launch.
		FSPreference.getInstance().putInt(FSPreference.PrefID.PREF_GUIDE_MARK, FSAppInformation.getVersionCode(this));
		if(mRecommend != null) {
			View adView=null;
			// A failing getView is handled like a missing view: navigation goes on at once.
			try {
				adView = mRecommend.getView();//maybe exception.
			} catch (Exception e) {
				FSLogcat.e(TAG,"onGuidEnd",e);
			}

			if(adView != null) {
				if(guideView != null) {
					guideView.setVisibility(View.GONE);
				}
				// Listeners are attached only when the view is actually added; its ERROR or CLOSE
				// then leads to startNext.
				mRecommend.setOnStateChangeListener(getRecommendOnStateChangeListener());
				mRecommend.setOnClickListener(getRecommendOnClickListener());
				guideHome.addView(adView);
			} else {
				startNext();
			}
		} else {
			startNext();
		}
	}

	private FSAdBllBase.OnAdClickListener getStartUpOnClickListener() {
		return new FSAdBllBase.OnAdClickListener() {

			@Override
			public void onClick(FSAdEntity.AD ad) {
				// Only a successful open pauses the ad and sets the deferred flag, so returning to
				// this screen navigates. An APK open navigates at once, and other open types wait
				// for onResume.
				if(FSOpen.OpenAd.getInstance().open(StartActivity.this, ad)) {
					mFSAdStartUp.onPause();
					startNext = true;
					switch (ad.getOpenType()) {
						case APK:
							startNext();
							break;
						default:
							break;
					}
				}
			}
		};
	}

	private FSAdRecommend.OnClickListener2 getRecommendOnClickListener() {
		return new FSAdRecommend.OnClickListener2() {

			@Override
			public void onClick(FSAdEntity.AD ad) {

			}

			@Override
			public void onClick(List<FSAdEntity.AD> recommendedAds) {
				// Each selected recommended ad's link is passed to loadApk before leaving the
				// screen.
				for(FSAdEntity.AD ad : recommendedAds) {
					FSAd.getInstance().loadApk(ad.getLink(), ad.getTitle(), true);
				}
				startNext();
			}

		};
	}

	private FSAdBllBase.OnStateChangeListener getStartUpStateChange() {
		return new FSAdBllBase.OnStateChangeListener() {

			@Override
			public void onStateChanged(FSAdBllBase.State state) {
				switch (state) {
					case READY:
						removeReqAdTimeoutMsg();
						break;
					case ERROR:
					case CLOSE:
						// When the ad closes while the activity is hidden, for example behind an
						// opened ad page, navigation is deferred to onResume.
						if(isShowing()) {
							startNext();
						} else {
							startNext = true;
						}
						break;
					default:
						break;
				}
			}
		};
	}

	private FSAdBllBase.OnStateChangeListener getRecommendOnStateChangeListener() {
		return new FSAdBllBase.OnStateChangeListener() {
			@Override
			public void onStateChanged(FSAdBllBase.State state) {
				switch (state) {
					case READY:
						removeReqAdTimeoutMsg();
						break;
					case ERROR:
					case CLOSE:
						startNext();
						break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * Returns true when the flow must not start now: it has already started, or the mobile-data
	 * dialog is new or still open.
	 */
	private boolean networkTip() {
		boolean onNet =true;
		if(!onCreatedUi) {
			if (!FSDevice.Network.isAvailable(this)) {
				onNet=false;
			} else if (FSDevice.Network.getType(this) == FSDevice.Network.Type.WIFI) {
				onNet=false;
			} else if (mNetTipDialog == null || !mNetTipDialog.isShowing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.tip))
						.setMessage(getString(R.string.usetip))
						.setPositiveButton(getString(R.string.setnet),
								getNetTipPosListener())
						.setNegativeButton(getString(R.string.ok),
								getNetTipNegListener())
						.setOnKeyListener(getNetTipOnKeyListener())
						.setCancelable(false);
				mNetTipDialog = builder.create();
				mNetTipDialog.show();
			}
		}
		return onNet;
	}

	private DialogInterface.OnClickListener getNetTipPosListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The flow stays on hold; the next onResume checks the network again.
				startActivity(new Intent(Settings.ACTION_SETTINGS));
			}
		};
	}

	private DialogInterface.OnClickListener getNetTipNegListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Going on with mobile data starts the ad or guide flow directly.
				onCreate();
			}
		};
	}

	private DialogInterface.OnKeyListener getNetTipOnKeyListener() {
		return new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				// The dialog is not cancelable, so the first back press is handled here and closes
				// the app's launch instead of the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					dialog.dismiss();
					finish();
				}
				return false;
			}
		};
	}

	private void startNext() {
		// Does nothing while the activity is not showing, which is why background callbacks set
		// the startNext flag instead.
		if(isShowing()) {
			// A launcher start always opens the main screen; other starts try the push or link
			// target first and fall back to the main screen.
			if(!isNormalStart()) {
				if (!startByType()) {
					MainActivity.start(this);
				}
			} else {
				MainActivity.start(this);
			}
			finish();
			FSLogcat.d(TAG, "start next");
		}
	}

	private boolean startByType() {
		FSLogcat.d(TAG, "startByType");
		// A push payload takes precedence over an "fsp" link; either one needs a non-empty media
		// id.
		FSPushEntity pushEntity = (FSPushEntity) mIntent.getSerializableExtra("push_mediadata");
		if (pushEntity != null) {
			if (pushEntity.getAttr() == null)
				return false;

			String mid = pushEntity.getAttr().getI();
			String num = pushEntity.getAttr().getNum();
			if (TextUtils.isEmpty(mid))
				return false;

			// A type of "media" opens the media screen with the episode number; any other type
			// opens the video screen.
			if ("media".equals(pushEntity.getAttr().getT())) {
				startMediaInfoActivity(this, mid, null, num,null,0);
			} else {
				startVideoInfoActivity(this, mid, null, 0);
			}
			PushUtils.reportPushClick(this, pushEntity);
			return true;
		} else if (!TextUtils.isEmpty(mIntent.getScheme())
				&& mIntent.getScheme().equals("fsp")) {
			Uri uri = mIntent.getData();
			String path = uri.getPath();
			// For the path "/mplay/m-123/i-45/n-2", mid is "123", sid "45", num "2" and the
			// channel is "", so the media screen opens.
			String mid = getStringByRegex(path, "m-(\\d+)");
			String sid = getStringByRegex(path, "i-(\\d+)");
			String channelNum = getStringByRegex(path, "c-(\\d+)");
			String num = getStringByRegex(path, "n-(\\d+)");
			if (TextUtils.isEmpty(mid))
				return false;
			FSLogcat.d(TAG, "mid=" + mid + "\nsid=" + sid + "\nchannelId="
					+ channelNum +
					"\nnum=" + num);

			// The path is matched in the order mplay, vplay, live; a path containing none of them
			// falls back to the main screen.
			if (path.contains("mplay")) {
				startMediaInfoActivity(this, mid, sid, num,channelNum,0);
			} else if (path.contains("vplay")) {
				startVideoInfoActivity(this, mid, channelNum,0);
			} else if (path.contains("live")) {
				LivePlayEpgActivity.start(this, new FSEnterMediaEntity(
						mid, sid, num, 0, null, null,channelNum));
			} else
				return false;

			return true;
		}
		return false;
	}

	/**
	 * Returns the first capture group of the first match, or "" when the url is empty or nothing
	 * matches.
	 */
	private String getStringByRegex(String url, String regex) {
		String string = "";
		if (!TextUtils.isEmpty(url)) {
			Pattern pattern = Pattern.compile(regex);
			Matcher m = pattern.matcher(url);
			if (m.find()) {
				string = m.group(1);
			}
		}
		return string;
	}

	private void startMediaInfoActivity(Context ctx, String mId, String eId, String eNum, String channelNum,int playTime) {
		// The media screen opens unless the play type is "video"; in that case no screen is opened
		// here.
		if (FSMediaConstant.getPlayType() == null || !FSMediaConstant.getPlayType().equals("video")) {
			FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(
					mId, eId, eNum, playTime, null, null,channelNum);

			MediaInfoActivity.start(ctx, enterMediaEntity);
		}
	}

	private void startVideoInfoActivity(Context ctx, String vId, String channelNum,int playTime) {
		// The video screen opens unless the play type is "media".
		if (FSMediaConstant.getPlayType() == null || !FSMediaConstant.getPlayType().equals("media")) {
			FSEnterMediaEntity enterVideoEntity = new FSEnterMediaEntity(vId,
					null, null, playTime, null, null,channelNum);
			VideoInfoActivity.start(ctx, enterVideoEntity);
		}
	}

	private boolean isNormalStart() {
		// A start counts as normal only with the MAIN action and the LAUNCHER category together.
		return Intent.ACTION_MAIN.equals(mIntent.getAction()) && mIntent.hasCategory(Intent.CATEGORY_LAUNCHER);
	}

	public static void start(Context ctx) {
		Intent intent = new Intent(ctx, StartActivity.class);
		// The "btype" extra marks this start as manual for the startup report.
		intent.putExtra("btype","manual");
		ctx.startActivity(intent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returns true for every event, so no key, back included, reaches the default handling;
		// only the first back press triggers the call below.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			try {
				Ksoo.dispatchActivity(getApplicationContext(),this,6);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Delivers only the wait-timeout message; it is bound to the main looper, so callbacks run on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_WHAT_REQUESTAD_MAXTIME:
					onMsgReqTimeout(msg);
					break;

				default:
					break;
			}
		}
	};

}
