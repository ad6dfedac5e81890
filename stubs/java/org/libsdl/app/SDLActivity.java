/*
 * Stand-in for SDL's Java activity, which no registry serves: only the members this app calls.
 * onCreate loads the native libraries that getLibraries names, in order, then runs the native main
 * with getArguments on a thread of its own. The native side is the stand-in in stubs/native.
 */
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;

public class SDLActivity extends Activity {

    protected String[] getLibraries() {
        return new String[0];
    }

    protected String[] getArguments() {
        return new String[0];
    }

    public void loadLibraries() {
        for (String library : getLibraries()) {
            System.loadLibrary(library);
        }
    }

    public static native void nativeSetenv(String name, String value);

    public static native void nativeRunMain(String[] arguments);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLibraries();
        String[] arguments = getArguments();
        new Thread(() -> nativeRunMain(arguments), "SDLMain").start();
    }
}
