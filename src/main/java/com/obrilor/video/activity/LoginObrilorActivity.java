/*
 * Account login form that checks both fields are filled, encodes them with FSBase64 and sends one
 * login request through FSDas. On success the handler stores the returned user fields in
 * FSPreference, hides the keyboard, and opens SendCommentActivity or MainActivity depending on the
 * media flag. On failure it shows a network toast or a login error dialog. Two text watchers show
 * each clear icon only while its field has text.
 */
package com.obrilor.video.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.config.FSPreference.PrefID;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSUserLoginEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSBase64;
import com.zhadui.jl.R;

/**
 * @des 风行账号登录页
 * @packgename com.obrilor.video.activity
 */
public class LoginObrilorActivity extends FSBaseActivity implements OnClickListener{
	
	public static final String TAG = "LoginObrilorActivity";
	private EditText mUserNameBox;
	private EditText mPassWordBox;
	private ImageView mDeleteUserName;
	private ImageView mDeletePassWord;
	private Button mLoginButton;
	private String mMediaId;
	
    /**
     * Read from the LoginActivity.FROM_MEDIA_ACTIVITY extra; it decides where a successful login
     * goes.
     */
    private boolean isFromMediaActivity = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_obrilor);
		// initView must run before setListeners, which attaches listeners to the views assigned
		// there.
		initView();
		setListeners();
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
		mUserNameBox = (EditText) findViewById(R.id.login_name);
		mPassWordBox = (EditText) findViewById(R.id.login_password);
		mDeleteUserName = (ImageView) findViewById(R.id.login_username_del);
		mDeletePassWord = (ImageView) findViewById(R.id.login_password_del);
		mLoginButton = (Button) findViewById(R.id.login_button);
        TextView title = (TextView) findViewById(R.id.view_comment_title);
        title.setText(R.string.login_obrilor_account);
	}
	
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Uses the keys written by this class's start method.
			isFromMediaActivity = intent.getBooleanExtra(LoginActivity.FROM_MEDIA_ACTIVITY, false);
			mMediaId = intent.getStringExtra(LoginActivity.MEDIA_ID);
		}
	}
	
	private void setListeners() {
		mDeleteUserName.setOnClickListener(this);
		mDeletePassWord.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		// The watchers are field initializers, so they already exist when onCreate runs.
		mUserNameBox.addTextChangedListener(mUserNameTextWatcher);
		mPassWordBox.addTextChangedListener(mPassWordTextWatcher);
		findViewById(R.id.view_back_layout).setOnClickListener(this);
		findViewById(R.id.login_forget_password).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button:
			// No request is sent unless both fields are non-empty; isLoginInfoValid shows the
			// toast otherwise.
			if(isLoginInfoValid()){
				requestLogin();
			}
			break;
		case R.id.login_forget_password:
		    WebViewActivity.start(this, "http://account.example/account/password");
			break;
		case R.id.login_username_del:
			// setText("") also fires the username watcher, which hides the icon as well.
			mUserNameBox.setText("");
			mDeleteUserName.setVisibility(View.INVISIBLE);
			break;
		case R.id.login_password_del:
			mPassWordBox.setText("");
			mDeletePassWord.setVisibility(View.INVISIBLE);
			break;
        case R.id.view_back_layout:
        	// Hides the keyboard before the window goes away; the hardware back key in onKeyDown
        	// finishes without this step.
        	dismissSoftInput();
            finish();
            break;
		default:
			break;
		}
	}	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            // Returning true consumes the back key, so the superclass back handling does not run;
            // every other key is passed to super.
            case KeyEvent.KEYCODE_BACK:
                finish();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
	
    //校验用户登陆信息
	private boolean isLoginInfoValid() {
		// Username is checked first, so when both fields are empty only the username toast
		// appears. If getText() returned null, that branch would be skipped and the field would
		// count as valid.
		boolean validate = false;
		if (mUserNameBox.getText() != null &&
		        TextUtils.isEmpty(mUserNameBox.getText().toString())) {
		            Toast.makeText(this, R.string.username_erro, Toast.LENGTH_SHORT).show();
		    } else if (mPassWordBox.getText() != null &&
		            TextUtils.isEmpty(mPassWordBox.getText().toString())) {
		            Toast.makeText(this, R.string.password_erro, Toast.LENGTH_SHORT).show();
		    } else {
		            validate = true;
		    }
		return validate;
	}
	 
	 private void requestLogin(){
		 try {
			// Name and password are encoded separately from their default-charset bytes. They are
			// then joined as "encodedName:encodedPassword" into the single "up" parameter.
			byte[] name = FSBase64.encode(mUserNameBox.getText().toString().getBytes());
			byte[] password = FSBase64.encode(mPassWordBox.getText().toString().getBytes());
			String up = new String(name) + ":" + new String(password);

			FSHttpParams fSHttpParams = FSHttpParams.newParams();
			fSHttpParams.put("fudid", FSUdid.getInstance().get());
			fSHttpParams.put("plattype", "obrilor");
			fSHttpParams.put("up", up);
			fSHttpParams.put("code", "111111");
			FSDas.getInstance().get(FSDasReq.PU_USER_LOGIN, fSHttpParams, getLoginHandler());
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "error:", e);
			Toast.makeText(this, R.string.net_message_error, Toast.LENGTH_SHORT).show();
		}
	}
	 
	private FSHandler getLoginHandler() {
		FSHandler handler = new FSHandler() {
			@Override
			public void onSuccess(SResp sresp) {
				try {
					// A failed cast or any error while saving or navigating is logged at debug
					// level only, and the user sees nothing.
					handleLoginSuccess((FSUserLoginEntity) sresp.getEntity());
				} catch (Exception e) {
					FSLogcat.d(TAG, "error:", e);
				}
			}

			@Override
			public void onFailed(EResp eresp) {
				try {
					// Error code 100 gets the network toast; any other code opens the login error
					// dialog.
					if (eresp.getErrCode() == 100) {
						Toast.makeText(LoginObrilorActivity.this, R.string.net_message_error, Toast.LENGTH_SHORT).show();
					} else {
						dialogTip();
					}
				} catch (Exception e) {
					FSLogcat.d(TAG, "error:", e);
				}
			}
		};
		return handler;
	}
	
	/**
	 * Login data is stored before either next screen starts. Only the media case finishes this
	 * form; otherwise it stays below MainActivity in the stack.
	 */
	private void handleLoginSuccess(FSUserLoginEntity entity) {
		saveLoginInfo(entity);
		dismissSoftInput();
		if (isFromMediaActivity) {
		    SendCommentActivity.start(this, mMediaId);
		    finish();
		} else {
		    MainActivity.start(this);
		}
	}
	
	private void saveLoginInfo(FSUserLoginEntity entity) {
		// Writes the logged-in flag, name, a fixed platform type of "obrilor", uid and token, in
		// that order.
		FSPreference.getInstance().putBoolean(PrefID.PREF_USER_IS_LOGINED, true);
		FSPreference.getInstance().putString(PrefID.PREF_USER_NAME, entity.getUname());
		FSPreference.getInstance().putString(PrefID.PREF_USER_LOGIN_PLATTYPE, "obrilor");
		FSPreference.getInstance().putString(PrefID.PREF_USER_ID, entity.getUid());
		FSPreference.getInstance().putString(PrefID.PREF_USER_TOKEN, entity.getToken());
	}
	
	/**
	 * The only button just dismisses the dialog, leaving the form as it was for another try.
	 */
	private void dialogTip() {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tip);
			builder.setMessage(R.string.login_erro);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});
			builder.create().show();
	}
	
	/**
	 * Shows the clear icon only while the field is non-empty; the before and after callbacks do
	 * nothing.
	 */
	private TextWatcher mUserNameTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        	String loginMsg = s.toString();
        	if (!TextUtils.isEmpty(loginMsg)) {
        		mDeleteUserName.setVisibility(View.VISIBLE);
            } else {
            	mDeleteUserName.setVisibility(View.INVISIBLE);
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
	};
	
	/**
	 * Same rule as the username watcher, applied to the password field and its clear icon.
	 */
	private TextWatcher mPassWordTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        	String loginMsg = s.toString();
        	if (!TextUtils.isEmpty(loginMsg)) {
        		mDeletePassWord.setVisibility(View.VISIBLE);
            } else {
            	mDeletePassWord.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
	};
	
    private void dismissSoftInput() {
        try {
            // getCurrentFocus() returns null when no view has focus; the resulting exception is
            // caught and logged.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            FSLogcat.e(TAG, "error:", e);
        }
    }
    
    /**
     * Writes the same two extras that initData reads back.
     */
    public static void start(Context ctx, boolean isFromMedia, String mediaId) {
        Intent intent = new Intent(ctx, LoginObrilorActivity.class);
        intent.putExtra(LoginActivity.FROM_MEDIA_ACTIVITY, isFromMedia);
        intent.putExtra(LoginActivity.MEDIA_ID, mediaId);
        ctx.startActivity(intent);
    }
  
}
