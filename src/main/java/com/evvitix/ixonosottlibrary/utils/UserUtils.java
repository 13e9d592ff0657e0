/*
 * Reads the device owner's name from the Contacts provider's profile. It runs one query over the
 * profile's entity rows, restricted to structured-name rows, and copies the first row flagged as
 * the user profile into a new UserProfile.
 */
package com.evvitix.ixonosottlibrary.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evvitix.ixonosottlibrary.data.shared.UserProfile;

public class UserUtils {

    public static final String TAG = "UserUtils";

    private static final Uri sProfileUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
            "entities");

    /**
     * data2 and data3 are the given-name and family-name columns of a structured-name data row,
     * read below as given and family name.
     */
    private static final String[] sProjection = new String[] {
            "_id",
            "display_name",
            "is_user_profile",
            "data2",
            "data3" };

    private static final String sSelection = "mimetype = ?";

    /**
     * The structured-name MIME type, so the query returns only name rows of the profile.
     */
    private static final String[] sSelectionArgs = new String[] { "vnd.android.cursor.item/name" };

    // Reads the device owner's name from the profile contact's name rows.
    public static UserProfile getOwnerProfile(Context context) {
        // Returned with no names set when the query yields null, no rows, or no row whose
        // is_user_profile is 1.
        UserProfile ownerProfile = new UserProfile();
        Cursor nameCursor = context.getContentResolver().query(sProfileUri, sProjection, sSelection, sSelectionArgs, null);
        if (nameCursor != null) {
            if (nameCursor.getCount() > 0) {
                while(nameCursor.moveToNext()) {
                    // Every column read here is in sProjection, so getColumnIndex finds each one.
                    int isOwnerProfile = nameCursor.getInt(nameCursor.getColumnIndex("is_user_profile"));
                    if (isOwnerProfile == 1) {
                        ownerProfile.setDisplayName(nameCursor.getString(nameCursor.getColumnIndex("display_name")));
                        ownerProfile.setGivenName(nameCursor.getString(nameCursor.getColumnIndex("data2")));
                        ownerProfile.setFamilyName(nameCursor.getString(nameCursor.getColumnIndex("data3")));
                        break;
                    }
                }
            }
            // Closed after the loop ends or breaks, on every path that obtained a non-null cursor.
            nameCursor.close();
        }
        return ownerProfile;
    }
}
