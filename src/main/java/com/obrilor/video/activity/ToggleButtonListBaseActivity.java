/*
 * Runs a list screen, grouped into sections, that has an edit mode for picking rows and deleting
 * them. onCreate inflates the layout, binds the views and wires every click to this class. The
 * isDelete flag holds the edit mode, and each change to it is passed to mListAdapter with
 * setDelete followed by a redraw. The adapter owns the per-row checks and the selection count, and
 * setEditBtnAndDeleteIcon rebuilds the title bar and delete bar from that count. A subclass
 * supplies mList, mListAdapter, onListItemClick and delete(), and calls refreshData when the data
 * changes.
 */
package com.obrilor.video.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilor.fwidget.adapter.FSHeadListViewBaseAdapter;
import com.obrilor.fwidget.widget.FSNoContentView;
import com.obrilor.video.adapter.ToggleButtonListBaseAdapter;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.zhadui.jl.R;

import java.util.List;

/***
 * 描述：带编辑操作的Listview基类</br>
 */
public abstract class ToggleButtonListBaseActivity<T> extends FSBaseActivity implements View.OnClickListener {

    public static final String TAG = "ToggleButtonListBaseActivity";

    protected TextView mCommonTitle;
    
    protected ListView mContentListView;
    
    protected ToggleButtonListBaseAdapter<T> mListAdapter;
    
    protected LinearLayout mSelectAllView;
    
    protected TextView mEditTView;

    protected TextView mDeleteButton;

    protected TextView mSelectTView;

    /**
     * Rows shown by the list; its size is compared with the adapter's selection count to choose
     * between select-all and deselect-all, and refreshData treats null the same as empty.
     */
    protected List<T> mList;
    
    protected FSNoContentView mNoContentView;
    
    /**
     * True while rows can be checked for deletion; back handling and the delete button read it,
     * and it is pushed into the adapter whenever it changes.
     */
    protected boolean isDelete = false;
    
