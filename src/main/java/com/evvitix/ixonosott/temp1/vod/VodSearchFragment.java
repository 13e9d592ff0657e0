/*
 * Implements a VOD search screen: typing in the text box schedules a delayed search, which
 * restarts a single loader that fetches results through VodDataLoader. mDialed is the shared state
 * between these steps: the TextWatcher and the delayed runnable set it, and onCreateLoader reads
 * it when it builds the loader. onLoadFinished then shows the list, the no-results view or the
 * error view, or starts the login screen. mIsLoading is true from loader creation until results
 * arrive, and item clicks are ignored while it is set. Taps on results go to the host through
 * OnVodSearchFragmentListener.
 */
package com.evvitix.ixonosott.temp1.vod;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosottlibrary.R;
import com.evvitix.ixonosottlibrary.data.VodData;
import com.evvitix.ixonosottlibrary.data.VodsData;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

public class VodSearchFragment extends Fragment implements View.OnClickListener,
        VodSearchAdapter.OnVodSearchAdapterListener,
        LoaderManager.LoaderCallbacks<VodsData>{
    public static final String TAG = VodSearchFragment.class.getSimpleName();

    /**
     * Callbacks to the host; onActivityCreated is forwarded only when the fragment is created
     * fresh, not when it is restored from saved state.
     */
    public interface OnVodSearchFragmentListener {
        void onVodClicked(VodData vodData);
        void onActivityCreated(Bundle savedInstanceState);
    }

    private OnVodSearchFragmentListener mListener;
    private EditText mTextInput;
    private RecyclerView mVodListView;
    private ProgressBar mVodProgressBar;
    private VodSearchAdapter mVodSearchAdapter;
    private LinearLayoutManager mVodLinearLayoutManager;
    /**
     * Holds the last successful result set; it is replaced in onLoadFinished and reset to an empty
     * instance in onLoaderReset.
     */
    private VodsData mVodsData = new VodsData();
    private View mErrorView;
    private View mNotFoundView;
    /**
     * True from onCreateLoader until onLoadFinished; onVodClicked ignores taps while it is set.
     */
    private boolean mIsLoading = false;
    private View mRootView;
    private static final int VOD_LOAD_LIMIT = 60;
    /**
     * Marker value stored in mDialed to mean "query cleared". The TextWatcher checks for it so
     * that shortening the input to one character triggers a single reset load, not one per
     * keystroke.
     */
    private final String mClearString = "lksdjfkldsjfgkjbhi4utjdsfniu43i49bu";
    private String mDialed = mClearString;
    /**
     * A query must be longer than this many characters before it is searched. For example, "a"
     * does not start a search but "ab" does.
     */
    private final int mCharLen = 1;
    /**
     * String.matches must match the whole input, so this regex accepts only an input that is
     * exactly one asterisk.
     */
    private final String mWildcard = "\\*";
    private final Context mContext = MainApplication.getContext();
    private Handler mHandler;

    public void setListener(OnVodSearchFragmentListener listener) {
        mListener = listener;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation changes).
     */
    public VodSearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so mDialed and mVodsData are kept, while
        // the views are rebuilt in onCreateView.
        setRetainInstance(true);
        setHasOptionsMenu(false);
    }

    /**
     * Needs onCreateView to have run first, because mVodSearchAdapter is created there.
     */
    public void updateVodData(VodData vodData) {
        mVodsData.updateVODsData(vodData);
        mVodSearchAdapter.updateVODsData(vodData);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(com.evvitix.ixonosott.temp1.R.layout.fragment_vod_search, container, false);

        mErrorView = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.error_view);
        ((TextView) mErrorView.findViewById(com.evvitix.ixonosott.temp1.R.id.error_text)).setText(TranslationUtils.getInstance(mContext).getTranslation(R.string.general_error));
        mNotFoundView = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.not_found_search);
        ((TextView) mNotFoundView.findViewById(com.evvitix.ixonosott.temp1.R.id.not_found_text)).setText(TranslationUtils.getInstance(mContext).getTranslation(R.string.vod_search_no_results));
        mVodProgressBar = (ProgressBar) mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.vod_search_list_loading_indicator);
        mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.error_refresh_btn).setOnClickListener(this);
        mVodSearchAdapter = new VodSearchAdapter(mContext);
        mVodSearchAdapter.setListener(this);
        mVodLinearLayoutManager = new LinearLayoutManager(getActivity());
        mVodListView = (RecyclerView) mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.vod_search_list);
        mVodListView.setLayoutManager(mVodLinearLayoutManager);
        mVodListView.setAdapter(mVodSearchAdapter);

        mTextInput = (EditText) mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.search_text_input);
        // Enter only hides the keyboard and consumes the key; the search itself still comes from
        // the delayed timer started by the TextWatcher.
        mTextInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });


        mTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Trace: typing "ab" when mDialed is "x" schedules a search. After one second the
                // runnable sets mDialed to "ab" and loads.
                if (!mDialed.equals(mTextInput.getText().toString()) && mTextInput.length() > mCharLen) {
                    startTimer();
                } else if (mTextInput.getText().toString().matches(mWildcard)) {
                    startTimer();
                } else if ((mDialed.length() > mCharLen || mDialed.matches("")) && !mDialed.matches(mClearString)) {
                    mDialed = mClearString;
                    startTimer();
                }
            }
        });

        return mRootView;
    }

    /**
     * Runs one second after the last qualifying edit. If the input is one ordinary character,
     * mDialed keeps whatever the TextWatcher left there (such as the marker) and the loader is
     * restarted with it.
     */
    final private Runnable mUpdateRunnable = new Runnable() {
        public void run() {
            // a lone wildcard searches with an empty query
            if (mTextInput.length() > mCharLen) {
                mDialed = mTextInput.getText().toString();
            } else if (mTextInput.getText().toString().matches(mWildcard)) {
                mDialed = "";
            }
            restartLoader(mDialed);
        }
    };

    /**
     * Debounce: each call cancels the pending runnable and posts a new one, so only the last edit
     * within one second triggers a load. The Handler is created on the calling thread, here the UI
     * thread.
     */
    private void startTimer() {
        stopTimer();
        mHandler = new Handler();
        mHandler.postDelayed(mUpdateRunnable, 1000);
    }

    private void stopTimer() {
        if(mHandler != null) {
            mHandler.removeCallbacks(mUpdateRunnable);
            mHandler=null;
        }
    }


    /**
     * Called when a new Loader needs to be created. This fragment only uses one loader, so we don't care
     * about checking the id.
     */
    @Override
    public Loader<VodsData> onCreateLoader(int loaderId, Bundle bundle) {
        // mDialed is read here when the loader is built, so callers must set it before restarting
        // the loader, as restartLoader(String) does.
        mIsLoading = true;
        mVodProgressBar.setVisibility(View.VISIBLE);
        return new VodDataLoader(MainApplication.getContext(), "search", mDialed,
                -1, -1);
    }

    /**
     * Called when a Loader has finished retrieving its data.
     */
    @Override
    public void onLoadFinished(Loader<VodsData> loader, VodsData vodsData) {
        mErrorView.setVisibility(View.GONE);
        mVodProgressBar.setVisibility(View.GONE);
        // Outcomes not covered by these cases change nothing except hiding the progress bar and
        // error view and clearing mIsLoading.
        switch (ErrorUtil.getResponseStatus(vodsData)){
            case ERROR:
                // Clearing the text re-enters the TextWatcher. Because mDialed is now empty, it is
                // switched to the marker and another load is scheduled one second later.
                mDialed = "";
                mTextInput.setText("");
                mErrorView.setVisibility(View.VISIBLE);
                break;
            case SUCCESS:
                mVodsData = vodsData;
                mVodSearchAdapter.addAll(vodsData, true);
                // The no-results view is shown only when the successful result list is empty.
                mNotFoundView.setVisibility(vodsData.getVODData().isEmpty() ? View.VISIBLE : View.GONE);
                break;
            case TOKEN_EXPIRED:
                ErrorUtil.startLoginActivity(getActivity());
                break;
        }
        mIsLoading = false;
    }

    /**
     * Called when a previously created loader is being reset, and thus making its data unavailable. The
     * application should at this point remove any references it has to the VODId Loader's data.
     */
    @Override
    public void onLoaderReset(Loader<VodsData> loader) {
        // Drops references to the old data, as the loader contract requires.
        mVodsData = new VodsData();
        mVodSearchAdapter.clear();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.evvitix.ixonosott.temp1.R.id.error_refresh_btn) {
            mErrorView.setVisibility(View.GONE);
            // Retries with the current mDialed under the same loader id that every restart in this
            // class uses.
            getLoaderManager().restartLoader(8, null, this);
        }
    }

    @Override
    public void onVodClicked(VodData vodData) {
        // Taps are ignored while results are loading.
        if (mListener != null && !mIsLoading) {
            hideKeyboard();
            mListener.onVodClicked(vodData);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mListener != null) {

            // Forwarded only on the first creation, not after the state is restored.
            if (savedInstanceState == null){
                mListener.onActivityCreated(savedInstanceState);
            }
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public void setProgressBarVisibility(int visibility) {
        if(mVodProgressBar != null) {
            mVodProgressBar.setVisibility(visibility);
        }
    }

    /**
     * Scroll list to position and offset
     */
    public void scrollToPosition(int position, int offset) {
        mVodLinearLayoutManager.scrollToPositionWithOffset(position, offset);
    }

    public void reloadContent() {
        getLoaderManager().restartLoader(8, null, this);
    }

    public void restartLoader(String str) {
        mDialed = str;
        // Restarting discards the running load, and onCreateLoader then builds a new one from the
        // updated mDialed.
        getLoaderManager().restartLoader(8, null, this);
    }

    private void hideKeyboard() {
        // Hides the soft keyboard of the window that holds the search input.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTextInput.getApplicationWindowToken(), 0);
    }
}
