/*
 * Feeds a list of third-party login platforms into a list view, one row per platform showing its
 * name and icon. The list handed to the constructor is kept as is, and the count, item lookup and
 * row binding all read it directly, so a null or empty list yields no rows. Rows are recycled
 * through a holder stored in the view tag: a new row is inflated and its name and icon views are
 * found once, and later binds reuse them.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSUserLoginPlatformEntity;
import com.obrilor.video.utils.FSImageLoader;
import com.zhadui.jl.R;

import java.util.List;

/**
 * 
 * 
 * 类描述：第三方登陆平台ListView Adapter
 * 
 */
public class LoginPlatFormAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<FSUserLoginPlatformEntity.Platform> mPlatForms;

    public LoginPlatFormAdapter(Context context, List<FSUserLoginPlatformEntity.Platform> lists) {
        mInflater = LayoutInflater.from(context);
        mPlatForms = lists;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing on
        // size().
        return mPlatForms != null && mPlatForms.size() > 0 ? mPlatForms.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPlatForms == null || mPlatForms.size() == 0 ? null : mPlatForms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflating with no parent leaves layout params to the list view, and the holder goes
            // into the tag so a recycled row skips the view lookups.
            convertView = mInflater.inflate(R.layout.view_login_obrilor, null);
            holder = new ViewHolder();
            holder.mPlatName = (TextView) convertView.findViewById(R.id.plat_name);
            holder.mPlatIcon = (ImageView) convertView.findViewById(R.id.plat_icon);
            convertView.setTag(holder);
        }
        if (mPlatForms == null || mPlatForms.size() == 0) {
            return null;
        }
        FSUserLoginPlatformEntity.Platform platform = mPlatForms.get(position);
        if (platform == null) return null;
        holder.mPlatName.setText(platform.getName());
        // The "obrilor" platform uses the bundled icon. Every other platform loads its icon1 URL
        // through the image loader.
        if ("obrilor".equals(platform.getType())) {
            holder.mPlatIcon.setImageResource(R.drawable.im_obrilor);
        } else {
            FSImageLoader.displayNoDef(platform.getIcon1(), holder.mPlatIcon);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView mPlatIcon;
        TextView mPlatName;
    }
}
