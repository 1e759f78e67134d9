/*
 * A widget that shows one recommended ad. addTask sets the title and starts the material download;
 * success shows the image and reports CREADY, failure reports ERROR. The enter button builds a
 * list holding the ad only when the box is checked and hands it to the list-form click listener.
 * destroy drops the ad and the listeners, so a download that ends later shows nothing and reports
 * nothing.
 */
package com.obrilor.ad.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.ad.R;
import com.obrilor.ad.callback.FSAdCallBack;
import com.obrilor.ad.callback.FSAdUnifiedInterface;
import com.obrilor.ad.callback.FSOnClickListener;
import com.obrilor.ad.callback.FSOnClickListener2;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.ad.download.FSDownload;
import com.obrilor.video.entity.FSAdEntity.AD;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页后的推荐应用: 展示广告图片和标题, 用户勾选是否安装, 点击进入时回调勾选的广告 (可能为空列表)。
 * 图片展示后通知 CREADY。
 */
public class FSRecommend extends LinearLayout implements FSAdUnifiedInterface<AD> {
    private ImageView mImage;
    private TextView mTitle;
    private CheckBox mCheck;
    private AD mEntity;
    private FSOnClickListener2<AD> mClickListener;
    private FSOnStateChangeListener<AD> mStateChangeListener;

    public FSRecommend(Context context) {
        super(context);
        // Inflated with attach true, so the ids below are found among this layout's own children.
        LayoutInflater.from(context).inflate(R.layout.view_ad_recommend, this, true);
        mImage = (ImageView) findViewById(R.id.recommend_image);
        mTitle = (TextView) findViewById(R.id.recommend_title);
        mCheck = (CheckBox) findViewById(R.id.recommend_check);
        findViewById(R.id.recommend_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new list on each tap; it is empty when no ad is set or the box is unchecked,
                // and the listener is still called with it.
                List<AD> selected = new ArrayList<AD>();
                if (mEntity != null && mCheck.isChecked()) {
                    selected.add(mEntity);
                }
                if (mClickListener != null) {
                    mClickListener.onClick(selected);
                }
            }
        });
    }

    @Override
    public boolean addTask(AD entity) {
        // A null ad is refused and leaves the current ad in place.
        if (entity == null) {
            return false;
        }
        // Only one ad is held; a new call replaces it.
        mEntity = entity;
        mTitle.setText(entity.getTitle());
        FSDownload.getInstance().loadMaterial(FSDownload.getAdType(entity.getFormat()), entity.getMaterial(),
                new FSAdCallBack.OnLoadMaterial() {
                    @Override
                    public void onSuccess(SLMResp resp) {
                        // destroy sets this to null, so a download that finishes after it shows no
                        // image and reports no state.
                        if (mEntity == null) {
                            return;
                        }
                        mImage.setImageDrawable(Drawable.createFromPath(resp.getLocalPath()));
                        onStateChanged(FSOnStateChangeListener.State.CREADY);
                    }

                    @Override
                    public void onFailed(ELMResp resp) {
                        onStateChanged(FSOnStateChangeListener.State.ERROR);
                    }
                });
        return true;
    }

    @Override
    public boolean addTasks(List<AD> entitys) {
        // Lists are never taken; this widget shows a single ad.
        return false;
    }

    /** a plain listener hears nothing: the choice comes as a list */
    @Override
    public void setOnClickListener(FSOnClickListener<AD> listener) {
        mClickListener = listener instanceof FSOnClickListener2 ? (FSOnClickListener2<AD>) listener : null;
    }

    @Override
    public void setOnStateChangeListener(FSOnStateChangeListener<AD> listener) {
        mStateChangeListener = listener;
    }

    private void onStateChanged(FSOnStateChangeListener.State state) {
        if (mStateChangeListener != null) {
            // Passes the current ad, which is null after destroy, though by then the listener is
            // null as well.
            mStateChangeListener.onStateChanged(mEntity, state);
        }
    }

    @Override
    public void destroy() {
        // The download is not stopped here; its callbacks find these nulls and do nothing.
        mEntity = null;
        mClickListener = null;
        mStateChangeListener = null;
    }
}
