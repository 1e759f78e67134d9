/*
 * Settings screen for a video app: it shows and saves the push-message switches, the Wi-Fi-only
 * download switch, the preferred code rate, how many downloads run at once, the download volume,
 * and a cache-clear action. onCreate runs its setup steps in a fixed order: views are found,
 * listeners are attached, saved state is loaded (including the code-rate labels), the
 * label-to-index map is built from those labels, and the storage volumes used by the path dialog
 * are read. Tapping a toggle row flips its button, and onCheckedChanged then saves the new state.
 * Each choice dialog writes its pick through FSPreference, and two of them also pass it to
 * Transfer.
 */
package com.obrilor.video.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.util.FSDevice;
import com.zhadui.jl.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends FSBaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public static final String TAG = "SettingActivity";

	/**
	 * Action and extra key of the broadcast sent by sendBroadCast whenever the Wi-Fi-only setting
	 * takes effect.
	 */
	public static final String ONLY_DOWNLOAD_ON_WIFI_ACTION = "com.obrilor.video.DOWNLOADONLYWIFI";
	public static final String IS_DOWNLOAD_ONLY_WIFI = "isDownloadOnlyWifi";

	private ToggleButton mReceivePushMessageBtn;
	private TextView mDownloadNumTView;

	/**
	 * Maps each code-rate label to its position in R.array.code_rate, so the clarity dialog can
	 * preselect the saved label; initClaritys fills it.
	 */
	private Map<String, Integer> mClaritys = new HashMap<>();
	private String[] mClarityItems;
	private String[] mDownloadNumItems;

	private RelativeLayout mClearCacheView;
	private RelativeLayout mPathChoiceView;

	private TextView mClarityTView;
	private TextView mDownloadPathTView;
	private ToggleButton mDownloadOnlyWifiBtn;
	private TextView mCommonTitle;
	private Dialog mDownloadPathDialog;
	private String mPageName;
	private ToggleButton mShowWindowMessageBtn;
	private SharedPreferences.Editor mPushMessageEditor;
	private SharedPreferences mPushMessagePreference;
	/**
	 * Volumes from getValidVolumes. Their order is the row order of the path dialog, so the
	 * dialog's "which" index reads straight into this list.
	 */
	private List<FSDevice.FileSystem.Volume> mSdcardPaths;
	private static final int MB = 1024 * 1024;
	/**
	 * 1024 * 1024 * 1024 = 1073741824, which still fits in an int.
	 */
	private static final int GB = 1024 * 1024 * 1024;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		mPageName = getString(R.string.setting);
		initView();
		setListeners();
		setViewByPreference();
		// Must follow setViewByPreference, because mClarityItems is only loaded there; run
		// earlier, its loop would hit a null array.
		initClaritys();
		initDownloadPath();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView() {
		mCommonTitle = (TextView) findViewById(R.id.view_comment_title);
		mCommonTitle.setText(R.string.setting);
		mReceivePushMessageBtn = (ToggleButton) this
				.findViewById(R.id.setting_push_switch_button);
		mShowWindowMessageBtn = (ToggleButton) findViewById(R.id.setting_push_window_switch);
		mDownloadOnlyWifiBtn = (ToggleButton) this.findViewById(R.id.setting_download_wifi_switch);
		mClarityTView = (TextView) this.findViewById(R.id.setting_download_priority_select);
		mDownloadNumTView = (TextView) findViewById(R.id.setting_download_meanwhile_num);
		mPathChoiceView = (RelativeLayout) findViewById(R.id.setting_download_path);
		mDownloadPathTView = (TextView) findViewById(R.id.setting_download_path_choice);
		mClearCacheView = (RelativeLayout) this.findViewById(R.id.setting_clear_cache);
	}

	private void setListeners() {
		this.findViewById(R.id.view_back_layout).setOnClickListener(this);
		this.findViewById(R.id.setting_push_switch_layout)
				.setOnClickListener(this);
		this.findViewById(R.id.setting_push_window_layout).setOnClickListener(
				this);
		this.findViewById(R.id.setting_download_only_wifi).setOnClickListener(
				this);
		this.findViewById(R.id.setting_download_priority).setOnClickListener(
				this);
		this.findViewById(R.id.setting_download_num).setOnClickListener(this);
		mPathChoiceView.setOnClickListener(this);
		mReceivePushMessageBtn.setOnCheckedChangeListener(this);
		mShowWindowMessageBtn.setOnCheckedChangeListener(this);
		mDownloadOnlyWifiBtn.setOnCheckedChangeListener(this);
		mClearCacheView.setOnClickListener(this);

	}

	/**
	 * The listeners are already attached, so any setChecked here that changes a button's state
	 * runs onCheckedChanged. That writes the same value back, and for the Wi-Fi switch it can also
	 * broadcast or open the confirm dialog.
	 */
	@SuppressLint({ "WorldReadableFiles", "InlinedApi" })
	private void setViewByPreference() {
		// Above API 10, MODE_MULTI_PROCESS is added so that other processes reading this file see
		// the values committed here. Both push keys default to true when absent.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			mPushMessagePreference = this
					.getSharedPreferences("fs_pref_push_aphone",
							Context.MODE_MULTI_PROCESS | MODE_WORLD_READABLE);
		} else {
			mPushMessagePreference = this.getSharedPreferences(
					"fs_pref_push_aphone", MODE_WORLD_READABLE);
		}

		mPushMessageEditor = mPushMessagePreference.edit();
		mReceivePushMessageBtn.setChecked(mPushMessagePreference.getBoolean(
				"receive_push_message_aphone", true));
		mShowWindowMessageBtn.setChecked(mPushMessagePreference.getBoolean(
				"receive_push_window_aphone", true));

		mDownloadOnlyWifiBtn.setChecked(FSPreference.getInstance().getBoolean(
				FSPreference.PrefID.PREF_DOWNLOAD_ONLY_UNDER_WIFI));

		mClarityItems = getResources().getStringArray(R.array.code_rate);
		mDownloadNumItems = getResources().getStringArray(R.array.stream_codecs);
		String clarity = FSPreference.getInstance().getString(
				FSPreference.PrefID.PREF_PRIOR_CODERATE_WHEN_DOWNLOAD);

		String downloadNum = FSPreference.getInstance().getString(
				FSPreference.PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE);
		try {
			mClarityTView.setText(clarity);
			mDownloadNumTView.setText(downloadNum);
		} catch (Exception e) {
			FSLogcat.e(TAG, "error:", e);
		}

	}

	/**
	 * The saved label is looked up in mClaritys and auto-unboxed to an int. If the label is not in
	 * the map, the unboxing throws, the catch logs it, and no dialog is shown.
	 */
	private void showClaritySelectDialog() {
		String clarity = FSPreference.getInstance().getString(
				FSPreference.PrefID.PREF_PRIOR_CODERATE_WHEN_DOWNLOAD);

		try {
			Dialog claritySelect = new AlertDialog.Builder(this)
					.setTitle(R.string.coderate)
					.setSingleChoiceItems(R.array.code_rate,
							mClaritys.get(clarity),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Compares against the value read when the dialog opened.
									// Picking the current entry writes nothing but still dismisses
									// and logs.
									if (!mClarityItems[which].equals(clarity)) {
										FSPreference.getInstance()
												.putString(
														FSPreference.PrefID.PREF_PRIOR_CODERATE_WHEN_DOWNLOAD,
														String.valueOf(mClarityItems[which]));
										mClarityTView
												.setText(mClarityItems[which]);
									}
									dialog.dismiss();
									FSLogger.getInstance().logi(
											FSLogger.LT.ACTION,
											mPageName
													+ "->"
													+ getString(R.string.coderate)
													+ "->"
													+ mClarityItems[which]);
								}
							}).create();
			claritySelect.show();
		} catch (Exception e) {
			FSLogcat.e(TAG, "exception:", e);
		}
	}

	private void initClaritys() {
		for (int i = 0; i < mClarityItems.length; i++) {
			mClaritys.put(mClarityItems[i], i);
		}
	}

	/**
	 * Each toggle row flips its button, and that flip triggers onCheckedChanged, which does the
	 * saving. The log line runs after the flip, so it records the new state.
	 */
	@Override
	public void onClick(View v) {
		FSLogcat.d(TAG, "onClick");
		switch (v.getId()) {
		case R.id.setting_push_switch_layout:
			setToggleButtonState(mReceivePushMessageBtn);
			FSLogger.getInstance().logi(
					FSLogger.LT.ACTION,
					mPageName + "->"
							+ getString(R.string.receive_notification) + "->"
							+ mReceivePushMessageBtn.isChecked());
			break;
		case R.id.setting_push_window_layout:
			setToggleButtonState(mShowWindowMessageBtn);
			FSLogger.getInstance().logi(
					FSLogger.LT.ACTION,
					mPageName + "->"
							+ getString(R.string.alwaysshowflowtipwindow)
							+ "->" + mShowWindowMessageBtn.isChecked());
			break;
		case R.id.setting_download_only_wifi:
			setToggleButtonState(mDownloadOnlyWifiBtn);
			FSLogger.getInstance().logi(
					FSLogger.LT.ACTION,
					mPageName + "->"
							+ getString(R.string.wireless_download) + "->"
							+ mDownloadOnlyWifiBtn.isChecked());
			break;
		case R.id.setting_download_num:
			showDownloadNumSelectDialog();
			break;
		case R.id.setting_download_path:
			showDownloadPathDialog();
			break;
		case R.id.setting_download_priority:
			showClaritySelectDialog();
			break;
		case R.id.setting_clear_cache:
			showClearCacheDialog();
			break;
		case R.id.view_back_layout:

			finish();
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, mPageName + "->返回");
			break;
		}
	}

	/**
	 * The dialog preselects index downloadNum - 1, so R.array.stream_codecs is expected to list
	 * counts starting at "1". For example, a saved "3" preselects row 2. A saved value that is not
	 * a number makes parseInt throw, and the catch only logs it.
	 */
	private void showDownloadNumSelectDialog() {
		String downloadNum = FSPreference.getInstance().getString(
				FSPreference.PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE);
		try {
			Dialog downloadNumSelect = new AlertDialog.Builder(this)
					.setTitle(R.string.download_num)
					.setSingleChoiceItems(
							R.array.stream_codecs,
							Integer.parseInt(downloadNum) - 1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (!mDownloadNumItems[which]
											.equals(downloadNum)) {
										FSPreference
												.getInstance()
												.putString(
														FSPreference.PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE,
														mDownloadNumItems[which]);
										mDownloadNumTView
												.setText(mDownloadNumItems[which]);
										// Applies the new limit to the running transfer manager at
										// once, not just on the next start.
										Transfer.getInstance()
												.setMaxDownloadCount(
														Integer.parseInt(mDownloadNumItems[which]));

									}

									dialog.dismiss();
									FSLogger.getInstance().logi(
											FSLogger.LT.ACTION,
											mPageName
													+ "->"
													+ getString(R.string.download_num)
													+ "->"
													+ mDownloadNumItems[which]);
								}
							}).create();
			downloadNumSelect.show();
		} catch (Exception e) {
			FSLogcat.e(TAG, "exception:", e);
		}
	}

	/**
	 * Flipping through setChecked instead of toggling the view directly means the row tap and the
	 * button tap both reach onCheckedChanged and share one save path.
	 */
	private void setToggleButtonState(ToggleButton button) {
		if (button.isChecked()) {
			button.setChecked(false);
		} else {
			button.setChecked(true);
		}
	}

	/**
	 * Push keys are written with commit(), which saves synchronously before the next switch can
	 * change.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		FSLogcat.d(TAG, "In onChecked, isChecked : " + isChecked);
		switch (buttonView.getId()) {
		case R.id.setting_push_switch_button:
			mPushMessageEditor.putBoolean("receive_push_message_aphone",
					isChecked);
			mPushMessageEditor.commit();
			break;
		case R.id.setting_push_window_switch:
			mPushMessageEditor.putBoolean("receive_push_window_aphone",
					isChecked);
			mPushMessageEditor.commit();
			break;
		// The preference is saved on every branch. When the device is off Wi-Fi and the user turns
		// Wi-Fi-only off, the broadcast waits for "continue download"; choosing pause or pressing
		// back leaves the preference false with no broadcast sent.
		case R.id.setting_download_wifi_switch:
			// 当不是wifi状态，又要不为只允许wifi下载时，提示用户
			if (!(FSDevice.Network.getType(this) == FSDevice.Network.Type.WIFI)
					&& !isChecked) {
				showContinueDownloadDialog(isChecked);
			} else {
				sendBroadCast(isChecked);
			}

			FSPreference.getInstance().putBoolean(
					FSPreference.PrefID.PREF_DOWNLOAD_ONLY_UNDER_WIFI, isChecked);
			break;
		}
	}

	/**
	 * layout is never assigned, so the builder's dialog is always created. The back key is handled
	 * by dismissing, but onKey returns false, so the dialog's default key handling still runs.
	 */
	private void showContinueDownloadDialog(final boolean isChecked) {
		AlertDialog.Builder customBuilder = new AlertDialog.Builder(this);
		View layout = null;
		AlertDialog dialog = null;
		customBuilder
				.setTitle(R.string.tip)
				.setMessage(R.string.wireless_tip)
				.setPositiveButton(R.string.continue_download,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendBroadCast(isChecked);
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.pause_download,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {

						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
							dialog.dismiss();

						}

						return false;
					}
				});
		if (layout == null) {
			dialog = customBuilder.create();
		}
		dialog.show();
	}

	/**
	 * The current media volume path decides which row is marked as checked.
	 */
	private void showDownloadPathDialog() {
		try {
			mDownloadPathDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.download_paths)
					.setAdapter(getListAdapter(FSDirMgmt.getInstance().getMediaDirVolume()),getOnClickListener()).create();
			mDownloadPathDialog.show();
		} catch (Exception e) {
			FSLogcat.e(TAG, "error:", e);
		}

	}

	/**
	 * Builds one row per volume in mSdcardPaths order, with free and total sizes formatted by
	 * conversionByteToGB. The Boolean "ischecked" is bound to path_select, and SimpleAdapter
	 * applies a Boolean to a Checkable view as its checked state.
	 */
	private ListAdapter getListAdapter(String currentPath) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < mSdcardPaths.size(); i++) {
			Map<String, Object> hashMap = new HashMap<String, Object>();
			String leftSpace = conversionByteToGB(mSdcardPaths.get(i)
					.getState().getLeft());
			String totalSpace = conversionByteToGB(mSdcardPaths.get(i)
					.getState().getTotal());
			hashMap.put("pathname", mSdcardPaths.get(i).getName());
			hashMap.put("leftspace", getString(R.string.download_left_space, leftSpace));
			hashMap.put("totalspace", getString(R.string.download_total_space, totalSpace));
			hashMap.put("ischecked", currentPath
					.equals(mSdcardPaths.get(i).getPath()));
			data.add(hashMap);
		}
		String[] from = { "pathname","leftspace","totalspace","ischecked" };
		return new SimpleAdapter(this, data, R.layout.dialog_list_item, from,
				new int[] { R.id.path_name,R.id.path_left_space,R.id.path_total_space, R.id.path_select});
	}
	/**
	 * saveMediaDir reports success as a boolean. On success the label shows the volume name and
	 * Transfer is given the new media directory; on failure a no-read/write toast appears. Either
	 * way the dialog closes and the pick is logged.
	 */
	private DialogInterface.OnClickListener getOnClickListener(){
		return new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (FSDirMgmt.getInstance().saveMediaDir(mSdcardPaths.get(which).getPath())) {
						mDownloadPathTView.setText(mSdcardPaths.get(which).getName());
						Transfer.getInstance().changeMediaPath(FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA));
					} else {
						Toast.makeText(SettingActivity.this, R.string.toast_no_sdcard_rw,
								Toast.LENGTH_SHORT).show();
					}

					dialog.dismiss();
					
					FSLogger.getInstance().logi(
							FSLogger.LT.ACTION,
							mPageName
									+ "->"
									+ getString(R.string.download_paths)
									+ "->"
									+ mSdcardPaths.get(which).getName());
				} catch (Exception e) {
					FSLogcat.e(TAG, "error:", e);
				}
			}
		};
	}
	
	/**
	 * Confirm clears the image loader's memory and disk caches, then deletes the entries directly
	 * under cacheDir/das. listFiles returns null when that directory is missing, hence the null
	 * check. File.delete does not remove a directory that still has contents.
	 */
	private void showClearCacheDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.tip))
				.setMessage(getText(R.string.ensureclean))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The image loader's caches and the answers FSDas keeps under "das".
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().clearDiskCache();
								File[] answers = new File(getCacheDir(), "das").listFiles();
								if (answers != null) {
									for (File answer : answers) {
										answer.delete();
									}
								}
								dialog.dismiss();
								Toast.makeText(SettingActivity.this,
										R.string.clean_cache_success,
										Toast.LENGTH_SHORT).show();
								FSLogger.getInstance().logi(
										FSLogger.LT.ACTION,
										mPageName
												+ "->"
												+ getString(R.string.clean_cache)
												+ "->"
												+ getString(R.string.clean_cache)
												+ "->"
												+ getString(R.string.ok));
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								FSLogger.getInstance().logi(
										FSLogger.LT.ACTION,
										mPageName
												+ "->"
												+ getString(R.string.clean_cache)
												+ "->"
												+ getString(R.string.clean_cache)
												+ "->"
												+ getString(R.string.cancel));
							}
						});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Returns the position of the volume whose path equals the current media volume. It returns 0
	 * when nothing matches or when a null entry is reached first, so the first volume's name is
	 * shown in those cases.
	 */
	private int getIndexByPaths() {
		int index = 0;
		String currentPath = FSDirMgmt.getInstance().getMediaDirVolume();
		for (int i = 0; i < mSdcardPaths.size(); i++) {
			if (mSdcardPaths.get(i) == null)
				break;
			if (currentPath.equals(mSdcardPaths.get(i).getPath())) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * With one volume or none there is no choice, so the row is hidden and any open path dialog is
	 * closed. Otherwise the row shows the name of the volume now in use.
	 */
	private void initDownloadPath() {
		try {
			mSdcardPaths = FSDirMgmt.getInstance().getValidVolumes(getApplicationContext());
			if (mSdcardPaths.size() <= 1) {
				// 只有一个存储路径，不显示该条目
				if (mDownloadPathDialog != null) {
					mDownloadPathDialog.dismiss();
				}
				mPathChoiceView.setVisibility(View.GONE);
			} else {
				mPathChoiceView.setVisibility(View.VISIBLE);
				mDownloadPathTView.setText(mSdcardPaths.get(getIndexByPaths()).getName());
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "error:", e);
		}
	}

	/**
	 * Receivers read the new Wi-Fi-only state from the IS_DOWNLOAD_ONLY_WIFI extra.
	 */
	private void sendBroadCast(boolean isDownloadOnlyWifi) {
		Intent intent = new Intent();
		intent.setAction(ONLY_DOWNLOAD_ON_WIFI_ACTION);
		intent.putExtra(IS_DOWNLOAD_ONLY_WIFI, isDownloadOnlyWifi);
		sendBroadcast(intent);

	}

	/**
	 * Launches this screen from any Context.
	 */
	public static void start(Context ctx) {
		Intent intent = new Intent(ctx, SettingActivity.class);
		ctx.startActivity(intent);
	}

	/**
	 * A non-repeated back press finishes the screen. Every other key returns false without calling
	 * the superclass handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			isConsumed = true;
		}
		return isConsumed;
	}
	/**
	 * length / GB is integer division, so values of at least one GiB use GB and smaller ones use
	 * MB. For example, 1610612736 becomes "1.5GB" and 524288000 becomes "500.0MB". The float math
	 * rounds large sizes, and String.format uses the default locale, so the decimal mark can
	 * differ. The method returns "" if formatting throws.
	 */
	public static String conversionByteToGB(long length) {
		String leftStr = "";
		try {
			if (length / GB >= 1) {
				leftStr = String.format("%.1f", (length * 1.0f / GB)) + "GB";
			} else {
				leftStr = String.format("%.1f", (length * 1.0f / MB)) + "MB";
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "error:",e);
		}
		return leftStr;
	}
}
