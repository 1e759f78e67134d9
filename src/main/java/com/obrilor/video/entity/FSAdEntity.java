package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The ads that the server delivers for one place. ad_type names the network that serves an ad,
 * open_type how its click opens; material is the creative's address (a local path once it is
 * downloaded) and time its share of the place's time budget in seconds.
 */
public class FSAdEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<AD> ads;

    public List<AD> getAds() {
        return ads == null ? new ArrayList<AD>() : ads;
    }

    public static enum AdType {
        OBRILOR("obrilor"), TAOBAO("taobao"), TENCENT("tencent"), UNKNOWN("unknown");

        public final String name;

        AdType(String name) {
            this.name = name;
        }
    }

    public static enum OpenType {
        PLAYER, APK, WEBVIEW, BROWSER, APP, OTHER, NONE
    }

    /** An action a network attaches to its ad, run by name through AD.executeCommand. */
    public static abstract class FSAdCommand<T> {
        protected T mEntity;

        public FSAdCommand(T entity) {
            mEntity = entity;
        }

        public abstract boolean execute();
    }

    /** The addresses that an ad's exposures and clicks are reported to. */
    public static class Monitor implements Serializable {
        private static final long serialVersionUID = 1L;
        private ArrayList<String> view;
        private ArrayList<String> click;

        public List<String> getView() {
            return view == null ? new ArrayList<String>() : view;
        }

        public List<String> getClick() {
            return click == null ? new ArrayList<String>() : click;
        }
    }

    public static class AD implements Serializable {
        private static final long serialVersionUID = 1L;
        private String ad_type;
        private String ad_id_thirdpart;
        private String publisher_id_thirdpart;
        private String channel;
        private String click_text;
        private String desc;
        private String format;
        private String link;
        private int location;
        private String material;
        private String open_type;
        private String package_name;
        private String position;
        private int time;
        private String title;
        private Monitor monitor;
        private transient Map<String, FSAdCommand<?>> commands;

        public AdType getAdType() {
            for (AdType type : AdType.values()) {
                if (type.name.equalsIgnoreCase(ad_type)) {
                    return type;
                }
            }
            return AdType.UNKNOWN;
        }

        public void setAd_type(String ad_type) {
            this.ad_type = ad_type;
        }

        public String getAd_id_thirdpart() {
            return ad_id_thirdpart;
        }

        public String getPublisher_id_thirdpart() {
            return publisher_id_thirdpart;
        }

        public String getChannel() {
            return channel;
        }

        public String getClick_text() {
            return click_text;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getFormat() {
            return format;
        }

        public String getLink() {
            return link;
        }

        /** 1-based place of the ad among the items it joins */
        public int getLocation() {
            return location;
        }

        public String getMaterial() {
            return material;
        }

        public void setMaterial(String material) {
            this.material = material;
        }

        public String getOpen_type() {
            return open_type;
        }

        public OpenType getOpenType() {
            try {
                return OpenType.valueOf(open_type.toUpperCase(Locale.US));
            } catch (Exception e) {
                return OpenType.NONE;
            }
        }

        public String getPackageName() {
            return package_name;
        }

        /** the click region as "x1,y1,x2,y2" fractions of the ad */
        public String getPosition() {
            return position;
        }

        public int getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Monitor getMonitor() {
            return monitor == null ? new Monitor() : monitor;
        }

        public void addCommand(String name, FSAdCommand<?> command) {
            if (commands == null) {
                commands = new HashMap<String, FSAdCommand<?>>();
            }
            commands.put(name, command);
        }

        /** false when the ad has no such command or it failed */
        public boolean executeCommand(String name) {
            FSAdCommand<?> command = commands == null ? null : commands.get(name);
            return command != null && command.execute();
        }
    }
}
