/*
 * Fills a vertical landing list with a flat sequence of rows: section headers, horizontal rows of
 * VOD items, and one horizontal row of genres per provider. addAll replaces any VodProvidersData
 * with its provider entries and keeps it for the libraries header; other items are added as given.
 * Each row's class picks a ViewTypes ordinal, and binding fills either header labels or the
 * holder's nested horizontal adapter. Clicks from nested adapters and header buttons are all
 * passed to one OnVodLandingAdapterListener, which may be null.
 */
package com.evvitix.ixonosott.temp1.vod;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosottlibrary.data.VodData;
import com.evvitix.ixonosottlibrary.data.VodProviderData;
import com.evvitix.ixonosottlibrary.data.VodProvidersData;
import com.evvitix.ixonosottlibrary.data.VodsData;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for {@link androidx.recyclerview.widget.RecyclerView}.
 */
public class VodLandingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = VodLandingAdapter.class.getSimpleName();

    /**
     * Pixel height for a visible header; a hidden header keeps its row and gets height 0 instead.
     */
    private final int mHeaderHeight;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private OnVodLandingAdapterListener mListener;
    /**
     * Backing list whose indexes are the adapter positions; it can hold VodHeaderData, VodsData
     * and VodProviderData together.
     */
    private List<Parcelable> mVodWrapperData = new ArrayList<Parcelable>();
    /**
     * This holds the last VodProvidersData added. The LIBRARIES header reads it, and clear()
     * resets it.
     */
    private VodProvidersData mVodProvidersData = new VodProvidersData();

    /**
     * Initialize a new VoD landing page adapter.
     *
     * @param context The current context.
     */
    public VodLandingAdapter(final Context context) {
        mContext = context;

        mLayoutInflater = LayoutInflater.from(context);
        mHeaderHeight = (int) mContext.getResources().getDimension(R.dimen.vod_list_header_height);

    }

    public void setListener(final OnVodLandingAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        mVodWrapperData.clear();
        mVodProvidersData = new VodProvidersData();
    }

    /**
     * Add a list of items.
     *
     * @param data  The items to add.
     * @param clear A flag to indicate if the current items in the adapter are to be removed.
     */
    public void addAll(final List<Parcelable> data, final boolean clear) {
        // With clear true, the rows and the kept providers are reset first; with false, new rows
        // are appended after the existing ones.
        if (clear) {
            clear();
        }

        for (Parcelable value : data) {
            // A providers object becomes one row per provider. Example: [header, VodProvidersData
            // with 3 providers] gives 4 rows. If several providers objects arrive, rows come from
            // all of them, but mVodProvidersData keeps only the last.
            if (value instanceof VodProvidersData) {
                mVodProvidersData = (VodProvidersData) value;
                mVodWrapperData.addAll(mVodProvidersData.getProviderData());
            } else {
                mVodWrapperData.add(value);
            }
        }

        // A full refresh; ids aren't stable across calls because getItemId returns the position.
        notifyDataSetChanged();
    }

    // ------------- Handle header labels --------

    private void setHeaderVisibility(VodHeaderData.ItemTypes type, VodListItemHeaderHolder holder) {
        VodsData vodsData;

        boolean visible = true;
        switch (type) {

            case RENTALS: {
                for (int i = 0; i < mVodWrapperData.size(); ++i) {
                    if (mVodWrapperData.get(i) instanceof VodsData) {
                        vodsData = (VodsData) mVodWrapperData.get(i);
                        if (vodsData.getDataType().equals(VodsData.DataTypes.RENTALS)) {
                            if (vodsData.getVODData().size() > 0) {
                                ViewGroup.LayoutParams params = holder.mRoot.getLayoutParams();
                                // visible is still true at this point, so the header gets
                                // mHeaderHeight and the method returns early.
                                params.height = visible ? mHeaderHeight : 0;
                                holder.mRoot.setLayoutParams(params);
                                return;
                            } else {
                                visible = false;
                                // This break leaves only the for loop; the lines after the loop
                                // then hide the header.
                                break;
                            }
                        }
                    }
                }
                visible = false;
                break;
            }
            case HISTORY: {
                for (int i = 0; i < mVodWrapperData.size(); ++i) {
                    if (mVodWrapperData.get(i) instanceof VodsData) {
                        vodsData = (VodsData) mVodWrapperData.get(i);
                        if (vodsData.getDataType().equals(VodsData.DataTypes.HISTORY)) {
                            if (vodsData.getVODData().size() > 0) {
                                ViewGroup.LayoutParams params = holder.mRoot.getLayoutParams();
                                params.height = visible ? mHeaderHeight : 0;
                                holder.mRoot.setLayoutParams(params);
                                return;
                            } else {
                                visible = false;
                                break;
                            }
                        }
                    }
                }
                visible = false;
                break;
            }
            case WATCHLIST: {
                for (int i = 0; i < mVodWrapperData.size(); ++i) {
                    if (mVodWrapperData.get(i) instanceof VodsData) {
                        vodsData = (VodsData) mVodWrapperData.get(i);
                        if (vodsData.getDataType().equals(VodsData.DataTypes.WATCHLIST)) {
                            if (vodsData.getVODData().size() > 0) {
                                ViewGroup.LayoutParams params = holder.mRoot.getLayoutParams();
                                params.height = visible ? mHeaderHeight : 0;
                                holder.mRoot.setLayoutParams(params);
                                return;
                            } else {
                                visible = false;
                                break;
                            }
                        }
                    }
                }
                visible = false;
                break;
            }
            case LIBRARIES: {
                // onBindViewHolder sets the translated title before calling here, so an empty
                // translation hides the libraries header even when providers exist.
                if(mVodProvidersData.getProviderData().size() > 0 && !holder.mTitle.getText().equals("")) {
                    break;
                }
                visible = false;
                break;
            }
            default:
                visible = false;
        }

        // Reached for LIBRARIES and for any section whose data is missing or empty; visible
        // sections above return before this point.
        ViewGroup.LayoutParams params = holder.mRoot.getLayoutParams();
        params.height = visible ? mHeaderHeight : 0;
        holder.mRoot.setLayoutParams(params);

    }

    // ------ RecyclerView overrides

    @Override
    public int getItemViewType(final int position) {
        // Only the row's class decides its type; anything that is neither a header nor a VodsData
        // counts as a provider row and must be a VodProviderData, or the cast in onBindViewHolder
        // fails.
        Parcelable data = mVodWrapperData.get(position);
        if (data instanceof VodHeaderData) {
            return ViewTypes.HEADER.ordinal();
        } else if (data instanceof VodsData) {
            return ViewTypes.VOD_LIST.ordinal();
        } else {
            return ViewTypes.PROVIDER_LIST.ordinal();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // viewType is the ordinal returned by getItemViewType, so indexing values() gets the enum
        // back.
        final ViewTypes viewTypes = ViewTypes.values()[viewType];
        switch (viewTypes) {
            case HEADER: {
                return new VodListItemHeaderHolder(mContext, mLayoutInflater.inflate(R.layout.list_header_vod, parent, false));
            }
            case VOD_LIST: {
                return new VodListItemHolder(mContext, mLayoutInflater.inflate(R.layout.vod_list_item, parent, false));
            }
            case PROVIDER_LIST: {
                return new VodListProviderHolder(mContext, mLayoutInflater.inflate(R.layout.provider_list_item, parent, false));
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Holders are recycled, so each bind sets the title, button, nested adapter data and listeners
     * again instead of relying on what a previous row left behind.
     */
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // determine item view type
        final int itemViewType = getItemViewType(position);
        final ViewTypes vodsDataType;
        VodHeaderData headerData;
        VodsData vodsData;
        VodProviderData vodProviderData;
        Parcelable data;
        vodsDataType = ViewTypes.values()[itemViewType];
        data = mVodWrapperData.get(position);
        switch (vodsDataType) {
            case HEADER: {
                headerData = (VodHeaderData) data;
                // final so that the anonymous click listener below can access it
                final VodHeaderData.ItemTypes itemType = headerData.getItemType();
                VodListItemHeaderHolder headerHolder = ((VodListItemHeaderHolder) holder);

                // Titles and labels are looked up through TranslationUtils by resource id rather
                // than through Android string resources.
                final String vodTitle = TranslationUtils.getInstance(mContext).getTranslation(headerData.getTitleResId());
                headerHolder.mTitle.setText(vodTitle);
                // A label id of -1 marks a header without a button; the button is hidden but still
                // gets text and a click listener.
                headerHolder.mButton.setVisibility(headerData.getLabelResId() != -1 ? View.VISIBLE : View.GONE);
                
                headerHolder.mButton.setText(TranslationUtils.getInstance(mContext).getTranslation(headerData.getLabelResId()));

                headerHolder.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onButtonClicked(itemType);
                        }
                    }
                });
                // Must run after the title is set, since the LIBRARIES check reads the title text.
                setHeaderVisibility(itemType, ((VodListItemHeaderHolder) holder));
                break;
            }
            case VOD_LIST: {
                vodsData = (VodsData) data;
                VodListItemHolder vodsHolder = ((VodListItemHolder) holder);
                // The nested adapter is refilled from this row's VodsData, and its listener is
                // replaced so clicks go to this adapter's listener, which is null-checked when the
                // click happens.
                vodsHolder.mVodAdapter.addAll(vodsData);
                vodsHolder.mVodAdapter.notifyDataSetChanged();
                vodsHolder.mVodAdapter.setListener(new VodAdapter.OnVodAdapterListener() {
                    @Override
                    public void onVodClicked(final VodData vod) {
                        if (mListener != null) {
                            mListener.onVodClicked(vod);
                        }
                    }
                });
                break;
            }
            case PROVIDER_LIST: {
                vodProviderData = (VodProviderData) data;
                VodListProviderHolder providerHolder = ((VodListProviderHolder) holder);

                // Same pattern for genres: the row's provider data goes into the nested genre
                // adapter, and genre clicks pass their title and ids straight through.
                providerHolder.mGenreAdapter.addAll(vodProviderData);
                providerHolder.mGenreAdapter.notifyDataSetChanged();
                providerHolder.mGenreAdapter.setListener(new VodGenreAdapter.OnGenreAdapterListener() {
                    @Override
                    public void onGenreClicked(final String title, final int providerId,final int genreId) {
                        if (mListener != null) {
                            mListener.onGenreClicked(title,providerId,genreId);
                        }
                    }
                });
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mVodWrapperData.size();
    }

    @Override
    public long getItemId(final int position) {
        // Ids are just positions, so they shift when rows are added or removed.
        return position;
    }

    // Defines the header view holder.
    public static class VodListItemHeaderHolder extends RecyclerView.ViewHolder {
        public View mRoot;
        public TextView mTitle;
        public Button mButton;


        /**
         * Negative top and bottom margins the size of vod_list_inset pull the header outward by
         * that amount, matching the inset VodInsetVDecorator adds above and below items. The cast
         * requires mRoot's layout params to support margins.
         */
        public VodListItemHeaderHolder(final Context context, final View itemView) {
            super(itemView);
            mRoot = itemView.findViewById(R.id.list_header_vod);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRoot.getLayoutParams();
            params.topMargin = params.bottomMargin = -(int) context.getResources().getDimension(R.dimen.vod_list_inset);
            mRoot.setLayoutParams(params);
            mTitle = (TextView) itemView.findViewById(R.id.list_header_vod_title);
            mButton = (Button) itemView.findViewById(R.id.list_header_vod_button);
            
        }
    }

    // Define the vod list item holder.
    public static class VodListItemHolder extends RecyclerView.ViewHolder {
        public RecyclerView mRecyclerView;
        public VodAdapter mVodAdapter;

        public VodListItemHolder(final Context context, final View itemView) {
            super(itemView);

            // Each holder creates its nested adapter and horizontal layout once; later binds only
            // change the data.
            mVodAdapter = new VodAdapter(context);
            mRecyclerView = ((RecyclerView) itemView.findViewById(R.id.vods_list_row));
            mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // The horizontal decorator spaces items within the row.
            mRecyclerView.addItemDecoration(new VodInsetHDecorator(context));
            mRecyclerView.setAdapter(mVodAdapter);


        }
    }

    // Define the provider list item holder.
    public static class VodListProviderHolder extends RecyclerView.ViewHolder {
        public RecyclerView mRecyclerView;
        public VodGenreAdapter mGenreAdapter;

        public VodListProviderHolder(final Context context, final View itemView) {
            super(itemView);

            mGenreAdapter = new VodGenreAdapter(context);
            mRecyclerView = ((RecyclerView) itemView.findViewById(R.id.provider_list_row));
            mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            mRecyclerView.addItemDecoration(new VodInsetHDecorator(context));
            mRecyclerView.setAdapter(mGenreAdapter);


        }
    }

    public static interface OnVodLandingAdapterListener {
        /**
         * Notify listener when a VOD item is clicked
         *
         * @param vod The clicked on item
         */
        public void onVodClicked(final VodData vod);

        /**
         * Notify listener when a genre item is clicked
         *
         * @param genre tag text of the clicked on item
         * @param providerId Provider id of the genre item
         * @param genreId Genre id of the genre item
         */
        public void onGenreClicked( final String genre,final int providerId,final int genreId);

        /**
         * Notify listener when a header button is clicked, with the header's item type.
         */
        public void onButtonClicked(final VodHeaderData.ItemTypes itemType);
    }

    /**
     * The ordinals serve as view type ids, so getItemViewType and onCreateViewHolder both depend
     * on this order.
     */
    public static enum ViewTypes {
        HEADER,
        VOD_LIST,
        PROVIDER_LIST
    }
}
