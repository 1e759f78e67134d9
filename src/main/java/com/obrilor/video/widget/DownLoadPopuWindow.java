/*
 * Shows a popup where the user picks episodes of the current media and a definition, then queues
 * the picked episodes for download. The constructor inflates the layout, builds one definition row
 * per definition and a list or grid of episodes from the episode entity supplied by mPlayCallback,
 * then sets the commit button's label. Tapping an episode marks it through FSDownLoadUtils,
 * refreshes the adapter and recounts the selection. Commit checks the network type: on Wi-Fi it
 * starts downloading at once; otherwise a PromptDialog appears, and its listener can start the
 * download. The chosen definition index and the episode marks live in mPlayCallback's state, which
 * this popup both reads and writes.
 */
package com.obrilor.video.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSGridView;
import com.obrilor.video.adapter.BaseAdapterEx;
import com.obrilor.video.adapter.MediainfoDownloadAdapter;
import com.obrilor.video.adapter.MediainfoDownloadListAdapter;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.FSAphoneApp;
import com.obrilor.video.playcontrol.MediaPlayCallback;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.utils.FSDownLoadUtils;
import com.obrilor.video.utils.FSMediaScreen;
import com.zhadui.jl.R;

import java.util.List;

/**
 * Popup holding the episode picker, the definition dropdown and the cancel and commit buttons; all
 * state it shows comes from the MediaPlayCallback given to the constructor.
 */
@SuppressLint("ViewConstructor")
public class DownLoadPopuWindow extends PopupWindow implements View.OnClickListener {

	private static final String TAG = "DownLoadPopuWindow";
	/**
	 * Kept as an Activity because it owns the prompt dialogs, is checked with isFinishing before
	 * they are shown, and launches the system settings screen.
	 */
	private Activity mContext = null;
	private Button mDownloadCancel = null;
	private Button mDownloadCommitBtn = null;

	/**
	 * Shows the name of the current definition and opens or closes mDefinitionContainer when
	 * tapped.
	 */
	private Button mClarityBtn = null;
	private LinearLayout mDefinitionContainer = null;
	private MediaPlayCallback mPlayCallback;

	private View contentView;
	private LinearLayout mDownloadContainer;

	// download select view
	private FSGridView mGridview;
	private ListView mListView;
	/**
	 * Holds the list adapter or the grid adapter, depending on the entity's template; it stays
	 * null when there is no entity or the template is neither value.
	 */
	private BaseAdapterEx<?> mDownLoadAdapter;
	/**
	 * Together with mCurrentDefinition, points at the highlighted definition row; both are set
	 * only when createDefinitionBtn finds a default row.
	 */
	private ImageView mSelectedIcon;
	private TextView mCurrentDefinition;

	/**
	 * Cancel closes only the dialog and leaves the popup open; continue starts the download and
	 * closes the popup; the settings button opens system settings and closes neither.
	 */
	private PromptDialog.OnDialogClickListener mOnDialogClickListener = new PromptDialog.OnDialogClickListener() {

		@Override
		public void onDialogClick(DialogInterface dialog, View whichButton) {
			if (whichButton.getId() == R.id.cancel_btn) {
				dialog.dismiss();
			} else if (whichButton.getId() == R.id.continue_download_btn) {
				startDownload();
				dismiss();
			} else if (whichButton.getId() == R.id.set_network_btn) {
				mContext.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			}

		}
	};

