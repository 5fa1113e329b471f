/*
 * Exposes file creation and deletion to scripts through one instance. Registered as a
 * value-returning callback it creates a file; registered as a void callback it deletes one.
 */
package cn.alrolin.framework;

import cn.alrolin.ltlibrary.IoUtils;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

import java.io.File;
import java.io.IOException;

public final class FileBridge implements com.quickjs.JavaCallback, com.quickjs.JavaVoidCallback {
    public final FileJsObject owner;

    public FileBridge(final FileJsObject owner) {
        this.owner = owner;
    }


    /**
     * Returns false when no path is given or the path is a directory, true when the file already
     * exists, and otherwise the result of creating it.
     */
    @Override
    public Object invoke(final JSObject receiver, final JSArray args) {
        if (args.length() == 0) {
            return false;
        }
        String path = args.getString(0);
        File file = new File(path);

        if (file.isDirectory()) {
            return false;
        } else {
            if (file.exists()) {
                return true;
            } else {
                File parent = file.getParentFile();
                // Missing parent folders are made first, because createNewFile throws IOException
                // when the parent is absent. That failure is caught and reported as false.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try {
                    return file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
    }

    @Override
    public void invokeVoid(final JSObject receiver, final JSArray args) {
        if (args.length() == 0) {
            return;
        }
        // Only the first argument is used, and a call with no arguments does nothing.
        final String pathname = args.getString(0);
        final File file = new File(pathname);
        IoUtils.deleteFile(file);

    }
}
