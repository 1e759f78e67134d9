/*
 * Turns a delivered list of ads into feed rows, one inflated row per ad. The show and load methods
 * both request delivery. The callback sorts the list and, for each ad, inflates a hidden row,
 * inserts it into the container given to show or hands it to the LoadFeed callback, then fills it
 * from an Obrilor material download or the Taobao feed SDK. A row becomes visible only in showAd,
 * which also reports the exposure and signals READY; failures signal ERROR. isCancel() is checked
 * again before each step that touches views.
 */
package com.obrilor.ad.bll;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.ad.R;
import com.obrilor.ad.callback.FSAdCallBack;
import com.obrilor.ad.download.FSDownload;
import com.obrilor.ad.widget.AutoSizeImage;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSAdReport;
import com.taobao.newxp.common.AlimmContext;
import com.taobao.newxp.view.feed.Feed;
import com.taobao.newxp.view.feed.FeedViewFactory;
import com.taobao.newxp.view.feed.FeedsManager;

import java.util.List;

public class FSAdFeed extends FSAdBllBase {

	/**
	 * Lets a caller place each row itself: ready receives the still-hidden row and a position
	 * equal to the ad's location minus one, so location 3 arrives as 2.
	 */
	public interface LoadFeed {
		void ready(View view, int pos);
	}

	private Activity mActivity;
	/**
	 * Set only by show; load leaves it as it is, so after a show a later load also inserts rows
	 * here.
	 */
	private ViewGroup mAdHome = null;
	private FSAdFeed.LoadFeed mLoadFeed = null;

	public FSAdFeed(Activity activity) {
		this.mActivity = activity;
	}

	public void show(FSAd.Ad ad, ViewGroup adHome) {
		this.mAdHome = adHome;
		load(ad, null);
	}

	public void load(FSAd.Ad ad, LoadFeed loadFeed) {
		// The callback is replaced on each call, so rows that an earlier request builds after this
		// point are also handed to the newest callback.
		this.mLoadFeed = loadFeed;
		requestDeliver(ad, getDeliverCallBack());
	}

