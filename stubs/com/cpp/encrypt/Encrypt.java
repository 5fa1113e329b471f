package com.cpp.encrypt;

import android.content.Context;

/**
 * Stand-in for the closed native library com.cpp.encrypt (JNI, not available off-device).
 * Its ciphers pass data through unchanged and decode nothing; every licence call refuses.
 */
public final class Encrypt {
    private static volatile boolean initFinished;

    public static void init(Context context) {
        initFinished = true;
    }

    public static boolean isEncryptInitFinished() {
        return initFinished;
    }

    /**
     * The playback key as it is stored next to a recording; the cipher passes it through.
     */
    public static String createPlaybackEncryptKey(String uid, String key) {
        return key;
    }
}
