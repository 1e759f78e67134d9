/*
 * Fetches an ad material file into a per-type local directory and reports the result through an
 * OnLoadMaterial. getAdType maps a file format string to a Type, whose dir selects the directory
 * and whose name becomes the file extension. loadMaterial names the file after the SHA-1 of the
 * URL. An existing file with the extension is reported as a cache hit, and an existing file
 * without it as an unfinished download. Otherwise FSHttp is asked to fetch into the bare-hash
 * name, and its success handler renames the file to add the extension. A single shared instance is
 * reached through getInstance.
 */
package com.obrilor.ad.download;

import com.obrilor.ad.callback.FSAdCallBack.OnLoadMaterial;
import com.obrilor.ad.config.FSAdDirMgmt;
import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSDigest;
import com.obrilor.video.util.FSDir;
import com.obrilor.video.util.FSString;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Ad 广告素材下载.
 * 使用方法：
 * FSDownload.getInstance().loadMaterial(Type.IMG, "http://www.baidu.com/logo.png", new OnLoadMaterial() {...});
 */
public class FSDownload {
    public static String TAG = "FSDownload";
    /**
     * Created lazily on the first getInstance call and reused afterwards; the class keeps no other
     * instance state.
     */
    private static FSDownload mInstance = null;

    public static FSDownload getInstance() {
        if (mInstance == null) {
            mInstance = new FSDownload();
        }
        return mInstance;
    }

    private FSDownload() {}

    /**
     * 广告素材类型，决定素材下载目录和文件扩展名
     */
    public static enum Type {
        /**
         * The first argument is the extension given to stored files, not the source format, so a
         * png or jpg is saved as <sha1>.img.
         */
        IMG("img", FSDirMgmt.WorkDir.AD_IMG),
        VIDEO("video", FSDirMgmt.WorkDir.AD_VIDEO),
        OTHER("other", FSDirMgmt.WorkDir.AD_OTHER);

        private String name;
        private FSDirMgmt.WorkDir dir;

        Type(String name, FSDirMgmt.WorkDir dir) {
            this.name = name;
            this.dir = dir;
        }

        public String getName() {
            return name;
        }

        public FSDirMgmt.WorkDir getDir() {
            return dir;
        }
    }

    /**
     * Keys are lower-case formats; any format not listed here, such as gif, resolves to
     * Type.OTHER.
     */
    private static Map<String, Type> typeFormats = new HashMap<String, Type>();

    static {
        typeFormats.put("jpg", Type.IMG);
        typeFormats.put("png", Type.IMG);
        typeFormats.put("bmp", Type.IMG);

        typeFormats.put("mp4", Type.VIDEO);
    }

    /**
     * 获取广告素材类型
     */
    public static Type getAdType(String format) {
        try {
            // Lower-casing makes the lookup ignore case, so "PNG" finds IMG. A null format throws
            // here; the exception is logged and the method falls through to OTHER.
            String formatLower = format.toLowerCase(Locale.getDefault());
            if (typeFormats.containsKey(formatLower))
                return typeFormats.get(formatLower);
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
        }
        return Type.OTHER;
    }

