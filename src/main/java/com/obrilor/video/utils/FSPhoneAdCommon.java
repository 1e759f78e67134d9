/*
 * Adapts ad entries to the generic content model and reports ad events for content that was built
 * from such an ad.
 */
package com.obrilor.video.utils;

import com.obrilor.ad.bll.FSAdCommon;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSBaseEntity;

public class FSPhoneAdCommon {
	public static FSBaseEntity.Content ad2Content(FSAdEntity.AD ad){
		// The same material fills focus, still and poster, and the description fills both aword
		// and update, so any layout can show the ad; the ad itself is kept as the tag for the
		// report methods.
		FSBaseEntity.Content content = new FSBaseEntity.Content();
		content.setName(ad.getTitle());
		content.setFocus(ad.getMaterial());
		content.setStill(ad.getMaterial());
		content.setPoster(ad.getMaterial());
		content.setTemplate(ad.getOpen_type());
		content.setUrl(ad.getLink());
		content.setAword(ad.getDesc());
		content.setUpdate(ad.getDesc());
		content.setTag(ad);
		return content;
	}

	public static boolean reportExposesAdForContent(FSBaseEntity.Content content){
		// Returns false without reporting unless the tag holds an ad, as set by ad2Content;
		// otherwise it reports an exposure and returns true.
		boolean res = false;
		do {
			if(content.getTag() == null)
				break;
			Object tag = content.getTag();
			if(!(tag instanceof FSAdEntity.AD))
				break;
			FSAdEntity.AD ad = (FSAdEntity.AD)tag;
			res = true;
			FSAdCommon.reportExposes(ad, 0);
		} while (false);
		return res;
	}
	
	public static boolean reportClickAdForContent(FSBaseEntity.Content content){
		// Uses the same tag check as the exposure report but reports a click.
		boolean res = false;
		do {
			if(content.getTag() == null)
				break;
			Object tag = content.getTag();
			if(!(tag instanceof FSAdEntity.AD))
				break;
			FSAdEntity.AD ad = (FSAdEntity.AD)tag;
			res = true;
			FSAdCommon.reportClicks(ad);
		} while (false);
		return res;
	}
}
