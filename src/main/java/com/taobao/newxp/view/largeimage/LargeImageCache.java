package com.taobao.newxp.view.largeimage;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.controller.ExchangeDataService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last large-image answer of each slot (the answer's JSON) so the next start can show
 * it before the network answers.
 */
class LargeImageCache {
	private final SharedPreferences mPrefs;

	LargeImageCache(Context ctx) {
		mPrefs = ctx.getSharedPreferences("largeimage_cache", Context.MODE_PRIVATE);
	}

	boolean hasCache(String slotId) {
		return slotId != null && mPrefs.contains(slotId);
	}

	/** the slot's cached promoters, or null when none or unreadable */
	LargeImage.PromoterSet getCache(String slotId) {
		try {
			JSONArray items = new JSONObject(mPrefs.getString(slotId, "{}")).optJSONArray("promoters");
			List<Promoter> promoters = new ArrayList<Promoter>();
			for (int i = 0; items != null && i < items.length(); i++) {
				Promoter promoter = new Promoter();
				promoter.img = items.getJSONObject(i).optString("img");
				promoters.add(promoter);
			}
			return promoters.isEmpty() ? null : new LargeImage.PromoterSet(promoters, new ExchangeDataService(slotId));
		} catch (Exception e) {
			return null;
		}
	}

	void putCache(String slotId, String json) {
		mPrefs.edit().putString(slotId, json).apply();
	}
}
