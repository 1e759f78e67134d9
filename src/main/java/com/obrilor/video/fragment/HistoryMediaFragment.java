/*
 * Media-history tab: it loads the media entries of the viewing history from FSLocal, shows them
 * through the base class's sectioned list, and opens the media detail page on a tap. The adapter
 * is created once in onActivityCreated, and only when records exist. Each later resume re-reads
 * storage one second later and rebinds the list through refreshData, except in delete mode, where
 * a refresh would wipe the selection. delete removes either the whole media history or each
 * checked record, then re-reads storage to rebuild the sections.
 */
package com.obrilor.video.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSNoContentView;
import com.obrilor.video.activity.MediaInfoActivity;
import com.obrilor.video.adapter.PlayHistoryAdapter;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.zhadui.jl.R;

import java.util.List;

/**
 * 媒体记录
 */
public class HistoryMediaFragment extends HistoryBaseFragment {
    public static final String TAG = "HistoryMediaFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_playhistory_list, container, false);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because initData attaches the adapter to the ListView bound
        // there.
        initView();
        initData();

    }

    protected void initView() {
        mNoContentView = (FSNoContentView) getView().findViewById(R.id.history_no_content);
        mContentListView = (ListView) getView().findViewById(R.id.history_listview);
        mContentListView.setOnItemClickListener(mOnItemClickListener);
        mContentListView.setOnItemLongClickListener(mOnItemLongClickListener);
    }

    private void initData() {
        mPageName = getString(R.string.watch_history) + "->" + getString(R.string.search_media);
        // FSLocal may return null, which is handled like an empty list.
        mList = FSLocal.getInstance().getMediaHistories();
        if (mList == null || mList.size() == 0) {
            showNoContentView();
        } else {
            // Tells the host how many media records exist.
            if (mOnViewSetCallBack != null) {
                mOnViewSetCallBack.setEditViewVisiblity(mList.size());
            }
            //adapter只创建一次，避免重复加载
            if(mListAdapter==null){
                mListAdapter = new PlayHistoryAdapter(getActivity(), mList, isDelete);
                // With the toggle callback registered, checkbox changes refresh the host's delete
                // and select-all state.
                mListAdapter.setmToggleOnClick(mToggleOnClick);
                mContentListView.setAdapter(mListAdapter);
            }

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Skipped in delete mode, because refreshData clears all checks.
        if (!isDelete) {
            // The reload is deferred by 1000 ms through the shared mHandler.
            refreshDataDelay(1000);
        }
        super.onResume();
    }

    private void refreshDataDelay(long delay) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Storage is read again, so records added elsewhere appear, and then the adapter
                // is rebound.
                mList = FSLocal.getInstance().getMediaHistories();
                refreshData();

            }
        }, delay);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, int section, int position, long id) {
        if (parent != null && parent.getAdapter() != null) {
            PlayHistoryAdapter playHistoryAdapter = (PlayHistoryAdapter) parent.getAdapter();
            // The item is looked up by section and by index within that section, as resolved by
            // the base listener.
            FSDbHistoryEntity item = (FSDbHistoryEntity) playHistoryAdapter.getItem(section, position);

            if (item != null) {
                // Media entries pass the episode id, the episode number and the play position
                // along with the media id; the last three arguments are null.
                FSEnterMediaEntity entity = new FSEnterMediaEntity(item.getMediaID(), item.getEpisodeID(), item.getEpisodeNum(), item.getPlayPos(), null, null, null);
                MediaInfoActivity.start(getActivity(), entity);
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, mPageName + "->" + item.getMediaName() + "|"
                        + item.getMediaID());

            }

        }
    }

    @Override
    protected void delete() {
        // Both maps share keys and index layout: checkMap.get(s).get(j) marks the record at
        // sectionMap.get(s).get(j).
        SparseArray<List<Boolean>> checkMap = mListAdapter.getmCheckMap();
        final SparseArray<List<FSDbHistoryEntity>> sectionMap = mListAdapter.getmSectionMap();
        try {
            if (checkMap != null && checkMap.size() != 0) {
                // When every record is checked, the whole media history is cleared in one call.
                // For example, 5 of 5 selected calls clearMediaHistory, while 2 of 5 makes two
                // delViewHistory calls.
                if (mListAdapter.getmSelectCount() == mList.size()) {
                    FSLocal.getInstance().clearMediaHistory();
                    // mList and the section map are emptied in place, so the adapter shows nothing
                    // without a reload.
                    mList.clear();
                    sectionMap.clear();
                } else {
                    for (int i = 0; i < checkMap.size(); i++) {
                        int section = checkMap.keyAt(i);
                        for (int j = 0; j < checkMap.get(section).size(); j++) {
                            if (checkMap.get(section).get(j)) {
                                int recordId = sectionMap.get(section).get(j)
                                        .getRecordID();
                                FSLocal.getInstance().delViewHistory(recordId);
                            }
                        }
                    }
                    // After the per-record deletes, storage is re-read and the sections rebuilt;
                    // the dialog resets the checks afterwards.
                    mList = FSLocal.getInstance().getMediaHistories();
                    mListAdapter.initSectionMap(mList);
                }

                // The toast appears only when the check map had entries and no exception was
                // thrown; an exception is logged instead.
                Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                if (mList == null || mList.size() == 0) {
                    showNoContentView();
                }
            }

        } catch (Exception e) {
            FSLogcat.e(TAG, "error:", e);
        }

    }


}
