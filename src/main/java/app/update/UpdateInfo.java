package app.update;

import java.io.Serializable;
import java.util.ArrayDeque;

public final class UpdateInfo {
    public int versionCode, requireLevel;
    public String versionName;
    public Object downloadUrl;
    public Serializable patchUrl, updateLog, fixLog;

    public UpdateInfo(int i) {
        switch (i) {
            case 1:
                versionCode = 64;
                requireLevel = 5;
                patchUrl = new ArrayDeque<>();
                updateLog = new ArrayDeque<>();
                fixLog = new ArrayDeque<>();
                return;
            default:
                return;
        }
    }
}