	/**
	 * Marks the tapped episode first, so the count used for the button label includes this tap.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			onDownloadItemClick(position);
			updateBtnState();

		}
	};

	/**
	 * Any touch over the episode area closes the definition dropdown; returning false lets the
	 * list or grid still scroll and receive item clicks.
	 */
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideDefinitionView();
			return false;
		}
	};

	/**
	 * initView must run before createDownloadView, which uses mDefinitionContainer, mClarityBtn
	 * and mDownloadContainer. updateBtnState runs last so the label reflects the marks that
	 * createDownloadView left.
	 */
	public DownLoadPopuWindow(Activity context, int width, int height, MediaPlayCallback playCallback) {
		super(context);
		this.mContext = context;
		this.mPlayCallback = playCallback;

		setWidth(width);
		setHeight(height);
		initView();

		createDownloadView(mDownloadContainer);

		updateBtnState();
	}

	/**
	 * 计算选择视频数量
	 */
	private int countSelectedNum() {
		// Returns 0 when the callback has no entity; otherwise FSDownLoadUtils counts the selected
		// episodes.
		int selectNum = 0;
		FSMediaEpisodeEntity entity = mPlayCallback.getmFSMediaEpisodeEntity();
		if (null == entity) {
			selectNum = 0;
		} else {
			selectNum = FSDownLoadUtils.getSelectedEpisodeNum(entity.getEpisodes());
		}

		return selectNum;
	}

	/**
	 * 更新BTN状态
	 */
	private void updateBtnState() {
		// With 3 selected, the label becomes the download string followed by "(3)" in red. With
		// none selected, the plain grey label returns, but the button is not disabled here, so
		// onClick re-checks the count and only shows a toast.
		int selectNum = countSelectedNum();
		if (selectNum > 0) {
			String text = FSAphoneApp.mFSAphoneApp.getResources().getString(R.string.download);
			text += "(" + selectNum + ")";
			mDownloadCommitBtn.setText(text);
			mDownloadCommitBtn.setTextColor(FSAphoneApp.mFSAphoneApp.getResources().getColor(
					R.color.obrilor_textcolor_fire_red));
			mDownloadCommitBtn.setBackgroundColor(FSAphoneApp.mFSAphoneApp.getResources().getColor(
					R.color.transparent));
			mDownloadCommitBtn.setEnabled(true);

		} else {
			String text = FSAphoneApp.mFSAphoneApp.getResources().getString(R.string.download);

			mDownloadCommitBtn.setText(text);
			mDownloadCommitBtn.setTextColor(FSAphoneApp.mFSAphoneApp.getResources().getColor(
					R.color.obrilor_textcolor_grey));
		}

	}

	/**
	 * Inflates the popup layout through the application context's inflater and wires the cancel,
	 * commit and clarity click targets to this class's onClick.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) FSAphoneApp.mFSAphoneApp
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popuview_download_media, null);
		this.contentView.setFocusable(true);
		this.contentView.setFocusableInTouchMode(true);

		mDownloadContainer = (LinearLayout) contentView.findViewById(R.id.download_container_meidainfo);

		mDownloadCancel = (Button) contentView.findViewById(R.id.btn_download_cancel);
		mDownloadCommitBtn = (Button) contentView.findViewById(R.id.btn_download_commit);
		mDownloadCancel.setOnClickListener(this);
		mDownloadCommitBtn.setOnClickListener(this);

		mClarityBtn = (Button) contentView.findViewById(R.id.mp_dl_clarity);
		ImageView clarityImage = (ImageView) contentView.findViewById(R.id.iv_clarity_icon);
		mDefinitionContainer = (LinearLayout) contentView.findViewById(R.id.definition_container);
		mClarityBtn.setOnClickListener(this);
		clarityImage.setOnClickListener(this);

		// A fully transparent background, so only the inflated layout is visible.
		ColorDrawable cd = new ColorDrawable(0x0000);
		this.setBackgroundDrawable(cd);

		this.setContentView(contentView);
	}

	/**
	 * Reports whether the definition dropdown is currently open.
	 */
	public boolean definitionIsShowning() {
		return mDefinitionContainer.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clears every episode mark before closing, so the shared entity carries no selection out
		// of the popup.
		case R.id.btn_download_cancel:
			if (null != mPlayCallback.getmFSMediaEpisodeEntity()) {
				FSDownLoadUtils.cancelSelectedEpisodes(mPlayCallback.getmFSMediaEpisodeEntity().getEpisodes());
			}
			dismiss();
			break;

		case R.id.btn_download_commit:
			// Counted again rather than trusting the label, since the label state does not disable
			// the button.
			int num = countSelectedNum();
			if (num > 0) {
				download();
			} else {
				String chooseyourvideo = FSAphoneApp.mFSAphoneApp.getResources().getString(R.string.chooseyourvideo);
				Toast.makeText(FSAphoneApp.mFSAphoneApp, chooseyourvideo, Toast.LENGTH_SHORT).show();
			}
			break;

		// The clarity button and its icon both toggle the dropdown.
		case R.id.mp_dl_clarity:
		case R.id.iv_clarity_icon:
			showOrHideDefinitionView();
			break;
		default:
			break;
		}
	}

	/**
	 * Wi-Fi downloads immediately; mobile data asks for confirmation first; any other type,
	 * including no connection, shows the network error dialog.
	 */
	private void download() {
		FSDevice.Network.Type type = FSDevice.Network.getType(mContext.getApplicationContext());
		if (type == FSDevice.Network.Type.WIFI) {
			startDownload();
			dismiss();
		} else if (type == FSDevice.Network.Type.MOBILE) {
			show3GDialog();
		} else {
			showNetErrorDialog();
		}

	}

	// mobile network prompt
	private void show3GDialog() {
		PromptDialog dialog = new PromptDialog(mContext, PromptDialog.ShowType.show3G);
		dialog.setmDialogClickListener(mOnDialogClickListener);
		// Showing a dialog for a finishing Activity fails with a window token error, so the dialog
		// is skipped in that case.
		if (!mContext.isFinishing()) {
			dialog.show();
		}

	}

	// no network prompt
	private void showNetErrorDialog() {
		PromptDialog dialog = new PromptDialog(mContext, PromptDialog.ShowType.showNetError);
		dialog.setmDialogClickListener(mOnDialogClickListener);
		if (!mContext.isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * 开始下载
	 */
	private void startDownload() {

		// Uses the definition index stored in the callback, which createDefinitionBtn sets to 0 if
		// it was still -1. With no entity, nothing is queued and no toast appears.
		FSMediaEpisodeEntity.Definition definition = mPlayCallback.getDefinitionByPosition(mPlayCallback.getmDefinitionPosition());
		FSMediaEpisodeEntity entity = mPlayCallback.getmFSMediaEpisodeEntity();

		if (null != entity) {
			FSDownLoadUtils.startEpisodesDownload(definition, entity.getEpisodes(), entity.getMedia(), entity.getName());
			String addok = FSAphoneApp.mFSAphoneApp.getResources().getString(R.string.addok);
			Toast.makeText(FSAphoneApp.mFSAphoneApp, addok, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Toggles the dropdown between VISIBLE and GONE.
	 */
	private void showOrHideDefinitionView() {
		if (mDefinitionContainer.getVisibility() == View.VISIBLE) {
			mDefinitionContainer.setVisibility(View.GONE);
		} else {
			mDefinitionContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Public so code outside the popup can close the dropdown.
	 */
	public void hideDefinitionView() {
		mDefinitionContainer.setVisibility(View.GONE);
	}

	/**
	 * Builds the definition rows, resets and re-marks the episodes, then adds the episode view
	 * chosen by the entity's template.
	 */
	private void createDownloadView(LinearLayout container) {

		FSMediaEpisodeEntity entity = mPlayCallback.getmFSMediaEpisodeEntity();

		if (null != entity) {

			createDefinitionBtn(mDefinitionContainer, entity.getDefinition());

			// -1 tells markEpisodes that no episode is playing; a real position is passed only
			// while the callback plays MEDIA.
			int position = -1;
			if (mPlayCallback.getmCurPlayType() == MediaPlayCallback.PlayType.MEDIA) {
				position = mPlayCallback.getmCurPosition();
			}

			// clear cache
			FSDownLoadUtils.cancelSelectedEpisodes(entity.getEpisodes());

			// mark episodes
			FSDownLoadUtils.markEpisodes(entity.getEpisodes(), entity.getMedia(), position);

			if (entity.getTemplate().equals("list")) {
				// init list view
				createListView(container, entity);
			} else if (entity.getTemplate().equals("grid")) {
				createGridView(container, entity);
			}

		}

	}

	/**
	 * The touch listener goes on the list, its wrapper, the inflated root and the outer container,
	 * so a touch on any of them closes the dropdown.
	 */
	private void createListView(LinearLayout container, FSMediaEpisodeEntity episodeEntity) {

		LayoutInflater inflater = (LayoutInflater) FSAphoneApp.mFSAphoneApp
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.view_list_download, null);

		View downloadListviewRoot = rootView.findViewById(R.id.download_listview_root);
		mListView = (ListView) rootView.findViewById(R.id.download_listview);

		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnTouchListener(mOnTouchListener);
		downloadListviewRoot.setOnTouchListener(mOnTouchListener);
		rootView.setOnTouchListener(mOnTouchListener);
		container.setOnTouchListener(mOnTouchListener);

		mDownLoadAdapter = new MediainfoDownloadListAdapter(FSAphoneApp.mFSAphoneApp, episodeEntity.getEpisodes());
		mListView.setAdapter(mDownLoadAdapter);
		container.addView(rootView);

		// Focus moves to the clarity button after the list is attached.
		mClarityBtn.requestFocus();

	}

	/**
	 * Same wiring as createListView, but with an FSGridView and fewer touch targets.
	 */
	private void createGridView(LinearLayout container, FSMediaEpisodeEntity episodeEntity) {

		LayoutInflater inflater = (LayoutInflater) FSAphoneApp.mFSAphoneApp
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.view_grid_download_layout, null);
		mGridview = (FSGridView) rootView.findViewById(R.id.download_gridview);

		mGridview.setOnItemClickListener(mOnItemClickListener);
		mGridview.setOnTouchListener(mOnTouchListener);
		container.setOnTouchListener(mOnTouchListener);

		mDownLoadAdapter = new MediainfoDownloadAdapter(FSAphoneApp.mFSAphoneApp, episodeEntity.getEpisodes());
		mGridview.setAdapter(mDownLoadAdapter);
		container.addView(rootView);
		mClarityBtn.requestFocus();

	}

	/**
	 * 下载选剧各个子项单击事件
	 * 
	 * @param position
	 *            页面position
	 */
	private void onDownloadItemClick(int position) {

		// While the dropdown is open, a tap only closes it and does not change any episode's mark.
		if (mDefinitionContainer.getVisibility() == View.VISIBLE) {
			mDefinitionContainer.setVisibility(View.GONE);
		} else {
			try {
				// The episode comes from the callback by adapter position, so adapter order must
				// match the entity's episode order.
				FSMediaEpisodeEntity.Episode episode = mPlayCallback.getEipsodeByPosition(position);
				if (null != episode) {
					// mark status
					if (FSDownLoadUtils.markEpisode(episode).getState()
							== FSMediaEpisodeEntity.Episode.EpisodeDownloadState.downloaded) {
						// markEpisode returns the episode; if it is already downloaded, the user
						// is told so.
						Toast.makeText(FSAphoneApp.mFSAphoneApp, R.string.downloaded, Toast.LENGTH_SHORT).show();
					}

					if (mDownLoadAdapter != null) {
						// Redraws the rows so the new mark state shows at once.
						mDownLoadAdapter.notifyDataSetChanged();
					}

				}
			} catch (Exception e) {
				// Failures are only logged; the item listener still calls updateBtnState
				// afterwards.
				FSLogcat.e(TAG, "onDownloadItemClick", e);
			}

		}

	}

	/**
	 * 创建清晰度控件
	 */
	private void createDefinitionBtn(LinearLayout layout, List<FSMediaEpisodeEntity.Definition> list) {

		// Builds nothing for a null or empty list or a null layout. Existing rows are removed
		// first, so a rebuild does not add duplicate rows.
		if (null != list && list.size() != 0 && null != layout) {

			layout.removeAllViews();

			LayoutInflater inflater = (LayoutInflater) FSAphoneApp.mFSAphoneApp
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			for (int i = 0; i < list.size(); i++) {

				boolean isDefault = false;

				FSMediaEpisodeEntity.Definition definition = list.get(i);
				if (null == definition) {
					// A null entry ends the whole build, so rows after it are never added.
					return;
				}

				RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.view_definition_item, null);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Each row is 8% of the screen height; for example, 1920 px gives (int)153.6 = 153
				// px.
				params.height = (int) (FSMediaScreen.mHeight * 0.08d);
				rootView.setLayoutParams(params);

				final ImageView selected_icon = (ImageView) rootView.findViewById(R.id.iv_selected_icon_download);
				final TextView definitionText = (TextView) rootView.findViewById(R.id.tv_serials_number_download);
				definitionText.setText(definition.getName());
				// The row index is stored as a String tag and parsed back when the row is clicked.
				definitionText.setTag(i + "");

				// set default
				selected_icon.setVisibility(View.INVISIBLE);
				definitionText.setTextColor(FSAphoneApp.mFSAphoneApp.getResources().getColor(
						R.color.mediainfo_pagertitle_textnormal));

				// If no definition is chosen yet (-1), row 0 becomes the default and the index is
				// stored as 0. Otherwise, the row whose code matches the stored definition's code
				// is highlighted.
				if (mPlayCallback.getmDefinitionPosition() == -1) {
					if (i == 0) {
						mPlayCallback.setmDefinitionPosition(0);
						isDefault = true;
					}
				} else if (mPlayCallback.getDefinitionByPosition(mPlayCallback.getmDefinitionPosition()).getCode()
						.equals(definition.getCode())) {
					isDefault = true;
				}

				if (isDefault) {
					selected_icon.setVisibility(View.VISIBLE);
					mSelectedIcon = selected_icon;
					mCurrentDefinition = definitionText;
					mClarityBtn.setText(mCurrentDefinition.getText());
					mCurrentDefinition.setTextColor(FSAphoneApp.mFSAphoneApp.getResources().getColor(
							R.color.obrilor_textcolor_fire_red));
				}

				// A tap anywhere on the row is forwarded to the text's click handler, so both
				// share one path.
				rootView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						definitionText.performClick();
					}
				});

				definitionText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(android.view.View v) {

						// change color
						{
							// Moves the red text and the tick from the previously highlighted row
							// to this one, and copies its name onto the clarity button.
							mCurrentDefinition.setTextColor(FSAphoneApp.mFSAphoneApp.getResources().getColor(
									R.color.mediainfo_pagertitle_textnormal));

							mCurrentDefinition = definitionText;
							mCurrentDefinition.setTextColor(FSAphoneApp.mFSAphoneApp.getResources().getColor(
									R.color.obrilor_textcolor_fire_red));
							mSelectedIcon.setVisibility(View.INVISIBLE);

							mSelectedIcon = selected_icon;
							mSelectedIcon.setVisibility(View.VISIBLE);

							mClarityBtn.setText(mCurrentDefinition.getText());
						}

						if (null != mPlayCallback) {
							// Stores this row's index, which startDownload later uses to look up
							// the definition.
							mPlayCallback.setmDefinitionPosition(Integer.parseInt((String) mCurrentDefinition.getTag()));
						}

						// Picking a definition also closes the dropdown.
						if (mDefinitionContainer.getVisibility() == View.VISIBLE) {
							mDefinitionContainer.setVisibility(View.GONE);
						}

					}
				});

				layout.addView(rootView);

			}
		}
	}

}
