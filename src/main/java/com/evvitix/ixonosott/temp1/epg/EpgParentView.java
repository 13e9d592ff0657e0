/*
 * Keeps an EPG grid's horizontal position in step: a time-line header RecyclerView and the
 * horizontal row RecyclerView inside each visible ListView item are scrolled, flung and restored
 * together. Horizontal drags are intercepted here and replayed as scrollBy or fling on the header
 * and on each visible row. Only the header's scroll listener accumulates mHorizontalOffset, which
 * positions the now line and is saved and restored with the list's first visible index and top
 * offset. updateTimes hides everything, and the first list scroll callback with visible items
 * shows the views again, restores positions and starts a Handler loop. That loop moves the now
 * line for day offset 0 and rebinds visible rows while both scroll states are idle.
 */
package com.evvitix.ixonosott.temp1.epg;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.Constants;
import com.evvitix.ixonosott.temp1.common.TextUtil;
import com.evvitix.ixonosottlibrary.utils.DisplayUtils;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;

public class EpgParentView extends RelativeLayout {

    public static final String TAG = "EpgParentView";

    /**
     * Milliseconds that restoreHScrollPositions waits before it recomputes the title margins of
     * the visible rows.
     */
    private static int LIST_ITEMS_LAYOUT_UPDATE_DELAY = 100;

    private RecyclerView mEpgTimeLine;
    private ListView mEpgListView;

    private View mEpgNowLine;
    private ViewGroup.LayoutParams mEpgNowLineParams;
    private OnEpgParentViewListener mOnEpgParentViewListener;

    private OnHeaderScrollListener mOnHeaderScrollListener;
    private OnListScrollListener mOnListScrollListener;

    /**
     * Integer.MIN_VALUE in these three fields means nothing was saved yet; restoreScrollPosition
     * and restoreHScrollPositions test for it to choose between restoring a position and scrolling
     * to the current time.
     */
    private int mVerticalOffset = Integer.MIN_VALUE;
    /**
     * Pixels scrolled from the timeline start; onScrolled adds the header's dx, and
     * scrollHorizontallyToStart sets it back to 0.
     */
    private int mHorizontalOffset = Integer.MIN_VALUE;
    private int mEpgListViewIndex = Integer.MIN_VALUE;

    /**
     * Pixels per hour of programme time; seconds are converted to pixels as seconds / 3600 *
     * mEpgHourWidth.
     */
    private int mEpgHourWidth;
    private int mTimeLineMarginRight;
    private int mNowLinePaddingRight;
    private int mEpgProgramItemGap;
    private int mEpgProgramItemMargin;
    private int mEpgProgramItemTitleLines;
    private int mTitleTextSize;

    /**
     * Last touch position; onTouchEvent moves it after each ACTION_MOVE, so each dx there covers
     * only the movement since the previous event.
     */
    private int mDownX;
    private int mDownY;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMaxFlingVelocity;
    private int mScrollPointerId;

    private float mScreenWidth;
    /**
     * Distance from the left edge at which scrollToCurrentTime places the current time.
     */
    private float mNowTimeOffset;

    /**
     * Set once a horizontal drag passes the touch slop, so later moves of the same gesture are
     * intercepted at once.
     */
    private boolean mIsScrolling = false;
    /**
     * False when the header was still scrolling at intercept time; onTouchEvent then consumes
     * events without scrolling.
     */
    private boolean mIsScrollStateIdle = true;
    private boolean mInitialVisibilitySet = false;
    private boolean mNowLineVisible = false;
    /**
     * Previous visibility, so the now line is set to GONE only on a visible-to-hidden change.
     */
    private boolean mNowLineVisiblePrev = false;

    /**
     * Tracked scroll states of header and list; NowRunnable does its work only when both are idle.
     */
    private int mEpgHeaderScrollState = RecyclerView.SCROLL_STATE_IDLE;
    private int mEpgListViewScrollState = ListView.OnScrollListener.SCROLL_STATE_IDLE;

    private int mDayOffset;
    /**
     * Start of the timeline in seconds, since nowTime minus this value is divided by 3600 to get
     * hours.
     */
    private long mStartTime;
    private Runnable mNowRunnable;
    private Handler mNowHandler;

    public EpgParentView(Context context) {
        super(context);
        init();
    }

