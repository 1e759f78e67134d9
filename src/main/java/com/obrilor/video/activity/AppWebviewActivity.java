/*
 * Loads a web page passed in the start intent into a WebView, exposes AppWebJsHandler to its
 * scripts and shows a tip while the app download manager has tasks. AppDld calls onAppInfoChange
 * while the activity is registered, between onResume and onPause. That call posts mUpdateTimeTask
 * to a Handler created in onCreate, and the task reads the task list and toggles the tip. Going
 * back steps through the page history only when the WebView has history and the network is
 * connected; otherwise the screen closes.
 */
package com.obrilor.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.appdld.AppDld;
import com.obrilor.video.appdld.AppDldImpl;
import com.obrilor.video.appdld.AppDownloadObserver;
import com.obrilor.video.appdld.AppDownloadWebChromeClient;
import com.obrilor.video.appdld.AppDownloadWebviewClient;
import com.obrilor.video.appdld.AppTaskEntity;
import com.obrilor.video.appdld.AppWebJsHandler;
import com.obrilor.video.report.FSReporter;
import com.obrilor.video.util.FSDevice;
import com.zhadui.jl.R;

import java.util.ArrayList;

public class AppWebviewActivity extends FSBaseActionBarActivity implements android.view.View.OnClickListener, AppDownloadObserver {
    public static final String TAG = AppWebviewActivity.class.getSimpleName();
    private WebView mWebView;
    private LinearLayout mLeftLayout;
    private AppDld mDownloadManager;
    private AppDownloadWebviewClient mWebViewClient;//自定义WebViewClient必须继承自WebViewClient
    private LinearLayout mLoadingProgressView;//显示的加载的圈圈
    private RelativeLayout mDownloadTip;//下载tip
    private View mAppDownloadView;
    private Handler mHandler;

    /**
     * The URL travels in the agcurl extra, which initData reads back.
     */
    public static void start(Context ctx, String url){
        Intent intent = new Intent(ctx, AppWebviewActivity.class);
        intent.putExtra("agcurl", url);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_app_webview);
        initView();
        initData();
        setListener();
    }

    private void initView(){
        mLeftLayout = (LinearLayout)findViewById(R.id.leftButtonLayout);
        mWebView = (WebView)findViewById(R.id.webview);
        mLoadingProgressView = (LinearLayout)findViewById(R.id.loadprogress);
        mAppDownloadView = findViewById(R.id.app_manager_layout);
        mDownloadTip = (RelativeLayout)findViewById(R.id.app_manager_download_tip);
    }

    private void initData(){
        String agcurl = getIntent().getStringExtra("agcurl");
        // With a missing or empty URL, the WebView is left unconfigured and no click report is
        // sent. The download manager and handler below are still set either way, because onResume
        // and onPause use them.
        if(!TextUtils.isEmpty(agcurl)){
            setWebView(agcurl);
            FSReporter.getInstance().report(FSReporter.Type.CLICK, FSHttpParams.newParams().put("url",agcurl));
        }
        mDownloadManager = AppDld.getInstance();
        mHandler = new Handler();
    }

    private Runnable mUpdateTimeTask = new Runnable(){
        public void run(){
            updateDownloadTip();
        }
    };

    private void updateDownloadTip(){
        // Counts the tasks AppDld returns for type 16. The tip is shown for one or more tasks and
        // made invisible, keeping its layout space, for none.
        ArrayList<AppTaskEntity> appTasks = mDownloadManager.GetTasksByType(16);
        int taskCount = appTasks.size();
        if(taskCount > 0){
            mDownloadTip.setVisibility(View.VISIBLE);
        }else{
            mDownloadTip.setVisibility(View.INVISIBLE);
        }
    }

    private void setWebView(String loadurl){
        WebSettings websettings = mWebView.getSettings();
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setUseWideViewPort(true);
        websettings.setLoadWithOverviewMode(true);
        websettings.setPluginsEnabled(true);
        websettings.setDomStorageEnabled(true);
        websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        websettings.setBlockNetworkImage(true); //阻止加载网络图片
        websettings.setJavaScriptEnabled(true);
        websettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置 缓存模式

        websettings.setAllowFileAccess(false);// 不允许访问本地文件
        websettings.setAppCacheEnabled(true);// 开启应用缓存
        websettings.setAppCacheMaxSize(5242880);//设置缓存能够缓存的大小为5M

        //隐藏滚动条
        mWebView.setScrollBarStyle(0);
        // 隐藏水平滚动条
        mWebView.setHorizontalScrollBarEnabled(false);

        mWebView.requestFocus();

        mWebView.setWebChromeClient(new AppDownloadWebChromeClient(this));

        //js交互
        AppWebJsHandler jsHandler = new AppWebJsHandler(this, loadurl);
        // The page client receives the same jsHandler instance that is exposed to scripts below,
        // so both work on one handler.
        mWebViewClient = new AppDownloadWebviewClient(this, mLoadingProgressView, jsHandler);
        mWebView.setWebViewClient(mWebViewClient);
        // Before Android 4.2 a page's scripts could reach any public method of the bridge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(jsHandler, "Android");
        }
        // Loaded last, after every setting, client and bridge is in place, so the first page
        // already runs with them.
        mWebView.loadUrl(loadurl);
    }

    private void setListener(){
        mLeftLayout.setOnClickListener(this);
        mAppDownloadView.setOnClickListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Notifying right after registering refreshes the tip on every resume instead of waiting
        // for the next download change.
        mDownloadManager.registerObserver(this, 1);
        mDownloadManager.notifyObserver(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the WebView's cache, including its disk files, each time the screen is paused.
        mWebView.clearCache(true);
        mDownloadManager.deregisterObserver(this);
        // Drops any tip refresh still queued once the observer is removed, so none runs while the
        // activity is paused.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onClick(View v) {
        if(R.id.leftButtonLayout == v.getId()){
            mWebView.clearHistory();
            finish();
        }else if(R.id.app_manager_layout == v.getId()){//点击进入下载管理器
            Intent intent = new Intent();
            intent.setClass(AppWebviewActivity.this, AppManagerActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack() && FSDevice.Network.isConnected(this)) {
            mWebView.goBack(); // goBack()表示返回WebView的上一页面
        }else{
            mWebView.clearHistory();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // ret stays true for the back key, reporting it as handled by the same history-or-close
        // rule used in onBackPressed; every other key gets the default handling.
        boolean ret = true;
        switch (keyCode) {
            //监听keyCode为KeyEvent.KEYCODE_BACK事件
            case KeyEvent.KEYCODE_BACK: {
                //有网且WebView有可退的history时后退，否则关闭页面
                if (mWebView.canGoBack() && FSDevice.Network.isConnected(this)) {
                    mWebView.goBack(); // goBack()表示返回WebView的上一页面
                } else {
                    mWebView.clearHistory();
                    finish();
                }
            }
            break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    public void onAppInfoChange(AppDldImpl dm) {
        // Posts instead of updating directly, so the tip's visibility is always changed on the
        // thread that created mHandler, the one that ran onCreate.
        mHandler.post(mUpdateTimeTask);
    }
}
