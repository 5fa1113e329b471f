/*
 * Backs two JS file operations on the path in the first argument: invokeVoid deletes it through
 * IoUtils.deleteFile, and invoke creates it as a directory. Both do nothing useful when given no
 * arguments.
 */
package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import cn.alrolin.ltlibrary.IoUtils;

import java.io.File;

public final class FileFunctions implements com.quickjs.JavaVoidCallback, com.quickjs.JavaCallback {

@Override
public void invokeVoid(JSObject receiver, JSArray args) {
	if (args.length() == 0) return;
	String path = args.getString(0);
	File file = new File(path);
	IoUtils.deleteFile(file);
}


@Override
public Object invoke(JSObject receiver, JSArray args) {
	// Returns false only for no argument or a regular file. An existing entry returns true, and a
	// missing one returns true even if mkdirs fails.
	if (args.length() == 0) return false;
	String path = args.getString(0);
	File file = new File(path);
	if (file.isFile()) {
		return false;
	} else if (file.exists()) {
		return true;
	} else {
		file.mkdirs();
		return true;
	}
}

public FileFunctions (FileJsObject owner) {
	this.owner = owner;
}

private final FileJsObject owner;


}
