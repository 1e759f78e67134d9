/*
 * Keeps the index of the highlighted row, -1 for none, and redraws the list whenever it changes.
 */
package com.obrilor.video.adapter;

import android.widget.BaseAdapter;

public abstract class PlayerInnerBaseAdapter extends BaseAdapter {
    
    protected int mPosition = -1;
    
    public void setCurrentPosition(int position) {
        mPosition = position;
        notifyDataSetChanged();
    } 
}
