/*
 * Moves a file or directory named by two path arguments and returns success to JS. A file source
 * goes to the destination path, or into it when that is a directory or ends with a slash. Any
 * other source is copied with IoUtils.copyDirectory and then deleted.
 */
package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import cn.alrolin.ltlibrary.IoUtils;

import java.io.File;

/**
 * Moves by copying and then deleting the source. Returns false when args.length() is below 2.
 */
public final class MoveFileFunction implements com.quickjs.JavaCallback {

public MoveFileFunction (FileJsObject owner) {
	this.owner = owner;
}

@Override
public Object invoke(JSObject receiver, JSArray args) {
	if (args.length() < 2) {
		return false;
	}
	String source = args.getString(0);
	String destination = args.getString(1);
	File sourceFile = new File(source);
	File destFile = new File(destination);
	// A directory source may not replace a regular file. A missing destination directory is made
	// first.
	if (sourceFile.isDirectory()) {
		if (destFile.isFile()) {
			return false;
		}
		if (!destFile.exists()) {
			destFile.mkdirs();
		}
	}
	if (sourceFile.isFile()) {
		if (destFile.isDirectory() || destination.endsWith("/")) {
			// Example: moving a.txt to out/ gives out/a.txt, with out created first.
			destFile = new File(destFile, sourceFile.getName());
			destFile.getParentFile().mkdirs();
		} else {
			if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
				destFile.getParentFile().mkdirs();
			}
		}
		// The source is kept when the copy fails.
		if (!IoUtils.copyFile(sourceFile, destFile)) {
			return false;
		}
		sourceFile.delete();
	} else {
		// This branch is also reached when the source does not exist; the result then comes from
		// IoUtils.copyDirectory.
		if (!destFile.exists() && destFile.getParentFile() != null) {
			destFile.getParentFile().mkdirs();	
		}
		boolean copyTo = IoUtils.copyDirectory(sourceFile, destFile);
		if (!copyTo) {
			return false;
		}
		IoUtils.deleteFile(sourceFile);
	}
	
	
	return true;
}

private final FileJsObject owner;

}
