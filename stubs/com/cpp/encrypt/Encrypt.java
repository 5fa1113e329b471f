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

    /** Activation with a code: always refused (-1); no licence is written. */
    public static int activateDevice(String userInfo, String model, String deviceId, String code, String licenseDir) {
        return -1;
    }

    /** Days left on the stored licence: there is none, so 0. */
    public static int remainDays(String projectName, String uid, String deviceId, String licenseDir, String code,
            long startTimeSeconds) {
        return 0;
    }

    /** The start-up package check (its assets present): refused. */
    public static boolean initTask2(Context context, String deviceId, int packId, String uid, byte[] vList, int len,
            String key) {
        return false;
    }

    public static boolean isEncryptInitFinished() {
        return initFinished;
    }
}
