package com.evvitix.ixonosott.temp1.vod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.common.BlurTransformation;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosott.temp1.common.RequestCodes;
import com.evvitix.ixonosott.temp1.pin.AuthCodeQueryActivity;
import com.evvitix.ixonosott.temp1.pin.PinQueryActivity;
import com.evvitix.ixonosott.temp1.vod.VodWatchlistLoader.ActionTypes;
import com.evvitix.ixonosottlibrary.R;
import com.evvitix.ixonosottlibrary.data.AssetData;
import com.evvitix.ixonosottlibrary.data.GenericData;
import com.evvitix.ixonosottlibrary.data.PersonData;
import com.evvitix.ixonosottlibrary.data.PurchaseData;
import com.evvitix.ixonosottlibrary.data.VodData;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;
import com.evvitix.ixonosottlibrary.utils.VodUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the metadata, image and actions of a selected vod. Creates activity to show controls and play selected vod. Rents a vod if user is not
 * authorized for it.
 */
public class VodDetailsFragment extends Fragment implements View.OnClickListener
{

  public static final String TAG = "VodDetailsFragment";
  public static final String SLIDING_LAYOUT = "slidingLayout";
  private ImageView mPlayFromStartButton;
  private ImageView mPlayFromBookmarkButton;
  private ImageView mRemoveFromWatchListButton;
  private ImageView mAddToWatchListButton;
  private Button mPurchaseButton;
  private MenuItem mRemoveFromWatchList;
  private MenuItem mAddToWatchList;
  private MenuItem mPlayFromStart;
  private MenuItem mPlayFromBookmark;
  private View mRootView;

  private OnVodDetailsFragmentListener mListener;

  /**
   * Indicates whether the vod is resumed from position or not
   */
  private boolean mResumePlayBack = false;

  /**
   * Whether the vod is shown in sliding layout or not.
   */
  private boolean mIsSlidingLayout = false;

  /**
   * Whether the watchlist actions are shown.
   */
  private boolean mWatchlistEnabled = true;

  private VodData mVodData = new VodData();

  private ArrayList<AssetData> mAssetsData = new ArrayList<>();

  private boolean mIsLoading = false;

  /**
   * Callback to create new loader, to purchase the vod.
   */
  private LoaderManager.LoaderCallbacks<PurchaseData> mVodPurchaseCallback = new LoaderManager.LoaderCallbacks<PurchaseData>()
  {

    @Override
    public Loader<PurchaseData> onCreateLoader(int id, Bundle args)
    {
      // One flag is shared by the purchase, bookmark and watchlist loaders. Whichever of them
      // finishes first clears it, even if another is still running.
      mIsLoading = true;
      // Bundle.getString with a default also returns the default when the stored value is null, so
      // the null that startPurchase puts under "queryResult" arrives here as an empty string.
      String queryResult = args.getString("queryResult", "");
      // vod id if the vod itself can be purchased, otherwise -1
      int tvodId = mVodData.getCustomerAccessTVodAvailable() ? mVodData.getId() : -1;
      // series id if the series can be purchased, otherwise -1
      int seriesId = mVodData.getCustomerAccessTVodSeriesAvailable() ? mVodData.getSeriesId() : -1;
      // This assumes getTvodRentalData() is non-null. The purchase button is only visible when
      // rental data exists, so purchases started from it satisfy this.
      return new VodPurchaseLoader(MainApplication.getContext(), tvodId, seriesId, mVodData.getTvodRentalData().getPrice(),
          mVodData.getTvodRentalData().getCurrency(), queryResult, true);
    }

    @Override
    public void onLoadFinished(Loader<PurchaseData> loader, PurchaseData result)
    {
      switch (ErrorUtil.getResponseStatus(result))
      {

        // successfully purchased
        case SUCCESS:

          // collect the purchased assets
          mAssetsData.addAll(result.getAssetsData());

          // update vod data
          updateVodData(UpdateTypes.RENTALS, null);

          // The rental was recorded just before this, so the rented value is no longer -1 and the
          // purchase button gets hidden.
          updatePurchaseButton();
          updateActions();

          // The rental data is updated above before playback starts, so the vod handed to the
          // playback activity already counts as rented.
          if (mVodData.isPinProtected())
          {
            // if vod has pin lock starts pin activity to launch playback
            // activity after successful pin query
            startPinQueryActivity();
          }
          else
          {
            // else starts playback activity
            startPlayBackActivity();
          }

          break;
        // An expired token sends the user to login, and the purchase is not retried.
        case TOKEN_EXPIRED:
          ErrorUtil.startLoginActivity(getActivity());
          break;
        default:
          break;
      }
      mIsLoading = false;
    }

    @Override
    public void onLoaderReset(Loader<PurchaseData> loader)
    {
    }

  };

