/*
 * Lists the user's devices and lets them either move this installation onto a chosen device (swap)
 * or free a device (remove), depending on the ActivityState passed in the arguments. onCreateView
 * builds the list with a non-selectable header that holds the title, body, allowed-time and
 * description text. It then either restores saved state or starts the device list loader. The
 * loaded list supplies the PIN code, whether a PIN is required and the next allowed uncouple time,
 * and updateContent turns these into what the header and OK button show. Picking a row and
 * pressing OK, or tapping a row's remove control, opens a DeviceDialogFragment whose listener
 * checks the PIN and starts the swap or free loader. A successful swap finishes the activity with
 * RESULT_OK, while a successful free refreshes the list in place.
 */
package com.evvitix.ixonosott.temp1.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.login.DeviceAdapter.ViewMode;
import com.evvitix.ixonosott.temp1.login.DeviceDialogFragment.OnPinQueryDialogListener;
import com.evvitix.ixonosott.temp1.login.DeviceDialogFragment.QueryType;
import com.evvitix.ixonosott.temp1.login.DevicesActivity.ActivityState;
import com.evvitix.ixonosottlibrary.R;
import com.evvitix.ixonosottlibrary.data.DeviceData;
import com.evvitix.ixonosottlibrary.data.DeviceFreeData;
import com.evvitix.ixonosottlibrary.data.DeviceListData;
import com.evvitix.ixonosottlibrary.data.DeviceSwapData;
import com.evvitix.ixonosottlibrary.data.UserLoginData;
import com.evvitix.ixonosottlibrary.utils.LogUtils;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

/**
 * Fragment for handling device removal or device swap
 *
 */
