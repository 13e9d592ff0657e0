/*
 * Adapter for the settings list rows; each row shows one SettingData as its translated title. Row
 * views are recycled, and a ViewHolder kept in the view tag saves the title lookup on reuse.
 */
package com.evvitix.ixonosott.temp1.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

public class SettingsListAdapter extends ArrayAdapter<SettingData> {

    /**
     * This belongs to each instance and is created from the context passed to the constructor.
     */
    private LayoutInflater mLayoutInflater;

    public SettingsListAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0);

        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        SettingData settingData = getItem(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The row is inflated without a parent, and its holder is stored in the tag for later
            // reuse.
            convertView = mLayoutInflater.inflate(R.layout.list_item_settings, null);

            viewHolder.mTitle = (TextView) convertView.findViewById(R.id.list_item_settings_title);

            convertView.setTag(viewHolder);
        } else {
            // A recycled view already carries its holder, so findViewById is skipped.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The title is set on every call because a recycled row still shows the previous entry's
        // text.
        viewHolder.mTitle.setText(TranslationUtils.getInstance(getContext()).getTranslation(settingData.getTitleResId()));

        return convertView;
    }

    public static class ViewHolder {
        public View mRoot;
        public TextView mTitle;
        public ImageView mLinkIcon;
    }
}
