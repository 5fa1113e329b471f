package androidx.activity.result;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;

import java.io.File;

/**
 * Project callback that R8 placed in this package: file.exist(path), whether the path exists
 * (false with no argument, like the other file functions).
 */
public final class g_2 implements JavaCallback {

    @Override
    public final Object invoke(JSObject receiver, JSArray args) {
        if (args.length() == 0) return false;
        return new File(args.getString(0)).exists();
    }
}
