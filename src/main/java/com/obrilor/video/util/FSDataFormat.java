package com.obrilor.video.util;

public class FSDataFormat {

    /** the name shown for an episode of a media, "name 第N集" */
    public static String getMediaDispName(String mediaName, String episodeNum, String episodeName) {
        return mediaName + " 第" + episodeNum + "集";
    }
}
