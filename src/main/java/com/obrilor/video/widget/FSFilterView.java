/*
 * Builds a vertical stack of horizontally scrolling radio-button rows, one per filter, and reports
 * the user's pick in each row. Callers set the filter list and styling through chained setters,
 * then call create(), which rebuilds the rows and can place dividers between them. Each row's
 * RadioGroup is kept by filter code so setChecked() can restore positions later. A change listener
 * on each row fills three maps keyed by filter code (option id, option object, position) and
 * passes them to the registered listener. The isFirstChecked flag keeps the checks made while
 * building rows from reaching that listener.
 */
package com.obrilor.video.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.logger.FSLogcat;
import com.zhadui.jl.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FSFilterView extends LinearLayout {
    private List<FSBaseEntity.Filter> mFilters;
    /**
     * Filter code to the id of the chosen option. It is sent through OnFilterChangedId after each
     * user change and cleared by create().
     */
    private HashMap<String, String> mInvoerfilterId = new HashMap<String, String>();
    /**
     * Filter code to the position of the chosen button. create() replaces it with a fresh map and
     * setChecked() adopts the caller's own map, so later user changes are written into whichever
     * map was installed last.
     */
    private HashMap<String, Integer> mPosMap = new HashMap<String, Integer>();
    /**
     * Filter code to the chosen option object, passed together with mPosMap to OnFilterChanged.
     */
    private HashMap<String, FSBaseEntity.FilterOpt> mInvoerfilter = new HashMap<String, FSBaseEntity.FilterOpt>();

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private FSOnFilteredChangListener mFSOnFilteredChangListener;

    private boolean showDivider = false;
    private int dividerHeight = 1;
    private int dividerColor = 0;
    private int dividerResId = 0;

    private int retrievalRadioButtonResId = 0;
    private int mHorizontalScrollViewResId = 0;
    /**
     * True while create() builds rows, so the default checks made then do not notify the listener.
     * create() sets it back to false when done or when building fails.
     */
    private boolean isFirstChecked = true;
    private int mTextColorSelector = 0;

    private Resources mResources;
    private float TextSize;
    /**
     * Filter code to its RadioGroup, filled by newHorizontalScrollView and read by setChecked().
     * Rebuilding a row with the same code overwrites its entry.
     */
    private HashMap<String, RadioGroup> mGroupMap = new HashMap<String, RadioGroup>();
    private int scrollViewPaddingTop;
    private int scrollViewPaddingBottom;
    private int scrollViewPaddingLeft;
    private int scrollViewPaddingRight;

    public FSFilterView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public FSFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        mLayoutInflater = LayoutInflater.from(mContext);
        mResources =
                (mContext != null) ? mContext.getResources() : null;
    }

    /**
     * Rebuilds the whole view from the filter list and returns this for chaining. With no list
     * set, the view is left unchanged. Any exception thrown while building is swallowed, and the
     * rows already added stay in place.
     */
    public FSFilterView create() {
        try {
            if (mFilters != null) {
                removeAllViews();
                mInvoerfilterId.clear();
                mInvoerfilter.clear();
                mPosMap = new HashMap<String, Integer>();
                setOrientation(VERTICAL);
                // Set before building so that the default check each row makes inside
                // newHorizontalScrollView is not reported as a user change.
                isFirstChecked = true;
                int size = mFilters.size();
                for (int i = 0; i < size; i++) {
                    FSBaseEntity.Filter filter = mFilters.get(i);
                    addView(newHorizontalScrollView(filter.getCode(),filter.getSelected(),filter.getOptions()));
                    // Dividers go only between rows, so three filters give two dividers.
                    if (i != size - 1 && showDivider) {
                        addView(newDivider());
                    }
                }
                isFirstChecked = false;
            }
        } catch (Exception e) {
            // Reset here too, otherwise a failed build would leave every later user selection
            // unreported.
            isFirstChecked = false;
        }

        return this;
    }


    public List<FSBaseEntity.Filter> getFliters() {
        return mFilters;
    }

    public FSFilterView setFliters(List<FSBaseEntity.Filter> filters) {
        this.mFilters = filters;
        return this;
    }

    public FSFilterView setScrollViewPadding(int top, int bottom, int left, int right) {
        this.scrollViewPaddingTop = top;
        this.scrollViewPaddingBottom = bottom;
        this.scrollViewPaddingLeft = left;
        this.scrollViewPaddingRight = right;
        return this;
    }

    public int getRetrievalRadioButtonResId() {
        return retrievalRadioButtonResId;
    }

    public FSFilterView setRetrievalRadioButtonResId(int resouceId) {
        this.retrievalRadioButtonResId = resouceId;
        return this;
    }

    public int getHorizontalScrollViewResId() {
        return mHorizontalScrollViewResId;
    }

    public FSFilterView setHorizontalScrollViewResId(int resouceId) {
        this.mHorizontalScrollViewResId = resouceId;
        return this;
    }

    public int getTextColorSelector() {
        return mTextColorSelector;
    }

    public FSFilterView setTextColorSelector(int textColorSelector) {
        this.mTextColorSelector = textColorSelector;
        return this;
    }

    public float getTextSize() {
        return TextSize;
    }

    public FSFilterView setTextSize(float textSize) {
        this.TextSize = textSize;
        return this;
    }

    public interface FSOnFilteredChangListener {
        void OnFilterChanged(HashMap<String, FSBaseEntity.FilterOpt> filters, HashMap<String, Integer> posMap);
        void OnFilterChangedId(HashMap<String, String> filters);
    }

    public void setFSOnFilteredChangListener(FSOnFilteredChangListener fsOnFilteredChangListener) {
        this.mFSOnFilteredChangListener = fsOnFilteredChangListener;
    }

    public FSFilterView showDivider(boolean isShowDivider) {
        showDivider = isShowDivider;
        return this;
    }

    /**
     * Chooses the divider background in this order: the explicit color, then the drawable
     * resource, then black. A color of 0 counts as unset, so a fully transparent divider can only
     * come from a resource.
     */
    private void setDividerViewColor(View view) {
        if (dividerColor != 0) {
            view.setBackgroundDrawable(new ColorDrawable(dividerColor));
        } else if (dividerResId != 0) {
            final Drawable d = mResources.getDrawable(dividerResId);
            view.setBackgroundDrawable(d);
        } else {
            view.setBackgroundColor(Color.BLACK);
        }
    }

    public FSFilterView setDividerColor(int color) {
        this.dividerColor = color;
        return this;
    }

    public int getDividerColor() {
        return this.dividerColor;
    }

    public FSFilterView setDividerColorResource(int resid) {
        this.dividerResId = resid;
        return this;
    }

    public int getDividerColorResource() {
        return this.dividerResId;
    }

    public FSFilterView setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
        return this;
    }

    public int getDividerHeight() {
        return this.dividerHeight;
    }

    /**
     * The divider spans the full width and is dividerHeight raw pixels tall, because LayoutParams
     * takes pixels.
     */
    private View newDivider() {
        final View view = new View(mContext);
        final LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                dividerHeight);
        view.setLayoutParams(lp);
        setDividerViewColor(view);
        return view;
    }

    /**
     * Checks one button per entry, found by filter code in mGroupMap and by position within that
     * group. After create() isFirstChecked is false, so each button whose state actually changes
     * fires the row listener, which writes back into posMap and notifies the listener. An unknown
     * code or an out-of-range position throws inside the loop; the exception is logged and the
     * remaining entries are skipped.
     */
    public void setChecked(HashMap<String, Integer> posMap){
        try {
            // The caller's map itself is kept, not a copy, so later selections in any row are
            // written into it.
            mPosMap = posMap;
            Iterator<Map.Entry<String, Integer>> entryKeyIterator = mPosMap.entrySet().iterator();
            while (entryKeyIterator.hasNext()) {
                FSLogcat.d("ChannelBaseFragment", "setChecked  111111111111111");
                Map.Entry<String, Integer> e = entryKeyIterator.next();
                RadioGroup group = mGroupMap.get(e.getKey());
                RadioButton rb = (RadioButton) group.findViewById(group.getChildAt(e.getValue()).getId());
                rb.setChecked(true);
            }
        } catch (Exception e) {
            FSLogcat.e("FSFilterView", "setChecked()", e);
        }
    }

    /**
     * Inflates one row container, using the custom layout if one is set and the default otherwise.
     * When both code and options exist, the row gets a RadioGroup with one button per option.
     * Without code or options the row is returned empty and nothing is registered for it.
     */
    private HorizontalScrollView newHorizontalScrollView(String code, String selected, List<FSBaseEntity.FilterOpt> list) {
        HorizontalScrollView horizontalScrollView = null;
        if (mHorizontalScrollViewResId != 0) {
            horizontalScrollView = (HorizontalScrollView) mLayoutInflater.inflate(mHorizontalScrollViewResId, null);
        } else {
            horizontalScrollView = (HorizontalScrollView) mLayoutInflater.inflate(R.layout.view_filter_horizontal_scrollview, null);
        }

        if (code != null && list != null) {
            RadioGroup radioGroup = newRadioGroup(code);
            mGroupMap.put(code,radioGroup);
            int size = list.size();
            int flag = 0;
            for (int i = 0; i < size; i++) {
                FSBaseEntity.FilterOpt entity = list.get(i);
                // The last option whose id equals selected wins, and with no match the first
                // option is checked. For options with ids a, b, c and selected b, flag becomes 1.
                if (TextUtils.equals(selected, entity.getId())) {
                    flag = i;
                }
                radioGroup.addView(newRadioButton(i, entity ));
            }
            // An empty option list leaves the row unchecked. The lookup works
            // because button ids equal positions.
            if (size > 0) {
                RadioButton rb = (RadioButton) radioGroup.findViewById(radioGroup.getChildAt(flag).getId());
                rb.setChecked(true);
            }
            horizontalScrollView.addView(radioGroup);
        }

        return horizontalScrollView;
    }

    /**
     * Creates the group for one filter code. Its listener captures that code, so every change is
     * stored under the right key.
     */
    private RadioGroup newRadioGroup(final String type) {
        RadioGroup radioGroup = new RadioGroup(mContext);
        radioGroup.setPadding(scrollViewPaddingLeft,scrollViewPaddingTop,scrollViewPaddingRight,scrollViewPaddingBottom);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FSLogcat.d("ChannelBaseFragment", "newRadioGroup  111111111111111");
                // A change is ignored when no listener is registered or while create() is building
                // rows. An option without a tag or an id is also skipped, and the maps stay
                // unchanged.
                if (mFSOnFilteredChangListener != null&&!isFirstChecked){
                    // button ids equal their position in the group
                    FSBaseEntity.FilterOpt entity = (FSBaseEntity.FilterOpt) (group.getChildAt(checkedId)).getTag();
                    if (entity!=null&&entity.getId()!=null) {
                        mInvoerfilterId.put(type,entity.getId());
                        mInvoerfilter.put(type,entity);
                        mPosMap.put(type, checkedId);
                        // The same map objects are passed on every change, so a listener that
                        // keeps them sees later updates.
                        mFSOnFilteredChangListener.OnFilterChangedId(mInvoerfilterId);
                        mFSOnFilteredChangListener.OnFilterChanged(mInvoerfilter, mPosMap);
                    }
                }
            }
        });
        return radioGroup;
    }

    /**
     * Builds one option button whose id is its position and whose tag is the option itself; the
     * group listener reads that tag back. A text size or color selector of 0 keeps the inflated
     * layout's own value.
     */
    private RadioButton newRadioButton( int pos, FSBaseEntity.FilterOpt entity) {
        RadioButton radioButton = null;
        if (retrievalRadioButtonResId != 0) {
            radioButton = (RadioButton) mLayoutInflater.inflate(retrievalRadioButtonResId, null);
        } else {
            radioButton = (RadioButton) mLayoutInflater.inflate(R.layout.view_filter_radiobutton, null);
        }
        if (radioButton != null) {
            radioButton.setId(pos);
            radioButton.setText(entity.getName());
            radioButton.setTag(entity);
            if (getTextSize() != 0) {
                radioButton.setTextSize(getTextSize());
            }
            if (mTextColorSelector != 0) {
                Resources resource = mContext.getResources();
                ColorStateList csl = resource.getColorStateList(mTextColorSelector);
                radioButton.setTextColor(csl);
            }
        }
        return radioButton;
    }
}
