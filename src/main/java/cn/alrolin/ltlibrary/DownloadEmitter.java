/*
 * Performs one HTTP download on the subscribing thread and reports it as a stream of progress
 * snapshots. It writes to a temporary file, resuming with a Range request when allowed. It then
 * checks the received byte count against the expected total and renames the file to the target.
 * The task's downloadedLength holds the resume offset.
 */
package cn.alrolin.ltlibrary;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import logging.AppLogger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadEmitter implements ObservableOnSubscribe<DownloadTask.ProgressInfo> {
	public final OkHttpClient httpClient;
	public final DownloadTask task;
	public final File file;
	public final File targetFile;

	public DownloadEmitter(DownloadTask task, File file, File targetFile, OkHttpClient httpClient) {
		this.task = task;
		this.file = file;
		this.targetFile = targetFile;
		this.httpClient = httpClient;
	}

	@Override
	public void subscribe(ObservableEmitter<DownloadTask.ProgressInfo> emitter) throws IOException {
		Request request;
		try {
			Request.Builder builder;
			// Resuming needs both a partial file and the listener's consent; a 5000-byte partial
			// file sends "bytes=5000-".
			if (file.exists() && task.listener.canResume()) {
				task.downloadedLength = file.length();
				String range = "bytes=" + task.downloadedLength + "-";
				System.out.println("downloaded len:" + task.downloadedLength);
				builder = new Request.Builder();
				builder.url(task.url);
				builder.header("RANGE", range);
			} else {
				builder = new Request.Builder();
				builder.url(task.url);
			}
			// Asks for uncompressed bytes so that the body's content length matches what is
			// written to disk.
			builder.addHeader("Accept-Encoding", "identity");
			request = builder.build();
		} catch (Exception e) {
			e.printStackTrace();
			emitter.onError(new Throwable("unknown error"));
			return;
		}

		DownloadTask.ProgressInfo progressInfo = task.new ProgressInfo();
		long startTime = System.currentTimeMillis();
		// An IOException from execute leaves subscribe, and Observable.create turns it into
		// onError.
		Response response = httpClient.newCall(request).execute();
		FileOutputStream fileOutputStream;
		// 200 truncates and restarts, and 206 appends to the partial bytes. 416 deletes the
		// partial file and fails, and any other code fails; the failure reaches the listener
		// through onError on the main thread.
		switch (response.code()) {
			case 200:
				// A server that ignores the range sends the whole file: count from zero again.
				task.downloadedLength = 0;
				fileOutputStream = new FileOutputStream(file, false);
				break;
			case 206:
				fileOutputStream = new FileOutputStream(file, true);
				break;
			case 416:
				response.close();
				file.delete();
				emitter.onError(new Throwable("range not satisfiable"));
				return;
			default:
				response.close();
				emitter.onError(new Throwable("http " + response.code()));
				return;
		}
		ResponseBody body = response.body();
		AppLogger.log("onResponse len:" + body.contentLength());
		InputStream is = body.source().inputStream();
		int total = (int) body.contentLength();
		// The expected final size is the body length plus the bytes already on disk: 3000 more
		// after a 5000-byte partial file gives 8000. contentLength is -1 when unknown.
		int totalLength = progressInfo.totalLength = (int) (total + task.downloadedLength);
		byte[] buffer = new byte[100 * 1024];
		int increase = 0;
		int readLen;
		// Counts from the resume offset, so progress and the final check cover the whole file, not
		// just this response.
		int downloadedLength = (int) task.downloadedLength;
		try {
			while ((readLen = is.read(buffer)) > 0) {
				long currentTime = System.currentTimeMillis();
				downloadedLength += readLen;
				fileOutputStream.write(buffer, 0, readLen);
				increase += readLen;
				long downTime = currentTime - startTime;
				// Progress goes out only after at least a second since the last report, reusing
				// one ProgressInfo. Speed is bytes per second over that interval: 204800 bytes in
				// 1250 ms gives 163840.
				if (downTime >= 1000) {
					if (downTime != 0) {
						progressInfo.downloadedLength = downloadedLength;
						progressInfo.speed = increase * 1.0 / downTime * 1000;
						emitter.onNext(progressInfo);
					}
					startTime = currentTime;
					// speed is measured per reporting interval
					increase = 0;
				}
			}
		} catch (Exception e) {
			// A read failure is only logged; the short count then fails the length check below.
			e.printStackTrace();
		} finally {
			is.close();
		}
		fileOutputStream.close();
		AppLogger.log("contentlen:" + total + " recvedlen:" + downloadedLength);
		// Success needs an exact match between expected and received bytes (any count when the
		// server sent no length). Otherwise the partial file is deleted.
		boolean lenMatch = total < 0 || totalLength == downloadedLength;
		if (!lenMatch) {
			file.delete();
		}
		// After a mismatch the temporary file is already deleted, so there is nothing to rename.
		file.renameTo(targetFile);
		if (lenMatch) {
			AppLogger.log("download call onComplete");
			emitter.onComplete();
		} else {
			AppLogger.log("download call onError");
			emitter.onError(new Throwable("download error"));
		}
	}
}
