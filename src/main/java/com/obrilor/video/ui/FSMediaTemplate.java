/*
 * Builds and fills list item views for content, media and video entries, choosing a layout by
 * template name and reusing views through holder objects stored as view tags. One shared instance
 * is created on demand by getInstance or init. Its constructor measures item sizes once, from the
 * shorter screen side and a spacing dimension, and those sizes are applied to every image it binds
 * later. Each public getView overload maps a template to a private builder, which inflates or
 * reuses a view before the reset helpers set text and visibility.
 */
package com.obrilor.video.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSScreen;
import com.obrilor.video.utils.FSImageLoader;
import com.zhadui.jl.R;

import java.math.BigDecimal;

public class FSMediaTemplate {
	private final String TAG = "FSChannelTemplate";
	private LayoutInflater mInflater = null;
	
	private int mPosterRowItemWidth = 0;	//横向海报的宽度
	private int mPosterRowItemHeight = 0;	//横向海报的高度
	
	private int mStillRowItemWidth = 0;	//横向海报的宽度
	private int mStillRowItemHeight = 0;	//横向海报的高度
	
	/**
	 * Private, so instances come only from getInstance; the inflater and item sizes are fixed from
	 * the context passed on the first call.
	 */
	private FSMediaTemplate(Context context) {
		mInflater = LayoutInflater.from(context);
		initDefault(context);
		initItemSize(context);
		
		FSLogcat.d(TAG, "onCreate success");
	}
	
	public static void init(Context context) {
		FSMediaTemplate.getInstance(context);
	}
	
	/**
	 * Clears the static instance as well as the inflater, so the next getInstance call constructs
	 * a new object and measures sizes again. References obtained earlier must not be used to build
	 * views after this call, because their inflater is null.
	 */
	public void onDestory() {
		mInflater = null;
		mTemplate = null;
		
		FSLogcat.d(TAG, "onDestory success");
	}
	
	/**
	 * Created on the first getInstance call and set back to null by onDestory.
	 */
	private static FSMediaTemplate mTemplate = null;
	/**
	 * Once the instance exists, the context passed to later calls is ignored.
	 */
	public static FSMediaTemplate getInstance(Context context) {
		if (mTemplate == null) {
			mTemplate = new FSMediaTemplate(context);
		}
		return mTemplate;
	}
	
	private void initDefault(Context context) {
	}
	
	/**
	 * Example with a shorter side of 1080 and spacing 12: poster width is (1080-48)/3 = 344 and
	 * height is (int)(344*1.33) = 457; still width is (1080-36)/2 = 522 and height is
	 * (int)(522*0.56) = 292.
	 */
	private void initItemSize(Context context) {
		int gridTotalBlank = (int)context.getResources().getDimension(R.dimen.gridview_item_spacing);
		int min = Math.min(FSScreen.getScreenWidth(context), FSScreen.getScreenHeight(context));
		
		mPosterRowItemWidth = (min - gridTotalBlank * 4) / 3;
		mPosterRowItemHeight = (int)(mPosterRowItemWidth * 1.33);
		
		mStillRowItemWidth = (min - gridTotalBlank * 3) / 2;
		mStillRowItemHeight = (int)(mStillRowItemWidth * 0.56);
	}
	
	/**
	 * Matches initItemSize: a poster row holds 3 items between 4 gaps, and any other name gives 2
	 * items between 3 gaps, including null or an unrecognised name.
	 */
	public int getNumColumns(String template) {
		boolean poster = TextUtils.equals(template, Template.POSTER.name);
		return poster ? 3 : 2;
	}

	/**
	 * String overloads resolve the name with Template.getTemplate, so a null or unknown name
	 * becomes UNKNOWN and takes the default branch.
	 */
	public View getView(View convertView, FSBaseEntity.Content content, String template) {
	    return getView(convertView, content, Template.getTemplate(template));
	}
	
