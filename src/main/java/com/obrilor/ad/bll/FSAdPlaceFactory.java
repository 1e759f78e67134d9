/*
 * Maps an app type and a generic ad slot constant to the matching FSAd.Ad placement. The short
 * overloads set online to true. When no app type is given, they read it from FSApp and match it by
 * name through getAppType. Phone and pad have separate tables, and the online flag only chooses
 * between the online and local variants of preroll and pause.
 */
package com.obrilor.ad.bll;

import android.text.TextUtils;

import com.obrilor.video.ad.FSAd.Ad;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.fudid.FSAppType;

public class FSAdPlaceFactory {
	public static final int AD_PLACE_LAUNCH = 0;
	public static final int AD_PLACE_RECOMMEND = 1;
	public static final int AD_PLACE_FOCUSIMG = 2;
	public static final int AD_PLACE_FOCUSVIDEO = 3;
	public static final int AD_PLACE_ICON = 4;
	public static final int AD_PLACE_FEED = 5;
	public static final int AD_PLACE_PREROLL = 6;
	public static final int AD_PLACE_PAUSE = 7;
	
	public static Ad createAdPlace(int type) {
		return createAdPlace(type, true);
	}
	
	public static Ad createAdPlace(int type, boolean online) {
		FSAppType at = getAppType(FSApp.getInstance().getType());
		return createAdPlace(at, type, online);
	}
	
	public static Ad createAdPlace(FSAppType at, int type) {
		return createAdPlace(at, type, true);
	}
	
	/**
	 * Returns null when the app type is null or is neither APHONE nor APAD.
	 */
	public static Ad createAdPlace(FSAppType at, int type, boolean online) {
		Ad adp = null;
		if(at != null) {
			switch(at) {
			case APHONE:
				adp = createPhoneAdPlace(type, online);
				break;
			case APAD:
				adp = createPadAdPlace(type, online);
				break;
			}
		}
		return adp;
	}
	
	public static Ad createPhoneAdPlace(int type) {
		return createPhoneAdPlace(type, true);
	}
	
	/**
	 * A type number outside the eight constants, for example 8, yields null.
	 */
	public static Ad createPhoneAdPlace(int type, boolean online) {
		Ad adp = null;
		switch(type) {
		case FSAdPlaceFactory.AD_PLACE_LAUNCH:
			adp = Ad.AD_LAUNCH;
			break;
		case FSAdPlaceFactory.AD_PLACE_RECOMMEND:
			adp = Ad.AD_GUIDE;
			break;
		case FSAdPlaceFactory.AD_PLACE_FOCUSIMG:
			adp = Ad.AD_FOCUS_IMG;
			break;
		case FSAdPlaceFactory.AD_PLACE_FOCUSVIDEO:
			adp = Ad.AD_FOCUS_VIDEO;
			break;
		case FSAdPlaceFactory.AD_PLACE_ICON:
			adp = Ad.AD_ICON;
			break;
		case FSAdPlaceFactory.AD_PLACE_FEED:
			adp = Ad.AD_FEED;
			break;
		case FSAdPlaceFactory.AD_PLACE_PREROLL:
			adp = online ? Ad.AD_ONLINE_PREROLL : Ad.AD_LOCAL_PREROLL;
			break;
		case FSAdPlaceFactory.AD_PLACE_PAUSE:
			adp = online ? Ad.AD_ONLINE_PAUSE : Ad.AD_LOCAL_PAUSE;
			break;
		}
		return adp;
	}
	
	public static Ad createPadAdPlace(int type) {
		return createPadAdPlace(type, true);
	}
	
	/**
	 * The pad table has no recommend, focus video or feed slot, so types 1, 3 and 5 return null
	 * here, as do unlisted numbers.
	 */
	public static Ad createPadAdPlace(int type, boolean online) {
		Ad adp = null;
		switch(type) {
		case FSAdPlaceFactory.AD_PLACE_LAUNCH:
			adp = Ad.AD_APD_LAUNCH;
			break;
		case FSAdPlaceFactory.AD_PLACE_FOCUSIMG:
			adp = Ad.AD_APD_FOCUS_IMG;
			break;
		case FSAdPlaceFactory.AD_PLACE_ICON:
			adp = Ad.AD_APD_ICON;
			break;
		case FSAdPlaceFactory.AD_PLACE_PREROLL:
			adp = online? Ad.AD_APD_ONLINE_PREROLL : Ad.AD_APD_LOCAL_PREROLL;
			break;
		case FSAdPlaceFactory.AD_PLACE_PAUSE:
			adp = online? Ad.AD_APD_ONLINE_PAUSE : Ad.AD_APD_LOCAL_PAUSE;
			break;
		}
		return adp;
	}
	
	/**
	 * Compares the string with each FSAppType name in order and returns the first match, or null
	 * when no name matches.
	 */
	public static FSAppType getAppType(String type) {
		FSAppType[] values = FSAppType.values();
		FSAppType at = null;
		for(FSAppType a : values) {
			if(TextUtils.equals(type, a.getName())) {
				at = a;
				break;
			}
		}
		return at;
	}
	
}
