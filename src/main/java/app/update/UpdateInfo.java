/*
 * Plain holder for one update offer parsed from the server's JSON by UpdateCheckCallback.
 */
package app.update;

public final class UpdateInfo {
    public int versionCode, requireLevel;
    public String versionName;
    public String downloadUrl;
    public String patchUrl, updateLog, fixLog;
}