	public View getView(View convertView, FSBaseEntity.Content content, Template template) {
	    View view = null;
	    
	    // Every template other than POSTER, including MEDIA, VIDEO and UNKNOWN, renders as a still
	    // item.
	    switch (template) {
	    case STILL:
	        view = getTemplateStill(convertView, content);
	        break;
	    case POSTER:
	        view = getTemplatePoster(convertView, content);
	        break;
	    default:
            view = getTemplateStill(convertView, content);
            break;
	    }
        
        return view;
	    
	}
	
	public View getView(View convertView, FSBaseEntity.Media media, String template) {
	    return getView(convertView, media, Template.getTemplate(template));
	}
	
	public View getView(View convertView, FSBaseEntity.Media media, Template template) {
	    View view = null;
	    
	    // Every template other than MEDIA, including STILL and UNKNOWN, renders as a variety item.
	    switch (template) {
        case MEDIA:
            view = getTemplateMedia(convertView, media);
            break;
        case VARIETY:
            view = getTemplateVariety(convertView, media);
            break;
        default:
            view = getTemplateVariety(convertView, media);
            break;
	    }
        
        return view;
	}
	
	public View getView(View convertView, FSBaseEntity.Video video, String template) {
        return getView(convertView, video, Template.getTemplate(template));
    }
	
	public View getView(View convertView, FSBaseEntity.Video video, Template template) {
        View view = null;
        
        // All templates render through the video layout.
        switch (template) {
        case VIDEO:
            view = getTemplateVideo(convertView, video);
            break;
        default:
            view = getTemplateVideo(convertView, video);
            break;
        }
        
        return view;
    }

	/**
	 * A convertView must come from this same builder, because its tag is cast to ContentHolder and
	 * its still-layout fields are reused. Clearing the icon first keeps the previous item's image
	 * off the view until the loader sets the new one.
	 */
	@SuppressLint("InflateParams")
	private View getTemplateStill(View convertView, FSBaseEntity.Content content) {
		View view = null;
		ContentHolder holder = null;
		if (convertView != null) {
			view = convertView;
			holder = (ContentHolder) view.getTag();
			holder.icon.setImageDrawable(null);
		} else {
			view = mInflater.inflate(R.layout.view_template_content_still, null, false);
			
			holder = new ContentHolder();
			holder.icon = (ImageView) view.findViewById(R.id.still_icon);
			holder.specialMark = view.findViewById(R.id.still_special_mark);
			holder.update = (TextView) view.findViewById(R.id.still_update);
			holder.duration = (TextView) view.findViewById(R.id.still_duration);
			holder.title = (TextView) view.findViewById(R.id.still_title);
			
			view.setTag(holder);
		}
		refreshStillIcon(holder.icon, content.getStill());
		refreshSpecialmark(holder.specialMark, content.getTemplate());
		resetUpdate(holder.update, content.getUpdate());
		resetDuration(holder.duration, content.getDuration());
		String title = content.getName();
		String aword = content.getAword();
		// When a blurb is present, the title becomes HTML: the name, a line break, then the blurb
		// inside a font colour tag. resetTitle parses this so the item shows two lines; name A
		// with blurb B gives A<br /><font ...>B</font>.
		if (!TextUtils.isEmpty(aword)) {
			aword = "<font color='#959da3'>" + aword + "</font>";
			aword = title + "<br />" + aword;
			title = aword;
		}
		resetTitle(holder.title, title);
		return view;
	}

	/**
	 * Follows the same reuse rule with the poster layout. A poster view has no duration field, so
	 * it must not be passed as convertView to the still builder.
	 */
	@SuppressLint("InflateParams")
	private View getTemplatePoster(View convertView, FSBaseEntity.Content content) {
		View view = null;
		ContentHolder holder = null;
		if (convertView != null) {
			view = convertView;
			holder = (ContentHolder) view.getTag();
			holder.icon.setImageDrawable(null);
		} else {
			view = mInflater.inflate(R.layout.view_template_content_poster, null, false);
			
			holder = new ContentHolder();
			holder.icon = (ImageView) view.findViewById(R.id.poster_icon);
			holder.specialMark = view.findViewById(R.id.poster_special_mark);
			holder.update = (TextView) view.findViewById(R.id.poster_update);
			holder.title = (TextView) view.findViewById(R.id.poster_title);
			
			view.setTag(holder);
		}
		refreshPosterIcon(holder.icon, content.getPoster());
		refreshSpecialmark(holder.specialMark, content.getTemplate());
		resetUpdate(holder.update, content.getUpdate());
		// Poster items show the name alone, without the blurb.
		resetTitle(holder.title, content.getName());
		
		return view;
	}
	
