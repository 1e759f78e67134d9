/*
 * Shows the app download tasks of one category in a list, and switches to a second view when the
 * list has no rows. The category comes from the "fragment_type" argument. It picks both the
 * observer code registered with the AppDld singleton and the task list that is fetched. While
 * resumed, the fragment is an observer, and each onAppInfoChange posts mUpdateTimeTask to the
 * Handler made in onActivityCreated. That task rebuilds or refreshes the adapter and then flips
 * the ViewFlipper. onPause deregisters and drops any queued update, so no list work is posted
 * while paused.
 */
package com.obrilor.video.fragment;

import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.obrilor.video.activity.AppManagerActivity;
import com.obrilor.video.adapter.AppDownloadAdapter;
import com.obrilor.video.appdld.AppDld;
import com.obrilor.video.appdld.AppDldImpl;
import com.obrilor.video.appdld.AppDownloadObserver;
import com.obrilor.video.appdld.AppTaskEntity;
import com.zhadui.jl.R;

import java.util.ArrayList;

public class AppListFragment extends FSBaseFragment implements AppDownloadObserver {
    private static final String TAG = "AppUnInstallListFragment";

    private int mFragmentType;
    private AppDld mDownloadManager;
    private ListView mListView;
    /**
     * Public, and replaced by updateListView whenever a new adapter is built, so an outside
     * reference can go stale.
     */
    public AppDownloadAdapter mAdapter;
    private GestureOverlayView gesture;
    private ViewFlipper mViewFlipper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set; a missing "fragment_type" key yields 0, which takes the
        // non-16 branch in onResume.
        mFragmentType = getArguments().getInt("fragment_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A no-argument Handler binds to the looper of the thread running this callback, so posted
        // updates run there instead of on the observer's calling thread.
        mHandler = new Handler();
        View view = getView();
        gesture = (GestureOverlayView) view.findViewById(R.id.gestures);
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.DownloadViewFlipper);
        mListView = (ListView) view.findViewById(R.id.DownloadListView);
        mDownloadManager = AppDld.getInstance();

    }

    @Override
    public void onResume() {
        super.onResume();
        // 注册观察者
        gesture.setEnabled(false);
        // Type 16 registers under code 17 and notifies with 1; every other type registers and
        // notifies with 256. Notifying comes after registering, so this fragment is already an
        // observer when it fires.
        if (mFragmentType == 16) {
            mDownloadManager.registerObserver(this, 17);
            mDownloadManager.notifyObserver(1);
        } else {
            mDownloadManager.registerObserver(this, 256);
            mDownloadManager.notifyObserver(256);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 取消注册观察者
        mDownloadManager.deregisterObserver(this);
        // Removing the runnable keeps an update queued before deregistration from touching the
        // list after pause.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onAppInfoChange(AppDldImpl app) {
        // 有下载事件，更新UI
        mHandler.post(mUpdateTimeTask);
    }

    private Handler mHandler;
    /**
     * Posted by each download event, so a burst of events queues several full list rebuilds.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            updateListView();
        }
    };

    /**
     * Toggles the delete state of the list
     */
    public void updateDeleteView() {
        // Does nothing until updateListView has attached an adapter.
        if (mAdapter != null) {
            if (mAdapter.isDeleteState()) {
                mAdapter.setDeleteState(false);
            } else {
                mAdapter.setDeleteState(true);
            }

            mAdapter.notifyDataSetChanged();
        }

    }

    public void resetDeleteView() {
        if (mAdapter != null) {
            mAdapter.setDeleteState(false);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void updateListView() {
        ArrayList<AppTaskEntity> taskList = mDownloadManager.GetTasksByType(mFragmentType);
        mAdapter = (AppDownloadAdapter) mListView.getAdapter();

        // A new adapter is built when none is attached or the task list is null or empty;
        // otherwise the attached adapter takes the new list in place. For example, when the last
        // task is removed, the empty list replaces the adapter and setupListView can then show
        // child 1.
        if (null == mAdapter || null == taskList || taskList.size() <= 0) {
            mAdapter = new AppDownloadAdapter(taskList, ((AppManagerActivity) getActivity()), mFragmentType);
            mAdapter.setList(taskList);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(taskList);
            mAdapter.notifyDataSetChanged();
        }

        setupListView();
    }

    private void setupListView() {
        // Child 0 is shown when the adapter reports at least one row, child 1 when the count is 0.
        if (mListView.getCount() > 0) {
            mViewFlipper.setDisplayedChild(0);
        } else {
            mViewFlipper.setDisplayedChild(1);
        }
    }

}
