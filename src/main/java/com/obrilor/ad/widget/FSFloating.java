/*
 * Shows a floating ad as a single icon inside an inflated layout. addTask stores the ad entity,
 * picks a material Type from its format and starts a download through FSDownload. When the file is
 * ready, the load callback replaces the entity's material with the local path, draws it into the
 * icon and reports READY to the state listener. Clicks on the frame or the icon both forward the
 * current entity to the click listener. destroy empties the frame and drops the view references.
 */
package com.obrilor.ad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrilor.ad.R;
import com.obrilor.ad.callback.FSAdCallBack;
import com.obrilor.ad.callback.FSAdUnifiedInterface;
import com.obrilor.ad.callback.FSOnClickListener;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.ad.download.FSDownload;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSAdEntity.AD;
import com.obrilor.video.logger.FSLogcat;

import java.util.List;

/**
 * 浮窗广告
 */
public class FSFloating extends LinearLayout implements FSAdUnifiedInterface<FSAdEntity.AD>{
    public static String TAG = "FSFloatingView";

    private FrameLayout mBase;
    private ImageView mIcon;
    /**
     * The ad set by the latest addTask; clicks and state changes report this object, and it is
     * null before the first addTask.
     */
    private AD mEntity;
    private FSOnClickListener<AD> mWindowClickListener;
    private FSOnStateChangeListener<AD> mStateChangeListener;

    public FSFloating(Context context) {
        super(context);
        init();
    }

    @SuppressLint("NewApi")
    public FSFloating(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FSFloating(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Views must be looked up before listeners can be attached to them, so initView runs
        // first.
        initView();
        initListener();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_floating_widow, this, true);
        mBase = (FrameLayout)findViewById(R.id.floating_base);
        mIcon = (ImageView)findViewById(R.id.floating_icon);
    }

    private void initListener() {
        mBase.setOnClickListener(mClickListener);
        mIcon.setOnClickListener(mClickListener);
    }

    /**
     * Instance field initializers run before the constructor body calls init(), so this listener
     * is already set when initListener attaches it.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mWindowClickListener != null)
                mWindowClickListener.onClick(mEntity);
        }
    };

    /**
     * 加载广告素材回调接口
     */
    private FSAdCallBack.OnLoadMaterial mLoadMaterialCallback = new FSAdCallBack.OnLoadMaterial() {
        @Override
        public void onSuccess(SLMResp resp) {
            try {
                // The entity's material is switched from the remote URL to the local path, so
                // later readers of the entity see the downloaded file.
                mEntity.setMaterial(resp.getLocalPath());
                setIcon(resp.getLocalPath());
                onStateChanged(FSOnStateChangeListener.State.READY);
            } catch (Exception e) {
                FSLogcat.e(TAG, "error:", e);
            }
        }

        @Override
        public void onFailed(ELMResp resp) {}
    };

    public void setIcon(String path) {
        if (path != null) {
            // BitmapDrawable.createFromPath decodes the file; if it cannot be decoded the result
            // is null and the icon is cleared.
            mIcon.setImageDrawable(BitmapDrawable.createFromPath(path));
        }
    }

    /**
     * 状态通知回调
     */
    private final void onStateChanged(FSOnStateChangeListener.State state) {
        if (mStateChangeListener != null) {
            mStateChangeListener.onStateChanged(mEntity, state);
        }
    }

    private void destoryBase() {
        try {
            // Removes the frame's children and drops the reference; an exception here does not
            // stop destroy from reaching recycleIcon.
            mBase.removeAllViews();
            mBase = null;
        } catch (Exception e) {}
    }

    private void recycleIcon() {
        try {
            Drawable drawable = mIcon.getDrawable();
            // Detaching the drawable's callback removes its reference back to the ImageView before
            // the view reference is dropped.
            if (drawable != null)
                mIcon.getDrawable().setCallback(null);
            mIcon = null;
        } catch (Exception e) {}
    }

    @Override
    public boolean addTask(AD entity) {
        // A null entity is refused with false, leaving the current entity and any running download
        // untouched.
        if (entity == null)
            return false;
        mEntity = entity;
        // 下载素材
        FSDownload.Type type = FSDownload.getAdType(mEntity.getFormat());
        String remoteMaterial = mEntity.getMaterial();
        FSDownload.getInstance().loadMaterial(type, remoteMaterial, mLoadMaterialCallback);
        return true;
    }

    @Override
    public boolean addTasks(List<AD> entitys) {
        // Batches are not accepted: returns false and stores nothing.
        return false;
    }

    @Override
    public void setOnClickListener(FSOnClickListener<AD> listener) {
        mWindowClickListener = listener;
    }

    @Override
    public void setOnStateChangeListener(FSOnStateChangeListener<AD> listener) {
        this.mStateChangeListener = listener;
    }

    @Override
    public void destroy() {
        destoryBase();
        recycleIcon();
    }
}
