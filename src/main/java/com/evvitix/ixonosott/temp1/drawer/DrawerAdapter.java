/*
 * Keeps the navigation drawer's list of entries and shows only some of them: an optional entry is
 * hidden unless its count is above zero. getCount, getItem and getPosition all use this filtered,
 * visible index space, while the update methods scan the full backing list and match entries by
 * title resource id. The first call to getInstance creates one shared adapter, and every later
 * call returns it. Selection is stored both on each entry and in mSelectedPosition and
 * mSelectionChanged, which callers read and reset through the accessors.
 */
package com.evvitix.ixonosott.temp1.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.ArrayList;
import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerEntry> {
    public static final String TAG = DrawerAdapter.class.getSimpleName();
    /**
     * Both text colours are resolved once in the constructor and reused for every row bound in
     * getView.
     */
    private int mColorDefault,mColorSelected;
    private boolean mSelectionChanged = false;
    private int mSelectedPosition = -1;
    /**
     * Set on the first call to getInstance and never replaced, so the Context passed to later
     * calls is ignored.
     */
    private static DrawerAdapter sInstance;

    private DrawerAdapter(Context context) {
        // Resource 0 is passed because getView inflates its own layout, so ArrayAdapter never uses
        // a row resource.
        super(context, 0);
        this.mColorDefault = getContext().getResources().getColor(R.color.navigation_text_default);
        this.mColorSelected = getContext().getResources().getColor(R.color.navigation_text_selected);
    }

    public static DrawerAdapter getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new DrawerAdapter(context);
        }
        return sInstance;
    }

    @Override
    public int getCount() {
        int c = 0;
        // Uses the same visibility rule as getItem so that positions and counts agree. For
        // example, entries [A, B optional count 0, C optional count 2] give 2 visible rows plus A,
        // a count of 3, with B skipped.
        for (int i = 0; i < super.getCount(); ++i) {
            final DrawerEntry e1 = super.getItem(i);
            if (!e1.isOptional() || e1.getCount() > 0) {
                ++c;
            }
        }
        return c;
    }

    @Override
    public int getPosition(DrawerEntry item) {
        // Searches filtered positions, so the returned index matches the visible row. It returns
        // -1 when the item is hidden or absent. DrawerEntry does not override equals, so the match
        // is by object identity.
        final int count = getCount();
        for (int i = 0; i < count; ++i) {
            if (getItem(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public DrawerEntry getItem(int position) {
        // Rebuilds the filtered list on every call, so each lookup is linear and getPosition is
        // quadratic. For example, with [A, B optional count 0, C], position 1 returns C and
        // position 2 returns null.
        final List<DrawerEntry> filteredEntries = new ArrayList<DrawerEntry>();
        for (int i = 0; i < super.getCount(); ++i) {
            final DrawerEntry e1 = super.getItem(i);
            if (!e1.isOptional()) {
                filteredEntries.add(e1);
            } else if (e1.getCount() > 0) {
                filteredEntries.add(e1);
            }
        }
        return position < filteredEntries.size() ? filteredEntries.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DrawerEntry item = getItem(position);

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated without a parent, and the ViewHolder is stored as the tag so recycled rows
            // skip the findViewById calls.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_entry, null);

            holder.mMenuItemRoot = convertView.findViewById(R.id.drawer_item);
            holder.mMenuItemIcon = (ImageView) convertView.findViewById(R.id.drawer_item_icon);
            holder.mMenuItemTitle = (TextView) convertView.findViewById(R.id.drawer_item_title);
            holder.mMenuItemCounter = (TextView) convertView.findViewById(R.id.drawer_item_counter);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // -1 is DrawerEntry's default and means the entry has no icon, so the icon view is
        // collapsed.
        if (item.getIconResId() != -1) {
            holder.mMenuItemIcon.setVisibility(View.VISIBLE);
            holder.mMenuItemIcon.setImageResource(item.getIconResId());
            ImageUtil.tintImageView(getContext(),holder.mMenuItemIcon,
                    item.isSelected() ? R.color.navigation_text_selected: R.color.navigation_text_default);

        } else {
            holder.mMenuItemIcon.setVisibility(View.GONE);
        }

        holder.mMenuItemRoot.setBackgroundResource(item.isSelected() ? R.color.navigation_drawer_selected_bg : R.drawable.drawer_entry_selector);

        // The title resource id is used as a key into TranslationUtils rather than read through
        // getString.
        holder.mMenuItemTitle.setText(TranslationUtils.getInstance(getContext()).getTranslation(item.getTitleResId()));
        holder.mMenuItemTitle.setTextColor(item.isSelected() ? mColorSelected : mColorDefault);

        // The badge shows mShowCount, not mCount, and only when counting is enabled and the value
        // is positive; the default of -1 keeps it hidden.
        if (item.isCountShown() && item.getShowCount() > 0) {
            holder.mMenuItemCounter.setVisibility(View.VISIBLE);
            holder.mMenuItemCounter.setText(String.valueOf(item.getShowCount()));
        } else {
            holder.mMenuItemCounter.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void updateShowCount(int titleResId, int showCount) {
        // Scans the full list, hidden entries included, and updates only the first entry with this
        // title. It notifies only when the value actually changes.
        for (int i = 0; i < super.getCount(); ++i) {
            final DrawerEntry e1 = super.getItem(i);
            if (e1.getTitleResId() == titleResId && e1.getShowCount() != showCount) {
                e1.setShowCount(showCount);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void updateCount(int titleResId, int count) {
        // Changing count can show or hide an optional entry, which shifts every later filtered
        // position; the notify makes the list re-filter.
        for (int i = 0; i < super.getCount(); ++i) {
            final DrawerEntry e1 = super.getItem(i);
            if (e1.getTitleResId() == titleResId && e1.getCount() != count) {
                e1.setCount(count);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public int getSelectedPosition(){
        // A filtered position, -1 until updateSelection first selects a visible entry.
        return mSelectedPosition;
    }
    
    public boolean getSelectionChanged() {
        return mSelectionChanged;
    }
    
    public void setSelectionChanged(boolean value) {
        mSelectionChanged = value;
    }
    
    /**
     * Selects every entry with this title and deselects the rest. mSelectedPosition holds the
     * filtered position, or -1 if the entry is hidden. mSelectionChanged is true only when that
     * position differs from the last one or the entry was not selected yet.
     */
    public void updateSelection(int titleResId) {
        for (int i = 0; i < super.getCount(); ++i) {
            final DrawerEntry e1 = super.getItem(i);
            if (e1.getTitleResId() == titleResId) {
                // getPosition is read before setIsSelected and works in filtered space, so a
                // hidden matching entry stores -1. If no entry has this title, every entry is
                // deselected and both fields keep their old values.
                if (mSelectedPosition != this.getPosition(e1) || !e1.isSelected()) {
                    mSelectedPosition = this.getPosition(e1);
                    e1.setIsSelected(true);
                    mSelectionChanged = true;
                } else 
                    mSelectionChanged =false;
            } else {
                e1.setIsSelected(false);
            }
        }
        // Notifies on every call, even when the selection did not change.
        notifyDataSetChanged();
    }

    /**
     * Caches the four child views of one inflated row.
     */
    private static class ViewHolder {
        public View mMenuItemRoot;
        public ImageView mMenuItemIcon;
        public TextView mMenuItemTitle;
        public TextView mMenuItemCounter;
    }
}
