package com.obrilor.ad.bll;

import com.obrilor.ad.callback.FSOnClickListener;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.video.entity.FSAdEntity.AD;
import com.obrilor.video.report.FSAdReport;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * What the ad places share: clicks that are reported, widget states told as place states, order
 * and position of ads among other items, and reports.
 */
public class FSAdCommon {

	/**
	 * A widget click listener that reports the click, then hands the ad to the place's listener.
	 */
	public static FSOnClickListener<AD> getOnClickListener(final FSAdBllBase.OnAdClickListener listener) {
		return new FSOnClickListener<AD>() {
			@Override
			public void onClick(AD ad) {
				if (ad == null) {
					return;
				}
				reportClicks(ad);
				if (listener != null) {
					listener.onClick(ad);
				}
			}
		};
	}

	/** tells a widget state as the place state of the same name */
	public static void onStateChanged(FSAdBllBase.OnStateChangeListener listener, FSOnStateChangeListener.State state) {
		if (listener != null && state != null) {
			listener.onStateChanged(FSAdBllBase.State.valueOf(state.name()));
		}
	}

	/** orders ads by location, keeping the server's order among equal ones */
	public static void sortAdList(List<AD> ads) {
		if (ads == null) {
			return;
		}
		Collections.sort(ads, new Comparator<AD>() {
			@Override
			public int compare(AD a, AD b) {
				return Integer.compare(a.getLocation(), b.getLocation());
			}
		});
	}

	/** the index wanted, kept within 0..childCount */
	public static int getAdPosition(int childCount, int index) {
		return Math.max(0, Math.min(index, childCount));
	}

	public static void reportClicks(AD ad) {
		if (ad != null) {
			FSAdReport.getInstance().reportClicks(ad.getMonitor().getClick());
		}
	}

	public static void reportExposes(AD ad, int time) {
		if (ad != null) {
			FSAdReport.getInstance().reportExposes(ad.getMonitor().getView(), time);
		}
	}
}
