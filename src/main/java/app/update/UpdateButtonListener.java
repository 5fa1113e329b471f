/*
 * Handles the update button. A version with a patch goes straight to the patch download; otherwise
 * the download URL's content type is checked first.
 */
package app.update;

import android.text.TextUtils;
import android.view.View;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class UpdateButtonListener implements View.OnClickListener {
    public final UpdateContext updateContext;

    public UpdateButtonListener(UpdateContext updateContext) {
        this.updateContext = updateContext;
    }

    @Override
    public void onClick(View v) {
        UpdateHolder holder = updateContext.holder;
        UpdateInfo updateInfo = holder.updateInfo;

        // Patch downloads skip the content-type check, so they never go to the browser before the
        // download starts.
        if (!TextUtils.isEmpty(updateInfo.patchUrl)) {
            AppUpdater.showDownloadDialog(holder.callback.updater, updateInfo, true);
            return;
        }

        AppUpdater updater = holder.callback.updater;
        // Look up the download's content type in the background and handle the result on the main thread
        RemoteHeaderFetcher fetcher = new RemoteHeaderFetcher(updateInfo);
        // fromCallable runs the blocking HEAD request on the io scheduler. observeOn then delivers
        // the MediaType or the error on the main thread, where DownloadResultCallback shows
        // dialogs and starts activities.
        Single<Object> single = Single.fromCallable(fetcher).subscribeOn(Schedulers.io());
        Scheduler mainThread = AndroidSchedulers.mainThread();
        single.observeOn(mainThread).subscribe(new DownloadResultCallback(updater, updateInfo));
    }
}
