/*
 * One shared entry point to the ad server and the ad files. deliver adds the place code, client
 * type, device id and app version to the caller's params and sends the delivery request through
 * FSDas. syncPreloadAds runs deliver for the places of one client type and has FSDownload fetch
 * the material of each suitable ad. loadApk downloads an offered app into the ad directory under a
 * name derived from its link and can then open the system installer on it.
 */
package com.obrilor.video.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrilor.ad.callback.FSAdCallBack.OnLoadMaterial;
import com.obrilor.ad.config.FSAdDirMgmt;
import com.obrilor.ad.download.FSDownload;
import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpParams;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.FSAphoneApp;
import com.obrilor.video.util.FSDigest;

import java.io.File;
import java.util.Map;

/**
 * The ad places and the ad server's delivery: the ads of a place, creatives fetched ahead of
 * time, and apps that an ad offers.
 */
public class FSAd {
    public static final String TAG = "FSAd";

    private static final FSAd mInstance = new FSAd();

    /** An ad place: its code in the delivery request and the kind of client it belongs to. */
    public static enum Ad {
        /**
         * Each code goes out as the ap parameter of a delivery request; the second value ties the
         * place to a client type, which syncPreloadAds filters on.
         */
        AD_LAUNCH("launch", FSAppType.APHONE),
        AD_GUIDE("guide", FSAppType.APHONE),
        AD_FOCUS_IMG("focusimg", FSAppType.APHONE),
        AD_FOCUS_VIDEO("focusvideo", FSAppType.APHONE),
        AD_ICON("icon", FSAppType.APHONE),
        AD_FEED("feed", FSAppType.APHONE),
        AD_ONLINE_PREROLL("preroll", FSAppType.APHONE),
        AD_LOCAL_PREROLL("localpreroll", FSAppType.APHONE),
        AD_ONLINE_PAUSE("pause", FSAppType.APHONE),
        AD_LOCAL_PAUSE("localpause", FSAppType.APHONE),
        AD_EXIT("exit", FSAppType.APHONE),
        AD_APD_LAUNCH("apd_launch", FSAppType.APAD),
        AD_APD_FOCUS_IMG("apd_focusimg", FSAppType.APAD),
        AD_APD_ICON("apd_icon", FSAppType.APAD),
        AD_APD_ONLINE_PREROLL("apd_preroll", FSAppType.APAD),
        AD_APD_LOCAL_PREROLL("apd_localpreroll", FSAppType.APAD),
        AD_APD_ONLINE_PAUSE("apd_pause", FSAppType.APAD),
        AD_APD_LOCAL_PAUSE("apd_localpause", FSAppType.APAD);

        private final String code;
        private final FSAppType appType;

        Ad(String code, FSAppType appType) {
            this.code = code;
            this.appType = appType;
        }

        public String getCode() {
            return code;
        }

        public FSAppType getAppType() {
            return appType;
        }
    }

    /** the kind of a creative, by its format */
    public static enum Type {
        IMG, VIDEO, OTHER
    }

    /**
     * Maps a format through FSDownload's own ad type by constant name, so both enums must keep the
     * same names or valueOf throws IllegalArgumentException.
     */
    public static Type getAdType(String format) {
        return Type.valueOf(FSDownload.getAdType(format).name());
    }

    public static FSAd getInstance() {
        return mInstance;
    }

    /**
     * Asks the ad server for the ads of a place; the answer (an FSAdEntity) comes to the handler
     * on the main looper.
     */
    public void deliver(Ad ad, Map<String, String> params, FSHandler handler) throws Exception {
        FSHttpParams httpParams = FSHttpParams.newParams().put(params).put("ap", ad.getCode())
                .put("apptype", ad.getAppType().getName()).put("fudid", FSApp.getInstance().getFudid())
                .put("ve", FSApp.getInstance().getVersion());
        FSDas.getInstance().get(FSDasReq.AD_DELIVER, httpParams, handler);
    }

