package projectionhost;

import android.app.ActivityOptions;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Bundle;

/**
 * Stand-in for the system's side of the screen-capture consent: the media projection binder that
 * the consent screen (MediaProjectionManager.createScreenCaptureIntent) hands back in its result
 * Intent. This host has no such screen or service. The binder answers as a granted projection;
 * the rest of its calls do nothing. The virtual display itself is Robolectric's.
 */
public final class ProjectionConsent extends IMediaProjection.Stub {

    /** The consent result Intent, as the system's consent screen gives it to the app. */
    public static Intent granted() {
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new ProjectionConsent());
        return new Intent().putExtras(extras);
    }

    @Override
    public void start(IMediaProjectionCallback callback) {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean canProjectAudio() {
        return false;
    }

    @Override
    public boolean canProjectVideo() {
        return true;
    }

    @Override
    public boolean canProjectSecureVideo() {
        return false;
    }

    @Override
    public int applyVirtualDisplayFlags(int flags) {
        return flags | DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;
    }

    @Override
    public void registerCallback(IMediaProjectionCallback callback) {
    }

    @Override
    public void unregisterCallback(IMediaProjectionCallback callback) {
    }

    @Override
    public ActivityOptions.LaunchCookie getLaunchCookie() {
        return null;
    }

    @Override
    public int getTaskId() {
        return -1;
    }

    @Override
    public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
    }

    @Override
    public void setTaskId(int taskId) {
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void notifyVirtualDisplayCreated(int displayId) {
    }
}
