/*
 * Shows the personal-center menu: a list of two group headers and nine action rows, plus a footer
 * exit-login button that is visible only while logged in. The list is built on the first visible
 * hint and only redrawn on later visibility changes and on resume. It is rebuilt, which recomputes
 * the download and favorites badges, whenever DownloadObservable notifies this fragment. Login
 * state lives in FSPreference under PREF_USER_IS_LOGINED and decides both the footer's visibility
 * and whether the login row opens LoginActivity. The observer is registered in onActivityCreated
 * and removed in onDestroy.
 */
package com.obrilor.video.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.obrilor.qrcodescan.QrcodeScanActivity;
import com.obrilor.video.activity.AboutActivity;
import com.obrilor.video.activity.DownloadActivity;
import com.obrilor.video.activity.FavoriteActivity;
import com.obrilor.video.activity.FeedbackActivity;
import com.obrilor.video.activity.LoginActivity;
import com.obrilor.video.activity.PlayHistoryActivity;
import com.obrilor.video.activity.SettingActivity;
import com.obrilor.video.adapter.MainPersonalListViewAdapter;
import com.obrilor.video.adapter.MainPersonalListViewAdapter.ItemType;
import com.obrilor.video.adapter.MainPersonalListViewAdapter.PsItem;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSConfig.ConfigID;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.config.FSPreference.PrefID;
import com.obrilor.video.dld.DownloadObservable;
import com.obrilor.video.dld.FSDld;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.logger.FSLogger.LT;
import com.zhadui.jl.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class MainPersonalFragment extends FSBaseFragment implements
		AdapterView.OnItemClickListener, OnClickListener, Observer {
	public static final String TAG = "MainPersonalFragment";
	/**
	 * Default log label; onActivityCreated replaces it with a string resource.
	 */
	private String CLASS_ACTION = "个人";
	
	private ListView mListView = null;
	private MainPersonalListViewAdapter mListViewAdapter = null;
	private Button mExitLoginButton;
	/**
	 * First visible hint builds the list through init; later hints only refresh it.
	 */
	private boolean alreadyLoadView = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personal, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		FSLogcat.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// update can build the list before the first visible hint; init then only reloads it,
		// because reloadPersonalData reuses an existing view and adapter.
		DownloadObservable.getInstance().addObserver(this);
		CLASS_ACTION = getString(R.string.action_tab_personal_center);
	}

	@Override
	public void onResume() {
		super.onResume();

		refreshExitLogin();
		// Only redraws existing items; badge strings are fixed in PsItem when getPsItems runs, so
		// this does not recount them.
		refreshListadapter();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (!alreadyLoadView) {
                alreadyLoadView = true;
                init();
            } else {
				refreshExitLogin();
				refreshListadapter();
			}
        }
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	public void init() {
		ArrayList<PsItem> items = getPsItems();
		reloadPersonalData(items);
		refreshExitLogin();
	}

	/**
	 * Action codes are matched in onItemClick's switch; -1 marks group headers, which open nothing
	 * and are not logged.
	 */
	private final int PS_ACTION_NONE = -1;
	private final int PS_ACTION_LOGIN = 0;
	private final int PS_ACTION_DOWNLOAD_MANAGER = 1;
	private final int PS_ACTION_WATCH_HISTORY = 2;
	private final int PS_ACTION_MY_FAVORITES = 3;
	private final int PS_ACTION_SETTING = 4;
	private final int PS_ACTION_QRCODE_SCAN = 5;
	private final int PS_ACTION_SHARE_TO_FRIENDS = 6;
	private final int PS_ACTION_FEEDBACK = 7;
	private final int PS_ACTION_ABOUT = 8;

	/**
	 * Row order here is the adapter position order that onItemClick indexes into: header, login,
	 * download, history, favorites, header, then the five other rows.
	 */
	private ArrayList<PsItem> getPsItems() {
		ArrayList<PsItem> items = new ArrayList<PsItem>();

		items.add(new PsItem(PS_ACTION_NONE, -1, R.string.personal, null,
				ItemType.GROUP));
		items.add(new PsItem(PS_ACTION_LOGIN, R.drawable.icon_personal_login,
				R.string.register_login, null, ItemType.ITME));

		// The badge is computed once here, so a new count needs a fresh getPsItems call, as update
		// makes.
		items.add(new PsItem(PS_ACTION_DOWNLOAD_MANAGER,
				R.drawable.icon_personal_download_manage,
				R.string.download_manager, getDownloadCount(), ItemType.ITME));
		items.add(new PsItem(PS_ACTION_WATCH_HISTORY,
				R.drawable.icon_personal_watch_history, R.string.watch_history,
				null, ItemType.ITME));
		items.add(new PsItem(PS_ACTION_MY_FAVORITES,
				R.drawable.icon_personal_myfaverate,
				R.string.personal_my_favorites, getMyFavorites(), ItemType.ITME));

		items.add(new PsItem(PS_ACTION_NONE, -1, R.string.personal_other, null,
				ItemType.GROUP));
		items.add(new PsItem(PS_ACTION_SETTING, R.drawable.icon_personal_setting,
				R.string.setting, null, ItemType.ITME));
		items.add(new PsItem(PS_ACTION_QRCODE_SCAN, R.drawable.icon_personal_qrcode,
				R.string.personal_qrcode_scan, null, ItemType.ITME));
		items.add(new PsItem(PS_ACTION_SHARE_TO_FRIENDS,
				R.drawable.icon_personal_share_friend,
				R.string.personal_share_to_friends, null, ItemType.ITME));
		items.add(new PsItem(PS_ACTION_FEEDBACK, R.drawable.icon_personal_feedback,
				R.string.personal_question_feedback, null, ItemType.ITME));
		items.add(new PsItem(PS_ACTION_ABOUT, R.drawable.icon_personal_aboutme,
				R.string.about, null, ItemType.ITME));

		return items;
	}

	@SuppressLint("InflateParams")
	private void reloadPersonalData(ArrayList<PsItem> items) {
		// One-time setup. The footer is added before setAdapter, the order required on older
		// Android versions. After this the footer sits one past the last item.
		if (mListView == null) {
			mListView = (ListView) getView().findViewById(R.id.personal_listview);
			// 添加退出登录按钮
			View exitView = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_exit_login, null);
			mListView.addFooterView(exitView);
			// The button is kept so refreshExitLogin can show or hide it later.
			mExitLoginButton = (Button) exitView
					.findViewById(R.id.personal_exit_login);
			mExitLoginButton.setOnClickListener(this);
			mListView.setOnItemClickListener(this);
			mListView.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}

		// The first call creates and attaches the adapter; later calls pass a new item list to
		// reload.
		if (mListViewAdapter == null) {
			mListViewAdapter = new MainPersonalListViewAdapter(getActivity(),
					items);
			mListView.setAdapter(mListViewAdapter);
		} else {
			mListViewAdapter.reload(items);
		}

	}

	/**
	 * Returns the uncompleted download count as text, or "" when the count is zero, negative or
	 * the call throws, so no badge is shown. Example: 3 gives "3", 0 gives "".
	 */
	private static String getDownloadCount() {
		String downloadCount = "";
		try {
			int count = FSDld.getInstance().getUnCompletedCount();
            FSLogcat.d(TAG,"getDownloadCount=" +count);
			if (count <= 0) {
				downloadCount = "";
			} else {
				downloadCount = String.valueOf(count);
			}
		} catch (Exception e) {
			;
		}

		return downloadCount;
	}

	/**
	 * Same rule for the count of new favorite updates: a positive count becomes its digits,
	 * anything else or an exception gives "".
	 */
	public static String getMyFavorites() {
		String favoritesCount = "";
		try {
			int count = FSLocal.getInstance().getFavoriteNewUpdateNum();
			if (count <= 0) {
				favoritesCount = "";
			} else {
				favoritesCount = String.valueOf(count);
			}
		} catch (Exception e) {
			;
		}

		return favoritesCount;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer row gets position getCount(); with 11 items it is position 11, handled by
		// onClick and not here.
		if (position >= mListViewAdapter.getCount()) return; // the exit-login footer row
		PsItem item = mListViewAdapter.getItem(position);
		
		if (item.action > -1) {
			FSLogger.getInstance().logi(LT.ACTION, CLASS_ACTION + "->" + getString(item.text));
		}
		
		// The switch uses the adapter's getItemAction for the position, not item.action.
		switch (mListViewAdapter.getItemAction(position)) {
		case PS_ACTION_LOGIN:
			// When already logged in, the login row does nothing.
			if(!isLogined())
			{
				LoginActivity.start(getActivity());
			}
			break;
		case PS_ACTION_DOWNLOAD_MANAGER:
			DownloadActivity.show(getActivity(), DownloadActivity.class);
			break;
		case PS_ACTION_WATCH_HISTORY:
			PlayHistoryActivity.start(getActivity());
			break;
		case PS_ACTION_MY_FAVORITES:
			FavoriteActivity.start(getActivity());
			break;
		case PS_ACTION_SETTING:
			SettingActivity.start(getActivity());
			break;
		case PS_ACTION_QRCODE_SCAN:
			QrcodeScanActivity.start(getActivity());
			break;
		case PS_ACTION_SHARE_TO_FRIENDS:
			shareToFriends();
			break;
		case PS_ACTION_FEEDBACK:
			FeedbackActivity.start(getActivity());
			break;
		case PS_ACTION_ABOUT:
			AboutActivity.start(getActivity());
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.personal_exit_login) {
			showExitLoginDialog();	
		}
	}
	
	private boolean isLogined(){
		// Reads the flag that exitLogin clears.
		return FSPreference.getInstance().getBoolean(PrefID.PREF_USER_IS_LOGINED);
	}
	
	private void showExitLoginDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Only the positive button logs out; the negative one only dismisses the dialog.
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitLogin();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setTitle(R.string.tip);
		builder.setMessage(R.string.determine_exit_login);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 分享至朋友
	 */
	public void shareToFriends() {
		try {
			final Activity hostActivity = getActivity();
			// The shared text is a format resource with the configured APK URL inserted; any
			// failure, such as a missing host activity, is logged and the share is dropped.
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT,
					hostActivity.getString(R.string.share_to_friends));
			shareIntent.putExtra(
					Intent.EXTRA_TEXT,
					getActivity().getString(
							R.string.share_to_friends_content,
							FSConfig.getInstance().getString(
									ConfigID.APK_OBRILOR_VIDEO_PHONE_URL)));
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// The chooser is titled with the host activity's title.
			getActivity().startActivity(
					Intent.createChooser(shareIntent, getActivity().getTitle()));
		} catch (Exception e) {
			FSLogcat.e(TAG, "error:", e);
		}
	}

	private void exitLogin(){
		// Clears the login flag and user id, name and token, then hides the footer and redraws the
		// list.
		FSPreference.getInstance().putBoolean(PrefID.PREF_USER_IS_LOGINED, false);
		FSPreference.getInstance().putString(PrefID.PREF_USER_ID, "");
		FSPreference.getInstance().putString(PrefID.PREF_USER_NAME, "");
		FSPreference.getInstance().putString(PrefID.PREF_USER_TOKEN, "");
		refreshExitLogin();
		refreshListadapter();
	}
	
	private void refreshExitLogin(){
		if (mExitLoginButton != null){
			// Does nothing before reloadPersonalData has created the button.
			int visible = isLogined() ? View.VISIBLE : View.GONE;
			mExitLoginButton.setVisibility(visible);
		}
	}

	private void refreshListadapter() {
		if (mListViewAdapter != null) {
			mListViewAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onDestroy() {
		FSLogcat.d(TAG, "onDestroy");
		// Pairs with the registration in onActivityCreated so download events stop reaching this
		// fragment.
		DownloadObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		try {
            FSLogcat.d(TAG, "update");
			// Rebuilds all items so the download and favorites badges are recounted; errors are
			// logged rather than thrown to the notifier.
			ArrayList<PsItem> items = getPsItems();
			reloadPersonalData(items);
		} catch (Exception e) {
			FSLogcat.e(TAG, "error", e);
		}
	}
}
