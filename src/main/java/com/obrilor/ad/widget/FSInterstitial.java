/*
 * Shows a pause ad image with a close button, sizing the whole widget so the image fits inside a
 * density-scaled maximum box. At construction it inflates its layout into itself, hides the close
 * button, wires the click listeners and computes maxWidth and maxHeight. addTask starts a material
 * download. The load callback swaps the entity's material to the local path, and setImage shows
 * the image, resizes the widget by the image's aspect ratio and reveals the close button before
 * READY is reported. Closing hides the widget and reports CLOSE; destroy frees the image, drops
 * the listeners and hides the widget.
 */
package com.obrilor.ad.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrilor.ad.R;
import com.obrilor.ad.callback.FSAdCallBack;
import com.obrilor.ad.callback.FSAdUnifiedInterface;
import com.obrilor.ad.callback.FSOnClickListener;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.ad.download.FSDownload;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSAdEntity.AD;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSScreen;

import java.util.List;

/**
 * 暂停贴片广告
 */
public class FSInterstitial extends FrameLayout implements FSAdUnifiedInterface<FSAdEntity.AD> {
    public static String TAG = "FSPauseAdView";

    // 贴片根控件
    private View mBaseView;

    // 广告主体和关闭按钮
    private ImageView mAdView = null;
    private View mClose = null;
    // 参考标准屏幕宽度
    private final float NORM_SCREEN_WIDTH = 480.0f;
    // 参考标准宽度为400dp
    private final int NORM_WIDTH = 400;
    // 参考标准高度
    private final int NORM_HEIGHT = 290;
    // 广告最大宽度和高度
    private int maxWidth = NORM_WIDTH;
    /**
     * Both limits start at the 400 by 290 reference size and are replaced by initData at
     * construction, or later by setMaxSize.
     */
    private int maxHeight = NORM_HEIGHT;

    private FSOnClickListener<AD> mOnClickListener;
    private FSOnStateChangeListener<AD> mOnStateChangeListener;
    private AD mEntity;

    ///////////////////////////////////////////////////////////////////////////////
    //////   构造函数
    ///////////////////////////////////////////////////////////////////////////////
    public FSInterstitial(Context context) {
        super(context);
        initialize();
    }

