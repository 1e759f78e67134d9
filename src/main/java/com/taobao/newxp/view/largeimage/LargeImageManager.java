/*
 * Drives the loading of a large-image ad for one slot. init builds the ExchangeDataService.
 * incubate then publishes any cached promoter set at once and asks the network for fresh data
 * asynchronously, reporting each outcome through the IncubatedListener. When the request entity's
 * cache flag is 1, a second request is started whose raw JSON is stored in LargeImageCache for the
 * next incubate. One incubate can therefore call the listener twice, first with
 * STATUS_SUCCESS_CACHE and then with STATUS_SUCCESS or STATUS_FAIL.
 */
package com.taobao.newxp.view.largeimage;

import android.content.Context;

import com.taobao.munion.base.Log;
import com.taobao.newxp.Promoter;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.controller.XpListenersCenter;
import com.taobao.newxp.net.MMEntity;
import com.taobao.newxp.net.PromoterParser;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class LargeImageManager {

	/**
	 * 如果设置为true，则每次使用的是之前抓取的缓存数据。 设置为false，表示加载一次新的大图数据。
	 */
	public static boolean DEBUG_CACHE_ONLY = false;
	ExchangeDataService dataService;
	private LargeImage product;
	private IncubatedListener listener;
	Context context;

	LargeImageCache cache;

	public LargeImageManager(Context ctx) {
		super();
		this.context = ctx;
		cache = new LargeImageCache(ctx);
	}

	public void init(String slotId) {
		init(slotId, null);
	}

	/**
	 * Each call replaces the earlier service. The tag is kept in its string form, and layoutType
	 * 43 is the same value preloadSlot sets.
	 */
	public void init(String slotId, Object tag) {
		this.dataService = new ExchangeDataService(slotId);

		MMEntity entity = this.dataService.getEntity();
		entity.layoutType = 43;

		if (tag != null)
			this.dataService.setTag(tag.toString());
	}

	/**
	 * Tells only whether the cache holds data for the initialized slot, not whether product has
	 * been set.
	 */
	public boolean hasProduct() {
		return this.dataService != null && cache.hasCache(dataService.getEntity().slotId);
	}

	/**
	 * The same LargeImage receives the cached set and later the online set, so which one it serves
	 * depends on when its current set is first resolved.
	 */
	public final void incubate() {
		if (this.dataService == null) {
			Log.i("LargeImageManage is not initialized");
			return;
		}

		final String slotId = dataService.getEntity().slotId;
		final LargeImage image = new LargeImage(slotId);
		image.setmTag(dataService.getEntity().tag);

		// 优先使用本地缓存预加载
		if (cache.hasCache(slotId)) {
			// hasCache can be true while getCache returns null; in that case no cache callback
			// fires.
			LargeImage.PromoterSet p = cache.getCache(slotId);
			if (p != null) {
				image.setCache_promoter(p);
				this.product = image;
				if (listener != null)
					listener.onComplete(IncubatedListener.STATUS_SUCCESS_CACHE, image, slotId);
			}
		}

		// 接着使用网络请求更新
		
		dataService.requestDataAsyn(this.context, new XpListenersCenter.ExchangeDataRequestListener() {

			public void dataReceived(int type, List<Promoter> result) {

				// Only type 1 with a non-empty list counts as success. On failure the listener
				// gets a null product, and product keeps any image the cache step already set.
				if (type == 1 && result != null && result.size() > 0) {

					LargeImage.PromoterSet ps = new LargeImage.PromoterSet(result, dataService);
					// With DEBUG_CACHE_ONLY on, the online set is dropped but the image is still
					// published as a success, so it serves its cached set.
					if (!DEBUG_CACHE_ONLY)
						image.setOnline_promoter(ps);

					product = image;
					if (listener != null)
						listener.onComplete(IncubatedListener.STATUS_SUCCESS, image, slotId);

				} else {
					if (listener != null)
						listener.onComplete(IncubatedListener.STATUS_FAIL, null, slotId);
				}

				// 使用本次请求数据预加载slot的下次数据请求
				if (dataService.getEntity().cache == 1)
					preloadSlot(dataService.getEntity().slotId, dataService.getEntity().tag);
			}
		}, true);
	}

	private void preloadSlot(final String slotId, Object tag) {

		// Wraps the normal parsing and writes the raw JSON to the cache only when parsing yielded
		// at least one promoter. No listener is passed, so the cache is this request's only
		// visible result.
		PromoterParser provider = new PromoterParser<MMEntity>() {
			@Override
			public int parse(MMEntity reqEntity, Collection<? extends Promoter> result, Class<? extends Promoter> class1, JSONObject object) {
				int ret = super.parse(reqEntity, result, class1, object);
				if (object != null && result != null && result.size() > 0)
					cache.putCache(slotId, object.toString());
				return ret;
			}
		};

		ExchangeDataService dataRequestService = new ExchangeDataService(slotId);
		dataRequestService.setProvider(provider);
		dataRequestService.getEntity().cache = 1;
		if (tag != null)
			dataRequestService.setTag(tag.toString());
		dataRequestService.getEntity().layoutType = 43;
		dataRequestService.setCopyBottom(true);
		dataRequestService.requestDataAsyn(this.context, null);
	}

	public LargeImage getProduct() {
		return this.product;
	}

	public IncubatedListener getIncubatedListener() {
		return listener;
	}

	public void setIncubatedListener(IncubatedListener listener) {
		this.listener = listener;
	}

	public static interface IncubatedListener {

		static final int STATUS_SUCCESS_CACHE = 2;
		static final int STATUS_SUCCESS = 1;
		static final int STATUS_FAIL = 0;

		public void onComplete(int status, LargeImage product, String slotId);
	}

}
