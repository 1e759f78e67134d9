/*
 * Shared base for the play-history list screens: it holds the history list, a PlayHistoryAdapter
 * that groups it into sections, and an isDelete flag that switches the list between browsing and
 * multi-select deletion. Taps and long presses arrive as flat list positions and are mapped to a
 * section and an index within it. A tap goes to the subclass's onListItemClick, and a long press
 * enters edit mode with that row checked. The host activity drives the edit, delete, back and
 * select-all buttons through the public handle methods, and mode or selection changes are pushed
 * back to it through OnViewSetCallBack. Deletion is confirmed in a dialog, which then calls the
 * subclass's delete and resets edit mode.
 */
package com.obrilor.video.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrilor.fwidget.adapter.FSHeadListViewBaseAdapter;
import com.obrilor.fwidget.widget.FSNoContentView;
import com.obrilor.video.adapter.PlayHistoryAdapter;
import com.obrilor.video.adapter.ToggleButtonListBaseAdapter;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.zhadui.jl.R;

import java.util.List;

/**
 * 点播记录、媒体记录的基类Fragment
 */
public abstract class HistoryBaseFragment extends Fragment {
    protected ListView mContentListView;
    /**
     * True while the list is in multi-select delete mode; each change is mirrored into the adapter
     * through setDelete.
     */
    protected boolean isDelete = false;
    protected PlayHistoryAdapter mListAdapter;
    protected List<FSDbHistoryEntity> mList;
    /**
     * Assigned in onAttach from the host activity; callers null-check it before each use.
     */
    protected OnViewSetCallBack mOnViewSetCallBack;
    /**
     * Bound to the looper of the thread that creates the fragment; subclasses post their delayed
     * list reloads through it.
     */
    protected Handler mHandler = new Handler();

    protected FSNoContentView mNoContentView;

    public static String TAG = "HistoryBaseFragment";

    /**
     * Prefix for action log entries; subclasses build it from string resources before anything is
     * logged.
     */
    protected String mPageName;

