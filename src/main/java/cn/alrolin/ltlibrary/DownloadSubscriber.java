package cn.alrolin.ltlibrary;

import java.io.File;

/**
 * Forwards one download's progress and outcome to the task's listener. Both completion and error
 * report the final target path.
 */
public final class DownloadSubscriber implements d1.d_2 {
	public final DownloadTask task;
	public final File file;

	public DownloadSubscriber(DownloadTask task, File file) {
		this.task = task;
		this.file = file;
	}

	@Override
	public void onSubscribe(f1.b_2 d) {
	}

	@Override
	public void a() {
		a1.i_2.l("download onComplete");
		task.listener.onFinish(file.getAbsolutePath(), true);
	}

	@Override
	public void e(Object value) {
		// Values must be ProgressInfo, or this cast throws.
		DownloadTask.ProgressInfo progressInfo = (DownloadTask.ProgressInfo) value;
		file.getAbsolutePath();
		this.task.listener.onProgress(progressInfo.totalLength, progressInfo.downloadedLength, progressInfo.speed);
	}

	@Override
	public void onError(Throwable e) {
		e.printStackTrace();
		task.listener.onFinish(file.getAbsolutePath(), false);
	}
}
