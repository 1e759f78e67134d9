/*
 * Shows a cover over the small-screen live player with two header variants. show() reveals the
 * temporary layout, hide(true) swaps to the permanent layout, and hide(false) hides the whole
 * view. The back and small-to-full buttons in both layouts feed one click listener, which calls
 * the matching callback. Either callback may be null, and a click is then ignored.
 */
package com.obrilor.video.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zhadui.jl.R;

public class LiveSmallScreenCoverView extends LinearLayout {

    public interface OnSmallToFullCallBack {
        void onSmallToFullScreen();
    }

    public interface OnBackCallback {
        void onBack();
    }

    private OnSmallToFullCallBack mSmallToFullCallBack;
    private OnBackCallback mBackCallback;

    private LinearLayout mTemporaryLayout;
    private LinearLayout mPermanentLayout;
    private ImageView mTemporaryBackImage;
    private ImageView mTemporarySmallToFullImage;
    private ImageView mPermanentBackImage;
    private ImageView mPermanentSmallToFullImage;
    private TextView mTitle;
    private SeekBar mSeekBar;

    /**
     * Each pair of ids, temporary and permanent, maps to the same callback. Clicks from any other
     * view fall through the switch.
     */
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.live_samll_screen_cover_back_img:
            case R.id.live_samll_screen_cover_permanent_back_img:
                if (mBackCallback != null) {
                    mBackCallback.onBack();
                }
                break;
            case R.id.live_small_to_full_btn:
            case R.id.live_permanent_small_to_full_btn:
                if (mSmallToFullCallBack != null) {
                    mSmallToFullCallBack.onSmallToFullScreen();
                }
                break;
            }
        }
    };

    public LiveSmallScreenCoverView(Context context) {
        super(context);

        // initView has to run first, since initListener binds to the views it finds.
        initView();
        initListener();
    }

    public void setOnSmallToFullScreenCallback(OnSmallToFullCallBack cb) {
        mSmallToFullCallBack = cb;
    }

    public void setOnBackCallback(OnBackCallback cb) {
        mBackCallback = cb;
    }

    public void setLivePlayer(LiveCoverView.LivePlayerControl control) {
    }

    public void show() {
        mPermanentLayout.setVisibility(View.GONE);
        mTemporaryLayout.setVisibility(View.VISIBLE);
        this.setVisibility(View.VISIBLE);
    }

    public void hide(boolean isRatain) {
        // With true, only the permanent header stays visible. With false, the whole cover is
        // hidden but the layouts keep their current visibility.
        if (isRatain == true) {
            mPermanentLayout.setVisibility(View.VISIBLE);
            mTemporaryLayout.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    public void setTitle(final String title) {
        mTitle.setText(title);
    }

    private void initView() {
        // Inflating with this as root and attaching lets findViewById on this view find the
        // layout's children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_live_small_screen_cover, this, true);
        mTemporaryLayout = (LinearLayout) findViewById(R.id.live_samll_screen_cover_temp_root);
        mPermanentLayout = (LinearLayout) findViewById(R.id.live_samll_screen_cover_permanent_root);
        mTemporaryBackImage = (ImageView) findViewById(R.id.live_samll_screen_cover_back_img);
        mTitle = (TextView) findViewById(R.id.live_samll_screen_cover_title);
        mSeekBar = (SeekBar) findViewById(R.id.live_samll_screen_cover_play_seekbar);
        // Disabled so the user cannot drag the bar.
        mSeekBar.setEnabled(false);
        mTemporarySmallToFullImage = (ImageView) findViewById(R.id.live_small_to_full_btn);
        mPermanentBackImage = (ImageView) findViewById(R.id.live_samll_screen_cover_permanent_back_img);
        mPermanentSmallToFullImage = (ImageView) findViewById(R.id.live_permanent_small_to_full_btn);
        adjustView();
    }

    private void adjustView() {
    }
    
    /**
     * All four buttons share one listener, which tells them apart by view id.
     */
    private void initListener() {
        mTemporaryBackImage.setOnClickListener(mClickListener);
        mTemporarySmallToFullImage.setOnClickListener(mClickListener);
        mPermanentBackImage.setOnClickListener(mClickListener);
        mPermanentSmallToFullImage.setOnClickListener(mClickListener);
    }

}
