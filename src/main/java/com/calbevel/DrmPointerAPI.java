/*
 * Loads three native libraries in a fixed order when constructed, then exposes a pointer value and
 * two further calls that native code supplies. A failed load stops the constructor, and the
 * libraries after it are not tried. Each failure, whether an Error or an Exception, is rethrown as
 * a plain Exception that carries only the cause's toString text. get_DRMPointer keeps an unbound
 * native method from reaching callers by returning 0 instead.
 */
package com.calbevel;

import com.calbevel.dtcpiprm.VersionNumber;
import com.calbevel.utils.Logging;

public class DrmPointerAPI {
    private static final String TAG = DrmPointerAPI.class.getSimpleName();

    public DrmPointerAPI() throws Exception {
        VersionNumber.logVersion();

        try {
            Logging.v(TAG, "BEFORE loading lib : IPRM_AndroidAgent");
            // This load comes first; if it fails, neither dtcpipAgent nor the plug-in library is
            // loaded.
            System.loadLibrary("IPRM_AndroidAgent");
            Logging.v(TAG, "DONE loading library NEW:::: IPRM_AndroidAgent");
        } catch (UnsatisfiedLinkError e) {
            throw new Exception(e.toString());
        } catch (SecurityException e) {
            throw new Exception(e.toString());
        } catch (Exception e) {
            throw new Exception(e.toString());
        } catch (OutOfMemoryError e) {
            throw new Exception(e.toString());
        }

        try {
            Logging.v(TAG, "BEFORE loading lib : dtcpipAgent");
            // If this class loader has already loaded dtcpipAgent, for example through DtcpAgent,
            // the JVM treats this second load as a no-op.
            System.loadLibrary("dtcpipAgent");
            Logging.v(TAG, "DONE loading library NEW:::: dtcpipAgent");
        } catch (UnsatisfiedLinkError e) {
            throw new Exception(e.toString());
        } catch (SecurityException e) {
            throw new Exception(e.toString());
        } catch (Exception e) {
            throw new Exception(e.toString());
        } catch (OutOfMemoryError e) {
            throw new Exception(e.toString());
        }

        try {
            Logging.v(TAG, "BEFORE loading lib : ARRIS_DRMPlugIn");
            System.loadLibrary("ARRIS_DRMPlugIn");
            Logging.v(TAG, "DONE loading library NEW:::: ARRIS_DRMPlugIn");
        } catch (UnsatisfiedLinkError e) {
            throw new Exception(e.toString());
        } catch (SecurityException e) {
            throw new Exception(e.toString());
        } catch (Exception e) {
            throw new Exception(e.toString());
        } catch (OutOfMemoryError e) {
            throw new Exception(e.toString());
        }
    }

    /**
     * Returns 0 after logging when getDRMPointer has no native binding, so callers cannot tell
     * that case apart from a native result of 0.
     */
    public long get_DRMPointer() {
        long returnLong = 0;
        try {
            returnLong = this.getDRMPointer();
        } catch (UnsatisfiedLinkError e) {
            Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
        }
        return returnLong;
    }

    public native long getDRMPointer();

    public native String getMsg();

    public native String structPointer(int object);
}
