/*
 * Builds the personal-page menu from a caller-supplied list of items, each either a group header
 * or a clickable entry. Every row is inflated fresh from one of two layouts, chosen by the item's
 * type, with no view recycling. Entry rows read stored preferences at bind time: the login entry
 * shows the saved user name once the login flag is set, and the favorites entry takes its trailing
 * text from the personal fragment. Callers change the contents through reload, which swaps the
 * list and redraws.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.fragment.MainPersonalFragment;
import com.zhadui.jl.R;

import java.util.ArrayList;

/**
 * 
 * 
 * 类描述：我的ListViewAdapter
 * 
 */
public class MainPersonalListViewAdapter extends BaseAdapter {

    /**
     * Action codes matched against each item's action field: an entry with action 0 is treated as
     * the login row, and one with action 3 as the favorites row.
     */
    private final int PS_ACTION_LOGIN = 0;
    private final int PS_ACTION_MY_FAVORITES = 3;

    private LayoutInflater mInflater = null;
    private ArrayList<PsItem> mItems = null;

    public MainPersonalListViewAdapter(Context ctx, ArrayList<PsItem> items) {
        mInflater = LayoutInflater.from(ctx);
        mItems = items;
    }

    /**
     * 重新加载数据, 刷新列表显示
     * 
     * @param items
     */
    public void reload(ArrayList<PsItem> items) {
        // Only the list reference is compared; passing the same object keeps it, and the redraw
        // happens either way, so in-place edits to the current list also show.
        if (items != mItems) {
            mItems = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public PsItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public boolean isEnabled(int position) {
        PsItem item = getItem(position);
        // Group headers cannot be clicked; entries fall back to the default, which enables them.
        return item.type == ItemType.GROUP ? false : super.isEnabled(position);
    }

    public int getItemAction(int position) {
        return getItem(position).action;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PsItem item = getItem(position);
        View retView = null;

        switch (item.type) {
            case GROUP:
                retView = getGroupView(item);
                break;
            case ITME:
                retView = getItemView(item);
                break;
            default:
                break;
        }

        return retView;
    }

    private View getGroupView(PsItem item) {
        View view = mInflater.inflate(R.layout.adapter_personal_list_group, null);
        TextView text = (TextView) view.findViewById(R.id.personal_group_text);
        text.setText(item.text);
        return view;
    }

    private View getItemView(PsItem item) {
        View view = mInflater.inflate(R.layout.adapter_personal_list_item, null);
        ImageView icon = (ImageView) view.findViewById(R.id.personal_item_icon);
        TextView text = (TextView) view.findViewById(R.id.personal_item_text);
        TextView more = (TextView) view.findViewById(R.id.personal_item_more);

        icon.setImageResource(item.icon);
        text.setText(item.text);

        if (item.action == PS_ACTION_LOGIN && isLogined()) {
            text.setText(getUserName());
        }
        if (item.action == PS_ACTION_MY_FAVORITES) {
            // The item's stored text is overwritten on every bind, so the favorites count stays
            // current without a reload.
            item.more = MainPersonalFragment.getMyFavorites();
        }
        // The trailing text view is taken out of the layout when its text is null or empty.
        more.setVisibility(!TextUtils.isEmpty(item.more) ? View.VISIBLE : View.GONE);
        more.setText(item.more);

        return view;
    }

    private boolean isLogined() {
        return FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_USER_IS_LOGINED);
    }

    private String getUserName() {
        return FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_NAME);
    }

    /**
     * 列表项类型
     */
    public static enum ItemType {
        ITME, GROUP
    }

    public static class PsItem {

        public int action = 0;
        public int icon = 0;
        public int text = 0;
        public String more = null;
        public ItemType type;

        public PsItem(int intent, int iconId, int textId, String more, ItemType type) {
            this.action = intent;
            this.icon = iconId;
            this.text = textId;
            this.more = more;
            this.type = type;
        }
    }
}
