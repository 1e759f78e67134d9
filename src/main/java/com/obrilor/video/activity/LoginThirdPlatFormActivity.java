/*
 * Third-party login page that loads the caller's URL in a WebView and watches each navigation for
 * the login result. When a navigated URL begins with HEADER_URL, its uname, token and uid query
 * parameters are stored in FSPreference. It then opens SendCommentActivity or MainActivity, just
 * as the account form does. A lazily created loading dialog is shown while pages start and hidden
 * when they finish, and onDestroy dismisses it.
 */
package com.obrilor.video.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.config.FSPreference.PrefID;
import com.obrilor.video.logger.FSLogcat;
import com.zhadui.jl.R;

/**
 *  @des 第三方平台登陆页面
 */
public class LoginThirdPlatFormActivity extends FSBaseActivity implements OnClickListener{

	public static final String TAG = "LoginThirdPlatFormActivity";
	private WebView mWebView;
	private String mUrl;
	private String mMediaId;
	private boolean isFromMediaActivty = false;
	
	private Dialog mDialog;
	/*
     * 头部标题
     */
    private TextView mCommonTitle;
    /*
     * 通用返回按钮
     */
    private LinearLayout mCommonBackView;
    /**
     * A navigation to any URL beginning with this prefix, its trailing "?" included, is treated as
     * a finished login.
     */
    private static final String HEADER_URL = "https://userapi.example/v5/user/information?";
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_third_platform);
		// initView must come first because setTitleText uses mCommonTitle. initData must come
		// before initWebView because loadUrl needs mUrl.
		initView();
		initData();
		initWebView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
	    if (mDialog != null && mDialog.isShowing()) {
	        mDialog.dismiss();
	    }
	    super.onDestroy();
	}

	private void initView() {
		mCommonBackView = (LinearLayout) findViewById(R.id.view_back_layout);
		mCommonTitle = (TextView) findViewById(R.id.view_comment_title);
		mWebView = (WebView) findViewById(R.id.third_platform);
		mCommonBackView.setOnClickListener(this);
	}
	
	private void initData() {
		Intent intent = getIntent();
		// Stays "" only when there is no intent; a missing name extra yields null, which then goes
		// into the title format.
		String name = "";
		if (intent != null) {
			mUrl = intent.getStringExtra(LoginActivity.LOGIN_URL);
			isFromMediaActivty = intent.getBooleanExtra(LoginActivity.FROM_MEDIA_ACTIVITY, false);
			mMediaId = intent.getStringExtra(LoginActivity.MEDIA_ID);
			name = intent.getStringExtra(LoginActivity.NAME);
		}
		
		setTitleText(name);
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void initWebView() {
		WebSettings ws = mWebView.getSettings();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
		
		ws.setRenderPriority(RenderPriority.HIGH);
		ws.setJavaScriptEnabled(true);	//支持js
		ws.setBlockNetworkImage(false);
		ws.setUseWideViewPort(true);
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE); 
		ws.setDefaultTextEncodingName("utf-8");
		
		
		
		// mUrl is the platform's cas value from LoginActivity; it is null if the extra is missing.
		mWebView.loadUrl(mUrl);
		mWebView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//加载验证url进行拦截
				if (isLoginSuccess(url)) {
					// 保存用户信息
					handleLoginSuccess(url);
				} else {
					loadingDialog();
				}
				
			   // super returns false here, so the WebView still loads the URL, the success URL
			   // included.
			   return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// This runs on every page start; loadingDialog's isShowing check prevents a second
				// show.
				loadingDialog();
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Every finished page hides the dialog, whether or not it was shown for that page.
				hideDialog();
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}
	
	/**
	 * Saves first, then navigates. Only the media case finishes this page, so otherwise it stays
	 * below MainActivity.
	 */
	private void handleLoginSuccess(String url) {
		saveLoginInfo(url);
		if (isFromMediaActivty) {
		    SendCommentActivity.start(this, mMediaId);
            finish();
		} else {
		    MainActivity.start(this);
		}
	}
	
	private void loadingDialog() {
	    try {
            // A finishing activity gets no dialog, since showing one on a closing window can
            // throw. The dialog is built once and reused.
            if (!isFinishing()) {
                if (mDialog == null) {
                    mDialog = new Dialog(this,R.style.waiting);
                    mDialog.setContentView(R.layout.view_dialog_loading);
                    mDialog.setCanceledOnTouchOutside(false);
                }
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
            }
        } catch (Exception e) {
        	FSLogcat.e(TAG, "error:", e);
        }
	}
	
	private void hideDialog() {
	    try {
            // Any exception while dismissing is ignored without logging.
            if (!isFinishing() && mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
        }
	}
	
	private void saveLoginInfo(String url) {
		// getQueryParameter returns decoded values, or null for an absent parameter; null values
		// are stored as they are.
		Uri uri = Uri.parse(url);
		String name = uri.getQueryParameter("uname");
		String token = uri.getQueryParameter("token");
		String userid = uri.getQueryParameter("uid");
		
        FSPreference.getInstance().putString(PrefID.PREF_USER_ID, userid);
        FSPreference.getInstance().putString(PrefID.PREF_USER_NAME, name);
        FSPreference.getInstance().putString(PrefID.PREF_USER_TOKEN, token);
        // The logged-in flag is written last, after the user fields.
        FSPreference.getInstance().putBoolean(PrefID.PREF_USER_IS_LOGINED, true);
	}
	
	private void setTitleText(String type) {
		String text = getString(R.string.login_obrilor, type);
		mCommonTitle.setText(text);
	}
	
	private boolean isLoginSuccess(String url) {
        return url != null && url.startsWith(HEADER_URL);
    }
	
	/**
	 * Writes the URL, name, media id and flag under the keys that initData reads.
	 */
	public static void start(Context ctx,  boolean isFromMedia, String url, String name, String mediaId) {
		Intent intent = new Intent(ctx, LoginThirdPlatFormActivity.class);
		intent.putExtra(LoginActivity.FROM_MEDIA_ACTIVITY, isFromMedia);
		intent.putExtra(LoginActivity.LOGIN_URL, url);
		intent.putExtra(LoginActivity.MEDIA_ID, mediaId);
		intent.putExtra(LoginActivity.NAME, name);
		ctx.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.view_back_layout) {
			dismissSoftInput();
			finish();
		}
	}
	
    private void dismissSoftInput() {
        try {
            // Same as the account form: with no focused view, getCurrentFocus() is null and the
            // exception is logged.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        	FSLogcat.e(TAG, "error:", e);
        }
    }
}
