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
import com.evvitix.ixonosottlibrary.data.GenreData;
import com.evvitix.ixonosottlibrary.data.VodProviderData;

/**
 * Bind data to genre item views.
 */
public class VodGenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Log TAG
    public static final String TAG = VodGenreAdapter.class.getSimpleName();
    // Listener to notify about adapter events
    private OnGenreAdapterListener mListener;
    // Context
    private final Context mContext;
    // Inflater to create views from layout files
    private final LayoutInflater mLayoutInflater;
    // ProviderData to bind
    private VodProviderData mProviderData;
    // Drawable to load when poster is missing
    private Drawable mNoPosterDrawable;

    /**
     * Interface to notify about adapter events.
     */
    public interface OnGenreAdapterListener {
        /**
         * Notify user clicked a specific genre item on RecyclerView.
         * @param title of the provider
         * @param providerId id of the provider containing vod
         * @param genreId genre content to load
         */
        void onGenreClicked(String title, int providerId, int genreId);
    }

    /**
     * Ordinals serve as view type ints. onCreateViewHolder maps them back with values(), so both
     * sides follow the declaration order.
     */
    public enum ViewTypes {HEADER, ITEM}

    /**
     * ViewHolder to hold references to genre item views.
     */
    public static class GenreItemHolder extends RecyclerView.ViewHolder {
        // Root view
        public View mRoot;
        // TextView to hold genre title
        public TextView mTitle;
        // ImageView to hold genre image
        public ImageView mImage;

        /**
         * Default constructor.
         * @param v View
         */
        public GenreItemHolder(View v) {
            super(v);
            mRoot = v.findViewById(R.id.list_item_genre);
            mTitle = v.findViewById(R.id.list_item_genre_title);
            mImage = v.findViewById(R.id.list_item_genre_image);
        }
    }

    /**
     * ViewHolder to hold references to provider item views.
     */
    public static class ProviderItemHolder extends RecyclerView.ViewHolder {
        // Root view
        public View mRoot;
        // ImageView to hold provider logo image
        public ImageView mImage;

        /**
         * Default constructor.
         * @param v View
         */
        public ProviderItemHolder(View v) {
            super(v);
            mRoot = v.findViewById(R.id.list_item_provider);
            mImage = v.findViewById(R.id.list_item_provider_image);
        }
    }

    /**
     * Default constructor that assigns passed variables.
     * @param context Context
     */
    public VodGenreAdapter(Context context) {
        // Initialize variables
        mProviderData = new VodProviderData();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mNoPosterDrawable = mContext.getResources().getDrawable(R.drawable.no_poster);
    }

    /**
     * Set listener for adapter events.
     * @param listener OnGenreAdapterListener
     */
    public void setListener(OnGenreAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Add {@link VodProviderData} to VodGenre RecyclerView.
     * @param data {@link VodProviderData} to put to view holder
     */
    public void addAll(VodProviderData data) {
        // Replaces the bound provider data rather than appending to it.
        mProviderData = data;
        notifyDataSetChanged();
    }

    /**
     * Check which item type is on passed position.
     * @param position passed on adapter
     * @return int value of enum of ViewTypes
     */
    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the provider header, so genres start at position 1.
        if (position == 0)
            return VodGenreAdapter.ViewTypes.HEADER.ordinal();
        else
            return VodGenreAdapter.ViewTypes.ITEM.ordinal();
    }

    /**
     * Creates view for ViewHolder
     * @param parent ViewGroup
     * @param viewType Type of view to be inflated
     * @return view holder by type
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // viewType always comes from getItemViewType, so it is a valid ordinal.
        VodGenreAdapter.ViewTypes type = VodGenreAdapter.ViewTypes.values()[viewType];

        switch (type) {
            case HEADER:
                vh = new ProviderItemHolder(mLayoutInflater
                        .inflate(R.layout.list_item_provider, parent, false));
                break;

            case ITEM:
                vh = new GenreItemHolder(mLayoutInflater
                        .inflate(R.layout.list_item_genre, parent, false));
                break;
        }

        // vh is never null because the switch covers both view types.
        return vh;
    }

    /**
     * Bind provider and genre item data.
     * @param holder   provider or genre item holder
     * @param position item position in grid
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (position == 0) {

            ProviderItemHolder providerHolder = (ProviderItemHolder) holder;

            // Get primary vod logo image from provider
            String logoUrl = ImageUtil.getVodProviderLogo(mProviderData.getLogosData(),
                    ImageUtil.LOGO_16_1);

            // Check if logo exist and load
            if (!TextUtils.isEmpty(logoUrl)) {

                // No placeholder is set. When the logo URL is empty, the header image view is left
                // unchanged.
                Glide.with(mContext)
                        .load(logoUrl)
                        .error(R.drawable.no_poster)
                        .into(providerHolder.mImage);
            }

        } else {
            // This cast holds because getItemViewType gives every non-zero position the ITEM type.
            // Genres are offset by the header, so position 1 maps to genre index 0.
            GenreItemHolder genreHolder = (GenreItemHolder) holder;

            // Get current genre data by position, skipping the provider header
            final GenreData genreData = mProviderData.getGenreData().get(position - 1);

            // Set title to view
            genreHolder.mTitle.setText(genreData.getName());

            // Get primary genre image
            String genreUrl = ImageUtil.getVodGenreImage(genreData.getImagesData(),
                    ImageUtil.GENRE_35_0);

            // Check if genre image exist and load
            if (!TextUtils.isEmpty(genreUrl)) {
                // Only an error drawable is set, so nothing is shown while the genre image loads.
                Glide.with(mContext)
                        .load(genreUrl)
                        .error(mNoPosterDrawable)
                        .into(genreHolder.mImage);

            } else {
                // Set explicitly so a recycled holder does not keep the previous genre's image.
                Glide.with(mContext).clear(genreHolder.mImage);
                genreHolder.mImage.setImageDrawable(mNoPosterDrawable);
            }

            genreHolder.mRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The title is built as provider name, " - ", then genre name. Provider name
                    // and id are read at click time from the current provider data.
                    if (mListener != null)
                        mListener.onGenreClicked(mProviderData.getName() + " - " + genreData.getName(),
                                mProviderData.getId(), genreData.getId());
                }
            });
        }
    }

    /**
     * Get size of GenreList and the provider header
     * @return count of visible objects in RecyclerView
     */
    @Override
    public int getItemCount() {
        // The count is genres plus one header, so an empty genre list still shows the provider
        // header alone.
        return mProviderData.getGenreData().size() + 1;
    }
}
