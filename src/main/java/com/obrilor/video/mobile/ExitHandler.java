/*
 * Runs the back-to-exit flow of the main screen. A first call to exit loads an exit ad, and once
 * that ad reports LOADED a custom dialog showing it is built. Cancelling that dialog soon enough
 * leads to exitCheck, which on a mobile connection with active downloads asks about stopping them
 * before it reports the exit and finishes the activity. The dialog, the ad widget and the time of
 * the last exit call are instance state shared by these callbacks.
 */
package com.obrilor.video.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.ad.bll.FSAdBllBase;
import com.obrilor.ad.bll.FSAdCommon;
import com.obrilor.ad.bll.FSAdSingleImage;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.activity.MainActivity;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.appdld.AppDld;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.dld.FSDld;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.report.FSReporter;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.utils.FSOpen;
import com.zhadui.jl.R;

/**
 * 退出处理类
 */
public class ExitHandler {

	private final String CLASS_ACTION = "推出提示";

	// 退出对话框
	private Dialog mExitDialog = null;

	// 广告控件
	private FSAdSingleImage mSingleImage = null;

	// 上次点击的时刻
	private long lastTime = 0;

	public ExitHandler() {
	}

	/**
	 * 退出
	 */
	public void exit(Activity ctx, long currentTime) {
		Activity context = ctx;
		// Only a MainActivity gets the exit flow; any other activity, or null, makes the call a
		// no-op.
		if (context == null || !(context instanceof MainActivity)) {
			return;
		}

		// A call while the ad dialog is up just closes it without exiting, and clears the field so
		// the next call starts a fresh load.
		if ((mExitDialog != null) && mExitDialog.isShowing()) {
			mExitDialog.dismiss();
			mExitDialog = null;
		} else {
			// Stamped here, not when the dialog appears, so the cancel listener measures from the
			// start of this exit attempt: with a configured interval of 2000 ms, lastTime 10000
			// and a cancel at 11500, 1500 ≤ 2000 and exitCheck runs.
			lastTime = currentTime;
			
			// 加载退出广告
			if (mSingleImage == null) {
				// Created once per handler and reused, so every later load reports through the
				// same listener.
				mSingleImage = new FSAdSingleImage(context);
				mSingleImage.setOnStateChangeListener(getStateChangeListener(context));
			}
			mSingleImage.load(FSAd.Ad.AD_EXIT);
		}
	}

	public void exitCheck(Activity ctx) {
		// Download checks apply only when a network is available and it is not Wi-Fi; otherwise
		// the app exits at once.
		if (FSDevice.Network.isAvailable(ctx)
				&& FSDevice.Network.getType(ctx) != FSDevice.Network.Type.WIFI) {
			AppDld.getInstance().stopAllTask();
			int downloadingTaskNum = FSDld.getInstance()
					.getUnCompletedCount();
			// The tip appears only if some task is unfinished and at least one is actively
			// downloading; both of its buttons end in exitObrilor, and the close button first
			// stops every FSDld task.
			if (downloadingTaskNum > 0
					&& FSDld.getInstance().getDownloadingCount() > 0) {
				show3GTip(ctx);
				return;
			}
		}

		exitObrilor(ctx);
	}

