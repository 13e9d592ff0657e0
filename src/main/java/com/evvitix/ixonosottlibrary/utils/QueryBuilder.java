/*
 * Builds HTTPS request URLs and the parameter maps sent with backend calls. The static setters
 * store the authority, app id, version name, app identifier and debug key, which all default to
 * empty strings, so they must be set before any builder runs. Each builder fills a LinkedHashMap
 * whose values are one-element lists, so createQuery writes the parameters in insertion order.
 * getCommonParams returns null when the token or the stored device UUID is missing. The device
 * UUID is read through SettingUtils, whose file name is the app id set here.
 */
package com.evvitix.ixonosottlibrary.utils;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.evvitix.ixonosottlibrary.data.shared.LoginData;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryBuilder {
	public static String TAG = "QueryBuilder";
	private static String sAuthority = "";
	private static String sAppId = "";
	private static String sVersionName = "";
	private static String sAppIdentifier = "";
	private static String sPinPwdResetSmsDebugKey = "";
	
	public static void setAppId(String appId) {
		sAppId = appId;
	}
	
	public static String getAppId() {
		return sAppId;
	}
	
	public static void setVersionName(String versionName) {
		sVersionName = versionName;
	}
	
	public static String getVersionName() {
		return sVersionName;
	}
	
	/**
	 * The resolved string becomes the host of every URL that createQuery builds afterwards.
	 */
	public static void setupAuthority(Context context, int authorityResourceId) {
		sAuthority = context.getString(authorityResourceId);
	}
	
	public static void setupAppIdentifier(Context context, int appIdentifierResourceId) {
		sAppIdentifier = context.getString(appIdentifierResourceId);
	}
	
	public static void setupPinPwdResetSmsDebugKey(Context context, int pinPwdResetSmsDebugKeyResourceId) {
		sPinPwdResetSmsDebugKey = context.getString(pinPwdResetSmsDebugKeyResourceId);
	}

	public static String createQuery(String[] paths,
			Map<String, Iterable> params) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https").authority(sAuthority);

		for (String path : paths) {
			builder.appendPath(path);
		}

		for (Map.Entry<String, Iterable> entry : params.entrySet()) {
			builder.appendQueryParameter(entry.getKey(),
					TextUtils.join(",", entry.getValue()));
		}

		// Returns the built URI as text, or an empty string if the build yields null.
		return builder.build() != null ? builder.build().toString() : "";
	}

	/**
	 * Returns null, not an empty map, when the token or device UUID is empty, so callers must
	 * check before passing the result to createQuery.
	 */
	public static Map<String, Iterable> getCommonParams(Context context) {
		Map<String, Iterable> params = new LinkedHashMap<String, Iterable>();
		
		String token = LoginData.getInstance(context).getToken();
		if (TextUtils.isEmpty(token)) {
			return null;
		} else {
			params.put("token", Collections.singletonList(token));
		}

		SettingUtils.Configuration conf = SettingUtils
				.restoredConfiguration(context);
		if (TextUtils.isEmpty(conf.mUuid)) {
			return null;
		} else {
			params.put("device_uuid", Collections.singletonList(conf.mUuid));
		}
		
		List<String> codes = TranslationUtils.getInstance(context)
				.getChosenLanguages();
		// The languages are joined before wrapping, so ["en","fi"] becomes the single value
		// "en,fi", and createQuery passes it through unchanged.
		if (codes.size() > 0) {
			params.put("languages", Collections.singletonList(TextUtils.join(",", codes)));
		}

		params.put("api_version", Collections.singletonList("3"));
		
		params.put("app_identifier", Collections.singletonList(sAppIdentifier));

		return params;
	}
	
	public static Map<String, Iterable> getLoginConfirmParams(Context context) {
		Map<String, Iterable> params = new LinkedHashMap<String, Iterable>();
		
		// The key is read and then cleared, so it is sent only once: a second call returns an
		// empty map.
		if (LoginData.getInstance(context).getLoginConfirmEnabled()) {
			params.put("login_confirm_key", Collections.singletonList(LoginData.getInstance(context).getLoginConfirmKey()));
			LoginData.getInstance(context).resetLoginConfirmData();
		}
		
		return params;
	}

	/**
	 * @param generateUuid true to request a backend generated UUID
	 */
	public static Map<String, Iterable> getLoginParams(Context context, String organisation, boolean generateUuid) {
		Map<String, Iterable> params = new LinkedHashMap<String, Iterable>();

		params.put("app_identifier", Collections.singletonList(sAppIdentifier));

		// With generateUuid, a stored UUID is reused only if its source is BACKEND, otherwise the
		// backend is asked to create one; without it, only a CLIENT-sourced UUID is reused, else
		// DeviceUtils supplies one.
		if (generateUuid) {
			SettingUtils.Configuration conf = SettingUtils
					.restoredConfiguration(context);
			if (!TextUtils.isEmpty(conf.mUuidSource)
					&& conf.mUuidSource.equals("BACKEND")
					&& !TextUtils.isEmpty(conf.mUuid)) {
				params.put("device_uuid", Collections.singletonList(conf.mUuid));
			} else {
				params.put("generate_uuid", Collections.singletonList("true"));
			}
		} else {
			SettingUtils.Configuration conf = SettingUtils
					.restoredConfiguration(context);
			if (!TextUtils.isEmpty(conf.mUuidSource)
					&& conf.mUuidSource.equals("CLIENT")
					&& !TextUtils.isEmpty(conf.mUuid)) {
				params.put("device_uuid", Collections.singletonList(conf.mUuid));
			} else {
				params.put("device_uuid",
						Collections.singletonList(DeviceUtils.getUuid(context)));
			}
		}

		List<String> codes = TranslationUtils.getInstance(context)
				.getChosenLanguages();
		if (codes.size() > 0) {
			params.put("languages", Collections.singletonList(TextUtils.join(",", codes)));
		}

		// The organisation is sent as device_name only when it is non-empty.
		if (!TextUtils.isEmpty(organisation)) {
			params.put("device_name", Collections.singletonList(organisation));
		}

		params.put("device_model",
				Collections.singletonList(DeviceUtils.getModel()));

		params.put("device_platform", Collections.singletonList("Android"));

		params.put("device_os_version",
				Collections.singletonList(DeviceUtils.getOsVersion()));

		params.put("api_version", Collections.singletonList("3"));

		params.put("app_version", Collections.singletonList(sVersionName));

		params.put("include", Collections.singletonList("features"));

		return params;
	}

	/**
	 * Values here are plain Strings rather than Iterables, so this map cannot be passed to
	 * createQuery.
	 */
	public static Map<String, String> getAuthParams(String user,
			String password) {
		Map<String, String> params = new LinkedHashMap<String, String>();

		params.put("username", user);
		params.put("password", password);

		return params;
	}

	public static Map<String, Iterable> getPreLoginParams(Context context) {
		Map<String, Iterable> params = new LinkedHashMap<String, Iterable>();

		params.put("app_identifier", Collections.singletonList(sAppIdentifier));

		SettingUtils.Configuration conf = SettingUtils
				.restoredConfiguration(context);
		if (!TextUtils.isEmpty(conf.mUuid)) {
			params.put("device_uuid", Collections.singletonList(conf.mUuid));
		}

		List<String> codes = TranslationUtils.getInstance(context)
				.getChosenLanguages();
		if (codes.size() > 0) {
			params.put("languages", Collections.singletonList(TextUtils.join(",", codes)));
		}

		params.put("api_version", Collections.singletonList("3"));

		return params;
	}
	
	public static Map<String, Iterable> getLocationParams(Context context) {
		Map<String, Iterable> params = new LinkedHashMap<String, Iterable>();

		// Coordinates are added only when location is enabled and a fix exists; otherwise the map
		// is empty. The Double values reach the query through their string form.
		if (LocationUtils.getInstance(context).isLocationEnabled()) {
			Location location = LocationUtils.getInstance(context).getLocation();
			if (location != null) {
				params.put("lat",
						Collections.singletonList(location.getLatitude()));
				params.put("long",
						Collections.singletonList(location.getLongitude()));
			}
		}
		
		return params;
	}
	
	public static Map<String, Iterable> getPinPwdResetParams(Context context) {
		Map<String, Iterable> params = new LinkedHashMap<String, Iterable>();

		// The debug key is included only when one was configured from resources.
		if (!TextUtils.isEmpty(sPinPwdResetSmsDebugKey)) {
			params.put("sms_debug_key", Collections.singletonList(sPinPwdResetSmsDebugKey));
		}
		
		return params;
	}
}
