/*
 * Describes one download of url into directory and starts it. start picks the final name, deletes
 * any existing final file, and runs a DownloadEmitter on a temporary ".download" file on the io
 * scheduler. A DownloadSubscriber receives the events on the Android main thread.
 */
package cn.alrolin.ltlibrary;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import logging.AppLogger;
import okhttp3.OkHttpClient;

public final class DownloadTask {
	public final String url;
	public final String directory;
	public final String fileName;
	/**
	 * Bytes already on disk when the request was made; DownloadEmitter sets it, and it is 0 for a
	 * fresh download.
	 */
	public long downloadedLength = 0;
	public DownloadListener listener;

	public DownloadTask(String url, String directory, String fileName) {
		this.url = url;
		this.directory = directory;
		this.fileName = fileName;
		if (!new File(directory).exists()) {
			ensureDir(new File(directory));
		}
	}

	/**
	 * Creates missing parents first, recursing up to the first existing ancestor, and then this
	 * directory.
	 */
	public static void ensureDir(File dir) {
		AppLogger.log("p", "mkdir " + dir.getAbsolutePath());
		if (!dir.exists()) {
			if (!dir.getParentFile().exists()) {
				ensureDir(dir.getParentFile());
			}
			dir.mkdir();
		}
	}

	public void start(final OkHttpClient httpClient, DownloadListener listener) {
		this.listener = listener;

		String finalFileName = this.fileName;
		if (finalFileName == null) {
			// Without a name, the text after the last slash of the url is used:
			// ".../files/app.apk" gives "app.apk".
			finalFileName = this.url.substring(this.url.lastIndexOf("/") + 1);
		}

		/* 自动添加后缀 */
		String tempFileName = finalFileName + ".download";
		File tempFile = new File(this.directory, tempFileName);
		File file = new File(this.directory, finalFileName);
		// A finished file from an earlier run is removed; the temporary file is kept so the
		// emitter can resume from it.
		if (file.exists()) {
			file.delete();
		}
		DownloadEmitter downloadEmitter = new DownloadEmitter(this, tempFile, file, httpClient);
		Observable<ProgressInfo> observable = Observable.create(downloadEmitter);
		Scheduler scheduler = Schedulers.io();
		observable.subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new DownloadSubscriber(this, file));
	}

	public final class ProgressInfo {
		public int totalLength;
		public int downloadedLength;
		public double speed;

		public ProgressInfo() {

		}
	}

	public interface DownloadListener {
		boolean canResume();

		void onStart();

		void onProgress(int totalLength, int downloadedLength, double speed);

		void onFinish(String file, boolean success);
	}
}
