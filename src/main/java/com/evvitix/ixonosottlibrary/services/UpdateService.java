/*
 * Android started service that polls the backend on a background HandlerThread, fetching channels,
 * recordings, VOD providers and news as the feature flags allow. Each response is compared with
 * the previous one, which is held in static fields. One local broadcast per pass reports which
 * features have content, which changed, whether the day rolled over and whether the session
 * expired. onCreate builds the thread, handler and clients; onStartCommand posts a runnable that
 * reposts itself; onDestroy quits the thread.
 */
package com.evvitix.ixonosottlibrary.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.ChannelsData;
import com.evvitix.ixonosottlibrary.data.GenericData;
import com.evvitix.ixonosottlibrary.data.NewsData;
import com.evvitix.ixonosottlibrary.data.RecordingsData;
import com.evvitix.ixonosottlibrary.data.VodProviderData;
import com.evvitix.ixonosottlibrary.data.VodProvidersData;
import com.evvitix.ixonosottlibrary.json.JsonValues;
import com.evvitix.ixonosottlibrary.utils.HttpUtils;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateService extends Service {
    public final static String TAG = "UpdateService";

    /**
     * 180000 ms is three minutes. The delay starts after a pass ends, so the real period is three
     * minutes plus the time the fetches take.
     */
    private static final long UPDATE_INTERVAL = 180000L;

    private volatile HandlerThread mHandlerThread;
    private ServiceHandler mServiceHandler;

    /**
     * One map is shared by the fetches that take parameters. The channel fetch puts "include"
     * without clearing, which replaces the news include from the last pass. Recordings and news
     * clear the map first.
     */
    private Map<String, Iterable> mQueryParams = new LinkedHashMap<>();

    private RestClient mRestClient;

    /**
     * -1 means no channel fetch has run yet in this process. The field is static, so it outlives
     * one service instance.
     */
    private static long sLastUpdateSystemTime = -1;

    public final static String ACTION_SERVICE_UPDATE = "com.evvitix.ixonosottlibrary.services.ACTION_SERVICE_UPDATE";
    public final static String INTENT_EXTRA_DAY_CHANGED = "INTENT_EXTRA_DAY_CHANGED";
    public final static String INTENT_EXTRA_ENABLE_FLAGS = "INTENT_EXTRA_ENABLE_FLAGS";
    public final static String INTENT_EXTRA_UPDATE_FLAGS = "INTENT_EXTRA_UPDATE_FLAGS";
    public final static String INTENT_EXTRA_SESSION_EXPIRED = "INTENT_EXTRA_SESSION_EXPIRED";
    public final static String INTENT_EXTRA_UNREAD_NEWS_COUNT = "INTENT_EXTRA_UNREAD_NEWS_COUNT";
    public final static String INTENT_EXTRA_FEATURE_FLAGS = "INTENT_EXTRA_FEATURE_FLAGS";

    /**
     * The previous responses start as empty objects. A change is only checked once the stored
     * previous response reports success.
     */
    private static ChannelsData sEpgInfoPrev = new ChannelsData();
    private static RecordingsData sRecInfoPrev = new RecordingsData();
    private static VodProvidersData sVodInfoPrev = new VodProvidersData();
    private static NewsData sNewsInfoPrev = new NewsData();

    private LocalBroadcastManager mLocalBroadcastManager;

    private EnumSet<FeatureOptions> mFeatureFlags;

    /**
     * The three enums share members. EnableOptions marks features that have content, UpdateOptions
     * marks features that changed since the last pass, and FeatureOptions picks which features to
     * fetch.
     */
    public enum EnableOptions {
        CHANNELS, RECORDINGS, VOD, NEWS
    }

    public enum UpdateOptions {
        CHANNELS, RECORDINGS, VOD, NEWS
    }

    public enum FeatureOptions {
        CHANNELS, RECORDINGS, VOD, NEWS
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mHandlerThread = new HandlerThread("UpdateService.HandlerThread");
        mHandlerThread.start();

        mServiceHandler = new ServiceHandler(mHandlerThread.getLooper());
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
        mRestClient = new RestClient(getBaseContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, and some intents lack the extra; in both cases
        // all four features are fetched. Each call replaces the flags that the running passes
        // read.
        if (intent != null && intent.hasExtra(INTENT_EXTRA_FEATURE_FLAGS))
            mFeatureFlags = (EnumSet<FeatureOptions>) intent.getSerializableExtra(INTENT_EXTRA_FEATURE_FLAGS);
        else
            mFeatureFlags = EnumSet.of(FeatureOptions.CHANNELS, FeatureOptions.RECORDINGS, FeatureOptions.VOD, FeatureOptions.NEWS);

        // Each call posts a new runnable, which then reposts itself at the end of every pass.
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION_SERVICE_UPDATE);

                EnumSet<EnableOptions> enableFlags = EnumSet.noneOf(EnableOptions.class);
                EnumSet<UpdateOptions> updateFlags = EnumSet.noneOf(UpdateOptions.class);

                boolean epgDataChanged = false;
                boolean dayChanged = false;
                boolean sessionExpired = false;

                // fetch channels
                if (mFeatureFlags.contains(FeatureOptions.CHANNELS)) {
                    ChannelsData resp;

                    mQueryParams.put("include", Collections.singletonList(JsonValues.EPG_INFO));
                    resp = mRestClient.getChannels(mQueryParams, false);

                    // The expiry flag is ORed across fetches, so one expired response marks the
                    // whole pass.
                    sessionExpired = getSessionExpired(resp, sessionExpired);

                    if (resp.getChannels().size() > 0)
                        enableFlags.add(EnableOptions.CHANNELS);

                    // A day change is only possible after an earlier pass. For example, a pass at
                    // 23:59 followed by one at 00:02 sets dayChanged and flags channels without
                    // comparing EPG data.
                    if (sLastUpdateSystemTime != -1 && !TimeUtil.isToday(sLastUpdateSystemTime)) {
                        dayChanged = true;
                        updateFlags.add(UpdateOptions.CHANNELS);
                    } else {
                        if (sEpgInfoPrev.isSuccessfulResponse()) {
                            if (hasEpgChanged(resp, sEpgInfoPrev)) {
                                epgDataChanged = true;
                                updateFlags.add(UpdateOptions.CHANNELS);
                            }
                        }
                    }

                    // The timestamp and the response are stored even when the fetch failed. A
                    // failed response only stops the next pass's comparison.
                    sLastUpdateSystemTime = System.currentTimeMillis();
                    sEpgInfoPrev = resp;
                }

                // fetch recordings
                if (mFeatureFlags.contains(FeatureOptions.RECORDINGS)) {
                    mQueryParams.clear();
                    mQueryParams.put("include", Arrays.asList(JsonValues.NPVR_SPACE_TOTALS, JsonValues.NPVR_RECORDINGS_IDS));
                    RecordingsData resp = mRestClient.getRecordings(mQueryParams);
                    sessionExpired = getSessionExpired(resp, sessionExpired);

                    // Recordings count as available when the total hour quota is above zero, even
                    // if no recordings exist.
                    if (resp.getRecordingTotalSpace().getHoursTotal() > 0)
                        enableFlags.add(EnableOptions.RECORDINGS);

                    if (sRecInfoPrev.isSuccessfulResponse()) {
                        if (hasRecordingsChanged(resp, sRecInfoPrev))
                            updateFlags.add(UpdateOptions.RECORDINGS);
                    }

                    sRecInfoPrev = resp;
                }

                // fetch VOD providers
                if (mFeatureFlags.contains(FeatureOptions.VOD)) {
                    // The provider fetch passes null rather than the shared map.
                    VodProvidersData resp = mRestClient.getVodProviders(null);
                    sessionExpired = getSessionExpired(resp, sessionExpired);

                    if (resp.getProviderData().size() > 0)
                        enableFlags.add(EnableOptions.VOD);

                    if (sVodInfoPrev.isSuccessfulResponse()) {
                        if (hasVodsChanged(resp, sVodInfoPrev))
                            updateFlags.add(UpdateOptions.VOD);
                    }

                    sVodInfoPrev = resp;
                }

                // fetch news
                if (mFeatureFlags.contains(FeatureOptions.NEWS)) {
                    mQueryParams.clear();
                    mQueryParams.put("include", Arrays.asList(JsonValues.COUNTS, JsonValues.NEWS_IDS));
                    NewsData resp = mRestClient.getNews(mQueryParams);

                    sessionExpired = getSessionExpired(resp, sessionExpired);

                    if (resp.getTotalCount() > 0)
                        enableFlags.add(EnableOptions.NEWS);

                    if (sNewsInfoPrev.isSuccessfulResponse()) {
                        if (hasNewsChanged(resp, sNewsInfoPrev))
                            updateFlags.add(UpdateOptions.NEWS);
                    }

                    sNewsInfoPrev = resp;

                    // The unread count is only added when news is fetched, so receivers cannot
                    // count on this extra.
                    intent.putExtra(INTENT_EXTRA_UNREAD_NEWS_COUNT, resp.getUnreadCount());
                }

                // Only a day change or an EPG change clears the HTTP cache; changes in recordings,
                // VOD or news do not.
                if (dayChanged || epgDataChanged)
                    HttpUtils.deleteHttpCache();

                intent.putExtra(INTENT_EXTRA_DAY_CHANGED, dayChanged);
                // EnumSet is Serializable, so the flags go in as serializable extras and come out
                // with getSerializableExtra, as the feature flags do above.
                intent.putExtra(INTENT_EXTRA_ENABLE_FLAGS, enableFlags);
                intent.putExtra(INTENT_EXTRA_UPDATE_FLAGS, updateFlags);
                intent.putExtra(INTENT_EXTRA_SESSION_EXPIRED, sessionExpired);

                mLocalBroadcastManager.sendBroadcast(intent);

                mServiceHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        });

        // After the process is killed, the system restarts the service with a null intent. The
        // null-intent check at the top of this method handles that case.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops pending messages, including the delayed next pass, which ends
        // the polling loop.
        mHandlerThread.quit();
    }

    /**
     * Returns true when the channel counts differ, a channel ID is missing from the old data, an
     * old EPG last-update is earlier than the new one, or a customerHasChannel value differs. The
     * loop stops at the first difference, and two empty lists give false. For example, 10 channels
     * in both lists with one last-update going from 100 to 150 gives true.
     */
    public boolean hasEpgChanged(ChannelsData newData, ChannelsData oldData) {
        boolean result = false;

        if (newData.getChannels().size() != oldData.getChannels().size())
            return true;

        for (ChannelData channelData : newData.getChannels()) {
            ChannelData oldChannel = oldData.getChannelById(channelData.getChannelId());
            if (oldChannel != null) {
                result = (oldChannel.getEPGData().getLastUpdate() < channelData.getEPGData().getLastUpdate() ||
                        oldChannel.customerHasChannel() != channelData.customerHasChannel());
            } else {
                result = true;
            }

            if (result) break;
        }

        return result;
    }

    /**
     * Only IDs that are new count. Old {1,2,3} against new {1,2} gives false, and against new
     * {1,2,4} gives true.
     */
    public boolean hasRecordingsChanged(RecordingsData newData, RecordingsData oldData) {
        boolean result = false;

        for (int id : newData.getRecordingIds()) {
            result = !oldData.getRecordingIds().contains(id);
            if (result) break;
        }

        return result;
    }

    /**
     * A provider counts as changed only when its ID is not found in the old data; removed
     * providers leave the result false.
     */
    public boolean hasVodsChanged(VodProvidersData newData, VodProvidersData oldData) {
        boolean result = false;

        for (VodProviderData data : newData.getProviderData()) {
            result = oldData.getProvider(data.getId()) == null;
            if (result) break;
        }

        return result;
    }

    /**
     * Same rule as for recordings: only news IDs absent from the old list make this true.
     */
    public boolean hasNewsChanged(NewsData newData, NewsData oldData) {
        boolean result = false;

        for (int id : newData.getNewsIds()) {
            result = !oldData.getNewsIds().contains(id);
            if (result) break;
        }

        return result;
    }

    // return codes 602 and 409 mean the session is no longer valid
    private boolean getSessionExpired(GenericData data, boolean sessionExpired) {
        // The incoming flag is carried forward, so once it is true it stays true for the rest of
        // the pass.
        return sessionExpired ||
                (data.getReturnCode() == 602) ||
                (data.getReturnCode() == 409);
    }

    @Override
    public IBinder onBind(Intent intent) {

        // The service does not provide bound access
        return null;
    }

    /**
     * handleMessage is empty because the service only posts Runnables, and a Handler runs those
     * directly without calling handleMessage.
     */
    private final class ServiceHandler extends Handler {
        private ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }
}