	private void show3GTip(Activity ctx) {
		final Activity activity = ctx;
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.tip))
				.setMessage(ctx.getString(R.string.msg_close_download_3gexit))
				.setPositiveButton(activity.getString(R.string.close),
						getOn3gDlgCloseBtnListener(activity))
				.setNegativeButton(activity.getString(R.string.cancel_close),
						getOn3gDlgCancelBtnListener(activity));
		Dialog dialog = builder.create();
		dialog.show();
	}

	private DialogInterface.OnClickListener getOn3gDlgCloseBtnListener(
			final Activity ctx) {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				FSLogger.getInstance().logi(
						FSLogger.LT.ACTION,
						CLASS_ACTION + "->移动网络取消下载任务");
				dialog.dismiss();

				FSDld.getInstance().stopAll();

				exitObrilor(ctx);
			}
		};
	}

	private DialogInterface.OnClickListener getOn3gDlgCancelBtnListener(
			final Activity ctx) {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				FSLogger.getInstance().logi(
						FSLogger.LT.ACTION,
						CLASS_ACTION + "->移动网络不取消下载任务");
				dialog.dismiss();
				exitObrilor(ctx);
			}
		};
	}

	private void exitObrilor(final Activity ctx) {
		// 上报
		reportAppExit();

		// 退出
		handleOnExit(ctx);
	}

	private void reportAppExit() {
		FSReporter.getInstance().report(FSReporter.Type.EXIT,
				FSHttpParams.newParams());
	}

	private void handleOnExit(final Activity ctx) {
		try {
			ctx.finish();
		} catch (Exception e) {

		}
	}

	private FSAdBllBase.OnStateChangeListener getStateChangeListener(final Activity ctx) {
		return new FSAdBllBase.OnStateChangeListener() {

			@Override
			public void onStateChanged(FSAdBllBase.State state) {
				// Only LOADED builds the dialog; other states are ignored, and an exception while
				// building it is discarded, so no dialog appears.
				if (state == FSAdBllBase.State.LOADED) {
					// 展示广告界面
					try {
						showAd(ctx);
					} catch (Exception e) {

					}

				}
			}
		};
	}

	private void showAd(final Activity ctx) throws Exception {
		// Prevents a second dialog when a load completes while one is showing, and skips building
		// a window for an activity that is already finishing.
		if (((mExitDialog != null) && mExitDialog.isShowing())
				|| ctx.isFinishing()) {
			return;
		}

		ImageView imageview = mSingleImage.getView();
		FSAdEntity.AD adEntity = mSingleImage.getAdEntity();

		// 加载广告界面
		View view = LayoutInflater.from(ctx).inflate(
				R.layout.view_exit_ad, null, false);
		ViewGroup adHome = (ViewGroup) view.findViewById(R.id.exit_ad_home);
		View cancel = view.findViewById(R.id.exit_bottom_cancel);
		// The confirm button shows the ad's click text, and tapping it opens the ad and reports
		// the click rather than exiting.
		TextView ok = (TextView) view.findViewById(R.id.exit_bottom_ok);

		// 设置广告图片
		adHome.addView(imageview);

		// 设置确定退出文字
		ok.setText(adEntity.getClick_text());

		// 设置功能
		ok.setOnClickListener(getOkClickListener());
		cancel.setOnClickListener(getCancelClickListener());

		// 显示
		mExitDialog = new Dialog(ctx, R.style.exit_dialog);
		mExitDialog.setContentView(view);
		// Outside touches do not cancel, so only a back press or an explicit cancel reaches the
		// cancel listener; dismissals from the buttons do not.
		mExitDialog.setCanceledOnTouchOutside(false);
		mExitDialog.setOwnerActivity(ctx);
		mExitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// A cancel within the configured interval of the last exit call counts as a
				// confirmed exit; a later one only closes the dialog.
				if (System.currentTimeMillis() - lastTime <= FSConfig.getInstance().getLong(FSConfig.ConfigID.EXIT_KEY_BACK_INTERVAL_TIME)) {
					exitCheck(mExitDialog.getOwnerActivity());
				}
			}
		});
		mExitDialog.show();
	}

	private View.OnClickListener getOkClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					FSLogger.getInstance()
							.logi(FSLogger.LT.ACTION, CLASS_ACTION + "-> 确认退出");
					// The field is left set after dismiss; exit() tests isShowing, so a dismissed
					// dialog counts as absent.
					mExitDialog.dismiss();
					FSOpen.OpenAd.getInstance().open(v.getContext(), mSingleImage.getAdEntity());
					
					// 上报点击
					FSAdCommon.reportClicks(mSingleImage.getAdEntity());
				} catch (Exception e) {

				}
			}
		};
	}

	private View.OnClickListener getCancelClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					FSLogger.getInstance()
							.logi(FSLogger.LT.ACTION, CLASS_ACTION + "-> 取消退出");
					mExitDialog.dismiss();
				} catch (Exception e) {

				}
			}
		};
	}
}