    /**
     * Fetches the creatives of every place of that kind of client into the ad cache, so they show
     * at once later. The launch places are left out: the launch screen fetches its own.
     */
    public void syncPreloadAds(FSAppType appType) {
        for (Ad ad : Ad.values()) {
            // Skips places of other client types, the two launch places and also AD_GUIDE; for
            // APHONE that leaves the nine places from AD_FOCUS_IMG to AD_EXIT, and for APAD the
            // six places after AD_APD_LAUNCH.
            if (ad.getAppType() != appType || ad == Ad.AD_LAUNCH || ad == Ad.AD_APD_LAUNCH || ad == Ad.AD_GUIDE) {
                continue;
            }
            try {
                // Each place is requested on its own; if deliver throws, the error is logged and
                // the loop goes on to the next place.
                deliver(ad, null, new FSHandler() {
                    @Override
                    public void onSuccess(SResp sresp) {
                        for (FSAdEntity.AD item : ((FSAdEntity) sresp.getEntity()).getAds()) {
                            // Only ads of the entity's own-network type that carry a material are
                            // fetched; the item's format picks the FSDownload ad type.
                            if (item.getAdType() == FSAdEntity.AdType.OBRILOR && item.getMaterial() != null) {
                                FSDownload.getInstance().loadMaterial(FSDownload.getAdType(item.getFormat()),
                                        item.getMaterial(), mPreloaded);
                            }
                        }
                    }

                    @Override
                    public void onFailed(EResp eresp) {
                        FSLogcat.d(TAG, "preload failed: " + eresp.getErrMsg());
                    }
                });
            } catch (Exception e) {
                FSLogcat.e(TAG, "syncPreloadAds", e);
            }
        }
    }

    /**
     * Shared listener for every preload: success needs no action here, and a failure is only
     * logged with its URL.
     */
    private final OnLoadMaterial mPreloaded = new OnLoadMaterial() {
        @Override
        public void onSuccess(SLMResp resp) {
        }

        @Override
        public void onFailed(ELMResp resp) {
            FSLogcat.d(TAG, "preload of " + resp.getUrl() + " failed: " + resp.getErrMsg());
        }
    };

    /**
     * Downloads the app that an ad offers into the ad files; with install, the system installer
     * is opened on it once it is there.
     */
    public void loadApk(String link, String title, boolean install) {
        // A null link does nothing.
        if (link == null) {
            return;
        }
        // The file is named by the SHA-1 of the link, so the same link maps to the same file every
        // time.
        String dir = FSAdDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.AD_OTHER);
        FSHttp.defaultHttpClient().get(link, dir, FSDigest.sha1(link) + ".apk", true,
                new FSHttpHandler(install) {
                    @Override
                    public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
                        FSLogcat.d(TAG, "apk loaded: " + resp.getLocalFile());
                        if ((Boolean) obj) {
                            // The app-wide context is used, so the installer can open even when no
                            // screen is involved; openInstaller adds NEW_TASK for it.
                            openInstaller(FSAphoneApp.mFSAphoneApp, new File(resp.getLocalFile()));
                        }
                    }

                    @Override
                    public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
                        FSLogcat.d(TAG, "apk " + req.getUrlString() + " failed: " + resp.getMsg());
                    }

                    @Override
                    public void onError(FSHttpRequest req, String errMsg) {
                        FSLogcat.d(TAG, "apk " + req.getUrlString() + " failed: " + errMsg);
                    }

                    // Retries need no action here.
                    @Override
                    public void onRetry(FSHttpRequest req, String reason) {
                    }
                });
    }

    private static void openInstaller(Context context, File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A file Uri with the package-archive type opens the system installer; any failure to
            // start it is only logged.
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // This flag lets a non-Activity context start the installer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            FSLogcat.e(TAG, "openInstaller", e);
        }
    }
}
