package com.calbevel.utils;

import android.os.Environment;

import java.io.File;

public class Utils {

	/**
	 * An absolute name is checked as given; any other name is looked up in the external storage
	 * root, the directory Logging.fileLogging writes its log file to.
	 */
	public static boolean isFileExists(String fileName, boolean absolutePath) {
		File file = absolutePath ? new File(fileName)
				: new File(Environment.getExternalStorageDirectory(), fileName);
		return file.exists();
	}
}
