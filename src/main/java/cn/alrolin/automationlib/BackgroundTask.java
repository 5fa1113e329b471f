/*
 * Runs one of two jobs as a Callable, chosen by kind. Kind 0 zips the contents of a task's
 * playback folder, named by code, into the output file. It returns true, or false when the folder
 * cannot be listed or is empty. Any other kind treats code as an activation code and passes it,
 * with the device model, cached user and file path, to Encrypt.activateDevice. It then returns
 * what Encrypt.remainDays gives.
 */
package cn.alrolin.automationlib;

import android.os.Build;

import cn.alrolin.ltlibrary.ArchiveUtils;

import com.cpp.encrypt.Encrypt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.zip.ZipOutputStream;

public final class BackgroundTask implements Callable {
	public final Object target;
	public final File file;
	public final String code;
	public final int kind;

	public BackgroundTask(Object target, String code, File file, int kind) {
		this.kind = kind;
		this.target = target;
		this.code = code;
		this.file = file;
	}

	@Override
	public Object call() throws IOException {
		String name;
		switch (kind) {
			case 0 :
				AutomationActivity activity = (AutomationActivity) target;
				name = code;
				File file = AppStorage.playbackFile(activity, name);
				File[] files = file.listFiles();
				// listFiles returns null when the path is missing or is not a directory, so those
				// cases return false here, as does an empty folder.
				if (files == null || files.length == 0) {
					return false;
				}
				if (!file.exists()) {
					throw new IOException("The directory is not exists: " + file.getName());
				}
				if (!file.isDirectory()) {
					throw new IOException("The file is not a directory: " + file.getName());
				}
				// Each top-level child is added with an empty prefix, so entries sit at the zip
				// root without the folder's own name. Try-with-resources closes the stream even if
				// adding a child throws.
				try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(this.file))) {
					File[] children = file.listFiles();
					for (File child : children) {
						ArchiveUtils.addToZip(zipOutputStream, "", child);
					}
				}
				return true;
			default :
				TaskPickerDialog dialog = (TaskPickerDialog) target;
				// The activation call comes first, and the remaining-days query then uses the same
				// code and file path.
				Encrypt.activateDevice(dialog.cachedProjectInfo, Build.MODEL, AppPrefs.cachedUser,
						this.code, this.file.getAbsolutePath());
				return Encrypt.remainDays(dialog.config.projectName, dialog.config.uid, AppPrefs.cachedUser,
						this.file.getAbsolutePath(), this.code, AutomationApplication.startTimeSeconds);
		}
	}
}
