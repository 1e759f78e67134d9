package com.obrilor.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.update.UpdateProcessor;
import com.obrilor.video.update.UpdateState;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSTime;
import com.zhadui.jl.R;

/**
 * 关于界面
 */
public class AboutActivity extends FSBaseActivity implements UpdateState.UpdateObserver {
    public static final String TAG = AboutActivity.class.getSimpleName();
    private TextView mCurrentVersion;

    private Button mUpdateButton;
    private LinearLayout mUpdateDescription;
    private TextView mUpdateComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features can only be requested before any
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        initView();
        // Registered after initView, so an observer callback finds the view fields already
        // assigned.
        UpdateState.getInstance().registerObserver(this);
    }

    private void initView() {
        mCurrentVersion = (TextView) findViewById(R.id.about_app_version);
        mUpdateButton = (Button) findViewById(R.id.about_update_btn);
        mUpdateDescription = (LinearLayout) findViewById(R.id.about_update_description);
        mUpdateComment = (TextView) findViewById(R.id.about_update_comment);
        mUpdateButton.setOnClickListener(mOnClickListener);
        findViewById(R.id.view_back_layout).setOnClickListener(mOnClickListener);

        ((TextView) findViewById(R.id.view_comment_title)).setText(R.string.about);
        ((TextView) findViewById(R.id.tv_two)).setText(getString(R.string.about_copyright_tag, FSTime.getCurrentYearString()));
    }

    @Override
    public void onResume() {
        super.onResume();
        mCurrentVersion.setText(getString(R.string.about_current_version, FSApp.getInstance().getVersion()));//初始化界面当前版本号
        // Without a network, any earlier check or download state drops back to PRECHECK, so the
        // screen offers the check button instead of stale progress text.
        if (!FSDevice.Network.isAvailable(this)) {
            //无网络时重置为初始状态
            UpdateState.getInstance().setCurState(UpdateState.UpdateStateType.PRECHECK);
        }
        updateView();//更新view
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        UpdateState.getInstance().unregisterObserver();
        super.onDestroy();
    }

    /**
     * Maps each state to one widget. PRECHECK, CHECKED and DOWNLOADED show the check button,
     * CHECKING and DOWNLOADING show the description panel with progress text, and INSTALLFAILLED
     * and NOUPDATE show the button with a result text. Any other state leaves the views as they
     * were. For example, CHECKING hides the button and shows the checking text.
     */
    @Override
    public void updateView() {
        //根据状态机的信息更新页面
        switch (UpdateState.getInstance().getCurState()) {
            case PRECHECK:
            case CHECKED:
            case DOWNLOADED:
                showWhichViewAndSetText(ShowWhichWidget.BUTTON, R.string.personal_about_update_introduce_check);
                break;
            case CHECKING:
                showWhichViewAndSetText(ShowWhichWidget.DESCRIPTION, R.string.personal_about_update_checking);
                break;
            case DOWNLOADING:
                showWhichViewAndSetText(ShowWhichWidget.DESCRIPTION, R.string.personal_about_update_downloading);
                break;
            case INSTALLFAILLED:
                showWhichViewAndSetText(ShowWhichWidget.BUTTON, R.string.personal_about_update_failed_install);
                break;
            case NOUPDATE:
                showWhichViewAndSetText(ShowWhichWidget.BUTTON, R.string.personal_about_update_is_latest_version);
                // Must follow showWhichViewAndSetText, which always makes the button clickable
                // again; a later redraw into any BUTTON case re-enables it.
                mUpdateButton.setClickable(false);//手动检查到没有更新版本之后，按钮就设置成不可点击
                break;
            default:
                break;
        }
    }

    /**
     * Hides both widgets first and then reveals only the chosen one, so the button and the
     * description are never visible together. strID is a string resource id.
     */
    private void showWhichViewAndSetText(ShowWhichWidget sww, int strID) {
        mUpdateDescription.setVisibility(View.GONE);
        mUpdateButton.setVisibility(View.GONE);
        switch (sww) {
            case BUTTON:
                mUpdateButton.setVisibility(View.VISIBLE);
                mUpdateButton.setClickable(true);
                mUpdateButton.setText(strID);
                break;
            case DESCRIPTION:
                mUpdateDescription.setVisibility(View.VISIBLE);
                mUpdateComment.setText(strID);
                break;
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.about_update_btn://检查更新
                    // Only requests a check; what the screen shows afterwards is read back from
                    // UpdateState in updateView.
                    UpdateProcessor.getInstance().checkUpdate(UpdateProcessor.CheckTiming.onPersonal);
                    break;
                case R.id.view_back_layout:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, AboutActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Selects which of the two update widgets showWhichViewAndSetText leaves visible.
     */
    private enum ShowWhichWidget {
        BUTTON,
        DESCRIPTION;
    }


}
