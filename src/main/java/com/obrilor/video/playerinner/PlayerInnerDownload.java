/*
 * Builds and shows a download panel inside the player, made of a definition picker, a start button
 * and an episode grid or list. The data comes from the MediaPlayCallback's episode entity.
 * Selection state lives on the Episode objects, which FSDownLoadUtils marks and counts, and the
 * start button label shows that count. notifyDataChanged must run first: it sets mIsShow and
 * forces a rebuild, after which addViewToParend builds the panel lazily and attaches it. The start
 * button checks the network type: wifi queues the selected episodes at once, mobile asks through a
 * dialog, and any other type shows an error dialog.
 */
package com.obrilor.video.playerinner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.video.adapter.PlayerInnerBaseAdapter;
import com.obrilor.video.adapter.PlayerInnerDifinitionAdapter;
import com.obrilor.video.adapter.PlayerInnerDownloadAdapter;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.FSAphoneApp;
import com.obrilor.video.play.IPlayCallback;
import com.obrilor.video.playcontrol.MediaPlayCallback;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.utils.FSDownLoadUtils;
import com.obrilor.video.utils.FSMediaScreen;
import com.obrilor.video.widget.PromptDialog;
import com.zhadui.jl.R;

public class PlayerInnerDownload extends PlayerInner {
	private static final String TAG = "PlayerInnerDownload";
	private TextView mDefinitionBtn;
	private TextView mDefinitionBtn1;
	private Button mStartBtn;
	private ListView mDefinitionListView;
	private LinearLayout mContainer;
	private PlayerInnerBaseAdapter mDefinitionAdapter;

	public PlayerInnerDownload(Activity context, MediaPlayCallback callback) {
		super(context, callback);
	}

	@Override
	public View addViewToParend(ViewGroup viewGroup) {
		// Nothing is attached until notifyDataChanged has set mIsShow and the callback has
		// episodes; in every case the same viewGroup is returned.
		if (viewGroup != null && mIsShow && !mPlayCallback.isEpisodesNull()) {
			// 由于数据没有加载完成，不能加载布局
			if (mIsForceCreateView || (null == mAdapter) || (null == mView)) {
				// 1.加载布局
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				FSMediaEpisodeEntity mFSMediaEpisodeEntity = mPlayCallback.getmFSMediaEpisodeEntity();
				// With an empty episode list nothing is inflated and mIsForceCreateView stays as
				// it was, so the next call tries again.
				if (mFSMediaEpisodeEntity.getEpisodes().size() > 0) {
					RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.media_download, viewGroup, false);
					// initView must run before setDefinitionView and createView, because both use
					// the views it looks up.
					initView(view);
					// 2.定制布局
					setDefinitionView(mFSMediaEpisodeEntity);
					// 3.创建分集列表
					createView(mFSMediaEpisodeEntity);
					mIsForceCreateView = false;
				}
			}

			// 显示视图
			if (null != mView) {
				// The panel replaces whatever the parent was showing and takes the inner panel
				// width at full height.
				viewGroup.removeAllViews();
				viewGroup.addView(mView, new ViewGroup.LayoutParams(FSMediaScreen.mInnerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				mView.requestFocus();
				// Every showing starts from a fresh selection, because markEpisodes first clears
				// the old marks; notifyDefinition then syncs the picker with the stored
				// definition.
				markEpisodes();
				notifyDefinition();
			}
		}

		return viewGroup;
	}

	@Override
	public void notifyDataChanged(AdapterView.OnItemClickListener itemClickListener) {
		reset();
		mItemClickListener = itemClickListener;
		mIsShow = true;
		mIsForceCreateView = true;
	}

	/**
	 * <p>标记已下载的分集</p>
	 */
	private void markEpisodes() {
		// Clears earlier selections, then re-marks the episodes against the media. The playing
		// position is passed only while MEDIA is playing, and -1 otherwise.
		if (!mPlayCallback.isEpisodesNull()) {
			FSMediaEpisodeEntity mFSMediaEpisodeEntity = mPlayCallback.getmFSMediaEpisodeEntity();
			
			// 首先取消选中
			FSDownLoadUtils.cancelSelectedEpisodes(mFSMediaEpisodeEntity.getEpisodes());
			
			// 然后标记分集
			int curPos = -1;
			if (mPlayCallback.getmCurPlayType() == MediaPlayCallback.PlayType.MEDIA) {
				curPos = mPlayCallback.getmCurPosition();
			}
			FSDownLoadUtils.markEpisodes(mFSMediaEpisodeEntity.getEpisodes(), mFSMediaEpisodeEntity.getMedia(), curPos);
			// The label refresh comes after marking because countSelectedNum reads the marks from
			// the episodes.
			updateBtnState();
			notifyAdapter();
		}
	}

	/**
	 * 更新分集Adapter
	 */
	@Override
	public void notifyAdapter() {
		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 根据Position更新Adapter
	 * */
	@Override
	public void notifyAdapterByPosition(int positon) {
		if (null != mAdapter) {
			mAdapter.setCurrentPosition(positon);
		}
	}

	/**
	 * Syncs the picker highlight and the button label with the definition position held by the
	 * callback, then closes the picker. If no definition matches that position, the label keeps
	 * its old text.
	 */
	private void notifyDefinition() {
		int curDefPosition = mPlayCallback.getmDefinitionPosition();
		if (null != mDefinitionAdapter)
			mDefinitionAdapter.setCurrentPosition(curDefPosition);
		FSMediaEpisodeEntity.Definition definition = mPlayCallback.getDefinitionByPosition(curDefPosition);
		if (null != definition) {
			mDefinitionBtn.setText(definition.getName());
		}
		hiddenDefinition();
	}

	AdapterView.OnItemClickListener	mDefinitionItemClickListener	= new AdapterView.OnItemClickListener() {
																		@Override
																		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
																			// Tapping the row that is already selected does
																			// nothing. Otherwise the new position is stored in
																			// the callback, where startDownload later reads it.
																			if (mPlayCallback.getmDefinitionPosition() != position) {
																				mPlayCallback.setmDefinitionPosition(position);
																				hiddenDefinition();
																				notifyDefinition();
																			}
																		}
																	};

	/**
	 * This is the listener that createView attaches to the episode grid or list. The outer
	 * listener is told first, then the episode's mark is toggled and the count label refreshed.
	 */
	AdapterView.OnItemClickListener	mDownloadItemClickListener	= new AdapterView.OnItemClickListener() {
																		@Override
																		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
																			if (null != mItemClickListener) {
																				mItemClickListener.onItemClick(parent, view, position, id);
																			}
																			onDownloadItemClick(position);
																			updateBtnState();
																		}
																	};