  /**
   * Callback to communicate with the bookmark loader and return the bookmark update result
   */
  private LoaderManager.LoaderCallbacks<GenericData> mVodBookmarkCallback = new LoaderManager.LoaderCallbacks<GenericData>()
  {

    // The arguments are kept so that onLoadFinished can apply the same play position. A restart
    // replaces them with the newest bundle.
    private Bundle mArguments;

    @Override
    public Loader<GenericData> onCreateLoader(int id, Bundle arguments)
    {
      mIsLoading = true;
      mArguments = arguments;
      // If no position is given this is -1. It is stored as is, and because it is not above 0 the
      // play-from-bookmark action gets hidden.
      long playPosition = arguments.getLong("playPosition", -1);
      return new VodBookmarkLoader(MainApplication.getContext(), mVodData.getId(), playPosition);
    }

    @Override
    public void onLoadFinished(Loader<GenericData> loader, GenericData result)
    {
      switch (ErrorUtil.getResponseStatus(result))
      {
        case SUCCESS:
          updateVodData(UpdateTypes.BOOKMARK, mArguments);
          updateActions();
          break;
        case TOKEN_EXPIRED:
          ErrorUtil.startLoginActivity(getActivity());
          break;
        default:
          break;

      }
      mIsLoading = false;
    }

    @Override
    public void onLoaderReset(Loader<GenericData> loader)
    {
    }

  };

  /**
   * Callback to communicate with the watchlist loader and return the watchlist change result
   */
  private LoaderManager.LoaderCallbacks<GenericData> mVodWatchlistCallback = new LoaderManager.LoaderCallbacks<GenericData>()
  {

    private Bundle mArguments;
    private int mVodId;
    private ActionTypes mActionType;

    @Override
    public Loader<GenericData> onCreateLoader(int id, Bundle arguments)
    {
      mIsLoading = true;
      mArguments = arguments;
      mVodId = arguments.getInt("vod_id");
      // Callers must put both "vod_id" and "watchlist" in the bundle. onLoadFinished reads the
      // action type from the value saved here.
      mActionType = (ActionTypes)arguments.getSerializable("watchlist");
      return new VodWatchlistLoader(MainApplication.getContext(), mVodId, false, mActionType);
    }

    @Override
    public void onLoadFinished(Loader<GenericData> loader, GenericData result)
    {
      switch (ErrorUtil.getResponseStatus(result))
      {
        case SUCCESS:
          // Use toast to show watchlist updated message
          if (mActionType.equals(ActionTypes.ADD))
          {
            ErrorUtil.showToast(MainApplication.getContext(), R.string.vod_watchlist_item_added);
          }
          else
          {
            ErrorUtil.showToast(MainApplication.getContext(), R.string.vod_watchlist_item_removed);
          }
          updateVodData(UpdateTypes.WATCHLIST, mArguments);
          updateActions();
          break;
        case TOKEN_EXPIRED:
          ErrorUtil.startLoginActivity(getActivity());
          break;
        default:
          break;
      }
      mIsLoading = false;
    }

    @Override
    public void onLoaderReset(Loader<GenericData> loader)
    {
    }

  };

