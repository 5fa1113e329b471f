package cn.alrolin.ltlibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads into a temporary file, checks the length, then renames it to the target file.
 */
public final class DownloadEmitter implements d1.c_2<DownloadTask.ProgressInfo> {
	public final t2.u_2 httpClient;
	public final DownloadTask task;
	public final File file;
	public final File targetFile;

	public DownloadEmitter(DownloadTask task, File file, File targetFile, t2.u_2 httpClient) {
		this.task = task;
		this.file = file;
		this.targetFile = targetFile;
		this.httpClient = httpClient;
	}

	@Override
	public void c(l1.b_2.a_2 emitter) throws IOException {
		t2.x_2 request;
		try {
			t2.x_2.a_2 builder;
			// Resumes only if a partial file exists and the listener allows it. For example, 5000
			// bytes on disk request "bytes=5000-".
			if (file.exists() && task.listener.canResume()) {
				task.downloadedLength = file.length();
				String range = "bytes=" + task.downloadedLength + "-";
				System.out.println("downloaded len:" + task.downloadedLength);
				builder = new t2.x_2.a_2();
				builder.e(task.url);
				builder.c("RANGE", range);
			} else {
				builder = new t2.x_2.a_2();
				builder.e(task.url);
			}
			// Identity encoding keeps the received byte count comparable with the expected total
			// checked below.
			builder.a("Accept-Encoding", "identity");
			request = builder.b();
		} catch (Exception e) {
			e.printStackTrace();
			emitter.b(new Throwable("unknown error"));
			return;
		}

		DownloadTask.ProgressInfo progressInfo = task.new ProgressInfo();
		task.listener.onStart();
		long startTime = System.currentTimeMillis();
		t2.b0_2 response = httpClient.a(request).a();
		FileOutputStream fileOutputStream;
		// 200 truncates and restarts, and 206 appends to the partial bytes. 416 deletes the
		// partial file and fails, and any other code fails with the target path.
		switch (response.k) {
			case 200:
				fileOutputStream = new FileOutputStream(file, false);
				break;
			case 206:
				fileOutputStream = new FileOutputStream(file, true);
				break;
			case 416:
				file.delete();
				task.listener.onFinish(file.getAbsolutePath(), false);
				return;
			default:
				task.listener.onFinish(targetFile.getAbsolutePath(), false);
				return;
		}
		t2.d0_2 body = response.n;
		a1.i_2.l("onResponse len:" + body.a());
		InputStream is = body.k().M();
		int total = (int) body.a();
		// The expected total adds bytes already on disk, for example 3000 + 5000 = 8000.
		int totalLength = progressInfo.totalLength = (int) (total + task.downloadedLength);
		byte[] buffer = new byte[100 * 1024];
		int increase = 0;
		int readLen;
		int downloadedLength = (int) task.downloadedLength;
		try {
			while ((readLen = is.read(buffer)) > 0) {
				long currentTime = System.currentTimeMillis();
				downloadedLength += readLen;
				fileOutputStream.write(buffer, 0, readLen);
				increase += readLen;
				long downTime = currentTime - startTime;
				// Reports at most once per second. Speed is bytes per second for the interval, for
				// example 300000 bytes in 1500 ms give 200000.
				if (downTime >= 1000) {
					if (downTime != 0) {
						progressInfo.downloadedLength = downloadedLength;
						progressInfo.speed = increase * 1.0 / downTime * 1000;
						emitter.c(progressInfo);
					}
					startTime = currentTime;
					// speed is measured per reporting interval
					increase = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			is.close();
		}
		fileOutputStream.close();
		a1.i_2.l("contentlen:" + total + " recvedlen:" + downloadedLength);
		// Success needs an exact match between expected and received bytes. Otherwise the partial
		// file is deleted.
		boolean lenMatch = totalLength == downloadedLength;
		if (!lenMatch) {
			file.delete();
		}
		file.renameTo(targetFile);
		if (lenMatch) {
			a1.i_2.l("download call onComplete");
			if (!emitter.a()) {
				try {
					emitter.h.a();
				} finally {
					h1.b_2.a(emitter);
				}
			}
		} else {
			a1.i_2.l("download call onError");
			emitter.b(new Throwable("download error"));
		}
	}
}
