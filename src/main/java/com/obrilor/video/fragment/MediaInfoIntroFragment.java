/*
 * Shows the introduction part of a media detail screen: it fetches one media record by the
 * entering entity's id and fills the poster, description, score, director, actor, type, release
 * and name views from it. onActivityCreated first sizes the poster cell from the screen width and
 * then starts the first load. Later visibility changes and network recovery reload only while
 * mediaEntity is still null, so a record that has already loaded is not fetched again. loadData
 * sends a PM_MEDIA request with the shared mDasHandler. onRequestSuccess stores the returned
 * entity, passes it to the ICallBack given through setCallBack, and then fills the views that
 * initView bound and blanked.
 */
package com.obrilor.video.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.utils.FSImageLoader;
import com.obrilor.video.utils.FSMediaScreen;
import com.obrilor.video.utils.ShortCutHelper;
import com.obrilor.video.utils.StringUtils;
import com.zhadui.jl.R;

/**
 * PackageName : com.obrilor.video.fragment
 * 媒体详情页界面  简介  fragment
 */
public class MediaInfoIntroFragment extends MediaInfoBaseFragment implements View.OnClickListener
{
    private ImageView mMeidaImg;

    private TextView mDescription;
    private TextView mScore;
    private TextView mDirector;
    private TextView mActor;
    private TextView mType;
    private TextView mYear;
    private TextView mMeidaName;
    private TextView mAddShortCutBtn;
    private View     mIntroductionTitle;

    private ICallBack mICallBack;
    private FSMediaEntity mediaEntity;