	AdapterView.OnItemClickListener	mItemListener				= new AdapterView.OnItemClickListener() {
																		@Override
																		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
																			FSMediaEpisodeEntity.Episode episode = (FSMediaEpisodeEntity.Episode) mAdapter.getItem(position);
																			FSDownLoadUtils.markEpisode(episode);
																			notifyAdapter();
																			if (null != mDefinitionListView && mDefinitionListView.getVisibility() == View.VISIBLE) {
																				hiddenDefinition();
																			}
																			if (null != mItemClickListener) {
																				mItemClickListener.onItemClick(parent, view, position, id);
																			}
																		}
																	};

	View.OnClickListener			mOnClickListener			= new View.OnClickListener() {

																	@Override
																	public void onClick(View v) {
																		// The definition label and its title both toggle the
																		// picker.
																		if (v.getId() == R.id.mp_dl_definition_btn || v.getId() == R.id.mp_dl_definition) {
																			clickDefinitionBtn();
																		} else if (v.getId() == R.id.mp_dl_start_btn) {
																			clickStartBtn();
																		} else if (v.getId() == R.id.mp_dl_episode_container) {
																		}
																	}
																};

	/**
	 * 下载分集点击事件
	 * 
	 * @param position
	 *            分集位置
	 */
	private void onDownloadItemClick(int position) {
		// markEpisode returns the episode it worked on, and a toast tells the user if that episode
		// is already downloaded. Any exception from the lookup or the marking is logged and
		// swallowed, and the adapter is then not refreshed.
		hiddenDefinition();
		try {
			FSMediaEpisodeEntity.Episode episode = mPlayCallback.getEipsodeByPosition(position);
			if (null != episode) {
				episode = FSDownLoadUtils.markEpisode(episode);
				if (episode.getState() == FSMediaEpisodeEntity.Episode.EpisodeDownloadState.downloaded) {
					Toast.makeText(FSAphoneApp.mFSAphoneApp, R.string.downloaded, Toast.LENGTH_SHORT).show();
				}
				notifyAdapter();
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "onDownloadItemClick", e);
		}
	}

	/**
	 * 当按钮中的数字改变时会修改按钮的状态
	 */
	private void updateBtnState() {
		// Example: with 3 episodes selected the label reads the start-download text plus "(3)"
		// with the selected background and colour; with 0 it shows the plain text in the default
		// style.
		int num = countSelectedNum();
		String str = null;
		if (num > 0) {
			str = FSAphoneApp.mFSAphoneApp.getResources().getString(R.string.mp_start_download);
			str += "(" + num + ")";
			mStartBtn.setText(str);
			mStartBtn.setBackgroundResource(R.drawable.mediainfo_start_download_selector);
			mStartBtn.setTextColor(FSAphoneApp.mFSAphoneApp.getResources().getColor(R.color.mp_selected));
		} else {
			str = FSAphoneApp.mFSAphoneApp.getResources().getString(R.string.mp_start_download);
			mStartBtn.setText(str);
			mStartBtn.setBackgroundResource(R.drawable.bg_mp_download_selected);
			mStartBtn.setTextColor(FSAphoneApp.mFSAphoneApp.getResources().getColor(R.color.mp_default_text));
		}
	}

	/**
	 * 统计选中的个数
	 */
	private int countSelectedNum() {
		int ret = 0;
		FSMediaEpisodeEntity mFSMediaEpisodeEntity = mPlayCallback.getmFSMediaEpisodeEntity();
		// A missing entity counts as zero selected.
		if (null == mFSMediaEpisodeEntity) {
			return ret;
		}
		ret = FSDownLoadUtils.getSelectedEpisodeNum(mFSMediaEpisodeEntity.getEpisodes());
		return ret;
	}

	private void clickStartBtn() {
		if (null != mDefinitionListView && mDefinitionListView.getVisibility() == View.VISIBLE) {
			hiddenDefinition();
		}
		int ret = countSelectedNum();
		// With no selection, the user is asked to choose a video and the network is not checked.
		if (ret > 0) {
			download();
		} else {
			String str = FSAphoneApp.mFSAphoneApp.getResources().getString(R.string.chooseyourvideo);
			Toast.makeText(FSAphoneApp.mFSAphoneApp, str, Toast.LENGTH_SHORT).show();
		}
	}

	private void download() {
		// Wifi downloads at once, mobile data asks first, and any other type, including no
		// network, shows the error dialog.
		FSDevice.Network.Type type = FSDevice.Network.getType(mContext.getApplicationContext());
		if (type == FSDevice.Network.Type.WIFI) {
			startDownload();
		} else if (type == FSDevice.Network.Type.MOBILE) {
			show3GDialog();
		} else {
			showNetErrorDialog();
		}
	}

	/**
	 * 启动下载
	 */
	private void startDownload() {
		if (!mPlayCallback.isEpisodesNull()) {
			FSMediaEpisodeEntity mFSMediaEpisodeEntity = mPlayCallback.getmFSMediaEpisodeEntity();
			// The definition position must be a valid index into getDefinition().
			// setDefinitionView turns -1 into 0 when definitions exist; otherwise nothing is queued.
			int defPosition = mPlayCallback.getmDefinitionPosition();
			// A missing or out-of-range definition returns silently, with no toast and the panel
			// left open.
			if (null == mFSMediaEpisodeEntity.getDefinition() || defPosition < 0 || defPosition >= mFSMediaEpisodeEntity.getDefinition().size()) {
				return;
			}
			FSMediaEpisodeEntity.Definition definition = mFSMediaEpisodeEntity.getDefinition().get(defPosition);
			// The chosen definition, the episode list with its selection marks, the media and the
			// entity name are all handed to FSDownLoadUtils.
			FSDownLoadUtils.startEpisodesDownload(definition, mFSMediaEpisodeEntity.getEpisodes(), mFSMediaEpisodeEntity.getMedia(), mFSMediaEpisodeEntity.getName());

			String str = FSAphoneApp.mFSAphoneApp.getResources().getString(R.string.addok);
			Toast.makeText(FSAphoneApp.mFSAphoneApp, str, Toast.LENGTH_SHORT).show();

			// The download panel closes only after the confirmation toast.
			mPlayCallback.getmPlayer().dismissParentView(IPlayCallback.ParentType.TYPE_DOWNLOAD);
		}
	}

	/**
	 * Shared by both dialogs. Cancel dismisses the dialog, continue starts the download, and the
	 * network button opens the system settings.
	 */
	private PromptDialog.OnDialogClickListener	mOnDialogClickListener	= new PromptDialog.OnDialogClickListener() {

																@Override
																public void onDialogClick(DialogInterface dialogInterface, View view) {
																	if (view.getId() == R.id.cancel_btn) {
																		dialogInterface.dismiss();
																	} else if (view.getId() == R.id.continue_download_btn) {
																		startDownload();
																	} else if (view.getId() == R.id.set_network_btn) {
																		mContext.startActivity(new Intent(Settings.ACTION_SETTINGS));
																	}
																}
															};

	private void show3GDialog() {
		PromptDialog promptDialog = new PromptDialog(mContext, PromptDialog.ShowType.show3G);
		promptDialog.setmDialogClickListener(mOnDialogClickListener);
		// The dialog is built either way but shown only while the activity is still alive, since a
		// window cannot be added for a finishing activity.
		if (!mContext.isFinishing()) {
			promptDialog.show();
		}
	}

	private void showNetErrorDialog() {
		PromptDialog promptDialog = new PromptDialog(mContext, PromptDialog.ShowType.showNetError);
		promptDialog.setmDialogClickListener(mOnDialogClickListener);
		if (!mContext.isFinishing()) {
			promptDialog.show();
		}
	}

	/**
	 * Toggles the picker and flips the arrow icon up while it is open.
	 */
	private void clickDefinitionBtn() {
		if (null != mDefinitionListView && null != mDefinitionBtn) {
			if (mDefinitionListView.getVisibility() == View.VISIBLE) {
				hiddenDefinition();
			} else {
				mDefinitionListView.setVisibility(View.VISIBLE);
				mDefinitionBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_mp_download_up, 0);
			}
		}

	}

	/**
	 * 隐藏定制
	 */
	private void hiddenDefinition() {
		// INVISIBLE keeps the list's layout space, so the views around it do not shift.
		mDefinitionListView.setVisibility(View.INVISIBLE);
		mDefinitionBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_mp_download_down, 0);
	}

	private View.OnTouchListener	mOnTouchListener	= new View.OnTouchListener() {
													@Override
													public boolean onTouch(View v, MotionEvent event) {
														return true;
													}
												};

	/**
	 * 初始化布局
	 * 
	 * @param view
	 */
	private void initView(RelativeLayout view) {
		mView = view;
		// Sizes are design units scaled by mInnerWidthRatio; with a ratio of 1.5 this padding is
		// 27 px on every side.
		int paddingscalX = (int) (18 * FSMediaScreen.mInnerWidthRatio);
		view.setPadding(paddingscalX, paddingscalX, paddingscalX, paddingscalX);

		// 定制列表
		mDefinitionListView = (ListView) view.findViewById(R.id.mp_dl_definition_listview);
		mDefinitionListView.setDivider(null);
		RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) mDefinitionListView.getLayoutParams();
		// The negative right margin pushes the picker 15 scaled units past the right edge of its
		// anchor.
		listParams.setMargins(0, (int) (12 * FSMediaScreen.mInnerWidthRatio), (int) (-15 * FSMediaScreen.mInnerWidthRatio), 0);
		listParams.width = (int) (108 * FSMediaScreen.mInnerWidthRatio);
		mDefinitionListView.setLayoutParams(listParams);
		// 定制
		mDefinitionBtn1 = (TextView) view.findViewById(R.id.mp_dl_definition);
		RelativeLayout.LayoutParams p0 = (RelativeLayout.LayoutParams) mDefinitionBtn1.getLayoutParams();
		p0.setMargins(0, (int) (9 * FSMediaScreen.mInnerWidthRatio), 0, 0);
		mDefinitionBtn1.setLayoutParams(p0);
		// setTextSize takes sp, so dividing by mScaledDensity makes the final size 21 × ratio
		// pixels.
		mDefinitionBtn1.setTextSize(21 * FSMediaScreen.mInnerWidthRatio / FSMediaScreen.mScaledDensity);
		mDefinitionBtn = (TextView) view.findViewById(R.id.mp_dl_definition_btn);
		RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) mDefinitionBtn.getLayoutParams();
		p1.setMargins((int) (18 * FSMediaScreen.mInnerWidthRatio), 0, 0, 0);
		mDefinitionBtn.setLayoutParams(p1);
		mDefinitionBtn.setTextSize(21 * FSMediaScreen.mInnerWidthRatio / FSMediaScreen.mScaledDensity);
		mDefinitionBtn.setCompoundDrawablePadding((int) (9 * FSMediaScreen.mInnerWidthRatio));
		// 开始缓存
		mStartBtn = (Button) view.findViewById(R.id.mp_dl_start_btn);
		RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) mStartBtn.getLayoutParams();
		p2.width = (int) (120 * FSMediaScreen.mInnerWidthRatio);
		p2.height = (int) (39 * FSMediaScreen.mInnerWidthRatio);
		mStartBtn.setLayoutParams(p2);
		mStartBtn.setTextSize(18 * FSMediaScreen.mInnerWidthRatio / FSMediaScreen.mScaledDensity);
		// 列表容器
		mContainer = (LinearLayout) view.findViewById(R.id.mp_dl_episode_container);
		RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
		// The margins are edited in place on the container's existing params object.
		containerParams.setMargins(0, (int) (27 * FSMediaScreen.mInnerWidthRatio), 0, 0);

		mDefinitionBtn.setOnClickListener(mOnClickListener);
		mDefinitionBtn1.setOnClickListener(mOnClickListener);
		mStartBtn.setOnClickListener(mOnClickListener);
		mView.setOnTouchListener(mOnTouchListener); // 防止点击穿透
	}

	/**
	 * 定制分集视图
	 * 
	 * @param mFSMediaEpisodeEntity
	 */
	private void setDefinitionView(FSMediaEpisodeEntity mFSMediaEpisodeEntity) {
		// With no definitions the picker list gets no adapter on this build and the definition
		// position is left untouched.
		if (null == mFSMediaEpisodeEntity.getDefinition() || mFSMediaEpisodeEntity.getDefinition().size() <= 0) {
			return;
		}
		// A position of -1 means none is chosen yet, so the first definition becomes the default.
		if (mPlayCallback.getmDefinitionPosition() == -1) {
			mPlayCallback.setmDefinitionPosition(0);
		}
		FSMediaEpisodeEntity.Definition definition = mFSMediaEpisodeEntity.getDefinition().get(mPlayCallback.getmDefinitionPosition());
		mDefinitionBtn.setText(definition.getName());

		mDefinitionAdapter = new PlayerInnerDifinitionAdapter(mFSMediaEpisodeEntity.getDefinition(), mContext.getApplicationContext());
		// The highlight starts at 0; notifyDefinition in addViewToParend then moves it to the
		// stored position.
		mDefinitionAdapter.setCurrentPosition(0);
		mDefinitionListView.setAdapter(mDefinitionAdapter);
		mDefinitionListView.setOnItemClickListener(mDefinitionItemClickListener);
	}

	/**
	 * 生成视图
	 * 
	 * @param mFSMediaEpisodeEntity
	 */
	private void createView(FSMediaEpisodeEntity mFSMediaEpisodeEntity) {
		// 创建适配器
		mAdapter = new PlayerInnerDownloadAdapter(mFSMediaEpisodeEntity, mContext.getApplicationContext());
		// 选择列表类型
		if (mFSMediaEpisodeEntity.getTemplate().equals("grid")) {
			// 创建GridView
			GridView gridView = createGridView();
			gridView.setOnItemClickListener(mDownloadItemClickListener);
			gridView.setAdapter(mAdapter);
			mContainer.addView(gridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			// 创建ListView
			ListView listView = createListView();
			listView.setOnItemClickListener(mDownloadItemClickListener);
			listView.setAdapter(mAdapter);
			mContainer.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private GridView createGridView() {
		int hSpacing = (int) (15 * FSMediaScreen.mInnerWidthRatio);
		int vSpacing = (int) (12 * FSMediaScreen.mInnerWidthRatio);
		// Zero padding here, because initView already padded the root layout.
		int paddingVal = 0;
		GridView gridView = createGridView(vSpacing, hSpacing, paddingVal);
		gridView.setBackgroundColor(Color.TRANSPARENT);
		return gridView;
	}

	private ListView createListView() {
		int paddingVal = 0;
		int dividerHeight = (int) (15 * FSMediaScreen.mInnerWidthRatio);
		ListView listView = createListView(dividerHeight, paddingVal);
		listView.setBackgroundColor(Color.TRANSPARENT);
		return listView;
	}

}
