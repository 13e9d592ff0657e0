/*
 * Persists the logged-in user's session in one private SharedPreferences file, reached through a
 * lazily created single instance. setData copies a UserLoginData into the file field by field, and
 * resetData writes blank defaults back. The getters read the file on each call, except token and
 * pin code. Those two are held in static string caches that are filled from the file only while
 * they are empty. All writes go through one shared editor and each setter commits immediately, so
 * a grouped update is many separate commits.
 */
package com.evvitix.ixonosottlibrary.data.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvitix.ixonosottlibrary.data.DrmSystemData;
import com.evvitix.ixonosottlibrary.data.UserLoginData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Saves and loads the logged in user's data in SharedPreferences.
 */
public class LoginData {

    /**
     * Also used as the preferences file name in the constructor, so renaming the class changes the
     * file, and values saved under the old name are no longer read.
     */
    public static final String TAG = LoginData.class.getSimpleName();
    private SharedPreferences mSharedPrefs;
    /**
     * A single editor is created once and reused by every setter, so a put is persisted by the
     * next commit made on this same editor.
     */
    private SharedPreferences.Editor mSharedPrefsEditor;
    /**
     * Set on the first getInstance call and returned unchanged afterwards.
     */
    private static LoginData sLoginDataInstance;
    /**
     * An empty value means not loaded, so getPinCode falls back to the file whenever it is empty,
     * including right after resetData.
     */
    private static String sPinCode = "";
    /**
     * Same convention as sPinCode: an empty value makes getToken reread the file.
     */
    private static String sToken = "";

    /**
     * These are keys inside the preferences file, and changing any value makes previously stored
     * entries unreachable. The strings for pin_requested_on_missing_epg, login_confirm_key and
     * features match the JsonTags response keys.
     */
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String DRM_SYSTEM_URL = "drm_system_url";
    private static final String DRM_SYSTEM = "drm_system";
    private static final String LOGIN_TOKEN = "login_token";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String PIN_CODE = "pin_code";
    private static final String LOGIN_CONFIRM_ENABLED = "login_confirm_enabled";
    private static final String LOGIN_CONFIRM_KEY = "login_confirm_key";
    private static final String USER_PIN_REQUESTED_ON_MISSING_EPG = "pin_requested_on_missing_epg";
    private static final String FEATURES = "features";

    /**
     * Only the first caller's context is used; later calls return the same instance whatever
     * context they pass.
     */
    public static LoginData getInstance(Context context) {
        if (sLoginDataInstance == null) {
            sLoginDataInstance = new LoginData(context);
        }
        return sLoginDataInstance;
    }

