/*
 * A row RecyclerView that never handles touch itself. When the interceptTouch attribute is true it
 * also takes every event from its children; because onTouchEvent returns false, those events pass
 * up to the parent, which scrolls the row in code.
 */
package com.evvitix.ixonosott.temp1.epg;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.ixonosott.temp1.R;

public class EpgRecyclerView extends RecyclerView {

    public static final String TAG = "EpgRecyclerView";

    private int mHorizontalOffset = -1;
    private boolean mInterceptTouch;

    public EpgRecyclerView(Context context) {
        super(context);
    }

    public EpgRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EpgRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reads interceptTouch with a default of false and recycles the array in finally; the
     * one-argument constructor skips this, so the flag stays false there.
     */
    private void init(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        TypedArray attributesArray = theme.obtainStyledAttributes(
                attrs,
                R.styleable.EpgRecyclerView, 0, 0);

        try {
            mInterceptTouch = attributesArray.getBoolean(R.styleable.EpgRecyclerView_interceptTouch, false);
        } finally {
            attributesArray.recycle();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mInterceptTouch) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }
}
