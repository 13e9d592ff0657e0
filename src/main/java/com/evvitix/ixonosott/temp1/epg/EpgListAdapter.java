/*
 * Backs a list with one row per channel, where each row shows the channel logo or name, a
 * play-status icon and a nested horizontal EpgRecyclerView of programmes filled through
 * EpgAdapter. Clicks on the channel area and on programmes are forwarded to a single
 * OnEpgListAdapterListener with the row position. Row views are recycled, so each row's nested
 * adapter is created once and then refilled with the current channel's data on every getView.
 */
package com.evvitix.ixonosott.temp1.epg;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.ChannelsData;
import com.evvitix.ixonosottlibrary.data.EpgData;

public class EpgListAdapter extends ArrayAdapter<ChannelData> {
    public static final String TAG = EpgListAdapter.class.getSimpleName();

    public interface OnEpgListAdapterListener {
        void onChannelClicked(final int adapterPosition, final int currentProgramIndex);
        void onProgrammeClicked(final int adapterPosition, final int programItemPosition);
    }

    private OnEpgListAdapterListener mListener;
    private LayoutInflater mLayoutInflater;

    public EpgListAdapter(final Context context) {
        super(context, 0);

        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setListener(OnEpgListAdapterListener listener) {
        mListener = listener;
    }

    public void addAll(ChannelsData channelsData, boolean clearAll) {
        // Turning off notifyOnChange stops clear and addAll from each notifying, so one
        // notification is sent at the end. ArrayAdapter's notifyDataSetChanged turns the flag back
        // on.
        setNotifyOnChange(false);
        if (clearAll) {
            clear();
        }
        addAll(channelsData.getChannels());
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final ChannelData channel = getItem(position);
        final EpgData epgData = channel.getEPGData();
        // -1 when the channel has no EPG data; it is passed unchanged to onChannelClicked.
        final int currentProgramIndex = epgData != null ? epgData.getCurrentProgramIndex() : -1;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.list_item_epg, null);
            viewHolder.mChannelLogo = (ImageView) convertView.findViewById(R.id.channel_logo);
            viewHolder.mChannelPlayStatus = (ImageView) convertView.findViewById(R.id.playable_icon);
            viewHolder.mChannelName = (TextView) convertView.findViewById(R.id.channel_name_text);
            viewHolder.mChannelItem = convertView.findViewById(R.id.channel_logo_layout);
            viewHolder.mRecyclerView = (EpgRecyclerView) convertView.findViewById(R.id.channel_epg_list);
            // The layout manager and decoration are attached only when the row view is first
            // created, so recycled rows do not stack extra decorations.
            viewHolder.mRecyclerView.setLayoutManager(getLayoutManager());
            viewHolder.mRecyclerView.addItemDecoration(getItemDecoration());

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String logoURL = ImageUtil.getChannelLogo(channel.getChannelLogos(), ImageUtil.LOGO_7_32);
        if (!TextUtils.isEmpty(logoURL)) {
            viewHolder.mChannelName.setVisibility(View.GONE);
            viewHolder.mChannelLogo.setVisibility(View.VISIBLE);
            // Cancels any pending Glide load on a recycled ImageView before the new load starts,
            // so an earlier channel's logo cannot appear in this row.
            Glide.with(getContext()).clear(viewHolder.mChannelLogo);
            Glide.with(getContext()).load(logoURL).into(viewHolder.mChannelLogo);
        } else {
            viewHolder.mChannelLogo.setVisibility(View.GONE);
            viewHolder.mChannelName.setVisibility(View.VISIBLE);
            viewHolder.mChannelName.setText(channel.getChannelName());
        }
        viewHolder.mChannelPlayStatus.setImageResource(channel.isPlayable() ? R.drawable.channel_live : R.drawable.blocked);

        viewHolder.mChannelItem.setTag(channel.getChannelId());
        if (mListener != null) {
            if (channel.isPlayable()) {
                // A new listener is set on each bind and captures this bind's position and
                // current-programme index, replacing the one from the row's previous channel.
                viewHolder.mChannelItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onChannelClicked(position, currentProgramIndex);
                    }
                });
            } else {
                // Channels that are not playable lose any click listener left over from an earlier
                // bind.
                viewHolder.mChannelItem.setOnClickListener(null);
            }
        }

        // The nested adapter is created once per row view and reused by every channel later bound
        // to that view.
        if (viewHolder.mEpgAdapter == null) {
            viewHolder.mEpgAdapter = new EpgAdapter(getContext());
            viewHolder.mRecyclerView.setAdapter(viewHolder.mEpgAdapter);
        }
        if (mListener != null) {
            // The nested adapter passes back the value given to setChannelPosition below, so
            // rowPosition is this row's list position.
            viewHolder.mEpgAdapter.setOnItemClickListener(new EpgAdapter.OnItemClickListener() {
                @Override
                public void onEpgItemClick(int rowPosition, int programItemPosition) {
                    mListener.onProgrammeClicked(rowPosition, programItemPosition);
                }
            });
        }
        viewHolder.mEpgAdapter.setChannelPosition(position);
        viewHolder.mEpgAdapter.setChannelId(channel.getChannelId());
        if (epgData != null) {
            // Passing true replaces the previous channel's programmes instead of appending to
            // them.
            viewHolder.mEpgAdapter.addAll(epgData.getProgramData(), true);
        } else {
            viewHolder.mEpgAdapter.clearAll();
        }
        viewHolder.mRecyclerView.scrollToPosition(0);
        // INVISIBLE keeps the row's space in the layout but hides the programmes just bound.
        viewHolder.mRecyclerView.setVisibility(View.INVISIBLE);

        return convertView;
    }

    /**
     * Called only when a new row view is created; subclasses can override this or
     * getItemDecoration to change the nested list's setup.
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new EpgLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    }

    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new InsetDecoration(getContext());
    }

    public static class ViewHolder {
        public View mChannelItem;
        public ImageView mChannelLogo;
        public TextView mChannelName;
        public ImageView mChannelPlayStatus;
        public EpgRecyclerView mRecyclerView;
        public EpgAdapter mEpgAdapter;
    }

    public int getPositionById(int channelId) {
        // Linear scan over the adapter's items; returns -1 when no channel has this id.
        int count = getCount();
        for ( int i = 0; i < count; i++) {
            if(channelId == getItem(i).getChannelId()) {
                return i;
            }
        }
        return -1;
    }
}
