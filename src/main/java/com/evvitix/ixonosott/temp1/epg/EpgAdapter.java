/*
 * Fills one channel's horizontal row of programmes in the EPG grid. It holds a list of
 * ProgramData, and each item's getViewType picks one of five layouts. Binding sets the title, dot,
 * a corner badge (a recording takes precedence over catch-up) and a pixel width taken from the
 * data. The owner sets the channel id and channel position before binding; the id drives the
 * recording lookup, and the position is echoed back when a programme is clicked.
 */
package com.evvitix.ixonosott.temp1.epg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosottlibrary.data.ProgramData;
import com.evvitix.ixonosottlibrary.utils.RecordingsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter class to show all epg items in a RecyclerView.
 */
public class EpgAdapter extends RecyclerView.Adapter<EpgAdapter.ProgramItemHolder> {
    public static final String TAG = EpgAdapter.class.getSimpleName();

    private final List<ProgramData> mProgramData = new ArrayList<ProgramData>();
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * mChannelId keys the recording lookup in onBindViewHolder; mChannelPosition identifies this
     * row in click callbacks.
     */
    private int mChannelId, mChannelPosition;
    private Drawable mDotDrawable;
    private Drawable mRecordedDrawable;
    private Drawable mCatchupDrawable;
    private OnItemClickListener mOnItemClickListener;

    public EpgAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDotDrawable = context.getResources().getDrawable(R.drawable.epg_short_program_item_dot);
        mRecordedDrawable =  context.getResources().getDrawable(R.drawable.epg_recorded_corner);
        mCatchupDrawable =  context.getResources().getDrawable(R.drawable.epg_catchup_corner);
        // Stable ids come from getItemId, which returns each ProgramData's hashCode, so programmes
        // with equal hash codes share an id.
        setHasStableIds(true);
    }

    public void setChannelId(int channelId) {
        this.mChannelId = channelId;
    }

    @Override
    public long getItemId(final int position) {
        return mProgramData.get(position).hashCode();
    }

    public void addAll(List<ProgramData> data, boolean clearAll) {
        // When clearAll is false the new programmes are appended after the existing ones.
        if (clearAll) {
            mProgramData.clear();
        }
        mProgramData.addAll(data);
        notifyDataSetChanged();
    }

    public void clearAll() {
        mProgramData.clear();
        notifyDataSetChanged();
    }

    public void addItem(ProgramData programData) {
        // A null argument is ignored; otherwise the item is appended and only that last position
        // is notified.
        if (programData != null) {
            mProgramData.add(programData);
            notifyItemInserted(mProgramData.size() - 1);
        }
    }

    public void removeItem(int position) {
        // Only positions below the current size are removed.
        if (position < mProgramData.size()) {
            mProgramData.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void insertItem(int position, ProgramData programData) {
        // The position must be below the current size, so this cannot append at the end; addItem
        // does that.
        if (position < mProgramData.size() && programData != null) {
            mProgramData.add(position, programData);
            notifyItemInserted(position);
        }
    }

    public ProgramData getItemForPosition(int position) {
        ProgramData programData;
        // Out-of-range positions return a fresh empty ProgramData instead of null, so
        // getItemViewType can always call getViewType.
        if( position >= 0 && position < mProgramData.size()) {
            programData = mProgramData.get(position);
        } else {
            programData = new ProgramData();
        }
        return programData;
    }

    public void setChannelPosition(int position) {
        mChannelPosition = position;
    }

    @Override
    public int getItemViewType(final int position) {
        ProgramData item = getItemForPosition(position);
        return item.getViewType();
    }

    // View types: 0 default, 1 default short, 2 current, 3 current short, 4 gap
    @Override
    public ProgramItemHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = null;
        switch (viewType) {
            case ProgramData.DEFAULT:
                view = mInflater.inflate(R.layout.epg_default_program_item, parent, false);
                break;
            case ProgramData.DEFAULT_SHORT:
                view = mInflater.inflate(R.layout.epg_default_short_program_item, parent, false);
                break;
            case ProgramData.CURRENT:
                view = mInflater.inflate(R.layout.epg_current_program_item, parent, false);
                break;
            case ProgramData.CURRENT_SHORT:
                view = mInflater.inflate(R.layout.epg_current_short_program_item, parent, false);
                break;
            case ProgramData.GAP:
                view = mInflater.inflate(R.layout.epg_program_gap_item, parent, false);
                break;
        }

        return new ProgramItemHolder(view, viewType, this);
    }

    @Override
    public void onBindViewHolder(ProgramItemHolder holder, int position) {
        int viewType = getItemViewType(position);
        ProgramData data = mProgramData.get(position);
        // The full types set the title and dot, then fall through so that all four non-gap types
        // get the corner badge. GAP skips both and only gets its width.
        switch (viewType) {
            case ProgramData.DEFAULT:
            case ProgramData.CURRENT:
                holder.mTitle.setText(String.valueOf(data.getName()));
                holder.mDotImage.setImageDrawable(mDotDrawable);
                // fall through
            case ProgramData.DEFAULT_SHORT:
            case ProgramData.CURRENT_SHORT:
                // Looks up a recording by channel id and programme start time; -1 means no
                // recording exists.
                int id = RecordingsUtils.getRecordingId(mChannelId, data.getStartTime());
                if (id != -1) {
                    holder.mCornerImage.setImageDrawable(mRecordedDrawable);
                    holder.mCornerImage.setVisibility(View.VISIBLE);
                } else {
                    if (data.getCanCatchUp()) {
                        holder.mCornerImage.setImageDrawable(mCatchupDrawable);
                        holder.mCornerImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.mCornerImage.setVisibility(View.GONE);
                    }
                }
                break;
        }
        // Each item's width comes from its ProgramData, so programmes lay out along the row by
        // their own pixel widths. The height comes from the inflated layout params.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.width = data.getViewWidthInPx();
        holder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return mProgramData.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    private void onItemHolderClick(ProgramItemHolder itemHolder) {
        if (mOnItemClickListener != null) {
            // Reports this adapter's channel position together with the holder's position at the
            // time of the click.
            mOnItemClickListener.onEpgItemClick(mChannelPosition, itemHolder.getPosition());
        }
    }

    public static class ProgramItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private EpgAdapter mAdapter;
        private TextView mTitle;
        private ImageView mDotImage;
        private ImageView mCornerImage;

        /**
         * Mirrors the fall-through in onBindViewHolder. Short types leave mTitle null, and GAP
         * leaves all three views null and gets no click listener, which is why binding never
         * touches those fields for those types.
         */
        public ProgramItemHolder(View view, final int viewType, EpgAdapter adapter) {
            super(view);

            mAdapter = adapter;
            switch (viewType) {
                case ProgramData.DEFAULT:
                case ProgramData.CURRENT:
                    mTitle = (TextView) view.findViewById(R.id.epg_program_item_title_text);
                    // fall through
                case ProgramData.DEFAULT_SHORT:
                case ProgramData.CURRENT_SHORT:
                    mDotImage = (ImageView) view.findViewById(R.id.epg_program_item_dot_image);
                    mCornerImage = (ImageView) view.findViewById(R.id.epg_program_item_corner_image);
                    view.setOnClickListener(this);
                    break;
                case ProgramData.GAP:
                    view.setOnClickListener(null);
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            mAdapter.onItemHolderClick(this);
        }
    }

    public interface OnItemClickListener {
        void onEpgItemClick(int channelPosition, int epgItemPosition);
    }
}