    /**
     * Starts true so the first visible hint is skipped, because onActivityCreated already started
     * the first load.
     */
    private boolean isFirstVisible = true;


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Sizes are computed before loading so that the poster gets a non-zero width and height
        // when updateViewInfo applies them.
        initItemSize();
        reLoadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_mediainfo_intro, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The first time the fragment becomes visible it only clears the flag; every later
            // time it calls reLoadData, which does nothing once data exists.
            if (isFirstVisible) {
                isFirstVisible = false;
            } else {
                reLoadData();
            }
        }
    }

    @Override
    protected void initView() {
        View rootView = getView();
        mMeidaImg = (ImageView) rootView.findViewById(R.id.img_meida_info_intro);
        mDescription = (TextView) rootView.findViewById(R.id.media_description_text);
        mScore = (TextView) rootView.findViewById(R.id.score_media_info_text);
        mDirector = (TextView) rootView.findViewById(R.id.director_media_info_text);
        mActor = (TextView)rootView.findViewById(R.id.actor_media_info_text);
        mType = (TextView)rootView.findViewById(R.id.type_media_info_text);
        mYear = (TextView)rootView.findViewById(R.id.year_media_info_text);
        mMeidaName = (TextView)rootView.findViewById(R.id.media_name_intro_text);
        mAddShortCutBtn  = (TextView)rootView.findViewById(R.id.add_shortcut_intro_text);
        mLoadingContainer = (LinearLayout) rootView.findViewById(R.id.loading_container_intro);
        mFSErrorView = (FSErrorView) rootView.findViewById(R.id.fs_error_view_intro);
        mIntroductionTitle = rootView.findViewById(R.id.tv_plot_introduction_title);
        initViewInfo();
        setImageViewPara(mMeidaImg);
    }

    @Override
    protected void setListener() {
        mAddShortCutBtn.setOnClickListener(this);
    }


    /**
     * 更新视图
     * @param mediaEntity
     */
    private void updateViewInfo(FSMediaEntity mediaEntity){
        // Applies the computed poster size again on each update, because the size fields stay 0
        // until initItemSize has run.
        setImageViewPara(mMeidaImg);
        FSImageLoader.displayPoster(mediaEntity.getPoster(), mMeidaImg);
        mDescription.setText(StringUtils.flagStrNull(mediaEntity.getDescription()));
        // Only a null score hides the view; an empty score string is still shown as a visible,
        // empty view.
        if (mediaEntity.getScore() == null) {
            mScore.setVisibility(View.GONE);
        } else {
            mScore.setVisibility(View.VISIBLE);
            mScore.setText(mediaEntity.getScore());
        }

        // Each label string is used as a format pattern that receives the entity value, so the
        // resource must hold a placeholder for one argument.
        String temp = getResources().getString(R.string.director);
        setText(mDirector, temp, mediaEntity.getDirector());
        temp = getResources().getString(R.string.actor_media_info);
        setText(mActor, temp, mediaEntity.getActor());
        temp = getResources().getString(R.string.type);
        setText(mType, temp, mediaEntity.getCategory());
        temp = getResources().getString(R.string.first_play_time);
        setText(mYear, temp, mediaEntity.getRelease());
        mMeidaName.setText(StringUtils.flagStrNull(mediaEntity.getName()));
        mIntroductionTitle.setVisibility(View.VISIBLE);
    }

    private void initViewInfo(){
        // The plot title stays hidden and all texts stay blank until updateViewInfo gets a
        // non-null entity.
        mIntroductionTitle.setVisibility(View.GONE);
        mDescription.setText("");
        mScore.setText("");
        mDirector.setText("");
        mActor.setText("");
        mType.setText("");
        mYear.setText("");
        mMeidaName.setText("");
    }

    /**
     * The same RGB_565 decode as ChannelBaseFragment.decodeResource.
     */
    public static Bitmap decodeResource(Context context, int resId) {
        return ChannelBaseFragment.decodeResource(context, resId);
    }

    /**
     * Formats the value into the label pattern, using "" for null, and shows the view only for a
     * non-empty value; for example, null or "" gives a hidden view, while "Drama" gives a visible
     * view with the pattern filled.
     */
    private void setText(TextView textView, String source, String text) {
        textView.setText(null == text?String.format(source,""):String.format(source,text));
        if (null != text && !text.equals("")) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_shortcut_intro_text:
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "媒体页->简介->添加至桌面");
                // Passes mediaEntity, which stays null until a request succeeds with data.
                ShortCutHelper.createMediaShortCut(mActivity, mediaEntity);
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData()
    {
        FSLogcat.i("jdoe", "loaddata MediaInfoIntroFragment");
        try
        {
            // With no entering entity or an empty id no request is sent, so the views stay blank.
            if (mEnterEntity != null && !StringUtils.isEmpty(mEnterEntity.getId()))
            {
                FSDas.getInstance().get(FSDasReq.PM_MEDIA, FSHttpParams.newParams().put("id", mEnterEntity.getId()), mDasHandler);
            }
        } catch (FSDasException  e){
            // A failed request is only logged; no error view or toast is shown here.
            FSLogcat.e("MediaInfoBaseFragment", "loadData", e);
        }
    }

    @Override
    protected void onRequestSuccess(FSHandler.SResp sresp)

    {
        mediaEntity = (FSMediaEntity) sresp.getEntity();
        if (mediaEntity == null) {//如果没有数据，提示
            // An empty response shows a toast only when getCurrentFragment() returns 0, and the
            // existing views are left unchanged.
            if(mIActivityListener.getCurrentFragment() == 0)
             Toast.makeText(getActivity(), R.string.no_data, Toast.LENGTH_SHORT).show();
        } else {
            // mICallBack must have been set through setCallBack before a non-null response
            // arrives, because it is called without a null check and before the views update.
            mICallBack.onBack(mediaEntity);
            updateViewInfo(mediaEntity);
        }
    }

    @Override
    protected void onRequestFail(FSHandler.EResp eResp)
    {

    }

    @Override
    protected void setRefreshOrLoadMoreFlag()
    {
        // This screen has no load-more, so only the refresh flag is cleared.
        mIsRefreshing = false;
    }

    @Override
    public void onNetWorkAvailable()
    {
        // Refetches after network recovery only if nothing has loaded yet and there is an id to
        // ask for.
        if (mediaEntity == null && mEnterEntity != null
                && !StringUtils.isEmpty(mEnterEntity.getId()))
        {
            reLoadData();
        }
    }

    private void reLoadData()
    {
        if (mediaEntity == null)
        {
            onRequestData();
        }
    }

    private void initItemSize()
    {
        int spacing = (int) getResources().getDimension(R.dimen.fragment_channel_recommend_padding);
        // Three columns with four spacings, one on each side and between columns; for example, a
        // width of 1080 and a spacing of 20 give (1080 - 80) / 3 = 333 wide, and the height is
        // (int)(333 * 1.33) = 442.
        mPosterRowItemWidth = (FSMediaScreen.mWidth - spacing * 4) / 3;
        mPosterRowItemHeight = (int) (mPosterRowItemWidth * 1.33);
    }

    private void setImageViewPara(ImageView imageView){
        if (imageView != null) {
            // Writes the size into the view's current LayoutParams object instead of setting a new
            // one.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = mPosterRowItemHeight;
            params.width = mPosterRowItemWidth;
        }
    }

    protected int mPosterRowItemWidth = 0; // 每格宽度
    protected int mPosterRowItemHeight = 0; // 每格高度

    public void setCallBack(ICallBack iCallBack){
        this.mICallBack = iCallBack;
    }

    /**
     * Receives the loaded entity on each successful response that carries data.
     */
    public interface ICallBack{
        public void onBack(FSMediaEntity baseEntity);
    }
}
