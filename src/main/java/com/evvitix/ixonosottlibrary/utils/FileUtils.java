package com.evvitix.ixonosottlibrary.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Assorted utilities in order to read and write files to internal/external storage.
 * <p>
 * Internal file path: Additional note: /data/data/$($data)/files/$(fileName)<br>
 * $($data) = "com.evvitix.ixonosottlibrary"
 * <p>
 * External file path: /sdcard/$(filename).ext
 */
public class FileUtils {

    public static final String TAG = "FileUtils";

    /**
     * Writes a file to internal storage.
     * <p>
     * Note. Private mode creates the file or replaces a file that has the same name.<br>
     * Get path: /data/data/$($data)/files/$(fileName)<br>
     * $($data) = "com.evvitix.ixonosottlibrary"
     *
     * @param context   The application context
     * @param fileName  Name of file for writing. Note: "../" is not allowed.
     * @param fileValue File content for writing.
     * @return If a file is successfully written, false otherwise
     */
    public static boolean writeFileToInternalStorage(Context context, String fileName,
                                                     String fileValue) {
        // MODE_PRIVATE truncates an existing file, so the append below writes into an empty
        // file. A name containing a path separator makes openFileOutput throw, and the method
        // then returns false.
        try (FileOutputStream fileOutputStream =
                    context.openFileOutput(fileName, Context.MODE_PRIVATE);
             // Uses the platform default charset. The matching reader also uses the default
             // charset, so both sides agree.
             OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream)) {
            // append data to a file
            outputStreamWriter.append(fileValue);
            // The resources close in reverse order: the writer first, so its buffered characters
            // reach the file stream before that stream closes.
            return true;
        }
        catch (Exception e) {
            // Any failure, including a null name, is only logged and reported as false.
            LogUtils.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Reads a file from internal storage.
     * <p>
     * Get path: /data/data/$($data)/files/$(fileName)<br>
     * $($data) = "com.evvitix.ixonosottlibrary"
     *
     * @param context  The application context
     * @param fileName Name of file for reading. Note: "../" is not allowed.
     * @return The file content string, with the lines read before any error
     */
    public static String readFileFromInternalStorage(Context context, String fileName) {
        // Returns "" when the file is missing. On a read error, the lines read so far are
        // returned.
        StringBuilder stringBuilder = new StringBuilder();
        if (context.getFileStreamPath(fileName).exists()) {
            try (FileInputStream inputStream = context.openFileInput(fileName);
                 InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                 BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                String readLine;
                while ((readLine = bufferedReader.readLine()) != null) {
                    // Each line gets a "\n" appended. "\r\n" endings become "\n", and a file
                    // without a final newline gains one.
                    stringBuilder.append(readLine).append("\n");
                }
            }
            catch (IOException e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
        else {
            LogUtils.w(TAG, "Configuration file not found!");
        }
        return stringBuilder.toString();
    }

    /**
     * Writes a file to external storage.
     * <p>
     * Get path: /sdcard/$(fileName)
     *
     * @param fileName  Name of file for writing.
     * @param fileValue File content for writing.
     * @return If a file is successfully written, false otherwise
     */
    public static boolean writeFileToExternalStorage(String fileName, String fileValue) {
        // Stays false when storage is not writable, when the file already exists, or when writing
        // fails.
        boolean isFileCreated = false;
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (isExternalStorageWritable()) {
            File file = new File(baseDir, fileName);
            try {
                // createNewFile returns false for an existing file, so an existing file is never
                // overwritten and the call reports false.
                isFileCreated = file.createNewFile();
                if (isFileCreated) {
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                         OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                                 fileOutputStream)) {
                        outputStreamWriter.append(fileValue);
                    }
                }
            }
            catch (IOException e) {
                LogUtils.e(TAG, e.getMessage());
                // A file created just before the failure remains on disk, but the method still
                // reports false.
                isFileCreated = false;
            }
        }
        return isFileCreated;
    }

    /**
     * Reads a file from external storage.
     * <p>
     * Get path: /sdcard/$(fileName)
     *
     * @param fileName Name of file for reading.
     * @return The file content string, with the lines read before any error
     */
    public static String readFileFromExternalStorage(String fileName) {
        // Returns "" both when storage is unreadable and when the file is missing. Only the
        // missing-file case is logged.
        StringBuilder stringBuilder = new StringBuilder();
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (isExternalStorageReadable()) {
            File file = new File(baseDir, fileName);
            if (file.exists()) {
                try (FileInputStream inputStream = new FileInputStream(file);
                     InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                     BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                    String readLine;
                    while ((readLine = bufferedReader.readLine()) != null) {
                        // Same line handling as readFileFromInternalStorage: every line ends with
                        // "\n" in the result.
                        stringBuilder.append(readLine).append("\n");
                    }
                }
                catch (IOException e) {
                    LogUtils.e(TAG, e.getMessage());
                }
            }
            else {
                LogUtils.w(TAG, "Configuration file not found!");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns if external storage is writable.
     *
     * @return If the external storage is writable, false otherwise
     */
    private static boolean isExternalStorageWritable() {
        // Only a read-write mount counts as writable.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Returns if external storage is readable.
     *
     * @return If the external storage is readable, false otherwise
     */
    private static boolean isExternalStorageReadable() {
        // A read-only mount still counts as readable, so reads can succeed where writes fail.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
