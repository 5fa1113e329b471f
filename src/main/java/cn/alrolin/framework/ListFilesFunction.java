package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSContext;
import com.quickjs.JSObject;

import java.io.File;

/**
 * Returns a JS array of entry names in a directory, or null when the path is missing, is a
 * regular file or cannot be listed.
 */
public final class ListFilesFunction implements com.quickjs.JavaCallback {

@Override
public Object invoke(JSObject receiver, JSArray args) {
	if (args.length() == 0) return null;
	String path = args.getString(0);
	File file = new File(path);
	String[] names = file.exists() && !file.isFile() ? file.list() : null;
	if (names != null) {
		JSArray files = new JSArray(context);
		// Holds bare names, not full paths, in the order File.list() yields them, which is not
		// guaranteed.
		for (String name: names) {
			files.push(name);
		}
		return files;
	} else {
		return null;
	}
	
}


public ListFilesFunction (FileJsObject owner, JSContext context) {
	this.owner = owner;
	this.context = context;
}
private final FileJsObject owner;
private final JSContext context;

}
