/*
 * Shows one of three popup windows over a live player. The constructor picks the kind once by type
 * and builds one PopupProvider subclass, and every show, isShowing, dismiss and destroy call is
 * forwarded to it. Each call does nothing when no provider was built. The volume/brightness
 * provider starts a volume monitor when it is built and rebuilds its window on each show. Its seek
 * bars write to the system volume and the window brightness, and monitor callbacks push outside
 * volume changes back into the bar. The gesture-slide provider applies a volume step measured from
 * the volume at slide start, and the guide provider is a full-size overlay that touches pass
 * through.
 */
package com.obrilor.video.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.obrilor.video.live.LiveUtils.LiveBrightnessController;
import com.obrilor.video.live.LiveUtils.LiveVolumeController;
import com.obrilor.video.live.LiveUtils.LiveVolumeMonitor;
import com.obrilor.video.live.LiveUtils.LiveVolumeMonitor.VolumeChangedListener;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.widget.VerticalSeekBar;
import com.zhadui.jl.R;

public class LivePopupDisplayer {
    
    /**
     * Each constant maps to exactly one provider class in the LivePopupDisplayer constructor.
     */
    public enum PopupType {
        GESTUREGUIDER,  /* 手势说明 */
        GESTURESLIDE,   /* 手势滑动挤出的音量窗口 */
        VBSET           /* 音量和亮度设置窗口 */
    }

    public static class VBSetPopupProvider extends PopupProvider {

        private static final String TAG = "VBSetPopupProvider";

        private VerticalSeekBar mVolumeSeekbar;
        private VerticalSeekBar mBrightnessSeekbar;
        private ImageView mVolumeBtn;

        private LiveVolumeMonitor mVolumeMonitor;

        /**
         * This is the volume restored when the mute button is pressed at volume 0. It starts at
         * 50, so unmuting a volume that was already 0 before any mute gives 50. It is overwritten
         * each time the button mutes.
         */
        private int mSavedVolumeBeforeMute = 50;
        private int mCurrentVolume = 0;

        /**
         * Cleared only while a monitor callback moves the volume bar, so onProgressChanged updates
         * the icon but does not write the same volume back to the system.
         */
        private boolean isNeedSetVolume = true;

        private LiveVolumeMonitor.VolumeChangedListener mVolumeChangedListener = new VolumeChangedListener() {

            @Override
            public void onVolumeChanged(Intent data) {
                // Changes while the window is hidden are ignored here. showAtLocation reads the
                // current volume anyway before it shows the window.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    isNeedSetVolume = false;
                    updateVolume(data);
                    isNeedSetVolume = true;
                }
            }
        };

        private OnClickListener mVolumeListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Exactly 0 counts as muted. At volume 0 the click restores the saved level, and
                // otherwise it saves the current level and sets 0. Changing the bar's progress
                // also fires onProgressChanged, which writes that same volume again.
                boolean isMute = LiveVolumeController.getCurrentVolume(mActivity) == 0 ? true : false;

