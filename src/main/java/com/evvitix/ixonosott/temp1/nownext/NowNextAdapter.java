/*
 * Binds each ChannelData in the list to a row showing the channel logo or name, a playable or
 * blocked icon, and the current and next programme with their start times and a progress bar for
 * the current one. getView fills recycled rows through a ViewHolder kept in the row's tag. When a
 * listener has been set, getView also tags the clickable parts with the row position and routes
 * their clicks to onClick, which turns the clicked view's id into a channel or programme callback
 * using indexes from that channel's EPG data. addAll replaces or appends a whole ChannelsData
 * batch with a single change notification, and getPositionById maps a channel id back to a row.
 */
package com.evvitix.ixonosott.temp1.nownext;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.ChannelsData;
import com.evvitix.ixonosottlibrary.data.EpgData;
import com.evvitix.ixonosottlibrary.data.ProgramData;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

/**
 * Custom adapter that displays a list with each item containing
 * name of the current + next program and an icon image and the channel name.
 */
public class NowNextAdapter extends ArrayAdapter<ChannelData> implements View.OnClickListener {

    public static final String TAG = NowNextAdapter.class.getSimpleName();

    /**
     * Interface which listens to click events performed on the now next list.
     */
    public interface OnNowNextAdapterListener {
        /**
         * Reports a click on the logo area of a playable channel; programIndex is that channel's
         * current programme index.
         */
        void onChannelClicked(int channelIndex, int programIndex);

        /**
         * Reports a click on the now or the next row; programIndex is the current or the next
         * programme index to match.
         */
        void onProgrammeClicked(int channelIndex, int programIndex);
    }

    /**
     * ViewHolder for re-using views.
     */
    private static class ViewHolder {
        public TextView mProgramNameNow;
        public TextView mProgramNameNext;
        public TextView mProgramTimeNow;
        public TextView mProgramTimeNext;
        public ImageView mChannelLogo;
        public ImageView mChannelPlayStatus;
        public TextView mChannelName;
        public View mNowItem;
        public View mNextItem;
        public View mChannelItem;
        public ProgressBar mProgramProgress;
    }

    /**
     * Channel ids of the ChannelsData passed to the latest addAll call, in list order; each call
     * replaces the array rather than extending it.
     */
    int[] mChannelIds;
    /**
     * Shown in place of a programme name when the current or next programme is not valid; it is
     * looked up once, in the constructor.
     */
    private String mNoProgramText;
    /**
     * Null until setListener is called; while it is null, getView attaches no click listeners.
     */
    private OnNowNextAdapterListener mListener;

    public NowNextAdapter(Context context) {
        // The row layout id is passed to ArrayAdapter, but getView inflates its own rows.
        super(context, R.layout.nownext_entry);
        mNoProgramText = TranslationUtils.getInstance(context).getTranslation(com.evvitix.ixonosottlibrary.R.string.no_programme);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are looked up once and cached in a ViewHolder stored as the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.nownext_entry, null);
            viewHolder = new ViewHolder();

            viewHolder.mProgramNameNow = (TextView) convertView.findViewById(R.id.now_channel_name);
            viewHolder.mProgramTimeNow = (TextView) convertView.findViewById(R.id.time_now);
            viewHolder.mProgramNameNext = (TextView) convertView.findViewById(R.id.next_channel_name);
            viewHolder.mProgramTimeNext = (TextView) convertView.findViewById(R.id.time_next);
            viewHolder.mChannelLogo = (ImageView) convertView.findViewById(R.id.channel_logo);
            viewHolder.mChannelPlayStatus = (ImageView) convertView.findViewById(R.id.playable_icon);
            viewHolder.mChannelName = (TextView) convertView.findViewById(R.id.channel_name_text);
            viewHolder.mChannelItem = convertView.findViewById(R.id.channel_logo_layout);
            viewHolder.mNowItem = convertView.findViewById(R.id.program_now);
            viewHolder.mNextItem = convertView.findViewById(R.id.program_next);
            viewHolder.mProgramProgress = (ProgressBar) convertView.findViewById(R.id.program_progress_bar);