	private RequestDeliverCallBack getDeliverCallBack() {
		return new RequestDeliverCallBack() {

			@Override
			public void onSuccess(FSAdEntity.AD first, List<FSAdEntity.AD> all) {
				if (isCancel()) {
					return;
				}

				// 排序
				FSAdCommon.sortAdList(all);

				// Each ad loads inside its own try block, so a failing row is logged and the
				// remaining ads still load; a cancel stops the loop before the next ad.
				for (FSAdEntity.AD ad : all) {
					if (isCancel()) {
						return;
					}

					try {
						loadFeed(ad);
					} catch (Exception e) {
						FSLogcat.e("FSAdBll", "loadFeed", e);
					}
				}
			}

			@SuppressLint("InflateParams")
			private void loadFeed(FSAdEntity.AD ad) throws Exception {
				View view = LayoutInflater.from(mActivity).inflate(
						R.layout.view_adhome_feed, null, false);
				// The row starts GONE so it holds its slot in the container before any content
				// arrives.
				final View base = view.findViewById(R.id.adhome_feedbase);
				base.setVisibility(View.GONE);

				if (isCancel()) {
					return;
				}

				if (mAdHome != null) {
					// Rows are added one at a time, so the child count passed in grows with each
					// earlier row of the same batch.
					int postion = FSAdCommon.getAdPosition(
							mAdHome.getChildCount(), ad.getLocation() - 1);
					mAdHome.addView(base, postion);
				}

				if (mLoadFeed != null) {
					mLoadFeed.ready(base, ad.getLocation() - 1);
				}

				// Only OBRILOR and TAOBAO ads get content; a row for any other type stays inserted
				// but hidden and sends no state.
				switch (ad.getAdType()) {
				case OBRILOR:
					// Errors from either network are logged and reported here, which leaves that row hidden.
					try {
						loadFun(ad, base);
					} catch (Exception e) {
						FSLogcat.e("FSAdBll", "loadFeed", e);
						FSAdFeed.this.onStateChanged(FSAdBllBase.State.ERROR);
					}

					break;

				case TAOBAO:
					try {
						loadTB(ad, base);
					} catch (Exception e) {
						FSLogcat.e("FSAdBll", "loadFeed", e);
						FSAdFeed.this.onStateChanged(FSAdBllBase.State.ERROR);
					}

					break;
				default:
					break;
				}
			}

			private void loadFun(final FSAdEntity.AD ad, final View base) throws Exception {
				// The material format selects the download type; on success the local file is
				// shown in an AutoSizeImage scaled with FIT_CENTER.
				FSDownload.Type type = FSDownload.getAdType(ad.getFormat());
				String remoteMaterial = ad.getMaterial();

				FSDownload.getInstance().loadMaterial(type, remoteMaterial,
						new FSAdCallBack.OnLoadMaterial() {

							@Override
							public void onSuccess(FSAdCallBack.OnLoadMaterial.SLMResp resp) {
								if (isCancel()) {
									return;
								}

								try {
									String path = resp.getLocalPath();
									ImageView adView = new AutoSizeImage(
											mActivity);
									adView.setScaleType(ImageView.ScaleType.FIT_CENTER);
									adView.setImageURI(Uri.parse(path));
									adView.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (mClickListener != null) {
												mClickListener.onClick(ad);
											}

											FSAdCommon.reportClicks(ad);
										}
									});

									showAd(ad, base, adView);
								} catch (Exception e) {
									FSLogcat.e("FSAdBll", "loadFeed", e);
									FSAdFeed.this.onStateChanged(FSAdBllBase.State.ERROR);
								}
							}

							@Override
							public void onFailed(FSAdCallBack.OnLoadMaterial.ELMResp resp) {
								FSLogcat.e("FSAdBll", resp.getErrMsg());
								FSAdFeed.this.onStateChanged(FSAdBllBase.State.ERROR);
							}
						});
			}

			// The Alimama context is initialised for every Taobao row before the FeedsManager
			// requests material for the ad's third-party slot.
			private void loadTB(final FSAdEntity.AD ad, final View base) throws Exception {
				initAlimama();

				final FeedsManager feedsManager = new FeedsManager(mActivity);

				String slot = ad.getAd_id_thirdpart();
				feedsManager.addMaterial(slot);
				feedsManager.incubate();
				feedsManager.setIncubatedListener(new FeedsManager.IncubatedListener() {

					@Override
					public void onComplete(int flag, Feed feed, String slot) {
						if (isCancel()) {
							return;
						}

						// 状态为 2 时不展示
						if (flag != 2) {
							// The product is looked up again by the ad's own third-party id
							// instead of using the feed passed in; a null product leaves the row
							// hidden and sends no state.
							Feed feed2 = feedsManager.getProduct(ad
									.getAd_id_thirdpart());

							if (feed2 != null) {

								try {
									feed2.cleanReportFlag();
									View adView = FeedViewFactory.getFeedView(
											mActivity, feed2);
									showAd(ad, base, adView);
								} catch (Exception e) {
									FSLogcat.e("FSAdBll", "loadFeed", e);
									FSAdFeed.this.onStateChanged(FSAdBllBase.State.ERROR);
								}
							}
						}
					}

					@Override
					public void onClick() {
						FSAdCommon.reportClicks(ad);
					}
				});
			}

			// Sets the title, swaps the ad view into the row's inner container, shows the row,
			// reports the exposure and signals READY, in that order; any exception reaches the
			// caller, which logs it and signals ERROR.
			private void showAd(final FSAdEntity.AD ad, View base, View adView)
					throws Exception {
				try {
					TextView title = (TextView) base
							.findViewById(R.id.adhome_feed_title);
					title.setText(ad.getTitle());

					ViewGroup ctn = (ViewGroup) base
							.findViewById(R.id.adhome_feed);
					ctn.removeAllViews();
					ctn.addView(adView);
					base.setVisibility(View.VISIBLE);

					FSAdReport.getInstance().reportExposes(
							ad.getMonitor().getView(), 0);

					FSAdFeed.this.onStateChanged(FSAdBllBase.State.READY);
				} catch (Exception e) {
					throw e;
				}
			}

			@Override
			public void onFailed(String message) {
				FSLogcat.e("FSAdBll", message);
				FSAdFeed.this.onStateChanged(FSAdBllBase.State.ERROR);
			}
		};
	}

	private void initAlimama() {
		// 初始化广告核心部件
		AlimmContext.getAliContext().init(mActivity);

		// The static factory context gets the application context, which outlives the activity
		// held here.
		FeedViewFactory.context = mActivity.getApplicationContext();
	}

	@Override
	public void destroy() {
		super.destroy();

		mActivity = null;
		mLoadFeed = null;
	}
}
