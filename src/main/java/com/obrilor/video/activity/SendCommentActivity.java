/*
 * Lets the user write a comment on one media item, post it, and close the screen once the post
 * succeeds. The media id comes in as an intent extra that start sets and onCreate reads. A text
 * watcher keeps a remaining-character label in step with the edit box. The send button in the
 * custom action bar passes the box's text to sendComment, which checks it, builds the request from
 * the stored user id, token and device id, and posts it with a handler that reports the result. A
 * network observer is added in onCreate and removed in onDestroy so that an error view follows
 * connectivity.
 */
package com.obrilor.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.utils.FSIRMonitor;
import com.zhadui.jl.R;

public class SendCommentActivity extends ActionBarActivity implements
        View.OnClickListener {
    private static final String TAG = "SendCommentActivity";

    /**
     * Extra key that start writes and getDataFromIntent reads, so both must use this same
     * constant.
     */
    private static final String MEDIA_ID = "media_id";

    /**
     * In this class the limit only drives the counter label; nothing here stops longer text from
     * being sent.
     */
    private static final int MAX_LENGTH = 140;

    // 评论文本框
    private EditText mCommentEt;

    // 字符数提示
    private TextView mCharCountTv;

    // 当前已经输入的字符数
    private int mCurrentCount = 0;

    // 媒体ID
    private String mMediaId = null;

    private TextView mSendBtn;

    private View mNetErrorView = null;

    // 用户评论
    private String mUserComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView and initNetErrorObserver, because their
        // findViewById calls return null without it.
        setContentView(R.layout.activity_send_comment);

        // 读取启动页面传过来的intent参数
        getDataFromIntent();
        initActionBar();
        initView();
        initNetErrorObserver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, which is made before super.onPause, the reverse of the
        // order used here.
        FSIRMonitor.getInstance().onResume(SendCommentActivity.this);
    }

    @Override
    protected void onPause() {
        FSIRMonitor.getInstance().onPause(SendCommentActivity.this);
        super.onPause();
    }

    /**
     * Finds the network error view and registers for network state changes.
     */
    private void initNetErrorObserver() {
        try {
            mNetErrorView = findViewById(R.id.net_error_layout_send_comment);
            // If the lookup or registration throws, the exception is swallowed, so the screen
            // still opens but the error view never toggles.
            FSNetMonitor.getInstance().addObserver(mNetObserver);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the network error view while the network is unavailable.
     */
    private FSNetObserver mNetObserver = new FSNetObserver() {

        @Override
        public void notify(NetAction action) {
            // The null check guards against a notification arriving when the view lookup failed or
            // found nothing.
            if (mNetErrorView != null) {
                if (action.isAvailable()) {
                    mNetErrorView.setVisibility(View.GONE);
                } else {
                    mNetErrorView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Reads the media id passed in the starting intent.
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // mMediaId stays null when the extra is missing, and sendComment then refuses to post
            // with a toast.
            mMediaId = intent.getStringExtra(MEDIA_ID);
        }
    }

    /**
     * Startup
     *
     * @param context
     * @param mediaId
     */
    public static void start(Context context, String mediaId) {
        Intent intent = new Intent(context, SendCommentActivity.class);
        intent.putExtra(MEDIA_ID, mediaId);
        context.startActivity(intent);
    }

    /**
     * Sets up the action bar with the custom send button.
     *
     * @return the configured action bar
     */
    protected ActionBar initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        // 载入自定义action bar
        actionBar.setCustomView(R.layout.view_send_comment_titlebar);
        View customView = actionBar.getCustomView();
        // The send button lives in the inflated custom title view, not in the activity layout, so
        // it is looked up from customView.
        mSendBtn = (TextView) customView
                .findViewById(R.id.tv_send_button);
        mSendBtn.setBackgroundResource(R.drawable.im_button_orange_press);
        mSendBtn.setVisibility(View.VISIBLE);
        mSendBtn.setOnClickListener(this);
        return actionBar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is hidden before finish, while the focused view still has a window
                // token; the event then falls through to the superclass.
                hideSoftInput();
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        mCommentEt = (EditText) findViewById(R.id.et_comment);
        mCommentEt.addTextChangedListener(mTextWatcher);
        mCharCountTv = (TextView) findViewById(R.id.tv_character_count);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is cached in mUserComment, but onClick reads the edit box directly instead
            // of this field.
            mUserComment = s.toString();
            mCurrentCount = mUserComment.length();

            if (mCurrentCount == MAX_LENGTH) {
                mCharCountTv.setText("-" + (mCurrentCount - MAX_LENGTH));
                mCharCountTv.setTextColor(0xffdb0d0d);
            } else if (mCurrentCount == 0) {
                // The label shows how many characters are left: an empty box shows 140, and 25
                // typed characters show 115, both in grey.
                mCharCountTv.setText("" + MAX_LENGTH);
                mCharCountTv.setTextColor(0xff848484);
            } else if (mCurrentCount > 0 && mCurrentCount < MAX_LENGTH) {
                mCharCountTv.setText("" + (MAX_LENGTH - mCurrentCount));
                mCharCountTv.setTextColor(0xff848484);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send_button:
                // A tap posts whatever the box holds at that moment, together with the id read
                // when the activity started.
                String mediaId = mMediaId;
                String content = mCommentEt.getText().toString();
                sendComment(mediaId, content);
                break;
            default:
                break;
        }
    }

    boolean isSending = false;
    private void sendComment(String mediaId, String content) {

        // Both checks return before any parameters are built, so no request is made without an id
        // or with empty text.
        if (mediaId == null) {
            Toast.makeText(this,
                    R.string.media_null,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (content == null || content.length() == 0) {
            Toast.makeText(this,
                    R.string.mp_comment_hint,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // 添加http参数
        FSHttpParams params = FSHttpParams.newParams();
        params.put("id", mediaId);
        // The user id and token come from stored preferences, and the device id from FSUdid; all
        // go out with every post.
        params.put("uid", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_ID));
        params.put("token", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_TOKEN));
        params.put("content", content).put("fudid", FSUdid.getInstance().get());

        try {
            // Only one post is in flight at a time, so repeated taps on send are dropped. The flag
            // is cleared in the handler callbacks, or here if the post cannot be made.
            if (!isSending) {
                isSending = true;
                // The outcome arrives through mCommentHandler rather than as a return value, and
                // that handler clears isSending.
                FSDas.getInstance().post(FSDasReq.PU_COMMENT_MEDIA, params, mCommentHandler);
            }
        } catch (FSDasException e) {
            // The exception is logged and the user is told the post failed, so a later tap can try
            // again.
            FSLogcat.e(TAG, "sendComment", e);
            isSending = false;
            Toast.makeText(this,
                    R.string.mp_comment_submitfail,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private FSHandler mCommentHandler = new FSHandler() {
        @Override
        public void onSuccess(SResp sresp) {
            isSending = false;
            Toast.makeText(SendCommentActivity.this,
                    R.string.mp_comment_submitok,
                    Toast.LENGTH_SHORT).show();
            // The keyboard is closed and the screen finished only on success; a failure keeps the
            // text so the user can resend.
            hideSoftInput();
            finish();
        }

        @Override
        public void onFailed(EResp eresp) {
            isSending = false;
            Toast.makeText(SendCommentActivity.this,
                    R.string.mp_comment_submitfail,
                    Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    protected void onDestroy() {
        try {
            // The observer added in initNetErrorObserver is removed here so the monitor stops
            // calling into this finished activity; errors are ignored, as they are on
            // registration.
            FSNetMonitor.getInstance().delObserver(mNetObserver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private void hideSoftInput(){
        View focus = getCurrentFocus();
        // Without a focused view there is no window token to pass, so there is nothing to hide.
        if (focus == null) {
            return;
        }
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With HIDE_NOT_ALWAYS the keyboard is hidden unless the user explicitly forced it open.
        m.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
