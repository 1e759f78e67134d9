/*
 * Search entry screen: a text box with a clear icon, a list of server suggestions while typing, a
 * grid of up to HISTORY_MAX_COUNT past searches and a grid of server hot words. On create it loads
 * history from preferences, prepares the suggestion handler, shows the history and requests hot
 * words through FSDas; each non-blank keystroke requests suggestions that are delivered to
 * mPromptHandler. Every way to search (the button, the keyboard action, tapping any list item)
 * goes through startSearch, which records the keyword in the static mHistoryList and persists it
 * before opening SearchResultActivity. The list is static so that the static insertHistory can
 * update it without an activity instance.
 */
package com.obrilor.video.activity;

import android.app.Activity;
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
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.adapter.SearchAdapter;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSSearchHintWordEntity;
import com.obrilor.video.entity.FSSearchHotWordEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.logger.FSLogger.LT;
import com.zhadui.jl.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends FSBaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener {

    private static final String TAG = "SearchActivity";
    private View mSearchBackView = null;
    private EditText mSearchBox = null;
    private TextView mStartSearch = null;

    private GridView mHotWordGridView = null;
    private ListView mPromptView = null;
    private GridView mHistoryGridView = null;
    /**
     * Cap on stored keywords; insertHistory drops the oldest entry to stay within it.
     */
    public static final int HISTORY_MAX_COUNT = 10;
    /**
     * Shared by all instances and null until the first onCreate loads it, so insertHistory does
     * nothing before then.
     */
    public static ArrayList<String> mHistoryList = null;
    private SearchAdapter mPromptAdapter = null;
    private SearchAdapter mHotWordAdapter = null;
    private SearchAdapter mHistoryAdapter = null;
    private ImageView mDeleteView = null;
    /**
     * One handler is reused for every suggestion request, so responses from successive keystrokes
     * all end in showPromptWord.
     */
    private FSHandler mPromptHandler;
    /**
     * Container views for the hot word and history sections; their visibility is toggled, not that
     * of the grids inside them.
     */
    private View mHotWordView = null;
    private View mHistoryView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
        initView();
        initData();
        setListeners();
    }

    private void initView() {
        mSearchBackView = findViewById(R.id.search_back_layout);
        mSearchBox = (EditText) findViewById(R.id.search_inputbox);
        mDeleteView = (ImageView) findViewById(R.id.search_delete_text);
        mStartSearch = (TextView) findViewById(R.id.search_start);
        mPromptView = (ListView) findViewById(R.id.search_prompt_listview);
        mHistoryView = findViewById(R.id.search_history);
        mHistoryGridView = (GridView) findViewById(R.id.search_history_list);
        mHotWordView = findViewById(R.id.search_hotword);
        mHotWordGridView = (GridView) findViewById(R.id.search_hotword_list);
    }

    private void initData() {
        // History is loaded first because showHistory, called two lines later, reads it.
        mHistoryList = getHistoryList();
        initPromptWordHandler();
        showHistory();
        try {
            // Hot words load asynchronously; a thrown exception is only logged, and onFailed shows
            // nothing.
            FSDas.getInstance().get(FSDasReq.PS_SEARCH_HOTWORD, FSHttpParams.newParams(),
                    getHotWordsHandler());
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "search hotword exception:", e);
        }
    }

    /**
     * Acts only on a non-empty list: creates the adapter the first time and afterwards only
     * notifies it. An empty list leaves the section's visibility alone, so callers hide it
     * themselves.
     */
    private void showHistory() {
        if (!mHistoryList.isEmpty()) {
            mHistoryView.setVisibility(View.VISIBLE);
            if (mHistoryAdapter == null) {
                mHistoryAdapter = new SearchAdapter(this, mHistoryList);
                mHistoryGridView.setAdapter(mHistoryAdapter);

            } else {
                mHistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setListeners() {

        mSearchBackView.setOnClickListener(this);
        mSearchBox.setOnClickListener(this);
        mSearchBox.addTextChangedListener(new SearchBoxWatcher());
        mSearchBox.setOnEditorActionListener(this);
        mDeleteView.setOnClickListener(this);
        mStartSearch.setOnClickListener(this);
        // Each item listener carries its section label, used only in the action log.
        mPromptView.setOnItemClickListener(new ListOnItemClickListener(
                getString(R.string.prompt_search)));
        // Dragging the suggestion list hides the soft keyboard.
        mPromptView.setOnScrollListener(new ListViewOnScrollChange());
        mHistoryGridView.setOnItemClickListener(new ListOnItemClickListener(
                getString(R.string.search_history)));
        mHotWordGridView.setOnItemClickListener(new ListOnItemClickListener(
                getString(R.string.search_hotword)));
        findViewById(R.id.search_clear_history).setOnClickListener(this);

    }

    @Override
    protected void onResume() {

        super.onResume();
        // History may have changed while another screen was on top; the suggestion list, once
        // shown, keeps the history section hidden.
        if (mPromptView.getVisibility() != View.VISIBLE) {
            // A later search page may have replaced or emptied the shared list.
            if (mHistoryAdapter != null) {
                mHistoryAdapter.setItems(mHistoryList);
            }
            if (mHistoryList.isEmpty()) {
                mHistoryView.setVisibility(View.GONE);
            }
            showHistory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Clearing history first asks for confirmation in a dialog.
            case R.id.search_clear_history:
                showDelDialog();
                break;
            case R.id.search_back_layout: {

                // The keyboard is hidden before finishing so it does not stay over the previous
                // screen.
                collapseSoftInputMethod();
                finish();

                FSLogger.getInstance().logi(LT.ACTION, "搜索页" + "->返回");

            }
                break;
            case R.id.search_start: {
                startSearch(this, mSearchBox.getText().toString());
                FSLogger.getInstance().logi(LT.ACTION, "搜索页" + "->" + "搜索" + "->"
                        + mSearchBox.getText().toString());
            }
                break;
            case R.id.search_delete_text: {

                handleDelAction();
                FSLogger.getInstance().logi(LT.ACTION, "搜索页" + "->" + "搜索框"
                        + "->" + "删除" + "->"
                        + mSearchBox.getText().toString());
            }
                break;
        }
    }

    /**
     * handle the action which clear all the text from mSearchBox.
     */
    private void handleDelAction() {

        // Setting empty text also triggers onTextChanged, which skips the suggestion request for
        // blank input.
        mSearchBox.setText("");
        mDeleteView.setVisibility(View.INVISIBLE);
    }

    /**
     * show AlertDialog to prompt the user click something
     */
    private void showDelDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.about_updata_tile)
                .setMessage(R.string.clearall)
                .setPositiveButton(R.string.cleanup,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Only the positive button clears history; the negative button
                                // below just logs and keeps it.
                                deleteHistory();
                                FSLogger.getInstance()
                                        .logi(
                                                LT.ACTION, "搜索页"
                                                        + "->"
                                                        + "搜索历史"
                                                        + "->"
                                                        + getString(R.string.clearall)
                                                        + "->"
                                                        + getString(R.string.cleanup));
                            }
                        })
                .setNegativeButton(R.string.save,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                FSLogger.getInstance()
                                        .logi(
                                                LT.ACTION, "搜索页"
                                                        + "->"
                                                        + "搜索历史"
                                                        + "->"
                                                        + getString(R.string.clearall)
                                                        + "->"
                                                        + getString(R.string.save));
                            }
                        }).show();
    }

    /**
     * remove all search history.
     */
    private void deleteHistory() {
        // Clears both the in-memory list and the stored preference, then hides the history
        // section.
        if (mHistoryList != null) {
            mHistoryList.clear();
            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_SEARCH_HISTORY, "");
            mHistoryView.setVisibility(View.GONE);
        }
    }

    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, SearchActivity.class));
    }


    /**
     * Save searchText to the history and start a SearchResultActivity
     * for it; shows a hint if searchText is empty.
     */
    public void startSearch(final Activity activity, final String searchText) {
        // Null or empty text shows a hint toast and neither saves history nor opens results.
        if (!TextUtils.isEmpty(searchText)) {
            // History is updated before the results screen opens, so onResume shows the new
            // keyword when the user returns.
            insertHistory(searchText);
            SearchResultActivity.start(activity, searchText);
        } else {
            Toast.makeText(activity, R.string.search_text, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Insert the history into search history.
     *
     * @param keyword search keyword input by user
     */
    public static void insertHistory(final String keyword) {
        // A keyword already in the list is left where it is and nothing is saved; otherwise it
        // goes to the front and the whole list is persisted.
        if (mHistoryList != null && !mHistoryList.contains(keyword)) {
            if (mHistoryList.size() >= HISTORY_MAX_COUNT) {
                // With 10 entries this drops the one at index 9, the oldest, so after inserting at
                // index 0 the list is back to 10.
                mHistoryList.remove(HISTORY_MAX_COUNT - 1);
            }
            mHistoryList.add(0, keyword);
            putHistoryList(mHistoryList);
        }
    }

    /**
     * put a ArrayList into Sharedpre
     */

    public static void putHistoryList(final ArrayList<String> array) {
        // Entries are stored as one string joined with the "'='" separator, e.g. ["a", "b"]
        // becomes "a'='b"; getHistoryList splits on the same separator.
        String[] stringlist = array.toArray(new String[array.size()]);
        FSPreference.getInstance().putString(FSPreference.PrefID.PREF_SEARCH_HISTORY, TextUtils.join("'='", stringlist));
    }

    /**
     * get a ArrayList from Sharedpre
     */
    public static ArrayList<String> getHistoryList() {
        String[] list = TextUtils.split(FSPreference.getInstance().getString(FSPreference.PrefID.PREF_SEARCH_HISTORY), "'='");
        // Copied into a new ArrayList because Arrays.asList is fixed-size, while insertHistory and
        // deleteHistory add, remove and clear entries.
        ArrayList<String> gottenlist = new ArrayList<String>(Arrays.asList(list));
        return gottenlist;
    }

    /**
     * collapse the soft input method from window.
     */
    private void collapseSoftInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to this window supplies a usable token; the search button's is used
        // here.
        imm.hideSoftInputFromWindow(mStartSearch.getWindowToken(), 0);
    }

    private class SearchBoxWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            if (s != null) {
                // The trimmed text decides the clear icon and whether to request suggestions, but
                // the q parameter sends the box's full, untrimmed text.
                final String prompt = s.toString().trim();
                if (mDeleteView != null) {
                    mDeleteView.setVisibility(TextUtils.isEmpty(prompt) ? View.INVISIBLE
                            : View.VISIBLE);
                }
                FSLogcat.d(TAG, "onTextChanged--s=" + prompt);
                if (!TextUtils.isEmpty(prompt)) {
                    try {
                        FSDas.getInstance().get(FSDasReq.PS_SEARCH_HINTWORD,
                                FSHttpParams.newParams().put("q", mSearchBox.getText().toString()),
                                mPromptHandler);
                    } catch (Exception e) {
                        FSLogcat.e(TAG, "search promptword exception:", e);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }

    }

    // click listener for listview.
    private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Label of the section the listener serves, used only in the log line.
         */
        private String from;

        public ListOnItemClickListener(final String from) {
            this.from = from;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // The cast relies on each adapter holding string items, which the history and
            // suggestion lists do.
            final String searchText = (String) parent.getAdapter().getItem(
                    position);
            startSearch(SearchActivity.this, searchText);
            FSLogger.getInstance().logi(LT.ACTION, "搜索页" + "->" + from + "->" + searchText);
        }
    }

    private class ListViewOnScrollChange implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only a touch-driven scroll hides the keyboard; flings and idle states are ignored.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) { // 滚动
                collapseSoftInputMethod();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Matches the done action or an Enter key press; only ACTION_DOWN counts, so one physical
        // press starts one search, and returning true consumes the event.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
                        .getAction() == KeyEvent.ACTION_DOWN)) {
            startSearch(this, mSearchBox.getText().toString());
            return true;
        }
        return false;
    }

    private FSHandler getHotWordsHandler() {
        // A new handler is built per request; failures are ignored, so the hot word section is
        // simply not shown.
        FSHandler hotWordHandler = new FSHandler() {

            @Override
            public void onSuccess(FSHandler.SResp sresp) {
                try {
                    showHotWord((FSSearchHotWordEntity) sresp.getEntity());
                } catch (Exception e) {
                    FSLogcat.e(TAG, "exception:", e);
                }
            }

            @Override
            public void onFailed(FSHandler.EResp eresp) {
            }
        };
        return hotWordHandler;
    }

    public void showHotWord(final FSSearchHotWordEntity entity) {
        // Null or empty keys change nothing; otherwise a fresh adapter replaces any earlier one on
        // each response.
        if (entity.getKeys() != null && entity.getKeys().size() > 0) {
            mHotWordView.setVisibility(View.VISIBLE);
            mHotWordAdapter = new SearchAdapter(this, entity.getKeys());
            mHotWordGridView.setAdapter(mHotWordAdapter);
        }
    }

    private void initPromptWordHandler() {
        // Created only once so every keystroke's request shares the same handler.
        if (mPromptHandler == null) {
            mPromptHandler = new FSHandler() {

                @Override
                public void onSuccess(FSHandler.SResp sresp) {
                    try {
                        FSSearchHintWordEntity entity = (FSSearchHintWordEntity) sresp.getEntity();
                        showPromptWord(entity.getKeys());
                    } catch (Exception e) {
                        FSLogcat.e(TAG, "exception:", e);
                    }
                }

                @Override
                public void onFailed(FSHandler.EResp eresp) {

                }
            };
        }
    }

    public void showPromptWord(final List<String> keys) {
        // Non-empty suggestions show the list and hide the history and hot word sections; once the
        // list is visible, onResume no longer refreshes history.
        if (keys != null && keys.size() > 0) {
            mPromptView.setVisibility(View.VISIBLE);
            findViewById(R.id.search_history).setVisibility(View.GONE);
            findViewById(R.id.search_hotword).setVisibility(View.GONE);
        }

        // The adapter is updated even for empty keys, so the list's contents follow the latest
        // response while its visibility stays as it was.
        if (mPromptAdapter == null) {
            mPromptAdapter = new SearchAdapter(this, keys, R.layout.view_search_prompt_item);
            mPromptView.setAdapter(mPromptAdapter);
        } else {
            mPromptAdapter.setItems(keys);
            mPromptAdapter.notifyDataSetChanged();
        }
    }

}
