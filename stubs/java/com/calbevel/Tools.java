/*
 * Stand-in for the secure-media SDK's native environment helper (not served by any registry).
 * SetEnv sets a variable in this process's environment, where Android's System.getenv reads it
 * (HLSPlayer.play reads MSC_R_PORT that way). A JVM's System.getenv reads a copy taken at
 * start-up, so on the JVM SetEnv writes into that copy; this needs the JVM option
 * --add-opens java.base/java.util=ALL-UNNAMED, and without it the variable stays unset and a
 * warning is logged.
 */
package com.calbevel;

import com.calbevel.utils.Logging;

import java.lang.reflect.Field;
import java.util.Map;

public class Tools {
    private static final String TAG = "Tools";

    @SuppressWarnings("unchecked")
    public void SetEnv(String name, String value) {
        Map<String, String> env = System.getenv();
        try {
            // System.getenv() is an unmodifiable view; its field "m" is the map it reads
            Field view = env.getClass().getDeclaredField("m");
            view.setAccessible(true);
            ((Map<String, String>) view.get(env)).put(name, value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logging.w(TAG, "cannot set " + name + "=" + value + ": " + e);
        }
    }
}
