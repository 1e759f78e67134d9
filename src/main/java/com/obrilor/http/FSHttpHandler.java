package com.obrilor.http;

/**
 * Hears how an asynchronous request of FSHttp ends; called on FSHttp's worker thread.
 */
public abstract class FSHttpHandler {

    /** what the caller handed in to be read back in the callbacks */
    protected Object obj;

    public FSHttpHandler(Object obj) {
        this.obj = obj;
    }

    /** the server answered 200 */
    public abstract void onSuccess(FSHttpRequest req, FSHttpResponse resp);

    /** the server answered with another status */
    public abstract void onFailed(FSHttpRequest req, FSHttpResponse resp);

    /** no answer: the connection or the transfer failed */
    public abstract void onError(FSHttpRequest req, String errMsg);

    /** the request failed and is made once more */
    public abstract void onRetry(FSHttpRequest req, String reason);
}
