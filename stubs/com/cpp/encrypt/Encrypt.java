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

    /** Activation with a QR/CD key: always refused (-1); no licence or verify code is written. */
    public static int activateDeviceWithQR(String userInfo, String model, String deviceId, String code,
            String licenseDir, String verifyCodeFile) {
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

    /**
     * The playback key as it is stored next to a recording; the cipher passes it through.
     */
    public static String createPlaybackEncryptKey(String uid, String key) {
        return key;
    }

    /** Accepts any non-empty script key. */
    public static Boolean initScriptKey(Context context, String userInfo, String scriptKey) {
        return scriptKey != null && !scriptKey.isEmpty();
    }

    /** The task asset's cipher: passes the first len bytes through. */
    public static void reversibleEncry3(Context context, String userInfo, byte[] in, int len, byte[] out) {
        System.arraycopy(in, 0, out, 0, len);
    }

    /** Data for the remote runner, derived from the run's key: the key's first len bytes. */
    public static byte[] getVData(Context context, String taskName, byte[] key, int len) {
        byte[] data = new byte[len];
        System.arraycopy(key, 0, data, 0, len);
        return data;
    }

    public static byte[] getScriptCode(Context context, String taskName, byte[] key, int len) {
        return getVData(context, taskName, key, len);
    }

    /** Binds a loaded script to its task; nothing to add here. */
    public static void createTask(String taskName, Object script, Object task) {
    }

    /** The stored licence's code: there is none. */
    public static String verifyCode(String dirPath) {
        return null;
    }

    /** A purchased plugin's key: every plugin answers unpaid. */
    public static String pluginEncryptKey2(Context context, String userInfo, String purchaseToken, String encryptedKey) {
        return "{\"code\":-1,\"msg\":\"插件未购买\"}";
    }
}
