/*
 * Holds shared intent-extra keys and media constants, plus one mutable static play type that is
 * null until setPlayType is first called.
 */
package com.obrilor.video.utils;

public class FSMediaConstant {
	
	/**
	 * This is a single static value shared by all callers, so the last call to setPlayType wins.
	 */
	public static String PlayType = null;
	
	public static final String MTYPE = "media";
	public static final String VTYPE = "video";
	public static final String MEDIAID = "mId";
	public static final String CHANNELID ="cId";
	public static final String CHANNELCODE ="cCode";
	public static final String EPISODEID = "eId";
	public static final String EPISODENUM = "eNum";
	public static final String VIDEOID = "vId"; 
	public static final String PLAYTIME = "playTime"; 

	public static final String SHOWGRID = "grid"; 
	public static final String SHOWLIST = "list"; 

	public static final String ENTRYTYPE = "entryType"; 
	public static final String ENTERENTITY = "enterEntity"; 

	public static final int   MOVIEMAXNUM= 100;
	public static final int   PLAYMEDIA = 1;
	public static final int   PLAYVIDEO = 2;
	
	
	public static String getPlayType() {
		return PlayType;
	}
	public static void setPlayType(String playType) {
		PlayType = playType;
	}
	
	
	
	
	
}
