package com.evvitix.ixonosott.temp1.vod;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosottlibrary.data.SeasonData;
import com.evvitix.ixonosottlibrary.data.VodData;
import com.evvitix.ixonosottlibrary.data.VodsData;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bind data to vod grid views. A series can be shown season by season: each season gets a header
 * row (view type 1) that spans the whole grid row, followed by its episodes (view type 0).
 */
public class VodGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Log TAG
    public static final String TAG = VodGridAdapter.class.getSimpleName();

    /**
     * View type of a vod item. It takes one grid column.
     */
    public static final int VIEW_TYPE_ITEM = 0;

    /**
     * View type of a season header. The grid's span size lookup gives it the full row.
     */
    public static final int VIEW_TYPE_HEADER = 1;

    // Listener to notify about adapter events
    private OnVodGridAdapterListener mListener;
    // Context
    private final Context mContext;
    // Inflater to create views from layout files
    private final LayoutInflater mLayoutInflater;
    // Drawable to load when poster is missing
    private final Drawable mNoPosterDrawable;

    /**
     * One flat list of rows: a SeasonData is a header row, a VodData an item.
     */
    private List<Parcelable> mGridData = new ArrayList<Parcelable>();

    /**
     * Interface to notify about adapter events.
     */
    public interface OnVodGridAdapterListener {
        /**
         * Notify user clicked a specific vod item in the grid.
         *
         * @param data {@link VodData} for a clicked vod item
         */
        void onVodClicked(VodData data);
    }

    /**
     * ViewHolder to hold references to vod item views.
     */
    public static class VodItemHolder extends RecyclerView.ViewHolder {
        // Root view
        public View mRoot;
        // TextView to hold vod title
        public TextView mTitle;
        // ImageView to hold vod image
        public ImageView mImage;

        public VodItemHolder(View v) {
            super(v);
            mRoot = v.findViewById(R.id.list_item_vod);
            mTitle = v.findViewById(R.id.list_item_vod_title);
            mImage = v.findViewById(R.id.list_item_vod_image);
        }
    }

    /**
     * ViewHolder to hold references to season header views.
     */
    public static class VodHeaderHolder extends RecyclerView.ViewHolder {
        // TextView to hold season title
        public TextView mTitle;

        public VodHeaderHolder(View v) {
            super(v);
            mTitle = v.findViewById(R.id.list_header_vod_title);
            // The header of the grid has no button
            Button button = v.findViewById(R.id.list_header_vod_button);
            if (button != null) {
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Default constructor that assigns passed variables.
     *
     * @param context Context
     */
    public VodGridAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mNoPosterDrawable = mContext.getResources().getDrawable(R.drawable.no_poster);
    }

    /**
     * Set listener for adapter events.
     *
     * @param listener OnVodGridAdapterListener
     */
    public void setListener(OnVodGridAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Removes all rows.
     */
    public void clear() {
        mGridData.clear();
        notifyDataSetChanged();
    }

    /**
     * Add the vods to the grid.
     *
     * @param data    {@link VodsData} to show
     * @param reset   true replaces the rows, false appends after them
     * @param seasons true shows the seasons of the first item (a series loaded with its
     *                episodes), each as a header followed by its episodes; false shows the items
     */
    public void addAll(VodsData data, boolean reset, boolean seasons) {
        if (reset) {
            mGridData.clear();
        }

        // getSeasonsData is null when the first item has no seasons, and the items are shown then.
        List<SeasonData> seasonsData = data.getSeasonsData();
        if (seasons && seasonsData != null) {
            for (SeasonData season : seasonsData) {
                mGridData.add(season);
                mGridData.addAll(season.getEpisodeData());
            }
        } else {
            mGridData.addAll(data.getVODData());
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces the shown item that matches the given vod: single items and episodes by id, series
     * by series id. Nothing changes if there is no match.
     *
     * @param vodData changed {@link VodData}
     */
    public void updateVODsData(VodData vodData) {
        for (int i = 0; i < mGridData.size(); i++) {
            if (mGridData.get(i) instanceof VodData) {
                VodData item = (VodData) mGridData.get(i);
                boolean match = vodData.isSeries() ? vodData.getSeriesId() == item.getSeriesId()
                        : vodData.getId() == item.getId();
                if (match) {
                    mGridData.set(i, vodData);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (mGridData.get(position) instanceof SeasonData) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new VodHeaderHolder(mLayoutInflater.inflate(R.layout.list_header_vod, parent, false));
        }
        return new VodItemHolder(mLayoutInflater.inflate(R.layout.list_item_vod, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            SeasonData season = (SeasonData) mGridData.get(position);
            ((VodHeaderHolder) holder).mTitle.setText(TranslationUtils.getInstance(mContext)
                    .getTranslation(com.evvitix.ixonosottlibrary.R.string.vod_series_header_season,
                            season.getSeason()));
            return;
        }

        final VodData vodData = (VodData) mGridData.get(position);
        VodItemHolder itemHolder = (VodItemHolder) holder;

        itemHolder.mTitle.setText(vodData.getTitle());

        // Image fallback order is logo, then poster, then screen capture, as in the other vod lists
        String logoUrl = ImageUtil.getVodLogo(vodData.getImagesData(), ImageUtil.LOGO_24_0);
        String posterUrl = ImageUtil.getVodPoster(vodData.getImagesData(), ImageUtil.POSTER_24_0);
        String captureUrl = ImageUtil.getVodScreenCapture(vodData.getImagesData(), ImageUtil.CAPTURE_18_0);

        String imageUrl = !TextUtils.isEmpty(logoUrl) ? logoUrl
                : !TextUtils.isEmpty(posterUrl) ? posterUrl : captureUrl;

        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(mContext)
                    .load(imageUrl)
                    .placeholder(mNoPosterDrawable)
                    .error(mNoPosterDrawable)
                    .into(itemHolder.mImage);
        } else {
            // Set explicitly so a recycled holder does not keep the previous item's image.
            Glide.with(mContext).clear(itemHolder.mImage);
            itemHolder.mImage.setImageDrawable(mNoPosterDrawable);
        }

        itemHolder.mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onVodClicked(vodData);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mGridData.size();
    }
}
