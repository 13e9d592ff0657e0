/*
 * Stand-in for com.wunderlist:sliding-layer's com.wunderlist.slidinglayer.SlidingLayer, which is
 * not served. A small panel with only the members the app calls: it starts closed (invisible),
 * slides in from the right edge on openLayer and out again on closeLayer. It reads no custom
 * attributes; its size and place come from its layout params (the layouts use
 * layout_gravity="end").
 */
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    private boolean mOpened = false;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Closed until openLayer. Clickable, so taps on the open panel do not reach the views
        // under it.
        setVisibility(INVISIBLE);
        setClickable(true);
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void openLayer(boolean smooth) {
        animate().cancel();
        if (getVisibility() != VISIBLE) {
            setTranslationX(getWidth());
            setVisibility(VISIBLE);
        }
        mOpened = true;
        if (smooth) {
            animate().translationX(0);
        } else {
            setTranslationX(0);
        }
    }

    public void closeLayer(boolean smooth) {
        animate().cancel();
        mOpened = false;
        if (smooth) {
            animate().translationX(getWidth()).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(INVISIBLE);
                }
            });
        } else {
            setTranslationX(getWidth());
            setVisibility(INVISIBLE);
        }
    }
}
