/*
 * Resolves the app's file locations and reads packaged assets and per-profile config. Profile
 * configs and APKs live under the app's private files directory, while playback files and per-app
 * category folders go under external storage. Every asset read goes through readAsset, which
 * closes its stream in a finally block. readConfig parses a profile's JSON config into a string
 * map and gives an empty map when the file does not exist.
 */
package cn.alrolin.automationlib;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import cn.alrolin.ltlibrary.IoUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class AppStorage {

    public static File configFile(Context context, String profileName) {
        // Example: profile "main" maps to <filesDir>/main.config.
        return new File(context.getFilesDir(), profileName + ".config");
    }

    /**
     * Detects the HTML UI by trying to open ui/index.html; an IOException from open means no UI
     * assets, and a stream that did open is closed at once.
     */
    public static boolean hasUiAssets(Context context) {
        AssetManager assets = context.getAssets();
        try {
            InputStream inputStream = assets.open("ui/index.html");
            if (inputStream != null) {
                inputStream.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The packed project's info JSON, in ProjectInfo's format (assets/project.json). */
    public static String projectInfo(Context context) throws IOException {
        return readAsset(context, "project.json");
    }

    /** The key the packed task scripts are XORed with (assets/key_encrypt). */
    public static String encryptKey(Context context) throws IOException {
        return readAsset(context, "key_encrypt").trim();
    }

    public static String readAsset(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            return IoUtils.readString(in);
        } finally {
            in.close();
        }
    }

    public static File packageExternalDir(Context context) {
        File storage = Environment.getExternalStorageDirectory();
        return new File(storage, context.getPackageName());
    }

    public static File playbackFile(Context context, String fileName) {
        File packageDir = packageExternalDir(context);
        File playbackDir = new File(packageDir, "playback");
        return new File(playbackDir, fileName);
    }

    public static File apkFile(Context activity, String sourceDir, String fileName) {
        // sourceDir is joined with a slash, so sourceDir "apps" and fileName "tool" give
        // <filesDir>/apps/tool.apk.
        return new File(activity.getFilesDir(), sourceDir + "/" + fileName + ".apk");
    }

    public static File alrolinDir(String appName, String category) {
        File storage = Environment.getExternalStorageDirectory();
        File alrolinDir = new File(storage, "alrolin");
        // Yields <external storage>/alrolin/appName/category; java.io.File drops the trailing
        // slash when it normalizes the path.
        return new File(alrolinDir, appName + "/" + category + "/");
    }

    public static Map<String, String> readConfig(Context context, String profileName) {
        Map<String, String> result;
        File configFile = configFile(context, profileName);
        if (!configFile.exists()) {
            return new HashMap<>();
        }
        result = new HashMap<>();
        // On an IOException the stack trace is printed and the empty map created above is
        // returned. An empty file makes Gson return null rather than a map, and malformed JSON
        // throws JsonSyntaxException out of this method, since only IOException is caught.
        try (FileReader reader = new FileReader(configFile)) {
            result = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
