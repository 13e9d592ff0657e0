/*
 * Holds string keys; the asset and person keys append a bracketed category to the data class's
 * TAG, so movies and trailers, or actors and directors, get distinct keys.
 */
package com.evvitix.ixonosottlibrary;

import com.evvitix.ixonosottlibrary.data.AssetData;
import com.evvitix.ixonosottlibrary.data.PersonData;

public class Constants {

    public static final String BIT_RATE_DATA = "BitRateData";
    public static final String MOVIE_ASSET_DATA = AssetData.TAG + "(movies)";
    public static final String TRAILER_ASSET_DATA = AssetData.TAG + "(trailers)";
    public static final String ACTOR_PERSON_DATA = PersonData.TAG + "(actors)";
    public static final String DIRECTOR_PERSON_DATA = PersonData.TAG + "(directors)";
}
