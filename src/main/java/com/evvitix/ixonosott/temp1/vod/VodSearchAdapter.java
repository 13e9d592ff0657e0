/*
 * Shows VOD search results in a RecyclerView, one row per item with its title and an image. The
 * image comes from the first non-empty URL among logo, poster and screen capture, loaded with
 * Glide. A no-poster drawable serves as placeholder, as error image and as fallback. Results are
 * appended or replaced a batch at a time, single items can be swapped in place when their data
 * changes elsewhere, and a row click is reported to one optional listener.
 */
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

import java.util.ArrayList;
import java.util.List;

public class VodSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public static final String TAG = VodSearchAdapter.class.getSimpleName();

	private final Context mContext;
	private final LayoutInflater mLayoutInflater;

	private final Drawable mNoPosterDrawable;

	/**
	 * Backing list in display order; the position in each bind call indexes straight into it.
	 */
	private List<VodData> mVodsData = new ArrayList<VodData>();

	private OnVodSearchAdapterListener mListener;
	
	/**
	 * Listener for VOD item clicks.
	 */
	public interface OnVodSearchAdapterListener
	{

		void onVodClicked(VodData vodData);
	}
	
	/**
	 * Constructor.
	 */
	public VodSearchAdapter(Context context) {

		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);

		// Loaded once and shared by every row as placeholder, error image and fallback.
		mNoPosterDrawable = mContext.getResources().getDrawable(R.drawable.no_poster);
	}
	
	public void setListener(OnVodSearchAdapterListener listener)
	{
		mListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = mLayoutInflater.inflate(R.layout.list_item_vod_search, parent, false);
		return new VodItemHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		final VodData vodData = mVodsData.get(position);
		final VodItemHolder vodItemHolder = (VodItemHolder)holder;

		vodItemHolder.mTitle.setText(vodData.getTitle());

		String logoUrl = ImageUtil.getVodLogo(vodData.getImagesData(), ImageUtil.LOGO_24_0);
		String posterUrl = ImageUtil.getVodPoster(vodData.getImagesData(), ImageUtil.POSTER_24_0);
		String screenCaptureUrl = ImageUtil.getVodScreenCapture(vodData.getImagesData(), ImageUtil.CAPTURE_18_0);

		// Priority order is logo, then poster, then screen capture. For example, an item with no
		// logo but a poster shows the poster.
		if (!TextUtils.isEmpty(logoUrl))
		{
			Glide.with(mContext).load(logoUrl).placeholder(mNoPosterDrawable).error(mNoPosterDrawable).into(vodItemHolder.mImage);
		}
		else if (!TextUtils.isEmpty(posterUrl))
		{
			Glide.with(mContext).load(posterUrl).placeholder(mNoPosterDrawable).error(mNoPosterDrawable).into(vodItemHolder.mImage);
		}
		else if (!TextUtils.isEmpty(screenCaptureUrl))
		{
			Glide.with(mContext).load(screenCaptureUrl).placeholder(mNoPosterDrawable).error(mNoPosterDrawable).into(vodItemHolder.mImage);
		}
		else
		{
			// Cancels any Glide load still pending on this recycled view, so a late image from an
			// earlier binding cannot replace the fallback set next.
			Glide.with(mContext).clear(vodItemHolder.mImage);
			vodItemHolder.mImage.setImageDrawable(mNoPosterDrawable);
		}
		
		// A new listener is created on each bind and captures this row's item, so a recycled view
		// reports the item it now shows.
		vodItemHolder.mRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (mListener != null)
				{
					mListener.onVodClicked(vodData);
				}
			}
		});
	}

	@Override
	public int getItemCount() {

		return mVodsData.size();
	}

	public void clear() {

		// Does not notify the view; addAll calls notifyDataSetChanged after refilling the list.
		mVodsData.clear();
	}

	public void addAll(VodsData vodsData, boolean reset) {

		// With reset true the new batch replaces the list; otherwise it is appended after the
		// existing results.
		if (reset) {
			clear();
		}

		mVodsData.addAll(vodsData.getVODData());
		notifyDataSetChanged();
	}

	/**
	 * Replaces the first matching item at the same position. Movies match by item id and series by
	 * series id, so an updated episode replaces the row of its series. If nothing matches, the
	 * list is unchanged and no redraw happens.
	 */
	public void updateVODsData(VodData vodData) {

		if (!vodData.isSeries()) {
			for (int i = 0; i < mVodsData.size(); i++) {
				if (vodData.getId() == mVodsData.get(i).getId()) {

					mVodsData.remove(i);
					mVodsData.add(i, vodData);

					notifyDataSetChanged();

					break;
				}
			}
		} else {
			for (int i = 0; i < mVodsData.size(); i++) {
				if (vodData.getSeriesId() == mVodsData.get(i).getSeriesId()) {

					mVodsData.remove(i);
					mVodsData.add(i, vodData);

					notifyDataSetChanged();

					break;
				}
			}
		}
	}

	public static class VodItemHolder extends RecyclerView.ViewHolder {

		public View mRoot;
		public TextView mTitle;
		public ImageView mImage;

		public VodItemHolder(View view) {
			super(view);

			mRoot = view.findViewById(R.id.list_item_vod_search);
			mTitle = (TextView)view.findViewById(R.id.list_item_vod_title);
			mImage = (ImageView)view.findViewById(R.id.list_item_vod_image);
		}
	}
}
