package com.evvitix.ixonosott.temp1.vod;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosottlibrary.data.VodData;
import com.evvitix.ixonosottlibrary.data.VodsData;

/**
 * Bind data to vod item views.
 */
public class VodAdapter extends RecyclerView.Adapter<VodAdapter.VodItemHolder> {

    // Log TAG
    public static final String TAG = VodAdapter.class.getSimpleName();
    // Listener to notify about adapter events
    private OnVodAdapterListener mListener;
    // Context
    private final Context mContext;
    // Inflater to create views from layout files
    private final LayoutInflater mLayoutInflater;
    // VodsData to bind
    private VodsData mVodsData;
    // Drawable to load when poster is missing
    private Drawable mNoPosterDrawable;

    /**
     * Interface to notify about adapter events.
     */
    public interface OnVodAdapterListener {
        /**
         * Notify user clicked a specific vod item on a Recyclerview.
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

        /**
         * Default constructor.
         *
         * @param v View
         */
        public VodItemHolder(View v) {
            super(v);
            mRoot = v.findViewById(R.id.list_item_vod);
            mTitle = v.findViewById(R.id.list_item_vod_title);
            mImage = v.findViewById(R.id.list_item_vod_image);
        }
    }

    /**
     * Default constructor that assigns passed variables.
     *
     * @param context Context
     */
    public VodAdapter(Context context) {
        // Initialize variables
        mVodsData = new VodsData();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mNoPosterDrawable = mContext.getResources().getDrawable(R.drawable.no_poster);
    }

    /**
     * Set listener for adapter events.
     *
     * @param listener OnVodAdapterListener
     */
    public void setListener(OnVodAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Add {@link VodsData} to Recylerview Holder.
     *
     * @param data {@link VodsData} to put to view holder
     */
    public void addAll(VodsData data) {
        // Replaces the bound data rather than appending to it, and keeps the passed object itself.
        // Passing null makes the next getItemCount throw.
        mVodsData = data;
        notifyDataSetChanged();
    }

    /**
     * Creates view for ViewHolder
     *
     * @param parent   ViewGroup
     * @param viewType Type of view to be inflated
     * @return view holder by type
     */
    @Override
    public VodItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return new VodItemHolder(mLayoutInflater.inflate(
                R.layout.list_item_vod_small, parent, false));
    }

    /**
     * Bind vod item data.
     *
     * @param holder   vod item holder
     * @param position item position in grid
     */
    @Override
    public void onBindViewHolder(VodItemHolder holder, int position) {

        // Get current vod data by position
        final VodData vodData = mVodsData.getVODData().get(position);

        // Set title to view
        holder.mTitle.setText(vodData.getTitle());

        // Get primary vod logo
        String logoUrl = ImageUtil.getVodLogo(vodData.getImagesData(),
                ImageUtil.LOGO_24_0);
        // Get primary vod poster
        String posterUrl = ImageUtil.getVodPoster(vodData.getImagesData(),
                ImageUtil.POSTER_24_0);
        // Get primary vod screen capture
        String captureUrl = ImageUtil.getVodScreenCapture(vodData.getImagesData(),
                ImageUtil.CAPTURE_18_0);

        // Check if logo exist and load
        if (!TextUtils.isEmpty(logoUrl)) {
            // Image fallback order is logo, then poster, then screen capture, and only the first
            // non-empty URL is loaded. The no-poster drawable shows while loading and also if the
            // load fails.
            Glide.with(mContext)
                    .load(logoUrl)
                    .placeholder(mNoPosterDrawable)
                    .error(mNoPosterDrawable)
                    .into(holder.mImage);

            // Check if poster exist and load
        } else if (!TextUtils.isEmpty(posterUrl)) {
            Glide.with(mContext)
                    .load(posterUrl)
                    .placeholder(mNoPosterDrawable)
                    .error(mNoPosterDrawable)
                    .into(holder.mImage);

            // Check if capture exist and load
        } else if (!TextUtils.isEmpty(captureUrl)) {
            Glide.with(mContext)
                    .load(captureUrl)
                    .placeholder(mNoPosterDrawable)
                    .error(mNoPosterDrawable)
                    .into(holder.mImage);

            // If no poster exist load default no poster image
        } else {
            // Holders are recycled, so the image must be set explicitly here. Otherwise the view
            // would keep the image of the item it showed before.
            Glide.with(mContext).clear(holder.mImage);
            holder.mImage.setImageDrawable(mNoPosterDrawable);
        }

        // The click listener is set again on every bind, so the captured vodData always matches
        // the current position. mListener is read at click time, so a later setListener still
        // applies.
        holder.mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onVodClicked(vodData);
            }
        });
    }

    /**
     * Get size of VodList
     *
     * @return count of added vod data
     */
    @Override
    public int getItemCount() {
        // The count follows whatever VodsData the last addAll stored. It is 0 before the first
        // addAll.
        return mVodsData.getVODData().size();
    }
}
