package app.shell;

/**
 * What TaskService.runScript hands the runner with the RPC call "start": the task's script
 * (XORed with the key the runner gave in requestKey), its data and the app's directories and
 * settings. Sent as JSON by the RPC layer.
 */
public final class StartRequest {
    public byte[] script;
    public byte[] vData;
    public String workDir;
    public String config;
    public String playbackKey;
    public String clientVersion;
    public String localDataDir;
    public String yoloDir;
    public String pluginLibsDir;
    public String filesDir;
    public String pluginMd5s;
    public String playbackDir;
    public String ocrAddress;
    public String imeId;
    public String defaultInputMethod;
    public boolean encrypted;
    public boolean record;
    public long runtime;
}
