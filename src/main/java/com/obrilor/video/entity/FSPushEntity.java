package com.obrilor.video.entity;

import java.io.Serializable;

/** A push message, handed to the start screen as the "push_mediadata" extra. */
public class FSPushEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private String title;
    private String content;
    private Attr attr;

    /** The notification's title and text. */
    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Attr getAttr() {
        return attr;
    }

    /**
     * What the push opens: i is the media or video id, num the episode number, t the media type
     * ("media" for long media), sf the message source and msgid the message id.
     */
    public static class Attr implements Serializable {
        private static final long serialVersionUID = 1L;
        private String i;
        private String num;
        private String t;
        private String sf;
        private String msgid;

        public String getI() {
            return i;
        }

        public String getNum() {
            return num;
        }

        public String getT() {
            return t;
        }

        public String getSf() {
            return sf;
        }

        public String getMsgid() {
            return msgid;
        }
    }
}
