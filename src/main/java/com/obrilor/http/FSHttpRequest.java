package com.obrilor.http;

/**
 * A GET, or a POST of form-encoded parameters.
 */
public class FSHttpRequest {

    private final String url;
    private final String postBody;

    public FSHttpRequest(String url) {
        this(url, null);
    }

    /** postBody null for a GET */
    public FSHttpRequest(String url, String postBody) {
        this.url = url;
        this.postBody = postBody;
    }

    public String getUrlString() {
        return url;
    }

    public String getPostBody() {
        return postBody;
    }
}