    public FSInterstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FSInterstitial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        // With attachToRoot true, inflate returns the root it attached to, so mBaseView is this
        // FrameLayout itself, and hiding it hides the whole widget.
        mBaseView = LayoutInflater.from(getContext()).inflate(R.layout.widget_pause_ad, this, true);
        mAdView = (ImageView)findViewById(R.id.pause_adsrc);
        mClose = findViewById(R.id.pause_adclose);
        // 初始化时默认不显示
        mClose.setVisibility(GONE);
    }

    private void initListener() {
        mAdView.setOnClickListener(mAdListener);
        mClose.setOnClickListener(mOnCloseListener);
    }

    private void initData() {
        // framework取整屏幕density
        float density = FSScreen.getScreenDensity(getContext());
        // 计算真实density
        density = Math.max(density, getDensity());
        // Example: a 1080x1920 screen reporting density 2.0 gives getDensity 1080/480 = 2.25, so
        // 2.25 is used and the box becomes 900 by 652 pixels, with 652.5 truncated.
        maxWidth = (int)(NORM_WIDTH * density);
        maxHeight = (int)(NORM_HEIGHT * density);
    }

    /**
     * 获取device密度与参考标准倍数
     */
    private float getDensity() {
        int width = FSScreen.getScreenWidth(getContext());
        int height = FSScreen.getScreenHeight(getContext());
        // Divides the shorter screen side by the 480 reference width, so the ratio is the same in
        // portrait and landscape; a 1920x1080 landscape screen also gives 1080/480 = 2.25.
        return (height > width) ? width / NORM_SCREEN_WIDTH : height / NORM_SCREEN_WIDTH;
    }
    ///////////////////////////////////////////////////////////////////////////////
    //////   点击监听
    ///////////////////////////////////////////////////////////////////////////////
    private View.OnClickListener mAdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnClickListener != null)
                mOnClickListener.onClick(mEntity);
        }
    };

    private View.OnClickListener mOnCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 点击后，先隐藏当前View，然后通知关闭状态
            close();
            // The entity passed with CLOSE is the one from the latest addTask, and it is null if
            // none was added.
            onStateChanged(FSOnStateChangeListener.State.CLOSE);
        }
    };

    /**
     * 状态通知回调
     */
    private final void onStateChanged(FSOnStateChangeListener.State state) {
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onStateChanged(mEntity, state);
        }
    }

    /**
     * 释放广告控件素材资源
     */
    private void releaseAdMaterial() {
        try {
            // Clearing the callback and then the ImageView's drawable leaves no link between the
            // view and the old drawable; an exception is swallowed so destroy still clears the
            // listeners.
            Drawable drawable = mAdView.getDrawable();
            // 一次将所有资源图片置空
            if (drawable != null)
                drawable.setCallback(null);
            mAdView.setImageDrawable(null);
        } catch (Exception e) {}
    }

    /**
     * 加载广告素材回调接口
     */
    private FSAdCallBack.OnLoadMaterial mLoadMaterialCallback = new FSAdCallBack.OnLoadMaterial() {
        @Override
        public void onSuccess(SLMResp resp) {
            try {
                mEntity.setMaterial(resp.getLocalPath());
                setImage(resp.getLocalPath());
                onStateChanged(FSOnStateChangeListener.State.READY);
            } catch (Throwable e) {
                FSLogcat.e(TAG, "error:", e);
            }
        }

        @Override
        public void onFailed(ELMResp resp) {}
    };

    public void setImage(String path) throws Throwable {
        if (path != null) {
            mAdView.setVisibility(View.VISIBLE);
            Drawable drawable = BitmapDrawable.createFromPath(path);
            mAdView.setImageDrawable(drawable);
            resetAdViewSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // 素材加载完成后再显示关闭按钮
            mClose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 计算广告的rect
     */
    private void resetAdViewSize(float w, float h) {
        // A drawable with no intrinsic size reports -1, so non-positive sizes leave the current
        // layout as it is.
        if (h <= 0 || w <= 0) {
            return;
        }

        float wScale = maxWidth / w;
        float hScale = maxHeight / h;
        // Taking the smaller scale keeps the aspect ratio within both limits. Example: a 900 by
        // 652 box and a 600 by 300 image give scales 1.5 and about 2.17, so 1.5 is used and the
        // widget becomes 900 by 450. Small images are scaled up the same way.
        float scale = Math.min(wScale, hScale);
        int width = (int)(scale * w);
        int height = (int)(scale * h);

        ViewGroup.LayoutParams lp = getLayoutParams();
        // A widget not yet attached to a parent has no layout params, so fresh ones are created
        // with the computed size.
        if (lp == null)
            lp = new ViewGroup.LayoutParams(width, height);
        lp.width = width;
        lp.height = height;

        // setLayoutParams on the FrameLayout itself resizes the whole widget, not only the
        // ImageView.
        setLayoutParams(lp);
    }

    ///////////////////////////////////////////////////////////////////////////////
    //////   广告方法和设置回调、监听
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean addTask(AD entity) {
        // A null entity is refused with false, leaving the current entity untouched.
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
        this.mOnClickListener = listener;
    }

    @Override
    public void setOnStateChangeListener(FSOnStateChangeListener<AD> listener) {
        this.mOnStateChangeListener = listener;
    }

    /**
     * 设置广告最大宽度和高度
     */
    public void setMaxSize(int maxWidth, int maxHeight) {
        // Values are in pixels and replace the density-based limits; they take effect the next
        // time setImage sizes an image.
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * 将控件设为非显示状态
     */
    private void close() {
        mBaseView.setVisibility(View.GONE);
    }

    @Override
    public void destroy() {
        // Frees the image first, then drops both listeners so a later click or load result
        // notifies no one, then hides the widget.
        releaseAdMaterial();
        mOnClickListener = null;
        mOnStateChangeListener = null;
        if (mBaseView != null) {
            mBaseView.setVisibility(View.GONE);
        }
    }
}
