/*
 * Adds the same vertical gap above and below every item of a RecyclerView and no horizontal gap,
 * reading the size from the vod_list_inset dimension each time an item's offsets are requested.
 */
package com.evvitix.ixonosott.temp1.vod;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.ixonosott.temp1.R;

/**
 * This class is for RecyclerViews that scroll vertically
 */
public class VodInsetVDecorator extends RecyclerView.ItemDecoration {

    public static final String TAG = VodInsetVDecorator.class.getSimpleName();
    private Context mContext;

    public VodInsetVDecorator(Context context) {
        mContext = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // The dimension is looked up on each call; getDimension returns pixels as a float, and
            // the cast drops any fraction.
            int innerInset = (int) mContext.getResources().getDimension(R.dimen.vod_list_inset);
            int left = 0;
            int right = 0;
            int top = innerInset;
            int bottom = innerInset;

            outRect.set(left, top, right, bottom);
    }
}
