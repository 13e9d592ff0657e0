/*
 * Keeps process-wide static copies of the VOD watchlist, rentals, history and provider lists, plus
 * the current provider, genre and contents selection. The add and remove methods change one list
 * and then call the update methods for the other lists. That way a changed item object replaces
 * its old copy wherever it already appears. Movies are matched by getId everywhere, but series are
 * matched by getSeriesId only in the watchlist; the rentals and history updates skip series
 * entirely. Each mutator returns true when any list changed.
 */
package com.evvitix.ixonosottlibrary.utils;

import com.evvitix.ixonosottlibrary.data.VodData;
import com.evvitix.ixonosottlibrary.data.VodProvidersData;
import com.evvitix.ixonosottlibrary.data.VodsData;

public class VodUtils {

	public static final String TAG = "VodUtils";
	public static final String CONTENTS_ID = "contentsId";
	/**
	 * Fixed negative ids for the four sections; sSelectedContentsId starts at PROVIDERS_ID.
	 */
	public static final int PROVIDERS_ID = -1000;
	public static final int WATCHLIST_ID = -1001;
	public static final int RENTALS_ID = -1002;
	public static final int HISTORY_ID = -1003;

	/**
	 * Each list starts as an empty VodsData. The setters below replace the whole object, while the
	 * mutators edit the list returned by getVODData.
	 */
	private static VodsData sVodWatchlistData = new VodsData();
	private static VodsData sVodHistoryData = new VodsData();
	private static VodsData sVodRentalsData = new VodsData();
	private static VodProvidersData sVodProvidersData = new VodProvidersData();

	/**
	 * Both stay -1 until their setters store a selection.
	 */
	private static int sSelectedProviderId = -1;
	private static int sSelectedGenreId = -1;
	private static int sSelectedContentsId = PROVIDERS_ID;

	public VodUtils() {
	}
	
	////////////////////////////////////////////////////////////////////////////
    //////		Providers
    ////////////////////////////////////////////////////////////////////////////

	public static void setVodProvidersData(VodProvidersData providers) {
		// The reference is stored as given, so getVodProvidersData returns this same object.
		sVodProvidersData = providers;
	}
	
	public static VodProvidersData getVodProvidersData() {
		return sVodProvidersData;
	}
	
	public static void setSelectedGenreId(int genreId) {
		sSelectedGenreId = genreId;
	}
	
	public static int getSelectedGenreId() {
		return sSelectedGenreId;
	}
	
	public static void setSelectedProviderId(int providerId) {
		sSelectedProviderId = providerId;
	}
	
	public static int getSelectedProviderId() {
		return sSelectedProviderId;
	}
	
    public static void setSelectedContentsId(int contentsId) {
    	sSelectedContentsId = contentsId;
    }
    
    public static int getSelectedContentsId() {
    	return sSelectedContentsId;
    }

	////////////////////////////////////////////////////////////////////////////
    //////		Watchlist
    ////////////////////////////////////////////////////////////////////////////

    public static void setVodWatchlistData(VodsData data) {
    	sVodWatchlistData = data;
    }
    
    public static VodsData getVodWatchlistData() {
    	return sVodWatchlistData;
    }
	
