package com.obrilor.http;

/**
 * The server's answer: status, message, and the body as text or in a local file.
 */
public class FSHttpResponse {

    private final int code;
    private final String msg;
    private final String content;
    private final String localFile;
    private final long timeUsed;

    public FSHttpResponse(int code, String msg, String content, String localFile, long timeUsed) {
        this.code = code;
        this.msg = msg;
        this.content = content;
        this.localFile = localFile;
        this.timeUsed = timeUsed;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getContent() {
        return content;
    }

    public String getLocalFile() {
        return localFile;
    }

    /** ms from sending the request to the end of the answer */
    public long getTimeUsed() {
        return timeUsed;
    }

    public boolean isOk() {
        return code == 200;
    }
}
