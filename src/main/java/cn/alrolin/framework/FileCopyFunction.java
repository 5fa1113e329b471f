package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;
import com.quickjs.JavaVoidCallback;

import cn.alrolin.ltlibrary.IoUtils;

import java.io.File;

public final class FileCopyFunction implements JavaVoidCallback, JavaCallback {

    public final FileJsObject host;

    public FileCopyFunction(FileJsObject host) {
        this.host = host;
    }

    @Override
    public Object invoke(JSObject receiver, JSArray args) {
        // Copies argument 0 to argument 1 and returns a boolean. Fewer than two arguments return
        // false.
        if (args.length() < 2) {
            return false;
        }

        String str_src_path = args.getString(0);
        String str_target_path = args.getString(1);
        File src_path = new File(str_src_path);
        File target_path = new File(str_target_path);
        // Copying a directory onto an existing file is refused.
        if (src_path.isDirectory() && target_path.isFile()) return false;

        if (src_path.isDirectory() && !target_path.exists()) target_path.mkdirs();

        if (src_path.isFile()) {
            // A file copied into an existing directory, or to a path ending in "/", keeps its
            // name: /a/b.txt copied to /c/ gives /c/b.txt.
            if (target_path.isDirectory() || str_target_path.endsWith("/"))
                target_path = new File(target_path, src_path.getName());
            else if (target_path.getParentFile() != null && !target_path.getParentFile().exists()) target_path.getParentFile().mkdirs();

            // The file branch reports whether the copy succeeded.
            return IoUtils.copyFile(src_path, target_path);
        }
        if (!target_path.exists() && target_path.getParentFile() != null) target_path.getParentFile().mkdirs();

        return IoUtils.copyDirectory(src_path, target_path);
    }

    @Override
    public void invokeVoid(JSObject receiver, JSArray args) {
        // Write form: it needs a path and content, and does nothing with fewer than two arguments.
        // An optional third argument, default false, is passed as the flag to write.
        if (args.length() <= 1) return;

        boolean append = args.length() >= 3 && args.getBoolean(2);
        host.write(args.getString(0), args.getString(1), append);
    }
}