public class DevicesFragment extends Fragment implements OnClickListener,
    OnItemClickListener, DeviceAdapter.OnDeviceAdapterListener,
    LoaderCallbacks<DeviceListData> {

  public final static String TAG = "DevicesFragment";
  /**
   * Both dialog tags are used when showing a dialog and again when finding it in the fragment
   * manager after recreation.
   */
  public final static String SWAP_DIALOG_TAG = "SwapDialogFragment";
  public final static String REMOVE_DIALOG_TAG = "RemoveDialogFragment";
  /**
   * Bundle key for the swap loader's arguments; the free path uses its own literal key instead.
   */
  public final static String APP_INSTALLATION_ID = "appInstallationId";

  /**
   * Replaced by the loader result or by saved state; a successful free replaces only its devices
   * data.
   */
  private DeviceListData mDeviceListData = new DeviceListData();
  private View mRootView;
  private DeviceAdapter mDeviceListAdapter;
  private ListView mDeviceList;
  private DeviceDialogFragment mSwapDialogFragment;
  private DeviceDialogFragment mRemoveDialogFragment;

  /**
   * Its PIN code is overwritten from the device list response, and both dialog listeners compare
   * the entered PIN against it.
   */
  private UserLoginData mUserLoginData = new UserLoginData();

  private Button mDeviceSwapOkButton;
  private Button mDeviceSwapCancelButton;
  private TextView mDeviceSwapTitle;
  private TextView mDeviceSwapBody;
  private View mHeaderView;
  private boolean mRequirePin = false;
  /**
   * Next allowed uncouple time, compared against TimeUtil.getCurrentUnixTime; it stays -1 until
   * data arrives, which updateContent treats as a time already passed.
   */
  private long mAllowedTime = -1;
  /**
   * Installation id of the row picked in onItemClick; only the swap path sends it.
   */
  private String mAppInstallationId = "";

  private TextView mDeviceSwapTime;
  private ActivityState mActivityState = ActivityState.DEVICE_SWAP;

  /**
   * Set by both onItemClick and onRemoveDeviceClicked, so it holds whichever device was picked
   * last.
   */
  private DeviceData mSelectedDeviceData = new DeviceData();

  private String mSwapTimeText = "";
  private String mSwapDescText = "";
  private TextView mDeviceSwapDesc;
  private String mDateFormatShort = "";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    mRootView = inflater.inflate(com.evvitix.ixonosott.temp1.R.layout.fragment_devices, container, false);
    // Arguments are optional; without them the fragment keeps the empty login data and the swap
    // state.
    if (getArguments() != null) {
      if (getArguments().containsKey(UserLoginData.TAG)) {
        mUserLoginData = getArguments().getParcelable(UserLoginData.TAG);
      }
      if (getArguments().containsKey("activityState")) {
        mActivityState = (ActivityState) getArguments().getSerializable(
            "activityState");
      }
    }
    mDateFormatShort = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(
        R.string.date_format_short);
    // Any state other than DEVICE_REMOVE gives the adapter swap mode.
    ViewMode mode = ViewMode.SWAP;
    if (mActivityState.equals(ActivityState.DEVICE_REMOVE)) {
      mode = ViewMode.REMOVE;
    }
    mDeviceListAdapter = new DeviceAdapter(MainApplication.getContext(), mode);
    mDeviceListAdapter.setListener(this);
    mDeviceList = (ListView)mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.device_swap_list);
    // Inflated with the list as parent for layout parameters only; addHeaderView attaches it.
    mHeaderView = inflater.inflate(com.evvitix.ixonosott.temp1.R.layout.devices_list_header, mDeviceList,
        false);

    // Added with null data and as not selectable, so list position 0 is the header and yields no
    // item; onItemClick and onRemoveDeviceClicked both rely on this one-row offset.
    mDeviceList.addHeaderView(mHeaderView, null, false);
    // Single choice lets onItemClick keep exactly one row checked.
    mDeviceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    mDeviceList.setAdapter(mDeviceListAdapter);
    mDeviceList.setOnItemClickListener(this);

    mDeviceSwapTitle = (TextView)mHeaderView.findViewById(com.evvitix.ixonosott.temp1.R.id.device_swap_title);
    // The login data's customer error fills the title until device data replaces it in
    // updateContent.
    mDeviceSwapTitle.setText(mUserLoginData.getCustomerError());
    mDeviceSwapBody = (TextView)mHeaderView.findViewById(com.evvitix.ixonosott.temp1.R.id.device_swap_body);

    mSwapTimeText = TranslationUtils.getInstance(MainApplication.getContext())
        .getTranslation(R.string.swap_text_allowed_to_swap_in_time);
    mSwapDescText = TranslationUtils.getInstance(MainApplication.getContext())
        .getTranslation(R.string.swap_text_select_device_to_swap);
    mDeviceSwapTime = (TextView)mHeaderView.findViewById(com.evvitix.ixonosott.temp1.R.id.device_swap_allowed_time);
    mDeviceSwapDesc = (TextView)mHeaderView.findViewById(com.evvitix.ixonosott.temp1.R.id.device_swap_description);
    mDeviceSwapDesc.setVisibility(mActivityState.equals(ActivityState.DEVICE_SWAP) ? View.VISIBLE : View.GONE);
    mDeviceSwapDesc.setText(mSwapDescText);

    mDeviceSwapOkButton = (Button)mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.device_swap_ok_button);
    mDeviceSwapOkButton.setOnClickListener(this);
    mDeviceSwapCancelButton = (Button)mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.device_swap_cancel_button);
    mDeviceSwapCancelButton.setOnClickListener(this);
    ViewGroup buttonLayout = (ViewGroup)mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.device_swap_button_layout);
    // OK and Cancel exist only in swap mode; removal works through per-row controls reported by
    // the adapter.
    buttonLayout.setVisibility(mActivityState.equals(ActivityState.DEVICE_SWAP) ? View.VISIBLE : View.GONE);

    // After recreation the fragment manager brings the dialog back by tag, but its listener must
    // be this fragment instance's, so it is set again here.
    mSwapDialogFragment = (DeviceDialogFragment) getFragmentManager()
        .findFragmentByTag(SWAP_DIALOG_TAG);
    if (mSwapDialogFragment != null) {
      mSwapDialogFragment.setListener(mSwapDialogListener);
    }

    mRemoveDialogFragment = (DeviceDialogFragment) getFragmentManager()
        .findFragmentByTag(REMOVE_DIALOG_TAG);
    if (mRemoveDialogFragment != null) {
      mRemoveDialogFragment.setListener(mRemoveDialogListener);
    }

    // Restoring runs after every view is built because restoreSavedState fills the adapter and
    // header views.
    if (savedInstanceState != null)
      restoreSavedState(savedInstanceState);
    else
      getLoaderManager().restartLoader(
          17, null, this);

    return mRootView;
  }

  /**
   * Saves the fragment state
   *
   * @param outstate
   *          , out state bundle
   */
  @Override
  public void onSaveInstanceState(Bundle outstate) {
    super.onSaveInstanceState(outstate);
    outstate.putParcelable(UserLoginData.TAG, mUserLoginData);
    outstate.putParcelable(DeviceListData.TAG, mDeviceListData);
    outstate.putParcelable(DeviceData.TAG, mSelectedDeviceData);
    // The state is saved under the class's simple name, not under the "activityState" argument
    // key.
    outstate.putSerializable(ActivityState.class.getSimpleName(), mActivityState);
    outstate.putBoolean("require_pin", mRequirePin);
    outstate.putLong("next_uncouple_allowed_time", mAllowedTime);
    outstate.putString("app_installation_id", mAppInstallationId);
  }

  /**
   * Restores saved state from the bundle
   *
   * @param savedInstanceState
   *          , saved bundle
   */
  public void restoreSavedState(Bundle savedInstanceState) {
    mUserLoginData = savedInstanceState.getParcelable(UserLoginData.TAG);
    mDeviceListData = savedInstanceState.getParcelable(DeviceListData.TAG);
    mSelectedDeviceData = savedInstanceState.getParcelable(DeviceData.TAG);
    mActivityState = (ActivityState) savedInstanceState.getSerializable(ActivityState.class.getSimpleName());
    mRequirePin = savedInstanceState.getBoolean("require_pin", false);
    mAllowedTime = savedInstanceState.getLong("next_uncouple_allowed_time", -1);
    mAppInstallationId = savedInstanceState.getString("app_installation_id", "");

    // Reloads when nothing was saved or the saved response was not successful; otherwise the
    // screen is rebuilt from the saved list without loading.
    if (mDeviceListData == null || !mDeviceListData.isSuccessfulResponse()) {
      getLoaderManager().restartLoader(17, null, this);
    } else {
      mDeviceListAdapter.addAll(mDeviceListData.getDevicesData(), true);
      mDeviceSwapTitle.setText(mDeviceListData.getDevicesData().getTitle());
      mDeviceSwapBody.setText(mDeviceListData.getDevicesData().getBody());
      updateContent();
    }
  }

  /**
   * Creates the device list loader
   *
   * @param id
   *          , the id of the loader
   * @param args
   *          , the bundle parameter
   * @return new loader instance
   */
  @Override
  public Loader<DeviceListData> onCreateLoader(int id, Bundle args) {
    // The progress indicator goes on here and is hidden again in onLoadFinished and onLoaderReset.
    setIsLoadingState(true);
    return new DeviceListLoader(MainApplication.getContext());
  }

  /**
   * Handles the loaded data for the device listing
   *
   * @param loader
   *          , the associated loader
   * @param deviceListData
   *          , the loaded data
   */
  @Override
  public void onLoadFinished(Loader<DeviceListData> loader,
      DeviceListData deviceListData) {
    setIsLoadingState(false);
    // Only a SUCCESS status changes state; any other status just hides the progress indicator and
    // leaves the list as it was.
    switch (ErrorUtil.getResponseStatus(deviceListData)) {
    case SUCCESS:
      mDeviceListData = deviceListData;
      mDeviceListAdapter.addAll(deviceListData.getDevicesData(), true);
      // The PIN code from this response is the one both dialog listeners later compare against.
      mUserLoginData.setPinCode(deviceListData.getPinCode());
      mRequirePin = deviceListData.getDevicesData().getPinRequiredForUncoupling();
      mAllowedTime = deviceListData.getDevicesData().getNextUncoupleAllowedTime();
      updateContent();
      break;
    default:
      break;
    }
  }

  /**
   * Callback function for resetting the associated loader
   *
   * @param reset
   *    , the reseted loader
   */
  @Override
  public void onLoaderReset(Loader<DeviceListData> reset) {
    setIsLoadingState(false);
  }

  /**
   * Sets the screen progress bar visibility
   *
   * @param active
   *          , should the progress bar be visible or not
   */
  private void setIsLoadingState(boolean active) {
    // Looks the indicator up on each call, so it needs mRootView and works only after
    // onCreateView.
    mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.login_loading_indicator).setVisibility(
        active ? View.VISIBLE : View.GONE);
  }

  /**
   * Updates content of the screen
   */
  private void updateContent(){
    // Worked example with now at 1000 and mAllowedTime at 4600: a duration of 3600 is formatted
    // and the time text shows, and in swap mode the description and OK button are hidden because
    // swapping is not allowed yet. With mAllowedTime at 500 or -1 the time text hides and, in swap
    // mode, the description and OK button show.
    String dateString = TimeUtil.convertUnixTimeToDeviceDate(mAllowedTime, mDateFormatShort);
    String timeRemaining = TimeUtil.convertDurationToDeviceTime3(MainApplication.getContext(),
        mAllowedTime-TimeUtil.getCurrentUnixTime());

    // The translated text must take two placeholders in this order: remaining duration, then date.
    mDeviceSwapTime.setText(String.format(mSwapTimeText, timeRemaining, dateString));
    mDeviceSwapTime.setVisibility(mAllowedTime >= TimeUtil.getCurrentUnixTime() ? View.VISIBLE : View.GONE);
    // In remove mode the description and OK button are always hidden, whatever the time.
    mDeviceSwapDesc.setVisibility(!mActivityState.equals(ActivityState.DEVICE_SWAP) || mAllowedTime >= TimeUtil.getCurrentUnixTime()?
        View.GONE : View.VISIBLE);
    mDeviceSwapOkButton.setVisibility(!mActivityState.equals(ActivityState.DEVICE_SWAP) || mAllowedTime >= TimeUtil.getCurrentUnixTime()?
        View.GONE : View.VISIBLE);
    // Needs mDeviceListData to hold devices data, which holds because updateContent is only called
    // after a successful load, a successful free or a restore.
    mDeviceSwapTitle.setText(mDeviceListData.getDevicesData().getTitle());
    mDeviceSwapTitle.setVisibility(mActivityState.equals(ActivityState.DEVICE_SWAP) ? View.VISIBLE : View.GONE);
    mDeviceSwapBody.setText(mDeviceListData.getDevicesData().getBody());
  }

  /**
   * Handles button event and shows device swap dialog
   *
   * @param v
   *          , the clicked view
   */
  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == com.evvitix.ixonosott.temp1.R.id.device_swap_ok_button) {
      // The dialog is created once and reused; each show gives it fresh arguments.
      if(mSwapDialogFragment == null){
        mSwapDialogFragment = new DeviceDialogFragment();
        mSwapDialogFragment.setListener(mSwapDialogListener);
      }
      String title = String.format(
          TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(
              R.string.device_swap_device_swap_text),
          mSelectedDeviceData.getDeviceModel());
      // The body is the PIN confirmation text from the loaded list, shared with the remove dialog.
      String body = mDeviceListData.getDevicesData().getPinConfirmText();

      Bundle args = new Bundle();
      // These four keys are what the dialog receives; the type tells it which query this is.
      args.putSerializable("type", QueryType.SWAP_DEVICE);
      args.putBoolean("requirePin", mRequirePin);
      args.putString("titleText", title);
      args.putString("bodyText", body);
      mSwapDialogFragment.setArguments(args);

      mSwapDialogFragment.show(getFragmentManager(), SWAP_DIALOG_TAG);
    } else if (id == com.evvitix.ixonosott.temp1.R.id.device_swap_cancel_button) {
      // Cancel returns RESULT_CANCELED with an empty intent and closes the activity.
      Intent returnIntent = new Intent();
      getActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
      getActivity().finish();
    }
  }

  /*
   * Dialog listener
   */
  private OnPinQueryDialogListener mSwapDialogListener = new OnPinQueryDialogListener() {

    @Override
    public void onDialogAccepted(String pin) {
      // A match starts swap loader 18 with the installation id chosen in onItemClick. A match is
      // checked before emptiness, and an empty or wrong entry shows its own error and starts
      // nothing.
      if(mUserLoginData.getPinCode().equals(pin)){
        Bundle args = new Bundle();
        args.putString(APP_INSTALLATION_ID, mAppInstallationId);
        getLoaderManager().restartLoader(18, args, mDeviceSwapCallback);
      }else if(TextUtils.isEmpty(pin)){
        ErrorUtil.showError(MainApplication.getContext(), R.string.error_empty_pin);
      }else{
        ErrorUtil.showError(MainApplication.getContext(), R.string.error_wrong_pin);
      }
    }

    @Override
    public void onDialogAccepted() {
      Bundle args = new Bundle();
      args.putString(APP_INSTALLATION_ID, mAppInstallationId);
      getLoaderManager().restartLoader(18, args, mDeviceSwapCallback);
    }

    @Override
    public void onDialogDismissed() {
      // Dismissal is only logged; no selection or state is reset.
      LogUtils.e(TAG, "PIN entry dismissed.");
    }

  };

  /**
   * Callbacks for the device swap loader; finishes the activity after a successful swap
   */
  private LoaderCallbacks<DeviceSwapData> mDeviceSwapCallback = new LoaderCallbacks<DeviceSwapData>(){

    @Override
    public Loader<DeviceSwapData> onCreateLoader(int id, Bundle args) {
      setIsLoadingState(true);
      // Both shown callers pass the id key; without it no loader is made and the indicator is
      // hidden again.
      if (args != null && args.containsKey(APP_INSTALLATION_ID)) {
        final String appInstallationId = args.getString(APP_INSTALLATION_ID, "");
        return new DeviceSwapLoader(MainApplication.getContext(), appInstallationId, true);
      } else {
        setIsLoadingState(false);
        return null;
      }
    }

    @Override
    public void onLoadFinished(Loader<DeviceSwapData> loader, DeviceSwapData deviceSwapData) {
      setIsLoadingState(false);
      switch (ErrorUtil.getResponseStatus(deviceSwapData)) {
      case SUCCESS:
        Intent returnIntent = new Intent();
        // Only success closes the screen with RESULT_OK; any other status leaves it open so the
        // user can try again.
        getActivity().setResult(Activity.RESULT_OK,returnIntent);
        getActivity().finish();
        break;
      default:
        break;
      }

    }

    @Override
    public void onLoaderReset(Loader<DeviceSwapData> loader) {}

  };

  /**
   * Selects the clicked device
   *
   * @param parent
   *          , the parent view
   * @param view
   *          , the selected view
   * @param position
   *          , the position of the selected item
   * @param id
   *          , id of the selected item
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    // the header view occupies position 0 in the list view
    mSelectedDeviceData = (DeviceData) mDeviceList.getItemAtPosition(position);
    // The header carries null data, so a header position yields null and is skipped.
    if(mSelectedDeviceData != null){
      // Clearing first keeps a single checked row, and the adapter is told to redraw so the check
      // state shows.
      mDeviceList.clearChoices();
      mDeviceList.setItemChecked(position, true);
      mDeviceListAdapter.notifyDataSetChanged();
      mAppInstallationId = mSelectedDeviceData.getAppInstallationId();
      // Selecting a device is what enables the OK button for a swap.
      mDeviceSwapOkButton.setEnabled(true);
    }
  }

  /**
   * Shows the device remove dialog for the selected device
   *
   * @param position
   *          , position of the selected device
   */
  @Override
  public void onRemoveDeviceClicked(int position) {
    // The reported position does not count the header, so one is added. For example, the first
    // device reported as 0 sits at list position 1 because the header takes position 0.
    mSelectedDeviceData = (DeviceData) mDeviceList.getItemAtPosition(position+1);
    if(mSelectedDeviceData != null ){
      if(mRemoveDialogFragment == null){
        mRemoveDialogFragment = new DeviceDialogFragment();
        mRemoveDialogFragment.setListener(mRemoveDialogListener);
      }

      String title = String.format(
          TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(
              R.string.device_free_remove_device_text),
          mSelectedDeviceData.getDeviceModel());
      // Same confirmation text as the swap dialog, but with the remove title and the FREE_DEVICE
      // type.
      String body = mDeviceListData.getDevicesData().getPinConfirmText();

      Bundle args = new Bundle();
      args.putSerializable("type", QueryType.FREE_DEVICE);
      args.putBoolean("requirePin", mRequirePin);
      args.putString("titleText", title);
      args.putString("bodyText", body);
      mRemoveDialogFragment.setArguments(args);

      mRemoveDialogFragment.show(getFragmentManager(), REMOVE_DIALOG_TAG);
    }
  }

  /*
   * Dialog listener
   */
  private OnPinQueryDialogListener mRemoveDialogListener = new OnPinQueryDialogListener() {

    @Override
    public void onDialogAccepted(String pin) {
      // Sends the selected device's own installation id, not mAppInstallationId, under the literal
      // key that mDeviceFreeCallback reads.
      if(mUserLoginData.getPinCode().equals(pin)){
        Bundle args = new Bundle();
        args.putString("app_installation_id", mSelectedDeviceData.getAppInstallationId());
        // Loader 19 frees the device; empty and wrong PINs show errors as in the swap listener.
        getLoaderManager().restartLoader(19, args, mDeviceFreeCallback);
      }else if(TextUtils.isEmpty(pin)){
        ErrorUtil.showError(MainApplication.getContext(), R.string.error_empty_pin);
      }else{
        ErrorUtil.showError(MainApplication.getContext(), R.string.error_wrong_pin);
      }
    }

    @Override
    public void onDialogAccepted() {
      // No-PIN variant; it starts the free loader for the last selected device directly.
      Bundle args = new Bundle();
      args.putString("app_installation_id", mSelectedDeviceData.getAppInstallationId());
      getLoaderManager().restartLoader(19, args, mDeviceFreeCallback);
    }

    @Override
    public void onDialogDismissed() {
      LogUtils.e(TAG, "PIN entry dismissed.");
    }

  };

  /**
   * Callbacks for the device remove loader
   */
  private LoaderCallbacks<DeviceFreeData> mDeviceFreeCallback = new LoaderCallbacks<DeviceFreeData>() {

    @Override
    public Loader<DeviceFreeData> onCreateLoader(int id, Bundle args) {
      setIsLoadingState(true);
      // The key checked here must match the literal key used by mRemoveDialogListener, or no
      // loader is created.
      if (args != null && args.containsKey("app_installation_id")) {
        final String appInstallationId = args.getString("app_installation_id", "");
        return new DeviceDeleteLoader(MainApplication.getContext(), appInstallationId, true);
      } else {
        setIsLoadingState(false);
        return null;
      }
    }

    @Override
    public void onLoadFinished(Loader<DeviceFreeData> loader, DeviceFreeData data) {
      setIsLoadingState(false);
      switch (ErrorUtil.getResponseStatus(data)) {
      case SUCCESS:
        // Only the devices data inside mDeviceListData is replaced, so the PIN code from the first
        // load stays. The screen stays open with the refreshed list.
        mDeviceListData.setDevicesData(data.getDevicesData());
        mDeviceListAdapter.addAll(data.getDevicesData(), true);
        // The PIN requirement and allowed time are refreshed from the response before
        // updateContent redraws the header.
        mRequirePin = data.getDevicesData().getPinRequiredForUncoupling();
        mAllowedTime = data.getDevicesData().getNextUncoupleAllowedTime();
        updateContent();
        break;
      default:
        break;
      }
    }

    @Override
    public void onLoaderReset(Loader<DeviceFreeData> loader) {}

  };

}
