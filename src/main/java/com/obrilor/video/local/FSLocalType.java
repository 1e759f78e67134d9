/*
 * Two plain mutable data holders for local state: VHistory describes one watched episode of a
 * media, and DTask one download of an episode at a given definition. Neither class validates
 * anything; every field starts as null and each setter stores its argument as given, so a reader
 * gets back exactly what the last setter stored.
 */
package com.obrilor.video.local;

/**
 * 本地信息的参数类型.
 */
public class FSLocalType {

	/**
	 * 一条媒体观看历史: the media and the episode being played.
	 */
	public static class VHistory {
		/**
		 * Ids are kept as strings and compared as text by callers, not parsed, so any format
		 * passes through unchanged.
		 */
		private String mediaID;
		private String mediaName;
		private String mediaType;
		private String episodeID;
		/**
		 * The episode number is a String, not an int, so an empty or non-numeric value is stored
		 * as is.
		 */
		private String episodeNum;
		private String episodeName;

		public String getMediaID() {
			return mediaID;
		}

		public void setMediaID(String mediaID) {
			this.mediaID = mediaID;
		}

		public String getMediaName() {
			return mediaName;
		}

		public void setMediaName(String mediaName) {
			this.mediaName = mediaName;
		}

		/**
		 * The name of a FSDbType.MediaType.
		 */
		public String getMediaType() {
			return mediaType;
		}

		public void setMediaType(String mediaType) {
			this.mediaType = mediaType;
		}

		public String getEpisodeID() {
			return episodeID;
		}

		public void setEpisodeID(String episodeID) {
			this.episodeID = episodeID;
		}

		public String getEpisodeNum() {
			return episodeNum;
		}

		public void setEpisodeNum(String episodeNum) {
			this.episodeNum = episodeNum;
		}

		public String getEpisodeName() {
			return episodeName;
		}

		public void setEpisodeName(String episodeName) {
			this.episodeName = episodeName;
		}
	}

	/**
	 * 一个下载任务: one episode of a media at one definition.
	 */
	public static class DTask {
		private String mediaID;
		private String mediaName;
		private String episodeID;
		private String episodeNum;
		private String episodeName;
		private String channel;
		/**
		 * The definition is held twice, as a code and as a display name, each with its own setter;
		 * nothing here keeps the two in step.
		 */
		private String definitionCode;
		private String definitionName;
		/**
		 * The infohash is stored without any check of its length or format.
		 */
		private String infohash;

		public String getMediaID() {
			return mediaID;
		}

		public void setMediaID(String mediaID) {
			this.mediaID = mediaID;
		}

		public String getMediaName() {
			return mediaName;
		}

		public void setMediaName(String mediaName) {
			this.mediaName = mediaName;
		}

		public String getEpisodeID() {
			return episodeID;
		}

		public void setEpisodeID(String episodeID) {
			this.episodeID = episodeID;
		}

		public String getEpisodeNum() {
			return episodeNum;
		}

		public void setEpisodeNum(String episodeNum) {
			this.episodeNum = episodeNum;
		}

		public String getEpisodeName() {
			return episodeName;
		}

		public void setEpisodeName(String episodeName) {
			this.episodeName = episodeName;
		}

		public String getChannel() {
			return channel;
		}

		public void setChannel(String channel) {
			this.channel = channel;
		}

		public String getDefinitionCode() {
			return definitionCode;
		}

		public void setDefinitionCode(String definitionCode) {
			this.definitionCode = definitionCode;
		}

		public String getDefinitionName() {
			return definitionName;
		}

		public void setDefinitionName(String definitionName) {
			this.definitionName = definitionName;
		}

		public String getInfohash() {
			return infohash;
		}

		public void setInfohash(String infohash) {
			this.infohash = infohash;
		}
	}
}