	private View getTemplateMedia(View convertView, FSBaseEntity.Media media) {
		return convertView;
	}
	
	/**
	 * Binds a Media entity into the variety layout and sizes its icon like a still; convertView
	 * must carry a MediaHolder tag.
	 */
	@SuppressLint("InflateParams")
	private View getTemplateVariety(View convertView, FSBaseEntity.Media media) {
		View view = null;
		MediaHolder holder = null;
		if (convertView != null) {
			view = convertView;
			holder = (MediaHolder) view.getTag();
			holder.icon.setImageDrawable(null);
		} else {
			view = mInflater.inflate(R.layout.view_template_media_variety, null, false);
			
			holder = new MediaHolder();
			holder.icon = (ImageView) view.findViewById(R.id.media_variety_icon);
			holder.update = (TextView) view.findViewById(R.id.media_variety_update);
			holder.title = (TextView) view.findViewById(R.id.media_variety_title);
			holder.score = (TextView) view.findViewById(R.id.media_variety_score);
			holder.aword = (TextView) view.findViewById(R.id.media_variety_aword);
			
			view.setTag(holder);
		}
		
		refreshStillIcon(holder.icon, media.getStill());
		resetUpdate(holder.update, media.getUpdate());
		resetTitle(holder.title, media.getName());
		resetScore(holder.score, media.getScore());
		resetAword(holder.aword, media.getAword());
		
		return view;
	}
	
	/**
	 * Binds a Video entity into the video layout; convertView must carry a VideoHolder tag from an
	 * earlier call.
	 */
	@SuppressLint("InflateParams")
    private View getTemplateVideo(View convertView, FSBaseEntity.Video video) {
	    View view = null;
        VideoHolder holder = null;
        if (convertView != null) {
            view = convertView;
            holder = (VideoHolder) view.getTag();
            holder.icon.setImageDrawable(null);
        } else {
            view = mInflater.inflate(R.layout.view_template_media_video, null, false);
            
            holder = new VideoHolder();
            holder.icon = (ImageView) view.findViewById(R.id.media_video_icon);
            holder.duration = (TextView) view.findViewById(R.id.media_video_duration);
            holder.title = (TextView) view.findViewById(R.id.media_video_name);
            holder.playDesc = (TextView) view.findViewById(R.id.media_video_play_desc);
            
            view.setTag(holder);
        }
        
        refreshStillIcon(holder.icon, video.getStill());
        resetDuration(holder.duration, video.getDuration());
        resetTitle(holder.title, video.getName());
        resetPlayDesc(holder.playDesc, video.getVv(), video.getRelease());
        
        return view;
    }
	
	/**
	 * Writes the still size from initItemSize into the icon's existing layout params, replacing
	 * what the layout declared, before the image loader gets the URL.
	 */
	private void refreshStillIcon(ImageView iconview, String url) {
		ViewGroup.LayoutParams lp = iconview.getLayoutParams();
		lp.width = mStillRowItemWidth;
		lp.height = mStillRowItemHeight;
		FSImageLoader.displayStill(url, iconview);
	}
	
	private void refreshPosterIcon(ImageView iconview, String url) {
		ViewGroup.LayoutParams lp = iconview.getLayoutParams();
		lp.width = mPosterRowItemWidth;
		lp.height = mPosterRowItemHeight;
		FSImageLoader.displayPoster(url, iconview);
	}
	
