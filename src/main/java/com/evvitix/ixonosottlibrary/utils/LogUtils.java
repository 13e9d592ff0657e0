/*
 * Offers static logging calls at five levels, each with and without a Throwable; every overload
 * has an empty body, so nothing is written.
 */
package com.evvitix.ixonosottlibrary.utils;

/**
 * Logging entry points for the corresponding log levels.
 * All calls are no-ops.
 */
public class LogUtils {

    /**
     * Errors that the file and HTTP utilities catch and pass here leave no trace.
     */
    public static void e(String tag, String message) {
    }

    public static void e(String tag, String message, Throwable throwable) {
    }

    public static void w(String tag, String message) {
    }

    public static void w(String tag, String message, Throwable throwable) {
    }

    public static void d(String tag, String message) {
    }

    public static void d(String tag, String message, Throwable throwable) {
    }

    public static void i(String tag, String message) {
    }

    public static void i(String tag, String message, Throwable throwable) {
    }

    public static void v(String tag, String message) {
    }

    public static void v(String tag, String message, Throwable throwable) {
    }
}
