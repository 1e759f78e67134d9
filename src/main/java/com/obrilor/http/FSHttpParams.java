/*
 * Collects request parameters and encodes them as a URL-encoded form string. Because they live in
 * a LinkedHashMap, they keep the order they were put in; putting a key again replaces its value
 * but keeps its first position.
 */
package com.obrilor.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a request, in the order they were put.
 */
public class FSHttpParams {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public static FSHttpParams newParams() {
        return new FSHttpParams();
    }

    public FSHttpParams put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public FSHttpParams put(Map<String, String> map) {
        // A null map is ignored; both put methods return this, so calls can be chained.
        if (map != null) {
            params.putAll(map);
        }
        return this;
    }

    /** "k1=v1&k2=v2", URL-encoded; a null value is sent empty */
    public String encode() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // '&' goes only between pairs. Example: put("a","1").put("b",null) gives "a=1&b=".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                // URLEncoder uses form encoding, so a space becomes '+'.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this wraps an exception that
            // should not occur.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
