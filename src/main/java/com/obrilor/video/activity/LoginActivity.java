/*
 * Lists the login platforms the server returns for this device's FSUdid value and sends the user
 * to the matching login screen. initView wires the list, then initData reads the caller's media
 * flags and requests the platform list with a handler that fills the list adapter. A tap on an
 * item starts either the account form or the web login. Both receive the media id and flag this
 * screen was given. This screen closes itself only when it was opened from a media screen.
 */
package com.obrilor.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.adapter.LoginPlatFormAdapter;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSUserLoginPlatformEntity;
import com.obrilor.video.entity.FSUserLoginPlatformEntity.Platform;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.logger.FSLogger.LT;
import com.zhadui.jl.R;

import java.util.List;

/**
 * @des 登陆
 * @packgename com.obrilor.video.activity
 */
public class LoginActivity extends FSBaseActivity implements OnClickListener, OnItemClickListener {

	public static final String TAG = "LoginActivity";
	public static final String PAGE_NAME = "登录";
	public static final String LOGIN_URL = "url";
	public static final String TYPE = "type";
	public static final String NAME = "name";
	public static final String MEDIA_ID = "mediaId";
    public static final String FROM_MEDIA_ACTIVITY = "from_media_activity";
    /**
     * Stays false when the extra is absent, for example after start(Context).
     */
    private boolean isFromMediaActivity = false;
    
	/**
	 * Null when the caller sent no media id; it is passed on to the next login screen unchanged.
	 */
	private String mMediaId;
    /*
     * 通用返回按钮
     */
    private LinearLayout mCommonBackView;

    /**
     * 标题文字
     */
    private TextView mCommonTitle;
    
    /*
     * 登录平台列表
     */
	private ListView mPlatFormListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// initView must come first because the platform handler writes to mPlatFormListView, which
		// is assigned there.
		initView();
		initData();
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
		mCommonBackView = (LinearLayout) findViewById(R.id.view_back_layout);
		mCommonTitle = (TextView) findViewById(R.id.view_comment_title);
		mPlatFormListView = (ListView) findViewById(R.id.login_plat_list);
		mCommonTitle.setText(R.string.user_login);
		
        mCommonBackView.setOnClickListener(this);
		mPlatFormListView.setOnItemClickListener(this);
	}
	
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			isFromMediaActivity = intent.getBooleanExtra(FROM_MEDIA_ACTIVITY, false);
			mMediaId = intent.getStringExtra(MEDIA_ID);
		}
		
		// A request exception is only logged, so the list keeps no adapter and shows no platforms.
		try {
			String fudid = FSUdid.getInstance().get();
			FSDas.getInstance().get(FSDasReq.PU_USER_PLATFORM, 
					FSHttpParams.newParams().put("fudid", fudid), 
					getPlatFormHandler());
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "error:", e);
		}
	}
	
	private FSHandler getPlatFormHandler() {
		FSHandler handler = new FSHandler() {
            @Override
            public void onSuccess(SResp sresp) {
                // A failed cast or a null entity lands in this catch and is only logged.
                try {
                    // The list is made visible before the entity is read, so a bad response leaves
                    // a visible but empty list.
                    mPlatFormListView.setVisibility(View.VISIBLE);
                	FSUserLoginPlatformEntity entity = (FSUserLoginPlatformEntity) sresp.getEntity();
                    showLoginPlatForm(entity.getPlatforms());
                } catch (Exception e) {
                	FSLogcat.e(TAG, "onSuccess exception:", e);
                }
            }

            @Override
            public void onFailed(EResp eresp) {
            	// Failure is only logged; the user gets no message and the list stays empty.
            	FSLogcat.e(TAG, "onFailed===" + eresp.getErrCode());
            }
        };
        return handler;
	}
	
	private void showLoginPlatForm(List<Platform> platForms) {
		// A null or empty list returns early, so any earlier adapter is kept as it was.
		if (platForms == null || platForms.size() == 0) {
			return;
		}
		LoginPlatFormAdapter platFormAdapter = new LoginPlatFormAdapter(this, platForms);
		mPlatFormListView.setAdapter(platFormAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.view_back_layout) {
			finish();
			FSLogger.getInstance().logi(LT.ACTION, "登录->返回");
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    	// This cast relies on the adapter returning a Platform object for each position.
    	Platform platForm = (Platform) parent.getAdapter().getItem(position);
        if (platForm != null) {
            // Only the type "obrilor" opens the username and password form. Any other type, a null
            // one included, opens the web login with the platform's cas value as URL and its name
            // as title. Calling equals on the literal avoids a NullPointerException on a null
            // type.
            if ("obrilor".equals(platForm.getType())) {
                LoginObrilorActivity.start(this, isFromMediaActivity, mMediaId);
            } else {
                    LoginThirdPlatFormActivity.start(this, isFromMediaActivity, platForm.getCas(),
                            platForm.getName(), mMediaId);
            }
            // From a media screen this list is closed, so backing out of the chosen login screen
            // skips it. Otherwise it stays in the stack so another platform can be picked.
            if (isFromMediaActivity) {
                finish();
            }
            FSLogger.getInstance().logi(LT.ACTION, "登录->" + platForm.getType());
        }
    }
    
    /**
     * Sends no extras, so the started screen reads false for the media flag and null for the media
     * id.
     */
    public static void start(Context ctx) {
    	ctx.startActivity(new Intent(ctx, LoginActivity.class));
    }

    /**
     * The media id comes before the flag here, unlike the start methods of the two login screens.
     */
    public static void start(Context ctx, String mediaId, boolean isFromMediaActvity) {
    	Intent intent = new Intent(ctx, LoginActivity.class);
    	intent.putExtra(MEDIA_ID, mediaId);
    	intent.putExtra(FROM_MEDIA_ACTIVITY, isFromMediaActvity);
    	ctx.startActivity(intent);
    }
}
