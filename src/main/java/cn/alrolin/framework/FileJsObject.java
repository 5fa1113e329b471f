/*
 * JS object that exposes file operations to scripts. The constructor wraps each Java callback in a
 * JSFunction and stores it under its JS name, passing this object as owner to the helpers that
 * take one. The casts pick which JSFunction constructor, and so which callback interface, each
 * instance is registered through: write, delete and remove return nothing, while copy, mkdir and
 * touch return a value. write(path, content, append) is a separate method marked
 * @JavascriptInterface.
 */
package cn.alrolin.framework;

import android.webkit.JavascriptInterface;

import com.quickjs.JSContext;
import com.quickjs.JSFunction;
import com.quickjs.JSObject;
import cn.alrolin.ltlibrary.IoUtils;

import java.io.File;

public final class FileJsObject extends JSObject {

public FileJsObject (JSContext context) {
	super(context);
	
	JSFunction read = new JSFunction(context, new ReadFileTextFunction(this));    
    JSFunction exist = new JSFunction(context, new FileExistsFunction());
    JSFunction readLine = new JSFunction(context, new ReadFileLinesFunction(this));
    // Registered as a void callback; the same class backs copy below as a value-returning
    // callback.
    JSFunction write = new JSFunction(context, (com.quickjs.JavaVoidCallback)new FileCopyFunction(this));
    
    JSFunction delete = new JSFunction(context, (com.quickjs.JavaVoidCallback)new FileFunctions(this));
    JSFunction remove = new JSFunction(context, (com.quickjs.JavaVoidCallback)new FileBridge(this));
    JSFunction listFile = new JSFunction(context, new ListFilesFunction(this, context));
    JSFunction move = new JSFunction(context, new MoveFileFunction(this));
    JSFunction copy = new JSFunction(context, (com.quickjs.JavaCallback)new FileCopyFunction(this));
    JSFunction mkdir = new JSFunction(context, (com.quickjs.JavaCallback)new FileFunctions(this));
    JSFunction touch = new JSFunction(context, (com.quickjs.JavaCallback)new FileBridge(this));

    // FileFunctions backs delete and mkdir, FileBridge remove and touch.
    this.set("read", read);
    this.set("readLine", readLine);
    this.set("write", write);
    this.set("exist", exist);
    this.set("touch", touch);
    this.set("delete", delete);
    this.set("remove", remove);
    this.set("move", move);
    this.set("copy", copy);
    this.set("mkdir", mkdir);
    this.set("listFile", listFile);

}

@JavascriptInterface
public void write(String path, String content, boolean append) {
	// A null content writes nothing. Otherwise the string is encoded with the platform default
	// charset by getBytes().
	if (content == null) return;
	byte[] buffer = content.getBytes();
	File file = new File(path);
	IoUtils.writeFile(file, buffer, append);
	
}


}
