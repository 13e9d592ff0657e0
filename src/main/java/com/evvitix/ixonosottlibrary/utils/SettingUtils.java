/*
 * Persists the device UUID and its source as one comma-joined pair, such as "abc,CLIENT", in a
 * file named by QueryBuilder.getAppId, and keeps the values in a static Configuration cache.
 * Writes go to both internal and external storage. Restores read internal storage first and fall
 * back to external storage, but only while the cached UUID is empty.
 */
package com.evvitix.ixonosottlibrary.utils;

import android.content.Context;
import android.text.TextUtils;

public class SettingUtils {
	public static final String TAG = "SettingUtils";

	private static final String DELIMITER = ",";
	private static final int CONFIG_SIZE = 2;

	public static class Configuration {
		public String mUuid = "";
		public String mUuidSource = "";
	}

	private static Configuration sConfiguration = new Configuration();

	/**
	 * Both copies are written even if the first write fails; the result is true only when both
	 * succeed. The cache changes only when exactly two values are given.
	 */
	public static boolean writeConfiguration(Context context, String... conf) {
		String filename = getConfigurationFilename();

		boolean internalWritten = FileUtils.writeFileToInternalStorage(context,
				filename, TextUtils.join(DELIMITER, conf));

		boolean externalWritten = FileUtils.writeFileToExternalStorage(filename,
				TextUtils.join(DELIMITER, conf));

		if (conf.length == CONFIG_SIZE) {
			sConfiguration.mUuid = conf[0];
			sConfiguration.mUuidSource = conf[1];
		}
		
		if(internalWritten == false || externalWritten == false) {
			return false;
		} else {
			return true;
		}
	}

	public static Configuration restoredConfiguration(Context context) {
		String filename = getConfigurationFilename();

		// Once a UUID is cached, later calls return it without reading either file.
		if (TextUtils.isEmpty(sConfiguration.mUuid)) {
			String data = FileUtils.readFileFromInternalStorage(context,
					filename).trim();
			String[] splitData = data.split(DELIMITER);
			if (splitData.length == CONFIG_SIZE) {
				sConfiguration.mUuid = splitData[0];
				sConfiguration.mUuidSource = splitData[1];
			}

			if (TextUtils.isEmpty(sConfiguration.mUuid)) {
				data = FileUtils.readFileFromExternalStorage(filename).trim();
				splitData = data.split(DELIMITER);
				if (splitData.length == CONFIG_SIZE) {
					sConfiguration.mUuid = splitData[0];
					sConfiguration.mUuidSource = splitData[1];
				}
			}
		}

		return sConfiguration;
	}

	private static String getConfigurationFilename() {
		return QueryBuilder.getAppId();
	}

}
