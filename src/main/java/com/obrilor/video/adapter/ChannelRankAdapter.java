/*
 * Fills ranking list rows for media items. Each row shows a rank number, the name with a trend
 * arrow, a type line of area, category and release year, a formatted play count and a poster.
 * getView caches widgets in a ViewHolder and hands text formatting to the private helpers, which
 * fill string templates from resources. The third super argument is a default poster drawable, and
 * getView also sets it directly when the poster URL is empty.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.utils.FSImageLoader;
import com.zhadui.jl.R;

import java.math.BigDecimal;
import java.util.List;

public class ChannelRankAdapter extends BaseAdapterEx<FSBaseEntity.Media>
{

    private static class ViewHolder
    {
        private TextView rankItemNo;
        private TextView mediaName;
        private TextView mediaType;
        private TextView playNum;
        private ImageView imgRankItem;
    }

    /**
     * @param context 上下文信息
     * @param list 数据集合
     */
    public ChannelRankAdapter(Context context, List<FSBaseEntity.Media> list)
    {
        super(context, list, R.drawable.icon_template_poster_default);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_channel_rank_item, null);
            viewHolder.rankItemNo = (TextView) convertView.findViewById(R.id.rank_item_no);
            viewHolder.mediaType = (TextView) convertView.findViewById(R.id.media_type_rank_item);
            viewHolder.mediaName = (TextView) convertView.findViewById(R.id.media_name_rank_item);
            viewHolder.playNum = (TextView) convertView.findViewById(R.id.play_num_rank_item);
            viewHolder.imgRankItem = (ImageView) convertView.findViewById(R.id.img_rank_item);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binds only positions inside a non-empty list; otherwise the row is returned unchanged.
        if (mList != null && mList.size() > 0 && position < mList.size())
        {
            FSBaseEntity.Media video = mList.get(position);
            // Rank is 1-based. The first three ranks get the rank_num_text color and all others
            // the aviablespacecolor color. Both branches set a color, so a recycled row never
            // keeps the wrong one.
            int num = position + 1;
            viewHolder.rankItemNo.setText(num + "");
            if (num > 0 && num <= 3)
            {
                viewHolder.rankItemNo.setTextColor(mContext.getResources()
                        .getColor(R.color.rank_num_text));
            }
            else
            {
                viewHolder.rankItemNo.setTextColor(mContext.getResources().getColor(
                        R.color.aviablespacecolor));
            }
            
            setMediaName(viewHolder.mediaName, video);
            viewHolder.mediaType.setText(getType(video));
            viewHolder.playNum.setText(getPlayNum(video));
            // A null or empty poster URL shows the default drawable instead of calling the image
            // loader.
            if (!TextUtils.isEmpty(video.getPoster()))
            {
                FSImageLoader.displayPoster(video.getPoster(), viewHolder.imgRankItem);
            }
            else
            {
                viewHolder.imgRankItem.setImageResource(R.drawable.icon_template_poster_default);
            }
        }
        return convertView;
    }

    /**
     * 设置影片名称
     * 
     * @param mediaName
     * @param video
     */
    private void setMediaName(TextView mediaName, FSBaseEntity.Media video)
    {
        // A null name becomes empty text so a recycled row does not keep the previous name.
        if (mediaName != null)
        {
            if (video.getName() != null)
            {
                mediaName.setText(video.getName());
            }
            else
            {
                mediaName.setText("");
            }
            // A trend of 1 puts an up arrow to the right of the name, -1 a down arrow, and any
            // other value a neutral marker. A drawable is always set, so recycled rows are
            // overwritten.
            if (video.getTrend() == 1)
            {
                mediaName.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext
                        .getResources().getDrawable(R.drawable.channel_rank_up), null);
            }
            else if (video.getTrend() == -1)
            {
                mediaName.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext
                        .getResources().getDrawable(R.drawable.channel_rank_down), null);
            }
            else
            {
                mediaName.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext
                        .getResources().getDrawable(R.drawable.channel_rank_normal), null);
            }
        }
    }

    private String getType(FSBaseEntity.Media video)
    {
        // Missing area, category or release become empty strings before the rank_video_type
        // template is filled.
        String area = "";
        String category = "";
        String time = "";
        if (video.getArea() != null)
        {
            area = video.getArea();
        }
        if (video.getRelease() != null)
        {
            time = video.getRelease();
            // Release is cut to its first four characters; for example, an eight-digit value keeps
            // only its leading four. Shorter values stay whole.
            if (time.length() > 4)
            {
                time = time.substring(0, 4);
            }
        }
        if (video.getCategory() != null)
        {
            category = video.getCategory();
        }
        return mContext.getResources().getString(R.string.rank_video_type, area, category, time);
    }

    private String getPlayNum(FSBaseEntity.Media video)
    {
        String playnum = "";
        // A null video gives an empty count inside the rank_video_play template.
        if (video != null)
        {
            playnum = getVvString(video.getVv());
        }

        return mContext.getResources().getString(R.string.rank_video_play, playnum);

    }

    private String getVvString(long vv)
    {
        String s = "";
        // Counts under 10000 are shown in full. Larger ones are divided by 10000 through
        // BigDecimal scale 4 and rounded half up to two decimals, then placed in the tenthousand
        // template. For example, 123456 becomes 12.35, and 120000 becomes 12.0 through the double
        // conversion.
        if (vv < 10000)
        {
            s = String.valueOf(vv);
        }
        else
        {
            double vvd = BigDecimal.valueOf(vv, 4).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            s = mContext.getResources().getString(R.string.tenthousand, vvd + "");
        }
        return s;
    }

}
