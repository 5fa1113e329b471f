package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;

import java.io.File;

/**
 * file.exist(path): whether the path exists (false with no argument, like the other file
 * functions).
 */
public final class FileExistsFunction implements JavaCallback {

    @Override
    public final Object invoke(JSObject receiver, JSArray args) {
        if (args.length() == 0) return false;
        return new File(args.getString(0)).exists();
    }
}
