/*
 * Fills list rows for closed-caption choices. Each row shows the item's localized name, and shows
 * an on/off icon only when the item is enabled.
 */
package com.evvitix.ixonosott.temp1.securemedia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.ixonosott.temp1.R;

public class CloseCaptionAdapter extends ArrayAdapter<CloseCaptionData> {
	public final static String TAG = CloseCaptionAdapter.class.getSimpleName(); 
	public static class ViewHolder {
		TextView mTitle;
		ImageView mOnOffIcon;
	}
	private LayoutInflater mLayoutInflater;
	
	CloseCaptionAdapter(Context context) {
		// Resource id 0 is passed because getView is overridden and inflates its own row layout.
		super(context, 0);
		mLayoutInflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final CloseCaptionData data = getItem(position);
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.close_caption_item, null);
			holder.mTitle = (TextView) convertView.findViewById(R.id.close_caption_title);
			holder.mOnOffIcon = (ImageView) convertView.findViewById(R.id.close_caption_on_off);

			// The holder is stored on the row so that a recycled row reuses its looked-up views
			// instead of calling findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (data != null) {
			holder.mTitle.setText(data.getName());
			// GONE rather than INVISIBLE also removes the icon's space from the row.
			holder.mOnOffIcon.setVisibility((data.getIsEnabled()) ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}
	
}
