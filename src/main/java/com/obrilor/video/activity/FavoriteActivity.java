/*
 * Lists the user's favorites from FSLocal in the sectioned toggle list of the base class, opens a
 * media page on tap, and deletes the checked entries in edit mode. initData builds the
 * FavoriteAdapter once, and onResume reloads the list unless delete mode is on. delete reads the
 * adapter's check map and section map, which share section keys and row indexes.
 */
package com.obrilor.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obrilor.video.adapter.FavoriteAdapter;
import com.obrilor.video.db.FSDbFavoriteEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.zhadui.jl.R;

import java.util.List;

public class FavoriteActivity extends ToggleButtonListBaseActivity<FSDbFavoriteEntity> {
	public static final String TAG = "FavoriteActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int divideHeight = (int) getResources().getDimension(R.dimen.favorite_list_divideheight);
		mContentListView.setDividerHeight(divideHeight);
		mCommonTitle.setText(R.string.my_favorites);
		mPageName = getString(R.string.my_favorites);
		initData();

	}

	private void initData() {
		// 获取收藏列表
		mList = FSLocal.getInstance().getFavorites();

		// A null or empty list shows only the no-content view; the edit button stays hidden and
		// mListAdapter stays null.
		if (mList == null || mList.size() == 0) {
			mNoContentView.setVisibility(View.VISIBLE);
		} else {
			mEditTView.setVisibility(View.VISIBLE);
			// 如果适配器为null，初始化适配器
			if (mListAdapter == null) {
				mListAdapter = new FavoriteAdapter(this, mList, isDelete);
				mListAdapter.setmToggleOnClick(mToggleOnClick);
				mContentListView.setAdapter(mListAdapter);
			}
		}
	}

	protected void onResume() {
		// 每次进入该页面更新数据
		if (!isDelete) {
			mList = FSLocal.getInstance().getFavorites();
			refreshData();
		}
		super.onResume();
	}

	protected void onPause() {

		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void delete() {
		try {
			SparseArray<List<Boolean>> checkMap = mListAdapter
					.getmCheckMap();
			SparseArray<List<FSDbFavoriteEntity>> sectionMap = mListAdapter
					.getmSectionMap();
			// When the selection count equals the list size, everything is cleared in one call.
			// Otherwise, each checked cell, found by section key and row index in checkMap, is
			// deleted by the record id at the same key and index in sectionMap; then the list is
			// reloaded and the sections are rebuilt.
			if (mListAdapter.getmSelectCount() == mList.size()) {
				FSLocal.getInstance().clearFavorites();
				mList.clear();
				sectionMap.clear();
			} else {
				for (int i = 0; i < checkMap.size(); i++) {
					int key = checkMap.keyAt(i);
					for (int j = 0; j < checkMap.get(key).size(); j++) {
						if (checkMap.get(key).get(j)) {
							int recordId = sectionMap.get(key).get(j).getRecordID();
							FSLocal.getInstance().delFavorite(recordId);
						}
					}
				}
				mList = FSLocal.getInstance().getFavorites();
				mListAdapter.initSectionMap(mList);
			}
			// Covers both branches: clearing everything, or deleting the last remaining rows,
			// shows the empty view.
			if (mList.size() == 0) {
				mNoContentView.setVisibility(View.VISIBLE);
			}
			Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			FSLogcat.e(TAG, "error:", e);
		}

	}

	@Override
	protected void onListItemClick(AdapterView<?> parent, int section, int position, long id) {
		FavoriteAdapter adapter = (FavoriteAdapter) parent.getAdapter();
		FSDbFavoriteEntity favoriteItem = (FSDbFavoriteEntity) adapter.getItem(section, position);

		if (favoriteItem != null) {
			// A check flag of "1" makes FSLocal update the record by its id before the media page
			// opens.
			if ("1".equals(favoriteItem.getCheckFlag())) {
				FSLocal.getInstance().updateFavoriteRecordCheckked(favoriteItem.getRecordID());
			}
			// Only the media id is passed on; the other entity fields are null or 0.
			FSEnterMediaEntity entity = new FSEnterMediaEntity(favoriteItem.getMediaID(), null, null, 0, null,
					null, null);
			MediaInfoActivity.start(this, entity);
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, mPageName + "->" + favoriteItem.getMediaName() + "|" + favoriteItem.getMediaID());
		}
	}

	public static void start(Context ctx) {
		Intent intent = new Intent(ctx, FavoriteActivity.class);
		ctx.startActivity(intent);
	}
}