    /**
     * Prefix for action log entries; if a subclass never sets it, Java string concatenation writes
     * "null" in its place.
     */
    protected String mPageName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts window features requested before setContentView, so this call must
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_medialist_base);
        // initView must run before setListeners, because the listeners are attached to the views
        // it finds.
        initView();
        setListeners();
    }

    private void initView() {
        mCommonTitle = (TextView) findViewById(R.id.view_comment_title);
        mSelectAllView = (LinearLayout) findViewById(R.id.media_list_select_view);
        mEditTView = (TextView) findViewById(R.id.view_title_delete_text);
        mDeleteButton = (TextView) findViewById(R.id.view_delete_num);
        mContentListView = (ListView) findViewById(R.id.media_list_listview);
        mSelectTView = (TextView) findViewById(R.id.view_select_all);
        mNoContentView = (FSNoContentView) findViewById(R.id.media_list_no_content);
    }

    private void setListeners() {
        findViewById(R.id.view_back_layout).setOnClickListener(this);
        mSelectAllView.setOnClickListener(this);
        mEditTView.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mSelectTView.setOnClickListener(this);
        mContentListView.setOnItemClickListener(mOnItemClickListener);
        mContentListView.setOnItemLongClickListener(mOnItemLongClickListener);
    }

    /**
     * A long press enters edit mode with the pressed row already checked.
     */
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            
            // Pattern {0, 20} means no delay, then 20 ms of vibration; a repeat index of -1 plays
            // it once.
            long[] vibratorPatter = new long[] {0, 20 };// 停止 开启
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            FSHeadListViewBaseAdapter adapter = (FSHeadListViewBaseAdapter) parent.getAdapter();
            
            // Converts the flat list position into a section number and an index within that
            // section, which are the keys the adapter's check map uses.
            int section = adapter.getSectionForPosition(position);
            int pos = adapter.getPositionInSectionForPosition(position);
            if( vibrator != null ) {
                vibrator.vibrate(vibratorPatter, -1);
            }
            
            // Nothing changes if edit mode is already on or the adapter reports -1 for the
            // in-section position; the press still vibrates and returns true, which consumes the
            // event so no item click follows it.
            if( !isDelete && pos != -1 ) {
                isDelete = true;
                mListAdapter.setDelete(isDelete);
                mListAdapter.setCheckMap(section, pos, true);
                // The count is set to 1 because the long-pressed row is the only one checked at
                // this point.
                mListAdapter.setmSelectCount(1);
                
                setEditBtnAndDeleteIcon();
                mListAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * Passes ordinary taps to the subclass as a section and an in-section position, and drops any
     * position the adapter reports as -1.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            FSHeadListViewBaseAdapter adapter = (FSHeadListViewBaseAdapter) parent.getAdapter();
            int section = adapter.getSectionForPosition(position);
            int pos = adapter.getPositionInSectionForPosition(position);

            if( pos != -1 ) {
                onListItemClick(parent, section, pos, id);
            }
        }
    };

    protected abstract void onListItemClick(AdapterView<?> parent, int section, int position, long id);
    
    /**
     * @Description: 关闭全选窗口
     */
    private void dissmissSelectAllWindow() {
        if( mSelectAllView.getVisibility() == View.VISIBLE ) {
            mSelectAllView.setVisibility(View.GONE);
        }
    }

    /**
     * With a null or empty mList the no-content view appears and the edit button is hidden
     * (INVISIBLE keeps its space). Otherwise the section and check maps are rebuilt from mList
     * before the redraw, which clears earlier checks; this step is skipped while the adapter is
     * still null.
     */
    public void refreshData() {
        if( mList == null || mList.size() == 0 ) {
            mNoContentView.setVisibility(View.VISIBLE);
            mEditTView.setVisibility(View.INVISIBLE);
        }
        else {
            mNoContentView.setVisibility(View.GONE);
            mEditTView.setVisibility(View.VISIBLE);
            if( mListAdapter != null ) {
                mListAdapter.initSectionMap(mList);
                mListAdapter.initCheckMap();
                mListAdapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * The title-bar back view, the edit toggle, select-all and the delete button all route through
     * this one listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.view_back_layout:
                handleBackOnClick();
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, mPageName + "->返回");
                break;
            /**
             * 编辑，取消按钮
             */
            case R.id.view_title_delete_text:
                handleEditOnClick();
                break;

            /**
             * 全选，取消全选
             */
            case R.id.view_select_all:
                handleSelectAllClick();
                break;

            /**
             * 删除按钮
             */
            case R.id.view_delete_num:
                handleDeleteOnClick();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same path as the title back view; returning true stops
        // the default finish, so back leaves edit mode first and closes the screen only on a
        // second press.
        if( KeyEvent.KEYCODE_BACK == keyCode ) {
            handleBackOnClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Recomputes the bar labels whenever the adapter reports a row toggle, so the count shown on
     * the delete button stays in step with the checks.
     */
    protected ToggleButtonListBaseAdapter.ToggleOnClick mToggleOnClick = new ToggleButtonListBaseAdapter.ToggleOnClick() {
        @Override
        public void notityButtonClick() {
            setEditBtnAndDeleteIcon();
        }
    };

    private void handleBackOnClick() {
        // Back in edit mode only leaves edit mode, clearing every selection; outside edit mode it
        // closes the activity.
        if( isDelete ) {
            revertDeleteState();
            dissmissSelectAllWindow();
        }
        else {
            finish();
        }
    }

    /**
     * Toggles edit mode. Leaving it clears the selections through revertDeleteState, and entering
     * it only refreshes the labels. In both cases the new flag is pushed to the adapter and the
     * list redraws.
     */
    private void handleEditOnClick() {

        if( isDelete ) {
            isDelete = false;
            revertDeleteState();
        }
        else {
            isDelete = true;
            setEditBtnAndDeleteIcon();
            
        }
        FSLogcat.e(TAG, "isDelete===" + isDelete);
        mListAdapter.setDelete(isDelete);
        mListAdapter.notifyDataSetChanged();
    }

    private void handleDeleteOnClick() {
        
        // The confirmation dialog opens only in edit mode with at least one row selected. With
        // zero selected, setEditBtnAndDeleteIcon has already made this button unclickable.
        if( isDelete ) {
            if( mListAdapter.getmSelectCount() > 0 ) {
                showDeleteTip();
            }
        }
        FSLogcat.e(TAG, "isDelete===" + isDelete);
        mListAdapter.setDelete(isDelete);
        mListAdapter.notifyDataSetChanged();
    }

    private void handleSelectAllClick() {
        // Example: with 3 of 5 rows selected every row gets selected; with 5 of 5 every row is
        // cleared. The labels are then rebuilt from the new count.
        if( mListAdapter.getmSelectCount() != mList.size() ) {
            mListAdapter.selectAll();
            FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                    mPageName + "->" + getString(R.string.edit) + "->全选");
        }
        else {
            mListAdapter.deselectAll();
            FSLogger.getInstance()
                    .logi(FSLogger.LT.ACTION, mPageName + "->" + getString(R.string.edit) + "->取消全选");
        }
        setEditBtnAndDeleteIcon();
    }

    /**
     * @Description: 显示删除对话框
     */
    private void showDeleteTip() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tip);
            // The message is formatted with the current selection count, such as 2 when two rows
            // are checked.
            String deleteTipContent = getString(R.string.delete_count, mListAdapter.getmSelectCount());
            builder.setMessage(deleteTipContent);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // delete() runs before revertCheckList, so the subclass still sees the checked
                    // rows; only afterwards are the checks reset and edit mode left.
                    delete();
                    mListAdapter.revertCheckList();
                    isDelete = false;
                    mListAdapter.setDelete(isDelete);
                    mListAdapter.notifyDataSetChanged();
                    setEditBtnAndDeleteIcon();
                    dissmissSelectAllWindow();
                    // When the deletion empties the list, the edit button is hidden, just as
                    // refreshData does for an empty list.
                    if( mList.size() == 0 ) {
                        mEditTView.setVisibility(View.INVISIBLE);
                    }
                    dialog.dismiss();
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                            mPageName + "->删除->" + getString(R.string.delete_count) + "->"
                                    + getString(R.string.ok));
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    FSLogger.getInstance().logi(
                            FSLogger.LT.ACTION,
                            mPageName + "->删除->" + getString(R.string.delete_count) + "->"
                                    + getString(R.string.cancel));
                }

            });
            Dialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Subclass hook that removes the selected rows from mList and from whatever store backs them.
     */
    protected abstract void delete();

    /**
     * @Description: 取消删除状态
     */
    private void revertDeleteState() {
        
        // Clears the flag and all checks, then rebuilds the labels. The select-all text is set
        // once more after the rebuild, so it always ends as select_all.
        isDelete = false;
        mListAdapter.setDelete(isDelete);
        mListAdapter.deselectAll();
        setEditBtnAndDeleteIcon();
        mSelectTView.setText(getString(R.string.select_all));
        
    }

    /**
     * @Description: 设置编辑按钮和删除按钮状态
     */
    private void setEditBtnAndDeleteIcon() {
        // Example: with 2 rows selected the delete button shows selected_count formatted with 2,
        // in the cancel colour, and is clickable. With 0 it shows the plain delete text in the
        // edit colour and ignores clicks.
        if( mListAdapter.getmSelectCount() > 0 ) {
            String content = getString(R.string.selected_count, mListAdapter.getmSelectCount());
            mDeleteButton.setClickable(true);
            mDeleteButton.setText(content);
            mDeleteButton.setTextColor(getResources().getColor(R.color.cancel_text));
        }
        else {
            mDeleteButton.setText(getString(R.string.delete));
            mDeleteButton.setTextColor(getResources().getColor(R.color.edit_text));
            mDeleteButton.setClickable(false);
        }

        // 全选按钮状态设置
        if( mListAdapter.getmSelectCount() == mList.size() ) {
            // The count equals the list size, so the button offers deselect-all; an empty list
            // with nothing selected also lands here, because 0 equals 0.
            mSelectTView.setText(getString(R.string.deselect_all));
        }
        else {
            mSelectTView.setText(getString(R.string.select_all));
        }

        // 编辑按钮状态设置
        if( isDelete ) {
            // In edit mode the edit button turns into Cancel and the select-all bar is shown;
            // outside edit mode it reads Edit and the bar is hidden.
            mEditTView.setTextColor(getResources().getColor(R.color.cancel_text));
            mEditTView.setText(getString(R.string.cancel));
            mSelectAllView.setVisibility(View.VISIBLE);
        }
        else {
            mEditTView.setTextColor(getResources().getColor(R.color.edit_text));
            mEditTView.setText(getString(R.string.edit));
            dissmissSelectAllWindow();
        }

    }

}