  /**
   * These select which part of the vod state updateVodData changes.
   */
  private enum UpdateTypes
  {
    WATCHLIST, HISTORY, RENTALS, BOOKMARK
  }

  /**
   * This is notified from updateVodData with the changed vod, subject to the landing-page rule
   * there.
   */
  public interface OnVodDetailsFragmentListener
  {
    public void onVodDataUpdated(VodData vodData);
  }

  public void setListener(OnVodDetailsFragmentListener listener)
  {
    mListener = listener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // This requires fragment arguments to be set. The sliding-layout flag decides between the
    // options menu and the on-screen buttons.
    mIsSlidingLayout = getArguments().getBoolean(SLIDING_LAYOUT, false);
    // options menu is only used when not in sliding layout
    setHasOptionsMenu(!mIsSlidingLayout);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {

    mRootView = inflater.inflate(com.evvitix.ixonosott.temp1.R.layout.fragment_vod_details, container, false);

    // retrieve vod data and watchlist setting from arguments
    mVodData = getArguments().getParcelable(VodData.TAG);
    // Watchlist actions stay enabled unless the arguments turn them off.
    mWatchlistEnabled = getArguments().getBoolean("watchlist", mWatchlistEnabled);

    ImageView backgroundImage = (ImageView)mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.vod_details_background_image);
    ImageView screenCaptureImage = (ImageView)mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.vod_details_screen_capture_image);

    // Pick poster and screen capture images of the wanted sizes
    String vodPoster = ImageUtil.getVodPoster(mVodData.getImagesData(), ImageUtil.POSTER_24_0);
    String vodScreenCapture = ImageUtil.getVodScreenCapture(mVodData.getImagesData(), ImageUtil.CAPTURE_18_0);

    Glide.with(MainApplication.getContext()).load(vodPoster).transform(new BlurTransformation(MainApplication.getContext(), 15)).into(backgroundImage);

