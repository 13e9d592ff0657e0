/*
 * Stand-in for the VisualOn OSMP player SDK's init parameters (not served by any registry).
 */
package com.visualon.OSMPPlayer;

import android.content.Context;

public class VOOSMPInitParam {

    private Context context;
    private String libraryPath;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setLibraryPath(String libraryPath) {
        this.libraryPath = libraryPath;
    }

    public String getLibraryPath() {
        return libraryPath;
    }
}
