package com.evvitix.ixonosottlibrary.data.shared;

/**
 * The device owner's name, as UserUtils.getOwnerProfile reads it from the profile contact. Fields
 * stay null until set.
 */
public class UserProfile {
    public static final String TAG = "UserProfile";
    private String mDisplayName, mGivenName, mFamilyName;

    public void setDisplayName(String pDisplayName) { this.mDisplayName = pDisplayName; }
    public void setGivenName(String pGivenName) { this.mGivenName = pGivenName; }
    public void setFamilyName(String pFamilyName) { this.mFamilyName = pFamilyName; }
}
