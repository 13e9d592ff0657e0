/*
 * Feeds a horizontal EPG time ruler to a RecyclerView, turning each TimeLineItemData into a cell
 * that shows a formatted time and is as wide as the span it covers. Each item's ViewTypes ordinal
 * is its view type, and that value picks one of three layouts. Binding converts seconds to pixels
 * using a per-hour width read once from resources. Clicks go from the holder to the adapter and
 * then to an optional AdapterView.OnItemClickListener. Every method that changes the list then
 * sends the matching RecyclerView notification.
 */
package com.evvitix.ixonosott.temp1.epg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class EpgTimeLineAdapter extends RecyclerView.Adapter<EpgTimeLineAdapter.TimeLineItemHolder> {

    public static final String TAG = EpgTimeLineAdapter.class.getSimpleName();

    private final Context mContext;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Pixel width of one hour; every cell width is a linear fraction of it.
     */
    private final float mEpgItemHourWidth;

    private final List<TimeLineItemData> mTimeLineItemData = new ArrayList<>();

    /**
     * Holds the time label and sends clicks back to its adapter rather than handling them itself.
     */
    public static class TimeLineItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private EpgTimeLineAdapter mAdapter;
        private TextView mTime;

        public TimeLineItemHolder(final View itemView, final EpgTimeLineAdapter adapter) {
            super(itemView);
            mAdapter = adapter;

            mTime = itemView.findViewById(R.id.timeline_time_text);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            mAdapter.onItemHolderClick(this);
        }

        public void setTime(final CharSequence time) {
            mTime.setText(time);
        }
    }

    public EpgTimeLineAdapter(final Context context) {
        mContext = context;

        mEpgItemHourWidth = context.getResources().getDimensionPixelSize(R.dimen.epg_item_hour_width);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * An empty list is ignored even when clearAll is true, so this cannot clear the data;
     * clearAll() does that.
     */
    public void addAll(final List<TimeLineItemData> items, final boolean clearAll) {
        if (items.size() > 0) {
            if (clearAll) {
                mTimeLineItemData.clear();
            }
            mTimeLineItemData.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearAll() {
        mTimeLineItemData.clear();
        notifyDataSetChanged();
    }

    public void addItem(final TimeLineItemData item) {
        if (item != null) {
            mTimeLineItemData.add(item);
            notifyItemInserted(mTimeLineItemData.size() - 1);
        }
    }

    /**
     * Positions at or past the current size are ignored.
     */
    public void removeItem(final int atPosition) {
        if (atPosition < mTimeLineItemData.size()) {
            mTimeLineItemData.remove(atPosition);
            notifyItemRemoved(atPosition);
        }
    }

    /**
     * A position equal to the size is rejected, so this never appends; addItem does that. Null
     * items are ignored.
     */
    public void insertItem(final int atPosition, final TimeLineItemData item) {
        if (atPosition < mTimeLineItemData.size() && item != null) {
            mTimeLineItemData.add(atPosition, item);
            notifyItemInserted(atPosition);
        }
    }

    /**
     * The ordinal is turned back into a ViewTypes with values() in onCreateViewHolder, so both
     * sides share one enum order.
     */
    @Override
    public int getItemViewType(final int position) {
        TimeLineItemData item = mTimeLineItemData.get(position);
        return item.getViewType().ordinal();
    }

    @Override
    public TimeLineItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = null;
        TimeLineItemData.ViewTypes viewTypes = TimeLineItemData.ViewTypes.values()[viewType];

        switch (viewTypes) {
            case START: {
                view = inflater.inflate(R.layout.epg_timeline_start_item, parent, false);
                break;
            }
            case MIDDLE: {
                view = inflater.inflate(R.layout.epg_timeline_middle_item, parent, false);
                break;
            }
            case END: {
                view = inflater.inflate(R.layout.epg_timeline_end_item, parent, false);
                break;
            }
        }

        return new TimeLineItemHolder(view, this);
    }

    @Override
    public void onBindViewHolder(final TimeLineItemHolder holder, final int position) {

        TimeLineItemData data = mTimeLineItemData.get(position);

        // The cell's label is its display time, formatted by TimeUtil for the device.
        holder.setTime(TimeUtil.convertUnixTimeToDeviceTime(getContext(), data.getDisplayTime()));

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Width is (seconds covered / 3600) times the hour width. The float cast stops integer
        // division: a MIDDLE span of 1800 s at 200 px per hour gives 0.5 × 200 = 100 px, not 0.
        float itemWidth = 0;
        switch (data.getViewType()) {
            // START covers display to end, MIDDLE covers start to end, and END covers start to
            // display.
            case START:
                itemWidth = (((float)(data.getEndTime() - data.getDisplayTime()) / 3600)) * mEpgItemHourWidth;
                break;
            case MIDDLE:
                itemWidth = (((float)(data.getEndTime() - data.getStartTime()) / 3600)) * mEpgItemHourWidth;
                break;
            case END:
                itemWidth = (((float)(data.getDisplayTime() - data.getStartTime()) / 3600)) * mEpgItemHourWidth;
                break;
        }
        // Rounded to the nearest pixel and written back so that the new width applies.
        layoutParams.width = Math.round(itemWidth);
        holder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return mTimeLineItemData.size();
    }

    public void setOnItemClickListener(final AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Passes null for the AdapterView because there is none. getItemId gives RecyclerView.NO_ID,
     * because this adapter never turns on stable ids.
     */
    private void onItemHolderClick(TimeLineItemHolder itemHolder) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }
}
