/*
 * Holds the promoter results for one ad slot from two sources, a cached set and an online set, and
 * picks one of them as the current set the first time promoters or a data service are asked for.
 * When both exist the online set wins, and the choice then stays fixed until setCurrent_promoter
 * replaces it. Each PromoterSet pairs a promoter list with a RequestSnapshot. The snapshot copies
 * the request parameters out of an ExchangeDataService entity, so createService can later build a
 * new service for the same session, app key, slot, module, layout and landing size.
 */
package com.taobao.newxp.view.largeimage;

import android.content.Context;

import com.taobao.munion.base.Log;
import com.taobao.newxp.ModuleType;
import com.taobao.newxp.Promoter;
import com.taobao.newxp.common.ExchangeConstants;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.net.MMEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LargeImage {

	private PromoterSet cache_promoter;
	private PromoterSet online_promoter;
	private PromoterSet current_promoter;
	private ExchangeDataService mServie;
	private Object mTag;
	private String slotId;

	public Object getmTag() {
		return mTag;
	}

	public void setmTag(Object mTag) {
		this.mTag = mTag;
	}

	public String getSlotId() {
		return slotId;
	}

	public void setSlotId(String slotId) {
		this.slotId = slotId;
	}

	public ExchangeDataService getmServie() {
		return mServie;
	}

	public void setmServie(ExchangeDataService mServie) {
		this.mServie = mServie;
	}

	public LargeImage(String slotId) {
		this.slotId = slotId;
	}

	public boolean existOnlinePromoter() {
		return this.online_promoter != null;
	}

	public boolean existCachePromoter() {
		return this.cache_promoter != null;
	}

	public PromoterSet getCache_promoter() {
		return cache_promoter;
	}

	public void setCache_promoter(PromoterSet cache_promoter) {
		this.cache_promoter = cache_promoter;
	}

	public PromoterSet getOnline_promoter() {
		return online_promoter;
	}

	public void setOnline_promoter(PromoterSet online_promoter) {
		this.online_promoter = online_promoter;
	}

	public PromoterSet getCurrent_promoter() {
		return current_promoter;
	}

	public void setCurrent_promoter(PromoterSet current_promoter) {
		this.current_promoter = current_promoter;
	}

	/**
	 * Resolves the current set first, then returns its list, or null when neither an online nor a
	 * cached set was ever stored.
	 */
	public List<Promoter> getPromoters() {
		updateCurrentPromoter();
		return current_promoter == null ? null : current_promoter.promoters;
	}

	/**
	 * Builds the service only on the first call, from the current set's snapshot, and reuses
	 * mServie after that. It dereferences current_promoter, so an online or cached set must be
	 * present.
	 */
	public ExchangeDataService getDataService(Context context) {
		updateCurrentPromoter();
		if (this.mServie == null) {
			this.mServie = this.current_promoter.params.createService(context);
		}
		return this.mServie;
	}

	/**
	 * Chooses only while current is still null. For example, if a cached set is stored and
	 * getPromoters runs, current becomes the cache set; an online set stored afterwards does not
	 * replace it.
	 */
	public void updateCurrentPromoter() {
		if (this.current_promoter == null) {
			if (this.online_promoter != null) {
				this.current_promoter = online_promoter;
				Log.i("正在使用Online LargeImage");
			} else {
				this.current_promoter = cache_promoter;
				Log.i("正在使用Cache LargeImage");
			}
		}
	}

	static class PromoterSet {
		final List<Promoter> promoters;
		final RequestSnapshot params;

		PromoterSet(List<Promoter> result, ExchangeDataService servie) {
			this.promoters = result;
			this.params = new RequestSnapshot(servie);
		}
	}

	static class RequestSnapshot {

		private String sessionId;
		private String pageSessionId;
		private String appKey;
		private String module;
		private String slotId;
		private int layoutType;
		private String landingSize;
		/**
		 * The module is kept as its toString form and turned back with ModuleType.parse in
		 * createService. The constructor needs the entity's module to be non-null.
		 */
		RequestSnapshot(ExchangeDataService servie) {
			MMEntity entity = servie.getEntity();
			this.sessionId = entity.sid;
			this.pageSessionId = entity.psid;
			this.appKey = entity.appkey;
			this.slotId = entity.slotId;
			this.module = entity.module.toString();
			this.layoutType = entity.layoutType;
			this.landingSize = entity.landing_size;
		}

		private RequestSnapshot() {
		}

		/**
		 * The new service keeps the application context of ctx rather than ctx itself, and every
		 * snapshot field is written back onto its fresh entity.
		 */
		public ExchangeDataService createService(Context ctx) {

			ExchangeDataService servie = new ExchangeDataService(this.slotId);
			servie.mContext = ctx.getApplicationContext();
			MMEntity entity = servie.getEntity();
			entity.slotId = this.slotId;
			entity.sid = this.sessionId;
			entity.psid = this.pageSessionId;
			entity.appkey = this.appKey;
			entity.module = ModuleType.parse(this.module);
			entity.layoutType = this.layoutType;
			entity.landing_size = this.landingSize;
			return servie;
		}

		/**
		 * Produces text such as {sid:a,psid:b,app_key:k,slot_id:s,module:m,layouType:43};
		 * landingSize is not part of it.
		 */
		public String describe() {
			StringBuilder ret = new StringBuilder();
			ret.append("{");
			ret.append("sid:").append(this.sessionId).append(",");
			ret.append("psid:").append(this.pageSessionId).append(",");
			ret.append("app_key:").append(this.appKey).append(",");
			ret.append("slot_id:").append(this.slotId).append(",");
			ret.append("module:").append(this.module).append(",");
			ret.append("layouType:").append(this.layoutType);
			ret.append("}");

			return ret.toString();
		}

		/**
		 * Ignores this instance and fills a new one. Missing keys take the optString and optInt
		 * defaults, and landingSize stays null. Malformed JSON is logged and null is returned.
		 */
		public RequestSnapshot fromJson(String jsonStr) {
			RequestSnapshot params = new RequestSnapshot();
			try {
				JSONObject obj = new JSONObject(jsonStr);
				params.sessionId = obj.optString("sid");
				params.pageSessionId = obj.optString("psid");
				params.appKey = obj.optString("app_key");
				params.slotId = obj.optString("slot_id");
				params.module = obj.optString("module");
				params.layoutType = obj.optInt("layoutType");
			} catch (JSONException e) {
				Log.e(ExchangeConstants.LOG_TAG, "", e);

				params = null;
			}
			return params;
		}
	}
}
