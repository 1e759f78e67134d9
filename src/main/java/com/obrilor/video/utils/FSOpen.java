/*
 * Routes user choices to screens. openBrowser hands a URL to an external viewer. OpenMovie and
 * OpenChannel turn a template string into an enum constant and start the matching Activity, and
 * OpenAd switches on an ad's open type. Each router has a lazily created instance with no fields
 * of its own, and the name-to-template lookups live in static maps. Null or unmatched inputs fall
 * through without starting anything.
 */
package com.obrilor.video.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilor.video.activity.AppWebviewActivity;
import com.obrilor.video.activity.ChannelLiveActivity;
import com.obrilor.video.activity.ChannelMediaActivity;
import com.obrilor.video.activity.ChannelPersonalizeActivity;
import com.obrilor.video.activity.ChannelVarietyActivity;
import com.obrilor.video.activity.ChannelVideoV1Activity;
import com.obrilor.video.activity.FullScrnAdPlay;
import com.obrilor.video.activity.LivePlayEpgActivity;
import com.obrilor.video.activity.MediaInfoActivity;
import com.obrilor.video.activity.TopicDetailActivity;
import com.obrilor.video.activity.VTopicDetailActivity;
import com.obrilor.video.activity.VideoInfoActivity;
import com.obrilor.video.activity.WebViewActivity;
import com.obrilor.video.appdld.AppDld;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.zhadui.jl.R;

import java.util.HashMap;
import java.util.Locale;

public class FSOpen {

	/**
	 * 使用系统默认浏览器打开网页
	 * @param ctx
	 * @param url
	 * @return 是否成功打开
	 */
	public static boolean openBrowser(Context ctx, String url) {
		boolean result = false;
		// Returns false for an empty URL or when no Activity can handle it; any other exception
		// from startActivity propagates to the caller.
		if (!TextUtils.isEmpty(url)) {
			try {
				url = url.replace(" ", "");
				String lowerUrl = url.toLowerCase(Locale.getDefault());
				if(!TextUtils.isEmpty(lowerUrl) && !lowerUrl.startsWith("http:") && !lowerUrl.startsWith("https:"))
					url = "http://" + url;
				
				Uri curl = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, curl);
				ctx.startActivity(intent);
				result = true;
			} catch (ActivityNotFoundException e) {
				// On this failure a short toast is shown and result stays false.
				Toast.makeText(ctx, R.string.errmsg_open_browser,
						Toast.LENGTH_SHORT).show();
			}
		}

