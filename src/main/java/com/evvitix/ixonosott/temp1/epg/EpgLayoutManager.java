/*
 * Lays out EPG programme rows and gives any child without its own layout params a wrap-content
 * width and a fixed height read from epg_item_height. Both constructors read that dimension once.
 * It keeps a reference to its RecyclerView while attached and drops it on detach.
 */
package com.evvitix.ixonosott.temp1.epg;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.ixonosott.temp1.R;

public class EpgLayoutManager extends LinearLayoutManager {
    public static final String TAG = EpgLayoutManager.class.getSimpleName();

    private int mEpgItemHeight;

    /**
     * Non-null only between onAttachedToWindow and onDetachedFromWindow.
     */
    private RecyclerView mRecyclerView;

    public EpgLayoutManager(Context context) {
        super(context);
        mEpgItemHeight = context.getResources().getDimensionPixelSize(R.dimen.epg_item_height);
    }

    public EpgLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        mEpgItemHeight = context.getResources().getDimensionPixelSize(R.dimen.epg_item_height);
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        mRecyclerView = null;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Used when a child has no layout params, so such programme items share the fixed height
        // while their width wraps.
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, mEpgItemHeight);
    }
}
