package com.obrilor.video.das;

/**
 * Hears the answer of an FSDas request, on the main looper.
 */
public abstract class FSHandler {

    public abstract void onSuccess(SResp sresp);

    public abstract void onFailed(EResp eresp);

    /** an answer parsed into the request's entity */
    public static class SResp {

        public enum Type {
            /** kept from an earlier answer */
            CACHE,
            /** fresh from the server */
            SERVER
        }

        private final String url;
        private final Object entity;
        private final Type type;
        private final boolean expired;

        public SResp(String url, Object entity, Type type, boolean expired) {
            this.url = url;
            this.entity = entity;
            this.type = type;
            this.expired = expired;
        }

        /** the URL that FSDas.get returned for the request */
        public String getUrl() {
            return url;
        }

        public Object getEntity() {
            return entity;
        }

        public Type getType() {
            return type;
        }

        /** a cached answer older than its request's lifetime; a server answer never is */
        public boolean isExpired() {
            return expired;
        }
    }

    /** a request that got no usable answer */
    public static class EResp {

        /** no network, or no answer */
        public static final int ERR_NETWORK = 100;
        /** an answer that is not a valid one */
        public static final int ERR_ANSWER = 101;
        /** the server refused the request, with a message */
        public static final int ERR_SERVER = 103;

        private final String url;
        private final int errCode;
        private final String errMsg;

        public EResp(String url, int errCode, String errMsg) {
            this.url = url;
            this.errCode = errCode;
            this.errMsg = errMsg;
        }

        public String getUrl() {
            return url;
        }

        public int getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }
    }
}
