/*
 * Loads the channel list in the background through RestClient and keeps the result for the
 * loader's lifetime. On the first delivery, when post-processing is on, it reads the EPG window
 * from the epg_from and epg_to parameters and runs each channel's programs through
 * EpgUtil.preparePrograms for that window. Later starts reload only when content has changed, and
 * a reset drops the kept result so the next start loads again.
 */
package com.evvitix.ixonosott.temp1.common;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.ChannelsData;
import com.evvitix.ixonosottlibrary.data.ProgramData;

import java.util.List;
import java.util.Map;

public class ChannelsLoader extends AsyncTaskLoader<ChannelsData> {
    public static final String TAG = ChannelsLoader.class.getSimpleName();
    /**
     * Request parameters; with post-processing on, epg_from and epg_to must be present and their
     * first values must be Long.
     */
    private Map<String, Iterable> mParams;
    /**
     * Last delivered result; null means nothing has been kept yet, which both triggers a load on
     * start and allows post-processing.
     */
    private ChannelsData mChannelsData;
    private Boolean mUseCache;
    private Boolean mPostProcess;

    public ChannelsLoader(Context context, Map<String, Iterable> params, boolean useCache, boolean postProcess) {
        super(context);
        this.mParams = params;
        this.mUseCache = useCache;
        this.mPostProcess = postProcess;
    }

    @Override
    public ChannelsData loadInBackground() {
        return (new RestClient(getContext())).getChannels(mParams, mUseCache);
    }

    @Override
    public void deliverResult(ChannelsData data) {
        if (isReset()) {
            return;
        }
        long epgFrom = -1, epgTo = -1;

        // Post-processing runs only while nothing is kept, so results after the first are
        // delivered as received.
        if(mChannelsData == null && mPostProcess) {
            // Only the first value of each iterable is used; an empty one leaves the bound at -1.
            for (Object paramValue : mParams.get("epg_from")) {
                epgFrom = (Long) paramValue;
                break;
            }
            for (Object paramValue : mParams.get("epg_to")) {
                epgTo = (Long) paramValue;
                break;
            }

            // -1 marks a bound that was not found, and then the programs are left unchanged.
            if(epgFrom != -1 && epgTo != -1) {
                for (ChannelData channelData : data.getChannels()) {
                    List<ProgramData> programDataList = channelData.getEPGData().getProgramData();
                    programDataList = EpgUtil.preparePrograms(programDataList, epgFrom, epgTo);
                    channelData.getEPGData().setProgramData(programDataList);
                }
            }
        }

        // Kept even when the loader is stopped; it is handed on to callbacks only while started.
        mChannelsData = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }


    @Override
    protected void onStartLoading() {
        // Loads when content has changed or nothing is kept yet; otherwise no new load starts
        // here.
        if (takeContentChanged()) {
            forceLoad();
        } else if (mChannelsData == null) {
            forceLoad();
        }
    }


    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }


    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Dropping the result lets the next start load again and lets post-processing run again.
        if (mChannelsData != null) {
            mChannelsData = null;
        }
    }

    @Override
    public void onCanceled(ChannelsData data) {
        super.onCanceled(data);
    }

}