    public EpgParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EpgParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EpgParentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Reads gesture thresholds and all dimensions once; the item gap, margin, line count and text
     * size are used later for title fitting in updateVisibleListItemsLayout.
     */
    private void init() {
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        mTouchSlop = vc.getScaledTouchSlop();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        mOnHeaderScrollListener = new OnHeaderScrollListener();
        mOnListScrollListener = new OnListScrollListener();
        mScreenWidth = DisplayUtils.getDisplayWidthInPx(getContext());
        mEpgHourWidth = getContext().getResources().getDimensionPixelSize(R.dimen.epg_item_hour_width);

        mTimeLineMarginRight = getContext().getResources().getDimensionPixelSize(R.dimen.channel_logo_size);
        mNowLinePaddingRight = getContext().getResources().getDimensionPixelSize(R.dimen.epg_list_now_line_view_padding_right);

        mEpgProgramItemGap = getContext().getResources().getDimensionPixelSize(R.dimen.epg_program_item_gap);
        mEpgProgramItemMargin = getContext().getResources().getDimensionPixelSize(R.dimen.epg_program_item_margin);
        mEpgProgramItemTitleLines = getContext().getResources().getInteger(R.integer.epg_program_item_title_lines);
        mTitleTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.text_size_small);

        // One third of the width left after subtracting mTimeLineMarginRight; for example a 1080
        // px screen with 120 px gives 320 px.
        mNowTimeOffset = (mScreenWidth - mTimeLineMarginRight) / 3.0f;
    }

    public void setListener(OnEpgParentViewListener listener) {
        this.mOnEpgParentViewListener = listener;
    }

    /**
     * Wraps the three offsets and the parent state in one Bundle; onRestoreInstanceState reads
     * them back under the same keys.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putInt("verticalOffset", mVerticalOffset);
        bundle.putInt("epgListViewIndex", mEpgListViewIndex);
        bundle.putInt("horizontalOffset", mHorizontalOffset);
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mVerticalOffset = bundle.getInt("verticalOffset");
            mEpgListViewIndex = bundle.getInt("epgListViewIndex");
            mHorizontalOffset = bundle.getInt("horizontalOffset");
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
        } else {
            // A state that is not a Bundle goes to the parent unchanged and leaves the offsets as
            // they are.
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Stores the first visible position and its top relative to the list padding (0 when there is
     * no child), the pair that setSelectionFromTop takes back.
     */
    public void saveVScrollPositions() {
        View v = mEpgListView.getChildAt(0);
        mEpgListViewIndex = mEpgListView.getFirstVisiblePosition();
        mVerticalOffset = (v != null) ? (v.getTop() - mEpgListView.getPaddingTop()) : 0;
    }

    /**
     * With nothing saved it only restores the horizontal position and shows the list. Otherwise it
     * posts, registers a one-shot layout listener, and only then calls setSelectionFromTop, so the
     * listener fires on the layout that the selection triggers and can align the newly laid rows
     * horizontally before showing the list.
     */
    public void restoreScrollPosition() {
        if (mEpgListViewIndex == Integer.MIN_VALUE && mVerticalOffset == Integer.MIN_VALUE) {
            restoreHScrollPositions();
            mEpgListView.setVisibility(VISIBLE);
        } else {
            mEpgListView.post(new Runnable() {
                @Override
                public void run() {
                    ViewTreeObserver vto = mEpgListView.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mEpgListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            restoreHScrollPositions();
                            mEpgListView.setVisibility(VISIBLE);
                        }
                    });
                    mEpgListView.setSelectionFromTop(mEpgListViewIndex, mVerticalOffset);
                }
            });
        }
    }

    /**
     * Looks up the header, list and now line by id and attaches the scroll listeners; the inflated
     * layout must contain all three ids, since each result is used at once. The now line's params
     * are cached because updateNowLinePosition changes their width in place.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mEpgTimeLine = (RecyclerView) findViewById(R.id.epg_time_line);
        mEpgTimeLine.setOnScrollListener(mOnHeaderScrollListener);

        mEpgListView = (ListView) findViewById(R.id.epg_list_view);
        mEpgListView.setOnScrollListener(mOnListScrollListener);

        mEpgNowLine = findViewById(R.id.epg_list_now_line_view);
        mEpgNowLineParams = mEpgNowLine.getLayoutParams();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the header is not idle, every event is taken from the children, and onTouchEvent
        // swallows it through mIsScrollStateIdle.
        if (mEpgTimeLine.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            mIsScrollStateIdle = false;
            return true;
        } else {
            mIsScrollStateIdle = true;
        }

        final int action = MotionEventCompat.getActionMasked(ev);

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (action) {
            // Records the pointer and the rounded down position and returns false, so the children
            // still receive the down event.
            case MotionEvent.ACTION_DOWN: {
                mScrollPointerId = MotionEventCompat.getPointerId(ev, 0);
                mDownX = (int) (ev.getX() + 0.5f);
                mDownY = (int) (ev.getY() + 0.5f);
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mIsScrolling) {
                    return true;
                }

                final int index = MotionEventCompat.findPointerIndex(ev, mScrollPointerId);
                if (index >= 0) {
                    final int x = (int) (MotionEventCompat.getX(ev, index) + 0.5f);
                    final int y = (int) (MotionEventCompat.getY(ev, index) + 0.5f);
                    int dx = x - mDownX;
                    int dy = y - mDownY;

                    // Intercepts only when horizontal movement dominates and exceeds the slop: dx
                    // 20, dy 5 with slop 16 intercepts, while dx 20, dy 25 stays with the
                    // ListView. Reporting DRAGGING to the header listener pauses NowRunnable's
                    // updates.
                    if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > mTouchSlop) {
                        mIsScrolling = true;
                        mOnHeaderScrollListener.onScrollStateChanged(mEpgTimeLine, RecyclerView.SCROLL_STATE_DRAGGING);
                        return true;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Falls through so that up and cancel both end the drag and report IDLE, which
                // recomputes the title layout.
                mVelocityTracker.clear();
                // fall through
            }

            case MotionEvent.ACTION_CANCEL: {
                mIsScrolling = false;
                mOnHeaderScrollListener.onScrollStateChanged(mEpgTimeLine, RecyclerView.SCROLL_STATE_IDLE);
                return false;
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Swallows the gesture that began while the header was still moving.
        if (!mIsScrollStateIdle) {
            return true;
        }

        final int action = MotionEventCompat.getActionMasked(ev);
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (action) {
            // Dragging the finger right (dx > 0) scrolls by -dx, showing earlier times; the header
            // and each visible row move by the same amount.
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, mScrollPointerId);
                if (pointerIndex >= 0) {
                    final int x = (int) (MotionEventCompat.getX(ev, pointerIndex) + 0.5f);
                    final int dx = x - mDownX;
                    scrollHorizontallyBy(-dx, false);
                    mDownX = (int) (ev.getX() + 0.5f);
                    mDownY = (int) (ev.getY() + 0.5f);
                }
                return true;
            }

            case MotionEvent.ACTION_UP: {
                // Velocity in pixels per second, capped at the platform maximum and negated to
                // match the scroll direction, then applied to the header and the rows; the code
                // falls through to reset the drag state.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocityX = -(int) (VelocityTrackerCompat.getXVelocity(mVelocityTracker, mScrollPointerId));
                customFling(velocityX);
                mVelocityTracker.clear();
                // fall through
            }

            case MotionEvent.ACTION_CANCEL: {
                mIsScrolling = false;
                mOnHeaderScrollListener.onScrollStateChanged(mEpgTimeLine, RecyclerView.SCROLL_STATE_IDLE);
                return true;
            }
        }
        return true;
    }

    /**
     * The handler is null until the timer is first started.
     */
    private void stopNowLineTimer() {
        if (mNowHandler != null) {
            mNowHandler.removeCallbacks(mNowRunnable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop at once on reattach, but only if it was set up, the grid has been
        // shown and today is displayed; removing callbacks first keeps two post chains from
        // running.
        if (mNowHandler != null && mNowRunnable != null && mInitialVisibilitySet && mDayOffset == 0) {
            mNowHandler.removeCallbacks(mNowRunnable);
            mNowHandler.post(mNowRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopNowLineTimer();
        super.onDetachedFromWindow();
    }

    /**
     * For day offset 0 it creates a fresh handler and runnable and posts after the start delay;
     * for other days it cancels any pending run.
     */
    private void startStopNowLineTimer() {
        if (mDayOffset == 0) {
            mNowHandler = new Handler();
            mNowRunnable = new NowRunnable();
            mNowHandler.postDelayed(mNowRunnable, Constants.EPG_NOW_LINE_UPDATE_START_DELAY);
        } else {
            if (mNowHandler != null) {
                mNowHandler.removeCallbacks(mNowRunnable);
            }
        }
    }

    /**
     * Sets the flag without notifying the listener, unlike visibilityStateCallback.
     */
    public void setInitialVisibility(boolean initialVisibilitySet) {
        mInitialVisibilitySet = initialVisibilitySet;
    }

    public void visibilityStateCallback(boolean initialVisibilitySet) {
        mInitialVisibilitySet = initialVisibilitySet;
        if (mOnEpgParentViewListener != null) {
            mOnEpgParentViewListener.onInitialVisibilityState(mInitialVisibilitySet);
        }
    }

    /**
     * Visible row count minus one, which is why the loops below use <=: first 3 and last 7 give 4,
     * so children 0 to 4 are visited.
     */
    private int getEpgListVisibleDelta() {
        return mEpgListView.getLastVisiblePosition() - mEpgListView.getFirstVisiblePosition();
    }

    private void updateListVisibility(int visibilityState) {
        for (int i = 0; i <= getEpgListVisibleDelta(); i++) {
            // Only the row's channel_epg_list child is shown or hidden, not the whole list item.
            View v = mEpgListView.getChildAt(i).findViewById(R.id.channel_epg_list);
            if (v != null) {
                v.setVisibility(visibilityState);
            }
        }
    }

    /**
     * Flings the header and every visible row RecyclerView with the same velocity so they move
     * together.
     */
    private void customFling(int velocityX) {
        mEpgTimeLine.fling(velocityX, 0);
        for (int i = 0; i <= getEpgListVisibleDelta(); i++) {
            View v = mEpgListView.getChildAt(i).findViewById(R.id.channel_epg_list);
            if (v != null && v instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) v;
                rv.fling(velocityX, 0);
            }
        }
    }

    /**
     * Converts the current time to a pixel offset on the timeline, and shows the line only if that
     * offset lies strictly between the left edge of the visible slice (mHorizontalOffset) and its
     * right edge. Example: 1.5 h after mStartTime with 300 px per hour gives 450; with an offset
     * of 200 and a slice ending at 1160, the width is 250 plus the padding.
     */
    private void updateNowLinePosition() {
        mNowLineVisiblePrev = mNowLineVisible;
        long nowTime =  TimeUtil.getCurrentUnixTime();
        int width = 0;

        int timeLineSlice = mHorizontalOffset + (int)mScreenWidth - mTimeLineMarginRight;
        float timeLineOffset = (nowTime - mStartTime) / 3600.0f * mEpgHourWidth;
        if (timeLineOffset > mHorizontalOffset && timeLineOffset < timeLineSlice) {
            width = (int)timeLineOffset - mHorizontalOffset + mNowLinePaddingRight;
            mNowLineVisible = true;
        } else {
            mNowLineVisible = false;
        }

        if (mNowLineVisible) {
            mEpgNowLineParams.width = width;
            mEpgNowLine.setLayoutParams(mEpgNowLineParams);
            mEpgNowLine.setVisibility(VISIBLE);
        } else {
            if (mNowLineVisible != mNowLineVisiblePrev) {
                mEpgNowLine.setVisibility(GONE);
            }
        }
    }

    /**
     * Absolute version: it rewinds to the start, then scrolls by the time's offset minus
     * mNowTimeOffset; 14 h at 300 px per hour gives 4200 - 320 = 3880 px.
     */
    private void scrollToCurrentTime() {
        long unixTime =  TimeUtil.getDayCurrentUnixTime(mDayOffset);
        float timeLineOffset = ((float) unixTime - mStartTime) / 3600.0f * mEpgHourWidth;
        scrollHorizontallyToStart();
        scrollHorizontallyBy((int)(timeLineOffset - mNowTimeOffset), false);
    }

    /**
     * Relative version: subtracting mHorizontalOffset turns the target into a delta from the
     * current position, so it can be animated.
     */
    public void scrollToCurrentTime(boolean smoothScroll) {
        long unixTime =  TimeUtil.getDayCurrentUnixTime(mDayOffset);
        float timeLineOffset = ((float) unixTime - mStartTime) / 3600.0f * mEpgHourWidth;
        scrollHorizontallyBy((int)(timeLineOffset - mNowTimeOffset - mHorizontalOffset), smoothScroll);
    }

    /**
     * With a saved offset, only rows whose channel list is still INVISIBLE are rewound by the
     * start offset, moved to mHorizontalOffset and shown; visible rows are left alone. Without
     * one, it scrolls everything to the current time and shows all rows. In both cases the title
     * layout is recomputed after a short delay.
     */
    public void restoreHScrollPositions() {
        if (mHorizontalOffset != Integer.MIN_VALUE) {
            for (int i = 0; i <= getEpgListVisibleDelta(); i++) {
                View v = mEpgListView.getChildAt(i).findViewById(R.id.channel_epg_list);
                if (v != null && v.getVisibility() == INVISIBLE) {
                    v.scrollBy(Constants.EPG_SCROLL_TO_START_OFFSET, 0);
                    v.scrollBy(mHorizontalOffset, 0);
                    v.setVisibility(View.VISIBLE);
                }
            }
        } else {
            scrollToCurrentTime();
            updateListVisibility(View.VISIBLE);
        }
        mEpgListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateVisibleListItemsLayout();
            }
        }, LIST_ITEMS_LAYOUT_UPDATE_DELAY);
    }

    /**
     * The header's onScrolled adds this dx to mHorizontalOffset during the scroll, so the reset to
     * 0 has to come after it.
     */
    public void scrollHorizontallyToStart() {
        scrollHorizontallyBy(Constants.EPG_SCROLL_TO_START_OFFSET, false);
        mHorizontalOffset = 0;
    }

    /**
     * Moves the header and each visible row by dx; only the header's listener updates
     * mHorizontalOffset. Rows that are not RecyclerViews are skipped.
     */
    public void scrollHorizontallyBy(int dx, boolean smoothScroll) {
        if (smoothScroll) {
            mEpgTimeLine.smoothScrollBy(dx, 0);
        } else {
            mEpgTimeLine.scrollBy(dx, 0);
        }
        for (int i = 0; i <= getEpgListVisibleDelta(); i++) {
            View v = mEpgListView.getChildAt(i).findViewById(R.id.channel_epg_list);
            if (v != null && v instanceof RecyclerView) {
                if (smoothScroll) {
                    ((RecyclerView) v).smoothScrollBy(dx, 0);
                } else {
                    v.scrollBy(dx, 0);
                }
            }
        }
        updateVisibleListItemsLayout();
    }

    /**
     * Takes the new day and start time, clears the shown flag and notifies the listener, hides all
     * views and stops the timer; the next list scroll callback with visible items shows them
     * again.
     */
    public void updateTimes(int dayOffset, long startTime) {
        mDayOffset = dayOffset;
        mStartTime = startTime;
        visibilityStateCallback(false);
        mEpgNowLine.setVisibility(GONE);
        mEpgTimeLine.setVisibility(INVISIBLE);
        mEpgListView.setVisibility(INVISIBLE);
        stopNowLineTimer();
    }

    /**
     * Forces each visible row's adapter to rebind; NowRunnable calls it on every idle tick.
     */
    public void updateVisibleListItems() {
        for (int i = 0; i <= getEpgListVisibleDelta(); i++) {
            View v = mEpgListView.getChildAt(i).findViewById(R.id.channel_epg_list);
            if (v != null && v instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) v;
                rv.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * For each visible row it finds the first program overlapping the visible area. Every other
     * item gets a centred title with equal margins. The first one gets a left margin of
     * -childStart plus the margin, so its title starts at the visible left edge: childStart -150
     * with margin 8 gives 158.
     */
    private void updateVisibleListItemsLayout() {
        for (int i = 0; i <= getEpgListVisibleDelta(); i++) {
            View v = mEpgListView.getChildAt(i).findViewById(R.id.channel_epg_list);
            if (v != null && v instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) v;
                LinearLayoutManager lm = ((LinearLayoutManager) rv.getLayoutManager());

                ChildParams childParams = findFirstVisibleListItem(lm);
                if (childParams == null) {
                    continue;
                }

                View firstVisibleChild = childParams.childView;
                int firstVisibleStart = childParams.childStart;

                for (int j = 0; j < lm.getChildCount(); j++) {
                    View currentView = lm.getChildAt(j);
                    if (currentView != firstVisibleChild) {
                        TextView titleTextView = (TextView) currentView.findViewById(R.id.epg_program_item_title_text);
                        if (titleTextView != null) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            layoutParams.setMargins(mEpgProgramItemMargin, 0, mEpgProgramItemMargin, 0);
                            titleTextView.setLayoutParams(layoutParams);
                        }
                    } else {
                        TextView titleTextView = (TextView) firstVisibleChild.findViewById(R.id.epg_program_item_title_text);
                        Rect visibleRect = new Rect(0, 0, firstVisibleChild.getWidth(), firstVisibleChild.getHeight());
                        // Clips the rect to the part of the item visible in the ListView, so its
                        // width is the space left for the title.
                        mEpgListView.getChildVisibleRect(firstVisibleChild, visibleRect, null);

                        if (titleTextView != null) {
                            int availableWidth = visibleRect.width() - (mEpgProgramItemMargin * 2 + mEpgProgramItemGap);
                            int maxHeight = TextUtil.getViewHeightByLineCount(mEpgProgramItemTitleLines, mTitleTextSize, availableWidth);
                            int titleHeight = TextUtil.getViewHeightByText(titleTextView.getText().toString(), mTitleTextSize, availableWidth, true);
                            // The title is shifted only if it fits within the configured line
                            // count in the visible width (visible width minus twice the margin and
                            // the gap); otherwise its params are left unchanged.
                            if (availableWidth > 0 && titleHeight <= maxHeight) {
                                int leftMargin = -firstVisibleStart + mEpgProgramItemMargin;
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                );
                                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                layoutParams.setMargins(leftMargin, 0, mEpgProgramItemMargin, 0);
                                titleTextView.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the helper by the manager's orientation and returns the first child, in child-index
     * order, whose decorated range overlaps the padded area, with its start; null when none does.
     */
    private ChildParams findFirstVisibleListItem(LinearLayoutManager layoutManager) {
        ChildParams childParams = new ChildParams();
        OrientationHelper orientationHelper;
        if (layoutManager.canScrollVertically()) {
            orientationHelper = OrientationHelper.createVerticalHelper(layoutManager);
        } else {
            orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        int start = orientationHelper.getStartAfterPadding();
        int end = orientationHelper.getEndAfterPadding();
        final int childCount = layoutManager.getChildCount();

        View view;
        int childStart;
        int childEnd;
        for (int i = 0; i < childCount; i++) {
            view = layoutManager.getChildAt(i);
            childStart = orientationHelper.getDecoratedStart(view);
            childEnd = orientationHelper.getDecoratedEnd(view);

            if (childStart < end && childEnd > start) {
                childParams.childView = view;
                childParams.childStart = childStart;
                return childParams;
            }
        }
        return null;
    }

    /**
     * Reposts itself every update delay even while scrolling; only the work is skipped until both
     * scroll states are idle.
     */
    private class NowRunnable implements Runnable {
        @Override
        public void run() {
            if (mEpgHeaderScrollState == RecyclerView.SCROLL_STATE_IDLE && mEpgListViewScrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (mDayOffset == 0) {
                    updateNowLinePosition();
                }
                updateVisibleListItems();
            }
            mNowHandler.postDelayed(this, Constants.EPG_NOW_LINE_UPDATE_DELAY);
        }
    }

    /**
     * Also called by hand from the touch handlers to report DRAGGING and IDLE.
     */
    private class OnHeaderScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            mEpgHeaderScrollState = newState;
            // Title margins are recomputed when a drag ends or a fling begins.
            if (mEpgHeaderScrollState == RecyclerView.SCROLL_STATE_IDLE || mEpgHeaderScrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                updateVisibleListItemsLayout();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The only place where the horizontal offset builds up from scrolling.
            mHorizontalOffset += dx;

            if (mInitialVisibilitySet && mDayOffset == 0) {
                updateNowLinePosition();
            }
        }
    }

    private class OnListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mEpgListViewScrollState = scrollState;
            // After a vertical scroll settles with the header idle, the new vertical position is
            // stored and newly shown rows are aligned to the horizontal offset.
            if (mInitialVisibilitySet && mEpgListViewScrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE && mEpgHeaderScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                saveVScrollPositions();
                restoreHScrollPositions();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Runs once per shown state: the flag set by visibilityStateCallback stops later calls
            // from restoring again or starting another timer.
            if (!mInitialVisibilitySet && visibleItemCount > 0) {
                visibilityStateCallback(true);

                restoreScrollPosition();

                mEpgTimeLine.setVisibility(VISIBLE);
                startStopNowLineTimer();
            }
        }
    }

    public interface OnEpgParentViewListener {
        void onInitialVisibilityState(boolean initialVisibilitySet);
    }

    /**
     * First visible item of a row and its decorated start along the scroll axis.
     */
    private class ChildParams {
        View childView;
        int childStart = 0;
    }
}