	/**
	 * Replaces the first matching watchlist entry with vodData and keeps its position; movies
	 * match on getId, series on getSeriesId. For example, with entry ids [5, 7], an update with id
	 * 7 removes index 1, inserts the new object at index 1 and returns true. With no match it
	 * returns false and adds nothing.
	 */
	public static boolean updateWatchlistData(VodData vodData) {
		if(!vodData.isSeries()) {
			for(int i=0;i<sVodWatchlistData.getVODData().size();i++) {
				VodData existing = sVodWatchlistData.getVODData().get(i);
				if(vodData.getId()==existing.getId()) {
					// Removing and then inserting at the same index leaves every other entry where
					// it was.
					sVodWatchlistData.getVODData().remove(i);
					sVodWatchlistData.getVODData().add(i, vodData);
					return true;
				}
			}
		} else {
			for(int i=0;i<sVodWatchlistData.getVODData().size();i++) {
				VodData existing = sVodWatchlistData.getVODData().get(i);
				if(vodData.getSeriesId()==existing.getSeriesId()) {
					sVodWatchlistData.getVODData().remove(i);
					sVodWatchlistData.getVODData().add(i, vodData);				
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only items whose isWatchListed is true are inserted, at index 0 so the newest comes first.
	 * An existing entry with the same id (movie) or series id (series) prevents a duplicate.
	 * History and rentals are refreshed with vodData whether or not it was inserted.
	 */
	public static boolean addToWatchlist(VodData vodData) {
		
		boolean addToWatchlist = false;
		
		if(vodData.isWatchListed()) {
			if(!vodData.isSeries()) {
				// movie
				if(sVodWatchlistData.getVODDataById(vodData.getId())==null) {
					sVodWatchlistData.getVODData().add(0, vodData);
					addToWatchlist = true;
				}
			} else {
				// series
				if(sVodWatchlistData.getVODDataBySeriesId(vodData.getSeriesId())==null) {
					sVodWatchlistData.getVODData().add(0, vodData);
					addToWatchlist = true;
				}
			}
		}
		
		// Both updates run before the return, so short-circuit evaluation of the result cannot
		// skip either one.
		boolean hasUpdatedHistory = updateHistoryData(vodData);
		boolean hasUpdatedRentals = updateRentalsData(vodData);
		
		return addToWatchlist || hasUpdatedRentals || hasUpdatedHistory;
	}

	/**
	 * Removes at most one entry, the first match. The break stops the scan as soon as the remove
	 * has shifted the later items down. Matching copies in history and rentals are then replaced
	 * by vodData.
	 */
	public static boolean removeFromWatchlist(VodData vodData) {
		
		boolean removeFromWatchlist = false;
		if(!vodData.isSeries()) {
			for(int i=0;i<sVodWatchlistData.getVODData().size();i++) {
				VodData existing = sVodWatchlistData.getVODData().get(i);
				if(vodData.getId()==existing.getId()) {
					sVodWatchlistData.getVODData().remove(i);
					removeFromWatchlist = true;
					break;
				}
			}
		} else {
			for(int i=0;i<sVodWatchlistData.getVODData().size();i++) {
				VodData existing = sVodWatchlistData.getVODData().get(i);
				if(vodData.getSeriesId()==existing.getSeriesId()) {
					sVodWatchlistData.getVODData().remove(i);
					removeFromWatchlist = true;
					break;
				}
			}
		}

		boolean hasUpdatedHistory = updateHistoryData(vodData);
		boolean hasUpdatedRentals = updateRentalsData(vodData);
		
		return removeFromWatchlist || hasUpdatedRentals || hasUpdatedHistory;
	}

	////////////////////////////////////////////////////////////////////////////
    //////		Rentals
    ////////////////////////////////////////////////////////////////////////////

    public static void setVodRentalsData(VodsData data) {
    	sVodRentalsData = data;
    }
    
    public static VodsData getVodRentalsData() {
    	return sVodRentalsData;
    }
	
	/**
	 * Same in-place replacement as updateWatchlistData, but for movies only, matched by getId; a
	 * series always returns false.
	 */
	public static boolean updateRentalsData(VodData vodData) {
		if(!vodData.isSeries()) {
			for(int i=0;i<sVodRentalsData.getVODData().size();i++) {
				VodData existing = sVodRentalsData.getVODData().get(i);
				if(vodData.getId()==existing.getId()) {
					sVodRentalsData.getVODData().remove(i);
					sVodRentalsData.getVODData().add(i, vodData);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * When getCustomerAccessRented is not -1, the item goes to the front of both rentals and
	 * history, each only if no entry with that id is already there. An existing entry is kept and
	 * not replaced. The watchlist copy is refreshed in every case.
	 */
	public static boolean addToRentals(VodData vodData) {
		
		boolean addToRentals = false;
		boolean addToHistory = false;
		
		if(vodData.getCustomerAccessRented()!=-1) {
			
			if(sVodRentalsData.getVODDataById(vodData.getId())==null) {
				sVodRentalsData.getVODData().add(0, vodData);
				addToRentals = true;
			}
			
			// add to vod history automatically when one rents movie
			if(sVodHistoryData.getVODDataById(vodData.getId())==null) {
				sVodHistoryData.getVODData().add(0, vodData);
				addToHistory = true;
			}
			
		}
		
		boolean hasUpdatedWatchlist = updateWatchlistData(vodData);
		
		return addToRentals || hasUpdatedWatchlist || addToHistory;
	}

	////////////////////////////////////////////////////////////////////////////
    //////		Vod History
    ////////////////////////////////////////////////////////////////////////////

    public static void setVodHistoryData(VodsData data) {
    	sVodHistoryData = data;
    }
    
    public static VodsData getVodHistoryData() {
    	return sVodHistoryData;
    }

	public static boolean updateHistoryData(VodData vodData) {
		
		if(!vodData.isSeries()) {
			for(int i=0;i<sVodHistoryData.getVODData().size();i++) {
				VodData existing = sVodHistoryData.getVODData().get(i);
				if(vodData.getId()==existing.getId()) {
					sVodHistoryData.getVODData().remove(i);
					sVodHistoryData.getVODData().add(i, vodData);
					return true;
				}
			}
		}
		return false;
	}

	public static boolean addToHistory(VodData vodData) {
		
		boolean addToHistory = false;
		
		// Uses the same -1 gate as addToRentals; the watchlist and rentals copies are refreshed
		// even when nothing is added.
		if(vodData.getCustomerAccessRented()!=-1) {
			if(sVodHistoryData.getVODDataById(vodData.getId())==null) {
				sVodHistoryData.getVODData().add(0, vodData);
				addToHistory = true;
			}
		}

		boolean hasUpdatedWatchlist = updateWatchlistData(vodData);
		boolean hasUpdatedRentals = updateRentalsData(vodData);
		
		return addToHistory || hasUpdatedWatchlist || hasUpdatedRentals;
	}

	////////////////////////////////////////////////////////////////////////////
    //////		All
    ////////////////////////////////////////////////////////////////////////////

	public static boolean updateData(VodData vodData) {
		boolean updateWatchlist = updateWatchlistData(vodData);
		boolean updateHistory = updateHistoryData(vodData);
		boolean updateRentals = updateRentalsData(vodData);
		return updateWatchlist || updateHistory || updateRentals;
	}


}
