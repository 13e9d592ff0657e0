package com.evvitix.ixonosott.temp1.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.ixonosottlibrary.R;
import com.evvitix.ixonosottlibrary.data.DeviceData;
import com.evvitix.ixonosottlibrary.data.DevicesData;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

/**
 * Adapts the app installations (devices) into a list view.
 */
public class DeviceAdapter extends ArrayAdapter<DeviceData> {

    /**
     * The two translated formats are static, so all adapter instances share the ones last set by
     * any constructor. The inflater belongs to each instance.
     */
    public static final String TAG = DeviceAdapter.class.getSimpleName();

    public static class ViewHolder {
        public ViewGroup mRoot;
        public TextView mDeviceName;
        public TextView mDeviceAddedLastUsed;
        public CheckBox mCheckbox;
        public Button mDeviceRemoveButton;
    }

    public enum ViewMode {SWAP, REMOVE}

    private LayoutInflater mLayoutInflater = null;
    private static String sDateFormatShort;
    private static String sDeviceAddedLastUsedFormat;

    private long mAllowedTime;
    private OnDeviceAdapterListener mListener;
    private ViewMode mViewMode = ViewMode.SWAP;

    /**
     * Initialization.
     * @param context for inflating views and for translations.
     * @param viewMode is used to determine if items support being checked or removed.
     */
    public DeviceAdapter(Context context, ViewMode viewMode) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter's default one.
        super(context, 0);
        mLayoutInflater = LayoutInflater.from(context);
        sDateFormatShort = TranslationUtils.getInstance(context)
                .getTranslation(R.string.date_format_short);
        sDeviceAddedLastUsedFormat = TranslationUtils.getInstance(context)
                .getTranslation(R.string.swap_device_added_and_last_time);
        this.mViewMode = viewMode;
    }

    /**
     * Add all the devices to this list.
     * @param devices are the app installations.
     * @param purgeOldListContent true if old content is wiped and new content is added.
     */
    public void addAll(DevicesData devices, boolean purgeOldListContent) {
        if (purgeOldListContent) {
            clear();
        }
        // The allowed time is replaced, not merged, even when appending, so the most recent
        // DevicesData decides whether any row can be enabled.
        mAllowedTime = devices.getNextUncoupleAllowedTime();
        addAll(devices.getApps());
    }

    public void setListener(OnDeviceAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * A row is enabled only when the next allowed uncouple time is strictly in the past and the
     * device itself allows uncoupling. Both checks run on every call, so rebinding picks up the
     * change once that time passes.
     */
    @Override
    public boolean isEnabled(int position) {
        // Check if "can be uncoupled-action" date has not expired
        boolean uncouplingAllowed = mAllowedTime < TimeUtil.getCurrentUnixTime();

        // Check if the item is uncoupleable
        boolean uncouplingEnabled = getItem(position).getCanBeUncoupled();

        return uncouplingAllowed && uncouplingEnabled;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        boolean enabled = isEnabled(position);
        String deviceName;
        String deviceType;

        DeviceData device = getItem(position);

        // If no view is inflated yet
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated without a parent, so layout parameters on the item root are not applied.
            // The holder caches the lookups for recycled rows.
            convertView = mLayoutInflater.inflate(com.evvitix.ixonosott.temp1.R.layout.list_item_device, null);
            holder.mRoot = (ViewGroup) convertView.findViewById(com.evvitix.ixonosott.temp1.R.id.list_item_swap_device);
            holder.mDeviceName = (TextView) convertView.findViewById(com.evvitix.ixonosott.temp1.R.id.swap_device_name);
            holder.mDeviceAddedLastUsed = (TextView) convertView.findViewById(com.evvitix.ixonosott.temp1.R.id.swap_device_added_last_used);
            holder.mCheckbox = (CheckBox) convertView.findViewById(com.evvitix.ixonosott.temp1.R.id.swap_device_checkbox);
            holder.mDeviceRemoveButton = (Button)convertView.findViewById(com.evvitix.ixonosott.temp1.R.id.device_remove_button);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        deviceName = device.getDeviceName();
        deviceType = device.getDeviceModel();

        String addedTime = TimeUtil.convertUnixTimeToDeviceDate(device.getAddedTime(), sDateFormatShort);
        String lastUsed = TimeUtil.convertUnixTimeToDeviceDate(device.getLastUsedTime(),sDateFormatShort);

        // In swap mode the children cannot take focus, so the row itself receives clicks and the
        // ListView checks it. In remove mode the button must be able to take focus.
        holder.mRoot.setDescendantFocusability(mViewMode.equals(ViewMode.SWAP) ?
                ViewGroup.FOCUS_BLOCK_DESCENDANTS :
                ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // For disabled rows in swap mode the checkbox below is only made invisible, so its space
        // is kept.
        holder.mRoot.setEnabled(enabled);

        // Hide checkbox if devices can't be removed or swapped. In remove mode we only show the
        // button (see below).
        holder.mCheckbox.setVisibility(mViewMode.equals(ViewMode.SWAP) ?
                enabled ? View.VISIBLE : View.INVISIBLE :
                View.GONE);

        // Show remove button only in remove mode and for enabled items (ie. if device can be removed).
        holder.mDeviceRemoveButton.setVisibility(mViewMode.equals(ViewMode.REMOVE) && enabled ?
                View.VISIBLE :
                View.GONE);

        String removeButtonText = TranslationUtils.getInstance(getContext())
                .getTranslation(R.string.swap_button_remove_device);

        holder.mDeviceRemoveButton.setText(removeButtonText);

        // Picks device name to show or uses deviceType if device name not available.
        String deviceNameOrType = TextUtils.isEmpty(deviceName) ? deviceType : deviceName;
        holder.mDeviceName.setText(deviceNameOrType);

        // The format must take two arguments: the added time first, the last used time second.
        String addedAndLastUsed = String.format(sDeviceAddedLastUsedFormat, addedTime, lastUsed);
        holder.mDeviceAddedLastUsed.setText(addedAndLastUsed);

        // Make sure the view shows the checked state kept by the parent list view, whose positions
        // count its header rows
        boolean checked = ((ListView) parent).isItemChecked(position + ((ListView) parent).getHeaderViewsCount());
        holder.mCheckbox.setChecked(checked);

        // Handle click of the remove button (only shown in remove mode)
        holder.mDeviceRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on every bind, so a recycled button reports the
                // position it currently shows. Clicks are ignored while no listener is set.
                if (DeviceAdapter.this.mListener != null) {
                    DeviceAdapter.this.mListener.onRemoveDeviceClicked(position);
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public interface OnDeviceAdapterListener {
        /**
         * Is called when the remove button is clicked.
         * @param position of the clicked item in the list view.
         */
        void onRemoveDeviceClicked(int position);
    }
}
