/*
 * Base activity for channel screens. It reads a channel's code, id and name from the launching
 * intent's extras and replaces the action bar title with a tappable channel-name view, which
 * toggles a popup for switching channels. The call order is fixed: onCreate sets the subclass
 * layout, then configures the action bar; the first window focus runs the subclass init hook, then
 * registers a network observer; onDestroy removes that observer. Network changes show or hide a
 * shared error view and notify the subclass. The back key first closes the popup if it is open.
 */
package com.obrilor.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.utils.FSOpen;
import com.obrilor.video.widget.SwitchChannelPopWindow;
import com.zhadui.jl.R;

public abstract class ChannelBaseActivity extends FSBaseActionBarActivity implements
        View.OnClickListener {
    /**
     * These extra keys are written by start and read by the getters; subclasses reuse them as
     * fragment argument keys.
     */
    public static final String CHANNEL_CODE = "CHANNEL_CODE";
    public static final String CHANNEL_ID = "CHANNEL_ID";
    public static final String CHANNEL_NAME = "CHANNEL_NAME";

    private TextView mActionSpinner = null;

    private View mNetErrorView = null;
    /**
     * Makes init and observer registration run only once, on the first time the window gains
     * focus.
     */
    private boolean alreadyLoadView = false;

    SwitchChannelPopWindow mSwitchChannelWindow = null;
    protected LoadDataType mLoadDataType = LoadDataType.NO_LOAD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass layout is set before the action bar is configured, so a subclass can look
        // up its views right after super.onCreate returns.
        setContentView();
        initActionBar();
    }

    @Override
    protected void onDestroy() {
        // Any exception from removing the observer is swallowed, so super.onDestroy still runs.
        try {
            FSNetMonitor.getInstance().delObserver(mNetObserver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Packs the three channel values under the shared keys; the getters read them back from the
     * new activity's intent.
     */
    protected static void start(Context ctx, Class<?> clazz, String code, String id, String name) {
        Intent intent = new Intent(ctx, clazz);
        intent.putExtra(CHANNEL_CODE, code);
        intent.putExtra(CHANNEL_ID, id);
        intent.putExtra(CHANNEL_NAME, name);
        ctx.startActivity(intent);
    }

    public final String getChannelCode() {
        return getExtras().getString(CHANNEL_CODE);
    }

    public final String getChannelId() {
        return getExtras().getString(CHANNEL_ID);
    }

    public String getChannelName() {
        return getExtras().getString(CHANNEL_NAME);
    }

    /**
     * The getters assume launch through start. Without extras, Intent.getExtras returns null and
     * the getters cannot read a value.
     */
    private Bundle getExtras() {
        Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        return extras;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Later focus changes, for example after a dialog closes, do nothing because the flag
        // stays true.
        if (hasFocus && !alreadyLoadView) {
            alreadyLoadView = true;
            init();

            initNetErrorObserver();
        }
    }

    /**
     * Subclass hook for deferred loading. It runs on first focus, just before the network observer
     * is registered.
     */
    protected void init() {

    }

    private void initNetErrorObserver() {
        try {
            // The layout may lack this view; the observer then ignores every network change.
            mNetErrorView = findViewById(R.id.net_error_layout);
            FSNetMonitor.getInstance().addObserver(mNetObserver);
        } catch (Exception e) {
        }
    }

    protected ActionBar initActionBar() {
        final ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setDisplayUseLogoEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(R.layout.view_action_custom_spinner);
        View customView = bar.getCustomView();
        mActionSpinner = (TextView) customView.findViewById(R.id.action_spinner_title);
        // The custom view replaces the title, so the channel name from the intent is the only
        // heading shown.
        mActionSpinner.setText(getChannelName());
        customView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is built lazily on the first tap and reused for later taps.
                if (mSwitchChannelWindow == null) {
                    SwitchChannelPopWindow.ISwitchChannelCallBack callBack = new SwitchChannelPopWindow.ISwitchChannelCallBack() {

                        @Override
                        public void callBack(FSChannelsEntity.Channel channel) {
                            // Picking the current channel does nothing. TextUtils.equals also
                            // treats two nulls as equal.
                            if (!TextUtils.equals(channel.getId(), getChannelId())) {
                                FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                                        getChannelName() + "->快速切换频道->" + channel.getCode() + "|"
                                                + channel.getName());
                                FSOpen.OpenChannel.getInstance().open(ChannelBaseActivity.this,
                                        channel);
                                // Finishing after opening the new channel replaces this screen
                                // instead of stacking channel screens.
                                finish();
                            }
                        }
                    };

                    mSwitchChannelWindow = new SwitchChannelPopWindow(ChannelBaseActivity.this,
                            callBack);
                    final DisplayMetrics dm = getResources().getDisplayMetrics();
                    final int screenHeight = dm.heightPixels;
                    // Measuring with UNSPECIFIED gives the content's natural height. If that is 0
                    // or less, the popup falls back to the full screen height in pixels.
                    mSwitchChannelWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
                            View.MeasureSpec.UNSPECIFIED);
                    final int height = mSwitchChannelWindow.getContentView().getMeasuredHeight();
                    if (height <= 0) {
                        mSwitchChannelWindow.setHeight(screenHeight);
                    }

                }

                // Each tap toggles the popup: it closes if showing, otherwise it drops down under
                // the title view.
                if (mSwitchChannelWindow.isShowing()) {
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                            getChannelName() + "->隐藏快速切换频道");
                    mSwitchChannelWindow.dismiss();
                } else {
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                            getChannelName() + "->展示快速切换频道");
                    mSwitchChannelWindow.showAsDropDown(customView);
                }
            }
        });
        return bar;
    }

    protected abstract void setContentView();

    protected abstract void onNetWorkAvailable();

    private FSNetObserver mNetObserver = new FSNetObserver() {

        @Override
        public void notify(FSNetObserver.NetAction action) {
            if (mNetErrorView != null) {
                if (action.isAvailable()) {
                    // The subclass is notified before the error view is hidden; a lost connection
                    // only shows the view.
                    onNetWorkAvailable();
                    mNetErrorView.setVisibility(View.GONE);
                } else {
                    mNetErrorView.setVisibility(View.VISIBLE);
                }
            }
        }

    };

    public enum LoadDataType {
        LOAD_TOP, LOAD_BOTTOM, LOAD_DEFAULT, LOAD_ORDER, LOAD_FILTER, NO_LOAD;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_channel, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, getChannelName() + "->返回");
                // onClose finishes by default; subclasses may override it to change what the home
                // button does.
                onClose();
                break;
            case R.id.channel_action_search:
                FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                        getChannelName() + "->" + item.getTitle());
                SearchActivity.start(this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the popup is showing only closes the popup and consumes the key. Otherwise
        // the key is logged and passed on to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mSwitchChannelWindow != null)
                && mSwitchChannelWindow.isShowing()) {
            mSwitchChannelWindow.dismiss();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, getChannelName() + "->返回键");

        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onClose() {
        finish();
    }
}
