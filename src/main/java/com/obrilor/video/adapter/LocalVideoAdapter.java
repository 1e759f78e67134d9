/*
 * Lists locally stored videos with thumbnail, name without extension, path, m:ss duration and size
 * in MB. In delete mode a per-row toggle replaces the click background. mCheckedList keeps toggle
 * states by position and mUserDeleteNum keeps the number checked. Each toggle reports back to the
 * hosting DownloadActivity: restoreDeleteView at zero, deleteView with the count above zero.
 * initChecked must be re-run whenever the list size changes, because getView indexes mCheckedList
 * by position.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.activity.DownloadActivity;
import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.utils.FSImageLoader;
import com.zhadui.jl.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LocalVideoAdapter extends BaseAdapter {
    private DownloadActivity mDownloadActivity;
    /**
     * Number of checked rows, kept by toggle clicks; callers reset it through setmUserDeleteNum.
     */
    private int mUserDeleteNum;
    private LayoutInflater mInflater;
    private List<FSDbLocalVideoEntity> mLocalVideoEntity;
    private boolean isDeleteState = false;
    private ArrayList<Boolean> mCheckedList;

    public LocalVideoAdapter(Context context, List<FSDbLocalVideoEntity> localVideoEntity) {
        // The context must be a DownloadActivity; any other Context makes this cast throw
        // ClassCastException.
        this.mDownloadActivity = (DownloadActivity) context;
        this.mInflater = LayoutInflater.from(context);
        this.mLocalVideoEntity = localVideoEntity;
        initChecked();
    }

    /**
     * Rebuilds one false flag per current entry, clearing every selection.
     */
    public void initChecked() {
        mCheckedList = new ArrayList<Boolean>();
        for (int i = 0; i < mLocalVideoEntity.size(); i++)
            mCheckedList.add(false);
    }

    @Override
    public int getCount() {
        return mLocalVideoEntity.size();
    }

    @Override
    public Object getItem(int position) {
        return mLocalVideoEntity.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FSDbLocalVideoEntity fileListItem = mLocalVideoEntity.get(position);
        // Any exception while binding is printed, and the row is returned as far as it got bound.
        try {
            LocalVideoHolder localVideoHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.localvideo_listview_model, null);
                localVideoHolder = new LocalVideoHolder();
                localVideoHolder.localVideoIcon = (ImageView) convertView.findViewById(R.id.listviewmodeliv);
                localVideoHolder.clickBg = (ImageView) convertView.findViewById(R.id.clickbg);
                localVideoHolder.localVideoName = (TextView) convertView.findViewById(R.id.localvideo_name);
                localVideoHolder.localVideoPath = (TextView) convertView.findViewById(R.id.localvideo_path);
                localVideoHolder.locaVideoSize = (TextView) convertView.findViewById(R.id.localvideo_size);
                localVideoHolder.localVideoTimeLength = (TextView) convertView.findViewById(R.id.timelength);
                localVideoHolder.toggleButton = ((ToggleButton) convertView.findViewById(R.id.localvideo_delete_check));
                convertView.setTag(localVideoHolder);
            } else {
                localVideoHolder = (LocalVideoHolder) convertView.getTag();
            }
            localVideoHolder.toggleButton.setOnClickListener(new MyOnClickListener(position));

            if (localVideoHolder.toggleButton != null) {
                if (isDeleteState()) {
                    localVideoHolder.clickBg.setVisibility(View.GONE);
                    // Relies on mCheckedList having at least position + 1 entries, as initChecked
                    // provides for the current data.
                    localVideoHolder.toggleButton.setChecked(mCheckedList.get(position).booleanValue());
                    localVideoHolder.toggleButton.setVisibility(View.VISIBLE);
                } else {
                    localVideoHolder.clickBg.setVisibility(View.VISIBLE);
                    localVideoHolder.toggleButton.setVisibility(View.GONE);
                }
            }
            if (!TextUtils.isEmpty(fileListItem.getThumbnail())) {
                String url = "file://" + fileListItem.getThumbnail();
                FSImageLoader.displayNoDef(url, localVideoHolder.localVideoIcon);
            } else {
                localVideoHolder.localVideoIcon.setImageResource(R.drawable.localvideodefaulticon);
            }
            localVideoHolder.localVideoName.setText(handleVideoName(fileListItem.getName()));
            localVideoHolder.localVideoPath.setText(fileListItem.getPath());
            localVideoHolder.localVideoTimeLength.setText(countTimeLenght(fileListItem.getDuration()));
            localVideoHolder.locaVideoSize.setText(getLocalVideoSize(fileListItem.getSize()) + "MB");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Strips only the last extension: "clip.part.mp4" gives "clip.part". A name with no dot gives
     * an empty string, and a null name is caught, also giving empty.
     */
    private String handleVideoName(String name) {
        String videoName = "";
        try {
            int lastPoint = name.lastIndexOf(".");
            if (-1 != lastPoint) {
                videoName = name.substring(0, lastPoint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoName;
    }

    /**
     * Turns milliseconds into m:ss, padding seconds below 10: 125,000 ms gives "2:05". Minutes are
     * not folded into hours, so 3,725,000 ms gives "62:05".
     */
    private String countTimeLenght(long timeLength) {
        String time = "";
        try {
            long minute = timeLength / 60000L;
            long second = (timeLength - minute * 60000L) / 1000L;
            if (second >= 0L && second < 10L) {
                time = minute + ":0" + second;
            } else {
                time = minute + ":" + second;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Converts bytes to MB with one decimal, then drops a trailing zero decimal: 1,572,864 gives
     * "1.5", and 2,097,152 gives "2.0", then "2". The split uses the locale's decimal separator,
     * quoted because "." is a regex metacharacter, so comma locales work too.
     */
    private String getLocalVideoSize(long size) {
        String formatSize = "";
        try {
            DecimalFormat df = new DecimalFormat("0.0");
            df.setMinimumFractionDigits(1);
            df.setMaximumFractionDigits(1);
            formatSize = df.format((double) size / (1024.0d * 1024));
            String[] result = formatSize.split(Pattern.quote(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator())));
            if (result[result.length - 1].equals("0")) {
                formatSize = result[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatSize;
    }

    /**
     * Passes the current checked count to the activity so it can update its delete controls.
     */
    public void showUserSelecedItem() {
        this.mDownloadActivity.deleteView(mUserDeleteNum);
    }

    public boolean isDeleteState() {
        return isDeleteState;
    }

    /**
     * Flips delete mode; the overload below sets it outright. Neither refreshes the list.
     */
    public void setDeleteState() {
        isDeleteState = !isDeleteState;
    }
    public void setDeleteState(boolean deleteState) {
        isDeleteState = deleteState;
    }

    public int getmUserDeleteNum() {
        return mUserDeleteNum;
    }

    public void setmUserDeleteNum(int mUserDeleteNum) {
        this.mUserDeleteNum = mUserDeleteNum;
    }

    public ArrayList<Boolean> getmCheckedList() {
        return mCheckedList;
    }

    public void setmChecked(ArrayList<Boolean> mCheckedList) {
        this.mCheckedList = mCheckedList;
    }

    public class MyOnClickListener implements View.OnClickListener {
        public int mPosition;

        public MyOnClickListener(int position) {
            mPosition = position;
        }

        /**
         * Records the toggle's new state, then adjusts the count. At zero the activity restores
         * its normal view, above zero it gets the new count, and a negative count triggers
         * neither.
         */
        @Override
        public void onClick(View v) {
            ToggleButton userCheck = (ToggleButton) v;
            mCheckedList.set(mPosition, userCheck.isChecked());
            if (userCheck.isChecked())
                mUserDeleteNum++;
            else
                mUserDeleteNum--;
            if (mUserDeleteNum == 0) {
                mDownloadActivity.restoreDeleteView();
            } else if (mUserDeleteNum > 0) {
                showUserSelecedItem();
            }
        }
    }

    private class LocalVideoHolder {
        ImageView localVideoIcon;
        ImageView clickBg;
        TextView localVideoName;
        ToggleButton toggleButton;
        TextView localVideoPath;
        TextView localVideoTimeLength;
        TextView locaVideoSize;
    }
}
