/*
 * Builds hot-app cells from a template name. A shared instance comes from getInstance or init,
 * though the public constructor also allows separate ones. The name is mapped to the Template
 * enum. Only HOTAPP produces a view, which is inflated fresh each time and filled with the app's
 * icon and name. Any other template returns the given convertView unchanged.
 */
package com.obrilor.video.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSHotAppEntity;
import com.obrilor.video.utils.FSImageLoader;
import com.zhadui.jl.R;

public class FSHotAppTemplate {
	
	private LayoutInflater mInflater = null;
	private static FSHotAppTemplate mTemplate = null;
	
	public FSHotAppTemplate(Context ctx)
	{
		mInflater = LayoutInflater.from(ctx);
	}
	
	public static void init(Context ctx)
	{
		getInstance(ctx);
	}
	
	/**
	 * Drops the inflater and, if this is the shared instance, clears mTemplate.
	 */
	public void onDestory()
	{
		mInflater = null;
		// Destroying a separately constructed instance leaves the shared one in place.
		if(mTemplate == this)
		{
			mTemplate = null;
		}
	}
	
	public static FSHotAppTemplate getInstance(Context ctx)
	{
		if(mTemplate == null)
		{
			mTemplate = new FSHotAppTemplate(ctx);
		}
		
		return mTemplate;
	}
	
	public View getView(View convertView, FSHotAppEntity.HotApp item, String template_name)
	{
		return this.getView(convertView, item, Template.getTemplate(template_name));
	}
	
	public View getView(View convertView, FSHotAppEntity.HotApp item, Template template)
	{
		// For UNKNOWN the caller gets back exactly the convertView it passed, which may be null.
		switch(template)
		{
			case HOTAPP:
			{
				convertView = getTemplateHotApp(convertView, item);
				break;
			}
			default:
				{
					break;
				}
		}
		
		return convertView;
	}
	
	@SuppressLint("InflateParams")
	private View getTemplateHotApp(View convertView, FSHotAppEntity.HotApp item)
	{
		// A new view is inflated on every call, so the passed convertView is never reused.
		convertView = mInflater.inflate(R.layout.view_template_hotapp, null, false);
		ImageView icon = (ImageView)convertView.findViewById(R.id.hotapp_icon);
		TextView name = (TextView)convertView.findViewById(R.id.hotapp_name);
		// FIT_XY stretches the icon to fill the view, ignoring its aspect ratio.
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		FSImageLoader.displayHotapp(item.getIcon(), icon);
		name.setText(item.getName());
		
		return convertView;
	}
	
	public enum Template
	{
		HOTAPP("hotapp"),
		UNKNOWN("unknown");
		
		public String name;
		
		Template(String name)
		{
			this.name = name;
		}
		
		/**
		 * The match is exact and case-sensitive. "hotapp" gives HOTAPP, while "HotApp" or null
		 * falls through to UNKNOWN, because TextUtils.equals accepts null.
		 */
		public static Template getTemplate(String name)
		{
			Template[] tpls = Template.values();
			
			for(Template tpl:tpls)
			{
				if(TextUtils.equals(name, tpl.name))
				{
					return tpl;
				}
			}
			
			return Template.UNKNOWN;
		}
	}
}
