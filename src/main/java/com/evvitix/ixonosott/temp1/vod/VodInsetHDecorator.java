package com.evvitix.ixonosott.temp1.vod;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.ixonosott.temp1.R;

/**
 * This class is for RecyclerViews that scroll horizontally
 */
public class VodInsetHDecorator extends RecyclerView.ItemDecoration {

    public static final String TAG = VodInsetHDecorator.class.getSimpleName();
    private Context mContext;

    public VodInsetHDecorator(Context context) {
        mContext = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Every item gets the same inset left and right and none above or below, so two
            // neighbours sit two insets apart. With an 8px inset, the gap is 16px.
            int innerInset = (int) mContext.getResources().getDimension(R.dimen.vod_list_inset);
            int left = innerInset;
            int right = innerInset;
            int top = 0;
            int bottom = 0;

            outRect.set(left, top, right, bottom);
    }
}
