/*
 * Observer that relays a download's events to the task's listener: the subscription becomes
 * onStart, progress snapshots become onProgress, and completion or error becomes onFinish with the
 * target path and a success flag.
 */
package cn.alrolin.ltlibrary;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;

import logging.AppLogger;

public final class DownloadSubscriber implements Observer {
	public final DownloadTask task;
	public final File file;

	public DownloadSubscriber(DownloadTask task, File file) {
		this.task = task;
		this.file = file;
	}

	@Override
	public void onSubscribe(Disposable d) {
		// Called on the subscribing (main) thread, like the other listener calls.
		task.listener.onStart();
	}

	@Override
	public void onComplete() {
		AppLogger.log("download onComplete");
		task.listener.onFinish(file.getAbsolutePath(), true);
	}

	@Override
	public void onNext(Object value) {
		DownloadTask.ProgressInfo progressInfo = (DownloadTask.ProgressInfo) value;
		this.task.listener.onProgress(progressInfo.totalLength, progressInfo.downloadedLength, progressInfo.speed);
	}

	@Override
	public void onError(Throwable e) {
		e.printStackTrace();
		// The same target path is reported on failure as well.
		task.listener.onFinish(file.getAbsolutePath(), false);
	}
}
