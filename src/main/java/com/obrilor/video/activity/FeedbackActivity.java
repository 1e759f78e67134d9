/*
 * Feedback screen where the user types a problem description and optional contact details, then
 * submits them through FSDas. The post also carries the stored user id and token plus app and
 * device details. A flag blocks further posts until the handler built in getHandler reports
 * success or failure. On success the fields are cleared, the keyboard hidden and the screen
 * closed; on failure only a toast appears, so the user can retry. The back bar hides the keyboard
 * and closes the screen, and start() opens it from any Context.
 */
package com.obrilor.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;
import com.zhadui.jl.R;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends FSBaseActivity implements View.OnClickListener {

    public static final String TAG = "FeedbackActivity";
    private EditText mProblemDescription;
    private EditText mContactWay;
    private Button mSubmitButton;
    private LinearLayout mBackView;

    /**
     * True while a feedback post is in flight; it is set just before the post and reset only in
     * the two handler callbacks, so repeated taps on submit while waiting send nothing.
     */
    private boolean isRequest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);
        // Must run before setListeners, which uses mBackView and mSubmitButton and would hit null
        // fields otherwise.
        initView();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        // 返回视图的布局
        mBackView = (LinearLayout) findViewById(R.id.view_back_layout);
        // 返回视图的标题
        TextView backViewTitle = (TextView) findViewById(R.id.view_comment_title);
        backViewTitle.setText(R.string.feedback);
        // 问题描述输入编辑框
        mProblemDescription = (EditText) findViewById(R.id.feedback_problem_content);
        // 联系方式编辑框
        mContactWay = (EditText) findViewById(R.id.feedback_contact_edit);
        // 提交按钮
        mSubmitButton = (Button) findViewById(R.id.feedback_submit_btn);
    }

    private void setListeners() {
        mBackView.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);
    }
    
    private void submitFeedBackContent() {
        try {
            // 问题描述编辑内容
            String question = mProblemDescription.getText().toString().trim();
            // Because of the trim, whitespace-only text such as "   " counts as empty: the prompt
            // toast shows and nothing is sent. The contact field has no such check and may be sent
            // as an empty string.
            if (TextUtils.isEmpty(question)) {
                Toast.makeText(this, R.string.feedbback_question_description, Toast.LENGTH_SHORT).show();
            } else {
                //用户id
                String uid = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_ID);
                //用户的token
                String token = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_TOKEN);
                // 联系方式
                String contact = mContactWay.getText().toString().trim();
                if (!isRequest) {
                    isRequest = true;
                    // Every value is read at submit time; ua joins brand and model with an
                    // underscore, and the result goes to the handler from getHandler.
                    FSDas.getInstance().post(FSDasReq.PU_FEEDBACK,
                            FSHttpParams.newParams().put("uid", uid).put("token", token)
                            .put("question", question).put("contact", contact)
                            .put("ve", FSApp.getInstance().getVersion()).put("fudid", FSApp.getInstance().getFudid())
                            .put("cl", FSApp.getInstance().getType()).put("si", FSApp.getInstance().getSid())
                            .put("ua", FSDevice.OS.getBrand() + "_" + FSDevice.OS.getModel())
                            .put("sve", FSDevice.OS.getVersion()), getHandler());
                }
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "error:", e);
        }
    }

    private FSHandler getHandler() {
        FSHandler handler = new FSHandler() {

            @Override
            public void onSuccess(SResp sresp) {
                try {
                    // Cleared first so a later exception in this block cannot leave submits
                    // blocked.
                    isRequest = false;
                    clearEditText();
                    Toast.makeText(FeedbackActivity.this, R.string.submitsuccess, Toast.LENGTH_SHORT).show();
                    // The keyboard is hidden before finish so it does not linger over the previous
                    // screen.
                    dismissSoftInput();
                    finish();
                } catch (Exception e) {
                    FSLogcat.e(TAG, "error:", e);
                }
            }
            
            @Override
            public void onFailed(EResp eresp) {
                try {
                    isRequest = false;
                    // The typed text is left in place so the user can resubmit unchanged.
                    Toast.makeText(FeedbackActivity.this, R.string.submitfail, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    FSLogcat.e(TAG, "error:", e);
                }
            }
        };
        return handler;
    }

    @Override
    public void onClick(View v) {
        // Only the back bar and submit button have this listener, set in setListeners; other ids
        // fall through.
        switch (v.getId()) {
            case R.id.view_back_layout:
                dismissSoftInput();
                finish();
                break;
            case R.id.feedback_submit_btn:
                submitFeedBackContent();
                break;
            default:
                break;
        }
    }

    private void dismissSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus may return null when no view has focus; the resulting exception is
            // caught and logged, and the keyboard is simply left as is.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            FSLogcat.e(TAG, "error:", e);
        }
    }

    private void clearEditText() {
        mProblemDescription.setText("");
        mContactWay.setText("");
    }

    public static void start(Context ctx) {
        // An explicit intent with no extras; the screen reads all it needs from preferences and
        // the app singletons.
        Intent intent = new Intent(ctx, FeedbackActivity.class);
        ctx.startActivity(intent);
    }
}
