/*
 * Top bar of the full-screen player, with a back button, a title, a clock and a battery icon. The
 * constructor inflates the layout, wires the back button to the full-to-small callback, and starts
 * a battery monitor whose listener redraws the icon. The clock is written only at construction and
 * on each show(), not on a timer. destroy() stops the monitor.
 */
package com.obrilor.video.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhadui.jl.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 
 * @Description SmallCoverView大屏的上部标题
 *
 */
public class LiveFullScreenTopCoverView extends LinearLayout {
	
	/**
	 * Started in the constructor, then stopped and nulled in destroy(), so a second destroy() does
	 * nothing.
	 */
	private LiveUtils.LiveBatteryMonitor mBatteryMonitor;
	
	private ImageView mBackBtn;
	
	private TextView mTitle;
	
	private TextView mCurrentTime;
	
	private ImageView mCurrentBattery;
	
	private LiveFullScreenCoverView.OnFullToSmallCallback mOnFullToSmallCallBack;

	public LiveFullScreenTopCoverView(Context context) {
		super(context);
		
		initView();
		
		initListener();
		
		// Started last because its listener writes to mCurrentBattery, which initView sets up.
		initBatteryObserver(context);
	}
	
	public void setOnFullToSmallCallback(LiveFullScreenCoverView.OnFullToSmallCallback callBack){
		this.mOnFullToSmallCallBack = callBack;
	}
	
	/**
	 * @Description 停止电量监听
	 */
	public void destroy() {
		if (mBatteryMonitor!=null) {
			mBatteryMonitor.stopMonitor();
			mBatteryMonitor = null;
		}
	}

	/** show TopCoverView */
	public void show() {
		// Only here and at init does the clock update, so while visible it shows the time of the
		// last show().
		updateTime();
		setVisibility(View.VISIBLE);
	}
	
	/** hide TopCoverView*/
	public void hide() {
		setVisibility(View.GONE);
	}
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	private void initView() {
		
		LayoutInflater.from(getContext()).inflate(R.layout.view_live_full_screen_top_cover, this, true);
		
		mBackBtn = (ImageView) findViewById(R.id.live_full_back_btn);
		
		mTitle = (TextView) findViewById(R.id.live_full_title);
		
		mCurrentTime = (TextView) findViewById(R.id.live_full_time);
		
		mCurrentBattery = (ImageView) findViewById(R.id.live_full_battery);
		
		updateTime();
		
		adjustView();
	}
	

	private void adjustView() {
	}

	private void initListener() {
		mBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnFullToSmallCallBack!=null) {
					mOnFullToSmallCallBack.onFullToSmallScreen();
				}
			}
		});
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initBatteryObserver passes it on.
	 */
	private LiveUtils.LiveBatteryMonitor.BatteryChangedListener mBatteryChangedListener = new LiveUtils.LiveBatteryMonitor.BatteryChangedListener() {
		
		@Override
		public void onBatteryChanged(Intent intentBatteryChanged) {
			
			updateBattery(intentBatteryChanged);
		}
	};
	
	private void initBatteryObserver(final Context context) {
		mBatteryMonitor = new LiveUtils.LiveBatteryMonitor(context, mBatteryChangedListener);
		mBatteryMonitor.startMonitor();
	}
	

	/**
	 * battery update while intent's status or voltage changed
	 *
	 * @param intent intent result of Intent.ACTION_BATTERY_CHANGED 
	 */
	private void updateBattery(final Intent intent) {
		
		final int voltage_max = 100;
		
		// A missing level counts as 0 and a missing scale as 100.
		int voltage = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int voltage_scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, voltage_max);
		
		// A zero scale would divide by zero, so in that case the icon is left unchanged.
		if (voltage_scale != 0) {
			
			// Integer percentage: a level of 37 on a scale of 50 gives 74.
			int BatteryLevel = voltage * voltage_max / voltage_scale;
			
			// Buckets of 12 points: 0–11 → 0 and 84–95 → 7, while 96–100 → 8 falls to default. For
			// example, 74 / 12 = 6 selects the seventh icon.
			int curPower = BatteryLevel/12;
			
			switch (curPower) {
			case 0:
				mCurrentBattery.setImageResource(R.drawable.icon_player_battery_power1);
				break;
			case 1:
				mCurrentBattery.setImageResource(R.drawable.icon_player_battery_power2);
				break;
			case 2:
				mCurrentBattery.setImageResource(R.drawable.icon_player_battery_power3);
				break;
			case 3:
				mCurrentBattery.setImageResource(R.drawable.icon_player_battery_power4);
				break;
			case 4:
				mCurrentBattery.setImageResource(R.drawable.icon_player_battery_power5);
				break;
			case 5:
				mCurrentBattery.setImageResource(R.drawable.icon_player_battery_power6);
				break;
			case 6:
				mCurrentBattery.setImageResource(R.drawable.icon_player_battery_power7);
				break;
			case 7:
				mCurrentBattery.setImageResource(R.drawable.icon_player_battery_power8);
				break;

			// Any bucket above 7, such as a full charge, reuses the highest icon.
			default:
				mCurrentBattery.setImageResource(R.drawable.icon_player_battery_power8);
				break;
			}
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void updateTime() {
		
		// A 24-hour clock in the default time zone, for example 21:05; it is built anew on each
		// call.
		DateFormat timedateFormat  = new SimpleDateFormat("HH:mm");
		Date date = new Date(System.currentTimeMillis());
		String strTimeAndDate = timedateFormat.format(date);
		
		mCurrentTime.setText(strTimeAndDate);
	}
	
}
