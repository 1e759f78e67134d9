/*
 * Video-history tab: it loads the video entries of the viewing history from FSLocal, shows them in
 * the base class's sectioned list, and opens the video detail page on a tap. The adapter is
 * created once in onActivityCreated, and only when records exist. Later resumes re-read storage
 * after one second and rebind the list through refreshData, unless delete mode is active. delete
 * clears the whole video history when every row is checked; otherwise it removes each checked
 * record and reloads the list. Unlike the media tab, initData does not report the record count to
 * the host.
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
import com.obrilor.video.activity.VideoInfoActivity;
import com.obrilor.video.adapter.PlayHistoryAdapter;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.zhadui.jl.R;

import java.util.List;

public class HistoryVideoFragment extends HistoryBaseFragment {
    public static final String TAG = "HistoryVideoFragment";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before initData, which attaches the adapter to the ListView found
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
        mPageName = getString(R.string.watch_history) + "->" + getString(R.string.search_video);
        // A null result from FSLocal takes the same empty-view branch as an empty list.
        mList = FSLocal.getInstance().getVideoHistories();
        if (mList == null || mList.size() == 0) {
            showNoContentView();
        } else {
            // Creating the adapter only when none exists keeps a later initData from replacing the
            // bound adapter and its selection.
            if (mListAdapter == null) {
                mListAdapter = new PlayHistoryAdapter(getActivity(), mList, isDelete);
                mListAdapter.setmToggleOnClick(mToggleOnClick);
                mContentListView.setAdapter(mListAdapter);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_playhistory_list, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Skipped in delete mode, because refreshData resets all checks and would drop the user's
        // selection.
        if (!isDelete) {
            refreshDataDelay(1000);
        }
        super.onResume();
    }

    private void refreshDataDelay(long delay) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Reads storage again after the 1000 ms delay, then rebinds the sections through
                // the base refreshData.
                mList = FSLocal.getInstance().getVideoHistories();
                refreshData();

            }
        }, delay);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Logs each visibility change before passing it on.
        FSLogcat.d(TAG, "setUserVisibleHint=" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void delete() {

        // Both maps share keys and index layout: checkMap.get(s).get(j) marks the record at
        // sectionMap.get(s).get(j).
        SparseArray<List<Boolean>> checkMap = mListAdapter.getmCheckMap();
        final SparseArray<List<FSDbHistoryEntity>> sectionMap = mListAdapter.getmSectionMap();
        try {
            if (checkMap != null && checkMap.size() != 0) {
                // Selecting every record clears the video history in one call. For example, 4 of 4
                // selected calls clearVideoHistory, while 1 of 4 deletes that single record by id.
                if (mListAdapter.getmSelectCount() == mList.size()) {
                    FSLocal.getInstance().clearVideoHistory();
                    mList.clear();
                    sectionMap.clear();
                } else {

                    for (int i = 0; i < checkMap.size(); i++) {
                        int section = checkMap.keyAt(i);
                        for (int j = 0; j < checkMap.get(section).size(); j++) {
                            if (checkMap.get(section).get(j)) {
                                // Each checked row's record id is deleted one at a time.
                                int recordId = sectionMap.get(section).get(j)
                                        .getRecordID();
                                FSLocal.getInstance().delViewHistory(recordId);
                            }
                        }
                    }
                    // Reloading from storage after the deletes keeps mList and the sections in
                    // step with what remains.
                    mList = FSLocal.getInstance().getVideoHistories();
                    mListAdapter.initSectionMap(mList);
                }

                // The toast appears only when the check map had entries and nothing threw;
                // exceptions are logged instead.
                Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();

                if (mList == null || mList.size() == 0) {
                    showNoContentView();
                }
            }

        } catch (Exception e) {
            FSLogcat.e(TAG, "error:", e);
        }
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, int section, int position, long id) {
        if (parent != null && parent.getAdapter() != null) {
            PlayHistoryAdapter playHistoryAdapter = (PlayHistoryAdapter) parent.getAdapter();
            FSDbHistoryEntity item = (FSDbHistoryEntity) playHistoryAdapter.getItem(section, position);
            if (item != null) {
                // Video entries pass only the media id and the play position; the episode fields
                // and the last three arguments are null.
                FSEnterMediaEntity enterVideoEntity = new FSEnterMediaEntity(item.getMediaID(), null,
                        null, item.getPlayPos(), null, null, null);

                VideoInfoActivity.start(getActivity(), enterVideoEntity);
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, mPageName + "->" + item.getMediaName() + "|"
                        + item.getMediaID());
            }

        }
    }
}