            convertView.setTag(viewHolder);
        }

        // A recycled row still carries the holder that was set when it was first inflated.
        viewHolder = (ViewHolder) convertView.getTag();

        ChannelData channelData = getItem(position);

        EpgData epgData = channelData.getEPGData();

        channelData.getEPGData().getProgramData();
        ProgramData currentProgram = epgData.getCurrentProgram();
        ProgramData nextProgram = epgData.getNextProgram();

        // Both branches set every field, so a recycled row does not keep the text, time or
        // progress of the channel it showed before.
        if (currentProgram.isValid()) {
            viewHolder.mProgramNameNow.setText(currentProgram.getName());
            String progTime = TimeUtil.convertUnixTimeToDeviceTime(getContext(),
                    currentProgram.getStartTime());
            viewHolder.mProgramTimeNow.setText(progTime);
            // Progress is the elapsed share of the programme as a percentage; see
            // calculateProgramProgress.
            int progress = calculateProgramProgress(currentProgram);

            viewHolder.mProgramProgress.setProgress(progress);
        } else {
            viewHolder.mProgramNameNow.setText(mNoProgramText);
            viewHolder.mProgramTimeNow.setText(null);

            viewHolder.mProgramProgress.setProgress(0);
        }

        if (nextProgram.isValid()) {
            viewHolder.mProgramNameNext.setText(nextProgram.getName());
            String progTime = TimeUtil.convertUnixTimeToDeviceTime(getContext(),
                    nextProgram.getStartTime());
            viewHolder.mProgramTimeNext.setText(progTime);
        } else {
            viewHolder.mProgramNameNext.setText(mNoProgramText);
            viewHolder.mProgramTimeNext.setText(null);
        }

        // Picks the logo URL for the LOGO_7_32 variant; an empty or null result makes the row show
        // the channel name as text instead.
        String logoUrl = ImageUtil.getChannelLogo(channelData.getChannelLogos(), ImageUtil.LOGO_7_32);

        if (!TextUtils.isEmpty(logoUrl)) {
            viewHolder.mChannelName.setVisibility(View.GONE);
            viewHolder.mChannelLogo.setVisibility(View.VISIBLE);

            // Glide loads the image asynchronously into the ImageView.
            Glide.with(getContext())
                    .load(logoUrl)
                    .into(viewHolder.mChannelLogo);

        } else {
            viewHolder.mChannelLogo.setVisibility(View.GONE);
            viewHolder.mChannelName.setVisibility(View.VISIBLE);
            viewHolder.mChannelName.setText(channelData.getChannelName());
        }

        // Position tags let onClick recover which row was tapped; they are reset on every bind
        // because rows are recycled across positions.
        if (mListener != null) {

            if (channelData.isPlayable()) {
                viewHolder.mChannelItem.setTag(position);
                viewHolder.mChannelItem.setOnClickListener(this);
            } else {
                // Non-playable channels get no listener on the logo area, so a channel click is
                // only raised for playable ones; clearing it matters when a recycled row last
                // showed a playable channel.
                viewHolder.mChannelItem.setOnClickListener(null);
            }
            viewHolder.mNowItem.setTag(position);
            viewHolder.mNowItem.setOnClickListener(this);
            viewHolder.mNextItem.setTag(position);
            viewHolder.mNextItem.setOnClickListener(this);

        }

        viewHolder.mChannelPlayStatus.setImageResource(channelData.isPlayable() ?
                R.drawable.channel_live : R.drawable.blocked);

        return convertView;
    }

    public void setListener(OnNowNextAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Returns the time elapsed since the programme start as a rounded percentage of its duration.
     * For example, a start of 1000, a duration of 3600 and a current time of 1900 give 900 / 3600
     * = 0.25, which becomes 25. The result is not clamped here, so a time before the start gives a
     * negative value and a time past the end gives more than 100; the ProgressBar clamps the value
     * to its own range.
     */
    private int calculateProgramProgress(ProgramData currentProgram) {
        long currentTime = TimeUtil.getCurrentUnixTime();
        long duration = currentProgram.getDuration();

        float currentProgramProgress = (currentTime - currentProgram.getStartTime()) / (float) duration;
        currentProgramProgress = currentProgramProgress * 100;
        return Math.round(currentProgramProgress);
    }

    public void addAll(ChannelsData channels, boolean cleared) {
        // Suppresses the separate notifications of clear and the list addAll so the list is
        // redrawn only once; the final notifyDataSetChanged also turns automatic notification back
        // on.
        setNotifyOnChange(false);

        // When cleared is false, the channels are appended after the existing rows.
        if (cleared) {
            clear();
        }

        mChannelIds = new int[channels.getChannels().size()];
        for (int i = 0; i < mChannelIds.length; i++) {
            mChannelIds[i] = channels.getChannels().get(i).getChannelId();
        }

        // This calls ArrayAdapter's collection overload, not this method.
        addAll(channels.getChannels());
        notifyDataSetChanged();

    }

    /**
     * Finds the list position with the given channel id.
     *
     * @return the list position or <code>-1</code> if none.
     */
    public int getPositionById(int channelId) {
        // Linear scan that returns the first row whose channel id matches.
        for (int i = 0; i < getCount(); i++) {
            int chId = getItem(i).getChannelId();

            if (channelId == chId) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onClick(View view) {
        // The tag is the row position set in getView, unboxed from an Integer.
        int channelIndex = (int) view.getTag();
        EpgData epgData = getItem(channelIndex).getEPGData();
        int currentProgramIndex = epgData.getCurrentProgramIndex();
        int nextProgramIndex = epgData.getNextProgramIndex();

        final int id = view.getId();

        // Views are told apart by id; a click on the channel logo area reports the current
        // programme index.
        if (id == R.id.program_now) {
            mListener.onProgrammeClicked(channelIndex, currentProgramIndex);
        } else if (id == R.id.program_next) {
            mListener.onProgrammeClicked(channelIndex, nextProgramIndex);
        } else if (id == R.id.channel_logo_layout) {
            mListener.onChannelClicked(channelIndex, currentProgramIndex);
        }
    }
}
