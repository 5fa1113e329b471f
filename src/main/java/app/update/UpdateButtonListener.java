package app.update;

import android.text.TextUtils;
import android.view.View;

import mainthread.MainThreadScheduler;
import mainthread.MainThreadSchedulers;
import schedulers.BackgroundSchedulers;
import single.CallableSingle;
import single.ObserveOnSingle;
import single.SubscribeOnSingle;

public final class UpdateButtonListener implements View.OnClickListener {
    public final UpdateContext updateContext;

    public UpdateButtonListener(UpdateContext updateContext) {
        this.updateContext = updateContext;
    }

    @Override
    public void onClick(View v) {
        UpdateContext context = updateContext;
        UpdateHolder holder = (UpdateHolder) context.holder;
        UpdateInfo updateInfo = holder.updateInfo;

        if (!TextUtils.isEmpty((String) updateInfo.patchUrl)) {
            AppUpdater.showDownloadDialog(holder.callback.updater, updateInfo, true);
            return;
        }

        AppUpdater updater = holder.callback.updater;
        // Look up the download's content type in the background and handle the result on the main thread
        RemoteHeaderFetcher fetcher = new RemoteHeaderFetcher(updateInfo);
        SubscribeOnSingle single = new CallableSingle<>(fetcher).subscribeOn(BackgroundSchedulers.io);
        MainThreadScheduler mainThread = MainThreadSchedulers.mainThread();
        new ObserveOnSingle<>(single, mainThread).subscribe(new DownloadResultCallback(updater, updateInfo));
    }
}
