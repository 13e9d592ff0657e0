package com.evvitix.ixonosottlibrary.utils;

import com.evvitix.ixonosottlibrary.data.RecordingData;
import com.evvitix.ixonosottlibrary.data.RecordingDeleteData;
import com.evvitix.ixonosottlibrary.data.RecordingSpaceData;
import com.evvitix.ixonosottlibrary.data.RecordingsData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the recordings list and a lookup map from channel/start key to recording id. Every change
 * to the list goes through these methods so that the two stay in step.
 */
public class RecordingsUtils {
	public static final String TAG = "RecordingsUtils";
	private static final long RECORDINGS_POLL_START_DELAY = 1000; // One second
	private static final long RECORDINGS_POLL_INTERVAL = 300000; // 5 minutes
	/**
	 * -1 means no data is loaded, or the data was reset. Otherwise this holds the Unix time in
	 * seconds of the last change.
	 */
	private static long sRecordingsUpdated = -1;

	private static RecordingsData sRecordings = new RecordingsData();
	private static Map<String, Integer> sRecordingsHashArray = new HashMap<String, Integer>();

	/**
	 * Set the recordings data
	 * 
	 * @param recordings
	 */
	public synchronized static void setRecordingData(RecordingsData recordings) {
		// A null argument keeps the current data. A non-null one replaces the list and rebuilds
		// the lookup map from scratch.
		if (recordings != null) {
			reset();
			List<RecordingData> rData = recordings.getRecordings();
			int rSize = rData.size();
			for (int i = 0; i < rSize; i++) {
				addToHashArray(rData.get(i));
			}
			sRecordings = recordings;
			sRecordingsUpdated = TimeUtil.getCurrentUnixTime();
		}
	}

	/**
	 * Returns the whole recordings data object
	 * 
	 * @return recordingsData
	 */
	public synchronized static RecordingsData getRecordingData() {
		// This returns the stored instance itself. Changes made through it are not mirrored into
		// the lookup map.
		return sRecordings;
	}

	/**
	 * Returns if recording exists
	 * 
	 * @param channelId
	 * @param startTime
	 * @return recording exists
	 */
	public synchronized static boolean isProgramRecorded(int channelId,
			long startTime) {
		return sRecordingsHashArray.containsKey(generateRecordingKey(
				channelId, startTime));
	}

	/**
	 * Return the recording id by given channel and startTime
	 * 
	 * @param channelId
	 * @param startTime
	 * @return recordingId or -1 if the recording is not found
	 */
	public synchronized static int getRecordingId(int channelId, long startTime) {
		Integer result = sRecordingsHashArray.get(
				generateRecordingKey(channelId, startTime));
		if (result != null) {
			return result.intValue();
		}

		return -1;
	}

	/**
	 * Return the recording by given channel and startTime
	 * 
	 * @param channelId
	 * @param startTime
	 * @return recording
	 */
	public synchronized static RecordingData getRecording(int channelId,
			long startTime) {
		// -1 is the not-found marker, so a recording whose id is -1 is never returned here.
		int recId = getRecordingId(channelId, startTime);
		if (recId != -1) {
			for (RecordingData rec : sRecordings.getRecordings()) {
				if (recId == rec.getId()) {
					return rec;
				}
			}
		}

		// If recording is not found return default
		return new RecordingData();
	}

	/**
	 * Reset the stored recordings
	 */
	private synchronized static void reset() {
		sRecordingsUpdated = -1;
		sRecordings = new RecordingsData();
		sRecordingsHashArray.clear();
	}

	/**
	 * Removed deleted recordings
	 * 
	 * @param deletedRecordings
	 */
	public synchronized static void removeRecordings(
			List<RecordingDeleteData> deletedRecordings) {
		if (deletedRecordings != null) {
			for (RecordingDeleteData deleted : deletedRecordings) {
				for (RecordingData rec : sRecordings.getRecordings()) {
					if (rec.getId() == deleted.getNPVRRecordingId()) {
						// Removing inside the for-each is only possible because the loop breaks
						// right after. Continuing to iterate would throw
						// ConcurrentModificationException.
						sRecordings.getRecordings().remove(rec);
						removeFromHashArray(deleted.getNPVRRecordingId());
						// The timestamp changes only when something was actually removed.
						sRecordingsUpdated = TimeUtil.getCurrentUnixTime();
						break;
					}
				}
			}
		}
	}

	/**
	 * Add recording to the collection
	 * 
	 * @param recording
	 */
	public synchronized static void addRecording(RecordingData recording) {
		if (recording != null) {
			// A recording with the same channel and start key overwrites the earlier map entry.
			// The list still keeps both.
			addToHashArray(recording);
			sRecordings.getRecordings().add(recording);
			sRecordingsUpdated = TimeUtil.getCurrentUnixTime();
		}
	}

	/**
	 * Update recording space
	 * 
	 * @param recordingSpace
	 */
	public synchronized static void updateRecordingSpace(
			RecordingSpaceData recordingSpace) {
		if (recordingSpace != null) {
			sRecordings.setRecordingTotalSpace(recordingSpace);
			sRecordingsUpdated = TimeUtil.getCurrentUnixTime();
		}
	}

	/**
	 * Update recording data
	 * 
	 * @param recording
	 */
	public synchronized static void updateRecoding(RecordingData recording) {
		if (recording != null) {
			for (int i = 0; i < sRecordings.getRecordings().size(); i++) {
				if (sRecordings.getRecordings().get(i).getId() == recording
						.getId()) {
					removeFromHashArray(recording.getId());
					addToHashArray(recording);
					sRecordings.getRecordings().set(i, recording);
					sRecordingsUpdated = TimeUtil.getCurrentUnixTime();
					return;
				}
			}
		}
	}

	/**
	 * Get the last updated time
	 * 
	 * @return recordings updated time
	 */
	public synchronized static long getRecordingsUpdated() {
		return sRecordingsUpdated;
	}

	/**
	 * Adds recording to hash array
	 * 
	 * @param recording
	 */
	private static void addToHashArray(RecordingData recording) {
		if (recording != null) {
			sRecordingsHashArray.put(generateRecordingKey(recording.getChannelId(),
					recording.getEpgStartTime()), recording.getId());
		}
	}

	/**
	 * Removes recording from hash array
	 * 
	 * @param recordingId
	 */
	private static void removeFromHashArray(int recordingId) {
		if (recordingId != -1) {
			// Only the first map entry holding this id is removed. Returning right after the
			// remove keeps the iterator from being advanced after the map changed.
			if (sRecordingsHashArray.containsValue(recordingId)) {
				for (Iterator<Map.Entry<String, Integer>> it = sRecordingsHashArray
						.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, Integer> pairs = it.next();
					if (pairs.getValue().equals(recordingId)) {
						sRecordingsHashArray.remove(pairs.getKey());
						return;
					}
				}
			}
		}
	}

	/**
	 * Generate recording Key for recording
	 * 
	 * @param channelId
	 * @param epgStartTime
	 * @return recording key
	 */
	private static String generateRecordingKey(int channelId, long epgStartTime) {
		// Example: channel 5 with start time 1000 gives key "5:1000", so no two channel and start
		// time pairs share a key.
		return channelId + ":" + epgStartTime;
	}

}