                if (isMute) {
                    LiveVolumeController.setVolume(mActivity, mSavedVolumeBeforeMute);
                    mVolumeSeekbar.setProgress(mSavedVolumeBeforeMute);
                    setVolumeBtnImageResource();
                } else {
                    mSavedVolumeBeforeMute = LiveVolumeController.getCurrentVolume(mActivity);
                    LiveVolumeController.setVolume(mActivity, 0);
                    mVolumeSeekbar.setProgress(0);
                    setVolumeBtnImageResource();
                }

            }
        };

        private OnSeekBarChangeListener mVBSeekListener = new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                /* do nothing */

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                /* do nothing */
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both bars share this listener and are told apart by view id. Progress is passed
                // to the controllers unscaled.
                switch (seekBar.getId()) {
                case R.id.live_volume_seekbar:
                    // The icon follows the bar's progress here, not a fresh read of the system
                    // volume.
                    if (seekBar.getProgress() == 0) {
                        mVolumeBtn.setImageResource(R.drawable.icon_player_fs_silent_img);
                    } else {
                        mVolumeBtn.setImageResource(R.drawable.icon_mp_volume);
                    }
                    // This is false only inside onVolumeChanged, which keeps a system change from
                    // being echoed back to the system.
                    if (isNeedSetVolume) {
                        LiveVolumeController.setVolume(mActivity, progress);
                    }
                    break;

                case R.id.live_brightness_seekbar:
                    LiveBrightnessController.setCurrentWindowBrightness(mActivity, progress);
                    break;

                default:
                    break;
                }
            }
        };

        /**
         * The monitor starts before any view exists. Its callbacks have no effect until the window
         * is showing.
         */
        public VBSetPopupProvider(Activity activity) {
            super(activity);

            initVolumeObserver(activity);
            initView();
            initListener();
        }

        /**
         * Each run builds a new window and looks up new views, so the fields always point at the
         * latest window. Any earlier window has to be dismissed first, as showAtLocation does.
         */
        @SuppressLint("InflateParams")
        protected void initView() {
            LayoutInflater mInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater.inflate(R.layout.view_live_adjustment, null);

            mVolumeSeekbar = (VerticalSeekBar) view
                    .findViewById(R.id.live_volume_seekbar);
            mBrightnessSeekbar = (VerticalSeekBar) view
                    .findViewById(R.id.live_brightness_seekbar);
            mVolumeBtn = (ImageView) view.findViewById(R.id.live_volume_img);

            int width = mActivity.getResources().getDimensionPixelSize(
                    R.dimen.player_fs_adjust_win_width);
            int height = mActivity.getResources().getDimensionPixelSize(
                    R.dimen.player_fs_adjust_win_height);

            mPopupWindow = new PopupWindow(view, width, height);
            mPopupWindow.setFocusable(true);
            // A background drawable together with focusable and outside-touchable lets a touch
            // outside the popup dismiss it.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOutsideTouchable(true);

            setVolumeBtnImageResource();
        }

        /**
         * This binds to the views from the latest initView, so it has to run right after it.
         */
        protected void initListener() {
            mVolumeBtn.setOnClickListener(mVolumeListener);
            mVolumeSeekbar.setOnSeekBarChangeListener(mVBSeekListener);
            mBrightnessSeekbar.setOnSeekBarChangeListener(mVBSeekListener);
        }

        private void initVolumeObserver(Context context) {
            mVolumeMonitor = new LiveVolumeMonitor(context, mVolumeChangedListener);
            FSLogcat.d(TAG, "startMonitor");
            mVolumeMonitor.startMonitor();
        }

        /**
         * Reads the volume from the controller, not from the broadcast. It then mirrors that value
         * into the bar and the icon.
         */
        private void updateVolume(Intent data) {
            mCurrentVolume = LiveVolumeController.getCurrentVolume(mActivity);
            mVolumeSeekbar.setProgress(mCurrentVolume);
            setVolumeBtnImageResource();
            FSLogcat.d(TAG, "mCurrentVolume==" + mCurrentVolume);
        }

        private void setVolumeBtnImageResource() {
            boolean isMute = LiveVolumeController.getCurrentVolume(mActivity) == 0;

            if (isMute) {
                mVolumeBtn.setImageResource(R.drawable.icon_player_fs_silent_img);
            } else {
                mVolumeBtn.setImageResource(R.drawable.icon_mp_volume);
            }
        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            // Drops the old window and builds a fresh one. It then seeds both bars from the live
            // volume and brightness, and seeding fires onProgressChanged, which writes those
            // values back when they differ from the new bar's starting progress.
            dismiss();
            initView();
            initListener();
            mVolumeSeekbar.setProgress(LiveVolumeController.getCurrentVolume(mActivity));
            mBrightnessSeekbar.setProgress(LiveBrightnessController.getCurrentWindowBrightness(mActivity));
            if (mPopupWindow != null) {
                mPopupWindow.showAtLocation(parent, gravity, x, y);
            }
        }

        @Override
        public void dismiss() {
            // Unlike the base class, this keeps mPopupWindow after dismissing it, and
            // showAtLocation replaces it on the next show.
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }

        @Override
        public void destroy() {
            // Stops the monitor once. Later calls do nothing because the field is cleared.
            if (mVolumeMonitor != null) {
                FSLogcat.d(TAG, "mVolumeMonitor != null ,stopMonitor");
                mVolumeMonitor.stopMonitor();
                mVolumeMonitor = null;
            }
        }
    }

    public static class GestureSlidePopupProvider extends PopupProvider {

        private ImageView mVolumeImage;
        private TextView mVolumeText;

        /**
         * True until the first show of a slide. After that, initialValue stays frozen, so each
         * increment is measured from the volume at slide start rather than stacking on earlier
         * steps.
         */
        private boolean isFirstShowWhenSlide = true;
        private int initialValue = 0;

        private View mPopupView = null;

        public GestureSlidePopupProvider(Activity activity) {
            super(activity);

            initView();
        }

        @SuppressLint("InflateParams")
        protected void initView() {

            LayoutInflater mInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater.inflate(R.layout.view_live_guesture_adjust,
                    null);
            mVolumeImage = (ImageView) view
                    .findViewById(R.id.live_gesture_vol_img);
            mVolumeText = (TextView) view.findViewById(R.id.live_vol_text);

            mPopupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupView = view;
        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y, int incrementVlaume) {
            // Captures the base volume only on the first show after a dismiss.
            if (isFirstShowWhenSlide) {
                initialValue = LiveVolumeController.getCurrentVolume(mActivity);
                isFirstShowWhenSlide = false;
            }
            LiveVolumeController.increaseVolume(mActivity, incrementVlaume, initialValue);
            // The label value is clamped here, not read back from the system. For example, a base
            // of 40 with +70 gives 110, shown as 100%. A base of 40 with -50 gives -10, shown as
            // 0% with the silent icon.
            int currentVolume = initialValue + incrementVlaume;
            if (currentVolume <= 0) {
                currentVolume = 0;
            } else if (currentVolume >= 100) {
                currentVolume = 100;
            }
            mVolumeText.setText(currentVolume + "%");
            if (currentVolume == 0) {
                mVolumeImage.setImageResource(R.drawable.icon_player_gesture_silent);
            } else {
                mVolumeImage.setImageResource(R.drawable.icon_player_gesture_volume);
            }
            mPopupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Centres the popup on the parent in screen coordinates. A parent at (0,100), 800 wide
            // and 400 tall, with a 200x100 popup gives x=(800-200)/2+0=300 and
            // y=(400-100)/2+100=250.
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            int offsetX = (parent.getWidth() - mPopupView.getMeasuredWidth()) / 2 + location[0];
            int offsetY = (parent.getHeight() - mPopupView.getMeasuredHeight()) / 2 + location[1];
            // Gravity 0 makes x and y absolute. showAtLocation does nothing if the window is
            // already showing, so update moves it on later slide steps, and -1 keeps its size.
            mPopupWindow.showAtLocation(parent, 0, offsetX, offsetY);
            mPopupWindow.update(offsetX, offsetY, -1, -1);
        }

        @Override
        public void dismiss() {
            // Keeps the window for reuse. Resetting the flag makes the next slide capture a new
            // base volume.
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            isFirstShowWhenSlide = true;
        }
    }

    public static class GestureGuiderPopupProvider extends PopupProvider {

        public GestureGuiderPopupProvider(Activity activity) {
            super(activity);

            initView();
        }

        @SuppressLint("InflateParams")
        protected void initView() {
            LayoutInflater mInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater.inflate(R.layout.view_live_gesture_guider,
                    null);

            mPopupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // A non-touchable window lets touches reach the views beneath the guide.
            mPopupWindow.setTouchable(false);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOutsideTouchable(true);
        }
    }

    /**
     * Holds the window and the activity, and subclasses create mPopupWindow. The default dismiss
     * also drops the window, so later show calls skip it unless a subclass overrides dismiss or
     * rebuilds the window.
     */
    public static abstract class PopupProvider {
        protected PopupWindow mPopupWindow = null;
        protected Activity mActivity = null;

        public PopupProvider(Activity activity) {
            mActivity = activity;
        }

        public void showAtLocation(View parent, int gravity, int x, int y) {
            if (mPopupWindow != null) {
                mPopupWindow.showAtLocation(parent, gravity, x, y);
            }
        }

        /**
         * Does nothing by default. Only the gesture-slide provider overrides it, reading the extra
         * value as a volume increment.
         */
        public void showAtLocation(View parent, int gravity, int x, int y, int optional) {
        }

        /**
         * Does nothing by default. Only the volume/brightness provider overrides it, to stop its
         * monitor.
         */
        public void destroy() {
        }

        public boolean isShowing() {
            return mPopupWindow != null && mPopupWindow.isShowing();
        }

        public void dismiss() {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        }
    }

    private PopupProvider mProvider = null;

    /**
     * A null type throws NullPointerException from the switch.
     */
    public LivePopupDisplayer(PopupType type, Activity activity) {
        switch (type) {
        case GESTUREGUIDER:
            mProvider = new GestureGuiderPopupProvider(activity);
            break;
        case GESTURESLIDE:
            mProvider = new GestureSlidePopupProvider(activity);
            break;
        case VBSET:
            mProvider = new VBSetPopupProvider(activity);
            break;
        default:
            break;
        }
    }

    public void showPopupWindow(View parent, int gravity, int x, int y) {
        // A null parent makes this a no-op rather than an error.
        if (parent != null && mProvider != null) {
            mProvider.showAtLocation(parent, gravity, x, y);
        }
    }

    public void showPopupWindow(View parent, int gravity, int x, int y, int optional) {
        if (parent != null && mProvider != null) {
            mProvider.showAtLocation(parent, gravity, x, y, optional);
        }
    }

    public boolean isShowing() {
        return (mProvider != null) && mProvider.isShowing();
    }

    public void dissmissPopupWindow() {
        if (mProvider != null) {
            mProvider.dismiss();
        }
    }

    public void destroy() {
        if (mProvider != null) {
            mProvider.destroy();
        }
    }

}
