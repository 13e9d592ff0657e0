/*
 * Builds links into the web portal. The portal's scheme and host come from a string resource set
 * through setWebPortalUrl. getGotoUrl produces a customer/loginFromDevice address whose query
 * carries the goto target, the signed-in user's token and the device uuid. The query is added only
 * when both the token and the uuid are non-empty.
 */
package com.evvitix.ixonosottlibrary.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evvitix.ixonosottlibrary.data.shared.LoginData;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlBuilder {

    public static String TAG = "UrlBuilder";

    public static final String SHOP_TARGET = "shop";
    /**
     * Empty until setWebPortalUrl runs; createWebSiteUrl takes only the scheme and authority from
     * it, so any path or query in the resource is dropped.
     */
    private static String sWebPortalUrl = "";

    private static final String CUSTOMER_PATH = "customer";
    private static final String LOGIN_FROM_DEVICE_PATH = "loginFromDevice";
    private static final String GOTO_PARAM = "goto";

    public static void setWebPortalUrl(Context context, int resId) {
        sWebPortalUrl = context.getString(resId);
    }

    public static String getWebPortalUrl() {
        return sWebPortalUrl;
    }

    /**
     * Result shape:
     * <scheme>://<authority>/customer/loginFromDevice?goto=<goUrl>&token=<token>&device_uuid=<uuid>,
     * with parameters in insertion order and values encoded by Uri.Builder.
     */
    public static String getGotoUrl(Context context, String goUrl) {
        Map<String, Iterable> loginFromDeviceParams = getLoginFromDeviceParams(context, goUrl);
        // Without a token or device uuid there are no login parameters, and the URL has no query.
        return createWebSiteUrl(new String[] { CUSTOMER_PATH, LOGIN_FROM_DEVICE_PATH },
                loginFromDeviceParams != null ? loginFromDeviceParams : Collections.<String, Iterable>emptyMap());
    }

    /**
     * Returns null rather than a partial map when the token or the uuid is empty, so the goto
     * parameter is dropped along with them.
     */
    private static Map<String, Iterable> getLoginFromDeviceParams(Context context, String goUrl) {
        // The linked map keeps goto, token and device_uuid in that order in the final query
        // string.
        Map<String, Iterable> loginFromDeviceParams = new LinkedHashMap<>();
        loginFromDeviceParams.put(GOTO_PARAM, Collections.singletonList(goUrl));

        LoginData loginData = LoginData.getInstance(context);
        String oauthToken = loginData.getToken();
        if (!TextUtils.isEmpty(oauthToken)) {
            loginFromDeviceParams.put("token", Collections.singletonList(oauthToken));

            SettingUtils.Configuration configuration = SettingUtils.restoredConfiguration(context);
            if (!TextUtils.isEmpty(configuration.mUuid)) {
                loginFromDeviceParams.put("device_uuid", Collections.singletonList(configuration.mUuid));
            } else {
                loginFromDeviceParams = null;
            }
        } else {
            loginFromDeviceParams = null;
        }
        return loginFromDeviceParams;
    }

    private static String createWebSiteUrl(String[] paths, Map<String, Iterable> paramMap) {
        Uri.Builder builder = new Uri.Builder();

        Uri uri = Uri.parse(sWebPortalUrl);
        builder.scheme(uri.getScheme()).authority(uri.getAuthority());
        for (String path : paths) {
            builder.appendPath(path);
        }

        for (Map.Entry<String, Iterable> entry : paramMap.entrySet()) {
            // Multi-valued parameters become one comma-joined value, e.g. the values a and b give
            // "a,b"; each parameter built here has a single value.
            builder.appendQueryParameter(entry.getKey(), TextUtils.join(",", entry.getValue()));
        }

        return builder.build() != null ? builder.build().toString() : "";
    }
}
