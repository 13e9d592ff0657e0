/*
 * Feeds a list of VOD providers into a list view, showing each provider's name and colouring the
 * selected provider's row differently. The selection is held as a provider id, not a position, so
 * it still applies after items are replaced or reordered. A value of -1 means nothing is selected.
 * Rows are recycled through a view holder kept in each view's tag.
 */
package com.evvitix.ixonosott.temp1.vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosottlibrary.data.VodProviderData;

import java.util.List;

public class VodProviderAdapter extends ArrayAdapter<VodProviderData> {

	public static final String TAG = VodProviderAdapter.class.getSimpleName();

	/**
	 * Id of the highlighted provider, or -1 for none. getView compares it against each item's id.
	 */
	private int mSelectedProviderId = -1;

	private int mTextColor;
	private int mTextColorSelected;

	/**
	 * Constructor.
	 */
	public VodProviderAdapter(Context context) {

		super(context, R.layout.drawer_entry);

		mTextColor = context.getResources().getColor(
				R.color.tertiary_small_text);
		mTextColorSelected = context.getResources().getColor(
				R.color.primary_small_text);
	}

	/**
	 * With clear true, the existing items are dropped first so the list is replaced. With false,
	 * data is appended after them.
	 */
	public void addAll(List<VodProviderData> data, boolean clear) {

		if (clear) {

			clear();
		}

		addAll(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only freshly inflated rows get a new holder. Recycled rows already carry one in their
		// tag, which the next step reads.
		if (convertView == null) {

			convertView = LayoutInflater.from(MainApplication.getContext())
					.inflate(R.layout.vod_provider_drawer_entry, null);

			ViewHolder viewHolder = new ViewHolder();

			viewHolder.mProviderTitleText = (TextView) convertView
					.findViewById(R.id.vod_provider_title);

			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		VodProviderData provider = getItem(position);

		viewHolder.mProviderTitleText.setText(provider.getName());

		// Both branches set a colour, so a recycled row that was highlighted for another provider
		// is reset.
		if (provider.getId() == mSelectedProviderId) {

			viewHolder.mProviderTitleText.setTextColor(mTextColorSelected);

		} else {

			viewHolder.mProviderTitleText.setTextColor(mTextColor);
		}

		return convertView;
	}

	public void setSelectedProviderId(int providerId) {

		mSelectedProviderId = providerId;

		// Redraws the visible rows so the new highlight appears at once.
		notifyDataSetChanged();
	}

	public int getSelectedProviderId() {

		return mSelectedProviderId;
	}

	public void clearSelectedProviderId() {

		// Unlike setSelectedProviderId, this does not call notifyDataSetChanged, so rows keep
		// their colours until the list next redraws.
		mSelectedProviderId = -1;
	}

	/**
	 * Searches the current items in order and returns the first one whose id matches, or null when
	 * none does, including when the adapter is empty. It ignores the stored selection.
	 */
	public VodProviderData getSelectedProvider(int providerId) {

		for (int i = 0; i < getCount(); i++) {

			VodProviderData provider = getItem(i);

			if (provider.getId() == providerId) {

				return provider;
			}
		}

		return null;
	}

	private static class ViewHolder {

		public TextView mProviderTitleText;
	}
}