    ((TextView)mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.vod_detail_title)).setText(mVodData.getTitle());

    TextView durationTextView = (TextView)mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.vod_duration);

    // The duration comes from the first movie only. The field is hidden when there are no movies
    // or the formatted text is empty.
    if (mVodData.getMoviesData().size() > 0)
    {
      int duration = mVodData.getMoviesData().get(0).getDurationSec();
      String durationText = TimeUtil.convertDurationToDeviceTime(MainApplication.getContext(), duration);

      if (!TextUtils.isEmpty(durationText))
      {
        durationTextView.setText(durationText);
      }
      else
      {
        durationTextView.setVisibility(View.GONE);
      }
    }
    else
    {
      durationTextView.setVisibility(View.GONE);
    }

    ((TextView)mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.vod_detail_description)).setText(mVodData.getLongDescriptions());

    TextView directorNameTitle = (TextView)mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.vod_detail_director);
    directorNameTitle.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(R.string.director));
    TextView directorName = (TextView)mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.vod_detail_director_name);
    List<String> names = new ArrayList<String>();

    for (PersonData data : mVodData.getDirectorsData())
    {
      names.add(data.getName());
    }

    // If there are no directors, both the title and the names are hidden, so no empty label is
    // left behind.
    if (names.size() > 0)
    {
      directorName.setText(TextUtils.join(", ", names));
    }
    else
    {
      directorNameTitle.setVisibility(View.GONE);
      directorName.setVisibility(View.GONE);
    }

    TextView castTitle = (TextView)mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.vod_detail_cast);
    castTitle.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(R.string.actors));
    TextView castInfo = (TextView)mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.vod_detail_cast_info);
    names = new ArrayList<String>();

    for (PersonData data : mVodData.getActorsData())
    {
      names.add(data.getName());
    }

    // If there are no actors, both the cast title and the list are hidden.
    if (names.size() > 0)
    {
      castInfo.setText(TextUtils.join(", ", names));
    }
    else
    {
      castTitle.setVisibility(View.GONE);
      castInfo.setVisibility(View.GONE);
    }

    mPurchaseButton = (Button)mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.vod_purchase_button);
    mPurchaseButton.setOnClickListener(this);
    // This must come after mVodData is read from the arguments above, because the button depends
    // on the vod's rental state.
    updatePurchaseButton();

    // The image buttons are only looked up in sliding layout. updatePlayBackButtons relies on
    // them, and updateActions only calls it in that layout.
    if (mIsSlidingLayout)
    {
      mAddToWatchListButton = (ImageView) mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.add_to_watchlist_button);
      ImageUtil.tintImageView(MainApplication.getContext(), mAddToWatchListButton, com.evvitix.ixonosott.temp1.R.color.standard_color_1);
      mAddToWatchListButton.setOnClickListener(this);

      mRemoveFromWatchListButton = (ImageView) mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.remove_from_watchlist_button);
      ImageUtil.tintImageView(MainApplication.getContext(), mRemoveFromWatchListButton, com.evvitix.ixonosott.temp1.R.color.standard_color_1);
      mRemoveFromWatchListButton.setOnClickListener(this);

      mPlayFromBookmarkButton = (ImageView) mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.play_from_bookmark_button);
      ImageUtil.tintImageView(MainApplication.getContext(), mPlayFromBookmarkButton, com.evvitix.ixonosott.temp1.R.color.standard_color_1);
      mPlayFromBookmarkButton.setOnClickListener(this);

      mPlayFromStartButton = (ImageView) mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.play_from_start_button);
      ImageUtil.tintImageView(MainApplication.getContext(), mPlayFromStartButton, com.evvitix.ixonosott.temp1.R.color.standard_color_1);
      mPlayFromStartButton.setOnClickListener(this);
    }

    // The screen capture is only loaded when an image URL was found. Otherwise the view keeps
    // whatever the layout gives it.
    if (!TextUtils.isEmpty(vodScreenCapture))
    {
      Glide.with(MainApplication.getContext()).load(vodScreenCapture).fitCenter().into(screenCaptureImage);
    }

    return mRootView;
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // This refreshes actions on every resume, so changes made while the fragment was hidden, such
    // as a rental or a new bookmark, are shown.
    updateActions();
  }

  /**
   * Handles activity return values. After a pin query the playback activity is launched if the pin was accepted. After an auth code query the
   * purchase loader is restarted with the returned extras. After playback the bookmark loader is restarted with the returned extras.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {

    // Depending on the result code do different actions
    if (resultCode == Activity.RESULT_OK)
    {

      // These request codes must match the ones used in startPinQueryActivity (1),
      // startAuthCodeQueryActivity (3) and startPlayBackActivity (5). Results with other codes or
      // a non-OK result code are ignored.
      switch (requestCode)
      {

        // PinQueryActivity
        case RequestCodes.REQUEST_PIN_QUERY:
          boolean result = data.getBooleanExtra("queryResult", false);
          if (result)
          {
            startPlayBackActivity();
          }
          break;

        // AuthCodeQueryActivity
        case 3:
          // deliver the auth code query result to the vod purchase loader
          Bundle bundle = data.getExtras();
          // This uses the same loader id as startPurchase. Restarting replaces any earlier
          // purchase loader and passes in the auth code extras as its arguments.
          getLoaderManager().restartLoader(15, bundle, mVodPurchaseCallback);
          break;

        // Playback activity
        case RequestCodes.REQUEST_VOD_POSITION:
          // after playback activity is finished, the resulting bookmark is updated to backend
          getLoaderManager().restartLoader(16, data.getExtras(), mVodBookmarkCallback);
          // Playback results restart loader 16. Its callback keeps these extras so that the
          // "playPosition" they carry can be stored once the backend call succeeds.
          break;
      }

    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(com.evvitix.ixonosott.temp1.R.menu.vod_details_actions, menu);
    mAddToWatchList = menu.findItem(com.evvitix.ixonosott.temp1.R.id.action_add_to_watchlist);
    mRemoveFromWatchList = menu.findItem(com.evvitix.ixonosott.temp1.R.id.action_remove_from_watchlist);
    mPlayFromBookmark = menu.findItem(com.evvitix.ixonosott.temp1.R.id.action_play_from_bookmark);
    mPlayFromStart = menu.findItem(com.evvitix.ixonosott.temp1.R.id.action_play_from_start);

    mAddToWatchList.setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(R.string.add_to_watchlist_action));
    mRemoveFromWatchList.setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(R.string.remove_from_watchlist_action));
    mPlayFromBookmark.setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(R.string.play_from_bookmark_action));
    mPlayFromStart.setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(R.string.play_from_start_action));

    ImageUtil.tintDrawable(MainApplication.getContext(), mAddToWatchList.getIcon(), com.evvitix.ixonosott.temp1.R.color.bar_icon);
    ImageUtil.tintDrawable(MainApplication.getContext(), mRemoveFromWatchList.getIcon(), com.evvitix.ixonosott.temp1.R.color.bar_icon);
    ImageUtil.tintDrawable(MainApplication.getContext(), mPlayFromBookmark.getIcon(), com.evvitix.ixonosott.temp1.R.color.bar_icon);
    ImageUtil.tintDrawable(MainApplication.getContext(), mPlayFromStart.getIcon(), com.evvitix.ixonosott.temp1.R.color.bar_icon);

    // updatePlayBackActions needs the four menu items found above. Because of that, it is only
    // called from here, and other updates go through invalidateOptionsMenu.
    updatePlayBackActions();

    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Handles the watchlist and playback menu actions.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {

    // bundle for the watchlist loader
    Bundle bundle = new Bundle();

    // Handle item selection
    int itemId = item.getItemId();
    if (itemId == com.evvitix.ixonosott.temp1.R.id.action_add_to_watchlist)
    {
      bundle.putInt("vod_id", mVodData.getId());
      bundle.putSerializable("watchlist", ActionTypes.ADD);
      // Add and remove share loader id 21, so a new request replaces one that is still pending.
      getLoaderManager().restartLoader(21, bundle, mVodWatchlistCallback);
      return true;
    }
    if (itemId == com.evvitix.ixonosott.temp1.R.id.action_remove_from_watchlist)
    {
      bundle.putInt("vod_id", mVodData.getId());
      bundle.putSerializable("watchlist", ActionTypes.REMOVE);
      getLoaderManager().restartLoader(21, bundle, mVodWatchlistCallback);
      return true;
    }
    if (itemId == com.evvitix.ixonosott.temp1.R.id.action_play_from_bookmark)
    {
      mResumePlayBack = true;
      // This must run before startPlayBackActivity, because the intent carries mVodData and the
      // rented state has to be set on it first.
      updateVodData(UpdateTypes.HISTORY, null);
      if (mVodData.isPinProtected())
      {
        // if vod has pin lock starts pin activity to launch playback
        // activity after successful pin query
        startPinQueryActivity();
      }
      else
      {
        // else starts playback activity
        startPlayBackActivity();
      }
      return true;
    }
    if (itemId == com.evvitix.ixonosott.temp1.R.id.action_play_from_start)
    {
      mResumePlayBack = false;
      updateVodData(UpdateTypes.HISTORY, null);
      if (mVodData.isPinProtected())
      {
        // if vod has pin lock starts pin activity to launch playback
        // activity after successful pin query
        startPinQueryActivity();
      }
      else
      {
        // else starts playback activity
        startPlayBackActivity();
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Update actions according to layout
   */
  private void updateActions()
  {

    if (mIsSlidingLayout)
    {
      // buttons on sliding panel are updated
      updatePlayBackButtons();
    }
    else
    {

      // if getActivity returns null, fragment is not attached to activity
      if (getActivity() != null)
      {

        // menu actions are recreated
        getActivity().invalidateOptionsMenu();

      }
    }
  }

  /**
   * Updates rent purchase button visibility.
   */
  private void updatePurchaseButton()
  {

    // A rented value of -1 means the vod has not been rented. Any other value hides the button,
    // and so does missing rental data.
    if (!(mVodData.getCustomerAccessRented() == -1) || mVodData.getTvodRentalData() == null)
    {
      // purchase button is not visible if vod has been rented or there is
      // no TvodRentalData
      mPurchaseButton.setVisibility(View.GONE);
    }
    else
    {

      Double price = mVodData.getTvodRentalData().getPrice();
      String currency = mVodData.getTvodRentalData().getCurrency();

      // vod purchase button is visible if vod is purchasable
      if (mVodData.getCustomerAccessTVodAvailable() || mVodData.getCustomerAccessTVodSeriesAvailable())
      {

        // set currency and price for button
        String rentPrice = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(R.string.vod_details_button_rent, price, currency);
        mPurchaseButton.setText(rentPrice);
        mPurchaseButton.setVisibility(View.VISIBLE);

      }
      else
      {
        mPurchaseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Updates watchlist and playback menu action visibilities.
   */
  private void updatePlayBackActions()
  {
    long timeStampGmt = TimeUtil.getCurrentUnixTime();
    long customerAccessActiveUntil = mVodData.getCustomerAccessActiveUntil();
    boolean customerAccessSVodAvailable = mVodData.getCustomerAccessSVodAvailable();
    boolean customerAccessTVodAvailable = mVodData.getCustomerAccessTVodAvailable();
    // Access counts as active only when an end time is set (not -1) and is still in the future.
    // For example, with an end of 1000, a current time of 999 gives true and 1000 gives false.
    boolean customerAccessTVodSeries = customerAccessActiveUntil != -1 && timeStampGmt < customerAccessActiveUntil;
    // Here -1 means not rented. updateVodData sets a timestamp on play or rental, which turns this
    // true.
    boolean customerAccessRented = !(mVodData.getCustomerAccessRented() == -1);

    if (mWatchlistEnabled)
    {
      if (mVodData.isWatchListed())
      {
        mAddToWatchList.setVisible(false);
        mRemoveFromWatchList.setVisible(true);
      }
      else
      {
        mAddToWatchList.setVisible(true);
        mRemoveFromWatchList.setVisible(false);
      }
    }
    else
    {
      mAddToWatchList.setVisible(false);
      mRemoveFromWatchList.setVisible(false);
    }

    // playback is possible for subscription vods, or for rented vods with tvod or still active access
    if (customerAccessSVodAvailable || ((customerAccessTVodAvailable || customerAccessTVodSeries) && customerAccessRented))
    {
      // The bookmark action is only offered when a stored position is above zero. Playing from the
      // start is always offered when playback is allowed.
      if (mVodData.getPositionSeconds() > 0)
      {
        mPlayFromBookmark.setVisible(true);
      }
      else
      {
        mPlayFromBookmark.setVisible(false);
      }
      mPlayFromStart.setVisible(true);
    }
    else
    {
      mPlayFromBookmark.setVisible(false);
      mPlayFromStart.setVisible(false);
    }
  }

  /**
   * This applies the same visibility rules as updatePlayBackActions, but to the sliding-layout
   * buttons. The two methods have to be kept in step.
   */
  private void updatePlayBackButtons()
  {

    long timeStampGmt = TimeUtil.getCurrentUnixTime();

    long customerAccessActiveUntil = mVodData.getCustomerAccessActiveUntil();
    boolean customerAccessSVodAvailable = mVodData.getCustomerAccessSVodAvailable();
    boolean customerAccessTVodAvailable = mVodData.getCustomerAccessTVodAvailable();
    boolean customerAccessTVodSeries = customerAccessActiveUntil != -1 && timeStampGmt < customerAccessActiveUntil;
    boolean customerAccessRented = !(mVodData.getCustomerAccessRented() == -1);

    if (mWatchlistEnabled)
    {
      if (mVodData.isWatchListed())
      {
        mAddToWatchListButton.setVisibility(View.GONE);
        mRemoveFromWatchListButton.setVisibility(View.VISIBLE);
      }
      else
      {
        mAddToWatchListButton.setVisibility(View.VISIBLE);
        mRemoveFromWatchListButton.setVisibility(View.GONE);
      }
    }
    else
    {
      mAddToWatchListButton.setVisibility(View.GONE);
      mRemoveFromWatchListButton.setVisibility(View.GONE);
    }

    // playback is possible for subscription vods, or for rented vods with tvod or still active access
    if (customerAccessSVodAvailable || ((customerAccessTVodAvailable || customerAccessTVodSeries) && customerAccessRented))
    {
      if (mVodData.getPositionSeconds() > 0)
      {
        mPlayFromBookmarkButton.setVisibility(View.VISIBLE);
      }
      else
      {
        mPlayFromBookmarkButton.setVisibility(View.GONE);
      }
      mPlayFromStartButton.setVisibility(View.VISIBLE);
    }
    else
    {
      mPlayFromBookmarkButton.setVisibility(View.GONE);
      mPlayFromStartButton.setVisibility(View.GONE);
    }
  }

  /**
   * Starts authorization activity if purchasing requires authorization. Handles purchasing.
   */
  private void startPurchase()
  {
    // purchasing with authCode, starts activity to request authCode from user.
    if (mVodData.getTvodRentalData().getRequiresAuthCode())
    {

      startAuthCodeQueryActivity();

    }
    else
    {
      // no query result when purchasing without authCode
      Bundle bundle = new Bundle();
      // The auth-code path goes through AuthCodeQueryActivity instead and restarts this same
      // loader from onActivityResult.
      bundle.putString("queryResult", null);

      getLoaderManager().restartLoader(15, bundle, mVodPurchaseCallback);
    }

  }

  private void startPinQueryActivity()
  {
    startActivityForResult(new Intent(MainApplication.getContext(), PinQueryActivity.class), RequestCodes.REQUEST_PIN_QUERY);
  }

  private void startAuthCodeQueryActivity()
  {
    startActivityForResult(new Intent(MainApplication.getContext(), AuthCodeQueryActivity.class), 3);
  }

  private void startPlayBackActivity()
  {
    Intent intent = new Intent(MainApplication.getContext(), VodPlaybackActivity.class);
    // Playback receives the current vod state along with the resume flag set by whichever play
    // action was chosen.
    intent.putExtra("vodData", mVodData);
    intent.putExtra("resumePlayback", mResumePlayBack);
    intent.putParcelableArrayListExtra("assetsData", mAssetsData);
    startActivityForResult(intent, RequestCodes.REQUEST_VOD_POSITION);
  }

  /**
   * Updates the watchlist, history, rental or bookmark state of the vod and notifies the listener when the data changed or the vod
   * landing page is not used.
   *
   * @param updateType
   * @param bundle
   */
  private void updateVodData(UpdateTypes updateType, Bundle bundle)
  {
    boolean watchlistChanged = false;
    boolean historyAdded = false;
    boolean rentalsAdded = false;
    boolean dataUpdated = false;

    boolean vodLandingPage = getResources().getBoolean(com.evvitix.ixonosott.temp1.R.bool.vod_landing_page);

    // Updating vod data
    switch (updateType)
    {
      // vod is added to or removed from watchlist.
      case WATCHLIST:
        // The bundle must hold the "watchlist" action type. Only the watchlist callback passes a
        // bundle for this update type.
        ActionTypes actionType = (ActionTypes)bundle.getSerializable("watchlist");
        if (actionType.equals(ActionTypes.ADD))
        {
          // Adding stores the current time, narrowed to int, as the watchlist value. Removing
          // stores -1.
          mVodData.setWatchListed((int)TimeUtil.getCurrentUnixTime());
          watchlistChanged = VodUtils.addToWatchlist(mVodData);
        }
        else
        {
          mVodData.setWatchListed(-1);
          watchlistChanged = VodUtils.removeFromWatchlist(mVodData);
        }
        break;

      // vod is played.
      case HISTORY:
        // The vod is only marked as rented and added to history the first time. Replaying an
        // already rented vod keeps the original rental time and does not add it again.
        if (mVodData.getCustomerAccessRented() == -1)
        {
          mVodData.setCustomerAccessRentedAs(mVodData.getType());
          mVodData.setCustomerAccessRented(TimeUtil.getCurrentUnixTime());
          historyAdded = VodUtils.addToHistory(mVodData);
        }
        break;

      // vod is rented.
      case RENTALS:
        // This uses the same rule as HISTORY. Whichever of play or rental happens first records
        // the rental time, and the other then leaves it unchanged.
        if (mVodData.getCustomerAccessRented() == -1)
        {
          mVodData.setCustomerAccessRentedAs(mVodData.getType());
          mVodData.setCustomerAccessRented(TimeUtil.getCurrentUnixTime());
          rentalsAdded = VodUtils.addToRentals(mVodData);
        }
        break;

      // vod playback position is stored.
      case BOOKMARK:
        long playPosition = bundle.getLong("playPosition", -1);
        // The long is narrowed to int before storing. If the key is missing, -1 is stored, which
        // hides the play-from-bookmark action.
        mVodData.setPositionSeconds((int)playPosition);
        dataUpdated = VodUtils.updateData(mVodData);
        break;
    }

    // Without the landing page the listener is told about every update. With the landing page it
    // is only told when a VodUtils call reported a change. A null listener is skipped.
    if ((!vodLandingPage || watchlistChanged || historyAdded || rentalsAdded || dataUpdated) && mListener != null)
    {
      mListener.onVodDataUpdated(mVodData);
    }
  }

  @Override
  public void onClick(View view)
  {
    Bundle bundle = new Bundle();
    int id = view.getId();
    if (id == com.evvitix.ixonosott.temp1.R.id.add_to_watchlist_button)
    {
      // bundle for the watchlist loader
      bundle.putInt("vod_id", mVodData.getId());
      bundle.putSerializable("watchlist", ActionTypes.ADD);
      getLoaderManager().restartLoader(21, bundle, mVodWatchlistCallback);
    }
    else if (id == com.evvitix.ixonosott.temp1.R.id.remove_from_watchlist_button)
    {
      // bundle for the watchlist loader
      bundle.putInt("vod_id", mVodData.getId());
      bundle.putSerializable("watchlist", ActionTypes.REMOVE);
      getLoaderManager().restartLoader(21, bundle, mVodWatchlistCallback);
    }
    else if (id == com.evvitix.ixonosott.temp1.R.id.play_from_bookmark_button)
    {
      mResumePlayBack = true;
      updateVodData(UpdateTypes.HISTORY, null);
      if (mVodData.isPinProtected())
      {
        // if vod has pin lock starts pin activity to launch playback
        // activity after successful pin query
        startPinQueryActivity();
      }
      else
      {
        // else starts playback activity
        startPlayBackActivity();
      }
    }
    else if (id == com.evvitix.ixonosott.temp1.R.id.play_from_start_button)
    {
      mResumePlayBack = false;
      updateVodData(UpdateTypes.HISTORY, null);
      if (mVodData.isPinProtected())
      {
        // if vod has pin lock starts pin activity to launch playback
        // activity after successful pin query
        startPinQueryActivity();
      }
      else
      {
        // else starts playback activity
        startPlayBackActivity();
      }
    }
    else if (id == com.evvitix.ixonosott.temp1.R.id.vod_purchase_button)
    {
      // Check if authCode is required for purchasing
      startPurchase();
    }
  }

  public boolean isLoading()
  {
    return mIsLoading;
  }

}