    /**
     * 下载广告素材
     *
     * @param type 文件类型
     * @param remoteMaterial 网络素材url
     * @param callBack 回调
     */
    public void loadMaterial(Type type, String remoteMaterial, final OnLoadMaterial callBack) {
		try {
			// The SHA-1 of the URL gives a stable file name, so the same URL and type always map
			// to the same local file across calls.
			String urlSha1 = FSDigest.sha1(remoteMaterial);
			String localDir = FSAdDirMgmt.getInstance().getPath(type.getDir());
			String localFile = urlSha1 + "." + type.getName();
            // Ensures the type directory exists before the existence checks below and before the
            // HTTP client is asked to write into it.
            FSDir.createDirs(localDir);
			File materialFile = new File(localDir + "/" + localFile);
			// A file that already has the extension was renamed by an earlier successful download,
			// so it is reported at once with a time of 0 and no request is made.
			if (materialFile.exists()) {
				callBack.notifySuccess(new OnLoadMaterial.SLMResp(remoteMaterial, materialFile.getAbsolutePath(), 0));
                FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_MATERIAL, "success: load material: " + remoteMaterial + ". msg: cache found.");
			} else {
                // The bare-hash name is the target handed to the HTTP client before the rename.
                // Finding it means a fetch for this URL was started but not renamed, and this call
                // reports failure instead of starting a second download into the same file.
                File tmpFile = new File(localDir + "/" + urlSha1);
                if(tmpFile.exists()) {
                    callBack.notifyFailed(new OnLoadMaterial.ELMResp(remoteMaterial, "download not completed.", 0));
                    FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_MATERIAL, "failed: load material: " + remoteMaterial + ". msg: download not completed.");
                } else {
                    // The handler carries the Type and the callback in an Object array, which each
                    // callback method reads back as args[0] and args[1].
                    FSHttp.defaultHttpClient().get(remoteMaterial, localDir, urlSha1, false,
                            new FSHttpHandler(new Object[]{type, callBack}) {
                                @Override
                                public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
                                    try {
                                        Object[] args = (Object[]) obj;
                                        // Appending the Type name to the downloaded path produces
                                        // the same name the cache check above looks for, so the
                                        // next call for this URL is a cache hit.
                                        File tmpFile = new File(resp.getLocalFile());
                                        File newFile = new File(resp.getLocalFile() + "." + ((Type) args[0]).getName());
                                        tmpFile.renameTo(newFile);
                                        // The boolean from renameTo is not read; success is judged
                                        // by whether the renamed file exists, and a missing one is
                                        // turned into an exception so the catch below reports
                                        // failure.
                                        if (newFile.exists()) {
                                            ((OnLoadMaterial) args[1]).notifySuccess(new OnLoadMaterial.SLMResp(req.getUrlString(), newFile.getAbsolutePath(), resp.getTimeUsed()));
                                            FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_MATERIAL, "success: load material: " + req.getUrlString() + ", time used: " + resp.getTimeUsed() + "ms");
                                        } else
                                            throw new Exception("get material failed.");
                                    } catch (Exception e) {
                                        // Reports any exception raised after the transfer
                                        // completed, passing the message through FSString.wrap
                                        // together with the response time.
                                        Object[] args = (Object[]) obj;
                                        ((OnLoadMaterial) args[1]).notifyFailed(new OnLoadMaterial.ELMResp(req.getUrlString(), FSString.wrap(e.getMessage()), resp.getTimeUsed()));
                                        FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_MATERIAL, "load material: " + req.getUrlString() + " failed, msg: " + FSString.wrap(e.getMessage()));
                                    }
                                }

                                @Override
                                public void onError(FSHttpRequest req, String errMsg) {
                                    try {
                                        Object[] args = (Object[]) obj;
                                        ((OnLoadMaterial) args[1]).notifyFailed(new OnLoadMaterial.ELMResp(req.getUrlString(), errMsg, -1));
                                        FSLogger.getInstance().loge(FSLogger.LT.AD_LOAD_MATERIAL, "load material: " + req.getUrlString() + " failed, msg: " + errMsg);
                                    } catch (Exception e) {}
                                }

                                @Override
                                public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
                                    try {
                                        Object[] args = (Object[]) obj;
                                        ((OnLoadMaterial) args[1]).notifyFailed(new OnLoadMaterial.ELMResp(req.getUrlString(), resp.getMsg(), resp.getTimeUsed()));
                                        FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_MATERIAL, "load material: " + req.getUrlString() + " failed, msg: " + resp.getMsg());
                                    } catch (Exception e) {}
                                }

                                @Override
                                public void onRetry(FSHttpRequest req, String reason) {
                                    try {
                                        // A retry is only logged; the callback is notified only
                                        // from onSuccess, onError or onFailed.
                                        FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_MATERIAL, "load material: " + req.getUrlString() + " failed, msg: " + reason + ", will retry later.");
                                    } catch (Exception e) {}
                                }
                            });
                }
            }
		} catch (Exception e) {
			// Catches exceptions thrown while building paths, checking files or issuing the
			// request, and reports them with a time of -1.
			callBack.notifyFailed(new OnLoadMaterial.ELMResp(remoteMaterial, FSString.wrap(e.getMessage()), -1));
            FSLogger.getInstance().loge(FSLogger.LT.AD_LOAD_MATERIAL, "load material: " + remoteMaterial + " failed, msg: " + FSString.wrap(e.getMessage()));
        }
	}
}
