/*
 * Defines the base type of server answers and the nested item types that several answers reuse:
 * block sections, channels, contents, media, videos, topics, comments, and the sort and filter
 * menus of a channel. Each type is a plain holder whose private field names must match the keys of
 * the answer. The getters return the stored values with no defaults, so any string or list may be
 * null when the answer leaves it out. Block nests a Channel and a list of Content, and Order and
 * Filter nest their option lists.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the content server's answers, which Gson fills by field name, and home of the item
 * types that several answers share. Entities travel as the "entity" extra, so all of them are
 * Serializable.
 */
public class FSBaseEntity implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized entities readable after compatible class changes;
     * each nested type and subclass declares its own.
     */
    private static final long serialVersionUID = 1L;

    /** A titled section of items, with the channel its "more" link opens. */
    public static class Block implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String name;
        private String template;
        private Channel channel;
        /**
         * Holds the block's items in server order; stays null if the answer has no contents key.
         */
        private ArrayList<Content> contents;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTemplate() {
            return template;
        }

        public Channel getChannel() {
            return channel;
        }

        /**
         * Returns the stored list itself, not a copy, so a caller's changes show up in the block.
         */
        public List<Content> getContents() {
            return contents;
        }
    }

    /**
     * FSChannelsEntity declares its own richer Channel with a url and icons; the two classes are
     * unrelated, so the import decides which one is meant.
     */
    public static class Channel implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String code;
        private String name;
        private String template;

        public String getId() {
            return id;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getTemplate() {
            return template;
        }
    }

    /**
     * One item of a block or focus list; the template says how it opens. The tag carries an ad
     * that was turned into content, and is neither parsed nor serialized.
     */
    public static class Content implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String mid;
        private String name;
        private String template;
        private String url;
        private String focus;
        private String still;
        private String poster;
        private String update;
        private String duration;
        private String aword;
        /**
         * Because the field is transient, a Content rebuilt from its serialized form, such as one
         * read back from an intent extra, has a null tag.
         */
        private transient Object tag;

        public String getId() {
            return id;
        }

        public String getMid() {
            return mid;
        }

        public String getName() {
            return name;
        }

        /**
         * Unlike Block and Channel, Content has setters for its display fields, so code can fill
         * one in by hand instead of parsing it, as when an ad is shown as content.
         */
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

        public String getFocus() {
            return focus;
        }

        public void setFocus(String focus) {
            this.focus = focus;
        }

        public String getStill() {
            return still;
        }

        public void setStill(String still) {
            this.still = still;
        }

        public String getPoster() {
            return poster;
        }

        public void setPoster(String poster) {
            this.poster = poster;
        }

        public String getUpdate() {
            return update;
        }

        public void setUpdate(String update) {
            this.update = update;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getAword() {
            return aword;
        }

        public void setAword(String aword) {
            this.aword = aword;
        }

        /**
         * Null unless set on this same object, since the tag is never restored from a parsed or
         * serialized form.
         */
        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    public static class Media implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String name;
        private String still;
        private String poster;
        private String update;
        /**
         * Kept as the server's string and shown as received; nothing here parses it as a number.
         */
        private String score;
        private String aword;
        private int trend;
        private String area;
        private String release;
        private String category;
        private String actor;
        /**
         * Read as a long, so values above Integer.MAX_VALUE parse without overflow.
         */
        private long vv;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getStill() {
            return still;
        }

        public String getPoster() {
            return poster;
        }

        public String getUpdate() {
            return update;
        }

        public String getScore() {
            return score;
        }

        public String getAword() {
            return aword;
        }

        /** 1 rising, -1 falling, anything else steady. */
        public int getTrend() {
            return trend;
        }

        public String getArea() {
            return area;
        }

        public String getRelease() {
            return release;
        }

        public String getCategory() {
            return category;
        }

        public String getActor() {
            return actor;
        }

        public long getVv() {
            return vv;
        }
    }

    public static class Video implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String name;
        private String num;
        private String still;
        private String duration;
        private long vv;
        private String release;
        private String share;

        public String getId() {
            return id;
        }

        /**
         * Only id, name and num have setters, so the rest of a Video stays as parsed.
         */
        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * A string, not a number, so it compares by text: "10" sorts before "9".
         */
        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getStill() {
            return still;
        }

        public String getDuration() {
            return duration;
        }

        public long getVv() {
            return vv;
        }

        public String getRelease() {
            return release;
        }

        public String getShare() {
            return share;
        }
    }

    public static class Topic implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String name;
        private String still;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getStill() {
            return still;
        }
    }

    public static class Comment implements Serializable {
        private static final long serialVersionUID = 1L;
        private String uname;
        private String uicon;
        private String content;

        public String getUname() {
            return uname;
        }

        public String getUicon() {
            return uicon;
        }

        public String getContent() {
            return content;
        }
    }

    /** The sort orders a channel offers; selected is the id of the current option. */
    public static class Order implements Serializable {
        private static final long serialVersionUID = 1L;
        private String code;
        private String name;
        private String selected;
        /**
         * Stored as an ArrayList that may be null; unlike Filter, Order has no setters and is
         * read-only after parsing.
         */
        private ArrayList<OrderOpt> options;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getSelected() {
            return selected;
        }

        /**
         * May be null when the answer lists no options; callers check before iterating.
         */
        public List<OrderOpt> getOptions() {
            return options;
        }
    }

    public static class OrderOpt implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /** One filter row of a channel; selected is the id of the current option. */
    public static class Filter implements Serializable {
        private static final long serialVersionUID = 1L;
        private String code;
        private String name;
        private String selected;
        /**
         * Typed as List, and setOptions can replace it, so a filter row can be rebuilt in code
         * from options that were never parsed.
         */
        private List<FilterOpt> options;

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

        public String getSelected() {
            return selected;
        }

        /**
         * Stores any id as given; to mark a real choice it should equal the id of one FilterOpt in
         * options.
         */
        public void setSelected(String selected) {
            this.selected = selected;
        }

        public List<FilterOpt> getOptions() {
            return options;
        }

        public void setOptions(List<FilterOpt> options) {
            this.options = options;
        }
    }

    public static class FilterOpt implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