    /**
     * A long press enters delete mode with the pressed row already checked and the selection count
     * set to 1. It vibrates on every long press, even in delete mode or on a non-item row.
     * Returning true consumes the event, so the item click listener does not also fire.
     */
    protected AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                       int position, long id) {
            // Pattern of a 0 ms wait, then a 20 ms vibration; the repeat index of -1 plays it
            // once.
            long[] pattern = {0, 20};
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // Maps the flat ListView position to a section and an index inside that section.
            FSHeadListViewBaseAdapter adapter = (FSHeadListViewBaseAdapter) adapterView.getAdapter();
            int section = adapter.getSectionForPosition(position);
            int pos = adapter.getPositionInSectionForPosition(position);
            if (vibrator != null) {
                vibrator.vibrate(pattern, -1);
            }
            // Only acts outside delete mode, so a long press during deletion does not reset an
            // existing selection to one row.
            if (!isDelete && pos != -1) {
                isDelete = true;
                mListAdapter.setDelete(isDelete);
                mListAdapter.setCheckMap(section, pos, true);
                mListAdapter.setmSelectCount(1);
                setEditBtnAndDeleteIcon();
                mListAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * Forwards taps on item rows to onListItemClick as section-relative coordinates, whatever the
     * isDelete value.
     */
    protected AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FSHeadListViewBaseAdapter adapter = (FSHeadListViewBaseAdapter) parent.getAdapter();
            int section = adapter.getSectionForPosition(position);
            int pos = adapter.getPositionInSectionForPosition(position);
            // -1 表示该位置不是某个分组中的条目
            if(pos != -1) {
                onListItemClick(parent, section, pos, id);
            }
        }
    };

    /**
     * Receives the section and the index within it; the index is never -1.
     */
    protected abstract void onListItemClick(AdapterView<?> parent, int section, int position, long id);

    /**
     * Registered on the adapter by subclasses; when the adapter reports a toggle-button click, the
     * host's buttons are refreshed from the current selection.
     */
    protected ToggleButtonListBaseAdapter.ToggleOnClick mToggleOnClick = new ToggleButtonListBaseAdapter.ToggleOnClick() {

        @Override
        public void notityButtonClick() {
            setEditBtnAndDeleteIcon();

        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Rebinds the adapter to the current mList. The section map is rebuilt and all checks are
     * cleared, so any selection is lost. With a null or empty list only the empty view is shown,
     * and the adapter keeps its old data.
     */
    public void refreshData() {

        if (mList == null || mList.size() == 0) {
            mNoContentView.setVisibility(View.VISIBLE);
        } else {
            mNoContentView.setVisibility(View.GONE);
            if (mListAdapter != null) {
                mListAdapter.initSectionMap(mList);
                mListAdapter.initCheckMap();
                mListAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Outside delete mode a back press does nothing here.
     */
    public void handleBackOnClick() {
        if (isDelete) {
            revertDeleteState();
        }

    }

    /**
     * 做编辑按钮的响应
     */
    public void handleEditOnClick() {

        // Does nothing until a subclass has created the adapter, which happens only when the
        // history was non-empty.
        if (mListAdapter != null) {

            if (isDelete) {
                // Leaving edit mode clears every selection through revertDeleteState; entering it
                // only updates the host's buttons and leaves the selection count unchanged.
                isDelete = false;
                revertDeleteState();
            } else {
                isDelete = true;
                setEditBtnAndDeleteIcon();
            }
            FSLogcat.e(TAG, "isDelete===" + isDelete);
            mListAdapter.setDelete(isDelete);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 做删除按钮的响应
     */
    public void handleDeleteOnClick() {

        // The dialog opens only in delete mode with at least one row selected; the actual deletion
        // runs from its OK button.
        if (isDelete) {
            if (mListAdapter.getmSelectCount() > 0) {
                showDeleteTip();
            }
        }
        FSLogcat.e(TAG, "isDelete===" + isDelete);
        // Re-applies the current mode to the adapter and redraws, whether or not the dialog was
        // shown.
        mListAdapter.setDelete(isDelete);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * 做全选按钮的响应
     */
    public void handleSelectAllClick() {
        if (mListAdapter != null) {
            // Acts as a toggle: with 3 of 5 rows selected it calls selectAll, and with 5 of 5 it
            // calls deselectAll.
            if (mListAdapter.getmSelectCount() != mList.size()) {
                mListAdapter.selectAll();
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, mPageName + "->编辑->全选");

            } else {
                mListAdapter.deselectAll();
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, mPageName + "->编辑->取消全选");

            }
            setEditBtnAndDeleteIcon();
        }
    }

    public boolean isDelete() {
        return isDelete;
    }

    /**
     * Returns 0 when no adapter exists, so the host can be updated before data loads.
     */
    public int getSelectCount() {
        return mListAdapter != null ? mListAdapter.getmSelectCount() : 0;
    }

    public int getListSize() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Any exception thrown while building or showing the dialog is logged, and no dialog appears.
     */
    private void showDeleteTip() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.tip);
            // The message is formatted with the selection count at the moment the dialog opens,
            // and it is reused in the log entries of both buttons.
            final String deleteTipContent = getString(R.string.delete_count, mListAdapter.getmSelectCount());
            builder.setMessage(deleteTipContent);
            builder.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // 删除数据
                    HistoryBaseFragment.this.delete();
                    // After the subclass deletes, the adapter's checks are reset and the list
                    // returns to browse mode before the host's buttons are refreshed.
                    mListAdapter.revertCheckList();
                    isDelete = false;
                    mListAdapter.setDelete(isDelete);
                    mListAdapter.notifyDataSetChanged();
                    setEditBtnAndDeleteIcon();
                    if (mOnViewSetCallBack != null) {
                        // Passes the number of remaining items to the host.
                        mOnViewSetCallBack.setEditViewVisiblity(mList.size());
                    }

                    dialog.dismiss();
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, mPageName + "->删除->" + deleteTipContent + "->" + getString(R.string.ok));

                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, mPageName + "->删除->" + deleteTipContent + "->" + getString(R.string.cancel));

                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            FSLogcat.e(TAG, "", e);
        }
    }

    /**
     * Called only from the dialog's OK button; implementations remove the checked records using
     * the adapter's check and section maps.
     */
    protected abstract void delete();

    /**
     * Also works before an adapter exists; in that case only the host's buttons are updated.
     */
    public void revertDeleteState() {
        isDelete = false;
        if (mListAdapter != null) {
            mListAdapter.setDelete(isDelete);
            mListAdapter.deselectAll();
        }

        setEditBtnAndDeleteIcon();
    }

    /*
     * 设置删除、编辑按钮
     */
    private void setEditBtnAndDeleteIcon() {
        // Sends the selection count, the mode and the list size to the host; skipped when no
        // callback is attached.
        if (mOnViewSetCallBack != null) {
            mOnViewSetCallBack.setDeleteButton(getSelectCount());
            mOnViewSetCallBack.setEditView(isDelete);
            mOnViewSetCallBack.setSelectView(getSelectCount(), getListSize());

        }
    }

    protected void showNoContentView() {
        mNoContentView.setVisibility(View.VISIBLE);
        mNoContentView.setImageAndText(R.drawable.nohistorydata, R.string.noviewinghistory);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnViewSetCallBack, or this cast throws
        // ClassCastException during attach.
        mOnViewSetCallBack = (OnViewSetCallBack) activity;
    }

    /**
     * Implemented by the host activity to update its own edit, delete and select-all controls from
     * this fragment's state.
     */
    public interface OnViewSetCallBack {
        public void setDeleteButton(int count);

        public void setEditViewVisiblity(int visiblity);

        public void setEditView(boolean isDelete);

        public void setSelectView(int selectCount, int size);
    }
}
