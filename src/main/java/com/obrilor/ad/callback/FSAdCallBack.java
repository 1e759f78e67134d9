/*
 * Delivers the outcome of an ad material download to a caller-supplied OnLoadMaterial. A worker
 * calls notifySuccess or notifyFailed with an SLMResp or ELMResp. If the callback was built on a
 * thread with a Looper, the result is posted through a Handler bound to that thread, and
 * handleMessage routes it to onSuccess or onFailed there. Otherwise the abstract method runs at
 * once on the notifying thread. The two response classes are plain holders of the URL, a local
 * path or error text, and the elapsed time.
 */
package com.obrilor.ad.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 广告回调接口
 */
public class FSAdCallBack {
    public static String TAG = "FSAdCallBack";

    /**
     * 广告数据素材下载回调接口
     */
    public static abstract class OnLoadMaterial implements Handler.Callback {
        private static final int SUCCESS_MSG = 1;
        private static final int FAILED_MSG = 2;
        /**
         * Bound to the constructing thread's Looper, and left null on a thread without one; a null
         * handler switches both notify methods to direct calls.
         */
        protected Handler handler = null;
        protected Object obj = null;

        public OnLoadMaterial() {
            // Looper.myLooper() is null on plain worker threads, where new Handler(this) would
            // throw, so the Handler is created only when a Looper exists.
            if (Looper.myLooper() != null)
                handler = new Handler(this);
        }

        public OnLoadMaterial(Object obj) {
            if (Looper.myLooper() != null)
                handler = new Handler(this);
            this.obj = obj;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // The what code picks the method, and each cast matches the payload the matching
            // notify method put in obj. Any other code is ignored but still reported as handled by
            // returning true.
            switch (msg.what) {
                case SUCCESS_MSG:
                    onSuccess((SLMResp)msg.obj);
                    break;
                case FAILED_MSG:
                    onFailed((ELMResp)msg.obj);
                    break;
            }
            return true;
        }

        /**
         * 从子线程通知调用端下载成功
         */
        public void notifySuccess(SLMResp resp) {
            // With a handler, the response is queued and onSuccess runs later on the handler's
            // thread, so this call returns before the callback runs; without one, onSuccess runs
            // synchronously here.
            if (handler != null) {
                Message msg = handler.obtainMessage(SUCCESS_MSG, resp);
                handler.sendMessage(msg);
            } else
                onSuccess(resp);
        }

        /**
         * 从子线程通知调用端下载失败
         */
        public void notifyFailed(ELMResp resp) {
            // Same dispatch as notifySuccess, carrying an ELMResp under FAILED_MSG.
            if (handler != null) {
                Message msg = handler.obtainMessage(FAILED_MSG, resp);
                handler.sendMessage(msg);
            } else
                onFailed(resp);
        }

        public abstract void onSuccess(SLMResp resp);
        public abstract void onFailed(ELMResp resp);

        /**
         * 素材下载成功回调接口返回参数
         */
        public static class SLMResp {
            private String url = null;
            private String localPath = null;
            /**
             * Elapsed time as set by the sender: FSDownload passes 0 for a cached file and the
             * HTTP response time in milliseconds for a fresh download.
             */
            private long timeUsed = -1;

            public SLMResp(String url, String localPath, long timeUsed) {
                this.url = url;
                this.localPath = localPath;
                this.timeUsed = timeUsed;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getLocalPath() {
                return localPath;
            }

            public void setLocalPath(String localPath) {
                this.localPath = localPath;
            }

            public long getTimeUsed() {
                return timeUsed;
            }

            public void setTimeUsed(long timeUsed) {
                this.timeUsed = timeUsed;
            }
        }

        /**
         * 素材下载失败回调接口返回参数
         */
        public static class ELMResp {
            private String url = null;
            private String errMsg = null;
            /**
             * FSDownload sets this to 0 for an unfinished earlier download, and to -1 when the
             * failure had no HTTP response to time.
             */
            private long timeUsed = -1;

            public ELMResp(String url, String errMsg, long timeUsed) {
                this.url = url;
                this.errMsg = errMsg;
                this.timeUsed = timeUsed;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getErrMsg() {
                return errMsg;
            }

            public void setErrMsg(String errMsg) {
                this.errMsg = errMsg;
            }

            public long getTimeUsed() {
                return timeUsed;
            }

            public void setTimeUsed(long timeUsed) {
                this.timeUsed = timeUsed;
            }
        }
    }
}