		return result;
	}

	public static class OpenMovie {

		/**
		 * Maps template names to constants; the enum constructor fills it, and initTemplates
		 * refills it whenever it is empty.
		 */
		private static HashMap<String, Template> map = new HashMap<String, FSOpen.OpenMovie.Template>();
		private static OpenMovie mIntance = null;
		
		public OpenMovie(){
			
		}
		
		/**
		 * Lazily creates one shared instance; the public constructor still allows others, and they
		 * behave the same because no instance state is held.
		 */
		public static OpenMovie getIntance() {
			if (mIntance == null) {
				mIntance = new OpenMovie();
			}
			return mIntance;
		}
		
		public void open(Context ctx, String template, String mId, String cId, String cCode, String url){
			open(ctx, Template.getTemplate(template), mId, cId, cCode, url);
		}
		
		/**
		 * The do/while(false) only provides a block that break can leave; a null context or
		 * template skips all navigation.
		 */
		public void open(Context ctx, Template template, String mId, String cId, String cCode, String url){
			do {
				if(ctx == null || template == null)
					break;
				
				switch (template) {
				case MPLAY:{
					// Media, video and live entries get the same arguments (id, channel id,
					// channel code) and differ only in the Activity started; url is read only by
					// WEB.
					FSEnterMediaEntity enterMediaEntity=new FSEnterMediaEntity(mId, null, null, 0, cId, cCode, null);
					MediaInfoActivity.start(ctx, enterMediaEntity);
					break;
				}
				case VPLAY:{
					FSEnterMediaEntity enterVedioEntity = new FSEnterMediaEntity(mId, null, null, 0, cId, cCode, null);
					VideoInfoActivity.start(ctx, enterVedioEntity);
					break;
				}
				case LPLAY:{
					FSEnterMediaEntity liveEntity = new FSEnterMediaEntity(mId, null, null, 0, cId, cCode, null);
					LivePlayEpgActivity.start(ctx, liveEntity);
					break;
				}
				case MTOPIC:
					TopicDetailActivity.start(ctx, mId, cCode, cId);
					break;
				case VTOPIC:
					VTopicDetailActivity.start(ctx, mId, cCode, cId);
					break;
				case WEB:
					WebViewActivity.start(ctx, url);
					break;
				case NONE:
					break;
				case UNKNOWN:
					break;
				default:
					break;
				}
				
			} while (false);
		}
		
		public enum Template {
			MPLAY("mplay", "媒体"), VPLAY("vplay", "视频"), LPLAY("lplay", "直播"), MTOPIC(
					"mtopic", "媒体专题"), VTOPIC("vtopic", "视频专题"), WEB("web",
					"跳转网页"), NONE("none","不做操作"), UNKNOWN("unknown", "未知的");

			public String name;
			public String desc;

			private Template(String _name, String _desc) {
				name = _name;
				desc = _desc;
				map.put(name, this);
			}

			/**
			 * Unknown names, including null, yield UNKNOWN rather than null, so open's switch
			 * always receives a constant.
			 */
			public static Template getTemplate(String template) {
				initTemplates();
				if (map.containsKey(template))
					return map.get(template);
				else
					return UNKNOWN;
			}

			private static void initTemplates() {
				// Rebuilds the lookup from values() only when the map is empty, keyed by each
				// constant's name.
				if(map.size() <= 0){
					Template[] arr = Template.values();
					for (Template temp : arr) {
						map.put(temp.name, temp);
					}
				}
			}

		}

	}

	public static class OpenChannel{

		private static HashMap<String, Template> map = new HashMap<String, FSOpen.OpenChannel.Template>();
		private static OpenChannel mInstance = null;
		
		public OpenChannel(){
			
		}
		
		public static OpenChannel getInstance(){
			if(mInstance == null){
				mInstance = new OpenChannel();
			}
			return mInstance;
		}
		
		public void open(Context ctx, FSChannelsEntity.Channel channel){
			// Reads code, id and name once, then starts the Activity named by the channel's
			// template; WEB and APP use the channel URL instead.
			do {
				if(ctx == null || channel == null)
					break;
				String code = channel.getCode();
				String id = channel.getId();
				String name = channel.getName();
				
				// A channel whose template is the literal string "null" matches NONE, while a real
				// null or an unrecognised string gets UNKNOWN; neither starts anything.
				switch(Template.getTemplate(channel.getTemplate())){
				case MEDIA:
					// Poster (MEDIA) and still (CSTILL) channels open the same Activity and are
					// told apart by the template passed in.
					ChannelMediaActivity.start(ctx, code, id, name, OpenChannel.Template.MEDIA);
					break;
				case CSTILL:
					ChannelMediaActivity.start(ctx, code, id, name, OpenChannel.Template.CSTILL);
					break;
				case VEDIO:
					ChannelVideoV1Activity.start(ctx, code, id, name);
					break;
				case VARIETY:
					ChannelVarietyActivity.start(ctx, code, id, name);
					break;
				case WEB:
					WebViewActivity.start(ctx, channel.getUrl());
					break;
				case APP:
					AppWebviewActivity.start(ctx, channel.getUrl());
					break;
				case PERSONAL:
					ChannelPersonalizeActivity.start(ctx, code, id, name);
					break;
				case CLIVE:
					ChannelLiveActivity.start(ctx, code, id, name);
					break;
				case NONE:
					break;
				case UNKNOWN:
					break;
				default:
					break;
				}
			} while (false);
		}
		
		public enum Template {
			MEDIA("cmedia", "媒体频道海报"), CSTILL("cstill", "媒体频道剧照"), VEDIO(
					"cvideo", "小视频频道"), VARIETY("cvariety", "综艺频道"), WEB("web",
					"web浏览"), PERSONAL("cpersonal", "个性化频道"), APP("capp", "打开应用频道"),CLIVE("clive", "打开直播频道"),
					NONE("null", "不操作的"), UNKNOWN("unknown", "未知的");

			public String name;
			public String desc;

			private Template(String _name, String _desc) {
				name = _name;
				desc = _desc;
				map.put(name, this);
			}

			public static Template getTemplate(String template) {
				initTemplates();
				if (map.containsKey(template))
					return map.get(template);
				else
					return UNKNOWN;
			}

			private static void initTemplates() {
				if(map.size() <= 0){
					Template[] arr = Template.values();
					for (Template temp : arr) {
						map.put(temp.name, temp);
					}
				}
			}
		}
	}
	
	public static class OpenAd {

		private static OpenAd mInstance = null;
		
		public OpenAd(){
			
		}
		
		public static OpenAd getInstance(){
			if(mInstance == null){
				mInstance = new OpenAd();
			}
			return mInstance;
		}

		public boolean open(Context ctx, FSAdEntity.AD content){
			// Returns true when a branch for the open type ran and the command result for OTHER;
			// returns false for a null argument, NONE or any other type.
			boolean res = true;
			do {
				if(ctx == null || content == null){
					res = false;
					break;
				}
				
				switch(content.getOpenType()){
				case PLAYER:
					FullScrnAdPlay.start(ctx, content.getTitle(), content.getLink());
					break;
				case APK:
					// An APK link is queued as a download task labelled "ad", and a toast carrying
					// the ad title tells the user.
					AppDld.getInstance().addTask("ad", content.getLink(), content.getTitle(), null);
					Toast.makeText(ctx, ctx.getString(R.string.msg_start_download, content.getTitle()), Toast.LENGTH_SHORT).show();
					break;
				case WEBVIEW:
					WebViewActivity.start(ctx, content.getLink());
					break;
				case BROWSER:
					openBrowser(ctx, content.getLink());
					break;
				case APP:
					AppWebviewActivity.start(ctx, content.getLink());
					break;
				case OTHER:
					// OTHER defers to the ad's own command handling and passes back its outcome.
					res = content.executeCommand("open");
					break;
				case NONE:
					res = false;
					break;
				default:
					res = false;
					break;
				}
				
			} while (false);
			
			return res;
		}
	}

}