    /**
     * Constructor for the class.
     *
     * @param context of the object.
     */
    private LoginData(Context context) {
        mSharedPrefs = context.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE); // it's safe to use this context because it uses the application global context and is not heavy
        // Created once here rather than per write, which is why the setters commit without calling
        // edit() again.
        mSharedPrefsEditor = mSharedPrefs.edit();
    }

    /**
     * Saves the received token into the SharedPreferences.
     *
     * @param token the data to be saved.
     */
    private void setToken(String token) {
        mSharedPrefsEditor.putString(LOGIN_TOKEN, token);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        mSharedPrefsEditor.commit();
        sToken = token;
    }

    /**
     * Returns a token if found.
     *
     * @return login token
     */
    public String getToken() {
        // On a fresh process sToken is "", so the first call reads LOGIN_TOKEN from the file and
        // later calls return the cached value. If the file holds no token, every call rereads it
        // and returns "".
        if (TextUtils.isEmpty(sToken)) {
            sToken = mSharedPrefs.getString(LOGIN_TOKEN, "");
        }
        return sToken;
    }

    public void updateToken(String token) {
        // Null or empty tokens are ignored, so this cannot clear a session, and an unchanged token
        // skips the commit. The comparison is against the cache, so before getToken has loaded it,
        // a token equal to the stored one is still rewritten.
        if (!TextUtils.isEmpty(token) && !token.equals(sToken)) {
            setToken(token);
        }
    }

    /**
     * Saves the received user id into the SharedPreferences.
     *
     * @param userId the data to be saved.
     */
    public void setUserId(int userId) {
        mSharedPrefsEditor.putInt(USER_ID, userId);
        mSharedPrefsEditor.commit();
    }

    /**
     * Returns a user id if found.
     *
     * @return login user id
     */
    public int getUserId() {
        // -1 is the no-user value, and resetData writes -1 explicitly, so a logged-out state reads
        // the same as never logged in.
        return mSharedPrefs.getInt(USER_ID, -1);
    }

    public void setUserName(String data) {
        mSharedPrefsEditor.putString(USER_NAME, data);
        mSharedPrefsEditor.commit();
    }

    public String getUserName() {
        return mSharedPrefs.getString(USER_NAME, "");
    }

    public String getFirstName() {
        return mSharedPrefs.getString(FIRST_NAME, "");
    }

    public void setFirstName(String firstName) {
        mSharedPrefsEditor.putString(FIRST_NAME, firstName);
        mSharedPrefsEditor.commit();
    }

    public String getLastName() {
        return mSharedPrefs.getString(LAST_NAME, "");
    }

    public void setLastName(String lastName) {
        mSharedPrefsEditor.putString(LAST_NAME, lastName);
        mSharedPrefsEditor.commit();
    }

    /**
     * Saves the received pin code into the SharedPreferences.
     *
     * @param pinCode the data to be saved.
     */
    private void setPinCode(String pinCode) {
        mSharedPrefsEditor.putString(PIN_CODE, pinCode);
        mSharedPrefsEditor.commit();
        sPinCode = pinCode;
    }

    /**
     * Returns a pinCode if found.
     *
     * @return pin code
     */
    public String getPinCode() {
        if (TextUtils.isEmpty(sPinCode)) {
            sPinCode = mSharedPrefs.getString(PIN_CODE, "");
        }
        return sPinCode;
    }

    public void updatePinCode(String pinCode) {
        // Same rules as updateToken: null, empty or unchanged pins cause no write.
        if (!TextUtils.isEmpty(pinCode) && !pinCode.equals(sPinCode)) {
            setPinCode(pinCode);
        }
    }

    public boolean getLoginConfirmEnabled() {
        return mSharedPrefs.getBoolean(LOGIN_CONFIRM_ENABLED, false);
    }

    private void setLoginConfirmEnabled(boolean enabled ) {
        mSharedPrefsEditor.putBoolean(LOGIN_CONFIRM_ENABLED, enabled);
        mSharedPrefsEditor.commit();
    }

    public String getLoginConfirmKey() { return mSharedPrefs.getString(LOGIN_CONFIRM_KEY, ""); }

    private void setLoginConfirmKey(String key) {
        mSharedPrefsEditor.putString(LOGIN_CONFIRM_KEY, key);
        mSharedPrefsEditor.commit();
    }

    public void setUserPinRequestedOnMissingEpg(boolean data){
        mSharedPrefsEditor.putBoolean(USER_PIN_REQUESTED_ON_MISSING_EPG, data);
        mSharedPrefsEditor.commit();
    }

    private void setFeatures(List<String> data){
        // The list is copied into a HashSet, so duplicates collapse and order is lost. A null list
        // throws NullPointerException from the HashSet constructor.
        mSharedPrefsEditor.putStringSet(FEATURES, new HashSet<String>(data));
        mSharedPrefsEditor.commit();
    }

    public boolean getUserPinRequestedOnMissingEpg(){
        return mSharedPrefs.getBoolean(USER_PIN_REQUESTED_ON_MISSING_EPG,false);
    }

    public void setDrmSystemInfo(List<DrmSystemData> drmSystemsInfo) {
        // Only the first entry's system and URL are stored. An empty list commits nothing and
        // leaves the earlier DRM values in place.
        if (drmSystemsInfo.size() > 0) {
            mSharedPrefsEditor.putString(DRM_SYSTEM, drmSystemsInfo.get(0).getSystem());
            mSharedPrefsEditor.putString(DRM_SYSTEM_URL, drmSystemsInfo.get(0).getUrl());
            mSharedPrefsEditor.commit();
        }
    }

    public String getDrmSystem() { return mSharedPrefs.getString(DRM_SYSTEM, ""); }

    public String getDrmSystemUrl() { return mSharedPrefs.getString(DRM_SYSTEM_URL, ""); }

    public Set<String> getFeatures() {
        // Returns an empty set when nothing was stored. A returned set should be treated as
        // read-only, because SharedPreferences may hand back its own instance.
        return mSharedPrefs.getStringSet(FEATURES, new HashSet<String>());
    }

    public boolean hasFeature(String feature) {
        // Exact, case-sensitive match against the stored feature strings.
        return getFeatures().contains(feature);
    }

    /**
     * Each setter commits on its own, and the token and pin caches are blanked as well. The user
     * name and the two DRM values are not rewritten here.
     */
    public void resetData() {
        setToken("");
        setUserId(-1);
        setFirstName("");
        setLastName("");
        setPinCode("");
        setLoginConfirmEnabled(false);
        setLoginConfirmKey("");
        setUserPinRequestedOnMissingEpg(false);
        setFeatures(new ArrayList<String>());
    }

    public void resetLoginConfirmData(){
        setLoginConfirmEnabled(false);
        setLoginConfirmKey("");
    }

    /**
     * This goes straight through the private setters, bypassing the empty checks of updateToken
     * and updatePinCode, so an empty token or pin overwrites the stored one. Each step commits
     * separately, so if a later step throws (for example on a null DRM list), the earlier fields
     * stay persisted. The user name is not part of this copy.
     */
    public void setData(UserLoginData userLoginData) {
        setToken(userLoginData.getToken());
        setUserId(userLoginData.getUserId());
        setFirstName(userLoginData.getFirstName());
        setLastName(userLoginData.getLastName());
        setPinCode(userLoginData.getPinCode());
        setLoginConfirmEnabled(userLoginData.getLoginConfirmEnabled());
        setLoginConfirmKey(userLoginData.getLoginConfirmKey());
        setUserPinRequestedOnMissingEpg(userLoginData.getPinRequestOnMissingEpg());
        setDrmSystemInfo(userLoginData.getDrmSystemsInfo());
        setFeatures(userLoginData.getFeatures());
    }
}