	/**
	 * Shows the mark only when the template name ends in topic; a null or empty name hides it with
	 * GONE.
	 */
	private void refreshSpecialmark(View specialMark, String template) {
		boolean isSpecial = isSpecial(template);
		specialMark.setVisibility(isSpecial ? View.VISIBLE : View.GONE);
	}
	
	private boolean isSpecial(String template) {
		boolean special = false;
		if (TextUtils.isEmpty(template)) {
			special = false;
		} else {
			special = template.endsWith("topic");
		}
		return special;
	}

	private void resetUpdate(TextView textView, String update) {
		resetText(textView, update);
	}

	/**
	 * A duration of exactly "0" counts as absent and hides the field, as do null and empty values;
	 * any other string is shown as given.
	 */
	private void resetDuration(TextView textView, String duration) {
		String text = null;
		if (!TextUtils.equals(duration, "0")) { 
			text = duration;
		}
		resetText(textView, text);
	}
	
	/**
	 * Parsed as HTML so the markup built by the still builder renders; a plain name passes through
	 * as text.
	 */
	private void resetTitle(TextView textView, String title) {
		resetText(textView, Html.fromHtml(title));
	}
	
	private void resetScore(TextView textView, String score) {
		resetText(textView, score);
	}
	
	private void resetAword(TextView textView, String aword) {
		resetText(textView, aword);
	}
	
	/**
	 * A null release is replaced with an empty string so the formatted line does not contain the
	 * word null.
	 */
	private void resetPlayDesc(TextView textView, long vv, String release) {
	    Context context = textView.getContext();
	    if (release == null) {
	        release = "";
	    }
		String text = context.getString(R.string.desc_video_play, getVvString(context, vv), release);
		resetText(textView, text);
	}
	
	/**
	 * Counts below 10000 show as plain digits. Larger counts are scaled down by 10000 through a
	 * BigDecimal with scale 4, rounded half-up to one decimal and placed into the tenthousand
	 * string. Examples: 123456 becomes 12.3456 and rounds to 12.3; 15000 gives 1.5; 9999 stays
	 * 9999.
	 */
	private String getVvString(Context context, long vv) {
	    String text = "";
	    if (vv < 10000) {
	        text = String.valueOf(vv);
	    } else {
	        double val = BigDecimal.valueOf(vv, 4).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	        text = context.getString(R.string.tenthousand, val);
	    }
	    return text;
	}

	/**
	 * Null or empty text hides the view. Any other text is set and the view is made visible again,
	 * because a reused view may still be hidden from a previous item.
	 */
	private void resetText(TextView textView, CharSequence text) {
		if (TextUtils.isEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * Caches the child views of a still or poster item so reuse skips findViewById; duration stays
     * null for poster items.
     */
    private static class ContentHolder {
        public ImageView icon;
        public TextView title;
        public View specialMark;
        public TextView update;
        public TextView duration;
    }
	
	private static class MediaHolder {
	    public ImageView icon;
	    public TextView title;
	    public TextView update;
	    public TextView aword;
	    public TextView score;
	}
	
	private static class VideoHolder {
	    public ImageView icon;
        public TextView title;
        public TextView duration;
        public TextView playDesc;
    }
	
	/**
	 * Links the template names used in the data to layouts; name is the string that getTemplate
	 * matches against.
	 */
	public enum Template {
		STILL("still"),
		POSTER("poster"),
		MEDIA("template_media"),
		VIDEO("template_video"),
		VARIETY("template_variety"),
		UNKNOWN("unknown");
		
		public String name;
		
		private Template(String name) {
			this.name = name;
		}
		
		/**
		 * Matches by exact, case-sensitive name in declaration order; null or an unmatched string
		 * yields UNKNOWN.
		 */
		public static Template getTemplate(String name) {
			Template[] templates = Template.values();
			Template result = UNKNOWN;
			
			for (Template template : templates) {
				if (TextUtils.equals(name, template.name)) {
					result = template;
					break;
				}
			}
			
			return result;
		}
	}
}
