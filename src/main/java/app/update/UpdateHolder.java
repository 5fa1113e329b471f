package app.update;

/** The update found by one check, with the callback (and so the updater) that found it. */
public final class UpdateHolder {
    public final UpdateCheckCallback callback;
    public final UpdateInfo updateInfo;

    public UpdateHolder(UpdateCheckCallback callback, UpdateInfo updateInfo) {
        this.callback = callback;
        this.updateInfo = updateInfo;
    }
}
