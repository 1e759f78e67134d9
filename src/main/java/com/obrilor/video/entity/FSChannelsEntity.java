/*
 * Holds the channel list that the server answer returns; each entry is the Channel nested in this
 * file, which adds a link and four icon addresses to the shared channel fields. Inside this class
 * that nested Channel hides FSBaseEntity.Channel, so the name Channel here means the richer type,
 * and the two cannot stand in for each other.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The channel list of the Channel tab. */
public class FSChannelsEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    /**
     * Null when the answer has no channels key; getChannels returns this list itself.
     */
    private ArrayList<Channel> channels;

    public List<Channel> getChannels() {
        return channels;
    }

    /** A channel; the template says which page opens it, url is used by web and app channels. */
    public static class Channel implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String code;
        private String name;
        private String template;
        private String url;
        /**
         * Read as four separate keys, icon1 to icon4, each left null if the answer omits it.
         */
        private String icon1;
        private String icon2;
        private String icon3;
        private String icon4;

        public String getId() {
            return id;
        }

        /**
         * Every field but the icons has a setter, so a channel can be built or edited in code.
         */
        public void setId(String id) {
            this.id = id;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTemplate() {
            return template;
        }

        public void setTemplate(String template) {
            this.template = template;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getIcon1() {
            return icon1;
        }

        public String getIcon2() {
            return icon2;
        }

        public String getIcon3() {
            return icon3;
        }

        public String getIcon4() {
            return icon4;
        }
    }
}
