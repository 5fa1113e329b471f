package androidx.activity.result;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.a0_2;

import java.io.File;

/**
 * Project callback that R8 placed in this package: file.exist(path), whether the path exists
 * (false with no argument, like the other file functions).
 */
public final class g_2 implements a0_2 {

    @Override
    public final Object a_6(JSObject receiver, JSArray args) {
        if (args.Y() == 0) return false;
        return new File(args.W(0)).exists();
    }
}
