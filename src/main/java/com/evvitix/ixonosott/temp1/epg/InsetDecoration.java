/*
 * Item decoration that sets every item's offsets to zero, so items of a RecyclerView using it sit
 * edge to edge; the constructor ignores its context.
 */
package com.evvitix.ixonosott.temp1.epg;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class InsetDecoration extends RecyclerView.ItemDecoration {

    public static final String TAG = InsetDecoration.class.getSimpleName();

    public InsetDecoration(final Context context) {
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
    }
}
